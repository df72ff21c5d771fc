/*
 * Shows six program buttons for a controller's Time Based or Flow Based settings, fetches the
 * chosen program's settings from the server and opens them in a ZoneSetListNew fragment. A click
 * sets the program's ids and starts GetFinalMenu. Its response reaches callbackReturn, which
 * writes the first data object to the "Key_data" preference and then posts the task saved by
 * postAfterFinalSettings. That task starts GetControllerMenu and puts the fragment into
 * fragment_view. callbackReturn tells the two responses apart only by API_TYPE, which each task
 * sets before sending, so the requests must not overlap.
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
 * This class shows the Time Based and Flow Based program menu details
 */
public class CommonDetailsLayout extends AppCompatActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    /**
     * Which request the next response belongs to: GetFinalMenu sets it to API_FINAL_SETTINGS and
     * GetControllerMenu to API_SUB_SETTINGS, each in onPreExecute before its request is sent. The
     * starting value of 1 matches API_FINAL_SETTINGS.
     */
    public int API_TYPE = 1;
    /**
     * Both ids are final fields set from constants, so they are constant expressions and can serve
     * as case labels in callbackReturn's switch.
     */
    public final int API_FINAL_SETTINGS = 1;
    public final int API_SUB_SETTINGS = 2;
    ImageView img_back;
    /**
     * Full data array of the latest successful sub-settings response, hidden entries included. It
     * is static, so one value is shared by every instance and is kept after the activity finishes.
     */
    public static JSONArray mJSONData;
    ProgressDialog mProgressDialog;
    /**
     * Static, so each new instance of the activity overwrites these references in init.
     */
    public static BoldButton btn_one, btn_two, btn_thr, btn_four, btn_five, btn_six;

    BoldTextView txt_header;
    /**
     * Mode read from the intent extra "type": 1 selects Time Based and 2 selects Flow Based. A
     * missing extra gives 0, which matches neither case in init or onClick, so no request is made.
     */
    int TYPE = 0;
    /**
     * Read from the "shareUserId" preference, with "0" when it is not stored. It is sent with both
     * requests.
     */
    private String  subUser;
    /**
     * Second id sent by GetFinalMenu. onClick picks it from the button and TYPE before starting
     * the task.
     */
    private int mFinalMenuId;
    SharedPreferences sharedpreferences;
    /**
     * Passed as the fragment's "type" argument. Nothing here reassigns it, so the fragment gets
     * "1" in Flow Based mode as well.
     */
    String Type = "1";
    /**
     * Text of the data object last written to "Key_data" by getFinalSettings.
     */
    String sendData;
    /**
     * Sent by GetFinalMenu. onClick sets it to the program's main settings id, and getSubSettings
     * overwrites it with each parsed entry's referenceId.
     */
    private int mReferenceId;
    /**
     * Sent by GetControllerMenu. onClick gives it the same value as mReferenceId.
     */
    int mMenuId;
    private String mUserId, mControllerId;
    /**
     * Sends both requests and reports each result to callbackReturn, because this activity
     * registers itself as its callback.
     */
    ServiceConnector  mServiceConnector;
    public static String data;

    ConnectionDetector mConnectionDetector;
    /**
     * Sub-settings entries whose hidden flag is "1", rebuilt by getSubSettings on each successful
     * response.
     */
    ArrayList<ControllerSettingsMenu> mMenuListUnHide;
    /**
     * Fragment-building task for the latest click. It waits here until callbackReturn handles a
     * final-settings response, then it is cleared and posted.
     */
    private Runnable mPendingFragmentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_flow_fertlizer);
        // The callback is registered before init queues the first click, so the response to that
        // first request reaches callbackReturn.
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mMenuListUnHide = new ArrayList<>();
        // Each id falls back to "0" when the preference is not stored. These values are read once
        // here and reused for every request while the activity lives.
        mUserId = PreferenceConnector.readString(this, "user_id", "0");
        mControllerId = PreferenceConnector.readString(this, "controllerId", "0");
        subUser = PreferenceConnector.readString(this, "shareUserId", "0");
        // The private preference file through which getFinalSettings passes "Key_data" to the
        // fragment-building tasks in onClick.
        sharedpreferences = getSharedPreferences("SharedPreference", MODE_PRIVATE);
        // Runs after the connector and ids are ready, because the click it queues sends a request
        // that uses them.
        init();
    }

    private void init() {
        img_back = (ImageView) findViewById(R.id.iv_quick_settings_back_icon);
        img_back.setOnClickListener(this);
        txt_header = (BoldTextView) findViewById(R.id.tv_home_page_header_name);
        btn_one = (BoldButton) findViewById(R.id.btn_prog1);
        btn_two = (BoldButton) findViewById(R.id.btn_prog2);
        btn_thr = (BoldButton) findViewById(R.id.btn_prog3);
        btn_four = (BoldButton) findViewById(R.id.btn_prog4);
        btn_five = (BoldButton) findViewById(R.id.btn_prog5);
        btn_six = (BoldButton) findViewById(R.id.btn_prog6);

        btn_one.setOnClickListener(this);
        // Shown only until the posted runnable below runs. It covers the gap before the first
        // automatic click, not the network request.
        mProgressDialog = ProgressUtil.showDialog(CommonDetailsLayout.this, getResources().getString(R.string.loading_message));
        // View.post queues the runnable on the UI thread, so it runs after onCreate returns. By
        // then TYPE has been read further down in init and the click takes the right branch.
        btn_one.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                // Runs onClick for the first button, which loads the first program without a user
                // tap.
                btn_one.performClick();  //calling first time
                // Set after performClick so the first button shows as pressed once the automatic
                // click has finished.
                btn_one.setPressed(true);
            }
        });

        btn_two.setOnClickListener(this);
        btn_thr.setOnClickListener(this);
        btn_four.setOnClickListener(this);
        btn_five.setOnClickListener(this);
        btn_six.setOnClickListener(this);
        // Read after the post above but before the posted runnable runs, so the automatic click
        // sees this value.
        TYPE = getIntent().getIntExtra("type", 0);  //checking for Time flow or Flow based
        // Only 1 and 2 set a header; any other value leaves the layout's text as it is.
        switch (TYPE) {
            case 1:
                txt_header.setText("Time Based");
                break;

            case 2:
                txt_header.setText("Flow Based");
                break;

        }
    }

    /* After the post request executed, getting the response here
    *  here API_TYPE = 1 -- FINAL_SETTINGS URL Call
    *  here API_TYPE =  2-- Sub_settings URL Call*/
    @Override
    public void callbackReturn(String resultBack) {
        // The dispatch relies on API_TYPE, a single field that each task sets in onPreExecute. A
        // button click starts GetFinalMenu, and GetControllerMenu starts only after the
        // final-settings response has been handled here, so API_TYPE still matches that response.
        switch (API_TYPE) {
            case API_FINAL_SETTINGS:
                // Index 0: only the first object of the response's data array is stored.
                getFinalSettings(resultBack, 0);
                // The task is taken and the field cleared before posting, so one response runs it
                // once. A second final-settings response with no new click posts nothing.
                Runnable task = mPendingFragmentTask;
                mPendingFragmentTask = null;
                if (task != null) {
                    // A Handler on the main looper runs the task on the UI thread whatever thread
                    // calls callbackReturn. Its fragment transaction and its AsyncTask.execute
                    // call need that thread.
                    new Handler(Looper.getMainLooper()).post(task);
                }
                break;
            case API_SUB_SETTINGS:
                getSubSettings(resultBack);
                break;
        }
    }

    /* Keeps the task until the final-settings response has been handled. */
    private void postAfterFinalSettings(Runnable task) {
        mPendingFragmentTask = task;
    }

    /* After getting a response from the api returns json value from the api
    *          convert the values of the json value stored in shareprefernce
    * */
    private void getFinalSettings(String resultBack, int pos) {

        // Supplies the JSON key names read below. The same holds in getSubSettings.
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject mJsonObject = new JSONObject(resultBack);
            // Both keys must be present. A missing "message" throws JSONException even when the
            // code is 200, and then nothing is stored.
            int code = mJsonObject.getInt(mStartApplication.code);
            String message = mJsonObject.getString(mStartApplication.message);
            // Only a 200 response updates "Key_data". Any other code leaves the stored value as it
            // was, so the fragment built next gets the earlier program's data, or null if nothing
            // was ever stored.
            if (code == 200) {
                JSONArray mJSONArray = mJsonObject.getJSONArray(mStartApplication.data);
                // getJSONObject throws JSONException when the array has no element at pos, for
                // example when the array is empty. The catch below handles it.
                JSONObject mObject = mJSONArray.getJSONObject(pos);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                sendData = mObject.toString();

                // commit writes synchronously, so the value is in the preference before
                // callbackReturn posts the fragment task that reads it.
                editor.putString("Key_data", sendData);
                editor.commit();

                // get(...).toString() accepts the id as a JSON number or as numeric text.
                // Non-numeric text throws NumberFormatException, which the JSONException catch
                // does not handle.
                int menuId = Integer.valueOf(mObject.get(mStartApplication.menuSettingId).toString());

                // Only the object whose menu setting id equals 182 saves its program flag to the
                // "currentProgram" preference. Others leave that preference unchanged.
                if (menuId == 182) {
                    int currentProgram = Integer.valueOf(mObject.get(mStartApplication.programFlag).toString());
                    PreferenceConnector.writeInteger(CommonDetailsLayout.this, "currentProgram", currentProgram);
                }
            } else if (code == 502) {
                new AlertDialogView(CommonDetailsLayout.this, getString(R.string.warning), message).show();
            } else {
                new AlertDialogView(CommonDetailsLayout.this, getString(R.string.warning), message).show();

            }
        } catch (JSONException e) {
            // Parse failures are only logged under the tag "JSONException". No dialog is shown and
            // the pending fragment task is still posted afterwards.
            Log.i("JSONException", e.getMessage().toString());
        }
    }

    /* After getting a response from the api returns json value from the api
    * here collecting the unhidden menu items into the array list
    * */
    private void getSubSettings(String resultBack) {

        StartApplication startApplication = new StartApplication();
        try {
            JSONObject jsonObject = new JSONObject(resultBack);
            int code = jsonObject.getInt(startApplication.code);
            // The message is read only to require the key. A missing "message" throws
            // JSONException before the list is cleared.
            jsonObject.getString(startApplication.message);

            if (code == 200) {
                // Clearing only on a 200 response means any other code leaves the previous list in
                // place.
                mMenuListUnHide.clear();
                // Assigned before the loop, so a parse failure partway through leaves the full new
                // array here while mMenuListUnHide holds only the entries added so far.
                mJSONData = jsonObject.getJSONArray(startApplication.data);
                for (int i = 0; i < mJSONData.length(); i++) {

                    String hiddenFlag, referenceId, menuItem, subMenuCount;
                    String templateJson, templateType, sendDatas, programId;

                    // get(...).toString() turns numbers into their decimal text, so 5 and "5" both
                    // give "5". menuItem uses getString, which also throws when the key is
                    // missing.
                    String controllerSettings = mJSONData.getJSONObject(i).get(startApplication.menuSettingId).toString();

                    referenceId = mJSONData.getJSONObject(i).get(startApplication.referenceId).toString();
                    menuItem = mJSONData.getJSONObject(i).getString(startApplication.menuItem);
                    templateType = mJSONData.getJSONObject(i).get(startApplication.templateType).toString();
                    templateJson = mJSONData.getJSONObject(i).get(startApplication.templateJson).toString();
                    subMenuCount = mJSONData.getJSONObject(i).get(startApplication.subMenuCount).toString();
                    hiddenFlag = mJSONData.getJSONObject(i).get(startApplication.hiddenFlag).toString();
                    sendDatas = mJSONData.getJSONObject(i).get(startApplication.sendData).toString();
                    programId = mJSONData.getJSONObject(i).get(startApplication.programId).toString();

                    // Overwritten on every entry, so after the loop it holds the last entry's
                    // reference id. A non-numeric value throws NumberFormatException, which is not
                    // caught here.
                    mReferenceId = Integer.valueOf(referenceId);

                    //checking the unhide values
                    if (hiddenFlag.equals("1")) {
                        mMenuListUnHide.add(new ControllerSettingsMenu(controllerSettings, referenceId, menuItem, templateType, templateJson, subMenuCount, hiddenFlag, sendDatas, programId));
                    }
                }
            }
        } catch (JSONException e) {
            // On a parse failure the loading dialog is dismissed. It is already closed when init's
            // posted runnable has run.
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // A one-element array so the anonymous Runnables, which can only capture effectively final
        // locals, can still assign the fragment.
        final Fragment[] fragment = {null};
        switch (view.getId()) {
            // Back icon: finish closes this activity without starting any request.
            case R.id.iv_quick_settings_back_icon:
                finish();
                break;

            // Button one uses index 0 of Agri_Irrigation_Menu.mMenuList. The final menu id follows
            // the pattern 61 + 6 × index for Time Based, plus one for Flow Based: here 61 and 62.
            case R.id.btn_prog1:
                switch (TYPE) {
                    case 1:
                        // The list must have an entry at index 0 with a numeric main settings id.
                        // Otherwise get or parseInt throws here, before any request starts.
                        String settingsId = Agri_Irrigation_Menu.mMenuList.get(0).getmMainSettingsId();
                        mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(0).getmMainSettingsId());
                        mReferenceId = Integer.parseInt(settingsId);
                        mFinalMenuId = 61;

                        // execute runs onPreExecute at once on this thread, so API_TYPE is
                        // API_FINAL_SETTINGS before the request is sent. The request itself runs
                        // on a background thread.
                        new GetFinalMenu().execute();
                        // The fragment is built once the final-settings response has been written
                        // to "Key_data", so it reads the value for this program.
                        postAfterFinalSettings(
                                new Runnable() {
                                    public void run() {
                                        new GetControllerMenu().execute();
                                        // ZoneSetListNew is created only after the final-settings
                                        // response. Creating it at click time would give it the
                                        // "Key_data" value from before the response.
                                        fragment[0] = new ZoneSetListNew();
                                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                        Bundle bundle = new Bundle();
                                        // Null when no final-settings response has ever been
                                        // stored. The fragment then gets a null "data" argument.
                                        String keyData = sharedpreferences.getString("Key_data", null);
                                        // Name and program id are read when the task runs, not at
                                        // click time, so they come from the list as it is after
                                        // the response.
                                        String proId = Agri_Irrigation_Menu.mMenuList.get(0).getmProgramId();

                                        bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(0).getmMenuItem());
                                        bundle.putString("data", keyData);
                                        bundle.putString("pro_id", proId);
                                        // Always "1", because the Type field is never changed
                                        // here, even in Flow Based mode.
                                        bundle.putString("type", Type);
                                        fragment[0].setArguments(bundle);
                                        // replace removes the fragment shown for the previous
                                        // program. addToBackStack lets a back press undo this
                                        // change.
                                        transaction.replace(R.id.fragment_view, fragment[0]);
                                        transaction.addToBackStack(null);
                                        // The transaction runs after the response arrives, so
                                        // it can land after onSaveInstanceState. commit() would
                                        // then throw IllegalStateException. This variant commits
                                        // anyway and accepts that the change may be lost if the
                                        // activity state is restored.
                                        transaction.commitAllowingStateLoss();
                                    }
                                });

                        break;

                    case 2:
                        String settingsId2 = Agri_Irrigation_Menu.mMenuList.get(0).getmMainSettingsId();
                        mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(0).getmMainSettingsId());
                        mReferenceId = Integer.parseInt(settingsId2);
                        // Flow Based for button one: 62 is 61 + 6 × 0 + 1.
                        mFinalMenuId = 62;

                        new GetFinalMenu().execute();
                        postAfterFinalSettings(
                                new Runnable() {
                                    public void run() {
                                        // Started from the posted task on the UI thread, so its
                                        // onPreExecute switches API_TYPE to API_SUB_SETTINGS only
                                        // after the final-settings response has been handled.
                                        new GetControllerMenu().execute();
                                        fragment[0] = new ZoneSetListNew();
                                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                        Bundle bundle = new Bundle();
                                        String keyData = sharedpreferences.getString("Key_data", null);
                                        String proId = Agri_Irrigation_Menu.mMenuList.get(0).getmProgramId();

                                        bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(0).getmMenuItem());
                                        bundle.putString("data", keyData);
                                        bundle.putString("pro_id", proId);
                                        bundle.putString("type", Type);
                                        fragment[0].setArguments(bundle);
                                        transaction.replace(R.id.fragment_view, fragment[0]);
                                        transaction.addToBackStack(null);
                                        transaction.commitAllowingStateLoss();
                                    }
                                });
                        break;

                }
                // The colors change at click time, before any response, so the clicked button
                // shows as selected even if its request fails. The clicked button gets transparent
                // and the rest get btn_unselect, here button one. The same holds in every button
                // branch.
                btn_one.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, android.R.color.transparent));
                btn_two.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));

                break;


            case R.id.btn_prog2:

                switch (TYPE) {
                    case 1:
                        // Button two reads index 1. Its final menu ids are 61 + 6 × 1 = 67 for
                        // Time Based and 68 for Flow Based.
                        String settingsId = Agri_Irrigation_Menu.mMenuList.get(1).getmMainSettingsId();
                        mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(1).getmMainSettingsId());
                        mReferenceId = Integer.parseInt(settingsId);
                        mFinalMenuId = 67;

                        new GetFinalMenu().execute();
                        // Saved right after the request starts. A later click before the response
                        // replaces this task, so only the latest click's fragment is built.
                        postAfterFinalSettings(
                                new Runnable() {
                                    public void run() {
                                        new GetControllerMenu().execute();
                                        fragment[0] = new ZoneSetListNew();
                                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                        Bundle bundle = new Bundle();
                                        String keyData = sharedpreferences.getString("Key_data", null);
                                        String proId = Agri_Irrigation_Menu.mMenuList.get(1).getmProgramId();

                                        bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(1).getmMenuItem());
                                        bundle.putString("data", keyData);
                                        bundle.putString("pro_id", proId);
                                        bundle.putString("type", Type);
                                        fragment[0].setArguments(bundle);
                                        transaction.replace(R.id.fragment_view, fragment[0]);
                                        transaction.addToBackStack(null);
                                        transaction.commitAllowingStateLoss();
                                    }
                                });

                        break;

                    case 2:
                        String settingsId2 = Agri_Irrigation_Menu.mMenuList.get(1).getmMainSettingsId();
                        mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(1).getmMainSettingsId());
                        mReferenceId = Integer.parseInt(settingsId2);
                        // 61 + 6 × 1 + 1 = 68 for the Flow Based second program.
                        mFinalMenuId = 68;

                        new GetFinalMenu().execute();
                        postAfterFinalSettings(
                                new Runnable() {
                                    public void run() {
                                        new GetControllerMenu().execute();
                                        fragment[0] = new ZoneSetListNew();
                                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                        Bundle bundle = new Bundle();

                                        String keyData = sharedpreferences.getString("Key_data", null);
                                        String proId = Agri_Irrigation_Menu.mMenuList.get(1).getmProgramId();

                                        bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(1).getmMenuItem());
                                        bundle.putString("data", keyData);
                                        bundle.putString("pro_id", proId);
                                        bundle.putString("type", Type);
                                        fragment[0].setArguments(bundle);
                                        transaction.replace(R.id.fragment_view, fragment[0]);
                                        transaction.addToBackStack(null);
                                        transaction.commitAllowingStateLoss();
                                    }
                                });

                        break;

                }

                // Button two is marked selected. The other five are reset to btn_unselect.
                btn_one.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, android.R.color.transparent));
                btn_thr.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));

                break;

            case R.id.btn_prog3:
                switch (TYPE) {
                    case 1:


                        // Button three reads index 2. Its final menu ids are 61 + 6 × 2 = 73 for
                        // Time Based and 74 for Flow Based.
                        String settingsId = Agri_Irrigation_Menu.mMenuList.get(2).getmMainSettingsId();
                        mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(2).getmMainSettingsId());
                        mReferenceId = Integer.parseInt(settingsId);
                        mFinalMenuId = 73;

                        new GetFinalMenu().execute();
                        postAfterFinalSettings(
                                new Runnable() {
                                    public void run() {

                                        new GetControllerMenu().execute();
                                        fragment[0] = new ZoneSetListNew();
                                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                        Bundle bundle = new Bundle();
                                        String keyData = sharedpreferences.getString("Key_data", null);
                                        String proId = Agri_Irrigation_Menu.mMenuList.get(2).getmProgramId();

                                        bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(2).getmMenuItem());
                                        bundle.putString("data", keyData);
                                        bundle.putString("pro_id", proId);
                                        bundle.putString("type", Type);
                                        fragment[0].setArguments(bundle);
                                        transaction.replace(R.id.fragment_view, fragment[0]);
                                        transaction.addToBackStack(null);
                                        transaction.commitAllowingStateLoss();
                                    }
                                });
                        break;

                    case 2:
                        String settingsId2 = Agri_Irrigation_Menu.mMenuList.get(2).getmMainSettingsId();
                        mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(2).getmMainSettingsId());
                        mReferenceId = Integer.parseInt(settingsId2);
                        // 61 + 6 × 2 + 1 = 74, the Flow Based id for the third program.
                        mFinalMenuId = 74;

                        new GetFinalMenu().execute();
                        postAfterFinalSettings(
                                new Runnable() {
                                    public void run() {

                                        new GetControllerMenu().execute();
                                        fragment[0] = new ZoneSetListNew();
                                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                        Bundle bundle = new Bundle();

                                        String keyData = sharedpreferences.getString("Key_data", null);
                                        String proId = Agri_Irrigation_Menu.mMenuList.get(2).getmProgramId();

                                        bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(2).getmMenuItem());
                                        bundle.putString("data", keyData);
                                        bundle.putString("pro_id", proId);
                                        bundle.putString("type", Type);
                                        fragment[0].setArguments(bundle);
                                        transaction.replace(R.id.fragment_view, fragment[0]);
                                        transaction.addToBackStack(null);
                                        transaction.commitAllowingStateLoss();
                                    }
                                });
                        break;
                }

                // Button three is marked selected. The others get btn_unselect.
                btn_one.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, android.R.color.transparent));
                btn_four.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));

                break;

            case R.id.btn_prog4:

                switch (TYPE) {
                    case 1:
                        // Button four reads index 3. Its final menu ids are 61 + 6 × 3 = 79 for
                        // Time Based and 80 for Flow Based.
                        String settingsId = Agri_Irrigation_Menu.mMenuList.get(3).getmMainSettingsId();
                        mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(3).getmMainSettingsId());
                        mReferenceId = Integer.parseInt(settingsId);
                        mFinalMenuId = 79;

                        new GetFinalMenu().execute();
                        postAfterFinalSettings(
                                new Runnable() {
                                    public void run() {
                                        new GetControllerMenu().execute();
                                        fragment[0] = new ZoneSetListNew();
                                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                        Bundle bundle = new Bundle();

                                        String keyData = sharedpreferences.getString("Key_data", null);
                                        String proId = Agri_Irrigation_Menu.mMenuList.get(3).getmProgramId();

                                        bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(3).getmMenuItem());
                                        bundle.putString("data", keyData);
                                        bundle.putString("pro_id", proId);
                                        bundle.putString("type", Type);
                                        fragment[0].setArguments(bundle);
                                        transaction.replace(R.id.fragment_view, fragment[0]);
                                        transaction.addToBackStack(null);
                                        transaction.commitAllowingStateLoss();
                                    }
                                });

                        break;

                    case 2:
                        String settingsId2 = Agri_Irrigation_Menu.mMenuList.get(3).getmMainSettingsId();
                        mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(3).getmMainSettingsId());
                        mReferenceId = Integer.parseInt(settingsId2);
                        // 61 + 6 × 3 + 1 = 80 for the Flow Based fourth program.
                        mFinalMenuId = 80;

                        new GetFinalMenu().execute();
                        postAfterFinalSettings(
                                new Runnable() {
                                    public void run() {
                                        new GetControllerMenu().execute();
                                        fragment[0] = new ZoneSetListNew();
                                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                        Bundle bundle = new Bundle();
                                        String keyData = sharedpreferences.getString("Key_data", null);
                                        String proId = Agri_Irrigation_Menu.mMenuList.get(3).getmProgramId();

                                        bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(3).getmMenuItem());
                                        bundle.putString("data", keyData);
                                        bundle.putString("pro_id", proId);
                                        bundle.putString("type", Type);
                                        fragment[0].setArguments(bundle);
                                        transaction.replace(R.id.fragment_view, fragment[0]);
                                        transaction.addToBackStack(null);
                                        transaction.commitAllowingStateLoss();
                                    }
                                });
                        break;
                }

                // Button four is marked selected. The others get btn_unselect.
                btn_one.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, android.R.color.transparent));
                btn_five.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));


                break;

            case R.id.btn_prog5:

                switch (TYPE) {
                    case 1:
                        // Button five reads index 4. Its final menu ids are 61 + 6 × 4 = 85 for
                        // Time Based and 86 for Flow Based.
                        String settingsId = Agri_Irrigation_Menu.mMenuList.get(4).getmMainSettingsId();
                        mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(4).getmMainSettingsId());
                        mReferenceId = Integer.parseInt(settingsId);
                        mFinalMenuId = 85;

                        new GetFinalMenu().execute();
                        postAfterFinalSettings(
                                new Runnable() {
                                    public void run() {

                                        new GetControllerMenu().execute();
                                        fragment[0] = new ZoneSetListNew();
                                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                        Bundle bundle = new Bundle();

                                        String keyData = sharedpreferences.getString("Key_data", null);
                                        String proId = Agri_Irrigation_Menu.mMenuList.get(4).getmProgramId();

                                        bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(4).getmMenuItem());
                                        bundle.putString("data", keyData);
                                        bundle.putString("pro_id", proId);
                                        bundle.putString("type", Type);
                                        fragment[0].setArguments(bundle);
                                        transaction.replace(R.id.fragment_view, fragment[0]);
                                        transaction.addToBackStack(null);
                                        transaction.commitAllowingStateLoss();
                                    }
                                });

                        break;

                    case 2:
                        String settingsId2 = Agri_Irrigation_Menu.mMenuList.get(4).getmMainSettingsId();
                        mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(4).getmMainSettingsId());
                        mReferenceId = Integer.parseInt(settingsId2);
                        // 61 + 6 × 4 + 1 = 86 for the Flow Based fifth program.
                        mFinalMenuId = 86;

                        new GetFinalMenu().execute();
                        postAfterFinalSettings(
                                new Runnable() {
                                    public void run() {

                                        new GetControllerMenu().execute();
                                        fragment[0] = new ZoneSetListNew();
                                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                        Bundle bundle = new Bundle();

                                        String keyData = sharedpreferences.getString("Key_data", null);
                                        String proId = Agri_Irrigation_Menu.mMenuList.get(4).getmProgramId();

                                        bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(4).getmMenuItem());
                                        bundle.putString("data", keyData);
                                        bundle.putString("pro_id", proId);
                                        bundle.putString("type", Type);
                                        fragment[0].setArguments(bundle);
                                        transaction.replace(R.id.fragment_view, fragment[0]);
                                        transaction.addToBackStack(null);
                                        transaction.commitAllowingStateLoss();
                                    }
                                });
                        break;
                }

                // Button five is marked selected. The others get btn_unselect.
                btn_one.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, android.R.color.transparent));
                btn_six.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));

                break;

            case R.id.btn_prog6:

                switch (TYPE) {
                    case 1:
                        // Button six reads index 5, so the list needs at least six entries. Its
                        // final menu ids are 61 + 6 × 5 = 91 for Time Based and 92 for Flow Based.
                        String settingsId = Agri_Irrigation_Menu.mMenuList.get(5).getmMainSettingsId();
                        mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(5).getmMainSettingsId());
                        mReferenceId = Integer.parseInt(settingsId);
                        mFinalMenuId = 91;

                        new GetFinalMenu().execute();
                        postAfterFinalSettings(
                                new Runnable() {
                                    public void run() {

                                        new GetControllerMenu().execute();
                                        fragment[0] = new ZoneSetListNew();
                                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                        Bundle bundle = new Bundle();

                                        String keyData = sharedpreferences.getString("Key_data", null);
                                        String proId = Agri_Irrigation_Menu.mMenuList.get(5).getmProgramId();

                                        bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(5).getmMenuItem());
                                        bundle.putString("data", keyData);
                                        bundle.putString("pro_id", proId);
                                        bundle.putString("type", Type);
                                        fragment[0].setArguments(bundle);
                                        transaction.replace(R.id.fragment_view, fragment[0]);
                                        transaction.addToBackStack(null);
                                        transaction.commitAllowingStateLoss();
                                    }
                                });

                        break;

                    case 2:
                        String settingsId2 = Agri_Irrigation_Menu.mMenuList.get(5).getmMainSettingsId();
                        mMenuId = Integer.parseInt(Agri_Irrigation_Menu.mMenuList.get(5).getmMainSettingsId());
                        mReferenceId = Integer.parseInt(settingsId2);
                        // 61 + 6 × 5 + 1 = 92, the last Flow Based id.
                        mFinalMenuId = 92;

                        new GetFinalMenu().execute();
                        postAfterFinalSettings(
                                new Runnable() {
                                    public void run() {

                                        new GetControllerMenu().execute();
                                        fragment[0] = new ZoneSetListNew();
                                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                        Bundle bundle = new Bundle();

                                        String keyData = sharedpreferences.getString("Key_data", null);
                                        String proId = Agri_Irrigation_Menu.mMenuList.get(5).getmProgramId();

                                        bundle.putString("pro_name", Agri_Irrigation_Menu.mMenuList.get(5).getmMenuItem());
                                        bundle.putString("data", keyData);
                                        bundle.putString("pro_id", proId);
                                        bundle.putString("type", Type);
                                        fragment[0].setArguments(bundle);
                                        transaction.replace(R.id.fragment_view, fragment[0]);
                                        transaction.addToBackStack(null);
                                        transaction.commitAllowingStateLoss();
                                    }
                                });
                        break;

                }

                // Button six is marked selected. The others get btn_unselect.
                btn_one.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(CommonDetailsLayout.this, android.R.color.transparent));

                break;


        }
    }

    /* Async task used to call API
          get menu details from api
    */
    private class GetFinalMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the thread that called execute, which is the click handler's UI thread, so
            // API_TYPE is set before doInBackground sends the request.
            API_TYPE = API_FINAL_SETTINGS;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // mReferenceId and mFinalMenuId are read when this background code runs. A second
            // click before the task starts changes which program's settings are requested. The
            // method's result is not returned here; it arrives through callbackReturn.
            mServiceConnector.getFinalSettings(mUserId, subUser, mControllerId, mReferenceId, mFinalMenuId);
            return null;
        }
    }

    /* Async task used to call API
       get menu details from api
      */
    private class GetControllerMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set when the fragment task calls execute. callbackReturn then treats the next
            // response as sub-settings until a new GetFinalMenu starts.
            API_TYPE = API_SUB_SETTINGS;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // mMenuId is read when the background thread runs, so a second click before this task
            // starts changes which menu is requested.
            mServiceConnector.getMenuForSettings(mUserId,subUser, mControllerId, mMenuId);
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // super pops the fragment back stack first when it has entries. The finish below still
        // runs, so one back press closes the activity even with a program fragment on the stack.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the default state is saved. The pending task, the selected program and the parsed
        // lists are not kept across recreation.
        super.onSaveInstanceState(outState);
    }
}
