/*
 * Attaches DeviceAddActivity's views once the base class's bindings are done. It looks up the
 * device list, the scanning layout and the rescan button by id, casts each to its field's type,
 * and routes rescan clicks to OnClickReScan; unbind clears the same three fields.
 */
package com.lanvavio.locker.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvavio.locker.R;

public class DeviceAddActivity$$ViewBinder<T extends DeviceAddActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.device_list, "field 'deviceList'");
    target.deviceList = finder.castView(view, R.id.device_list, "field 'deviceList'");
    view = finder.findRequiredView(source, R.id.scan_device, "field 'scanLayout'");
    target.scanLayout = finder.castView(view, R.id.scan_device, "field 'scanLayout'");
    view = finder.findRequiredView(source, R.id.btn_re_scan, "field 'btnReScan' and method 'OnClickReScan'");
    target.btnReScan = finder.castView(view, R.id.btn_re_scan, "field 'btnReScan'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so rapid taps on
    // rescan start one scan rather than several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClickReScan();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.deviceList = null;
    target.scanLayout = null;
    target.btnReScan = null;
  }
}
