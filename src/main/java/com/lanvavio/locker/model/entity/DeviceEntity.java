/*
 * Holds one bound lock's stored details plus two values that live only while the app runs. The
 * class has no logic beyond its plain getters and setters, so every rule about these values is
 * kept by the code that sets them.
 */
package com.lanvavio.locker.model.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * A bound lock, stored in table DEVICE and keyed by its Bluetooth address. connectState and
 * newKeyBytes belong to the running connection and are not stored.
 */
@Table(name = "DEVICE")
public class DeviceEntity {
    private String uuId;
    /**
     * The Bluetooth address is the primary key, so two entities with the same address stand for
     * the same row.
     */
    @Id
    private String mac;
    private String name;
    private String sn;
    private String password;
    private int state;
    private int openTime;
    private String key;
    private int power;
    /**
     * The setters do not tie powerTime to power, so a caller that updates the level must set its
     * time too.
     */
    private Date powerTime;
    /**
     * 0 out of range, 1 nearby, 2 connected.
     */
    private transient int connectState;
    private transient byte[] newKeyBytes;

    public String getUuId() {
        return uuId;
    }

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getOpenTime() {
        return openTime;
    }

    public void setOpenTime(int openTime) {
        this.openTime = openTime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public Date getPowerTime() {
        return powerTime;
    }

    public void setPowerTime(Date powerTime) {
        this.powerTime = powerTime;
    }

    /**
     * A freshly loaded entity reads 0 here, out of range, because the transient int starts at its
     * default.
     */
    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    /**
     * Returns the array itself, not a copy, so changes the caller makes to it show through here.
     */
    public byte[] getNewKeyBytes() {
        return newKeyBytes;
    }

    /**
     * Keeps the caller's array by reference, and it is lost whenever the entity is loaded again.
     */
    public void setNewKeyBytes(byte[] newKeyBytes) {
        this.newKeyBytes = newKeyBytes;
    }
}
