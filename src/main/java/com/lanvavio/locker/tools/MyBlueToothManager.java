/*
 * Drives a Bluetooth LE lock over one GATT link: it scans, connects with a 20 s timeout, finds the
 * write and notify characteristics, and frames commands for the lock. Each command method builds a
 * 20-byte frame (header 0x55 0xaa, flag at byte 2, checksum at byte 3, payload at bytes 4-19), may
 * AES-encrypt the payload, and pushes the frame onto sendBytesList. A background thread started on
 * connect writes the frames oldest first, while replies arrive through the data callback and go to
 * ResUtil. A connection opens with repeated clock-sync frames, and most commands arm a one-shot
 * timer that reports a timeout to the matching listener unless cancelSendTimer runs first.
 */
package com.lanvavio.locker.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.DeviceEntity;
import com.lanvavio.locker.ui.activity.SendTempCodeActivity;
import com.lanvavio.locker.utils.BluetoothLeClass;
import com.lanvavio.locker.utils.CipherUtils;
import com.lanvavio.locker.utils.HexUtil;
import com.lanvavio.locker.utils.LockUtils;
import com.lanvavio.locker.utils.NumberUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the connect and disconnect listener of its own BluetoothLeClass, so GATT events come
 * back into onConnect and onDisconnect. Each constructor stores itself in the static instance, so
 * the most recently built manager is the one getInstance returns.
 */
