/*
 * Gson wrapper that exposes only the reply's data array. getData returns null when the key is
 * absent and an empty list for [].
 */
package com.smart.drip.mservice.response;

// JSON keys read: {"data": [{"userGroupId", "groupName"}]} (the reply also carries "code" and "message", unread here)

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of ApiInterface.getGroupList (GET controller/user/{userId}/cluster): the user's groups,
 * one tab each in FragmentMyDevicesWithTabs.
 */
public class ResGroupDetails {

    /**
     * Declared as ArrayList, so Gson builds that concrete list type directly.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<GroupListDetails> data;

    public ArrayList<GroupListDetails> getData() {
        return data;
    }
}
