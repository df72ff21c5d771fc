/*
 * Binds a list of controller entries to rows that show the name, the latest controller message,
 * motor and valve images, power lamps and an on/off switch, and opens other screens from row
 * clicks. A switch click stores the row's connection settings through setPreference, then
 * getToggleStatus turns the new state into an MTRON or MTROF command for the callback's doSend,
 * which acts by operation mode. Server requests run in GetONOFFStatus and come back through
 * callbackReturn, which reads the device, status, row and switch state that doSend last saved in
 * fields. Lamp animations run on a per-row handler cleared on every bind and recycle.
 */
package com.smart.drip.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.smart.drip.ControllerDetails;
import com.smart.drip.FaultMessages;
import com.smart.drip.LiveStatus;
import com.smart.drip.QuickSettings;
import com.smart.drip.R;
import com.smart.drip.Report;
import com.smart.drip.SmsNotify;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.LocalJson;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.GroupUnitDetails;
import com.smart.drip.sms.SendSms;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own ServiceConnector callback, so a reply to a request made through
 * mServiceConnector arrives in callbackReturn.
 */
public class RecyclerSingleViewAdapter extends RecyclerView.Adapter<RecyclerSingleViewAdapter.MyViewHolder> implements ServiceConnector.ServiceCallBack {

    Context mContext;
    /**
     * Status passed with the last doSend, "1" alongside MTRON and "0" alongside MTROF;
     * getOnOffStatusDetails stores it in the database after a 200 reply.
     */
    String mStatus = "";
    /**
     * Rows shown, in adapter order; the click handlers and the reply handler index this same list
     * object by position, since the constructor assigns the caller's reference.
     */
    ArrayList<GroupUnitDetails> child_list_single;
    ConnectionDetector mConnectionDetector;
    ServiceConnector mServiceConnector;


    /**
     * Dialog shown by the latest GetONOFFStatus; each new task replaces the reference, and the
     * reply and offline paths dismiss whichever one it holds at that moment.
     */
    ProgressDialog mProgressDialog;
    /**
     * Selects the branch in callbackReturn; only API_GET_ONOFF_STATUS (1) is handled, and both
     * GetONOFFStatus and the offline path set it before a reply is handled.
     */
    public int API_TYPE = 1;
    public final int API_GET_ONOFF_STATUS = 1;
    /**
     * Created on the thread that builds the adapter; the 30 s motor image swap after an MTRON
     * click is posted here, not on a row's lampHandler.
     */
    Handler handler;
    /**
     * Shows the toast messages for switch results and for drip cycle sends.
     */
    SendSms smsObject;
    boolean isActvie = false;
    /**
     * Switch state passed to the last doSend; true picks the switch-off text in the result toast.
     */
    boolean isActive = false;
    /**
     * Last connectivity reading; the constructor, offline toggle clicks, doSend and the 200 reply
     * handler each refresh it.
     */
    boolean isInternetPresent = false;
    /**
     * True from the delayed MTROF of a drip cycle send until just before the follow-up command;
     * while true, a 200 reply shows no switch toast.
     */
    boolean dripCycleStatus;

    String ctrlStatusFlag = "", mOperationMode = "";
    /**
     * mUserCallbackDeviceId and mSubUserId hold the device and sub user of the last doSend, read
     * back when its reply arrives instead of being passed with it.
     */
    String groupName = "", mSubUserId = "", mUserCallbackDeviceId = "", mSendSocketData = "";

    /**
     * mPosition is the row index from the last doSend; the reply handler uses it to name the
     * device in the toast.
     */
    int mChildPosition, mPosition = 0;
    int mGroupPosition = 0;
    int mCurrentPosition = -1;
    public static Activity mActivity;

    /**
     * User id read from preferences in the constructor; sent with every on/off request and passed
     * to the message screen.
     */
    String mUserId;
    CommonMethods mCommonMethods;
    /**
     * Set to "SINGLE DEVICE" on each row click and sent as the single_device extra.
     */
    String TYPE;
    /**
     * The single handler built in the constructor; getToggleStatus routes every switch command
     * through its doSend.
     */
    MyDeviceSMSCallBackSin smsCallBack;
    /**
     * Preference file read during binding for the saved "DeviceNumber" key.
     */
    SharedPreferences sharedpreferences;
    /**
     * Power lamp rows from the database, replaced on every bind; only the first row is read.
     */
    ArrayList<HashMap<String, String>> powerStatus;


