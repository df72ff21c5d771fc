/*
 * Pairs an integer index with a date-time string, exposed both as public fields and through
 * getters and setters; nothing here parses or compares the string.
 */
package com.smart.drip.reminder;

public class DateTimeSorter {

    public int mIndex;
    public String mDateTime;

    public DateTimeSorter(int mIndex, String mDateTime) {
        this.mIndex = mIndex;
        this.mDateTime = mDateTime;
    }

    /**
     * Leaves mIndex at 0 and mDateTime null until they are set.
     */
    public DateTimeSorter() {
        super();
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String mDateTime) {
        this.mDateTime = mDateTime;
    }

}
