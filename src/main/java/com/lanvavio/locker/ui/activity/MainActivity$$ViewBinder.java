/*
 * Wires the main screen's plus_device view so that a debounced click calls
 * MainActivity.onClickPlusBtn, after the parent binder has bound its own views.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvavio.locker.R;

public class MainActivity$$ViewBinder<T extends MainActivity> extends BaseDrawerActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails when plus_device is missing, and the string names the target method
    // for that error.
    view = finder.findRequiredView(source, R.id.plus_device, "method 'onClickPlusBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickPlusBtn(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

  }
}
