/*
 * Shows one controller's voltage settings and sends each change to the controller. onCreateView
 * binds the views, creates the helpers, reads the user and controller ids from preferences and
 * parses the "data" argument to fill the labels, fields and toggle. Each send button or icon sets
 * mSendType and calls sendStatus, which builds mSendSocketData and routes it by operation mode: a
 * voice call, the web service (or the local database when offline), or a WAP/WPS socket followed
 * by the web service. Every reply ends in sendResponse through callbackReturn, which either
 * commits the current values as the new defaults or reverts them with previousState. The async
 * tasks read the same fields the click handlers wrote, so mSendType and the current values must be
 * set before sendStatus runs.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the voltage setting of one controller. Menu setting 36 or 37 picks which SMS format
 * keys are read. Each value is kept three ways: the current value, the changed value, and the
 * default read when the screen opened and updated after each successful send. The defaults are
 * what previousState restores after a failed send.
 */
public class ViewType30 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    /**
     * Created in onResume and stopped in onPause, so it is null until the first onResume.
     */
    SendSms smsObject;

    ProgressDialog mProgressDialog;
    ServiceConnector mServiceConnector;
    StartApplication mStartApplication;
    CommonMethods mCommonMethods;
    InputMethodManager mInputMethodManager;
    ConnectionDetector mConnectionDetector;

    TextView tvTextOne, tvTextTwo, tvTextThree, tvTextFour, tvPhaseLabel3, tvPhaseLabel2;
    Button btnCancel, btnSend;
    ToggleButton tgVoltageToggle;
    ImageView ivHighVoltPhase3, ivHighVoltDiffPhase3, ivHighVoltPhase2, ivHighVoltDiffPhase2;

    LinearLayout llTwoPhaseLay, llThreePhaseLay;
    EditText etHighVoltPhase3, etEtHighVoltDiffPhase3, etHighVoltPhase2, etEtHighVoltDiffPhase2;

    /**
     * isInternetPresent is checked again right before each branch that uses it, so the value read
     * in getObjectCreation is never relied on for later decisions.
     */
    Boolean mOnOffStatus = false, isInternetPresent = false;

    /**
     * Read from the template in getViewData, used as labels for both phase groups and written back
     * unchanged by getSendData.
     */
    String mVoltagePlaceHolder, mDifferencePlaceHolder;
    /**
     * Command prefixes from the SMS format JSON, chosen by menu setting 36 or 37; sendStatus sends
     * the on/off ones alone and appends a formatted number to the phase ones.
     */
    String mSMSVoltOn, mSMSVoltOff, mSMSVoltIIPhase, mSMSVoltIIIPhase, mSMSVoltIIPhaseDiff,
            mSMSVoltIIIPhaseDiff;

    // VOLTAGE VALUES
    String mToggleStatusVoltage = "0";
    /**
     * Current values: P3 belongs to the first phase entry (index 0) and P2 to the second, and
     * these are what getSendData serialises; a send icon overwrites one of them just before
     * sending.
     */
    String mVoltageValueP3 = "", VoltageDiffValueP3 = "", mVoltageValueP2 = "", VoltageDiffValueP2 = "";
    /**
     * Follows the toggle as the user taps it; it is copied into mToggleStatusVoltage only when the
     * Send button is pressed.
     */
    String mToggleChangeStatusVoltage = "0";
    String mChangeVoltageValueP3 = "", mChangeVoltageDiffValueP3 = "", mChangeVoltageValueP2 = "", mChangeVoltageDiffValueP2 = "";
    /**
     * Defaults are the last accepted values: seeded from sendData when the screen opens and
     * overwritten in sendResponse on code 200.
     */
    String mToggleDefaultVoltage = "0";
    String mVoltageValueP3Default = "", mVoltageDiffValueDefaultP3 = "", mVoltageValueP2Default = "", mVoltageDifferenceValueP2 = "";
    /**
     * "1" makes llTwoPhaseLay visible and enables the first two send icons; any other value hides
     * llThreePhaseLay and disables those icons.
     */
    String phaseFlag = "";

    // DEVICEDATA VALUES
    String mControllerSimNumber = "", mMenuItem = "", mReferenceId = "", mTemplateJson = "", mTemplateType = "", mSmsFormat = "";
    /**
     * mSendType is "1" to "5" and tells sendStatus which command to build and sendResponse which
     * toast to show; mSendSocketData holds the built command and mReceivedData the socket reply.
     */
    String mSendData = "", mData = "", mSendType = "", mReceivedData = "", mUserID = "", mShareUserID = "",
            mControllerID = "", mOperationMode = "", mSendSocketData = "";
    /**
     * 36 and 37 choose the SMS format key set; the id is also stored as a string with every
     * database and service update.
     */
    int mMenuSettingId = 0;

    // SYNC
    int mSync = 0, mNotSync = 1;

    public final int API_SEND_STATUS = 1;
    /**
     * Only ever set to API_SEND_STATUS here, so every reply given to callbackReturn goes on to
     * sendResponse.
     */
    public int API_TYPE = API_SEND_STATUS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.view_type30, null);
        // Widgets must exist before getIntentValues, because getViewData writes labels, fields and
        // the toggle.
        getWidgetConfiguration(view);
        // Must run before getIntentValues: getViewData reads keys through mStartApplication and
        // asks mConnectionDetector whether to save.
        getObjectCreation();
        getIntentValues();
        return view;


    }

    // WIDGET CONFIGURATION
    private void getWidgetConfiguration(View mView) {
        tvTextOne = (TextView) mView.findViewById(R.id.tv_one);
        tvTextTwo = (TextView) mView.findViewById(R.id.tv_two);
        tvTextThree = (TextView) mView.findViewById(R.id.tv_three);
        tvTextFour = (TextView) mView.findViewById(R.id.tv_four);

        etHighVoltPhase3 = (EditText) mView.findViewById(R.id.et_high_volt_value);
        etEtHighVoltDiffPhase3 = (EditText) mView.findViewById(R.id.et_high_volt_diffvalue);
        etHighVoltPhase2 = (EditText) mView.findViewById(R.id.et_high_volt_value_p2);
        etEtHighVoltDiffPhase2 = (EditText) mView.findViewById(R.id.et_highdiff_volt_value_p2);

        tvPhaseLabel2 = (TextView) mView.findViewById(R.id.tv_phase_label2);
        tvPhaseLabel3 = (TextView) mView.findViewById(R.id.tv_phase_label3);
        tgVoltageToggle = (ToggleButton) mView.findViewById(R.id.tg_toggle_type23);

        ivHighVoltPhase3 = (ImageView) mView.findViewById(R.id.iv_send_type23_1);
        ivHighVoltDiffPhase3 = (ImageView) mView.findViewById(R.id.iv_send_type23_2);
        ivHighVoltPhase2 = (ImageView) mView.findViewById(R.id.iv_send_type23_3);
        ivHighVoltDiffPhase2 = (ImageView) mView.findViewById(R.id.iv_send_type23_4);

        btnCancel = (Button) mView.findViewById(R.id.btn_cancel_type23);
        btnSend = (Button) mView.findViewById(R.id.btn_send_type23);

        llTwoPhaseLay = (LinearLayout) mView.findViewById(R.id.twophaseLay);
        llThreePhaseLay = (LinearLayout) mView.findViewById(R.id.threephaseLay);

        // All clickable views share this fragment's onClick, which dispatches on the view id.
        tgVoltageToggle.setOnClickListener(this);
        ivHighVoltPhase3.setOnClickListener(this);
        ivHighVoltDiffPhase3.setOnClickListener(this);
        ivHighVoltPhase2.setOnClickListener(this);
        ivHighVoltDiffPhase2.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);


    }

    // OBJECT CREATION
    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mCommonMethods = new CommonMethods();
        // Registers this fragment so that the connector's replies can reach callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mStartApplication = new StartApplication();
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        mInputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    // INTENT VALUES
    private void getIntentValues() {
        // Missing preferences fall back to "0" for ids, an empty SIM number and the "SMS"
        // operation mode.
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");

        try {
            // If there are no arguments or no "data" entry, the exception is logged and the screen
            // keeps its empty values and an unchecked toggle.
            mData = getArguments().getString("data");
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }
    }

    // VIEW DATA
    private void getViewData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Each key is read with getString/getInt, so a missing key throws JSONException and
            // stops parsing there, leaving every later field at its initial value.
            mReferenceId = jsonObject.getString(mStartApplication.referenceId);
            mMenuItem = jsonObject.getString(mStartApplication.menuItem);
            mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
            mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
            mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
            mTemplateType = jsonObject.getString(mStartApplication.templateType);
            mSendData = jsonObject.getString(mStartApplication.sendData);
            phaseFlag = jsonObject.getString(mStartApplication.phaseFlag);
            mReceivedData = jsonObject.getString(mStartApplication.receivedData);

            JSONObject jsonObjectSmsFormat = new JSONObject(mSmsFormat);
            // Both ids read six keys: on, off, and a value plus a difference prefix for each of
            // the two phase groups; any other id leaves the prefixes null.
            if (mMenuSettingId == 36) {
                mSMSVoltOn = jsonObjectSmsFormat.getString("WPCVS001");
                mSMSVoltOff = jsonObjectSmsFormat.getString("WPCVS002");
                mSMSVoltIIPhase = jsonObjectSmsFormat.getString("WPCVS005");
                mSMSVoltIIPhaseDiff = jsonObjectSmsFormat.getString("WPCVS006");
                mSMSVoltIIIPhase = jsonObjectSmsFormat.getString("WPCVS003");
                mSMSVoltIIIPhaseDiff = jsonObjectSmsFormat.getString("WPCVS004");
            } else if (mMenuSettingId == 37) {
                mSMSVoltOn = jsonObjectSmsFormat.getString("WPCVS007");
                mSMSVoltOff = jsonObjectSmsFormat.getString("WPCVS008");
                mSMSVoltIIPhase = jsonObjectSmsFormat.getString("WPCVS011");
                mSMSVoltIIPhaseDiff = jsonObjectSmsFormat.getString("WPCVS012");
                mSMSVoltIIIPhase = jsonObjectSmsFormat.getString("WPCVS009");
                mSMSVoltIIIPhaseDiff = jsonObjectSmsFormat.getString("WPCVS010");
            }

            // Only this branch changes visibility or icon state; the other layout and the other
            // two icons keep their layout defaults.
            if (phaseFlag.equals("1")) {
                llTwoPhaseLay.setVisibility(View.VISIBLE);
                ivHighVoltDiffPhase3.setEnabled(true);
                ivHighVoltPhase3.setEnabled(true);

            } else {
                llThreePhaseLay.setVisibility(View.GONE);
                ivHighVoltDiffPhase3.setEnabled(false);
                ivHighVoltPhase3.setEnabled(false);
            }

            JSONObject jsonObjectVoltageValues = new JSONObject(mTemplateJson);
            // The template's phase array must hold at least two entries; entry 0 labels the P3
            // group and entry 1 the P2 group, matching the order getSendData writes.
            JSONArray jsonArrayPhase = jsonObjectVoltageValues.getJSONArray(mStartApplication.phase);
            JSONObject jsonObjectPhaseSmsfields1 = jsonArrayPhase.getJSONObject(0);
            String mPhase1Label = jsonObjectPhaseSmsfields1.getString(mStartApplication.phaseValue);
            JSONObject jsonObjectPhaseSmsfields2 = jsonArrayPhase.getJSONObject(1);
            String mPhase2Label = jsonObjectPhaseSmsfields2.getString(mStartApplication.phaseValue);

            mVoltagePlaceHolder = jsonObjectVoltageValues.getString(mStartApplication.voltagePlaceHolder);
            mDifferencePlaceHolder = jsonObjectVoltageValues.getString(mStartApplication.differencePlaceHolder);

            // A phase value of "X" is shown as "X Phase".
            tvPhaseLabel2.setText(mPhase2Label + " Phase");
            tvPhaseLabel3.setText(mPhase1Label + " Phase");
            tvTextOne.setText(mVoltagePlaceHolder);
            tvTextTwo.setText(mDifferencePlaceHolder);
            tvTextThree.setText(mVoltagePlaceHolder);
            tvTextFour.setText(mDifferencePlaceHolder);

            // With empty sendData the fields stay blank, every value stays "" and the toggle
            // status stays "0", so the toggle is shown unchecked.
            if (!mSendData.equals("")) {
                JSONObject jsonObjectSms = new JSONObject(mSendData);
                JSONArray jsonArraSmsPhase = jsonObjectSms.getJSONArray(mStartApplication.phase);
                JSONObject jsonObjectfield1 = jsonArraSmsPhase.getJSONObject(0);
                // The chained assignment gives current and default the same starting value, so a
                // failure before any success reverts to what was loaded.
                mVoltageValueP3 = mVoltageValueP3Default = jsonObjectfield1
                        .getString(mStartApplication.voltageValue);

                mChangeVoltageValueP3 = mVoltageValueP3;

                VoltageDiffValueP3 = mVoltageDiffValueDefaultP3 = jsonObjectfield1
                        .getString(mStartApplication.voltageDifferenceValue);
                mChangeVoltageDiffValueP3 = mVoltageDiffValueDefaultP3;

                JSONObject jsonObjectfield2 = jsonArraSmsPhase.getJSONObject(1);
                mVoltageValueP2 = mVoltageValueP2Default = jsonObjectfield2
                        .getString(mStartApplication.voltageValue);
                mChangeVoltageValueP2 = mVoltageValueP2;
                VoltageDiffValueP2 = mVoltageDifferenceValueP2 = jsonObjectfield2
                        .getString(mStartApplication.voltageDifferenceValue);
                mChangeVoltageDiffValueP2 = mVoltageDifferenceValueP2;

                etHighVoltPhase3.setText(mVoltageValueP3Default);
                etEtHighVoltDiffPhase3.setText(mVoltageDiffValueDefaultP3);
                etHighVoltPhase2.setText(mVoltageValueP2Default);
                etEtHighVoltDiffPhase2.setText(mVoltageDifferenceValueP2);

                // One toggle status is copied into the current, changed and default fields, so all
                // three agree until the user taps the toggle.
                mToggleStatusVoltage = mToggleChangeStatusVoltage = mToggleDefaultVoltage = jsonObjectSms
                        .getString(mStartApplication.toggleStatus);

            }

            // Statuses other than "1" and "0" leave the toggle in its layout state.
            if (mToggleStatusVoltage.equals("1")) {
                tgVoltageToggle.setChecked(true);

            } else if (mToggleStatusVoltage.equals("0")) {
                tgVoltageToggle.setChecked(false);

            }

            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            // When online, the loaded data is saved back with mSync (0), marking the local record
            // as synced.
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
                        mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData,
                        mSmsFormat, mSync);
            }

        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage());
        }
    }

    @Override
    public void onResume() {

        // A new SendSms is made on each resume, pairing with stopSms in onPause.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    /* Send the ON/OFF status or a phase voltage/difference value */
    private void sendStatus() {
        // Type 1 sends only the on or off prefix; types 2 to 5 append the edit field's text after
        // addZoneFormat, e.g. type 2 with "230" sends mSMSVoltIIIPhase followed by
        // addZoneFormat("230").
        if (mSendType.equals("1")) {
            // If the changed status is neither "1" nor "0", mSendSocketData keeps whatever the
            // previous send left in it.
            if (mToggleChangeStatusVoltage.equals("1")) {
                mSendSocketData = mSMSVoltOn;
            } else if (mToggleChangeStatusVoltage.equals("0")) {
                mSendSocketData = mSMSVoltOff;
            }

        } else if (mSendType.equals("2")) {
            mSendSocketData = mSMSVoltIIIPhase
                    + mCommonMethods.addZoneFormat(etHighVoltPhase3.getText().toString());
        } else if (mSendType.equals("3")) {
            mSendSocketData = mSMSVoltIIIPhaseDiff
                    + mCommonMethods.addZoneFormat(etEtHighVoltDiffPhase3.getText().toString());
        } else if (mSendType.equals("4")) {
            mSendSocketData = mSMSVoltIIPhase
                    + mCommonMethods.addZoneFormat(etHighVoltPhase2.getText().toString());
        } else if (mSendType.equals("5")) {
            mSendSocketData = mSMSVoltIIPhaseDiff
                    + mCommonMethods.addZoneFormat(etEtHighVoltDiffPhase2.getText().toString());
        }

        // Voice call mode skips the dialog and places a call; SMS goes to the web service; WAP and
        // WPS go through the socket first; any other mode does nothing.
        if (!mOperationMode.equals(getString(R.string.voicecall))) {
            if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
                mProgressDialog = ProgressUtil.showDialog(getActivity(),
                        getString(R.string.loading_message));

                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    new SendStatus().execute();
                } else {
                    // Offline: the current values are serialised and saved with mNotSync (1), and
                    // the database's reply is then handled exactly as a web service reply would
                    // be.
                    mSendData = getSendData(mTemplateType, mToggleStatusVoltage, mVoltageValueP3,
                            VoltageDiffValueP3, mVoltageValueP2, VoltageDiffValueP2);
                    String response = DataBaseHelper.updateSetting(getActivity(), mUserID,
                            mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
                            mSendData, mReceivedData, mSmsFormat, mNotSync);
                    API_TYPE = API_SEND_STATUS;
                    // Called directly so that sendResponse dismisses the dialog shown above and
                    // commits or reverts the values.
                    callbackReturn(response);
                }
            } else if (mOperationMode.equals(getActivity().getString(R.string.wap))
                    || mOperationMode.equals(getActivity().getString(R.string.wps))) {
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                mProgressDialog = ProgressUtil.showDialog(getActivity(),
                        getString(R.string.loading_message));
                // The dialog is shown before the task starts; SendSocketData or sendResponse
                // dismisses it on every path.
                new SendSocketData().execute();
            }

        } else {
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_cancel_type23:
                hideSoftInput(v);
                getActivity().finish();
                break;

            case R.id.tg_toggle_type23:
                hideSoftInput(v);
                // Tapping the toggle only records the new state; nothing is sent until the Send
                // button is pressed.
                boolean on = ((ToggleButton) v).isChecked();
                mOnOffStatus = true;
                if (on) {
                    tgVoltageToggle.setChecked(true);
                    mToggleChangeStatusVoltage = "1";
                } else {
                    tgVoltageToggle.setChecked(false);
                    mToggleChangeStatusVoltage = "0";
                }
                break;
            case R.id.btn_send_type23:
                hideSoftInput(v);

                // Commits the toggle change into the current status that getSendData serialises;
                // previousState puts back the default if the send fails.
                mToggleStatusVoltage = mToggleChangeStatusVoltage;
                mSendType = "1";
                sendStatus();
                break;

            case R.id.iv_send_type23_1:
                hideSoftInput(v);
                // An empty field or one that parses to 0 (e.g. "0" or "000") shows a warning
                // instead of sending.
                if (etHighVoltPhase3.getText().toString().equals("")) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
                } else if (Integer.valueOf(etHighVoltPhase3.getText().toString()) == 0) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
                } else {
                    // Only the value for this icon is changed, so the saved JSON pairs the new
                    // value with the other values that are current.
                    mVoltageValueP3 = etHighVoltPhase3.getText().toString().trim();
                    mSendType = "2";
                    sendStatus();
                }

                break;
            case R.id.iv_send_type23_2:
                hideSoftInput(v);
                if (etEtHighVoltDiffPhase3.getText().toString().equals("")) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
                } else if (Integer.valueOf(etEtHighVoltDiffPhase3.getText().toString()) == 0) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
                } else {
                    // Same checks as the first icon, for the difference value of the P3 group.
                    VoltageDiffValueP3 = etEtHighVoltDiffPhase3.getText().toString().trim();
                    mSendType = "3";
                    sendStatus();
                }
                break;

            case R.id.iv_send_type23_3:
                hideSoftInput(v);
                if (etHighVoltPhase2.getText().toString().equals("")) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
                } else if (Integer.valueOf(etHighVoltPhase2.getText().toString()) == 0) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
                } else {
                    // Same checks as the first icon, for the voltage value of the P2 group.
                    mVoltageValueP2 = etHighVoltPhase2.getText().toString().trim();
                    mSendType = "4";
                    sendStatus();

                }
                break;
            case R.id.iv_send_type23_4:
                hideSoftInput(v);
                if (etEtHighVoltDiffPhase2.getText().toString().equals("")) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
                } else if (Integer.valueOf(etEtHighVoltDiffPhase2.getText().toString()) == 0) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
                } else {
                    // Same checks as the first icon, for the difference value of the P2 group.
                    VoltageDiffValueP2 = etEtHighVoltDiffPhase2.getText().toString().trim();
                    mSendType = "5";
                    sendStatus();
                }
                break;

            default:
                break;
        }
    }

    private void hideSoftInput(View view) {
        // Hides the keyboard only when it is accepting text, using the token of the clicked view's
        // window.
        if (mInputMethodManager.isAcceptingText()) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void callbackReturn(String mJsonResponse) {
        // Since API_TYPE is only ever API_SEND_STATUS, this check passes for every reply.
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(mJsonResponse);
        }

    }

    private void sendResponse(String mJsonResponse) {

        // Dismissed first because every path into this method showed the dialog earlier in
        // sendStatus.
        mProgressDialog.dismiss();

        StartApplication startApplication = new StartApplication();
        try {
            JSONObject jsonObject = new JSONObject(mJsonResponse);
            int code = jsonObject.getInt(startApplication.code);
            String message = jsonObject.getString(startApplication.message);

            // Only 200 counts as success; 502, other codes and unparseable replies all revert with
            // previousState and show a warning.
            if (code == 200) {

                // Send Sms Response
                if (mSendType.equals("1")) {
                    if (mToggleChangeStatusVoltage.equals("1")) {
                        SendSms.sendToastSms(getActivity(), mMenuItem
                                + getString(R.string.on_sms_sent));
                    } else if (mToggleChangeStatusVoltage.equals("0")) {
                        SendSms.sendToastSms(getActivity(), mMenuItem
                                + getString(R.string.off_sms_sent));
                    }
                }

                // Types 2 to 5 all show the same toast text after the menu item name.
                if (mSendType.equals("2")) {
                    SendSms.sendToastSms(getActivity(), mMenuItem
                            + getActivity().getString(R.string.juz_sms_sent));

                }

                if (mSendType.equals("3")) {
                    SendSms.sendToastSms(getActivity(), mMenuItem
                            + getActivity().getString(R.string.juz_sms_sent));
                }

                if (mSendType.equals("4")) {
                    SendSms.sendToastSms(getActivity(), mMenuItem
                            + getActivity().getString(R.string.juz_sms_sent));
                }

                if (mSendType.equals("5")) {
                    SendSms.sendToastSms(getActivity(), mMenuItem
                            + getActivity().getString(R.string.juz_sms_sent));
                }

                // On success the stored JSON is rebuilt from the current values and saved as
                // synced. The current values become the defaults a later failure reverts to.
                mSendData = getSendData(mTemplateType, mToggleStatusVoltage, mVoltageValueP3,
                        VoltageDiffValueP3, mVoltageValueP2, VoltageDiffValueP2);
                mToggleDefaultVoltage = mToggleStatusVoltage;
                mVoltageValueP3Default = mVoltageValueP3;
                mVoltageDiffValueDefaultP3 = VoltageDiffValueP3;
                mVoltageValueP2Default = mVoltageValueP2;
                mVoltageDifferenceValueP2 = VoltageDiffValueP2;

                // Saved as synced only when online; in the offline path the record was already
                // saved as not synced before this reply arrived.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID,
                            mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
                            mSendData, mReceivedData, mSmsFormat, mSync);
                }

            } else if (code == 502) {
                // Reverting puts the current values back to the last accepted ones, so the next
                // getSendData does not carry the rejected value.
                previousState();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            } else {
                previousState();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            }

        } catch (JSONException e) {
            // A reply that is not JSON, or lacks the code or message key, is treated like a
            // failure.
            previousState();
            String mJsonException = e.getMessage().toString();
            new AlertDialogView(getActivity(), getString(R.string.warning), mJsonException).show();
        }
    }

    /**
     * Restores the current values and the toggle from the defaults (the last successfully sent
     * values). Toggle states other than "1" and "0" leave the toggle as it is.
     */
    private void previousState() {
        mToggleStatusVoltage = mToggleDefaultVoltage;

        // The edit fields and mToggleChangeStatusVoltage are not reset, so the fields still show
        // the rejected entry.
        mVoltageValueP3 = mVoltageValueP3Default;
        VoltageDiffValueP3 = mVoltageDiffValueDefaultP3;
        mVoltageValueP2 = mVoltageValueP2Default;
        VoltageDiffValueP2 = mVoltageDifferenceValueP2;

        if (mToggleStatusVoltage.equals("1")) {
            tgVoltageToggle.setChecked(true);

        } else if (mToggleStatusVoltage.equals("0")) {
            tgVoltageToggle.setChecked(false);

        }

    }

    private String getSendData(String mType, String mVoltSwitch, String voltage1, String diffVoltage1, String voltage2, String diffVoltage2) {
        // Builds the stored settings JSON from the arguments and the two placeholder fields, so
        // its layout matches what getViewData reads back.
        StartApplication mStartApplication = new StartApplication();
        JSONArray jsonArraySmsPhase = new JSONArray();
        JSONObject jsonObjectSmsfields = new JSONObject();
        JSONObject jsonObjectIntent1 = new JSONObject();
        JSONObject jsonObjectIntent2 = new JSONObject();
        try {

            // Entry 0 always has phase value "3" and carries voltage1/diffVoltage1; entry 1 has
            // "2" with voltage2/diffVoltage2; e.g. ("230","10","220","5") gives
            // [{"3","230","10"},{"2","220","5"}] under the phase key.
            jsonObjectIntent1.put(mStartApplication.phaseValue, "3");
            jsonObjectIntent1.put(mStartApplication.voltageValue, voltage1);
            jsonObjectIntent1.put(mStartApplication.voltageDifferenceValue, diffVoltage1);

            jsonObjectIntent2.put(mStartApplication.phaseValue, "2");
            jsonObjectIntent2.put(mStartApplication.voltageValue, voltage2);
            jsonObjectIntent2.put(mStartApplication.voltageDifferenceValue, diffVoltage2);

            jsonArraySmsPhase.put(jsonObjectIntent1);
            jsonArraySmsPhase.put(jsonObjectIntent2);

            jsonObjectSmsfields.put(mStartApplication.phase, jsonArraySmsPhase);
            jsonObjectSmsfields.put(mStartApplication.voltagePlaceHolder, mVoltagePlaceHolder);
            jsonObjectSmsfields.put(mStartApplication.differencePlaceHolder, mDifferencePlaceHolder);
            // The toggle and type keys sit next to the phase array, matching the keys getViewData
            // reads from sendData.
            jsonObjectSmsfields.put(mStartApplication.toggleStatus, mVoltSwitch);
            jsonObjectSmsfields.put(mStartApplication.type, mType);
        } catch (JSONException e) {
            // On a JSONException the object built so far is still returned.
            Log.i("JSONException", e.getMessage().toString());
        }

        return jsonObjectSmsfields.toString();
    }

    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg0) {
            // Runs off the main thread; the reply string is parsed in onPostExecute, which may
            // touch views.
            String response = WifiSocket
                    .getSocketReceive(getActivity(), mSendSocketData);
            return response;
        }

        @Override
        protected void onPostExecute(String mJsonResponse) {
            super.onPostExecute(mJsonResponse);

            StartApplication startApplication = new StartApplication();
            try {
                JSONObject jsonObject = new JSONObject(mJsonResponse);
                int code = jsonObject.getInt(startApplication.code);
                // On 200 the socket's message becomes mReceivedData, which is then stored with the
                // settings through the web service or the local database.
                if (code == 200) {
                    String message = jsonObject.getString(startApplication.message);
                    mReceivedData = message;
                    Log.i("AFTER RESPONSE", "\n" + mReceivedData);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {

                        // Offline: same local save as in sendStatus, marked mNotSync, and its
                        // reply goes through callbackReturn to sendResponse.
                        mSendData = getSendData(mTemplateType, mToggleStatusVoltage, mVoltageValueP3,
                                VoltageDiffValueP3, mVoltageValueP2, VoltageDiffValueP2);
                        String response = DataBaseHelper.updateSetting(getActivity(), mUserID,
                                mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
                                mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(response);
                    }
                } else {
                    // A non-200 socket reply only dismisses the dialog and warns; previousState is
                    // not called here, so the current values keep the new entry.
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

    // WEB SERVICE TO SEND CONTROL STATUS OF DEVICES
    private class SendStatus extends AsyncTask<String, Void, Void> {

        JSONObject response = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before doInBackground, so the reply is routed to
            // sendResponse.
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... params) {

            // Serialised in the background from the current values, so they must already hold the
            // new entry when the task starts.
            mSendData = getSendData(mTemplateType, mToggleStatusVoltage, mVoltageValueP3,
                    VoltageDiffValueP3, mVoltageValueP2, VoltageDiffValueP2);
            // Sends the settings JSON, the socket reply and the built command together; nothing is
            // returned here, and the fragment registered itself with the connector in
            // getObjectCreation and implements its callbackReturn.
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID,
                    mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode
                    , mSendSocketData);
            return null;
        }

    }


}
