/*
 * Binds FingerPrintEditActivity's views for ButterKnife. After the superclass binding, it looks up
 * the name label and fingerprint image into the target's fields. It also wires the edit and delete
 * views to OnClickEdit and OnClickDel through debouncing listeners. Those two views are kept in no
 * field, so unbind only clears the label and the image.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvavio.locker.R;

public class FingerPrintEditActivity$$ViewBinder<T extends FingerPrintEditActivity> extends BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view = finder.findRequiredView(source, R.id.tv_finger_name, "field 'tvFingerName'");
        target.tvFingerName = finder.castView(view, R.id.tv_finger_name, "field 'tvFingerName'");
        view = finder.findRequiredView(source, R.id.iv_finger, "field 'ivFinger'");
        target.ivFinger = finder.castView(view, R.id.iv_finger, "field 'ivFinger'");
        // The description names only the method because no field holds this view; the listener is
        // attached straight to the found view.
        view = finder.findRequiredView(source, R.id.finger_edit, "method 'OnClickEdit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickEdit();
            }
        });
        view = finder.findRequiredView(source, R.id.finger_del, "method 'OnClickDel'");
        // Debouncing keeps a double tap from starting two delete requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickDel();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.tvFingerName = null;
        target.ivFinger = null;
    }
}
