/*
 * Shows and edits one controller setting made of an on/off toggle and an on-time/off-time pair,
 * then delivers the change according to the stored operation mode. onCreateView binds the widgets,
 * creates helpers and parses the "data" argument; getViewData fills the fields and the screen from
 * that JSON. The send button (toggle) or the send-time icon (times) sets mSendType and calls
 * sendStatus. sendStatus builds the controller payload and either starts a voice call, posts to
 * the server, writes to the local database, or first sends over a Wi-Fi socket. Every non-voice
 * result reaches sendResponse, which keeps the new values on success or restores the previous ones
 * on failure.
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
import android.widget.ImageView;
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

import java.sql.Time;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for all ten widgets, and as the ServiceConnector callback so that
 * server replies come back through callbackReturn.
 */
public class ViewType2 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    //Initialize Widget objects
    EditText etOnTimeHour, etOnTimeMinutes, etOnTimeSec;
    EditText etOffTimeHour, etOffTimeMinutes, etOffTimeSec;
    ImageView ivSendTime, ivToggle;
    Button btnCancel, btnSend;

    //Initialize ProgressDialog
    ProgressDialog mProgressDialog;

    //Initialize Internet object
    ConnectionDetector mConnectionDetector;

    //Initialize Objects
    ServiceConnector mServiceConnector;
    StartApplication mStartApplication;
    CommonMethods mCommonMethods;

    //Initialize SendSMS object
    SendSms smsObject;

    //Initialize final constant value for API
    public final int API_SEND_STATUS = 1;

    //Initialize global variables
    public int API_TYPE = 1;
    /**
     * Value shown in the open number picker, shared between showNumberPicker, its change listener
     * and its save button; only one picker dialog should rely on it at a time.
     */
    int mCurrentNumber;
    /**
     * Picker range; showNumberPicker sets mMaximum to 23 for "Hours" and 59 otherwise, and the
     * minimum stays 0.
     */
    int mMaximum = 59, mMinimum = 0;
    /**
     * Toggle state in three stages: Change is what the image shows after taps, Current is what is
     * being sent, Prev is the last value accepted or loaded; failures copy Prev back into the
     * other two.
     */
    String mToggleCurrentStatus = "0", mTogglePrevStatus = "0", mToggleChangeStatus = "0";
    String mTemplateJson = "", mMenuItem = "", mTemplateType = "", mType = "", mSendData = "";
    String mSmsFormat = "", mSendType = "", mReferenceId = "";
    /**
     * Prev holds the last loaded or accepted "HH:MM:SS" times and Current holds the times being
     * sent, so a failed send can restore the fields from Prev.
     */
    String mPrevOnTime1 = "", mPrevOffTime1 = "", mCurrentOnTime1 = "", mCurrentOffTime1 = "";
    /**
     * The three command strings read from the SMS format JSON; which keys are read depends on
     * mMenuSettingId.
     */
    String mSmsOn = "", mSmsOff = "", mSmsState = "", mControllerSimNumber = "";

    //Initialize argument data and received data variables
    String mData = "", mReceivedData = "";
    /**
     * Selects both the SMS format keys in getViewData and, in sendResponse, which branch builds
     * the toast.
     */
    int mMenuSettingId = 0;

    //Initialize data from intent values
    String mUserID = "", mShareUserID = "", mControllerID = "", mOperationMode = "";
    String mSendSocketData = "";

    //Initialize boolean object
    Boolean isInternetPresent = false;
    /**
     * Sync flag values passed to DataBaseHelper.updateSetting: mSync after a server round trip or
     * when online, mNotSync when the change is only stored locally.
     */
    int mSync = 0, mNotSync = 1;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: widgets must exist before getIntentValues, because getViewData writes
        // into the EditTexts and the toggle image.
        View view = inflater.inflate(R.layout.view_type2, null);
        getWidgetConfiguration(view);
        getObjectCreation();
        getIntentValues();
        return view;
    }

    @Override
    public void onResume() {
        // A new SendSms is created on every resume, and onPause stops it, so its lifetime follows
        // the visible period of the fragment.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    /*
       1.This method is used for getWidgetConfiguration
       2.onClickListeners
     */
    private void getWidgetConfiguration(View view) {
        //EditText & ImageView
        etOnTimeHour = (EditText) view.findViewById(R.id.on_hour_type2);
        etOnTimeMinutes = (EditText) view.findViewById(R.id.on_mins_type2);
        etOnTimeSec = (EditText) view.findViewById(R.id.on_secs_type2);
        etOffTimeHour = (EditText) view.findViewById(R.id.off_hour_type2);
        etOffTimeMinutes = (EditText) view.findViewById(R.id.off_mins_type2);
        etOffTimeSec = (EditText) view.findViewById(R.id.off_sec_type2);
        ivSendTime = (ImageView) view.findViewById(R.id.send_time_type2);
        ivToggle = (ImageView) view.findViewById(R.id.img_toggle_type2);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel_type2);
        btnSend = (Button) view.findViewById(R.id.btn_send_type2);

        //OnClickListener
        etOnTimeHour.setOnClickListener(this);
        etOnTimeMinutes.setOnClickListener(this);
        etOnTimeSec.setOnClickListener(this);
        etOffTimeHour.setOnClickListener(this);
        etOffTimeMinutes.setOnClickListener(this);
        etOffTimeSec.setOnClickListener(this);
        ivSendTime.setOnClickListener(this);
        ivToggle.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }


    /*
        1.This method is used for getObjectCreation
        2.Initialization for Objects
     */
    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();
    }


    /*
       1.This method is used for getIntentValues
       2.fetch stored preferences and fragment arguments and assign values to respective variables
     */
    private void getIntentValues() {
        // Defaults apply when a preference is absent, so SMS is the operation mode unless one is
        // stored.
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
        try {
            // Any failure here, such as missing arguments or a bad "data" value outside JSON
            // parsing, is only logged and leaves the screen with its empty defaults.
            mData = getArguments().getString("data");
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }
    }

    /*
        1.This method is used for getViewData
        1.set current intent values to respective variables
    */
    private void getViewData(String data) {
        try {
            JSONObject jsonPrimaryObject = new JSONObject(data);
            // All keys come from StartApplication fields, and each uses getInt/getString, so a
            // single missing key throws JSONException and skips everything after it, including the
            // database update at the end.
            mMenuSettingId = jsonPrimaryObject.getInt(mStartApplication.menuSettingId);
            mReferenceId = jsonPrimaryObject.getString(mStartApplication.referenceId);
            mMenuItem = jsonPrimaryObject.getString(mStartApplication.menuItem);
            mSmsFormat = jsonPrimaryObject.getString(mStartApplication.smsFormat);
            mReceivedData = jsonPrimaryObject.getString(mStartApplication.receivedData);
            mTemplateJson = jsonPrimaryObject.getString(mStartApplication.templateJson);
            mTemplateType = jsonPrimaryObject.getString(mStartApplication.templateType);
            mSendData = jsonPrimaryObject.getString(mStartApplication.sendData);

            //JSON Object -> SMS Format Get Values
            JSONObject jsonRootObject = new JSONObject(mSmsFormat);
            // Only menu settings 33 and 123 set the command strings; for any other id mSmsOn,
            // mSmsOff and mSmsState stay empty.
            if (mMenuSettingId == 33) {
                mSmsOn = jsonRootObject.getString("WPCTS004");
                mSmsOff = jsonRootObject.getString("WPCTS005");
                mSmsState = jsonRootObject.getString("WPCTS006");
            } else if (mMenuSettingId == 123) {
                mSmsOn = jsonRootObject.getString("LSET014");
                mSmsOff = jsonRootObject.getString("LSET015");
                mSmsState = jsonRootObject.getString("LSET016");
            }

            //Send Data Key Assign
            if (!mSendData.equals("")) {
                JSONObject jsonObject = new JSONObject(mSendData);
                mPrevOnTime1 = jsonObject.getString(mStartApplication.onTime);
                mPrevOffTime1 = jsonObject.getString(mStartApplication.offTime);
                // Current starts equal to Prev so that a toggle-only send still carries the loaded
                // times in getSendData.
                mCurrentOnTime1 = mPrevOnTime1;
                mCurrentOffTime1 = mPrevOffTime1;
                // Fills the six time fields, for example "06:30:00" gives 06, 30 and 00.
                setFirstData(mPrevOnTime1, mPrevOffTime1);
                mTogglePrevStatus = jsonObject.getString(mStartApplication.toggleStatus);
                mToggleCurrentStatus = mTogglePrevStatus;
                mToggleChangeStatus = mTogglePrevStatus;
                mType = jsonObject.getString(mStartApplication.type);
                if (mTogglePrevStatus.equals("1")) {
                    ivToggle.setImageResource(R.drawable.on_light);
                } else if (mTogglePrevStatus.equals("0")) {
                    ivToggle.setImageResource(R.drawable.off_light);
                }
            }
            // When online, the loaded values are written back to the local database marked as
            // synced.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                        String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
            }
        } catch (JSONException e) {
            Log.i("Exception", e.getMessage());
        }
    }


    /*
      1.This method is used for setFirstData
      2.Extract Hours, Minutes, Seconds from the stored times and assign to Respective EditText
   */
    private void setFirstData(String onTime, String offTime) {

        String mOnHour = "", mOnMinutes = "", mOnSeconds = "";
        String mOffHour = "", mOffMinutes = "", mOffSeconds = "";
        try {
            // Expects "HH:MM:SS"; with fewer parts the indexing throws, is logged, and the parts
            // read before the failure are kept while the rest stay empty.
            String[] mStringOn = onTime.split(":");
            mOnHour = mStringOn[0];
            mOnMinutes = mStringOn[1];
            mOnSeconds = mStringOn[2];
            String[] mStringOff = offTime.split(":");
            mOffHour = mStringOff[0];
            mOffMinutes = mStringOff[1];
            mOffSeconds = mStringOff[2];
        } catch (ArrayIndexOutOfBoundsException mException) {
            Log.i("mException", mException.getMessage());
        } catch (NullPointerException mException) {
            Log.i("mException", mException.getMessage());
        } catch (Exception mException) {
            Log.i("mException", mException.getMessage());
        }
        // Runs even after a caught exception, so the fields always receive whatever parts were
        // parsed, or empty text.
        etOnTimeHour.setText(mOnHour);
        etOnTimeMinutes.setText(mOnMinutes);
        etOnTimeSec.setText(mOnSeconds);
        etOffTimeHour.setText(mOffHour);
        etOffTimeMinutes.setText(mOffMinutes);
        etOffTimeSec.setText(mOffSeconds);
    }


    /*
      1.It is used for sendStatus
      2.If internet available means call webservice
      3.If internet connection not available means save current changes to the local database
     */
    private void sendStatus() {
        // Type "1" (toggle) sends only the stored on or off command; any other type sends the
        // state command followed by both times.
        if (mSendType.equals("1")) {
            if (mToggleCurrentStatus.equals("1")) {
                mSendSocketData = mSmsOn;
            } else if (mToggleCurrentStatus.equals("0")) {
                mSendSocketData = mSmsOff;
            }
        } else {
            // Times are packed without separators, for example state command S with on 01:30:00
            // and off 02:15:00 gives "S,013000,021500,".
            mSendSocketData = mSmsState + "," + etOnTimeHour.getText().toString() + etOnTimeMinutes.getText().toString() +
                    etOnTimeSec.getText().toString() + "," + etOffTimeHour.getText().toString() +
                    etOffTimeMinutes.getText().toString() + etOffTimeSec.getText().toString() + ",";
        }
        // In voice-call mode only the call is started: no progress dialog, server call or database
        // update follows.
        if (mOperationMode.equals(getString(R.string.voicecall))) {
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        } else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                new SendStatus().execute();
            } else {
                // Offline in SMS mode, the change is saved locally as not synced, and the database
                // reply is fed to callbackReturn as if it were the server reply.
                mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mCurrentOnTime1, mCurrentOffTime1);
                String mResponsed = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                        String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                // callbackReturn only handles API_SEND_STATUS, so API_TYPE must be set before
                // handing it the local result.
                API_TYPE = 1;
                callbackReturn(mResponsed);
            }
        } else if (mOperationMode.equals(getActivity().getString(R.string.wap)) ||
                mOperationMode.equals(getActivity().getString(R.string.wps))) {
            // Wi-Fi modes first send over the socket; SendSocketData then forwards to the server
            // or the database.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            new SendSocketData().execute();
        }
    }

    /*
        1.This is onClick
        2.onClickListeners Implementation
    */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_toggle_type2:
                // Tapping only flips the shown state; nothing is sent until the send button copies
                // it into mToggleCurrentStatus.
                if (mToggleChangeStatus.equals("0")) {
                    ivToggle.setImageResource(R.drawable.on_light);
                    mToggleChangeStatus = "1";
                } else {
                    ivToggle.setImageResource(R.drawable.off_light);
                    mToggleChangeStatus = "0";
                }
                break;
            case R.id.btn_cancel_type2:
                getActivity().finish();
                break;
            case R.id.btn_send_type2:
                // The on-screen state becomes the one to send, and changePrevStatus undoes this on
                // failure.
                mToggleCurrentStatus = mToggleChangeStatus;
                // sendStatus, sendResponse, assignCurrentValues and changePrevStatus all branch on
                // mSendType, so it must be set before sendStatus runs.
                mSendType = "1";
                sendStatus();
                break;
            case R.id.send_time_type2:
                // Time sends go through validation, which sets mSendType "2" itself only when the
                // times pass.
                inputValidationTypeA();
                break;
            case R.id.on_hour_type2:
                showNumberPicker("Hours", etOnTimeHour.getText().toString().trim(), etOnTimeHour);
                break;
            case R.id.on_mins_type2:
                showNumberPicker("Minutes", etOnTimeMinutes.getText().toString().trim(), etOnTimeMinutes);
                break;
            case R.id.on_secs_type2:
                showNumberPicker("Seconds", etOnTimeSec.getText().toString().trim(), etOnTimeSec);
                break;
            case R.id.off_hour_type2:
                showNumberPicker("Hours", etOffTimeHour.getText().toString().trim(), etOffTimeHour);
                break;
            case R.id.off_mins_type2:
                showNumberPicker("Minutes", etOffTimeMinutes.getText().toString().trim(), etOffTimeMinutes);
                break;
            case R.id.off_sec_type2:
                showNumberPicker("Seconds", etOffTimeSec.getText().toString().trim(), etOffTimeSec);
                break;
        }
    }


    /*
        1.This method is used for inputValidationTypeA
        2.Fills empty fields with "00", checks that the off time is after the on time and sends the times
    */
    private void inputValidationTypeA() {
        // Blank fields become "00" first, so the Integer.valueOf calls below have digits to parse.
        if (etOnTimeHour.getText().toString().trim().isEmpty()) {
            etOnTimeHour.setText("00");
        }
        if (etOnTimeMinutes.getText().toString().trim().isEmpty()) {
            etOnTimeMinutes.setText("00");
        }
        if (etOnTimeSec.getText().toString().trim().isEmpty()) {
            etOnTimeSec.setText("00");
        }
        if (etOffTimeHour.getText().toString().trim().isEmpty()) {
            etOffTimeHour.setText("00");
        }
        if (etOffTimeMinutes.getText().toString().trim().isEmpty()) {
            etOffTimeMinutes.setText("00");
        }
        if (etOffTimeSec.getText().toString().trim().isEmpty()) {
            etOffTimeSec.setText("00");
        }

        // Both Calendars keep today's date and only their time-of-day fields are replaced, so the
        // comparison below is on time within the same day.
        Calendar timeOn = Calendar.getInstance();
        Calendar timeOff = Calendar.getInstance();

        timeOn.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etOnTimeHour.getText().toString().trim()));
        timeOn.set(Calendar.MINUTE, Integer.valueOf(etOnTimeMinutes.getText().toString().trim()));
        timeOn.set(Calendar.SECOND, Integer.valueOf(etOnTimeSec.getText().toString().trim()));

        timeOff.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etOffTimeHour.getText().toString().trim()));
        timeOff.set(Calendar.MINUTE, Integer.valueOf(etOffTimeMinutes.getText().toString().trim()));
        timeOff.set(Calendar.SECOND, Integer.valueOf(etOffTimeSec.getText().toString().trim()));

        // Wrapping as java.sql.Time gives equals/before comparisons on the millisecond values.
        Time onTime = new Time(timeOn.getTime().getTime());
        Time offTime = new Time(timeOff.getTime().getTime());

        // All six fields at "00" means no schedule, and a warning is shown instead of sending.
        if (etOnTimeHour.getText().toString().equals("00") && etOnTimeMinutes.getText().toString().equals("00") &&
                etOnTimeSec.getText().toString().equals("00") && etOffTimeHour.getText().toString().equals("00") &&
                etOffTimeMinutes.getText().toString().equals("00") && etOffTimeSec.getText().toString().equals("00")) {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
        } else if (onTime.equals(offTime) || offTime.before(onTime)) {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.ontimeEmpty)).show();
        } else {
            // The current times are taken from the fields as shown, so padded picker values like
            // "05" keep the "HH:MM:SS" shape that setFirstData later splits.
            mCurrentOnTime1 = etOnTimeHour.getText().toString() + ":" + etOnTimeMinutes.getText().toString() + ":" +
                    etOnTimeSec.getText().toString();
            mCurrentOffTime1 = etOffTimeHour.getText().toString() + ":" + etOffTimeMinutes.getText().toString() + ":" +
                    etOffTimeSec.getText().toString();
            // Marks this as a time send before sendStatus builds the state-and-times payload.
            mSendType = "2";
            sendStatus();
        }
    }

    /*
        1.This method is used for showNumberPicker
        2.Shows Number Picker hour, Minutes, Seconds
        3.take mTitle and the current field value, write the picked value back to the EditText
    */
    public void showNumberPicker(final String mTitle, String mCurrentNumber, final EditText mEditText) {
        // Empty text opens the picker at 0; otherwise the field text must be an integer, and
        // setValue below receives it.
        if (!mCurrentNumber.equals("")) {
            this.mCurrentNumber = Integer.valueOf(mCurrentNumber);
        } else {
            this.mCurrentNumber = 0;
        }
        // The title doubles as the range selector, so the exact string "Hours" gives 0–23 and any
        // other title gives 0–59.
        if (mTitle.equals("Hours")) {
            mMaximum = 23;
        } else {
            mMaximum = 59;
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_number_picker);
        Button yes = (Button) dialog.findViewById(R.id.btn_popup_save);
        Button no = (Button) dialog.findViewById(R.id.btn_popup_cancel);
        TextView tvHeader = (TextView) dialog.findViewById(R.id.tv_popup_header);
        tvHeader.setText(mTitle);
        NumberPicker npSave = (NumberPicker) dialog.findViewById(R.id.number_picker);
        npSave.setMaxValue(mMaximum);
        npSave.setMinValue(mMinimum);
        npSave.setValue(this.mCurrentNumber);
        // Scrolling only updates the shared value; the field changes only when save is pressed.
        npSave.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                ViewType2.this.mCurrentNumber = newVal;
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are zero-padded to two digits: 5 is written as "5", has length 1 and is
                // rewritten as "05", while 12 stays "12".
                mEditText.setText("" + ViewType2.this.mCurrentNumber);
                if (mEditText.length() == 1) {
                    mEditText.setText("0" + ViewType2.this.mCurrentNumber);
                }
                dialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void callbackReturn(String response) {
        // Only API_SEND_STATUS responses are handled; API_TYPE is set to it by
        // SendStatus.onPreExecute and by the offline SMS path.
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(response);
        }
    }


    /*
        1.This method is used for sendResponse
        2.take response value from callbackReturn
        3.sendstatus success or failure
    */
    private void sendResponse(String response) {
        // Closes the dialog opened in sendStatus; every path that reaches here has shown one.
        mProgressDialog.dismiss();
        StartApplication sApplication = new StartApplication();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt(sApplication.code);
            String message = jsonObject.getString(sApplication.message);
            // The response must be JSON with the code and message keys from StartApplication; 200
            // is success and any other code, like a parse error, restores the previous values.
            if (status == 200) {
                if (mSendType.equals("1")) {
                    if (mMenuSettingId == 123) {
                        if (mToggleCurrentStatus.equals("1")) {
                            SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.on_sms_sent));
                        } else if (mToggleCurrentStatus.equals("0")) {
                            SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.off_sms_sent));
                        }
                    } else  {
                        if (mToggleCurrentStatus.equals("1")) {
                            SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.on_sms_sent));
                        } else if (mToggleCurrentStatus.equals("0")) {
                            SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.off_sms_sent));
                        }
                    }
                } else {
                    if (mMenuSettingId == 123) {
                        SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                    } else  {
                        SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                    }
                }
                // Rebuilds the stored send data from the values just sent, so the saved record
                // matches what the controller received.
                mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mCurrentOnTime1, mCurrentOffTime1);
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
                            String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }
                // Only after a success do the sent values become the new previous values used by
                // later failures.
                assignCurrentValues();
            } else if (status == 502) {
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            } else {
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON is treated as a failure, and the parser's message is
            // shown in the warning.
            changePrevStatus();
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    // Keep the successfully sent values as the previous values
    private void assignCurrentValues() {
        // Type "2" commits the sent times; type "1" commits the toggle state.
        if (mSendType.equals("2")) {
            mPrevOnTime1 = mCurrentOnTime1;
            mPrevOffTime1 = mCurrentOffTime1;
        } else if (mSendType.equals("1")) {
            // After this, all three toggle fields hold the same value until the next tap.
            mToggleCurrentStatus = mToggleChangeStatus;
            mTogglePrevStatus = mToggleCurrentStatus;
        }
    }


    /*
       1.It is used for getSendData
       2.Assign send data separately type, status and time and store in jsonObject
       3.Return jsonObject
    */
    private String getSendData(String type, String Status, String onTime, String offTime) {
        StartApplication sApplication = new StartApplication();
        // Keys match the ones getViewData reads back from the send data, so the stored string can
        // be loaded again on the next open.
        JSONObject object = new JSONObject();
        try {
            object.put(sApplication.toggleStatus, Status);
            object.put(sApplication.type, type);
            object.put(sApplication.onTime, onTime);
            object.put(sApplication.offTime, offTime);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        return object.toString();
    }

    // Restore previous values on failure
    private void changePrevStatus() {
        // Only the part matching the failed send is rolled back; a failed time send leaves the
        // toggle untouched, and the reverse.
        if (mSendType.equals("2")) {
            mCurrentOnTime1 = mPrevOnTime1;
            mCurrentOffTime1 = mPrevOffTime1;
            // Rewrites the six time fields, discarding any edits made since the last accepted
            // times.
            setFirstData(mCurrentOnTime1, mCurrentOffTime1);
        } else if (mSendType.equals("1")) {
            changeImagePrevStatus();
        }
    }


    // Restore previous toggle status and image on failure
    private void changeImagePrevStatus() {
        // Both the on-screen and the sending state fall back to the last accepted value, and the
        // image is redrawn to match.
        mToggleChangeStatus = mTogglePrevStatus;
        mToggleCurrentStatus = mTogglePrevStatus;
        if (mToggleChangeStatus.equals("1")) {
            ivToggle.setImageResource(R.drawable.on_light);
        } else if (mToggleChangeStatus.equals("0")) {
            ivToggle.setImageResource(R.drawable.off_light);
        }
    }


    /*
     1.This ASyncTask is used for SendSocketData
     2.Send Status Through Socket Data
    */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread and sends the payload built in sendStatus; the returned
            // string is parsed as JSON in onPostExecute.
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            StartApplication sApplication = new StartApplication();
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt(sApplication.code);
                // On a socket success the controller's reply message becomes mReceivedData, which
                // is then sent to the server or stored with the setting.
                if (status == 200) {
                    String mSocketResponse = jsonObject.getString(sApplication.message);
                    // Overwrites the received data loaded from the arguments, so the later server
                    // or database update carries the controller's latest reply.
                    mReceivedData = mSocketResponse;
                    Log.i("AFTER RESPONSE", "\n" + mSocketResponse);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        // Offline after a socket success, the change is stored locally as not
                        // synced and the database reply is handled like a server reply; API_TYPE
                        // still holds 1 here, so callbackReturn accepts it.
                        mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mCurrentOnTime1, mCurrentOffTime1);
                        String mResponse = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
                                mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        // sendResponse dismisses the progress dialog and commits or restores
                        // values from this result.
                        callbackReturn(mResponse);
                    }
                } else {
                    // On a socket failure the dialog is closed and the message shown, and
                    // changePrevStatus is not called, so the fields keep the values the user just
                    // entered.
                    mProgressDialog.dismiss();
                    String message = jsonObject.getString(sApplication.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
            }
        }
    }

     /*
     1.This ASyncTask is used for SendStatus
     2.Send Status to the server
   */

    private class SendStatus extends AsyncTask<String, Void, Void> {

        JSONObject jsonObject = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the background call, so callbackReturn routes the
            // server reply to sendResponse.
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Send data is rebuilt here from the current values, so it matches what sendStatus
            // just sent; the connector call carries the payload and the received data along with
            // the ids.
            mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mCurrentOnTime1, mCurrentOffTime1);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID,
                    mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }
    }
}
