/*
 * Shows one irrigation controller as three tabs (details, nodes, programs), each in its own frame,
 * and lets the user raise a service request for it. onCreate clears the per-tab preference flags
 * and then clicks the details tab, so each tab's fragment is attached on first visit. The "userId"
 * intent extra picks the role (SHARED, CUSTOMER or anything else), which sets the edit icon and
 * stores "controllerType"; both service-request paths later read that to choose which user id to
 * send. A request is sent through ServiceConnector and answered in callbackReturn when online, or
 * stored in the local database when offline. The dialog and the request read static fields of
 * ViewControllerDetails.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.fragment.ViewControllerDetails;
import com.smart.drip.fragment.ViewNodes;
import com.smart.drip.fragment.ViewPrograms;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.sms.SendSms;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewControllerCustomer extends AppBaseActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    /**
     * Tab buttons; the selected one gets a transparent background and the other two the tab
     * colour.
     */
    Button btnControllerDetails, btnNodes, btnPrograms;
    /**
     * Each tab has its own frame, so switching tabs only changes visibility and keeps the other
     * tabs' fragments attached.
     */
    FrameLayout mFrameLayoutControllerDetails, mFrameLayoutNodes, mFrameLayoutPrograms;
    /**
     * Holds the most recently created tab fragment.
     */
    Fragment mFragment = null;
    CommonMethods mCommonMethods;
    /**
     * Static, so other classes can reach these header views while this activity is shown.
     */
    public static ImageView ivEdit, ivServiceReq, ivSettings, ivBack;
    public static RelativeLayout rlControllerCustomer;
    ProgressDialog mProgressDialog;
    ConnectionDetector mConnectionDetector;
    String mUserId, mControllerSIMNumber,mServiceDesc;
    ServiceConnector mServiceConnector;
    /**
     * Starts as "" and is replaced by the "userId" intent extra only after the first tab click, so
     * the click run from onCreate sees "".
     */
    String mSharedKey = "";
    String mControllerId = "";
    /**
     * Static tab marker ("CONTROLLER_DETAILS", "NODES" or "PROGRAMS"), read when the edit icon is
     * clicked.
     */
    static String TAB_STATUS;
    Boolean isInternetPresent = false;
    SendSms smsObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_controller_customer);
        mCommonMethods = new CommonMethods();
        // Objects come before widgets, because the tab click in getWidgetConfiguration runs at
        // once.
        getObjectConfiguration();
        getWidgetConfiguration();
    }

    private void getObjectConfiguration() {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        smsObject = new SendSms(this);
        mConnectionDetector = new ConnectionDetector(ViewControllerCustomer.this);
        // Falls back to "0" when no user is stored; the offline service request sends this id for
        // own controllers.
        mUserId = PreferenceConnector.readString(ViewControllerCustomer.this, "user_id", "0");
        mControllerSIMNumber=PreferenceConnector.readString(getApplicationContext(),"controllerSimNumber","");
    }

    private void getWidgetConfiguration() {
        ivEdit = (ImageView) findViewById(R.id.iv_view_controller_edit);
        ivSettings = (ImageView) findViewById(R.id.iv_settings);
        ivServiceReq = (ImageView) findViewById(R.id.iv_service_request);
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        btnControllerDetails = (Button) findViewById(R.id.btn_controller_details);
        rlControllerCustomer = (RelativeLayout) findViewById(R.id.view_controller_customer);
        btnNodes = (Button) findViewById(R.id.btn_nodes);
        btnPrograms = (Button) findViewById(R.id.btn_programs);
        mFrameLayoutControllerDetails = (FrameLayout) findViewById(R.id.fl_view_controller_controller_details);
        mFrameLayoutNodes = (FrameLayout) findViewById(R.id.fl_view_controller_nodes);
        mFrameLayoutPrograms = (FrameLayout) findViewById(R.id.fl_view_controller_programs);
        // Empty tab flags make each set*Tab method attach a new fragment; they must be cleared
        // before performClick below.
        PreferenceConnector.writeString(ViewControllerCustomer.this, "controllerTab", "");
        PreferenceConnector.writeString(ViewControllerCustomer.this, "nodeTab", "");
        PreferenceConnector.writeString(ViewControllerCustomer.this, "programTab", "");
        PreferenceConnector.writeString(ViewControllerCustomer.this, "shareUserId", "");
        ivSettings.setOnClickListener(this);
        ivServiceReq.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnControllerDetails.setOnClickListener(this);
        btnNodes.setOnClickListener(this);
        btnPrograms.setOnClickListener(this);
        // Opens the details tab at once. mSharedKey is still "" here, so the SHARED check inside
        // onClick does not apply; the role switch below hides the edit icon instead.
        btnControllerDetails.performClick();

        mSharedKey = getIntent().getStringExtra("userId");
        mControllerId = getIntent().getStringExtra("userDeviceId");
        // Service requests are only offered to user type 1
        if (PreferenceConnector.readInteger(getApplicationContext(), "user_type", 0) == 1) {
            ivServiceReq.setVisibility(View.VISIBLE);
        } else {
            ivServiceReq.setVisibility(View.GONE);
        }
        // Only CUSTOMER and the default role get an edit click listener; for SHARED the icon is
        // hidden and has no listener.
        switch (mSharedKey) {
            case "SHARED":
                ivEdit.setVisibility(View.GONE);
                ivServiceReq.setVisibility(View.GONE);
                PreferenceConnector.writeString(getApplicationContext(), "controllerType", "SHARE");
                break;
            case "CUSTOMER":
                ivEdit.setVisibility(View.VISIBLE);
                ivEdit.setEnabled(true);
                ivEdit.setOnClickListener(this);
                PreferenceConnector.writeString(getApplicationContext(), "controllerType", "CUSTOMER");
                break;
            default:
                ivEdit.setVisibility(View.VISIBLE);
                ivEdit.setEnabled(true);
                ivEdit.setOnClickListener(this);
                PreferenceConnector.writeString(getApplicationContext(), "controllerType", "OWN");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_controller_details:
                mCommonMethods.keyboardDisable(ViewControllerCustomer.this, v);
                btnControllerDetails.setBackgroundColor(CommonMethods.getColor(ViewControllerCustomer.this, android.R.color.transparent));
                btnNodes.setBackgroundColor(CommonMethods.getColor(this, R.color.home_page_dealer_tab_bg));
                btnPrograms.setBackgroundColor(CommonMethods.getColor(this, R.color.home_page_dealer_tab_bg));
                ivEdit.setVisibility(View.VISIBLE);
                ivSettings.setVisibility(View.VISIBLE);
                ivEdit.setImageResource(R.drawable.edit_icon_normal);
                TAB_STATUS = "CONTROLLER_DETAILS";
                // On the details tab a shared controller still hides the edit icon, which was made
                // visible just above.
                switch (mSharedKey) {
                    case "SHARED":
                        ivEdit.setVisibility(View.GONE);
                        break;
                }
                setCotrollerDetailsTab();
                break;
            case R.id.btn_nodes:
                mCommonMethods.keyboardDisable(ViewControllerCustomer.this, v);
                btnControllerDetails.setBackgroundColor(CommonMethods.getColor(this, R.color.home_page_dealer_tab_bg));
                btnNodes.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                btnPrograms.setBackgroundColor(CommonMethods.getColor(this, R.color.home_page_dealer_tab_bg));
                ivEdit.setVisibility(View.GONE);
                ivSettings.setVisibility(View.GONE);
                TAB_STATUS = "NODES";
                setNodeTab();
                break;
            case R.id.btn_programs:
                mCommonMethods.keyboardDisable(ViewControllerCustomer.this, v);
                btnControllerDetails.setBackgroundColor(CommonMethods.getColor(this, R.color.home_page_dealer_tab_bg));
                btnNodes.setBackgroundColor(CommonMethods.getColor(this, R.color.home_page_dealer_tab_bg));
                btnPrograms.setBackgroundColor(CommonMethods.getColor(this, android.R.color.transparent));
                ivEdit.setVisibility(View.GONE);
                ivSettings.setVisibility(View.GONE);
                TAB_STATUS = "PROGRAMS";
                setProgramTab();
                break;
            case R.id.iv_settings:
                startActivity(new Intent(ViewControllerCustomer.this, ControllerSettings.class));
                break;
            case R.id.iv_service_request:
                serviceRequestConfirmation();
                break;
            case R.id.iv_back_icon:
                finish();
                break;
            case R.id.iv_view_controller_edit:
                // On the details tab the icon turns into its selected image and is disabled;
                // picking the details tab again restores the normal image.
                if (TAB_STATUS.equals("CONTROLLER_DETAILS")) {
                    ivEdit.setEnabled(false);
                    ivEdit.setImageResource(R.drawable.edit_icon_selected);
                    ViewControllerDetails mObject = new ViewControllerDetails();
                    mObject.setEnabledMode();
                } else if (TAB_STATUS.equals("NODES")) {
                    startActivity(new Intent(ViewControllerCustomer.this, AddNode.class));
                }
                break;
        }
    }

    /**
     * Shows only the details frame. A new ViewControllerDetails is attached only while
     * "controllerTab" is empty; otherwise the frame keeps whatever fragment it already holds.
     */
    private void setCotrollerDetailsTab() {
        mFrameLayoutControllerDetails.setVisibility(View.VISIBLE);
        mFrameLayoutNodes.setVisibility(View.GONE);
        mFrameLayoutPrograms.setVisibility(View.GONE);
        if (PreferenceConnector.readString(ViewControllerCustomer.this, "controllerTab", "").equals("")) {
            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragment = new ViewControllerDetails();
            mFragmentTransaction.replace(R.id.fl_view_controller_controller_details, mFragment);
            mFragmentTransaction.commit();
        }
    }

    /**
     * Same pattern as the details tab, keyed on "nodeTab" and the nodes frame.
     */
    private void setNodeTab() {
        mFrameLayoutControllerDetails.setVisibility(View.GONE);
        mFrameLayoutNodes.setVisibility(View.VISIBLE);
        mFrameLayoutPrograms.setVisibility(View.GONE);
        if (PreferenceConnector.readString(ViewControllerCustomer.this, "nodeTab", "").equals("")) {
            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragment = new ViewNodes();
            mFragmentTransaction.replace(R.id.fl_view_controller_nodes, mFragment);
            mFragmentTransaction.commit();
        }
    }

    /**
     * Same pattern again, keyed on "programTab" and the programs frame.
     */
    private void setProgramTab() {
        mFrameLayoutControllerDetails.setVisibility(View.GONE);
        mFrameLayoutNodes.setVisibility(View.GONE);
        mFrameLayoutPrograms.setVisibility(View.VISIBLE);
        if (PreferenceConnector.readString(ViewControllerCustomer.this, "programTab", "").equals("")) {
            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragment = new ViewPrograms();
            mFragmentTransaction.replace(R.id.fl_view_controller_programs, mFragment);
            mFragmentTransaction.commit();
        }
    }

    /**
     * Asks for confirmation before raising a service request. OK calls getCreateService; Cancel
     * only closes the dialog through the builder's default handling.
     */
    private void serviceRequestConfirmation() {
        SimpleDialog.Builder serviceBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                getCreateService();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        // The message ends with the controller name taken from the static field of
        // ViewControllerDetails, e.g. "<create_service_message> Pump A?".
        serviceBuilder.message(getResources().getString(R.string.create_service_message) + " " + ViewControllerDetails.mControllerName + "?")
                .positiveAction(getString(R.string.okCaps)).negativeAction(getString(R.string.cancelCaps));
        DialogFragment fragment = DialogFragment.newInstance(serviceBuilder);
        fragment.show(getSupportFragmentManager(), null);
    }

    private void getCreateService() {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        // The description is built before the branch so both paths use it: name, mobile, the "sr"
        // string and device id, e.g. "Ravi, 98450 SR D12".
        mServiceDesc = ViewControllerDetails.mUserName + ", " + ViewControllerDetails.mUserMobileNumber + " " + getString(R.string.sr) + " " + ViewControllerDetails.mDeviceId;

        if (isInternetPresent) {
            new CreateServiceRequest().execute();
        } else {
            String user_id = mUserId;
            String controller_type = PreferenceConnector.readString(ViewControllerCustomer.this, "controllerType", "OWN");
            // Shared or customer controllers use "shareUserId" instead of the logged-in user, the
            // same rule CreateServiceRequest applies online.
            if (!controller_type.equals("OWN")) {
                user_id = PreferenceConnector.readString(ViewControllerCustomer.this, "shareUserId", "0");
            }
            // Offline requests are stored locally with the last argument 1 and confirmed at once;
            // no server call or SMS happens here.
            DataBaseHelper.addCreateRequest(ViewControllerCustomer.this, user_id, ViewControllerDetails.mUserDeviceId, ViewControllerDetails.mDealerId, mServiceDesc, 1);
            new AlertDialogView(ViewControllerCustomer.this, getResources().getString(R.string.success), getString(R.string.newservice) + " " + ViewControllerDetails.mControllerName).show();
        }
    }

    /**
     * Sends the request off the UI thread. The answer does not come back through onPostExecute but
     * through the registered ServiceCallBack, i.e. callbackReturn.
     */
    private class CreateServiceRequest extends AsyncTask<String, Void, Void> {
        /**
         * Shadows the activity's mUserId; here a missing "user_id" gives "" rather than "0".
         */
        String mUserId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored on the activity so callbackReturn can dismiss it; that method expects this
            // dialog to exist.
            mProgressDialog = ProgressUtil.showDialog(ViewControllerCustomer.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            mUserId = PreferenceConnector.readString(ViewControllerCustomer.this, "user_id", "");

            String controller_type = PreferenceConnector.readString(ViewControllerCustomer.this, "controllerType", "OWN");
            if (!controller_type.equals("OWN")) {
                mUserId = PreferenceConnector.readString(ViewControllerCustomer.this, "shareUserId", "0");
            }
            mServiceConnector.createServiceRequest(mUserId, ViewControllerDetails.mSubUserId, ViewControllerDetails.mDealerId, ViewControllerDetails.mUserDeviceId, mServiceDesc," SERVICEON");
            return null;
        }
    }

    @Override
    public void callbackReturn(String result) {
        mProgressDialog.dismiss();
        StartApplication  mStartApplication = new StartApplication();
        try {
            JSONObject mJsonObject = new JSONObject(result);
            int code = mJsonObject.getInt(mStartApplication.code);
            String message = mJsonObject.getString(mStartApplication.message);
            if (code == 200) {
                new AlertDialogView(ViewControllerCustomer.this,getString(R.string.success), getString(R.string.newservice) + " " + ViewControllerDetails.mControllerName).show();
				smsObject.sendToastSms(ViewControllerCustomer.this, "Service Request open SMS sent");
            } else if (code == 502) {
				new AlertDialogView(ViewControllerCustomer.this,getString(R.string.warning), message).show();
            } else {
				new AlertDialogView(ViewControllerCustomer.this,getString(R.string.warning), message).show();
            }
        } catch (JSONException ex) {
			new AlertDialogView(ViewControllerCustomer.this, getString(R.string.warning), ex.getMessage()).show();
        }
    }

    @Override
    protected void onStop() {
        // Lets SendSms stop its SMS handling while the activity is not visible, before the
        // superclass stops.
        smsObject.stopSms(this);
        super.onStop();
    }
}
