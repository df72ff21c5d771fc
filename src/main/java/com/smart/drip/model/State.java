/*
 * Immutable id, name and code triple, filled by the constructor and only read afterwards.
 */
package com.smart.drip.model;

/**
 * One row of the local STATE table: id, name and code. The user type lists reuse it as a plain
 * id/name pair with an empty code.
 */
public class State {
    private int mStateId;
    private String mStateName;
    /**
     * May be empty, so code reading it must not depend on it having any content.
     */
    private String mStateCode;

    public State(int mStateId, String mStateName, String mStateCode) {
        this.mStateId = mStateId;
        this.mStateName = mStateName;
        this.mStateCode = mStateCode;
    }

    public int getmStateId() {
        return mStateId;
    }

    public String getmStateName() {
        return mStateName;
    }

    public String getmStateCode() {
        return mStateCode;
    }
}
