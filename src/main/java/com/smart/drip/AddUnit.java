/*
 * Registers a controller unit for the signed-in user through a form: a device code is typed or
 * scanned, then checked with a trace request that fills the dealer fields and the product and
 * dealer ids. Submit validates the form and sends a SIM verification request. On success it polls
 * the "msgCode" preference every two seconds and, once that value is non-empty, sends the add-unit
 * request; a 200 reply returns RESULT_OK to the caller. Four AsyncTasks start the web requests,
 * and each one sets the shared API_TYPE before its request. The single callbackReturn routes every
 * reply by that value, so the type must stay unchanged until the matching reply arrives. A group
 * list is loaded at start-up, and a default country and group are chosen for the two spinners.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.SharedElementCallback;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.google.android.gms.vision.barcode.Barcode;
import com.smart.drip.adapter.CoutryAdapter;
import com.smart.drip.adapter.GroupAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.Country;
import com.smart.drip.model.GlobalData;
import com.smart.drip.model.Group;
import com.smart.drip.sms.SendSms;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the service callback, the click handler for every tappable view and the text watcher for
 * the device id and controller name fields, so each of those paths runs through the overridden
 * methods below.
 */
public class AddUnit extends AppBaseActivity implements ServiceConnector.ServiceCallBack,
        View.OnClickListener, TextWatcher {

    /**
     * Bundle key under which the scanned barcode survives recreation; onSaveInstanceState writes
     * it and setBarcode reads it back.
     */
    public static final String BARCODE_KEY = "BARCODE";
    //API type constants
    public final int API_DEVICE_TRACE = 1;
    /**
     * Each request constant is set into API_TYPE by the matching AsyncTask in onPreExecute, and
     * callbackReturn switches on it to choose the parser.
     */
    public final int API_SIM_VERIFICATION = 2;
    public final int API_SMS_VERIFICATION = 3;
    public final int API_GROUP_LIST = 4;
    /**
     * Holds the type of the most recently started request, so a reply is parsed according to
     * whichever task last ran onPreExecute.
     */
    public int API_TYPE = API_DEVICE_TRACE;
    String mOwnerState = "1",mMobileNumber;
    /**
     * mTryAttempt counts reply-code polls and is reset to 0 before each polling run;
     * mDefaultCountryCode and mDefaultGroup hold the spinner positions chosen as defaults.
     */
    int mUserType = 1, mDefaultCountryCode = 0,mTryAttempt = 0, mDefaultGroup = 0;
    Button btnSubmit, btnCancel;
    EditText etDeviceId, etCountryCode, etControllerSIMNumber, etControllerName, etGroup;
    /**
     * Last scanned barcode, kept only so it can be saved in and restored from the instance state
     * bundle.
     */
    private Barcode mBarcodeResult;
    TextView tvDealerName, tvDealerPhoneNumber;
    Spinner spCountryCode, spGroups;
    ProgressDialog mProgressDialog;
    RelativeLayout rlAddUnit;
    InputMethodManager mInputMethodManager;
    /**
     * mTraceCode is the device code sent for tracing; mProductId and mDealerId come from a
     * successful trace and feed both later requests, and mCountryCode is the dialling code without
     * the plus sign.
     */
    String mTraceCode, mProductId, mDealerId, mCountryCode, mUserName, mCity, mControllerSIMNumber,
            mControllerName;
    /**
     * Set by the group spinner listener and sent with the add-unit request; it keeps the int
     * default 0 if no group is ever selected.
     */
    int mGroupId;
    Boolean isInternetPresent = false;
    ImageView ivQRScanner, ivSIMNumberTxtClear, ivVerify, ivControllerNameTxtClear, ivArrow;
    /**
     * These flags record a spinner opening that waits for the soft keyboard to close;
     * OpenSpinner's layout listener reads and clears them.
     */
    boolean isActiveCountryCode = false, isActiveGroup = false;
    GlobalData mGlobalData;
    ConnectionDetector mConnectionDetector;
    ServiceConnector mServiceConnector;
    CommonMethods mCommonMethods;
    SendSms smsObject;
    ArrayList<Country> alCountry;
    ArrayList<Group> mGroupList;
    String activeCode = "";
    /**
     * Runs the delayed reply-code checks on the thread that creates the activity; onDestroy
     * removes anything still pending.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void setEnterSharedElementCallback(SharedElementCallback callback) {
        super.setEnterSharedElementCallback(callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The calls below run in order because widgets must be found before the country, group and
        // focus setup attach listeners to them, and helpers such as the connection detector must
        // exist before getGroupList uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_unit);

        getObjectCreation();

        getWidgetConfiguration();

        getGroupList();

        getCountryName();

        getTextFocusListener();

        setBarcode(savedInstanceState);

        registerBaseActivityReceiver();
    }

    private void getObjectCreation() {
        mCommonMethods = new CommonMethods();
        mGlobalData = GlobalData.getInstance();
        // Resets the shared country selection, so a position left by an earlier screen does not
        // carry over until the spinner picks one.
        mGlobalData.setCountryCode(0);
        mServiceConnector = new ServiceConnector();
        // Registering this activity routes every web service reply to callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(this);
        smsObject = new SendSms(this);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void getWidgetConfiguration() {
        rlAddUnit = (RelativeLayout) findViewById(R.id.view_add_unit);
        etDeviceId = (EditText) findViewById(R.id.et_device_id);
        etControllerName = (EditText) findViewById(R.id.et_controller_name);
        etControllerSIMNumber = (EditText) findViewById(R.id.et_sim_number);
        btnSubmit = (Button) findViewById(R.id.btn_add_unit_submit);
        btnCancel = (Button) findViewById(R.id.btn_add_unit_cancel);
        ivQRScanner = (ImageView) findViewById(R.id.iv_qr_scanner);
        ivSIMNumberTxtClear = (ImageView) findViewById(R.id.iv_sim_number_text_clear);
        ivVerify = (ImageView) findViewById(R.id.iv_verify);
        ivControllerNameTxtClear = (ImageView) findViewById(R.id.iv_controller_name_text_clear);
        tvDealerName = (TextView) findViewById(R.id.et_dealer_name);
        tvDealerPhoneNumber = (TextView) findViewById(R.id.et_dealer_number);
        etCountryCode = (EditText) findViewById(R.id.et_country_code);
        etGroup = (EditText) findViewById(R.id.et_group);
        spCountryCode = (Spinner) findViewById(R.id.spinner_country);
        spGroups = (Spinner) findViewById(R.id.spinner_group);
        ivArrow = (ImageView) findViewById(R.id.iv_back_icon);
        ivArrow.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        etCountryCode.setOnClickListener(this);
        etGroup.setOnClickListener(this);
        ivQRScanner.setOnClickListener(this);
        ivControllerNameTxtClear.setOnClickListener(this);
        ivSIMNumberTxtClear.setOnClickListener(this);
        ivVerify.setOnClickListener(this);
        // Both fields share this activity's afterTextChanged, which tells them apart by the view
        // that currently has focus.
        etDeviceId.addTextChangedListener(this);
        etControllerName.addTextChangedListener(this);
        // The clear icons start hidden and only appear once the focus and text listeners see text
        // in their field.
        ivSIMNumberTxtClear.setVisibility(View.GONE);
        ivControllerNameTxtClear.setVisibility(View.GONE);
    }

    /**
     * Without a connection no request is made, the group spinner stays empty and mGroupId stays 0.
     */
    private void getGroupList() {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetGroupList().execute();
        }
    }

    private void getCountryName() {
        alCountry = new ArrayList<>();
        // The list built on the line above is replaced at once by the list read from the database.
        alCountry = DataBaseHelper.getCountrys(this);
        CoutryAdapter adapter = new CoutryAdapter(this, R.layout.list_item_country, alCountry);
        spCountryCode.setAdapter(adapter);
        spCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Any selection, including one made in code, cancels a pending keyboard-deferred
                // opening of the country spinner.
                isActiveCountryCode = false;
                String countrycode = alCountry.get(position).getmCountryCode();
                // Position 0 leaves the code field, mCountryCode and the shared selection
                // unchanged. Any other position writes "+code" to the field and clears the SIM
                // number, since that number is validated against the new country.
                if (position != 0) {
                    etCountryCode.setText("+" + countrycode);
                    etControllerSIMNumber.setText("");
                    mCountryCode = countrycode;
                    // The shared GlobalData stores the spinner position, not the dialling code.
                    mGlobalData.setCountryCode(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        setDefaultContryCode();
    }

    private void setDefaultContryCode() {
        // The stored coordinates default to "0.0" when absent and are turned into a country name
        // by CommonMethods; an empty name falls back to "India".
        String lat = PreferenceConnector.readString(this, "latitude", "0.0");
        String lng = PreferenceConnector.readString(this, "longitude", "0.0");
        String countryName = mCommonMethods.getCountryName(this, Double.valueOf(lat), Double.valueOf(lng));
        if (countryName.equals("")) {
            countryName = "India";
        }
        try {
            // The names are compared trimmed and lowercase, so " India " matches "india"; if
            // several entries match, the last one is selected and kept as the default.
            for (int i = 0; i < alCountry.size(); i++) {
                if (alCountry.get(i).getmCountryName().trim().toLowerCase().equals(countryName.trim().toLowerCase())) {
                    spCountryCode.setSelection(i);
                    mDefaultCountryCode = i;
                }
            }
        } catch (NullPointerException ex) {
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable loginText) {
        // A leading space makes every space in the name be removed, so " My Farm" becomes
        // "MyFarm". The setText call runs this watcher again, but that pass finds no leading space
        // and goes on to the focus checks.
        if (etControllerName.getText().toString().startsWith(" ")) {
            etControllerName.setText(etControllerName.getText().toString().replaceAll(" ", ""));
        }

        try {

            // The focused view is looked up by its own id and cast to EditText. If nothing has
            // focus, the NullPointerException from getCurrentFocus is caught and the rest of the
            // method is skipped.
            EditText editText = (EditText) getCurrentFocus().findViewById(getCurrentFocus()
                    .getId());
            // Editing the device id clears the dealer found by the last trace, so inputValidation
            // refuses to submit until the new code is verified.
            if (getCurrentFocus().getId() == etDeviceId.getId()) {
                tvDealerName.setText("");
                tvDealerPhoneNumber.setText("");
            }
            if (getCurrentFocus().getId() == etControllerName.getId()) {
                if (editText.getText().length() > 0) {
                    ivControllerNameTxtClear.setVisibility(View.VISIBLE);
                } else {
                    ivControllerNameTxtClear.setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException ignored) {

        }
    }

    private void getTextFocusListener() {
        // While the name field has focus, its clear icon shows only if the field holds text; it is
        // always hidden when focus leaves.
        etControllerName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (etControllerName.getText().toString().length() > 0) {
                        ivControllerNameTxtClear.setVisibility(View.VISIBLE);
                    } else {
                        ivControllerNameTxtClear.setVisibility(View.GONE);
                    }
                } else {
                    ivControllerNameTxtClear.setVisibility(View.GONE);
                }
            }
        });
        // Same focus rule for the SIM number clear icon.
        etControllerSIMNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (etControllerSIMNumber.getText().toString().length() > 0) {
                        ivSIMNumberTxtClear.setVisibility(View.VISIBLE);
                    } else {
                        ivSIMNumberTxtClear.setVisibility(View.GONE);
                    }
                } else {
                    ivSIMNumberTxtClear.setVisibility(View.GONE);
                }
            }
        });
        // The SIM number gets its own watcher, so its clear icon follows the text length on every
        // edit, including the clearing done when the country changes.
        etControllerSIMNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (etControllerSIMNumber.getText().length() > 0) {
                    ivSIMNumberTxtClear.setVisibility(View.VISIBLE);
                } else {
                    ivSIMNumberTxtClear.setVisibility(View.GONE);
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

                if (etControllerSIMNumber.getText().length() > 0) {
                    ivSIMNumberTxtClear.setVisibility(View.VISIBLE);
                } else {
                    ivSIMNumberTxtClear.setVisibility(View.GONE);
                }


            }
        });
    }

    // Restores the scanned barcode from the saved instance state
    private void setBarcode(Bundle savedInstanceState) {

        mCommonMethods.getKeyboardState(this, rlAddUnit);
        // On a first start the bundle is null, and if no scan happened the saved barcode is null;
        // either way the device field is left as it is.
        if (savedInstanceState != null) {
            Barcode barcode = savedInstanceState.getParcelable(BARCODE_KEY);
            if (barcode != null) {
                // Only the field and the barcode field are restored here; mTraceCode is read again
                // from the field when verify is tapped.
                etDeviceId.setText(barcode.rawValue);
                mBarcodeResult = barcode;
            }
        }
    }

    private void startQRCodeScan() {
        // Opens the back camera scanner with autofocus and a beep; the result listener below
        // copies the scanned raw value into the device field and mTraceCode.
        new MaterialBarcodeScannerBuilder()
                .withActivity(AddUnit.this)
                .withEnableAutoFocus(true)
                .withBleepEnabled(true)
                .withBackfacingCamera()
                .withCenterTracker()
                .withText("Scanning...")
                .withResultListener(new MaterialBarcodeScanner.OnResultListener() {
                    @Override
                    public void onResult(Barcode barcode) {
                        mBarcodeResult = barcode;
                        // A different code clears the dealer found by the last verify, so submit
                        // stays blocked until the new code is verified.
                        if (!barcode.rawValue.equals(etDeviceId.getText().toString())) {
                            tvDealerName.setText("");
                            tvDealerPhoneNumber.setText("");
                        }
                        // The device id watcher may also clear the dealer fields if that field has
                        // focus when the text is set.
                        etDeviceId.setText(barcode.rawValue);
                        mTraceCode = barcode.rawValue;
                    }
                })
                .build().startScan();
    }

    /**
     * Called to retrieve per-instance state from an activity before being killed
     * so that the state can be restored in {@link #onCreate(Bundle)}.
     *
     * @param outState the bundle to output
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the barcode before calling super; a null value is stored when nothing has been
        // scanned.
        outState.putParcelable(BARCODE_KEY, mBarcodeResult);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_unit_submit:
                // Submit runs every form check first; a request is sent only when all of them
                // pass.
                inputValidation(view);
                break;
            case R.id.btn_add_unit_cancel:
                finish();
                break;
            case R.id.et_country_code:
                // If the keyboard is up, it is hidden and OpenSpinner opens the spinner after the
                // layout has shrunk back. Otherwise the spinner opens now and the pending flag is
                // cleared at once.
                isActiveCountryCode = true;
                if (mCommonMethods.getKeyboardState(this, rlAddUnit)) {
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    OpenSpinner();
                } else {
                    spCountryCode.performClick();
                    isActiveCountryCode = false;
                }
                break;
            case R.id.et_group:
                // Same deferred-opening logic as the country code field, applied to the group
                // spinner.
                isActiveGroup = true;
                if (mCommonMethods.getKeyboardState(this, rlAddUnit)) {
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    OpenSpinner();
                } else {
                    spGroups.performClick();
                    isActiveGroup = false;
                }
                break;
            case R.id.iv_qr_scanner:
                startQRCodeScan();
                break;
            case R.id.iv_controller_name_text_clear:
                etControllerName.setText("");
                ivControllerNameTxtClear.setVisibility(View.GONE);
                break;
            case R.id.iv_sim_number_text_clear:
                etControllerSIMNumber.setText("");
                ivSIMNumberTxtClear.setVisibility(View.GONE);
                break;
            case R.id.iv_verify:
                // Verify hides the keyboard, then needs both a connection and a non-empty device
                // id before it starts a trace request.
                mCommonMethods.keyboardDisable(this, view);
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    // The trace code is read from the field, so both typed and scanned codes are
                    // sent.
                    mTraceCode = etDeviceId.getText().toString();
                    if (mTraceCode.equals("")) {
                        new AlertDialogView(AddUnit.this,
                                getString(R.string.warning),
                                getString(R.string.create_account_warning_device_id))
                                .show();
                    } else {
                        // A trace replaces the shared progress dialog and API_TYPE, and its reply
                        // is handled by getDeviceTraceDetails.
                        new DeviceTrace().execute();
                    }
                } else {
                    new AlertDialogView(AddUnit.this, getString(R.string.warning),
                            getString(R.string.networkConnectionError))
                            .show();
                }
                break;
            case R.id.iv_back_icon:
                mCommonMethods.keyboardDisable(AddUnit.this, view);
                finish();
                break;
        }
    }

    public void OpenSpinner() {
        // Each call adds another layout listener that is never removed, so the flags are what stop
        // a spinner from being opened again on later layouts.
        rlAddUnit.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Open the pending spinner once the soft keyboard is hidden
                        int heightDiff = rlAddUnit.getRootView().getHeight() - rlAddUnit.getHeight();
                        // The keyboard counts as hidden when the root view is at most 200dp taller
                        // than this layout. For example, if dpToPx returns 600 for 200dp, a
                        // difference of 720px waits, and a later difference of 80px opens the
                        // pending spinner.
                        if (!(heightDiff > CommonMethods.dpToPx(AddUnit.this.getApplicationContext(), 200))) {
                            // The country spinner takes precedence if both flags are set, and each
                            // flag is cleared after its spinner opens, so a request opens at most
                            // once.
                            if (isActiveCountryCode) {
                                spCountryCode.performClick();
                                isActiveCountryCode = false;
                            } else if (isActiveGroup) {
                                spGroups.performClick();
                                isActiveGroup = false;
                            }
                        }
                    }
                });
    }

    /**
     * The checks run in order and only the first failing one is shown: all fields empty, device
     * id, country code, controller name, SIM number, phone number validity for the chosen country,
     * and finally a dealer name, which exists only after a successful trace.
     */
    private void inputValidation(View view) {
        if (etDeviceId.getText().toString().equals("") && etCountryCode.getText()
                .toString().trim().length() == 0 && etControllerName.getText().toString().equals("") && etControllerSIMNumber.getText()
                .toString().equals("")) {
            new AlertDialogView(AddUnit.this, getString(R.string.warning),
                    getString(R.string.warning_mandatory)).show();
        } else if (etDeviceId.getText().toString().trim().length() == 0) {
            new AlertDialogView(AddUnit.this,
                    getString(R.string.warning),
                    getString(R.string.create_account_warning_device_id)).show();
        } else if (etCountryCode.getText().toString().trim().length() == 0) {
            new AlertDialogView(AddUnit.this, getString(R.string.warning),
                    getString(R.string.create_account_warning_selectcountry_code)).show();
        } else if (etDeviceId.getText().toString().equals("")) {
            new AlertDialogView(AddUnit.this, getString(R.string.warning),
                    getString(R.string.add_unit_page_warning_device_id)).show();
        } else if (etControllerName.getText().toString().equals("")) {
            new AlertDialogView(AddUnit.this, getString(R.string.warning),
                    getString(R.string.add_unit_page_warning_name_of_the_controller)).show();
        } else if (etControllerSIMNumber.getText().toString().equals("")) {
            new AlertDialogView(AddUnit.this, getString(R.string.warning),
                    getString(R.string.add_unit_page_warning_controller_sim_number)).show();
        } else if (!(mCommonMethods. validateUsing_libphonenumber(mCountryCode ,etControllerSIMNumber.getText().toString().trim()))) {
            new AlertDialogView(AddUnit.this, getString(R.string.warning),
                    getString(R.string.create_account_warning_invalidNumber)).show();
        } else if (tvDealerName.getText().toString().equals("")) {
            new AlertDialogView(AddUnit.this, getString(R.string.warning),
                    getString(R.string.add_unit_page_warning_dealer_not_available)).show();
        } else {
            // Trimmed values are copied into fields because SIMVerification and SMSVerification
            // read them in the background.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();

            mControllerSIMNumber = etControllerSIMNumber.getText().toString().trim();
            mControllerName = etControllerName.getText().toString().trim();

            // With no connection nothing is sent and no message is shown.
            if (isInternetPresent) {
                mCommonMethods.keyboardDisable(AddUnit.this, view);
                new SIMVerification().execute();
            }
        }
    }

    @Override
    public void callbackReturn(String result) {
        // Each reply is sent to the parser for the request type that was set last.
        switch (API_TYPE) {
            case API_DEVICE_TRACE:
                getDeviceTraceDetails(result);
                break;
            case API_SIM_VERIFICATION:
                getSimVerificationDetails(result);
                break;
            case API_SMS_VERIFICATION:
                getSmsVerificationDetails(result);
                break;
            case API_GROUP_LIST:
                getGroupList(result);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void getDeviceTraceDetails(String result) {
        // The dealer fields are cleared before parsing, so a failed trace or bad JSON leaves them
        // empty and submit stays blocked.
        mProgressDialog.dismiss();
        tvDealerName.setText("");
        tvDealerPhoneNumber.setText("");
        StartApplication startApplication = new StartApplication();
        try {

            JSONObject jsonObject = new JSONObject(result);
            // THIS CODE COMES FROM WEBSERVICE STATUS
            int msgCode = jsonObject.getInt(startApplication.code);
            String strMsg = jsonObject.getString(startApplication.message);


            if (msgCode == 200) {

                // The data value is read as a string and parsed again as its own JSON object
                // holding the dealer and product details.
                String data = jsonObject.getString(startApplication.data);
                JSONObject jsonObject1 = new JSONObject(data);

                mUserName = jsonObject1.getString(startApplication.userName);
                mMobileNumber = jsonObject1.getString(startApplication.mobileNumber);
                mCity = jsonObject1.getString(startApplication.city);
                // mProductId and mDealerId are kept for the SIM verification and add-unit
                // requests.
                mProductId = jsonObject1.getString(startApplication.productId);
                mDealerId = jsonObject1.getString(startApplication.dealerId);

                tvDealerName.setText(mUserName);
                tvDealerPhoneNumber.setText(mMobileNumber);
                // The reply-code preference is cleared after a good trace.
                PreferenceConnector.writeString(getApplicationContext(),
                        "msgCode", "");

            } else if (msgCode == 502) { // SERVER ERROR OR FAIL
                new AlertDialogView(AddUnit.this,
                        getString(R.string.warning), strMsg)
                        .show();
            } else { // ALL ERROR DISPLAY IN HERE
                new AlertDialogView(AddUnit.this,
                        getString(R.string.warning), strMsg)
                        .show();
            }


        } catch (JSONException e) {
            new AlertDialogView(AddUnit.this, getString(R.string.warning),
                    e.getMessage()).show();
        }
    }

    private void getSimVerificationDetails(String result) {
        // The attempt counter restarts at 0, so every SIM verification gets a full polling run.
        mTryAttempt = 0;
        StartApplication startApplication = new StartApplication();
        try {

            JSONObject jsonObject = new JSONObject(result);
            int msgCode = jsonObject.getInt(startApplication.code);
            String strMsg = jsonObject.getString(startApplication.message);

            // On 200 the progress dialog stays open through polling and is only dismissed when
            // polling gives up or the add-unit reply arrives. Every other outcome dismisses it
            // here.
            if (msgCode == 200) {
                // The reply code is cleared before polling, so a value left by an earlier run
                // cannot end the wait at once.
                PreferenceConnector.writeString(getApplicationContext(),
                        "msgCode", "");
                // The verified SIM number is stored in preferences before polling starts.
                PreferenceConnector.writeString(getApplicationContext(),
                        "controllerSimNumber", mControllerSIMNumber);
                PreferenceConnector.readString(getApplicationContext(),
                        "mobileNumber", "");

                CheckSMSRececived();
            } else if (msgCode == 502) { // SERVER ERROR OR FAIL
                mProgressDialog.dismiss();
                new AlertDialogView(AddUnit.this,
                        getString(R.string.warning), strMsg)
                        .show();
            } else { // ALL ERROR DISPLAY IN HERE
                mProgressDialog.dismiss();
                new AlertDialogView(AddUnit.this,
                        getString(R.string.warning), strMsg)
                        .show();
            }


        } catch (JSONException e) {
            mProgressDialog.dismiss();
            new AlertDialogView(AddUnit.this, getString(R.string.warning),
                    e.getMessage()).show();
        }
    }

    // Polls every 2 seconds, up to 60 attempts, for the controller's reply code
    private void CheckSMSRececived() {
        // The counter goes up before each delayed check. The check that sees mTryAttempt at 60
        // with the preference still empty gives up, about 120 seconds after the first post.
        mTryAttempt++;
        Log.i("mTryAttempt", "" + mTryAttempt);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Polling ends as soon as the "msgCode" preference is non-empty, and then the
                // add-unit request is sent.
                String msgVal = PreferenceConnector.readString(getApplicationContext(),
                        "msgCode", "");

                if (msgVal.equals("")) {
                    if (mTryAttempt >= 60) {

                        mProgressDialog.dismiss();
                        String warning = getString(R.string.warning);
                        String responseFailed = getString(R.string.controller_reponse_failed);
                        new AlertDialogView(AddUnit.this, warning,
                                responseFailed).show();
                    } else
                        CheckSMSRececived();
                } else {
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    // If the connection is gone at this point, no request is sent.
                    if (isInternetPresent) {
                        new SMSVerification().execute();
                    }
                }
            }
        }, 2 * 1000);
    }

    private void getSmsVerificationDetails(String result) {

        // This dismisses the dialog opened by SIMVerification, because SMSVerification does not
        // open its own.
        mProgressDialog.dismiss();
        StartApplication startApplication = new StartApplication();
        try {

            JSONObject jsonObject = new JSONObject(result);
            final int msgCode = jsonObject.getInt(startApplication.code);
            String strMsg = jsonObject.getString(startApplication.message);

            // On 200 a refresh flag is set for other screens, and the caller receives RESULT_OK
            // with "result" set to "ok" before this screen finishes.
            if (msgCode == 200) {
                PreferenceConnector.writeBoolean(this, "controllerRefresh", true);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", "ok");
                setResult(RESULT_OK, returnIntent);
                finish();
            } else if (msgCode == 502) { // SERVER ERROR OR FAIL
                new AlertDialogView(AddUnit.this,
                        getString(R.string.warning), strMsg)
                        .show();
            } else if (strMsg.equals("This Controller name already exists")) {

                new AlertDialogView(AddUnit.this,
                        getString(R.string.warning), getString(R.string.controllername)
                        + etControllerName.getText().toString()
                        + getString(R.string.already_existsname))
                        .show();
            } else { // ALL ERROR DISPLAY IN HERE

                new AlertDialogView(AddUnit.this,
                        getString(R.string.warning), strMsg)
                        .show();
            }


        } catch (JSONException e) {
            new AlertDialogView(AddUnit.this, getString(R.string.warning),
                    e.getMessage()).show();
        }
    }

    private void getGroupList(String result) {
        // The group list is rebuilt from scratch for every reply, so the spinner never shows stale
        // entries.
        mGroupList = new ArrayList<>();
        mProgressDialog.dismiss();
        StartApplication startApplication = new StartApplication();
        try {

            JSONObject jsonObject = new JSONObject(result);
            int msgCode = jsonObject.getInt(startApplication.code);
            String strMsg = jsonObject.getString(startApplication.message);
            if (msgCode == 200) {
                JSONArray jsonArray = jsonObject.getJSONArray(startApplication.data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectList = jsonArray.getJSONObject(i);
                    int userGroupId = jsonObjectList.getInt(startApplication.userGroupId);
                    int userId = jsonObjectList.getInt(startApplication.userId);
                    // The group name is read with get(...).toString(), so a non-string JSON value
                    // is still turned into text.
                    String name = jsonObjectList.get(startApplication.groupName).toString();
                    mGroupList.add(new Group(userGroupId, userId, name));
                }
                GroupAdapter adapter = new GroupAdapter(this, R.layout.list_item_groups, mGroupList);
                spGroups.setAdapter(adapter);
                // Picking a group copies its name into the read-only field and its id into
                // mGroupId, which the add-unit request sends.
                spGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        isActiveGroup = false;
                        String groupName = mGroupList.get(position).getmGroupName();
                        mGroupId = mGroupList.get(position).getmUserGroupId();
                        etGroup.setText(groupName);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                try {
                    for (int i = 0; i < mGroupList.size(); i++) {

                        // A group named "AGRI FARM", in any case and after trimming, becomes the
                        // default. If several match, the last one wins; if none match, the spinner
                        // keeps its first entry.
                        if (mGroupList.get(i).getmGroupName().toUpperCase().trim()
                                .equals("AGRI FARM")) {
                            spGroups.setSelection(i);
                            etGroup.setText(mGroupList.get(i).getmGroupName());
                            mDefaultGroup = i;
                        }
                    }
                } catch (NullPointerException ex) {
                }
            } else if (msgCode == 502) { // SERVER ERROR OR FAIL
                new AlertDialogView(AddUnit.this,
                        getString(R.string.warning), strMsg)
                        .show();
            } else { // ALL ERROR DISPLAY IN HERE
                new AlertDialogView(AddUnit.this,
                        getString(R.string.warning), strMsg)
                        .show();
            }


        } catch (JSONException e) {
            new AlertDialogView(AddUnit.this, getString(R.string.warning),
                    e.getMessage()).show();
        }
    }


    @Override
    protected void onDestroy() {
        // Removes any pending reply-code check, so none runs after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    @Override
    protected void onStop() {
        // Runs on every stop, including when the scanner screen covers this one.
        smsObject.stopSms(this);
        super.onStop();
    }

    private class DeviceTrace extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task sets API_TYPE in onPreExecute, on the main thread, before its request runs
            // in doInBackground.
            API_TYPE = API_DEVICE_TRACE;
            mProgressDialog = ProgressUtil.showDialog(AddUnit.this,
                    getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The request runs off the main thread, and its reply comes back through
            // callbackReturn, not through onPostExecute.
            mServiceConnector.addUnitDeviceTrace(mTraceCode);
            return null;
        }
    }

    private class SIMVerification extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SIM_VERIFICATION;
            mProgressDialog = ProgressUtil.showDialog(AddUnit.this,
                    getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... strings) {

            // The user id comes from preferences and defaults to an empty string when it is
            // missing.
            String userId = PreferenceConnector.readString(getApplicationContext(),
                    "user_id", "");
            mServiceConnector.simVerication(userId, mProductId, mDealerId,
                    mCountryCode, mControllerSIMNumber);
            return null;
        }
    }

    private class SMSVerification extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No progress dialog is opened here; the one from SIMVerification is still showing
            // from before polling.
            API_TYPE = API_SMS_VERIFICATION;
        }

        @Override
        protected Void doInBackground(String... strings) {

            String userId = PreferenceConnector.readString(getApplicationContext(),
                    "user_id", "");
            // Sends every value collected so far: trace ids, country code, SIM number, name and
            // group id.
            mServiceConnector.addUnit(userId, mProductId, mDealerId, mCountryCode,
                    mControllerSIMNumber, mControllerName, mGroupId, activeCode);
            return null;
        }
    }

    private class GetGroupList extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs from onCreate, so at start-up the shared dialog and API_TYPE belong to the
            // group request until its reply arrives.
            API_TYPE = API_GROUP_LIST;
            mProgressDialog = ProgressUtil.showDialog(AddUnit.this,
                    getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... strings) {

            String userId = PreferenceConnector.readString(getApplicationContext(), "user_id", "");

            mServiceConnector.getGroupvalues(userId);
            return null;
        }
    }
}
