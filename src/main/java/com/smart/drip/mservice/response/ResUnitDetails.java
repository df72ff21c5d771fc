/*
 * Gson wrapper around the data array of one group's controllers; each element is read into a
 * GroupUnitDetails.
 */
package com.smart.drip.mservice.response;

// JSON keys read: {"data": [{<model.GroupUnitDetails field names: userDeviceId (int), userId (int), appSmsMode, status, ctrlStatusFlag, operationMode, gprsMode, dndStatus, mobCctv, webCctv, simNumber, deviceName, deviceId, smsCount (int), ctrlLatestMsg, wpsIp, wpsPort, wapIp, wapPort, msgDesc, motorStatus, programNo, zoneNo, ZoneRunTime, zoneRemainingTime, menuId, referenceId, setFlow, remFlow, flowRate, userProgramName>}]}

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.smart.drip.model.GroupUnitDetails;

import java.util.ArrayList;

/**
 * Reply of ApiInterface.getUnitDetails (GET user/{userId}/cluster/{groupId}/controller): the
 * controllers of one group. GroupUnitDetails has no annotations, so Gson matches its field names.
 */
public class ResUnitDetails {

    /**
     * Gson fills each element by matching JSON keys to GroupUnitDetails field names through
     * reflection, so renaming a field there silently stops that key being read. A non-numeric
     * value for an int field such as smsCount makes Gson reject the whole reply.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<GroupUnitDetails> data;

    public ArrayList<GroupUnitDetails> getData() {
        return data;
    }
}
