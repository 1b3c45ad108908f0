package com.lanvavio.locker.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

/**
 * 蓝牙服务、特征值和描述符信息转为日志文字
 */
public class LockUtils {

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    public static String getServiceType(int type) {
        return type == BluetoothGattService.SERVICE_TYPE_PRIMARY ? "PRIMARY" : "SECONDARY";
    }

    public static String getCharPermission(int permission) {
        return bits(permission,
                new int[]{BluetoothGattCharacteristic.PERMISSION_READ,
                        BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED,
                        BluetoothGattCharacteristic.PERMISSION_WRITE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED},
                new String[]{"READ", "READ_ENCRYPTED", "WRITE", "WRITE_ENCRYPTED"});
    }

    public static String getCharPropertie(int property) {
        return bits(property,
                new int[]{BluetoothGattCharacteristic.PROPERTY_BROADCAST,
                        BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                        BluetoothGattCharacteristic.PROPERTY_WRITE,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PROPERTY_INDICATE},
                new String[]{"BROADCAST", "READ", "WRITE_NO_RESPONSE", "WRITE", "NOTIFY", "INDICATE"});
    }

    public static String getDescPermission(int permission) {
        return bits(permission,
                new int[]{BluetoothGattDescriptor.PERMISSION_READ,
                        BluetoothGattDescriptor.PERMISSION_READ_ENCRYPTED,
                        BluetoothGattDescriptor.PERMISSION_WRITE,
                        BluetoothGattDescriptor.PERMISSION_WRITE_ENCRYPTED},
                new String[]{"READ", "READ_ENCRYPTED", "WRITE", "WRITE_ENCRYPTED"});
    }

    private static String bits(int value, int[] flags, String[] names) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < flags.length; i++) {
            if ((value & flags[i]) != 0) {
                sb.append(names[i]).append(' ');
            }
        }
        return sb.toString().trim();
    }
}
