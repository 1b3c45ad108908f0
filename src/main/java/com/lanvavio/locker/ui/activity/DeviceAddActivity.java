/*
 * Lets the user pick a nearby lock from a Bluetooth scan and bind it to their account. Tapping a
 * listed device opens a popup for the serial number and code, either typed or filled from a QR
 * scan; if the app is not yet verified, a verification popup comes first. Binding stops the scan,
 * connects, and sends the code and serial through MyBlueToothManager, whose callbacks build
 * tmpBindDevice step by step (uuid, key, new key). The presenter then registers the device with
 * the server, and bindSuccess stores it and closes the screen. Every Bluetooth callback hops to
 * the UI thread, and resetBindBtn clears tmpBindDevice, so any failure restarts the sequence from
 * the beginning.
 */
package com.lanvavio.locker.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.dd.CircularProgressButton;
import com.example.qr_codescan.MipcaActivityCapture;
import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.DeviceEntity;
import com.lanvavio.locker.model.entity.HisDeviceEntity;
import com.lanvavio.locker.model.entity.UserDeviceIMEIEntity;
import com.lanvavio.locker.presenter.DevicePresenterImpl;
import com.lanvavio.locker.presenter.IDevicePresenter;
import com.lanvavio.locker.tools.MainUtils;
import com.lanvavio.locker.tools.MyBlueToothManager;
import com.lanvavio.locker.tools.ResUtil;
import com.lanvavio.locker.ui.adapter.BaseRecyclerAdapter;
import com.lanvavio.locker.ui.adapter.DeviceListAdapter;
import com.lanvavio.locker.ui.view.InputTmpKeyPopWindow;
import com.lanvavio.locker.ui.view.ListViewDecoration;
import com.lanvavio.locker.ui.view.MyPopupWindow;
import com.lanvavio.locker.ui.view.VerifyDevicePopWindow;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备界面
 */
