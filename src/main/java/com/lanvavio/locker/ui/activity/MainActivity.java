/*
 * Runs the main lock screen. It builds a DeviceCardView on create, and on every resume it stops
 * the keep-alive connection, reloads the cards and hands the callbacks of the shared
 * MyBlueToothManager singleton to the card view before syncing push tags. Bluetooth scanning
 * starts whenever the window gains focus and stops on destroy. Push tags are the lock serials from
 * the card view's lockDataList. The set last accepted by the push service is cached in shared
 * preferences under "JPushTags" so that repeat calls can be skipped.
 */
package com.lanvavio.locker.ui.activity;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.DeviceEntity;
import com.lanvavio.locker.model.entity.DeviceLogEntity;
import com.lanvavio.locker.presenter.DeviceLogPresenterImpl;
import com.lanvavio.locker.presenter.IDeviceLogPresenter;
import com.lanvavio.locker.tools.MyBlueToothManager;
import com.lanvavio.locker.ui.view.card.DeviceCardView;
import com.lanvavio.locker.utils.ExampleUtil;
import com.lidroid.xutils.exception.DbException;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends BaseDrawerActivity implements MyBlueToothManager.ReceiveLogListener {

    /**
     * True from onResume until onPause or onStop; it is public, so other code can tell whether
     * this screen is in front.
     */
    public boolean isFront = false;
    private MyBlueToothManager myBlueToothManager;
    /**
     * Created in onCreate and used by every later lifecycle step; it receives the manager's BML
     * and sync-time callbacks and supplies lockDataList for the push tags.
     */
    DeviceCardView deviceCardView;
    private final static String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated from saved state, so the
        // application object is set up again before the layout is built.
        if (savedInstanceState != null) {
            MyApplication.getInstance().init();
            System.out.println("崩溃后");
        }
        setContentView(R.layout.activity_main);
        setNavigation();
        setTitle("安居门锁");
        getToolbar();
        deviceCardView = new DeviceCardView(this);
        setBlueTooth();

    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        // Listeners are set on every resume rather than once, so that whatever the shared
        // singleton held before, this card view gets the callbacks while the screen is in front.
        MyBlueToothManager.stopKeepConn();
        deviceCardView.reloadView();
        deviceCardView.setShakeListenerEnable(true);
        myBlueToothManager.setBMLListener(deviceCardView);
        myBlueToothManager.setMySyncTimeListener(deviceCardView);
        deviceCardView.getCurrentPower();
        checkJPush();
    }

    //推送
    private void checkJPush() {
        // Push delivery follows the stored notify setting on every resume.
        MyApplication.setJPushEnable(this, MyApplication.getInstance().configEntity.isNotifyEnable());
        Set<String> tagSet = new LinkedHashSet<>();
        String tagsStr = MyApplication.getInstance().sharedPreferenceConfig.getString("JPushTags", "");
        // The stored value is a comma-separated list of serials already tagged. setTags replaces
        // every tag, so once a device is not in it (or nothing is stored) every device is sent.
        // Example: stored "A" with devices A and C sends {A, C}.
        if (!"".equals(tagsStr)) {
            String[] tags = tagsStr.split(",");
            List<String> alreadySet = Arrays.asList(tags);
            for (DeviceEntity deviceEntity : deviceCardView.lockDataList) {
                if (!alreadySet.contains(deviceEntity.getSn()))
                    tagSet.add(deviceEntity.getSn());
            }
        }
        if ("".equals(tagsStr) || tagSet.size() > 0) {
            for (DeviceEntity deviceEntity : deviceCardView.lockDataList) {
                tagSet.add(deviceEntity.getSn());
            }
        }
        // An empty set skips the call, for example stored "A" with only device A, or no devices at
        // all.
        if (tagSet.size() > 0)
            JPushInterface.setTags(this, tagSet, new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String responseAlias, Set<String> responseTags) {
                    switch (responseCode) {
                        case 0://成功
                            // Response tags are joined with commas and the leading comma is
                            // dropped: {A, C} gives ",A,C", which is stored as "A,C". An empty
                            // response stores an empty string, so the next resume sends every
                            // device again.
                            String tags = "";
                            for (String string : responseTags) {
                                tags += "," + string;
                            }
                            if (tags.length() > 1) {
                                tags = tags.substring(1);
                            }
                            MyApplication.getInstance().sharedPreferenceConfig.setString("JPushTags", tags);
                            Log.i(TAG, "设置推送成功");
                            break;
                        case 6002:
                            // For this response code, checkJPush runs again after 60000 ms if the
                            // network is up; otherwise it only logs.
                            if (ExampleUtil.isConnected(getApplicationContext())) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkJPush();
                                    }
                                }, 60000);
                            } else {
                                Log.i(TAG, "网络连接失败");
                            }
                            break;

                        default:
                    }
                }
            });
    }


    /**
     * Scanning restarts each time the window regains focus, for example after returning from
     * another screen or a dialog.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            myBlueToothManager.startScan();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    @Override
    protected void onStop() {
        isFront = false;
        // Shake detection is switched back on in onResume.
        deviceCardView.setShakeListenerEnable(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Scanning and the Bluetooth session end with this screen, and the current device is
        // cleared from the application.
        myBlueToothManager.stopScan();
        myBlueToothManager.endConversation();
        MyApplication.getInstance().currentDeviceEntity = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The menu add item and the plus button both go through openAddActivity.
        if (id == R.id.menu_add) {
            openAddActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setNavigation() {
        getToolbar().setNavigationIcon(R.mipmap.ic_action_user);
    }


    private void setBlueTooth() {
        myBlueToothManager = MyBlueToothManager.getInstance();
        // Registers this activity for log events, which arrive at onReceiveLog.
        myBlueToothManager.setmLogListener(this);
    }

    @OnClick(R.id.plus_device)
    void onClickPlusBtn(View view) {
        openAddActivity();
    }

    void openAddActivity() {
        // The add screen opens only when no lock is connected. Otherwise readyToAdd is set on
        // the card view and the current connection is dropped.
        if (myBlueToothManager.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
            Intent intent = new Intent(this, AddDeviceActivity.class);
            startActivity(intent);
        } else {
            deviceCardView.readyToAdd = true;
            myBlueToothManager.disConnect();
        }
    }

    /**
     * Reads every stored DeviceLogEntity and passes each one to updateLog in turn; a null result
     * sends nothing, and a DbException is only printed.
     */
    public void upload() {
        try {
            List<DeviceLogEntity> deviceLogEntityList = MyApplication.getInstance().db.findAll(DeviceLogEntity.class);
            if (deviceLogEntityList != null) {
                IDeviceLogPresenter iDeviceLogPresenter = new DeviceLogPresenterImpl(this, null);
                for (DeviceLogEntity log : deviceLogEntityList) {
                    iDeviceLogPresenter.updateLog(log);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveLog() {
        // Posts to the UI thread so that reloadView runs there, whichever thread delivers the log
        // event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceCardView.reloadView();
            }
        });

    }

    @Override
    public void onError(int code, String msg) {

    }
}
