/*
 * Edits four numeric values for one program of a drip controller and sends them, or asks the
 * controller for its current values, over voice call, SMS or a Wi‑Fi socket, chosen by the stored
 * operation mode. On creation GetFinalMenu fetches the saved setting from the server. The reply
 * comes back through callbackReturn, and getFinalSettings and getViewData use it to fill the
 * labels and fields. The Send and View buttons set mSendType, and sendStatus builds a command in
 * mSendSocketData and hands it to the chosen transport. Results go to the server through
 * SendStatus, or into the local database with a not-synced flag when offline. API_TYPE is shared
 * state that callbackReturn reads, so each request must set it before its reply arrives.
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

public class ViewTypeAdjustper extends Fragment implements View.OnClickListener,ServiceConnector.ServiceCallBack
{
    /**
     * Its callback is this fragment, registered in getObjectCreation, so every server reply lands
     * in callbackReturn.
     */
    ServiceConnector mServiceConnector;
    StartApplication mStartApplication;
    ProgressDialog mProgressDialog;
    String mControllerSimNumber;
    InputMethodManager mInputMethodManager;
    CommonMethods mCommonMethods;
    /**
     * Values of API_TYPE: SendStatus and the offline paths set API_SEND_STATUS, and GetFinalMenu
     * sets API_FINAL_SETTINGS.
     */
    public final int API_SEND_STATUS = 1;
    public final int API_FINAL_SETTINGS=2;
    /**
     * Tells callbackReturn which parser to use for the next reply. It is overwritten before each
     * request rather than tied to it.
     */
    public int API_TYPE=1;
    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;
    String mUserID="", mShareUserID="", mControllerID="", mReferenceId="",mFinalMenuId;
    String mMenuItem="", mReceivedData="", mTemplateJson ="", mTemplateType ="";
    /**
     * mSendType is "1" for a Send press and "2" for a View press. sendStatus, CheckSMSReceived and
     * sendResponse branch on it.
     */
    String mSmsFormat ="", mSendData ="",mData="", mSendType ="",programName,programId;
    /**
     * Values for the non-"35" template, filled from the saved setting or from the fields on Send.
     * They feed getSendData.
     */
    String mTimerValue = "",mFlowValue="",mMoistureValue="",mFertilizerValue="";
    /**
     * Values for template type "35", kept apart from the timer/flow/moisture/fertilizer set so
     * getSendData gets the right group.
     */
    String mF1 = "", mF2 = "",  mF3 = "",   mF4 = "";
    /**
     * Command prefixes read from the smsFormat JSON under keys PC1001 (send) and PC1002 (view) in
     * getViewData.
     */
    String smsSend;
    String smsView;
    String mOperationMode="";
    /**
     * Full command text for the controller. The socket tasks send it, and SendStatus passes it to
     * the server.
     */
    String mSendSocketData ="";
    /**
     * Counts poll rounds in CheckSMSReceived. sendToController resets it to 0 before the first
     * poll.
     */
    int mTryAttempt=0;
    int mMenuSettingId=0;
    /**
     * Sync flags passed to DataBaseHelper.updateSetting: mSync (0) after a server round trip,
     * mNotSync (1) when saved offline.
     */
    int mSync=0,mNotSync=1;
    SendSms smsObject;
    // Layout adjustment
    LinearLayout llMsgView;
    Button btnSend,btnCancel,btnView;
    TextView tvText1,tvText2,tvText3,tvText4,tvprogramName;
    EditText etText1,etText2,etText3,etText4;
    TextView tvResponseMessage;
    String sendData;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The order that follows matters: widgets must exist before getIntentValues writes the
        // program name and GetFinalMenu's reply fills the fields.
        View v = inflater.inflate(R.layout.view_type13, null);
        getWidgetConfiguration(v);
        getObjectCreation();
        getIntentValues();

        return v;
    }

    @Override
    public void onResume() {
        // The SMS helper is rebuilt on each resume and stopped in onPause, so it only lives while
        // the page is in the foreground.
        smsObject=new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    private void getWidgetConfiguration(View v)
    {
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
       
        // Each field takes at most three digits and, through InputFilterMinMax, values from 1 to
        // 999. This keeps every value within the three-character slot sendStatus builds.
        etText1.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "999"),new InputFilter.LengthFilter(3)});
        etText2.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "999"),new InputFilter.LengthFilter(3)});
        etText3.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "999"),new InputFilter.LengthFilter(3)});
        etText4.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "999"),new InputFilter.LengthFilter(3)});
        
        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnView.setOnClickListener(this);

        // The response panel stays hidden until a View reply or a socket error has something to
        // show.
        llMsgView.setVisibility(View.GONE);
    }

    private void getObjectCreation()
    {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();
        // Used by hideSoftInput to close the keyboard before a button's action runs.
        mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void getIntentValues()
    {
        // GET THE INTENT VALUES
        mUserID = PreferenceConnector.readString(getActivity(),"user_id","0");
        // Defaults of "0" (and "SMS" for the mode) apply when the preference was never written.
        // mOperationMode is later compared to the voicecall, sms, wap and wps strings.
        mShareUserID = PreferenceConnector.readString(getActivity(),"shareUserId","0");
        mControllerID = PreferenceConnector.readString(getActivity(),"controllerId","0");
        mControllerSimNumber=PreferenceConnector.readString(getActivity(),"controllerSimNumber","");
        mOperationMode= PreferenceConnector.readString(getActivity(),"operationMode","SMS");
        // referenceid and finalmenuid must be numeric strings, because GetFinalMenu passes them
        // through Integer.parseInt.
        mReferenceId=getArguments().getString("referenceid");
        mFinalMenuId=getArguments().getString("finalmenuid");
        programId=getArguments().getString("pro_id");
        programName=getArguments().getString("pro_name");
        tvprogramName.setText(programName);

        // Starts the load of the saved setting. Its reply reaches getFinalSettings through
        // callbackReturn.
        new GetFinalMenu().execute();
    }

    private void getViewData( String data )
    {
        try
        {
            JSONObject object = new JSONObject(data);
            // Overwrites the reference id from the argument with the one in the server record.
            // Later updates use this value.
            mReferenceId = object.getString(mStartApplication.referenceId);
            mMenuItem = object.getString(mStartApplication.menuItem);
            mMenuSettingId = object.getInt(mStartApplication.menuSettingId);
            mTemplateJson = object.getString(mStartApplication.templateJson);
            mSmsFormat =  object.getString(mStartApplication.smsFormat);
            mTemplateType = object.getString(mStartApplication.templateType);
            mSendData = object.getString(mStartApplication.sendData);
            mReceivedData = object.getString(mStartApplication.receivedData);

            // Template "35" shows four fertilizer labels and reads F1..F4 from the stored data.
            // Any other type shows timer, flow, moisture and fertilizer and reads their keys.
            if( mTemplateType.equals("35"))
            {
                tvText1.setText(getString(R.string.fertilizer1));
                tvText2.setText(getString(R.string.fertilizer2));
                tvText3.setText(getString(R.string.fertilizer3));
                tvText4.setText(getString(R.string.fertilizer4));
                // An empty sendData means nothing was saved yet, so the fields stay blank and the
                // member values keep their "" defaults.
                if( !mSendData.equals("") )
                {
                    llMsgView.setVisibility(View.GONE);
                    JSONObject sendObject = new JSONObject(mSendData );
                    mF1=sendObject.getString(mStartApplication.F1);
                    mF2=sendObject.getString(mStartApplication.F2);
                    mF3=sendObject.getString(mStartApplication.F3);
                    mF4=sendObject.getString(mStartApplication.F4);

                    etText1.setText(mF1 );
                    etText2.setText( mF2);
                    etText3.setText(mF3 );
                    etText4.setText(mF4 );
                }
            }
            else {
                tvText1.setText(getString(R.string.timer));
                tvText2.setText(getString(R.string.flow));
                tvText3.setText(getString(R.string.moisture));
                tvText4.setText(getString(R.string.fertilizer));
                if( !mSendData.equals("") )
                {
                    llMsgView.setVisibility(View.GONE);
                    JSONObject sendObject = new JSONObject(mSendData );
                    mTimerValue=sendObject.getString(mStartApplication.timerValue);
                    mFlowValue=sendObject.getString(mStartApplication.flowValue);
                    mMoistureValue=sendObject.getString(mStartApplication.moistureValue);
                    mFertilizerValue=sendObject.getString(mStartApplication.fertValue);

                    etText1.setText(mTimerValue );
                    etText2.setText( mFlowValue);
                    etText3.setText(mMoistureValue );
                    etText4.setText(mFertilizerValue );
                }
            }
            // A missing PC1001 or PC1002 key throws, which the catch below only logs. In that case
            // the local database update is skipped as well.
            JSONObject smsObject = new JSONObject(mSmsFormat);
            smsSend = smsObject.getString("PC1001");
            smsView = smsObject.getString("PC1002");
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if( isInternetPresent )
            {
                // Stores the freshly loaded record locally as synced (mSync) so the local copy
                // matches the server.
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
            }
        }
        catch(JSONException e)
        {
            Log.i("JSONException",e.getMessage().toString());
        }
    }

    /**
     * Builds the controller command from the four fields and dispatches it by operation mode. Send
     * uses smsSend plus programId and the four padded values joined by commas. View uses smsView
     * plus programId only. For example, with programId "2", Send gives smsSend + "2," + f1 + "," +
     * f2 + "," + f3 + "," + f4.
     */
    private void sendStatus()
    {
        String programId=this.programId;
        String f1=etText1.getText().toString();
        String f2=etText2.getText().toString();
        String f3=etText3.getText().toString();
        String f4=etText4.getText().toString();

        // Each value goes through addEmpty with length 3 and filler "0", so every command slot is
        // built to the same three-character width.
        f1=mCommonMethods.addEmpty(f1,3,"0");
        f2=mCommonMethods.addEmpty(f2,3,"0");
        f3=mCommonMethods.addEmpty(f3,3,"0");
        f4=mCommonMethods.addEmpty(f4,3,"0");

        if(mSendType.equals("1"))
        {
            mSendSocketData = (smsSend+programId+","+f1+","+f2+","+f3+","+f4);
        }
        else
        {
            mSendSocketData = (smsView+programId);
        }

        // The voice call mode only starts the call. No command text is sent, and nothing is
        // stored.
        if (mOperationMode.equals(getString(R.string.voicecall)))
        {
            mCommonMethods.voiceCallOperationMode(getActivity(),mControllerSimNumber);
        }
        else if( mOperationMode.equals( getActivity().getString( R.string.sms ) ) )
        {
            // In SMS mode a send goes straight to the server with the command in mSendSocketData.
            // A view goes the same way, then waits for the controller to answer by SMS.
            if(mSendType.equals("1"))
            {
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if( isInternetPresent )
                {
                    // SendStatus sends mSendSocketData to the server and saves the values. Its
                    // reply reaches sendResponse because SendStatus sets API_TYPE.
                    new SendStatus().execute();

                }
                else{ // NO INTERNET CONNECTION
                    if( mTemplateType.equals("35"))
                    {
                        // Offline, the values are kept locally as not synced. The database result
                        // is then fed to callbackReturn as if it were a server reply, so
                        // sendResponse shows the same toast or warning.
                        mSendData = getSendData( mTemplateType, mF1, mF2, mF3, mF4);
                    }
                    else{
                        mSendData = getSendData( mTemplateType, mTimerValue, mFlowValue, mMoistureValue, mFertilizerValue );
                    }
                    String response = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                    API_TYPE = API_SEND_STATUS;
                    callbackReturn(response);
                }
            }
            else
            {
                sendToController();
            }
        }
        else if( mOperationMode.equals( getActivity().getString( R.string.wap ) ) || mOperationMode.equals( getActivity().getString( R.string.wps ) ))
        {
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            // The dialog is shown before the socket task starts. Each socket task's onPostExecute
            // or SendStatus's reply dismisses it.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            if( mSendType.equals( "1" ))
            {
                new SendSocketData().execute();
            }
            else
            {
                new ViewSocketData().execute();
            }
        }
    }

    /**
     * Starts a View in SMS mode. It clears the received-SMS flag and body so an older message is
     * not taken as the answer, then notifies the server when online and begins polling.
     */
    private void sendToController()
    {
        PreferenceConnector.writeBoolean(getActivity(), "smsReceived", false);// FALSE -> NO SMS RECEIVED
        PreferenceConnector.writeString(getActivity(), "smsBody", "");
        mProgressDialog= ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
        mTryAttempt = 0;
        CheckSMSReceived();
    }

    /**
     * Polls for the controller's SMS answer every 2000 ms by posting a runnable that either
     * finishes or calls this method again. At most 60 rounds give about 120 seconds before the
     * timeout warning.
     */
    private void CheckSMSReceived()
    {
        mTryAttempt = mTryAttempt + 1;
        Log.i( mMenuItem, "" + mTryAttempt );

        Handler _handler = new Handler();
        Runnable _runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The page may have been left during the delay. Stopping here also ends the
                // polling chain.
                if( getActivity() == null )
                {
                    return;
                }
                if( PreferenceConnector.readBoolean( getActivity(), "smsReceived", false ) )
                {
                    String smsBody = PreferenceConnector.readString(getActivity(),"smsBody","");
                    // The body is cleared right after reading, so the same message is not shown by
                    // a later poll.
                    PreferenceConnector.writeString(getActivity(), "smsBody", "");
                    if( !smsBody.equals("") )
                    {
                        // Only a View shows the SMS text. It also becomes mReceivedData, which the
                        // save below passes on.
                        if( mSendType.equals("2") )
                        {
                            llMsgView.setVisibility(View.VISIBLE);
                            tvResponseMessage.setText(smsBody);
                            mReceivedData = smsBody;
                        }
                    }
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if( isInternetPresent )
                    {
                        // Once an answer arrives, the result is sent to the server, or saved
                        // offline below. Either way it ends in sendResponse, which dismisses the
                        // dialog.
                        new SendStatus().execute();

                    }
                    else{ // NO INTERNET CONNECTION
                        if( mTemplateType.equals("35"))
                        {
                            mSendData = getSendData( mTemplateType, mF1, mF2, mF3, mF4);
                        }
                        else{
                            mSendData = getSendData( mTemplateType, mTimerValue, mFlowValue, mMoistureValue, mFertilizerValue );
                        }
                        String response = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(response);
                    }
                }
                else
                {
                    // A check of 60 or more means about two minutes have passed with no answer.
                    // The dialog is closed and a warning is shown, and no further poll is posted.
                    if( mTryAttempt >= 60 )
                    {
                        mProgressDialog.dismiss();
                        new AlertDialogView( getActivity(), getString( R.string.warning ),getString( R.string.controller_reponse_failed ) ).show();
                    } else
                    {
                        // SendSms.smsFailed stops the polling early and closes the dialog without
                        // a message.
                        if( SendSms.smsFailed )
                        {
                            mProgressDialog.dismiss();
                        }
                        else
                        {
                            CheckSMSReceived();
                        }
                    }
                }
            }
        };

        _handler.postDelayed(_runnable, 2000);
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() )
        {
            case R.id.btn_cancel_type13:
                hideSoftInput(v);
                getActivity().finish();
                break;

            case R.id.btn_send_type13:
                hideSoftInput(v);
                mSendType = "1";
                // The warning appears only when all four fields are empty. If some are filled, the
                // empty ones still go through addEmpty in sendStatus.
                if( (etText1.getText().length()==0)&&(etText2.getText().length()==0)&&(etText3.getText().length()==0)&&(etText4.getText().length()==0))
                {
                    new AlertDialogView( getActivity(), getString( R.string.warning ), getString(R.string.smsEmpty)).show();
                } else
                {
                    // The trimmed field values go into the group matching the template, so
                    // getSendData later stores the values the user typed.
                    if( mTemplateType.equals("35"))
                    {
                        mF1 = etText1.getText().toString().trim();
                        mF2 = etText2.getText().toString().trim();
                        mF3 = etText3.getText().toString().trim();
                        mF4 = etText4.getText().toString().trim();
                    }
                    else{
                        mTimerValue = etText1.getText().toString().trim();
                        mFlowValue = etText2.getText().toString().trim();
                        mMoistureValue = etText3.getText().toString().trim();
                        mFertilizerValue = etText4.getText().toString().trim();
                    }
                    sendStatus();
                }
                break;

            case R.id.btn_view_type13:

                hideSoftInput(v);
                // View sends only the view command. The fields are not read, and the stored values
                // keep what was loaded or last sent.
                mSendType="2";
                sendStatus();
                break;
        }
    }

    private void hideSoftInput(View view)
    {
        // Hides the keyboard only when an input currently accepts text.
        if (mInputMethodManager.isAcceptingText())

        {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void callbackReturn(String toString)
    {
        // A reply that arrives after the page was left has no screen to update.
        if( getActivity() == null )
        {
            return;
        }
        // Routes by the API_TYPE set by the last request started. For example, GetFinalMenu sets
        // 2, so its reply goes to getFinalSettings.
        switch (API_TYPE)
        {
            case API_SEND_STATUS:
                sendResponse(toString);
                break;
         case API_FINAL_SETTINGS:
             // The server data array is read at index 0 only.
             int position=0;
                getFinalSettings(toString,position);
                break;
        }
    }
    /**
     * Handles the reply to GetFinalMenu. On code 200 it passes the first data element to
     * getViewData. Any other code, or bad JSON, shows a "server error" warning.
     */
    private void getFinalSettings(String message ,final int position )
      {
        StartApplication startApplication=new StartApplication();

        //progress dialog dimiss
        Handler _handler = new Handler();
        // This delayed dismiss also closes the dialog when the reply is not 200 or fails to parse,
        // since those branches do not dismiss it.
        Runnable _runnable = new Runnable() {
            @Override
            public void run() {
                    mProgressDialog.dismiss();
            }
        };_handler.postDelayed(_runnable,3000);

        try
        {
            JSONObject jsonObject = new JSONObject(message);
            int code=jsonObject.getInt(startApplication.code);
            jsonObject.getString(startApplication.message);
            if(code==200)
            {
                mProgressDialog.dismiss();
                JSONObject object =jsonObject.getJSONArray(startApplication.data).getJSONObject(position);
                sendData=object.toString();
                getViewData(sendData);
                // For menuSettingId 182 the record's programFlag is stored as the "currentProgram"
                // preference.
                int setting = Integer.valueOf(object.get(startApplication.menuSettingId).toString());
                if(setting==182)
                {
                    int flag = Integer.valueOf(object.get(startApplication.programFlag).toString());
                    PreferenceConnector.writeInteger(getActivity(), "currentProgram", flag);
                }
            }

            else if(code==502)
            {
                new AlertDialogView(getActivity(),getString(R.string.warning),"server error").show();
            }

            else{
                new AlertDialogView(getActivity(),getString(R.string.warning),"server error").show();
            }
        }
        catch(JSONException jsonexc)
        {
            new AlertDialogView(getActivity(),getString(R.string.warning),"server error").show();
            Log.i("JSONException",jsonexc.getMessage().toString());

        }
    }

    /**
     * Handles the result of a save, whether from the server or from the offline database path. On
     * code 200 it shows a toast that depends on mSendType, rebuilds mSendData and, when online,
     * marks the local record as synced.
     */
    private void sendResponse( String message )
    {
        mProgressDialog.dismiss();
        StartApplication startApplication=new StartApplication();
        try
        {
            JSONObject jsonObject = new JSONObject(message);
            int code=jsonObject.getInt(startApplication.code);
            // The message text is kept for the warning shown on non-200 codes. Codes 502 and
            // others show the same dialog.
            String status=jsonObject.getString(startApplication.message);

            if( code==200 )
            {
                if(mSendType.equals("1"))
                {
                    SendSms.sendToastSms(getActivity(), mMenuItem+ getString( R.string.juz_sms_sent ) );
                }else
                {
                    SendSms.sendToastSms(getActivity(),getString( R.string.view_message_send )+" "+ mMenuItem+getString( R.string.view_sms_sent ) );
                }

                if( mTemplateType.equals("35") )
                {
                    mSendData = getSendData( mTemplateType, mF1, mF2, mF3, mF4 );
                }
                else
                {
                    mSendData = getSendData( mTemplateType, mTimerValue, mFlowValue, mMoistureValue, mFertilizerValue );
                }
                // The local copy is updated only when online. Offline, the earlier updateSetting
                // call with mNotSync has already stored it.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if( isInternetPresent )
                {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }
            }
            else if (code == 502)
            {
                new AlertDialogView(getActivity(), getString( R.string.warning ), status ).show();
            }
            else
            {
                new AlertDialogView(getActivity(), getString( R.string.warning ), status ).show();
            }
        }
        catch (JSONException exe)
        {
            new AlertDialogView(getActivity(), getString( R.string.warning ), exe.getMessage() ).show();
        }
    }

    /**
     * Builds the JSON saved as sendData. It holds four keys chosen by template, plus the type. For
     * example, type "35" with "10", "20", "30" and "40" gives the F1..F4 keys with those values
     * and the type key "35". A put failure is only logged, and whatever was added so far is
     * returned.
     */
    private String getSendData( String templateType, String one, String two, String three, String four )
    {
        StartApplication startApplication = new StartApplication();
        JSONObject sendObject = new JSONObject();
        try
        {
            if( templateType.equals("35"))
            {
                sendObject.put(startApplication.F1, one);
                sendObject.put(startApplication.F2, two);
                sendObject.put(startApplication.F3, three);
                sendObject.put(startApplication.F4, four);
            }
            else
            {
                sendObject.put(startApplication.timerValue, one);
                sendObject.put(startApplication.flowValue, two);
                sendObject.put(startApplication.moistureValue, three);
                sendObject.put(startApplication.fertValue, four);
            }
            sendObject.put( startApplication.type, templateType);
        }
        catch( JSONException e )
        {
            Log.i("JSONException",e.getMessage().toString());
        }
        return sendObject.toString();
    }

    /**
     * Saves the current values and command on the server. The reply reaches callbackReturn, which
     * goes to sendResponse because API_TYPE is set here.
     */
    private class SendStatus extends AsyncTask<String, Void, Void>
    {
        JSONObject jsonObject = new JSONObject();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Set on the UI thread before the request, so a reply cannot be routed as a
            // final-settings reply.
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... params)
        {
            // mSendData is rebuilt from the member values, not from the fields. So on a View it
            // holds the values last loaded or sent.
            if( mTemplateType.equals("35") )
            {
                mSendData = getSendData( mTemplateType, mF1, mF2, mF3, mF4 );
            }
            else
            {
                mSendData = getSendData( mTemplateType, mTimerValue, mFlowValue, mMoistureValue, mFertilizerValue );
            }
            // mReceivedData holds the controller's answer when a View filled it. Otherwise it
            // holds the value loaded by getViewData.
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode,mSendSocketData);
            return null;
        }
    }

    /**
     * Sends the view command over the Wi‑Fi socket in the background. On the UI thread it shows
     * the controller's answer and then saves it like the SMS path does.
     */
    private class ViewSocketData extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // The socket reply must be a JSON object with code and message. Anything else falls
            // into the JSONException branch below.
            return WifiSocket.getSocketReceive(getActivity(),mSendSocketData);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            StartApplication startApplication=new StartApplication();
            try
            {
                JSONObject resObject = new JSONObject(response);
                int code=resObject.getInt( startApplication.code);

                if(code==200)
                {
                    // On success the controller's message is shown in the panel and kept as
                    // mReceivedData before the save.
                    llMsgView.setVisibility(View.VISIBLE);
                    String message=resObject.getString(startApplication.message);
                    tvResponseMessage.setText(message);
                    mReceivedData = message;
                    Log.i("AFTER RESPONSE","\n"+ message);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if( isInternetPresent )
                    {
                        new SendStatus().execute();
                    }
                    else{ // NO INTERNET CONNECTION
                        if( mTemplateType.equals("35"))
                        {
                            mSendData = getSendData( mTemplateType, mF1, mF2, mF3, mF4);
                        }
                        else{
                            mSendData = getSendData( mTemplateType, mTimerValue, mFlowValue, mMoistureValue, mFertilizerValue );
                        }
                        String response1 = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(response1);
                    }
                }
                else
                {
                    // On a non-200 code the message is shown in the panel rather than a dialog,
                    // and nothing is saved.
                    String message=resObject.getString(startApplication.message);
                    mProgressDialog.dismiss();
                    llMsgView.setVisibility(View.VISIBLE);
                    tvResponseMessage.setText(message);
                }
            } catch (JSONException e)
            {
                mProgressDialog.dismiss();
                llMsgView.setVisibility(View.VISIBLE);
                tvResponseMessage.setText(e.getMessage());
            }
        }
    }

    /**
     * Sends the full send command over the Wi‑Fi socket. Success is saved through SendStatus or
     * the offline database path. Failure shows an alert.
     */
    private class SendSocketData extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {

            return WifiSocket.getSocketReceive(getActivity(),mSendSocketData);




        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            StartApplication startApplication= new StartApplication();
            try
            {
                JSONObject resObject = new JSONObject(response);
                int code=resObject.getInt( startApplication.code);


                if(code==200)
                {
                    String message=resObject.getString(startApplication.message);
                    // The controller's reply is kept as received data, though a Send does not show
                    // it in the panel.
                    mReceivedData = message;
                    Log.i("AFTER RESPONSE","\n"+ message);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if( isInternetPresent )
                    {
                        new SendStatus().execute();
                    }
                    else{ // NO INTERNET CONNECTION
                        if( mTemplateType.equals("35")) {
                            mSendData = getSendData(mTemplateType, mF1, mF2, mF3, mF4);
                        } else{
                            mSendData = getSendData( mTemplateType, mTimerValue, mFlowValue, mMoistureValue, mFertilizerValue );
                        }
                         String finalResponse = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(finalResponse);
                    }
                }
                else
                {
                    // The dialog is dismissed before reading the message. A missing message key
                    // then goes to the catch, which also dismisses and shows an alert.
                    mProgressDialog.dismiss();
                    String message=resObject.getString(startApplication.message);
                    new AlertDialogView(getActivity(), getString( R.string.warning ), message ).show();
                }
            } catch (JSONException e)
            {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString( R.string.warning ), e.getMessage() ).show();
            }
        }
    }

    /**
     * Fetches the stored setting for this reference and menu. The reply is routed to
     * getFinalSettings by the API_TYPE set in onPreExecute.
     */
    private class GetFinalMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_FINAL_SETTINGS;
            // The dialog can be cancelled, and getFinalSettings dismisses it both at once and
            // after a 3000 ms delay.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getResources().getString(R.string.loading_message));
            mProgressDialog.setCancelable(true);
        }

        @Override
        protected Void doInBackground(String... voids)
        {

            // Integer.parseInt throws NumberFormatException if either argument id is missing or
            // not numeric.
            mServiceConnector.getFinalSettings(mUserID,mShareUserID,mControllerID,Integer.parseInt(mReferenceId),Integer.parseInt(mFinalMenuId));
            return null;
        }
    }
}
