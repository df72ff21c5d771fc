/*
 * Fetches the list of units for the group id held in GroupFragmentPager.group_four from the remote
 * API, stores each unit in the local database, and shows the list in a RecyclerView grid.
 * onViewCreated finds the list view and calls loadDataTwo, which shows a progress dialog and
 * queues the Retrofit request. On an HTTP 200 reply the callback copies each unit's fields into
 * shared instance fields and hands them to addController, which inserts or updates the matching
 * database row. A reply with exactly one unit is laid out in one column; any other count uses two
 * columns.
 */
package com.smart.drip.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.smart.drip.R;
import com.smart.drip.adapter.GroupFragmentPager;
import com.smart.drip.adapter.RecyclerChildHorAdapter;
import com.smart.drip.adapter.SpacesItemDecoration;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.GroupUnitDetails;
import com.smart.drip.mservice.ApiInterface;
import com.smart.drip.mservice.NiagaraApi;
import com.smart.drip.mservice.response.ResUnitDetails;
import com.smart.drip.support.PreferenceConnector;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class GroupFourFragment extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerChildHorAdapter adapter;
    private Context context;
    private  Activity mActivity;
    private int smsCount;
    private ProgressDialog progressDialog;
    private ApiInterface apiInterface;
    /**
     * Holds the unit list from the most recent HTTP 200 reply; the same list object is given to
     * the adapter.
     */
    private  ArrayList<GroupUnitDetails> data;
    /**
     * Passed unchanged as the sync status to every database insert and update made by
     * addController.
     */
    private int syncStatus=0;
    /**
     * Passed unchanged as the own-device flag to every database insert and update.
     */
    private int ownDevice= 1;
    /**
     * Set in loadDataTwo from preferences and read again in addController, so addController
     * depends on loadDataTwo having run first.
     */
    private String userId;
    private String strSmsCount;
    private int userDeviceId;
    /**
     * Scratch fields that the response loop overwrites for each unit; after the loop they hold the
     * last unit's values.
     */
    String userId_new,deviceId,appSmsMode,status,controllerID,gprsMode,simNumber,ctrlStatusFlag,deviceName;
    String ctrlLatestMsg,operationMode,dndStatus,mobCctv,webCctv,wapIp,wapPort,wpsIp,wpsPort,motorStatus,programNo,userProgramName,zoneNo,zoneRemainingTime,zoneRunTime,setFlow,remFlow,flowRate;

    String msgDesc;
    String menuId,referenceId;

    public GroupFourFragment() {
        // Required empty public constructor
    }

    /**
     * Only inflates the layout; the views are looked up in onViewCreated, once the inflated view
     * exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_group_four, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context and mActivity refer to the same host activity; loadDataTwo casts context to
        // Activity for the dialog, and both are passed to the adapter.
        context= getActivity();
        mActivity = getActivity();
        recyclerView= (RecyclerView) view.findViewById(R.id.recycler_view);
        // The request is sent every time the view is created, so returning to this page fetches
        // the list again.
        loadDataTwo()
        ;}

    private void loadDataTwo() {
        // The dialog is shown before the request is queued, and every callback branch dismisses
        // it.
        progressDialog = ProgressUtil.showDialog((Activity) context, "Please Wait");
        apiInterface= NiagaraApi.getRetroService();
         // The default is null, so userId is null when no user id is saved, and that null goes to
         // both the request and the database writes.
         userId = PreferenceConnector.readString(getActivity(), "user_id", null);
        final Call<ResUnitDetails> getUserDetails= apiInterface.getUnitDetails(userId,GroupFragmentPager.group_four);

        // Parsed before the request is queued, so a non-numeric group id throws
        // NumberFormatException here and no request is sent; it is final so the anonymous callback
        // can capture it.
        final int finalGroupId = Integer.parseInt( GroupFragmentPager.group_four);
        getUserDetails.enqueue(new Callback<ResUnitDetails>() {

            @Override
            public void onResponse(Call<ResUnitDetails> call, Response<ResUnitDetails> response) {
                int statusCode= response.code();
                // Only status 200 is handled as success; any other code, such as 404 or 500, goes
                // to the else branch and shows "Failed".
                if(statusCode == 200){
                    progressDialog.dismiss();
                    ResUnitDetails resController= response.body();
                    data= resController.getData();
                    // The unit count picks the layout: 1 unit gives one column, while 0 or 3 units
                    // take the else branch and get two columns.
                    if (data.size() == 1){

                        // With exactly one unit in this branch, the loop body runs once, for index
                        // 0.
                        for(int i=0; i<data.size(); i++){

                            userDeviceId = data.get(i).getUserDeviceId();
                            controllerID= String.valueOf(userDeviceId);
                            appSmsMode= data.get(i).getAppSmsMode();
                            status= data.get(i).getStatus();
                            ctrlStatusFlag= data.get(i).getCtrlStatusFlag();
                            operationMode= data.get(i).getOperationMode();
                            gprsMode= data.get(i).getGprsMode();
                            dndStatus= data.get(i).getDndStatus();
                            mobCctv= data.get(i).getMobCctv();
                            webCctv= data.get(i).getWebCctv();
                            simNumber= data.get(i).getSimNumber();
                            deviceName= data.get(i).getDeviceName();
                            deviceId= data.get(i).getDeviceId();
                            smsCount = data.get(i).getSmsCount();
                            // addController takes the count as text, so an smsCount of 25 is
                            // passed as "25".
                            strSmsCount = String.valueOf((smsCount));
                            ctrlLatestMsg= data.get(i).getCtrlLatestMsg();
                            wpsIp= data.get(i).getWpsIp();
                            wpsPort= data.get(i).getWpsPort();
                            wapIp= data.get(i).getWapIp();
                            wapPort= data.get(i).getWapPort();

                            msgDesc= data.get(i).getMsgDesc();
                            motorStatus= data.get(i).getMotorStatus();
                            programNo= data.get(i).getProgramNo();
                            zoneNo= data.get(i).getZoneNo();
                            zoneRunTime= data.get(i).getZoneRunTime();
                            zoneRemainingTime= data.get(i).getZoneRemainingTime();

                            menuId= data.get(i).getMenuId();
                            referenceId= data.get(i).getReferenceId();

                            setFlow= data.get(i).getSetFlow();
                            remFlow= data.get(i).getRemFlow();
                            flowRate= data.get(i).getFlowRate();
                            userProgramName= data.get(i).getUserProgramName();
                            // Each unit is written to the database before the list is bound, and
                            // finalGroupId links the row to this fragment's group.
                            addController(controllerID, deviceName,deviceId, finalGroupId, simNumber,status,strSmsCount,ctrlLatestMsg,operationMode,gprsMode,dndStatus,mobCctv,wapIp,wapPort,wpsIp,wpsPort,ctrlStatusFlag,motorStatus,programNo,userProgramName,zoneNo,zoneRunTime,zoneRemainingTime,setFlow,remFlow,msgDesc);

                        }

                        adapter= new RecyclerChildHorAdapter(mActivity,context, data);
                        GridLayoutManager gridLayoutManager= new GridLayoutManager(context, 1);
                        // Adds a spacing decoration of 4 on every successful reply, in addition to
                        // any decoration added by earlier replies.
                        recyclerView.addItemDecoration(new SpacesItemDecoration(4));
                        recyclerView.setLayoutManager(gridLayoutManager);
                        recyclerView.setAdapter(adapter);
                        // The dialog was already dismissed when the 200 reply arrived; this second
                        // call comes after the list is bound.
                        progressDialog.dismiss();

                    }else{
                        // Handles both an empty reply and one with several units; with 0 units the
                        // loop does nothing and the adapter is given an empty list.
                        for(int i=0; i<data.size(); i++){

                            userDeviceId = data.get(i).getUserDeviceId();
                            controllerID= String.valueOf(userDeviceId);
                            appSmsMode= data.get(i).getAppSmsMode();
                            status= data.get(i).getStatus();
                            ctrlStatusFlag= data.get(i).getCtrlStatusFlag();
                            operationMode= data.get(i).getOperationMode();
                            gprsMode= data.get(i).getGprsMode();
                            dndStatus= data.get(i).getDndStatus();
                            mobCctv= data.get(i).getMobCctv();
                            webCctv= data.get(i).getWebCctv();
                            simNumber= data.get(i).getSimNumber();
                            deviceName= data.get(i).getDeviceName();
                            deviceId= data.get(i).getDeviceId();
                            smsCount = data.get(i).getSmsCount();
                            strSmsCount = String.valueOf((smsCount));
                            ctrlLatestMsg= data.get(i).getCtrlLatestMsg();
                            wpsIp= data.get(i).getWpsIp();
                            wpsPort= data.get(i).getWpsPort();
                            wapIp= data.get(i).getWapIp();
                            wapPort= data.get(i).getWapPort();

                            msgDesc= data.get(i).getMsgDesc();
                            motorStatus= data.get(i).getMotorStatus();
                            programNo= data.get(i).getProgramNo();
                            zoneNo= data.get(i).getZoneNo();
                            zoneRunTime= data.get(i).getZoneRunTime();
                            zoneRemainingTime= data.get(i).getZoneRemainingTime();

                            menuId= data.get(i).getMenuId();
                            referenceId= data.get(i).getReferenceId();

                            setFlow= data.get(i).getSetFlow();
                            remFlow= data.get(i).getRemFlow();
                            flowRate= data.get(i).getFlowRate();
                            userProgramName= data.get(i).getUserProgramName();
                            addController(controllerID, deviceName,deviceId, finalGroupId, simNumber,status,strSmsCount,ctrlLatestMsg,operationMode,gprsMode,dndStatus,mobCctv,wapIp,wapPort,wpsIp,wpsPort,ctrlStatusFlag,motorStatus,programNo,userProgramName,zoneNo,zoneRunTime,zoneRemainingTime,setFlow,remFlow,msgDesc);

                        }
                        adapter= new RecyclerChildHorAdapter(mActivity,context, data);
                        // Two columns, so 5 units are laid out as three rows, the last row holding
                        // one unit.
                        GridLayoutManager gridLayoutManager= new GridLayoutManager(context, 2);
                        recyclerView.addItemDecoration(new SpacesItemDecoration(4));
                        recyclerView.setLayoutManager(gridLayoutManager);
                        recyclerView.setAdapter(adapter);
                        progressDialog.dismiss();

                    }
                }else {
                    // The non-200 case shows a generic "Failed" toast and writes nothing to the
                    // database.
                    progressDialog.dismiss();
                    Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ResUnitDetails> call, Throwable t) {
                // Runs when no HTTP reply is received at all, for example on a network error; the
                // toast shows the throwable's message.
                progressDialog.dismiss();
                String failMsg= t.getMessage();
                Toast.makeText(context, failMsg, Toast.LENGTH_SHORT).show();

            }
        });


    }

    /**
     * Adds a controller row or updates the existing one, keyed by controllerId, using the userId,
     * ownDevice and syncStatus fields together with the given unit values.
     */
    private void addController(String controllerId, String controllerName, String userDeviceId,int groupId, String simNum, String status, String smsCount, String ctrlLatestMsg, String operationMode, String gprsMode, String dndStatus, String mobCctv, String wapIp, String wapPort, String wpsIp, String wpsPort, String ctrlStatusFlag, String motorStatus, String programNo, String programName, String zoneNumber, String zoneRunTime, String zoneReaminingTime, String flowRate, String remainingFlow, String msgDesc) {
        boolean isAvailable = false;

        try {
            // A return of 0 means no row exists for this controller id; any other value is treated
            // as an existing row.
            int isAvail= DataBaseHelper.isControllerAvailable(getActivity(),controllerId);
            if(isAvail == 0){
                // data not available inside database
                isAvailable = false;
            }
            else {
                // data available inside database
                isAvailable = true;
            }
            // The insert and update calls take the same argument list, so adding a column means
            // changing both calls in the same way.
            if (isAvailable == false) {
                //insert controller
                DataBaseHelper.addController(getActivity(), controllerId, userId, groupId, ownDevice, simNum,controllerName,userDeviceId,status,smsCount,ctrlLatestMsg,operationMode,gprsMode,dndStatus,mobCctv,wapIp,wapPort,wpsIp,wpsPort,ctrlStatusFlag,syncStatus,motorStatus,programNo,programName,zoneNumber,zoneRunTime,zoneReaminingTime,flowRate,remainingFlow,msgDesc).booleanValue();
            } else {
                //update controller
                DataBaseHelper.updateController(getActivity(), controllerId, userId, groupId, ownDevice, simNum,controllerName,userDeviceId,status,smsCount,ctrlLatestMsg,operationMode,gprsMode,dndStatus,mobCctv,wapIp,wapPort,wpsIp,wpsPort,ctrlStatusFlag,syncStatus,motorStatus,programNo,programName,zoneNumber,zoneRunTime,zoneReaminingTime,flowRate,remainingFlow,msgDesc).booleanValue();
            }
        }
        catch (Exception e){
            // Any exception from the lookup or the write is printed and swallowed, so one failing
            // unit does not stop the response loop from handling the others.
            e.printStackTrace();
        }

    }

}
