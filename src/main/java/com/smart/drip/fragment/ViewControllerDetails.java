/*
 * Fragment that loads one controller's record and shows it in a detail form. When online it asks
 * the web service; when offline it reads the record from the local database and feeds that JSON to
 * the same parser. It also lets the user edit, delete or replace the controller and change its
 * operation, GPRS, SMS-app and DND modes. Every web request is started by an AsyncTask that first
 * sets API_TYPE, and callbackReturn later routes the JSON reply to a parser by that value. Mode
 * changes move through paired fields: a toggle click stores a pending code, a send button copies
 * it into the value that is sent, a successful reply commits it, and a failed one restores the
 * toggles. SIM changes and replacement wait for a code in preferences, polling every two seconds
 * up to 60 times before continuing.
 */
package com.smart.drip.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.google.android.gms.vision.barcode.Barcode;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.smart.drip.R;
import com.smart.drip.Report;
import com.smart.drip.ViewControllerCustomer;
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
import com.smart.drip.sms.WifiSocket;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets web-service replies through ServiceConnector.ServiceCallBack and handles every widget click
 * in a single onClick. The click handler tells widgets apart by view id.
 */
public class ViewControllerDetails extends Fragment implements ServiceConnector.ServiceCallBack, View.OnClickListener {
    /**
     * Request kinds stored in API_TYPE before each call; callbackReturn switches on them to choose
     * the parser for the reply. Their values must stay distinct, because two equal values would
     * send two kinds of reply to the same handler.
     */
    public final int API_GET_CONTROLLER_DETAILS = 1;//1
    public final int API_SIM_VERIFICATION = 2;//2
    public final int API_SMS_VERIFICATION = 3;//3
    public final int API_CONTROLLER_DELETE = 4;//4
    public final int API_DND_STATUS = 5;//5
    public final int API_DEVICE_TRACE = 6;//6
    public final int API_DEVICE_REPLACE = 7;//7
    public final int API_OPERATION_MODE_STATUS = 8;//8
    /**
     * Bundle key under which onSaveInstanceState stores the last scanned Barcode, and under which
     * setBarcode reads it back when the fragment is recreated.
     */
    public static final String BARCODE_KEY = "BARCODE";
    /**
     * The widgets are static fields, so every instance of this fragment shares them. Each call to
     * getWidgetConfiguration points them at the newest inflated layout. Other classes reach the
     * public ones directly.
     */
    static TextView tvManufacturingDate;
    static TextView tvDealerName;
    static TextView tvDealerNumber;
    static TextView tvQrCode;
    static TextView tvModelName;
    static TextView tvEmptytxt;
    static TextView tvOk;
    public static ImageView ivSms;
    public static ImageView ivGprs;
    public static ImageView ivVoiceCall;
    public static ImageView ivWifi;
    public static ImageView ivWap;
    public static ImageView ivWps;
    public static ImageView ivWifiReset;
    public static ImageView ivSmsApp;
    static ImageView ivView;
    static ImageView ivNameDelete;
    public static ImageView ivNumberDelete;
    static Spinner spGroup;
    public static EditText etGroupName;
    public static EditText etControllerSimNubmber;
    public static EditText etControllerName;
    public static EditText etCountryCode;
    public static EditText etQrcode;
    public static EditText etSimNumber;
    static Button btnDelete;
    static Button btnReplace;
    static Button btnSubmit;
    static Button btnCancel;
    ImageView ivReport;
    public boolean onOffStatus = false;
    public boolean opMode = false;
    static ToggleButton tgOnOff;
    static ToggleButton tgGprs;
    static ToggleButton tgSms;
    static ToggleButton tgVoiceCall;
    static ToggleButton tgWifi;
    static ToggleButton tgWap;
    static ToggleButton tgWps;
    static ToggleButton tgSmsApp;
    /**
     * Edit type sent with the update request. setEnabledMode sets it to "0" for owned controllers,
     * "1" for CUSTOMER and "2" for SHARE. It stays empty until edit mode has been entered.
     */
    static String mEditType = "";
    /**
     * Names the action of the last send, view or reset button. sendStatus, sendOperationStatus,
     * getOperationStatus, getSmsVerificationDetails and operationModeStatus all branch on it, so
     * it must be set before sendStatus runs and must keep its value until the reply has been
     * handled.
     */
    public static String mSendType = "";
    /**
     * Status value passed as the first parameter of GetModeOfOperation. setData sets it from the
     * loaded operation mode, and sendOperationStatus overwrites it with whichever pending code is
     * being sent.
     */
    static String mToggleCurrentState = "";
    /**
     * Operation-mode code being sent. A mode send button copies it from mChangeState, and
     * getOperationStatus copies it back into mChangeState and mModeOfOperation when the server
     * answers 200.
     */
    public static String mToggleState = "0";
    /**
     * Pending SMS-application code chosen with tgSmsApp: "8" when checked and "7" when unchecked.
     * Nothing is sent until smsapplicationSend is pressed.
     */
    public static String mToggleSmsAppChangeState = "0";
    /**
     * SMS-application code being sent, copied from mToggleSmsAppChangeState. sendStatus turns "7"
     * into the SAPPMODEOF command and any other value into SAPPMODEON.
     */
    public static String mToggleSmsAppState = "0";
    /**
     * GPRS code being sent, copied from mChangeGprsState. sendStatus maps "5" to GPRSOF and any
     * other value to GPRSON.
     */
    public static String mToggleGprsState = "0";
    /**
     * Pending operation mode picked with the five mode toggles: "1" sms, "2" wps, "3" wap, "4"
     * voice call, "9" wifi. Unchecking the active toggle sets it to "0". These are the same codes
     * setEnabledMode and setData read from mModeOfOperation.
     */
    static String mChangeState = "0";
    /**
     * Pending GPRS code set by tgGprs: "6" when checked and "5" when unchecked. setData seeds it
     * from the loaded gprsMode.
     */
    static String mChangeGprsState = "0";
    /**
     * GPRS code taken from the record or last sent. operationModeStatus copies it back into
     * mChangeGprsState after a failed request.
     */
    static String mGprsMode = "";
    /**
     * Device id shown in tvQrCode. It also appears in the replace confirmation text and is the
     * fallback name in the DND toast.
     */
    public static String mDeviceId;
    /**
     * Controller type read from the "controllerType" preference, defaulting to "OWN". "SHARE"
     * hides the edit, delete and replace buttons, and "CUSTOMER" disables delete and the group
     * picker.
     */
    static String own = "";
    /**
     * SMS-application code from the record ("7" off, "8" on, other values leave tgSmsApp
     * untouched). It is sent with every update request.
     */
    static String mSmsAppMode = "0";
    /**
     * Main-thread handler used to open a spinner 100 ms after the keyboard has been hidden.
     */
    final Handler handler = new Handler();
    ConnectionDetector mConnectionDetector;
    ServiceConnector mServiceConnector;
    public static String mControllerName;
    public static String mSubUserId;
    public static String mDealerId;
    public static String mUserMobileNumber;
    public static String mUserName;
    public static String mUserDeviceId;
    /**
     * Kind of the request whose reply is expected next. Each task's onPreExecute writes it, so if
     * two requests are in flight, the reply is parsed by the handler of the request that was
     * started last.
     */
    public int API_TYPE = 1;//1
    RelativeLayout flViewController;
    /**
     * Mirrors the "restMode" preference for operationModeStatus. getOperationStatus sets it true
     * when the controller reports appMode "9" and false for any other mode; each mode send in
     * sendStatus also resets it to false.
     */
    boolean REST_MODE=false;
    InputMethodManager mInputMethodManager;
    static Spinner spCountryCode;
    /**
     * Command text sent with GetModeOfOperation. sendStatus builds it from mSendType and the
     * toggle states, for example "WIFION" or the reverse command returned by getReverseMode.
     */
    String smsModeOperation = "";
    /**
     * Operation-mode code from the record, or the last one accepted by the server. setEnabledMode
     * checks the matching toggle from it, and operationModeStatus resets mChangeState to it after
     * a failure.
     */
    static String mModeOfOperation = "0";
    /**
     * DND status from the record, or the last one accepted by the server ("1" means tgOnOff is
     * checked). setRetainStatus restores the toggle from it when a DND request fails.
     */
    String mToggleStatus = "0";
    /**
     * Holds the parsed controller record as string pairs. getControllerDetails clears it and adds
     * one map per successful reply, and setData reads index 0.
     */
    ArrayList<HashMap<String, String>> mControllerList;
    CommonMethods mCommonMethods;
    String mGroupName;
    String sCountryCode = "";
    String mCountryCode = "";
    String mControllerSIMNumber ="";
    /**
     * Last status value given to GetModeOfOperation or GetDNDStatus; it is written on the
     * background thread. getOnOffStatus copies it into mToggleStatus when the DND reply is 200.
     */
    String sToggleStatus ="";
    String mDealerName;
    String mDealerNumber;
    public static String mWifiMode = "";
    String mManufacturingDate;
    String mModelName;
    /**
     * Device code typed or scanned in the replace dialog. DeviceTrace sends it to look up the
     * replacement device.
     */
    String mTraceCode = "";
    /**
     * Either "NewNumber" or "OldNumber". Once the SMS code arrives, CheckSMSRececived uses it to
     * choose between SMSVerification (update) and ReplaceController.
     */
    String mSimNumber = "";
    ProgressDialog mProgressDialog;
    GlobalData mGlobalData;
    Boolean isInternetPresent = false;
    /**
     * 1 enables the CCTV icon and lets it open cctvPackage; 0 disables the icon. It is read from
     * the record as an int.
     */
    public static int cctvStatusFlag;
    public static ImageView ivCctv;
    /**
     * Package name taken from the record's mobCctv field. The CCTV click launches this app, or
     * opens its store page when it is not installed.
     */
    static String cctvPackage="";
    SendSms smsObject;
    /**
     * DND command text sent with GetDNDStatus. getToggleStatus sets it in SMS operation mode.
     */
    String smsDNDCode = "";
    /**
     * Device code stored for the current update or replace. updateConfirmation takes it from
     * tvQrCode, and the replace flow takes it from the dialog.
     */
    public static String QRCODE = "";
    /**
     * Last barcode returned by the scanner. It is kept across recreation through BARCODE_KEY.
     */
    private Barcode mBarcodeResult;
    /**
     * The replace dialog. It is kept in a field so that conformationMessage can dismiss it once
     * the user confirms.
     */
    Dialog dialog;
    /**
     * Passes the callback straight to the base Fragment implementation.
     */
    @Override
    public void setEnterSharedElementCallback(SharedElementCallback callback) {
        super.setEnterSharedElementCallback(callback);
    }

    /**
     * Groups for the group spinner, indexed by spinner position. Every details reply replaces it
     * with a new list; only owned controllers fill it from groupDetails.
     */
    ArrayList<Group> alGroup;
    /**
     * Countries loaded from the local database. Both country spinners use this list, so a spinner
     * position is also an index into it.
     */
    ArrayList<Country> alCountry;
    /**
     * Product id of the current device, taken from the details reply. ReplaceController sends it
     * as the old product, while mProductId is overwritten with the replacement's id by
     * getDeviceTraceDetails.
     */
    String oldProduct;
    String mProductId;
    /**
     * Set by setData so that the next country selection puts the saved SIM number back after the
     * selection listener has cleared the field. The listener resets it.
     */
    boolean isActiveEditCountryCode = false;
    /**
     * Set by setData so that the next group selection puts the saved group name back into
     * etGroupName. The group listener resets it.
     */
    boolean isActiveEditGroupName = false;
    boolean isActiveEditOperation = false;
    boolean isActiveToggle = false;
    boolean isSmsVerificationDialog = false;
    /**
     * Group id sent with the update. It comes from the record and changes when a group is picked
     * in spGroup.
     */
    int mGroupId = 0;
    /**
     * True once setEnabledMode has run and false after setDisabledMode. setData uses it to decide
     * whether the device command controls are enabled after a reload.
     */
    boolean isEdit = false;
    /**
     * True in the replace flow and false in the update flow. getSimVerificationDetails and
     * CheckSMSRececived use it to decide whether the new number comes from the dialog or from the
     * form.
     */
    boolean isActiveEditSimCode = false;
    /**
     * SIM number typed in the replace dialog. ReplaceController sends it as the controller's
     * number.
     */
    String simNumber = "";
    String mUserId = "";
    /**
     * Sent as the last argument of updateViewController.
     */
    String activeCode = "";

