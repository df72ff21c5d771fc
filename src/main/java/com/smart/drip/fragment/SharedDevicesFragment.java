/*
 * Shows the irrigation controllers that other users have shared with the signed-in user, grouped
 * by the user who shared them, and lets each controller be switched or opened in other screens.
 * The sharer list and each sharer's controllers are loaded either from the web service or, with no
 * connection, from the local database. Every request first sets API_TYPE, and callbackReturn uses
 * that field to route the JSON reply to the matching parser. The online tasks return nothing
 * themselves; their replies come back through the ServiceCallBack registered on the connector. The
 * parsers fill the static parentListArray and childListArray and cache each controller locally.
 * Motor commands go out through the adapter's callback by SMS-mode status update, a Wi-Fi socket
 * or a voice call, and the shared progress dialog is dismissed by whichever handler finishes the
 * flow.
 */
package com.smart.drip.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.smart.drip.Graph;
import com.smart.drip.R;
import com.smart.drip.Standalone;
import com.smart.drip.ValueStatus;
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
 * Implements ServiceCallBack so the ServiceConnector created in getObjectCreation can hand its
 * JSON replies to callbackReturn. Because one callback serves all three request kinds, API_TYPE
 * must be set before each request is sent.
 */
public class SharedDevicesFragment extends AppBaseFragment implements
        ServiceConnector.ServiceCallBack {
    String userId;
    int userType;
    ExpandableListView mExpandableListView;
    TextView tvEmpty;
    ConnectionDetector mConnectionDetector;
    ServiceConnector mServiceConnector;
    StartApplication mStartApplication;
    InputMethodManager mInputMethodManager;
    CommonMethods mCommonMethods;
    ProgressDialog mProgressDialog;
    CustomerSharedDeviceExpListAdapter mSharedDeviceExpListAdapter;
    ScrollView svListLay;
    SendSms smsObject;
    /**
     * parentListArray holds one map per sharer with the keys "userName" and "shareUserId".
     * childListArray holds the controllers of the group that was loaded most recently, and is
     * cleared on each load. Both lists are recreated in getObjectCreation.
     */
    public static ArrayList<HashMap<String, String>> parentListArray = null;
    public static ArrayList<HashMap<String, String>> childListArray = null;
    /**
     * Request kinds that callbackReturn switches on. API_TYPE is set in each task's onPreExecute,
     * or directly before a local callbackReturn call.
     */
    public final int API_GET_SHARED_DEVICE = 1;
    public final int API_GET_SHARED_DEVICE_CONTROLLER = 2;
    public final int API_GET_ONOFF_STATUS = 3;
    public int API_TYPE = API_GET_SHARED_DEVICE;
    /**
     * Sharer id and name of the group that was last tapped. addController writes them into every
     * cached controller row, so they must match the group whose details are being parsed.
     */
    String shareUserId = "0";
    int mGroupPosition = 0;
    /**
     * Index into childListArray of the controller that was last switched. getOnOffStatusDetails
     * reads it to name the device in the toast.
     */
    int mPosition = 0;
    String shareUserName = "";
    String mSubUserId = "";
    String mStatus = "";
    String mUserDeviceId = "";
    /**
     * Command text that SendSocketData writes to the socket, and that is then passed on to the
     * status request.
     */
    String mSendSocketData = "";
    boolean isInternetPresent = false;
    boolean isActive = false;
    /**
     * Passed unchanged to the database insert and update in addController. The offline sharer list
     * is read with the same value as the string "2".
     */
    int ownDevice = 2;
    int syncStatus = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of these calls matters. Widgets are found before clickEvents attaches
        // listeners to them. The lists and the connection detector exist before getSharedDevices
        // starts a task that uses them. clickEvents assigns smsCallBack before getSharedUserList
        // builds the adapter with it.
        View view = inflater.inflate(R.layout.fragment_customer_shared_device, container, false);
        getWidgetConfiguration(view);
        getObjectCreation();
        clickEvents();
        getSharedDevices();
        registerBaseActivityReceiver();
        return view;
    }


    /**
     * All three views come from fragment_customer_shared_device. svListLay wraps the expandable
     * list, and tvEmpty replaces it when there is nothing to show.
     */
    private void getWidgetConfiguration(View view) {
        mExpandableListView = (ExpandableListView) view.findViewById(R.id.frag_exp_listview);
        tvEmpty = (TextView) view.findViewById(R.id.frag_tv_empty);
        svListLay = (ScrollView) view.findViewById(R.id.frag_scrollview);
    }


    /**
     * Registering this fragment with the connector is what lets web replies reach callbackReturn.
     * User id and type are read from preferences, with the defaults "0" and 0.
     */
    private void getObjectCreation() {
        mCommonMethods = new CommonMethods();
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mStartApplication = new StartApplication();
        parentListArray = new ArrayList<HashMap<String, String>>();
        childListArray = new ArrayList<HashMap<String, String>>();
        smsObject = new SendSms(getActivity());
        userId = PreferenceConnector.readString(getActivity(), "user_id", "0");
        userType = PreferenceConnector.readInteger(getActivity(), "user_type", 0);
    }

    public interface getContextDetails {
        void getContextDet(Context context);
    }

    @Override
    public void onStop() {
        // Calls stopSms on the SendSms helper before the fragment stops.
        smsObject.stopSms(getActivity());
        super.onStop();
    }

    private void clickEvents() {

        // Expansion is handled by hand. A tapped closed group is not opened here: its controllers
        // are fetched first, and getSharedUserListDetails expands it once they have loaded.
        // Returning true consumes the click, so the list never expands the group itself.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (mExpandableListView.isGroupExpanded(groupPosition)) {
                    mExpandableListView.collapseGroup(groupPosition);
                } else {
                    // These fields must be set before the task starts, because the reply handler
                    // expands mGroupPosition and addController stores shareUserId and
                    // shareUserName.
                    mGroupPosition = groupPosition;
                    shareUserId = parentListArray.get(mGroupPosition).get("shareUserId");
                    shareUserName = parentListArray.get(mGroupPosition).get("userName");
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new GetSharedListDetails().execute(shareUserId);
                    } else {
                        new OffLineGetSharedListDetails().execute(shareUserId);
                    }
                }
                return true;
            }
        });

        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // The height is recomputed after each collapse and expand, because the list sits
                // inside svListLay and its height changes as children appear or disappear.
                CommonMethods.setDynamicHeight(mExpandableListView);
            }
        });

        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // -1 means no group has been expanded yet. Only one group stays open at a time: for
            // example, expanding group 0 and then group 2 collapses group 0.
            int lastExpandedPosition = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    mExpandableListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
                CommonMethods.setDynamicHeight(mExpandableListView);
            }
        });

        // The adapter calls these methods from its rows. doSend stores the command details in
        // fields and then branches on the operation mode. Voice call dials the controller number
        // with no progress dialog. SMS goes straight to the status update. WAP and WPS first send
        // the command over a socket.
        smsCallBack = new CustomerSharedDeviceExpListAdapter.ShareDeviceSMSCallBack() {
            @Override
            public void doSend(String controllerMobileNumber, final String smsValue, String userDeviceName, final String userDeviceId, final String status, final String subuserid, final String mOperationMode, final int mPosition, boolean isOn, final String followOnFlag) {
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                // These values are kept in fields because SendSocketData and getOnOffStatusDetails
                // read them later. The mPosition parameter shadows the field, so the outer instance
                // is named explicitly.
                mUserDeviceId = userDeviceId;
                mStatus = status;
                mSubUserId = subuserid;
                SharedDevicesFragment.this.mPosition = mPosition;
                isActive = isOn;
                mSendSocketData = smsValue;
                Log.i("mOperationMode=", mOperationMode);
                if (!mOperationMode.equals(getString(R.string.voicecall))) {
                    // One dialog covers the whole send. getOnOffStatusDetails dismisses it on
                    // every outcome, and SendSocketData dismisses it when the socket reply is an
                    // error.
                    mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                    if (mOperationMode.equals(getString(R.string.sms))) {
                        isInternetPresent = mConnectionDetector.isConnectingToInternet();
                        if (isInternetPresent) {
                            // With followOnFlag "1", a toast is shown and the status request waits
                            // 6000 ms, which is 6 seconds. The delayed runnable uses the captured
                            // parameters, while the direct branch uses the fields just assigned.
                            if (followOnFlag.equals("1")) {
                                smsObject.sendToastSms(mActivity, "Motor OFF message followed by motor ON");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        new GetONOFFStatus().execute(userDeviceId, status, subuserid, smsValue);
                                    }
                                }, 6000);
                            } else {
                                new GetONOFFStatus().execute(mUserDeviceId, mStatus, mSubUserId, smsValue);
                            }
                        } else {
                            if (followOnFlag.equals("1")) {
                                smsObject.sendToastSms(mActivity, "Motor OFF message followed by motor ON");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Offline, a local JSON from LocalJson stands in for the
                                        // server reply. API_TYPE is set first so that
                                        // callbackReturn routes it to getOnOffStatusDetails.
                                        API_TYPE = API_GET_ONOFF_STATUS;
                                        String responseString = LocalJson.getControllerStatus();
                                        callbackReturn(responseString);
                                    }
                                }, 6000);
                            } else {
                                API_TYPE = API_GET_ONOFF_STATUS;
                                String responseString = LocalJson.getControllerStatus();
                                callbackReturn(responseString);
                            }
                        }
                    } else if (mOperationMode.equals(getString(R.string.wap)) || mOperationMode.equals(getString(R.string.wps))) {
                        // SendSocketData takes no arguments and reads mSendSocketData, which was
                        // set above.
                        new SendSocketData().execute();
                    }
                } else {
                    mCommonMethods.voiceCallOperationMode(getActivity(), controllerMobileNumber);
                }
            }

            @Override
            public void doCall(String number) {
                callPhone(number);
            }

            @Override
            public void doStandalone(String deviceId) {
                // Standalone, Graph and ValueStatus each receive the controller id under the extra
                // key "controllerId".
                Intent intent = new Intent(getActivity(), Standalone.class);
                intent.putExtra("controllerId", deviceId);
                startActivity(intent);
            }

            @Override
            public void doGraph(String deviceId) {
                Intent intent = new Intent(getActivity(), Graph.class);
                intent.putExtra("controllerId", deviceId);
                startActivity(intent);
            }

            @Override
            public void doValueStatus(String deviceId) {
                Intent intent = new Intent(getActivity(), ValueStatus.class);
                intent.putExtra("controllerId", deviceId);
                startActivity(intent);
            }

        };
    }

    /**
     * Assigned in clickEvents and passed to every adapter built later, so clickEvents must run
     * before any list reply is parsed.
     */
    CustomerSharedDeviceExpListAdapter.ShareDeviceSMSCallBack smsCallBack;

    private void getSharedDevices() {
        // Connectivity is checked at each call, so a refresh from onResume can switch between the
        // web and database sources.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetSharedUserList().execute();
        } else {
            new OffLineGetSharedUserList().execute();
        }
    }

    public void callPhone(String number) {
        // Without CALL_PHONE the permission is requested with code 123 and no call is placed. The
        // number is not kept, so the user must tap again after granting.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CALL_PHONE}, 123);
        } else {
            startActivity(new Intent(Intent.ACTION_CALL)
                    .setData(Uri.parse("tel:" + number)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 123 is handled here. A grant does nothing further, and a denial is
        // only logged.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Log.d("TAG", "Call Permission Not Granted");
            }
        }
    }

    @Override
    public void callbackReturn(String json) {
        // Any API_TYPE value other than the three constants leaves the reply unhandled.
        switch (API_TYPE) {
            case API_GET_SHARED_DEVICE:
                getSharedUserList(json);
                break;
            case API_GET_SHARED_DEVICE_CONTROLLER:
                getSharedUserListDetails(json);
                break;
            case API_GET_ONOFF_STATUS:
                getOnOffStatusDetails(json);
                break;
        }
    }

    /**
     * The parameters, in order, are user device id, status, sub-user id and command text. No
     * dialog is shown here, because doSend has already opened one.
     */
    private class GetONOFFStatus extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GET_ONOFF_STATUS;
        }

        @Override
        protected Void doInBackground(String... params) {
            String customerId = "0";
            // The customer id falls back to "" if no user id is stored.
            customerId = PreferenceConnector.readString(getActivity(), "user_id", "");
            mServiceConnector.getOnOffStatus(customerId, params[0], params[1], params[2], params[3]);
            return null;
        }
    }

    private void getOnOffStatusDetails(String responseString) {
        // Dismisses the dialog opened in doSend before parsing, so it closes on every outcome,
        // including a JSON error.
        mProgressDialog.dismiss();
        StartApplication startApplication = new StartApplication();
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            int code = jsonObject.getInt(startApplication.code);
            String response = jsonObject.getString(startApplication.message);
            if (code == 200) {
                String customerId = PreferenceConnector.readString(getActivity(), "user_id", "");
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                // The motor change is recorded locally under "MOTOR_ON_OFF", along with whether a
                // connection was present.
                DataBaseHelper.updateControllerOnOff(getActivity(), customerId, mUserDeviceId, mStatus, "MOTOR_ON_OFF", isInternetPresent);
                String deviceName = "";
                // mPosition indexes childListArray, which holds only the open group's controllers.
                // An empty name falls back to the device id, so a deviceName of "" with deviceId
                // "C12" gives "C12" followed by the switch-on or switch-off text.
                deviceName = childListArray.get(mPosition).get("deviceName");
                if (deviceName.equals("")) {
                    deviceName = childListArray.get(mPosition).get("deviceId");
                }
                String msg = "";
                if (isActive) {
                    msg = deviceName + " " + getResources().getString(R.string.switch_on);
                } else {
                    msg = deviceName + " " + getResources().getString(R.string.switch_off);
                }
                smsObject.sendToastSms(getActivity(), msg);
            } else if (code == 502) {
                new AlertDialogView(getActivity(), getResources().getString(R.string.warning), response).show();
            } else {
                new AlertDialogView(getActivity(), getResources().getString(R.string.warning), response).show();
            }
        } catch (JSONException e) {
            new AlertDialogView(getActivity(), getResources().getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * onPreExecute runs on the UI thread, so API_TYPE and the dialog are in place before the
     * request starts. doInBackground returns null, and the reply arrives through callbackReturn.
     */
    private class GetSharedUserList extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GET_SHARED_DEVICE;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            String customerId = "0";
            customerId = PreferenceConnector.readString(getActivity(), "user_id", "");
            mServiceConnector.getCustomerSharedList(customerId);
            return null;
        }
    }

    /**
     * The offline path reads the sharer list from the database and passes its JSON to
     * callbackReturn in onPostExecute, on the UI thread.
     */
    private class OffLineGetSharedUserList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GET_SHARED_DEVICE;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            String customerId = "0";
            customerId = PreferenceConnector.readString(getActivity(), "user_id", "");
            return DataBaseHelper.getShareUserList(getActivity(), customerId, "2");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            callbackReturn(s);
        }
    }

    private void getSharedUserList(String responseString) {
        // The dialog is dismissed before parsing, so it also closes when the JSON is malformed.
        mProgressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            int code = jsonObject.getInt(mStartApplication.code);
            String message = jsonObject.getString(mStartApplication.message);
            if (code == 200) {
                String getDetails = jsonObject.getString(mStartApplication.data);
                JSONArray jsonArray = new JSONArray(getDetails);
                // The list is cleared before it is refilled, so repeated refreshes do not
                // duplicate sharers. Rows parsed before a bad entry stay in the list if parsing
                // throws.
                parentListArray.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject deviceObj = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    String userName = deviceObj.getString(mStartApplication.userName);
                    String shareUserId = deviceObj.getString(mStartApplication.shareUserId);
                    map.put("userName", userName);
                    map.put("shareUserId", shareUserId);
                    parentListArray.add(map);
                }
                tvEmpty.setVisibility(View.GONE);
                svListLay.setVisibility(View.VISIBLE);
                // A new adapter is built on every load, with childListArray as it stands. On the
                // first load that list is still empty.
                mSharedDeviceExpListAdapter = new CustomerSharedDeviceExpListAdapter(getActivity(), smsCallBack, parentListArray, childListArray);
                // CHILD_SIZE is the last child index. Three controllers give 2, and an empty list
                // gives -1.
                mSharedDeviceExpListAdapter.CHILD_SIZE = childListArray.size() - 1;
                mExpandableListView.setAdapter(mSharedDeviceExpListAdapter);
                CommonMethods.setDynamicHeight(mExpandableListView);
            } else if (code == 502) {
                // Any non-200 reply hides the list and shows the server message in tvEmpty
                // instead.
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(message);
                svListLay.setVisibility(View.GONE);
            } else {
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(message);
                svListLay.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(e.getMessage());
            svListLay.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The "controllerRefresh" flag is reset before the reload, so one flag set elsewhere
        // triggers exactly one refresh.
        boolean controllerRefresh = PreferenceConnector.readBoolean(getActivity(), "controllerRefresh", false);
        if (controllerRefresh) {
            PreferenceConnector.writeBoolean(getActivity(), "controllerRefresh", false);
            getSharedDevices();
        }
    }

    /**
     * params[0] is the sharer id from the tapped group. The customer id falls back to "0" here,
     * where the other tasks use "".
     */
    private class GetSharedListDetails extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GET_SHARED_DEVICE_CONTROLLER;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            String customerId = "0";
            customerId = PreferenceConnector.readString(getActivity(), "user_id", "0");
            mServiceConnector.getCustomerSharedListItem(customerId, params[0]);
            return null;
        }
    }

    /**
     * The offline counterpart reads the sharer's controllers from the database and routes the JSON
     * through callbackReturn with API_TYPE already set.
     */
    private class OffLineGetSharedListDetails extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GET_SHARED_DEVICE_CONTROLLER;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            String customerId = "0";
            customerId = PreferenceConnector.readString(getActivity(), "user_id", "");
            return DataBaseHelper.getShareControllerDetails(getActivity(), customerId, params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            callbackReturn(s);
        }
    }

    /**
     * Each entry must contain every key read below. One missing key throws JSONException, which
     * sends control to the catch block after the earlier rows have already been added and cached.
     */
    private void getSharedUserListDetails(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            int code = jsonObject.getInt(mStartApplication.code);
            String message = jsonObject.getString(mStartApplication.message);
            if (code == 200) {
                String getDetails = jsonObject.getString(mStartApplication.data);
                JSONArray jsonArray = new JSONArray(getDetails);
                childListArray.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject deviceObj = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    String userDeviceId = deviceObj.getString(mStartApplication.userDeviceId);
                    String deviceName = deviceObj.getString(mStartApplication.deviceName);
                    String deviceId = deviceObj.getString(mStartApplication.deviceId);
                    String simNumber = deviceObj.getString(mStartApplication.simNumber);
                    String dndStatus = deviceObj.getString(mStartApplication.dndStatus);
                    String status = deviceObj.getString(mStartApplication.status);
                    String smsCount = deviceObj.getString(mStartApplication.smsCount);
                    String groupId = deviceObj.getString(mStartApplication.groupId);
                    String groupName = deviceObj.getString(mStartApplication.groupName);
                    String operationMode = deviceObj.getString(mStartApplication.operationMode);
                    String mobCctv = deviceObj.getString(mStartApplication.mobCctv);
                    String subuserid = deviceObj.getString(mStartApplication.subUserId);
                    String gpsmode = deviceObj.getString(mStartApplication.gprsMode);
                    String wapIp = deviceObj.getString(mStartApplication.wapIp);
                    String wapPort = deviceObj.getString(mStartApplication.wapPort);
                    String wpsip = deviceObj.getString(mStartApplication.wpsIp);
                    String wpsport = deviceObj.getString(mStartApplication.wpsPort);
                    String mCtrlLatestMsg = deviceObj.getString(mStartApplication.ctrlLatestMsg);
                    String mCtrlStatusflag = deviceObj.getString(mStartApplication.ctrlStatusFlag);

                    String motorStatus = deviceObj.getString(mStartApplication.motorStatus);
                    String programNo = deviceObj.getString(mStartApplication.programNo);
                    String programName = deviceObj.getString(mStartApplication.userProgramName);
                    String zoneNo = deviceObj.getString(mStartApplication.zoneNo);
                    String zoneRunTime = deviceObj.getString(mStartApplication.ZoneRunTime);
                    String zoneRemainingTime = deviceObj.getString(mStartApplication.zoneRemainingTime);
                    String set_flow = deviceObj.getString(mStartApplication.setFlow);
                    String rem_flow = deviceObj.getString(mStartApplication.remFlow);
                    String msgDesc = deviceObj.getString(mStartApplication.msgDesc);

                    map.put("userDeviceId", userDeviceId);
                    map.put("deviceName", deviceName);
                    map.put("deviceId", deviceId);
                    map.put("simNumber", simNumber);
                    map.put("status", status);
                    map.put("dndStatus", dndStatus);
                    map.put("smsCount", smsCount);
                    // The latest controller message is stored under the key "sms". groupId,
                    // groupName, mobCctv and gpsmode are not put in the row map and only reach the
                    // database.
                    map.put("sms", mCtrlLatestMsg);
                    map.put("operationMode", operationMode);
                    map.put("subUserId", subuserid);
                    map.put("wapIp", wapIp);
                    map.put("wapPort", wapPort);
                    map.put("wpsIp", wpsip);
                    map.put("wpsPort", wpsport);
                    map.put("ctrlStatusFlag", mCtrlStatusflag);

                    map.put("motorStatus", motorStatus);
                    map.put("programNo", programNo);
                    map.put("programName", programName);
                    map.put("zoneNo", zoneNo);
                    map.put("ZoneRunTime", zoneRunTime);
                    map.put("zoneRemainingTime", zoneRemainingTime);
                    map.put("setFlow", set_flow);
                    map.put("remFlow", rem_flow);
                    map.put("msgDesc", msgDesc);
                    childListArray.add(map);

                    // Every parsed controller is written to the local database, including on the
                    // online path, so the offline path can later read it back.
                    addController(userDeviceId, groupId, deviceName, deviceId, simNumber, status, smsCount, mCtrlLatestMsg, groupName, operationMode, mobCctv,
                            subuserid, gpsmode, wapIp, wapPort, wpsip, wpsport, mCtrlStatusflag, motorStatus, programNo, programName, zoneNo, zoneRunTime, zoneRemainingTime, set_flow, rem_flow, msgDesc);

                }
                // The dialog is dismissed only after all rows are parsed and stored.
                mProgressDialog.dismiss();
                mSharedDeviceExpListAdapter = new CustomerSharedDeviceExpListAdapter(getActivity(), smsCallBack, parentListArray, childListArray);
                mSharedDeviceExpListAdapter.CHILD_SIZE = childListArray.size() - 1;
                mSharedDeviceExpListAdapter.notifyDataSetChanged();
                // This performs the expansion that onGroupClick held back. It fires the expand
                // listener, which collapses any other open group and recomputes the height.
                mExpandableListView.expandGroup(mGroupPosition);
                CommonMethods.setDynamicHeight(mExpandableListView);
            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                // On failure every group is collapsed. This uses the adapter built by
                // getSharedUserList, which exists once any group can be tapped.
                int count = mSharedDeviceExpListAdapter.getGroupCount();
                for (int i = 0; i < count; i++) {
                    mExpandableListView.collapseGroup(i);
                }
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                int count = mSharedDeviceExpListAdapter.getGroupCount();
                for (int i = 0; i < count; i++) {
                    mExpandableListView.collapseGroup(i);
                }
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
            int count = mSharedDeviceExpListAdapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                mExpandableListView.collapseGroup(i);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreateView registered.
        unRegisterBaseActivityReceiver();
    }

    /**
     * Inserts the controller when isControllerAvailable returns 0, and updates it otherwise, so
     * reloading a sharer does not add duplicate rows. Both calls receive the same arguments,
     * including subuserid in two positions.
     */
    private void addController(String userDeviceId, String groupId, String deviceName,
                               String deviceId, String simNumber, String status, String smsCount, String ctrlLatestMsg,
                               String groupName, String operationMode, String mobCctv, String subuserid, String gpsmode,
                               String wapIp, String wapPort, String wpsip, String wpsport, String mCtrlStatusflag,
                               String motorStatus, String programNo, String programName, String zoneNo,
                               String zoneRunTime, String zoneRemainingTime, String set_flow, String rem_flow, String msgDesc) {

        if (DataBaseHelper.isControllerAvailable(getActivity(), userDeviceId) == 0) {
            DataBaseHelper.addShareController(getActivity(), userDeviceId, subuserid, groupId, ownDevice,
                    simNumber, deviceName, deviceId, shareUserId,
                    shareUserName, status, smsCount, ctrlLatestMsg, groupName, operationMode, mobCctv, subuserid,
                    gpsmode, wapIp, wapPort, wpsip, wpsport, mCtrlStatusflag, syncStatus,
                    motorStatus, programNo, programName, zoneNo,
                    zoneRunTime, zoneRemainingTime, set_flow, rem_flow, msgDesc);
        } else {
            DataBaseHelper.updateShareController(getActivity(), userDeviceId, subuserid, groupId, ownDevice,
                    simNumber, deviceName, deviceId, shareUserId,
                    shareUserName, status, smsCount, ctrlLatestMsg, groupName, operationMode, mobCctv, subuserid,
                    gpsmode, wapIp, wapPort, wpsip, wpsport, mCtrlStatusflag, syncStatus,
                    motorStatus, programNo, programName, zoneNo,
                    zoneRunTime, zoneRemainingTime, set_flow, rem_flow, msgDesc);
        }
    }

    /**
     * Sends the stored command through WifiSocket in the background and expects a JSON reply. On
     * code 200 it continues with the same status step as SMS mode, using the web service when a
     * connection is present and local JSON when it is not.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String Response = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
            return Response;
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            StartApplication startApplication = new StartApplication();
            String response = "";
            try {
                JSONObject jsonObject = new JSONObject(msg);
                int code = jsonObject.getInt(startApplication.code);
                if (code == 200) {
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new GetONOFFStatus().execute(mUserDeviceId, mStatus, mSubUserId, mSendSocketData);
                    } else {
                        API_TYPE = API_GET_ONOFF_STATUS;
                        String responseString = LocalJson.getControllerStatus();
                        callbackReturn(responseString);
                    }
                } else {
                    // On a non-200 reply, the dialog from doSend is closed here, because no status
                    // step will follow to close it.
                    mProgressDialog.dismiss();
                    response = jsonObject.getString(startApplication.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), response).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
            }
        }
    }
}
