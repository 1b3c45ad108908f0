/*
 * Binds BaseDrawerActivity's drawer layout (optional) and navigation view (required) after the
 * base toolbar views. It also reads the menu avatar size in pixels. On unbind it nulls the two
 * views and keeps the int.
 */
package com.lanvavio.locker.ui.activity;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.lanvavio.locker.R;

public class BaseDrawerActivity$$ViewBinder<T extends BaseDrawerActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.drawerLayout, null);
    target.drawerLayout = finder.castView(view, R.id.drawerLayout, "field 'drawerLayout'");
    // Required: a layout without vNavigation fails at bind time, while a missing drawerLayout just
    // leaves that field null.
    view = finder.findRequiredView(source, R.id.vNavigation, "field 'vNavigation'");
    target.vNavigation = finder.castView(view, R.id.vNavigation, "field 'vNavigation'");
    Context context = finder.getContext(source);
    target.avatarSize = context.getResources().getDimensionPixelSize(
      R.dimen.global_menu_avatar_size);
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.drawerLayout = null;
    target.vNavigation = null;
  }
}
