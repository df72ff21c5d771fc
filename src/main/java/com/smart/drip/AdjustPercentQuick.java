/*
 * Shows six program buttons for a controller and, when one is tapped, displays that program's
 * percentage view. Tapping marks the button as selected and stores that program's menu id from
 * QuickSettings.mMenuList along with a fixed pair of reference and final-menu ids. After 300 ms it
 * starts a background settings request and swaps a ViewTypeAdjustper fragment into the content
 * area, passing the program's name, id and both ids as arguments. Replies come back through
 * ServiceConnector to callbackReturn, which uses API_TYPE to route them to getSubSettings for
 * parsing. The first button is clicked automatically after layout, so a program is selected as
 * soon as the screen opens.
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
 * Acts as the click listener for the back icon and all six program buttons. It also implements
 * ServiceCallBack, so the registered ServiceConnector delivers response text to callbackReturn.
 */
public class AdjustPercentQuick extends AppCompatActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    ImageView img_back;
    BoldTextView txt_header;
    private String mControllerId;
    ServiceConnector mServiceConnector;
    /**
     * Tells callbackReturn which request a reply belongs to. It starts at 1, which matches no
     * branch there, so any reply that arrives before GetControllerMenu.onPreExecute sets it to
     * API_SUB_SETTINGS is ignored.
     */
    public int API_TYPE = 1;
    public final int API_SUB_SETTINGS = 2;
    private String mUserId, subUser;
    /**
     * Main settings id of the selected program, parsed from QuickSettings.mMenuList in onClick.
     * GetControllerMenu reads it when it runs, not when it is created.
     */
    int mMenuId;
    /**
     * Rows from the latest successful sub-settings reply whose hidden flag is "1". It is cleared
     * at the start of every reply with status 200.
     */
    ArrayList<ControllerSettingsMenu> mMenuListUnHide;
    SharedPreferences sharedpreferences;
    String sendData;
    /**
     * Each program button sets these to its own fixed pair. The reference id steps by 6 and the
     * final menu id by 8 per button, from 66/183 on the first to 96/223 on the sixth. Both are
     * passed to the fragment as text.
     */
    private int mFinalMenuId, mReferenceId;
    /**
     * Static, so it outlives this instance. It holds the data array from the last reply with
     * status 200 and is replaced on each such reply.
     */
    public static JSONArray mJSONData;
    ProgressDialog mProgressDialog;
    /**
     * Filled from the launching intent's "type" extra in init, defaulting to 0 when the extra is
     * absent.
     */
    int TYPE = 0;
    ConnectionDetector mConnectionDetector;
    /**
     * Static fields, so each new instance of this activity overwrites them in init with its own
     * views.
     */
    public static BoldButton btn_one, btn_two, btn_thr, btn_four, btn_five, btn_six;
    public static String data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_percentage);

        // Registering the callback here, before init can trigger the first automatic click,
        // ensures the first request's reply reaches callbackReturn.
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mMenuListUnHide = new ArrayList<ControllerSettingsMenu>();
        // These three ids fall back to "0" when nothing is stored. They are sent unchanged with
        // every menu request.
        mUserId = PreferenceConnector.readString(this, "user_id", "0");
        mControllerId = PreferenceConnector.readString(this, "controllerId", "0");
        subUser = PreferenceConnector.readString(this, "shareUserId", "0");
        // Private preference store read inside every click runnable. It must exist before init,
        // because init posts the automatic click that uses it.
        sharedpreferences = getSharedPreferences("SharedPreference",
                Context.MODE_PRIVATE);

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
        // The loading dialog covers the screen only until the posted runnable below runs after the
        // first layout pass. Because it is cancelable, the user can also dismiss it with back.
        mProgressDialog = ProgressUtil.showDialog(this, getResources().getString(R.string.loading_message));
        mProgressDialog.setCancelable(true);
        // Select the first program once the button is laid out
        btn_one.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is closed before performClick. performClick runs onClick right away,
                // and the first case only dismisses when isShowing is true. setPressed afterwards
                // keeps the first button drawn as pressed.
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

        // Defaults to 0 when the launching intent carries no "type" extra.
        TYPE = getIntent().getIntExtra("type", 0);
        txt_header.setText("Adjust Percentage");
    }

    /**
     * A reply is parsed only while API_TYPE equals API_SUB_SETTINGS, which GetControllerMenu sets
     * before it sends the request. Any other value drops the reply silently.
     */
    @Override
    public void callbackReturn(String json) {
        if (API_TYPE == API_SUB_SETTINGS) {
            getSubSettings(json);
        }
    }

    /**
     * Reads the status code and message using key names held by StartApplication. Only status 200
     * replaces mJSONData and rebuilds mMenuListUnHide; any other status leaves both as they were.
     * Every row must carry all nine keys. A missing key throws JSONException, which the catch
     * absorbs, and rows added before the failing one stay in the list.
     */
    private void getSubSettings(String json) {
        StartApplication istartApp = new StartApplication();
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.getInt(istartApp.code);
            String message = jsonObject.getString(istartApp.message);
            if (status == 200) {
                String templateJson;
                // Clearing first makes each reply replace the previous program's rows instead of
                // adding to them.
                mMenuListUnHide.clear();
                mJSONData = jsonObject.getJSONArray(istartApp.data);
                for (int i = 0; i < mJSONData.length(); i++) {
                    // Values read with get().toString() give the same text whether the server
                    // sends a number or a string, for example 267 or "267" both become "267". The
                    // string comparisons below depend on this.
                    String menuSettingId = mJSONData.getJSONObject(i).get(istartApp.menuSettingId).toString();
                    String referenceId = mJSONData.getJSONObject(i).get(istartApp.referenceId).toString();
                    String menuItem = mJSONData.getJSONObject(i).getString(istartApp.menuItem);
                    String templateType = mJSONData.getJSONObject(i).get(istartApp.templateType).toString();
                    templateJson = mJSONData.getJSONObject(i).get(istartApp.templateJson).toString();
                    String subMenuCount = mJSONData.getJSONObject(i).get(istartApp.subMenuCount).toString();
                    String hiddenFlag = mJSONData.getJSONObject(i).get(istartApp.hiddenFlag).toString();
                    String sendDataValue = mJSONData.getJSONObject(i).get(istartApp.sendData).toString();
                    String programIdValue = mJSONData.getJSONObject(i).get(istartApp.programId).toString();
                    if (menuSettingId.equals("267")) {

                    } else if (menuSettingId.equals("268")) {

                    }
                    // Parsed on every row. A non-numeric value throws NumberFormatException, which
                    // the JSONException catch does not handle.
                    int rowReferenceId = Integer.valueOf(referenceId);

                    // Only a flag whose text is exactly "1" keeps the row, whether it was sent as
                    // the number 1 or the string "1". Rows with "0", "true" or any other text are
                    // left out.
                    if (hiddenFlag.equals("1")) {
                        mMenuListUnHide.add(new ControllerSettingsMenu(menuSettingId, referenceId, menuItem, templateType,
                                templateJson, subMenuCount, hiddenFlag, sendDataValue, programIdValue));
                    }
                }
                if (mMenuListUnHide.size() > 0) {

                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * The back icon closes the activity. Each program button runs the same steps with its own list
     * index (0 to 5) and id pair. Tapping button n needs QuickSettings.mMenuList to hold more than
     * n-1 entries, each with a main settings id that parses as an integer. Otherwise the parse or
     * the get call throws here, or later inside the runnable.
     */
    @Override
    public void onClick(View v) {
        // A one-element array lets the anonymous runnable assign the fragment, because captured
        // locals must be effectively final.
        final Fragment[] fragment = {null};
        switch (v.getId()) {
            case R.id.iv_com_moi_wat_back_icon:
                finish();
                break;
            case R.id.com_btn_prog1:
                // Exactly one button is disabled at any time, the current program. Tapping it
                // again therefore cannot rerun the request and fragment swap.
                btn_one.setEnabled(false);
                btn_two.setEnabled(true);
                btn_thr.setEnabled(true);
                btn_four.setEnabled(true);
                btn_five.setEnabled(true);
                btn_six.setEnabled(true);
                // Set before posting the runnable so that GetControllerMenu, started inside it,
                // sends this program's menu id.
                mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(0).getmMainSettingsId());
                mReferenceId = 66;
                mFinalMenuId = 183;
                // Only this case checks and dismisses the loading dialog, which covers the
                // automatic click posted from init.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
              // mReferenceId and mFinalMenuId are read when the runnable runs, not when the button
              // is tapped. If a second button is tapped within 300 ms, both runnables use the
              // second button's ids.
              new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      // Starts the request and replaces the fragment in the same step. The
                      // fragment is shown without waiting for the reply, which arrives later
                      // through callbackReturn.
                      new GetControllerMenu().execute();
                      fragment[0] = new ViewTypeAdjustper();
                      final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                      final Bundle bundle = new Bundle();
                      String strJson = sharedpreferences.getString("Key_data", null);
                      // Name and program id come from the same list index as mMenuId, so all three
                      // describe the same program.
                      String pro_id = QuickSettings.mMenuList.get(0).getmProgramId();
                      bundle.putString("pro_name", QuickSettings.mMenuList.get(0).getmMenuItem());
                      bundle.putString("pro_id", pro_id);
                      // Passed as text. For the first button the fragment receives "66" and "183".
                      bundle.putString("referenceid", String.valueOf(mReferenceId));
                      bundle.putString("finalmenuid", String.valueOf(mFinalMenuId));
                      fragment[0].setArguments(bundle);
                      // Each tap replaces the content area and pushes a back-stack entry, so every
                      // program switch adds one entry.
                      fragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                      fragmentTransaction.addToBackStack(null);
                      // The runnable can fire after the activity's state is saved, for example if
                      // the user leaves within 300 ms. In that case commit() would throw
                      // IllegalStateException, whereas this call goes ahead and the change may not
                      // survive a restore.
                      fragmentTransaction.commitAllowingStateLoss();
                  }
              },300);

                // A transparent background marks the selected program; the other five get
                // btn_unselect.
                btn_one.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                mProgressDialog.dismiss();
                break;
            // Same steps as the first program, using list index 1 and the id pair 72/191. This
            // case does not dismiss the dialog.
            case R.id.com_btn_prog2:
                btn_one.setEnabled(true);
                btn_two.setEnabled(false);
                btn_thr.setEnabled(true);
                btn_four.setEnabled(true);
                btn_five.setEnabled(true);
                btn_six.setEnabled(true);
                mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(1).getmMainSettingsId());
                mReferenceId = 72;
                mFinalMenuId = 191;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GetControllerMenu().execute();
                        fragment[0] = new ViewTypeAdjustper();
                        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        final Bundle bundle = new Bundle();
                        String strJson = sharedpreferences.getString("Key_data", null);
                        String pro_id = QuickSettings.mMenuList.get(1).getmProgramId();
                        bundle.putString("pro_name", QuickSettings.mMenuList.get(1).getmMenuItem());
                        bundle.putString("pro_id", pro_id);
                        bundle.putString("referenceid", String.valueOf(mReferenceId));
                        bundle.putString("finalmenuid", String.valueOf(mFinalMenuId));
                        fragment[0].setArguments(bundle);
                        fragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                },300);

                btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                break;
            // Same steps with list index 2 and the id pair 78/199.
            case R.id.com_btn_prog3:
                btn_one.setEnabled(true);
                btn_two.setEnabled(true);
                btn_thr.setEnabled(false);
                btn_four.setEnabled(true);
                btn_five.setEnabled(true);
                btn_six.setEnabled(true);
                mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(2).getmMainSettingsId());
                mReferenceId = 78;
                mFinalMenuId = 199;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GetControllerMenu().execute();
                        fragment[0] = new ViewTypeAdjustper();
                        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        final Bundle bundle = new Bundle();
                        String strJson = sharedpreferences.getString("Key_data", null);
                        String pro_id = QuickSettings.mMenuList.get(2).getmProgramId();
                        bundle.putString("pro_name", QuickSettings.mMenuList.get(2).getmMenuItem());
                        bundle.putString("pro_id", pro_id);
                        bundle.putString("referenceid", String.valueOf(mReferenceId));
                        bundle.putString("finalmenuid", String.valueOf(mFinalMenuId));
                        fragment[0].setArguments(bundle);
                        fragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                },300);


                btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                break;
            // Same steps with list index 3 and the id pair 84/207.
            case R.id.com_btn_prog4:
                btn_one.setEnabled(true);
                btn_two.setEnabled(true);
                btn_thr.setEnabled(true);
                btn_four.setEnabled(false);
                btn_five.setEnabled(true);
                btn_six.setEnabled(true);
                mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(3).getmMainSettingsId());
                mReferenceId = 84;
                mFinalMenuId = 207;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GetControllerMenu().execute();
                        fragment[0] = new ViewTypeAdjustper();
                        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        final Bundle bundle = new Bundle();
                        String strJson = sharedpreferences.getString("Key_data", null);
                        String pro_id = QuickSettings.mMenuList.get(3).getmProgramId();
                        bundle.putString("pro_name", QuickSettings.mMenuList.get(3).getmMenuItem());
                        bundle.putString("pro_id", pro_id);
                        bundle.putString("referenceid", String.valueOf(mReferenceId));
                        bundle.putString("finalmenuid", String.valueOf(mFinalMenuId));
                        fragment[0].setArguments(bundle);
                        fragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                },300);

                btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                btn_five.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                break;
            // Same steps with list index 4 and the id pair 90/215.
            case R.id.com_btn_prog5:
                btn_one.setEnabled(true);
                btn_two.setEnabled(true);
                btn_thr.setEnabled(true);
                btn_four.setEnabled(true);
                btn_five.setEnabled(false);
                btn_six.setEnabled(true);
                mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(4).getmMainSettingsId());
                mReferenceId = 90;
                mFinalMenuId = 215;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GetControllerMenu().execute();
                        fragment[0] = new ViewTypeAdjustper();
                        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        final Bundle bundle = new Bundle();
                        String strJson = sharedpreferences.getString("Key_data", null);
                        String pro_id = QuickSettings.mMenuList.get(4).getmProgramId();
                        bundle.putString("pro_name", QuickSettings.mMenuList.get(4).getmMenuItem());
                        bundle.putString("pro_id", pro_id);
                        bundle.putString("referenceid", String.valueOf(mReferenceId));
                        bundle.putString("finalmenuid", String.valueOf(mFinalMenuId));
                        fragment[0].setArguments(bundle);
                        fragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                },300);


                btn_one.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_two.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_thr.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_four.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                btn_five.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                btn_six.setBackgroundColor(CommonMethods.getColor(this, R.color.btn_unselect));
                break;
            // Same steps with list index 5 and the id pair 96/223, the last program button.
            case R.id.com_btn_prog6:
                btn_one.setEnabled(true);
                btn_two.setEnabled(true);
                btn_thr.setEnabled(true);
                btn_four.setEnabled(true);
                btn_five.setEnabled(true);
                btn_six.setEnabled(false);
                mMenuId = Integer.parseInt(QuickSettings.mMenuList.get(5).getmMainSettingsId());
                mReferenceId = 96;
                mFinalMenuId = 223;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GetControllerMenu().execute();
                        fragment[0] = new ViewTypeAdjustper();
                        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        final Bundle bundle = new Bundle();
                        String strJson = sharedpreferences.getString("Key_data", null);
                        String pro_id = QuickSettings.mMenuList.get(5).getmProgramId();
                        bundle.putString("pro_name", QuickSettings.mMenuList.get(5).getmMenuItem());
                        bundle.putString("pro_id", pro_id);
                        bundle.putString("referenceid", String.valueOf(mReferenceId));
                        bundle.putString("finalmenuid", String.valueOf(mFinalMenuId));
                        fragment[0].setArguments(bundle);
                        fragmentTransaction.replace(R.id.com_fragment_view, fragment[0]);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                },300);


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
     * super pops the fragment back stack if it has entries, and finish() then closes the activity
     * anyway. One back press therefore leaves the screen however many programs were viewed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Only defers to the framework, which saves the fragment manager's state along with the views.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends one settings request for the current mMenuId. onPreExecute runs on the main thread
     * before the background work, so API_TYPE is set before any reply can arrive. The reply
     * reaches callbackReturn through ServiceConnector, and onPostExecute does no further work.
     */
    private class GetControllerMenu extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Without this assignment callbackReturn would ignore the reply, because API_TYPE
            // starts at 1.
            API_TYPE = API_SUB_SETTINGS;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs off the main thread with the user, shared-user and controller ids read in
            // onCreate. mMenuId is read at this moment, so it reflects the most recently tapped
            // program.
            mServiceConnector.getMenuForSettings(mUserId, subUser, mControllerId, mMenuId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }
}
