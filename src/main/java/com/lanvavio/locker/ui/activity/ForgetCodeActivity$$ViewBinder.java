/*
 * Connects the forgot-code screen's four view fields to views in its layout. bind first lets the
 * parent binder fill the inherited fields, then looks up each view by id and stores it in its
 * field. unbind clears the same four fields after the parent clears its own.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvavio.locker.R;

public class ForgetCodeActivity$$ViewBinder<T extends ForgetCodeActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails if the id is absent from the layout, and the quoted field name goes
    // into that error message.
    view = finder.findRequiredView(source, R.id.phone_num, "field 'phoneNum'");
    target.phoneNum = finder.castView(view, R.id.phone_num, "field 'phoneNum'");
    view = finder.findRequiredView(source, R.id.password, "field 'passCode'");
    target.passCode = finder.castView(view, R.id.password, "field 'passCode'");
    view = finder.findRequiredView(source, R.id.send, "field 'sendBtn'");
    target.sendBtn = finder.castView(view, R.id.send, "field 'sendBtn'");
    view = finder.findRequiredView(source, R.id.verity, "field 'verityBtn'");
    target.verityBtn = finder.castView(view, R.id.verity, "field 'verityBtn'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Dropping these references lets the views be released; the fields must be bound again before
    // any further use.
    target.phoneNum = null;
    target.passCode = null;
    target.sendBtn = null;
    target.verityBtn = null;
  }
}
