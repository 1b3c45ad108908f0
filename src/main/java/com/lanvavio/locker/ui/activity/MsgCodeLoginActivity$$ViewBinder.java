/*
 * Binds the four views of the code-login layout into the fields of MsgCodeLoginActivity and clears
 * them again on unbind, after the parent binder has done its own part.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dd.CircularProgressButton;
import com.lanvavio.locker.R;

public class MsgCodeLoginActivity$$ViewBinder<T extends MsgCodeLoginActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Each view is looked up as required and then cast to the field's type; the string names the
    // field for the error raised if either step fails.
    view = finder.findRequiredView(source, R.id.phone_num, "field 'phoneNum'");
    target.phoneNum = finder.castView(view, R.id.phone_num, "field 'phoneNum'");
    view = finder.findRequiredView(source, R.id.password, "field 'passcode'");
    target.passcode = finder.castView(view, R.id.password, "field 'passcode'");
    view = finder.findRequiredView(source, R.id.send, "field 'sendBtn'");
    target.sendBtn = finder.castView(view, R.id.send, "field 'sendBtn'");
    view = finder.findRequiredView(source, R.id.login_in, "field 'loginBtn'");
    target.loginBtn = finder.castView(view, R.id.login_in, "field 'loginBtn'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Nulling the fields drops the activity's references to the views once it is unbound.
    target.phoneNum = null;
    target.passcode = null;
    target.sendBtn = null;
    target.loginBtn = null;
  }
}
