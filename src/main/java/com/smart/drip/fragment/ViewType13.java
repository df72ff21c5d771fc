/*
 * Shows four numeric fields for one program and exchanges them with a controller, either sending
 * the entered values as a command (send type "1") or requesting the controller's current values
 * (send type "2"). The fields are filled from a JSON settings record passed in the fragment
 * arguments. The stored operation mode picks the route: voice call hands off to a call helper, SMS
 * mode posts to the server and, for a view, polls preferences for a reply SMS, and the two Wi-Fi
 * modes exchange the command over a socket on a background task. After a successful exchange the
 * settings are posted to the server through ServiceConnector when online, or written to the local
 * database marked unsynced, and the outcome reaches the user through callbackReturn. onClick must
 * set mSendType and the value fields before sendStatus runs, because the tasks and callbacks read
 * that shared state.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class ViewType13 extends Fragment implements View.OnClickListener,
        ServiceConnector.ServiceCallBack {

    EditText etText1, etText2, etText3, etText4;
    LinearLayout llMsgView;
    TextView tvText1, tvText2, tvText3, tvText4, tvResponseMessage, tvprogramName;
    Button btnSend, btnCancel, btnView;
    /**
     * API_TYPE starts equal to API_SEND_STATUS and is only ever set to that value, so
     * callbackReturn always forwards to sendResponse.
     */
    public final int API_SEND_STATUS = 1;
    public int API_TYPE = 1;
    String programId, programName;
    Boolean isInternetPresent = false;
    /**
     * mSendType is "1" for a send and "2" for a view. Each exchange path reads it to choose the
     * command prefix, the toast text and whether the reply is shown.
     */
    String mUserID = "", mShareUserID = "", mControllerID = "",mControllerSimNumber="", mMenuItem = "",
            mReferenceId = "", mReceivedData = "",
            mTemplateJson = "", mTemplateType = "", mSmsFormat = "", mSendData = "", mData = "", mSendType = "", mTimerValue = "", mFlowValue = "", mMoistureValue = "", mFertilizerValue = "", mF1 = "", mF2 = "", mF3 = "", mF4 = "",mOperationMode="",mSendSocketData="";
    ProgressDialog mProgressDialog;
    ConnectionDetector mConnectionDetector;
    InputMethodManager mInputMethodManager;
    ServiceConnector mServiceConnector;
    CommonMethods mCommonMethods;
    StartApplication mStartApplication;
    /**
     * Command prefixes read from the record's SMS format JSON. sendStatus appends the program id
     * to either one, and the four values only to smsSend.
     */
    String smsSend, smsView;
    SendSms smsObject;
    /**
     * mTryAttempt counts two-second polling rounds for an SMS reply. At 60 rounds the wait ends,
     * which is about 120 seconds.
     */
    int mTryAttempt = 0, mMenuSettingId = 0;
    /**
     * The handler carries the pending polling runnables, so onDestroyView can cancel all of them
     * at once.
     */
    Handler mHandler = new Handler();
    /**
     * Sync flags passed to DataBaseHelper.updateSetting: mSync when the record was written while
     * online, mNotSync when it was stored offline.
     */
    int mSync = 0, mNotSync = 1;

    //Inflate the fragment layout and initialise it
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Order matters: widgets must exist before getIntentValues fills them, and
        // getObjectCreation must run first because getViewData uses mStartApplication and
        // mConnectionDetector.
        View v = inflater.inflate(R.layout.view_type13, null);
        getWidgetConfiguration(v);
        getObjectCreation();
        getIntentValues();
        return v;
    }

    @Override
    public void onResume() {
        // Initialization of SendSms
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stop smsObject
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Dropping the queued polling runnables stops CheckSMSReceived from touching views or
        // preferences after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    //Get XML layout controller reference
    private void getWidgetConfiguration(View v) {
        llMsgView = (LinearLayout) v.findViewById(R.id.ll_bottom_msg_view);
        etText1 = (EditText) v.findViewById(R.id.et_f1);
        etText2 = (EditText) v.findViewById(R.id.et_f2);
        etText3 = (EditText) v.findViewById(R.id.et_f3);
        etText4 = (EditText) v.findViewById(R.id.et_f4);
        tvText1 = (TextView) v.findViewById(R.id.tv_text1_type13);
        tvText2 = (TextView) v.findViewById(R.id.tv_text2_type13);
        tvText3 = (TextView) v.findViewById(R.id.tv_text3_type13);
        tvText4 = (TextView) v.findViewById(R.id.tv_text4_type13);
        tvprogramName = (TextView) v.findViewById(R.id.tvprogramName);
        btnSend = (Button) v.findViewById(R.id.btn_send_type13);
        btnCancel = (Button) v.findViewById(R.id.btn_cancel_type13);
        btnView = (Button) v.findViewById(R.id.btn_view_type13);
        tvResponseMessage = (TextView) v.findViewById(R.id.tv_messgae);
        // Each field is capped at three characters by LengthFilter and also gets InputFilterMinMax
        // with bounds "1" and "999".
        etText1.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999"),
                new InputFilter.LengthFilter(3)});
        etText2.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999"),
                new InputFilter.LengthFilter(3)});
        etText3.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999"),
                new InputFilter.LengthFilter(3)});
        etText4.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999"),
                new InputFilter.LengthFilter(3)});
        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnView.setOnClickListener(this);
        // The reply panel stays hidden until a view exchange produces a message.
        llMsgView.setVisibility(View.GONE);
    }

    //Initialization of object
    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        // Registering here makes callbackReturn the receiver of ServiceConnector responses,
        // including the one from SendStatus.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    //Get values from preferences and fragment arguments
    private void getIntentValues() {
        // Getting user, controller and operation mode values from preferences
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        // Ids default to "0" when unset. The operation mode defaults to "SMS" and is later
        // compared with string resources, so a value matching none of them leaves sendStatus only
        // building mSendSocketData.
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
        // getArguments() must be non-null; "pro_id" becomes the program id embedded in every
        // command.
        programId = getArguments().getString("pro_id");
        programName = getArguments().getString("pro_name");
        tvprogramName.setText(programName);

        // Any failure while reading or parsing "data" is only logged, and the fields keep their
        // empty defaults.
        try {
            mData = getArguments().getString("data");
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }

    }

    //Parse program setting values
    private void getViewData(String data) {
        try {
            // Each getString or getInt throws if its key is missing, which abandons the rest of
            // the parse. Fields read later, such as smsSend and smsView, then stay null.
            JSONObject json = new JSONObject(data);
            // Get value from data
            mReferenceId = json.getString(mStartApplication.referenceId);
            mMenuItem = json.getString(mStartApplication.menuItem);
            mMenuSettingId = json.getInt(mStartApplication.menuSettingId);
            mTemplateJson = json.getString(mStartApplication.templateJson);
            mSmsFormat = json.getString(mStartApplication.smsFormat);
            mTemplateType = json.getString(mStartApplication.templateType);
            mSendData = json.getString(mStartApplication.sendData);
            mReceivedData = json.getString(mStartApplication.receivedData);

            // Template type "35" uses the fertilizer labels and the F1–F4 keys; every other type
            // uses the timer, flow, moisture and fertilizer keys. getSendData and the click
            // handler follow the same split.
            if (mTemplateType.equals("35")) {
                tvText1.setText(getString(R.string.fertilizer1));
                tvText2.setText(getString(R.string.fertilizer2));
                tvText3.setText(getString(R.string.fertilizer3));
                tvText4.setText(getString(R.string.fertilizer4));


                // Check Send data is not empty
                if (!mSendData.equals("")) {
                    llMsgView.setVisibility(View.GONE);
                    // mSendData is itself a JSON string, read with the same keys that getSendData
                    // writes.
                    JSONObject sendData = new JSONObject(mSendData);
                    mF1 = sendData.getString(mStartApplication.F1);
                    mF2 = sendData.getString(mStartApplication.F2);
                    mF3 = sendData.getString(mStartApplication.F3);
                    mF4 = sendData.getString(mStartApplication.F4);
                    etText1.setText(mF1);
                    etText2.setText(mF2);
                    etText3.setText(mF3);
                    etText4.setText(mF4);
                }
            } else {
                tvText1.setText(getString(R.string.timer));
                tvText2.setText(getString(R.string.flow));
                tvText3.setText(getString(R.string.moisture));
                tvText4.setText(getString(R.string.fertilizer));

                // Check Send data is not empty
                if (!mSendData.equals("")) {
                    llMsgView.setVisibility(View.GONE);
                    JSONObject sendData = new JSONObject(mSendData);
                    mTimerValue = sendData.getString(mStartApplication.timerValue);
                    mFlowValue = sendData.getString(mStartApplication.flowValue);
                    mMoistureValue = sendData.getString(mStartApplication.moistureValue);
                    mFertilizerValue = sendData.getString(mStartApplication.fertValue);
                    etText1.setText(mTimerValue);
                    etText2.setText(mFlowValue);
                    etText3.setText(mMoistureValue);
                    etText4.setText(mFertilizerValue);
                }
            }

            // Get send and view SMS formats
            JSONObject jsonFormator = new JSONObject(mSmsFormat);
            // Both keys must be present in the format JSON, otherwise the JSONException skips the
            // database update below.
            smsSend = jsonFormator.getString("PC1001");
            smsView = jsonFormator.getString("PC1002");

            // Checking Internet
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                // When online, the loaded record is written straight back to the local database
                // with the mSync flag.
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
            }
        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage().toString());
        }
    }

    //Send status
    private void sendStatus() {
        // mSendSocketData is built for every mode. SendStatus also sends it to the server, not
        // only the Wi-Fi socket tasks.
        String mPId = programId;
        String value1 = etText1.getText().toString();
        String value2 = etText2.getText().toString();
        String value3 = etText3.getText().toString();
        String value4 = etText4.getText().toString();

        // Each value goes through addEmpty with width 3 and "0" before joining. For a send with
        // program id "4", the command is smsSend, then "4", then the four results, all separated
        // by commas.
        String f1 = mCommonMethods.addEmpty(value1, 3, "0");
        String f2 = mCommonMethods.addEmpty(value2, 3, "0");
        String f3 = mCommonMethods.addEmpty(value3, 3, "0");
        String f4 = mCommonMethods.addEmpty(value4, 3, "0");

        if (mSendType.equals("1"))
            mSendSocketData = smsSend + mPId + "," + f1 + "," + f2 + "," + f3 + "," + f4;
        else
            mSendSocketData = smsView + mPId;

        // Voice-call mode only invokes the call helper: no progress dialog, no server update and
        // no callback follow.
        if (mOperationMode.equals(getString(R.string.voicecall)))
        {
            mCommonMethods.voiceCallOperationMode(getActivity(),mControllerSimNumber);
        }
        else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {


            // Check which type of is sent
            // Send type 1 - for controller
            // Send type 2 - for view in this screen
            if (mSendType.equals("1")) {
                // This dialog is dismissed in sendResponse, whichever of the two branches below
                // runs.
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                // Checking internet
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {

                    new SendStatus().execute();
                } else {
                    // Offline, the settings are stored locally as unsynced and the database's
                    // return string is fed to callbackReturn as if it were a server reply.
                    // sendResponse then parses it for code and message.
                    if (mTemplateType.equals("35")) {
                        mSendData = getSendData(mTemplateType, mF1, mF2, mF3, mF4);
                    } else {
                        mSendData = getSendData(mTemplateType, mTimerValue, mFlowValue, mMoistureValue, mFertilizerValue);
                    }
                    String returnData = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                    API_TYPE = API_SEND_STATUS;
                    callbackReturn(returnData);
                }
            } else {
                // A view in SMS mode is handled by sendToController, which also waits for the
                // controller's reply SMS.
                sendToController();
            }
        }
        else if(mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps)))
        {

            //Checking internet
            isInternetPresent=mConnectionDetector.isConnectingToInternet();
            // The task choice here depends only on mSendType. Both socket tasks check the
            // connection again themselves before syncing.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            // Check which type of is sent
            // Send type 1 - for controller
            // Send type 2 - for view in this screen
            if (mSendType.equals("1"))
            new SendSocketData().execute();
            else
                new ViewSocketData().execute();
        }

    }

    //Send SMS to controller
    private void sendToController() {
        // Update sms received to false
        PreferenceConnector.writeBoolean(getActivity(), "smsReceived", false);
        // Both keys are cleared before polling starts, so that only a reply arriving after this
        // request is picked up by CheckSMSReceived.
        PreferenceConnector.writeString(getActivity(), "smsBody", "");
        // Show progressbar
        mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        // When online, the view request is also posted to the server. The attempt counter is reset
        // before the first poll is scheduled.
        if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
        mTryAttempt = 0;
        // Check sms is received
        CheckSMSReceived();

    }

    //Check whether controller is change to give response
    private void CheckSMSReceived() {
        // Check SMS is received every 2 seconds
        mTryAttempt = mTryAttempt + 1;
        // Each call schedules one check 2000 ms later, and the runnable calls this method again to
        // keep polling. The counter is incremented before scheduling, so the 60th scheduled check
        // is the last.
        Log.i(mMenuItem, mTryAttempt + "");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PreferenceConnector.readBoolean(getActivity(), "smsReceived", false)) {

                    // The body is cleared right after reading, so the same reply is consumed only
                    // once.
                    String message = PreferenceConnector.readString(getActivity(), "smsBody", "");
                    PreferenceConnector.writeString(getActivity(), "smsBody", "");
                    if (!message.equals("")) {
                        // Seen in sent message type is equal to view
                        if (mSendType.equals("2")) {
                            //Show bottom message view
                            llMsgView.setVisibility(View.VISIBLE);
                            tvResponseMessage.setText(message);
                            mReceivedData = message;
                        }
                    }
                    // Checking Internet
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        // Update data with get internet
                        new SendStatus().execute();
                    } else {
                        if (mTemplateType.equals("35")) {
                            mSendData = getSendData(mTemplateType, mF1, mF2, mF3, mF4);
                        } else {
                            mSendData = getSendData(mTemplateType, mTimerValue, mFlowValue, mMoistureValue, mFertilizerValue);
                        }
                        // Offline path, same as in sendStatus: store locally as unsynced and route
                        // the database result through callbackReturn.
                        String returnData = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(returnData);
                    }
                } else {
                    // if not received update failed
                    if ((mTryAttempt >= 60)) {
                        mProgressDialog.dismiss();
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.controller_reponse_failed)).show();
                    } else {

                        // A failed outgoing SMS, signalled by the static SendSms.smsFailed flag,
                        // stops polling and closes the dialog without an alert.
                        if (SendSms.smsFailed) {
                            mProgressDialog.dismiss();

                        } // if sms is not received
                        else {
                            CheckSMSReceived();
                        }
                    }
                }
            }
        }, 2000);
    }

    //Action to be performed for each click action
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //Return to previous activity
            case R.id.btn_cancel_type13:

                // hide keyboard
                hideSoftInput(v);
                // Cancel closes the whole host activity, not just this fragment.
                getActivity().finish();

                break;
            //Send send type to 1
            case R.id.btn_send_type13:

                // hide keyboard
                hideSoftInput(v);
                // Set send type 1

                mSendType = "1";
                // The send is refused only when all four fields are empty. A partly filled form
                // goes ahead, with the empty fields still passed to addEmpty.
                if (etText1.getText().length() == 0 && etText2.getText().length() == 0 && etText3.getText().length() == 0 && etText4.getText().length() == 0) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
                } else {

                    // The trimmed inputs are copied into the field set that matches the template,
                    // because getSendData and the sync paths read those fields rather than the
                    // views.
                    if (mTemplateType.equals("35")) {
                        mF1 = etText1.getText().toString().trim();
                        mF2 = etText2.getText().toString().trim();
                        mF3 = etText3.getText().toString().trim();
                        mF4 = etText4.getText().toString().trim();
                    } else {
                        mTimerValue = etText1.getText().toString().trim();
                        mFlowValue = etText2.getText().toString().trim();
                        mMoistureValue = etText3.getText().toString().trim();
                        mFertilizerValue = etText4.getText().toString().trim();
                    }

                    sendStatus();
                }
                break;
            //Send send type to 2

            case R.id.btn_view_type13:

                // hide keyboard
                hideSoftInput(v);
                // Set send type 2
                mSendType = "2";
                // A view does not read the inputs, so any later sync uses the values loaded from
                // the record or left by the last send.
                sendStatus();
                break;

            default:
                break;
        }

    }

    //Hide keyboard after any action
    private void hideSoftInput(View v) {
        // The keyboard is hidden only when the input method reports that it is accepting text.
        if (mInputMethodManager.isAcceptingText()) {
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }

    //Return data from API
    @Override
    public void callbackReturn(String response) {
        // A reply that lands after the page has gone (turned or left) is dropped.
        if (getActivity() == null) return;
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(response);
        }

    }

    //Update response
    private void sendResponse(String response) {
        // The dialog shown by sendStatus, sendToController or the socket tasks is closed before
        // the reply is examined.
        mProgressDialog.dismiss();

        StartApplication sa = new StartApplication();
        try {
            JSONObject jsonOb = new JSONObject(response);
            int code = jsonOb.getInt(sa.code);
            String message = jsonOb.getString(sa.message);
            // Only code 200 counts as success. It shows a toast chosen by send type, rebuilds
            // mSendData from the current fields and, when online, stores it locally with the mSync
            // flag. Any other code, including 502, shows the reply's message in a warning.
            if (code == 200) {

                if (mSendType.equals("1"))
                    SendSms.sendToastSms(getActivity(), mMenuItem + getString(R.string.juz_sms_sent));
                else
                    SendSms.sendToastSms(getActivity(), getString(R.string.view_message_send) + " " + mMenuItem + getString(R.string.view_sms_sent));

                if (mTemplateType.equals("35")) {
                    mSendData = getSendData(mTemplateType, mF1, mF2, mF3, mF4);
                } else {
                    mSendData = getSendData(mTemplateType, mTimerValue, mFlowValue, mMoistureValue, mFertilizerValue);
                }

                // Checking Internet
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }

            } else if (code == 502) {
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            } else {
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            }

        } catch (JSONException e) {
            // A reply that is not JSON, or lacks the code or message key, is shown as a warning
            // with the parser's message.
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }

    }

    //Get post data of each setting
    private String getSendData(String templateId, String f1, String f2,
                               String f3, String f4) {
        // For template "35" with values "10", "20", "30", "40", the result is a JSON object
        // mapping the F1–F4 keys to those strings, plus the type key set to "35". The key names
        // come from StartApplication fields.
        StartApplication sa = new StartApplication();
        JSONObject sendData = new JSONObject();
        try {
            // Template type 35 - fertilization values
            if (templateId.equals("35")) {
                sendData.put(sa.F1, f1);
                sendData.put(sa.F2, f2);
                sendData.put(sa.F3, f3);
                sendData.put(sa.F4, f4);
            } else {
                sendData.put(sa.timerValue, f1);
                sendData.put(sa.flowValue, f2);
                sendData.put(sa.moistureValue, f3);
                sendData.put(sa.fertValue, f4);
            }
            // Add template type
            sendData.put(sa.type, templateId);
        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage().toString());
        }

        // If a put throws, the JSON holds whatever was added before the exception, and that
        // partial string is returned.
        return sendData.toString();
    }

    //Update scheduling details
    private class SendStatus extends AsyncTask<String, Void, Void> {
        JSONObject jsonObject = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background post, so callbackReturn routes the server
            // response to sendResponse.
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... url) {

            // Check template type
            if (mTemplateType.equals("35")) {
                // mSendData is rebuilt from the current value fields right before posting, so the
                // latest inputs are what reach the server.
                mSendData = getSendData(mTemplateType, mF1, mF2, mF3, mF4);
            } else {
                mSendData = getSendData(mTemplateType, mTimerValue, mFlowValue, mMoistureValue, mFertilizerValue);
            }
            // Call update setting API
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData,mOperationMode,mSendSocketData);
            return null;
        }
    }

    /**
     * Sends the command over WifiSocket off the UI thread. The returned string must be JSON with
     * code and message keys for onPostExecute to act on it.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(getActivity(),mSendSocketData);
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            StartApplication sa = new StartApplication();
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt(sa.code);


                // On 200, the message becomes mReceivedData and is synced. The progress dialog
                // stays open until sendResponse closes it.
                if (code == 200) {

                    String message = jsonObject.getString(sa.message);
                    mReceivedData = message;
                    Log.i("AFTER RESPONSE","\n"+message);
                    // Get response and update data to server
                    // Checking Internet
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        // Update data with get internet
                        new SendStatus().execute();
                    } else {
                        if (mTemplateType.equals("35")) {
                            mSendData = getSendData(mTemplateType, mF1, mF2, mF3, mF4);
                        } else {
                            mSendData = getSendData(mTemplateType, mTimerValue, mFlowValue, mMoistureValue, mFertilizerValue);
                        }
                        String returnData = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        // API_TYPE is not set on this path, but it always equals API_SEND_STATUS,
                        // so the stored result still reaches sendResponse.
                        callbackReturn(returnData);

                    }
                } else {

                    // A non-200 code ends the exchange here: the dialog is closed and the reply's
                    // message is shown as a warning.
                    mProgressDialog.dismiss();
                    String message = jsonObject.getString(sa.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                }
            } catch (JSONException je) {
                // An unparseable socket reply is reported with the parser's message.
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), je.getMessage()).show();
            }
        }
    }

    /**
     * Same exchange as SendSocketData, except that the reply text, or the error text on failure,
     * is shown in the bottom panel instead of an alert.
     */
    private class ViewSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(getActivity(),mSendSocketData);
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            StartApplication sa = new StartApplication();
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt(sa.code);


                if (code == 200) {
                    // The panel is made visible before the message key is read, so a missing key
                    // leaves it showing alongside the error text from the catch block.
                    llMsgView.setVisibility(View.VISIBLE);
                    String message = jsonObject.getString(sa.message);
                    tvResponseMessage.setText(message);
                    mReceivedData = message;
                    Log.i("AFTER RESPONSE","\n"+message);
                    // Get response and update data to server
                    // Checking Internet
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        // Update data with get internet
                        new SendStatus().execute();
                    } else {
                        if (mTemplateType.equals("35")) {
                            mSendData = getSendData(mTemplateType, mF1, mF2, mF3, mF4);
                        } else {
                            mSendData = getSendData(mTemplateType, mTimerValue, mFlowValue, mMoistureValue, mFertilizerValue);
                        }
                        // Offline path: store as unsynced locally and pass the database result to
                        // callbackReturn, which closes the dialog.
                        String returnData = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        callbackReturn(returnData);

                    }
                } else {

                    String message = jsonObject.getString(sa.message);
                    // Non-200 replies close the dialog and show the message in the panel, without
                    // saving anything.
                    mProgressDialog.dismiss();
                    llMsgView.setVisibility(View.VISIBLE);
                    tvResponseMessage.setText(message);

                }
            } catch (JSONException je) {
                // Parse failures also end in the panel, showing the parser's message in place of a
                // reply.
                mProgressDialog.dismiss();
                llMsgView.setVisibility(View.VISIBLE);
                tvResponseMessage.setText(je.getMessage());

            }
        }
    }
}
