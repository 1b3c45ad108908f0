/*
 * Binds five required views of a WIFIActivity by resource id and casts each to its field's type,
 * after the BaseActivity binder has bound the inherited fields. unbind reverses this by clearing
 * the same five fields, again after the parent's unbind.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dd.CircularProgressButton;
import com.lanvavio.locker.R;

public class WIFIActivity$$ViewBinder<T extends WIFIActivity> extends BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // findRequiredView reports a failure naming the quoted field if the id is missing, so the
        // layout must contain all five ids.
        view = finder.findRequiredView(source, R.id.drop, "field 'drop'");
        target.drop = finder.castView(view, R.id.drop, "field 'drop'");
        view = finder.findRequiredView(source, R.id.password, "field 'password'");
        target.password = finder.castView(view, R.id.password, "field 'password'");
        view = finder.findRequiredView(source, R.id.connect, "field 'btnConnect'");
        target.btnConnect = finder.castView(view, R.id.connect, "field 'btnConnect'");
        view = finder.findRequiredView(source, R.id.wifi_image, "field 'wifiImage'");
        target.wifiImage = finder.castView(view, R.id.wifi_image, "field 'wifiImage'");
        view = finder.findRequiredView(source, R.id.tv_wifi_name, "field 'tvWifiName'");
        target.tvWifiName = finder.castView(view, R.id.tv_wifi_name, "field 'tvWifiName'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Nulling the fields lets the target drop its view references; they stay null until bind
        // runs again.
        target.drop = null;
        target.password = null;
        target.btnConnect = null;
        target.wifiImage = null;
        target.tvWifiName = null;
    }
}
