/*
 * Lets the user pick one of six programs for a moisture-level (type 3) or water-level (type 4)
 * mode and shows that program's settings in a ViewType15 fragment. onCreate reads the user and
 * controller ids, and init wires the buttons and clicks the first one once layout has run. A tap
 * copies ids from the matching Agri_Irrigation_Menu.mMenuList entry into fields, starts
 * GetFinalMenu and parks a fragment Runnable. ServiceConnector answers through callbackReturn,
 * which picks a parser from the shared API_TYPE field. After getFinalSettings stores the reply
 * under "Key_data", the parked Runnable starts GetControllerMenu and commits the fragment built
 * from that stored JSON.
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
import com.smart.drip.fragment.ViewType15;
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
 * Shows six program buttons for moisture-level (type 3) or water-level (type 4) settings. Each tap
 * requests the final settings and, once that reply has been handled, requests the sub-menu and
 * shows a ViewType15 fragment built from the stored final settings.
 */
public class CommonMoistureWat extends AppCompatActivity implements View.OnClickListener,
        ServiceConnector.ServiceCallBack {

    /**
     * Routing code read by callbackReturn to choose a parser. Each AsyncTask's onPreExecute writes
     * it on the UI thread just before its request goes out. The starting value 1 equals
     * API_FINAL_SETTINGS.
     */
    public int API_TYPE = 1;

    /**
     * The two values API_TYPE can take. GetFinalMenu sets the first and GetControllerMenu sets the
     * second.
     */
    public final int API_FINAL_SETTINGS = 1;
    public final int API_SUB_SETTINGS = 2;
    /**
     * The six program buttons. Each click case paints its own button transparent and the other
     * five btn_unselect, so the highlight follows the last tapped program.
     */
    public static BoldButton btn_one, btn_two, btn_thr, btn_four, btn_five, btn_six;
    /**
     * Read once in onCreate, defaulting to "0" when no preference is stored, and sent unchanged
     * with both service requests.
     */
    private String mUserId, mControllerId, subUser;
    ProgressDialog mProgressDialog;
    ImageView img_back;
    /**
     * TYPE comes from the "type" intent extra, and only 3 and 4 have behaviour. With any other
     * value the header keeps its layout text and a program tap only recolours the buttons. mMenuId
     * is the selected entry's main settings id and is sent with the sub-menu request.
     */
    int TYPE = 0, mMenuId;
    /**
     * Both are sent by GetFinalMenu. onClick sets them before every request. getSubSettings also
     * overwrites mReferenceId while it walks a sub-menu reply.
     */
    private int mReferenceId, mFinalMenuId;
    public static String data;
    SharedPreferences sharedpreferences;
    /**
     * JSON text of the last stored final-settings entry, the same string written under "Key_data".
     */
    String sendData;
    ConnectionDetector mConnectionDetector;
    ServiceConnector mServiceConnector;
    /**
     * Rebuilt from each successful sub-menu reply. It holds only the entries whose hidden flag is
     * "1".
     */
    ArrayList<ControllerSettingsMenu> mMenuListUnHide;
    /**
     * Whole data array of the latest successful sub-menu reply. It is static, so it belongs to the
     * class rather than to one activity instance.
     */
    public static JSONArray mJSONData;
    BoldTextView txt_header;
    /**
     * Holds at most one task. A second tap before the first reply replaces the parked task, so
     * only the latest tapped program's fragment gets built.
     */
    private Runnable mPendingFragmentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moi_wat);

        // The callback must be registered before init runs, because init's posted click starts a
        // request whose reply can arrive only through callbackReturn.
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);

        mMenuListUnHide = new ArrayList<>();

        // Each preference falls back to "0" when missing, and the fallback is sent to the service
        // as-is.
        mUserId = PreferenceConnector.readString(CommonMoistureWat.this, "user_id", "0");
        mControllerId = PreferenceConnector.readString(CommonMoistureWat.this, "controllerId", "0");
        subUser = PreferenceConnector.readString(CommonMoistureWat.this, "shareUserId", "0");

        // This preference file is the handoff between getFinalSettings, which writes "Key_data",
        // and the fragment Runnables, which read it back.
        sharedpreferences = getSharedPreferences("SharedPreference", Context.MODE_PRIVATE);
        // Runs last so the service connector, ids and preferences are ready before the posted
        // first click can use them.
        init();
    }

    private void init() {
        // The back icon shares onClick, whose last case finishes the activity.
        img_back = (ImageView) findViewById(R.id.iv_com_moi_wat_back_icon);
        img_back.setOnClickListener(this);
        txt_header = (BoldTextView) findViewById(R.id.com_moi_wat_header);

        btn_one = (BoldButton) findViewById(R.id.com_btn_prog1);
        btn_two = (BoldButton) findViewById(R.id.com_btn_prog2);
        btn_thr = (BoldButton) findViewById(R.id.com_btn_prog3);
        btn_four = (BoldButton) findViewById(R.id.com_btn_prog4);
        btn_five = (BoldButton) findViewById(R.id.com_btn_prog5);
        btn_six = (BoldButton) findViewById(R.id.com_btn_prog6);

        // The listener has to be set before the posted runnable calls performClick, or that click
        // would do nothing.
        btn_one.setOnClickListener(this);

        // The dialog is dismissed inside the posted runnable just before the first click. It
        // therefore covers only the wait for the first layout pass, not the network reply.
        mProgressDialog = ProgressUtil.showDialog(CommonMoistureWat.this,
                getResources().getString(R.string.loading_message));

        // post delays the automatic first click until after onCreate has returned and the view is
        // attached. By then TYPE, which is assigned below this call, already holds the intent
        // value that onClick branches on.
        btn_one.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                // performClick runs onClick for program 1, which starts its request. setPressed
                // then gives the button its pressed look without a real touch.
                btn_one.performClick();
                btn_one.setPressed(true);
            }
        });
        btn_two.setOnClickListener(this);
        btn_thr.setOnClickListener(this);
        btn_four.setOnClickListener(this);
        btn_five.setOnClickListener(this);
        btn_six.setOnClickListener(this);

        // Example: an intent with type 4 sets the header to "Water Level Based", and every program
        // tap then takes the TYPE == 4 branch with the even final-menu ids.
        TYPE = getIntent().getIntExtra("type", 0);
        if (TYPE == 3) {
            txt_header.setText("Moisture Level Based");
        } else if (TYPE == 4) {
            txt_header.setText("Water Level Based");
        }
    }


    /**
     * Responses are routed by whatever API_TYPE holds when the reply arrives, not by which request
     * sent it. A tap sets API_FINAL_SETTINGS, and API_SUB_SETTINGS only once the final-settings
     * reply has been handled here, so that reply is stored under "Key_data".
     */
    @Override
    public void callbackReturn(String methodName) {
        if (API_TYPE == API_FINAL_SETTINGS) {
            // The final-settings reply always stores its first data entry.
            getFinalSettings(methodName, 0);
            // The field is cleared before posting, so a later reply handled in this mode cannot
            // run the same fragment task twice.
            Runnable task = mPendingFragmentTask;
            mPendingFragmentTask = null;
            if (task != null) {
                // The task is posted to the main looper, so the fragment transaction runs on the
                // UI thread whichever thread delivered the reply. It runs after getFinalSettings
                // has already written "Key_data".
                new Handler(Looper.getMainLooper()).post(task);
            }
        }else
        if (API_TYPE == API_SUB_SETTINGS) {
            // A reply that arrives while API_TYPE is API_SUB_SETTINGS only refreshes mJSONData and
            // mMenuListUnHide. It posts no fragment work.
            getSubSettings(methodName);
        }
    }

    /* Keeps the task until the final-settings reply has been handled. */
    private void postAfterFinalSettings(Runnable task) {
        // A task placed here waits until callbackReturn handles a reply while API_TYPE is
        // API_FINAL_SETTINGS.
        mPendingFragmentTask = task;
    }

    /**
     * Stores entry index of the response's data array as JSON under "Key_data", where the pending
     * fragment setup reads it. callbackReturn always passes 0. An empty data array makes
     * getJSONObject throw JSONException, which is logged, and the earlier "Key_data" value stays.
     */
    private void getFinalSettings(String data, int index) {
        // StartApplication supplies the JSON key names used to read the response.
        StartApplication startApplication = new StartApplication();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getInt and getString throw JSONException when the code or message key is missing,
            // and the catch at the end handles it.
            int mResultCode = jsonObject.getInt(startApplication.code);
            String message = jsonObject.getString(startApplication.message);
            if (mResultCode == 200) {
                JSONArray mJsonArray = jsonObject.getJSONArray(startApplication.data);
                JSONObject mJsonObj = mJsonArray.getJSONObject(index);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                sendData = mJsonObj.toString();
                editor.putString("Key_data", sendData);
                // commit finishes before callbackReturn posts the pending task, so the fragment
                // Runnable reads this new value and not an older one.
                editor.commit();
                // toString lets the id arrive as either a JSON number or a string. A value that is
                // not numeric makes Integer.valueOf throw NumberFormatException, which this method
                // does not catch.
                int setMenu = Integer.valueOf(mJsonObj.get(startApplication.menuSettingId).toString());

                // Only when the stored entry's menuSettingId is 182 is its programFlag saved under
                // "currentProgram". Any other id leaves that preference as it was.
                if (setMenu == 182) {
                    int flag = Integer.valueOf(mJsonObj.get(startApplication.programFlag).toString());
                    PreferenceConnector.writeInteger(CommonMoistureWat.this, "currentProgram", flag);
                }
            } else if (mResultCode == 502) {

                new AlertDialogView(this, getString(R.string.warning), message).show();

            } else {

                new AlertDialogView(this, getString(R.string.warning), message).show();

            }

        } catch (JSONException e) {

            // A missing key or malformed JSON only logs the exception message. The fragment task
            // still runs afterwards with whatever "Key_data" held before.
            Log.i("JSONException", e.getMessage().toString());
        }
    }
    /**
     * Parses the sub-menu reply. With code 200 it replaces mJSONData and rebuilds mMenuListUnHide
     * from the entries flagged "1". Any other code changes nothing. A missing key in any entry
     * throws JSONException partway through the loop, so the list keeps only the entries added
     * before that point.
     */
    private void getSubSettings(String data) {
        StartApplication startApplication = new StartApplication();
        try {
            JSONObject jsonObject = new JSONObject(data);
            int mResultCode = jsonObject.getInt(startApplication.code);
            String message = jsonObject.getString(startApplication.message);
            if (mResultCode == 200) {
                // The list is cleared first so that repeated taps replace the previous program's
                // entries instead of adding to them.
                mMenuListUnHide.clear();
                mJSONData = jsonObject.getJSONArray(startApplication.data);

                for (int i = 0; i < mJSONData.length(); i++) {
                    // get().toString() accepts numbers or strings for these ids. menuItem uses
                    // getString instead.
                    String menuSettingId = mJSONData.getJSONObject(i).get(startApplication.menuSettingId).toString();
                    String referenceId = mJSONData.getJSONObject(i).get(startApplication.referenceId).toString();
                    String menuItem = mJSONData.getJSONObject(i).getString(startApplication.menuItem);
                    String templateType = mJSONData.getJSONObject(i).get(startApplication.templateType).toString();
                    String temJsonData = mJSONData.getJSONObject(i).get(startApplication.templateJson).toString();
                    String mSubMenuCount = mJSONData.getJSONObject(i).get(startApplication.subMenuCount).toString();
                    String mHiddenFlag = mJSONData.getJSONObject(i).get(startApplication.hiddenFlag).toString();
                    String mSendData = mJSONData.getJSONObject(i).get(startApplication.sendData).toString();
                    String mProgramId = mJSONData.getJSONObject(i).get(startApplication.programId).toString();

                    if (menuSettingId.equals("267")) {
                    }

                    if (menuSettingId.equals("268")) {

                    }

                    // The field is overwritten for every entry, so after the loop it holds the
                    // last entry's referenceId. The next tap sets it again before GetFinalMenu
                    // sends it.
                    mReferenceId = Integer.valueOf(referenceId);

                    // Example: hidden flags "1", "0", "1" leave two entries in mMenuListUnHide.
                    // Only the exact string "1" keeps an entry.
                    if (mHiddenFlag.equals("1")) {
                        mMenuListUnHide.add(new ControllerSettingsMenu(menuSettingId, referenceId, menuItem, templateType,
                                temJsonData, mSubMenuCount, mHiddenFlag, mSendData, mProgramId));
                    }
                }

                int mSize = mMenuListUnHide.size();
            }
        } catch (JSONException e) {
            // On a parse failure the progress dialog is dismissed here.
            mProgressDialog.dismiss();
        }
    }


    /**
     * Each program button reads mMenuList at its own index, button n using index n-1, and picks a
     * final-menu id from TYPE. For type 3, button n sends 63 + 6(n-1). For type 4 it sends 64 +
     * 6(n-1). Example: button 3 with type 4 gives index 2 and 64 + 12 = 76.
     */
    @Override
    public void onClick(View v) {
        // A one-element array lets the pending Runnable assign the fragment, because a captured
        // local must be effectively final.
        final Fragment[] mFragment = new Fragment[1];
        switch (v.getId()) {
            case R.id.com_btn_prog1:
                if (TYPE == 3) {
                    // This needs mMenuList to hold at least one entry, and button six needs six. A
                    // shorter list makes get throw IndexOutOfBoundsException.
                    String mReferenceId = Agri_Irrigation_Menu.mMenuList.get(0).getmMainSettingsId();
                    mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(0).getmMainSettingsId());
                    // The same main settings id fills both mMenuId and mReferenceId.
                    // Integer.parseInt throws NumberFormatException if it is not a decimal
                    // integer.
                    this.mReferenceId = Integer.parseInt(mReferenceId);
                    mFinalMenuId = 63;
                    // onPreExecute runs synchronously on the UI thread inside execute, so API_TYPE
                    // is already API_FINAL_SETTINGS before the request leaves.
                    new GetFinalMenu().execute();

                    // The fragment is built once getFinalSettings has stored this program's
                    // response under "Key_data".
                    postAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            // The sub-menu request starts only after the final-settings reply has
                            // been handled. Its onPreExecute switches API_TYPE, so the next reply
                            // is parsed by getSubSettings.
                            new GetControllerMenu().execute();
                            mFragment[0] = new ViewType15();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            // This is null only if "Key_data" has never been written. If the
                            // latest final-settings reply failed, it is the previously stored
                            // entry.
                            String data = sharedpreferences.getString("Key_data", null);
                            // Name and program id come from the same mMenuList entry as the ids
                            // sent in the request, so the fragment arguments match the tapped
                            // program.
                            String categoryId = Agri_Irrigation_Menu.mMenuList.get(0).getmProgramId();
                            bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(0).getmMenuItem());
                            bundle.putString("data", data);
                            bundle.putString("pro_id", categoryId);
                            mFragment[0].setArguments(bundle);
                            // replace swaps out whatever fragment the container held.
                            // addToBackStack records one entry for each tap that gets this far.
                            transaction.replace(R.id.com_fragment_view, (Fragment) mFragment[0]);
                            transaction.addToBackStack(null);
                            // This runs when the reply has arrived, possibly after the activity
                            // has saved its state. In that case commit() would throw
                            // IllegalStateException, while this call goes ahead and the
                            // transaction may be lost on restore.
                            transaction.commitAllowingStateLoss();
                        }
                    });

                } else if (TYPE == 4) {

                    String mReferenceId = Agri_Irrigation_Menu.mMenuList.get(0).getmMainSettingsId();
                    mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(0).getmMainSettingsId());
                    this.mReferenceId = Integer.parseInt(mReferenceId);
                    mFinalMenuId = 64;
                    new GetFinalMenu().execute();

                    postAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            mFragment[0] = new ViewType15();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            String data = sharedpreferences.getString("Key_data", null);
                            String categoryId = Agri_Irrigation_Menu.mMenuList.get(0).getmProgramId();
                            bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(0).getmMenuItem());
                            bundle.putString("data", data);
                            bundle.putString("pro_id", categoryId);
                            mFragment[0].setArguments(bundle);
                            transaction.replace(R.id.com_fragment_view, (Fragment) mFragment[0]);
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    });
                }

                // The buttons are recoloured at tap time, before any reply and for any TYPE. The
                // tapped button goes transparent and the rest go btn_unselect.
                btn_one.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));

                break;

            case R.id.com_btn_prog2:

                if (TYPE == 3) {
                    String mReferenceId = Agri_Irrigation_Menu.mMenuList.get(1).getmMainSettingsId();
                    // Same steps as program 1 at index 1, so mMenuList needs at least two entries.
                    mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(1).getmMainSettingsId());
                    this.mReferenceId = Integer.parseInt(mReferenceId);
                    // 63 + 6 = 69, the type 3 id for the second button.
                    mFinalMenuId = 69;
                    new GetFinalMenu().execute();

                    postAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            mFragment[0] = new ViewType15();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            String data = sharedpreferences.getString("Key_data", null);
                            String categoryId = Agri_Irrigation_Menu.mMenuList.get(1).getmProgramId();
                            bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(1).getmMenuItem());
                            bundle.putString("data", data);
                            bundle.putString("pro_id", categoryId);
                            mFragment[0].setArguments(bundle);
                            transaction.replace(R.id.com_fragment_view, (Fragment) mFragment[0]);
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    });
                } else if (TYPE == 4) {

                    String mReferenceId = Agri_Irrigation_Menu.mMenuList.get(1).getmMainSettingsId();
                    mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(1).getmMainSettingsId());
                    this.mReferenceId = Integer.parseInt(mReferenceId);
                    // 64 + 6 = 70, the type 4 id for the second button.
                    mFinalMenuId = 70;
                    new GetFinalMenu().execute();

                    postAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            mFragment[0] = new ViewType15();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            String data = sharedpreferences.getString("Key_data", null);
                            String categoryId = Agri_Irrigation_Menu.mMenuList.get(1).getmProgramId();
                            bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(1).getmMenuItem());
                            bundle.putString("data", data);
                            bundle.putString("pro_id", categoryId);
                            mFragment[0].setArguments(bundle);
                            transaction.replace(R.id.com_fragment_view, (Fragment) mFragment[0]);
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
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

            case R.id.com_btn_prog3:

                if (TYPE == 3) {
                    String mReferenceId = Agri_Irrigation_Menu.mMenuList.get(2).getmMainSettingsId();
                    mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(2).getmMainSettingsId());
                    this.mReferenceId = Integer.parseInt(mReferenceId);
                    // 63 + 12 = 75 for the third button in type 3.
                    mFinalMenuId = 75;
                    new GetFinalMenu().execute();

                    postAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            mFragment[0] = new ViewType15();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            String data = sharedpreferences.getString("Key_data", null);
                            String categoryId = Agri_Irrigation_Menu.mMenuList.get(2).getmProgramId();
                            bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(2).getmMenuItem());
                            bundle.putString("data", data);
                            bundle.putString("pro_id", categoryId);
                            mFragment[0].setArguments(bundle);
                            transaction.replace(R.id.com_fragment_view, (Fragment) mFragment[0]);
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    });
                } else if (TYPE == 4) {
                    String mReferenceId = Agri_Irrigation_Menu.mMenuList.get(2).getmMainSettingsId();
                    mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(2).getmMainSettingsId());
                    this.mReferenceId = Integer.parseInt(mReferenceId);
                    // 64 + 12 = 76 for the third button in type 4.
                    mFinalMenuId = 76;
                    new GetFinalMenu().execute();

                    postAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            mFragment[0] = new ViewType15();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            String data = sharedpreferences.getString("Key_data", null);
                            String categoryId = Agri_Irrigation_Menu.mMenuList.get(2).getmProgramId();
                            bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(2).getmMenuItem());
                            bundle.putString("data", data);
                            bundle.putString("pro_id", categoryId);
                            mFragment[0].setArguments(bundle);
                            transaction.replace(R.id.com_fragment_view, (Fragment) mFragment[0]);
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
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

            case R.id.com_btn_prog4:
                if (TYPE == 3) {
                    String mReferenceId = Agri_Irrigation_Menu.mMenuList.get(3).getmMainSettingsId();
                    mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(3).getmMainSettingsId());
                    this.mReferenceId = Integer.parseInt(mReferenceId);
                    // 63 + 18 = 81 for the fourth button in type 3.
                    mFinalMenuId = 81;
                    new GetFinalMenu().execute();

                    postAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            mFragment[0] = new ViewType15();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            String data = sharedpreferences.getString("Key_data", null);
                            String categoryId = Agri_Irrigation_Menu.mMenuList.get(3).getmProgramId();
                            bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(3).getmMenuItem());
                            bundle.putString("data", data);
                            bundle.putString("pro_id", categoryId);
                            mFragment[0].setArguments(bundle);
                            transaction.replace(R.id.com_fragment_view, (Fragment) mFragment[0]);
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    });
                } else if (TYPE == 4) {
                    String mReferenceId = Agri_Irrigation_Menu.mMenuList.get(3).getmMainSettingsId();
                    mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(3).getmMainSettingsId());
                    this.mReferenceId = Integer.parseInt(mReferenceId);
                    // 64 + 18 = 82 for the fourth button in type 4.
                    mFinalMenuId = 82;
                    new GetFinalMenu().execute();

                    postAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            mFragment[0] = new ViewType15();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            String data = sharedpreferences.getString("Key_data", null);
                            String categoryId = Agri_Irrigation_Menu.mMenuList.get(3).getmProgramId();
                            bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(3).getmMenuItem());
                            bundle.putString("data", data);
                            bundle.putString("pro_id", categoryId);
                            mFragment[0].setArguments(bundle);
                            transaction.replace(R.id.com_fragment_view, (Fragment) mFragment[0]);
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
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

            case R.id.com_btn_prog5:
                if (TYPE == 3) {
                    String mReferenceId = Agri_Irrigation_Menu.mMenuList.get(4).getmMainSettingsId();
                    mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(4).getmMainSettingsId());
                    this.mReferenceId = Integer.parseInt(mReferenceId);
                    // 63 + 24 = 87 for the fifth button in type 3.
                    mFinalMenuId = 87;
                    new GetFinalMenu().execute();

                    postAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            mFragment[0] = new ViewType15();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            String data = sharedpreferences.getString("Key_data", null);
                            String categoryId = Agri_Irrigation_Menu.mMenuList.get(4).getmProgramId();
                            bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(4).getmMenuItem());
                            bundle.putString("data", data);
                            bundle.putString("pro_id", categoryId);
                            mFragment[0].setArguments(bundle);
                            transaction.replace(R.id.com_fragment_view, (Fragment) mFragment[0]);
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    });
                } else if (TYPE == 4) {
                    String mReferenceId = Agri_Irrigation_Menu.mMenuList.get(4).getmMainSettingsId();
                    mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(4).getmMainSettingsId());
                    this.mReferenceId = Integer.parseInt(mReferenceId);
                    // 64 + 24 = 88 for the fifth button in type 4.
                    mFinalMenuId = 88;
                    new GetFinalMenu().execute();

                    postAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            mFragment[0] = new ViewType15();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            String data = sharedpreferences.getString("Key_data", null);
                            String categoryId = Agri_Irrigation_Menu.mMenuList.get(4).getmProgramId();
                            bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(4).getmMenuItem());
                            bundle.putString("data", data);
                            bundle.putString("pro_id", categoryId);
                            mFragment[0].setArguments(bundle);
                            transaction.replace(R.id.com_fragment_view, (Fragment) mFragment[0]);
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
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

            case R.id.com_btn_prog6:
                if (TYPE == 3) {
                    String mReferenceId = Agri_Irrigation_Menu.mMenuList.get(5).getmMainSettingsId();
                    mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(5).getmMainSettingsId());
                    this.mReferenceId = Integer.parseInt(mReferenceId);
                    // 63 + 30 = 93 for the sixth button in type 3.
                    mFinalMenuId = 93;
                    new GetFinalMenu().execute();

                    postAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            mFragment[0] = new ViewType15();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            String data = sharedpreferences.getString("Key_data", null);
                            String categoryId = Agri_Irrigation_Menu.mMenuList.get(5).getmProgramId();
                            bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(5).getmMenuItem());
                            bundle.putString("data", data);
                            bundle.putString("pro_id", categoryId);
                            mFragment[0].setArguments(bundle);
                            transaction.replace(R.id.com_fragment_view, (Fragment) mFragment[0]);
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    });
                } else if (TYPE == 4) {
                    String mReferenceId = Agri_Irrigation_Menu.mMenuList.get(5).getmMainSettingsId();
                    mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(5).getmMainSettingsId());
                    this.mReferenceId = Integer.parseInt(mReferenceId);
                    // 64 + 30 = 94 for the sixth button in type 4.
                    mFinalMenuId = 94;
                    new GetFinalMenu().execute();

                    postAfterFinalSettings(new Runnable() {
                        @Override
                        public void run() {
                            new GetControllerMenu().execute();
                            mFragment[0] = new ViewType15();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            String data = sharedpreferences.getString("Key_data", null);
                            String categoryId = Agri_Irrigation_Menu.mMenuList.get(5).getmProgramId();
                            bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(5).getmMenuItem());
                            bundle.putString("data", data);
                            bundle.putString("pro_id", categoryId);
                            mFragment[0].setArguments(bundle);
                            transaction.replace(R.id.com_fragment_view, (Fragment) mFragment[0]);
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    });
                }

                btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                // The sixth button is the selected one in this case, so it alone goes transparent.
                btn_six.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                break;

            case R.id.iv_com_moi_wat_back_icon:
                // The back icon skips the back stack and closes the activity at once.
                CommonMoistureWat.this.finish();
                break;
        }
    }
    /**
     * Sends the sub-menu request for mMenuId. The reply comes back through callbackReturn, not
     * onPostExecute, because doInBackground returns null.
     */
    private class GetControllerMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Switching here on the UI thread, before the background call, makes the coming reply
            // go to getSubSettings.
            API_TYPE = API_SUB_SETTINGS;
        }

        @Override
        protected Void doInBackground(String... params) {

            // The ids are read when the background thread runs, not when execute was called.
            mServiceConnector.getMenuForSettings(mUserId, subUser, mControllerId, mMenuId);
            return null;
        }

    }

    /**
     * Sends the final-settings request for the tapped program. Its reply is handled in
     * callbackReturn, which then runs the parked fragment task.
     */
    private class GetFinalMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This must happen before the request goes out, so that callbackReturn stores the
            // reply and runs the pending task.
            API_TYPE = API_FINAL_SETTINGS;
        }

        @Override
        protected Void doInBackground(String... params) {

            // Sends mReferenceId and mFinalMenuId, both set by onClick immediately before execute.
            mServiceConnector.getFinalSettings(mUserId, subUser, mControllerId, mReferenceId, mFinalMenuId);
            return null;
        }

    }

    @Override
    public void onBackPressed() {
        // super handles the press, popping a fragment back stack entry if there is one. finish()
        // then closes the activity in either case, so a single back press leaves this screen.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the default state is saved. On recreation onCreate runs again, and TYPE is read
        // again from the intent.
        super.onSaveInstanceState(outState);
    }
}
