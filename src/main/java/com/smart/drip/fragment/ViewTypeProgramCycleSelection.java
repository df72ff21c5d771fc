/*
 * Shows six one-character entry boxes beside six program labels, plus an on/off toggle image, and
 * sends either the six entered values or an on/off command to the controller whose ids are kept in
 * preferences. Setup parses a JSON fragment argument for the command templates, the six program
 * ids and names, and any previously sent values and toggle state, then refreshes the labels from
 * the local database in the background. Sending takes one of three routes, picked by the stored
 * operation mode: a voice call, the server (SMS mode), or a WAP/WPS socket. In SMS mode a view
 * request is also awaited by polling shared preferences every two seconds. The SMS and socket
 * routes finish by saving the send data and received data, either through ServiceConnector, whose
 * reply comes back to callbackReturn, or to the local database marked unsynced. A success reply
 * makes the edited values the new defaults, and an unparsable reply rolls the edits back to them.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the click listener for all five clickable views and the receiver of every
 * ServiceConnector reply, so both paths share and change the same fields below.
 */
public class ViewTypeProgramCycleSelection extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    /**
     * Reassigned each time a progress dialog is shown, so only the most recent dialog can be
     * dismissed; sendResponse, the timeout branch and the socket failure branches are where it
     * gets dismissed.
     */
    ProgressDialog mProgressDialog;

    ConnectionDetector mConnectionDetector;
    ServiceConnector mServiceConnector;
    StartApplication mStartApplication;
    CommonMethods mCommonMethods;
    /**
     * Created in onResume and stopped in onPause, so onPause relies on onResume having run first.
     */
    SendSms smsObject;

    /**
     * The only request type; callbackReturn passes a reply on to sendResponse only while API_TYPE
     * holds this value.
     */
    public final int API_SEND_STATUS = 1;
    public int API_TYPE = API_SEND_STATUS;

    /**
     * Refreshed just before each online or offline decision rather than trusted from an earlier
     * check.
     */
    Boolean isInternetPresent = false;

    EditText etFertilizerOne, etFertilizerTwo, etFertilizerThree, etFertilizerFour, etFertilizerFive, etFertilizerSix;
    TextView tvTextOne, tvTextTwo, tvTextThree, tvTextFour, tvTextFive, tvTextSix, tvResponseMessage;
    Button btnCancel, btnSend, btnView, btnToggleSend;
    LinearLayout llMsgView;
    ImageView ivToggleStatus;

    /**
     * mSendData holds the JSON of program values in the shape built by getSendData; mSmsFormat
     * holds the JSON of command templates from which mSmsOn, mSmsOff and mSmsView are read.
     */
    String mTemplateJson = "", mMenuItem = "", mTemplateType = "", mType = "", mSendData = "", mSmsFormat = "", mSmsOn = "", mSmsOff = "", mSmsView = "";

    /**
     * Prev is the last confirmed toggle state, Change is what the image shows, Current is what is
     * being sent. Example: Prev "0", tapping the image sets Change "1", the toggle send button
     * copies it to Current "1"; success makes Prev "1", while an unparsable reply resets Change
     * and Current to "0".
     */
    String mToggleCurrentStatus = "", mToggleChangeStatus = "", mTogglePrevStatus = "";

    /**
     * For each of the six slots, Default is the last confirmed value and Change is the value
     * captured for the send in progress; changePrevStatus copies Default back over Change.
     */
    String mDefaultState1 = "", mChangeState1 = "", mDefaultState2 = "", mChangeState2 = "", mDefaultState3 = "", mChangeState3 = "", mDefaultState4 = "", mChangeState4 = "", mDefaultState5 = "", mChangeState5 = "", mDefaultState6 = "", mChangeState6 = "";
    /**
     * Ids and names come from the template JSON; LoadPrograms later overwrites the names with
     * those in the local database.
     */
    String mProgramId1 = "", mProgramName1 = "", mProgramId2 = "", mProgramName2 = "", mProgramId3 = "", mProgramName3 = "", mProgramId4 = "", mProgramName4 = "", mProgramId5 = "", mProgramName5 = "", mProgramId6 = "", mProgramName6 = "";

    String mSendType = "";  // 1 = on/off 2 = Send Data 3 = View Data

    /**
     * mSendSocketData is the command text last built, sent over the socket and also passed to the
     * server; mReceivedData is the last reply text from the controller and is saved along with the
     * send data.
     */
    String mReferenceId = "", mUserID = "", mShareUserID = "", mControllerID = "", mSmsStateOne = "", mControllerSimNumber = "", mData = "", mReceivedData = "", mOperationMode = "", mSendSocketData = "";
    int mMenuSettingId = 0;
    /**
     * mSync and mNotSync are the flag values handed to DataBaseHelper.updateSetting; mTryAttempt
     * counts the polls made by CheckSMSReceived.
     */
    int mSync = 0, mNotSync = 1, mTryAttempt = 0;
    /**
     * Polls from CheckSMSReceived are posted here, and onDestroyView clears it so no poll runs
     * against a view that is gone.
     */
    Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order matters: the widgets must exist and the helper objects be created before
        // getIntentValues, because getViewData writes into the widgets and uses mStartApplication
        // and mConnectionDetector.
        View mView = inflater.inflate(R.layout.view_type_program_cycle_selection, null);
        getWidgetConfiguration(mView);
        getObjectCreation();
        getIntentValues();
        return mView;
    }
    @Override
    public void onResume() {
        // A new sender is made on each resume to pair with the stopSms call in onPause.
        smsObject=new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending poll runnable, ending any CheckSMSReceived loop still
        // waiting.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Looks up the views, registers this fragment for their clicks, hides the reply area and links
     * the entry boxes so focus moves forward as values are typed.
     */
    private void getWidgetConfiguration(View mView) {

        tvTextOne = (TextView) mView.findViewById(R.id.Serialnumber1);
        tvTextTwo = (TextView) mView.findViewById(R.id.Serialnumber2);
        tvTextThree = (TextView) mView.findViewById(R.id.Serialnumber3);
        tvTextFour = (TextView) mView.findViewById(R.id.Serialnumber4);
        tvTextFive = (TextView) mView.findViewById(R.id.Serialnumber5);
        tvTextSix = (TextView) mView.findViewById(R.id.Serialnumber6);
        tvResponseMessage = (TextView) mView.findViewById(R.id.tv_messgae);

        etFertilizerOne = (EditText) mView.findViewById(R.id.et_f1);
        etFertilizerTwo = (EditText) mView.findViewById(R.id.et_f2);
        etFertilizerThree = (EditText) mView.findViewById(R.id.et_f3);
        etFertilizerFour = (EditText) mView.findViewById(R.id.et_f4);
        etFertilizerFive = (EditText) mView.findViewById(R.id.et_f5);
        etFertilizerSix = (EditText) mView.findViewById(R.id.et_f6);

        btnCancel = (Button) mView.findViewById(R.id.btn_cancel_type6);
        btnSend = (Button) mView.findViewById(R.id.btn_send_type6);
        btnView = (Button) mView.findViewById(R.id.btn_view_type6);
        btnToggleSend = (Button) mView.findViewById(R.id.btn_toggle_send);
        llMsgView = (LinearLayout) mView.findViewById(R.id.ll_bottom_msg_view);
        ivToggleStatus = (ImageView) mView.findViewById(R.id.img_toggle_type6);

        btnCancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnView.setOnClickListener(this);
        ivToggleStatus.setOnClickListener(this);
        btnToggleSend.setOnClickListener(this);
        // The reply area stays hidden until a reply text is shown by a view request.
        llMsgView.setVisibility(View.GONE);

        // Five links join the six boxes in a chain; the sixth box has no watcher, so typing there
        // keeps focus in it.
        textListener(etFertilizerOne, etFertilizerTwo);
        textListener(etFertilizerTwo, etFertilizerThree);
        textListener(etFertilizerThree, etFertilizerFour);
        textListener(etFertilizerFour, etFertilizerFive);
        textListener(etFertilizerFive, etFertilizerSix);
    }

    private void getObjectCreation() {

        mServiceConnector = new ServiceConnector();
        mCommonMethods = new CommonMethods();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mStartApplication = new StartApplication();

    }

    /**
     * Each preference read falls back to a default ("0" for ids, "" for the SIM number, "SMS" for
     * the mode) when the key was never written.
     */
    private void getIntentValues() {

        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");

        // getViewData handles its own JSONException, so this catch mainly covers other failures
        // such as a fragment created without arguments; the screen then stays empty.
        try {
            mData = getArguments().getString("data");
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }
    }

    /**
     * Any JSONException stops parsing at that point: fields not yet read keep their "" defaults
     * and LoadPrograms is never started.
     */
    @SuppressWarnings({"unused", "static-access"})
    private void getViewData(String data) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
            mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
            mReferenceId = jsonObject.getString(mStartApplication.referenceId);
            mMenuItem = jsonObject.getString(mStartApplication.menuItem);
            mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
            mReceivedData = jsonObject.getString(mStartApplication.receivedData);
            mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
            mTemplateType = jsonObject.getString(mStartApplication.templateType);
            mSendData = jsonObject.getString(mStartApplication.sendData);
            // Each box takes one character at most, with "1" and "6" given to InputFilterMinMax as
            // bounds. The filters are set before the stored values are written below, so those
            // values also pass through them on setText.
            etFertilizerOne.setFilters(new InputFilter[]{new InputFilterMinMax("1", "6"), new InputFilter.LengthFilter(1)});
            etFertilizerTwo.setFilters(new InputFilter[]{new InputFilterMinMax("1", "6"), new InputFilter.LengthFilter(1)});
            etFertilizerThree.setFilters(new InputFilter[]{new InputFilterMinMax("1", "6"), new InputFilter.LengthFilter(1)});
            etFertilizerFour.setFilters(new InputFilter[]{new InputFilterMinMax("1", "6"), new InputFilter.LengthFilter(1)});
            etFertilizerFive.setFilters(new InputFilter[]{new InputFilterMinMax("1", "6"), new InputFilter.LengthFilter(1)});
            etFertilizerSix.setFilters(new InputFilter[]{new InputFilterMinMax("1", "6"), new InputFilter.LengthFilter(1)});

            // Only when the menu setting id is 104 are the four command templates read; for any
            // other id they stay "", so a value send carries just the formatted digits and the
            // trailing marker.
            if (mMenuSettingId == 104) {

                JSONObject jsonObjectSms = new JSONObject(mSmsFormat);
                mSmsStateOne = jsonObjectSms.getString("D001");
                mSmsOn = jsonObjectSms.getString("D002");
                mSmsOff = jsonObjectSms.getString("D003");
                mSmsView = jsonObjectSms.getString("D004");

            }

            // The template must hold at least six program entries; with fewer, getJSONObject
            // throws and parsing stops before the stored values are loaded.
            JSONObject jsonObjectTemplate = new JSONObject(mTemplateJson);
            String programs = jsonObjectTemplate.getString(mStartApplication.programs);
            JSONArray programsArray = new JSONArray(programs);

            JSONObject jsonObjectProgram1 = programsArray.getJSONObject(0);
            mProgramId1 = jsonObjectProgram1.getString(mStartApplication.progId);
            mProgramName1 = jsonObjectProgram1.getString(mStartApplication.progName);

            JSONObject jsonObjectProgram2 = programsArray.getJSONObject(1);
            mProgramId2 = jsonObjectProgram2.getString(mStartApplication.progId);
            mProgramName2 = jsonObjectProgram2.getString(mStartApplication.progName);

            JSONObject jsonObjectProgram3 = programsArray.getJSONObject(2);
            mProgramId3 = jsonObjectProgram3.getString(mStartApplication.progId);
            mProgramName3 = jsonObjectProgram3.getString(mStartApplication.progName);

            JSONObject jsonObjectProgram4 = programsArray.getJSONObject(3);
            mProgramId4 = jsonObjectProgram4.getString(mStartApplication.progId);
            mProgramName4 = jsonObjectProgram4.getString(mStartApplication.progName);

            JSONObject jsonObjectProgram5 = programsArray.getJSONObject(4);
            mProgramId5 = jsonObjectProgram5.getString(mStartApplication.progId);
            mProgramName5 = jsonObjectProgram5.getString(mStartApplication.progName);

            JSONObject jsonObjectProgram6 = programsArray.getJSONObject(5);
            mProgramId6 = jsonObjectProgram6.getString(mStartApplication.progId);
            mProgramName6 = jsonObjectProgram6.getString(mStartApplication.progName);

            // An empty send data string means nothing was sent before: the boxes stay blank and
            // the three toggle fields stay "".
            if (mSendData.equals("")) {
                ivToggleStatus.setImageResource(R.drawable.off_light);
            } else {
                // Read back in the same shape getSendData writes: a programs array whose entries
                // carry progValue, followed by type and toggleStatus.
                JSONObject jsonObjectSendData = new JSONObject(mSendData);
                String progValues = jsonObjectSendData.getString(mStartApplication.programs);
                JSONArray progValuesArray = new JSONArray(progValues);

                JSONObject jsonObjectProgValue1 = progValuesArray.getJSONObject(0);
                mDefaultState1 = jsonObjectProgValue1.getString(mStartApplication.progValue);
                // Default and Change start equal, so nothing counts as edited until the user
                // sends.
                mChangeState1 = mDefaultState1;
                etFertilizerOne.setText(mChangeState1);

                JSONObject jsonObjectProgValue2 = progValuesArray.getJSONObject(1);
                mDefaultState2 = jsonObjectProgValue2.getString(mStartApplication.progValue);
                mChangeState2 = mDefaultState2;
                etFertilizerTwo.setText(mChangeState2);

                JSONObject jsonObjectProgValue3 = progValuesArray.getJSONObject(2);
                mDefaultState3 = jsonObjectProgValue3.getString(mStartApplication.progValue);
                mChangeState3 = mDefaultState3;
                etFertilizerThree.setText(mChangeState3);

                JSONObject jsonObjectProgValue4 = progValuesArray.getJSONObject(3);
                mDefaultState4 = jsonObjectProgValue4.getString(mStartApplication.progValue);
                mChangeState4 = mDefaultState4;
                etFertilizerFour.setText(mChangeState4);

                JSONObject jsonObjectProgValue5 = progValuesArray.getJSONObject(4);
                mDefaultState5 = jsonObjectProgValue5.getString(mStartApplication.progValue);
                mChangeState5 = mDefaultState5;
                etFertilizerFive.setText(mChangeState5);

                JSONObject jsonObjectProgValue6 = progValuesArray.getJSONObject(5);
                mDefaultState6 = jsonObjectProgValue6.getString(mStartApplication.progValue);
                mChangeState6 = mDefaultState6;
                etFertilizerSix.setText(mChangeState6);

                mType = jsonObjectSendData.getString(mStartApplication.type);
                mTogglePrevStatus = jsonObjectSendData.getString(mStartApplication.toggleStatus);
                mToggleCurrentStatus = mTogglePrevStatus;
                mToggleChangeStatus = mTogglePrevStatus;

                // Only "1" and "0" set an image; any other stored value leaves the image the
                // layout supplies.
                if (mTogglePrevStatus.equals("1")) {
                    ivToggleStatus.setImageResource(R.drawable.on_light);
                } else if (mTogglePrevStatus.equals("0")) {
                    ivToggleStatus.setImageResource(R.drawable.off_light);
                }
            }

            // When online, the parsed settings are written back to the local database with the
            // synced flag.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                llMsgView.setVisibility(View.GONE);
            }

            // Started after parsing so the database names replace the template names on the labels
            // and in the name fields used by getSendData.
            new LoadPrograms().execute();

        } catch (JSONException e) {
            Log.i("Exception", e.getMessage());
        }
    }

    /**
     * Builds the command text for a toggle or a value send, then dispatches it by operation mode;
     * onClick sets mSendType and the Change fields first.
     */
    @SuppressWarnings("unused")
    private void sendStatus() {
        String programOneValue = mCommonMethods.addNumberFormat(etFertilizerOne.getText().toString());
        String programTwoValue = mCommonMethods.addNumberFormat(etFertilizerTwo.getText().toString());
        String programThreeValue = mCommonMethods.addNumberFormat(etFertilizerThree.getText().toString());
        String programFourValue = mCommonMethods.addNumberFormat(etFertilizerFour.getText().toString());
        String programFiveValue = mCommonMethods.addNumberFormat(etFertilizerFive.getText().toString());
        String programSixValue = mCommonMethods.addNumberFormat(etFertilizerSix.getText().toString());
        String marker = ",";

        // A toggle send ("1") uses only the on or off template. Otherwise the text is
        // mSmsStateOne, then the six values each passed through addNumberFormat in box order, then
        // ",".
        if (mSendType.equals("1")) {
            if (mToggleCurrentStatus.equals("1")) {
                mSendSocketData = mSmsOn;
            } else {
                mSendSocketData = mSmsOff;
            }
        } else {
            mSendSocketData = mSmsStateOne + programOneValue + programTwoValue + programThreeValue + programFourValue + programFiveValue + programSixValue + marker;
        }

        // Voice call mode only places a call to the controller SIM; no dialog is shown and nothing
        // is saved. A mode matching none of the three branches does nothing.
        if (mOperationMode.equals(getString(R.string.voicecall))) {
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        } else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            // The command is kept under the "smsBody" key, the same key CheckSMSReceived reads and
            // clears.
            PreferenceConnector.writeString(getActivity(), "smsBody", mSendSocketData);
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                new SendStatus().execute();
            } else {

                // API_TYPE is set first because callbackReturn ignores replies under any other
                // type. The local database result is then handled by sendResponse like a server
                // reply, so it needs code and message fields.
                API_TYPE = API_SEND_STATUS;
                mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mChangeState1, mChangeState2, mChangeState3, mChangeState4, mChangeState5, mChangeState6);
                String mResponse = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                callbackReturn(mResponse);
            }
        } else if (mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))) {
            // This check does not pick the route; SendSocketData checks again once the controller
            // has answered.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            new SendSocketData().execute();
        }
    }
    /**
     * Pads the box text to a fixed width: "" gives "00", "5" gives "05", and "12" gives "012"
     * since one zero is always added to non-empty text.
     */
    public String formatOfSms(EditText edtTime) {
        String numberData = (edtTime.getText().toString().isEmpty()) ? "00" + edtTime.getText().toString() : "0" + edtTime.getText().toString();
        return numberData;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_cancel_type6:
                getActivity().finish();
                break;
            case R.id.btn_send_type6:
                // The warning appears only when all six boxes are blank; if any one is filled, the
                // send goes ahead and the blank boxes are sent as empty text.
                if ((etFertilizerOne.getText().toString().trim().length() == 0) && (etFertilizerTwo.getText().toString().trim().length() == 0) && (etFertilizerThree.getText().toString().trim().length() == 0) && (etFertilizerFour.getText().toString().trim().length() == 0) && (etFertilizerFive.getText().toString().trim().length() == 0) && (etFertilizerSix.getText().toString().trim().length() == 0)) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
                } else {
                    // Captured before sendStatus because getSendData, and the rollback in
                    // changePrevStatus, work from these fields rather than from the boxes.
                    mChangeState1 = etFertilizerOne.getText().toString().trim();
                    mChangeState2 = etFertilizerTwo.getText().toString().trim();
                    mChangeState3 = etFertilizerThree.getText().toString().trim();
                    mChangeState4 = etFertilizerFour.getText().toString().trim();
                    mChangeState5 = etFertilizerFive.getText().toString().trim();
                    mChangeState6 = etFertilizerSix.getText().toString().trim();
                    mSendType = "2";
                    sendStatus();
                }
                break;
            case R.id.btn_toggle_send:
                // Tapping the image only changes what is shown; this button is what copies the
                // shown state into the state that gets sent.
                mToggleCurrentStatus = mToggleChangeStatus;
                mSendType = "1";
                sendStatus();
                break;
            case R.id.btn_view_type6:
                mSendType = "3";
                viewStatus();
                break;
            case R.id.img_toggle_type6:
                // Any value other than "0", including the initial "", switches to off, so the
                // first tap with no stored state shows off and sets "0".
                if (mToggleChangeStatus.equals("0")) {
                    ivToggleStatus.setImageResource(R.drawable.on_light);
                    mToggleChangeStatus = "1";
                } else {
                    ivToggleStatus.setImageResource(R.drawable.off_light);
                    mToggleChangeStatus = "0";
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the program list for the stored user and controller from the local database in the
     * background and puts the names on the labels. Entries with the "COMMON ID SETTINGS" key are
     * skipped, and ids outside 1 to 6 are ignored. A reply that is not valid JSON, or a code other
     * than 200, leaves the labels as they were.
     */
    private class LoadPrograms extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown here and dismissed first thing in onPostExecute, before the result is parsed,
            // so a parse failure still closes it.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            String mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
            String mControllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");
            String mData = DataBaseHelper.getProgramList(getActivity(), mUserId, mControllerId);
            return mData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    String data = jsonObject.getString("data");
                    JSONArray programsArray = new JSONArray(data);
                    // Matches entries by their id, not by their position, so the list may come in
                    // any order and may hold fewer than six programs.
                    for (int i = 0; i < programsArray.length(); i++) {
                        JSONObject jsonObjectProgram = programsArray.getJSONObject(i);
                        if (!jsonObjectProgram.has("COMMON ID SETTINGS")) {
                            int progId = jsonObjectProgram.getInt(mStartApplication.programId);
                            String progName = jsonObjectProgram.getString(mStartApplication.programName);
                            switch (progId) {
                                case 1:
                                    mProgramName1 = progName;
                                    tvTextOne.setText((mProgramName1));
                                    break;

                                case 2:
                                    mProgramName2 = progName;
                                    tvTextTwo.setText((mProgramName2));
                                    break;

                                case 3:
                                    mProgramName3 = progName;
                                    tvTextThree.setText((mProgramName3));
                                    break;

                                case 4:
                                    mProgramName4 = progName;
                                    tvTextFour.setText((mProgramName4));
                                    break;

                                case 5:
                                    mProgramName5 = progName;
                                    tvTextFive.setText((mProgramName5));
                                    break;

                                case 6:
                                    mProgramName6 = progName;
                                    tvTextSix.setText((mProgramName6));
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    @Override
    public void callbackReturn(String response) {
        // Every service reply arrives here through the callback registered in getObjectCreation.
        // Offline paths call it directly after setting API_TYPE. A reply that arrives after the
        // page was left has no screen to update.
        if (getActivity() == null) {
            return;
        }
        // No other request type exists, so a reply arriving while API_TYPE holds another value
        // would be dropped.
        if (API_TYPE == API_SEND_STATUS) {
            sendResponse(response);
        }
    }

    /**
     * In SMS mode the view command goes to the server, which relays it to the controller, and
     * the reply is then awaited by polling. In WAP or WPS mode it goes over the socket.
     */
    private void viewStatus() {
        if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
            PreferenceConnector.writeString(getActivity(), "smsBody", mSmsView);
            // Also stored as the command text, because SendStatus passes mSendSocketData to the
            // server along with the settings.
            mSendSocketData = mSmsView;
            sendToController();
        } else if (mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))) {
            // Voice call mode has no branch here, so a view request in that mode does nothing.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            mSendSocketData = mSmsView;

            new ViewSocketData().execute();
        }
    }

    /**
     * Sends the view command over the socket and expects JSON with code and message. On 200 the
     * message is shown and kept as mReceivedData, then saved to the server if online; offline it
     * only warns, with nothing saved locally. Any other code, or unparsable text, is shown in the
     * reply area.
     */
    private class ViewSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String mResponse = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
            return mResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication mStartApplication = new StartApplication();
            try {
                JSONObject mjJsonObject = new JSONObject(result);
                int mCode = mjJsonObject.getInt(mStartApplication.code);
                if (mCode == 200) {

                    llMsgView.setVisibility(View.VISIBLE);
                    String mResponseData = mjJsonObject.getString(mStartApplication.message);
                    tvResponseMessage.setText(mResponseData);
                    mReceivedData = mResponseData;
                    Log.i("AFTER RESPONSE", "\n" + mResponseData);

                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        // The progress dialog stays open here and is dismissed by sendResponse
                        // once the server reply comes back.
                        new SendStatus().execute();
                    } else {
                        mProgressDialog.dismiss();
                        new AlertDialogView(getActivity(), getResources().getString(R.string.warning), getResources().getString(R.string.networkConnectionError)).show();
                    }

                } else {
                    String mResponseData = mjJsonObject.getString(mStartApplication.message);
                    mProgressDialog.dismiss();
                    llMsgView.setVisibility(View.VISIBLE);
                    tvResponseMessage.setText(mResponseData);
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                llMsgView.setVisibility(View.VISIBLE);
                tvResponseMessage.setText(e.getMessage());
            }
        }
    }

    /**
     * Sends the value or toggle command over the socket. Unlike ViewSocketData it does not show
     * the reply text, and when offline it saves the settings locally as unsynced and passes the
     * database result through callbackReturn as though it were a server reply.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String mResponse = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
            return mResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication mStartApplication = new StartApplication();
            try {
                JSONObject mjJsonObject = new JSONObject(result);
                int mCode = mjJsonObject.getInt(mStartApplication.code);
                if (mCode == 200) {
                    String mResponseData = mjJsonObject.getString(mStartApplication.message);
                    mReceivedData = mResponseData;
                    Log.i("AFTER RESPONSE", "\n" + mResponseData);

                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {

                        mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mChangeState1, mChangeState2, mChangeState3, mChangeState4, mChangeState5, mChangeState6);
                        String mResponse = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(mResponse);
                    }

                } else {
                    mProgressDialog.dismiss();
                    String mResponseData = mjJsonObject.getString(mStartApplication.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), mResponseData).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
            }
        }
    }
    /**
     * Dismisses the dialog, then reads code and message. On 200 it shows a toast for the send
     * type, saves locally with the synced flag when online and adopts the edits. Other codes show
     * the message and leave the edits pending. Unparsable text rolls the edits back.
     */
    private void sendResponse(String response) {
        mProgressDialog.dismiss();

        JSONObject jsonObject;
        StartApplication mStartApplication = new StartApplication();
        try {
            jsonObject = new JSONObject(response);
            int code = jsonObject.getInt(mStartApplication.code);
            String message = jsonObject.getString(mStartApplication.message);
            if (code == 200) {

                // "3" and any other value take the default branch, so view requests get the view
                // toast. A toggle send whose current state is neither "1" nor "0" shows no toast.
                switch (mSendType) {

                    case "1":
                        if (mToggleCurrentStatus.equals("1")) {
                            SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.on_sms_sent));
                        } else if (mToggleCurrentStatus.equals("0")) {
                            SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.off_sms_sent));
                        }
                        break;
                    case "2":
                        SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                        break;
                    default:
                        SendSms.sendToastSms(getActivity(), "View " + mMenuItem + getActivity().getString(R.string.view_sms_sent));
                        break;
                }

                // Rebuilt here because mReceivedData may have changed since the send began.
                mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mChangeState1, mChangeState2, mChangeState3, mChangeState4, mChangeState5, mChangeState6);
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }

                assignCurrentValues();

            } else if (code == 502) {

                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();

            } else {
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            changePrevStatus();
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * Makes the values just sent the new baseline. For a toggle send, Prev follows Current; for a
     * value send, each Default takes its Change and the boxes are refilled. A view send ("3")
     * changes nothing.
     */
    private void assignCurrentValues() {
        if (mSendType.equals("1")) {
            mToggleCurrentStatus = mToggleChangeStatus;
            mTogglePrevStatus = mToggleCurrentStatus;
        } else if (mSendType.equals("2")) {
            mDefaultState1 = mChangeState1;
            mDefaultState2 = mChangeState2;
            mDefaultState3 = mChangeState3;
            mDefaultState4 = mChangeState4;
            mDefaultState5 = mChangeState5;
            mDefaultState6 = mChangeState6;

            // Each setText fires the focus-chaining watcher on boxes one to five, so focus moves
            // down the boxes as they are refilled.
            etFertilizerOne.setText((mDefaultState1));
            etFertilizerTwo.setText((mDefaultState2));
            etFertilizerThree.setText((mDefaultState3));
            etFertilizerFour.setText((mDefaultState4));
            etFertilizerFive.setText((mDefaultState5));
            etFertilizerSix.setText((mDefaultState6));
        }
    }

    /**
     * Undoes unconfirmed edits by copying the baseline back over the fields, the boxes and the
     * toggle image. It does the same for a toggle send ("1") and a value send ("2"); a view send
     * is left alone.
     */
    private void changePrevStatus() {
        if (mSendType.equals("1")) {
            mToggleChangeStatus = mTogglePrevStatus;
            mToggleCurrentStatus = mTogglePrevStatus;

            if (mToggleChangeStatus.equals("1")) {
                ivToggleStatus.setImageResource(R.drawable.on_light);
            } else if (mToggleChangeStatus.equals("0")) {
                ivToggleStatus.setImageResource(R.drawable.off_light);
            }
        } else if (mSendType.equals("2")) {
            mChangeState1 = mDefaultState1;
            etFertilizerOne.setText(mChangeState1);

            mChangeState2 = mDefaultState2;
            etFertilizerTwo.setText(mChangeState2);

            mChangeState3 = mDefaultState3;
            etFertilizerThree.setText(mChangeState3);

            mChangeState4 = mDefaultState4;
            etFertilizerFour.setText(mChangeState4);

            mChangeState5 = mDefaultState5;
            etFertilizerFive.setText(mChangeState5);

            mChangeState6 = mDefaultState6;
            etFertilizerSix.setText(mChangeState6);
        }
    }

    /**
     * Produces {programs:[six {progId, progName, progValue}], type, toggleStatus}, the shape
     * getViewData reads back. The six values are put in program order, with the last parameter
     * going to program six. If a put throws, what was built up to that point is returned.
     */
    @SuppressWarnings("static-access")
    private String getSendData(String templateType, String tooglestatus, String programOneValue, String programTwoValue, String programThreeValue, String programFourValue, String programFiveValue, String mChangeFert) {
        StartApplication mStartApplication = new StartApplication();
        JSONObject mJSONObjectSend = new JSONObject();

        try {
            JSONArray mJSONArraySend = new JSONArray();
            JSONObject mJSONObject1 = getJsonObjectValue(mProgramId1, mProgramName1, programOneValue);
            JSONObject mJSONObject2 = getJsonObjectValue(mProgramId2, mProgramName2, programTwoValue);
            JSONObject mJSONObject3 = getJsonObjectValue(mProgramId3, mProgramName3, programThreeValue);
            JSONObject mJSONObject4 = getJsonObjectValue(mProgramId4, mProgramName4, programFourValue);
            JSONObject mJSONObject5 = getJsonObjectValue(mProgramId5, mProgramName5, programFiveValue);
            JSONObject mJSONObject6 = getJsonObjectValue(mProgramId6, mProgramName6, mChangeFert);

            mJSONArraySend.put(mJSONObject1);
            mJSONArraySend.put(mJSONObject2);
            mJSONArraySend.put(mJSONObject3);
            mJSONArraySend.put(mJSONObject4);
            mJSONArraySend.put(mJSONObject5);
            mJSONArraySend.put(mJSONObject6);

            mJSONObjectSend.put(mStartApplication.programs, mJSONArraySend);
            mJSONObjectSend.put(mStartApplication.type, templateType);
            mJSONObjectSend.put(mStartApplication.toggleStatus, tooglestatus);

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        return mJSONObjectSend.toString();
    }

    /**
     * Builds one program entry; values are stored as given, including empty strings.
     */
    @SuppressWarnings("static-access")
    private JSONObject getJsonObjectValue(String programId, String programName, String programValue) {
        StartApplication mStartApplication = new StartApplication();
        JSONObject mJSONObjectSend = new JSONObject();
        try {
            mJSONObjectSend.put(mStartApplication.progId, programId);
            mJSONObjectSend.put(mStartApplication.progName, programName);
            mJSONObjectSend.put(mStartApplication.progValue, programValue);
        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage());
        }
        return mJSONObjectSend;
    }

    /**
     * Moves focus from a box to the next one as soon as it holds a character; when a box is
     * cleared, focus is requested back to it.
     */
    public void textListener(final EditText mCurrentText, final EditText mNextText) {
        mCurrentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    mCurrentText.requestFocus();
                } else if (editable.length() >= 1) {
                    mCurrentText.clearFocus();
                    mNextText.requestFocus();
                }
            }
        });
    }

    /**
     * Resets "smsReceived" to false and clears "smsBody" so the poll only reacts to a reply that
     * arrives after this point. Then the request goes to the server when online, and polling
     * starts from attempt zero.
     */
    private void sendToController() {
        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "smsReceived", false);
        PreferenceConnector.writeString(getActivity().getApplicationContext(), "smsBody", "");
        mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
        mTryAttempt = 0;
        CheckSMSReceived();
    }

    /**
     * Each call increments the counter and posts one check two seconds later; the check either
     * finishes or calls this method again. With the limit of 60, the wait ends after roughly 60 x
     * 2 s = 120 s.
     */
    private void CheckSMSReceived() {
        mTryAttempt++;
        Log.i(mMenuItem, "" + mTryAttempt);
        final Runnable r = new Runnable() {
            public void run() {

                boolean isSMSRecieved = PreferenceConnector.readBoolean(getActivity().getApplicationContext(), "smsReceived", false);
                if (isSMSRecieved) {
                    // The body is cleared right after reading so the same reply is not picked up
                    // by a later request.
                    String smsBody = PreferenceConnector.readString(getActivity(), "smsBody", "");
                    PreferenceConnector.writeString(getActivity(), "smsBody", "");
                    if (!smsBody.equals("")) {
                        // The reply is shown only for view requests; for other send types it is
                        // only stored as received data.
                        if (mSendType.equals("3")) {
                            llMsgView.setVisibility(View.VISIBLE);
                            tvResponseMessage.setText(smsBody);
                        }
                        mReceivedData = smsBody;
                    }

                    // When online, the second SendStatus saves the reply just received; the one
                    // started in sendToController went out before any reply existed.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        API_TYPE = API_SEND_STATUS;
                        mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mChangeState1, mChangeState2, mChangeState3, mChangeState4, mChangeState5, mChangeState6);
                        String mResponse = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        callbackReturn(mResponse);
                    }
                } else {
                    if (mTryAttempt >= 60) {
                        mProgressDialog.dismiss();
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.controller_reponse_failed)).show();
                    } else {

                        // A failure flag set by SendSms ends polling with the dialog closed and no
                        // warning shown.
                        if (SendSms.smsFailed) {
                            mProgressDialog.dismiss();
                        } else {
                            CheckSMSReceived();
                        }

                    }
                }
            }
        };
        mHandler.postDelayed(r, 2000);
    }

    /**
     * Sets API_TYPE before running so that the reply routed to callbackReturn reaches
     * sendResponse. The background step rebuilds mSendData from the current fields and hands the
     * settings, received data, mode and command text to ServiceConnector.updateSetting.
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
            mSendData = getSendData(mTemplateType, mToggleCurrentStatus, mChangeState1, mChangeState2, mChangeState3, mChangeState4, mChangeState5, mChangeState6);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }
    }
}
