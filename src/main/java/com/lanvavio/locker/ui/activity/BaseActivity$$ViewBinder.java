/*
 * Binds BaseActivity's app bar, toolbar and toolbar title by id and nulls them on unbind; subclass
 * binders call into it first.
 */
package com.lanvavio.locker.ui.activity;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvavio.locker.R;

public class BaseActivity$$ViewBinder<T extends BaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // These lookups are optional: an id missing from the layout yields null, so the matching field
    // stays null and BaseActivity's null checks skip it.
    view = finder.findOptionalView(source, R.id.appBarLayout, null);
    target.appBarLayout = finder.castView(view, R.id.appBarLayout, "field 'appBarLayout'");
    view = finder.findOptionalView(source, R.id.toolbar, null);
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findOptionalView(source, R.id.tv_toolbar, null);
    target.tvToolBar = finder.castView(view, R.id.tv_toolbar, "field 'tvToolBar'");
  }

  @Override public void unbind(T target) {
    target.appBarLayout = null;
    target.toolbar = null;
    target.tvToolBar = null;
  }
}
