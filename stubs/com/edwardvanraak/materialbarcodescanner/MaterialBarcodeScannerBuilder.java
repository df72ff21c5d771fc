package com.edwardvanraak.materialbarcodescanner;

// Stand-in for MaterialBarcodeScanner's builder (library not served): keeps the activity, the
// text and the result listener; the camera options are accepted and have no effect here.

import android.app.Activity;

public class MaterialBarcodeScannerBuilder {

    Activity mActivity;
    String mText;
    MaterialBarcodeScanner.OnResultListener mResultListener;

    public MaterialBarcodeScannerBuilder withActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    /**
     * The flag is dropped here, as are the camera options below; the library's builder keeps each
     * one for the scanner it builds.
     */
    public MaterialBarcodeScannerBuilder withEnableAutoFocus(boolean enabled) {
        return this;
    }

    public MaterialBarcodeScannerBuilder withBleepEnabled(boolean enabled) {
        return this;
    }

    public MaterialBarcodeScannerBuilder withBackfacingCamera() {
        return this;
    }

    public MaterialBarcodeScannerBuilder withCenterTracker() {
        return this;
    }

    public MaterialBarcodeScannerBuilder withOnlyQRCodeScanning() {
        return this;
    }

    public MaterialBarcodeScannerBuilder withTrackerColor(int color) {
        return this;
    }

    public MaterialBarcodeScannerBuilder withText(String text) {
        mText = text;
        return this;
    }

    public MaterialBarcodeScannerBuilder withResultListener(MaterialBarcodeScanner.OnResultListener listener) {
        mResultListener = listener;
        return this;
    }

    public MaterialBarcodeScanner build() {
        return new MaterialBarcodeScanner(this);
    }
}
