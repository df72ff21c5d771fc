/*
 * Shows a progress dialog that cannot be cancelled, with a custom layout holding an animated
 * loader image, and returns it so the caller can dismiss it.
 */
package com.smart.drip.methods;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.smart.drip.R;

public class ProgressUtil {

    public static ProgressDialog showDialog(Activity mActivity, String message) {
        ProgressDialog progressDialog = null;
        // show already displays the dialog. Its content is then replaced with the custom layout,
        // which must happen before the loader view can be found by id.
        progressDialog = ProgressDialog.show(mActivity, null, null, true);
        progressDialog.setContentView(R.layout.dialog_progress);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        GifImageView gifImageView = (GifImageView) progressDialog.findViewById(R.id.GifImageView);
        gifImageView.setGifImageResource(R.drawable.loader);
        progressDialog.show();
        return progressDialog;
    }

}
