/*
 * Gson fills each field from the JSON key named in its @SerializedName. There are no setters, so
 * an instance holds exactly what Gson parsed, and a key missing from the JSON leaves its field
 * null.
 */
package com.smart.drip.mservice.response;

// JSON keys read: "msgType" (must be present; "" allowed), "ctrlMsg", "date", "time", "ctrlDesc"

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One sent or received controller message of ResReceiveSms, shown as a row by MessageListAdapter.
 */
public class GetDevicesSms {

    @SerializedName("msgType")
    @Expose
    private String msgType;
    @SerializedName("ctrlMsg")
    @Expose
    private String ctrlMsg;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("ctrlDesc")
    @Expose
    private String ctrlDesc;

    public String getMsgType() {
        return msgType;
    }

    public String getCtrlMsg() {
        return ctrlMsg;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getCtrlDesc() {
        return ctrlDesc;
    }
}
