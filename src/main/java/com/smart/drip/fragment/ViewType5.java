/*
 * Edits four daily on/off timers and one on/off toggle for a single controller setting, then sends
 * each change through the server connector in SMS mode, over a Wi-Fi socket in WAP/WPS mode, or
 * hands off to a voice call. On creation it binds the widgets, reads user and controller values
 * from preferences and parses a JSON argument into a confirmed ("prev") copy and a pending
 * ("current") copy of every timer and of the toggle. A send builds a command string in
 * mSendSocketData and records in mSendType which part changed. Replies from the server callback,
 * the socket task or the local database all reach sendResponse, which either commits the pending
 * values into the confirmed ones or writes the confirmed ones back into the fields. The stored
 * setting is a JSON object built by getSendData in the same shape that getViewData reads back.
 */
package com.smart.drip.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;
import com.smart.drip.R;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.sms.SendSms;
import com.smart.drip.sms.WifiSocket;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.sql.Time;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>ViewType5</h1>
 * Real Time Clock(RTC) Setting With Four On/Off Timers And A Toggle.
 * The Values Are Sent To The Controller By SMS, Wi-Fi Socket Or Voice Call.
 */

public class ViewType5 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    /**
     * These are the initialization and declaration for all global variabls
     */

    public final int API_SEND_STATUS = 1;
    /**
     * Selects which handler callbackReturn runs. It starts equal to API_SEND_STATUS, and every
     * assignment in this class sets it to that same value, so the check in callbackReturn passes
     * on every call.
     */
    public int API_TYPE = 1;
    /**
     * Shared by showNumberPicker and its anonymous listeners: it is seeded from the field text,
     * updated on each wheel change and written back on save, so it holds the value of the most
     * recently opened picker.
     */
    int mCurrentNumber;
    /**
     * No statement in this class assigns it, so it keeps Java's int default of 0 and the picker's
     * lower bound is 0 for both hours and minutes.
     */
    int mMinimum;
    int mMaximum;
    Boolean isInternetPresent = false;
    /**
     * The toggle is tracked in three "1"/"0" strings: mToggleChangeStatus follows the on-screen
     * switch, mToggleCurrentStatus is the value being sent, and mTogglePrevStatus is the last
     * confirmed value, used to restore the screen after a failed send.
     */
    String mToggleCurrentStatus = "0";
    String mTogglePrevStatus = "0";
    String mToggleChangeStatus = "0";
    String mTemplateJson = "";
    String mMenuItem = "";
    String mTemplateType = "";
    String mType = "";
    String mSendData = "";
    String mSmsFormat = "";
    /**
     * Each timer keeps a confirmed copy (mPrev...) and a pending copy (mCurrent...) as "HH:mm"
     * strings. A validated edit writes the pending copy, a 200 reply copies it into the confirmed
     * one, and a failed reply copies the confirmed one back.
     */
    String mPrevOnTime1 = "", mPrevOffTime1 = "";
    String mCurrentOnTime1 = "", mCurrentOffTime1 = "";
    String mPrevOnTime2 = "", mPrevOffTime2 = "";
    String mCurrentOnTime2 = "", mCurrentOffTime2 = "";
    String mPrevOnTime3 = "", mPrevOffTime3 = "";
    String mCurrentOnTime3 = "", mCurrentOffTime3 = "";
    String mPrevOnTime4 = "", mPrevOffTime4 = "";
    String mCurrentOnTime4 = "", mCurrentOffTime4 = "";
    /**
     * "1" to "4" name the timer being sent and "5" the toggle; sendStatus, sendResponse,
     * assignCurrentValues and changePrevStatus all branch on it, so it has to be set before
     * sendStatus runs.
     */
    String mSendType = "";
    String mReferenceId = "";
    String mToggleTypeLable = "";
    /**
     * Timer ids read from the stored data; validating a row sets its pending id to "1" to "4", and
     * getSendData writes the pending ids back into the stored JSON.
     */
    String mPrevId1 = "", mPrevId2 = "", mPrevId3 = "", mPrevId4 = "";
    String mCurrentId1 = "", mCurrentId2 = "", mCurrentId3 = "", mCurrentId4 = "";
    String mUserID = "";
    String mShareUserID = "";
    String mControllerID = "";
    String mOperationMode = "";
    /**
     * Command prefixes read from the smsFormat object only when mMenuSettingId is 126; for other
     * settings they stay empty, so a timer command is then only the "0N,hhmm,hhmm" part and a
     * toggle command is empty.
     */
    String mSmsOn = "";
    String mSmsOff = "";
    String mSmsState = "";
    String mControllerSimNumber = "";
    String mData = "";
    String mReceivedData = "";
    /**
     * Command built by sendStatus; it goes over the Wi-Fi socket in WAP/WPS mode and is also
     * passed to the server connector by SendStatus.
     */
    String mSendSocketData = "";
    int mMenuSettingId = 0;
    /**
     * Sync flag passed to DataBaseHelper.updateSetting: mSync (0) when the server path is used,
     * mNotSync (1) when the change was only stored locally because no connection was found.
     */
    int mSync = 0, mNotSync = 1;
    TextView tvToggleLable;
    EditText etRTCOnHourOne, etRTCOnMinsOne, etRTCOffHourOne, etRTCOffMinsOne, etRTCOnHourTwo, etRTCOnMinsTwo,
            etRTCOffHourTwo, etRTCOffMinsTwo, etRTCOnHourThree, etRTCOnMinsThree, etRTCOffHourThree, etRTCOffMinsThree,
            etRTCOnHourFour, etRTCOnMinsFour, etRTCOffHourFour, etRTCOffMinsFour;
    ImageView imgRTCSendTimeOne, imgRTCSendTimeTwo, imgRTCSendTimeThree, imgRTCSendTimeFour, imgRTCToggleStatus;
    Button btnRTCCancel, btnRTCSend;
    CommonMethods mCommonMethods;
    /**
     * Created in sendStatus for SMS and Wi-Fi sends and dismissed in sendResponse or in the socket
     * task's failure paths.
     */
    ProgressDialog mProgressDialog;
    SendSms smsObject;
    /**
     * These are the object initialisation for all class objects
     */
    StartApplication mStartApplication;
    ConnectionDetector mConnectionDetector;
    ServiceConnector mServiceConnector;


    /**
     * @param id  Timer Id
     * @param on  On Time State For Setting Timer Data
     * @param off Off Time State For Setting Timer Data
     * @return Contains Setting Timer Information
     */


    private static JSONObject getJsonObjectValue(String id, String on, String off) {
        // Key names come from fields of a fresh StartApplication, the same keys getViewData reads.
        // Example: id "1", on "06:30", off "18:45" gives one object mapping the id, on-time and
        // off-time keys to those values. A JSONException is only logged and the possibly
        // incomplete object is still returned.
        StartApplication jsonString = new StartApplication();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(jsonString.id, id);
            jsonObject.put(jsonString.onTime, on);
            jsonObject.put(jsonString.offTime, off);
        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage().toString());
        }
        return jsonObject;
    }

    /**
     * <h1>onResume</h1>
     * Creates The SMS Helper When The Fragment Is Visible To The User
     */

    @Override
    public void onResume() {
        // The helper is made on each resume and stopped on each pause, so onPause relies on
        // onResume having run first to make smsObject non-null.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    /**
     * <h1>onPause</h1>
     * Stops The SMS Helper When The Fragment Is Paused
     */

    @Override
    public void onPause() {
        // Stops the helper created in onResume before the fragment leaves the foreground.
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    /**
     * @param inflater Inflate The Setting Type 5 Layout To This Fragment
     * @return Returns View With Setting Type 5 Layout
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: getViewData, reached through getIntentValues, writes into the widgets
        // bound by getWidgetConfiguration and uses mStartApplication and mConnectionDetector
        // created by getObjectCreation.
        View view = inflater.inflate(R.layout.view_type5, null);
        getWidgetConfiguration(view);
        getObjectCreation();
        getIntentValues();
        return view;
    }

    /**
     * <h1>getWidgetConfiguration</h1>
     * Binds The Layout Widgets And Registers The Click Listeners
     *
     * @param view
     * @see EditText
     * @see Button
     * @see TextView
     * @see ImageView
     */
    private void getWidgetConfiguration(View view) {
        // Each timer row has four fields (on hour, on minute, off hour, off minute) plus a send
        // image; this fragment is the single click listener for all of them and for the toggle and
        // both buttons, so onClick dispatches on the view id.
        tvToggleLable = (TextView) view.findViewById(R.id.labelrtc);
        etRTCOnHourOne = (EditText) view.findViewById(R.id.on_hour_type61);
        etRTCOnMinsOne = (EditText) view.findViewById(R.id.on_mins_type61);
        etRTCOffHourOne = (EditText) view.findViewById(R.id.off_hour_type61);
        etRTCOffMinsOne = (EditText) view.findViewById(R.id.off_mins_type61);
        imgRTCSendTimeOne = (ImageView) view.findViewById(R.id.send_time_type61);
        etRTCOnHourTwo = (EditText) view.findViewById(R.id.on_hour_type62);
        etRTCOnMinsTwo = (EditText) view.findViewById(R.id.on_mins_type62);
        etRTCOffHourTwo = (EditText) view.findViewById(R.id.off_hour_type62);
        etRTCOffMinsTwo = (EditText) view.findViewById(R.id.off_mins_type62);
        imgRTCSendTimeTwo = (ImageView) view.findViewById(R.id.send_time_type62);
        etRTCOnHourThree = (EditText) view.findViewById(R.id.on_hour_type63);
        etRTCOnMinsThree = (EditText) view.findViewById(R.id.on_mins_type63);
        etRTCOffHourThree = (EditText) view.findViewById(R.id.off_hour_type63);
        etRTCOffMinsThree = (EditText) view.findViewById(R.id.off_mins_type63);
        imgRTCSendTimeThree = (ImageView) view.findViewById(R.id.send_time_type63);
        etRTCOnHourFour = (EditText) view.findViewById(R.id.on_hour_type64);
        etRTCOnMinsFour = (EditText) view.findViewById(R.id.on_mins_type64);
        etRTCOffHourFour = (EditText) view.findViewById(R.id.off_hour_type64);
        etRTCOffMinsFour = (EditText) view.findViewById(R.id.off_mins_type64);
        imgRTCSendTimeFour = (ImageView) view.findViewById(R.id.send_time_type64);
        imgRTCToggleStatus = (ImageView) view.findViewById(R.id.img_toggle_type6);
        btnRTCCancel = (Button) view.findViewById(R.id.btn_cancel_type6);
        btnRTCSend = (Button) view.findViewById(R.id.btn_send_type6);
        btnRTCCancel.setOnClickListener(this);
        btnRTCSend.setOnClickListener(this);
        imgRTCSendTimeOne.setOnClickListener(this);
        imgRTCSendTimeTwo.setOnClickListener(this);
        imgRTCSendTimeThree.setOnClickListener(this);
        imgRTCSendTimeFour.setOnClickListener(this);
        imgRTCToggleStatus.setOnClickListener(this);
        etRTCOnHourOne.setOnClickListener(this);
        etRTCOnMinsOne.setOnClickListener(this);
        etRTCOffHourOne.setOnClickListener(this);
        etRTCOffMinsOne.setOnClickListener(this);
        etRTCOnHourTwo.setOnClickListener(this);
        etRTCOnMinsTwo.setOnClickListener(this);
        etRTCOffHourTwo.setOnClickListener(this);
        etRTCOffMinsTwo.setOnClickListener(this);
        etRTCOnHourThree.setOnClickListener(this);
        etRTCOnMinsThree.setOnClickListener(this);
        etRTCOffHourThree.setOnClickListener(this);
        etRTCOffMinsThree.setOnClickListener(this);
        etRTCOnHourFour.setOnClickListener(this);
        etRTCOnMinsFour.setOnClickListener(this);
        etRTCOffHourFour.setOnClickListener(this);
        etRTCOffMinsFour.setOnClickListener(this);
    }

    /**
     * <h1>getObjectCreation</h1>
     * Creates The Helper Objects And Registers The Service Callback
     */

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mCommonMethods = new CommonMethods();
        // Registers this fragment as the connector's ServiceCallBack, whose method is
        // callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mStartApplication = new StartApplication();
    }

    /**
     * <h1>getIntentValues</h1>
     * <p>
     * Reads The Stored User And Controller Values And The Fragment Arguments
     */

    private void getIntentValues() {
        // Defaults when nothing was stored: "0" for the user, shared user and controller ids, an
        // empty SIM number and "SMS" as the operation mode.
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
        try {
            // Any exception raised while reading the arguments or inside getViewData is caught
            // here and only logged, so a missing Bundle or "data" string leaves the screen with
            // empty fields.
            Bundle bundle = this.getArguments();
            mData = bundle.getString("data");
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }
    }

    /**
     * @param data The Parameter Contains Setting Timer Data
     * @see JSONException
     * ViewData - Contains Menu Item, Reference Id, Menu Setting Id, Sms Format, Received Sms Data .etc.,
     */

    private void getViewData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Every key must be present: getInt and getString throw JSONException on a missing
            // key, which ends parsing there and skips the timer setup and the database update
            // below.
            mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
            mReferenceId = jsonObject.getString(mStartApplication.referenceId);
            mMenuItem = jsonObject.getString(mStartApplication.menuItem);
            mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
            mReceivedData = jsonObject.getString(mStartApplication.receivedData);
            mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
            mTemplateType = jsonObject.getString(mStartApplication.templateType);
            mSendData = jsonObject.getString(mStartApplication.sendData);
            /**
             * On, Off And State SMS Formats Are Only Read For Menu Setting 126
             */
            if (mMenuSettingId == 126) {
                // The smsFormat string is itself JSON; its three keys give the on prefix, the off
                // prefix and the timer-state prefix that sendStatus uses.
                JSONObject smsFormatObject = new JSONObject(mSmsFormat);
                mSmsOn = smsFormatObject.getString("LSET023");
                mSmsOff = smsFormatObject.getString("LSET024");
                mSmsState = smsFormatObject.getString("LSET025");
            }
            // An empty sendData means no timers were stored: only the label from the template JSON
            // is shown and the toggle image is set to off, while the timer fields and all
            // prev/current values stay empty.
            if (mSendData.equals("")) {
                JSONObject jsontemplatejson = new JSONObject(mTemplateJson);
                mToggleTypeLable = jsontemplatejson.getString(mStartApplication.toggleType);
                tvToggleLable.setText(mToggleTypeLable);
                imgRTCToggleStatus.setImageResource(R.drawable.off_light);
            } else {
                JSONObject senddataObject = new JSONObject(mSendData);
                // The Time value is a string holding a JSON array read at indices 0 to 3; a
                // shorter array makes getJSONObject throw, leaving the later timers, the toggle
                // and the database update unset.
                String time = senddataObject.getString(mStartApplication.Time);
                JSONArray jsonArray = new JSONArray(time);
                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                mPrevId1 = jsonObject1.getString(mStartApplication.id);
                // Confirmed and pending copies start equal, so a failed send later restores
                // exactly what was loaded.
                mCurrentId1 = mPrevId1;
                mPrevOnTime1 = jsonObject1.getString(mStartApplication.onTime);
                mPrevOffTime1 = jsonObject1.getString(mStartApplication.offTime);
                mCurrentOnTime1 = mPrevOnTime1;
                mCurrentOffTime1 = mPrevOffTime1;
                setFirstData(mPrevOnTime1, mPrevOffTime1);
                JSONObject jsonObject2 = jsonArray.getJSONObject(1);
                mPrevId2 = jsonObject2.getString(mStartApplication.id);
                mCurrentId2 = mPrevId2;
                mPrevOnTime2 = jsonObject2.getString(mStartApplication.onTime);
                mPrevOffTime2 = jsonObject2.getString(mStartApplication.offTime);
                mCurrentOnTime2 = mPrevOnTime2;
                mCurrentOffTime2 = mPrevOffTime2;
                setSecondData(mPrevOnTime2, mPrevOffTime2);
                JSONObject jsonObject3 = jsonArray.getJSONObject(2);
                mPrevId3 = jsonObject3.getString(mStartApplication.id);
                mCurrentId3 = mPrevId3;
                mPrevOnTime3 = jsonObject3.getString(mStartApplication.onTime);
                mPrevOffTime3 = jsonObject3.getString(mStartApplication.offTime);
                mCurrentOnTime3 = mPrevOnTime3;
                mCurrentOffTime3 = mPrevOffTime3;
                setThirdData(mPrevOnTime3, mPrevOffTime3);
                JSONObject jsonObject4 = jsonArray.getJSONObject(3);
                mPrevId4 = jsonObject4.getString(mStartApplication.id);
                mCurrentId4 = mPrevId4;
                mPrevOnTime4 = jsonObject4.getString(mStartApplication.onTime);
                mPrevOffTime4 = jsonObject4.getString(mStartApplication.offTime);
                mCurrentOnTime4 = mPrevOnTime4;
                mCurrentOffTime4 = mPrevOffTime4;
                setFourthData(mPrevOnTime4, mPrevOffTime4);
                // All three toggle strings start from the stored status, so the screen and the
                // pending value match until the user taps the toggle.
                mTogglePrevStatus = senddataObject.getString(mStartApplication.toggleStatus);
                mToggleTypeLable = senddataObject.getString(mStartApplication.toggleType);
                tvToggleLable.setText(mToggleTypeLable);
                mToggleCurrentStatus = mTogglePrevStatus;
                mToggleChangeStatus = mTogglePrevStatus;
                mType = senddataObject.getString(mStartApplication.type);
                // A status other than "1" or "0" leaves the image as the layout defines it.
                if (mTogglePrevStatus.equals("1")) {
                    imgRTCToggleStatus.setImageResource(R.drawable.on_light);
                }
                else if (mTogglePrevStatus.equals("0")) {
                    imgRTCToggleStatus.setImageResource(R.drawable.off_light);
                }
            }
            // When online, the values just received are written to the local database marked as
            // synced.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
            }
        } catch (JSONException e) {
            Log.i("Exception", e.getMessage());
        }
    }

    /**
     * Splits The HH:mm On And Off Times Into The Timer One Fields
     *
     * @param on  On Time State For Setting Timer Data
     * @param off Off Time State For Setting Timer Data
     */
    private void setFirstData(String on, String off) {
        // Empty defaults mean any part that cannot be parsed is shown blank. Example: "06:30"
        // splits into "06" and "30"; "0630" has no colon, so the hour gets "0630" and the minute
        // access throws, leaving the minute and both off fields blank; a null argument blanks all
        // four. The fields are set after the try in every case, overwriting earlier text.
        String onHour = "", offHour = "", onMins = "", offMins = "";
        try {
            String timerOn[] = on.split(":");
            onHour = timerOn[0];
            onMins = timerOn[1];
            String timerOff[] = off.split(":");
            offHour = timerOff[0];
            offMins = timerOff[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.i("mException", e.getMessage());
        } catch (NullPointerException e) {
            Log.i("mException", e.getMessage());
        } catch (Exception e) {
            Log.i("mException", e.getMessage());
        }
        etRTCOnHourOne.setText(onHour);
        etRTCOnMinsOne.setText(onMins);
        etRTCOffHourOne.setText(offHour);
        etRTCOffMinsOne.setText(offMins);
    }

    /**
     * Splits The HH:mm On And Off Times Into The Timer Two Fields
     *
     * @param on  On Time State For Setting Timer Data
     * @param off Off Time State For Setting Timer Data
     */
    private void setSecondData(String on, String off) {
        // Same splitting and blank-on-failure rules as setFirstData, applied to the timer two
        // fields.
        String onHour = "", offHour = "", onMins = "", offMins = "";
        try {
            String timerOn[] = on.split(":");
            onHour = timerOn[0];
            onMins = timerOn[1];
            String timerOff[] = off.split(":");
            offHour = timerOff[0];
            offMins = timerOff[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.i("mException", e.getMessage());
        } catch (NullPointerException e) {
            Log.i("mException", e.getMessage());
        } catch (Exception e) {
            Log.i("mException", e.getMessage());
        }
        etRTCOnHourTwo.setText(onHour);
        etRTCOnMinsTwo.setText(onMins);
        etRTCOffHourTwo.setText(offHour);
        etRTCOffMinsTwo.setText(offMins);
    }

    /**
     * Splits The HH:mm On And Off Times Into The Timer Three Fields
     *
     * @param on  On Time State For Setting Timer Data
     * @param off Off Time State For Setting Timer Data
     */

    private void setThirdData(String on, String off) {
        // Same splitting and blank-on-failure rules as setFirstData, applied to the timer three
        // fields.
        String onHour = "", offHour = "", onMins = "", offMins = "";
        try {
            String timerOn[] = on.split(":");
            onHour = timerOn[0];
            onMins = timerOn[1];
            String timerOff[] = off.split(":");
            offHour = timerOff[0];
            offMins = timerOff[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.i("mException", e.getMessage());
        } catch (NullPointerException e) {
            Log.i("mException", e.getMessage());
        } catch (Exception e) {
            Log.i("mException", e.getMessage());
        }
        etRTCOnHourThree.setText(onHour);
        etRTCOnMinsThree.setText(onMins);
        etRTCOffHourThree.setText(offHour);
        etRTCOffMinsThree.setText(offMins);
    }

    /**
     * Splits The HH:mm On And Off Times Into The Timer Four Fields
     *
     * @param on  On Time State For Setting Timer Data
     * @param off Off Time State For Setting Timer Data
     */

    private void setFourthData(String on, String off) {
        // Same splitting and blank-on-failure rules as setFirstData, applied to the timer four
        // fields.
        String onHour = "", offHour = "", onMins = "", offMins = "";
        try {
            String timerOn[] = on.split(":");
            onHour = timerOn[0];
            onMins = timerOn[1];
            String timerOff[] = off.split(":");
            offHour = timerOff[0];
            offMins = timerOff[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.i("mException", e.getMessage());
        } catch (NullPointerException e) {
            Log.i("mException", e.getMessage());
        } catch (Exception e) {
            Log.i("mException", e.getMessage());
        }
        etRTCOnHourFour.setText(onHour);
        etRTCOnMinsFour.setText(onMins);
        etRTCOffHourFour.setText(offHour);
        etRTCOffMinsFour.setText(offMins);
    }

    /**
     * <h1>sendStatus</h1>
     * <p>
     * This method provide features for controller communication
     *
     * @see R.string#sms (Operatin_mode = SMS)
     * @see R.string#wap (Operatin_mode = WAP)
     * @see R.string#wps (Operatin_mode = WPS)
     */

    private void sendStatus() {
        /**
         * This Condition Checks For Toggle Button Is Changed When Send Button
         * Is Clicked
         */
        if (mSendType.equals("5")) {
            // The toggle command is the on or off prefix as stored; if mToggleCurrentStatus is
            // neither "1" nor "0", mSendSocketData keeps whatever an earlier send left in it.
            if (mToggleCurrentStatus.equals("1")) {
                mSendSocketData = mSmsOn;
            }
            else if (mToggleCurrentStatus.equals("0")) {
                mSendSocketData = mSmsOff;
            }
        }
        /**
         * This Condition Checks For Timer One Is Changed When Send Time Button
         * Is Clicked
         */
        else if (mSendType.equals("1")) {
            // Timer command: two-digit timer number, then the on and off times with the colon
            // dropped. Example: on 06:30 and off 18:45 gives "01,0630,1845", appended after the
            // mSmsState prefix. The field text is used as typed, without trimming.
            String data = "01," + etRTCOnHourOne.getText().toString()
                    + etRTCOnMinsOne.getText().toString() + ","
                    + etRTCOffHourOne.getText().toString()
                    + etRTCOffMinsOne.getText().toString();
            mSendSocketData = mSmsState + data;
        }
        /**
         * This Condition Checks For Timer Two Is Changed When Send Time Button
         * Is Clicked
         */
        else if (mSendType.equals("2")) {
            // Same command layout as timer one, numbered "02" and taken from the timer two fields.
            String data = "02," + etRTCOnHourTwo.getText().toString()
                    + etRTCOnMinsTwo.getText().toString() + ","
                    + etRTCOffHourTwo.getText().toString()
                    + etRTCOffMinsTwo.getText().toString();
            mSendSocketData = mSmsState + data;
        }
        /**
         * This Condition Checks For Timer Three Is Changed When Send Time
         * Button Is Clicked
         */
        else if (mSendType.equals("3")) {
            // Same command layout as timer one, numbered "03" and taken from the timer three
            // fields.
            String data = "03," + etRTCOnHourThree.getText().toString()
                    + etRTCOnMinsThree.getText().toString() + ","
                    + etRTCOffHourThree.getText().toString()
                    + etRTCOffMinsThree.getText().toString();
            mSendSocketData = mSmsState + data;
        }
        /**
         * This Condition Checks For Timer Four Is Changed When Send Time Button
         * Is Clicked
         */
        else if (mSendType.equals("4")) {
            // Same command layout as timer one, numbered "04" and taken from the timer four
            // fields.
            String data = "04," + etRTCOnHourFour.getText().toString()
                    + etRTCOnMinsFour.getText().toString() + ","
                    + etRTCOffHourFour.getText().toString()
                    + etRTCOffMinsFour.getText().toString();
            mSendSocketData = mSmsState + data;
        }
        /**
         * This Means The Operation Mode Is Not Voice Call Mode
         */
        if (!mOperationMode.equals(getString(R.string.voicecall))) {
            /**
             * This Means SMS Operation Mode Is Running, Because Of Using Widely
             * For Useful Purpose When Network Is Not Available And Communicate
             * With Device.
             */
            if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
                // sendResponse dismisses this dialog, so both paths below that end in sendResponse
                // rely on it having been created here or in the Wi-Fi branch.
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                /**
                 * This Means Internet Connection Is Available And Service Calling
                 * Through API
                 */
                if (isInternetPresent) {
                    // Online, the server path is taken and the reply is expected through
                    // callbackReturn.
                    new SendStatus().execute();
                }
                /**
                 * This Means Internet Connection Is Not Available And Service
                 * Calling Through Local Database
                 */
                else {
                    // Offline, the full setting is rebuilt from the pending values and stored with
                    // mNotSync; the string returned by the database helper is then handled like a
                    // server reply, so sendResponse commits only if it parses to JSON with code
                    // 200.
                    mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mCurrentOnTime1, mCurrentOffTime1, mCurrentOnTime2, mCurrentOffTime2, mCurrentOnTime3, mCurrentOffTime3, mCurrentOnTime4, mCurrentOffTime4, mCurrentId1, mCurrentId2, mCurrentId3, mCurrentId4);
                    String result = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                    API_TYPE = API_SEND_STATUS;
                    callbackReturn(result);
                }
            }
            else if (mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))) {
                // WAP and WPS both talk to the controller over the Wi-Fi socket; a mode matching
                // none of SMS, WAP, WPS or voice call sends nothing and shows no dialog.
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                new SendSocketData().execute();
            }
        }
        /**
         * This Means Operation Mode Is Voice Call Mode, Which Is Useful When It
         * Is Required To Communicate Remote Controller.
         */
        else {
            // Voice call mode builds no stored data and hands off to CommonMethods with the
            // controller's SIM number; the pending values are neither committed nor rolled back
            // here.
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        }
    }

    /**
     * @param view View Object Contains The Widgets Registered By Layout
     * @see R.id#btn_cancel_type6 Finishes The Current Activity
     * @see R.id#btn_send_type6 Sends The Toggle Status To The Controller
     * @see R.id#img_toggle_type6 Switches The Toggle Image And Status
     * Send Time Images Validate And Send A Timer, Hour And Minute Fields Open The Number Picker
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel_type6:
                getActivity().finish();
                break;
            case R.id.btn_send_type6:
                // Send copies the tapped toggle state into the pending value; the confirmed value
                // mTogglePrevStatus changes only after a 200 reply.
                mToggleCurrentStatus = mToggleChangeStatus;
                mSendType = "5";
                sendStatus();
                break;
            case R.id.img_toggle_type6:
                // Tapping only flips the image and mToggleChangeStatus; nothing is sent until the
                // send button. Any value other than "0" flips to "0".
                if (mToggleChangeStatus.equals("0")) {
                    imgRTCToggleStatus.setImageResource(R.drawable.on_light);
                    mToggleChangeStatus = "1";
                } else {
                    imgRTCToggleStatus.setImageResource(R.drawable.off_light);
                    mToggleChangeStatus = "0";
                }
                break;
            case R.id.send_time_type61:
                // Each send image validates and sends only its own timer row.
                inputValidationTypeA();
                break;
            case R.id.send_time_type62:
                inputValidationTypeB();
                break;
            case R.id.send_time_type63:
                inputValidationTypeC();
                break;
            case R.id.send_time_type64:
                inputValidationTypeD();
                break;
            case R.id.on_hour_type61:
                // Hour fields open the picker with range 0–23 and minute fields with 0–59, chosen
                // by the "Hours" or "Minutes" title string.
                showNumberPicker("Hours", etRTCOnHourOne.getText().toString().trim(), etRTCOnHourOne);
                break;
            case R.id.on_mins_type61:
                showNumberPicker("Minutes", etRTCOnMinsOne.getText().toString().trim(), etRTCOnMinsOne);
                break;
            case R.id.off_hour_type61:
                showNumberPicker("Hours", etRTCOffHourOne.getText().toString().trim(), etRTCOffHourOne);
                break;
            case R.id.off_mins_type61:
                showNumberPicker("Minutes", etRTCOffMinsOne.getText().toString().trim(), etRTCOffMinsOne);
                break;
            case R.id.on_hour_type62:
                showNumberPicker("Hours", etRTCOnHourTwo.getText().toString().trim(), etRTCOnHourTwo);
                break;
            case R.id.on_mins_type62:
                showNumberPicker("Minutes", etRTCOnMinsTwo.getText().toString().trim(), etRTCOnMinsTwo);
                break;
            case R.id.off_hour_type62:
                showNumberPicker("Hours", etRTCOffHourTwo.getText().toString().trim(), etRTCOffHourTwo);
                break;
            case R.id.off_mins_type62:
                showNumberPicker("Minutes", etRTCOffMinsTwo.getText().toString().trim(), etRTCOffMinsTwo);
                break;
            case R.id.on_hour_type63:
                showNumberPicker("Hours", etRTCOnHourThree.getText().toString().trim(), etRTCOnHourThree);
                break;
            case R.id.on_mins_type63:
                showNumberPicker("Minutes", etRTCOnMinsThree.getText().toString().trim(), etRTCOnMinsThree);
                break;
            case R.id.off_hour_type63:
                showNumberPicker("Hours", etRTCOffHourThree.getText().toString().trim(), etRTCOffHourThree);
                break;
            case R.id.off_mins_type63:
                showNumberPicker("Minutes", etRTCOffMinsThree.getText().toString().trim(), etRTCOffMinsThree);
                break;
            case R.id.on_hour_type64:
                showNumberPicker("Hours", etRTCOnHourFour.getText().toString().trim(), etRTCOnHourFour);
                break;
            case R.id.on_mins_type64:
                showNumberPicker("Minutes", etRTCOnMinsFour.getText().toString().trim(), etRTCOnMinsFour);
                break;
            case R.id.off_hour_type64:
                showNumberPicker("Hours", etRTCOffHourFour.getText().toString().trim(), etRTCOffHourFour);
                break;
            case R.id.off_mins_type64:
                showNumberPicker("Minutes", etRTCOffMinsFour.getText().toString().trim(), etRTCOffMinsFour);
                break;
        }
    }

    /**
     * <h1>inputValidationTypeA</h1>
     * <p>
     * Checks That The Off Time Is After The On Time And Sends Timer One To
     * The Controller
     */

    private void inputValidationTypeA() {
        // Empty fields become "00" before parsing, so Integer.valueOf never gets an empty string
        // here, and the padded text is what is sent.
        if (etRTCOnHourOne.getText().toString().trim().isEmpty()) {
            etRTCOnHourOne.setText("00");
        }
        if (etRTCOnMinsOne.getText().toString().trim().isEmpty()) {
            etRTCOnMinsOne.setText("00");
        }
        if (etRTCOffHourOne.getText().toString().trim().isEmpty()) {
            etRTCOffHourOne.setText("00");
        }
        if (etRTCOffMinsOne.getText().toString().trim().isEmpty()) {
            etRTCOffMinsOne.setText("00");
        }
        // Both times are placed on today's date with seconds zeroed, so the check is a same-day
        // comparison. Example: 06:30 to 18:45 passes; 22:00 to 06:00 fails because the off time
        // comes earlier, so a timer cannot run past midnight.
        Calendar mCalendarOnTime = Calendar.getInstance();
        mCalendarOnTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourOne.getText().toString().trim()));
        mCalendarOnTime.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsOne.getText().toString().trim()));
        mCalendarOnTime.set(Calendar.SECOND, 0);
        Calendar mCalendarOffTime = Calendar.getInstance();
        mCalendarOffTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourOne.getText().toString().trim()));
        mCalendarOffTime.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsOne.getText().toString().trim()));
        mCalendarOffTime.set(Calendar.SECOND, 0);
        Time mOnTime = new Time(mCalendarOnTime.getTime().getTime());
        Time mOffTime = new Time(mCalendarOffTime.getTime().getTime());
        if (mOnTime.equals(mOffTime) || mOffTime.before(mOnTime)) {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        } else {
            // Only after the check do the pending values change: they are joined as "HH:mm" from
            // the field text, the id is fixed to "1", and sendStatus sends timer one.
            mCurrentOnTime1 = etRTCOnHourOne.getText().toString() + ":" + etRTCOnMinsOne.getText().toString();
            mCurrentOffTime1 = etRTCOffHourOne.getText().toString() + ":" + etRTCOffMinsOne.getText().toString();
            mCurrentId1 = "1";
            mSendType = "1";
            sendStatus();
        }
    }

    /**
     * <h1>inputValidationTypeB</h1>
     * <p>
     * Checks That The Off Time Is After The On Time And Sends Timer Two To
     * The Controller
     */

    private void inputValidationTypeB() {
        // Same empty-to-"00" filling, same-day check and pending update as inputValidationTypeA,
        // for timer two with id "2".
        if (etRTCOnHourTwo.getText().toString().trim().isEmpty()) {
            etRTCOnHourTwo.setText("00");
        }
        if (etRTCOnMinsTwo.getText().toString().trim().isEmpty()) {
            etRTCOnMinsTwo.setText("00");
        }
        if (etRTCOffHourTwo.getText().toString().trim().isEmpty()) {
            etRTCOffHourTwo.setText("00");
        }
        if (etRTCOffMinsTwo.getText().toString().trim().isEmpty()) {
            etRTCOffMinsTwo.setText("00");
        }
        Calendar mCalendarOnTime = Calendar.getInstance();
        mCalendarOnTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourTwo.getText().toString().trim()));
        mCalendarOnTime.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsTwo.getText().toString().trim()));
        mCalendarOnTime.set(Calendar.SECOND, 0);
        Calendar mCalendarOffTime = Calendar.getInstance();
        mCalendarOffTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourTwo.getText().toString().trim()));
        mCalendarOffTime.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsTwo.getText().toString().trim()));
        mCalendarOffTime.set(Calendar.SECOND, 0);
        Time mOnTime = new Time(mCalendarOnTime.getTime().getTime());
        Time mOffTime = new Time(mCalendarOffTime.getTime().getTime());
        if (mOnTime.equals(mOffTime) || mOffTime.before(mOnTime)) {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        } else {
            mCurrentOnTime2 = etRTCOnHourTwo.getText().toString() + ":" + etRTCOnMinsTwo.getText().toString();
            mCurrentOffTime2 = etRTCOffHourTwo.getText().toString() + ":" + etRTCOffMinsTwo.getText().toString();
            mCurrentId2 = "2";
            mSendType = "2";
            sendStatus();
        }
    }

    /**
     * <h1>inputValidationTypeC</h1>
     * <p>
     * Checks That The Off Time Is After The On Time And Sends Timer Three To
     * The Controller
     */

    private void inputValidationTypeC() {
        // Same empty-to-"00" filling, same-day check and pending update as inputValidationTypeA,
        // for timer three with id "3".
        if (etRTCOnHourThree.getText().toString().trim().isEmpty()) {
            etRTCOnHourThree.setText("00");
        }
        if (etRTCOnMinsThree.getText().toString().trim().isEmpty()) {
            etRTCOnMinsThree.setText("00");
        }
        if (etRTCOffHourThree.getText().toString().trim().isEmpty()) {
            etRTCOffHourThree.setText("00");
        }
        if (etRTCOffMinsThree.getText().toString().trim().isEmpty()) {
            etRTCOffMinsThree.setText("00");
        }
        Calendar mCalendarOnTime = Calendar.getInstance();
        mCalendarOnTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourThree.getText().toString().trim()));
        mCalendarOnTime.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsThree.getText().toString().trim()));
        mCalendarOnTime.set(Calendar.SECOND, 0);
        Calendar mCalendarOffTime = Calendar.getInstance();
        mCalendarOffTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourThree.getText().toString().trim()));
        mCalendarOffTime.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsThree.getText().toString().trim()));
        mCalendarOffTime.set(Calendar.SECOND, 0);
        Time mOnTime = new Time(mCalendarOnTime.getTime().getTime());
        Time mOffTime = new Time(mCalendarOffTime.getTime().getTime());
        if (mOnTime.equals(mOffTime) || mOffTime.before(mOnTime)) {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        } else {
            mCurrentOnTime3 = etRTCOnHourThree.getText().toString() + ":" + etRTCOnMinsThree.getText().toString();
            mCurrentOffTime3 = etRTCOffHourThree.getText().toString() + ":" + etRTCOffMinsThree.getText().toString();
            mCurrentId3 = "3";
            mSendType = "3";
            sendStatus();
        }
    }

    /**
     * <h1>inputValidationTypeD</h1>
     * <p>
     * Checks That The Off Time Is After The On Time And Sends Timer Four To
     * The Controller
     */

    private void inputValidationTypeD() {
        // Same empty-to-"00" filling, same-day check and pending update as inputValidationTypeA,
        // for timer four with id "4".
        if (etRTCOnHourFour.getText().toString().trim().isEmpty()) {
            etRTCOnHourFour.setText("00");
        }
        if (etRTCOnMinsFour.getText().toString().trim().isEmpty()) {
            etRTCOnMinsFour.setText("00");
        }
        if (etRTCOffHourFour.getText().toString().trim().isEmpty()) {
            etRTCOffHourFour.setText("00");
        }
        if (etRTCOffMinsFour.getText().toString().trim().isEmpty()) {
            etRTCOffMinsFour.setText("00");
        }
        Calendar mCalendarOnTime = Calendar.getInstance();
        mCalendarOnTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourFour.getText().toString().trim()));
        mCalendarOnTime.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsFour.getText().toString().trim()));
        mCalendarOnTime.set(Calendar.SECOND, 0);
        Calendar mCalendarOffTime = Calendar.getInstance();
        mCalendarOffTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourFour.getText().toString().trim()));
        mCalendarOffTime.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsFour.getText().toString().trim()));
        mCalendarOffTime.set(Calendar.SECOND, 0);
        Time mOnTime = new Time(mCalendarOnTime.getTime().getTime());
        Time mOffTime = new Time(mCalendarOffTime.getTime().getTime());
        if (mOnTime.equals(mOffTime) || mOffTime.before(mOnTime)) {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        } else {
            mCurrentOnTime4 = etRTCOnHourFour.getText().toString() + ":" + etRTCOnMinsFour.getText().toString();
            mCurrentOffTime4 = etRTCOffHourFour.getText().toString() + ":" + etRTCOffMinsFour.getText().toString();
            mCurrentId4 = "4";
            mSendType = "4";
            sendStatus();
        }
    }

    /**
     * @param type  Generate The Number Picker And Set The Number For
     *              Hour And Minutes
     * @param value Contains Current Value Of The Timer
     * @param id    Field That Receives The Picked Value
     */

    public void showNumberPicker(String type, String value, final EditText id) {
        // An empty field starts the picker at 0; otherwise the text is parsed, so "07" starts the
        // wheel at 7.
        if (!value.equals("")) {
            mCurrentNumber = Integer.valueOf(value);
        }
        else {
            mCurrentNumber = 0;
        }
        // Any type other than "Hours" is treated as minutes.
        if (type.equals("Hours")) {
            mMaximum = 23;
        }
        else {
            mMaximum = 59;
        }
        // A title-less dialog with a transparent window background hosts the picker layout.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_number_picker);
        Button buttonSave = (Button) dialog.findViewById(R.id.btn_popup_save);
        Button buttonCancel = (Button) dialog.findViewById(R.id.btn_popup_cancel);
        TextView tvHeader = (TextView) dialog.findViewById(R.id.tv_popup_header);
        tvHeader.setText(type);
        NumberPicker mNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        // The range is set before the value, so the starting value is checked against this range.
        mNumberPicker.setMaxValue(mMaximum);
        mNumberPicker.setMinValue(mMinimum);
        mNumberPicker.setValue(mCurrentNumber);
        mNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only the field mCurrentNumber tracks the wheel; the picker is not read again on
                // save.
                mCurrentNumber = newVal;
            }
        });
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single digits are padded so the field holds two digits: 7 is first written as
                // "7", found to have length 1 and rewritten as "07"; 15 stays "15".
                id.setText("" + mCurrentNumber);
                if (id.length() == 1) {
                    id.setText("0" + mCurrentNumber);
                }
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and leaves the field's text unchanged.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void callbackReturn(String result) {
        // This is the ServiceCallBack method registered with mServiceConnector; the offline paths
        // also call it directly with the database result.
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(result);
        }
    }

    private void sendResponse(String result) {
        // Every reply ends here, so the progress dialog from sendStatus has to exist before this
        // runs.
        mProgressDialog.dismiss();
        StartApplication jsonString = new StartApplication();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt(jsonString.code);
            String message = jsonObject.getString(jsonString.message);
            // Code 200 commits the pending values; any other code, and any parse error, restores
            // the confirmed values and shows a warning with the message or the exception text.
            switch (code) {
                case 200:
                    // Toasts appear only for menu setting 126: a toggle send reports on or off by
                    // mToggleCurrentStatus, and a timer send reports the general sent message.
                    if (mSendType.equals("5")) {
                        if (mMenuSettingId == 126) {
                            if (mToggleCurrentStatus.equals("1")) {
                                SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.on_sms_sent));
                            }
                            else if (mToggleCurrentStatus.equals("0")) {
                                SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.off_sms_sent));
                            }
                        }
                    }
                    else {
                        if (mMenuSettingId == 126) {
                            SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                        }
                    }
                    // The stored setting is rebuilt from the pending values, which already hold
                    // the sent change, and saved as synced when online.
                    mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mCurrentOnTime1, mCurrentOffTime1, mCurrentOnTime2, mCurrentOffTime2, mCurrentOnTime3, mCurrentOffTime3, mCurrentOnTime4, mCurrentOffTime4, mCurrentId1, mCurrentId2, mCurrentId3, mCurrentId4);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                    }
                    // Runs after getSendData: the stored JSON already holds the pending values,
                    // which this call then copies into the confirmed set.
                    assignCurrentValues();
                    break;
                // 502 is handled the same way as any other non-200 code.
                case 502:
                    changePrevStatus();
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                    break;
                default:
                    changePrevStatus();
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                    break;
            }
        } catch (JSONException e) {
            changePrevStatus();
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    private void assignCurrentValues() {
        // Copies only the part named by mSendType from pending to confirmed, leaving the other
        // timers untouched; for "5" all three toggle strings become mToggleChangeStatus.
        if (mSendType.equals("1")) {
            mPrevId1 = mCurrentId1;
            mPrevOnTime1 = mCurrentOnTime1;
            mPrevOffTime1 = mCurrentOffTime1;
        }
        else if (mSendType.equals("2")) {
            mPrevId2 = mCurrentId2;
            mPrevOnTime2 = mCurrentOnTime2;
            mPrevOffTime2 = mCurrentOffTime2;
        }
        else if (mSendType.equals("3")) {
            mPrevId3 = mCurrentId3;
            mPrevOnTime3 = mCurrentOnTime3;
            mPrevOffTime3 = mCurrentOffTime3;
        }
        else if (mSendType.equals("4")) {
            mPrevId4 = mCurrentId4;
            mPrevOnTime4 = mCurrentOnTime4;
            mPrevOffTime4 = mCurrentOffTime4;
        }
        else if (mSendType.equals("5")) {
            mTogglePrevStatus = mToggleCurrentStatus = mToggleChangeStatus;
        }
    }

    private void changePrevStatus() {
        // Reverses a failed send for the part named by mSendType: pending values are reset from
        // the confirmed ones and that row's fields are redrawn; an unknown type changes nothing.
        switch (mSendType) {
            case "1":
                mCurrentId1 = mPrevId1;
                mCurrentOnTime1 = mPrevOnTime1;
                mCurrentOffTime1 = mPrevOffTime1;
                setFirstData(mCurrentOnTime1, mCurrentOffTime1);
                break;
            case "2":
                mCurrentId2 = mPrevId2;
                mCurrentOnTime2 = mPrevOnTime2;
                mCurrentOffTime2 = mPrevOffTime2;
                setSecondData(mCurrentOnTime2, mCurrentOffTime2);
                break;
            case "3":
                mCurrentId3 = mPrevId3;
                mCurrentOnTime3 = mPrevOnTime3;
                mCurrentOffTime3 = mPrevOffTime3;
                setThirdData(mCurrentOnTime3, mCurrentOffTime3);
                break;
            case "4":
                mCurrentId4 = mPrevId4;
                mCurrentOnTime4 = mPrevOnTime4;
                mCurrentOffTime4 = mPrevOffTime4;
                setFourthData(mCurrentOnTime4, mCurrentOffTime4);
                break;
            case "5":
                changeImagePrevStatus();
                break;
        }
    }

    private void changeImagePrevStatus() {
        // Resets both the tapped and the sent toggle state so the image, the pending value and the
        // confirmed value agree again; a value other than "1" or "0" leaves the image as it is.
        mToggleChangeStatus = mTogglePrevStatus;
        mToggleCurrentStatus = mTogglePrevStatus;
        if (mToggleChangeStatus.equals("1")) {
            imgRTCToggleStatus.setImageResource(R.drawable.on_light);
        }
        else if (mToggleChangeStatus.equals("0")) {
            imgRTCToggleStatus.setImageResource(R.drawable.off_light);
        }
    }

    /**
     * @param mTemplateType        Template Type Of The Configuration For Sending Timer Data
     * @param mToggleCurrentStatus Toggle Status
     * @param mCurrentOnTime1      On And Off Times Of The Four Timers
     * @param mCurrentOffTime1
     * @param mCurrentOnTime2
     * @param mCurrentOffTime2
     * @param mCurrentOnTime3
     * @param mCurrentOffTime3
     * @param mCurrentOnTime4
     * @param mCurrentOffTime4
     * @param mCurrentId1          Timer ID For Each Timer Set
     * @param mCurrentId2
     * @param mCurrentId3
     * @param mCurrentId4
     * @return Returns Combined Timer Data One By One
     */

    private String getSendData(String mTemplateType, String mToggleCurrentStatus, String mCurrentOnTime1, String mCurrentOffTime1, String mCurrentOnTime2, String mCurrentOffTime2, String mCurrentOnTime3, String mCurrentOffTime3, String mCurrentOnTime4, String mCurrentOffTime4, String mCurrentId1, String mCurrentId2, String mCurrentId3, String mCurrentId4) {
        // Parameters share the field names and shadow them here, except the toggle label, which is
        // read from the field mToggleTypeLable. Example: timer one id "1", 06:30–18:45, toggle "1"
        // gives a first array entry with those three values and toggleStatus "1".
        StartApplication jsonString = new StartApplication();
        JSONObject senddataObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject1 = getJsonObjectValue(mCurrentId1, mCurrentOnTime1, mCurrentOffTime1);
            JSONObject jsonObject2 = getJsonObjectValue(mCurrentId2, mCurrentOnTime2, mCurrentOffTime2);
            JSONObject jsonObject3 = getJsonObjectValue(mCurrentId3, mCurrentOnTime3, mCurrentOffTime3);
            JSONObject jsonObject4 = getJsonObjectValue(mCurrentId4, mCurrentOnTime4, mCurrentOffTime4);
            jsonArray.put(jsonObject1);
            jsonArray.put(jsonObject2);
            jsonArray.put(jsonObject3);
            jsonArray.put(jsonObject4);
            // The array is stored as a JSON array value; getViewData reads it back with getString
            // and parses it again.
            senddataObject.put(jsonString.Time, jsonArray);
            senddataObject.put(jsonString.toggleStatus, mToggleCurrentStatus);
            senddataObject.put(jsonString.toggleType, mToggleTypeLable);
            senddataObject.put(jsonString.type, mTemplateType);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        // On a JSONException the object built so far is still returned as a string.
        return senddataObject.toString();
    }

    /**
     * Sends The Setting Timer Data To The Server Through The Service Connector
     */

    private class SendStatus extends AsyncTask<String, Void, Void> {
        JSONObject jsonObject = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background call, so callbackReturn routes the reply
            // to sendResponse.
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... voids) {
            // Built on the worker thread from the pending values, then passed with the received
            // data, the mode and the command in mSendSocketData; the task returns null, so no
            // result is handled in this class.
            mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mCurrentOnTime1, mCurrentOffTime1, mCurrentOnTime2, mCurrentOffTime2, mCurrentOnTime3, mCurrentOffTime3, mCurrentOnTime4, mCurrentOffTime4, mCurrentId1, mCurrentId2, mCurrentId3, mCurrentId4);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }
    }

    /**
     * Provides Features For Wi-Fi Communication, Sending Setting Timer Data Into Controller
     *
     * @see JSONException
     */

    private class SendSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // The socket exchange runs off the UI thread; the returned string is parsed in
            // onPostExecute.
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            StartApplication jsonString = new StartApplication();
            try {
                // The reply is read as JSON with a code and a message; on 200 the message is the
                // controller's answer.
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt(jsonString.code);
                switch (code) {
                    case 200:
                        // The controller's answer replaces mReceivedData, so the server or local
                        // database store the new reply.
                        mReceivedData = jsonObject.getString(jsonString.message);
                        Log.i("AFTER RESPONSE", "\n" + mReceivedData);
                        isInternetPresent = mConnectionDetector.isConnectingToInternet();
                        if (isInternetPresent) {
                            // Online, the setting and the controller reply go to the server
                            // connector.
                            new SendStatus().execute();
                        } else {
                            mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mCurrentOnTime1, mCurrentOffTime1, mCurrentOnTime2, mCurrentOffTime2, mCurrentOnTime3, mCurrentOffTime3, mCurrentOnTime4, mCurrentOffTime4, mCurrentId1, mCurrentId2, mCurrentId3, mCurrentId4);
                            // Offline, the setting is stored unsynced and the database result goes
                            // straight to callbackReturn; API_TYPE already equals API_SEND_STATUS,
                            // so sendResponse runs and dismisses the dialog.
                            String result = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                            callbackReturn(result);
                        }
                        break;
                    default:
                        // Any code other than 200 dismisses the dialog, rolls the sent values back
                        // and shows the returned message.
                        mProgressDialog.dismiss();
                        changePrevStatus();
                        String message = jsonObject.getString(jsonString.message);
                        new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                        break;
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON only dismisses the dialog and shows the parse
                // error; the pending timer and toggle values are left as they are.
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
            }
        }
    }
}
