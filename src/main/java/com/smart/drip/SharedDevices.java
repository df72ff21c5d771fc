/*
 * Shows the users who have shared controllers with the signed-in customer as groups of an
 * expandable list, with each user's shared devices as the children, and sends on/off commands to
 * those devices. Data comes from the server through ServiceConnector when a connection exists, or
 * from DataBaseHelper when offline. The offline tasks call callbackReturn directly, and the online
 * requests rely on the ServiceConnector callback registered here; in both cases the shared
 * API_TYPE field picks the parser. The user list loads first, and tapping a group fetches that
 * user's devices, stores each one locally through addController, and only then expands the group.
 * Commands from the adapter arrive in smsCallBack, which saves the target in fields, sends over
 * the SMS path or a socket, and finishes in getOnOffStatusDetails, which records the new state and
 * shows a toast.
 */
package com.smart.drip;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.smart.drip.adapter.CustomerSharedDeviceExpListAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.LocalJson;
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
 * Displays the shared devices and user list
 **/

public class SharedDevices extends AppBaseActivity implements View.OnClickListener,
        ServiceConnector.ServiceCallBack {

    /*Initialize the class variable*/

    ProgressDialog mProgressDialog;
    /**
     * Sends the online requests; getObjectCreation registers this activity as its callback, so
     * replies are expected back in callbackReturn.
     */
    ServiceConnector mServiceConnector;
    ExpandableListView mExpandableListView;
    /**
     * Rebuilt each time a list loads. A failed device load also uses it for getGroupCount, so it
     * must already exist by then.
     */
    CustomerSharedDeviceExpListAdapter mSharedDeviceExpListAdapter;
    InputMethodManager mInputMethodManager;
    ImageView img_share_dev;
    StartApplication mStartApplication;
    TextView tvEmpty;
    ScrollView svListLay;
    ConnectionDetector mConnectionDetector;
    CommonMethods mCommonMethods;
    ImageView ivArrow;
    /**
     * SMS helper created once in getObjectCreation and stopped in onStop.
     */
    SendSms smsObject;
    /**
     * Command callback handed to every adapter built here. clickEvents assigns it before
     * getSharedDevices starts any load, so an adapter never receives it unset.
     */
    CustomerSharedDeviceExpListAdapter.ShareDeviceSMSCallBack smsCallBack;

    /**
     * Request kinds; callbackReturn switches on these to choose which parser handles a response.
     */
    public final int API_GET_SHARED_DEVICE = 1;
    public final int API_GET_SHARED_DEVICE_CONTROLLER = 2;
    public final int API_GET_ONOFF_STATUS = 3;

    /**
     * Kind of the request in flight. Each task sets it in onPreExecute, and the offline command
     * path sets it directly, before a reply can arrive; a later request therefore overwrites the
     * routing of an earlier one.
     */
    public int API_TYPE = API_GET_SHARED_DEVICE;
    /**
     * Static rows: groups hold userName and shareUserId, and children hold the devices of the
     * group being opened. getObjectCreation replaces them with new lists, and reloads clear them
     * in place, so the adapter keeps holding the same list objects.
     */
    public static ArrayList<HashMap<String, String>> parentListArray, childListArray;
    /**
     * Sharer of the group being loaded. The group click sets it, and addController reads it when
     * storing that user's devices.
     */
    String shareUserId = "0";
    /**
     * mGroupPosition is the group to expand once its devices arrive. mPosition is the child index
     * of the last command, used to look up the device name for the toast.
     */
    int mGroupPosition = 0, mPosition = 0;
    /**
     * Details of the last command from doSend, kept for the asynchronous handlers SendSocketData
     * and getOnOffStatusDetails, which run after doSend has returned.
     */
    String shareUserName = "", mSubUserId = "", mStatus = "", mUserDeviceId = "", mSendSocketData = "";
    int userType;
    String userId;
    boolean isInternetPresent = false, isActive = false;
    /**
     * Fixed values written into every row that addController saves.
     */
    int ownDevice = 2, syncStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: widgets are found before listeners attach to them, and clickEvents
        // runs before getSharedDevices so smsCallBack exists when the first adapter is built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_shared_device);
        getWidgetConfiguration();//Get the widget id of this layout
        getObjectCreation();// Create the instance for called class
        clickEvents();//Click events are implemented here
        getSharedDevices();// get the shared user list
        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();
    }

    /* Get the widget id of this layout*/
    private void getWidgetConfiguration() {
        mExpandableListView = findViewById(R.id.exp_listview);
        ivArrow = findViewById(R.id.iv_arrow);
        ivArrow.setOnClickListener(this);
        tvEmpty = findViewById(R.id.tv_empty);
        svListLay = findViewById(R.id.scrollview);
        img_share_dev = findViewById(R.id.ic_share_dev_icon);

        // The share icon opens MyDevices and finishes this screen, so Back does not return here.
        img_share_dev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SharedDevices.this, MyDevices.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /* Create the instance for called class*/
    private void getObjectCreation() {
        mCommonMethods = new CommonMethods();
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(this);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mStartApplication = new StartApplication();
        // Fresh lists reset any rows left in the static fields by an earlier instance of this
        // screen.
        parentListArray = new ArrayList<>();
        childListArray = new ArrayList<>();
        smsObject = new SendSms(this);
        // Falls back to "0" when no id is stored.
        userId = PreferenceConnector.readString(this, "user_id", "0");
        userType = PreferenceConnector.readInteger(this, "user_type", 0);
    }

    @Override
    protected void onStop() {
        // Stops the SMS helper whenever the screen leaves view.
        smsObject.stopSms(this);
        super.onStop();
    }

    //Click events are implemented here
    private void clickEvents() {

        //Get parent user list
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Hides the keyboard before the list changes.
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Tapping an open group only collapses it. Tapping a closed group loads its
                // devices instead of expanding it right away.
                if (mExpandableListView.isGroupExpanded(groupPosition)) {
                    mExpandableListView.collapseGroup(groupPosition);
                } else {
                    mGroupPosition = groupPosition;
                    // The sharer's id and name are saved before the request so that addController
                    // can tag each stored device with them.
                    shareUserId = parentListArray.get(mGroupPosition).get("shareUserId");
                    shareUserName = parentListArray.get(mGroupPosition).get("userName");
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        // Online and offline loads both reach getSharedUserListDetails, which
                        // expands mGroupPosition on success.
                        new GetSharedListDetails().execute(shareUserId);
                    } else {
                        new OffLineGetSharedListDetails().execute(shareUserId);
                    }
                }
                // Returning true consumes the click, so the list does not expand the group by
                // itself; expansion waits until the data has arrived.
                return true;
            }
        });

        //Resize the list when a group collapses
        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Recomputes the list height after rows disappear.
                CommonMethods.setDynamicHeight(mExpandableListView);
            }
        });

        //Collapse the previously expanded group when another group expands
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Remembers the open group for this listener; -1 means none has been opened yet.
            int lastExpandedPosition = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one group open. For example, with group 0 open, expanding group 2
                // collapses group 0 and then records 2.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    mExpandableListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
                CommonMethods.setDynamicHeight(mExpandableListView);
            }
        });

        //Send the command according to the controller's operation mode
        smsCallBack = new CustomerSharedDeviceExpListAdapter.ShareDeviceSMSCallBack() {
            @Override
            public void doSend(String mac, String body, final String mMessage, String user_device_id,
                               String status, String sublevel_id, String mOperationMode, int position,
                               boolean active, String motorFlag) {
                // The command's target is stored in fields because the reply handlers run later
                // and receive no arguments.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                mUserDeviceId = user_device_id;
                mStatus = status;
                mSubUserId = sublevel_id;
                mPosition = position;
                isActive = active;
                mSendSocketData = body;
                Log.i("mOperationMode=", mOperationMode);
                // Voice call mode shows no progress dialog and hands the mac to
                // voiceCallOperationMode. In the other modes the dialog shown here is dismissed by
                // getOnOffStatusDetails or by a failure branch of SendSocketData.
                if (!mOperationMode.equals(getString(R.string.voicecall))) {
                    mProgressDialog = ProgressUtil.showDialog(SharedDevices.this,
                            getString(R.string.loading_message));
                    if (mOperationMode.equals(getString(R.string.sms))) {
                        isInternetPresent = mConnectionDetector.isConnectingToInternet();
                        if (isInternetPresent) {
                            // When motorFlag is "1", the user is first told that an OFF message
                            // precedes the ON. The command toast and the status update follow 6000
                            // ms later.
                            if (motorFlag.equals("1")) {
                                SendSms.sendToastSms(SharedDevices.this, "Motor OFF message followed by motor ON");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SendSms.sendToastSms(SharedDevices.this, mMessage);
                                        // The runnable uses this call's parameters, captured when
                                        // it was posted, so a second command within the 6 seconds
                                        // does not change which device this request names. The
                                        // reply still goes through the shared fields.
                                        new GetONOFFStatus().execute(user_device_id, status, sublevel_id, body);
                                    }
                                }, 6000);
                            } else {
                                SendSms.sendToastSms(SharedDevices.this, mMessage);
                                new GetONOFFStatus().execute(mUserDeviceId, mStatus, mSubUserId, body);
                            }
                        } else {
                            if (motorFlag.equals("1")) {
                                SendSms.sendToastSms(SharedDevices.this, "Motor OFF message followed by motor ON");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // API_TYPE is set inside the runnable, right before
                                        // delivery, so the status parser is chosen whatever ran
                                        // during the delay.
                                        API_TYPE = API_GET_ONOFF_STATUS;
                                        String mResponse = LocalJson.getControllerStatus();
                                        callbackReturn(mResponse);
                                    }
                                }, 6000);
                            } else {
                                SendSms.sendToastSms(SharedDevices.this, mMessage);
                                API_TYPE = API_GET_ONOFF_STATUS;
                                String mResponse = LocalJson.getControllerStatus();
                                callbackReturn(mResponse);
                            }
                        }
                    } else if (mOperationMode.equals(getString(R.string.wap)) ||
                            mOperationMode.equals(getString(R.string.wps))) {
                        // In WAP and WPS modes the command goes over the socket. SendSocketData
                        // reads it from mSendSocketData, which was set above, not from execute
                        // arguments.
                        new SendSocketData().execute();
                    }
                } else {
                    mCommonMethods.voiceCallOperationMode(SharedDevices.this, mac);
                }
            }

            @Override
            public void doCall(String phn) {
                callPhone(phn);
            }

            @Override
            public void doStandalone(String controller) {
                // doStandalone, doGraph and doValueStatus each open their screen with the
                // controller passed as the "controllerId" extra.
                Intent intent = new Intent(SharedDevices.this, Standalone.class);
                intent.putExtra("controllerId", controller);
                startActivity(intent);
            }

            @Override
            public void doGraph(String controller) {
                Intent intent = new Intent(SharedDevices.this, Graph.class);
                intent.putExtra("controllerId", controller);
                startActivity(intent);
            }

            @Override
            public void doValueStatus(String controller) {
                Intent intent = new Intent(SharedDevices.this, ValueStatus.class);
                intent.putExtra("controllerId", controller);
                startActivity(intent);
            }
        };
    }

    /* Get the shared user list from server, or from the local database when offline*/
    private void getSharedDevices() {
        // Used by onCreate and by onResume; the connection check picks the server or the local
        // database.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetSharedUserList().execute();
        } else {
            new OffLineGetSharedUserList().execute();
        }
    }

    /**
     * Calls the given number, asking for the call permission first if it is missing
     **/
    public void callPhone(String phn) {
        // Request code 123 must match the case in onRequestPermissionsResult. When the permission
        // is missing, this call only asks for it and does not dial.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE}, 123);
        } else {
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + phn)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // A denial or a cancelled prompt (empty results) is only logged.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.d("TAG", "Call Permission Not Granted");
                }
                return;
            }
        }
    }

    //Click events are implemented here
    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.iv_arrow:
                finish();
                break;
        }
    }

    @Override
    public void callbackReturn(String response) {
        // An API_TYPE value outside these three cases leaves the response unhandled.
        switch (API_TYPE) {
            case API_GET_SHARED_DEVICE://Get the users who shared devices
                getSharedUserList(response);
                break;
            case API_GET_SHARED_DEVICE_CONTROLLER://Get the devices shared by the selected user
                getSharedUserListDetails(response);
                break;
            case API_GET_ONOFF_STATUS:
                getOnOffStatusDetails(response);
                break;
        }
    }

    private void getOnOffStatusDetails(String mResponse) {
        // Needs the dialog that doSend showed, since this runs only for commands.
        mProgressDialog.dismiss();
        StartApplication app = new StartApplication();
        try {
            JSONObject mJsonObject = new JSONObject(mResponse);
            int code = mJsonObject.getInt(app.code);
            String msg = mJsonObject.getString(app.message);
            // Only 200 counts as success. 502 and every other code show the server message in the
            // same warning dialog.
            if (code == 200) {
                String mLastStatus;
                String mUserId = PreferenceConnector.readString(SharedDevices.this, "user_id", "");
                String mDeviceId = mUserDeviceId;
                mLastStatus = mStatus;
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                // Records the command's status as the controller's last state, tagged
                // "MOTOR_ON_OFF", together with whether a connection exists now.
                DataBaseHelper.updateControllerOnOff(SharedDevices.this, mUserId, mDeviceId,
                        mLastStatus, "MOTOR_ON_OFF", isInternetPresent);
                // mPosition must index the current childListArray. An empty deviceName falls back
                // to deviceId; for example, a blank name with deviceId X gives a toast that starts
                // with X.
                String deviceName = childListArray.get(mPosition).get("deviceName");
                if (deviceName.equals("")) {
                    deviceName = childListArray.get(mPosition).get("deviceId");
                }
                // isActive, saved by doSend, picks the switch-on or switch-off text.
                SendSms.sendToastSms(this,
                        isActive ? deviceName + " " + getResources().getString(R.string.switch_on) :
                                deviceName + " " + getResources().getString(R.string.switch_off));
            } else if (code == 502) {
                new AlertDialogView(SharedDevices.this, getResources().getString(R.string.warning), msg).show();
            } else {
                new AlertDialogView(SharedDevices.this, getResources().getString(R.string.warning), msg).show();
            }
        } catch (JSONException je) {
            new AlertDialogView(SharedDevices.this, getResources().getString(R.string.warning), je.getMessage()).show();
        }
    }

    /*Get the users who shared devices with the customer*/
    private void getSharedUserList(String mResponse) {
        mProgressDialog.dismiss();
        try {
            JSONObject mJsonObject = new JSONObject(mResponse);
            int code = mJsonObject.getInt(mStartApplication.code);
            String msg = mJsonObject.getString(mStartApplication.message);
            if (code == 200) {
                // The data field holds a JSON array that is parsed again here. Each element must
                // contain userName and shareUserId, or a JSONException skips to the error view.
                String data = mJsonObject.getString(mStartApplication.data);
                JSONArray jsonArray = new JSONArray(data);
                HashMap<String, String> map;
                // Clearing in place, instead of replacing the list, keeps the same object the
                // adapter is given.
                parentListArray.clear();//Clear the existing group list
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    map = new HashMap<>();
                    String userName = jsonObject.getString(mStartApplication.userName);
                    String shareUserId = jsonObject.getString(mStartApplication.shareUserId);

                    map.put("userName", userName);
                    map.put("shareUserId", shareUserId);
                    parentListArray.add(map);
                }
                // A 200 reply with an empty array still shows the list area with no groups.
                // tvEmpty appears only for other codes or parse errors.
                tvEmpty.setVisibility(View.GONE);
                svListLay.setVisibility(View.VISIBLE);
                mSharedDeviceExpListAdapter = new CustomerSharedDeviceExpListAdapter(
                        SharedDevices.this, smsCallBack, parentListArray, childListArray);
                // CHILD_SIZE is set to the last child index: 3 children give 2, and none gives -1.
                // On the first load childListArray is still empty.
                CustomerSharedDeviceExpListAdapter.CHILD_SIZE = childListArray.size() - 1;
                mExpandableListView.setAdapter(mSharedDeviceExpListAdapter);
                CommonMethods.setDynamicHeight(mExpandableListView);
            } else if (code == 502) {
                mProgressDialog.dismiss();
                // Any non-200 code puts the server message in the empty view and hides the list.
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(msg);
                svListLay.setVisibility(View.GONE);
            } else {
                mProgressDialog.dismiss();
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(msg);
                svListLay.setVisibility(View.GONE);
            }

        } catch (JSONException je) {
            // A malformed reply shows the exception text in the same empty view.
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(je.getMessage());
            svListLay.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // controllerRefresh is a one-shot flag. It is cleared before reloading, so setting it once
        // causes exactly one reload.
        if (PreferenceConnector.readBoolean(this, "controllerRefresh", false)) {
            PreferenceConnector.writeBoolean(this, "controllerRefresh", false);
            getSharedDevices();
        }
    }

    /*  Get the shared devices belongs to the particular user */
    private void getSharedUserListDetails(String mResponse) {
        // Nothing is dismissed up front; each branch below dismisses the dialog itself.
        try {
            JSONObject mJsonObject = new JSONObject(mResponse);
            int code = mJsonObject.getInt(mStartApplication.code);
            String msg = mJsonObject.getString(mStartApplication.message);
            if (code == 200) {
                String data = mJsonObject.getString(mStartApplication.data);
                JSONArray jsonArray = new JSONArray(data);
                HashMap<String, String> map;
                // The child rows are cleared only on a 200 reply, so a failed load leaves the
                // previous rows in place.
                childListArray.clear();
                // Every key is read with getString. A key missing in any element throws partway
                // through, leaving the earlier rows in childListArray and already stored in the
                // database.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    map = new HashMap<>();
                    String userDeviceId = jsonObject.getString(mStartApplication.userDeviceId);
                    String deviceName = jsonObject.getString(mStartApplication.deviceName);
                    String deviceId = jsonObject.getString(mStartApplication.deviceId);
                    String simNumber = jsonObject.getString(mStartApplication.simNumber);
                    String dndStatus = jsonObject.getString(mStartApplication.dndStatus);
                    String status = jsonObject.getString(mStartApplication.status);
                    String smsCount = jsonObject.getString(mStartApplication.smsCount);
                    String groupId = jsonObject.getString(mStartApplication.groupId);
                    String groupName = jsonObject.getString(mStartApplication.groupName);
                    String operationMode = jsonObject.getString(mStartApplication.operationMode);
                    String mobCctv = jsonObject.getString(mStartApplication.mobCctv);
                    String subUserId = jsonObject.getString(mStartApplication.subUserId);

                    String gprsModeStatus = jsonObject.getString(mStartApplication.gprsMode);
                    String wap_ip = jsonObject.getString(mStartApplication.wapIp);
                    String wap_port = jsonObject.getString(mStartApplication.wapPort);
                    String wps_ip = jsonObject.getString(mStartApplication.wpsIp);
                    String wps_port = jsonObject.getString(mStartApplication.wpsPort);

                    String latestMsg = jsonObject.getString(mStartApplication.ctrlLatestMsg);
                    String modeStatus = jsonObject.getString(mStartApplication.ctrlStatusFlag);
                    String motorStatus = jsonObject.getString(mStartApplication.motorStatus);
                    String programNo = jsonObject.getString(mStartApplication.programNo);
                    String programName = jsonObject.getString(mStartApplication.userProgramName);
                    String zoneNo = jsonObject.getString(mStartApplication.zoneNo);
                    String zoneRunTime = jsonObject.getString(mStartApplication.ZoneRunTime);
                    String zoneRemainingTime = jsonObject.getString(mStartApplication.zoneRemainingTime);
                    String setFlow = jsonObject.getString(mStartApplication.setFlow);
                    String remFlow = jsonObject.getString(mStartApplication.remFlow);
                    String msgDesc = jsonObject.getString(mStartApplication.msgDesc);

                    // groupId, groupName, mobCctv and gprsMode are not put in the row map; they
                    // are only passed to addController for storage.
                    map.put("userDeviceId", userDeviceId);
                    map.put("deviceName", deviceName);
                    map.put("deviceId", deviceId);
                    map.put("simNumber", simNumber);
                    map.put("status", status);
                    map.put("dndStatus", dndStatus);
                    map.put("smsCount", smsCount);
                    map.put("sms", latestMsg);
                    map.put("operationMode", operationMode);
                    map.put("subUserId", subUserId);

                    map.put("wapIp", wap_ip);
                    map.put("wapPort", wap_port);
                    map.put("wpsIp", wps_ip);
                    map.put("wpsPort", wps_port);

                    map.put("ctrlStatusFlag", modeStatus);
                    map.put("motorStatus", motorStatus);
                    map.put("programNo", programNo);
                    map.put("programName", programName);
                    map.put("zoneNo", zoneNo);
                    map.put("ZoneRunTime", zoneRunTime);
                    map.put("zoneRemainingTime", zoneRemainingTime);
                    map.put("setFlow", setFlow);
                    map.put("remFlow", remFlow);
                    map.put("msgDesc", msgDesc);


                    childListArray.add(map);
                    // Each device is inserted or updated locally, so OffLineGetSharedListDetails
                    // can serve it later without a connection.
                    addController(userDeviceId, groupId, deviceName, deviceId,
                            simNumber, status, smsCount, latestMsg, groupName,
                            operationMode, mobCctv, subUserId, gprsModeStatus,
                            wap_ip, wap_port, wps_ip, wps_port, modeStatus,
                            motorStatus, programNo, programName, zoneNo,
                            zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);
                }
                // The dialog stays up until every row has been parsed and stored.
                mProgressDialog.dismiss();
                mSharedDeviceExpListAdapter = new CustomerSharedDeviceExpListAdapter(
                        SharedDevices.this, smsCallBack, parentListArray, childListArray);
                // Same last-index rule as in getSharedUserList: 4 devices give a CHILD_SIZE of 3.
                CustomerSharedDeviceExpListAdapter.CHILD_SIZE = childListArray.size() - 1;
                mSharedDeviceExpListAdapter.notifyDataSetChanged();
                // Expanding here triggers the onGroupExpand listener, which collapses any other
                // open group and resizes the list.
                mExpandableListView.expandGroup(mGroupPosition);
                CommonMethods.setDynamicHeight(mExpandableListView);
            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(SharedDevices.this,
                        getString(R.string.warning), msg).show();
                // On failure every group is collapsed. getGroupCount relies on the adapter that
                // the user-list load created.
                int count = mSharedDeviceExpListAdapter.getGroupCount();
                for (int i = 0; i < count; i++)
                    mExpandableListView.collapseGroup(i);
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(SharedDevices.this,
                        getString(R.string.warning), msg).show();
                int count = mSharedDeviceExpListAdapter.getGroupCount();
                for (int i = 0; i < count; i++)
                    mExpandableListView.collapseGroup(i);
            }

        } catch (JSONException je) {
            mProgressDialog.dismiss();
            new AlertDialogView(SharedDevices.this,
                    getString(R.string.warning), je.getMessage()).show();
            int count = mSharedDeviceExpListAdapter.getGroupCount();
            for (int i = 0; i < count; i++)
                mExpandableListView.collapseGroup(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances registerBaseActivityReceiver in onCreate.
        unRegisterBaseActivityReceiver();
    }

    /* Add the device to the database, or update it if it is already stored */
    private void addController(String userDeviceId, String groupId, String deviceName,
                               String deviceId, String simNumber, String status, String smsCount,
                               String latestMsg, String groupName, String operationMode,
                               String mobCctv, String subUserId, String gprs_modeStatus,
                               String wap_ip, String wap_port, String wps_ip,
                               String wps_port, String modeStatus, String motorStatus,
                               String programNo, String programName, String zoneNo,
                               String zoneRunTime, String zoneRemainingTime, String setFlow,
                               String remFlow, String msgDesc) {
        // A count of 0 means the device is not stored yet, so it is inserted; otherwise it is
        // updated with the same fields. Both calls add the sharer from the tapped group plus
        // ownDevice and syncStatus.
        if (DataBaseHelper.isControllerAvailable(SharedDevices.this, userDeviceId) == 0) {
            DataBaseHelper.addShareController(SharedDevices.this, userDeviceId, subUserId,
                    groupId, ownDevice, simNumber, deviceName, deviceId, shareUserId,
                    shareUserName, status, smsCount, latestMsg, groupName, operationMode,
                    mobCctv, subUserId, gprs_modeStatus, wap_ip, wap_port, wps_ip,
                    wps_port, modeStatus, syncStatus, motorStatus, programNo,
                    programName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);
        } else {
            DataBaseHelper.updateShareController(SharedDevices.this, userDeviceId, subUserId,
                    groupId, ownDevice, simNumber, deviceName, deviceId, shareUserId,
                    shareUserName, status, smsCount, latestMsg, groupName, operationMode,
                    mobCctv, subUserId, gprs_modeStatus, wap_ip, wap_port, wps_ip,
                    wps_port, modeStatus, syncStatus, motorStatus,
                    programNo, programName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);
        }
    }

    /*  Send the socket data to other end */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... sms) {
            // Ignores the execute arguments, sends mSendSocketData through WifiSocket, and returns
            // the reply string.
            return WifiSocket.getSocketReceive(SharedDevices.this, mSendSocketData);
        }

        @Override
        protected void onPostExecute(String mResponse) {
            super.onPostExecute(mResponse);
            StartApplication app = new StartApplication();
            try {
                JSONObject mJsonObject = new JSONObject(mResponse);
                int code = mJsonObject.getInt(app.code);
                // On 200 the progress dialog stays open; getOnOffStatusDetails dismisses it once
                // the status is handled.
                if (code == 200) {
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    // With a connection, the server is told the new state using the fields that
                    // doSend saved. Without one, the canned local status goes through
                    // callbackReturn, as on the SMS path.
                    if (isInternetPresent) {
                        new GetONOFFStatus().execute(mUserDeviceId, mStatus, mSubUserId, mSendSocketData);
                    } else {
                        API_TYPE = API_GET_ONOFF_STATUS;
                        String mSavedResponse = LocalJson.getControllerStatus();
                        callbackReturn(mSavedResponse);
                    }
                } else {
                    // Any non-200 socket reply dismisses the dialog and shows the returned
                    // message.
                    mProgressDialog.dismiss();
                    String msg = mJsonObject.getString(app.message);
                    new AlertDialogView(SharedDevices.this,
                            getString(R.string.warning), msg).show();
                }
            } catch (JSONException je) {
                mProgressDialog.dismiss();
                new AlertDialogView(SharedDevices.this,
                        getString(R.string.warning), je.getMessage()).show();
            }

        }
    }

    /*  Get the ON/OFF status from server */
    private class GetONOFFStatus extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only sets the routing. No dialog is shown here; the one from doSend is still open.
            API_TYPE = API_GET_ONOFF_STATUS;
        }

        @Override
        protected Void doInBackground(String... params) {
            String mUserId = PreferenceConnector.readString(SharedDevices.this,
                    "user_id", "");
            // The parameters must come in this order: userDeviceId, status, subUserId, then the
            // command body. Nothing is returned, so the reply relies on the registered callback.
            mServiceConnector.getOnOffStatus(mUserId, params[0], params[1], params[2], params[3]);
            return null;
        }
    }

    /*  Get the devices shared by the selected user from the local database*/
    private class OffLineGetSharedListDetails extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the routing and dialog are in place
            // before any result exists.
            API_TYPE = API_GET_SHARED_DEVICE_CONTROLLER;
            mProgressDialog = ProgressUtil.showDialog(SharedDevices.this,
                    getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            String userId = PreferenceConnector.readString(SharedDevices.this,
                    "user_id", "");
            // Reads the selected sharer's devices for the current user from the local database, as
            // stored by addController.
            return DataBaseHelper.getShareControllerDetails(SharedDevices.this,
                    userId, params[0]);
        }

        @Override
        protected void onPostExecute(String mResponse) {
            super.onPostExecute(mResponse);
            // Runs on the UI thread and feeds the same parser that the online load uses.
            callbackReturn(mResponse);
        }
    }

    /*  Get the devices shared by the selected user from server */
    private class GetSharedListDetails extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GET_SHARED_DEVICE_CONTROLLER;
            mProgressDialog = ProgressUtil.showDialog(SharedDevices.this,
                    getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            String userId = PreferenceConnector.readString(SharedDevices.this,
                    "user_id", "0");
            mServiceConnector.getCustomerSharedListItem(userId, params[0]);
            return null;
        }
    }

    /*  Get the shared user list from the local database*/
    private class OffLineGetSharedUserList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Routes the local result to getSharedUserList, the same parser used for the server
            // list.
            API_TYPE = API_GET_SHARED_DEVICE;
            mProgressDialog = ProgressUtil.showDialog(SharedDevices.this,
                    getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            String userId = PreferenceConnector.readString(SharedDevices.this,
                    "user_id", "");
            // Passes the literal "2", the same value that addController stores as ownDevice.
            return DataBaseHelper.getShareUserList(SharedDevices.this,
                    userId, "2");
        }

        @Override
        protected void onPostExecute(String mResponse) {
            super.onPostExecute(mResponse);
            callbackReturn(mResponse);
        }
    }

    /*Get the shared user list from server*/
    private class GetSharedUserList extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The routing must be set before the request starts, because the reply arrives through
            // callbackReturn instead of through this task.
            API_TYPE = API_GET_SHARED_DEVICE;
            mProgressDialog = ProgressUtil.showDialog(SharedDevices.this,
                    getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            String userId = PreferenceConnector.readString(SharedDevices.this,
                    "user_id", "");
            // Returns nothing; the list arrives through the callback and is handled by
            // getSharedUserList.
            mServiceConnector.getCustomerSharedList(userId);
            return null;
        }
    }
}