    /**
     * Order matters here. Widgets are bound first because every later step touches them.
     * getObjectCreation builds the connector and reads user_id before the request uses them.
     * getIntentValues sets mUserDeviceId and own before getControllerDetails and setDisabledMode
     * read them. The request runs asynchronously, so setDisabledMode runs before its reply is
     * parsed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_controller_detail, container, false);
        PreferenceConnector.writeString(getActivity(), "controllerTab", "COTROLLER_TAB");
        getWidgetConfiguration(view);
        getObjectCreation(view);
        getCountryName();
        getIntentValues();
        getControllerDetails();
        setDisabledMode();
        setBarcode(savedInstanceState);
        return view;
    }

    /**
     * A new SendSms is made each time the fragment resumes. onPause stops it, so onPause relies on
     * onResume having run first.
     */
    @Override
    public void onResume() {
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    /**
     * Binds every widget to the static fields and routes their clicks to this fragment. This must
     * run before any other setup step, because those steps dereference the fields.
     */
    private void getWidgetConfiguration(View view) {
        ivView = (ImageView) view.findViewById(R.id.view);
        ivWifiReset = (ImageView) view.findViewById(R.id.wifireset);
        ivReport = (ImageView) view.findViewById(R.id.iv_report);
        flViewController = (RelativeLayout) view.findViewById(R.id.viewController);
        // The detail panel stays hidden until a details reply with code 200 shows it; otherwise
        // tvEmptytxt shows the message instead.
        flViewController.setVisibility(View.GONE);
        tvQrCode = (TextView) view.findViewById(R.id.tv_device_id);
        tvModelName = (TextView) view.findViewById(R.id.tv_model_id);
        tvManufacturingDate = (TextView) view.findViewById(R.id.tv_date);
        tvDealerName = (TextView) view.findViewById(R.id.et_dealer_name);
        tvDealerNumber = (TextView) view.findViewById(R.id.et_dealer_number);
        tvEmptytxt = (TextView) view.findViewById(R.id.tv_empty_txt);
        etGroupName = (EditText) view.findViewById(R.id.et_groupName);
        etControllerName = (EditText) view.findViewById(R.id.et_controller_name);
        etControllerSimNubmber = (EditText) view.findViewById(R.id.et_sim_number);
        etCountryCode = (EditText) view.findViewById(R.id.et_country_code);
        ivNameDelete = (ImageView) view.findViewById(R.id.img_clear_groupname);
        ivNumberDelete = (ImageView) view.findViewById(R.id.iv_sim_number_text_clear);
        ivCctv = (ImageView) view.findViewById(R.id.iv_cctv);
        btnSubmit = (Button) view.findViewById(R.id.btn_add_unit_submit);
        btnDelete = (Button) view.findViewById(R.id.btn_add_unit_delete);
        btnReplace = (Button) view.findViewById(R.id.btn_add_unit_replace);
        btnCancel = (Button) view.findViewById(R.id.btn_add_unit_cancel);
        tgOnOff = (ToggleButton) view.findViewById(R.id.toggleonoffBtn);
        spCountryCode = (Spinner) view.findViewById(R.id.spinner_country);
        spGroup = (Spinner) view.findViewById(R.id.spinner_group);
        tgGprs = (ToggleButton) view.findViewById(R.id.togglegprs);
        tgSms = (ToggleButton) view.findViewById(R.id.togglesms);
        tgVoiceCall = (ToggleButton) view.findViewById(R.id.togglevoiceCall);
        tgWifi = (ToggleButton) view.findViewById(R.id.togglewifi);
        tgWap = (ToggleButton) view.findViewById(R.id.togglewap);
        tgWps = (ToggleButton) view.findViewById(R.id.togglewps);
        tgSmsApp = (ToggleButton) view.findViewById(R.id.togglesmsapplication);
        ivGprs = (ImageView) view.findViewById(R.id.gprsSend);
        ivSms = (ImageView) view.findViewById(R.id.smsSend);
        ivVoiceCall = (ImageView) view.findViewById(R.id.voiceCallSend);
        ivWifi = (ImageView) view.findViewById(R.id.wifiSend);
        ivSmsApp = (ImageView) view.findViewById(R.id.smsapplicationSend);
        ivWap = (ImageView) view.findViewById(R.id.wapsSend);
        ivWps = (ImageView) view.findViewById(R.id.wpsSend);
        // Every listener is this fragment. onClick switches on the view id, so a new clickable
        // widget needs both a registration here and a case there.
        ivNameDelete.setOnClickListener(this);
        ivNumberDelete.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnReplace.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tgOnOff.setOnClickListener(this);
        etCountryCode.setOnClickListener(this);
        etGroupName.setOnClickListener(this);
        ivReport.setOnClickListener(this);
        ivGprs.setOnClickListener(this);
        ivSms.setOnClickListener(this);
        ivVoiceCall.setOnClickListener(this);
        ivWifi.setOnClickListener(this);
        ivCctv.setOnClickListener(this);
        tgGprs.setOnClickListener(this);
        tgSms.setOnClickListener(this);
        tgVoiceCall.setOnClickListener(this);
        tgWifi.setOnClickListener(this);
        tgWap.setOnClickListener(this);
        tgWps.setOnClickListener(this);
        tgSmsApp.setOnClickListener(this);
        ivSmsApp.setOnClickListener(this);
        ivWps.setOnClickListener(this);
        ivWap.setOnClickListener(this);
        ivView.setOnClickListener(this);
        ivWifiReset.setOnClickListener(this);

    }

    /**
     * Resets the shared country position to 0 and builds the helpers. It registers this fragment
     * so web-service replies come back through callbackReturn. It also reads the SIM number saved
     * by an earlier setData and the logged-in user id, which defaults to "0".
     */
    private void getObjectCreation(View view) {
        mGlobalData = GlobalData.getInstance();
        mGlobalData.setCountryCode(0);
        mCommonMethods = new CommonMethods();
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mControllerList = new ArrayList<HashMap<String, String>>();
        mConnectionDetector = new ConnectionDetector(getActivity());
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mCommonMethods.getKeyboardState(getActivity(), ViewControllerCustomer.rlControllerCustomer);
        mControllerSIMNumber = PreferenceConnector.readString(getActivity(),"controllerSimNumber","");
        mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
    }

    /**
     * Fills the main country spinner from the local database. Picking a country writes "+code"
     * into etCountryCode, clears the SIM field and stores the position in GlobalData. For example,
     * after setData sets isActiveEditCountryCode and selects the saved country, the listener
     * clears the number, writes mControllerSIMNumber back and drops the flag; a later manual
     * change leaves the SIM field empty.
     */
    private void getCountryName() {
        alCountry = new ArrayList<Country>();
        alCountry = DataBaseHelper.getCountrys(getActivity());
        CoutryAdapter adapter = new CoutryAdapter(getActivity(), R.layout.list_item_country, alCountry);
        spCountryCode.setAdapter(adapter);
        spCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String countryCode = alCountry.get(position).getmCountryCode();
                // Position 0 changes nothing, so choosing it never overwrites the country code or
                // the SIM field.
                if (position != 0) {
                    etCountryCode.setText("+" + countryCode);
                    etControllerSimNubmber.setText("");
                    mCountryCode=countryCode;
                    mGlobalData.setCountryCode(position);
                    if (isActiveEditCountryCode) {
                        System.out.println("sMobileNumber=" + mControllerSIMNumber);
                        etControllerSimNubmber.setText(mControllerSIMNumber);
                        isActiveEditCountryCode = false;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i("info", "parent");
            }
        });

    }

    /**
     * Reads the controller and share ids from the hosting activity's intent and saves them as the
     * "controllerId" and "shareUserId" preferences. A NullPointerException is logged and leaves
     * the fields as they were.
     */
    private void getIntentValues() {
        try {
            Intent intent = getActivity().getIntent();
            mUserDeviceId = intent.getStringExtra("userDeviceId");
            String shareId = intent.getStringExtra("subUserId");
            PreferenceConnector.writeString(getActivity(),"controllerId",mUserDeviceId);
            PreferenceConnector.writeString(getActivity(),"shareUserId",shareId);
            own = PreferenceConnector.readString(getActivity(), "controllerType", "OWN");
            // Only CUSTOMER views send the share id as the sub-user; owned and shared views send
            // "0".
            if (own.equals("CUSTOMER")) {
                mSubUserId = shareId;
            } else {
                mSubUserId ="0";
            }
        }catch (NullPointerException e){
            Log.i("NullPointerException",e.getMessage());
        }
    }

