/*
 * Builds a two-level list in which each group row shows a user name from parentList and, when
 * expanded, lists device rows from childList showing a controller's motor, program, zone, run-time
 * and flow values. Taps on a child row open other screens or pass work to the
 * ShareDeviceSMSCallBack given by the owning screen. A motor on or off request, from the row
 * toggle or from the quick-menu dialog, first goes through setPreference, which writes the row's
 * connection settings to preferences and sets mOperationMode. getToggleStatus then reads that
 * field and sends an MTRON or MTROF command through the callback, so setPreference must run before
 * each send.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.smart.drip.ControllerSettings;
import com.smart.drip.FaultMessages;
import com.smart.drip.LiveStatus;
import com.smart.drip.LiveUpdate;
import com.smart.drip.R;
import com.smart.drip.Report;
import com.smart.drip.ViewControllerCustomer;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerSharedDeviceExpListAdapter extends BaseExpandableListAdapter {

    /**
     * Direction of the last motor request: true for on, false for off. It is passed to doSend as
     * isOn.
     */
    boolean isActvie = false;
    /**
     * Written by getGroupView with the expanded group and by getChildView with the child index, so
     * it holds whichever row was drawn last.
     */
    int mCurrentPostion;
    /**
     * Overwritten on every getChildView call, so it points at the most recently bound child row,
     * not at a fixed one.
     */
    LinearLayout childLay;
    int mChildPosition;
    /**
     * Label read from string resources by setPreference and sent with every motor command. It
     * stays empty until the first setPreference call, and an unrecognised mode code leaves the
     * previous label in place.
     */
    String mOperationMode = "";
    String ctrlStatusFlag = "";
    private Activity mActivity;
    /**
     * Both lists are kept by reference. Child maps need the keys read in getChildView, because get
     * returns null for a missing key and the equals calls there would throw NullPointerException.
     */
    private ArrayList<HashMap<String, String>> parentList;
    private ArrayList<HashMap<String, String>> childList;
    ServiceConnector mServiceConnector;
    /**
     * Receives every action that needs the owning screen: sending a motor command, calling the
     * SIM, and the standalone, graph and valve-status views.
     */
    ShareDeviceSMSCallBack smsCallBack;
    View viewGroup;
    public static int CHILD_SIZE;
    /**
     * Creates a new ServiceConnector for each adapter instance, and stores the caller's lists and
     * callback as given.
     */
    public CustomerSharedDeviceExpListAdapter(Activity mActivity, ShareDeviceSMSCallBack smsCallBack,
                                              ArrayList<HashMap<String, String>> parentArray,
                                              ArrayList<HashMap<String, String>> childArray) {
        this.mActivity = mActivity;
        this.parentList = parentArray;
        this.childList = childArray;
        mServiceConnector = new ServiceConnector();
        this.smsCallBack = smsCallBack;
    }

    @Override
    public int getGroupCount() {
        return parentList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Ignores groupPosition and returns the size of the whole childList, so every expanded
        // user shows the same set of device rows.
        return childList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the position boxed as an Integer, not the group's map. The same holds for
        // getChild below.
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public boolean hasStableIds() {

        // Ids are plain positions, so they change whenever the lists are reordered, and the list
        // view must not treat them as stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Recycled rows are reused, and a layout is inflated only when the list has none to hand
        // back. It is inflated without a parent, so root layout params from the XML are not
        // applied.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.list_item_customer_shared_devices_parent, null);

        }
        TextView userName = (TextView) convertView.findViewById(R.id.tv_user_name);
        ImageView userImage = (ImageView) convertView.findViewById(R.id.img_collapse);
        userName.setText(parentList.get(groupPosition).get("userName"));

        // The expanded state picks the arrow icon: a collapse icon while open and an expand icon
        // while closed.
        if (isExpanded) {
            mCurrentPostion = groupPosition;
            userImage.setImageResource(R.drawable.home_dealer_collapse);
        } else {
            userImage.setImageResource(R.drawable.home_dealer_expand);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             final boolean isLastChild, View convertView, ViewGroup parent) {
         mCurrentPostion = childPosition;
         if (convertView == null) {
            LayoutInflater layInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layInflater.inflate(R.layout.list_item_customer_shared_devices_child, null);
         }
         // Every view lookup and listener below is redone on each bind, so a recycled row never
         // keeps the listeners or values of the position it showed before.
         childLay = (LinearLayout) convertView.findViewById(R.id.childlay);
         TextView mControllerName = (TextView) convertView.findViewById(R.id.tv_controllerName);
         TextView mSMSText = (TextView) convertView.findViewById(R.id.tv_sms_alert);
         TextView mSMS = (TextView) convertView.findViewById(R.id.tv_sms);
         ImageView mMore = (ImageView) convertView.findViewById(R.id.iv_more);
         ImageView mSMSCount = (ImageView) convertView.findViewById(R.id.iv_alert);
         TextView mMotorStatus = (TextView) convertView.findViewById(R.id.tv_motor_status);
         TextView mProgramName = (TextView) convertView.findViewById(R.id.tv_program_name);
         TextView mZoneNo = (TextView) convertView.findViewById(R.id.tv_zone_name);
         TextView mRunTime = (TextView) convertView.findViewById(R.id.tv_run_time);
        TextView mRemainTime = (TextView) convertView.findViewById(R.id.tv_remain_time);
        TextView mSetFlow = (TextView) convertView.findViewById(R.id.tv_set_flow);
        TextView mRemainFlow = (TextView) convertView.findViewById(R.id.tv_remaining_flow);
         final ToggleButton mControllerButton = (ToggleButton) convertView.findViewById(R.id.toggleonoffBtn);
        ImageView mLiveStatus = (ImageView) convertView.findViewById(R.id.iv_live_status);
         // The message text set here is replaced by the msgDesc/sms choice a few lines down.
         mSMS.setText(childList.get(childPosition).get("msgDesc"));
        mMotorStatus.setText(childList.get(childPosition).get("motorStatus"));
        mProgramName.setText(childList.get(childPosition).get("programName"));
        mZoneNo.setText(childList.get(childPosition).get("zoneNo"));
        mRunTime.setText(childList.get(childPosition).get("ZoneRunTime"));
        mRemainTime.setText(childList.get(childPosition).get("zoneRemainingTime"));
        mSetFlow.setText(childList.get(childPosition).get("setFlow"));
        mRemainFlow.setText(childList.get(childPosition).get("remFlow"));

         // An empty description falls back to the raw sms text. For example, msgDesc "" with sms
         // "LOW FLOW" shows "LOW FLOW".
         if(childList.get(childPosition).get("msgDesc").equals("")){
             mSMS.setText(childList.get(childPosition).get("sms"));
         }else{
             mSMS.setText(childList.get(childPosition).get("msgDesc"));
         }

         // The badge shows only for a non-empty count other than "0". For example, "3" shows 3,
         // while "" and "0" hide it. INVISIBLE keeps the badge's space in the layout.
         if(!childList.get(childPosition).get("smsCount").equals("") &&
                 !childList.get(childPosition).get("smsCount").equals("0")) {
             mSMSText.setText(childList.get(childPosition).get("smsCount"));
             mSMSText.setVisibility(View.VISIBLE);
        }else{
             mSMSText.setVisibility(View.INVISIBLE);
         }
         // An unnamed device shows its deviceId instead of a blank title.
         if(childList.get(childPosition).get("deviceName").equals("")) {
             mControllerName.setText(childList.get(childPosition).get("deviceId"));
         }else{
             mControllerName.setText(childList.get(childPosition).get("deviceName"));
         }
        // Only "0" shows the motor as off. Any other status, such as "1" or "2", shows it as on.
        if(childList.get(childPosition).get("status").equals("0")){
            mControllerButton.setChecked(false);
        } else {
            mControllerButton.setChecked(true);
        }
         mControllerButton.setBackgroundResource(R.drawable.toggle_customer_selector);
         // Without a SIM number the toggle is disabled, because motor commands are sent to that
         // number.
         if(childList.get(childPosition).get("simNumber").equals("")){
             mControllerButton.setEnabled(false);
         }else{
             mControllerButton.setEnabled(true);
         }
        // Each listener captures the final childPosition of this bind and reads the row map again
        // when clicked.
        mControllerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> connectorMap = childList.get(childPosition);
                // Writes this row's settings and mode before sending, so mOperationMode matches
                // this device and not the one handled earlier.
                setPreference(connectorMap);

                mChildPosition = childPosition;
                ctrlStatusFlag = "";
                // isChecked already holds the state the click switched to, so checked means an on
                // request. The explicit setChecked keeps the toggle showing the requested state.
                if (((ToggleButton) v).isChecked()) {
                    mControllerButton.setChecked(true);
                    isActvie = true;
                    String userDeviceId = childList.get(childPosition).get("userDeviceId");
                    String simNumber = childList.get(childPosition).get("simNumber");
                    String subUserId = childList.get(childPosition).get("subUserId");
                    // ctrlStatusFlag is a field, reset at the start of each toggle click, so a
                    // "1" set here applies to this click; the quick-menu buttons pass what the
                    // last toggle click left.
                    if(childList.get(childPosition).get("status").equals("1"))
                        ctrlStatusFlag = "1";

                    getToggleStatus(userDeviceId,"1",simNumber,subUserId,childPosition,isActvie,ctrlStatusFlag);
                } else {
                    String userDeviceId = childList.get(childPosition).get("userDeviceId");
                    String simNumber = childList.get(childPosition).get("simNumber");

                    isActvie = false;
                    mControllerButton.setChecked(false);
                    String subUserId = childList.get(childPosition).get("subUserId");

                    // The off branch always sends with the empty ctrlStatusFlag that this click
                    // has just reset.
                    getToggleStatus(userDeviceId, "0", simNumber, subUserId,childPosition, isActvie,ctrlStatusFlag);

                }
            }
        });
        // A row tap opens the controller view as a shared device. The sharer's subUserId goes in
        // reportUserId, while subUserId is sent as "0".
        childLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subUserId = childList.get(childPosition).get("subUserId");
                Intent i = new Intent(mActivity, ViewControllerCustomer.class);
                i.putExtra("userDeviceId", childList.get(childPosition).get("userDeviceId"));
                i.putExtra("userId", "SHARED");
                i.putExtra("subUserId", "0");
                i.putExtra("reportUserId", subUserId);
                mActivity.startActivity(i);
            }
        });

         // Preferences are written before the dialog opens. Its motor buttons send with
         // mOperationMode, and its status and settings screens are started without extras.
         mMore.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 HashMap<String, String> connectorMap = childList.get(childPosition);
                 setPreference(connectorMap);
                 showMoreOptionDialog(childPosition,mControllerButton);
             }
         });
         // The alert icon and the count badge, further down, open the same FaultMessages screen
         // with the same extras.
         mSMSCount.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent i=new Intent(mActivity,FaultMessages.class);
                 i.putExtra("userDeviceId", childList.get(childPosition).get("userDeviceId"));
                 i.putExtra("userId", "SHARED");
                 i.putExtra("subUserId", "0");
                 mActivity.startActivity(i);
             }
         });
         mLiveStatus.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Live status opens only for devices with a SIM number. Otherwise the tap does
                 // nothing.
                 if(!childList.get(childPosition).get("simNumber").equals("")) {
                     String subUserId = childList.get(childPosition).get("subUserId");
                     Intent i = new Intent(mActivity, LiveStatus.class);
                     i.putExtra("controllerId", childList.get(childPosition).get("userDeviceId"));
                     i.putExtra("userType", "SHARED");
                     i.putExtra("subUserId", subUserId);
                     mActivity.startActivity(i);
                 }
             }
         });
         mSMS.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The dialog opens only when there is sms text. With a description it shows
                 // "msgDesc, sms", for example "Motor tripped, TRIP", and otherwise it shows the
                 // sms alone.
                 if(!childList.get(childPosition).get("sms").equals("")) {
                     final Dialog mDialog = new Dialog(mActivity);
                     mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                     mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                     mDialog.setContentView(R.layout.dialog_msg);
                     // The dialog cannot be cancelled, so the OK text is the only way to close it.
                     mDialog.setCancelable(false);
                     mDialog.show();

                     TextView mOKText = (TextView) mDialog.findViewById(R.id.tv_ok);
                     TextView mMsgText = (TextView) mDialog.findViewById(R.id.tv_msg);
                     if(childList.get(childPosition).get("msgDesc").equals("")) {
                         // The text is wrapped in a font tag and parsed as HTML to colour it. Any
                         // markup inside sms or msgDesc is parsed too.
                         mMsgText.setText(Html.fromHtml("<font color=#545454>" + childList.get(childPosition).get("sms") + "</font>"));
                     }else{
                         mMsgText.setText(Html.fromHtml("<font color=#545454>" +childList.get(childPosition).get("msgDesc") +", "+
                                 childList.get(childPosition).get("sms") + "</font>"));
                     }

                     mOKText.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             mDialog.dismiss();
                         }
                     });
                 }
             }
         });
         mSMSText.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent i=new Intent(mActivity,FaultMessages.class);
                 i.putExtra("userDeviceId", childList.get(childPosition).get("userDeviceId"));
                 i.putExtra("userId", "SHARED");
                 i.putExtra("subUserId", "0");
                 mActivity.startActivity(i);
             }
         });        
        return convertView;
    }
    /**
     * Maps the row's operationMode code to a label and flags. For example, "0" gives the
     * voice-call label with operationActionMode true, "4" gives the same label with it false, and
     * "9" gives the SMS label with restMode true. For any other code, operationActionMode is not
     * written, restMode becomes false and mOperationMode keeps its old value.
     */
    private void setPreference(HashMap<String, String> connectorMap) {
         String mWAPIp = connectorMap.get("wapIp");
        String mWapPort = connectorMap.get("wapPort");
        String mWPSIp = connectorMap.get("wpsIp");
        String mWpsPort = connectorMap.get("wpsPort");
        String mOperMode = connectorMap.get("operationMode");
         String simNumber = connectorMap.get("simNumber");
         String userDeviceId = connectorMap.get("userDeviceId");
         String subUserId = connectorMap.get("subUserId");
         boolean restMode;

        if (mOperMode.equals("0")) {
            mOperationMode = mActivity.getString(R.string.voicecall);
            PreferenceConnector.writeBoolean(mActivity, "operationActionMode", true);
            restMode = false;
        } else if (mOperMode.equals("1")) {
            mOperationMode = mActivity.getString(R.string.sms);
            PreferenceConnector.writeBoolean(mActivity, "operationActionMode", false);
            restMode = false;
        } else if (mOperMode.equals("2")) {
            mOperationMode = mActivity.getString(R.string.wps);
            PreferenceConnector.writeBoolean(mActivity, "operationActionMode", false);
            restMode = false;
        } else if (mOperMode.equals("3")) {
            mOperationMode = mActivity.getString(R.string.wap);
            PreferenceConnector.writeBoolean(mActivity, "operationActionMode", false);
           restMode = false;
        } else if (mOperMode.equals("4")) {
            mOperationMode = mActivity.getString(R.string.voicecall);
            PreferenceConnector.writeBoolean(mActivity, "operationActionMode", false);
            restMode = false;
        } else if (mOperMode.equals("9")) {
            mOperationMode = mActivity.getString(R.string.sms);
            PreferenceConnector.writeBoolean(mActivity, "operationActionMode", false);
            restMode = true;
        } else {
            restMode = false;
        }
        // Values are written as read from the map, including null for keys the row lacks.
        PreferenceConnector.writeString(mActivity, "wapIp", mWAPIp);
        PreferenceConnector.writeString(mActivity, "wapPort", mWapPort);
        PreferenceConnector.writeString(mActivity, "wpsIp", mWPSIp);
        PreferenceConnector.writeString(mActivity, "wpsPort", mWpsPort);       
        // Stores the label, not the numeric code, under operationMode.
        PreferenceConnector.writeString(mActivity, "operationMode", mOperationMode);
        PreferenceConnector.writeBoolean(mActivity, "restMode", restMode);
        PreferenceConnector.writeString(mActivity, "controllerSimNumber", simNumber);
         PreferenceConnector.writeString(mActivity, "shareUserId", subUserId);
             // Marks the stored controller as a shared one, next to the sharer's id saved as
             // shareUserId.
             PreferenceConnector.writeString(mActivity, "controllerType", "SHARE");
             PreferenceConnector.writeString(mActivity, "controllerId", userDeviceId);

    }

    /**
     * pos indexes childList, and tg is the row's toggle, which the motor buttons set to the
     * requested state. Every listener dismisses or leaves this one dialog, which is shown only
     * after all of them are wired.
     */
    public void showMoreOptionDialog(final int pos, ToggleButton tg){
        final Dialog mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_quickmenu);
        LinearLayout mMotorOn = (LinearLayout) mDialog.findViewById(R.id.iv_motor_on);
        LinearLayout mMotorOff = (LinearLayout) mDialog.findViewById(R.id.iv_motor_off);
        ImageView mCallController = (ImageView) mDialog.findViewById(R.id.iv_call_controller);
        ImageView mControllerStatus = (ImageView) mDialog.findViewById(R.id.iv_caontroller_staus);
        ImageView mControllerSettings = (ImageView) mDialog.findViewById(R.id.iv_controller_settings);
        ImageView mStandAlone = (ImageView) mDialog.findViewById(R.id.iv_standalone);
        ImageView mGraph = (ImageView) mDialog.findViewById(R.id.iv_graph);
        ImageView mValveStatus = (ImageView) mDialog.findViewById(R.id.iv_valve_status_quick);
        ImageView mReport = (ImageView) mDialog.findViewById(R.id.iv_reports);
        TextView mClose = (TextView) mDialog.findViewById(R.id.tv_close);
        // Motor buttons are disabled without a SIM number, matching the row toggle's rule.
        if(childList.get(pos).get("simNumber").equals("")){
            mMotorOn.setEnabled(false);
            mMotorOff.setEnabled(false);
        } else {
            mMotorOn.setEnabled(true);
            mMotorOff.setEnabled(true);
        }
        mMotorOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                isActvie = true;
                tg.setChecked(true);
                String userDeviceId = childList.get(pos).get("userDeviceId");
                String simNumber = childList.get(pos).get("simNumber");
                String subUserId = childList.get(pos).get("subUserId");

                // Sends whatever ctrlStatusFlag the last toggle click left, since the quick menu
                // does not reset it.
                getToggleStatus(userDeviceId, "1", simNumber, subUserId,pos, isActvie,ctrlStatusFlag);
            }
        });
        mMotorOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                isActvie = false;
                tg.setChecked(false);
                String userDeviceId = childList.get(pos).get("userDeviceId");
                String simNumber = childList.get(pos).get("simNumber");
                String subUserId = childList.get(pos).get("subUserId");

                // Same path as the on button, with "0" so getToggleStatus picks the off command.
                getToggleStatus(userDeviceId, "0", simNumber, subUserId,pos, isActvie,ctrlStatusFlag);
            }
        });
        mCallController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String simNumber = childList.get(pos).get("simNumber");
                // Without a SIM number nothing happens and the dialog stays open. The same holds
                // for the status and settings buttons below.
                if(!simNumber.equals("")) {
                    mDialog.dismiss();
                    smsCallBack.doCall(simNumber);
                }
            }
        });
        mControllerStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!childList.get(pos).get("simNumber").equals("")) {
                    mDialog.dismiss();
                    // LiveUpdate gets no extras. It follows the device whose settings
                    // setPreference wrote before the dialog opened.
                    Intent i = new Intent(mActivity, LiveUpdate.class);
                    mActivity.startActivity(i);
                }
            }
        });
        mControllerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!childList.get(pos).get("simNumber").equals("")) {
                    mDialog.dismiss();
                    Intent i = new Intent(mActivity, ControllerSettings.class);
                    mActivity.startActivity(i);
                }
            }
        });
        mReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                String userDeviceId = childList.get(pos).get("userDeviceId");
                String simNumber = childList.get(pos).get("simNumber");
                String subUserId = childList.get(pos).get("subUserId");
                // Report receives the device id and the sharer's id as UserId.
                Intent i = new Intent(mActivity, Report.class);
                i.putExtra("DeviceID", userDeviceId);
                i.putExtra("UserId", subUserId);
                mActivity.startActivity(i);
            }
        });
        mStandAlone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The standalone, graph and valve-status buttons pass only the userDeviceId to the
                // callback and do not check the SIM number.
                mDialog.dismiss();
                String userDeviceId = childList.get(pos).get("userDeviceId");
                smsCallBack.doStandalone(userDeviceId);
            }
        });
        mGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                String userDeviceId = childList.get(pos).get("userDeviceId");
                smsCallBack.doGraph(userDeviceId);
            }
        });
        mValveStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                String userDeviceId = childList.get(pos).get("userDeviceId");
                smsCallBack.doValueStatus(userDeviceId);
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();

    }

    /**
     * Chooses the command text from toggleStat: "1" gives MTRON, and any other value gives MTROF.
     * responseMsg is always empty here, and the operation mode comes from the mOperationMode
     * field, not from a parameter.
     */
    private void getToggleStatus(String userDeviceId, String toggleStat, String simNumber, String subUserId
    ,int position,boolean isOn,String ctrlStatusFlag){
        if(toggleStat.equals("1")) {
            smsCallBack.doSend(simNumber, "MTRON", "", userDeviceId, toggleStat,
                    subUserId, mOperationMode,position, isOn,ctrlStatusFlag);
        } else {
            smsCallBack.doSend(simNumber, "MTROF", "", userDeviceId, toggleStat,
                   subUserId, mOperationMode,position, isOn,ctrlStatusFlag);
        }
    }

    /**
     * Implemented by the screen that owns the list. It receives motor commands with the row
     * position and requested state, and it handles calls and the standalone, graph and
     * valve-status views.
     */
    public interface ShareDeviceSMSCallBack {
        void doSend(String simNumber, String msg, String responseMsg, String userDeviceId,
                    String toggleStat, String subUserId, String operationMode,int position, boolean isOn,
                    String ctrlStatusFlag);

        void doCall(String simNumber);
        void doStandalone(String userDeviceID);
        void doGraph(String userDeviceID);
        void doValueStatus(String userDeviceID);

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Children report themselves as selectable, while the row tap itself is handled by the
        // click listener on childLay.
        return true;
    }
}
