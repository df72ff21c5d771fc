/*
 * Shows one sub-user's details and the controllers shared with that sub-user, and lets the user
 * change the sub-user's mobile number and controller choices or delete the sub-user. onCreate
 * reads the intent extras, wires the widgets and helpers, fills the country spinner, and then
 * loads the controller list from the server or, when offline, from the local database. Each
 * request runs in a small AsyncTask that first sets API_TYPE and shows mProgressDialog. The
 * response comes back through callbackReturn, which picks a parser from API_TYPE; each parser
 * dismisses the dialog. Editing is a two-step mode: the edit icon unlocks the inputs, and submit
 * or delete builds a JSON body with one SMS text per controller.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.smart.drip.adapter.CoutryAdapter;
import com.smart.drip.adapter.SubUserControllerAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.Country;
import com.smart.drip.model.GlobalData;
import com.smart.drip.model.SubUser;
import com.smart.drip.sms.SendSms;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ServiceConnector callback target and as the text watcher for the mobile field, so
 * one instance handles every request and response for this screen.
 */
public class EditSubUsers extends AppBaseActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack, TextWatcher {

    Spinner spCountryCode;
    EditText etMobileNumber, etCountryCode;
    InputMethodManager mInputMethodManager;
    TextView tvSubUserCode, tvSubUserName;
    Button btnSubmit, btnCancel, btnDelete;
    ProgressDialog mProgressDialog;
    ImageView ivMobNumberClear, ivMobNumerVerify, ivEditSubUser;
    /**
     * Sub-user code, name and mobile number taken from the launching intent; mSubUserCode keeps
     * that intent value and is later used to build SMS texts and request the details.
     */
    String mSubUserCode, mSubUserName, mSubUserMobile;
    SubUserControllerAdapter.SubUserControllerAdapterCallBack adapterCallBack;
    ServiceConnector mServiceConnector;

    boolean isActiveCountryCode;
    String mCountryCode;

    ConnectionDetector mConnectionDetector;

    /**
     * Request tags written to API_TYPE before each call so callbackReturn knows how to parse the
     * single callback it receives.
     */
    public final int API_SUB_USER_DETAILS = 1;
    public final int API_SUB_USER_UPDATE = 2;
    public final int API_SUB_USER_DELETE = 3;
    public final int API_GET_SUBUSER = 4;
    /**
     * Starts as the details request, which onCreate sends first when online.
     */
    public int API_TYPE = API_SUB_USER_DETAILS;

    Boolean isInternetPresent = false;
    GlobalData mGlobalData;
    /**
     * Country code without a plus sign that goes into the SMS text; set by the spinner listener or
     * by the server's details response.
     */
    String mobCountryCode;
    ArrayList<Country> alCountry;
    final Handler handler = new Handler();
    CommonMethods mCommonMethods;
    /**
     * Share-user and sub-user ids come from the details response (or, offline, the share-user id
     * from the intent) and are sent back in update and delete requests.
     */
    String mShareUserId = "", sMobileNumber = "", mSubUserId = "";
    /**
     * Controllers currently ticked, kept in step with the list rows by adapterCallBack.
     */
    ArrayList<SubUser> mSimNumberList;
    /**
     * Passed to each new SubUserControllerAdapter; it flips to true only in enableEditMode.
     */
    boolean mEditMode = false;

    RelativeLayout rlAddSubUser;
    ListView lvControllerList;
    /**
     * Backing list for the controller ListView; each row holds the ticked and DND flags that the
     * update and delete requests read.
     */
    ArrayList<SubUser> mSubUserControllerList = new ArrayList<SubUser>();
    SubUserControllerAdapter mSubUserControllerAdapter;

