/*
 * Binds FingerPrintActivity's swipyRefreshLayout field to its view and clears it again. The views
 * handled by the BaseActivity binder are bound and cleared first.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvavio.locker.R;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class FingerPrintActivity$$ViewBinder<T extends FingerPrintActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the quoted field description when the bound layout has no
    // swipyrefreshlayout id.
    view = finder.findRequiredView(source, R.id.swipyrefreshlayout, "field 'swipyRefreshLayout'");
    target.swipyRefreshLayout = finder.castView(view, R.id.swipyrefreshlayout, "field 'swipyRefreshLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Cleared after the base unbind, so the activity keeps no reference to the view.
    target.swipyRefreshLayout = null;
  }
}
