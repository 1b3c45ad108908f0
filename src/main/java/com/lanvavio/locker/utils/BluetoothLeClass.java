package com.lanvavio.locker.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;
import java.util.UUID;

/**
 * 低功耗蓝牙的连接、服务发现、写入和通知。
 * 所有回调都在本类的蓝牙线程上依次执行：它有Looper（ResUtil在回调中创建Handler），监听者自行转到主线程。
 */
public class BluetoothLeClass {
    /**
     * 开启通知所写的描述符
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 连接状态，取值同BluetoothProfile：0断开，1连接中，2已连接；所有实例共用
     */
    private static int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    private Handler mHandler;

    /**
     * 不在此调用：MyBlueToothManager在发现服务后自行调用onConnect
     */
    private OnConnectListener mOnConnectListener;
    private OnDisconnectListener mOnDisconnectListener;
    private OnServiceDiscoverListener mOnServiceDiscoverListener;
    private OnDataAvailableListener mOnDataAvailableListener;

    public interface OnConnectListener {
        void onConnect(BluetoothGatt gatt);
    }

    public interface OnDisconnectListener {
        void onDisconnect(BluetoothGatt gatt);
    }

    public interface OnServiceDiscoverListener {
        void onServiceDiscover(BluetoothGatt gatt);
    }

    public interface OnDataAvailableListener {
        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        /**
         * 设备通知的新数据
         */
        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    public BluetoothLeClass(Context context) {
        mContext = context;
        HandlerThread callbackThread = new HandlerThread("BluetoothLeClass");
        callbackThread.start();
        mHandler = new Handler(callbackThread.getLooper());
    }

    public void setOnConnectListener(OnConnectListener l) {
        mOnConnectListener = l;
    }

    public void setOnDisconnectListener(OnDisconnectListener l) {
        mOnDisconnectListener = l;
    }

    public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
        mOnServiceDiscoverListener = l;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener l) {
        mOnDataAvailableListener = l;
    }

    public static int getConnectionState() {
        return mConnectionState;
    }

    public String getmBluetoothDeviceAddress() {
        return mBluetoothDeviceAddress;
    }

    public BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }

    /**
     * 连接成功后先发现服务，发现服务后由OnServiceDiscoverListener处理（MyBlueToothManager在其中调用onConnect）；
     * 旧连接迟到的回调不处理
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mBluetoothGatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        mConnectionState = BluetoothProfile.STATE_CONNECTED;
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                        mOnDisconnectListener.onDisconnect(gatt);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gatt == mBluetoothGatt) {
                            mOnServiceDiscoverListener.onServiceDiscover(gatt);
                        }
                    }
                });
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // 下一条通知会覆盖特征值，先复制本条数据
            final BluetoothGattCharacteristic received = new BluetoothGattCharacteristic(
                    characteristic.getUuid(), characteristic.getProperties(), characteristic.getPermissions());
            received.setValue(characteristic.getValue());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOnDataAvailableListener.onCharacteristicWrite(gatt, received);
                }
            });
        }
    };

    public boolean initialize() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        mBluetoothDeviceAddress = address;
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address)
                .connectGatt(mContext, false, mGattCallback);
        return true;
    }

    public void disconnect() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null) {
            return false;
        }
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * 开启或关闭通知，同时写入描述符0x2902
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            return null;
        }
        return mBluetoothGatt.getServices();
    }
}
