/*
 * Shows up to twelve named program slots described by a JSON argument, lets the user type a number
 * into each, and then either sends the values to a controller or asks the controller for its
 * current state, by voice call, SMS or a Wi‑Fi socket as the stored operation mode decides. Setup
 * runs from onCreateView: the widgets are found, the helpers are built, preferences are read, and
 * getViewData fills in the names and any prefilled values. The Send and View buttons reach
 * sendStatus, which picks the command text and the transport. Replies then flow through the socket
 * tasks, the SMS poll or SendStatus into callbackReturn and sendResponse. Two parallel sets of
 * fields are shared throughout: mChangeState holds the values being sent and mDefalutState the
 * last confirmed ones, and a reply either commits the first into the second or rolls the first
 * back. Each result is also recorded, through the server with the synced flag when online, or in
 * the local database with the unsynced flag when offline.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceCallBack and registers itself in getObjectCreation, so replies handed to
 * callbackReturn arrive on the same instance that holds the pending values and the open dialog.
 */
public class ViewType33 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack{
    // Variables
    CommonMethods mCommonMethods;
    /**
     * Asked afresh before each record step rather than once, so a connection that drops between
     * loading and sending switches that step to the local database.
     */
    ConnectionDetector mConnectionDetector;
    /**
     * One dialog is shared by every request path. It is opened in sendStatus or sendToController
     * and dismissed in sendResponse or in the failure branches, and each new request overwrites
     * this reference.
     */
    ProgressDialog mProgressDialog;
    ServiceConnector mServiceConnector;
    StartApplication mStartApplication;
    /**
     * Built in onResume and stopped in onPause, so it exists only while the fragment is resumed.
     */
    SendSms smsObject;
    // Declare TextViews
    TextView tvTextOne, tvTextTwo, tvTextThree, tvTextFour, tvTextFive, tvTextSix, tvResponseMessage;
    TextView tvTextSeven, tvTextEight, tvTextNine, tvTextTen, tvTextEleven, tvTextTwelve;
    // Declare Button
    Button btnRTCCancel, btnSend, btnView;
    // for layout view
    InputMethodManager mInputMethodManager;
    /**
     * Bottom message area. It is hidden during setup and shown only when a view reply or a socket
     * error message is written into tvResponseMessage.
     */
    LinearLayout llMsgView;
    // Declare Program Fields
    EditText etProgramOne, etProgramTwo, etProgramThree, etProgramFour, etProgramFive, etProgramSix;
    EditText etProgramSeven, etProgramEight, etProgramNine, etProgramTen, etProgramEleven, etProgramTwelve;
    // for socket service type
    public int API_TYPE = 1;
    /**
     * callbackReturn forwards a reply to sendResponse only while API_TYPE equals this value. Every
     * shown path that calls callbackReturn sets API_TYPE to it first, and SendStatus sets it in
     * onPreExecute.
     */
    public final int API_SEND_STATUS = 1;
    /**
     * Counts the scheduled polls for an SMS reply. CheckSMSRececived gives up after 60 of them,
     * about two minutes at one poll every two seconds.
     */
    int mTryAttempt = 0;// for receive response message
    /**
     * Created with the fragment on the main thread, so the polling runnables run on the UI thread
     * and may touch the views and the dialog directly.
     */
    Handler mHandler = new Handler();
    // Declare String
    String mReceivedData = "", mSentStatusSms = "", mViewStatusSms = "", mControllerSimNumber = "", mData = "", mOperationMode = "", mSendSocketData = "";
    /**
     * mTemplateType is written into the type key of every record, and mSendData holds the last
     * record JSON built by getSendData or loaded from the arguments.
     */
    String mTemplateJson = "", mMenuItem = "", mTemplateType="", mType="", mSendData="", mSmsFormat="";
    /**
     * mDefalutStateN is the last value confirmed for slot N and mChangeStateN is the value being
     * sent. Both start empty and are made equal when getViewData prefills a slot.
     */
    String mDefalutState1="", mChangeState1="", mDefalutState2="", mChangeState2="", mDefalutState3="", mChangeState3="";
    String mDefalutState4="", mChangeState4="", mDefalutState5="", mChangeState5="", mDefalutState6="", mChangeState6="";
    String mDefalutState7="", mChangeState7="", mDefalutState8="", mChangeState8="", mDefalutState9="", mChangeState9="";
    String mDefalutState10="",mChangeState10="", mDefalutState11="",mChangeState11="", mDefalutState12="",mChangeState12="";
    /**
     * Ids default to "1" through "12" and names default to empty, so slots the template does not
     * cover still produce entries in getSendData.
     */
    String mProgramId1="1", mProgramName1="", mProgramId2="2", mProgramName2="";
    String mProgramId3="3", mProgramName3="", mProgramId4="4", mProgramName4="";
    String mProgramId5="5", mProgramName5="", mProgramId6="6", mProgramName6="";
    String mProgramId7="7", mProgramName7="", mProgramId8="8", mProgramName8="";
    String mProgramId9="9", mProgramName9="", mProgramId10="10", mProgramName10="";
    String mProgramId11="11", mProgramName11="", mProgramId12="12", mProgramName12="";
    // for socket service
    String mSendType = "", mReferenceId = "", mUserID = "", mShareUserID = "", mControllerID = "";
    Boolean isInternetPresent = false;
    /**
     * mSync (0) is passed to updateSetting when a record follows a load or a server reply while
     * online. mNotSync (1) is passed when the record is stored only in the local database.
     */
    int mMenuSettingId = 0, mSync = 0, mNotSync = 1;

