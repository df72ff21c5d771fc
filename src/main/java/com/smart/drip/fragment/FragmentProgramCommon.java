/*
 * Drives one screen of a program's settings tree. It loads a menu list from the server through
 * ServiceConnector when online, or from DataBaseHelper when offline, and splits the rows into
 * shown and other lists by their hidden flag. A tapped row either opens a child list or loads a
 * single setting. Every request sets API_TYPE and shows mProgressDialog first, and each reply goes
 * through callbackReturn, which picks a handler by API_TYPE; the reply can come from the connector
 * callback, an AsyncTask or a direct database call. The mSubmenu stack keeps earlier list
 * responses so the back icon can redraw a parent list without a request, and a config dialog
 * queues rows to hide or unhide before the list is reloaded.
 */
package com.smart.drip.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.FinalScreen;
import com.smart.drip.R;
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
 * Shows the settings menu of a single program and lets the user open its
 * submenus, open the final settings screen, send status requests and
 * hide / unhide menu items.
 */
public class FragmentProgramCommon extends Fragment implements ServiceConnector.ServiceCallBack, View.OnClickListener {
    /**
     * Request kinds stored in API_TYPE. callbackReturn switches on these values, so they must stay
     * distinct, and each request must set API_TYPE before its reply arrives.
     */
    public final int API_SUB_SETTINGS = 1;
    public final int API_FINAL_SETTINGS = 2;
    public final int API_SEND_STATUS = 3;
    public final int API_HIDE_MENU = 4;
    public final int API_UNHIDE_MENU = 5;

    /**
     * Static, so the last parsed data array is shared by every instance of this fragment.
     * getSubSettings replaces it on each reply with code 200.
     */
    public static JSONArray mJSONData;
    /**
     * Holds one request kind at a time. Whichever request set it last decides how callbackReturn
     * handles the next reply.
     */
    public int API_TYPE = API_SUB_SETTINGS;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    CommonMethods mCommonMethods;
    ListView lvSettings;
    String mControllerId;
    String mUserId;
    ImageView ivConfigMenu, ivMainSettings;
    /**
     * Raw JSON of the list now shown. It is pushed onto mSubmenu on a drill-down so the back icon
     * can redraw this list.
     */
    String mPreviousList;
    /**
     * Shared progress dialog. The request paths create it and the response handlers dismiss it, so
     * a handler expects showDialog to have run before it.
     */
    ProgressDialog mProgressDialog;
    MenuConfigAdapter mMenuConfigAdapter;
    ControllerSettingsMenuAdapter mAdapter;
    String mLocalResponse;
    /**
     * Filled from the chosen setting row in showSendDialog and read later by sendStatus and its
     * tasks. The values persist between dialogs until the next row overwrites them.
     */
    String mSmsFormat = "", sReferenceId = "", mSmsState = "";
    String mControllerSimNumber = "", mOperationMode = "";
    /**
     * mSendSocketData is the command text sent over the socket and in the status update.
     * mReceivedData holds the controller's socket reply and stays empty until one arrives.
     */
    String mSendSocketData = "", mReceivedData = "";
    String mFinalMenuItem = "", subUser, sMenuItem;
    /**
     * Back stack of parent lists. Each entry keeps the parent's menuId, menuItem and raw response;
     * a drill-down pushes an entry and the back icon pops one.
     */
    ArrayList<HashMap<String, String>> mSubmenu;
    /**
     * Rows whose hidden flag is "1" go to mMenuListUnHide and are the ones lvSettings shows. All
     * other rows go to mMenuListHide. mHiddenMenuList holds the rows picked in the config dialog
     * for the next hide or unhide request.
     */
    ArrayList<ControllerSettingsMenu> mMenuListUnHide;
    ArrayList<ControllerSettingsMenu> mMenuListHide;
    ArrayList<ControllerSettingsMenu> mHiddenMenuList;
    TextView tvSettingsHeaderName, tvSubmenuStatus, tvSubHeading;
    /**
     * A list tap sets serviceEnable and callbackReturn clears it, so taps are ignored while a
     * reply is pending. When mMenuHide is true the config dialog lists mMenuListHide; when false
     * it lists mMenuListUnHide.
     */
    boolean isInternetPresent = false, mMenuHide = false, serviceEnable = false;

    String mSubmenuListResponse, mProgramName;
    /**
     * mReferenceId holds the reference id of the last row parsed by getSubSettings, or of the
     * tapped row after a click. The hide, unhide and final-settings requests send it.
     * showSendDialog sets mMenuSettingId.
     */
    int mReferenceId, mMenuSettingId = 0;
    int mFinalMenuId = 0, mMenuId = 0, mSubMenuId = 0;
    MenuConfigAdapter.MenuConfigCallBack callBack;
    /**
     * Flags passed to DataBaseHelper. mSync is used for writes after a server reply and mNotSync
     * for writes made offline. mActive is used when hiding a row and mInActive when unhiding one.
     */
    int mSync = 0, mNotSync = 1, mActive = 1, mInActive = 0;

