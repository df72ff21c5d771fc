/*
 * Shows four on-time slots (hour and minute each) for a controller setting and sends them through
 * the current operation mode. onCreateView binds the widgets, then loads stored preferences and
 * the JSON argument into the fields. The Send button checks the input and builds an SMS-style
 * text, and sendStatus picks a route. With a server connection, SendStatus posts the data and the
 * reply comes back through callbackReturn. Without one, the local database result is passed to
 * callbackReturn instead; WAP/WPS first go through SendSocketData. Each "prev" field holds the
 * last loaded or confirmed value, which the edit fields fall back to when a send fails.
 */
package com.smart.drip.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewType40 extends Fragment implements View.OnClickListener,
        ServiceConnector.ServiceCallBack {

    /**
     * Eight time fields, one hour and one minute per slot; their text is filled only from loaded
     * data, from showNumberPicker or with "00" by inputValidationType.
     */
    EditText etRTCOnHourOne, etRTCOnMinsOne, etRTCOnHourTwo, etRTCOnMinsTwo;
    EditText etRTCOnHourThree, etRTCOnMinsThree, etRTCOnHourFour, etRTCOnMinsFour;
    Button btnRTCCancel, btnRTCSend;
    public final int API_SEND_STATUS = 1;
    /**
     * Only one request kind exists, so callbackReturn handles a response only while API_TYPE
     * equals API_SEND_STATUS; each send path sets it again before a result can arrive.
     */
    public int API_TYPE = API_SEND_STATUS;
    Boolean isInternetPresent = false;
    String mTemplateJson = "", mMenuItem = "", mTemplateType = "", mType = "", mSendData = "", mSmsFormat = "";
    /**
     * The prev values are what changePrevStatus restores after a failed send; the current values
     * are what getSendData serialises for the next save.
     */
    String mPrevHour1 = "", mPrevMinute1 = "", mCurrentHour1 = "", mCurrentMinute1 = "";
    String mPrevHour2 = "", mPrevMinute2 = "", mCurrentHour2 = "", mCurrentMinute2 = "";
    String mPrevHour3 = "", mPrevMinute3 = "", mCurrentHour3 = "", mCurrentMinute3 = "";
    String mPrevHour4 = "", mPrevMinute4 = "", mCurrentHour4 = "", mCurrentMinute4 = "", mSendType = "";
    /**
     * The prev ids start at "1" to "4", but the current ids start empty and are filled only from
     * loaded send data or, for slot one, by inputValidationType.
     */
    String mReferenceId = "", mPrevId1 = "1", mPrevId2 = "2", mPrevId3 = "3", mPrevId4 = "4";
    String mCurrentId1 = "", mCurrentId2 = "", mCurrentId3 = "", mCurrentId4 = "";
    String mUserID = "", mShareUserID = "", mControllerID = "", mTime = "", mSmsState = "";
    String mControllerSimNumber = "", mData = "", mReceivedData = "", mOperationMode = "", mSendSocketData = "";
    /**
     * mSync (0) is the flag passed to DataBaseHelper.updateSetting when a connection is present;
     * mNotSync (1) marks data saved only locally.
     */
    int mMenuSettingId = 0, mSync = 0, mNotSync = 1;
    StartApplication mStartApplication;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    CommonMethods mCommonMethods;
    SendSms smsObject;
    ProgressDialog mProgressDialog;
    /**
     * mCurrentNumber is shared between showNumberPicker and its listeners; mMinimum is not
     * assigned in this class, so the picker minimum stays at the int default of 0.
     */
    int mCurrentNumber, mMaximum, mMinimum;

    /**
     * Builds one slot entry, with the id, hour and minute stored under key names read from a
     * StartApplication instance; a JSONException is logged and the partly filled object is still
     * returned.
     */
    private static JSONObject getJsonObjectValue(String id,String hour,String mins){
        StartApplication startApplication = new StartApplication();
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put(startApplication.id,id);
            jsonObject.put(startApplication.hours,hour);
            jsonObject.put(startApplication.mins,mins);
        }catch (JSONException e)
        {
            Log.i("JSONException",e.getMessage().toString());
        }
        return jsonObject;
    }

    @Override
    public void onResume() {
        // A new SendSms is created on every resume, so onPause relies on onResume having run to
        // have a non-null smsObject to stop.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             android.view.ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_type40, null);
        // Order matters: getViewData writes into the EditTexts and uses mStartApplication and
        // mConnectionDetector, so widgets and helper objects must exist before the arguments are
        // read.
        getWidgetConfiguration(rootView);
        getObjectCreation();
        getIntentValues();
        return rootView;
    }

    private void getWidgetConfiguration(View view) {
        etRTCOnHourOne = (EditText) view.findViewById(R.id.on_hour_type61);
        etRTCOnMinsOne = (EditText) view.findViewById(R.id.on_mins_type61);
        etRTCOnHourTwo = (EditText) view.findViewById(R.id.on_hour_type62);
        etRTCOnMinsTwo = (EditText) view.findViewById(R.id.on_mins_type62);

        etRTCOnHourThree = (EditText) view.findViewById(R.id.on_hour_type63);
        etRTCOnMinsThree = (EditText) view.findViewById(R.id.on_mins_type63);
        etRTCOnHourFour = (EditText) view.findViewById(R.id.on_hour_type64);
        etRTCOnMinsFour = (EditText) view.findViewById(R.id.on_mins_type64);

        btnRTCCancel = (Button) view.findViewById(R.id.btn_cancel_type6);
        btnRTCSend = (Button) view.findViewById(R.id.btn_send_type6);
        btnRTCCancel.setOnClickListener(this);
        btnRTCSend.setOnClickListener(this);
        etRTCOnHourOne.setOnClickListener(this);
        etRTCOnMinsOne.setOnClickListener(this);
        etRTCOnHourTwo.setOnClickListener(this);
        etRTCOnMinsTwo.setOnClickListener(this);
        etRTCOnHourThree.setOnClickListener(this);
        etRTCOnMinsThree.setOnClickListener(this);
        etRTCOnHourFour.setOnClickListener(this);
        etRTCOnMinsFour.setOnClickListener(this);
    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        // Registering this fragment is what routes ServiceConnector replies into callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mStartApplication = new StartApplication();
    }

    private void getIntentValues() {
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mUserID = PreferenceConnector.readString(getActivity(),"user_id","0");
        mShareUserID = PreferenceConnector.readString(getActivity(),"shareUserId","0");
        mControllerID = PreferenceConnector.readString(getActivity(),"controllerId","0");
        mOperationMode = PreferenceConnector.readString(getActivity(),"operationMode","0");
        // Any failure here, such as missing arguments or an unparsable "data" string, is only
        // logged, and the fields keep their empty defaults.
        try {
            mData = getArguments().getString("data");
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception",e.getMessage());
        }
    }

    private void getViewData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
            mReferenceId = jsonObject.getString(mStartApplication.referenceId);
            mMenuItem = jsonObject.getString(mStartApplication.menuItem);
            mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
            mReceivedData = jsonObject.getString(mStartApplication.receivedData);
            mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
            mTemplateType = jsonObject.getString(mStartApplication.templateType);
            mSendData = jsonObject.getString(mStartApplication.sendData);
            // The SMS prefix used at the start of mTime is taken from the SMS format JSON under a
            // fixed key; if that key is absent, the JSONException ends the whole load at this
            // point.
            mSmsState = new JSONObject(mSmsFormat).getString("GH034");
            // With no stored send data the time fields stay blank and the prev values stay empty,
            // so a later failed send would clear the fields.
            if (!mSendData.equals("")) {
                JSONObject jsonSendData = new JSONObject(mSendData);
                String timeString = jsonSendData.getString(mStartApplication.time);
                JSONArray timeArray = new JSONArray(timeString);
                // Array position picks the slot: entries 0 to 3 fill slots one to four, any extra
                // entries are ignored, and slots with no entry keep their defaults.
                for(int i =0;i<timeArray.length();i++) {
                    JSONObject jsonObjectTimeArray = timeArray.getJSONObject(i);
                    switch (i) {
                        case 0:
                            mPrevId1 = jsonObjectTimeArray.getString(mStartApplication.id);
                            mCurrentId1 = mPrevId1;
                            mPrevHour1 = jsonObjectTimeArray.getString(mStartApplication.hours);
                            mPrevMinute1 = jsonObjectTimeArray.getString(mStartApplication.mins);
                            mCurrentHour1 = mPrevHour1;
                            mCurrentMinute1 = mPrevMinute1;
                            etRTCOnHourOne.setText(mPrevHour1);
                            etRTCOnMinsOne.setText(mPrevMinute1);
                            break;
                        case 1:
                            mPrevId2 = jsonObjectTimeArray.getString(mStartApplication.id);
                            mCurrentId2 = mPrevId2;
                            mPrevHour2 = jsonObjectTimeArray.getString(mStartApplication.hours);
                            mPrevMinute2 = jsonObjectTimeArray.getString(mStartApplication.mins);
                            mCurrentHour2 = mPrevHour2;
                            mCurrentMinute2 = mPrevMinute2;
                            etRTCOnHourTwo.setText(mPrevHour2);
                            etRTCOnMinsTwo.setText(mPrevMinute2);
                            break;
                        case 2:
                            mPrevId3 = jsonObjectTimeArray.getString(mStartApplication.id);
                            mCurrentId3 = mPrevId3;
                            mPrevHour3 = jsonObjectTimeArray.getString(mStartApplication.hours);
                            mPrevMinute3 = jsonObjectTimeArray.getString(mStartApplication.mins);
                            mCurrentHour3 = mPrevHour3;
                            mCurrentMinute3 = mPrevMinute3;
                            etRTCOnHourThree.setText(mPrevHour3);
                            etRTCOnMinsThree.setText(mPrevMinute3);
                            break;
                        case 3:
                            mPrevId4 = jsonObjectTimeArray.getString(mStartApplication.id);
                            mCurrentId4 = mPrevId4;
                            mPrevHour4 = jsonObjectTimeArray.getString(mStartApplication.hours);
                            mPrevMinute4 = jsonObjectTimeArray.getString(mStartApplication.mins);
                            mCurrentHour4 = mPrevHour4;
                            mCurrentMinute4 = mPrevMinute4;
                            etRTCOnHourFour.setText(mPrevHour4);
                            etRTCOnMinsFour.setText(mPrevMinute4);
                            break;
                    }
                }
                mType = jsonSendData.getString(mStartApplication.type);
            }
            // When a connection is present, the loaded setting is written back unchanged to the
            // local database with the synced flag.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
                        mReferenceId, String.valueOf(mMenuSettingId), mSendData,
                        mReceivedData, mSmsFormat, mSync);
            }
        } catch (JSONException e) {
            Log.i("Exception",e.getMessage());
        }
    }

    private void sendStatus() {
        // The socket payload is the same comma-separated text built in mTime.
        mSendSocketData =  mTime;
        // Voice-call mode skips the progress dialog and every send; an operation mode matching
        // none of the compared strings does nothing at all.
        if (!mOperationMode.equals(getString(R.string.voicecall))) {
            if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    // SMS mode with a connection: SendStatus posts the data, and the reply reaches
                    // sendResponse, which dismisses the dialog opened just above.
                    new SendStatus().execute();
                } else {
                    // Offline: the slots are saved locally with the not-synced flag, and the
                    // database result goes to callbackReturn as if it were a server reply, so
                    // sendResponse handles it the same way.
                    mSendData = getSendData(mTemplateType,mCurrentHour1,mCurrentMinute1,
                            mCurrentHour2,mCurrentMinute2,mCurrentHour3,mCurrentMinute3,mCurrentHour4,mCurrentMinute4,
                            mCurrentId1,mCurrentId2,mCurrentId3,mCurrentId4);
                    String result = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
                            mReferenceId, String.valueOf(mMenuSettingId), mSendData,
                            mReceivedData, mSmsFormat, mNotSync);
                    API_TYPE = API_SEND_STATUS;
                    callbackReturn(result);
                }
            } else if (mOperationMode.equals(getActivity().getString(R.string.wap)) ||
                    mOperationMode.equals(getActivity().getString(R.string.wps))) {
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                // WAP/WPS: the text goes over the socket first, and SendSocketData then continues
                // with the server or local save.
                new SendSocketData().execute();
            }
        } else {
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.on_hour_type61:
                // Each time field opens a picker seeded with its current text; "Hours" limits the
                // picker to 23 and any other header to 59.
                showNumberPicker("Hours", etRTCOnHourOne.getText().toString().trim(), etRTCOnHourOne);
                break;
            case R.id.on_mins_type61:
                showNumberPicker("Minutes", etRTCOnMinsOne.getText().toString().trim(), etRTCOnMinsOne);
                break;
            case R.id.on_hour_type62:
                showNumberPicker("Hours", etRTCOnHourTwo.getText().toString().trim(), etRTCOnHourTwo);
                break;
            case R.id.on_mins_type62:
                showNumberPicker("Minutes", etRTCOnMinsTwo.getText().toString().trim(), etRTCOnMinsTwo);
                break;

            case R.id.on_hour_type63:
                showNumberPicker("Hours", etRTCOnHourThree.getText().toString().trim(), etRTCOnHourThree);
                break;
            case R.id.on_mins_type63:
                showNumberPicker("Minutes", etRTCOnMinsThree.getText().toString().trim(), etRTCOnMinsThree);
                break;
            case R.id.on_hour_type64:
                showNumberPicker("Hours", etRTCOnHourFour.getText().toString().trim(), etRTCOnHourFour);
                break;
            case R.id.on_mins_type64:
                showNumberPicker("Minutes", etRTCOnMinsFour.getText().toString().trim(), etRTCOnMinsFour);
                break;
            case R.id.btn_cancel_type6:
                getActivity().finish();
                break;
            case R.id.btn_send_type6:
                inputValidationType();
                break;
        }
    }
    /**
     * Empty fields are set to "00" first, so the all-zero check and mTime both see a value in
     * every slot.
     */
    private void inputValidationType(){
        if (etRTCOnHourOne.getText().toString().trim().isEmpty()) {
            etRTCOnHourOne.setText("00");
        }
        if (etRTCOnMinsOne.getText().toString().trim().isEmpty()) {
            etRTCOnMinsOne.setText("00");
        }
        if (etRTCOnHourTwo.getText().toString().trim().isEmpty()) {
            etRTCOnHourTwo.setText("00");
        }
        if (etRTCOnMinsTwo.getText().toString().trim().isEmpty()) {
            etRTCOnMinsTwo.setText("00");
        }
        if (etRTCOnHourThree.getText().toString().trim().isEmpty()) {
            etRTCOnHourThree.setText("00");
        }
        if (etRTCOnMinsThree.getText().toString().trim().isEmpty()) {
            etRTCOnMinsThree.setText("00");
        }
        if (etRTCOnHourFour.getText().toString().trim().isEmpty()) {
            etRTCOnHourFour.setText("00");
        }
        if (etRTCOnMinsFour.getText().toString().trim().isEmpty()) {
            etRTCOnMinsFour.setText("00");
        }
        // If all eight fields read "00" nothing is sent and only a warning is shown.
        if (etRTCOnHourOne.getText().toString().equals("00") && etRTCOnMinsOne.getText().toString().equals("00")
                && etRTCOnHourTwo.getText().toString().equals("00") && etRTCOnMinsTwo.getText().toString().equals("00")
                && etRTCOnHourThree.getText().toString().equals("00") && etRTCOnMinsThree.getText().toString().equals("00")
                && etRTCOnHourFour.getText().toString().equals("00") && etRTCOnMinsFour.getText().toString().equals("00")) {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        } else {
            mCurrentHour1 = etRTCOnHourOne.getText().toString();
            mCurrentMinute1 = etRTCOnMinsOne.getText().toString();
            mCurrentHour2 = etRTCOnHourTwo.getText().toString();
            mCurrentMinute2 = etRTCOnMinsTwo.getText().toString();
            mCurrentHour3 = etRTCOnHourThree.getText().toString();
            mCurrentMinute3 = etRTCOnMinsThree.getText().toString();
            mCurrentHour4 = etRTCOnHourFour.getText().toString();
            mCurrentMinute4 = etRTCOnMinsFour.getText().toString();
            // Example: fields 06,30,18,00 and then four "00" give the SMS prefix followed by
            // ",0630,1800,0000,0000,", with HHMM per slot and a trailing comma.
            mTime = mSmsState + ","
                    + etRTCOnHourOne.getText().toString() + etRTCOnMinsOne.getText().toString() + ","
                    + etRTCOnHourTwo.getText().toString() + etRTCOnMinsTwo.getText().toString() + ","
                    + etRTCOnHourThree.getText().toString() + etRTCOnMinsThree.getText().toString() + ","
                    + etRTCOnHourFour.getText().toString() + etRTCOnMinsFour.getText().toString() + ",";
            // Slot one's id is forced to "1"; ids two to four keep whatever getViewData loaded.
            mCurrentId1 = "1";
            mSendType = "1";
            sendStatus();
        }
    }
    public void showNumberPicker(String header, String value, EditText editText) {
        // The field text is parsed as an int; an empty field starts the picker at 0.
        if(!value.equals(""))
            mCurrentNumber = Integer.valueOf(value);
        else
            mCurrentNumber = 0;
        if (header.equals("Hours"))
            mMaximum = 23;
        else
            mMaximum = 59;
        final EditText mEditText = editText;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_number_picker);
        Button btnPopupSave = (Button) dialog.findViewById(R.id.btn_popup_save);
        Button btnPopupCancel = (Button) dialog.findViewById(R.id.btn_popup_cancel);
        TextView tvPopupHeader = (TextView) dialog.findViewById(R.id.tv_popup_header);
        tvPopupHeader.setText(header);
        NumberPicker numberPicker = (NumberPicker) dialog
                .findViewById(R.id.number_picker);
        numberPicker.setMaxValue(mMaximum);
        numberPicker.setMinValue(mMinimum);
        numberPicker.setValue(mCurrentNumber);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(
                    NumberPicker picker, int oldVal, int newVal) {
                mCurrentNumber = newVal;
            }
        });
        // Save writes the last picked number back into the field that opened the dialog; Cancel
        // leaves the field unchanged.
        btnPopupSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText(mCurrentNumber + "");
                // Pad single digits to two characters
                if (mEditText.length() == 1)
                    mEditText.setText("0" + mCurrentNumber);
                dialog.dismiss();
            }
        });
        btnPopupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void callbackReturn(String response) {
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(response);
        }
    }

    private void sendResponse(String response) {
        // The progress dialog is dismissed first; every path that reaches here has opened it in
        // sendStatus.
        mProgressDialog.dismiss();
        StartApplication startApplication = new StartApplication();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt(startApplication.code);
            String message = jsonObject.getString(startApplication.message);
            if (code == 200) {
                SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                // On success the sent values become the new prev values, so a later failure
                // reverts to this state rather than to the loaded one.
                mSendData = getSendData(mTemplateType,mCurrentHour1,mCurrentMinute1,
                        mCurrentHour2,mCurrentMinute2,mCurrentHour3,mCurrentMinute3,mCurrentHour4,mCurrentMinute4,
                        mCurrentId1,mCurrentId2,mCurrentId3,mCurrentId4);
                mPrevHour1 = mCurrentHour1;
                mPrevMinute1 = mCurrentMinute1;
                mPrevHour2 = mCurrentHour2;
                mPrevMinute2 = mCurrentMinute2;
                mPrevHour3 = mCurrentHour3;
                mPrevMinute3 = mCurrentMinute3;
                mPrevHour4 = mCurrentHour4;
                mPrevMinute4 = mCurrentMinute4;
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                // The synced save happens only with a connection; on the offline path this repeats
                // nothing, because the not-synced row was already written before the result came
                // here.
                if(isInternetPresent){
                    DataBaseHelper.updateSetting(getActivity(),mUserID,mControllerID,mReferenceId,String.valueOf(mMenuSettingId),mSendData,mReceivedData,mSmsFormat,mSync);
                }
            }else if(code == 502){
                // On any non-200 code the fields go back to the values last sent successfully, or
                // those loaded at start.
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            }else{
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            }
        }catch (JSONException e) {
            // An unparsable reply, including an unexpected database result, is handled like a
            // failure code: the fields revert and the parser message is shown.
            changePrevStatus();
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * Restores all eight fields from the prev values; empty prev values blank the fields.
     */
    private void changePrevStatus() {
        etRTCOnHourOne.setText(mPrevHour1);
        etRTCOnMinsOne.setText(mPrevMinute1);
        etRTCOnHourTwo.setText(mPrevHour2);
        etRTCOnMinsTwo.setText(mPrevMinute2);
        etRTCOnHourThree.setText(mPrevHour3);
        etRTCOnMinsThree.setText(mPrevMinute3);
        etRTCOnHourFour.setText(mPrevHour4);
        etRTCOnMinsFour.setText(mPrevMinute4);
    }

    /**
     * Produces {time:[four {id,hours,mins} entries], type:templateType} using StartApplication key
     * names; all four slots are written even when empty, and on a JSONException the partly built
     * object is still returned.
     */
    private String getSendData(String templateType,String hour1,String minute1,String hour2,String minute2,String hour3,String minute3,String hour4,String minute4,
                                              String id1,String id2,String id3,String id4){
        StartApplication startApplication = new StartApplication();
        JSONObject jsonObjectMain = new JSONObject();
        try{
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObjectFirst = getJsonObjectValue(id1,hour1,minute1);
            JSONObject jsonObjectSecond = getJsonObjectValue(id2,hour2,minute2);
            JSONObject jsonObjectThird = getJsonObjectValue(id3,hour3,minute3);
            JSONObject jsonObjectFourth = getJsonObjectValue(id4,hour4,minute4);
            jsonArray.put(jsonObjectFirst);
            jsonArray.put(jsonObjectSecond);
            jsonArray.put(jsonObjectThird);
            jsonArray.put(jsonObjectFourth);
            jsonObjectMain.put(startApplication.time,jsonArray);
            jsonObjectMain.put(startApplication.type,templateType);
        }catch (JSONException e)
        {
            Log.e("JSONException",e.getMessage());
        }
        return jsonObjectMain.toString();
    }


    /**
     * Runs the socket exchange off the UI thread; onPostExecute then parses the reply, which must
     * be JSON with a code and a message.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String mSocketData) {
            super.onPostExecute(mSocketData);
            StartApplication startApplication = new StartApplication();
            try {
                JSONObject jsonObject = new JSONObject(mSocketData);
                int code = jsonObject.getInt(startApplication.code);
                if (code == 200) {
                    String message = jsonObject.getString(startApplication.message);
                    // On code 200 the socket reply becomes mReceivedData, which is then stored or
                    // posted with the time slots.
                    mReceivedData = message;
                    Log.i("AFTER RESPONSE", "\n" + message);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        mSendData = getSendData(mTemplateType,mCurrentHour1,mCurrentMinute1,
                                mCurrentHour2,mCurrentMinute2,mCurrentHour3,mCurrentMinute3,mCurrentHour4,mCurrentMinute4,
                                mCurrentId1,mCurrentId2,mCurrentId3,mCurrentId4);
                        String result = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
                                mReferenceId, String.valueOf(mMenuSettingId), mSendData,
                                mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(result);
                    }
                } else {
                    // Socket failure codes and parse errors close the dialog and show a warning,
                    // but unlike sendResponse they leave the edited fields as they are.
                    mProgressDialog.dismiss();
                    String message = jsonObject.getString(startApplication.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
            }
        }
    }

    /**
     * This task has no onPostExecute; the server reply is handled only by the callbackReturn
     * registered in getObjectCreation, which is why API_TYPE is set first in onPreExecute.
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
            // The send data is rebuilt from the current slot values on the background thread, just
            // before the server update.
            mSendData = getSendData(mTemplateType,mCurrentHour1,mCurrentMinute1,
                    mCurrentHour2,mCurrentMinute2,mCurrentHour3,mCurrentMinute3,mCurrentHour4,mCurrentMinute4,
                    mCurrentId1,mCurrentId2,mCurrentId3,mCurrentId4);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId,
                    String.valueOf(mMenuSettingId), mSendData,
                    mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }
    }

}