    /**
     * Connectivity is read once here. Sends check it again, and toggle clicks while it reads offline.
     */
    public RecyclerSingleViewAdapter(Context context, Activity activity, ArrayList<GroupUnitDetails> unitDetailsList) {

        mContext = context;
        mActivity = activity;
        handler = new Handler();
        child_list_single = unitDetailsList;
        mServiceConnector = new ServiceConnector();
        // Registered before any request can start, so every reply from mServiceConnector reaches
        // callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(mActivity);
        mCommonMethods = new CommonMethods();
        smsObject = new SendSms(mActivity);
        sharedpreferences = context.getSharedPreferences("SharedPreference", Context.MODE_PRIVATE);

        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        mUserId = PreferenceConnector.readString(context, "user_id", "");


        // Sends commands according to the operation mode it is given and opens the call, report
        // and fault screens; getToggleStatus is the caller of doSend shown here.
        smsCallBack = new MyDeviceSMSCallBackSin() {

            /**
             * Method used to call mobile
             * @param mobileNumber
             */
            public void doCall(String mobileNumber) {

                // Goes through callPhone, which asks for the call permission first when it is
                // missing.
                callPhone(mobileNumber);
            }

            /**
             * Method used to call sigle device report
             * @param mDeviceId
             */
            public void doReport(String mDeviceId) {
                // Opens the report screen for the given device id, the same screen the row's
                // report area opens.
                Intent intent = new Intent(mActivity, Report.class);
                intent.putExtra("DeviceID", mDeviceId);
                mActivity.startActivity(intent);
            }

            public void doGraph(String mDeviceId) {
            }

            public void doStandalone(String mDeviceId) {
            }

            @Override
            public void doValueStatus(String mDeviceId) {

            }

            @Override
            public void doRedirectFaultPage(String mUserDeviceId, String mUserId, String mSubUserId) {
                // Opens the fault message screen with the user device, user and sub user ids as
                // extras.
                Intent intent = new Intent(mActivity, FaultMessages.class);
                intent.putExtra("userDeviceId", mUserDeviceId);
                intent.putExtra("userId", mUserId);
                intent.putExtra("subUserId", mSubUserId);
                mActivity.startActivity(intent);
            }

            @Override
            public void doSend(String mNumber, String mMesaage, String status, String userDeviceId, String mDeviceStatus, String subUserId, String operationMode, int position, boolean isActvie, String ctrFlagStatus, String mControllerStatus) {
                // Re-reads connectivity and saves the command's device, status, sub user, row and
                // switch state in fields, because getOnOffStatusDetails reads them from there when
                // the reply arrives rather than taking them as arguments.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                mUserCallbackDeviceId = userDeviceId;
                mStatus = mDeviceStatus;
                mSubUserId = subUserId;
                mPosition = position;
                isActive = isActvie;
                PreferenceConnector.readString(mContext, "MessageCode", "");
                mSendSocketData = mMesaage;

                // Takes at most the first 14 characters of the latest controller message;
                // "dripcyclecount=3" gives "dripcyclecount", which selects the drip cycle sequence
                // below, while a shorter text is kept whole and can only match if it is exactly
                // that word.
                String first14Characters = mControllerStatus.length() >= 14 ? mControllerStatus.substring(0, 14) : mControllerStatus;
                Log.i("mOperationMode=", operationMode);
                // Voice call mode hands the controller's number to CommonMethods and sends no
                // server request.
                if (operationMode.equals(mActivity.getString(R.string.voicecall))) {
                    mCommonMethods.voiceCallOperationMode(mActivity, mNumber);
                } else if (operationMode.equals(mActivity.getString(R.string.sms))) {

                    // Connectivity is checked once more right before choosing between a server
                    // request and the offline path.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();

                    if (isInternetPresent) {

                        // In drip cycle mode the motor is switched off first, then the requested command is sent
                        if (ctrFlagStatus.equals("1") && mStatus.equals("1") && first14Characters.equals("dripcyclecount")) {

                            // After 500 ms this raises dripCycleStatus, so a reply to this MTROF
                            // that arrives before the follow-up shows no switch toast, then shows
                            // the drip cycle notice and sends MTROF with status "0".
                            new android.os.Handler().postDelayed(new Runnable() {
                                public void run() {
                                    dripCycleStatus = true;
                                    smsObject.sendToastSms(mActivity, "Motor OFF message followed by motor ON");
                                    new GetONOFFStatus().execute(userDeviceId, "0", subUserId, "MTROF");
                                }
                            }, 500);


                            // The requested command follows 6000 ms after the click, so 5.5 s
                            // after the MTROF. It carries the values passed to this doSend, so
                            // another toggle inside that window does not change what is sent here.
                            new android.os.Handler().postDelayed(new Runnable() {
                                public void run() {
                                    dripCycleStatus = false;
                                    new GetONOFFStatus().execute(userDeviceId, mDeviceStatus, subUserId, mMesaage);
                                }
                            }, 6000);

                        } else if (ctrFlagStatus.equals("1") && mStatus.equals("0") && first14Characters.equals("dripcyclecount")) {

                            // Same two-step sequence and timing as the branch above, for a drip
                            // cycle command whose status is "0".
                            new android.os.Handler().postDelayed(new Runnable() {
                                public void run() {
                                    dripCycleStatus = true;
                                    smsObject.sendToastSms(mActivity, "Motor OFF message followed by motor ON");
                                    new GetONOFFStatus().execute(userDeviceId, "0", subUserId, "MTROF");
                                }
                            }, 500);


                            new android.os.Handler().postDelayed(new Runnable() {
                                public void run() {
                                    dripCycleStatus = false;
                                    new GetONOFFStatus().execute(userDeviceId, mDeviceStatus, subUserId, mMesaage);
                                }
                            }, 6000);

                        } else {

                            // Any other online SMS-mode command is sent at once with the device,
                            // status and sub user just saved in fields, which equal this call's
                            // arguments.
                            new GetONOFFStatus().execute(mUserCallbackDeviceId, mStatus, mSubUserId, mMesaage);

                        }

                    } else {

                        // With no connection, the progress dialog left by an earlier request is
                        // closed first; it is null until a first request has run.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }

                        // Offline with status flag "1" and status "1", the command is still handed
                        // to GetONOFFStatus after 6000 ms, using the values passed to this call.
                        if (ctrFlagStatus.equals("1") && mStatus.equals("1")) {

                            new android.os.Handler().postDelayed(new Runnable() {
                                public void run() {
                                    new GetONOFFStatus().execute(userDeviceId, mDeviceStatus, subUserId, mMesaage);
                                }
                            }, 6000);

                        } else {
                            // Every other offline command feeds the JSON from LocalJson to
                            // callbackReturn as if it were the server's reply, so the same 200 or
                            // warning handling applies.
                            API_TYPE = 1;
                            String mStatusResponse = LocalJson.getControllerStatus();
                            callbackReturn(mStatusResponse);
                        }
                    }

                } else if (operationMode.equals(mActivity.getString(R.string.wap)) || operationMode.equals(mActivity.getString(R.string.wps))) {
                    new SendSocketData().execute();
                }
            }


        };


    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from list_single_cons without attaching it to the parent, since the
        // RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_single_cons, parent, false);

        return new MyViewHolder(itemView);
    }


