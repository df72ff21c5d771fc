/*
 * Shows the zones of one zone set (time, liters and zone number per row) for a program, lets the
 * user edit them, and sends or queries that setting through the controller and the server.
 * onCreate builds the views and the adapter callback, then getViewData merges the zone-set
 * defaults from the intent with any saved send data into mZonesArray. The Send and View buttons
 * set mSendType and call sendStatus, which builds the controller command in mSendSocketData and
 * dispatches by operation mode: voice call, SMS with reply polling, or Wi-Fi socket tasks. Replies
 * end in callbackReturn, either from the ServiceConnector callback or from a local DataBaseHelper
 * result when offline, and it dismisses the shared progress dialog.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.adapter.ZoneListFlowBasedAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.Zones;
import com.smart.drip.sms.SendSms;
import com.smart.drip.sms.WifiSocket;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with ServiceConnector in getObjectConfiguration, so server results arrive in
 * callbackReturn.
 */
public class ZoneListsFlowBased extends AppBaseActivity implements ServiceConnector.ServiceCallBack, View.OnClickListener {
    ListView lvZonesets;
    TextView tvPageHeader, tvSubheadingTxt;
    StartApplication mStartApplication;
    ServiceConnector mServiceConnector;
    int mMenuSettingId;
    /**
     * mMenuSettingId, mReferenceId, mMenuItem and mSmsFormat come from the mData extra; smsSend
     * and smsView are the send and view command prefixes read from the SMS format JSON.
     */
    String mReferenceId, mSendData, mMenuItem, mResponse, smsSend, smsView, mControllerSimNumber;
    /**
     * mSendSocketData holds the full controller command built by sendStatus; the socket tasks send
     * it and SendStatus forwards it to the server.
     */
    String mUserID = "", mShareUserID = "", mControllerID = "", mData, mSmsFormat, mSendSocketData = "";
    Boolean isInternetPresent = false;
    SendSms smsObject;
    Button btnCancel, btnSend, btnView;
    ImageView ivBackIcon;
    ConnectionDetector mConnectionDetector;
    LinearLayout llMsgView;
    TextView tvResponseMessage;
    /**
     * Parsed from mResponse in getViewData; getSendData later rewrites its zone lists in place, so
     * edits carry over between calls.
     */
    JSONArray mAllZoneSet = null;
    /**
     * Counts scheduled polls in CheckSMSRececived; sendToCotroller resets it to 0 before each
     * polling run.
     */
    int mTryAttempt = 0;
    private final Handler mHandler = new Handler();
    /**
     * Latest controller reply (SMS body or socket message); it is saved with every updateSetting
     * call.
     */
    String mReceivedData = "";
    boolean isAPIcalling = false;
    /**
     * mSendType is "1" for Send and "2" for View; it is set in onClick and steers sendStatus, the
     * reply handlers and the toast text.
     */
    String mTemplateJson, mTemplateType, mSendType, mPageHeader, mProgramId, Type;
    ProgressDialog mProgressDialog;
    /**
     * Rows shown by the adapter; setZoneData edits them by position and sendStatus reads their
     * liters.
     */
    ArrayList<Zones> mZonesArray;
    /**
     * mSync (0) is passed to DataBaseHelper.updateSetting when online and mNotSync (1) when the
     * data is stored without a connection.
     */
    int mSync = 0;
    int mNotSync = 1;
    ZoneListFlowBasedAdapter mAdapter;
    ZoneListFlowBasedAdapter.ZoneListCallBack mCallBack;
    CommonMethods mCommonMethods;
    /**
     * Defaults to "SMS" when the preference is missing; it is compared with the voicecall, sms,
     * wap and wps strings in sendStatus.
     */
    String mOperationMode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: getCallBack must run before getIntentValues, because getViewData and
        // loadZoneList pass mCallBack to the adapter, and the widgets must exist before
        // getIntentValues sets the header texts.
        getLayoutConfiguration();
        getObjectConfiguration();
        getWidgetConfiguration();
        getCallBack();
        getIntentValues();
    }

    private void getLayoutConfiguration() {
        setContentView(R.layout.activity_zone_lists_flow_based);
    }

    private void getObjectConfiguration() {
        mZonesArray = new ArrayList<>();
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(this);
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();
        smsObject = new SendSms(this);
    }

    @Override
    protected void onStop() {
        // Passes the activity to smsObject.stopSms whenever it leaves the foreground.
        smsObject.stopSms(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable on mHandler, including a scheduled reply
        // poll.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void getWidgetConfiguration() {
        lvZonesets = (ListView) findViewById(R.id.lv_zonesets);
        tvPageHeader = (TextView) findViewById(R.id.tv_page_header);
        tvSubheadingTxt = (TextView) findViewById(R.id.tv_subheading_txt);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnView = (Button) findViewById(R.id.btn_view);
        ivBackIcon = (ImageView) findViewById(R.id.iv_back_icon);
        ivBackIcon.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnView.setOnClickListener(this);
        llMsgView = (LinearLayout) findViewById(R.id.ll_bottom_msg_view);
        // The reply panel stays hidden until a View reply or an error message arrives.
        llMsgView.setVisibility(View.GONE);
        tvResponseMessage = (TextView) findViewById(R.id.tv_messgae);
    }

    private void getIntentValues() {
        // Missing ids fall back to "0".
        mUserID = PreferenceConnector.readString(this, "user_id", "0");
        mShareUserID = PreferenceConnector.readString(this, "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(this, "controllerId", "0");

        Intent mIntent = getIntent();
        Type = getIntent().getStringExtra("type");
        mProgramId = getIntent().getStringExtra("pro_id");
        mData = mIntent.getStringExtra("mData");
        mPageHeader = mIntent.getStringExtra("pageHeading");
        mResponse = mIntent.getStringExtra("mResponse");
        System.out.println("mResponses" + mResponse);
        String proName = getIntent().getStringExtra("pro_name");
        // The pageHeading and pro_name extras must be present, because they are upper-cased
        // without a null check.
        tvPageHeader.setText(mPageHeader.toUpperCase());
        String fert = PreferenceConnector.readString(this, "fertilizerName", "");
        mOperationMode = PreferenceConnector.readString(this, "operationMode", "SMS");

        // The fertilizer name is added to the subheading only when one is stored and Type is "2";
        // Type "1" or no stored name shows just the program name.
        if (!fert.equals("") && !Type.equals("1")) {
            if (Type.equals("2"))
                tvSubheadingTxt.setText(proName.toUpperCase() + " - " + fert);
        } else
            tvSubheadingTxt.setText(proName.toUpperCase());
        mControllerSimNumber = PreferenceConnector.readString(ZoneListsFlowBased.this, "controllerSimNumber", "");
        try {
            // getViewData only catches JSONException, so other runtime failures are logged here
            // and the list stays empty.
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }
    }

    private void sendStatus() {
        // The zone code is the header with "ZONE SET " removed, padded to two characters; for
        // example "Zone Set 3" becomes "3" and then "03", while "12" is left unchanged.
        String proId = mProgramId, zone = tvPageHeader.getText().toString().toUpperCase().replaceAll("ZONE SET ", "");
        if (zone.length() == 1)
            zone = "0" + zone;
        StringBuffer buffer = new StringBuffer();
        // Always writes exactly eight comma-separated fields, with no comma after the last one;
        // rows past index 7 are ignored.
        for (int i = 0; i < 8; i++)
            try {
                String value = mZonesArray.get(i).getmLiters();
                // An empty or "0" liter value becomes "00000"; any other value is passed to
                // addEmpty with width 5 and fill "0".
                switch (value) {
                    case "":
                        if (i == 7)
                            buffer.append("00000");
                        else
                            buffer.append("00000,");
                        break;
                    case "0":
                        if (i == 7)
                            buffer.append("00000");
                        else
                            buffer.append("00000,");
                        break;
                    default:
                        value = mCommonMethods.addEmpty(value, 5, "0");
                        if (i == 7)
                            buffer.append(value);
                        else
                            buffer.append(value + ",");
                        break;
                }
            } catch (IndexOutOfBoundsException e) {
                // With fewer than eight rows, each missing slot is filled with "00000"; for
                // example three rows give three fields from the list plus five "00000" fields.
                if (i == 7)
                    buffer.append("00000");
                else
                    buffer.append("00000,");
            }
        String fert = PreferenceConnector.readString(this, "fertilizerName", "");
        // Send commands are prefix + program id + zone + "," + the liter fields; View commands
        // omit the comma and the fields. The fertilizer form inserts "F" and the fertilizer name
        // after the program id.
        if (!fert.equals("") && !Type.equals("1")) {
            if (Type.equals("2")) {
                // Only the part after "FERTILIZER " goes into the command.
                fert = fert.replaceAll("FERTILIZER ", "");
                if (mSendType.equals("1"))
                    mSendSocketData = smsSend + proId + "F" + fert + zone + "," + buffer.toString();
                else
                    mSendSocketData = smsView + proId + "F" + fert + zone;
            }
        } else {
            if (mSendType.equals("1"))
                mSendSocketData = smsSend + proId + zone + "," + buffer.toString();
            else
                mSendSocketData = smsView + proId + zone;
        }
        // Voice-call mode only hands off to voiceCallOperationMode, with no progress dialog or
        // reply handling here.
        if (mOperationMode.equals(getString(R.string.voicecall)))
            mCommonMethods.voiceCallOperationMode(ZoneListsFlowBased.this, mControllerSimNumber);
        else if (mOperationMode.equals(getString(R.string.sms))) {
            // In SMS mode, Send goes to the server when online, while View goes through
            // sendToCotroller, which waits for the controller's SMS reply.
            if (mSendType.equals("1")) {
                mProgressDialog = ProgressUtil.showDialog(ZoneListsFlowBased.this, getString(R.string.loading_message));
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent)
                    new SendStatus().execute();
                else {
                    // Offline Send stores the rebuilt zone sets locally as not synced and feeds
                    // the database result straight to callbackReturn.
                    mSendData = getSendData(ZoneListFlowBasedAdapter.mZones);
                    String mResult = DataBaseHelper.updateSetting(this, mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                    callbackReturn(mResult);
                }
            } else
                sendToCotroller();
        } else if (mOperationMode.equals(getString(R.string.wap)) || mOperationMode.equals(getString(R.string.wps))) {
            // Wi-Fi modes send mSendSocketData over the socket whether or not internet is present;
            // the connectivity check here only refreshes isInternetPresent.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            mProgressDialog = ProgressUtil.showDialog(ZoneListsFlowBased.this, getString(R.string.loading_message));
            if (mSendType.equals("1"))
                new SendSocketData().execute();
            else
                new ViewSocketData().execute();
        }
    }

    private void sendToCotroller() {
        // Both reply flags are cleared first, so a reply stored earlier cannot be read as the
        // answer to this request.
        PreferenceConnector.writeBoolean(getApplicationContext(), "smsReceived", false);
        PreferenceConnector.writeString(getApplicationContext(), "smsBody", "");
        mProgressDialog = ProgressUtil.showDialog(ZoneListsFlowBased.this, getString(R.string.loading_message));
        // The server call runs alongside the polling and does not replace it.
        if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
        // Resetting before the first poll gives each request the full 60-poll window.
        mTryAttempt = 0;
        CheckSMSRececived();
    }

    // Polls every 2 seconds for the controller's SMS reply, giving up after 60 attempts
    private void CheckSMSRececived() {
        mTryAttempt++;
        Log.i(mMenuItem, "" + mTryAttempt);
        // mHandler is bound to the main looper, so the runnable can touch views; onDestroy ends
        // the polling.
        Runnable runnable = new Runnable() {
            public void run() {
                // The smsReceived flag and smsBody are read from shared preferences, where the
                // incoming reply is stored, and the body is cleared at once so it is handled only
                // once.
                boolean received = PreferenceConnector.readBoolean(getApplicationContext(), "smsReceived", false);
                if (received) {
                    String smsBody = PreferenceConnector.readString(getApplicationContext(), "smsBody", "");
                    PreferenceConnector.writeString(getApplicationContext(), "smsBody", "");
                    if (!smsBody.equals("")) {
                        // The reply is shown on screen only for View; for Send it is just kept in
                        // mReceivedData.
                        if (!mSendType.equals("1")) {
                            llMsgView.setVisibility(View.VISIBLE);
                            tvResponseMessage.setText(smsBody);
                        }
                        mReceivedData = smsBody;
                    }
                    // After a reply, the result is synced to the server when online, or stored
                    // locally as not synced and reported through callbackReturn.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent)
                        new SendStatus().execute();
                    else {
                        if (mSendType.equals("1"))
                            mSendData = getSendData(ZoneListFlowBasedAdapter.mZones);
                        String mResult = DataBaseHelper.updateSetting(ZoneListsFlowBased.this, mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        callbackReturn(mResult);
                    }
                } else if (mTryAttempt >= 60) {
                    mProgressDialog.dismiss();
                    String alert = getString(R.string.warning), message = getString(R.string.controller_reponse_failed);
                    new AlertDialogView(ZoneListsFlowBased.this, alert, message).show();
                } else if (SendSms.smsFailed)
                    mProgressDialog.dismiss();
                else
                    CheckSMSRececived();
            }
        };
        // Each poll schedules the next one only after checking, so at most one poll is pending at
        // a time.
        mHandler.postDelayed(runnable, 2000L);
    }

    private void getViewData(String data) {
        mStartApplication = new StartApplication();
        JSONObject mJsonValues;
        try {
            // mData must be a JSON object holding the menu setting keys named by StartApplication;
            // a missing key throws and skips the rest of this method.
            mJsonValues = new JSONObject(data);
            System.out.println("mJsonValues " + mJsonValues);
            mMenuSettingId = mJsonValues.getInt(mStartApplication.menuSettingId);
            mReferenceId = mJsonValues.getString(mStartApplication.referenceId);
            mMenuItem = mJsonValues.getString(mStartApplication.menuItem);
            mSmsFormat = mJsonValues.getString(mStartApplication.smsFormat);
            mTemplateJson = mJsonValues.getString(mStartApplication.templateJson);
            mTemplateType = mJsonValues.getString(mStartApplication.templateType);
            mSendData = mJsonValues.getString(mStartApplication.sendData);
            // mResponse holds all zone sets for the program; entries that carry the Name key are
            // not zone sets and are skipped everywhere.
            mAllZoneSet = new JSONArray(mResponse);
            // With no saved send data, the defaults from mResponse are listed as they are.
            if (mSendData.equals(""))
                loadZoneList(mResponse);
            else {
                StartApplication startApplication = new StartApplication();
                for (int i = 0; i < mAllZoneSet.length(); i++) {
                    JSONObject mJsonZoneSet = mAllZoneSet.getJSONObject(i);
                    if (!(mJsonZoneSet.has(startApplication.Name))) {
                        String zonset = mJsonZoneSet.getString(startApplication.zoneSet);
                        JSONArray mJsonZoneList = mJsonZoneSet.getJSONArray(startApplication.zoneList);
                        // Only the zone set whose name equals the page heading is loaded.
                        if (zonset.equals(mPageHeader)) {
                            JSONArray sendDataArray = new JSONArray(mSendData);
                            for (int j = 0; j < sendDataArray.length(); j++) {
                                JSONObject json = sendDataArray.getJSONObject(j);
                                if (!json.has(startApplication.Name)) {
                                    String zone = json.getString(startApplication.zoneSet);
                                    // For each default zone, saved rows with the same zone number
                                    // are used in its place; for example defaults for zones 1, 2
                                    // and 3 with only zone 2 saved give default 1, saved 2,
                                    // default 3.
                                    if (zonset.equals(zone) && zone.equals(mPageHeader)) {
                                        for (int k = 0; k < mJsonZoneList.length(); k++) {
                                            JSONObject mZoneObject = mJsonZoneList.getJSONObject(k);
                                            String Timed = mZoneObject.getString(startApplication.Time);
                                            String Litersd = mZoneObject.getString(startApplication.Liters);
                                            String zoneNumberd = mZoneObject.getString(startApplication.zoneNumber);
                                            JSONArray sendzoneList = json.getJSONArray(startApplication.zoneList);
                                            // Stays true while no saved entry matches this zone number
                                            boolean flga = true;
                                            for (int l = 0; l < sendzoneList.length(); l++) {
                                                String Time = sendzoneList.getJSONObject(l).getString(startApplication.Time);
                                                String Liters = sendzoneList.getJSONObject(l).getString(startApplication.Liters);
                                                String zoneNumber = sendzoneList.getJSONObject(l).getString(startApplication.zoneNumber);
                                                // Every saved row with a matching number is added,
                                                // so a number repeated in the saved list yields
                                                // several rows.
                                                if (zoneNumber.equals(zoneNumberd)) {
                                                    flga = false;
                                                    mZonesArray.add(new Zones(Time,
                                                            Liters, zoneNumber));
                                                }
                                            }
                                            if (flga) {
                                                mZonesArray.add(new Zones(Timed,
                                                        Litersd, zoneNumberd));
                                            }
                                        }
                                    }
                                }
                            }
                            // If the saved data has no entry for this zone set, the defaults are
                            // used instead.
                            if (mZonesArray.size() == 0) {
                                for (int k = 0; k < mJsonZoneList.length(); k++) {
                                    JSONObject json = mJsonZoneList.getJSONObject(k);
                                    String Time = json.getString(startApplication.Time);
                                    String Liters = json.getString(startApplication.Liters);
                                    String zoneSettingId1 = json.getString(startApplication.zoneNumber);
                                    mZonesArray.add(new Zones(Time,
                                            Liters, zoneSettingId1));
                                }
                            }
                        }
                    }
                }
                // The adapter is attached only when at least one row was built.
                if (mZonesArray.size() > 0) {
                    mAdapter = new ZoneListFlowBasedAdapter(this, mZonesArray, mCallBack);
                    lvZonesets.setAdapter(mAdapter);
                    CommonMethods.setDynamicHeight(lvZonesets);
                }
            }
            // Which prefix pair is read follows the same fertilizer and Type rule as the
            // subheading; a missing key throws JSONException and leaves smsSend and smsView unset.
            JSONObject jsonSMSFormat = new JSONObject(mSmsFormat);
            String fert = PreferenceConnector.readString(this, "fertilizerName", "");
            if (!fert.equals("") && !Type.equals("1")) {
                if (Type.equals("2")) {
                    smsSend = jsonSMSFormat.getString("FT001");
                    smsView = jsonSMSFormat.getString("FT002");
                }
            } else {
                smsSend = jsonSMSFormat.getString("P1001");
                smsView = jsonSMSFormat.getString("P1002");
            }
            // When online, the loaded setting is written locally as synced.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent)
                DataBaseHelper.updateSetting(this, mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
        } catch (JSONException e) {
            Log.i("Exception", e.getMessage());
        }
    }

    private void loadZoneList(String data) {
        StartApplication startApplication = new StartApplication();
        try {
            // This local array shadows the mAllZoneSet field, so the field is not changed here.
            JSONArray mAllZoneSet = new JSONArray(data);
            for (int i = 0; i < mAllZoneSet.length(); i++) {
                JSONObject json = mAllZoneSet.getJSONObject(i);
                if (!(json.has(startApplication.Name))) {
                    JSONArray mZoneList = json.getJSONArray(startApplication.zoneList);
                    String zoneSet = json.getString(startApplication.zoneSet);
                    if (zoneSet.equals(mPageHeader)) {
                        for (int j = 0; j < mZoneList.length(); j++) {
                            String Time = mZoneList.getJSONObject(j).getString(startApplication.Time);
                            String Liters = mZoneList.getJSONObject(j).getString(startApplication.Liters);
                            String zoneSettingId = mZoneList.getJSONObject(j).getString(startApplication.zoneNumber);
                            mZonesArray.add(new Zones(Time, Liters, zoneSettingId));
                        }
                    }
                }
            }
            // Unlike the merge path, the adapter is attached even when no rows matched.
            mAdapter = new ZoneListFlowBasedAdapter(this, mZonesArray, mCallBack);
            lvZonesets.setAdapter(mAdapter);
            CommonMethods.setDynamicHeight(lvZonesets);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getCallBack() {
        // The adapter reports an edited row by position; the values are written into mZonesArray
        // and the list is redrawn.
        mCallBack = new ZoneListFlowBasedAdapter.ZoneListCallBack() {
            @Override
            public void setZoneData(String zone, String time, String liters, int pos) {
                mZonesArray.get(pos).setmZoneNumber(zone);
                mZonesArray.get(pos).setmTime(time);
                mZonesArray.get(pos).setmLiters(liters);
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                onBackPressed();
                break;
            case R.id.iv_back_icon:
                onBackPressed();
                break;
            case R.id.btn_send:
                mSendType = "1";
                // Send needs at least one row whose liters are neither empty nor "0"; otherwise a
                // warning is shown and nothing is sent.
                boolean isempty = false;
                for (int i = 0; i < mZonesArray.size(); i++) {
                    if (!mZonesArray.get(i).getmLiters().equals("") && !mZonesArray.get(i).getmLiters().equals("0"))
                        isempty = true;
                }
                if (isempty)
                    sendStatus();
                else
                    new AlertDialogView(ZoneListsFlowBased.this, getString(R.string.warning), getString(R.string.smsEmpty)).show();
                break;
            case R.id.btn_view:
                mSendType = "2";
                // View runs only when saved send data exists; otherwise the tap does nothing.
                if (!mSendData.equals("")) {
                    sendStatus();
                }
                break;
            default:
                break;
        }
    }

    private String getSendData(ArrayList<Zones> zonesList) {
        StartApplication startApplication = new StartApplication();
        // jsonArray holds the current rows as objects with zone number, liters and time.
        org.json.JSONArray jsonArray = new org.json.JSONArray();
        org.json.JSONArray jsonArray2 = new org.json.JSONArray();
        try {
            JSONObject mZoneObject = null;
            for (int i = 0; i < zonesList.size(); i++) {
                mZoneObject = new JSONObject();
                mZoneObject.put(startApplication.zoneNumber, zonesList.get(i).getmZoneNumber());
                mZoneObject.put(startApplication.Liters, zonesList.get(i).getmLiters());
                mZoneObject.put(startApplication.Time, zonesList.get(i).getmTime());
                jsonArray.put(mZoneObject);
            }
            // Rewrites mAllZoneSet in place: the current zone set gets the edited rows, and other
            // sets found in the saved data get their saved rows back.
            for (int i = 0; i < mAllZoneSet.length(); i++) {
                JSONObject json = mAllZoneSet.getJSONObject(i);
                if (!(json.has(startApplication.Name))) {
                    String zone = json.getString(startApplication.zoneSet);
                    if (!mSendData.equals("")) {
                        JSONArray sendDataArray = new JSONArray(mSendData);
                        for (int j = 0; j < sendDataArray.length(); j++) {
                            JSONObject json2 = sendDataArray.getJSONObject(j);
                            if (!(json2.has(startApplication.Name))) {
                                String zone2 = json2.getString(startApplication.zoneSet);
                                String zoneList2 = json2.getString(startApplication.zoneList);
                                JSONArray zoneList = new JSONArray(zoneList2);
                                if (zone.equals(zone2)) {
                                    // For example, with sets A, B (the current page) and C, where
                                    // only A was saved, A gets its saved list, B gets the edited
                                    // rows and C keeps its defaults.
                                    if (zone.equals(mPageHeader))
                                        mAllZoneSet.getJSONObject(i).put(startApplication.zoneList, jsonArray);
                                    else
                                        mAllZoneSet.getJSONObject(i).put(startApplication.zoneList, zoneList);
                                }
                            }
                        }
                        // The current set gets the edited rows even when the saved data has no
                        // entry for it.
                        if (zone.equals(mPageHeader))
                            mAllZoneSet.getJSONObject(i).put(startApplication.zoneList, jsonArray);
                    } else {
                        // With no saved data, only the current set changes.
                        if (json.getString(startApplication.zoneSet).equals(mPageHeader)) {
                            mAllZoneSet.getJSONObject(i).put(startApplication.zoneList, jsonArray);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", e.getMessage());
        }
        // On a JSON error the array is returned in whatever state it reached, with no error value.
        return mAllZoneSet.toString();
    }

    @Override
    public void callbackReturn(String mResult) {
        StartApplication startApplication = new StartApplication();
        try {
            JSONObject mJsonObject = new JSONObject(mResult);
            // mResult must be JSON with code and message keys; otherwise the catch branch shows
            // the parse error.
            int mCode = mJsonObject.getInt(startApplication.code);
            String mResponseMessage = mJsonObject.get(startApplication.message)
                    .toString();
            // On 200, the toast is shown and, for Send, mSendData is rebuilt; the local write as
            // synced happens only when online, so offline database results are not marked synced
            // here.
            if (mCode == 200) {
                mProgressDialog.dismiss();
                showToastMsg();
                isAPIcalling = true;
                if (mSendType.equals("1"))
                    mSendData = getSendData(ZoneListFlowBasedAdapter.mZones);
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent)
                    DataBaseHelper.updateSetting(this, mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
            } else if (mCode == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(ZoneListsFlowBased.this, getString(R.string.warning), mResponseMessage).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(ZoneListsFlowBased.this, getString(R.string.warning), mResponseMessage).show();
            }
        } catch (JSONException e) {
            // A reply that cannot be parsed is reported with the parser's message.
            mProgressDialog.dismiss();
            new AlertDialogView(ZoneListsFlowBased.this, getString(R.string.warning), e.getMessage()).show();
        }
    }

    private void showToastMsg() {
        // Capitalises only the first letter; for example "ZONE SET 2" becomes "Zone set 2". The
        // header must not be empty, or substring throws.
        String s1 = mPageHeader, res = s1.substring(0, 1)
                .toUpperCase() + s1.substring(1).toLowerCase().trim();
        if (mSendType.equals("1"))
            SendSms.sendToastSms(this, "" + res + getString(R.string.juz_sms_sent));
        else
            SendSms.sendToastSms(this, getString(R.string.view_message_send) + " " + res + getString(R.string.view_sms_sent));
    }

    @Override
    public void onBackPressed() {
        // The caller always receives RESULT_OK with result "ok", whether the user sent anything or
        // not.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "ok");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Runs the server update off the main thread; no result is handled here.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // For Send, mSendData is rebuilt from the adapter's static mZones list before upload;
            // for View, the stored value is sent with the latest reply.
            if (mSendType.equals("1"))
                mSendData = getSendData(ZoneListFlowBasedAdapter.mZones);
            mServiceConnector.updateSetting(mUserID, mShareUserID,
                    mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
                    mSendData, mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }

    }

    /**
     * Sends mSendData's controller command, mSendSocketData, over the Wi-Fi socket for Send and
     * handles the reply on the main thread.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(ZoneListsFlowBased.this, mSendSocketData);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication startApplication = new StartApplication();
            try {
                // The socket result is expected as JSON with code and message; the message of a
                // 200 reply becomes mReceivedData.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt(startApplication.code) == 200) {
                    String message = jsonObject.getString(startApplication.message);
                    mReceivedData = message;
                    Log.i("AFTER RESPONSE", "\n" + message);
                    isInternetPresent = mConnectionDetector
                            .isConnectingToInternet();
                    // Online, the reply is uploaded through SendStatus; offline, it is stored
                    // locally as not synced and reported through callbackReturn.
                    if (isInternetPresent)
                        new SendStatus().execute();
                    else {
                        if (mSendType.equals("1"))
                            mSendData = getSendData(ZoneListFlowBasedAdapter.mZones);
                        String mResult = DataBaseHelper.updateSetting(ZoneListsFlowBased.this, mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        callbackReturn(mResult);
                    }
                } else {
                    // A non-200 reply closes the dialog and shows the socket's message.
                    mProgressDialog.dismiss();
                    String message2 = jsonObject.getString(startApplication.message);
                    new AlertDialogView(ZoneListsFlowBased.this, getString(R.string.warning), message2).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(ZoneListsFlowBased.this, getString(R.string.warning), e.getMessage()).show();
            }
        }

    }

    /**
     * Sends the View command over the socket and shows the controller's answer in the bottom
     * panel.
     */
    private class ViewSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(ZoneListsFlowBased.this, mSendSocketData);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication startApplication = new StartApplication();
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt(startApplication.code) == 200) {
                    // A successful answer is shown at once, before any upload.
                    llMsgView.setVisibility(View.VISIBLE);
                    String message = jsonObject.getString(startApplication.message);
                    tvResponseMessage.setText(message);
                    mReceivedData = message;
                    Log.i("AFTER RESPONSE", "\n" + message);
                    isInternetPresent = mConnectionDetector
                            .isConnectingToInternet();
                    // Offline, a View answer is not stored locally; a network error is shown
                    // instead, unlike the Send path.
                    if (isInternetPresent)
                        new SendStatus().execute();
                    else {
                        mProgressDialog.dismiss();
                        new AlertDialogView(ZoneListsFlowBased.this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                    }
                } else {
                    // A non-200 answer is shown in the panel rather than in a dialog, and nothing
                    // is uploaded.
                    String message2 = jsonObject.getString(startApplication.message);
                    mProgressDialog.dismiss();
                    llMsgView.setVisibility(View.VISIBLE);
                    tvResponseMessage.setText(message2);
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                llMsgView.setVisibility(View.VISIBLE);
                tvResponseMessage.setText(e.getMessage());
            }
        }

    }
}
