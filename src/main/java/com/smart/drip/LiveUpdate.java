/*
 * Shows a controller's live status screen, fetching it in one of four ways chosen by the stored
 * operation mode: a voice call handed to CommonMethods, a web service request whose JSON reply
 * arrives in callbackReturn, an SMS reply picked up by polling shared preferences every two
 * seconds, or a Wi-Fi socket exchange run in a background task. SMS and socket replies are
 * line-based text split on "$L" and parsed field by field into the text views. The parse reads
 * each line through a set of line-index fields, which ChangePosition shifts when the zone is off.
 * The preference keys smsReceived and smsBody are read by the polling loop and cleared by each
 * parse. onCreate must bind views and create helpers before the request starts, and onDestroy
 * cancels any pending poll.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.sms.SendSms;
import com.smart.drip.sms.WifiSocket;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that acts as the click listener for the back icon and as the ServiceConnector callback,
 * so web service replies come back to callbackReturn once getObjectConfiguration registers it.
 */
public class LiveUpdate extends AppBaseActivity implements View.OnClickListener,
        ServiceConnector.ServiceCallBack {
    /**
     * Result views; each parse only overwrites a view when its line matches the expected key, so
     * an unmatched line leaves the previous text in place.
     */
    TextView tvErrorView, tvZoneState, tvTimeState, tvAmpState, tvRed,
            tvYellow, tvBlue, tvC1, tvC2, tvC3, tvRedAmp, tvYellowAmp,
            tvBlueAmp, tvCsq, tvOperationMode, tvSmsCount, tvTcpState;
    TextView tvMotorState, tvModeStatus;
    LinearLayout llMsgView;
    ImageView ivBackIcon;
    ProgressDialog mProgressDialog;
    CommonMethods mCommonMethods;
    SendSms smsObject;
    /**
     * Command text passed to the Wi-Fi socket by ViewSocketData; it is unrelated to the smsBody
     * preference key of the same name.
     */
    String smsBody = "APPSTAT";
    /**
     * Number of two-second polls made for the current SMS request; sendToCotroller resets it and
     * CheckSMSRececived gives up at 60.
     */
    int mTryAttempt = 0;
    /**
     * Shared by every poll step, so removeCallbacksAndMessages(null) in onDestroy cancels
     * whichever poll is pending.
     */
    private final Handler mHandler = new Handler();
    ServiceConnector mServiceConnector;
    StartApplication mStartApplication;
    /**
     * Default indexes into the status lines, valid when the zone line reports a running zone;
     * ChangePosition rewrites all of them before each parse uses them, and the CSQ check may then
     * add one to the last four.
     */
    int rValuePostion = 2, yValuePostion = 3, bValuePostion = 4,
            c1ValuePostion = 5, c2ValuePostion = 6, c3ValuePostion = 7,
            raValuePostion = 8, yaValuePostion = 9, baKeyPostion = 10,
            csqValuePostion = 11, gprsValuePostion = 12, smsCountPostion = 13,
            tcpStatePostion = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_update);
        // Views and helper objects must exist before getLiveUpdates runs, since it uses the
        // progress dialog, CommonMethods and the ServiceConnector callback set up here.
        getWidgetConfiguration();
        getObjectConfiguration();
        registerBaseActivityReceiver();
        getLiveUpdates();
    }

    /**
     * Parses a plain SMS reply: text before "$L" is newline-separated status lines, and text after
     * it is a comma list whose items 1 to 3 are motor state, amp state and mode status. Any
     * exception from a short line or missing item is caught and ignored, so views filled before
     * the failing step keep their new text and the rest keep the old.
     */
    private void readSMSData(String smsReceived) {
        // Empties the stored message and received flag so nothing from this reply stays in the
        // shared preference keys.
        PreferenceConnector.writeString(LiveUpdate.this, "intialSMS", "");
        PreferenceConnector.writeString(LiveUpdate.this, "smsBody", "");
        PreferenceConnector.writeBoolean(LiveUpdate.this, "smsReceived", false);

        try {
            tvErrorView.setVisibility(View.GONE);
            llMsgView.setVisibility(View.VISIBLE);
            String s = smsReceived.trim();
            // split takes a regex, so the dollar sign is escaped; with no "$L" the array has one
            // element and nothing is parsed, leaving the empty message view visible.
            String[] mArray = s.split("\\$L");
            if (mArray.length > 1) {
                String modeBody = mArray[0];
                // Item 0 of the comma list is not displayed; fewer than four items throws and ends
                // the parse.
                String[] modeStatus = mArray[1].split(",");
                String motorState = modeStatus[1];
                String ampState = modeStatus[2];
                String modeStatusResponse = modeStatus[3];
                tvMotorState.setText(motorState);
                tvAmpState.setText(ampState);
                tvModeStatus.setText(modeStatusResponse);
                String resBody = modeBody;
                String[] countWords = resBody.split("\\r?\\n");
                Log.i("Array", countWords.toString());

                String zoneInfo = countWords[0];
                String timeInfo = countWords[1];
                // Zone line layout by fixed offsets: for "x05V=abc", zoneNo is "05", zoneStatus
                // "V=" and zoneResponse "abc"; a line shorter than five characters throws.
                String zoneNo = zoneInfo.substring(1, 3);
                String zoneStatus = zoneInfo.substring(3, 5);
                String zoneResponse = zoneInfo.substring(5, zoneInfo.length());

                // Trimming turns a "V " status into "V", which gets an "=" added in the display:
                // "x05V abc" shows "05 ZONE=abc", while "x05V=abc" shows "05 ZONEabc".
                zoneStatus = zoneStatus.trim();
                if (zoneStatus.equals("V=")) {
                    String strResponse = zoneNo + " ZONE" + zoneResponse;
                    tvZoneState.setText(strResponse);
                    // Every branch calls ChangePosition, which also undoes any CSQ shift left by
                    // the previous parse, since the position fields persist between calls.
                    ChangePosition(0);
                } else if (zoneStatus.equals("V")) {
                    String strResponse = zoneNo + " ZONE=" + zoneResponse;
                    tvZoneState.setText(strResponse);
                    ChangePosition(0);
                } else {
                    String strResponse = zoneNo + " ZONE OFF";
                    tvZoneState.setText(strResponse);
                    ChangePosition(1);
                }

                tvTimeState.setText(timeInfo);

                // Phase voltages: only lines keyed R=, Y= or B= are shown, as the four characters
                // after the key, e.g. "R=2301" shows "R 2301 V".
                String rValue = countWords[rValuePostion];
                String yValue = countWords[yValuePostion];
                String bValue = countWords[bValuePostion];
                String rKey = rValue.substring(0, 2);
                String yKey = yValue.substring(0, 2);
                String bKey = bValue.substring(0, 2);

                if (rKey.equals("R=")) {
                    String rv = rValue.substring(2, 6);
                    tvRed.setText("R" + " " + rv + " " + "V");
                }

                if (yKey.equals("Y=")) {
                    String yv = yValue.substring(2, 6);
                    tvYellow.setText("Y" + " " + yv + " " + "V");
                }

                if (bKey.equals("B=")) {
                    String bv = bValue.substring(2, 6);
                    tvBlue.setText("B" + " " + bv + " " + "V");
                }

                // Line-to-line readings use three-character keys and take the four characters
                // after them, e.g. "RY=4001" shows "RY 4001 V".
                String c1Value = countWords[c1ValuePostion];
                String c2Value = countWords[c2ValuePostion];
                String c3Value = countWords[c3ValuePostion];
                String c1Key = c1Value.substring(0, 3);
                String c2Key = c2Value.substring(0, 3);
                String c3Key = c3Value.substring(0, 3);

                if (c1Key.equals("RY=")) {
                    String c1v = c1Value.substring(3, 7);
                    tvC1.setText("RY" + " " + c1v + " " + "V");
                }
                if (c2Key.equals("YB=")) {
                    String c2v = c2Value.substring(3, 7);
                    tvC2.setText("YB" + " " + c2v + " " + "V");
                }
                if (c3Key.equals("BR=")) {
                    String c3v = c3Value.substring(3, 7);
                    tvC3.setText("BR" + " " + c3v + " " + "V");
                }

                // These lines reuse the R=, Y= and B= keys but take five characters and are
                // labelled C1 to C3 with an A suffix, e.g. "R=12.50" shows "C1 12.50 A".
                String raValue = countWords[raValuePostion];
                String yaValue = countWords[yaValuePostion];
                String baValue = countWords[baKeyPostion];
                String raKey = raValue.substring(0, 2);
                String yaKey = yaValue.substring(0, 2);
                String baKey = baValue.substring(0, 2);

                if (raKey.equals("R=")) {
                    String rav = raValue.substring(2, 7);
                    tvRedAmp.setText("C1" + " " + rav + " " + "A");
                }
                if (yaKey.equals("Y=")) {
                    String yav = yaValue.substring(2, 7);
                    tvYellowAmp.setText("C2" + " " + yav + " " + "A");
                }
                if (baKey.equals("B=")) {
                    String bav = baValue.substring(2, 7);
                    tvBlueAmp.setText("C3" + " " + bav + " " + "A");
                }

                if (!countWords[csqValuePostion].contains("CSQ=")) {
                    csqValuePostion++;
                    gprsValuePostion++;
                    smsCountPostion++;
                    tcpStatePostion++;
                }

                String csqValue = countWords[csqValuePostion];
                // Prefix checks use substring, so a line shorter than the key throws and aborts
                // all remaining fields, not just this one.
                String csqKey = csqValue.substring(0, 4);
                if (csqKey.equals("CSQ=")) {
                    String csqv = csqValue.substring(4, csqValue.length());
                    tvCsq.setText("CSQ" + " " + csqv);
                }

                String gprsValue = countWords[gprsValuePostion];
                String gprsKey = gprsValue.substring(0, 5);
                if (gprsKey.equals("GPRS=")) {
                    String gprsv = gprsValue.substring(5, gprsValue.length());
                    tvOperationMode.setText("GPRS" + " " + gprsv);
                }

                String smsCountValue = countWords[smsCountPostion];
                // The key "limitsmscount=" is 14 characters, so the count is everything from index
                // 14 on.
                String smsCountKey = smsCountValue.substring(0, 14);
                if (smsCountKey.equals("limitsmscount=")) {
                    String smsv = smsCountValue.substring(14,
                            smsCountValue.length());
                    tvSmsCount.setText("Limit SMS Count" + " " + smsv);
                }

                String tcpStateValue = countWords[tcpStatePostion];
                String tcpStateKey = tcpStateValue.substring(0, 8);
                if (tcpStateKey.equals("TCPSTAT=")) {
                    String tcpv = tcpStateValue.substring(8,
                            tcpStateValue.length());
                    tvTcpState.setText("TCPSTAT" + " " + tcpv);
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Sets every line index to its default minus zonevalue: 0 restores the defaults and 1 shifts
     * each index one line earlier; callers pass only 0 or 1.
     */
    private void ChangePosition(int zonevalue) {
        rValuePostion = 2 - zonevalue;
        yValuePostion = 3 - zonevalue;
        bValuePostion = 4 - zonevalue;
        c1ValuePostion = 5 - zonevalue;
        c2ValuePostion = 6 - zonevalue;
        c3ValuePostion = 7 - zonevalue;
        raValuePostion = 8 - zonevalue;
        yaValuePostion = 9 - zonevalue;
        baKeyPostion = 10 - zonevalue;
        csqValuePostion = 11 - zonevalue;
        gprsValuePostion = 12 - zonevalue;
        smsCountPostion = 13 - zonevalue;
        tcpStatePostion = 14 - zonevalue;
    }

    /**
     * Parses a socket reply with the same line rules as readSMSData, with two differences. The
     * part before "$L" is split again on "$D", and only the text after "$D" holds the status
     * lines. A reply without "$L" shows the live_updated_response message instead of leaving the
     * view empty, and exceptions are printed rather than ignored.
     */
    private void readSocketData(String smsReceived) {
        PreferenceConnector.writeString(LiveUpdate.this, "intialSMS", "");
        PreferenceConnector.writeString(LiveUpdate.this, "smsBody", "");
        PreferenceConnector.writeBoolean(LiveUpdate.this, "smsReceived", false);
        try {
            String s = smsReceived.trim();
            System.out.println("SMS BODYYY=" + s);
            String[] mArray = s.split("\\$L");
            int sizeSms = mArray.length;
            System.out.println("SMS SIZE=" + sizeSms);
            if (sizeSms > 1) {
                tvErrorView.setVisibility(View.GONE);
                llMsgView.setVisibility(View.VISIBLE);

                String modeBody = mArray[0];
                // modeBody1[1] must exist, so a reply with "$L" but no "$D" throws here, after the
                // visibility change but before any reading is shown.
                String[] modeBody1 = modeBody.split("\\$D");
                modeBody = modeBody1[0];
                String zoneValue = modeBody1[1];

                String[] modeStatus = mArray[1].split(",");
                String motorState = modeStatus[1];
                String ampState = modeStatus[2];
                String modeStatusResponse = modeStatus[3];
                tvMotorState.setText(motorState);
                tvAmpState.setText(ampState);
                tvModeStatus.setText(modeStatusResponse);
                String resBody = zoneValue;
                String[] countWords = resBody.split("\\r?\\n");
                Log.i("Array", countWords.toString());

                String zoneInfo = countWords[0];
                String timeInfo = countWords[1];
                String zoneNo = zoneInfo.substring(1, 3);
                String zoneStatus = zoneInfo.substring(3, 5);
                String zoneResponse = zoneInfo.substring(5, zoneInfo.length());

                zoneStatus = zoneStatus.trim();
                System.out.println("zoneInfo@@" + zoneResponse + "@@@@@@="
                        + zoneStatus);
                // Unlike readSMSData, the "=" is added only when zoneResponse has none, for either
                // status: "x05V=abc" and "x05V abc" both show "05 ZONE=abc", while "x05V==1" shows
                // "05 ZONE=1".
                if (zoneStatus.equals("V=")) {
                    if (zoneResponse.contains("=")) {
                        String strResponse = zoneNo + " ZONE" + zoneResponse;
                        tvZoneState.setText(strResponse);
                        ChangePosition(0);
                    } else {
                        String strResponse = zoneNo + " ZONE=" + zoneResponse;
                        tvZoneState.setText(strResponse);
                        ChangePosition(0);
                    }
                } else if (zoneStatus.equals("V")) {
                    if (zoneResponse.contains("=")) {
                        String strResponse = zoneNo + " ZONE" + zoneResponse;
                        tvZoneState.setText(strResponse);
                        ChangePosition(0);
                    } else {
                        String strResponse = zoneNo + " ZONE=" + zoneResponse;
                        tvZoneState.setText(strResponse);
                        ChangePosition(0);
                    }

                } else {
                    String strResponse = zoneNo + " ZONE OFF";
                    tvZoneState.setText(strResponse);
                    ChangePosition(1);
                }
                tvTimeState.setText(timeInfo);

                // From here on the field parsing, key checks and offsets match readSMSData,
                // including the CSQ fallback shift.
                String rValue = countWords[rValuePostion];
                String yValue = countWords[yValuePostion];
                String bValue = countWords[bValuePostion];
                String rKey = rValue.substring(0, 2);
                String yKey = yValue.substring(0, 2);
                String bKey = bValue.substring(0, 2);

                if (rKey.equals("R=")) {
                    String rv = rValue.substring(2, 6);
                    tvRed.setText("R" + " " + rv + " " + "V");
                }

                if (yKey.equals("Y=")) {
                    String yv = yValue.substring(2, 6);
                    tvYellow.setText("Y" + " " + yv + " " + "V");
                }

                if (bKey.equals("B=")) {
                    String bv = bValue.substring(2, 6);
                    tvBlue.setText("B" + " " + bv + " " + "V");
                }

                String c1Value = countWords[c1ValuePostion];
                String c2Value = countWords[c2ValuePostion];
                String c3Value = countWords[c3ValuePostion];
                String c1Key = c1Value.substring(0, 3);
                String c2Key = c2Value.substring(0, 3);
                String c3Key = c3Value.substring(0, 3);

                if (c1Key.equals("RY=")) {
                    String c1v = c1Value.substring(3, 7);
                    tvC1.setText("RY" + " " + c1v + " " + "V");
                }
                if (c2Key.equals("YB=")) {
                    String c2v = c2Value.substring(3, 7);
                    tvC2.setText("YB" + " " + c2v + " " + "V");
                }
                if (c3Key.equals("BR=")) {
                    String c3v = c3Value.substring(3, 7);
                    tvC3.setText("BR" + " " + c3v + " " + "V");
                }

                String raValue = countWords[raValuePostion];
                String yaValue = countWords[yaValuePostion];
                String baValue = countWords[baKeyPostion];
                String raKey = raValue.substring(0, 2);
                String yaKey = yaValue.substring(0, 2);
                String baKey = baValue.substring(0, 2);

                if (raKey.equals("R=")) {
                    String rav = raValue.substring(2, 7);
                    tvRedAmp.setText("C1" + " " + rav + " " + "A");
                }
                if (yaKey.equals("Y=")) {
                    String yav = yaValue.substring(2, 7);
                    tvYellowAmp.setText("C2" + " " + yav + " " + "A");
                }
                if (baKey.equals("B=")) {
                    String bav = baValue.substring(2, 7);
                    tvBlueAmp.setText("C3" + " " + bav + " " + "A");
                }

                // Positions were reset by ChangePosition above, so this shift applies to this
                // reply only.
                if (!countWords[csqValuePostion].contains("CSQ=")) {
                    csqValuePostion++;
                    gprsValuePostion++;
                    smsCountPostion++;
                    tcpStatePostion++;
                }

                String csqValue = countWords[csqValuePostion];
                String csqKey = csqValue.substring(0, 4);
                if (csqKey.equals("CSQ=")) {
                    String csqv = csqValue.substring(4, csqValue.length());
                    tvCsq.setText("CSQ" + " " + csqv);
                }

                String gprsValue = countWords[gprsValuePostion];
                String gprsKey = gprsValue.substring(0, 5);
                if (gprsKey.equals("GPRS=")) {
                    String gprsv = gprsValue.substring(5, gprsValue.length());
                    tvOperationMode.setText("GPRS" + " " + gprsv);
                }

                String smsCountValue = countWords[smsCountPostion];
                String smsCountKey = smsCountValue.substring(0, 14);
                if (smsCountKey.equals("limitsmscount=")) {
                    String smsv = smsCountValue.substring(14,
                            smsCountValue.length());
                    tvSmsCount.setText("Limit SMS Count" + " " + smsv);
                }

                String tcpStateValue = countWords[tcpStatePostion];
                String tcpStateKey = tcpStateValue.substring(0, 8);
                if (tcpStateKey.equals("TCPSTAT=")) {
                    String tcpv = tcpStateValue.substring(8,
                            tcpStateValue.length());
                    tvTcpState.setText("TCPSTAT" + " " + tcpv);
                }

            } else {
                // A reply without "$L" shows the live_updated_response string in place of the
                // readings.
                tvErrorView.setVisibility(View.VISIBLE);
                llMsgView.setVisibility(View.GONE);
                tvErrorView
                        .setText(getString(R.string.live_updated_response));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the fetch path from the stored operationMode, which defaults to "SMS". Every path
     * except voice call first shows the progress dialog, and the reply handlers dismiss it.
     */
    private void getLiveUpdates() {
        String strControllerNo = PreferenceConnector.readString(this,
                "controllerSimNumber", "");
        boolean isRestModeOn = PreferenceConnector.readBoolean(this, "restMode",
                false);
        String strOperationMode = PreferenceConnector.readString(this,
                "operationMode", "SMS");
        if (!strOperationMode.equals(getString(R.string.voicecall))) {
            mProgressDialog = ProgressUtil.showDialog(this,
                    getString(R.string.loading_message));
            if (strOperationMode.equals(getResources().getString(R.string.sms))) {
                // sms
                if (isRestModeOn) {
                    // In SMS mode with restMode on, the reading comes through the web service
                    // instead of an SMS, and the reply arrives in callbackReturn.
                    new GetLiveUpdate().execute();
                } else {
                    // Otherwise the reply is awaited by polling the shared preferences set up in
                    // sendToCotroller.
                    SendSms.sendToastSms(this,
                            getString(R.string.message_live_sms_sent));
                    sendToCotroller();
                }
            } else if (strOperationMode.equals(getResources().getString(
                    R.string.wap))
                    || strOperationMode.equals(getResources().getString(
                    R.string.wps))) {
                // wap/wps
                ViewSocketData mViewSocketData = new ViewSocketData();
                // WAP and WPS modes both use the Wi-Fi socket task.
                mViewSocketData.execute();
            }
        } else {
            // Voice call mode passes the stored controller SIM number to CommonMethods and shows
            // no dialog.
            mCommonMethods.voiceCallOperationMode(this, strControllerNo);
        }
    }

    /**
     * Prepares the shared keys for a new SMS reply: the received flag is cleared so an earlier
     * reply is not taken, smsBody is set to "1", and the attempt counter restarts before the first
     * poll is scheduled.
     */
    private void sendToCotroller() {
        PreferenceConnector.writeBoolean(LiveUpdate.this, "smsReceived", false);
        PreferenceConnector.writeString(LiveUpdate.this, "smsBody", "1");
        mTryAttempt = 0;
        CheckSMSRececived();
    }

    /**
     * Polls every 2 seconds, up to 60 times (about 120 seconds). The Handler is created with the
     * activity on the UI thread, so the runnable can update views; onDestroy ends the polling.
     */
    private void CheckSMSRececived() {
        // Each call schedules one check, and the check calls this method again only when it finds
        // no reply, failure or timeout, so at most one poll is pending at a time.
        mTryAttempt++;
        Log.i("mTryAttempt", "" + mTryAttempt);
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // The flag is checked before the attempt limit, so a reply seen on the 60th check
                // is still shown. The body is cleared right after reading so it is used once; if
                // the flag is set but the body is empty, no further check is scheduled.
                if (PreferenceConnector.readBoolean(LiveUpdate.this, "smsReceived",
                        false)) {
                    String smsReceived = PreferenceConnector.readString(
                            LiveUpdate.this, "smsBody", "");
                    PreferenceConnector.writeString(LiveUpdate.this, "smsBody", "");
                    if (!smsReceived.equals("")) {
                        mProgressDialog.dismiss();
                        llMsgView.setVisibility(View.VISIBLE);
                        tvErrorView.setVisibility(View.GONE);
                        readSMSData(smsReceived);
                    }
                } else if (mTryAttempt >= 60) {
                    mProgressDialog.dismiss();
                    AlertDialogView elert_dialog = new AlertDialogView(
                            LiveUpdate.this, getString(R.string.warning),
                            getString(R.string.controller_reponse_failed));
                    elert_dialog.show();
                } else if (SendSms.smsFailed) {
                    mProgressDialog.dismiss();
                } else {
                    CheckSMSRececived();
                }
            }
        };
        mHandler.postDelayed(mRunnable, 2000L);
    }

    /**
     * Runs the web service request off the UI thread; it returns nothing itself because
     * ServiceConnector reports the reply through callbackReturn.
     */
    private class GetLiveUpdate extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String strControllerType = PreferenceConnector.readString(
                    LiveUpdate.this, "controllerType", "OWN");
            String strUserId = PreferenceConnector.readString(LiveUpdate.this,
                    "user_id", "0");
            String strControllerId = PreferenceConnector.readString(
                    LiveUpdate.this, "controllerId", "0");
            // Own controllers are queried with the logged-in user id and shared ones with the
            // stored shareUserId; the controller id is the same in both cases, and missing keys
            // fall back to "0".
            if (strControllerType.equals("OWN")) {
                mServiceConnector.getLiveUpdate(strUserId, strControllerId);
            } else {
                String strShareUserId = PreferenceConnector.readString(
                        LiveUpdate.this, "shareUserId", "0");
                mServiceConnector.getLiveUpdate(strShareUserId, strControllerId);
            }
            return null;
        }
    }

    /**
     * Passes the APPSTAT command to WifiSocket in the background and handles the JSON reply on the
     * UI thread.
     */
    private class ViewSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg0) {
            return WifiSocket.getSocketReceive(LiveUpdate.this,
                    smsBody);
        }

        @Override
        protected void onPostExecute(String resultSocket) {
            super.onPostExecute(resultSocket);
            StartApplication mStartApplication = new StartApplication();

            try {
                // The JSON key names come from StartApplication fields. Status 200 passes the
                // message text to readSocketData, any other status shows the message as the error,
                // and a JSON parse failure shows the exception text; every branch closes the
                // dialog.
                JSONObject json = new JSONObject(resultSocket);
                int statusCode = json.getInt(mStartApplication.code);

                if (statusCode == 200) {
                    mProgressDialog.dismiss();
                    String messageResponse = json
                            .getString(mStartApplication.message);
                    tvErrorView.setVisibility(View.GONE);
                    llMsgView.setVisibility(View.VISIBLE);
                    readSocketData(messageResponse);
                } else {
                    mProgressDialog.dismiss();
                    String messageResponse = json
                            .getString(mStartApplication.message);
                    tvErrorView.setVisibility(View.VISIBLE);
                    llMsgView.setVisibility(View.GONE);
                    tvErrorView.setText(messageResponse);
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                tvErrorView.setVisibility(View.VISIBLE);
                llMsgView.setVisibility(View.GONE);
                tvErrorView.setText(e.toString());
            }
        }
    }

    /* WIDGET CONFIGURATION */
    private void getWidgetConfiguration() {
        tvErrorView = (TextView) findViewById(R.id.error_text);
        llMsgView = (LinearLayout) findViewById(R.id.ll_msg_view);
        ivBackIcon = (ImageView) findViewById(R.id.iv_back_icon);
        ivBackIcon.setOnClickListener(this);
        // The SendSms instance is kept for onStop, which calls stopSms on it.
        smsObject = new SendSms(this);

        // Both the error text and the readings stay hidden until a reply decides which one to
        // show.
        llMsgView.setVisibility(View.GONE);
        tvErrorView.setVisibility(View.GONE);

        tvMotorState = (TextView) findViewById(R.id.tv_motor_state);
        tvZoneState = (TextView) findViewById(R.id.tv_zone_state);
        tvTimeState = (TextView) findViewById(R.id.tv_time_state);
        tvAmpState = (TextView) findViewById(R.id.tv_amp_state);

        tvRed = (TextView) findViewById(R.id.tv_red);
        tvYellow = (TextView) findViewById(R.id.tv_yellow);
        tvBlue = (TextView) findViewById(R.id.tv_blue);
        tvC1 = (TextView) findViewById(R.id.tv_c1);
        tvC2 = (TextView) findViewById(R.id.tv_c2);
        tvC3 = (TextView) findViewById(R.id.tv_c3);
        tvRedAmp = (TextView) findViewById(R.id.tv_red_amp);
        tvYellowAmp = (TextView) findViewById(R.id.tv_yellow_amp);
        tvBlueAmp = (TextView) findViewById(R.id.tv_blue_amp);
        tvCsq = (TextView) findViewById(R.id.tv_csq);
        tvOperationMode = (TextView) findViewById(R.id.tv_operation_mode);
        tvSmsCount = (TextView) findViewById(R.id.tv_sms_count);
        tvTcpState = (TextView) findViewById(R.id.tv_tcp_state);
        tvModeStatus = (TextView) findViewById(R.id.tv_mode_status);

    }

    /* OBJECT CONFIGURATION */
    private void getObjectConfiguration() {
        mCommonMethods = new CommonMethods();
        mServiceConnector = new ServiceConnector();
        // Registering here routes web service replies to callbackReturn; GetLiveUpdate depends on
        // this having run first.
        mServiceConnector.registerCallback(this);
        mStartApplication = new StartApplication();
    }

    @Override
    protected void onDestroy() {
        // Pending polls are removed before teardown so no check runs against the views or dialog
        // of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    @Override
    public void onClick(View view) {
        // Only the back icon uses this listener, and it closes the screen.
        switch (view.getId()) {
            case R.id.iv_back_icon:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        // stopSms runs each time the screen stops, including when another activity covers it, not
        // only when it finishes.
        smsObject.stopSms(this);
        super.onStop();
    }

    /**
     * Web service reply handler. Code and message are read before the status check, and for status
     * 200 the data field is itself a JSON string parsed a second time. Any missing key among those
     * read throws JSONException, and the error view then shows its message instead of the
     * readings.
     */
    @Override
    public void callbackReturn(String response) {
        try {
            String zoneStatus2;
            JSONObject joResponse = new JSONObject(response);
            int statusCode = joResponse.getInt(mStartApplication.code);
            String messageResponse = joResponse
                    .getString(mStartApplication.message);

            if (statusCode == 200) {

                tvErrorView.setVisibility(View.GONE);
                llMsgView.setVisibility(View.VISIBLE);
                mProgressDialog.dismiss();
                String messageObject = joResponse
                        .getString(mStartApplication.data);

                JSONObject joMessageObject = new JSONObject(messageObject);
                String zoneStatus = joMessageObject.getString("zoneStatus");
                String programNo = joMessageObject.getString("programNo");
                String zoneTime = joMessageObject.getString("zoneTime");
                String modeStatus = joMessageObject.getString("modeStatus");
                String ampState = joMessageObject.getString("ampState");
                String motorState = joMessageObject.getString("motorState");

                String tcpStat = joMessageObject.getString("tcpStat");
                String smsCnt = joMessageObject.getString("smsCnt");
                String gprs = joMessageObject.getString("gprs");
                String csq = joMessageObject.getString("csq");
                String c3 = joMessageObject.getString("c3");
                String c2 = joMessageObject.getString("c2");
                String c1 = joMessageObject.getString("c1");
                String bA = joMessageObject.getString("bA");
                String yA = joMessageObject.getString("yA");
                String rA = joMessageObject.getString("rA");

                String y = joMessageObject.getString("y");
                String b = joMessageObject.getString("b");
                String r = joMessageObject.getString("r");

                // Values are shown as sent, without the key checks or unit labels used for SMS and
                // socket replies.
                tvMotorState.setText(motorState);
                tvAmpState.setText(ampState);

                tvOperationMode.setText(gprs);
                tvSmsCount.setText(smsCnt);
                tvTcpState.setText(tcpStat);
                tvCsq.setText(csq);
                tvModeStatus.setText(modeStatus);
                tvC1.setText(c1);
                tvC2.setText(c2);
                tvC3.setText(c3);
                tvRed.setText(r);
                tvYellow.setText(y);
                tvBlue.setText(b);
                tvRedAmp.setText(rA);
                tvYellowAmp.setText(yA);
                tvBlueAmp.setText(bA);

                try {
                    // zoneStatus holds zone text and time joined by a comma, e.g. "abc,xyz" shows
                    // "abc" as zone and "xyz" as time; without a comma the exception is ignored
                    // and both views keep their old text.
                    String[] results = zoneStatus.split(",");
                    zoneStatus2 = results[0];
                    String tStamp2 = results[1];

                    tvZoneState.setText(zoneStatus2);
                    tvTimeState.setText(tStamp2);
                } catch (Exception ex) {
                }

            } else if (statusCode == 502) {
                // Status 502 and every other non-200 status are handled the same way: the server
                // message replaces the readings.
                mProgressDialog.dismiss();
                llMsgView.setVisibility(View.GONE);
                tvErrorView.setVisibility(View.VISIBLE);
                tvErrorView.setText(messageResponse);
            } else {
                mProgressDialog.dismiss();
                llMsgView.setVisibility(View.GONE);
                tvErrorView.setVisibility(View.VISIBLE);
                tvErrorView.setText(messageResponse);
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            llMsgView.setVisibility(View.GONE);
            tvErrorView.setVisibility(View.VISIBLE);
            tvErrorView.setText(e.getMessage());
        }
    }
}