    /**
     * Sets API_TYPE before either path starts, so callbackReturn parses the result as controller
     * details. The progress dialog shown here is dismissed by the parser. When offline, the local
     * database must return JSON with the same shape as the web-service reply, because both go
     * through getControllerDetails(String).
     */
    private void getControllerDetails() {
        API_TYPE = API_GET_CONTROLLER_DETAILS;
        mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            // The reply does not come back from this task; ServiceConnector delivers it to
            // callbackReturn.
            new getControllerDetails().execute(mUserDeviceId);
        } else {
            // Reads the stored record on a background thread and passes it to callbackReturn in
            // onPostExecute.
            new OffLineGetControllerDetails().execute();
        }

    }

    /**
     * Read-only view. Every input and command control is disabled, and delete and replace are
     * enabled, since those actions must happen outside edit mode. Role rules run last so that they
     * override the defaults.
     */
    public void setDisabledMode() {
        onOffStatus = false;
        btnSubmit.setEnabled(false);
        btnCancel.setEnabled(false);
        ivWifiReset.setEnabled(false);
        ivView.setEnabled(false);
        ivCctv.setEnabled(false);
        btnSubmit.setAlpha(0.6f);
        btnCancel.setAlpha(0.6f);
        btnDelete.setEnabled(true);
        btnReplace.setEnabled(true);
        btnDelete.setAlpha(1f);
        btnReplace.setAlpha(1f);
        etGroupName.setEnabled(false);
        etControllerSimNubmber.setEnabled(false);
        etControllerName.setEnabled(false);
        etCountryCode.setEnabled(false);
        ivNameDelete.setEnabled(false);
        ivNumberDelete.setEnabled(false);
        tgOnOff.setEnabled(false);
        ivNameDelete.setVisibility(View.GONE);
        ivNumberDelete.setVisibility(View.GONE);
        tgGprs.setEnabled(false);
        tgSms.setEnabled(false);
        tgVoiceCall.setEnabled(false);
        tgWifi.setEnabled(false);
        tgWap.setEnabled(false);
        tgWps.setEnabled(false);
        tgSmsApp.setEnabled(false);
        ivGprs.setEnabled(false);
        ivSms.setEnabled(false);
        ivVoiceCall.setEnabled(false);
        ivWifi.setEnabled(false);
        ivWap.setEnabled(false);
        ivWps.setEnabled(false);
        ivSmsApp.setEnabled(false);
        isEdit = false;
        // SHARE hides all action buttons, and CUSTOMER disables delete and the group picker; the
        // role is read from own.
        if (own.equals("SHARE")) {
            btnSubmit.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            btnReplace.setVisibility(View.GONE);
            tgOnOff.setEnabled(false);
        } else if (own.equals("CUSTOMER")) {
            btnDelete.setAlpha(0.6f);
            btnDelete.setEnabled(false);
            spGroup.setEnabled(false);
            etGroupName.setEnabled(false);
        }

    }

    /**
     * Enters edit mode in stages, and each later stage overrides the one before. Everything is
     * enabled first; then the CCTV flag, then the current operation mode leaves only the matching
     * send icon enabled, then the role rules apply, and an empty SIM disables every device
     * command. For example, mode "3" with a SIM number checks tgWap and leaves only ivWap enabled
     * among the send icons; with an empty SIM even ivWap ends up disabled.
     */
    public void setEnabledMode() {
        btnSubmit.setEnabled(true);
        btnCancel.setEnabled(true);
        btnSubmit.setAlpha(1f);
        btnCancel.setAlpha(1f);
        etControllerSimNubmber.setEnabled(true);
        etControllerName.setEnabled(true);
        etCountryCode.setEnabled(true);
        ivNameDelete.setEnabled(true);
        ivNumberDelete.setEnabled(true);
        ivWifiReset.setEnabled(true);
        ivView.setEnabled(true);
        tgOnOff.setEnabled(true);
        etGroupName.setEnabled(true);
        btnDelete.setAlpha(0.6f);
        btnReplace.setAlpha(0.6f);
        btnDelete.setEnabled(false);
        btnReplace.setEnabled(false);
        tgGprs.setEnabled(true);
        tgSmsApp.setEnabled(true);
        tgSms.setEnabled(true);
        tgVoiceCall.setEnabled(true);
        tgWifi.setEnabled(true);
        tgWap.setEnabled(true);
        tgWps.setEnabled(true);
        ivGprs.setEnabled(true);
        ivVoiceCall.setEnabled(true);
        ivWifi.setEnabled(true);
        ivWap.setEnabled(true);
        ivWps.setEnabled(true);
        ivSms.setEnabled(true);
        ivSmsApp.setEnabled(true);
        ivCctv.setEnabled(true);
        // Any flag other than 0 or 1 leaves the icon enabled by the line above.
        switch (cctvStatusFlag) {
            case 0:
                ivCctv.setEnabled(false);
                break;
            case 1:
                ivCctv.setEnabled(true);
                break;
        }

        // Copying the current mode into mChangeState lets a send button resend that mode without
        // touching a toggle. "0" and unknown codes match no case, so every send icon stays
        // enabled.
        switch (mModeOfOperation) {
            case "1":
                tgSms.setChecked(true);
                ivSms.setEnabled(true);
                ivVoiceCall.setEnabled(false);
                ivWifi.setEnabled(false);
                ivWap.setEnabled(false);
                ivWps.setEnabled(false);
                mChangeState = mModeOfOperation;
                break;
            case "2":
                tgWps.setChecked(true);
                ivWps.setEnabled(true);
                ivSms.setEnabled(false);
                ivVoiceCall.setEnabled(false);
                ivWifi.setEnabled(false);
                ivWap.setEnabled(false);
                mChangeState = mModeOfOperation;
                break;
            case "3":
                tgWap.setChecked(true);
                ivWap.setEnabled(true);
                ivSms.setEnabled(false);
                ivVoiceCall.setEnabled(false);
                ivWifi.setEnabled(false);
                ivWps.setEnabled(false);
                mChangeState = mModeOfOperation;
                break;
            case "4":
                tgVoiceCall.setChecked(true);
                ivVoiceCall.setEnabled(true);
                ivSms.setEnabled(false);
                ivWifi.setEnabled(false);
                ivWap.setEnabled(false);
                ivWps.setEnabled(false);
                mChangeState = mModeOfOperation;
                break;
            case "9":
                tgWifi.setChecked(true);
                ivWifi.setEnabled(true);
                ivSms.setEnabled(false);
                ivVoiceCall.setEnabled(false);
                ivWap.setEnabled(false);
                ivWps.setEnabled(false);
                mChangeState = mModeOfOperation;
                break;
            default:
                break;
        }

        // Owned controllers get "0"; the role branches below overwrite it for SHARE and CUSTOMER.
        mEditType = "0";
        if (own.equals("SHARE")) {
            mEditType = "2";
            btnSubmit.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            btnReplace.setVisibility(View.GONE);
            tgOnOff.setEnabled(false);
        } else if (own.equals("CUSTOMER")) {
            mEditType = "1";
            btnDelete.setAlpha(0.6f);
            btnDelete.setEnabled(false);
            spGroup.setEnabled(false);
            etGroupName.setEnabled(false);
            tgOnOff.setEnabled(true);
        }
        // Without a SIM number the device cannot be reached, so the DND toggle, Wi-Fi reset and
        // every mode toggle and send icon are turned off whatever the role allows.
        if(etControllerSimNubmber.getText().toString().equals("")){
            tgOnOff.setEnabled(false);
            ivWifiReset.setEnabled(false);
            ivGprs.setEnabled(false);
            ivSms.setEnabled(false);
            ivVoiceCall.setEnabled(false);
            ivWifi.setEnabled(false);
            ivWap.setEnabled(false);
            ivWps.setEnabled(false);
            ivSmsApp.setEnabled(false);
            tgGprs.setEnabled(false);
            tgSms.setEnabled(false);
            tgVoiceCall.setEnabled(false);
            tgWifi.setEnabled(false);
            tgWap.setEnabled(false);
            tgWps.setEnabled(false);
            tgSmsApp.setEnabled(false);
        }
        // Puts the cursor after the existing name so that typing appends to it.
        etControllerName.setSelection(etControllerName.length());
        getTextFocusListener();
        isEdit = true;

    }

    /**
     * Keeps the clear icons beside the name and SIM fields in step with their content and focus.
     * If the text starts with a space, every space is removed, so " Pump 1" becomes "Pump1". The
     * setText call runs the watcher again, but the second pass no longer sees a leading space.
     */
    private void getTextFocusListener() {
        etControllerName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String str=etControllerName.getText().toString();
                    if(etControllerName.getText().toString().startsWith(" ")){
                        etControllerName.setText(str.replaceAll(" ",""));
                        etControllerName.setSelection(etControllerName.getText().length());
                    }
                    if (etControllerName.getText().toString().length() > 0) {
                        ivNameDelete.setVisibility(View.VISIBLE);
                    } else {
                        ivNameDelete.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.i("info", e.getMessage());
                }
            }
        });

        // The clear icon is visible only while the field has focus and is not empty.
        etControllerName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (etControllerName.getText().toString().length() > 0) {
                        ivNameDelete.setVisibility(View.VISIBLE);
                    } else {
                        ivNameDelete.setVisibility(View.GONE);
                    }
                } else {
                    ivNameDelete.setVisibility(View.GONE);
                }

            }
        });

        // Same rule for the SIM field: a leading space removes all spaces, and the clear icon
        // follows the length of the text.
        etControllerSimNubmber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String str=etControllerSimNubmber.getText().toString();
                    if(etControllerSimNubmber.getText().toString().startsWith(" ")){
                        etControllerSimNubmber.setText(str.replaceAll(" ",""));
                        etControllerSimNubmber.setSelection(etControllerSimNubmber.getText().length());
                    }
                    if (etControllerSimNubmber.getText().length() > 0) {
                        ivNumberDelete.setVisibility(View.VISIBLE);
                    } else {
                        ivNumberDelete.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.i("info", e.getMessage());
                }
            }
        });

        etControllerSimNubmber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (etControllerSimNubmber.getText().toString().length() > 0) {
                        ivNumberDelete.setVisibility(View.VISIBLE);
                    } else {
                        ivNumberDelete.setVisibility(View.GONE);
                    }
                } else {
                    ivNumberDelete.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Single click dispatcher for every registered widget. Most device commands check for network
     * first; toggles only record a pending code, and the matching send icon sends it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_unit_cancel:
                // onOffStatus is true once a DND change was attempted or accepted. The caller then
                // gets RESULT_OK and can refresh, otherwise RESULT_CANCELED.
                if (onOffStatus) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }


                break;

            // Delete and replace both need the network before their confirmation dialogs are
            // shown.
            case R.id.btn_add_unit_delete:
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    deleteConfirmation();
                } else {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                }
                break;
            case R.id.btn_add_unit_replace:
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    replaceConfirmation();
                } else {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                }
                break;

            // Hides the keyboard, then validates the form; a valid form leads to
            // updateConfirmation.
            case R.id.btn_add_unit_submit:
                mCommonMethods.keyboardDisable(getActivity(), v);
                inputValidation();

                break;

            // Hides the keyboard, then opens the spinner 100 ms later, so the keyboard has closed
            // before the popup opens. The same pattern is used for the group field.
            case R.id.et_country_code:
                mInputMethodManager.hideSoftInputFromWindow(ViewControllerCustomer.rlControllerCustomer.getWindowToken(), 0);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        spCountryCode.performClick();
                    }
                }, 100);
                break;

            case R.id.et_groupName:
                mInputMethodManager.hideSoftInputFromWindow(ViewControllerCustomer.rlControllerCustomer.getWindowToken(), 0);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        spGroup.performClick();
                    }
                }, 100);

                break;

            // Copies the pending GPRS code into the value to send, then lets sendStatus build the
            // GPRSON or GPRSOF command.
            case R.id.gprsSend:
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    mSendType = getActivity().getString(R.string.gprs);
                    mToggleGprsState = mChangeGprsState;
                    sendStatus();
                } else {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                }
                break;
            case R.id.img_clear_groupname:
                etControllerName.setText("");

                break;

            case R.id.iv_cctv:
                // Does nothing unless the record enabled CCTV. It launches the app for cctvPackage
                // when it is installed; otherwise it opens that package's store page in a new task
                // and document.
                if (cctvStatusFlag == 1) {
                    boolean isTrue = appInstalledOrNot(cctvPackage);
                    if (isTrue) {
                        Context ctx = getActivity();
                        Intent LaunchIntent = ctx.getPackageManager().getLaunchIntentForPackage(cctvPackage);
                        startActivity(LaunchIntent);
                        Log.i("Application installed.", "");
                    } else {
                        String url = "https://play.google.com/store/apps/details?id=" + cctvPackage;
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse(url));
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        startActivity(goToMarket);
                        Log.i("App not installed.", "");
                    }

                }
                break;
            // Opens the report screen for this controller and sub-user.
            case R.id.iv_report:
                Intent intent = new Intent(getActivity(), Report.class);
                intent.putExtra("DeviceID", mUserDeviceId);
                intent.putExtra("UserId", mSubUserId);
                startActivity(intent);
                break;
            case R.id.iv_sim_number_text_clear:
                etControllerSimNubmber.setText("");

                break;

            case R.id.smsSend:
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    mSendType = getActivity().getString(R.string.sms);
                    mToggleState = mChangeState;
                    sendStatus();
                } else {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                }
                break;

            case R.id.smsapplicationSend:
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    mSendType = getActivity().getString(R.string.SMS_Application_Mode);
                    mToggleSmsAppState = mToggleSmsAppChangeState;
                    sendStatus();
                } else {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                }
                break;

            // Only records the pending GPRS code ("6" on, "5" off); gprsSend sends it.
            case R.id.togglegprs:

                boolean on1 = ((ToggleButton) v).isChecked();

                if (on1) {
                    tgGprs.setChecked(true);

                    mChangeGprsState = "6";
                } else {
                    tgGprs.setChecked(false);
                    mChangeGprsState = "5";
                }

                break;
            // The DND toggle sends at once. onOffStatus is set before the request, and
            // getToggleStatus chooses the channel from the stored operation mode.
            case R.id.toggleonoffBtn:
                mCommonMethods.keyboardDisable(getActivity(), v);
                boolean on2 = ((ToggleButton) v).isChecked();
                onOffStatus = true;
                if (on2) {
                    tgOnOff.setChecked(true);
                    isActiveToggle = true;
                    getToggleStatus("1");

                } else {
                    isActiveToggle = false;
                    tgOnOff.setChecked(false);
                    getToggleStatus("0");
                }

                break;
            // The five mode toggles act like radio buttons. Checking one unchecks the other four,
            // sets its pending code and enables only its own send icon. Unchecking sets the
            // pending code to "0" and leaves the send icons as they were.
            case R.id.togglesms:
                mCommonMethods.keyboardDisable(getActivity(), v);
                boolean on3 = ((ToggleButton) v).isChecked();

                if (on3) {
                    tgSms.setChecked(true);
                    tgWifi.setChecked(false);
                    tgVoiceCall.setChecked(false);
                    tgWap.setChecked(false);
                    tgWps.setChecked(false);
                    mChangeState = "1";
                    ivSms.setEnabled(true);
                    ivVoiceCall.setEnabled(false);
                    ivWifi.setEnabled(false);
                    ivWap.setEnabled(false);
                    ivWps.setEnabled(false);

                } else {
                    tgSms.setChecked(false);
                    mChangeState = "0";
                }

                break;
            // Only records the pending SMS-application code ("8" on, "7" off); smsapplicationSend
            // sends it.
            case R.id.togglesmsapplication:

                boolean on4 = ((ToggleButton) v).isChecked();

                if (on4) {
                    tgSmsApp.setChecked(true);
                    mToggleSmsAppChangeState = "8";
                } else {
                    tgSmsApp.setChecked(false);
                    mToggleSmsAppChangeState = "7";
                }

                break;
            case R.id.togglevoiceCall:
                mCommonMethods.keyboardDisable(getActivity(), v);
                boolean on5 = ((ToggleButton) v).isChecked();

                if (on5) {
                    tgVoiceCall.setChecked(true);
                    tgWifi.setChecked(false);
                    tgSms.setChecked(false);
                    tgWap.setChecked(false);
                    tgWps.setChecked(false);
                    mChangeState = "4";
                    ivVoiceCall.setEnabled(true);
                    ivSms.setEnabled(false);
                    ivWifi.setEnabled(false);
                    ivWap.setEnabled(false);
                    ivWps.setEnabled(false);

                } else {
                    tgVoiceCall.setChecked(false);
                    mChangeState = "0";
                }

                break;
            case R.id.togglewap:
                mCommonMethods.keyboardDisable(getActivity(), v);
                boolean on6 = ((ToggleButton) v).isChecked();

                if (on6) {
                    tgWap.setChecked(true);
                    tgWps.setChecked(false);
                    tgWifi.setChecked(false);
                    tgSms.setChecked(false);
                    tgVoiceCall.setChecked(false);
                    mChangeState = "3";
                    ivWap.setEnabled(true);
                    ivWifi.setEnabled(false);
                    ivWps.setEnabled(false);
                    ivVoiceCall.setEnabled(false);
                    ivSms.setEnabled(false);

                } else {
                    tgWap.setChecked(false);
                    mChangeState = "0";
                }

                break;
            case R.id.togglewifi:
                mCommonMethods.keyboardDisable(getActivity(), v);
                boolean on7 = ((ToggleButton) v).isChecked();

                if (on7) {
                    tgWifi.setChecked(true);
                    tgSms.setChecked(false);
                    tgVoiceCall.setChecked(false);
                    tgWap.setChecked(false);
                    tgWps.setChecked(false);
                    mChangeState = "9";
                    ivWifi.setEnabled(true);
                    ivWap.setEnabled(false);
                    ivWps.setEnabled(false);
                    ivVoiceCall.setEnabled(false);
                    ivSms.setEnabled(false);

                } else {
                    tgWifi.setChecked(false);
                    mChangeState = "0";
                }

                break;
            case R.id.togglewps:
                mCommonMethods.keyboardDisable(getActivity(), v);
                boolean on8 = ((ToggleButton) v).isChecked();

                if (on8) {
                    tgWps.setChecked(true);
                    tgWap.setChecked(false);
                    tgWifi.setChecked(false);
                    tgSms.setChecked(false);
                    tgVoiceCall.setChecked(false);
                    mChangeState = "2";
                    ivWps.setEnabled(true);
                    ivWap.setEnabled(false);
                    ivWifi.setEnabled(false);
                    ivVoiceCall.setEnabled(false);
                    ivSms.setEnabled(false);

                } else {
                    tgWps.setChecked(false);
                    mChangeState = "0";
                }
                break;

            // Starts polling for a controller reply and shows it in a popup; see sendToCotroller.
            case R.id.view:
                mSendType = "view";
                viewStatus();
                break;

            case R.id.voiceCallSend:
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    mSendType = getActivity().getString(R.string.voicecall);
                    mToggleState = mChangeState;
                    sendStatus();
                } else {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                }

                break;
            case R.id.wapsSend:
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    mSendType = getActivity().getString(R.string.wap);
                    mToggleState = mChangeState;
                    sendStatus();
                } else {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                }

                break;
            case R.id.wifiSend:
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    mSendType = getActivity().getString(R.string.wifi);
                    mToggleState = mChangeState;
                    sendStatus();
                } else {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                }

                break;

            // Shows a progress dialog that wifiStatus closes one second later; this branch sends
            // no request.
            case R.id.wifireset:
                mSendType = "wifireset";
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                wifiStatus();
                break;

            // Unlike the other send icons, this one does not check the network here.
            // sendOperationStatus handles WPS offline by saving the mode to the local database.
            case R.id.wpsSend:
                mSendType = getActivity().getString(R.string.wps);
                mToggleState = mChangeState;
                sendStatus();
                break;

            default:
                break;
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is turned into false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * The view action is just the reply poll started by sendToCotroller.
     */
    private void viewStatus() {
        sendToCotroller();

    }

    /**
     * Clears the "smsReceived" flag and the "smsBody" text first, so a reply left from earlier is
     * not shown. Then it resets the attempt counter and starts polling.
     */
    private void sendToCotroller() {
        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(),"smsReceived",false);
        PreferenceConnector.writeString(getActivity().getApplicationContext(),"smsBody","");
        mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        mTryAttempt = 0;
        CheckMessageRececived();
    }

    /**
     * Attempt counter shared by CheckMessageRececived and CheckSMSRececived. Each flow resets it
     * before it starts polling.
     */
    int mTryAttempt = 0;

    /**
     * Checks every 2 s whether a reply body has been stored in preferences. The body is cleared as
     * soon as it is read and then shown in a popup. After 60 checks, about 120 s, it gives up with
     * a warning; if SendSms reports a failed send, it stops and only dismisses the progress
     * dialog.
     */
    private void CheckMessageRececived() {

        mTryAttempt++;
        Handler han = new Handler();
        han.postDelayed(new Runnable() {
            public void run() {
                if(PreferenceConnector.readBoolean(getActivity().getApplicationContext(),"smsReceived",false)){
                    String msg = PreferenceConnector.readString(getActivity(),"smsBody","");
                    PreferenceConnector.writeString(getActivity(),"smsBody","");
                    if(!msg.equals("")){
                        mProgressDialog.dismiss();
                        showViewPopup(msg);
                    }
                }else {
                    if (mTryAttempt >= 60) {
                        mProgressDialog.dismiss();
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.controller_reponse_failed)).show();
                    }
                    else if(SendSms.smsFailed){
                        mProgressDialog.dismiss();
                    }
                    else {
                        CheckMessageRececived();
                    }

                }
            }
        }, 2000);

    }
    /**
     * The popup cannot be cancelled by back or an outside tap; only its OK text closes it.
     */
    public void showViewPopup(String message){
        final android.app.Dialog dialog=new android.app.Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_viewresponse);
        dialog.show();

        TextView tvMessage = (TextView)dialog.findViewById(R.id.viewTxt);
        tvMessage.setText(message);
        TextView tvViewOk = (TextView)dialog.findViewById(R.id.tvOk);
        tvViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Closes the progress dialog opened by the Wi-Fi reset click after one second.
     */
    private void wifiStatus() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mProgressDialog.dismiss();
            }
        }, 1000);

    }

    /**
     * Builds the command in smsModeOperation from mSendType and the toggles, then calls
     * sendOperationStatus. For a mode button, the checked matching toggle gives that mode's ON
     * command. If all five toggles are unchecked, it gives the OFF command of the current mode
     * (mWifiMode). If another toggle is checked, nothing is sent. Example: current mode wap, tgWap
     * unchecked, wapsSend pressed → "WAPMODEOF".
     */
    private void sendStatus() {
        String appMode = mWifiMode;
        Log.i("mSendType State=", mSendType);
        // GPRS and SMS-application sends ignore the mode toggles and pick ON or OFF from the code
        // being sent.
        if (mSendType.equals(getActivity().getString(R.string.gprs))) {
            if (mToggleGprsState.equals("5")) {
                smsModeOperation = "GPRSOF";
            } else {
                smsModeOperation = "GPRSON";
            }
            REST_MODE=false;
            sendOperationStatus();
        } else if (mSendType.equals(getActivity().getString(R.string.SMS_Application_Mode))) {

            if (mToggleSmsAppState.equals("7")) {
                smsModeOperation = "SAPPMODEOF";
            } else {
                smsModeOperation = "SAPPMODEON";
            }
            REST_MODE=false;
            sendOperationStatus();

        } else if (mSendType.equals(getActivity().getString(R.string.sms))) {
            // In SMS mode, operationActionMode is written false before the ON command and true
            // before the reverse command.
            if (tgSms.isChecked()) {
                smsModeOperation = "SMSON";
                REST_MODE=false;
                PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", false);
                PreferenceConnector.writeBoolean(getActivity().getApplicationContext(),"restMode",REST_MODE);
                sendOperationStatus();
                // same mode
            } else if (!tgSms.isChecked() && !tgVoiceCall.isChecked() && !tgWifi.isChecked() && !tgWap.isChecked() && !tgWps.isChecked()) {
                // Every toggle is unchecked, so the current mode is switched off; getReverseMode
                // returns "" when mWifiMode names no known mode.
                smsModeOperation = getReverseMode(appMode);
                // This comparison only logs; the request is still sent.
                if(opCode==Integer.valueOf(mToggleState)){
                    Log.i("AppMode","You Already in "+mToggleState);
                }
                REST_MODE=false;
                PreferenceConnector.writeBoolean(getActivity().getApplicationContext(),"restMode",REST_MODE);
                PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", true);
                sendOperationStatus();
                // reverse operation mode
            }


        } else if (mSendType.equals(getActivity().getString(R.string.voicecall))) {
            if (tgVoiceCall.isChecked()) {
                smsModeOperation = "CALON";
                REST_MODE=false;
                PreferenceConnector.writeBoolean(getActivity(),"restMode",REST_MODE);
                sendOperationStatus();
                // same mode
            } else if (!tgSms.isChecked() && !tgVoiceCall.isChecked() && !tgWifi.isChecked() && !tgWap.isChecked() && !tgWps.isChecked()) {
                smsModeOperation = getReverseMode(appMode);
                if(opCode==Integer.valueOf(mToggleState)){
                    Log.i("AppMode","You Already in "+mToggleState);
                }
                REST_MODE=false;
                PreferenceConnector.writeBoolean(getActivity(),"restMode",REST_MODE);
                PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", true);
                sendOperationStatus();
                // reverse operation mode

            }


        } else if (mSendType.equals(getActivity().getString(R.string.wifi))) {
            if (tgWifi.isChecked()) {
                smsModeOperation = "WIFION";
                REST_MODE=false;
                PreferenceConnector.writeBoolean(getActivity(),"restMode",REST_MODE);
                sendOperationStatus();
                // same mode
            } else if (!tgSms.isChecked() && !tgVoiceCall.isChecked() && !tgWifi.isChecked() && !tgWap.isChecked() && !tgWps.isChecked()) {
                smsModeOperation = getReverseMode(appMode);
                if(opCode==Integer.valueOf(mToggleState)){
                    Log.i("AppMode","You Already in "+mToggleState);
                }
                REST_MODE=false;
                PreferenceConnector.writeBoolean(getActivity(),"restMode",REST_MODE);
                PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", true);
                sendOperationStatus();
                // reverse operation mode

            }


        } else if (mSendType.equals(getActivity().getString(R.string.wap))) {
            if (tgWap.isChecked()) {
                smsModeOperation = "WAPMODEON";
                REST_MODE=false;
                PreferenceConnector.writeBoolean(getActivity(),"restMode",REST_MODE);
                sendOperationStatus();
                // same mode
            } else if (!tgSms.isChecked() && !tgVoiceCall.isChecked() && !tgWifi.isChecked() && !tgWap.isChecked() && !tgWps.isChecked()) {
                smsModeOperation = getReverseMode(appMode);
                if(opCode==Integer.valueOf(mToggleState)){
                    Log.i("AppMode","You Already in "+mToggleState);
                }
                REST_MODE=false;
                PreferenceConnector.writeBoolean(getActivity(),"restMode",REST_MODE);
                PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", true);
                sendOperationStatus();
                // reverse operation mode

            }


        } else if (mSendType.equals(getActivity().getString(R.string.wps))) {

            if (tgWps.isChecked()) {
                smsModeOperation = "WPSON";
                REST_MODE=false;
                PreferenceConnector.writeBoolean(getActivity(),"restMode",REST_MODE);
                sendOperationStatus();

                // same mode
            } else if (!tgSms.isChecked() && !tgVoiceCall.isChecked() && !tgWifi.isChecked() && !tgWap.isChecked() && !tgWps.isChecked()) {
                smsModeOperation = getReverseMode(appMode);
                if(opCode==Integer.valueOf(mToggleState)){
                    Log.i("AppMode","You Already in "+mToggleState);
                }
                REST_MODE=false;
                PreferenceConnector.writeBoolean(getActivity(),"restMode",REST_MODE);
                PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", true);
                sendOperationStatus();
                // reverse operation mode

            }

        }

    }
    /**
     * Numeric operation mode last reported by the server, or set locally for an offline WPS
     * change. sendOperationStatus compares it with the code to send.
     */
    int opCode = 0;
    /**
     * Online, it records the code being sent and starts GetModeOfOperation. Offline, only a WPS
     * change is saved locally and every other change shows a network error.
     */
    private void sendOperationStatus() {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            // GPRS and SMS-application sends store their code in mGprsMode or mSmsAppMode before
            // the reply arrives.
            if (mSendType.equals(getActivity().getString(R.string.gprs))) {
                mGprsMode = mToggleCurrentState = mToggleGprsState;
                new GetModeOfOperation().execute(mToggleCurrentState, mUserDeviceId);
            } else if (mSendType.equals(getActivity().getString(R.string.SMS_Application_Mode))) {
                mSmsAppMode = mToggleSmsAppState;
                mToggleCurrentState = mSmsAppMode;
                new GetModeOfOperation().execute(mToggleCurrentState, mUserDeviceId);
            } else if (mSendType.equals("view") || mSendType.equals("wifireset")) {
                new GetModeOfOperation().execute(mToggleCurrentState, mUserDeviceId);
            }
            else {
                // The mode is written to mModeOfOperation before the reply. The request is skipped
                // only when no toggle is checked and the code equals opCode. Example: all
                // unchecked, code "0", opCode 0 → nothing is sent; opCode 3 → "0" is sent with the
                // reverse command.
                mModeOfOperation = mToggleCurrentState = mToggleState;
                Log.i("opCode", "You Already in " +opCode );
                if(tgSms.isChecked() || tgVoiceCall.isChecked() || tgWifi.isChecked() || tgWap.isChecked() || tgWps.isChecked()) {
                    new GetModeOfOperation().execute(mToggleCurrentState, mUserDeviceId);
                }
                else if(opCode==Integer.valueOf(mToggleCurrentState)){
                    Log.i("AppMode","You Already in "+mToggleCurrentState);
                }
                else {
                    new GetModeOfOperation().execute(mToggleCurrentState, mUserDeviceId);
                }
            }
        } else {
            // Offline WPS change: opCode becomes 2 when tgWps is checked and 0 otherwise, and the
            // pending mode is saved to the database with the offline flag.
            if(mSendType.equals(getActivity().getString(R.string.wps))){
                if(tgWps.isChecked()){
                    opCode=2;
                }else {
                    opCode=0;
                }
                DataBaseHelper.updateControllerWps(getActivity(), mUserId,mUserDeviceId,mChangeState, "OPERATION_MODE",isInternetPresent);
            }else {
                new AlertDialogView(getActivity(),getString(R.string.warning),getString(R.string.networkConnectionError)).show();
            }


        }
    }


    /**
     * Maps a mode display string to that mode's OFF command. A string that matches none of the
     * five returns "".
     */
    private String getReverseMode(String appMode) {
        String reverseMode = "";
        if (appMode.equals(getActivity().getString(R.string.sms))) {
            reverseMode = "SMSOF";
        } else if (appMode.equals(getActivity().getString(R.string.voicecall))) {
            reverseMode = "CALOF";
        } else if (appMode.equals(getActivity().getString(R.string.wps))) {
            reverseMode = "WPSOF";
        } else if (appMode.equals(getActivity().getString(R.string.wap))) {
            reverseMode = "WAPMODEOF";
        } else if (appMode.equals(getActivity().getString(R.string.wifi))) {
            reverseMode = "WIFIOF";
        }


        return reverseMode;
    }


    /**
     * Opens the replace dialog only after the user confirms the warning.
     */
    private void replaceConfirmation() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                popupQrCode();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        builder.message(getResources().getString(R.string.replace_warning))
                .positiveAction("OK")
                .negativeAction("CANCEL");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Replace dialog. OK stays disabled until DeviceTrace returns 200 for the entered device code.
     * The SIM field is prefilled with the current number. Confirming leads to conformationMessage
     * with "OldNumber" when the number is unchanged and "NewNumber" when it differs.
     */
    private void popupQrCode() {
        dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_qrcode);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

        // getDeviceTraceDetails re-enables this OK text through the static tvOk.
        tvOk = (TextView) dialog.findViewById(R.id.ok);
        tvOk.setEnabled(false);
        tvOk.setAlpha(.6f);
        final Spinner spinCountryCode = (Spinner) dialog.findViewById(R.id.spinner_country);
        // This local etCountryCode is the dialog's own field and hides the form's static field of
        // the same name inside this method.
        final EditText etCountryCode = (EditText) dialog.findViewById(R.id.et_country_code);
        etQrcode = (EditText) dialog.findViewById(R.id.et_device_id);
        etSimNumber = (EditText) dialog.findViewById(R.id.et_createaccount_mobile_number);
        etSimNumber.setText(etControllerSimNubmber.getText().toString());
        final ImageView imgSimNumberClear = (ImageView) dialog.findViewById(R.id.img_clear_mobilenumber);
        ImageView qrScannerView=(ImageView)dialog.findViewById(R.id.iv_qr_scanner);
        ImageView verifyView = (ImageView)dialog.findViewById(R.id.iv_verify);
        imgSimNumberClear.setVisibility(View.GONE);
        qrScannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonMethods.keyboardDisable(getActivity(), v);
                startQRCodeScan();
            }
        });

        // Verify needs a non-empty device code and network, then looks the code up with
        // DeviceTrace.
        verifyView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mCommonMethods.keyboardDisable(getActivity(), v);
                isInternetPresent=mConnectionDetector.isConnectingToInternet();
                if(isInternetPresent){
                    mTraceCode = etQrcode.getText().toString();
                    if(mTraceCode.equals("")){
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.add_unit_page_warning_dealer_device_id)).show();
                    }
                    else {
                        new DeviceTrace().execute();
                    }
                }else {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                }

            }
        });
        etCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputMethodManager.hideSoftInputFromWindow(ViewControllerCustomer.rlControllerCustomer.getWindowToken(), 0);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        spinCountryCode.performClick();
                    }
                }, 100);
            }
        });

        // cancel
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        //ok
        tvOk.setOnClickListener(new View.OnClickListener() {

            // Checks in order: both fields empty, number invalid for sCountryCode, SIM empty, code
            // empty. Only after all pass does it compare with the form's number.
            @Override
            public void onClick(View v) {
                if (etQrcode.getText().toString().equals("") && etSimNumber.getText().toString().equals("")) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.warning_mandatory)).show();
                } else if (!mCommonMethods.validateUsing_libphonenumber(sCountryCode, etSimNumber.getText().toString().trim())) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.create_account_warning_invalidNumber)).show();
                } else if (etSimNumber.getText().toString().equals("")) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.add_unit_page_warning_controller_sim_number)).show();
                } else if (etQrcode.getText().toString().equals("")) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.add_unit_page_warning_dealer_device_id)).show();
                } else if (etSimNumber.getText().toString().equals(etControllerSimNubmber.getText().toString())) {
                    // Unchanged number: conformationMessage skips SIM verification and waits for
                    // the code directly. For example, "9876543210" in both fields gives
                    // "OldNumber".
                    mSimNumber = "OldNumber";
                    simNumber = etSimNumber.getText().toString();
                    conformationMessage(etQrcode.getText().toString(), etSimNumber.getText().toString().trim());
                } else {
                    mSimNumber = "NewNumber";
                    simNumber = etSimNumber.getText().toString();
                    conformationMessage(etQrcode.getText().toString(), etSimNumber.getText().toString().trim());
                }

            }
        });

        imgSimNumberClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etSimNumber.setText("");
            }
        });

        etSimNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (etSimNumber.getText().toString().length() > 0) {
                        imgSimNumberClear.setVisibility(View.VISIBLE);
                    } else {
                        imgSimNumberClear.setVisibility(View.GONE);
                    }
                } else {
                    imgSimNumberClear.setVisibility(View.GONE);
                }

            }
        });
        etSimNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.i("info", "text change Listner");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Log.i("info", "text change Listner");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etSimNumber.getText().length() > 0) {
                    imgSimNumberClear.setVisibility(View.VISIBLE);
                } else {
                    imgSimNumberClear.setVisibility(View.GONE);
                }
            }
        });

        // Uses the same country list as the form, but writes sCountryCode, which validates the
        // dialog's number, instead of mCountryCode.
        CoutryAdapter adapterCoutryCode = new CoutryAdapter(getActivity(), R.layout.list_item_country, alCountry);
        spinCountryCode.setAdapter(adapterCoutryCode);
        spinCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String countryCode = alCountry.get(position).getmCountryCode();
                if (position != 0) {
                    etCountryCode.setText("+" + countryCode);
                    sCountryCode = countryCode;
                    mGlobalData.setCountryCode(position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i("info", "parent");
            }
        });

        try {
            // Selecting the fixed position 107 runs the listener, so sCountryCode has a value
            // before the user picks anything.
            spinCountryCode.setSelection(107);
        } catch (NullPointerException e) {
            Log.i("info", e.getMessage());
        }
    }

    /**
     * Scans QR codes only, with the back camera, autofocus and a beep, then puts the result into
     * the replace dialog's code field.
     */
    private void startQRCodeScan() {

        new MaterialBarcodeScannerBuilder().withActivity(getActivity())
                .withEnableAutoFocus(true)
                .withBleepEnabled(true)
                .withBackfacingCamera()
                .withCenterTracker()
                .withOnlyQRCodeScanning()
                .withTrackerColor(Color.GREEN)
                .withText("Scanning...")
                .withResultListener(new MaterialBarcodeScanner.OnResultListener() {
                    @Override
                    public void onResult(Barcode barcode) {
                        mBarcodeResult = barcode;
                        // Keeps the typed text when the scan matches it and replaces it otherwise;
                        // mTraceCode is updated either way.
                        if (barcode.rawValue.equals(etQrcode.getText().toString())) {
                            mTraceCode = etQrcode.getText().toString();
                        } else {
                            etQrcode.setText(barcode.rawValue);
                            mTraceCode = etQrcode.getText().toString();
                        }
                    }
                }).build().startScan();

    }

    /**
     * Saves the last scan so setBarcode can restore it after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BARCODE_KEY, mBarcodeResult);
        super.onSaveInstanceState(outState);
    }

    /**
     * A missing bundle or barcode leaves mBarcodeResult unchanged.
     */
    private void setBarcode(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            Barcode barcode = savedInstanceState.getParcelable(BARCODE_KEY);
            if (barcode != null) {
                mBarcodeResult = barcode;
            }
        }
    }

    /**
     * Asks the user to confirm replacing mDeviceId with qrCode. OK closes the replace dialog,
     * marks the replace flow and shows progress.
     */
    private void conformationMessage(final String qrCode, final String simNumber) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                dialog.dismiss();
                isActiveEditSimCode = true;
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

                // New number: it is verified first. getSimVerificationDetails then sets
                // "OldNumber", so after the code arrives ReplaceController runs instead of the
                // update.
                if (mSimNumber.equals("NewNumber")) {
                    QRCODE = qrCode;

                    new SIMVerification().execute(simNumber);

                } else {
                    // Unchanged number: msgCode is cleared before polling, so only a code stored
                    // after this point counts.
                    PreferenceConnector.writeString(getActivity(),"msgCode","");
                    PreferenceConnector.writeString(getActivity(),"controllerSimNumber",mControllerSIMNumber);
                    PreferenceConnector.readString(getActivity(),"mobileNumber","");
                    CheckSMSRececived();

                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {

                super.onNegativeActionClicked(fragment);
            }
        };

        builder.message(getResources().getString(R.string.replaceController) + " " + mDeviceId + " " + getResources().getString(R.string.replaceConformation) + " " + qrCode + " " + getResources().getString(R.string.replaceConform))
                .positiveAction("OK")
                .negativeAction("CANCEL");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Checks name, country code, SIM number, then number validity against mCountryCode, stopping
     * at the first failure with a warning. A valid form stores the trimmed name in mControllerName
     * and asks for confirmation when online.
     */
    private void inputValidation() {      //Input Validation
        if (etControllerName.length() == 0) {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.add_unit_page_warning_name_of_the_controller)).show();

        } else if (etCountryCode.getText().toString().trim().length() == 0) {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.create_account_warning_selectcountry_code)).show();

        } else if (etControllerSimNubmber.length() == 0) {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.add_unit_page_warning_controller_sim_number)).show();

        } else if (!mCommonMethods.validateUsing_libphonenumber(mCountryCode, etControllerSimNubmber.getText().toString().trim())) {

            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.create_account_warning_invalidNumber)).show();
        } else {
            mControllerName = etControllerName.getText().toString().trim();
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                updateConfirmation();
            } else {
                new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
            }

        }

    }

    /**
     * On OK it shows progress and takes QRCODE from the displayed device id. An unchanged SIM
     * number goes straight to the update; a changed number is verified first, waits for the code,
     * then updates.
     */
    public void updateConfirmation() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                isActiveEditSimCode = false;
                QRCODE = tvQrCode.getText().toString();
                // Compares with the number loaded from the record, so only edits to the SIM field
                // trigger SIM verification.
                if (mControllerSIMNumber.equals(etControllerSimNubmber.getText().toString().trim())) {
                    new SMSVerification().execute(etControllerSimNubmber.getText().toString().trim());
                } else {
                    new SIMVerification().execute(etControllerSimNubmber.getText().toString().trim());
                }

            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {

                super.onNegativeActionClicked(fragment);
            }
        };

        builder.message(getResources().getString(R.string.controllerUpdate_message))
                .positiveAction("OK")
                .negativeAction("CANCEL");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * OK starts the server delete. getContonllerDeleteDetails then deletes the local copy and
     * reports success.
     */
    private void deleteConfirmation() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                new deleteControllerValues().execute(mUserDeviceId);

            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        builder.message(getResources().getString(R.string.controllerdelete_message))
                .positiveAction("OK")
                .negativeAction("CANCEL");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Sends a DND change over the channel named by the stored "operationMode" preference, which
     * defaults to the SMS string. SMS mode calls GetDNDStatus directly. WAP and WPS first send the
     * command over WifiSocket and, on a 200 reply, call GetDNDStatus. Voice-call mode sends no
     * request and hands the SIM number to voiceCallOperationMode.
     */
    private void getToggleStatus(String toggleValue) {
        String mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
        Log.i("mOperationMode=", mOperationMode);

        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        // The progress dialog is shown before the mode check; any other stored mode string matches
        // no inner branch and starts no request.
        if (!mOperationMode.equals(getString(R.string.voicecall))) {
            if (isInternetPresent) {
                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
                    if (toggleValue.equals("1")) {
                        smsDNDCode = " DNDSMS,0,1";

                    } else {
                        smsDNDCode = " DNDSMS,0,0";

                    }
                    new GetDNDStatus().execute(toggleValue, mUserDeviceId);

                } else if (mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))) {
                    // params: the socket command text, then the toggle value that SendSocketData
                    // passes on to GetDNDStatus.
                    if (toggleValue.equals("1")) {
                        new SendSocketData().execute(" DNDSMS,0,1", toggleValue);

                    } else {
                        new SendSocketData().execute(" DNDSMS,0,0", toggleValue);
                    }
                }

            } else {
                new AlertDialogView(getActivity(), getActivity().getResources().getString(R.string.warning), getActivity().getResources().getString(R.string.networkConnectionError)).show();

            }
        } else {

            // Voice-call mode goes through voiceCallOperationMode with the controller's number and
            // does not change onOffStatus back.
            mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSIMNumber);
        }

    }

    /**
     * Routes each reply by the current API_TYPE. For example, GetDNDStatus sets 5, so its reply
     * reaches getOnOffStatus. SendSocketData sets no type, because it parses its own reply.
     */
    @Override
    public void callbackReturn(String result) {
        switch (API_TYPE) {
            case API_GET_CONTROLLER_DETAILS:
                getControllerDetails(result);
                break;
            case API_SIM_VERIFICATION:
                getSimVerificationDetails(result);
                break;
            case API_SMS_VERIFICATION:
                getSmsVerificationDetails(result);
                break;
            case API_CONTROLLER_DELETE:
                getContonllerDeleteDetails(result);
                break;
            case API_DND_STATUS:
                getOnOffStatus(result);
                break;
            case API_DEVICE_TRACE:
                getDeviceTraceDetails(result);
                break;
            case API_DEVICE_REPLACE:
                getReplaceDetails(result);
                break;
            case API_OPERATION_MODE_STATUS:
                getOperationStatus(result);
                break;
            default:
                break;
        }

    }

    /**
     * Replace reply. On 200 it shows the device id and number, sets "controllerRefresh" and shows
     * the success dialog tagged "viewController". Any other code or a JSON error shows a warning.
     */
    private void getReplaceDetails(String result) {
        mProgressDialog.dismiss();
        StartApplication mStartApp = new StartApplication();
        try {
            JSONObject jObject = new JSONObject(result);
            int code = jObject.getInt(mStartApp.code);
            String message = jObject.getString(mStartApp.message);
            if (code == 200) {
                tvQrCode.setText(mDeviceId);
                etControllerSimNubmber.setText(mControllerSIMNumber);
                // Tells the other screens to reload their controller data.
                PreferenceConnector.writeBoolean(getActivity(), "controllerRefresh", true);
                new AlertDialogView(getActivity(), getString(R.string.success), message, "viewController").show();
            } else if (code == 502) {

                new AlertDialogView(getActivity(), getActivity().getResources().getString(R.string.warning), message).show();
            } else {
                new AlertDialogView(getActivity(), getActivity().getResources().getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            new AlertDialogView(getActivity(), getActivity().getResources().getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * Parses the details reply. On 200 it saves connection settings and mode preferences, updates
     * the local copy when online, stores one map in mControllerList and fills the group spinner,
     * then calls setData. Code 502, any other code and a JSON error all hide the panel and show a
     * message.
     */
    private void getControllerDetails(String result) {
        mProgressDialog.dismiss();
        StartApplication mStartApp = new StartApplication();
        try {
            JSONObject jObject = new JSONObject(result);
            int code = jObject.getInt(mStartApp.code);
            String message = jObject.getString(mStartApp.message);
            // alGroup is reset before the code check, so an error reply leaves the group spinner's
            // listener with an empty list.
            alGroup =new ArrayList<Group>();
            if (code == 200) {
                tvEmptytxt.setVisibility(View.GONE);
                flViewController.setVisibility(View.VISIBLE);
                mControllerList.clear();
                String data = jObject.getString(mStartApp.data);
                JSONObject jdata = new JSONObject(data);
                HashMap<String, String> hsh = new HashMap<String, String>();
                JSONObject jgetControllerDetails = jdata.getJSONObject(mStartApp.controllerDetails);
                //controllerrecord
                String simNumber = jgetControllerDetails.getString(mStartApp.simNumber);
                String deviceName = jgetControllerDetails.getString(mStartApp.deviceName);
                String mobileCountryCode = jgetControllerDetails.getString(mStartApp.mobileCountryCode);
                String dealerId = jgetControllerDetails.getString(mStartApp.serviceDealerId);
                String manualStatus = jgetControllerDetails.getString(mStartApp.manualStatus);
                String dndStatus = jgetControllerDetails.getString(mStartApp.dndStatus);
                String dealerName = jgetControllerDetails.getString(mStartApp.serviceDealerName);
                String dealerNumber = jgetControllerDetails.getString(mStartApp.serviceDealerMobileNumber);
                String deviceId = jgetControllerDetails.getString(mStartApp.deviceId);
                String productDesc = jgetControllerDetails.getString(mStartApp.productDesc);
                String dateOfManufacture = jgetControllerDetails.getString(mStartApp.dateOfManufacture);
                String modelName = jgetControllerDetails.getString(mStartApp.modelName);
                String productId = jgetControllerDetails.getString(mStartApp.productId);
                String categoryName = jgetControllerDetails.getString(mStartApp.categoryName);
                String operationMode = jgetControllerDetails.getString(mStartApp.operationMode);

                String groupName = jgetControllerDetails.getString(mStartApp.groupName);
                String groupDealerId = jgetControllerDetails.getString(mStartApp.dealerId);
                int groupId = jgetControllerDetails.getInt(mStartApp.groupId);
                String userDeviceId = jgetControllerDetails.getString(mStartApp.userDeviceId);

                String userId = jgetControllerDetails.getString(mStartApp.userId);
                String gprsMode = jgetControllerDetails.getString(mStartApp.gprsMode);

                cctvStatusFlag = jgetControllerDetails.getInt(mStartApp.cctvStatusFlag);
                cctvPackage = jgetControllerDetails.getString(mStartApp.mobCctv);
                String wapIp= jgetControllerDetails.getString(mStartApp.wapIp);
                String wapPort = jgetControllerDetails.getString(mStartApp.wapPort);
                String wpsIp = jgetControllerDetails.getString(mStartApp.wpsIp);
                String wpsPort = jgetControllerDetails.getString(mStartApp.wpsPort);
                String appSmsMode = jgetControllerDetails.getString(mStartApp.appSmsMode);

                // WAP and WPS socket addresses are saved for later socket sends.
                PreferenceConnector.writeString(getActivity(),"wapIp",wapIp);
                PreferenceConnector.writeString(getActivity(),"wapPort",wapPort);
                PreferenceConnector.writeString(getActivity(),"wpsIp",wpsIp);
                PreferenceConnector.writeString(getActivity(),"wpsPort",wpsPort);



                // Shared and customer views store the owner's user id as "shareUserId"; owned
                // controllers store "0".
                if (own.equals("SHARE")) {
                    PreferenceConnector.writeString(getActivity(), "shareUserId", userId);
                } else if (own.equals("CUSTOMER")) {
                    PreferenceConnector.writeString(getActivity(), "shareUserId", userId);
                } else {
                    PreferenceConnector.writeString(getActivity(), "shareUserId", "0");
                }
                // operationMode must be numeric here, because Integer.valueOf parses it into
                // opCode.
                opCode = Integer.valueOf(operationMode);
                // Maps the mode code to preferences. For example, "9" stores the SMS string as
                // operationMode with restMode true and sets mWifiMode to the wifi string. "0"
                // stores the voice-call string with operationActionMode true and leaves mWifiMode
                // as it was.
                switch (operationMode) {
                    case "0":
                        PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.voicecall));
                        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "restMode", false);
                        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", true);
                        break;
                    case "1":
                        PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.sms));
                        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "restMode", false);
                        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", false);
                        mWifiMode = getActivity().getString(R.string.sms);
                        break;
                    case "2":
                        PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.wps));
                        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "restMode", false);
                        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", false);
                        mWifiMode = getActivity().getString(R.string.wps);
                        break;
                    case "3":
                        PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.wap));
                        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "restMode", false);
                        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", false);
                        mWifiMode = getActivity().getString(R.string.wap);
                        break;
                    case "4":
                        PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.voicecall));
                        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "restMode", false);
                        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", false);
                        mWifiMode = getActivity().getString(R.string.voicecall);
                        break;
                    case "9":
                        PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.sms));
                        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "restMode", true);
                        PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", false);
                        mWifiMode = getActivity().getString(R.string.wifi);
                        break;
                }

                // Keeps the current product id for ReplaceController before a device trace
                // replaces mProductId.
                oldProduct = jgetControllerDetails.getString(mStartApp.productId);
                mUserName = jgetControllerDetails.getString(mStartApp.customerName);
                mUserMobileNumber = jgetControllerDetails.getString(mStartApp.cutomerNumber);
                mUserDeviceId = jgetControllerDetails.getString(mStartApp.userDeviceId);
                mDeviceId = jgetControllerDetails.getString(mStartApp.deviceId);
                // The local copy is refreshed only from online replies; an offline reply was read
                // from that copy.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateControllerDetails(getActivity(), userId, mUserDeviceId, groupId, groupDealerId, mobileCountryCode, simNumber, deviceId, deviceName,
                            groupName, operationMode, modelName, dateOfManufacture, dealerName, dealerNumber, manualStatus, dndStatus, gprsMode, cctvPackage, cctvStatusFlag,wapIp,wapPort,wpsIp,wpsPort,appSmsMode,productId);

                }


                hsh.put("simNumber", simNumber);
                hsh.put("deviceName", deviceName);
                hsh.put("mobileCountryCode", mobileCountryCode);
                hsh.put("dealerId", dealerId);
                hsh.put("manualStatus", manualStatus);
                hsh.put("dndStatus", dndStatus);
                hsh.put("dealerName", dealerName);
                hsh.put("dealerNumber", dealerNumber);
                hsh.put("deviceId", deviceId);
                hsh.put("productDesc", productDesc);
                hsh.put("dateOfManufacture", dateOfManufacture);
                hsh.put("modelName", modelName);
                hsh.put("productId", productId);
                // Stores the logged-in user's id, not the userId from the reply.
                hsh.put("userId", mUserId);
                hsh.put("categoryName", categoryName);
                hsh.put("operationMode", operationMode);
                hsh.put("gprsMode", gprsMode);
                hsh.put("smsAppmode", appSmsMode);
                hsh.put("groupName", groupName);
                hsh.put("groupId", String.valueOf(groupId));
                hsh.put("userDeviceId",userDeviceId);
                hsh.put("cctvStatusFlag", String.valueOf(cctvStatusFlag));
                mControllerList.add(hsh);
                PreferenceConnector.writeString(getActivity(),"controllerId",mUserDeviceId);
                //group Details
                if (own.equals("SHARE")) {
                    // Shared and customer views show the record's group name and id without
                    // loading a group list.
                    etGroupName.setText(jgetControllerDetails.getString(mStartApp.groupName));
                    mGroupId = Integer.valueOf(jgetControllerDetails.getString(mStartApp.groupId));
                } else if (own.equals("CUSTOMER")) {
                    etGroupName.setText(jgetControllerDetails.getString(mStartApp.groupName));
                    mGroupId = Integer.valueOf(jgetControllerDetails.getString(mStartApp.groupId));
                } else {
                    // Owned controllers get their group list from groupDetails; an empty array
                    // leaves alGroup empty.
                    JSONArray jgroupDetails = jdata.getJSONArray(mStartApp.groupDetails);
                    if (jgroupDetails.length() > 0) {
                        alGroup = new ArrayList<Group>();
                        for (int j = 0; j < jgroupDetails.length(); j++) {
                            JSONObject grpItem = jgroupDetails.getJSONObject(j);
                            int __userGroupId = grpItem.getInt(mStartApp.userGroupId);
                            int __userId = grpItem.getInt(mStartApp.userId);
                            String __groupName = grpItem.getString(mStartApp.groupName);
                            alGroup.add(new Group(__userGroupId, __userId, __groupName));
                        }
                    }
                    GroupAdapter adapterGroupName = new GroupAdapter(getActivity(), R.layout.list_item_groups, alGroup);
                    spGroup.setAdapter(adapterGroupName);

                    try {
                        for (int m = 0; m < alGroup.size(); m++) {

                            if (alGroup.get(m).getmGroupName().trim().toLowerCase().equals("AGRI FARM")) {
                                spGroup.setSelection(m);
                                etGroupName.setText(alGroup.get(m).getmGroupName());
                            }
                        }
                    } catch (NullPointerException e) {
                        Log.i("info", e.getMessage());
                    }

                }

                // Picking a group updates mGroupId and the shown name and stores the position in
                // GlobalData. The isActiveEditGroupName flag set by setData puts the saved name
                // back once.
                spGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        String groupName = alGroup.get(position).getmGroupName();
                        mGroupId = alGroup.get(position).getmUserGroupId();
                        etGroupName.setText(groupName);
                        etGroupName.setText(groupName);
                        mGroupName = groupName;
                        mGlobalData.setGroupName(position);
                        if (isActiveEditGroupName) {
                            System.out.println("mGroupName=" + mGroupName);
                            etGroupName.setText(mGroupName.toString());
                            isActiveEditGroupName = false;
                        }


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        Log.i("info", "parent");
                    }
                });
                // setData fills the form from mControllerList, which at this point holds only the
                // map just built.
                setData(mControllerList);
                // The service request icon in the host screen is enabled only when the controller
                // has a name.
                ViewControllerCustomer.ivServiceReq.setEnabled(true);
                if(mControllerName.equals("")){
                    ViewControllerCustomer.ivServiceReq.setEnabled(false);
                }

                // Offline, the host's edit icon is disabled, while the WPS toggle and send icon
                // stay usable, because sendOperationStatus can save a WPS change locally.
                isInternetPresent=mConnectionDetector.isConnectingToInternet();
                    if(!isInternetPresent){
                        ViewControllerCustomer.ivEdit.setEnabled(false);
                        tgWps.setEnabled(true);
                        ivWps.setEnabled(true);

                }
            } else if (code == 502) {
                // An error reply hides the panel and shows the server's message in its place.
                ViewControllerCustomer.ivServiceReq.setEnabled(false);
                tvEmptytxt.setVisibility(View.VISIBLE);
                tvEmptytxt.setText(message);
                flViewController.setVisibility(View.GONE);
            } else {
                ViewControllerCustomer.ivServiceReq.setEnabled(false);
                tvEmptytxt.setVisibility(View.VISIBLE);
                tvEmptytxt.setText(message);
                flViewController.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // Marks the controller inactive. The panel shows the parse error when online, or the
            // network error when offline, for example when the local copy held no valid record.
            PreferenceConnector.writeBoolean(getActivity(),"controllerActive",false);
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                ViewControllerCustomer.ivServiceReq.setEnabled(false);
                tvEmptytxt.setVisibility(View.VISIBLE);
                tvEmptytxt.setText(e.getMessage());
                flViewController.setVisibility(View.GONE);
            }else {
                ViewControllerCustomer.ivServiceReq.setEnabled(false);
                tvEmptytxt.setVisibility(View.VISIBLE);
                tvEmptytxt.setText(getResources().getString(R.string.networkConnectionError));
                flViewController.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Copies the first record into the fields and the form, then sets the mode toggles and
     * preferences. It enables or disables the command controls depending on the SIM number and
     * isEdit, and finally selects the saved group and country. An empty list shows the no-details
     * message instead.
     */
    private void setData(ArrayList<HashMap<String, String>> mControllerList) {
        if (mControllerList.size() > 0) {

            String userId = mControllerList.get(0).get("userId");
            mDeviceId = mControllerList.get(0).get("deviceId");
            mGroupName = mControllerList.get(0).get("groupName");
            mControllerName = mControllerList.get(0).get("deviceName");
            mCountryCode = mControllerList.get(0).get("mobileCountryCode");
            mControllerSIMNumber= mControllerList.get(0).get("simNumber");
            mModeOfOperation = mControllerList.get(0).get("operationMode");
            mGprsMode = mControllerList.get(0).get("gprsMode");
            mSmsAppMode = mControllerList.get(0).get("smsAppmode");
            mModelName = mControllerList.get(0).get("modelName");
            mToggleStatus = mControllerList.get(0).get("dndStatus");
            mManufacturingDate = mControllerList.get(0).get("dateOfManufacture");

            mDealerName = mControllerList.get(0).get("dealerName");
            mDealerNumber = mControllerList.get(0).get("dealerNumber");
            mProductId  = mControllerList.get(0).get("productId");
            mDealerId   = mControllerList.get(0).get("dealerId");
            // groupId and cctvStatusFlag must be numeric strings here.
            mGroupId = Integer.valueOf(mControllerList.get(0).get("groupId"));
            cctvStatusFlag = Integer.valueOf(mControllerList.get(0).get("cctvStatusFlag"));
            // Saved for getObjectCreation and the replace and SIM-verification flows, which
            // compare against it.
            PreferenceConnector.writeString(getActivity(),"controllerSimNumber",mControllerSIMNumber);
            mToggleCurrentState = mModeOfOperation;
            tvQrCode.setText(mDeviceId);
            tvModelName.setText(mModelName);
            tvManufacturingDate.setText(mManufacturingDate);
            tvDealerName.setText(mDealerName);
            tvDealerNumber.setText(mDealerNumber);
            etGroupName.setText(mGroupName);
            etControllerName.setText(mControllerName);
            etControllerSimNubmber.setText(mControllerSIMNumber);
            // Checks the toggle for the loaded mode and writes the matching preferences. "0"
            // checks no toggle.
            switch (mModeOfOperation) {
                case "0":
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.voicecall));
                    PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", true);
                    break;
                case "1":
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.sms));
                    tgSms.setChecked(true);
                    mWifiMode = getActivity().getString(R.string.sms);
                    break;
                case "2":
                    tgWps.setChecked(true);
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.wps));
                    mWifiMode = getActivity().getString(R.string.wps);
                    break;
                case "3":
                    tgWap.setChecked(true);
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.wap));
                    mWifiMode = getActivity().getString(R.string.wap);
                    break;
                case "4":
                    tgVoiceCall.setChecked(true);
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.voicecall));
                    PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", false);
                    mWifiMode = getActivity().getString(R.string.voicecall);
                    break;
                case "9":
                    tgWifi.setChecked(true);
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.sms));
                    mWifiMode = getActivity().getString(R.string.wifi);
                    break;

            }

            // Only "5" and "6" set the GPRS toggle; other values leave it and mChangeGprsState
            // unchanged.
            if (mGprsMode.equals("5")) {
                tgGprs.setChecked(false);
                mChangeGprsState = mGprsMode;
            } else if (mGprsMode.equals("6")) {
                tgGprs.setChecked(true);
                mChangeGprsState = mGprsMode;
            }

            // Only "7" and "8" set the SMS-application toggle; other values leave it unchanged.
            if (mSmsAppMode.equals("7")) {
                tgSmsApp.setChecked(false);
                mToggleSmsAppChangeState = mSmsAppMode;
            } else if (mSmsAppMode.equals("8")) {
                tgSmsApp.setChecked(true);
                mToggleSmsAppChangeState = mSmsAppMode;
            }
            // DND toggle is checked only for status "1".
            if (mToggleStatus.equals("1")) {
                tgOnOff.setChecked(true);
            } else {
                tgOnOff.setChecked(false);
            }

            // With no SIM number the controller is marked inactive. Settings, replace, the DND
            // toggle and every mode control are disabled.
            if(etControllerSimNubmber.getText().toString().equals("")){
                PreferenceConnector.writeBoolean(getActivity(),"controllerActive",false);
                tgOnOff.setEnabled(false);
                ViewControllerCustomer.ivSettings.setEnabled(false);
                btnReplace.setEnabled(false);
                btnReplace.setAlpha(.6f);
                ivWifiReset.setEnabled(false);
                ivGprs.setEnabled(false);
                ivSms.setEnabled(false);
                ivVoiceCall.setEnabled(false);
                ivWifi.setEnabled(false);
                ivWap.setEnabled(false);
                ivWps.setEnabled(false);
                ivSmsApp.setEnabled(false);
                tgGprs.setEnabled(false);
                tgSms.setEnabled(false);
                tgVoiceCall.setEnabled(false);
                tgWifi.setEnabled(false);
                tgWap.setEnabled(false);
                tgWps.setEnabled(false);
                tgSmsApp.setEnabled(false);

            }else {
                // With a SIM number, replace is allowed and the controller is marked active.
                // Command controls follow isEdit, so a reload during editing keeps them usable.
                btnReplace.setEnabled(true);
                btnReplace.setAlpha(1f);
                PreferenceConnector.writeBoolean(getActivity(),"controllerActive",true);
                if(isEdit){
                    tgOnOff.setEnabled(true);
                    ivWifiReset.setEnabled(true);
                    ivGprs.setEnabled(true);
                    ivSms.setEnabled(true);
                    ivVoiceCall.setEnabled(true);
                    ivWifi.setEnabled(true);
                    ivSmsApp.setEnabled(true);
                    ivWap.setEnabled(true);
                    ivWps.setEnabled(true);
                    tgGprs.setEnabled(true);
                    tgSms.setEnabled(true);
                    tgVoiceCall.setEnabled(true);
                    tgWifi.setEnabled(true);
                    tgWap.setEnabled(true);
                    tgWps.setEnabled(true);
                    tgSmsApp.setEnabled(true);
                }else {
                    tgOnOff.setEnabled(false);
                    ivWifiReset.setEnabled(false);
                    ivGprs.setEnabled(false);
                    ivSms.setEnabled(false);
                    ivVoiceCall.setEnabled(false);
                    ivWifi.setEnabled(false);
                    ivWap.setEnabled(false);
                    ivWps.setEnabled(false);
                    ivSmsApp.setEnabled(false);
                    tgGprs.setEnabled(false);
                    tgSms.setEnabled(false);
                    tgVoiceCall.setEnabled(false);
                    tgWifi.setEnabled(false);
                    tgWap.setEnabled(false);
                    tgWps.setEnabled(false);
                    tgSmsApp.setEnabled(false);
                }

            }
            // The flags are set before the selections below, so the spinner listeners put back the
            // saved SIM number and group name.
            isActiveEditCountryCode = true;
            isActiveEditOperation = true;
            isActiveEditGroupName = true;
            // When several groups share the name, the last match stays selected.
            for (int l = 0; l < alGroup.size(); l++) {
                if (alGroup.get(l).getmGroupName().trim().equals(mGroupName)) {
                    spGroup.setSelection(l);
                }
            }
            // An empty country code falls back to the fixed position 107; otherwise the last
            // country whose trimmed code matches is selected.
            if(!mCountryCode.equals("")){
                try {
                    for (int s = 0; s < alCountry.size(); s++) {

                        if (alCountry.get(s).getmCountryCode().trim().equals(mCountryCode)) {
                            spCountryCode.setSelection(s);
                        }

                    }
                } catch (NullPointerException n) {
                }
            }else {
                try {
                    spCountryCode.setSelection(107);
                } catch (NullPointerException e) {
                    Log.i("info", e.getMessage());
                }
            }

        }else {
            tvEmptytxt.setVisibility(View.VISIBLE);
            tvEmptytxt.setText(getString(R.string.no_value_for_controllerDetails));
            flViewController.setVisibility(View.GONE);
        }

    }

    /**
     * SIM-verification reply. On 200 the progress dialog stays open and polling for the code
     * starts. The replace flow continues as "OldNumber", leading to ReplaceController; the update
     * flow continues as "NewNumber", leading to SMSVerification. Other codes and JSON errors close
     * the dialog with a warning.
     */
    private void getSimVerificationDetails(String result) {
        mTryAttempt = 0;
        StartApplication mStartApp = new StartApplication();
        try {
            JSONObject jObject = new JSONObject(result);
            int code = jObject.getInt(mStartApp.code);
            String message = jObject.getString(mStartApp.message);
            // msgCode is cleared before polling, so only a code stored after verification ends the
            // wait.
            if (code == 200) {
                if (isActiveEditSimCode) {
                    etSimNumber.getText().toString();
                    mSimNumber = "OldNumber";
                } else {
                    etControllerSimNubmber.getText().toString();
                    mSimNumber = "NewNumber";
                }
                PreferenceConnector.writeString(getActivity(),"msgCode","");
                PreferenceConnector.writeString(getActivity(),"controllerSimNumber",mControllerSIMNumber);
                PreferenceConnector.readString(getActivity(),"mobileNumber","");
                CheckSMSRececived();
            } else if (code == 502) {

                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            }

        } catch (JSONException e) {
            mProgressDialog.dismiss();
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * Checks the "msgCode" preference every 2 s. After 60 empty checks, about 120 s, it shows a
     * communication failure. Once a code is present, the new number comes from the dialog in the
     * replace flow or from the form otherwise, and the matching request is sent.
     */
    private void CheckSMSRececived() {

        mTryAttempt++;
        Log.i("mTryAttempt", "" + mTryAttempt);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                String msg = PreferenceConnector.readString(getActivity().getApplicationContext(),"msgCode","");
                // An empty string means no code has arrived yet.
                if(msg.equals("")){
                    if (mTryAttempt >= 60) {
                        mProgressDialog.dismiss();
                        new AlertDialogView(getActivity(), getString(R.string.warning), "Controller Communication Failed!").show();
                    } else {
                        CheckSMSRececived();
                    }
                }else {
                    // The new number becomes mControllerSIMNumber before either request is sent.
                    if (isActiveEditSimCode) {
                        mControllerSIMNumber = etSimNumber.getText().toString();
                    } else {
                        mControllerSIMNumber = etControllerSimNubmber.getText().toString();
                    }
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    // "NewNumber" updates the controller with the number; anything else replaces
                    // the device.
                    if (isInternetPresent) {
                        if (mSimNumber.equals("NewNumber")) {
                            new SMSVerification().execute(mControllerSIMNumber);
                        } else {
                            new ReplaceController().execute(mControllerSIMNumber);

                        }
                    } else {
                        // Without a network the code cannot be submitted, so the hosting activity
                        // is closed.
                        getActivity().finish();
                    }

                }
            }
        }, 2000);

    }

    /**
     * Device-trace reply. On 200 it stores the replacement's product id and enables the dialog's
     * OK; otherwise it shows a warning and OK stays disabled.
     */
    private void getDeviceTraceDetails(String result) {
        mProgressDialog.dismiss();
        StartApplication mStartApp = new StartApplication();
        try {
            JSONObject jObject = new JSONObject(result);
            int code = jObject.getInt(mStartApp.code);
            String message = jObject.getString(mStartApp.message);
            if (code == 200) {
                String data = jObject.getString(mStartApp.data);
                JSONObject jDeviceTrace = new JSONObject(data);
                // ReplaceController later sends this id as the new product next to oldProduct.
                mProductId = jDeviceTrace.getString(mStartApp.productId);
                   tvOk.setEnabled(true);
                   tvOk.setAlpha(1f);

            } else if (code == 502) {
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            } else {
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            }

        } catch (JSONException e) {
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * Update reply. On 200 it saves the mode named by mSendType as the operation mode, sets
     * "controllerRefresh" and shows the success dialog. A duplicate-name message is replaced by a
     * localized one that includes the typed name.
     */
    private void getSmsVerificationDetails(String result) {
        mProgressDialog.dismiss();
        StartApplication mStartApp = new StartApplication();

        try {
            JSONObject jObject = new JSONObject(result);
            int code = jObject.getInt(mStartApp.code);
            String message = jObject.getString(mStartApp.message);
            if (code == 200) {
                // The wifi send type stores the SMS string as operationMode but the wifi string in
                // mWifiMode, as the details parser does for mode "9".
                if (mSendType.equals(getActivity().getString(R.string.sms))) {
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.sms));
                    mWifiMode = getActivity().getString(R.string.sms);
                } else if (mSendType.equals(getActivity().getString(R.string.voicecall))) {
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.voicecall));
                    PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", false);
                    mWifiMode = getActivity().getString(R.string.voicecall);
                } else if (mSendType.equals(getActivity().getString(R.string.wap))) {
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.wap));
                    mWifiMode = getActivity().getString(R.string.wap);
                } else if (mSendType.equals(getActivity().getString(R.string.wps))) {
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.wps));
                    mWifiMode = getActivity().getString(R.string.wps);
                } else if (mSendType.equals(getActivity().getString(R.string.wifi))) {
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.sms));
                    mWifiMode = getActivity().getString(R.string.wifi);
                }
                // Tells the other screens to reload their controller data.
                PreferenceConnector.writeBoolean(getActivity(), "controllerRefresh", true);

                new AlertDialogView(getActivity(), getString(R.string.success), message, "viewController").show();
            } else if (code == 502) {
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            } else {
                // Matched by exact message text, so any change in the server's wording shows the
                // raw message instead.
                if (message.equals("This Controller name already exists")) {

                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.the_app_name) + etControllerName.getText().toString() + getString(R.string.already_exists_please_enter_different_name)).show();
                } else {
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                }
            }
        } catch (JSONException e) {
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * Delete reply. On 200 the progress dialog stays open until deleteLocalDbController finishes;
     * every failure closes it with a warning.
     */
    private void getContonllerDeleteDetails(String result) {
        StartApplication mStartApp = new StartApplication();
        try {
            JSONObject jObject = new JSONObject(result);
            int code = jObject.getInt(mStartApp.code);
            String message = jObject.getString(mStartApp.message);
            if (code == 200) {
                // The server's message is passed through so it can be shown after the local
                // delete.
                new deleteLocalDbController().execute(message);

            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            }

        } catch (JSONException e) {
            mProgressDialog.dismiss();
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }

    }

    /**
     * DND reply. On 200 the sent status becomes the current one and a toast names the controller.
     * Any failure restores the toggle through setRetainStatus. Example: status "1", user turns DND
     * off, server answers 502 → tgOnOff is checked again and onOffStatus becomes false.
     */
    private void getOnOffStatus(String result) {
        mProgressDialog.dismiss();
        StartApplication mStartApp = new StartApplication();
        try {
            JSONObject jObject = new JSONObject(result);
            int code = jObject.getInt(mStartApp.code);
            String message = jObject.getString(mStartApp.message);
            if (code == 200) {
                onOffStatus = true;
                // sToggleStatus holds the value GetDNDStatus sent, so only an accepted change
                // reaches mToggleStatus.
                mToggleStatus = sToggleStatus;
                String controllerName = mControllerName;
                // A controller without a name is named by its device id in the toast.
                if (controllerName.equals("")) {
                    controllerName = mDeviceId;
                }

                if (mToggleStatus.equals("1")) {
                    SendSms.sendToastSms(getActivity(),getString(R.string.dnd_on) + controllerName);
                } else {
                    SendSms.sendToastSms(getActivity(),getString(R.string.dnd_off) + controllerName);
                }
            } else if (code == 502) {
                // Failure path: the toggle is put back to the last accepted status.
                setRetainStatus();
                new AlertDialogView(getActivity(), getActivity().getResources().getString(R.string.warning), message).show();

            } else {
                setRetainStatus();
                new AlertDialogView(getActivity(), getActivity().getResources().getString(R.string.warning), message).show();
            }

        } catch (JSONException e) {
            setRetainStatus();
            new AlertDialogView(getActivity(), getActivity().getResources().getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * Operation-mode reply. On 200 it commits the pending code for the send type, saves it locally
     * and updates the mode preferences. It then reads appMode from the first element of the data
     * array into opCode and the restMode flags. Any failure or parse error restores the toggles
     * through operationModeStatus.
     */
    private void getOperationStatus(String result) {
        mProgressDialog.dismiss();
        StartApplication mStartApp = new StartApplication();
        try {
            JSONObject jObject = new JSONObject(result);
            int code = jObject.getInt(mStartApp.code);
            String message = jObject.getString(mStartApp.message);
            if (code == 200) {
                String data = jObject.getString(mStartApp.data);
                // data must be a JSON array whose first element has an appMode field.
                JSONArray jData = new JSONArray(data);
                PreferenceConnector.writeBoolean(getActivity(), "controllerRefresh", true);
                // GPRS and SMS-application replies commit their pending codes; view and wifireset
                // commit nothing; every other send commits the operation mode.
                if (mSendType.equals(getActivity().getString(R.string.gprs))) {
                    mToggleGprsState = mChangeGprsState;
                    mGprsMode = mChangeGprsState;
                    DataBaseHelper.updateControllerWps(getActivity(),mUserId,mUserDeviceId,mChangeGprsState, "GPRS_MODE",isInternetPresent);
                } else if (mSendType.equals(getActivity().getString(R.string.SMS_Application_Mode))) {
                    mToggleSmsAppState = mToggleSmsAppChangeState;
                    mSmsAppMode = mToggleSmsAppChangeState;
                    DataBaseHelper.updateControllerWps(getActivity(), mUserId,mUserDeviceId,mToggleSmsAppChangeState, "APP_SMS_MODE",isInternetPresent);
                } else if (mSendType.equals("view") || mSendType.equals("wifireset")) {

                } else {
                    // The accepted code becomes both the pending and the current mode.
                    mChangeState = mToggleState;
                    mModeOfOperation = mChangeState;
                    DataBaseHelper.updateControllerWps(getActivity(), mUserId,mUserDeviceId,mChangeState, "OPERATION_MODE",isInternetPresent);
                }
                Log.i("mSendType=", mSendType);
                if (mSendType.equals(getActivity().getString(R.string.sms))) {
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.sms));
                    mWifiMode = getActivity().getString(R.string.sms);
                } else if (mSendType.equals(getActivity().getString(R.string.voicecall))) {
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.voicecall));
                    mWifiMode = getActivity().getString(R.string.voicecall);
                } else if (mSendType.equals(getActivity().getString(R.string.wifi))) {
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.sms));
                    mWifiMode = getActivity().getString(R.string.wifi);
                } else if (mSendType.equals(getActivity().getString(R.string.wap))) {
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.wap));
                    mWifiMode = getActivity().getString(R.string.wap);
                } else if (mSendType.equals(getActivity().getString(R.string.wps))) {
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.wps));
                    mWifiMode = getActivity().getString(R.string.wps);
                }
                // The controller's reported mode overrides the preferences written above. "0"
                // selects voice call with restMode true, "9" selects SMS with restMode true, and
                // any other code clears restMode.
                String appMode = jData.getJSONObject(0).getString("appMode");
                System.out.println("appMode=" + appMode);
                opCode = Integer.valueOf(appMode);
                if (appMode.equals("0")) {
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.voicecall));
                    PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", true);
                    PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "restMode", true);
                    REST_MODE=false;
                } else if (appMode.equals("9")) {
                    PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.sms));
                    PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", false);
                    PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "restMode", true);
                    REST_MODE=true;
                } else {
                    PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "restMode", false);
                    PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", false);
                    REST_MODE= false;
                }

            } else if (code == 502) {
                // The toggles are restored before the warning is shown.
                operationModeStatus();
                new AlertDialogView(getActivity(), getActivity().getResources().getString(R.string.warning), message).show();
            } else {
                operationModeStatus();
                new AlertDialogView(getActivity(), getActivity().getResources().getString(R.string.warning), message).show();
            }

        } catch (JSONException e) {
            operationModeStatus();
            new AlertDialogView(getActivity(), getActivity().getResources().getString(R.string.warning), e.getMessage()).show();
        }
    }




    /**
     * Undoes the toggle change after a failed mode request. GPRS and SMS-application toggles are
     * set from their stored codes. For an operation mode, the pending code goes back to
     * mModeOfOperation and the toggle and send icon for the requested mode are turned off. Finally
     * the rest-mode preferences are rewritten according to REST_MODE.
     */
    private void operationModeStatus() {

        // For example, a failed GPRS change with mGprsMode "5" unchecks tgGprs.
        if (mSendType.equals(getActivity().getString(R.string.gprs))) {
            mChangeGprsState = mGprsMode;

            if (mChangeGprsState.equals("5")) {
                tgGprs.setChecked(false);
            } else if (mChangeGprsState.equals("6")) {
                tgGprs.setChecked(true);
            }
        } else if (mSendType.equals(getActivity().getString(R.string.SMS_Application_Mode))) {
            mToggleSmsAppChangeState = mSmsAppMode;
            if (mToggleSmsAppChangeState.equals("7")) {
                tgSmsApp.setChecked(false);
            } else if (mToggleSmsAppChangeState.equals("8")) {
                tgSmsApp.setChecked(true);
            }
        } else if (mSendType.equals(getActivity().getString(R.string.sms))) {
            // Only the requested mode's toggle is unchecked; the toggle of the previous mode is
            // not checked again.
            mChangeState = mModeOfOperation;
            tgSms.setChecked(false);
            ivSms.setEnabled(false);
        } else if (mSendType.equals(getActivity().getString(R.string.voicecall))) {
            mChangeState = mModeOfOperation;
            tgVoiceCall.setChecked(false);
            ivVoiceCall.setEnabled(false);
        } else if (mSendType.equals(getActivity().getString(R.string.wifi))) {
            mChangeState = mModeOfOperation;
            tgWifi.setChecked(false);
            ivWifi.setEnabled(false);
        } else if (mSendType.equals(getActivity().getString(R.string.wap))) {
            mChangeState = mModeOfOperation;
            tgWap.setChecked(false);
            ivWap.setEnabled(false);
        } else if (mSendType.equals(getActivity().getString(R.string.wps))) {
            mChangeState = mModeOfOperation;
            tgWps.setChecked(false);
            ivWps.setEnabled(false);
        }
        // REST_MODE true clears restMode and operationActionMode. Otherwise the SMS string becomes
        // the operation mode and restMode is set true.
        if (REST_MODE) {
            PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "restMode", false);
            PreferenceConnector.writeBoolean(getActivity(), "operationActionMode", false);
        } else {
            PreferenceConnector.writeString(getActivity().getApplicationContext(), "operationMode", getActivity().getString(R.string.sms));
            PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "restMode", true);
            PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "operationActionMode", false);
        }

    }

    /**
     * Same handling as getReplaceDetails: on 200 it shows the device id and number and asks for a
     * refresh; otherwise it shows the message as a warning.
     */
    private void handleUpdateResponse(String result) {
        mProgressDialog.dismiss();
        StartApplication mStartApp = new StartApplication();
        try {
            JSONObject jObject = new JSONObject(result);
            int code = jObject.getInt(mStartApp.code);
            String message = jObject.getString(mStartApp.message);
            if (code == 200) {
                tvQrCode.setText(mDeviceId);
                etControllerSimNubmber.setText(mControllerSIMNumber);
                PreferenceConnector.writeBoolean(getActivity(), "controllerRefresh", true);
                new AlertDialogView(getActivity(), getString(R.string.success), message, "viewController").show();
            } else if (code == 502) {

                new AlertDialogView(getActivity(), getActivity().getResources().getString(R.string.warning), message).show();
            } else {

                new AlertDialogView(getActivity(), getActivity().getResources().getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            new AlertDialogView(getActivity(), getActivity().getResources().getString(R.string.warning), e.getMessage()).show();

        }
    }



    /**
     * Puts the DND toggle back to the last accepted status and clears onOffStatus, so cancel
     * returns RESULT_CANCELED.
     */
    private void setRetainStatus() {
        onOffStatus = false;
        if (mToggleStatus.equals("1")) {
            tgOnOff.setChecked(true);
        } else {
            tgOnOff.setChecked(false);
        }
    }

    /**
     * Offline source for the details screen. It reads the stored record on a background thread and
     * passes it to callbackReturn on the main thread.
     */
    private class OffLineGetControllerDetails extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // API_TYPE was set to the details kind before this task started, so the result reaches
            // the details parser.
            String resResult = DataBaseHelper.getMyViewControllerDetails(getActivity(), mUserDeviceId);
            return resResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            callbackReturn(result);
        }
    }

    /**
     * Starts the server delete for the given controller id. The reply arrives through
     * callbackReturn with API_TYPE set to delete.
     */
    private class deleteControllerValues extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // API_TYPE is set on the main thread before the request starts, so the reply is routed
            // to the delete handler.
            API_TYPE = API_CONTROLLER_DELETE;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

        }

        @Override
        protected Void doInBackground(String... params) {
            mServiceConnector.deleteViewControllerDetails(params[0], mUserId);
            return null;
        }

    }

    /**
     * Deletes the local copy of the controller named by the "controllerId" preference for the
     * logged-in user. The server's message is then shown as a success dialog.
     */
    private class deleteLocalDbController extends AsyncTask<String, Void, Void> {
        String mMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            mMessage = params[0];
            String controllerId = PreferenceConnector.readString(getActivity(),"controllerId","");
            String userId = PreferenceConnector.readString(getActivity(),"user_id","");
            // The delete result is only logged; the success dialog is shown either way.
            Boolean mDelval = DataBaseHelper.deleteLocalDbController(getActivity(), userId, controllerId);
            Log.i("Del Localdbvalues=", "" + mDelval.booleanValue());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            PreferenceConnector.writeBoolean(getActivity(), "controllerRefresh", true);
            // Sets "controllerRefresh" before the dialog so other screens reload their lists.
            new AlertDialogView(getActivity(), getString(R.string.success), mMessage, "viewController").show();
        }
    }

    /**
     * Sends a DND command over the Wi-Fi socket, then records the change with the web service.
     * params[0] is the command text and params[1] the toggle value passed on to GetDNDStatus.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {
        String mStatus = "";

        @Override

        protected String doInBackground(String... params) {
            // Kept for onPostExecute, which passes it to GetDNDStatus.
            mStatus = params[1];

            String resResult = WifiSocket.getSocketReceive(getActivity(), params[0]);
            return resResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication mStartApp = new StartApplication();
            try {
                JSONObject jResponse = new JSONObject(result);
                int code = jResponse.getInt(mStartApp.code);
                if (code == 200) {
                    Log.i("AFTER RESPONSE", "\n" + jResponse.getString(mStartApp.message));
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        // A socket success is followed by the web-service DND request, whose reply
                        // reaches getOnOffStatus.
                        new GetDNDStatus().execute(mStatus, mUserDeviceId);
                    } else {
                        mProgressDialog.dismiss();
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                    }
                } else {
                    mProgressDialog.dismiss();
                    String message = jResponse.getString(mStartApp.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                }

            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();

            }
        }
    }

    /**
     * Requests the controller details for the given user device id. The reply comes back through
     * callbackReturn; getControllerDetails() set API_TYPE beforehand.
     */
    private class getControllerDetails extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            mServiceConnector.getViewControllerDetails(mUserId, mSubUserId, params[0]);
            return null;
        }

    }

    /**
     * Sends an operation, GPRS or SMS-application change. params[0] is the status code and
     * params[1] the user device id. The command text is read from smsModeOperation when the task
     * runs.
     */
    private class GetModeOfOperation extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens a new progress dialog and stores it in mProgressDialog, replacing the
            // reference to any dialog already shown.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            API_TYPE = API_OPERATION_MODE_STATUS;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Stored so that the reply handlers can see which value was sent.
            sToggleStatus = params[0];
            mServiceConnector.getOperationStatus(mUserId, params[1], sToggleStatus, mSubUserId, smsModeOperation);
            return null;
        }
    }

    /**
     * Sends the DND status with smsDNDCode. The progress dialog was already opened by
     * getToggleStatus.
     */
    private class GetDNDStatus extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_DND_STATUS;

        }

        @Override
        protected Void doInBackground(String... params) {
            sToggleStatus = params[0];
            // params[0] is the toggle value ("1" or "0") and params[1] the user device id.
            mServiceConnector.getDNDStatus(mUserId, params[1], sToggleStatus, mSubUserId, smsDNDCode);
            return null;
        }
    }
    /**
     * Looks up the device code typed or scanned in the replace dialog; getDeviceTraceDetails
     * handles the reply.
     */
    private class DeviceTrace extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE= API_DEVICE_TRACE;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            // Reads the user id again from preferences instead of using the mUserId field.
            String user_id = PreferenceConnector.readString(getActivity(), "user_id", "0");
            mServiceConnector.addReplaceDeviceTraceDealer(user_id,mSubUserId,mTraceCode,mUserDeviceId);
            return null;
        }


    }

    /**
     * Replaces the device after the SIM code has arrived. It sends the old and new product ids
     * with the number typed in the replace dialog; getReplaceDetails handles the reply.
     */
    private class ReplaceController extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_DEVICE_REPLACE;
        }

        @Override
        protected Void doInBackground(String... params) {
            // This local mUserId hides the field of the same name and is read again from
            // preferences.
            String mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
            mServiceConnector.addReplaceDevice(mUserId,mSubUserId,mUserDeviceId,oldProduct,mProductId,simNumber);
            return null;
        }
    }

    /**
     * Asks the service to verify a SIM number for the current product, dealer and country code;
     * getSimVerificationDetails handles the reply.
     */
    public class SIMVerification extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SIM_VERIFICATION;

        }


        @Override
        protected Void doInBackground(String... params) {

            // The country code sent is mCountryCode from the form, not the dialog's sCountryCode.
            mServiceConnector.simVerication(mUserId, mProductId, mDealerId, mCountryCode, params[0]);
            return null;
        }
    }


    /**
     * Sends the edited controller to the service: country code, SIM number, name, group, the three
     * mode codes and the edit type. getSmsVerificationDetails handles the reply.
     */
    private class SMSVerification extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SMS_VERIFICATION;

        }

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the SIM number to save. It is either the form's number or the number
            // just verified.
            mServiceConnector.updateViewController(mUserId, mUserDeviceId, mCountryCode, params[0], mControllerName, mGroupId, mModeOfOperation, mEditType, mGprsMode, mSmsAppMode,activeCode);
            return null;
        }
    }
}
