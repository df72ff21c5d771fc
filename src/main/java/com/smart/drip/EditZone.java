/*
 * Lets the user view, edit or reset which field nodes (valves, moisture sensors, level sensors)
 * belong to one zone of a program on a controller. On start the node lists load from the web
 * service when online, or from the local database otherwise. Either way the JSON goes through
 * getNodeDetails and SettingZones into the grouped data behind an expandable list, and mapped
 * nodes are also written to local program rows. Checkbox edits reach the screen through adapter
 * callbacks and are folded into the child maps on Apply; Submit validates the counts and builds
 * two controller command strings. Depending on the stored operation mode, the commands go by voice
 * call, by SMS with a server record, or over a Wi-Fi socket followed by the server call, and every
 * server reply returns through callbackReturn, routed by the shared API_TYPE field.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.smart.drip.adapter.ZoneExpListAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.sms.SendSms;
import com.smart.drip.sms.WifiSocket;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the ServiceConnector callback target for all four request kinds, so which
 * handler runs depends on API_TYPE at the moment a reply arrives.
 */
public class EditZone extends AppBaseActivity implements View.OnClickListener,ServiceConnector.ServiceCallBack{
    TextView tvTitle,tvZoneId;
    ImageView ivBack,ivEdit,ivView;
    Button btnZoneSubmit,btnZoneCancel,btnZoneReplace;
    ExpandableListView elvZones;
    /**
     * Group headers in display order; SettingZones appends "Valves", "Moisture sensors" and "Level
     * sensors" in that order, and the same strings are the keys into listDataChild.
     */
    List<String> listDataHeader;
    /**
     * Child rows per header; each row map holds nodeId, nodeCode, nodeQRCode, nodeName,
     * nodeCategory, nodeStatus and nodeApply as strings, and the "1"/"0" status and apply values
     * decide what Submit sends.
     */
    HashMap<String,ArrayList<HashMap<String,String>>> listDataChild;
    ZoneExpListAdapter.NodeCallBack callBack;
    /**
     * Pending checkbox changes from the adapter, appended in click order and never cleared here;
     * doClickApply scans them all, so a later entry for the same node overrides an earlier one.
     */
    ArrayList<HashMap<String,String>> checkNodeList;
    RelativeLayout infoApply;
    View aboveInfoView;


    //Class and interface
    ZoneExpListAdapter mZoneExpListAdapter;
    CommonMethods mCommonMethods;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    StartApplication mStartApplication;
    ProgressDialog mProgressDialog;
    SendSms smsObject;

    //Variables
    public final int API_NODE_DETAILS = 1;
    public final int API_UPDATE_ZONE = 2;
    public final int API_RESET_ZONE = 3;
    public final int API_VIEW_STATUS = 4;
    /**
     * Each task sets this in onPreExecute, before its request starts; a reply is parsed according
     * to whatever value the field holds when callbackReturn runs.
     */
    public int API_TYPE = API_NODE_DETAILS;
    boolean isInternetPresent = false;
    /**
     * Index of the group expanded last, written by the expand listener and used by the adapter
     * callbacks to collapse it.
     */
    int mGroupPosition = 0;
    int programNo = 0;


    /**
     * Node ids of the selected valves, moisture sensors and level sensors; SettingZones prefills
     * them from the mapped nodes, and checkInputValidation clears and rebuilds them from the child
     * maps before an update.
     */
    ArrayList<String> addValves;
    ArrayList<String> addMoisture;
    ArrayList<String> addLevel;
    /**
     * Serial numbers parallel to the id lists above, in the same order, used to fill the command
     * fields.
     */
    ArrayList<String> addValvesSerialNo;
    ArrayList<String> addMoistureSerialNo;
    ArrayList<String> addLevelSerialNo;
    /**
     * Last built controller commands; the confirm dialogs and the view action overwrite them, and
     * the socket and server tasks read them afterwards.
     */
    String smsLM,smsValve;
    /**
     * Raw node objects per category gathered by getParsing, mapped nodes first and then unmapped
     * ones; getNodeDetails replaces them with empty lists before each parse.
     */
    ArrayList<JSONObject> levelSensor;
    ArrayList<JSONObject> moistureSensor;
    ArrayList<JSONObject> valveSensor;

