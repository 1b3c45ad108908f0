/*
 * Binds the device list and swipe refresh layout of a DeviceMsgActivity into its fields after the
 * base binder runs, and clears both fields on unbind.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;

import com.lanvavio.locker.R;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class DeviceMsgActivity$$ViewBinder<T extends DeviceMsgActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Uses the same view ids as the log screen, because DeviceMsgActivity inflates
    // activity_device_log; findRequiredView throws if either id is absent.
    view = finder.findRequiredView(source, R.id.device_list, "field 'expandableListView'");
    target.expandableListView = finder.castView(view, R.id.device_list, "field 'expandableListView'");
    view = finder.findRequiredView(source, R.id.swipyrefreshlayout, "field 'swipyRefreshLayout'");
    target.swipyRefreshLayout = finder.castView(view, R.id.swipyrefreshlayout, "field 'swipyRefreshLayout'");
  }

  @Override public void unbind(T target) {
    // The base binder releases its fields before these two are nulled.
    super.unbind(target);

    target.expandableListView = null;
    target.swipyRefreshLayout = null;
  }
}
