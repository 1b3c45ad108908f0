/*
 * Base for presenters: it holds the context that subclasses pass to the SOAP helper, plus a
 * generic success/failure callback interface.
 */
package com.lanvavio.locker.presenter;

import android.content.Context;

public class BasePresenterImpl {

    Context context;
    MyViewListener myViewListener;

    protected BasePresenterImpl(Context context) {
        this.context = context;
    }

    public interface MyViewListener {
        void success(String msg);

        void failure(String msg);
    }
}
