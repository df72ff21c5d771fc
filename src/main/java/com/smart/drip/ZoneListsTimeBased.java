/*
 * Shows the zones of one zone set of a time-based or fertilizer program, lets the user edit each
 * zone's time and liters, and sends or views that zone set on the controller. onCreate reads
 * preferences and intent extras, parses the settings JSON and the list of all zone sets, and fills
 * mZonesArray with saved values laid over the defaults; the adapter's callback writes edits back
 * into that list. The Send and View buttons go through sendStatus, which builds the command string
 * and dispatches by operation mode: voice call, an SMS path that posts to the server and polls for
 * the controller's reply, or a Wi-Fi socket. Results come back through callbackReturn or the
 * socket tasks and are stored with DataBaseHelper.updateSetting. The activity's fields carry state
 * between these steps: mSendType, mSendData, mReceivedData, mSendSocketData and mProgressDialog.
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

import com.smart.drip.adapter.ZoneListTimeBasedAdapter;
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
 * Implements ServiceConnector.ServiceCallBack so that callbackReturn receives the results of the
 * connector it registers with. It also handles clicks for the back icon and the Send, Cancel and
 * View buttons.
 */
public class ZoneListsTimeBased extends AppBaseActivity implements ServiceConnector.ServiceCallBack,View.OnClickListener {
    TextView tvPageHeader,tvSubheadingTxt,tvResponseMessage;
    ListView lvZonesets;
    Button btnSend,btnCancel,btnView;
    /**
     * mprogramId comes from the "pro_id" extra and is put into every command string; mData is the
     * settings JSON that getViewData parses.
     */
    String mprogramId,mData;
    StartApplication mStartApplication;
    /**
     * The rows the list shows, in list order. Adapter positions index into it, sendStatus reads
     * its first eight entries, and getSendData serialises all of it.
     */
    ArrayList<Zones> mZonesArray;
    ZoneListTimeBasedAdapter mAdapter;
    /**
     * Created in getCallBack, which onCreate runs before getIntentValues, so the adapters built
     * there receive a non-null callback.
     */
    ZoneListTimeBasedAdapter.ZoneListCallBack mCallBack;
    LinearLayout llMsgView;
    ServiceConnector mServiceConnector;
    String mSendData;
    CommonMethods mCommonMethods;
    /**
     * mPageHeader is the zone set name from the "pageHeading" extra. It selects the matching entry
     * in the zone set lists, and sendStatus derives the zone set number from it.
     */
    String mViewSendData,mPageHeader,mResponse,Type,subHeadingName;
    ImageView ivBackIcon;
    ConnectionDetector mConnectionDetector;

    /*Object Creation for SMS */
    SendSms smsObject;
    /**
     * Read from preferences in getIntentValues and used only as the number to dial in voice call
     * mode.
     */
    String mControllerSimNumber;

    /**
     * mMenuSettingId and mReferenceId come from the settings JSON and identify the setting in both
     * the server call and the local database.
     */
    int mMenuSettingId;
    String mReferenceId;
    String mMenuItem;
    /**
     * mOperationMode decides how sendStatus delivers the command. mSendType is "1" for Send and
     * "2" for View, and it is set on every button press before sendStatus runs.
     */
    String mSmsFormat,mTemplateJson,mTemplateType,mOperationMode = "",mSendType;
    /**
     * The Send and View command prefixes, picked from the mSmsFormat JSON in getViewData.
     */
    String smsSend;
    String smsView;
    /**
     * The full command built by sendStatus. The socket tasks send it, and SendStatus passes it to
     * the server.
     */
    String mSendSocketData = "";
    Boolean isInternetPresent = false;
    ProgressDialog mProgressDialog;
    /**
     * All zone sets parsed from the "mResponse" extra. getSendData writes into this array in place
     * and returns it as the data to save.
     */
    JSONArray mAllZoneSet = null;
    /**
     * Counts poll rounds for the controller's SMS reply. sendToController resets it to 0.
     */
    int mTryAttempt = 0;
    /**
     * Runs the delayed poll rounds on the main thread. onDestroy removes its pending callbacks.
     */
    private final Handler mHandler = new Handler();
    /**
     * The controller's last reply, taken from SMS or socket. It is saved with the settings and
     * sent to the server.
     */
    String mReceivedData = "";
    boolean isAPIcalling = false;