public class MyBlueToothManager implements BluetoothLeClass.OnConnectListener,
        BluetoothLeClass.OnDisconnectListener {
    private static final String TAG = MyBlueToothManager.class.getSimpleName();

    /**
     * Set by both constructors and by getInstance; callers that use getInstance share whatever
     * manager was built last.
     */
    private static MyBlueToothManager instance;
    private Context context;
    /**
     * 是否使用AES加密，默认为true
     */
    private static final boolean isAES = true;

    /**
     * Looked up by MAC in connect and cleared in onDisconnect; sendDateAndTmpKey only adds the
     * temporary key while this is non-null.
     */
    public DeviceEntity targetDeviceEntity;

    /**
     * 本地蓝牙管理器
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * 蓝牙连接超时时间20s
     */
    private static int TIMEOUT_CONN = 20000;
    /**
     * 判断是否处于扫描状态
     */
    private boolean mScanning;
    /**
     * 本地蓝牙控制器
     */
    private BluetoothLeClass mBLE;
    /**
     * 用于第一次和设备连接配对使用的字符串
     */
    private final static String BLE_KEY = "IDL001";
    /**
     * 用于配置蓝牙连接超时的定时器
     */
    private Timer mConnTimer;
    /**
     * Holds only the most recently armed command timeout; each command replaces the reference, so
     * cancelSendTimer can stop only the latest timer.
     */
    public Timer sendTimer;
    /**
     * Armed by endConversation to drop the link one second after the closing frame is queued.
     */
    public Timer disConnTimer;
    /**
     * 已发现蓝牙设备的监听器
     */
    MyBMListener myBMListener;
    /**
     * Listener slots filled by the setters below; the timeout tasks in this class call them
     * without a null check, so the matching setter must run before a command that arms a timer.
     */
    ReceiveLogListener mLogListener;
    SyncTimeListener mySyncTimeListener;
    NewFingerListener myNewFingerListener;
    FingerListListener myFingerListListener;
    PhoneListListener myPhoneListListener;
    WifiListener myWifiListener;
    NewPasswordListener myNewPasswordListener;
    BindDeviceListener myBindDeviceListener;
    LockActionListener myLockActionListener;
    /**
     * Created lazily on the first incoming notification and then reused; the send thread also
     * calls its saveKey after writing a frame whose flag byte is 0x44.
     */
    private ResUtil resUtil;
    /*
     * 搜索蓝牙的时间
     */
    public static final long SCAN_PERIOD = 50000;

    /**
     * 扫描后会被调用的方法，用于处理扫描到的设备
     * {@link MyBlueToothManager#startScan(UUID[])}
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Forwards every scan hit to the listener as it arrives; filtering and
                    // de-duplication are left to the listener.
                    myBMListener.onScanResult(device);
                }
            };

    /**
     * 发现服务后的回调接口，
     * 用来处理其发现的服务，
     * {@link MyBlueToothManager#displayGattServices(List, BluetoothGatt)}
     */
    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover =
            new BluetoothLeClass.OnServiceDiscoverListener() {
                @Override
                public void onServiceDiscover(BluetoothGatt gatt) {
                    //这里简单输出发现服务
                    displayGattServices(mBLE.getSupportedGattServices(), gatt);
                }
            };
    /**
     * Shadowed by the gatt parameters of the callbacks, which pass their own GATT object on
     * instead of using this field.
     */
    private BluetoothGatt gatt;

    /**
     * Runs once the characteristics are known (displayGattServices calls it). It stops the 20 s
     * connect timeout, discards frames left from an earlier link, queues the first clock-sync
     * frame and starts the send thread that will write it. mConnTimer must already exist, which
     * connect guarantees.
     */
    @Override
    public void onConnect(BluetoothGatt gatt) {
        mConnTimer.cancel();
        mConnTimer.purge();
        sendBytesList.clear();
        syncTime();
        startSendThread();
    }

    @Override
    public void onDisconnect(BluetoothGatt gatt) {
        syncCount = 0;
        targetDeviceEntity = null;
        sendBytesList.clear();
        myBMListener.onDisconnect(gatt);
    }

    public void setMySyncTimeListener(SyncTimeListener mySyncTimeListener) {
        this.mySyncTimeListener = mySyncTimeListener;
    }

    /**
     * 数据传输回调器
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable =
            new BluetoothLeClass.OnDataAvailableListener() {
                /**
                 * 收到了一个特征值
                 */
                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Log.e(TAG, "onCharRead " + gatt.getDevice().getName()
                                + " read "
                                + characteristic.getUuid().toString() + " -> "
                                + LockUtils.bytesToHexString(characteristic.getValue()));
                    }
                }

                /**
                 * 设备接收到一个新的信息
                 *
                 * @param gatt           这个读取的相关联的GATT客户端
                 * @param characteristic 已经被更新的特征值
                 */
                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic) {
                    // Despite the callback's name, this is where the lock's incoming data lands;
                    // ResUtil parses it and uses the gatt to reply or report.
                    String msg = new String(characteristic.getValue());
                    if (resUtil == null) {
                        resUtil = new ResUtil(context);
                    }
                    resUtil.dealRes(gatt, characteristic);
                }
            };

    public void setmLogListener(ReceiveLogListener mLogListener) {
        this.mLogListener = mLogListener;
    }

    public void setBMLListener(MyBMListener myBMLListener) {
        myBMListener = myBMLListener;
    }

    public void setMyNewFingerListener(NewFingerListener myNewFingerListener) {
        this.myNewFingerListener = myNewFingerListener;
    }

    public void setMyFingerListListener(FingerListListener myFingerListListener) {
        this.myFingerListListener = myFingerListListener;
    }

    public void setMyPhoneListListener(PhoneListListener myPhoneListListener) {
        this.myPhoneListListener = myPhoneListListener;
    }

    public void setMyWifiListener(WifiListener myWifiListener) {
        this.myWifiListener = myWifiListener;
    }

    public void setMyNewPasswordListener(NewPasswordListener myNewPasswordListener) {
        this.myNewPasswordListener = myNewPasswordListener;
    }

    public void setMyBindDeviceListener(BindDeviceListener myBindDeviceListener) {
        this.myBindDeviceListener = myBindDeviceListener;
    }

    public void setMyLockActionListener(LockActionListener lockActionListener) {
        this.myLockActionListener = lockActionListener;
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    public MyBlueToothManager() {
        // Uses the application context, so this manager does not hold an Activity; myBMListener
        // stays null until setBMLListener is called.
        setContext(MyApplication.getInstance());
        initBlueTooth();
        instance = this;
    }

    public MyBlueToothManager(Context ctx, MyBMListener myBMLListener) {
        setContext(ctx);
        setBMLListener(myBMLListener);
        initBlueTooth();
        instance = this;
    }

    public static MyBlueToothManager getInstance() {
        // Lazy creation with no locking; first use should come from one thread.
        if (instance == null) {
            instance = new MyBlueToothManager();
        }
        return instance;
    }

    private void initBlueTooth() {
        // A missing LE feature only shows a toast; set-up still continues.
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, R.string.ble_not_supported,
                    Toast.LENGTH_SHORT).show();
        }


        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context
                        .BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // 检查设备上是否支持蓝牙
        if (mBluetoothAdapter == null) {
            Toast.makeText(context, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT)
                    .show();
            // In the no-argument constructor myBMListener is not set yet, so this path needs a
            // listener set before construction.
            myBMListener.finish();
        } else {
            // Switches the Bluetooth radio on programmatically before the LE wrapper is
            // initialised.
            mBluetoothAdapter.enable();
            // 初始化蓝牙实例，检测设备蓝牙管理器打开状况
            mBLE = new BluetoothLeClass(context);
            if (!mBLE.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                myBMListener.finish();
            }

            // 数据处理监听
            mBLE.setOnConnectListener(this);
            mBLE.setOnDisconnectListener(this);
            mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
            mBLE.setOnDataAvailableListener(mOnDataAvailable);
        }
    }

    public int getConnectionState() {
        // Reads a static state kept by BluetoothLeClass, so the value is shared by every manager
        // instance.
        return BluetoothLeClass.getConnectionState();
    }

    /**
     * 通过UUID进行蓝牙搜索
     *
     * @param uuids UUID
     */
    public void startScan(UUID[] uuids) {
        // 在一段时间后自动停止蓝牙扫描
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }, SCAN_PERIOD);
        mScanning = true;
        mBluetoothAdapter.startLeScan(uuids, mLeScanCallback);
    }

    public void startScan() {
        // Stops any scan still running, waits 500 ms, then starts an unfiltered scan. The stop
        // task is timed from this call, so the scan runs for about 49.5 s.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScanning = false;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        }, 500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }, SCAN_PERIOD);
        mScanning = true;
    }

    /**
     * 停止蓝牙扫描
     */
    public void stopScan() {
        mScanning = false;
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    public void disConnect() {

        // The connect timer exists only after the first connect; cancelling it stops a late
        // timeout callback from firing after a manual disconnect.
        if (mConnTimer != null) {
            mConnTimer.cancel();
            mConnTimer.purge();
        }
        try {
            mBLE.disconnect();
        } catch (Exception e) {
            // If the wrapper throws, the disconnect callback may never come, so the reset is run
            // directly to keep the queue and counters consistent.
            onDisconnect(mBLE.getmBluetoothGatt());
        }
    }

    /**
     * 连接机器
     */
    public boolean connect(final String address) {
        // A second connect to the address already connected or being connected returns false and
        // leaves the link alone; any other address first tears down the current link.
        if (getConnectionState() == BluetoothGatt.STATE_CONNECTED ||
                getConnectionState() == BluetoothGatt.STATE_CONNECTING) {
            if (address.equals(mBLE.getmBluetoothDeviceAddress())) {
                return false;
            }
            // 如果保持连接，先取消连接
            disConnect();
        }
        try {
            // A database error is only logged, so targetDeviceEntity may stay null and the
            // connection still goes ahead.
            targetDeviceEntity = MyApplication.getInstance().db.findFirst(Selector.from(DeviceEntity.class)
                    .where("mac", "=", address));
        } catch (DbException e) {
            e.printStackTrace();
        }
        mBLE.connect(address);
        //超时判断
        mConnTimer = new Timer();
        mConnTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // 超时则关闭连接
                mBLE.close();
                myBMListener.onConnTimeout(address);
            }
        }, TIMEOUT_CONN);
        return true;
    }

    /**
     * 向已配对好的设备发送字符串信息
     *
     * @param msg 要发送的信息
     */
    public void sendMsg(String msg) {
        // Writes straight to the characteristic and skips the frame queue, header and checksum; it
        // does nothing until service discovery has found the write characteristic.
        if (gattCharacteristic_write != null) {
            byte[] value = msg.getBytes();

            // write 数据通知到设备
            gattCharacteristic_write.setValue(value);
            mBLE.writeCharacteristic(gattCharacteristic_write);
        }
    }

    /**
     * 发送控制字符串
     *
     * @param msg 要发送的控制字符串
     */
    public void sendCtrl(String msg) {
        if (gattCharacteristic_write != null) {
            byte[] value = msg.getBytes();
            // write 数据通知到设备
            gattCharacteristic_write.setValue(value[0],
                    BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            gattCharacteristic_write.setValue(value);
            mBLE.writeCharacteristic(gattCharacteristic_write);
        }
    }

    /**
     * 用于UUID
     */
    private final static String UUID_WRITE = "0003cdd2-0000-1000-8000-00805f9b0131";
    private final static String UUID_READ = "0003cdd1-0000-1000-8000-00805f9b0131";

    private BluetoothGattCharacteristic gattCharacteristic_write;


    /**
     * Walks every service and characteristic, logs their types, permissions and values, and keeps
     * a reference to the characteristic whose UUID string equals UUID_WRITE. The match is an exact
     * string compare of UUID.toString, which produces lowercase hex.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices, BluetoothGatt gatt) {
        if (gattServices == null) return;
        for (BluetoothGattService gattService : gattServices) {
            int type = gattService.getType();
            Log.e(TAG, "-->service type:" + LockUtils.getServiceType(type));

            Log.e(TAG, "-->includedServices size:" + gattService.getIncludedServices().size());

            Log.e(TAG, "-->service uuid:" + gattService.getUuid());

            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                Log.e(TAG, "---->char uuid:" + gattCharacteristic.getUuid());

                int permission = gattCharacteristic.getPermissions();
                Log.e(TAG, "---->char permission:" + LockUtils.getCharPermission(permission));

                int property = gattCharacteristic.getProperties();
                Log.e(TAG, "---->char property:" + LockUtils.getCharPropertie(property));


                byte[] data = gattCharacteristic.getValue();
                if (data != null && data.length > 0) {
                    Log.e(TAG, "---->char value:" + new String(data));
                }

                // The first write on the new link sends the fixed BLE_KEY string, before any
                // framed command.
                if (gattCharacteristic.getUuid().toString().equals(UUID_WRITE)) {
                    gattCharacteristic_write = gattCharacteristic;
                    gattCharacteristic.setValue(BLE_KEY);
                    mBLE.writeCharacteristic(gattCharacteristic);
                }

                if (gattCharacteristic.getUuid().toString().equals(UUID_READ)) {
                    // Turns on notifications for the read characteristic; the lock's replies then
                    // come back through the data callback.
                    mBLE.setCharacteristicNotification(gattCharacteristic, true);
                }

                for (BluetoothGattDescriptor gattDescriptor : gattCharacteristic.getDescriptors()) {
                    Log.e(TAG, "-------->desc uuid:" + gattDescriptor.getUuid());
                    int descPermission = gattDescriptor.getPermissions();
                    Log.e(TAG, "-------->desc permission:" + LockUtils.getDescPermission(descPermission));

                    byte[] desData = gattDescriptor.getValue();
                    if (desData != null && desData.length > 0) {
                        Log.e(TAG, "-------->desc value:" + new String(desData));
                    }
                }
            }
        }
        // Starts the session only when the link is still up after discovery, which ensures
        // gattCharacteristic_write is set before the send thread runs.
        if (getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
            onConnect(gatt);
        }
    }


    //---------连接线程

    /**
     * 需要在已连接设备后调用才会持续发送心跳
     */
    public void keepConn() {
        // Clears the shared flag first, then after 1 s sets it again and starts a new heartbeat
        // thread; like startScan, it needs a Looper on the calling thread.
        stopKeepConn();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KEEP_CONN = true;
                startConnThread();
            }
        }, 1000);
    }

    private static final int KEEP_CONN_LOOP = 3000;
    /**
     * KEEP_CONN is static, so one stopKeepConn call ends the heartbeat of every manager instance.
     */
    private static int LOOP_CONN = 537;
    public static boolean KEEP_CONN = false;

    public static void stopKeepConn() {
        KEEP_CONN = false;
    }

    /**
     * 新起线程定时发送心跳以保持连接
     */
    public void startConnThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the "CCC" heartbeat every KEEP_CONN_LOOP (3000 ms) until the flag is
                // cleared or the link drops. Any exception clears the flag and ends the loop.
                while (KEEP_CONN && getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
                    try {
                        sendMsg("CCC");
                        Thread.sleep(KEEP_CONN_LOOP);
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopKeepConn();
                    }
                }
            }
        }).start();
    }

    //---------发送数据线程
    public boolean isCheckDeviceLog = false;

    LinkedBlockingQueue<byte[]> sendBytesQueue = new LinkedBlockingQueue<>();

    /**
     * 待发送的消息列表，新消息插入头部，从尾部取出发送；发送线程与主线程都改它，故用 CopyOnWriteArrayList
     */
    private List<byte[]> sendBytesList = new CopyOnWriteArrayList<>();

    /**
     * 发送消息的时间间隔基数
     */
    private static final int SEND_LOOP = 1500;

    /**
     * Timeout in ms for the command timers; setWifiInfo uses 20000 instead.
     */
    private static final int SEND_TIMEOUT = 5000;

    /**
     * 新起线程依次发送待发送列表中的消息
     */
    public void startSendThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The thread ends on its own when the link is no longer connected, so each new
                // connection needs a new thread, which onConnect starts.
                while (getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
                    try {
                        if (!sendBytesList.isEmpty()) {
                            byte[] value = sendBytesList.get(sendBytesList.size() - 1);
                            // A frame is removed only after a successful write; a failed write
                            // leaves it at the tail, so it is retried every 250 ms (1500 / 6) and
                            // blocks the frames behind it.
                            if (sendByte(value)) {

                                // After a clock-sync frame (flag 0x10 = 16) goes out, syncTime
                                // queues the next one, so sync frames repeat until deleteSync
                                // drops them or the ten-attempt limit disconnects.
                                if (value[2] == (byte) 0x10) {
                                    System.out.println("第" + syncCount + "次发送同步时钟");
                                    syncTime();
                                } else if (value[2] == (byte) 0x44) {
                                    resUtil.saveKey(value);
                                }
                                // Arrays use identity equality, so this removes exactly the array
                                // just sent, even if an identical frame is also queued.
                                sendBytesList.remove(value);
                            }
                        }
                        Thread.sleep(SEND_LOOP / 6);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void deleteSync() {
        // Drops every pending frame whose flag byte is 0x10; a sync frame the thread is writing at
        // that moment is not affected and still triggers syncTime after its write.
        sendBytesList.removeIf(value -> value[2] == (byte) 0x10);
    }

    /**
     * Returns false both when the characteristic is not yet known and when BluetoothLeClass
     * reports the write as failed; the send thread treats both as retry.
     */
    public boolean sendByte(byte[] value) {
        boolean isSuccess = false;
        if (gattCharacteristic_write != null) {
            // write 数据通知到设备
            gattCharacteristic_write.setValue(value);
            isSuccess = mBLE.writeCharacteristic(gattCharacteristic_write);
        }
        return isSuccess;
    }

    /**
     * 补全消息头和校验和后加入发送列表，
     * 加密时先对第4-19位进行AES加密，再对除第3位外的所有字节求校验和存于第3位
     *
     * @param value 要发送的消息
     * @param isAES 是否加密
     */
    private void completeAndSendMsg(byte[] value, boolean isAES) {
        // The header bytes are written before the checksum, so they are included in it.
        value[0] = (byte) 0x55;
        value[1] = (byte) 0xaa;
        byte sums = 0;
        if (isAES) {
            // With encryption on and no current device there is no key, so the frame is silently
            // dropped and never queued.
            if (MyApplication.getInstance().currentDeviceEntity == null) {
                return;
            }
            try {
                byte[] payload = new byte[16];
                // Only bytes 4-19 (16 bytes, one AES block) are encrypted; the header and flag
                // stay plain, and the checksum is computed over the encrypted bytes. If encryption
                // returns null or throws, nothing is queued.
                System.arraycopy(value, 4, payload, 0, 16);
                byte[] encrypted = CipherUtils.encryptAES(payload,
                        MyApplication.getInstance().currentDeviceEntity.getNewKeyBytes());
                if (encrypted != null) {
                    System.arraycopy(encrypted, 0, value, 4, 16);
                    for (int i = 0; i < value.length; i++) {
                        if (i != 3) {
                            // The byte sum wraps modulo 256. For example, flag 32 with an empty
                            // payload gives 0x55 + 0xaa + 0x20 = 0x11f, so byte 3 becomes 0x1f.
                            sums += value[i];
                        }
                    }
                    value[3] = sums;
                    sendBytesList.add(0, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < value.length; i++) {
                if (i != 3) {
                    sums += value[i];
                }
            }
            value[3] = sums;
            sendBytesList.add(0, value);
        }
    }

    /**
     * Counts clock-sync attempts for the current link; reset to 0 on disconnect and after the
     * limit is hit.
     */
    int syncCount = 0;

    public void syncTime() {
        // Allows ten sync frames per link: calls 1-10 each queue a flag-16 frame, and the eleventh
        // call resets the counter and disconnects.
        if (syncCount < 10) {
            syncCount++;
            sendDateAndTmpKey((byte) 16, false);
            System.out.println("第" + syncCount + "次同步时钟");
        } else {
            System.out.println("同步时间超时，连接失败");
            syncCount = 0;
            disConnect();
        }
    }


    public void bindDevice(String yzm, String sn) {
        // Three unencrypted frames, sent in this order by the FIFO queue: flag 65 with the
        // verification code and serial number, 66 with the user id, and 71 with the phone's MAC
        // and IMEI. Long.parseLong throws on a non-numeric sn before anything is queued.
        sendYZMandSN((byte) 65, yzm, sn, false);
        sendSingleData((byte) 66, MyApplication.getInstance().user.getId(), false);
        sendMACandIMEI((byte) 71, mBluetoothAdapter.getAddress(), MyApplication
                .getInstance().IMEI, false);
        sendTimer = new Timer();
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                myBindDeviceListener.onBindTimeOut();
            }
        }, SEND_TIMEOUT);
    }

    public void bd_sendTmpKey(String tmpKey) {
        // An empty key queues nothing, but the bind timeout is armed anyway.
        if (!TextUtils.isEmpty(tmpKey)) {
            sendSingleData((byte) 67, tmpKey, false);
        }
        sendTimer = new Timer();
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                myBindDeviceListener.onBindTimeOut();
            }
        }, SEND_TIMEOUT);
    }

    public void registFinger(String uuid) {
        // Encrypted frame pair used by most lock commands: the first carries the hex-decoded UUID,
        // the second the phone's MAC and IMEI. No timeout is armed here.
        sendUUID((byte) 81, uuid, true);
        sendMACandIMEI((byte) 87, mBluetoothAdapter.getAddress(),
                MyApplication.getInstance().IMEI, true);
    }

    public void getFingerList(String uuid) {
        sendUUID((byte) -79, uuid, true);
        sendMACandIMEI((byte) -73, mBluetoothAdapter.getAddress(),
                MyApplication.getInstance().IMEI, true);
        sendTimer = new Timer();
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                myFingerListListener.onGetFingerListTimeout();
            }
        }, SEND_TIMEOUT);
    }

    public void delFingerList(String uuid, int start, int end) {
        sendUUID((byte) -63, uuid, true);
        // start and end are cast to bytes, so values above 127 keep their low 8 bits; for example
        // 200 is sent as 0xc8.
        sendMACandIMEI((byte) -57, mBluetoothAdapter.getAddress(),
                (byte) start, (byte) end,
                MyApplication.getInstance().IMEI, true);
        sendTimer = new Timer();
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                myFingerListListener.onDeleteTimeout();
            }
        }, SEND_TIMEOUT);
    }

    public void getPhoneList(String uuid) {
        sendUUID((byte) -111, uuid, true);
        sendMACandIMEI((byte) -105, mBluetoothAdapter.getAddress(),
                MyApplication.getInstance().IMEI, true);
        sendTimer = new Timer();
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                myPhoneListListener.onGetPhoneTimeout();
            }
        }, SEND_TIMEOUT);
    }

    public void delPhoneList(String uuid, String phone) {
        sendUUID((byte) -95, uuid, true);
        sendMACandIMEI((byte) -94, mBluetoothAdapter.getAddress(),
                MyApplication.getInstance().IMEI, true);
        // Third frame carries the phone string, truncated to 16 bytes.
        sendSingleData((byte) -89, phone, true);
        sendTimer = new Timer();
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                myPhoneListListener.onDeleteTimeout();
            }
        }, SEND_TIMEOUT);
    }

    public void setNewPassword(String uuid, String pass, String date) {
        sendUUID((byte) 97, uuid, true);
        sendMACandIMEI((byte) 98, mBluetoothAdapter.getAddress(),
                MyApplication.getInstance().IMEI, true);
        // The password frame places the date fields at bytes 4-9 and the password at bytes 10-19.
        sendDateAndPassword((byte) 103, pass, date, true);
        sendTimer = new Timer();
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                myNewPasswordListener.onEditPwdTimeOut();
            }
        }, SEND_TIMEOUT);
    }

    public void setWifiInfo(String uuid, String ssid, String pwd, int type) {
        sendUUID((byte) 113, uuid, true);
        sendMACandIMEI((byte) 114, mBluetoothAdapter.getAddress(),
                MyApplication.getInstance().IMEI, true);
        // The SSID frame is queued unencrypted, while the UUID, MAC and password frames around it
        // are encrypted.
        sendSSID((byte) 115, ssid, type, false);
        sendSingleData((byte) 119, pwd, true);
        sendTimer = new Timer();
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                myWifiListener.onWifiSetTimeOut();
            }
        }, 20000);
    }

    public void openlock(String uuid, byte time) {
        sendUUID((byte) -127, uuid, true);
        // The time code goes into byte 10 of the MAC and IMEI frame, and byte 11 is 0.
        sendMACandIMEI((byte) -121, mBluetoothAdapter.getAddress(),
                time, (byte) 0x00, MyApplication.getInstance().IMEI, true);

        System.out.println("开锁时间代码为:" + time);
        sendTimer = new Timer();
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                myLockActionListener.onOpenTimeOut();
            }
        }, SEND_TIMEOUT);
    }

    public void getLog() {
        try {
            // Queues an empty unencrypted frame with flag 32. If queueing throws, the link is
            // dropped.
            sendCloseOrWrong((byte) 32, false);
            isCheckDeviceLog = true;
        } catch (Exception e) {
            disConnect();
        }
    }

    public void endConversation() {
        try {
            sendCloseOrWrong((byte) 32, false);
            isCheckDeviceLog = false;
            // Sends the same flag-32 frame, then waits 1 s before disconnecting, which leaves the
            // 250 ms send loop time to write it.
            disConnTimer = new Timer();
            disConnTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    disConnect();
                }
            }, 1000);
        } catch (Exception e) {
            disConnect();
        }
    }


    /**
     * 发送YZM(String)和SN(Long)，
     * yzm 从第4-11位，最多8个字节 String
     * sn 从第12-19位共8个字节 Long，倒序存放
     *
     * @param flag  第2位标志
     * @param yzm   第4-11位
     * @param sn    第12-19位
     * @param isAES 是否加密
     */
    public void sendYZMandSN(byte flag, String yzm, String sn, boolean isAES) {
        // Unused bytes stay 0: a verification code shorter than 8 bytes leaves the rest of bytes
        // 4-11 zero, and a longer one is cut at 8 bytes.
        byte[] value = new byte[20];
        value[2] = flag;
        byte[] bytes_yzm = yzm.getBytes();
        byte[] bytes_sn = NumberUtil.longToByte8(Long.parseLong(sn));
        for (int i = 4; i < 12; i++) {
            int j = i - 4;
            if (j >= bytes_yzm.length) {
                break;
            }
            value[i] = bytes_yzm[j];
        }
        // Writes the serial's 8 bytes in reverse: i = 19 takes bytes_sn[0] and i = 12 takes
        // bytes_sn[7].
        for (int i = 19; i >= 12; i--) {
            int j = 7 - (i - 12);
            if (j >= bytes_sn.length) {
                break;
            }
            value[i] = bytes_sn[j];
        }
        completeAndSendMsg(value, isAES);
    }

    /**
     * 发送关闭设备消息或错误信息
     *
     * @param flag  第2位标志
     * @param isAES 是否加密
     */
    private void sendCloseOrWrong(byte flag, boolean isAES) {
        byte[] value = new byte[20];
        value[2] = flag;
        completeAndSendMsg(value, isAES);
    }

    private void sendUUID(byte flag, String UUID, boolean isAES) {
        // Payload is entirely zero, so the frame carries only the header, the flag and the
        // checksum.
        byte[] value = new byte[20];
        value[2] = flag;
        // The UUID string is hex-decoded; 32 hex digits fill the 16 payload bytes exactly, fewer
        // leave trailing zeros and more are cut off.
        byte[] bytes_uuid = HexUtil.decodeHex(UUID.toCharArray());
        for (int i = 4; i < 20; i++) {
            int j = i - 4;
            if (j >= bytes_uuid.length) {
                break;
            }
            value[i] = bytes_uuid[j];
        }
        completeAndSendMsg(value, isAES);
    }

    /**
     * 根据String类型，发送单个的数据，
     * 数据为空时发送一个0字节
     *
     * @param flag  第2位标志
     * @param data  第4-19位
     * @param isAES 是否加密
     */
    public void sendSingleData(byte flag, String data, boolean isAES) {
        // Null or empty data becomes a one-byte zero array, so the payload is all zeros; otherwise
        // the string's default-charset bytes are used.
        if (!TextUtils.isEmpty(data)) {
            sendSingleData(flag, data.getBytes(), isAES);
        } else {
            sendSingleData(flag, new byte[1], isAES);
        }
    }

    public void sendSingleData(byte[] bytes) {
        // Queues the array exactly as given, with no header, checksum or encryption; the caller
        // must pass a complete frame with a flag at index 2, which the send thread reads.
        sendBytesList.add(0, bytes);
    }

    /**
     * 发送单个的byte[]数据,
     * 数据存于第4-19位，最大为16个字节，不足时补0;
     *
     * @param data  第4-19位
     * @param flag  第2位标志
     * @param isAES 是否加密
     */
    public void sendSingleData(byte flag, byte[] data, boolean isAES) {
        byte[] value = new byte[20];
        value[2] = flag;
        // Copies at most 16 bytes into positions 4-19; anything longer is truncated and shorter
        // data leaves zeros.
        for (int i = 4; i < 20; i++) {
            int j = i - 4;
            if (j >= data.length) {
                break;
            }
            value[i] = data[j];
        }
        completeAndSendMsg(value, isAES);
    }

    /**
     * @param flag  第2位标志
     * @param ssid  4-18位，15字节
     * @param type  第19位 WIFI类型(type)
     * @param isAES 是否加密
     */
    private void sendSSID(byte flag, String ssid, int type, boolean isAES) {
        byte[] value = new byte[20];
        value[2] = flag;
        byte[] ssids = ssid.getBytes();
        // The SSID gets 15 bytes (4-18) because byte 19 holds the type; longer SSIDs are
        // truncated.
        for (int i = 4; i < 19; i++) {
            int j = i - 4;
            if (j >= ssids.length) {
                break;
            }
            value[i] = ssids[j];
        }
        // Only element 3 of the four-byte form of type is sent.
        value[19] = NumberUtil.intToByte4(type)[3];
        completeAndSendMsg(value, isAES);
    }


    /**
     * @param flag  第2位标志
     * @param mac   4~9位
     * @param ime   12~19位
     * @param isAES 是否加密
     */
    private void sendMACandIMEI(byte flag, String mac, String ime, boolean isAES) {
        sendMACandIMEI(flag, mac, (byte) 0, (byte) 0, ime, isAES);
    }

    /**
     * @param flag     第2位标志
     * @param mac      4~9位
     * @param time     10位 控制字
     * @param new_user 11位 控制字
     * @param ime      12~19位
     * @param isAES    是否加密
     */
    private void sendMACandIMEI(byte flag, String mac, byte time, byte new_user, String ime, boolean
            isAES) {
        byte[] value = new byte[20];
        value[2] = flag;
        // The MAC is limited to 6 bytes at positions 4-9; bytes 10 and 11 carry the two control
        // bytes.
        byte[] bytes_mac = SendUtil.getMacBytes(mac);
        byte[] bytes_ime = SendUtil.getImeIBytesDesc(ime);
        for (int i = 4; i < 10; i++) {
            int j = i - 4;
            if (j >= bytes_mac.length) {
                break;
            }
            value[i] = bytes_mac[j];
        }
        value[10] = time;
        value[11] = new_user;
        // Copies exactly 8 IMEI bytes, so getImeIBytesDesc must return at least 8 or arraycopy
        // throws and nothing is queued.
        System.arraycopy(bytes_ime, 0, value, 12, 8);
        completeAndSendMsg(value, isAES);
    }

    public void sendDateAndTmpKey(byte flag, boolean isAES) {
        // Two-digit fields split into six numbers, each stored as one byte at positions 4-9; an
        // hour of "09", for example, parses to 9. Bytes 10 and 11 stay 0.
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
        Date curDate = new Date(System.currentTimeMillis());
        String dateString = formatter.format(curDate);
        String[] dateStrings = dateString.split("-");
        byte[] value = new byte[20];
        value[2] = flag;
        for (int i = 4; i < 10; i++) {
            int j = i - 4;
            if (j >= dateStrings.length) {
                break;
            }
            value[i] = (byte) (Integer.parseInt(dateStrings[j]) & 0xff);
        }
        if (targetDeviceEntity != null) {
            String tmpKey = SendTempCodeActivity.getTmpKey(targetDeviceEntity);
            // Copies the first 8 bytes of the temporary key into positions 12-19; a key shorter
            // than 8 bytes makes arraycopy throw.
            System.arraycopy(tmpKey.getBytes(), 0, value, 12, 8);
        }
        completeAndSendMsg(value, isAES);
    }


    /**
     * @param flag  第2位标志
     * @param pass  第10-19位 密码
     * @param date  以"-"分隔的日期，各段使用intToByte4取低字节，存于4-9位
     * @param isAES 是否加密
     */
    private void sendDateAndPassword(byte flag, String pass, String date, boolean isAES) {
        // Each dash-separated field must be an integer, or parseInt throws; only the first six
        // fields are used.
        String[] dates = date.split("-");
        byte[] bytes_pass = pass.getBytes();
        byte[] value = new byte[20];
        value[2] = flag;
        for (int i = 4; i < 10; i++) {
            int j = i - 4;
            if (j >= dates.length) {
                break;
            }
            value[i] = NumberUtil.intToByte4(Integer.parseInt(dates[j]))[3];
        }
        // The password fills bytes 10-19; longer passwords are cut at 10 bytes and shorter ones
        // leave zeros.
        for (int i = 10; i < 20; i++) {
            int j = i - 10;
            if (j < bytes_pass.length) {
                value[i] = bytes_pass[j];
            }
        }
        completeAndSendMsg(value, isAES);
    }

    /**
     * 向设备发送日期，设备状态，第11位数据，和设备唯一编号,加密方式
     * {@link MyBlueToothManager#completeAndSendMsg(byte[], boolean)}
     *
     * @param flag  第2位标志
     * @param state 设备状态
     * @param power 第11位数据
     * @param sn    设备唯一编号
     * @param isAES 是否加密
     */
    private void sendDateAndDeviceInfo(byte flag, int state, int power, String sn, boolean isAES) {
        // Unlike sendDateAndTmpKey, the year has four digits, so only element 3 of its four-byte
        // form fits in byte 4.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date curDate = new Date(System.currentTimeMillis());
        String dateString = formatter.format(curDate);
        String[] dateStrings = dateString.split("-");
        byte byte_state = NumberUtil.intToByte4(state)[3];
        byte byte_power = NumberUtil.intToByte4(power)[3];
        byte[] byte_sn = NumberUtil.longToByte8(Long.parseLong(sn));

        byte[] value = new byte[20];
        value[2] = flag;

        for (int i = 4; i < 10; i++) {
            int j = i - 4;
            if (j >= dateStrings.length) {
                break;
            }
            value[i] = NumberUtil.intToByte4(Integer.parseInt(dateStrings[j]))[3];
        }
        value[10] = byte_state;
        value[11] = byte_power;

        // Same reversed serial layout as sendYZMandSN: byte_sn[0] ends up at index 19.
        for (int i = 19; i >= 12; i--) {
            int j = 7 - (i - 12);
            if (j >= byte_sn.length) {
                break;
            }
            value[i] = byte_sn[j];
        }

        completeAndSendMsg(value, isAES);
    }

    public void cancelSendTimer() {
        // Stops only the timer referenced now; a pending timer replaced by a later command can
        // still fire.
        if (sendTimer != null) {
            sendTimer.cancel();
            sendTimer.purge();
        }
    }

    /**
     * The timeout callbacks of these interfaces are invoked here from Timer threads, not the main
     * thread, so UI work inside them must be posted to the main thread.
     */
    public interface LockActionListener {
        void onError(int errCode, String errMsg);

        void onOpen();

        void onOpenTimeOut();
    }

    public interface BindDeviceListener {
        void onError(int errCode, String errMsg);

        void onSaveKey(String key);

        void onSaveUUID(String uuid);

        void onNeedTmpKey();

        void onBindTimeOut();
    }

    public interface NewPasswordListener {
        void onError(int errCode, String errMsg);

        void onEditPwdSuccess();

        void onEditPwdTimeOut();
    }

    public interface WifiListener {
        void onError(int errCode, String errMsg);

        void onWifiSetTimeOut();

        void onWifiSet();
    }

    public interface PhoneListListener {
        void onError(int errCode, String errMsg);

        void onGetPhoneTimeout();

        void onGetPhone(byte[] phoneList);

        void onDeleteTimeout();

        void onDeleteFaild();

        void onDeletePhone();
    }

    public interface FingerListListener {
        void onError(int errCode, String errMsg);

        void onGetFingerListTimeout();

        void onGetFingerList(byte[] frame);

        void onDeleteTimeout();

        void onDeleteFaild();

        void onDeleteFiger();
    }

    public interface NewFingerListener {
        void onError(int errCode, String errMsg);

        void wait4Finger();

        void getImageSuccess();

        void createFingerModelSuccess();

        void onCreateFingerPrint(int fingerId);
    }

    public interface ReceiveLogListener {
        void onError(int errType, String errorMsg);

        void onReceiveLog();
    }

    /**
     * 蓝牙扫描、连接等状态的回调
     */
    public interface MyBMListener {
        /**
         * 关闭该Activity
         */
        void finish();

        /**
         * 当前设备已经发现了一个新的BLE设备
         *
         * @param device BLE设备
         */
        void onScanResult(BluetoothDevice device);

        /**
         * Called from onDisconnect, which also runs directly when disconnect throws.
         */
        void onDisconnect(BluetoothGatt gatt);

        /**
         * 【回调】连接到设备时回调
         */
        void onConnected(BluetoothGatt gatt);

        /**
         * 此处可处理多重类型的BLE信息，目前处理的是字符串类型的数据
         *
         * @param msg 收到的信息
         */
        void onReceiveMsg(String msg);

        /**
         * 错误信息
         *
         * @param type 错误类型
         * @param msg  错误详细信息
         */
        void onError(int type, String msg);

        /**
         * 扫描失败
         *
         * @param errorCode 错误代码
         */
        void onScanFailed(int errorCode);

        /**
         * Invoked from the connect Timer thread after the GATT has been closed.
         */
        void onConnTimeout(String address);
    }

    public interface SyncTimeListener {
        void onSync(int lockState, byte[] newKey, BluetoothGatt gatt);
    }

    public void sendConnSyncBroadcast() {
        Intent intent = new Intent();
        // Implicit broadcast with the action string CONN_SYNC, delivered to any receiver
        // registered for it.
        intent.setAction("CONN_SYNC");
        context.sendBroadcast(intent);
    }

    public BigInteger unsigned(BigInteger bigInt) {
        // A negative value gets a zero byte in front of its two's-complement bytes, so it is read
        // back as positive. For example, -1 has bytes {0xff}, becomes {0x00, 0xff} and returns
        // 255; non-negative values are returned unchanged.
        if (bigInt.signum() < 0) {
            // add an extra byte that will always be zero in the input
            byte[] temp = bigInt.toByteArray();
            byte[] out = new byte[temp.length + 1];
            out[0] = 0;
            System.arraycopy(temp, 0, out, 1, temp.length);
            bigInt = new BigInteger(out);
        }
        return bigInt;
    }
}
