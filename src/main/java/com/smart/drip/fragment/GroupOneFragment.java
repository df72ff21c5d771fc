/*
 * Shows the controllers of the first device group as a grid and mirrors each one into the local
 * database. When the view is created it reads the stored user id, opens a progress dialog and
 * calls loadData, which asks the Retrofit service for the unit details of the group whose id is
 * held in GroupFragmentPager.group_one. On a 200 reply each returned controller is copied field by
 * field into instance fields and passed to addController, which inserts or updates its row through
 * DataBaseHelper; the full list then feeds a RecyclerChildHorAdapter. A successful reply, a
 * non-200 reply and a network failure each dismiss the progress dialog.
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

public class GroupOneFragment extends Fragment {

    /**
     * These per-controller fields are overwritten for every row in the reply, so once loadData
     * finishes they hold the values of the last row only.
     */
    String userId_new, status, strSmsCount, appSmsMode, dndStatus, mobCctv, webCctv;
    String simNumber, deviceName, deviceId, operationMode, gprsMode, controllerID;
    String wapIp, wapPort, wpsIp, wpsPort;
    String ctrlStatusFlag;
    String ctrlLatestMsg;
    String userProgramName;
    private Activity mActivity;
    private RecyclerChildHorAdapter adapter;
    /**
     * Replaced by the body of each successful reply and shared with the adapter, so the grid shows
     * exactly the rows returned by the latest call.
     */
    private ArrayList<GroupUnitDetails> data;
    private ApiInterface apiInterface;
    /**
     * ownDevice stays 1 and is written into the database row of every controller saved by this
     * fragment.
     */
    private int userDeviceId, ownDevice = 1;
    private Context context;
    /**
     * Passed unchanged as the sync status of each row that addController inserts or updates.
     */
    private int syncStatus = 0;
    private int smsCount;
    private RecyclerView recyclerView;
    /**
     * Read with a default of "0" and used as the owner id of saved rows, while the request itself
     * reads the same preference with a null default.
     */
    private String userId;
    String msgDesc;
    /**
     * Opened in onViewCreated and checked by loadData to decide between sending the request and
     * reopening the dialog first.
     */
    private ProgressDialog progressDialog;
    String setFlow, remFlow, motorStatus, programNo, zoneNo, zoneRunTime, zoneRemainingTime,menuId;
    String referenceId,flowRate;


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates without attaching to the container; the fragment manager adds the view itself.
        return layoutInflater.inflate(R.layout.fragment_group_unit, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        mActivity = getActivity();
        recyclerView = view.findViewById(R.id.recycler_view);
        // The dialog is shown before loadData runs, so on the normal path loadData finds it
        // non-null and goes straight to the request.
        progressDialog = ProgressUtil.showDialog((Activity) context, "Please Wait");
        userId = PreferenceConnector.readString(getActivity(), "user_id", "0");
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends one asynchronous unit-details request for group one and builds the grid in the
     * callback; the callback must run while the fragment still has its context and views, since it
     * uses recyclerView, context and the dialog directly.
     */
    public void loadData() {
        // When the dialog is missing, the else branch opens one and calls loadData again, so the
        // request is always sent with a dialog to dismiss.
        if(progressDialog!=null) {
            apiInterface = NiagaraApi.getRetroService();
            String id = PreferenceConnector.readString(getActivity(), "user_id", null);
            Call<ResUnitDetails> call = apiInterface.getUnitDetails(id, GroupFragmentPager.group_one);
            // group_one must be a decimal integer string, or Integer.parseInt throws before the
            // call is queued; for "3" every saved row gets group id 3.
            int finalGroup_id = Integer.parseInt(GroupFragmentPager.group_one);
            call.enqueue(new Callback<ResUnitDetails>() {
                @Override
                public void onResponse(Call<ResUnitDetails> call, Response<ResUnitDetails> response) {

                    // Only status 200 counts as success; any other code, such as 404 or 500, falls
                    // to the "Failed" toast.
                    int code = response.code();
                    if (code == 200) {
                        ResUnitDetails resUnitDetails = response.body();
                        data = resUnitDetails.getData();
                        // The size only picks the grid layout: one controller is shown in a single
                        // full-width column, anything else, including an empty list, in two
                        // columns.
                        if (data.size() == 1) {
                            for (int i = 0; i < data.size(); i++) {
                                // Copies the row into the shared fields one getter at a time so
                                // that they can be handed to addController as separate arguments.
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

                                // Saves or refreshes this controller locally before the grid is
                                // built, so the database matches the reply row by row.
                                addController(controllerID, deviceName, deviceId, finalGroup_id, simNumber, status, strSmsCount, ctrlLatestMsg
                                        , operationMode, gprsMode, dndStatus, mobCctv, wapIp, wapPort, wpsIp, wpsPort, ctrlStatusFlag, motorStatus
                                        , programNo, userProgramName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);


                            }

                            // The adapter gets the whole reply list, so every returned controller
                            // appears in the grid whether or not its database write succeeded.
                            adapter = new RecyclerChildHorAdapter(mActivity, context, data);

                            int number_of_columns = 1;
                            GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, number_of_columns);
                            // Adds a spacing decoration with a value of 4 between grid items each
                            // time this branch runs.
                            recyclerView.addItemDecoration(new SpacesItemDecoration(4));
                            recyclerView.setLayoutManager(mGridLayoutManager);
                            recyclerView.setAdapter(adapter);
                            progressDialog.dismiss();
                        } else {
                            // Same per-row copy and save as the single-controller branch; with
                            // zero rows the loop is skipped and an empty two-column grid is shown.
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

                                addController(controllerID, deviceName, deviceId, finalGroup_id, simNumber, status, strSmsCount, ctrlLatestMsg
                                        , operationMode, gprsMode, dndStatus, mobCctv, wapIp, wapPort, wpsIp, wpsPort, ctrlStatusFlag, motorStatus
                                        , programNo, userProgramName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);
                            }

                            adapter = new RecyclerChildHorAdapter(mActivity, context, data);

                            // With two controllers each gets half the width; with five there are
                            // three rows and the last holds one item.
                            int number_of_columns = 2;
                            GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, number_of_columns);
                            recyclerView.addItemDecoration(new SpacesItemDecoration(4));
                            recyclerView.setLayoutManager(mGridLayoutManager);
                            recyclerView.setAdapter(adapter);
                            progressDialog.dismiss();

                        }

                    } else {
                        // Non-200 replies build no grid and save nothing; only the dialog closes
                        // and a short "Failed" toast appears.
                        progressDialog.dismiss();
                        Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResUnitDetails> call, Throwable t) {
                    // On network or conversion failure the throwable's message is shown as the
                    // toast text.
                    progressDialog.dismiss();
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });


        } else {
            // Opens the dialog and retries loadData, which now finds it set and sends the request.
            progressDialog = ProgressUtil.showDialog((Activity) context, "Please Wait");
            loadData();
        }
    }

    /**
     * Writes one controller into the local database, inserting it when no row with this
     * controllerId exists and updating the existing row otherwise. userId, ownDevice and
     * syncStatus come from the fragment rather than from the arguments.
     */
    private void addController(final String controllerId, final String controllerName, final String devId, final int group_id, final String simNumber, final String status, final String smsCount, final String ctrlLatestMsg, final String operationMode, final String gprsMode, final String dndStatus, final String mobCctv, final String wapIp,
                               final String wapPort, final String wpsIp,
                               final String wpsPort, final String ctrlStatusFlag, final String motorStatus, final String programNo,
                               final String userProgramName, final String zoneNo, final String zoneRunTime, final String zoneRemainingTime,
                               final String setFlow, final String remFlow, final String msgDesc) {
        try {
            // A count of 0 from isControllerAvailable means the controller is new; any other value
            // sends the row to updateController, so repeated loads refresh rows rather than
            // duplicate them.
            if (DataBaseHelper.isControllerAvailable(getActivity(), controllerId) == 0) {
                DataBaseHelper.addController(getActivity(), controllerId, userId, group_id, ownDevice, simNumber, controllerName, devId, status, smsCount, ctrlLatestMsg, operationMode, gprsMode, dndStatus, mobCctv,
                        wapIp, wapPort, wpsIp, wpsPort, ctrlStatusFlag, syncStatus, motorStatus, programNo, userProgramName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);

            } else {
                DataBaseHelper.updateController(getActivity(), controllerId, userId, group_id, ownDevice, simNumber, controllerName, devId, status, smsCount, ctrlLatestMsg, operationMode, gprsMode, dndStatus, mobCctv,
                        wapIp, wapPort, wpsIp, wpsPort, ctrlStatusFlag, syncStatus, motorStatus, programNo, userProgramName, zoneNo, zoneRunTime, zoneRemainingTime, setFlow, remFlow, msgDesc);
            }
        } catch (Exception e) {
            // Any exception from the lookup or the write is only printed, so one failed row does
            // not stop the loop or the grid from showing.
            e.printStackTrace();
        }
    }

}
