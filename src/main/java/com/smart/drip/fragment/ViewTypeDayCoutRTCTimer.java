/*
 * Lets the user edit a controller setting made of a one-character day count and an hour and minute
 * time, and send either part to the controller. Settings arrive as a JSON string in the fragment
 * arguments: the sms format supplies the two command prefixes, and the send data prefills the
 * fields. A send builds a command string. Then, by the stored operation mode, it hands off to a
 * voice call, posts the command through ServiceConnector, writes it to the local database when
 * offline, or first sends it over a Wi-Fi socket. Replies reach callbackReturn, which keeps the
 * sent values as the new previous ones on code 200 and otherwise restores the fields from them.
 */
package com.smart.drip.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
 * Receives web service replies through ServiceConnector.ServiceCallBack, registering itself with
 * the connector in getObjectCreation.
 */
public class ViewTypeDayCoutRTCTimer extends Fragment implements View.OnClickListener,ServiceConnector.ServiceCallBack{
    EditText etDayCount,etDayCountHour,etDayCountMins;
    ImageView ivSendDayCount,ivSendDayCountTimer;
    StartApplication mStartApplication;
    InputMethodManager mInputMethodManager;
    CommonMethods mCommonMethods;

    /**
     * This is the only request type the screen has. callbackReturn routes replies by API_TYPE,
     * which SendStatus and the offline paths set to this value before a reply is handled.
     */
    public final int API_SEND_STATUS=1;
    public int API_TYPE=API_SEND_STATUS;

    ProgressDialog mProgressDialog;

    Button btnCancel;
    ServiceConnector mServiceConnector;

    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent=false;
    /**
     * mSmsFirst and mSmsSecond hold the D001 and D002 entries of the sms format, used as prefixes
     * of the time command and the day count command.
     */
    String mControllerSimNumber="",mMenuItem="",mReferenceId="",mTemplateJson="",mTemplateType="",
            mSmsFormat="",mSendData="",mData="",mSendType="",mReceivedData="",mSmsFirst="",mSmsSecond="";
    /**
     * Each value has a current copy, holding what is being sent, and a previous copy, holding what
     * was last confirmed, so changePrevStatus can undo a failed send.
     */
    String mPrevDayCount="",mCurrentDayCount="",mPrevDayCountHour="",mCurrentDayCountHour="";
    String mPrevDayCountMins="",mCurrentDayCountMins="";
    String mUserID="",mShareUserID="",mControllerID="",mOperationMode="",mSendSocketData="";
    /**
     * mNotSync is the sync flag passed with every local database update in this class, marking
     * rows as not yet synced.
     */
    int mMenuSettingId=0,mSync=0,mNotSync=1;

    /**
     * Range and value of the number picker; nothing in this class assigns mMinimum, so the
     * picker's lower bound is 0.
     */
    int mMaximum,mMinimum,mCurrentNumber;

