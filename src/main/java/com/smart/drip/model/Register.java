/*
 * Carries one user's registration details as fifteen Strings: country code, mobile number, user
 * name, password, user type, language, two address lines, town, village, country and state ISO
 * codes, city, postal code and email. The constructor fills all fifteen at once, and each can then
 * be read or replaced through its own getter and setter. No value is validated, trimmed or
 * converted.
 */
package com.smart.drip.model;

public class Register {
    /**
     * No field has an access modifier, so classes in the same package can read or write them
     * directly without the setters.
     */
    String mCountryCode;
    String mMobileNumber;
    String mUserName;

    /**
     * These accessors sit above the mPassword field they use. Java does not depend on declaration
     * order here, so they can be moved freely.
     */
    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    String mPassword;
    String mUserTypeData;
    String mLanguage;
    String mAddressOne;
    String mAddressTwo;
    String mTown;
    String mVillage;
    /**
     * mCountryISOCode and mCountryCode are independent. Nothing here derives one from the other or
     * keeps them consistent.
     */
    String mCountryISOCode;
    String mStateISOCode;
    String mCity;
    String mPostalCode;
    String mEmail;

    public String getmCountryCode() {
        return mCountryCode;
    }

    public void setmCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public String getmMobileNumber() {
        return mMobileNumber;
    }

    public void setmMobileNumber(String mMobileNumber) {
        this.mMobileNumber = mMobileNumber;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmUserTypeData() {
        return mUserTypeData;
    }

    public void setmUserTypeData(String mUserTypeData) {
        this.mUserTypeData = mUserTypeData;
    }

    public String getmLanguage() {
        return mLanguage;
    }

    public void setmLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }

    public String getmAddressOne() {
        return mAddressOne;
    }

    public void setmAddressOne(String mAddressOne) {
        this.mAddressOne = mAddressOne;
    }

    public String getmAddressTwo() {
        return mAddressTwo;
    }

    public void setmAddressTwo(String mAddressTwo) {
        this.mAddressTwo = mAddressTwo;
    }

    public String getmTown() {
        return mTown;
    }

    public void setmTown(String mTown) {
        this.mTown = mTown;
    }

    public String getmVillage() {
        return mVillage;
    }

    public void setmVillage(String mVillage) {
        this.mVillage = mVillage;
    }

    public String getmCountryISOCode() {
        return mCountryISOCode;
    }

    public void setmCountryISOCode(String mCountryISOCode) {
        this.mCountryISOCode = mCountryISOCode;
    }

    public String getmStateISOCode() {
        return mStateISOCode;
    }

    public void setmStateISOCode(String mStateISOCode) {
        this.mStateISOCode = mStateISOCode;
    }

    public String getmCity() {
        return mCity;
    }

    public void setmCity(String mCity) {
        this.mCity = mCity;
    }

    public String getmPostalCode() {
        return mPostalCode;
    }

    public void setmPostalCode(String mPostalCode) {
        this.mPostalCode = mPostalCode;
    }

    public String getmEmail() {
        return mEmail;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    /**
     * Parameter order differs from field order: mUserTypeData comes right after mUserName and
     * mPassword is last. All fifteen parameters are Strings, so a swapped pair compiles and
     * silently fills the wrong fields.
     */
    public Register(String mCountryCode, String mMobileNumber, String mUserName, String mUserTypeData,
                    String mLanguage, String mAddressOne, String mAddressTwo, String mTown,
                    String mVillage, String mCountryISOCode, String mStateISOCode,
                    String mCity, String mPostalCode, String mEmail,String mPassword) {
        this.mCountryCode = mCountryCode;
        this.mMobileNumber = mMobileNumber;
        this.mUserName = mUserName;
        this.mUserTypeData = mUserTypeData;
        this.mLanguage = mLanguage;
        this.mAddressOne = mAddressOne;
        this.mAddressTwo = mAddressTwo;
        this.mTown = mTown;
        this.mVillage = mVillage;
        this.mCountryISOCode = mCountryISOCode;
        this.mStateISOCode = mStateISOCode;
        this.mCity = mCity;
        this.mPostalCode = mPostalCode;
        this.mEmail = mEmail;
        // mPassword is stored exactly as passed, like every other field, with no check for null or
        // empty text.
        this.mPassword=mPassword;
    }

}
