/*
 * Lists the user's controllers, grouped by controller group, in a vertical RecyclerView and fills
 * it from the local database when the device has no internet connection. Group ids and names come
 * from the fragment arguments. Failing that, a stored JSON group list is parsed by callbackReturn
 * into groupList and groupNameList. getGroups then calls getUnitDetailsOffline, which reads each
 * group's units from DataBaseHelper and hands them to RecyclerGroupAdapter through the static
 * groupListArray. A Handler holds one delayed autoRefresh run, posted from onResume and cleared in
 * onStop and onDetach. The static adapter, text views and lists are shared by every instance of
 * the class.
 */
package com.smart.drip.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.drip.R;
import com.smart.drip.adapter.RecyclerAdapterSingleUser;
import com.smart.drip.adapter.RecyclerGroupAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.model.GroupDetailsData;
import com.smart.drip.model.GroupListWithDetails;
import com.smart.drip.model.GroupUnitDetails;
import com.smart.drip.model.RecyclerDummyData;
import com.smart.drip.mservice.ApiInterface;
import com.smart.drip.mservice.response.GetDevicesSms;
import com.smart.drip.sms.SendSms;
import com.smart.drip.sms.SmsReceiver;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentMyDevices extends Fragment implements ServiceConnector.ServiceCallBack,View.OnClickListener {

    RecyclerView recyclerView;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment; the only thing
     * posted to it here is the autoRefresh run, which each removeCallbacksAndMessages(null) call
     * cancels.
     */
    Handler handler;
    ConnectionDetector mConnectionDetector;
    /**
     * Connectivity result cached at its last check in initView or the click handlers; autoRefresh
     * reads this cached value instead of checking again.
     */
    boolean isInternetPresent = false;

    /**
     * Static, so it holds whichever adapter the most recent getUnitDetailsOffline pass built,
     * across all instances.
     */
    public static RecyclerGroupAdapter adapter;

    ServiceConnector mServiceConnector;

    /**
     * Being public static, these views are reachable from outside the fragment; a click on either
     * one rebuilds the list from the database when offline.
     */
    public static TextView txt_dummy;
    public static TextView txt_dummy_power;

    ArrayList<RecyclerDummyData> arrayList_type;

    RecyclerAdapterSingleUser adapter_type;

    RecyclerView recycler_user_type;
    /**
     * userId defaults to "0" when none is stored; the other strings are overwritten with unit
     * values in getUnitDetailsOffline.
     */
    String userId,operationMode,simNumber,deviceName,deviceId;
    /**
     * groupList holds group ids and groupNameList the name for the same index;
     * getUnitDetailsOffline reads both with one index.
     */
    ArrayList<String> groupList;
    ArrayList<String> groupNameList;

    /**
     * getGroups resets it to an empty list; getPosition points it at a group's unit list before
     * getIndexByProperty scans it.
     */
    private ArrayList<GroupUnitDetails> unitArrayList;

    StartApplication mStartApplication;

    ArrayList<GroupUnitDetails> unitDetails ;

    /**
     * Static and cleared in place by getUnitDetailsOffline, so within one instance every adapter
     * is given the same list object; autoRefresh can also empty it.
     */
    public static ArrayList<GroupListWithDetails> groupListArray = new ArrayList<>();

    private boolean backpress = false;

    com.smart.drip.sms.SendSms smsObject;
    ApiInterface apiCall;

    Activity mActivity;

    ProgressDialog mProgressDialog;

    boolean isActive;

    String mGroupId,groupName="",mSubUserId="",mStatus="",mUserCallbackDeviceId = "",mSendSocketData="";

    /**
     * callbackReturn hands results to getGroupListDetails only while API_TYPE equals
     * API_GET_GROUP_LIST; both start at 1.
     */
    public int API_TYPE = 1;

    public final int API_GET_GROUP_LIST = 1;
    /**
     * Written with every controller row by addController: syncStatus 0 and ownDevice 1.
     */
    int syncStatus = 0,ownDevice = 1;

    /**
     * After getUnitDetailsOffline these fields hold the values of the last unit read; a group with
     * an empty unit list leaves them unchanged.
     */
    int userDeviceId, userId_new;
    String appSmsMode, status, ctrlStatusFlag,gprsMode,dndStatus,mobCctv,webCctv,ctrlLatestMsg,wpsIp,wpsPort,wapIp
            ,wapPort, msgDesc,motorStatus,programNo,zoneRunTime,zoneRemainingTime,menuId,referenceId,setFlow
            ,remFlow,flowRate,userProgramName,zoneNo;
    int mPosition,smsCount;

    public FragmentMyDevices() {
        // Required public constructor; sets up the refresh handler
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_devices, container, false);

        mActivity = getActivity();

        // Nothing in this fragment clears FLAG_KEEP_SCREEN_ON, so it stays set on the host window.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initView(view);

        return view;

    }

    TextView txt_server_error;

    ArrayList<GetDevicesSms> devicesSms;

    private void initView(View view) {

        txt_server_error = (TextView) view.findViewById(R.id.txt_error);

        recyclerView = view.findViewById(R.id.recycler_view_vertical);

        recycler_user_type = (RecyclerView) view.findViewById(R.id.recycler_user_type);

        mServiceConnector = new ServiceConnector();
        // Results delivered by ServiceConnector arrive in callbackReturn.
        mServiceConnector.registerCallback(this);

        mConnectionDetector = new ConnectionDetector(getActivity());

        isInternetPresent = mConnectionDetector.isConnectingToInternet();

        mStartApplication = new StartApplication();

        userId = PreferenceConnector.readString(getActivity(), "user_id","0");

        groupList = new ArrayList<String>();
        groupNameList = new ArrayList<String>();
        // Assigns a new static list, replacing the one any earlier instance filled.
        groupListArray = new ArrayList<>();
        getGroupDetails = new ArrayList<>();
        devicesSms = new ArrayList<>();

        txt_dummy = (TextView) view.findViewById(R.id.txt_dummy);
        txt_dummy_power = (TextView) view.findViewById(R.id.txt_dummy_power);

        txt_dummy_power.setOnClickListener(this);
        txt_dummy.setOnClickListener(this);

        // If getArguments() returns null the call throws a NullPointerException, which the catch
        // turns into the same database fallback.
        try {
            groupList = getArguments().getStringArrayList("group_id");
            groupNameList = getArguments().getStringArrayList("group_name");
            // Both argument lists are required; otherwise the stored group list is parsed, and on
            // code 200 it replaces groupList and groupNameList before getGroups runs.
            if(groupList !=null && groupNameList !=null){
                getGroups();
            }else {
                callbackReturn(DataBaseHelper.getMyControllerGroups(getActivity(),userId));
                getGroups();
            }
        }catch (Exception e){
            e.printStackTrace();
            callbackReturn(DataBaseHelper.getMyControllerGroups(getActivity(),userId));
            getGroups();
        }

    }

    private void getGroups() {

        // Connectivity is checked afresh; when connected, only unitArrayList is reset and nothing
        // is loaded here.
        boolean b = mConnectionDetector.isConnectingToInternet();
        unitArrayList = new ArrayList<>();

        if (!b){
            // This cancels a pending autoRefresh run before the list is built from the database.
            handler.removeCallbacksAndMessages(null);
            getUnitDetailsOffline();
        }
    }

    @Override
    public void callbackReturn(final String result) {

        if (API_TYPE == API_GET_GROUP_LIST){

            getGroupListDetails(result);
        }
    }

    /**
     * Writes one controller row: inserts it when DataBaseHelper.isControllerAvailable returns 0
     * for userDeviceId, otherwise updates it, in both cases with this fragment's userId, ownDevice
     * and syncStatus. Any exception is printed and swallowed.
     */
    private void addController(String userDeviceId, String mdeviceName, String mcontrollerSimNumber, int deviceId,
                               String mgroupId, String mmobCctv, String mwebCctv, String mappSmsMode, String mgprsMode,
                               String mdndStatus, String mipAddr, String mwpsIpAddr, String mwpsPort,
                               String mMessageDate, String mMessageTime, String mstatus, String moperationmode,
                               String msmsCount, String mzoneNo, String mzoneRunTime, String mzoneRemainingTime,
                               String mmenuId, String mreferenceId, String msetFlow, String mremFlow, String mflowRate) {

        try {

            boolean isControllerAvailable = false;
            if (DataBaseHelper.isControllerAvailable(getActivity(),userDeviceId) == 0){
                isControllerAvailable = DataBaseHelper.addController(getActivity(),userDeviceId,this.userId,deviceId,ownDevice,mgroupId,mdeviceName,mcontrollerSimNumber,
                        mmobCctv,mwebCctv,mappSmsMode,mgprsMode,mdndStatus,mipAddr,mwpsIpAddr,mwpsPort,mMessageDate,
                        mMessageTime,mstatus,moperationmode,syncStatus,msmsCount,mzoneNo,mzoneRunTime,mzoneRemainingTime,
                        mmenuId,mreferenceId,msetFlow,mremFlow,mflowRate);
            }else {
                isControllerAvailable = DataBaseHelper.updateController(getActivity(),userDeviceId,this.userId,deviceId,ownDevice,mgroupId,mdeviceName,mcontrollerSimNumber,
                        mmobCctv,mwebCctv,mappSmsMode,mgprsMode,mdndStatus,mipAddr,mwpsIpAddr,mwpsPort,mMessageDate,
                        mMessageTime,mstatus,moperationmode,syncStatus,msmsCount,mzoneNo,mzoneRunTime,mzoneRemainingTime,
                        mmenuId,mreferenceId,msetFlow,mremFlow,mflowRate);
            }


        }catch (Exception e){
            e.printStackTrace();
         }
    }

    /**
     * Parses a response of the form code, message, data using the key names held in
     * StartApplication. message is read before code is checked, so a missing message key throws
     * even for code 200. On 200 both lists are rebuilt in array order from each entry's
     * userGroupId and groupName; every other code shows the message in a server error dialog. A
     * JSONException raised before the lists are replaced leaves them as they were.
     */
    private void getGroupListDetails(String result){
        StartApplication startApplication = new StartApplication();

        try {
            JSONObject mJsonObject = new JSONObject(result);

            int code = mJsonObject.getInt(startApplication.code);
            String message = mJsonObject.getString(startApplication.message);

            if (code == 200){
                String device_list = mJsonObject.getString(startApplication.data);

                JSONArray jsonArray = new JSONArray(device_list);

                groupList = new ArrayList<>();
                groupNameList = new ArrayList<>();

                for (int i=0;i<jsonArray.length();i++){
                    JSONObject object_device_list = jsonArray.getJSONObject(i);

                    groupList.add(object_device_list.getString(startApplication.userGroupId));
                    groupNameList.add(object_device_list.getString(startApplication.groupName));
                }
            }else if (code == 502){
                new AlertDialogView(getActivity(),getString(R.string.server_error),message).show();
            }else {
                new AlertDialogView(getActivity(),getString(R.string.server_error),message).show();
            }
        } catch (JSONException j) {
            j.printStackTrace();
        }
    }

    /**
     * groupListArray is cleared first and each group is then appended to it. groupNameList must be
     * at least as long as groupList.
     */
    private void getUnitDetailsOffline(){

        groupListArray.clear();

        // Each group's units are read from the database by its id; a group whose stored result has
        // a code other than 200 adds no entry.
        for (int gr = 0;gr<groupList.size();gr++){
            String res = DataBaseHelper.getMyControllerDetails(getActivity(),userId,groupList.get(gr));
            try {
                JSONObject mJsonObject = new JSONObject(res);
                int code = mJsonObject.getInt(mStartApplication.code);
                String message = mJsonObject.getString(mStartApplication.message);

                GroupListWithDetails groupListWithDetails = null;
                if (code == 200){

                    String data = mJsonObject.getString(mStartApplication.data);
                    groupListWithDetails = new GroupListWithDetails();

                    // Built only for the log line, but it also makes a data value that is not a
                    // JSON array fail before Gson runs.
                    JSONArray jsonArray = new JSONArray(data);

                    Log.d("unitarray","Result :"+jsonArray);

                    Gson gson = new Gson();
                    unitDetails = gson.fromJson(data,new TypeToken<ArrayList<GroupUnitDetails>>(){}.getType());

                    // Copies every unit's values into the fragment fields, so when the loop ends
                    // they hold the last unit's values.
                    for (int i=0;i<unitDetails.size();i++){

                        userDeviceId = unitDetails.get(i).getUserDeviceId();
                        userId_new = unitDetails.get(i).getUserId();
                        appSmsMode = unitDetails.get(i).getAppSmsMode();
                        status = unitDetails.get(i).getStatus();
                        ctrlStatusFlag = unitDetails.get(i).getCtrlStatusFlag();
                        operationMode = unitDetails.get(i).getOperationMode();
                        gprsMode = unitDetails.get(i).getGprsMode();
                        dndStatus = unitDetails.get(i).getDndStatus();
                        mobCctv = unitDetails.get(i).getMobCctv();
                        webCctv = unitDetails.get(i).getWebCctv();
                        simNumber = unitDetails.get(i).getSimNumber();
                        deviceName = unitDetails.get(i).getDeviceName();
                        deviceId = unitDetails.get(i).getDeviceId();
                        smsCount = unitDetails.get(i).getSmsCount();
                        ctrlLatestMsg = unitDetails.get(i).getCtrlLatestMsg();
                        wpsIp = unitDetails.get(i).getWpsIp();
                        wpsPort = unitDetails.get(i).getWpsPort();
                        wapIp = unitDetails.get(i).getWapIp();
                        wapPort = unitDetails.get(i).getWapPort();
                        msgDesc = unitDetails.get(i).getMsgDesc();
                        motorStatus = unitDetails.get(i).getMotorStatus();
                        programNo = unitDetails.get(i).getProgramNo();
                        zoneNo = unitDetails.get(i).getZoneNo();
                        zoneRunTime = unitDetails.get(i).getZoneRunTime();
                        zoneRemainingTime = unitDetails.get(i).getZoneRemainingTime();
                        menuId = unitDetails.get(i).getMenuId();
                        referenceId = unitDetails.get(i).getReferenceId();
                        setFlow = unitDetails.get(i).getSetFlow();
                        remFlow = unitDetails.get(i).getRemFlow();
                        flowRate = unitDetails.get(i).getFlowRate();
                        userProgramName = unitDetails.get(i).getUserProgramName();
                    }
                    // If groupNameList is shorter than groupList this throws, the catch below
                    // shows the exception as a toast, and the loop moves on to the next group.
                    groupListWithDetails.setGroupName(groupNameList.get(gr));
                    groupListWithDetails.setUnitArrayList(unitDetails);
                    groupListArray.add(groupListWithDetails);
                    recyclerView.setVisibility(View.VISIBLE);

                    // Runs inside the group loop, so the whole list is reversed after each added
                    // group whenever its first entry is not AGRI FARM. With groups A, B, C: [A]
                    // stays [A], [A,B] becomes [B,A], and [B,A,C] becomes [C,A,B]. When the first
                    // group is AGRI FARM, no reversal happens. A new adapter and layout manager
                    // are set on every pass.
                    if (!groupListArray.get(0).getGroupName().equals("AGRI FARM")){
                        Collections.reverse(groupListArray);

                        adapter = new RecyclerGroupAdapter(mActivity,getActivity(),groupListArray);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    }else {
                        adapter = new RecyclerGroupAdapter(mActivity,getActivity(),groupListArray);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        Log.d("Group Array","Result :"+groupList);
                    }
                }
            }catch (Exception j){
                // A parse or index error in one group is shown as a toast with the exception text,
                // and later groups are still processed.
                Toast.makeText(getActivity(),j.toString(),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.txt_dummy:

                loadUnitList();

                break;

            case R.id.txt_dummy_power:

                loadPowerOnOff();

                break;

        }
    }

    /**
     * Same steps as loadUnitList: re-checks connectivity, updates the cached flag and rebuilds
     * from the database only when offline.
     */
    private void loadPowerOnOff(){

        isInternetPresent = mConnectionDetector.isConnectingToInternet();

        if(!isInternetPresent){

            getUnitDetailsOffline();
        }
    }

    private void loadUnitList() {

        isInternetPresent = mConnectionDetector.isConnectingToInternet();

        if (!isInternetPresent) {

            getUnitDetailsOffline();

        }

    }

    /**
     * The loop leaves unitArrayList pointing at the last group's units, so only that group is
     * searched for SmsReceiver.devsimNumber. mPosition becomes the index within that group, or -1.
     * With no groups, the list left by the last getGroups call is searched.
     */
    private void getPosition(){
        isActive = true;
        smsObject = new SendSms(getActivity());
        for (int i=0;i<groupListArray.size();i++){
            this.unitArrayList = groupListArray.get(i).getUnitArrayList();
        }
        int position = getIndexByProperty(SmsReceiver.devsimNumber);

        mPosition = position;
    }

    /**
     * Linear scan that returns the first unit whose SIM number equals property; units with a null
     * SIM are skipped, and a null property or no match gives -1.
     */
    private int getIndexByProperty(String property) {
        for (int i=0; i<unitArrayList.size(); i++) {
            if(unitArrayList.get(i).getSimNumber() != null && unitArrayList.get(i).getSimNumber().equals(property)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Posts a single run 20000 ms later that does not post another. A non-null mProgressDialog is
     * dismissed first. Then, if the cached isInternetPresent is true, the shared groupListArray is
     * emptied; otherwise anything still queued on the handler is cancelled.
     */
    private void autoRefresh(){
        if (backpress == false){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (backpress == false){

                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        if(isInternetPresent){

                            groupListArray.clear();
                            Log.d("arrayList","result "+groupListArray);
                        }else {

                            handler.removeCallbacksAndMessages(null);
                        }
                    }
                }
            },20000);
        }
    }

    /**
     * Static; initView replaces it with a new empty list.
     */
    public static ArrayList<GroupDetailsData> getGroupDetails;

    @Override
    public void onResume() {
        // Pending runs are cancelled before autoRefresh, so only one delayed run is ever pending.
        handler.removeCallbacksAndMessages(null);
        autoRefresh();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the pending autoRefresh run once the fragment is stopped; onResume posts it
        // again.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared again on detach, so no queued run reaches groupListArray after the fragment
        // leaves its activity.
        handler.removeCallbacksAndMessages(null);
    }


}
