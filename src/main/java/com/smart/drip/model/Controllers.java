/*
 * Holds a selectable controller entry: a numeric id, a name, a SIM number and a selected flag that
 * the setter can toggle.
 */
package com.smart.drip.model;

public class Controllers {

    public String getmSimNumber() {
        return mSimNumber;
    }

    public void setmSimNumber(String mSimNumber) {
        this.mSimNumber = mSimNumber;
    }

    /**
     * The fields are package-private, so code in this package can bypass the accessors.
     */
    String mSimNumber;

    int mControllerId;

    public String getController() {
        return mController;
    }

    public void setController(String mController) {
        this.mController = mController;
    }

    boolean mIsControllerSelected;

    String mController;

    public boolean getIsControllerSelected() {
        return mIsControllerSelected;
    }

    public void setIsControllerSelected(boolean mIsControllerSelected) {
        this.mIsControllerSelected = mIsControllerSelected;
    }

    public int getControllerId() {
        return mControllerId;
    }

    public void setControllerId(int mControllerId) {
        this.mControllerId = mControllerId;
    }

    /**
     * The arguments come in the order id, name, selected flag, then SIM number.
     */
    public Controllers(int mControllerId, String mController, boolean mIsControllerSelected, String mSimNumber) {
        this.mControllerId = mControllerId;
        this.mController = mController;
        this.mSimNumber = mSimNumber;
        this.mIsControllerSelected = mIsControllerSelected;
    }
}
