package com.lanvavio.locker.model.entity;

import java.util.Date;

/**
 * A record read from a lock, kept until the server has it. The id is assigned when it is first
 * saved.
 */
public class DeviceLogEntity {
    private int id;
    private String deviceId;
    private Date actionTime;
    private int action;
    private String fingerId;
    private int actionType;
    private String userId;
    /**
     * 0 to upload, 1 sent, 2 upload failed (to check with the server).
     */
    private int uploadState;

    public int getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Date getActionTime() {
        return actionTime;
    }

    public void setActionTime(Date actionTime) {
        this.actionTime = actionTime;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setFingerId(String fingerId) {
        this.fingerId = fingerId;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }
}