    SendSms smsObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.view_type_day_count_rtc_timer,null);
        // The order matters: widgets must exist before getIntentValues prefills them, and
        // getObjectCreation must create mStartApplication and mConnectionDetector, which
        // getViewData reads.
        getWidgetConfiguration(view);
        getObjectCreation();
        getIntentValues();
        return view;
    }

    @Override
    public void onResume() {
        // A new SendSms is created on each resume and stopped in onPause; since onPause always
        // follows onResume, smsObject is set when stopSms runs.
        smsObject=new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    private void getWidgetConfiguration(View view) {
        etDayCount=view.findViewById(R.id.et_smslimit);
        etDayCountHour=view.findViewById(R.id.from_hour_type);
        etDayCountMins=view.findViewById(R.id.from_mins_type);

        ivSendDayCountTimer=view.findViewById(R.id.img_send_type11);
        ivSendDayCount=view.findViewById(R.id.img_send_type1);
        btnCancel=view.findViewById(R.id.btn_cancel_type1);


        ivSendDayCountTimer.setOnClickListener(this);
        ivSendDayCount.setOnClickListener(this);
        etDayCountHour.setOnClickListener(this);
        etDayCountMins.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // The day count accepts at most one character, so with the checks in onClick a sent count
        // is a single character other than 0.
        etDayCount.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});
    }

    private void getObjectCreation() {
        mServiceConnector=new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector=new ConnectionDetector(getActivity());
        mCommonMethods=new CommonMethods();
        mStartApplication=new StartApplication();
        mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    private void getIntentValues() {
        // Missing preferences fall back to ids of "0", an empty SIM number and SMS mode.
        mUserID=PreferenceConnector.readString(getActivity(),"user_id","0");
        mShareUserID=PreferenceConnector.readString(getActivity(),"shareUserId","0");
        mControllerID=PreferenceConnector.readString(getActivity(),"controllerId","0");
        mControllerSimNumber=PreferenceConnector.readString(getActivity(),"controllerSimNumber","");
        mOperationMode=PreferenceConnector.readString(getActivity(),"operationMode","SMS");
        try{
            // Failures beyond JSONException, such as missing arguments, are caught here and only
            // logged, leaving the fields empty.
            mData=getArguments().getString("data");
            getViewData(mData);
        }catch (Exception e){
            Log.i("Exception",e.getMessage());
        }

    }

    private void getViewData(String mData) {
        try {
            JSONObject mJsonObject=new JSONObject(mData);
            mReferenceId=mJsonObject.getString(mStartApplication.referenceId);
            mMenuItem=mJsonObject.getString(mStartApplication.menuItem);
            mMenuSettingId=mJsonObject.getInt(mStartApplication.menuSettingId);
            mTemplateJson=mJsonObject.getString(mStartApplication.templateJson);
            mSmsFormat=mJsonObject.getString(mStartApplication.smsFormat);
            mReceivedData=mJsonObject.getString(mStartApplication.receivedData);
            mTemplateType=mJsonObject.getString(mStartApplication.templateType);
            mSendData=mJsonObject.getString(mStartApplication.sendData);
            // Both D001 and D002 must be present; a missing key throws JSONException, which skips
            // the prefill and the database update below.
            JSONObject mJsonObjectSms=new JSONObject(mSmsFormat);
            mSmsFirst=mJsonObjectSms.getString("D001");
            mSmsSecond=mJsonObjectSms.getString("D002");
            if(!mSendData.equals("")){
                JSONObject mJsonObjectData=new JSONObject(mSendData);
                // Only setting id 108 prefills. The keys read here are the ones getSendData
                // writes, so saved send data reloads into the fields. Previous and current start
                // equal, so a failed first send restores the loaded values.
                if(mMenuSettingId==108){
                    mPrevDayCount=mJsonObjectData.getString(mStartApplication.dayCount);
                    mPrevDayCountHour=mJsonObjectData.getString(mStartApplication.hour);
                    mPrevDayCountMins=mJsonObjectData.getString(mStartApplication.minutes);
                    mCurrentDayCount=mPrevDayCount;
                    mCurrentDayCountHour=mPrevDayCountHour;
                    mCurrentDayCountMins=mPrevDayCountMins;
                    etDayCount.setText(mCurrentDayCount);
                    etDayCountHour.setText(mCurrentDayCountHour);
                    etDayCountMins.setText(mCurrentDayCountMins);
                    // Puts the cursor after the loaded character.
                    etDayCount.setSelection(mCurrentDayCount.length());

                }
            }

            // With a connection, the loaded values are written back to the local database marked
            // not synced.
            isInternetPresent=mConnectionDetector.isConnectingToInternet();
            if(isInternetPresent){
                DataBaseHelper.updateSetting(getActivity(),mUserID,mControllerID,mReferenceId,String.valueOf(mMenuSettingId),
                        mSendData,mReceivedData,mSmsFormat,mNotSync);
            }

        } catch (JSONException e) {
            Log.e("JSONException",e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_cancel_type1:
                hideSoftInput(view);
                // Cancel closes the whole host activity, not only this fragment.
                getActivity().finish();
                break;
            case R.id.img_send_type1:
                hideSoftInput(view);
                // Empty and "0" are both rejected with the same warning. Only the day count is
                // updated before sending, so mCurrentDayCountHour and mCurrentDayCountMins keep
                // their earlier values in the saved data.
                if(etDayCount.getText().toString().trim().equals("")){
                    new AlertDialogView(getActivity(),getString(R.string.warning),getString(R.string.smsEmpty)).show();
                }else if(etDayCount.getText().toString().trim().equals("0")){
                    new AlertDialogView(getActivity(),getString(R.string.warning),getString(R.string.smsEmpty)).show();
                }else{
                    mCurrentDayCount=etDayCount.getText().toString().trim();
                    mSendType="1";
                    sendStatus();
                }
                break;
            case R.id.from_hour_type:
                showNumberPicker("Hours",etDayCountHour.getText().toString().trim(),etDayCountHour);
                break;
            case R.id.from_mins_type:
                showNumberPicker("Minutes",etDayCountMins.getText().toString().trim(),etDayCountMins);
                break;
            case R.id.img_send_type11:
                inputValidationTypeA();
                break;
        }
    }

    public void showNumberPicker(String mTitle,String mContent,EditText mEditText){
        // An empty field opens the picker at 0; text that is not a whole number makes
        // Integer.valueOf throw.
        if(!mContent.equals("")){
            mCurrentNumber=Integer.valueOf(mContent);
        }else{
            mCurrentNumber=0;
        }
        // Hours run 0 to 23; any other title gets a 0 to 59 range.
        if(mTitle.equals("Hours")){
            mMaximum=23;
        }else{
            mMaximum=59;
        }
        final Dialog dialog=new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_number_picker);
        Button btnOk=dialog.findViewById(R.id.btn_popup_save);
        Button btnCancel=dialog.findViewById(R.id.btn_popup_cancel);
        TextView mTvDialogHeader=dialog.findViewById(R.id.tv_popup_header);
        mTvDialogHeader.setText(mTitle);


        NumberPicker numberPicker=dialog.findViewById(R.id.number_picker);
        numberPicker.setMaxValue(mMaximum);
        numberPicker.setMinValue(mMinimum);
        numberPicker.setValue(mCurrentNumber);

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The last scrolled value is kept in the shared mCurrentNumber, which OK writes
                // back and the next showNumberPicker call resets.
                mCurrentNumber=newVal;
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, picking 7 writes "7", whose length of 1 leads to "07"; picking 15
                // stays "15".
                mEditText.setText(""+mCurrentNumber);
                // pad single digits to two characters
                if(mEditText.length()==1){
                    mEditText.setText("0"+mCurrentNumber);
                }
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    private void inputValidationTypeA() {
        // Blank hour or minute fields are filled with "00" on screen before the check, so a blank
        // counts as zero; when both are 00 the send is refused with a warning.
        if(etDayCountHour.getText().toString().trim().isEmpty()){
            etDayCountHour.setText("00");
        }
        if(etDayCountMins.getText().toString().trim().isEmpty()){
            etDayCountMins.setText("00");
        }
        if(etDayCountHour.getText().toString().equals("00") && etDayCountMins.getText().toString().equals("00") ){
            new AlertDialogView(getActivity(),getString(R.string.warning),getString(R.string.smsEmpty)).show();
        }else{
            mCurrentDayCountHour=etDayCountHour.getText().toString();
            mCurrentDayCountMins=etDayCountMins.getText().toString();
            mSendType="2";
            sendStatus();
        }
    }

    private void sendStatus() {
        if(mSendType.equals("1")){
            // Day count command: with prefix P and count 3 this builds "P,3,", trailing comma
            // included.
            mSendSocketData=mSmsSecond+","+etDayCount.getText().toString()+",";
        }else{
            // Time command joins hour and minutes with no separator, so picker values 06 and 30
            // give "P,0630".
            mSendSocketData=mSmsFirst+","+etDayCountHour.getText().toString()+etDayCountMins.getText().toString();
        }
        // Voice call mode sends nothing and only passes the SIM number to voiceCallOperationMode;
        // modes other than voice call, SMS, WAP and WPS do nothing.
        if(!mOperationMode.equals(getString(R.string.voicecall))) {
            if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
                // The dialog shown here is dismissed by sendResponse, or by SendSocketData when
                // the socket exchange fails.
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    new SendStatus().execute();
                } else {
                    // Offline, the values are saved locally as not synced, and the database result
                    // string goes through callbackReturn as if it were a server reply, so it must
                    // be JSON with a code and a message.
                    mSendData = getSendData(mTemplateType, mCurrentDayCount,
                            mCurrentDayCountHour, mCurrentDayCountMins);
                    String mResult = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                            String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                    API_TYPE = API_SEND_STATUS;
                    callbackReturn(mResult);
                }
            } else if (mOperationMode.equals(getActivity().getString(R.string.wap)) ||
                    mOperationMode.equals(getActivity().getString(R.string.wps))) {
                // isInternetPresent is refreshed here, but the socket send runs regardless;
                // SendSocketData checks the connection again after the controller replies.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                new SendSocketData().execute();
            }
        }else{
            mCommonMethods.voiceCallOperationMode(getActivity(),mControllerSimNumber);

        }
    }

  //****************************  WEBSERVICE SMS *************************************//
    @Override
    public void callbackReturn(String result) {
        // Reached from ServiceConnector and directly from the offline paths; replies are handled
        // only while API_TYPE equals API_SEND_STATUS.
        if(API_TYPE==API_SEND_STATUS){
            sendResponse(result);
        }
    }

    private void sendResponse(String result) {
        // Relies on sendStatus having shown mProgressDialog, which holds for every caller in this
        // class.
        mProgressDialog.dismiss();
        StartApplication mStartApplication=new StartApplication();
        try {
            JSONObject mJsonObject=new JSONObject(result);
            int mCode=mJsonObject.getInt(mStartApplication.code);
            String mMessage=mJsonObject.getString(mStartApplication.message);
            // On success the values are saved locally as not synced, but only when a connection is
            // present, and become the mPrev values a later failure reverts to.
            if(mCode==200){
                SendSms.sendToastSms(getActivity(),mMenuItem+getActivity().getString(R.string.juz_sms_sent));
                mPrevDayCount=mCurrentDayCount;
                mPrevDayCountHour=mCurrentDayCountHour;
                mPrevDayCountMins=mCurrentDayCountMins;
                mSendData=getSendData(mTemplateType, mCurrentDayCount, mCurrentDayCountHour,mCurrentDayCountMins);
                isInternetPresent=mConnectionDetector.isConnectingToInternet();
                if(isInternetPresent){
                    DataBaseHelper.updateSetting(getActivity(),mUserID,mControllerID,mReferenceId,String.valueOf(mMenuSettingId),
                            mSendData,mReceivedData,mSmsFormat,mNotSync);
                }
            }else if(mCode==502){
                // Code 502 and every other non-200 code take the same path: revert the fields to
                // the last confirmed values and show the server message.
                changePrevStatus();
                new AlertDialogView(getActivity(),getString(R.string.warning),mMessage).show();
            }else{
                changePrevStatus();
                new AlertDialogView(getActivity(),getString(R.string.warning),mMessage).show();
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON, or that lacks a code or message, also reverts the
            // fields.
            changePrevStatus();
            new AlertDialogView(getActivity(),getString(R.string.warning),e.getMessage()).show();
        }
    }

    //***************************** WIFI SERVER CODE STARTS**********************//
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Runs the socket exchange off the main thread and returns its reply string to
            // onPostExecute.
            return WifiSocket.getSocketReceive(getActivity(),mSendSocketData);
        }

        @Override
        protected void onPostExecute(String socketReceivedData) {
            super.onPostExecute(socketReceivedData);
            StartApplication mStartApplication=new StartApplication();
            try {
                JSONObject mJsonObject=new JSONObject(socketReceivedData);
                int mCode=mJsonObject.getInt(mStartApplication.code);

                if(mCode==200) {
                    String mCurrentStatus = mJsonObject.getString(mStartApplication.message);
                    // On 200 the controller's message becomes mReceivedData, which the server post
                    // or local save then stores with the send data; the progress dialog stays up
                    // for sendResponse to dismiss.
                    mReceivedData = mCurrentStatus;
                    Log.i("AFTER RESPONSE","\n"+mReceivedData);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        mSendData = getSendData(mTemplateType, mCurrentDayCount, mCurrentDayCountHour,mCurrentDayCountMins);
                        String mResult = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                                String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(mResult);
                    }
                }else{
                    // Socket failures dismiss the dialog and warn, but do not call
                    // changePrevStatus, so the fields keep the unsent values.
                    mProgressDialog.dismiss();
                    String mMessage = mJsonObject.getString(mStartApplication.message);
                    new AlertDialogView(getActivity(),getString(R.string.warning),mMessage).show();
                }

            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(),getString(R.string.warning),e.getMessage()).show();
            }
        }
    }

   private class SendStatus extends AsyncTask<String, Void, Void> {

        JSONObject jsonObject = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the request, so the reply is routed to sendResponse.
            API_TYPE=API_SEND_STATUS;
        }
        @Override
        protected Void doInBackground(String... params) {
            // Rebuilds the send data from the current values on the background thread and posts it
            // with the received data, the mode and the raw command. The task returns nothing; the
            // reply is handled through callbackReturn.
            mSendData=getSendData(mTemplateType, mCurrentDayCount, mCurrentDayCountHour,mCurrentDayCountMins);
            mServiceConnector.updateSetting(mUserID,mShareUserID,mControllerID,mReferenceId,
                    String.valueOf(mMenuSettingId),mSendData,mReceivedData,mOperationMode,mSendSocketData);
            return null;
        }
    }

    //***************************** WIFI SERVER CODE ENDS**********************//
    private void hideSoftInput(View v) {
        // Hides the keyboard only when an input method is accepting text.
        if(mInputMethodManager.isAcceptingText()){
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
        }
    }


    private void changePrevStatus() {
        // Restores all three values and their fields, even when only one of the two commands was
        // sent.
        mCurrentDayCount=mPrevDayCount;
        mCurrentDayCountMins=mPrevDayCountMins;
        mCurrentDayCountHour=mPrevDayCountHour;
        etDayCount.setText(mCurrentDayCount);
        etDayCountHour.setText(mCurrentDayCountHour);
        etDayCountMins.setText(mCurrentDayCountMins);
    }

    private String getSendData(String templateType, String status,
                               String hour,String minutes ) {
        StartApplication mStartApplication=new StartApplication();
        JSONObject mJsonObject=new JSONObject();
        try {
            // On a JSONException the error is logged and the object built so far is returned, so
            // the result is always a JSON string.
            mJsonObject.put(mStartApplication.type,templateType);
            mJsonObject.put(mStartApplication.dayCount,status);
            mJsonObject.put(mStartApplication.hour,hour);
            mJsonObject.put(mStartApplication.minutes,minutes);
        } catch (JSONException e) {
            Log.e("JSONException",e.getMessage());
        }
        return mJsonObject.toString();
    }
}
