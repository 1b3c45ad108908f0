/*
 * Binds the swipe refresh layout of the phone-list screen to its field after the base binder's own
 * views, and sets it back to null on unbind so the screen no longer holds the view.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvavio.locker.R;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class BindPhoneListActivity$$ViewBinder<T extends BindPhoneListActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails if the inflated layout has no swipyrefreshlayout id, so the layout
    // must declare it.
    view = finder.findRequiredView(source, R.id.swipyrefreshlayout, "field 'swipyRefreshLayout'");
    target.swipyRefreshLayout = finder.castView(view, R.id.swipyrefreshlayout, "field 'swipyRefreshLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.swipyRefreshLayout = null;
  }
}
