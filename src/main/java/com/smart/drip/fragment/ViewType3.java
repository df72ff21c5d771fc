/*
 * Provides a screen for switching one controller output on or off and for sending it an on/off
 * time window, using the operation mode stored in preferences. The fragment argument JSON is
 * parsed once in getViewData, which fills the time fields, the toggle image and the command
 * strings for menu setting ids 124 and 125. Each send sets mSendType ("1" for the toggle, "2" for
 * the time window) and goes through sendStatus. That path places a voice call, sends over a
 * socket, posts to the web service, or saves locally when offline. Every path except the voice
 * call ends in sendResponse, which keeps the sent values as the new previous ones on code 200 and
 * rolls the screen back otherwise.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceConnector.ServiceCallBack, so web service results and offline database results
 * both arrive in callbackReturn, and API_TYPE chooses the handler.
 */
public class ViewType3 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    // API Type
    public final int API_SEND_STATUS = 1;
    /**
     * Only API_SEND_STATUS (1) is handled in callbackReturn, and this code only ever assigns 1
     * here.
     */
    public int API_TYPE = 1;

    /**
     * Toggle states are "0" or "1". Prev is the last state that was stored or confirmed, Current
     * is the state being sent, and Change is the state shown on the image before Send is pressed.
     */
    String mToggleCurrentStatus = "0", mTogglePrevStatus = "0";
    String mToggleChangeStatus = "0";
    String mTemplateJson = "", mMenuItem = "", mTemplateType = "", mType = "", mSendData = "", mSmsFormat = "",
            mSendType = "", mReferenceId = "";
    /**
     * Times are "HH:MM" strings. The Prev pair is kept so a failed send can restore the fields.
     */
    String mPrevOnTime1 = "", mPrevOffTime1 = "", mCurrentOnTime1 = "", mCurrentOffTime1 = "";
    /**
     * mSmsOn, mSmsOff and mSmsState hold the command strings read from mSmsFormat, and they stay
     * empty for menu ids other than 124 and 125.
     */
    String mSmsOn = "", mSmsOff = "", mSmsState = "", mControllerSimNumber = "", mData = "", mReceivedData = "",
            mUserID = "", mShareUserID = "", mControllerID = "", mOperationMode = "", mSendSocketData = "";
    int mMenuSettingId = 0;
    /**
     * mMinimum is never assigned in this code, so it keeps the int default 0 as the picker's lower
     * bound.
     */
    int mCurrentNumber, mMinimum, mMaximum;
    Boolean isInternetPresent = false;
    StartApplication mStartApplication;
    ServiceConnector mServiceConnector;
    ProgressDialog mProgressDialog;
    CommonMethods mCommonMethods;
    ConnectionDetector mConnectionDetector;
    SendSms smsObject;
    /**
     * Passed as the last argument of DataBaseHelper.updateSetting: mSync (0) when the setting is
     * saved while online, mNotSync (1) when it is saved offline.
     */
    int mSync = 0, mNotSync = 1;

    EditText etFromHour, etFromMinutes, etToHour, etToMinutes;
    ImageView ivSendTime, ivToggle;
    Button btnSend, btnCancel;

    @Override
    public void onResume() {
        // A new SendSms is made on every resume, and onPause stops the instance made by the latest
        // resume.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters because getViewData writes into the EditTexts and ivToggle and reads
        // mStartApplication and mConnectionDetector, so widgets and objects must exist before the
        // arguments are parsed.
        View view = inflater.inflate(R.layout.view_type3, null);
        getWidgetConfiguration(view);
        getObjectCreation();
        getIntentValues();
        return view;
    }

    /*
     * Method used to Configure widgets from corresponding layout
     */
    private void getWidgetConfiguration(View view) {
        etFromHour = (EditText) view.findViewById(R.id.from_hour_type3);
        etFromMinutes = (EditText) view.findViewById(R.id.from_mins_type3);
        etToHour = (EditText) view.findViewById(R.id.to_hour_type3);
        etToMinutes = (EditText) view.findViewById(R.id.to_mins_type3);
        ivSendTime = (ImageView) view.findViewById(R.id.send_schedule_type3);
        ivToggle = (ImageView) view.findViewById(R.id.img_toggle_type3);
        btnSend = (Button) view.findViewById(R.id.btn_send_type3);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel_type3);

        etFromHour.setOnClickListener(ViewType3.this);
        etFromMinutes.setOnClickListener(ViewType3.this);
        etToHour.setOnClickListener(ViewType3.this);
        etToMinutes.setOnClickListener(ViewType3.this);
        ivSendTime.setOnClickListener(ViewType3.this);
        ivToggle.setOnClickListener(ViewType3.this);
        btnCancel.setOnClickListener(ViewType3.this);
        btnSend.setOnClickListener(ViewType3.this);
    }

    /**
     * This method used to create the object of involved classes
     */
    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        // Registering this fragment makes ServiceConnector deliver its results to callbackReturn.
        // The instance registered again below is the one SendStatus uses.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mCommonMethods = new CommonMethods();
        mServiceConnector = new ServiceConnector();
        mStartApplication = new StartApplication();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
    }

    /**
     * This method used to retrieve the stored preferences and the fragment arguments
     */
    private void getIntentValues() {
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
        // If the arguments or the "data" entry are missing, the exception is logged and every
        // field keeps its empty or "0" default.
        try {
            mData = getArguments().getString("data");
            getViewData(mData);
        } catch (Exception ex) {
            Log.i("Exception", ex.getMessage());
        }
    }

    /**
     * This method used to parse the view data passed in the arguments
     *
     * @param mJsonData
     */
    private void getViewData(String mJsonData) {
        try {
            JSONObject mJsonObject = new JSONObject(mJsonData);
            // Each JSON key name comes from a field of StartApplication, and any missing key
            // throws JSONException, which is caught below and stops the parsing.
            mMenuSettingId = mJsonObject.getInt(mStartApplication.menuSettingId);
            mReferenceId = mJsonObject.getString(mStartApplication.referenceId);
            mMenuItem = mJsonObject.getString(mStartApplication.menuItem);
            mSmsFormat = mJsonObject.getString(mStartApplication.smsFormat);
            mReceivedData = mJsonObject.getString(mStartApplication.receivedData);
            mTemplateJson = mJsonObject.getString(mStartApplication.templateJson);
            mTemplateType = mJsonObject.getString(mStartApplication.templateType);
            mSendData = mJsonObject.getString(mStartApplication.sendData);

            // Menu ids 124 and 125 each name three keys in the SMS format JSON, holding the on,
            // off and state commands in that order.
            if (mMenuSettingId == 124) {
                JSONObject mSmsFormatObject = new JSONObject(mSmsFormat);
                mSmsOn = mSmsFormatObject.getString("LSET017");
                mSmsOff = mSmsFormatObject.getString("LSET018");
                mSmsState = mSmsFormatObject.getString("LSET019");
            } else if (mMenuSettingId == 125) {
                JSONObject mSmsFormatObject = new JSONObject(mSmsFormat);
                mSmsOn = mSmsFormatObject.getString("LSET020");
                mSmsOff = mSmsFormatObject.getString("LSET021");
                mSmsState = mSmsFormatObject.getString("LSET022");
            }

            // An empty send data string leaves the time fields blank and all toggle states at "0".
            if (!mSendData.equals("")) {
                JSONObject mSendDataObject = new JSONObject(mSendData);
                mPrevOnTime1 = mSendDataObject.getString(mStartApplication.fromValue);
                mPrevOffTime1 = mSendDataObject.getString(mStartApplication.toValue);
                // Current times start equal to the stored ones, so a toggle send reports the
                // unchanged window.
                mCurrentOnTime1 = mPrevOnTime1;
                mCurrentOffTime1 = mPrevOffTime1;
                setFirstData(mPrevOnTime1, mPrevOffTime1);

                mTogglePrevStatus = mSendDataObject.getString(mStartApplication.toggleStatus);
                mToggleCurrentStatus = mTogglePrevStatus;
                mToggleChangeStatus = mTogglePrevStatus;
                mType = mSendDataObject.getString(mStartApplication.type);

                // A stored status other than "1" or "0" leaves the image as the layout set it.
                if (mTogglePrevStatus.equals("1")) {
                    ivToggle.setImageResource(R.drawable.on_light);
                } else if (mTogglePrevStatus.equals("0")) {
                    ivToggle.setImageResource(R.drawable.off_light);
                }

            }
            // When online, the stored setting is rewritten with the parsed values and flagged as
            // synced (mSync).
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
            }
        } catch (JSONException e) {
            Log.i("Exception", e.getMessage());
        }
    }

    /**
     * This method used to set values for the TextFields
     */
    private void setFirstData(String mPrevOnTime, String mPrevOffTime) {
        String mFromHour = "", mFromMinutes = "", mToHour = "", mToMinutes = "";
        try {
            // "06:30" splits into "06" and "30". For "0630" the split gives one element, so the
            // hour field gets "0630", index 1 throws, and the minute and "to" fields stay empty.
            String[] mFromSplit = mPrevOnTime.split(":");
            mFromHour = mFromSplit[0];
            mFromMinutes = mFromSplit[1];
            String[] mToSplit = mPrevOffTime.split(":");
            mToHour = mToSplit[0];
            mToMinutes = mToSplit[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.i("mException", e.getMessage());
        } catch (NullPointerException e) {
            Log.i("mException", e.getMessage());
        } catch (Exception e) {
            Log.i("mException", e.getMessage());
        }

        etFromHour.setText(mFromHour);
        etFromMinutes.setText(mFromMinutes);
        etToHour.setText(mToHour);
        etToMinutes.setText(mToMinutes);
    }

    /**
     * This method used to check the connection and send status
     */
    private void sendStatus() {

        // Combined data
        if (mSendType.equals("1")) {
            // For a toggle send the payload is only the on or off command. A status other than "0"
            // or "1" keeps the previous mSendSocketData.
            if (mToggleCurrentStatus.equals("1")) {
                mSendSocketData = mSmsOn;
            } else if (mToggleCurrentStatus.equals("0")) {
                mSendSocketData = mSmsOff;
            }
        } else {
            // For a time send the payload is the state command, the from time as HHMM and the to
            // time as HHMM, each followed by a comma. With state command S, 06:30 to 18:00 gives
            // "S,0630,1800,".
            mSendSocketData = mSmsState + "," + etFromHour.getText().toString() + etFromMinutes.getText().toString() + ","
                    + etToHour.getText().toString() + etToMinutes.getText().toString() + ",";
        }

        // Checking the operation mode
        if (mOperationMode.equals(getString(R.string.voicecall))) {
            // Voice call mode only starts the call. No dialog is shown, nothing is stored and no
            // previous values are updated.
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        } else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
            // The progress dialog shown here is dismissed in sendResponse, or in SendSocketData
            // when the socket reply is not code 200 or cannot be parsed.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                new SendStatus().execute();
            } else {
                // Offline, the setting is saved locally as not synced, and the string returned by
                // the database helper is passed to callbackReturn as if it were a server reply.
                // API_TYPE is set first so sendResponse handles it.
                mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mCurrentOnTime1, mCurrentOffTime1);
                String response = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                API_TYPE = 1;
                callbackReturn(response);
            }
        } else if (mOperationMode.equals(getActivity().getString(R.string.wap)) ||
                mOperationMode.equals(getActivity().getString(R.string.wps))) {
            // WAP and WPS modes talk to the controller over the socket first. Only on a 200 reply
            // does the result go on to the web service or the local database. Any other mode does
            // nothing.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            new SendSocketData().execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_type3:
                getActivity().finish();
                break;
            case R.id.btn_send_type3:
                // Pressing Send makes the displayed toggle state the state to send. The Prev state
                // is only replaced once sendResponse sees code 200.
                mToggleCurrentStatus = mToggleChangeStatus;
                mSendType = "1";
                sendStatus();
                break;
            case R.id.from_hour_type3:
                showNumberPicker("Hours", etFromHour.getText().toString().trim(), etFromHour);
                break;
            case R.id.from_mins_type3:
                showNumberPicker("Minutes", etFromMinutes.getText().toString().trim(), etFromMinutes);
                break;
            case R.id.to_hour_type3:
                showNumberPicker("Hours", etToHour.getText().toString().trim(), etToHour);
                break;
            case R.id.to_mins_type3:
                showNumberPicker("Minutes", etToMinutes.getText().toString().trim(), etToMinutes);
                break;
            case R.id.img_toggle_type3:
                // Tapping the toggle only flips the image and mToggleChangeStatus. Nothing is sent
                // until Send is pressed.
                if (mToggleChangeStatus.equals("0")) {
                    ivToggle.setImageResource(R.drawable.on_light);
                    mToggleChangeStatus = "1";
                } else {
                    ivToggle.setImageResource(R.drawable.off_light);
                    mToggleChangeStatus = "0";
                }
                break;
            case R.id.send_schedule_type3:
                // The schedule image validates the four time fields and sends the window as
                // mSendType "2".
                inputValidationTypeA();
                break;
        }
    }

    /**
     * This method Used to validate TypeA Input values
     */
    private void inputValidationTypeA() {
        // Empty fields become "00" so the Integer.valueOf calls below always have digits to parse.
        if (etFromHour.getText().toString().trim().isEmpty()) {
            etFromHour.setText("00");
        }
        if (etFromMinutes.getText().toString().trim().isEmpty()) {
            etFromMinutes.setText("00");
        }
        if (etToHour.getText().toString().trim().isEmpty()) {
            etToHour.setText("00");
        }
        if (etToMinutes.getText().toString().trim().isEmpty()) {
            etToMinutes.setText("00");
        }

        Calendar startTime = Calendar.getInstance();
        // Both calendars hold today's date, so only the hour and minute set below separate the two
        // times.
        Calendar endTime = Calendar.getInstance();

        startTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etFromHour.getText().toString().trim()));
        startTime.set(Calendar.MINUTE, Integer.valueOf(etFromMinutes.getText().toString().trim()));
        startTime.set(Calendar.SECOND, 0);
        java.util.Date dateFromTime = startTime.getTime();
        long fromTimeInMilliSeconds = dateFromTime.getTime();
        Time StartTime = new Time(fromTimeInMilliSeconds);

        endTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etToHour.getText().toString().trim()));
        endTime.set(Calendar.MINUTE, Integer.valueOf(etToMinutes.getText().toString().trim()));
        endTime.set(Calendar.SECOND, 0);

        java.util.Date dateToTime = endTime.getTime();
        long toTimeInMilliSeconds = dateToTime.getTime();

        Time ToTime = new Time(toTimeInMilliSeconds);
        // A window that crosses midnight, such as 22:00 to 06:00, gives a "to" time before the
        // "from" time on the same day, so it is rejected with the warning and nothing is sent.
        if (StartTime.equals(ToTime) || ToTime.before(StartTime)) {
            final AlertDialogView dialog = new AlertDialogView(getActivity(),
                    getString(R.string.warning),
                    getString(R.string.fromtimeEmpty));
            dialog.show();

        } else {
            // Only the Current times change here. The Prev times stay as they were so
            // changePrevStatus can restore them if the send fails.
            mCurrentOnTime1 = etFromHour.getText().toString() + ":" + etFromMinutes.getText().toString();
            mCurrentOffTime1 = etToHour.getText().toString() + ":" + etToMinutes.getText().toString();
            mSendType = "2";
            sendStatus();
        }
    }

    /**
     * Shows a number picker dialog and writes the chosen value into the given field
     *
     * @param header        dialog title, "Hours" limits the value to 23, otherwise 59
     * @param mCurrentValue value the picker starts with
     * @param editText      field that receives the chosen value
     */
    public void showNumberPicker(String header, String mCurrentValue, EditText editText) {
        // An empty field starts the picker at 0. Text that is not a whole number makes
        // Integer.valueOf throw NumberFormatException.
        if (!mCurrentValue.equals("")) {
            mCurrentNumber = Integer.valueOf(mCurrentValue);
        } else {
            mCurrentNumber = 0;
        }

        // The header "Hours" gives a range of 0 to 23. Any other header gives 0 to 59.
        if (header.equals("Hours")) {
            mMaximum = 23;
        } else {
            mMaximum = 59;
        }
        final Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_number_picker);
        Button mPopupSave = (Button) mDialog.findViewById(R.id.btn_popup_save);
        Button mPopupCancel = (Button) mDialog.findViewById(R.id.btn_popup_cancel);
        TextView mPopupHeader = (TextView) mDialog.findViewById(R.id.tv_popup_header);
        mPopupHeader.setText(header);
        NumberPicker mNumberPicker = (NumberPicker) mDialog.findViewById(R.id.number_picker);
        mNumberPicker.setMaxValue(mMaximum);
        mNumberPicker.setMinValue(mMinimum);
        mNumberPicker.setValue(mCurrentNumber);
        mNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker mNumberPicker, int i1, int i2) {
                // mCurrentNumber is a fragment field, so the value saved is the picker's latest
                // value, or the starting value if it was never moved.
                mCurrentNumber = i2;
            }
        });

        mPopupSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("" + (mCurrentNumber));
                // Single digits are zero padded: choosing 7 first writes "7" (length 1), then
                // "07".
                if (editText.length() == 1) {
                    editText.setText("0" + (mCurrentNumber));
                }
                mDialog.dismiss();
            }
        });
        mPopupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    public void callbackReturn(String mResult) {
        // Both the web service result and the offline database result reach this method, and
        // API_TYPE is always 1 in this code, so each result goes to sendResponse.
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(mResult);
        }
    }

    /**
     * Handles the result of a status update
     *
     * @param mSendResponse
     */
    private void sendResponse(String mSendResponse) {
        // Assumes sendStatus has already created mProgressDialog for this send.
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject mResultsObject = new JSONObject(mSendResponse);
            int code = mResultsObject.getInt(mStartApplication.code);
            String mMessage = mResultsObject.getString(mStartApplication.message);
            if (code == 200) {
                // On code 200 a toast is shown only for menu ids 124 and 125: on or off for a
                // toggle send, the time message for a time send.
                if (mSendType.equals("1")) {
                    if (mMenuSettingId == 124 || mMenuSettingId == 125) {
                        if (mToggleCurrentStatus.equals("1")) {
                            SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.on_sms_sent));
                        } else if (mToggleCurrentStatus.equals("0")) {
                            SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.off_sms_sent));
                        }
                    }
                } else {
                    if (mMenuSettingId == 124 || mMenuSettingId == 125) {
                        SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                    }
                }
                // Rebuilds the send data from the Current values so the local record matches what
                // was sent.
                mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mCurrentOnTime1, mCurrentOffTime1);
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }
                // Commits the sent values as the new Prev values, so a later failure rolls back to
                // this state.
                assignCurrentValues();
            } else if (code == 502) {
                // Codes 502 and all other non-200 codes both restore the Prev values and show the
                // server message. A JSON parse failure below shows the error but restores nothing.
                changePrevStatus();
                final AlertDialogView dialog = new AlertDialogView(getActivity(),
                        getString(R.string.warning),
                        mMessage);
                dialog.show();
            } else {
                changePrevStatus();
                new AlertDialogView(getActivity(),
                        getString(R.string.warning),
                        mMessage).
                        show();
            }
        } catch (JSONException e) {
            new AlertDialogView(getActivity(),
                    getString(R.string.warning),
                    e.getMessage())
                    .show();
        }
    }

    /**
     * This method used to assign the current value as previous value
     */
    private void assignCurrentValues() {
        // After a time send the Prev times take the sent times. After a toggle send all three
        // toggle states become equal.
        if (mSendType.equals("2")) {
            mPrevOnTime1 = mCurrentOnTime1;
            mPrevOffTime1 = mCurrentOffTime1;
        } else if (mSendType.equals("1")) {
            mTogglePrevStatus = mToggleCurrentStatus = mToggleChangeStatus;
        }
    }

    /**
     * This method used to change the previous status.
     */
    private void changePrevStatus() {
        // After a failed time send the Current times and the four fields go back to the Prev
        // window. After a failed toggle send the toggle goes back to its Prev state.
        if (mSendType.equals("2")) {
            mCurrentOnTime1 = mPrevOnTime1;
            mCurrentOffTime1 = mPrevOffTime1;
            setFirstData(mCurrentOnTime1, mCurrentOffTime1);
        } else if (mSendType.equals("1")) {
            changeImagePrevStatus();
        }
    }

    private void changeImagePrevStatus() {
        // Both Change and Current are reset so the next Send and the image agree with the last
        // confirmed state.
        mToggleChangeStatus = mTogglePrevStatus;
        mToggleCurrentStatus = mTogglePrevStatus;
        if (mToggleChangeStatus.equals("1")) {
            ivToggle.setImageResource(R.drawable.on_light);
        } else if (mToggleChangeStatus.equals("0")) {
            ivToggle.setImageResource(R.drawable.off_light);
        }
    }

    /**
     * @param mTemplateType
     * @param mStateStatus
     * @param mIncreaseValue from time
     * @param mMinValue      to time
     * @return SendData
     */
    private String getSendData(String mTemplateType, String mStateStatus, String mIncreaseValue, String mMinValue) {
        // Builds the four-key JSON that is stored and sent as the setting. For example, status
        // "1", the template type, "06:30" and "18:00" become the toggle, type, from and to values.
        String mInputData;
        StartApplication mApplication = new StartApplication();
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put(mApplication.toggleStatus, mStateStatus);
            mJsonObject.put(mApplication.type, mTemplateType);
            mJsonObject.put(mApplication.fromValue, mIncreaseValue);
            mJsonObject.put(mApplication.toValue, mMinValue);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        // If a put fails, the error is logged and the keys added so far are still returned.
        mInputData = mJsonObject.toString();
        return mInputData;
    }

    /**
     * Sends the current state to the web service on a background thread. The reply arrives through
     * the registered callback, not through onPostExecute.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {
        JSONObject jsonObject = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so API_TYPE is set before any reply can
            // reach callbackReturn.
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Send status update to the web service
            mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mCurrentOnTime1, mCurrentOffTime1);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }
    }

    /**
     * Sends the data over the socket and handles the controller's response
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The socket exchange runs on a background thread, and its JSON reply string is
            // handled in onPostExecute on the UI thread.
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String mResult) {
            super.onPostExecute(mResult);
            StartApplication mStartApplication = new StartApplication();
            try {
                JSONObject mResultsObject = new JSONObject(mResult);
                int code = mResultsObject.getInt(mStartApplication.code);
                if (code == 200) {
                    String mSocketReceiveResponse = mResultsObject.getString(mStartApplication.message);
                    // On code 200 the controller's reply becomes mReceivedData, and it is then
                    // stored with the setting by the web service or the local database.
                    mReceivedData = mSocketReceiveResponse;
                    Log.i("AFTER RESPONSE", "\n" + mReceivedData);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mCurrentOnTime1, mCurrentOffTime1);
                        String response = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        // API_TYPE is not set on this path, but this code only ever assigns it 1,
                        // so the reply still reaches sendResponse.
                        callbackReturn(response);
                    }
                } else {
                    // A non-200 socket reply dismisses the dialog and shows the message, but it
                    // does not restore the Prev values, so the screen keeps the unsent state.
                    mProgressDialog.dismiss();
                    String mMessage = mResultsObject.getString(mStartApplication.message);
                    new AlertDialogView(getActivity(),
                            getString(R.string.warning),
                            mMessage)
                            .show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(),
                        getString(R.string.warning),
                        e.getMessage())
                        .show();
            }
        }
    }
}
