/*
 * Shows the units of one group as a horizontal list of cards and sends motor ON or OFF commands
 * for them. An empty group shows only the add-unit card. One unit gets a single card with its own
 * add button. Two or more units get sized cards followed by the add card. Tapping a switch runs
 * setPreference, which saves the unit's settings and sets mOperationMode, and then
 * getToggleStatus, which picks MTRON or MTROF and calls smsCallBack.doSend. doSend dials the
 * controller, sends the command to the server through GetONOFFStatus, or first writes it to a
 * Wi-Fi socket through SendSocketData; it also stores the target in fields that
 * getOnOffStatusDetails reads when callbackReturn delivers the reply.
 */
package com.smart.drip.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.card.MaterialCardView;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.smart.drip.AddUnit;
import com.smart.drip.ControllerDetails;
import com.smart.drip.ControllerSettings;
import com.smart.drip.FaultMessages;
import com.smart.drip.LiveStatus;
import com.smart.drip.LiveUpdate;
import com.smart.drip.QuickSettings;
import com.smart.drip.R;
import com.smart.drip.Report;
import com.smart.drip.SmsNotify;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.LocalJson;
import com.smart.drip.sms.WifiSocket;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.GroupUnitDetails;
import com.smart.drip.sms.SendSms;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements ServiceCallBack so that the ServiceConnector created in the constructor can hand
 * server replies to callbackReturn. The view holders are inner classes because their constructors
 * read mActivity to measure the screen.
 */
public class RecyclerChildHorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ServiceConnector.ServiceCallBack {
    private Activity mActivity;
    private Context mContext;
    private ServiceConnector mServiceConnector;
    /**
     * Switch state read at the last switch click, or set by the quick-menu dialog's motor entries.
     * It is passed to getToggleStatus as isActive.
     */
    private boolean isActvie = false;
    private ConnectionDetector mConnectionDetector;
    /**
     * The group's units, stored as given. Every binding, click listener and the reply handler
     * index into it by row position. The footer row has no entry here.
     */
    private ArrayList<GroupUnitDetails> child_list;
    /**
     * mChildPosition records the row of the last switch click. It is written only for logging.
     */
    private int mGroupPosition, mChildPosition;
    private CommonMethods mCommonMethods;
    /**
     * Holds the unit's control-status flag as "1" or "0" for the command being sent. Any value
     * other than "1", including an empty string, becomes "0".
     */
    private String ctrlStatusFlag = "";

    /**
     * Selects how callbackReturn treats a reply. It starts at API_GET_ONOFF_STATUS, and the shown
     * code only ever sets it to that same value.
     */
    public int API_TYPE = 1;
    public final int API_GET_ONOFF_STATUS = 1;
    /**
     * Progress dialog created in GetONOFFStatus.onPreExecute. Every reply branch, the JSON error
     * branch and the socket-warning path check it for null before dismissing it.
     */
    private ProgressDialog mProgressDialog;
    private SendSms smsObject;
    /**
     * mStatus, mSubUserId, mUserCallbackDeviceId and mSendSocketData hold the last doSend's
     * command, because the reply handler and SendSocketData read them later instead of receiving
     * parameters. setPreference writes mOperationMode, which stays "" until a click runs it.
     */
    private String mStatus = "", mUserId, mSubUserId = "", mUserCallbackDeviceId = "", TYPE, mOperationMode = "", mSendSocketData = "";
    /**
     * The adapter builds and calls this callback itself, so every device action stays within this
     * class.
     */
    private MyDeviceSMSCallBack smsCallBack;
    /**
     * mPosition is the row whose name goes into the success toast. add is the footer count worked
     * out by getItemCount.
     */
    private int mPosition = 0, mCurrentPosition = -1, syncStatus = 0, add;
    private String groupName = "";
    /**
     * View type codes: 0 and 1 choose the single or multi card layout, and FOOTER_VIEW (2) chooses
     * the add-unit card. getItemViewType and onCreateViewHolder must agree on them.
     */
    private int SINGLE_UNIT = 0;
    private int MULTI_UNIT = 1;
    private final int FOOTER_VIEW = 2;
    /**
     * True from the moment the delayed OFF request is sent until the follow-up command is sent 5.5
     * s later.
     */
    boolean dripCycleStatus;
    /**
     * isActive is the switch state sent with the last command. getOnOffStatusDetails uses it to
     * choose the switch_off or switch_on toast text.
     */
    private boolean isInternetPresent = false, isActive = false;

