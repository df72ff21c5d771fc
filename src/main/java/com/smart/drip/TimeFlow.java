/*
 * Shows six program buttons; a press reads that program's ids from QuickSettings.mMenuList,
 * fetches its final settings through ServiceConnector, stores the first returned entry under
 * "Key_data", and then opens ZoneSetListNew with that data while a menu request runs alongside.
 * Both requests report to the one callbackReturn, so API_TYPE, set in each task's onPreExecute,
 * tells it which parser to use. The fragment-opening step is parked in mPendingOpen by
 * openAfterFinalSettings and released by mOpenPending, which callbackReturn posts to the main
 * thread once the final-settings reply is handled. onCreate reads the user, shared-user and
 * controller ids from preferences, init clicks the first button once the view is ready, and
 * onDestroy drops any parked step.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.fragment.ZoneSetListNew;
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
 * Screen with six program buttons for time-based (type extra 1) or flow-based (type extra 2)
 * settings. Each press requests the final settings, then, once that reply has been handled,
 * requests the controller menu and opens ZoneSetListNew for that program.
 */
public class TimeFlow extends AppCompatActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    ImageView img_back;
    ServiceConnector mServiceConnector;
    /**
     * Written on the main thread by each task's onPreExecute and read by callbackReturn, so it
     * names the kind of request started most recently and a reply is parsed as that kind.
     */
    public int API_TYPE = 1;
    /**
     * Values compared against API_TYPE in callbackReturn; 1 selects the final-settings parser and
     * 2 the menu parser.
     */
    public final int API_FINAL_SETTINGS = 1;
    public final int API_SUB_SETTINGS = 2;
    /**
     * These three ids are read once in onCreate, defaulting to "0" when the preference is absent,
     * and are sent with every request.
     */
    private String mUserId;
    private String mControllerId;
    private String subUser;
    /**
     * Static, so they refer to the views of the most recently created TimeFlow; init reassigns all
     * six each time the screen is built.
     */
    public static BoldButton btn_one, btn_two, btn_thr, btn_four, btn_five, btn_six;
    BoldTextView txt_header;
    ConnectionDetector mConnectionDetector;
    /**
     * Sent by GetControllerMenu; each button click sets it from that program's main settings id.
     */
    int mMenuId;
    /**
     * Sent by GetFinalMenu; a click sets it to the same main settings id as mMenuId, and
     * getSubSettings later overwrites it with each parsed entry's referenceId, so after a menu
     * reply it holds the last entry's value until the next click.
     */
    private int mReferenceId;
    /**
     * Per-button, per-type value sent by GetFinalMenu: for time mode button n uses 61 + 6 × (n −
     * 1), and flow mode uses that plus one, e.g. button 3 gives 73 for time and 74 for flow.
     */
    private int mFinalMenuId;
    /**
     * Taken from the intent extra "type", defaulting to 0; with any value other than 1 or 2 the
     * header keeps its layout text and clicks send no request but still recolour the buttons.
     */
    int TYPE = 0;
    /**
     * Not reassigned in this class, so every opened fragment receives "1" as its "type" argument
     * whether TYPE is 1 or 2.
     */
    String Type = "1";
    /**
     * The "SharedPreference" file where getFinalSettings writes "Key_data" and the parked open
     * step reads it back.
     */
    SharedPreferences sharedpreferences;
    ProgressDialog mProgressDialog;
    /**
     * Static and replaced on each successful menu reply, so other classes can read the latest menu
     * data array.
     */
    public static JSONArray mJSONData;
    String sendData;
    /**
     * Holds only the menu entries whose hidden flag is "1"; it is cleared at the start of each
     * successful menu parse.
     */
    ArrayList<ControllerSettingsMenu> mMenuListUnHide;
    public static String data;
    /**
     * Created while the activity is constructed on the main thread, so everything posted through
     * it runs on the main thread.
     */
    final Handler mHandler = new Handler();
    /**
     * Holds at most one open step; a second click before the first reply replaces it, so that
     * reply opens the newer button's fragment.
     */
    Runnable mPendingOpen;
    /**
     * Takes the parked step and clears the field before running it, so a post with nothing parked,
     * or a repeated post, does nothing and each parked step runs at most once.
     */
    private final Runnable mOpenPending = new Runnable() {
        @Override
        public void run() {
            Runnable open = mPendingOpen;
            mPendingOpen = null;
            if (open != null) {
                open.run();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_flow_fertlizer);

        // The callback is registered before init schedules the first click, so the first reply
        // already has a receiver.
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mMenuListUnHide = new ArrayList<ControllerSettingsMenu>();
        // The ids are read before init, because the click that init schedules starts requests that
        // send them.
        mUserId = PreferenceConnector.readString(TimeFlow.this, "user_id", "0");
        mControllerId = PreferenceConnector.readString(TimeFlow.this, "controllerId", "0");
        subUser = PreferenceConnector.readString(TimeFlow.this, "shareUserId", "0");
        sharedpreferences = getSharedPreferences("SharedPreference", Context.MODE_PRIVATE);
        // Must follow the preference reads above, since the automatic first click sends mUserId,
        // subUser and mControllerId.
        init();
    }

    private void init() {
        img_back = (ImageView) findViewById(R.id.iv_quick_settings_back_icon);
        img_back.setOnClickListener(this);
        txt_header=(BoldTextView)findViewById(R.id.tv_home_page_header_name);
        btn_one = (BoldButton) findViewById(R.id.btn_prog1);
        btn_two = (BoldButton) findViewById(R.id.btn_prog2);
        btn_thr = (BoldButton) findViewById(R.id.btn_prog3);
        btn_four = (BoldButton) findViewById(R.id.btn_prog4);
        btn_five = (BoldButton) findViewById(R.id.btn_prog5);
        btn_six = (BoldButton) findViewById(R.id.btn_prog6);
        btn_one.setOnClickListener(this);
        // The loading dialog stays up only until the posted runnable below runs; it is not tied to
        // any network reply.
        mProgressDialog = ProgressUtil.showDialog(TimeFlow.this, getResources().getString(R.string.loading_message));
        // The posted runnable runs after onCreate returns and the button is attached, so TYPE,
        // read further down, is already set when the automatic click goes through onClick exactly
        // as a tap would.
        btn_one.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                btn_one.performClick();
                // Leaves the first button shown in its pressed state as the initial selection.
                btn_one.setPressed(true);
            }
        });
        btn_two.setOnClickListener(this);
        btn_thr.setOnClickListener(this);
        btn_four.setOnClickListener(this);
        btn_five.setOnClickListener(this);
        btn_six.setOnClickListener(this);

        // Read after the first click is scheduled but before it runs, because posted work waits
        // until onCreate has returned.
        TYPE = getIntent().getIntExtra("type", 0);
        // Header text is chosen by TYPE: 1 gives the time heading, 2 the flow heading.
        if(TYPE == 1){
            txt_header.setText("TIME BASED");
        }else if(TYPE == 2){
            txt_header.setText("FLOW BASED");
        }
    }

    @Override
    public void callbackReturn(String jsonResponse) {
        // The handler is picked by API_TYPE, which each AsyncTask sets in onPreExecute. A reply is
        // parsed as the kind of request that started last; GetControllerMenu starts only after the
        // final-settings reply has been handled here.
        switch (API_TYPE) {
            case API_FINAL_SETTINGS:
                // Child position 0 picks the first entry of the reply's data array.
                getFinalSettings(jsonResponse,0);
                // Posted whatever the status code, so after an error reply the fragment still
                // opens with whatever "Key_data" holds then; posting also makes the step run on
                // the main thread after the click that parked it has returned.
                mHandler.post(mOpenPending);
                break;
            case API_SUB_SETTINGS:
                // No post follows, so a menu reply never opens a fragment or consumes the parked
                // step.
                getSubSettings(jsonResponse);
                break;


        }

    }

    /**
     * Parses a final-settings reply; childPos is the index into the data array, and the only
     * caller passes 0.
     */
    private void getFinalSettings(String json, int childPos) {
        int statusCode = -1;
        StartApplication startApplication = new StartApplication();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            statusCode = jsonObj.getInt(startApplication.code);
            // The message is read before the switch, so a reply without a message key throws
            // JSONException and is only logged, with no dialog.
            String mMessage = jsonObj.getString(startApplication.message);
            switch (statusCode) {
                case 200:
                    JSONArray jsonDataArray = jsonObj.getJSONArray(startApplication.data);
                    // If the data array has no entry at childPos, getJSONObject throws
                    // JSONException, which the catch below logs.
                    JSONObject Obj = jsonDataArray.getJSONObject(childPos);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    // Kept in a field as well as in preferences; the parked open step reads the
                    // preference copy.
                    sendData = Obj.toString();
                    editor.putString("Key_data",sendData);
                    // commit writes before returning, so the value is in place before the posted
                    // open step can read it.
                    editor.commit();
                    // The id is turned to text and then to an int, so a number or a numeric string
                    // both compare; only an entry with id 182 updates "currentProgram" from its
                    // program flag.
                    if(Integer.valueOf(Obj.get(startApplication.menuSettingId).toString()) == 182){
                        PreferenceConnector.writeInteger(TimeFlow.this,"currentProgram",Integer.valueOf(Obj.get(startApplication.programFlag).toString()));
                    }
                    break;

                // Status 502 and every other non-200 status show the same warning dialog with the
                // server's message.
                case 502:
                    AlertDialogView alertDialogView = new AlertDialogView(TimeFlow.this, getString(R.string.warning), mMessage);
                    alertDialogView.show();
                    break;

                default:
                    AlertDialogView dialogView = new AlertDialogView(TimeFlow.this, getString(R.string.warning), mMessage);
                    dialogView.show();
                    break;
            }
        } catch (JSONException e) {
            // JSON failures are only logged; callbackReturn still posts the open step afterwards.
            Log.i("JSONException", e.getMessage().toString());
        }
    }
    /**
     * Parses a menu reply, filling mJSONData and mMenuListUnHide; status codes other than 200
     * leave both unchanged.
     */
    private void getSubSettings(String json) {
        int statusCode = -1;
        StartApplication startApplication = new StartApplication();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            statusCode = jsonObj.getInt(startApplication.code);
            String mMessage = jsonObj.getString(startApplication.message);
            switch (statusCode) {
                case 200:
                    // Cleared only on status 200, so a failed reply keeps the previous list.
                    mMenuListUnHide.clear();
                    // Replaces the shared static array before the loop reads each entry from it.
                    mJSONData = jsonObj.getJSONArray(startApplication.data);
                    for (int j = 0; j < mJSONData.length(); j++) {
                        // get(...).toString() accepts number or string values; a missing key
                        // throws JSONException, ending the loop with the entries added so far
                        // kept.
                        String menuSettingId = mJSONData.getJSONObject(j).get(startApplication.menuSettingId).toString();
                        String referenceId = mJSONData.getJSONObject(j).get(startApplication.referenceId).toString();
                        String menuItem = mJSONData.getJSONObject(j).getString(startApplication.menuItem);
                        String templateType = mJSONData.getJSONObject(j).get(startApplication.templateType).toString();
                        String templateJson = mJSONData.getJSONObject(j).get(startApplication.templateJson).toString();
                        String SubMenuCount = mJSONData.getJSONObject(j).get(startApplication.subMenuCount).toString();
                        String HiddenFlag = mJSONData.getJSONObject(j).get(startApplication.hiddenFlag).toString();
                        String GetData = mJSONData.getJSONObject(j).get(startApplication.sendData).toString();
                        String ProgramId = mJSONData.getJSONObject(j).get(startApplication.programId).toString();
                        if (menuSettingId.equals("267")) {
                        } else if (menuSettingId.equals("268")) {
                        }

                        // Overwrites the field for every entry, so only the last entry's reference
                        // id remains afterwards.
                        mReferenceId = Integer.valueOf(referenceId);
                        // Only entries whose hidden flag equals the text "1" are kept.
                        if (HiddenFlag.equals("1")) {
                            mMenuListUnHide.add(new ControllerSettingsMenu(menuSettingId, referenceId, menuItem, templateType,
                                    templateJson, SubMenuCount, HiddenFlag, GetData,ProgramId));
                        }
                    }
                    // Counts the kept entries after the loop.
                    int Limit = mMenuListUnHide.size();
                    break;

            }
        } catch (JSONException e) {
            // A JSON error here dismisses the loading dialog instead of being logged.
            mProgressDialog.dismiss();
        }
    }
    /**
     * Fetches the final settings for the fields set by the last click; its reply goes to
     * getFinalSettings.
     */
    private class GetFinalMenu extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs synchronously inside execute() on the main thread, so API_TYPE is
            // switched before the request starts.
            API_TYPE=API_FINAL_SETTINGS;
        }

        @Override
        protected Void doInBackground(String... params) {
            // The fields are read when the background work runs; each click sets them before
            // calling execute.
            mServiceConnector.getFinalSettings(mUserId,subUser,mControllerId,mReferenceId,mFinalMenuId);
            return null;
        }
    }
    /**
     * Fetches the menu for mMenuId; its reply goes to getSubSettings.
     */
    private class GetControllerMenu extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set when the parked open step starts this task, after the final-settings reply has
            // already been handled.
            API_TYPE=API_SUB_SETTINGS;
        }

        @Override
        protected Void doInBackground(String... params) {
            mServiceConnector.getMenuForSettings(mUserId,subUser,mControllerId,mMenuId);

            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // A one-element array so the anonymous runnables below can assign the fragment.
        final Fragment[] fragment = {null};
        switch (v.getId()) {
            // Button 1 uses entry 0 of QuickSettings.mMenuList and mFinalMenuId 61 for time or 62
            // for flow.
            case R.id.btn_prog1:
                if(TYPE == 1){
                    // The same main settings id feeds both mMenuId and mReferenceId; parseInt
                    // throws NumberFormatException if it is not numeric, and the list needs an
                    // entry at this button's index.
                    String idStartTime = QuickSettings.mMenuList.get(0).getmMainSettingsId();
                    mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(0).getmMainSettingsId());
                    mReferenceId = Integer.parseInt(idStartTime);
                    mFinalMenuId = 61;
                    // Starting the task before parking the step does no harm, because the reply's
                    // open step is posted to the main thread and runs only after this onClick
                    // returns.
                    new GetFinalMenu().execute();

                        // The fragment opens only after the GetFinalMenu reply has stored
                        // "Key_data", so it reads this program's data.
                        openAfterFinalSettings(new Runnable() {
                            @Override
                            public void run() {
                                // Starting the menu task first switches API_TYPE to the menu
                                // parser; the task runs in the background, so the fragment may
                                // appear before its reply.
                                new GetControllerMenu().execute();
                                fragment[0] = new ZoneSetListNew();
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                        .beginTransaction();
                                Bundle args = new Bundle();
                                // Null when no successful final-settings reply has ever stored
                                // "Key_data".
                                String jsonString = sharedpreferences.getString("Key_data",null);
                                String mProId = QuickSettings.mMenuList.get(0).getmProgramId();
                                args.putString("pro_name",QuickSettings.mMenuList.get(0).getmMenuItem());
                                args.putString("data",jsonString);
                                args.putString("pro_id",mProId);
                                args.putString("type", Type);
                                fragment[0].setArguments(args);

                                // Replaces the current fragment and records the change, so back
                                // navigation within the fragment stack is possible before
                                // onBackPressed finishes the activity.
                                fragmentTransaction.replace(R.id.fragment_view, fragment[0]);
                                fragmentTransaction.addToBackStack(null);
                                // The runnable runs when the final-settings reply arrives, possibly
                                // after the activity has saved its state. commit() would throw
                                // IllegalStateException there.
                                fragmentTransaction.commitAllowingStateLoss();
                            }
                        });

                } else if(TYPE == 2){
                    // Flow mode repeats the time-mode steps with mFinalMenuId one higher.
                    String idStartTime = QuickSettings.mMenuList.get(0).getmMainSettingsId();
                    mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(0).getmMainSettingsId());
                    mReferenceId = Integer.parseInt(idStartTime);
                    mFinalMenuId = 62;
                    new GetFinalMenu().execute();

                    openAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            fragment[0] = new ZoneSetListNew();
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                    .beginTransaction();
                            Bundle args = new Bundle();
                            String jsonString = sharedpreferences.getString("Key_data",null);
                            String mProId = QuickSettings.mMenuList.get(0).getmProgramId();
                            args.putString("pro_name",QuickSettings.mMenuList.get(0).getmMenuItem());
                            args.putString("data",jsonString);
                            args.putString("pro_id",mProId);
                            args.putString("type", Type);
                            fragment[0].setArguments(args);

                            fragmentTransaction.replace(R.id.fragment_view, fragment[0]);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
                // Colours change at once, without waiting for a reply: the pressed button becomes
                // transparent and the other five take btn_unselect.
                btn_one.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,android.R.color.transparent));
                btn_two.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));

                break;
            // Button 2 uses entry 1 and mFinalMenuId 67 for time or 68 for flow.
            case R.id.btn_prog2:
                if(TYPE == 1){
                    String idStartTime = QuickSettings.mMenuList.get(1).getmMainSettingsId();
                    mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(1).getmMainSettingsId());
                    mReferenceId = Integer.parseInt(idStartTime);
                    mFinalMenuId = 67;
                    new GetFinalMenu().execute();
                    openAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            fragment[0] = new ZoneSetListNew();
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                    .beginTransaction();
                            Bundle args = new Bundle();
                            String jsonString = sharedpreferences.getString("Key_data",null);
                            String mProId = QuickSettings.mMenuList.get(1).getmProgramId();
                            args.putString("pro_name",QuickSettings.mMenuList.get(1).getmMenuItem());
                            args.putString("data",jsonString);
                            args.putString("pro_id",mProId);
                            args.putString("type", Type);
                            fragment[0].setArguments(args);

                            fragmentTransaction.replace(R.id.fragment_view, fragment[0]);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                } else if(TYPE == 2){
                    String idStartTime = QuickSettings.mMenuList.get(1).getmMainSettingsId();
                    mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(1).getmMainSettingsId());
                    mReferenceId = Integer.parseInt(idStartTime);
                    mFinalMenuId = 68;
                    new GetFinalMenu().execute();
                    openAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            fragment[0] = new ZoneSetListNew();
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                    .beginTransaction();
                            Bundle args = new Bundle();
                            String jsonString = sharedpreferences.getString("Key_data",null);
                            String mProId = QuickSettings.mMenuList.get(1).getmProgramId();
                            args.putString("pro_name",QuickSettings.mMenuList.get(1).getmMenuItem());
                            args.putString("data",jsonString);
                            args.putString("pro_id",mProId);
                            args.putString("type", Type);
                            fragment[0].setArguments(args);

                            fragmentTransaction.replace(R.id.fragment_view, fragment[0]);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
                btn_one.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,android.R.color.transparent));
                btn_thr.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));

                break;
            // Button 3 uses entry 2 and mFinalMenuId 73 for time or 74 for flow.
            case R.id.btn_prog3:
                if(TYPE == 1){
                    String idStartTime = QuickSettings.mMenuList.get(2).getmMainSettingsId();
                    mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(2).getmMainSettingsId());
                    mReferenceId = Integer.parseInt(idStartTime);
                    mFinalMenuId = 73;
                    new GetFinalMenu().execute();
                    openAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            fragment[0] = new ZoneSetListNew();
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                    .beginTransaction();
                            Bundle args = new Bundle();
                            String jsonString = sharedpreferences.getString("Key_data",null);
                            String mProId = QuickSettings.mMenuList.get(2).getmProgramId();
                            args.putString("pro_name",QuickSettings.mMenuList.get(2).getmMenuItem());
                            args.putString("data",jsonString);
                            args.putString("pro_id",mProId);
                            args.putString("type", Type);
                            fragment[0].setArguments(args);

                            fragmentTransaction.replace(R.id.fragment_view, fragment[0]);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                } else if(TYPE == 2){
                    String idStartTime = QuickSettings.mMenuList.get(2).getmMainSettingsId();
                    mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(2).getmMainSettingsId());
                    mReferenceId = Integer.parseInt(idStartTime);
                    mFinalMenuId = 74;
                    new GetFinalMenu().execute();
                    openAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            fragment[0] = new ZoneSetListNew();
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                    .beginTransaction();
                            Bundle args = new Bundle();
                            String jsonString = sharedpreferences.getString("Key_data",null);
                            String mProId = QuickSettings.mMenuList.get(2).getmProgramId();
                            args.putString("pro_name",QuickSettings.mMenuList.get(2).getmMenuItem());
                            args.putString("data",jsonString);
                            args.putString("pro_id",mProId);
                            args.putString("type", Type);
                            fragment[0].setArguments(args);

                            fragmentTransaction.replace(R.id.fragment_view, fragment[0]);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
                btn_one.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,android.R.color.transparent));
                btn_four.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));

                break;
            // Button 4 uses entry 3 and mFinalMenuId 79 for time or 80 for flow.
            case R.id.btn_prog4:
                if(TYPE == 1){
                    String idStartTime = QuickSettings.mMenuList.get(3).getmMainSettingsId();
                    mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(3).getmMainSettingsId());
                    mReferenceId = Integer.parseInt(idStartTime);
                    mFinalMenuId = 79;
                    new GetFinalMenu().execute();
                    openAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            fragment[0] = new ZoneSetListNew();
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                    .beginTransaction();
                            Bundle args = new Bundle();
                            String jsonString = sharedpreferences.getString("Key_data",null);
                            String mProId = QuickSettings.mMenuList.get(3).getmProgramId();
                            args.putString("pro_name",QuickSettings.mMenuList.get(3).getmMenuItem());
                            args.putString("data",jsonString);
                            args.putString("pro_id",mProId);
                            args.putString("type", Type);
                            fragment[0].setArguments(args);

                            fragmentTransaction.replace(R.id.fragment_view, fragment[0]);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                } else if(TYPE == 2){
                    String idStartTime = QuickSettings.mMenuList.get(3).getmMainSettingsId();
                    mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(3).getmMainSettingsId());
                    mReferenceId = Integer.parseInt(idStartTime);
                    mFinalMenuId = 80;
                    new GetFinalMenu().execute();
                    openAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            fragment[0] = new ZoneSetListNew();
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                    .beginTransaction();
                            Bundle args = new Bundle();
                            String jsonString = sharedpreferences.getString("Key_data",null);
                            String mProId = QuickSettings.mMenuList.get(3).getmProgramId();
                            args.putString("pro_name",QuickSettings.mMenuList.get(3).getmMenuItem());
                            args.putString("data",jsonString);
                            args.putString("pro_id",mProId);
                            args.putString("type", Type);
                            fragment[0].setArguments(args);

                            fragmentTransaction.replace(R.id.fragment_view, fragment[0]);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
                btn_one.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,android.R.color.transparent));
                btn_five.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));

                break;
            // Button 5 uses entry 4 and mFinalMenuId 85 for time or 86 for flow.
            case R.id.btn_prog5:
                if(TYPE == 1){
                    String idStartTime = QuickSettings.mMenuList.get(4).getmMainSettingsId();
                    mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(4).getmMainSettingsId());
                    mReferenceId = Integer.parseInt(idStartTime);
                    mFinalMenuId = 85;
                    new GetFinalMenu().execute();
                    openAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            fragment[0] = new ZoneSetListNew();
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                    .beginTransaction();
                            Bundle args = new Bundle();
                            String jsonString = sharedpreferences.getString("Key_data",null);
                            String mProId = QuickSettings.mMenuList.get(4).getmProgramId();
                            args.putString("pro_name",QuickSettings.mMenuList.get(4).getmMenuItem());
                            args.putString("data",jsonString);
                            args.putString("pro_id",mProId);
                            args.putString("type", Type);
                            fragment[0].setArguments(args);

                            fragmentTransaction.replace(R.id.fragment_view, fragment[0]);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                } else if(TYPE == 2){
                    String idStartTime = QuickSettings.mMenuList.get(4).getmMainSettingsId();
                    mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(4).getmMainSettingsId());
                    mReferenceId = Integer.parseInt(idStartTime);
                    mFinalMenuId = 86;
                    new GetFinalMenu().execute();
                    openAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            fragment[0] = new ZoneSetListNew();
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                    .beginTransaction();
                            Bundle args = new Bundle();
                            String jsonString = sharedpreferences.getString("Key_data",null);
                            String mProId = QuickSettings.mMenuList.get(4).getmProgramId();
                            args.putString("pro_name",QuickSettings.mMenuList.get(4).getmMenuItem());
                            args.putString("data",jsonString);
                            args.putString("pro_id",mProId);
                            args.putString("type", Type);
                            fragment[0].setArguments(args);

                            fragmentTransaction.replace(R.id.fragment_view, fragment[0]);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
                btn_one.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,android.R.color.transparent));
                btn_six.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));

                break;
            // Button 6 uses entry 5 and mFinalMenuId 91 for time or 92 for flow.
            case R.id.btn_prog6:
                if(TYPE == 1){
                    String idStartTime = QuickSettings.mMenuList.get(5).getmMainSettingsId();
                    mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(5).getmMainSettingsId());
                    mReferenceId = Integer.parseInt(idStartTime);
                    mFinalMenuId = 91;
                    new GetFinalMenu().execute();
                    openAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            fragment[0] = new ZoneSetListNew();
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                    .beginTransaction();
                            Bundle args = new Bundle();
                            String jsonString = sharedpreferences.getString("Key_data",null);
                            String mProId = QuickSettings.mMenuList.get(5).getmProgramId();
                            args.putString("pro_name",QuickSettings.mMenuList.get(5).getmMenuItem());
                            args.putString("data",jsonString);
                            args.putString("pro_id",mProId);
                            args.putString("type", Type);
                            fragment[0].setArguments(args);

                            fragmentTransaction.replace(R.id.fragment_view, fragment[0]);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                } else if(TYPE == 2){
                    String idStartTime = QuickSettings.mMenuList.get(5).getmMainSettingsId();
                    mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(5).getmMainSettingsId());
                    mReferenceId = Integer.parseInt(idStartTime);
                    mFinalMenuId = 92;
                    new GetFinalMenu().execute();
                    openAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            fragment[0] = new ZoneSetListNew();
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                    .beginTransaction();
                            Bundle args = new Bundle();
                            String jsonString = sharedpreferences.getString("Key_data",null);
                            String mProId = QuickSettings.mMenuList.get(5).getmProgramId();
                            args.putString("pro_name",QuickSettings.mMenuList.get(5).getmMenuItem());
                            args.putString("data",jsonString);
                            args.putString("pro_id",mProId);
                            args.putString("type", Type);
                            fragment[0].setArguments(args);

                            fragmentTransaction.replace(R.id.fragment_view, fragment[0]);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
                btn_one.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(TimeFlow.this,android.R.color.transparent));
                break;
            // The back icon finishes the activity directly, without popping any fragment first.
            case R.id.iv_quick_settings_back_icon:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super may only pop a fragment from the back stack, but finish() then closes the activity
        // anyway, so back always leaves this screen.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the default state is saved; the selected button and any parked open step are not
        // kept.
        super.onSaveInstanceState(outState);
    }

    /**
     * Keeps the runnable until the final-settings reply has been handled in callbackReturn, then
     * runs it on the main thread.
     */
    private void openAfterFinalSettings(Runnable open) {
        // Overwrites any step still waiting, so only the latest click's step remains.
        mPendingOpen = open;
    }

    @Override
    protected void onDestroy() {
        // Removes a posted mOpenPending that has not run yet, so no fragment transaction starts
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
        // Cleared so that a reply arriving later posts a runnable that finds nothing to run.
        mPendingOpen = null;
        super.onDestroy();
    }
}
