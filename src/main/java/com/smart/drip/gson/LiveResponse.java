/*
 * Gson target for the live-status reply. The three fields are filled from the JSON keys named in
 * their annotations and are read only through the getters.
 */
package com.smart.drip.gson;

// JSON keys read: {"code": int, "message", "data": {the @SerializedName keys of gson/Data.java: liveDisplay1, RVoltage, ... programId}}

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of RequestApi.getLiveStatus. LiveStatus shows data when code is 200, else message.
 */
public class LiveResponse {

    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private Data data;

    /**
     * Stays 0 when the reply has no "code" key, because Gson leaves a missing int field at its
     * default.
     */
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }
}
