/*
 * Opens the common calibration settings screen. It reads the stored user, controller and
 * shared-user ids, fetches the settings entry for menu 182 under reference 2, and hands that entry
 * as JSON to a SettingsCommonCalibration fragment. When online, the fetch runs in GetFinalMenu and
 * the reply reaches callbackReturn. When offline, the same JSON shape is read from DataBaseHelper
 * and passed to callbackReturn directly, so both paths share getFinalSettings. The fragment is
 * shown after every response, successful or not.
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
import com.smart.drip.fragment.SettingsCommonCalibration;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonCalibration extends AppBaseActivity implements View.OnClickListener,
        ServiceConnector.ServiceCallBack {

    public final int API_FINAL_SETTINGS = 1;

    public int API_TYPE = API_FINAL_SETTINGS;

    ImageView ivBackIcon;

    ProgressDialog mProgressDialog;
    ServiceConnector mServiceConnector;
    StartApplication mStartApplication;
    CommonMethods mCommonMethods;
    /**
     * Both ids are sent with every online request and used as the offline lookup key; 182 also
     * appears as a literal in getFinalSettings.
     */
    int mFinalMenuId = 182, mReferenceId = 2;
    String mUserId, mControllerId, subUser, standalon_data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_calibration);
        getMenuDetails();
        getWidgetConfiguration();
        registerBaseActivityReceiver();
    }

    /**************************
     * read the stored user and controller ids
     *****************************/
    private void getMenuDetails() {

        // Missing preferences fall back to "0".
        mUserId = PreferenceConnector.readString(CommonCalibration.this, "user_id", "0");
        mControllerId = PreferenceConnector.readString(CommonCalibration.this, "controllerId", "0");
        subUser = PreferenceConnector.readString(CommonCalibration.this, "shareUserId", "0");
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(CommonCalibration.this);
        mConnectionDetector = new ConnectionDetector(CommonCalibration.this);
        // Runs before getWidgetConfiguration; getFinalSettings uses its own StartApplication, so
        // it does not depend on the field set there.
        getFinalMenu(0);
    }

    /****************** Get the menu configuration *******************/
    private void getFinalMenu(int index) {
        // check for internet
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetFinalMenu().execute();
        } else {// offline: use the locally stored settings

            // Set by hand because no task's onPreExecute runs on this path. The dialog is opened
            // so getFinalSettings has one to dismiss, and callbackReturn runs synchronously inside
            // onCreate.
            API_TYPE = API_FINAL_SETTINGS;

            mProgressDialog = ProgressUtil.showDialog(this, getString(R.string.loading_message));
            callbackReturn(DataBaseHelper.getSetting(this, mUserId, mControllerId, mReferenceId, mFinalMenuId));

        }
    }

    /**********************
     * call backs
     ****************************/
    @Override
    public void callbackReturn(String arrayList) {

        // Only one request type exists, so every reply goes to getFinalSettings with index 0, the
        // first entry of data.
        switch (API_TYPE) {
            case API_FINAL_SETTINGS:
                getFinalSettings(arrayList, 0);
                break;

        }
    }

    /**************** get final settings data *****************/
    private void getFinalSettings(String object, int index) {

        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject mJsonObject = new JSONObject(object);
            int code = mJsonObject.getInt(mStartApplication.code);
            String message = mJsonObject.getString(mStartApplication.message);

            if (code == 200) {
                mProgressDialog.dismiss();
                JSONArray mJsonArray = mJsonObject.getJSONArray(mStartApplication.data);
                JSONObject mJsonObject1 = mJsonArray.getJSONObject(index);
                // The whole entry is kept as a string for the fragment's "data" argument.
                standalon_data = mJsonObject1.toString();

                // menuSettingId may arrive as a number or a string, and converting through
                // toString handles both, for example 182 or "182". When it matches, programFlag is
                // saved as the "currentProgram" integer preference.
                if (Integer.valueOf(mJsonObject1.get(mStartApplication.menuSettingId).toString()) == 182) {
                    int flag = Integer.valueOf(mJsonObject1.get(mStartApplication.programFlag).toString());
                    PreferenceConnector.writeInteger(getApplicationContext(), "currentProgram", flag);
                }
            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(this, getString(R.string.warning), message).show();

            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(this, getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            Log.i("JSONException", e.getMessage().toString());
        }
        // Runs on every path, including error codes and parse failures, so the fragment receives
        // whatever standalon_data last held, which is null if no entry was ever parsed.
        showSettingsFragment();
    }

    /*************************************
     * widget configuration
     **************************************/
    private void getWidgetConfiguration() {
        ivBackIcon = (ImageView) findViewById(R.id.iv_back_icon);
        ivBackIcon.setOnClickListener(this);
        mStartApplication = new StartApplication();
        mCommonMethods = new CommonMethods();
    }

    private void showSettingsFragment() {
        Bundle bundle = new Bundle();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        bundle.putString("data", standalon_data);
        Log.i("SCREEN", "SettingsCommonCalibration");
        Fragment mFragment = new SettingsCommonCalibration();
        mFragment.setArguments(bundle);
        // replace swaps out any fragment already in fl_settings.
        transaction.replace(R.id.fl_settings, mFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View mView) {
        switch (mView.getId()) {
            case R.id.iv_back_icon:
                try {
                    // Hides the keyboard before finishing; exceptions here are only logged.
                    mCommonMethods.keyboardDisable(CommonCalibration.this, mView);
                    finish();
                } catch (IllegalStateException e) {
                    Log.e("IllegalStateException", e.getMessage());
                } catch (NullPointerException e) {
                    Log.e("NullPointerException", e.getMessage());
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBaseActivityReceiver in onCreate.
        unRegisterBaseActivityReceiver();
    }

    /************************************
     * get final settings
     ************************************/
    private class GetFinalMenu extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets API_TYPE and opens the dialog on the UI thread before the network call;
            // getFinalSettings dismisses it.
            API_TYPE = API_FINAL_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(CommonCalibration.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... param) {

            // Unlike the offline lookup, the online request also carries subUser.
            mServiceConnector.getFinalSettings(mUserId, subUser, mControllerId, mReferenceId, mFinalMenuId);
            return null;
        }

    }

}
