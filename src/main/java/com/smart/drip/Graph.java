/*
 * Shows irrigation graphs for one date, in two modes. The valve mode draws a bar chart of watering
 * time per zone for a chosen program. The power and motor mode colours up to 24 hourly cells in
 * two rows. Startup binds the views and registers this activity as the ServiceConnector callback,
 * then fetches the program list and chains straight into the valve request. Every response arrives
 * in callbackReturn, which picks a parser from API_TYPE; each AsyncTask sets API_TYPE in
 * onPreExecute before it sends its request. isLoadingAnimation is shared across these steps and
 * blocks the switch icon and the date picker while a graph request or the cell animation is
 * running.
 */
package com.smart.drip;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.smart.drip.adapter.GraphProgramAdapter;
import com.smart.drip.adapter.RecyclerTouchListener;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.Program;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.MyAxisValueFormatter;
import com.smart.drip.support.MyValueFormatter;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Graph extends AppBaseActivity implements ServiceConnector.ServiceCallBack, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    ImageView ivArrow, ivSwitch, ivCalender;
    TextView tvMotorDuration, tvPowerDuration, tvTitle, tvDate, tvTotalFlow, tvNoData;
    EditText etProgram;
    LinearLayout llValveGraph, llMotorGraph;
    /**
     * One cell per hour in each row, 24 power cells and 24 motor cells, bound in
     * getWidgetConfiguration and indexed through powerViewArray and motorViewArray.
     */
    View viewBarPower1, viewBarPower2, viewBarPower3, viewBarPower4, viewBarPower5, viewBarPower6, viewBarPower7, viewBarPower8, viewBarPower9, viewBarPower10, viewBarPower11, viewBarPower12, viewBarPower13, viewBarPower14, viewBarPower15, viewBarPower16, viewBarPower17, viewBarPower18, viewBarPower19, viewBarPower20, viewBarPower21, viewBarPower22, viewBarPower23, viewBarPower24, viewBarMotor1, viewBarMotor2, viewBarMotor3, viewBarMotor4, viewBarMotor5, viewBarMotor6, viewBarMotor7, viewBarMotor8, viewBarMotor9, viewBarMotor10, viewBarMotor11, viewBarMotor12, viewBarMotor13, viewBarMotor14, viewBarMotor15, viewBarMotor16, viewBarMotor17, viewBarMotor18, viewBarMotor19, viewBarMotor20, viewBarMotor21, viewBarMotor22, viewBarMotor23, viewBarMotor24;
    RelativeLayout noRecordView;
    ServiceConnector mServiceConnector;
    /**
     * Connectivity as last checked; onDateSet and the switch back to valve mode reuse this cached
     * value without checking again.
     */
    Boolean isInternetPresent = false;
    ProgressDialog progressDialog;
    Typeface typeface;
    /**
     * Filled by addAllView in hour order, so index i holds the cell for hour i+1; setAnimation and
     * clearMotorGraph walk indexes 0 to 23.
     */
    ArrayList<View> powerViewArray = new ArrayList<View>();
    ArrayList<View> motorViewArray = new ArrayList<View>();
    /**
     * Number of leading hour cells to colour in each row, taken from an "H:M" total and rounded up
     * when the minutes exceed 30.
     */
    int limitMotorHour = 0, limitPowerHour = 0;
    ConnectionDetector mConnectionDetector;
    /**
     * True while the valve chart is the active mode; onClick and onDateSet use it to choose which
     * request to send.
     */
    boolean isValveGraph = true;
    /**
     * Power cells animate from colorMotorDefault to colorMotor and motor cells from
     * colorPowerDefault to colorPower; clearMotorGraph resets each row to the same start colour.
     */
    int colorMotorDefault, colorMotor, colorPowerDefault, colorPower;
    public final int API_PROGRAMS = 1, API_MOTOR_GRAPH = 2, API_VALVE_GRAPH = 3;
    /**
     * Holds the type of the most recently started request; callbackReturn reads it to decide how
     * to parse the next response.
     */
    public int API_TYPE = 1;
    /**
     * Built again from scratch by each successful getPrograms call, and read by the program picker
     * in setPrograms.
     */
    ArrayList<Program> programArrayList;
    BarChart chart;
    Calendar calendar;
    /**
     * The same chosen day in two forms: yyyy-MM-dd is sent to the server and dd/MM/yyyy is shown
     * in tvDate.
     */
    String apiFormatDate = "", displayFormatDate = "";
    InputMethodManager mInputMethodManager;
    /**
     * Created in setBarChat and cleared and refilled by getValveGraph; the same index i gives a
     * bar its x value and its "ZONE" label.
     */
    ArrayList<BarEntry> BARENTRY;
    ArrayList<String> BarEntryLabels;
    BarDataSet Bardataset;
    BarData BARDATA;
    /**
     * Set by the graph tasks before they send a request; cleared when the valve response is
     * handled, when the motor request fails, or when the cell sweep reaches its last hour.
     */
    boolean isLoadingAnimation = false;
    Button btnCancel;
    /**
     * Program sent with valve requests, as "p" followed by the id; it starts as p1 until the user
     * picks another program and submits.
     */
    int lastProgramId = 1;
    String lastProgramName = "p1";


    /*
     * Activity OnCreate method
     * */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);

        // Views must be bound first, because getData and the response handlers write to them; the
        // ServiceConnector callback and the chart colours must also be ready before getData starts
        // the first request.
        getWidgetConfiguration();
        getObjectCreation();
        setBarChat();
        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();

        getData();

    }

    /*
    * Get Valve Data from server
    * */
    private void getData() {
        // mConnectionDetector is only created here, and later code such as getPrograms and the
        // switch handler relies on it, so getData must run before them.
        mConnectionDetector = new ConnectionDetector(this);

        // Starts in valve mode with both graph areas hidden until a response fills one of them.
        isValveGraph = true;
        llValveGraph.setVisibility(View.GONE);
        llMotorGraph.setVisibility(View.GONE);
        ivSwitch.setImageResource(R.drawable.with_out_group_view);
        tvTitle.setText("VALVE GRAPH");

        // get Internet status
        isInternetPresent = mConnectionDetector.isConnectingToInternet();

        // Without a connection only the alert appears; no request is sent, so the program list is
        // never loaded and both graphs stay hidden.
        if (isInternetPresent) {
            // Internet Connection is Present
            // get Program Api call
            new ProgramList().execute();

        } else {
            // Internet connection is not present
            // Ask user to connect to Internet
            new AlertDialogView(this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();
        }
    }

    /*
    * Set BarChart Basic Property
    * */
    private void setBarChat() {

        // The entry and label lists must exist before getValveGraph clears them; the four colours
        // are the start and end points of the hour-cell animation.
        chart = (BarChart) findViewById(R.id.chart1);
        BARENTRY = new ArrayList<>();
        BarEntryLabels = new ArrayList<>();
        colorMotorDefault = getResources().getColor(R.color.motor_graph_red_default);
        colorMotor = getResources().getColor(R.color.motor_graph_red);
        colorPowerDefault = getResources().getColor(R.color.motor_graph_blue_default);
        colorPower = getResources().getColor(R.color.motor_graph_blue);


    }

    /*
     * Initialize All the View and Bind to object
     * */
    private void getWidgetConfiguration() {

        tvTitle = (TextView) findViewById(R.id.graph_title);
        tvTitle.setText("VALVE GRAPH");

        ivArrow = (ImageView) findViewById(R.id.iv_back_icon);
        ivArrow.setOnClickListener(this);
        ivSwitch = (ImageView) findViewById(R.id.iv_switch);
        ivCalender = (ImageView) findViewById(R.id.iv_calender);
        etProgram = (EditText) findViewById(R.id.et_program);
        etProgram.setOnClickListener(this);


        llValveGraph = (LinearLayout) findViewById(R.id.valve_graph);
        llMotorGraph = (LinearLayout) findViewById(R.id.motor_graph);

        tvTotalFlow = (TextView) findViewById(R.id.tv_total_flow);

        noRecordView = (RelativeLayout) findViewById(R.id.no_record_view);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);

        tvDate = (TextView) findViewById(R.id.tv_date);
        tvMotorDuration = (TextView) findViewById(R.id.tv_motor_duration);
        tvPowerDuration = (TextView) findViewById(R.id.tv_power_duration);

        viewBarPower1 = (View) findViewById(R.id.view_power_01);
        viewBarPower2 = (View) findViewById(R.id.view_power_02);
        viewBarPower3 = (View) findViewById(R.id.view_power_03);
        viewBarPower4 = (View) findViewById(R.id.view_power_04);
        viewBarPower5 = (View) findViewById(R.id.view_power_05);
        viewBarPower6 = (View) findViewById(R.id.view_power_06);
        viewBarPower7 = (View) findViewById(R.id.view_power_07);
        viewBarPower8 = (View) findViewById(R.id.view_power_08);
        viewBarPower9 = (View) findViewById(R.id.view_power_09);
        viewBarPower10 = (View) findViewById(R.id.view_power_10);
        viewBarPower11 = (View) findViewById(R.id.view_power_11);
        viewBarPower12 = (View) findViewById(R.id.view_power_12);

        viewBarPower13 = (View) findViewById(R.id.view_power_13);
        viewBarPower14 = (View) findViewById(R.id.view_power_14);
        viewBarPower15 = (View) findViewById(R.id.view_power_15);
        viewBarPower16 = (View) findViewById(R.id.view_power_16);
        viewBarPower17 = (View) findViewById(R.id.view_power_17);
        viewBarPower18 = (View) findViewById(R.id.view_power_18);
        viewBarPower19 = (View) findViewById(R.id.view_power_19);
        viewBarPower20 = (View) findViewById(R.id.view_power_20);
        viewBarPower21 = (View) findViewById(R.id.view_power_21);
        viewBarPower22 = (View) findViewById(R.id.view_power_22);
        viewBarPower23 = (View) findViewById(R.id.view_power_23);
        viewBarPower24 = (View) findViewById(R.id.view_power_24);


        viewBarMotor1 = (View) findViewById(R.id.view_motor_01);
        viewBarMotor2 = (View) findViewById(R.id.view_motor_02);
        viewBarMotor3 = (View) findViewById(R.id.view_motor_03);
        viewBarMotor4 = (View) findViewById(R.id.view_motor_04);
        viewBarMotor5 = (View) findViewById(R.id.view_motor_05);
        viewBarMotor6 = (View) findViewById(R.id.view_motor_06);
        viewBarMotor7 = (View) findViewById(R.id.view_motor_07);
        viewBarMotor8 = (View) findViewById(R.id.view_motor_08);
        viewBarMotor9 = (View) findViewById(R.id.view_motor_09);
        viewBarMotor10 = (View) findViewById(R.id.view_motor_10);
        viewBarMotor11 = (View) findViewById(R.id.view_motor_11);
        viewBarMotor12 = (View) findViewById(R.id.view_motor_12);

        viewBarMotor13 = (View) findViewById(R.id.view_motor_13);
        viewBarMotor14 = (View) findViewById(R.id.view_motor_14);
        viewBarMotor15 = (View) findViewById(R.id.view_motor_15);
        viewBarMotor16 = (View) findViewById(R.id.view_motor_16);
        viewBarMotor17 = (View) findViewById(R.id.view_motor_17);
        viewBarMotor18 = (View) findViewById(R.id.view_motor_18);
        viewBarMotor19 = (View) findViewById(R.id.view_motor_19);
        viewBarMotor20 = (View) findViewById(R.id.view_motor_20);
        viewBarMotor21 = (View) findViewById(R.id.view_motor_21);
        viewBarMotor22 = (View) findViewById(R.id.view_motor_22);
        viewBarMotor23 = (View) findViewById(R.id.view_motor_23);
        viewBarMotor24 = (View) findViewById(R.id.view_motor_24);

        ivSwitch.setOnClickListener(this);
        ivCalender.setOnClickListener(this);


        // The default date is today, and both string forms come from the same calendar instant, so
        // the API date and the displayed date always agree at startup.
        try {

            calendar = Calendar.getInstance();
            SimpleDateFormat dBeforeFormat = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat dAfterFormat = new SimpleDateFormat("yyyy-MM-dd");
            apiFormatDate = dAfterFormat.format(calendar.getTime());
            displayFormatDate = dBeforeFormat.format(calendar.getTime());
            tvDate.setText(displayFormatDate);

        } catch (Exception e) {

        }

        // Must run after every cell view is bound, because the lists store the references as they
        // are at this moment.
        addAllView();

    }

    /*
    * Add All the View of Motor and power graph item
    * */
    private void addAllView() {


        // The order here fixes the mapping from index to hour: index 0 is the 01 cell, and index
        // 23 is the 24 cell.
        powerViewArray.add(viewBarPower1);
        powerViewArray.add(viewBarPower2);
        powerViewArray.add(viewBarPower3);
        powerViewArray.add(viewBarPower4);
        powerViewArray.add(viewBarPower5);
        powerViewArray.add(viewBarPower6);
        powerViewArray.add(viewBarPower7);
        powerViewArray.add(viewBarPower8);
        powerViewArray.add(viewBarPower9);
        powerViewArray.add(viewBarPower10);
        powerViewArray.add(viewBarPower11);
        powerViewArray.add(viewBarPower12);

        powerViewArray.add(viewBarPower13);
        powerViewArray.add(viewBarPower14);
        powerViewArray.add(viewBarPower15);
        powerViewArray.add(viewBarPower16);
        powerViewArray.add(viewBarPower17);
        powerViewArray.add(viewBarPower18);
        powerViewArray.add(viewBarPower19);
        powerViewArray.add(viewBarPower20);
        powerViewArray.add(viewBarPower21);
        powerViewArray.add(viewBarPower22);
        powerViewArray.add(viewBarPower23);
        powerViewArray.add(viewBarPower24);


        motorViewArray.add(viewBarMotor1);
        motorViewArray.add(viewBarMotor2);
        motorViewArray.add(viewBarMotor3);
        motorViewArray.add(viewBarMotor4);
        motorViewArray.add(viewBarMotor5);
        motorViewArray.add(viewBarMotor6);
        motorViewArray.add(viewBarMotor7);
        motorViewArray.add(viewBarMotor8);
        motorViewArray.add(viewBarMotor9);
        motorViewArray.add(viewBarMotor10);
        motorViewArray.add(viewBarMotor11);
        motorViewArray.add(viewBarMotor12);

        motorViewArray.add(viewBarMotor13);
        motorViewArray.add(viewBarMotor14);
        motorViewArray.add(viewBarMotor15);
        motorViewArray.add(viewBarMotor16);
        motorViewArray.add(viewBarMotor17);
        motorViewArray.add(viewBarMotor18);
        motorViewArray.add(viewBarMotor19);
        motorViewArray.add(viewBarMotor20);
        motorViewArray.add(viewBarMotor21);
        motorViewArray.add(viewBarMotor22);
        motorViewArray.add(viewBarMotor23);
        motorViewArray.add(viewBarMotor24);

    }

    /*
    * View Animation function
    * Run  Recursive
    * */
    private void setAnimation(final int i, final View viewBarPower, final View viewBarMotor) {

        // Each call handles one hour pair 100 ms after it is made and then schedules the next
        // index. A full sweep over 24 cells therefore takes about 2.4 s, whatever the limits are.
        // new Handler() binds to the looper of the calling thread, so the posts and the colour
        // changes run on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Cell i belongs to hour i+1, so it is coloured only if that hour is within the
                // limit. For example, with limitPowerHour 3, cells 0, 1 and 2 animate and the rest
                // keep the default colour.
                if (i + 1 <= limitPowerHour) {
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorMotorDefault, colorMotor);
                    colorAnimation.setDuration(100);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            viewBarPower.setBackgroundColor((Integer) animator.getAnimatedValue());

                        }

                    });
                    colorAnimation.start();
                }

                if (i + 1 <= limitMotorHour) {
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorPowerDefault, colorPower);
                    colorAnimation.setDuration(100);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            viewBarMotor.setBackgroundColor((Integer) animator.getAnimatedValue());

                        }

                    });
                    colorAnimation.start();
                }

                // Stopping at i = 23 keeps get(i+1) inside the 24-element lists; only the final
                // step clears isLoadingAnimation, which unblocks the switch and the calendar.
                if (i <= 22) {
                    setAnimation(i + 1, powerViewArray.get(i + 1), motorViewArray.get(i + 1));
                } else {
                    isLoadingAnimation = false;
                }
            }


        }, 100L);
    }

    /*
    * Initialize Web API call, Views, Font Style
    * */
    private void getObjectCreation() {
        // This activity must be registered as the callback before any task runs, or responses
        // would not reach callbackReturn; the typeface is applied later to the chart axes and
        // value labels.
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);

        typeface = Typeface.createFromAsset(getAssets(),"font/Roboto-Regular.ttf");
    }

    /*
   * Service response function
   * */
    @Override
    public void callbackReturn(String response) {

        // A response is routed by the value API_TYPE holds when it arrives, which is the type set
        // by the most recently started task; values with no matching case are ignored.
        switch (API_TYPE) {

            case API_PROGRAMS:
                getPrograms(response);
                break;
            case API_MOTOR_GRAPH:
                getMotorGraph(response);
                break;
            case API_VALVE_GRAPH:
                getValveGraph(response);
                break;

        }


    }

    /*
    * Manipulate Web Api response for Program
    * */
    private void getPrograms(String response) {

        // The dialog opened in ProgramList.onPreExecute is closed before parsing, so it also
        // closes when parsing fails.
        progressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        programArrayList = new ArrayList<Program>();
        try {
            JSONObject mJSONObject = new JSONObject(response);
            int code = mJSONObject.getInt(mStartApplication.code);
            String message = mJSONObject.getString(mStartApplication.message);
            if (code == 200) {
                Log.i("ProgramList", response);
                String data = mJSONObject.getString(mStartApplication.data);
                JSONArray mJsonArray = new JSONArray(data);
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject jsonObject1 = mJsonArray.getJSONObject(i);
                    // Items without a programName are skipped, but i still counts them, so a
                    // Program id is its position in the server array plus one. If the second item
                    // has no name, the list holds ids 1 and 3. A missing programId throws
                    // JSONException, which leaves the loop for the outer handler.
                    if (jsonObject1.has(mStartApplication.programName)) {
                        try {
                            String programName = jsonObject1.getString(mStartApplication.programName);
                            String programId = jsonObject1.getString(mStartApplication.programId);
                            programArrayList.add(new Program((i + 1), programName, programId));
                        } catch (NullPointerException e) {

                        }
                    }
                }

                // Once programs have loaded, the picker is shown and the valve chart for
                // lastProgramName and the current date is requested at once.
                etProgram.setVisibility(View.VISIBLE);
                // get Internet status
                isInternetPresent = mConnectionDetector.isConnectingToInternet();

                if (isInternetPresent) {
                    // Internet Connection is Present
                    // get Valve graph API Web Service
                    new ValveData().execute();

                } else {
                    // Internet connection is not present
                    // Ask user to connect to Internet
                    new AlertDialogView(this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                }


            } else if (code == 502) {
                // A 502, any other code, or JSON that cannot be parsed all lead to the same
                // result: both graphs and the program picker are hidden and no message is shown.
                progressDialog.dismiss();
                llValveGraph.setVisibility(View.GONE);
                llMotorGraph.setVisibility(View.GONE);
                etProgram.setVisibility(View.GONE);
            } else {
                progressDialog.dismiss();
                llValveGraph.setVisibility(View.GONE);
                llMotorGraph.setVisibility(View.GONE);
                etProgram.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            progressDialog.dismiss();
            llValveGraph.setVisibility(View.GONE);
            llMotorGraph.setVisibility(View.GONE);
            etProgram.setVisibility(View.GONE);
        }
    }

    /*
    * Manipulate Web Api response for Power and motor graph
    * */
    private void getMotorGraph(String response) {

        // The dialog opened in PowerMotorData.onPreExecute is closed before parsing, whatever the
        // outcome.
        progressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject mJSONObject = new JSONObject(response);
            int code = mJSONObject.getInt(mStartApplication.code);
            String message = mJSONObject.getString(mStartApplication.message);
            if (code == 200) {
                String total_power = mJSONObject.getString(mStartApplication.totalPower);
                String total_motor = mJSONObject.getString(mStartApplication.totalMotor);

                // Totals are "H:M" strings. "5:45" gives a limit of 5, and the 45 minutes round it
                // up to 6; "5:30" stays at 5. Input without a colon, or with non-numeric parts,
                // throws an exception that is not a JSONException, so it propagates out of this
                // method.
                String totalPowerArray[] = total_power.split(":");
                limitPowerHour = Integer.valueOf(totalPowerArray[0]);
                int powerMin = Integer.valueOf(totalPowerArray[1]);
                String formatePowerTime = getformattedTime(total_power);
                tvPowerDuration.setText(formatePowerTime);
                String formateMotorTime = getformattedTime(total_motor);
                tvMotorDuration.setText(formateMotorTime);
                if (powerMin > 30) {
                    limitPowerHour = limitPowerHour + 1;
                }

                // The motor limit uses the same rounding. A limit above 24 still colours only 24
                // cells, because the sweep stops at index 23.
                String totalMotorArray[] = total_motor.split(":");
                limitMotorHour = Integer.valueOf(totalMotorArray[0]);
                int motorMinValue = Integer.valueOf(totalMotorArray[1]);
                if (motorMinValue > 30) {
                    limitMotorHour = limitMotorHour + 1;
                }


                llValveGraph.setVisibility(View.GONE);
                noRecordView.setVisibility(View.GONE);
                tvNoData.setVisibility(View.GONE);
                llMotorGraph.setVisibility(View.VISIBLE);


                // The sweep always starts at hour 1. The cells were reset to their default colours
                // by clearMotorGraph before this request was sent.
                setAnimation(0, viewBarPower1, viewBarMotor1);


            } else if (code == 502) {
                llValveGraph.setVisibility(View.GONE);
                noRecordView.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.VISIBLE);
                llMotorGraph.setVisibility(View.GONE);
                tvNoData.setText(message);
                isLoadingAnimation = false;
            } else {
                llValveGraph.setVisibility(View.GONE);
                noRecordView.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.VISIBLE);
                llMotorGraph.setVisibility(View.GONE);
                tvNoData.setText(message);
                isLoadingAnimation = false;
            }
        } catch (JSONException e) {
            llValveGraph.setVisibility(View.GONE);
            noRecordView.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.VISIBLE);
            llMotorGraph.setVisibility(View.GONE);
            // On a parse error, the exception text itself is shown in the no-data message.
            tvNoData.setText(e.toString());
            isLoadingAnimation = false;
        }
    }

    /*
    * Get time and formatted time
    * */
    private String getformattedTime(String total_power) {
        // Integer.valueOf drops leading zeros, so "07:05" gives "7 hr 5 min". The minutes are
        // shown as they are, with no rounding.
        String totalPowerArray[] = total_power.split(":");
        int hr = Integer.valueOf(totalPowerArray[0]);
        int min = Integer.valueOf(totalPowerArray[1]);

        return hr + " hr " + min + " min";
    }

    /*
    * Manipulate Web Api response for Valve graph
    * */
    private void getValveGraph(String response) {

        // Entries, labels and the old chart are cleared before parsing, so a failed response
        // leaves an empty chart rather than stale bars.
        progressDialog.dismiss();
        BARENTRY.clear();
        BarEntryLabels.clear();
        chart.invalidate();
        chart.clear();
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject mJSONObject = new JSONObject(response);
            int code = mJSONObject.getInt(mStartApplication.code);
            String message = mJSONObject.getString(mStartApplication.message);
            if (code == 200) {
                isLoadingAnimation = false;
                String total_flow = mJSONObject.getString(mStartApplication.totalFlow);
                // Formats with thousands grouping and two decimals, then removes a ".00" ending:
                // 12345.0 becomes "12,345" and 12.5 stays "12.50". String.format uses the default
                // locale, so the separators follow it.
                double d = Double.valueOf(total_flow);
                tvTotalFlow.setText(String.format("%,.2f", d).replace(".00", ""));
                String data = mJSONObject.getString(mStartApplication.data);
                JSONArray mJsonArray = new JSONArray(data);
                List<Float> lists = new ArrayList<>();
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject jsonObject1 = mJsonArray.getJSONObject(i);
                    String zone = jsonObject1.getString(mStartApplication.zone);
                    String duration = jsonObject1.getString(mStartApplication.duration);
                    String litres = jsonObject1.getString(mStartApplication.litres);
                    BarEntryLabels.add("ZONE" + zone);

                    String totalPowerArray[] = duration.split(":");
                    // Turns "H:M" into hours plus the minutes as a percentage of an hour: "1:30"
                    // gives 30/60*100 = 50, so "1.50", or 1.5 hours; "2:05" gives 8.33, which
                    // rounds to 8, so "2.08". The padding keeps single-digit percentages in the
                    // hundredths place.
                    String durationT = (Integer.valueOf(totalPowerArray[0]) + "." + String.format("%02d", Math.round((Float.valueOf(totalPowerArray[1]) / 60) * 100)));
                    // The x value is the array index, which matches the label added above; the
                    // litres string goes in as the entry's data object.
                    BARENTRY.add(new BarEntry(i, Float.valueOf(durationT), litres));

                    // Collects every bar height so the y-axis maximum can be derived below.
                    lists.add(Float.valueOf(durationT));

                    Log.d("lists", "Result : " + lists);


                }

                /*********************************** MP CHART SECTION *****************************************/

                chart.setDrawBarShadow(false);
                chart.setDrawValueAboveBar(true);

                chart.getDescription().setEnabled(false);

                // scaling can now only be done on x- and y-axis separately
                chart.setPinchZoom(false);

                chart.setDoubleTapToZoomEnabled(true);
                chart.setDrawGridBackground(false);
                chart.setScaleEnabled(false);


                // Granularity 1 keeps the x labels on whole indexes, one for each bar, and the
                // labels come from BarEntryLabels through MyAxisValueFormatter.
                XAxis bottomAxis = chart.getXAxis();
                bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                bottomAxis.setDrawGridLines(false);
                bottomAxis.setGranularity(1f);
                bottomAxis.setLabelCount(7);
                bottomAxis.setTextColor(getResources().getColor(R.color.valve_graph_bar_text_color));
                bottomAxis.setDrawLabels(true);
                bottomAxis.setTextSize(12f);
                bottomAxis.setTypeface(typeface);
                bottomAxis.setDrawAxisLine(true);
                bottomAxis.setValueFormatter(new MyAxisValueFormatter(BarEntryLabels));

                YAxis leftAxis = chart.getAxisLeft();
                leftAxis.setLabelCount(8, false);
                leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                leftAxis.setSpaceTop(15f);
                leftAxis.setTextSize(12f);
                leftAxis.setTypeface(typeface);
                leftAxis.setTextColor(getResources().getColor(R.color.valve_graph_bar_text_color));
                leftAxis.setAxisMinimum(0f);
                // An empty list gives a maximum of zero, since Collections.max throws
                // NoSuchElementException on an empty list and the handler below only catches
                // JSONException.
                float maxvalueG=lists.isEmpty() ? 0f : Collections.max(lists);
                // The axis top is twice the tallest bar, capped at 24 hours. A tallest bar of 1.5
                // gives 3; one of 15 gives 30, which is capped to 24.
                float newMaxValue=maxvalueG+maxvalueG;
                if(newMaxValue>24f){
                    leftAxis.setAxisMaximum(24f);
                }
                else {
                    leftAxis.setAxisMaximum(newMaxValue);
                }

                YAxis rightAxis = chart.getAxisRight();
                rightAxis.setEnabled(true);
                rightAxis.setDrawAxisLine(true);
                rightAxis.setDrawGridLines(false);
                rightAxis.setDrawLabels(false);

                Legend l = chart.getLegend();
                l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
                l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                l.setDrawInside(false);
                l.setForm(Legend.LegendForm.SQUARE);
                l.setFormSize(9f);
                l.setTextSize(11f);
                l.setXEntrySpace(4f);

                // creating dataset for Bar Group1
                final BarDataSet barDataSet1 = new BarDataSet(BARENTRY, "");
                barDataSet1.setDrawIcons(false);
                Log.d("barentry", "Result : " + BARENTRY);
                // One unnamed data set holds every zone, with bar colours taken in turn from the
                // COLORFUL_COLORS template; the legend is turned off further down.
                barDataSet1.setColors(ColorTemplate.COLORFUL_COLORS);
                ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                dataSets.add(barDataSet1); // add the datasets


                // create a data object with the datasets
                BarData data1 = new BarData(dataSets);
                data1.setValueFormatter(new MyValueFormatter());
                data1.setValueTextColor(getResources().getColor(R.color.valve_graph_bar_text_color));
                data1.setValueTextSize(10f);
                data1.setValueTypeface(typeface);
                // Each bar is half an x unit wide, which leaves a gap between neighbouring zones.
                data1.setBarWidth(0.5f);
                chart.setData(data1);

                chart.getLegend().setEnabled(false);
                chart.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                // Called after setData, this shows at most three zones at once, and the rest are
                // reached by scrolling; the bars then grow in over 3 seconds.
                chart.setVisibleXRangeMaximum(3);
                chart.animateY(3000);
                chart.setExtraBottomOffset(5f);
                /*********************************** MP CHART SECTION *****************************************/


                llValveGraph.setVisibility(View.VISIBLE);
                noRecordView.setVisibility(View.GONE);
                tvNoData.setVisibility(View.GONE);
                llMotorGraph.setVisibility(View.GONE);

            } else if (code == 502) {
                llValveGraph.setVisibility(View.GONE);
                noRecordView.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.VISIBLE);
                llMotorGraph.setVisibility(View.GONE);
                // Failure shows the server message in place of the chart.
                tvNoData.setText(message);
                isLoadingAnimation = false;
            } else {
                llValveGraph.setVisibility(View.GONE);
                noRecordView.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.VISIBLE);
                llMotorGraph.setVisibility(View.GONE);
                tvNoData.setText(message);
                isLoadingAnimation = false;
            }
        } catch (JSONException e) {
            llValveGraph.setVisibility(View.GONE);
            noRecordView.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.VISIBLE);
            llMotorGraph.setVisibility(View.GONE);
            tvNoData.setText(e.toString());
            isLoadingAnimation = false;
        }
    }

    /*
     * Unregister BroadcastReceiver
     * */
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    /*
     * Get All Program API calls
     * */
    private class ProgramList extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // API_TYPE is set on the UI thread before doInBackground sends the request, so the
            // response is routed to getPrograms.
            API_TYPE = API_PROGRAMS;

            progressDialog = ProgressUtil.showDialog(Graph.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {

            String user_id = PreferenceConnector.readString(Graph.this, "user_id", "0");
            String controllerId = PreferenceConnector.readString(Graph.this, "controllerId", "0");
            String controllerType = PreferenceConnector.readString(Graph.this, "controllerType", "OWN");
            // For an "OWN" controller the user's own id is sent; for any other type the stored
            // shareUserId is sent in its place. Missing preferences fall back to "0" and "OWN".
            if (controllerType.equals("OWN")) {
                mServiceConnector.getProgramList(user_id, controllerId);
            } else {
                String shareUserId = PreferenceConnector.readString(Graph.this, "shareUserId", "0");
                mServiceConnector.getProgramList(shareUserId, controllerId);
            }

            return null;
        }
    }


    /*
     * Get Valve calls
     * */
    private class ValveData extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading flag blocks the switch and the calendar until getValveGraph clears it.
            isLoadingAnimation = true;
            progressDialog = ProgressUtil.showDialog(Graph.this, getString(R.string.loading_message));

            API_TYPE = API_VALVE_GRAPH;
        }

        @Override
        protected Void doInBackground(String... params) {

            String user_id = PreferenceConnector.readString(Graph.this, "user_id", "0");
            String shareUserId = PreferenceConnector.readString(Graph.this, "shareUserId", "0");
            String controllerId = PreferenceConnector.readString(Graph.this, "controllerId", "0");
            // The valve request carries both user ids, the controller, the chosen date in API
            // form, and the current program name.
            mServiceConnector.getValveData(user_id, shareUserId, controllerId, apiFormatDate, lastProgramName);
            return null;
        }
    }

    /*
     * Get Motor data calls
     * */
    private class PowerMotorData extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoadingAnimation = true;
            progressDialog = ProgressUtil.showDialog(Graph.this, getString(R.string.loading_message));

            // Routes the reply to getMotorGraph; this request sends no program name, only the ids
            // and the date.
            API_TYPE = API_MOTOR_GRAPH;
        }

        @Override
        protected Void doInBackground(String... params) {

            String user_id = PreferenceConnector.readString(Graph.this, "user_id", "0");
            String shareUserId = PreferenceConnector.readString(Graph.this, "shareUserId", "0");
            String controllerId = PreferenceConnector.readString(Graph.this, "controllerId", "0");
            mServiceConnector.getMotorData(user_id, shareUserId, controllerId, apiFormatDate);
            return null;
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Opens the program picker; a new valve request is sent only when the picker is
            // submitted.
            case R.id.et_program: /*Select Program for load data*/
                setPrograms();
                break;

            case R.id.iv_switch: /*Switch btn press checked the both of the graph*/
                // Ignored while a request or the cell sweep is running, which keeps two graph
                // requests from overlapping through this button.
                if (!isLoadingAnimation) {
                    if (isValveGraph) {
                        // All 48 cells are reset to their default colours before the motor data is
                        // requested, so no colours from an earlier sweep remain.
                        clearMotorGraph(0, viewBarPower1, viewBarMotor1);


                        isValveGraph = false;
                        llValveGraph.setVisibility(View.GONE);
                        llMotorGraph.setVisibility(View.GONE);
                        // The program picker is hidden in motor mode, because the motor request
                        // does not use a program.
                        etProgram.setVisibility(View.GONE);
                        ivSwitch.setImageResource(R.drawable.with_out_group_view);
                        tvTitle.setText("POWER AND MOTOR GRAPH");

                        // get Internet status
                        isInternetPresent = mConnectionDetector.isConnectingToInternet();

                        if (isInternetPresent) {
                            // Internet Connection is Present
                            // get Power and Motor graph API Web Service
                            new PowerMotorData().execute();

                        } else {
                            // Internet connection is not present
                            // Ask user to connect to Internet
                            new AlertDialogView(this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                        }
                    } else {
                        isValveGraph = true;
                        llValveGraph.setVisibility(View.GONE);
                        llMotorGraph.setVisibility(View.GONE);
                        etProgram.setVisibility(View.VISIBLE);
                        ivSwitch.setImageResource(R.drawable.with_out_group_view);
                        tvTitle.setText("VALVE GRAPH");
                        // Returning to valve mode reuses the cached connectivity value instead of
                        // checking again.
                        if (isInternetPresent) {
                            new ValveData().execute();
                        } else {
                            // Internet connection is not present
                            // Ask user to connect to Internet
                            new AlertDialogView(this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                        }

                    }
                }

                break;

            case R.id.iv_back_icon: /*Back btn pressed*/
                finish();
                break;

            case R.id.iv_calender: /*Show Popup for choose date*/
                // The picker opens on the currently chosen date and cannot go past today.
                if (!isLoadingAnimation) {
                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            this,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));


                    Calendar upto = Calendar.getInstance();
                    dpd.setMaxDate(upto);
                    upto.add(Calendar.DATE, -7);

                    dpd.show(getFragmentManager(), "Datepickerdialog");

                }
                break;
        }
    }

    /*
     * Set current Date and get data of current date when user select the Date calender
     * */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // calendar is updated so that the next picker opens on the date just chosen.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // monthOfYear is zero-based, hence the +1. The string has no zero padding, but parsing
        // with dd/MM/yyyy accepts single digits, and formatting it again adds the padding.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        // If parsing fails, the previous apiFormatDate and the displayed date stay as they were.
        try {
            SimpleDateFormat dBeforeFormat = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat dAfterFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date fd = dBeforeFormat.parse(date);
            apiFormatDate = dAfterFormat.format(fd);
            displayFormatDate = dBeforeFormat.format(fd);
            tvDate.setText(displayFormatDate);
        } catch (Exception e) {

        }
        // In either mode the hour cells are reset before the data for the new date is requested;
        // connectivity is the cached value.
        if (isValveGraph) {
            if (isInternetPresent) {
                clearMotorGraph(0, viewBarPower1, viewBarMotor1);
                new ValveData().execute();
            } else {
                // Internet connection is not present
                // Ask user to connect to Internet
                new AlertDialogView(this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();
            }
        } else {
            if (isInternetPresent) {
                clearMotorGraph(0, viewBarPower1, viewBarMotor1);
                new PowerMotorData().execute();
            } else {
                // Internet connection is not present
                // Ask user to connect to Internet
                new AlertDialogView(this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();
            }
        }

    }

    /*
    * Clear all motor graph previous data
    * */
    private void clearMotorGraph(int i, View viewBarPower, View viewBarMotor) {
        // Synchronous recursion from index i to 23; the i <= 22 check keeps get(i+1) inside the
        // 24-element lists. Each cell gets the same start colour that setAnimation animates from.
        if (i <= 23) {
            viewBarPower.setBackgroundColor(colorMotorDefault);
            viewBarMotor.setBackgroundColor(colorPowerDefault);
            if (i <= 22) {
                clearMotorGraph(i + 1, powerViewArray.get(i + 1), motorViewArray.get(i + 1));
            }
        }
    }

    /*
     * Set Programs List view
     * */

    public void setPrograms() {

        // A non-cancelable dialog without a title, so pressing Submit is the only way to close it.
        final Dialog mDialog = new Dialog(this);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_program_choose);
        mDialog.setCancelable(false);


        final Button btnSubmit = (Button) mDialog.findViewById(R.id.tv_popup_save);
        final TextView tvHeading = (TextView) mDialog.findViewById(R.id.tv_heading);
        btnSubmit.setText("SUBMIT");
        tvHeading.setText("SELECT PROGRAM");
        RecyclerView listView = (RecyclerView) mDialog.findViewById(R.id.lv_menu);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new GraphProgramAdapter(this, programArrayList, lastProgramId));
        listView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), listView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The tapped position is used directly as an index into programArrayList. The tap
                // updates the field text and lastProgramId at once, and lastProgramName takes the
                // form "p" plus the id, so id 3 gives "p3".
                Program program = programArrayList.get(position);

                etProgram.setText(program.getProgramName());
                lastProgramId = program.getId();
                lastProgramName = "p" + lastProgramId;
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Closes the picker, checks connectivity again, and requests the valve chart for
                // the selected program on the current date.
                mDialog.dismiss();

                // get Internet status
                isInternetPresent = mConnectionDetector.isConnectingToInternet();

                if (isInternetPresent) {
                    // Internet Connection is Present
                    // get Valve graph API Web Service
                    new ValveData().execute();

                } else {
                    // Internet connection is not present
                    // Ask user to connect to Internet
                    new AlertDialogView(Graph.this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                }

            }
        });

        mDialog.show();
    }

}
