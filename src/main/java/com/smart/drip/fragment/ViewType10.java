/*
 * Shows one on/off toggle for a controller setting and sends the chosen state to the controller
 * and the server, using the path set by the stored operation mode. onCreateView binds the widgets,
 * builds the helpers, then reads preferences and the "data" argument JSON, which fills the setting
 * fields and the toggle image. Tapping the image flips mToggleCurrentStatus, and Send builds a
 * socket command from the on/off templates plus programId and dispatches it. Server and offline
 * results both come back through callbackReturn into sendResponse, which either commits the new
 * state or restores the last confirmed one.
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
 * View Layout Type 10
 */

public class ViewType10 extends Fragment implements View.OnClickListener,ServiceConnector.ServiceCallBack{

    /**
     * Acts as the toggle control itself; its drawable mirrors mToggleCurrentStatus ("1" shows
     * on_light, "0" shows off_light).
     */
    ImageView imgLToggleStatus;
    Button btnLSend,btnLCancel;

    ConnectionDetector mConnectionDetector;
    ServiceConnector mServiceConnector;
    /**
     * smsObject is created in onResume and stopped in onPause, so it only exists while the
     * fragment is resumed.
     */
    CommonMethods mCommonMethods; SendSms smsObject;
    /**
     * Shown by sendStatus for the sms, wap and wps modes and dismissed in sendResponse or on
     * socket failure, so those paths expect it to have been shown first.
     */
    ProgressDialog mProgressDialog;
    StartApplication mStartApplication;

    //VALUES GET FROM USER DETAILS SHARED PREFERENCE
    String mUserID="",mControllerSimNumber="",mShareUserID = "", mOperationMode="";
    String mControllerID="";
    String mData="";
    /**
     * mSendData holds the status/type JSON built by getSendData, while mSendSocketData holds the
     * raw command string sent to the socket and the server.
     */
    String mTemplateType="",mSmsFormat="",mType ="", mMenuItem ="", mSendData ="",mReceivedData ="",  mSendSocketData ="";
    /**
     * Command templates taken from the smsFormat JSON: key PC1001 for on, PC1002 for off.
     */
    String mSmsOn="",mSmsOff="";
    /**
     * Current is the state the user has selected; previous is the last state confirmed by a
     * successful reply, and rollbacks copy previous back into current.
     */
    String mToggleCurrentStatus = "0", mTogglePrevStatus = "0";

    Boolean isInternetPresent=false;

    /**
     * Sync flags passed to DataBaseHelper.updateSetting: mSync (0) when written while online,
     * mNotSync (1) when stored offline.
     */
    int mMenuSettingId=0,mSync=0,mNotSync=1;
    String mReferenceId ="",mTemplateJson="";

