/*
 * A fragment that lists the user's irrigation devices. When its view is created it keeps the host
 * screen on, samples network availability once, wires the share and add buttons, then loads
 * groups. Online, an AsyncTask asks ServiceConnector for the group list, and the answer comes back
 * through callbackReturn. Offline, the same JSON is read from DataBaseHelper and fed straight into
 * callbackReturn. callbackReturn picks a parser from the API_TYPE field, so API_TYPE must be set
 * before a response arrives. The item parser builds Controller objects and inserts or updates each
 * device row in the local database.
 */
package com.smart.drip.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.drip.AddUnit;
import com.smart.drip.R;
import com.smart.drip.SharedDevices;
import com.smart.drip.adapter.RecyclerGroupAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.model.Controller;
import com.smart.drip.model.GroupDetailsData;
import com.smart.drip.model.GroupListWithDetails;
import com.smart.drip.model.GroupUnitDetails;
import com.smart.drip.mservice.ApiInterface;
import com.smart.drip.sms.SendSms;
import com.smart.drip.sms.SmsReceiver;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSingleMyDevices extends Fragment implements ServiceConnector.ServiceCallBack, View.OnClickListener {

    /**
     * Sampled once in onCreateView. Every later online/offline branch uses this snapshot, not a
     * live check.
     */
    boolean isInternetPresent = false;
    ConnectionDetector mConnectionDetector;
    Activity mActivity;
    ServiceConnector mServiceConnector;
    ProgressDialog mProgressDialog;
    Handler handler;
    StartApplication mStartApplication;
    RecyclerGroupAdapter adapter;

    RecyclerView recyclerView;
    TextView txt_server_error;

    ApiInterface apiCall;


    /**
     * ownDevice stays 1 and is stored as the ownership value on every controller row this fragment
     * writes.
     */
    int userDeviceId, ownDevice = 1;
    int userId_new;


    String referenceId, menuId, msgDesc, flowRate,
            setFlow, remFlow, zoneNo, ctrlLatestMsg, status, simNumber, deviceId, gprsMode, wapIp, wapPort, wpsIp, wpsPort,
            deviceName, operationMode, dndStatus, motorStatus, programNo, zoneRunTime, zoneRemainingTime, mobCctv, webCctv;
    private boolean backpress = false;
    String ctrlStatusFlag;
    String appSmsMode;

    int smsCount;
    String mGroupId, userProgramName;



    ArrayList<String> groupList, groupNameList;
    public int API_TYPE = 1;
    /**
     * These lists are static, so they are shared by all instances. initView replaces
     * groupListArray and getGroupDetails with new empty lists each time a view is created.
     */
    public static ArrayList<GroupListWithDetails> groupListArray;
    public static ArrayList<String> arrayList;
    public static ArrayList<GroupUnitDetails> groupUnitArray;
    public static ArrayList<GroupDetailsData> getGroupDetails;
    String mSubUserId = "", mStatus = "", mUserCallbackDeviceId = "", mSendSocketData = "";

    /**
     * These are the values API_TYPE can take to select a parser in callbackReturn.
     */
    public final int API_GET_GROUP_LIST = 1;
    public final int API_GET_GROUP_LIST_ITEM = 2;


    /**
     * Static view reference. Its click listener (this fragment) calls loadUnitList.
     */
    public static TextView txt_dummy;

    private ArrayList<GroupUnitDetails> unitArrayList;
    ArrayList<GroupUnitDetails> unitDetails;
    ArrayList<Controller> mArrayList = new ArrayList<Controller>();


    ImageView img_add_device, img_share_device;

    SendSms smsObject;

    String groupName= "", userId;

    int mPosition;

    /**
     * Written unchanged as the sync value of every controller row added or updated here.
     */
    int syncStatus = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_devices_single, container, false);

        mActivity = getActivity();

        // The flag is set on the host activity's window, so it affects the whole screen and not
        // only this fragment.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mConnectionDetector = new ConnectionDetector(getActivity());
        // This must run before initView, because initView ends in getGroups, which branches on
        // isInternetPresent.
        isInternetPresent = mConnectionDetector.isNetworkAvailable();
        initView(v);




        return v;
    }



    private void initView(View v) {
        handler = new Handler();
        txt_server_error = (TextView) v.findViewById(R.id.txt_error);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_vertical);
        img_share_device = (ImageView) v.findViewById(R.id.ic_img_hide_share);
        img_add_device = (ImageView) v.findViewById(R.id.ic_add_device_single);
        mServiceConnector = new ServiceConnector();
        // The callback is registered before any request is sent, so the service response reaches
        // callbackReturn.
        mServiceConnector.registerCallback(this);
        mStartApplication = new StartApplication();
        // Falls back to "0" when no user id is stored. This value keys both the web request and
        // the database queries.
        userId = PreferenceConnector.readString(getActivity(), "user_id", "0");
        groupList = new ArrayList<>();
        groupNameList = new ArrayList<>();
        groupListArray = new ArrayList<>();
        getGroupDetails = new ArrayList<>();
        txt_dummy = (TextView) v.findViewById(R.id.txt_dummy);
        txt_dummy.setOnClickListener(this);
        img_share_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startNewActivityOpen = new Intent(mActivity, SharedDevices.class);
                startActivity(startNewActivityOpen);
            }
        });

        img_add_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startNewActivityOpen = new Intent(mActivity, AddUnit.class);
                // Request code 1 tags the result coming back from AddUnit.
                startActivityForResult(startNewActivityOpen, 1);
            }
        });

        // Called last because it needs userId and the views set above.
        getGroups();


    }

    private void getGroups() {
        // Resets the unit list before each load.
        unitArrayList = new ArrayList<>();
        if (isInternetPresent) {
            new getGroupList().execute();
        } else {
            getGroupsfromDb(userId);

        }
   }

    private void getGroupsfromDb(String userId) {
      // The database result is passed through callbackReturn with API_TYPE still at its initial 1,
      // so getGroupListDetails parses it. The database must therefore return the same
      // code/message/data JSON shape as the server.
      callbackReturn(DataBaseHelper.getMyControllerGroups(getActivity(),userId));
    }

    @Override
    public void callbackReturn(String response) {
        // Routing depends only on API_TYPE at the moment of the call, not on the response content.
        // Any value other than 1 or 2 drops the response.
        switch (API_TYPE) {

            case API_GET_GROUP_LIST:
                getGroupListDetails(response);
                break;
            case API_GET_GROUP_LIST_ITEM:
                getGroupItemListDetails(response);
                break;
            default:
                break;
        }
    }

    /**
     * Persists one device row. groupId comes from the response, while ownDevice, syncStatus and
     * userId come from this fragment's fields.
     */
    private void addController(String userDeviceId, String deviceName, String deviceId, int groupId, String simNumber, String status1, String smsCount, String ctrlLatestMsg, String operationMode,
                               String gprsMode, String dndStatus, String mobCctv, String wapIp, String wapPort, String wpsIp, String wpsPort, String ctrlStatusFlag, String motorStatus, String programNo, String userProgramName, String zoneNo, String zoneRunTime, String zoneRemainingTime, String setFlow, String remFlow, String msgDesc) {
        // insert a new controller row, or update the existing one
        if (DataBaseHelper.isControllerAvailable(getActivity(),userDeviceId)==0) {
            DataBaseHelper.addController(getActivity(), userDeviceId, userId, groupId, ownDevice, simNumber, deviceName, deviceId,
                    status1, smsCount, ctrlLatestMsg, operationMode, gprsMode, dndStatus, mobCctv, wapIp, wapPort, wpsIp, wpsPort, ctrlStatusFlag, syncStatus, motorStatus, programNo, userProgramName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc).booleanValue();
        } else {
            DataBaseHelper.updateController(getActivity(), userDeviceId, userId, groupId, ownDevice, simNumber, deviceName, deviceId,
                    status1, smsCount, ctrlLatestMsg, operationMode, gprsMode, dndStatus, mobCctv, wapIp, wapPort, wpsIp, wpsPort, ctrlStatusFlag, syncStatus, motorStatus, programNo, userProgramName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc).booleanValue();
        }
    }



    /**
     * Expects an object with code, message and data keys, named by StartApplication fields. For
     * example, code 200 with data [{group id "5", name "Home"}] appends "5" to groupList and
     * "Home" to groupNameList at the same index. The lists are never cleared here, so repeated
     * calls accumulate entries.
     */
    private void getGroupListDetails(String response) {
        JSONObject jObjApiMsg;
        StartApplication startApplication = new StartApplication();
        try {
            jObjApiMsg = new JSONObject(response);
            int code = jObjApiMsg.getInt(startApplication.code);
            String message = jObjApiMsg.getString(startApplication.message);
            if (code == 200) {
                String dataArray = jObjApiMsg.getString(startApplication.data);
                // The data value is read as a string and then parsed again as an array, so a
                // string holding JSON text is also accepted.
                JSONArray Jobject = new JSONArray(dataArray);
                for (int i = 0; i < Jobject.length(); i++) {
                    JSONObject obj = Jobject.getJSONObject(i);
                    groupList.add(obj.getString(startApplication.userGroupId));
                    groupNameList.add(obj.getString(startApplication.groupName));
                }

            } else if (code == 502) {
                recyclerView.setVisibility(View.GONE);
                txt_server_error.setVisibility(View.VISIBLE);
                txt_server_error.setText("Server Error! Please Try again");
            } else if (code == 400) {
                recyclerView.setVisibility(View.GONE);
                txt_server_error.setVisibility(View.VISIBLE);
                txt_server_error.setText("Please check your internet connection");
            }
        } catch (JSONException e) {
            // a malformed response is ignored
        }
    }

    /**
     * Parses device rows. Each row becomes both an in-memory Controller in mArrayList and a
     * database row.
     */
    private void getGroupItemListDetails(String response) {
        JSONObject jObjApiMsg;
        try {
            jObjApiMsg = new JSONObject(response);
            int code = jObjApiMsg.getInt(mStartApplication.code);
            String message = jObjApiMsg.getString(mStartApplication.message);
            if (code == 200) {
                String dataArray = jObjApiMsg.getString(mStartApplication.data);
                JSONArray Jobject1 = new JSONArray(dataArray);
                Log.d("unitarray", "Result :" + Jobject1);
                for (int j = 0; j < Jobject1.length(); j++) {
                    JSONObject obj1 = Jobject1.getJSONObject(j);
                    String userDeviceId = obj1.getString(mStartApplication.userDeviceId);
                    String deviceName = obj1.getString(mStartApplication.deviceName);
                    String deviceId = obj1.getString(mStartApplication.deviceId);
                    String simNumber = obj1.getString(mStartApplication.simNumber);
                    String status1 = obj1.getString(mStartApplication.status);
                    String smsCount = obj1.getString(mStartApplication.smsCount);
                    // groupId is the only field read as an int. org.json's getInt also accepts a
                    // numeric string such as "3".
                    int groupId1 = obj1.getInt(mStartApplication.groupId);
                    String operationMode = obj1.getString(mStartApplication.operationMode);
                    String gprsMode = obj1.getString(mStartApplication.gprsMode);
                    String dndStatus = obj1.getString(mStartApplication.dndStatus);
                    obj1.getString(mStartApplication.dndStatus);
                    String wapIp = obj1.getString(mStartApplication.wapIp);
                    String wapPort = obj1.getString(mStartApplication.wapPort);
                    String wpsIp = obj1.getString(mStartApplication.wpsIp);
                    String wpsPort = obj1.getString(mStartApplication.wpsPort);
                    String ctrlLatestMsg = obj1.getString(mStartApplication.ctrlLatestMsg);
                    String userProgramName = obj1.getString(mStartApplication.userProgramName);
                    String ctrlStatusFlag = obj1.getString(mStartApplication.ctrlStatusFlag);
                    String motorStatus = obj1.getString(mStartApplication.motorStatus);
                    String msgDesc = obj1.getString(mStartApplication.msgDesc);

                    // programNo, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow and
                    // mobCctv are this fragment's fields, not values read from the row.
                    mArrayList.add(new Controller(userDeviceId, deviceName, simNumber, deviceId, smsCount, status1, ctrlLatestMsg, operationMode, wapIp, wapPort, wpsIp, wpsPort,ctrlStatusFlag,motorStatus, programNo,
                                    userProgramName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc));
                    addController(userDeviceId, deviceName, deviceId, groupId1, simNumber, status1,smsCount, ctrlLatestMsg,operationMode,gprsMode,dndStatus,mobCctv,wapIp,wapPort,wpsIp,wpsPort,ctrlStatusFlag,motorStatus,programNo,userProgramName,zoneNo,zoneRunTime, zoneRemainingTime,setFlow,remFlow,msgDesc);

                    // These steps sit inside the loop, so they run once per row. An empty data
                    // array skips them entirely, leaving the dialog and list visibility as they
                    // were.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    groupListArray.removeAll(groupListArray);
                    recyclerView.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            // Any exception, such as a missing key in one row, stops processing at that row. Rows
            // already handled stay in the database, and the exception text is shown as a toast.
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_dummy:
                    loadUnitList();
                break;
        }
    }

    private void loadUnitList() {
        // Stores -1 as groupPosition on every load, before branching on connectivity.
        PreferenceConnector.writeInteger(getActivity(), "groupPosition", -1);
                if (isInternetPresent) {
                    if (!SmsReceiver.mStatusSMS.equals("0")) {
                    if (SmsReceiver.mStatusSMS.equals("1")) {
                        }
                        }

                } else {
                        // Offline, reads all controller details (third argument "1") and sends
                        // them through the same callbackReturn dispatch.
                        getControllerDetails(userId);
                }

    }



    /**
     * The loop only keeps the unit list of the last group, so the SIM lookup searches that group
     * alone. If groupListArray is empty, the previous unitArrayList is used. The found index is
     * stored in mPosition and shown as a toast.
     */
    private void getPosition() {
        isActive = true;
        smsObject = new SendSms(getActivity());
        for (int j = 0; j < groupListArray.size(); j++) {
            unitArrayList = groupListArray.get(j).getUnitArrayList();
        }
        int itemPosition = getIndexByProperty(SmsReceiver.devsimNumber);
        String tostMsg = String.valueOf(itemPosition);
        mPosition = itemPosition;
        Toast.makeText(mActivity, ""+tostMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Linear search that returns the first unit whose SIM number equals the argument. Null SIM
     * numbers are skipped, and -1 means no match. For example, SIMs [null, "98"] searched for "98"
     * give 1.
     */
    private int getIndexByProperty(String unitSimNo1) {
        for (int i = 0; i < unitArrayList.size(); i++) {
            if (unitArrayList.get(i).getSimNumber() != null && unitArrayList.get(i).getSimNumber().equals(unitSimNo1)) {
                return i;
            }
        }
        return -1;
    }

    boolean isActive;



    private void getControllerDetails(String userId) {
        callbackReturn(DataBaseHelper.getMyAllControllerDetails(getActivity(),userId,"1"));
    }


    /**
     * Schedules a single run 40000 ms (40 s) later. backpress is checked both when scheduling and
     * when the run fires. Offline, the run removes every pending callback and message on this
     * handler.
     */
    private void autoRefresh() {
        if (!backpress) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!backpress) {
                        groupListArray.removeAll(groupListArray);
                        mProgressDialog.dismiss();
                        if (isInternetPresent) {
                            groupListArray.removeAll(groupListArray);
                            Log.d("arrayList","result "+groupListArray);
                        } else {
                            handler.removeCallbacksAndMessages(null);
                        }
                    }
                }
            }, 40000);//time in milisecond
        }
    }

    /**
     * onPreExecute runs on the UI thread and sets API_TYPE before the background request starts,
     * so the reply is parsed as a group list. doInBackground returns null because the data arrives
     * through the registered callback, not through onPostExecute.
     */
    class getGroupList extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            API_TYPE = API_GET_GROUP_LIST;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            mServiceConnector.myDeviceWithGroupList(userId);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
