/*
 * Declares one operation, getDevicePower, keyed by a device serial.
 */
package com.lanvavio.locker.presenter;

public interface IDevicePowerPresenter {
    void getDevicePower(String deviceSerial);
}