    /**
     * Holds a row's views, looked up once when the row is created, and the handler that runs that
     * row's lamp animations.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView img_quick_menu_single;

        AppCompatTextView txt_controller_name_single, txt_zone_name,macadress;

        ConstraintLayout lin_view;

        LabeledSwitch toggle_single;
        RelativeLayout rel_report;

        AppCompatImageView img_red_single;
        AppCompatImageView ivLatestMsg;
        AppCompatImageView img_yellow_single;
        AppCompatImageView img_blue_single;
        GifImageView gif_controller;

        AppCompatImageView img_power_single;
        GifImageView gif_red;
        GifImageView gif_yellow;
        GifImageView gif_blue;


        ImageView img_motor;
        ImageView isValveOff;
        ImageView Quick_settings;
        GifImageView motorOn;
        GifImageView ivValveOn;
        /**
         * One handler per row, so binding and recycling can cancel exactly this row's lamp
         * runnables without touching other rows.
         */
        final Handler lampHandler = new Handler();



        public MyViewHolder(View view) {
            super(view);

            txt_controller_name_single = view.findViewById(R.id.txt_con_name_single);
            lin_view = view.findViewById(R.id.lin_view_single);
            txt_zone_name = view.findViewById(R.id.txt_zone_name);
            toggle_single = view.findViewById(R.id.toggle_single_unit);
            rel_report = view.findViewById(R.id.rel_report);

            ivLatestMsg = (AppCompatImageView) view.findViewById(R.id.ivLatestSms);


            img_red_single = (AppCompatImageView) view.findViewById(R.id.sin_img_red);
            img_yellow_single = (AppCompatImageView) view.findViewById(R.id.sin_img_yellow);
            img_blue_single = (AppCompatImageView) view.findViewById(R.id.sin_img_blue);
            img_power_single = (AppCompatImageView) view.findViewById(R.id.sin_img_power);

            gif_red = (GifImageView) view.findViewById(R.id.sin_gif_red);
            gif_yellow = (GifImageView) view.findViewById(R.id.sin_gif_yellow);
            gif_blue = (GifImageView) view.findViewById(R.id.sin_gif_blue);

            gif_controller = (GifImageView) view.findViewById(R.id.img_controller);
            // The controller image is set once here; binding never changes it.
            gif_controller.setImageResource(R.drawable.controller2);

            motorOn = (GifImageView) view.findViewById(R.id.iv_motor_on_sin);
            ivValveOn = (GifImageView) view.findViewById(R.id.iv_valve_on_sin);
            img_motor = (ImageView) view.findViewById(R.id.sin_ui_motor_off);
            isValveOff = (ImageView) view.findViewById(R.id.ivValve_sin);

            Quick_settings = (ImageView) view.findViewById(R.id.img_quick_menu_single);
            macadress = (AppCompatTextView) view.findViewById(R.id.extra);

        }


    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        Log.d("Control_latest_msg", "Result :" + child_list_single.get(position).getCtrlLatestMsg());
        // Shows the latest controller message; clicking the text opens a dialog built from the
        // same row's message fields.
        holder.macadress.setText(child_list_single.get(position).getCtrlLatestMsg());

        holder.macadress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog mDialog;
                mDialog = new Dialog(mContext);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mDialog.setContentView(R.layout.dialog_msg);
                // Back and outside touches do not close the dialog; the OK listener below is the
                // only way to dismiss it.
                mDialog.setCancelable(false);
                mDialog.show();
                TextView tvOk = (TextView) mDialog.findViewById(R.id.tv_ok);
                TextView tvMsg = (TextView) mDialog.findViewById(R.id.tv_msg);

