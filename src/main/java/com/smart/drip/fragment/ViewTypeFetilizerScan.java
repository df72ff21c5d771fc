/*
 * Lets the user switch four fertilizer channels on or off for one controller setting and sends the
 * choice to the controller and the server. onCreateView finds the widgets, creates the helpers and
 * then parses the "data" argument, which fills a baseline state and a pending state for each
 * channel and sets the toggles to match. Toggle clicks change only the pending states; Send builds
 * a command string and, by operation mode, uploads it directly, stores it locally as unsynced, or
 * first sends it over the Wi-Fi socket. The outcome reaches sendResponse through callbackReturn,
 * which on code 200 makes the pending states the new baseline and otherwise tries to roll one
 * toggle back. Every path into sendResponse must first show mProgressDialog, because sendResponse
 * dismisses it unconditionally.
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
import android.widget.ToggleButton;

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

public class ViewTypeFetilizerScan extends Fragment implements View.OnClickListener,ServiceConnector.ServiceCallBack {

    public final int API_SEND_STATUS = 1;
    /**
     * callbackReturn compares against this, so a response is acted on only while API_TYPE equals
     * API_SEND_STATUS; every assignment shown sets it to that value.
     */
    public int API_TYPE = API_SEND_STATUS;
    Button btnRTCCancel, btnSend;
    ToggleButton tgFertilizerOne, tgFertilizerTwo, tggFertilizerThree,tggFertilizerFour;
    CommonMethods mCommonMethods;
    SendSms smsObject;
    String mUserID, mControllerID, mShareUserID ;
    Boolean isInternetPresent = false;
    ConnectionDetector mConnectionDetector;
    ProgressDialog mProgressDialog;
    ServiceConnector mServiceConnector;
    String mTemplateJson = "";
    String mMenuItem = "";
    String mTemplateType = "";
    String mType = "";
    String mSendData = "";
    String mSmsFormat = "";
    /**
     * Each channel keeps a baseline (mDefalutStateN, the last confirmed value) and a pending value
     * (mChangeStateN, what the toggles show); both hold "0" or "1" and stay "0" until sendData
     * supplies real values.
     */
    String mDefalutState1 = "0";
    String mChangeState1 = "0";
    String mDefalutState2 = "0";
    String mChangeState2 = "0";
    String mDefalutState3 = "0";
    String mChangeState3 = "0";
    String mDefalutState4 = "0";
    String mChangeState4 = "0";
    /**
     * changePrevStatus compares mSendType with "1" to "4" to pick the channel it restores; its
     * starting value, an empty string, matches none of them.
     */
    String mSendType ="", mReferenceId = "", mOperationMode = "";
    String mSendSocketData = "", mSmsStateOne = "", mControllerSimNumber="";
    String mData = "", mReceivedData = "";
    /**
     * mSync and mNotSync are the last argument to DataBaseHelper.updateSetting, marking a stored
     * row as synced (0) or still pending upload (1).
     */
    int mMenuSettingId = 0 , mSync = 0 , mNotSync = 1;
    StartApplication mStartApplication;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three setup calls below must stay in this order: getViewData sets the toggles and
        // uses mStartApplication and mConnectionDetector, so widgets and helpers must exist before
        // the arguments are parsed.
        View  view = inflater.inflate(R.layout.view_type_fertilizer_scan, null);
        getWidgetConfiguration(view);
        getObjectCreation();
        getIntentValues();
        return  view;
    }

    @Override
    public void onResume() {
        // A fresh SendSms is made on every resume and stopped on every pause, so onPause relies on
        // onResume having run first.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    /**
     * Both buttons and all four toggles share this fragment's onClick, which tells them apart by
     * view id.
     */
    private void getWidgetConfiguration(View view) {
        tgFertilizerOne = (ToggleButton) view.findViewById(R.id.img_toggle_type1);
        tgFertilizerTwo = (ToggleButton) view.findViewById(R.id.img_toggle_type2);
        tggFertilizerThree = (ToggleButton) view.findViewById(R.id.img_toggle_type3);
        tggFertilizerFour = (ToggleButton) view.findViewById(R.id.img_toggle_type4);

        btnRTCCancel = (Button) view.findViewById(R.id.btn_cancel_type6);
        btnSend = (Button) view.findViewById(R.id.btn_send_type6);

        btnRTCCancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        tgFertilizerOne.setOnClickListener(this);
        tgFertilizerTwo.setOnClickListener(this);
        tggFertilizerThree.setOnClickListener(this);
        tggFertilizerFour.setOnClickListener(this);
    }
    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mCommonMethods = new CommonMethods();
        // Registering this fragment lets ServiceConnector hand results to callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mStartApplication = new StartApplication();
    }
    private void getIntentValues()
    {
        // Missing preferences fall back to "0" for the ids and to "SMS" for the mode; the mode is
        // later compared with string resources in sendStatus.
        mUserID = PreferenceConnector.readString(this.getActivity(), "user_id","0") ;
        mShareUserID = PreferenceConnector.readString(getActivity(),"shareUserId","0") ;
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId","0");

        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber","");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode","SMS");

        // A missing argument bundle or any failure while parsing is only logged; the screen then
        // keeps its default "0" states.
        try
        {
            mData = getArguments().getString("data");

            getViewData(mData);
        }
        catch (Exception e)
        {
            Log.i("Exception", e.getMessage());
        }
    }
    private void getViewData(String data)
    {
        try
        {
            // Keys come from StartApplication, and getInt/getString throw on a missing key, so one
            // absent field skips everything after it, including the toggle setup and the local
            // save.
            JSONObject jsonTemplete = new JSONObject(data);
            mMenuSettingId = jsonTemplete.getInt(mStartApplication.menuSettingId);
            mReferenceId = jsonTemplete.getString(mStartApplication.referenceId);
            mMenuItem = jsonTemplete.getString(mStartApplication.menuItem);
            mSmsFormat = jsonTemplete.getString(mStartApplication.smsFormat);
            mReceivedData = jsonTemplete.getString(mStartApplication.receivedData);
            mTemplateJson = jsonTemplete.getString(mStartApplication.templateJson);
            mTemplateType = jsonTemplete.getString(mStartApplication.templateType);
            mSendData = jsonTemplete.getString(mStartApplication.sendData);

            // Only setting id 99 reads the command prefix from the "D001" entry of smsFormat; for
            // any other id mSmsStateOne stays empty and the command in sendStatus starts with a
            // bare comma.
            if(mMenuSettingId == 99)
            {
                JSONObject sms = new JSONObject(mSmsFormat);
                mSmsStateOne = sms.getString("D001");
            }

            // An empty sendData leaves all four channels at "0" and the toggles as inflated.
            if(!mSendData.equals(""))
            {
                JSONObject senddata = new JSONObject(mSendData);
                mDefalutState1 = senddata.getString(mStartApplication.f1Status);
                // Copying each baseline into the pending state means nothing counts as changed
                // until the user clicks a toggle.
                mChangeState1 = mDefalutState1;
                setFirstData(mDefalutState1);

                mDefalutState2 = senddata.getString(mStartApplication.f2Status);
                mChangeState2 = mDefalutState2;
                setSecondData(mDefalutState2);

                mDefalutState3 = senddata.getString(mStartApplication.f3Status);
                mChangeState3 = mDefalutState3;
                setThirdData(mDefalutState3);

                mDefalutState4 = senddata.getString(mStartApplication.f4Status);
                mChangeState4 = mDefalutState4;
                setFourthData(mDefalutState4);

                mType = senddata.getString(mStartApplication.type);
            }

            // When online, the row just loaded is written back to the local database flagged with
            // mSync.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if(isInternetPresent)
            {
                DataBaseHelper.updateSetting(getActivity(),mUserID,mControllerID,mReferenceId,String.valueOf(mMenuSettingId),mSendData,mReceivedData,mSmsFormat,mSync);
            }
        }
        catch (JSONException e)
        {
            Log.i("Exception",e.getMessage());
        }
    }
    private void setFirstData(String data)
    {
        // Any value other than "0", for example "1", turns the toggle on; setSecondData,
        // setThirdData and setFourthData follow the same rule for their own toggles.
        if(data.equals("0"))
        {
            tgFertilizerOne.setChecked(false);
        }
        else
        {
            tgFertilizerOne.setChecked(true);
        }
    }
    private void setSecondData(String data)
    {
        if(data.equals("0"))
        {
            tgFertilizerTwo.setChecked(false);
        }
        else
        {
            tgFertilizerTwo.setChecked(true);
        }
    }
    private void setThirdData(String data)
    {
        if(data.equals("0"))
        {
            tggFertilizerThree.setChecked(false);
        }
        else
        {
            tggFertilizerThree.setChecked(true);
        }
    }
    private void setFourthData(String data)
    {
        if(data.equals("0"))
        {
            tggFertilizerFour.setChecked(false);
        }
        else
        {
            tggFertilizerFour.setChecked(true);
        }
    }

    private void sendStatus()
    {
        // Each channel adds a pair: its number, then 1 for on or 0 for off. Toggles on, off, on,
        // off give ",11,20,31,40", which is appended to mSmsStateOne to make the command. This
        // reads the toggles, while the uploaded JSON uses the mChangeState fields; onClick and the
        // setXData methods keep the two in step.
        StringBuffer statusBuffer = new StringBuffer();
        if(tgFertilizerOne.isChecked())
            {statusBuffer.append(",11,");}
        else
            {statusBuffer.append(",10,");}
        if(tgFertilizerTwo.isChecked())
            {statusBuffer.append("21,");}
        else
            {statusBuffer.append("20,");}
        if(tggFertilizerThree.isChecked())
            {statusBuffer.append("31,");}
        else
            {statusBuffer.append("30,");}
        if(tggFertilizerFour.isChecked())
            {statusBuffer.append("41");}
        else
            {statusBuffer.append("40");}

        mSendSocketData = mSmsStateOne + statusBuffer.toString();

        // Voice-call mode sends nothing and passes the controller SIM number to
        // voiceCallOperationMode instead.
        if( !mOperationMode.equals(getString(R.string.voicecall)))
        {
            if(mOperationMode.equals(getActivity().getString(R.string.sms)))
            {
                // In SMS mode only setting id 99 leads to any send; other ids return without a
                // dialog or a request.
                if(mMenuSettingId == 99)
                {
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    // The dialog is shown before branching because both branches end in
                    // sendResponse, which dismisses it.
                    mProgressDialog = ProgressUtil.showDialog(getActivity(),getString(R.string.loading_message));

                    if(isInternetPresent)
                    {
                        new SendStatus().execute();
                    }
                    else
                    {
                        // Offline, the pending states are saved with mNotSync, and the database's
                        // returned string is passed through callbackReturn as if it were a server
                        // reply, so the same commit-or-rollback logic runs.
                        mSendData = this.getSendData(mTemplateType,mChangeState1, mChangeState2,mChangeState3,mChangeState4);
                        String response = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS ;
                        callbackReturn(response);
                    }
                }
            }
            else if(mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps)))
            {
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                // In the Wi-Fi modes the command goes to the controller over the socket first;
                // SendSocketData checks connectivity again once the reply arrives.
                mProgressDialog = ProgressUtil.showDialog(getActivity(),getString(R.string.loading_message));
                new SendSocketData().execute();
            }
        }
        else
        {
            mCommonMethods.voiceCallOperationMode(getActivity(),mControllerSimNumber);
        }
    }


    /**
     * Sends mSendSocketData through WifiSocket off the main thread and parses the reply on the UI
     * thread as a JSON object with a code and a message.
     */
    private class SendSocketData extends AsyncTask<String,Void,String>
    {
        @Override
        protected String doInBackground(String... strings) {
            String receiveData = WifiSocket.getSocketReceive(getActivity(),mSendSocketData);
            return  receiveData;
        }
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            StartApplication mStartApp =  new StartApplication();
            try
            {
                JSONObject jsonResponse = new JSONObject(response);
                int resCode = jsonResponse.getInt(mStartApp.code);

                // On 200 the reply message becomes mReceivedData so it is stored or uploaded
                // together with the states; the same online/offline split as in sendStatus
                // follows.
                if(resCode == 200)
                {
                    String msg = jsonResponse.getString(mStartApp.message);
                    mReceivedData = msg;
                    Log.i("AFTER RESPONSE",""+"\n"+msg);

                    isInternetPresent = mConnectionDetector.isConnectingToInternet();

                    if(isInternetPresent)
                    {
                        new SendStatus().execute();
                    }
                    else
                    {
                        mSendData = getSendData(mTemplateType,mChangeState1, mChangeState2,mChangeState3,mChangeState4);
                        String responseResult = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS ;
                        callbackReturn(responseResult);
                    }
                }
                else
                {
                    // Non-200 replies and unparsable ones, including a null reply, close the
                    // dialog and show a warning without touching the toggles or states.
                    mProgressDialog.dismiss();
                    String msg = jsonResponse.getString(mStartApp.message);
                    new AlertDialogView(getActivity(),getString(R.string.warning),msg).show();
                }
            }
            catch (JSONException e)
            {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(),getString(R.string.warning),e.getMessage()).show();
            }
        }
    }
    /**
     * Re-reads the ids from preferences, builds the pending-state JSON and uploads it together
     * with the received data, the operation mode and the command string. doInBackground returns
     * nothing, so any result must come back through the ServiceConnector callback registered in
     * getObjectCreation.
     */
    private class SendStatus extends AsyncTask<String,Void,Void> {
        JSONObject mJsonObject = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the background work so that callbackReturn accepts the upload's response.
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... strings) {

            mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
            mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
            mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
            String status = getSendData(mTemplateType,mChangeState1, mChangeState2,mChangeState3,mChangeState4);

            mServiceConnector.updateSetting(mUserID,mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), status, mReceivedData,mOperationMode,mSendSocketData);
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btn_cancel_type6:
                // Cancel closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.btn_send_type6:
                sendStatus();
                break;
            case R.id.img_toggle_type1:
                // The click has already flipped the toggle; the branch keeps that state and
                // records "1" or "0" as pending for this channel only, leaving the baseline
                // untouched until a successful send.
                if (((ToggleButton) view).isChecked())  {
                    tgFertilizerOne.setChecked(true);
                    mChangeState1 = "1";
                }
                else {
                    tgFertilizerOne.setChecked(false);
                    mChangeState1 = "0";
                }
                break;
            case R.id.img_toggle_type2:
                if (((ToggleButton) view).isChecked())  {
                    tgFertilizerTwo.setChecked(true);
                    mChangeState2 = "1";
                }
                else {
                    tgFertilizerTwo.setChecked(false);
                    mChangeState2 = "0";
                }
                break;
            case R.id.img_toggle_type3:
                if (((ToggleButton) view).isChecked())  {
                    tggFertilizerThree.setChecked(true);
                    mChangeState3 = "1";
                }
                else  {
                    tggFertilizerThree.setChecked(false);
                    mChangeState3 = "0";
                }
                break;
            case R.id.img_toggle_type4:
                if (((ToggleButton) view).isChecked())  {
                    tggFertilizerFour.setChecked(true);
                    mChangeState4 = "1";
                }
                else {
                    tggFertilizerFour.setChecked(false);
                    mChangeState4 = "0";
                }
                break;
        }
    }

    @Override
    public void callbackReturn(String responseData) {
        // Responses arriving while API_TYPE has any other value are ignored, and the progress
        // dialog then stays open.
        if (API_TYPE == API_SEND_STATUS ) {
            sendResponse(responseData);
        }
    }
    private void sendResponse(String response) {
        // Dismissing first means every path that reaches here, including a JSON parse failure,
        // needs a dialog that is already showing.
        mProgressDialog.dismiss();
        StartApplication mStartApp =  new StartApplication();
        try
        {
            JSONObject jsonResponse = new JSONObject(response);
            int resCode = jsonResponse.getInt(mStartApp.code);
            String msg = jsonResponse.getString(mStartApp.message);

            // On success, setting id 99 also shows a toast, the pending states are serialized,
            // saved as synced when online and then made the new baseline.
            if(resCode == 200)
            {
                if(mMenuSettingId == 99)
                {
                    SendSms.sendToastSms(getActivity(),mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                }
                mSendData = getSendData(mTemplateType,mChangeState1, mChangeState2,mChangeState3,mChangeState4);

                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if(isInternetPresent)
                {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }
                assignCurrentValues();
            }
            else if(resCode == 502)
            {
                // Code 502 and all other non-200 codes take the same rollback-and-warn path.
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), msg).show();
            }
            else
            {
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), msg).show();
            }
        }
        catch (JSONException e)
        {
            changePrevStatus();
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * Promoting the pending states makes them the point a later changePrevStatus returns to.
     */
    private void assignCurrentValues() {
        mDefalutState1 = mChangeState1;
        mDefalutState2 = mChangeState2;
        mDefalutState3 = mChangeState3;
        mDefalutState4 = mChangeState4;
    }

    private void changePrevStatus()
    {
        // Restores only the channel named by mSendType to its baseline and updates its toggle; any
        // value other than "1" to "4" leaves every channel as it is.
        if(mSendType.equals("1"))
        {
            mChangeState1 = mDefalutState1;
            setFirstData(mChangeState1);
        }
        else if(mSendType.equals("2"))
        {
            mChangeState2 = mDefalutState2;
            setSecondData(mChangeState2);
        }
        else if(mSendType.equals("3"))
        {
            mChangeState3 = mDefalutState3;
            setThirdData(mChangeState3);
        }
        else if(mSendType.equals("4"))
        {
            mChangeState4 = mDefalutState4;
            setFourthData(mChangeState4);
        }
    }
    /**
     * Builds the same four-status-plus-type shape that getViewData reads back from sendData, so a
     * stored result reloads into the toggles. For example ("T", "1", "0", "1", "0") gives an
     * object with the four status keys set to "1", "0", "1", "0" and the type key set to "T".
     */
    private String getSendData(String type,String mChange1, String mChange2 ,String mChange3, String mChange4)
    {
        StartApplication mStartApp =  new StartApplication();
        String data = "";
        JSONObject nObjJsonObject = new JSONObject();
        try
        {
            nObjJsonObject.put(mStartApp.f1Status, mChange1);
            nObjJsonObject.put(mStartApp.f2Status, mChange2);
            nObjJsonObject.put(mStartApp.f3Status, mChange3);
            nObjJsonObject.put(mStartApp.f4Status, mChange4);
            nObjJsonObject.put(mStartApp.type,type);

        }
        catch (JSONException e)
        {
            Log.e("JSONException",e.getMessage());
        }
        // If a put fails, the error is logged and the object is still serialized with whatever
        // keys were added before the failure.
        data = nObjJsonObject.toString();
        return data;
    }
}
