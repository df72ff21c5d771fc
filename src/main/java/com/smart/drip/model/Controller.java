/*
 * Mutable holder for one controller's data: ids, SIM number, name, status, message fields, network
 * addresses and ports, and a set of run-state strings. Six constructors each fill a different
 * subset, so which getters return meaningful values depends on how the object was built. Every
 * other field keeps its default. No method validates or converts a value, and most fields are
 * strings.
 */
package com.smart.drip.model;

public class Controller {

    /**
     * These three start as empty strings, so they read as "" and not null unless a constructor or
     * setter assigns them. Only the 22-argument constructor does, and it stores whatever it is
     * passed, null included.
     */
    private String ctrlStatusFlag = "", wapIp = "", wapPort = "";

    public String getCtrlStatusFlag() {
        return ctrlStatusFlag;
    }

    public void setCtrlStatusFlag(String ctrlStatusFlag) {
        this.ctrlStatusFlag = ctrlStatusFlag;
    }

    public String getWapIp() {
        return wapIp;
    }

    public void setWapIp(String wapIp) {
        this.wapIp = wapIp;
    }

    public String getWapPort() {
        return wapPort;
    }

    public void setWapPort(String wapPort) {
        this.wapPort = wapPort;
    }

    public String getWpsIp() {
        return wpsIp;
    }

    public void setWpsIp(String wpsIp) {
        this.wpsIp = wpsIp;
    }

    public String getWpsPort() {
        return wpsPort;
    }

    public void setWpsPort(String wpsPort) {
        this.wpsPort = wpsPort;
    }

    public String getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(String operationMode) {
        this.operationMode = operationMode;
    }

    /**
     * Same empty-string default as the three fields above; only the 22-argument constructor or the
     * setters change them.
     */
    private String wpsIp = "", wpsPort = "";

    public String getLatestSMS() {
        return latestSMS;
    }

    public void setLatestSMS(String latestSMS) {
        this.latestSMS = latestSMS;
    }

    /**
     * With no initializer, these stay null unless set; the two-string constructor fills only
     * latestSMS and msgDesc.
     */
    private String latestSMS, operationMode, msgDesc;

    public String getUserDeviceId() {
        return userDeviceId;
    }

    public void setUserDeviceId(String userDeviceId) {
        this.userDeviceId = userDeviceId;
    }

    private String userDeviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private String deviceId;

    /**
     * mStatus is declared further down, next to mUnreadSms; only the five- and 22-argument
     * constructors or the setter assign it.
     */
    public String getmStatus() {
        return mStatus;
    }

    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * The int fields default to 0. Only the ten-argument constructor sets the unit, user, product
     * and dealer ids, sync and user type.
     */
    private int mUnitId;

    public int getmProductId() {
        return mProductId;
    }

    public void setmProductId(int mProductId) {
        this.mProductId = mProductId;
    }

    private int mUserId;

    public int getmUserId() {
        return mUserId;
    }

    public void setmUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    private int mProductId;

    public int getmUnitId() {
        return mUnitId;
    }

    public void setmUnitId(int mUnitId) {
        this.mUnitId = mUnitId;
    }

    private int mDealerId;

    public int getmDealerId() {
        return mDealerId;
    }

    public void setmDealerId(int mDealerId) {
        this.mDealerId = mDealerId;
    }

    private String mSimNumber;

    public String getmSimNumber() {
        return mSimNumber;
    }

    public void setmSimNumber(String mSimNumber) {
        this.mSimNumber = mSimNumber;
    }

    private String mCountryCode;

    public String getmCountryCode() {
        return mCountryCode;
    }

    public void setmCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    private String mControlerName;

    public String getmControlerName() {
        return mControlerName;
    }

    public void setmControlerName(String mControlerName) {
        this.mControlerName = mControlerName;
    }

    private String mOwnerState;

    public String getmOwnerState() {
        return mOwnerState;
    }

    public void setmOwnerState(String mOwnerState) {
        this.mOwnerState = mOwnerState;
    }

    private int mSync, mUserType;

    public int getmSync() {
        return mSync;
    }

    public void setmSync(int mSync) {
        this.mSync = mSync;
    }

    public int getmUserType() {
        return mUserType;
    }

    public void setmUserType(int mUserType) {
        this.mUserType = mUserType;
    }

    private String mUnreadSms, mStatus;

    public String getmUnreadSms() {
        return mUnreadSms;
    }

    public void setmUnreadSms(String mUnreadSms) {
        this.mUnreadSms = mUnreadSms;
    }

    /**
     * Only the three-argument constructor that takes an int sets this; otherwise it stays 0.
     */
    private int mOnOff;

    public int getmOnOff() {
        return mOnOff;
    }

    public void setmOnOff(int mOnOff) {
        this.mOnOff = mOnOff;
    }

    /**
     * Boxed and separate from mOnOff. It stays null unless the Boolean constructor or the setter
     * assigns it, and unboxing a null value throws NullPointerException.
     */
    private Boolean mOnOffBoolean;

    public Boolean getmOnOffBoolean() {
        return mOnOffBoolean;
    }

    public void setmOnOffBoolean(Boolean mOnOffBoolean) {
        this.mOnOffBoolean = mOnOffBoolean;
    }

