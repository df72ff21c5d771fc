/*
 * Shows one controller's motor, valve, zone, flow and program state and lets the user switch its
 * motor on or off or open related screens. onCreate reads the launching intent's extras, writes
 * the connection mode and addresses to preferences, and starts a details fetch.
 * getControllerValues parses the reply into fields, and initview then redraws the views from them.
 * Toggle commands go through the doSend callback, which picks a voice call, an SMS-mode server
 * request, an offline local reply or a Wi-Fi socket by cOperationMode. Quick-menu commands start
 * GetONOFFStatus directly, and getOnOffStatusDetails records the new state in the local database
 * and shows a toast. The backpress flag decides which periodic refresh loop runs, and the shared
 * handler carries those loops and the delayed ON animation.
 */
package com.smart.drip;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.GifImageView;
import com.smart.drip.methods.LocalJson;
import com.smart.drip.sms.WifiSocket;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.Group;
import com.smart.drip.model.GroupUnitDetails;
import com.smart.drip.sms.SendSms;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single controller: shows motor, zone and flow status, sends motor ON/OFF, and links
 * to related screens. Server replies arrive through the callback each request registers on its
 * ServiceConnector.
 */
public class ControllerDetails extends AppBaseActivity implements View.OnClickListener,
        ServiceConnector.ServiceCallBack {

    /**
     * Set by the back icon, onBackPressed and onPause, and never cleared in this class. While it
     * is false the 40 s refresh loop keeps running; once it is true, onResume switches to the 20 s
     * loop.
     */
    private boolean backpress = false;
    public static JSONArray mJSONData;
    /**
     * API_TYPE picks which parser this activity's own callbackReturn uses. i holds the list
     * position from the intent, is overwritten by each doSend call and is passed back through it.
     */
    public int API_TYPE = 1, i;

    /**
     * Values for API_TYPE: 1 routes to getControllerValues and 2 to getOnOffStatusDetails.
     */
    public final int API_CONTROLLER_DETAILS = 1;
    public final int API_GET_ONOFF_STATUS = 2;

    boolean isInternetPresent = false;
    /**
     * True when the last motor request was OFF and false when it was ON; getOnOffStatusDetails
     * reads it to choose between the switch-off and switch-on toast.
     */
    boolean isActive = false;
    LinearLayout llStandalone, llSmsnotify, llQuicksettings;
    TextView tvLastsms, tvProgramName, tvMotorStatus, tvZoneName, tvRunTime, tvRemainTime,
            tvSetFlow, tvSmsAlert, tvRemainFlow, tvHeading, tvControllerName;
    ImageView img_graph, isValveOff, ivRefresh, ivMore, ivAlert, ivLiveStatus;
    /**
     * Holds one of the voicecall, sms, wps or wap resource strings chosen by setPreference; doSend
     * compares its mode argument against the same strings.
     */
    String cOperationMode;
    MyDeviceSMSCallBack smsCallBack;
    /**
     * Last command text handed to doSend ("MTRON" or "MTROF" from the toggle). SendSocketData
     * sends it over the socket and then forwards it to the server.
     */
    String mSendSocketData;
    GifImageView isMotorOn, ivValveOn;
    ImageView ivValve, isMotorOff, ivback;
    ToggleButton tgButton;
    LinearLayout ll_controller, ll_moitureapi;
    String ctrlStatusFlag, status, dndStatus;

    CommonMethods mCommonMethods;
    /**
     * manualStatus is "1" for motor on and "0" for off. It comes from the details reply and is
     * overwritten by each motor command before that command's result is recorded.
     */
    String mDeviceId, manualStatus, subuserid, mOperationMode;
    ConnectionDetector mConnectionDetector;
    ArrayList<HashMap<String, String>> mControllerList;

    String deviceNo, setFlow, simNumber, deviceName, motorStatus, ZoneRunTime, zoneRemainingTime,
            zoneNo, remFlow, flowRate, operationMode, msgDesc, userProgramName, ctrlFlagStatus, sms, mDeviceName,
            gprsMode, getSimNumber, appSmsMode;
    String programNo, wapIp, wpsIp, wpsPort, wapPort;
    int userid, smsCount;
    String menuId, mobCctv, webCctv, reportuserid, own;
    ArrayList<GroupUnitDetails> child_list;
    Runnable refresh;
    ArrayList<Group> alGroup;
    SendSms smsObject;
    ServiceConnector mServiceConnector;
    ProgressDialog mProgressDialog;
    String Lastsms = "", referenceId;
    String ctrlLatestMsg;
    /**
     * Shared by the refresh loops and the toggle's delayed animation, so onBackPressed and onStop
     * clear all of them.
     */
    Handler handler = new Handler();
    String TYPE;

    /**
     * Actions the controller screen performs on request. doSend carries the command, the target
     * SIM number, the mode and the list position, and its last argument is compared with "1" to
     * choose the OFF-then-ON sequence.
     */
    public interface MyDeviceSMSCallBack {
        void doSend(String mPhoneNumber, String mMessage, String mDeviceName,
                    String mDeviceId, String manualStatus, String shareUserId,
                    String cOperationMode, int mPosition, boolean active, String isRedirectCtrDetails);

        void doCall(String mPhoneNumber);

        void doReport(String mDeviceId);

        void doValueStatus(String deviceID);

        void doStandalone(String deviceId);

        void doRedirectFaultPage(String userDeviceId, String userId, String shareUserId);

        void doGraph(String deviceId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. getIntents fills the device id and connection extras that
        // setPreference in getSmsObject writes, and getSmsObject creates the ConnectionDetector
        // that the fetch started by getMenuDetails needs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controller_details);
        getIntents();
        getSmsObject();
        getMenuDetails();
    }

    private void getSmsObject() {
        // setPreference runs first with the intent's values, so cOperationMode is set before any
        // command is sent.
        setPreference(wapIp, wapPort, wpsIp, wpsPort, mOperationMode, i);
        mCommonMethods = new CommonMethods();
        smsObject = new SendSms(this);
        mConnectionDetector = new ConnectionDetector(this);
        smsCallBack = new MyDeviceSMSCallBack() {
            @Override
            public void doSend(final String mPhoneNumber, final String mMessage, final String mDeviceName, String mDeviceID,
                               final String mManualStatus, final String shareUserId, String COperationMode,
                               int mPosition, boolean active, String isRedirectCtrDetails) {
                mDeviceId = mDeviceID;
                manualStatus = mManualStatus;
                subuserid = shareUserId;
                i = mPosition;
                isActive = active;
                mSendSocketData = mMessage;
                Log.i("mOperationMode=", COperationMode);
                // Voice-call mode hands the SIM number to CommonMethods and sends nothing through
                // the server.
                if (COperationMode.equals(getString(R.string.voicecall))) {
                    mCommonMethods.voiceCallOperationMode(ControllerDetails.this, mPhoneNumber);
                } else if (COperationMode.equals(getString(R.string.sms))) {
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        // isRedirectCtrDetails is the intent's ctrlFlagStatus. When it is "1" and
                        // the request is ON, an OFF command goes out after 2 s and the ON command
                        // after 6 s, so the controller is switched off before being switched on.
                        // Every other case sends the single command at once. These runnables use
                        // fresh Handlers, so clearing the shared handler does not cancel them.
                        if (isRedirectCtrDetails.equals("1") && manualStatus.equals("1")) {
                            smsObject.sendToastSms(ControllerDetails.this, "Motor OFF message followed by motor ON");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Parameters are device id, manual status, share user id and
                                    // command text, in the order GetONOFFStatus passes them to
                                    // getOnOffStatus.
                                    new GetONOFFStatus().execute(new String[]{mDeviceId, "0", shareUserId, "MTROF"});
                                }
                            }, 2000);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    // mDeviceId, manualStatus and subuserid are read when this
                                    // runnable fires six seconds later, not when it was posted.
                                    new GetONOFFStatus().execute(new String[]{mDeviceId, manualStatus, subuserid, mMessage});
                                }
                            }, 6000);
                        } else {
                            new GetONOFFStatus().execute(new String[]{mDeviceId, manualStatus, subuserid, mMessage});
                        }
                    } else {
                        // Without internet the command is not sent to the server. A local reply
                        // from LocalJson is fed straight into callbackReturn with API_TYPE set to
                        // the on/off case, so getOnOffStatusDetails still records the state, with
                        // false as the connectivity flag.
                        mProgressDialog.dismiss();
                        if (isRedirectCtrDetails.equals("1") && manualStatus.equals("1")) {
                            smsObject.sendToastSms(ControllerDetails.this, "Motor OFF message followed by motor ON");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // mDeviceName here is the doSend argument, which
                                    // getToggleStatus passes as "", not the field.
                                    smsObject.sendToastSms(ControllerDetails.this, mDeviceName);
                                    API_TYPE = API_GET_ONOFF_STATUS;
                                    String mResponse = LocalJson.getControllerStatus();
                                    callbackReturn(mResponse);
                                }
                            }, 6000);
                        } else {
                            smsObject.sendToastSms(ControllerDetails.this, mDeviceName);
                            API_TYPE = API_GET_ONOFF_STATUS;
                            String mResponse = LocalJson.getControllerStatus();
                            callbackReturn(mResponse);
                        }
                    }
                } else if (COperationMode.equals(getString(R.string.wap))
                        || COperationMode.equals(getString(R.string.wps))) {
                    // WAP and WPS modes send mSendSocketData over the Wi-Fi socket; the server is
                    // updated only after the controller's reply is checked.
                    new SendSocketData().execute();
                }
            }

            @Override
            public void doCall(String mPhoneNumber) {
                callPhone(mPhoneNumber);
            }

            @Override
            public void doReport(String mDeviceId) {
                Intent iReport = new Intent(ControllerDetails.this, Report.class);
                iReport.putExtra("DeviceID", mDeviceId);
                startActivity(iReport);
            }

            @Override
            public void doRedirectFaultPage(String userDeviceId, String userId, String shareUserId) {
                Intent iMaulfunction = new Intent(ControllerDetails.this, FaultMessages.class);
                iMaulfunction.putExtra("userDeviceId", userDeviceId);
                iMaulfunction.putExtra("userId", userId);
                iMaulfunction.putExtra("subUserId", shareUserId);
                startActivity(iMaulfunction);
            }

            // doValueStatus, doStandalone and doGraph do nothing; the screen opens those pages
            // from its own click handlers.
            @Override
            public void doValueStatus(String deviceID) {
            }

            @Override
            public void doStandalone(String deviceId) {
            }

            @Override
            public void doGraph(String deviceId) {
            }
        };
    }

    private void callPhone(String mPhoneNumber) {
        // Without CALL_PHONE permission this only requests it under code 123 and does not place
        // the call.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    123);
        } else {
            // ACTION_CALL dials the number directly instead of opening the dialer.
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + mPhoneNumber)));
        }

    }

    private void setPreference(String wapIp, String wapPort, String wpsIp, String wpsPort, String operatioNMode, int i) {
        String controllerId = mDeviceId;
        boolean isRestMode = false;
        // Maps the mode code to the mode string and flags. "0" is voice call with
        // operationActionMode true, "4" is voice call with it false, "1" is SMS, "2" is WPS, "3"
        // is WAP, and "9" is SMS with restMode true. Any other code leaves cOperationMode as it
        // was, which on the first call is null.
        switch (operatioNMode) {
            case "0":
//                Voice Call
                cOperationMode = getString(R.string.voicecall);
                PreferenceConnector.writeBoolean(this, "operationActionMode", true);
                break;

            case "1":
//                SMS
                cOperationMode = getString(R.string.sms);
                PreferenceConnector.writeBoolean(this, "operationActionMode", false);
                break;
            case "2":
//                WPS
                cOperationMode = getString(R.string.wps);
                PreferenceConnector.writeBoolean(this, "operationActionMode", false);
                break;
            case "3":
//                WAP
                cOperationMode = getString(R.string.wap);
                PreferenceConnector.writeBoolean(this, "operationActionMode", false);
                break;
            case "4":
                cOperationMode = getString(R.string.voicecall);
                PreferenceConnector.writeBoolean(this, "operationActionMode", false);
                break;
            case "9":
//                Reset SMS
                cOperationMode = getString(R.string.sms);
                isRestMode = true;
                PreferenceConnector.writeBoolean(this, "operationActionMode", false);
                break;
        }
        // These writes run whatever the mode, so the stored addresses and controllerId follow this
        // screen's intent; controllerType is fixed to OWN and shareUserId to "0".
        PreferenceConnector.writeString(this, "wapIp", wapIp);
        PreferenceConnector.writeString(this, "wapPort", wapPort);
        PreferenceConnector.writeString(this, "wpsIp", wpsIp);
        PreferenceConnector.writeString(this, "wpsPort", wpsPort);
        PreferenceConnector.writeString(this, "operationMode", cOperationMode);
        PreferenceConnector.writeBoolean(this, "restMode", isRestMode);
        PreferenceConnector.writeString(this, "controllerId", controllerId);
        PreferenceConnector.writeString(this, "shareUserId", "0");
        PreferenceConnector.writeString(this, "shareUserId", "0");
        PreferenceConnector.writeString(this, "controllerType", "OWN");
    }

    /**
     * Creates a new ServiceConnector whose replies go to getControllerValues on every call,
     * including each auto refresh, and starts the details fetch.
     */
    private void getMenuDetails() {
        mControllerList = new ArrayList<>();
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(new ServiceConnector.ServiceCallBack() {
            @Override
            public void callbackReturn(String mResponse) {
                getControllerValues(mResponse);
            }
        });
        fetchControllerDetails(0);
    }

    private void getIntents() {
        Intent iDevice = getIntent();
        // Missing int extras default to 0 and missing string extras leave null. autoRefresh calls
        // this again on each tick, so sms, smsCount, mDeviceId and the position return to the
        // values the screen was opened with.
        userid = iDevice.getIntExtra("userId", 0);
        subuserid = iDevice.getStringExtra("subUserId");
        reportuserid = iDevice.getStringExtra("reportUserId");
        mDeviceId = iDevice.getStringExtra("userDeviceId");
        i = iDevice.getIntExtra("position", 0);
        ctrlFlagStatus = iDevice.getStringExtra("ctrlFlagStatus");
        wapIp = iDevice.getStringExtra("wapIp");
        wapPort = iDevice.getStringExtra("wapPort");
        wpsIp = iDevice.getStringExtra("wpsIp");
        wpsPort = iDevice.getStringExtra("wpsPort");
        mOperationMode = iDevice.getStringExtra("operationMode");
        getSimNumber = iDevice.getStringExtra("sim_number_ada");
        sms = iDevice.getStringExtra("sms");
        smsCount = iDevice.getIntExtra("smsCount", 0);
    }

    /**
     * Binds views and listeners and fills them from the last parsed details. It is called after
     * every details reply once manualStatus, and so deviceName and simNumber, have been read, so
     * it runs repeatedly.
     */
    private void initview() {
        // Views and listeners are looked up and set again on every call; each setter replaces the
        // previous listener.
        ll_controller = (LinearLayout) findViewById(R.id.ll_layout);
        ll_controller.setVisibility(View.VISIBLE);
        ll_moitureapi = (LinearLayout) findViewById(R.id.ll_moitureapi);

        tvSmsAlert = (TextView) findViewById(R.id.tv_sms_alert);

        tvMotorStatus = (TextView) findViewById(R.id.tv_motor_status);

        tvProgramName = (TextView) findViewById(R.id.tv_program_name);

        tvZoneName = (TextView) findViewById(R.id.tv_zone_name);

        tvRunTime = (TextView) findViewById(R.id.tv_run_time);

        tvRemainTime = (TextView) findViewById(R.id.tv_remain_time);

        tvSetFlow = (TextView) findViewById(R.id.tv_set_flow);

        tvRemainFlow = (TextView) findViewById(R.id.tv_remaining_flow);

        tvLastsms = (TextView) findViewById(R.id.tv_sms);

        tvHeading = (TextView) findViewById(R.id.tv_heading);

        tgButton = (ToggleButton) findViewById(R.id.toggleonoffBtn);

        ivAlert = (ImageView) findViewById(R.id.iv_alert);

        ivLiveStatus = (ImageView) findViewById(R.id.iv_live_status);

        ivback = (ImageView) findViewById(R.id.iv_back_icon);
        ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        llQuicksettings = (LinearLayout) findViewById(R.id.ll_quick_setting);
        llSmsnotify = (LinearLayout) findViewById(R.id.ll_sms_notify);
        llStandalone = (LinearLayout) findViewById(R.id.ll_standalone);
        img_graph = (ImageView) findViewById(R.id.img_graph);
        isValveOff = (ImageView) findViewById(R.id.isValveOff);


        ivback.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        ll_controller.setOnClickListener(this);
        llStandalone.setOnClickListener(this);
        llQuicksettings.setOnClickListener(this);
        ll_moitureapi.setOnClickListener(this);
        llSmsnotify.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        img_graph.setOnClickListener(this);
        isValveOff.setOnClickListener(this);
        ivLiveStatus.setOnClickListener(this);
        tvLastsms.setOnClickListener(this);

        // These fields hold the raw strings from the last reply and are shown without formatting.
        tvMotorStatus.setText(motorStatus);
        tvRunTime.setText(ZoneRunTime);
        tvRemainTime.setText(zoneRemainingTime);
        tvSetFlow.setText(setFlow);
        tvRemainFlow.setText(remFlow);
        tvZoneName.setText(zoneNo);
        // An empty or null program name shows the placeholder instead.
        if (userProgramName != null && !userProgramName.equals("")) {
            tvProgramName.setText(userProgramName);
        } else {
            tvProgramName.setText("No Program Name");
        }
        ivAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iMaulfunction = new Intent(ControllerDetails.this, FaultMessages.class);
                iMaulfunction.putExtra("userDeviceId", mDeviceId);
                iMaulfunction.putExtra("userId", "OWN");
                iMaulfunction.putExtra("subUserId", "0");

                startActivity(iMaulfunction);
            }
        });
        tvLastsms.setText(sms);
        isMotorOn = (GifImageView) findViewById(R.id.iv_motor_on);
        isMotorOff = (ImageView) findViewById(R.id.ui_motor_off);
        ivValve = (ImageView) findViewById(R.id.ivValve);
        ivValveOn = (GifImageView) findViewById(R.id.iv_valve_on);
        // Icons by state: running animations when the motor is on and there is a SIM, still images
        // when it is off and there is a SIM, and the deactivated motor image when the SIM number
        // is empty. A status other than "0" or "1" with a SIM leaves the icons as they were.
        if ((manualStatus.equals("1")) && (!simNumber.equals(""))) {
            isMotorOff.setVisibility(View.GONE);
            ivValve.setVisibility(View.GONE);
            isMotorOn.setVisibility(View.VISIBLE);
            ivValveOn.setVisibility(View.VISIBLE);
            isMotorOn.setGifImageResource(R.drawable.ui_motor2);
            ivValveOn.setGifImageResource(R.drawable.valve1);

        } else if ((manualStatus.equals("0")) && (!simNumber.equals(""))) {
            isMotorOff.setVisibility(View.VISIBLE);
            isMotorOff.setImageDrawable(getResources().getDrawable(R.drawable.motor_off_con));
            ivValve.setVisibility(View.VISIBLE);
            isMotorOn.setVisibility(View.GONE);
            ivValveOn.setVisibility(View.GONE);
        } else if (simNumber.isEmpty()) {
            isMotorOff.setVisibility(View.VISIBLE);
            isMotorOff.setImageDrawable(getResources().getDrawable(R.drawable.motor_deactivate));
            ivValve.setVisibility(View.VISIBLE);
            isMotorOn.setVisibility(View.GONE);
            ivValveOn.setVisibility(View.GONE);
        }
        // deviceName is read from the same reply as manualStatus, and before it, so it is set
        // whenever initview runs.
        if (deviceName.equals("")) {
            tvHeading.setText("No Name");
        } else {
            tvHeading.setText(deviceName);
        }
        String count = String.valueOf(smsCount);
        tvSmsAlert.setText(count);
        // The badge shows the smsCount extra and is hidden at zero.
        if (smsCount == 0)
            tvSmsAlert.setVisibility(View.GONE);
        else
            tvSmsAlert.setVisibility(View.VISIBLE);

        // The toggle is checked only for status "1" with a SIM. This block overrides the motor
        // visibility set above, so an unknown status shows the stopped motor.
        if ((manualStatus.equals("1")) && (!simNumber.equals(""))) {
            tgButton.setChecked(true);
            isMotorOff.setVisibility(View.GONE);
            isMotorOn.setVisibility(View.VISIBLE);
        } else {
            tgButton.setChecked(false);
            isMotorOff.setVisibility(View.VISIBLE);
            isMotorOn.setVisibility(View.GONE);
        }
        tgButton.setBackgroundResource(R.drawable.toggle_customer_selector);
        // An empty SIM number disables the toggle, so no motor command can be sent from it.
        if (simNumber.equals("")) {
            tgButton.setEnabled(false);
        } else {
            tgButton.setEnabled(true);
        }
        tgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state after the click, so on means the user
                // asked for ON.
                boolean on = ((ToggleButton) v).isChecked();
                if (on) {
                    tgButton.setChecked(true);
                    isMotorOff.setImageResource(R.drawable.motor_on_single);
                    isActive = false;
                    // Toggle commands go through doSend with share user id "0", and autoRefresh
                    // then starts another 40 s refresh chain on the shared handler.
                    getToggleStatus(mDeviceId, "1", simNumber, "0", i, isActive, ctrlFlagStatus);
                    autoRefresh();

                    // show the running motor and valve animation after a delay
                    // The running animation appears 15 s after the ON request, while OFF updates
                    // the icons at once.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            isMotorOff.setVisibility(View.GONE);
                            ivValve.setVisibility(View.GONE);
                            isMotorOn.setVisibility(View.VISIBLE);
                            ivValveOn.setVisibility(View.VISIBLE);
                            isMotorOn.setGifImageResource(R.drawable.ui_motor2);
                            ivValveOn.setGifImageResource(R.drawable.valve1);
                        }
                    }, 15000);


                } else {
                    // OFF updates the icons at once and sets isActive true, so the reply toast
                    // says switched off.
                    isMotorOff.setVisibility(View.VISIBLE);
                    isMotorOn.setVisibility(View.GONE);
                    ivValveOn.setVisibility(View.GONE);
                    ivValve.setVisibility(View.VISIBLE);
                    tgButton.setChecked(false);

                    isActive = true;
                    getToggleStatus(mDeviceId, "0", simNumber, "0", i, isActive, ctrlFlagStatus);
                    autoRefresh();

                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Most cases open another screen for this controller; back, refresh, the last-SMS text and
        // the more menu are handled differently.
        switch (v.getId()) {
            case R.id.iv_back_icon:
                backpress = true;
                onBackPressed();
                break;
            case R.id.img_graph:
                Intent iGraph = new Intent(ControllerDetails.this, Graph.class);
                iGraph.putExtra("controllerId", mDeviceId);
                startActivity(iGraph);
                break;
            case R.id.isValveOff:
                Intent iValve = new Intent(ControllerDetails.this, ValueStatus.class);
                iValve.putExtra("controllerId", mDeviceId);
                startActivity(iValve);
                break;
            case R.id.iv_live_status:
                // Live status opens only with a usable SIM number; the literal string "null" is
                // treated as missing, just like the empty string.
                if (!simNumber.equals("") && !simNumber.equals("null")) {
                    Intent iLive = new Intent(ControllerDetails.this, LiveStatus.class);
                    iLive.putExtra("controllerId", mDeviceId);
                    iLive.putExtra("userType", "OWN");
                    iLive.putExtra("subUserId", "0");
                    iLive.putExtra("status", manualStatus);
                    startActivity(iLive);
                }
                break;
            case R.id.tv_sms:
                // With Lastsms empty, as it is initialised, the tap opens a dialog showing the
                // last SMS text.
                if (Lastsms.equals("")) {

                    final Dialog mDialog = new Dialog(ControllerDetails.this);
                    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    mDialog.setContentView(R.layout.dialog_msg);
                    mDialog.setCancelable(false);
                    mDialog.show();
                    TextView button_ok = (TextView) mDialog.findViewById(R.id.tv_ok);
                    TextView tv_msg = (TextView) mDialog.findViewById(R.id.tv_msg);
                    // With an empty msgDesc only the SMS text is shown; otherwise the description
                    // comes first, separated by a comma, both in grey.
                    if (msgDesc.equals("")) {
                        tv_msg.setText(Html.fromHtml("<font color=#545454>" + sms + "</font>"));
                    } else {
                        tv_msg.setText(Html.fromHtml("<font color=#545454>" + msgDesc + ", " + sms + "</font>"));
                    }
                    button_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
                } else {
                    Toast.makeText(ControllerDetails.this, "click", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ll_layout:
                Intent iViewCustomer = new Intent(ControllerDetails.this, ViewControllerCustomer.class);
                iViewCustomer.putExtra("userDeviceId", mDeviceId);
                iViewCustomer.putExtra("userId", String.valueOf(userid));
                iViewCustomer.putExtra("subUserId", subuserid);
                iViewCustomer.putExtra("reportUserId", reportuserid);
                iViewCustomer.putExtra("sim_number_ada", getSimNumber);
                startActivity(iViewCustomer);
                break;
            case R.id.ll_standalone:
                Intent iStandalone = new Intent(ControllerDetails.this, Standalone.class);
                startActivity(iStandalone);
                break;
            case R.id.ll_quick_setting:
                Intent iQuickSetting = new Intent(ControllerDetails.this, QuickSettings.class);
                iQuickSetting.putExtra("sim_number", simNumber);
                startActivity(iQuickSetting);
                break;
            case R.id.ll_moitureapi:
                Intent iMoistureLevel = new Intent(ControllerDetails.this, MoistureLevel.class);
                iMoistureLevel.putExtra("controllerId", mDeviceId);
                startActivity(iMoistureLevel);
                break;
            case R.id.ll_sms_notify:
                Intent iAlert = new Intent(ControllerDetails.this, SmsNotify.class);
                iAlert.putExtra("userDeviceId", mDeviceId);
                iAlert.putExtra("userId", String.valueOf(userid));
                iAlert.putExtra("subUserId", "0");
                startActivity(iAlert);
                break;
            case R.id.iv_refresh:
                // Restarts this screen as a fresh fetch with the extras it was opened with.
                Intent iRefresh = new Intent(ControllerDetails.this, ControllerDetails.class);
                // Copies every original extra first, then overrides userId, userDeviceId and
                // subUserId with the current values, since the reply may have replaced mDeviceId.
                iRefresh.putExtras(getIntent());
                iRefresh.putExtra("userId", userid);
                iRefresh.putExtra("userDeviceId", mDeviceId);
                iRefresh.putExtra("subUserId", subuserid);
                startActivity(iRefresh);
                finish();
                break;
            case R.id.iv_more:
                showMoreOptionDialog(i);
                break;
        }
    }

    /**
     * Turns status "0" into the MTROF command and any other status into MTRON. The device name is
     * passed empty, and ctrlFlagStatus becomes doSend's redirect flag.
     */
    private void getToggleStatus(final String deviceId, final String status, final String simNumber, final String subuserid, final int position, final boolean active, final String ctrlFlagStatus) {

        if (status.equals("0")) {
            smsCallBack.doSend(simNumber,
                    "MTROF",
                    "", deviceId, status,
                    subuserid, cOperationMode, position, active, ctrlFlagStatus);
        } else {
            smsCallBack.doSend(simNumber,
                    "MTRON",
                    "", deviceId, status,
                    subuserid, cOperationMode, position, active, ctrlFlagStatus);
        }
    }

    /**
     * Quick menu. Without a SIM, motor ON/OFF, call and status are disabled. Motor ON/OFF here
     * set isActive and manualStatus as the toggle does and start GetONOFFStatus directly,
     * skipping doSend's mode routing.
     */
    public void showMoreOptionDialog(final int mPosition) {
        final Dialog dialog = new Dialog(ControllerDetails.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_quickmenu);
        LinearLayout motorOn = (LinearLayout) dialog.findViewById(R.id.iv_motor_on);
        LinearLayout motorOff = (LinearLayout) dialog.findViewById(R.id.iv_motor_off);
        ImageView iv_caontroller_call = (ImageView) dialog.findViewById(R.id.iv_call_controller);
        ImageView iv_controller_status = (ImageView) dialog.findViewById(R.id.iv_caontroller_staus);
        ImageView iv_controller_settings = (ImageView) dialog.findViewById(R.id.iv_controller_settings);
        ImageView iv_reports = (ImageView) dialog.findViewById(R.id.iv_reports);
        ImageView iv_standalone = (ImageView) dialog.findViewById(R.id.iv_standalone);
        ImageView iv_graph = (ImageView) dialog.findViewById(R.id.iv_graph);
        ImageView iv_valve_status_quick = (ImageView) dialog.findViewById(R.id.iv_valve_status_quick);
        TextView tv_close = (TextView) dialog.findViewById(R.id.tv_close);
        // Without a SIM number the motor, call and status items are disabled. Settings checks the
        // SIM itself, while reports, standalone, graph and valve status stay enabled.
        if (simNumber.equals("")) {
            motorOn.setEnabled(false);
            motorOff.setEnabled(false);
            iv_caontroller_call.setEnabled(false);
            iv_controller_status.setEnabled(false);
        } else {
            motorOn.setEnabled(true);
            motorOff.setEnabled(true);
            iv_caontroller_call.setEnabled(true);
            iv_controller_status.setEnabled(true);
        }
        motorOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ON is ignored when the toggle already shows on. Here the running icons appear at
                // once rather than after a delay, and the command passes the subuserid field where
                // the toggle passes "0".
                if (!tgButton.isChecked()) {
                    tgButton.setChecked(true);
                    isMotorOff.setVisibility(View.GONE);
                    ivValve.setVisibility(View.GONE);
                    isMotorOn.setVisibility(View.VISIBLE);
                    ivValveOn.setVisibility(View.VISIBLE);
                    isMotorOn.setGifImageResource(R.drawable.ui_motor2);
                    ivValveOn.setGifImageResource(R.drawable.valve1);
                    isActive = false;
                    manualStatus = "1";
                    new GetONOFFStatus().execute(new String[]{mDeviceId, "1", subuserid, "MTRON"});
                    dialog.dismiss();
                }
            }
        });
        motorOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OFF has no such guard and is sent even when the motor already shows off.
                isMotorOff.setVisibility(View.VISIBLE);
                isMotorOn.setVisibility(View.GONE);
                ivValveOn.setVisibility(View.GONE);
                ivValve.setVisibility(View.VISIBLE);
                tgButton.setChecked(false);
                isActive = true;
                manualStatus = "0";
                new GetONOFFStatus().execute(new String[]{mDeviceId, "0",
                        subuserid, "MTROF"});
                dialog.dismiss();
            }
        });
        iv_caontroller_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!simNumber.equals("")) {
                    // The call goes through doCall, and so through the CALL_PHONE permission
                    // check.
                    smsCallBack.doCall(simNumber);
                }
            }
        });
        iv_controller_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent iStatus = new Intent(ControllerDetails.this, LiveUpdate.class);
                startActivity(iStatus);
            }
        });
        iv_controller_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!simNumber.equals("")) {
                    dialog.dismiss();
                    Intent iSettings = new Intent(ControllerDetails.this, ControllerSettings.class);
                    iSettings.putExtra("Simnumber", simNumber);
                    startActivity(iSettings);
                }
            }
        });
        iv_reports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent iReport = new Intent(ControllerDetails.this, Report.class);
                iReport.putExtra("DeviceID", mDeviceId);
                startActivity(iReport);
            }
        });
        iv_standalone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent iStandalone = new Intent(ControllerDetails.this, Standalone.class);
                iStandalone.putExtra("controllerId", mDeviceId);
                startActivity(iStandalone);
            }
        });
        iv_graph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent iGraph = new Intent(ControllerDetails.this, Graph.class);
                iGraph.putExtra("controllerId", mDeviceId);
                startActivity(iGraph);
            }
        });
        iv_valve_status_quick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent iValve = new Intent(ControllerDetails.this, ValueStatus.class);
                iValve.putExtra("controllerId", mDeviceId);
                startActivity(iValve);
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Parses a controller-details reply. Only code 200 updates fields; other codes leave the
     * fields as they were. getString throws on a missing key, so fields
     * read before the missing one keep the new value and later ones keep the old. The catch marks
     * the controller inactive. initview runs once the details have been read at least once.
     */
    private void getControllerValues(final String mResponse) {
        // The loading dialog is dismissed before parsing, so it also closes on error replies.
        mProgressDialog.dismiss();
        final StartApplication mStartApplication = new StartApplication();
        try {
            int codeId;
            JSONObject mJsonObject = new JSONObject(mResponse);
            // A missing code or message key throws and lands in the catch; the message value is
            // read but not kept.
            codeId = mJsonObject.getInt(mStartApplication.code);
            mJsonObject.getString(mStartApplication.message);
            alGroup = new ArrayList<Group>();
            // Only code 200 changes fields; any other code goes straight to the initview check
            // with the previous values.
            switch (codeId) {
                case 200:
                    // The list is cleared and one empty map is added per successful reply, so
                    // after a 200 it holds exactly one entry.
                    mControllerList.clear();
                    String data = mJsonObject.getString(mStartApplication.data);
                    JSONObject jAJarrayData = new JSONObject(data);
                    final HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject jData = jAJarrayData.getJSONObject(mStartApplication.controllerDetails);
                    jData.getString(mStartApplication.userDeviceId);
                    deviceName = jData.getString(mStartApplication.deviceName);
                    deviceNo = jData.getString(mStartApplication.deviceId);
                    simNumber = jData.getString(mStartApplication.simNumber);
                    motorStatus = jData.getString(mStartApplication.motorStatus);
                    dndStatus = jData.getString(mStartApplication.dndStatus);
                    msgDesc = jData.getString(mStartApplication.msgDesc);
                    manualStatus = jData.getString(mStartApplication.manualStatus);
                    zoneNo = jData.getString(mStartApplication.zoneNo);
                    ZoneRunTime = jData.getString(mStartApplication.ZoneRunTime);
                    zoneRemainingTime = jData.getString(mStartApplication.zoneRemainingTime);
                    setFlow = jData.getString(mStartApplication.setFlow);
                    remFlow = jData.getString(mStartApplication.remFlow);
                    userProgramName = jData.getString(mStartApplication.programName);
                    operationMode = jData.getString(mStartApplication.operationMode);
                    // The device id is replaced by the reply's userDeviceId and stored as the
                    // preference controllerId.
                    mDeviceId = jData.getString(mStartApplication.userDeviceId);
                    jData.getString(mStartApplication.deviceId);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    mControllerList.add(map);

                    PreferenceConnector.writeString(ControllerDetails.this, "controllerId", mDeviceId);
                    break;


            }
        } catch (JSONException e) {
            // A malformed reply marks the controller inactive in preferences, and the fields keep
            // whatever was read before the failure.
            PreferenceConnector.writeBoolean(ControllerDetails.this, "controllerActive", false);
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
        }
        // manualStatus stays null until a first 200 reply sets it, so an error on the first fetch
        // leaves the views unbound.
        if (manualStatus != null) {
            initview();
        }
    }

    private void fetchControllerDetails(final int mPosition) {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        // The fetch starts only with a connection; otherwise there is no request, no loading
        // dialog and no redraw.
        if (isInternetPresent) {
            new getControllerDetails().execute();
        }
    }

    @Override
    public void callbackReturn(final String mResponse) {
        // doSend's offline path calls this directly after setting API_TYPE; the connectors created
        // in this class report to their own anonymous callbacks.
        switch (API_TYPE) {
            case API_CONTROLLER_DETAILS:
                getControllerValues(mResponse);
                break;
            case API_GET_ONOFF_STATUS:
                getOnOffStatusDetails(mResponse);
                break;
        }
    }

    private void getOnOffStatusDetails(final String mResponse) {
        int codeId;
        mProgressDialog.dismiss();
        final StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject mJsonObject = new JSONObject(mResponse);
            codeId = mJsonObject.getInt(mStartApplication.code);
            String msg = mJsonObject.getString(mStartApplication.message);
            switch (codeId) {
                case 200:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // The record uses the stored user_id, the current mDeviceId, the manualStatus
                    // set by the command, and whether the device is online at this moment.
                    String userId = PreferenceConnector.readString(ControllerDetails.this, "user_id", "");
                    String deviceId = mDeviceId;
                    String manualStatus = this.manualStatus;
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();

                    DataBaseHelper.updateControllerOnOff(ControllerDetails.this, userId,
                            deviceId, manualStatus, "MOTOR_ON_OFF", isInternetPresent);
                    String toast;
                    // isActive was set by the command: true after OFF and false after ON.
                    if (isActive) {
                        toast = deviceName + " " + getResources().getString(R.string.switch_off);
                    } else {
                        toast = deviceName + " " + getResources().getString(R.string.switch_on);
                    }

                    smsObject.sendToastSms(ControllerDetails.this, toast);
                    break;
                // Code 502 and every other non-200 code both show the server's message in a
                // warning dialog.
                case 502:
                    new AlertDialogView(this, getResources().getString(R.string.warning), msg).show();
                    break;
                default:
                    new AlertDialogView(this, getResources().getString(R.string.warning), msg).show();
                    break;


            }
        } catch (JSONException e) {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            // A malformed reply shows the parser's exception message.
            new AlertDialogView(this, getResources().getString(R.string.warning), e.getMessage()).show();
        }


    }

    /**
     * Requests the details for the current user, share user and device id; the reply goes to the
     * callback registered on mServiceConnector in getMenuDetails.
     */
    public class getControllerDetails extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_CONTROLLER_DETAILS;
            // Each run replaces mProgressDialog with a new loading dialog, which the reply handler
            // dismisses.
            mProgressDialog = ProgressUtil.showDialog(ControllerDetails.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... mPostData) {
            // Runs off the main thread, with userid sent as a string.
            mServiceConnector.getViewControllerDetails(String.valueOf(userid), subuserid, mDeviceId);
            return null;
        }
    }

    /**
     * Records a motor command on the server. Each run creates its own connector, whose callback
     * routes the reply to getOnOffStatusDetails independently of API_TYPE and of the details
     * connector.
     */
    private class GetONOFFStatus extends AsyncTask<String, Void, Void> {
        private ServiceConnector mOnOffConnector;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GET_ONOFF_STATUS;
            mOnOffConnector = new ServiceConnector();
            mOnOffConnector.registerCallback(new ServiceConnector.ServiceCallBack() {
                @Override
                public void callbackReturn(String mResponse) {
                    getOnOffStatusDetails(mResponse);
                }
            });
        }

        @Override
        protected Void doInBackground(String... params) {
            String userId = String.valueOf(userid);
            // params are device id, manual status, share user id and command text.
            mOnOffConnector.getOnOffStatus(userId, params[0], params[1], params[2], params[3]);
            return null;
        }
    }

    /**
     * Sends the last command over the Wi-Fi socket in the background and handles the reply on the
     * main thread.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(ControllerDetails.this, mSendSocketData);
        }

        @Override
        protected void onPostExecute(String mSocketReceiveMessage) {
            // As in CustomerDevice: a 200 from the controller is recorded on the server when
            // online; any other reply, or none, is shown as a warning.
            String warning = WifiSocket.getReplyWarning(ControllerDetails.this, mSocketReceiveMessage);
            if (warning == null) {
                // Forwards the same command with the current manualStatus to the server, so the
                // change is recorded.
                new GetONOFFStatus().execute(mDeviceId, manualStatus, subuserid, mSendSocketData);
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(ControllerDetails.this, ControllerDetails.this.getString(R.string.warning), warning).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. Setting backpress and clearing the handler then stop the
        // refresh loops and any pending ON animation.
        super.onBackPressed();
        backpress = true;
        handler.removeCallbacksAndMessages(null);
        TYPE = getIntent().getStringExtra("single_device");

        // Both branches open MyDevices and finish; only a SINGLE DEVICE launch adds the fade
        // transition.
        if ("SINGLE DEVICE".equals(TYPE)) {
            Intent iMyDevices = new Intent(
                    ControllerDetails.this, MyDevices.class);
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            startActivity(iMyDevices);
            finish();
        } else {
            Intent iMyDevices = new Intent(
                    ControllerDetails.this, MyDevices.class);
            startActivity(iMyDevices);
            finish();
        }
    }

    /**
     * Every 40 s, while backpress stays false, this refetches the details, reloads the intent
     * extras and posts itself again. The check inside the runnable stops a chain that was already
     * posted when the user leaves.
     */
    private void autoRefresh() {
        if (!(backpress)) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!(backpress)) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        getMenuDetails();
                        getIntents();
                        autoRefresh();
                    }
                }
            }, 40000);
        }

    }

    /**
     * The loop used after the screen has been paused. Every 20 s while backpress is true, it
     * refetches the details without reloading the extras and posts itself again.
     */
    private void autoRefresh1() {
        if ((backpress)) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if ((backpress)) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        getMenuDetails();
                        autoRefresh1();
                    }
                }
            }, 20000);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks that the screen left the foreground, so the next onResume refetches and uses the
        // 20 s loop.
        backpress = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate has backpress false and only starts the 40 s loop,
        // because onCreate already fetched. Later resumes refetch at once and start the 20 s loop.
        if (backpress) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            getMenuDetails();
            autoRefresh1();
        } else if (!backpress) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            autoRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears every pending refresh and the delayed ON animation; onResume starts a loop again
        // when the screen returns.
        handler.removeCallbacksAndMessages(null);
    }
}
