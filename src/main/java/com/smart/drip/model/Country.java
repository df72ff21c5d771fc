/*
 * Immutable value holder, filled once through the constructor and read through the getters;
 * nothing here checks or parses the strings.
 */
package com.smart.drip.model;

/**
 * One row of the local COUNTRY table. mCountryCode is the mobile dialling code; mCountryShortName
 * and mCountryIsoCode are the two- and three-letter codes, in the constructor's order.
 */
public class Country {
    private int mCountryId;
    private String mCountryName;
    /**
     * Kept as text, so any leading plus sign or zero stays exactly as given.
     */
    private String mCountryCode;
    private String mCountryShortName;
    private String mCountryIsoCode;

    /**
     * The last three arguments are all Strings, so passing them in the wrong order still compiles
     * and silently mixes up the codes.
     */
    public Country(int mCountryId, String mCountryName, String mCountryCode, String mCountryShortName, String mCountryIsoCode) {
        this.mCountryId = mCountryId;
        this.mCountryName = mCountryName;
        this.mCountryCode = mCountryCode;
        this.mCountryShortName = mCountryShortName;
        this.mCountryIsoCode = mCountryIsoCode;
    }

    public int getmCountryId() {
        return mCountryId;
    }

    public String getmCountryName() {
        return mCountryName;
    }

    public String getmCountryCode() {
        return mCountryCode;
    }

    public String getmCountryShortName() {
        return mCountryShortName;
    }

    public String getmCountryIsoCode() {
        return mCountryIsoCode;
    }
}
