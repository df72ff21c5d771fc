/*
 * Adapts a list of irrigation controllers into rows for a list view, showing each controller's
 * name, unread message count, motor, valve, program, zone, time and flow state. Each row has a
 * motor toggle, a more-options menu and shortcuts that open other screens. Before any motor
 * command, setPreference writes the tapped controller's connection details and operation mode into
 * shared preferences and into the mOperationMode field. getToggleStatus then reads that field and
 * passes an on or off command to the host through MyDeviceSMSCallBack. The host does the actual
 * sending, calling, reporting and graphing.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.smart.drip.ControllerSettings;
import com.smart.drip.FaultMessages;
import com.smart.drip.LiveStatus;
import com.smart.drip.LiveUpdate;
import com.smart.drip.R;
import com.smart.drip.ViewControllerCustomer;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.GifImageView;
import com.smart.drip.model.Controller;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;

import java.util.ArrayList;

/**
 * List adapter whose rows act on one controller each; the state fields below are shared by every
 * row, so the last row tapped sets them.
 */
public class MyDeviceListAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, since the constructor replaces this empty list with the
     * passed reference; changes made by the caller show after a data-set-changed notification.
     */
    private ArrayList<Controller> mArrayList = new ArrayList<>();
    Activity mActivity;
    private ConnectionDetector mConnectionDetector;
    private boolean isInternetPresent = false;
    /**
     * Wanted on/off state from the latest toggle or menu action, passed through to doSend as
     * isActive.
     */
    private Boolean isActvie;
    MyDeviceSMSCallBack smsCallBack;
    /**
     * mOperationMode holds the mode label set by the most recent setPreference call and is read by
     * getToggleStatus; ctrlStatusFlag is set only on the toggle's switch-on path and is reused by
     * later sends.
     */
    String mOperationMode = "", ctrlStatusFlag = "", mUserId;
    LayoutInflater mLayoutInflater;

    /**
     * The list is a raw ArrayList and is assumed to hold Controller items, because getItem casts
     * through the generic field; the user id is read once here from the "user_id" preference,
     * defaulting to an empty string.
     */
    public MyDeviceListAdapter(Activity context, MyDeviceSMSCallBack smsCallBack, ArrayList list) {
        this.mArrayList = list;
        this.mActivity = context;
        mLayoutInflater = LayoutInflater.from(mActivity);
        this.mConnectionDetector = new ConnectionDetector(context);
        this.smsCallBack = smsCallBack;
        this.mUserId = PreferenceConnector.readString(context, "user_id", "");
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Controller getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        final Controller currentListData;
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_my_devices, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        currentListData = getItem(position);
        // Falls back to the device id when the controller has no name, so the title is never
        // blank.
        if (currentListData.getmControlerName().equals("")) {
            mViewHolder.tvUnitName.setText(currentListData.getDeviceId() + "");
        } else {
            mViewHolder.tvUnitName.setText(currentListData.getmControlerName());
        }
        mViewHolder.tvUnReadSMSCount.setText(currentListData.getmUnreadSms());
        // The unread badge hides for an empty string as well as "0"; for example "3" shows the
        // badge reading 3.
        if (currentListData.getmUnreadSms().equals("") || currentListData.getmUnreadSms().equals("0")) {
            mViewHolder.tvUnReadSMSCount.setVisibility(View.GONE);
        } else {
            mViewHolder.tvUnReadSMSCount.setVisibility(View.VISIBLE);
        }
        mViewHolder.tbUnitOnOff.setEnabled(true);
        mViewHolder.tvMotorStatus.setText(currentListData.getMotorStatus());
        mViewHolder.tvProgramName.setText(currentListData.getProgramName());
        mViewHolder.tvZoneName.setText(currentListData.getZoneNo());
        mViewHolder.tvRunTime.setText(currentListData.getZoneRunTime());
        mViewHolder.tvRunTime.setText(currentListData.getZoneRunTime());
        mViewHolder.tvRunTime.setText(currentListData.getZoneRunTime());
        mViewHolder.tvRemainTime.setText(currentListData.getZoneRemainingTime());
        mViewHolder.tvSetFlow.setText(currentListData.getSetFlow());
        mViewHolder.tvRemainFlow.setText(currentListData.getRemFlow());
        // A non-empty message description takes the place of the raw latest SMS in the row
        // preview.
        if (currentListData.getMsgDesc().equals("")) {
            mViewHolder.tvLatestSMS.setText(currentListData.getLatestSMS());
        } else {
            mViewHolder.tvLatestSMS.setText(currentListData.getMsgDesc());
        }

        // The exact text "No Active Zone" picks the stopped valve image; any other zone text shows
        // the animated valve.
        if (currentListData.getZoneNo().equals("No Active Zone")) {
            mViewHolder.ivValve.setImageResource(R.drawable.valve_stop);
            mViewHolder.ivValveOn.setVisibility(View.GONE);
            mViewHolder.ivValve.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.ivValveOn.setVisibility(View.VISIBLE);
            mViewHolder.ivValve.setVisibility(View.GONE);
        }

        // Status "0" means the motor is off, and the toggle and motor images follow it; any other
        // value counts as on.
        if (currentListData.getmStatus().equals("0")) {
            mViewHolder.tbUnitOnOff.setChecked(false);
            mViewHolder.motorOFF.setVisibility(View.VISIBLE);
            mViewHolder.motorOn.setVisibility(View.GONE);
        } else {
            mViewHolder.tbUnitOnOff.setChecked(true);
            mViewHolder.motorOFF.setVisibility(View.GONE);
            mViewHolder.motorOn.setVisibility(View.VISIBLE);
        }

        // Without a SIM number, whether empty or the literal text "null", the toggle is disabled,
        // since a motor command needs a number to reach.
        if (currentListData.getmSimNumber().toString().equals("") || currentListData.getmSimNumber().toString().equals("null")) {
            mViewHolder.tbUnitOnOff.setEnabled(false);
        } else {
            mViewHolder.tbUnitOnOff.setEnabled(true);
        }
        mViewHolder.tbUnitOnOff.setBackgroundResource(R.drawable.toggle_customer_selector);

        mViewHolder.tbUnitOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores this row's controller details and mode before sending, because
                // getToggleStatus reads mOperationMode, which setPreference fills.
                setPreference(currentListData);

                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    // ToggleButton has already flipped its state when onClick runs, so isChecked
                    // gives the state the user asked for.
                    isActvie = ((ToggleButton) v).isChecked();
                    if (mViewHolder.tbUnitOnOff.isChecked()) {
                        mViewHolder.tbUnitOnOff.setChecked(true);
                        mViewHolder.motorOFF.setVisibility(View.GONE);
                        mViewHolder.motorOn.setVisibility(View.VISIBLE);
                        mViewHolder.ivValveOn.setVisibility(View.VISIBLE);
                        mViewHolder.ivValve.setVisibility(View.GONE);
                        // Only "1" keeps the row's control-status flag; any other value is sent as
                        // "0".
                        if (currentListData.getCtrlStatusFlag().equals("1")) {
                            ctrlStatusFlag = "1";
                        } else {
                            ctrlStatusFlag = "0";
                        }
                        // Sends the motor-on request; the last fixed argument "0" is the user id.
                        getToggleStatus(currentListData.getUserDeviceId(), "1", currentListData.getmSimNumber(), "0", position, isActvie, ctrlStatusFlag);
                    } else {
                        mViewHolder.tbUnitOnOff.setChecked(false);
                        mViewHolder.motorOFF.setVisibility(View.VISIBLE);
                        mViewHolder.motorOn.setVisibility(View.GONE);
                        mViewHolder.ivValveOn.setVisibility(View.GONE);
                        mViewHolder.ivValve.setVisibility(View.VISIBLE);

                        getToggleStatus(currentListData.getUserDeviceId(), "0", currentListData.getmSimNumber(), "0", position, isActvie, ctrlStatusFlag);
                    }
                } else {
                    // With no connection the toggle is set back to the state it had before the
                    // tap, then a warning dialog explains the network error.
                    if (((ToggleButton) v).isChecked()) {
                        mViewHolder.tbUnitOnOff.setChecked(false);
                        mViewHolder.motorOFF.setVisibility(View.VISIBLE);
                        mViewHolder.motorOn.setVisibility(View.GONE);
                        mViewHolder.ivValveOn.setVisibility(View.VISIBLE);
                        mViewHolder.ivValve.setVisibility(View.GONE);
                    } else {
                        mViewHolder.tbUnitOnOff.setChecked(true);
                        mViewHolder.motorOFF.setVisibility(View.GONE);
                        mViewHolder.motorOn.setVisibility(View.VISIBLE);
                        mViewHolder.ivValveOn.setVisibility(View.GONE);
                        mViewHolder.ivValve.setVisibility(View.VISIBLE);

                    }
                    new AlertDialogView(mActivity, mActivity.getResources().getString(R.string.warning), mActivity.getResources().getString(R.string.networkConnectionError)).show();
                }
            }
        });

        mViewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the preferences first so the dialog's motor, status and settings actions
                // act on this controller.
                setPreference(currentListData);
                showMoreOptionDialog(position, mViewHolder.tbUnitOnOff);
            }
        });

        // The alert icon and the unread badge below both open the fault message list for this
        // controller as its owner, with sub-user "0".
        mViewHolder.ivAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, FaultMessages.class);
                intent.putExtra("userDeviceId", currentListData.getUserDeviceId());
                intent.putExtra("userId", "OWN");
                intent.putExtra("subUserId", "0");
                mActivity.startActivity(intent);
            }
        });
        mViewHolder.tvUnReadSMSCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, FaultMessages.class);
                intent.putExtra("userDeviceId", currentListData.getUserDeviceId());
                intent.putExtra("userId", "OWN");
                intent.putExtra("subUserId", "0");
                mActivity.startActivity(intent);
            }
        });
        mViewHolder.tvLatestSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message dialog opens only when there is a latest SMS; a description alone
                // does not open it.
                if (!currentListData.getLatestSMS().equals("")) {
                    final Dialog mDialog = new Dialog(mActivity);
                    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    mDialog.setContentView(R.layout.dialog_msg);
                    // The dialog cannot be cancelled by back or outside taps, so the OK text is
                    // the only way to close it.
                    mDialog.setCancelable(false);
                    mDialog.show();
                    TextView okText = (TextView) mDialog.findViewById(R.id.tv_ok);
                    TextView msgText = (TextView) mDialog.findViewById(R.id.tv_msg);
                    if (currentListData.getMsgDesc().equals("")) {
                        msgText.setText(Html.fromHtml("<font color=#545454>" + currentListData.getLatestSMS() + "</font>"));
                    } else {
                        // Shows the description, a comma, then the SMS, all in one grey font run;
                        // for example description "Low flow" and SMS "MTROF" give "Low flow,
                        // MTROF".
                        msgText.setText(Html.fromHtml("<font color=#545454>" + currentListData.getMsgDesc() + ", " + currentListData.getLatestSMS() + "</font>"));
                    }

                    okText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
                }
            }
        });
        // A tap anywhere else on the row opens the controller detail screen as the owner.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ViewControllerCustomer.class);
                intent.putExtra("userDeviceId", currentListData.getUserDeviceId());
                intent.putExtra("userId", "OWN");
                intent.putExtra("subUserId", "0");
                mActivity.startActivity(intent);
            }
        });
        mViewHolder.ivLiveStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a SIM number, empty or "null", the live status icon does nothing.
                if (currentListData.getmSimNumber().toString().equals("") || currentListData.getmSimNumber().toString().equals("null")) {
                } else {
                    Intent intent = new Intent(mActivity, LiveStatus.class);
                    intent.putExtra("controllerId", currentListData.getUserDeviceId());
                    intent.putExtra("userType", "OWN");
                    intent.putExtra("subUserId", "0");
                    mActivity.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Copies one controller's connection settings into shared preferences so that later screens
     * and the send callback use the same controller. The operation mode code is turned into a
     * label stored in mOperationMode and in "operationMode".
     */
    private void setPreference(final Controller controller) {
        String wapIp = controller.getWapIp();
        String wapPort = controller.getWapPort();
        String wpsIp = controller.getWpsIp();
        String wpsPort = controller.getWpsPort();
        String operationMode = controller.getOperationMode();
        String userDeviceId = controller.getUserDeviceId();
        String simNumber = controller.getmSimNumber();
        // Rest mode is written as false unless the mode code is "9".
        boolean restFlag = false;

        // Code "0" is the only one that sets "operationActionMode" true. Code "4" uses the same
        // voice-call label but with the flag false. For an unknown code neither branch runs, so
        // mOperationMode keeps the label from the previous call and "operationActionMode" keeps
        // its old stored value.
        if (operationMode.equals("0")) {
            mOperationMode = mActivity.getString(R.string.voicecall);
            PreferenceConnector.writeBoolean(mActivity, "operationActionMode", true);
        } else if (operationMode.equals("1")) {
            PreferenceConnector.writeBoolean(mActivity, "operationActionMode", false);
            mOperationMode = mActivity.getString(R.string.sms);
        } else if (operationMode.equals("2")) {
            PreferenceConnector.writeBoolean(mActivity, "operationActionMode", false);
            mOperationMode = mActivity.getString(R.string.wps);
        } else if (operationMode.equals("3")) {
            PreferenceConnector.writeBoolean(mActivity, "operationActionMode", false);
            mOperationMode = mActivity.getString(R.string.wap);
        } else if (operationMode.equals("4")) {
            PreferenceConnector.writeBoolean(mActivity, "operationActionMode", false);
            mOperationMode = mActivity.getString(R.string.voicecall);

        } else if (operationMode.equals("9")) {
            mOperationMode = mActivity.getString(R.string.sms);
            PreferenceConnector.writeBoolean(mActivity, "operationActionMode", false);
            restFlag = true;
        }
        PreferenceConnector.writeString(mActivity, "wapIp", wapIp);
        PreferenceConnector.writeString(mActivity, "wapPort", wapPort);
        PreferenceConnector.writeString(mActivity, "wpsIp", wpsIp);
        PreferenceConnector.writeString(mActivity, "wpsPort", wpsPort);
        PreferenceConnector.writeString(mActivity, "operationMode", mOperationMode);
        PreferenceConnector.writeBoolean(mActivity, "restMode", restFlag);
        PreferenceConnector.writeString(mActivity, "controllerSimNumber", simNumber);
        // These rows are always stored as the user's own controller, with share user "0" and type
        // "OWN".
        PreferenceConnector.writeString(mActivity, "shareUserId", "0");
        PreferenceConnector.writeString(mActivity, "controllerType", "OWN");
        PreferenceConnector.writeString(mActivity, "controllerId", userDeviceId);

    }

    /**
     * Builds and shows the quick menu for the controller at pos. tgButton is that row's toggle, so
     * the motor actions can move it to match the command. Callers are expected to run
     * setPreference first, as the more icon does, so that mOperationMode matches this controller.
     */
    public void showMoreOptionDialog(final int pos, final ToggleButton tgButton) {
        final Controller currentListData = getItem(pos);
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_quickmenu);
        ImageView motorOnIcon = (ImageView) dialog.findViewById(R.id.iv_motor_on);
        ImageView motorOffIcon = (ImageView) dialog.findViewById(R.id.iv_motor_off);
        ImageView callIcon = (ImageView) dialog.findViewById(R.id.iv_call_controller);
        ImageView statusIcon = (ImageView) dialog.findViewById(R.id.iv_caontroller_staus);
        ImageView settingsIcon = (ImageView) dialog.findViewById(R.id.iv_controller_settings);
        ImageView reportsIcon = (ImageView) dialog.findViewById(R.id.iv_reports);
        ImageView standaloneIcon = (ImageView) dialog.findViewById(R.id.iv_standalone);
        ImageView graphIcon = (ImageView) dialog.findViewById(R.id.iv_graph);
        ImageView valveStatusIcon = (ImageView) dialog.findViewById(R.id.iv_valve_status);
        TextView closeText = (TextView) dialog.findViewById(R.id.tv_close);

        // Only an exactly empty SIM number disables motor on, motor off and call; here the text
        // "null" still leaves them enabled.
        if (currentListData.getmSimNumber().equals("")) {
            motorOnIcon.setEnabled(false);
            motorOffIcon.setEnabled(false);
            callIcon.setEnabled(false);
        } else {
            motorOnIcon.setEnabled(true);
            motorOffIcon.setEnabled(true);
            callIcon.setEnabled(true);
        }

        motorOnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the network check, so going offline only leaves
                // the warning dialog on screen.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {

                    isActvie = true;
                    tgButton.setChecked(true);
                    // Sends the on command with whatever ctrlStatusFlag the last toggle switch-on
                    // left; the menu never sets the flag itself.
                    getToggleStatus(currentListData.getUserDeviceId(), "1", currentListData.getmSimNumber(), "0", pos, isActvie, ctrlStatusFlag);
                } else {
                    new AlertDialogView(mActivity, mActivity.getResources().getString(R.string.warning), mActivity.getResources().getString(R.string.networkConnectionError)).show();
                }
            }
        });
        motorOffIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    isActvie = false;
                    tgButton.setChecked(false);
                    // Off commands move the row toggle to unchecked before the host sends them, in
                    // the same way that on commands check it.
                    getToggleStatus(currentListData.getUserDeviceId(), "0", currentListData.getmSimNumber(), "0", pos, isActvie, ctrlStatusFlag);
                } else {
                    new AlertDialogView(mActivity, mActivity.getResources().getString(R.string.warning), mActivity.getResources().getString(R.string.networkConnectionError)).show();
                }
            }
        });
        callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String callNo = currentListData.getmSimNumber();
                // The call reaches the host only when a number exists; the dialog closes either
                // way.
                if (!callNo.equals("")) {
                    smsCallBack.doCall(callNo);
                }
            }
        });
        statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status and settings stay in the menu without a SIM number; with one they close
                // it and start screens that read the controller from the stored preferences.
                if (!currentListData.getmSimNumber().equals("")) {
                    dialog.dismiss();
                    Intent intent = new Intent(mActivity, LiveUpdate.class);
                    mActivity.startActivity(intent);
                }
            }
        });
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!currentListData.getmSimNumber().equals("")) {
                    dialog.dismiss();
                    Intent intent = new Intent(mActivity, ControllerSettings.class);
                    mActivity.startActivity(intent);
                }
            }
        });
        reportsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reports, standalone, graph and valve status hand the host only the device id as
                // a string and leave the work to it.
                String userDeviceId = String.valueOf(currentListData.getUserDeviceId());
                smsCallBack.doReport(userDeviceId);
            }
        });
        standaloneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String userDeviceId = String.valueOf(currentListData.getUserDeviceId());
                smsCallBack.doStandalone(userDeviceId);
            }
        });
        graphIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String userDeviceId = String.valueOf(currentListData.getUserDeviceId());
                smsCallBack.doGraph(userDeviceId);
            }
        });
        valveStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String userDeviceId = String.valueOf(currentListData.getUserDeviceId());
                smsCallBack.doValueStatus(userDeviceId);
            }
        });
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Turns the wanted state into a motor command: msg "1" sends "MTRON" and any other value sends
     * "MTROF". The URL request is empty and the mode label comes from mOperationMode. adminNumber
     * is the controller's SIM number and goes in as the send target; position and actvie pass
     * through so the host can update that row.
     */
    public void getToggleStatus(String userDeviceId, String msg, String adminNumber, String userId, int position, boolean actvie, String ctrlStatusFlag) {
        if (msg.equals("1")) {
            smsCallBack.doSend(adminNumber, "MTRON", "", userDeviceId, msg, userId, mOperationMode, position, actvie, ctrlStatusFlag);
        } else {
            smsCallBack.doSend(adminNumber, "MTROF", "", userDeviceId, msg, userId, mOperationMode, position, actvie, ctrlStatusFlag);
        }
    }

    /*View Holder Design Pattern*/
    private class ViewHolder {
        TextView tvUnitName;
        ToggleButton tbUnitOnOff;
        TextView tvUnReadSMSCount;
        TextView tvLatestSMS;
        ImageView ivMore, ivAlert, ivLiveStatus;
        TextView tvMotorStatus, tvProgramName, tvZoneName, tvRunTime, tvRemainTime, tvSetFlow, tvRemainFlow;

        GifImageView motorOn;
        ImageView ivValve;
        GifImageView ivValveOn;
        ImageView motorOFF;

        /**
         * Finds each view once per inflated row so that getView avoids repeated lookups. The motor
         * and valve animations get their GIF resources here, and the motor starts out showing the
         * off image until getView applies the controller's status.
         */
        public ViewHolder(View view) {
            tvUnitName = (TextView) view.findViewById(R.id.tv_controllerName);
            tvUnReadSMSCount = (TextView) view.findViewById(R.id.tv_sms_alert);
            tbUnitOnOff = (ToggleButton) view.findViewById(R.id.toggleonoffBtn);
            ivMore = (ImageView) view.findViewById(R.id.iv_more);
            tvLatestSMS = (TextView) view.findViewById(R.id.tv_sms);
            ivAlert = (ImageView) view.findViewById(R.id.iv_alert);
            tvMotorStatus = (TextView) view.findViewById(R.id.tv_motor_status);
            tvProgramName = (TextView) view.findViewById(R.id.tv_program_name);
            tvZoneName = (TextView) view.findViewById(R.id.tv_zone_name);
            tvRunTime = (TextView) view.findViewById(R.id.tv_run_time);
            tvRemainTime = (TextView) view.findViewById(R.id.tv_remain_time);
            ivLiveStatus = (ImageView) view.findViewById(R.id.iv_live_status);
            tvSetFlow = (TextView) view.findViewById(R.id.tv_set_flow);
            tvRemainFlow = (TextView) view.findViewById(R.id.tv_remaining_flow);


            motorOn = (GifImageView) view.findViewById(R.id.iv_motor_status_on);
            motorOFF = (ImageView) view.findViewById(R.id.ui_motor_off);
            motorOn.setGifImageResource(R.drawable.motor_tinted_ud1);

            motorOFF.setVisibility(View.VISIBLE);
            motorOn.setVisibility(View.GONE);

            ivValve = (ImageView) view.findViewById(R.id.ivValve);

            ivValveOn = (GifImageView) view.findViewById(R.id.iv_valve_on);
            ivValveOn.setGifImageResource(R.drawable.valve1);
        }
    }


    /**
     * Implemented by the host screen, which does the network or SMS work for the adapter.
     */
    public interface MyDeviceSMSCallBack {
        /**
         * Carries the target number, the command text, the device id, state "1" or "0", the user
         * id, the mode label, the row position, the wanted on/off state and the control-status
         * flag.
         */
        void doSend(String number, String message, String urlRequest, String userDeviceId, String state, String userId, String operationMode, int position, boolean isActive, String ctrlStatusFlag);

        /**
         * Receives a number that the adapter has already checked is not empty.
         */
        void doCall(String number);

        /**
         * This and the three callbacks below receive the device id as a string when the matching
         * menu icon is tapped.
         */
        void doReport(String userDeviceId);

        void doGraph(String userDeviceId);

        void doValueStatus(String userDeviceId);

        void doStandalone(String userDeviceId);
    }
}
