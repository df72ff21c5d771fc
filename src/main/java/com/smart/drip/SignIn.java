/*
 * Signs a user in with a country code, mobile number and password, then stores the returned
 * profile locally and opens the dashboard. On creation it wires the views, fills a country spinner
 * from a local database and starts fused location updates. The first fix is saved to preferences,
 * updates are stopped, and the spinner is preselected to the country at those coordinates, which
 * also fills the code field. Login validates the fields, hashes the password and calls the service
 * connector on a background task. Its reply comes back through callbackReturn, which upserts the
 * user, alternate phone and group rows before navigation. mCountryCode and mPassword are the state
 * shared across these steps.
 */
package com.smart.drip;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.drip.adapter.CoutryAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.Country;
import com.smart.drip.model.GlobalData;
import com.smart.drip.model.MyDeviceRequiredValues;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignIn extends AppBaseActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    EditText etCountryCode, etMobileNumber, etPassword;
    TextView tvForgotPassword;
    LinearLayout llSignin;
    ImageView imgClearMobileNumber, imgClearPassword;
    Spinner spCountryCode;

    Button btnCreateAccount, btnLogin;

    CommonMethods mCommonMethods;
    GlobalData mGlobalData;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    InputMethodManager mInputMethodManager;
    ArrayList<Country> countryList;

    /**
     * mCountryCode is set only by choosing a spinner item other than position 0. It is used both
     * for phone validation and for the sign-in request. mMobileNumber and mPassword are set only
     * once validation passes.
     */
    String mCountryCode, mMobileNumber, mPassword, mLanguage;
    Boolean isInternetPresent = false;
    /**
     * Marks that a tap on the country code field is waiting to open the spinner. It is cleared
     * once the spinner opens or an item is selected, so a pending layout listener does not open it
     * again.
     */
    boolean isActiveCountryCode = false;

    ProgressDialog mDialog;

    private Location mCurrentLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationCallback mLocationCallback;
    /**
     * Starts true in init and becomes false in stopLocationUpdates. onResume and onPause use it to
     * decide whether to start or stop updates, and it is kept across recreation through the saved
     * bundle.
     */
    private Boolean mRequestingLocationUpdates;
    private LocationSettingsRequest mLocationSettingsRequest;
    private LocationRequest mLocationRequest;
    /**
     * These stay 0 until a location arrives. The values that the country lookup actually reads are
     * the copies written to preferences.
     */
    private double mCurrentLatitude = 0, mCurrentLongitude = 0;
    /**
     * Filled by Gson from the group details of a successful sign-in. Because it is static, it
     * stays reachable through the class after this activity finishes.
     */
    public static ArrayList<MyDeviceRequiredValues> groupDetailsArray;

    private static final String TAG = SignIn.class.getSimpleName();
    /**
     * Updates are preferred every 10 s (10000 ms) and accepted as often as every 5 s (5000 ms).
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * Request code passed to startResolutionForResult when the system location-settings dialog is
     * shown.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing 0 for both animations shows this screen without a transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_login);

        // Order matters here. getObjectCreation must run before getWidgetConfiguration, whose
        // input filters read mCommonMethods.filter. getCountryName needs the spinner, so it comes
        // after widget setup. restoreValuesFromBundle runs after init because a restored location
        // makes updateLocationUI call stopLocationUpdates, which uses the client and callback
        // built in init.
        getObjectCreation();
        getWidgetConfiguration();
        registerBaseActivityReceiver();
        mCommonMethods.getKeyboardState(SignIn.this, llSignin);
        getCountryName();
        getTextFocusListener();
        init();
        restoreValuesFromBundle(savedInstanceState);
    }

    /**
     * Builds the location clients, a callback that passes the newest location of each batch to
     * updateLocationUI, and a high-accuracy request. The request is wrapped in a settings request
     * so that checkLocationSettings can test whether the device can satisfy it.
     */
    private void init() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                mCurrentLocation = locationResult.getLastLocation();
                updateLocationUI();
            }
        };

        // Set to true so that the first onResume starts updates.
        mRequestingLocationUpdates = true;
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Does nothing while no location is held, which makes the many calls to it harmless before the
     * first fix. With a fix, it writes the coordinates as strings to preferences, because
     * setLocationBasedCountryCode reads them back from there. It then stops updates, so one fix
     * per session is enough, and reapplies the country selection.
     */
    private void updateLocationUI() {
        if (mCurrentLocation != null) {
            mCurrentLatitude = mCurrentLocation.getLatitude();
            mCurrentLongitude = mCurrentLocation.getLongitude();
            PreferenceConnector.writeString(this, "latitude", String.valueOf(mCurrentLatitude));
            PreferenceConnector.writeString(this, "longitude", String.valueOf(mCurrentLongitude));

            stopLocationUpdates();
            setLocationBasedCountryCode();
        }
    }

    /**
     * Saves the request flag and the last location so that a recreated activity can reuse the fix
     * without waiting for a new one.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_requesting_updates", mRequestingLocationUpdates);
        outState.putParcelable("last_known_location", mCurrentLocation);
    }

    private void restoreValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("is_requesting_updates")) {
                mRequestingLocationUpdates = savedInstanceState.getBoolean("is_requesting_updates");
            }
            if (savedInstanceState.containsKey("last_known_location")) {
                mCurrentLocation = savedInstanceState.getParcelable("last_known_location");
            }
        }
        // If a location was restored, this reapplies the country selection and stops updates
        // straight away.
        updateLocationUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRequestingLocationUpdates)
            startLocationUpdates();
        // Applies a location that is already held, for example one delivered before a pause.
        updateLocationUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates are removed while paused. After the first fix the flag is already false, so
        // there is nothing to stop.
        if (mRequestingLocationUpdates)
            stopLocationUpdates();
    }

    /**
     * First checks that device settings meet the request. On success, updates are delivered on the
     * looper of the calling thread; onResume calls this on the main thread. On RESOLUTION_REQUIRED
     * it shows the system dialog to change the settings. SETTINGS_CHANGE_UNAVAILABLE is only
     * logged, and updates are not requested.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(TAG, "All location settings are satisfied.");

                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                        updateLocationUI();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The status code decides whether the failure can be resolved by a system
                        // dialog.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " + "location settings ");
                                try {

                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(SignIn.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i(TAG, "PendingIntent unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Log.e(TAG, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                        }
                        // Runs on both paths so that any location already held still updates
                        // preferences and the spinner.
                        updateLocationUI();
                    }
                });
    }

    /**
     * Clears the flag before removing updates, so that later onResume and onPause calls skip
     * location work. Removal is asynchronous, and its completion listener does nothing.
     */
    public void stopLocationUpdates() {
        mRequestingLocationUpdates = false;
        mFusedLocationClient
                .removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    private void getObjectCreation() {
        mCommonMethods = new CommonMethods();
        mGlobalData = GlobalData.getInstance();
        // Resets the shared country index to 0. A later spinner selection stores the chosen
        // position there.
        mGlobalData.setCountryCode(0);
        mServiceConnector = new ServiceConnector();
        // Registers this activity so that the connector's sign-in reply arrives in callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(this);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void getWidgetConfiguration() {
        llSignin = (LinearLayout) findViewById(R.id.view_login);
        btnCreateAccount = (Button) findViewById(R.id.btn_login_createaccount);
        btnLogin = (Button) findViewById(R.id.btn_login);
        etMobileNumber = (EditText) findViewById(R.id.et_login_mobile_number);
        etCountryCode = (EditText) findViewById(R.id.et_country_code);
        etPassword = (EditText) findViewById(R.id.et_login_password);
        spCountryCode = (Spinner) findViewById(R.id.spinner_country);
        tvForgotPassword = (TextView) findViewById(R.id.tv_login_forgetpassword);
        imgClearMobileNumber = (ImageView) findViewById(R.id.img_clear_text_mobilenumber);
        imgClearPassword = (ImageView) findViewById(R.id.img_clear_txt_password);

        // Both clear icons start hidden. The text and focus listeners show them only when their
        // field has text.
        imgClearMobileNumber.setVisibility(View.GONE);
        imgClearPassword.setVisibility(View.GONE);

        btnLogin.setOnClickListener(this);
        btnCreateAccount.setOnClickListener(this);
        etCountryCode.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        imgClearMobileNumber.setOnClickListener(this);
        imgClearPassword.setOnClickListener(this);

        // The mobile number is capped at 12 characters and the password at 10, after the shared
        // filter. Together with the minimum of 6 in inputValidation, a valid password is 6 to 10
        // characters long.
        etMobileNumber.setFilters(new InputFilter[]{mCommonMethods.filter, new InputFilter.LengthFilter(12)});
        etPassword.setFilters(new InputFilter[]{mCommonMethods.filter, new InputFilter.LengthFilter(10)});
    }

    private void getTextFocusListener() {
        etMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after any edit, including programmatic setText(""), so clearing a field
                // also hides its icon.
                if (etMobileNumber.getText().length() > 0) {
                    imgClearMobileNumber.setVisibility(View.VISIBLE);
                } else {
                    imgClearMobileNumber.setVisibility(View.GONE);
                }
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etPassword.getText().length() > 0) {
                    imgClearPassword.setVisibility(View.VISIBLE);
                } else {
                    imgClearPassword.setVisibility(View.GONE);
                }
            }
        });

        etMobileNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (etMobileNumber.getText().toString().length() > 0) {
                        imgClearMobileNumber.setVisibility(View.VISIBLE);
                    } else {
                        imgClearMobileNumber.setVisibility(View.GONE);
                    }
                } else {
                    // Losing focus always hides the icon, so it shows only on the field being
                    // edited.
                    imgClearMobileNumber.setVisibility(View.GONE);
                }
            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (etPassword.getText().toString().length() > 0) {
                        imgClearPassword.setVisibility(View.VISIBLE);
                    } else {
                        imgClearPassword.setVisibility(View.GONE);
                    }
                } else {
                    imgClearPassword.setVisibility(View.GONE);
                }
            }
        });
        etPassword.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning false leaves the default Done handling in place after the keyboard is
                // hidden.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_createaccount:
                mCommonMethods.keyboardDisable(SignIn.this, v);
                startActivity(new Intent(this, CreateAccount.class));
                // The password is cleared when leaving for account creation, so it is not still
                // filled in on return.
                etPassword.setText("");
                break;
            case R.id.img_clear_text_mobilenumber:
                etMobileNumber.setText("");
                imgClearMobileNumber.setVisibility(View.GONE);
                break;
            case R.id.img_clear_txt_password:
                etPassword.setText("");
                imgClearPassword.setVisibility(View.GONE);
                break;
            case R.id.btn_login:
                mCommonMethods.keyboardDisable(SignIn.this, v);
                inputValidation();

                break;
            case R.id.et_country_code:
                isActiveCountryCode = true;
                // If getKeyboardState reports true, the keyboard is hidden and OpenSpinner waits
                // for the layout to settle before opening the spinner. Otherwise the spinner opens
                // at once and the pending flag is cleared.
                if (mCommonMethods.getKeyboardState(SignIn.this, llSignin)) {
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    OpenSpinner();
                } else {
                    spCountryCode.performClick();
                    isActiveCountryCode = false;
                }
                break;
            case R.id.tv_login_forgetpassword:
                startActivity(new Intent(this, ForgotPassword.class));
                break;
        }
    }

    /**
     * Adds a global layout listener that compares the root view height with the form height. A
     * difference of 200 dp or more, as converted by dpToPx, is taken to mean the keyboard is still
     * up, so it waits. Once the difference falls below that, it opens the spinner a single time,
     * guarded by isActiveCountryCode. The listener stays registered after this, and the flag keeps
     * later layouts from reopening the spinner.
     */
    public void OpenSpinner() {
        llSignin.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = llSignin.getRootView().getHeight() - llSignin.getHeight();
                if (!(heightDiff > mCommonMethods.dpToPx(getApplicationContext(), 200))) {
                    if (isActiveCountryCode) {
                        spCountryCode.performClick();
                        isActiveCountryCode = false;
                    }
                }
            }
        });
    }

    /**
     * Rules are checked in order, and only the first failure shows a warning. All three fields
     * empty gives the general mandatory message. Phone validity is checked with mCountryCode from
     * the spinner, not with the text in the code field. Password length is measured after
     * trimming: "abc12" (5 characters) fails the length check, while "abc123" passes.
     */
    private void inputValidation() {
        if (etCountryCode.getText().toString().trim().length() == 0 && etMobileNumber.getText().toString().trim().length() == 0 && etPassword.getText().toString().trim().length() == 0) {
            new AlertDialogView(this, getString(R.string.warning), getString(R.string.warning_mandatory)).show();
        } else if (etCountryCode.getText().toString().trim().length() == 0) {
            new AlertDialogView(this, getString(R.string.warning), getString(R.string.create_account_warning_selectcountry_code)).show();
        } else if (etMobileNumber.getText().toString().trim().length() == 0) {
            new AlertDialogView(this, getString(R.string.warning), getString(R.string.create_account_warning_entermobilenumber)).show();
        } else if (etPassword.getText().toString().trim().length() == 0) {
            new AlertDialogView(this, getString(R.string.warning), getString(R.string.create_account_warning_enterpassword)).show();
        } else if (!mCommonMethods.validateUsing_libphonenumber(mCountryCode, etMobileNumber.getText().toString().trim())) {
            new AlertDialogView(this, getString(R.string.warning), getString(R.string.create_account_warning_invalidNumber)).show();
        } else if (etPassword.getText().toString().trim().length() < 6) {
            new AlertDialogView(this, getString(R.string.warning), getString(R.string.create_account_warning_passwordlength)).show();
        } else {
            // These are stored in fields because SignInAsync reads them on its background thread,
            // and callbackReturn later saves the hashed password.
            mMobileNumber = etMobileNumber.getText().toString().trim();
            //Converting password to MD5 format
            mPassword = CommonMethods.md5Format(etPassword.getText().toString().trim());
            // With no network, a warning is shown and no request is made.
            isInternetPresent = mConnectionDetector.isNetworkAvailable();
            if (isInternetPresent) {
                new SignInAsync().execute();
            } else {
                new AlertDialogView(this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();
            }
        }
    }

    private void getCountryName() {
        countryList = new ArrayList<>();
        try {
            // An IOException from createDataBase is caught and ignored, so the country list is
            // still read afterwards.
            new DataBaseHelper(this).createDataBase();
        } catch (IOException e) {
        }
        countryList = DataBaseHelper.getCountrys(SignIn.this);
        CoutryAdapter cusadapter = new CoutryAdapter(SignIn.this, R.layout.list_item_country, countryList);
        spCountryCode.setAdapter(cusadapter);
        spCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Choosing position 0 changes nothing. Any other position writes "+" before the
                // code (for example "91" becomes "+91") and clears the mobile number, because its
                // validation depends on the country. It also sets mCountryCode and stores the
                // position in GlobalData.
                final String countryid = countryList.get(position).getmCountryCode();
                isActiveCountryCode = false;
                if (position != 0) {
                    etCountryCode.setText("+" + countryid);
                    etMobileNumber.setText("");
                    mCountryCode = countryid;
                    mGlobalData.setCountryCode(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Preselects a country from any coordinates already saved in preferences, possibly from an
        // earlier session, before a new fix arrives.
        setLocationBasedCountryCode();
    }

    /**
     * Reads the saved coordinates, using "0.0" when none are stored, and resolves them to a
     * country name through getCountryName. An empty name falls back to "India". Names are compared
     * trimmed and case-insensitively, so if several entries match, the last one stays selected.
     * setSelection fires onItemSelected, which fills the code field. A NullPointerException from a
     * missing list or name is caught and leaves the selection unchanged.
     */
    private void setLocationBasedCountryCode() {
        String latitude = PreferenceConnector.readString(SignIn.this, "latitude", "0.0");
        String longitude = PreferenceConnector.readString(SignIn.this, "longitude", "0.0");

        String countryName = mCommonMethods.getCountryName(SignIn.this, Double.valueOf(latitude), Double.valueOf(longitude));
        if (countryName.equals("")) {
            countryName = "India";
        }
        try {
            for (int i = 0; i < countryList.size(); i++) {

                if (countryList.get(i).getmCountryName().trim().toLowerCase().equals(countryName.trim().toLowerCase())) {
                    spCountryCode.setSelection(i);
                }
            }
        } catch (NullPointerException e) {
        }
    }

    //After clicking back key of the device clear all the activity in stack and finish the current activity
    @Override
    public void onBackPressed() {
        closeAllActivities();
        finish();
    }

    //This method use for Saving data in local database
    private void storedDatabase(JSONArray groupDetails) {
        // Upserts each group by its group id for the user_id that callbackReturn has just written.
        // The dashboard opens only if the whole array parses. On a JSONException the error is
        // logged and the screen stays, with the progress dialog already dismissed.
        StartApplication mStartApplication = new StartApplication();
        String userId = PreferenceConnector.readString(SignIn.this, "user_id", "");
        try {
            for (int i = 0; i < groupDetails.length(); i++) {
                JSONObject groupObj = groupDetails.getJSONObject(i);
                int groupId = groupObj.getInt(mStartApplication.userGroupId);
                String groupName = groupObj.getString(mStartApplication.groupName);

                if (DataBaseHelper.isGroupIdAvailable(SignIn.this, userId, "GROUPS", groupId)) {
                    DataBaseHelper.updateGroup(SignIn.this, userId, groupId, groupName);
                } else {
                    DataBaseHelper.addGroup(SignIn.this, userId, groupId, groupName);
                }
            }
            MoveDashBoard();
        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage());
        }
    }

    //This method is used for Redirect to Dashboard screen
    private void MoveDashBoard() {
        // Stores the mobile number as typed in the field, not the server's copy, before opening
        // the dashboard and finishing this screen.
        closeAllActivities();
        PreferenceConnector.writeString(getApplicationContext(), "mobileNumber", etMobileNumber.getText().toString().trim());
        startActivity(new Intent(this, Dashboard.class));
        finish();
    }

    //This class is used for execute SignIn data in background
    private class SignInAsync extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = ProgressUtil.showDialog(SignIn.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            String regId = PreferenceConnector.readString(getApplicationContext(), "gcm_token", "");
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            mLanguage = PreferenceConnector.readString(SignIn.this, "language_code", "");

            mServiceConnector.signinAccount(mCountryCode, mMobileNumber, mPassword, mLanguage, regId, androidId);
            return null;
        }
    }

    //This method is used for receive a response from SignIn API
    @Override
    public void callbackReturn(String methodResponse) {
        // The dialog is closed before parsing, so every outcome below leaves the screen usable.
        mDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        JSONArray groupDetails;
        try {
            JSONObject jsonobj = new JSONObject(methodResponse);
            int code = jsonobj.getInt(mStartApplication.code);
            String errorMsg = jsonobj.getString(mStartApplication.message);
            // Only code 200 is a success. The data field is read as a string and parsed again, and
            // the group list is parsed twice: once as a JSONArray for the database and once by
            // Gson into the static list.
            if (code == 200) {

                String res = jsonobj.getString(mStartApplication.data);
                JSONObject dataObj = new JSONObject(res);
                String regDetails = dataObj.getString(mStartApplication.regDetails);
                String groupDetailsResponse = dataObj.getString(mStartApplication.groupDetails);
                groupDetails = new JSONArray(groupDetailsResponse);
                Gson gson = new Gson();
                groupDetailsArray = gson.fromJson(groupDetailsResponse, new TypeToken<ArrayList<MyDeviceRequiredValues>>() {
                }.getType());

                JSONObject userObj = new JSONObject(regDetails);
                String userID = userObj.getString(mStartApplication.userId);
                String userName = userObj.getString(mStartApplication.userName);
                String countryCode = userObj.getString(mStartApplication.mobileCountryCode);
                String mobileNumber = userObj.getString(mStartApplication.mobileNumber);
                // The stored password is the local hash held in mPassword, not a value sent by the
                // server.
                String password = mPassword;
                String userType = userObj.getString(mStartApplication.userType);
                String language = userObj.getString(mStartApplication.language);
                String platform = userObj.getString(mStartApplication.macAddress);
                String notificationId = userObj.getString(mStartApplication.deviceToken);

                String addressOne = userObj.getString(mStartApplication.addressOne);
                String addressTwo = userObj.getString(mStartApplication.addressTwo);
                String village = userObj.getString(mStartApplication.village);
                String town = userObj.getString(mStartApplication.town);
                String city = userObj.getString(mStartApplication.city);
                String state = userObj.getString(mStartApplication.state);
                String country = userObj.getString(mStartApplication.country);
                String postalCode = userObj.getString(mStartApplication.postalCode);
                String email = userObj.getString(mStartApplication.email);

                String altNumber = userObj.getString(mStartApplication.altPhoneNum);

                // user_id must be written before storedDatabase runs, because that method reads it
                // back from preferences.
                PreferenceConnector.writeString(getApplicationContext(), "user_id", userID);
                PreferenceConnector.writeInteger(getApplicationContext(), "user_type", Integer.valueOf(userType));
                PreferenceConnector.writeString(getApplicationContext(), "userName", userName);

                JSONArray altNumberArray = new JSONArray(altNumber);
                ArrayList<String> alterNativePhoneId = new ArrayList<>();

                alterNativePhoneId = DataBaseHelper.getPhoneNumberId(SignIn.this, userID, "USER_PHONENUMBER");
                // When phone rows already exist, server entry h updates the stored row with id h
                // while h is in range, and any further entries are added. For example, 2 stored
                // ids and 3 numbers from the server give 2 updates and 1 insert. If the server
                // sends fewer numbers than are stored, the extra rows are left untouched.
                if (alterNativePhoneId.size() > 0) {
                    for (int h = 0; h < altNumberArray.length(); h++) {
                        JSONObject altPhn = altNumberArray.getJSONObject(h);
                        String phoneNumber = altPhn.getString(mStartApplication.mobileNumber);
                        if (h < alterNativePhoneId.size()) {
                            DataBaseHelper.updateAlternatePhoneNumber(SignIn.this, userID, userName, phoneNumber, alterNativePhoneId.get(h));
                        } else {
                            DataBaseHelper.addAlternatePhoneNumber(SignIn.this, userID, userName, phoneNumber);
                        }
                    }
                } else {
                    for (int h = 0; h < altNumberArray.length(); h++) {
                        JSONObject altPhn = altNumberArray.getJSONObject(h);
                        String phoneNumber = altPhn.getString(mStartApplication.mobileNumber);
                        DataBaseHelper.addAlternatePhoneNumber(SignIn.this, userID, userName, phoneNumber);
                    }
                }

                // The registration row is updated if this user id already exists and added
                // otherwise. Both branches then store the groups, which opens the dashboard.
                if (DataBaseHelper.CheckUserId(SignIn.this, userID, "USER_REGISTRATION")) {
                    DataBaseHelper.updateRegister(SignIn.this, userID, userName, countryCode, mobileNumber, language, password, userType, addressOne, addressTwo, village, town, city, state, country, postalCode, email, platform, notificationId);
                    storedDatabase(groupDetails);
                } else {
                    DataBaseHelper.addRegister(SignIn.this, userID, userName, countryCode, mobileNumber, language, password, userType, addressOne, addressTwo, village, town, city, state, country, postalCode, email, platform, notificationId);
                    storedDatabase(groupDetails);
                }

            } else if (code == 502) {
                // Code 502 and any other non-200 code both show the server's message and stay on
                // this screen.
                new AlertDialogView(this, getString(R.string.warning), errorMsg).show();
            } else {
                new AlertDialogView(this, getString(R.string.warning), errorMsg).show();
            }
        } catch (JSONException e) {
            // A malformed or incomplete reply shows the parser's message as a warning.
            new AlertDialogView(this, getString(R.string.warning), e.getMessage()).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the base-activity receiver that was registered in onCreate.
        unRegisterBaseActivityReceiver();
    }
}
