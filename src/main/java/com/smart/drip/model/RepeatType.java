/*
 * Pairs a repeat-type label with its int id. The constructor sets both, label first, and either
 * can be changed later; ServiceType takes the id first instead.
 */
package com.smart.drip.model;

public class RepeatType {
    private String repeatType;
    private int repeatTypeId;

    public RepeatType( String repeatType, int repeatTypeId) {
        this.repeatType = repeatType;
        this.repeatTypeId = repeatTypeId;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public int getRepeatTypeId() {
        return repeatTypeId;
    }

    public void setRepeatTypeId(int repeatTypeId) {
        this.repeatTypeId = repeatTypeId;
    }
}
