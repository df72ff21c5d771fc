/*
 * Lets the user set an hours-minutes-seconds time and an on/off toggle, then sends either the
 * toggle command or the time command to a controller and records the result. onCreateView binds
 * the widgets and creates the helpers, then reads preferences and the "data" argument, from which
 * getViewData picks three command strings by menu setting id and restores the last sent time and
 * toggle. A send click sets mSendType and calls sendStatus, which builds mSendSocketData and,
 * depending on the operation mode, places a voice call, posts to the server through SendStatus,
 * writes to the local database, or first goes over a Wi-Fi socket through SendSocketData. Replies
 * reach sendResponse through callbackReturn, which on code 200 commits the current values as
 * previous and stores them, and otherwise rolls the screen back.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceCallBack so that the ServiceConnector created in getObjectCreation, which
 * registers this instance, can deliver server replies to callbackReturn.
 */
public class ViewType19 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    EditText etOnTimeHour, etOnTimeMinutes, etOnTimeSec;
    Button btnSendTime,btnCancel,btnSend;
    ImageView ivToggle;

    CommonMethods mCommonMethods;
    ProgressDialog mProgressDialog;

    /**
     * callbackReturn acts only when API_TYPE equals this value; SendStatus.onPreExecute and both
     * offline paths set API_TYPE to it before a reply is handled, and API_TYPE already starts at
     * 1.
     */
    public final int API_SEND_STATUS = 1;

    ConnectionDetector mConnectionDetector;
    ServiceConnector mServiceConnector;
    StartApplication mStartApplication;

    public int API_TYPE = 1;

    /**
     * Bounds and current value for the number picker; mMaximum is reset on each dialog opening,
     * and mCurrentNumber carries the picked value from the picker listener to the Save button.
     */
    int mMaximum = 59, mMinimum = 0, mCurrentNumber;

    /**
     * The toggle uses three "0"/"1" fields: mToggleChangeStatus follows image taps,
     * mToggleCurrentStatus takes its value when Send is pressed, and mTogglePrevStatus is the last
     * confirmed value used for rollback; mPrevOnTime1 and mCurrentOnTime1 pair up the same way for
     * the time.
     */
    String mToggleCurrentStatus = "0", mTogglePrevStatus = "0",
            mToggleChangeStatus = "0", mTemplateJson = "", mMenuItem = "",mTemplateType = "",
            mType = "",mSendData = "", mSmsFormat = "", mSendType = "",
            mReferenceId = "", mReceivedData = "", mPrevOnTime1 = "", mCurrentOnTime1 = "",
            mSmsOn = "", mSmsOff = "", mSmsState = "", mControllerSimNumber = "",
            mData = "",mOperationMode = "",mSendSocketData = "";

    int mMenuSettingId = 0;

    String mUserID = "",mShareUserID = "",mControllerID = "";

    Boolean isInternetPresent = false;

    /**
     * Passed as the last argument of DataBaseHelper.updateSetting: mSync when a connection is
     * present, mNotSync when the record is saved offline.
     */
    int mSync = 0,mNotSync = 1;

    SendSms smsObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.view_type19, null);

        getWidgetConfiguration(mView);

        getObjectCreation();

        getIntentValues();

        return mView;

    }

    @Override
    public void onResume() {

        // sendResponse shows its toasts through this object, which is created on each resume and
        // stopped in onPause.
        smsObject = new SendSms(getActivity());

        super.onResume();
    }

    @Override
    public void onPause() {

        smsObject.stopSms(getActivity());

        super.onPause();
    }

    private void getWidgetConfiguration(View mView) {

        etOnTimeHour = mView.findViewById(R.id.hour_type19);
        etOnTimeMinutes = mView.findViewById(R.id.mins_type19);
        etOnTimeSec = mView.findViewById(R.id.secs_type19);
        btnSendTime = mView.findViewById(R.id.send_time_type19);
        ivToggle = mView.findViewById(R.id.img_toggle_type19);
        btnCancel = mView.findViewById(R.id.btn_cancel_type19);
        btnSend = mView.findViewById(R.id.btn_send_type19);

        etOnTimeHour.setOnClickListener(this);
        etOnTimeMinutes.setOnClickListener(this);
        etOnTimeSec.setOnClickListener(this);

        etOnTimeHour.setTextColor(getResources().getColor(R.color.colorWhite));
        etOnTimeMinutes.setTextColor(getResources().getColor(R.color.colorWhite));
        etOnTimeSec.setTextColor(getResources().getColor(R.color.colorWhite));

        btnSendTime.setOnClickListener(this);
        ivToggle.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);

    }

    private void getObjectCreation() {

        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);

        mConnectionDetector = new ConnectionDetector(getActivity());
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();

    }

    private void getIntentValues() {

        // Missing preferences fall back to "0" for the ids, an empty SIM number and "SMS" as the
        // operation mode.
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");

        try {

            // If there are no arguments, the resulting exception is caught below and logged, and
            // every field keeps its default.
            mData = getArguments().getString("data");

            getViewData(mData);

        } catch (Exception mException) {
            Log.i("Exception", mException.getMessage());
        }

    }

    private void getViewData(String mData) {

        try {

            JSONObject mDataObject = new JSONObject(mData);

            // Each key name comes from a StartApplication field; a missing key throws
            // JSONException, which skips everything after it, including the toggle restore and the
            // database update.
            mMenuSettingId = mDataObject.getInt(mStartApplication.menuSettingId);
            mReferenceId = mDataObject.getString(mStartApplication.referenceId);
            mMenuItem = mDataObject.getString(mStartApplication.menuItem);
            mSmsFormat = mDataObject.getString(mStartApplication.smsFormat);
            mReceivedData = mDataObject.getString(mStartApplication.receivedData);
            mTemplateJson = mDataObject.getString(mStartApplication.templateJson);
            mTemplateType = mDataObject.getString(mStartApplication.templateType);
            mSendData = mDataObject.getString(mStartApplication.sendData);

            // mSmsFormat is itself JSON, and each branch takes three of its entries: the on
            // command, the off command and the prefix for the time command. For any other id all
            // three stay empty, so sendStatus would send an empty toggle command or only the
            // digits of the time.
            JSONObject mSMSFormatObject = new JSONObject(mSmsFormat);

            if(mMenuSettingId == 19) {

                mSmsOn = mSMSFormatObject.getString("WPCIS008");
                mSmsOff = mSMSFormatObject.getString("WPCIS009");
                mSmsState = mSMSFormatObject.getString("WPCIS010");

            }else if(mMenuSettingId == 26) {

                mSmsOn = mSMSFormatObject.getString("WPCIS023");
                mSmsOff = mSMSFormatObject.getString("WPCIS021");
                mSmsState = mSMSFormatObject.getString("WPCIS022");

            }else if(mMenuSettingId == 28) {

                mSmsOn = mSMSFormatObject.getString("WPCIS026");
                mSmsOff = mSMSFormatObject.getString("WPCIS027");
                mSmsState = mSMSFormatObject.getString("WPCIS028");

            } else if(mMenuSettingId == 32) {

                mSmsOn = mSMSFormatObject.getString("WPCTS001");
                mSmsOff = mSMSFormatObject.getString("WPCTS002");
                mSmsState = mSMSFormatObject.getString("WPCTS003");

            }else if(mMenuSettingId == 35) {

                mSmsOn = mSMSFormatObject.getString("WPCTS013");
                mSmsOff = mSMSFormatObject.getString("WPCTS014");
                mSmsState = mSMSFormatObject.getString("WPCTS015");

            } else if(mMenuSettingId == 42) {

                mSmsOn = mSMSFormatObject.getString("WPCCS001");
                mSmsOff = mSMSFormatObject.getString("WPCCS002");
                mSmsState = mSMSFormatObject.getString("WPCCS003");

            }else if(mMenuSettingId == 43) {

                mSmsOn = mSMSFormatObject.getString("WPCCS004");
                mSmsOff = mSMSFormatObject.getString("WPCCS005");
                mSmsState = mSMSFormatObject.getString("WPCCS006");

            }

            // Restore the previously sent time and toggle state
            if(mSendData.equals("")) {

                ivToggle.setImageResource(R.drawable.off_light);

            }else {

                // mSendData has the shape built by getSendData; a delay time of "01:30:00" fills
                // the fields with 01, 30 and 00. All three toggle fields get the same value, so no
                // change is pending.
                JSONObject mSendDataObject = new JSONObject(mSendData);

                mPrevOnTime1 = mSendDataObject.getString(mStartApplication.delayTime);
                mCurrentOnTime1 = mPrevOnTime1;

                setFirstData(mPrevOnTime1);

                mTogglePrevStatus = mSendDataObject.getString(mStartApplication.toggleStatus);
                mToggleCurrentStatus = mTogglePrevStatus;
                mToggleChangeStatus = mTogglePrevStatus;

                mType = mSendDataObject.getString(mStartApplication.type);

                // A status other than "1" or "0" leaves whatever image the layout sets.
                if(mTogglePrevStatus.equals("1")) {
                    ivToggle.setImageResource(R.drawable.on_light);
                } else if(mTogglePrevStatus.equals("0")) {
                    ivToggle.setImageResource(R.drawable.off_light);
                }

            }

            isInternetPresent = mConnectionDetector.isConnectingToInternet();

            // Online, the stored row is rewritten as synced with the values just read; offline
            // nothing is written here.
            if(isInternetPresent) {

                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                        String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);

            }

        } catch (JSONException e) {
            Log.i("Exception", e.getMessage().toString());
        }

    }

    /**
     * Splits a stored "HH:MM:SS" time into the three fields. For "05:10" the hour and minutes are
     * set, then the missing index throws, so seconds stays "" and that field is cleared. All three
     * fields are written even when the split fails.
     */
    private void setFirstData(String mData) {

        String mHour = "",mMinutes = "",mSeconds = "";

        try {

            String[] mSplitData = mData.split(":");
            mHour = mSplitData[0];
            mMinutes = mSplitData[1];
            mSeconds = mSplitData[2];

        }catch (ArrayIndexOutOfBoundsException e) {
            Log.i("mException",e.getMessage());
        }catch (NullPointerException e) {
            Log.i("mException",e.getMessage());
        }catch (Exception e) {
            Log.i("mException",e.getMessage());
        }

        etOnTimeHour.setText(mHour);
        etOnTimeMinutes.setText(mMinutes);
        etOnTimeSec.setText(mSeconds);

    }

    private void sendStatus() {

        // mSendType "1" means a toggle send (from the Send button) and "2" a time send (from
        // inputValidationTypeA). A time send joins the prefix with the field digits and no
        // separators, so 01:30:00 becomes the prefix followed by "013000".
        if(mSendType.equals("1")) {

            if(mToggleCurrentStatus.equals("1")) {
                mSendSocketData = mSmsOn;
            }else if(mToggleCurrentStatus.equals("0")) {
                mSendSocketData = mSmsOff;
            }

        }else {
            mSendSocketData = mSmsState + etOnTimeHour.getText().toString() +
                    etOnTimeMinutes.getText().toString() + etOnTimeSec.getText().toString();
        }

        // Voice call mode hands only the SIM number to CommonMethods and shows no progress dialog;
        // the command built above is not used in this branch.
        if(mOperationMode.equals(getString(R.string.voicecall))) {

            mCommonMethods.voiceCallOperationMode(getActivity(),mControllerSimNumber);

        } else if(mOperationMode.equals(getActivity().getString(R.string.sms))) {

            isInternetPresent = mConnectionDetector.isConnectingToInternet();

            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

            // Online, the reply comes back later through callbackReturn. Offline, the record is
            // saved as unsynced and the string returned by the database helper is fed straight
            // into callbackReturn, where sendResponse parses it like a server reply; JSON without
            // a code and message takes the rollback path.
            if(isInternetPresent) {

                new SendStatus().execute();

            }else {

                // Built from the current toggle and current time before anything is committed, so
                // the saved record holds both the value just sent and the other value as it
                // stands.
                mSendData = getSendData(mTemplateType,mToggleCurrentStatus,mCurrentOnTime1);

                String mResponse = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                        String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);

                API_TYPE = API_SEND_STATUS;

                callbackReturn(mResponse);

            }

        }else if(mOperationMode.equals(getActivity().getString(R.string.wap)) ||
                mOperationMode.equals(getActivity().getString(R.string.wps))) {

            isInternetPresent = mConnectionDetector.isConnectingToInternet();

            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

            new SendSocketData().execute();

        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.hour_type19:
                showNumberPicker("Hours", etOnTimeHour.getText().toString().trim(), etOnTimeHour);
                break;

            case R.id.mins_type19:
                showNumberPicker("Minutes", etOnTimeMinutes.getText().toString().trim(), etOnTimeMinutes);
                break;

            case R.id.secs_type19:
                showNumberPicker("Seconds", etOnTimeSec.getText().toString().trim(), etOnTimeSec);
                break;

            case R.id.send_time_type19:
                inputValidationTypeA();
                break;

            case R.id.img_toggle_type19:

                // A tap only flips the pending value and the image; nothing is sent until the Send
                // button copies it into mToggleCurrentStatus.
                if(mToggleChangeStatus.equals("0")) {

                    ivToggle.setImageResource(R.drawable.on_light);
                    mToggleChangeStatus = "1";

                }else {

                    ivToggle.setImageResource(R.drawable.off_light);
                    mToggleChangeStatus = "0";

                }

                break;

            case R.id.btn_cancel_type19:
                // Finishes the host activity, discarding any toggle change or time that was not
                // sent.
                getActivity().finish();
                break;

            case R.id.btn_send_type19:
                mToggleCurrentStatus = mToggleChangeStatus;
                mSendType = "1";
                sendStatus();
                break;

        }

    }

    private void inputValidationTypeA() {

        // Empty fields default to "00", so the time always has three parts when it is joined
        // below.
        if(etOnTimeHour.getText().toString().trim().isEmpty()) {
            etOnTimeHour.setText("00");
        }

        if(etOnTimeMinutes.getText().toString().trim().isEmpty()) {
            etOnTimeMinutes.setText("00");
        }

        if(etOnTimeSec.getText().toString().trim().isEmpty()) {
            etOnTimeSec.setText("00");
        }

        if(etOnTimeHour.getText().toString().trim().equals("") &&
                etOnTimeMinutes.getText().toString().trim().equals("")
                && etOnTimeSec.getText().toString().trim().equals("")) {

            new AlertDialogView(getActivity(), getString(R.string.warning),getString(R.string.valid_parameter)).show();

        }else {

            // The stored time keeps the colons, for example "01:30:00", so setFirstData can split
            // it again later.
            mCurrentOnTime1 = etOnTimeHour.getText().toString() + ":" + etOnTimeMinutes.getText().toString() +
                    ":" + etOnTimeSec.getText().toString();

            mSendType = "2";

            sendStatus();

        }

    }


    /**
     * Opens a dialog picker for one time field, starting from that field's current number, or 0 if
     * it is empty. "Hours" allows 0 to 23, any other type 0 to 59. Save writes the value padded to
     * two digits, so 7 becomes "07" while 12 stays "12". Cancel leaves the field as it was; the
     * next opening reads the start value from the field again.
     */
    public void showNumberPicker(String mtype, String mCurrentTime, EditText setData) {

        if (!mCurrentTime.equals("")) {
            mCurrentNumber = Integer.valueOf(mCurrentTime);
        } else {
            mCurrentNumber = 0;
        }

        if(mtype.equals("Hours"))
            mMaximum = 23;
        else
            mMaximum = 59;

        final EditText etTitle = setData;

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_number_picker);

        Button mPopupSaveBtn = (Button) dialog.findViewById(R.id.btn_popup_save);
        Button mPopupCancelBtn = (Button) dialog.findViewById(R.id.btn_popup_cancel);

        TextView tvTitle = dialog.findViewById(R.id.tv_popup_header);
        tvTitle.setText(mtype);

        NumberPicker pickNumber = (NumberPicker) dialog.findViewById(R.id.number_picker);
        pickNumber.setMaxValue(mMaximum);
        pickNumber.setMinValue(mMinimum);
        pickNumber.setValue(mCurrentNumber);
        pickNumber.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mCurrentNumber = newVal;
            }

        });

        mPopupSaveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                etTitle.setText(mCurrentNumber+"");

                if (etTitle.length() == 1) {
                    etTitle.setText("0" + mCurrentNumber);
                }

                dialog.dismiss();
            }
        });

        mPopupCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    @Override
    public void callbackReturn(String mResponse) {

        // Other API_TYPE values leave the reply unhandled, and the progress dialog stays open.
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(mResponse);
        }

    }

    private void sendResponse(String mResponse) {

        // Closes the dialog opened in sendStatus before the outcome is shown.
        mProgressDialog.dismiss();

        StartApplication mStartApplication = new StartApplication();

        try{

            JSONObject mObject = new JSONObject(mResponse);

            int mCode = mObject.getInt(mStartApplication.code);
            String mMessage = mObject.getString(mStartApplication.message);

            // Only code 200 commits anything; 502 and every other code restore the previous values
            // through changePrevStatus and show the server's message.
            if(mCode == 200) {

                if(mSendType.equals("1")) {

                    if(mToggleCurrentStatus.equals("1")) {

                        smsObject.sendToastSms(getActivity(),mMenuItem + getActivity().getString(R.string.on_sms_sent));

                    } else if(mToggleCurrentStatus.equals("0")) {

                        smsObject.sendToastSms(getActivity(),mMenuItem + getActivity().getString(R.string.off_sms_sent));

                    }

                } else {

                    // A time send uses its own message, whatever the toggle state.
                    smsObject.sendToastSms(getActivity(),mMenuItem + getActivity().getString(R.string.juz_sms_sent));

                }

                // Must run before getSendData so the stored record holds the confirmed values.
                assignCurrentValues();

                mSendData = getSendData(mTemplateType,mToggleCurrentStatus,mCurrentOnTime1);

                isInternetPresent = mConnectionDetector.isConnectingToInternet();

                // The stored copy is marked synced when a connection is present now, and unsynced
                // otherwise.
                if(isInternetPresent) {

                    DataBaseHelper.updateSetting(getActivity(), mUserID,mControllerID,mReferenceId,
                            String.valueOf(mMenuSettingId),mSendData,mReceivedData,mSmsFormat,mSync);

                } else {

                    DataBaseHelper.updateSetting(getActivity(), mUserID,mControllerID,mReferenceId,
                            String.valueOf(mMenuSettingId),mSendData,mReceivedData,mSmsFormat,mNotSync);

                }

            } else if(mCode == 502) {

                changePrevStatus();

                new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();

            } else {

                changePrevStatus();

                new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();

            }

        }catch (JSONException mException) {

            // A reply that is not valid JSON is treated as a failure: the values are rolled back
            // and the parser's message is shown.
            changePrevStatus();

            Log.i("JSONException",mException.getMessage().toString());

            new AlertDialogView(getActivity(), getString(R.string.warning), mException.getMessage().toString()).show();

        }

    }

    /**
     * Commits only what was sent: a time send moves the current time into previous, and a toggle
     * send sets all three toggle fields to the pending value.
     */
    private void assignCurrentValues() {

        if(mSendType.equals("2")) {

            mPrevOnTime1 = mCurrentOnTime1;

        } else if(mSendType.equals("1")) {

            mTogglePrevStatus = mToggleCurrentStatus = mToggleChangeStatus;

        }

    }

    /**
     * Builds the stored record as a JSON string with three keys named by StartApplication fields,
     * holding the toggle status, the template type and the time. The parameter mType hides the
     * field of the same name; callers pass mTemplateType. If a put fails, the error is logged and
     * the object built so far is returned.
     */
    private String getSendData(String mType,String mToggleStatus,String mOnTime1) {

        StartApplication mStartApplication = new StartApplication();

        JSONObject mObject = new JSONObject();

        try {

            mObject.put(mStartApplication.toggleStatus, mToggleStatus);
            mObject.put(mStartApplication.type, mType);
            mObject.put(mStartApplication.delayTime, mOnTime1);

        }catch (JSONException mException) {
            Log.e("JSONException",mException.getMessage());
        }

        return mObject.toString();

    }

    /**
     * The mirror of assignCurrentValues: only the part that was sent is rolled back. For a time
     * send the previous time is put back into the three fields.
     */
    private void changePrevStatus() {

        if(mSendType.equals("2")) {

            mCurrentOnTime1 = mPrevOnTime1;
            setFirstData(mCurrentOnTime1);

        }else if(mSendType.equals("1")) {

            changeImagePrevStatus();

        }

    }

    private void changeImagePrevStatus() {

        // Both working toggle values return to the last confirmed one, and the image is redrawn to
        // match.
        mToggleCurrentStatus = mToggleChangeStatus = mTogglePrevStatus;

        if(mToggleChangeStatus.equals("1")) {
            ivToggle.setImageResource(R.drawable.on_light);
        } else if(mToggleChangeStatus.equals("0")) {
            ivToggle.setImageResource(R.drawable.off_light);
        }

    }

    /**
     * Sends mSendSocketData over the Wi-Fi socket off the UI thread and expects a JSON reply with
     * a code and a message.
     */
    private class SendSocketData extends AsyncTask<String , Void , String> {

        @Override
        protected String doInBackground(String... params) {

            String mResponse = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);

            return mResponse;

        }

        @Override
        protected void onPostExecute(String mResult) {
            super.onPostExecute(mResult);

            StartApplication mStartApplication = new StartApplication();

            try {

                JSONObject mObject = new JSONObject(mResult);

                int mCode = mObject.getInt(mStartApplication.code);

                if(mCode == 200) {

                    String mMessage = mObject.getString(mStartApplication.message);

                    // On success the controller's message becomes mReceivedData, which SendStatus
                    // or the offline database write then stores with the setting.
                    mReceivedData = mMessage;

                    Log.i("AFTER RESPONSE","\n"+mMessage);

                    isInternetPresent = mConnectionDetector.isConnectingToInternet();

                    // From here the flow matches the SMS mode in sendStatus: post to the server
                    // when online, otherwise save as unsynced and pass the helper's reply to
                    // callbackReturn.
                    if(isInternetPresent) {

                        new SendStatus().execute();

                    }else {

                        mSendData = getSendData(mTemplateType,mToggleCurrentStatus,mCurrentOnTime1);

                        String mResponse = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                                String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);

                        API_TYPE = API_SEND_STATUS;

                        callbackReturn(mResponse);

                    }

                }else {

                    // Socket failures only close the dialog and show the message; unlike
                    // sendResponse, they do not roll back the toggle or the time.
                    mProgressDialog.dismiss();

                    String mMessage = mObject.getString(mStartApplication.message);

                    new AlertDialogView(getActivity(), getString(R.string.warning),mMessage).show();

                }

            } catch (JSONException mException) {

                mProgressDialog.dismiss();

                new AlertDialogView(getActivity(), getString(R.string.warning),mException.getMessage()).show();

            }

        }

    }

    /**
     * Posts the setting to the server through ServiceConnector; its reply arrives through
     * callbackReturn, not through this task.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the request starts, so the reply is routed to
            // sendResponse.
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... params) {

            // Rebuilt here from the current toggle and time, so the server gets the same record
            // that the offline path would store.
            mSendData = getSendData(mTemplateType,mToggleCurrentStatus,mCurrentOnTime1);

            mServiceConnector.updateSetting(mUserID,mShareUserID,mControllerID,mReferenceId,
                    String.valueOf(mMenuSettingId),mSendData,mReceivedData,mOperationMode,mSendSocketData);

            return null;
        }

    }

}
