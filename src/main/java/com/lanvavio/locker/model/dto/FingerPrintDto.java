package com.lanvavio.locker.model.dto;

/**
 * A fingerprint's name on the server. id is the lock's serial followed by the slot.
 */
public class FingerPrintDto {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
