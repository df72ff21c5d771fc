/*
 * Shows six program buttons and, when one is picked, loads that program's settings menu from the
 * server and swaps in a ViewTypeAdjustper fragment for adjusting it. Each button tap disables and
 * highlights that button and re-enables the others. It stores a main settings id taken from
 * Agri_Irrigation_Menu.mMenuList and a fixed reference id and final menu id, then starts a delayed
 * step 300 ms later. That step runs GetControllerMenu and commits the fragment with these values
 * as arguments. GetControllerMenu switches API_TYPE to API_SUB_SETTINGS before its request, so
 * callbackReturn passes the server reply to getSubSettings, which fills mMenuListUnHide and the
 * static mJSONData. The first button is clicked automatically once its view is laid out.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.smart.drip.fragment.ViewTypeAdjustper;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.ControllerSettingsMenu;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;
import com.smart.drip.widgets.BoldButton;
import com.smart.drip.widgets.BoldTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the ServiceConnector callback target and as the click listener for the back
 * icon and all six program buttons.
 */
public class AdjustPercentage extends AppCompatActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    SharedPreferences sharedpreferences;
    ConnectionDetector mConnectionDetector;
    String sendData;
    /**
     * Starts at 1, so callbackReturn ignores replies until GetControllerMenu sets it to
     * API_SUB_SETTINGS; nothing shown sets it back afterwards.
     */
    public int API_TYPE = 1;
    public final int API_SUB_SETTINGS = 2;
    public static String data;
    ProgressDialog mProgressDialog;
    /**
     * TYPE comes from the "type" intent extra (0 when absent); mMenuId is the selected program's
     * main settings id and is what GetControllerMenu sends to the server.
     */
    int TYPE = 0,mMenuId;
    /**
     * Fixed per button and read later by the delayed runnable, which passes it to the fragment as
     * a string under "referenceid".
     */
    private int mReferenceId;
    /**
     * Paired with mReferenceId per button and passed to the fragment under "finalmenuid".
     */
    private int mFinalMenuId;
    private String mUserId;
    private String mControllerId;
    private String subUser;
    ServiceConnector mServiceConnector;
    ImageView img_back;
    BoldTextView txt_header;
    /**
     * Static, so each new instance's init overwrites these with its own views; the last created
     * activity's buttons are the ones referenced.
     */
    public static BoldButton btn_one, btn_two, btn_thr, btn_four, btn_five, btn_six;
    /**
     * Holds only the entries whose hiddenFlag is "1", rebuilt from scratch on each reply with code
     * 200.
     */
    ArrayList<ControllerSettingsMenu> mMenuListUnHide;
    /**
     * Static copy of the full data array from the last reply with code 200, including entries that
     * were not added to mMenuListUnHide.
     */
    public static JSONArray mJSONData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The callback is registered before init runs, so it is in place before the first
        // auto-click can start a request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_percentage);
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);

        mMenuListUnHide = new ArrayList<>();
        // Each preference falls back to "0" when its key has never been written; these three
        // values are sent with every menu request.
        mUserId = PreferenceConnector.readString(this, "user_id", "0");
        mControllerId = PreferenceConnector.readString(this, "controllerId", "0");
        subUser = PreferenceConnector.readString(this, "shareUserId", "0");

        // This separate preference file is read in each click handler under "Key_data".
        sharedpreferences = getSharedPreferences("SharedPreference", MODE_PRIVATE);
        init();
    }

    /**
     * Binds the header, back icon and six program buttons, shows the loading dialog and queues the
     * automatic selection of the first program.
     */
    private void init() {
        img_back = (ImageView) findViewById(R.id.iv_com_moi_wat_back_icon);
        img_back.setOnClickListener(this);
        txt_header = (BoldTextView) findViewById(R.id.com_moi_wat_header);
        btn_one = (BoldButton) findViewById(R.id.com_btn_prog1);
        btn_two = (BoldButton) findViewById(R.id.com_btn_prog2);
        btn_thr = (BoldButton) findViewById(R.id.com_btn_prog3);
        btn_four = (BoldButton) findViewById(R.id.com_btn_prog4);
        btn_five = (BoldButton) findViewById(R.id.com_btn_prog5);
        btn_six = (BoldButton) findViewById(R.id.com_btn_prog6);

        // The dialog shown here is dismissed by the runnable posted on btn_one below, so it stays
        // up only until the first layout pass.
        mProgressDialog = ProgressUtil.showDialog(this, getResources().getString(R.string.loading_message));
        mProgressDialog.setCancelable(true);

        btn_one.setOnClickListener(this);
        // Select the first program once the button is laid out
        btn_one.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                // performClick runs onClick with btn_one, which starts the same load as a real
                // tap; setPressed afterwards only adds the pressed visual state.
                btn_one.performClick();
                btn_one.setPressed(true);
            }
        });
        btn_two.setOnClickListener(this);
        btn_thr.setOnClickListener(this);
        btn_four.setOnClickListener(this);
        btn_five.setOnClickListener(this);
        btn_six.setOnClickListener(this);


        // Defaults to 0 when the starting intent has no "type" extra.
        TYPE = getIntent().getIntExtra("type", 0);

        txt_header.setText("Adjust Percentage");
    }

    /**
     * Only acts when API_TYPE equals API_SUB_SETTINGS (2); because it is never reset, every reply
     * that arrives after the first GetControllerMenu run is parsed here.
     */
    @Override
    public void callbackReturn(String responce) {
        if (API_TYPE == API_SUB_SETTINGS) {
            getSubSettings(responce);
        }
    }

    /**
     * Parses a JSON reply of the form {code, message, data[]} using the key names held in
     * StartApplication. When code is not 200, mMenuListUnHide and mJSONData keep their previous
     * contents. A JSONException, such as a missing key in any entry, ends the parse silently,
     * leaving only the entries added before that point.
     */
    private void getSubSettings(String mResponseData) {

        String menuSettingId, subMenuCount, templateType, referenceId, menuItem, templateJson, programId, sendData, hiddenFlag;
        JSONObject jb;
        int code;
        StartApplication info = new StartApplication();
        String msg;
        try {
            jb = new JSONObject(mResponseData);
            // getInt throws JSONException if the code key is absent or not numeric, so nothing
            // below runs in that case.
            code = jb.getInt(info.code);
            msg = jb.getString(info.message);

            if (code == 200) {
                // Cleared only after a 200 reply, so a failed reply leaves the earlier list in
                // place.
                mMenuListUnHide.clear();
                mJSONData = jb.getJSONArray(info.data);
                for (int i = 0; i < mJSONData.length(); i++) {

                    // get(...).toString() turns numeric or string JSON values into text, e.g. a
                    // numeric 267 becomes "267"; menuItem alone uses getString.
                    menuSettingId = mJSONData.getJSONObject(i).get(info.menuSettingId).toString();

                    referenceId = mJSONData.getJSONObject(i).get(info.referenceId).toString();

                    menuItem = mJSONData.getJSONObject(i).getString(info.menuItem);

                    templateType = mJSONData.getJSONObject(i).get(info.templateType).toString();

                    templateJson = mJSONData.getJSONObject(i).get(info.templateJson).toString();

                    subMenuCount = mJSONData.getJSONObject(i).get(info.subMenuCount).toString();

                    hiddenFlag = mJSONData.getJSONObject(i).get(info.hiddenFlag).toString();
                    sendData = mJSONData.getJSONObject(i).get(info.sendData).toString();

                    programId = mJSONData.getJSONObject(i).get(info.programId).toString();

                    if (menuSettingId.equals("267")) {
                    }
                    if (menuSettingId.equals("268")) {
                    }
                    // This is parsed for every entry and kept local to the loop. The button
                    // handlers set mReferenceId to their own fixed value instead.
                    int entryReferenceId = Integer.valueOf(referenceId);
                    // Only entries flagged "1" are listed
                    if (hiddenFlag.equals("1")) {
                        // Arguments go in the order the ControllerSettingsMenu constructor takes
                        // them; every field stays as the string read above.
                        ControllerSettingsMenu menu = new ControllerSettingsMenu(menuSettingId, referenceId, menuItem,
                                templateType, templateJson, subMenuCount, hiddenFlag, sendData, programId);
                        mMenuListUnHide.add(menu);
                    }
                }

                int mSize = mMenuListUnHide.size();
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Handles the back icon and the six program buttons. Each program case follows the same steps
     * with its own list index and ids. The fragment slot is a one-element array so the anonymous
     * Runnable can assign into it, since captured locals must be effectively final.
     */
    @Override
    public void onClick(View view) {
        final Fragment[] fragment = {null};
        int viewid = view.getId();
        switch (viewid) {
            case R.id.iv_com_moi_wat_back_icon:
                finish();
                break;
            case R.id.com_btn_prog1:
                // Disabling the chosen button stops a second tap on it from starting another load
                // while leaving the other five selectable.
                btn_one.setEnabled(false);
                btn_two.setEnabled(true);
                btn_thr.setEnabled(true);
                btn_four.setEnabled(true);
                btn_five.setEnabled(true);
                btn_six.setEnabled(true);
                // Button n reads list index n-1 (0 to 5), so Agri_Irrigation_Menu.mMenuList must
                // hold at least six entries with numeric main settings ids, or get or parseInt
                // throws here.
                mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(0).getmMainSettingsId());
                // Worked values per button: 1 → 66/183, 2 → 72/191, 3 → 78/199, 4 → 84/207, 5 →
                // 90/215, 6 → 96/223, so each step adds 6 to the reference id and 8 to the final
                // menu id.
                mReferenceId = 66;
                mFinalMenuId = 183;

                // Covers the case where the loading dialog from init is still up when this case
                // runs.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Load the settings menu and show the adjust view for this program
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // GetControllerMenu reads mMenuId on its worker thread, so it sends
                        // whatever value the field holds at that moment, not necessarily the one
                        // set in this case.
                        new GetControllerMenu().execute();
                        fragment[0] = new ViewTypeAdjustper();

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Bundle args = new Bundle();
                        String sharevalue = sharedpreferences.getString("Key_data", null);
                        // Program id and name come from the same list index as mMenuId, so the
                        // fragment and the request refer to the same program.
                        String value2 = Agri_Irrigation_Menu.mMenuList.get(0).getmProgramId();
                        args.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(0).getmMenuItem());
                        args.putString("pro_id", value2);
                        // mReferenceId is read when the delayed runnable runs, not when the button
                        // is tapped. Any write in the meantime wins, such as another button tap
                        // within 300 ms.
                        args.putString("referenceid", String.valueOf(mReferenceId));
                        args.putString("finalmenuid", String.valueOf(mFinalMenuId));
                        fragment[0].setArguments(args);
                        ft.replace(R.id.com_fragment_view, fragment[0]);
                        // Each tap pushes a back stack entry, so repeated selections stack up
                        // replaced fragments.
                        ft.addToBackStack(null);
                        // commitAllowingStateLoss avoids the exception a plain commit throws if
                        // the activity's state was saved during the 300 ms delay.
                        ft.commitAllowingStateLoss();

                    }
                }, 300);

                // Transparent background marks the selected program; the other five get the
                // btn_unselect colour.
                btn_one.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                // Second dismiss is a no-op when the dialog is already gone.
                mProgressDialog.dismiss();
                break;
            case R.id.com_btn_prog2:
                btn_one.setEnabled(true);
                btn_two.setEnabled(false);
                btn_thr.setEnabled(true);
                btn_four.setEnabled(true);
                btn_five.setEnabled(true);
                btn_six.setEnabled(true);

                // Same flow as the first button, using list index 1 and ids 72/191.
                mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(1).getmMainSettingsId());
                mReferenceId = 72;
                mFinalMenuId = 191;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GetControllerMenu().execute();
                        fragment[0] = new ViewTypeAdjustper();

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Bundle args = new Bundle();
                        String sharevalue = sharedpreferences.getString("Key_data", null);
                        String value2 = Agri_Irrigation_Menu.mMenuList.get(1).getmProgramId();
                        args.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(1).getmMenuItem());
                        args.putString("pro_id", value2);
                        args.putString("referenceid", String.valueOf(mReferenceId));
                        args.putString("finalmenuid", String.valueOf(mFinalMenuId));
                        fragment[0].setArguments(args);
                        ft.replace(R.id.com_fragment_view, fragment[0]);
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    }
                }, 300);

                btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));

                break;
            case R.id.com_btn_prog3:
                btn_one.setEnabled(true);
                btn_two.setEnabled(true);
                btn_thr.setEnabled(false);
                btn_four.setEnabled(true);
                btn_five.setEnabled(true);
                btn_six.setEnabled(true);

                // Same flow using list index 2 and ids 78/199.
                mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(2).getmMainSettingsId());
                mReferenceId = 78;
                mFinalMenuId = 199;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GetControllerMenu().execute();
                        fragment[0] = new ViewTypeAdjustper();

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Bundle args = new Bundle();
                        String sharevalue = sharedpreferences.getString("Key_data", null);
                        String value2 = Agri_Irrigation_Menu.mMenuList.get(2).getmProgramId();
                        args.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(2).getmMenuItem());
                        args.putString("pro_id", value2);
                        args.putString("referenceid", String.valueOf(mReferenceId));
                        args.putString("finalmenuid", String.valueOf(mFinalMenuId));
                        fragment[0].setArguments(args);
                        ft.replace(R.id.com_fragment_view, fragment[0]);
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    }
                }, 300);
                btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));

                break;
            case R.id.com_btn_prog4:
                btn_one.setEnabled(true);
                btn_two.setEnabled(true);
                btn_thr.setEnabled(true);
                btn_four.setEnabled(false);
                btn_five.setEnabled(true);
                btn_six.setEnabled(true);

                // Same flow using list index 3 and ids 84/207.
                mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(3).getmMainSettingsId());
                mReferenceId = 84;
                mFinalMenuId = 207;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GetControllerMenu().execute();
                        fragment[0] = new ViewTypeAdjustper();

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Bundle args = new Bundle();
                        String sharevalue = sharedpreferences.getString("Key_data", null);
                        String value2 = Agri_Irrigation_Menu.mMenuList.get(3).getmProgramId();
                        args.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(3).getmMenuItem());
                        args.putString("pro_id", value2);
                        args.putString("referenceid", String.valueOf(mReferenceId));
                        args.putString("finalmenuid", String.valueOf(mFinalMenuId));
                        fragment[0].setArguments(args);
                        ft.replace(R.id.com_fragment_view, fragment[0]);
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();

                    }
                }, 300);
                btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                break;
            case R.id.com_btn_prog5:
                btn_one.setEnabled(true);
                btn_two.setEnabled(true);
                btn_thr.setEnabled(true);
                btn_four.setEnabled(true);
                btn_five.setEnabled(false);
                btn_six.setEnabled(true);

                // Same flow using list index 4 and ids 90/215.
                mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(4).getmMainSettingsId());
                mReferenceId = 90;
                mFinalMenuId = 215;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GetControllerMenu().execute();
                        fragment[0] = new ViewTypeAdjustper();

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Bundle args = new Bundle();
                        String sharevalue = sharedpreferences.getString("Key_data", null);
                        String value2 = Agri_Irrigation_Menu.mMenuList.get(4).getmProgramId();
                        args.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(4).getmMenuItem());
                        args.putString("pro_id", value2);
                        args.putString("referenceid", String.valueOf(mReferenceId));
                        args.putString("finalmenuid", String.valueOf(mFinalMenuId));
                        fragment[0].setArguments(args);
                        ft.replace(R.id.com_fragment_view, fragment[0]);
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();

                    }
                }, 300);
                btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                break;
            case R.id.com_btn_prog6:
                btn_one.setEnabled(true);
                btn_two.setEnabled(true);
                btn_thr.setEnabled(true);
                btn_four.setEnabled(true);
                btn_five.setEnabled(true);
                btn_six.setEnabled(false);

                // Same flow using list index 5 and ids 96/223.
                mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(5).getmMainSettingsId());
                mReferenceId = 96;
                mFinalMenuId = 223;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GetControllerMenu().execute();
                        fragment[0] = new ViewTypeAdjustper();

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Bundle args = new Bundle();
                        String sharevalue = sharedpreferences.getString("Key_data", null);
                        String value2 = Agri_Irrigation_Menu.mMenuList.get(5).getmProgramId();
                        args.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(5).getmMenuItem());
                        args.putString("pro_id", value2);
                        args.putString("referenceid", String.valueOf(mReferenceId));
                        args.putString("finalmenuid", String.valueOf(mFinalMenuId));
                        fragment[0].setArguments(args);
                        ft.replace(R.id.com_fragment_view, fragment[0]);
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();

                    }
                }, 300);

                btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                break;
        }
    }

    /**
     * Sends the settings-menu request off the UI thread. The reply reaches callbackReturn through
     * ServiceConnector rather than onPostExecute.
     */
    private class GetControllerMenu extends AsyncTask<String, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set in onPreExecute, which runs before doInBackground, so the flag is already 2 when
            // the request goes out and its reply is routed to getSubSettings.
            API_TYPE = API_SUB_SETTINGS;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Sends the user id, shared-user id, controller id and the selected program's mMenuId.
            mServiceConnector.getMenuForSettings(mUserId, subUser, mControllerId, mMenuId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * super.onBackPressed pops a fragment from the back stack if there is one, but finish() then
     * ends the activity anyway, so back always closes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Saves nothing beyond the default state; the selected program and ids are not kept across
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


}
