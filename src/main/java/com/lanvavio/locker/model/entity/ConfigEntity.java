/*
 * Holds the server address, the ports and two on/off flags read from the properties config; the
 * flags are stored as text and exposed as booleans.
 */
package com.lanvavio.locker.model.entity;

public class ConfigEntity {
    private String serverIP;
    private String serverPort;
    private int socketPort;
    private String shakeEnable;
    private String notifyEnable;

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public int getSocketPort() {
        return socketPort;
    }

    public void setSocketPort(int socketPort) {
        this.socketPort = socketPort;
    }

    /**
     * Only the exact text "true" counts as enabled, so null, "TRUE" or "yes" all read as false.
     */
    public boolean isShakeEnable() {
        return "true".equals(shakeEnable);
    }

    /**
     * Writes the flag back as "true" or "false" so isShakeEnable can read it again.
     */
    public void setShakeEnable(boolean enable) {
        if (enable) {
            shakeEnable = "true";
        } else {
            shakeEnable = "false";
        }
    }

    public boolean isNotifyEnable() {
        return "true".equals(notifyEnable);
    }

    public void setNotifyEnable(boolean enable) {
        if (enable) {
            notifyEnable = "true";
        } else {
            notifyEnable = "false";
        }
    }
}
