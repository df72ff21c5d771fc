/*
 * Fragment for one light unit. It lets the user flip an on/off image, then either send that state
 * to a controller or ask the controller for its current state, using voice call, SMS or a WiFi
 * socket according to the stored operation mode. onCreateView binds the widgets, creates the
 * helpers and parses the unit's JSON argument into string fields. Button clicks set mSendType ("1"
 * send, "2" view) and call sendStatus, which picks the channel. Replies end in SendStatus (server
 * update when online) or in a local DataBaseHelper.updateSetting plus callbackReturn, and
 * sendResponse then keeps or rolls back the toggle state. Three toggle fields are shared:
 * mDefaultToggleState is the last confirmed state, mToggleChangeState follows the image, and
 * mToggleState is what gets sent.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Light toggle unit: switch on/off and view the current state
 */
public class ViewType4 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack{
    // Widgets
    Button btnLSend,btnLViewLights,btnLCancel;
    TextView tvResponseMessage;
    ImageView imgLToggleStatus;
    /**
     * Hidden when the widgets are set up and made visible only when a controller reply or error
     * text is shown in tvResponseMessage.
     */
    LinearLayout llControllerResponseLay;
    // Strings
    String  mControllerSimNumber = "",mMenuItem="", mReferenceId = "",mTemplateJson="",mTemplateType="",
            mSmsFormat="",mSendData = "", mData = "",mReceivedData="",mSmsOn="",mSmsOff="",mSmsState="",
            mToggleState="0",mDefaultToggleState="0",mToggleChangeState="0",mSendType="",
            mUserID="",mShareUserID="",mControllerID="",mOperationMode="",mSendSocketData="";
    // Integers
    int mMenuSettingId = 0,mTryAttempt=0,mSync=0,mNotSync=1;
    /**
     * callbackReturn forwards a result only while this equals API_SEND_STATUS. It starts at 1 and
     * is only ever assigned API_SEND_STATUS, so every result reaching callbackReturn is forwarded.
     */
    public int API_TYPE = 1;
    // Objects
    StartApplication mStartApplication;
    SendSms smsObject;
    ProgressDialog mProgressDialog;
    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;
    ServiceConnector mServiceConnector;
    CommonMethods mCommonMethods;
    /**
     * Carries the 2-second SMS poll posted by CheckSMSReceived; onDestroyView clears it.
     */
    Handler mPollHandler = new Handler();
    // Final variables
    public final int API_SEND_STATUS = 1;