    String mTemplateJson = "", mMenuItem = "", mTemplateType = "", mSendData = "";
    SendSms smsObject;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_menu, container, false);

        // Order matters here. The views must be bound before getIntents sets the heading, and
        // getIntents must set mMenuId before getMenu loads the list. The click listener reads
        // mMenuListUnHide only when a row is tapped, so it can be attached after the load starts.
        getWidgetConfiguration(view);
        getObjectConfiguration();
        getIntents();
        getMenu();
        getCallBack();
        getItemClickListener();
        return view;
    }

    private void getWidgetConfiguration(View view) {
        lvSettings = (ListView) view.findViewById(R.id.lv_settings);
        tvSettingsHeaderName = (TextView) view.findViewById(R.id.tv_settings_header_name);
        tvSubmenuStatus = (TextView) view.findViewById(R.id.tv_submenu_status);
        tvSubHeading = (TextView) view.findViewById(R.id.tv_sub_heading);
    }

    private void getObjectConfiguration() {
        // Registering this fragment as the connector's callback makes the connector's replies
        // reach callbackReturn.
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mCommonMethods = new CommonMethods();
        mConnectionDetector = new ConnectionDetector(getActivity());
        mMenuListUnHide = new ArrayList<>();
        mMenuListHide = new ArrayList<>();
        mHiddenMenuList = new ArrayList<>();
        mSubmenu = new ArrayList<>();
        // The SMS helper is kept in a field so that onStop can stop it.
        smsObject = new SendSms(getActivity());
    }

    @Override
    public void onStop() {
        smsObject.stopSms(getActivity());
        super.onStop();
    }

    private void getIntents() {
        // menu_id must be a numeric string. A missing or non-numeric value makes Integer.parseInt
        // throw NumberFormatException while the view is being built.
        String menuId = getArguments().getString("menu_id", null);
        mProgramName = getArguments().getString("pro_name");

        mMenuId = Integer.parseInt(menuId);
        // mSubMenuId keeps the starting menu id, while mMenuId changes as the user drills down.
        mSubMenuId = mMenuId;
        // The operation mode defaults to "SMS" when none is stored. sendStatus compares it with
        // string resources to choose voice call, SMS or socket sending.
        mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
        tvSubHeading.setText(mProgramName);
    }

    /**
     * @: getMenu() - loads the menu for the current menu id, from the server when
     * online, otherwise from the local database
     */
    private void getMenu() {
        // Re-reads the user, controller and share-user ids on every call, so a reload after hide
        // or unhide uses the current preferences.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
        mControllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");
        subUser = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
        if (isInternetPresent) {
            new GetControllerSettings().execute();
        } else {
            // Offline path. API_TYPE is set by hand and a progress dialog is shown even though the
            // database read is synchronous, because getSubSettings dismisses mProgressDialog on
            // every path. The last argument is 0 here, where getFinalMenu passes the final setting
            // id.
            API_TYPE = API_SUB_SETTINGS;

            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            mLocalResponse = DataBaseHelper.getSetting(getActivity(), mUserId, mControllerId, mMenuId, 0);
            // The local result is handed to callbackReturn directly, so it goes through the same
            // dispatch as a server reply.
            callbackReturn(mLocalResponse);
        }
    }

    private void getFinalMenu(int pos) {
        // Online, GetFinalMenu asks the server for the mReferenceId and mFinalMenuId pair set by
        // the tap. Offline, the same pair is read from the database and routed to getFinalSettings
        // through callbackReturn.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetFinalMenu().execute();
        } else {
            API_TYPE = API_FINAL_SETTINGS;

            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            callbackReturn(DataBaseHelper.getSetting(getActivity(), mUserId, mControllerId, mReferenceId, mFinalMenuId));
        }
    }

    /**
     * @: getCallBack() - if menu is tapped to hide or unhide.
     */
    private void getCallBack() {
        // The config dialog adapter calls this when a row's check changes. The position indexes
        // whichever list the dialog shows, so it must match mMenuHide: mMenuListHide in hide mode,
        // mMenuListUnHide otherwise.
        callBack = new MenuConfigAdapter.MenuConfigCallBack() {
            @Override
            public void menuSelection(boolean isChecked, int position) {

                if (mMenuHide) {
                    // Hidden-rows list: checking a row sets its flag to "1" and queues it to be
                    // shown again. Unchecking sets the flag back to "0" and drops the row from the
                    // queue.
                    if (isChecked) {
                        mMenuListHide.get(position).setmHiddenFlag("1");
                        mHiddenMenuList.add(mMenuListHide.get(position));

                    } else {
                        mMenuListHide.get(position).setmHiddenFlag("0");
                        mHiddenMenuList.remove(mMenuListHide.get(position));
                    }
                } else {
                    // Active-rows list: unchecking a row sets its flag to "0" and queues it for
                    // hiding. Checking it again restores "1" and removes it. For example,
                    // unchecking and then rechecking one row leaves mHiddenMenuList as it began.
                    if (!isChecked) {
                        mMenuListUnHide.get(position).setmHiddenFlag("0");
                        mHiddenMenuList.add(mMenuListUnHide.get(position));
                    } else {
                        mMenuListUnHide.get(position).setmHiddenFlag("1");
                        mHiddenMenuList.remove(mMenuListUnHide.get(position));
                    }
                }
                // Redraws the dialog list so its checks match the changed flags.
                mMenuConfigAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * @: getItemClickListener() - if list is tapped go for submenu or final menu.
     */
    private void getItemClickListener() {
        System.out.println("itemClick0" + mMenuId);
        lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Ignores taps while an earlier request is still waiting. callbackReturn is the
                // only place that clears serviceEnable.
                if (!serviceEnable) {
                    HashMap<String, String> hm = new HashMap<>();
                    serviceEnable = true;
                    // A row with a non-zero submenu count opens a child list; a count of zero
                    // opens the final setting. The count and the reference id are parsed with
                    // Integer.valueOf, so a non-numeric value throws here.
                    int count = Integer.valueOf(mMenuListUnHide.get(position).getmSubMenuCount());
                    // The stack entry records the current parent menuId before mMenuId is replaced
                    // below.
                    hm.put("menuId", String.valueOf(mMenuId));
                    mReferenceId = Integer.valueOf(mMenuListUnHide.get(position).getmReferenceId());
                    // Cleared on every tap, so only an F1 to F4 leaf below leaves a fertilizer
                    // name stored.
                    PreferenceConnector.writeString(getActivity(), "fertilizerName", "");
                    // Both a submenu and a final page read the program under "programId".
                    PreferenceConnector.writeString(getActivity(), "programId", getArguments().getString("pro_id", null));
                    if (count > 0) { // to load the submenu

                        // Order matters: the old mMenuItem goes into the entry before it is
                        // overwritten, so the back icon restores the parent's title, not the
                        // child's.
                        hm.put("menuItem", mMenuItem);
                        mMenuItem = mMenuListUnHide.get(position).getmMenuItem();
                        mMenuId = Integer.valueOf(mMenuListUnHide.get(position).getmMainSettingsId());
                        // The parent list's raw JSON lets the back icon redraw that list without a
                        // new request.
                        hm.put("response", mPreviousList);
                        mSubmenu.add(hm);

                        mMenuListUnHide.get(position).getmProgramId();
                        PreferenceConnector.writeString(getActivity(), "programName", mMenuItem);

                        if (mMenuItem.equals("Program 1") || mMenuItem.equals("Program 2") ||
                                mMenuItem.equals("Program 3") || mMenuItem.equals("Program 4")
                                || mMenuItem.equals("Program 5") || mMenuItem.equals("Program 6")) {
                        }
                        // Loads the child list using the new mMenuId.
                        getMenu();

                    } else {    // to Call final Page

                        mFinalMenuItem = mMenuListUnHide.get(position).getmMenuItem();
                        // The row's main settings id becomes mFinalMenuId and is also written to
                        // preferences under menuSettingsId.
                        mFinalMenuId = Integer.valueOf(mMenuListUnHide.get(position).getmMainSettingsId());
                        PreferenceConnector.writeString(getActivity(), "menuSettingsId", String.valueOf(mFinalMenuId));

                        // Maps F1 through F4 to "FERTILIZER 1" through "FERTILIZER 4". For
                        // example, F3 passes the outer test, fails the inner F1 test, and then
                        // matches its own test below, giving "FERTILIZER 3". Any other title keeps
                        // the empty value written above.
                        if (mFinalMenuItem.equals("F1") || mFinalMenuItem.equals("F2")
                                || mFinalMenuItem.equals("F3") || mFinalMenuItem.equals("F4")) {
                            if (mFinalMenuItem.equals("F1")) {
                                PreferenceConnector.writeString(getActivity(), "fertilizerName", "FERTILIZER 1");
                            }
                        }
                        if (mFinalMenuItem.equals("F2")) {
                            PreferenceConnector.writeString(getActivity(), "fertilizerName", "FERTILIZER 2");
                        }
                        if (mFinalMenuItem.equals("F3")) {
                            PreferenceConnector.writeString(getActivity(), "fertilizerName", "FERTILIZER 3");
                        }
                        if (mFinalMenuItem.equals("F4")) {
                            PreferenceConnector.writeString(getActivity(), "fertilizerName", "FERTILIZER 4");
                        }

                        getFinalMenu(position);
                    }
                }
            }
        });
    }

    @Override
    public void callbackReturn(String response) {
        // Re-enables list taps for every reply, whichever handler then runs.
        serviceEnable = false;
        // Dispatches on the API_TYPE set by the latest request. A value with no case is ignored
        // and the reply is dropped.
        switch (API_TYPE) {
            case API_SUB_SETTINGS:
                getSubSettings(response);
                break;
            case API_FINAL_SETTINGS:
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
        }
    }

    private void getFinalSettings(String response, int pos) {
        // Expects a JSON object with a code, a message and a data array, and uses only the element
        // at pos. Any code other than 200 shows the message in a warning. A parse failure only
        // dismisses the dialog and logs the error.
        StartApplication sApp = new StartApplication();
        JSONObject jObj1, jObj;
        try {
            jObj = new JSONObject(response);
            int status = jObj.getInt(sApp.code);
            String msg = jObj.getString(sApp.message);

            if (status == 200) {
                mProgressDialog.dismiss();
                int menuSettingId;
                JSONArray jArray = jObj.getJSONArray(sApp.data);
                jObj1 = jArray.getJSONObject(pos);
                menuSettingId = Integer.valueOf(jObj1.get(sApp.menuSettingId).toString());

                // For this setting id, the row's programFlag is stored as currentProgram before
                // the switch, so it is saved whichever branch follows.
                if (menuSettingId == 182) {
                    int flag = Integer.valueOf(jObj1.get(sApp.programFlag).toString());
                    PreferenceConnector.writeInteger(getActivity(), "currentProgram", flag);
                }
                // The listed ids open a confirm-and-send dialog with a matching description. Any
                // other id, such as 50, opens FinalScreen with the row's JSON plus the program id
                // and name taken from this fragment's arguments.
                switch (menuSettingId) {
                    case 118:
                        showSendDialog(mMenuItem, jObj1.toString(), getString(R.string.popup_description_date_time));
                        break;
                    case 24:
                        showSendDialog(mMenuItem, jObj1.toString(), getString(R.string.popup_description_check_signal_strength));
                        break;
                    case 122:
                        showSendDialog(mMenuItem, jObj1.toString(), getString(R.string.popup_description_controller_status));
                        break;
                    case 120:
                        showSendDialog(mMenuItem, jObj1.toString(), getString(R.string.popup_description_check_signal_strength));
                        break;

                    case 15:
                        showSendDialog(mMenuItem, jObj1.toString(), getString(R.string.popup_description_date_time));
                        break;
                    default:
                        Intent i = new Intent(getActivity(), FinalScreen.class);
                        String proId = getArguments().getString("pro_id");
                        String proName = getArguments().getString("pro_name");
                        i.putExtra("pro_id", proId);
                        i.putExtra("data", jObj1.toString());
                        i.putExtra("pro_name", proName);
                        startActivity(i);
                        break;
                }
            } else if (status == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), msg).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), msg).show();
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            Log.i("JSONException", e.getMessage().toString());
        }
    }

    /**
     * @: getSubSettings() - parses the menu list response into active and hidden menus
     */
    private void getSubSettings(String response) {
        // Parses the server reply and also cached strings: the offline database result, a popped
        // back-stack entry, and mSubmenuListResponse reused by the config dialog. All of them take
        // this same path.
        JSONObject jObj;
        StartApplication sApp = new StartApplication();

        try {
            jObj = new JSONObject(response);
            int code = jObj.getInt(sApp.code);
            String message = jObj.getString(sApp.message);

            if (code == 200) {
                System.out.println("mMenuItem=" + mMenuItem);
                mProgressDialog.dismiss();
                // Both lists are cleared so a re-parse replaces the rows instead of appending. The
                // rebuilt ControllerSettingsMenu objects also drop any flag changes made in the
                // config dialog.
                mMenuListUnHide.clear();
                mMenuListHide.clear();
                // The same response is kept twice: mPreviousList for the back stack and
                // mSubmenuListResponse for the config dialog's re-parses.
                mPreviousList = response;
                mSubmenuListResponse = response;
                mJSONData = jObj.getJSONArray(sApp.data);
                String menuSettingId, referenceId, menuItem, templateType, templateJson,
                        subMenuCount, hiddenflag, sendData, programId;

                // Each row must carry all nine fields. A missing field throws JSONException, and
                // the list is replaced by the error text.
                for (int i = 0; i < mJSONData.length(); i++) {
                    menuSettingId = mJSONData.getJSONObject(i).get(sApp.menuSettingId).toString();
                    referenceId = mJSONData.getJSONObject(i).get(sApp.referenceId).toString();
                    menuItem = mJSONData.getJSONObject(i).getString(sApp.menuItem);
                    templateType = mJSONData.getJSONObject(i).get(sApp.templateType).toString();
                    templateJson = mJSONData.getJSONObject(i).get(sApp.templateJson).toString();
                    subMenuCount = mJSONData.getJSONObject(i).get(sApp.subMenuCount).toString();
                    hiddenflag = mJSONData.getJSONObject(i).get(sApp.hiddenFlag).toString();
                    sendData = mJSONData.getJSONObject(i).get(sApp.sendData).toString();
                    programId = mJSONData.getJSONObject(i).get(sApp.programId).toString();

                    if (menuSettingId.equals("267")) {
                    } else if (menuSettingId.equals("268")) {
                    }
                    // Overwritten for every row, so after the loop it holds the last row's
                    // reference id. An empty data array leaves the earlier value in place.
                    mReferenceId = Integer.valueOf(referenceId);

                    // For example, rows with flags "1", "0", "1" give two shown rows and one row
                    // in mMenuListHide.
                    if (hiddenflag.equals("1")) {
                        mMenuListUnHide.add(new ControllerSettingsMenu(menuSettingId, referenceId, menuItem, templateType,
                                templateJson, subMenuCount, hiddenflag, sendData, programId));
                    } else {
                        mMenuListHide.add(new ControllerSettingsMenu(menuSettingId, referenceId, menuItem, templateType,
                                templateJson, subMenuCount, hiddenflag, sendData, programId));
                    }
                }

                // On each successful parse a new adapter is set over mMenuListUnHide, so the
                // visible list is the shown rows.
                mAdapter = new ControllerSettingsMenuAdapter(getActivity(), mMenuListUnHide);
                lvSettings.setAdapter(mAdapter);

                // With no shown rows, the list is hidden and a no-active-menu notice takes its
                // place.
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
            // A parse error is shown as text in the same status view as a server message.
            mProgressDialog.dismiss();
            tvSubmenuStatus.setText(e.getMessage());
            tvSubmenuStatus.setVisibility(View.VISIBLE);
            lvSettings.setVisibility(View.GONE);
        }
    }

    /**
     * @: onClick() - opens the menu config dialog or goes back to the previous submenu
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_config_menu:
                showConfigMenuDialog();
                break;
            case R.id.iv_my_devices_back_icon:
                try {
                    // Back icon: restores mMenuItem, redraws the parent list from its saved JSON,
                    // restores mMenuId and then pops the entry. An empty stack does nothing. Any
                    // exception is logged, and the stack is left as it stood when the exception
                    // was thrown.
                    if (mSubmenu.size() >= 1) {
                        mMenuItem = mSubmenu.get(mSubmenu.size() - 1).get("menuItem");
                        getSubSettings(mSubmenu.get(mSubmenu.size() - 1).get("response"));
                        mMenuId = Integer.valueOf(mSubmenu.get(mSubmenu.size() - 1).get("menuId"));
                        System.out.println("mMenuItem" + mMenuItem);
                        mSubmenu.remove(mSubmenu.get(mSubmenu.size() - 1));
                    }
                } catch (Exception e) {
                    Log.i("JSONException", e.getMessage().toString());
                }
                break;
        }
    }

    /**
     * @: showConfigMenuDialog() - used to hide / unhide the menu
     */
    private void showConfigMenuDialog() {
        final Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_menu_config);

        Button btnCancel = (Button) mDialog.findViewById(R.id.tv_popup_cancel);
        final Button btnSave = (Button) mDialog.findViewById(R.id.tv_popup_save);
        final ListView lvMenu = (ListView) mDialog.findViewById(R.id.lv_menu);
        final ImageView ivMenuHideUnHide = (ImageView) mDialog.findViewById(R.id.iv_toggle_hide);

        final TextView tvMenuConfigEmpty = (TextView) mDialog.findViewById(R.id.tv_menu_config_empty);
        // Each time the dialog opens it starts a fresh selection and re-parses the cached list.
        // This rebuilds the row objects and undoes flags changed in an earlier dialog that was
        // cancelled.
        mHiddenMenuList.clear();
        String header = tvSettingsHeaderName.getText().toString();
        getSubSettings(mSubmenuListResponse);
        tvSettingsHeaderName.setText(header);
        mMenuConfigAdapter = new MenuConfigAdapter(getActivity(), mMenuListUnHide, callBack, mMenuHide);
        lvMenu.setAdapter(mMenuConfigAdapter);
        mMenuConfigAdapter.notifyDataSetChanged();
        // The dialog opens on the shown rows, and mMenuHide is set to false so the toggle and Save
        // buttons treat it as active-list mode.
        mMenuHide = false;
        // With no shown rows, Save is disabled and dimmed and an empty notice replaces the list.
        if (mMenuListUnHide.size() == 0) {
            tvMenuConfigEmpty.setText(getString(R.string.warning_no_active_menu));
            btnSave.setEnabled(false);
            btnSave.setAlpha((float) 0.4);
            lvMenu.setVisibility(View.GONE);
            tvMenuConfigEmpty.setVisibility(View.VISIBLE);
        }
        mDialog.show();
        ivMenuHideUnHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle first clears the selection and re-parses the cached list, so picks
                // made in one mode never carry into the other.
                mHiddenMenuList.clear();
                getSubSettings(mSubmenuListResponse);
                mMenuConfigAdapter = new MenuConfigAdapter(getActivity(), mMenuListUnHide, callBack, mMenuHide);
                lvMenu.setAdapter(mMenuConfigAdapter);
                mMenuConfigAdapter.notifyDataSetChanged();

                // Switching back to active mode changes the icon and the list to the shown rows.
                // Save is enabled only if at least one shown row exists.
                if (mMenuHide) {
                    ivMenuHideUnHide.setImageResource(R.drawable.view_hidden);

                    mMenuHide = false;
                    mMenuConfigAdapter = new MenuConfigAdapter(getActivity(), mMenuListUnHide, callBack, mMenuHide);
                    lvMenu.setAdapter(mMenuConfigAdapter);

                    if (mMenuListUnHide.size() == 0) {
                        btnSave.setEnabled(false);
                        btnSave.setAlpha((float) 0.4);
                        tvMenuConfigEmpty.setText(getString(R.string.warning_no_active_menu));
                        lvMenu.setVisibility(View.GONE);
                        tvMenuConfigEmpty.setVisibility(View.VISIBLE);
                    } else {
                        btnSave.setEnabled(true);
                        btnSave.setAlpha(1.0f);
                        lvMenu.setVisibility(View.VISIBLE);
                        tvMenuConfigEmpty.setVisibility(View.GONE);
                        tvMenuConfigEmpty.setText("");
                    }
                } else {
                    // Switching to hide mode changes the list to mMenuListHide, with its own empty
                    // notice and Save state.
                    ivMenuHideUnHide.setImageResource(R.drawable.view_active);

                    mMenuHide = true;
                    mMenuConfigAdapter = new MenuConfigAdapter(getActivity(), mMenuListHide, callBack, mMenuHide);
                    lvMenu.setAdapter(mMenuConfigAdapter);
                    if (mMenuListHide.size() == 0) {
                        btnSave.setEnabled(false);
                        btnSave.setAlpha((float) 0.4);
                        tvMenuConfigEmpty.setText(getString(R.string.warning_no_hidden_menu));
                        lvMenu.setVisibility(View.GONE);
                        tvMenuConfigEmpty.setVisibility(View.VISIBLE);
                    } else {
                        btnSave.setEnabled(true);
                        btnSave.setAlpha(1.0f);
                        lvMenu.setVisibility(View.VISIBLE);
                        tvMenuConfigEmpty.setVisibility(View.GONE);
                        tvMenuConfigEmpty.setText("");
                    }
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode decides the request: in hide mode the picked rows are unhidden,
                // otherwise they are hidden. The request goes to the server when online and to the
                // local database otherwise. An empty selection shows a warning and keeps the
                // dialog open.
                if (mMenuHide) {
                    if (mHiddenMenuList.size() > 0) {
                        isInternetPresent = mConnectionDetector.isConnectingToInternet();
                        if(isInternetPresent)
                        {
                            mDialog.dismiss();
                            new UnHideMenu().execute();
                        }else{
                            mDialog.dismiss();
                            new OffLineUnHideMenu().execute();
                        }
                    } else {
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.warning_no_hidden_menu_selected)).show();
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
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.warning_no_active_menu_selected)).show();
                    }
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

    }

    /**
     * @: showSendDialog() - to show send dialog for general settings
     */
    private void showSendDialog(String menuItem, String response, String desc) {
        final Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_light_innerpage);
        Button btnSend = (Button) mDialog.findViewById(R.id.btn_popup_send);
        Button btnCancel = (Button) mDialog.findViewById(R.id.btn_popup_cancel);
        final TextView tvHeader = (TextView) mDialog.findViewById(R.id.tv_popup_header);
        TextView tvDesc = (TextView) mDialog.findViewById(R.id.tv_popup_description);
        // The header first shows the menuItem passed in, then the row's own menu item once it has
        // been parsed.
        tvHeader.setText(menuItem.toUpperCase());
        tvDesc.setText(desc);
        StartApplication sApp = new StartApplication();

        try {
            // Copies the row's fields into the fragment so sendStatus and its tasks can read them
            // after the dialog closes. smsFormat must itself be a JSON object string.
            JSONObject jObj = new JSONObject(response);
            mMenuSettingId = jObj.getInt(sApp.menuSettingId);
            sReferenceId = jObj.getString(sApp.referenceId);
            sMenuItem = jObj.getString(sApp.menuItem);
            mSmsFormat = jObj.getString(sApp.smsFormat);
            mTemplateJson = jObj.getString(sApp.templateJson);
            mTemplateType = jObj.getString(sApp.templateType);
            mSendData = jObj.getString(sApp.sendData);
            JSONObject jObj1 = new JSONObject(mSmsFormat);
            tvHeader.setText(sMenuItem.toUpperCase());

            // Picks the command string from smsFormat by the key tied to each id. An id with no
            // case leaves mSmsState as it was. A missing key throws, is logged, and also leaves it
            // unchanged.
            switch (mMenuSettingId) {
                case 118:
                    mSmsState = jObj1.getString("LSET006");
                    break;
                case 120:
                    mSmsState = jObj1.getString("LSET009");
                    break;
                case 149:
                    mSmsState = jObj1.getString("LSET013");
                    break;
                case 24:
                    mSmsState = jObj1.getString("WPCIS019");
                    break;
                case 15:
                    mSmsState = jObj1.getString("WPCIS003");
                    break;
                case 122:
                    mSmsState = jObj1.getString("LSET013");
                    break;
            }

        } catch (JSONException e) {
            Log.i("Exception", e.getMessage());
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SIM number is read when Send is pressed, not when the dialog opens.
                mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
                sendStatus();
                mDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * @: sendStatus() - to send status for general settings
     */
    private void sendStatus() {
        // Voice call mode only starts the call through CommonMethods and shows no progress dialog.
        // SMS mode posts the update when online; offline it stores the update locally as mNotSync
        // and routes the result to sendResponse. The wap and wps modes send the command over the
        // socket first, and SendSocketData then decides whether to post the status.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        // Both the socket send and the status update carry the chosen command string.
        mSendSocketData = mSmsState;
        if (mOperationMode.equals(getString(R.string.voicecall))) {
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
        } else if (mOperationMode.equals(getString(R.string.sms))) {
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            if (isInternetPresent) {
                new SendStatus().execute();
            } else {
                API_TYPE = API_SEND_STATUS;
                callbackReturn(DataBaseHelper.updateSetting(getActivity(), mUserId, mControllerId, sReferenceId, String.valueOf(mMenuSettingId),
                        mSendData, mReceivedData, mSmsFormat, mNotSync));
            }
        } else if (mOperationMode.equals(getString(R.string.wap)) || mOperationMode.equals(getString(R.string.wps))) {
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            new SendSocketData().execute();
        }
    }

    /**
     * @: sendResponse() - handles the response after the settings are sent
     */
    private void sendResponse(String response) {
        // The progress dialog is dismissed before parsing, so it closes even when the reply cannot
        // be parsed. On 200, only the listed ids show a sent toast with the item name.
        mProgressDialog.dismiss();
        JSONObject jObj;
        StartApplication sApp = new StartApplication();

        try {
            jObj = new JSONObject(response);
            int status = jObj.getInt(sApp.code);
            String msg = jObj.getString(sApp.message);

            if (status == 200) {
                switch (mMenuSettingId) {
                    case 122:
                    case 118:
                    case 15:
                    case 120:
                    case 24:
                        SendSms.sendToastSms(getActivity(), sMenuItem + getString(R.string.juz_sms_sent));
                        break;
                }
            } else if (status == 502) {
                new AlertDialogView(getActivity(), getString(R.string.warning), msg).show();
            } else {
                new AlertDialogView(getActivity(), getString(R.string.warning), msg).show();
            }
        } catch (JSONException e) {
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * @: getHideMenuResponse() - to hide the menu
     */
    private void getHideMenuResponse(String response) {
        StartApplication sApp = new StartApplication();
        JSONObject jObj;
        try {
            jObj = new JSONObject(response);
            int code = jObj.getInt(sApp.code);
            String message = jObj.getString(sApp.message);

            // On 200, each picked row is recorded in the local hidden-menu table as synced and
            // active. A row is added when isHiddenMenuAvailable returns 0; otherwise the existing
            // record is updated with the returned value.
            if (code == 200) {
                mProgressDialog.dismiss();
                isInternetPresent = mConnectionDetector.isConnectingToInternet();

                // Replies from offLineHideMenu also reach this handler, and that task's loop has
                // already written the rows as mNotSync. This check decides whether the rows are
                // written again here as synced.
                if (isInternetPresent) {
                    for(int i = 0; i < mHiddenMenuList.size(); i++) {
                        int menuId = Integer.valueOf(mHiddenMenuList.get(i).getmMainSettingsId());
                        int flag = DataBaseHelper.isHiddenMenuAvailable(getActivity(), mUserId, mControllerId, mReferenceId, menuId);

                        if (flag == 0) {
                            DataBaseHelper.addHiddenMenu(getActivity(), mUserId, mControllerId, mReferenceId, menuId, mSync, "POST");
                        } else {
                            DataBaseHelper.updateHiddenMenu(getActivity(), mUserId, mControllerId, mReferenceId, menuId, flag, mSync, mActive, "POST");
                        }
                    }
                }
                // Reloads the current list from the server or the database, so the changed rows
                // move between the lists.
                getMenu();

            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            }

        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage().toString());
            mProgressDialog.dismiss();
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * @: getUnHideMenuResponse() - to unhide the menu
     */
    private void getUnHideMenuResponse(String response) {
        StartApplication sApp = new StartApplication();
        JSONObject jObj;
        try {
            jObj = new JSONObject(response);
            int code = jObj.getInt(sApp.code);
            String message = jObj.getString(sApp.message);

            if (code == 200) {
                mProgressDialog.dismiss();
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    for (int i = 0; i < mHiddenMenuList.size(); i++) {
                        int menuId = Integer.valueOf(mHiddenMenuList.get(i).getmMainSettingsId());
                        int flag = DataBaseHelper.isHiddenMenuAvailable(getActivity(), mUserId, mControllerId, mReferenceId, menuId);

                        // Only rows that already have a hidden-menu record are changed; they are
                        // marked inactive and synced. Rows with no record are skipped.
                        if (flag != 0) {
                            DataBaseHelper.updateHiddenMenu(getActivity(), mUserId, mControllerId, mReferenceId, menuId, flag, mSync, mInActive, "PUT");
                        }
                    }
                }
                getMenu();

            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            }

        } catch (JSONException e) {
            mProgressDialog.dismiss();
            Log.i("JSONException", e.getMessage().toString());
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * to get menu settings
     */
    private class GetControllerSettings extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // API_TYPE and the progress dialog are set before the background call, so the reply
            // goes to getSubSettings and has a dialog to dismiss.
            API_TYPE = API_SUB_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            // The call's result is not used here; the reply comes back through the callback
            // registered in getObjectConfiguration.
            mServiceConnector.getMenuForSettings(mUserId, subUser, mControllerId, mMenuId);
            return null;
        }
    }

    private class GetFinalMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_FINAL_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            // Sends the mReferenceId and mFinalMenuId set by the tap.
            mServiceConnector.getFinalSettings(mUserId, subUser, mControllerId, mReferenceId, mFinalMenuId);
            return null;
        }
    }

    /**
     * hide menu list
     */
    private class HideMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Routes the reply to getHideMenuResponse, and re-reads the user and controller ids
            // from preferences before sending.
            API_TYPE = API_HIDE_MENU;
            super.onPreExecute();
            mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
            mControllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            String subuserId = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
            mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");

            // Sends the whole picked list together with the reference id from the last list parse
            // or tap.
            mServiceConnector.menuHide(mUserId, subuserId, mControllerId, mReferenceId, mHiddenMenuList);
            return null;
        }
    }

    private class UnHideMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Routes the reply to getUnHideMenuResponse, which updates only rows that already have
            // a local record.
            API_TYPE = API_UNHIDE_MENU;
            super.onPreExecute();
            mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
            mControllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            String subuserId = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
            mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");

            mServiceConnector.menuUnHide(mUserId, subuserId, mControllerId, mReferenceId, mHiddenMenuList);
            return null;
        }
    }

    /**
     * to send settings based on the selected operation mode
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No dialog is opened here. sendStatus or SendSocketData has already opened one, and
            // sendResponse dismisses it.
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... params) {
            StartApplication sApp = new StartApplication();
            String userId = PreferenceConnector.readString(getActivity(), "user_id", "0");
            String subUserId = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
            String controllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");
            JSONObject jObj = new JSONObject();

            try {
                // The update's JSON data carries only the template type, alongside the command
                // text and any socket reply.
                jObj.put(sApp.type, mTemplateType);
            } catch (JSONException e) {
                Log.i("JSONException", e.getMessage().toString());
            }

            mServiceConnector.updateSetting(userId, subUserId, controllerId, sReferenceId, String.valueOf(mMenuSettingId),
                    jObj.toString(), mReceivedData, mOperationMode, mSendSocketData);

            return null;
        }
    }

    /**
     * to send the data over the socket and receive the reply
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs the socket exchange off the UI thread. The reply must parse as a JSON object
            // with a code and a message.
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            StartApplication sApp = new StartApplication();

            try {
                JSONObject jObj = new JSONObject(response);
                int code = jObj.getInt(sApp.code);

                if (code == 200) {
                    String message = jObj.getString(sApp.message);
                    mReceivedData = message;
                    Log.i("AFTER RESPONSE", "\n" + message);

                    // The controller's reply is kept in mReceivedData and sent with the status
                    // update, but only when online. When offline the progress dialog is only
                    // dismissed after a 200 reply.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new SendStatus().execute();
                    } else {
                        mProgressDialog.dismiss();
                    }
                } else {
                    // For a non-200 socket reply, the message is shown as a warning and no status
                    // update is sent.
                    mProgressDialog.dismiss();
                    String msg = jObj.getString(sApp.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), msg).show();
                }

            } catch (JSONException e) {
                // Unparseable socket output closes the dialog and shows the parser's error
                // message.
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
            }
        }
    }

    private class offLineHideMenu extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            API_TYPE = API_HIDE_MENU;
            super.onPreExecute();
            mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
            mControllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            // Writes each picked row locally as mNotSync and active: a new record when none
            // exists, otherwise an update of the existing one.
            for (int i = 0; i < mHiddenMenuList.size(); i++) {
                int menuId = Integer.valueOf(mHiddenMenuList.get(i).getmMainSettingsId());
                int flag = DataBaseHelper.isHiddenMenuAvailable(getActivity(), mUserId, mControllerId, mReferenceId, menuId);

                if (flag == 0) {
                    DataBaseHelper.addHiddenMenu(getActivity(), mUserId, mControllerId, mReferenceId, menuId, mNotSync, "POST");
                } else {
                    DataBaseHelper.updateHiddenMenu(getActivity(), mUserId, mControllerId, mReferenceId, menuId, flag, mNotSync, mActive, "POST");
                }
            }

            // Returns a locally built success reply, so the normal hide handler runs next.
            return LocalJson.getHiddenSuccess().toString();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Goes through callbackReturn, so getHideMenuResponse handles this reply the same way
            // as a server reply.
            callbackReturn(response);
        }
    }

    private class OffLineUnHideMenu extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_UNHIDE_MENU;
            mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
            mControllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            // Only rows with an existing record are changed, to inactive and not synced.
            for (int i = 0; i < mHiddenMenuList.size(); i++) {
                int menuId = Integer.valueOf(mHiddenMenuList.get(i).getmMainSettingsId());
                int flag = DataBaseHelper.isHiddenMenuAvailable(getActivity(), mUserId, mControllerId, mReferenceId, menuId);
                if (flag != 0) {
                    DataBaseHelper.updateHiddenMenu(getActivity(), mUserId, mControllerId, mReferenceId, menuId, flag, mNotSync, mInActive, "PUT");
                }
            }
            // Uses the same local success reply as the hide task, and callbackReturn routes it to
            // the unhide handler.
            return LocalJson.getHiddenSuccess().toString();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            callbackReturn(response);
        }
    }
}
