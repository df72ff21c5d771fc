/*
 * Carries the full status of one device unit shown in a group: owner and device ids, mode and
 * status flags, SIM and device names, network addresses and ports, the latest message text, motor,
 * program and zone state, and flow figures. The only constructor takes all 31 values at once, so
 * every instance starts fully populated. After that each field has its own getter and setter, and
 * nothing else reads or combines them. Apart from userDeviceId, userId and smsCount, all values
 * are kept as Strings exactly as given, with no parsing, range check or default.
 */
package com.smart.drip.model;

public class GroupUnitDetails {
    /**
     * Integer id, separate from the String deviceId further down. The two are never compared or
     * kept in step here.
     */
    private int userDeviceId;
    private int userId;
    /**
     * The mode and status flags from here through dndStatus are free-form Strings. No set of
     * allowed values is enforced, so callers compare them as text.
     */
    private String appSmsMode;
    private String status;
    private String ctrlStatusFlag;
    private String operationMode;
    private String gprsMode;
    private String dndStatus;
    private String mobCctv;
    private String webCctv;
    private String simNumber;
    private String deviceName;
    /**
     * Held as a String, unlike the int userDeviceId, so a numeric-looking id keeps any leading
     * zeros or other text it arrives with.
     */
    private String deviceId;
    /**
     * A plain int with no bounds check, so negative values are accepted as given.
     */
    private int smsCount;
    private String ctrlLatestMsg;
    private String wpsIp;
    /**
     * Ports, like the addresses, stay as Strings. A caller that needs a number must parse them and
     * handle non-numeric text itself.
     */
    private String wpsPort;
    private String wapIp;
    private String wapPort;
    private String msgDesc;
    private String motorStatus;
    private String programNo;
    private String zoneNo;
    /**
     * Capitalised field name. The constructor and setZoneRunTime assign it without this., which
     * only works because their parameter is spelled zoneRunTime in lower case.
     */
    private String ZoneRunTime;
    private String zoneRemainingTime;
    private String menuId;
    private String referenceId;
    /**
     * setFlow, remFlow and flowRate are text, so any arithmetic on them needs parsing by the
     * caller. This class never relates the three.
     */
    private String setFlow;
    private String remFlow;
    private String flowRate;
    private String userProgramName;

    /**
     * Arguments must follow this exact order. The three ints sit at positions 1, 2 and 14
     * (smsCount) and the other 28 are Strings, so two swapped String arguments compile and
     * silently land in the wrong fields.
     */
    public GroupUnitDetails(int userDeviceId, int userId, String appSmsMode, String status, String ctrlStatusFlag, String operationMode, String gprsMode, String dndStatus, String mobCctv, String webCctv, String simNumber, String deviceName, String deviceId, int smsCount, String ctrlLatestMsg, String wpsIp, String wpsPort, String wapIp, String wapPort, String msgDesc, String motorStatus, String programNo, String zoneNo, String zoneRunTime, String zoneRemainingTime, String menuId, String referenceId, String setFlow, String remFlow, String flowRate, String userProgramName) {
        this.userDeviceId = userDeviceId;
        this.userId = userId;
        this.appSmsMode = appSmsMode;
        this.status = status;
        this.ctrlStatusFlag = ctrlStatusFlag;
        this.operationMode = operationMode;
        this.gprsMode = gprsMode;
        this.dndStatus = dndStatus;
        this.mobCctv = mobCctv;
        this.webCctv = webCctv;
        this.simNumber = simNumber;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.smsCount = smsCount;
        this.ctrlLatestMsg = ctrlLatestMsg;
        this.wpsIp = wpsIp;
        this.wpsPort = wpsPort;
        this.wapIp = wapIp;
        this.wapPort = wapPort;
        this.msgDesc = msgDesc;
        this.motorStatus = motorStatus;
        this.programNo = programNo;
        this.zoneNo = zoneNo;
        // If the field were renamed to zoneRunTime, this line would assign the parameter to itself
        // and leave the field null unless this. is added.
        ZoneRunTime = zoneRunTime;
        this.zoneRemainingTime = zoneRemainingTime;
        this.menuId = menuId;
        this.referenceId = referenceId;
        this.setFlow = setFlow;
        this.remFlow = remFlow;
        this.flowRate = flowRate;
        this.userProgramName = userProgramName;
    }

    public int getUserDeviceId() {
        return userDeviceId;
    }

    public void setUserDeviceId(int userDeviceId) {
        this.userDeviceId = userDeviceId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAppSmsMode() {
        return appSmsMode;
    }

    public void setAppSmsMode(String appSmsMode) {
        this.appSmsMode = appSmsMode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCtrlStatusFlag() {
        return ctrlStatusFlag;
    }

    public void setCtrlStatusFlag(String ctrlStatusFlag) {
        this.ctrlStatusFlag = ctrlStatusFlag;
    }

    public String getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(String operationMode) {
        this.operationMode = operationMode;
    }

    public String getGprsMode() {
        return gprsMode;
    }

    public void setGprsMode(String gprsMode) {
        this.gprsMode = gprsMode;
    }

    public String getDndStatus() {
        return dndStatus;
    }

    public void setDndStatus(String dndStatus) {
        this.dndStatus = dndStatus;
    }

    public String getMobCctv() {
        return mobCctv;
    }

    public void setMobCctv(String mobCctv) {
        this.mobCctv = mobCctv;
    }

    public String getWebCctv() {
        return webCctv;
    }

    public void setWebCctv(String webCctv) {
        this.webCctv = webCctv;
    }

    public String getSimNumber() {
        return simNumber;
    }

    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getSmsCount() {
        return smsCount;
    }

    public void setSmsCount(int smsCount) {
        this.smsCount = smsCount;
    }

    public String getCtrlLatestMsg() {
        return ctrlLatestMsg;
    }

    public void setCtrlLatestMsg(String ctrlLatestMsg) {
        this.ctrlLatestMsg = ctrlLatestMsg;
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

    public String getMsgDesc() {
        return msgDesc;
    }

    public void setMsgDesc(String msgDesc) {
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

    public String getZoneNo() {
        return zoneNo;
    }

    public void setZoneNo(String zoneNo) {
        this.zoneNo = zoneNo;
    }

    /**
     * The getter and setter names follow the usual bean pattern even though the backing field is
     * ZoneRunTime.
     */
    public String getZoneRunTime() {
        return ZoneRunTime;
    }

    public void setZoneRunTime(String zoneRunTime) {
        ZoneRunTime = zoneRunTime;
    }

    public String getZoneRemainingTime() {
        return zoneRemainingTime;
    }

    public void setZoneRemainingTime(String zoneRemainingTime) {
        this.zoneRemainingTime = zoneRemainingTime;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getSetFlow() {
        return setFlow;
    }

    /**
     * Named setSetFlow because the field is itself called setFlow; it only stores the String.
     */
    public void setSetFlow(String setFlow) {
        this.setFlow = setFlow;
    }

    public String getRemFlow() {
        return remFlow;
    }

    public void setRemFlow(String remFlow) {
        this.remFlow = remFlow;
    }

    public String getFlowRate() {
        return flowRate;
    }

    public void setFlowRate(String flowRate) {
        this.flowRate = flowRate;
    }

    public String getUserProgramName() {
        return userProgramName;
    }

    /**
     * Last field in constructor order. Like the rest, it is stored as passed, including null.
     */
    public void setUserProgramName(String userProgramName) {
        this.userProgramName = userProgramName;
    }
}
