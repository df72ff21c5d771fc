/*
 * Holds one zone entry as three Strings: a time, a liters amount and a zone number, which the
 * constructor sets in that order.
 */
package com.smart.drip.model;

public class Zones {

    String mTime;
    String mLiters;
    String mZoneNumber;

    /**
     * Argument order (time, liters, zone number) differs from the getter order below. All three
     * are Strings, so swapped arguments compile.
     */
    public Zones(String mTime, String mLiters, String mZoneNumber) {
        this.mTime = mTime;
        this.mLiters = mLiters;
        this.mZoneNumber = mZoneNumber;
    }

    public String getmZoneNumber() {
        return mZoneNumber;
    }

    public void setmZoneNumber(String mZoneNumber) {
        this.mZoneNumber = mZoneNumber;
    }

    public String getmLiters() {
        return mLiters;
    }

    public void setmLiters(String mLiters) {
        this.mLiters = mLiters;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }
}
