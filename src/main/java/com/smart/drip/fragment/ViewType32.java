/*
 * Builds a screen for twelve numbered on/off time slots and one on/off toggle, which it loads from
 * a JSON "data" argument and sends out one slot or the toggle at a time. Each send picks a payload
 * string and then routes by the stored operation mode: voice call, SMS with a server update or
 * local save, or a Wi-Fi socket exchange followed by the same update or save. Each slot and the
 * toggle keep a pair of values: "prev" is the last confirmed value and "current" is the value
 * being sent. mSendType records which slot ("1" to "12") or the toggle ("13") is in flight. When
 * the result comes back, callbackReturn and sendResponse either copy current into prev or restore
 * current from prev and redraw the fields.
 */
package com.smart.drip.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Uses a single onClick for every button, icon and time field. It registers itself with
 * ServiceConnector so that callbackReturn receives the result of the update request.
 */
public class ViewType32 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    /**
     * Set in sendStatus before the SMS and Wi-Fi paths start. It is dismissed in sendResponse, or
     * in SendSocketData when the socket reply is not a success, so those paths rely on it being
     * non-null.
     */
    ProgressDialog mProgressDialog;

    CommonMethods mCommonMethods;

    /**
     * Shows the toggle label read from the template JSON in getViewData.
     */
    TextView tvToggleLabel;

    /**
     * There are four fields per slot (on hour, on minutes, off hour, off minutes), twelve slots in
     * all. They are filled from loaded data by setGreenHouseTimeParsing and from the number
     * picker, and read back by the inputValidationType methods.
     */
    EditText etRTCOnHourOne, etRTCOnMinsOne, etRTCOffHourOne, etRTCOffMinsOne, etRTCOnHourTwo, etRTCOnMinsTwo, etRTCOffHourTwo,
            etRTCOffMinsTwo, etRTCOnHourThree, etRTCOnMinsThree, etRTCOffHourThree, etRTCOffMinsThree, etRTCOnHourFour, etRTCOnMinsFour, etRTCOffHourFour,
            etRTCOffMinsFour, etRTCOnHourFive, etRTCOnMinsFive, etRTCOffHourFive, etRTCOffMinsFive, etRTCOnHourSix, etRTCOnMinsSix, etRTCOffHourSix,
            etRTCOffMinsSix, etRTCOnHourSeven, etRTCOnMinsSeven, etRTCOffHourSeven, etRTCOffMinsSeven, etRTCOnHourEight, etRTCOnMinsEight, etRTCOffHourEight ,
            etRTCOffMinsEight, etRTCOnHourNine, etRTCOnMinsNine, etRTCOffHourNine, etRTCOffMinsNine, etRTCOnHourTen, etRTCOnMinsTen, etRTCOffHourTen,
            etRTCOffMinsTen, etRTCOnHourEleven, etRTCOnMinsEleven, etRTCOffHourEleven, etRTCOffMinsEleven, etRTCOnHourTwelve, etRTCOnMinsTwelve, etRTCOffHourTwelve,
            etRTCOffMinsTwelve;

    /**
     * Tapping one of the twelve send icons validates and sends only its own slot.
     * imgRTCToggleStatus shows the toggle state and flips it locally when tapped.
     */
    ImageView imgRTCSendTimeOne, imgRTCSendTimeTwo, imgRTCSendTimeThree ,imgRTCSendTimeFour, imgRTCSendTimeFive, imgRTCSendTimeSix,
            imgRTCSendTimeSeven, imgRTCSendTimeEight, imgRTCSendTimeNine, imgRTCSendTimeTen, imgRTCSendTimeEleven, imgRTCSendTimeTwelve,
            imgRTCToggleStatus;

    /**
     * Cancel closes the host activity. Send pushes the toggle state as send type "13".
     */
    Button btnRTCCancel, btnRTCSend;

    StartApplication mStartApplication;

    /**
     * The update request goes out through this connector from SendStatus. Its reply is expected
     * through the callback registered in getObjectCreation.
     */
    ServiceConnector mServiceConnector;

    ConnectionDetector mConnectionDetector;

    /**
     * API_SEND_STATUS is the only request kind; callbackReturn checks API_TYPE against it before
     * handling a result.
     */
    public final int API_SEND_STATUS = 1;

    public int API_TYPE = API_SEND_STATUS;

    /**
     * A new SendSms is created in each onResume and stopped in onPause. sendResponse uses it to
     * show the "sent" toast.
     */
    SendSms smsObject;

    /**
     * Refreshed from ConnectionDetector right before each online/offline decision, so an earlier
     * value is never reused.
     */
    Boolean isInternetPresent = false;

    /**
     * The toggle uses three strings: mTogglePrevStatus is the last confirmed state,
     * mToggleCurrentStatus is the state being sent, and mToggleChangeStatus is what the image
     * shows after local taps. mTime carries the slot text that follows mSmsState in the payload.
     */
    String mToggleCurrentStatus = "0", mTogglePrevStatus = "0", mToggleChangeStatus = "0", mTemplateJson = "", mMenuItem = "", mTemplateType = "", mType = "",
            mSendData = "", mSmsFormat = "", mTime = "";

    /**
     * The Prev/Current pairs hold "HH:mm" strings per slot. mPrevOnTime and mPrevOffTime are
     * scratch values that getViewData passes to setGreenHouseTimeParsing for the row being loaded.
     */
    String mPrevOnTime = "" , mPrevOffTime = "", mPrevOnTime1 = "" , mPrevOffTime1 = "", mCurrentOnTime1 = "" , mCurrentOffTime1 = "",
           mPrevOnTime2 = "" , mPrevOffTime2 = "", mCurrentOnTime2 = "" , mCurrentOffTime2 = "", mPrevOnTime3 = "" , mPrevOffTime3 = "",
           mCurrentOnTime3 = "" , mCurrentOffTime3 = "", mPrevOnTime4 = "" , mPrevOffTime4 = "", mCurrentOnTime4 = "" , mCurrentOffTime4 = "",
           mPrevOnTime5 = "" , mPrevOffTime5 = "", mCurrentOnTime5 = "" , mCurrentOffTime5 = "", mPrevOnTime6 = "" , mPrevOffTime6 = "",
           mCurrentOnTime6 = "" , mCurrentOffTime6 = "", mPrevOnTime7 = "" , mPrevOffTime7 = "", mCurrentOnTime7 = "" , mCurrentOffTime7 = "",
           mPrevOnTime8 = "" , mPrevOffTime8 = "", mCurrentOnTime8 = "" , mCurrentOffTime8 = "", mPrevOnTime9 = "" , mPrevOffTime9 = "",
           mCurrentOnTime9 = "" , mCurrentOffTime9 = "", mPrevOnTime10 = "" , mPrevOffTime10 = "", mCurrentOnTime10 = "" , mCurrentOffTime10 = "",
           mPrevOnTime11 = "" , mPrevOffTime11 = "", mCurrentOnTime11 = "" , mCurrentOffTime11 = "", mPrevOnTime12 = "" , mPrevOffTime12 = "",
           mCurrentOnTime12 = "" , mCurrentOffTime12 = "", mSendType = "", mReferenceId = "", mToggleTypeLabel = "";

    /**
     * The current program numbers start as "01" to "12", so getSendData still tags every slot when
     * no saved data replaced them. Prev numbers stay empty until data is loaded or a send
     * succeeds.
     */
    String mPrevProgNumber1 = "" ,mPrevProgNumber2 = "", mPrevProgNumber3 = "" ,mPrevProgNumber4 = "", mPrevProgNumber5 = "", mPrevProgNumber6 = "",
            mPrevProgNumber7 = "", mPrevProgNumber8 = "", mPrevProgNumber9 = "",mPrevProgNumber10 = "", mPrevProgNumber11 = "", mPrevProgNumber12 = "",
            mCurrentProgNumber1 = "01" ,mCurrentProgNumber2 = "02", mCurrentProgNumber3 = "03" ,mCurrentProgNumber4 = "04", mCurrentProgNumber5 = "05",
            mCurrentProgNumber6 = "06", mCurrentProgNumber7 = "07", mCurrentProgNumber8 = "08", mCurrentProgNumber9 = "09", mCurrentProgNumber10 = "10",
            mCurrentProgNumber11 = "11", mCurrentProgNumber12 = "12";

    /**
     * mSmsOn, mSmsOff and mSmsState come from the SMS format JSON. mSendSocketData is the payload
     * built in sendStatus and passed to both the socket and the server update.
     */
    String mUserID ="", mShareUserID = "", mControllerID = "", mReceivedData = "", mSmsOn = "", mSmsOff = "", mSmsState = "",
            mControllerSimNumber = "", mData = "", mOperationMode = "", mSendSocketData = "";

    /**
     * mSync (0) and mNotSync (1) are passed as the last argument of DataBaseHelper.updateSetting:
     * mSync when the network is reachable, mNotSync for the offline save.
     */
    int mMenuSettingId = 0, mSync = 0, mNotSync = 1;

    /**
     * Builds one slot entry for the Time array, with the keys taken from StartApplication fields.
     * A JSONException is only logged, so the object may come back missing keys.
     */
    private static JSONObject getJsonObjectValue(String progNumber, String onTime, String offTime) {
        JSONObject mJsonObject = new JSONObject();
        StartApplication mStartApplication = new StartApplication();
        try {
            mJsonObject.put(mStartApplication.id, progNumber);
            mJsonObject.put(mStartApplication.onTime, onTime);
            mJsonObject.put(mStartApplication.offTime, offTime);
        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage());
        }
        return mJsonObject;
    }

    /**
     * A fresh SendSms is made on every resume, matching the stopSms call in onPause.
     */
    public void onResume() {
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    /**
     * This assumes onResume ran first; otherwise smsObject would still be null here.
     */
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    /**
     * The steps run in order. Widgets are bound first because getViewData writes into them, and
     * helper objects are created next because getViewData reads StartApplication keys and the
     * ConnectionDetector.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so layout parameters from the container are not
        // applied to the root.
        View mViewGroup = inflater.inflate(R.layout.view_type32, null);
        getWidgetConfiguration(mViewGroup);
        getObjectCreation();
        getIntentValues();
        return mViewGroup;
    }

    /**
     * Binds every slot's four time fields and send icon, plus the toggle and the two buttons, then
     * routes all their clicks to this fragment's onClick.
     */
    private void getWidgetConfiguration(View view) {

        tvToggleLabel = (TextView) view.findViewById(R.id.label);

        etRTCOnHourOne = (EditText) view.findViewById(R.id.on_hour_type32_1);
        etRTCOnMinsOne = (EditText) view.findViewById(R.id.on_mins_type32_1);
        etRTCOffHourOne = (EditText) view.findViewById(R.id.off_hour_type32_1);
        etRTCOffMinsOne = (EditText) view.findViewById(R.id.off_mins_type32_1);
        imgRTCSendTimeOne = (ImageView) view.findViewById(R.id.send_time_type32_1);

        etRTCOnHourTwo = (EditText) view.findViewById(R.id.on_hour_type32_2);
        etRTCOnMinsTwo = (EditText) view.findViewById(R.id.on_mins_type32_2);
        etRTCOffHourTwo = (EditText) view.findViewById(R.id.off_hour_type32_2);
        etRTCOffMinsTwo = (EditText) view.findViewById(R.id.off_mins_type32_2);
        imgRTCSendTimeTwo = (ImageView) view.findViewById(R.id.send_time_type32_2);

        etRTCOnHourThree = (EditText) view.findViewById(R.id.on_hour_type32_3);
        etRTCOnMinsThree = (EditText) view.findViewById(R.id.on_mins_type32_3);
        etRTCOffHourThree = (EditText) view.findViewById(R.id.off_hour_type32_3);
        etRTCOffMinsThree = (EditText) view.findViewById(R.id.off_mins_type32_3);
        imgRTCSendTimeThree = (ImageView) view.findViewById(R.id.send_time_type32_3);

        etRTCOnHourFour = (EditText) view.findViewById(R.id.on_hour_type32_4);
        etRTCOnMinsFour = (EditText) view.findViewById(R.id.on_mins_type32_4);
        etRTCOffHourFour = (EditText) view.findViewById(R.id.off_hour_type32_4);
        etRTCOffMinsFour = (EditText) view.findViewById(R.id.off_mins_type32_4);
        imgRTCSendTimeFour = (ImageView) view.findViewById(R.id.send_time_type32_4);

        etRTCOnHourFive = (EditText) view.findViewById(R.id.on_hour_type32_5);
        etRTCOnMinsFive = (EditText) view.findViewById(R.id.on_mins_type32_5);
        etRTCOffHourFive = (EditText) view.findViewById(R.id.off_hour_type32_5);
        etRTCOffMinsFive = (EditText) view.findViewById(R.id.off_mins_type32_5);
        imgRTCSendTimeFive = (ImageView) view.findViewById(R.id.send_time_type32_5);

        etRTCOnHourSix = (EditText) view.findViewById(R.id.on_hour_type32_6);
        etRTCOnMinsSix = (EditText) view.findViewById(R.id.on_mins_type32_6);
        etRTCOffHourSix = (EditText) view.findViewById(R.id.off_hour_type32_6);
        etRTCOffMinsSix = (EditText) view.findViewById(R.id.off_mins_type32_6);
        imgRTCSendTimeSix = (ImageView) view.findViewById(R.id.send_time_type32_6);

        etRTCOnHourSeven = (EditText) view.findViewById(R.id.on_hour_type32_7);
        etRTCOnMinsSeven = (EditText) view.findViewById(R.id.on_mins_type32_7);
        etRTCOffHourSeven = (EditText) view.findViewById(R.id.off_hour_type32_7);
        etRTCOffMinsSeven = (EditText) view.findViewById(R.id.off_mins_type32_7);
        imgRTCSendTimeSeven = (ImageView) view.findViewById(R.id.send_time_type32_7);

        etRTCOnHourEight = (EditText) view.findViewById(R.id.on_hour_type32_8);
        etRTCOnMinsEight = (EditText) view.findViewById(R.id.on_mins_type32_8);
        etRTCOffHourEight = (EditText) view.findViewById(R.id.off_hour_type32_8);
        etRTCOffMinsEight = (EditText) view.findViewById(R.id.off_mins_type32_8);
        imgRTCSendTimeEight = (ImageView) view.findViewById(R.id.send_time_type32_8);

        etRTCOnHourNine = (EditText) view.findViewById(R.id.on_hour_type32_9);
        etRTCOnMinsNine = (EditText) view.findViewById(R.id.on_mins_type32_9);
        etRTCOffHourNine = (EditText) view.findViewById(R.id.off_hour_type32_9);
        etRTCOffMinsNine = (EditText) view.findViewById(R.id.off_mins_type32_9);
        imgRTCSendTimeNine = (ImageView) view.findViewById(R.id.send_time_type32_9);

        etRTCOnHourTen = (EditText) view.findViewById(R.id.on_hour_type32_10);
        etRTCOnMinsTen = (EditText) view.findViewById(R.id.on_mins_type32_10);
        etRTCOffHourTen = (EditText) view.findViewById(R.id.off_hour_type32_10);
        etRTCOffMinsTen = (EditText) view.findViewById(R.id.off_mins_type32_10);
        imgRTCSendTimeTen = (ImageView) view.findViewById(R.id.send_time_type32_10);

        etRTCOnHourEleven = (EditText) view.findViewById(R.id.on_hour_type32_11);
        etRTCOnMinsEleven = (EditText) view.findViewById(R.id.on_mins_type32_11);
        etRTCOffHourEleven = (EditText) view.findViewById(R.id.off_hour_type32_11);
        etRTCOffMinsEleven = (EditText) view.findViewById(R.id.off_mins_type32_11);
        imgRTCSendTimeEleven = (ImageView) view.findViewById(R.id.send_time_type32_11);

        etRTCOnHourTwelve = (EditText) view.findViewById(R.id.on_hour_type32_12);
        etRTCOnMinsTwelve = (EditText) view.findViewById(R.id.on_mins_type32_12);
        etRTCOffHourTwelve = (EditText) view.findViewById(R.id.off_hour_type32_12);
        etRTCOffMinsTwelve = (EditText) view.findViewById(R.id.off_mins_type32_12);
        imgRTCSendTimeTwelve = (ImageView) view.findViewById(R.id.send_time_type32_12);

        imgRTCToggleStatus = (ImageView) view.findViewById(R.id.img_toggle_type32);

        btnRTCCancel = (Button) view.findViewById(R.id.btn_cancel_type32);
        btnRTCSend = (Button) view.findViewById(R.id.btn_send_type32);

        // Every view shares this one listener; onClick tells them apart by view id.
        btnRTCCancel.setOnClickListener(this);
        btnRTCSend.setOnClickListener(this);

        imgRTCSendTimeOne.setOnClickListener(this);
        imgRTCSendTimeTwo.setOnClickListener(this);
        imgRTCSendTimeThree.setOnClickListener(this);
        imgRTCSendTimeFour.setOnClickListener(this);
        imgRTCSendTimeFive.setOnClickListener(this);
        imgRTCSendTimeSix.setOnClickListener(this);
        imgRTCSendTimeSeven.setOnClickListener(this);
        imgRTCSendTimeEight.setOnClickListener(this);
        imgRTCSendTimeNine.setOnClickListener(this);
        imgRTCSendTimeTen.setOnClickListener(this);
        imgRTCSendTimeEleven.setOnClickListener(this);
        imgRTCSendTimeTwelve.setOnClickListener(this);

        imgRTCToggleStatus.setOnClickListener(this);

        // Tapping a time field opens the number picker for that field instead of relying on typed
        // text, which keeps hours within 0–23 and minutes within 0–59.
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

        etRTCOnHourFive.setOnClickListener(this);
        etRTCOnMinsFive.setOnClickListener(this);
        etRTCOffHourFive.setOnClickListener(this);
        etRTCOffMinsFive.setOnClickListener(this);

        etRTCOnHourSix.setOnClickListener(this);
        etRTCOnMinsSix.setOnClickListener(this);
        etRTCOffHourSix.setOnClickListener(this);
        etRTCOffMinsSix.setOnClickListener(this);

        etRTCOnHourSeven.setOnClickListener(this);
        etRTCOnMinsSeven.setOnClickListener(this);
        etRTCOffHourSeven.setOnClickListener(this);
        etRTCOffMinsSeven.setOnClickListener(this);

        etRTCOnHourEight.setOnClickListener(this);
        etRTCOnMinsEight.setOnClickListener(this);
        etRTCOffHourEight.setOnClickListener(this);
        etRTCOffMinsEight.setOnClickListener(this);

        etRTCOnHourNine.setOnClickListener(this);
        etRTCOnMinsNine.setOnClickListener(this);
        etRTCOffHourNine.setOnClickListener(this);
        etRTCOffMinsNine.setOnClickListener(this);

        etRTCOnHourTen.setOnClickListener(this);
        etRTCOnMinsTen.setOnClickListener(this);
        etRTCOffHourTen.setOnClickListener(this);
        etRTCOffMinsTen.setOnClickListener(this);

        etRTCOnHourEleven.setOnClickListener(this);
        etRTCOnMinsEleven.setOnClickListener(this);
        etRTCOffHourEleven.setOnClickListener(this);
        etRTCOffMinsEleven.setOnClickListener(this);

        etRTCOnHourTwelve.setOnClickListener(this);
        etRTCOnMinsTwelve.setOnClickListener(this);
        etRTCOffHourTwelve.setOnClickListener(this);
        etRTCOffMinsTwelve.setOnClickListener(this);

    }

    /**
     * Creates the helpers the rest of the fragment relies on. It must run before getIntentValues,
     * because getViewData uses mStartApplication and mConnectionDetector.
     */
    private void getObjectCreation() {

        mServiceConnector = new ServiceConnector();

        mCommonMethods = new CommonMethods();

        // Without this registration, results from mServiceConnector would not reach
        // callbackReturn.
        mServiceConnector.registerCallback(this);

        mConnectionDetector = new ConnectionDetector(getActivity());

        mStartApplication = new StartApplication();

    }

    /**
     * Reads controller and user settings from preferences, with defaults of "" for the SIM number,
     * "0" for the ids and "SMS" for the operation mode. It then loads the screen data.
     */
    private void getIntentValues() {
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
        // getArguments() returns null when no arguments were set; the resulting exception, like
        // any other non-JSON failure in getViewData, is logged and leaves the fields empty.
        try{
            mData = getArguments().getString("data");
            getViewData(mData);
        }catch (Exception e){
            Log.i("Exception",e.getMessage());
        }
    }

    /**
     * Parses the setting JSON into fields, fills the twelve rows and the toggle image, and, when
     * online, writes the setting back to the local database with mSync.
     */
    private void getViewData(String array) {
        try {
            JSONObject mObject = new JSONObject(array);
            // Any missing key throws JSONException, which skips everything after it, including the
            // database write at the end.
            mMenuSettingId = mObject.getInt(mStartApplication.menuSettingId);
            mReferenceId = mObject.getString(mStartApplication.referenceId);
            mMenuItem = mObject.getString(mStartApplication.menuItem);
            mSmsFormat = mObject.getString(mStartApplication.smsFormat);
            mReceivedData = mObject.getString(mStartApplication.receivedData);
            mTemplateJson = mObject.getString(mStartApplication.templateJson);
            mTemplateType = mObject.getString(mStartApplication.templateType);
            mSendData = mObject.getString(mStartApplication.sendData);
            // The payload strings are looked up by the keys GH001, GH002 and GH003. sendStatus
            // uses the first two for toggle on/off and the third as the prefix for slot sends.
            JSONObject mSmsObject = new JSONObject(mSmsFormat);
            mSmsOn = mSmsObject.getString("GH001");
            mSmsOff = mSmsObject.getString("GH002");
            mSmsState = mSmsObject.getString("GH003");
            // The same toggleType value is kept in mToggleTypeLabel so getSendData can write it
            // back unchanged.
            JSONObject mTemplateObject = new JSONObject(mTemplateJson);
            tvToggleLabel.setText(mTemplateObject.getString(mStartApplication.toggleType));
            mToggleTypeLabel = mTemplateObject.getString(mStartApplication.toggleType);
            // With no saved send data, the rows stay empty, the toggle stays "0" and the image is
            // not changed.
            if (!mSendData.equals("")) {
                JSONObject mSendDateObject = new JSONObject(mSendData);
                String TimeArrayString = mSendDateObject.getString(mStartApplication.Time);
                JSONArray timeArray = new JSONArray(TimeArrayString);
                // Each array entry i fills slot i+1. Entries past index 11 match no case, and
                // setGreenHouseTimeParsing ignores positions above 11.
                for (int i = 0; i < timeArray.length(); i++) {
                    JSONObject timeObject = timeArray.getJSONObject(i);
                    // Each case copies the saved values into both prev and current, so that an
                    // unedited slot resends exactly what was loaded.
                    switch (i) {
                        case 0:
                            mPrevProgNumber1 = timeObject.getString(mStartApplication.id);
                            mCurrentProgNumber1 = mPrevProgNumber1;
                            mPrevOnTime1 = timeObject.getString(mStartApplication.onTime);
                            mPrevOffTime1 = timeObject.getString(mStartApplication.offTime);
                            mCurrentOnTime1 = mPrevOnTime1;
                            mCurrentOffTime1 = mPrevOffTime1;
                            // The scratch pair is passed to setGreenHouseTimeParsing below for row
                            // i.
                            mPrevOnTime = mPrevOnTime1;
                            mPrevOffTime = mPrevOffTime1;
                            break;
                        case 1:
                            mPrevProgNumber2 = timeObject.getString(mStartApplication.id);
                            mCurrentProgNumber2 = mPrevProgNumber2;
                            mPrevOnTime2 = timeObject.getString(mStartApplication.onTime);
                            mPrevOffTime2 = timeObject.getString(mStartApplication.offTime);
                            mCurrentOnTime2 = mPrevOnTime2;
                            mCurrentOffTime2 = mPrevOffTime2;
                            mPrevOnTime = mPrevOnTime2;
                            mPrevOffTime = mPrevOffTime2;
                            break;
                        case 2:
                            mPrevProgNumber3 = timeObject.getString(mStartApplication.id);
                            mCurrentProgNumber3 = mPrevProgNumber3;
                            mPrevOnTime3 = timeObject.getString(mStartApplication.onTime);
                            mPrevOffTime3 = timeObject.getString(mStartApplication.offTime);
                            mCurrentOnTime3 = mPrevOnTime3;
                            mCurrentOffTime3 = mPrevOffTime3;
                            mPrevOnTime = mPrevOnTime3;
                            mPrevOffTime = mPrevOffTime3;
                            break;
                        case 3:
                            mPrevProgNumber4 = timeObject.getString(mStartApplication.id);
                            mCurrentProgNumber4 = mPrevProgNumber4;
                            mPrevOnTime4 = timeObject.getString(mStartApplication.onTime);
                            mPrevOffTime4 = timeObject.getString(mStartApplication.offTime);
                            mCurrentOnTime4 = mPrevOnTime4;
                            mCurrentOffTime4 = mPrevOffTime4;
                            mPrevOnTime = mPrevOnTime4;
                            mPrevOffTime = mPrevOffTime4;
                            break;
                        case 4:
                            mPrevProgNumber5 = timeObject.getString(mStartApplication.id);
                            mCurrentProgNumber5 = mPrevProgNumber5;
                            mPrevOnTime5 = timeObject.getString(mStartApplication.onTime);
                            mPrevOffTime5 = timeObject.getString(mStartApplication.offTime);
                            mCurrentOnTime5 = mPrevOnTime5;
                            mCurrentOffTime5 = mPrevOffTime5;
                            mPrevOnTime = mPrevOnTime5;
                            mPrevOffTime = mPrevOffTime5;
                            break;
                        case 5:
                            mPrevProgNumber6 = timeObject.getString(mStartApplication.id);
                            mCurrentProgNumber6 = mPrevProgNumber6;
                            mPrevOnTime6 = timeObject.getString(mStartApplication.onTime);
                            mPrevOffTime6 = timeObject.getString(mStartApplication.offTime);
                            mCurrentOnTime6 = mPrevOnTime6;
                            mCurrentOffTime6 = mPrevOffTime6;
                            mPrevOnTime = mPrevOnTime6;
                            mPrevOffTime = mPrevOffTime6;
                            break;
                        case 6:
                            mPrevProgNumber7 = timeObject.getString(mStartApplication.id);
                            mCurrentProgNumber7 = mPrevProgNumber7;
                            mPrevOnTime7 = timeObject.getString(mStartApplication.onTime);
                            mPrevOffTime7 = timeObject.getString(mStartApplication.offTime);
                            mCurrentOnTime7 = mPrevOnTime7;
                            mCurrentOffTime7 = mPrevOffTime7;
                            mPrevOnTime = mPrevOnTime7;
                            mPrevOffTime = mPrevOffTime7;
                            break;
                        case 7:
                            mPrevProgNumber8 = timeObject.getString(mStartApplication.id);
                            mCurrentProgNumber8 = mPrevProgNumber8;
                            mPrevOnTime8 = timeObject.getString(mStartApplication.onTime);
                            mPrevOffTime8 = timeObject.getString(mStartApplication.offTime);
                            mCurrentOnTime8 = mPrevOnTime8;
                            mCurrentOffTime8 = mPrevOffTime8;
                            mPrevOnTime = mPrevOnTime8;
                            mPrevOffTime = mPrevOffTime8;
                            break;
                        case 8:
                            mPrevProgNumber9 = timeObject.getString(mStartApplication.id);
                            mCurrentProgNumber9 = mPrevProgNumber9;
                            mPrevOnTime9 = timeObject.getString(mStartApplication.onTime);
                            mPrevOffTime9 = timeObject.getString(mStartApplication.offTime);
                            mCurrentOnTime9 = mPrevOnTime9;
                            mCurrentOffTime9 = mPrevOffTime9;
                            mPrevOnTime = mPrevOnTime9;
                            mPrevOffTime = mPrevOffTime9;
                            break;
                        case 9:
                            mPrevProgNumber10 = timeObject.getString(mStartApplication.id);
                            mCurrentProgNumber10 = mPrevProgNumber10;
                            mPrevOnTime10 = timeObject.getString(mStartApplication.onTime);
                            mPrevOffTime10 = timeObject.getString(mStartApplication.offTime);
                            mCurrentOnTime10 = mPrevOnTime10;
                            mCurrentOffTime10 = mPrevOffTime10;
                            mPrevOnTime = mPrevOnTime10;
                            mPrevOffTime = mPrevOffTime10;
                            break;
                        case 10:
                            mPrevProgNumber11 = timeObject.getString(mStartApplication.id);
                            mCurrentProgNumber11 = mPrevProgNumber11;
                            mPrevOnTime11 = timeObject.getString(mStartApplication.onTime);
                            mPrevOffTime11 = timeObject.getString(mStartApplication.offTime);
                            mCurrentOnTime11 = mPrevOnTime11;
                            mCurrentOffTime11 = mPrevOffTime11;
                            mPrevOnTime = mPrevOnTime11;
                            mPrevOffTime = mPrevOffTime11;
                            break;
                        case 11:
                            mPrevProgNumber12 = timeObject.getString(mStartApplication.id);
                            mCurrentProgNumber12 = mPrevProgNumber12;
                            mPrevOnTime12 = timeObject.getString(mStartApplication.onTime);
                            mPrevOffTime12 = timeObject.getString(mStartApplication.offTime);
                            mCurrentOnTime12 = mPrevOnTime12;
                            mCurrentOffTime12 = mPrevOffTime12;
                            mPrevOnTime = mPrevOnTime12;
                            mPrevOffTime = mPrevOffTime12;
                            break;
                    }
                    // For example, entry 0 with onTime "06:30" and offTime "07:15" writes 06, 30,
                    // 07 and 15 into row one.
                    setGreenHouseTimeParsing(mPrevOnTime, mPrevOffTime, i);
                }
                // All three toggle strings start equal, so the first tap on the image flips away
                // from the saved state.
                mTogglePrevStatus = mSendDateObject.getString(mStartApplication.toggleStatus);
                mToggleCurrentStatus = mTogglePrevStatus;
                mToggleChangeStatus = mTogglePrevStatus;
                mType = mSendDateObject.getString(mStartApplication.type);
                // Only "1" and "0" change the image; any other stored value leaves the layout's
                // default drawable.
                if (mTogglePrevStatus.equals("1")) {
                    imgRTCToggleStatus.setImageResource(R.drawable.on_light);
                } else if (mTogglePrevStatus.equals("0")) {
                    imgRTCToggleStatus.setImageResource(R.drawable.off_light);
                }
            }
            // When the network is reachable, the loaded values are stored locally marked with
            // mSync (0).
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
            }
        } catch (JSONException e) {
            // A malformed JSON string ends loading here; rows filled before the failure keep their
            // values.
            Log.i("JSONException", e.getMessage());
        }
    }

    // Splits "HH:mm" on/off times into the hour and minute fields of the given row
    private void setGreenHouseTimeParsing(String onTime, String offTime, int position){
        // Defaults of "" mean that a row part which cannot be parsed shows an empty field rather
        // than stale text.
        String mOnHour="" , mOnMins="", mOffHour="", mOffMins="";

        // "06:30" splits into "06" and "30". An empty string splits into a single "", so reading
        // index 1 throws; mOnHour then keeps "" and the other three parts stay "".
        try {
            String[] onTimeSeperate = onTime.split(":");
            mOnHour = onTimeSeperate[0];
            mOnMins = onTimeSeperate[1];
            String[] offTimeSeperate = offTime.split(":");
            mOffHour = offTimeSeperate[0];
            mOffMins = offTimeSeperate[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            // An ArrayIndexOutOfBoundsException here stops parsing partway. Parts assigned before
            // the failure keep their values, and the rest stay "".
            Log.i("mException", e.getMessage());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Position 0 maps to row one and 11 to row twelve; any other position sets nothing.
        switch (position){
            case 0: {
                etRTCOnHourOne.setText(mOnHour);
                etRTCOnMinsOne.setText(mOnMins);
                etRTCOffHourOne.setText(mOffHour);
                etRTCOffMinsOne.setText(mOffMins);
                break;
            }
            case 1: {
                etRTCOnHourTwo.setText(mOnHour);
                etRTCOnMinsTwo.setText(mOnMins);
                etRTCOffHourTwo.setText(mOffHour);
                etRTCOffMinsTwo.setText(mOffMins);
                break;
            }
            case 2: {
                etRTCOnHourThree.setText(mOnHour);
                etRTCOnMinsThree.setText(mOnMins);
                etRTCOffHourThree.setText(mOffHour);
                etRTCOffMinsThree.setText(mOffMins);
                break;
            }
            case 3: {
                etRTCOnHourFour.setText(mOnHour);
                etRTCOnMinsFour.setText(mOnMins);
                etRTCOffHourFour.setText(mOffHour);
                etRTCOffMinsFour.setText(mOffMins);
                break;
            }
            case 4: {
                etRTCOnHourFive.setText(mOnHour);
                etRTCOnMinsFive.setText(mOnMins);
                etRTCOffHourFive.setText(mOffHour);
                etRTCOffMinsFive.setText(mOffMins);
                break;
            }
            case 5: {
                etRTCOnHourSix.setText(mOnHour);
                etRTCOnMinsSix.setText(mOnMins);
                etRTCOffHourSix.setText(mOffHour);
                etRTCOffMinsSix.setText(mOffMins);
                break;
            }
            case 6: {
                etRTCOnHourSeven.setText(mOnHour);
                etRTCOnMinsSeven.setText(mOnMins);
                etRTCOffHourSeven.setText(mOffHour);
                etRTCOffMinsSeven.setText(mOffMins);
                break;
            }
            case 7: {
                etRTCOnHourEight.setText(mOnHour);
                etRTCOnMinsEight.setText(mOnMins);
                etRTCOffHourEight.setText(mOffHour);
                etRTCOffMinsEight.setText(mOffMins);
                break;
            }
            case 8: {
                etRTCOnHourNine.setText(mOnHour);
                etRTCOnMinsNine.setText(mOnMins);
                etRTCOffHourNine.setText(mOffHour);
                etRTCOffMinsNine.setText(mOffMins);
                break;
            }
            case 9: {
                etRTCOnHourTen.setText(mOnHour);
                etRTCOnMinsTen.setText(mOnMins);
                etRTCOffHourTen.setText(mOffHour);
                etRTCOffMinsTen.setText(mOffMins);
                break;
            }
            case 10: {
                etRTCOnHourEleven.setText(mOnHour);
                etRTCOnMinsEleven.setText(mOnMins);
                etRTCOffHourEleven.setText(mOffHour);
                etRTCOffMinsEleven.setText(mOffMins);
                break;
            }
            case 11: {
                etRTCOnHourTwelve.setText(mOnHour);
                etRTCOnMinsTwelve.setText(mOnMins);
                etRTCOffHourTwelve.setText(mOffHour);
                etRTCOffMinsTwelve.setText(mOffMins);
                break;
            }
        }
    }

    /**
     * Chooses the payload and then routes by operation mode. The caller must set mSendType first,
     * along with mTime for a slot send or mToggleChangeStatus for the toggle.
     */
    private void sendStatus(){
        // Type "13" is the toggle, which sends mSmsOn for "1" or mSmsOff for "0". Any other type
        // is a slot, which sends mSmsState followed by mTime.
        if (mSendType.equals("13")) {
            if (mToggleChangeStatus.equals("1")) {
                mSendSocketData = mSmsOn;
            } else if (mToggleChangeStatus.equals("0")) {
                mSendSocketData = mSmsOff;
            }
        } else {
            // For example, slot one set to 06:05–07:30 gives mTime "01,0605,0730", which is
            // appended to the state prefix.
            mSendSocketData = mSmsState + mTime;
        }
        // Voice call mode only hands off to CommonMethods with the controller number. No progress
        // dialog is shown and no prev/current bookkeeping happens.
        if (mOperationMode.equals(getString(R.string.voicecall))) {
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        } else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            // The dialog is shown before branching because both the online and offline results end
            // in sendResponse, which dismisses it.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            if (isInternetPresent) {
                // When online, SendStatus builds the setting JSON and sends it to the server.
                new SendStatus().execute();
            } else {
                // When offline, the current values are rebuilt into mSendData and saved locally
                // marked mNotSync (1).
                mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mCurrentOnTime1, mCurrentOffTime1, mCurrentOnTime2, mCurrentOffTime2, mCurrentOnTime3, mCurrentOffTime3, mCurrentOnTime4,
                        mCurrentOffTime4, mCurrentOnTime5, mCurrentOffTime5, mCurrentOnTime6, mCurrentOffTime6, mCurrentOnTime7, mCurrentOffTime7, mCurrentOnTime8, mCurrentOffTime8, mCurrentOnTime9, mCurrentOffTime9,
                        mCurrentOnTime10, mCurrentOffTime10, mCurrentOnTime11, mCurrentOffTime11, mCurrentOnTime12, mCurrentOffTime12, mCurrentProgNumber1, mCurrentProgNumber2, mCurrentProgNumber3, mCurrentProgNumber4,
                        mCurrentProgNumber5, mCurrentProgNumber6, mCurrentProgNumber7, mCurrentProgNumber8, mCurrentProgNumber9, mCurrentProgNumber10, mCurrentProgNumber11, mCurrentProgNumber12);
                // The helper's return string is handed to callbackReturn as if it were a server
                // reply, so sendResponse parses it for a code and a message.
                String mResult = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                API_TYPE = API_SEND_STATUS;
                callbackReturn(mResult);
            }
        }else if (mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))){
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            // mSendSocketData must already be set above, because the background task reads it.
            new SendSocketData().execute();
        }
    }

    /**
     * Dispatches every click by view id: the toggle image, the two buttons, the twelve send icons
     * and the forty-eight time fields.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the image and mToggleChangeStatus change here; nothing is sent until the send
            // button is pressed. Any value other than "0" flips to "0".
            case R.id.img_toggle_type32: {
                if (mToggleChangeStatus.equals("0")) {
                    imgRTCToggleStatus.setImageResource(R.drawable.on_light);
                    mToggleChangeStatus = "1";
                } else {
                    imgRTCToggleStatus.setImageResource(R.drawable.off_light);
                    mToggleChangeStatus = "0";
                }
                break;
            }
            // The shown state is copied into mToggleCurrentStatus first, because getSendData and
            // the success path read the current value.
            case R.id.btn_send_type32: {
                mToggleCurrentStatus = mToggleChangeStatus;
                mSendType = "13";
                sendStatus();
                break;
            }
            // Closes the whole host activity, not just this fragment.
            case R.id.btn_cancel_type32: {
                getActivity().finish();
                break;
            }
            // Each send icon runs the validation method for its own row: A for row one, through L
            // for row twelve.
            case R.id.send_time_type32_1:{
                inputValidationTypeA();
                break;
            }
            case R.id.send_time_type32_2:{
                inputValidationTypeB();
                break;
            }
            case R.id.send_time_type32_3:{
                inputValidationTypeC();
                break;
            }
            case R.id.send_time_type32_4:{
                inputValidationTypeD();
                break;
            }
            case R.id.send_time_type32_5:{
                inputValidationTypeE();
                break;
            }
            case R.id.send_time_type32_6:{
                inputValidationTypeF();
                break;
            }
            case R.id.send_time_type32_7:{
                inputValidationTypeG();
                break;
            }
            case R.id.send_time_type32_8:{
                inputValidationTypeH();
                break;
            }
            case R.id.send_time_type32_9:{
                inputValidationTypeI();
                break;
            }
            case R.id.send_time_type32_10:{
                inputValidationTypeJ();
                break;
            }
            case R.id.send_time_type32_11:{
                inputValidationTypeK();
                break;
            }
            case R.id.send_time_type32_12:{
                inputValidationTypeL();
                break;
            }
            // Hour fields open the picker titled "Hours", which caps the value at 23.
            case R.id.on_hour_type32_1:{
                showNumberPicker("Hours", etRTCOnHourOne.getText().toString().trim(), etRTCOnHourOne);
                break;
            }
            case R.id.on_hour_type32_2:{
                showNumberPicker("Hours", etRTCOnHourTwo.getText().toString().trim(), etRTCOnHourTwo);
                break;
            }
            case R.id.on_hour_type32_3:{
                showNumberPicker("Hours", etRTCOnHourThree.getText().toString().trim(), etRTCOnHourThree);
                break;
            }
            case R.id.on_hour_type32_4:{
                showNumberPicker("Hours", etRTCOnHourFour.getText().toString().trim(), etRTCOnHourFour);
                break;
            }
            case R.id.on_hour_type32_5:{
                showNumberPicker("Hours", etRTCOnHourFive.getText().toString().trim(), etRTCOnHourFive);
                break;
            }
            case R.id.on_hour_type32_6:{
                showNumberPicker("Hours", etRTCOnHourSix.getText().toString().trim(), etRTCOnHourSix);
                break;
            }
            case R.id.on_hour_type32_7: {
                showNumberPicker("Hours", etRTCOnHourSeven.getText().toString().trim(), etRTCOnHourSeven);
                break;
            }
            case R.id.on_hour_type32_8:{
                showNumberPicker("Hours", etRTCOnHourEight.getText().toString().trim(), etRTCOnHourEight);
                break;
            }
            case R.id.on_hour_type32_9:{
                showNumberPicker("Hours", etRTCOnHourNine.getText().toString().trim(), etRTCOnHourNine);
                break;
            }
            case R.id.on_hour_type32_10:{
                showNumberPicker("Hours", etRTCOnHourTen.getText().toString().trim(), etRTCOnHourTen);
                break;
            }
            case R.id.on_hour_type32_11:{
                showNumberPicker("Hours", etRTCOnHourEleven.getText().toString().trim(), etRTCOnHourEleven);
                break;
            }
            case R.id.on_hour_type32_12:{
                showNumberPicker("Hours", etRTCOnHourTwelve.getText().toString().trim(), etRTCOnHourTwelve);
                break;
            }
            // Minute fields open the picker titled "Minutes", which caps the value at 59.
            case R.id.on_mins_type32_1:{
                showNumberPicker("Minutes", etRTCOnMinsOne.getText().toString().trim(), etRTCOnMinsOne);
                break;
            }
            case R.id.on_mins_type32_2:{
                showNumberPicker("Minutes", etRTCOnMinsTwo.getText().toString().trim(), etRTCOnMinsTwo);
                break;
            }
            case R.id.on_mins_type32_3:{
                showNumberPicker("Minutes", etRTCOnMinsThree.getText().toString().trim(), etRTCOnMinsThree);
                break;
            }
            case R.id.on_mins_type32_4:{
                showNumberPicker("Minutes", etRTCOnMinsFour.getText().toString().trim(), etRTCOnMinsFour);
                break;
            }
            case R.id.on_mins_type32_5:{
                showNumberPicker("Minutes", etRTCOnMinsFive.getText().toString().trim(), etRTCOnMinsFive);
                break;
            }
            case R.id.on_mins_type32_6:{
                showNumberPicker("Minutes", etRTCOnMinsSix.getText().toString().trim(), etRTCOnMinsSix);
                break;
            }
            case R.id.on_mins_type32_7:{
                showNumberPicker("Minutes", etRTCOnMinsSeven.getText().toString().trim(), etRTCOnMinsSeven);
                break;
            }
            case R.id.on_mins_type32_8:{
                showNumberPicker("Minutes", etRTCOnMinsEight.getText().toString().trim(), etRTCOnMinsEight);
                break;
            }
            case R.id.on_mins_type32_9:{
                showNumberPicker("Minutes", etRTCOnMinsNine.getText().toString().trim(), etRTCOnMinsNine);
                break;
            }
            case R.id.on_mins_type32_10:{
                showNumberPicker("Minutes", etRTCOnMinsTen.getText().toString().trim(), etRTCOnMinsTen);
                break;
            }
            case R.id.on_mins_type32_11:{
                showNumberPicker("Minutes", etRTCOnMinsEleven.getText().toString().trim(), etRTCOnMinsEleven);
                break;
            }
            case R.id.on_mins_type32_12:{
                showNumberPicker("Minutes", etRTCOnMinsTwelve.getText().toString().trim(), etRTCOnMinsTwelve);
                break;
            }
            // Off-hour fields use the same "Hours" picker as on-hour fields.
            case R.id.off_hour_type32_1:{
                showNumberPicker("Hours", etRTCOffHourOne.getText().toString().trim(), etRTCOffHourOne);
                break;
            }
            case R.id.off_hour_type32_2:{
                showNumberPicker("Hours", etRTCOffHourTwo.getText().toString().trim(), etRTCOffHourTwo);
                break;
            }
            case R.id.off_hour_type32_3:{
                showNumberPicker("Hours", etRTCOffHourThree.getText().toString().trim(), etRTCOffHourThree);
                break;
            }
            case R.id.off_hour_type32_4:{
                showNumberPicker("Hours", etRTCOffHourFour.getText().toString().trim(), etRTCOffHourFour);
                break;
            }
            case R.id.off_hour_type32_5:{
                showNumberPicker("Hours", etRTCOffHourFive.getText().toString().trim(), etRTCOffHourFive);
                break;
            }
            case R.id.off_hour_type32_6:{
                showNumberPicker("Hours", etRTCOffHourSix.getText().toString().trim(), etRTCOffHourSix);
                break;
            }
            case R.id.off_hour_type32_7:{
                showNumberPicker("Hours", etRTCOffHourSeven.getText().toString().trim(), etRTCOffHourSeven);
                break;
            }
            case R.id.off_hour_type32_8:{
                showNumberPicker("Hours", etRTCOffHourEight.getText().toString().trim(), etRTCOffHourEight);
                break;
            }
            case R.id.off_hour_type32_9:{
                showNumberPicker("Hours", etRTCOffHourNine.getText().toString().trim(), etRTCOffHourNine);
                break;
            }
            case R.id.off_hour_type32_10:{
                showNumberPicker("Hours", etRTCOffHourTen.getText().toString().trim(), etRTCOffHourTen);
                break;
            }
            case R.id.off_hour_type32_11:{
                showNumberPicker("Hours", etRTCOffHourEleven.getText().toString().trim(), etRTCOffHourEleven);
                break;
            }
            case R.id.off_hour_type32_12:{
                showNumberPicker("Hours", etRTCOffHourTwelve.getText().toString().trim(), etRTCOffHourTwelve);
                break;
            }
            // Off-minute fields use the "Minutes" picker, like on-minute fields.
            case R.id.off_mins_type32_1:{
                showNumberPicker("Minutes", etRTCOffMinsOne.getText().toString().trim(), etRTCOffMinsOne);
                break;
            }
            case R.id.off_mins_type32_2:{
                showNumberPicker("Minutes", etRTCOffMinsTwo.getText().toString().trim(), etRTCOffMinsTwo);
                break;
            }
            case R.id.off_mins_type32_3:{
                showNumberPicker("Minutes", etRTCOffMinsThree.getText().toString().trim(), etRTCOffMinsThree);
                break;
            }
            case R.id.off_mins_type32_4:{
                showNumberPicker("Minutes", etRTCOffMinsFour.getText().toString().trim(), etRTCOffMinsFour);
                break;
            }
            case R.id.off_mins_type32_5:{
                showNumberPicker("Minutes", etRTCOffMinsFive.getText().toString().trim(), etRTCOffMinsFive);
                break;
            }
            case R.id.off_mins_type32_6:{
                showNumberPicker("Minutes", etRTCOffMinsSix.getText().toString().trim(), etRTCOffMinsSix);
                break;
            }
            case R.id.off_mins_type32_7:{
                showNumberPicker("Minutes", etRTCOffMinsSeven.getText().toString().trim(), etRTCOffMinsSeven);
                break;
            }
            case R.id.off_mins_type32_8:{
                showNumberPicker("Minutes", etRTCOffMinsEight.getText().toString().trim(), etRTCOffMinsEight);
                break;
            }
            case R.id.off_mins_type32_9:{
                showNumberPicker("Minutes", etRTCOffMinsNine.getText().toString().trim(), etRTCOffMinsNine);
                break;
            }
            case R.id.off_mins_type32_10:{
                showNumberPicker("Minutes", etRTCOffMinsTen.getText().toString().trim(), etRTCOffMinsTen);
                break;
            }
            case R.id.off_mins_type32_11:{
                showNumberPicker("Minutes", etRTCOffMinsEleven.getText().toString().trim(), etRTCOffMinsEleven);
                break;
            }
            case R.id.off_mins_type32_12:{
                showNumberPicker("Minutes", etRTCOffMinsTwelve.getText().toString().trim(), etRTCOffMinsTwelve);
                break;
            }
        }
    }

    /**
     * Validates row one and sends it as slot "01". Empty fields become "00". The row is rejected
     * when all four fields are "00", or when the off time is not strictly after the on time on the
     * same day. Otherwise its current values, mTime and mSendType are set and sendStatus runs.
     */
    private void inputValidationTypeA(){
        // Filling blanks with "00" first lets the Integer.valueOf calls below parse every field.
        if(etRTCOnHourOne.getText().toString().trim().isEmpty()){
            etRTCOnHourOne.setText("00");
        }
        if(etRTCOnMinsOne.getText().toString().trim().isEmpty()){
            etRTCOnMinsOne.setText("00");
        }
        if(etRTCOffHourOne.getText().toString().trim().isEmpty()){
            etRTCOffHourOne.setText("00");
        }
        if(etRTCOffMinsOne.getText().toString().trim().isEmpty()){
            etRTCOffMinsOne.setText("00");
        }

        // Both calendars start from today's date, so the comparison below depends only on the hour
        // and minute set into them.
        final Calendar mOnTimereminder = Calendar.getInstance();
        final Calendar mOffTimereminder = Calendar.getInstance();

        mOnTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourOne.getText().toString().trim()));
        mOnTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsOne.getText().toString().trim()));
        // Seconds are cleared so that two equal hour:minute pairs compare equal apart from
        // milliseconds.
        mOnTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        mOffTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourOne.getText().toString().trim()));
        mOffTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsOne.getText().toString().trim()));
        mOffTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        // The Calendar instants are wrapped as java.sql.Time, and the test below compares their
        // millisecond values.
        Time mOntime = new java.sql.Time(mOnTimereminder.getTime().getTime());
        Time mOfftime = new java.sql.Time(mOffTimereminder.getTime().getTime());

        // The check uses the untrimmed text, which after the defaults above equals "00" for blank
        // fields, so an untouched row shows the empty warning.
        if (etRTCOnHourOne.getText().toString().equals("00") && etRTCOnMinsOne.getText().toString().equals("00") && etRTCOffHourOne.getText().toString().equals("00") && etRTCOffMinsOne.getText().toString().equals("00")){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        }else if (mOntime.equals(mOfftime) || mOfftime.before(mOntime)){
            // For example, on 08:30 and off 08:00 is rejected because off is before on. A window
            // that crosses midnight, such as 22:00–02:00, is rejected the same way.
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        }else {
            // The current values are stored as "HH:mm" so that getSendData and
            // setGreenHouseTimeParsing can read them back.
            mCurrentOnTime1 = etRTCOnHourOne.getText().toString() + ":" + etRTCOnMinsOne.getText().toString();
            mCurrentOffTime1 = etRTCOffHourOne.getText().toString() + ":" + etRTCOffMinsOne.getText().toString();
            // For example, on 06:05 and off 07:30 yields "01,0605,0730"; hour and minute are
            // joined without a separator.
            mTime = "01," + etRTCOnHourOne.getText().toString() + etRTCOnMinsOne.getText().toString() + "," + etRTCOffHourOne.getText().toString() + etRTCOffMinsOne.getText().toString();
            // The program number is reset to this slot's fixed number, even if the loaded data
            // carried another id.
            mCurrentProgNumber1 = "01";
            // sendResponse uses this to choose the toast, and assignCurrentValues and
            // changePrevStatus use it to pick the slot to commit or restore.
            mSendType = "1";
            // sendStatus is reached only when both checks pass.
            sendStatus();
        }
    }

    /**
     * Runs the same validation and send as row one for row two, setting mCurrentOnTime2,
     * mCurrentOffTime2, program number "02" and send type "2".
     */
    private void inputValidationTypeB(){
        if(etRTCOnHourTwo.getText().toString().trim().isEmpty()){
            etRTCOnHourTwo.setText("00");
        }
        if(etRTCOnMinsTwo.getText().toString().trim().isEmpty()){
            etRTCOnMinsTwo.setText("00");
        }
        if(etRTCOffHourTwo.getText().toString().trim().isEmpty()){
            etRTCOffHourTwo.setText("00");
        }
        if(etRTCOffMinsTwo.getText().toString().trim().isEmpty()){
            etRTCOffMinsTwo.setText("00");
        }

        final Calendar mOnTimereminder = Calendar.getInstance();
        final Calendar mOffTimereminder = Calendar.getInstance();

        mOnTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourTwo.getText().toString().trim()));
        mOnTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsTwo.getText().toString().trim()));
        mOnTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        mOffTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourTwo.getText().toString().trim()));
        mOffTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsTwo.getText().toString().trim()));
        mOffTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        Time mOntime = new java.sql.Time(mOnTimereminder.getTime().getTime());
        Time mOfftime = new java.sql.Time(mOffTimereminder.getTime().getTime());

        if (etRTCOnHourTwo.getText().toString().equals("00") && etRTCOnMinsTwo.getText().toString().equals("00") && etRTCOffHourTwo.getText().toString().equals("00") && etRTCOffMinsTwo.getText().toString().equals("00")){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        }else if (mOntime.equals(mOfftime) || mOfftime.before(mOntime)){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        }else {
            mCurrentOnTime2 = etRTCOnHourTwo.getText().toString() + ":" + etRTCOnMinsTwo.getText().toString();
            mCurrentOffTime2 = etRTCOffHourTwo.getText().toString() + ":" + etRTCOffMinsTwo.getText().toString();
            // For example, on 09:00 and off 10:15 gives "02,0900,1015".
            mTime = "02," + etRTCOnHourTwo.getText().toString() + etRTCOnMinsTwo.getText().toString() + "," + etRTCOffHourTwo.getText().toString() + etRTCOffMinsTwo.getText().toString();
            mCurrentProgNumber2 = "02";
            mSendType = "2";
            sendStatus();
        }
    }

    /**
     * Row-three version of the validation, which sends slot "03" with send type "3".
     */
    private void inputValidationTypeC(){
        if(etRTCOnHourThree.getText().toString().trim().isEmpty()){
            etRTCOnHourThree.setText("00");
        }
        if(etRTCOnMinsThree.getText().toString().trim().isEmpty()){
            etRTCOnMinsThree.setText("00");
        }
        if(etRTCOffHourThree.getText().toString().trim().isEmpty()){
            etRTCOffHourThree.setText("00");
        }
        if(etRTCOffMinsThree.getText().toString().trim().isEmpty()){
            etRTCOffMinsThree.setText("00");
        }

        final Calendar mOnTimereminder = Calendar.getInstance();
        final Calendar mOffTimereminder = Calendar.getInstance();

        mOnTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourThree.getText().toString().trim()));
        mOnTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsThree.getText().toString().trim()));
        mOnTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        mOffTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourThree.getText().toString().trim()));
        mOffTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsThree.getText().toString().trim()));
        mOffTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        Time mOntime = new java.sql.Time(mOnTimereminder.getTime().getTime());
        Time mOfftime = new java.sql.Time(mOffTimereminder.getTime().getTime());

        if (etRTCOnHourThree.getText().toString().equals("00") && etRTCOnMinsThree.getText().toString().equals("00") && etRTCOffHourThree.getText().toString().equals("00") && etRTCOffMinsThree.getText().toString().equals("00")){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        }else if (mOntime.equals(mOfftime) || mOfftime.before(mOntime)){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        }else {
            mCurrentOnTime3 = etRTCOnHourThree.getText().toString() + ":" + etRTCOnMinsThree.getText().toString();
            mCurrentOffTime3 = etRTCOffHourThree.getText().toString() + ":" + etRTCOffMinsThree.getText().toString();
            // The prefix "03," identifies the slot inside the payload that follows mSmsState.
            mTime = "03," + etRTCOnHourThree.getText().toString() + etRTCOnMinsThree.getText().toString() + "," + etRTCOffHourThree.getText().toString() + etRTCOffMinsThree.getText().toString();
            mCurrentProgNumber3 = "03";
            mSendType = "3";
            sendStatus();
        }
    }

    /**
     * Row-four version, which fills the current fields for slot four and sends with type "4".
     */
    private void inputValidationTypeD(){
        if(etRTCOnHourFour.getText().toString().trim().isEmpty()){
            etRTCOnHourFour.setText("00");
        }
        if(etRTCOnMinsFour.getText().toString().trim().isEmpty()){
            etRTCOnMinsFour.setText("00");
        }
        if(etRTCOffHourFour.getText().toString().trim().isEmpty()){
            etRTCOffHourFour.setText("00");
        }
        if(etRTCOffMinsFour.getText().toString().trim().isEmpty()){
            etRTCOffMinsFour.setText("00");
        }

        final Calendar mOnTimereminder = Calendar.getInstance();
        final Calendar mOffTimereminder = Calendar.getInstance();

        mOnTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourFour.getText().toString().trim()));
        mOnTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsFour.getText().toString().trim()));
        mOnTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        mOffTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourFour.getText().toString().trim()));
        mOffTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsFour.getText().toString().trim()));
        mOffTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        Time mOntime = new java.sql.Time(mOnTimereminder.getTime().getTime());
        Time mOfftime = new java.sql.Time(mOffTimereminder.getTime().getTime());

        if (etRTCOnHourFour.getText().toString().equals("00") && etRTCOnMinsFour.getText().toString().equals("00") && etRTCOffHourFour.getText().toString().equals("00") && etRTCOffMinsFour.getText().toString().equals("00")){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        }else if (mOntime.equals(mOfftime) || mOfftime.before(mOntime)){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        }else {
            mCurrentOnTime4 = etRTCOnHourFour.getText().toString() + ":" + etRTCOnMinsFour.getText().toString();
            mCurrentOffTime4 = etRTCOffHourFour.getText().toString() + ":" + etRTCOffMinsFour.getText().toString();
            // For example, 13:45 to 14:00 becomes "04,1345,1400".
            mTime = "04," + etRTCOnHourFour.getText().toString() + etRTCOnMinsFour.getText().toString() + "," + etRTCOffHourFour.getText().toString() + etRTCOffMinsFour.getText().toString();
            mCurrentProgNumber4 = "04";
            mSendType = "4";
            sendStatus();
        }
    }

    /**
     * Row-five version, committing "05" as the program number and "5" as the send type before
     * calling sendStatus.
     */
    private void inputValidationTypeE(){
        if(etRTCOnHourFive.getText().toString().trim().isEmpty()){
            etRTCOnHourFive.setText("00");
        }
        if(etRTCOnMinsFive.getText().toString().trim().isEmpty()){
            etRTCOnMinsFive.setText("00");
        }
        if(etRTCOffHourFive.getText().toString().trim().isEmpty()){
            etRTCOffHourFive.setText("00");
        }
        if(etRTCOffMinsFive.getText().toString().trim().isEmpty()){
            etRTCOffMinsFive.setText("00");
        }

        final Calendar mOnTimereminder = Calendar.getInstance();
        final Calendar mOffTimereminder = Calendar.getInstance();

        mOnTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourFive.getText().toString().trim()));
        mOnTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsFive.getText().toString().trim()));
        mOnTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        mOffTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourFive.getText().toString().trim()));
        mOffTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsFive.getText().toString().trim()));
        mOffTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        Time mOntime = new java.sql.Time(mOnTimereminder.getTime().getTime());
        Time mOfftime = new java.sql.Time(mOffTimereminder.getTime().getTime());

        if (etRTCOnHourFive.getText().toString().equals("00") && etRTCOnMinsFive.getText().toString().equals("00") && etRTCOffHourFive.getText().toString().equals("00") && etRTCOffMinsFive.getText().toString().equals("00")){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        }else if (mOntime.equals(mOfftime) || mOfftime.before(mOntime)){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        }else {
            mCurrentOnTime5 = etRTCOnHourFive.getText().toString() + ":" + etRTCOnMinsFive.getText().toString();
            mCurrentOffTime5 = etRTCOffHourFive.getText().toString() + ":" + etRTCOffMinsFive.getText().toString();
            // Only mTime differs between slots in the payload; the rest of the string comes from
            // mSmsState.
            mTime = "05," + etRTCOnHourFive.getText().toString() + etRTCOnMinsFive.getText().toString() + "," + etRTCOffHourFive.getText().toString() + etRTCOffMinsFive.getText().toString();
            mCurrentProgNumber5 = "05";
            mSendType = "5";
            sendStatus();
        }
    }

    /**
     * Row-six version of the same checks: all-zero rows and off times that are not after the on
     * time are rejected with warnings.
     */
    private void inputValidationTypeF(){
        if(etRTCOnHourSix.getText().toString().trim().isEmpty()){
            etRTCOnHourSix.setText("00");
        }
        if(etRTCOnMinsSix.getText().toString().trim().isEmpty()){
            etRTCOnMinsSix.setText("00");
        }
        if(etRTCOffHourSix.getText().toString().trim().isEmpty()){
            etRTCOffHourSix.setText("00");
        }
        if(etRTCOffMinsSix.getText().toString().trim().isEmpty()){
            etRTCOffMinsSix.setText("00");
        }

        final Calendar mOnTimereminder = Calendar.getInstance();
        final Calendar mOffTimereminder = Calendar.getInstance();

        mOnTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourSix.getText().toString().trim()));
        mOnTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsSix.getText().toString().trim()));
        mOnTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        mOffTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourSix.getText().toString().trim()));
        mOffTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsSix.getText().toString().trim()));
        mOffTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        Time mOntime = new java.sql.Time(mOnTimereminder.getTime().getTime());
        Time mOfftime = new java.sql.Time(mOffTimereminder.getTime().getTime());

        if (etRTCOnHourSix.getText().toString().equals("00") && etRTCOnMinsSix.getText().toString().equals("00") && etRTCOffHourSix.getText().toString().equals("00") && etRTCOffMinsSix.getText().toString().equals("00")){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        }else if (mOntime.equals(mOfftime) || mOfftime.before(mOntime)){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        }else {
            mCurrentOnTime6 = etRTCOnHourSix.getText().toString() + ":" + etRTCOnMinsSix.getText().toString();
            mCurrentOffTime6 = etRTCOffHourSix.getText().toString() + ":" + etRTCOffMinsSix.getText().toString();
            // For example, 00:30 to 01:00 becomes "06,0030,0100".
            mTime = "06," + etRTCOnHourSix.getText().toString() + etRTCOnMinsSix.getText().toString() + "," + etRTCOffHourSix.getText().toString() + etRTCOffMinsSix.getText().toString();
            mCurrentProgNumber6 = "06";
            mSendType = "6";
            sendStatus();
        }
    }

    /**
     * Row-seven version, sending slot "07" with send type "7".
     */
    private void inputValidationTypeG(){
        if(etRTCOnHourSeven.getText().toString().trim().isEmpty()){
            etRTCOnHourSeven.setText("00");
        }
        if(etRTCOnMinsSeven.getText().toString().trim().isEmpty()){
            etRTCOnMinsSeven.setText("00");
        }
        if(etRTCOffHourSeven.getText().toString().trim().isEmpty()){
            etRTCOffHourSeven.setText("00");
        }
        if(etRTCOffMinsSeven.getText().toString().trim().isEmpty()){
            etRTCOffMinsSeven.setText("00");
        }

        final Calendar mOnTimereminder = Calendar.getInstance();
        final Calendar mOffTimereminder = Calendar.getInstance();

        mOnTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourSeven.getText().toString().trim()));
        mOnTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsSeven.getText().toString().trim()));
        mOnTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        mOffTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourSeven.getText().toString().trim()));
        mOffTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsSeven.getText().toString().trim()));
        mOffTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        Time mOntime = new java.sql.Time(mOnTimereminder.getTime().getTime());
        Time mOfftime = new java.sql.Time(mOffTimereminder.getTime().getTime());

        if (etRTCOnHourSeven.getText().toString().equals("00") && etRTCOnMinsSeven.getText().toString().equals("00") && etRTCOffHourSeven.getText().toString().equals("00") && etRTCOffMinsSeven.getText().toString().equals("00")){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        }else if (mOntime.equals(mOfftime) || mOfftime.before(mOntime)){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        }else {
            mCurrentOnTime7 = etRTCOnHourSeven.getText().toString() + ":" + etRTCOnMinsSeven.getText().toString();
            mCurrentOffTime7 = etRTCOffHourSeven.getText().toString() + ":" + etRTCOffMinsSeven.getText().toString();
            // The prefix "07," tags the row inside the slot payload.
            mTime = "07," + etRTCOnHourSeven.getText().toString() + etRTCOnMinsSeven.getText().toString() + "," + etRTCOffHourSeven.getText().toString() + etRTCOffMinsSeven.getText().toString();
            mCurrentProgNumber7 = "07";
            mSendType = "7";
            sendStatus();
        }
    }

    /**
     * Row-eight version, which fills mCurrentOnTime8 and mCurrentOffTime8 only after both checks
     * pass.
     */
    private void inputValidationTypeH(){
        if(etRTCOnHourEight.getText().toString().trim().isEmpty()){
            etRTCOnHourEight.setText("00");
        }
        if(etRTCOnMinsEight.getText().toString().trim().isEmpty()){
            etRTCOnMinsEight.setText("00");
        }
        if(etRTCOffHourEight.getText().toString().trim().isEmpty()){
            etRTCOffHourEight.setText("00");
        }
        if(etRTCOffMinsEight.getText().toString().trim().isEmpty()){
            etRTCOffMinsEight.setText("00");
        }

        final Calendar mOnTimereminder = Calendar.getInstance();
        final Calendar mOffTimereminder = Calendar.getInstance();

        mOnTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourEight.getText().toString().trim()));
        mOnTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsEight.getText().toString().trim()));
        mOnTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        mOffTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourEight.getText().toString().trim()));
        mOffTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsEight.getText().toString().trim()));
        mOffTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        Time mOntime = new java.sql.Time(mOnTimereminder.getTime().getTime());
        Time mOfftime = new java.sql.Time(mOffTimereminder.getTime().getTime());

        if (etRTCOnHourEight.getText().toString().equals("00") && etRTCOnMinsEight.getText().toString().equals("00") && etRTCOffHourEight.getText().toString().equals("00") && etRTCOffMinsEight.getText().toString().equals("00")){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        }else if (mOntime.equals(mOfftime) || mOfftime.before(mOntime)){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        }else {
            mCurrentOnTime8 = etRTCOnHourEight.getText().toString() + ":" + etRTCOnMinsEight.getText().toString();
            mCurrentOffTime8 = etRTCOffHourEight.getText().toString() + ":" + etRTCOffMinsEight.getText().toString();
            // For example, 18:00 to 19:30 becomes "08,1800,1930".
            mTime = "08," + etRTCOnHourEight.getText().toString() + etRTCOnMinsEight.getText().toString() + "," + etRTCOffHourEight.getText().toString() + etRTCOffMinsEight.getText().toString();
            mCurrentProgNumber8 = "08";
            mSendType = "8";
            sendStatus();
        }
    }

    /**
     * Row-nine version, sending slot "09" with send type "9".
     */
    private void inputValidationTypeI(){
        if(etRTCOnHourNine.getText().toString().trim().isEmpty()){
            etRTCOnHourNine.setText("00");
        }
        if(etRTCOnMinsNine.getText().toString().trim().isEmpty()){
            etRTCOnMinsNine.setText("00");
        }
        if(etRTCOffHourNine.getText().toString().trim().isEmpty()){
            etRTCOffHourNine.setText("00");
        }
        if(etRTCOffMinsNine.getText().toString().trim().isEmpty()){
            etRTCOffMinsNine.setText("00");
        }

        final Calendar mOnTimereminder = Calendar.getInstance();
        final Calendar mOffTimereminder = Calendar.getInstance();

        mOnTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourNine.getText().toString().trim()));
        mOnTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsNine.getText().toString().trim()));
        mOnTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        mOffTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourNine.getText().toString().trim()));
        mOffTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsNine.getText().toString().trim()));
        mOffTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        Time mOntime = new java.sql.Time(mOnTimereminder.getTime().getTime());
        Time mOfftime = new java.sql.Time(mOffTimereminder.getTime().getTime());

        if (etRTCOnHourNine.getText().toString().equals("00") && etRTCOnMinsNine.getText().toString().equals("00") && etRTCOffHourNine.getText().toString().equals("00") && etRTCOffMinsNine.getText().toString().equals("00")){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        }else if (mOntime.equals(mOfftime) || mOfftime.before(mOntime)){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        }else {
            mCurrentOnTime9 = etRTCOnHourNine.getText().toString() + ":" + etRTCOnMinsNine.getText().toString();
            mCurrentOffTime9 = etRTCOffHourNine.getText().toString() + ":" + etRTCOffMinsNine.getText().toString();
            // The program number "09" keeps its leading zero, matching the two-digit ids loaded
            // from data.
            mTime = "09," + etRTCOnHourNine.getText().toString() + etRTCOnMinsNine.getText().toString() + "," + etRTCOffHourNine.getText().toString() + etRTCOffMinsNine.getText().toString();
            mCurrentProgNumber9 = "09";
            mSendType = "9";
            sendStatus();
        }
    }

    /**
     * Row-ten version. Its send type "10" is two characters long, and assignCurrentValues and
     * changePrevStatus match it exactly.
     */
    private void inputValidationTypeJ(){
        if(etRTCOnHourTen.getText().toString().trim().isEmpty()){
            etRTCOnHourTen.setText("00");
        }
        if(etRTCOnMinsTen.getText().toString().trim().isEmpty()){
            etRTCOnMinsTen.setText("00");
        }
        if(etRTCOffHourTen.getText().toString().trim().isEmpty()){
            etRTCOffHourTen.setText("00");
        }
        if(etRTCOffMinsTen.getText().toString().trim().isEmpty()){
            etRTCOffMinsTen.setText("00");
        }

        final Calendar mOnTimereminder = Calendar.getInstance();
        final Calendar mOffTimereminder = Calendar.getInstance();

        mOnTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourTen.getText().toString().trim()));
        mOnTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsTen.getText().toString().trim()));
        mOnTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        mOffTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourTen.getText().toString().trim()));
        mOffTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsTen.getText().toString().trim()));
        mOffTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        Time mOntime = new java.sql.Time(mOnTimereminder.getTime().getTime());
        Time mOfftime = new java.sql.Time(mOffTimereminder.getTime().getTime());

        if (etRTCOnHourTen.getText().toString().equals("00") && etRTCOnMinsTen.getText().toString().equals("00") && etRTCOffHourTen.getText().toString().equals("00") && etRTCOffMinsTen.getText().toString().equals("00")){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        }else if (mOntime.equals(mOfftime) || mOfftime.before(mOntime)){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        }else {
            mCurrentOnTime10 = etRTCOnHourTen.getText().toString() + ":" + etRTCOnMinsTen.getText().toString();
            mCurrentOffTime10 = etRTCOffHourTen.getText().toString() + ":" + etRTCOffMinsTen.getText().toString();
            // For example, 05:00 to 05:45 becomes "10,0500,0545".
            mTime = "10," + etRTCOnHourTen.getText().toString() + etRTCOnMinsTen.getText().toString() + "," + etRTCOffHourTen.getText().toString() + etRTCOffMinsTen.getText().toString();
            mCurrentProgNumber10 = "10";
            mSendType = "10";
            sendStatus();
        }
    }

    /**
     * Row-eleven version, sending slot "11" with send type "11".
     */
    private void inputValidationTypeK(){
        if(etRTCOnHourEleven.getText().toString().trim().isEmpty()){
            etRTCOnHourEleven.setText("00");
        }
        if(etRTCOnMinsEleven.getText().toString().trim().isEmpty()){
            etRTCOnMinsEleven.setText("00");
        }
        if(etRTCOffHourEleven.getText().toString().trim().isEmpty()){
            etRTCOffHourEleven.setText("00");
        }
        if(etRTCOffMinsEleven.getText().toString().trim().isEmpty()){
            etRTCOffMinsEleven.setText("00");
        }

        final Calendar mOnTimereminder = Calendar.getInstance();
        final Calendar mOffTimereminder = Calendar.getInstance();

        mOnTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourEleven.getText().toString().trim()));
        mOnTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsEleven.getText().toString().trim()));
        mOnTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        mOffTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourEleven.getText().toString().trim()));
        mOffTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsEleven.getText().toString().trim()));
        // "00" parses to 0, the same as "0" in the other rows.
        mOffTimereminder.set(Calendar.SECOND, Integer.valueOf("00"));

        Time mOntime = new java.sql.Time(mOnTimereminder.getTime().getTime());
        Time mOfftime = new java.sql.Time(mOffTimereminder.getTime().getTime());

        if (etRTCOnHourEleven.getText().toString().equals("00") && etRTCOnMinsEleven.getText().toString().equals("00") && etRTCOffHourEleven.getText().toString().equals("00") && etRTCOffMinsEleven.getText().toString().equals("00")){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        }else if (mOntime.equals(mOfftime) || mOfftime.before(mOntime)){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        }else {
            mCurrentOnTime11 = etRTCOnHourEleven.getText().toString() + ":" + etRTCOnMinsEleven.getText().toString();
            mCurrentOffTime11 = etRTCOffHourEleven.getText().toString() + ":" + etRTCOffMinsEleven.getText().toString();
            // The prefix "11," identifies this row in the payload.
            mTime = "11," + etRTCOnHourEleven.getText().toString() + etRTCOnMinsEleven.getText().toString() + "," + etRTCOffHourEleven.getText().toString() + etRTCOffMinsEleven.getText().toString();
            mCurrentProgNumber11 = "11";
            mSendType = "11";
            sendStatus();
        }
    }

    /**
     * Row-twelve version, the last slot, sending "12" with send type "12".
     */
    private void inputValidationTypeL(){
        if(etRTCOnHourTwelve.getText().toString().trim().isEmpty()){
            etRTCOnHourTwelve.setText("00");
        }
        if(etRTCOnMinsTwelve.getText().toString().trim().isEmpty()){
            etRTCOnMinsTwelve.setText("00");
        }
        if(etRTCOffHourTwelve.getText().toString().trim().isEmpty()){
            etRTCOffHourTwelve.setText("00");
        }
        if(etRTCOffMinsTwelve.getText().toString().trim().isEmpty()){
            etRTCOffMinsTwelve.setText("00");
        }

        final Calendar mOnTimereminder = Calendar.getInstance();
        final Calendar mOffTimereminder = Calendar.getInstance();

        mOnTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourTwelve.getText().toString().trim()));
        mOnTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsTwelve.getText().toString().trim()));
        mOnTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        mOffTimereminder.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourTwelve.getText().toString().trim()));
        mOffTimereminder.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsTwelve.getText().toString().trim()));
        mOffTimereminder.set(Calendar.SECOND, Integer.valueOf("0"));

        Time mOntime = new java.sql.Time(mOnTimereminder.getTime().getTime());
        Time mOfftime = new java.sql.Time(mOffTimereminder.getTime().getTime());

        if (etRTCOnHourTwelve.getText().toString().equals("00") && etRTCOnMinsTwelve.getText().toString().equals("00") && etRTCOffHourTwelve.getText().toString().equals("00") && etRTCOffMinsTwelve.getText().toString().equals("00")){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        }else if (mOntime.equals(mOfftime) || mOfftime.before(mOntime)){
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        }else {
            mCurrentOnTime12 = etRTCOnHourTwelve.getText().toString() + ":" + etRTCOnMinsTwelve.getText().toString();
            mCurrentOffTime12 = etRTCOffHourTwelve.getText().toString() + ":" + etRTCOffMinsTwelve.getText().toString();
            // For example, 20:10 to 23:50 becomes "12,2010,2350".
            mTime = "12," + etRTCOnHourTwelve.getText().toString() + etRTCOnMinsTwelve.getText().toString() + "," + etRTCOffHourTwelve.getText().toString() + etRTCOffMinsTwelve.getText().toString();
            mCurrentProgNumber12 = "12";
            mSendType = "12";
            sendStatus();
        }
    }

    /**
     * The picker state is shared across calls. mMinimum stays 0, mMaximum is reset on each open,
     * and mCurrentNumber tracks the wheel until save writes it out.
     */
    int mMinimum = 0, mMaximum = 0, mCurrentNumber;

    /**
     * Opens a dialog with a number wheel that starts at the field's value. Save writes the choice
     * back as two digits; cancel leaves the field unchanged.
     */
    public void showNumberPicker(String header, String textString, final EditText mEditText) {
        // An empty field starts the wheel at 0. Any other text is parsed as an integer.
        if (!textString.equals("")) {
            mCurrentNumber = Integer.valueOf(textString);
        } else {
            mCurrentNumber = 0;
        }
        // Only the exact header "Hours" gives a 23 cap; any other header gives 59.
        if (header.equals("Hours")){
            mMaximum = 23;
        }else {
            mMaximum = 59;
        }
        // A new dialog is built on every tap, so no picker state is reused apart from the shared
        // fields above.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog_number_picker);
        final Button save = (Button) dialog.findViewById(R.id.btn_popup_save);
        Button cancel = (Button) dialog.findViewById(R.id.btn_popup_cancel);
        TextView mTitle = (TextView) dialog.findViewById(R.id.tv_popup_header);
        mTitle.setText(header);
        NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        // The maximum is set before the value, so the starting value is checked against this
        // call's range.
        numberPicker.setMaxValue(mMaximum);
        numberPicker.setMinValue(mMinimum);
        numberPicker.setValue(mCurrentNumber);
        // Only moving the wheel updates mCurrentNumber. If the user saves without scrolling, the
        // starting value is written.
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                mCurrentNumber = newValue;
            }
        });
        // The value is written first and then checked for length: 7 becomes "7", one character,
        // and is rewritten as "07". A value of 12 stays "12".
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("" + mCurrentNumber);
                if (mEditText.length() == 1){
                    mEditText.setText("0" + mCurrentNumber);
                }
                dialog.dismiss();
            }
        });
        // Cancel only closes the dialog; the field keeps its earlier text.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Receives both the server result and the offline save result. It forwards them only when the
     * request kind is API_SEND_STATUS.
     */
    @Override
    public void callbackReturn(String mResult) {
        if (API_TYPE == API_SEND_STATUS){
            sendResponse(mResult);
        }
    }

    /**
     * Dismisses the progress dialog and parses a reply with code and message keys. Code 200
     * commits the sent values and shows a toast. Any other code or unparsable text restores the
     * previous values and shows the message in a warning dialog.
     */
    private void sendResponse(String mResult) {
        // This runs before parsing, so the dialog closes on every outcome.
        mProgressDialog.dismiss();
        StartApplication mApplication = new StartApplication();
        try {
            JSONObject mJsonObject = new JSONObject(mResult);
            int code = mJsonObject.getInt(mApplication.code);
            String message = mJsonObject.getString(mApplication.message);
            // Only 200 counts as success; every other code goes to the restore path.
            if (code == 200) {
                // The toast text is the menu item name followed by an on, off or slot-sent suffix
                // chosen by mSendType and the toggle state.
                if (mSendType.equals("13")) {
                    if (mToggleChangeStatus.equals("1")) {
                        smsObject.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.on_sms_sent));
                    } else if (mToggleChangeStatus.equals("0")) {
                        smsObject.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.off_sms_sent));
                    }
                } else {
                    smsObject.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                }
                // mSendData is rebuilt from the current values so that the local copy below
                // matches what was just confirmed.
                mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mCurrentOnTime1, mCurrentOffTime1, mCurrentOnTime2, mCurrentOffTime2, mCurrentOnTime3, mCurrentOffTime3, mCurrentOnTime4,
                        mCurrentOffTime4, mCurrentOnTime5, mCurrentOffTime5, mCurrentOnTime6, mCurrentOffTime6, mCurrentOnTime7, mCurrentOffTime7, mCurrentOnTime8, mCurrentOffTime8, mCurrentOnTime9, mCurrentOffTime9,
                        mCurrentOnTime10, mCurrentOffTime10, mCurrentOnTime11, mCurrentOffTime11, mCurrentOnTime12, mCurrentOffTime12, mCurrentProgNumber1, mCurrentProgNumber2, mCurrentProgNumber3, mCurrentProgNumber4,
                        mCurrentProgNumber5, mCurrentProgNumber6, mCurrentProgNumber7, mCurrentProgNumber8, mCurrentProgNumber9, mCurrentProgNumber10, mCurrentProgNumber11, mCurrentProgNumber12);
                // The local record is marked mSync (0) only when the network is reachable at this
                // point.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }
                // The prev values are committed only after the local write, and only for the slot
                // or toggle named by mSendType.
                assignCurrentValues();
            } else if (code == 502) {
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            } else {
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            // Unparsable text is treated like a failure: the previous values come back and the
            // parse error is shown.
            changePrevStatus();
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * Copies current into prev for the one slot named by mSendType, or syncs all three toggle
     * strings for "13". Later failures then restore to this confirmed state.
     */
    private void assignCurrentValues() {
        if (mSendType.equals("1")){
            mPrevProgNumber1 = mCurrentProgNumber1;
            mPrevOnTime1 = mCurrentOnTime1;
            mPrevOffTime1 = mCurrentOffTime1;
        }else if (mSendType.equals("2")){
            mPrevProgNumber2 = mCurrentProgNumber2;
            mPrevOnTime2 = mCurrentOnTime2;
            mPrevOffTime2 = mCurrentOffTime2;
        }else if (mSendType.equals("3")){
            mPrevProgNumber3 = mCurrentProgNumber3;
            mPrevOnTime3 = mCurrentOnTime3;
            mPrevOffTime3 = mCurrentOffTime3;
        }else if (mSendType.equals("4")){
            mPrevProgNumber4 = mCurrentProgNumber4;
            mPrevOnTime4 = mCurrentOnTime4;
            mPrevOffTime4 = mCurrentOffTime4;
        }else if (mSendType.equals("5")){
            mPrevProgNumber5 = mCurrentProgNumber5;
            mPrevOnTime5 = mCurrentOnTime5;
            mPrevOffTime5 = mCurrentOffTime5;
        }else if (mSendType.equals("6")){
            mPrevProgNumber6 = mCurrentProgNumber6;
            mPrevOnTime6 = mCurrentOnTime6;
            mPrevOffTime6 = mCurrentOffTime6;
        }else if (mSendType.equals("7")){
            mPrevProgNumber7 = mCurrentProgNumber7;
            mPrevOnTime7 = mCurrentOnTime7;
            mPrevOffTime7 = mCurrentOffTime7;
        }else if (mSendType.equals("8")){
            mPrevProgNumber8 = mCurrentProgNumber8;
            mPrevOnTime8 = mCurrentOnTime8;
            mPrevOffTime8 = mCurrentOffTime8;
        }else if (mSendType.equals("9")){
            mPrevProgNumber9 = mCurrentProgNumber9;
            mPrevOnTime9 = mCurrentOnTime9;
            mPrevOffTime9 = mCurrentOffTime9;
        }else if (mSendType.equals("10")){
            mPrevProgNumber10 = mCurrentProgNumber10;
            mPrevOnTime10 = mCurrentOnTime10;
            mPrevOffTime10 = mCurrentOffTime10;
        }

        else if (mSendType.equals("11")){
            mPrevProgNumber11 = mCurrentProgNumber11;
            mPrevOnTime11 = mCurrentOnTime11;
            mPrevOffTime11 = mCurrentOffTime11;
        }else if (mSendType.equals("12")){
            mPrevProgNumber12 = mCurrentProgNumber12;
            mPrevOnTime12 = mCurrentOnTime12;
            mPrevOffTime12 = mCurrentOffTime12;
        }else if (mSendType.equals("13")){
            // Chained assignment sets both prev and current to the state shown on the image.
            mTogglePrevStatus = mToggleCurrentStatus = mToggleChangeStatus;
        }
    }

    /**
     * Undoes an unconfirmed send. It resets the current values of the slot in mSendType to its
     * prev values and redraws that row, or resets the toggle for "13".
     */
    private void changePrevStatus(){


        // Switching on the String compares by equals, so "1" and "10" select different cases. An
        // unmatched mSendType changes nothing.
        switch (mSendType){
            case "1":{
                mCurrentProgNumber1 = mPrevProgNumber1;
                mCurrentOnTime1 = mPrevOnTime1;
                mCurrentOffTime1 = mPrevOffTime1;
                // For example, if prev was "06:30"/"07:15", row one shows 06, 30, 07 and 15 again.
                // An empty prev clears the row.
                setGreenHouseTimeParsing(mCurrentOnTime1, mCurrentOffTime1, 0);
                break;
            }
            case "2":{
                mCurrentProgNumber2 = mPrevProgNumber2;
                mCurrentOnTime2 = mPrevOnTime2;
                mCurrentOffTime2 = mPrevOffTime2;
                setGreenHouseTimeParsing(mCurrentOnTime2, mCurrentOffTime2, 1);
                break;
            }
            case "3":{
                mCurrentProgNumber3 = mPrevProgNumber3;
                mCurrentOnTime3 = mPrevOnTime3;
                mCurrentOffTime3 = mPrevOffTime3;
                setGreenHouseTimeParsing(mCurrentOnTime3, mCurrentOffTime3, 2);
                break;
            }
            case "4":{
                mCurrentProgNumber4 = mPrevProgNumber4;
                mCurrentOnTime4 = mPrevOnTime4;
                mCurrentOffTime4 = mPrevOffTime4;
                setGreenHouseTimeParsing(mCurrentOnTime4, mCurrentOffTime4, 3);
                break;
            }
            case "5":{
                mCurrentProgNumber5 = mPrevProgNumber5;
                mCurrentOnTime5 = mPrevOnTime5;
                mCurrentOffTime5 = mPrevOffTime5;
                setGreenHouseTimeParsing(mCurrentOnTime5, mCurrentOffTime5, 4);
                break;
            }
            case "6":{
                mCurrentProgNumber6 = mPrevProgNumber6;
                mCurrentOnTime6 = mPrevOnTime6;
                mCurrentOffTime6 = mPrevOffTime6;
                setGreenHouseTimeParsing(mCurrentOnTime6, mCurrentOffTime6, 5);
                break;
            }
            case "7":{
                mCurrentProgNumber7 = mPrevProgNumber7;
                mCurrentOnTime7 = mPrevOnTime7;
                mCurrentOffTime7 = mPrevOffTime7;
                setGreenHouseTimeParsing(mCurrentOnTime7, mCurrentOffTime7, 6);
                break;
            }
            case "8":{
                mCurrentProgNumber8 = mPrevProgNumber8;
                mCurrentOnTime8 = mPrevOnTime8;
                mCurrentOffTime8 = mPrevOffTime8;
                setGreenHouseTimeParsing(mCurrentOnTime8, mCurrentOffTime8, 7);
                break;
            }
            case "9":{
                mCurrentProgNumber9 = mPrevProgNumber9;
                mCurrentOnTime9 = mPrevOnTime9;
                mCurrentOffTime9 = mPrevOffTime9;
                setGreenHouseTimeParsing(mCurrentOnTime9, mCurrentOffTime9, 8);
                break;
            }
            case "10":{
                mCurrentProgNumber10 = mPrevProgNumber10;
                mCurrentOnTime10 = mPrevOnTime10;
                mCurrentOffTime10 = mPrevOffTime10;
                setGreenHouseTimeParsing(mCurrentOnTime10, mCurrentOffTime10, 9);
                break;
            }
            case "11":{
                mCurrentProgNumber11 = mPrevProgNumber11;
                mCurrentOnTime11 = mPrevOnTime11;
                mCurrentOffTime11 = mPrevOffTime11;
                setGreenHouseTimeParsing(mCurrentOnTime11, mCurrentOffTime11, 10);
                break;
            }
            case "12":{
                mCurrentProgNumber12 = mPrevProgNumber12;
                mCurrentOnTime12 = mPrevOnTime12;
                mCurrentOffTime12 = mPrevOffTime12;
                setGreenHouseTimeParsing(mCurrentOnTime12, mCurrentOffTime12, 11);
                break;
            }
            // Restoring the toggle also redraws its image.
            case "13":{
                changeImagePrevStatus();
                break;
            }
        }
    }

    /**
     * All three toggle strings revert to the last confirmed state, and the image follows; values
     * other than "1" or "0" leave the image unchanged.
     */
    private void changeImagePrevStatus(){
        mToggleChangeStatus = mToggleCurrentStatus = mTogglePrevStatus;
        if (mToggleChangeStatus.equals("1")) {
            imgRTCToggleStatus.setImageResource(R.drawable.on_light);
        } else if (mToggleChangeStatus.equals("0")) {
            imgRTCToggleStatus.setImageResource(R.drawable.off_light);
        }
    }

    /**
     * Builds the setting JSON sent to the server and saved locally. It holds a Time array of
     * twelve slot objects in slot order, plus the toggle status, the toggle label and the template
     * type.
     */
    private String getSendData(String templateType, String toggleStatus, String onTime1, String offTime1, String onTime2, String offTime2, String onTime3, String offTime3,
                               String onTime4, String offTime4, String onTime5, String offTime5, String onTime6, String offTime6, String onTime7, String offTime7, String onTime8,
                               String offTime8, String onTime9, String offTime9, String onTime10, String offTime10, String onTime11, String offTime11, String onTime12, String offTime12,
                               String programNumber1, String programNumber2, String programNumber3, String programNumber4, String programNumber5, String programNumber6, String programNumber7,
                               String programNumber8, String programNumber9, String programNumber10, String programNumber11, String programNumber12) {

        StartApplication mStartApplication = new StartApplication();
        JSONObject mSendSMSObject = new JSONObject();

        try {
            // Every slot is included, even unsent ones, so empty strings go out for slots that
            // were never loaded or edited.
            JSONArray TimeArray = new JSONArray();

            JSONObject programOneObject = getJsonObjectValue(programNumber1, onTime1, offTime1);
            JSONObject programTwpObject = getJsonObjectValue(programNumber2, onTime2, offTime2);
            JSONObject programThreeObject = getJsonObjectValue(programNumber3, onTime3, offTime3);
            JSONObject programFourObject = getJsonObjectValue(programNumber4, onTime4, offTime4);
            JSONObject programFiveObject = getJsonObjectValue(programNumber5, onTime5, offTime5);
            JSONObject programSixObject = getJsonObjectValue(programNumber6, onTime6, offTime6);
            JSONObject programSevenObject = getJsonObjectValue(programNumber7, onTime7, offTime7);
            JSONObject programEigthObject = getJsonObjectValue(programNumber8, onTime8, offTime8);
            JSONObject programNineObject = getJsonObjectValue(programNumber9, onTime9, offTime9);
            JSONObject programTenObject = getJsonObjectValue(programNumber10, onTime10, offTime10);
            JSONObject programElevenObject = getJsonObjectValue(programNumber11, onTime11, offTime11);
            JSONObject programTwelveObject = getJsonObjectValue(programNumber12, onTime12, offTime12);

            // The array order must match getViewData, which reads entry i back into slot i+1.
            TimeArray.put(programOneObject);
            TimeArray.put(programTwpObject);
            TimeArray.put(programThreeObject);
            TimeArray.put(programFourObject);
            TimeArray.put(programFiveObject);
            TimeArray.put(programSixObject);
            TimeArray.put(programSevenObject);
            TimeArray.put(programEigthObject);
            TimeArray.put(programNineObject);
            TimeArray.put(programTenObject);
            TimeArray.put(programElevenObject);
            TimeArray.put(programTwelveObject);

            // The keys come from StartApplication fields, the same ones getViewData reads.
            mSendSMSObject.put(mStartApplication.Time, TimeArray);
            mSendSMSObject.put(mStartApplication.toggleStatus, toggleStatus);
            mSendSMSObject.put(mStartApplication.toggleType, mToggleTypeLabel);
            mSendSMSObject.put(mStartApplication.type, templateType);

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        // If a put fails, the partly filled object is still returned as text.
        return mSendSMSObject.toString();
    }

    /**
     * Sends mSendSocketData over the Wi-Fi socket in the background. On a 200 reply it stores the
     * reply message and continues to the server update or the offline save.
     */
    private class SendSocketData extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            // The socket helper returns a JSON string with code and message keys, which
            // onPostExecute parses.
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            StartApplication mApplication = new StartApplication();

            try {
                // Null or malformed text goes to the JSONException branch below.
                JSONObject mJsonObject = new JSONObject(s);
                int mCode = mJsonObject.getInt(mApplication.code);
                // Only code 200 continues; any other code just shows the reply's message.
                if (mCode == 200){
                    String mResult = mJsonObject.getString(mApplication.message);
                    // The device's reply replaces mReceivedData, so both the server update and the
                    // local save carry it.
                    mReceivedData = mResult;
                    Log.i("AFTER RESPONSE", "\n"+mResult);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    // Connectivity is checked again here, since it may have changed during the
                    // socket exchange.
                    if (isInternetPresent){
                        new SendStatus().execute();
                    }else {
                        // This offline path matches the SMS-mode one in sendStatus: a local save
                        // marked mNotSync (1), whose return string is fed to callbackReturn.
                        mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mCurrentOnTime1, mCurrentOffTime1, mCurrentOnTime2, mCurrentOffTime2, mCurrentOnTime3, mCurrentOffTime3, mCurrentOnTime4,
                                mCurrentOffTime4, mCurrentOnTime5, mCurrentOffTime5, mCurrentOnTime6, mCurrentOffTime6, mCurrentOnTime7, mCurrentOffTime7, mCurrentOnTime8, mCurrentOffTime8, mCurrentOnTime9, mCurrentOffTime9,
                                mCurrentOnTime10, mCurrentOffTime10, mCurrentOnTime11, mCurrentOffTime11, mCurrentOnTime12, mCurrentOffTime12, mCurrentProgNumber1, mCurrentProgNumber2, mCurrentProgNumber3, mCurrentProgNumber4,
                                mCurrentProgNumber5, mCurrentProgNumber6, mCurrentProgNumber7, mCurrentProgNumber8, mCurrentProgNumber9, mCurrentProgNumber10, mCurrentProgNumber11, mCurrentProgNumber12);
                        String mResult1 = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(mResult1);
                    }
                }else {
                    // On a failed exchange, the dialog is closed here because sendResponse will
                    // not run.
                    mProgressDialog.dismiss();
                    String mResult = mJsonObject.getString(mApplication.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), mResult).show();
                }
            } catch (JSONException e) {
                // An unparsable reply also closes the dialog and shows the parse message.
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
            }

        }
    }

    /**
     * Builds mSendData from the current values and sends it, with the device reply and payload,
     * through ServiceConnector. The result returns through callbackReturn.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // API_TYPE is set on the UI thread before the request, so callbackReturn routes the
            // reply to sendResponse.
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... strings) {

            // This reads the current fields on the background thread, so the values built here are
            // the ones the request carries.
            mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mCurrentOnTime1, mCurrentOffTime1, mCurrentOnTime2, mCurrentOffTime2, mCurrentOnTime3, mCurrentOffTime3, mCurrentOnTime4,
                    mCurrentOffTime4, mCurrentOnTime5, mCurrentOffTime5, mCurrentOnTime6, mCurrentOffTime6, mCurrentOnTime7, mCurrentOffTime7, mCurrentOnTime8, mCurrentOffTime8, mCurrentOnTime9, mCurrentOffTime9,
                    mCurrentOnTime10, mCurrentOffTime10, mCurrentOnTime11, mCurrentOffTime11, mCurrentOnTime12, mCurrentOffTime12, mCurrentProgNumber1, mCurrentProgNumber2, mCurrentProgNumber3, mCurrentProgNumber4,
                    mCurrentProgNumber5, mCurrentProgNumber6, mCurrentProgNumber7, mCurrentProgNumber8, mCurrentProgNumber9, mCurrentProgNumber10, mCurrentProgNumber11, mCurrentProgNumber12);

            // mReceivedData and mSendSocketData are sent with the setting, along with the
            // operation mode.
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData,
                    mReceivedData, mOperationMode, mSendSocketData);
            // There is no onPostExecute; any handling of the result happens in callbackReturn.
            return null;
        }
    }

}
