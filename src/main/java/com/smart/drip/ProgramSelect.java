/*
 * Loads one final-settings menu entry for the saved controller and hands it to a
 * ViewTypeProgramSelect fragment. Online, GetFinalMenu asks ServiceConnector; offline,
 * DataBaseHelper.getSetting supplies the reply, which is passed straight into callbackReturn, so
 * both paths share getFinalSettings. That method reads the first element of the data array, saves
 * its program flag to the "currentProgram" preference when its menu setting id is 182, and ends by
 * showing the fragment. The receiver registered in onCreate is unregistered in onDestroy.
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
import com.smart.drip.fragment.ViewTypeProgramSelect;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Program Selected
 */

public class ProgramSelect extends AppBaseActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    /**
     * The only reply type; callbackReturn ignores any other API_TYPE value.
     */
    public final int API_FINAL_SETTINGS = 1;  // Final settings
    public int API_TYPE = API_FINAL_SETTINGS;
    ImageView ivBackIcon;
    ServiceConnector mServiceConnector;
    ProgressDialog mProgressDialog;
    CommonMethods mCommonMethods;
    String mUserId, mControllerId,subUser;
    StartApplication mStartApplication;
    /**
     * Menu and reference ids sent to both the web service and the local settings lookup, so both
     * paths ask for the same entry.
     */
    int mFinalMenuId = 106, mReferenceId = 60;
    /**
     * JSON text of the parsed menu item, handed to the fragment as its "data" argument.
     */
    String standalon_data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_select);
        // The layout must be set before getMenuDetails. When offline, the reply is handled
        // synchronously, and showSettingsFragment() commits a fragment into fl_settings.
        getMenuDetails();
        // Sets the back listener and creates mCommonMethods, which onClick uses.
        getWidgetConfiguration();

        registerBaseActivityReceiver();
    }

    private void getMenuDetails() {

        mUserId = PreferenceConnector.readString(ProgramSelect.this, "user_id", "0");
        mControllerId = PreferenceConnector.readString(this, "controllerId", "0");
        // subUser is sent only by the online request; the offline lookup uses mUserId and
        // mControllerId.
        subUser = PreferenceConnector.readString(this, "shareUserId", "0");

        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        // Created here because getFinalMenu, called next, reads it.
        mConnectionDetector = new ConnectionDetector(this);
        getFinalMenu(0);
    }

    private void getFinalMenu(int i) {
        //Check internet available, then call final menu webservices
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetFinalMenu().execute();
        } else {
            // The offline path has no AsyncTask, so it sets API_TYPE and opens the progress dialog
            // itself, giving getFinalSettings a dialog to dismiss.
            API_TYPE = API_FINAL_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(ProgramSelect.this, getString(R.string.loading_message));
            callbackReturn(DataBaseHelper.getSetting(ProgramSelect.this, mUserId, mControllerId, mReferenceId, mFinalMenuId));
        }
    }

    @Override
    public void callbackReturn(String result) {
        switch (API_TYPE) {
            case API_FINAL_SETTINGS: // Menu items
                getFinalSettings(result, 0);
                break;
        }
    }

    /**
     * i is the index of the array element to read; callbackReturn always passes 0. A missing or
     * empty data array throws JSONException and goes to the catch block.
     */
    private void getFinalSettings(String s, int i) {
        StartApplication mStartApplication;
        mStartApplication = new StartApplication();

        try {
            JSONObject jsonObject = new JSONObject(s);
            int statusCode = jsonObject.getInt(mStartApplication.code);
            String message = jsonObject.getString(mStartApplication.message);

            if (statusCode == 200) {
                mProgressDialog.dismiss();
                JSONArray menuItemArray = jsonObject.getJSONArray(mStartApplication.data);
                JSONObject menuItemObject = menuItemArray.getJSONObject(i);
                standalon_data = menuItemObject.toString();
                // Values are read with get() and converted through toString, so an id may arrive
                // as a JSON number or a numeric string.
                int menuSettingId = Integer.valueOf(menuItemObject.get(mStartApplication.menuSettingId).toString());

                // Menu setting 182 carries the current program flag
                if (menuSettingId == 182) {
                    int menuRange = Integer.valueOf(menuItemObject.get(mStartApplication.programFlag).toString());
                    PreferenceConnector.writeInteger(getApplicationContext(), "currentProgram", menuRange);
                }


            } else if (statusCode == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(ProgramSelect.this, getString(R.string.warning), message).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(ProgramSelect.this, getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            // Unlike the error codes, a JSON failure only logs; no warning dialog is shown.
            mProgressDialog.dismiss();
            Log.i("JSONException", e.getMessage().toString());
        }
        // showSettingsFragment() runs on every outcome, including error codes and JSON failures.
        // In those cases standalon_data keeps its previous value, which is null on the first call.
        showSettingsFragment();
    }

    private void getWidgetConfiguration() {
        ivBackIcon = (ImageView) findViewById(R.id.iv_back_icon);
        ivBackIcon.setOnClickListener(this);
        mStartApplication = new StartApplication();
        mCommonMethods = new CommonMethods();
    }

    private void showSettingsFragment() {
        Bundle parameters = new Bundle();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The menu item reaches the fragment as a JSON string under the "data" key.
        parameters.putString("data", standalon_data);
        Log.i("SCREEN", "SettingsProgramSelect");

        Fragment fragment = new ViewTypeProgramSelect();
        fragment.setArguments(parameters);
        // replace swaps out any fragment already in fl_settings, so repeated calls do not stack
        // fragments.
        fragmentTransaction.replace(R.id.fl_settings, fragment);
        fragmentTransaction.commit();

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back_icon:
                try {
                    // The keyboard is hidden before finishing; the two exception types are logged
                    // instead of ending the back action with a crash.
                    mCommonMethods.keyboardDisable(ProgramSelect.this, view);
                    finish();
                } catch (IllegalStateException e) {
                    Log.e("IllegalStateException", e.getMessage());
                } catch (NullPointerException e) {
                    Log.e("NullPointerException", e.getMessage());
                }
                break;
        }
    }

    /**
     * Online path; the reply reaches callbackReturn, not onPostExecute.
     */
    private class GetFinalMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_FINAL_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(ProgramSelect.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... voids) {
            mServiceConnector.getFinalSettings(mUserId,subUser,mControllerId, mReferenceId, mFinalMenuId);
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBaseActivityReceiver in onCreate.
        unRegisterBaseActivityReceiver();
    }

}
