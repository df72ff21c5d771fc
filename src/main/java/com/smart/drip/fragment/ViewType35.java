/*
 * Shows one controller menu item as an on/off toggle plus a from/to time window and sends the
 * chosen command to the controller by voice call, SMS or Wi-Fi socket, picked by the operation
 * mode saved in preferences. The fragment's arguments carry a JSON description whose SMS format,
 * last sent values and last reply fill the fields and the screen. Each press of Send, the time
 * icon or View sets a send type, and sendStatus turns that into a payload and a transport. Replies
 * end up in callbackReturn and sendResponse, which either copy the current values into the
 * previous ones or restore the previous ones. SMS replies are found by polling shared preferences
 * through a Handler that is paused and resumed with the fragment.
 */
package com.smart.drip.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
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

import java.sql.Time;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewType35 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    /**
     * Builds the JSON string stored as the setting's send data, using the key names held in
     * StartApplication. For example, ("T", "1", "06:30", "18:00") gives an object with from
     * "06:30", to "18:00", toggle status "1" and type "T". On a JSONException it logs and returns
     * whatever keys were already put.
     */
    private static String getJsonObjectValue(String type, String Status, String
            mFromTime, String mToTime) {

        StartApplication mStartApplication = new StartApplication();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(mStartApplication.From, mFromTime);
            jsonObject.put(mStartApplication.To, mToTime);
            jsonObject.put(mStartApplication.toggleStatus, Status);
            jsonObject.put(mStartApplication.type, type);

        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage());
        }


        return jsonObject.toString();
    }

    LinearLayout llMsgView;
    TextView tvResponseMessage;
    ImageView imgRTCSendTimeOne, imgRTCToggleStatus;
    EditText etRTCFromHourOne, etRTCFromMinsOne, etRTCToHourOne, etRTCToMinsOne;
    Button btnRTCSend, btnRTCCancel;
    Button btnRTCView;
    ProgressDialog mProgressDialog;

    /**
     * Value chosen in the number picker dialog, written back to the EditText when the dialog is
     * saved.
     */
    int mCurrentNumber;
    /**
     * Never assigned, so it keeps the field default of 0 and the picker's lower bound is 0.
     */
    int mMinimum;
    int mMaximum;

    public final int API_SEND_STATUS = 1;

    /**
     * The only API type that callbackReturn handles. SendStatus.onPreExecute and every offline
     * path set it again before a reply is delivered.
     */
    public int API_TYPE = this.API_SEND_STATUS;

    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;
    /**
     * Count of two-second SMS polls made so far. sendToCotroller resets it and CheckSMSRececived
     * increments it.
     */
    int mTryAttempt = 0;
    /**
     * Last reply text from the controller, sent to the server together with the send data.
     */
    String mReceivedData = "";
    ServiceConnector mServiceConnector;
    /**
     * Toggle state comes in three stages. Change is what the UI shows, Current is what is being
     * sent, and Prev is the last value the controller confirmed. Success copies Change into Prev,
     * and failure copies Prev back into Change and Current.
     */
    String mToggleCurrentStatus = "0";
    /**
     * Holds the last toggle value the controller accepted. Failures roll back to it.
     */
    String mTogglePrevStatus = "0";
    /**
     * Value currently shown on the toggle image, flipped on each tap but not sent until Send is
     * pressed.
     */
    String mToggleChangeStatus = "0";
    CommonMethods mCommonMethods;
    String mTemplateJson = "";
    String mMenuItem = "";
    String mTemplateType = "";
    String mType = "";
    String mSendData = "";
    String mSmsFormat = "";
    /**
     * Previous and current time windows in "HH:mm" form. The current pair is what gets sent, and
     * the previous pair is what a failed send restores.
     */
    String mPrevFromTime1 = "";
    String mPrevToTime1 = "";
    String mCurrentFromTime1 = "";
    String mCurrentToTime1 = "";
    /**
     * mSendType selects the command: "1" for the toggle, "2" for the time window, "3" for viewing
     * status. mTime holds the built time command, and the four Sms strings are the per-menu
     * command texts taken from the SMS format.
     */
    String mSendType = "", mReferenceId = "", mMenuSettingId = "", mUserID = "",
            mShareUserID = "", mControllerID = "", mTime = "", mSmsOn = "", mSmsOff = "",
            mSentStatusSms = "", mViewStatusSms = "", mControllerSimNumber = "";
    String mData = "";
    SendSms smsObject;

    /**
     * Handler and pending Runnable for SMS reply polling. The Runnable is kept in a field so
     * onPause can remove it and onResume can post it again.
     */
    Handler mPollHandler = new Handler();
    Runnable mPollRunnable;

    StartApplication mStartApplication;

    /**
     * Payload for the socket, or the command text passed to the server, chosen by sendStatus from
     * mSendType.
     */
    String mSendSocketData = "";
    String mOperationMode = "";

    /**
     * Sync flags passed to DataBaseHelper.updateSetting. mSync marks rows written while online,
     * and mNotSync marks rows saved locally because no connection was found.
     */
    int mSync = 0, mNotSync = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The order of the calls below matters. Widgets must exist before getViewData writes to
        // them, and getObjectCreation must create mStartApplication and mConnectionDetector before
        // getIntentValues uses them.
        View view = inflater.inflate(R.layout.view_type35, null);

        getWidgetConfiguration(view);

        getObjectCreation();

        getIntentValues();

        return view;
    }

    private void getWidgetConfiguration(View mView) {

        llMsgView = (LinearLayout) mView
                .findViewById(R.id.ll_bottom_msg_view);

        tvResponseMessage = (TextView) mView
                .findViewById(R.id.tv_messgae);

        etRTCFromHourOne = (EditText) mView
                .findViewById(R.id.from_hour_type35);

        etRTCFromMinsOne = (EditText) mView
                .findViewById(R.id.from_mins_type35);

        etRTCToHourOne = (EditText) mView
                .findViewById(R.id.to_hour_type35);

        etRTCToMinsOne = (EditText) mView
                .findViewById(R.id.to_mins_type35);

        imgRTCSendTimeOne = (ImageView) mView
                .findViewById(R.id.send_time_type35);

        imgRTCToggleStatus = (ImageView) mView
                .findViewById(R.id.img_toggle_type35);

        btnRTCCancel = (Button) mView.findViewById(R.id.btn_cancel_type35);
        btnRTCSend = (Button) mView.findViewById(R.id.btn_send_type35);
        btnRTCView = (Button) mView.findViewById(R.id.btn_view_type35);

        // Send, View, Cancel, the time icon, the toggle image and all four time fields route to
        // the single onClick switch below.
        btnRTCCancel.setOnClickListener(this);
        btnRTCSend.setOnClickListener(this);
        btnRTCView.setOnClickListener(this);
        imgRTCSendTimeOne.setOnClickListener(this);
        imgRTCToggleStatus.setOnClickListener(this);

        etRTCFromHourOne.setOnClickListener(this);
        etRTCFromMinsOne.setOnClickListener(this);
        etRTCToHourOne.setOnClickListener(this);
        etRTCToMinsOne.setOnClickListener(this);

        // The reply panel starts hidden and appears only when a view or socket reply has text to
        // show.
        llMsgView.setVisibility(View.GONE);


    } //getWidgetConfiguration

    private void getObjectCreation() {

        mServiceConnector = new ServiceConnector();

        mCommonMethods = new CommonMethods();

        // Registers this fragment as the ServiceConnector's callback, which makes callbackReturn
        // the entry point for server replies.
        mServiceConnector.registerCallback(this);

        mConnectionDetector = new ConnectionDetector(getActivity());
        mStartApplication = new StartApplication();

    } //getObjectCreation

    private void getIntentValues() {

        // Reads the controller and user ids with fallback defaults. The operation mode defaults to
        // "SMS" and is later matched against string resources in sendStatus.
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");

        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");

        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");

        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");

        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");

        // A missing argument bundle or "data" key throws here and is caught, which leaves every
        // template field at its empty default.
        try {

            mData = getArguments().getString("data");

            getViewData(mData);

        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }

    } //getIntentValues


    /**
     * Parses the argument JSON into the template fields, picks the four command strings for this
     * menu setting, and fills the screen from the last sent data. A missing key throws a
     * JSONException, and the fields after it keep their previous values.
     */
    private void getViewData(String mData) {


        try {

            JSONObject mJsonObject = new JSONObject(mData);

            mMenuSettingId = mJsonObject.getString(mStartApplication.menuSettingId);
            mReferenceId = mJsonObject.getString(mStartApplication.referenceId);
            mMenuItem = mJsonObject.getString(mStartApplication.menuItem);
            mSmsFormat = mJsonObject.getString(mStartApplication.smsFormat);
            mReceivedData = mJsonObject.getString(mStartApplication.receivedData);
            mTemplateJson = mJsonObject.getString(mStartApplication.templateJson);
            mTemplateType = mJsonObject.getString(mStartApplication.templateType);
            mSendData = mJsonObject.getString(mStartApplication.sendData);


            JSONObject mSmsFormatJsonObject = new JSONObject(mSmsFormat);

            // Each known menu setting id reads its own four keys from the SMS format: on, off,
            // send time and view status, in that order. An id not listed here leaves all four
            // command strings empty.
            switch (mMenuSettingId) {

                case "137":

                    mSmsOn = mSmsFormatJsonObject.getString("GH013");
                    mSmsOff = mSmsFormatJsonObject.getString("GH014");
                    mSentStatusSms = mSmsFormatJsonObject.getString("GH015");
                    mViewStatusSms = mSmsFormatJsonObject.getString("GH016");
                    break;

                case "138":

                    mSmsOn = mSmsFormatJsonObject.getString("GH017");
                    mSmsOff = mSmsFormatJsonObject.getString("GH018");
                    mSentStatusSms = mSmsFormatJsonObject.getString("GH019");
                    mViewStatusSms = mSmsFormatJsonObject.getString("GH020");
                    break;

                case "139":

                    mSmsOn = mSmsFormatJsonObject.getString("GH021");
                    mSmsOff = mSmsFormatJsonObject.getString("GH022");
                    mSentStatusSms = mSmsFormatJsonObject.getString("GH023");
                    mViewStatusSms = mSmsFormatJsonObject.getString("GH024");
                    break;

                case "140":

                    mSmsOn = mSmsFormatJsonObject.getString("GH025");
                    mSmsOff = mSmsFormatJsonObject.getString("GH026");
                    mSentStatusSms = mSmsFormatJsonObject.getString("GH027");
                    mViewStatusSms = mSmsFormatJsonObject.getString("GH028");
                    break;

            } //switch

            // With no earlier send data, the time fields stay as laid out and all three toggle
            // stages stay "0".
            if (!mSendData.equals("")) {

                llMsgView.setVisibility(View.GONE);

                JSONObject mJsonSendData = new JSONObject(mSendData);

                mPrevFromTime1 = mJsonSendData.getString(mStartApplication.From);
                mPrevToTime1 = mJsonSendData.getString(mStartApplication.To);
                // Previous and current values start out equal, so a rollback before any successful
                // send restores what was loaded here.
                mCurrentFromTime1 = mPrevFromTime1;
                mCurrentToTime1 = mPrevToTime1;

                setFirstData(mPrevFromTime1, mPrevToTime1);

                mTogglePrevStatus = mJsonSendData.getString(mStartApplication.toggleStatus);
                mToggleCurrentStatus = mTogglePrevStatus;
                // All three toggle stages start from the stored value. A toggle value other than
                // "1" or "0" leaves the image unchanged.
                mToggleChangeStatus = mTogglePrevStatus;
                mType = mJsonSendData.getString(mStartApplication.type);

                if (mTogglePrevStatus.equals("1")) {

                    imgRTCToggleStatus.setImageResource(R.drawable.on_light);

                } else if (mTogglePrevStatus.equals("0")) {

                    imgRTCToggleStatus.setImageResource(R.drawable.off_light);

                }

            }


            // When online, the loaded values are written to the local database at once and marked
            // as synced.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();

            if (isInternetPresent) {

                DataBaseHelper.updateSetting(getActivity(),
                        mUserID,
                        mControllerID,
                        mReferenceId,
                        mMenuSettingId + "",
                        mSendData,
                        mReceivedData,
                        mSmsFormat,
                        mSync);

            }

        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage().toString());
        }


    }

    /**
     * Splits each "HH:mm" string on ':' into the four EditTexts. For "06:30" the result is "06"
     * and "30". For a value without a colon, such as "0630", the hour gets the whole string, the
     * index error is caught, and the later fields stay empty. A null time leaves all four empty.
     */
    private void setFirstData(String fromTime, String toTime) {

        String mFromHours = "", mFromMins = "", mToHours = "", mToMins = "";

        try {

            String mFromTime[] = fromTime.split(":");

            mFromHours = mFromTime[0];
            mFromMins = mFromTime[1];

            String mToTime[] = toTime.split(":");

            mToHours = mToTime[0];
            mToMins = mToTime[1];


        } catch (ArrayIndexOutOfBoundsException e) {

            Log.i("mException", e.getMessage());

        } catch (NullPointerException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();

        }

        etRTCFromHourOne.setText(mFromHours);
        etRTCFromMinsOne.setText(mFromMins);
        etRTCToHourOne.setText(mToHours);
        etRTCToMinsOne.setText(mToMins);


    }

    @Override
    public void onResume() {

        // SendSms is created on each resume before the rest runs, so onPause always has an
        // instance to stop.
        smsObject = new SendSms(getActivity());

        super.onResume();

        // Resumes an SMS poll that onPause removed. The attempt counter is not reset, so the poll
        // continues where it stopped.
        if (mPollRunnable != null) {
            mPollHandler.postDelayed(mPollRunnable, 2000L);
        }
    }

    @Override
    public void onPause() {

        // Removing the pending poll stops callbacks that would touch the views while the fragment
        // is paused. mPollRunnable stays set so onResume can post it again.
        smsObject.stopSms(getActivity());

        if (mPollRunnable != null) {
            mPollHandler.removeCallbacks(mPollRunnable);
        }

        super.onPause();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_cancel_type35:

                getActivity().finish();

                break;

            case R.id.btn_send_type35:

                // The toggle moves from the shown stage to the sending stage only on Send.
                // SendStatus builds its JSON from mToggleCurrentStatus, while the payload below is
                // chosen from mToggleChangeStatus.
                mToggleCurrentStatus = mToggleChangeStatus;

                mSendType = "1";

                sendStatus();

                break;

            case R.id.send_time_type35:

                // The time icon does not send directly. It validates the four fields first and
                // then sends as type "2".
                inputValidationTypeA();

                break;

            case R.id.btn_view_type35:

                mSendType = "3";

                sendStatus();

                break;

            case R.id.img_toggle_type35:

                // Tapping only flips the shown value and image. Nothing is sent and the previous
                // value is untouched until Send is pressed.
                if (mToggleChangeStatus.equals("0")) {

                    imgRTCToggleStatus.setImageResource(R.drawable.on_light);
                    mToggleChangeStatus = "1";

                } else {

                    imgRTCToggleStatus.setImageResource(R.drawable.off_light);
                    mToggleChangeStatus = "0";

                }

                break;

            // Each time field opens a picker limited to 0–23 for hours and 0–59 for minutes,
            // starting from the field's current text.
            case R.id.from_hour_type35: {

                showNumberPicker("Hours", etRTCFromHourOne.getText().toString().trim(), etRTCFromHourOne);
            }
            break;
            case R.id.from_mins_type35: {


                showNumberPicker("Minutes", etRTCFromMinsOne.getText().toString().trim(), etRTCFromMinsOne);
            }
            break;
            case R.id.to_hour_type35: {

                showNumberPicker("Hours", etRTCToHourOne.getText().toString().trim(), etRTCToHourOne);
            }
            break;
            case R.id.to_mins_type35: {

                showNumberPicker("Minutes", etRTCToMinsOne.getText().toString().trim(), etRTCToMinsOne);
            }
            break;


            default:
                break;
        }

    }

    /**
     * Picks the payload from mSendType and then the transport from the operation mode. Types "1"
     * and "2" are commands that change the controller, and type "3" asks for its status.
     */
    private void sendStatus() {

        if (mSendType.equals("1")) {

            // Type "1" uses the on or off command text depending on the shown toggle value. Any
            // other value leaves the previous payload in place.
            if (mToggleChangeStatus.equals("1")) {

                mSendSocketData = mSmsOn;

            } else if (mToggleChangeStatus.equals("0")) {

                mSendSocketData = mSmsOff;

            }

        } else if (mSendType.equals("2")) {

            mSendSocketData = mTime;

        } else if (mSendType.equals("3")) {

            mSendSocketData = mViewStatusSms;

        }


        // In voice call mode only the call is started. No dialog is shown and no payload or server
        // update follows.
        if (mOperationMode.equals(getString(R.string.voicecall))) {

            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);

        } else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {

            // In SMS mode, command types go to the server when online. Offline, the setting is
            // saved locally as not synced and the database's return string is passed to
            // callbackReturn as if it were the server reply, which runs the usual success or
            // rollback handling.
            if (mSendType.equals("1") || mSendType.equals("2")) {

                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

                isInternetPresent = mConnectionDetector.isConnectingToInternet();

                if (isInternetPresent) {

                    new SendStatus().execute();

                } else {

                    mSendData = getJsonObjectValue(mTemplateType, mToggleCurrentStatus, mCurrentFromTime1, mCurrentToTime1);

                    String mReturnString = DataBaseHelper.updateSetting(getActivity(),
                            mUserID,
                            mControllerID,
                            mReferenceId,
                            mMenuSettingId + "",
                            mSendData,
                            "",
                            mSmsFormat,
                            mNotSync);

                    API_TYPE = API_SEND_STATUS;
                    callbackReturn(mReturnString);

                }

            } else sendToCotroller();

        } else if (mOperationMode.equals(getActivity().getString(R.string.wap)) ||
                mOperationMode.equals(getActivity().getString(R.string.wps))) {

            isInternetPresent = mConnectionDetector.isConnectingToInternet();

            // The dialog opens before the socket task starts. It is closed either by sendResponse
            // or by the task's error branches.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

            if (mSendType.equals("1") || mSendType.equals("2")) {

                new SendSocketData().execute();

            } else {

                new ViewSocketData().execute();

            }
        }

    } //sendStatus

    /**
     * Fills blank time fields with "00" and rejects an all-zero window or one that does not end
     * after it starts. It then stores the window and builds the time command. For 06:30 to 18:00
     * it sets mCurrentFromTime1 to "06:30" and mTime to the send-time text followed by
     * ",0630,1800,". A window of 18:00 to 06:00 is rejected.
     */
    private void inputValidationTypeA() {


        if (etRTCFromHourOne.getText().toString().trim().isEmpty()) {

            etRTCFromHourOne.setText("00");

        }

        if (etRTCFromMinsOne.getText().toString().trim().isEmpty()) {

            etRTCFromMinsOne.setText("00");

        }
        if (etRTCToHourOne.getText().toString().trim().isEmpty()) {

            etRTCToHourOne.setText("00");

        }

        if (etRTCToMinsOne.getText().toString().trim().isEmpty()) {

            etRTCToMinsOne.setText("00");

        }


        // Both times are set on today's date, so a window that crosses midnight counts as ending
        // before it starts and is rejected below.
        Calendar fromTimeCalendar = Calendar.getInstance();
        Calendar toTimeCalendar = Calendar.getInstance();

        fromTimeCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCFromHourOne.getText().toString().trim()));
        fromTimeCalendar.set(Calendar.MINUTE, Integer.valueOf(etRTCFromMinsOne.getText().toString().trim()));
        fromTimeCalendar.set(Calendar.SECOND, Integer.valueOf("0"));

        toTimeCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCToHourOne.getText().toString().trim()));
        toTimeCalendar.set(Calendar.MINUTE, Integer.valueOf(etRTCToMinsOne.getText().toString().trim()));
        toTimeCalendar.set(Calendar.SECOND, Integer.valueOf("0"));

        Time fromTime = new Time(fromTimeCalendar.getTime().getTime());
        Time toTime = new Time(toTimeCalendar.getTime().getTime());

        // The all-zero check compares exact "00" strings, which the blank handling above and the
        // picker's zero padding produce.
        if (etRTCFromHourOne.getText().toString().equals("00") &&
                etRTCFromMinsOne.getText().toString().equals("00") &&
                etRTCToHourOne.getText().toString().equals("00") &&
                etRTCToMinsOne.getText().toString().equals("00")) {

            new AlertDialogView(getActivity(),
                    getString(R.string.warning),
                    getString(R.string.smsEmpty)).show();

        } else if (fromTime.equals(toTime) || toTime.before(fromTime)) {

            new AlertDialogView(getActivity(),
                    getString(R.string.warning),
                    getString(R.string.fromtimeEmpty)).show();

        } else {

            // The current window is changed only after validation passes, so a rejected entry
            // leaves the values that would be sent as they were.
            mCurrentFromTime1 = etRTCFromHourOne.getText().toString() + ":" + etRTCFromMinsOne.getText().toString();
            mCurrentToTime1 = etRTCToHourOne.getText().toString() + ":" + etRTCToMinsOne.getText().toString();

            mTime = mSentStatusSms + "," +
                    etRTCFromHourOne.getText().toString() + etRTCFromMinsOne.getText().toString() + "," +
                    etRTCToHourOne.getText().toString() + etRTCToMinsOne.getText().toString() + ",";

            mSendType = "2";
            sendStatus();

        }

    }

    /**
     * Opens a custom dialog with a NumberPicker bounded by the header ("Hours" up to 23, anything
     * else up to 59). Save writes the picked value into the given EditText. Blank text starts the
     * picker at 0. Non-numeric text makes Integer.valueOf throw.
     */
    public void showNumberPicker(String mHeader, String value, final EditText mEditText) {

        if (!value.equals("")) {
            mCurrentNumber = Integer.valueOf(value);
        } else {
            mCurrentNumber = 0;

        }

        if (mHeader.equals("Hours")) {

            mMaximum = 23;

        } else mMaximum = 59;

        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        d.setContentView(R.layout.dialog_number_picker);

        Button b1 = (Button) d.findViewById(R.id.btn_popup_save);
        Button b2 = (Button) d.findViewById(R.id.btn_popup_cancel);

        TextView tvHeader = (TextView) d.findViewById(R.id.tv_popup_header);
        tvHeader.setText(mHeader);

        final NumberPicker np = (NumberPicker) d.findViewById(R.id.number_picker);
        np.setMaxValue(mMaximum);
        np.setMinValue(mMinimum);
        np.setValue(mCurrentNumber);

        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                mCurrentNumber = newVal;

            }
        });

        b1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Single digits are zero-padded. Picking 5 writes "5", which has length 1 and is
                // replaced with "05", while 12 stays "12".
                mEditText.setText("" + mCurrentNumber);
                if (mEditText.length() == 1) {
                    mEditText.setText("0" + mCurrentNumber);
                }

                d.dismiss();
            }
        });

        b2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                d.dismiss();

            }
        });

        d.show();
    }

    /**
     * Service oncallback.
     */
    @Override
    public void callbackReturn(String result) {
        // A reply that lands after the page has gone (turned or left) is dropped.
        if (getActivity() == null) return;

        // SendStatus.onPreExecute and the offline paths always set API_TYPE to API_SEND_STATUS, so
        // every reply reaching here goes to sendResponse.
        if (API_TYPE == API_SEND_STATUS) {

            sendResponse(result);

        }

    } //callbackReturn

    /**
     * Handles a reply JSON with a code and a message. On 200 it shows a toast for the send type,
     * makes the current values the previous ones, and rebuilds the send data, writing it to the
     * database as synced when online. Any other code, or a reply that cannot be parsed, restores
     * the previous values through changePrevStatus and shows a warning.
     */
    private void sendResponse(String result) {

        mProgressDialog.dismiss();

        StartApplication mStartApplication = new StartApplication();

        try {

            JSONObject mSendResponse = new JSONObject(result);

            int mStatusCode = mSendResponse.getInt(mStartApplication.code);

            String mMessage = mSendResponse.getString(mStartApplication.message);

            if (mStatusCode == 200) {

                if (mSendType.equals("1")) {
                    if (mToggleChangeStatus.equals("1")) {

                        SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.on_sms_sent));

                    } else if (mToggleChangeStatus.equals("0")) {

                        SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.off_sms_sent));

                    }
                } else if (mSendType.equals("2")) {

                    SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));

                } else {

                    SendSms.sendToastSms(getActivity(), "View " + mMenuItem + getActivity().getString(R.string.view_sms_sent));

                }

                // This must run before the send data is rebuilt, so the stored JSON holds the
                // values the controller just accepted.
                assignCurrentValues();

                mSendData = getJsonObjectValue(mTemplateType, mToggleCurrentStatus,
                        mCurrentFromTime1, mCurrentToTime1);

                isInternetPresent = mConnectionDetector.isConnectingToInternet();

                if (isInternetPresent) {

                    DataBaseHelper.updateSetting(getActivity(),
                            mUserID,
                            mControllerID,
                            mReferenceId,
                            mMenuSettingId + "",
                            mSendData,
                            mReceivedData,
                            mSmsFormat,
                            mSync);

                }

            } else if (mStatusCode == 502) {

                // Both non-200 branches do the same thing: roll back to the previous values and
                // show the server's message.
                changePrevStatus();

                new AlertDialogView(getActivity(),
                        getString(R.string.warning),
                        mMessage).show();

            } else {

                changePrevStatus();

                new AlertDialogView(getActivity(),
                        getString(R.string.warning),
                        mMessage).show();

            }

        } catch (
                JSONException e
                )

        {

            changePrevStatus();

            new AlertDialogView(getActivity(),
                    getString(R.string.warning),
                    e.getMessage()).show();
        }

    }  //sendResponse

    /**
     * Type "1" commits all three toggle stages. Types "2" and "3" commit the time window instead.
     */
    private void assignCurrentValues() {

        if (mSendType.equals("1")) {

            mTogglePrevStatus = mToggleCurrentStatus = mToggleChangeStatus;

        } else {

            mPrevFromTime1 = mCurrentFromTime1;
            mPrevToTime1 = mCurrentToTime1;

        }

    } //assignCurrentValues

    /**
     * Type "1" restores the toggle and its image. Other types restore the previous time window and
     * write it back into the EditTexts, discarding the rejected entry.
     */
    private void changePrevStatus() {

        if (mSendType.equals("1")) {

            changeImagePrevStatus();

        } else {

            mCurrentFromTime1 = mPrevFromTime1;
            mCurrentToTime1 = mPrevToTime1;

            setFirstData(mCurrentFromTime1, mCurrentToTime1);

        }


    } //changePrevStatus

    /**
     * The shown value and the sending value are both set back to the last accepted value, so the
     * next Send repeats that value unless the user taps the toggle again.
     */
    private void changeImagePrevStatus() {

        mToggleChangeStatus = mTogglePrevStatus;
        mToggleCurrentStatus = mTogglePrevStatus;

        if (mToggleChangeStatus.equals("1")) {

            imgRTCToggleStatus.setImageResource(R.drawable.on_light);

        } else if (mToggleChangeStatus.equals("0")) {

            imgRTCToggleStatus.setImageResource(R.drawable.off_light);

        }
    } //changeImagePrevStatus


    /**
     * The received flag and body are cleared before polling starts, so the poll cannot pick up an
     * older reply. The attempt counter is reset to 0 and the first poll raises it to 1.
     */
    private void sendToCotroller() {

        PreferenceConnector.writeBoolean(getActivity(), "smsReceived", false);

        PreferenceConnector.writeString(getActivity(), "smsBody", "");


        mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();

        mTryAttempt = 0;

        CheckSMSRececived();

    } //sendToCotroller

    /**
     * Sends the status request over the Wi-Fi socket on a background thread and shows the
     * controller's reply on the UI thread. A 200 reply is saved as mReceivedData and then synced
     * or saved locally. Other codes and parse errors only show their text. The toggle and times
     * are not rolled back for a view request.
     */
    private class ViewSocketData extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {

            String mResult = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);

            return mResult;

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            StartApplication mStartApplication = new StartApplication();

            try {

                JSONObject mSendResponse = new JSONObject(result);

                int mStatusCode = mSendResponse.getInt(mStartApplication.code);

                if (mStatusCode == 200) {

                    // On success the progress dialog stays open here. It is closed later by
                    // sendResponse when the sync reply or the offline database result arrives.
                    llMsgView.setVisibility(View.VISIBLE);

                    String mMessage = mSendResponse.getString(mStartApplication.message);

                    tvResponseMessage.setText(mMessage);

                    mReceivedData = mMessage;

                    Log.i("AFTER RESPONSE", "\n" + mMessage);

                    isInternetPresent = mConnectionDetector.isConnectingToInternet();

                    if (isInternetPresent) {

                        new SendStatus().execute();

                    } else {

                        mSendData = getJsonObjectValue(mTemplateType, mToggleCurrentStatus, mCurrentFromTime1, mCurrentToTime1);

                        String mReturnString = DataBaseHelper.updateSetting(getActivity(),
                                mUserID,
                                mControllerID,
                                mReferenceId,
                                mMenuSettingId + "",
                                mSendData,
                                "",
                                mSmsFormat,
                                mNotSync);

                        API_TYPE = API_SEND_STATUS;

                        callbackReturn(mReturnString);

                    }

                } else {

                    String mMessage = mSendResponse.getString(mStartApplication.message);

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
     * Sends a toggle or time command over the socket. On 200 the reply is synced the same way as a
     * view reply. A non-200 code closes the dialog, rolls back to the previous values and shows
     * the message.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {

            String mResult = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);

            return mResult;

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            StartApplication mStartApplication = new StartApplication();

            try {

                JSONObject mSendResponse = new JSONObject(result);

                int mStatusCode = mSendResponse.getInt(mStartApplication.code);

                if (mStatusCode == 200) {

                    String mMessage = mSendResponse.getString(mStartApplication.message);

                    mReceivedData = mMessage;

                    Log.i("AFTER RESPONSE", "\n" + mMessage);

                    isInternetPresent = mConnectionDetector.isConnectingToInternet();

                    if (isInternetPresent) {

                        new SendStatus().execute();

                    } else {

                        mSendData = getJsonObjectValue(mTemplateType, mToggleCurrentStatus, mCurrentFromTime1, mCurrentToTime1);

                        String mReturnString = DataBaseHelper.updateSetting(getActivity(),
                                mUserID,
                                mControllerID,
                                mReferenceId,
                                mMenuSettingId + "",
                                mSendData,
                                "",
                                mSmsFormat,
                                mNotSync);

                        API_TYPE = API_SEND_STATUS;

                        callbackReturn(mReturnString);

                    }

                } else {

                    mProgressDialog.dismiss();
                    changePrevStatus();

                    String mMessage = mSendResponse.getString(mStartApplication.message);

                    new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();

                }


            } catch (JSONException e) {

                mProgressDialog.dismiss();

                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();

            }


        }


    } //SendSocketData

    /**
     * Sends the current setting, the last reply, the operation mode and the payload to the server
     * through ServiceConnector. It returns nothing itself, because the reply comes back through
     * the registered callback.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {

        JSONObject jsonObject = new JSONObject();

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // API_TYPE is set on the UI thread before the background work starts, so
            // callbackReturn sends the reply to sendResponse.
            API_TYPE = API_SEND_STATUS;

        }

        @Override
        protected Void doInBackground(String... params) {


            // mSendData is rebuilt here from the current toggle and time values, so the server
            // always receives what is being sent now rather than the loaded values.
            mSendData = getJsonObjectValue(mTemplateType, mToggleCurrentStatus, mCurrentFromTime1, mCurrentToTime1);

            mServiceConnector.updateSetting(mUserID,
                    mShareUserID,
                    mControllerID,
                    mReferenceId,
                    mMenuSettingId + "",
                    mSendData,
                    mReceivedData, mOperationMode, mSendSocketData);

            return null;

        }

    } //SendStatus

    // Polls every 2 seconds for the controller's SMS reply, giving up after 60 attempts
    private void CheckSMSRececived() {

        // Each call counts one attempt and schedules one check two seconds later. The check either
        // finishes or calls this method again, so only one poll is pending at a time.
        mTryAttempt = mTryAttempt + 1;

        Log.i(mMenuItem, "" + mTryAttempt);

        Runnable myRunnable = new Runnable() {

            @Override
            public void run() {

                // Cleared as soon as the check runs, so onResume does not post a check that has
                // already run. A rescheduled check sets the field again.
                mPollRunnable = null;

                if (PreferenceConnector.readBoolean(getActivity(), "smsReceived", false)) {

                    String mMessage = PreferenceConnector.readString(getActivity(), "smsBody", "");

                    // The body is cleared once read, so a later poll does not handle the same
                    // reply twice.
                    PreferenceConnector.writeString(getActivity(), "smsBody", "");

                    if (!mMessage.equals("")) {

                        // Only status requests show the reply on screen. For commands the reply is
                        // only stored and sent to the server.
                        if (mSendType.equals("3")) {

                            llMsgView.setVisibility(View.VISIBLE);

                            tvResponseMessage.setText(mMessage);

                        }

                        mReceivedData = mMessage;

                    }

                    // When the reply has arrived, the same sync as the socket path runs. Online
                    // goes to the server, and offline saves locally as not synced and passes the
                    // result to callbackReturn.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();

                    if (isInternetPresent) {

                        new SendStatus().execute();

                    } else {

                        mSendData = getJsonObjectValue(mTemplateType, mToggleCurrentStatus, mCurrentFromTime1, mCurrentToTime1);

                        String mReturnString = DataBaseHelper.updateSetting(getActivity(),
                                mUserID,
                                mControllerID,
                                mReferenceId,
                                mMenuSettingId + "",
                                mSendData,
                                "",
                                mSmsFormat,
                                mNotSync);

                        API_TYPE = API_SEND_STATUS;

                        callbackReturn(mReturnString);

                    }


                } else if (mTryAttempt >= 60) {

                    // Reached on the 60th attempt with no reply. The dialog closes and a warning
                    // is shown, with no rollback of the toggle or times.
                    mProgressDialog.dismiss();

                    new AlertDialogView(getActivity(),
                            getString(R.string.warning),
                            getString(R.string.controller_reponse_failed)).show();


                } else if (SendSms.smsFailed) {

                    mProgressDialog.dismiss();

                } else CheckSMSRececived();

            }
        };

        mPollRunnable = myRunnable;
        // The first check runs two seconds after scheduling. Each later one is posted by the
        // previous check through the recursive call.
        mPollHandler.postDelayed(myRunnable, 2000L);

    }

}
