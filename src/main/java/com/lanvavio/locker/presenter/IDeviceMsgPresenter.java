/*
 * Declares one operation, getDeviceMsg, keyed by a device id.
 */
package com.lanvavio.locker.presenter;

public interface IDeviceMsgPresenter {
    void getDeviceMsg(String deviceId);
}
