/*
 * Base activity that lets any subclass be closed by one broadcast, and that restarts the Sync
 * service each time a signed-in user's screen resumes. Subclasses call
 * registerBaseActivityReceiver when created and unRegisterBaseActivityReceiver when destroyed;
 * closeAllActivities then sends the finish action to every registered one. The service intent is
 * kept in NetworkChangeReceiver.mService so that onDestroy can stop the same service.
 */
package com.smart.drip;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AppCompatActivity;

import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.sync.NetworkChangeReceiver;
import com.smart.drip.sync.Sync;

public abstract class AppBaseActivity extends AppCompatActivity
{
    public static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "com.smart.drip.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";
    boolean isInternetPresent=false;
    public static final IntentFilter INTENT_FILTER = createIntentFilter();
    private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();
    ConnectionDetector mConnectionDetector=new ConnectionDetector(this);
    private static IntentFilter createIntentFilter()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        return filter;
    }

    protected void registerBaseActivityReceiver()
    {
        registerReceiver(baseActivityReceiver, INTENT_FILTER);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume clears the stored sms body. Only when a user id is saved does it stop any
        // running Sync instance and start it again.
        PreferenceConnector.writeString(this,"smsBody","");
        String uId= PreferenceConnector.readString(this,"user_id","");

        if(!uId.equals(""))
        {
            try {
                // Stored in a static field, so the last activity to resume sets the intent that
                // onDestroy later stops.
                NetworkChangeReceiver.mService = new Intent(this, Sync.class);
                if (isMyServiceRunning(Sync.class)) {
                    stopService(NetworkChangeReceiver.mService);
                }

                startService(NetworkChangeReceiver.mService);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }


    }

    /**
     * Compares class names against every running service; Integer.MAX_VALUE asks for the full list
     * rather than a limited count.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        String uId= PreferenceConnector.readString(this,"user_id","");
        if(!uId.equals("")) {
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            try{
                stopService(NetworkChangeReceiver.mService);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    protected void unRegisterBaseActivityReceiver()
    {
        unregisterReceiver(baseActivityReceiver);
    }

    /**
     * Each activity that registered the receiver, including the sender, finishes when this
     * broadcast arrives.
     */
    protected void closeAllActivities()
    {
        sendBroadcast(new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION));
    }

    public class BaseActivityReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION))
            {
                finish();
            }
        }
    }
}
