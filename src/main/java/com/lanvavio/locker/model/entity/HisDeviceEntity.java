/*
 * Keeps a removed lock's details, a subset of the bound lock's stored fields, with setters only
 * and no logic.
 */
package com.lanvavio.locker.model.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A lock once bound and since removed, one row per Bluetooth address.
 */
public class HisDeviceEntity {
    /**
     * Keyed by address, so removing the same lock again refers to its existing row.
     */
    @Id
    private String mac;
    private String name;
    private String sn;
    private String password;
    private String uuId;
    private int state;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    public void setState(int state) {
        this.state = state;
    }
}
