/*
 * Process-wide store of int settings, reached through one lazily created shared instance.
 * getInstance builds the instance on its first call and returns the same object after that, so
 * every caller reads and writes the same fields until setInstance replaces it. All values are ints
 * and default to 0, including those named as names.
 */
package com.smart.drip.model;

public class GlobalData {
    private static GlobalData instance;
    int serviceType;

    public int getReminderId() {
        return reminderId;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    private int reminderId;
    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }


    // Restrict the constructor from being instantiated
    protected GlobalData() {
    }

    /**
     * Returns the stored instance, creating one only when none is held.
     */
    public static GlobalData getInstance() {
        if (instance == null) {
            instance = new GlobalData();
        }
        return instance;
    }

    /**
     * Replaces the shared instance for all later callers. Passing null makes the next getInstance
     * build a new object with every field back at 0.
     */
    public static void setInstance(GlobalData instance) {
        GlobalData.instance = instance;
    }

    private int programId;

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    private int groupName;

    public int getGroupName() {
        return groupName;
    }

    public void setGroupName(int groupName) {
        this.groupName = groupName;
    }


    private int modeofOpertion;

    public int getModeofOpertion() {
        return modeofOpertion;
    }

    public void setModeofOpertion(int modeofOpertion) {
        this.modeofOpertion = modeofOpertion;
    }
    private int countryCode;

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    private int countryName;

    public int getCountryName() {
        return countryName;
    }

    public void setCountryName(int countryName) {
        this.countryName = countryName;
    }

    private int stateName;

    public int getStateName() {
        return stateName;
    }

    public void setStateName(int stateName) {
        this.stateName = stateName;
    }

    private int userType;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
