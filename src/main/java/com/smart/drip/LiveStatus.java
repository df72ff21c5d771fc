/*
 * Shows the live status of one irrigation controller by polling a web service and filling many
 * text and image views from each reply. onCreate binds the views, reads the user and controller
 * identifiers from preferences and the launching intent, and sends the first request. Unless a
 * reply is stale, every outcome of a request (success through setData and setViewPager, a non-200
 * code, an exception or a network failure) schedules the next request ten seconds later on the
 * shared Handler. A generation counter raised in onStop makes replies to earlier requests be
 * ignored, and onRestart resumes polling. Back cancels scheduled polls, sets backPress so that no
 * new ones are queued, and asks the service to stop the live status before the screen finishes.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.drip.carousel.CarouselPagerAdapter;
import com.smart.drip.gson.Data;
import com.smart.drip.gson.LiveResponse;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.Voltage;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.RequestApi;
import com.smart.drip.webservice.ServiceConnector;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LiveStatus extends AppBaseActivity implements View.OnClickListener {


    private static String CHAR = "[^A-Za-z]";
    public static final int LOOPS = 100;
    /**
     * Page the carousel opens on in setViewPager, which leaves room to swipe in both directions.
     */
    public static int FIRST_PAGE = 50;
    public static int count = 3;
    String type;
    GifImageView isMotorOn;
    ImageView isValveOff;
    GifImageView isValveOn;
    ImageView isMotorOff;
    ImageView ivBackIcon, ivZoneOnOff;
    TextView ivZoneDurationHour, ivZoneDurationHourTxt;
    TextView ivZoneDurationMinutes, ivZoneDurationMinutesTxt;
    TextView tvZoneRemainingHour, tvZoneRemainingHourTxt;
    TextView tvZoneRemainingMin, tvZoneRemainingMinTxt;
    TextView tvEmpty;
    public CarouselPagerAdapter adapter;
    public ViewPager pager;
    Handler handler;
    Retrofit retrofit;
    ProgressDialog progressDialog;
    /**
     * Counts the requests made by this activity instance. It is sent to the service as a string,
     * and only its first value shows the progress dialog.
     */
    int attempt = 0;
    String userId = "", shareUserId = "", userType = "", controllerId = "", status = "";
    ConstraintLayout viewAll;
    RelativeLayout rlExtraView;
    TextView tvMotorStatus, tvAmpStatus, tvSetFlow, tvRemainingFlow, tvProgramName,
            tvOperationMode, tvZone, tvMoisture, tvLevel, tvF1, tvF2, tvF3, tvF4,
            tvPressure, tvTotalFlow, tvFlowRate, tvPreviousDay, tvFlowToday,
            tvPowerFactor, tvEnergy, tvTsq, tvRuntimeToday, tvRuntimePreviousday,
            tvSample1, tvSample2, tvSetLevel1, tvSetLevel2, tvActualLevel1, tvActualLevel2,
            tvWellWaterLevel, tvUpperTank, tvLowerTank, tvExtraData, tvSync;
    /**
     * Public and static, so it can be read without an instance of this activity. Each successful
     * reply replaces it with a new three-row list.
     */
    public static ArrayList<Voltage> voltageArrayList = new ArrayList<>();
    /**
     * Once set by onBackPressed it is never cleared, so autoRefresh and onRestart stop sending
     * requests for the rest of this activity's life.
     */
    boolean backPress = false;
    /**
     * Raised in onStop so that responses to polls sent before the stop are ignored.
     */
    int generation = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_status1);
        getWidgetConfiguration();
        prepareApiCall();
    }

    private void getWidgetConfiguration() {
        handler = new Handler();

        tvEmpty = findViewById(R.id.tv_empty_txt);
        viewAll = findViewById(R.id.view_all);
        viewAll.setVisibility(View.GONE);
        isMotorOn = findViewById(R.id.live_motor_on);
        isMotorOff = findViewById(R.id.live_motor_off);
        isValveOn = findViewById(R.id.live_valve_on);
        isValveOff = findViewById(R.id.live_valve_off);
        pager = findViewById(R.id.myviewpager);
        tvMotorStatus = findViewById(R.id.tv_motor_state);
        tvAmpStatus = findViewById(R.id.tv_amp_state);
        tvProgramName = findViewById(R.id.tv_program_name_one);
        tvOperationMode = findViewById(R.id.tv_operation_mode_one);
        tvZone = findViewById(R.id.tv_zone);
        ivZoneOnOff = findViewById(R.id.iv_zone_on_off);
        ivZoneDurationHour = findViewById(R.id.tv_zone_hour);
        ivZoneDurationHourTxt = findViewById(R.id.tv_zone_hour_txt);
        ivZoneDurationMinutes = findViewById(R.id.tv_zone_min);
        ivZoneDurationMinutesTxt = findViewById(R.id.tv_zone_min_txt);
        tvZoneRemainingHour = findViewById(R.id.tv_zone_remaining_hour);
        tvZoneRemainingHourTxt = findViewById(R.id.tv_zone_remaining_hour_txt);
        tvZoneRemainingMin = findViewById(R.id.tv_zone_remaining_min);
        tvZoneRemainingMinTxt = findViewById(R.id.tv_zone_remaining_min_txt);
        tvSetFlow = findViewById(R.id.tv_set_flow);
        tvRemainingFlow = findViewById(R.id.tv_remaining_flow);
        tvMoisture = findViewById(R.id.tv_moisture);
        tvLevel = findViewById(R.id.tv_level);
        tvF1 = findViewById(R.id.tv_f1);
        tvF2 = findViewById(R.id.tv_f2);
        tvF3 = findViewById(R.id.tv_f3);
        tvF4 = findViewById(R.id.tv_f4);
        tvPressure = findViewById(R.id.tv_pressure);
        tvTotalFlow = findViewById(R.id.tv_total_flow);
        tvFlowRate = findViewById(R.id.tv_flow_rate);
        tvPreviousDay = findViewById(R.id.tv_previous_day);
        tvFlowToday = findViewById(R.id.tv_flow_today);
        tvPowerFactor = findViewById(R.id.tv_power_factor);
        tvEnergy = findViewById(R.id.tv_energy);
        tvTsq = findViewById(R.id.tv_tsq);
        tvRuntimeToday = findViewById(R.id.tv_runtime_today);
        tvRuntimePreviousday = findViewById(R.id.tv_runtime_previous_day);
        tvSample1 = findViewById(R.id.tv_sample1);
        tvSample2 = findViewById(R.id.tv_sample2);
        tvSetLevel1 = findViewById(R.id.tv_set_level1);
        tvSetLevel2 = findViewById(R.id.tv_set_level2);
        tvActualLevel1 = findViewById(R.id.tv_actual_level1);
        tvActualLevel2 = findViewById(R.id.tv_actual_level2);
        tvWellWaterLevel = findViewById(R.id.tv_well_water_level);
        tvUpperTank = findViewById(R.id.tv_upper_tank);
        tvLowerTank = findViewById(R.id.tv_lower_tank);
        tvExtraData = findViewById(R.id.tv_extra_data);
        rlExtraView = findViewById(R.id.rl_extra_view);
        ivBackIcon = findViewById(R.id.iv_my_devices_back_icon);
        tvSync = findViewById(R.id.tv_sync);
        ivBackIcon.setOnClickListener(this);
    }

    private void prepareApiCall() {
        retrofit = ServiceConnector.getRetrofit();
        // Falls back to "0" when no user id has been stored.
        userId = PreferenceConnector.readString(this, "user_id", "0");
        controllerId = getIntent().getStringExtra("controllerId");
        shareUserId = getIntent().getStringExtra("subUserId");
        userType = getIntent().getStringExtra("userType");
        status = getIntent().getStringExtra("status");

        // For the user's own controller the shared-user id sent is "0". Otherwise the subUserId
        // extra is passed on unchanged.
        if (userType.equals("OWN")) {
            shareUserId = "0";
        }
        getApiCall(retrofit, userId, shareUserId, controllerId);
    }

    private void getApiCall(Retrofit retrofit, String userId, String shareUserId, String controllerId) {
        // Incremented before the request is built, so the first request sends "1" and each refresh
        // sends the next number.
        attempt++;
        try {
            // Only the first request blocks the screen with a dialog; the ten-second refreshes run
            // in the background.
            if (attempt == 1) {
                progressDialog = ProgressUtil.showDialog(this, getString(R.string.loading_message));
            }
            // Captures the generation at send time. If onStop raises the counter before the reply
            // arrives, both callbacks return early without touching the views or scheduling
            // another poll.
            final int gen = generation;
            RequestApi requestApi = retrofit.create(RequestApi.class);
            requestApi.getLiveStatus(userId, shareUserId, controllerId, String.valueOf(attempt)).enqueue(new retrofit2.Callback<LiveResponse>() {
                @Override
                public void onResponse(Call<LiveResponse> call, Response<LiveResponse> response) {
                    // The dialog is dismissed before the stale check, so a dialog from the first
                    // request cannot stay on screen after a stop and restart.
                    dismissProgressDialog();
                    if (gen != generation) {
                        return;
                    }
                    // A missing body makes setData throw a NullPointerException. It is caught
                    // here, the empty view is shown and a retry is scheduled, so polling
                    // continues.
                    try {
                        LiveResponse data = response.body();
                        Log.i("Response\u00a0Body", response.toString());
                        setData(data);
                    } catch (NullPointerException e1) {
                        Log.e("Response\u00a0Error", e1.toString());
                        viewAll.setVisibility(View.GONE);
                        tvEmpty.setVisibility(View.VISIBLE);
                        autoRefresh();
                    } catch (Exception e) {
                        Log.e("Response\u00a0Error", e.toString());
                        viewAll.setVisibility(View.GONE);
                        tvEmpty.setVisibility(View.VISIBLE);
                        autoRefresh();
                    }
                }

                @Override
                public void onFailure(Call<LiveResponse> call, Throwable t) {
                    dismissProgressDialog();
                    if (gen != generation) {
                        return;
                    }
                    viewAll.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                    autoRefresh();
                    Log.e("Response\u00a0Error", t.toString());
                }
            });
        } catch (NullPointerException e) {
            dismissProgressDialog();
            viewAll.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            autoRefresh();
            Log.e("Response\u00a0Error", e.toString());
        }
    }

    /**
     * On code 200 every live view is filled and setViewPager schedules the next poll. Any other
     * code shows the server's message in the empty view and schedules a retry. The inner data
     * object is only read in the 200 branch.
     */
    private void setData(LiveResponse data1) {
        Data data = data1.getData();

        if (data1.getCode() == 200) {
            viewAll.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);

            // Nine labels are built, three per phase: phase voltage, line voltage and current. For
            // example, an R voltage of "230" becomes "R 230".
            String voltage_one = "R " + data.getrVoltage();
            String voltage_one_two = "RY " + data.getrYVoltage();
            String voltage_one_three = "C1 " + data.getrCurrent();
            String voltage_two = "Y " + data.getyVoltage();
            String voltage_two_two = "YB " + data.getyBVoltage();
            String voltage_two_three = "C2 " + data.getyCurrent();
            String voltage_three = "B " + data.getbVoltage();
            String voltage_three_two = "BR " + data.getbRVoltage();
            String voltage_three_three = "C3 " + data.getbCurrent();

            // Rows are grouped by phase (R, Y, B) for the carousel, each row holding its voltage,
            // line voltage and current.
            voltageArrayList = getArrayValues(voltage_one, voltage_one_two, voltage_one_three, voltage_two, voltage_two_two,
                    voltage_two_three, voltage_three, voltage_three_two, voltage_three_three);

            tvMotorStatus.setText(data.getLiveDisplay1());

            status = data.getLiveDisplay1();

            // Only these four exact strings count as off. Any other text, including an unexpected
            // one, shows the animated motor and valve images.
            if (status.equals("MOTOR OFF") || status.equals("MOB MOTOR OFF II") || status.equals("NO SUPPLY") || status.equals("MOB MOTOR OFFIII")) {
                isMotorOff.setVisibility(View.VISIBLE);
                isValveOff.setVisibility(View.VISIBLE);
                isMotorOn.setVisibility(View.GONE);
                isValveOn.setVisibility(View.GONE);
                ivZoneOnOff.setImageResource(R.drawable.ls_motor_off);
            } else {
                isMotorOff.setVisibility(View.GONE);
                isValveOff.setVisibility(View.GONE);
                isMotorOn.setVisibility(View.VISIBLE);
                isValveOn.setVisibility(View.VISIBLE);
                isMotorOn.setImageResource(R.drawable.live_motor_on);
                isValveOn.setImageResource(R.drawable.live_valve_on);
                ivZoneOnOff.setImageResource(R.drawable.ls_motor_on);
            }
            tvAmpStatus.setText(data.getLiveDisplay2());
            tvProgramName.setText(data.getProgramName());
            tvOperationMode.setText(data.getModeOfOperation());
            tvRuntimeToday.setText(data.getRun_time_today());
            tvRuntimePreviousday.setText(data.getRun_time_previous());
            tvZone.setText(data.getZoneNo());
            // An empty zone number shows the placeholder "ZONE" and hides the zone icon.
            if (data.getZoneNo().equals("")) {
                tvZone.setText("ZONE");
                ivZoneOnOff.setVisibility(View.GONE);
            }
            // Zone duration and remaining time use the same parsing, each writing into its own
            // four views.
            setDateTimeData(data.getZoneDuration(), ivZoneDurationHour, ivZoneDurationHourTxt, ivZoneDurationMinutes, ivZoneDurationMinutesTxt);
            setDateTimeData(data.getZoneRemainingTime(), tvZoneRemainingHour, tvZoneRemainingHourTxt, tvZoneRemainingMin, tvZoneRemainingMinTxt);
            tvSetFlow.setText(data.getSetFlow().trim());
            tvRemainingFlow.setText(data.getRemainingFlow().trim());
            tvMoisture.setText(data.getMoisture());
            tvLevel.setText(data.getLevel());
            // Each fertiliser channel shows off only for the exact value "0"; any other value
            // shows it as on.
            if (data.getFert1().equals("0")) {
                tvF1.setBackgroundResource(R.drawable.status_off);
            } else {
                tvF1.setBackgroundResource(R.drawable.status_on);
            }
            if (data.getFert2().equals("0")) {
                tvF2.setBackgroundResource(R.drawable.status_off);
            } else {
                tvF2.setBackgroundResource(R.drawable.status_on);
            }
            if (data.getFert3().equals("0")) {
                tvF3.setBackgroundResource(R.drawable.status_off);
            } else {
                tvF3.setBackgroundResource(R.drawable.status_on);
            }
            if (data.getFert4().equals("0")) {
                tvF4.setBackgroundResource(R.drawable.status_off);
            } else {
                tvF4.setBackgroundResource(R.drawable.status_on);
            }
            tvPressure.setText(data.getPressure());
            tvFlowRate.setText(data.getFlowRate());
            tvPreviousDay.setText(data.getFlowPrevDay());
            tvFlowToday.setText(data.getFlowTdy());
            tvPowerFactor.setText(data.getPowerFactor());
            tvEnergy.setText(data.getEnergy());
            tvTsq.setText(data.getSignalStrength());
            tvSample1.setText(data.getMoisture1());
            tvSample2.setText(data.getMoisture2());
            tvSetLevel1.setText(data.getLevelSet1());
            tvActualLevel1.setText(data.getLevel1());
            tvSetLevel2.setText(data.getLevelSet2());
            tvActualLevel2.setText(data.getLevel2());
            tvWellWaterLevel.setText(data.getWellLevel());
            tvUpperTank.setText(data.getUpperTank());
            tvLowerTank.setText(data.getLowerTank());
            // The extra-data row is hidden when the service sends an empty string, so no blank
            // panel is left on screen.
            if (data.getExtraData().equals("")) {
                rlExtraView.setVisibility(View.GONE);
            } else {
                rlExtraView.setVisibility(View.VISIBLE);
                tvExtraData.setText(data.getExtraData());
            }
            // Shown as "date | time", joining the two sync fields sent by the service.
            String time = data.getLastSyncDate() + " | " + data.getLastSyncTime();
            tvSync.setText(time);
            // On success, the next poll is scheduled only through this call, at its end.
            setViewPager();
        } else {
            viewAll.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(data1.getMessage());
            autoRefresh();
        }
    }

    /**
     * Clearing the reference makes repeated calls from several callbacks harmless; only a dialog
     * still showing is dismissed.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Removes every queued refresh first. backPress then stops any reply already in flight
        // from scheduling a new one.
        handler.removeCallbacksAndMessages(null);
        backPress = true;
        try {
            progressDialog = ProgressUtil.showDialog(this, getString(R.string.loading_message));
            RequestApi apiService = retrofit.create(RequestApi.class);
            apiService.stopLiveStatus(userId, shareUserId, controllerId).enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    dismissProgressDialog();
                    try {
                        ResponseBody data = response.body();
                        JSONObject arr = new JSONObject(data.string());
                        int code = arr.getInt("code");

                        // With any other code the dialog is dismissed but the activity stays open.
                        // Because backPress is already set, polling does not resume.
                        if (code == 200) {
                            finish();
                            return;
                        }

                    } catch (IOException e1) {
                        // An unreadable or null body still closes the screen.
                        finish();
                    } catch (Exception e) {
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    dismissProgressDialog();
                    Log.e("Response\u00a0Error", t.toString());
                    finish();
                }
            });
        } catch (NullPointerException e) {
            dismissProgressDialog();
            Log.e("Response\u00a0Error", e.toString());
            finish();
        }
    }

    private void setViewPager() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Negative margin of half the screen width so neighbouring pages overlap
        int calculateX = displayMetrics.widthPixels / 4 * 2;
        pager.setPageMargin(-calculateX);

        double y = displayMetrics.heightPixels;

        double x = displayMetrics.widthPixels;

        int pixelsWidth = displayMetrics.widthPixels;
        int pixelsHeight = displayMetrics.heightPixels;
        Log.d("Total_Width", "Width_Final " + pixelsWidth);
        Log.d("Total_height", "height_Final " + pixelsHeight);

        // Only exact pixel sizes are matched. 480x854 and 720x1280 give HDPI, and every other
        // size, for example 1080x1920, gives XHDPI.
        if (x == 480 && y == 854) {
            type = "HDPI";
        } else if (x == 720 && y == 1280) {
            type = "HDPI";
        } else if (x == 720 && y == 1440) {
            type = "XHDPI";
        } else if (x == 720 && y == 1184) {
            type = "XHDPI";
        } else {
            type = "XHDPI";
        }

        // This runs after every successful poll. Removing the previous adapter's listener stops
        // listeners from piling up on the pager.
        if (adapter != null) {
            pager.removeOnPageChangeListener(adapter);
        }
        // A new adapter is built on each successful reply, so the carousel picks up the freshly
        // replaced voltage list.
        adapter = new CarouselPagerAdapter(this, getSupportFragmentManager(), type);
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        pager.addOnPageChangeListener(adapter);

        // Set current item to the middle page so we can fling to both
        // directions left and right
        pager.setCurrentItem(FIRST_PAGE);

        // Keep more pages alive than the default of one per side
        pager.setOffscreenPageLimit(3);
        // Schedules the next poll of the success path.
        autoRefresh();
    }

    private void autoRefresh() {
        // After back has been pressed no further request is queued, so polling ends here.
        if (!backPress) {
            // The delay is in milliseconds, so polls run every ten seconds.
            final int TIME_DELAY = 10000;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getApiCall(retrofit, userId, shareUserId, controllerId);
                }
            }, TIME_DELAY);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_my_devices_back_icon:
                onBackPressed();
                break;
        }
    }

    /**
     * Parses "h:m" or "h:m:s" into a value and unit pair. With hours above zero it shows hours and
     * minutes, otherwise minutes and seconds. For example, "01:30:00" gives "1 h 30 min",
     * "00:05:20" gives "5 min 20 sec", and "02:00:00" gives "2 h" with the minute views hidden. A
     * null, empty or non-numeric value leaves the views unchanged, because every parse happens
     * before any view is written.
     */
    public static void setDateTimeData(String duration, TextView hour_value, TextView hour_text, TextView mins_value, TextView mins_text) {
        Log.i("duration ", "" + duration);
        String[] splitTime = null;
        try {
            // Expected format is hh:mm:ss
            splitTime = duration.split(":");
            Log.i("splitTime.length ", "" + splitTime.length);
            if (splitTime.length >= 2) {
                String tempHour = splitTime[0];
                String tempMin = splitTime[1];
                // When only hours and minutes are sent, the seconds default to "0".
                String tempsec = splitTime.length > 2 ? splitTime[2] : "0";
                int hour = Integer.valueOf(tempHour);
                int min = Integer.valueOf(tempMin);
                int sec = Integer.valueOf(tempsec);
                Log.i("hour ", "" + hour);
                Log.i("minute ", "" + min);
                // The same two value views are reused for both formats; only their unit labels
                // change between "h"/"min" and "min"/"sec".
                if (hour > 0) {
                    hour_value.setText("" + hour);
                    mins_value.setText("" + min);
                    hour_text.setText("h");
                    mins_text.setText("min");
                    if (min == 0) {
                        mins_value.setVisibility(View.GONE);
                        mins_text.setVisibility(View.GONE);
                    } else {
                        mins_value.setVisibility(View.VISIBLE);
                        mins_text.setVisibility(View.VISIBLE);
                    }
                } else {
                    Log.i("hour ", "" + hour);
                    Log.i("minute ", "" + min);
                    hour_text.setText("min");
                    mins_text.setText("sec");
                    hour_value.setText("" + min);
                    mins_value.setText("" + sec);
                    if (sec == 0) {
                        mins_value.setVisibility(View.GONE);
                        mins_text.setVisibility(View.GONE);
                    } else {
                        mins_value.setVisibility(View.VISIBLE);
                        mins_text.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            // malformed duration: leave the views unchanged
        }
    }

    /**
     * Builds three rows in a fixed order (red, orange, blue), each holding one phase's three
     * labels and its display colour.
     */
    public static ArrayList<Voltage> getArrayValues(String r1, String r2, String r3, String y1, String y2, String y3, String b1, String b2, String b3) {

        ArrayList<Voltage> _maiArray = new ArrayList<>();
        int redColor = Color.parseColor("#FB1514");
        int orangeColor = Color.parseColor("#fea811");
        int blueColor = Color.parseColor("#005289");
        _maiArray.add(new Voltage(r1, r2, r3, redColor));
        _maiArray.add(new Voltage(y1, y2, y3, orangeColor));
        _maiArray.add(new Voltage(b1, b2, b3, blueColor));
        return _maiArray;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending refreshes are removed and the response of any poll still in flight is ignored.
        // Polling starts again in onRestart unless back was pressed.
        generation++;
        // Any queued refresh is dropped, so polling stays stopped until onRestart starts it again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The restart request increments attempt past 1, so no progress dialog is shown for it.
        if (!backPress) {
            getApiCall(retrofit, userId, shareUserId, controllerId);
        }
    }
}
