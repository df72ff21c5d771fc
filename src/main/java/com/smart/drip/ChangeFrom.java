/*
 * Loads one stored settings entry for the saved controller and shows it in a ViewTypeDripLastZone
 * fragment. When online, a GetFinalMenu task requests the entry by reference id 60 and menu id
 * 101, and the reply comes back through callbackReturn. When offline, the same ids are looked up
 * in the local database and the result is passed to callbackReturn directly. getFinalSettings
 * takes the first data entry, keeps its JSON text for the fragment and, for menu setting id 182,
 * saves the program flag to preferences. The activity joins the base finish-all broadcast for its
 * lifetime.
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
import com.smart.drip.fragment.ViewTypeDripLastZone;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeFrom extends AppBaseActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    /**
     * callbackReturn handles a reply only while API_TYPE equals this value; both request paths set
     * it first.
     */
    public final int API_FINAL_SETTINGS = 1;
    public int API_TYPE = 1;
    ImageView ivBackIcon;
    ProgressDialog mProgressDialog;
    StartApplication mStartApplication;
    CommonMethods mCommonMethods;
    ServiceConnector mServiceConnector;
    String mUserId, mControllerId,subUser;
    /**
     * JSON text of the parsed entry, handed to the fragment; it stays null until a 200 reply is
     * parsed.
     */
    String standalon_data;
    int mFinalMenuId = 101,mReferenceId = 60;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_change_from);

        // Runs before getWidgetConfiguration, so the load path must not depend on mCommonMethods.
        // The offline branch completes synchronously inside onCreate, including the fragment
        // transaction.
        getMenuDetails();
        getWidgetConfiguration();
        registerBaseActivityReceiver();
    }

    private void getMenuDetails() {
        mUserId = PreferenceConnector.readString(ChangeFrom.this, "user_id", "0");
        mControllerId = PreferenceConnector.readString(ChangeFrom.this, "controllerId", "0");
        subUser = PreferenceConnector.readString(this, "shareUserId", "0");
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        // Replaces the detector built during field initialisation with one made once the activity
        // is being created.
        mConnectionDetector = new ConnectionDetector(this);
        getFinalMenu(0);
    }

    private void getFinalMenu(int id) {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetFinalMenu().execute();
        } else {
            // offline: use the settings stored locally
            API_TYPE = API_FINAL_SETTINGS;
            // No AsyncTask runs here, so the dialog and request type that onPreExecute would set
            // are set by hand before callbackReturn dismisses the dialog.
            mProgressDialog = ProgressUtil.showDialog(this, getString(R.string.loading_message));
            String response=DataBaseHelper.getSetting(ChangeFrom.this,mUserId,mControllerId, mReferenceId, mFinalMenuId);
            callbackReturn(response);
        }
    }


    @Override
    public void callbackReturn(String result) {
        if (API_TYPE == API_FINAL_SETTINGS) {
            getFinalSettings(result, 0);
        }
    }

    /**
     * id selects which data entry to read; the callers pass 0, the first entry. An empty array
     * throws JSONException, which is caught below.
     */
    private void getFinalSettings(String result, int id) {
        StartApplication mStartApplication = new StartApplication();

        try {
            JSONObject jsonMainNode = new JSONObject(result);
            int status = jsonMainNode.getInt(mStartApplication.code);
            String message = jsonMainNode.getString(mStartApplication.message);

            switch (status) {
                case 200:
                    mProgressDialog.dismiss();
                    JSONArray jsonArray = jsonMainNode.getJSONArray(mStartApplication.data);
                    JSONObject jsonData = jsonArray.getJSONObject(id);

                    standalon_data = jsonData.toString();

                    // For example, an entry with menuSettingId 182 and programFlag 3 stores 3
                    // under "currentProgram"; any other id stores nothing.
                    int menuSettingsId = Integer.valueOf(jsonData.get(mStartApplication.menuSettingId).toString());

                    if(menuSettingsId == 182) {
                        int program = Integer.valueOf(jsonData.get(mStartApplication.programFlag).toString());
                        PreferenceConnector.writeInteger(getApplicationContext(),"currentProgram",program);
                    }
                    break;
                // Every path, including the parse-failure path, dismisses the progress dialog.
                case 502:
                    mProgressDialog.dismiss();
                    new AlertDialogView(this, getString(R.string.warning), message).show();
                    break;
                default:
                    mProgressDialog.dismiss();
                    new AlertDialogView(this, getString(R.string.warning), message).show();
                    break;
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            Log.i("JSONException", e.getMessage().toString());
        }

        // Runs after every outcome, so the fragment is shown even after an error status, carrying
        // whatever standalon_data holds.
        showSettingsFragment();

    }

    private void getWidgetConfiguration() {
        ivBackIcon = (ImageView) findViewById(R.id.iv_back_icon);
        ivBackIcon.setOnClickListener(this);
        mStartApplication = new StartApplication();
        mCommonMethods = new CommonMethods();
    }

    /**
     * Replaces the contents of fl_settings with a new fragment whose "data" argument is the
     * entry's JSON text.
     */
    private void showSettingsFragment() {
        Fragment fm = null;
        Bundle bundle = new Bundle();
        FragmentManager fm4 = getSupportFragmentManager();

        FragmentTransaction ft = fm4.beginTransaction();
        bundle.putString("data",standalon_data);
        Log.i("SCREEN","SettingsChangeFrom");
        fm = new ViewTypeDripLastZone();
        fm.setArguments(bundle);

        ft.replace(R.id.fl_settings, fm);
        ft.commit();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_icon:
                try {
                    // Hides the keyboard for the tapped view before closing the screen. If either
                    // exception is thrown, it is logged and the screen stays open.
                    mCommonMethods.keyboardDisable(this,view);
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
        // Pairs with registerBaseActivityReceiver in onCreate; super.onDestroy also stops the Sync
        // service when a user id is saved.
        unRegisterBaseActivityReceiver();
    }

    /**
     * Fetches the final settings in the background; the reply returns through callbackReturn, not
     * onPostExecute.
     */
    private class GetFinalMenu extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_FINAL_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(ChangeFrom.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            mServiceConnector.getFinalSettings(mUserId,subUser, mControllerId, mReferenceId, mFinalMenuId);
            return null;
        }
    }

}