    //Intent values
    String zoneNumber = "";
    String zoneName = "";
    String mProgramId = "";
    String mUserId = "";
    String mZoneId = "";
    String mControllerId = "";
    /**
     * Set when the zone has no valve nodes at all, mapped or unmapped, so the screen shows a
     * warning after loading.
     */
    boolean isActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_zone);
        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();

        // Widgets and helper objects must exist before getZones starts a load that touches
        // tvZoneId, the lists and mConnectionDetector; callBack is built afterwards and is only
        // read when SettingZones.onPostExecute creates the adapter on the main thread.
        getWidgetConfiguration();
        getObjectConfiguration();
        getZones();
        clickEvents();
        callBackAdapter();
    }

    private void getWidgetConfiguration(){
        ivBack = (ImageView)findViewById(R.id.iv_back_icon);
        ivEdit = (ImageView)findViewById(R.id.iv_edit);
        ivView = (ImageView)findViewById(R.id.iv_view);

        tvTitle = (TextView)findViewById(R.id.tv_add_unit_header_name);
        tvZoneId = (TextView)findViewById(R.id.tv_zone_id);

        btnZoneSubmit = (Button)findViewById(R.id.btn_add_zone_submit);
        btnZoneCancel = (Button)findViewById(R.id.btn_add_zone_cancel);
        btnZoneReplace = (Button)findViewById(R.id.btn_reset_zone_cancel);

        elvZones = (ExpandableListView)findViewById(R.id.exp_listview);

        infoApply = (RelativeLayout)findViewById(R.id.info_apply_btn);
        aboveInfoView = (View)findViewById(R.id.above_info_view);

        ivEdit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivView.setOnClickListener(this);

        btnZoneSubmit.setOnClickListener(this);
        btnZoneCancel.setOnClickListener(this);
        btnZoneReplace.setOnClickListener(this);



        // The list and the Submit and Cancel buttons start disabled and dimmed, and only the edit
        // icon turns them on, so nodes cannot be changed before edit mode.
        elvZones.setEnabled(false);
        btnZoneSubmit.setEnabled(false);
        btnZoneCancel.setEnabled(false);
        btnZoneSubmit.setAlpha(0.6f);
        btnZoneCancel.setAlpha(0.6f);


        // Defaults to "OWN" when nothing is stored, so a missing value gives the full edit screen.
        String controllerType = PreferenceConnector.readString(EditZone.this, "controllerType",
                "OWN");

        // A shared controller is view-only: the edit and reset controls are hidden, and the list
        // is enabled at once so groups can still be expanded for viewing.
        if (controllerType.equals("SHARE")){
            btnZoneSubmit.setVisibility(View.GONE);
            btnZoneCancel.setVisibility(View.GONE);
            btnZoneReplace.setVisibility(View.GONE);
            ivEdit.setVisibility(View.GONE);
            tvTitle.setText(getString(R.string.viewzone));
            elvZones.setEnabled(true);
            infoApply.setVisibility(View.GONE);
            aboveInfoView.setVisibility(View.GONE);
        }

    }

    private void getObjectConfiguration(){
        mCommonMethods =  new CommonMethods();
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(EditZone.this);
        mConnectionDetector = new ConnectionDetector(EditZone.this);
        mStartApplication = new StartApplication();
        listDataChild = new HashMap<>();
        listDataHeader = new ArrayList<>();
        checkNodeList = new ArrayList<>();
        addValves = new ArrayList<>();
        addMoisture = new ArrayList<>();
        addLevel = new ArrayList<>();
        addValvesSerialNo = new ArrayList<>();
        addMoistureSerialNo = new ArrayList<>();
        addLevelSerialNo = new ArrayList<>();
        smsObject = new SendSms(EditZone.this);

        // Both default to "0" when unset; for a shared controller the server tasks later replace
        // mUserId with the sharing user's id.
        mUserId = PreferenceConnector.readString(EditZone.this, "user_id",
                "0");
        mControllerId = PreferenceConnector.readString(EditZone.this, "controllerId",
                "0");

    }

    /**
     * Checkbox clicks are queued, Apply copies the queued state into the group's rows, and
     * collapse closes the open group.
     */
    private void callBackAdapter(){
        callBack = new ZoneExpListAdapter.NodeCallBack() {
            @Override
            public void doClickCheckBox(String checkStatus,String nodeId,String nodeCategory) {
                Log.i("nodeId",""+nodeId);
                // Each click adds a new entry even for a node already queued; checking and then
                // unchecking node 7 leaves two entries, "1" then "0".
                HashMap<String,String> nodeData = new HashMap<>();
                nodeData.put("nodeId",nodeId);
                nodeData.put("nodeStatus",checkStatus);
                nodeData.put("nodeCategory",nodeCategory);
                checkNodeList.add(nodeData);
            }

            @Override
            public void doClickApply(String category, int groupPosition) {

                // For each row of the applied group, every queued entry with the same nodeId is
                // copied in queue order, so the last one wins: with entries "1" then "0" for node
                // 7, the row ends with nodeStatus "0" and nodeApply "1". Queued entries for nodes
                // of other groups match nothing here.
                for (int i = 0; i < listDataChild.get(listDataHeader.get(groupPosition)).size(); i++) {
                    String nodeIdTemp = listDataChild.get(listDataHeader.get(groupPosition)).get(i).get("nodeId");
                    for (int k = 0; k < checkNodeList.size(); k++) {
                        if (nodeIdTemp.equals(checkNodeList.get(k).get("nodeId"))){
                            String nodeStatus = checkNodeList.get(k).get("nodeStatus");
                            listDataChild.get(listDataHeader.get(groupPosition)).get(i).put("nodeStatus", nodeStatus);
                            // nodeApply "1" marks the row as confirmed; checkInputValidation only
                            // counts rows whose status and apply are both "1".
                            listDataChild.get(listDataHeader.get(groupPosition)).get(i).put("nodeApply","1");
                        }
                    }
                }

                // Closes the group expanded last and redraws the list so the applied states show.
                elvZones.collapseGroup(mGroupPosition);
                mZoneExpListAdapter.notifyDataSetChanged();
            }

            @Override
            public void doCollapse() {
                elvZones.collapseGroup(mGroupPosition);
            }
        };
    }

    private void clickEvents(){

        elvZones.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition, long id) {
                // Returning true consumes the click, so an empty category never expands; returning
                // false lets the list expand the group as usual.
                if (listDataChild.get(listDataHeader.get(groupPosition)).size() == 0) {
                    new AlertDialogView(EditZone.this, getString(R.string.warning),
                            getString(R.string.no_mapped_Node)).show();
                    return true; }
                    return false;}
        });

        elvZones.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                // Height is recomputed after each collapse and each expand, since the number of
                // visible rows changes.
                mCommonMethods.setDynamicHeight(elvZones);
            }
        });

        elvZones.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Remembers the previously opened group across calls; -1 means none has opened yet.
            int lastExpandedPosition = -1;
            @Override
            public void onGroupExpand(int groupPosition) {
                mGroupPosition = groupPosition;
                // Keeps at most one group open: expanding group 2 while group 0 is open collapses
                // group 0.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    elvZones.collapseGroup(lastExpandedPosition); }
                lastExpandedPosition = groupPosition;
                mCommonMethods.setDynamicHeight(elvZones); }
        });
    }

    private void getZones(){
        mProgramId = getIntent().getStringExtra("programId");
        programNo = getIntent().getIntExtra("programNo",0);
        // zoneNumber and zoneName both read the "ZoneName" extra; the label is set before any
        // "ZONE" prefix is stripped, and the success messages later read the label.
        zoneNumber = getIntent().getStringExtra("ZoneName");
        zoneName = getIntent().getStringExtra("ZoneName");
        mZoneId = getIntent().getStringExtra("ZoneId");

        tvZoneId.setText(zoneNumber);
        // Online loads go to the web service and reply through callbackReturn; offline loads read
        // the local database and pass the result to callbackReturn directly.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new getZoneDetails().execute();
        } else {
            new OffLinegetZoneDetails().execute();
        }
    }


    /**
     * Rebuilds the selection from the child maps, not from the checkboxes, so only rows confirmed
     * by Apply or already mapped count, and checkbox changes that were never applied are ignored.
     */
    private void checkInputValidation() {
        // Clearing first drops the mapped node ids that SettingZones placed in these lists, so
        // those nodes are not counted twice.
        addValves.clear();
        addMoisture.clear();
        addLevel.clear();
        addValvesSerialNo.clear();
        addMoistureSerialNo.clear();
        addLevelSerialNo.clear();

        for (int i = 0; i < listDataHeader.size(); i++) {
            for (int k = 0; k < listDataChild.get(listDataHeader.get(i)).size(); k++) {
                String nodeId = listDataChild.get(listDataHeader.get(i)).get(k).get("nodeId");
                String nodeCategory = listDataChild.get(listDataHeader.get(i)).get(k).get("nodeCategory");
                String nodeStatus = listDataChild.get(listDataHeader.get(i)).get(k).get("nodeStatus");
                String nodeApply = listDataChild.get(listDataHeader.get(i)).get(k).get("nodeApply");
                String nodeCode = listDataChild.get(listDataHeader.get(i)).get(k).get("nodeCode");

                // A row is selected when nodeStatus and nodeApply are both "1"; a mapped row that
                // is unchecked and applied becomes "0" and drops out.
                if (nodeStatus.equals("1") && nodeApply.equals("1")) {
                    if (nodeCategory.equals("Level sensors")) {
                        addLevel.add(nodeId);
                        addLevelSerialNo.add(nodeCode);
                    } else if (nodeCategory.equals("Moisture sensors")) {
                        addMoisture.add(nodeId);
                        addMoistureSerialNo.add(nodeCode);
                    } else if (nodeCategory.equals("Valves")) {
                        addValves.add(nodeId);
                        addValvesSerialNo.add(nodeCode);
                    } } } }

        Log.i("addValves.size", "" + addValves.size());
        Log.i("addMoisture.size", "" + addMoisture.size());
        Log.i("addLevel.size", "" + addLevel.size());
        // Allowed selection is one to four valves, at most two moisture sensors and at most two
        // level sensors, which matches the fixed field counts of the serial builders below. The
        // checks run in order, so only the first failing rule is shown.
        if (addValves.size() == 0 && addMoisture.size() == 0 && addLevel.size() == 0) {
            new AlertDialogView(EditZone.this, getString(R.string.warning),
                    getString(R.string.no_node_seleted)).show();
        } else if (addValves.size() == 0) {
            new AlertDialogView(EditZone.this, getString(R.string.warning),
                    getString(R.string.no_valves_seleted)).show();
        } else if (addValves.size() > 4) {
            new AlertDialogView(EditZone.this, getString(R.string.warning),
                    getString(R.string.no_valves_seleted)).show();
        } else if (addMoisture.size() > 2) {
            new AlertDialogView(EditZone.this, getString(R.string.warning),
                    getString(R.string.no_sensors_seleted)).show();
        } else if (addLevel.size() > 2) {
            new AlertDialogView(EditZone.this, getString(R.string.warning),
                    getString(R.string.no_sensors_seleted)).show();
        } else {
            // Connectivity is checked at this point because every operation mode except voice call
            // ends in a server call.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent){

                updateConfirmation();

            }else {
                new AlertDialogView(EditZone.this, getString(R.string.warning),
                        getString(R.string.networkConnectionError)).show();
            } } }

    /**
     * Builds the four valve fields and pads empty slots with "000": two serials S1 and S2 give
     * "S1,S2,000,000". Any count outside 1 to 4 gives "", and validation rules those counts out
     * before this runs.
     */
    public String getValveSerialNo(){
        String addValveCode = "";
        switch (addValvesSerialNo.size()){
            case 1:
                addValveCode = addValvesSerialNo.get(0)+",000,000,000";
                break;
            case 2:
                addValveCode = addValvesSerialNo.get(0)+","+addValvesSerialNo.get(1)+",000,000";
                break;
            case 3:
                addValveCode = addValvesSerialNo.get(0)+","+addValvesSerialNo.get(1)+","+
                        addValvesSerialNo.get(2)+",000";
                break;
            case 4:
                addValveCode = addValvesSerialNo.get(0)+","+addValvesSerialNo.get(1)+","+
                        addValvesSerialNo.get(2)+","+addValvesSerialNo.get(3);
                break;
            default:

                break;
        }
        return addValveCode;
    }

    /**
     * Two moisture fields, padded the same way: none gives "000,000" and one serial M1 gives
     * "M1,000"; more than two gives "".
     */
    public String getMoistureSerialNo(){
        String addMoistureCode = "";
        switch (addMoistureSerialNo.size()){
            case 0:
                addMoistureCode = "000,000";
                break;
            case 1:
                addMoistureCode = addMoistureSerialNo.get(0)+",000";
                break;
            case 2:
                addMoistureCode = addMoistureSerialNo.get(0)+","+addMoistureSerialNo.get(1);
                break;
            default:

                break;
        }

        return addMoistureCode;
    }

    /**
     * Two level fields built like the moisture ones; in the combined command the level pair comes
     * before the moisture pair.
     */
    public String getLevelSerialNo(){
        String addLevelCode = "";
        switch (addLevelSerialNo.size()){
            case 0:
                addLevelCode = "000,000";
                break;
            case 1:
                addLevelCode = addLevelSerialNo.get(0)+",000";
                break;
            case 2:
                addLevelCode = addLevelSerialNo.get(0)+","+addLevelSerialNo.get(1);
                break;
            default:

                break;
        }

        return addLevelCode;
    }




    /**
     * On OK, builds both commands and sends them by the stored operation mode; Cancel only closes
     * the dialog.
     */
    private void updateConfirmation(){
        final SimpleDialog.Builder builder = new SimpleDialog.Builder(
                R.style.SimpleDialogLight
        ){
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // If getZoneDetails already stripped zoneNumber, this replace changes nothing.
                // Example: program 2, zone "ZONE3", valves S1 and S2, one level sensor L1 and no
                // moisture sensor give "IDZONESELP23,S1,S2,000,000" and
                // "IDZLMSETP23,L1,000,000,000".
                String zoneNo = zoneNumber.replaceAll("ZONE","");
                smsValve="IDZONESELP"+programNo+zoneNo+","+getValveSerialNo();
                smsLM="IDZLMSETP"+programNo+zoneNo+","+getLevelSerialNo()+","+getMoistureSerialNo();

                String simNumber = "";
                simNumber = PreferenceConnector.readString(EditZone.this, "controllerSimNumber", "");
                String operationMode = "";
                operationMode = PreferenceConnector.readString(EditZone.this, "operationMode",
                        "SMS");

                // Voice-call mode only places the call to the controller's SIM; it makes no server
                // record and shows no progress dialog.
                if (operationMode.equals(getString(R.string.voicecall))) {
                    mCommonMethods.voiceCallOperationMode(EditZone.this,simNumber);
                }else if (operationMode.equals(getString(R.string.sms))) {
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    // The dialog appears before the network check and is dismissed if that check
                    // fails; on success it stays up until getUpdateNodes dismisses it.
                    mProgressDialog = ProgressUtil.showDialog(EditZone.this,
                            getString(R.string.loading_message));
                    if (isInternetPresent){
                        // sendToastSms is called before the server update starts, so the SMS does
                        // not wait for the server reply.
                        smsObject.sendToastSms(EditZone.this, "Update "+zoneNumber+ " SMS sent");
                        new UpdateZoneNodes().execute();
                    }else {
                        mProgressDialog.dismiss();
                        new AlertDialogView(EditZone.this, getString(R.string.warning),
                                getString(R.string.networkConnectionError)).show();
                    }
                }else if (operationMode.equals(getString(R.string.wap)) ||
                        operationMode.equals(getString(R.string.wps))) {
                    // On the socket path the dialog stays open through UpdateSocketData and the
                    // chained UpdateZoneNodes, unless the socket reply fails.
                    mProgressDialog = ProgressUtil.showDialog(EditZone.this,
                            getString(R.string.loading_message));
                    new UpdateSocketData().execute();
                }


            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        builder.message(getString(R.string.zoneupdate))
                .positiveAction("OK")
                .negativeAction("CANCEL");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Follows the same flow as updateConfirmation, but every serial field is "000", which removes
     * all nodes from the zone.
     */
    private void resetConfirmation(){
        final SimpleDialog.Builder builder = new SimpleDialog.Builder(
                R.style.SimpleDialogLight
        ){
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                String zoneNo = zoneNumber.replaceAll("ZONE","");

                // Example: program 1 and zone "3" give "IDZONESELP13,000,000,000,000" and
                // "IDZLMSETP13,000,000,000,000", the same four-field layout that an update uses.
                smsValve="IDZONESELP"+programNo+zoneNo+",000,000,000,000";
                smsLM="IDZLMSETP"+programNo+zoneNo+",000,000,000,000";
                String operationMode = PreferenceConnector.readString(EditZone.this,
                        "operationMode", "SMS");
                String simNumber = PreferenceConnector.readString(EditZone.this, "controllerSimNumber", "");
                if (operationMode.equals(getString(R.string.voicecall))) {
                    mCommonMethods.voiceCallOperationMode(EditZone.this,simNumber);
                }else if (operationMode.equals(getString(R.string.sms))) {
                    mProgressDialog = ProgressUtil.showDialog(EditZone.this,
                            getString(R.string.loading_message));
                    // onClick checked connectivity before opening this dialog, and it is checked
                    // again here for the SMS path.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent){
                        smsObject.sendToastSms(EditZone.this, zoneNumber + " reset SMS sent ");
                        new ResetZoneNodes().execute();
                    }else {
                        mProgressDialog.dismiss();
                        new AlertDialogView(EditZone.this, getString(R.string.warning),
                                getString(R.string.networkConnectionError)).show();
                    }
                }else if (operationMode.equals(getString(R.string.wap)) ||
                        operationMode.equals(getString(R.string.wps))) {
                    mProgressDialog = ProgressUtil.showDialog(EditZone.this,
                            getString(R.string.loading_message));
                    new ResetSocketData().execute();
                }


            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        builder.message(getString(R.string.allsettings))
                .positiveAction("OK")
                .negativeAction("CANCEL");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_icon:
                finish();
                break;
            // Edit mode enables the list and the Submit and Cancel buttons and disables reset, so
            // a reset cannot start during an edit; nothing in this class enables the edit icon
            // again.
            case R.id.iv_edit:
                ivEdit.setEnabled(false);
                ivEdit.setImageResource(R.drawable.edit_icon_selected);
                elvZones.setEnabled(true);
                btnZoneSubmit.setEnabled(true);
                btnZoneCancel.setEnabled(true);
                btnZoneSubmit.setAlpha(1f);
                btnZoneCancel.setAlpha(1f);

                btnZoneReplace.setEnabled(false);
                btnZoneReplace.setAlpha(0.6f);
                break;
            case R.id.iv_view:
                // View asks the controller for the zone's current settings, and the commands carry
                // only program and zone: program 2 and zone "3" give "VIDZONESELP23" and
                // "VIDZLMSETP23".
                String zoneNo = zoneNumber.replaceAll("ZONE","");
                smsValve="VIDZONESELP"+programNo+zoneNo;
                smsLM="VIDZLMSETP"+programNo+zoneNo;

                String simNumber = "";
                simNumber = PreferenceConnector.readString(EditZone.this, "controllerSimNumber", "");
                String operationMode = "";
                operationMode = PreferenceConnector.readString(EditZone.this, "operationMode",
                        "SMS");

                if (operationMode.equals(getString(R.string.voicecall))) {
                    mCommonMethods.voiceCallOperationMode(EditZone.this,simNumber);
                }else if (operationMode.equals(getString(R.string.sms))) {
                    // In SMS mode the SMS goes out even when offline; only the server record made
                    // by ViewStatus needs connectivity, and ViewStatus shows its own dialog.
                    smsObject.sendToastSms(EditZone.this, "View "+zoneNumber+ " details SMS sent ");
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent){
                        new ViewStatus().execute();
                    }else {
                        new AlertDialogView(EditZone.this, getString(R.string.warning),
                                getString(R.string.networkConnectionError)).show();
                    }
                }else if (operationMode.equals(getString(R.string.wap)) ||
                        operationMode.equals(getString(R.string.wps))) {
                    // ViewSocketData dismisses this dialog before ViewStatus opens a new one.
                    mProgressDialog = ProgressUtil.showDialog(EditZone.this,
                            getString(R.string.loading_message));
                    new ViewSocketData().execute();
                }
                break;
            case R.id.btn_add_zone_submit:
                checkInputValidation();
                break;
            case R.id.btn_add_zone_cancel:
                finish();
                break;

            case R.id.btn_reset_zone_cancel:
                // The reset dialog opens only when a connection is present.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent){
                    resetConfirmation();
                }else {
                    new AlertDialogView(EditZone.this, getString(R.string.warning),
                            getString(R.string.networkConnectionError)).show();
                }

                break;
        }
    }


    /**
     * Sends both view commands over the Wi-Fi socket in sequence; only the reply to the second
     * command is parsed, and a 200 there leads to ViewStatus recording the request on the server.
     */
    private class ViewSocketData extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... param) {
            WifiSocket.getSocketReceive(EditZone.this, smsValve);
            return WifiSocket.getSocketReceive(EditZone.this, smsLM);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed first because ViewStatus.onPreExecute opens a fresh dialog.
            mProgressDialog.dismiss();
            StartApplication startApplication = new StartApplication();
            try {

                JSONObject jsonObject = new JSONObject(result);
                int statusCode = jsonObject.getInt(startApplication.code);
                if (statusCode == 200){
                    String message = jsonObject.getString(startApplication.message);
                    Log.i("AFTER RESPONSE","\n"+message);
                    Toast.makeText(EditZone.this,message,Toast.LENGTH_SHORT).show();
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent){
                        new ViewStatus().execute();
                    }else {
                        new AlertDialogView(EditZone.this, getString(R.string.warning),
                                getString(R.string.networkConnectionError)).show();
                    }
                }else {
                    String message = jsonObject.getString(startApplication.message);
                    new AlertDialogView(EditZone.this, getString(R.string.warning),
                            message).show();
                }

            } catch (JSONException e) {
                new AlertDialogView(EditZone.this, getString(R.string.warning),
                        e.getMessage()).show();
            }
        }
    }

    /**
     * Records a view request on the server; the reply reaches getViewStatus through
     * callbackReturn.
     */
    private class ViewStatus extends AsyncTask<String,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_VIEW_STATUS;
            mProgressDialog = ProgressUtil.showDialog(EditZone.this,
                    getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... param) {
            String controllerid = "";
            controllerid = PreferenceConnector.readString(EditZone.this, "controllerId",
                    "0");

            String controllerType = "";
            controllerType = PreferenceConnector.readString(EditZone.this, "controllerType",
                    "OWN");

            // Own controllers send "0" as the shared-user id, shared ones send the stored
            // shareUserId, and both commands travel in one value joined by a comma.
            if (controllerType.equals("OWN")){
                mServiceConnector.viewStatus(mUserId,"0",controllerid,smsValve+","+smsLM);
            }else {
                String sharedId = "";
                sharedId = PreferenceConnector.readString(EditZone.this, "shareUserId",
                        "0");
                mServiceConnector.viewStatus(mUserId,sharedId,controllerid,smsValve+","+smsLM);
            }

            return null;
        }
    }

    /**
     * Single entry point for web-service replies and for the offline load; the API_TYPE set by the
     * latest task decides the parser, so each reply is handled as the kind of request started
     * last.
     */
    @Override
    public void callbackReturn(String result) {
        switch (API_TYPE){
            case API_NODE_DETAILS:
                getNodeDetails(result);
                break;
            case API_UPDATE_ZONE:
                getUpdateNodes(result);
                break;
            case API_RESET_ZONE:
                getResetNodes(result);
                break;
            case API_VIEW_STATUS:
                getViewStatus(result);
                break;

        }

    }

    /**
     * A 200 reply only closes the dialog; any other code shows the server message.
     */
    private void getViewStatus(String response){
        mProgressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.getInt(mStartApplication.code);
            String message = jsonObject.getString(mStartApplication.message);

            if (statusCode == 200){
            }else if (statusCode == 502){
                new AlertDialogView(EditZone.this, getString(R.string.warning),
                        message).show();
            }else {
                new AlertDialogView(EditZone.this, getString(R.string.warning),
                        message).show();
            }

        } catch (JSONException e) {
            new AlertDialogView(EditZone.this, getString(R.string.warning),
                    e.getMessage()).show();
        }
    }

    /**
     * On success this deletes the locally stored program rows for this zone and blanks the
     * "programTab" preference. The rows are found by zoneName ("ZONE1", as stored), since
     * zoneNumber is prefix-free by now. user_id is reread because
     * getZoneDetails may have replaced mUserId with the sharing user's id.
     */
    private void getResetNodes(String response){
        mProgressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.getInt(mStartApplication.code);
            String message = jsonObject.getString(mStartApplication.message);

            if (statusCode == 200){
                mUserId = PreferenceConnector.readString(EditZone.this, "user_id", "0");
                DataBaseHelper.deleteUserProgram(EditZone.this, mUserId, mControllerId, mProgramId,zoneName);
                PreferenceConnector.writeString(EditZone.this, "programTab", "");
                new AlertDialogView(EditZone.this, getString(R.string.success),
                        tvZoneId.getText().toString()+getString(R.string.reset_successful),
                        "finish_ok").show();
            }else if (statusCode == 502){
                new AlertDialogView(EditZone.this, getString(R.string.warning),
                        message).show();
            }else {
                new AlertDialogView(EditZone.this, getString(R.string.warning),
                        message).show();
            }

        } catch (JSONException e) {
            new AlertDialogView(EditZone.this, getString(R.string.warning),
                    e.getMessage()).show();
        }
    }

    /**
     * On 200 blanks "programTab" and shows a success dialog with the "finish_ok" tag; the message
     * begins with the zone label, which still holds the unstripped name.
     */
    private void getUpdateNodes(String response){
        mProgressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.getInt(mStartApplication.code);
            String message = jsonObject.getString(mStartApplication.message);

            if (statusCode == 200){
                PreferenceConnector.writeString(EditZone.this, "programTab", "");
                new AlertDialogView(EditZone.this, getString(R.string.success),
                        tvZoneId.getText().toString()+getString(R.string.update_successful),
                        "finish_ok").show();
            }else if (statusCode == 502){
                new AlertDialogView(EditZone.this, getString(R.string.warning),
                        message).show();
            }else {
                new AlertDialogView(EditZone.this, getString(R.string.warning),
                        message).show();
            }

        } catch (JSONException e) {
            new AlertDialogView(EditZone.this, getString(R.string.warning),
                    e.getMessage()).show();
        }
    }


    /**
     * Shared by the online and offline loads. On 200 the progress dialog stays open for
     * SettingZones to dismiss after parsing, and each error path dismisses it here.
     */
    private void getNodeDetails(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.getInt(mStartApplication.code);
            String message = jsonObject.getString(mStartApplication.message);

            if (statusCode == 200){
                String data = jsonObject.getString(mStartApplication.data);
                // Fresh lists for each parse, so getParsing's appends start from empty; they must
                // exist before SettingZones runs.
                levelSensor = new ArrayList<>();
                moistureSensor = new ArrayList<>();
                valveSensor = new ArrayList<>();
                new SettingZones().execute(data);
            }else if (statusCode == 502){
                mProgressDialog.dismiss();
                new AlertDialogView(EditZone.this, getString(R.string.warning),
                        message).show();
            }else {
                mProgressDialog.dismiss();
                new AlertDialogView(EditZone.this, getString(R.string.warning),
                        message).show();
            }

        } catch (JSONException e) {
            mProgressDialog.dismiss();
            new AlertDialogView(EditZone.this, getString(R.string.warning),
                    e.getMessage()).show();
        }
    }


    /**
     * Parses the data object off the main thread into the three category lists and the header and
     * child structures, then builds the adapter in onPostExecute. Mapped nodes are parsed before
     * unmapped ones, so mapped rows come first in each group.
     */
    private class SettingZones extends AsyncTask<String,Void,Void>{

        @Override
        protected Void doInBackground(String... param) {

            try {
                JSONObject jsonObject = new JSONObject(param[0]);
                String mappedNodes = jsonObject.getString(mStartApplication.mappedNodes);
                JSONObject mappedObj = new JSONObject(mappedNodes);
                // Status "1" marks mapped nodes, which start selected and applied; "0" marks
                // unmapped ones.
                getParsing(mappedObj,"1");

                String unMappedNodes = jsonObject.getString(mStartApplication.unMappedNodes);
                JSONObject unMappedObj = new JSONObject(unMappedNodes);
                getParsing(unMappedObj,"0");

                // Call order fixes the group order. Each call appends its header, and its categoryId
                // must equal the index that header lands at: Valves at 0, Moisture at 1, Level at
                // 2. Swapping calls without changing the ids would store the children under the
                // wrong header.
                getZonesAdd(valveSensor,"Valves","0");
                getZonesAdd(moistureSensor,"Moisture sensors","1");
                getZonesAdd(levelSensor,"Level sensors","2");


            } catch (JSONException e) {

            }
            // Any JSONException above is caught with no message, so the list shows only what was
            // parsed before it.
            return null;
        }

        /**
         * Appends categoryName as a header and stores the rows under the header at index
         * categoryId; a missing field in any node throws, and then no rows are stored for that
         * category.
         */
        private void getZonesAdd(ArrayList<JSONObject> listObject,String categoryName,String categoryId) throws JSONException {
            ArrayList<HashMap<String,String>> addList = new ArrayList<>();
            HashMap<String,String> addHash = new HashMap<>();
            addHash.put("CategoryId",categoryId);
            addHash.put("CategoryName",categoryName);
            listDataHeader.add(categoryName);

            // An empty valve category sets isActive, and the warning follows after loading,
            // because a zone update needs at least one valve.
            if ((categoryName.equals("Valves")) && (listObject.size() == 0)){
                isActive = true;
            }

            for (int i = 0; i < listObject.size(); i++) {
                JSONObject jsonObject = listObject.get(i);
                String nodeCode = jsonObject.getString(mStartApplication.serialNo);
                String nodeQR = jsonObject.getString(mStartApplication.QRCode);
                String nodeName = jsonObject.getString(mStartApplication.nodeName);
                String nodeId = jsonObject.getString(mStartApplication.nodeId);
                String nodeStatus = jsonObject.getString(mStartApplication.nodeStatus);
                String nodeApply = jsonObject.getString(mStartApplication.nodeApply);


                HashMap<String, String> nodeList = new HashMap<>();
                nodeList.put("nodeId", nodeId);
                nodeList.put("nodeCode", nodeCode);
                nodeList.put("nodeQRCode", nodeQR);
                nodeList.put("nodeName", nodeName);
                nodeList.put("nodeCategory", categoryName);
                nodeList.put("nodeStatus", nodeStatus);
                nodeList.put("nodeApply", nodeApply);
                addList.add(nodeList);
            }
            listDataChild.put(listDataHeader.get(Integer.valueOf(categoryId)), addList);

        }


        /**
         * Walks each category key of a mapped or unmapped object. Each key holds an array whose
         * entries carry a node list, and each node object gets status, apply and category written
         * into it before it is sorted into its category list.
         */
        private void getParsing(JSONObject object,String status) throws JSONException {

            Iterator<String> keys = object.keys();
            while( keys.hasNext()) {
                // Reset for each key; a key that is none of the three known names keeps -1, so its
                // nodes join no list but still reach the database step below.
                int categoryType = -1;
                String categoryName = keys.next();
                // A failure inside one category key is caught for that key only, so the remaining
                // keys are still parsed.
                try {
                    String categoryDetails = object.getString(categoryName);
                    JSONArray jbArray = new JSONArray(categoryDetails);
                    for (int i = 0; i < jbArray.length(); i++) {
                        String nodeMapping = jbArray.getJSONObject(i).getString(mStartApplication.nodeList);
                        JSONArray jsonArray = new JSONArray(nodeMapping);
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jObject = jsonArray.getJSONObject(k);
                            String nodeId = jObject.getString(mStartApplication.nodeId);
                            String serialNo = jObject.getString(mStartApplication.serialNo);
                            // nodeStatus and nodeApply both take the status value, so a mapped
                            // node starts checked and applied.
                            jObject.put(mStartApplication.nodeStatus, status);
                            jObject.put(mStartApplication.nodeApply, status);
                            jObject.put(mStartApplication.nodeCategory, categoryName);

                            // These codes differ from the header ids in getZonesAdd, where Valves
                            // is 0 and here it is 2; they only choose the target list.
                            switch (categoryName){
                                case "Level sensors":
                                    categoryType = 0;
                                    break;
                                case "Moisture sensors":
                                    categoryType = 1;
                                    break;
                                case "Valves":
                                    categoryType = 2;
                                    break;


                            }

                            switch (categoryType){
                                case 0:
                                    levelSensor.add(jObject);
                                    if (status.equals("1")){
                                        addLevel.add(nodeId);
                                        addLevelSerialNo.add(serialNo);
                                    }
                                    break;
                                case 1:
                                    moistureSensor.add(jObject);
                                    if (status.equals("1")){
                                        addMoisture.add(nodeId);
                                        addMoistureSerialNo.add(serialNo);
                                    }
                                    break;
                                case 2:
                                    valveSensor.add(jObject);
                                    if (status.equals("1")){
                                        addValves.add(nodeId);
                                        addValvesSerialNo.add(serialNo);
                                    }
                                    break;
                            }

                            // Mapped nodes are copied into local program rows, and only when
                            // isNodeAvailable returns a non-zero value for the node. A row is
                            // inserted when none exists for this user, controller, program and
                            // node; otherwise the existing row is updated.
                            if (status.equals("1")) {

                                int nodeFrom = DataBaseHelper.isNodeAvailable(EditZone.this,mUserId,nodeId);
                                if (nodeFrom != 0){
                                    int zoneCount = DataBaseHelper.ifZoneExists(EditZone.this, mUserId,
                                            mControllerId, mProgramId, nodeId);
                                    if (zoneCount == 0) {
                                        DataBaseHelper.addPrograms(EditZone.this,mUserId,
                                                mControllerId,mProgramId, nodeId,mZoneId,zoneName,nodeFrom);
                                    } else {
                                        DataBaseHelper.updatePrograms(EditZone.this,mUserId,
                                                mControllerId,mProgramId,nodeId,mZoneId,zoneName,nodeFrom);
                                    }
                                }
                            }
                        }
                    }

                }catch (Exception e){
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismisses the dialog that getNodeDetails left open, then builds the adapter from
            // callBack and the filled lists and resizes the list.
            mProgressDialog.dismiss();
            mZoneExpListAdapter = new ZoneExpListAdapter(EditZone.this,callBack, listDataHeader, listDataChild);
            elvZones.setAdapter(mZoneExpListAdapter);
            mCommonMethods.setDynamicHeight(elvZones);

            // When the zone has no valves, shows a warning with the "finish" tag.
            if (isActive){
                new AlertDialogView(EditZone.this, getString(R.string.warning),
                        getString(R.string.not_allowed_to_create_zone),"finish").show();
            }

        }
    }

    /**
     * Online load; its reply arrives through callbackReturn as API_NODE_DETAILS.
     */
    private class getZoneDetails extends AsyncTask<String,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_NODE_DETAILS;
            mProgressDialog = ProgressUtil.showDialog(EditZone.this,
                    getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... param) {
            // Strips the prefix in place, so "ZONE3" becomes "3" for this request and for every
            // later use of zoneNumber.
            zoneNumber = zoneNumber.replace("ZONE","");

            String controllerType = PreferenceConnector.readString(EditZone.this, "controllerType",
                    "OWN");

            if (controllerType.equals("OWN")){
                mServiceConnector.getZoneDetails(mUserId, mControllerId, mProgramId,zoneNumber);
            }else {
                // Shared controllers query as the sharing user, and that id stays in mUserId for
                // later tasks and for the database writes in getParsing.
                mUserId = PreferenceConnector.readString(EditZone.this, "shareUserId",
                        "0");
                mServiceConnector.getZoneDetails(mUserId, mControllerId, mProgramId,zoneNumber);
            }
            return null;
        }
    }

    /**
     * Offline load from the local database; zoneNumber is not stripped here, and the result goes
     * to callbackReturn with API_TYPE already set, so it is parsed as node details.
     */
    private class OffLinegetZoneDetails extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_NODE_DETAILS;
            mProgressDialog = ProgressUtil.showDialog(EditZone.this,
                    getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... param) {

            return DataBaseHelper.getZoneDetails(EditZone.this, mUserId, mControllerId, mProgramId,zoneNumber);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            callbackReturn(result);

        }
    }

    /**
     * Sends the validated selection and both commands to the server; both callers have already
     * shown the dialog that getUpdateNodes dismisses.
     */
    private class UpdateZoneNodes extends AsyncTask<String,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_UPDATE_ZONE;
        }

        @Override
        protected Void doInBackground(String... param) {
            // Same strip as in getZoneDetails; running it on a number that is already stripped
            // leaves it unchanged.
            zoneNumber = zoneNumber.replace("ZONE","");
            String controllerType = PreferenceConnector.readString(EditZone.this, "controllerType",
                    "OWN");

            if (controllerType.equals("OWN")){
                mServiceConnector.updateZoneNodes(mUserId, mControllerId, mProgramId,zoneNumber,
                        addValves, addLevel, addMoisture,smsValve,smsLM);
            }else {
                // Shared controllers send the sharing user's id, as getZoneDetails does.
                mUserId = PreferenceConnector.readString(EditZone.this, "shareUserId",
                        "0");
                mServiceConnector.updateZoneNodes(mUserId, mControllerId, mProgramId,zoneNumber,
                        addValves, addLevel, addMoisture,smsValve,smsLM);
            }
            return null;
        }
    }

    /**
     * Server record of a reset; its reply reaches getResetNodes.
     */
    private class ResetZoneNodes extends AsyncTask<String,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_RESET_ZONE;
        }

        @Override
        protected Void doInBackground(String... param) {
            zoneNumber = zoneNumber.replace("ZONE","");
            String controllerType = PreferenceConnector.readString(EditZone.this, "controllerType",
                    "OWN");

            if (controllerType.equals("OWN")){
                mServiceConnector.resetZoneNodes(mUserId, mControllerId, mProgramId,zoneNumber,smsValve,smsLM);
            }else {
                mUserId = PreferenceConnector.readString(EditZone.this, "shareUserId",
                        "0");
                mServiceConnector.resetZoneNodes(mUserId, mControllerId, mProgramId,zoneNumber,smsValve,smsLM);
            }
            return null;
        }
    }


    /**
     * Sends both reset commands over the socket and starts ResetZoneNodes only when the reply to
     * the second command is 200. The dialog then stays open for getResetNodes to close, and each
     * failure path closes it here.
     */
    private class ResetSocketData extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... param) {
            WifiSocket.getSocketReceive(EditZone.this, smsValve);
            return WifiSocket.getSocketReceive(EditZone.this, smsLM);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication startApplication = new StartApplication();
            try {

                JSONObject jsonObject = new JSONObject(result);
                int statusCode = jsonObject.getInt(startApplication.code);
                if (statusCode == 200){
                    String message = jsonObject.getString(startApplication.message);
                    Log.i("AFTER RESPONSE","\n"+message);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent){
                        new ResetZoneNodes().execute();
                    }else {
                        mProgressDialog.dismiss();
                        new AlertDialogView(EditZone.this, getString(R.string.warning),
                                getString(R.string.networkConnectionError)).show();
                    }
                }else {
                    mProgressDialog.dismiss();
                    String message = jsonObject.getString(startApplication.message);
                    new AlertDialogView(EditZone.this, getString(R.string.warning),
                            message).show();
                }

            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(EditZone.this, getString(R.string.warning),
                        e.getMessage()).show();
            }
        }
    }

    /**
     * Update counterpart of ResetSocketData: a 200 reply to the second socket command chains into
     * UpdateZoneNodes.
     */
    private class UpdateSocketData extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... param) {
            WifiSocket.getSocketReceive(EditZone.this, smsValve);
            return WifiSocket.getSocketReceive(EditZone.this, smsLM);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication startApplication = new StartApplication();
            try {

                JSONObject jsonObject = new JSONObject(result);
                int statusCode = jsonObject.getInt(startApplication.code);
                if (statusCode == 200){
                    String message = jsonObject.getString(startApplication.message);
                    Log.i("AFTER RESPONSE","\n"+message);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent){
                        new UpdateZoneNodes().execute();
                    }else {
                        mProgressDialog.dismiss();
                        new AlertDialogView(EditZone.this, getString(R.string.warning),
                                getString(R.string.networkConnectionError)).show();
                    }
                }else {
                    mProgressDialog.dismiss();
                    String message = jsonObject.getString(startApplication.message);
                    new AlertDialogView(EditZone.this, getString(R.string.warning),
                            message).show();
                }

            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(EditZone.this, getString(R.string.warning),
                        e.getMessage()).show();
            }
        }
    }

    @Override
    protected void onStop() {
        // Stops the SendSms helper before the activity stops.
        smsObject.stopSms(EditZone.this);
        super.onStop();
    }





}
