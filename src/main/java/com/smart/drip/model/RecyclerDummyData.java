/*
 * Pairs a device_type String with a list of RecyclerDummyDataHor items grouped under it.
 */
package com.smart.drip.model;

import java.util.ArrayList;

public class RecyclerDummyData {
    String device_type;
    ArrayList<RecyclerDummyDataHor> horList;
    /**
     * Leaves device_type and horList null. A list passed to the other constructor or to the setter
     * is kept by reference, not copied.
     */
    public RecyclerDummyData(){

    }
    public RecyclerDummyData(String device_type,  ArrayList<RecyclerDummyDataHor>horList) {
        this.device_type = device_type;
        this.horList = horList;
    }



    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public  ArrayList<RecyclerDummyDataHor> getHorList() {
        return horList;
    }

    public void setHorList( ArrayList<RecyclerDummyDataHor> horList) {
        this.horList = horList;
    }
}
