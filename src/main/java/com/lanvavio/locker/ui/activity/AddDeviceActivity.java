/*
 * Device-type picker screen: its back arrow finishes it, and tapping the lock icon opens
 * DeviceAddActivity and closes this screen.
 */
package com.lanvavio.locker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvavio.locker.R;

public class AddDeviceActivity extends BaseActivity {

    @Bind(R.id.iv_type_lock)
    ImageView ivLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device);
        // BaseActivity.setContentView has already bound the toolbar, which setNavigation needs. If
        // the layout had no toolbar, getToolbar() would return null and this would throw.
        setNavigation();
        ButterKnife.bind(this);
    }

    /**
     * 设置能返回的标题栏
     */
    private void setNavigation() {
        setTitle("选择设备");
        getToolbar().setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick(R.id.iv_type_lock)
    void onClickTypeLock() {
        startActivity(new Intent(this, DeviceAddActivity.class));
        // Because this screen finishes here, going back from DeviceAddActivity skips the picker.
        finish();
    }
}
