/*
 * Lets the user choose valves, moisture sensors and level sensors for one zone of a program, then
 * sends that zone to the controller and the server. On create it asks the service connector for
 * the program's nodes, and the shared API_TYPE field tells callbackReturn which parser to run on
 * the reply: node details fill an expandable list with one group per category. Checkbox taps from
 * the adapter are queued in checkNodeList and copied into a group's rows only when that group's
 * apply is pressed. Submit collects the checked, applied nodes, checks the counts per category and
 * builds two command strings. Depending on the stored operation mode it then dials the controller,
 * or uploads with AddZoneNodes, or first pushes the strings over a Wi-Fi socket and uploads
 * afterwards.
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
import android.widget.TextView;

import com.smart.drip.adapter.ZoneExpListAdapter;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddZone extends AppBaseActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    /**
     * Values for API_TYPE; each async task sets one in onPreExecute so that callbackReturn can
     * route the reply.
     */
    public final int API_NODE_DETAILS = 1;
    public final int API_ADD_NODE = 2;
    public int API_TYPE = 1;
    Button btnZoneSubmit, btnZoneCancel;
    ImageView ivBack;
    boolean isInternetPresent = false;
    StartApplication mStartApplication;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    ExpandableListView elvZones;
    /**
     * Maps each category header name to its node rows; each row is a string map with nodeId,
     * nodeCode, nodeQRCode, nodeName, nodeCategory, nodeStatus and nodeApply.
     */
    HashMap<String, ArrayList<HashMap<String, String>>> listDataChild;
    /**
     * Raw checkbox events from the adapter, appended in tap order and read back by doClickApply.
     */
    ArrayList<HashMap<String, String>> checkNodeList;
    List<String> listDataHeader;
    ZoneExpListAdapter mZoneExpListAdapter;
    /**
     * Index of the most recently expanded group; apply and collapse callbacks close this group.
     */
    int mGroupPosition = 0;
    /**
     * zoneNumber comes from the server including its "ZONE" prefix; the other three hold the raw
     * JSON text of each category before parsing.
     */
    String zoneNumber = "", valves = "", moisture = "", level = "";
    String mProgramId = "";
    JSONObject mJsonData;
    TextView tvZoneId;
    ProgressDialog mProgressDialog;
    ZoneExpListAdapter.NodeCallBack callBack;
    CommonMethods mCommonMethods;
    int programNo = 0;
    /**
     * Set while parsing when the valve category has an empty node list; the zone is then refused
     * with a dialog.
     */
    boolean isActive = false;
    ArrayList<String> addValves, addMoisture, addLevel;
    ArrayList<String> addValvesSerialNo, addMoistureSerialNo, addLevelSerialNo;
    SendSms smsObject;
    /**
     * Command strings built at submit time and used by both the socket task and the server upload.
     */
    String smsValve = "", smsLM = "";
    /**
     * Number of moisture and level sensors picked; zero means the sensor command is not sent over
     * the socket.
     */
    int levelMoisture = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_zone);
        registerBaseActivityReceiver();
        getWidgetConfiguration();
        getObjectConfiguration();
        // getZones only starts the request; the adapter that receives callBack is built later in
        // getNodeDetails, when the response is parsed.
        getZones();
        clickEvents();
        callBackAdapter();
    }

    private void getWidgetConfiguration() {
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        tvZoneId = (TextView) findViewById(R.id.tv_zone_id);
        btnZoneSubmit = (Button) findViewById(R.id.btn_add_zone_submit);
        btnZoneCancel = (Button) findViewById(R.id.btn_add_zone_cancel);
        elvZones = (ExpandableListView) findViewById(R.id.exp_listview);

        ivBack.setOnClickListener(this);
        btnZoneSubmit.setOnClickListener(this);
        btnZoneCancel.setOnClickListener(this);
    }

    private void getObjectConfiguration() {
        mCommonMethods = new CommonMethods();
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(AddZone.this);
        mConnectionDetector = new ConnectionDetector(this);
        mStartApplication = new StartApplication();
        listDataChild = new HashMap<String, ArrayList<HashMap<String, String>>>();
        listDataHeader = new ArrayList<String>();
        checkNodeList = new ArrayList<HashMap<String, String>>();
        addValves = new ArrayList<>();
        addMoisture = new ArrayList<>();
        addLevel = new ArrayList<>();
        addValvesSerialNo = new ArrayList<>();
        addMoistureSerialNo = new ArrayList<>();
        addLevelSerialNo = new ArrayList<>();
        smsObject = new SendSms(this);
    }

    private void getZones() {
        // programNo falls back to 0 when the extra is missing, and that value then goes into both
        // command strings.
        mProgramId = getIntent().getStringExtra("programId");
        programNo = getIntent().getIntExtra("programNo", 0);
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        // Without a connection no request is made, so the list stays empty and Submit will report
        // that no node is selected.
        if (isInternetPresent) {
            new NodeDetails().execute();
        } else {
            new AlertDialogView(AddZone.this, getString(R.string.warning),
                    getString(R.string.networkConnectionError)).show();
        }
    }

    private void clickEvents() {
        elvZones.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the click, so a category with no mapped nodes never
                // expands and a warning is shown instead.
                if (listDataChild.get(listDataHeader.get(groupPosition)).size() == 0) {
                    new AlertDialogView(AddZone.this, getString(R.string.warning),
                            getString(R.string.no_mapped_Node)).show();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Listview Group collapsed listener
        elvZones.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                mCommonMethods.setDynamicHeight(elvZones);
            }
        });
        elvZones.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Remembers the last expanded group so that expanding another one collapses it, which
            // keeps at most one group open at a time.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                mGroupPosition = groupPosition;
                if (previousItem != -1 && groupPosition != previousItem)
                    elvZones.collapseGroup(previousItem);
                previousItem = groupPosition;
                // The list sits inside a scrolling layout, so its height is recalculated after
                // every expand and collapse.
                mCommonMethods.setDynamicHeight(elvZones);
            }
        });
    }

    private void callBackAdapter() {
        callBack = new ZoneExpListAdapter.NodeCallBack() {
            @Override
            public void doClickCheckBox(String nodeStatus, String nodeId, String nodeCategory) {
                Log.i("nodeId", "" + nodeId);
                HashMap<String, String> checkNode = new HashMap<>();
                checkNode.put("nodeId", nodeId);
                checkNode.put("nodeStatus", nodeStatus);
                checkNode.put("nodeCategory", nodeCategory);
                checkNodeList.add(checkNode);

            }

            @Override
            public void doClickApply(String category, int groupPosition) {

                for (int j = 0; j < listDataChild.get(listDataHeader.get(groupPosition)).size(); j++) {
                    String nodeId = listDataChild.get(listDataHeader.get(groupPosition)).get(j).get("nodeId");
                    for (int i = 0; i < checkNodeList.size(); i++) {
                        if (nodeId.equals(checkNodeList.get(i).get("nodeId"))) {
                            String nodeStatus = checkNodeList.get(i).get("nodeStatus");
                            listDataChild.get(listDataHeader.get(groupPosition)).get(j).put("nodeStatus", nodeStatus);
                            listDataChild.get(listDataHeader.get(groupPosition)).get(j).put("nodeApply", "1");
                        }
                    }
                }
                elvZones.collapseGroup(mGroupPosition);
                // Redraws the list so the applied statuses appear in the rows.
                mZoneExpListAdapter.notifyDataSetChanged();
            }

            @Override
            public void doCollapse() {
                elvZones.collapseGroup(mGroupPosition);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_icon:
                mCommonMethods.keyboardDisable(AddZone.this, v);
                finish();
                break;
            case R.id.btn_add_zone_submit:
                //CHECK VALIDATION HERE
                checkInputValidation();
                break;
            case R.id.btn_add_zone_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    private void checkInputValidation() {
        // The six lists are cleared so that repeated submits build the selection from scratch.
        addValves.clear();
        addMoisture.clear();
        addLevel.clear();

        addValvesSerialNo.clear();
        addMoistureSerialNo.clear();
        addLevelSerialNo.clear();

        for (int i = 0; i < listDataHeader.size(); i++) {
            for (int j = 0; j < listDataChild.get(listDataHeader.get(i)).size(); j++) {
                String nodeId = listDataChild.get(listDataHeader.get(i)).get(j).get("nodeId");
                String nodeCategory = listDataChild.get(listDataHeader.get(i)).get(j).get("nodeCategory");
                String nodeStatus = listDataChild.get(listDataHeader.get(i)).get(j).get("nodeStatus");
                String nodeEffect = listDataChild.get(listDataHeader.get(i)).get(j).get("nodeApply");
                String nodeCode = listDataChild.get(listDataHeader.get(i)).get(j).get("nodeCode");
                // A node counts only if it is both checked and applied; a ticked node whose group
                // was never applied is ignored.
                if (nodeStatus.equals("1")) {
                    if (nodeEffect.equals("1")) {
                        // Category names are compared against the same constants used as headers
                        // in getNodeDetails, so any other category name is skipped.
                        if (nodeCategory.equals(mStartApplication.LevelSensors)) {
                            addLevel.add(nodeId);
                            addLevelSerialNo.add(nodeCode);
                        } else if (nodeCategory.equals(mStartApplication.MoistureSensors)) {
                            addMoisture.add(nodeId);
                            addMoistureSerialNo.add(nodeCode);
                        } else if (nodeCategory.equals(mStartApplication.Valves)) {
                            addValves.add(nodeId);
                            addValvesSerialNo.add(nodeCode);
                        }
                    }
                }
            }

        }
        Log.i("addValves.size", "" + addValves.size());
        Log.i("addMoisture.size", "" + addMoisture.size());
        Log.i("addLevel.size", "" + addLevel.size());
        // Checks run in order and the first failure is shown: nothing picked, no valve, more than
        // four valves, then more than two of either sensor type. These limits match the fixed slot
        // counts in the serial-number builders below.
        if (addValves.size() == 0 && addMoisture.size() == 0 && addLevel.size() == 0) {
            new AlertDialogView(AddZone.this, getString(R.string.warning),
                    getString(R.string.no_node_seleted)).show();
        } else if (addValves.size() == 0) {
            new AlertDialogView(AddZone.this, getString(R.string.warning),
                    getString(R.string.no_valves_seleted)).show();
        } else if (addValves.size() > 4) {
            new AlertDialogView(AddZone.this, getString(R.string.warning),
                    getString(R.string.no_valves_seleted)).show();
        } else if (addMoisture.size() > 2) {
            new AlertDialogView(AddZone.this, getString(R.string.warning),
                    getString(R.string.no_sensors_seleted)).show();
        } else if (addLevel.size() > 2) {
            new AlertDialogView(AddZone.this, getString(R.string.warning),
                    getString(R.string.no_sensors_seleted)).show();
        } else {
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                levelMoisture = addMoisture.size() + addLevel.size();
                // Strips the prefix from the server's zone label, for example "ZONE3" gives "3".
                // With programNo 2 and two valves this yields "IDZONESELP23,<v1>,<v2>,000,000".
                String s = zoneNumber.replaceAll("ZONE", "");
                smsValve = "IDZONESELP" + programNo + s + "," + getValveSerialNo();
                // The sensor command lists both level slots first and then both moisture slots,
                // each padded with "000".
                smsLM = "IDZLMSETP" + programNo + s + "," + getLevelSerialNo() + "," + getMoistureSerialNo();

                // Reads the delivery mode, defaulting to "SMS"; a stored value that matches none
                // of the three branches does nothing after validation passes.
                String operationMode = PreferenceConnector.readString(AddZone.this, "operationMode", "SMS");

                if (operationMode.equals(getString(R.string.voicecall))) {
                    String skyMobileNumber = PreferenceConnector.readString(AddZone.this, "controllerSimNumber", "");
                    // Voice mode only dials the controller's SIM number and does not upload the
                    // zone.
                    mCommonMethods.voiceCallOperationMode(AddZone.this, skyMobileNumber);
                } else if (operationMode.equals(getString(R.string.sms))) {
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    mProgressDialog = ProgressUtil.showDialog(AddZone.this, getString(R.string.loading_message));
                    if (isInternetPresent) {
                        String skyMobileNumber = PreferenceConnector.readString(AddZone.this, "controllerSimNumber", "");

                        // In SMS mode the zone is uploaded straight away after the notice; the
                        // dialog is dismissed first because AddZoneNodes shows its own.
                        smsObject.sendToastSms(AddZone.this, "Create " + zoneNumber + " SMS sent");
                        mProgressDialog.dismiss();
                        new AddZoneNodes().execute();
                    } else {
                        mProgressDialog.dismiss();
                        new AlertDialogView(AddZone.this, getString(R.string.warning),
                                getString(R.string.networkConnectionError)).show();
                    }
                } else if (operationMode.equals(getString(R.string.wap)) || operationMode.equals(getString(R.string.wps))) {
                    // This dialog stays open until SendSocketData has a reply from the controller.
                    mProgressDialog = ProgressUtil.showDialog(AddZone.this, getString(R.string.loading_message));
                    new SendSocketData().execute();
                }
            } else {
                new AlertDialogView(AddZone.this, getString(R.string.warning),
                        getString(R.string.networkConnectionError)).show();
            }
        }
    }

    @Override
    public void callbackReturn(String mData) {
        // Dispatches on whichever request type was set last; an unknown value is ignored.
        switch (API_TYPE) {
            case API_NODE_DETAILS:
                getNodeDetails(mData);
                break;
            case API_ADD_NODE:
                getAddNodes(mData);
                break;
        }
    }

    //Add Node Zones
    private void getAddNodes(String data) {
        // Closes the dialog opened by AddZoneNodes before parsing, so it closes even when the JSON
        // cannot be read.
        mProgressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(data);
            int mCode = jsonObject.getInt(mStartApplication.code);
            String mMessage = jsonObject.getString(mStartApplication.message);

            switch (mCode) {
                case 200:
                    // Clears the saved program tab, and the "finish_ok" dialog tag is passed for
                    // the success case. The label shows the zone number with its "ZONE" prefix, as
                    // set in getNodeDetails.
                    PreferenceConnector.writeString(AddZone.this, "programTab", "");
                    new AlertDialogView(AddZone.this, getString(R.string.success),
                            tvZoneId.getText().toString() + getString(R.string.success_created), "finish_ok").show();
                    break;
                case 502:
                    new AlertDialogView(AddZone.this, getString(R.string.warning), mMessage).show();
                    break;
                default:
                    new AlertDialogView(AddZone.this, getString(R.string.warning), mMessage).show();
                    break;
            }
        } catch (JSONException e) {
            new AlertDialogView(AddZone.this, getString(R.string.warning), e.getMessage()).show();
        }
    }

    private void getNodeDetails(String data) {
        // Closes the dialog shown by NodeDetails before parsing.
        mProgressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(data);
            int mCode = jsonObject.getInt(mStartApplication.code);
            String mMessage = jsonObject.getString(mStartApplication.message);

            switch (mCode) {
                case 200: {
                    // The data field holds JSON as a string, so it is parsed again; each category
                    // value inside is also a string that holds a JSON array.
                    String mData = jsonObject.getString(mStartApplication.data);
                    mJsonData = new JSONObject(mData);
                    zoneNumber = mJsonData.getString(mStartApplication.zoneNumber);
                    valves = mJsonData.getString(mStartApplication.Valves);
                    moisture = mJsonData.getString(mStartApplication.MoistureSensors);
                    level = mJsonData.getString(mStartApplication.LevelSensors);

                    tvZoneId.setText(zoneNumber);
                    ArrayList<HashMap<String, String>> nodeArray1;
                    int header_position = 0;
                    // Three passes in fixed order, valves then moisture then level, which sets the
                    // header order of the list.
                    for (int j = 0; j < 3; j++) {
                        String data_from;
                        String category_name = "";
                        try {
                            switch (j) {
                                case 0:
                                    data_from = valves;
                                    category_name = mStartApplication.Valves;
                                    break;
                                case 1:
                                    data_from = moisture;
                                    category_name = mStartApplication.MoistureSensors;
                                    break;
                                case 2:
                                    data_from = level;
                                    category_name = mStartApplication.LevelSensors;
                                    break;
                                default:
                                    data_from = "";
                                    break;
                            }
                            JSONArray array = new JSONArray(data_from);
                            nodeArray1 = new ArrayList<>();

                            // Each array element is one category entry; its node lists are
                            // gathered into one row list, and the header is added only for the
                            // first element.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject nodeObject = array.getJSONObject(i);
                                String category_id = nodeObject.getString(mStartApplication.categoryId);
                                HashMap<String, String> categoryDetails = new HashMap<>();
                                categoryDetails.put("CategoryId", category_id);
                                categoryDetails.put("CategoryName", category_name);
                                if (i == 0)
                                    listDataHeader.add(category_name);
                                String node_data = nodeObject.getString(mStartApplication.nodeList);
                                JSONArray nodeArrayData = new JSONArray(node_data);
                                // The literal "Valves" is compared here, so isActive depends on
                                // the server's category name matching that exact text.
                                if (category_name.equals("Valves"))
                                    if (nodeArrayData.length() == 0)
                                        isActive = true;
                                for (int k = 0; k < nodeArrayData.length(); k++) {
                                    JSONObject nodeJsonObject = nodeArrayData.getJSONObject(k);
                                    String serialNo = nodeJsonObject.getString(mStartApplication.serialNo);
                                    String QRCode = nodeJsonObject.getString(mStartApplication.QRCode);
                                    String nodeName = nodeJsonObject.getString(mStartApplication.nodeName);
                                    String nodeId = nodeJsonObject.getString(mStartApplication.nodeId);
                                    HashMap<String, String> nodeArray = new HashMap<>();
                                    nodeArray.put("nodeId", nodeId);
                                    nodeArray.put("nodeCode", serialNo);
                                    nodeArray.put("nodeQRCode", QRCode);
                                    nodeArray.put("nodeName", nodeName);
                                    nodeArray.put("nodeCategory", category_name);
                                    // Every node starts unchecked and not applied, so nothing is
                                    // selected until the user ticks and applies.
                                    nodeArray.put("nodeStatus", "0");
                                    nodeArray.put("nodeApply", "0");
                                    nodeArray1.add(nodeArray);
                                }
                            }
                            // header_position advances once per category, and a header is added
                            // only for the first element of the category array.
                            listDataChild.put(listDataHeader.get(header_position), nodeArray1);
                            header_position++;

                        } catch (Exception e) {
                            Log.i("Exception", e.getMessage().toString());
                            break;
                        }
                    }
                    mZoneExpListAdapter = new ZoneExpListAdapter(AddZone.this, callBack, listDataHeader, listDataChild);
                    elvZones.setAdapter(mZoneExpListAdapter);
                    mCommonMethods.setDynamicHeight(elvZones);
                    // The "finish" tag is passed with the warning shown when the valve category
                    // has no nodes.
                    if (isActive)
                        new AlertDialogView(AddZone.this, getString(R.string.warning),
                                getString(R.string.map_values_warning), "finish").show();
                    break;
                }
                case 502:
                    new AlertDialogView(AddZone.this, getString(R.string.warning), mMessage).show();
                    break;
                default:
                    new AlertDialogView(AddZone.this, getString(R.string.warning), mMessage).show();
                    break;
            }
        } catch (JSONException e) {
            new AlertDialogView(AddZone.this, getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * Pads the valve serials to four comma-separated slots with "000", for example two serials
     * give "<v1>,<v2>,000,000". Validation keeps the count between one and four; any other count
     * returns an empty string.
     */
    public String getValveSerialNo() {
        String sno = "";
        switch (addValvesSerialNo.size()) {
            case 1:
                sno = addValvesSerialNo.get(0) + ",000,000,000";
                break;
            case 2:
                sno = addValvesSerialNo.get(0) + "," + addValvesSerialNo.get(1) + ",000,000";
                break;
            case 3:
                sno = addValvesSerialNo.get(0) + "," + addValvesSerialNo.get(1) + "," + addValvesSerialNo.get(2) + ",000";
                break;
            case 4:
                sno = addValvesSerialNo.get(0) + "," + addValvesSerialNo.get(1) + "," + addValvesSerialNo.get(2) + "," + addValvesSerialNo.get(3);
                break;
        }
        return sno;
    }

    /**
     * Two slots; no moisture sensor gives "000,000" and one gives "<m1>,000". Counts above two
     * return an empty string, which validation prevents.
     */
    public String getMoistureSerialNo() {
        String sno = "";
        switch (addMoistureSerialNo.size()) {
            case 0:
                sno = "000,000";
                break;
            case 1:
                sno = addMoistureSerialNo.get(0) + ",000";
                break;
            case 2:
                sno = addMoistureSerialNo.get(0) + "," + addMoistureSerialNo.get(1);
                break;
        }
        return sno;
    }

    /**
     * Same two-slot padding as the moisture builder, applied to the level sensors.
     */
    public String getLevelSerialNo() {
        String sno = "";
        switch (addLevelSerialNo.size()) {
            case 0:
                sno = "000,000";
                break;
            case 1:
                sno = addLevelSerialNo.get(0) + ",000";
                break;
            case 2:
                sno = addLevelSerialNo.get(0) + "," + addLevelSerialNo.get(1);
                break;
        }
        return sno;
    }

    //    Async task
    private class NodeDetails extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the request starts, so callbackReturn routes the reply
            // to getNodeDetails.
            API_TYPE = API_NODE_DETAILS;
            mProgressDialog = ProgressUtil.showDialog(AddZone.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            // The reply arrives through callbackReturn rather than a result from this task. For a
            // controller that is not "OWN", the sharing user's id is sent in place of the current
            // user's id.
            String userId = PreferenceConnector.readString(AddZone.this, "user_id", "0");
            String mControllerId = PreferenceConnector.readString(AddZone.this, "controllerId", "0");
            String controllerType = PreferenceConnector.readString(AddZone.this, "controllerType", "OWN");
            if (controllerType.equals("OWN"))
                mServiceConnector.getProgramNodes(userId, mControllerId, mProgramId);
            else {
                String shareUserId = PreferenceConnector.readString(AddZone.this, "shareUserId", "0");
                mServiceConnector.getProgramNodes(shareUserId, mControllerId, mProgramId);
            }
            return null;
        }
    }

    //    Add Node Zones
    private class AddZoneNodes extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Switches routing to getAddNodes; the dialog opened here is closed there.
            API_TYPE = API_ADD_NODE;
            mProgressDialog = ProgressUtil.showDialog(AddZone.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            // Changes the field itself, so zoneNumber has no prefix from here on; running this
            // again has no effect because the prefix is already gone.
            zoneNumber = zoneNumber.replace("ZONE", "");
            String userId = PreferenceConnector.readString(AddZone.this, "user_id", "0");
            String mControllerId = PreferenceConnector.readString(AddZone.this, "controllerId", "0");
            String controllerType = PreferenceConnector.readString(AddZone.this, "controllerType", "OWN");
            if (controllerType.equals("OWN"))
                mServiceConnector.addZoneNodes(userId, mControllerId, mProgramId, zoneNumber, addValves, addLevel,
                        addMoisture, smsValve, smsLM);
            else {
                String shareUserId = PreferenceConnector.readString(AddZone.this, "shareUserId", "0");
                mServiceConnector.addZoneNodes(shareUserId, mControllerId, mProgramId, zoneNumber, addValves, addLevel,
                        addMoisture, smsValve, smsLM);
            }
            return null;
        }
    }


    @Override
    protected void onStop() {
        // Stops the SMS helper whenever the screen stops being visible, not only when it is
        // destroyed.
        smsObject.stopSms(AddZone.this);
        super.onStop();
    }

    private class SendSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String wifiResponse = "";
            // The sensor command is sent only when a sensor was picked. The valve command is
            // always sent next, and only its reply is kept and parsed.
            if (levelMoisture > 0)
                wifiResponse = WifiSocket.getSocketReceive(AddZone.this, smsLM);
            wifiResponse = WifiSocket.getSocketReceive(AddZone.this, smsValve);
            return wifiResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Parses the controller's JSON reply from the socket; text that is not JSON falls to
            // the catch block, which shows the parse error.
            StartApplication mStartApp = new StartApplication();
            try {
                JSONObject jsonObj = new JSONObject(result);
                int mCode = jsonObj.getInt(mStartApp.code);

                if (mCode == 200) {
                    String mMessage = jsonObj.getString(mStartApp.message);
                    Log.i("AFTER RESPONSE", "\n" + mMessage);
                    // After the controller accepts the zone, it is uploaded to the server only
                    // while a connection is present.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        // On success this dialog is replaced by the one AddZoneNodes shows while
                        // it uploads the zone to the server.
                        mProgressDialog.dismiss();
                        new AddZoneNodes().execute();
                    }
                } else {
                    // A code other than 200 shows the controller's message, and the zone is not
                    // uploaded.
                    mProgressDialog.dismiss();
                    String mMessage = jsonObj.getString(mStartApp.message);
                    new AlertDialogView(AddZone.this, getString(R.string.warning), mMessage).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(AddZone.this, getString(R.string.warning), e.getMessage()).show();
            }
        }
    }
}
