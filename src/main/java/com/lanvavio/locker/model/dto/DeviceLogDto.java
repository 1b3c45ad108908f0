package com.lanvavio.locker.model.dto;

import java.util.Date;

/**
 * A lock record as the server returns it. action is the lock's code as text.
 */
public class DeviceLogDto {
    private String deviceId;
    private String action;
    private Date actionTime;

    public String getDeviceId() {
        return deviceId;
    }

    public String getAction() {
        return action;
    }

    public Date getActionTime() {
        return actionTime;
    }
}
