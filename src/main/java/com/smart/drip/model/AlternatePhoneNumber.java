/*
 * Wraps one phone number string, set when the object is built and replaceable through the setter.
 */
package com.smart.drip.model;

public class AlternatePhoneNumber {
    String mNumber;

    public String getmNumber() {
        return mNumber;
    }

    public void setmNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    public AlternatePhoneNumber(String number) {
        this.mNumber=number;
    }
}
