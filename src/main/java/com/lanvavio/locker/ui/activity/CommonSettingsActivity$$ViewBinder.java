/*
 * Binds the settings RecyclerView to recyclerView after the base binder's views and sets it to
 * null on unbind; the layout must declare gesturepwd_settings_list or binding fails.
 */
package com.lanvavio.locker.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.lanvavio.locker.R;

public class CommonSettingsActivity$$ViewBinder<T extends CommonSettingsActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.gesturepwd_settings_list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.gesturepwd_settings_list, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.recyclerView = null;
  }
}