                if (tvMsg.equals("")) {
                    tvMsg.setText(Html.fromHtml("<font color=#545454>" + (child_list_single.get(position).getCtrlLatestMsg()) + "</font>"));

                } else {
                    tvMsg.setText(Html.fromHtml("<font color=#545454>" + (child_list_single.get(position).getMsgDesc()) + (child_list_single.get(position).getCtrlLatestMsg()) + "</font>"));

                }

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });


            }
        });
        holder.ivLatestMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the message list for this row's device, always with sub user "0" from this
                // adapter.
                Intent intent = new Intent(mContext, SmsNotify.class);
                intent.putExtra("userDeviceId", String.valueOf(child_list_single.get(position).getUserDeviceId()));
                intent.putExtra("userId", String.valueOf(mUserId));
                intent.putExtra("subUserId", "0");
                mActivity.startActivity(intent);

            }
        });



        // A row without a device name shows its device id; the zone number is set only when a name
        // exists.
        if(child_list_single.get(position).getDeviceName().isEmpty()){

            holder.txt_controller_name_single.setText(child_list_single.get(position).getDeviceId());

        } else {
                holder.txt_zone_name.setText(child_list_single.get(position).getZoneNo());
                holder.txt_controller_name_single.setText(child_list_single.get(position).getDeviceName());
        }




        holder.lin_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the row's connection settings, ids, operation mode and latest message to
                // the details screen, then finishes the current activity.
                Intent intent = new Intent(mActivity, ControllerDetails.class);
                int mUserDeviceid = child_list_single.get(position).getUserDeviceId();
                int userId = child_list_single.get(position).getUserId();
                TYPE = "SINGLE DEVICE";

                String mSingleDeviceUserDeviceid = String.valueOf(mUserDeviceid);
                String ctrlStatusFlag = child_list_single.get(position).getCtrlStatusFlag();
                String mWAPIP = child_list_single.get(position).getWapIp();
                String mWAPPort = child_list_single.get(position).getWapPort();
                String mWPSIP = child_list_single.get(position).getWpsIp();
                String mWPSPort = child_list_single.get(position).getWpsPort();
                String mOperationMode = child_list_single.get(position).getOperationMode();
                child_list_single.get(position).getDeviceId();
                String mSms = child_list_single.get(position).getCtrlLatestMsg();


                intent.putExtra("single_device", TYPE);
                intent.putExtra("wapIp", mWAPIP);
                intent.putExtra("wapPort", mWAPPort);
                intent.putExtra("wpsIp", mWPSIP);
                intent.putExtra("wpsPort", mWPSPort);
                intent.putExtra("operationMode", mOperationMode);
                intent.putExtra("ctrlFlagStatus", ctrlStatusFlag);
                intent.putExtra("userDeviceId", mSingleDeviceUserDeviceid);
                intent.putExtra("subUserId", "0");
                intent.putExtra("reportUserId", mUserId);
                intent.putExtra("userId", userId);
                intent.putExtra("position", position);
                intent.putExtra("sms",mSms);

                mActivity.startActivity(intent);
                mActivity.finish();
            }

        });


        // The switch starts on only when the row has a SIM number and status "1"; such rows show
        // the running motor and valve images, all others the stopped images with the off colours.
        if (!child_list_single.get(position).getSimNumber().equals("") && child_list_single.get(position).getStatus().equals("1")) {

            holder.toggle_single.setOn(true);

            holder.toggle_single.setColorOn(mContext.getResources().getColor(R.color.toggle_color_on));
            holder.toggle_single.setColorBorder(mContext.getResources().getColor(R.color.toggle_color_on));
            holder.img_motor.setVisibility(View.GONE);
            holder.isValveOff.setVisibility(View.GONE);
            holder.motorOn.setVisibility(View.VISIBLE);
            holder.ivValveOn.setVisibility(View.VISIBLE);
            holder.motorOn.setImageResource(R.drawable.ui_motor2);
            holder.ivValveOn.setImageResource(R.drawable.valve_final);


        } else {

            holder.toggle_single.setOn(false);
            holder.motorOn.setVisibility(View.GONE);
            holder.ivValveOn.setVisibility(View.GONE);
            holder.img_motor.setVisibility(View.VISIBLE);
            holder.isValveOff.setVisibility(View.VISIBLE);
            holder.toggle_single.setColorOn(mContext.getResources().getColor(R.color.toggle_color_off));
            holder.toggle_single.setColorBorder(mContext.getResources().getColor(R.color.toggle_color_off));

        }


        // Images and colours change as soon as the command is handed on; they do not wait for the
        // reply.
        holder.toggle_single.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // An offline flag is checked again, so a connection that returns is seen.
                // doSend checks again itself and saves a command given while offline.
                if (!isInternetPresent) {
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                }
                if (isInternetPresent) {
                    int mPosition = holder.getAdapterPosition();
                    // Must run before getToggleStatus, because it sets mOperationMode, which
                    // getToggleStatus passes on to doSend.
                    setPreference(child_list_single, mPosition);
                    mChildPosition = position;
                    System.out.println("childPosition=" + position);
                    String mPhoneTo = child_list_single.get(position).getSimNumber();
                    String mDeviceId = String.valueOf(child_list_single.get(position).getUserDeviceId());
                    String mCtrlMsg = child_list_single.get(position).getCtrlLatestMsg();
                    ctrlStatusFlag = child_list_single.get(position).getCtrlStatusFlag();
                    LabeledSwitch labeledSwitch = (LabeledSwitch) view;
                    // The switch state read after the click picks the command: on gives status
                    // "0", which getToggleStatus turns into MTROF, and off gives "1" and MTRON.
                    isActvie = labeledSwitch.isOn();
                    if (labeledSwitch.isOn()) {

                        holder.toggle_single.setColorOn(mContext.getResources().getColor(R.color.toggle_color_off));
                        holder.toggle_single.setColorBorder(mContext.getResources().getColor(R.color.toggle_color_off));

                        holder.toggle_single.setOn(true);
                        holder.motorOn.setVisibility(View.GONE);
                        holder.ivValveOn.setVisibility(View.GONE);
                        holder.img_motor.setVisibility(View.VISIBLE);
                        holder.isValveOff.setVisibility(View.VISIBLE);

                        // Normalises the status flag so that doSend compares exactly "1" or "0".
                        if (child_list_single.get(position).getCtrlStatusFlag().equals("1")) {

                            ctrlStatusFlag = "1";

                        } else {
                            ctrlStatusFlag = "0";
                        }


                        getToggleStatus(mDeviceId, "0", mPhoneTo, "0", position, isActvie, ctrlStatusFlag, mCtrlMsg);

                    } else {

                        holder.toggle_single.setColorOn(mContext.getResources().getColor(R.color.toggle_color_on));
                        holder.toggle_single.setColorBorder(mContext.getResources().getColor(R.color.toggle_color_on));
                        holder.toggle_single.setOn(false);
                        // After sending MTRON the stopped views stay visible, with the motor view
                        // changed to motor_on_single until the delayed swap below.
                        getToggleStatus(mDeviceId, "1", mPhoneTo, "0", position, isActvie, ctrlStatusFlag, mCtrlMsg);

                        holder.img_motor.setVisibility(View.VISIBLE);
                        holder.isValveOff.setVisibility(View.VISIBLE);
                        holder.img_motor.setImageResource(R.drawable.motor_on_single);

                        // 30000 ms after the click the stopped images are hidden and the running
                        // motor and valve images shown, whatever the reply was.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                holder.img_motor.setVisibility(View.GONE);
                                holder.isValveOff.setVisibility(View.GONE);
                                holder.motorOn.setVisibility(View.VISIBLE);
                                holder.ivValveOn.setVisibility(View.VISIBLE);
                                holder.motorOn.setImageResource(R.drawable.ui_motor2);
                                holder.ivValveOn.setImageResource(R.drawable.valve_final);


                            }
                        }, 30000);


                    }
                } else {
                    // When the refreshed reading still says offline, no command is sent and no
                    // image changes.
                    Toast.makeText(mContext, "Internet Connection appears to be offline", Toast.LENGTH_SHORT).show();
                }

            }
        });




        // Live status opens only when the SIM number is neither empty nor the text "null".
        holder.gif_controller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!child_list_single.get(position).getSimNumber().equals("") && !child_list_single.get(position).getSimNumber().equals("null")) {
                    Intent intent = new Intent(mActivity, LiveStatus.class);
                    intent.putExtra("controllerId", String.valueOf(child_list_single.get(position).getUserDeviceId()));
                    intent.putExtra("userType", "OWN");
                    intent.putExtra("subUserId", "0");
                    intent.putExtra("status",child_list_single.get(position).getStatus());
                    mActivity.startActivity(intent);
                }

            }
        });

        holder.Quick_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String mDeviceId = String.valueOf(child_list_single.get(position).getUserDeviceId());

                // Opens quick settings for this device with userId "OWN" and sub user "0".
                Intent intent = new Intent(mActivity, QuickSettings.class);
                intent.putExtra("userDeviceId", mDeviceId);
                intent.putExtra("userId", "OWN");
                intent.putExtra("subUserId", "0");
                mActivity.startActivity(intent);


            }
        });


        // The lamp runnables below post to this row's own handler, so a rebind cancels the old ones.
        final Handler handler = holder.lampHandler;
        // Passing null removes every callback and message queued on this handler, so no runnable
        // from the previous bind survives.
        handler.removeCallbacksAndMessages(null);
        try{
            powerStatus = new ArrayList<>();
            /*Getting Saved Device Number Key*/
            String deviceNumber = sharedpreferences.getString("DeviceNumber", null);

            // Reads power rows for the device number saved in preferences; only the first row's
            // powerStatus, phase and sim_number values are used.
            powerStatus = DataBaseHelper.getPowerStatus(mContext, deviceNumber);


            // With no stored rows, the lamps follow the row's motor status text instead.
            if (powerStatus.size() > 0) {

                String powerStatusvalue = powerStatus.get(0).get("powerStatus");
                String phaseValue = powerStatus.get(0).get("phase");
                String Sim_Number = powerStatus.get(0).get("sim_number");


                // Power "1" and phase "3" light all three phase lamps, but only on the row whose
                // SIM number matches the stored one; every other row gets the emergency image and
                // unlit lamps.
                if (powerStatusvalue.equals("1") && phaseValue.equals("3") && child_list_single.get(position).getSimNumber().equals(Sim_Number)) {

                    // Two self-reposting runnables drive the lamps: this one sets all three to the
                    // off image every 1000 ms starting at 1 s, the next sets the power and phase
                    // images every 500 ms starting at 0.5 s, so both run at 1000 ms. Both keep
                    // going until this handler is cleared.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            holder.img_red_single.setVisibility(View.VISIBLE);
                            holder.img_yellow_single.setVisibility(View.VISIBLE);
                            holder.img_blue_single.setVisibility(View.VISIBLE);
                            handler.postDelayed(this, 1000);
                            holder.img_red_single.setImageResource(R.drawable.ic_phase_indicator_off);
                            holder.img_yellow_single.setImageResource(R.drawable.ic_phase_indicator_off);
                            holder.img_blue_single.setImageResource(R.drawable.ic_phase_indicator_off);
                        }
                    }, 1000);

                    // Three phase: red, yellow and blue each get their own lit image, and the
                    // power image is set to ic_power.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            holder.img_red_single.setVisibility(View.VISIBLE);
                            holder.img_yellow_single.setVisibility(View.VISIBLE);
                            holder.img_blue_single.setVisibility(View.VISIBLE);
                            handler.postDelayed(this, 500);
                            holder.img_power_single.setImageResource(R.drawable.ic_power);
                            holder.img_red_single.setImageResource(R.drawable.ic_phase_indicator);
                            holder.img_yellow_single.setImageResource(R.drawable.ic_phase_indicator_two);
                            holder.img_blue_single.setImageResource(R.drawable.ic_phase_indicator_three);
                        }
                    }, 500);

                } else if (powerStatusvalue.equals("1") && phaseValue.equals("2") && child_list_single.get(position).getSimNumber().equals(Sim_Number)) {


                    // Two phase uses the same timing, but the yellow lamp keeps the off image
                    // while red and blue are lit.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            holder.img_red_single.setVisibility(View.VISIBLE);
                            holder.img_yellow_single.setVisibility(View.VISIBLE);
                            holder.img_blue_single.setVisibility(View.VISIBLE);
                            handler.postDelayed(this, 1000);
                            holder.img_red_single.setImageResource(R.drawable.ic_phase_indicator_off);
                            holder.img_yellow_single.setImageResource(R.drawable.ic_phase_indicator_off);
                            holder.img_blue_single.setImageResource(R.drawable.ic_phase_indicator_off);
                        }
                    }, 1000);

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            holder.img_red_single.setVisibility(View.VISIBLE);
                            holder.img_yellow_single.setVisibility(View.VISIBLE);
                            holder.img_blue_single.setVisibility(View.VISIBLE);
                            handler.postDelayed(this, 500);
                            holder.img_power_single.setImageResource(R.drawable.ic_power);
                            holder.img_red_single.setImageResource(R.drawable.ic_phase_indicator);
                            holder.img_yellow_single.setImageResource(R.drawable.ic_phase_indicator_off);
                            holder.img_blue_single.setImageResource(R.drawable.ic_phase_indicator_three);
                        }
                    }, 500);

                } else {
                    // Power off, another phase count or another SIM gives the emergency power
                    // image and all lamps off, and posts nothing.
                    holder.img_power_single.setImageResource(R.drawable.ic_power_emergency);
                    holder.img_red_single.setImageResource(R.drawable.ic_phase_indicator_off);
                    holder.img_yellow_single.setImageResource(R.drawable.ic_phase_indicator_off);
                    holder.img_blue_single.setImageResource(R.drawable.ic_phase_indicator_off);
                }

            } else {
                // The exact text "3 PHASE" or "2 PHASE" picks the same animations as phase "3" and
                // "2" above; any other text gives the emergency image.
                if (child_list_single.get(position).getMotorStatus().equals("3 PHASE")) {

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            holder.img_red_single.setVisibility(View.VISIBLE);
                            holder.img_yellow_single.setVisibility(View.VISIBLE);
                            holder.img_blue_single.setVisibility(View.VISIBLE);
                            handler.postDelayed(this, 1000);
                            holder.img_red_single.setImageResource(R.drawable.ic_phase_indicator_off);
                            holder.img_yellow_single.setImageResource(R.drawable.ic_phase_indicator_off);
                            holder.img_blue_single.setImageResource(R.drawable.ic_phase_indicator_off);
                        }
                    }, 1000);

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            holder.img_red_single.setVisibility(View.VISIBLE);
                            holder.img_yellow_single.setVisibility(View.VISIBLE);
                            holder.img_blue_single.setVisibility(View.VISIBLE);
                            handler.postDelayed(this, 500);
                            holder.img_power_single.setImageResource(R.drawable.ic_power);
                            holder.img_red_single.setImageResource(R.drawable.ic_phase_indicator);
                            holder.img_yellow_single.setImageResource(R.drawable.ic_phase_indicator_two);
                            holder.img_blue_single.setImageResource(R.drawable.ic_phase_indicator_three);
                        }
                    }, 500);

                } else if (child_list_single.get(position).getMotorStatus().equals("2 PHASE")) {

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            holder.img_red_single.setVisibility(View.VISIBLE);
                            holder.img_yellow_single.setVisibility(View.VISIBLE);
                            holder.img_blue_single.setVisibility(View.VISIBLE);
                            handler.postDelayed(this, 1000);
                            holder.img_red_single.setImageResource(R.drawable.ic_phase_indicator_off);
                            holder.img_yellow_single.setImageResource(R.drawable.ic_phase_indicator_off);
                            holder.img_blue_single.setImageResource(R.drawable.ic_phase_indicator_off);
                        }
                    }, 1000);


                    handler.postDelayed(new Runnable() {
                        public void run() {
                            holder.img_red_single.setVisibility(View.VISIBLE);
                            holder.img_yellow_single.setVisibility(View.VISIBLE);
                            holder.img_blue_single.setVisibility(View.VISIBLE);
                            handler.postDelayed(this, 500);
                            holder.img_power_single.setImageResource(R.drawable.ic_power);
                            holder.img_red_single.setImageResource(R.drawable.ic_phase_indicator);
                            holder.img_yellow_single.setImageResource(R.drawable.ic_phase_indicator_off);
                            holder.img_blue_single.setImageResource(R.drawable.ic_phase_indicator_three);
                        }
                    }, 500);

                } else {
                    holder.img_power_single.setImageResource(R.drawable.ic_power_emergency);
                    holder.img_red_single.setImageResource(R.drawable.ic_phase_indicator_off);
                    holder.img_yellow_single.setImageResource(R.drawable.ic_phase_indicator_off);
                    holder.img_blue_single.setImageResource(R.drawable.ic_phase_indicator_off);

                }
            }
        }catch (Exception e){
            // Any exception during the lookup, such as a missing map value making equals throw,
            // falls back to the motor status text exactly as the empty case does.
            e.printStackTrace();

            if (child_list_single.get(position).getMotorStatus().equals("3 PHASE")) {

                handler.postDelayed(new Runnable() {
                    public void run() {
                        holder.img_red_single.setVisibility(View.VISIBLE);
                        holder.img_yellow_single.setVisibility(View.VISIBLE);
                        holder.img_blue_single.setVisibility(View.VISIBLE);
                        handler.postDelayed(this, 1000);
                        holder.img_red_single.setImageResource(R.drawable.ic_phase_indicator_off);
                        holder.img_yellow_single.setImageResource(R.drawable.ic_phase_indicator_off);
                        holder.img_blue_single.setImageResource(R.drawable.ic_phase_indicator_off);
                    }
                }, 1000);

                handler.postDelayed(new Runnable() {
                    public void run() {
                        holder.img_red_single.setVisibility(View.VISIBLE);
                        holder.img_yellow_single.setVisibility(View.VISIBLE);
                        holder.img_blue_single.setVisibility(View.VISIBLE);
                        handler.postDelayed(this, 500);
                        holder.img_power_single.setImageResource(R.drawable.ic_power);
                        holder.img_red_single.setImageResource(R.drawable.ic_phase_indicator);
                        holder.img_yellow_single.setImageResource(R.drawable.ic_phase_indicator_two);
                        holder.img_blue_single.setImageResource(R.drawable.ic_phase_indicator_three);
                    }
                }, 500);

            } else if (child_list_single.get(position).getMotorStatus().equals("2 PHASE")) {

                handler.postDelayed(new Runnable() {
                    public void run() {
                        holder.img_red_single.setVisibility(View.VISIBLE);
                        holder.img_yellow_single.setVisibility(View.VISIBLE);
                        holder.img_blue_single.setVisibility(View.VISIBLE);
                        handler.postDelayed(this, 1000);
                        holder.img_red_single.setImageResource(R.drawable.ic_phase_indicator_off);
                        holder.img_yellow_single.setImageResource(R.drawable.ic_phase_indicator_off);
                        holder.img_blue_single.setImageResource(R.drawable.ic_phase_indicator_off);
                    }
                }, 1000);


                handler.postDelayed(new Runnable() {
                    public void run() {
                        holder.img_red_single.setVisibility(View.VISIBLE);
                        holder.img_yellow_single.setVisibility(View.VISIBLE);
                        holder.img_blue_single.setVisibility(View.VISIBLE);
                        handler.postDelayed(this, 500);
                        holder.img_power_single.setImageResource(R.drawable.ic_power);
                        holder.img_red_single.setImageResource(R.drawable.ic_phase_indicator);
                        holder.img_yellow_single.setImageResource(R.drawable.ic_phase_indicator_off);
                        holder.img_blue_single.setImageResource(R.drawable.ic_phase_indicator_three);
                    }
                }, 500);

            }else{
                holder.img_power_single.setImageResource(R.drawable.ic_power_emergency);
                holder.img_red_single.setImageResource(R.drawable.ic_phase_indicator_off);
                holder.img_yellow_single.setImageResource(R.drawable.ic_phase_indicator_off);
                holder.img_blue_single.setImageResource(R.drawable.ic_phase_indicator_off);
            }
        }



        // Opens the report screen for this row's device.
        holder.rel_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mDeviceId = String.valueOf(child_list_single.get(position).getUserDeviceId());
                Intent intent = new Intent(mActivity, Report.class);
                intent.putExtra("DeviceID", mDeviceId);
                mActivity.startActivity(intent);
            }
        });

    }








    @Override
    public int getItemCount() {
        // The count follows the list's current size, so whoever changes the list must notify the
        // adapter for the rows to match.
        return child_list_single.size();
    }

    @Override
    public void onViewRecycled(MyViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops the lamp runnables so they no longer change a holder that is waiting to be reused.
        holder.lampHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Maps status "0" to MTROF and any other status to MTRON, then calls doSend with the operation
     * mode setPreference stored last; the status itself passes through as doSend's device status.
     */
    private void getToggleStatus(String id, String status, String number, String subUserId, int position, boolean isActive, String ctrlStatusFlag, String mControllerStatus) {

        if (status.equals("0")) {

            smsCallBack.doSend(number, "MTROF", "", id, status, subUserId, mOperationMode, position, isActive, ctrlStatusFlag, mControllerStatus);
        } else {

            smsCallBack.doSend(number, "MTRON", "", id, status, subUserId, mOperationMode, position, isActive, ctrlStatusFlag, mControllerStatus);
        }

    }


    /**
     * Set Preference for sms
     * 0 - "VOICECALL"
     * 1 - "SMS"
     * 2 - "WPS"
     * 3 - "WAP"
     * 4 - "VOICECALL"
     * 9 - "SMS" with rest mode
     *
     * @param mChildrens
     * @param mPositions
     */
    private void setPreference(ArrayList<GroupUnitDetails> mChildrens, int mPositions) {
        String mWAPIP = "", mWAPPort = "", mWPSIP = "", mWPSPort = "",mNumber = "";
        mWAPIP = mChildrens.get(mPositions).getWapIp();
        mWAPPort = mChildrens.get(mPositions).getWapPort();
        mWPSIP = mChildrens.get(mPositions).getWpsIp();
        mWPSPort = mChildrens.get(mPositions).getWpsPort();
        String mODEMODE = mChildrens.get(mPositions).getOperationMode();
        String mUserDeviceid = String.valueOf(mChildrens.get(mPositions).getUserDeviceId());
        mNumber = mChildrens.get(mPositions).getSimNumber();
        mChildrens.get(mPositions).getDeviceId();

        boolean restMode = false;
        // operationActionMode is true only for code "0"; codes "0" and "4" both give the voice
        // call mode, "1" and "9" the SMS mode, and only "9" sets restMode.
        switch (mODEMODE) {
            case "0":
                mOperationMode = mActivity.getString(R.string.voicecall);
                PreferenceConnector.writeBoolean(mActivity, "operationActionMode", true);
                break;
            case "1":
                mOperationMode = mActivity.getString(R.string.sms);
                PreferenceConnector.writeBoolean(mActivity, "operationActionMode", false);
                break;
            case "2":
                mOperationMode = mActivity.getString(R.string.wps);
                PreferenceConnector.writeBoolean(mActivity, "operationActionMode", false);
                break;
            case "3":
                mOperationMode = mActivity.getString(R.string.wap);
                PreferenceConnector.writeBoolean(mActivity, "operationActionMode", false);
                break;
            case "4":
                mOperationMode = mActivity.getString(R.string.voicecall);
                PreferenceConnector.writeBoolean(mActivity, "operationActionMode", false);
                break;
            case "9":
                mOperationMode = mActivity.getString(R.string.sms);
                PreferenceConnector.writeBoolean(mActivity, "operationActionMode", false);
                restMode = true;
                break;
            // An unknown code writes no operationActionMode and keeps mOperationMode from the
            // previous call; for example "5" on the first click leaves it at "", later it keeps
            // the mode of the last switched row.
            default:
                break;

        }

        // Writes this row's addresses, mode, restMode, SIM number and device id, with owner values
        // "0" and "OWN", to preferences.
        PreferenceConnector.writeString(mActivity, "wapIp", mWAPIP);
        PreferenceConnector.writeString(mActivity, "wapPort", mWAPPort);
        PreferenceConnector.writeString(mActivity, "wpsIp", mWPSIP);
        PreferenceConnector.writeString(mActivity, "wpsPort", mWPSPort);
        PreferenceConnector.writeString(mActivity, "operationMode", mOperationMode);
        PreferenceConnector.writeBoolean(mActivity, "restMode", restMode);
        PreferenceConnector.writeString(mActivity, "controllerSimNumber", mNumber);
        PreferenceConnector.writeString(mActivity, "controllerId", mUserDeviceid);
        PreferenceConnector.writeString(mActivity, "shareUserId", "0");
        PreferenceConnector.writeString(mActivity, "shareUserId", "0");
        PreferenceConnector.writeString(mActivity, "controllerType", "OWN");


    }


    /**
     * Without CALL_PHONE permission it only asks for it with request code 123 and places no call,
     * so the call has to be triggered again once granted; with permission it starts ACTION_CALL on
     * a tel: URI.
     */
    public void callPhone(String phone) {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CALL_PHONE},
                    123);
        } else {
            mActivity.startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + phone)));
        }

    }


    /**
     * Receives ServiceConnector replies and the offline local JSON; with API_TYPE 1 the text goes
     * to getOnOffStatusDetails, and any other value is ignored.
     */
    @Override
    public void callbackReturn(String result) {

        switch (API_TYPE) {

            case API_GET_ONOFF_STATUS:


                getOnOffStatusDetails(result);
                break;


        }

    }

    private void getOnOffStatusDetails(String result) {

        StartApplication mApplication = new StartApplication();
        try {

            JSONObject jsonObject = new JSONObject(result);
            // The code and message key names come from StartApplication; getInt and getString
            // throw JSONException when a key is missing.
            final int code = jsonObject.getInt(mApplication.code);
            String message = jsonObject.getString(mApplication.message);

            // A 200 reply records the status saved by doSend in the database under MOTOR_ON_OFF
            // with a fresh connectivity reading, then toasts the switch result.
            if (code == 200) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                String mUserId = PreferenceConnector.readString(mActivity, "user_id", "");
                String mUserDeviceId = mUserCallbackDeviceId;
                String mStatus1 = mStatus;
                isInternetPresent = mConnectionDetector.isConnectingToInternet();

                DataBaseHelper.updateControllerOnOff(mActivity, mUserId, mUserDeviceId, mStatus1, "MOTOR_ON_OFF", isInternetPresent);
                String mSms = "Switch ";
                // The toast names the device by name, or by device id when the name is empty,
                // using the row index doSend saved.
                String mControllerId = child_list_single.get(mPosition).getDeviceName();

                if (mControllerId.equals("")) {

                    mControllerId  = child_list_single.get(mPosition).getDeviceId();
                }

                // No toast during a drip cycle's MTROF window; otherwise isActive true means the
                // switch read on at the click and MTROF was sent, so the off text is shown.
                if (!dripCycleStatus) {

                    if (isActive) {
                        mSms = mControllerId + " "+mContext.getResources().getString(R.string.switch_off);
                        smsObject.sendToastSms(mActivity, mSms);

                    } else {
                        mSms = mControllerId + " "+mContext.getResources().getString(R.string.switch_on);
                        smsObject.sendToastSms(mActivity, mSms);

                    }

                }

            } else if (code == 502) {

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // 502 and every other non-200 code close the progress dialog and show the server's
                // message in a warning dialog.
                AlertDialogView mAlertDialogView = new AlertDialogView(mActivity, mContext.getResources().getString(R.string.warning), message);
                mAlertDialogView.show();
            } else {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                AlertDialogView mAlertDialogView = new AlertDialogView(mActivity, mContext.getResources().getString(R.string.warning), message);
                mAlertDialogView.show();

            }
        } catch (JSONException e) {
            // Unparsable text or a missing code or message key lands here and shows the exception
            // message as a warning.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            AlertDialogView mAlertDialogView = new AlertDialogView(mActivity, mContext.getResources().getString(R.string.warning), e.getMessage());
            mAlertDialogView.show();
        }

    }


    /**
     * Sends one on/off request; the parameters are user device id, status, sub user id and
     * command, in that order.
     */
    private class GetONOFFStatus extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Runs on the main thread before the request, setting API_TYPE so the reply reaches
            // getOnOffStatusDetails and showing the loading dialog that reply handling dismisses.
            API_TYPE = 1;
            mProgressDialog = ProgressUtil.showDialog(mActivity,mActivity.getString(R.string.loading_message));

        }

        @Override
        protected Void doInBackground(String... params) {

            // Runs off the main thread; no result is returned here, and the reply is handled
            // through the registered callbackReturn instead of onPostExecute.
            mServiceConnector.getOnOffStatus(mUserId, params[0], params[1], params[2], params[3]);

            return null;
        }

    }


    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return null;
        }
    }

    /**
     * Actions the rows trigger; the adapter keeps one implementation of it in smsCallBack.
     */
    public interface MyDeviceSMSCallBackSin {

        /**
         * message is the command text, MTRON or MTROF from getToggleStatus; deviceStatus is the
         * status to record, and mControllerStatus the latest controller message checked for a drip
         * cycle.
         */
        public void doSend(String phoneNumber, String message, String status, String userDeviceId, String deviceStatus, String subUserId, String operationMode, int position, boolean isActvie, String ctrlStatusFlag, String mControllerStatus);

        public void doCall(String phoneNumber);

        public void doReport(String deviceId);

        public void doGraph(String deviceId);

        public void doStandalone(String deviceId);

        public void doValueStatus(String deviceId);

        public void doRedirectFaultPage(String userDeviceId, String userId, String subUserId);


    }


}
