package com.edwardvanraak.materialbarcodescanner;

// Stand-in for MaterialBarcodeScanner (library not served, no camera here): startScan() shows a
// dialog where the user types what the camera would read; OK hands it to the result listener.

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.gms.vision.barcode.Barcode;

public class MaterialBarcodeScanner {

    public interface OnResultListener {
        void onResult(Barcode barcode);
    }

    private final MaterialBarcodeScannerBuilder mBuilder;

    public MaterialBarcodeScanner(MaterialBarcodeScannerBuilder builder) {
        mBuilder = builder;
    }

    public void startScan() {
        final EditText etCode = new EditText(mBuilder.mActivity);
        new AlertDialog.Builder(mBuilder.mActivity)
                .setTitle(mBuilder.mText)
                .setView(etCode)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = etCode.getText().toString();
                        // Like the camera, an empty read gives no result.
                        if (code.isEmpty() || mBuilder.mResultListener == null) {
                            return;
                        }
                        // Only rawValue and displayValue are filled here; a Barcode from the
                        // library's camera scan also carries its format, value type and corner
                        // points.
                        Barcode barcode = new Barcode();
                        barcode.rawValue = code;
                        barcode.displayValue = code;
                        mBuilder.mResultListener.onResult(barcode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
