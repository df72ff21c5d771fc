/*
 * Wraps ConnectivityManager. isConnectingToInternet reports whether the active network is
 * connected, and isNetworkAvailable simply forwards to it. The static flag holds a separate,
 * server-level result that other code sets and reads.
 */
package com.smart.drip.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the screens whether the device has a network connection, so that they call the server
 * when online and fall back to the local database (or a warning) when not.
 */
public class ConnectionDetector {

    /**
     * Set by Sync's probe request: true when the server answered, false when the request failed.
     */
    public static boolean isNetworkConnection = false;

    /**
     * Used only when a check runs, so the context must be fully usable by the time a check method
     * is called.
     */
    private Context mContext;

    /**
     * Only keeps the context: AppBaseActivity creates its detector in a field initializer, before
     * the activity has a base context, so nothing here may touch the context yet.
     */
    public ConnectionDetector(Context context) {
        this.mContext = context;
    }

    /**
     * True when the active network is connected.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as offline.
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Being connected to a network does not show that the server answers;
            // isNetworkConnection records that separately.
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used by sign-in, create account and forgot password before their server calls; the same
     * check as isConnectingToInternet.
     */
    public boolean isNetworkAvailable() {
        return isConnectingToInternet();
    }
}
