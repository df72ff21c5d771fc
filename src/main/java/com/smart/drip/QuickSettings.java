/*
 * Shows a menu of quick-setting tiles for the current controller and opens the matching setup
 * screen when a tile is tapped. On creation it reads the intent extras, binds the tiles, loads the
 * stored user, controller and shared-user ids, and registers itself as the ServiceConnector
 * callback. Then, if a connection is present, it starts a background request for the settings
 * menu. The reply comes back through callbackReturn, which uses API_TYPE to route it to
 * getSubSettings. That method fills the static mMenuList and mJSONData from the JSON and closes
 * the progress dialog that the request opened.
 */
package com.smart.drip;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class QuickSettings extends AppCompatActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    LinearLayout time_based,flow_based,fertlizer,program_select,valve_onoff,standalone,pro_common;
    LinearLayout change_form,adjust_per;
    ImageView ic_back_press;
    /**
     * Tags the request in flight so callbackReturn knows how to parse the reply; it is set in
     * GetControllerSettings.onPreExecute before the request is sent.
     */
    public int API_TYPE = 1;
    public final int API_SUB_SETTINGS = 1;
    ProgressDialog mProgressDialog;
    /**
     * TYPE holds the mode code passed as the "type" extra to the next screen; the last tile tapped
     * decides its value.
     */
    int mMenuId,TYPE = 0;
    String mUserId, mControllerId, subUser,simNumber;
    boolean isInternetPresent = false;
    String mFinalMenuItem = "";
    int mFinalMenuId = 59;
    /**
     * Starts at 2; after a successful reply it holds the referenceId of the last menu entry
     * parsed.
     */
    int mReferenceId = 2;
    /**
     * Rebuilt on every reply to the settings request. Being public static, it outlives this
     * activity and can be reached through the class.
     */
    public static ArrayList<ControllerSettingsMenu> mMenuList;
    AppCompatTextView txt_error;
    LinearLayout ll_menu;
    public static JSONArray mJSONData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quicksettings);
        getIntents();
        initViews();
        // Runs after initViews because the offline branch of getFinalMenu hides ll_menu and writes
        // to txt_error, which must already be bound.
        getMenuDetails();
    }

    /**
     * Missing preferences fall back to "0". The callback is registered before getFinalMenu starts
     * the request, so the reply has a listener to reach.
     */
    private void getMenuDetails() {
        mUserId = PreferenceConnector.readString(QuickSettings.this,
                "user_id", "0");

        mControllerId = PreferenceConnector.readString(QuickSettings.this,
                "controllerId",
                "0");

        subUser = PreferenceConnector.readString(QuickSettings.this,
                "shareUserId",
                "0");
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(QuickSettings.this);
        mConnectionDetector = new ConnectionDetector(this);
        getFinalMenu(0);
    }

    /**
     * Every tile and the back icon share this activity as their click listener; onClick tells them
     * apart by view id.
     */
    private void initViews() {
        time_based = (LinearLayout) findViewById(R.id.ll_time_based);
        flow_based = (LinearLayout) findViewById(R.id.ll_flow_based);
        program_select = (LinearLayout) findViewById(R.id.ll_program_select);
        fertlizer = (LinearLayout) findViewById(R.id.ll_fertilizer);
        valve_onoff = (LinearLayout) findViewById(R.id.ll_valve_onoff);
        standalone = (LinearLayout) findViewById(R.id.ll_standalone);
        pro_common = (LinearLayout) findViewById(R.id.ll_common_setting);
        change_form = (LinearLayout) findViewById(R.id.ll_change_from);
        adjust_per = (LinearLayout) findViewById(R.id.ll_adjust_percentage);
        txt_error = (AppCompatTextView) findViewById(R.id.txt_error_quick_menu);
        ll_menu = (LinearLayout) findViewById(R.id.ll_quick_menu);
        ic_back_press = (ImageView) findViewById(R.id.ic_agri_irrigation_back);

        ic_back_press.setOnClickListener(this);
        time_based.setOnClickListener(this);
        flow_based.setOnClickListener(this);
        fertlizer.setOnClickListener(this);
        program_select.setOnClickListener(this);
        valve_onoff.setOnClickListener(this);
        standalone.setOnClickListener(this);
        pro_common.setOnClickListener(this);
        change_form.setOnClickListener(this);
        adjust_per.setOnClickListener(this);
    }

    /**
     * When no connection is present, no request is made. A warning dialog is shown and the tile
     * menu is swapped for an inline error text, which stays until the activity is recreated.
     */
    private void getFinalMenu(int id) {

        isInternetPresent = mConnectionDetector.isConnectingToInternet();

        if (isInternetPresent) {
            new GetControllerSettings().execute();

        } else {

            AlertDialogView alert = new AlertDialogView(QuickSettings.this, getString(R.string.warning), getString(R.string.server_error));
            alert.show();

            ll_menu.setVisibility(View.GONE);
            txt_error.setVisibility(View.VISIBLE);
            txt_error.setText("Please check your internet connection!");

        }
    }
    /**
     * menu_id defaults to 0. sim_number is null if the extra is absent, and it is only passed on
     * to CommonSettings.
     */
    private void getIntents() {
        Intent intent = getIntent();
        mMenuId = intent.getIntExtra("menu_id", 0);
        simNumber = intent.getStringExtra("sim_number");
    }

    /**
     * Replies are dropped unless API_TYPE still equals API_SUB_SETTINGS, the only request type
     * this screen sends.
     */
    @Override
    public void callbackReturn(String result) {
        if (API_TYPE == API_SUB_SETTINGS) {
            getSubSettings(result);
        }
    }

    @Override
    public void onClick(View v) {
        // Any exception thrown while building or starting an intent is printed, and the tap has no
        // other effect.
        try {
            switch (v.getId()) {
                case R.id.ll_time_based:
                    // Codes used here: 1 time based, 2 flow based, 3 program select and 4 valve
                    // on/off. Standalone sets 5 but sends no extra. The fertilizer dialog sends 5
                    // or 6 to TimeFlowBasedFert.
                    TYPE = 1;
                    Intent time_intent = new Intent(this,TimeFlow.class);
                    time_intent.putExtra("type",TYPE);
                    startActivity(time_intent);
                    break;
                case R.id.ll_flow_based:
                    TYPE = 2;
                    Intent flow_intent = new Intent(this,TimeFlow.class);
                    flow_intent.putExtra("type",TYPE);
                    startActivity(flow_intent);
                    break;
                case R.id.ll_flow_based_fertilizer:
                    TYPE = 6;
                    Intent flow_fert_intent = new Intent(this,TimeFlowBasedFert.class);
                    flow_fert_intent.putExtra("type",TYPE);
                    startActivity(flow_fert_intent);
                    break;
                case R.id.ll_fertilizer:
                    showMoreOptionDialog();
                    break;
                case R.id.ll_program_select:
                    TYPE = 3;
                    Intent progselect_intent = new Intent(this,ProgramSelect.class);
                    progselect_intent.putExtra("type",TYPE);
                    startActivity(progselect_intent);
                    break;
                case R.id.ll_valve_onoff:
                    TYPE = 4;
                    Intent valve_intent = new Intent(this,ValveOnOff.class);
                    valve_intent.putExtra("type",TYPE);
                    startActivity(valve_intent);
                    break;
                case R.id.ll_common_setting:
                    Intent c_intent = new Intent(this,CommonSettings.class);
                    c_intent.putExtra("sim_number",simNumber);
                    startActivity(c_intent);
                    // Finishing after the launch removes this screen from the back stack, so going
                    // back from CommonSettings skips it. No other tile does this.
                    finish();
                    break;
                case R.id.ll_standalone:
                    TYPE = 5;
                    Intent standalone_intent = new Intent(this,Standalone.class);
                    startActivity(standalone_intent);
                    break;
                case R.id.ic_agri_irrigation_back:
                    finish();
                    break;
                case R.id.ll_change_from:
                    Intent changefrom_intent = new Intent(this,ChangeFrom.class);
                    startActivity(changefrom_intent);
                    break;
                case R.id.ll_adjust_percentage:
                    Intent adjust_intent = new Intent(this,AdjustPercentQuick.class);
                    startActivity(adjust_intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * The option listeners do not dismiss the dialog, so it is still showing when the user returns
     * from the launched screen. Only the close text dismisses it.
     */
    public void showMoreOptionDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_quickfertlizer);

        final LinearLayout time_based_fst = (LinearLayout) dialog.findViewById(R.id.time_based_fertilizer);
        final LinearLayout flow_based_fst = (LinearLayout) dialog.findViewById(R.id.flow_based_fertilizer);
        final LinearLayout fert_on_off = (LinearLayout) dialog.findViewById(R.id.fertilizer_onoff);
        TextView txt_close = (TextView)dialog.findViewById(R.id.tv_close);
        time_based_fst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Time based and flow based fertilizer open the same TimeFlowBasedFert screen, and
                // only the type extra (5 or 6) tells them apart.
                TYPE = 5;
                Intent time_intent = new Intent(QuickSettings.this,TimeFlowBasedFert.class);
                time_intent.putExtra("type",TYPE);
                startActivity(time_intent);
            }
        });
        flow_based_fst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TYPE = 6;
                Intent flow_intent = new Intent(QuickSettings.this,TimeFlowBasedFert.class);
                flow_intent.putExtra("type",TYPE);
                startActivity(flow_intent);
            }
        });
        fert_on_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fertlizer_intent = new Intent(QuickSettings.this,FertilizerOnOff.class);
                startActivity(fertlizer_intent);
            }
        });

        txt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Parses the reply as an object with code, message and data keys named by StartApplication.
     * The message value is not used, but getString still throws if it is missing, which lands in
     * the catch. Each path, including a parse failure, dismisses the progress dialog. Only code
     * 200 fills the list; any other code leaves mMenuList empty.
     */
    private void getSubSettings(String result) {
        StartApplication app = new StartApplication();
        try {
            int code;
            JSONObject json = new JSONObject(result);
            code = json.getInt(app.code);
            json.getString(app.message);
            // A new list is made per reply, so mMenuList holds entries from only the latest
            // response.
            mMenuList = new ArrayList<>();
            if (code == 200) {
                mProgressDialog.dismiss();

                mMenuList.clear();
                mJSONData = json.getJSONArray(app.data);

                for (int i = 0; i < mJSONData.length(); i++) {
                    String menuSettingId = "";
                    String referenceId = "";
                    String menuItem = "";
                    String templateType = "";
                    String templateJson = "";
                    String subMenuCount = "";
                    String hiddenFlag = "";
                    String sendData = "";
                    String programId = "";

                    // Every field except menuItem is read with get().toString(), so a number or a
                    // string in the JSON both become text; for example, 12 becomes "12".
                    menuSettingId = mJSONData.getJSONObject(i).get(app.menuSettingId).toString();
                    referenceId = mJSONData.getJSONObject(i).get(app.referenceId).toString();
                    menuItem = mJSONData.getJSONObject(i).getString(app.menuItem);
                    templateType = mJSONData.getJSONObject(i).get(app.templateType).toString();
                    templateJson = mJSONData.getJSONObject(i).get(app.templateJson).toString();
                    subMenuCount = mJSONData.getJSONObject(i).get(app.subMenuCount).toString();
                    hiddenFlag = mJSONData.getJSONObject(i).get(app.hiddenFlag).toString();
                    sendData = mJSONData.getJSONObject(i).get(app.sendData).toString();
                    programId = mJSONData.getJSONObject(i).get(app.programId).toString();

                    // Overwritten on each pass. For entries whose referenceId values are "2", "2"
                    // and "5", it ends as 5.
                    mReferenceId = Integer.valueOf(referenceId);
                    mMenuList.add(new ControllerSettingsMenu(menuSettingId, referenceId, menuItem, templateType, templateJson,
                            subMenuCount, hiddenFlag, sendData, programId));
                }


            } else if (code == 502) {

                mProgressDialog.dismiss();
            } else {
                mProgressDialog.dismiss();
            }

        } catch (JSONException e) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * onPreExecute runs before the request, so API_TYPE is set and the progress dialog is showing
     * by the time the reply can arrive. getSubSettings is what closes the dialog.
     */
    private class GetControllerSettings extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SUB_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(QuickSettings.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... commands) {
            // The reply is not returned from here; ServiceConnector passes it to callbackReturn.
            // The result of doInBackground is always null.
            mServiceConnector.getMenuForSettings(mUserId, subUser,
                    mControllerId, 2);
            return null;
        }
    }
}
