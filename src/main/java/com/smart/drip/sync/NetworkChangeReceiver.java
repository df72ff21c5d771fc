/*
 * onReceive runs on each connectivity broadcast. It reads the stored user id and checks the active
 * network, and only when both pass does it restart Sync through a new intent kept in the static
 * mService.
 */
package com.smart.drip.sync;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;

/**
 * Receives connectivity changes (android.net.conn.CONNECTIVITY_CHANGE). When the network is back
 * and a user is signed in, it starts Sync again so the changes kept offline are uploaded.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * The Sync intent last started, shared with AppBaseActivity, AppBaseFragment and SmsReceiver,
     * which start and stop the service through it.
     */
    public static Intent mService;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionDetector mConnectionDetector = new ConnectionDetector(context);
        // The empty default means a missing user_id is treated the same as being signed out.
        String mUserId = PreferenceConnector.readString(context, "user_id", "");
        // Sync runs only for a signed-in user and only once the network is connected.
        if (!mUserId.equals("") && mConnectionDetector.isConnectingToInternet()) {
            // Any exception from stopping or starting the service is only printed, so the
            // broadcast still finishes normally.
            try {
                // Replaced on every broadcast that passes the check. It names Sync by class, so
                // stopService matches the running Sync whichever intent started it.
                mService = new Intent(context, Sync.class);
                // Stopping first makes the start a fresh Sync run, as the screens do.
                if (isMyServiceRunning(context, Sync.class)) {
                    context.stopService(mService);
                }
                context.startService(mService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Goes through the services the system reports as running and matches them by fully qualified
     * class name.
     */
    private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report, so no limit
        // cuts Sync from the list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
