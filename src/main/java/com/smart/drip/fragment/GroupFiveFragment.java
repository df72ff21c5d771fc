/*
 * Fetches the controllers of the group whose id is held in GroupFragmentPager.group_five, saves
 * each one into the local database, and shows them in a RecyclerView grid. onViewCreated stores
 * the host activity and the recycler view, then calls loadDataTwo, which shows a progress dialog
 * and queues an asynchronous Retrofit request. On an HTTP 200 reply the callback copies each
 * GroupUnitDetails into the fragment's fields and hands them to addController, which inserts or
 * updates a row keyed by controller id. The adapter is then attached with one column for a single
 * controller and two otherwise. Any other status, or a failed call, dismisses the dialog and shows
 * a toast.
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
 * The fragment keeps the last response list and per-controller scratch values as fields, because
 * the Retrofit callback and addController read and write them between calls.
 */
public class GroupFiveFragment extends Fragment {
    private Context context;
    private RecyclerView recyclerView;
    private RecyclerChildHorAdapter adapter;
    /**
     * Replaced by each successful response and handed to the adapter as the same list, so the grid
     * shows exactly what was last received.
     */
    private ArrayList<GroupUnitDetails> data;
    private ProgressDialog progressDialog;
    private String userId;
    private ApiInterface apiInterface;
    private String strSmsCount;
    /**
     * Kept as an int from the response and also as strSmsCount, because addController takes every
     * controller value as a String.
     */
    private int smsCount;
    private Activity mActivity;
    /**
     * Written unchanged into every row passed to DataBaseHelper; nothing in this class changes
     * them.
     */
    private int syncStatus = 0, ownDevice = 1;
    private int userDeviceId;
    /**
     * These holders are overwritten for each controller in the response loop, so after the loop
     * they hold the values of the last controller in the list.
     */
    String controllerID;
    String appSmsMode;
    String simNumber;
    String deviceName;
    String status;
    String ctrlStatusFlag;
    String operationMode;
    String gprsMode;
    String dndStatus;
    String mobCctv;
    String webCctv;
    String wpsIp;
    String wpsPort;
    String wapIp;
    String wapPort;
    String msgDesc;
    String motorStatus;
    String userId_new;
    String programNo;
    String zoneNo;
    String zoneRunTime;
    String zoneRemainingTime;
    String menuId;
    String referenceId;
    String userProgramName;
    String setFlow;
    String remFlow;
    String flowRate;
    String ctrlLatestMsg;
    String deviceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group_five, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both references point at the host activity. They must be set before loadDataTwo runs,
        // because the progress dialog casts context to Activity and the adapter receives both.
        context = getActivity();
        mActivity = getActivity();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadDataTwo();
    }

    private void loadDataTwo() {
        // Shown before the request is queued; each branch of the callback dismisses it.
        progressDialog = ProgressUtil.showDialog((Activity) context, "Please Wait");
        apiInterface = NiagaraApi.getRetroService();
        // The user id comes from preferences with a null default. It is also kept in userId
        // because addController writes it into every saved row.
        String prefUserId = PreferenceConnector.readString(getActivity(), "user_id", null);
        userId = prefUserId;
        // The group id is sent to the service as the same string that is parsed on the next line.
        Call<ResUnitDetails> call = apiInterface.getUnitDetails(prefUserId, GroupFragmentPager.group_five);
        // Parsed before enqueue so the anonymous callback can capture it as a final int. A
        // non-numeric group id throws NumberFormatException here, before any request is sent.
        final int finalGroupId = Integer.parseInt(GroupFragmentPager.group_five);
        // enqueue returns at once. On Android, Retrofit delivers the response or failure on the
        // main thread, so the callback can touch views and show toasts directly.
        call.enqueue(new Callback<ResUnitDetails>() {

            @Override
            public void onResponse(Call<ResUnitDetails> call, Response<ResUnitDetails> response) {
                int statusCode = response.code();
                // Only 200 counts as success. Any other code, including other 2xx codes such as
                // 201, falls through to the "Failed" toast without saving anything.
                if (statusCode == 200) {
                    // Dismissed as soon as the reply arrives, so the dialog is gone while rows are
                    // still being written.
                    progressDialog.dismiss();
                    ResUnitDetails resAddController = response.body();
                    data = resAddController.getData();
                    // Both branches run the same save loop and differ only in grid width. An empty
                    // list (size 0) takes the else branch: nothing is saved and a two-column grid
                    // with no items is shown.
                    if (data.size() == 1) {
                        for (int i = 0; i < data.size(); i++) {
                            // userDeviceId is the controller key. It is converted to a String
                            // because the database lookup and insert take the id as text.
                            userDeviceId = data.get(i).getUserDeviceId();
                            controllerID = String.valueOf(userDeviceId);
                            appSmsMode = data.get(i).getAppSmsMode();
                            status = data.get(i).getStatus();
                            ctrlStatusFlag = data.get(i).getCtrlStatusFlag();
                            operationMode = data.get(i).getOperationMode();
                            gprsMode = data.get(i).getGprsMode();
                            dndStatus = data.get(i).getDndStatus();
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
                            // finalGroupId tags each saved row with this fragment's group. Rows
                            // are saved one per controller inside the loop.
                            addController(controllerID, deviceName, deviceId, finalGroupId, simNumber, status, strSmsCount, ctrlLatestMsg, operationMode, gprsMode, dndStatus, mobCctv, wapIp, wapPort, wpsIp, wpsPort, ctrlStatusFlag, motorStatus, programNo, userProgramName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);
                        }
                        // The adapter receives the same list that was just saved, so the grid and
                        // the database hold the same controllers.
                        adapter = new RecyclerChildHorAdapter(mActivity, context, data);
                        // A span count of 1 gives the only controller the full width.
                        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
                        recyclerView.addItemDecoration(new SpacesItemDecoration(4));
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        // A second dismiss; the dialog was already dismissed when the reply
                        // arrived.
                        progressDialog.dismiss();
                    } else {
                        for (int i = 0; i < data.size(); i++) {
                            userDeviceId = data.get(i).getUserDeviceId();
                            controllerID = String.valueOf(userDeviceId);
                            appSmsMode = data.get(i).getAppSmsMode();
                            status = data.get(i).getStatus();
                            ctrlStatusFlag = data.get(i).getCtrlStatusFlag();
                            operationMode = data.get(i).getOperationMode();
                            gprsMode = data.get(i).getGprsMode();
                            dndStatus = data.get(i).getDndStatus();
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
                            addController(controllerID, deviceName, deviceId, finalGroupId, simNumber, status, strSmsCount, ctrlLatestMsg, operationMode, gprsMode, dndStatus, mobCctv, wapIp, wapPort, wpsIp, wpsPort, ctrlStatusFlag, motorStatus, programNo, userProgramName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);
                        }
                        adapter = new RecyclerChildHorAdapter(mActivity, context, data);
                        // A span count of 2 lays controllers out in pairs; for example, five
                        // controllers fill three rows, with one item in the last row.
                        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
                        recyclerView.addItemDecoration(new SpacesItemDecoration(4));
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        progressDialog.dismiss();
                    }
                } else {
                    // On a non-200 status the recycler view and the database are left as they
                    // were.
                    progressDialog.dismiss();
                    Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResUnitDetails> call, Throwable t) {
                // Reached when no HTTP response is obtained or the body cannot be converted. The
                // throwable's message is shown as the toast text.
                progressDialog.dismiss();
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Upserts one controller. If no row with this id exists it inserts one, otherwise it updates
     * that row with the same values. userId, ownDevice and syncStatus come from the fragment
     * fields rather than from the parameters.
     */
    private void addController(String controllerId, String deviceName, String deviceId, int groupId, String simNumber, String status, String smsCount, String ctrlLatestMsg, String operationMode, String gprsMode, String dndStatus, String mobCctv, String wapIp, String wapPort, String wpsIp, String wpsPort, String ctrlStatusFlag, String motorStatus, String programNo, String userProgramName, String zoneNo, String zoneRunTime, String zoneRemainingTime, String setFlow, String remFlow, String msgDesc) {
        try {
            boolean isInserted = false;
            // The lookup uses only the controller id. A controller already stored under another
            // group is therefore updated in place, and its group id is overwritten with groupId.
            int check_status = DataBaseHelper.isControllerAvailable(getActivity(), controllerId);
            // A result of 0 selects insert; any other value selects update.
            if (check_status == 0) {
                isInserted = DataBaseHelper.addController(getActivity(), controllerId, userId, groupId, ownDevice, simNumber, deviceName, deviceId, status, smsCount, ctrlLatestMsg, operationMode, gprsMode, dndStatus, mobCctv, wapIp, wapPort, wpsIp, wpsPort, ctrlStatusFlag, syncStatus, motorStatus, programNo, userProgramName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);
            } else {
                isInserted = DataBaseHelper.updateController(getActivity(), controllerId, userId, groupId, ownDevice, simNumber, deviceName, deviceId, status, smsCount, ctrlLatestMsg, operationMode, gprsMode, dndStatus, mobCctv, wapIp, wapPort, wpsIp, wpsPort, ctrlStatusFlag, syncStatus, motorStatus, programNo, userProgramName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);
            }
        } catch (Exception e) {
            // Failures are caught here, so a single failing row does not stop the response loop
            // from saving the remaining controllers.
            e.printStackTrace();
        }
    }
}
