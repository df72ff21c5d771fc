/*
 * Holds one user group: its id, a user id and the group name.
 */
package com.smart.drip.model;

public class Group {
    int mUserGroupId, mUserId;
    String mGroupName;

    public int getmUserGroupId() {
        return mUserGroupId;
    }

    public void setmUserGroupId(int mUserGroupId) {
        this.mUserGroupId = mUserGroupId;
    }

    public int getmUserId() {
        return mUserId;
    }

    public void setmUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public String getmGroupName() {
        return mGroupName;
    }

    public void setmGroupName(String mGroupName) {
        this.mGroupName = mGroupName;
    }

    /**
     * The arguments come in the order group id, user id, then name. Nothing is validated, so a
     * null name is stored as given.
     */
    public Group(int mUserGroupId, int mUserId, String mGroupName) {
        this.mGroupName = mGroupName;
        this.mUserGroupId = mUserGroupId;
        this.mUserId = mUserId;

    }
}
