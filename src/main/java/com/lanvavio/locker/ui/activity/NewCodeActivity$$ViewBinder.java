/*
 * Connects a NewCodeActivity's fields to the views in its layout: bind lets the base binder fill
 * inherited fields first, then looks up old_pass, new_pass, new_pass_2 and next by ID and casts
 * each one into its field. unbind clears the same four fields after the base unbind.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvavio.locker.R;

public class NewCodeActivity$$ViewBinder<T extends com.lanvavio.locker.ui.activity.NewCodeActivity> extends com.lanvavio.locker.ui.activity.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails if the ID is absent from the layout, and the quoted field name labels
    // that error.
    view = finder.findRequiredView(source, R.id.old_pass, "field 'oldPass'");
    target.oldPass = finder.castView(view, R.id.old_pass, "field 'oldPass'");
    view = finder.findRequiredView(source, R.id.new_pass, "field 'newPass'");
    target.newPass = finder.castView(view, R.id.new_pass, "field 'newPass'");
    view = finder.findRequiredView(source, R.id.new_pass_2, "field 'newPass2'");
    target.newPass2 = finder.castView(view, R.id.new_pass_2, "field 'newPass2'");
    view = finder.findRequiredView(source, R.id.next, "field 'nextBtn'");
    target.nextBtn = finder.castView(view, R.id.next, "field 'nextBtn'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.oldPass = null;
    target.newPass = null;
    target.newPass2 = null;
    target.nextBtn = null;
  }
}
