/*
 * Runs a screen for two voltage limits, three-phase and two-phase, each sent on its own to a
 * controller. On creation it reads preferences and a JSON argument, picks the two command prefixes
 * by menu setting id, shows the two-phase row only when the phase flag is "1", and fills the
 * fields from saved send data. A send builds "prefix + formatted value + ," and then, by operation
 * mode, places a voice call, goes to the server or the local database, or first goes over a Wi-Fi
 * socket. Results reach callbackReturn and then sendResponse, which commits or rolls back the
 * shared current and previous limits for the phase named by mSendType.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class ViewType21 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    /**
     * callbackReturn acts only when API_TYPE equals this value, so every send path sets API_TYPE
     * to it before a result can arrive.
     */
    public final int API_SEND_STATUS = 1;
    public int API_TYPE = 1;
    Boolean isInternetPresent = Boolean.valueOf(false);
    CommonMethods mCommonMethods;
    ConnectionDetector mConnectionDetector;
    InputMethodManager mInputMethodManager;
    ProgressDialog mProgressDialog;
    ServiceConnector mServiceConnector;
    StartApplication mStartApplication;
    EditText etThreePhase, etTwoPhase;
    /**
     * mSmsFormat is a JSON object whose keys map to command prefixes; getViewData reads the pair
     * for this menu setting from it.
     */
    String mControllerSimNumber = "", mMenuItem = "", mReferenceId = "", mTemplateJson = "", mTemplateType = "", mSmsFormat = "";
    String mSendData = "";
    String mData = "";
    String mSendType = "";
    String mReceivedData = "";
    String mOperationMode = "";
    /**
     * Holds the full command built by sendStatus; it goes over the socket and is also passed to
     * the server with the settings.
     */
    String mSendSocketData = "";
    View vTwoPhase, vThreePhase;
    ImageView ivThreePhaseSend, ivTwoPhaseSend;
    LinearLayout llThreePhase, llTwoPhase;
    Button btnCancel;
    SendSms smsObject;

    /**
     * The two prefixes are read from mSmsFormat. Each current limit is the value being sent, and
     * each previous limit is the last one confirmed with code 200, used to roll back a failed
     * send.
     */
    String mSmsIIIPhase = "", mSmsIIPhase = "",
            phaseFlag = "",
            mPrevTwoPhaseLimit = "", mPrevThreePhaseLimit = "",
            mCurrentTwoPhaseLimit = "", mCurrentThreePhaseLimit = "";
    String mUserID = "", mShareUserID = "", mControllerID = "";
    int mMenuSettingId = 0;
    /**
     * Sync flags for DataBaseHelper.updateSetting: 0 when the row is written while online, 1 when
     * a send is stored offline.
     */
    int mSync = 0;
    int mNotSync = 1;
    /**
     * Widgets and helper objects must exist before getIntentValues, because getViewData writes to
     * the views and uses mStartApplication and mConnectionDetector.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_type21, null);
        getWidgetConfiguration(view);
        getObjectCreation();
        getIntentValues();
        return view;
    }

    /**
     * onPause calls stopSms on this object, so it depends on onResume having created it first.
     */
    @Override
    public void onResume() {
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    private void getWidgetConfiguration(View view) {
        etThreePhase = (EditText) view.findViewById(R.id.et_three_phase);
        etTwoPhase = (EditText) view.findViewById(R.id.et_two_phase);


        llThreePhase = (LinearLayout) view.findViewById(R.id.ll_three_phase);
        llTwoPhase = (LinearLayout) view.findViewById(R.id.ll_two_phase);

        ivThreePhaseSend = (ImageView) view.findViewById(R.id.img_send_three_phase_type21);
        ivTwoPhaseSend = (ImageView) view.findViewById(R.id.img_send_two_phase_type21);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel_type21);

        vTwoPhase = (View) view.findViewById(R.id.view_two_phase);
        vThreePhase = (View) view.findViewById(R.id.view_three_phase);

        // All three clickable views go to onClick, which tells them apart by view id.
        ivThreePhaseSend.setOnClickListener(this);
        ivTwoPhaseSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

    }


    // Restricts both phase fields to decimals with at most "before" integer digits and "after" fraction digits.
    public void inputFilter(final int before, final int after) {
        // Neither field's filter checks dest, dstart or dend. The proposed text is always treated
        // as old text plus source appended at the end. Cases that return nothing early fall
        // through to the unsigned-decimal DigitsKeyListener check.
        etThreePhase.setFilters(new InputFilter[]{new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
            int beforeDecimal = before, afterDecimal = after;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String oldText = etThreePhase.getText().toString();
                // With an empty field the input is accepted as typed. setText on an empty field
                // therefore also bypasses the limits.
                if (oldText.isEmpty()) {
                    return null;
                }

                String etString = etThreePhase.getText() + source.toString();

                if (etString.equals(".")) {
                    return "0.";
                }

                // With no dot only the integer length counts. With before = 3, "12"+"3" gives
                // "123" and passes, while "123"+"4" gives length 4 and is rejected.
                if (etString.toString().indexOf(".") == -1) {// no dot
                    if (etString.length() > beforeDecimal) {
                        return "";
                    }

                } else {
                    // When the old text has no dot, the dot comes from source, and its index in
                    // etString is at least oldText.length(). So for "12"+"." the dot position is
                    // 2.
                    int dotPos = -1, curPos = etThreePhase.getSelectionStart();
                    if (oldText.indexOf(".") == -1) {
                        Log.i("First time Dot", oldText.toString().indexOf(".") + " " + oldText);
                        dotPos = Math.min(etString.indexOf("."), oldText.length());
                        Log.i("dot Positon", curPos + "");
                        Log.i("dot Positon", oldText + "");
                        Log.i("dot Positon", dotPos + "");
                    } else {
                        dotPos = oldText.indexOf(".");
                        Log.i("dot Positon", curPos + "");
                        Log.i("dot Positon", oldText + "");
                        Log.i("dot Positon", dotPos + "");
                    }
                    // Cursor at or left of the dot: the integer part of the old text is checked.
                    // With "123.4", integer part length 3 is not below 3, so a digit is rejected
                    // and only "." is let through. Returning source here skips the
                    // DigitsKeyListener check.
                    if (curPos <= dotPos) {
                        Log.i("cursor position", "in left");
                        String stringFirst = oldText.substring(0, dotPos);
                        if (stringFirst.length() < beforeDecimal) {
                            return source;
                        } else {

                            if (source.toString().equalsIgnoreCase(".")) {
                                return source;
                            } else {
                                return "";
                            }
                        }
                    } else {
                        // Cursor right of the dot: with after = 1, "12.5"+"6" leaves fraction "56"
                        // of length 2, which is over 1, so the input is rejected.
                        Log.i("cursor position", "in right");

                        if (etString.substring(etString.indexOf(".") + 1).length() > afterDecimal) {
                            return "";
                        }

                    }
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});

        // Same rules as the three-phase filter, applied to the two-phase field and its own text
        // and cursor.
        etTwoPhase.setFilters(new InputFilter[]{new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
            int beforeDecimal = before, afterDecimal = after;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String oldText = etTwoPhase.getText().toString();
                if (oldText.isEmpty()) {
                    return null;
                }

                String etString = etTwoPhase.getText() + source.toString();

                if (etString.equals(".")) {
                    return "0.";
                }

                if (etString.toString().indexOf(".") == -1) {// no dot
                    if (etString.length() > beforeDecimal) {
                        return "";
                    }

                } else {
                    int dotPos = -1, curPos = etTwoPhase.getSelectionStart();
                    if (oldText.indexOf(".") == -1) {
                        Log.i("First time Dot", oldText.toString().indexOf(".") + " " + oldText);
                        dotPos = Math.min(etString.indexOf("."), oldText.length());
                        Log.i("dot Positon", curPos + "");
                        Log.i("dot Positon", oldText + "");
                        Log.i("dot Positon", dotPos + "");
                    } else {
                        dotPos = oldText.indexOf(".");
                        Log.i("dot Positon", curPos + "");
                        Log.i("dot Positon", oldText + "");
                        Log.i("dot Positon", dotPos + "");
                    }
                    if (curPos <= dotPos) {
                        Log.i("cursor position", "in left");
                        String stringFirst = oldText.substring(0, dotPos);
                        if (stringFirst.length() < beforeDecimal) {
                            return source;
                        } else {

                            if (source.toString().equalsIgnoreCase(".")) {
                                return source;
                            } else {
                                return "";
                            }
                        }
                    } else {
                        Log.i("cursor position", "in right");

                        if (etString.substring(etString.indexOf(".") + 1).length() > afterDecimal) {
                            return "";
                        }

                    }
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});
    }

    /**
     * Registering this fragment lets ServiceConnector deliver server replies through
     * callbackReturn.
     */
    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();

        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Missing preferences fall back to "0" ids, an empty SIM number and SMS mode. If the "data"
     * argument is absent or unreadable, the exception is only logged and the screen stays
     * unconfigured.
     */
    private void getIntentValues() {
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
        try {

            Bundle bundle = getArguments();
            mData = bundle.getString("data");
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }

    }

    /**
     * Each key is read with getString or getInt, so one missing key throws JSONException. That
     * skips every later step, including hints, filters and prefilling.
     */
    private void getViewData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            mReferenceId = jsonObject.getString(mStartApplication.referenceId);
            mMenuItem = jsonObject.getString(mStartApplication.menuItem);
            mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
            mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
            mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
            mReceivedData = jsonObject.getString(mStartApplication.receivedData);
            mTemplateType = jsonObject.getString(mStartApplication.templateType);
            phaseFlag = jsonObject.getString(mStartApplication.phaseFlag);
            mSendData = jsonObject.getString(mStartApplication.sendData);

            JSONObject jsonObjectMonthWise = new JSONObject(mSmsFormat);

            // The menu setting id selects which pair of keys in smsFormat supplies the prefixes.
            // Any other id leaves both prefixes empty, so a send would carry only the value and a
            // comma.
            if (mMenuSettingId == 20) {
                mSmsIIIPhase = jsonObjectMonthWise.getString("WPCIS011");
                mSmsIIPhase = jsonObjectMonthWise.getString("WPCIS012");
            } else if (mMenuSettingId == 21) {
                mSmsIIIPhase = jsonObjectMonthWise.getString("WPCIS013");
                mSmsIIPhase = jsonObjectMonthWise.getString("WPCIS014");
            } else if (mMenuSettingId == 48) {
                mSmsIIIPhase = jsonObjectMonthWise.getString("WPCCS020");
                mSmsIIPhase = jsonObjectMonthWise.getString("WPCCS021");
            } else if (mMenuSettingId == 49) {
                mSmsIIIPhase = jsonObjectMonthWise.getString("WPCCS022");
                mSmsIIPhase = jsonObjectMonthWise.getString("WPCCS023");
            }

            // With phase flag "1" both rows are shown. Otherwise only the three-phase row is
            // visible and the two-phase send icon is disabled.
            if (phaseFlag.equals("1")) {
                ivTwoPhaseSend.setEnabled(true);
                llThreePhase.setVisibility(View.VISIBLE);
                vThreePhase.setVisibility(View.VISIBLE);
                llTwoPhase.setVisibility(View.VISIBLE);
                vTwoPhase.setVisibility(View.VISIBLE);

            } else {
                ivTwoPhaseSend.setEnabled(false);
                llThreePhase.setVisibility(View.VISIBLE);
                vThreePhase.setVisibility(View.VISIBLE);
                vTwoPhase.setVisibility(View.GONE);
                llTwoPhase.setVisibility(View.GONE);
            }

            etThreePhase.setHint(getActivity().getString(R.string.three_phase_hint));
            etTwoPhase.setHint(getActivity().getString(R.string.three_phase_hint));
            // Allows up to three integer digits and one fraction digit, for example 230.5, on both
            // fields.
            inputFilter(3, 1);

            // An empty sendData leaves the fields blank and the previous limits empty. A failed
            // send before any successful one then reverts the field to empty.
            if (!mSendData.equals("")) {
                JSONObject jsonObject2 = new JSONObject(mSendData);
                mPrevThreePhaseLimit = jsonObject2.getString(mStartApplication.phase3Value);
                mPrevTwoPhaseLimit = jsonObject2.getString(mStartApplication.phase2Value);

                mCurrentThreePhaseLimit = mPrevThreePhaseLimit;
                mCurrentTwoPhaseLimit = mPrevTwoPhaseLimit;

                // The filters are already installed, but the field is empty at this point, so the
                // stored value is accepted whole.
                etThreePhase.setText(mPrevThreePhaseLimit);
                etTwoPhase.setText(mPrevTwoPhaseLimit);

                // Moves the cursor to the end so that the filters' left-or-right-of-dot test
                // treats new typing as fraction input when a dot exists.
                etThreePhase.setSelection(etThreePhase.length());
                etTwoPhase.setSelection(etTwoPhase.length());
            }

            // When online, the settings received with the screen are written to the database with
            // the synced flag.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat,
                        mSync);
            }

        } catch (JSONException exception) {
            Log.e("JSONException", exception.getMessage());
        }

    }

    /**
     * mSendType must be set before this call, because it decides which field and prefix form the
     * command. Example: type "1" gives mSmsIIIPhase + addVoltageFormat(three-phase text) + ",".
     * Voice-call mode only dials and changes no state. A mode matching none of the branches does
     * nothing.
     */
    private void sendStatus() {

        if (mSendType.equals("1")) {

            mSendSocketData = mSmsIIIPhase + mCommonMethods.addVoltageFormat(etThreePhase.getText().toString()) + ",";

        } else
            mSendSocketData = mSmsIIPhase + mCommonMethods.addVoltageFormat(etTwoPhase.getText().toString()) + ",";

        if (mOperationMode.equals(getString(R.string.voicecall)))
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {

            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            // The dialog is dismissed later in sendResponse or in the socket task's failure
            // branches, so each SMS or socket path must end in one of those.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            if (isInternetPresent) {

                new SendStatus().execute();

            } else {
                // The stored JSON takes both current limits, so the phase not being sent keeps its
                // last value in the record.
                mSendData = getSendData(mTemplateType, mCurrentThreePhaseLimit, mCurrentTwoPhaseLimit);

                String result = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                API_TYPE = API_SEND_STATUS;
                // Offline, the database result is handled as if it were the server reply, so
                // sendResponse commits or rolls back the same way.
                callbackReturn(result);
            }
        } else if ((mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps)))) {
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            // In Wi-Fi modes the socket exchange runs first, and only its success leads on to the
            // server or database step.
            new SendSocketData().execute();
        }

    }

    /**
     * Cancel hides the keyboard and finishes the host activity. Each send icon rejects a blank
     * field with a warning. Otherwise it records only that phase's current limit and the send type
     * before calling sendStatus.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_type21:
                hideSoftInput(v);
                getActivity().finish();

                break;
            case R.id.img_send_three_phase_type21:
                hideSoftInput(v);
                if (etThreePhase.getText().toString().trim().equals("")) {

                    AlertDialogView mView = new AlertDialogView((getActivity()),
                            getString(R.string.warning),
                            getString(R.string.valid_parameter));
                    mView.show();
                } else {
                    mCurrentThreePhaseLimit = etThreePhase.getText().toString().trim();
                    mSendType = "1";
                    sendStatus();
                }
                break;
            case R.id.img_send_two_phase_type21:
                hideSoftInput(v);
                if (etTwoPhase.getText().toString().trim().equals("")) {

                    AlertDialogView mView = new AlertDialogView((getActivity()),
                            getString(R.string.warning),
                            getString(R.string.valid_parameter));
                    mView.show();
                } else {
                    mCurrentTwoPhaseLimit = etTwoPhase.getText().toString().trim();
                    mSendType = "2";
                    sendStatus();
                }
                break;
        }

    }

    /**
     * The keyboard is hidden only when the input method is accepting text.
     */
    private void hideSoftInput(View v) {
        if (mInputMethodManager.isAcceptingText()) {
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Results for any other API_TYPE are ignored.
     */
    @Override
    public void callbackReturn(String response) {
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(response);
        }

    }

    /**
     * The dialog is dismissed first, so sendStatus must have shown it. Code 200 shows a toast,
     * rebuilds the send data and makes both current limits the new previous ones. Any other code,
     * or a reply that is not JSON, rolls back the phase just sent and shows a warning.
     */
    private void sendResponse(String response) {
        AlertDialogView mView;
        mProgressDialog.dismiss();

        StartApplication mStartApplication = new StartApplication();
        try {

            JSONObject jsonObject = new JSONObject(response);

            int mCode = jsonObject.getInt(mStartApplication.code);
            String mMessage = jsonObject.getString(mStartApplication.message);

            if (mCode == 200) {
                // The confirmed values are written with the synced flag only when online.
                SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));

                mSendData = getSendData(mTemplateType, mCurrentThreePhaseLimit, mCurrentTwoPhaseLimit);
                mPrevThreePhaseLimit = mCurrentThreePhaseLimit;
                mPrevTwoPhaseLimit = mCurrentTwoPhaseLimit;
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData
                            , mSmsFormat, mSync);
                }

            } else if (mCode == 502) {
                // Codes 502 and all other non-200 codes are handled identically: roll back, then
                // show the server message.
                changePrevStatus();


                mView = new AlertDialogView((getActivity()), getString(R.string.warning), mMessage);
                mView.show();

            } else {
                changePrevStatus();

                mView = new AlertDialogView((getActivity()), getString(R.string.warning), mMessage);
                mView.show();
            }
        } catch (JSONException e) {
            changePrevStatus();
            mView = new AlertDialogView((getActivity()), getString(R.string.warning), e.getMessage());
            mView.show();

        }
    }

    /**
     * Only the phase named by mSendType is restored. Clearing the field first makes it empty, so
     * the filter's empty-field branch accepts the previous value whole.
     */
    private void changePrevStatus() {
        if (mSendType.equals("1")) {
            mCurrentThreePhaseLimit = mPrevThreePhaseLimit;
            etThreePhase.setText("");
            etThreePhase.setText(mCurrentThreePhaseLimit);
        } else {
            mCurrentTwoPhaseLimit = mPrevTwoPhaseLimit;
            etTwoPhase.setText("");
            etTwoPhase.setText(mCurrentTwoPhaseLimit);
        }
    }

    /**
     * Builds the record stored and sent as sendData: both phase values plus the template type,
     * serialised as a JSON string.
     */
    private String getSendData(String mType, String threePhase, String twoPhase) {
        JSONObject sendDataJSON = new JSONObject();
        StartApplication mStartApplication = new StartApplication();

        try {
            sendDataJSON.put(mStartApplication.phase3Value, threePhase);
            sendDataJSON.put(mStartApplication.phase2Value, twoPhase);
            sendDataJSON.put(mStartApplication.type, mType);

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        return sendDataJSON.toString();
    }


    /**
     * Sends the command over the Wi-Fi socket in the background and parses the reply as JSON on
     * the UI thread.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);

            StartApplication mSocketStartApplication = new StartApplication();
            try {

                JSONObject jsonObject = new JSONObject(aVoid);
                int mSocketCode = jsonObject.getInt(mSocketStartApplication.code);
                // On code 200 the socket's message becomes mReceivedData. It is then stored or
                // sent with the settings through the same online and offline paths as SMS mode.
                if (mSocketCode == 200) {
                    String originalMessage = jsonObject.getString(mSocketStartApplication.message);
                    mReceivedData = originalMessage;
                    Log.i("AFTER RESPONSE", "\n" + mReceivedData);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {

                        new SendStatus().execute();

                    } else {
                        mSendData = getSendData(mTemplateType, mCurrentThreePhaseLimit, mCurrentTwoPhaseLimit);
                        String result = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(result);
                    }
                } else {
                    // A non-200 socket reply ends the send here. The dialog is dismissed and no
                    // rollback happens, so the field keeps the value the user typed.
                    mProgressDialog.dismiss();
                    String message = jsonObject.getString(mSocketStartApplication.message);
                    AlertDialogView mView = new AlertDialogView((getActivity()), getString(R.string.warning), message);
                    mView.show();
                }


            } catch (JSONException e) {
                // A reply that is not JSON also ends the send, showing the parser's message.
                mProgressDialog.dismiss();
                AlertDialogView mView = new AlertDialogView((getActivity()), getString(R.string.warning), e.getMessage());
                mView.show();

            }
        }
    }

    /**
     * onPreExecute sets API_TYPE on the UI thread before the background call. This task handles no
     * result itself, and sendResponse runs only when callbackReturn is invoked.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {
        JSONObject jsonObject;

        SendStatus() {
            jsonObject = new JSONObject();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... params) {

            // The send data is rebuilt from both current limits just before the server call, so it
            // reflects the value committed by the last click.
            mSendData = getSendData(mTemplateType, mCurrentThreePhaseLimit, mCurrentTwoPhaseLimit);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData,
                    mOperationMode, mSendSocketData);

            return null;
        }
    }


}
