/*
 * Edits one controller setting and sends the change by voice call, by the ServiceConnector
 * request, or by a Wi-Fi socket exchange followed by that request. The setting is either a numeric
 * limit (menu setting 121) or a day count (menu setting 100), plus an on/off toggle. onCreateView
 * binds the widgets, creates helpers and parses the "data" argument, which picks the command
 * strings and fills the stored values. Clicks start either a toggle send (type "1") or a value
 * send (type "2"), and sendStatus builds the command and routes it by operation mode. Replies
 * reach callbackReturn and then sendResponse, which confirms the new state and stores it, or
 * restores the previous state. When offline, the setting is saved locally as not synced and its
 * result goes through the same response handling.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.smart.drip.R;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.sms.SendSms;
import com.smart.drip.sms.WifiSocket;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.InputFilterMinMax;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for all four controls and registers itself as the
 * ServiceConnector callback, so request results arrive in callbackReturn.
 */
public class ViewType1 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    EditText etSmsLimit;
    TextView tvHintHeader;
    ToggleButton ivToggleBtn;
    ImageView ivSend;
    Button btnSend, btnCancel;

    /**
     * API_TYPE tags the pending request; callbackReturn ignores any response while API_TYPE is not
     * API_SEND_STATUS.
     */
    public final int API_SEND_STATUS = 1;
    public int API_TYPE = API_SEND_STATUS;
    ServiceConnector mServiceConnector;
    CommonMethods mCommonMethods;
    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;
    StartApplication mStartApplication;


    /**
     * Filled from the "data" argument JSON in getViewData; mSendData holds the setting JSON and is
     * rebuilt by getSendData before each store or request.
     */
    String mControllerSimNumber = "", mMenuItem = "", mReferenceId = "", mTemplateJson = "", mTemplateType = "", mSmsFormat = "",
            mSendData = "", mData = "", mSendType = "", mReceivedData = "";

    /**
     * Command strings read from the SMS format JSON: the on command, the off command, and the
     * prefix that is followed by the entered value.
     */
    String mSmsOn = "";
    String mSmsOff = "";
    String mSmsState = "";

    /**
     * mDefaultToggleState is the last confirmed state, mChangeState is the button's pending
     * choice, and mToggleState is the state being sent; all hold "0" or "1".
     */
    String mToggleState = "0";
    String mDefaultToggleState = "0";
    String mChangeState = "0";

    /**
     * mSmsPrevLimit is the last confirmed value and mCurrentSmsLimit is the value being sent;
     * changePrevStatus copies the former back after a failure.
     */
    String mSmsPrevLimit = "", mCurrentSmsLimit = "";
    ProgressDialog mProgressDialog;

    String mUserID = "", mShareUserID = "", mControllerID = "", mOperationMode = "",mSendSocketData="";

    InputMethodManager mInputMethodManager;
    /**
     * mSync (0) and mNotSync (1) are the sync flags passed to DataBaseHelper.updateSetting: 0 when
     * stored while online, 1 when saved offline.
     */
    int mMenuSettingId = 0;
    int mSync = 0;
    int mNotSync = 1;
    SendSms smsObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.view_type1, null);

        // The widgets must exist and the helpers must be created before getIntentValues, because
        // getViewData writes into the widgets and uses mStartApplication and mConnectionDetector.
        getWidgetConfiguration(mView);
        getObjectCreation();
        getTextChangedListener();
        getIntentValues();
        return mView;
    }


    @Override
    public  void onResume() {
       // A new SendSms is made on each resume, paired with the stopSms call in onPause.
       smsObject=new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    private void getWidgetConfiguration(View mView) {

        etSmsLimit = (EditText) mView.findViewById(R.id.et_smslimit);

        tvHintHeader = (TextView) mView.findViewById(R.id.tv_category_name);

        ivToggleBtn = (ToggleButton) mView.findViewById(R.id.img_toggle_type1);
        ivSend = (ImageView) mView.findViewById(R.id.img_send_type1);
        btnSend = (Button) mView.findViewById(R.id.btn_send_type1);
        btnCancel = (Button) mView.findViewById(R.id.btn_cancel_type1);


        ivToggleBtn.setOnClickListener(this);
        ivSend.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }


    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    }


    private void getTextChangedListener() {
        etSmsLimit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input starting with a zero has all its zeros removed
                if (etSmsLimit.getText().toString().startsWith("0")) {
                    etSmsLimit.setText(etSmsLimit.getText().toString().replaceAll("0", ""));
                }
            }
        });
    }

    private void getIntentValues() {

        // Defaults when a preference is absent: "0" for the ids, an empty SIM number, and "SMS" as
        // the operation mode.
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
        // A missing argument bundle or bad data ends in the catch, which only logs; the fields
        // keep their empty defaults and the command strings stay empty.
        try {
            mData = getArguments().getString("data");
            getViewData(mData);

        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }

    }

    private void getViewData(String mData) {


        try {
            JSONObject mJsonObject = new JSONObject(mData);

            // Keys come from StartApplication fields; any missing key throws JSONException and
            // skips everything below, including the filters and stored values.
            mReferenceId = mJsonObject.getString(mStartApplication.referenceId);
            mMenuItem = mJsonObject.getString(mStartApplication.menuItem);
            mMenuSettingId = mJsonObject.getInt(mStartApplication.menuSettingId);
            mTemplateJson = mJsonObject.getString(mStartApplication.templateJson);
            mSmsFormat = mJsonObject.getString(mStartApplication.smsFormat);
            mReceivedData = mJsonObject.getString(mStartApplication.receivedData);
            mTemplateType = mJsonObject.getString(mStartApplication.templateType);
            mSendData = mJsonObject.getString(mStartApplication.sendData);

            JSONObject mJsonObject_SMSFormat = new JSONObject(mSmsFormat);

            // Setting 121 accepts 1 to 999 in at most three digits and uses the LSET010 to LSET012
            // commands. Setting 100 accepts one digit from 1 to 9 and uses D001 to D003. Any other
            // id gets no filter and no commands.
            if (mMenuSettingId == 121) {
                etSmsLimit.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999"), new InputFilter.LengthFilter(3)});
                etSmsLimit.setHint(getActivity().getString(R.string.smsHint));
                tvHintHeader.setText(getActivity().getString(R.string.smslimit));

                mSmsOn = mJsonObject_SMSFormat.getString("LSET010");
                mSmsOff = mJsonObject_SMSFormat.getString("LSET011");
                mSmsState = mJsonObject_SMSFormat.getString("LSET012");
            } else if (mMenuSettingId == 100) {
                etSmsLimit.setFilters(new InputFilter[]{new InputFilterMinMax("1", "9"), new InputFilter.LengthFilter(1)});
                etSmsLimit.setHint(getActivity().getString(R.string.progrmStartHint));
                tvHintHeader.setText(getActivity().getString(R.string.hintDays));

                mSmsOn = mJsonObject_SMSFormat.getString("D001");
                mSmsOff = mJsonObject_SMSFormat.getString("D002");
                mSmsState = mJsonObject_SMSFormat.getString("D003");
            }

            // An empty send data string means no stored values, so the toggle stays "0" and the
            // field stays empty.
            if(!mSendData.equals("")) {
                JSONObject jObject = new JSONObject(mSendData);

                mDefaultToggleState = jObject.getString(mStartApplication.toggleStatus);
                mChangeState = mDefaultToggleState;
                mToggleState = mDefaultToggleState;

                if (mMenuSettingId == 121) {
                    mSmsPrevLimit = jObject.getString(mStartApplication.smsLimit);
                } else if (mMenuSettingId == 100) {
                    mSmsPrevLimit = jObject.getString(mStartApplication.dayValue);
                }

                mCurrentSmsLimit = mSmsPrevLimit;
                etSmsLimit.setText(mCurrentSmsLimit);
                // Puts the cursor after the loaded value so typing appends to it.
                etSmsLimit.setSelection(mCurrentSmsLimit.length());

                // A toggle status other than "1" or "0" leaves the button as the layout set it.
                if (mToggleState.equals("1")) {
                    ivToggleBtn.setChecked(true);
                } else if (mToggleState.equals("0")) {
                    ivToggleBtn.setChecked(false);
                }
            }
            // Only when online is the loaded setting written back to the database, with the synced
            // flag.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData,
                        mReceivedData, mSmsFormat, mSync);
            }


        } catch (
                JSONException e)

        {
            Log.e("JSONException", e.getMessage());
        }


    }

    @Override
    public void onClick(View mView) {
        // The toggle only records a pending choice in mChangeState and sends nothing. The send
        // image sends the typed value as type "2". The send button commits the pending choice into
        // mToggleState and sends it as type "1". Cancel closes the activity.
        switch (mView.getId()) {
            case R.id.img_toggle_type1:
                hideSoftInput(mView);
                if (((ToggleButton) mView).isChecked()) {
                    ivToggleBtn.setChecked(true);
                    mChangeState = "1";

                } else {
                    ivToggleBtn.setChecked(false);
                    mChangeState = "0";
                }
                break;
            case R.id.img_send_type1:
                hideSoftInput(mView);
                // An empty or blank field shows a warning and sends nothing.
                if (etSmsLimit.getText().toString().trim().equals("")) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
                } else {
                    mCurrentSmsLimit = etSmsLimit.getText().toString().trim();
                    mSendType = "2";
                    sendStatus();
                }
                break;
            case R.id.btn_send_type1:
                hideSoftInput(mView);
                mToggleState = mChangeState;
                mSendType = "1";
                sendStatus();
                break;
            case R.id.btn_cancel_type1:
                hideSoftInput(mView);
                getActivity().finish();
                break;
        }
    }


    private void sendStatus() {

        // Example: type "1" with toggle "1" sends mSmsOn. Type "2" on setting 121 with "5" typed
        // sends mSmsState followed by addZoneFormat("5"). On setting 100 the raw digit is
        // appended. The value path reads the field text directly, not mCurrentSmsLimit.
        if (mSendType.equals("1")) {
            if (mToggleState.equals("1")) {
                mSendSocketData = mSmsOn;
            } else if (mToggleState.equals("0")) {
                mSendSocketData = mSmsOff;
            }
        } else {

            if (mMenuSettingId == 121) {
                mSendSocketData = mSmsState + mCommonMethods.addZoneFormat(etSmsLimit.getText().toString());
            } else if (mMenuSettingId == 100) {
                mSendSocketData = mSmsState + etSmsLimit.getText().toString();
            }
        }
        // Voice call mode only calls voiceCallOperationMode: no dialog and no callback, and the
        // toggle and value states are not committed or restored.
        if (mOperationMode.equals(getString(R.string.voicecall))) {
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);

        } else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
            // The dialog is shown before either branch because sendResponse dismisses it
            // unconditionally.
            API_TYPE = API_SEND_STATUS;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                new SendStatus().execute();

            } else {

                // Offline: the setting is stored as not synced, and the string returned by
                // DataBaseHelper is handled as a response. sendResponse parses it for code and
                // message, so anything else is treated as a failure and the previous state is
                // restored.
                mSendData = getSendData(mTemplateType, mToggleState, mCurrentSmsLimit);
                String mCallBackResponse = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData,
                        mReceivedData, mSmsFormat, mNotSync);
                callbackReturn(mCallBackResponse);

            }
        } else if (mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))) {
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            new SendSocketData().execute();
        }
    }


    /**
     * Sends mSendSocketData over WifiSocket off the main thread and expects a JSON reply with code
     * and message. On code 200 the reply message becomes mReceivedData, and then the same online
     * request or offline save as in SMS mode follows.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... mParam) {

            String mResponse = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);

            return mResponse;
        }

        @Override
        protected void onPostExecute(String mResult) {
            super.onPostExecute(mResult);

            StartApplication mStartApplication = new StartApplication();
            try {
                JSONObject mJsonObject = new JSONObject(mResult);

                int mCode = mJsonObject.getInt(mStartApplication.code);

                if (mCode == 200) {

                    String mMessage = mJsonObject.getString(mStartApplication.message);

                    mReceivedData = mMessage;

                    Log.i("AFTER RESPONSE", "\n" + mMessage);

                    isInternetPresent = mConnectionDetector
                            .isConnectingToInternet();
                    if (isInternetPresent) {

                        new SendStatus().execute();

                    } else {
                        mSendData = getSendData(mTemplateType, mToggleState, mCurrentSmsLimit);
                        String mCallBackResponse = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData,
                                mReceivedData, mSmsFormat, mNotSync);
                        callbackReturn(mCallBackResponse);


                    }


                } else {
                    // Unlike sendResponse, this failure path does not call changePrevStatus, so
                    // the pending toggle choice and the edited value stay on screen.
                    mProgressDialog.dismiss();

                    String mMessage = mJsonObject.getString(mStartApplication.message);

                    new AlertDialogView(getActivity(),
                            getString(R.string.warning), mMessage).show();
                }

            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(),
                        getString(R.string.warning), e.getMessage()).show();

            }

        }
    }


    /**
     * Runs ServiceConnector.updateSetting off the main thread. It has no onPostExecute, so any
     * result must come through the callback registered in getObjectCreation.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {

        JSONObject jsonObject = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the background work so the callback is not ignored.
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... mParam) {
            // Rebuilt from the current toggle and value. mReceivedData is the socket reply in the
            // Wi-Fi modes and the loaded value otherwise; mSendSocketData is the command built in
            // sendStatus.
            mSendData = getSendData(mTemplateType, mToggleState, mCurrentSmsLimit);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData,
                    mReceivedData, mOperationMode, mSendSocketData);

            return null;
        }


    }

    private void hideSoftInput(View v) {
        // Hides the keyboard only while it is accepting text; flag 0 requests no extra hide
        // behaviour.
        if (mInputMethodManager.isAcceptingText()) {
            mInputMethodManager.hideSoftInputFromWindow(
                    v.getWindowToken(), 0);
        }
    }

    @Override
    public void callbackReturn(String mResponse) {


        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(mResponse);
        }

    }


    /**
     * Dismisses the dialog first, so every path that reaches here must have shown it. Code 200
     * shows a toast that depends on the send type and setting, then commits the sent state. Every
     * other code, and a parse failure, restores the previous state and shows the message.
     */
    private void sendResponse(String mResponse) {

        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        try {

            JSONObject mJsonObject = new JSONObject(mResponse);

            int mCode = mJsonObject.getInt(mStartApplication.code);
            String mMessage = mJsonObject.getString(mStartApplication.message);

            if (mCode == 200) {

                if (mSendType.equals("1")) {

                    if (mMenuSettingId == 121) {
                        if (mToggleState.equals("1"))

                            SendSms.sendToastSms(getActivity(), getActivity().getString(R.string.message_sms_limit_on));
                        else if (mToggleState.equals("0"))
                            SendSms.sendToastSms(getActivity(), getActivity().getString(R.string.message_sms_limit_off));

                    } else if (mMenuSettingId == 100) {
                        if (mToggleState.equals("1")) {


                            SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.on_sms_sent));

                        } else if (mToggleState.equals("0")) {

                            SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.off_sms_sent));
                        }


                    }


                } else {

                    if (mMenuSettingId == 121) {


                        SendSms.sendToastSms(getActivity(), getActivity().getString(R.string.message_sms_limit));

                    } else if (mMenuSettingId == 100) {


                        SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                    }


                }

                // A toggle send makes the sent state the confirmed default. A value send makes the
                // sent value the new previous value.
                if (mSendType.equals("1")) {

                    mToggleState = mChangeState;
                    mDefaultToggleState = mChangeState;

                    mSendData = getSendData(mTemplateType, mToggleState, mCurrentSmsLimit);

                    isInternetPresent = mConnectionDetector
                            .isConnectingToInternet();
                    // Offline, nothing is written here, so the earlier not-synced record from
                    // sendStatus remains.
                    if (isInternetPresent) {
                        DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData,
                                mReceivedData, mSmsFormat, mSync);

                    }

                } else {

                    mSmsPrevLimit = mCurrentSmsLimit;

                    mSendData = getSendData(mTemplateType, mToggleState, mCurrentSmsLimit);

                    isInternetPresent = mConnectionDetector
                            .isConnectingToInternet();
                    if (isInternetPresent) {
                        DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData,
                                mReceivedData, mSmsFormat, mSync);

                    }
                }


            } else if (mCode == 502) {

                // Code 502 is handled the same way as any other non-200 code.
                changePrevStatus();

                new AlertDialogView(
                        getActivity(),
                        getString(R.string.warning),
                        mMessage).show();

            } else {

                changePrevStatus();


                new AlertDialogView(
                        getActivity(),
                        getString(R.string.warning),
                        mMessage).show();

            }


        } catch (JSONException e) {
            changePrevStatus();
            new AlertDialogView(
                    getActivity(),
                    getString(R.string.warning),
                    e.getMessage()).show();

        }


    }

    /**
     * Restores the screen to the last confirmed state after a failed send. A toggle send resets
     * the pending choice, the sent state and the button; a value send puts back the previous
     * value, which also runs the text watcher.
     */
    private void changePrevStatus() {

        if (mSendType.equals("1")) {

            mChangeState = mDefaultToggleState;
            mToggleState = mDefaultToggleState;
            // A stored state other than "1" or "0" leaves the button unchanged.
            if (mChangeState.equals("1")) {
                ivToggleBtn.setChecked(true);
            } else if (mChangeState.equals("0")) {
                ivToggleBtn.setChecked(false);
            }

        } else {

            mCurrentSmsLimit = mSmsPrevLimit;
            etSmsLimit.setText(mCurrentSmsLimit);
        }

    }

    /**
     * Builds the setting JSON from the toggle status and the template type, storing the value
     * under smsLimit for setting 121 or under dayValue for setting 100. Other ids omit the value.
     * Example: setting 121, toggle "1" and value "25" give toggleStatus "1", type, and smsLimit
     * "25". A JSONException is only logged, and the partly filled object is still returned.
     */
    private String getSendData(String mType, String mToggleStatus, String mSmsLimit) {
        StartApplication mStartApplication = new StartApplication();
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put(mStartApplication.toggleStatus, mToggleStatus);
            mJsonObject.put(mStartApplication.type, mType);
            if (mMenuSettingId == 121) {
                mJsonObject.put(mStartApplication.smsLimit, mSmsLimit);
            } else if (mMenuSettingId == 100) {
                mJsonObject.put(mStartApplication.dayValue, mSmsLimit);
            }

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());

        }
        return mJsonObject.toString();
    }
}
