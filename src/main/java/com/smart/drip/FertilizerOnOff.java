/*
 * Loads the fertilizer on/off setting, with reference id 60 and menu id 99. It comes from the
 * service when the device is online and from the local database when offline. The first row is
 * handed as JSON text to a ViewTypeFetilizerScan fragment. onCreate calls getMenuDetails, which
 * reads ids from preferences, registers this activity as the service callback and starts the load.
 * getFinalSettings parses the reply, saves the program flag when the setting id is 182, and then
 * shows the fragment whatever the outcome.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.fragment.ViewTypeFetilizerScan;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FertilizerOnOff extends AppBaseActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    String standalon_data;
    String subUser;
    ImageView ivBackIcon;
    StartApplication mStartApplication;
    CommonMethods mCommonMethods;
    ProgressDialog mProgressDialog;
    /*Call backs calling*/
    public final int API_FINAL_SETTINGS = 1;
    /**
     * API_FINAL_SETTINGS is the only request type this screen sends.
     */
    public int API_TYPE = API_FINAL_SETTINGS;
    String mUserId, mControllerId;
    ServiceConnector mServiceConnector;

    /**
     * Both ids are sent to the service and to DataBaseHelper.getSetting to select the same
     * setting.
     */
    int mFinalMenuId = 99;
    int mReferenceId = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fertilizer_on_off);

        // Starts loading before the widgets are set up; getFinalSettings creates its own
        // StartApplication, so it does not depend on the field set in getWidgetConfiguration.
        getMenuDetails();

        getWidgetConfiguration();

        registerBaseActivityReceiver();
    }

    /**
     * @nameEN getMenuDetails
     * @codeEN used to read the saved user and controller values and load the menu
     */
    private void getMenuDetails() {
        mUserId = PreferenceConnector.readString(this, "user_id", "0");
        mControllerId = PreferenceConnector.readString(this, "controllerId", "0");
        // The shared user id is sent to the service as the sub user, with "0" when none is saved.
        subUser = PreferenceConnector.readString(this, "shareUserId", "0");
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(this);
        getFinalMenu(0);
    }

    private void getFinalMenu(int i) {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetFinalMenu().execute();
        } else {
            // The offline branch runs on the main thread without a task, so it sets API_TYPE and
            // opens the dialog itself before calling callbackReturn.
            API_TYPE = API_FINAL_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(this, getString(R.string.loading_message));
            callbackReturn(DataBaseHelper.getSetting(this, mUserId, mControllerId, mReferenceId, mFinalMenuId));
        }
    }

    @Override
    public void callbackReturn(String response) {

        switch (API_TYPE) {
            case API_FINAL_SETTINGS:
                // Always reads the row at index 0 of data.
                getFinalSettings(response, 0);
                break;
        }
    }

    private void getFinalSettings(String response, int i) {
        StartApplication mStartApplication = new StartApplication();

        try {
            JSONObject mJsonObject = new JSONObject(response);
            final int code = mJsonObject.getInt(mStartApplication.code);
            final String message = mJsonObject.getString(mStartApplication.message);
            switch (code) {

                case 200:
                    mProgressDialog.dismiss();
                    JSONArray jsonArray = mJsonObject.getJSONArray(mStartApplication.data);
                    // An empty data array makes getJSONObject throw JSONException, which the catch
                    // below handles.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Keeps the whole row as text so showSettingsFragment can pass it on.
                    standalon_data = jsonObject.toString();
                    int menuSettingsId = Integer.valueOf(jsonObject.get(mStartApplication.menuSettingId).toString());
                    switch (menuSettingsId) {
                        // For setting id 182, the programFlag value is saved as the currentProgram
                        // preference; other ids leave preferences unchanged.
                        case 182:
                            int program = Integer.valueOf(jsonObject.get(mStartApplication.programFlag).toString());
                            PreferenceConnector.writeInteger(getApplicationContext() , "currentProgram" , program);
                            break;
                    }
                    break;

                case 502:
                    mProgressDialog.dismiss();
                    new AlertDialogView(this, getString(R.string.warning), message).show();
                    break;

                default:
                    mProgressDialog.dismiss();
                    new AlertDialogView(this, getString(R.string.warning), message).show();
                    break;
            }

        } catch (JSONException mException) {
            mProgressDialog.dismiss();
            // Logs the parse error; no alert is shown in this case.
            Log.i("JSONException", mException.getMessage().toString());
        }
        // Runs after every outcome, errors included. Example: after a 502, the warning alert opens
        // and the fragment is still shown with whatever standalon_data holds, which is null if no
        // row was read yet.
        showSettingsFragment();
    }

    /**
     * @nameEN getWidgetConfiguration
     * @codeEN used to get declare widgets and click listener
     */
    private void getWidgetConfiguration() {

        ivBackIcon = (ImageView) findViewById(R.id.iv_back_icon);
        ivBackIcon.setOnClickListener(this);

        mStartApplication = new StartApplication();
        mCommonMethods = new CommonMethods();
    }

    private void showSettingsFragment() {
        Bundle bundle = new Bundle();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = null;
        ft = fm.beginTransaction();
        // The fragment reads the row text under the key "data".
        bundle.putString("data", standalon_data);
        Log.i("SCREEN", "SettingsFertilizerOnOff");
        Fragment fragment = new ViewTypeFetilizerScan();
        fragment.setArguments(bundle);
        // replace swaps out any fragment already in fl_settings instead of stacking a new one.
        ft.replace(R.id.fl_settings, fragment);
        ft.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_icon:
                try {
                    // Hides the keyboard before closing; an IllegalStateException or
                    // NullPointerException thrown by these calls is logged.
                    mCommonMethods.keyboardDisable(this, view);
                    finish();
                } catch (IllegalStateException e) {
                    Log.e("IllegalStateException", e.getMessage());
                } catch (NullPointerException e) {
                    Log.e("NullPointerException", e.getMessage());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    /**
     * @nameEN GetFinalMenu
     * @codeEN used to call service
     */
    private class GetFinalMenu extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Set before the request so callbackReturn sends the reply to getFinalSettings.
            API_TYPE = API_FINAL_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(FertilizerOnOff.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {

            // The reply arrives through the registered callback in callbackReturn, not as this
            // task's result.
            mServiceConnector.getFinalSettings(mUserId, subUser, mControllerId, mReferenceId, mFinalMenuId);
            return null;
        }
    }

}
