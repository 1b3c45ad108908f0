/*
 * Contract that DevicePresenterImpl fulfils, each method sending both ids.
 */
package com.lanvavio.locker.presenter;

public interface IDevicePresenter {
    void bindUserDevice(String userID,String deviceid); //绑定设备

    void deleteUserDevice(String userID,String deviceid); //删除设备
}
