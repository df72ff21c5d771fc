/*
 * A settings screen that edits four delay rows, each a minutes and seconds pair, and can send any
 * row or a view request to an irrigation controller. Arguments JSON supplies the row labels, the
 * previously sent values and, for menu setting 102, the five command codes. Tapping a row's send
 * icon validates that row and sets mSendType "1" to "4"; the view button sets "5". Both go through
 * sendStatus, which builds mSendSocketData and then branches by operation mode: voice call, SMS,
 * or a WAP/WPS socket. Results come back through callbackReturn into sendResponse, which commits
 * the row's current values into its previous values on code 200 and rolls them back otherwise.
 */
package com.smart.drip.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * callbackReturn is also called directly on the offline paths, with the string returned by
 * DataBaseHelper.updateSetting, so local results and service results are parsed the same way.
 */
public class ViewTypeDelaySetting extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    /**
     * The only API type; callbackReturn forwards to sendResponse only while API_TYPE equals it, so
     * every path sets API_TYPE before a result can arrive.
     */
    public final int API_SEND_STATUS = 1;
    public int API_TYPE = API_SEND_STATUS;
    /**
     * The Hour fields hold minutes and the Mins fields hold seconds: setFirstData writes minutes
     * into the Hour field, and onClick opens a "Minutes" picker for it.
     */
    EditText etRTCOffHourOne, etRTCOffMinsOne, etRTCOffHourTwo, etRTCOffMinsTwo;
    EditText etRTCOffHourThree, etRTCOffMinsThree, etRTCOffHourFour, etRTCOffMinsFour;
    ImageView imgRTCSendTimeOne, imgRTCSendTimeTwo, imgRTCSendTimeThree, imgRTCSendTimeFour;
    TextView tvTextOne, tvTextTwo, tvTextThree, tvTextFour;
    Button btnRTCCancel, btnRTCSend;
    LinearLayout llControllerResponse, llMsgView;
    TextView tvResponseMessage;
    ProgressDialog mProgressDialog;
    /**
     * Nothing in this class assigns mMinimum, so the picker range starts at 0. mCurrentNumber is
     * shared between showNumberPicker and its listeners.
     */
    int mMinimum, mMaximum, mCurrentNumber;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;
    StartApplication mStartApplication;
    String mTemplateJson = "", mMenuItem = "";
    String mTemplateType = "", mType = "", mSendData = "", mSmsFormat = "";
    /**
     * Prev values are the last values the controller confirmed, and Current values are what the
     * user last sent; changePrevStatus copies Prev back over Current when a send fails.
     */
    String mPrevMinutesTime1 = "", mCurrentMinutesTime1 = "", mPrevSecondTime1 = "", mCurrentSecondTime1 = "";
    String mPrevMinutesTime2 = "", mCurrentMinutesTime2 = "", mPrevSecondTime2 = "", mCurrentSecondTime2 = "";
    String mPrevMinutesTime3 = "", mCurrentMinutesTime3 = "", mPrevSecondTime3 = "", mCurrentSecondTime3 = "";
    String mPrevMinutesTime4 = "", mCurrentMinutesTime4 = "", mPrevSecondTime4 = "", mCurrentSecondTime4 = "";
    /**
     * mSendType "1" to "4" selects a delay row and "5" the view request; it decides which command
     * is built, which toast is shown and which row is committed or rolled back.
     */
    String mSendType = "", mReferenceId = "";
    String mDelayTypeOne = "", mDelayTypeTwo = "", mDelayTypeThree = "", mDelayTypeFour = "";
    /**
     * mSmsStateOne to mSmsStateFive hold the D001 to D005 codes; they are filled only when
     * mMenuSettingId is 102 and otherwise stay empty.
     */
    String mUserID = "", mShareUserID = "", mControllerID = "", mSmsStateOne = "", mSmsStateTwo = "", mSmsStateThree = "";
    String mControllerSimNumber = "", mData = "", mReceivedData = "", mSmsStateFour = "", mSmsStateFive = "", mOperationMode = "";
    SendSms smsObject;
    /**
     * The command built in sendStatus; it is written to the socket in WAP/WPS mode and also passed
     * to the service in SendStatus.
     */
    String mSendSocketData = "";
    int mMenuSettingId = 0;
    CommonMethods mCommonMethods;
    /**
     * Counts polls for the controller's SMS reply; sendToCotroller resets it before polling
     * starts.
     */
    int mTryAttempt = 0;
    /**
     * Sync flags passed to DataBaseHelper.updateSetting: mSync (0) on the online paths and
     * mNotSync (1) when the record is stored without a connection.
     */
    int mSync = 0, mNotSync = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.view_type_delay_setting, null);
        // Views must be bound and helpers created before getIntentValues, because getViewData
        // writes into the text fields and uses mStartApplication and mConnectionDetector.
        getWidgetConfiguration(mView);
        getObjectCreation();
        getIntentValues();
        return mView;
    }

    @Override
    public void onResume() {
        // A new SendSms is created on every resume and stopped on every pause, so onPause relies
        // on onResume having run first.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    /**
     * Binds the layout views. Every send icon, the two buttons and all eight time fields route
     * their clicks to onClick.
     */
    private void getWidgetConfiguration(View mView) {
        tvTextOne = (TextView) mView.findViewById(R.id.Serialnumber1);
        tvTextTwo = (TextView) mView.findViewById(R.id.Serialnumber2);
        tvTextThree = (TextView) mView.findViewById(R.id.Serialnumber3);
        tvTextFour = (TextView) mView.findViewById(R.id.Serialnumber4);
        etRTCOffHourOne = (EditText) mView.findViewById(R.id.off_hour_type61);
        etRTCOffMinsOne = (EditText) mView.findViewById(R.id.off_mins_type61);
        imgRTCSendTimeOne = (ImageView) mView.findViewById(R.id.send_time_type61);
        etRTCOffHourTwo = (EditText) mView.findViewById(R.id.off_hour_type62);
        etRTCOffMinsTwo = (EditText) mView.findViewById(R.id.off_mins_type62);
        imgRTCSendTimeTwo = (ImageView) mView.findViewById(R.id.send_time_type62);
        etRTCOffHourThree = (EditText) mView.findViewById(R.id.off_hour_type63);
        etRTCOffMinsThree = (EditText) mView.findViewById(R.id.off_mins_type63);
        imgRTCSendTimeThree = (ImageView) mView.findViewById(R.id.send_time_type63);
        etRTCOffHourFour = (EditText) mView.findViewById(R.id.off_hour_type64);
        etRTCOffMinsFour = (EditText) mView.findViewById(R.id.off_mins_type64);
        imgRTCSendTimeFour = (ImageView) mView.findViewById(R.id.send_time_type64);
        btnRTCCancel = (Button) mView.findViewById(R.id.btn_cancel_type6);
        btnRTCSend = (Button) mView.findViewById(R.id.btn_view);
        llControllerResponse = (LinearLayout) mView.findViewById(R.id.cotroller_response);
        llMsgView = (LinearLayout) mView.findViewById(R.id.ll_bottom_msg_view);
        tvResponseMessage = (TextView) mView.findViewById(R.id.tv_messgae);
        // The response panels stay hidden until a view request gets a reply.
        llMsgView.setVisibility(View.GONE);
        llControllerResponse.setVisibility(View.GONE);
        btnRTCCancel.setOnClickListener(this);
        btnRTCSend.setOnClickListener(this);
        imgRTCSendTimeOne.setOnClickListener(this);
        imgRTCSendTimeTwo.setOnClickListener(this);
        imgRTCSendTimeThree.setOnClickListener(this);
        imgRTCSendTimeFour.setOnClickListener(this);
        // Tapping a time field opens the number picker from onClick instead of relying on typed
        // input.
        etRTCOffHourOne.setOnClickListener(this);
        etRTCOffMinsOne.setOnClickListener(this);
        etRTCOffHourTwo.setOnClickListener(this);
        etRTCOffMinsTwo.setOnClickListener(this);
        etRTCOffHourThree.setOnClickListener(this);
        etRTCOffMinsThree.setOnClickListener(this);
        etRTCOffHourFour.setOnClickListener(this);
        etRTCOffMinsFour.setOnClickListener(this);
    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mCommonMethods = new CommonMethods();
        // Registers this fragment as the ServiceConnector callback, so callbackReturn is the entry
        // point for results.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mStartApplication = new StartApplication();
    }

    private void getIntentValues() {
        // Each preference has a default; the operation mode falls back to "SMS", which sends this
        // screen down the SMS branch of sendStatus.
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
        // A missing arguments bundle or bad data is caught here and logged, which leaves the
        // screen unfilled.
        try {
            mData = getArguments().getString("data");
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }
    }

    /**
     * Every key read here is required: the first missing key throws JSONException, and the steps
     * after it, such as setting the labels or the times, are skipped.
     */
    private void getViewData(String mData) {
        try {
            JSONObject mJsonObject = new JSONObject(mData);
            mMenuSettingId = mJsonObject.getInt(mStartApplication.menuSettingId);
            mReferenceId = mJsonObject.getString(mStartApplication.referenceId);
            mMenuItem = mJsonObject.getString(mStartApplication.menuItem);
            mSmsFormat = mJsonObject.getString(mStartApplication.smsFormat);
            mReceivedData = mJsonObject.getString(mStartApplication.receivedData);
            mTemplateJson = mJsonObject.getString(mStartApplication.templateJson);
            mTemplateType = mJsonObject.getString(mStartApplication.templateType);
            mSendData = mJsonObject.getString(mStartApplication.sendData);
            // Only menu setting 102 carries the five command codes; for any other id the codes
            // stay empty, and sendStatus leaves mSendSocketData unchanged.
            if (mMenuSettingId == 102) {
                JSONObject mJsonSMS = new JSONObject(mSmsFormat);
                mSmsStateOne = mJsonSMS.getString("D001");
                mSmsStateTwo = mJsonSMS.getString("D002");
                mSmsStateThree = mJsonSMS.getString("D003");
                mSmsStateFour = mJsonSMS.getString("D004");
                mSmsStateFive = mJsonSMS.getString("D005");
            }

            // The template's delaySettings array must have at least four entries, because indexes
            // 0 to 3 are read without a length check. The delayType strings become the row labels
            // and are reused by getSendData.
            JSONObject mJsonObjectOne = new JSONObject(mTemplateJson);
            String mTypeArray = mJsonObjectOne.getString(mStartApplication.delaySettings);
            JSONArray mJsonArrayType = new JSONArray(mTypeArray);
            mDelayTypeOne = mJsonArrayType.getJSONObject(0).getString(mStartApplication.delayType);
            mDelayTypeTwo = mJsonArrayType.getJSONObject(1).getString(mStartApplication.delayType);
            mDelayTypeThree = mJsonArrayType.getJSONObject(2).getString(mStartApplication.delayType);
            mDelayTypeFour = mJsonArrayType.getJSONObject(3).getString(mStartApplication.delayType);
            tvTextOne.setText(mDelayTypeOne);
            tvTextTwo.setText(mDelayTypeTwo);
            tvTextThree.setText(mDelayTypeThree);
            tvTextFour.setText(mDelayTypeFour);
            // With an empty sendData the fields stay blank and both Prev and Current stay "", so
            // an unsent row is reported as empty strings.
            if (!mSendData.equals("")) {
                JSONObject mJsonObject1 = new JSONObject(mSendData);
                String mDelaySetting = mJsonObject1.getString(mStartApplication.delaySettings);
                JSONArray mJsonArray = new JSONArray(mDelaySetting);
                JSONObject mTimeOne = mJsonArray.getJSONObject(0);
                mPrevMinutesTime1 = mTimeOne.getString(mStartApplication.minutes);
                mPrevSecondTime1 = mTimeOne.getString(mStartApplication.seconds);
                // Current starts equal to Prev, so sending one row reports the other three rows
                // unchanged in getSendData.
                mCurrentMinutesTime1 = mPrevMinutesTime1;
                mCurrentSecondTime1 = mPrevSecondTime1;
                setFirstData(mPrevMinutesTime1, mPrevSecondTime1);
                JSONObject mTimeTwo = mJsonArray.getJSONObject(1);
                mPrevMinutesTime2 = mTimeTwo.getString(mStartApplication.minutes);
                mPrevSecondTime2 = mTimeTwo.getString(mStartApplication.seconds);
                mCurrentMinutesTime2 = mPrevMinutesTime2;
                mCurrentSecondTime2 = mPrevSecondTime2;
                setSecondData(mPrevMinutesTime2, mPrevSecondTime2);
                JSONObject mTimeThree = mJsonArray.getJSONObject(2);
                mPrevMinutesTime3 = mTimeThree.getString(mStartApplication.minutes);
                mPrevSecondTime3 = mTimeThree.getString(mStartApplication.seconds);
                mCurrentMinutesTime3 = mPrevMinutesTime3;
                mCurrentSecondTime3 = mPrevSecondTime3;
                setThirdData(mPrevMinutesTime3, mPrevSecondTime3);
                JSONObject mTimeFour = mJsonArray.getJSONObject(3);
                mPrevMinutesTime4 = mTimeFour.getString(mStartApplication.minutes);
                mPrevSecondTime4 = mTimeFour.getString(mStartApplication.seconds);
                mCurrentMinutesTime4 = mPrevMinutesTime4;
                mCurrentSecondTime4 = mPrevSecondTime4;
                setFourthData(mPrevMinutesTime4, mPrevSecondTime4);
                mType = mJsonObject1.getString(mStartApplication.type);
            }
            // When a connection is present, the loaded values are written back to the local store
            // flagged with mSync.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                        String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
            }
        } catch (JSONException e) {
            Log.i("Exception", e.getMessage());
        }
    }

    private void setFirstData(String mPrevMinutesTime1, String mPrevSecondTime1) {
        etRTCOffHourOne.setText(mPrevMinutesTime1);
        etRTCOffMinsOne.setText(mPrevSecondTime1);
    }

    private void setSecondData(String mPrevMinutesTime2, String mPrevSecondTime2) {
        etRTCOffHourTwo.setText(mPrevMinutesTime2);
        etRTCOffMinsTwo.setText(mPrevSecondTime2);
    }

    private void setThirdData(String mPrevMinutesTime3, String mPrevSecondTime3) {
        etRTCOffHourThree.setText(mPrevMinutesTime3);
        etRTCOffMinsThree.setText(mPrevSecondTime3);
    }

    private void setFourthData(String mPrevMinutesTime4, String mPrevSecondTime4) {
        etRTCOffHourFour.setText(mPrevMinutesTime4);
        etRTCOffMinsFour.setText(mPrevSecondTime4);
    }

    /**
     * Builds the controller command for the selected row, then picks the transport by operation
     * mode. Example: row 1 with minutes "05" and seconds "30" gives the D001 code followed by
     * ",0530".
     */
    private void sendStatus() {
        StringBuffer mBuffer = new StringBuffer();
        if (mMenuSettingId == 102) {
            if (mSendType.equals("1")) {
                // Minutes and seconds are joined with no separator, so the two-digit padding done
                // by showNumberPicker keeps the field widths fixed.
                mBuffer.append("," + etRTCOffHourOne.getText().toString() + etRTCOffMinsOne.getText().toString());
                mSendSocketData = mSmsStateOne + mBuffer.toString();
            } else if (mSendType.equals("2")) {
                mBuffer.append("," + etRTCOffHourTwo.getText().toString() + etRTCOffMinsTwo.getText().toString());
                mSendSocketData = mSmsStateTwo + mBuffer.toString();
            } else if (mSendType.equals("3")) {
                mBuffer.append("," + etRTCOffHourThree.getText().toString() + etRTCOffMinsThree.getText().toString());
                mSendSocketData = mSmsStateThree + mBuffer.toString();
            } else if (mSendType.equals("4")) {
                mBuffer.append("," + etRTCOffHourFour.getText().toString() + etRTCOffMinsFour.getText().toString());
                mSendSocketData = mSmsStateFour + mBuffer.toString();
            } else if (mSendType.equals("5")) {
                // The view request carries no payload, just the D005 code.
                mSendSocketData = mSmsStateFive;
            }
        }
        // Voice call mode sends nothing and shows no progress dialog; it hands the controller
        // number to CommonMethods.
        if (!mOperationMode.equals(getString(R.string.voicecall))) {
            if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
                // In SMS mode only the view request waits for an SMS reply; row sends 1 to 4
                // report straight away.
                if (mSendType.equals("5")) {
                    sendToCotroller();
                } else {
                    // This dialog is dismissed in sendResponse once a result comes back through
                    // callbackReturn.
                    mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        // Offline path: the four current rows are stored with mNotSync, and the
                        // helper's returned string is fed into callbackReturn so sendResponse
                        // handles it like a service reply.
                        mSendData = getSendData(mTemplateType, mCurrentMinutesTime1, mCurrentSecondTime1, mCurrentMinutesTime2,
                                mCurrentSecondTime2, mCurrentMinutesTime3, mCurrentSecondTime3, mCurrentMinutesTime4, mCurrentSecondTime4);
                        String result = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                                String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(result);
                    }
                }
            } else if (mOperationMode.equals(getActivity().getString(R.string.wap))
                    || mOperationMode.equals(getActivity().getString(R.string.wps))) {
                // Row commands go through SendSocketData, which rolls the row back on failure. The
                // view request goes through ViewSocketData, which shows the controller's reply. A
                // mode string matching none of these branches does nothing.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                if (!mSendType.equals("5")) {
                    new SendSocketData().execute();
                } else {
                    new ViewSocketData().execute();
                }
            }
        } else {
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        }
    }

    /**
     * The received flag and body are cleared before polling, so a reply left over from an earlier
     * command is not taken as this one's answer.
     */
    private void sendToCotroller() {
        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "smsReceived", false);
        PreferenceConnector.writeString(getActivity().getApplicationContext(), "smsBody", "");
        mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
        // The counter is reset before the first check because CheckSMSRececived increments before
        // it posts, so the first check counts as attempt 1.
        mTryAttempt = 0;
        CheckSMSRececived();
    }

    // Polls every two seconds for the controller's SMS reply, giving up after 60 attempts.
    private void CheckSMSRececived() {
        mTryAttempt = mTryAttempt + 1;
        Log.i(mMenuItem, "" + mTryAttempt);
        // The Handler is bound to the calling thread's looper, so the check runs on the UI thread
        // and may touch the views.
        Handler mNotificationHandler = new Handler();
        Runnable mCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // If the fragment has been detached, polling stops quietly without rescheduling.
                if (getActivity() == null) {
                    return;
                }
                if (PreferenceConnector.readBoolean(getActivity().getApplicationContext(),
                        "smsReceived", false)) {
                    String smsBody = PreferenceConnector.readString(getActivity(), "smsBody", "");
                    // The body is cleared after reading, so the same reply is not shown twice.
                    PreferenceConnector.writeString(getActivity(), "smsBody", "");
                    if (!smsBody.equals("")) {
                        // Only the view request opens the response panels; for a row send the text
                        // is set but its panel stays as it was.
                        if (mSendType.equals("5")) {
                            llMsgView.setVisibility(View.VISIBLE);
                            llControllerResponse.setVisibility(View.VISIBLE);
                        }
                        tvResponseMessage.setText(smsBody);
                    }
                    // The reply is then reported, through SendStatus when online, or stored with
                    // mNotSync and passed to callbackReturn when offline.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        mSendData = getSendData(mTemplateType, mCurrentMinutesTime1, mCurrentSecondTime1, mCurrentMinutesTime2,
                                mCurrentSecondTime2, mCurrentMinutesTime3, mCurrentSecondTime3, mCurrentMinutesTime4, mCurrentSecondTime4);
                        String result = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                                String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(result);
                    }
                } else if (mTryAttempt >= 60) {
                    mProgressDialog.dismiss();
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.controller_reponse_failed)).show();
                } else if (SendSms.smsFailed) {
                    mProgressDialog.dismiss();
                } else {
                    // Each check posts at most one follow-up check, so only one check is ever
                    // pending per sendToCotroller call.
                    CheckSMSRececived();
                }
            }
        };
        mNotificationHandler.postDelayed(mCheckRunnable, 2000L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_view:
                // The view button needs no validation; it sends the D005 request directly.
                mSendType = "5";
                sendStatus();
                break;
            case R.id.btn_cancel_type6:
                // Cancel closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            // The Hour fields open a "Minutes" picker and the Mins fields open a "Seconds" picker;
            // both pickers use the range 0 to 59.
            case R.id.off_hour_type61:
                showNumberPicker("Minutes", etRTCOffHourOne.getText().toString().trim(), etRTCOffHourOne);
                break;
            case R.id.send_time_type61:
                inputValidationTypeA();
                break;
            case R.id.off_hour_type62:
                showNumberPicker("Minutes", etRTCOffHourTwo.getText().toString().trim(), etRTCOffHourTwo);
                break;
            case R.id.send_time_type62:
                inputValidationTypeB();
                break;
            case R.id.off_hour_type63:
                showNumberPicker("Minutes", etRTCOffHourThree.getText().toString().trim(), etRTCOffHourThree);
                break;
            case R.id.send_time_type63:
                inputValidationTypeC();
                break;
            case R.id.off_hour_type64:
                showNumberPicker("Minutes", etRTCOffHourFour.getText().toString().trim(), etRTCOffHourFour);
                break;
            case R.id.send_time_type64:
                inputValidationTypeD();
                break;
            case R.id.off_mins_type61:
                showNumberPicker("Seconds", etRTCOffMinsOne.getText().toString().trim(), etRTCOffMinsOne);
                break;
            case R.id.off_mins_type62:
                showNumberPicker("Seconds", etRTCOffMinsTwo.getText().toString().trim(), etRTCOffMinsTwo);
                break;
            case R.id.off_mins_type63:
                showNumberPicker("Seconds", etRTCOffMinsThree.getText().toString().trim(), etRTCOffMinsThree);
                break;
            case R.id.off_mins_type64:
                showNumberPicker("Seconds", etRTCOffMinsFour.getText().toString().trim(), etRTCOffMinsFour);
                break;
        }
    }

    /**
     * Blank fields are filled with "00" first. A row of "00" and "00" is refused with a warning
     * and nothing is sent; for example "00" and "45" passes. Only a row that passes updates its
     * Current values before sending.
     */
    private void inputValidationTypeA() {
        if (etRTCOffHourOne.getText().toString().trim().isEmpty()) {
            etRTCOffHourOne.setText("00");
        }
        if (etRTCOffMinsOne.getText().toString().trim().isEmpty()) {
            etRTCOffMinsOne.setText("00");
        }
        if (etRTCOffHourOne.getText().toString().equals("00") && etRTCOffMinsOne.getText().toString().equals("00")) {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        } else {
            mCurrentMinutesTime1 = etRTCOffHourOne.getText().toString();
            mCurrentSecondTime1 = etRTCOffMinsOne.getText().toString();
            mSendType = "1";
            sendStatus();
        }
    }

    /**
     * Same checks as row 1, for row 2; the fields are trimmed before they are compared.
     */
    private void inputValidationTypeB() {
        if (etRTCOffHourTwo.getText().toString().trim().isEmpty()) {
            etRTCOffHourTwo.setText("00");
        }
        if (etRTCOffMinsTwo.getText().toString().trim().isEmpty()) {
            etRTCOffMinsTwo.setText("00");
        }
        if (etRTCOffHourTwo.getText().toString().trim().equals("00") && etRTCOffMinsTwo.getText().toString().trim().equals("00")) {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        } else {
            mCurrentMinutesTime2 = etRTCOffHourTwo.getText().toString();
            mCurrentSecondTime2 = etRTCOffMinsTwo.getText().toString();
            mSendType = "2";
            sendStatus();
        }
    }

    /**
     * Same checks for row 3; on success mSendType "3" selects the D003 code in sendStatus.
     */
    private void inputValidationTypeC() {
        if (etRTCOffHourThree.getText().toString().trim().isEmpty()) {
            etRTCOffHourThree.setText("00");
        }
        if (etRTCOffMinsThree.getText().toString().trim().isEmpty()) {
            etRTCOffMinsThree.setText("00");
        }
        if (etRTCOffHourThree.getText().toString().trim().equals("00") && etRTCOffMinsThree.getText().toString().trim().equals("00")) {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        } else {
            mCurrentMinutesTime3 = etRTCOffHourThree.getText().toString();
            mCurrentSecondTime3 = etRTCOffMinsThree.getText().toString();
            mSendType = "3";
            sendStatus();
        }
    }

    /**
     * Same checks for row 4; on success mSendType "4" selects the D004 code in sendStatus.
     */
    private void inputValidationTypeD() {
        if (etRTCOffHourFour.getText().toString().trim().isEmpty()) {
            etRTCOffHourFour.setText("00");
        }
        if (etRTCOffMinsFour.getText().toString().trim().isEmpty()) {
            etRTCOffMinsFour.setText("00");
        }
        if (etRTCOffHourFour.getText().toString().trim().equals("00") && etRTCOffMinsFour.getText().toString().trim().equals("00")) {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        } else {
            mCurrentMinutesTime4 = etRTCOffHourFour.getText().toString();
            mCurrentSecondTime4 = etRTCOffMinsFour.getText().toString();
            mSendType = "4";
            sendStatus();
        }
    }

    /**
     * An empty field opens the picker at 0; otherwise the field's number is used as the starting
     * value.
     */
    public void showNumberPicker(String mTitle, String mValue, final EditText mEditText) {
        if (!mValue.equals("")) {
            mCurrentNumber = Integer.valueOf(mValue);
        } else {
            mCurrentNumber = 0;
        }
        // The same 0 to 59 range serves both minutes and seconds.
        mMaximum = 59;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_number_picker);
        Button btnPopupSave = (Button) dialog.findViewById(R.id.btn_popup_save);
        Button btnPopupCancel = (Button) dialog.findViewById(R.id.btn_popup_cancel);
        TextView tvPopuoHeader = (TextView) dialog.findViewById(R.id.tv_popup_header);
        tvPopuoHeader.setText(mTitle);
        NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        // The range is set before the value, so the wheel opens at the value Save writes, 0 too.
        numberPicker.setMaxValue(mMaximum);
        numberPicker.setMinValue(mMinimum);
        numberPicker.setValue(mCurrentNumber);
        // The listener keeps mCurrentNumber in step with the wheel, so Save writes the value last
        // shown.
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mCurrentNumber = newVal;
            }
        });
        btnPopupSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single digit is padded to two: picking 7 writes "7", and then "07"; picking 12
                // stays "12".
                mEditText.setText("" + mCurrentNumber);
                if (mEditText.length() == 1) {
                    mEditText.setText("0" + mCurrentNumber);
                }
                dialog.dismiss();
            }
        });
        btnPopupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the field as it was, although mCurrentNumber may already hold the
                // wheel's value.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void callbackReturn(String result) {
        // Results arriving while API_TYPE holds any other value are ignored.
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(result);
        }
    }

    private void sendResponse(String result) {
        // The progress dialog is dismissed before parsing, so it closes on success and on failure
        // alike.
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        try {
            // The result must be JSON with code and message keys; anything else goes to the catch
            // block, which rolls back the row.
            JSONObject mJsonObject = new JSONObject(result);
            int mCode = mJsonObject.getInt(mStartApplication.code);
            String mMessage = mJsonObject.getString(mStartApplication.message);
            if (mCode == 200) {
                // Rows 1 to 4 get the same sent toast, while the view request gets a "View "
                // prefix and its own message; other menu ids get no toast.
                if (mMenuSettingId == 102) {
                    if (mSendType.equals("1")) {
                        SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                    } else if (mSendType.equals("2")) {
                        SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                    } else if (mSendType.equals("3")) {
                        SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                    } else if (mSendType.equals("4")) {
                        SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                    } else if (mSendType.equals("5")) {
                        SendSms.sendToastSms(getActivity(), "View " + mMenuItem + getActivity().getString(R.string.view_sms_sent));
                    }
                }
                // The stored record always holds all four rows, built from the Current values, not
                // only the row just sent.
                mSendData = getSendData(mTemplateType, mCurrentMinutesTime1, mCurrentSecondTime1, mCurrentMinutesTime2,
                        mCurrentSecondTime2, mCurrentMinutesTime3, mCurrentSecondTime3, mCurrentMinutesTime4, mCurrentSecondTime4);
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                            String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }
                // Success promotes the sent row's Current values to Prev, so a later failure rolls
                // back to them.
                assignCurrentValues();
            } else if (mCode == 502) {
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
     * Copies Current into Prev for the row in mSendType; "5" matches no case, since a view request
     * changes no row.
     */
    private void assignCurrentValues() {
        switch (mSendType) {
            case "1":
                mPrevMinutesTime1 = mCurrentMinutesTime1;
                mPrevSecondTime1 = mCurrentSecondTime1;
                break;
            case "2":
                mPrevMinutesTime2 = mCurrentMinutesTime2;
                mPrevSecondTime2 = mCurrentSecondTime2;
                break;
            case "3":
                mPrevMinutesTime3 = mCurrentMinutesTime3;
                mPrevSecondTime3 = mCurrentSecondTime3;
                break;
            case "4":
                mPrevMinutesTime4 = mCurrentMinutesTime4;
                mPrevSecondTime4 = mCurrentSecondTime4;
                break;
        }
    }

    /**
     * Restores the row's Current values from Prev and rewrites its fields, undoing the user's edit
     * on screen; "5" is a no-op.
     */
    private void changePrevStatus() {
        switch (mSendType) {
            case "1":
                mCurrentMinutesTime1 = mPrevMinutesTime1;
                mCurrentSecondTime1 = mPrevSecondTime1;
                setFirstData(mCurrentMinutesTime1, mCurrentSecondTime1);
                break;
            case "2":
                mCurrentMinutesTime2 = mPrevMinutesTime2;
                mCurrentSecondTime2 = mPrevSecondTime2;
                setSecondData(mCurrentMinutesTime2, mCurrentSecondTime2);
                break;
            case "3":
                mCurrentMinutesTime3 = mPrevMinutesTime3;
                mCurrentSecondTime3 = mPrevSecondTime3;
                setThirdData(mCurrentMinutesTime3, mCurrentSecondTime3);
                break;
            case "4":
                mCurrentMinutesTime4 = mPrevMinutesTime4;
                mCurrentSecondTime4 = mPrevSecondTime4;
                setFourthData(mCurrentMinutesTime4, mCurrentSecondTime4);
                break;
        }
    }

    /**
     * Builds a JSON object holding a delaySettings array of four row objects in row order, plus
     * the given type. Example: row 1 becomes an object with the row 1 label, minutes "05" and
     * seconds "30". A JSONException is logged, and whatever was built so far is returned.
     */
    private String getSendData(String mType, String mMinutesOne, String mSecondsOne, String mMinutesTwo, String mSecondsTwo,
                               String mMinutesThree, String mSecondsThree, String mMinutesFour, String mSecondsFour) {
        StartApplication mStartApplication = new StartApplication();
        JSONObject mJsonObject = new JSONObject();
        try {
            JSONArray mJsonArray = new JSONArray();
            JSONObject mObjectValueOne = getJsonObjectValue(mDelayTypeOne, mMinutesOne, mSecondsOne);
            JSONObject mObjectValueTwo = getJsonObjectValue(mDelayTypeTwo, mMinutesTwo, mSecondsTwo);
            JSONObject mObjectValueThree = getJsonObjectValue(mDelayTypeThree, mMinutesThree, mSecondsThree);
            JSONObject mObjectValueFour = getJsonObjectValue(mDelayTypeFour, mMinutesFour, mSecondsFour);
            mJsonArray.put(mObjectValueOne);
            mJsonArray.put(mObjectValueTwo);
            mJsonArray.put(mObjectValueThree);
            mJsonArray.put(mObjectValueFour);
            mJsonObject.put(mStartApplication.delaySettings, mJsonArray);
            mJsonObject.put(mStartApplication.type, mType);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        return mJsonObject.toString();
    }

    /**
     * One row object: the delay type label, minutes and seconds, all kept as strings.
     */
    private JSONObject getJsonObjectValue(String mType, String mMinutes, String mSeconds) {
        StartApplication mStartApplication = new StartApplication();
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put(mStartApplication.delayType, mType);
            mJsonObject.put(mStartApplication.minutes, mMinutes);
            mJsonObject.put(mStartApplication.seconds, mSeconds);
        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage().toString());
        }
        return mJsonObject;
    }

    /**
     * Sends a row command over WifiSocket. On code 200 the socket message becomes mReceivedData,
     * and the row is then reported to the server or stored offline. Any other code closes the
     * dialog, rolls the row back and warns; a non-JSON result closes the dialog and warns.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; the socket exchange blocks here until WifiSocket returns a
            // result string.
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication mStartApplication = new StartApplication();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                int mCode = mJsonObject.getInt(mStartApplication.code);
                if (mCode == 200) {
                    String socketResponse = mJsonObject.getString(mStartApplication.message);
                    // The controller's socket reply replaces mReceivedData, so the record reported
                    // next carries this reply.
                    mReceivedData = socketResponse;
                    Log.i("AFTER RESPONSE", "\n" + socketResponse);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        mSendData = getSendData(mTemplateType, mCurrentMinutesTime1, mCurrentSecondTime1, mCurrentMinutesTime2,
                                mCurrentSecondTime2, mCurrentMinutesTime3, mCurrentSecondTime3, mCurrentMinutesTime4, mCurrentSecondTime4);
                        String mResult = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                                String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(mResult);
                    }
                } else {
                    mProgressDialog.dismiss();
                    changePrevStatus();
                    String mMessage = mJsonObject.getString(mStartApplication.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
            }
        }
    }

    /**
     * Sends the view command over WifiSocket. On code 200 it opens both panels, shows the reply,
     * keeps it as mReceivedData and reports it. Any other code shows the message in the bottom
     * panel only, with no rollback, because a view request changes no row; a non-JSON result shows
     * the exception text there.
     */
    private class ViewSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication mStartApplication = new StartApplication();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                int mCode = mJsonObject.getInt(mStartApplication.code);
                if (mCode == 200) {
                    // Both panels are opened only on success; the failure branches open only the
                    // bottom message panel.
                    llMsgView.setVisibility(View.VISIBLE);
                    llControllerResponse.setVisibility(View.VISIBLE);
                    String mMessage = mJsonObject.getString(mStartApplication.message);
                    tvResponseMessage.setText(mMessage);
                    mReceivedData = mMessage;
                    Log.i("AFTER RESPONSE", "\n" + mMessage);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        mSendData = getSendData(mTemplateType, mCurrentMinutesTime1, mCurrentSecondTime1, mCurrentMinutesTime2,
                                mCurrentSecondTime2, mCurrentMinutesTime3, mCurrentSecondTime3, mCurrentMinutesTime4, mCurrentSecondTime4);
                        String mResult = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                                String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(mResult);
                    }
                } else {
                    String mMessage = mJsonObject.getString(mStartApplication.message);
                    mProgressDialog.dismiss();
                    llMsgView.setVisibility(View.VISIBLE);
                    tvResponseMessage.setText(mMessage);
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                llMsgView.setVisibility(View.VISIBLE);
                tvResponseMessage.setText(e.getMessage());
            }
        }
    }

    /**
     * Reports the four current rows, the received data, the mode and the command to the
     * ServiceConnector. The task has no onPostExecute, so the progress dialog closes only when
     * callbackReturn reaches sendResponse.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {
        JSONObject jsonObject = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background work starts, so a callback arriving
            // during the request is routed to sendResponse.
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... params) {
            // mSendData is rebuilt from the Current values just before the request, so the service
            // gets the latest edit of the row being sent.
            mSendData = getSendData(mTemplateType, mCurrentMinutesTime1, mCurrentSecondTime1, mCurrentMinutesTime2,
                    mCurrentSecondTime2, mCurrentMinutesTime3, mCurrentSecondTime3, mCurrentMinutesTime4, mCurrentSecondTime4);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId,
                    String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }
    }
}
