/*
 * Binds LoginActivity's six view fields from the layout and routes debounced taps on the
 * forgot-password text to OnClickForget; unbind clears the same six fields. Unlike the lock
 * screen's binder it has no base binder to chain to, so it implements the ViewBinder interface
 * directly.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvavio.locker.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.username, "field 'mUsernameView'");
        target.mUsernameView = finder.castView(view, R.id.username, "field 'mUsernameView'");
        view = finder.findRequiredView(source, R.id.password, "field 'mPasswordView'");
        target.mPasswordView = finder.castView(view, R.id.password, "field 'mPasswordView'");
        view = finder.findRequiredView(source, R.id.login_form, "field 'mLoginFormView'");
        // mLoginFormView is stored as a plain View, so no cast is needed.
        target.mLoginFormView = view;
        view = finder.findRequiredView(source, R.id.pass_quick_login, "field 'quickPass'");
        target.quickPass = finder.castView(view, R.id.pass_quick_login, "field 'quickPass'");
        view = finder.findRequiredView(source, R.id.tvIpSettings, "field 'tvSettings'");
        target.tvSettings = finder.castView(view, R.id.tvIpSettings, "field 'tvSettings'");
        view = finder.findRequiredView(source, R.id.login_in, "field 'loginBtn'");
        target.loginBtn = finder.castView(view, R.id.login_in, "field 'loginBtn'");
        // The tvForget view gets only a click listener and no field, so unbind has nothing to
        // clear for it.
        view = finder.findRequiredView(source, R.id.tvForget, "method 'OnClickForget'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                target.OnClickForget();
            }
        });
    }

    @Override public void unbind(T target) {
        target.mUsernameView = null;
        target.mPasswordView = null;
        target.mLoginFormView = null;
        target.quickPass = null;
        target.tvSettings = null;
        target.loginBtn = null;
    }
}
