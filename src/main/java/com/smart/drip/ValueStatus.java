/*
 * Shows the irrigation controller's node status grid and, on toggle, a zone grid for one program,
 * loading both from a web service. Startup checks connectivity and fetches programs. A successful
 * program response chains straight into the node request, which also records the controller's
 * current program. Each AsyncTask stores its request kind in API_TYPE before running, and
 * callbackReturn uses that value to pick the parser for the response. Each parser clears its
 * shared list and refreshes the grid adapter that holds it. Tapping a zone opens a details dialog
 * that parses the valve and sensor JSON stored with that zone.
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
import com.smart.drip.adapter.NodeGridAdapter;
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

/**
 * Activity that receives service responses through callbackReturn and handles the back, switch and
 * program-field clicks itself.
 */
public class ValueStatus extends AppBaseActivity implements ServiceConnector.ServiceCallBack, View.OnClickListener {
    Context mContext;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    ProgressDialog progressDialog;
    Boolean isInternetPresent = false;
    ImageView ivArrow;
    TextView tvTitle;
    ImageView ivSwitch;
    EditText etProgram;
    LinearLayout llZoneView;

    Typeface typeface;
    InputMethodManager mInputMethodManager;

    ArrayList<NodeStatus> nodeStatusArrayList;
    ArrayList<ZoneStatus> zoneStatusArrayList;
    ArrayList<Program> ProgramArrayList;

