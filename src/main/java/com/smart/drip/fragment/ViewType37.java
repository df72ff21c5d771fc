/*
 * Shows and edits two daily time windows, the first row (fan widgets) and the second (light
 * widgets), read from the "data" JSON argument, and sends one row at a time to a controller. A tap
 * on a time field opens a number-picker dialog, and a tap on a row's send icon checks that row,
 * builds a command string in mTime and calls sendStatus. sendStatus picks a path from the stored
 * operation mode: a voice-call helper, a server request through ServiceConnector, a local database
 * write, or a socket send followed by the server request. Server and local results end in
 * callbackReturn and sendResponse, which either commit the row's current times as the new previous
 * times or roll the row and its fields back. Fields are shared across all these steps, and
 * onCreateView must create the helpers before the argument JSON is parsed.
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

public class ViewType37 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    /**
     * Fan fields show the CycleTimer array entry at index 0, and light fields show the entry at
     * index 1.
     */
    EditText etFanFromHourOne, etFanFromMinsOne, etFanToHourOne, etFanToMinsOne;
    EditText etLightFromHourOne, etLightFromMinsOne, etLightToHourOne, etLightToMinsOne;
    ImageView ivFanSendTimeOne, ivLightSendTimeOne;
    Button btnRTCCancel;

    /**
     * Shown by sendStatus on the SMS and WAP/WPS paths and dismissed by sendResponse or by
     * SendSocketData's failure branches, so sendResponse relies on it having been shown first.
     */
    ProgressDialog mProgressDialog;
    ConnectionDetector mConnectionDetector;
    StartApplication mStartApplication;

    String mType = "";
    /**
     * mFromTime and mToTime are scratch values used while parsing the argument, and mTime holds
     * the command string built by the validation methods.
     */
    String mFromTime = "", mToTime = "", mTime = "";
    /**
     * Timer types taken from the received entries at index 0 and 1, written back unchanged by
     * getSendData.
     */
    String mCyclicTimer1 = "", mCyclicTimer2 = "";
    /**
     * Prev values are the last confirmed window for a row, and Current values are the window being
     * sent; sendResponse copies Current into Prev on success and Prev back into Current on
     * failure.
     */
    String mPrevFromTime1 = "", mPrevToTime1 = "", mCurrentFromTime1 = "", mCurrentToTime1 = "";
    String mPrevFromTime2 = "", mPrevToTime2 = "", mCurrentFromTime2 = "", mCurrentToTime2 = "";
    /**
     * mSendType is "1" after a first-row send and "2" after a second-row send; assignCurrentValues
     * and changePrevStatus treat any value other than "1" as the second row.
     */
    String mReferenceId = "", mSendType = "";
    String mUserID = "", mShareUserID = "", mControllerID = "", mControllerSimNumber = "";
    String mData = "", mSmsFormat = "", mLightSentStatusSms = "", mFanSentStatusSms = "";
    /**
     * mTemplateType, not mType, is what getSendData writes as the outgoing type value.
     */
    String mTemplateJson = "", mReceivedData = "", mSendData = "", mTemplateType = "", mMenuItem = "";
    String mOperationMode = "", mSendSocketData = "";
    int mMenuSettingId = 0;
    /**
     * Last argument to DataBaseHelper.updateSetting: mSync (0) is used when internet is present,
     * and mNotSync (1) when a setting is stored offline.
     */
    int mSync = 0, mNotSync = 1;

    Boolean isInternetPresent = false;
    /**
     * callbackReturn only acts when this equals API_SEND_STATUS, so every send path sets it before
     * a result arrives.
     */
    public int API_TYPE = 1;
    public final int API_SEND_STATUS = 1;
    SendSms smsObject;
    ServiceConnector mServiceConnector;
    CommonMethods mCommonMethods;

    /**
     * State shared by the picker dialog and its listeners; mMinimum is not assigned here, so it
     * keeps the int default 0 as the picker's lower bound.
     */
    int mCurrentNumber;
    int mMaximum;
    int mMinimum;

    /**
     * Builds one CycleTimer array element holding the from time, to time and timer type under key
     * names taken from StartApplication. If a put throws, the error is logged and the object is
     * returned with only the keys already added.
     */
    private static JSONObject getJsonObjectValue(String mCyclicTimer, String mFromTime, String mToTime) {
        StartApplication mStartApplication = new StartApplication();
        JSONObject mObject = new JSONObject();
        try {
            mObject.put(mStartApplication.fromValue, mFromTime);
            mObject.put(mStartApplication.toValue, mToTime);
            mObject.put(mStartApplication.timerType, mCyclicTimer);
        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage().toString());
        }
        return mObject;
    }

    /**
     * A new SendSms object is made on every resume, so onPause always has one to stop.
     */
    @Override
    public void onResume() {
        smsObject = new SendSms(getActivity()); //Creating an object of sms-class
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    /**
     * Order matters: widgets must exist before getIntentValues fills them, and getObjectCreation
     * must run first because getViewData uses mStartApplication and mConnectionDetector.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_type37, null);
        getWidgetConfiguration(rootView);
        getObjectCreation();
        getIntentValues();
        return rootView;
    }

    /**
     * Every time field and both send icons route clicks to this fragment's onClick, which
     * dispatches on the view id.
     */
    private void getWidgetConfiguration(View rootView) {
        etFanFromHourOne = (EditText) rootView.findViewById(R.id.fan_from_hour_type37);
        etFanFromMinsOne = (EditText) rootView.findViewById(R.id.fan_from_mins_type37);
        etFanToHourOne = (EditText) rootView.findViewById(R.id.fan_to_hour_type37);
        etFanToMinsOne = (EditText) rootView.findViewById(R.id.fan_to_mins_type37);
        ivFanSendTimeOne = (ImageView) rootView.findViewById(R.id.fan_send_time_type37);

        etLightFromHourOne = (EditText) rootView.findViewById(R.id.light_from_hour_type37);
        etLightFromMinsOne = (EditText) rootView.findViewById(R.id.light_from_mins_type37);
        etLightToHourOne = (EditText) rootView.findViewById(R.id.light_to_hour_type37);
        etLightToMinsOne = (EditText) rootView.findViewById(R.id.light_to_mins_type37);
        ivLightSendTimeOne = (ImageView) rootView.findViewById(R.id.light_send_time_type37);

        btnRTCCancel = (Button) rootView.findViewById(R.id.btn_cancel_type37);
        btnRTCCancel.setOnClickListener(this);

        ivFanSendTimeOne.setOnClickListener(this);
        ivLightSendTimeOne.setOnClickListener(this);
        etFanFromHourOne.setOnClickListener(this);
        etFanFromMinsOne.setOnClickListener(this);
        etFanToHourOne.setOnClickListener(this);
        etFanToMinsOne.setOnClickListener(this);
        etLightFromHourOne.setOnClickListener(this);
        etLightFromMinsOne.setOnClickListener(this);
        etLightToHourOne.setOnClickListener(this);
        etLightToMinsOne.setOnClickListener(this);
    }

    /**
     * Registers this fragment with the connector through registerCallback; callbackReturn is the
     * interface method for results.
     */
    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mCommonMethods = new CommonMethods();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mStartApplication = new StartApplication();
    }

    /**
     * Preference defaults apply when a key is absent, for example operation mode "SMS" and id
     * values "0".
     */
    private void getIntentValues() {
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
        try {
            // getViewData catches its own JSON errors, so this catch covers other failures such as
            // missing arguments; the fields then keep their empty defaults.
            mData = getArguments().getString("data");
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }
    }

    /**
     * Uses getInt and getString, which throw when a key is missing; the catch then skips every
     * later step, including the rows and the database write.
     */
    private void getViewData(String mData) {
        try {
            JSONObject mJsonObject = new JSONObject(mData);
            mMenuSettingId = mJsonObject.getInt(mStartApplication.menuSettingId);
            mReferenceId = mJsonObject.getString(mStartApplication.referenceId);
            mMenuItem = mJsonObject.getString(mStartApplication.menuItem);
            mSmsFormat = mJsonObject.getString(mStartApplication.smsFormat);
            mTemplateJson = mJsonObject.getString(mStartApplication.templateJson);
            mTemplateType = mJsonObject.getString(mStartApplication.templateType);

            mSendData = mJsonObject.getString(mStartApplication.sendData);
            mReceivedData = mJsonObject.getString(mStartApplication.receivedData);

            JSONObject mSmsFormatObject = new JSONObject(mSmsFormat);
            // These two values become the first field of the command string for the first and
            // second row.
            mFanSentStatusSms = mSmsFormatObject.getString("GH029");
            mLightSentStatusSms = mSmsFormatObject.getString("GH030");

            // With empty send data, no row is filled, and both Prev and Current pairs stay "".
            if (!mSendData.equals("")) {
                JSONObject mSendDataObject = new JSONObject(mSendData);
                String mCycleTimer = mSendDataObject.getString(mStartApplication.CycleTimer);
                JSONArray mSendJsonArray = new JSONArray(mCycleTimer);
                // Only indices 0 and 1 set fields; an extra element reaches setTimeParsing with
                // the previous row's times and an order the switch there ignores.
                for (int i = 0; i < mSendJsonArray.length(); i++) {
                    JSONObject mJsonObjectValue = mSendJsonArray.getJSONObject(i);
                    switch (i) {
                        case 0:
                            mCyclicTimer1 = mJsonObjectValue.getString(mStartApplication.timerType);
                            mPrevFromTime1 = mJsonObjectValue.getString(mStartApplication.fromValue);
                            mPrevToTime1 = mJsonObjectValue.getString(mStartApplication.toValue);
                            // Current starts equal to Prev, so a getSendData call before any edit
                            // reproduces the received windows.
                            mCurrentFromTime1 = mPrevFromTime1;
                            mCurrentToTime1 = mPrevToTime1;

                            mFromTime = mPrevFromTime1;
                            mToTime = mPrevToTime1;
                            break;
                        case 1:
                            mCyclicTimer2 = mJsonObjectValue.getString(mStartApplication.timerType);
                            mPrevFromTime2 = mJsonObjectValue.getString(mStartApplication.fromValue);
                            mPrevToTime2 = mJsonObjectValue.getString(mStartApplication.toValue);
                            mCurrentFromTime2 = mPrevFromTime2;
                            mCurrentToTime2 = mPrevToTime2;

                            mFromTime = mPrevFromTime2;
                            mToTime = mPrevToTime2;
                            break;
                    }
                    setTimeParsing(mFromTime, mToTime, i);
                }
                // Read after the loop, so a missing type key throws only once both rows are
                // filled.
                mType = mSendDataObject.getString(mStartApplication.type);
            }

            // When online, writes the loaded setting back to the local database marked as synced.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
            }
        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage().toString());
        }
    }

    /**
     * Splits "HH:MM" strings into the four fields of a row; for example "06:30" and "07:45" give
     * "06", "30", "07" and "45". A string with no colon fills only its hour before the index error
     * is caught, so the rest stay "". Orders other than 0 and 1 change no field.
     */
    private void setTimeParsing(String mFromTime, String mToTime, int mOrder) {
        String mFromHour = "", mFromMins = "";
        String mToHour = "", mToMins = "";
        try {
            String[] mSplitDateTime = mFromTime.split(":");
            mFromHour = mSplitDateTime[0];
            mFromMins = mSplitDateTime[1];

            String[] mSplitDateTime1 = mToTime.split(":");
            mToHour = mSplitDateTime1[0];
            mToMins = mSplitDateTime1[1];

        } catch (ArrayIndexOutOfBoundsException ex) {
            Log.i("mException", ex.getMessage());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (mOrder) {
            case 0:
                etFanFromHourOne.setText(mFromHour);
                etFanFromMinsOne.setText(mFromMins);
                etFanToHourOne.setText(mToHour);
                etFanToMinsOne.setText(mToMins);
                break;
            case 1:
                etLightFromHourOne.setText(mFromHour);
                etLightFromMinsOne.setText(mFromMins);
                etLightToHourOne.setText(mToHour);
                etLightToMinsOne.setText(mToMins);
                break;
        }
    }

    /**
     * Copies the command into mSendSocketData, which both the socket and the server request send.
     * A mode that is not voice call, SMS, WAP or WPS does nothing.
     */
    private void sendStatus() {
        mSendSocketData = mTime;
        if (!mOperationMode.equals(getString(R.string.voicecall))) {
            if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                // Shown before branching, so both the online request and the offline database path
                // end with sendResponse dismissing it.
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

                if (isInternetPresent) {
                    new SendStatus().execute();
                } else {
                    // Offline, both rows are rebuilt from their Current pairs and stored as not
                    // synced; the database response is then passed to callbackReturn as if it came
                    // from the server.
                    mSendData = getSendData(mTemplateType, mCurrentFromTime1, mCurrentToTime1, mCurrentFromTime2, mCurrentToTime2);
                    String response = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                    API_TYPE = API_SEND_STATUS;
                    callbackReturn(response);
                }
            } else if (mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))) {
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                // Socket path: the result is handled in SendSocketData.onPostExecute, which may go
                // on to SendStatus.
                new SendSocketData().execute();
            }

        } else {
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        }
    }

    /**
     * Time fields open the picker with their trimmed text as the start value; send icons validate
     * a row; cancel closes the host activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fan_from_hour_type37:
                showNumberPicker("Hours", etFanFromHourOne.getText().toString().trim(), etFanFromHourOne);
                break;
            case R.id.fan_from_mins_type37:
                showNumberPicker("Minutes", etFanFromMinsOne.getText().toString().trim(), etFanFromMinsOne);
                break;
            case R.id.fan_to_hour_type37:
                showNumberPicker("Hours", etFanToHourOne.getText().toString().trim(), etFanToHourOne);
                break;
            case R.id.fan_to_mins_type37:
                showNumberPicker("Minutes", etFanToMinsOne.getText().toString().trim(), etFanToMinsOne);
                break;
            case R.id.light_from_hour_type37:
                showNumberPicker("Hours", etLightFromHourOne.getText().toString().trim(), etLightFromHourOne);
                break;
            case R.id.light_from_mins_type37:
                showNumberPicker("Minutes", etLightFromMinsOne.getText().toString().trim(), etLightFromMinsOne);
                break;
            case R.id.light_to_hour_type37:
                showNumberPicker("Hours", etLightToHourOne.getText().toString().trim(), etLightToHourOne);
                break;
            case R.id.light_to_mins_type37:
                showNumberPicker("Minutes", etLightToMinsOne.getText().toString().trim(), etLightToMinsOne);
                break;
            case R.id.fan_send_time_type37:
                inputValidationTypeA();
                break;
            case R.id.light_send_time_type37:
                inputValidationTypeB();
                break;
            case R.id.btn_cancel_type37:
                getActivity().finish();
                break;

        }
    }

    /**
     * Checks and sends the first row. Empty fields are first set to "00", so Integer.valueOf
     * always gets text. Both times are placed on today's date with seconds 0, so a window that
     * crosses midnight is rejected: 22:00 to 06:00 gives a to time before the from time.
     */
    private void inputValidationTypeA() {
        if (etFanFromHourOne.getText().toString().trim().isEmpty()) {
            etFanFromHourOne.setText("00");
        }
        if (etFanFromMinsOne.getText().toString().trim().isEmpty()) {
            etFanFromMinsOne.setText("00");
        }
        if (etFanToHourOne.getText().toString().trim().isEmpty()) {
            etFanToHourOne.setText("00");
        }
        if (etFanToMinsOne.getText().toString().trim().isEmpty()) {
            etFanToMinsOne.setText("00");
        }

        Calendar calFanFrom = Calendar.getInstance();
        Calendar calFanTo = Calendar.getInstance();
        calFanFrom.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etFanFromHourOne.getText().toString().trim()));
        calFanFrom.set(Calendar.MINUTE, Integer.valueOf(etFanFromMinsOne.getText().toString().trim()));
        calFanFrom.set(Calendar.SECOND, Integer.valueOf("0"));

        calFanTo.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etFanToHourOne.getText().toString().trim()));
        calFanTo.set(Calendar.MINUTE, Integer.valueOf(etFanToMinsOne.getText().toString().trim()));
        calFanTo.set(Calendar.SECOND, Integer.valueOf("0"));

        Time timeFanFrom = new Time(calFanFrom.getTime().getTime());
        Time timeFanTo = new Time(calFanTo.getTime().getTime());

        // All four fields at "00" means no window was entered, so a warning is shown; the literal
        // "00" matches both the defaults above and the picker's two-digit output.
        if (etFanFromHourOne.getText().toString().equals("00")
                && etFanFromMinsOne.getText().toString().equals("00")
                && etFanToHourOne.getText().toString().equals("00")
                && etFanToMinsOne.getText().toString().equals("00")) {

            new AlertDialogView(getActivity(), getString(R.string.warning)
                    , getString(R.string.smsEmpty)).show();
        } else if (timeFanFrom.equals(timeFanTo) || timeFanTo.before(timeFanFrom)) {
            new AlertDialogView(getActivity(), getString(R.string.warning)
                    , getString(R.string.fromtimeEmpty)).show();
        } else {

            // Current values are set before sending; Prev stays as the rollback point if the send
            // fails.
            mCurrentFromTime1 = etFanFromHourOne.getText().toString() + ":" +
                    etFanFromMinsOne.getText().toString();
            mCurrentToTime1 = etFanToHourOne.getText().toString() + ":" +
                    etFanToMinsOne.getText().toString();

            // With prefix P and a window of 06:30 to 07:45, the command is "P,0630,0745,".
            mTime = (mFanSentStatusSms + ",") + etFanFromHourOne.getText().toString() +
                    etFanFromMinsOne.getText().toString() + "," +
                    etFanToHourOne.getText().toString() +
                    etFanToMinsOne.getText().toString() + ",";
            mSendType = "1";

            sendStatus();
        }

    }

    /**
     * Same checks and command format as inputValidationTypeA, but for the second row; it stores
     * the second Current pair and sets mSendType to "2".
     */
    private void inputValidationTypeB() {


        if (etLightFromHourOne.getText().toString().trim().isEmpty()) {
            etLightFromHourOne.setText("00");
        }
        if (etLightFromMinsOne.getText().toString().trim().isEmpty()) {
            etLightFromMinsOne.setText("00");
        }
        if (etLightToHourOne.getText().toString().trim().isEmpty()) {
            etLightToHourOne.setText("00");
        }
        if (etLightToMinsOne.getText().toString().trim().isEmpty()) {
            etLightToMinsOne.setText("00");
        }

        Calendar calLightFrom = Calendar.getInstance();
        Calendar calLightTo = Calendar.getInstance();

        calLightFrom.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etLightFromHourOne.getText().toString().trim()));
        calLightFrom.set(Calendar.MINUTE, Integer.valueOf(etLightFromMinsOne.getText().toString().trim()));
        calLightFrom.set(Calendar.SECOND, Integer.valueOf("0"));

        calLightTo.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etLightToHourOne.getText().toString().trim()));
        calLightTo.set(Calendar.MINUTE, Integer.valueOf(etLightToMinsOne.getText().toString().trim()));
        calLightTo.set(Calendar.SECOND, Integer.valueOf("0"));

        Time timeLightFrom = new Time(calLightFrom.getTime().getTime());
        Time timeLightTo = new Time(calLightTo.getTime().getTime());

        if (etLightFromHourOne.getText().toString().equals("00")
                && etLightFromMinsOne.getText().toString().equals("00")
                && etLightToHourOne.getText().toString().equals("00")
                && etLightToMinsOne.getText().toString().equals("00")) {

            new AlertDialogView(getActivity(), getString(R.string.warning)
                    , getString(R.string.smsEmpty)).show();
        } else if (timeLightFrom.equals(timeLightTo) || timeLightTo.before(timeLightFrom)) {
            new AlertDialogView(getActivity(), getString(R.string.warning)
                    , getString(R.string.fromtimeEmpty)).show();
        } else {
            mCurrentFromTime2 = etLightFromHourOne.getText().toString() + ":" +
                    etLightFromMinsOne.getText().toString();
            mCurrentToTime2 = etLightToHourOne.getText().toString() + ":" +
                    etLightToMinsOne.getText().toString();

            mTime = (mLightSentStatusSms + ",") + etLightFromHourOne.getText().toString() +
                    etLightFromMinsOne.getText().toString() + "," +
                    etLightToHourOne.getText().toString() +
                    etLightToMinsOne.getText().toString() + ",";

            mSendType = "2";
            sendStatus();
        }


    }

    /**
     * Limits are 0 to 23 when the header is "Hours", otherwise 0 to 59. Empty input starts at 0,
     * and non-digit input would throw in Integer.valueOf. The chosen value lives in the shared
     * mCurrentNumber field, which the change listener updates. Save pads one digit with a zero, so
     * 5 becomes "05". Cancel leaves the field unchanged.
     */
    public void showNumberPicker(String mHeader, String mInput, final EditText mEditText) {
        if (!mInput.equals("")) {
            mCurrentNumber = Integer.valueOf(mInput);
        } else {
            mCurrentNumber = 0;
        }
        if (mHeader.equals("Hours")) {
            mMaximum = 23;
        } else {
            mMaximum = 59;
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_number_picker);
        Button buttonSave = (Button) dialog.findViewById(R.id.btn_popup_save);
        Button buttonCancel = (Button) dialog.findViewById(R.id.btn_popup_cancel);
        TextView textViewHeader = (TextView) dialog.findViewById(R.id.tv_popup_header);
        textViewHeader.setText(mHeader);
        NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        numberPicker.setMaxValue(mMaximum);
        numberPicker.setMinValue(mMinimum);
        numberPicker.setValue(mCurrentNumber);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mCurrentNumber = newVal;
            }
        });
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText(mCurrentNumber + "");
                if (mEditText.length() == 1) {
                    mEditText.setText("0" + mCurrentNumber);
                }
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Results are ignored unless API_TYPE is API_SEND_STATUS, which every send path sets first.
     */
    @Override
    public void callbackReturn(String mValue) {
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(mValue);
        }

    }

    /**
     * Expects JSON with code and message keys. Code 200 shows a toast, rebuilds the send data,
     * writes it as synced when online and commits the sent row. Any other code, including 502,
     * rolls the row back and shows the message. A parse error rolls back and shows the exception
     * text.
     */
    private void sendResponse(String mResponse) {
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        int responseCode = 0;
        String mMessage = "";
        try {
            JSONObject mJsonObject = new JSONObject(mResponse);

            responseCode = mJsonObject.getInt(mStartApplication.code);
            mMessage = mJsonObject.getString(mStartApplication.message);
            if (responseCode == 200) {
                SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                // Both rows are included. The row not just sent still holds its last confirmed
                // pair, because Current values change only when validation passes and are restored
                // after a failure.
                mSendData = getSendData(mTemplateType, mCurrentFromTime1, mCurrentToTime1, mCurrentFromTime2, mCurrentToTime2);
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }
                assignCurrentValues();
            } else if (responseCode == 502) {
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning)
                        , mMessage).show();
            } else {
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning)
                        , mMessage).show();
            }
        } catch (JSONException e) {
            changePrevStatus();
            new AlertDialogView(getActivity(), getString(R.string.warning)
                    , e.getMessage()).show();
        }
    }

    /**
     * Commits the sent row: Prev takes the Current value, so later rollbacks return to this
     * window.
     */
    private void assignCurrentValues() {
        if (mSendType.equals("1")) {
            mPrevFromTime1 = mCurrentFromTime1;
            mPrevToTime1 = mCurrentToTime1;
        } else {
            mPrevFromTime2 = mCurrentFromTime2;
            mPrevToTime2 = mCurrentToTime2;
        }
    }

    /**
     * Restores the sent row's Current pair from Prev and redraws its four fields, so the screen
     * again shows the last confirmed window.
     */
    private void changePrevStatus() {
        if (mSendType.equals("1")) {
            mCurrentFromTime1 = mPrevFromTime1;
            mCurrentToTime1 = mPrevToTime1;
            setTimeParsing(mCurrentFromTime1, mCurrentToTime1, 0);
        } else {
            mCurrentFromTime2 = mPrevFromTime2;
            mCurrentToTime2 = mPrevToTime2;
            setTimeParsing(mCurrentFromTime2, mCurrentToTime2, 1);
        }
    }

    /**
     * Always writes exactly two entries, first row then second, with the stored timer types. For
     * example, ("T", "06:30", "07:45", "18:00", "19:00") gives a CycleTimer array of two objects
     * plus type "T". The mType parameter shadows the field, and callers pass mTemplateType.
     */
    private String getSendData(String mType, String mMotorFromTime1, String mMotorToTime1,
                               String mMotorFromTime2, String mMotorToTime2) {
        StartApplication mStartApplication = new StartApplication();
        JSONObject mSendObject = new JSONObject();
        try {
            JSONArray mSendJsonArray = new JSONArray();
            JSONObject mJsonObject1 = getJsonObjectValue(mCyclicTimer1, mMotorFromTime1, mMotorToTime1);
            JSONObject mJsonObject2 = getJsonObjectValue(mCyclicTimer2, mMotorFromTime2, mMotorToTime2);

            mSendJsonArray.put(mJsonObject1);
            mSendJsonArray.put(mJsonObject2);

            mSendObject.put(mStartApplication.CycleTimer, mSendJsonArray);
            mSendObject.put(mStartApplication.type, mType);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        return mSendObject.toString();
    }

    /**
     * Sends mSendSocketData over WifiSocket on a background thread, then parses the reply on the
     * UI thread. On code 200, the message becomes mReceivedData before the server or database
     * step, so that step stores the controller's reply.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg0) {
            String response = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication mStartApplication = new StartApplication();
            try {
                JSONObject mResponseObject = new JSONObject(result);
                int responseCode = mResponseObject.getInt(mStartApplication.code);
                if (responseCode == 200) {
                    String mMessage = mResponseObject.getString(mStartApplication.message);
                    mReceivedData = mMessage;
                    Log.i("AFTER RESPONSE", "\n" + mMessage);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        // Online, the server request carries the new mReceivedData, and its result
                        // reaches sendResponse through callbackReturn.
                        new SendStatus().execute();
                    } else {
                        // Offline, both rows are stored as not synced, and the database response
                        // goes through the same callbackReturn route as a server reply.
                        mSendData = getSendData(mTemplateType, mCurrentFromTime1, mCurrentToTime1, mCurrentFromTime2, mCurrentToTime2);
                        String response = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(response);
                    }
                } else {
                    // A non-200 socket reply closes the dialog and shows the reply message; the
                    // Current values are left as set by validation.
                    mProgressDialog.dismiss();
                    String mMessage = mResponseObject.getString(mStartApplication.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), mMessage)
                            .show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning)
                        , e.getMessage()).show();
            }
        }
    }

    /**
     * onPreExecute runs on the UI thread before doInBackground, so API_TYPE is set before any
     * result can arrive. The background step rebuilds mSendData from both Current pairs and calls
     * mServiceConnector.updateSetting with the operation mode and the command string. There is no
     * onPostExecute, so closing the dialog is left to sendResponse.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {
        JSONObject jsonObject = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... params) {
            mSendData = getSendData(mTemplateType, mCurrentFromTime1, mCurrentToTime1, mCurrentFromTime2, mCurrentToTime2);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }
    }
}
