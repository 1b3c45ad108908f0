/*
 * Binds AddDeviceActivity's lock-type icon after the toolbar views bound by the base binder, sends
 * its clicks to onClickTypeLock, and clears the field again on unbind.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvavio.locker.R;

public class AddDeviceActivity$$ViewBinder<T extends AddDeviceActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // This lookup is required, unlike the base binder's optional ones, so a layout without
    // iv_type_lock fails at bind time. DebouncingOnClickListener drops rapid repeat clicks.
    view = finder.findRequiredView(source, R.id.iv_type_lock, "field 'ivLock' and method 'onClickTypeLock'");
    target.ivLock = finder.castView(view, R.id.iv_type_lock, "field 'ivLock'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickTypeLock();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.ivLock = null;
  }
}
