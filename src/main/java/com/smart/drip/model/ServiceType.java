/*
 * Pairs an int service-type id with its label text, set together by the only constructor.
 */
package com.smart.drip.model;

public class ServiceType {
    int mServiceTypeId;
    String mServiceType;

    public String getmServiceType() {
        return mServiceType;
    }
    public void setmServiceType(String mServiceType) {
        this.mServiceType = mServiceType;
    }
    public int getmServiceTypeId() {
        return mServiceTypeId;
    }
    public void setmServiceTypeId(int mServiceTypeId) {
        this.mServiceTypeId = mServiceTypeId;
    }
    /**
     * The id comes before the label here, the reverse of RepeatType's constructor.
     */
    public ServiceType(int mServiceTypeId, String mServiceType){
        this.mServiceTypeId=mServiceTypeId;
        this.mServiceType=mServiceType;
    }
}
