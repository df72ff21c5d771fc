/*
 * Android fragment that lets a user switch three channels, R, Y and B, on or off and send one
 * channel's chosen state to a controller. onCreateView binds the widgets, creates the helpers and
 * parses the "data" argument JSON, which seeds the toggle states and, for menu setting 45, the six
 * command strings. A send-icon click commits one channel's pending state, records the channel in
 * mSendType and calls sendStatus, which routes by the stored operation mode to the web service, a
 * socket, the local database or a voice call. Results come back through callbackReturn, which
 * either advances the defaults and stores the row or rolls back through previousState.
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
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for three switchable channels R, Y and B. Each channel keeps three string states, "1" for
 * on and "0" for off: the pending state set by its toggle, the committed state that is sent, and
 * the default loaded when the screen opens and updated after each successful send, which a failed
 * send rolls back to.
 */
public class ViewType28 extends Fragment implements View.OnClickListener,
        ServiceConnector.ServiceCallBack {

    /**
     * callbackReturn acts only while API_TYPE equals this value, and it is the only value ever
     * assigned.
     */
    public final int API_SEND_STATUS = 1;
    public int API_TYPE = API_SEND_STATUS;

    Boolean isInternetPresent = false, mOnOffStatus = false;
    ConnectionDetector mConnectionDetector;
    ToggleButton tgR, tgY, tgB;
    ImageView ivR, ivY, ivB;
    TextView tvTextOne, tvTextTwo, tvTextThree;
    Button btnCancel;

    /**
     * mSendType holds "1", "2" or "3" to pick R, Y or B. mSendSocketData holds the command string
     * chosen in sendStatus. mSendData is the JSON built by getSendData from the committed states
     * and template type.
     */
    String mRToggleStatus = "0", mYToggleStatus = "0", mBToggleStatus = "0",
            mToggleChangeStatusR = "0", mToggleChangeStatusY = "0",
            mToggleChangeStatusB = "0",mToggleDefaultStatusR = "0",
            mToggleDefaultStatusY = "0", mToggleDefaultStatusB = "0",
            mControllerSimNumber = "", mMenuItem = "", mReferenceId = "",
            mTemplateJson = "", mTemplateType = "", mSmsFormat = "",
            mSendData = "", mData = "", mSendType = "", mReceivedData = "",
            mUserID = "", mShareUserID = "", mControllerID = "", mOperationMode = "",
            mSendSocketData = "";

    int mMenuSettingId = 0;
    ProgressDialog mProgressDialog;
    /**
     * Filled only when mMenuSettingId is 45; for any other setting they stay empty, so sendStatus
     * picks an empty command.
     */
    String mSmsROn = "", mSmsROff = "", mSmsYOn = "", mSmsYOff = "",
            mSmsBOn = "", mSmsBOff = "";
    ServiceConnector mServiceConnector;
    CommonMethods mCommonMethods;
    StartApplication mStartApplication;
    SendSms smsObject;
    /**
     * Passed as the last argument of DataBaseHelper.updateSetting: mSync when internet was found,
     * mNotSync when the row is written without a connection.
     */
    int mSync = 0, mNotSync = 1;
    @Override
    public void onResume() {
        // Created on each resume and stopped in onPause, so onPause relies on onResume having run
        // first.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }
    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.view_type28, null);

        // Order matters: the toggles must be bound before getViewData sets them, and the
        // connection detector and StartApplication keys must exist before getIntentValues uses
        // them.
        getWidgetConfiguration(v);
        getObjectCreation();
        getIntentValues();
        return v;
    }

    private void getWidgetConfiguration(View v) {
        tvTextOne = (TextView) v.findViewById(R.id.Serialnumber1);
        tvTextTwo = (TextView) v.findViewById(R.id.Serialnumber2);
        tvTextThree = (TextView) v.findViewById(R.id.Serialnumber3);
        tgR = (ToggleButton) v.findViewById(R.id.img_toggle_r);
        tgY = (ToggleButton) v.findViewById(R.id.img_toggle_y);
        tgB = (ToggleButton) v.findViewById(R.id.img_toggle_b);
        ivR = (ImageView) v.findViewById(R.id.send_time_r);
        ivY = (ImageView) v.findViewById(R.id.send_time_y);
        ivB = (ImageView) v.findViewById(R.id.send_time_b);
        btnCancel = (Button) v.findViewById(R.id.btn_cancel_type6);
        tgR.setOnClickListener(this);
        tgY.setOnClickListener(this);
        tgB.setOnClickListener(this);
        ivR.setOnClickListener(this);
        ivY.setOnClickListener(this);
        ivB.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mCommonMethods = new CommonMethods();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mStartApplication = new StartApplication();
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
    }

    private void getIntentValues() {

        // Preference defaults are "0" for the ids, "" for the SIM number and "SMS" for the
        // operation mode, so an unset mode behaves as SMS mode if it matches R.string.sms.
        mUserID = PreferenceConnector.readString(getActivity(), "user_id",
                "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
        // A missing argument bundle or other non-JSON failure ends in this catch, leaving every
        // state at "0" and the toggles as inflated.
        try {
            mData = getArguments().getString("data");
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception",e.getMessage().toString());
        }
    }

    /**
     * Parses the screen's JSON in sequence; a JSONException at any key aborts the rest. For
     * example, if the sendData object lacks the Y key, the B states, the toggles, the commands and
     * the database write are all skipped.
     */
    private void getViewData(String data) {
        try {
            JSONObject jObject = new JSONObject(data);
            mReferenceId = jObject.getString(mStartApplication.referenceId);
            mMenuItem = jObject.getString(mStartApplication.menuItem);
            mMenuSettingId = jObject.getInt(mStartApplication.menuSettingId);
            mTemplateJson = jObject.getString(mStartApplication.templateJson);
            mSmsFormat = jObject.getString(mStartApplication.smsFormat);
            mTemplateType = jObject.getString(mStartApplication.templateType);

            mSendData = jObject.getString(mStartApplication.sendData);
            mReceivedData = jObject.getString(mStartApplication.receivedData);
            // An empty sendData leaves all nine channel states at their initial "0".
            if (!mSendData.equals("")) {
                JSONObject mObject = new JSONObject(mSendData);
                mToggleDefaultStatusR = mObject.getString(mStartApplication.rStatus);
                mRToggleStatus = mToggleDefaultStatusR;
                mToggleChangeStatusR = mToggleDefaultStatusR;

                mToggleDefaultStatusY = mObject.getString(mStartApplication.yStatus);
                mYToggleStatus =  mToggleDefaultStatusY;
                mToggleChangeStatusY =  mToggleDefaultStatusY;

                mToggleDefaultStatusB = mObject.getString(mStartApplication.bStatus);
                mBToggleStatus =  mToggleDefaultStatusB;
                mToggleChangeStatusB =  mToggleDefaultStatusB;
            }

            // Only "1" or "0" changes a toggle; any other stored value leaves it as inflated.
            if (mRToggleStatus.equals("1")) {
                tgR.setChecked(true);
            } else if (mRToggleStatus.equals("0")) {
                tgR.setChecked(false);
            }

            if (mYToggleStatus.equals("1")) {
                tgY.setChecked(true);
            } else if (mYToggleStatus.equals("0")) {
                tgY.setChecked(false);
            }

            if (mBToggleStatus.equals("1")) {
                tgB.setChecked(true);
            } else if (mBToggleStatus.equals("0")) {
                tgB.setChecked(false);
            }


            JSONObject sFormatObject = new JSONObject(mSmsFormat);
            // Only menu setting 45 loads the six on/off commands from the SMS format JSON.
            if (mMenuSettingId == 45) {
                mSmsROn = sFormatObject.getString("WPCCS011");
                mSmsROff = sFormatObject.getString("WPCCS012");
                mSmsYOn = sFormatObject.getString("WPCCS013");
                mSmsYOff = sFormatObject.getString("WPCCS014");
                mSmsBOn = sFormatObject.getString("WPCCS015");
                mSmsBOff = sFormatObject.getString("WPCCS016");
            }

            isInternetPresent = mConnectionDetector
                    .isConnectingToInternet();
            // When online, the freshly loaded row is written back with the mSync flag.
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
                        mReferenceId, String.valueOf(mMenuSettingId),
                        mSendData, mReceivedData, mSmsFormat, mSync);
            }
        } catch (JSONException e) {
            Log.i("JSONException",e.getMessage());
        }
    }

    /**
     * Picks the command from the pending state of the channel in mSendType. onClick has just
     * copied that pending state into the committed one, so both agree. For a value other than "1"
     * or "0", mSendSocketData keeps its previous command.
     */
    private void sendStatus() {
        if (mSendType.equals("1")) {
            if (mToggleChangeStatusR.equals("1")) {
                mSendSocketData = mSmsROn;
            } else if (mToggleChangeStatusR.equals("0")) {
                mSendSocketData = mSmsROff;
            }
        } else if (mSendType.equals("2")) {
            if (mToggleChangeStatusY.equals("1")) {
                mSendSocketData = mSmsYOn;
            } else if (mToggleChangeStatusY.equals("0")) {
                mSendSocketData = mSmsYOff;
            }
        } else if (mSendType.equals("3")) {
            if (mToggleChangeStatusB.equals("1")) {
                mSendSocketData = mSmsBOn;
            } else if (mToggleChangeStatusB.equals("0")) {
                mSendSocketData = mSmsBOff;
            }
        }
        // Voice-call mode is checked first. A mode that matches none of voicecall, sms, wap or wps
        // does nothing, and no dialog is shown.
        if (!mOperationMode.equals(getString(R.string.voicecall))) {
            if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                // The dialog is shown before either branch and is dismissed in sendResponse or in
                // SendSocketData's failure paths.
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                if (isInternetPresent) {
                    new SendStatus().execute();
                }else {
                    // Offline path: the row is written locally with mNotSync and DataBaseHelper's
                    // return value is fed straight to callbackReturn. That string must be JSON
                    // with the code and message keys for sendResponse to accept it.
                    mSendData = getSendData(mTemplateType, mRToggleStatus,
                            mYToggleStatus,mBToggleStatus);

                    String result = DataBaseHelper.updateSetting(
                            getActivity(), mUserID, mControllerID, mReferenceId,
                            String.valueOf(mMenuSettingId), mSendData,
                            mReceivedData, mSmsFormat,mNotSync
                    );
                    API_TYPE = API_SEND_STATUS;
                    callbackReturn(result);
                }
            } else if (mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))) {
                // WAP and WPS always start the socket task whatever this check finds; connectivity
                // is checked again after the socket reply.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                new SendSocketData().execute();
            }
        }else{
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        }
    }

    /**
     * Toggle clicks only record the pending state and send nothing. Example: switching R on sets
     * mToggleChangeStatusR to "1". Tapping R's send icon then copies it to mRToggleStatus, sets
     * mSendType to "1", and sendStatus picks mSmsROn.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_toggle_r:
                boolean onB = ((ToggleButton) v).isChecked();
                mOnOffStatus = true;
                if (onB) {
                    tgR.setChecked(true);
                    mToggleChangeStatusR = "1";
                } else {
                    tgR.setChecked(false);
                    mToggleChangeStatusR = "0";
                }
                break;
            case R.id.img_toggle_y:
                boolean onI = ((ToggleButton) v).isChecked();
                mOnOffStatus = true;
                if (onI) {
                    tgY.setChecked(true);
                    mToggleChangeStatusY = "1";
                } else {
                    tgY.setChecked(false);
                    mToggleChangeStatusY = "0";
                }
                break;
            case R.id.img_toggle_b:
                boolean onT = ((ToggleButton) v).isChecked();
                mOnOffStatus = true;
                if (onT) {
                    tgB.setChecked(true);
                    mToggleChangeStatusB = "1";
                } else {
                    tgB.setChecked(false);
                    mToggleChangeStatusB = "0";
                }
                break;
            case R.id.send_time_r:
                // Only the clicked channel's committed state changes, so getSendData reports the
                // other channels at their last committed values even if their toggles were moved.
                mRToggleStatus = mToggleChangeStatusR;
                mSendType = "1";
                sendStatus();
                break;
            case R.id.send_time_y:
                mYToggleStatus = mToggleChangeStatusY;
                mSendType = "2";
                sendStatus();
                break;
            case R.id.send_time_b:
                mBToggleStatus = mToggleChangeStatusB;
                mSendType = "3";
                sendStatus();
                break;
            case R.id.btn_cancel_type6:
                // Cancel closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            default:
                break;
        }

    }
    @Override
    public void callbackReturn(String response) {
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(response);
        }
    }
    /**
     * Expects JSON with an integer code and a string message, and assumes sendStatus has already
     * set mProgressDialog. A code of 200 commits the send; any other code, including 502, and any
     * parse failure roll back through previousState and show a warning.
     */
    private void sendResponse(String response) {
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject jObject = new JSONObject(response);

            final int mResponse = jObject
                    .getInt(mStartApplication.code);

            final String mMessage = jObject
                    .getString(mStartApplication.message);
            if (mResponse == 200) {
                // The toast wording follows the pending state of the channel that was sent, with
                // the menu item name prefixed.
                if (mSendType.equals("1")) {
                    if (mToggleChangeStatusR.equals("1")) {
                        SendSms.sendToastSms(getActivity(), mMenuItem + " " + getString(R.string.on_sms_sent));
                    } else if (mToggleChangeStatusR.equals("0")) {
                        SendSms.sendToastSms(getActivity(), mMenuItem + " " + getString(R.string.off_sms_sent));
                    }
                }
                if (mSendType.equals("2")) {
                    if (mToggleChangeStatusY.equals("1")) {
                        SendSms.sendToastSms(getActivity(), mMenuItem + " " + getString(R.string.on_sms_sent));
                    } else if (mToggleChangeStatusY.equals("0")) {
                        SendSms.sendToastSms(getActivity(), mMenuItem + " " + getString(R.string.off_sms_sent));
                    }
                }
                if (mSendType.equals("3")) {
                    if (mToggleChangeStatusB.equals("1")) {
                        SendSms.sendToastSms(getActivity(), mMenuItem + " " + getString(R.string.on_sms_sent));
                    } else if (mToggleChangeStatusB.equals("0")) {
                        SendSms.sendToastSms(getActivity(), mMenuItem + " " + getString(R.string.off_sms_sent));
                    }
                }
                mSendData = getSendData(mTemplateType, mRToggleStatus,
                        mYToggleStatus,mBToggleStatus);
                // The defaults advance only here, so later failures roll back to this state.
                // Example: R's default is "0" and sending "1" succeeds, so the default becomes
                // "1"; a later failed send of "0" turns tgR back on.
                mToggleDefaultStatusR = mRToggleStatus;
                mToggleDefaultStatusY = mYToggleStatus;
                mToggleDefaultStatusB = mBToggleStatus;
                isInternetPresent = mConnectionDetector
                        .isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
                            mReferenceId, String.valueOf(mMenuSettingId),
                            mSendData, mReceivedData, mSmsFormat, mSync);
                }
            } else if (mResponse == 502) {
                // After a rollback the toggle shows the default, but the pending state keeps the
                // failed value. Tapping the send icon again without touching the toggle resends
                // that value.
                previousState();
                new AlertDialogView(getActivity(),getString(R.string.warning),mMessage).show();
            } else {
                previousState();
                new AlertDialogView(getActivity(),getString(R.string.warning),mMessage).show();
            }
        } catch (JSONException e) {
            previousState();
            new AlertDialogView(getActivity(),getString(R.string.warning),e.getMessage().toString()).show();
        }
    }
    /**
     * Restores the committed states and toggles to the defaults, which hold the last successfully
     * sent states. Pending states are left unchanged.
     */
    private void previousState() {

        // Only "1" or "0" changes a toggle, as in getViewData.
        mRToggleStatus = mToggleDefaultStatusR;
        mYToggleStatus = mToggleDefaultStatusY;
        mBToggleStatus = mToggleDefaultStatusB;
        if (mRToggleStatus.equals("1")) {
            tgR.setChecked(true);
        } else if (mRToggleStatus.equals("0")) {
            tgR.setChecked(false);
        }

        if (mYToggleStatus.equals("1")) {
            tgY.setChecked(true);
        } else if (mYToggleStatus.equals("0")) {
            tgY.setChecked(false);
        }

        if (mBToggleStatus.equals("1")) {
            tgB.setChecked(true);
        } else if (mBToggleStatus.equals("0")) {
            tgB.setChecked(false);
        }
    }
    /**
     * The parameters shadow the fields of the same name. The result is a JSON object with the
     * three states and the type under the StartApplication key names. If a put throws, the partly
     * filled object is still returned.
     */
    private String getSendData(String type, String mRToggleStatus,
                               String mYToggleStatus,String mBToggleStatus) {

        StartApplication mStartApplication = new StartApplication();
        JSONObject mObject = new JSONObject();
        try {
            mObject.put(mStartApplication.rStatus, mRToggleStatus);
            mObject.put(mStartApplication.yStatus, mYToggleStatus);
            mObject.put(mStartApplication.bStatus, mBToggleStatus);
            mObject.put(mStartApplication.type, type);
        } catch (JSONException e) {
            Log.i("JSONException",e.getMessage().toString());
        }
        return mObject.toString();
    }

    /**
     * Posts the committed states to the web service. There is no onPostExecute; the reply is
     * expected through the callback registered in getObjectCreation.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {
        JSONObject jsonObject = new JSONObject();

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background call, so callbackReturn accepts the
            // reply.
            API_TYPE = API_SEND_STATUS;
        }

        protected Void doInBackground(String... str) {

            // mSendData is rebuilt from the committed states at send time, and the operation mode
            // and chosen command go along with it.
            mSendData = getSendData(mTemplateType, mRToggleStatus,
                    mYToggleStatus,mBToggleStatus);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID,
                            mReferenceId, String.valueOf(mMenuSettingId), mSendData,
                            mReceivedData,mOperationMode,mSendSocketData);
            return null;
        }
    }
    /**
     * Sends the chosen command to the controller over a socket off the UI thread, then handles the
     * reply on the UI thread.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            String response = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
            return response;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication mStartApplication = new StartApplication();
            try {
                JSONObject jObject = new JSONObject(result);
                // On code 200 the socket reply's message becomes mReceivedData, and the flow
                // continues as in SMS mode: a web-service post when online, otherwise a local
                // write with mNotSync that goes straight to callbackReturn.
                if (jObject.getInt(mStartApplication.code) == 200) {
                    String message = jObject.getString(mStartApplication.message);
                    mReceivedData = message;
                    Log.i("AFTER RESPONSE", "\n" + message);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    }else {
                        mSendData = getSendData(mTemplateType, mRToggleStatus,
                                mYToggleStatus,mBToggleStatus);

                        String res = DataBaseHelper.updateSetting(
                                getActivity(), mUserID, mControllerID, mReferenceId,
                                String.valueOf(mMenuSettingId), mSendData,
                                mReceivedData, mSmsFormat,mNotSync
                        );
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(res);
                    }
                }else {
                    // The socket failure paths only dismiss the dialog and show the message;
                    // previousState is not called here.
                    mProgressDialog.dismiss();
                    String message = jObject.getString(mStartApplication.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
            }
        }
    }
}