    String mUserID = "";
    String mShareUserID = "";
    String mControllerID ="";
    /**
     * Sync flag for DataBaseHelper.updateSetting: mSync (0) is used when the data also goes to the
     * server, and mNotSync (1) when it is stored offline only.
     */
    int mSync = 0;
    int mNotSync = 1;
    /**
     * Passed to the adapter. getIntentValues switches it to "FERT" only for a type "2" fertilizer
     * program.
     */
    String rootLevel = "TIME";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the views must exist before getIntentValues sets texts and the list
        // adapter, and the callback must exist before that adapter is built.
        getLayoutConfiguration();
        getObjectConfiguration();
        getWidgetConfiguration();
        getCallBack();
        getIntentValues();
    }
    private void getLayoutConfiguration() {
        setContentView(R.layout.activity_zone_lists);
    }
    private void getObjectConfiguration() {
        mZonesArray = new ArrayList<Zones>();
        mServiceConnector = new ServiceConnector();
        // Registers this activity so that responses to mServiceConnector.updateSetting arrive in
        // callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(this);
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();
        smsObject = new SendSms(this);
    }

    @Override
    protected void onStop() {
        // Stops the SMS helper whenever the activity leaves the screen.
        smsObject.stopSms(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops any poll round still queued, so none runs against this activity after it is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void getWidgetConfiguration() {
        lvZonesets = findViewById(R.id.lv_zonesets);
        tvPageHeader = findViewById(R.id.tv_page_header);
        tvSubheadingTxt = findViewById(R.id.tv_subheading_txt);
        btnSend = findViewById(R.id.btn_send);
        btnCancel = findViewById(R.id.btn_cancel);
        btnView = findViewById(R.id.btn_view);
        ivBackIcon = findViewById(R.id.iv_back_icon);
        llMsgView = findViewById(R.id.ll_bottom_msg_view);
        // The reply area stays hidden until a View reply or error is shown.
        llMsgView.setVisibility(View.GONE);
        tvResponseMessage = findViewById(R.id.tv_messgae);
        ivBackIcon.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnView.setOnClickListener(this);
    }
    private void getIntentValues() {
        // IDs default to "0" when they are not stored in preferences.
        mUserID = PreferenceConnector.readString(this, "user_id", "0");
        mShareUserID = PreferenceConnector.readString(this, "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(this, "controllerId", "0");
        Intent intent = getIntent();
        Type = getIntent().getStringExtra("type");
        mprogramId = getIntent().getStringExtra("pro_id");
        mData = intent.getStringExtra("mData");
        mPageHeader = intent.getStringExtra("pageHeading");
        mResponse = intent.getStringExtra("mResponse");
        System.out.println("mResponses"+mResponse);
        subHeadingName = getIntent().getStringExtra("pro_name");
        String fertilizerName = PreferenceConnector.readString(this,"fertilizerName","");
        // When no mode is stored, SMS mode is used.
        mOperationMode = PreferenceConnector.readString(this, "operationMode", "SMS");

        tvPageHeader.setText(mPageHeader.toUpperCase());
        // Fertilizer mode needs a stored fertilizer name, a type other than "1", and type "2". For
        // example, type "2" with "FERTILIZER 2" shows "PROG A - FERTILIZER 2". With a name but
        // another type such as "3", neither branch sets the subheading and rootLevel stays "TIME".
        if(!fertilizerName.equals("") && !Type.equals("1")) {
            if(Type.equals("2")) {
                rootLevel = "FERT";
                tvSubheadingTxt.setText(subHeadingName.toUpperCase() + " - " +fertilizerName);
            }
        }else{
            tvSubheadingTxt.setText(subHeadingName.toUpperCase());
            rootLevel = "TIME";
        }
        /*SMS*/
        mControllerSimNumber = PreferenceConnector.readString(this, "controllerSimNumber", "");
        // Any failure while parsing, including a missing extra, is only logged, and the list stays
        // empty.
        try {
            getViewData(mData);
        }catch (Exception e){
            Log.i("Exception",e.getMessage());
        }
    }

    /**
     * Reads the menu setting fields from the settings JSON, builds the zone rows for this zone
     * set, picks the command templates and, when online, stores the setting with the sync flag.
     * The JSON keys are the StartApplication field values.
     */
    private void getViewData(String mData) {
        mStartApplication = new StartApplication();

        try {
            JSONObject mJsonValues = new JSONObject(mData);
            System.out.println("mJsonValues "+mJsonValues);
            mMenuSettingId = mJsonValues.getInt(mStartApplication.menuSettingId);
            mReferenceId = mJsonValues.getString(mStartApplication.referenceId);
            mMenuItem = mJsonValues.getString(mStartApplication.menuItem);
            mSmsFormat = mJsonValues.getString(mStartApplication.smsFormat);
            mTemplateJson = mJsonValues.getString(mStartApplication.templateJson);
            mTemplateType = mJsonValues.getString(mStartApplication.templateType);
            mSendData = mJsonValues.getString(mStartApplication.sendData);

                    // Parsed before the branch so that getSendData always has the full zone set
                    // list to write into.
                    mAllZoneSet = new JSONArray(mResponse);

                   // No saved data, so the rows are just the defaults from the response for this
                   // zone set.
                   if(mSendData.equals("")){
                       loadZoneList(mResponse);
                   }else{
                       StartApplication mApp = new StartApplication();
                       // Merges saved values over the defaults. For the zone set named like the
                       // page header, each default zone takes the time and liters of a saved zone
                       // with the same zone number, and otherwise keeps its defaults. Example:
                       // defaults 1, 2, 3 and saved zone 2 at "01:30" give rows 1 (default), 2
                       // ("01:30"), 3 (default). Each matching saved zone adds a row, so duplicate
                       // matches add extra rows.
                       for (int j = 0; j < mAllZoneSet.length(); j++) {
                           JSONObject mZoneObject = mAllZoneSet.getJSONObject(j);
                           // Entries that carry the Name key are skipped. Only the other entries
                           // are read for zoneSet and zoneList.
                           if (!mZoneObject.has(mApp.Name)) {
                               String zoneSet = mZoneObject.getString(mApp.zoneSet);
                               JSONArray mZoneArray = mZoneObject.getJSONArray(mApp.zoneList);
                               if (zoneSet.equals(mPageHeader)) {
                                   JSONArray mSendArray = new JSONArray(mSendData);
                                   for (int n = 0; n < mSendArray.length(); n++) {
                                       JSONObject mObject = mSendArray.getJSONObject(n);
                                       if (!mObject.has(mApp.Name)) {
                                           String zoneSet1 = mObject.getString(mApp.zoneSet);
                                           if (zoneSet.equals(zoneSet1) && zoneSet1.equals(mPageHeader)) {
                                               for (int p = 0; p < mZoneArray.length(); p++) {
                                                   JSONObject mZoneObject1 = mZoneArray.getJSONObject(p);
                                                   String time = mZoneObject1.getString(mApp.Time);
                                                   String liters = mZoneObject1.getString(mApp.Liters);
                                                   String zoneNo = mZoneObject1.getString(mApp.zoneNumber);
                                                   JSONArray array = mObject.getJSONArray(mApp.zoneList);
                                                   // Stays true when no saved zone in this saved entry
                                                   // has the default zone's number, so the default row
                                                   // is added instead.
                                                   boolean check = true;
                                                   for (int k = 0; k < array.length(); k++) {
                                                       String time1 = array.getJSONObject(k).getString(mApp.Time);
                                                       String liter = array.getJSONObject(k).getString(mApp.Liters);
                                                       String zoneNO = array.getJSONObject(k).getString(mApp.zoneNumber);
                                                       if (zoneNO.equals(zoneNo)) {
                                                           mZonesArray.add(new Zones(time1, liter, zoneNO));
                                                           check = false;
                                                       }
                                                   }
                                                   if (check) {
                                                       mZonesArray.add(new Zones(time, liters, zoneNo));
                                                   }
                                               }
                                           }
                                       }
                                   }
                                   // If no saved entry matched this zone set, all of its default
                                   // zones are loaded.
                                   if(mZonesArray.size() == 0){
                                       for (int p = 0; p < mZoneArray.length(); p++) {
                                           JSONObject mZoneObject1 = mZoneArray.getJSONObject(p);
                                           String time = mZoneObject1.getString(mApp.Time);
                                           String liters = mZoneObject1.getString(mApp.Liters);
                                           String zoneNo = mZoneObject1.getString(mApp.zoneNumber);
                                           mZonesArray.add(new Zones(time, liters, zoneNo));
                                       }
                                   }
                               }
                           }
                       }
                       // The adapter is attached only when there are rows; otherwise the list
                       // keeps no adapter.
                       if (mZonesArray.size() > 0) {
                           mAdapter = new ZoneListTimeBasedAdapter(this, mZonesArray, mCallBack,rootLevel);
                           lvZonesets.setAdapter(mAdapter);
                           CommonMethods.setDynamicHeight(lvZonesets);
                       }
                   }


            // Fertilizer type "2" uses the FT pair of keys and plain programs use the P1 pair. A
            // fertilizer program of another type leaves both prefixes unset.
            JSONObject mSmsJsonObj = new JSONObject(mSmsFormat);
            if(!PreferenceConnector.readString(this,"fertilizerName","").equals("") && !Type.equals("1")) {
                if(Type.equals("2")) {
                    smsSend = mSmsJsonObj.getString("FT001");
                    smsView = mSmsJsonObj.getString("FT002");
                }
            }else {
                smsSend = mSmsJsonObj.getString("P1001");
                smsView = mSmsJsonObj.getString("P1002");
            }
            // When online, the parsed setting is written to the database with mSync and with the
            // reply held at this point, which is still empty.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {

                DataBaseHelper.updateSetting(this, mUserID, mControllerID, mReferenceId
                        , String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);

            }
        } catch (JSONException e) {
            Log.i("Exception",e.getMessage());
        }
    }

    /**
     * Adds a row for every zone of each zone set whose name equals the page header, then always
     * attaches the adapter, even when no rows were added.
     */
    private void loadZoneList(String responseData) {
        StartApplication mApplication = new StartApplication();

        try {
            JSONArray mArray = new JSONArray(responseData);
            for (int i = 0; i < mArray.length(); i++) {
                JSONObject mJsonObject = mArray.getJSONObject(i);
                if(!mJsonObject.has(mApplication.Name)) {
                    JSONArray mZoneArray = mJsonObject.getJSONArray(mApplication.zoneList);
                    String zoneSet = mJsonObject.getString(mApplication.zoneSet);
                    if (zoneSet.equals(mPageHeader)) {
                        for (int j = 0; j < mZoneArray.length(); j++) {
                            String time = mZoneArray.getJSONObject(j).getString(mApplication.Time);
                            String liters = mZoneArray.getJSONObject(j).getString(mApplication.Liters);
                            String zoneNo = mZoneArray.getJSONObject(j).getString(mApplication.zoneNumber);
                            mZonesArray.add(new Zones(time, liters, zoneNo));
                        }
                    }
                }
            }
            // setDynamicHeight is called after setAdapter so that the list is sized to its rows.
            mAdapter = new ZoneListTimeBasedAdapter(this, mZonesArray, mCallBack,rootLevel);
            lvZonesets.setAdapter(mAdapter);
            CommonMethods.setDynamicHeight(lvZonesets);
        } catch (JSONException e) {
            Log.i("JSONException",e.getMessage().toString());
        }
    }

    private void getCallBack() {
        // The adapter reports an edit by list position. Writing it into mZonesArray is what makes
        // the edit reach sendStatus and getSendData.
        mCallBack = new ZoneListTimeBasedAdapter.ZoneListCallBack() {
            @Override
            public void setZoneData(String zoneNo, String timeValue, String liters, int pos) {
                mZonesArray.get(pos).setmZoneNumber(zoneNo);
                mZonesArray.get(pos).setmTime(timeValue);
                mZonesArray.get(pos).setmLiters(liters);
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The back icon and Cancel both leave through onBackPressed, which returns RESULT_OK.
        switch (v.getId()){
            case R.id.iv_back_icon :
                onBackPressed();
                break;

            case R.id.btn_cancel :
                onBackPressed();
                break;

            // Send requires at least one zone with a time. Only "00:00" and "0" count as empty, so
            // a blank time counts as set. Example: times "00:00", "0" and "" still pass.
            case R.id.btn_send:
                mSendType = "1";
                System.out.println("ZOneArray="+mZonesArray);
                boolean isTimeAvailable = false;
                for(int i=0;i<mZonesArray.size();i++){

                    if(!mZonesArray.get(i).getmTime().equals("00:00") && !mZonesArray.get(i).getmTime().equals("0")){
                        isTimeAvailable = true;
                    }
                }
                if(isTimeAvailable) {
                    sendStatus();
                }else{
                    new AlertDialogView(this,getString(R.string.warning),getString(R.string.smsEmpty)).show();
                }
                break;
            // View does nothing unless some data has already been saved for this setting.
            case R.id.btn_view:
                mSendType = "2";
                if(!mSendData.equals("")) {
                    sendStatus();
                }
                break;
        }
    }

    /**
     * Builds mSendSocketData from the current rows and sends it by operation mode. In SMS mode,
     * Send goes to the server or the offline store, and View goes through sendToController.
     */
    private void sendStatus() {
        String programId = mprogramId;
        // The zone set number comes from the header text and is padded to two digits. Example:
        // "ZONE SET 3" becomes "3", then "03"; "ZONE SET 12" stays "12".
        String zoneSetNo = tvPageHeader.getText().toString().toUpperCase().replaceAll("ZONE SET ","");
        if(zoneSetNo.length() == 1){
            zoneSetNo = "0"+zoneSetNo;
        }
        StringBuffer buffer = new StringBuffer();
        // Always emits exactly eight comma-separated four-digit slots, with no comma after the
        // last. "HH:MM" becomes "HHMM", and blank, "0" or missing rows become "0000". Example:
        // rows "01:30" and "00:45" give "0130,0045,0000,0000,0000,0000,0000,0000".
        for(int i=0;i<8;i++){
            try {
                String timerText = mZonesArray.get(i).getmTime();
                if(timerText.equals("")){
                    if(i==7) {
                        String string1 = "0000";
                        buffer.append(string1);
                    }else{
                        String string1 = "0000,";
                        buffer.append(string1);
                    }
                }else if(timerText.equals("0")){
                    if(i==7) {
                        String string1 = "0000";
                        buffer.append(string1);
                    }else{
                        String string1 = "0000,";
                        buffer.append(string1);
                    }
                }else{
                    // A time without a colon throws ArrayIndexOutOfBoundsException before anything
                    // is appended. That exception is caught below and the slot is written as
                    // "0000".
                    String[] arrString = timerText.split(":");
                    if(i ==7){
                        buffer.append(arrString[0]+arrString[1]);
                    }else {
                        buffer.append(arrString[0] + arrString[1] + ",");
                    }
                }
            }catch (IndexOutOfBoundsException e){
                if(i ==7){
                    String string1 = "0000";
                    buffer.append(string1);
                }else {
                    String string1 = "0000,";
                    buffer.append(string1);
                }
            }

        }

        String fertilizerName = PreferenceConnector.readString(this,"fertilizerName","");
        // The fertilizer form puts "F" and the fertilizer number between the program id and the
        // zone set. Example: smsSend "X", program "5", "FERTILIZER 2" and zone set "03" give
        // "X5F203,0130,...". View commands omit the time list.
        if(!fertilizerName.equals("") && !Type.equals("1")) {
            String fertcode = fertilizerName.replaceAll("FERTILIZER ", "");
            if(mSendType.equals("1")){
                mSendSocketData = smsSend + programId + "F" + fertcode + zoneSetNo + "," + buffer.toString();
            }else{
                mSendSocketData = smsView + programId + "F" + fertcode + zoneSetNo;
            }
        }else{
            if(mSendType.equals("1")){
                mSendSocketData = smsSend + programId + zoneSetNo + "," + buffer.toString();
            }else{
                mSendSocketData = smsView + programId + zoneSetNo;
            }
        }

        // Voice call mode only dials the controller. No command string is sent and no progress
        // dialog is shown.
        if (mOperationMode.equals(getString(R.string.voicecall))) {
            mCommonMethods.voiceCallOperationMode(this, mControllerSimNumber);
        }else if(mOperationMode.equals(getString(R.string.sms))){
            if(mSendType.equals("1")) {
                mProgressDialog = ProgressUtil.showDialog(this, getString(R.string.loading_message));
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                // Online, the command is posted and the reply arrives in callbackReturn. Offline,
                // the edited rows are saved with mNotSync, and the string the database returns is
                // handled by callbackReturn like a server reply.
                if (isInternetPresent) {
                    new SendStatus().execute();
                } else {

                    mSendData = getSendData(mZonesArray);
                    String mResponse = DataBaseHelper.updateSetting(this, mUserID, mControllerID, mReferenceId
                            , String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                    callbackReturn(mResponse);

                }
            }else{
                // In SMS mode, a view posts the view command to the server, which passes it to
                // the controller, and waits for the controller's SMS reply.
                sendToController();
            }
        }else if(mOperationMode.equals(getString(R.string.wap)) || mOperationMode.equals(getString(R.string.wps))){
            // Both socket modes show the progress dialog first; the socket tasks dismiss it in
            // every outcome.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            mProgressDialog = ProgressUtil.showDialog(this,getString(R.string.loading_message));
            if (mSendType.equals("1")) {
                new SendSocketData().execute();
            }else{
                new ViewSocketData().execute();
            }
        }

    }

    /**
     * Starts an SMS-mode View: it posts the command when online, and polls whether or not it is
     * online.
     */
    private void sendToController() {
        // Clears the reply flag and body first so that a reply left from an earlier request is not
        // taken as the answer to this one.
        PreferenceConnector.writeBoolean(getApplicationContext(), "smsReceived", false);
        PreferenceConnector.writeString(getApplicationContext(), "smsBody", "");
        mProgressDialog = ProgressUtil.showDialog(this,getString(R.string.loading_message));
        if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
        mTryAttempt = 0;
        CheckSMSRececived();
    }

    /**
     * Each call counts one attempt and schedules a single check; the check calls this method again
     * to continue. With 60 attempts at 2000 ms, the wait is about 120 seconds.
     */
    private void CheckSMSRececived() {
        mTryAttempt ++;
        Log.i(mMenuItem,""+mTryAttempt);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Polls every 2 s for the controller's SMS reply, up to 60 attempts
                boolean isSetState = PreferenceConnector.readBoolean(getApplicationContext(), "smsReceived", false);
                // A reply has arrived. The body is cleared so it is read only once, shown only for
                // View, and kept in mReceivedData for saving.
                if (isSetState) {
                    String smsMsg = PreferenceConnector.readString(getApplicationContext(), "smsBody", "");

                    PreferenceConnector.writeString(getApplicationContext(), "smsBody", "");
                    if(!smsMsg.equals("")) {
                        if(!mSendType.equals("1")) {
                            llMsgView.setVisibility(View.VISIBLE);
                            tvResponseMessage.setText(smsMsg);
                        }
                        mReceivedData = smsMsg;

                    }
                    // The reply is posted to the server when online. Offline, it is saved locally
                    // with mNotSync and the result goes through callbackReturn.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {

                        // Only Send rebuilds the saved zone data from the rows; View keeps the
                        // data already saved.
                        if(mSendType.equals("1")) {
                            mSendData = getSendData(mZonesArray);
                        }
                        String mResponse = DataBaseHelper.updateSetting(ZoneListsTimeBased.this, mUserID, mControllerID, mReferenceId
                                , String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        callbackReturn(mResponse);
                    }
                } else if (mTryAttempt >= 60) {
                    mProgressDialog.dismiss();
                    new AlertDialogView(ZoneListsTimeBased.this, getString(R.string.warning), getString(R.string.controller_reponse_failed)).show();
                } else if(SendSms.smsFailed){
                    mProgressDialog.dismiss();
                }else {
                    CheckSMSRececived();
                }
            }
        }, 2000L);
    }

    /**
     * Serialises the current rows into a zoneList array and writes it into the zone set named like
     * the page header inside mAllZoneSet. Other zone sets take their zoneList from the saved data
     * when it has a matching entry. Returns the whole array as a string, and mAllZoneSet stays
     * modified for later calls.
     */
    private String getSendData(ArrayList<Zones> mZonesArray) {
        StartApplication mApp = new StartApplication();
        JSONArray mZoneArray = new JSONArray();
        JSONArray mSelectedZoneSetArray = new JSONArray();
        try {
            for (int i = 0; i < mZonesArray.size(); i++) {
                JSONObject mJsonObject1 = new JSONObject();
                mJsonObject1.put(mApp.zoneNumber,mZonesArray.get(i).getmZoneNumber());
                mJsonObject1.put(mApp.Liters,mZonesArray.get(i).getmLiters());
                mJsonObject1.put(mApp.Time,mZonesArray.get(i).getmTime());
                mZoneArray.put(mJsonObject1);
            }


            // Example: zone sets A and B on page B, with saved data for A only. A gets its saved
            // zones, and B gets the current rows.
            for (int i = 0;i < mAllZoneSet.length(); i++) {
                JSONObject mZoneSetObject = mAllZoneSet.getJSONObject(i);
                if(!mZoneSetObject.has(mApp.Name)) {
                    String zoneSetName = mZoneSetObject.getString(mApp.zoneSet);
                    if (!mSendData.equals("")) {
                        JSONArray mSendArray = new JSONArray(mSendData);
                        for (int j = 0; j < mSendArray.length(); j++) {
                            JSONObject mObject = mSendArray.getJSONObject(j);
                            if(!mObject.has(mApp.Name)) {
                                String zoneSet = mObject.getString(mApp.zoneSet);
                                String mSavedZoneData = mObject.getString(mApp.zoneList);
                                JSONArray mFinalZoneArray = new JSONArray(mSavedZoneData);
                                // A saved entry for the page's own zone set is replaced by the
                                // current rows rather than by its saved list.
                                if (zoneSetName.equals(zoneSet)) {
                                    if (zoneSetName.equals(mPageHeader)) {
                                        mAllZoneSet.getJSONObject(i).put(mApp.zoneList, mZoneArray);
                                    } else {
                                        mAllZoneSet.getJSONObject(i).put(mApp.zoneList, mFinalZoneArray);
                                    }
                                }
                            }
                        }
                        // Applied after the saved entries, so the page's zone set gets the current
                        // rows even when the saved data has no entry for it.
                        if (zoneSetName.equals(mPageHeader)) {
                            mAllZoneSet.getJSONObject(i).put(mApp.zoneList, mZoneArray);
                        }
                    } else {
                        // Without saved data, only the page's zone set changes and the others keep
                        // the zones from the response.
                        String zoneSet = mZoneSetObject.getString(mApp.zoneSet);
                        if (zoneSet.equals(mPageHeader)) {
                            mAllZoneSet.getJSONObject(i).put(mApp.zoneList, mZoneArray);
                        }
                    }
                }
            }
        }catch (JSONException e){
            Log.e("JSONException",e.getMessage().toString());
        }
        // Also returned when a JSONException stopped the loop part way, so that return holds only
        // the changes made before the error.
        return mAllZoneSet.toString();
    }

    /**
     * Handles a JSON reply with code and message fields, from the server or from the offline
     * database update. Every path dismisses mProgressDialog, so a dialog must already be showing.
     */
    @Override
    public void callbackReturn(String response) {
        StartApplication mApplication = new StartApplication();
        try {
            JSONObject mJsonObject = new JSONObject(response);
            int responseCode = mJsonObject.getInt(mApplication.code);
            String message = mJsonObject.get(mApplication.message).toString();
            // On success, Send rebuilds the saved data. The data is stored with mSync only when
            // online, so the offline path, already saved with mNotSync, is not stored again.
            if(responseCode == 200){
                mProgressDialog.dismiss();
                showToastMsg();
                isAPIcalling = true;
                if(mSendType.equals("1")) {
                    mSendData = getSendData(mZonesArray);
                }
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {

                     DataBaseHelper.updateSetting(this, mUserID, mControllerID, mReferenceId
                            , String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }
            }else if(responseCode == 502){
                mProgressDialog.dismiss();
                new AlertDialogView(this,getString(R.string.warning),message).show();
            }else{
                mProgressDialog.dismiss();
                new AlertDialogView(this,getString(R.string.warning),message).show();
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            new AlertDialogView(this,getString(R.string.warning),e.getMessage()).show();
        }
    }

    /**
     * Shows a success notice built from the header. Send uses the sent text, and View wraps the
     * header in the view texts.
     */
    private void showToastMsg() {
        String str = mPageHeader;
        // Capitalises only the first letter. Example: "ZONE SET 3" becomes "Zone set 3".
        String mSuccessMsg = str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase().trim();
        if(mSendType.equals("1")) {
            SendSms.sendToastSms(this, mSuccessMsg + getString(R.string.juz_sms_sent));
        }else{
            SendSms.sendToastSms(this, getString(R.string.view_message_send)+" "+mSuccessMsg+getString(R.string.view_sms_sent));
        }
    }


    /**
     * Posts the current setting, reply and command to the server off the main thread. Its result
     * comes back through callbackReturn, not through this task.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {
        JSONObject mJsonObject;

        SendStatus() {
            this.mJsonObject = new JSONObject();
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reads mSendType and the rows here, so both must be final before the task starts.
         */
        protected Void doInBackground(String... params) {
             if(mSendType.equals("1")) {
                 mSendData = getSendData(mZonesArray);
             }
            // Sends the share user id and the operation mode along with the ids used for the local
            // database.
            mServiceConnector.updateSetting(mUserID,mShareUserID,mControllerID,mReferenceId
                    ,String.valueOf(mMenuSettingId),mSendData,mReceivedData,mOperationMode,mSendSocketData);

            return null;
        }


    }
    /**
     * Sends mSendSocketData over the Wi-Fi socket and expects a JSON reply with code and message
     * fields.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {



        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(ZoneListsTimeBased.this, mSendSocketData);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication mApplication = new StartApplication();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                int msgCode = mJsonObject.getInt(mApplication.code);
                // On 200, the message is kept as the controller's reply and posted to the server
                // when online. Offline, only a network warning is shown and nothing is saved.
                if (msgCode == 200) {
                    String message = mJsonObject.getString(mApplication.message);
                    mReceivedData = message;
                    Log.i("AFTER RESPONSE","\n"+message);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        mProgressDialog.dismiss();
                        new AlertDialogView(ZoneListsTimeBased.this,getString(R.string.warning),getString(R.string.networkConnectionError)).show();
                    }
                } else {
                    mProgressDialog.dismiss();
                    String message = mJsonObject.getString(mApplication.message);
                    new AlertDialogView(ZoneListsTimeBased.this,getString(R.string.warning),message).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                String message = e.getMessage();
                new AlertDialogView(ZoneListsTimeBased.this,getString(R.string.warning),message).show();
            }
        }

    }

    /**
     * Same socket exchange for View, but the reply or error is shown in the bottom message area
     * instead of a dialog.
     */
    private class ViewSocketData extends AsyncTask<String, Void, String> {



        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(ZoneListsTimeBased.this, mSendSocketData);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication mApplication = new StartApplication();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                int msgCode = mJsonObject.getInt(mApplication.code);
                // A successful view shows the reply and posts it when online. The dialog is then
                // dismissed by callbackReturn, or here when offline.
                if (msgCode == 200) {

                    llMsgView.setVisibility(View.VISIBLE);
                    String message = mJsonObject.getString(mApplication.message);
                    tvResponseMessage.setText(message);
                    mReceivedData = message;

                    Log.i("AFTER RESPONSE","\n"+message);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        mProgressDialog.dismiss();
                        new AlertDialogView(ZoneListsTimeBased.this,getString(R.string.warning),getString(R.string.networkConnectionError)).show();
                    }
                } else {
                    // Non-200 replies are shown in the message area, with no warning dialog.
                    String message = mJsonObject.getString(mApplication.message);
                    mProgressDialog.dismiss();
                    llMsgView.setVisibility(View.VISIBLE);
                    tvResponseMessage.setText(message);
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                llMsgView.setVisibility(View.VISIBLE);
                String message = e.getMessage();
                tvResponseMessage.setText(message);
            }
        }

    }
    /**
     * Every way out returns RESULT_OK with "result" set to "ok" to the calling activity, including
     * the back icon and Cancel.
     */
    @Override
    public void onBackPressed() {
        Intent in=new Intent();
        in.putExtra("result","ok");
        setResult(RESULT_OK,in);
        finish();
    }
}
