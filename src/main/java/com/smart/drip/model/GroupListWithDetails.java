/*
 * Holds a group name together with the list of GroupUnitDetails in that group, set through either
 * constructor or the setters.
 */
package com.smart.drip.model;

import java.util.ArrayList;

public class GroupListWithDetails {
    private String groupName;
    private ArrayList<GroupUnitDetails> unitArrayList;
    /**
     * Leaves groupName and unitArrayList null until the setters run. The list is stored and
     * returned by reference and is never copied.
     */
    public GroupListWithDetails(){

    }
    public GroupListWithDetails(String groupName, ArrayList<GroupUnitDetails> unitArrayList) {
        this.groupName = groupName;
        this.unitArrayList = unitArrayList;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<GroupUnitDetails> getUnitArrayList() {
        return unitArrayList;
    }

    public void setUnitArrayList(ArrayList<GroupUnitDetails> unitArrayList) {
        this.unitArrayList = unitArrayList;
    }
}