    @Override
    public void onResume() {
        // onPause relies on this instance. Creating it on each resume pairs every stopSms call
        // with a fresh SendSms.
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
        // Cancels any pending SMS poll so that it cannot run after the view and its widgets are
        // released.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. getViewData, reached through getIntentValues, writes into the widgets
        // and uses mStartApplication and mConnectionDetector, so both setup steps have to run
        // before it.
        View view = inflater.inflate(R.layout.view_type33, null);
        getWidgetConfiguration(view);
        getObjectCreation();
        getIntentValues();
        return view;
    }

    /**
     * Looks up every widget, wires the three buttons to onClick, and prepares the twelve input
     * fields with filters and focus chaining.
     */
    private void getWidgetConfiguration(View view) {
        // layout view
        llMsgView = (LinearLayout) view.findViewById(R.id.ll_bottom_msg_view);
        // Textview Text
        tvTextOne = (TextView) view.findViewById(R.id.Serialnumber1);
        tvTextTwo = (TextView) view.findViewById(R.id.Serialnumber2);
        tvTextThree = (TextView) view.findViewById(R.id.Serialnumber3);
        tvTextFour = (TextView) view.findViewById(R.id.Serialnumber4);
        tvTextFive = (TextView) view.findViewById(R.id.Serialnumber5);
        tvTextSix = (TextView) view.findViewById(R.id.Serialnumber6);
        tvTextSeven = (TextView) view.findViewById(R.id.Serialnumber7);
        tvTextEight = (TextView) view.findViewById(R.id.Serialnumber8);
        tvTextNine = (TextView) view.findViewById(R.id.Serialnumber9);
        tvTextTen = (TextView) view.findViewById(R.id.Serialnumber10);
        tvTextEleven = (TextView) view.findViewById(R.id.Serialnumber11);
        tvTextTwelve = (TextView) view.findViewById(R.id.Serialnumber12);
        // Textview Message
        tvResponseMessage = (TextView) view.findViewById(R.id.tv_messgae);
        // Declare Program Fields
        etProgramOne = (EditText)view.findViewById(R.id.et_f1);
        etProgramTwo = (EditText)view.findViewById(R.id.et_f2);
        etProgramThree = (EditText)view.findViewById(R.id.et_f3);
        etProgramFour = (EditText)view.findViewById(R.id.et_f4);
        etProgramFive = (EditText)view.findViewById(R.id.et_f5);
        etProgramSix = (EditText)view.findViewById(R.id.et_f6);
        etProgramSeven = (EditText)view.findViewById(R.id.et_f7);
        etProgramEight = (EditText)view.findViewById(R.id.et_f8);
        etProgramNine = (EditText)view.findViewById(R.id.et_f9);
        etProgramTen = (EditText)view.findViewById(R.id.et_f10);
        etProgramEleven = (EditText)view.findViewById(R.id.et_f11);
        etProgramTwelve = (EditText)view.findViewById(R.id.et_f12);
        // button field
        btnRTCCancel = (Button)view.findViewById(R.id.btn_cancel_type6);
        btnSend = (Button)view.findViewById(R.id.btn_send_type6);
        btnView = (Button)view.findViewById(R.id.btn_view_type6);
        // onClickListener
        btnRTCCancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnView.setOnClickListener(this);

        // Nothing has been received yet, so the reply area starts hidden.
        llMsgView.setVisibility(View.GONE);
        // set filters
        etProgramOne.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12"), new InputFilter.LengthFilter(2)});
        etProgramTwo.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12"), new InputFilter.LengthFilter(2)});
        etProgramThree.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12"), new InputFilter.LengthFilter(2)});
        etProgramFour.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12"), new InputFilter.LengthFilter(2)});
        etProgramFive.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12"), new InputFilter.LengthFilter(2)});
        etProgramSix.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12"), new InputFilter.LengthFilter(2)});
        etProgramSeven.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12"), new InputFilter.LengthFilter(2)});
        etProgramEight.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12"), new InputFilter.LengthFilter(2)});
        etProgramNine.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12"), new InputFilter.LengthFilter(2)});
        etProgramTen.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12"), new InputFilter.LengthFilter(2)});
        etProgramEleven.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12"), new InputFilter.LengthFilter(2)});
        etProgramTwelve.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12"), new InputFilter.LengthFilter(2)});
        // Focus on Next field
        textListener(etProgramOne, etProgramTwo);
        textListener(etProgramTwo, etProgramThree);
        textListener(etProgramThree, etProgramFour);
        textListener(etProgramFour, etProgramFive);
        textListener(etProgramFive, etProgramSix);
        textListener(etProgramSix, etProgramSeven);
        textListener(etProgramSeven, etProgramEight);
        textListener(etProgramEight, etProgramNine);
        textListener(etProgramNine, etProgramTen);
        textListener(etProgramTen, etProgramEleven);
        textListener(etProgramEleven, etProgramTwelve);
    }

