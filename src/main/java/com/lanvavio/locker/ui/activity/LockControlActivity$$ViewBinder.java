/*
 * Wires LockControlActivity's views: it runs the base binder first, stores the action list
 * RecyclerView and sends debounced taps on the delete button to onClickDelBtn, and unbind clears
 * the list reference after the base unbind.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvavio.locker.R;

public class LockControlActivity$$ViewBinder<T extends LockControlActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails with the quoted description in its message when the layout lacks
        // this id.
        view = finder.findRequiredView(source, R.id.action_list, "field 'actionList'");
        target.actionList = finder.castView(view, R.id.action_list, "field 'actionList'");
        view = finder.findRequiredView(source, R.id.btn_delete_device, "method 'onClickDelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                target.onClickDelBtn();
            }
        });
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.actionList = null;
    }
}
