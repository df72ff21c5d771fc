/*
 * Shows a settings screen for six fertilizer programs, with the header and the settings entry it
 * uses chosen by the "type" intent extra. Tapping a program button sets a menu id and starts a
 * background request through ServiceConnector. It also stores a Runnable to run once the reply
 * arrives. When the connector calls back, the reply is parsed into mMenuListUnHide and the stored
 * Runnable is posted to the main thread. There it puts a FragmentSubMenu into com_fragment_view,
 * using the program's name and id from QuickSettings.mMenuList and a settings id from
 * mMenuListUnHide. Click, request and reply share mMenuId, API_TYPE, mPendingFragmentTask and
 * mMenuListUnHide.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smart.drip.fragment.FragmentSubMenu;
import com.smart.drip.methods.CommonMethods;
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
 * Serves as the click listener for the back arrow and the six program buttons, and as the
 * ServiceConnector callback, registered in onCreate, that receives each reply string.
 */
public class TimeFlowBasedFert extends AppCompatActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    /**
     * Tells callbackReturn which request a reply belongs to; GetControllerMenu sets it to
     * API_SUB_SETTINGS before each request, and callbackReturn only acts when it is 1.
     */
    public int API_TYPE = 1;
    public final int API_SUB_SETTINGS = 1;
    /**
     * Copied from the "type" intent extra in init; 5 and 6 pick which mMenuListUnHide entry a
     * program click uses, and any other value makes program clicks only recolor the buttons.
     */
    int TYPE = 0;
    /**
     * Menu id sent with the next request; each program button sets it before starting
     * GetControllerMenu, whose background step reads this field.
     */
    int mMenuId;
    SharedPreferences sharedpreferences;
    /**
     * Entries of the latest 200 reply whose hidden flag is "1", kept in reply order; the pending
     * task reads index 0 for type 5 and index 1 for type 6.
     */
    ArrayList<ControllerSettingsMenu> mMenuListUnHide;
    ImageView img_back;
    /**
     * Static, so these button references are shared by every instance and are rebound whenever
     * init runs in a new one.
     */
    public static BoldButton btn_one, btn_two, btn_thr, btn_four, btn_five, btn_six;
    BoldTextView txt_header;
    public static String data;
    /**
     * Static and public: keeps the data array of the last 200 reply across instances, and keeps
     * its old value when a reply has another code or lacks the data key.
     */
    public static JSONArray mJSONData;
    RelativeLayout fer_rel_one, fer_rel_two, fer_rel_thr, fer_rel_four, fer_rel_five, fer_rel_six;
    ServiceConnector mServiceConnector;
    private int mReferenceId;
    private int mFinalMenuId;
    /**
     * Read from preferences once in onCreate, each "0" when unset, and passed with every menu
     * request.
     */
    private String mUserId, mControllerId, subUser;

    ConnectionDetector mConnectionDetector;
    ProgressDialog mProgressDialog;
    String sendData;
    /**
     * Holds at most one fragment step waiting for a reply; a newer program click replaces it, and
     * callbackReturn clears it before posting it.
     */
    private Runnable mPendingFragmentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_flow_fer);
        mServiceConnector = new ServiceConnector();
        // The connector must hold this callback before any request starts, which first happens
        // through the click posted in init.
        mServiceConnector.registerCallback(this);
        this.mMenuListUnHide = new ArrayList();
        // These ids are read only here, so preference changes made while the screen is open are
        // not used by its requests.
        mUserId = PreferenceConnector.readString(this, "user_id", "0");
        mControllerId = PreferenceConnector.readString(this, "controllerId", "0");
        subUser = PreferenceConnector.readString(this, "shareUserId", "0");
        sharedpreferences = getSharedPreferences("SharedPreference", Context.MODE_PRIVATE);
        // init runs last, after the connector and ids exist, because the click it posts starts a
        // request that needs them.
        init();
    }

    private void init() {
        img_back = findViewById(R.id.iv_com_moi_wat_back_icon);
        img_back.setOnClickListener(this);
        btn_one = findViewById(R.id.fer_btn_prog1);
        btn_two = findViewById(R.id.fer_btn_prog2);
        btn_thr = findViewById(R.id.fer_btn_prog3);
        btn_four = findViewById(R.id.fer_btn_prog4);
        btn_five = findViewById(R.id.fer_btn_prog5);
        btn_six = findViewById(R.id.fer_btn_prog6);
        btn_one.setOnClickListener(this);
        // The Handler is created on the main thread, so the posted Runnable runs on the main loop
        // after init returns; by then TYPE has been read further down, which onClick needs to take
        // the type 5 or 6 branch instead of doing nothing.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // performClick and callOnClick each invoke the click listener registered above,
                // while setPressed only changes the button's drawn pressed state.
                btn_one.performClick();
                btn_one.setPressed(true);
                btn_one.callOnClick();
            }
        });
        btn_two.setOnClickListener(this);
        btn_thr.setOnClickListener(this);
        btn_four.setOnClickListener(this);
        btn_five.setOnClickListener(this);
        btn_six.setOnClickListener(this);
        fer_rel_one = findViewById(R.id.fer_rel_pro_one);
        fer_rel_two = findViewById(R.id.fer_rel_pro_two);
        fer_rel_thr = findViewById(R.id.fer_rel_pro_thr);
        fer_rel_four = findViewById(R.id.fer_rel_pro_four);
        fer_rel_five = findViewById(R.id.fer_rel_pro_five);
        fer_rel_six = findViewById(R.id.fer_rel_pro_six);
        // A missing extra gives 0, which shows the flow header and makes program clicks start no
        // request.
        TYPE = getIntent().getIntExtra("type", 0);
        txt_header = findViewById(R.id.com_moi_wat_header);
        // Only 5 gets the time header; 6 and every other value show the flow header.
        if (TYPE == 5) {
            txt_header.setText("Time Based Fertilizer");
        } else {
            txt_header.setText("Flow Based Fertilizer");
        }
    }

    @Override
    public void callbackReturn(String callbackStr) {
        // Replies are handled only while API_TYPE is 1, the value GetControllerMenu sets before
        // each request.
        if (API_TYPE == 1) {
            getSubSettings(callbackStr);
            // The task is taken and the field cleared before posting, so a later reply cannot run
            // the same fragment step a second time.
            Runnable task = mPendingFragmentTask;
            mPendingFragmentTask = null;
            if (task != null) {
                // Posting through the main looper runs the fragment transaction on the UI thread
                // whichever thread delivers the callback, and only after getSubSettings has
                // rebuilt mMenuListUnHide.
                new Handler(Looper.getMainLooper()).post(task);
            }
        }
    }

    /* Keeps the task until the sub-settings reply has been handled. */
    private void postAfterSubSettings(Runnable task) {
        // A second call before the reply overwrites the first task, so only the latest click's
        // fragment is shown.
        mPendingFragmentTask = task;
    }

    /**
     * Parses a menu-settings response and rebuilds mMenuListUnHide from it. Any other code than
     * 200 leaves the list empty and mJSONData as it was.
     */
    private void getSubSettings(String callbackStr) {
        // StartApplication is used only for its fields, whose values are the JSON key names read
        // below.
        StartApplication st = new StartApplication();
        try {
            JSONObject j = new JSONObject(callbackStr);
            // getInt and getString throw JSONException when a key is missing or has the wrong
            // type; that happens before the clear below, so such a reply keeps the previous list.
            int code = j.getInt(st.code);
            String message = j.getString(st.message);

            mMenuListUnHide.clear();
            if (code == 200) {
                // getJSONArray throws when data is missing or not an array, which leaves the list
                // empty after the clear above.
                mJSONData = j.getJSONArray(st.data);
                for (int k = 0; k < mJSONData.length(); k++) {

                    // Each field is read through get(...).toString(), so numbers and strings both
                    // become text; a missing key throws JSONException and stops the loop, keeping
                    // the entries already added.
                    String menusettingsId = mJSONData.getJSONObject(k).get(st.menuSettingId).toString();
                    String refId = mJSONData.getJSONObject(k).get(st.referenceId).toString();
                    String menuItem = mJSONData.getJSONObject(k).getString(st.menuItem);
                    String templatetpe = mJSONData.getJSONObject(k).get(st.templateType).toString();
                    String tempJson = mJSONData.getJSONObject(k).get(st.templateJson).toString();
                    String subMenuCount = mJSONData.getJSONObject(k).get(st.subMenuCount).toString();
                    String hiddenFlag = mJSONData.getJSONObject(k).get(st.hiddenFlag).toString();
                    String sendDataValue = mJSONData.getJSONObject(k).get(st.sendData).toString();
                    String programId = mJSONData.getJSONObject(k).get(st.programId).toString();
                    if (menusettingsId.equals("267")) {

                    } else if (menusettingsId.equals("268")) {

                    }
                    // Overwritten for every entry, so after the loop it holds the last entry's
                    // reference id; non-numeric text makes Integer.valueOf throw
                    // NumberFormatException, which the JSONException catch below does not handle.
                    mReferenceId = Integer.valueOf(refId);
                    // Only the text "1" is kept; for example, entries flagged 0, 1, 1 give a list
                    // of two, and the reply's second entry becomes index 0.
                    if (hiddenFlag.equals("1")) {
                        mMenuListUnHide.add(new ControllerSettingsMenu(menusettingsId, refId, menuItem, templatetpe, tempJson, subMenuCount, hiddenFlag, sendDataValue, programId));
                    }
                }
                int size = mMenuListUnHide.size();
            }
        } catch (JSONException e) {
            // After a parse failure, a progress dialog is dismissed if one is set; callbackReturn
            // still posts the pending task, which then works with whatever the list holds.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }


    /**
     * Back arrow closes the screen. Program button n sets mMenuId to 65 + 6 × (n − 1), for example
     * button 3 gives 77, and starts the request. Once its reply has been handled it shows
     * FragmentSubMenu for program index n − 1 of QuickSettings.mMenuList.
     */
    @Override
    public void onClick(View v) {
        // One-element arrays let the anonymous Runnables write and read these values, since
        // captured locals must be effectively final.
        Fragment[] fragment = {null};
        String[] menu_id = new String[1];
        try {
            switch (v.getId()) {
                // Closing the activity also drops any FragmentSubMenu that clicks have placed on
                // the back stack.
                case R.id.iv_com_moi_wat_back_icon:
                    finish();
                    break;

                case R.id.fer_btn_prog1:
                    // Type 5 takes entry 0 of mMenuListUnHide as the settings id, while the type 6
                    // branch below takes entry 1; program name and id come from the same
                    // QuickSettings index in both.
                    if (TYPE == 5) {
                        // Program 1 gives the base id: 65 + 6 × 0 = 65.
                        mMenuId = 65;
                        // The fragment is created now but gets its arguments and is attached only
                        // when the pending task runs.
                        fragment[0] = new FragmentSubMenu();
                        // Runs off the main thread. The pending Runnable below runs once the
                        // response has filled mMenuListUnHide.
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    Bundle b = new Bundle();
                                    // If the reply left mMenuListUnHide empty, get(0) throws
                                    // IndexOutOfBoundsException; the catch below prints it, and no
                                    // fragment is shown.
                                    menu_id[0] = mMenuListUnHide.get(0).getmMainSettingsId();
                                    // QuickSettings.mMenuList index 0 matches program 1 and must
                                    // hold an entry when the task runs, or the same catch skips
                                    // the fragment.
                                    String pro_id = QuickSettings.mMenuList.get(0).getmProgramId();
                                    b.putString("pro_name", QuickSettings.mMenuList.get(0).getmMenuItem());
                                    b.putString("data", menu_id[0]);
                                    b.putString("pro_id", pro_id);
                                    fragment[0].setArguments(b);
                                    // Replaces any program fragment already in com_fragment_view,
                                    // so only one program's submenu shows at a time.
                                    transaction.replace(R.id.com_fragment_view, fragment[0]);
                                    // Each shown program adds a back stack entry, but
                                    // onBackPressed finishes the activity right after super pops
                                    // one.
                                    transaction.addToBackStack(null);
                                    // commitAllowingStateLoss does not throw if the reply arrives
                                    // after the activity state was saved, but such a transaction
                                    // can be lost when the activity is restored.
                                    transaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else
                        if (TYPE == 6) {
                        // Same id as in the type 5 branch; only the mMenuListUnHide index differs.
                        mMenuId = 65;
                        fragment[0] = new FragmentSubMenu();
                        // execute() queues on AsyncTask's default serial executor, so requests
                        // from quick successive clicks run one after another.
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    Bundle b = new Bundle();
                                    String pro_id = QuickSettings.mMenuList.get(0).getmProgramId();
                                    // Type 6 takes the second kept entry, so the reply needs at
                                    // least two entries with hidden flag "1" for the fragment to
                                    // appear.
                                    menu_id[0] = mMenuListUnHide.get(1).getmMainSettingsId();
                                    b.putString("pro_name", QuickSettings.mMenuList.get(0).getmMenuItem());
                                    b.putString("data", menu_id[0]);
                                    b.putString("pro_id", pro_id);
                                    fragment[0].setArguments(b);
                                    transaction.replace(R.id.com_fragment_view, fragment[0]);
                                    transaction.addToBackStack(null);
                                    transaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Colors change at click time, before any reply: the chosen button turns
                    // transparent and the other five take btn_unselect, even when TYPE matched
                    // neither branch.
                    btn_one.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                    btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    break;

                case R.id.fer_btn_prog2:
                    if (TYPE == 5) {
                        // Program 2: 65 + 6 × 1 = 71.
                        mMenuId = 71;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    Bundle b = new Bundle();
                                    menu_id[0] = mMenuListUnHide.get(0).getmMainSettingsId();
                                    // Index 1 of QuickSettings.mMenuList matches program 2.
                                    String pro_id = QuickSettings.mMenuList.get(1).getmProgramId();
                                    b.putString("pro_name", QuickSettings.mMenuList.get(1).getmMenuItem());
                                    b.putString("data", menu_id[0]);
                                    b.putString("pro_id", pro_id);
                                    fragment[0].setArguments(b);
                                    transaction.replace(R.id.com_fragment_view, fragment[0]);
                                    transaction.addToBackStack(null);
                                    transaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else
                        if (TYPE == 6) {
                        // Same id as type 5 for this program.
                        mMenuId = 71;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    Bundle b = new Bundle();
                                    String pro_id = QuickSettings.mMenuList.get(1).getmProgramId();
                                    // Entry 1 again for type 6; only the QuickSettings index
                                    // changes from program to program.
                                    menu_id[0] = mMenuListUnHide.get(1).getmMainSettingsId();
                                    b.putString("pro_name", QuickSettings.mMenuList.get(1).getmMenuItem());
                                    b.putString("data", menu_id[0]);
                                    b.putString("pro_id", pro_id);
                                    fragment[0].setArguments(b);
                                    transaction.replace(R.id.com_fragment_view, fragment[0]);
                                    transaction.addToBackStack(null);
                                    transaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Same color rule with button two as the selected one.
                    btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_two.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                    btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    break;

                case R.id.fer_btn_prog3:
                    if (TYPE == 5) {
                        // Program 3's id is 6 more than program 2's 71.
                        mMenuId = 77;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    Bundle b = new Bundle();
                                    menu_id[0] = mMenuListUnHide.get(0).getmMainSettingsId();
                                    // Index 2 matches program 3.
                                    String pro_id = QuickSettings.mMenuList.get(2).getmProgramId();
                                    b.putString("pro_name", QuickSettings.mMenuList.get(2).getmMenuItem());
                                    b.putString("data", menu_id[0]);
                                    b.putString("pro_id", pro_id);
                                    fragment[0].setArguments(b);
                                    transaction.replace(R.id.com_fragment_view, fragment[0]);
                                    transaction.addToBackStack(null);
                                    transaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else
                        if (TYPE == 6) {
                        mMenuId = 77;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    Bundle b = new Bundle();
                                    String pro_id = QuickSettings.mMenuList.get(2).getmProgramId();
                                    menu_id[0] = mMenuListUnHide.get(1).getmMainSettingsId();
                                    b.putString("pro_name", QuickSettings.mMenuList.get(2).getmMenuItem());
                                    b.putString("data", menu_id[0]);
                                    b.putString("pro_id", pro_id);
                                    fragment[0].setArguments(b);
                                    transaction.replace(R.id.com_fragment_view, fragment[0]);
                                    transaction.addToBackStack(null);
                                    transaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Same color rule with button three selected.
                    btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_thr.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                    btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    break;

                case R.id.fer_btn_prog4:
                    if (TYPE == 5) {
                        // Program 4: 65 + 6 × 3 = 83.
                        mMenuId = 83;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    Bundle b = new Bundle();
                                    menu_id[0] = mMenuListUnHide.get(0).getmMainSettingsId();
                                    // Index 3 matches program 4.
                                    String pro_id = QuickSettings.mMenuList.get(3).getmProgramId();
                                    b.putString("pro_name", QuickSettings.mMenuList.get(3).getmMenuItem());
                                    b.putString("data", menu_id[0]);
                                    b.putString("pro_id", pro_id);
                                    fragment[0].setArguments(b);
                                    transaction.replace(R.id.com_fragment_view, fragment[0]);
                                    transaction.addToBackStack(null);
                                    transaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else
                        if (TYPE == 6) {
                        mMenuId = 83;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    Bundle b = new Bundle();
                                    String pro_id = QuickSettings.mMenuList.get(3).getmProgramId();
                                    menu_id[0] = mMenuListUnHide.get(1).getmMainSettingsId();
                                    b.putString("pro_name", QuickSettings.mMenuList.get(3).getmMenuItem());
                                    b.putString("data", menu_id[0]);
                                    b.putString("pro_id", pro_id);
                                    fragment[0].setArguments(b);
                                    transaction.replace(R.id.com_fragment_view, fragment[0]);
                                    transaction.addToBackStack(null);
                                    transaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Same color rule with button four selected.
                    btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_four.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                    btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    break;

                case R.id.fer_btn_prog5:
                    if (TYPE == 5) {
                        // Program 5: 65 + 6 × 4 = 89.
                        mMenuId = 89;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    Bundle b = new Bundle();
                                    menu_id[0] = mMenuListUnHide.get(0).getmMainSettingsId();
                                    // Index 4 matches program 5, so QuickSettings.mMenuList needs
                                    // at least five entries here.
                                    String pro_id = QuickSettings.mMenuList.get(4).getmProgramId();
                                    b.putString("pro_name", QuickSettings.mMenuList.get(4).getmMenuItem());
                                    b.putString("data", menu_id[0]);
                                    b.putString("pro_id", pro_id);
                                    fragment[0].setArguments(b);
                                    transaction.replace(R.id.com_fragment_view, fragment[0]);
                                    transaction.addToBackStack(null);
                                    transaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else
                        if (TYPE == 6) {
                        mMenuId = 89;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    Bundle b = new Bundle();
                                    String pro_id = QuickSettings.mMenuList.get(4).getmProgramId();
                                    menu_id[0] = mMenuListUnHide.get(1).getmMainSettingsId();
                                    b.putString("pro_name", QuickSettings.mMenuList.get(4).getmMenuItem());
                                    b.putString("data", menu_id[0]);
                                    b.putString("pro_id", pro_id);
                                    fragment[0].setArguments(b);
                                    transaction.replace(R.id.com_fragment_view, fragment[0]);
                                    transaction.addToBackStack(null);
                                    transaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Same color rule with button five selected.
                    btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_five.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                    btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    break;

                case R.id.fer_btn_prog6:
                    if (TYPE == 5) {
                        // Program 6: 65 + 6 × 5 = 95, the largest id these buttons send.
                        mMenuId = 95;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    Bundle b = new Bundle();
                                    menu_id[0] = mMenuListUnHide.get(0).getmMainSettingsId();
                                    // Index 5 matches program 6, so QuickSettings.mMenuList needs
                                    // at least six entries here.
                                    String pro_id = QuickSettings.mMenuList.get(5).getmProgramId();
                                    b.putString("pro_name", QuickSettings.mMenuList.get(5).getmMenuItem());
                                    b.putString("data", menu_id[0]);
                                    b.putString("pro_id", pro_id);
                                    fragment[0].setArguments(b);
                                    transaction.replace(R.id.com_fragment_view, fragment[0]);
                                    transaction.addToBackStack(null);
                                    transaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else
                        if (TYPE == 6) {
                        mMenuId = 95;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    Bundle b = new Bundle();
                                    String pro_id = QuickSettings.mMenuList.get(5).getmProgramId();
                                    menu_id[0] = mMenuListUnHide.get(1).getmMainSettingsId();
                                    b.putString("pro_name", QuickSettings.mMenuList.get(5).getmMenuItem());
                                    b.putString("data", menu_id[0]);
                                    b.putString("pro_id", pro_id);
                                    fragment[0].setArguments(b);
                                    transaction.replace(R.id.com_fragment_view, fragment[0]);
                                    transaction.addToBackStack(null);
                                    transaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Same color rule with button six selected.
                    btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_six.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                    break;
                // Clicks from any other view do nothing.
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception thrown while handling a click is printed and ignored; the pending
            // Runnables have their own catch.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super pops a FragmentSubMenu from the back stack if there is one, and finish then closes
        // the activity anyway, so a single back press leaves this screen.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the superclass saves anything; after recreation TYPE is read again from the intent,
        // while mMenuListUnHide starts empty.
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs one menu request per program click; its parameters and result are unused, and the reply
     * arrives through callbackReturn rather than onPostExecute.
     */
    private class GetControllerMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background step, so API_TYPE is already 1 when a
            // reply can arrive.
            API_TYPE = API_SUB_SETTINGS;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Sends the three ids read in onCreate with the mMenuId value held at the moment the
            // background step runs.
            mServiceConnector.getMenuForSettings(mUserId, subUser, mControllerId, mMenuId);
            return null;
        }
    }
}
