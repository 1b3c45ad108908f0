package com.lanvavio.locker.presenter;

public interface IDevicePowerPresenter {
    void getPowerPresenterByDeviceId(String deviceSerial);
}
