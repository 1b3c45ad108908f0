/*
 * Binds the toolbar, date picker and password grid of the unlock-password screen to their fields
 * after the base binder's views, and releases all three on unbind. Each lookup is required, so the
 * layout must declare the ids toolbar, date_picker and password, or binding fails with an error
 * naming the missing field.
 */
package com.lanvavio.locker.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;

import butterknife.ButterKnife;

import com.lanvavio.locker.R;
import com.lanvavio.locker.ui.view.MyGridPasswordView;

public class CodeDateActivity$$ViewBinder<T extends CodeDateActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.date_picker, "field 'datePicker'");
    target.datePicker = finder.castView(view, R.id.date_picker, "field 'datePicker'");
    view = finder.findRequiredView(source, R.id.password, "field 'passwordView'");
    target.passwordView = finder.castView(view, R.id.password, "field 'passwordView'");
  }

  @Override public void unbind(T target) {
    // The base unbind runs first, then this screen's own three fields are set to null.
    super.unbind(target);

    target.toolbar = null;
    target.datePicker = null;
    target.passwordView = null;
  }
}