    SendSms smsObject;
    StartApplication mStartApplication;
    int mDefaultCountryCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: extras must be read before the widgets show them, and the helpers and
        // adapterCallBack must exist before the country lookup and the controller list use them.
        super.onCreate(savedInstanceState);
        getLayoutConfiguration();
        getWidgetConfiguration();
        getObjectConfiguration();
        getCountryName();
        getSubuserDetails();
        // Paired with the unregister call in onDestroy.
        registerBaseActivityReceiver();
    }

    private void getLayoutConfiguration() {

        setContentView(R.layout.activity_edit_delete_subuser);
        // The intent must carry an extras Bundle with these three string keys, since getExtras is
        // used without a check.
        Bundle mBundle = getIntent().getExtras();
        mSubUserCode = mBundle.getString("SubUserCode");
        mSubUserName = mBundle.getString("SubUserName");
        mSubUserMobile = mBundle.getString("SubUserMobile");

    }

    private void getWidgetConfiguration() {

        ivMobNumberClear = (ImageView) findViewById(R.id.iv_mob_number_text_clear);
        ivMobNumerVerify = (ImageView) findViewById(R.id.iv_verify_mobno);
        rlAddSubUser = (RelativeLayout) findViewById(R.id.view_add_subuser);
        lvControllerList = (ListView) findViewById(R.id.lv_controllerlist);
        btnCancel = (Button) findViewById(R.id.btn_add_subuser_cancel);
        btnSubmit = (Button) findViewById(R.id.btn_add_subuser_submit);
        btnDelete = (Button) findViewById(R.id.btn_add_subuser_delete);
        ivEditSubUser = (ImageView) findViewById(R.id.iv_edit);
        tvSubUserCode = (TextView) findViewById(R.id.tv_sub_user_code);
        tvSubUserName = (TextView) findViewById(R.id.tv_sub_user_name);
        etMobileNumber = (EditText) findViewById(R.id.tv_sub_user_mobileno);
        spCountryCode = (Spinner) findViewById(R.id.spinner_country);
        etCountryCode = (EditText) findViewById(R.id.et_country_code);
        tvSubUserCode.setText(mSubUserCode);
        tvSubUserName.setText(mSubUserName);
        etMobileNumber.setText(mSubUserMobile);

        // The screen opens read-only: submit is dimmed to 0.6 alpha and disabled, delete is
        // active, and the code, number, clear and verify controls stay off until the edit icon is
        // tapped.
        btnSubmit.setEnabled(false);
        btnSubmit.setAlpha(0.6f);
        btnDelete.setEnabled(true);
        btnDelete.setAlpha(1.0f);
        etCountryCode.setEnabled(false);
        etMobileNumber.setEnabled(false);
        ivMobNumberClear.setEnabled(false);
        ivMobNumerVerify.setEnabled(false);

        etCountryCode.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        ivEditSubUser.setOnClickListener(this);
        etMobileNumber.addTextChangedListener(this);
        ivMobNumberClear.setOnClickListener(this);
        ivMobNumerVerify.setOnClickListener(this);

        // Shows the clear icon only while the mobile field has focus; afterTextChanged separately
        // hides it when the field is empty.
        etMobileNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                ivMobNumberClear.setVisibility(View.VISIBLE);
                if (!arg1) {
                    ivMobNumberClear.setVisibility(View.GONE);
                }
            }
        });

    }

    private void getObjectConfiguration() {

        // Sets the shared GlobalData country position back to 0 so a value from an earlier screen
        // does not carry over; the spinner listener sets it again.
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mGlobalData = GlobalData.getInstance();
        mGlobalData.setCountryCode(0);
        mStartApplication = new StartApplication();
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mCommonMethods = new CommonMethods();
        mConnectionDetector = new ConnectionDetector(this);
        mSimNumberList = new ArrayList<SubUser>();
        smsObject = new SendSms(this);

        // Called by the adapter when a row's tick box or DND switch changes; it stores both flags
        // on the row, refreshes the list, and adds the row to mSimNumberList or removes it from
        // there.
        adapterCallBack = new SubUserControllerAdapter.SubUserControllerAdapterCallBack() {

            @Override
            public void doCallBack(int index, boolean isChecked, boolean mDNDStatus) {
                mSubUserControllerList.get(index).setmCheckBoxStatus(isChecked);
                mSubUserControllerList.get(index).setmDNDStatus(mDNDStatus);
                mSubUserControllerAdapter.notifyDataSetChanged();
                if (isChecked) {
                    mSimNumberList.add(mSubUserControllerList.get(index));
                } else {
                    mSimNumberList.remove(mSubUserControllerList.get(index));
                }
            }
        };

    }

    private void getCountryName() {

        alCountry = new ArrayList<Country>();
        // The spinner list comes from the local database, and position 0 is treated as a
        // placeholder by the listener.
        alCountry = DataBaseHelper.getCountrys(this);
        CoutryAdapter adapter = new CoutryAdapter(this, R.layout.list_item_country, alCountry);
        spCountryCode.setAdapter(adapter);

        spCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                // Ignores position 0. Any other pick writes "+" plus the code into the read-only
                // code field and stores the bare code; for example, an entry with code "44" shows
                // "+44" and sets mCountryCode and mobCountryCode to "44".
                isActiveCountryCode = false;
                String mCountryCodeValue = alCountry.get(pos).getmCountryCode();
                if (pos != 0) {
                    etCountryCode.setText("+" + mCountryCodeValue);
                    mCountryCode = mCountryCodeValue;
                    mobCountryCode = mCountryCodeValue;
                    mGlobalData.setCountryCode(pos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Runs after the listener is attached so that the selection it makes also fills the code
        // fields.
        setDefaultContryCode();

    }

    private void setDefaultContryCode() {

        // Coordinates are stored as strings and default to "0.0"; CommonMethods turns them into a
        // country name, and an empty result falls back to "India".
        String latitude = PreferenceConnector.readString(this, "latitude", "0.0");
        String longitude = PreferenceConnector.readString(this, "longitude", "0.0");
        String mcountryName;
        mcountryName = mCommonMethods.getCountryName(this, Double.valueOf(latitude), Double.valueOf(longitude));
        if (mcountryName.equals("")) {
            mcountryName = "India";
        }

        try {
            // Compares names trimmed and lower-cased; the loop does not stop at a match, so if two
            // rows match, the last one is selected and kept in mDefaultCountryCode.
            for (int index = 0; index < alCountry.size(); index++) {
                if (alCountry.get(index).getmCountryName().trim().toLowerCase().equals(mcountryName.trim().toLowerCase())) {
                    spCountryCode.setSelection(index);
                    mDefaultCountryCode = index;
                }
            }
        } catch (NullPointerException e) {
            Log.e("Error", e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel closes the screen without sending anything.
            case R.id.btn_add_subuser_cancel:
               finish();
                break;

            case R.id.btn_add_subuser_delete:
                getDeleteSubUserConfirmation();
                break;

            case R.id.btn_add_subuser_submit:
                updateSubUser();
                break;

            // The country code field does not take typing; a tap hides the keyboard and opens the
            // spinner's dropdown 100 ms later through the handler.
            case R.id.et_country_code:
                isActiveCountryCode = true;
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        spCountryCode.performClick();
                        isActiveCountryCode = false;
                    }
                }, 100);
                break;

            // Only the edit icon unlocks the inputs; submit is disabled until this runs.
            case R.id.iv_edit:
                ivEditSubUser.setImageResource(R.drawable.edit_icon_selected);
                enableEditMode();
                break;

            // Verify looks up the typed number on the server; a match fills the name and
            // mSubUserId.
            case R.id.iv_verify_mobno:
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                inputValidationVerifySubuser();
                break;

            case R.id.iv_mob_number_text_clear:
                etMobileNumber.setText("");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            if (etMobileNumber.getText().length() > 0) {
                ivMobNumberClear.setVisibility(View.VISIBLE);
            } else {
                ivMobNumberClear.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            Log.e("Error", e.getMessage());
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    private void getSubuserDetails() {
        // Online, the details request fills every field from the server; offline, only the
        // controller list is rebuilt from the local cache.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetSubUserDetails().execute();
        } else {
            // Offline: load the controller list from the local database
            mProgressDialog = ProgressUtil.showDialog(this, getString(R.string.loading_message));
            // Offline, the share-user id comes from the SubUserId extra, because no server
            // response provides it.
            mShareUserId = getIntent().getStringExtra("SubUserId");
            String response = DataBaseHelper.getSubUserControllerList(this, mShareUserId);
            try {
                JSONObject mainJsonObject = new JSONObject(response);
                // Code 200 builds the list; any other code shows the stored message in a warning
                // dialog, and a JSON parse error shows its text the same way.
                int code = mainJsonObject.getInt(mStartApplication.code);
                String message = mainJsonObject.getString(mStartApplication.message);

                if (code == 200) {
                    mProgressDialog.dismiss();
                    String data = mainJsonObject.getString(mStartApplication.data);
                    JSONArray jsonArray = new JSONArray(data);
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                        String mControllerId = jsonObject.getString(mStartApplication.userDeviceId);
                        String mControllerName = jsonObject.getString(mStartApplication.deviceName);
                        String mControllerSimNumber = jsonObject.getString(mStartApplication.simNumber);
                        String mControllerQRCode = jsonObject.getString(mStartApplication.deviceId);
                        String mDndStatus = jsonObject.getString(mStartApplication.dndStatus);
                        boolean isChecked;
                        boolean isChecked1 = false;
                        // A DND value of "0" means off and any other string means on.
                        if (mDndStatus.equals("0")) {
                            isChecked1 = false;
                        } else {
                            isChecked1 = true;
                        }

                        // The cache holds no tick state here, so every cached controller is shown
                        // as ticked.
                        isChecked = true;
                        mSubUserControllerList.add(new SubUser(mControllerName, mControllerId, mControllerQRCode, mControllerSimNumber, isChecked, isChecked1));

                    }

                    // The adapter is built with mEditMode still false, giving a read-only list
                    // until enableEditMode replaces it.
                    mSubUserControllerAdapter = new SubUserControllerAdapter(this, adapterCallBack, mSubUserControllerList, mEditMode);
                    lvControllerList.setAdapter(mSubUserControllerAdapter);
                    // Resizes the ListView to its rows, done again each time a new adapter is set.
                    CommonMethods.setDynamicHeightSubUser(lvControllerList);
                } else if (code == 502) {
                    mProgressDialog.dismiss();
                    AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), message);
                    mAlertDialogView.show();
                } else {
                    mProgressDialog.dismiss();
                    AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), message);
                    mAlertDialogView.show();
                }
            } catch (JSONException ex) {
                mProgressDialog.dismiss();
                AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), ex.getMessage());
                mAlertDialogView.show();
            }
        }
    }

    private void inputValidationVerifySubuser() {
        // Checks run in order: empty number, then phone validation with the spinner's
        // mCountryCode, then connectivity, and only then the server lookup.
        if (etMobileNumber.getText().length() == 0) {
            AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), getString(R.string.error_subuser_mobileno_empty));
            mAlertDialogView.show();
        } else if (!mCommonMethods.validateUsing_libphonenumber(mCountryCode, etMobileNumber.getText().toString().trim())) {
            AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning),
                    getString(R.string.create_account_warning_invalidNumber));
            mAlertDialogView.show();
        } else {
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
               new GetSubUserDetail().execute();
            } else {
                AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), getString(R.string.networkConnectionError));
                mAlertDialogView.show();
            }
        }
    }

    /**
     * Looks up a sub-user by the typed mobile number; the response is handled by getSubUserDetails
     * through the API_GET_SUBUSER tag.
     */
    private class GetSubUserDetail extends AsyncTask<String, Void, Void> {

        String mSubUserMobileNo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GET_SUBUSER;
            // The number is read here, on the UI thread, because doInBackground runs off that
            // thread and should not touch views.
            mSubUserMobileNo = etMobileNumber.getText().toString().trim();
            mProgressDialog = ProgressUtil.showDialog(EditSubUsers.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Returns nothing itself; the result arrives later through callbackReturn.
            mServiceConnector.subUserDetails(mSubUserMobileNo);
            return null;
        }
    }

    private void updateSubUser() {

        // At least one controller must be ticked before the confirm dialog appears.
        if (!isSelectedCheckBox()) {
            AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), getString(R.string.error_subuser_no_controller));
            mAlertDialogView.show();
        } else {

            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    // Connectivity is checked again when OK is pressed, since time may pass while
                    // the dialog is open.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        smsDetails();
                    } else {
                        AlertDialogView mAlertDialogView = new AlertDialogView(EditSubUsers.this, EditSubUsers.this.getString(R.string.warning),
                                EditSubUsers.this.getString(R.string.networkConnectionError));
                        mAlertDialogView.show();
                    }
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };

            builder.message(getString(R.string.confirm_subuser_update)).positiveAction("OK").negativeAction("CANCEL");
            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getSupportFragmentManager(), null);
        }
    }

    private void smsDetails() {


        final JSONArray jsonlistArrayOfArray = new JSONArray();
        final JSONObject jsonObject = new JSONObject();
        // Takes the sub-user code from its fifth character on, and "0" becomes "10"; for example
        // "USER0" gives "0", which becomes "10", while "USER3" gives "3". A code shorter than four
        // characters makes substring throw.
        String shareUserCode = mSubUserCode.substring(4);
        if (shareUserCode.equals("0")) {
            shareUserCode = "10";
        }

        // Per-controller text of the form code,+91,number,. For example, code "ABCD7" and number
        // "12345" give "ABCD7,+91,12345,". The prefix comes from the selected or loaded country
        // code.
        String eSMS = mSubUserCode + "," + "+" + mobCountryCode + "," + etMobileNumber.getText().toString().trim() + ",";
        // With an empty controller list, no request is sent and no dialog is shown.
        if (mSubUserControllerList.size() > 0) {
            // The owner's user id comes from preferences, defaulting to an empty string.
            String mUserId = PreferenceConnector.readString(this, "user_id", "");

            try {

                jsonObject.put(mStartApplication.shareUserId, mShareUserId);
                jsonObject.put(mStartApplication.subUserId, mSubUserId);
                jsonObject.put(mStartApplication.userId, mUserId);
                jsonObject.put(mStartApplication.subUserCode, mSubUserCode);

                int count = 0;

                // Only ticked rows go into controllerList; count keeps the array indexes dense, so
                // ticked rows 0 and 2 are stored at 0 and 1.
                for (int i = 0; i < mSubUserControllerList.size(); i++) {
                    String dNDSMS = "";
                    String dndStatus = "";
                    final JSONObject dd = new JSONObject();
                    String mControllerID;
                    mControllerID = mSubUserControllerList.get(i).getmControllerId();
                    boolean isChecked = mSubUserControllerList.get(i).ismCheckBoxStatus();

                    if (isChecked) {
                        // Each entry holds the controller id, a DND flag "1" or "0", the shared
                        // eSMS text, and a DND text; for shareUserCode "10" with DND on that text
                        // is "DNDSMS,10,1,".
                        if (mSubUserControllerList.get(i).ismDNDStatus()) {
                            dNDSMS = "DNDSMS," + shareUserCode + "," + "1" + ",";
                            dndStatus = "1";

                        } else {
                            dNDSMS = "DNDSMS," + shareUserCode + "," + "0" + ",";
                            dndStatus = "0";
                        }

                        dd.put(mStartApplication.userDeviceId, mControllerID);
                        dd.put(mStartApplication.dndStatus, dndStatus);
                        dd.put(mStartApplication.eSms, eSMS);
                        dd.put(mStartApplication.dndSms, dNDSMS);
                        jsonlistArrayOfArray.put(count, dd);

                        count++;

                    }
                }
                jsonObject.put(mStartApplication.controllerList, jsonlistArrayOfArray);
                Log.i("Request Body", jsonObject.toString());
                // The JSON is sent as an OkHttp body with the connector's JSON media type, and the
                // network call runs in UpdateSubUser.
                final RequestBody rb = RequestBody.create(ServiceConnector.JSON, jsonObject.toString());
                Log.d("Editsubuser", "Result : " + jsonObject.toString());
                UpdateSubUser mUpdateSubUser = new UpdateSubUser();
                mUpdateSubUser.execute(rb);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends the update body; the response is read by getReadUpdateSubuser through the
     * API_SUB_USER_UPDATE tag.
     */
    private class UpdateSubUser extends AsyncTask<RequestBody, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SUB_USER_UPDATE;
            mProgressDialog = ProgressUtil.showDialog(EditSubUsers.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(RequestBody... arg1) {
            mServiceConnector.updateSubUser(arg1[0]);
            return null;
        }
    }

    @Override
    protected void onStop() {
        // Stops the SendSms helper whenever the screen is no longer visible, before the superclass
        // call.
        smsObject.stopSms(this);
        super.onStop();
    }

    private void removeDetails() {


        final JSONArray jsonlistArrayOfArray = new JSONArray();
        final JSONObject jsonObject = new JSONObject();
        // Computed the same way as in smsDetails, but this value is not used below.
        String shareUserCode = mSubUserCode.substring(4);
        if (shareUserCode.equals("0")) {
            shareUserCode = "10";
        }

        try {

            // The delete text repeats the sub-user code and country code with a run of zeros where
            // the mobile number goes.
            String eSMS = mSubUserCode + "," + "+" + mobCountryCode + "," + "0000000000" + ",";
            // With no controllers in the list, nothing is sent and the progress dialog is never
            // shown.
            if (mSubUserControllerList.size() > 0) {
                int count = 0;
                // Unlike the update, every controller is included whether ticked or not, each
                // under the key sms inside sentSms.
                for (int i = 0; i < mSubUserControllerList.size(); i++) {

                    final JSONObject dd = new JSONObject();
                    String mControllerID;
                    mControllerID = mSubUserControllerList.get(i).getmControllerId();
                    dd.put(mStartApplication.userDeviceId, mControllerID);
                    dd.put(mStartApplication.sms, eSMS);
                    jsonlistArrayOfArray.put(count, dd);
                    count++;
                }

                jsonObject.put(mStartApplication.sentSms, jsonlistArrayOfArray);
                Log.i("Request Body", jsonObject.toString());
                final RequestBody rb = RequestBody.create(ServiceConnector.JSON, jsonObject.toString());

                DeleteSubUser mDeleteSubUser = new DeleteSubUser();
                mDeleteSubUser.execute(rb);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the delete body; the response is read by getReadDeleteSubuser through the
     * API_SUB_USER_DELETE tag.
     */
    private class DeleteSubUser extends AsyncTask<RequestBody, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SUB_USER_DELETE;
            mProgressDialog = ProgressUtil.showDialog(EditSubUsers.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(RequestBody... arg1) {
            String mUserId = PreferenceConnector.readString(EditSubUsers.this, "user_id", "");
            // The owner's user id and the share-user id go as separate arguments alongside the
            // body.
            mServiceConnector.deleteSubUser(mUserId, mShareUserId, arg1[0]);
            return null;
        }
    }

    private boolean isSelectedCheckBox() {
        // Returns true if any row is ticked and false for an empty list.
        boolean isChecked = false;
        for (int i = 0; i < mSubUserControllerList.size(); i++) {
            if (mSubUserControllerList.get(i).ismCheckBoxStatus()) {
                isChecked = true;
            }
        }

        return isChecked;
    }

    private void getDeleteSubUserConfirmation() {
        // Unlike the update, delete checks connectivity before showing its confirm dialog, and OK
        // goes straight to removeDetails.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {

            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    removeDetails();
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            // The prompt adds the name currently shown on screen, which may have been replaced by
            // the server's details response.
            builder.message(getString(R.string.confirm_subuser_delete) + " " + tvSubUserName.getText().toString() + " ?").positiveAction("OK").negativeAction("CANCEL");
            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getSupportFragmentManager(), null);

        } else {

            AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), getString(R.string.networkConnectionError));
            mAlertDialogView.show();

        }
    }

    private void enableEditMode() {

        // The adapter reads the edit flag only when it is constructed, so a new adapter is built
        // below to make the rows editable.
        mEditMode = true;

        etCountryCode.setEnabled(true);
        etMobileNumber.setEnabled(true);
        ivMobNumberClear.setEnabled(true);
        ivMobNumerVerify.setEnabled(true);
        // Delete is dimmed and disabled while editing, leaving submit and cancel as the only ways
        // out.
        btnDelete.setEnabled(false);
        btnDelete.setAlpha(0.6f);
        btnSubmit.setEnabled(true);
        btnSubmit.setAlpha(1.0f);
        ivMobNumberClear.setVisibility(View.VISIBLE);

        mSubUserControllerAdapter = new SubUserControllerAdapter(EditSubUsers.this, adapterCallBack, mSubUserControllerList, mEditMode);
        lvControllerList.setAdapter(mSubUserControllerAdapter);
        CommonMethods.setDynamicHeightSubUser(lvControllerList);
    }

    @Override
    public void callbackReturn(String data) {
        // Dispatch the response according to the last request made
        switch (API_TYPE) {
            // Each case depends on the matching AsyncTask having set API_TYPE; a response for an
            // earlier request arriving after a newer task has started would be parsed with the
            // newer tag.
            case API_GET_SUBUSER:
                getSubUserDetails(data);
                break;
            case API_SUB_USER_DETAILS:
                getReadSubUserDetails(data);
                break;
            case API_SUB_USER_UPDATE:
                getReadUpdateSubuser(data);
                break;
            case API_SUB_USER_DELETE:
                getReadDeleteSubuser(data);
                break;
        }
    }

    private void getSubUserDetails(String data) {
        // Dismissed at once, so the branches below dismiss an already closed dialog.
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject mainJsonObject = new JSONObject(data);
            int code = mainJsonObject.getInt(mStartApplication.code);
            String message = mainJsonObject.getString(mStartApplication.message);

            if (code == 200) {
                // On success, the shown name becomes the matched user's name and mSubUserId is
                // set, which smsDetails later sends as subUserId.
                JSONObject jsonObject = mainJsonObject.getJSONObject(mStartApplication.data);
                String subUserName = jsonObject.getString(mStartApplication.userName);
                tvSubUserName.setText(subUserName);
                mSubUserId = jsonObject.getString(mStartApplication.subUserId);

            } else if (code == 502) {
                // Any failure, including a parse error, clears the typed number so a rejected
                // number cannot be submitted.
                etMobileNumber.setText("");
                mProgressDialog.dismiss();
                AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), message);
                mAlertDialogView.show();
            } else {
                etMobileNumber.setText("");
                mProgressDialog.dismiss();
                AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), message);
                mAlertDialogView.show();
            }
        } catch (JSONException ex) {
            etMobileNumber.setText("");
            mProgressDialog.dismiss();
            AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), ex.getMessage());
            mAlertDialogView.show();
        }
    }

    private void getReadSubUserDetails(String data) {
        try {
            JSONObject mainJsonObject = new JSONObject(data);
            int code = mainJsonObject.getInt(mStartApplication.code);
            String message = mainJsonObject.getString(mStartApplication.message);

            if (code == 200) {
                mProgressDialog.dismiss();
                // The payload is nested: data is parsed as a JSON string, and its shareUserDetails
                // value is parsed again for the user fields.
                String data1 = mainJsonObject.getString(mStartApplication.data);
                JSONObject jsonObject1 = new JSONObject(data1);
                String ShareUserDetails = jsonObject1.getString(mStartApplication.shareUserDetails);

                JSONObject jsonObject = new JSONObject(ShareUserDetails);

                String mUserName = jsonObject.getString(mStartApplication.userName);
                // This local variable shadows the field, so the screen shows the server's code
                // while mSubUserCode keeps the intent value.
                String mSubUserCode = jsonObject.getString(mStartApplication.subUserCode);
                sMobileNumber = jsonObject.getString(mStartApplication.mobileNumber);
                mobCountryCode = jsonObject.getString(mStartApplication.mobCountryCode);
                mShareUserId = jsonObject.getString(mStartApplication.shareUserId);
                mSubUserId = jsonObject.getString(mStartApplication.subuserId);

                tvSubUserCode.setText(mSubUserCode);
                etMobileNumber.setText(sMobileNumber);
                // Puts the cursor at the end of the loaded number.
                etMobileNumber.setSelection(sMobileNumber.length());
                ivMobNumberClear.setVisibility(View.GONE);
                Log.i("Name=", mUserName);

                // Selects every spinner row whose trimmed code equals the server's code exactly;
                // the last match wins, and the spinner listener then overwrites mCountryCode and
                // mobCountryCode.
                for (int i = 0; i < alCountry.size(); i++) {
                    if (alCountry.get(i).getmCountryCode().trim().equals(mobCountryCode)) {
                        spCountryCode.setSelection(i);
                    }
                }
                tvSubUserName.setText(mUserName);

                String controllerList = jsonObject1.getString(mStartApplication.controllerList);
                JSONArray jsonArray = new JSONArray(controllerList);
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(index);
                    String mControllerId = jsonObject2.getString(mStartApplication.userDeviceId);
                    String mControllerName = jsonObject2.getString(mStartApplication.deviceName);
                    String mControllerSimNumber = jsonObject2.getString(mStartApplication.simNumber);
                    String mControllerQRCode = jsonObject2.getString(mStartApplication.deviceId);
                    String mDndStatus = jsonObject2.getString(mStartApplication.dndStatus);
                    String mCheckBoxStatus = jsonObject2.getString(mStartApplication.shareFlag);
                    boolean isChecked;
                    boolean isChecked1 = false;
                    // A shareFlag of "0" leaves the controller unticked; any other value ticks it,
                    // and DND follows the same "0" rule.
                    if (mCheckBoxStatus.equals("0")) {
                        isChecked = false;
                    } else {
                        isChecked = true;
                    }
                    if (mDndStatus.equals("0")) {
                        isChecked1 = false;
                    } else {
                        isChecked1 = true;
                    }
                    // Each controller is written to the local cache, which the offline path reads
                    // on a later visit.
                    DataBaseHelper.addControllerForSubUser(this, mShareUserId, mControllerId, mControllerName, mControllerQRCode,
                            mControllerSimNumber, mDndStatus);
                    mSubUserControllerList.add(new SubUser(mControllerName, mControllerId, mControllerQRCode, mControllerSimNumber, isChecked, isChecked1));
                    // Ticked controllers also go into mSimNumberList as separate SubUser objects,
                    // not the same objects as the list rows.
                    if (!mCheckBoxStatus.equals("0")) {
                        mSimNumberList.add(new SubUser(mControllerName, mControllerId, mControllerQRCode, mControllerSimNumber, true, isChecked1));
                    }
                }

                mSubUserControllerAdapter = new SubUserControllerAdapter(this, adapterCallBack, mSubUserControllerList, mEditMode);
                lvControllerList.setAdapter(mSubUserControllerAdapter);
                CommonMethods.setDynamicHeightSubUser(lvControllerList);

            } else if (code == 502) {
                mProgressDialog.dismiss();
                AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), message);
                mAlertDialogView.show();
            } else {
                mProgressDialog.dismiss();
                AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), message);
                mAlertDialogView.show();
            }
        } catch (JSONException ex) {
            mProgressDialog.dismiss();
            AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), ex.getMessage());
            mAlertDialogView.show();
        }
    }

    private void getReadUpdateSubuser(String data) {
        try {
            JSONObject mainJsonObject = new JSONObject(data);
            int code = mainJsonObject.getInt(mStartApplication.code);
            String message = mainJsonObject.getString(mStartApplication.message);

            if (code == 200) {
                mProgressDialog.dismiss();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(mStartApplication.shareUserId, mShareUserId);
                    String mControllerID = null;
                    // The local cache is rebuilt only when a connection is present: all
                    // controllers for the share user are removed and then re-added below.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        DataBaseHelper.removeControllerForSubUsers(this, mShareUserId);
                    }

                    for (int index = 0; index < mSubUserControllerList.size(); index++) {
                        String mDNDStatus = null;
                        // Only ticked rows get a DND value, so mDNDStatus stays null for unticked
                        // rows and they are left out of the rebuilt cache.
                        if (mSubUserControllerList.get(index).ismCheckBoxStatus()) {
                            JSONObject jsonObject1 = new JSONObject();
                            mControllerID = mSubUserControllerList.get(index).getmControllerId();
                            jsonObject1.put(mStartApplication.userDeviceId, mControllerID);
                            if (mSubUserControllerList.get(index).ismDNDStatus()) {
                                jsonObject1.put(mStartApplication.dndStatus, 1);
                                mDNDStatus = "1";
                            } else {
                                jsonObject1.put(mStartApplication.dndStatus, 0);
                                mDNDStatus = "0";
                            }

                        }

                        if (isInternetPresent && mDNDStatus != null) {
                            DataBaseHelper.addControllerForSubUser(this, mShareUserId, mSubUserControllerList.get(index).getmControllerId(),
                                    mSubUserControllerList.get(index).getmControllerName(), mSubUserControllerList.get(index).getQRCode(),
                                    mSubUserControllerList.get(index).getmControllerSimNumber(), mDNDStatus);
                        }

                    }
                } catch (Exception e) {
                }


                // The success dialog gets the extra "finish_ok" argument, which the warning
                // dialogs do not.
                AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.success), message, "finish_ok");
                mAlertDialogView.show();
            } else if (code == 502) {
                mProgressDialog.dismiss();
                AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), message);
                mAlertDialogView.show();
            } else {
                mProgressDialog.dismiss();
                AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), message);
                mAlertDialogView.show();
            }
        } catch (JSONException ex) {
            mProgressDialog.dismiss();
            AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), ex.getMessage());
            mAlertDialogView.show();
        }
    }

    private void getReadDeleteSubuser(String data) {
        try {
            JSONObject mainJsonObject = new JSONObject(data);
            int code = mainJsonObject.getInt(mStartApplication.code);
            String message = mainJsonObject.getString(mStartApplication.message);

            if (code == 200) {
                mProgressDialog.dismiss();
                // On success, the cached controllers for this share user are removed so the
                // offline path no longer shows them.
                DataBaseHelper.removeControllerForSubUsers(EditSubUsers.this, mShareUserId);
                AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.success), message, "finish_ok");
                mAlertDialogView.show();
            } else if (code == 502) {
                mProgressDialog.dismiss();
                AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), message);
                mAlertDialogView.show();
            } else {
                mProgressDialog.dismiss();
                AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), message);
                mAlertDialogView.show();
            }
        } catch (JSONException ex) {
            mProgressDialog.dismiss();
            AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), ex.getMessage());
            mAlertDialogView.show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes registerBaseActivityReceiver from onCreate after the superclass has run its
        // teardown.
        unRegisterBaseActivityReceiver();
    }

    /**
     * Loads the full details and controller list for mSubUserCode; the response is parsed by
     * getReadSubUserDetails.
     */
    private class GetSubUserDetails extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets the tag again even though it is the initial value, so the task stays correct
            // whenever it runs.
            API_TYPE = API_SUB_USER_DETAILS;
            mProgressDialog = ProgressUtil.showDialog(EditSubUsers.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // The owner's user id is read from preferences here, and doInBackground runs off the
            // UI thread.
            String mUserId = PreferenceConnector.readString(EditSubUsers.this, "user_id", "");
            mServiceConnector.getSubUserDetails(mUserId, mSubUserCode);
            return null;
        }
    }
}
