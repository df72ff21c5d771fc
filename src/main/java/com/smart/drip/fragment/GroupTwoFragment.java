/*
 * Fetches the controller records for the group whose id is held in GroupFragmentPager.group_two,
 * saves or refreshes each one in the local database, and shows them in a RecyclerView grid.
 * onViewCreated finds the list, shows a progress dialog, reads the user id from preferences and
 * calls loadDataTwo, which enqueues an asynchronous Retrofit request. On a 200 response the
 * callback copies each record's values into the fragment's fields and hands them to addController,
 * which inserts or updates the database row keyed by the controller id. It then builds the adapter
 * over the same list and dismisses the dialog. Exactly one record gets a one-column grid, and any
 * other count gets two columns.
 */
package com.smart.drip.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class GroupTwoFragment extends Fragment {

    private ApiInterface apiInterface;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private RecyclerChildHorAdapter adapter;
    private ArrayList<GroupUnitDetails> data;
    private String userId;
    private Context context;
    private Activity mActivity;
    private int userDeviceId;
    private int smsCount;
    /**
     * These fields are overwritten on every loop pass, so after a response they hold the values of
     * the last record in the list.
     */
    String controllerID, status,
            deviceName, appSmsMode, deviceId, ctrlLatestMsg, gprsMode, operationMode, dndStatus, mobCctv,
            webCctv, simNumber, wpsIp, wpsPort, wapIp, wapPort, ctrlStatusFlag,
            motorStatus, programNo, userProgramName, zoneNo, zoneRunTime,
            zoneRemainingTime, setFlow, remFlow, flowRate, referenceId, menuId, msgDesc;
    /**
     * syncStatus and ownDevice never change here; every insert and update writes 0 and 1 for them.
     */
    private int syncStatus = 0;
    private int ownDevice = 1;
    /**
     * Text form of smsCount, because the database calls take the count as a String.
     */
    private String strSmsCount;
    String userId_new;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_group_unit_two, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both fields hold the same host activity; the callback later uses them for toasts and for
        // the adapter.
        context = getActivity();
        mActivity = getActivity();
        recyclerView = view.findViewById(R.id.recycler_view);
        // The dialog is shown before the request starts, and each branch of the callback dismisses
        // it.
        progressDialog = ProgressUtil.showDialog((Activity) context, "Please Wait");

        // This field value, with default "0", is stored as the owner of every row that
        // addController writes.
        userId = PreferenceConnector.readString(getActivity(),
                "user_id", "0");

        loadDataTwo();

    }

    /**
     * Sends a request for this group's unit details and fills the list from the callback; it
     * returns at once, before any data arrives.
     */
    private void loadDataTwo() {

        if (progressDialog != null) {
            apiInterface = NiagaraApi.getRetroService();
            // This local variable shadows the field: it defaults to null rather than "0", and only
            // this value is sent to the API.
            String userId = PreferenceConnector.readString(getActivity(),
                    "user_id", null);
            Call<ResUnitDetails> call = apiInterface.getUnitDetails(userId, GroupFragmentPager.group_two);
            // The group id is parsed to an int once, because the database calls take it as an int.
            // A non-numeric value throws NumberFormatException here, before the request is
            // enqueued.
            final int finalGroupId = Integer.parseInt(GroupFragmentPager.group_two);
            // Retrofit runs the request off the main thread and delivers onResponse or onFailure
            // on the Android main thread, so the views can be touched directly.
            call.enqueue(new Callback<ResUnitDetails>() {
                @Override
                public void onResponse(Call<ResUnitDetails> call, Response<ResUnitDetails> response) {

                    // Only HTTP 200 counts as success. Every other status code shows a
                    // "Failed" toast and dismisses the dialog.
                    if (response.code() == 200) {
                        ResUnitDetails resUnitDetails = response.body();
                        // The response list replaces the field and is passed unchanged to the
                        // adapter, so the rows saved to the database and the rows shown come from
                        // the same objects.
                        data = resUnitDetails.getData();

                        // Both branches save records in the same way; only the grid's column count
                        // differs. For example, three records produce a two-column grid with two
                        // rows, while one record fills a single full-width column.
                        if (data.size()==1) {
                            // With exactly one record, this loop runs once, with i = 0.
                            for (int i = 0; i < data.size(); i++) {

                                userDeviceId = data.get(i).getUserDeviceId();
                                // The numeric device id, turned into a string, is the key
                                // addController uses to decide between insert and update.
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

                                // Each record is written to the database before the list is built,
                                // so the stored rows match what is displayed.
                                addController(controllerID, deviceName, deviceId, finalGroupId,
                                        simNumber, status, strSmsCount,
                                        ctrlLatestMsg, operationMode, gprsMode, dndStatus,
                                        mobCctv, wapIp, wapPort, wpsIp, wpsPort, ctrlStatusFlag,
                                        motorStatus, programNo, userProgramName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);

                            }
                            adapter = new RecyclerChildHorAdapter(mActivity, context, data);

                            // A span count of 1 lets the lone controller take the full width.
                            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1);
                            recyclerView.addItemDecoration(new SpacesItemDecoration(4));
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setAdapter(adapter);
                            // Dismissed only after the adapter is attached, so the dialog covers
                            // the whole update.
                            progressDialog.dismiss();
                        }else {
                            // This branch also covers an empty list: the loop runs zero times,
                            // nothing is written, and an empty two-column grid is attached.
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

                                addController(controllerID, deviceName, deviceId, finalGroupId,
                                        simNumber, status, strSmsCount,
                                        ctrlLatestMsg, operationMode, gprsMode, dndStatus,
                                        mobCctv, wapIp, wapPort, wpsIp, wpsPort, ctrlStatusFlag,
                                        motorStatus, programNo, userProgramName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);

                            }

                            adapter = new RecyclerChildHorAdapter(mActivity, context, data);

                            // Two or more records are laid out two per row.
                            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
                            recyclerView.addItemDecoration(new SpacesItemDecoration(4));
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setAdapter(adapter);
                            progressDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(context, "Failed", Toast.LENGTH_SHORT)
                                .show();
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<ResUnitDetails> call, Throwable t) {
                    // Network and conversion errors show the throwable's message as a toast and
                    // dismiss the dialog.
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();

                }
            });
        }else {

            // With no dialog present, one is shown first and the load is restarted, so the request
            // always has a dialog to dismiss.
            progressDialog = ProgressUtil.showDialog((Activity) context, "Please Wait");
            loadDataTwo();
        }
    }

    /**
     * Upserts one controller row. isControllerAvailable returning 0 means no row exists for
     * controllerID, so one is added; any other value updates the existing row. Along with the
     * parameters, it writes the field userId, ownDevice and syncStatus. Exceptions are caught and
     * printed, so a failing record does not stop the loop in the callback from saving the records
     * after it.
     */
    private void addController(String controllerID, String deviceName, String deviceId, int groupId,
                               String simNumber, String status, String smsCount,
                               String ctrlLatestMsg, String operationMode,
                               String gprsMode, String dndStatus, String mobCctv, String wapIp,
                               String wapPort, String wpsIp, String wpsPort, String ctrlStatusFlag,
                               String motorStatus, String programNo, String userProgramName, String zoneNo,
                               String zoneRunTime, String zoneRemainingTime, String setFlow, String remFlow, String msgDesc) {
        try {
            // getActivity() is called inside the callback, after the request has finished, to
            // supply the database helper's context.
            if (DataBaseHelper.isControllerAvailable(getActivity(), controllerID) == 0) {
                DataBaseHelper.addController(getActivity(), controllerID, userId, groupId, ownDevice, simNumber, deviceName, deviceId, status, smsCount, ctrlLatestMsg, operationMode, gprsMode, dndStatus, mobCctv, wapIp,
                        wapPort, wpsIp, wpsPort, ctrlStatusFlag, syncStatus, motorStatus, programNo, userProgramName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);
            } else {
                DataBaseHelper.updateController(getActivity(), controllerID, userId, groupId, ownDevice, simNumber, deviceName, deviceId, status, smsCount, ctrlLatestMsg, operationMode, gprsMode, dndStatus, mobCctv, wapIp,
                        wapPort, wpsIp, wpsPort, ctrlStatusFlag, syncStatus, motorStatus, programNo, userProgramName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
