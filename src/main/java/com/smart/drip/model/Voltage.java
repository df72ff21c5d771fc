/*
 * Holds two voltage Strings, an amp String and an int colorCode. The single constructor sets all
 * four, and setters can change them afterwards.
 */
package com.smart.drip.model;

public class Voltage {
    private String volt1;
    private String volt2;
    private String amp;
    /**
     * An int here, whereas ZoneStatus and NodeStatus keep their colour codes as Strings. Values
     * are stored without checking.
     */
    private int colorCode;

    public Voltage(String volt1, String volt2, String amp, int colorCode) {
        this.volt1 = volt1;
        this.volt2 = volt2;
        this.amp = amp;
        this.colorCode = colorCode;
    }

    public String getVolt1() {
        return volt1;
    }

    public void setVolt1(String volt1) {
        this.volt1 = volt1;
    }

    public String getVolt2() {
        return volt2;
    }

    public void setVolt2(String volt2) {
        this.volt2 = volt2;
    }

    public String getAmp() {
        return amp;
    }

    public void setAmp(String amp) {
        this.amp = amp;
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }
}
