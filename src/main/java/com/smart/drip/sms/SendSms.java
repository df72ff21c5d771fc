/*
 * Registers two broadcast receivers on the activity given at construction: one handles results of
 * outgoing SMS broadcasts with action SMS_SENT, the other delivery reports with action
 * SMS_DELIVERED. Both record the outcome in the static smsFailed flag and show failures as toasts
 * on that activity. The receivers stay registered until stopSms is called with the same activity;
 * sendToastSms is a standalone helper that only shows a toast.
 */
package com.smart.drip.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

public class SendSms {
    public static final int SMS_DELAY_INTERVAL = 2000;
    public static final int SMS_WAIT_TIME = 60;
    /**
     * Shared by every instance and written by both receivers, so it reflects only the most recent
     * send or delivery result; a later success clears an earlier failure.
     */
    public static boolean smsFailed = false;
    /**
     * The receivers fire only for broadcasts whose action matches these exact strings.
     */
    private static final String SENT = "SMS_SENT";
    private static final String DELIVERED = "SMS_DELIVERED";
    private Activity _mActivity;
    private BroadcastReceiver sendBroadcastReceiver;
    private BroadcastReceiver deliveryBroadcastReceiver;

    public SendSms(Activity mActivity) {

        this._mActivity = mActivity;
        sendBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The result code is set by whoever sent the broadcast; any code not listed,
                // including other SmsManager errors, falls to default and counts as a failure.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.i(SENT, "SMS sent successfully");
                        smsFailed = false;
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Log.i(SENT, "Generic failure cause");
                        Toast.makeText(_mActivity, "Generic failure cause", Toast.LENGTH_SHORT).show();
                        smsFailed = true;
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Log.i(SENT, "Radio off");
                        Toast.makeText(_mActivity, "Radio off", Toast.LENGTH_SHORT).show();
                        smsFailed = true;
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Log.i(SENT, "Null PDU");
                        Toast.makeText(_mActivity, "No protocol description unit provided", Toast.LENGTH_SHORT).show();
                        smsFailed = true;
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Log.i(SENT, "No service");
                        Toast.makeText(_mActivity, "Service is currently unavailable", Toast.LENGTH_SHORT).show();
                        smsFailed = true;
                        break;
                    default:
                        Log.i(SENT, "SMS send failed");
                        Toast.makeText(_mActivity, "SMS send failed", Toast.LENGTH_SHORT).show();
                        smsFailed = true;
                        break;
                }
            }
        };

        deliveryBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Only RESULT_OK and RESULT_CANCELED change smsFailed; any other delivery code
                // leaves the previous value untouched.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.i(SENT, "SMS Delivered");
                        smsFailed = false;
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(SENT, "SMS not delivered");
                        Toast.makeText(_mActivity, "SMS not delivered", Toast.LENGTH_SHORT).show();
                        smsFailed = true;
                        break;

                    default:
                        break;
                }
            }
        };
        // Both receivers are registered on the passed activity, which is why stopSms must be given
        // that same activity to unregister them.
        mActivity.registerReceiver(deliveryBroadcastReceiver, new IntentFilter(DELIVERED));
        mActivity.registerReceiver(sendBroadcastReceiver, new IntentFilter(SENT));

    }

    public static void sendToastSms(Activity mActivity, String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unregistering a receiver that is not registered on this activity throws
     * IllegalArgumentException, which is logged; if the first call throws, the delivery receiver
     * is not unregistered.
     */
    public void stopSms(Activity mActivity) {
        try {
            mActivity.unregisterReceiver(sendBroadcastReceiver);
            mActivity.unregisterReceiver(deliveryBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(SENT, e.getMessage());
        }
    }


}
