/*
 * Serves two shapes of record through one class. One is a sub-user (id, code, name, mobile, flag);
 * the other is a controller entry (name, id, QR code, SIM number and two boolean states). Each
 * constructor fills only its own group, so the other group's fields stay null, or false for the
 * booleans, unless a setter is called later. All getters work on every instance regardless of
 * which constructor built it.
 */
package com.smart.drip.model;

public class SubUser {
    String mSubUserId;
    String mSubUserCode;
    String mSubUserName;
    String mSubUserMobile;
    String mSubUserFlag;
    String mControllerName;
    String mControllerId;
    String mControllerSimNumber;
    /**
     * Booleans default to false, which is what the sub-user constructor leaves here.
     */
    boolean mCheckBoxStatus;
    boolean mDNDStatus;
    /**
     * Capitalised field name. The second constructor and setQRCode assign it without this. because
     * their parameter is spelled qrCode.
     */
    String QRCode;

    public SubUser(String mSubUserId, String mSubUserCode, String mSubUserName, String mSubUserMobile, String mSubUserFlag) {
        this.mSubUserId = mSubUserId;
        this.mSubUserCode = mSubUserCode;
        this.mSubUserName = mSubUserName;
        this.mSubUserMobile = mSubUserMobile;
        this.mSubUserFlag = mSubUserFlag;
    }

    /**
     * qrCode is the third argument, between controller id and SIM number. The four leading
     * parameters are all Strings, so a misplaced one compiles and lands in the wrong field.
     */
    public SubUser(String mControllerName, String mControllerId,String qrCode, String mControllerSimNumber, boolean mCheckBoxStatus, boolean mDNDStatus) {
        this.mControllerName = mControllerName;
        this.mControllerId = mControllerId;
        this.mControllerSimNumber = mControllerSimNumber;
        this.mCheckBoxStatus = mCheckBoxStatus;
        this.mDNDStatus = mDNDStatus;
        QRCode=qrCode;
    }

    public String getQRCode() {
        return QRCode;
    }

    public void setQRCode(String qrCode) {
        QRCode = qrCode;
    }

    public String getmControllerId() {
        return mControllerId;
    }

    public void setmControllerId(String mControllerId) {
        this.mControllerId = mControllerId;
    }

    public String getmControllerName() {
        return mControllerName;
    }

    public void setmControllerName(String mControllerName) {
        this.mControllerName = mControllerName;
    }

    public String getmControllerSimNumber() {
        return mControllerSimNumber;
    }

    public void setmControllerSimNumber(String mControllerSimNumber) {
        this.mControllerSimNumber = mControllerSimNumber;
    }

    public boolean ismCheckBoxStatus() {
        return mCheckBoxStatus;
    }

    public void setmCheckBoxStatus(boolean mCheckBoxStatus) {
        this.mCheckBoxStatus = mCheckBoxStatus;
    }

    public boolean ismDNDStatus() {
        return mDNDStatus;
    }

    public void setmDNDStatus(boolean mDNDStatus) {
        this.mDNDStatus = mDNDStatus;
    }

    public String getmSubUserName() {
        return mSubUserName;
    }

    public void setmSubUserName(String mSubUserName) {
        this.mSubUserName = mSubUserName;
    }

    public String getmSubUserMobile() {
        return mSubUserMobile;
    }

    public void setmSubUserMobile(String mSubUserMobile) {
        this.mSubUserMobile = mSubUserMobile;
    }

    public String getmSubUserCode() {
        return mSubUserCode;
    }

    public void setmSubUserCode(String mSubUserCode) {
        this.mSubUserCode = mSubUserCode;
    }

    public String getmSubUserFlag() {
        return mSubUserFlag;
    }

    public void setmSubUserFlag(String mSubUserFlag) {
        this.mSubUserFlag = mSubUserFlag;
    }

    /**
     * The sub-user id is a String, unlike the int ids in NodeStatus or RepeatType, and it is null
     * on instances made with the controller constructor.
     */
    public String getmSubUserId() {
        return mSubUserId;
    }

    public void setmSubUserId(String mSubUserId) {
        this.mSubUserId = mSubUserId;
    }
}
