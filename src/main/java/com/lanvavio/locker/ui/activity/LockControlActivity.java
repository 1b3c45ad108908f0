/*
 * Shows one lock, chosen by the "mac" intent extra, as a list of five actions that each open
 * another screen with that mac, and runs the chain that removes the device. Removal goes from the
 * bottom sheet's delete to JPush tag removal, then to the server delete through the device
 * presenter, then, when the lock is connected over Bluetooth, to a phone-list delete on the lock,
 * and last to delLocal. Each step starts only from the success callback of the step before, so a
 * JPush or server failure leaves the local record in place.
 */
package com.lanvavio.locker.ui.activity;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.DeviceEntity;
import com.lanvavio.locker.model.entity.HisDeviceEntity;
import com.lanvavio.locker.presenter.DevicePresenterImpl;
import com.lanvavio.locker.presenter.IDevicePresenter;
import com.lanvavio.locker.tools.MyBlueToothManager;
import com.lanvavio.locker.ui.adapter.BaseRecyclerAdapter;
import com.lanvavio.locker.ui.adapter.LockActionAdapter;
import com.lanvavio.locker.ui.view.BottomOpen;
import com.lanvavio.locker.ui.view.EditDevicePopWindow;
import com.lanvavio.locker.ui.view.ListViewDecoration;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LockControlActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener, EditDevicePopWindow.OnDeviceEditListener, MyBlueToothManager.PhoneListListener , DevicePresenterImpl.IDeviceDelete {

    private static final String TAG = LockControlActivity.class.getSimpleName();

    @Bind(R.id.action_list)
    RecyclerView actionList;

    private LockActionAdapter actionAdapter;
    private List<String> actionData;

    private LinearLayoutManager mLayoutManager;


    LockControlListener lockControlListener;

    IDevicePresenter devicePresenter;

    public void setLockControlListener(LockControlListener lockControlListener) {
        this.lockControlListener = lockControlListener;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_control);

        setNavigation();
        setRecyclerView();
        // Must come before initLCDevice, because that method calls keepConn on the
        // myBlueToothManager set here.
        setBlueTooth();

        initLCDevice();
        setTitle(deviceEntity.getName());

        devicePresenter = new DevicePresenterImpl(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering again on each resume points the shared manager's phone-list callbacks back
        // at this screen, in case another screen set its own listener while this one was hidden.
        setBlueTooth();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.lock_ctrl, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (item.getItemId() == R.id.edit_device_name) {
            new EditDevicePopWindow(this, this, deviceEntity);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Needs a "mac" string extra on the launching intent. If the app's current device has that
     * mac, the same in-memory entity is reused and the Bluetooth link kept; otherwise the first
     * DeviceEntity row whose mac matches is read. A DbException is only printed and leaves
     * deviceEntity as it was.
     */
    private void initLCDevice() {
        String mac = getIntent().getExtras().getString("mac");

        DeviceEntity tmp = MyApplication.getInstance().currentDeviceEntity;

        if (tmp != null) {
            if (mac.equals(tmp.getMac())) {
                deviceEntity = tmp;
                myBlueToothManager.keepConn();
            } else {
                try {
                    deviceEntity = MyApplication.getInstance().db.findFirst(Selector.from(DeviceEntity.class).where("mac", "=", mac));
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                deviceEntity = MyApplication.getInstance().db.findFirst(Selector.from(DeviceEntity.class).where("mac", "=", mac));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    private void setBlueTooth() {
        // 开启 Lock Client,刚创建时会创建实例

        myBlueToothManager = MyBlueToothManager.getInstance();

        // 设置电话列表接收处理器
        myBlueToothManager.setMyPhoneListListener(this);
    }


    private void setNavigation() {
        getToolbar().setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setRecyclerView() {

        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        actionList.setLayoutManager(mLayoutManager);

        actionList.addItemDecoration(new ListViewDecoration());

        actionData = new ArrayList<>();
        actionAdapter = new LockActionAdapter(this, actionData);
        actionAdapter.setOnItemClickListener(this);
        actionList.setAdapter(actionAdapter);

        initData();
    }

    private void initData() {
        // Each label's position is the case onItemClick switches on, positions 0 to 4 in this same
        // order, so the two must change together.
        actionData.add("管理指纹");
        actionData.add("管理绑定手机");
        actionData.add("修改门锁密码");
        actionData.add("设置wifi");
        actionData.add("临时开锁密码");
    }

    @Override
    public void onItemClick(View view, int position, Object model) {
        // Taps are ignored while no device was found; each case passes the device's mac to the
        // opened screen, and positions outside 0 to 4 do nothing.
        if (deviceEntity != null) {
            switch (position) {
                case 0:
                    Intent fingerIntent = new Intent(this, FingerPrintActivity.class);
                    fingerIntent.putExtra("mac", deviceEntity.getMac());
                    startActivity(fingerIntent);
                    break;
                case 1:
                    Intent bindPhoneListIntent = new Intent(this, BindPhoneListActivity.class);
                    bindPhoneListIntent.putExtra("mac", deviceEntity.getMac());
                    startActivity(bindPhoneListIntent);
                    break;
                case 2:
                    Intent lockPswIntent = new Intent(this, CodeDateActivity.class);
                    lockPswIntent.putExtra("mac", deviceEntity.getMac());
                    startActivity(lockPswIntent);
                    break;
                case 3:
                    Intent wifiIntent = new Intent(this, WIFIActivity.class);
                    wifiIntent.putExtra("mac", deviceEntity.getMac());
                    startActivity(wifiIntent);
                    break;
                case 4:
                    Intent sendPinIntent = new Intent(this, SendTempCodeActivity.class);
                    sendPinIntent.putExtra("mac", deviceEntity.getMac());
                    startActivity(sendPinIntent);
                    break;
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position, Object model) {

    }

    @Override
    public void onEdit() {
        // Called after the device has been edited: rereads the entity, from the current device or
        // the database, so the title shows the new name.
        initLCDevice();
        setTitle(deviceEntity.getName());
    }


    public interface LockControlListener {
        void onDeviceDeleted(DeviceEntity deviceEntity);
    }

    BottomOpen bottomOpen;

    @OnClick(R.id.btn_delete_device)
    void onClickDelBtn() {
        bottomOpen = new BottomOpen(this, new BottomOpen.IBottomListener() {
            @Override
            public void delete() {
                // Only the JPush step runs here; the sheet closes at once and the rest of the
                // chain continues from the JPush callback.
                deleteJPush();
                bottomOpen.dismiss();

            }

            @Override
            public void cancel() {
                bottomOpen.dismiss();
            }
        });

        bottomOpen.show(this);
    }

    private void delServer(){//删除服务器上的锁
        // Sends the user id and the device sn; the presenter answers through deleteSuccess or
        // deleteFail.
        devicePresenter.deleteUserDevice(MyApplication.getInstance().user.getId(), deviceEntity.getSn());
    }
    private static final String sep = ",";

    private void deleteJPush(){ //删除极光推送
        // Rebuilds the tag set from the comma-joined string saved under "JPushTags", leaving out
        // this device's sn; the LinkedHashSet keeps the saved order and drops duplicates.
        Set<String> tagSet = new LinkedHashSet<String>();

        String tagsStr = MyApplication.getInstance().sharedPreferenceConfig.getString("JPushTags", "");

        if (!"".equals(tagsStr)){
            // Example: saved "S1,S2,S2" with sn "S2" gives the set {S1}; an empty saved string
            // gives an empty set.
            String[] tags = tagsStr.split(sep);
            for (String tag : tags){
                if (!tag.equals(deviceEntity.getSn())){
                    tagSet.add(tag);
                }
            }
        }

        // setTags replaces the whole tag set, so only the remaining locks' tags are sent.
        JPushInterface.setTags(this,tagSet, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                switch (code) {
                    case 0:
                        // Joins the tags JPush reports with a leading separator and then strips
                        // it: {S1, S3} becomes ",S1,S3" and then "S1,S3"; an empty set stays ""
                        // and is saved as such.
                        String succTags = "";
                        for (String tag : tags){
                            succTags = succTags + sep + tag;
                        }

                        if (succTags.length() > 1){
                            succTags = succTags.substring(1);
                        }
                        MyApplication.getInstance().sharedPreferenceConfig.setString("JPushTags", succTags);
                        Log.i(TAG, "设置推送成功");
                        // The server delete starts only after the new tags are saved.
                        delServer();
                        break;
                    // 6002 and every other non-zero code show the same retry toast and end the
                    // chain, so the server and local records stay.
                    case 6002:
                        Toast.makeText(LockControlActivity.this , "删除失败，请重试", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(LockControlActivity.this , "删除失败，请重试", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    /**
     * Runs after the server delete succeeds. When the lock is connected and is the app's current
     * device, it asks the lock to drop this user's phone entry and waits for onDeletePhone or
     * onDeleteFaild; otherwise, or on any exception from the check such as a null current device,
     * it goes straight to delLocal.
     */
    private void deleteDevice(){
        try {
            if (myBlueToothManager.getConnectionState() == BluetoothProfile.STATE_CONNECTED && MyApplication.getInstance().currentDeviceEntity.getMac().equals(deviceEntity.getMac())){
                myBlueToothManager.delPhoneList(deviceEntity.getUuId(), MyApplication.getInstance().user.getId());
            }else {
                delLocal();
            }
        }catch (Exception e){
            delLocal();
        }
    }

    /**
     * Archives the entity as history before deleting it, then drops the Bluetooth link and closes
     * the screen; a DbException from the delete is only printed and the screen stays open.
     */
    private void delLocal(){
        try {
            saveHisDevice(deviceEntity);
            MyApplication.getInstance().db.delete(deviceEntity);
            myBlueToothManager.disConnect();
            finish();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies mac, name, sn, password, uuid and state into a history row with saveOrUpdate; a
     * failure is only printed and delLocal still deletes the device.
     */
    private void saveHisDevice(DeviceEntity deviceEntity){
        HisDeviceEntity hisDeviceEntity = new HisDeviceEntity();
        hisDeviceEntity.setMac(deviceEntity.getMac());
        hisDeviceEntity.setName(deviceEntity.getName());
        hisDeviceEntity.setSn(deviceEntity.getSn());
        hisDeviceEntity.setPassword(deviceEntity.getPassword());
        hisDeviceEntity.setUuId(deviceEntity.getUuId());
        hisDeviceEntity.setState(deviceEntity.getState());

        try {
            MyApplication.getInstance().db.saveOrUpdate(hisDeviceEntity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteSuccess() {
        deleteDevice();
    }

    @Override
    public void deleteFail(String reason) {
        // Only logged: the device stays on the server and locally, while its JPush tag was already
        // removed in the step before.
        Log.e(TAG, "从服务器删除失败");
    }

    @Override
    public void onError(int errorCode, String message) {

    }

    @Override
    public void onGetPhone(byte[] aimsPhone) {

    }

    @Override
    public void onDeletePhone() {
        // Posted to the main thread so delLocal's database work and finish run there whatever
        // thread the manager calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                delLocal();
            }
        });
    }

    @Override
    public void onDeleteFaild() {
        // A failed delete on the lock still removes the device locally.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                delLocal();
            }
        });
    }

    @Override
    public void onGetPhoneTimeout() {

    }

    @Override
    public void onDeleteTimeout() {

    }
}