    /**
     * Keeps the activity for dialogs, intents and preferences, and the context for resources.
     * Registers this adapter with ServiceConnector so replies arrive in callbackReturn.
     * isInternetPresent is sampled here and refreshed in doSend, on a 200 reply and by the
     * toggle listeners while it reads offline.
     */
    public RecyclerChildHorAdapter(Activity activity, Context context, ArrayList<GroupUnitDetails> child) {
        this.mActivity = activity;
        this.mContext = context;
        this.child_list = child;
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(mActivity);
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        mCommonMethods = new CommonMethods();
        smsObject = new SendSms(mActivity);
        // Read once. It is the user for every server request and goes to ControllerDetails and
        // SmsNotify as the user id.
        mUserId = PreferenceConnector.readString(mContext, "user_id", "");

        // The adapter handles every device action itself. doStandalone, doGraph and doValueStatus
        // have empty bodies, so those quick-menu entries only close the dialog.
        smsCallBack = new MyDeviceSMSCallBack() {
            @Override
            public void doSend(String simNo, String smsMessage, String mMessage, final String userCallbackDeviceId, final String controllerStatus, final String subUserId, String opMode, int childPosition, boolean isActive, String ctrlStatus, String ctrlLatestMsg) {

                // Connectivity is read again here because the value cached on the adapter may be
                // stale by the time a command is sent.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                // The target, status, sub-user and row are kept in fields because the server reply
                // comes back later, through callbackReturn, with only the JSON text. A second
                // doSend before that reply overwrites them.
                mUserCallbackDeviceId = userCallbackDeviceId;
                mStatus = controllerStatus;
                mSubUserId = subUserId;
                mPosition = childPosition;
                RecyclerChildHorAdapter.this.isActive = isActive;
                // Keeps the command text (MTRON or MTROF) for SendSocketData, which reads this
                // field rather than its execute arguments.
                mSendSocketData = smsMessage;
                Log.i("mOperationMode=", opMode);
                // opMode is matched against the same string resources that setPreference stores,
                // so the two must use the same resources. A value that matches none of the three
                // groups sends nothing at all.
                if (opMode.equals(mActivity.getString(R.string.voicecall))) {
                    // Voice-call mode only dials the controller's SIM. No server request is made,
                    // so there is no progress dialog and no reply to handle.
                    mCommonMethods.voiceCallOperationMode(mActivity, simNo);
                } else if (opMode.equals(mActivity.getString(R.string.sms))) {
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    // Online, every path ends in GetONOFFStatus, and the server reply then drives
                    // the toast and the database update.
                    if (isInternetPresent) {

                        // Drip cycle: send a motor OFF first, then the requested command after a delay
                        if (ctrlStatus.equals("1") && mStatus.equals("1") && ctrlLatestMsg.equals("dripcyclecount")  ) {

                            // Timeline for this branch: at 0.5 s a toast appears and an MTROF
                            // request goes out with status "0"; at 6 s the requested command
                            // follows with its own status. The runnables capture doSend's final
                            // parameters, not the fields.
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    dripCycleStatus=true;
                                    smsObject.sendToastSms(mActivity, "Motor OFF message followed by motor ON");
                                    new GetONOFFStatus().execute(userCallbackDeviceId, "0", subUserId,"MTROF" );
                                }
                            };
                            // new Handler() binds to the looper of the calling thread. doSend is
                            // reached from click listeners, so both runnables, and the AsyncTask
                            // execute calls inside them, run on the main thread.
                            Handler h123 = new Handler();
                            h123.postDelayed(r, 500);
                            Runnable r123 = new Runnable() {
                                @Override
                                public void run() {
                                    dripCycleStatus=false;
                                    // This runnable uses the values passed to this doSend, so
                                    // a second doSend within the 6 s does not change what this
                                    // request carries.
                                    new GetONOFFStatus().execute(userCallbackDeviceId, controllerStatus, subUserId,smsMessage );
                                }
                            };
                            Handler h = new Handler();
                            // The 6000 ms delay places the requested command 5.5 s after the OFF
                            // request posted at 500 ms.
                            h.postDelayed(r123, 6000);


                        } else if (ctrlStatus.equals("1") && mStatus.equals("0") && ctrlLatestMsg.equals("dripcyclecount")) {

                            // The same sequence when the requested status is "0". getToggleStatus
                            // pairs status "0" with MTROF, so in this case the unit receives two
                            // MTROF requests 5.5 s apart.
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    dripCycleStatus=true;
                                    smsObject.sendToastSms(mActivity, "Motor OFF message followed by motor ON");
                                    new GetONOFFStatus().execute(userCallbackDeviceId, "0", subUserId,"MTROF" );
                                }
                            };
                            Handler h123 = new Handler();
                            h123.postDelayed(r, 500);
                            Runnable r123 = new Runnable() {
                                @Override
                                public void run() {
                                    dripCycleStatus=false;
                                    new GetONOFFStatus().execute(userCallbackDeviceId, controllerStatus, subUserId,smsMessage );
                                }
                            };
                            Handler h = new Handler();
                            h.postDelayed(r123, 6000);

                        }
                        else{
                            // Any other case sends a single request at once, using the fields just
                            // stored, so the reply handler sees the same values.
                            new GetONOFFStatus().execute(mUserCallbackDeviceId, mStatus, mSubUserId,smsMessage );
                        }
                    } else {
                        // Offline: nothing is sent to the server, and any progress dialog left
                        // from an earlier request is closed. The switch listeners stop when they
                        // read offline, so this path is taken when the connection drops between
                        // their check and this one.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        // Unlike the online branch, this test ignores ctrlLatestMsg. With
                        // ctrlStatus and status both "1", the OFF-then-ON toast shows at once and
                        // the local status runs after 6 s. Otherwise it runs at once.
                        if (ctrlStatus.equals("1") && mStatus.equals("1") ) {
                            smsObject.sendToastSms(mActivity, "Motor OFF message followed by motor ON");
                            Runnable r123 = new Runnable() {
                                @Override
                                public void run() {
                                    smsObject.sendToastSms(mActivity, mMessage);
                                    // API_TYPE is forced to 1 so that callbackReturn passes the
                                    // locally built JSON to getOnOffStatusDetails, which parses it
                                    // exactly like a server reply. The code it carries chooses the
                                    // branch there.
                                    API_TYPE = 1;
                                    String mJson = LocalJson.getControllerStatus();
                                    callbackReturn(mJson);

                                }
                            };
                            Handler h = new Handler();
                            h.postDelayed(r123, 6000);
                        }
                        else{
                            smsObject.sendToastSms(mActivity, mMessage);
                            API_TYPE = 1;
                            String mJson = LocalJson.getControllerStatus();
                            callbackReturn(mJson);
                        }
                    }
                } else if (opMode.equals(mActivity.getString(R.string.wap)) || opMode.equals(mActivity.getString(R.string.wps))) {
                    // Both Wi-Fi modes write the command to the controller's socket off the main
                    // thread. Only a reply that WifiSocket accepts is then reported to the server.
                    new SendSocketData().execute();
                }
            }

            @Override
            public void doCall(String mCallPhoneNumber) {
                // The quick-menu call entry reaches callPhone through this method.
                callPhone(mCallPhoneNumber);
            }

            @Override
            public void doReport(String DeviceID) {
                // The Report screen receives the id as a string extra named "DeviceID", the same
                // key the report buttons below use.
                Intent report_intent = new Intent(mActivity, Report.class);
                report_intent.putExtra("DeviceID", DeviceID);
                mActivity.startActivity(report_intent);
            }

            @Override
            public void doStandalone(String controllerId) {

            }

            @Override
            public void doGraph(String controllerId) {

            }

            @Override
            public void doValueStatus(String controllerId) {

            }

            @Override
            public void doRedirectFaultPage(String userDeviceId, String userId, String subUserId) {
                // FaultMessages receives all three ids as string extras.
                Intent fault_intent = new Intent(mActivity, FaultMessages.class);
                fault_intent.putExtra("userDeviceId", userDeviceId);
                fault_intent.putExtra("userId", userId);
                fault_intent.putExtra("subUserId", subUserId);
                mActivity.startActivity(fault_intent);

            }
        };


    }

    /**
     * Without CALL_PHONE permission it only asks for it, with request code 123, and returns
     * without dialing. This method does not dial again after the grant, so the user has to tap
     * again.
     */
    public void callPhone(String mCallPhoneNumber) {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.CALL_PHONE}, 123);
        } else {
            // ACTION_CALL starts the call at once rather than opening the dialer. It needs the
            // permission checked above.
            mActivity.startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + mCallPhoneNumber)));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType. SINGLE_UNIT uses a layout with its own add button,
        // so no footer follows it.
        if (viewType == SINGLE_UNIT) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_contollers_unit_single, parent, false);

            return new MyRecyclerViewSingle(view);

        } else if (viewType == MULTI_UNIT) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_child_horzontal, parent, false);
            // Sets the parent list to the full screen width for multi and footer rows. The holder
            // constructors then size each card as a fraction of the screen.
            parent.getLayoutParams().width = getScreenWidth();
            return new MyRecyclerView(view);

        } else if (viewType == FOOTER_VIEW) {

            /*----FOOTER_VIEW---*/
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_add_unit, parent, false);
            parent.getLayoutParams().width = getScreenWidth();
            return new MyFooterViewHolder(view);

        }
        // For rows below getItemCount, getItemViewType yields only 0, 1 or 2, so this return is
        // not reached by the adapter's own types.
        return null;
    }

    @Override
    public int getItemViewType(int position) {

        // The footer test has to come first. Position == size with size >= 2 would otherwise fall
        // through to MULTI_UNIT. A lone unit gets SINGLE_UNIT, whose layout has its own add button
        // (fab_single), so it needs no footer. An empty group's one row is the footer alone.
        if (position == child_list.size() && child_list.size() != 1) {
            return FOOTER_VIEW;
        } else if (child_list.size() == 1) {
            return SINGLE_UNIT;
        } else if (child_list.size() >= 1) {
            return MULTI_UNIT;
        }
        // With an empty list the only row is position 0, which the first test catches, so this
        // fallback is not reached for valid positions.
        return super.getItemViewType(position);
    }

    /**
     * Row count: null list gives 0, empty gives 1 (the footer), one unit gives 1, and n >= 2 units give n + 1
     * with the footer at index n. For example, 3 units give 4 rows: positions 0 to 2 are
     * MULTI_UNIT and position 3 is FOOTER_VIEW.
     */
    @Override
    public int getItemCount() {
        if (child_list == null) {
            return 0;
        } else if (child_list.size() == 0) {
            return 1;
        }
        // add counts the footer row; only the next return reads it. Example: 1 unit gives 1 + 0 =
        // 1 row, 2 units give 2 + 1 = 3 rows.
        if (child_list.size() >= 2) {
            add = 1;
        } else {
            add = 0;
        }

        return child_list.size() + add;
    }

    /**
     * Width in pixels of the display area as Display.getSize reports it. It is applied to the
     * parent RecyclerView in onCreateViewHolder.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Binds by holder class, not by view type. Listeners capture the bound position for their
     * data, while the setPreference calls read getAdapterPosition, so the two can point at
     * different units if rows move after binding without a rebind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof RecyclerChildHorAdapter.MyRecyclerViewSingle) {

            final RecyclerChildHorAdapter.MyRecyclerViewSingle myRecyclerViewSingle = (RecyclerChildHorAdapter.MyRecyclerViewSingle) holder;

            // The zone is set only when a name is present. With an empty name the empty name is
            // written, and the zone view keeps whatever the layout or an earlier binding left.
            if (!child_list.get(position).getDeviceName().isEmpty()) {

                myRecyclerViewSingle.txt_controller_name_single.setText(child_list.get(position).getDeviceName());
                myRecyclerViewSingle.txt_zone_name.setText(child_list.get(position).getZoneNo());
            } else {

                myRecyclerViewSingle.txt_controller_name_single.setText(child_list.get(position).getDeviceName());
            }

            // Only status "1" counts as running: on colours and the motor and valve ON images. Any
            // other value, including "", shows the off state.
            if (child_list.get(position).getStatus().equals("1")) {
                myRecyclerViewSingle.toggle_single.setColorOn(mContext.getResources().getColor(R.color.toggle_color_on));
                myRecyclerViewSingle.toggle_single.setColorBorder(mContext.getResources().getColor(R.color.toggle_color_on));
                myRecyclerViewSingle.toggle_single.setOn(true);

                myRecyclerViewSingle.motorOn.setImageResource(R.drawable.motor_on_new);
                myRecyclerViewSingle.ivValveOn.setImageResource(R.drawable.valve_on_new);

            } else {
                myRecyclerViewSingle.toggle_single.setColorOn(mContext.getResources().getColor(R.color.toggle_color_off));
                myRecyclerViewSingle.toggle_single.setColorBorder(mContext.getResources().getColor(R.color.toggle_color_off));
                myRecyclerViewSingle.toggle_single.setOn(false);

                myRecyclerViewSingle.motorOn.setImageResource(R.drawable.motor_off_con);
                myRecyclerViewSingle.ivValveOn.setImageResource(R.drawable.valve_single_stop);
            }

            // The latest controller message is shown here. Tapping it opens a modal dialog with
            // the message description and the message text.
            myRecyclerViewSingle.macadress.setText(child_list.get(position).getCtrlLatestMsg());
            myRecyclerViewSingle.macadress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final Dialog mDialog = new Dialog(mContext);
                    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    mDialog.setContentView(R.layout.dialog_msg);
                    // Not cancelable, so the back key and outside taps leave it open. Only tv_ok
                    // dismisses it.
                    mDialog.setCancelable(false);
                    mDialog.show();

                    TextView tv_ok = (TextView) mDialog.findViewById(R.id.tv_ok);
                    TextView tv_msg = (TextView) mDialog.findViewById(R.id.tv_msg);


                    if (tv_msg.equals("")) {
                        tv_msg.setText(Html.fromHtml("<font color=#545454>" + child_list.get(position).getCtrlLatestMsg() + "</font>"));

                    } else {

                        // Description and latest message are joined with no separator and wrapped
                        // in a grey font tag. Html.fromHtml renders the result, so markup inside
                        // either value is interpreted too.
                        tv_msg.setText(Html.fromHtml("<font color=#545454>" + child_list.get(position).getMsgDesc() +
                                "" + child_list.get(position).getCtrlLatestMsg() + "</font>"));
                    }


                    tv_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            mDialog.dismiss();
                        }
                    });

                }
            });


            // setPreference saves this unit's settings before ControllerDetails opens. The intent
            // also carries the same fields as extras. finish() then closes the host activity,
            // which takes this list off the back stack.
            myRecyclerViewSingle.rel_view_controller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int newPosition = myRecyclerViewSingle.getAdapterPosition();
                    setPreference(child_list, newPosition);
                    Intent mControllerDetail = new Intent(mActivity, ControllerDetails.class);
                    int userDeviceId = child_list.get(position).getUserDeviceId();
                    int UserIdd = child_list.get(position).getUserId();
                    TYPE = "MULTI DEVICE";
                    String mUserDeviceId = String.valueOf(userDeviceId);
                    String mCtrlStatusFlag = child_list.get(position).getCtrlStatusFlag();
                    String mWapIP = child_list.get(position).getWapIp();
                    String mWapPort = child_list.get(position).getWapPort();
                    String mWpsIP = child_list.get(position).getWpsIp();
                    String mWpsPort = child_list.get(position).getWpsPort();
                    String mOpMode = child_list.get(position).getOperationMode();
                    String smsNumber = child_list.get(position).getSimNumber();
                    String ctrlLatestMsg = child_list.get(position).getCtrlLatestMsg();
                    int smsCount = child_list.get(position).getSmsCount();
                    mControllerDetail.putExtra("sim_number_ada", smsNumber);
                    mControllerDetail.putExtra("single_device", TYPE);
                    mControllerDetail.putExtra("wapIp", mWapIP);
                    mControllerDetail.putExtra("wapPort", mWapPort);
                    mControllerDetail.putExtra("wpsIp", mWpsIP);
                    mControllerDetail.putExtra("wpsPort", mWpsPort);
                    mControllerDetail.putExtra("operationMode", mOpMode);
                    mControllerDetail.putExtra("ctrlFlagStatus", mCtrlStatusFlag);
                    mControllerDetail.putExtra("userDeviceId", mUserDeviceId);
                    // The list treats every unit as owned by the user, so the sub-user is always
                    // "0" here and in the other screens it opens.
                    mControllerDetail.putExtra("subUserId", "0");
                    mControllerDetail.putExtra("reportUserId", mUserId);
                    mControllerDetail.putExtra("userId", UserIdd);
                    // The position extra is the position captured at binding, not
                    // getAdapterPosition.
                    mControllerDetail.putExtra("position", position);
                    mControllerDetail.putExtra("sms", ctrlLatestMsg);
                    mControllerDetail.putExtra("smsCount", smsCount);
                    mActivity.startActivity(mControllerDetail);
                    mActivity.finish();
                }
            });

            myRecyclerViewSingle.toggle_single.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An offline flag is checked again, so a connection that returns is seen.
                    // doSend checks again itself and saves a command given while offline.
                    if (!isInternetPresent) {
                        isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    }
                    if (isInternetPresent) {
                        // setPreference must run before getToggleStatus, because it sets
                        // mOperationMode, which doSend uses to pick voice call, SMS or Wi-Fi.
                        int newPosition = myRecyclerViewSingle.getAdapterPosition();
                        setPreference(child_list, newPosition);
                        mChildPosition = position;
                        System.out.println("childPosition=" + mChildPosition);
                        String simNumber = child_list.get(position).getSimNumber();
                        String userDeviceID = String.valueOf(child_list.get(position).getUserDeviceId());
                        // Mapping: when the switch reads on, the off colours and images are shown
                        // and status "0" (MTROF) is sent. When it reads off, the on look is shown
                        // and status "1" (MTRON) is sent. isActvie carries the same reading so
                        // that the reply toast says switch_off or switch_on to match.
                        isActvie = ((LabeledSwitch) view).isOn();
                        if (((LabeledSwitch) view).isOn()) {
                            myRecyclerViewSingle.toggle_single.setColorOn(mContext.getResources().getColor(R.color.toggle_color_off));
                            myRecyclerViewSingle.toggle_single.setColorBorder(mContext.getResources().getColor(R.color.toggle_color_off));
                            myRecyclerViewSingle.toggle_single.setOn(true);

                            myRecyclerViewSingle.motorOn.setImageResource(R.drawable.motor_off_con);
                            myRecyclerViewSingle.ivValveOn.setImageResource(R.drawable.valve_single_stop);

                            if (child_list.get(position).getCtrlStatusFlag().equals("1")) {
                                ctrlStatusFlag = "1";
                            } else {
                                ctrlStatusFlag = "0";
                            }

                            // Sub-user "0" and the unit's latest message are passed on. doSend
                            // uses the latest message to detect the "dripcyclecount" case and the
                            // flag to decide whether to send an OFF first.
                            getToggleStatus(userDeviceID, "0", simNumber, "0", position, isActvie, ctrlStatusFlag, child_list.get(position).getCtrlLatestMsg());
                        } else {
                            myRecyclerViewSingle.toggle_single.setColorOn(mContext.getResources().getColor(R.color.toggle_color_on));
                            myRecyclerViewSingle.toggle_single.setColorBorder(mContext.getResources().getColor(R.color.toggle_color_on));
                            myRecyclerViewSingle.toggle_single.setOn(false);

                            myRecyclerViewSingle.motorOn.setImageResource(R.drawable.motor_on_new);
                            myRecyclerViewSingle.ivValveOn.setImageResource(R.drawable.valve_on_new);
                            // Same normalisation as the on branch: "1" stays "1" and everything
                            // else becomes "0".
                            ctrlStatusFlag = child_list.get(position).getCtrlStatusFlag().equals("1") ? "1" : "0";
                            getToggleStatus(userDeviceID, "1", simNumber, "0", position, isActvie, ctrlStatusFlag, child_list.get(position).getCtrlLatestMsg());
                        }

                    } else {
                        // While offline nothing is sent or saved, and the switch and images keep
                        // their bound state.
                        Toast.makeText(mContext, "Internet Connection appears to be offline", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            myRecyclerViewSingle.img_quick_menu_single.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Quick settings receives only the SIM number. The saved preferences carry the
                    // rest of the unit's context.
                    int newPosition = myRecyclerViewSingle.getAdapterPosition();
                    setPreference(child_list, newPosition);
                    Intent quickMenu = new Intent(mActivity, QuickSettings.class);
                    quickMenu.putExtra("sim_number", child_list.get(position).getSimNumber());
                    mActivity.startActivity(quickMenu);
                }
            });

            myRecyclerViewSingle.rel_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent report_intent = new Intent(mActivity, Report.class);
                    report_intent.putExtra("DeviceID", String.valueOf(child_list.get(position).getUserDeviceId()));
                    mActivity.startActivity(report_intent);
                }
            });

            myRecyclerViewSingle.gif_controller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The local userType holds getStatus(), which goes into the status extra,
                    // while the userType extra is always "OWN".
                    Intent mLiveStatus = new Intent(mActivity, LiveStatus.class);
                    String controllerId = String.valueOf(child_list.get(position).getUserDeviceId());
                    String userType = child_list.get(position).getStatus();
                    mLiveStatus.putExtra("controllerId", controllerId);
                    mLiveStatus.putExtra("userType", "OWN");
                    mLiveStatus.putExtra("subUserId", "0");
                    mLiveStatus.putExtra("status", userType);
                    mActivity.startActivity(mLiveStatus);
                }
            });


            myRecyclerViewSingle.ivLatestMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // SmsNotify receives the unit id, the user id read in the constructor and
                    // sub-user "0", all as strings.
                    Intent intent = new Intent(mContext, SmsNotify.class);
                    intent.putExtra("userDeviceId", String.valueOf(child_list.get(position).getUserDeviceId()));
                    intent.putExtra("userId", String.valueOf(mUserId));
                    intent.putExtra("subUserId", "0");
                    mActivity.startActivity(intent);
                }
            });


            myRecyclerViewSingle.fab_single.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The result comes back to mActivity's onActivityResult with request code 1,
                    // the same as the footer's add button.
                    Intent mIntent = new Intent(mContext, AddUnit.class);
                    mActivity.startActivityForResult(mIntent, 1);
                }
            });


        } else if (holder instanceof RecyclerChildHorAdapter.MyRecyclerView) {

            final RecyclerChildHorAdapter.MyRecyclerView horView = (RecyclerChildHorAdapter.MyRecyclerView) holder;

            // MULTI_UNIT rows exist only when there are at least two units, so this guard matches
            // how getItemViewType assigns the type.
            if (child_list.size() >= 2) {
                // Wrap-content lets the fixed inner size set in the holder constructor decide the
                // card's size.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                horView.cardView_single.setLayoutParams(params);

                // With no name the device id is shown in the name slot, and the zone view is left
                // as it was.
                if (child_list.get(position).getDeviceName().isEmpty()) {
                    horView.controller_name.setText(child_list.get(position).getDeviceId());
                } else {
                    horView.txt_zone_num.setText(child_list.get(position).getZoneNo());
                    horView.controller_name.setText(child_list.get(position).getDeviceName());
                }

                // Same hand-off as the single card: save the preferences, open ControllerDetails
                // with this unit's fields, then finish the host activity.
                horView.constraintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int newPosition = horView.getAdapterPosition();
                        setPreference(child_list, newPosition);
                        Intent mControllerDetail = new Intent(mActivity, ControllerDetails.class);
                        int userDeviceId = child_list.get(position).getUserDeviceId();
                        int UserIdd = child_list.get(position).getUserId();
                        TYPE = "MULTI DEVICE";
                        String mUserDeviceId = String.valueOf(userDeviceId);
                        String mCtrlStatusFlag = child_list.get(position).getCtrlStatusFlag();
                        String mWapIP = child_list.get(position).getWapIp();
                        String mWapPort = child_list.get(position).getWapPort();
                        String mWpsIP = child_list.get(position).getWpsIp();
                        String mWpsPort = child_list.get(position).getWpsPort();
                        String mOpMode = child_list.get(position).getOperationMode();
                        String smsNumber = child_list.get(position).getSimNumber();
                        String ctrlLatestMsg = child_list.get(position).getCtrlLatestMsg();
                        int smsCount = child_list.get(position).getSmsCount();
                        mControllerDetail.putExtra("sim_number_ada", smsNumber);
                        mControllerDetail.putExtra("single_device", TYPE);
                        mControllerDetail.putExtra("wapIp", mWapIP);
                        mControllerDetail.putExtra("wapPort", mWapPort);
                        mControllerDetail.putExtra("wpsIp", mWpsIP);
                        mControllerDetail.putExtra("wpsPort", mWpsPort);
                        mControllerDetail.putExtra("operationMode", mOpMode);
                        mControllerDetail.putExtra("ctrlFlagStatus", mCtrlStatusFlag);
                        mControllerDetail.putExtra("userDeviceId", mUserDeviceId);
                        mControllerDetail.putExtra("subUserId", "0");
                        mControllerDetail.putExtra("reportUserId", mUserId);
                        mControllerDetail.putExtra("userId", UserIdd);
                        mControllerDetail.putExtra("position", position);
                        mControllerDetail.putExtra("sms", ctrlLatestMsg);
                        mControllerDetail.putExtra("smsCount", smsCount);
                        mActivity.startActivity(mControllerDetail);
                        mActivity.finish();
                    }
                });

                // A unit with an empty SIM cannot be switched: its switch is disabled and it shows
                // the deactivated motor and the stopped valve. Its click listener is still
                // attached below.
                if (child_list.get(position).getSimNumber().isEmpty()) {
                    horView.toggleButton.setEnabled(false);
                    horView.img_motor.setImageResource(R.drawable.motor_deactivate);
                    horView.isValveOff.setImageResource(R.drawable.valve_stop1);
                    horView.gif_yellow.setVisibility(View.VISIBLE);
                } else {
                    horView.toggleButton.setEnabled(true);
                }

                // Shown as on only when status is "1" and the SIM is not empty. The on and off
                // images are separate views, swapped by visibility.
                if (child_list.get(position).getStatus().equals("1") && !child_list.get(position).getSimNumber().equals("")) {

                    horView.toggleButton.setOn(true);
                    horView.toggleButton.setColorOn(mContext.getResources().getColor(R.color.toggle_color_on));

                    horView.img_motor.setVisibility(View.GONE);
                    horView.isValveOff.setVisibility(View.GONE);

                    horView.motorOn.setVisibility(View.VISIBLE);
                    horView.ivValveOn.setVisibility(View.VISIBLE);

                    horView.motorOn.setImageResource(R.drawable.motor_on_mydevice);
                    horView.ivValveOn.setImageResource(R.drawable.valve_on_mydevice);

                } else {

                    horView.motorOn.setVisibility(View.GONE);
                    horView.ivValveOn.setVisibility(View.GONE);

                    horView.img_motor.setVisibility(View.VISIBLE);
                    horView.isValveOff.setVisibility(View.VISIBLE);
                }

                horView.toggleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An offline flag is checked again, so a connection that returns is seen.
                        // doSend checks again itself and saves a command given while offline.
                        if (!isInternetPresent) {
                            isInternetPresent = mConnectionDetector.isConnectingToInternet();
                        }
                        if (isInternetPresent) {
                            // As on the single card, setPreference has to come first so that
                            // doSend sees this unit's operation mode.
                            int newPosition = horView.getAdapterPosition();
                            setPreference(child_list, newPosition);
                            mChildPosition = position;
                            System.out.println("childPosition=" + mChildPosition);
                            String simNumber = child_list.get(position).getSimNumber();
                            String userDeviceID = String.valueOf(child_list.get(position).getUserDeviceId());
                            isActvie = ((LabeledSwitch) view).isOn();
                            if (((LabeledSwitch) view).isOn()) {

                                horView.toggleButton.setColorOn(mContext.getResources().getColor(R.color.toggle_color_off));
                                horView.toggleButton.setColorBorder(mContext.getResources().getColor(R.color.toggle_color_off));
                                horView.toggleButton.setOn(true);

                                horView.motorOn.setVisibility(View.GONE);
                                horView.ivValveOn.setVisibility(View.GONE);

                                horView.img_motor.setVisibility(View.VISIBLE);
                                horView.isValveOff.setVisibility(View.VISIBLE);

                                // The off look also shows the three static phase icons and the
                                // emergency power icon, the same as the "NA" branch of the phase
                                // block below.
                                horView.img_green.setVisibility(View.VISIBLE);
                                horView.img_yellow.setVisibility(View.VISIBLE);
                                horView.img_blue.setVisibility(View.VISIBLE);

                                horView.img_power.setImageResource(R.drawable.ic_power_emergency);


                                if (child_list.get(position).getCtrlStatusFlag().equals("1")) {
                                    ctrlStatusFlag = "1";
                                } else {
                                    ctrlStatusFlag = "0";
                                }

                                getToggleStatus(userDeviceID, "0", simNumber, "0", position, isActvie, ctrlStatusFlag, child_list.get(position).getCtrlLatestMsg());
                            } else {
                                horView.toggleButton.setColorOn(mContext.getResources().getColor(R.color.toggle_color_on));
                                horView.toggleButton.setColorBorder(mContext.getResources().getColor(R.color.toggle_color_on));
                                horView.toggleButton.setOn(false);

                                horView.img_motor.setVisibility(View.GONE);
                                horView.isValveOff.setVisibility(View.GONE);

                                horView.motorOn.setVisibility(View.VISIBLE);
                                horView.ivValveOn.setVisibility(View.VISIBLE);

                                horView.motorOn.setImageResource(R.drawable.motor_on_mydevice);
                                horView.ivValveOn.setImageResource(R.drawable.valve_on_mydevice);

                                horView.img_power.setImageResource(R.drawable.ic_power);

                                ctrlStatusFlag = child_list.get(position).getCtrlStatusFlag().equals("1") ? "1" : "0";
                                // On the ON path the ON images go back and the normal power icon
                                // is set before the command is sent. The reply only produces a
                                // toast and does not rebind this card.
                                getToggleStatus(userDeviceID, "1", simNumber, "0", position, isActvie, ctrlStatusFlag, child_list.get(position).getCtrlLatestMsg());
                            }
                        } else {
                            Toast.makeText(mContext, "Internet Connection appears to be offline", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                horView.iv_Quick_settings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int newPosition = horView.getAdapterPosition();
                        setPreference(child_list, newPosition);
                        Intent quickMenu = new Intent(mActivity, QuickSettings.class);
                        // QuickSettings receives the menu id as well as the SIM number. The single
                        // card sends only the SIM.
                        quickMenu.putExtra("menu_id", child_list.get(position).getMenuId());
                        quickMenu.putExtra("sim_number", child_list.get(position).getSimNumber());
                        mActivity.startActivity(quickMenu);
                    }
                });
                horView.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Live status opens only when the SIM is neither empty nor the literal
                        // text "null"; otherwise the tap does nothing.
                        if (!child_list.get(position).getSimNumber().equals("") && !child_list.get(position).getSimNumber().equals("null")) {
                            Intent mLiveStatus = new Intent(mActivity, LiveStatus.class);
                            String controllerId = String.valueOf(child_list.get(position).getUserDeviceId());
                            String userType = "OWN";
                            mLiveStatus.putExtra("controllerId", controllerId);
                            mLiveStatus.putExtra("userType", userType);
                            mLiveStatus.putExtra("subUserId", "0");
                            mLiveStatus.putExtra("status", child_list.get(position).getStatus());
                            mActivity.startActivity(mLiveStatus);
                        }

                    }
                });


                // Phase indicators: "3 PHASE", or status "1", shows all three animated indicators.
                // "2 PHASE" shows the red and blue animations and the static yellow icon. "NA" and
                // any other value show the three static icons with the emergency power icon.
                // Example: "2 PHASE" with status "0" takes the second branch.
                if (child_list.get(position).getMotorStatus().equals("3 PHASE") || child_list.get(position).getStatus().equals("1")) {

                    horView.img_green.setVisibility(View.GONE);
                    horView.img_yellow.setVisibility(View.GONE);
                    horView.img_blue.setVisibility(View.GONE);

                    horView.img_power.setImageResource(R.drawable.ic_power);
                    horView.gif_red.setVisibility(View.VISIBLE);
                    horView.gif_yellow.setVisibility(View.VISIBLE);
                    horView.gif_blue.setVisibility(View.VISIBLE);
                } else if (child_list.get(position).getMotorStatus().equals("2 PHASE") || child_list.get(position).getStatus().equals("1")) {

                    horView.img_green.setVisibility(View.GONE);
                    horView.img_yellow.setVisibility(View.VISIBLE);
                    horView.img_blue.setVisibility(View.GONE);

                    horView.img_power.setImageResource(R.drawable.ic_power);
                    horView.gif_red.setVisibility(View.VISIBLE);
                    horView.gif_yellow.setVisibility(View.GONE);
                    horView.gif_blue.setVisibility(View.VISIBLE);


                } else if (child_list.get(position).getMotorStatus().equals("NA")) {
                    horView.img_green.setVisibility(View.VISIBLE);
                    horView.img_yellow.setVisibility(View.VISIBLE);
                    horView.img_blue.setVisibility(View.VISIBLE);

                    horView.img_power.setImageResource(R.drawable.ic_power_emergency);

                    horView.gif_red.setVisibility(View.GONE);
                    horView.gif_yellow.setVisibility(View.GONE);
                    horView.gif_blue.setVisibility(View.GONE);

                } else {
                    horView.img_green.setVisibility(View.VISIBLE);
                    horView.img_yellow.setVisibility(View.VISIBLE);
                    horView.img_blue.setVisibility(View.VISIBLE);
                    horView.img_power.setImageResource(R.drawable.ic_power_emergency);
                    horView.gif_red.setVisibility(View.GONE);
                    horView.gif_yellow.setVisibility(View.GONE);
                    horView.gif_blue.setVisibility(View.GONE);
                }


                horView.rel_multi_reprot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same Report hand-off as the single card, keyed by the unit id as a
                        // string.
                        Intent report_intent = new Intent(mActivity, Report.class);
                        report_intent.putExtra("DeviceID", String.valueOf(child_list.get(position).getUserDeviceId()));
                        mActivity.startActivity(report_intent);
                    }
                });

                horView.img_last_sms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens this unit's SMS notifications with sub-user "0".
                        Intent intent = new Intent(mContext, SmsNotify.class);
                        intent.putExtra("userDeviceId", String.valueOf(child_list.get(position).getUserDeviceId()));
                        intent.putExtra("userId", String.valueOf(mUserId));
                        intent.putExtra("subUserId", "0");
                        mActivity.startActivity(intent);
                    }
                });

                horView.img_last_sms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, SmsNotify.class);
                        intent.putExtra("userDeviceId", String.valueOf(child_list.get(position).getUserDeviceId()));
                        intent.putExtra("userId", String.valueOf(mUserId));
                        intent.putExtra("subUserId", "0");
                        mActivity.startActivity(intent);
                    }
                });

            }

        } else if (holder instanceof RecyclerChildHorAdapter.MyFooterViewHolder) {
            // The footer binds no data: its button opens AddUnit for a result with request code 1.
            final RecyclerChildHorAdapter.MyFooterViewHolder footerViewHolder = (RecyclerChildHorAdapter.MyFooterViewHolder) holder;
            footerViewHolder.fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mIntent = new Intent(mContext, AddUnit.class);
                    mActivity.startActivityForResult(mIntent, 1);
                }
            });
        }

    }

    /*-------FOOTER VIEW-----*/

    private class MyFooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * linearLayout is the footer's card; the constructor gives it a fixed pixel size.
         */
        private MaterialCardView linearLayout;
        private FloatingActionButton fab;

        private ImageView controller_img;
        /**
         * Kept as doubles so the divisions below are floating point. The equality tests still
         * compare exact whole-pixel values.
         */
        private double width, height;

        /**
         * Sizes the add card from the exact screen resolution, with a fallback divisor pair.
         * Example: 720x1280 gives height 1280/2.53 = 505.9, cast to 505, and width 720/2.04 =
         * 352.9, cast to 352. An unlisted 1440x2560 gives 2560/2.5 = 1024 and 1440/2.05 = 702.4,
         * cast to 702.
         */
        private MyFooterViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.card_view_single);
            fab = itemView.findViewById(R.id.ic_fab);

            controller_img = itemView.findViewById(R.id.foo_controller_img);
            // The placeholder controller image is drawn at half opacity.
            controller_img.setAlpha(0.5f);

            //----screen-----//
            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            height = metrics.heightPixels;
            width = metrics.widthPixels;

            int mWidthPixels = metrics.widthPixels;
            int mHeightPixels = metrics.heightPixels;

            Log.d("Total_Width", "Width_Final " + mWidthPixels);
            Log.d("Total_height", "height_Final " + mHeightPixels);


            int card_width = 0;
            int card_height = 0;

            // card size per known screen resolution
            if (width == 480 && height == 854) {

                card_height = (int) (height / 2.62f);
                card_width = (int) (width / 2.06f);

            }
            else if (width == 720 && height == 1280) {

                card_height = (int) (height / 2.53f);
                card_width = (int) (width / 2.04f);

            }
            else if (width == 720 && height == 1440) {

                card_height = (int) (height / 4.1f);
                card_width = (int) (width / 2.2f);

            } else if (width == 720 && height == 1184) {

                card_height = (int) (height / 2.58f);
                card_width = (int) (width / 2.05f);

            } else if (width == 1080 && height == 2150) {

                card_height = (int) (height / 4.48f);
                card_width = (int) (width / 2.25);

            } else if (width == 720 && height == 1344) {

                card_height = (int) (height / 2.5);
                card_width = (int) (width / 2.05f);
            } else if (width == 720 && height == 1424) {

                card_height = (int) (height / 3.6f);
                card_width = (int) (width / 2.19f);
            } else if (width == 1080 && height == 2032) {

                card_height = (int) (height / 4.4f);
                card_width = (int) (width / 2.25);

            } else if (width == 720 && height == 1360) {

                card_height = (int) (height / 4.7f);
                card_width = (int) (width / 2.19f);

            } else if (width == 1080 && height == 1920) {

                card_height = (int) (height / 2.52f);
                card_width = (int) (width / 2.06f);

            } else if (width == 1080 && height == 2016) {

                card_height = (int) (height / 2.48f);
                card_width = (int) (width / 2.03f);
            }else if (width == 1080 && height == 1776) {

                card_height = (int) (height / 2.57f);
                card_width = (int) (width / 2.03f);
            } else if (width == 1080 && height == 2065) {

                card_height = (int) (height / 2.32f);
                card_width = (int) (width / 2.03f);
            } else if (width == 1080 && height == 2139) {

                card_height = (int) (height / 2.35f);
                card_width = (int) (width / 2.03f);
            } else if (width == 1080 && height == 1794) {

                card_height = (int) (height / 2.48f);
                card_width = (int) (width / 2.03f);

            } else {


                card_height = (int) (height / 2.5);
                card_width = (int) (width / 2.05f);


            }


            Log.d("AdapterClass", "float :" + card_width);

            // Writes straight into the existing layout params. The card takes the new size at the
            // next layout pass.
            linearLayout.getLayoutParams().width = card_width;
            linearLayout.getLayoutParams().height = card_height;
        }
    }


    /**
     * Holder for the single-unit layout. Its constructor looks up every view once, and
     * onBindViewHolder rewires their listeners at each binding.
     */
    private class MyRecyclerViewSingle extends RecyclerView.ViewHolder {
        private MyRecyclerViewSingle(View itemView) {
            super(itemView);
            txt_controller_name_single = itemView.findViewById(R.id.txt_con_name_single);
            lin_view = itemView.findViewById(R.id.lin_view_single);
            txt_zone_name = itemView.findViewById(R.id.txt_zone_name);
            toggle_single = itemView.findViewById(R.id.toggle_single_unit);
            rel_report = itemView.findViewById(R.id.rel_report);
            rel_view_controller = itemView.findViewById(R.id.linearLayout3);
            ivLatestMsg = itemView.findViewById(R.id.ivLatestSms);
            img_red_single = itemView.findViewById(R.id.sin_img_red);
            img_yellow_single = itemView.findViewById(R.id.sin_img_yellow);
            img_blue_single = itemView.findViewById(R.id.sin_img_blue);
            img_power_single = itemView.findViewById(R.id.sin_img_power);
            gif_red = itemView.findViewById(R.id.sin_gif_red);
            gif_yellow = itemView.findViewById(R.id.sin_gif_yellow);
            gif_blue = itemView.findViewById(R.id.sin_gif_blue);
            gif_controller = itemView.findViewById(R.id.img_controller);
            // Every single card starts with the same controller image; binding does not change it.
            gif_controller.setImageResource(R.drawable.controller2);
            motorOn = itemView.findViewById(R.id.iv_motor_on_sin);
            ivValveOn = itemView.findViewById(R.id.iv_valve_on_sin);
            fab_single = itemView.findViewById(R.id.ic_fab_single_unit);
            img_quick_menu_single = itemView.findViewById(R.id.img_quick_menu_single);
            macadress = itemView.findViewById(R.id.extra);
            // The switch text size is set in code rather than in the layout.
            toggle_single.setTextSize(12);
        }

        /**
         * The fields follow the constructor; the constructor assigns the views it looks up.
         */
        private AppCompatTextView txt_controller_name_single, txt_zone_name, macadress;
        private ConstraintLayout lin_view;
        private LinearLayout rel_view_controller;
        private ImageView img_motor, isValveOff;
        private RelativeLayout rel_report;
        private LabeledSwitch toggle_single;
        private AppCompatImageView img_power_single, img_red_single, img_yellow_single, img_blue_single, ivLatestMsg, img_quick_menu_single;
        private GifImageView motorOn, ivValveOn;
        private FloatingActionButton fab_single;
        private GifImageView gif_red, gif_yellow, gif_blue, gif_controller;
        private ImageView Quick_settings;
    }


    /**
     * Holder for one card in the multi-unit row. Its constructor fixes the card and image sizes
     * from the screen resolution, so all cards in one list share a size.
     */
    private class MyRecyclerView extends RecyclerView.ViewHolder {
        private MaterialCardView cardView_single;
        private AppCompatTextView controller_name, txt_zone_num;
        private ConstraintLayout constraintLayout;
        private LinearLayout linearLayout;
        private AppCompatImageView img_power, img_green, img_yellow, img_blue;
        private ImageView img_motor, isValveOff;
        private RelativeLayout rel_multi_reprot;
        private ImageView iv_Quick_settings;
        private LabeledSwitch toggleButton;

        private ImageView img_last_sms;
        private GifImageView motorOn, ivValveOn;
        private ImageView img_share_dev, img_share_dev_hide;
        private GifImageView imageView, gif_red, gif_yellow, gif_blue;
        /**
         * Doubles, as in the footer, so the divisions are floating point.
         */
        private double height, width;

        /**
         * Card size per resolution, followed by a controller image at three quarters of the card.
         * Example: 1080x1920 gives height 1920/3.76 = 510.6, cast to 510, and width 1080/2.19 =
         * 493.2, cast to 493. The image is then (493/4)*3 = 123*3 = 369 wide and (510/4)*3 = 127*3
         * = 381 high, because integer division runs before the multiply.
         */
        private MyRecyclerView(View itemView) {
            super(itemView);
            cardView_single = (MaterialCardView) itemView.findViewById(R.id.card_view_single);
            controller_name = (AppCompatTextView) itemView.findViewById(R.id.txt_controller_name);
            constraintLayout = (ConstraintLayout) itemView.findViewById(R.id.child_view);
            toggleButton = (LabeledSwitch) itemView.findViewById(R.id.toggleButton);
            linearLayout = itemView.findViewById(R.id.lin_con_image);
            rel_multi_reprot = itemView.findViewById(R.id.rel_multi_reprot);
            txt_zone_num = itemView.findViewById(R.id.txt_zone_num);
            img_green = itemView.findViewById(R.id.img_green);
            img_yellow = itemView.findViewById(R.id.img_yellow);
            img_blue = itemView.findViewById(R.id.img_blue);
            img_power = itemView.findViewById(R.id.img_power);
            gif_red = itemView.findViewById(R.id.gif_green);
            gif_yellow = itemView.findViewById(R.id.gif_yellow);
            gif_blue = itemView.findViewById(R.id.gif_blue);
            img_motor = itemView.findViewById(R.id.ui_motor_off);
            isValveOff = itemView.findViewById(R.id.ivValve);
            motorOn = itemView.findViewById(R.id.iv_motor_status_on);
            ivValveOn = itemView.findViewById(R.id.iv_valve_on);
            iv_Quick_settings = itemView.findViewById(R.id.iv_quick_setting);
            img_last_sms = itemView.findViewById(R.id.ivLatestSms);
            imageView = itemView.findViewById(R.id.dummy_controller_img);
            // Every multi card shows the same controller image. Only its size depends on the
            // screen.
            imageView.setImageResource(R.drawable.controller_new);

            //----screen-----//
            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            height = metrics.heightPixels;
            width = metrics.widthPixels;

            int mWidthPixels = metrics.widthPixels;
            int mHeightPixels = metrics.heightPixels;

            Log.d("Total_Width", "Width_Final " + mWidthPixels);
            Log.d("Total_height", "height_Final " + mHeightPixels);


            int card_width = 0;
            int card_height = 0;

            // card size per known screen resolution
            if (width == 480 && height == 854) {

                card_height = (int) (height / 4.35f);
                card_width = (int) (width / 2.29f);

            }
            else if (width == 720 && height == 1280) {

                card_height = (int) (height / 3.77f);
                card_width = (int) (width / 2.20f);

            }
            else if (width == 720 && height == 1440) {

                card_height = (int) (height / 4.1f);
                card_width = (int) (width / 2.2f);

            } else if (width == 720 && height == 1184) {

                card_height = (int) (height / 4.08f);
                card_width = (int) (width / 2.20f);

            } else if (width == 1080 && height == 2150) {

                card_height = (int) (height / 4.48f);
                card_width = (int) (width / 2.25);

            } else if (width == 720 && height == 1344) {

                card_height = (int) (height / 3.63f);
                card_width = (int) (width / 2.19f);

            } else if (width == 720 && height == 1424) {

                card_height = (int) (height / 3.6f);
                card_width = (int) (width / 2.19f);

            } else if (width == 1080 && height == 2032) {

                card_height = (int) (height / 4.4f);
                card_width = (int) (width / 2.25);

            } else if (width == 720 && height == 1360) {

                card_height = (int) (height / 4.7f);
                card_width = (int) (width / 2.19f);

            } else if (width == 1080 && height == 1920) {

                card_height = (int) (height / 3.76f);
                card_width = (int) (width / 2.19f);

            } else if (width == 1080 && height == 2016) {

                card_height = (int) (height / 3.61f);
                card_width = (int) (width / 2.19f);
            }else if (width == 1080 && height == 1776) {

                card_height = (int) (height / 4.05f);
                card_width = (int) (width / 2.19f);
            } else if (width == 1080 && height == 2065) {

                card_height = (int) (height / 3.08f);
                card_width = (int) (width / 2.03f);
            } else if (width == 1080 && height == 2139) {

                card_height = (int) (height / 3.26f);
                card_width = (int) (width / 2.03f);
            } else if (width == 1080 && height == 1794) {

                card_height = (int) (height / 3.56f);
                card_width = (int) (width / 2.03f);


            } else {


                card_height = (int) (height / 3.77f);
                card_width = (int) (width / 2.2f);

            }


            Log.d("AdapterClass", "float :" + card_width);

            linearLayout.getLayoutParams().width = card_width;
            linearLayout.getLayoutParams().height = card_height;

            // Dividing by 4 before multiplying by 3 drops up to 3 pixels in each dimension
            // compared with multiplying first.
            int img_con_width = (card_width / 4) * 3;
            int img_con_height = (card_height / 4) * 3;
            imageView.getLayoutParams().width = img_con_width;
            imageView.getLayoutParams().height = img_con_height;
            // The name label takes the card's width so long names wrap or clip inside the card.
            controller_name.getLayoutParams().width = card_width;
            toggleButton.setTextSize(12);


        }

    }

    /**
     * Builds a quick-menu dialog for one unit. With an empty SIM the motor, call and status
     * entries are disabled. The motor entries only set isActvie and enable or disable the given
     * switch; they send no command.
     */
    public void showMoreOptionDialog(final int position, final LabeledSwitch tgButton) {
        // Captured when the dialog opens. The standalone, graph and valve entries read this
        // object, while the other entries read child_list.get(position) at click time.
        final GroupUnitDetails currentListData = child_list.get(position);
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_quickmenu);
        LinearLayout layoutMotorOn = dialog.findViewById(R.id.iv_motor_on);
        LinearLayout layoutMotorOff = dialog.findViewById(R.id.iv_motor_off);

        ImageView callController = dialog.findViewById(R.id.iv_call_controller);
        ImageView controllerStatus = dialog.findViewById(R.id.iv_caontroller_staus);
        ImageView controllerSettings = dialog.findViewById(R.id.iv_controller_settings);
        ImageView controllerReports = dialog.findViewById(R.id.iv_reports);
        ImageView controllerStandAlone = dialog.findViewById(R.id.iv_standalone);
        ImageView controllerGraph = dialog.findViewById(R.id.iv_graph);
        ImageView controllerValveStatus = dialog.findViewById(R.id.iv_valve_status_quick);
        TextView closeText = dialog.findViewById(R.id.tv_close);

        // Only these four entries depend on the SIM. Settings checks the SIM again in its own
        // listener, and reports, standalone, graph and valve status stay enabled.
        if (child_list.get(position).getSimNumber().equals("")) {

            layoutMotorOn.setEnabled(false);
            layoutMotorOff.setEnabled(false);
            callController.setEnabled(false);
            controllerStatus.setEnabled(false);


        } else {
            layoutMotorOn.setEnabled(true);
            layoutMotorOff.setEnabled(true);
            callController.setEnabled(true);
            controllerStatus.setEnabled(true);
        }

        // Dismisses first, then, for a unit with a SIM, marks the switch state as active and
        // enables the passed switch.
        layoutMotorOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (!child_list.get(position).getSimNumber().equals("")) {
                    isActvie = true;
                    tgButton.setEnabled(true);
                    String deviceId = String.valueOf(child_list.get(position).getUserDeviceId());
                }
            }
        });

        // Mirror of the ON entry: marks the state inactive and disables the passed switch, so that
        // switch cannot be tapped afterwards.
        layoutMotorOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (!child_list.get(position).getSimNumber().equals("")) {
                    isActvie = false;
                    tgButton.setEnabled(false);
                    String deviceId = String.valueOf(child_list.get(position).getUserDeviceId());
                }
            }
        });

        callController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String SimNo = child_list.get(position).getSimNumber();
                if (!SimNo.equals("")) {
                    // Goes through the callback to callPhone, which may ask for CALL_PHONE
                    // permission instead of dialing.
                    smsCallBack.doCall(SimNo);
                }
            }
        });

        controllerStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // LiveUpdate opens with no extras. Any unit context it needs must already be in
                // the saved preferences.
                Intent liveUpdate = new Intent(mActivity, LiveUpdate.class);
                mActivity.startActivity(liveUpdate);
            }
        });

        controllerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a SIM the tap is ignored and the dialog stays open, since dismiss is
                // inside the check.
                if (!child_list.get(position).getSimNumber().equals("")) {
                    dialog.dismiss();
                    Intent cs_intent = new Intent(mActivity, ControllerSettings.class);
                    mActivity.startActivity(cs_intent);
                }
            }
        });

        controllerReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String usrId = String.valueOf(child_list.get(position).getUserDeviceId());
                Intent report_intent = new Intent(mActivity, Report.class);
                report_intent.putExtra("DeviceID", usrId);
                mActivity.startActivity(report_intent);
            }
        });

        controllerStandAlone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String controllerId = String.valueOf(currentListData.getUserDeviceId());
                // The callback's doStandalone body is empty, so this entry only closes the dialog.
                // doGraph and doValueStatus below behave the same way.
                smsCallBack.doStandalone(controllerId);
            }
        });

        controllerGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String controllerId = String.valueOf(currentListData.getUserDeviceId());
                smsCallBack.doGraph(controllerId);
            }
        });

        controllerValveStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String controllerId = String.valueOf(currentListData.getUserDeviceId());
                smsCallBack.doValueStatus(controllerId);
            }
        });

        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Shown last, after every listener is attached.
        dialog.show();
    }

    /**
     * Device actions the adapter routes through smsCallBack. For doSend, controllerStatus is "0"
     * or "1", ctrlStatus is the normalised control flag, and ctrlLatestMsg is the unit's last
     * message; doSend tests all three when choosing the drip-cycle sequence.
     */
    public interface MyDeviceSMSCallBack {
        void doSend(String simNumber, String smsMessage, String mMessage, String userCallbackDeviceId, String controllerStatus, String subUserId, String operationMode, int childPosition, boolean isActive, String ctrlStatus, String ctrlLatestMsg);

        void doCall(String callPhoneNumber);

        void doReport(String DeviceID);

        void doStandalone(String controllerId);

        void doGraph(String controllerId);

        void doValueStatus(String controllerId);

        void doRedirectFaultPage(String userDeviceId, String userId, String subUserId);

    }


    /**
     * Turns a status into a command. mMessage is always "" here, and the mode is mOperationMode as
     * last set by setPreference, so callers must run setPreference for this unit first.
     */
    private void getToggleStatus(String userCallbackDeviceId, String controllerStatus, String simNumber, String subUserId, int position, boolean isActive, String ctrlStatus, String ctrlLatestMsg) {
        // Only "0" selects MTROF. "1", or any other value, sends MTRON.
        if (controllerStatus.equals("0")) {
            // Motor OFF command
            smsCallBack.doSend(simNumber, "MTROF", "", userCallbackDeviceId, controllerStatus, subUserId, mOperationMode, position, isActive, ctrlStatus, ctrlLatestMsg);
        } else {
            // Motor ON command
            smsCallBack.doSend(simNumber, "MTRON", "", userCallbackDeviceId, controllerStatus, subUserId, mOperationMode, position, isActive, ctrlStatus, ctrlLatestMsg);
        }
    }

    /**
     * Execute arguments in order: device id, status, sub-user id, command text. The request
     * carries mUserId as the user, and the reply arrives through callbackReturn, not through
     * onPostExecute.
     */
    private class GetONOFFStatus extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // API_TYPE is set before the request so callbackReturn routes the reply here. The
            // progress dialog stored in mProgressDialog is dismissed by getOnOffStatusDetails on
            // any reply or a JSON error.
            API_TYPE = API_GET_ONOFF_STATUS;
            mProgressDialog = ProgressUtil.showDialog(mActivity, mActivity.getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Runs off the main thread. Any exception thrown by the request ends this task with no
            // dialog dismissal.
            mServiceConnector.getOnOffStatus(mUserId, strings[0], strings[1], strings[2], strings[3]);
            return null;
        }
    }

    /**
     * Saves the tapped unit's context for other screens and sets mOperationMode. Mode codes: "0"
     * is voice call with operationActionMode true, "4" is voice call with it false, "1" is SMS,
     * "2" is WPS, "3" is WAP, and "9" is SMS with restMode true. Example: "9" stores the sms
     * string and restMode true.
     */
    private void setPreference(ArrayList<GroupUnitDetails> child_list, int position) {

        String mWapIP = child_list.get(position).getWapIp();
        String mWapPort = child_list.get(position).getWapPort();
        String mWpsIP = child_list.get(position).getWpsIp();
        String mWpsPort = child_list.get(position).getWpsPort();
        String mOpMode = child_list.get(position).getOperationMode();
        String mDeviceId = String.valueOf(child_list.get(position).getUserDeviceId());
        String mSimNumber = child_list.get(position).getSimNumber();

        boolean restMode = false;
        // An unknown code leaves mOperationMode at its previous value, writes no
        // operationActionMode and stores restMode false. A null code makes the String switch throw
        // NullPointerException.
        switch (mOpMode) {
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
        }
        // These keys are written for every code, known or not, so they always describe the last
        // tapped unit.
        PreferenceConnector.writeString(mActivity, "wapIp", mWapIP);
        PreferenceConnector.writeString(mActivity, "wapPort", mWapPort);
        PreferenceConnector.writeString(mActivity, "wpsIp", mWpsIP);
        PreferenceConnector.writeString(mActivity, "wpsPort", mWpsPort);
        PreferenceConnector.writeString(mActivity, "operationMode", mOperationMode);
        PreferenceConnector.writeBoolean(mActivity, "restMode", restMode);
        PreferenceConnector.writeString(mActivity, "controllerSimNumber", mSimNumber);
        PreferenceConnector.writeString(mActivity, "controllerId", mDeviceId);
        PreferenceConnector.writeString(mActivity, "shareUserId", "0");
        PreferenceConnector.writeString(mActivity, "shareUserId", "0");
        // Every unit in this list is stored as an owned controller with sub-user "0".
        PreferenceConnector.writeString(mActivity, "controllerType", "OWN");
    }

    /**
     * Sends mSendSocketData, not its execute arguments, which doSend calls without any. The field
     * therefore has to be set before execute.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // The socket exchange runs in the background, and the reply text goes to onPostExecute
            // on the main thread.
            return WifiSocket.getSocketReceive(mActivity, mSendSocketData);
        }

        @Override
        protected void onPostExecute(String mSocketReceiveMessage) {
            // As in CustomerDevice: a 200 from the controller is recorded on the server when
            // online; any other reply, or none, is shown as a warning.
            String warning = WifiSocket.getReplyWarning(mActivity, mSocketReceiveMessage);
            if (warning == null) {
                // Reports the same stored command to the server. The progress dialog appears only
                // now, so the socket wait itself shows none.
                new GetONOFFStatus().execute(mUserCallbackDeviceId, mStatus, mSubUserId, mSendSocketData);
            } else {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                new AlertDialogView(mActivity, mActivity.getString(R.string.warning), warning).show();
            }
        }
    }

    @Override
    public void callbackReturn(String json) {
        // Replies are ignored unless API_TYPE is 1. Both GetONOFFStatus and the offline
        // local-status path set it to 1 first.
        if (API_TYPE == API_GET_ONOFF_STATUS) {
            getOnOffStatusDetails(json);
        }
    }

    /**
     * Reads the reply code and message under the key names held by StartApplication. getInt and
     * getString throw when a key is absent, so even a 200 reply without a message goes to the
     * JSON-error branch.
     */
    private void getOnOffStatusDetails(String json) {
        StartApplication sApp = new StartApplication();
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(json);

            int code = jobj.getInt(sApp.code);
            String message = jobj.getString(sApp.message);

            // Success: the dialog is closed, the stored device and status are written to the local
            // database with the connectivity read at this moment, and a toast names the unit.
            if (code == 200) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                String userId = PreferenceConnector.readString(mActivity, "user_id", "");
                String userCallbackDeviceId = mUserCallbackDeviceId;
                String controllerStatus = mStatus;
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                DataBaseHelper.updateControllerOnOff(mActivity, userId, userCallbackDeviceId, controllerStatus, "MOTOR_ON_OFF", isInternetPresent);
                // mPosition is the row given to the last doSend. A device with an empty name is
                // named by its device id in the toast.
                String unitName = child_list.get(mPosition).getDeviceName();
                if (unitName.equals("")) {
                    unitName = child_list.get(mPosition).getDeviceId();
                }
                String final_message;
                // isActive set by doSend picks the text. Example: a switch read as on sends MTROF,
                // and the toast becomes the unit name followed by the switch_off string.
                if (isActive) {
                    final_message = unitName + " " + mContext.getResources().getString(R.string.switch_off);
                } else {
                    final_message = unitName + " " + mContext.getResources().getString(R.string.switch_on);
                }
                smsObject.sendToastSms(mActivity, final_message);
            } else if (code == 502) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                AlertDialogView alertDialogView = new AlertDialogView(mActivity, mContext.getResources().getString(R.string.warning), message);
                alertDialogView.show();
            } else {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                AlertDialogView alertDialogView = new AlertDialogView(mActivity, mContext.getResources().getString(R.string.warning), message);
                alertDialogView.show();
            }
        } catch (JSONException e) {
            // Malformed or incomplete JSON closes the dialog and shows the parser's exception
            // message in the warning.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            AlertDialogView alertDialogView = new AlertDialogView(mActivity, mContext.getResources().getString(R.string.warning), e.getMessage());
            alertDialogView.show();
        }
    }



}
