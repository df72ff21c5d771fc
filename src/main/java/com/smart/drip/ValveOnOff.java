/*
 * Loads the valve on/off settings for the current controller and displays them in a
 * ViewTypeCommonValveScan fragment. onCreate reads the user, controller and shared-user ids from
 * preferences, then fetches the settings for reference id 60 and menu id 97. The fetch goes to the
 * server through an AsyncTask when online, or to the local database otherwise. Both sources return
 * through callbackReturn, which uses API_TYPE to route the reply to getFinalSettings. That method
 * keeps the first settings object as a JSON string, may store the current program, dismisses the
 * progress dialog and then swaps in the fragment.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.fragment.ViewTypeCommonValveScan;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValveOnOff extends AppBaseActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    /**
     * Set in the constructor to 97 and 60; both are passed unchanged to the server and database
     * queries.
     */
    int mFinalMenuId, mReferenceId;
    /**
     * Tells callbackReturn which request a reply belongs to; it is set to API_FINAL_SETTINGS
     * before either fetch path runs.
     */
    public int API_TYPE = 1;
    public final int API_FINAL_SETTINGS = 1;
    ServiceConnector mServiceConnector;
    CommonMethods mCommonMethods;
    ImageView ivBackIcon;
    StartApplication mStartApplication;
    ProgressDialog mProgressDialog;
    /**
     * standalon_data holds the settings JSON object passed to the fragment; it stays null until a
     * 200 reply is parsed.
     */
    String mUserId, mControllerId, subUser, standalon_data;
    public ValveOnOff() {
        mFinalMenuId = 97;
        mReferenceId = 60;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valve_onoff);
        getMenuDetails();
        // getMenuDetails starts the fetch before the back icon and helpers are set up; on the
        // offline path, callbackReturn runs synchronously from inside that call.
        getWidgetConfiguration();
        registerBaseActivityReceiver();
    }

    /**
     * get constructor var for service call
     */
    private void getMenuDetails() {
        mUserId = PreferenceConnector.readString(ValveOnOff.this, "user_id", "0");
        mControllerId = PreferenceConnector.readString(ValveOnOff.this, "controllerId", "0");
        subUser = PreferenceConnector.readString(ValveOnOff.this, "shareUserId", "0");
        //get service call back
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        //check network connection
        mConnectionDetector = new ConnectionDetector(ValveOnOff.this);

        getFinalMenu(0);
    }

    /**
     * get final menu
     */
    private void getFinalMenu(int viewType) {
        //check Internet is connected to phone
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        // Both branches show the loading dialog and set API_TYPE. Online this happens in
        // onPreExecute; offline it happens directly before the database read.
        if (isInternetPresent) {
            //if internet present get final settings from server
            new GetFinalMenu().execute();
        } else {
            API_TYPE = API_FINAL_SETTINGS;
            //if internet absent get setting from database
            mProgressDialog = ProgressUtil.showDialog(ValveOnOff.this, getString(R.string.loading_message));
            // The database string is handled by the same callback as a server reply, so it is
            // parsed for the same code, message and data keys.
            callbackReturn(DataBaseHelper.getSetting(ValveOnOff.this,
                    mUserId, mControllerId, mReferenceId, mFinalMenuId));
        }
    }

    /**
     * Handles Call back Response
     */
    @Override
    public void callbackReturn(String response) {
        // Only API_FINAL_SETTINGS is handled; any other value drops the response.
        switch (API_TYPE) {
            case API_FINAL_SETTINGS: {
                getFinalSettings(response, 0);
            }
            break;
        }
    }

    /**
     * Handles final screen response
     */
    private void getFinalSettings(String mResponse, int finalMenuCount) {
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject jResponse = new JSONObject(mResponse);
            int statusCode = jResponse.getInt(mStartApplication.code);
            String message = jResponse.getString(mStartApplication.message);
            switch (statusCode) {
                case 200:
                    mProgressDialog.dismiss();
                    JSONArray finalScreenDataArray = jResponse.getJSONArray(mStartApplication.data);
                    // finalMenuCount is always 0 when called from callbackReturn, so only the
                    // first array element is used; an empty array raises a JSONException.
                    JSONObject finalScreenData = finalScreenDataArray.getJSONObject(finalMenuCount);
                    standalon_data = finalScreenData.toString();
                    int menuSettingId = Integer.valueOf(finalScreenData.get(mStartApplication.menuSettingId).toString());
                    // Menu setting id 182 also carries a program flag, which is parsed and saved
                    // as "currentProgram", e.g. programFlag "2" stores 2.
                    switch (menuSettingId) {
                        case 182:
                            int programId = Integer.valueOf(finalScreenData.get(mStartApplication.programFlag).toString());
                            PreferenceConnector.writeInteger(getApplicationContext(), "currentProgram", programId);
                            break;
                    }
                    break;

                case 502:
                    mProgressDialog.dismiss();
                    new AlertDialogView(ValveOnOff.this, getString(R.string.warning), message).show();
                    break;
                default:
                    mProgressDialog.dismiss();
                    new AlertDialogView(ValveOnOff.this, getString(R.string.warning), message).show();
                    break;
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            Log.i("JSONException", "" + e.getMessage().toString());

        }
        // Runs after every outcome, including error codes and parse failures, so the fragment is
        // shown even when this reply did not set standalon_data.
        showSettingsFragment();
    }

    /**
     * Get Widgets Objects
     */
    private void getWidgetConfiguration() {
        ivBackIcon = (ImageView) findViewById(R.id.iv_back_icon);
        ivBackIcon.setOnClickListener(this);
        mStartApplication = new StartApplication();
        mCommonMethods = new CommonMethods();
    }

    /**
     * Shows the valve settings fragment in fl_settings, passing standalon_data as its "data"
     * argument.
     */
    private void showSettingsFragment() {
        Bundle mBundle = new Bundle();
        Fragment fragment;
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();

        mBundle.putString("data", standalon_data);
        Log.i("SCREEN", "SettingsChangeFrom");
        fragment = new ViewTypeCommonValveScan();
        fragment.setArguments(mBundle);
        mFragmentTransaction.replace(R.id.fl_settings, fragment);
        mFragmentTransaction.commit();
    }

    /**
     * getFinalMenu menu class
     */
    private class GetFinalMenu extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background request, so the reply is routed to
            // getFinalSettings.
            API_TYPE = API_FINAL_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(ValveOnOff.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // The reply arrives through the callback registered in getMenuDetails, not through
            // this task's result.
            mServiceConnector.getFinalSettings(
                    mUserId, subUser, mControllerId, mReferenceId, mFinalMenuId);
            return null;
        }
    }

    @Override
    public void onClick(View mView) {
        switch (mView.getId()) {
            case R.id.iv_back_icon:
                try {
                    // The keyboard is hidden before the activity finishes; a failure in either
                    // call is only logged and the screen stays open.
                    mCommonMethods.keyboardDisable(this, mView);
                    finish();
                } catch (IllegalStateException exception) {
                    Log.e("IllegalStateException", exception.getMessage());
                } catch (NullPointerException exception) {
                    Log.e("NullPointerException", exception.getMessage());
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate.
        unRegisterBaseActivityReceiver();
    }
}
