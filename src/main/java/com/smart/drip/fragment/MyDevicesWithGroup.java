/*
 * Shows the user's controller groups in an expandable list; when a group is opened, it loads that
 * group's controllers, caches them in the local database and lets the user switch a motor on or
 * off by SMS, Wi-Fi socket or voice call. Every load takes one of two routes. Online, an AsyncTask
 * asks ServiceConnector, which answers through callbackReturn; offline, a DataBaseHelper or
 * LocalJson document goes to callbackReturn directly. callbackReturn picks its parser from
 * API_TYPE, so each request must set API_TYPE before it starts. The static parentListArray and
 * childListArray hold the parsed groups and the open group's controllers and are handed to the
 * list adapter.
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
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.smart.drip.FaultMessages;
import com.smart.drip.Graph;
import com.smart.drip.MyDevices;
import com.smart.drip.R;
import com.smart.drip.Report;
import com.smart.drip.Standalone;
import com.smart.drip.ValueStatus;
import com.smart.drip.adapter.MyDeviceExpListAdapter;
import com.smart.drip.adapter.MyDeviceExpListAdapter.MyDeviceSMSCallBack;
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
import com.smart.drip.webservice.ServiceConnector.ServiceCallBack;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Receives service replies as a ServiceCallBack and clicks on tvGroup as an OnClickListener.
 */
