/*
 * Creates a SendSms helper for the activity each time the fragment resumes and calls stopSms when
 * it pauses, tying the helper to the visible period.
 */
package com.smart.drip.fragment;

import android.app.Fragment;

import com.smart.drip.sms.SendSms;

public class Code extends Fragment {

    int mTryAttempt = 0;
    SendSms smsObject;

    @Override
    public void onResume() {
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }
}
