/*
 * Shows one of six program screens for the current controller and loads that program's settings
 * from the server. Each of the six buttons picks an entry of Agri_Irrigation_Menu.mMenuList, sets
 * the ids that GetFinalMenu sends, starts that task, queues mStartSubSettings and swaps a
 * FragmentProgramCommon into the content area. ServiceConnector hands replies to callbackReturn,
 * which dispatches on API_TYPE. A final-settings reply is stored under "Key_data" in the
 * "SharedPreference" file, and only after that is GetControllerMenu started to fetch the sub-menu
 * list. API_TYPE, mPendingTask and the id fields are the state shared by the click handler, the
 * two tasks and the callback.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.fragment.FragmentProgramCommon;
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
 * Registers itself with ServiceConnector as the reply callback in onCreate, and is its own click
 * listener for the back icon and all six buttons.
 */
public class ProgramCommonSetting extends AppCompatActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    ImageView img_back;
    BoldTextView txt_header;
    /**
     * Decides how callbackReturn parses the next reply. It starts at 1, the same value as
     * API_FINAL_SETTINGS, and each task's onPreExecute sets it again.
     */
    public int API_TYPE = 1;
    public final int API_FINAL_SETTINGS = 1, API_SUB_SETTINGS = 2;
    /**
     * Static, so all instances share one set of references, and the most recent init call replaces
     * them.
     */
    public static BoldButton btn_one, btn_two, btn_thr, btn_four, btn_five, btn_six;
    ServiceConnector mServiceConnector;
    ArrayList<ControllerSettingsMenu> mMenuListUnHide;
    private String mUserId, mControllerId;
    private String subUser;
    /**
     * mMenuId is the main settings id of the selected list entry, which GetControllerMenu sends.
     * TYPE holds the intent's "type" extra.
     */
    int TYPE = 0, mMenuId;
    /**
     * GetFinalMenu sends this value. onClick sets it to 53 through 58, and getSubSettings
     * overwrites it with each reply entry's referenceId.
     */
    private int mReferenceId;
    public static String data;
    SharedPreferences sharedpreferences;
    /**
     * Holds the last stored final-settings entry as a JSON string, the same text written under
     * "Key_data".
     */
    String sendData;
    /**
     * The final menu id that GetFinalMenu sends: 66 for the first button, rising by 6 per button
     * to 96.
     */
    private int mFinalMenuId;
    ProgressDialog mProgressDialog;
    ConnectionDetector mConnectionDetector;
    /**
     * Static: holds the data array of the latest sub-settings reply and is shared by all
     * instances.
     */
    public static JSONArray mJSONData;
    /**
     * A single slot. A second click before the reply replaces the task, and callbackReturn clears
     * the slot when it posts the task.
     */
    private Runnable mPendingTask;
    /* Started by callbackReturn once the final-settings reply has been handled. */
    private final Runnable mStartSubSettings = new Runnable() {
        // Reads mMenuId only when it runs, so it requests the sub-menu of the most recently
        // clicked button.
        @Override
        public void run() {
            new GetControllerMenu().execute();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_common_setting);
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mMenuListUnHide = new ArrayList<>();
        // Each id falls back to "0" when the preference is missing. All three go into every
        // request sent by the two tasks.
        mUserId = PreferenceConnector.readString(this, "user_id", "0");
        mControllerId = PreferenceConnector.readString(this, "controllerId", "0");
        subUser = PreferenceConnector.readString(ProgramCommonSetting.this, "shareUserId", "0");
        // The private preference file that getFinalSettings writes "Key_data" into and onClick
        // reads it back from.
        sharedpreferences = getSharedPreferences("SharedPreference", Context.MODE_PRIVATE);

        init();
    }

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
        btn_one.setOnClickListener(this);
        // Shown here and dismissed by the runnable posted below, once the view's queue reaches it.
        mProgressDialog = ProgressUtil.showDialog(ProgramCommonSetting.this,
                getResources().getString(R.string.loading_message));
        // Queued on the button's message queue, so it runs after init returns and all six
        // listeners are set. Clicking button one loads the first program on entry, and setPressed
        // keeps it drawn as pressed.
        btn_one.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                btn_one.performClick();
                btn_one.setPressed(true);
            }
        });

        btn_two.setOnClickListener(this);
        btn_thr.setOnClickListener(this);
        btn_four.setOnClickListener(this);
        btn_five.setOnClickListener(this);
        btn_six.setOnClickListener(this);

        // Defaults to 0 when the intent carries no "type" extra.
        TYPE = getIntent().getIntExtra("type", 0);
        txt_header.setText("Program Common Setting");
    }

    @Override
    public void callbackReturn(String result) {
        // Dispatch goes by API_TYPE as it stands when a reply arrives. Both AsyncTasks write it in
        // onPreExecute, which runs on the calling thread inside execute(). A button click starts
        // GetFinalMenu, and GetControllerMenu only once the final-settings reply has been handled
        // here, so API_TYPE matches each reply.
        switch (API_TYPE) {
            case API_FINAL_SETTINGS:
                getFinalSettings(result, 0);
                // The task is taken and the slot cleared before posting, so each queued task runs
                // at most once even if another final-settings reply arrives.
                Runnable task = mPendingTask;
                mPendingTask = null;
                if (task != null) {
                    // Posting to the main looper runs the task on the UI thread whatever thread
                    // delivered the reply, and AsyncTask.execute is then called from there.
                    new Handler(Looper.getMainLooper()).post(task);
                }
                break;
            // A sub-settings reply only refills the hidden-flag list and mJSONData; nothing is
            // queued after it.
            case API_SUB_SETTINGS:
                getSubSettings(result);
                break;
        }
    }

    /* Keeps the task until the final-settings reply has been handled. */
    private void postAfterFinalSettings(Runnable task) {
        // Overwrites any task still waiting. callbackReturn posts and clears whatever is here
        // after the next final-settings reply.
        mPendingTask = task;
    }

    // Start ---------------------- WebCall Response ------------------------

    private void getFinalSettings(String rawData, int position) {
        // StartApplication supplies the JSON key names used for every field read below.
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject mRootObject = new JSONObject(rawData);
            // getInt and getString throw JSONException when a key is missing or has the wrong
            // type, so such a reply goes to the catch and shows no dialog.
            int code = mRootObject.getInt(mStartApplication.code);
            String message = mRootObject.getString(mStartApplication.message);
            // Only code 200 stores data. Every other code, 502 included, shows the reply's message
            // in a warning dialog.
            if (code == 200) {

                JSONArray mJSONArrayData = mRootObject.getJSONArray(mStartApplication.data);
                // position selects the array entry. callbackReturn always passes 0, so only the
                // first entry is kept, and an empty array throws JSONException.
                JSONObject mJsonObject = mJSONArrayData.getJSONObject(position);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                sendData = mJsonObject.toString();
                editor.putString("Key_data", sendData);
                // commit writes synchronously, so the value is stored before callbackReturn goes
                // on to post the pending task.
                editor.commit();
                // The id may be a JSON number or a string, since toString followed by
                // Integer.valueOf handles both. A non-numeric value throws NumberFormatException,
                // which is not a JSONException.
                int mSettingId = Integer.valueOf(mJsonObject.get(mStartApplication.menuSettingId).toString());
                // Only an entry whose setting id is 182 updates "currentProgram", using its
                // programFlag parsed the same way.
                if (mSettingId == 182) {
                    PreferenceConnector.writeInteger(this, "currentProgram", Integer.valueOf(mJsonObject.get(mStartApplication.programFlag).toString()));
                   }
            } else if (code == 502) {
                new AlertDialogView(ProgramCommonSetting.this, getString(R.string.warning), message).show();
            } else {
                new AlertDialogView(ProgramCommonSetting.this, getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            // A parse failure is only logged: nothing is stored and no dialog is shown.
            Log.i("JSONException", e.getMessage().toString());
        }
    }

    /* Get sub settings of part menu*/

    private void getSubSettings(String rawData) {
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject mRootObject = new JSONObject(rawData);
            int mCode = mRootObject.getInt(mStartApplication.code);
            // The message is read and discarded. A reply without it throws and goes to the catch.
            mRootObject.getString(mStartApplication.message);

            if (mCode == 200) {
                // The list is cleared only on code 200, so a reply with any other code leaves the
                // previous list in place.
                mMenuListUnHide.clear();
                // Stored in the static field, replacing the previous reply's array.
                mJSONData = mRootObject.getJSONArray(mStartApplication.data);
                for (int i = 0; i < mJSONData.length(); i++) {
                    // get(...).toString() accepts numbers or strings. A missing key throws
                    // JSONException and stops the loop, leaving the entries added so far in the
                    // list.
                    String settingId = mJSONData.getJSONObject(i).get(mStartApplication.menuSettingId).toString();
                    String referenceId = mJSONData.getJSONObject(i).get(mStartApplication.referenceId).toString();
                    String menuItem = mJSONData.getJSONObject(i).getString(mStartApplication.menuItem);
                    String templateType = mJSONData.getJSONObject(i).get(mStartApplication.templateType).toString();
                    String templateJSON = mJSONData.getJSONObject(i).get(mStartApplication.templateJson).toString();
                    String subMenuCount = mJSONData.getJSONObject(i).get(mStartApplication.subMenuCount).toString();
                    String hiddenFlag = mJSONData.getJSONObject(i).get(mStartApplication.hiddenFlag).toString();
                    String sendData = mJSONData.getJSONObject(i).get(mStartApplication.sendData).toString();
                    String programId = mJSONData.getJSONObject(i).get(mStartApplication.programId).toString();
                    if (settingId.equals("267")) {

                    } else if (settingId.equals("268")) {

                    }
                    // Overwritten on each pass, so after the loop mReferenceId holds the last
                    // entry's value. A non-numeric referenceId throws NumberFormatException.
                    mReferenceId = Integer.valueOf(referenceId);
                    // Only entries whose hiddenFlag is exactly "1" are kept. For example, flags 1,
                    // 0, 1 give a list of two.
                    if (hiddenFlag.equals("1")) {
                        mMenuListUnHide.add(new ControllerSettingsMenu(settingId, referenceId, menuItem, templateType, templateJSON, subMenuCount, hiddenFlag, sendData, programId));
                    }
                }
                int mSize = mMenuListUnHide.size();
            }
        } catch (JSONException je) {
            // Dismisses the loading dialog that init created.
            mProgressDialog.dismiss();
        }
    }

    // Start ------------------- OnClickListener --------------------

    @Override
    public void onClick(View v) {
        // Stays null for the back icon; each program case creates a new FragmentProgramCommon.
        Fragment fragment = null;

        switch (v.getId()) {
            case R.id.iv_com_moi_wat_back_icon:
                // The back icon closes the activity without popping the fragment back stack.
                finish();
                break;

            case R.id.com_btn_prog1:
                // Button n uses list index n−1, and each main settings id must parse as an int.
                // Button one sends reference 53 and final menu 66.
                mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(0).getmMainSettingsId());
                mReferenceId = 53;
                mFinalMenuId = 66;
                // The request starts here. The sub-settings request starts only when
                // callbackReturn handles this request's reply.
                new GetFinalMenu().execute();
                postAfterFinalSettings(mStartSubSettings);
                fragment = new FragmentProgramCommon();
                FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
                Bundle bundle1 = new Bundle();
                // Read now, before this click's reply has been handled. The fragment therefore
                // gets the entry stored by an earlier final-settings reply, or null when none has
                // been stored.
                String data1 = sharedpreferences.getString("Key_data", null);
                String proid1 = Agri_Irrigation_Menu.mMenuList.get(0).getmProgramId();
                bundle1.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(0).getmMenuItem());
                bundle1.putString("data", data1);
                bundle1.putString("pro_id", proid1);
                // The same final menu id as mFinalMenuId, passed as a string.
                bundle1.putString("menu_id", "66");
                fragment.setArguments(bundle1);
                ft1.replace(R.id.com_fragment_view, fragment);
                // Each click adds a back-stack entry, so repeated clicks stack fragment
                // transactions.
                ft1.addToBackStack(null);
                // commitAllowingStateLoss lets the transaction go through even after the
                // activity's state has been saved, but the change can be lost if that state is
                // restored.
                ft1.commitAllowingStateLoss();
                // The selected button gets a transparent background and the other five get the
                // unselected color.
                btn_one.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, android.R.color.transparent));
                btn_two.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                break;

            case R.id.com_btn_prog2:
                // Second button: list index 1, reference 54, final menu 72.
                mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(1).getmMainSettingsId());
                mReferenceId = 54;
                mFinalMenuId = 72;
                new GetFinalMenu().execute();
                postAfterFinalSettings(mStartSubSettings);
                fragment = new FragmentProgramCommon();
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                Bundle bundle2 = new Bundle();
                String data2 = sharedpreferences.getString("Key_data", null);
                String proid2 = Agri_Irrigation_Menu.mMenuList.get(1).getmProgramId();
                bundle2.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(1).getmMenuItem());
                bundle2.putString("data", data2);
                bundle2.putString("pro_id", proid2);
                bundle2.putString("menu_id", "72");
                fragment.setArguments(bundle2);
                ft2.replace(R.id.com_fragment_view, fragment);
                ft2.addToBackStack(null);
                ft2.commitAllowingStateLoss();
                btn_one.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, android.R.color.transparent));
                btn_thr.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                break;

            case R.id.com_btn_prog3:
                // Third button: index 2, reference 55, final menu 78. Each button adds 1 to the
                // reference id and 6 to the final menu id.
                mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(2).getmMainSettingsId());
                mReferenceId = 55;
                mFinalMenuId = 78;
                new GetFinalMenu().execute();
                postAfterFinalSettings(mStartSubSettings);
                fragment = new FragmentProgramCommon();
                FragmentTransaction ft3 = getSupportFragmentManager().beginTransaction();
                Bundle bundle3 = new Bundle();
                String data3 = sharedpreferences.getString("Key_data", null);
                String proid3 = Agri_Irrigation_Menu.mMenuList.get(2).getmProgramId();
                bundle3.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(2).getmMenuItem());
                bundle3.putString("data", data3);
                bundle3.putString("pro_id", proid3);
                bundle3.putString("menu_id", "78");
                fragment.setArguments(bundle3);
                ft3.replace(R.id.com_fragment_view, fragment);
                ft3.addToBackStack(null);
                ft3.commitAllowingStateLoss();
                btn_one.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, android.R.color.transparent));
                btn_four.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                break;

            case R.id.com_btn_prog4:
                // Fourth button: index 3, reference 56, final menu 84.
                mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(3).getmMainSettingsId());
                mReferenceId = 56;
                mFinalMenuId = 84;
                new GetFinalMenu().execute();
                postAfterFinalSettings(mStartSubSettings);
                fragment = new FragmentProgramCommon();
                FragmentTransaction ft4 = getSupportFragmentManager().beginTransaction();
                Bundle bundle4 = new Bundle();
                String data4 = sharedpreferences.getString("Key_data", null);
                String proid4 = Agri_Irrigation_Menu.mMenuList.get(3).getmProgramId();
                bundle4.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(3).getmMenuItem());
                bundle4.putString("data", data4);
                bundle4.putString("pro_id", proid4);
                bundle4.putString("menu_id", "84");
                fragment.setArguments(bundle4);
                ft4.replace(R.id.com_fragment_view, fragment);
                ft4.addToBackStack(null);
                ft4.commitAllowingStateLoss();
                btn_one.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, android.R.color.transparent));
                btn_five.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                break;

            case R.id.com_btn_prog5:
                // Fifth button: index 4, reference 57, final menu 90.
                mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(4).getmMainSettingsId());
                mReferenceId = 57;
                mFinalMenuId = 90;
                new GetFinalMenu().execute();
                postAfterFinalSettings(mStartSubSettings);
                fragment = new FragmentProgramCommon();
                FragmentTransaction ft5 = getSupportFragmentManager().beginTransaction();
                Bundle bundle5 = new Bundle();
                String data5 = sharedpreferences.getString("Key_data", null);
                String proid5 = Agri_Irrigation_Menu.mMenuList.get(4).getmProgramId();
                bundle5.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(4).getmMenuItem());
                bundle5.putString("data", data5);
                bundle5.putString("pro_id", proid5);
                bundle5.putString("menu_id", "90");
                fragment.setArguments(bundle5);
                ft5.replace(R.id.com_fragment_view, fragment);
                ft5.addToBackStack(null);
                ft5.commitAllowingStateLoss();
                btn_one.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, android.R.color.transparent));
                btn_six.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                break;

            case R.id.com_btn_prog6:
                // Sixth button: index 5, reference 58, final menu 96. mMenuList needs at least six
                // entries, or get(5) throws IndexOutOfBoundsException.
                mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(5).getmMainSettingsId());
                mReferenceId = 58;
                mFinalMenuId = 96;
                new GetFinalMenu().execute();
                postAfterFinalSettings(mStartSubSettings);
                fragment = new FragmentProgramCommon();
                FragmentTransaction ft6 = getSupportFragmentManager().beginTransaction();
                Bundle bundle6 = new Bundle();
                String data6 = sharedpreferences.getString("Key_data", null);
                String proid6 = Agri_Irrigation_Menu.mMenuList.get(5).getmProgramId();
                bundle6.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(5).getmMenuItem());
                bundle6.putString("data", data6);
                bundle6.putString("pro_id", proid6);
                bundle6.putString("menu_id", "96");
                fragment.setArguments(bundle6);
                ft6.replace(R.id.com_fragment_view, fragment);
                ft6.addToBackStack(null);
                ft6.commitAllowingStateLoss();
                btn_one.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(ProgramCommonSetting.this, android.R.color.transparent));
                break;
        }

    }


    @Override
    public void onBackPressed() {
        // super pops a fragment when the back stack has one, but finish() runs afterwards either
        // way, so back always closes the activity.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Fetches the sub-menu list for mMenuId. Only mStartSubSettings starts this task.
     */
    private class GetControllerMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the calling thread before doInBackground, once the final-settings
            // reply has been handled.
            API_TYPE = API_SUB_SETTINGS;
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // The reply comes back through callbackReturn, not through this task's result, which
            // is always null.
            mServiceConnector.getMenuForSettings(mUserId, subUser, mControllerId, mMenuId);
            return null;
        }
    }

    /**
     * Fetches the final settings for mReferenceId and mFinalMenuId; each program click starts this
     * task.
     */
    private class GetFinalMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before doInBackground sends the request, so callbackReturn parses the reply as
            // final settings.
            API_TYPE = API_FINAL_SETTINGS;
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // The ids are read here on the worker thread; onClick set them on the UI thread before
            // calling execute.
            mServiceConnector.getFinalSettings(mUserId, subUser, mControllerId, mReferenceId, mFinalMenuId);
            return null;
        }
    }
}
