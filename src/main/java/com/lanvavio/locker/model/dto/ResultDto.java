package com.lanvavio.locker.model.dto;

import com.google.gson.JsonArray;

/**
 * The server's answer: code "0" on success, msg its text, data the records.
 */
public class ResultDto {
    private String code;
    private String msg;
    private JsonArray data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JsonArray getData() {
        return data;
    }
}
