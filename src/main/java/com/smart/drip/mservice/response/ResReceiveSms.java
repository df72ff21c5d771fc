/*
 * Gson shape of the reply envelope: a status code, a message text and the list of controller
 * messages.
 */
package com.smart.drip.mservice.response;

// JSON keys read: {"code": int, "message", "data": [{"msgType", "ctrlMsg", "date", "time", "ctrlDesc"}]}

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of ApiInterface.getSendReceiveSms (the controller's send/receive message report). SmsNotify
 * lists data when code is 200 or 201 and shows message otherwise, or when data is missing.
 */
public class ResReceiveSms {

    /**
     * A primitive int, so a reply without "code" reads as 0, which is neither 200 nor 201.
     */
    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * getData returns null when the key is absent and an empty list for [], so readers must handle
     * both cases.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<GetDevicesSms> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<GetDevicesSms> getData() {
        return data;
    }
}
