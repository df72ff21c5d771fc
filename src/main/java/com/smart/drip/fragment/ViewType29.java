/*
 * Provides a screen with a single numeric entry field for a controller setting and sends the
 * entered value to the controller. onCreateView binds the widgets and creates helpers, then reads
 * preferences and the "data" argument to fill the field. On send, the value is appended to a
 * prefix taken from the SMS format JSON, and the result is routed by operation mode. In SMS mode
 * it goes to ServiceConnector when online, or into the local database otherwise. In WAP/WPS mode
 * it first goes over a Wi-Fi socket, and in voice-call mode a call is handed off instead. Server
 * replies and offline database results both arrive in callbackReturn, and all of these steps read
 * and write shared member fields.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
 * Registers itself as the ServiceConnector callback, so server replies reach callbackReturn on
 * this instance.
 */
public class ViewType29 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {


    EditText etVoltageValue;

    ImageView ivSend;
    Button btnCancel;

    CommonMethods mCommonMethods;
    StartApplication mStartApplication;
    /**
     * mSendData holds the JSON built by getSendData, and mData holds the raw "data" argument
     * parsed by getViewData.
     */
    String mMenuItem = "", mReferenceId = "", mTemplateJson = "", mTemplateType = "", mSmsFormat = "", mSendData = "", mData = "", mSendType = "";
    public final int API_SEND_STATUS = 1;
    /**
     * callbackReturn only acts while API_TYPE equals API_SEND_STATUS; both start at 1, and each
     * send path sets API_TYPE again before a reply is handled.
     */
    public int API_TYPE = 1;
    ServiceConnector mServiceConnector;
    ProgressDialog mProgressDialog;
    ConnectionDetector mConnectionDetector;
    /**
     * Refreshed from ConnectionDetector right before each online/offline decision rather than
     * trusted from an earlier check.
     */
    Boolean isInternetPresent = false;

    String mUserID = "", mShareUserID = "";
    String mControllerID = "";
    String mControllerSimNumber = "";
    /**
     * mSendSocketData is built in sendStatus and read later by both SendSocketData and SendStatus,
     * so it must be set before either task runs.
     */
    String mReceivedData = "", mOperationMode = "", mSendSocketData = "";
    int mMenuSettingId = 0;
    InputMethodManager mInputMethodManager;
    SendSms smsObject;
    /*sync flags stored with the local setting*/
    int mSync = 0, mNotSync = 1;

    /**
     * Assigned only when the menu setting id is 39.
     */
    String mSmsState;

    public ViewType29() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View editView = inflater.inflate(R.layout.view_type29,
                null);
        // Order matters: widgets must exist before the watcher and before getViewData writes into
        // the field, and getObjectCreation must run before getIntentValues because getViewData
        // uses mStartApplication and mConnectionDetector.
        getWidgetConfiguration(editView);
        getObjectCreation();
        getTextChangedListener();
        getIntentValues();

