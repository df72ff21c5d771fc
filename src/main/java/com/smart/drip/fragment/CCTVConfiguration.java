/*
 * Screen for switching a controller's CCTV setting on or off and saving the CCTV app id typed by
 * the user. The setting arrives as a JSON string in the "data" argument; getViewData reads its
 * fields and the nested send data to set the toggle image and the URL box. Tapping the image only
 * flips mToggleCurrentStatus. Send builds new send-data JSON and posts it through ServiceConnector
 * on a background task when online, or writes it to the local database marked not synced when
 * offline. Both paths end in callbackReturn, which on code 200 keeps the new state and copies it
 * into ViewControllerDetails, and otherwise rolls the toggle back to mTogglePrevStatus.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.smart.drip.R;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.sms.SendSms;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class CCTVConfiguration extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    ImageView imgLToggleStatus;
    Button btnLSend;

    ProgressDialog mProgressDialog;
    ServiceConnector mServiceConnector;
    StartApplication mStartApplication;

    CommonMethods mCommonMethods;
    ConnectionDetector mConnectionDetector;

    /**
     * API_TYPE tells callbackReturn which request a response belongs to; only API_SEND_STATUS is
     * handled.
     */
    public final int API_SEND_STATUS = 1;
    public int API_TYPE = 1;

    Boolean isInternetPresent = false;

    /**
     * mTogglePrevStatus holds the last confirmed toggle value and mToggleCurrentStatus the value
     * on screen, both "1" for on and "0" for off.
     */
    String mUserID = "", mData = "", mOperationMode = "", mType = "", mMenuItem = "", mReferenceId = "", mTemplateJson = "", mTemplateType = "", mSmsFormat = "",
            mReceivedData = "", mSendData = "", mTogglePrevStatus = "0", mToggleCurrentStatus = "0", mControllerID = "",
            mSendSocketData = "", mControllerSimNumber = "", mShareUserID = "";


    /**
     * mSync (0) is passed to DataBaseHelper.updateSetting when data is written while online, and
     * mNotSync (1) when it is saved offline.
     */
    int mMenuSettingId,
            mSync = 0,
            mNotSync = 1;

    EditText etURL;
    /**
     * Web CCTV value taken from the loaded send data; this screen cannot edit it, and getSendData
     * writes it back unchanged.
     */
    String webCctv="";
    SendSms smsObject;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.view_cctv_configuration, null);
        getWidgetConfiguration(mView);
        // Objects are created after the widgets and before getIntentValues, because getViewData
        // uses mStartApplication, mConnectionDetector and etURL.
        getObjectCreation();
        getIntentValues();
        return mView;
    }


    private void getWidgetConfiguration(View mView) {
        imgLToggleStatus = (ImageView) mView.findViewById(R.id.img_toggle_type7);
        btnLSend = (Button) mView.findViewById(R.id.btn_send);
        etURL=(EditText)mView.findViewById(R.id.et_url);
        imgLToggleStatus.setOnClickListener(this);
        btnLSend.setOnClickListener(this);
    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mCommonMethods = new CommonMethods();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mStartApplication = new StartApplication();
    }

    private void getIntentValues() {
        // Defaults apply when a preference is missing; the operation mode falls back to "SMS".
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");

        try {
            // A missing arguments bundle is caught and only logged, leaving the screen with its
            // default empty values.
            mData = getArguments().getString("data");
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }
    }

    @Override
    public void onResume() {
        // The SMS helper is recreated on each resume and stopped on pause, so smsObject is only
        // used between those two callbacks.
        smsObject=new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    private void getViewData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
            mMenuItem = jsonObject.getString(mStartApplication.menuItem);
            mReferenceId = jsonObject.getString(mStartApplication.referenceId);
            mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
            mTemplateType = jsonObject.getString(mStartApplication.templateType);
            mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
            mReceivedData = jsonObject.getString(mStartApplication.receivedData);
            mSendData = jsonObject.getString(mStartApplication.sendData);

            // Empty send data means nothing is configured yet, so the toggle stays "0" and the URL
            // box stays empty.
            if (!mSendData.equals("")) {
                JSONObject mJsonObject = new JSONObject(mSendData);
                mToggleCurrentStatus = mJsonObject.getString(mStartApplication.toggleStatus);
                // Current and previous status both start from the stored value, so a failed send
                // reverts to what was loaded.
                mTogglePrevStatus = mJsonObject.getString(mStartApplication.toggleStatus);
                String cctvUrl=mJsonObject.getString(mStartApplication.mobCctv);
                webCctv=mJsonObject.getString(mStartApplication.webCctv);
                etURL.setText(cctvUrl);
                mType = mJsonObject.getString(mStartApplication.type);
                // A status other than "1" or "0" leaves the layout's default image.
                if (mTogglePrevStatus.equals("1")) {
                    imgLToggleStatus.setImageResource(R.drawable.on_light);
                } else if (mTogglePrevStatus.equals("0")) {
                    imgLToggleStatus.setImageResource(R.drawable.off_light);
                }
            }

            // When online, the loaded setting is written back to the local database marked synced.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
            }

        } catch (JSONException e) {
            Log.i("Exception", e.getMessage());
        }
    }

    private void sendStatus() {
        String responseData = "";
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        // The dialog is shown on both paths and is dismissed in sendResponse.
        mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        if (isInternetPresent) {
            new SendStatus().execute();
        } else {
            // Offline, the new value is saved locally marked not synced and the database's reply
            // is passed straight to callbackReturn, so it needs the same code and message JSON
            // that sendResponse parses.
            mSendData = getSendData(mTemplateType, mToggleCurrentStatus);
            responseData = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
            // Set here because the AsyncTask that normally sets API_TYPE does not run on this
            // path.
            API_TYPE = API_SEND_STATUS;
            callbackReturn(responseData);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_toggle_type7:
                // Flips only the displayed state; nothing is sent until the Send button is
                // pressed.
                if (mToggleCurrentStatus.equals("0")) {
                    imgLToggleStatus.setImageResource(R.drawable.on_light);
                    mToggleCurrentStatus = "1";
                } else if (mToggleCurrentStatus.equals("1")) {
                    imgLToggleStatus.setImageResource(R.drawable.off_light);
                    mToggleCurrentStatus = "0";
                }
                break;
            case R.id.btn_send:

                // A blank or whitespace-only id blocks the send and shows a toast instead.
                if(etURL.getText().toString().trim().length() == 0){
                    smsObject.sendToastSms(getActivity(),"Please enter CCTV Playstore Id");
                }else {
                    sendStatus();
                }
                break;
        }
    }

    @Override
    public void callbackReturn(String responseData) {
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(responseData);
        }
    }

    private void sendResponse(String responseData) {
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            int mCode = jsonObject.getInt(mStartApplication.code);
            String mMessage = jsonObject.getString(mStartApplication.message);

            // On 200 the displayed value becomes the confirmed one and is copied into
            // ViewControllerDetails' static fields together with the typed id.
            if (mCode == 200) {
                smsObject.sendToastSms(getActivity(),"Controller Configuration updated Successfully ");
                if (mToggleCurrentStatus.equals("1")) {
                    ViewControllerDetails.cctvStatusFlag = 1;
                } else if (mToggleCurrentStatus.equals("0")) {
                    ViewControllerDetails.cctvStatusFlag = 0;
                }
                ViewControllerDetails.cctvPackage = etURL.getText().toString();
                mTogglePrevStatus = mToggleCurrentStatus;
                // Rebuilt from the current widgets, so mSendData matches what was just saved.
                mSendData = getSendData(mTemplateType, mToggleCurrentStatus);
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }
            } else if (mCode == 502) {
                changeImageToPrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
            } else {
                changeImageToPrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
            }
        } catch (JSONException je) {
            changeImageToPrevStatus();
            new AlertDialogView(getActivity(), getString(R.string.warning), je.getMessage()).show();
        }

    }

    /**
     * Example: loaded "0", tapped to "1", send fails, so both the status and the image go back to
     * "0" and the off light.
     */
    private void changeImageToPrevStatus() {
        mToggleCurrentStatus = mTogglePrevStatus;
        if (mTogglePrevStatus.equals("1")) {
            imgLToggleStatus.setImageResource(R.drawable.on_light);
        } else if (mTogglePrevStatus.equals("0")) {
            imgLToggleStatus.setImageResource(R.drawable.off_light);
        }
    }


    /**
     * Builds a new object on each call from the toggle status, the unchanged webCctv, the URL box
     * text and the template type; a put failure is only logged and the partly filled JSON is
     * returned.
     */
    private String getSendData(String type, String toggleStatus) {
        StartApplication mStartApplication = new StartApplication();
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put(mStartApplication.toggleStatus, toggleStatus);
            mJsonObject.put(mStartApplication.webCctv,webCctv);
            mJsonObject.put(mStartApplication.mobCctv,etURL.getText().toString());
            mJsonObject.put(mStartApplication.type, type);
        } catch (JSONException je) {
            Log.e("JSONException", je.getMessage());
        }
        return mJsonObject.toString();
    }

    /**
     * The request runs off the UI thread; its reply arrives through the callback registered in
     * getObjectCreation, not through an onPostExecute.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {

        JSONObject jsonObject;

        public SendStatus() {
            this.jsonObject = new JSONObject();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before doInBackground, so callbackReturn sends the reply to
            // sendResponse.
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Rebuilt here from the current toggle value, so the request carries the latest tap.
            mSendData = getSendData(mTemplateType, mToggleCurrentStatus);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }
    }

}
