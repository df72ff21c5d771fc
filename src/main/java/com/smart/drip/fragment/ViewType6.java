/*
 * Shows an on/off toggle for one controller setting, built from a JSON string passed in the
 * fragment's arguments, and delivers the chosen state when Send is pressed. onCreateView binds the
 * widgets, creates the helpers, reads preferences and parses the arguments. Clicks on the toggle
 * only change mToggleCurrentStatus. Send goes through sendStatus, which, depending on the setting
 * id and operation mode, starts the SendStatus web-service task, the SendSocketData Wi-Fi task, a
 * voice call, or an offline save through DataBaseHelper. Results reach callbackReturn and then
 * sendResponse, which either commits the new state into mTogglePrevStatus or rolls the toggle back
 * to it.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
 * Acts as the click listener for the toggle and both buttons, and as the ServiceConnector
 * callback, so web-service results and offline database responses are both handled in
 * callbackReturn.
 */
public class ViewType6 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    ServiceConnector mServiceConnector;
    CommonMethods mCommonMethods;
    StartApplication mStartApplication;
    ProgressDialog mProgressDialog;
    ImageView imgLToggleStatus;
    Button btnLSend, btnLCancel;
    RelativeLayout infoLay;
    public final int API_SEND_STATUS = 1;
    /**
     * callbackReturn handles a result only while API_TYPE equals API_SEND_STATUS. It starts at
     * that value and is set to it again before each send, either in SendStatus.onPreExecute or
     * just before an offline save.
     */
    public int API_TYPE = 1;
    Boolean isInternetPresent = false;
    ConnectionDetector mConnectionDetector;
    View view;
    SendSms smsObject;
    /**
     * Every string starts non-null, so the equals checks need no null tests. mToggleCurrentStatus
     * is the state shown on screen and mTogglePrevStatus is the last confirmed state. Both use "1"
     * for on and "0" for off.
     */
    String mControllerSimNumber = "", mMenuItem = "", mType = "", mSmsFormat = "", mSmsOn = "", mSmsOff = "",
            mData = "", mUserID = "", mShareUserID = "", mControllerID = "", mTemplateType = "", mSendData = "",
            mReceivedData = "", mSendSocketData = "", mOperationMode = "", mToggleCurrentStatus = "0",
            mTogglePrevStatus = "0", mReferenceId = "", mTemplateJson = "";
    int mMenuSettingId = 0;
    /**
     * Passed as the last argument of DataBaseHelper.updateSetting: mSync (0) when the change was
     * handled online, mNotSync (1) when it was only stored offline.
     */
    int mSync = 0, mNotSync = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local view shadows the field of the same name. The field is later set to a child of
        // this layout in getWidgetConfiguration.
        final View view = inflater.inflate(R.layout.view_type6, null);
        // Order matters: widgets and helper objects must exist before getIntentValues. getViewData
        // reads mStartApplication and mConnectionDetector and changes widget visibility.
        getWidgetConfiguration(view);
        getObjectCreation();
        getIntentValues();
        return view;
    }

    private void getWidgetConfiguration(View view) {
        infoLay = (RelativeLayout) view.findViewById(R.id.infoLay);
        imgLToggleStatus = (ImageView) view.findViewById(R.id.img_toggle_type7);
        // The field holds the child with id view, not the fragment root. getViewData hides or
        // shows it together with infoLay.
        this.view = view.findViewById(R.id.view);
        btnLSend = (Button) view.findViewById(R.id.btn_send_type7);
        btnLCancel = (Button) view.findViewById(R.id.btn_cancel_type7);

        // Listener
        imgLToggleStatus.setOnClickListener(this);
        btnLSend.setOnClickListener(this);
        btnLCancel.setOnClickListener(this);
    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mCommonMethods = new CommonMethods();
        // Registers this fragment as the connector's ServiceCallBack, which is how SendStatus
        // results come back to callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mStartApplication = new StartApplication();
    }

    private void getIntentValues() {
        // Preference defaults are "0" for the ids, an empty SIM number, and "SMS" as the operation
        // mode.
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber",
                "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode",
                "SMS");
        // Any failure while reading the arguments, such as a missing bundle or data string, is
        // caught and logged, and the fragment keeps its default values.
        try {
            // get data
            mData = getArguments().getString("data");
            // get view data
            getViewData(mData);

        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }
    }

    @Override
    public void onResume() {
        // A fresh SendSms is made on each resume and stopped in onPause, so onPause depends on
        // onResume having run first.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    private void getViewData(String data) {
        try {
            // Any missing key throws JSONException, which is logged and ends the method early.
            // That skips the toggle image setup and the database write below.
            JSONObject json = new JSONObject(data);
            mMenuSettingId = json.getInt(mStartApplication.menuSettingId);
            mMenuItem = json.getString(mStartApplication.menuItem);
            mReferenceId = json.getString(mStartApplication.referenceId);
            mTemplateJson = json.getString(mStartApplication.templateJson);
            mTemplateType = json.getString(mStartApplication.templateType);
            mSmsFormat = json.getString(mStartApplication.smsFormat);
            mReceivedData = json.getString(mStartApplication.receivedData);
            mSendData = json.getString(mStartApplication.sendData);

            // The menu setting id chooses which two keys of the SMS format object hold the on and
            // off commands, and each of these branches hides the info area. For example, id 8
            // reads WPC001 into mSmsOn and WPC002 into mSmsOff. Ids not matched here leave both
            // commands empty.
            if (mMenuSettingId == 8) {

                JSONObject jsonFormat = new JSONObject(mSmsFormat);
                mSmsOn = jsonFormat.getString("WPC001");
                mSmsOff = jsonFormat.getString("WPC002");

                infoLay.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else if (mMenuSettingId == 119) {
                JSONObject jsonFormat = new JSONObject(mSmsFormat);
                mSmsOn = jsonFormat.getString("LSET007");
                infoLay.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                mSmsOff = jsonFormat.getString("LSET008");
            } else if (mMenuSettingId == 117) {
                JSONObject jsonFormat = new JSONObject(mSmsFormat);
                mSmsOn = jsonFormat.getString("LSET004");
                mSmsOff = jsonFormat.getString("LSET005");
                infoLay.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else if (mMenuSettingId == 161) {
                JSONObject jsonFormat = new JSONObject(mSmsFormat);
                mSmsOn = jsonFormat.getString("FB018");
                mSmsOff = jsonFormat.getString("FB019");
                infoLay.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else if (mMenuSettingId == 107) {
                JSONObject jsonFormat = new JSONObject(mSmsFormat);
                mSmsOn = jsonFormat.getString("D001");
                mSmsOff = jsonFormat.getString("D002");
                infoLay.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else if (mMenuSettingId == 144) {
                JSONObject jsonFormat = new JSONObject(mSmsFormat);
                mSmsOn = jsonFormat.getString("GH035");
                mSmsOff = jsonFormat.getString("GH036");
                infoLay.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else if (mMenuSettingId == 38) {
                JSONObject jsonFormat = new JSONObject(mSmsFormat);
                mSmsOn = jsonFormat.getString("WPCVS013");
                mSmsOff = jsonFormat.getString("WPCVS014");
                infoLay.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else if (mMenuSettingId == 40) {
                JSONObject jsonFormatVFan = new JSONObject(mSmsFormat);
                mSmsOn = jsonFormatVFan.getString("WPCVS016");
                mSmsOff = jsonFormatVFan.getString("WPCVS017");
                infoLay.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else if (mMenuSettingId == 46) {
                JSONObject jsonFormat = new JSONObject(mSmsFormat);
                mSmsOn = jsonFormat.getString("WPCCS017");
                mSmsOff = jsonFormat.getString("WPCCS018");
                infoLay.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else if (mMenuSettingId == 117) {
                JSONObject jsonFormat = new JSONObject(mSmsFormat);
                mSmsOn = jsonFormat.getString("LSET004");
                mSmsOff = jsonFormat.getString("LSET005");
                infoLay.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else if (mMenuSettingId == 330) {
                infoLay.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                btnLCancel.setVisibility(View.GONE);
                btnLSend.setText(getString(R.string.popup_save));
            }

            // An empty send-data string leaves both states at the default "0". Otherwise the
            // stored status seeds both current and previous state and picks the matching image.
            if (!mSendData.equals("")) {
                JSONObject jsonSendData = new JSONObject(mSendData);
                mToggleCurrentStatus = jsonSendData.getString(mStartApplication.toggleStatus);
                mTogglePrevStatus = jsonSendData.getString(mStartApplication.toggleStatus);
                mType = jsonSendData.getString(mStartApplication.type);

                if (mTogglePrevStatus.equals("1")) {
                    imgLToggleStatus.setImageResource(R.drawable.on_light);
                } else if (mTogglePrevStatus.equals("0")) {
                    imgLToggleStatus.setImageResource(R.drawable.off_light);
                }
            }

            // Check internet
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            // When online, the values just parsed are written back with mSync. Offline, nothing is
            // written at this point.
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                        String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
            }

        } catch (JSONException e) {
            Log.i("Exception", e.getMessage());
        }
    }

    private void sendStatus() {
        // Setting 330 skips the command selection and operation mode and goes straight to the web
        // service or the local database.
        if (mMenuSettingId == 330) {
            // Connection checking
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            // The dialog opened here is dismissed in sendResponse, which every path through this
            // branch reaches.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            if (isInternetPresent) {
                new SendStatus().execute();
            } else {
                // Save data in local data base
                mSendData = getSendData(mTemplateType, mToggleCurrentStatus);
                String response = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                        String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                // Set by hand because SendStatus.onPreExecute, which normally sets it, does not
                // run on this path.
                API_TYPE = API_SEND_STATUS;
                callbackReturn(response);
            }
        } else {

            // Status "1" picks the on command and "0" the off command. This command is passed to
            // the service and, in Wi-Fi modes, sent over the socket.
            if (mToggleCurrentStatus.equals("1")) {
                mSendSocketData = mSmsOn;
            } else if (mToggleCurrentStatus.equals("0")) {
                mSendSocketData = mSmsOff;
            }

            // Voice call mode opens no progress dialog and handles no result here, so
            // mTogglePrevStatus is not updated.
            if (mOperationMode.equals(getString(R.string.voicecall))) {
                mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
            } else if (mOperationMode
                    .equals(getActivity().getString(R.string.sms))) {
                // SMS mode works like setting 330: online it goes through SendStatus, which also
                // passes mSendSocketData to the service, and offline it saves locally.
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                //Connection checking
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    new SendStatus().execute();
                } else {
                    // Save data in local data base
                    mSendData = getSendData(mTemplateType, mToggleCurrentStatus);
                    String response = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
                            mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat,
                            mNotSync);
                    API_TYPE = API_SEND_STATUS;
                    callbackReturn(response);
                }
            } else if (mOperationMode
                    .equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))) {
                // WiFi OR Hotspot send process start---
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                new SendSocketData().execute();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The toggle changes only the local state and image, and nothing is sent until Send is
        // pressed. Cancel finishes the host activity without sending.
        switch (v.getId()) {
            case R.id.img_toggle_type7:
                if (mToggleCurrentStatus.equals("0")) {
                    imgLToggleStatus.setImageResource(R.drawable.on_light);
                    mToggleCurrentStatus = "1";
                } else if (mToggleCurrentStatus.equals("1")) {
                    imgLToggleStatus.setImageResource(R.drawable.off_light);
                    mToggleCurrentStatus = "0";
                }
                break;

            case R.id.btn_send_type7:
                sendStatus();
                break;

            case R.id.btn_cancel_type7:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void callbackReturn(String result) {
        // Results arriving while API_TYPE holds any other value are ignored.
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(result);
        }
    }

    private void sendResponse(String result) {
        // Assumes a send path already created mProgressDialog, since every caller of this method
        // opens it first.
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();

        try {
            JSONObject jObject = new JSONObject(result);
            int code = jObject.getInt(mStartApplication.code);
            String message = jObject.getString(mStartApplication.message);

            // On 200 the current state becomes the confirmed one and a toast names the menu item
            // with the on or off text. The state is saved with mSync when online.
            if (code == 200) {
                if (mToggleCurrentStatus.equals("1")) {
                    SendSms.sendToastSms(getActivity(), mMenuItem.trim()
                            + getActivity().getString(R.string.on_sms_sent));
                } else if (mToggleCurrentStatus.equals("0")) {
                    SendSms.sendToastSms(getActivity(), mMenuItem.trim()
                            + getActivity().getString(R.string.off_sms_sent));
                }
                // After this line a later failure rolls back to this new state, not the one before
                // it.
                mTogglePrevStatus = mToggleCurrentStatus;

                //updating Light on/off status
                mSendData = getSendData(mTemplateType, mToggleCurrentStatus);

                // Connection checking
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                            String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }
            } else if (code == 502) {
                changeImageToPrevStatus();
                AlertDialogView mAlertDialogView = new AlertDialogView(getActivity(), getString(R.string.warning),
                        message);
                mAlertDialogView.show();
            } else {
                changeImageToPrevStatus();
                AlertDialogView mAlertDialogView = new AlertDialogView(getActivity(), getString(R.string.warning),
                        message);
                mAlertDialogView.show();
            }
        } catch (JSONException e) {
            // An unparsable result also reverts the toggle, and shows the parser's message
            // instead.
            changeImageToPrevStatus();
            AlertDialogView mAlertDialogView = new AlertDialogView(getActivity(), getString(R.string.warning),
                    e.getMessage());
            mAlertDialogView.show();
        }
    }

    private void changeImageToPrevStatus() {
        // A previous status other than "1" or "0" restores the value but leaves the image as it
        // was.
        mToggleCurrentStatus = mTogglePrevStatus;
        if (mToggleCurrentStatus.equals("1")) {
            imgLToggleStatus.setImageResource(R.drawable.on_light);
        } else if (mTogglePrevStatus.equals("0")) {
            imgLToggleStatus.setImageResource(R.drawable.off_light);
        }
    }

    // local data creation
    private String getSendData(String type, String slot) {
        // Builds the same shape that getViewData parses back: slot "1" with type T gives an object
        // with toggleStatus "1" and type T. If a put fails, the error is logged and whatever was
        // added is returned.
        StartApplication mStartApplication = new StartApplication();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(mStartApplication.toggleStatus, slot);
            jObject.put(mStartApplication.type, type);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        return jObject.toString();
    }

    /**
     * doInBackground runs the socket exchange off the UI thread. onPostExecute then reads the
     * reply on the UI thread and decides whether to continue the send.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... string) {
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String mResult) {
            super.onPostExecute(mResult);

            StartApplication mStartApplication = new StartApplication();
            try {
                // Creating JSON Parser instance
                JSONObject jObject = new JSONObject(mResult);
                int code = jObject.getInt(mStartApplication.code);
                if (code == 200) {
                    String message = jObject.getString(mStartApplication.message);
                    // The controller's reply message becomes mReceivedData, which is then passed
                    // on to the service or the local database.
                    mReceivedData = message;
                    Log.i("AFTER RESPONSE", "\n" + message);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        // Save data in local data base
                        mSendData = getSendData(mTemplateType, mToggleCurrentStatus);
                        String response = DataBaseHelper.updateSetting(getActivity(), mUserID,
                                mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData,
                                mReceivedData, mSmsFormat, mNotSync);
                        // API_TYPE is not set here. It still equals API_SEND_STATUS, its starting
                        // value, which no code in this class changes.
                        callbackReturn(response);
                    }
                } else {
                    // On a non-200 socket reply the dialog closes and a warning is shown, but the
                    // toggle keeps the state the user chose.
                    mProgressDialog.dismiss();
                    String message = jObject.getString(mStartApplication.message);
                    AlertDialogView mAlertDialogView = new AlertDialogView(getActivity(), getString(R.string.warning),
                            message);
                    mAlertDialogView.show();
                }

            } catch (JSONException e) {
                mProgressDialog.dismiss();
                AlertDialogView mAlertDialogView = new AlertDialogView(getActivity(), getString(R.string.warning),
                        e.getMessage());
                mAlertDialogView.show();
            }
        }
    }

    /**
     * Sets API_TYPE on the UI thread, then in the background rebuilds mSendData from the current
     * state and calls the service. The result comes back through the registered callback, not from
     * this task, which returns null.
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
            // mSendData is rebuilt from mToggleCurrentStatus at send time, so a toggle change made
            // after pressing Send but before this runs is what gets sent.
            mSendData = getSendData(mTemplateType, mToggleCurrentStatus);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId,
                    String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }
    }
}
