/*
 * Immutable holder for one service request, built in a single constructor call and read only
 * through getters. The fields fall into stages: the request itself (user, description, status,
 * date and time), then the in-progress step (date, time, user, remark), then the same four values
 * for closing. Nothing here derives, checks or converts any value.
 */
package com.smart.drip.model;

/**
 * One service request as listed by ServiceRequest, every value the String read from the server.
 * serviceStatus is "1" open, "2" in progress, "3" closed.
 */
public class Issues {
    private String userName;
    private String mobileNumber;
    private String countryCode;
    private String serviceDesc;
    /**
     * Held as text, so it must be compared with equals, e.g. "3".equals(getServiceStatus()), never
     * with == or as a number.
     */
    private String serviceStatus;
    private String serviceRequestId;
    private String date;
    private String time;
    private String userDeviceId;
    private String QRCode;
    private String dealerId;
    private String dealerName;
    private String userId;
    /**
     * Values recorded when the request moved to in progress; this class sets no default for them,
     * so they are exactly what the constructor received.
     */
    private String inProgDate;
    private String inProgTime;
    /**
     * Values for the closing step, also stored as received, with no check that they come after the
     * in-progress ones.
     */
    private String closedDate;
    private String closedTime;
    private String inProgUser;
    private String closedUser;
    private String inProgRemark;
    private String closedRemark;

    /**
     * Twenty-one String arguments in one list, so the compiler cannot catch two swapped ones.
     * Callers must keep this exact order, e.g. date before time and inProgDate before inProgTime.
     */
    public Issues(String userName, String mobileNumber, String countryCode, String serviceDesc,
                  String serviceStatus, String serviceRequestId, String date, String time,
                  String userDeviceId, String QRCode, String dealerId, String dealerName,
                  String userId, String inProgDate, String inProgTime, String closedDate,
                  String closedTime, String inProgUser, String closedUser, String inProgRemark,
                  String closedRemark) {
        this.userName = userName;
        this.mobileNumber = mobileNumber;
        this.countryCode = countryCode;
        this.serviceDesc = serviceDesc;
        this.serviceStatus = serviceStatus;
        this.serviceRequestId = serviceRequestId;
        this.date = date;
        this.time = time;
        this.userDeviceId = userDeviceId;
        this.QRCode = QRCode;
        this.dealerId = dealerId;
        this.dealerName = dealerName;
        this.userId = userId;
        this.inProgDate = inProgDate;
        this.inProgTime = inProgTime;
        this.closedDate = closedDate;
        this.closedTime = closedTime;
        this.inProgUser = inProgUser;
        this.closedUser = closedUser;
        this.inProgRemark = inProgRemark;
        this.closedRemark = closedRemark;
    }

    public String getUserName() {
        return userName;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public String getServiceRequestId() {
        return serviceRequestId;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getUserDeviceId() {
        return userDeviceId;
    }

    public String getQRCode() {
        return QRCode;
    }

    public String getDealerName() {
        return dealerName;
    }

    public String getUserId() {
        return userId;
    }

    public String getInProgDate() {
        return inProgDate;
    }

    public String getInProgTime() {
        return inProgTime;
    }

    public String getClosedDate() {
        return closedDate;
    }

    public String getClosedTime() {
        return closedTime;
    }

    public String getInProgUser() {
        return inProgUser;
    }

    public String getClosedUser() {
        return closedUser;
    }

    public String getInProgRemark() {
        return inProgRemark;
    }

    public String getClosedRemark() {
        return closedRemark;
    }
}