    private void getObjectCreation() {
        // referencing objects
        mServiceConnector = new ServiceConnector();
        // Without this registration, replies from the server have no route back into
        // callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mStartApplication = new StartApplication();
        // Used by hideSoftInput before each button action.
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        mCommonMethods=new CommonMethods();
    }

    private void getIntentValues() {
        // get intent data
        mControllerSimNumber=PreferenceConnector.readString(getActivity(),"controllerSimNumber","");
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode","SMS");
        // A missing argument bundle, or any non‑JSON error thrown while loading, ends in this
        // catch and leaves the labels and fields blank.
        try {
            Bundle bundle = getArguments();
            mData = bundle.getString("data");
            getViewData(mData);
        }catch (Exception e){
            Log.i("Exception",e.getMessage());
        }
    }

    private void getViewData(String data) {
        try{
            // Every key read below is required. getString and getInt throw on a missing key, and
            // the catch then skips everything after it, including the prefill and the local
            // record.
            JSONObject jsonObject = new JSONObject(data);
            mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
            mReferenceId = jsonObject.getString(mStartApplication.referenceId);
            mMenuItem = jsonObject.getString(mStartApplication.menuItem);
            mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
            // mReceivedData starts as the same sms format text. It is replaced only when a
            // controller reply arrives.
            mReceivedData = jsonObject.getString(mStartApplication.smsFormat);
            mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
            mTemplateType = jsonObject.getString(mStartApplication.templateType);
            mSendData = jsonObject.getString(mStartApplication.sendData);
            // smsFormat
            JSONObject jsonSmsFormat = new JSONObject(mSmsFormat);
            // The value under GH004 is the prefix that smsFormat puts before the twelve values.
            // The value under GH005 is sent unchanged as the whole view command.
            mSentStatusSms = jsonSmsFormat.getString("GH004");
            mViewStatusSms = jsonSmsFormat.getString("GH005");
            // templateJson
            JSONObject jsonTemplate = new JSONObject(mTemplateJson);
            String newTemplate = jsonTemplate.getString(mStartApplication.Programs);
            JSONArray arrayTemplate = new JSONArray(newTemplate);
            // for loop
            for (int i = 0; i < arrayTemplate.length(); i++) {
                JSONObject object = arrayTemplate.getJSONObject(i);
                switch (i) {
                    case 0:
                        mProgramId1 = object.getString(mStartApplication.pgmId);
                        mProgramName1 = object.getString(mStartApplication.name);
                        break;
                    case 1:
                        mProgramId2 = object.getString(mStartApplication.pgmId);
                        mProgramName2 = object.getString(mStartApplication.name);
                        break;
                    case 2:
                        mProgramId3 = object.getString(mStartApplication.pgmId);
                        mProgramName3 = object.getString(mStartApplication.name);
                        break;
                    case 3:
                        mProgramId4 = object.getString(mStartApplication.pgmId);
                        mProgramName4 = object.getString(mStartApplication.name);
                        break;
                    case 4:
                        mProgramId5 = object.getString(mStartApplication.pgmId);
                        mProgramName5 = object.getString(mStartApplication.name);
                        break;
                    case 5:
                        mProgramId6 = object.getString(mStartApplication.pgmId);
                        mProgramName6 = object.getString(mStartApplication.name);
                        break;
                    case 6:
                        mProgramId7 = object.getString(mStartApplication.pgmId);
                        mProgramName7 = object.getString(mStartApplication.name);
                        break;
                    case 7:
                        mProgramId8 = object.getString(mStartApplication.pgmId);
                        mProgramName8 = object.getString(mStartApplication.name);
                        break;
                    case 8:
                        mProgramId9 = object.getString(mStartApplication.pgmId);
                        mProgramName9 = object.getString(mStartApplication.name);
                        break;
                    case 9:
                        mProgramId10 = object.getString(mStartApplication.pgmId);
                        mProgramName10 = object.getString(mStartApplication.name);
                        break;
                    case 10:
                        mProgramId11 = object.getString(mStartApplication.pgmId);
                        mProgramName11 = object.getString(mStartApplication.name);
                        break;
                    case 11:
                        mProgramId12 = object.getString(mStartApplication.pgmId);
                        mProgramName12 = object.getString(mStartApplication.name);
                        break;
                    default:
                        break;
                }
            }
            // set texts
            tvTextOne.setText(mProgramName1);
            tvTextTwo.setText(mProgramName2);
            tvTextThree.setText(mProgramName3);
            tvTextFour.setText(mProgramName4);
            tvTextFive.setText(mProgramName5);
            tvTextSix.setText(mProgramName6);
            tvTextSeven.setText(mProgramName7);
            tvTextEight.setText(mProgramName8);
            tvTextNine.setText(mProgramName9);
            tvTextTen.setText(mProgramName10);
            tvTextEleven.setText(mProgramName11);
            tvTextTwelve.setText(mProgramName12);
            // An empty sendData means nothing has been sent before, so the fields stay blank and
            // both state sets stay empty.
            if (!mSendData.equals("")){
                // receivedData text
                llMsgView.setVisibility(View.GONE);
                JSONObject sendDataObject = new JSONObject(mSendData);
                String newSendData = sendDataObject.getString(mStartApplication.Programs);
                JSONArray arrayValueObject = new JSONArray(newSendData);
                // Both arrays are read at the same index, so stored value i lands in template slot
                // i.
                for (int i = 0; i < arrayTemplate.length(); i++) {
                    JSONObject object = arrayValueObject.getJSONObject(i);
                    switch (i) {
                        case 0:
                            mDefalutState1 = object.getString(mStartApplication.value);
                            // Starting both sets equal means a failed first send rolls the field
                            // back to the loaded value.
                            mChangeState1 = mDefalutState1;
                            // setText fires the focus watcher, so prefilling can move focus along
                            // the chain.
                            etProgramOne.setText(mChangeState1);
                            break;
                        case 1:
                            mDefalutState2 = object.getString(mStartApplication.value);
                            mChangeState2 = mDefalutState2;
                            etProgramTwo.setText(mChangeState2);
                            break;
                        case 2:
                            mDefalutState3 = object.getString(mStartApplication.value);
                            mChangeState3 = mDefalutState3;
                            etProgramThree.setText(mChangeState3);
                            break;
                        case 3:
                            mDefalutState4 = object.getString(mStartApplication.value);
                            mChangeState4 = mDefalutState4;
                            etProgramFour.setText(mChangeState4);
                            break;
                        case 4:
                            mDefalutState5 = object.getString(mStartApplication.value);
                            mChangeState5 = mDefalutState5;
                            etProgramFive.setText(mChangeState5);
                            break;
                        case 5:
                            mDefalutState6 = object.getString(mStartApplication.value);
                            mChangeState6 = mDefalutState6;
                            etProgramSix.setText(mChangeState6);
                            break;
                        case 6:
                            mDefalutState7 = object.getString(mStartApplication.value);
                            mChangeState7 = mDefalutState7;
                            etProgramSeven.setText(mChangeState7);
                            break;
                        case 7:
                            mDefalutState8 = object.getString(mStartApplication.value);
                            mChangeState8 = mDefalutState8;
                            etProgramEight.setText(mChangeState8);
                            break;
                        case 8:
                            mDefalutState9 = object.getString(mStartApplication.value);
                            mChangeState9 = mDefalutState9;
                            etProgramNine.setText(mChangeState9);
                            break;
                        case 9:
                            mDefalutState10 = object.getString(mStartApplication.value);
                            mChangeState10 = mDefalutState10;
                            etProgramTen.setText(mChangeState10);
                            break;
                        case 10:
                            mDefalutState11 = object.getString(mStartApplication.value);
                            mChangeState11 = mDefalutState11;
                            etProgramEleven.setText(mChangeState11);
                            break;
                        case 11:
                            mDefalutState12 = object.getString(mStartApplication.value);
                            mChangeState12 = mDefalutState12;
                            etProgramTwelve.setText(mChangeState12);
                            break;
                        default:
                            break;
                    }
                }
                mType = sendDataObject.getString(mStartApplication.type);
            }
            // for insert db
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                // update the values in Local DB
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                        String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
            }
        }catch (JSONException e){
            Log.i("Exception",e.getMessage());
        }
    }

    /**
     * Moves focus from firstETId to nextETId once the typed number is complete. Completeness is
     * judged by the text's length and content after each edit.
     */
    public void textListener(final EditText firstETId, final EditText nextETId){
        firstETId.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int  length = s.length();
                // A cleared field keeps focus so that the user can type again.
                if(length == 0){
                    firstETId.requestFocus();
                }
                else if(length == 1){
                    // a leading "1" may still become 10, 11 or 12
                    if(s.toString().equals("1")){
                        firstETId.requestFocus();
                    }
                    else{
                        // Any other single digit cannot start a two‑digit number up to 12, so
                        // focus moves on. Typing "3" jumps at once, while "1" waits and "12" moves
                        // on at the second key.
                        firstETId.clearFocus();
                        nextETId.requestFocus();
                    }
                }
                else if(length >= 2){
                    // Two characters is the length limit set by the field's filter, so the entry
                    // is complete.
                    firstETId.clearFocus();
                    nextETId.requestFocus();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The ids compared here are the buttons wired in getWidgetConfiguration.
        switch (view.getId()) {
            case R.id.btn_cancel_type6:
                hideSoftInput(view);
                // Cancel closes the whole host activity, not just this fragment, and sends
                // nothing.
                getActivity().finish();
                break;
            case R.id.btn_send_type6:
                hideSoftInput(view);
                // Send is refused only when all twelve fields are blank. With at least one field
                // filled, the blank ones go out as empty strings.
                if (etProgramOne.getText().toString().trim().length()==0 && etProgramTwo.getText().toString().trim().length()==0
                        && etProgramThree.getText().toString().trim().length()==0 && etProgramFour.getText().toString().trim().length()==0
                        && etProgramFive.getText().toString().trim().length()==0 && etProgramSix.getText().toString().trim().length()==0
                        && etProgramSeven.getText().toString().trim().length()==0 && etProgramEight.getText().toString().trim().length()==0
                        && etProgramNine.getText().toString().trim().length()==0 && etProgramTen.getText().toString().trim().length()==0
                        && etProgramEleven.getText().toString().trim().length()==0 && etProgramTwelve.getText().toString().trim().length()==0) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
                } else {
                    // Takes a snapshot of the trimmed entries. smsFormat, getSendData and the
                    // rollback all read these fields rather than the widgets.
                    mChangeState1 = etProgramOne.getText().toString().trim();
                    mChangeState2 = etProgramTwo.getText().toString().trim();
                    mChangeState3 = etProgramThree.getText().toString().trim();
                    mChangeState4 = etProgramFour.getText().toString().trim();
                    mChangeState5 = etProgramFive.getText().toString().trim();
                    mChangeState6 = etProgramSix.getText().toString().trim();
                    mChangeState7 = etProgramSeven.getText().toString().trim();
                    mChangeState8 = etProgramEight.getText().toString().trim();
                    mChangeState9 = etProgramNine.getText().toString().trim();
                    mChangeState10 = etProgramTen.getText().toString().trim();
                    mChangeState11 = etProgramEleven.getText().toString().trim();
                    mChangeState12 = etProgramTwelve.getText().toString().trim();
                    mSendType = "SEND";
                    sendStatus();
                }
                break;
            case R.id.btn_view_type6:
                hideSoftInput(view);
                // View leaves mChangeState untouched, so the record written after a view reply
                // carries the values from the last send or load.
                mSendType = "VIEW";
                sendStatus();
                break;

            default:
                break;
        }
    }

    private void sendStatus() {
        // mSendType is set by onClick just before this call. It decides both the command text and
        // which reply path runs.
        if (mSendType.equals("VIEW")) {
            // view data
            mSendSocketData=mViewStatusSms;
        } else if (mSendType.equals("SEND")) {
            // send data
            mSendSocketData=smsFormat();
        }

        // Voice‑call mode only hands the SIM number to CommonMethods; no dialog is shown and
        // nothing is recorded here. A mode matching none of the four strings does nothing at all.
        if (mOperationMode.equals(getString(R.string.voicecall))) {
            mCommonMethods.voiceCallOperationMode(getActivity(),mControllerSimNumber);
        }
        else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
            // In SMS mode, a send goes through the server when online. Offline, the values are
            // written locally with the unsynced flag, and the database result is fed to
            // callbackReturn as if it were a server reply, so sendResponse handles both alike.
            if (mSendType.equals("SEND")) {
                // dialog loading
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                // Connectivity is checked at click time, independent of the check made during
                // loading.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    new SendStatus().execute();
                } else {
                    mSendData = getSendData(mTemplateType, mChangeState1, mChangeState2, mChangeState3, mChangeState4,
                            mChangeState5, mChangeState6, mChangeState7, mChangeState8, mChangeState9,
                            mChangeState10, mChangeState11, mChangeState12);
                    String strResponse = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                            String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                    API_TYPE = API_SEND_STATUS;
                    callbackReturn(strResponse);
                }
            } else {
                // An SMS view instead waits for the controller's reply through sendToController.
                sendToController();
            }
        }
        else if (mOperationMode.equals(getActivity().getString(R.string.wap))
                || mOperationMode.equals(getActivity().getString(R.string.wps))) {
            // dialog loading
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            // For the socket modes this connectivity result does not change the path taken. The
            // socket tasks check again after their reply.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (mSendType.equals("SEND")) {
                new SendSocketData().execute();
            } else {
                new ViewSocketData().execute();
            }
        }
    }

    private void hideSoftInput(View view) {
        // Skips the call when no text field is taking input.
        if(mInputMethodManager.isAcceptingText()){
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void callbackReturn(String object) {
        // A reply that lands after the page has gone (turned or left) is dropped.
        if (getActivity() == null) return;
        // Replies are handled only while the send‑status type is set.
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(object);
        }
    }

    /**
     * Parses the server or local database reply. Code 200 commits the sent values; any other code,
     * or unreadable JSON, rolls the fields back and shows the message in a warning dialog.
     */
    private void sendResponse(String strResponse) {
        // Every shown caller opens the dialog before a reply can arrive, so it is dismissed here
        // first, whatever the outcome.
        mProgressDialog.dismiss();
        StartApplication sApplication = new StartApplication();
        try {
            JSONObject JsonMainNode = new JSONObject(strResponse);
            int Code = JsonMainNode.getInt(sApplication.code);
            String Message = JsonMainNode.getString(sApplication.message);
            if (Code == 200) {
                // Success
                if (mSendType.equals("VIEW")) {
                    // toast message
                    SendSms.sendToastSms(getActivity(), "View " + mMenuItem + getActivity().getString(R.string.view_sms_sent));
                }
                else {
                    // toast message
                    SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                }
                // assign current values
                assignCurrentValues();
                // After committing, the record is rebuilt from the confirmed values and stored
                // with the synced flag when a connection is present.
                mSendData = getSendData(mTemplateType, mChangeState1, mChangeState2, mChangeState3, mChangeState4,
                        mChangeState5, mChangeState6, mChangeState7, mChangeState8, mChangeState9,
                        mChangeState10, mChangeState11, mChangeState12);
                // for insert db
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    // update the values in Local DB
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                            String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }
            } else if (Code == 502) {
                // A 502 gets the same rollback and warning as any other failure code.
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), Message).show();
            } else {
                // Failure
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), Message).show();
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON, or that lacks the code or message key, also rolls
            // back and shows the parse error text.
            changePrevStatus();
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * Builds the send command: the GH004 prefix followed by the twelve values in slot order, each
     * passed through addNumberFormat and joined with no separator. With prefix P and formatted
     * values f1 to f12, the result is P f1 f2 … f12 run together. Blank slots add whatever
     * addNumberFormat returns for an empty string.
     */
    private String smsFormat() {
        String newChangeState1 = mCommonMethods.addNumberFormat(mChangeState1);
        String newChangeState2 = mCommonMethods.addNumberFormat(mChangeState2);
        String newChangeState3 = mCommonMethods.addNumberFormat(mChangeState3);
        String newChangeState4 = mCommonMethods.addNumberFormat(mChangeState4);
        String newChangeState5 = mCommonMethods.addNumberFormat(mChangeState5);
        String newChangeState6 = mCommonMethods.addNumberFormat(mChangeState6);
        String newChangeState7 = mCommonMethods.addNumberFormat(mChangeState7);
        String newChangeState8 = mCommonMethods.addNumberFormat(mChangeState8);
        String newChangeState9 = mCommonMethods.addNumberFormat(mChangeState9);
        String newChangeState10 = mCommonMethods.addNumberFormat(mChangeState10);
        String newChangeState11 = mCommonMethods.addNumberFormat(mChangeState11);
        String newChangeState12 = mCommonMethods.addNumberFormat(mChangeState12);
        return mSentStatusSms + newChangeState1+newChangeState2+newChangeState3+newChangeState4+
                newChangeState5+newChangeState6+newChangeState7+newChangeState8+
                newChangeState9+newChangeState10+newChangeState11+newChangeState12;
    }

    /**
     * Commits a successful send: the pending values become the confirmed ones, and the fields are
     * rewritten from them. The two sets are equal after the copy, so writing from either set gives
     * the same text.
     */
    private void assignCurrentValues() {
        mDefalutState1 = mChangeState1;
        mDefalutState2 = mChangeState2;
        mDefalutState3 = mChangeState3;
        mDefalutState4 = mChangeState4;
        mDefalutState5 = mChangeState5;
        mDefalutState6 = mChangeState6;
        mDefalutState7 = mChangeState7;
        mDefalutState8 = mChangeState8;
        mDefalutState9 = mChangeState9;
        mDefalutState10 = mChangeState10;
        mDefalutState11 = mChangeState11;
        mDefalutState12 = mChangeState12;

        // Rewriting the fields fires their focus watchers, as in the prefill.
        etProgramOne.setText(mDefalutState1);
        etProgramTwo.setText(mChangeState2);
        etProgramThree.setText(mChangeState3);
        etProgramFour.setText(mChangeState4);
        etProgramFive.setText(mChangeState5);
        etProgramSix.setText(mChangeState6);
        etProgramSeven.setText(mChangeState7);
        etProgramEight.setText(mChangeState8);
        etProgramNine.setText(mChangeState9);
        etProgramTen.setText(mChangeState10);
        etProgramEleven.setText(mChangeState11);
        etProgramTwelve.setText(mChangeState12);
    }

    // Send Fail Time - Change the previous value
    private void changePrevStatus() {
        // Restoring mChangeState as well as the fields keeps a later view or offline record from
        // carrying the rejected values.
        mChangeState1 = mDefalutState1;
        etProgramOne.setText(mChangeState1);
        mChangeState2 = mDefalutState2;
        etProgramTwo.setText(mChangeState2);
        mChangeState3 = mDefalutState3;
        etProgramThree.setText(mChangeState3);
        mChangeState4 = mDefalutState4;
        etProgramFour.setText(mChangeState4);
        mChangeState5 = mDefalutState5;
        etProgramFive.setText(mChangeState5);
        mChangeState6 = mDefalutState6;
        etProgramSix.setText(mChangeState6);
        mChangeState7 = mDefalutState7;
        etProgramSeven.setText(mChangeState7);
        mChangeState8 = mDefalutState8;
        etProgramEight.setText(mChangeState8);
        mChangeState9 = mDefalutState9;
        etProgramNine.setText(mChangeState9);
        mChangeState10 = mDefalutState10;
        etProgramTen.setText(mChangeState10);
        mChangeState11 = mDefalutState11;
        etProgramEleven.setText(mChangeState11);
        mChangeState12 = mDefalutState12;
        etProgramTwelve.setText(mChangeState12);
    }

    /**
     * Both preference slots are cleared before polling so a reply left from an earlier request is
     * not taken as this one's. Online, the view command goes out through SendStatus (the server
     * relays it to the controller); the reply is then awaited in these preferences.
     */
    private void sendToController() {
        // send to controller
        PreferenceConnector.writeBoolean(getActivity(), "smsReceived",false);
        PreferenceConnector.writeString(getActivity(), "smsBody","");

        // dialog loading
        mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();

        // Resetting the counter gives every request the full 60 polls, even after an earlier
        // request timed out.
        mTryAttempt = 0;
        CheckSMSRececived();
    }
    // Check Received SMS in controller
    private void CheckSMSRececived(){
        // Each call counts one attempt and schedules a single check two seconds later. The check
        // schedules the next one by calling this method again, so only one poll is pending at a
        // time.
        mTryAttempt ++;
        Log.i(mMenuItem, "" + mTryAttempt);
        // check again every 2s
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag and the body are written elsewhere when the controller's SMS comes in.
                // This side only reads them and clears the body.
                if (PreferenceConnector.readBoolean(getActivity(), "smsReceived", false)) {
                    // received message
                    String smsData = PreferenceConnector.readString(getActivity(), "smsBody", "");
                    // make default value
                    PreferenceConnector.writeString(getActivity(), "smsBody", "");
                    // An empty body skips the display and keeps the old mReceivedData, but the
                    // record still goes ahead.
                    if (!smsData.equals("")){
                        if (mSendType.equals("VIEW")) {
                            llMsgView.setVisibility(View.VISIBLE);
                            tvResponseMessage.setText(smsData);

                        }
                        mReceivedData = smsData;
                    }
                    // This is the same record step as the other reply paths: the server when
                    // online, otherwise the local database with the unsynced flag.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        mSendData = getSendData(mTemplateType, mChangeState1, mChangeState2, mChangeState3, mChangeState4,
                                mChangeState5, mChangeState6, mChangeState7, mChangeState8, mChangeState9,
                                mChangeState10, mChangeState11, mChangeState12);
                        String strResponse = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                                String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(strResponse);
                    }
                } else if (mTryAttempt >= 60) {
                    mProgressDialog.dismiss();
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.controller_reponse_failed)).show();
                }
                else {
                    // A failed outgoing SMS stops the polling and closes the dialog without a
                    // warning.
                    if (SendSms.smsFailed) {
                        mProgressDialog.dismiss();
                    }
                    else {
                        CheckSMSRececived();
                    }
                }
            }
        }, 2000);
    }

    /*
    * SendData & ReceivedData Json
    * */
    private String getSendData(String type, String pValue1,String pValue2,String pValue3,String pValue4,
                               String pValue5,String pValue6,String pValue7,String pValue8,
                               String pValue9,String pValue10,String pValue11,String pValue12) {
        // Builds the record JSON: an object holding the Programs array, with one entry per slot
        // carrying its id, name and given value, plus the type. Slots the template lacked still
        // appear with default ids and empty names, so the array always has twelve entries.
        StartApplication startApplication = new StartApplication();
        JSONObject jsonObjectType = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // JSONArray
            JSONObject object1 = getJsonObjectValue(mProgramId1, mProgramName1, pValue1);
            JSONObject object2 = getJsonObjectValue(mProgramId2, mProgramName2, pValue2);
            JSONObject object3 = getJsonObjectValue(mProgramId3, mProgramName3, pValue3);
            JSONObject object4 = getJsonObjectValue(mProgramId4, mProgramName4, pValue4);
            JSONObject object5 = getJsonObjectValue(mProgramId5, mProgramName5, pValue5);
            JSONObject object6 = getJsonObjectValue(mProgramId6, mProgramName6, pValue6);
            JSONObject object7 = getJsonObjectValue(mProgramId7, mProgramName7, pValue7);
            JSONObject object8 = getJsonObjectValue(mProgramId8, mProgramName8, pValue8);
            JSONObject object9 = getJsonObjectValue(mProgramId9, mProgramName9, pValue9);
            JSONObject object10 = getJsonObjectValue(mProgramId10, mProgramName10, pValue10);
            JSONObject object11 = getJsonObjectValue(mProgramId11, mProgramName11, pValue11);
            JSONObject object12 = getJsonObjectValue(mProgramId12, mProgramName12, pValue12);
            // arrayValue add jsonObject
            jsonArray.put(object1);
            jsonArray.put(object2);
            jsonArray.put(object3);
            jsonArray.put(object4);
            jsonArray.put(object5);
            jsonArray.put(object6);
            jsonArray.put(object7);
            jsonArray.put(object8);
            jsonArray.put(object9);
            jsonArray.put(object10);
            jsonArray.put(object11);
            jsonArray.put(object12);
            // jsonObject add arrayValues
            jsonObjectType.put(startApplication.Programs, jsonArray);
            jsonObjectType.put(startApplication.type, type);
        }catch (JSONException e){
            // A JSON error is only logged, and the partly built object is still returned as a
            // string.
            Log.e("JSONException",e.getMessage());
        }
        return jsonObjectType.toString();
    }

    /**
     * Returns one entry with the pgmId, name and value keys. A failure is logged, and the object
     * comes back with whatever keys were added before it.
     */
    private JSONObject getJsonObjectValue(String pgmId,String name,String value){
        StartApplication startApplication=new StartApplication();
        JSONObject object = new JSONObject();
        try {
            object.put(startApplication.pgmId,pgmId);
            object.put(startApplication.name,name);
            object.put(startApplication.value,value);
        }catch (JSONException e){
            Log.i("JSONException",e.getMessage());
        }
        return object;
    }
    // Class ViewSocketData
    private class ViewSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread and reads mSendSocketData, the view command set in
            // sendStatus, which keeps the socket exchange off the UI thread.
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String strResult) {
            super.onPostExecute(strResult);
            StartApplication sApplication = new StartApplication();
            try {
                // onPostExecute runs on the UI thread. A 200 reply shows the controller's message
                // in the bottom area and keeps it as mReceivedData before recording; the dialog
                // stays up until sendResponse closes it.
                JSONObject jsonMainNode = new JSONObject(strResult);
                int Code = jsonMainNode.getInt(sApplication.code);
                if (Code == 200) {
                    // receivedData text
                    llMsgView.setVisibility(View.VISIBLE);
                    String Message = jsonMainNode.getString(sApplication.message);
                    tvResponseMessage.setText(Message);
                    mReceivedData = Message;
                    Log.i("AFTER RESPONSE", "\n" + mReceivedData);

                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    }
                    else {
                        mSendData = getSendData(mTemplateType, mChangeState1, mChangeState2, mChangeState3, mChangeState4,
                                mChangeState5, mChangeState6, mChangeState7, mChangeState8, mChangeState9,
                                mChangeState10, mChangeState11, mChangeState12);
                        String strResponse = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                                String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(strResponse);
                    }
                }
                else{
                    // Other codes close the dialog and show the message inline. The fields are not
                    // rolled back, since a view never changed them.
                    String Message = jsonMainNode.getString(sApplication.message);
                    mProgressDialog.dismiss();
                    llMsgView.setVisibility(View.VISIBLE);
                    tvResponseMessage.setText(Message);
                }
            } catch (JSONException e) {
                // An unreadable reply shows its parse error in the same inline area.
                mProgressDialog.dismiss();
                llMsgView.setVisibility(View.VISIBLE);
                tvResponseMessage.setText(e.getMessage());
            }
        }
    }

    /**
     * Sends the command built by smsFormat over the socket. Unlike the view task, success shows
     * nothing in the message area and failures use a warning dialog.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String strResult) {
            super.onPostExecute(strResult);
            StartApplication sApplication = new StartApplication();
            try {
                JSONObject jsonMainNode = new JSONObject(strResult);
                int Code = jsonMainNode.getInt(sApplication.code);
                if (Code == 200) {
                    String Message = jsonMainNode.getString(sApplication.message);
                    // The socket reply text becomes mReceivedData for the record that follows.
                    mReceivedData = Message;
                    Log.i("AFTER RESPONSE", "\n" + mReceivedData);

                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    }
                    else {
                        mSendData = getSendData(mTemplateType, mChangeState1, mChangeState2, mChangeState3, mChangeState4,
                                mChangeState5, mChangeState6, mChangeState7, mChangeState8, mChangeState9,
                                mChangeState10, mChangeState11, mChangeState12);
                        String strResponse = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                                String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(strResponse);
                    }
                }
                else{
                    // Only the dialog closes here; mChangeState and the fields keep the entered
                    // values.
                    mProgressDialog.dismiss();
                    String Message = jsonMainNode.getString(sApplication.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), Message).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
            }
        }
    }

    /*SendStatus*/
    private class SendStatus extends AsyncTask<String,Void,Void>{
        JSONObject jsonObject=new JSONObject();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background step, so the reply that reaches
            // callbackReturn is routed to sendResponse.
            API_TYPE = API_SEND_STATUS;
        }
        @Override
        protected Void doInBackground(String... params) {
            // mSendData is rebuilt from the pending values on the worker thread and sent together
            // with the share user id, mReceivedData, the operation mode and the command text. The
            // task itself returns nothing to the fragment.
            mSendData = getSendData(mTemplateType, mChangeState1, mChangeState2, mChangeState3, mChangeState4,
                    mChangeState5, mChangeState6, mChangeState7, mChangeState8, mChangeState9,
                    mChangeState10, mChangeState11, mChangeState12);

            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId,
                    String.valueOf(mMenuSettingId), mSendData, mReceivedData,mOperationMode,mSendSocketData);
            return null;
        }
    }
}
