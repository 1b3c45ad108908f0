/*
 * Binds the new_pass field and the done button of a SetNewCodeActivity by ID after the base binder
 * runs, failing with the quoted field name if either view is missing. unbind nulls both fields
 * after the base unbind.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.dd.CircularProgressButton;
import com.lanvavio.locker.R;

public class SetNewCodeActivity$$ViewBinder<T extends com.lanvavio.locker.ui.activity.SetNewCodeActivity> extends com.lanvavio.locker.ui.activity.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.new_pass, "field 'newPass'");
    target.newPass = finder.castView(view, R.id.new_pass, "field 'newPass'");
    view = finder.findRequiredView(source, R.id.done, "field 'doneBtn'");
    target.doneBtn = finder.castView(view, R.id.done, "field 'doneBtn'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.newPass = null;
    target.doneBtn = null;
  }
}
