/*
 * Gson fills the two fields from one group object in the JSON; there are no setters.
 */
package com.smart.drip.mservice.response;

// JSON keys read: "userGroupId" (number or string), "groupName"

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One group of ResGroupDetails. The id is kept as a String; GroupOneFragment and the others parse
 * it with Integer.parseInt, so it must be numeric.
 */
public class GroupListDetails {

    /**
     * Gson's String adapter reads a JSON number as its text, so 7 becomes "7". A missing key
     * leaves null, which Integer.parseInt rejects.
     */
    @SerializedName("userGroupId")
    @Expose
    private String userGroupId;
    @SerializedName("groupName")
    @Expose
    private String groupName;

    public String getUserGroupId() {
        return userGroupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
