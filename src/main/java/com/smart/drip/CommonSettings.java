/*
 * Shows a drill-down list of controller settings for the Water Pump Controller, loading each level
 * from the web service when online or from the local database when offline. Each request first
 * sets API_TYPE, and callbackReturn then sends the returned JSON string to the parser for that
 * request; offline paths call callbackReturn directly with locally built JSON. Tapping an entry
 * that has submenus pushes the current level (id, title, raw response) onto mSubmenu, so back can
 * redraw the parent without a new fetch. Tapping a leaf loads its final setting, which either
 * opens FinalScreen or offers to send a status command by voice call, SMS or Wi-Fi socket. A
 * configuration dialog gathers entries to hide or unhide in mHiddenMenuList and applies them on
 * the server or in the local database with a sync flag.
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

public class CommonSettings extends AppBaseActivity implements ServiceConnector.ServiceCallBack, View.OnClickListener {
    ImageView ivBackIcon, ivMainSettings, ivConfigMenu;
    ListView lvSettings;
    TextView tvSettingsHeaderName, tvSubmenuStatus;
    ProgressDialog mProgressDialog;
    ControllerSettingsMenuAdapter mAdapter;
    ServiceConnector mServiceConnector;
    /**
     * Request kinds stored in API_TYPE. One shared field marks the pending request, so starting a
     * second request before the first result arrives changes how that first result is parsed.
     */
    public final int API_SUB_SETTINGS = 1;
    public final int API_FINAL_SETTINGS = 2;
    public final int API_SEND_STATUS = 3;
    public final int API_HIDE_MENU = 4;
    public final int API_UNHIDE_MENU = 5;
    public int API_TYPE = API_SUB_SETTINGS;
    /**
     * mMenuItem is the title of the level on screen. mFinalMenuItem is the name of the tapped
     * leaf. mSmsState holds the command text picked in showSendDialog. mPreviousList and
     * mSubmenuListResponse both keep the last successful sub-settings response, for the back stack
     * and for re-parsing in the config dialog.
     */
    String subUser, mUserId, mControllerId, mMenuItem = "Water Pump Controller", mFinalMenuItem = "", mSmsFormat = "",
            mSendData = "", mTemplateType = "", mTemplateJson = "", sReferenceId = "", mSmsState = "", mControllerSimNumber = "", mSendSocketData = "", mReceivedData = "", sMenuItem, mLocalResponse, mOperationMode = "",
            mSubmenuListResponse, mPreviousList;
    /**
     * mMenuId is the id of the level on screen and mFinalMenuId the id of the tapped leaf. mSync
     * (0) and mNotSync (1) are the sync flags written to local hidden-menu rows, and mActive (1)
     * and mInActive (0) mark a row as hidden or no longer hidden.
     */
    int mReferenceId, mMenuId = 1, mFinalMenuId = 0, mSync = 0, mNotSync = 1, mActive = 1, mInActive = 0, mMenuSettingId = 0, mSubMenuId = 1;
    ConnectionDetector mConnectionDetector;
    /**
     * serviceEnable blocks further list taps from the moment a tap starts a load until
     * callbackReturn runs. mMenuHide is true while the config dialog shows the hidden entries
     * rather than the active ones.
     */
    boolean isInternetPresent = false, mMenuHide = false, serviceEnable = false;
    CommonMethods mCommonMethods;
    /**
     * Entries whose hidden flag is not "1"; in practice these are the hidden entries.
     */
    ArrayList<ControllerSettingsMenu> mMenuListHide;
    /**
     * Entries whose hidden flag is "1"; only these are shown in the main list and can be tapped.
     */
    ArrayList<ControllerSettingsMenu> mMenuListUnHide;
    /**
     * Entries ticked in the config dialog that the Save button will hide or unhide.
     */
    ArrayList<ControllerSettingsMenu> mHiddenMenuList;
    /**
     * Back stack of parent levels. Each map holds "menuId", "menuItem" and "response" (the raw
     * JSON of that level).
     */
    ArrayList<HashMap<String, String>> mSubmenu;
    MenuConfigAdapter mMenuConfigAdapter;
    MenuConfigAdapter.MenuConfigCallBack callBack;
    SendSms smsObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: widgets must exist before getIntents sets the header, and the service
        // connector and connection detector must exist before getMenu uses them.
        super.onCreate(savedInstanceState);
        getLayoutConfiguration();
        getWidgetConfiguration();
        getObjectConfiguration();
        getIntents();
        getMenu();
        getCallBack();
        getItemClickListener();
    }

    /**
     * Setting the layout
     */
    private void getLayoutConfiguration() {
        setContentView(R.layout.activity_common_settings);
    }

    /**
     * Initializing widgets
     */
    private void getWidgetConfiguration() {
        lvSettings = (ListView) findViewById(R.id.lv_settings);
        ivBackIcon = (ImageView) findViewById(R.id.iv_my_devices_back_icon);
        ivMainSettings = (ImageView) findViewById(R.id.iv_main_settings);
        ivConfigMenu = (ImageView) findViewById(R.id.iv_config_menu);
        tvSettingsHeaderName = (TextView) findViewById(R.id.tv_settings_header_name);
        tvSubmenuStatus = (TextView) findViewById(R.id.tv_submenu_status);
        // All three header icons share this activity's onClick, which switches on the view id.
        ivBackIcon.setOnClickListener(this);
        ivConfigMenu.setOnClickListener(this);
        ivMainSettings.setOnClickListener(this);
    }

    /**
     * Initializing objects
     */
    private void getObjectConfiguration() {
        mServiceConnector = new ServiceConnector();
        // Registers this activity so the service connector reports request results through
        // callbackReturn.
        mServiceConnector.registerCallback(this);
        mCommonMethods = new CommonMethods();
        mConnectionDetector = new ConnectionDetector(CommonSettings.this);
        mMenuListUnHide = new ArrayList<>();
        mMenuListHide = new ArrayList<>();
        mHiddenMenuList = new ArrayList<>();
        mSubmenu = new ArrayList<>();
        smsObject = new SendSms(CommonSettings.this);
    }

    /**
     * Stop the SMS helper
     */
    @Override
    protected void onStop() {
        // Stops the SMS helper before the activity leaves the foreground.
        smsObject.stopSms(CommonSettings.this);
        super.onStop();
    }

    /**
     * Reading the intent extras
     */
    private void getIntents() {
        Intent mIntent = getIntent();
        // The level id defaults to 1 when the caller passes no "mainId".
        mMenuId = mIntent.getIntExtra("mainId", 1);
        mSubMenuId = mMenuId;
        mMenuItem = mIntent.getStringExtra("menuItem");
        // The "menuItem" extra is replaced right away, so the first header is the fixed
        // upper-cased controller title.
        mMenuItem = "Water Pump Controller".toUpperCase();
        tvSettingsHeaderName.setText(mMenuItem);
        // Falls back to "SMS" mode when no operation mode was saved; sendStatus compares this
        // value against the mode strings.
        mOperationMode = PreferenceConnector.readString(CommonSettings.this, "operationMode", "SMS");
        mControllerSimNumber = mIntent.getStringExtra("sim_number");
    }

    /**
     * Loads the entries of level mMenuId. Online, a background task calls the service. Offline,
     * the stored response is read from the database for the same ids, with 0 as the final id, and
     * parsed at once on the UI thread. The progress dialog is shown on both paths because
     * getSubSettings dismisses it.
     */
    private void getMenu() {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        mUserId = PreferenceConnector.readString(CommonSettings.this, "user_id", "0");
        mControllerId = PreferenceConnector.readString(CommonSettings.this, "controllerId", "0");
        subUser = PreferenceConnector.readString(CommonSettings.this, "shareUserId", "0");
        // The user, controller and share ids are re-read from preferences on every load, so a
        // change made elsewhere is picked up by the next level.
        if (isInternetPresent) {
            new GetControllerSettings().execute();
        } else {
            API_TYPE = API_SUB_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(CommonSettings.this, getString(R.string.loading_message));
            mLocalResponse = DataBaseHelper.getSetting(CommonSettings.this, mUserId, mControllerId, mMenuId, 0);
            callbackReturn(mLocalResponse);
        }
    }

    /**
     * Loads one leaf setting for the current mReferenceId and mFinalMenuId, which the item click
     * listener sets just before this call. Offline, the database lookup uses both ids, and the
     * result goes straight through callbackReturn as an API_FINAL_SETTINGS response.
     */
    private void getFinalMenu(int pos) {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetFinalMenu().execute();
        } else {
            API_TYPE = API_FINAL_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(CommonSettings.this, getString(R.string.loading_message));
            callbackReturn(DataBaseHelper.getSetting(CommonSettings.this, mUserId, mControllerId, mReferenceId, mFinalMenuId));
        }
    }

    /**
     * onPreExecute runs on the UI thread, so API_TYPE is set before the background call can return
     * a result.
     */
    private class GetControllerSettings extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SUB_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(CommonSettings.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            // Sends "0" as the second user id, whereas the final-settings request sends the share
            // user id.
            mServiceConnector.getMenuForSettings(mUserId, "0", mControllerId, mMenuId);
            return null;
        }
    }

    /**
     * Same pattern as GetControllerSettings, but marks the result to be parsed by
     * getFinalSettings.
     */
    private class GetFinalMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_FINAL_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(CommonSettings.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            mServiceConnector.getFinalSettings(mUserId, subUser, mControllerId, mReferenceId, mFinalMenuId);
            return null;
        }
    }

    /**
     * Builds the checkbox callback that the config dialog's adapter calls for row pos. In the
     * hidden view, ticking a row sets its flag to "1" and queues it to be unhidden. In the active
     * view, unticking sets it to "0" and queues it to be hidden. Reversing the choice removes the
     * entry from the queue. For example, unticking active row 2 queues it, and ticking it again
     * dequeues it.
     */
    private void getCallBack() {
        callBack = new MenuConfigAdapter.MenuConfigCallBack() {
            @Override
            public void menuSelection(boolean isChecked, int pos) {
                if (mMenuHide) {
                    if (isChecked) {
                        mMenuListHide.get(pos).setmHiddenFlag("1");
                        mHiddenMenuList.add(mMenuListHide.get(pos));
                    } else {
                        mMenuListHide.get(pos).setmHiddenFlag("0");
                        mHiddenMenuList.remove(mMenuListHide.get(pos));
                    }
                } else {
                    if (!isChecked) {
                        mMenuListUnHide.get(pos).setmHiddenFlag("0");
                        mHiddenMenuList.add(mMenuListUnHide.get(pos));
                    } else {
                        mMenuListUnHide.get(pos).setmHiddenFlag("1");
                        mHiddenMenuList.remove(mMenuListUnHide.get(pos));
                    }
                }
                // Redraws the dialog list so the changed hidden flags show.
                mMenuConfigAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Handles taps on the main list, which is backed by mMenuListUnHide, so pos indexes that list.
     */
    private void getItemClickListener() {
        System.out.println("itemClick0" + mMenuId);
        lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
                // Ignores taps until the previous load reaches callbackReturn, so a double tap
                // cannot push the same level twice.
                if (!serviceEnable) {
                    HashMap<String, String> mhash = new HashMap<>();
                    serviceEnable = true;
                    int submenuCount = Integer.valueOf(mMenuListUnHide.get(pos).getmSubMenuCount());
                    // The current level id is captured before mMenuId is replaced below, so the
                    // stack entry points at the parent.
                    mhash.put("menuId", String.valueOf(mMenuId));
                    mReferenceId = Integer.valueOf(mMenuListUnHide.get(pos).getmReferenceId());
                    // Clears the fertilizer name on every tap, so only an F1 to F4 leaf leaves a
                    // value behind.
                    PreferenceConnector.writeString(CommonSettings.this, "fertilizerName", "");
                    if (submenuCount > 0) {
                        // The parent title is stored before mMenuItem is overwritten with the
                        // tapped entry's name.
                        mhash.put("menuItem", mMenuItem);
                        mMenuItem = mMenuListUnHide.get(pos).getmMenuItem();
                        mMenuId = Integer.valueOf(mMenuListUnHide.get(pos).getmMainSettingsId());
                        // Stores the parent's raw response so back can redraw it without a
                        // request.
                        mhash.put("response", mPreviousList);
                        mSubmenu.add(mhash);
                        // Program 1 to 6 entries save their program id and name in preferences for
                        // the screens reached below them.
                        if (mMenuItem.equals("Program 1") ||
                                mMenuItem.equals("Program 2") ||
                                mMenuItem.equals("Program 3") ||
                                mMenuItem.equals("Program 4") ||
                                mMenuItem.equals("Program 5") ||
                                mMenuItem.equals("Program 6")) {
                            String mProgramId = mMenuListUnHide.get(pos).getmProgramId();
                            PreferenceConnector.writeString(CommonSettings.this, "programId", mProgramId);
                            PreferenceConnector.writeString(CommonSettings.this, "programName", mMenuItem);
                        }
                        // Reloads the list for the new mMenuId, which pushes one level deeper.
                        getMenu();
                    } else {
                        mFinalMenuItem = mMenuListUnHide.get(pos).getmMenuItem();
                        mFinalMenuId = Integer.valueOf(mMenuListUnHide.get(pos).getmMainSettingsId());
                        // The leaf id is saved to preferences, where other screens can read it.
                        PreferenceConnector.writeString(CommonSettings.this, "menuSettingsId", String.valueOf(mFinalMenuId));
                        // Maps the leaf name to a fertilizer label, for example "F3" stores
                        // "FERTILIZER 3".
                        if (mFinalMenuItem.equals("F1") || mFinalMenuItem.equals("F2") ||
                                mFinalMenuItem.equals("F3") || mFinalMenuItem.equals("F4")) {
                            if (mFinalMenuItem.equals("F1"))
                                PreferenceConnector.writeString(CommonSettings.this, "fertilizerName", "FERTILIZER 1");
                            if (mFinalMenuItem.equals("F2"))
                                PreferenceConnector.writeString(CommonSettings.this, "fertilizerName", "FERTILIZER 2");
                            if (mFinalMenuItem.equals("F3"))
                                PreferenceConnector.writeString(CommonSettings.this, "fertilizerName", "FERTILIZER 3");
                            if (mFinalMenuItem.equals("F4"))
                                PreferenceConnector.writeString(CommonSettings.this, "fertilizerName", "FERTILIZER 4");
                        }
                        getFinalMenu(pos);
                    }
                }
            }
        });
    }

    /**
     * Re-enables list taps, then hands the result to the parser for the request kind in API_TYPE.
     * A value outside the five kinds is ignored.
     */
    @Override
    public void callbackReturn(String result) {
        serviceEnable = false;
        switch (API_TYPE) {
            case API_SUB_SETTINGS:
                getSubSettings(result);
                break;
            case API_FINAL_SETTINGS:
                getFinalSettings(result, 0);
                break;
            case API_SEND_STATUS:
                sendResponse(result);
                break;
            case API_HIDE_MENU:
                getHideMenuResponse(result);
                break;
            case API_UNHIDE_MENU:
                getUnHideMenuResponse(result);
                break;
        }
    }

    /**
     * Parses a final-setting response and uses element cnt of its data array (callbackReturn
     * passes 0). Codes other than 200 show the server message in a warning, and a JSON error only
     * dismisses the progress dialog and logs.
     */
    private void getFinalSettings(String result, int cnt) {
        StartApplication rs = new StartApplication();
        try {
            JSONObject mObject = new JSONObject(result);
            int mCode = mObject.getInt(rs.code);
            String mMessage = mObject.getString(rs.message);
            if (mCode == 200) {
                mProgressDialog.dismiss();
                JSONArray mSettingsJson = mObject.getJSONArray(rs.data);
                JSONObject mSettingsValue = mSettingsJson.getJSONObject(cnt);
                int mSettingID = Integer.valueOf(mSettingsValue.get(rs.menuSettingId).toString());
                // Setting 182 also saves its program flag in preferences as the current program.
                if (mSettingID == 182) {
                    int mProgramFlag = Integer.valueOf(mSettingsValue.get(rs.programFlag).toString());
                    PreferenceConnector.writeInteger(getApplicationContext(), "currentProgram", mProgramFlag);
                }
                // Settings 15 and 118 (date/time), 24 and 120 (signal strength) and 122
                // (controller status) get a send-confirmation dialog. Every other setting opens
                // FinalScreen with the setting JSON, the SIM number and the leaf name.
                switch (mSettingID) {
                    case 15:
                    case 118:
                        showSendDialog(mMenuItem, mSettingsValue.toString(), getString(R.string.popup_description_date_time));
                        break;
                    case 24:
                    case 120:
                        showSendDialog(mMenuItem, mSettingsValue.toString(), getString(R.string.popup_description_check_signal_strength));
                        break;
                    case 122:
                        showSendDialog(mMenuItem, mSettingsValue.toString(), getString(R.string.popup_description_controller_status));
                        break;
                    default:
                        Intent mSuccessIntent = new Intent(CommonSettings.this, FinalScreen.class);
                        mSuccessIntent.putExtra("common_set", "Common Settings");
                        mSuccessIntent.putExtra("sim_num", mControllerSimNumber);
                        mSuccessIntent.putExtra("menuName", mFinalMenuItem);
                        mSuccessIntent.putExtra("data", mSettingsValue.toString());
                        startActivity(mSuccessIntent);
                }
            } else if (mCode == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(CommonSettings.this, getString(R.string.warning), mMessage).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(CommonSettings.this, getString(R.string.warning), mMessage).show();
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            Log.i("JSONException", e.getMessage().toString());
        }
    }

    /**
     * Parses a sub-settings response into the two lists and rebuilds the main list. This method is
     * also called with saved responses from the back stack and the config dialog, so it always
     * dismisses mProgressDialog and needs it to have been created by an earlier load.
     */
    private void getSubSettings(String result) {
        StartApplication ra = new StartApplication();
        try {
            JSONObject mObject = new JSONObject(result);
            int mCode = mObject.getInt(ra.code);
            String mMessage = mObject.getString(ra.message);
            if (mCode == 200) {
                System.out.println("mMenuItem=" + mMenuItem);
                tvSettingsHeaderName.setText(mMenuItem.toUpperCase());
                mProgressDialog.dismiss();
                // Both lists are cleared first, so re-parsing a saved response also undoes
                // hidden-flag edits made in the config dialog.
                mMenuListUnHide.clear();
                mMenuListHide.clear();
                // Remembers this response as the current level, for the back stack and for the
                // config dialog.
                mPreviousList = result;
                mSubmenuListResponse = result;
                JSONArray mSettingsJson = mObject.getJSONArray(ra.data);
                for (int i = 0; i < mSettingsJson.length(); i++) {
                    String mMenuSettingID = mSettingsJson.getJSONObject(i).get(ra.menuSettingId).toString();
                    String sReference = mSettingsJson.getJSONObject(i).get(ra.referenceId).toString();
                    String sMenuItem = mSettingsJson.getJSONObject(i).getString(ra.menuItem);
                    String sTemplateType = mSettingsJson.getJSONObject(i).get(ra.templateType).toString();
                    String sTemplateJson = mSettingsJson.getJSONObject(i).get(ra.templateJson).toString();
                    String sSubMenu = mSettingsJson.getJSONObject(i).get(ra.subMenuCount).toString();
                    String sHiddenFlag = mSettingsJson.getJSONObject(i).get(ra.hiddenFlag).toString();
                    String sSendData = mSettingsJson.getJSONObject(i).get(ra.sendData).toString();
                    String sProgramId = mSettingsJson.getJSONObject(i).get(ra.programId).toString();
                    // Setting 267 or 268 in a level hides the config-menu icon.
                    if (mMenuSettingID.equals("267") || mMenuSettingID.equals("268"))
                        ivConfigMenu.setVisibility(View.GONE);
                    // Overwritten on every row, so after the loop it holds the last row's
                    // reference id, which the hide and unhide requests send.
                    mReferenceId = Integer.valueOf(sReference);
                    // Hidden flag "1" puts an entry in the shown list; any other value puts it in
                    // the hidden list.
                    if (sHiddenFlag.equals("1")) {
                        mMenuListUnHide.add(new ControllerSettingsMenu(mMenuSettingID, sReference, sMenuItem, sTemplateType, sTemplateJson, sSubMenu, sHiddenFlag, sSendData, sProgramId));
                    } else {
                        mMenuListHide.add(new ControllerSettingsMenu(mMenuSettingID, sReference, sMenuItem, sTemplateType, sTemplateJson, sSubMenu, sHiddenFlag, sSendData, sProgramId));
                    }
                }
                mAdapter = new ControllerSettingsMenuAdapter(CommonSettings.this, mMenuListUnHide);
                lvSettings.setAdapter(mAdapter);
                // When no entry is shown, a "no active menu" message replaces the list.
                if (mMenuListUnHide.size() == 0) {
                    tvSubmenuStatus.setText(getString(R.string.warning_no_active_menu));
                    tvSubmenuStatus.setVisibility(View.VISIBLE);
                    lvSettings.setVisibility(View.GONE);
                } else {
                    tvSubmenuStatus.setText("");
                    tvSubmenuStatus.setVisibility(View.GONE);
                    lvSettings.setVisibility(View.VISIBLE);
                }
            } else if (mCode == 502) {
                mProgressDialog.dismiss();
                tvSubmenuStatus.setText(mMessage);
                tvSubmenuStatus.setVisibility(View.VISIBLE);
                lvSettings.setVisibility(View.GONE);
            } else {
                mProgressDialog.dismiss();
                tvSubmenuStatus.setText(mMessage);
                tvSubmenuStatus.setVisibility(View.VISIBLE);
                lvSettings.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            tvSubmenuStatus.setText(e.getMessage());
            tvSubmenuStatus.setVisibility(View.VISIBLE);
            lvSettings.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // With an empty back stack, back returns to QuickSettings. Otherwise the top entry is
            // restored and popped.
            case R.id.iv_my_devices_back_icon:
                try {
                    if (mSubmenu.size() < 1) {
                        Intent mIntent = new Intent(CommonSettings.this, QuickSettings.class);
                        startActivity(mIntent);
                        finish();
                    } else {
                        // The title must be restored before getSubSettings, because that method
                        // sets the header from mMenuItem.
                        mMenuItem = mSubmenu.get(mSubmenu.size() - 1).get("menuItem");
                        getSubSettings(mSubmenu.get(mSubmenu.size() - 1).get("response"));
                        // Restores the parent id so the next load or tap works on the parent
                        // level.
                        mMenuId = Integer.valueOf(mSubmenu.get(mSubmenu.size() - 1).get("menuId"));
                        System.out.println("mMenuItem" + mMenuItem);
                        mSubmenu.remove(mSubmenu.get(mSubmenu.size() - 1));
                    }
                } catch (Exception e) {
                    // Any failure while restoring the parent is only logged and the screen stays
                    // as it was.
                    Log.i("JSONException", e.getMessage().toString());
                }
                break;
            case R.id.iv_main_settings:
                // Goes to the main controller settings screen and closes this one.
                Intent mSettingsIntent = new Intent(CommonSettings.this, ControllerSettings.class);
                startActivity(mSettingsIntent);
                finish();
                break;
            case R.id.iv_config_menu:
                showConfigMenuDialog();
                break;
        }
    }

    /**
     * Builds the hide/unhide dialog. It opens on the active entries, and the toggle icon switches
     * between active and hidden entries. Save then sends the queued entries to the server, or
     * records them locally when offline.
     */
    private void showConfigMenuDialog() {
        final Dialog mDialog = new Dialog(CommonSettings.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_menu_config);
        Button btnCancel = (Button) mDialog.findViewById(R.id.tv_popup_cancel);
        final Button btnSave = (Button) mDialog.findViewById(R.id.tv_popup_save);
        final ListView lvMenu = (ListView) mDialog.findViewById(R.id.lv_menu);
        final ImageView ivMenuHideUnHide = (ImageView) mDialog.findViewById(R.id.iv_toggle_hide);
        final TextView tvMenuConfigEmpty = (TextView) mDialog.findViewById(R.id.tv_menu_config_empty);
        // Clears selections left from an earlier dialog.
        mHiddenMenuList.clear();
        // getSubSettings resets the header from mMenuItem, so the shown header is saved and put
        // back.
        String mHeader = tvSettingsHeaderName.getText().toString();
        // Re-parses the last response to restore every entry's hidden flag before the dialog lists
        // them.
        if (mSubmenuListResponse != null)
            getSubSettings(mSubmenuListResponse);
        tvSettingsHeaderName.setText(mHeader);
        mMenuConfigAdapter = new MenuConfigAdapter(CommonSettings.this, mMenuListUnHide, callBack, mMenuHide);
        lvMenu.setAdapter(mMenuConfigAdapter);
        mMenuConfigAdapter.notifyDataSetChanged();
        // The dialog starts in active view, so the toggle's first tap switches to hidden entries.
        mMenuHide = false;
        // With nothing to hide, Save is disabled and dimmed and an empty-state message replaces
        // the list.
        if (mMenuListUnHide.size() == 0) {
            tvMenuConfigEmpty.setText(getString(R.string.warning_no_active_menu));
            btnSave.setEnabled(false);
            btnSave.setAlpha(0.4f);
            lvMenu.setVisibility(View.GONE);
            tvMenuConfigEmpty.setVisibility(View.VISIBLE);
        }
        mDialog.show();
        // Each toggle discards pending selections and re-parses the response, so ticks never carry
        // over between the two views.
        ivMenuHideUnHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHiddenMenuList.clear();
                if (mSubmenuListResponse != null)
                    getSubSettings(mSubmenuListResponse);
                mMenuConfigAdapter = new MenuConfigAdapter(CommonSettings.this, mMenuListUnHide, callBack, mMenuHide);
                lvMenu.setAdapter(mMenuConfigAdapter);
                mMenuConfigAdapter.notifyDataSetChanged();
                // The view flips: from hidden to active it lists mMenuListUnHide, and from active
                // to hidden it lists mMenuListHide. Save is enabled only when the list has rows.
                if (mMenuHide) {
                    ivMenuHideUnHide.setImageResource(R.drawable.view_hidden);
                    mMenuHide = false;
                    mMenuConfigAdapter = new MenuConfigAdapter(CommonSettings.this, mMenuListUnHide, callBack, mMenuHide);
                    lvMenu.setAdapter(mMenuConfigAdapter);
                    if (mMenuListUnHide.size() == 0) {
                        btnSave.setEnabled(false);
                        btnSave.setAlpha(0.4f);
                        tvMenuConfigEmpty.setText(getString(R.string.warning_no_active_menu));
                        lvMenu.setVisibility(View.GONE);
                        tvMenuConfigEmpty.setVisibility(View.VISIBLE);
                    } else {
                        btnSave.setEnabled(true);
                        btnSave.setAlpha(1);
                        lvMenu.setVisibility(View.VISIBLE);
                        tvMenuConfigEmpty.setVisibility(View.GONE);
                        tvMenuConfigEmpty.setText("");
                    }
                } else {
                    ivMenuHideUnHide.setImageResource(R.drawable.view_active);
                    mMenuHide = true;
                    mMenuConfigAdapter = new MenuConfigAdapter(CommonSettings.this, mMenuListHide, callBack, mMenuHide);
                    lvMenu.setAdapter(mMenuConfigAdapter);
                    if (mMenuListHide.size() == 0) {
                        btnSave.setEnabled(false);
                        btnSave.setAlpha(0.4f);
                        tvMenuConfigEmpty.setText(getString(R.string.warning_no_hidden_menu));
                        lvMenu.setVisibility(View.GONE);
                        tvMenuConfigEmpty.setVisibility(View.VISIBLE);
                    } else {
                        btnSave.setEnabled(true);
                        btnSave.setAlpha(1);
                        lvMenu.setVisibility(View.VISIBLE);
                        tvMenuConfigEmpty.setVisibility(View.GONE);
                        tvMenuConfigEmpty.setText("");
                    }
                }
            }
        });
        // The current view decides the action: the hidden view unhides the queued entries and the
        // active view hides them. With nothing queued, a warning shows and the dialog stays open.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMenuHide) {
                    if (mHiddenMenuList.size() > 0) {
                        isInternetPresent = mConnectionDetector.isConnectingToInternet();
                        if (isInternetPresent) {
                            // The dialog is dismissed before the task starts, so the queued list
                            // is not edited while the task reads it.
                            mDialog.dismiss();
                            new UnHideMenu().execute();
                        } else {
                            mDialog.dismiss();
                            new OffLineUnHideMenu().execute();
                        }
                    } else {
                        new AlertDialogView(CommonSettings.this, getString(R.string.warning), getString(R.string.warning_no_hidden_menu_selected)).show();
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
                        new AlertDialogView(CommonSettings.this, getString(R.string.warning), getString(R.string.warning_no_active_menu_selected)).show();
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Sends the queued entries to the service to be hidden. The result is parsed by
     * getHideMenuResponse, which records them locally as synced.
     */
    private class HideMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            // API_TYPE is set before the request starts, so the shared callback parses the result
            // as a hide response.
            API_TYPE = API_HIDE_MENU;
            super.onPreExecute();
            mUserId = PreferenceConnector.readString(CommonSettings.this, "user_id", "0");
            mControllerId = PreferenceConnector.readString(CommonSettings.this, "controllerId", "0");
            mProgressDialog = ProgressUtil.showDialog(CommonSettings.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            // The share user id goes to the service as the second user id.
            String mUserID = PreferenceConnector.readString(CommonSettings.this, "shareUserId", "0");
            mUserId = PreferenceConnector.readString(CommonSettings.this, "user_id", "0");
            mServiceConnector.menuHide(mUserId, mUserID, mControllerId, mReferenceId, mHiddenMenuList);
            return null;
        }
    }

    /**
     * Same as HideMenu, but the service call unhides the queued entries and the result goes to
     * getUnHideMenuResponse.
     */
    private class UnHideMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            API_TYPE = API_UNHIDE_MENU;
            super.onPreExecute();
            mUserId = PreferenceConnector.readString(CommonSettings.this, "user_id", "0");
            mControllerId = PreferenceConnector.readString(CommonSettings.this, "controllerId", "0");
            mProgressDialog = ProgressUtil.showDialog(CommonSettings.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            String mUserID = PreferenceConnector.readString(CommonSettings.this, "shareUserId", "0");
            mUserId = PreferenceConnector.readString(CommonSettings.this, "user_id", "0");
            mServiceConnector.menuUnHide(mUserId, mUserID, mControllerId, mReferenceId, mHiddenMenuList);
            return null;
        }
    }

    /**
     * Offline hide. Each queued entry gets a local row marked not synced with method "POST": a new
     * row when none exists (lookup returns 0), otherwise the existing row is updated to active.
     */
    private class offLineHideMenu extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            API_TYPE = API_HIDE_MENU;
            super.onPreExecute();
            mUserId = PreferenceConnector.readString(CommonSettings.this, "user_id", "0");
            mControllerId = PreferenceConnector.readString(CommonSettings.this, "controllerId", "0");
            mProgressDialog = ProgressUtil.showDialog(CommonSettings.this, getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            int mSyncStatus;
            for (int i = 0; i < mHiddenMenuList.size(); i++) {
                int mainSettingID = Integer.valueOf(mHiddenMenuList.get(i).getmMainSettingsId());
                mSyncStatus = DataBaseHelper.isHiddenMenuAvailable(CommonSettings.this, mUserId, mControllerId, mReferenceId, mainSettingID);
                if (mSyncStatus == 0)
                    DataBaseHelper.addHiddenMenu(CommonSettings.this, mUserId, mControllerId, mReferenceId, mainSettingID, mNotSync, "POST");
                else
                    DataBaseHelper.updateHiddenMenu(CommonSettings.this, mUserId, mControllerId, mReferenceId, mainSettingID, mSyncStatus, mNotSync, mActive, "POST");

            }
            // Returns a local success response, so getHideMenuResponse runs as after a server
            // success. With no connection it skips the synced writes and reloads the list from the
            // database.
            return LocalJson.getHiddenSuccess().toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            callbackReturn(result);
        }
    }

    /**
     * Offline unhide. Only entries that already have a local row are updated to inactive, not
     * synced, with method "PUT"; entries with no row are skipped.
     */
    private class OffLineUnHideMenu extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_UNHIDE_MENU;
            mUserId = PreferenceConnector.readString(CommonSettings.this, "user_id", "0");
            mControllerId = PreferenceConnector.readString(CommonSettings.this, "controllerId", "0");
            mProgressDialog = ProgressUtil.showDialog(CommonSettings.this, getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            int mSyncStatus;
            for (int i = 0; i < mHiddenMenuList.size(); i++) {
                int mainSettingID = Integer.valueOf(mHiddenMenuList.get(i).getmMainSettingsId());
                mSyncStatus = DataBaseHelper.isHiddenMenuAvailable(CommonSettings.this, mUserId, mControllerId, mReferenceId, mainSettingID);
                if (mSyncStatus != 0)
                    DataBaseHelper.updateHiddenMenu(CommonSettings.this, mUserId, mControllerId, mReferenceId, mainSettingID, mSyncStatus, mNotSync, mInActive, "PUT");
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
     * Shows a confirmation for a status-type setting and loads its fields into the activity's
     * state for sendStatus. The command text mSmsState is picked from the setting's SMS format
     * object by setting id.
     */
    private void showSendDialog(String menuItem, String json, String mDescription) {
        final Dialog dialog = new Dialog(CommonSettings.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_light_innerpage);

        Button btnSend = (Button) dialog.findViewById(R.id.btn_popup_send);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_popup_cancel);

        TextView tvHeader = (TextView) dialog.findViewById(R.id.tv_popup_header);
        TextView tvDescription = (TextView) dialog.findViewById(R.id.tv_popup_description);
        tvHeader.setText(menuItem.toUpperCase());
        tvDescription.setText(mDescription);
        StartApplication ra = new StartApplication();
        try {
            // If parsing fails, the error is only logged and the dialog still opens, so Send uses
            // whatever values were loaded before.
            JSONObject mObject = new JSONObject(json);
            mMenuSettingId = mObject.getInt(ra.menuSettingId);
            sReferenceId = mObject.getString(ra.referenceId);
            sMenuItem = mObject.getString(ra.menuItem);
            mSmsFormat = mObject.getString(ra.smsFormat);
            mTemplateJson = mObject.getString(ra.templateJson);
            mTemplateType = mObject.getString(ra.templateType);
            mSendData = mObject.getString(ra.sendData);
            JSONObject mSmsFormatObject = new JSONObject(mSmsFormat);
            tvHeader.setText(sMenuItem.toUpperCase());
            // Ids 149 and 122 read the same format key. Other ids leave mSmsState as it was.
            if (mMenuSettingId == 15) {
                mSmsState = mSmsFormatObject.getString("WPCIS003");
            } else if (mMenuSettingId == 24) {
                mSmsState = mSmsFormatObject.getString("WPCIS019");
            } else if (mMenuSettingId == 118) {
                mSmsState = mSmsFormatObject.getString("LSET006");
            } else if (mMenuSettingId == 120) {
                mSmsState = mSmsFormatObject.getString("LSET009");
            } else if (mMenuSettingId == 149) {
                mSmsState = mSmsFormatObject.getString("LSET013");
            } else if (mMenuSettingId == 122) {
                mSmsState = mSmsFormatObject.getString("LSET013");
            }
        } catch (JSONException e) {
            Log.i("Exception", e.getMessage());
        }
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SIM number is re-read from preferences at send time and replaces the value
                // taken from the intent.
                mControllerSimNumber = PreferenceConnector.readString(CommonSettings.this, "controllerSimNumber", "");
                sendStatus();
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the loaded status command according to the operation mode. Voice call mode hands off
     * to CommonMethods with no service request. SMS mode reports through the service, or offline
     * reads a stored response. WAP and WPS modes first exchange the command over the Wi-Fi socket.
     * Any other mode does nothing.
     */
    private void sendStatus() {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        // The command text chosen in showSendDialog becomes the payload for both the socket and
        // the service.
        mSendSocketData = mSmsState;
        if (mOperationMode.equals(getString(R.string.voicecall))) {
            mCommonMethods.voiceCallOperationMode(CommonSettings.this, mControllerSimNumber);
        } else if (mOperationMode.equals(getString(R.string.sms))) {
            mProgressDialog = ProgressUtil.showDialog(CommonSettings.this, getString(R.string.loading_message));
            if (isInternetPresent) {
                new SendStatus().execute();
            } else {
                // Offline, the stored response for ids 0 and 0 is parsed as a send result, so the
                // toast appears only if that stored JSON has code 200.
                API_TYPE = API_SEND_STATUS;
                callbackReturn(DataBaseHelper.getSetting(CommonSettings.this, mUserId, mControllerId, 0, 0));
            }
        } else if (mOperationMode.equals(getString(R.string.wap)) || mOperationMode.equals(getString(R.string.wps))) {
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            mProgressDialog = ProgressUtil.showDialog(CommonSettings.this, getString(R.string.loading_message));
            new SendSocketData().execute();
        }
    }

    /**
     * Reports the sent command to the service, and the result goes to sendResponse. The user,
     * share user and controller ids are local copies read fresh from preferences and shadow the
     * fields.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... params) {
            StartApplication rs = new StartApplication();
            String mUserId = PreferenceConnector.readString(CommonSettings.this, "user_id", "0");
            String mSubUser = PreferenceConnector.readString(CommonSettings.this, "shareUserId", "0");
            String mControllerId = PreferenceConnector.readString(CommonSettings.this, "controllerId", "0");
            JSONObject mSmsObject = new JSONObject();
            try {
                // The settings payload carries only the template type.
                mSmsObject.put(rs.type, mTemplateType);
            } catch (JSONException e) {
                Log.i("JSONException", e.getMessage().toString());
            }
            // mReceivedData holds the last socket reply, or stays empty if no socket exchange has
            // succeeded yet.
            mServiceConnector.updateSetting(mUserId, mSubUser, mControllerId, sReferenceId, String.valueOf(mMenuSettingId), mSmsObject.toString(), mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }
    }

    /**
     * Dismisses the progress dialog first, because every path through SMS or socket mode that
     * reaches here showed one. On code 200, a toast confirms the command for settings 118, 120,
     * 122, 15 and 24.
     */
    private void sendResponse(String response) {
        mProgressDialog.dismiss();
        StartApplication rs = new StartApplication();
        try {
            JSONObject jObject = new JSONObject(response);
            int code = jObject.getInt(rs.code);
            String message = jObject.getString(rs.message);
            if (code == 200) {
                if ((mMenuSettingId == 118 ||
                        mMenuSettingId == 120 ||
                        mMenuSettingId == 122 ||
                        mMenuSettingId == 15 ||
                        mMenuSettingId == 24)) {
                    SendSms.sendToastSms(CommonSettings.this, sMenuItem + getString(R.string.juz_sms_sent));
                }
            } else if (code == 502) {
                new AlertDialogView(CommonSettings.this, getString(R.string.warning), message).show();
            } else {
                new AlertDialogView(CommonSettings.this, getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            new AlertDialogView(CommonSettings.this, getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * On code 200 with a connection, every queued entry is written locally as synced and active,
     * either added or updated, so the local copy matches the server. The list is then reloaded.
     * After the offline task no connection is present, so only the reload runs.
     */
    private void getHideMenuResponse(String response) {
        StartApplication rs = new StartApplication();
        int mSyncStatus;
        try {
            JSONObject jObject = new JSONObject(response);
            int code = jObject.getInt(rs.code);
            String message = jObject.getString(rs.message);
            if (code == 200) {
                mProgressDialog.dismiss();
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    for (int i = 0; i < mHiddenMenuList.size(); i++) {
                        int mainSettingID = Integer.valueOf(mHiddenMenuList.get(i).getmMainSettingsId());
                        mSyncStatus = DataBaseHelper.isHiddenMenuAvailable(CommonSettings.this, mUserId, mControllerId, mReferenceId, mainSettingID);
                        if (mSyncStatus == 0)
                            DataBaseHelper.addHiddenMenu(CommonSettings.this, mUserId, mControllerId, mReferenceId, mainSettingID, mSync, "POST");
                        else
                            DataBaseHelper.updateHiddenMenu(CommonSettings.this, mUserId, mControllerId, mReferenceId, mainSettingID, mSyncStatus, mSync, mActive, "POST");
                    }
                }
                getMenu();
            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(CommonSettings.this, getString(R.string.warning), message).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(CommonSettings.this, getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage().toString());
            mProgressDialog.dismiss();
            new AlertDialogView(CommonSettings.this, getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * Like getHideMenuResponse, but only existing local rows are marked synced and inactive before
     * the reload.
     */
    private void getUnHideMenuResponse(String response) {
        StartApplication rs = new StartApplication();
        int mSyncStatus;
        try {
            JSONObject jObject = new JSONObject(response);
            int code = jObject.getInt(rs.code);
            String message = jObject.getString(rs.message);
            if (code == 200) {
                mProgressDialog.dismiss();
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    for (int i = 0; i < mHiddenMenuList.size(); i++) {
                        int mainSettingID = Integer.valueOf(mHiddenMenuList.get(i).getmMainSettingsId());
                        mSyncStatus = DataBaseHelper.isHiddenMenuAvailable(CommonSettings.this, mUserId, mControllerId, mReferenceId, mainSettingID);
                        if (mSyncStatus != 0)
                            DataBaseHelper.updateHiddenMenu(CommonSettings.this, mUserId, mControllerId, mReferenceId, mainSettingID, mSyncStatus, mSync, mInActive, "PUT");
                    }
                }
                getMenu();
            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(CommonSettings.this, getString(R.string.warning), message).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(CommonSettings.this, getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            Log.i("JSONException", e.getMessage().toString());
            new AlertDialogView(CommonSettings.this, getString(R.string.warning), e.getMessage()).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the system back button through the same back-stack logic as the header icon.
        ivBackIcon.performClick();
    }

    /**
     * Sends the command over the Wi-Fi socket on a background thread. It has no onPreExecute, so
     * API_TYPE is set only when SendStatus starts.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(CommonSettings.this, mSendSocketData);
        }

        @Override
        protected void onPostExecute(String mRespose) {
            super.onPostExecute(mRespose);
            StartApplication rs = new StartApplication();
            try {
                // On code 200, the message field holds the device's reply, which is kept for
                // SendStatus. With a connection the reply is forwarded and sendResponse dismisses
                // the progress dialog. Without one, the dialog is dismissed here and nothing is
                // reported.
                JSONObject jObject = new JSONObject(mRespose);
                int code = jObject.getInt(rs.code);
                if (code == 200) {
                    String sendData = jObject.getString(rs.message);
                    mReceivedData = sendData;
                    Log.i("AFTER RESPONSE", "\n" + sendData);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent)
                        new SendStatus().execute();
                    else
                        mProgressDialog.dismiss();
                } else {
                    // A non-200 socket result shows its message as a warning, and the service is
                    // not contacted.
                    mProgressDialog.dismiss();
                    String message = jObject.getString(rs.message);
                    new AlertDialogView(CommonSettings.this, getString(R.string.warning), message).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(CommonSettings.this, getString(R.string.warning), e.getMessage()).show();
            }
        }
    }
}
