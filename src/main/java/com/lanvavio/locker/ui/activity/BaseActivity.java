/*
 * Base screen for the app's activities. It adds itself to MyApplication in onCreate and removes
 * itself in onDestroy, and binds views and sets up the toolbar whenever setContentView runs. From
 * its first onStart until onDestroy it listens for CONN_SYNC and LOG_UPLOADED broadcasts and
 * passes them to hooks that subclasses override. initDevice resolves deviceEntity from the
 * intent's mac extra and can start a Bluetooth connection.
 */
package com.lanvavio.locker.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.DeviceEntity;
import com.lanvavio.locker.tools.MyBlueToothManager;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class BaseActivity extends AppCompatActivity {

    @Nullable
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Nullable
    @Bind(R.id.tv_toolbar)
    TextView tvToolBar;

    private MenuItem inboxMenuItem;

    @Nullable
    @Bind(R.id.appBarLayout)
    AppBarLayout appBarLayout;

    @Nullable
    ImageView ivLogo;

    DataReceiver dataReceiver;

    /**
     * Blue tooth manager
     */
    MyBlueToothManager myBlueToothManager;

    protected DeviceEntity deviceEntity;

    @Override
    public void setContentView(int layoutResID) {
        // Binding after the content is set lets ButterKnife find the new views, so subclasses get
        // binding and toolbar setup just by calling setContentView.
        super.setContentView(layoutResID);
        bindViews();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
        // The receiver stays null until the first onStart, so an activity destroyed before
        // starting has nothing to unregister.
        if(dataReceiver != null){
            unregisterReceiver(dataReceiver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers at the first start only; the receiver stays until onDestroy unregisters it.
        if(dataReceiver == null){
            rigistBroadcast();
        }
    }

    protected void bindViews() {
        ButterKnife.bind(this);
        setupToolbar();
    }

    /**
     * Sets the content without binding, for layouts that get more content before bindViews runs,
     * as BaseDrawerActivity does.
     */
    public void setContentViewWithoutInject(int layoutResId) {
        super.setContentView(layoutResId);
    }

    protected void setupToolbar() {
        if (toolbar != null) {
            // Title text goes to tvToolBar through setTitle, so the toolbar's own title is
            // blanked.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_menu_white);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Overloads Activity.setTitle for String arguments, so a string literal lands in tvToolBar;
     * without that view the call does nothing.
     */
    public void setTitle(String str) {
        if (tvToolBar != null) {
            tvToolBar.setText(str);
        }
    }


    public Toolbar getToolbar() {
        return toolbar;
    }

    public MenuItem getInboxMenuItem() {
        return inboxMenuItem;
    }

    public ImageView getIvLogo() {
        return ivLogo;
    }

    /**
     * 初始化
     */
    protected void initDevice(Boolean conn) {
        // The intent must carry extras with a "mac" string, or this throws. If the application's
        // current device has the same mac, it is reused with no database query and no connection.
        // Otherwise the first matching row is loaded, which may be null, and conn true stops
        // scanning and connects. A DbException is printed and leaves deviceEntity as it was.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String mac = extras.getString("mac");
        DeviceEntity tmp = MyApplication.getInstance().currentDeviceEntity;
        if (tmp != null) {
            if (mac.equals(tmp.getMac())) {
                deviceEntity = tmp;
            } else {
                try {
                    deviceEntity = MyApplication.getInstance().db.findFirst(Selector.from(DeviceEntity.class).where("mac", "=", mac));
                    if(conn){
                        myBlueToothManager.stopScan();
                        myBlueToothManager.connect(mac);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                deviceEntity = MyApplication.getInstance().db.findFirst(Selector.from(DeviceEntity.class).where("mac", "=", mac));
                if(conn){
                    myBlueToothManager.stopScan();
                    myBlueToothManager.connect(mac);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册广播
     */
    private void rigistBroadcast() {
        if(dataReceiver == null){
            dataReceiver = new DataReceiver();
        }
        // 监听连接同步和日志上传的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CONN_SYNC");
        intentFilter.addAction("LOG_UPLOADED");
        // onStart calls this only while dataReceiver is null, so the receiver is registered once
        // per activity.
        registerReceiver(dataReceiver, intentFilter);
    }

    private class DataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("CONN_SYNC")){
                doAfterConnSync();
            } else if(intent.getAction().equals("LOG_UPLOADED")) {
                doAfterLogUploaded();
            }

        }

    }

    /**
     * Empty by default; subclasses override these to react to the broadcasts, which arrive on the
     * main thread.
     */
    protected void doAfterConnSync() {

    }

    protected void doAfterLogUploaded() {

    }
}
