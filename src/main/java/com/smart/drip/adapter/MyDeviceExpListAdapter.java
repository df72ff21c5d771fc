/*
 * Binds controllers into an expandable list. Each group heading shows a name from parentList, and
 * every group lists the same entries of childList, each a map of string fields for one controller.
 * A child row shows motor, valve, zone, flow and message state; its toggle, more-options menu and
 * icons either open other screens or go through the MyDeviceSMSCallBack supplied by the host.
 * Before a motor command or the menu, setPreference copies the pressed row's details into
 * preferences and resolves a mode label into mOperationMode, which getToggleStatus then sends with
 * an MTRON or MTROF command. The fields isActvie, mChildPosition and ctrlStatusFlag are shared by
 * all rows and hold values from whichever row was acted on last.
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
import com.smart.drip.methods.GifImageView;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDeviceExpListAdapter extends BaseExpandableListAdapter {
    public static int CHILD_SIZE;
    /**
     * Holds the row layout from the most recent getChildView call; it is replaced on every bind,
     * so its click listener is attached straight after the lookup, while it still points at the
     * current row.
     */
    LinearLayout childLay;
    private ArrayList<HashMap<String, String>> childList;
    String controllerId;
    String deviceStatus;
    MyDeviceSMSCallBack smsCallBack;
    ServiceConnector mServiceConnector = null;
    boolean isInternetPresent = false;
    /**
     * Last requested motor state, true for on; the toggle and the menu's motor items write it
     * before each command.
     */
    boolean isActvie = false;
    /**
     * Mode label resolved by setPreference from the row's numeric code; it is empty until the
     * first setPreference call and keeps its previous value when a code matches no known mode.
     */
    String mOperationMode = "";
    /**
     * Set to "1" or "0" from the row's own flag when the toggle switches a motor on.
     */
    String ctrlStatusFlag = "";
    String mUserId = "";
    private Activity mActivity = null;
    /**
     * Child position of the toggle pressed last.
     */
    int mChildPosition = 0;
    private ArrayList<HashMap<String, String>> parentList = null;
    /**
     * Receives the position of the group drawn expanded or of the child drawn last, whichever
     * happened most recently.
     */
    int mCurrentPosition = 0;

    /**
     * Actions the adapter delegates to its host: calling or messaging the controller's SIM, and
     * opening graph, fault, report, standalone and valve-status views for a device id.
     */
    public interface MyDeviceSMSCallBack {
        void doCall(String simNumber);

        void doGraph(String userDeviceId);

        void doRedirectFaultPage(String userDeviceId, String userId, String subUserId);

        void doReport(String deviceId);

        /**
         * As called from getToggleStatus, responseMsg is an empty string, subUserId is "0" and
         * operationMode is the operation-mode label.
         */
        void doSend(String simNumber, String command, String responseMsg, String userDeviceId, String onOffFlag, String subUserId, String operationMode, int childPosition, boolean isActive, String ctrlStatusFlag);

        void doStandalone(String userDeviceId);

        void doValueStatus(String userDeviceId);
    }

    @Override
    public long getChildId(int i, int i2) {
        return i2;
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they shift whenever the lists change and can't be reported
        // as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        return true;
    }

    /**
     * Stores both lists as given, without copying them, and reads the logged-in user id once; that
     * id is later sent to the controller screen as reportUserId.
     */
    public MyDeviceExpListAdapter(Activity activity, MyDeviceSMSCallBack myDeviceSMSCallBack, ArrayList<HashMap<String, String>> arrayList, ArrayList<HashMap<String, String>> arrayList2) {
        this.mActivity = activity;
        this.parentList = arrayList;
        this.childList = arrayList2;
        this.mServiceConnector = new ServiceConnector();
        this.smsCallBack = myDeviceSMSCallBack;
        // An absent user_id preference yields the empty string.
        this.mUserId = PreferenceConnector.readString(this.mActivity, "user_id", "");
    }

    @Override
    public int getGroupCount() {
        return this.parentList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Every group reports the full childList size, so each expanded group lists the same
        // controllers whatever its index.
        return this.childList.size();
    }

    @Override
    public Object getGroup(int i) {
        // Group and child objects are just boxed positions; the views read row data from the lists
        // by position instead.
        return Integer.valueOf(i);
    }

    @Override
    public Object getChild(int i, int i2) {
        return Integer.valueOf(i2);
    }

    @Override
    public View getGroupView(final int i, boolean z, View view, ViewGroup viewGroup) {
        // A recycled row view is reused as is; only a null convertView is inflated.
        if (view == null) {
            view = ((LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_customer_shared_devices_parent, null);
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_user_name);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_collapse);
        textView.setText(this.parentList.get(i).get("groupName"));
        // z is the expanded flag. An open group shows the collapse icon and records its position;
        // a closed one shows the expand icon.
        if (z) {
            this.mCurrentPosition = i;
            imageView.setImageResource(R.drawable.home_dealer_collapse);
        } else {
            imageView.setImageResource(R.drawable.home_dealer_expand);
        }
        return view;
    }

    @Override
    public View getChildView(final int i, final int i2, boolean z, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = ((LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_customer_shared_devices_child, null);
        }
        // Any exception while binding, such as a missing key whose null value is then compared
        // with equals, is printed, and the partly bound view is still returned.
        try {
            this.mCurrentPosition = i2;
            this.childLay = (LinearLayout) view.findViewById(R.id.childlay);
            TextView textView = (TextView) view.findViewById(R.id.tv_controllerName);
            final TextView textView2 = (TextView) view.findViewById(R.id.tv_sms_alert);
            TextView textView3 = (TextView) view.findViewById(R.id.tv_motor_status);
            TextView textView4 = (TextView) view.findViewById(R.id.tv_program_name);
            TextView textView5 = (TextView) view.findViewById(R.id.tv_zone_name);
            TextView textView6 = (TextView) view.findViewById(R.id.tv_run_time);
            TextView textView7 = (TextView) view.findViewById(R.id.tv_remain_time);
            TextView textView8 = (TextView) view.findViewById(R.id.tv_set_flow);
            TextView textView9 = (TextView) view.findViewById(R.id.tv_remaining_flow);
            TextView textView10 = (TextView) view.findViewById(R.id.tv_sms);
            final ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.toggleonoffBtn);
            final ImageView imageView = (ImageView) view.findViewById(R.id.iv_more);
            ImageView imageView2 = (ImageView) view.findViewById(R.id.iv_alert);
            ImageView imageView3 = (ImageView) view.findViewById(R.id.iv_live_status);
            // Values come straight from the row map by key; a missing key gives null, which
            // setText shows as empty text.
            textView2.setText(this.childList.get(i2).get("smsCount"));
            textView3.setText(this.childList.get(i2).get("motorStatus"));
            textView4.setText(this.childList.get(i2).get("programName"));
            textView5.setText(this.childList.get(i2).get("zoneNo"));
            textView6.setText(this.childList.get(i2).get("ZoneRunTime"));
            textView7.setText(this.childList.get(i2).get("zoneRemainingTime"));
            textView8.setText(this.childList.get(i2).get("setFlow"));
            textView9.setText(this.childList.get(i2).get("remFlow"));
            // The message line prefers msgDesc and falls back to the raw sms text when msgDesc is
            // empty.
            if (this.childList.get(i2).get("msgDesc").equals("")) {
                textView10.setText(this.childList.get(i2).get("sms"));
            } else {
                textView10.setText(this.childList.get(i2).get("msgDesc"));
            }
            final GifImageView gifImageView = (GifImageView) view.findViewById(R.id.iv_motor_status_on);
            final ImageView imageView4 = (ImageView) view.findViewById(R.id.ui_motor_off);
            gifImageView.setGifImageResource(R.drawable.motor_tinted_ud1);
            // The motor starts as the static "off" image, and the status check below then decides
            // which one shows.
            imageView4.setVisibility(View.VISIBLE);
            gifImageView.setVisibility(View.GONE);
            final ImageView imageView5 = (ImageView) view.findViewById(R.id.ivValve);
            final GifImageView gifImageView2 = (GifImageView) view.findViewById(R.id.iv_valve_on);
            gifImageView2.setGifImageResource(R.drawable.valve1);
            // The valve animates for any zone text except "No Active Zone", which shows the
            // stopped valve image instead.
            if (this.childList.get(i2).get("zoneNo").equals("No Active Zone")) {
                imageView5.setImageResource(R.drawable.valve_stop);
                gifImageView2.setVisibility(View.GONE);
                imageView5.setVisibility(View.VISIBLE);
            } else {
                gifImageView2.setVisibility(View.VISIBLE);
                imageView5.setVisibility(View.GONE);
            }
            // An unnamed controller is labelled with its deviceId.
            if (this.childList.get(i2).get("deviceName").equals("")) {
                textView.setText(this.childList.get(i2).get("deviceId"));
            } else {
                textView.setText(this.childList.get(i2).get("deviceName"));
            }
            // The unread badge hides for both "" and "0"; any other count, for example "3", shows
            // it.
            if (this.childList.get(i2).get("smsCount").equals("") || this.childList.get(i2).get("smsCount").equals("0")) {
                textView2.setVisibility(View.GONE);
            } else {
                textView2.setVisibility(View.VISIBLE);
            }
            // Only status "0" means off. Any other value, for example "1", checks the toggle and
            // swaps the static motor for the animated one, overriding the default set above.
            if (this.childList.get(i2).get("status").equals("0")) {
                toggleButton.setChecked(false);
                imageView4.setVisibility(View.VISIBLE);
                gifImageView.setVisibility(View.GONE);
            } else {
                toggleButton.setChecked(true);
                imageView4.setVisibility(View.GONE);
                gifImageView.setVisibility(View.VISIBLE);
            }
            toggleButton.setBackgroundResource(R.drawable.toggle_customer_selector);
            // Without a SIM number the toggle is disabled, so no motor command can start from it
            // for that row.
            if (this.childList.get(i2).get("simNumber").equals("")) {
                toggleButton.setEnabled(false);
            } else {
                toggleButton.setEnabled(true);
            }
            // A fresh listener is set on every bind, so a recycled view acts on the position i2 it
            // was last bound to.
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    HashMap<String, String> hashMap = MyDeviceExpListAdapter.this.childList.get(i2);
                    // This runs first because it writes the row's details to preferences and sets
                    // mOperationMode, which getToggleStatus forwards with the command.
                    MyDeviceExpListAdapter.this.setPreference(hashMap);
                    MyDeviceExpListAdapter.this.mChildPosition = i2;
                    System.out.println("childPosition=" + i2);
                    String simNumber = MyDeviceExpListAdapter.this.childList.get(i2).get("simNumber");
                    String userDeviceId = MyDeviceExpListAdapter.this.childList.get(i2).get("userDeviceId");
                    MyDeviceExpListAdapter myDeviceExpListAdapter = MyDeviceExpListAdapter.this;
                    ToggleButton toggleButton2 = (ToggleButton) view2;
                    // When onClick runs the ToggleButton has already flipped, so isChecked is the
                    // state the user asked for, not the one shown before the tap.
                    myDeviceExpListAdapter.isActvie = toggleButton2.isChecked();
                    // The motor and valve images change at once, before doSend reports any
                    // outcome.
                    if (toggleButton2.isChecked()) {
                        toggleButton.setChecked(true);
                        imageView4.setVisibility(View.GONE);
                        gifImageView.setVisibility(View.VISIBLE);
                        gifImageView2.setVisibility(View.VISIBLE);
                        imageView5.setVisibility(View.GONE);
                        // Any flag value other than "1", including an empty one, is sent as "0".
                        if (MyDeviceExpListAdapter.this.childList.get(i2).get("ctrlStatusFlag").equals("1")) {
                            MyDeviceExpListAdapter.this.ctrlStatusFlag = "1";
                        } else {
                            MyDeviceExpListAdapter.this.ctrlStatusFlag = "0";
                        }
                        MyDeviceExpListAdapter myDeviceExpListAdapter2 = MyDeviceExpListAdapter.this;
                        // Sends on flag "1" and sub-user "0", the value used for the user's own
                        // controller.
                        myDeviceExpListAdapter2.getToggleStatus(userDeviceId, "1", simNumber, "0", i2, myDeviceExpListAdapter2.isActvie, MyDeviceExpListAdapter.this.ctrlStatusFlag);
                        return;
                    }
                    toggleButton.setChecked(false);
                    imageView4.setVisibility(View.VISIBLE);
                    gifImageView.setVisibility(View.GONE);
                    gifImageView2.setVisibility(View.GONE);
                    imageView5.setVisibility(View.VISIBLE);
                    MyDeviceExpListAdapter myDeviceExpListAdapter3 = MyDeviceExpListAdapter.this;
                    // The off path sends flag "0", which getToggleStatus turns into MTROF.
                    myDeviceExpListAdapter3.getToggleStatus(userDeviceId, "0", simNumber, "0", i2, myDeviceExpListAdapter3.isActvie, MyDeviceExpListAdapter.this.ctrlStatusFlag);
                }
            });
            this.childLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // The controller screen is told the device is the user's own, with sub-user
                    // "0", and the stored user id goes along as reportUserId.
                    Intent intent = new Intent(MyDeviceExpListAdapter.this.mActivity, ViewControllerCustomer.class);
                    intent.putExtra("userDeviceId", MyDeviceExpListAdapter.this.childList.get(i2).get("userDeviceId"));
                    intent.putExtra("userId", "OWN");
                    intent.putExtra("subUserId", "0");
                    intent.putExtra("reportUserId", MyDeviceExpListAdapter.this.mUserId);
                    MyDeviceExpListAdapter.this.mActivity.startActivity(intent);
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    HashMap<String, String> hashMap = MyDeviceExpListAdapter.this.childList.get(i2);
                    MyDeviceExpListAdapter.this.setPreference(hashMap);
                    // The toggle is passed in so the menu's motor items can set its checked state.
                    MyDeviceExpListAdapter.this.showMoreOptionDialog(i2, toggleButton);
                }
            });
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // The alert icon and the unread badge both open the fault list with the same
                    // extras.
                    Intent intent = new Intent(MyDeviceExpListAdapter.this.mActivity, FaultMessages.class);
                    intent.putExtra("userDeviceId", MyDeviceExpListAdapter.this.childList.get(i2).get("userDeviceId"));
                    intent.putExtra("userId", "OWN");
                    intent.putExtra("subUserId", "0");
                    MyDeviceExpListAdapter.this.mActivity.startActivity(intent);
                }
            });
            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    Intent intent = new Intent(MyDeviceExpListAdapter.this.mActivity, FaultMessages.class);
                    intent.putExtra("userDeviceId", MyDeviceExpListAdapter.this.childList.get(i2).get("userDeviceId"));
                    intent.putExtra("userId", "OWN");
                    intent.putExtra("subUserId", "0");
                    MyDeviceExpListAdapter.this.mActivity.startActivity(intent);
                }
            });
            imageView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // Live status needs a SIM number; without one the tap does nothing.
                    if (MyDeviceExpListAdapter.this.childList.get(i2).get("simNumber").equals("")) {
                        return;
                    }
                    Intent intent = new Intent(MyDeviceExpListAdapter.this.mActivity, LiveStatus.class);
                    // The device id goes under the key controllerId and the owner flag under
                    // userType, unlike the userDeviceId and userId keys the other screens receive.
                    intent.putExtra("controllerId", MyDeviceExpListAdapter.this.childList.get(i2).get("userDeviceId"));
                    intent.putExtra("userType", "OWN");
                    intent.putExtra("subUserId", "0");
                    MyDeviceExpListAdapter.this.mActivity.startActivity(intent);
                }
            });
            textView10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // The dialog opens only when there is raw sms text, even if msgDesc is filled.
                    if (MyDeviceExpListAdapter.this.childList.get(i2).get("sms").equals("")) {
                        return;
                    }
                    final Dialog dialog = new Dialog(MyDeviceExpListAdapter.this.mActivity);
                    // The window background is transparent, so only the layout's own background shows.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_msg);
                    // Not cancelable, so back or an outside tap won't close it; only the OK
                    // label's listener dismisses it.
                    dialog.setCancelable(false);
                    dialog.show();
                    TextView textView11 = (TextView) dialog.findViewById(R.id.tv_ok);
                    TextView textView12 = (TextView) dialog.findViewById(R.id.tv_msg);
                    // With a description the text reads msgDesc, a comma, then sms; for example,
                    // "Dry run" and "STOP" give "Dry run, STOP". Html.fromHtml also interprets any
                    // markup inside either value.
                    if (MyDeviceExpListAdapter.this.childList.get(i2).get("msgDesc").equals("")) {
                        textView12.setText(Html.fromHtml("<font color=#545454>" + MyDeviceExpListAdapter.this.childList.get(i2).get("sms") + "</font>"));
                    } else {
                        textView12.setText(Html.fromHtml("<font color=#545454>" + MyDeviceExpListAdapter.this.childList.get(i2).get("msgDesc") + ", " + MyDeviceExpListAdapter.this.childList.get(i2).get("sms") + "</font>"));
                    }
                    textView11.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view3) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Writes the pressed row's server addresses, SIM number and device id to preferences, and
     * resolves its numeric operationMode code into a label kept in mOperationMode.
     */
    private void setPreference(HashMap<String, String> hashMap) {
        char c;
        String wapIp = hashMap.get("wapIp");
        String wapPort = hashMap.get("wapPort");
        String wpsIp = hashMap.get("wpsIp");
        String wpsPort = hashMap.get("wpsPort");
        String operationMode = hashMap.get("operationMode");
        String userDeviceId = hashMap.get("userDeviceId");
        String simNumber = hashMap.get("simNumber");
        // Only code "9" turns rest mode on; every other code writes false.
        boolean restMode = false;
        // The switch picks c from the code's hash, which for a one-character string is its
        // character value (for example, "3" hashes to 51), and equals confirms the match. Anything
        // else, including longer codes such as "10" (hash 1567), leaves c at 65535.
        switch (operationMode.hashCode()) {
            case 48:
                if (operationMode.equals("0")) {
                    c = 0;
                    break;
                }
                c = 65535;
                break;
            case 49:
                if (operationMode.equals("1")) {
                    c = 1;
                    break;
                }
                c = 65535;
                break;
            case 50:
                if (operationMode.equals("2")) {
                    c = 2;
                    break;
                }
                c = 65535;
                break;
            case 51:
                if (operationMode.equals("3")) {
                    c = 3;
                    break;
                }
                c = 65535;
                break;
            case 52:
                if (operationMode.equals("4")) {
                    c = 4;
                    break;
                }
                c = 65535;
                break;
            case 57:
                if (operationMode.equals("9")) {
                    c = 5;
                    break;
                }
                c = 65535;
                break;
            default:
                c = 65535;
                break;
        }
        // The nested checks map c to labels: 0 voicecall, 1 sms, 2 wps, 3 wap, 4 voicecall, 5 sms.
        // For 65535 no branch runs, so mOperationMode and operationActionMode are left as they
        // were.
        if (c != 0) {
            if (c != 1) {
                if (c != 2) {
                    if (c != 3) {
                        if (c != 4) {
                            if (c == 5) {
                                // Mode "9" is SMS with rest mode enabled
                                this.mOperationMode = this.mActivity.getString(R.string.sms);
                                PreferenceConnector.writeBoolean(this.mActivity, "operationActionMode", false);
                                restMode = true;
                            }
                        } else {
                            this.mOperationMode = this.mActivity.getString(R.string.voicecall);
                            PreferenceConnector.writeBoolean(this.mActivity, "operationActionMode", false);
                        }
                    } else {
                        this.mOperationMode = this.mActivity.getString(R.string.wap);
                        PreferenceConnector.writeBoolean(this.mActivity, "operationActionMode", false);
                    }
                } else {
                    this.mOperationMode = this.mActivity.getString(R.string.wps);
                    PreferenceConnector.writeBoolean(this.mActivity, "operationActionMode", false);
                }
            } else {
                this.mOperationMode = this.mActivity.getString(R.string.sms);
                PreferenceConnector.writeBoolean(this.mActivity, "operationActionMode", false);
            }
        } else {
            // Codes "0" and "4" both give the voicecall label; they differ only in
            // operationActionMode, which is true here and false for "4".
            this.mOperationMode = this.mActivity.getString(R.string.voicecall);
            PreferenceConnector.writeBoolean(this.mActivity, "operationActionMode", true);
        }
        // These writes run for every code, known or not, so preferences always hold the latest
        // pressed row's addresses and ids.
        PreferenceConnector.writeString(this.mActivity, "wapIp", wapIp);
        PreferenceConnector.writeString(this.mActivity, "wapPort", wapPort);
        PreferenceConnector.writeString(this.mActivity, "wpsIp", wpsIp);
        PreferenceConnector.writeString(this.mActivity, "wpsPort", wpsPort);
        // For an unknown code this stores whatever label an earlier row left in mOperationMode, or
        // "" if none has been set.
        PreferenceConnector.writeString(this.mActivity, "operationMode", this.mOperationMode);
        PreferenceConnector.writeBoolean(this.mActivity, "restMode", restMode);
        PreferenceConnector.writeString(this.mActivity, "controllerSimNumber", simNumber);
        PreferenceConnector.writeString(this.mActivity, "controllerId", userDeviceId);
        // Every row here is recorded as the user's own controller, with share user "0" and type
        // "OWN".
        PreferenceConnector.writeString(this.mActivity, "shareUserId", "0");
        PreferenceConnector.writeString(this.mActivity, "shareUserId", "0");
        PreferenceConnector.writeString(this.mActivity, "controllerType", "OWN");
    }

    /**
     * Builds the quick menu for child i. Its items send a motor command, call the SIM, open a
     * screen or hand the device id to the callback.
     */
    public void showMoreOptionDialog(final int i, final ToggleButton toggleButton) {
        final Dialog dialog = new Dialog(this.mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_quickmenu);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_motor_on);
        ImageView imageView2 = (ImageView) dialog.findViewById(R.id.iv_motor_off);
        ImageView imageView3 = (ImageView) dialog.findViewById(R.id.iv_call_controller);
        ImageView imageView4 = (ImageView) dialog.findViewById(R.id.iv_caontroller_staus);
        ImageView imageView5 = (ImageView) dialog.findViewById(R.id.iv_controller_settings);
        ImageView imageView6 = (ImageView) dialog.findViewById(R.id.iv_reports);
        ImageView imageView7 = (ImageView) dialog.findViewById(R.id.iv_standalone);
        ImageView imageView8 = (ImageView) dialog.findViewById(R.id.iv_graph);
        ImageView imageView9 = (ImageView) dialog.findViewById(R.id.iv_valve_status);
        TextView textView = (TextView) dialog.findViewById(R.id.tv_close);
        // Without a SIM number the motor on/off, call and status items are disabled, while
        // settings, reports, standalone, graph and valve status stay enabled.
        if (this.childList.get(i).get("simNumber").equals("")) {
            imageView.setEnabled(false);
            imageView2.setEnabled(false);
            imageView3.setEnabled(false);
            imageView4.setEnabled(false);
        } else {
            imageView.setEnabled(true);
            imageView2.setEnabled(true);
            imageView3.setEnabled(true);
            imageView4.setEnabled(true);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first; an empty SIM then ends the tap with no command.
                dialog.dismiss();
                String simNumber = MyDeviceExpListAdapter.this.childList.get(i).get("simNumber");
                if (simNumber.equals("")) {
                    return;
                }
                MyDeviceExpListAdapter.this.isActvie = true;
                // Only the toggle's checked state changes here; the row's motor and valve images
                // stay as they are until the row is bound again.
                toggleButton.setChecked(true);
                String userDeviceId = MyDeviceExpListAdapter.this.childList.get(i).get("userDeviceId");
                MyDeviceExpListAdapter myDeviceExpListAdapter = MyDeviceExpListAdapter.this;
                // The row's own ctrlStatusFlag is passed here, as "1" or "0".
                myDeviceExpListAdapter.getToggleStatus(userDeviceId, "1", simNumber, "0", i, myDeviceExpListAdapter.isActvie, "1".equals(MyDeviceExpListAdapter.this.childList.get(i).get("ctrlStatusFlag")) ? "1" : "0");
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String simNumber = MyDeviceExpListAdapter.this.childList.get(i).get("simNumber");
                if (simNumber.equals("")) {
                    return;
                }
                MyDeviceExpListAdapter.this.isActvie = false;
                toggleButton.setChecked(false);
                String userDeviceId = MyDeviceExpListAdapter.this.childList.get(i).get("userDeviceId");
                MyDeviceExpListAdapter myDeviceExpListAdapter = MyDeviceExpListAdapter.this;
                // This mirrors the on item with flag "0", which leads to MTROF.
                myDeviceExpListAdapter.getToggleStatus(userDeviceId, "0", simNumber, "0", i, myDeviceExpListAdapter.isActvie, "1".equals(MyDeviceExpListAdapter.this.childList.get(i).get("ctrlStatusFlag")) ? "1" : "0");
            }
        });
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String simNumber = MyDeviceExpListAdapter.this.childList.get(i).get("simNumber");
                if (simNumber.equals("")) {
                    return;
                }
                // Calling is left to the host, which receives only the SIM number.
                MyDeviceExpListAdapter.this.smsCallBack.doCall(simNumber);
            }
        });
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // LiveUpdate gets no extras; the row's details are the ones setPreference wrote
                // when the more icon was pressed.
                MyDeviceExpListAdapter.this.mActivity.startActivity(new Intent(MyDeviceExpListAdapter.this.mActivity, LiveUpdate.class));
            }
        });
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other items, this check runs before dismiss, so with no SIM the tap
                // leaves the dialog open.
                if (MyDeviceExpListAdapter.this.childList.get(i).get("simNumber").equals("")) {
                    return;
                }
                dialog.dismiss();
                MyDeviceExpListAdapter.this.mActivity.startActivity(new Intent(MyDeviceExpListAdapter.this.mActivity, ControllerSettings.class));
            }
        });
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String userDeviceId = MyDeviceExpListAdapter.this.childList.get(i).get("userDeviceId");
                Intent intent = new Intent(MyDeviceExpListAdapter.this.mActivity, Report.class);
                // Report receives the device id under the key DeviceID.
                intent.putExtra("DeviceID", userDeviceId);
                MyDeviceExpListAdapter.this.mActivity.startActivity(intent);
            }
        });
        imageView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Standalone mode is left to the host, which receives only the device id.
                MyDeviceExpListAdapter.this.smsCallBack.doStandalone(MyDeviceExpListAdapter.this.childList.get(i).get("userDeviceId"));
            }
        });
        imageView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String userDeviceId = MyDeviceExpListAdapter.this.childList.get(i).get("userDeviceId");
                // The graph and valve-status items pass only the device id to the host.
                MyDeviceExpListAdapter.this.smsCallBack.doGraph(userDeviceId);
            }
        });
        imageView9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String userDeviceId = MyDeviceExpListAdapter.this.childList.get(i).get("userDeviceId");
                MyDeviceExpListAdapter.this.smsCallBack.doValueStatus(userDeviceId);
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The dialog is shown only after every listener is attached.
        dialog.show();
    }

    /**
     * Turns the flag into a command word: "MTRON" for "1" and "MTROF" for anything else. It
     * forwards that word with mOperationMode as setPreference last set it; each caller reaches
     * here after a setPreference call for the same row.
     */
    private void getToggleStatus(String userDeviceId, String onOffFlag, String simNumber, String subUserId, int childPosition, boolean isActive, String ctrlStatusFlag) {
        if (onOffFlag.equals("1")) {
            this.smsCallBack.doSend(simNumber, "MTRON", "", userDeviceId, onOffFlag, subUserId, this.mOperationMode, childPosition, isActive, ctrlStatusFlag);
        } else {
            this.smsCallBack.doSend(simNumber, "MTROF", "", userDeviceId, onOffFlag, subUserId, this.mOperationMode, childPosition, isActive, ctrlStatusFlag);
        }
    }
}
