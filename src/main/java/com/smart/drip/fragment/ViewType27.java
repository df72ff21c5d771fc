/*
 * Shows three decimal entry fields (R, Y, B) for one controller setting, fills their labels and
 * any earlier values from a JSON "data" argument, and sends the entered values to the controller.
 * onCreateView binds the widgets, creates the helpers, then reads preferences and the argument, in
 * that order because parsing writes into the views and uses the helpers. On Send the fields are
 * checked and joined with an SMS code into one comma-separated command. The stored operation mode
 * then decides the route: a voice-call helper, the web service through SendStatus, or a Wi-Fi
 * socket through SendSocketData followed by the service. callbackReturn, the ServiceCallBack
 * method registered with ServiceConnector, is also called directly with the local DataBaseHelper
 * result when offline, and the values are saved as a JSON setting flagged mSync or mNotSync
 * depending on connectivity.
 */
package com.smart.drip.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewType27 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    /**
     * Edit fields hold the values. The matching text views show labels read from the template's
     * cal array, and getSendData reads those labels back.
     */
    EditText etVR, etVY, etVB;
    TextView tvVR, tvVY, tvVB;
    Button btnSend, btnCancel;
    InputMethodManager mInputMethodManager;
    /**
     * Filled from preferences in getIntentValues, where the IDs default to "0" and the SIM number
     * defaults to empty.
     */
    String mUserID = "", mShareUserID = "", mControllerID = "", mControllerSimNumber = "";
    /**
     * Filled from the JSON "data" argument in getViewData; mSendData and mReceivedData are
     * overwritten again during a send.
     */
    String mMenuItem = "", mProgramId = "", mReferenceId = "", mTemplateJson = "", mTemplateType = "", mSmsFormat = "", mSendData = "", mData = "", mReceivedData = "";
    /**
     * mOperationMode picks the send route in sendStatus and is "SMS" when no preference is stored.
     * mSendSocketData is the comma-separated command built there and used by both the service call
     * and the socket.
     */
    String mOperationMode = "", mSendSocketData = "";
    SendSms smsObject;
    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;
    /**
     * A value of 41 selects the first SMS code key and the first set of empty-field warnings; any
     * other value selects the second.
     */
    int mMenuSettingId;
    ProgressDialog mProgressDialog;
    CommonMethods mCommonMethods;
    /**
     * callbackReturn acts only when API_TYPE equals this constant, so every path that expects
     * sendResponse sets API_TYPE first.
     */
    public final int API_SEND_STATUS = 1;
    public int API_TYPE = 1;
    /**
     * mSMSCode is the command prefix read from the SMS format JSON, using a key chosen by
     * mMenuSettingId.
     */
    String mSMSCode, mSMS;
    StartApplication mStartApplication;
    ServiceConnector mServiceConnector;
    /**
     * Last argument to DataBaseHelper.updateSetting: mSync when internet is present, mNotSync when
     * the setting is only stored locally.
     */
    int mSync = 0, mNotSync = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_type27, null);
        // Order matters here: the widgets must exist before getViewData writes labels and values,
        // and the helpers must exist before it uses mStartApplication and mConnectionDetector.
        getWidgetConfiguration(rootView);
        getObjectCreation();
        getIntentValues();
        return rootView;
    }

    @Override
    public void onResume() {
        // A new SendSms is made on every resume and stopped in onPause, so onPause relies on
        // onResume having run first.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        // Registering this fragment lets ServiceConnector deliver its results to callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
    }

    private void getWidgetConfiguration(View rootView) {
        etVR = (EditText) rootView.findViewById(R.id.et_r);
        etVY = (EditText) rootView.findViewById(R.id.et_y);
        etVB = (EditText) rootView.findViewById(R.id.et_b);
        tvVR = (TextView) rootView.findViewById(R.id.tv_r);
        tvVY = (TextView) rootView.findViewById(R.id.tv_y);
        tvVB = (TextView) rootView.findViewById(R.id.tv_b);

        // These defaults are set before the filters below are attached, so they do not pass
        // through them.
        etVR.setText("0.0000");
        etVY.setText("0.0000");
        etVB.setText("0.0000");
        btnSend = (Button) rootView.findViewById(R.id.btn_send);
        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Each field accepts one digit before and up to four digits after the decimal point
        etVR.setFilters(new InputFilter[]{new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
            int beforeDecimal = 1, afterDecimal = 4;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // The check uses the field's current text with the new source appended at the end
                // rather than inserted at the cursor; dest, dstart and dend are only passed on to
                // the parent filter.
                String temp = etVR.getText().toString();

                // On an empty field the input is kept as typed by returning null, and the digit
                // check at the end is not reached.
                if (temp.isEmpty()) {
                    return null;
                }

                String temp1 = etVR.getText() + source.toString();

                // Empty text already returned above, so this holds only when the text is "." and
                // the source is empty; "0." then replaces the change.
                if (temp1.equals(".")) {
                    return "0.";
                }
                // With no point yet, more than one digit is rejected. Example: text "5" plus "3"
                // gives "53", and length 2 > 1, so returning "" drops the key.
                if (temp1.toString().indexOf(".") == -1) {
                    if (temp1.length() > beforeDecimal) {
                        return "";
                    }
                } else {
                    // spos is the cursor start. dpos is the point's position, or the text length
                    // when the point comes only from the source, since the point's index in temp1
                    // is then never below temp.length().
                    int spos = etVR.getSelectionStart();
                    int dpos;
                    if (temp.indexOf(".") == -1) {
                        dpos = Math.min(temp1.indexOf("."), temp.length());
                    } else {
                        dpos = temp.indexOf(".");
                    }
                    // With the cursor in the integer part, input is returned unchecked when no
                    // digit precedes the point; otherwise only "." is allowed. Example: ".25" with
                    // the cursor at 0 plus "7" gives dpos 0 and length 0 < 1, so the field becomes
                    // "7.25". "5.12" with the cursor at 0 plus "3" is rejected.
                    if (spos <= dpos) {
                        if (temp.substring(0, dpos).length() < beforeDecimal) {
                            return source;
                        } else {
                            return source.toString().equalsIgnoreCase(".") ? source : "";
                        }
                    }
                    // With the cursor after the point, more than four fraction digits are
                    // rejected. Example: "1.234" plus "5" gives "2345", length 4, which passes; a
                    // further "6" gives five digits and is dropped.
                    String temp2 = temp1.substring(temp1.indexOf(".") + 1);
                    if (temp2.length() > afterDecimal) {
                        return "";
                    }
                }
                // DigitsKeyListener, set for no sign and a decimal point, makes the final
                // character check.
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});

        // Same rules as the R field, but reading etVY's own text.
        etVY.setFilters(new InputFilter[]{new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
            int beforeDecimal = 1, afterDecimal = 4;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                String temp = etVY.getText().toString();

                if (temp.isEmpty()) {
                    return null;
                }
                String temp1 = etVY.getText() + source.toString();

                if (temp1.equals(".")) {
                    return "0.";
                }
                if (temp1.toString().indexOf(".") == -1) {
                    if (temp1.length() > beforeDecimal) {
                        return "";
                    }
                } else {
                    int spos = etVY.getSelectionStart();
                    int dpos;
                    if (temp.indexOf(".") == -1) {
                        dpos = Math.min(temp1.indexOf("."), temp.length());
                    } else {
                        dpos = temp.indexOf(".");
                    }
                    if (spos <= dpos) {
                        if (temp.substring(0, dpos).length() < beforeDecimal) {
                            return source;
                        } else {
                            return source.toString().equalsIgnoreCase(".") ? source : "";
                        }
                    }
                    String temp2 = temp1.substring(temp1.indexOf(".") + 1);
                    if (temp2.length() > afterDecimal) {
                        return "";
                    }
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});

        // Same rules again, for etVB.
        etVB.setFilters(new InputFilter[]{new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
            int beforeDecimal = 1, afterDecimal = 4;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                String temp = etVB.getText().toString();

                if (temp.isEmpty()) {
                    return null;
                }
                String temp1 = etVB.getText() + source.toString();

                if (temp1.equals(".")) {
                    return "0.";
                }
                if (temp1.toString().indexOf(".") == -1) {
                    if (temp1.length() > beforeDecimal) {
                        return "";
                    }
                } else {
                    int spos = etVB.getSelectionStart();
                    int dpos;
                    if (temp.indexOf(".") == -1) {
                        dpos = Math.min(temp1.indexOf("."), temp.length());
                    } else {
                        dpos = temp.indexOf(".");
                    }
                    if (spos <= dpos) {
                        if (temp.substring(0, dpos).length() < beforeDecimal) {
                            return source;
                        } else {
                            return source.toString().equalsIgnoreCase(".") ? source : "";
                        }
                    }
                    String temp2 = temp1.substring(temp1.indexOf(".") + 1);
                    if (temp2.length() > afterDecimal) {
                        return "";
                    }
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});
    }

    private void getIntentValues() {
        // Missing preference entries fall back to the defaults given in each call.
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mProgramId = PreferenceConnector.readString(getActivity(), "programId", "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
        // A missing arguments bundle, or any NullPointerException thrown inside getViewData, is
        // caught and logged, and the screen keeps its defaults.
        try {
            mData = getArguments().getString("data");
            getViewData(mData);

        } catch (NullPointerException e) {
            Log.i("Exception", e.toString());
        }
    }

    private void getViewData(String data) {
        try {
            // A missing key or bad JSON jumps to the catch, skipping the later steps (labels,
            // code, values, database update); fields assigned before that point keep their new
            // values.
            JSONObject jsonObject = new JSONObject(data);
            mReferenceId = jsonObject.getString(mStartApplication.referenceId);
            mMenuItem = jsonObject.getString(mStartApplication.menuItem);
            mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
            mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
            mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
            mReceivedData = jsonObject.getString(mStartApplication.receivedData);
            mTemplateType = jsonObject.getString(mStartApplication.templateType);
            mSendData = jsonObject.getString(mStartApplication.sendData);

            System.out.println("" + data);
            // The template's cal array must have at least three entries; indexes 0, 1 and 2 give
            // the R, Y and B labels.
            JSONObject templateJsonObject = new JSONObject(mTemplateJson);
            JSONArray calJsonArray = templateJsonObject.getJSONArray(mStartApplication.cal);
            String rPhaseCalType = calJsonArray.getJSONObject(0).getString(mStartApplication.calType);
            String yPhaseCalType = calJsonArray.getJSONObject(1).getString(mStartApplication.calType);
            String bPhaseCalType = calJsonArray.getJSONObject(2).getString(mStartApplication.calType);
            tvVR.setText(rPhaseCalType);
            tvVY.setText(yPhaseCalType);
            tvVB.setText(bPhaseCalType);

            JSONObject smsFormatJsonObject = new JSONObject(mSmsFormat);
            // The value under the chosen key becomes the prefix of the command built in
            // sendStatus.
            if (mMenuSettingId == 41) {
                mSMSCode = smsFormatJsonObject.getString("WPCVS018");
            } else {
                mSMSCode = smsFormatJsonObject.getString("WPCCS019");
            }

            // Earlier sent values, in the same cal order, replace the "0.0000" defaults; these
            // setText calls pass through the filters above.
            if (!mSendData.equals("")) {
                JSONObject sendDataJsonObject = new JSONObject(mSendData);
                JSONArray sendDataCalJsonArray = sendDataJsonObject.getJSONArray(mStartApplication.cal);
                String rValue = sendDataCalJsonArray.getJSONObject(0).getString(mStartApplication.value);
                String yValue = sendDataCalJsonArray.getJSONObject(1).getString(mStartApplication.value);
                String bValue = sendDataCalJsonArray.getJSONObject(2).getString(mStartApplication.value);
                etVR.setText(rValue);
                etVY.setText(yValue);
                etVB.setText(bValue);
            }

            // With internet present, the loaded setting is written back with mSync; offline,
            // nothing is written here.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel closes the hosting activity without sending or saving.
            case R.id.btn_cancel:
                hideSoftInput(v);
                getActivity().finish();
                break;
            case R.id.btn_send:
                hideSoftInput(v);
                // Fields are checked in R, Y, B order and only the first empty one is reported.
                // Setting 41 uses one set of warning texts and other settings use the second;
                // sendStatus runs only when all three fields have text.
                if (mMenuSettingId == 41) {
                    if (etVR.getText().toString().trim().equals("")) {
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.warning_wpc_vr_empty)).show();
                    } else if (etVY.getText().toString().trim().equals("")) {
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.warning_wpc_vy_empty)).show();
                    } else if (etVB.getText().toString().trim().equals("")) {
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.warning_wpc_vb_empty)).show();
                    } else {
                        sendStatus();
                    }
                } else {
                    if (etVR.getText().toString().trim().equals("")) {
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.warning_wpc_cr_empty)).show();
                    } else if (etVY.getText().toString().trim().equals("")) {
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.warning_wpc_cy_empty)).show();
                    } else if (etVB.getText().toString().trim().equals("")) {
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.warning_wpc_cb_empty)).show();
                    } else {
                        sendStatus();
                    }
                }
                break;
        }
    }

    private void hideSoftInput(View view) {
        // Hides the keyboard only while an input method is taking text, using the tapped view's
        // window token.
        if (mInputMethodManager.isAcceptingText()) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void sendStatus() {
        // The command is mSMSCode followed by the three values, each passed through
        // addCalibrationFormat and joined with commas in R, Y, B order.
        if (mMenuSettingId == 41) {
            mSendSocketData = mSMSCode + "," + mCommonMethods.addCalibrationFormat(etVR.getText().toString().trim()) + "," + mCommonMethods.addCalibrationFormat(etVY.getText().toString().trim()) + "," + mCommonMethods.addCalibrationFormat(etVB.getText().toString().trim());
        } else {
            mSendSocketData = mSMSCode + "," + mCommonMethods.addCalibrationFormat(etVR.getText().toString().trim()) + "," + mCommonMethods.addCalibrationFormat(etVY.getText().toString().trim()) + "," + mCommonMethods.addCalibrationFormat(etVB.getText().toString().trim());
        }

        // The operation mode picks the route, and a mode that matches none of these strings sends
        // nothing. Voice-call mode hands the SIM number to a helper and shows no progress dialog.
        if (mOperationMode.equals(getString(R.string.voicecall))) {
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        } else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {

            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            // The dialog is shown before either branch because sendResponse dismisses it
            // unconditionally.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            if (isInternetPresent) {
                new SendStatus().execute();
            } else {
                // Offline, the values are stored locally with mNotSync, and the DataBaseHelper
                // result is fed to callbackReturn as if it were a service reply, so sendResponse
                // parses it for a code and a message.
                String vr = etVR.getText().toString().trim();
                String vy = etVY.getText().toString().trim();
                String vb = etVB.getText().toString().trim();
                mSendData = getSendData(mTemplateType, vr, vy, vb);
                String updateResult = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                // Set before the call because callbackReturn ignores any other API_TYPE.
                API_TYPE = API_SEND_STATUS;
                callbackReturn(updateResult);
            }

        } else if (mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))) {

            // WAP and WPS first send the command over the Wi-Fi socket; SendSocketData then
            // continues to the service or to the local store.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            new SendSocketData().execute();
        }
    }

    private String getSendData(String mTemplateType, String mVR, String mVY, String mVB) {
        // Builds an object holding a cal array of three label and value objects plus the template
        // type; the labels come from the text views set in getViewData. A JSONException is logged
        // and the partly built object is still returned.
        StartApplication mStartApplication = new StartApplication();
        JSONObject vrJson = new JSONObject();
        JSONObject vyJson = new JSONObject();
        JSONObject vbJson = new JSONObject();
        JSONArray calJsonArray = new JSONArray();
        JSONObject rootJson = new JSONObject();
        try {
            vrJson.put(mStartApplication.calType, tvVR.getText().toString().trim());
            vrJson.put(mStartApplication.value, mVR);
            vyJson.put(mStartApplication.calType, tvVY.getText().toString().trim());
            vyJson.put(mStartApplication.value, mVY);
            vbJson.put(mStartApplication.calType, tvVB.getText().toString().trim());
            vbJson.put(mStartApplication.value, mVB);
            calJsonArray.put(vrJson);
            calJsonArray.put(vyJson);
            calJsonArray.put(vbJson);
            rootJson.put(mStartApplication.cal, calJsonArray);
            rootJson.put(mStartApplication.type, mTemplateType);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        return rootJson.toString();
    }

    @Override
    public void callbackReturn(String response) {
        // Only replies to a send are handled; API_TYPE holds 1 for that, set by SendStatus and by
        // both offline paths.
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(response);
        }

    }

    private void sendResponse(String response) {
        // Dismissed first, so a progress dialog must already exist when any path reaches here;
        // sendStatus creates it.
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt(mStartApplication.code);
            String message = jsonObject.getString(mStartApplication.message);

            // Code 200 shows a toast, re-reads the fields into mSendData and saves them with mSync
            // when online. Any other code, 502 included, shows the reply's message in a warning
            // dialog.
            if (code == 200) {
                showToastMsg();
                String vr = etVR.getText().toString().trim();
                String vy = etVY.getText().toString().trim();
                String vb = etVB.getText().toString().trim();
                mSendData = getSendData(mTemplateType, vr, vy, vb);
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }
            } else if (code == 502) {
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            } else {
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            // A reply that is not JSON, or that lacks a code or message, shows the parse error
            // text instead.
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    private void showToastMsg() {
        if (mMenuSettingId == 41) {
            // The toast text is the menu item name followed by the sent-message string.
            SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
        } else {
            SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
        }
    }

    /**
     * Sends the setting to the web service off the UI thread. It defines no onPostExecute, so the
     * progress dialog closes only when callbackReturn reaches sendResponse.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {
        JSONObject jsonObject = new JSONObject();
        String mVR, mVY, mVB;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = 1;
            // Field text is read here on the UI thread, so doInBackground does not touch the
            // views.
            mVR = etVR.getText().toString().trim();
            mVY = etVY.getText().toString().trim();
            mVB = etVB.getText().toString().trim();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Packs the values into the stored JSON form and passes them to
            // ServiceConnector.updateSetting along with the received data, the operation mode and
            // the socket command.
            mSendData = getSendData(mTemplateType, mVR, mVY, mVB);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }
    }

    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Sends the command built in sendStatus and returns the socket's reply, which
            // onPostExecute parses as JSON.
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication mStartApplication = new StartApplication();
            try {
                JSONObject jsonObject = new JSONObject(result);
                int responseCode = jsonObject.getInt(mStartApplication.code);
                // On code 200 the reply's message becomes mReceivedData, which is then sent with
                // the setting or stored locally, following the same online and offline split as
                // SMS mode.
                if (responseCode == 200) {
                    String message = jsonObject.getString(mStartApplication.message);
                    mReceivedData = message;
                    Log.i("AFTER RESPONSE", "\n" + mReceivedData);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        String vr = etVR.getText().toString().trim();
                        String vy = etVY.getText().toString().trim();
                        String vb = etVB.getText().toString().trim();
                        mSendData = getSendData(mTemplateType, vr, vy, vb);
                        String updateResult = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(updateResult);
                    }
                } else {
                    // Any other code ends the send here: the dialog closes and the reply's message
                    // is shown.
                    mProgressDialog.dismiss();
                    String message = jsonObject.getString(mStartApplication.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                }
            } catch (JSONException e) {
                // A reply that cannot be parsed also closes the dialog and shows the error text.
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
            }
        }
    }
}