public class DeviceAddActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener
        ,MyBlueToothManager.BindDeviceListener,MyBlueToothManager.MyBMListener,MyBlueToothManager.SyncTimeListener
        ,DevicePresenterImpl.IDeviceBind,InputTmpKeyPopWindow.OnTmpKeyInputListener
        ,VerifyDevicePopWindow.OnVerifyListener {

    @Bind(R.id.device_list)
    RecyclerView deviceList;
    @Bind(R.id.scan_device)
    RelativeLayout scanLayout;
    @Bind(R.id.btn_re_scan)
    Button btnReScan;

    private LinearLayoutManager mLayoutManager;
    private MyPopupWindow mPopWindow;
    private DeviceListAdapter deviceListAdapter;
    private List<BluetoothDevice> deviceDataList;
    private DeviceListAdapter hisDeviceAdapter;
    private List<HisDeviceEntity> hisDeviceList;
    private MyBlueToothManager myBlueToothManager;
    private TextView tvProgress;
    private Button btnCancle;
    private ImageView ivQrCode;
    private CircularProgressButton btnBind;
    /**
     * False from the moment a bind starts until resetBindBtn re-enables it a second later or
     * bindSuccess completes; bind() ignores taps while it is false, so two binds never overlap.
     */
    boolean btnBindEnable = true;
    private EditText etYzm,etSn;
    /**
     * Device of the current connection: set in onConnected, cleared on timeout or disconnect.
     * onSync treats null as a connection that onConnected has not yet handled.
     */
    BluetoothDevice device;
    private IDevicePresenter devicePresenter;
    /**
     * Set by disConnAndFinish when leaving while still connected, so that onDisconnect closes the
     * screen instead of rescanning.
     */
    boolean readTofinish=false;

    /**
     * Request code for the QR scanner; onActivityResult uses it to recognise the scanner's answer.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

    @Override
    public void onScanResult(final BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Filters in order: devices whose MAC is already stored as a DeviceEntity,
                    // then devices already in the list, then any whose name is null or lacks "CT".
                    // Running on the UI thread keeps list edits on the adapter's thread.
                    DeviceEntity tmp = MyApplication.getInstance().db.findFirst(Selector.from(DeviceEntity.class).where("mac","=",device.getAddress()));
                    if (tmp==null){
                        for (BluetoothDevice d:deviceDataList){
                            if (device.getAddress().equals(d.getAddress())){
                                // Returns from the Runnable only, so a duplicate report is dropped
                                // without touching the list.
                                return;
                            }
                        }
                        if (device.getName()!=null&&device.getName().contains("CT")){
                            deviceDataList.add(device);
                            deviceListAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (DbException e) {
                    // On a database error the device is simply not listed.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onScanFailed(int errorcode) {

    }

    @Override
    public void onConnected(final BluetoothGatt gatt) {
        // Assigned on the callback thread before the hop, so onSync sees the connection as handled
        // as soon as possible.
        device = gatt.getDevice();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // keepConn runs before the bind request goes out over this connection.
                myBlueToothManager.keepConn();
                sendBindRequest();
            }
        });
    }

    @Override
    public void onConnTimeout(final String address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A timeout ends the attempt: the bind button shows the address in its failure
                // message and scanning resumes so the user can try again.
                device = null;
                resetBindBtn("连接:"+address+"超时");
                startScan();
            }
        });
    }

    @Override
    public void onDisconnect(final BluetoothGatt gatt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                device = null;
                // Only a disconnect requested by disConnAndFinish leads to finishing; any other
                // drop fails the attempt and restarts the scan.
                if (readTofinish){
                    disConnAndFinish();
                }else {
                    resetBindBtn("连接已断开");
                    startScan();
                }
            }
        });
    }

    @Override
    public void onReceiveMsg(String message) {

    }

    /**
     * 弹出popup，输入SN和验证码
     */
    private void openPopupWindow(final BluetoothDevice device) {

        View contentView = LayoutInflater.from(DeviceAddActivity.this)
                .inflate(R.layout.popup_add_device_input, null);
        mPopWindow = new MyPopupWindow(DeviceAddActivity.this, contentView);
        // Outside touches do not close the popup, so only the cancel button or a successful bind
        // dismisses it.
        mPopWindow.setOutsideTouchable(false);

        // Every dismissal, including cancel, restores the window's dimmed background and restarts
        // scanning.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopWindow.backgroundAlpha(DeviceAddActivity.this,1.0f);
                startScan();
            }
        });
        etSn = (EditText) contentView.findViewById(R.id.device_sn);
        etYzm = (EditText) contentView.findViewById(R.id.device_yzm);
        etYzm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The Done key, or the field's custom action id, submits the form like the bind
                // button; returning false lets the default editor handling run as well.
                if (id == R.id.edit_device_name || id == EditorInfo.IME_ACTION_DONE) {
                    bind(device);
                }
                return false;
            }
        });
        tvProgress = (TextView) contentView.findViewById(R.id.tv_progress);
        btnBind = (CircularProgressButton) contentView.findViewById(R.id.bind_btn);
        btnBind.setIndeterminateProgressMode(true);
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind(device);
            }
        });
        btnCancle = (Button) contentView.findViewById(R.id.cancel_bind);
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopWindow!=null) {
                    mPopWindow.dismiss();
                }
            }
        });
        ivQrCode = (ImageView) contentView.findViewById(R.id.iv_qr_code);
        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeviceAddActivity.this,MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            }
        });
        View rootview = LayoutInflater.from(DeviceAddActivity.this).inflate(R.layout.activity_device_add, null);
        mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    void bind(BluetoothDevice device) {
        // Both fields must be non-empty and the serial must pass MainUtils.isSN; otherwise only a
        // toast is shown and nothing is sent.
        if ("".equals(etYzm.getText().toString())||"".equals(etSn.getText().toString())
                ||!MainUtils.isSN(etSn.getText().toString())) {
            Toast.makeText(DeviceAddActivity.this, "请输入正确的序列号和验证码", Toast.LENGTH_LONG).show();
        } else {
            if (btnBindEnable){
                stopScan();
                // A true return means a connection is under way and the bind request follows in
                // onConnected. A false return sends the request at once with the fields as typed.
                if (myBlueToothManager.connect(device.getAddress())){
                    tvProgress.setText("连接设备"+device.getName()+device.getAddress());
                    btnBind.setProgress(50);
                    btnBindEnable=false;
                }else {
                    sendBindRequest();
                }
            }
        }
    }

    void sendBindRequest(){
        // Reads the code and serial from the popup at send time, so edits made after tapping bind
        // are not used.
        myBlueToothManager.bindDevice(etYzm.getText().toString(), etSn.getText().toString());
        btnBind.setProgress(50);
        btnBindEnable=false;
        tvProgress.setText("绑定设备中");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    // The scanned text must split on "|" into exactly four "label:value" parts.
                    // For example "a:123|b:456|c:x|d:y" fills serial "123" and code "456"; a part
                    // without a colon throws, which is caught and logged, leaving the fields
                    // unchanged.
                    String[] result = scanResult.split("\\|");
                    if (result.length == 4) {
                        try {
                            String sn=result[0].split(":")[1];
                            String yzm=result[1].split(":")[1];
                            String secret_key=result[2].split(":")[1];
                            String batch=result[3].split(":")[1];
                            etSn.setText(sn);
                            etYzm.setText(yzm);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveUUID(final String uuid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts a fresh record for this attempt. Name and MAC come from the connected
                // device, and the serial from the field as it reads now.
                tmpBindDevice = new DeviceEntity();
                tmpBindDevice.setUuId(uuid);
                tmpBindDevice.setName(DeviceAddActivity.this.device.getName());
                tmpBindDevice.setMac(DeviceAddActivity.this.device.getAddress());
                tmpBindDevice.setSn(etSn.getText().toString());
            }
        });
    }

    @Override
    public void onSaveKey(final String key) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null record means the uuid never arrived or a reset cleared it, so the attempt
                // fails instead of sending the key.
                if (tmpBindDevice!=null){
                    tmpBindDevice.setKey(key);
                    myBlueToothManager.targetDeviceEntity=tmpBindDevice;
                    // targetDeviceEntity must be set before sendDateAndTmpKey so the manager works
                    // on this record.
                    myBlueToothManager.sendDateAndTmpKey((byte) 16,false);
                }else {
                    resetBindBtn("未能获取设备信息");
                }
            }
        });
    }

    private DeviceEntity tmpBindDevice;

    @Override
    public void onError(final int code, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listed codes only update the progress text and leave the attempt running;
                // any other code shows a toast and resets the bind button.
                switch (code){
                    case 64:
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                    case 71:
                        tvProgress.setText(message);
                        break;
                    default:
                        Toast.makeText(DeviceAddActivity.this,message,Toast.LENGTH_LONG).show();
                        resetBindBtn("绑定失败");
                        break;
                }
            }
        });
    }

    @Override
    public void onBindTimeOut() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetBindBtn("绑定超时");
            }
        });
    }

    @Override
    public void onNeedTmpKey() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The popup reports the entered key back through onInputTmpKey.
                new InputTmpKeyPopWindow(DeviceAddActivity.this,DeviceAddActivity.this);
            }
        });
    }

    @Override
    public void onInputTmpKey(String tmpKey) {
        myBlueToothManager.bd_sendTmpKey(tmpKey);

    }

    private void resetBindBtn(String message){
        tvProgress.setText(message);
        // Progress -1 puts the CircularProgressButton into its error state. Clearing tmpBindDevice
        // makes any later onSaveKey or bindSuccess for this attempt do nothing.
        btnBind.setProgress(-1);
        tmpBindDevice=null;
        // new Handler() binds to the calling thread's Looper. After 1000 ms it re-enables binding
        // and returns the button to idle (progress 0), so a new tap cannot start another bind
        // while the error state is still shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btnBindEnable=true;
                btnBind.setProgress(0);
            }
        },1000);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add);
        setNavigation();
        setTitle("添加门锁");
        // The list and its adapter must exist before the manager's listeners are registered,
        // because onScanResult writes into them.
        setRecyclerView();
        initBluetooth();
        devicePresenter=new DevicePresenterImpl(this,this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Scanning starts on the first focus and again whenever the window regains it, for example
        // on returning from the QR scanner.
        if (hasFocus){
            startScan();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press so the default finish does not run before the connection
        // is closed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            disConnAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setNavigation() {
        getToolbar().setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disConnAndFinish();
            }
        });
    }

    private void disConnAndFinish(){
        // Leaves at once only when already disconnected. Otherwise it disconnects and lets
        // onDisconnect, seeing readTofinish, call this again to reach this branch.
        if (myBlueToothManager.getConnectionState()==BluetoothProfile.STATE_DISCONNECTED){
            startActivity(new Intent(DeviceAddActivity.this, AddDeviceActivity.class));
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            DeviceAddActivity.this.finish();
        }else {
            readTofinish=true;
            myBlueToothManager.disConnect();
        }
    }

    private void setRecyclerView() {
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deviceList.setLayoutManager(mLayoutManager);
        deviceList.addItemDecoration(new ListViewDecoration());
        deviceDataList = new ArrayList<>();

        deviceListAdapter = new DeviceListAdapter(this, deviceDataList);
        deviceListAdapter.setOnItemClickListener(this);
        deviceList.setAdapter(deviceListAdapter);
    }

    @Override
    public void onItemClick(View view, int position, Object model) {
        BluetoothDevice device = (BluetoothDevice) model;
        // An unverified app shows VerifyDevicePopWindow first; onVerify then opens the input
        // popup.
        if (MyApplication.getInstance().isVerfied){
            openPopupWindow(device);
        }else {
            new VerifyDevicePopWindow(this, DeviceAddActivity.this, device);
        }
    }

    @Override
    public void onItemLongClick(View view, int position, Object model) {

    }

    @OnClick(R.id.btn_re_scan)void OnClickReScan(){
        startScan();
    }

    /**
     * Every call posts its own SCAN_PERIOD (50 s) timer, and earlier timers still fire. Each one
     * hides the spinner and shows the rescan button if no device was found.
     */
    private void startScan() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scanLayout.setVisibility(View.INVISIBLE);
                // The rescan button appears only when nothing was found; otherwise the list stays
                // on screen.
                if (deviceDataList.isEmpty()){
                    btnReScan.setVisibility(View.VISIBLE);
                }
            }
        }, MyBlueToothManager.SCAN_PERIOD);
        myBlueToothManager.startScan();
        scanLayout.setVisibility(View.VISIBLE);
        btnReScan.setVisibility(View.INVISIBLE);
    }

    private void stopScan(){
        // Hides the spinner and stops the manager's scan before a connection is attempted.
        scanLayout.setVisibility(View.INVISIBLE);
        myBlueToothManager.stopScan();
    }

    private void initBluetooth() {
        // Registers this activity as all three listener types on the shared manager instance.
        myBlueToothManager = MyBlueToothManager.getInstance();
        myBlueToothManager.setMyBindDeviceListener(this);
        myBlueToothManager.setBMLListener(this);
        myBlueToothManager.setMySyncTimeListener(this);

    }

    @Override
    public void onSync(final int lockState, final byte[] newKey, final BluetoothGatt gatt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A sync arriving before onConnected has run is treated as the connection event,
                // which sends the bind request.
                if (device==null){
                    onConnected(gatt);
                } else if (ResUtil.compareBytes(newKey,new byte[9])) {
                    myBlueToothManager.syncTime();
                }else {
                    ResUtil.setNewKey(newKey,tmpBindDevice);
                    tvProgress.setText("密钥配对成功");
                    // Stores the new key on the pending record, then asks the server to bind its
                    // serial to the current user; the answer comes back in bindSuccess or
                    // bindFail.
                    devicePresenter.bindUserDevice(MyApplication.getInstance().user.getId(),tmpBindDevice.getSn());
                }

            }
        });
    }

    @Override
    public void bindSuccess() {
        // A disconnect or error while the server was answering has already reset the attempt and
        // cleared the record.
        if (tmpBindDevice==null) return;
        try {
            // A failure saving the device jumps to the outer catch and resets the attempt. A
            // failure saving the user/IMEI record is only logged, and the bind still completes.
            MyApplication.getInstance().db.saveOrUpdate(tmpBindDevice);
            UserDeviceIMEIEntity entity = new UserDeviceIMEIEntity();
            entity.setMac(tmpBindDevice.getMac());
            entity.setImei(MyApplication.getInstance().IMEI);
            entity.setUserId(MyApplication.getInstance().user.getId());
            try {
                MyApplication.getInstance().db.saveOrUpdate(entity);
            } catch (DbException e) {
                e.printStackTrace();
            }
            tmpBindDevice.setConnectState(2);
            MyApplication.getInstance().currentDeviceEntity=tmpBindDevice;
            btnBind.setProgress(100);
            btnBindEnable = true;
            // Dismissing the popup also restarts scanning through its dismiss listener, just
            // before finish().
            if (mPopWindow!=null) {
                mPopWindow.dismiss();
            }
            Toast.makeText(DeviceAddActivity.this, "添加设备:" + tmpBindDevice.getName() + "成功！", Toast.LENGTH_LONG).show();
            // Broadcasts a sync for the newly stored device before the screen closes.
            myBlueToothManager.sendConnSyncBroadcast();
            DeviceAddActivity.this.finish();
        } catch (DbException e) {
            e.printStackTrace();
            resetBindBtn("设备信息存储失败");
        }
    }

    @Override
    public void bindFail(String message) {
        resetBindBtn(message);
    }

    @Override
    public void onVerify(final BluetoothDevice device) {
        // Waits 500 ms on a background thread, then opens the input popup on the UI thread. An
        // interrupt skips the popup.
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openPopupWindow(device);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
