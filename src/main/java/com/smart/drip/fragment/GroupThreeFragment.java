/*
 * Downloads the unit list for the group whose id is held in GroupFragmentPager.group_three, saves
 * each unit as a controller in the local database, and shows the list in a RecyclerView.
 * onViewCreated calls loadDataTwo, which shows a progress dialog and enqueues a Retrofit request.
 * On a 200 response the callback copies each item's values into the fragment's fields and passes
 * them to addController, which either inserts or updates the stored row. The callback then fills
 * the grid with every item. addController reads the userId field, so it depends on loadDataTwo
 * having set it before the request was sent.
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
 * Screen for the third group. Most fields are scratch copies of one response item, overwritten on
 * each pass of the loop in onResponse.
 */
public class GroupThreeFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerChildHorAdapter adapter;
    private Context context;
    private Activity mActivity;
    private String userId;
    private ArrayList<GroupUnitDetails> data;

    private ProgressDialog progressDialog;
    private ApiInterface apiInterface;
    /**
     * Fields from here down are reassigned for every item in turn, so after a response they hold
     * the last item's values.
     */
    private int userDeviceId;
    String gprsMode;
    String dndStatus;
    String mobCctv;
    String webCctv;
    private int smsCount;
    private String strSmsCount;
    String simNumber;
    String deviceId;
    String deviceName;
    String appSmsMode;
    String status;
    /**
     * syncStatus (0) and ownDevice (1) are not changed anywhere in this class, so every row
     * written by addController gets these same two values.
     */
    private int syncStatus = 0;
    private int ownDevice = 1;
    String controllerID;
    String ctrlStatusFlag;
    String ctrlLatestMsg;
    String operationMode;
    String wpsPort;
    String wpsIp;
    String wapPort;
    String wapIp;
    String motorStatus;
    String programNo;
    String zoneNo;
    String zoneRunTime;
    String zoneRemainingTime;
    String menuId;
    String referenceId;
    String setFlow;
    String remFlow;
    String flowRate;
    String userProgramName;
    String msgDesc;
    String userId_new;

    @Override
    public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_three, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both fields refer to the hosting activity; loadDataTwo casts context back to Activity to
        // show the dialog.
        context = getActivity();
        mActivity = getActivity();

        recyclerView = view.findViewById(R.id.recycler_view);
        // Runs here rather than in onCreateView because the callback needs recyclerView, which is
        // found only once the view is inflated.
        loadDataTwo();
    }

    private void loadDataTwo() {
        // The dialog stays up until the callback dismisses it: after the list is shown, after a
        // non-200 code, or in onFailure.
        progressDialog = ProgressUtil.showDialog(((Activity) context), "Please Wait");
        apiInterface = NiagaraApi.getRetroService();
        // Kept in a field with a null default because addController writes this id into each
        // stored controller.
        userId = PreferenceConnector.readString(getActivity(), "user_id", null);
        // The group id goes to the service as a string. The next line parses the same value for
        // the database.
        Call<ResUnitDetails> customResponseCall = apiInterface.getUnitDetails(userId,GroupFragmentPager.group_three);
        // group_three must hold a decimal integer. Otherwise Integer.parseInt throws a
        // NumberFormatException before the request is enqueued.
        final int finalGroupId = Integer.parseInt(GroupFragmentPager.group_three);

        // The call runs asynchronously. On Android, Retrofit delivers these callbacks on the main
        // thread, which is why the views can be updated directly inside them.
        customResponseCall.enqueue(new Callback<ResUnitDetails>() {
            @Override
            public void onResponse(Call<ResUnitDetails> call, Response<ResUnitDetails> response) {

                // Only exactly 200 counts as success. Any other code, such as 201 or 204, leads to
                // the "Failed" toast.
                if (response.code() == 200) {
                   ResUnitDetails groupResponse = response.body();

                    data = groupResponse.getData();

                    // Only the grid's column count depends on the size. One unit gets a single
                    // full-width column. Any other size, including an empty list, takes the
                    // two-column branch.
                    if (data.size() == 1){

                        // With a single item, this loop runs exactly once.
                        for (int i = 0; i < data.size(); i++){

                            userDeviceId = data.get(i).getUserDeviceId();
                            // The numeric device id becomes the controller key string, for example
                            // 42 becomes "42". addController uses it to find an existing row.
                            controllerID = String.valueOf(userDeviceId);
                            appSmsMode = data.get(i).getAppSmsMode();
                            status = data.get(i).getStatus();
                            ctrlStatusFlag = data.get(i).getCtrlStatusFlag();
                            operationMode = data.get(i).getOperationMode();
                            gprsMode = data.get(i).getGprsMode();
                            dndStatus =data.get(i).getDndStatus();
                            mobCctv = data.get(i).getMobCctv();
                            webCctv = data.get(i).getWebCctv();
                            simNumber = data.get(i).getSimNumber();
                            deviceName = data.get(i).getDeviceName();
                            deviceId = data.get(i).getDeviceId();
                            smsCount = data.get(i).getSmsCount();
                            // The database call takes the SMS count as text, for example 7 becomes
                            // "7".
                            strSmsCount = String.valueOf(smsCount);
                            ctrlLatestMsg = data.get(i).getCtrlLatestMsg();
                            wpsIp = data.get(i).getWpsIp();
                            wpsPort = data.get(i).getWpsPort();
                            wapIp = data.get(i).getWapIp();
                            wapPort = data.get(i).getWapPort();
                            msgDesc = data.get(i).getMsgDesc();
                            motorStatus = data.get(i).getMotorStatus();
                            programNo = data.get(i).getProgramNo();
                            zoneNo = data.get(i).getZoneNo();
                            zoneRunTime = data.get(i).getZoneRunTime();
                            zoneRemainingTime = data.get(i).getZoneRemainingTime();
                            menuId = data.get(i).getMenuId();
                            referenceId = data.get(i).getReferenceId();
                            setFlow = data.get(i).getSetFlow();
                            remFlow = data.get(i).getRemFlow();
                            flowRate = data.get(i).getFlowRate();
                            // Each item is stored as soon as its values are copied, so a failure
                            // while storing one item does not stop the others.
                            userProgramName = data.get(i).getUserProgramName();
                            // store controller in local database
                            addController(controllerID, deviceName, deviceId, finalGroupId, simNumber, status,strSmsCount,ctrlLatestMsg,operationMode,gprsMode,dndStatus,
                                    mobCctv,wapIp,wapPort,wpsIp,wpsPort,ctrlStatusFlag,motorStatus,programNo,userProgramName,zoneNo,zoneRunTime,zoneRemainingTime,
                                    setFlow,remFlow,msgDesc);

                        }
                        // The adapter gets the whole response list, not the copied fields.
                        adapter = new RecyclerChildHorAdapter(mActivity, context,data);
                        // A span count of 1 makes the grid behave as a vertical single-column
                        // list.
                        GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 1);
                        // A new spacing decoration is added each time a successful response is
                        // handled.
                        recyclerView.addItemDecoration(new SpacesItemDecoration(4));
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(adapter);
                        progressDialog.dismiss();

                    }else {

                        // Same copy-and-store steps as the single-item branch. For an empty list
                        // the loop body never runs and nothing is stored.
                        for (int i = 0; i < data.size(); i++){

                            userDeviceId = data.get(i).getUserDeviceId();
                            controllerID = String.valueOf(userDeviceId);
                            appSmsMode = data.get(i).getAppSmsMode();
                            status = data.get(i).getStatus();
                            ctrlStatusFlag = data.get(i).getCtrlStatusFlag();
                            operationMode = data.get(i).getOperationMode();
                            gprsMode = data.get(i).getGprsMode();
                            dndStatus =data.get(i).getDndStatus();
                            mobCctv = data.get(i).getMobCctv();
                            webCctv = data.get(i).getWebCctv();
                            simNumber = data.get(i).getSimNumber();
                            deviceName = data.get(i).getDeviceName();
                            deviceId = data.get(i).getDeviceId();
                            smsCount = data.get(i).getSmsCount();
                            strSmsCount = String.valueOf(smsCount);
                            ctrlLatestMsg = data.get(i).getCtrlLatestMsg();
                            wpsIp = data.get(i).getWpsIp();
                            wpsPort = data.get(i).getWpsPort();
                            wapIp = data.get(i).getWapIp();
                            wapPort = data.get(i).getWapPort();
                            msgDesc = data.get(i).getMsgDesc();
                            motorStatus = data.get(i).getMotorStatus();
                            programNo = data.get(i).getProgramNo();
                            zoneNo = data.get(i).getZoneNo();
                            zoneRunTime = data.get(i).getZoneRunTime();
                            zoneRemainingTime = data.get(i).getZoneRemainingTime();
                            menuId = data.get(i).getMenuId();
                            referenceId = data.get(i).getReferenceId();
                            setFlow = data.get(i).getSetFlow();
                            remFlow = data.get(i).getRemFlow();
                            flowRate = data.get(i).getFlowRate();
                            userProgramName = data.get(i).getUserProgramName();
                            // store controller in local database
                            addController(controllerID, deviceName, deviceId, finalGroupId, simNumber, status,strSmsCount,ctrlLatestMsg,operationMode,gprsMode,dndStatus,
                                    mobCctv,wapIp,wapPort,wpsIp,wpsPort,ctrlStatusFlag,motorStatus,programNo,userProgramName,zoneNo,zoneRunTime,zoneRemainingTime,
                                    setFlow,remFlow,msgDesc);

                        }
                        adapter = new RecyclerChildHorAdapter(mActivity, context,data);
                        // Two columns. For example, 5 units fill 3 rows, with the last row holding
                        // one unit.
                        GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 2);
                        recyclerView.addItemDecoration(new SpacesItemDecoration(4));
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(adapter);
                        progressDialog.dismiss();
                    }
                }else {
                    // The dialog is closed before the toast so the screen is not left blocked.
                    progressDialog.dismiss();
                    Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResUnitDetails> call, Throwable t) {
                // Reached when no response arrives or the body can't be converted. The toast shows
                // the throwable's message.
                progressDialog.dismiss();
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }



    // Inserts the controller if it is not stored yet, otherwise updates it
    private void addController(String controllerId, String controllerName,
                               String deviceId, int groupId,
                               String simNumber, String status,
                               String smsCount, String ctrlLatestMsg, String operationMode,
                               String gprsMode, String dndStatus, String mobCctv, String wapIp, String wapPort,
                               String wpsIp,String wpsPort, String ctrlStatusFlag, String motorStatus,String programNo, String userProgramName,
                               String zoneNo, String zoneRunTime, String zoneRemainingTime, String setFlow, String remFlow, String msgDesc ) {
        // Any exception from the database calls is printed and swallowed. The caller's loop then
        // goes on to the next item.
        try {

            // A result of 0 means no stored row for this id, so the controller is inserted. Any
            // other value updates the existing row. Because of this, a repeated id in the response
            // rewrites the same row, and the last copy wins.
            if (DataBaseHelper.isControllerAvailable(getActivity(), controllerId) == 0) {
                // Besides the parameters, the stored row also gets the userId, ownDevice and
                // syncStatus fields.
                DataBaseHelper.addController(getActivity(), controllerId, userId, groupId, ownDevice, simNumber, controllerName, deviceId, status, smsCount,ctrlLatestMsg,operationMode,gprsMode,dndStatus,mobCctv,
                        wapIp,wapPort,wpsIp,wpsPort,ctrlStatusFlag,syncStatus,motorStatus,programNo,userProgramName,zoneNo,zoneRunTime,zoneRemainingTime,setFlow,remFlow,msgDesc);
            } else {
                // Update passes the same values in the same order as the insert above, so the
                // stored row ends up the same whichever path runs.
                DataBaseHelper.updateController(getActivity(), controllerId, userId, groupId, ownDevice, simNumber, controllerName, deviceId, status, smsCount,ctrlLatestMsg,operationMode,gprsMode,dndStatus,mobCctv,
                        wapIp,wapPort,wpsIp,wpsPort,ctrlStatusFlag,syncStatus,motorStatus,programNo,userProgramName,zoneNo,zoneRunTime,zoneRemainingTime,setFlow,remFlow,msgDesc);
            }
        } catch (Exception e) {
            // The failure is only logged. No message reaches the user, and the list is still
            // shown.
            e.printStackTrace();
        }
    }

}
