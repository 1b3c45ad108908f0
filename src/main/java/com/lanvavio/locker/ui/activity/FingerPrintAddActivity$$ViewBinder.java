/*
 * Binds FingerPrintAddActivity's views for ButterKnife. bind calls the superclass first so
 * BaseActivity's views are bound too, then looks up each required view by id and casts it into the
 * matching field of the target. It also wires the finish button to OnClickSuccess. unbind clears
 * the same four fields after the superclass has cleared its own.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvavio.locker.R;

public class FingerPrintAddActivity$$ViewBinder<T extends FingerPrintAddActivity> extends BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view = finder.findRequiredView(source, R.id.tv_finger, "field 'tvFinger'");
        target.tvFinger = finder.castView(view, R.id.tv_finger, "field 'tvFinger'");
        view = finder.findRequiredView(source, R.id.tv_finger_hint, "field 'tvHint'");
        target.tvHint = finder.castView(view, R.id.tv_finger_hint, "field 'tvHint'");
        view = finder.findRequiredView(source, R.id.iv_finger, "field 'ivFinger'");
        target.ivFinger = finder.castView(view, R.id.iv_finger, "field 'ivFinger'");
        // The description names both the field and the method because one view serves as both;
        // findRequiredView uses this text in its error if the id is absent.
        view = finder.findRequiredView(source, R.id.finger_success, "field 'btnSuccess' and method 'OnClickSuccess'");
        target.btnSuccess = finder.castView(view, R.id.finger_success, "field 'btnSuccess'");
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap reaches
        // OnClickSuccess only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickSuccess();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.tvFinger = null;
        target.tvHint = null;
        target.ivFinger = null;
        // Nulling the fields lets the views be released while the activity object lives on.
        target.btnSuccess=null;
    }
}
