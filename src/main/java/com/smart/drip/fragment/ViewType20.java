/*
 * Sets an hours:minutes:seconds delay for one controller menu setting and sends it using the
 * stored operation mode. onCreateView binds the widgets, reads IDs from preferences and parses the
 * "data" argument JSON. That JSON gives the command prefix and the last delay, which fills the
 * three fields. Tapping a field opens a number picker. Send builds the command and goes by voice
 * call, by SMS (ServiceConnector when online, else the local database) or by Wi-Fi socket followed
 * by the same save step. Replies reach sendResponse, which commits mCurrentOnTime1 into
 * mPrevOnTime1 on code 200 and otherwise restores the fields from mPrevOnTime1.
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
import android.view.ViewGroup;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ViewType20 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    EditText etOnTimeHour, etOnTimeMinutes, etOnTimeSec;
    Button btnSendTime, btnCancel;
    /**
     * Decides what callbackReturn does with a reply; only API_SEND_STATUS is acted on, and every
     * send path sets it before a reply can arrive.
     */
    public int API_TYPE = 1;
    /**
     * mMaximum is reset on each picker call (23 for hours, 59 otherwise). mSync keeps its default
     * 0 and mNotSync is 1, and each is passed as the last argument to DataBaseHelper.updateSetting
     * to mark a row as synced or pending.
     */
    int mMaximum = 59, mMinimum = 0, mCurrentNumber, mMenuSettingId = 0, mSync, mNotSync = 1;
    CommonMethods mCommonMethods;
    ConnectionDetector mConnectionDetector;
    public final int API_SEND_STATUS = 1;
    ServiceConnector mServiceConnector;
    /**
     * mPrevOnTime1 holds the last delay the controller accepted and mCurrentOnTime1 the pending
     * one, both as "HH:MM:SS"; mSmsState is the prefix of the command string built into
     * mSendSocketData.
     */
    String mTemplateJson = "", mMenuItem = "", mType = "", mReceivedData = "", mSendData = "", mTemplateType = "", mSmsFormat = "",
            mReferenceId = "", mPrevOnTime1 = "", mCurrentOnTime1 = "", mSmsState = "", mControllerSimNumber = "", mData = "", mSendSocketData = "";
    String mUserID = "", mShareUserID = "", mControllerID = "", mOperationMode = "";
    StartApplication mStartApplication;
    ProgressDialog mProgressDialog;
    Boolean isInternetPresent = false;
    SendSms smsObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_type20, null);
        // Order matters: widgets must exist before getIntentValues, because setFirstData writes
        // into the EditTexts, and getObjectCreation must create mStartApplication before
        // getViewData reads its key names.
        getWidgetConfiguration(rootView);
        getObjectCreation();
        getIntentValues();
        return rootView;
    }

    @Override
    public void onResume() {
        // A new SendSms is made on every resume, and onPause stops the current one.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    private void getWidgetConfiguration(View v) {
        etOnTimeHour = (EditText) v.findViewById(R.id.hour_type20);
        etOnTimeMinutes = (EditText) v.findViewById(R.id.mins_type20);
        etOnTimeSec = (EditText) v.findViewById(R.id.secs_type20);
        btnSendTime = (Button) v.findViewById(R.id.send_time_type20);
        btnCancel = (Button) v.findViewById(R.id.btn_cancel_type20);

        etOnTimeHour.setOnClickListener(this);
        etOnTimeMinutes.setOnClickListener(this);
        etOnTimeSec.setOnClickListener(this);
        btnSendTime.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();

        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
    }

    private void getIntentValues() {
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
        try {
            // If there are no arguments or no "data" entry, the exception is caught and logged,
            // and the fields stay empty.
            mData = getArguments().getString("data");
            getViewData(mData);
        } catch (Exception mException) {
            Log.i("Exception", mException.getMessage());
        }
    }

    private void getViewData(String data) {
        try {
            JSONObject mJsonObject = new JSONObject(data);
            mMenuSettingId = mJsonObject.getInt(mStartApplication.menuSettingId);
            mReferenceId = mJsonObject.getString(mStartApplication.referenceId);
            mMenuItem = mJsonObject.getString(mStartApplication.menuItem);
            mSmsFormat = mJsonObject.getString(mStartApplication.smsFormat);
            // mReceivedData starts as the same SMS-format string as mSmsFormat; a successful
            // socket reply replaces it later.
            mReceivedData = mJsonObject.getString(mStartApplication.smsFormat);
            mTemplateJson = mJsonObject.getString(mStartApplication.templateJson);
            mTemplateType = mJsonObject.getString(mStartApplication.templateType);
            mSendData = mJsonObject.getString(mStartApplication.sendData);

            // The SMS format is itself JSON, and the command prefix is picked by menu setting id:
            // 17 and 18 read different keys, and any other id leaves mSmsState empty.
            JSONObject jsonObject = new JSONObject(mSmsFormat);
            if (mMenuSettingId == 17) {
                mSmsState = jsonObject.getString("WPCIS006");
            } else if (mMenuSettingId == 18) {
                mSmsState = jsonObject.getString("WPCIS007");
            }

            // An empty send-data string means no delay was saved before, so the fields stay blank
            // and mPrevOnTime1 stays "".
            if (!mSendData.equals("")) {
                JSONObject json = new JSONObject(mSendData);
                mPrevOnTime1 = json.getString(mStartApplication.delayTime);
                mCurrentOnTime1 = mPrevOnTime1;
                setFirstData(mPrevOnTime1);
                mType = json.getString(mStartApplication.type);
            }

            // When online, the local row is rewritten with the mSync flag. A JSONException earlier
            // in this method skips this step, and the fields already read keep their values.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
                        mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
            }
        } catch (JSONException mJsonException) {
            Log.i("Exception", mJsonException.getMessage().toString());
        }
    }

    //set first time
    private void setFirstData(String time) {
        String hour = "", mins = "", sec = "";
        try {
            // Splits "HH:MM:SS", e.g. "01:30:05" gives "01", "30", "05". With fewer parts the
            // exception stops the assignments partway, so "01:30" fills hour and minutes and
            // leaves seconds "".
            String[] values = time.split(":");
            hour = values[0];
            mins = values[1];
            sec = values[2];

        } catch (ArrayIndexOutOfBoundsException mArrayIndexOutOfBoundsException) {
            Log.i("mException", mArrayIndexOutOfBoundsException.getMessage());
        } catch (NullPointerException mNullPointerException) {
            Log.i("mException", mNullPointerException.getMessage());
        } catch (Exception mException) {
            Log.i("mException", mException.getMessage());
        }

        // The fields are written even after a caught exception, so any parts not parsed are
        // cleared.
        etOnTimeHour.setText(hour);
        etOnTimeMinutes.setText(mins);
        etOnTimeSec.setText(sec);
    }

    private void sendStatus() {
        // The prefix and the three field texts are joined with no separators; for "01:30:05" the
        // command is the prefix followed by "013005".
        mSendSocketData = mSmsState + etOnTimeHour.getText().toString() +
                etOnTimeMinutes.getText().toString() + etOnTimeSec.getText().toString();

        if (mOperationMode.equals(getString(R.string.voicecall))) {
            // Voice-call mode only places the call; no progress dialog is shown, nothing is saved,
            // and mCurrentOnTime1 is not committed.
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        } else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            // The progress dialog shown here is dismissed in sendResponse or on a failed socket
            // reply.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

            if (isInternetPresent) {
                new SendStatus().execute();
            } else {
                // Offline, the setting is stored locally as not synced, and the string returned by
                // the database is handed to callbackReturn as if it were a remote reply.
                // sendResponse then parses it like any other reply, and a string that is not JSON
                // restores the previous delay.
                mSendData = getSendData(mTemplateType, mCurrentOnTime1);
                String msgDB = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
                        mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                API_TYPE = API_SEND_STATUS;
                callbackReturn(msgDB);
            }

        } else if (mOperationMode.equals(getActivity().getString(R.string.wap)) ||
                mOperationMode.equals(getActivity().getString(R.string.wps))) {
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            // The connectivity check above is not used here; onPostExecute checks again after the
            // socket reply. An operation mode matching none of these branches sends nothing.
            new SendSocketData().execute();
        }
    }

    /**
     * Exchanges mSendSocketData over the Wi-Fi socket in the background, then on the main thread
     * parses the reply as JSON with code and message fields.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            StartApplication mStartApplication = new StartApplication();
            try {
                JSONObject jsonObject = new JSONObject(s);
                int mCode = jsonObject.getInt(mStartApplication.code);
                // On 200 the socket's message becomes mReceivedData and is then saved exactly as
                // in SMS mode: through SendStatus when online, or locally as not synced.
                if (mCode == 200) {
                    String result = jsonObject.getString(mStartApplication.message);
                    mReceivedData = result;
                    Log.i("AFTER RESPONSE", "\n" + result);

                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        mSendData = getSendData(mTemplateType, mCurrentOnTime1);
                        String msgDB = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
                                mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(msgDB);
                    }
                } else {
                    // A non-200 socket reply only shows the message; unlike sendResponse, it does
                    // not restore the fields to the previous delay.
                    mProgressDialog.dismiss();
                    String message = jsonObject.getString(mStartApplication.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                }
            } catch (JSONException mException) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), mException.getMessage()).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hour_type20:
                showNumberPicker("Hours", etOnTimeHour.getText().toString().trim(), etOnTimeHour);
                break;

            case R.id.mins_type20:
                showNumberPicker("Minutes", etOnTimeMinutes.getText().toString().trim(), etOnTimeMinutes);
                break;

            case R.id.secs_type20:
                showNumberPicker("Seconds", etOnTimeSec.getText().toString().trim(), etOnTimeSec);
                break;

            case R.id.send_time_type20:
                inputValidationTypeA();
                break;

            case R.id.btn_cancel_type20:
                // Cancel closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
        }
    }

    private void inputValidationTypeA() {
        if (etOnTimeHour.getText().toString().trim().isEmpty())
            etOnTimeHour.setText("00");
        if (etOnTimeMinutes.getText().toString().trim().isEmpty())
            etOnTimeMinutes.setText("00");
        if (etOnTimeSec.getText().toString().trim().isEmpty())
            etOnTimeSec.setText("00");

        if (etOnTimeHour.getText().toString().trim().equals("") &&
                etOnTimeMinutes.getText().toString().trim().equals("") &&
                etOnTimeSec.getText().toString().trim().equals("")) {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.valid_parameter)).show();
        } else {
            // Every field is non-empty at this point, because empty ones were just set to "00";
            // the delay is stored as e.g. "01:30:00".
            mCurrentOnTime1 = etOnTimeHour.getText().toString() + ":" + etOnTimeMinutes.getText().toString() + ":" + etOnTimeSec.getText().toString();
            sendStatus();
        }
    }

    /**
     * Opens a dialog picker that starts at the field's current value. That value must be numeric
     * text, because Integer.valueOf throws on anything else, and empty text starts at 0.
     */
    public void showNumberPicker(String header, String number, final EditText mEditText) {
        if (!number.equals("")) {
            mCurrentNumber = Integer.valueOf(number);
        } else {
            mCurrentNumber = 0;
        }
        // The header text chooses the range: "Hours" gives 0 to 23, and any other header gives 0
        // to 59.
        if (header.equals("Hours"))
            mMaximum = 23;
        else
            mMaximum = 59;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_number_picker);
        Button mSave = (Button) dialog.findViewById(R.id.btn_popup_save);
        Button mCancel = (Button) dialog.findViewById(R.id.btn_popup_cancel);
        TextView mHeader = (TextView) dialog.findViewById(R.id.tv_popup_header);
        final NumberPicker mNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);

        mHeader.setText(header);
        mNumberPicker.setMaxValue(mMaximum);
        mNumberPicker.setMinValue(mMinimum);
        // mCurrentNumber is a shared field that the picker listener updates, so Save writes the
        // starting value if the picker was never moved.
        mNumberPicker.setValue(mCurrentNumber);
        mNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mCurrentNumber = newVal;
            }
        });

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("" + mCurrentNumber);
                // Pads one-digit values, e.g. 7 is written as "7" and then rewritten as "07",
                // while 12 stays "12".
                if (mEditText.length() == 1) {
                    mEditText.setText("0" + mCurrentNumber);
                }
                dialog.dismiss();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * onPreExecute sets API_TYPE on the main thread before the background work starts.
     * doInBackground rebuilds mSendData from the pending delay and passes it, with the IDs, mode
     * and command string, to ServiceConnector.updateSetting, returning nothing itself.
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
            mSendData = getSendData(mTemplateType, mCurrentOnTime1);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID,
                    mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }
    }

    @Override
    public void callbackReturn(String msgResource) {
        // Replies that arrive while API_TYPE holds any other value are ignored.
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(msgResource);
        }
    }

    private void sendResponse(String msgResource) {
        // Dismisses the dialog first; every path that reaches here has shown one in sendStatus.
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject jsonObject = new JSONObject(msgResource);
            int mCode = jsonObject.getInt(mStartApplication.code);
            String message = jsonObject.getString(mStartApplication.message);

            // On success: show a toast naming the menu item, commit the pending delay as the
            // previous one, and, when online, rewrite the local row with the mSync flag.
            if (mCode == 200) {
                SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                assignCurrentValues();

                mSendData = getSendData(mTemplateType, mCurrentOnTime1);
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
                            mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }

            } else if (mCode == 502) {
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            } else {
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            }
        } catch (JSONException mJsonException) {
            // A reply that is not valid JSON also restores the previous delay before the error is
            // shown.
            changePrevStatus();
            Log.i("JSONException", mJsonException.getMessage().toString());
            new AlertDialogView(getActivity(), getString(R.string.warning), mJsonException.getMessage().toString()).show();
        }
    }

    private void assignCurrentValues() {
        mPrevOnTime1 = mCurrentOnTime1;
    }

    /**
     * Builds the saved-setting JSON with the template type under StartApplication.type and the
     * delay under StartApplication.delayTime, e.g. a delay of "01:30:05". If a put fails, the
     * object is returned with whatever was added before the failure.
     */
    private String getSendData(String type, String mDelay) {
        StartApplication startApplication = new StartApplication();
        JSONObject jsonObjectSend = new JSONObject();
        try {
            jsonObjectSend.put(startApplication.type, type);
            jsonObjectSend.put(startApplication.delayTime, mDelay);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        return jsonObjectSend.toString();
    }

    /**
     * Rolls the pending delay back to the last accepted one and shows it again in the three fields
     * via setFirstData.
     */
    private void changePrevStatus() {
        mCurrentOnTime1 = mPrevOnTime1;
        setFirstData(mCurrentOnTime1);
    }
}
