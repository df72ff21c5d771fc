/*
 * Shows a screen with four numeric fields and sends their values to a controller, or asks the
 * controller to report its current values. The setup JSON comes in the "data" argument and fills
 * the fields and the command texts. sendStatus builds the command and sends it by SMS, over a
 * Wi-Fi socket, or by voice call, depending on the stored operation mode. Each outcome is reported
 * to the server through ServiceConnector when online, or saved locally as not synced and passed
 * straight to callbackReturn. A 200 code there makes the edited values the new baseline; any other
 * result puts the previous values back.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ViewTypeMaintainPHValue extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    /**
     * The only request type this screen handles. callbackReturn acts only when API_TYPE equals it,
     * so each path that expects a result sets API_TYPE before the result arrives.
     */
    public final int API_SEND_STATUS = 1;
    public int API_TYPE = 1;
    EditText etFertilizerOne, etFertilizerTwo, etFertilizerThree, etFertilizerFour;
    Button btnCancel, btnSend, btnView;
    LinearLayout llMsgView;
    TextView tvResponseMessage;
    Boolean isInternetPresent = false;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    CommonMethods mCommonMethods;
    ProgressDialog mProgressDialog;
    StartApplication mStartApplication;
    SendSms smsObject;

    String mTemplateJson = "", mMenuItem = "", mTemplateType = "", mType = "", mSendData = "", mSmsFormat = "";
    /**
     * Each mDefaultStateN holds the last value the controller accepted, and mChangeStateN holds
     * the value being sent. They differ only between a Send click and its result.
     */
    String mDefaultState1 = "", mChangeState1 = "";
    String mDefaultState2 = "", mChangeState2 = "";
    String mDefaultState3 = "", mChangeState3 = "";
    String mDefaultState4 = "", mChangeState4 = "";

    /**
     * mSendType is "send" or "view". onClick sets it before sendStatus, and it picks the command
     * and how the reply is shown.
     */
    String mSendType = "", mReferenceId = "", mReceivedData = "", mUserID = "", mShareUserID = "", mControllerID = "";
    String mSmsStateOne = "", mSmsView = "", mControllerSimNumber = "", mData = "", mOperationMode = "", mSendSocketData = "";

    /**
     * mSync (0) and mNotSync (1) are passed as the last argument of DataBaseHelper.updateSetting:
     * mSync after online paths, mNotSync when the change was stored without network. mTryAttempt
     * counts SMS poll rounds.
     */
    int mMenuSettingId = 0, mSync = 0, mNotSync = 1, mTryAttempt = 0;
    /**
     * Holds the pending SMS poll runnables, so onDestroy can cancel them all in one call.
     */
    Handler mPollHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Widgets are bound first, then helpers are created, and only then are the arguments read.
        // getViewData sets filters and text on the EditTexts and uses mStartApplication and
        // mConnectionDetector, so changing this order would fail with null fields.
        View mRootView = inflater.inflate(R.layout.view_type_maintain_ph_value, null);
        getWidgetConfiguration(mRootView);
        getObjectCreation();
        getIntentValues();
        return mRootView;
    }

    @Override
    public void onResume() {
        // Created on every resume and paired with stopSms in onPause, so the SMS helper is active
        // only while the screen is in the foreground.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops any scheduled poll, so no run() calls getActivity() after the fragment is gone.
        mPollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void getWidgetConfiguration(View mRootView) {
        etFertilizerOne = (EditText) mRootView.findViewById(R.id.et_f1);
        etFertilizerTwo = (EditText) mRootView.findViewById(R.id.et_f2);
        etFertilizerThree = (EditText) mRootView.findViewById(R.id.et_f3);
        etFertilizerFour = (EditText) mRootView.findViewById(R.id.et_f4);
        btnCancel = (Button) mRootView.findViewById(R.id.btn_cancel_type6);
        btnSend = (Button) mRootView.findViewById(R.id.btn_send_type6);
        btnView = (Button) mRootView.findViewById(R.id.btn_view_type6);
        llMsgView = (LinearLayout) mRootView.findViewById(R.id.ll_bottom_msg_view);
        tvResponseMessage = (TextView) mRootView.findViewById(R.id.tv_messgae);
        btnCancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnView.setOnClickListener(this);
        // The reply panel stays hidden until a view request returns text.
        llMsgView.setVisibility(View.GONE);
    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        // Registering here routes every server result to callbackReturn, which SendStatus relies
        // on.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mStartApplication = new StartApplication();
        mCommonMethods = new CommonMethods();
    }

    private void getIntentValues() {
        // Ids default to "0" and the mode defaults to "SMS" when preferences are empty.
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
        // A missing "data" argument or bad JSON is only logged. The fields then stay empty and the
        // command texts stay "".
        try {
            mData = getArguments().getString("data");
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }
    }

    /**
     * Reads every key through StartApplication's name fields. Any missing key throws JSONException
     * and stops parsing at that point, so later fields keep their previous values.
     */
    private void getViewData(String data) {
        try {
            JSONObject mJsonObject = new JSONObject(data);
            mMenuSettingId = mJsonObject.getInt(mStartApplication.menuSettingId);
            mReferenceId = mJsonObject.getString(mStartApplication.referenceId);
            mMenuItem = mJsonObject.getString(mStartApplication.menuItem);
            mSmsFormat = mJsonObject.getString(mStartApplication.smsFormat);
            mReceivedData = mJsonObject.getString(mStartApplication.receivedData);
            mTemplateJson = mJsonObject.getString(mStartApplication.templateJson);
            mTemplateType = mJsonObject.getString(mStartApplication.templateType);
            mSendData = mJsonObject.getString(mStartApplication.sendData);

            // Each field gets bounds 1 and 999 from the min/max filter, and LengthFilter caps it
            // at three characters, for example "250" but not "1000".
            etFertilizerOne.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999"), new InputFilter.LengthFilter(3)});
            etFertilizerTwo.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999"), new InputFilter.LengthFilter(3)});
            etFertilizerThree.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999"), new InputFilter.LengthFilter(3)});
            etFertilizerFour.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999"), new InputFilter.LengthFilter(3)});

            // Only menu setting 103 loads the set and view commands. For any other id,
            // mSmsStateOne and mSmsView stay "" and the SMS branch of sendStatus does nothing.
            if (mMenuSettingId == 103) {//D001=setvalue&D002=viewvalue
                JSONObject mJsonObjectSms = new JSONObject(mSmsFormat);
                mSmsStateOne = mJsonObjectSms.getString("D001");
                mSmsView = mJsonObjectSms.getString("D002");
            }

            // With no saved send data the fields and defaults stay blank, so a failed send later
            // restores blanks.
            if (!mSendData.equals("")) {
                JSONObject mJsonObjectSend = new JSONObject(mSendData);
                mDefaultState1 = mJsonObjectSend.getString(mStartApplication.f1);
                // Default and working value start equal. Only a Send click changes the working
                // value, and only a 200 result changes the default.
                mChangeState1 = mDefaultState1;
                etFertilizerOne.setText(mChangeState1);

                mDefaultState2 = mJsonObjectSend.getString(mStartApplication.f2);
                mChangeState2 = mDefaultState2;
                etFertilizerTwo.setText(mChangeState2);

                mDefaultState3 = mJsonObjectSend.getString(mStartApplication.f3);
                mChangeState3 = mDefaultState3;
                etFertilizerThree.setText(mChangeState3);

                mDefaultState4 = mJsonObjectSend.getString(mStartApplication.f4);
                mChangeState4 = mDefaultState4;
                etFertilizerFour.setText(mChangeState4);

                mType = mJsonObjectSend.getString(mStartApplication.type);
            }
            // When online, the local record is rewritten with the freshly received values and
            // marked synced (mSync).
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                llMsgView.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            Log.i("Exception", e.getMessage());
        }

    }


    /**
     * Builds the set command as the D001 text plus four comma-separated formatted values. With
     * fields 5, 10, 15, 20 it becomes mSmsStateOne + "," + addZoneFormat("5") + "," + … +
     * addZoneFormat("20"). A view request ignores sendText and sends mSmsView alone.
     */
    private void sendStatus() {
        String sendText = ",";
        sendText += mCommonMethods.addZoneFormat(etFertilizerOne.getText().toString()) + "," +
                mCommonMethods.addZoneFormat(etFertilizerTwo.getText().toString()) + "," +
                mCommonMethods.addZoneFormat(etFertilizerThree.getText().toString()) + "," +
                mCommonMethods.addZoneFormat(etFertilizerFour.getText().toString());
        if (mSendType.equals("send")) {
            mSendSocketData = mSmsStateOne + sendText;
        } else {
            mSendSocketData = mSmsView;
        }

        // Voice-call mode skips all sending and hands the controller SIM number to
        // voiceCallOperationMode.
        if (!(mOperationMode.equals(getString(R.string.voicecall)))) {
            if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
                if (mMenuSettingId == 103) {
                    // The outgoing command is kept under "smsBody". sendToController clears it
                    // again for view requests before polling.
                    PreferenceConnector.writeString(getActivity(), "smsBody", mSendSocketData);

                    // A send does not wait for an SMS reply. Its result comes from SendStatus when
                    // online, or from the local store when offline, and both reach sendResponse
                    // through callbackReturn.
                    if (mSendType.equals("send")) {
                        mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                        isInternetPresent = mConnectionDetector.isConnectingToInternet();
                        if (isInternetPresent) {
                            new SendStatus().execute();
                        } else {
                            API_TYPE = API_SEND_STATUS;
                            mSendData = getSendData(mTemplateType, mChangeState1, mChangeState2, mChangeState3, mChangeState4);
                            String API_RESULT = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                            callbackReturn(API_RESULT);
                        }
                    } else {
                        sendToController();
                    }
                }
            } else if (mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))) {
                // In Wi-Fi modes the progress dialog is shown first, and the matching socket task,
                // chosen by mSendType, dismisses it later.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                if (mSendType.equals("send")) {
                    new SendSocketData().execute();
                } else {
                    new ViewSocketData().execute();
                }
            }
        } else {
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel_type6:
                // Cancel closes the hosting activity rather than just this fragment.
                getActivity().finish();
                break;
            case R.id.btn_send_type6:
                // The warning appears only when all four fields are blank. If any field has text,
                // the blank ones are sent as empty strings through addZoneFormat.
                if (etFertilizerOne.getText().toString().trim().length() == 0 && etFertilizerTwo.getText().toString().trim().length() == 0 &&
                        etFertilizerThree.getText().toString().trim().length() == 0 && etFertilizerFour.getText().toString().trim().length() == 0) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
                } else {
                    // Trimmed field text becomes the working values that getSendData reports and
                    // that a failed result rolls back.
                    mChangeState1 = etFertilizerOne.getText().toString().trim();
                    mChangeState2 = etFertilizerTwo.getText().toString().trim();
                    mChangeState3 = etFertilizerThree.getText().toString().trim();
                    mChangeState4 = etFertilizerFour.getText().toString().trim();
                    mSendType = "send";
                    sendStatus();
                }
                break;

            case R.id.btn_view_type6:
                mSendType = "view";
                sendStatus();
                break;
        }
    }

    private void sendToController() {
        // Clears the received flag and stored body before polling, so an earlier reply cannot be
        // read as the answer to this request.
        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "smsReceived", false);
        PreferenceConnector.writeString(getActivity().getApplicationContext(), "smsBody", "");
        mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        // When online, the view request is reported to the server right away. A reply found by the
        // poll reports again with the received text.
        if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
        // Resets the counter so each view request gets its full set of poll rounds.
        mTryAttempt = 0;
        CheckSMSReceived();
    }

    // Polls every 2 seconds for the controller's SMS reply, giving up after 60 attempts
    private void CheckSMSReceived() {
        // The counter goes up before each round is scheduled. The 60th run therefore sees 60 and
        // stops, about 120 seconds after the first call.
        mTryAttempt++;
        Log.i(mMenuItem, "" + mTryAttempt);
        // mPollHandler is created with the fragment on the main thread, so run() executes on the
        // main thread and may update views directly.
        mPollHandler.postDelayed((new Runnable() {
            @Override
            public void run() {
                // The reply is read from preferences under "smsReceived" and "smsBody". The body
                // is cleared right after reading, so each reply is used once.
                if (PreferenceConnector.readBoolean(getActivity().getApplicationContext(), "smsReceived", false)) {
                    String smsBody = PreferenceConnector.readString(getActivity(), "smsBody", "");
                    PreferenceConnector.writeString(getActivity(), "smsBody", "");
                    // An empty body is still reported, but mReceivedData keeps its previous value
                    // and the panel is not shown.
                    if (!(smsBody.equals(""))) {
                        if (mSendType.equals("view")) {
                            llMsgView.setVisibility(View.VISIBLE);
                            tvResponseMessage.setText(smsBody);
                        }
                        mReceivedData = smsBody;
                    }
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        // Offline, the result is stored as not synced and fed to callbackReturn,
                        // so the dialog is dismissed and values are committed or rolled back just
                        // as after a server reply.
                        API_TYPE = API_SEND_STATUS;
                        mSendData = getSendData(mTemplateType, mChangeState1, mChangeState2, mChangeState3, mChangeState4);
                        String API_RESULT = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        callbackReturn(API_RESULT);
                    }
                } else {
                    if (mTryAttempt >= 60) {
                        mProgressDialog.dismiss();
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.controller_reponse_failed)).show();
                    } else {
                        // When the static send-failed flag is set, polling stops and the dialog
                        // closes with no message shown.
                        if (SendSms.smsFailed) {
                            mProgressDialog.dismiss();
                        } else {
                            CheckSMSReceived();
                        }
                    }
                }
            }
        }), 2000L);
    }


    @Override
    public void callbackReturn(String API_RESULT) {
        // A reply that arrives after the page was left has no screen to update.
        if (getActivity() == null) {
            return;
        }
        // API_TYPE starts at 1, which equals API_SEND_STATUS, so this check passes unless API_TYPE
        // is changed elsewhere.
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(API_RESULT);
        }
    }

    private void sendResponse(String API_RESULT) {
        // The dialog is dismissed before parsing, so it closes even when the result is not valid
        // JSON.
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject mJsonObjectResponse = new JSONObject(API_RESULT);

            int mCode = mJsonObjectResponse.getInt(mStartApplication.code);
            // The message key is read even on success. If it is missing, the JSONException path
            // rolls the fields back.
            String mMessage = mJsonObjectResponse.getString(mStartApplication.message);
            if (mCode == 200) {
                // Only menu setting 103 shows a toast, with separate texts for view and send.
                if (mMenuSettingId == 103) {
                    if (mSendType.equals("view"))
                        SendSms.sendToastSms(getActivity(), "View " + mMenuItem + getActivity().getString(R.string.view_sms_sent));
                    else
                        SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                }

                // The working values are rebuilt into mSendData. When online, the local record is
                // rewritten as synced. Offline callers have already stored it as not synced.
                mSendData = getSendData(mTemplateType, mChangeState1, mChangeState2, mChangeState3, mChangeState4);
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }
                assignCurrentValues();
            }
            else if (mCode == 502) {
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
            } else {
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
            }

        } catch (JSONException e) {
            changePrevStatus();
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * Commits the sent values as the new baseline and writes them back to the fields, so a later
     * failure reverts to these values.
     */
    private void assignCurrentValues() {
        mDefaultState1 = mChangeState1;
        mDefaultState2 = mChangeState2;
        mDefaultState3 = mChangeState3;
        mDefaultState4 = mChangeState4;
        etFertilizerOne.setText(mDefaultState1);
        etFertilizerTwo.setText(mDefaultState2);
        etFertilizerThree.setText(mDefaultState3);
        etFertilizerFour.setText(mDefaultState4);
    }

    /**
     * Reverts both the working values and the visible fields to the last accepted values.
     */
    private void changePrevStatus() {
        mChangeState1 = mDefaultState1;
        etFertilizerOne.setText(mChangeState1);
        mChangeState2 = mDefaultState2;
        etFertilizerTwo.setText(mChangeState2);
        mChangeState3 = mDefaultState3;
        etFertilizerThree.setText(mChangeState3);
        mChangeState4 = mDefaultState4;
        etFertilizerFour.setText(mChangeState4);
    }

    /**
     * The type comes from the template type, not from the parsed mType. For example, type "6" with
     * "5", "10", "", "20" gives one object holding the four values and "6", under the key names
     * from StartApplication.
     */
    private String getSendData(String Type, String fertilizerOne, String fertilizerTwo, String fertilizerThree, String fertilizerFour) {
        StartApplication mStartApplication = new StartApplication();
        JSONObject mJsonObjectSend = new JSONObject();
        try {
            mJsonObjectSend.put(mStartApplication.f1, fertilizerOne);
            mJsonObjectSend.put(mStartApplication.f2, fertilizerTwo);
            mJsonObjectSend.put(mStartApplication.f3, fertilizerThree);
            mJsonObjectSend.put(mStartApplication.f4, fertilizerFour);
            mJsonObjectSend.put(mStartApplication.type, Type);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        return mJsonObjectSend.toString();
    }

    /**
     * Sends the view command over the Wi-Fi socket in the background and handles the reply string
     * on the main thread.
     */
    private class ViewSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String socketResult) {
            super.onPostExecute(socketResult);
            StartApplication mStartApplication = new StartApplication();

            try {
                JSONObject mJsonObject = new JSONObject(socketResult);
                int mCode = mJsonObject.getInt(mStartApplication.code);
                // On 200 the reply is shown and saved as mReceivedData. When online it is reported
                // and the dialog stays open until callbackReturn. Offline, the dialog closes with
                // a network warning and nothing is stored.
                if (mCode == 200) {
                    llMsgView.setVisibility(View.VISIBLE);
                    String abc = mJsonObject.getString(mStartApplication.message);
                    tvResponseMessage.setText(abc);
                    mReceivedData = abc;

                    Log.i("AFTER RESPONSE", "\n" + abc);

                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        mProgressDialog.dismiss();
                        new AlertDialogView(getActivity(), getResources().getString(R.string.warning), getResources().getString(R.string.networkConnectionError)).show();
                    }

                } else {
                    String Message = mJsonObject.getString(mStartApplication.message);
                    mProgressDialog.dismiss();
                    llMsgView.setVisibility(View.VISIBLE);
                    tvResponseMessage.setText(Message);
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON shows the parse error text in the panel.
                mProgressDialog.dismiss();
                llMsgView.setVisibility(View.VISIBLE);
                tvResponseMessage.setText(e.getMessage());
            }
        }
    }

    /**
     * Sends the set command over the socket, then reports the result the same way as the SMS path.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String socketResult) {
            super.onPostExecute(socketResult);
            StartApplication mStartApplication = new StartApplication();

            try {
                JSONObject mJsonObject = new JSONObject(socketResult);
                int mCode = mJsonObject.getInt(mStartApplication.code);
                if (mCode == 200) {
                    String abc = mJsonObject.getString(mStartApplication.message);
                    mReceivedData = abc;

                    Log.i("AFTER RESPONSE", "\n" + abc);

                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        // Offline, the change is stored as not synced, and API_TYPE is set just
                        // before callbackReturn so sendResponse runs.
                        mSendData = getSendData(mTemplateType, mChangeState1, mChangeState2, mChangeState3, mChangeState4);
                        String API_RESULT = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(API_RESULT);
                    }
                } else {
                    // A non-200 reply closes the dialog, restores the previous values and shows
                    // the controller message.
                    mProgressDialog.dismiss();
                    changePrevStatus();
                    String Message = mJsonObject.getString(mStartApplication.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), Message).show();
                }
            } catch (JSONException e) {
                // Unlike a non-200 reply, a parse error leaves the edited values in the fields.
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
            }
        }
    }


    /**
     * Reports the current working values, received text and command to the server. The result
     * arrives later through callbackReturn, because doInBackground returns nothing.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {
        JSONObject jsonObject;

        public SendStatus() {
            jsonObject = new JSONObject();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before the request, so API_TYPE is already set
            // when the callback fires.
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // mSendData is rebuilt here from the working values, so the server always gets the
            // latest field values rather than an earlier copy.
            mSendData = getSendData(mTemplateType, mChangeState1, mChangeState2, mChangeState3, mChangeState4);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }
    }

}