    /**
     * These run-state fields are set only by the 22-argument constructor or their setters, and are
     * null otherwise.
     */
    private String motorStatus;
    private String programNo;
    private String programName;
    private String zoneNo;
    private String ZoneRunTime;
    private String zoneRemainingTime;
    private String setFlow;
    private String remFlow;

    /**
     * The parameters come in a different order from the assignments: unitId, userId, productId,
     * dealerId, countryCode, simNumber, name, ownerState, userType, sync. Swapping two of the int
     * arguments still compiles.
     */
    public Controller(int mUnitId, int mUserId, int mProductId, int mDealerId, String mCountryCode, String mSimNumber,
                      String mControlerName, String mOwnerState, int mUserType, int mSync) {
        this.mUnitId = mUnitId;
        this.mUserId = mUserId;
        this.mUserType = mUserType;
        this.mProductId = mProductId;
        this.mDealerId = mDealerId;
        this.mCountryCode = mCountryCode;
        this.mSimNumber = mSimNumber;
        this.mControlerName = mControlerName;
        this.mOwnerState = mOwnerState;
        this.mSync = mSync;

    }

    public Controller(String controllerName) {
        this.mControlerName = controllerName;
    }

    /**
     * Differs from the next constructor only in int versus Boolean for the on/off argument, so the
     * type of that argument picks which field is set.
     */
    public Controller(String mcontrollerNameText, String mUnreadSms, int mOnOff) {
        this.mControlerName = mcontrollerNameText;
        this.mUnreadSms = mUnreadSms;
        this.mOnOff = mOnOff;
    }

    public Controller(String mcontrollerNameText, String mUnreadSms, Boolean mOnOffBoolean) {
        this.mControlerName = mcontrollerNameText;
        this.mUnreadSms = mUnreadSms;
        this.mOnOffBoolean = mOnOffBoolean;
    }

    /**
     * Mind the argument order: the controller name comes before the SIM number, and the device id
     * comes fourth, after both.
     */
    public Controller(String userDeviceId, String controllerName, String simNumber, String deviceId, String status) {
        this.userDeviceId = userDeviceId;
        this.deviceId = deviceId;
        this.mSimNumber = simNumber;
        this.mControlerName = controllerName;
        this.mStatus = status;
    }

    /**
     * All 22 arguments are strings taken by position, so two swapped arguments compile without
     * error. This is the only constructor that sets the network, mode and run-state fields.
     */
    public Controller(String userDeviceId, String controllerName, String simNumber, String deviceId, String unreadSms,
                      String status, String latestSMS, String operationMode, String wapIp, String wapPort, String wpsIp,
                      String wpsPort, String ctrlStatusFlag, String motorStatus, String programNo, String programName, String zoneNo, String ZoneRunTime, String zoneRemainingTime, String setFlow, String remFlow, String msgDesc) {
        this.userDeviceId = userDeviceId;
        this.deviceId = deviceId;
        this.mSimNumber = simNumber;
        this.mControlerName = controllerName;
        this.mStatus = status;
        this.mUnreadSms = unreadSms;
        this.latestSMS = latestSMS;
        this.operationMode = operationMode;
        this.wapIp = wapIp;
        this.wapPort = wapPort;
        this.wpsIp = wpsIp;
        this.wpsPort = wpsPort;
        this.ctrlStatusFlag = ctrlStatusFlag;
        this.motorStatus = motorStatus;
        this.programNo = programNo;
        this.programName = programName;
        this.zoneNo = zoneNo;
        this.ZoneRunTime = ZoneRunTime;
        this.zoneRemainingTime = zoneRemainingTime;
        this.setFlow = setFlow;
        this.remFlow = remFlow;
        this.msgDesc = msgDesc;
    }

    /**
     * Sets only the latest message and its description; the name and every id stay null or 0.
     */
    public Controller(String latestSms, String msgDesc) {
        this.latestSMS = latestSms;
        this.msgDesc = msgDesc;
    }


    public String getMotorStatus() {
        return motorStatus;
    }

    public void setMotorStatus(String motorStatus) {
        this.motorStatus = motorStatus;
    }

    public String getProgramNo() {
        return programNo;
    }

    public void setProgramNo(String programNo) {
        this.programNo = programNo;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getZoneNo() {
        return zoneNo;
    }

    public void setZoneNo(String zoneNo) {
        this.zoneNo = zoneNo;
    }

    public String getZoneRunTime() {
        return ZoneRunTime;
    }

    /**
     * The parameter name differs from the capitalized field, so the assignment needs no this
     * prefix.
     */
    public void setZoneRunTime(String zoneRunTime) {
        ZoneRunTime = zoneRunTime;
    }

    public String getZoneRemainingTime() {
        return zoneRemainingTime;
    }

    public void setZoneRemainingTime(String zoneRemainingTime) {
        this.zoneRemainingTime = zoneRemainingTime;
    }

    public String getSetFlow() {
        return setFlow;
    }

    public void setSetFlow(String setFlow) {
        this.setFlow = setFlow;
    }

    public String getRemFlow() {
        return remFlow;
    }

    public void setRemFlow(String remFlow) {
        this.remFlow = remFlow;
    }

    public String getMsgDesc() {
        return msgDesc;
    }

    public void setMsgDesc(String msgDesc) {
        this.msgDesc = msgDesc;
    }

}