    NodeGridAdapter nodeGridAdapter;
    ZoneGridAdapter zoneGridAdapter;
    RecyclerView nodeRecyclerView, zoneRecyclerView;
    Button btnCancel;
    /**
     * True while the node grid is visible and false while the zone view is visible; the switch
     * click flips it.
     */
    boolean isNodeStatus = true;
    TextView tvSubTitle;
    /**
     * Request kinds stored in API_TYPE so callbackReturn can tell which parser a response belongs
     * to.
     */
    public final int API_PROGRAMS = 1;
    public final int API_NODES = 2;
    public final int API_VALVES = 3;
    /**
     * Set in each task's onPreExecute, so it names the request whose task started most recently;
     * callbackReturn reads it when a response arrives.
     */
    public int API_TYPE = 1;
    /**
     * One-based position of the last program tapped in the chooser, passed to GraphProgramAdapter;
     * it starts at 1, the first row.
     */
    int lastProgramId = 1;
    /**
     * Filled from the node response or a chooser tap, and sent by ValveStatusAPI as the program to
     * fetch zones for; empty until one of those sets it.
     */
    String currentProgramId = "",currentProgram = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_status);
        // Order matters: the views and lists must exist before the adapters are built around them,
        // the service callback must be registered before any request starts, and getData starts
        // the first request last.
        getWidgetConfiguration();
        getObjectCreation();
        registerBaseActivityReceiver();
        initRecyclerView();
        getData();
    }
    /**
     * Builds both three-column grids; each adapter holds the activity's list itself, so later
     * clear and add calls followed by notifyDataSetChanged are what update the screen.
     */
    private void initRecyclerView() {
        // mContext is first set here, so it stays unset until this method has run.
        mContext = ValueStatus.this;
        nodeRecyclerView.setHasFixedSize(true);
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 3);
        nodeRecyclerView.setLayoutManager(mLayoutManager);
        nodeGridAdapter = new NodeGridAdapter(mContext, nodeStatusArrayList);
        nodeRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 30, false, 0));
        nodeRecyclerView.setAdapter(nodeGridAdapter);

        GridLayoutManager sLayoutManager = new GridLayoutManager(mContext, 3);
        zoneRecyclerView.setLayoutManager(sLayoutManager);
        zoneGridAdapter = new ZoneGridAdapter(mContext, zoneStatusArrayList);
        zoneRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 30, false, 0));
         zoneRecyclerView.setAdapter(zoneGridAdapter);
        // A zone tap reads that zone's stored valve and sensor JSON and opens the details dialog;
        // long presses do nothing.
        zoneRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), nodeRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The valve and sensor values are raw JSON array text kept from the valve
                // response, parsed only when the dialog opens.
                String zoneName = zoneStatusArrayList.get(position).getZoneName().toUpperCase();
                String valves = zoneStatusArrayList.get(position).getValves();
                String moistureSensors = zoneStatusArrayList.get(position).getMoistureSensors();
                String levelSensors = zoneStatusArrayList.get(position).getLevelSensors();
                showZoneDetails(zoneName, valves, moistureSensors, levelSensors);

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    private void getWidgetConfiguration() {
        // Created here, before initRecyclerView, because both adapters are built around these
        // exact list objects.
        nodeStatusArrayList = new ArrayList<>();
        zoneStatusArrayList = new ArrayList<>();
        tvSubTitle = (TextView) findViewById(R.id.tv_sub_heading);

        tvTitle = (TextView) findViewById(R.id.graph_title);
        tvTitle.setText("NODE STATUS");
        ivArrow = (ImageView) findViewById(R.id.iv_back_icon);
        ivArrow.setOnClickListener(this);
        ivSwitch = (ImageView) findViewById(R.id.iv_switch);
        ivSwitch.setOnClickListener(this);
        etProgram = (EditText) findViewById(R.id.et_program);
        etProgram.setOnClickListener(this);
        nodeRecyclerView = (RecyclerView) findViewById(R.id.node_recycler_view);
        llZoneView = (LinearLayout) findViewById(R.id.llZoneView);
        zoneRecyclerView = (RecyclerView) findViewById(R.id.zone_recycler_view);
    }

    /**
     * Resets the screen to the node view and starts the chain ProgramList, then NodesStatusAPI;
     * without a connection only a warning is shown and nothing loads.
     */
    private void getData() {
        mConnectionDetector = new ConnectionDetector(this);
        isNodeStatus = true;
        nodeRecyclerView.setVisibility(View.VISIBLE);
        llZoneView.setVisibility(View.GONE);
        ivSwitch.setImageResource(R.drawable.with_out_group_view);
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new ProgramList().execute();
        } else {
            new AlertDialogView(this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();
        }
    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        typeface = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id; any other id is ignored.
        switch (view.getId()) {
            case R.id.iv_back_icon:
                finish();
                break;
            case R.id.iv_switch:
                // Switching to zones falls back to the first loaded program only when no active
                // program is known and ProgramArrayList holds at least one program.
                if (isNodeStatus) {
                    isNodeStatus = false;
                    nodeRecyclerView.setVisibility(View.GONE);
                    llZoneView.setVisibility(View.VISIBLE);
                    ivSwitch.setImageResource(R.drawable.with_out_group_view);
                    tvSubTitle.setText("VALVES");
                    // The controller's active program from the node list. When none is known, the
                    // first loaded program is shown and requested instead.
                    etProgram.setText(currentProgram);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        if (currentProgramId.equals("") && ProgramArrayList != null && !ProgramArrayList.isEmpty()) {
                            etProgram.setText(ProgramArrayList.get(0).getProgramName());
                            currentProgramId = ProgramArrayList.get(0).getProgramId();
                        }
                        // Runs with whatever currentProgramId holds now; if it is still empty
                        // because no programs loaded, the request goes out with an empty program
                        // id.
                        new ValveStatusAPI().execute();
                    } else {
                        new AlertDialogView(this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                    }

                } else {
                    // Going back to nodes only changes visibility; the node grid keeps the list
                    // from the last node response and nothing is fetched again.
                    isNodeStatus = true;
                    nodeRecyclerView.setVisibility(View.VISIBLE);
                    llZoneView.setVisibility(View.GONE);
                    ivSwitch.setImageResource(R.drawable.with_out_group_view);
                    tvSubTitle.setText("NODES");

                }
                break;
            case R.id.et_program:
                setPrograms();
                break;
        }
    }

    /**
     * Opens a chooser over the loaded programs, highlighting lastProgramId; a tap records the
     * choice at once, and SUBMIT closes the dialog and reloads the zones for it.
     */
    public void setPrograms() {
        final Dialog mDialog = new Dialog(ValueStatus.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_program_choose);
        // Not cancelable, so SUBMIT is the only way out and every chooser session ends in a zone
        // reload attempt.
        mDialog.setCancelable(false);
        Button button = (Button) mDialog.findViewById(R.id.tv_popup_save);
        TextView tvHeading = (TextView) mDialog.findViewById(R.id.tv_heading);
        button.setText("SUBMIT");
        tvHeading.setText("SELECT PROGRAM");
        RecyclerView recyclerView = (RecyclerView) mDialog.findViewById(R.id.lv_menu);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new GraphProgramAdapter(this, ProgramArrayList, lastProgramId));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),
                recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Only the chosen program's name and id change here; no request runs until SUBMIT,
                // and a later tap overwrites an earlier one.
                Program program = ProgramArrayList.get(position);
                etProgram.setText(program.getProgramName());
                currentProgram = program.getProgramName();
                currentProgramId = program.getProgramId();
                // Stored one-based so it matches the adapter's selection, e.g. tapping the third
                // row (position 2) stores 3.
                lastProgramId = position + 1;

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes whether or not a connection exists; without one the zone grid
                // keeps its old contents and a warning appears.
                mDialog.dismiss();
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    // Emptying the grid before the request keeps the previous program's zones from
                    // showing while the new ones load.
                    zoneStatusArrayList.clear();
                    zoneRecyclerView.removeAllViewsInLayout();
                    zoneGridAdapter.notifyDataSetChanged();
                    new ValveStatusAPI().execute();
                } else {
                    String warning = getString(R.string.warning);
                    String networkError = getString(R.string.networkConnectionError);
                    new AlertDialogView(ValueStatus.this, warning, networkError).show();
                }
            }
        });
        mDialog.show();
    }

    /**
     * Fills a fixed layout with up to four valve rows and two sensor rows from the zone's JSON
     * arrays; extra entries beyond those slots are ignored.
     */
    public void showZoneDetails(String zoneName, String valves, String moistureSensors, String levelSensors) {
        final Dialog mDialog = new Dialog(ValueStatus.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_zone_details);
        mDialog.setCancelable(true);
        TextView tvZoneName = (TextView) mDialog.findViewById(R.id.tv_zone_name);
        tvZoneName.setText(zoneName);
        LinearLayout llValveView = (LinearLayout) mDialog.findViewById(R.id.ll_valve_view);
        TextView tvNoNodeView = (TextView) mDialog.findViewById(R.id.tv_no_node_view);
        LinearLayout llValveView1 = (LinearLayout) mDialog.findViewById(R.id.ll_valve1);
        LinearLayout llValveView2 = (LinearLayout) mDialog.findViewById(R.id.ll_valve2);
        LinearLayout llValveView3 = (LinearLayout) mDialog.findViewById(R.id.ll_valve3);
        LinearLayout llValveView4 = (LinearLayout) mDialog.findViewById(R.id.ll_valve4);
        TextView tvValue1 = (TextView) mDialog.findViewById(R.id.value1);
        TextView tvRunTime1 = (TextView) mDialog.findViewById(R.id.runtime1);
        TextView tvWater1 = (TextView) mDialog.findViewById(R.id.water_flow1);
        View view1 = (View) mDialog.findViewById(R.id.view1);

        TextView tvValue2 = (TextView) mDialog.findViewById(R.id.value2);
        TextView tvRunTime2 = (TextView) mDialog.findViewById(R.id.runtime2);
        TextView tvWater2 = (TextView) mDialog.findViewById(R.id.water_flow2);
        View view2 = (View) mDialog.findViewById(R.id.view2);

        TextView tvValue3 = (TextView) mDialog.findViewById(R.id.value3);
        TextView tvRunTime3 = (TextView) mDialog.findViewById(R.id.runtime3);
        TextView tvWater3 = (TextView) mDialog.findViewById(R.id.water_flow3);
        View view3 = (View) mDialog.findViewById(R.id.view3);

        TextView tvValue4 = (TextView) mDialog.findViewById(R.id.value4);
        TextView tvRunTime4 = (TextView) mDialog.findViewById(R.id.runtime4);
        TextView tvWater4 = (TextView) mDialog.findViewById(R.id.water_flow4);
        View view4 = (View) mDialog.findViewById(R.id.view4);

        LinearLayout llSensorView = (LinearLayout) mDialog.findViewById(R.id.ll_sensor_view);
        TextView tvSensorType = (TextView) mDialog.findViewById(R.id.tv_sensor_type);
        TextView tvSensor1 = (TextView) mDialog.findViewById(R.id.tv_sensor_1);
        TextView tvSensor2 = (TextView) mDialog.findViewById(R.id.tv_sensor_2);
        TextView tvMin1 = (TextView) mDialog.findViewById(R.id.tv_min1);
        TextView tvMax1 = (TextView) mDialog.findViewById(R.id.tv_max1);
        TextView tvMin2 = (TextView) mDialog.findViewById(R.id.tv_min2);
        TextView tvMax2 = (TextView) mDialog.findViewById(R.id.tv_max2);

        // The dialog is shown before it is filled, so a parse failure part way leaves it open with
        // only the rows filled so far.
        mDialog.show();
        // Any JSONException, such as text that is not an array or an entry lacking a key read
        // below, ends filling silently with no message.
        try {
            JSONArray jsonArrayvalves = new JSONArray(valves);
            JSONArray jsonArrayMoisture = new JSONArray(moistureSensors);
            JSONArray jsonArrayLevel = new JSONArray(levelSensors);

            // Entry index picks the slot, e.g. a two-entry array fills rows one and two and leaves
            // rows three and four as the layout defines them.
            for (int i = 0; i < jsonArrayvalves.length(); i++) {
                // Set again on each entry, so any valve entry hides the "no nodes" text.
                llValveView.setVisibility(View.VISIBLE);
                tvNoNodeView.setVisibility(View.GONE);
                JSONObject explrObject = jsonArrayvalves.getJSONObject(i);
                String nodeName = explrObject.getString("nodeName");
                String nodeValue = explrObject.getString("nodeValue");
                String runTime = explrObject.getString("runTime");
                if (i == 0) {
                    tvValue1.setText(nodeName);
                    tvRunTime1.setText(CommonMethods.getTimeFormat(runTime));
                    tvWater1.setText(nodeValue);
                    view1.setVisibility(View.VISIBLE);
                    llValveView1.setVisibility(View.VISIBLE);
                    // An empty node name shows the generic label "Valve" instead of a blank row.
                    if (nodeName.equals(""))
                        tvValue1.setText("Valve");
                    else
                        tvValue1.setText(nodeName);
                } else if (i == 1) {
                    tvValue2.setText(nodeName);
                    tvRunTime2.setText(CommonMethods.getTimeFormat(runTime));
                    tvWater2.setText(nodeValue);
                    view2.setVisibility(View.VISIBLE);
                    llValveView2.setVisibility(View.VISIBLE);
                    if (nodeName.equals(""))
                        tvValue2.setText("Valve");
                    else
                        tvValue2.setText(nodeName);
                } else if (i == 2) {
                    tvRunTime3.setText(CommonMethods.getTimeFormat(runTime));
                    tvWater3.setText(nodeValue);
                    view3.setVisibility(View.VISIBLE);
                    llValveView3.setVisibility(View.VISIBLE);
                    if (nodeName.equals(""))
                        tvValue3.setText("Valve");
                    else
                        tvValue3.setText(nodeName);

                } else if (i == 3) {
                    tvRunTime4.setText(CommonMethods.getTimeFormat(runTime));
                    tvWater4.setText(nodeValue);
                    view4.setVisibility(View.VISIBLE);
                    llValveView4.setVisibility(View.VISIBLE);
                    if (nodeName.equals(""))
                        tvValue4.setText("Valve");
                    else
                        tvValue4.setText(nodeName);
                }

            }
            // At most two moisture sensors appear; each must carry nodeMin, nodeMax and nodeName.
            for (int i = 0; i < jsonArrayMoisture.length(); i++) {
                llSensorView.setVisibility(View.VISIBLE);
                tvNoNodeView.setVisibility(View.GONE);
                JSONObject explrObject = jsonArrayMoisture.getJSONObject(i);
                String nodeMin = explrObject.getString("nodeMin");
                String nodeMax = explrObject.getString("nodeMax");
                String nodeName = explrObject.getString("nodeName");
                // The single heading above both sensor rows names the sensor kind being listed.
                tvSensorType.setText("MOISTURE SENSOR");
                if (i == 0) {
                    if (nodeName.equals(""))
                        tvSensor1.setText("Moisture 1");
                    else
                        tvSensor1.setText(nodeName);

                    tvMin1.setText(nodeMin);
                    tvMax1.setText(nodeMax);
                } else if (i == 1) {
                    if (nodeName.equals(""))
                        tvSensor2.setText("Moisture 2");
                    else
                        tvSensor2.setText(nodeName);

                    tvMin2.setText(nodeMin);
                    tvMax2.setText(nodeMax);
                }

            }
            // Level sensors are only shown when the zone has no moisture sensors
            if (jsonArrayMoisture.length() == 0) {
                for (int i = 0; i < jsonArrayLevel.length(); i++) {
                    llSensorView.setVisibility(View.VISIBLE);
                    tvNoNodeView.setVisibility(View.GONE);
                    JSONObject explrObject = jsonArrayLevel.getJSONObject(i);
                    String nodeMin = explrObject.getString("nodeMin");
                    String nodeMax = explrObject.getString("nodeMax");
                    String nodeName = explrObject.getString("nodeName");
                    tvSensorType.setText("LEVEL SENSOR");
                    // Level sensors reuse the same two rows as moisture sensors, with "Level 1"
                    // and "Level 2" as fallback names.
                    if (i == 0) {
                        if (nodeName.equals(""))
                            tvSensor1.setText("Level 1");
                        else
                            tvSensor1.setText(nodeName);
                        tvMin1.setText(nodeMin);
                        tvMax1.setText(nodeMax);
                    } else if (i == 1) {
                        if (nodeName.equals(""))
                            tvSensor2.setText("Level 2");
                        else
                            tvSensor2.setText(nodeName);
                        tvMin2.setText(nodeMin);
                        tvMax2.setText(nodeMax);
                    }

                }
            }
            // Only a zone with no valves and no sensors of either kind shows the "no nodes" text
            // alone.
            if (jsonArrayvalves.length() == 0 && jsonArrayMoisture.length() == 0 && jsonArrayLevel.length() == 0) {
                llValveView.setVisibility(View.GONE);
                llSensorView.setVisibility(View.GONE);
                tvNoNodeView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void callbackReturn(String object) {

        // Routes the response text to the parser for the request kind in API_TYPE; a value
        // matching no constant drops the response.
        switch (API_TYPE) {
            case API_PROGRAMS:
                getPrograms(object);
                break;
            case API_NODES:
                getNodeList(object);
                break;
            case API_VALVES:
                getValveList(object);
                break;
        }
    }

    /**
     * Rebuilds the node grid from the node response and records the controller's current program
     * for the zone view.
     */
    private void getNodeList(String object) {
        nodeStatusArrayList.clear();
        // Closes the progress dialog ProgramList opened; NodesStatusAPI opens none of its own, so
        // one dialog covers both requests.
        progressDialog.dismiss();
        StartApplication startApplication = new StartApplication();
        try {
            JSONObject jsonMainNode = new JSONObject(object);
            int code = jsonMainNode.getInt(startApplication.code);
            String message = jsonMainNode.getString(startApplication.message);
            if (code == 200) {
                // The data value is read as text and parsed again as an object holding the current
                // program fields and a nodeList array.
                String nodeArrayList = jsonMainNode.getString(startApplication.data);
                JSONObject jsonObject = new JSONObject(nodeArrayList);
                // These feed the switch to the zone view, which shows this program and requests
                // its zones.
                currentProgramId = (jsonObject.getString("currentProgramId"));
               currentProgram = (jsonObject.getString("currentProgram"));
                JSONArray jsonArray = new JSONArray(jsonObject.getString("nodeList"));
                // Every node entry needs all seven keys; a missing key throws, jumps to the catch
                // and stops the loop at that entry.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectTwo = jsonArray.getJSONObject(i);
                    int nodeId = jsonObjectTwo.getInt("nodeId");
                    String nodeName = jsonObjectTwo.getString("nodeName");
                    String nodeType = jsonObjectTwo.getString("nodeType");
                    String zoneNumber = jsonObjectTwo.getString("zoneNumber");
                    String nodeColour = jsonObjectTwo.getString("nodeColour");
                    String nodeValue = jsonObjectTwo.getString("nodeValue");
                    String nodeSerialNumer = jsonObjectTwo.getString("nodeSerialNumber");
                    NodeStatus mNodeStatus = new NodeStatus(nodeId, nodeColour, nodeType, nodeSerialNumer, zoneNumber, nodeName, nodeValue);
                    nodeStatusArrayList.add(mNodeStatus);
                }
                nodeGridAdapter.notifyDataSetChanged();
            } else if (code == 502) {
                new AlertDialogView(this, getString(R.string.warning), message).show();

            } else {
                new AlertDialogView(this, getString(R.string.warning), message).show();

            }

        } catch (JSONException e) {
            // Parse failures show the JSON library's exception message in the same warning dialog.
            new AlertDialogView(this, getString(R.string.warning), e.getMessage()).show();

        }

    }

    /**
     * One unmatched zone entry aborts the whole list. The list has already been cleared, and the
     * grid is notified of that.
     */
    private void getValveList(String object) {
        // Cleared and redrawn first, so a failed or error response leaves an empty zone grid
        // instead of the previous program's zones.
        zoneStatusArrayList.clear();
        zoneGridAdapter.notifyDataSetChanged();
        progressDialog.dismiss();
        StartApplication startApplication = new StartApplication();
        try {
            JSONObject jsonMainNode = new JSONObject(object);
            int code = jsonMainNode.getInt(startApplication.code);
            String message = jsonMainNode.getString(startApplication.message);
            if (code == 200) {
                String zoneArrayList = jsonMainNode.getString(startApplication.data);
                JSONArray jsonArray = new JSONArray(zoneArrayList);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectTwo = jsonArray.getJSONObject(i);
                    String zoneNumber = jsonObjectTwo.getString("zoneNumber");
                    String zoneFlow = jsonObjectTwo.getString("zoneFlow");
                    String zoneDuration = jsonObjectTwo.getString("zoneDuration");
                    String zoneColour = jsonObjectTwo.getString("zoneColour");

                    // Each zone has arrays named "Valves", "Moisture sensors" and "Level sensors";
                    // only the nodeList of the first element in each is kept, and an empty array
                    // throws.
                    JSONArray jsonArrayValves = jsonObjectTwo.getJSONArray("Valves");
                    JSONObject jsonObjectValves = jsonArrayValves.getJSONObject(0);
                    String valves = jsonObjectValves.getString("nodeList");

                    JSONArray jsonArrayMoisture = jsonObjectTwo.getJSONArray("Moisture sensors");
                    JSONObject jsonObjectMoisture = jsonArrayMoisture.getJSONObject(0);
                    String moistureSensors = jsonObjectMoisture.getString("nodeList");

                    JSONArray jsonArrayLevel = jsonObjectTwo.getJSONArray("Level sensors");
                    JSONObject jsonObjectLevel = jsonArrayLevel.getJSONObject(0);
                    String levelSensors = jsonObjectLevel.getString("nodeList");

                    // The fields are passed in a different order from the one they were read in;
                    // the three list values stay raw JSON text for showZoneDetails.
                    ZoneStatus mZoneStatus = new ZoneStatus(zoneColour, zoneNumber, zoneDuration, zoneFlow, valves, moistureSensors, levelSensors);
                    zoneStatusArrayList.add(mZoneStatus);
                }
                zoneGridAdapter.notifyDataSetChanged();
            } else if (code == 502) {
                new AlertDialogView(this, getString(R.string.warning), message).show();

            } else {
                new AlertDialogView(this, getString(R.string.warning), message).show();

            }

        } catch (JSONException e) {
            new AlertDialogView(this, getString(R.string.warning), e.getMessage()).show();

        }
    }


    /**
     * <h1>getPrograms</h1>
     * <p>
     * <P>This method is used to get the programList from response of API</P>
     */
    private void getPrograms(String object) {
        StartApplication mStartApplication = new StartApplication();
        // A new list replaces the old one on every response, so a chooser opened afterwards shows
        // this response's programs.
        ProgramArrayList = new ArrayList<>();
        try {
            JSONObject jsonMainNode = new JSONObject(object);
            int code = jsonMainNode.getInt(mStartApplication.code);
            String message = jsonMainNode.getString(mStartApplication.message);
            if (code == 200) {
                String mArraJ = jsonMainNode.getString(mStartApplication.data);
                JSONArray mDataJobj = new JSONArray(mArraJ);
                for (int i = 0; i < mDataJobj.length(); i++) {
                    JSONObject vdlObj1 = mDataJobj.getJSONObject(i);
                    // Entries without a program name are skipped silently; one whose programId is
                    // missing throws JSONException and ends the parse.
                    if (vdlObj1.has(mStartApplication.programName)) {
                        try {
                            String programName = vdlObj1.getString(mStartApplication.programName);
                            String programId = vdlObj1.getString(mStartApplication.programId);
                            // The number is the entry's position in the server array plus one, so
                            // skipped entries leave gaps, e.g. if the second entry has no name the
                            // kept programs are numbered 1 and 3.
                            Program program = new Program(i + 1, programName, programId);
                            ProgramArrayList.add(program);
                        } catch (NullPointerException mEx12) {
                           }
                    }
                }

                // Program parsing succeeding is what starts the node request, which is why nodes
                // load only after programs do.
                etProgram.setVisibility(View.VISIBLE);
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    new NodesStatusAPI().execute();
                } else {
                    new AlertDialogView(this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                }
            } else if (code == 502) {
                // On failure the progress dialog closes and the node grid, zone view and program
                // field are all hidden, leaving only the header.
                progressDialog.dismiss();
                nodeRecyclerView.setVisibility(View.GONE);
                llZoneView.setVisibility(View.GONE);
                etProgram.setVisibility(View.GONE);
            } else {
                progressDialog.dismiss();
                nodeRecyclerView.setVisibility(View.GONE);
                llZoneView.setVisibility(View.GONE);
                etProgram.setVisibility(View.GONE);
            }
        } catch (JSONException mEx123) {
            progressDialog.dismiss();
            nodeRecyclerView.setVisibility(View.GONE);
            llZoneView.setVisibility(View.GONE);
            etProgram.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the node list; runs only from getPrograms after a successful program response.
     */
    private class NodesStatusAPI extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No progress dialog is opened here because the one from ProgramList stays up until
            // getNodeList dismisses it.
            API_TYPE = API_NODES;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Account and controller ids come from preferences, with "0" as the fallback for each.
            String userId = PreferenceConnector.readString(ValueStatus.this, "user_id", "0");
            String controllerId = PreferenceConnector.readString(ValueStatus.this, "controllerId", "0");
            String controllerType = PreferenceConnector.readString(ValueStatus.this, "controllerType", "OWN");
            // For an owned controller the request uses the stored user_id; for any other
            // controllerType it uses shareUserId instead.
            if (controllerType.equals("OWN")) {
                mServiceConnector.getNodesList(userId, controllerId);
            } else {
                String sharedUserId = PreferenceConnector.readString(ValueStatus.this, "shareUserId", "0");
                mServiceConnector.getNodesList(sharedUserId, controllerId);
            }
            return null;
        }
    }

    /**
     * First request of the screen; it opens the progress dialog that stays up through the node
     * request.
     */
    private class ProgramList extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_PROGRAMS;
            // The dialog is stored in the shared field so whichever parser handles the response
            // can dismiss it.
            progressDialog = ProgressUtil.showDialog(ValueStatus.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... strings) {
            String userId = PreferenceConnector.readString(ValueStatus.this, "user_id", "0");
            String controllerId = PreferenceConnector.readString(ValueStatus.this, "controllerId", "0");
            String controllerType = PreferenceConnector.readString(ValueStatus.this, "controllerType", "OWN");
            if (controllerType.equals("OWN")) {
                mServiceConnector.getProgramList(userId, controllerId);
            } else {
                String sharedUserId = PreferenceConnector.readString(ValueStatus.this, "shareUserId", "0");
                mServiceConnector.getProgramList(sharedUserId, controllerId);
            }
            return null;
        }
    }

    /**
     * Requests the zone and valve list for currentProgramId, with its own progress dialog that
     * getValveList dismisses.
     */
    private class ValveStatusAPI extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_VALVES;
            progressDialog = ProgressUtil.showDialog(ValueStatus.this, getString(R.string.loading_message));

        }

        @Override
        protected Void doInBackground(String... strings) {
            String userId = PreferenceConnector.readString(ValueStatus.this, "user_id", "0");
            String controllerId = PreferenceConnector.readString(ValueStatus.this, "controllerId", "0");
            String controllerType = PreferenceConnector.readString(ValueStatus.this, "controllerType", "OWN");
            if (controllerType.equals("OWN")) {
                // currentProgramId is read when this background step runs, so callers set it
                // before calling execute.
                mServiceConnector.getValveList(userId, controllerId, currentProgramId);
            } else {
                String sharedUserId = PreferenceConnector.readString(ValueStatus.this, "shareUserId", "0");
                mServiceConnector.getValveList(sharedUserId, controllerId, currentProgramId);
            }
            return null;
        }
    }


}
