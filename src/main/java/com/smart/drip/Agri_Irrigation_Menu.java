/*
 * Shows a grid of irrigation setting tiles for the controller saved in preferences and, when
 * created, fetches that controller's settings menu from the server. onCreate binds the views,
 * reads the menu id from the launching intent, then starts a GetControllerSettings task whose
 * onPreExecute shows a progress dialog and marks the request type. The reply comes back through
 * callbackReturn, which routes it to getSubSettings to rebuild the static menu list. Without a
 * connection it shows a warning and replaces the tiles with an error text. Tapping a tile opens
 * the matching settings screen, passing a numeric type to the shared detail screens.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
 * Implements ServiceCallBack so the connector created in getMenuDetails can hand its reply to
 * callbackReturn.
 */
public class Agri_Irrigation_Menu extends AppCompatActivity implements
        View.OnClickListener, ServiceConnector.ServiceCallBack {
    String mUserId, mControllerId;
    LinearLayout img_time_based, img_flow_based, img_mois_level, img_water_level;
    LinearLayout img_time_fer, img_flow_fer, img_pro_common, img_stand_alone, img_drip_common, lin_menu;
    LinearLayout img_common_cali, img_change_form, img_adjust_per;
    ImageView ic_back_press;
    Button cancel;
    AppCompatTextView txt_error;
    ConnectionDetector mConnectionDetector;
    boolean isInternetPresent = false;
    /**
     * Raw data array from the last 200 reply; being static, it is shared by every instance and
     * outlives this activity.
     */
    public static JSONArray mJSONData;
    ProgressDialog mProgressDialog;
    /**
     * callbackReturn acts only when API_TYPE equals API_SUB_SETTINGS; onPreExecute sets it before
     * each request so the reply is routed to getSubSettings.
     */
    public final int API_SUB_SETTINGS = 1;
    public int API_TYPE = 1;
    /**
     * Rebuilt on each parsed reply, one ControllerSettingsMenu per data entry, in the order the
     * server sent them.
     */
    public static ArrayList<ControllerSettingsMenu> mMenuList;
    String mFinalMenuItem = "", subUser;
    /**
     * TYPE records the last tile type sent; mReferenceId is overwritten by each parsed entry and
     * ends as the last entry's reference id.
     */
    int mFinalMenuId = 59, TYPE = 0, mReferenceId = 2, mMenuId;
    ServiceConnector mServiceConnector;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agri_irrigation);

        // Views must be bound before getMenuDetails, because its offline branch hides lin_menu and
        // writes to txt_error.
        initViews();
        // mMenuId must be read before the request task starts, since doInBackground sends it; a
        // missing extra gives 0.
        getIntents();
        getMenuDetails();
    }

    private void getMenuDetails() {
        // Missing preferences fall back to "0" for the user, controller and shared user ids, and
        // these values go into the request unchanged.
        mUserId = PreferenceConnector.readString(Agri_Irrigation_Menu.this, "user_id", "0");
        mControllerId = PreferenceConnector.readString(Agri_Irrigation_Menu.this, "controllerId", "0");
        subUser = PreferenceConnector.readString(this, "shareUserId", "0");
        mServiceConnector = new ServiceConnector();
        // Registering this activity is what lets the connector deliver its reply to
        // callbackReturn, so it must happen before getFinalMenu starts the task.
        mServiceConnector.registerCallback(Agri_Irrigation_Menu.this);
        mConnectionDetector = new ConnectionDetector(Agri_Irrigation_Menu.this);

        getFinalMenu(0);
    }

    private void initViews() {
        img_time_based = (LinearLayout) findViewById(R.id.ll_time_based);
        img_flow_based = (LinearLayout) findViewById(R.id.ll_flow_based);
        img_mois_level = (LinearLayout) findViewById(R.id.ll_moisture_level_settings);
        img_water_level = (LinearLayout) findViewById(R.id.ll_water_level);
        img_time_fer = (LinearLayout) findViewById(R.id.ll_time_based_fertilizer);
        img_flow_fer = (LinearLayout) findViewById(R.id.ll_flow_based_fertilizer);
        img_pro_common = (LinearLayout) findViewById(R.id.ll_common_setting);
        img_stand_alone = (LinearLayout) findViewById(R.id.ll_standalone);
        img_drip_common = (LinearLayout) findViewById(R.id.ll_drip_common_setting);
        img_common_cali = (LinearLayout) findViewById(R.id.ll_common_calibration);
        img_change_form = (LinearLayout) findViewById(R.id.ll_change_from);
        img_adjust_per = (LinearLayout) findViewById(R.id.ll_adjust_percentage);

        txt_error = (AppCompatTextView) findViewById(R.id.txt_error_agri_menu);
        cancel = (Button) findViewById(R.id.btn_cancel);
        lin_menu = (LinearLayout) findViewById(R.id.lin_agri_menu);



        ic_back_press = (ImageView) findViewById(R.id.ic_agri_irrigation_back);
        ic_back_press.setOnClickListener(this);


        img_time_based.setOnClickListener(this);
        img_flow_based.setOnClickListener(this);
        img_mois_level.setOnClickListener(this);
        img_water_level.setOnClickListener(this);
        img_time_fer.setOnClickListener(this);
        img_flow_fer.setOnClickListener(this);
        img_pro_common.setOnClickListener(this);
        img_stand_alone.setOnClickListener(this);
        img_drip_common.setOnClickListener(this);
        img_common_cali.setOnClickListener(this);
        img_change_form.setOnClickListener(this);
        img_adjust_per.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * Checks connectivity once; only when connected is the request started, otherwise the tiles
     * are hidden and the error text is shown, with no retry.
     */
    private void getFinalMenu(int menuId) {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();

        if (isInternetPresent) {
            // A new task instance is needed each time, since an AsyncTask can execute only once.
            new GetControllerSettings().execute();
        } else {
            new AlertDialogView(Agri_Irrigation_Menu.this, getString(R.string.warning), getString(R.string.server_error)).show();
            lin_menu.setVisibility(View.GONE);
            txt_error.setVisibility(View.VISIBLE);
            txt_error.setText("Please check your internet connection!");
        }
    }

    private void getIntents() {
        mMenuId = getIntent().getIntExtra("menu_id", 0);
    }

    @Override
    public void callbackReturn(String result) {
        // Replies are ignored unless the pending request type is the sub-settings one.
        if (API_TYPE == API_SUB_SETTINGS) {
            getSubSettings(result);
        }
    }

    /**
     * The back arrow and cancel both close the screen. The six typed tiles share three target
     * screens and are told apart by the "type" extra: time 1 and flow 2 go to CommonDetailsLayout,
     * moisture 3 and water level 4 to CommonMoistureWat, and time fertilizer 5 and flow fertilizer
     * 6 to CommonTimeFer. The remaining tiles open their own screens with no extras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_agri_irrigation_back:
                finish();
                break;
            case R.id.btn_cancel:
                finish();
                break;

            case R.id.ll_change_from:
                startActivity(new Intent(Agri_Irrigation_Menu.this, ChangeFrom.class));
                break;

            case R.id.ll_adjust_percentage:
                startActivity(new Intent(Agri_Irrigation_Menu.this, AdjustPercentage.class));
                break;

            case R.id.ll_standalone:
                startActivity(new Intent(Agri_Irrigation_Menu.this, Standalone.class));
                break;

            case R.id.ll_drip_common_setting:
                startActivity(new Intent(Agri_Irrigation_Menu.this, DripCommonSetting.class));
                break;

            case R.id.ll_common_setting:
                startActivity(new Intent(Agri_Irrigation_Menu.this, ProgramCommonSetting.class));
                break;

            case R.id.ll_common_calibration:
                startActivity(new Intent(Agri_Irrigation_Menu.this, CommonCalibration.class));
                break;

            case R.id.ll_time_based:
                TYPE = 1;
                Intent intent = new Intent(Agri_Irrigation_Menu.this, CommonDetailsLayout.class);
                intent.putExtra("type", TYPE);
                startActivity(intent);
                break;

            case R.id.ll_flow_based:
                TYPE = 2;
                Intent intent2 = new Intent(Agri_Irrigation_Menu.this, CommonDetailsLayout.class);
                intent2.putExtra("type", TYPE);
                startActivity(intent2);
                break;

            case R.id.ll_moisture_level_settings:
                TYPE = 3;
                Intent intent3 = new Intent(Agri_Irrigation_Menu.this, CommonMoistureWat.class);
                intent3.putExtra("type", TYPE);
                startActivity(intent3);
                break;

            case R.id.ll_water_level:
                TYPE = 4;
                Intent intent4 = new Intent(Agri_Irrigation_Menu.this, CommonMoistureWat.class);
                intent4.putExtra("type", TYPE);
                startActivity(intent4);
                break;

            case R.id.ll_flow_based_fertilizer:
                // Flow-based fertilizer sends 6 and time-based sends 5, although the cases appear
                // in the opposite order.
                TYPE = 6;
                Intent int2 = new Intent(Agri_Irrigation_Menu.this, CommonTimeFer.class);
                int2.putExtra("type", TYPE);
                startActivity(int2);
                break;

            case R.id.ll_time_based_fertilizer:
                TYPE = 5;
                Intent intent5 = new Intent(Agri_Irrigation_Menu.this, CommonTimeFer.class);
                intent5.putExtra("type", TYPE);
                startActivity(intent5);
                break;

        }
    }

    /**
     * Parses the server reply, expecting a code and a message and, for code 200, a data array
     * whose objects each carry the nine fields copied into ControllerSettingsMenu. Every outcome
     * dismisses the progress dialog shown in onPreExecute, so that dialog must exist before this
     * runs.
     */
    private void getSubSettings(String result) {
        StartApplication mStartApplication = new StartApplication();

        try {
            JSONObject jsonMainNode = new JSONObject(result);
            int status = jsonMainNode.getInt(mStartApplication.code);
            String message = jsonMainNode.getString(mStartApplication.message);

            // The list is replaced before the status is checked. A non-200 reply leaves it empty,
            // and a failure part way through the loop leaves only the entries read so far.
            mMenuList = new ArrayList<ControllerSettingsMenu>();
            switch (status) {
                case 200:
                    mProgressDialog.dismiss();
                    mMenuList.clear();
                    mJSONData = jsonMainNode.getJSONArray(mStartApplication.data);
                    for (int i = 0; i < mJSONData.length(); i++) {
                        // Most fields are read with get(...).toString(), so numeric JSON values
                        // become strings such as "267"; menuItem alone uses getString. A missing
                        // key throws JSONException and stops the loop.
                        String menuSettingsId = mJSONData.getJSONObject(i).get(mStartApplication.menuSettingId).toString();
                        String reference_id = mJSONData.getJSONObject(i).get(mStartApplication.referenceId).toString();
                        String menu_item = mJSONData.getJSONObject(i).getString(mStartApplication.menuItem);
                        String template_type = mJSONData.getJSONObject(i).get(mStartApplication.templateType).toString();
                        String template_json = mJSONData.getJSONObject(i).get(mStartApplication.templateJson).toString();
                        String sub_menu_count = mJSONData.getJSONObject(i).get(mStartApplication.subMenuCount).toString();
                        String hidden_flag = mJSONData.getJSONObject(i).get(mStartApplication.hiddenFlag).toString();
                        String send_data = mJSONData.getJSONObject(i).get(mStartApplication.sendData).toString();
                        String program_id = mJSONData.getJSONObject(i).get(mStartApplication.programId).toString();


                        if (menuSettingsId.equals("267")) {
                        } else if (menuSettingsId.equals("268")) {
                        }

                        // With three entries whose reference ids are 2, 5 and 7, mReferenceId ends
                        // as 7.
                        mReferenceId = Integer.valueOf(reference_id);

                        ControllerSettingsMenu mControllerSettingsMenu =
                                new ControllerSettingsMenu(menuSettingsId, reference_id,
                                        menu_item, template_type, template_json, sub_menu_count, hidden_flag, send_data, program_id);

                        mMenuList.add(mControllerSettingsMenu);
                    }

                    mMenuList.size();

                    break;
                case 502:
                    mProgressDialog.dismiss();
                    break;
                default:
                    mProgressDialog.dismiss();
                    break;
            }
        } catch (JSONException e) {
            // A malformed reply or a missing key lands here; the dialog is dismissed and the tiles
            // stay as they are.
            mProgressDialog.dismiss();
        }
    }

    /**
     * Sends the sub-settings request off the UI thread. It has no onPostExecute, so the result
     * reaches the activity only through callbackReturn.
     */
    private class GetControllerSettings extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background call, so that callbackReturn can route
            // the reply.
            API_TYPE = API_SUB_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(Agri_Irrigation_Menu.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            // Sends mMenuId from the intent together with the ids read from preferences.
            mServiceConnector.getMenuForSettings(mUserId, subUser, mControllerId, mMenuId);
            return null;
        }
    }


}