    //FRAGMENT LIFECYCLE
    @Override
    public void onResume() {
        // A new SendSms is created on every resume, and onPause stops it, so pause relies on
        // resume having created it first.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }
    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }
    @Override
    public void onDestroyView() {
        // The null token removes every pending callback and message, so no queued poll runnable
        // runs against the widgets of a destroyed view.
        mPollHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: getViewData (called from getIntentValues) sets the toggle image and uses
        // mStartApplication and mConnectionDetector, so widgets and helpers must exist before the
        // arguments are parsed.
        View mViewLay = inflater.inflate(R.layout.view_type4, null);
        //WIDGET CONFIGURATION
        getWidgetConfiguration(mViewLay);
        //OBJECT CREATION
        getObjectCreation();
        //GET INTENT VALUES
        getIntentValues();
        return mViewLay;
    }
    /**
     * All widget configuration and click listeners
     * @param mViewLay
     */
    private void getWidgetConfiguration(View mViewLay) {
        //IMAGE VIEW
        imgLToggleStatus = (ImageView) mViewLay.findViewById(R.id.img_toggle_type4);
        //BUTTON
        btnLSend = (Button) mViewLay.findViewById(R.id.btn_send_type4);
        // The button with id btn_submit_type4 is the one onClick treats as the view-state request
        // (mSendType "2").
        btnLViewLights= (Button) mViewLay.findViewById(R.id.btn_submit_type4);
        btnLCancel= (Button) mViewLay.findViewById(R.id.btn_cancel_type4);
        //LINEAR LAYOUT
        llControllerResponseLay= (LinearLayout) mViewLay.findViewById(R.id.bottomLay);
        tvResponseMessage = (TextView) mViewLay.findViewById(R.id.tv_messgae);
        //BUTTON CLICK LISTENER
        imgLToggleStatus.setOnClickListener(this);
        btnLSend.setOnClickListener(this);
        btnLViewLights.setOnClickListener(this);
        btnLCancel.setOnClickListener(this);
        //HIDE LAYOUT
        llControllerResponseLay.setVisibility(View.GONE);
    }
    /**
     * Creating instance for objects and initialize
     */
    private void getObjectCreation() {
        //SERVICE CONNECTOR
        mServiceConnector=new ServiceConnector();
        // The connector then registers this fragment as its callback, so server replies arrive in
        // callbackReturn; mStartApplication supplies the JSON key names used by getViewData.
        mCommonMethods=new CommonMethods();
        //THIS FRAGMENT IS REGISTERED AS CALLBACK
        mServiceConnector.registerCallback(this);
        //CONNECTION DETECTOR
        mConnectionDetector=new ConnectionDetector(getActivity());
        //START APPLICATION
        mStartApplication=new StartApplication();
    }
    /**
     * Getting values of clicked view during intent
     */
    private void getIntentValues() {
        // Defaults are "0" for ids, an empty SIM number and "SMS" for the mode. sendStatus
        // compares the mode with the voicecall, sms, wap and wps string resources; a value
        // matching none of them picks a payload and then does nothing else.
        mUserID= PreferenceConnector.readString(getActivity(),"user_id","0");
        mShareUserID= PreferenceConnector.readString(getActivity(),"shareUserId","0");
        mControllerID= PreferenceConnector.readString(getActivity(),"controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mOperationMode= PreferenceConnector.readString(getActivity(),"operationMode","SMS");
        // A missing argument bundle or "data" entry, or any non-JSON exception thrown while
        // parsing, is caught here and logged, so the fields keep their initial values and the
        // toggle stays "0".
        try{
            mData=getArguments().getString("data");
            //CALLING METHOD FOR GETTING VIEW VALUES
            getViewData(mData);
        }catch (Exception e){
            Log.i("Exception",e.getMessage());
        }
    }
    /**
     * Getting values of each view and customize according to the unit
     * @param data assign data to parse and get values corresponding to the unit
     */
    private void getViewData(String data) {
        try{
            // getString and getInt throw JSONException on a missing key, which ends the method
            // early. For example, a missing receivedData key leaves the image, the toggle fields
            // and the database row untouched.
            JSONObject mJsonObject=new JSONObject(data);
            //UNIT REFRENCE ID
            mReferenceId=mJsonObject.getString(mStartApplication.referenceId);
            //UNIT NAME
            mMenuItem=mJsonObject.getString(mStartApplication.menuItem);
            //UNIT ID
            mMenuSettingId=mJsonObject.getInt(mStartApplication.menuSettingId);
            //TEMPLATE *.json FILE
            mTemplateJson=mJsonObject.getString(mStartApplication.templateJson);
            //SMS FORMAT
            mSmsFormat=mJsonObject.getString(mStartApplication.smsFormat);
            //TEMPLATE TYPE
            mTemplateType=mJsonObject.getString(mStartApplication.templateType);
            //SEND DATA
            mSendData=mJsonObject.getString(mStartApplication.sendData);
            //RECEIVED DATA
            mReceivedData=mJsonObject.getString(mStartApplication.receivedData);

            // DESIGNATED TO SPECIFIC UNIT ID
            if(mMenuSettingId==116) {
                //SMS FORMAT
                JSONObject mLightFormatJObj = new JSONObject(mSmsFormat);
                // The three SMS texts are read only when the unit id is 116. For any other id,
                // mSmsOn, mSmsOff and mSmsState stay empty, so the socket payload chosen in
                // sendStatus is empty too.
                mSmsOn = mLightFormatJObj.getString("LSET001");
                mSmsOff = mLightFormatJObj.getString("LSET002");
                mSmsState = mLightFormatJObj.getString("LSET003");
            }
            //SEND DATA
            if (mSendData.equals("")) {
                // An empty sendData means no saved state: the off image is shown and all three
                // toggle fields stay "0".
                imgLToggleStatus.setImageResource(R.drawable.off_light);
            } else {
                //SEND DATA PARSING
                JSONObject sendDataJson=new JSONObject(mSendData);
                //TOGGLE STATUS
                mDefaultToggleState = sendDataJson.getString(mStartApplication.toggleStatus);
                // All three toggle fields start equal, so a freshly opened screen has no pending
                // change. A stored value other than "1" or "0" leaves the layout's default image
                // in place.
                mToggleChangeState = mDefaultToggleState;
                mToggleState=mDefaultToggleState;
                //TOGGLE STATUS APPROPRIATE IMAGES FOR THE STATUS
                if (mToggleState.equals("1")) {
                    imgLToggleStatus.setImageResource(R.drawable.on_light);
                } else if (mToggleState.equals("0")) {
                    imgLToggleStatus.setImageResource(R.drawable.off_light);
                }
            }
            //DATABASE UPDATE OPERATION
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            // Only when online is the stored row rewritten from the argument values, flagged with
            // mSync (0); offline, nothing is written here.
            if(isInternetPresent){
                DataBaseHelper.updateSetting(getActivity(),mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData,mSmsFormat, mSync);
            }
        }catch (JSONException e){
            Log.e("JSONException",e.getMessage());
        }
    }
    /**
     * Send the data through voice call, sms or wifi socket
     * Initialize the ProgressDialog
     */
    private void sendStatus() {
        // Choice of payload: a send picks the on or off text by mToggleState, and a view always
        // uses the state text. For example, tap the image to on, then press send: mToggleState
        // becomes "1" and mSendSocketData becomes mSmsOn.
        if(mSendType.equals("1")){
            // ON TOGGLE STATUS
            if(mToggleState.equals("1")){
                mSendSocketData=mSmsOn;
                // OFF TOGGLE STATUS
            }else if(mToggleState.equals("0")){
                mSendSocketData=mSmsOff;
            }
        }else{
            mSendSocketData=mSmsState;
        }
        // Voice call mode only passes the SIM number to CommonMethods. No dialog is shown and no
        // state is updated, so the pending toggle stays as it is.
        if(mOperationMode.equals(getString(R.string.voicecall))){
            mCommonMethods.voiceCallOperationMode(getActivity(),mControllerSimNumber);
        }else if(mOperationMode.equals(getActivity().getString(R.string.sms))){
            if(mSendType.equals("1")){
                // The SMS send path shows the dialog first, because every outcome reaches
                // sendResponse, which dismisses it.
                mProgressDialog = ProgressUtil.showDialog(getActivity(),getString(R.string.loading_message));
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                // Online, the state goes to the server through SendStatus. Offline, it is saved
                // locally with mNotSync (1) so the row stays marked as unsynced, and the local
                // result goes through the same callbackReturn path as a server reply.
                if(isInternetPresent){
                    new SendStatus().execute();
                }else{
                    mSendData = getSendData(mTemplateType,mToggleState);
                    String result = DataBaseHelper.updateSetting(getActivity(),mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData,mSmsFormat,mNotSync);
                    // This must be set before callbackReturn, because callbackReturn ignores any
                    // other API_TYPE.
                    API_TYPE=API_SEND_STATUS;
                    callbackReturn(result);
                }
            }else{
                // In SMS mode a view request goes to sendToController, which polls for the
                // controller's reply SMS.
                sendToController();
            }
        }else if(mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))){
            // WAP and WPS both use the socket. isInternetPresent is refreshed here and read again
            // by the socket tasks after the exchange.
            mProgressDialog = ProgressUtil.showDialog(getActivity(),getString(R.string.loading_message));
            isInternetPresent=mConnectionDetector.isConnectingToInternet();
            if(mSendType.equals("1")){
                new SendSocketData().execute();
            }else{
                new ViewSocketData().execute();
            }
        }
    }
    /**
     * Sending smsData to controller
     */
    private void sendToController() {
        // The poll below reads these two preference keys, so they are reset first to keep an
        // earlier reply from being taken as the answer to this request.
        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "smsReceived", false);
        PreferenceConnector.writeString(getActivity().getApplicationContext(), "smsBody", "");
        mProgressDialog = ProgressUtil.showDialog(getActivity(),getString(R.string.loading_message));
        // When online, a SendStatus also starts at once. Its result reaches sendResponse through
        // callbackReturn while the polling carries on.
        if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
        // The attempt counter is reset before the first scheduled check so the 60-attempt limit
        // applies per request.
        mTryAttempt=0;
        CheckSMSReceived();
    }
    /**
     * Checking and displaying the sms received
     */
    private void CheckSMSReceived() {
        // Each call counts one attempt and schedules one check. A check that finds nothing calls
        // this method again, so there are at most 60 checks about 2 seconds apart, roughly 120
        // seconds in total.
        mTryAttempt++;
        Log.i(mMenuItem,""+mTryAttempt);
        Runnable pocket =new Runnable() {
            @Override
            public void run() {
                // Once the flag is set, the body is read and then cleared. An empty body leaves
                // mReceivedData as it was, but the state is still saved or sent.
                if (PreferenceConnector.readBoolean(getActivity().getApplicationContext(), "smsReceived", false)) {
                    String smsBody = PreferenceConnector.readString(getActivity(), "smsBody", "");
                    PreferenceConnector.writeString(getActivity(),"smsBody","");
                    if (!smsBody.equals("")) {
                        // The reply text is shown only for view requests ("2"); for a send, it is
                        // only stored as mReceivedData.
                        if(mSendType.equals("2")){
                            llControllerResponseLay.setVisibility(View.VISIBLE);
                            tvResponseMessage.setText(smsBody);
                        }
                        mReceivedData=smsBody;
                    }
                    //SMS RECEIVED AND UPDATION DONE
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        mSendData = getSendData(mTemplateType,mToggleState);
                        String result = DataBaseHelper.updateSetting(getActivity(),mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat,mNotSync);
                        API_TYPE=API_SEND_STATUS;
                        callbackReturn(result);
                    }
                }else if(mTryAttempt>=60){
                    mProgressDialog.dismiss();
                    new AlertDialogView(getActivity(),getString(R.string.warning),getString(R.string.controller_reponse_failed)).show();
                }else if(SendSms.smsFailed){
                    mProgressDialog.dismiss();
                }else {
                    //KEEP ITERATE UNTIL SMS RECEIVED
                    CheckSMSReceived();
                }
            }
        };
        // 2000 ms between checks.
        mPollHandler.postDelayed(pocket, 2000L);
    }
    /**
     * Read the state from the Controller over the socket using an AsyncTask class
     */
    private class ViewSocketData extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... strings) {
            // Runs off the UI thread; the returned text is parsed on the UI thread in
            // onPostExecute as JSON with code and message keys.
            return WifiSocket.getSocketReceive(getActivity(),mSendSocketData);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // This local instance hides the field and is used only for key names.
            StartApplication mStartApplication=new StartApplication();
            try{
                JSONObject jsonObject=new JSONObject(result);
                int code=jsonObject.getInt(mStartApplication.code);
                // With code 200, the message is shown and kept as mReceivedData, then saved
                // through the same online or offline split as the SMS path. API_TYPE is not set in
                // the offline branch, but it only ever holds API_SEND_STATUS, so callbackReturn
                // still forwards the result.
                if(code==200){
                    llControllerResponseLay.setVisibility(View.VISIBLE);
                    String message=jsonObject.getString(mStartApplication.message);
                    tvResponseMessage.setText(message);
                    mReceivedData=message;
                    Log.i("AFTER RESPONSE","\n"+message);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if(isInternetPresent){
                        new SendStatus().execute();
                    }else{
                        mSendData = getSendData(mTemplateType,mToggleState);
                        String result1 = DataBaseHelper.updateSetting(getActivity(),mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData,mSmsFormat,mNotSync);
                        callbackReturn(result1);
                    }
                }else{
                    String message=jsonObject.getString(mStartApplication.message);
                    // Any other code only closes the dialog and shows the message; a view request
                    // never changes the toggle fields, so nothing is rolled back.
                    mProgressDialog.dismiss();
                    llControllerResponseLay.setVisibility(View.VISIBLE);
                    tvResponseMessage.setText(message);
                }
            }catch (JSONException e){
                // Non-JSON socket text lands here and its parse error message is shown in the
                // response area.
                mProgressDialog.dismiss();
                llControllerResponseLay.setVisibility(View.VISIBLE);
                tvResponseMessage.setText(e.getMessage());
            }
        }
    }
    /**
     * Send Socket data to the Controller using an AsyncTask class
     */
    private class SendSocketData extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... voids) {
            return WifiSocket.getSocketReceive(getActivity(),mSendSocketData);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication mStartApplication=new StartApplication();
            try{
                JSONObject jsonObject=new JSONObject(result);
                int code=jsonObject.getInt(mStartApplication.code);
                // On success nothing is shown yet; sendResponse later confirms the state and shows
                // the toast.
                if(code==200){
                    String message=jsonObject.getString(mStartApplication.message);
                    mReceivedData=message;
                    Log.i("AFTER RESPONSE","\n"+message);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if(isInternetPresent){
                        new SendStatus().execute();
                    }else{
                        mSendData = getSendData(mTemplateType,mToggleState);
                        String result1 = DataBaseHelper.updateSetting(getActivity(),mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData,mSmsFormat,mNotSync);
                        callbackReturn(result1);
                    }
                }else{
                    // A non-200 code returns the image and both pending fields to the last
                    // confirmed state before the warning.
                    mProgressDialog.dismiss();
                    changeImageToPrevStatus();
                    String message=jsonObject.getString(mStartApplication.message);
                    new AlertDialogView(getActivity(),getString(R.string.warning),message).show();
                }
            }catch (JSONException e){
                // A parse failure only warns; the pending toggle state is kept as it was.
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(),getString(R.string.warning),e.getMessage()).show();
            }
        }
    }
    /**
     * Click events for all views
     * @param view to identify the clicked view
     */
    @Override
    public void onClick(View view) {
        // Each case ends with break, so one click runs one action.
        switch (view.getId()){
            // TOGGLE IMAGE
            case R.id.img_toggle_type4:{
                // TOGGLE IMAGE IS IN OF
                if(mToggleChangeState.equals("0")){
                    //CHANGE THE IMAGE TO ON STATIC
                    imgLToggleStatus.setImageResource(R.drawable.on_light);
                    //CHANGE THE TOGGLE STATUS
                    mToggleChangeState="1";

                    // TOGGLE IMAGE IS IN ON
                }else if(mToggleChangeState.equals("1")){
                    //CHANGE THE IMAGE TO OFF STATIC
                    imgLToggleStatus.setImageResource(R.drawable.off_light);
                    //CHANGE THE TOGGLE STATUS
                    mToggleChangeState="0";
                }
                // Tapping the image changes only the image and mToggleChangeState; nothing is sent
                // until the send button. From a confirmed "0", two taps give "1" and then "0"
                // again.
                break;
            }

            // SEND BUTTON
            case R.id.btn_send_type4:{
                // Copying mToggleChangeState into mToggleState commits the pending choice for
                // sending, while mDefaultToggleState keeps the last confirmed value for a
                // rollback.
                mSendType="1";
                mToggleState=mToggleChangeState;
                sendStatus();
                break;
            }

            // VIEW LIGHTS BUTTON
            case R.id.btn_submit_type4:{
                // No copy is made here, so a tap that hasn't been sent stays pending and the view
                // request carries the last sent or confirmed state.
                mSendType="2";
                sendStatus();
                break;
            }
            // CANCEL BUTTON
            case R.id.btn_cancel_type4:{
                // Cancel finishes the host activity, not just this fragment.
                getActivity().finish();
                break;
            }
        }
    }
    /**
     * Getting callback returned result from Service and Socket
     * @param result holds the response of the class
     */
    @Override
    public void callbackReturn(String result) {
        // A reply that arrives after the page was left has no screen to update.
        if(getActivity()==null)
            return;
        // Results tagged with any other API type are dropped.
        if(API_TYPE==API_SEND_STATUS)
            sendResponse(result);
    }
    /**
     * Getting the response of Send Data and show the results
     * @param response the result of the response
     */
    private void sendResponse(String response){
        //PROGRESS DIALOG DISMISS
        mProgressDialog.dismiss();
        // The dialog is dismissed before parsing, so every outcome below closes it; the local
        // instance supplies key names only.
        StartApplication mStartApplication=new StartApplication();
        try{
            JSONObject jsonObject=new JSONObject(response);
            int code=jsonObject.getInt(mStartApplication.code);
            String message=jsonObject.getString(mStartApplication.message);
            // Code 200 confirms the request. Toasts are shown only for unit id 116: the on or off
            // text for a send, the view text otherwise.
            if(code==200){
                if(mSendType.equals("1")){
                    // FOR LIGHT UNIT ID
                    if(mMenuSettingId==116){
                        // TOGGLE STATUS IS ON
                        if(mToggleState.equals("1"))
                            SendSms.sendToastSms(getActivity(),mMenuItem+getActivity().getString(R.string.on_sms_sent));

                            // TOGGLE STATUS IS OFF
                        else if(mToggleState.equals("0"))
                            SendSms.sendToastSms(getActivity(),mMenuItem+getActivity().getString(R.string.off_sms_sent));
                    }
                }else{
                    // FOR LIGHT UNIT ID
                    if(mMenuSettingId==116)
                        SendSms.sendToastSms(getActivity(),"View " +mMenuItem+getActivity().getString(R.string.view_sms_sent));

                }

                // TOGGLE STATUS
                mDefaultToggleState = mToggleState;
                // The sent state becomes the confirmed one and mSendData is rebuilt from it; when
                // online, the row is saved with mSync. For example, after sending "1" with code
                // 200, mDefaultToggleState is "1", so a later failure rolls back to "1".
                mSendData = getSendData(mTemplateType,mToggleState);
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if(isInternetPresent){
                    DataBaseHelper.updateSetting(getActivity(),mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData,mSmsFormat,mSync);
                }
            }else if(code==502){
                //CHANGE THE IMAGE TO PREVIOUS STATUS
                changeImageToPrevStatus();
                // Code 502 and every other non-200 code are handled the same way: roll back and
                // show the server message.
                new AlertDialogView(getActivity(),getString(R.string.warning),message).show();
            }else{
                //CHANGE THE IMAGE TO PREVIOUS STATUS
                changeImageToPrevStatus();
                new AlertDialogView(getActivity(),getString(R.string.warning),message).show();
            }
        }catch (JSONException e){
            //CHANGE THE IMAGE TO PREVIOUS STATUS
            changeImageToPrevStatus();
            new AlertDialogView(getActivity(),getString(R.string.warning),e.getMessage()).show();
        }
    }
    /**
     * Changing Toggle image according to the Status and error result
     */
    private void changeImageToPrevStatus() {
        // Both the sent value and the image's pending value go back to the last confirmed state,
        // and the image is redrawn to match it.
        mToggleState=mDefaultToggleState;
        mToggleChangeState=mDefaultToggleState;
        if (mToggleChangeState.equals("1")) {
            imgLToggleStatus.setImageResource(R.drawable.on_light);
        } else if (mToggleChangeState.equals("0")) {
            imgLToggleStatus.setImageResource(R.drawable.off_light);
        }
    }
    /**
     * Sending Send Data as per the Template Type
     * @param templateType templateType value
     * @param toggleStatus ToggleStatus value
     * @return result as a String
     */
    private String getSendData(String templateType, String toggleStatus) {
        // TEMPLATE TYPE SENDDATA
        String data = "";
        // Builds a two-key object holding the toggle status and template type under the
        // StartApplication key names. A failed put is only logged, so the object's text is still
        // returned, possibly with fewer keys.
        StartApplication mStartApplication=new StartApplication();
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put(mStartApplication.toggleStatus,toggleStatus);
            jsonObject.put(mStartApplication.type,templateType);
        }catch (JSONException e){
            Log.e("JSONException",e.getMessage());
        }
        data=jsonObject.toString();
        return data;
    }
    /**
     * Send Status data to the server using an AsyncTask class
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {
        JSONObject mJsonObject = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so API_TYPE is already set when
            // the reply reaches callbackReturn.
            API_TYPE = API_SEND_STATUS;
        }
        @Override
        protected Void doInBackground(String... params) {
            // mSendData is rebuilt from mToggleState on the background thread and passed, with the
            // received data, operation mode and socket payload, to the connector, which has this
            // fragment registered as its callback.
            mSendData = getSendData(mTemplateType,mToggleState);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData,mOperationMode,mSendSocketData);
            return null;
        }
    }
}