        return editView;
    }

    @Override
    public void onResume() {
        // A new SendSms is made on every resume and stopped on pause, so smsObject is only set up
        // between the two; sendResponse uses it for the success toast.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }


    private void getWidgetConfiguration(View view) {

        etVoltageValue = (EditText) view.findViewById(R.id.et_smslimit);
        ivSend = (ImageView) view.findViewById(R.id.iv_send_type21);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel_type21);

        ivSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

    }

    private void getObjectCreation() {

        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();
        mInputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

    }
    private void getTextChangedListener() {

        // Only afterTextChanged changes anything; the other two callbacks just log.
        etVoltageValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                Log.i("Info", "textCahnge");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                Log.i("Info", "textCahnge");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // strip leading zeros
              if(etVoltageValue.getText().toString().startsWith("0")){
                    // Removes every leading zero, e.g. "007" becomes "7" and "000" becomes "".
                    // setText fires afterTextChanged again, but the new text no longer starts with
                    // "0", so the loop ends.
                    etVoltageValue.setText(etVoltageValue.getText().toString().replaceFirst("^0+",""));
          }
            }

        });

    }

    private void getIntentValues() {

        // Missing preferences fall back to "0" for ids, an empty SIM number and "SMS" as the
        // operation mode.
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");

        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");

        // Any failure here, such as absent arguments or a missing "data" key, is only logged and
        // leaves the field empty.
        try {
            mData = getArguments().getString("data");
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }

    }

    /**
     * @param jsonData menu data as JSON
     */
    private void getViewData(String jsonData) {
        try {
            // Every key is read through StartApplication constants, and a missing key throws
            // JSONException, which skips all the steps after it.
            JSONObject jsonObject = new JSONObject(jsonData);
            mReferenceId = jsonObject.getString(mStartApplication.referenceId);
            mMenuItem = jsonObject.getString(mStartApplication.menuItem);
            mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
            mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
            mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
            mTemplateType = jsonObject.getString(mStartApplication.templateType);
            mSendData = jsonObject.getString(mStartApplication.sendData);
            mReceivedData = jsonObject.getString(mStartApplication.receivedData);

            JSONObject smsFormatJson = new JSONObject(mSmsFormat);
            // Only menu setting id 39 reads the command prefix from the SMS format JSON.
            if (mMenuSettingId == 39) {
                mSmsState = smsFormatJson.getString("WPCVS015");
            }

            // An empty send-data string leaves the field blank; otherwise the stored value is
            // shown with the cursor placed after its last character.
            if (!mSendData.equals("")) {
                JSONObject sendDataJson = new JSONObject(mSendData);
                String voltageSMSLimit = sendDataJson.getString(mStartApplication.voltageValue);
                etVoltageValue.setText(voltageSMSLimit);
                etVoltageValue.setSelection(voltageSMSLimit.length());
            }

            // When online, the local record is rewritten with the unchanged values and the mSync
            // flag; when offline nothing is stored here.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    private void sendStatus() {

        // The outgoing command is the stored prefix followed by the field text as formatted by
        // CommonMethods.addZoneFormat.
        mSendSocketData = mSmsState + mCommonMethods.addZoneFormat(etVoltageValue.getText().toString());
        // In voice-call mode nothing is sent; the call hand-off in the else branch is the only
        // action.
        if (!mOperationMode.equals(getString(R.string.voicecall))) {
            // SMS mode only acts for setting id 39; for any other id a click does nothing.
            if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
                if (mMenuSettingId == 39) {
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    // The dialog opened here is dismissed in sendResponse on success and in
                    // SendSocketData on failure.
                    mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

                    if (isInternetPresent) {
                        new SendStatus().execute();
                    }
                    else {
                        // Offline path: the value is stored locally with the mNotSync flag, and
                        // the database helper's return string is passed to callbackReturn as if it
                        // were a server reply.
                        String voltageSMSLimit = etVoltageValue.getText().toString();
                        mSendData = getSendData(mTemplateType, voltageSMSLimit);
                        String responseData = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(responseData);
                    }
                }
            } else if (mMenuSettingId == 39 && (mOperationMode.equals(getActivity().getString(R.string.wap)) ||
                    mOperationMode.equals(getActivity().getString(R.string.wps)))) {

                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

                new SendSocketData().execute();
            }
        } else {
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_send_type21:
                hideSoftInput(v);
                // The trim is used only for this empty check; the text that is sent is not
                // trimmed.
                if (etVoltageValue.getText().toString().trim().equals("")) {
                    AlertDialogView alertDialogView = new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty));
                    alertDialogView.show();
                }
                else {
                    sendStatus();
                }
                break;

            case R.id.btn_cancel_type21:
                hideSoftInput(v);
                // Cancel closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
        }

    }

    private void hideSoftInput(View v) {
        // Hides the keyboard only when the input method reports that it is currently accepting
        // text.
        if (mInputMethodManager.isAcceptingText()) {
            mInputMethodManager.hideSoftInputFromWindow(
                    v.getWindowToken(),
                    0);
        }
    }

    @Override
    public void callbackReturn(String response) {
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(response);
        }
    }

    /**
     * @param response to get the response code and message
     *            and code is 200 we will know number is sent sucessfully
     */
    private void sendResponse(String response) {

        // The progress dialog is dismissed before parsing, so it closes even when the reply is
        // malformed.
        mProgressDialog.dismiss();

        StartApplication startApplication = new StartApplication();
        try {
            JSONObject mainJson = new JSONObject(response);
            int mCode = mainJson.getInt(startApplication.code);
            String mMessage = mainJson.getString(startApplication.message);
            // On code 200 the current field text is rebuilt into send data and, when online,
            // stored with mSync; code 502 and every other code show the reply message in the same
            // warning dialog.
            if (mCode == 200) {
                smsObject.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                String voltageSMSLimit = etVoltageValue.getText().toString();
                mSendData = getSendData(mTemplateType, voltageSMSLimit);
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }
            } else if (mCode == 502) {
                AlertDialogView alertDialogView = new AlertDialogView(
                        getActivity(), getString(R.string.warning),
                        mMessage);
                alertDialogView.show();
            } else {
                AlertDialogView alertDialogView = new AlertDialogView(
                        getActivity(), getString(R.string.warning),
                        mMessage);
                alertDialogView.show();
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON shows the parser's message as the warning text.
            AlertDialogView alertDialogView = new AlertDialogView(
                    getActivity(), getString(R.string.warning),
                    e.getMessage());
            alertDialogView.show();
        }

    }

    /**
     * @param type            template type
     * @param data            voltage value
     */
    private String getSendData(String type, String data) {

        StartApplication startApplication = new StartApplication();

        // Builds a two-field object, e.g. type "T" and value "230" produce JSON holding both
        // strings under the StartApplication keys; a put failure is only logged, and the object is
        // still returned.
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put(startApplication.type, type);
            mainObj.put(startApplication.voltageValue, data);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        return mainObj.toString();
    }

    /**
     * doInBackground runs the socket exchange off the UI thread, and onPostExecute handles the
     * JSON reply on the UI thread.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication startApplication = new StartApplication();

            try {
                JSONObject mainObj = new JSONObject(result);
                int mCode = mainObj.getInt(startApplication.code);
                // On 200 the reply message becomes mReceivedData, so the server update or local
                // record carries what the controller answered.
                if (mCode == 200) {
                    String mResponse = mainObj.getString(startApplication.message);
                    mReceivedData = mResponse;
                    Log.i("AFTER RESPONSE", "\n" + mResponse);

                    // Repeats sendStatus's online/offline split, either starting SendStatus or
                    // storing locally with mNotSync and routing the result through callbackReturn.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    }
                    else {
                        String voltageSMSLimit = etVoltageValue.getText().toString();
                        mSendData = getSendData(mTemplateType, voltageSMSLimit);
                        String responseData = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(responseData);
                    }
                } else {
                    // On a non-200 code, or on a parse error below, the dialog is closed here
                    // because no later step will close it.
                    mProgressDialog.dismiss();
                    String mMessage = mainObj.getString(startApplication.message);
                    AlertDialogView alertDialogView = new AlertDialogView(getActivity(), getString(R.string.warning), mMessage);
                    alertDialogView.show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                AlertDialogView alertDialogView = new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage());
                alertDialogView.show();
            }
        }
    }

    /**
     * onPreExecute runs on the UI thread, so the field text is captured there before the
     * background step needs it.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {

        String mVoltValue;
        JSONObject jsonObject = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request starts so the reply that arrives in callbackReturn is routed
            // to sendResponse.
            API_TYPE = API_SEND_STATUS;
            mVoltValue = etVoltageValue.getText().toString();
        }

        @Override
        protected Void doInBackground(String... params) {
            mSendData = getSendData(mTemplateType, mVoltValue);
            // Returns nothing itself; the outcome of the update comes back through the registered
            // callbackReturn.
            mServiceConnector.updateSetting(mUserID,mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }

    }
}
