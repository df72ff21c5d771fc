/*
 * Immutable reminder record with two constructors. One takes the stored id; the other is for a
 * reminder not yet stored and delegates with id 0. All other values are Strings, read through
 * getters.
 */
package com.smart.drip.reminder;

/**
 * One reminder row. Every value is kept as the text AddReminder builds: date "d/M/yyyy", time
 * "H:mm", repeat and active "true"/"false", a repeat count and a repeat type such as "Hour".
 */
public class Reminder {
    /**
     * 0 for a reminder built without an id. ReminderDatabase.getValues never writes this field, so
     * SQLite assigns the real id on insert.
     */
    private int mID;
    private String mTitle;
    private String mDate;
    private String mTime;
    /**
     * Booleans stored as the text "true" or "false", so they must be compared with equals;
     * Boolean.parseBoolean would read any other text as false.
     */
    private String mRepeat;
    /**
     * A count held as text, e.g. "2" together with repeat type "Hour", so it has to be parsed
     * before any arithmetic.
     */
    private String mRepeatNo;
    private String mRepeatType;
    private String mActive;

    /**
     * The argument order matches the column order ReminderDatabase reads by position, with the id
     * first.
     */
    public Reminder(int ID, String Title, String Date, String Time, String Repeat, String RepeatNo,
                    String RepeatType, String Active) {
        mID = ID;
        mTitle = Title;
        mDate = Date;
        mTime = Time;
        mRepeat = Repeat;
        mRepeatNo = RepeatNo;
        mRepeatType = RepeatType;
        mActive = Active;
    }

    /**
     * A new reminder; its ID is given by ReminderDatabase.addReminder.
     */
    public Reminder(String Title, String Date, String Time, String Repeat, String RepeatNo,
                    String RepeatType, String Active) {
        this(0, Title, Date, Time, Repeat, RepeatNo, RepeatType, Active);
    }

    public int getID() {
        return mID;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDate() {
        return mDate;
    }

    public String getTime() {
        return mTime;
    }

    public String getRepeat() {
        return mRepeat;
    }

    public String getRepeatNo() {
        return mRepeatNo;
    }

    public String getRepeatType() {
        return mRepeatType;
    }

    public String getActive() {
        return mActive;
    }
}
