/*
 * Binds the gesture-password settings list to its layout view by id, after the parent binder fills
 * its own fields. On unbind the parent clears its fields first, and then the list reference is
 * cleared.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvavio.locker.R;

public class GesturePasswordSettingsActivity$$ViewBinder<T extends GesturePasswordSettingsActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Binding fails with the quoted field name in the message if the id is missing or the view
    // cannot be cast to the field's type.
    view = finder.findRequiredView(source, R.id.gesturepwd_settings_list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.gesturepwd_settings_list, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.recyclerView = null;
  }
}
