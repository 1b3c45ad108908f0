/*
 * Connects the profile screen's views to the fields of a UserProfileActivity and releases them
 * again. bind looks up each view by its id through the finder. Where a field is not a plain View,
 * it casts the view to the field's type. It also attaches a listener that calls the activity's
 * logout method when the logout button is clicked. unbind clears the same fields, so the activity
 * no longer holds references to those views.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvavio.locker.R;

public class UserProfileActivity$$ViewBinder<T extends com.lanvavio.locker.ui.activity.UserProfileActivity> extends com.lanvavio.locker.ui.activity.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binding runs first, and this method then handles only the fields listed below;
    // unbind keeps the same order.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.vRevealBackground, "field 'vRevealBackground'");
    target.vRevealBackground = finder.castView(view, R.id.vRevealBackground, "field 'vRevealBackground'");
    view = finder.findRequiredView(source, R.id.ivUserProfilePhoto, "field 'ivUserProfilePhoto'");
    target.ivUserProfilePhoto = finder.castView(view, R.id.ivUserProfilePhoto, "field 'ivUserProfilePhoto'");
    view = finder.findRequiredView(source, R.id.vUserDetails, "field 'vUserDetails'");
    target.vUserDetails = view;
    view = finder.findRequiredView(source, R.id.btn_logout, "field 'btnLogout' and method 'logout'");
    target.btnLogout = finder.castView(view, R.id.btn_logout, "field 'btnLogout'");
    // DebouncingOnClickListener drops repeat taps that arrive before the first one has been
    // handled, so a quick double tap on the logout button calls logout once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.logout();
        }
      });
    view = finder.findRequiredView(source, R.id.vUserStats, "field 'vUserStats'");
    target.vUserStats = view;
    view = finder.findRequiredView(source, R.id.vUserProfileRoot, "field 'vUserProfileRoot'");
    target.vUserProfileRoot = view;
    view = finder.findRequiredView(source, R.id.tv_user_id, "field 'tvUserId'");
    target.tvUserId = finder.castView(view, R.id.tv_user_id, "field 'tvUserId'");
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'tvUsername'");
    target.tvUsername = finder.castView(view, R.id.tv_user_name, "field 'tvUsername'");
    view = finder.findRequiredView(source, R.id.action_list, "field 'actionList'");
    target.actionList = finder.castView(view, R.id.action_list, "field 'actionList'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Every field bound above is set back to null here, so a field added to bind needs a matching
    // line in this list.
    target.vRevealBackground = null;
    target.ivUserProfilePhoto = null;
    target.vUserDetails = null;
    target.btnLogout = null;
    target.vUserStats = null;
    target.vUserProfileRoot = null;
    target.tvUserId = null;
    target.tvUsername = null;
    target.actionList = null;
  }
}
