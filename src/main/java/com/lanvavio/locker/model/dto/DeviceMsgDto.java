package com.lanvavio.locker.model.dto;

import java.util.Date;

/**
 * A message about a lock as the server returns it.
 */
public class DeviceMsgDto {
    private String action;
    private Date actionTime;

    public String getAction() {
        return action;
    }

    public Date getActionTime() {
        return actionTime;
    }
}
