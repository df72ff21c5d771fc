/*
 * Runs a drill-down menu of controller settings. It loads one menu level from the web service,
 * lists the entries that are shown, and on a tap either loads the next level or loads one final
 * setting. Each request first sets API_TYPE, and callbackReturn, registered with ServiceConnector,
 * uses that value to route the JSON reply to the matching parser; serviceEnable blocks list taps
 * while a request is pending. Earlier levels are kept on the mSubmenu stack as raw responses,
 * which back navigation replays without a new request. A final setting either opens FinalScreen or
 * sends a status command by voice call, SMS service or WiFi socket. A dialog lets the user hide or
 * show entries, recording the change on the server and in the local database, or only locally when
 * offline.
 */
package com.smart.drip;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.adapter.ControllerSettingsMenuAdapter;
import com.smart.drip.adapter.MenuConfigAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.LocalJson;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.ControllerSettingsMenu;
import com.smart.drip.sms.SendSms;
import com.smart.drip.sms.WifiSocket;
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
 * Serves as the ServiceConnector callback target and as the click listener for the three header
 * icons, so onClick tells them apart by view id.
 */
public class DripCommonSetting extends AppBaseActivity implements ServiceConnector.ServiceCallBack,
        View.OnClickListener {
    /**
     * Displays mMenuListUnHide through ControllerSettingsMenuAdapter; item positions from its
     * click listener index straight into that list.
     */
    ListView lvSettings;
    ImageView ivBackIcon, ivMainSettings, ivConfigMenu;
    TextView tvSettingsHeaderName, tvSubmenuStatus;
    /**
     * Raw JSON of the menu level currently on screen; it is pushed onto mSubmenu when the user
     * drills down, so back can redraw that level from it.
     */
    String mPreviousList;
    /**
     * Built once in getCallBack and handed to every MenuConfigAdapter the config dialog creates,
     * so checkbox changes always update mHiddenMenuList.
     */
    MenuConfigAdapter.MenuConfigCallBack callBack;
    String mUserId, mControllerId, subUser;
    /**
     * mSubmenuListResponse stays null until the first 200 list reply; the config dialog re-parses
     * it to rebuild both lists with fresh flags.
     */
    String mLocalResponse, mSubmenuListResponse;
    ConnectionDetector mConnectionDetector;
    CommonMethods mCommonMethods;
    /**
     * Shared by all request paths: whoever starts a request shows it, and the matching response
     * handler dismisses it, so each handler assumes it is non-null.
     */
    ProgressDialog mProgressDialog;
    ServiceConnector mServiceConnector;

    /**
     * getSubSettings fills mMenuListUnHide with entries whose hidden flag is "1" and mMenuListHide
     * with the rest; mHiddenMenuList collects the entries the user changed in the config dialog.
     */
    ArrayList<ControllerSettingsMenu> mMenuListHide, mMenuListUnHide, mHiddenMenuList;
    ControllerSettingsMenuAdapter mAdapter;
    MenuConfigAdapter mMenuConfigAdapter;
    /**
     * Back-navigation stack: each entry holds the menuId, menuItem and raw response of the level
     * that was left, so the last entry is the parent of the level shown.
     */
    ArrayList<HashMap<String, String>> mSubmenu;
    /**
     * Request kinds routed by callbackReturn; API_TYPE holds the kind of the request in progress
     * and must be set before its reply arrives.
     */
    public final int API_SUB_SETTINGS = 1;
    public final int API_FINAL_SETTINGS = 2;
    public final int API_SEND_STATUS = 3;
    public final int API_HIDE_MENU = 4;
    public final int API_UNHIDE_MENU = 5;
    public int API_TYPE = API_SUB_SETTINGS;
    /**
     * mSmsState holds the command string picked from the setting's SMS format, mSendSocketData
     * carries it to the socket and server, and mReceivedData holds the socket reply text.
     */
    String mTemplateJson = "", mMenuItem = "", mTemplateType = "", mSendData = "",
            mSmsFormat = "", sReferenceId = "", mSmsState = "",
            mControllerSimNumber = "", mFinalMenuItem = "", mOperationMode = "",
            mSendSocketData = "", mReceivedData = "";
    /**
     * mMenuId is the menu level to request next, mFinalMenuId the leaf setting tapped, and
     * mMenuSettingId the setting id parsed in showSendDialog that sendResponse checks.
     */
    int mFinalMenuId = 0, mMenuId = 0, mSubMenuId = 0, mMenuSettingId = 0;
    /**
     * serviceEnable is true while a tapped item's request is pending and is cleared in
     * callbackReturn; mMenuHide is true while the config dialog shows the hidden list.
     */
    boolean isInternetPresent = false, mMenuHide = false,
            serviceEnable = false;
    /**
     * Local database markers: mSync (0) marks a hidden-menu row already sent to the server,
     * mNotSync (1) one written offline; mActive and mInActive mark hidden or shown again.
     */
    int mSync = 0;
    int mNotSync = 1;
    int mActive = 1;
    int mInActive = 0;
    /**
     * Reference id sent with hide, unhide and final-setting requests; getSubSettings sets it from
     * the last parsed entry and a tap overwrites it with the tapped entry's value.
     */
    int mReferenceId;
    String sMenuItem;
    /**
     * Created in getObjectConfiguration and stopped in onStop.
     */
    SendSms smsObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters: widgets must exist before getIntents writes the header, and the
        // detector and lists from getObjectConfiguration must exist before getMenu starts loading.
        super.onCreate(savedInstanceState);
        getLayoutConfiguration();
        getWidgetConfiguration();
        getObjectConfiguration();
        getIntents();
        getMenu();
        getCallBack();
        getItemClickListener();

    }

    private void getLayoutConfiguration() {
        setContentView(R.layout.activity_drip_common_setting);
    }

    /**
     * All three icons route to onClick in this activity.
     */
    private void getWidgetConfiguration() {
        lvSettings = (ListView) findViewById(R.id.lv_settings);
        ivBackIcon = (ImageView) findViewById(R.id.iv_my_devices_back_icon);
        ivMainSettings = (ImageView) findViewById(R.id.iv_main_settings);
        ivConfigMenu = (ImageView) findViewById(R.id.iv_config_menu);
        tvSettingsHeaderName = (TextView) findViewById(R.id.tv_settings_header_name);
        tvSubmenuStatus = (TextView) findViewById(R.id.tv_submenu_status);

        ivBackIcon.setOnClickListener(this);
        ivConfigMenu.setOnClickListener(this);
        ivMainSettings.setOnClickListener(this);
    }

    private void getObjectConfiguration() {
        mServiceConnector = new ServiceConnector();
        // Registering before getMenu runs ensures the first list reply reaches callbackReturn.
        mServiceConnector.registerCallback(this);
        mCommonMethods = new CommonMethods();
        mConnectionDetector = new ConnectionDetector(DripCommonSetting.this);
        mMenuListUnHide = new ArrayList<>();
        mMenuListHide = new ArrayList<>();
        mHiddenMenuList = new ArrayList<>();
        mSubmenu = new ArrayList<>();
        smsObject = new SendSms(this);
    }

    @Override
    protected void onStop() {
        // Stops the SendSms helper before the activity stops, using this activity as the context.
        smsObject.stopSms(DripCommonSetting.this);
        super.onStop();
    }

    private void getIntents() {
        Intent intent = getIntent();
        // mainId defaults to 0 when the extra is absent.
        mMenuId = intent.getIntExtra("mainId", 0);
        mSubMenuId = mMenuId;
        mMenuItem = intent.getStringExtra("menuItem");
        tvSettingsHeaderName.setText("DRIP COMMON SETTINGS");
        // Defaults to "SMS"; sendStatus compares this value with the voicecall, sms, wap and wps
        // string resources and does nothing when none matches.
        mOperationMode = PreferenceConnector.readString(DripCommonSetting.this, "operationMode", "SMS");

    }

    /**
     * Reads the user, controller and shared-user ids from preferences on every call, so a reload
     * after hiding or showing uses current values.
     */
    private void getMenu() {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        mUserId = PreferenceConnector.readString(DripCommonSetting.this, "user_id", "0");
        mControllerId = PreferenceConnector.readString(DripCommonSetting.this, "controllerId", "0");
        subUser = PreferenceConnector.readString(DripCommonSetting.this, "shareUserId", "0");
        if (isInternetPresent) {
            new GetControllerSettings().execute();
        } else {
            // No request starts offline, so the tap guard is released here; otherwise the list
            // would ignore all further taps.
            serviceEnable = false;
            new AlertDialogView(DripCommonSetting.this, getString(R.string.warning), getString(R.string.server_error)).show();
        }
    }

    /**
     * Loads the tapped leaf setting online through GetFinalMenu; offline it reads the stored
     * setting for mReferenceId and mFinalMenuId from the local database.
     */
    private void getFinalMenu(int mMenuItemId) {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();

        if (isInternetPresent) {
            new GetFinalMenu().execute();
        } else {
            // No task's onPreExecute runs on this path, so the request kind and the progress
            // dialog that getFinalSettings dismisses are set up here.
            API_TYPE = API_FINAL_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(this, getString(R.string.loading_message));
            String mSubMenuResult = DataBaseHelper.getSetting(DripCommonSetting.this, mUserId, mControllerId, mReferenceId, mFinalMenuId);
            callbackReturn(mSubMenuResult);
        }
    }

    /**
     * Tracks checkbox changes in the config dialog by flipping each entry's hidden flag and
     * keeping mHiddenMenuList as the set of entries to send on save.
     */
    private void getCallBack() {
        callBack = new MenuConfigAdapter.MenuConfigCallBack() {

            @Override
            public void menuSelection(boolean isChecked, int position) {
                // In hidden mode the dialog lists mMenuListHide; checking an entry marks it "1"
                // (to be shown) and queues it, unchecking undoes both.
                if (mMenuHide) {
                    if (isChecked) {
                        mMenuListHide.get(position).setmHiddenFlag("1");
                        mHiddenMenuList.add(mMenuListHide.get(position));
                    } else {
                        mMenuListHide.get(position).setmHiddenFlag("0");
                        mHiddenMenuList.remove(mMenuListHide.get(position));
                    }
                } else {
                    // In shown mode the dialog lists mMenuListUnHide; unchecking an entry marks it
                    // "0" (to be hidden) and queues it, checking undoes both.
                    if (!isChecked) {
                        mMenuListUnHide.get(position).setmHiddenFlag("0");
                        mHiddenMenuList.add(mMenuListUnHide.get(position));
                    } else {
                        mMenuListUnHide.get(position).setmHiddenFlag("1");
                        mHiddenMenuList.remove(mMenuListUnHide.get(position));
                    }
                }
                mMenuConfigAdapter.notifyDataSetChanged();
            }
        };

    }

    /**
     * Each tap either drills into a submenu, pushing the current level on mSubmenu, or opens the
     * tapped leaf setting.
     */
    private void getItemClickListener() {
        System.out.println("itemClick0" + mMenuId);
        lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, final int position, long arg3) {
                int submenucount = 0;
                // Ignores taps while a request from an earlier tap is pending; callbackReturn
                // releases the guard.
                if(!serviceEnable) {
                    HashMap<String, String> mMenu = new HashMap<>();
                    serviceEnable = true;
                    // The sub-menu count and reference id must be numeric strings, since
                    // Integer.valueOf throws NumberFormatException otherwise.
                    submenucount = Integer.valueOf(mMenuListUnHide.get(position).getmSubMenuCount());

                    // Records the level being left: the old mMenuId here, and below the old
                    // mMenuItem and mPreviousList, before those fields move to the tapped entry.
                    mMenu.put("menuId", String.valueOf(mMenuId));
                    mReferenceId = Integer
                            .valueOf(mMenuListUnHide.get(position).getmReferenceId());
                    // Cleared on each tap, so only a tap on F1 to F4 leaves a fertilizer name
                    // stored.
                    PreferenceConnector.writeString(DripCommonSetting.this, "fertilizerName", "");

                    if (submenucount > 0) {
                        // This put must come before mMenuItem is overwritten on the next line, or
                        // the stack would hold the child's name instead of the parent's.
                        mMenu.put("menuItem", mMenuItem);
                        mMenuItem = mMenuListUnHide.get(position).getmMenuItem();
                        mMenuId = Integer
                                .valueOf(mMenuListUnHide.get(position).getmMainSettingsId());
                        mMenu.put("response", mPreviousList);
                        mSubmenu.add(mMenu);

                        // For an entry named "Program 1" to "Program 6", its program id and name
                        // are stored in preferences for later screens.
                        if (mMenuItem.equals("Program 1")
                                || mMenuItem.equals("Program 2")
                                || mMenuItem.equals("Program 3")
                                || mMenuItem.equals("Program 4")
                                || mMenuItem.equals("Program 5")
                                || mMenuItem.equals("Program 6")) {
                            String mProgramId = mMenuListUnHide.get(position)
                                    .getmProgramId();

                            PreferenceConnector.writeString(DripCommonSetting.this,
                                    "programId", mProgramId);
                            PreferenceConnector.writeString(DripCommonSetting.this,
                                    "programName", mMenuItem);
                        }
                        // With mSubmenu now non-empty, GetControllerSettings requests mMenuId, the
                        // id of the tapped entry.
                        getMenu();
                    } else {

                        // Leaf entry: its id is kept as mFinalMenuId and stored as menuSettingsId
                        // for the next screen.
                        mFinalMenuItem = mMenuListUnHide.get(position).getmMenuItem();
                        mFinalMenuId = Integer
                                .valueOf(mMenuListUnHide.get(position).getmMainSettingsId());

                        PreferenceConnector.writeString(DripCommonSetting.this,
                                "menuSettingsId", String.valueOf(mFinalMenuId));
                        // Maps the leaf names F1 to F4 to FERTILIZER 1 to FERTILIZER 4 in
                        // preferences; for example, a tap on F3 stores FERTILIZER 3.
                        if (mFinalMenuItem.equals("F1") || mFinalMenuItem.equals("F2")
                                || mFinalMenuItem.equals("F3")
                                || mFinalMenuItem.equals("F4")) {

                            if (mFinalMenuItem.equals("F1"))
                                PreferenceConnector.writeString(DripCommonSetting.this,
                                        "fertilizerName", "FERTILIZER 1");
                            if (mFinalMenuItem.equals("F2"))
                                PreferenceConnector.writeString(DripCommonSetting.this,
                                        "fertilizerName", "FERTILIZER 2");
                            if (mFinalMenuItem.equals("F3"))
                                PreferenceConnector.writeString(DripCommonSetting.this,
                                        "fertilizerName", "FERTILIZER 3");
                            if (mFinalMenuItem.equals("F4"))
                                PreferenceConnector.writeString(DripCommonSetting.this,
                                        "fertilizerName", "FERTILIZER 4");
                        }
                        getFinalMenu(position);
                    }
                }
            }
        });

    }

    /**
     * Single entry point for every reply, online or local; the branch depends only on API_TYPE, so
     * a reply is handled as whatever kind of request was last started.
     */
    @Override
    public void callbackReturn(String response) {
        // Releases the tap guard before parsing, so even a failed reply lets the user tap again.
        serviceEnable = false;
        switch (API_TYPE) {
            case API_SUB_SETTINGS:
                getSubSettings(response);
                break;
            case API_FINAL_SETTINGS:
                // Always reads the first element of the data array.
                getFinalSettings(response, 0);
                break;
            case API_SEND_STATUS:
                sendResponse(response);
                break;
            case API_HIDE_MENU:
                getHideMenuResponse(response);
                break;
            case API_UNHIDE_MENU:
                getUnHideMenuResponse(response);
                break;
            default:
                break;
        }

    }

    /**
     * Parses a final-setting reply and picks element arrayCount of its data array; a few status
     * setting ids open a send dialog, all others open FinalScreen with the element's JSON.
     */
    private void getFinalSettings(String response, int arrayCount) {
        StartApplication webAlias = new StartApplication();
        String message;
        int code;
        try {
            JSONObject mainobj = new JSONObject(response);
            code = mainobj.getInt(webAlias.code);
            message = mainobj.getString(webAlias.message);
            if (code == 200) {
                // Dismissed before the data is read, so a parse failure below is caught with the
                // dialog already gone and is only logged.
                mProgressDialog.dismiss();
                JSONObject obj = mainobj.getJSONArray(webAlias.data).getJSONObject(arrayCount);

                int mMenuSettingsId = Integer.valueOf(obj.get(webAlias.menuSettingId).toString());
                // For setting id 182 the program flag is also stored as currentProgram before the
                // switch runs.
                if (mMenuSettingsId == 182) {
                    int mCurrentProgram = Integer.valueOf(obj.get(webAlias.programFlag).toString());
                    PreferenceConnector.writeInteger(getApplicationContext(),
                            "currentProgram", mCurrentProgram);
                }
                // The five ids below open the send dialog with the parent menu name as a
                // provisional title; showSendDialog replaces it with the element's own menu item.
                switch (mMenuSettingsId) {
                    case 24:// Check Signal Strength
                        showSendDialog(mMenuItem, obj.toString(), getString(R.string.popup_description_check_signal_strength));
                        break;

                    case 15:// Date Time
                        showSendDialog(mMenuItem, obj.toString(), getString(R.string.popup_description_date_time));
                        break;

                    case 120:// Check Signal Strength
                        showSendDialog(mMenuItem, obj.toString(), getString(R.string.popup_description_check_signal_strength));
                        break;

                    case 118:// Date & Time
                        showSendDialog(mMenuItem, obj.toString(), getString(R.string.popup_description_date_time));
                        break;

                    case 122:// Controller Status
                        showSendDialog(mMenuItem, obj.toString(), getString(R.string.popup_description_controller_status));
                        break;
                    default:
                        // The leaf name and the full setting JSON are passed on, so FinalScreen
                        // needs no extra request.
                        Intent intent = new Intent(DripCommonSetting.this, FinalScreen.class);
                        intent.putExtra("menuName", mFinalMenuItem);
                        intent.putExtra("data", obj.toString());
                        startActivity(intent);
                        break;
                }

            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(DripCommonSetting.this, getString(R.string.warning), message).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(DripCommonSetting.this, getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            // The JSON error is only logged; no alert is shown on this path.
            mProgressDialog.dismiss();
            Log.i("JSONException", e.getMessage().toString());
        }
    }

    /**
     * Rebuilds both lists from a menu-level reply and refreshes the main list; it also saves the
     * reply for back navigation and the config dialog, so it is reused to redraw cached levels.
     */
    private void getSubSettings(String response) {
        StartApplication webAlias = new StartApplication();
        String message;
        int code;
        try {
            JSONObject mainobj = new JSONObject(response);
            code = mainobj.getInt(webAlias.code);
            message = mainobj.getString(webAlias.message);
            if (code == 200) {
                System.out.println("mMenuItem=" + mMenuItem);
                tvSettingsHeaderName.setText("DRIP COMMON SETTINGS");
                // Every caller must have created mProgressDialog before this, including the back
                // icon and the config dialog, which replay cached replies.
                mProgressDialog.dismiss();
                // Both lists are cleared and refilled with new objects, which also discards any
                // flag changes made in the config dialog.
                mMenuListUnHide.clear();
                mMenuListHide.clear();

                // Both copies are saved only on a 200 reply, so back and the config dialog always
                // replay a reply that parsed.
                mPreviousList = response;
                mSubmenuListResponse = response;
                JSONArray dataArray = mainobj.getJSONArray(webAlias.data);

                // Every entry must carry all nine keys; a missing key throws JSONException and the
                // whole level is shown as the error text.
                for (int i = 0; i < dataArray.length(); i++) {

                    String mMainSettingId = dataArray.getJSONObject(i).get(webAlias.menuSettingId).toString();
                    String mReferenceId = dataArray.getJSONObject(i).get(webAlias.referenceId).toString();
                    String mMenuItem = dataArray.getJSONObject(i).getString(webAlias.menuItem);
                    String mTemplateType = dataArray.getJSONObject(i).get(webAlias.templateType).toString();
                    String mTemplateJson = dataArray.getJSONObject(i).get(webAlias.templateJson).toString();
                    String mSubMenuCount = dataArray.getJSONObject(i).get(webAlias.subMenuCount).toString();
                    String mHiddenFlag = dataArray.getJSONObject(i).get(webAlias.hiddenFlag).toString();
                    String mSendData = dataArray.getJSONObject(i).get(webAlias.sendData).toString();
                    String mProgramId = dataArray.getJSONObject(i).get(webAlias.programId).toString();

                    // An entry with setting id 267 or 268 hides the config icon; nothing in this
                    // class makes it visible again.
                    if (mMainSettingId.equals("267") || mMainSettingId.equals("268")) {
                        ivConfigMenu.setVisibility(View.GONE);
                    }

                    // Overwritten on each pass, so after the loop it holds the last entry's
                    // reference id; with entries 5, 5 and 7 it ends as 7.
                    this.mReferenceId = Integer.valueOf(mReferenceId);
                    // A hidden flag of "1" puts the entry in the displayed list; any other value,
                    // such as "0", puts it in the hidden list.
                    if (mHiddenFlag.equals("1")) {
                        mMenuListUnHide
                                .add(new ControllerSettingsMenu(mMainSettingId,
                                        mReferenceId, mMenuItem, mTemplateType,
                                        mTemplateJson, mSubMenuCount, mHiddenFlag, mSendData,mProgramId));
                    } else {
                        mMenuListHide
                                .add(new ControllerSettingsMenu(mMainSettingId,
                                        mReferenceId, mMenuItem, mTemplateType,
                                        mTemplateJson, mSubMenuCount, mHiddenFlag, mSendData,mProgramId));
                    }
                }
                // A new adapter per call, so positions from the click listener always match the
                // freshly built mMenuListUnHide.
                mAdapter = new ControllerSettingsMenuAdapter(DripCommonSetting.this, mMenuListUnHide);
                lvSettings.setAdapter(mAdapter);

                // When every entry of the level is hidden, the warning replaces the list.
                if (mMenuListUnHide.size() == 0) {
                    tvSubmenuStatus.setText(getString(R.string.warning_no_active_menu));

                    tvSubmenuStatus.setVisibility(View.VISIBLE);
                    lvSettings.setVisibility(View.GONE);
                } else {
                    tvSubmenuStatus.setText("");
                    tvSubmenuStatus.setVisibility(View.GONE);
                    lvSettings.setVisibility(View.VISIBLE);
                }

            } else if (code == 502) {
                // A non-200 reply shows its message in place of the list and keeps the previous
                // list data for the config dialog.
                mProgressDialog.dismiss();
                tvSubmenuStatus.setText(message);
                tvSubmenuStatus.setVisibility(View.VISIBLE);
                lvSettings.setVisibility(View.GONE);
            } else {
                mProgressDialog.dismiss();
                tvSubmenuStatus.setText(message);
                tvSubmenuStatus.setVisibility(View.VISIBLE);
                lvSettings.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // The parse error text is shown in place of the list.
            mProgressDialog.dismiss();
            tvSubmenuStatus.setText(e.getMessage());
            tvSubmenuStatus.setVisibility(View.VISIBLE);
            lvSettings.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_my_devices_back_icon:
                try {
                    // With an empty stack the top level is showing, so back closes the activity.
                    if (mSubmenu.size() < 1) {
                        finish();
                    } else {
                        // Pops one level: restores the parent's name, redraws it from the stored
                        // reply without a network call, and restores its menu id for later taps.
                        mMenuItem = mSubmenu.get(mSubmenu.size() - 1).get("menuItem");
                        getSubSettings(mSubmenu.get(mSubmenu.size() - 1).get("response"));
                        mMenuId = Integer.valueOf(mSubmenu.get(mSubmenu.size() - 1).get("menuId"));
                        System.out.println("mMenuItem" + mMenuItem);
                        mSubmenu.remove(mSubmenu.get(mSubmenu.size() - 1));
                    }
                } catch (Exception ex) {
                    Log.i("JSONException", ex.getMessage().toString());
                }
                break;

            case R.id.iv_main_settings:
                // Leaves this screen for ControllerSettings and finishes it, dropping the submenu
                // stack.
                startActivity(new Intent(DripCommonSetting.this, ControllerSettings.class));
                finish();
                break;

            case R.id.iv_config_menu:

                // The config dialog needs a cached reply, which exists only after a list loaded
                // with code 200.
                if (mSubmenuListResponse == null) {
                    new AlertDialogView(DripCommonSetting.this, getString(R.string.warning), getString(R.string.server_error)).show();
                } else {
                    showConfigMenuDialog();
                }

                break;

        }

    }

    /**
     * Builds the hide and show dialog from the cached reply; the icon toggles between the shown
     * and hidden lists, and save sends the queued changes online or records them locally.
     */
    private void showConfigMenuDialog() {
        final Dialog mDialog = new Dialog(DripCommonSetting.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_menu_config);

        final Button button_cancel = (Button) mDialog.findViewById(R.id.tv_popup_cancel);
        final Button button_save = (Button) mDialog.findViewById(R.id.tv_popup_save);
        final ListView lv_menu = (ListView) mDialog.findViewById(R.id.lv_menu);
        final ImageView iv_menu_hide_unhide = (ImageView) mDialog.findViewById(R.id.iv_toggle_hide);
        final TextView tv_menu_config_empty = (TextView) mDialog.findViewById(R.id.tv_menu_config_empty);

        // Selections and flags start fresh: the queue is emptied and the lists re-parsed, while
        // the header text is saved and restored because getSubSettings overwrites it.
        mHiddenMenuList.clear();
        String mHeader = tvSettingsHeaderName.getText().toString();
        getSubSettings(mSubmenuListResponse);
        tvSettingsHeaderName.setText(mHeader);
        // The dialog always opens in shown mode, and the first toggle switches to the hidden list.
        mMenuHide = false;
        // The adapter gets mMenuHide so it can present the shown list in its mode.
        mMenuConfigAdapter = new MenuConfigAdapter(DripCommonSetting.this, mMenuListUnHide, callBack, mMenuHide);
        lv_menu.setAdapter(mMenuConfigAdapter);
        mMenuConfigAdapter.notifyDataSetChanged();
        // With no shown entries the save button is disabled and dimmed, so an empty save cannot
        // start.
        if (mMenuListUnHide.size() == 0) {
            tv_menu_config_empty.setText(getString(R.string.warning_no_active_menu));
            button_save.setEnabled(false);
            button_save.setAlpha((float) 0.4);
            lv_menu.setVisibility(View.GONE);
            tv_menu_config_empty.setVisibility(View.VISIBLE);
        }

        mDialog.show();

        iv_menu_hide_unhide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each toggle first drops queued changes and re-parses the cached reply, so edits
                // made in one mode never carry over to the other.
                mHiddenMenuList.clear();
                getSubSettings(mSubmenuListResponse);
                mMenuConfigAdapter = new MenuConfigAdapter(DripCommonSetting.this, mMenuListUnHide, callBack, mMenuHide);
                lv_menu.setAdapter(mMenuConfigAdapter);
                mMenuConfigAdapter.notifyDataSetChanged();

                // The mode flips here: from hidden to shown the shown list and its empty text are
                // used; from shown to hidden the hidden list and its own empty text.
                if (mMenuHide) {
                    iv_menu_hide_unhide.setImageResource(R.drawable.view_hidden);

                    mMenuHide = false;
                    mMenuConfigAdapter = new MenuConfigAdapter(DripCommonSetting.this, mMenuListUnHide, callBack, mMenuHide);
                    lv_menu.setAdapter(mMenuConfigAdapter);
                    if (mMenuListUnHide.size() == 0) {
                        button_save.setEnabled(false);
                        button_save.setAlpha((float) 0.4);
                        tv_menu_config_empty.setText(getString(R.string.warning_no_active_menu));
                        lv_menu.setVisibility(View.GONE);
                        tv_menu_config_empty.setVisibility(View.VISIBLE);
                    } else {
                        button_save.setEnabled(true);
                        button_save.setAlpha((float) 1);
                        lv_menu.setVisibility(View.VISIBLE);
                        tv_menu_config_empty.setVisibility(View.GONE);
                        tv_menu_config_empty.setText("");
                    }
                } else {
                    iv_menu_hide_unhide.setImageResource(R.drawable.view_active);

                    mMenuHide = true;
                    mMenuConfigAdapter = new MenuConfigAdapter(DripCommonSetting.this, mMenuListHide, callBack, mMenuHide);
                    lv_menu.setAdapter(mMenuConfigAdapter);
                    if (mMenuListHide.size() == 0) {
                        button_save.setEnabled(false);
                        button_save.setAlpha((float) 0.4);
                        tv_menu_config_empty.setText(getString(R.string.warning_no_hidden_menu));
                        lv_menu.setVisibility(View.GONE);
                        tv_menu_config_empty.setVisibility(View.VISIBLE);
                    } else {
                        button_save.setEnabled(true);
                        button_save.setAlpha((float) 1);
                        lv_menu.setVisibility(View.VISIBLE);
                        tv_menu_config_empty.setVisibility(View.GONE);
                        tv_menu_config_empty.setText("");
                    }
                }
            }

        });

        // Sends the queued entries: in hidden mode they are shown again, in shown mode they are
        // hidden; an empty queue only raises a warning and keeps the dialog open.
        button_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (mMenuHide) {
                    if (mHiddenMenuList.size() > 0) {
                        isInternetPresent = mConnectionDetector.isConnectingToInternet();
                        // Online the server is updated first and the database after its reply;
                        // offline the database is written directly and a local success reply is
                        // replayed.
                        if (isInternetPresent) {
                            mDialog.dismiss();
                            new UnHideMenu().execute();
                        } else {
                            mDialog.dismiss();
                            new OffLineUnHideMenu().execute();

                        }
                    } else {
                        new AlertDialogView(DripCommonSetting.this, getString(R.string.warning), getString(R.string.warning_no_hidden_menu_selected)).show();

                    }
                } else {
                    if (mHiddenMenuList.size() > 0) {
                        isInternetPresent = mConnectionDetector.isConnectingToInternet();
                        if (isInternetPresent) {
                            mDialog.dismiss();
                            new HideMenu().execute();
                        } else {
                            mDialog.dismiss();
                            new offLineHideMenu().execute();
                        }
                    } else {
                        new AlertDialogView(DripCommonSetting.this, getString(R.string.warning), getString(R.string.warning_no_active_menu_selected)).show();

                    }

                }

            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

    }

    /**
     * Shows a confirm dialog for a status setting and, while building it, copies the setting's
     * ids, template data and chosen command into fields that sendStatus and SendStatus read later.
     */
    private void showSendDialog(String title, String mMenuSettings,
                                String mDescription) {
        final Dialog mDialog = new Dialog(DripCommonSetting.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_light_innerpage);
        Button button_send = (Button) mDialog.findViewById(R.id.btn_popup_send);
        Button button_cancel = (Button) mDialog.findViewById(R.id.btn_popup_cancel);
        TextView tv_popup_header = (TextView) mDialog
                .findViewById(R.id.tv_popup_header);

        TextView tv_popup_description = (TextView) mDialog
                .findViewById(R.id.tv_popup_description);

        tv_popup_header.setText(title.toUpperCase());
        tv_popup_description.setText(mDescription);
        StartApplication webAlias = new StartApplication();
        try {
            JSONObject obj = new JSONObject(mMenuSettings);

            // If the JSON fails to parse, the remaining fields keep earlier values and the dialog
            // still shows with the provisional title.
            mMenuSettingId = obj.getInt(webAlias.menuSettingId);
            sReferenceId = obj.getString(webAlias.referenceId);
            sMenuItem = obj.getString(webAlias.menuItem);
            mSmsFormat = obj.getString(webAlias.smsFormat);
            mTemplateJson = obj.getString(webAlias.templateJson);
            mTemplateType = obj.getString(webAlias.templateType);
            mSendData = obj.getString(webAlias.sendData);
            // mSmsFormat must itself be a JSON object whose keys name the commands; the key read
            // below depends on the setting id.
            JSONObject smsObj = new JSONObject(mSmsFormat);

            tv_popup_header.setText(sMenuItem.toUpperCase());

            // An id not listed here leaves mSmsState unchanged; ids 149 and 122 read the same key.
            if (mMenuSettingId == 15) { // Date & Time
                mSmsState = smsObj.getString("WPCIS003");
            } else if (mMenuSettingId == 24) { // Signal Strength
                mSmsState = smsObj.getString("WPCIS019");
            } else if (mMenuSettingId == 118) { // Date Time
                mSmsState = smsObj.getString("LSET006");
            } else if (mMenuSettingId == 120) { // Signal Strength
                mSmsState = smsObj.getString("LSET009");
            } else if (mMenuSettingId == 149) {
                mSmsState = smsObj.getString("LSET013");
            } else if (mMenuSettingId == 122) {
                mSmsState = smsObj.getString("LSET013");
            }
        } catch (JSONException e) {
            Log.i("Exception", e.getMessage());

        }


        button_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The SIM number is read at send time, so it reflects the latest stored value; it
                // is used only by the voice call branch.
                mControllerSimNumber = PreferenceConnector
                        .readString(DripCommonSetting.this,
                                "controllerSimNumber", "");

                sendStatus();
                mDialog.dismiss();
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Dispatches by operation mode: voice mode places a call, SMS mode reports the command to the
     * server or to the local store, and WAP or WPS sends it over the socket first.
     */
    private void sendStatus() {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        // The socket task and SendStatus both read mSendSocketData, so it is set before any branch
        // runs.
        mSendSocketData = mSmsState;

        if (mOperationMode.equals(getString(R.string.voicecall))) {

            mCommonMethods.voiceCallOperationMode(DripCommonSetting.this,
                    mControllerSimNumber);
        } else if (mOperationMode.equals(getString(R.string.sms))) {
            // The dialog shown here is dismissed by sendResponse once the reply, online or local,
            // is routed through callbackReturn.
            mProgressDialog = ProgressUtil.showDialog(DripCommonSetting.this, getString(R.string.loading_message));
            if (isInternetPresent) {
                new SendStatus().execute();
            } else {
                // Offline, the stored setting with reference and setting id 0 is replayed as the
                // send reply.
                API_TYPE = API_SEND_STATUS;
                String mSendResponse = DataBaseHelper.getSetting(DripCommonSetting.this, mUserId, mControllerId, 0, 0);
                callbackReturn(mSendResponse);
            }
        } else if (mOperationMode.equals(getString(R.string.wap)) || mOperationMode.equals(getString(R.string.wps))) {
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            // The progress dialog stays up across both the socket exchange and the following
            // SendStatus call, and sendResponse dismisses it at the end.
            mProgressDialog = ProgressUtil.showDialog(DripCommonSetting.this, getString(R.string.loading_message));
            new SendSocketData().execute();
        }
    }

    /**
     * Sends mSendSocketData over the WiFi socket and, on a 200 reply, reports the exchange to the
     * server through SendStatus.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg0) {
            return WifiSocket.getSocketReceive(DripCommonSetting.this, mSendSocketData);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication webAlias = new StartApplication();
            try {
                // The socket helper's result must be a JSON object with code and message keys;
                // anything else ends in the alert below.
                JSONObject mainObj = new JSONObject(result);
                int mMainCode = mainObj.getInt(webAlias.code);
                if (mMainCode == 200) {
                    String mDataResponse = mainObj.getString(webAlias.message);
                    // The reply text is kept so SendStatus can forward it to the server.
                    mReceivedData = mDataResponse;
                    Log.i("AFTER RESPONSE", "\n" + mDataResponse);
                    // Offline, the socket result is only stored and the dialog closed; the server
                    // is not told.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        mProgressDialog.dismiss();
                    }

                } else {
                    mProgressDialog.dismiss();
                    String message = mainObj.getString(webAlias.message);
                    new AlertDialogView(DripCommonSetting.this,
                            getString(R.string.warning), message).show();
                }

            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(DripCommonSetting.this,
                        getString(R.string.warning), e.getMessage()).show();
            }

        }
    }

    /**
     * Handles the reply to a reported command; on success only the five status setting ids produce
     * a sent toast, and any other code shows the server's message.
     */
    private void sendResponse(String sendResponse) {
        mProgressDialog.dismiss();

        StartApplication webAlias = new StartApplication();

        int code;
        String message;
        try {
            JSONObject mainobj = new JSONObject(sendResponse);
            code = mainobj.getInt(webAlias.code);
            message = mainobj.getString(webAlias.message);
            if (code == 200) {
                if (mMenuSettingId == 118 || mMenuSettingId == 120 || mMenuSettingId == 122 || mMenuSettingId == 15 || mMenuSettingId == 24) {
                    SendSms.sendToastSms(DripCommonSetting.this, sMenuItem + getString(R.string.juz_sms_sent));
                }

            } else if (code == 502) {
                new AlertDialogView(
                        DripCommonSetting.this,
                        getString(R.string.warning),
                        message).show();


            } else {
                new AlertDialogView(
                        DripCommonSetting.this,
                        getString(R.string.warning),
                        message).show();

            }
        } catch (JSONException e) {
            new AlertDialogView(DripCommonSetting.this, getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * After a 200 reply to a hide request, records each queued entry as hidden in the local
     * database and reloads the current level.
     */
    private void getHideMenuResponse(String response) {
        StartApplication webAlias = new StartApplication();
        String message;
        int code;
        try {
            JSONObject mainobj = new JSONObject(response);
            code = mainobj.getInt(webAlias.code);
            message = mainobj.getString(webAlias.message);
            if (code == 200) {
                mProgressDialog.dismiss();
                // When offline, offLineHideMenu has already written the rows as not synced, so
                // skipping here keeps those rows marked not synced.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {

                    for (int j = 0; j < mHiddenMenuList.size(); j++) {
                        int menuSettingId = Integer.valueOf(mHiddenMenuList.get(j).getmMainSettingsId());

                        int mId = DataBaseHelper.isHiddenMenuAvailable(DripCommonSetting.this, mUserId,
                                mControllerId, mReferenceId, menuSettingId);
                        // isHiddenMenuAvailable returns 0 when no row exists for the entry; then a
                        // new row is added, otherwise the existing row id is updated to active.
                        if (mId == 0) {
                            DataBaseHelper.addHiddenMenu(DripCommonSetting.this, mUserId,
                                    mControllerId, mReferenceId, menuSettingId, mSync, "POST");
                        } else {
                            DataBaseHelper.updateHiddenMenu(DripCommonSetting.this, mUserId,
                                    mControllerId, mReferenceId, menuSettingId, mId, mSync, mActive, "POST");
                        }
                    }
                }
                // Reloads from the server so hidden entries drop out of the list; offline this
                // shows the server error alert instead.
                getMenu();

            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(DripCommonSetting.this,
                        getString(R.string.warning), message).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(DripCommonSetting.this,
                        getString(R.string.warning), message).show();

            }
        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage().toString());
            mProgressDialog.dismiss();
            new AlertDialogView(DripCommonSetting.this,
                    getString(R.string.warning), e.getMessage()).show();
        }

    }

    /**
     * After a 200 reply to a show request, marks each queued entry's existing local row inactive
     * and reloads the current level.
     */
    private void getUnHideMenuResponse(String response) {
        StartApplication webAlias = new StartApplication();
        String message;
        int code;
        try {
            JSONObject mainobj = new JSONObject(response);
            code = mainobj.getInt(webAlias.code);
            message = mainobj.getString(webAlias.message);
            if (code == 200) {
                mProgressDialog.dismiss();
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {

                    for (int j = 0; j < mHiddenMenuList.size(); j++) {
                        int menuSettingId = Integer.valueOf(mHiddenMenuList.get(j).getmMainSettingsId());

                        int mId = DataBaseHelper.isHiddenMenuAvailable(DripCommonSetting.this, mUserId,
                                mControllerId, mReferenceId, menuSettingId);
                        // Only entries that already have a local row are updated; entries without
                        // one are skipped.
                        if (mId != 0) {
                            DataBaseHelper.updateHiddenMenu(DripCommonSetting.this, mUserId,
                                    mControllerId, mReferenceId, menuSettingId, mId, mSync, mInActive, "PUT");
                        }
                    }
                }
                getMenu();

            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(DripCommonSetting.this,
                        getString(R.string.warning),
                        message).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(DripCommonSetting.this,
                        getString(R.string.warning), message).show();

            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            Log.i("JSONException", e.getMessage().toString());
            new AlertDialogView(DripCommonSetting.this,
                    getString(R.string.warning), e.getMessage()).show();

        }


    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back key through the back icon, so it walks up the submenu stack
        // before finishing.
        ivBackIcon.performClick();
    }

    /**
     * Requests one menu level; onPreExecute marks the request kind before the background call so
     * callbackReturn routes the reply to getSubSettings.
     */
    private class GetControllerSettings extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            API_TYPE = API_SUB_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(DripCommonSetting.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            // The task returns null, so the reply is handled in callbackReturn, the callback
            // registered on mServiceConnector.
            Log.d("CONTROLLER SETTING", "URL:" + mServiceConnector);
            // With an empty stack the fixed id 60 is requested instead of mMenuId, so the top
            // level does not depend on the mainId extra.
            mServiceConnector.getMenuForSettings(mUserId, subUser, mControllerId,
                    mSubmenu.isEmpty() ? 60 : mMenuId);

            return null;
        }

    }

    /**
     * Requests the tapped leaf setting with the tapped entry's reference id; the reply is routed
     * to getFinalSettings.
     */
    private class GetFinalMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            API_TYPE = API_FINAL_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(DripCommonSetting.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            mServiceConnector.getFinalSettings(mUserId, subUser, mControllerId,
                    mReferenceId, mFinalMenuId);
            return null;

        }

    }

    /**
     * Sends the queued entries to the server to be hidden; the reply is routed to
     * getHideMenuResponse.
     */
    private class HideMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            // API_TYPE is set before anything else, so a reply cannot arrive while the previous
            // request kind is still stored.
            API_TYPE = API_HIDE_MENU;
            super.onPreExecute();
            mUserId = PreferenceConnector.readString(DripCommonSetting.this, "user_id", "0");
            mControllerId = PreferenceConnector.readString(DripCommonSetting.this, "controllerId", "0");

            mProgressDialog = ProgressUtil.showDialog(DripCommonSetting.this, getString(R.string.loading_message));

        }

        @Override
        protected Void doInBackground(String... params) {
            String shareUserId = PreferenceConnector.readString(DripCommonSetting.this, "shareUserId", "0");
            mUserId = PreferenceConnector.readString(DripCommonSetting.this, "user_id", "0");


            // Passes the live mHiddenMenuList; getHideMenuResponse later reads the same list, so
            // it must not change until the reply is handled.
            mServiceConnector.menuHide(mUserId, shareUserId, mControllerId, mReferenceId, mHiddenMenuList);

            return null;
        }

    }

    /**
     * Sends the queued entries to the server to be shown again; the reply is routed to
     * getUnHideMenuResponse.
     */
    private class UnHideMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            API_TYPE = API_UNHIDE_MENU;
            super.onPreExecute();
            mUserId = PreferenceConnector.readString(DripCommonSetting.this, "user_id", "0");
            mControllerId = PreferenceConnector.readString(DripCommonSetting.this, "controllerId", "0");

            mProgressDialog = ProgressUtil.showDialog(DripCommonSetting.this, getString(R.string.loading_message));

        }

        @Override
        protected Void doInBackground(String... params) {
            String shareUserId = PreferenceConnector.readString(DripCommonSetting.this, "shareUserId", "0");
            mUserId = PreferenceConnector.readString(DripCommonSetting.this, "user_id", "0");


            mServiceConnector.menuUnHide(mUserId, shareUserId, mControllerId, mReferenceId, mHiddenMenuList);

            return null;
        }

    }

    /**
     * Offline hide: writes each queued entry to the local database as not synced, then routes a
     * local success reply through callbackReturn so the usual response handler runs.
     */
    private class offLineHideMenu extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            API_TYPE = API_HIDE_MENU;
            super.onPreExecute();
            mUserId = PreferenceConnector.readString(DripCommonSetting.this, "user_id", "0");
            mControllerId = PreferenceConnector.readString(DripCommonSetting.this, "controllerId", "0");

            mProgressDialog = ProgressUtil.showDialog(DripCommonSetting.this, getString(R.string.loading_message));

        }

        @Override
        protected String doInBackground(String... params) {

            for (int j = 0; j < mHiddenMenuList.size(); j++) {
                int menuSettingId = Integer.valueOf(mHiddenMenuList.get(j).getmMainSettingsId());

                int mId = DataBaseHelper.isHiddenMenuAvailable(DripCommonSetting.this, mUserId,
                        mControllerId, mReferenceId, menuSettingId);
                // Same add-or-update rule as getHideMenuResponse, but with the not-synced marker.
                if (mId == 0) {
                    DataBaseHelper.addHiddenMenu(DripCommonSetting.this, mUserId,
                            mControllerId, mReferenceId, menuSettingId, mNotSync, "POST");
                } else {
                    DataBaseHelper.updateHiddenMenu(DripCommonSetting.this, mUserId,
                            mControllerId, mReferenceId, menuSettingId, mId, mNotSync, mActive, "POST");
                }
            }


            // The handler parses this local reply like a server reply, so it must carry the same
            // code and message keys.
            return LocalJson.getHiddenSuccess().toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the main thread after the writes, so callbackReturn can dismiss the dialog
            // and update views.
            callbackReturn(result);

        }
    }

    /**
     * Offline show: marks each queued entry's existing row inactive and not synced, then routes a
     * local success reply through callbackReturn.
     */
    private class OffLineUnHideMenu extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            API_TYPE = API_UNHIDE_MENU;
            super.onPreExecute();
            mUserId = PreferenceConnector.readString(DripCommonSetting.this, "user_id", "0");
            mControllerId = PreferenceConnector.readString(DripCommonSetting.this, "controllerId", "0");

            mProgressDialog = ProgressUtil.showDialog(DripCommonSetting.this, getString(R.string.loading_message));

        }

        @Override
        protected String doInBackground(String... params) {

            for (int j = 0; j < mHiddenMenuList.size(); j++) {
                int menuSettingId = Integer.valueOf(mHiddenMenuList.get(j).getmMainSettingsId());

                int mId = DataBaseHelper.isHiddenMenuAvailable(DripCommonSetting.this, mUserId,
                        mControllerId, mReferenceId, menuSettingId);
                if (mId != 0) {
                    DataBaseHelper.updateHiddenMenu(DripCommonSetting.this, mUserId,
                            mControllerId, mReferenceId, menuSettingId, mId, mNotSync, mInActive, "PUT");
                }
            }


            return LocalJson.getHiddenSuccess().toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            callbackReturn(result);

        }
    }

    /**
     * Reports the sent command to the server; the reply is routed to sendResponse, which dismisses
     * the progress dialog started by sendStatus.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... params) {
            StartApplication webAlias = new StartApplication();
            // These locals shadow the activity fields and are read fresh from preferences for this
            // request only.
            String mUserId = PreferenceConnector.readString(DripCommonSetting.this, "user_id", "0"),
                    mSubUserId = PreferenceConnector.readString(DripCommonSetting.this, "shareUserId", "0"),
                    mControllerId = PreferenceConnector.readString(DripCommonSetting.this, "controllerId", "0");
            // The template type is sent wrapped in a JSON object under the type key; a put failure
            // is only logged and an empty object is sent.
            JSONObject templateObject = new JSONObject();
            try {
                templateObject.put(webAlias.type, mTemplateType);
            } catch (JSONException e) {
                Log.i("JSONException", e.getMessage().toString());
            }
            // The values read here come from showSendDialog and the socket exchange, so this task
            // must run after both have set them.
            mServiceConnector.updateSetting(mUserId, mSubUserId, mControllerId, sReferenceId,
                    String.valueOf(mMenuSettingId), templateObject.toString(),
                    mReceivedData, mOperationMode, mSendSocketData
            );

            return null;
        }
    }
}
