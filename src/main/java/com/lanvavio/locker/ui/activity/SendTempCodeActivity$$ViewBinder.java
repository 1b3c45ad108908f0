/*
 * Binds the six views of a SendTempCodeActivity layout (temp_pass, phone_num, get_pass, to_list,
 * msg_content and send) into the activity's fields by ID, after the base binder has run. unbind
 * clears the same six fields after the base unbind, so the activity no longer holds its views.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.dd.CircularProgressButton;
import com.lanvavio.locker.R;

public class SendTempCodeActivity$$ViewBinder<T extends com.lanvavio.locker.ui.activity.SendTempCodeActivity> extends com.lanvavio.locker.ui.activity.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Each pair finds a required view, failing with the quoted field name if the ID is missing,
    // then casts it to the field's declared type, such as CircularProgressButton for btnSend.
    view = finder.findRequiredView(source, R.id.temp_pass, "field 'password'");
    target.password = finder.castView(view, R.id.temp_pass, "field 'password'");
    view = finder.findRequiredView(source, R.id.phone_num, "field 'phoneNum'");
    target.phoneNum = finder.castView(view, R.id.phone_num, "field 'phoneNum'");
    view = finder.findRequiredView(source, R.id.get_pass, "field 'getPass'");
    target.getPass = finder.castView(view, R.id.get_pass, "field 'getPass'");
    view = finder.findRequiredView(source, R.id.to_list, "field 'btnList'");
    target.btnList = finder.castView(view, R.id.to_list, "field 'btnList'");
    view = finder.findRequiredView(source, R.id.msg_content, "field 'msg'");
    target.msg = finder.castView(view, R.id.msg_content, "field 'msg'");
    view = finder.findRequiredView(source, R.id.send, "field 'btnSend'");
    target.btnSend = finder.castView(view, R.id.send, "field 'btnSend'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.password = null;
    target.phoneNum = null;
    target.getPass = null;
    target.btnList = null;
    target.msg = null;
    target.btnSend = null;
  }
}