    /**
     * Tells callbackReturn which request a reply belongs to; only API_SEND_STATUS is handled.
     */
    public int API_TYPE =1;
    public final int API_SEND_STATUS =1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.view_type10, null);
        // Widgets must exist before getIntentValues, because parsing the arguments sets the toggle
        // image.
        getWidgetConfiguration(view);
        // Helpers must be built before getIntentValues, because getViewData uses mStartApplication
        // and mConnectionDetector.
        getObjectCreation();
        getIntentValues();
        return view;
    }

    private void getWidgetConfiguration(View view) {

        imgLToggleStatus = (ImageView) view.findViewById(R.id.img_toggle_type10);
        btnLSend         = (Button) view.findViewById(R.id.btn_send_type10);
        btnLCancel       = (Button) view.findViewById(R.id.btn_cancel_type10);

        imgLToggleStatus.setOnClickListener(this);
        btnLSend.setOnClickListener(this);
        btnLCancel.setOnClickListener(this);

    }

    private void getObjectCreation() {

        mServiceConnector = new ServiceConnector();
        mCommonMethods = new CommonMethods();
        // Registering here routes ServiceConnector replies to callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mStartApplication   = new StartApplication();
    }

    private void getIntentValues() {

        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");

        // A missing argument bundle or bad data throws, is logged, and leaves the fields at their
        // empty or "0" defaults.
        try {

            mData 	= getArguments().getString("data");
            getViewData(mData);
        }
        catch(Exception ex) {
            Log.i("Exception", ex.getMessage());
        }

    }

    @Override
    public void onResume() {

        smsObject = new SendSms(getActivity());
        super.onResume();

    }

    @Override
    public void onPause() {

        // onPause always follows onResume, so smsObject has been created by this point.
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    private void getViewData(String data) {

        try {

            // Any missing key throws JSONException and skips every later step, including the
            // toggle setup and the database write.
            JSONObject jsonObject = new JSONObject(data);

            mMenuSettingId 	= jsonObject.getInt(mStartApplication.menuSettingId);
            mMenuItem 		= jsonObject.getString(mStartApplication.menuItem);
            mReferenceId 	= jsonObject.getString(mStartApplication.referenceId);
            mTemplateJson 	= jsonObject.getString(mStartApplication.templateJson);
            mTemplateType 	= jsonObject.getString(mStartApplication.templateType);
            mSmsFormat 		= jsonObject.getString(mStartApplication.smsFormat);
            mReceivedData   = jsonObject.getString(mStartApplication.receivedData);
            mSendData 		= jsonObject.getString(mStartApplication.sendData);

            JSONObject smsObject = new JSONObject(mSmsFormat);
            mSmsOn      = smsObject.getString("PC1001");
            mSmsOff     = smsObject.getString("PC1002");

            // With empty send data, both statuses stay "0" and the image keeps its layout default.
            if(!mSendData.equals(""))
            {

                JSONObject sendDataObject = new JSONObject(mSendData);
                mToggleCurrentStatus    = sendDataObject.getString(mStartApplication.status);
                // Both are set to the loaded value so that a later rollback returns to the state
                // loaded from the arguments.
                mTogglePrevStatus       = sendDataObject.getString(mStartApplication.status);
                mType                   = sendDataObject.getString(mStartApplication.type);

                if(mTogglePrevStatus.equals("1")) {
                    imgLToggleStatus.setImageResource(R.drawable.on_light);
                }
                else if(mTogglePrevStatus.equals("0")) {
                    imgLToggleStatus.setImageResource(R.drawable.off_light);
                }
            }

            //CHECK THE INTERNET CONNECTION
            isInternetPresent = mConnectionDetector.isConnectingToInternet();

            // The row is only written here while online, and then with the synced flag.
            if(isInternetPresent)
            {
                //UPDATE THE VIEW DATA IN SQLITE DATABASE
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
                        mSendData, mReceivedData, mSmsFormat, mSync);
            }

        }
        catch(JSONException ex)
        {
            Log.i("Exception", ex.getMessage());
        }

    }

    private void sendStatus()
    {

        String programId = PreferenceConnector.readString(getActivity(), "programId", "");

        //BUILD SEND STATUS TO SOCKET
        if(mToggleCurrentStatus.equals("1"))
            mSendSocketData = mSmsOn + programId;
        else if(mToggleCurrentStatus.equals("0"))
            mSendSocketData = mSmsOff + programId;

        //SEND STATUS TO SERVER

        if (!mOperationMode.equals(getString(R.string.voicecall))) {

            if (mOperationMode.equals(getActivity().getString(R.string.sms))) {

                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

                mToggleCurrentStatus.equals("1");

                isInternetPresent = mConnectionDetector.isConnectingToInternet();

                // When online, SendStatus posts the update, and the reply later arrives at
                // callbackReturn.
                if(isInternetPresent)
                {
                    //SERVER GET MESSAGE
                    new SendStatus().execute();
                }
                else
                {
                    //IF NO INTERNET LOCAL DATABASE UPDATE
                    mSendData = getSendData(mTemplateType, mToggleCurrentStatus);

                    String resultSettingUpdate = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
                            mSendData, mReceivedData , mSmsFormat, mNotSync);

                    // Set explicitly so that callbackReturn routes this local result to
                    // sendResponse.
                    API_TYPE = 1;
                    callbackReturn(resultSettingUpdate);
                }
            }
            else if(mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))) {

                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

                // In Wi-Fi modes, turning on goes to the socket first and reaches the server only
                // if the socket succeeds; turning off goes straight to the server.
                if(mToggleCurrentStatus.equals("1"))
                {
                    //SEND DATA TO WIFI && SERVER
                    new SendSocketData().execute();
                }
                else
                {
                    new SendStatus().execute();
                }
            }
        }
        else {

            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);

        }//END OPERATION MODE VOICE CALL CONDITION

    }

    @Override
    public void onClick(View v) {

         switch (v.getId())
         {
             case R.id.btn_cancel_type10:

                 // Cancel closes the whole hosting activity, not just this fragment.
                 getActivity().finish();

                 break;

             case R.id.btn_send_type10:

                  sendStatus();

                 break;

             case R.id.img_toggle_type10:

                 // Only "0" and "1" flip; any other value leaves the toggle unchanged.
                 if(mToggleCurrentStatus.equals("0"))
                 {
                     imgLToggleStatus.setImageResource(R.drawable.on_light);
                     mToggleCurrentStatus = "1";
                 }
                 else if(mToggleCurrentStatus.equals("1"))
                 {
                     imgLToggleStatus.setImageResource(R.drawable.off_light);
                     mToggleCurrentStatus = "0";

                 }

                 break;

             default:
                 break;
         }
    }

    @Override
    public void callbackReturn(String response) {

        if(API_TYPE == API_SEND_STATUS)
        {
            sendResponse(response);
        }
    }

    private void sendResponse(String response) {

        // The dialog is dismissed first so it closes whether parsing succeeds or fails.
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();

        try {

            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt(mStartApplication.code);
            String message = jsonObject.getString(mStartApplication.message);
            String programId = PreferenceConnector.readString(getActivity(), "programId", "");


            // On code 200, a confirmation toast is shown, previous is set to the new state, and
            // mSendData is rebuilt from it before the local row is synced.
            if(code == 200) {

                if(mToggleCurrentStatus.equals("1")) {

                    SendSms.sendToastSms(getActivity(),"P"+programId + " - " +mMenuItem.trim() + getActivity().getString(R.string.on_sms_sent));

                }
                else if(mToggleCurrentStatus.equals("0")) {

                    SendSms.sendToastSms(getActivity(),"P"+programId + " - " +mMenuItem.trim() + getActivity().getString(R.string.off_sms_sent));
                }

                // Committing here means a later failure rolls back to this state rather than the
                // original one.
                mTogglePrevStatus   = mToggleCurrentStatus;
                mSendData           = getSendData(mTemplateType, mToggleCurrentStatus);

                 //UPDATE THE VIEW DATA IN SQLITE DATABASE
                isInternetPresent = mConnectionDetector.isConnectingToInternet();

                if(isInternetPresent)
                {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
                            mSendData, mReceivedData, mSmsFormat, mSync);
                }

            }
            else if(code == 502) {

                changeImageToPrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning),message).show();

            }
            else {

                changeImageToPrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning),message).show();
            }
        }
        catch (JSONException ex){
            // A reply without code or message also rolls the toggle back.
            changeImageToPrevStatus();
            new AlertDialogView(getActivity(), getString(R.string.warning), ex.getMessage()).show();
        }
    }


    private void changeImageToPrevStatus() {

        // After this copy, current and previous are equal, so either field can pick the image.
        mToggleCurrentStatus = mTogglePrevStatus;

        if(mToggleCurrentStatus.equals("1")) {
            imgLToggleStatus.setImageResource(R.drawable.on_light);
        }
        else if(mTogglePrevStatus.equals("0")) {
            imgLToggleStatus.setImageResource(R.drawable.off_light);
        }

    }

    /**
     * Builds a JSON object that maps the StartApplication status key to currentStatus and its type
     * key to templateType; for example "1" and "T" give status "1" and type "T". A put failure is
     * only logged, and the object is returned as far as it was built.
     */
    private String getSendData(String templateType, String currentStatus) {

        StartApplication mStartApplication = new StartApplication();

        JSONObject jsonSendData = new JSONObject();

        try {

            jsonSendData.put(mStartApplication.status, currentStatus);
            jsonSendData.put(mStartApplication.type, templateType);

        }
        catch (JSONException ex){   Log.e("JSONException", ex.getMessage());   }

        return jsonSendData.toString();
    }


    /**
     * Runs the blocking socket exchange off the main thread, and then continues on it in
     * onPostExecute.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... arg0) {


            // The reply is expected to be JSON with the code and message keys.
            String receivedData = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);

            return receivedData;
        }
        @Override
        protected void onPostExecute(String receivedData) {
            super.onPostExecute(receivedData);


            StartApplication mStartApplication = new StartApplication();

            try {

                JSONObject jsonResponse = new JSONObject(receivedData);
                int code = jsonResponse.getInt(mStartApplication.code);

                // On code 200, the socket's message becomes mReceivedData, so it is included in
                // the server update or the offline row.
                if(code == 200)
                {

                    String message = jsonResponse.getString(mStartApplication.message);
                    mReceivedData = message;

                    Log.i("AFTER RESPONSE", "\n" + message);

                    isInternetPresent = mConnectionDetector.isConnectingToInternet();

                    if(isInternetPresent)
                    {
                        //SERVER GET MESSAGE
                        new SendStatus().execute();
                    }
                    else
                    {
                        //IF NO INTERNET LOCAL DATABASE UPDATE
                        mSendData = getSendData(mTemplateType, mToggleCurrentStatus);

                        String resultSettingUpdate = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
                                mSendData, mReceivedData , mSmsFormat, mNotSync);

                        // Relies on API_TYPE still equalling API_SEND_STATUS, because this path
                        // does not set it.
                        callbackReturn(resultSettingUpdate);
                    }

                } else {


                        // A socket failure closes the dialog and alerts, but leaves the toggle
                        // showing the unsent state.
                        mProgressDialog.dismiss();
                        String message = jsonResponse.getString(mStartApplication.message);
                        new AlertDialogView(getActivity(), getString(R.string.warning),message).show();

                    }

                }
            catch(JSONException ex)
            {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), ex.getMessage()).show();
            }
        }

    }

    //SERVICE TO CHANGE STATUS OF THE CONTROLLER

    private class SendStatus extends AsyncTask<String, Void, Void> {

        JSONObject jsonObject = new JSONObject();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Set on the main thread before the background work, so the reply is routed to
            // sendResponse.
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... params)
        {
            // Rebuilt from the current toggle state at send time; the reply arrives through the
            // registered callback rather than through this task's result.
            mSendData = getSendData(mTemplateType, mToggleCurrentStatus);

            mServiceConnector.updateSetting(mUserID,mShareUserID,mControllerID, mReferenceId, String.valueOf(mMenuSettingId)
                    ,mSendData,mReceivedData,mOperationMode,mSendSocketData);

            return null;
        }
    }

}//END OF THE VIEW TYPE 10 CLASS
