/*
 * Base fragment that lets screens close their activities through one shared broadcast and restarts
 * the Sync background service when a logged-in user resumes the screen. onViewCreated caches the
 * context, activity and connection detector that the later callbacks use, so onResume and
 * onDestroy depend on it having run. A subclass registers the receiver with
 * registerBaseActivityReceiver, and closeAllActivities then broadcasts the finish action that
 * makes each registered receiver finish its cached activity. The Sync service intent is stored in
 * the static NetworkChangeReceiver.mService, and onDestroy stops whatever intent that field holds.
 */
package com.smart.drip.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.sync.NetworkChangeReceiver;
import com.smart.drip.sync.Sync;

public abstract class AppBaseFragment extends Fragment {

    public static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION ="com.smart.drip.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";
    /**
     * Built once when the class loads; it matches only the finish-all action, so the receiver
     * ignores every other broadcast.
     */
    public static final IntentFilter INTENT_FILTER = createIntentFilter();
    ConnectionDetector mConnectionDetector;
    Activity mActivity;
    Context mContext;
    boolean isInternetPresent = false;

    private static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        return filter;
    }

    public AppBaseFragment() {
        mConnectionDetector = new ConnectionDetector(getActivity());
    }


    /**
     * One receiver per fragment, so registering and unregistering must both pass this same
     * instance.
     */
    private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();

    public class BaseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the activity cached in onViewCreated, so it relies on that callback having
            // run before the broadcast arrives.
            if (intent.getAction().equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)) {
                mActivity.finish();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getContext();
        mActivity = getActivity();
        mConnectionDetector = new ConnectionDetector(mActivity);
    }

    protected void registerBaseActivityReceiver() {
        // Registered on the application context, so the registration lasts beyond the activity
        // until unRegisterBaseActivityReceiver removes it.
        getActivity().getApplicationContext().registerReceiver(baseActivityReceiver, INTENT_FILTER);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Clears any stored SMS body each time the screen resumes.
        PreferenceConnector.writeString(getActivity(),"smsBody","");

        String mUserID = PreferenceConnector.readString(getActivity(), "user_id", "");

        // An empty user_id means nobody is logged in, so the service is left untouched.
        if (!mUserID.equals("")) {
            try {
                NetworkChangeReceiver.mService = new Intent(getActivity(), Sync.class);
                // A running instance is stopped first, so the following startService is issued
                // after a stop rather than on a live instance.
                if (isMyServiceRunning(Sync.class)) {
                    mContext.stopService(NetworkChangeReceiver.mService);
                }
                mContext.startService(NetworkChangeReceiver.mService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE sets no limit on the number of services listed; the match is by fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        String mUserID = PreferenceConnector.readString(getActivity(), "user_id", "");

        if (!mUserID.equals("")) {
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            try {
                // Stops the intent stored by the last onResume; any exception is only logged, so
                // teardown still completes.
                mContext.stopService(NetworkChangeReceiver.mService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    protected void unRegisterBaseActivityReceiver() {
        getActivity().getApplicationContext().unregisterReceiver(baseActivityReceiver);
    }

    protected void closeAllActivities() {
        // Each fragment with a registered receiver gets this broadcast and finishes its activity,
        // including the sender's own if it registered.
        mContext.sendBroadcast(new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION));

    }

}
