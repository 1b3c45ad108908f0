/*
 * FingerRegisterPresenterImpl reports these operations to its listener with codes 1 to 4, in the
 * order declared here.
 */
package com.lanvavio.locker.presenter;

public interface IFingerRegisterPresenter {
    void registerFinger(String deviceid, String fingerAloneId, String fingerName); //添加新的指纹

    void getFingerListByDeviceId(String deviceid); //获取设备所有指纹

    void deleteFingerByFingerId(String fingerId); //根据指纹id删除指纹

    void updateFinger(String deviceId, String fingerAloneId, String newFingerName); //重命名指纹
}
