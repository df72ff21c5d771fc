/*
 * Loads a controller's irrigation programs, then the zones of the chosen program, and shows those
 * zones in a three-column grid, each opening a detail dialog when tapped. onCreate calls getData,
 * which starts ProgramList. Responses arrive through callbackReturn, registered in
 * getObjectCreation, which sends them by API_TYPE to getPrograms or getValveList. getPrograms
 * picks the first program and chains ValveStatusAPI, and getValveList rebuilds the list that the
 * grid adapter shares. API_TYPE and progressDialog are shared by both requests, so the code
 * assumes one request at a time: each task's onPreExecute overwrites them before its call goes
 * out.
 */
package com.smart.drip;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.drip.adapter.GraphProgramAdapter;
import com.smart.drip.adapter.GridSpacingItemDecoration;
import com.smart.drip.adapter.RecyclerTouchListener;
import com.smart.drip.adapter.ZoneGridAdapter;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.NodeStatus;
import com.smart.drip.model.Program;
import com.smart.drip.model.ZoneStatus;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoistureLevel extends AppBaseActivity implements ServiceConnector.ServiceCallBack, View.OnClickListener {

    /**
     * Re-read from mConnectionDetector right before each request, so it reflects connectivity at
     * that moment rather than at start-up.
     */
    Boolean isInternetPresent = false;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    Context mContext;
    RecyclerView zoneRecyclerView;
    LinearLayout llZoneView;
    ImageView ivArrow, ivSwitch;
    TextView tvSubTitle, tvTitle;
    EditText etProgram;
    /**
     * Starts true and is cleared by the first iv_switch click, so that branch in onClick runs at
     * most once; getData sets it back to true.
     */
    boolean isNodeStatus = true;
    InputMethodManager mInputMethodManager;
    Typeface typeface;
    ZoneGridAdapter zoneGridAdapter;
    ProgressDialog progressDialog;
    Button btnCancel;
    /**
     * Request tags stored in API_TYPE; callbackReturn compares the current tag against these to
     * choose a parser.
     */
    public final int API_PROGRAMS = 1;
    public final int API_VALVES = 2;
    /**
     * Written in each task's onPreExecute on the UI thread, before the background request starts,
     * so the callback that follows sees the tag of the latest request.
     */
    public int API_TYPE = API_PROGRAMS;
    /**
     * Replaced by a new list on every program response in getPrograms; row positions in the
     * program dialog index into it directly.
     */
    ArrayList<Program> programArrayList;
    ArrayList<NodeStatus> nodeStatusArrayList;
    /**
     * The same instance is held by zoneGridAdapter, so it is only cleared and refilled in place;
     * assigning a new list would leave the grid showing the old one.
     */
    ArrayList<ZoneStatus> zoneStatusArrayList;
    /**
     * One-based position of the selected program, handed to GraphProgramAdapter; tapping the third
     * row in the dialog stores 3.
     */
    int lastProgramId = 1;
    /**
     * Program id sent with the valve request, and the program name shown in etProgram; both are
     * set on program load or when a dialog row is tapped.
     */
    String currentProgramId = "";
    String currentProgram = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views and lists must exist before initRecyclerView binds them, and
        // the service callback must be registered before getData fires the first request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moisture_status);
        getWidgetConfiguration();
        getObjectCreation();
        registerBaseActivityReceiver();
        initRecyclerView();
        getData();
    }

    /**
     * Sets mContext, which the adapter and grid manager use, and binds zoneStatusArrayList to a
     * three-column grid.
     */
    private void initRecyclerView() {
        mContext = MoistureLevel.this;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        zoneRecyclerView.setLayoutManager(gridLayoutManager);
        zoneGridAdapter = new ZoneGridAdapter(mContext, zoneStatusArrayList);
        int spanCount = 3; // 3 columns
        int spacing = 30;
        boolean includeEdge = false;
        // Adds the item spacing between cells; with includeEdge false, spacing is applied between
        // cells only.
        zoneRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge, 0));
        zoneRecyclerView.setAdapter(zoneGridAdapter);
        // A tap on a cell passes that zone's raw JSON strings for valves and sensors to
        // showZoneDetails, which parses them there.
        zoneRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), zoneRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                String zoneName = zoneStatusArrayList.get(position).getZoneName().toUpperCase();
                String valveArray = zoneStatusArrayList.get(position).getValves();
                String mSensorArray = zoneStatusArrayList.get(position).getMoistureSensors();
                String lSensorArray = zoneStatusArrayList.get(position).getLevelSensors();
                showZoneDetails(zoneName, valveArray, mSensorArray, lSensorArray);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Creates the node and zone lists here so that they are not null when initRecyclerView builds
     * the adapter around zoneStatusArrayList.
     */
    private void getWidgetConfiguration() {
        nodeStatusArrayList = new ArrayList<>();
        zoneStatusArrayList = new ArrayList<>();
        tvSubTitle = (TextView) findViewById(R.id.tv_sub_heading);
        tvTitle = (TextView) findViewById(R.id.graph_title);
        tvTitle.setText("NODE STATUS");
        ivArrow = (ImageView) findViewById(R.id.iv_back_icon);
        ivArrow.setOnClickListener(this);
        etProgram = (EditText) findViewById(R.id.et_program);
        etProgram.setOnClickListener(this);
        llZoneView = (LinearLayout) findViewById(R.id.llZoneView);
        zoneRecyclerView = (RecyclerView) findViewById(R.id.zone_recycler_view);
    }

    /**
     * Creates mConnectionDetector, which later connectivity checks reuse, and starts the program
     * request only when a connection is present; otherwise it shows a warning, and nothing is
     * loaded.
     */
    private void getData() {
        mConnectionDetector = new ConnectionDetector(MoistureLevel.this);
        isNodeStatus = true;
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new ProgramList().execute();
        } else {
            new AlertDialogView(MoistureLevel.this, (getString(R.string.warning)),
                    getString(R.string.networkConnectionError)).show();
        }
    }

    /**
     * Registers this activity as the ServiceConnector callback target, so responses come back
     * through callbackReturn.
     */
    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        typeface = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate.
        unRegisterBaseActivityReceiver();
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id: back closes the screen, the program field opens the picker,
        // and the switch starts a valve request.
        switch (v.getId()) {
            case R.id.iv_back_icon:
                finish();
                break;
            case R.id.et_program:
                setPrograms();
                break;
            case R.id.iv_switch:
                // Only the first switch press does anything; it shows the valve subtitle, restores
                // the current program name and requests valves for currentProgramId.
                if (isNodeStatus) {
                    isNodeStatus = false;
                    tvSubTitle.setText("VALVES");
                    etProgram.setText(currentProgram);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new ValveStatusAPI().execute();
                    } else {
                        new AlertDialogView(MoistureLevel.this, (getString(R.string.warning)),
                                getString(R.string.networkConnectionError)).show();
                    }
                }
                break;
        }
    }

    /**
     * Builds the program picker dialog. Tapping a row only records the choice in the fields; the
     * valve request waits until SUBMIT is pressed.
     */
    public void setPrograms() {

        final Dialog mDialog = new Dialog(MoistureLevel.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_program_choose);
        // Not cancelable, so the dialog can only be closed through SUBMIT, and each close goes
        // through the reload path below.
        mDialog.setCancelable(false);
        Button btnSave = (Button) mDialog.findViewById(R.id.tv_popup_save);
        TextView tvTitle = (TextView) mDialog.findViewById(R.id.tv_heading);
        btnSave.setText("SUBMIT");
        tvTitle.setText("SELECT PROGRAM");
        RecyclerView mListView = (RecyclerView) mDialog.findViewById(R.id.lv_menu);
        mListView.setLayoutManager(new LinearLayoutManager(MoistureLevel.this));
        mListView.setAdapter(new GraphProgramAdapter(this, programArrayList, lastProgramId));
        mListView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mListView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Writes the tapped program into the shared fields right away; e.g. position 1
                // sets lastProgramId to 2 and makes that program's id the next request parameter.
                Program mProgram = programArrayList.get(position);
                etProgram.setText(mProgram.getProgramName());
                currentProgram = mProgram.getProgramName();
                currentProgramId = mProgram.getProgramId();
                lastProgramId = position + 1;
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // If no row was tapped, SUBMIT reloads the program that was already selected, because
        // currentProgramId is unchanged.
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {

                    // Empties the shared list and refreshes the grid before the request, so zones
                    // from the previous program are not shown while loading.
                    zoneStatusArrayList.clear();
                    zoneRecyclerView.removeAllViewsInLayout();
                    zoneGridAdapter.notifyDataSetChanged();
                    new ValveStatusAPI().execute();
                } else {
                    String alert_title = getString(R.string.warning);
                    String alert_message = getString(R.string.networkConnectionError);
                    new AlertDialogView(MoistureLevel.this, alert_title, alert_message).show();
                }
            }
        });
        mDialog.show();
    }

    /**
     * Opens a dialog for one zone by parsing three JSON array strings. The layout has fixed slots
     * for four valves and two sensor rows, so entries past index 3 for valves or index 1 for
     * sensors are read but not displayed.
     */
    public void showZoneDetails(String zoneName, String valveArray, String mSensorArray, String lSensorArray) {
        final Dialog mDialog = new Dialog(MoistureLevel.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_zone_details);
        mDialog.setCancelable(true);

        TextView tvZoneName = (TextView) mDialog.findViewById(R.id.tv_zone_name);
        tvZoneName.setText(zoneName);
        LinearLayout llValveView = (LinearLayout) mDialog.findViewById(R.id.ll_valve_view);
        TextView tv_no_node_view = (TextView) mDialog.findViewById(R.id.tv_no_node_view);
        LinearLayout llValve1 = (LinearLayout) mDialog.findViewById(R.id.ll_valve1);
        LinearLayout llValve2 = (LinearLayout) mDialog.findViewById(R.id.ll_valve2);
        LinearLayout llValve3 = (LinearLayout) mDialog.findViewById(R.id.ll_valve3);
        LinearLayout llValve4 = (LinearLayout) mDialog.findViewById(R.id.ll_valve4);
        final TextView tvValve1 = (TextView) mDialog.findViewById(R.id.value1);
        final TextView tvRunTime1 = (TextView) mDialog.findViewById(R.id.runtime1);
        final TextView tvWaterFlow1 = (TextView) mDialog.findViewById(R.id.water_flow1);
        final View view1 = mDialog.findViewById(R.id.view1);
        final TextView tvValve2 = (TextView) mDialog.findViewById(R.id.value2);
        final TextView tvRunTime2 = (TextView) mDialog.findViewById(R.id.runtime2);
        final TextView tvWaterFlow2 = (TextView) mDialog.findViewById(R.id.water_flow2);
        final View view2 = mDialog.findViewById(R.id.view2);
        final TextView tvValve3 = (TextView) mDialog.findViewById(R.id.value3);
        final TextView tvRunTime3 = (TextView) mDialog.findViewById(R.id.runtime3);
        final TextView tvWaterFlow3 = (TextView) mDialog.findViewById(R.id.water_flow3);
        final View view3 = mDialog.findViewById(R.id.view3);
        final TextView tvValve4 = (TextView) mDialog.findViewById(R.id.value4);
        final TextView tvRunTime4 = (TextView) mDialog.findViewById(R.id.runtime4);
        final TextView tvWaterFlow4 = (TextView) mDialog.findViewById(R.id.water_flow4);
        final View view4 = mDialog.findViewById(R.id.view4);
        LinearLayout llSensorView = (LinearLayout) mDialog.findViewById(R.id.ll_sensor_view);
        TextView tvSensorType = (TextView) mDialog.findViewById(R.id.tv_sensor_type);
        final TextView tvSensor1 = (TextView) mDialog.findViewById(R.id.tv_sensor_1);
        final TextView tvSensor2 = (TextView) mDialog.findViewById(R.id.tv_sensor_2);
        final TextView tvMin1 = (TextView) mDialog.findViewById(R.id.tv_min1);
        final TextView tvMax1 = (TextView) mDialog.findViewById(R.id.tv_max1);
        final TextView tvMin2 = (TextView) mDialog.findViewById(R.id.tv_min2);
        final TextView tvMax2 = (TextView) mDialog.findViewById(R.id.tv_max2);
        // Shown before the fields are filled; the setText and visibility calls below still update
        // the visible dialog because they run on the UI thread.
        mDialog.show();

        try {
            JSONArray valveJsonArray = new JSONArray(valveArray);
            JSONArray mSensorJsonArray = new JSONArray(mSensorArray);
            JSONArray lSensorJsonArray = new JSONArray(lSensorArray);

            // Each valve found reveals the valve section and hides the empty-state text; entry i
            // fills slot i+1 with name, formatted run time and flow value.
            for (int i = 0; i < valveJsonArray.length(); i++) {
                llValveView.setVisibility(View.VISIBLE);
                tv_no_node_view.setVisibility(View.GONE);
                JSONObject valveObject = valveJsonArray.getJSONObject(i);
                String nodeName = valveObject.getString("nodeName");
                String flowValue = valveObject.getString("nodeValue");
                String runTime = valveObject.getString("runTime");
                if (i == 0) {
                    tvValve1.setText(nodeName);
                    tvRunTime1.setText(CommonMethods.getTimeFormat(runTime));
                    tvWaterFlow1.setText(flowValue);
                    view1.setVisibility(View.VISIBLE);
                    llValve1.setVisibility(View.VISIBLE);
                    // A blank node name falls back to the generic label "Valve".
                    if (nodeName.equals("")) {
                        tvValve1.setText("Valve");
                    } else {
                        tvValve1.setText(nodeName);
                    }
                } else if (i == 1) {
                    tvValve2.setText(nodeName);
                    tvRunTime2.setText(CommonMethods.getTimeFormat(runTime));
                    tvWaterFlow2.setText(flowValue);
                    view2.setVisibility(View.VISIBLE);
                    llValve2.setVisibility(View.VISIBLE);
                    if (nodeName.equals("")) {
                        tvValve2.setText("Valve");
                    } else {
                        tvValve2.setText(nodeName);
                    }
                } else if (i == 2) {
                    tvRunTime3.setText(CommonMethods.getTimeFormat(runTime));
                    tvWaterFlow3.setText(flowValue);
                    view3.setVisibility(View.VISIBLE);
                    llValve3.setVisibility(View.VISIBLE);
                    if (nodeName.equals("")) {
                        tvValve3.setText("Valve");
                    } else {
                        tvValve3.setText(nodeName);
                    }
                } else if (i == 3) {
                    tvRunTime4.setText(CommonMethods.getTimeFormat(runTime));
                    tvWaterFlow4.setText(flowValue);
                    view4.setVisibility(View.VISIBLE);
                    llValve4.setVisibility(View.VISIBLE);
                    if (nodeName.equals("")) {
                        tvValve4.setText("Valve");
                    } else {
                        tvValve4.setText(nodeName);
                    }
                }
            }

            // Moisture sensors fill the two sensor rows and set the section label; a blank name
            // becomes "Moisture 1" or "Moisture 2" depending on its index.
            for (int i = 0; i < mSensorJsonArray.length(); i++) {
                llSensorView.setVisibility(View.VISIBLE);
                tv_no_node_view.setVisibility(View.GONE);
                JSONObject mSensorObject = mSensorJsonArray.getJSONObject(i);
                String nodeMin = mSensorObject.getString("nodeMin");
                String nodeMax = mSensorObject.getString("nodeMax");
                String nodeName = mSensorObject.getString("nodeName");
                tvSensorType.setText("MOISTURE SENSOR");
                if (i == 0) {
                    if (nodeName.equals("")) {
                        tvSensor1.setText("Moisture 1");
                    } else {
                        tvSensor1.setText(nodeName);
                    }
                    tvMin1.setText(nodeMin);
                    tvMax1.setText(nodeMax);
                } else if (i == 1) {
                    if (nodeName.equals("")) {
                        tvSensor2.setText("Moisture 2");
                    } else {
                        tvSensor2.setText(nodeName);
                    }
                    tvMin2.setText(nodeMin);
                    tvMax2.setText(nodeMax);
                }
            }

            // Level sensors use the same two rows and label, so they are shown only when there are
            // no moisture sensors; if both kinds exist, only moisture is displayed.
            if (mSensorJsonArray.length() == 0) {
                for (int i = 0; i < lSensorJsonArray.length(); i++) {
                    llSensorView.setVisibility(View.VISIBLE);
                    tv_no_node_view.setVisibility(View.GONE);
                    JSONObject lSensorObject = lSensorJsonArray.getJSONObject(i);
                    String nodeMin = lSensorObject.getString("nodeMin");
                    String nodeMax = lSensorObject.getString("nodeMax");
                    String nodeName = lSensorObject.getString("nodeName");
                    tvSensorType.setText("LEVEL SENSOR");
                    if (i == 0) {
                        if (nodeName.equals("")) {
                            tvSensor1.setText("Level 1");
                        } else {
                            tvSensor1.setText(nodeName);
                        }
                        tvMin1.setText(nodeMin);
                        tvMax1.setText(nodeMax);
                    } else if (i == 1) {
                        if (nodeName.equals("")) {
                            tvSensor2.setText("Level 2");
                        } else {
                            tvSensor2.setText(nodeName);
                        }
                        tvMin2.setText(nodeMin);
                        tvMax2.setText(nodeMax);
                    }
                }

            }

            // With no valves and no sensors of either kind, both sections are hidden and the
            // empty-state text is shown instead.
            if (valveJsonArray.length() == 0 && mSensorJsonArray.length() == 0 && lSensorJsonArray.length() == 0) {
                llValveView.setVisibility(View.GONE);
                llSensorView.setVisibility(View.GONE);
                tv_no_node_view.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Requests the zone list for currentProgramId. onPreExecute runs on the UI thread, and
     * doInBackground makes the service call off it.
     */
    private class ValveStatusAPI extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request goes out, so callbackReturn sends the reply to getValveList.
            API_TYPE = API_VALVES;
            progressDialog = ProgressUtil.showDialog(MoistureLevel.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            // The preference defaults "0" and "OWN" apply when nothing is stored, which sends the
            // request under user id "0" as an own controller.
            String userId = PreferenceConnector.readString(MoistureLevel.this, "user_id", "0");
            String controllerId = PreferenceConnector.readString(MoistureLevel.this, "controllerId", "0");
            String controllerType = PreferenceConnector.readString(MoistureLevel.this, "controllerType", "OWN");
            // For controllers other than "OWN", the request uses the stored shareUserId in place
            // of the signed-in user id; the controller id is the same either way.
            if (controllerType.equals("OWN")) {
                mServiceConnector.getValveList(userId, controllerId, currentProgramId);
            } else {
                String shareUserId = PreferenceConnector.readString(MoistureLevel.this, "shareUserId", "0");
                mServiceConnector.getValveList(shareUserId, controllerId, currentProgramId);
            }

            return null;
        }
    }

    /**
     * Same structure as ValveStatusAPI, but requests the program list and tags the reply for
     * getPrograms.
     */
    private class ProgramList extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_PROGRAMS;
            progressDialog = ProgressUtil.showDialog(MoistureLevel.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            String userId = PreferenceConnector.readString(MoistureLevel.this, "user_id", "0");
            String controllerId = PreferenceConnector.readString(MoistureLevel.this, "controllerId", "0");
            String controllerType = PreferenceConnector.readString(MoistureLevel.this, "controllerType", "OWN");
            if (controllerType.equals("OWN")) {
                mServiceConnector.getProgramList(userId, controllerId);
            } else {
                String shareUserId = PreferenceConnector.readString(MoistureLevel.this, "shareUserId", "0");
                mServiceConnector.getProgramList(shareUserId, controllerId);
            }
            return null;
        }
    }

    /**
     * Dispatches on the tag of the most recently started request, not on anything in the response
     * itself.
     */
    @Override
    public void callbackReturn(String response) {
        switch (API_TYPE) {
            case API_PROGRAMS:
                getPrograms(response);
                break;
            case API_VALVES:
                getValveList(response);
                break;
        }
    }

    /**
     * Rebuilds zoneStatusArrayList from the valve response. Each zone keeps the nodeList of the
     * first element of its "Valves", "Moisture sensors" and "Level sensors" arrays as a raw string
     * for showZoneDetails.
     */
    private void getValveList(String response) {
        zoneStatusArrayList.clear();
        // Dismissed before parsing, so the loading dialog closes even when parsing fails.
        progressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject mJsonObject = new JSONObject(response);
            int codeValue = mJsonObject.getInt(mStartApplication.code);
            String messageValue = mJsonObject.getString(mStartApplication.message);
            // Only code 200 fills the grid. Code 502 and any other code both show the server's
            // message, and the list stays empty after the earlier clear.
            if (codeValue == 200) {
                String dataValue = mJsonObject.getString(mStartApplication.data);
                JSONArray mjJsonArray = new JSONArray(dataValue);
                for (int j = 0; j < mjJsonArray.length(); j++) {
                    JSONObject mJsonObject2 = mjJsonArray.getJSONObject(j);
                    String zoneNumber = mJsonObject2.getString("zoneNumber");
                    String zoneFlow = mJsonObject2.getString("zoneFlow");
                    String zoneDuration = mJsonObject2.getString("zoneDuration");
                    String zoneColour = mJsonObject2.getString("zoneColour");
                    JSONArray valveArray = mJsonObject2.getJSONArray("Valves");
                    // getJSONObject(0) throws JSONException on an empty array, which sends control
                    // to the catch and shows the exception message.
                    JSONObject valveObject = valveArray.getJSONObject(0);
                    String valves = valveObject.getString("nodeList");
                    JSONArray mSensorArray = mJsonObject2.getJSONArray("Moisture sensors");
                    JSONObject mSensorObject = mSensorArray.getJSONObject(0);
                    String moistureSensors = mSensorObject.getString("nodeList");
                    JSONArray lSensorArray = mJsonObject2.getJSONArray("Level sensors");
                    JSONObject lSensorObject = lSensorArray.getJSONObject(0);
                    String levelSensors = lSensorObject.getString("nodeList");
                    zoneStatusArrayList.add(new ZoneStatus(zoneColour, zoneNumber, zoneDuration, zoneFlow, valves, moistureSensors, levelSensors));
                }
                zoneGridAdapter.notifyDataSetChanged();
            } else if (codeValue == 502) {
                new AlertDialogView(MoistureLevel.this, (getString(R.string.warning)), messageValue).show();
            } else {
                new AlertDialogView(MoistureLevel.this, (getString(R.string.warning)), messageValue).show();
            }
        } catch (JSONException e) {
            new AlertDialogView(MoistureLevel.this, (getString(R.string.warning)), e.getMessage()).show();
        }
    }

    /**
     * Parses the program list and, on success, selects the first program and chains the valve
     * request. That request's onPreExecute switches API_TYPE, so the next callback goes to
     * getValveList.
     */
    private void getPrograms(String response) {
        StartApplication mStartApplication = new StartApplication();
        // A new list replaces the old one on every response, including failures, so the picker
        // reflects only the latest reply.
        programArrayList = new ArrayList<>();
        try {
            JSONObject mJSONObject = new JSONObject(response);
            int codeValue = mJSONObject.getInt(mStartApplication.code);
            String messageValue = mJSONObject.getString(mStartApplication.message);
            if (codeValue == 200) {
                // Dismissed here, on success, before ValveStatusAPI opens its own progress dialog.
                progressDialog.dismiss();
                String dataValue = mJSONObject.getString(mStartApplication.data);
                JSONArray mjJsonArray = new JSONArray(dataValue);
                for (int j = 0; j < mjJsonArray.length(); j++) {
                    JSONObject mJSONObject2 = mjJsonArray.getJSONObject(j);
                    // Entries without a program name are skipped, but the index passed to Program
                    // comes from the array position, so skipping the second entry yields indexes 1
                    // and 3.
                    if ((mJSONObject2.has(mStartApplication.programName))) {
                        try {
                            String programName = mJSONObject2.getString(mStartApplication.programName);
                            String programId = mJSONObject2.getString(mStartApplication.programId);
                            programArrayList.add(new Program(j + 1, programName, programId));
                        } catch (NullPointerException ex) {

                        }
                    }
                }
                // The subtitle and the program field are shown as soon as the list parses, even
                // when it is empty.
                tvSubTitle.setText("VALVES");
                etProgram.setVisibility(View.VISIBLE);
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    // With no programs, no valve request is sent, and the grid stays empty; the
                    // picker then lists nothing.
                    if (!programArrayList.isEmpty()) {
                        currentProgram = programArrayList.get(0).getProgramName();
                        etProgram.setText(currentProgram);
                        currentProgramId = programArrayList.get(0).getProgramId();
                        new ValveStatusAPI().execute();
                    }
                } else {
                    new AlertDialogView(MoistureLevel.this, (getString(R.string.warning)),
                            getString(R.string.networkConnectionError)).show();
                }
            } else if (codeValue == 502) {
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
                etProgram.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            progressDialog.dismiss();
            etProgram.setVisibility(View.GONE);
        }
    }

}
