package com.lanvavio.locker.model.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Which user bound a lock on which phone, stored in table USER_DEVICE_IMEI with one row per
 * Bluetooth address.
 */
@Table(name = "USER_DEVICE_IMEI")
public class UserDeviceIMEIEntity {
    @Id
    private String mac;
    private String imei;
    private String userId;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