public class MyDevicesWithGroup extends Fragment implements ServiceCallBack,
        OnClickListener {

    /**
     * Rows of the group loaded last, one map per controller, cleared and refilled each time a
     * group is opened, so an index such as mPosition refers to that group only. Being static, it
     * is shared by every instance of the fragment, and each getObjectCreation run replaces it with
     * a new empty list.
     */
    public static ArrayList<HashMap<String, String>> childListArray;
    /**
     * One map per group with keys "groupName" and "userGroupId", in the order the reply listed
     * them; a list index here is the ExpandableListView group position.
     */
    public static ArrayList<HashMap<String, String>> parentListArray;
    /**
     * A click on this view reloads the group stored under "groupPosition"; public and static, so
     * it can be reached without a reference to the fragment.
     */
    public static TextView tvGroup;
    /**
     * Values for API_TYPE; callbackReturn maps them to the group-list, group-items and
     * on/off-status parsers.
     */
    public final int API_GET_GROUP_LIST = 1;
    public final int API_GET_GROUP_LIST_ITEM = 2;
    public final int API_GET_ONOFF_STATUS = 3;
    String userId;
    /**
     * Holds the selected group's userGroupId, read from parentListArray, and is sent as the group
     * id when that group's items are loaded.
     */
    String mUserDeviceId = "0";
    String groupName = "";
    String mSubUserId = "";
    String mStatus = "";
    /**
     * mUserCallbackDeviceId, mStatus, mSubUserId and mSendSocketData are copied from the last
     * doSend call and read later by SendSocketData and getOnOffStatusDetails.
     */
    String mUserCallbackDeviceId = "";
    String mSendSocketData = "";
    String mCallNumber = "";
    /**
     * Chooses the parser for the next callbackReturn; starts as the group-list value because
     * onCreateView loads groups first.
     */
    public int API_TYPE = API_GET_GROUP_LIST;
    /**
     * mGroupPosition is the group whose items are being loaded, collapsed and re-expanded around
     * the load; mCurrentPosition is the open group, -1 when none, and is re-expanded after a
     * group-list reload.
     */
    int mGroupPosition = 0;
    /**
     * Index into childListArray of the controller switched by the last doSend; its row supplies
     * the name in the toast.
     */
    int mPosition = 0;
    int mCurrentPosition = -1;
    /**
     * syncStatus and ownDevice are passed unchanged to every local insert or update in
     * addController.
     */
    int syncStatus = 0;
    boolean isInternetPresent = false;
    /**
     * On/off state requested by the last doSend; selects the switch-on or switch-off toast text.
     */
    boolean isActive = false;
    int ownDevice = 1;
    CommonMethods mCommonMethods;
    ConnectionDetector mConnectionDetector;
    ExpandableListView mExpandableListView;
    InputMethodManager mInputMethodManager;
    StartApplication mStartApplication;
    MyDeviceExpListAdapter mMyDeviceExpListAdapter;
    ServiceConnector mServiceConnector;
    /**
     * Shared by every request: each start replaces it with a new dialog and the result handlers
     * dismiss it, so the dialog closed is the one opened last.
     */
    ProgressDialog mProgressDialog;
    TextView tvEmpty;
    ScrollView svListLay;
    /**
     * Created in onResume and stopped in onPause.
     */
    SendSms smsObject;
    MyDeviceSMSCallBack smsCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_device_with_group,
                null);
        // "groupPosition" is reset to -1 so no group counts as open until the user expands one;
        // onClick skips reloading while it is -1.
        PreferenceConnector.writeInteger(getActivity(), "groupPosition", -1);
        getObjectCreation();
        MyDevices.isCurrentFragment = "with_Group";
        getWidgetConfiguration(view);
        // Runs again once the views are bound; each run builds new lists, a new ServiceConnector
        // registered to this fragment and a new smsCallBack, and getGroups uses the ones from this
        // run.
        getObjectCreation();
        getGroups();
        clickEvents();
        // Cleared after getGroups has started a load, so the onResume that follows onCreateView
        // does not start a second one.
        PreferenceConnector.writeBoolean(getActivity(), "controllerRefresh",
                false);
        return view;
    }


    /**
     * Binds the list, the ScrollView shown with it, the empty-state text and tvGroup; tvGroup's
     * clicks go to onClick.
     */
    private void getWidgetConfiguration(View view) {
        mExpandableListView = (ExpandableListView) view
                .findViewById(R.id.exp_listview);
        svListLay = (ScrollView) view.findViewById(R.id.scrollview);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        tvGroup = (TextView) view.findViewById(R.id.tv_dummy);
        tvGroup.setOnClickListener(this);
    }


    /**
     * Builds the helpers and the two empty lists, reads the user id (default "0") and defines
     * smsCallBack. It must run before getGroups and clickEvents, which use mConnectionDetector,
     * parentListArray and mInputMethodManager.
     */
    private void getObjectCreation() {
        mCommonMethods = new CommonMethods();
        mServiceConnector = new ServiceConnector();
        // Registers this fragment as the ServiceCallBack, through which online replies come to
        // callbackReturn.
        mServiceConnector.registerCallback(this);
        mStartApplication = new StartApplication();
        mConnectionDetector = new ConnectionDetector(getActivity());
        mInputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        parentListArray = new ArrayList<HashMap<String, String>>();
        childListArray = new ArrayList<HashMap<String, String>>();
        userId = PreferenceConnector.readString(getActivity(),
                "user_id", "0");
        // Handed to each MyDeviceExpListAdapter built below; each of its methods acts on one
        // controller row.
        smsCallBack = new MyDeviceSMSCallBack() {

            // Stores the row's device id, status, sub-user id, position, on/off flag and message
            // body in fields, then routes by operationMode. Voice call dials through
            // CommonMethods, SMS goes to the server status update (or to a local status document
            // when offline), and WAP or WPS first sends the body over the Wi-Fi socket.
            @Override
            public void doSend(String simNumber, final String smsBody, String responseMsg,
                               String userCallbackDeviceId, String status, String subUserId,
                               String operationMode, int position, boolean statusOnOff,
                               String ctrlStatusFlag) {
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                mUserCallbackDeviceId = userCallbackDeviceId;
                mStatus = status;
                mSubUserId = subUserId;
                mPosition = position;
                isActive = statusOnOff;
                mSendSocketData = smsBody;
                Log.i("mOperationMode=", operationMode);
                // The progress dialog is shown only on the non-voice routes; voice call hands off
                // to the dialer at once.
                if (!operationMode.equals(getString(R.string.voicecall))) {
                    mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                    if ((operationMode).equals(getString(R.string.sms))) {
                        isInternetPresent = mConnectionDetector.isConnectingToInternet();
                        if (isInternetPresent) {
                            // With ctrlStatusFlag "1", switching ON is delayed so the OFF message goes first
                            if (ctrlStatusFlag.equals("1") && mStatus.equals("1")) {
                                SendSms.sendToastSms(getActivity(),
                                        "Motor OFF message followed by motor ON");
                                // The runnable runs 6000 ms later. The device id, status, sub-user
                                // id and smsBody are fixed at the moment of this call.
                                final String delayedDeviceId = mUserCallbackDeviceId;
                                final String delayedStatus = mStatus;
                                final String delayedSubUserId = mSubUserId;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        new GetONOFFStatus().execute(delayedDeviceId,
                                                delayedStatus, delayedSubUserId, smsBody);
                                    }
                                }, 6000);
                            } else {
                                // Immediate path: the arguments are device id, status, sub-user id
                                // and message body, the order GetONOFFStatus passes them on to
                                // getOnOffStatus.
                                new GetONOFFStatus().execute(mUserCallbackDeviceId,
                                        mStatus, mSubUserId, smsBody);
                            }
                        } else {
                            // Offline, the server round trip is skipped. A local status document
                            // goes to callbackReturn in its place, and the same 6000 ms delay
                            // applies when ctrlStatusFlag is "1" and the motor is being switched ON.
                            mProgressDialog.dismiss();
                            if (ctrlStatusFlag.equals("1") && mStatus.equals("1")) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set at run time, so callbackReturn six seconds later
                                        // still dispatches to getOnOffStatusDetails even if
                                        // another load changed API_TYPE in the meantime.
                                        API_TYPE = API_GET_ONOFF_STATUS;
                                        String doc = LocalJson.getControllerStatus();
                                        callbackReturn(doc);
                                    }
                                }, 6000);
                            } else {
                                API_TYPE = API_GET_ONOFF_STATUS;
                                String doc = LocalJson.getControllerStatus();
                                callbackReturn(doc);
                            }
                        }
                    } else if ((operationMode).equals(getString(R.string.wap))
                            || (operationMode).equals(getString(R.string.wps))) {
                        // SendSocketData takes no arguments and sends the body stored in
                        // mSendSocketData above.
                        new SendSocketData().execute();

                    }
                } else {
                    mCommonMethods.voiceCallOperationMode(getActivity(),
                            simNumber);
                }
            }

            // Dials through callPhone, which first asks for CALL_PHONE when it is not yet granted.
            @Override
            public void doCall(String number) {
                callPhone(number);
            }

            @Override
            public void doReport(String deviceId) {
                Intent reportIntent = new Intent(getActivity(), Report.class);
                reportIntent.putExtra("DeviceID", deviceId);
                startActivity(reportIntent);
            }

            // Passes the three ids to FaultMessages as extras under the same names.
            @Override
            public void doRedirectFaultPage(String userDeviceId, String userId, String subUserId) {
                Intent intent = new Intent(getActivity(), FaultMessages.class);
                intent.putExtra("userDeviceId", userDeviceId);
                intent.putExtra("userId", userId);
                intent.putExtra("subUserId", subUserId);
                getActivity().startActivity(intent);
            }

            // doStandalone, doGraph and doValueStatus each open their screen with the row id under
            // the extra "controllerId".
            @Override
            public void doStandalone(final String mUserDeviceId) {
                Intent aboutIntent = new Intent(getActivity(),
                        Standalone.class);
                aboutIntent.putExtra("controllerId", mUserDeviceId);
                startActivity(aboutIntent);
            }

            @Override
            public void doGraph(final String mUserDeviceId) {
                Intent aboutIntent = new Intent(getActivity(),
                        Graph.class);
                aboutIntent.putExtra("controllerId", mUserDeviceId);
                startActivity(aboutIntent);
            }

            @Override
            public void doValueStatus(final String mUserDeviceId) {
                Intent aboutIntent = new Intent(getActivity(),
                        ValueStatus.class);
                aboutIntent.putExtra("controllerId", mUserDeviceId);
                startActivity(aboutIntent);
            }
        };
    }


    /**
     * Reloads the items of the group recorded under "groupPosition" the same way an expand click
     * does; a stored -1 means no group is open, and then nothing happens. The read default of 0
     * applies only if the key was never written.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dummy:
                // Reloads the items of the group stored under "groupPosition"
                int groupPosition = PreferenceConnector.readInteger(getActivity(), "groupPosition", 0);
                Log.i("groupPosition", groupPosition + "");
                if (groupPosition != -1) {
                    mGroupPosition = groupPosition;
                    mCurrentPosition = groupPosition;
                    // The stored position indexes parentListArray, so that list must still hold
                    // the groups loaded when the position was saved.
                    mUserDeviceId = (parentListArray.get(mGroupPosition)
                            .get("userGroupId"));
                    groupName = parentListArray.get(mGroupPosition).get("groupName");
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    API_TYPE = API_GET_GROUP_LIST_ITEM;
                    mProgressDialog = ProgressUtil.showDialog(getActivity(),
                            getString(R.string.loading_message));
                    if (isInternetPresent) {
                        new GetGroupItemList().execute(mUserDeviceId);
                    } else {
                        getControllerDetails(mUserDeviceId, userId);
                    }
                }
                break;
        }

    }

    /**
     * A new SendSms is created on every resume and stopped in onPause, so the two must stay
     * paired. When "controllerRefresh" is true, the flag is cleared before the reload, so one
     * raised flag gives one reload.
     */
    @Override
    public void onResume() {
        smsObject = new SendSms(getActivity());
        boolean refresh = PreferenceConnector.readBoolean(getActivity(),
                "controllerRefresh", false);
        if (refresh) {
            PreferenceConnector.writeBoolean(getActivity(),
                    "controllerRefresh", false);
            getGroups();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }


    /**
     * API_TYPE is set before either route because the offline route calls callbackReturn
     * synchronously, which would otherwise use the previous request's parser.
     */
    public void getGroups() {
        API_TYPE = API_GET_GROUP_LIST;
        mProgressDialog = ProgressUtil.showDialog(getActivity(),
                getString(R.string.loading_message));
        if (mConnectionDetector.isConnectingToInternet()) {
            new GetGroupList().execute();
        } else {
            getGroupsfromDb(userId);
        }
    }


    /**
     * Takes over group clicks so that a group opens only after its items have loaded: the click
     * listener starts the load and returns true, and getGroupItemListDetails expands the group
     * once the data is in.
     */
    private void clickEvents() {
        PreferenceConnector.writeInteger(getActivity(), "groupPosition", -1);
        mExpandableListView
                .setOnGroupClickListener(new OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPurviewposition, long id) {
                        mInputMethodManager.hideSoftInputFromWindow(
                                v.getWindowToken(), 0);
                        // Collapse branch: "groupPosition" becomes -1, so a later tvGroup click
                        // does not reload a closed group.
                        if (mExpandableListView
                                .isGroupExpanded(groupPurviewposition)) {
                            mExpandableListView
                                    .collapseGroup(groupPurviewposition);
                            mCurrentPosition = -1;
                            PreferenceConnector.writeInteger(getActivity(), "groupPosition", mCurrentPosition);
                            // Returning true tells the list the click is handled, so its own
                            // toggle does not expand or collapse the group a second time.
                            return true;
                        } else {
                            // The clicked position is saved and the group stays closed for now;
                            // online, GetGroupItemList fetches its controllers, and offline,
                            // getControllerDetails reads them from the local database. Both end in
                            // getGroupItemListDetails through callbackReturn, because API_TYPE is
                            // set first.
                            PreferenceConnector.writeInteger(getActivity(), "groupPosition", groupPurviewposition);
                            mGroupPosition = groupPurviewposition;
                            mCurrentPosition = groupPurviewposition;
                            mUserDeviceId = (parentListArray
                                    .get(mGroupPosition).get("userGroupId"));
                            groupName = parentListArray.get(mGroupPosition).get("groupName");
                            isInternetPresent = mConnectionDetector.isConnectingToInternet();
                            API_TYPE = API_GET_GROUP_LIST_ITEM;
                            mProgressDialog = ProgressUtil.showDialog(getActivity(),
                                    getString(R.string.loading_message));
                            if (isInternetPresent) {
                                new GetGroupItemList()
                                        .execute(mUserDeviceId);
                            } else {
                                getControllerDetails(mUserDeviceId, userId);
                            }
                            return true;
                        }
                    }
                });

        // The list height is recomputed with setDynamicHeight after each collapse and, below,
        // after each expand.
        mExpandableListView
                .setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        CommonMethods
                                .setDynamicHeight(mExpandableListView);
                    }
                });

        mExpandableListView
                .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    // Keeps one group open: expanding group 3 after group 1 was last expanded
                    // collapses group 1. It is not reset on collapse, so it may name a group
                    // already closed, and collapsing that group again changes nothing.
                    int lastExpandedPosition = -1;

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (lastExpandedPosition != -1
                                && groupPosition != lastExpandedPosition) {
                            mExpandableListView
                                    .collapseGroup(lastExpandedPosition);
                        }
                        lastExpandedPosition = groupPosition;
                        CommonMethods
                                .setDynamicHeight(mExpandableListView);
                    }
                });
    }


    /**
     * The number is kept in mCallNumber so that onRequestPermissionsResult can dial it once
     * CALL_PHONE is granted; request code 123 links the two. When the permission is already held,
     * ACTION_CALL starts at once with a "tel:" URI.
     */
    public void callPhone(String number) {
        mCallNumber = number;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 123);
        } else {
            Intent callIntent = new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + number));
            startActivity(callIntent);
        }
    }

    /**
     * Dials only for request code 123 when the first result is granted; an empty grantResults, as
     * from a cancelled request, counts as a refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + mCallNumber));
                startActivity(callIntent);
            } else {
                Log.d("TAG", "Call Permission Not Granted");
            }
        }
    }

    /**
     * Offline counterpart of GetGroupItemList: the database builds a document for the group that
     * callbackReturn hands to the same parser as a server reply.
     */
    private void getControllerDetails(String userGroupId, String userId) {
        String doc = DataBaseHelper.getMyControllerDetails(getActivity(), userId, userGroupId);
        callbackReturn(doc);
    }


    /**
     * Runs the group-list request off the UI thread; the reply arrives through callbackReturn, as
     * there is no onPostExecute here.
     */
    class GetGroupList extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            mServiceConnector.myDeviceWithGroupList(userId);
            return null;
        }
    }

    /**
     * params[0] is the group's userGroupId; the user id comes from the field.
     */
    private class GetGroupItemList extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            mServiceConnector.myDeviceWithGroupItemList(userId, params[0]);
            return null;
        }
    }

    /**
     * Sends mSendSocketData over the controller's Wi-Fi socket in the background and parses the
     * reply in onPostExecute as JSON with a code and a message.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String doc = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
            return doc;
        }

        /**
         * On code 200, the status update follows as in the SMS path but without the delay: to the
         * server when online, to a local status document when offline. Other codes and unparseable
         * replies dismiss the dialog and show a warning.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication mStartApplication = new StartApplication();
            try {
                JSONObject mJSONObject1 = new JSONObject(result);
                int code = mJSONObject1.getInt(mStartApplication.code);
                if (code == 200) {
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new GetONOFFStatus().execute(mUserCallbackDeviceId,
                                mStatus, mSubUserId, mSendSocketData);
                    } else {
                        API_TYPE = API_GET_ONOFF_STATUS;
                        String doc = LocalJson.getControllerStatus();
                        callbackReturn(doc);
                    }
                } else {
                    mProgressDialog.dismiss();
                    String message = mJSONObject1
                            .getString(mStartApplication.message);
                    new AlertDialogView(getActivity(),
                            getString(R.string.warning), message).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(),
                        getString(R.string.warning), e.getMessage()).show();
            }

        }
    }

    /**
     * onPreExecute runs on the UI thread before the background step, so API_TYPE already holds the
     * on/off value when the reply reaches callbackReturn.
     */
    private class GetONOFFStatus extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GET_ONOFF_STATUS;
        }

        @Override
        protected Void doInBackground(String... params) {
            String userId = PreferenceConnector.readString(getActivity(),
                    "user_id", "");
            // Arguments in order: device id, status, sub-user id, message body.
            mServiceConnector.getOnOffStatus(userId, params[0], params[1],
                    params[2], params[3]);
            return null;
        }
    }


    /**
     * Entry point for every reply, online or local. Before dispatching, it clears
     * "controllerRefresh", "smsBody", "smsReceived" and "msgCode" whatever the reply type, then
     * runs the parser chosen by API_TYPE as it stands when the reply arrives.
     */
    @Override
    public void callbackReturn(String doc) {
        PreferenceConnector.writeBoolean(getActivity(), "controllerRefresh",
                false);
        PreferenceConnector.writeString(getActivity(), "smsBody", "");

        PreferenceConnector.writeBoolean(getActivity(), "smsReceived", false);
        PreferenceConnector.writeString(getActivity(), "msgCode", "");

        switch (API_TYPE) {

            case API_GET_GROUP_LIST:
                getGroupListDetails(doc);
                break;

            case API_GET_GROUP_LIST_ITEM:
                getGroupItemListDetails(doc);
                break;

            case API_GET_ONOFF_STATUS:
                getOnOffStatusDetails(doc);
                break;

        }

    }


    /**
     * On code 200, it records the new state locally through updateControllerOnOff, passing whether
     * the device is online, then toasts the controller name with the switch-on or switch-off text
     * chosen by isActive. Device id, status, position and isActive are read from the fields at
     * reply time. Other codes and parse errors show the message in a warning dialog.
     */
    private void getOnOffStatusDetails(String doc) {
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        int code;
        String message;
        try {
            JSONObject mJSONObject = new JSONObject(doc);
            code = mJSONObject.getInt(mStartApplication.code);
            message = mJSONObject.getString(mStartApplication.message);
            if (code == 200) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                String userId = PreferenceConnector.readString(getActivity(), "user_id",
                        "");
                String userCallbackDeviceId = mUserCallbackDeviceId;
                String status = mStatus;
                isInternetPresent = mConnectionDetector
                        .isConnectingToInternet();
                DataBaseHelper.updateControllerOnOff(getActivity(), userId,
                        userCallbackDeviceId, status, "MOTOR_ON_OFF", isInternetPresent);

                // The name comes from row mPosition of the group loaded last; an empty deviceName
                // falls back to deviceId, so a row with deviceName "" and deviceId "C7" gives "C7
                // " followed by the switch text.
                String mControllerName = childListArray.get(mPosition)
                        .get("deviceName");
                if (mControllerName.equals("")) {
                    mControllerName = childListArray.get(mPosition)
                            .get("deviceId");
                }
                String content = "";
                if (isActive) {
                    content = mControllerName + " "
                            + getResources().getString(R.string.switch_on);
                } else {
                    content = mControllerName
                            + " "
                            + getResources().getString(
                            R.string.switch_off);
                }
                SendSms.sendToastSms(getActivity(), content);
            } else if (code == 502) {
                new AlertDialogView(getActivity(),
                        getResources().getString(R.string.warning), message).show();
            } else {
                new AlertDialogView(getActivity(),
                        getResources().getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            new AlertDialogView(getActivity(),
                    getResources().getString(R.string.warning), e.getMessage()).show();
        }

    }


    /**
     * Rebuilds parentListArray from the reply's data array, clearing it first so a reload does not
     * append to the old groups, and binds a new adapter with the current child rows. On any code
     * other than 200, or on a parse error, the list is hidden and the message goes into tvEmpty.
     */
    private void getGroupListDetails(String doc) {
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        int code;
        String message;
        try {
            JSONObject mJSONObject = new JSONObject(doc);
            code = mJSONObject.getInt(mStartApplication.code);
            message = mJSONObject.getString(mStartApplication.message);
            if (code == 200) {
                String data = mJSONObject.getString(mStartApplication.data);
                JSONArray mJsonArray = new JSONArray(data);
                parentListArray.clear();
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                    String groupName = mJsonObject
                            .getString(mStartApplication.groupName);
                    String userGroupId = mJsonObject
                            .getString(mStartApplication.userGroupId);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("groupName", groupName);
                    map.put("userGroupId", userGroupId);
                    parentListArray.add(map);

                }

                tvEmpty.setVisibility(View.GONE);
                svListLay.setVisibility(View.VISIBLE);
                mMyDeviceExpListAdapter = new MyDeviceExpListAdapter(getActivity(),
                        smsCallBack, parentListArray, childListArray);
                // CHILD_SIZE is the last child index: four rows give 3, and an empty list gives
                // -1.
                MyDeviceExpListAdapter.CHILD_SIZE = childListArray.size() - 1;
                mExpandableListView.setAdapter(mMyDeviceExpListAdapter);
                CommonMethods.setDynamicHeight(mExpandableListView);
                // When "currentlistcollapse" is set, it is cleared and the group open before the
                // reload is expanded again; an mCurrentPosition of -1 skips the expand.
                boolean currentlistcollapse = (PreferenceConnector.readBoolean(
                        getActivity(), "currentlistcollapse", false));
                if (currentlistcollapse) {
                    PreferenceConnector.writeBoolean(getActivity(),
                            "currentlistcollapse", false);
                    if (mCurrentPosition >= 0) {
                        mExpandableListView.expandGroup(mCurrentPosition);
                    }
                }
            } else if (code == 502) {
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


    /**
     * Closes the group being loaded, refills childListArray from the reply's rows and mirrors each
     * row into the local database through addController, then reopens the group. A missing key in
     * any row throws JSONException, which shows the error and collapses every group.
     */
    private void getGroupItemListDetails(String doc) {
        try {
            mExpandableListView.collapseGroup(mGroupPosition);
            JSONObject mJSONObject1 = new JSONObject(doc);
            int code = mJSONObject1.getInt(mStartApplication.code);
            String message = mJSONObject1.getString(mStartApplication.message);
            if (code == 200) {
                String data = mJSONObject1.getString(mStartApplication.data);
                childListArray.clear();
                JSONArray mJsonArray = new JSONArray(data);
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                    String userDeviceId = mJsonObject
                            .getString(mStartApplication.userDeviceId);
                    String deviceName = mJsonObject
                            .getString(mStartApplication.deviceName);
                    String deviceId = mJsonObject
                            .getString(mStartApplication.deviceId);
                    String simNumber = mJsonObject
                            .getString(mStartApplication.simNumber);
                    String status = mJsonObject
                            .getString(mStartApplication.status);
                    String smsCount = mJsonObject
                            .getString(mStartApplication.smsCount);
                    String operationMode = mJsonObject
                            .getString(mStartApplication.operationMode);
                    String gprsMode = mJsonObject
                            .getString(mStartApplication.gprsMode);
                    String dndStatus = mJsonObject
                            .getString(mStartApplication.dndStatus);
                    // The mobCctv value is read as networkStatus and goes only to addController;
                    // it is not stored in the row map.
                    String networkStatus = mJsonObject
                            .getString(mStartApplication.mobCctv);
                    String wapIp = mJsonObject
                            .getString(mStartApplication.wapIp);
                    String wapPort = mJsonObject
                            .getString(mStartApplication.wapPort);
                    String wpsIp = mJsonObject
                            .getString(mStartApplication.wpsIp);
                    String wpsPort = mJsonObject
                            .getString(mStartApplication.wpsPort);


                    String sms = mJsonObject
                            .getString(mStartApplication.ctrlLatestMsg);

                    String ctrlStatusFlag = mJsonObject.getString(mStartApplication.ctrlStatusFlag);
                    String motorStatus = mJsonObject.getString(mStartApplication.motorStatus);
                    String programNo = mJsonObject.getString(mStartApplication.programNo);
                    String programName = mJsonObject.getString(mStartApplication.userProgramName);
                    String zoneNo = mJsonObject.getString(mStartApplication.zoneNo);
                    String zoneRunTime = mJsonObject.getString(mStartApplication.ZoneRunTime);
                    String zoneRemainingTime = mJsonObject.getString(mStartApplication.zoneRemainingTime);
                    String setFlow = mJsonObject.getString(mStartApplication.setFlow);
                    String remFlow = mJsonObject.getString(mStartApplication.remFlow);
                    String msgDesc = mJsonObject.getString(mStartApplication.msgDesc);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("userDeviceId", userDeviceId);
                    map.put("deviceName", deviceName);
                    map.put("deviceId", deviceId);
                    map.put("simNumber", simNumber);
                    map.put("status", status);
                    map.put("smsCount", smsCount);
                    map.put("sms", sms);
                    map.put("operationMode", operationMode);
                    map.put("gprsMode", gprsMode);
                    map.put("dndStatus", dndStatus);
                    map.put("wapIp", wapIp);
                    map.put("wapPort", wapPort);
                    map.put("wpsIp", wpsIp);
                    map.put("wpsPort", wpsPort);
                    map.put("ctrlStatusFlag", ctrlStatusFlag);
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
                    addController(userDeviceId, deviceName, deviceId, simNumber,
                            status, smsCount, sms, operationMode, gprsMode,
                            dndStatus, networkStatus, wapIp, wapPort, wpsIp,
                            wpsPort, ctrlStatusFlag, motorStatus, programNo, programName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);

                }
                mMyDeviceExpListAdapter = new MyDeviceExpListAdapter(getActivity(),
                        smsCallBack, parentListArray, childListArray);
                MyDeviceExpListAdapter.CHILD_SIZE = childListArray.size() - 1;
                mMyDeviceExpListAdapter.notifyDataSetChanged();
                // This expand is what opens the group the click listener left closed; the expand
                // listener then closes any other open group.
                mExpandableListView.expandGroup(mGroupPosition);
                CommonMethods.setDynamicHeight(mExpandableListView);
                mProgressDialog.dismiss();
            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), message)
                        .show();
                // On failure, every group is collapsed, using the group count of the adapter built
                // last.
                int groupCount = mMyDeviceExpListAdapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    mExpandableListView.collapseGroup(i);
                }
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), message)
                        .show();
                int groupCount = mMyDeviceExpListAdapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    mExpandableListView.collapseGroup(i);
                }
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage())
                    .show();
            int groupCount = mMyDeviceExpListAdapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                mExpandableListView.collapseGroup(i);
            }
        }

    }


    /**
     * Caches one controller row locally under the group found by userId and groupName; a groupId
     * of 0 means the group is not in the database, and the row is then skipped. A userDeviceId
     * already present is updated and a new one is inserted, so repeated loads of the same group go
     * to updateController.
     */
    private void addController(String userDeviceId, String deviceName,
                               String deviceId, String simNumber, String status,
                               String smsCount, String sms, String operationMode,
                               String gprsMode, String dndStatus, String networkStatus,
                               String wapIp, String wapPort, String wpsIp, String wpsPort,
                               String ctrlStatusFlag, String motorStatus, String programNo, String programName,
                               String zoneNo, String zoneRunTime, String zoneRemainingTime, String setFlow, String remFlow, String msgDesc) {

        int groupId = DataBaseHelper.getGroupId(getActivity(), userId,
                groupName);
        if (groupId != 0) {
            if (DataBaseHelper.isControllerAvailable(getActivity(),
                    userDeviceId) == 0) {
                DataBaseHelper.addController(getActivity(), userDeviceId, userId, groupId, ownDevice, simNumber,
                        deviceName, deviceId, status, smsCount, sms,
                        operationMode, gprsMode, dndStatus, networkStatus, wapIp,
                        wapPort, wpsIp, wpsPort, ctrlStatusFlag, syncStatus, motorStatus, programNo, programName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);
            } else {
                DataBaseHelper.updateController(getActivity(), userDeviceId,
                        userId, groupId, ownDevice, simNumber, deviceName, deviceId, status,
                        smsCount, sms, operationMode, gprsMode, dndStatus,
                        networkStatus, wapIp, wapPort, wpsIp, wpsPort,
                        ctrlStatusFlag, syncStatus, motorStatus, programNo, programName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);
            }
        }


    }



    /**
     * Offline counterpart of GetGroupList; the database document passes through callbackReturn to
     * getGroupListDetails, because getGroups set API_TYPE first.
     */
    private void getGroupsfromDb(String userId) {
        String doc = DataBaseHelper.getMyControllerGroups(getActivity(), userId);
        callbackReturn(doc);
    }
}
