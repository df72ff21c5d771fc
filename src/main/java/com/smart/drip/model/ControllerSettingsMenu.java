/*
 * Holds one settings menu entry: its two ids, item text, template type and template JSON text,
 * sub-menu count, hidden flag, send data and program id. Every value, counts and flags included,
 * is kept as a String, so callers must parse them. Nothing is validated.
 */
package com.smart.drip.model;

public class ControllerSettingsMenu {

    /**
     * The fields are package-private, so classes in the same package can read or change them
     * without the accessors.
     */
    String mMainSettingsId, mReferenceId;
    String mMenuItem;
    String mTemplateType, mTemplateJson, mSubMenuCount, mHiddenFlag;
    String mSendData,mProgramId;

    /**
     * All nine values are strings taken by position, with send data and program id last, after the
     * hidden flag. A null is stored as given.
     */
    public ControllerSettingsMenu(String mMainSettingsId, String mReferenceId, String mMenuItem, String mTemplateType
            , String mTemplateJson, String mSubMenuCount, String mHiddenFlag, String mSendData,String mProgramId) {

        this.mMainSettingsId = mMainSettingsId;
        this.mReferenceId = mReferenceId;
        this.mMenuItem = mMenuItem;
        this.mTemplateType = mTemplateType;
        this.mTemplateJson = mTemplateJson;
        this.mSubMenuCount = mSubMenuCount;
        this.mHiddenFlag = mHiddenFlag;
        this.mSendData = mSendData;
        this.mProgramId = mProgramId;

    }

    public String getmReferenceId() {
        return mReferenceId;
    }

    public void setmReferenceId(String mReferenceId) {
        this.mReferenceId = mReferenceId;
    }

    public String getmMainSettingsId() {
        return mMainSettingsId;
    }

    public void setmMainSettingsId(String mMainSettingsId) {
        this.mMainSettingsId = mMainSettingsId;
    }

    public String getmMenuItem() {
        return mMenuItem;
    }

    public void setmMenuItem(String mMenuItem) {
        this.mMenuItem = mMenuItem;
    }

    public String getmTemplateType() {
        return mTemplateType;
    }

    public void setmTemplateType(String mTemplateType) {
        this.mTemplateType = mTemplateType;
    }

    /**
     * Returns the template JSON as raw text; it is not parsed here.
     */
    public String getmTemplateJson() {
        return mTemplateJson;
    }

    public void setmTemplateJson(String mTemplateJson) {
        this.mTemplateJson = mTemplateJson;
    }

    /**
     * The count is returned as text, and converting it with Integer.parseInt throws on a null or
     * non-numeric value.
     */
    public String getmSubMenuCount() {
        return mSubMenuCount;
    }

    public void setmSubMenuCount(String mSubMenuCount) {
        this.mSubMenuCount = mSubMenuCount;
    }

    public String getmHiddenFlag() {
        return mHiddenFlag;
    }

    public void setmHiddenFlag(String mHiddenFlag) {
        this.mHiddenFlag = mHiddenFlag;
    }

    public String getmSendData() {
        return mSendData;
    }

    public void setmSendData(String mSendData) {
        this.mSendData = mSendData;
    }

    public String getmProgramId() {
        return mProgramId;
    }

    public void setmProgramId(String mProgramId) {
        this.mProgramId = mProgramId;
    }
}
