/*
 * Lets the user edit one or two zone numbers for a single drip-controller setting and send the new
 * values. onCreateView binds the widgets and helpers, then reads preferences and the JSON "data"
 * argument. It sets input limits by menu setting id (101, 98 or 105) and prefills the fields with
 * the values sent last time. On send, sendStatus builds a command from the "D001" prefix and the
 * zone values, then takes one of three routes by operation mode: a voice call; a server or
 * local-database update; or a socket exchange followed by that update. Results reach
 * callbackReturn, which keeps the new values on code 200 and otherwise rolls the fields back to
 * the prefilled ones.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.smart.drip.support.InputFilterMinMax;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the ServiceConnector callback, so the server's reply to updateSetting is handled
 * by callbackReturn below.
 */
public class ViewTypeDripLastZone extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;
    CommonMethods mCommonMethods;
    ServiceConnector mServiceConnector;
    StartApplication mStartApplication;
    InputMethodManager mInputMethodManager;
    ProgressDialog mProgressDialog;

    /**
     * mCurrent* hold the values being sent, and are what getSendData serialises. The *Prev* fields
     * keep the values loaded at start so changePrevStatus can restore them after a failed send.
     */
    String mOperationMode = "", mUserID, mControllerSimNumber = "", mControllerID, mShareUserID;
    String mReferenceId = "", mMenuItem = "", mData = "", mTemplateJson = "", mSmsFormat = "", mSmsState = "";
    String mPlaceHolder = "", mTemplateType = "", mSendData = "", mReceivedData = "", mSendSocketData = "";
    String mPlaceHolderFrom = "", mLastZonePrevLimit = "";
    String mCurrentLastZoneLimit = "", mCurrentLastZoneFromLimit = "", mLastZoneFromPrevLimit = "";

    int mMenuSettingId = 0;

    /**
     * API_TYPE selects which handler callbackReturn uses; only API_SEND_STATUS exists here, and it
     * is set again before each path that reaches callbackReturn.
     */
    public final int API_SEND_STATUS = 1;
    public int API_TYPE = API_SEND_STATUS;
    /**
     * Passed as the last argument of DataBaseHelper.updateSetting: mSync when the row is written
     * while online, mNotSync when it is saved offline.
     */
    int mSync = 0, mNotSync = 1;

    SendSms smsObject;

    EditText etFromZone, etLastZone;
    TextView tvPlaceHolder, tvPlaceHolderFrom;
    ImageView ivSend;
    Button btnCancel;
    LinearLayout llFromLay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the view is not attached here; the fragment manager adds
        // the returned view.
        View mView = inflater.inflate(R.layout.view_type_drip_last_zone, null);

        // Order matters: widgets must exist before getIntentValues sets text and filters, and
        // mStartApplication and mConnectionDetector from getObjectCreation are read inside
        // getViewData.
        getWidgetConfiguration(mView);
        getObjectCreation();
        getTextChangedListener();
        getIntentValues();

        return mView;
    }

    @Override
    public void onResume() {
        // A new SendSms is made on every resume; onPause stops it, relying on onResume having run
        // first in the lifecycle.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    private void getWidgetConfiguration(View mView) {
        llFromLay = (LinearLayout) mView.findViewById(R.id.fromLay);
        etFromZone = (EditText) mView.findViewById(R.id.etFromValue);
        etLastZone = (EditText) mView.findViewById(R.id.et_lastzone);
        tvPlaceHolder = (TextView) mView.findViewById(R.id.tv_placeholder);
        tvPlaceHolderFrom = (TextView) mView.findViewById(R.id.tv_placeholderfrom);
        ivSend = (ImageView) mView.findViewById(R.id.img_send_type1);
        btnCancel = (Button) mView.findViewById(R.id.btn_cancel_type1);

        // The "from" row stays hidden unless getViewData finds menu setting id 105.
        llFromLay.setVisibility(View.GONE);

        ivSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        // Registers this fragment so the connector can deliver responses through callbackReturn.
        mServiceConnector.registerCallback(ViewTypeDripLastZone.this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    private void getTextChangedListener() {

        etLastZone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // When the text starts with "0", every '0' in it is removed, not only the leading
                // one: "0120" becomes "12". setText fires this watcher again, but the new text no
                // longer starts with "0", so it stops there.
                if (etLastZone.getText().toString().startsWith("0")) {
                    etLastZone.setText(etLastZone.getText().toString().replaceAll("0", ""));
                }
            }
        });

    }

    private void getIntentValues() {

        // The defaults ("0", empty SIM number, "SMS" mode) apply when nothing has been stored yet.
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");

        // Any failure while reading the arguments or parsing them is logged here, leaving the
        // screen with its empty defaults.
        try {
            Bundle bundle = getArguments();
            mData = bundle.getString("data");
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }
    }

    /**
     * Parses the setting JSON and prepares the screen. Its keys come from StartApplication fields.
     * The nested template JSON supplies the placeholder text, and the SMS format supplies the
     * command prefix.
     */
    private void getViewData(String mData) {
        try {
            JSONObject jObject = new JSONObject(mData);
            mReferenceId = jObject.getString(mStartApplication.referenceId);
            mMenuItem = jObject.getString(mStartApplication.menuItem);
            mMenuSettingId = jObject.getInt(mStartApplication.menuSettingId);
            mTemplateJson = jObject.getString(mStartApplication.templateJson);
            mSmsFormat = jObject.getString(mStartApplication.smsFormat);
            mReceivedData = jObject.getString(mStartApplication.receivedData);

            mTemplateType = jObject.getString(mStartApplication.templateType);
            mSendData = jObject.getString(mStartApplication.sendData);

            JSONObject objectPlaceHolder = new JSONObject(mTemplateJson);
            mPlaceHolder = objectPlaceHolder.getString(mStartApplication.placeHolderString);

            String Valuefrom = "", from = "";

            try {
                // The placeholder is split on single spaces: the first word labels the main field
                // and the second labels the "from" field. For "A B" the labels are "A" and "B".
                // For "A" alone, splited[1] throws, Valuefrom is already "A" and from stays "".
                // Any words after the second are dropped.
                String[] splited = mPlaceHolder.split(" ");
                Valuefrom = splited[0];
                from = splited[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.i("mException", e.getMessage());
            } catch (NullPointerException e) {
                Log.i("mException", e.getMessage());
            } catch (Exception e) {
                Log.i("mException", e.getMessage());
            }

            mPlaceHolderFrom = from;

            tvPlaceHolder.setText(Valuefrom);
            tvPlaceHolderFrom.setText(from);

            // Ids 101 and 98 take a zone of 1–128 (at most three digits). Id 105 takes a single
            // digit 1–6 in the main field and a zone of 1–128 in the "from" field.
            if (mMenuSettingId == 101) {
                etLastZone.setFilters(new InputFilter[]{new InputFilterMinMax("1", "128"), new InputFilter.LengthFilter(3)});
                etLastZone.setHint(getActivity().getString(R.string.smsHint));
            } else if (mMenuSettingId == 105) {
                llFromLay.setVisibility(View.VISIBLE);
                etFromZone.setHint(getActivity().getString(R.string.smsHint));
                etLastZone.setFilters(new InputFilter[]{new InputFilterMinMax("1", "6"), new InputFilter.LengthFilter(1)});
                etLastZone.setHint(getActivity().getString(R.string.progrmStartHint));
                etFromZone.setFilters(new InputFilter[]{new InputFilterMinMax("1", "128"), new InputFilter.LengthFilter(3)});
            } else if (mMenuSettingId == 98) {
                etLastZone.setFilters(new InputFilter[]{new InputFilterMinMax("1", "128"), new InputFilter.LengthFilter(3)});
                etLastZone.setHint(getActivity().getString(R.string.smsHint));
            }

            JSONObject jSendSettings = new JSONObject(mSmsFormat);
            // The value under "D001" is the prefix that sendStatus puts in front of every command.
            mSmsState = jSendSettings.getString("D001");

            // Values are prefilled only when a previous send was stored. Each field's key depends
            // on the id, matching the keys that getSendData writes. setSelection puts the cursor
            // after the prefilled text.
            if (!mSendData.equals("")) {

                JSONObject sendObjectValue = new JSONObject(mSendData);

                if (mMenuSettingId == 101) {
                    mLastZonePrevLimit = sendObjectValue.getString(mStartApplication.changeFromValue);
                } else if (mMenuSettingId == 105) {
                    mLastZonePrevLimit = sendObjectValue.getString(mStartApplication.startValue);
                    mLastZoneFromPrevLimit = sendObjectValue.getString(mStartApplication.fromValue);
                    mCurrentLastZoneFromLimit = mLastZoneFromPrevLimit;
                    etFromZone.setText(mCurrentLastZoneFromLimit);
                    etFromZone.setSelection(mCurrentLastZoneFromLimit.length());
                } else if (mMenuSettingId == 98) {
                    mLastZonePrevLimit = sendObjectValue.getString(mStartApplication.lastZoneValue);
                }

                // The prefilled value becomes both the current value and the rollback value.
                mCurrentLastZoneLimit = mLastZonePrevLimit;
                etLastZone.setText(mCurrentLastZoneLimit);
                etLastZone.setSelection(mCurrentLastZoneLimit.length());

            }

            isInternetPresent = mConnectionDetector.isConnectingToInternet();

            // When online, the loaded setting is written back to the local database and marked as
            // synced.
            if (isInternetPresent) {

                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);

            }

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Validates before sending: id 105 needs both fields filled, other ids need only the
            // main field. Trimmed values go into mCurrent* because getSendData reads them later.
            case R.id.img_send_type1:
                hideSoftInput(view);

                if (mMenuSettingId == 105) {

                    if (etLastZone.getText().toString().trim().equals("")) {
                        AlertDialogView mAlertDialogView = new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty));
                        mAlertDialogView.show();
                    } else if (etFromZone.getText().toString().trim().equals("")) {
                        AlertDialogView mAlertDialogView = new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty));
                        mAlertDialogView.show();
                    } else {
                        mCurrentLastZoneLimit = etLastZone.getText().toString().trim();
                        mCurrentLastZoneFromLimit = etFromZone.getText().toString().trim();
                        sendStatus();
                    }

                } else {

                    if (etLastZone.getText().toString().trim().equals("")) {
                        AlertDialogView mAlertDialogView = new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty));
                        mAlertDialogView.show();
                    } else {
                        mCurrentLastZoneLimit = etLastZone.getText().toString().trim();
                        sendStatus();
                    }
                }

                break;

            case R.id.btn_cancel_type1:
                // Hides the keyboard before the activity closes.
                hideSoftInput(view);
                getActivity().finish();
                break;
        }

    }

    /**
     * Assembles mSendSocketData. For id 105 with prefix P, main field "3" and from field "7", the
     * command is P + "03," + addZoneFormat("7"). Ids 101 and 98 send P + addZoneFormat(zone). Any
     * other id sends P + zone + ",000". The text is read straight from the fields, untrimmed.
     */
    private void sendStatus() {

        if (mMenuSettingId == 101) {
            mSendSocketData = mSmsState + (mCommonMethods.addZoneFormat(etLastZone.getText().toString()));
        } else if (mMenuSettingId == 98) {
            mSendSocketData = mSmsState + (mCommonMethods.addZoneFormat(etLastZone.getText().toString()));
        } else if (mMenuSettingId == 105) {
            mSendSocketData = mSmsState + "0" + etLastZone.getText().toString() + "," + mCommonMethods.addZoneFormat(etFromZone.getText().toString());
        } else {
            mSendSocketData = mSmsState + etLastZone.getText().toString() + ",000";
        }

        // Voice-call mode only starts a call to the controller's SIM number; no dialog is shown
        // and nothing is saved.
        if (mOperationMode.equals(getString(R.string.voicecall))) {
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        } else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
            // The progress dialog opened here is dismissed in sendResponse or in the socket error
            // branches.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                new SendStatus().execute();
            } else {
                // Offline, the setting is saved locally as not synced, and the database response
                // goes to callbackReturn in place of a server reply. sendResponse then parses it
                // the same way.
                mSendData = getSendData(mTemplateType, mCurrentLastZoneLimit, mCurrentLastZoneFromLimit);
                String dbResponse = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                API_TYPE = API_SEND_STATUS;
                callbackReturn(dbResponse);
            }
        } else if (mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))) {
            // This value is not read on the socket path; onPostExecute checks connectivity again
            // after the exchange.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            new SendSocketData().execute();
        }

    }

    /**
     * Sends the command over WifiSocket on a background thread. It then handles the JSON reply
     * (code and message fields) on the main thread.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String response = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            StartApplication instance = new StartApplication();

            try {
                JSONObject response = new JSONObject(s);
                int code = response.getInt(instance.code);

                // On 200 the controller's reply becomes mReceivedData, and the flow continues as
                // in SMS mode: a server update when online, otherwise an unsynced local save.
                if (code == 200) {
                    String mReceivedValue = response.getString(instance.message);
                    mReceivedData = mReceivedValue;

                    Log.i("AFTER RESPONSE", "\n" + mReceivedValue);

                    isInternetPresent = mConnectionDetector.isConnectingToInternet();

                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        mSendData = getSendData(mTemplateType, mCurrentLastZoneLimit, mCurrentLastZoneFromLimit);
                        String dbResponse = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(dbResponse);
                    }


                } else {
                    // On a non-200 code or unparsable reply the dialog is closed and the message
                    // shown. The fields keep the edited values, because changePrevStatus is not
                    // called here.
                    mProgressDialog.dismiss();
                    String message = response.getString(instance.message);
                    AlertDialogView mAlertDialogView = new AlertDialogView(getActivity(), getString(R.string.warning), message);
                    mAlertDialogView.show();
                }

            } catch (JSONException jException) {
                mProgressDialog.dismiss();
                AlertDialogView mAlertDialogView = new AlertDialogView(getActivity(), getString(R.string.warning), jException.getMessage());
                mAlertDialogView.show();
            }
        }
    }

    //hide keyboard
    private void hideSoftInput(View view) {
        // Asks for the keyboard to be hidden only when an input method is currently accepting
        // text.
        if (mInputMethodManager.isAcceptingText()) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Pushes the setting to the server in the background. No onPostExecute is defined; the outcome
     * arrives through callbackReturn, so the fragment's state is what links the request to its
     * handler.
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
            // mSendData is rebuilt from the current values just before the call, so the server
            // receives what was validated in onClick.
            mSendData = getSendData(mTemplateType, mCurrentLastZoneLimit, mCurrentLastZoneFromLimit);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }
    }

    @Override
    public void callbackReturn(String response) {

        // Responses are routed only when API_TYPE is API_SEND_STATUS.
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(response);
        }
    }

    /**
     * Closes the dialog and reads code and message from the reply. Code 200 confirms the send. Any
     * other code, including 502, and any parse error restore the previous values and show a
     * warning.
     */
    private void sendResponse(String response) {

        mProgressDialog.dismiss();

        StartApplication mApplication = new StartApplication();

        try {
            JSONObject mJsonObject = new JSONObject(response);

            int code = mJsonObject.getInt(mApplication.code);
            String message = mJsonObject.getString(mApplication.message);
            if (code == 200) {
                // The toast text is the menu item name followed by the "sent" string.
                SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));

                mSendData = getSendData(mTemplateType, mCurrentLastZoneLimit, mCurrentLastZoneFromLimit);

                isInternetPresent = mConnectionDetector.isConnectingToInternet();

                // After a successful send, the local row is updated and marked synced only if the
                // device is still online.
                if (isInternetPresent) {

                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }

            } else if (code == 502) {
                changePrevStatus();
                AlertDialogView mAlertDialogView = new AlertDialogView(getActivity(), getString(R.string.warning), message);
                mAlertDialogView.show();
            } else {
                changePrevStatus();
                AlertDialogView mAlertDialogView = new AlertDialogView(getActivity(), getString(R.string.warning), message);
                mAlertDialogView.show();
            }

        } catch (JSONException e) {
            changePrevStatus();
            AlertDialogView mAlertDialogView = new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage());
            mAlertDialogView.show();
        }
    }

    /**
     * Puts the values loaded in getViewData back into the fields and the current values. If
     * nothing was stored then, the fields are cleared.
     */
    private void changePrevStatus() {

        if (mMenuSettingId == 105) {
            mCurrentLastZoneLimit = mLastZonePrevLimit;
            etLastZone.setText(mCurrentLastZoneLimit);

            mCurrentLastZoneFromLimit = mLastZoneFromPrevLimit;
            etFromZone.setText(mCurrentLastZoneFromLimit);
        } else {
            mCurrentLastZoneLimit = mLastZonePrevLimit;
            etLastZone.setText(mCurrentLastZoneLimit);
        }

    }

    /**
     * Builds the JSON stored as mSendData: the placeholder and template type, plus the value under
     * an id-specific key. Id 105 stores autoModevalue under the start key and fromValue under the
     * from key. Other ids outside 101, 98 and 105 get only the placeholder and type. A
     * JSONException is logged, and whatever was added so far is returned.
     */
    private String getSendData(String templateType, String autoModevalue, String fromValue) {

        StartApplication mStartApplication = new StartApplication();

        JSONObject sendObject = new JSONObject();

        try {

            sendObject.put(mStartApplication.placeHolderString, mPlaceHolder);
            sendObject.put(mStartApplication.type, templateType);

            if (mMenuSettingId == 101) {
                sendObject.put(mStartApplication.changeFromValue, autoModevalue);
            } else if (mMenuSettingId == 105) {

                sendObject.put(mStartApplication.startValue, autoModevalue);
                sendObject.put(mStartApplication.fromValue, fromValue);

            } else if (mMenuSettingId == 98) {
                sendObject.put(mStartApplication.lastZoneValue, autoModevalue);
            }

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        return sendObject.toString();

    }

}
