/*
 * Shows a controller's settings menu as a list and sends a tapped entry to the screen that handles
 * it. On create it reads the user and controller ids from preferences. It then gets the main menu
 * from the web service through a background task when online, or from the local database when
 * offline. Both paths end in callbackReturn, which reads the shared API_TYPE field, set just
 * before each request, to decide whether the JSON text is the main menu list or one entry's final
 * settings. A progress dialog is stored in mProgressDialog before each request, and the parser
 * that handles the reply dismisses it.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.adapter.ControllerSettingsMenuAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.ControllerSettingsMenu;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the ServiceConnector callback, so replies to both request types arrive at
 * callbackReturn; it also handles the back icon click.
 */
public class ControllerSettings extends AppBaseActivity implements ServiceConnector.ServiceCallBack, View.OnClickListener {
    ListView lvSettings;
    TextView tvNoMessage;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    /**
     * Request tags stored in API_TYPE; callbackReturn only handles these two values, and any other
     * value leaves a reply unparsed.
     */
    public final int API_MAIN_MENU = 1;
    public final int API_FINAL_SETTINGS = 2;
    /**
     * Must be set before each request because the reply carries no tag of its own; the last
     * request to set it decides how the next reply is parsed.
     */
    public int API_TYPE = 1;
    ImageView ivBackIcon;
    /**
     * mReferenceId and mMenuItem are filled by the click listener and later read when final
     * settings are fetched or shown.
     */
    String mUserId, mReferenceId, mControllerId, mMenuItem;
    ArrayList<ControllerSettingsMenu> mMenuList;
    ProgressDialog mProgressDialog;
    /**
     * Zero until an entry is tapped, so the first main menu request sends menu id 0.
     */
    int mMenuId = 0;
    ControllerSettingsMenuAdapter mAdapter;
    boolean isInternetPresent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: widgets and the ServiceConnector must exist before getMenu, because the
        // offline branch parses the reply at once and writes to the list view.
        getLayoutConfiguration();
        getWidgetConfiguration();
        getObjectConfiguration();
        getMenu();
        getItemClickListener();
    }
    // To Get The Layout

    private void getLayoutConfiguration() {
        setContentView(R.layout.activity_settings);

    }

    // To get widget configuration
    private void getWidgetConfiguration() {
        lvSettings = (ListView) findViewById(R.id.lv_settings);
        ivBackIcon = (ImageView) findViewById(R.id.iv_my_devices_back_icon);
        tvNoMessage = (TextView) findViewById(R.id.tv_settings_status);
        ivBackIcon.setOnClickListener(this);
    }

    // To get object configuration
    private void getObjectConfiguration() {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(this);
        mMenuList = new ArrayList<ControllerSettingsMenu>();
    }

    // To Get the Menu, from the server when online, otherwise from the local database
    private void getMenu() {
        // Connectivity is checked once here; offline, the reply is read and parsed synchronously
        // instead of through a task.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        mControllerId = PreferenceConnector.readString(ControllerSettings.this, "controllerId", "0");
        mUserId = PreferenceConnector.readString(ControllerSettings.this, "user_id", "0");
        if (isInternetPresent) {
            new GetControllerSettings().execute();
        } else {
            // Set by hand offline, since the task's onPreExecute that normally sets it does not
            // run on this path.
            API_TYPE = API_MAIN_MENU;
            // Shown even though the read is synchronous, because getMainMenu dismisses
            // mProgressDialog first and needs a dialog to exist.
            mProgressDialog = ProgressUtil.showDialog(ControllerSettings.this,
                    getString(R.string.loading_message));
            // Reference id 0 and menu id 0 ask the local copy for the main menu entries.
            String result = DataBaseHelper.getSetting(ControllerSettings.this,
                    mUserId, mControllerId, 0, 0);
            callbackReturn(result);
        }
    }
    // To Get the item click listener

    private void getItemClickListener() {
        lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Count and settings id are strings in the model; a non-numeric value throws
                    // NumberFormatException, which is caught below and only logged, so the tap
                    // does nothing.
                    int count = Integer.valueOf(mMenuList.get(i).getmSubMenuCount());
                    mMenuItem = mMenuList.get(i).getmMenuItem();
                    mReferenceId = mMenuList.get(i).getmReferenceId();
                    mMenuId = Integer.valueOf(mMenuList.get(i).getmMainSettingsId());
                    // Some menu ids open dedicated screens
                    if (mMenuId == 332) {
                        Intent intent = new Intent(ControllerSettings.this, Notification.class);
                        startActivity(intent);
                    } else if (mMenuId == 2) {
                        Intent intent = new Intent(ControllerSettings.this, Agri_Irrigation_Menu.class);
                        intent.putExtra("menu_id", mMenuId);
                        intent.putExtra("menuItem", mMenuList.get(i).getmMenuItem());
                        startActivity(intent);
                    } else if (count > 0) {
                        Intent intent = new Intent(ControllerSettings.this, SubMenuSettings.class);
                        intent.putExtra("mainId", mMenuId);
                        intent.putExtra("menuItem", mMenuList.get(i).getmMenuItem());
                        startActivity(intent);
                        finish();
                    } else {
                        // Leaf entry: mMenuItem, mReferenceId and mMenuId set above are what
                        // getFinalMenu sends and shows.
                        getFinalMenu();
                    }
                } catch (NumberFormatException nfe) {
                    Log.e("NumberFormatException", nfe.getMessage());
                }
            }
        });
    }

    private void getFinalMenu() {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetFinalMenu().execute();
        } else {
            // As in getMenu, the tag and dialog are set by hand offline. The local lookup is keyed
            // by the tapped entry's reference id and menu id, and a non-numeric reference id
            // throws before the dialog's reply is parsed.
            API_TYPE = API_FINAL_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(ControllerSettings.this,
                    getString(R.string.loading_message));
            String result = DataBaseHelper.getSetting(ControllerSettings.this,
                    mUserId, mControllerId, Integer.valueOf(mReferenceId), mMenuId);

            callbackReturn(result);
        }

    }

    // To Get the response from APIs
    @Override
    public void callbackReturn(String result) {
        // Example: after a tap on a leaf entry API_TYPE is 2, so the reply goes to
        // getFinalSettings and opens FinalScreen.
        switch (API_TYPE) {
            case API_MAIN_MENU:
                // To get The Menu
                getMainMenu(result);
                break;
            case API_FINAL_SETTINGS:
                //To Get the Final Menu
                getFinalSettings(result);
                break;
        }
    }

    // To Get the menu
    private void getMainMenu(String result) {
        // Dismissed before parsing, so every outcome, including a malformed reply, closes the
        // dialog.
        mProgressDialog.dismiss();
        StartApplication startApplication = new StartApplication();
        try {

            JSONObject mJsonObject = new JSONObject(result);
            int statusCode = mJsonObject.getInt(startApplication.code);
            String message = mJsonObject.getString(startApplication.message);
            if (statusCode == 200) {
                // Cleared only on status 200, so a failed reply leaves the earlier entries in
                // mMenuList.
                mMenuList.clear();
                JSONArray jsonArray = mJsonObject.getJSONArray(startApplication.data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Fields are read with get().toString() so numeric JSON values become strings
                    // for the model; a missing key throws JSONException and drops the whole list.
                    String menuId = jsonArray.getJSONObject(i).get(startApplication.menuSettingId).toString();
                    String referenceId = jsonArray.getJSONObject(i).get(startApplication.referenceId).toString();
                    String menuItem = jsonArray.getJSONObject(i).getString(startApplication.menuItem);
                    String type = jsonArray.getJSONObject(i).get(startApplication.templateType).toString();
                    String template = jsonArray.getJSONObject(i).get(startApplication.templateJson).toString();
                    String count = jsonArray.getJSONObject(i).get(startApplication.subMenuCount).toString();
                    String programId = jsonArray.getJSONObject(i).get(startApplication.programId).toString();
                    String sendData = jsonArray.getJSONObject(i).get(startApplication.sendData).toString();
                    ControllerSettingsMenu controllerSettingsMenu = new ControllerSettingsMenu(menuId, referenceId, menuItem, type, template, count, "", sendData, programId);
                    mMenuList.add(controllerSettingsMenu);

                }
                // To set Adapter
                mAdapter = new ControllerSettingsMenuAdapter(ControllerSettings.this, mMenuList);
                lvSettings.setAdapter(mAdapter);
                tvNoMessage.setText("");
                tvNoMessage.setVisibility(View.GONE);
            } else if (statusCode == 502) {
                // show the error message
                mProgressDialog.dismiss();
                lvSettings.setVisibility(View.GONE);
                tvNoMessage.setText(message);
                tvNoMessage.setVisibility(View.VISIBLE);
            } else {
                // show the error message
                mProgressDialog.dismiss();
                lvSettings.setVisibility(View.GONE);
                tvNoMessage.setText(message);
                tvNoMessage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException je) {
            // show the error message
            lvSettings.setVisibility(View.GONE);
            // The parser's exception text is shown in place of the list.
            tvNoMessage.setText(je.getMessage().toString());
            tvNoMessage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Unlike getMainMenu, the dialog is dismissed inside each branch rather than before parsing.
     */
    private void getFinalSettings(String result) {
        StartApplication startApplication = new StartApplication();
        try {

            JSONObject mJsonObject = new JSONObject(result);
            int statusCode = mJsonObject.getInt(startApplication.code);
            String message = mJsonObject.getString(startApplication.message);
            if (statusCode == 200) {

                mProgressDialog.dismiss();
                JSONArray jArray = mJsonObject.getJSONArray(startApplication.data);
                // Only the first element of the data array is forwarded; an empty array throws
                // JSONException and ends in the warning dialog.
                JSONObject jsonObject = jArray.getJSONObject(0);
                Intent intent = new Intent(ControllerSettings.this, FinalScreen.class);
                intent.putExtra("menuName", mMenuItem);
                intent.putExtra("data", jsonObject.toString());
                // This screen stays open beneath FinalScreen.
                startActivity(intent);
            } else if (statusCode == 502) {
                // show the error message
                mProgressDialog.dismiss();
                // Failures here show a warning dialog and leave the menu list as it was.
                new AlertDialogView(ControllerSettings.this, getString(R.string.warning), message).show();
            } else {
                // show the error message
                mProgressDialog.dismiss();
                new AlertDialogView(ControllerSettings.this, getString(R.string.warning), message).show();
            }
        } catch (JSONException je) {
            // show the error message
            mProgressDialog.dismiss();
            new AlertDialogView(ControllerSettings.this, getString(R.string.warning), je.getMessage()).show();
        }

    }

    @Override
    public void onClick(View view) {
        // Only the back icon is registered with this listener; tapping it closes the screen.
        switch (view.getId()) {
            case R.id.iv_my_devices_back_icon:
                finish();
                break;
        }
    }


    private class GetControllerSettings extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            // Set before the request so the reply is parsed as the main menu.
            API_TYPE = API_MAIN_MENU;
            super.onPreExecute();
            mProgressDialog = ProgressUtil.showDialog(ControllerSettings.this,
                    getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            String shareUserId = PreferenceConnector.readString(ControllerSettings.this, "shareUserId", "0");
            // The task returns nothing and has no onPostExecute; the reply is expected through the
            // callback registered on mServiceConnector in getObjectConfiguration.
            mServiceConnector.getMenuForSettings(mUserId, shareUserId, mControllerId, mMenuId);
            return null;
        }
    }

    private class GetFinalMenu extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_FINAL_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(ControllerSettings.this,
                    getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... strings) {
            // User and controller ids are read again from preferences before sending, along with
            // the shared user id; mReferenceId and mMenuId come from the last tap.
            mUserId = PreferenceConnector.readString(ControllerSettings.this, "user_id", "0");
            mControllerId = PreferenceConnector.readString(ControllerSettings.this, "controllerId", "0");
            String shareUserId = PreferenceConnector.readString(ControllerSettings.this, "shareUserId", "0");
            mServiceConnector.getFinalSettings(mUserId, shareUserId, mControllerId, Integer.valueOf(mReferenceId), mMenuId);
            return null;
        }
    }
}
