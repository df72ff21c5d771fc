/*
 * Shows one program's on/off toggle and its zone list, and sends the chosen command to the
 * controller. Fragment arguments and shared preferences supply the ids, the SMS command formats
 * and any saved state, and getZoneList fills arrayZone from the web service or, when offline, from
 * the local database. sendStatus builds the command string, then either dials the controller,
 * saves the state through the API or the database, or first pushes the command over a socket and
 * saves afterwards. Online and offline results both arrive in callbackReturn, which routes them by
 * API_TYPE, so each task sets API_TYPE in onPreExecute before its result can arrive.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.smart.drip.R;
import com.smart.drip.adapter.StandaloneAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for SettingsStandalone UI, fetch data from server and send details to server and
 * controller device using Sms, Socket
 */
public class SettingsStandalone extends Fragment implements View.OnClickListener,
        ServiceConnector.ServiceCallBack {

    /**
     * Request codes for callbackReturn, whose switch uses the literals 1 and 2, so these values
     * must stay equal to those cases.
     */
    public final int API_ZONE_LIST = 1;
    public final int API_SEND_STATUS = 2;
    /**
     * Selects how the next callbackReturn result is parsed; every task overwrites it in
     * onPreExecute, so only one request of either kind should be outstanding at a time.
     */
    public int API_TYPE = API_ZONE_LIST;
    Button btnSend;
    ListView lvNode;
    TextView tvProgramName, tvEmpty;
    Button btnZoneCancel, btnZoneSend;
    ProgressDialog mProgressDialog;
    ToggleButton tbBtn;
    /**
     * programFlag and the three sms strings come from getViewData; smsProgramON, smsProgramOFF and
     * smsZone are the S001, S002 and S003 entries of the SMS format JSON.
     */
    String mUserID, mShareUserID, mControllerID, programFlag = "",
            smsProgramON, smsProgramOFF, smsZone;
    Boolean isInternetPresent = false;
    /**
     * mSendData holds previously saved state JSON with a toggle status and zone list, and is empty
     * when nothing was saved; receivedData is replaced by the controller's socket reply before
     * saving.
     */
    String mControllerSimNumber = "", mMenuItem = "", mReferenceId = "",
            mTemplateJson = "", mTemplateType = "", mSmsFormat = "", mSendData = "",
            mData = "", mOperationMode = "", mSendSocketData = "", receivedData = "";
    /**
     * sendType 1 sends the program on/off command from the toggle and 2 sends a zone command;
     * onClick sets it before sendStatus, and getSendReponse reads it again to pick the toast text.
     */
    int mMenuSettingId = 0, sendType = 1;
    /**
     * True once the program is confirmed on; zone selection and zone send act only while both this
     * flag and the toggle are checked.
     */
    boolean istoggleState = false;
    /**
     * Sync flags passed to DataBaseHelper.updateSetting: mSync (0) after the server accepted the
     * data, mNotSync (1) when the data was only saved offline.
     */
    int mSync = 0, mNotSync = 1;
    InputMethodManager mInputMethodManager;
    StandaloneAdapter mAdapter;
    /**
     * Each map has the keys "zoneNumber" and "status", where status "1" means on and "0" off; the
     * adapter is given this same list, so edits here need notifyDataSetChanged to show.
     */
    ArrayList<HashMap<String, String>> arrayZone;
    StandaloneAdapter.StandaloneAdapterCallBack callBack;
    RelativeLayout rlView;
    SendSms smsObject;
    ConnectionDetector mConnectionDetector;
    ServiceConnector mServiceConnector;
    CommonMethods mCommonMethods;
    StartApplication mStartApplication;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_standalone, null);

        // Order matters: widgets and helper objects must exist before getIntentValues parses the
        // arguments, and getZoneList needs mConnectionDetector and the parsed programFlag.
        getWidgetConfiguration(mView);
        getObjectCreation();
        getIntentValues();
        getZoneList();
        // The callback is created last; the adapter that receives it is built only when a
        // zone-list response is parsed.
        getAdapterCallBack();

        return mView;
    }

    @Override
    public void onResume() {
        // Created here so that onPause can stop it; the lifecycle always runs onResume before
        // onPause.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    /**
     * Overridden method For Stop sms when Activity/Fragment Pause
     */
    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    /**
     * method To get the call back from the Adapter class
     */
    private void getAdapterCallBack() {

        // Keeps at most one zone on: when a zone is switched on while the program is on, every
        // other zone is set to "0". Example: zones "ZONE 1" to "ZONE 3", selecting ZONE 2 with
        // status "1" gives 0, 1, 0. Switching a zone off, or acting while the program is off,
        // changes nothing here.
        callBack = new StandaloneAdapter.StandaloneAdapterCallBack() {
            @Override
            public void doCallSend(int position, String zone, String status) {
                if (istoggleState && tbBtn.isChecked() && status.equals("1")) {
                    for (int j = 0; j < arrayZone.size(); j++) {
                        if (arrayZone.get(j).get("zoneNumber").equals(zone)) {
                            arrayZone.get(j).put("status", status);
                        } else {
                            arrayZone.get(j).put("status", "0");
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * method To get the zone list from web service based on conditions
     */
    private void getZoneList() {

        // Dismissed in getZoneListResponse, which both the online and offline paths reach.
        mProgressDialog = ProgressUtil.showDialog(getActivity(),
                getString(R.string.loading_message));

        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new ZoneList().execute();
        } else {
            new OfflineZoneList().execute();
        }
    }

    /**
     * method To declare the widgets of the Activity
     */
    private void getWidgetConfiguration(View rootView) {

        btnZoneCancel = (Button) rootView.findViewById(R.id.btn_zone_cancel);
        btnZoneSend = (Button) rootView.findViewById(R.id.btn_zone_send);
        btnSend = (Button) rootView.findViewById(R.id.btn_send_type1);
        tbBtn = (ToggleButton) rootView.findViewById(R.id.img_toggle_type1);
        tvProgramName = (TextView) rootView.findViewById(R.id.tv_program_name);
        lvNode = (ListView) rootView.findViewById(R.id.list_view);
        tvEmpty = (TextView) rootView.findViewById(R.id.tv_empty_txt);
        rlView = (RelativeLayout) rootView.findViewById(R.id.view_lay);

        tbBtn.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnZoneSend.setOnClickListener(this);
        btnZoneCancel.setOnClickListener(this);
        // Hidden until a zone list loads with code 200.
        rlView.setVisibility(View.GONE);

    }

    /**
     * Method to create the objects of the classes for accessing property and methods
     */
    private void getObjectCreation() {

        mServiceConnector = new ServiceConnector();
        // Registers this fragment so ServiceConnector hands online responses to callbackReturn.
        mServiceConnector.registerCallback(this);

        mConnectionDetector = new ConnectionDetector(getActivity());
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();

        mInputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        arrayZone = new ArrayList<HashMap<String, String>>();
    }

    /**
     * method to get data from shared preference
     */
    private void getIntentValues() {

        // Each id falls back to "0" when no value is stored.
        mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");

        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        // Defaults to "SMS"; sendStatus compares it with string resources to pick the send path.
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");

        // If there are no arguments, the exception is caught and logged and the fields keep their
        // defaults, mostly empty strings.
        try {
            mData = getArguments().getString("data");
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }
    }

    /**
     * method To get menu, templateJson , templateType from the tab
     *
     * @param data the json data passed in the fragment arguments
     */
    private void getViewData(String data) {

        try {
            // Keys come from StartApplication fields and are read in order, so a missing key stops
            // parsing there; for example a missing programFlag also leaves smsProgramON,
            // smsProgramOFF and smsZone null.
            JSONObject jsonObj = new JSONObject(data);
            mReferenceId = jsonObj.getString(mStartApplication.referenceId);
            mMenuItem = jsonObj.getString(mStartApplication.menuItem);
            mMenuSettingId = jsonObj.getInt(mStartApplication.menuSettingId);
            mTemplateJson = jsonObj.getString(mStartApplication.templateJson);
            receivedData = jsonObj.getString(mStartApplication.receivedData);
            mSmsFormat = jsonObj.getString(mStartApplication.smsFormat);
            mTemplateType = jsonObj.getString(mStartApplication.templateType);
            mSendData = jsonObj.getString(mStartApplication.sendData);
            programFlag = jsonObj.getString(mStartApplication.programFlag);

            // The SMS format is itself a JSON string nested in the arguments.
            JSONObject sms = new JSONObject(mSmsFormat);

            smsProgramON = sms.getString("S001");
            smsProgramOFF = sms.getString("S002");
            smsZone = sms.getString("S003");

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    /**
     * method To send status to controller Ex: Program ON, OFF and zones Status
     */
    private void sendStatus() {

        // For sendType 1 the toggle state at send time picks the ON or OFF command.
        if (sendType == 1) {
            if (tbBtn.isChecked()) {
                mSendSocketData = smsProgramON;
            } else {
                mSendSocketData = smsProgramOFF;
            }
        } else {
            // For sendType 2 the command becomes smsZone + "," + number + ",ON,". Example: "ZONE
            // 3" with status "1" gives smsZone + ",3,ON,". If several zones are "1" the last one
            // wins; if none is, mSendSocketData keeps its previous value.
            for (int i = 0; i < arrayZone.size(); i++) {
                HashMap<String, String> map = arrayZone.get(i);
                String zone = map.get("zoneNumber");
                String status = map.get("status");
                if (status.equals("1")) {
                    zone = zone.replace("ZONE ", "");
                    mSendSocketData = smsZone + "," + zone + ",ON,";
                }
            }
        }

        // Voice-call mode only dials the controller's SIM number; no progress dialog is shown and
        // no state is saved.
        if (mOperationMode.equals(getString(R.string.voicecall))) {
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        } else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {

            // SMS mode saves the state through the API or the database; getSendReponse dismisses
            // this dialog.
            mProgressDialog = ProgressUtil.showDialog(getActivity(),
                    getString(R.string.loading_message));
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                new SendStatus().execute();
            } else {
                new OfflineSendStatus().execute();
            }
        } else if (mOperationMode.equals(getActivity().getString(R.string.wap))
                || mOperationMode.equals(getActivity().getString(R.string.wps))) {

            // Do background Operation For Socket
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            // Socket mode sends the command first; SendSocketData checks connectivity again after
            // the reply before saving.
            mProgressDialog = ProgressUtil.showDialog(getActivity(),
                    getString(R.string.loading_message));
            new SendSocketData().execute();
        }
    }

    /**
     * Overridden method for implement the setOnClickListener For Activity Widgets
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_send_type1:
                // The toggle's own send button always sends the program on/off command.
                sendType = 1;
                sendStatus();
                break;

            case R.id.btn_zone_cancel:
                hideSoftInput(v);
                // Cancel closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;

            case R.id.btn_zone_send:

                // A zone command is sent only while the program is on and confirmed on; otherwise
                // the click does nothing.
                sendType = 2;
                if (istoggleState && tbBtn.isChecked()) {
                    sendStatus();
                }
                break;

            case R.id.img_toggle_type1:

                // Switching the toggle off clears every zone status locally, while switching it on
                // changes nothing until Send is pressed; the size check skips the refresh when no
                // zones were loaded.
                if (!tbBtn.isChecked()) {
                    for (int j = 0; j < arrayZone.size(); j++) {
                        arrayZone.get(j).put("status", "0");
                    }
                    if (arrayZone.size() > 0) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Method to Hide Software Key Board
     */
    private void hideSoftInput(View v) {

        // Hides the keyboard only if an input field is currently accepting text.
        if (mInputMethodManager.isAcceptingText()) {
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Overridden method to get response of api's response json
     */
    @Override
    public void callbackReturn(String result) {

        // Case 1 is API_ZONE_LIST and case 2 is API_SEND_STATUS.
        switch (API_TYPE) {
            case 1:
                getZoneListResponse(result);
                break;
            case 2:
                getSendReponse(result);
                break;
        }
    }

    /**
     * Method to get zones from api
     */
    private void getZoneListResponse(String result) {

        mProgressDialog.dismiss();
        StartApplication mApplication = new StartApplication();
        try {
            JSONObject jsonObj = new JSONObject(result);
            int Code = jsonObj.getInt(mApplication.code);
            String Message = jsonObj.getString(mApplication.message);

            // Only code 200 fills the list; 502 and every other code show the server message in
            // tvEmpty instead.
            if (Code == 200) {

                String Data = jsonObj.getString(mApplication.data);
                JSONObject json = new JSONObject(Data);

                String Name = json.getString(mApplication.Name);
                tvProgramName.setText(Name);

                String zoneList = json.getString(mApplication.zoneList);

                JSONArray jsonarray = new JSONArray(zoneList);

                // With no saved state, statuses come straight from the server and the program is
                // treated as not confirmed on.
                if (mSendData.equals("")) {
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject response = jsonarray.getJSONObject(i);

                        String zoneNumber = response.getString(mApplication.zoneNumber);
                        String status = response.getString(mApplication.status);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("zoneNumber", zoneNumber);
                        map.put("status", status);
                        arrayZone.add(map);
                    }
                    istoggleState = false;
                } else {
                    // Saved state overrides the server: toggleStatus sets the toggle, and each
                    // zone takes the saved status of the same zone number. Example: server ZONE 2
                    // "0" and saved ZONE 2 "1" show as "1". Zones absent from the saved list keep
                    // the server status, saved zones unknown to the server are ignored, and an
                    // empty server list leaves the toggle untouched.
                    istoggleState = false;
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject response = jsonarray.getJSONObject(i);

                        String zoneNumber = response.getString(mApplication.zoneNumber);
                        String status = response.getString(mApplication.status);

                        JSONObject sendJsonObj = new JSONObject(mSendData);
                        sendJsonObj.getString(mApplication.zoneList);
                        String toggleStatus = sendJsonObj.getString(mApplication.toggleStatus);

                        if (toggleStatus.equals("0")) {
                            tbBtn.setChecked(false);
                        } else {
                            tbBtn.setChecked(true);
                            istoggleState = true;
                        }

                        String zoneList1 = sendJsonObj.getString(mApplication.zoneList);

                        JSONArray jsonarray1 = new JSONArray(zoneList1);

                        for (int j = 0; j < jsonarray1.length(); j++) {
                            JSONObject response2 = jsonarray1.getJSONObject(j);

                            String zone = response2.getString(mApplication.zoneNumber);

                            if (zone.equals(zoneNumber)) {
                                status = response2.getString(mApplication.status);
                            }
                        }

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("zoneNumber", zoneNumber);
                        map.put("status", status);
                        arrayZone.add(map);
                    }
                }

                // arrayZone is not cleared before this, so each successful load appends to the
                // existing rows.
                mAdapter = new StandaloneAdapter(getActivity(),
                        callBack, arrayZone);
                lvNode.setAdapter(mAdapter);
                // Sizes the list to its rows, as it sits inside a larger layout.
                CommonMethods.setDynamicHeight(lvNode);
                tvEmpty.setVisibility(View.GONE);
                rlView.setVisibility(View.VISIBLE);
            } else if (Code == 502) {
                tvEmpty.setVisibility(View.VISIBLE);
                rlView.setVisibility(View.GONE);
                tvEmpty.setText(Message);
            } else {
                tvEmpty.setVisibility(View.VISIBLE);
                rlView.setVisibility(View.GONE);
                tvEmpty.setText(Message);
            }
        } catch (JSONException e) {
            // A malformed response shows the parser's message in place of the list.
            tvEmpty.setVisibility(View.VISIBLE);
            rlView.setVisibility(View.GONE);
            tvEmpty.setText(e.getMessage());
        }
    }

    /**
     * Method to get send status response from api
     */
    private void getSendReponse(String result) {

        // Dismisses the dialog shown in sendStatus.
        mProgressDialog.dismiss();
        StartApplication mApplication = new StartApplication();
        try {
            JSONObject jsonObj = new JSONObject(result);
            int Code = jsonObj.getInt(mApplication.code);
            String Message = jsonObj.getString(mApplication.message);

            if (Code == 200) {

                // On success, the confirmed program state becomes whatever the toggle now shows.
                istoggleState = tbBtn.isChecked();

                if (sendType == 1) {
                    if (tbBtn.isChecked()) {
                        // Stores whether the program is on under "currentProgram", 1 for on and 0
                        // for off.
                        PreferenceConnector.writeInteger(getActivity(), "currentProgram", 1);
                        SendSms.sendToastSms(getActivity(), mMenuItem
                                + getString(R.string.on_sms_sent));
                    } else {
                        PreferenceConnector.writeInteger(getActivity(), "currentProgram", 0);
                        SendSms.sendToastSms(getActivity(), mMenuItem
                                + getString(R.string.off_sms_sent));
                    }
                } else {
                    SendSms.sendToastSms(getActivity(), mMenuItem
                            + getString(R.string.juz_sms_sent));
                }

                // When online, the local copy is rewritten with mSync; the offline path has
                // already stored it with mNotSync in OfflineSendStatus.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    String sendData = getSendData();
                    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
                            mReferenceId, String.valueOf(mMenuSettingId), sendData, receivedData,
                            mSmsFormat, mSync);
                }

            } else if (Code == 502) {
                // On failure the toggle is flipped back and the confirmed state follows it.
                // Example: switched on (checked) and answered 502 gives an unchecked toggle and
                // istoggleState false. This also happens after a zone send, where it flips the
                // program toggle.
                istoggleState = !tbBtn.isChecked();
                tbBtn.setChecked(!tbBtn.isChecked());
                new AlertDialogView(getActivity(), getString(R.string.warning),
                        Message).show();
            } else {
                istoggleState = !tbBtn.isChecked();
                tbBtn.setChecked(!tbBtn.isChecked());
                new AlertDialogView(getActivity(), getString(R.string.warning),
                        Message).show();
            }
        } catch (JSONException e) {
            istoggleState = !tbBtn.isChecked();
            tbBtn.setChecked(!tbBtn.isChecked());
            new AlertDialogView(getActivity(), getString(R.string.warning),
                    e.getMessage()).show();
        }
    }

    /**
     * method To return the status array with status ON and OFF
     */
    private String getSendData() {

        // Builds the state JSON that getZoneListResponse later reads back as mSendData: a toggle
        // status, type "21" and one zoneNumber/status entry per zone. Example: toggle on and zones
        // with "0" and "1" give toggleStatus "1" and two entries. On JSONException the object
        // holds whatever was added before the failure.
        StartApplication mApplication = new StartApplication();
        JSONArray js = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        try {
            for (int i = 0; i < arrayZone.size(); i++) {
                JSONObject json = new JSONObject();
                HashMap<String, String> map = arrayZone.get(i);
                String zone = map.get("zoneNumber");
                String status = map.get("status");
                json.put(mApplication.zoneNumber, zone);
                json.put(mApplication.status, status);
                js.put(json);
            }
            String toggleStatus;
            if (tbBtn.isChecked()) {
                toggleStatus = "1";
            } else {
                toggleStatus = "0";
            }

            jsonObj.put(mApplication.toggleStatus, toggleStatus);
            jsonObj.put(mApplication.type, "21");
            jsonObj.put(mApplication.zoneList, js);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        return jsonObj.toString();
    }

    /**
     * Async task class to send data to controller through socket and get response from controller
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread and returns the controller's reply as a JSON string
            // carrying a code and message.
            String Data = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
            return Data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            StartApplication startAppl = new StartApplication();

            try {
                JSONObject jObj = new JSONObject(result);
                int Code = jObj.getInt(startAppl.code);

                if (Code == 200) {

                    String Message = jObj.getString(startAppl.message);
                    // The controller's reply is kept as receivedData so that it is saved along
                    // with the new state.
                    receivedData = Message;
                    Log.i("AFTER RESPONSE", "\n" + Message);
                    // The progress dialog stays open; the chained save task's result reaches
                    // getSendReponse, which dismisses it.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();

                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        new OfflineSendStatus().execute();
                    }

                } else {
                    // On a failed socket reply nothing is saved and the toggle is not reverted.
                    mProgressDialog.dismiss();
                    String Message = jObj.getString(startAppl.message);

                    new AlertDialogView(getActivity(), getString(R.string.warning),
                            Message).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning),
                        e.getMessage()).show();
            }
        }
    }

    /**
     * Async task class to get program zones from database
     */
    private class OfflineZoneList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the background work so the database result is parsed as a zone list.
            API_TYPE = API_ZONE_LIST;
        }

        @Override
        protected String doInBackground(String... params) {

            // Returns a JSON string in the same code/message/data shape as the web service, so
            // getZoneListResponse handles both.
            return DataBaseHelper.getStandAlone(getActivity(), mUserID, mControllerID, programFlag);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so callbackReturn can update the views directly.
            super.onPostExecute(result);

            callbackReturn(result);
        }
    }

    /**
     * Async task class to get program zones from api
     */
    private class ZoneList extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_ZONE_LIST;
        }

        @Override
        protected Void doInBackground(String... params) {

            // No onPostExecute; the response arrives through the callback registered in
            // getObjectCreation.
            mServiceConnector.getZones(mUserID, mShareUserID, mControllerID);
            return null;
        }
    }

    /**
     * Async task class to send program data to database
     */
    private class OfflineSendStatus extends AsyncTask<String, Void, String> {

        JSONObject jsonObject = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected String doInBackground(String... params) {

            // Saves locally with mNotSync, and the returned string is parsed as a send response,
            // so it must carry a code and message.
            String sendData = getSendData();
            return DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
                    mReferenceId, String.valueOf(mMenuSettingId), sendData,
                    receivedData, mSmsFormat, mNotSync);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            callbackReturn(result);
        }
    }

    /**
     * Async task class to send program data to api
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

            String sendData = getSendData();
            // Sends the raw controller command and operation mode together with the state JSON and
            // the controller reply.
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID,
                    mReferenceId, String.valueOf(mMenuSettingId), sendData,
                    receivedData, mOperationMode, mSendSocketData);
            return null;
        }
    }
}
