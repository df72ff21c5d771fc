/*
 * Holds one device_name String and one int device_image, with package-visible fields and plain
 * accessors.
 */
package com.smart.drip.model;

public class RecyclerDummyDataHor {
     String device_name;
    int device_image;
    /**
     * Leaves device_name null and device_image at 0 until set. Neither constructor checks the int.
     */
    public RecyclerDummyDataHor(){

    }

    public RecyclerDummyDataHor(String device_name, int device_image) {
        this.device_name = device_name;
        this.device_image = device_image;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public int getDevice_image() {
        return device_image;
    }

    public void setDevice_image(int device_image) {
        this.device_image = device_image;
    }
}
