/*
 * Binds the device list and the swipe refresh layout of a DeviceLogActivity into its fields after
 * the base binder has handled its own views, and nulls both again on unbind.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;

import com.lanvavio.locker.R;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class DeviceLogActivity$$ViewBinder<T extends DeviceLogActivity> extends BaseActivity$$ViewBinder<T> {
  /**
   * findRequiredView throws when the id is missing from the inflated layout, so any layout used by
   * DeviceLogActivity must contain both device_list and swipyrefreshlayout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.device_list, "field 'expandableListView'");
    target.expandableListView = finder.castView(view, R.id.device_list, "field 'expandableListView'");
    view = finder.findRequiredView(source, R.id.swipyrefreshlayout, "field 'swipyRefreshLayout'");
    target.swipyRefreshLayout = finder.castView(view, R.id.swipyrefreshlayout, "field 'swipyRefreshLayout'");
  }

  @Override public void unbind(T target) {
    // Base fields are released first, then the two fields bound here.
    super.unbind(target);

    target.expandableListView = null;
    target.swipyRefreshLayout = null;
  }
}
