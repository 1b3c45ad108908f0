/*
 * Pairs a platform BluetoothDevice with the app's DeviceEntity record so both can be passed around
 * as one object.
 */
package com.lanvavio.locker.model.dto;

import android.bluetooth.BluetoothDevice;

import com.lanvavio.locker.model.entity.DeviceEntity;

public class BluetoothDeviceDto {

    private BluetoothDevice device;
    private DeviceEntity deviceEntity;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public DeviceEntity getDeviceEntity() {
        return deviceEntity;
    }

    public void setDeviceEntity(DeviceEntity deviceEntity) {
        this.deviceEntity = deviceEntity;
    }
}
