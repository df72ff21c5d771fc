/*
 * Lets the user pick one of six fertilizer programs and shows that program's settings page in the
 * fragment container. A click stores a menu id and starts GetControllerMenu, which asks
 * ServiceConnector for that menu. The same click hands a fragment-building Runnable to
 * postAfterSubSettings. The reply comes back through callbackReturn, which parses it into
 * mMenuListUnHide with getSubSettings and only then posts the waiting Runnable on the main looper.
 * The Runnable combines the parsed list with the static Agri_Irrigation_Menu.mMenuList to fill the
 * fragment's arguments. At most one build waits at a time: a newer click replaces it, and
 * onDestroy drops it.
 */
package com.smart.drip;

import android.app.ProgressDialog;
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
import android.widget.RelativeLayout;

import com.smart.drip.dialog.AlertDialogView;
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
 * Screen that shows one of six fertilizer programs as a FragmentSubMenu. The "type" extra picks
 * time mode (5) or flow mode (6). Each button click requests the menu settings for that program,
 * then builds the fragment from the parsed list once that reply has been handled.
 */
public class CommonTimeFer extends AppCompatActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    /**
     * Read from preferences in onCreate, with "0" when a key is absent, and passed with every menu
     * request that GetControllerMenu sends.
     */
    private String mUserId, mControllerId, subUser;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    /**
     * Captured once in onCreate. onClick tests this stored value, so a connection that drops or
     * returns later is not noticed until the activity is created again.
     */
    boolean isInternetPresent = false;
    /**
     * API_SUB_SETTINGS is copied from API_TYPE during field initialization, while API_TYPE is
     * still 1, so it is 1 as well. onPreExecute sets API_TYPE to it before each request, and
     * callbackReturn parses a reply only while the two are equal.
     */
    public int API_TYPE = 1;
    public final int API_SUB_SETTINGS = API_TYPE;
    public static String data;
    BoldTextView txt_header;
    ImageView img_back;
    /**
     * Filled by getSubSettings with the reply's entries whose hidden flag is "1", in reply order.
     * The build runnables read index 0 in time mode and index 1 in flow mode. The list is cleared
     * once code and message have parsed, so it holds entries from one reply at a time.
     */
    ArrayList<ControllerSettingsMenu> mMenuListUnHide;
    private int mReferenceId, mFinalMenuId;
    /**
     * Static, so it is shared by every instance of this activity and keeps the last parsed data
     * array after the activity ends.
     */
    public static JSONArray mJSONData;
    /**
     * Static: each new instance overwrites these with its own views in init().
     */
    public static BoldButton btn_one, btn_two, btn_thr, btn_four, btn_five, btn_six;
    RelativeLayout fer_rel_one, fer_rel_two, fer_rel_thr, fer_rel_four, fer_rel_five, fer_rel_six;
    ProgressDialog mProgressDialog;
    SharedPreferences sharedpreferences;
    String sendData;
    /**
     * Set from the "type" extra in init(). 5 selects time mode and 6 flow mode. Any other value,
     * including the default 0, makes a program click change only the button colours, with no
     * request and no page.
     */
    int TYPE = 0;
    /**
     * Menu id that GetControllerMenu sends. Every time or flow click writes it just before
     * starting the task.
     */
    int mMenuId;
    /**
     * Holds at most one pending fragment build. postAfterSubSettings sets it, callbackReturn takes
     * and clears it, and onDestroy clears it.
     */
    private Runnable mPendingFragmentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_flow_fer);
        mServiceConnector = new ServiceConnector();
        // Registered before init(), because init() posts a click whose request answers through
        // callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(CommonTimeFer.this);
        isInternetPresent=mConnectionDetector.isConnectingToInternet();
        mMenuListUnHide = new ArrayList<ControllerSettingsMenu>();
        mUserId = PreferenceConnector.readString(this, "user_id", "0");
        mControllerId = PreferenceConnector.readString(this, "controllerId", "0");
        subUser = PreferenceConnector.readString(this, "shareUserId", "0");
        sharedpreferences = getSharedPreferences("SharedPreference", MODE_PRIVATE);
        init();
    }

    private void init() {
        img_back = (ImageView) findViewById(R.id.iv_com_moi_wat_back_icon);
        // Finishing closes the screen directly, without popping the program pages that clicks
        // placed on the fragment back stack.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txt_header = (BoldTextView) findViewById(R.id.com_moi_wat_header);
        btn_one = (BoldButton) findViewById(R.id.fer_btn_prog1);
        btn_two = (BoldButton) findViewById(R.id.fer_btn_prog2);
        btn_thr = (BoldButton) findViewById(R.id.fer_btn_prog3);
        btn_four = (BoldButton) findViewById(R.id.fer_btn_prog4);
        btn_five = (BoldButton) findViewById(R.id.fer_btn_prog5);
        btn_six = (BoldButton) findViewById(R.id.fer_btn_prog6);
        // The listener must be in place before the posted click runs, otherwise performClick would
        // find no handler and nothing would load.
        btn_one.setOnClickListener(this);
        // Posted so the click runs after onCreate returns, when init() has already read TYPE
        // below. performClick and callOnClick each call onClick, so program one is requested twice
        // at start; the fragment is built once, when the first reply has been handled.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                btn_one.performClick();
                // Only changes how the button is drawn. It starts no request on its own.
                btn_one.setPressed(true);
                btn_one.callOnClick();
            }
        });
        // The other five buttons share the same onClick, which tells them apart by view id.
        btn_two.setOnClickListener(this);
        btn_thr.setOnClickListener(this);
        btn_four.setOnClickListener(this);
        btn_five.setOnClickListener(this);
        btn_six.setOnClickListener(this);
        fer_rel_one = (RelativeLayout) findViewById(R.id.fer_rel_pro_one);
        fer_rel_two = (RelativeLayout) findViewById(R.id.fer_rel_pro_two);
        fer_rel_thr = (RelativeLayout) findViewById(R.id.fer_rel_pro_thr);
        fer_rel_four = (RelativeLayout) findViewById(R.id.fer_rel_pro_four);
        fer_rel_five = (RelativeLayout) findViewById(R.id.fer_rel_pro_five);
        fer_rel_six = (RelativeLayout) findViewById(R.id.fer_rel_pro_six);
        // getIntExtra returns 0 when the "type" extra is absent.
        TYPE = getIntent().getIntExtra("type", 0);

        // Any value other than 5 gets the flow header, so a missing extra shows flow wording even
        // though clicks then build nothing.
        if (TYPE == 5) {
            txt_header.setText("Time Based Fertilizer");
        } else {
            txt_header.setText("Flow Based Fertilizer");
        }

    }

    @Override
    public void callbackReturn(String response) {
        // API_TYPE is set by onPreExecute for each request, so every reply to a GetControllerMenu
        // request passes this test.
        if (API_TYPE == API_SUB_SETTINGS) {
            getSubSettings(response);
            // The task is taken and the field cleared before posting. Of two replies to
            // back-to-back clicks, only the first one handled triggers a build, and the second
            // finds null. getSubSettings catches its own parse errors, so the task is posted even
            // after a bad reply. The runnable's catch then reports the failure.
            Runnable task = mPendingFragmentTask;
            mPendingFragmentTask = null;
            if (task != null) {
                // Posting to the main looper keeps the fragment transaction on the UI thread,
                // whichever thread calls callbackReturn. It also runs the build after this
                // callback has returned.
                new Handler(Looper.getMainLooper()).post(task);
            }
        }
    }

    /* Keeps the task until the sub-settings reply has been handled. */
    private void postAfterSubSettings(Runnable task) {
        // Overwrites any task still waiting. After a quick second click, the first click's
        // runnable and its fragment are discarded, and the next reply builds the newest page.
        mPendingFragmentTask = task;
    }

    // GET Menu Settings Details for All Data
    private void getSubSettings(String response) {
        // Supplies the JSON key names used below.
        StartApplication startApplication = new StartApplication();
        try {
            // Unparseable text throws JSONException into the catch below. A code other than 200
            // leaves mMenuListUnHide empty, so no page is built from a previous program's entries.
            JSONObject jsonObject = new JSONObject(response);
            // code and message are read before the clear. A reply missing either key throws first
            // and leaves the previous program's entries in the list for the build.
            int code = jsonObject.getInt(startApplication.code);
            String message = jsonObject.getString(startApplication.message);
            mMenuListUnHide.clear();
            if (code == 200) {
                // getJSONArray throws when data is missing or not an array. The catch then ends
                // the parse with the list already cleared.
                mJSONData = jsonObject.getJSONArray(startApplication.data);
                for (int i = 0; i < mJSONData.length(); i++) {
                    // get(...).toString() turns a numeric or string value into text, so 267 and
                    // "267" both compare equal to "267" below. A missing key in any entry throws
                    // JSONException and stops the loop, keeping the entries added before it.
                    String menu_setting_id = mJSONData.getJSONObject(i).get(startApplication.menuSettingId).toString();
                    String referene_id = mJSONData.getJSONObject(i).get(startApplication.referenceId).toString();
                    String menu_item = mJSONData.getJSONObject(i).getString(startApplication.menuItem);
                    String template_type = mJSONData.getJSONObject(i).get(startApplication.templateType).toString();
                    String template_json = mJSONData.getJSONObject(i).get(startApplication.templateJson).toString();
                    String sub_count = mJSONData.getJSONObject(i).get(startApplication.subMenuCount).toString();
                    String is_hidden = mJSONData.getJSONObject(i).get(startApplication.hiddenFlag).toString();
                    String send_data = mJSONData.getJSONObject(i).get(startApplication.sendData).toString();
                    String program_id = mJSONData.getJSONObject(i).get(startApplication.programId).toString();

                    if (menu_setting_id.equals("267")) {
                    } else if (menu_setting_id.equals("268")) {
                    }
                    // Overwritten by every entry, hidden or not, so after the loop it holds the
                    // last entry's reference id. Integer.valueOf needs a decimal integer string
                    // such as "12".
                    mReferenceId = Integer.valueOf(referene_id);
                    // Only an exact "1" keeps an entry, in reply order. Example: flags "1", "0",
                    // "1" keep the first and third entries. Time mode (index 0) then uses the
                    // first entry's settings id, and flow mode (index 1) uses the third entry's.
                    if (is_hidden.equals("1")) {
                        mMenuListUnHide.add(new ControllerSettingsMenu(menu_setting_id, referene_id, menu_item, template_type, template_json, sub_count, is_hidden, send_data, program_id));
                    }
                }
                mMenuListUnHide.size();
            }
        } catch (JSONException e) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Every program button follows the same pattern: set mMenuId, start the request, and keep the
     * fragment build until its reply has been handled. The chosen button is then marked transparent
     * and the other five unselected.
     */
    @Override
    public void onClick(final View v) {
        // One-element arrays let the anonymous Runnable write to values declared in this method,
        // since captured locals must be effectively final. Each click gets its own arrays and its
        // own fragment.
        final Fragment[] fragment = {null};
        final String[] menu_id = new String[1];
        // Without a connection at creation, the switch is skipped and only the server error dialog
        // appears; the button colours stay as they were.
        if (isInternetPresent) {
            switch (v.getId()) {
                case R.id.fer_btn_prog1:
                    if (TYPE == 5) {
                        // Menu ids rise by 6 per program: 65, 71, 77, 83, 89 and 95 for programs
                        // one to six. Time and flow mode send the same id. The modes differ only
                        // in which parsed entry the build reads.
                        mMenuId = 65;
                        // Created now but attached only by the runnable after the reply. If a
                        // later click replaces the runnable, this instance is never used.
                        fragment[0] = new FragmentSubMenu();
                        // AsyncTask.execute queues tasks on a shared background thread that runs
                        // them one at a time. doInBackground reads mMenuId when it runs, not when
                        // the task is created.
                        new GetControllerMenu().execute();

                        // The fragment is built once the reply has been handled, from what
                        // mMenuListUnHide then holds. An empty list throws
                        // IndexOutOfBoundsException, which the catch turns into the server error
                        // dialog.
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    Bundle un_data = new Bundle();
                                    String program_id;
                                    // Time mode takes the settings id of the first kept entry. The
                                    // program name and id come from the static
                                    // Agri_Irrigation_Menu.mMenuList at the button's position,
                                    // index 0 for program one up to index 5 for program six. If
                                    // either list is too short, get throws and the catch shows the
                                    // error dialog.
                                    menu_id[0] = mMenuListUnHide.get(0).getmMainSettingsId();
                                    program_id = Agri_Irrigation_Menu.mMenuList.get(0).getmProgramId();
                                    un_data.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(0).getmMenuItem());
                                    // The fragment receives three strings: "pro_name", "data"
                                    // holding the settings id, and "pro_id".
                                    un_data.putString("data", menu_id[0]);
                                    un_data.putString("pro_id", program_id);
                                    fragment[0].setArguments(un_data);
                                    // replace removes the page shown in com_fragment_view before
                                    // adding this one. Each successful build also adds one entry
                                    // to the back stack.
                                    mFragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                                    mFragmentTransaction.addToBackStack(null);
                                    // The runnable runs when the reply arrives, possibly after
                                    // onSaveInstanceState. commit() would throw
                                    // IllegalStateException in that case; this call does not.
                                    mFragmentTransaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    // Any exception in the build lands here, including an empty or
                                    // too short list. Commit is the last step, so nothing is
                                    // committed and the previous page stays on screen.
                                    Log.e("CommonTimerFer", e.getMessage());
                                    new AlertDialogView(CommonTimeFer.this, getString(R.string.warning),
                                            getString(R.string.server_error)).show();
                                }
                            }
                        });
                    } else if (TYPE == 6) {
                        mMenuId = 65;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    Bundle un_data = new Bundle();
                                    String program_id;
                                    program_id = Agri_Irrigation_Menu.mMenuList.get(0).getmProgramId();
                                    // Flow mode takes the second kept entry. A reply with fewer
                                    // than two kept entries ends in the error dialog. For example,
                                    // flags "1", "0" keep one entry, so get(1) throws.
                                    menu_id[0] = mMenuListUnHide.get(1).getmMainSettingsId();
                                    un_data.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(0).getmMenuItem());
                                    un_data.putString("data", menu_id[0]);
                                    un_data.putString("pro_id", program_id);
                                    fragment[0].setArguments(un_data);
                                    mFragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                                    mFragmentTransaction.addToBackStack(null);
                                    mFragmentTransaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    Log.e("CommonTimerFer", e.getMessage());
                                    new AlertDialogView(CommonTimeFer.this, getString(R.string.warning),
                                            getString(R.string.server_error)).show();
                                }

                            }
                        });
                    }
                    // Selection is shown by colour alone: the chosen button becomes transparent
                    // and the other five take btn_unselect. This runs for any TYPE, even when no
                    // request was made.
                    btn_one.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                    btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    break;
                case R.id.fer_btn_prog2:
                    if (TYPE == 5) {
                        // Program two follows program one's steps with menu id 71 and
                        // Agri_Irrigation_Menu.mMenuList index 1.
                        mMenuId = 71;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    Bundle un_data = new Bundle();
                                    String program_id;
                                    menu_id[0] = mMenuListUnHide.get(0).getmMainSettingsId();
                                    // Index 1 is program two's position in
                                    // Agri_Irrigation_Menu.mMenuList. The parsed list is still
                                    // read at index 0 because this is time mode.
                                    program_id = Agri_Irrigation_Menu.mMenuList.get(1).getmProgramId();
                                    un_data.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(1).getmMenuItem());
                                    un_data.putString("data", menu_id[0]);
                                    un_data.putString("pro_id", program_id);
                                    fragment[0].setArguments(un_data);
                                    mFragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                                    mFragmentTransaction.addToBackStack(null);
                                    mFragmentTransaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    Log.e("CommonTimerFer", e.getMessage());
                                    new AlertDialogView(CommonTimeFer.this, getString(R.string.warning),
                                            getString(R.string.server_error)).show();
                                }
                            }
                        });
                    } else if (TYPE == 6) {
                        // Same menu id as time mode. Only the parsed entry read in the build
                        // changes.
                        mMenuId = 71;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    Bundle un_data = new Bundle();
                                    String program_id;
                                    program_id = Agri_Irrigation_Menu.mMenuList.get(1).getmProgramId();
                                    // Program two in flow mode reads mMenuListUnHide at index 1
                                    // and Agri_Irrigation_Menu.mMenuList at index 1.
                                    menu_id[0] = mMenuListUnHide.get(1).getmMainSettingsId();
                                    un_data.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(1).getmMenuItem());
                                    un_data.putString("data", menu_id[0]);
                                    un_data.putString("pro_id", program_id);
                                    fragment[0].setArguments(un_data);
                                    mFragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                                    mFragmentTransaction.addToBackStack(null);
                                    mFragmentTransaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    Log.e("CommonTimerFer", e.getMessage());
                                    new AlertDialogView(CommonTimeFer.this, getString(R.string.warning),
                                            getString(R.string.server_error)).show();
                                }
                            }
                        });
                    }
                    btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_two.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                    btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));

                    break;
                case R.id.fer_btn_prog3:
                    if (TYPE == 5) {
                        // Program three uses menu id 77 and Agri_Irrigation_Menu.mMenuList index
                        // 2.
                        mMenuId = 77;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    Bundle un_data = new Bundle();
                                    String program_id;
                                    menu_id[0] = mMenuListUnHide.get(0).getmMainSettingsId();
                                    // A list with fewer than three entries makes this get throw,
                                    // and the catch shows the error dialog.
                                    program_id = Agri_Irrigation_Menu.mMenuList.get(2).getmProgramId();
                                    un_data.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(2).getmMenuItem());
                                    un_data.putString("data", menu_id[0]);
                                    un_data.putString("pro_id", program_id);
                                    fragment[0].setArguments(un_data);
                                    mFragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                                    mFragmentTransaction.addToBackStack(null);
                                    mFragmentTransaction.commitAllowingStateLoss();

                                } catch (Exception e) {
                                    Log.e("CommonTimerFer", e.getMessage());
                                    new AlertDialogView(CommonTimeFer.this, getString(R.string.warning),
                                            getString(R.string.server_error)).show();
                                }

                            }
                        });
                    } else if (TYPE == 6) {
                        // Flow mode for program three sends the same id 77 and reads the second
                        // kept entry in the build.
                        mMenuId = 77;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    Bundle un_data = new Bundle();
                                    String program_id;
                                    program_id = Agri_Irrigation_Menu.mMenuList.get(2).getmProgramId();
                                    menu_id[0] = mMenuListUnHide.get(1).getmMainSettingsId();
                                    un_data.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(2).getmMenuItem());
                                    un_data.putString("data", menu_id[0]);
                                    un_data.putString("pro_id", program_id);
                                    fragment[0].setArguments(un_data);
                                    mFragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                                    mFragmentTransaction.addToBackStack(null);
                                    mFragmentTransaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    Log.e("CommonTimerFer", e.getMessage());
                                    new AlertDialogView(CommonTimeFer.this, getString(R.string.warning),
                                            getString(R.string.server_error)).show();
                                }

                            }
                        });
                    }
                    btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_thr.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                    btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));

                    break;
                case R.id.fer_btn_prog4:
                    if (TYPE == 5) {
                        // Program four uses menu id 83 and Agri_Irrigation_Menu.mMenuList index 3.
                        mMenuId = 83;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    Bundle un_data = new Bundle();
                                    String program_id;
                                    menu_id[0] = mMenuListUnHide.get(0).getmMainSettingsId();
                                    program_id = Agri_Irrigation_Menu.mMenuList.get(3).getmProgramId();
                                    un_data.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(3).getmMenuItem());
                                    un_data.putString("data", menu_id[0]);
                                    un_data.putString("pro_id", program_id);
                                    fragment[0].setArguments(un_data);
                                    mFragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                                    mFragmentTransaction.addToBackStack(null);
                                    mFragmentTransaction.commitAllowingStateLoss();

                                } catch (Exception e) {
                                    Log.e("CommonTimerFer", e.getMessage());
                                    new AlertDialogView(CommonTimeFer.this, getString(R.string.warning),
                                            getString(R.string.server_error)).show();
                                }

                            }
                        });
                    } else if (TYPE == 6) {
                        // Flow mode for program four sends the same id 83 and reads the second
                        // kept entry.
                        mMenuId = 83;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    Bundle un_data = new Bundle();
                                    String program_id;
                                    program_id = Agri_Irrigation_Menu.mMenuList.get(3).getmProgramId();
                                    menu_id[0] = mMenuListUnHide.get(1).getmMainSettingsId();
                                    un_data.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(3).getmMenuItem());
                                    un_data.putString("data", menu_id[0]);
                                    un_data.putString("pro_id", program_id);
                                    fragment[0].setArguments(un_data);
                                    mFragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                                    mFragmentTransaction.addToBackStack(null);
                                    mFragmentTransaction.commitAllowingStateLoss();

                                } catch (Exception e) {
                                    Log.e("CommonTimerFer", e.getMessage());
                                    new AlertDialogView(CommonTimeFer.this, getString(R.string.warning),
                                            getString(R.string.server_error)).show();
                                }

                            }
                        });
                    }
                    btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_four.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                    btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));

                    break;
                case R.id.fer_btn_prog5:
                    if (TYPE == 5) {
                        // Program five uses menu id 89 and Agri_Irrigation_Menu.mMenuList index 4.
                        mMenuId = 89;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    Bundle un_data = new Bundle();
                                    String program_id;
                                    menu_id[0] = mMenuListUnHide.get(0).getmMainSettingsId();
                                    program_id = Agri_Irrigation_Menu.mMenuList.get(4).getmProgramId();
                                    un_data.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(4).getmMenuItem());
                                    un_data.putString("data", menu_id[0]);
                                    un_data.putString("pro_id", program_id);
                                    fragment[0].setArguments(un_data);
                                    mFragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                                    mFragmentTransaction.addToBackStack(null);
                                    mFragmentTransaction.commitAllowingStateLoss();

                                } catch (Exception e) {
                                    Log.e("CommonTimerFer", e.getMessage());
                                    new AlertDialogView(CommonTimeFer.this, getString(R.string.warning),
                                            getString(R.string.server_error)).show();
                                }

                            }
                        });
                    } else if (TYPE == 6) {
                        // Flow mode for program five sends the same id 89 and reads the second
                        // kept entry.
                        mMenuId = 89;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    Bundle un_data = new Bundle();
                                    String program_id;
                                    program_id = Agri_Irrigation_Menu.mMenuList.get(4).getmProgramId();
                                    menu_id[0] = mMenuListUnHide.get(1).getmMainSettingsId();
                                    un_data.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(4).getmMenuItem());
                                    un_data.putString("data", menu_id[0]);
                                    un_data.putString("pro_id", program_id);
                                    fragment[0].setArguments(un_data);
                                    mFragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                                    mFragmentTransaction.addToBackStack(null);
                                    mFragmentTransaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    Log.e("CommonTimerFer", e.getMessage());
                                    new AlertDialogView(CommonTimeFer.this, getString(R.string.warning),
                                            getString(R.string.server_error)).show();
                                }

                            }
                        });
                    }
                    btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_five.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                    btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));

                    break;
                case R.id.fer_btn_prog6:
                    if (TYPE == 5) {
                        // Program six uses menu id 95 and Agri_Irrigation_Menu.mMenuList index 5,
                        // the last position any button reads.
                        mMenuId = 95;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    Bundle un_data = new Bundle();
                                    String program_id;
                                    menu_id[0] = mMenuListUnHide.get(0).getmMainSettingsId();
                                    program_id = Agri_Irrigation_Menu.mMenuList.get(5).getmProgramId();
                                    un_data.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(5).getmMenuItem());
                                    un_data.putString("data", menu_id[0]);
                                    un_data.putString("pro_id", program_id);
                                    fragment[0].setArguments(un_data);
                                    mFragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                                    mFragmentTransaction.addToBackStack(null);
                                    mFragmentTransaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    Log.e("CommonTimerFer", e.getMessage());
                                    new AlertDialogView(CommonTimeFer.this, getString(R.string.warning),
                                            getString(R.string.server_error)).show();
                                }

                            }
                        });
                    } else if (TYPE == 6) {
                        // Flow mode for program six sends the same id 95 and reads the second kept
                        // entry.
                        mMenuId = 95;
                        fragment[0] = new FragmentSubMenu();
                        new GetControllerMenu().execute();
                        postAfterSubSettings(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    Bundle un_data = new Bundle();
                                    String program_id;
                                    program_id = Agri_Irrigation_Menu.mMenuList.get(5).getmProgramId();
                                    menu_id[0] = mMenuListUnHide.get(1).getmMainSettingsId();
                                    un_data.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(5).getmMenuItem());
                                    un_data.putString("data", menu_id[0]);
                                    un_data.putString("pro_id", program_id);
                                    fragment[0].setArguments(un_data);
                                    mFragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                                    mFragmentTransaction.addToBackStack(null);
                                    mFragmentTransaction.commitAllowingStateLoss();
                                } catch (Exception e) {
                                    Log.e("CommonTimerFer", e.getMessage());
                                    new AlertDialogView(CommonTimeFer.this, getString(R.string.warning),
                                            getString(R.string.server_error)).show();
                                }

                            }
                        });
                    }
                    btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                    // Every case ends by setting all six colours, so the selection shown never
                    // depends on the one before.
                    btn_six.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                    break;
            }
        } else {
            // Shown for every program click while isInternetPresent is false, including the
            // automatic click posted at start.
            new AlertDialogView(CommonTimeFer.this, getString(R.string.warning),
                    getString(R.string.server_error)).show();
        }
    }

    @Override
    public void onBackPressed() {
        // super pops a program page when the back stack has one, then finish() closes the activity
        // anyway. Back therefore always leaves this screen.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only what the superclass saves. On recreation, onCreate reads TYPE from the intent
        // again and posts the program one click again.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // A reply that arrives after the screen is gone builds no fragment and shows no dialog.
        mPendingFragmentTask = null;
        // The callback stays registered, so getSubSettings still parses a reply that arrives after
        // this point. Only the waiting build is dropped.
        super.onDestroy();
    }

    /**
     * Sends one menu request per execute() call. onPreExecute runs on the main thread before the
     * background work starts, so API_TYPE is set before the reply to that request can reach
     * callbackReturn.
     */
    private class GetControllerMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SUB_SETTINGS;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Nothing is returned to the task itself. The activity handles replies only in
            // callbackReturn, which it registered as the ServiceConnector callback in onCreate.
            mServiceConnector.getMenuForSettings(mUserId, subUser, mControllerId, mMenuId);
            return null;
        }
    }
}
