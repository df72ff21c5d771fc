/*
 * Registers a new node. The user types or scans a device id and taps verify, which runs a trace
 * request; a successful trace fills the model, category, date and dealer views and stores the
 * product and dealer ids. Submit then sends those ids with the node name in an add request. Both
 * requests go through one ServiceConnector whose single callback is routed by API_TYPE, which each
 * AsyncTask sets in onPreExecute before its request starts. Any edit to the device id wipes the
 * trace results, so submit is refused until a fresh trace succeeds. A barcode scan needs the
 * camera permission, and the scanned barcode survives activity recreation through the saved
 * instance state.
 */
package com.smart.drip;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.google.android.gms.vision.barcode.Barcode;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.PermissionUtil;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.GlobalData;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object plays three roles: it receives web responses through callbackReturn, handles clicks
 * for every button and icon, and acts as the TextWatcher for both edit texts. Because of that,
 * each handler has to work out which view triggered it.
 */
public class AddNode extends AppBaseActivity implements ServiceConnector.ServiceCallBack, View.OnClickListener, TextWatcher {

    RelativeLayout rlAddUnit;
    ImageView ivBackIcon, ivVerify,ivQRScanner, ivNodeNameTxtClear, ivNodeDeviceIdClear;
    Button btnSubmit, btnCancel;
    TextView tvModel, tvCategory, tvManufactureDate, tvDealerName, tvDealerNumber;
    EditText etDeviceId, etNodeName;
    ServiceConnector mServiceConnector;
    GlobalData mGlobalData ;
    CommonMethods mCommonMethods ;
    InputMethodManager mInputMethodManager;
    /**
     * The first five of these hold the last successful trace result. mTraceCode is the device id
     * that was sent to, or will be sent to, the trace request.
     */
    String mCategoryId, mDateOfManufacture, mDealerName, mDealerNumber ,mTraceCode, mModelId;
    ProgressDialog mProgressDialog;
    /**
     * API_TYPE starts as API_DEVICE_TRACE. It is overwritten in each task's onPreExecute, so
     * callbackReturn always parses with the parser of the most recently started request.
     */
    public final int API_DEVICE_TRACE = 1, API_DEVICE_ADD = 2;
    public int API_TYPE =1;
    String  mNodeName ="";
    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;
    /**
     * mProductId stays "0" and mDealerId stays empty until a trace succeeds, and both are reset on
     * any device-id edit. Nothing in this class assigns the country code, SIM number or group id,
     * so addNode receives their initial values.
     */
    String mProductId = "0", mCountryCode = "", mSimNumber = "", mGroupId = "" ,mDealerId ="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_node);

        // The order matters. The focus listeners and setBarcode use views that are looked up in
        // getWidgetConfiguration. setBarcode also writes into etDeviceId, so the text watcher must
        // already be attached and the trace views already found.
        getObjectCreation();
        getWidgetConfiguration();
        getTextFocusListener();
        setBarcode(savedInstanceState);
        registerBaseActivityReceiver();
    }

    private void getObjectCreation() {

        mCommonMethods      = new CommonMethods();
        mGlobalData         = GlobalData.getInstance();
        // Resets the country code on the shared GlobalData singleton every time this screen is
        // created.
        mGlobalData.setCountryCode(0);
        mServiceConnector   = new ServiceConnector();
        // Without this registration the trace and add responses would never reach callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(this);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private void getWidgetConfiguration() {

        rlAddUnit        = (RelativeLayout)findViewById(R.id.view_add_unit);
        etDeviceId          = (EditText)findViewById(R.id.et_device_id);
        etNodeName           = (EditText)findViewById(R.id.et_node_name);
        btnSubmit           = (Button) findViewById(R.id.btn_submit);
        btnCancel           = (Button) findViewById(R.id.btn_cancel);
        ivVerify            = (ImageView) findViewById(R.id.iv_verify);
        ivQRScanner         = (ImageView) findViewById(R.id.iv_qr_scanner);
        ivNodeNameTxtClear  = (ImageView) findViewById(R.id.iv_node_name_text_clear);
        ivNodeDeviceIdClear = (ImageView) findViewById(R.id.iv_device_id_text_clear);
        ivBackIcon          = (ImageView) findViewById(R.id.iv_back_icon);
        tvModel             = (TextView)findViewById(R.id.tv_model_id);
        tvCategory          = (TextView) findViewById(R.id.tv_controller);
        tvManufactureDate   = (TextView) findViewById(R.id.tv_date);
        tvDealerName        = (TextView) findViewById(R.id.tv_dealer_name);
        tvDealerNumber      = (TextView) findViewById(R.id.tv_dealer_number);

        ivBackIcon.setOnClickListener(this);
        ivVerify.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        ivQRScanner.setOnClickListener(this);
        ivNodeNameTxtClear.setOnClickListener(this);
        ivNodeDeviceIdClear.setOnClickListener(this);

        etDeviceId.addTextChangedListener(this);
        etNodeName.addTextChangedListener(this);
        // The clear icons start hidden. Later they are shown or hidden by the focus listeners, by
        // afterTextChanged and by the clear clicks.
        ivNodeNameTxtClear.setVisibility(View.GONE);
        ivNodeDeviceIdClear.setVisibility(View.GONE);

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    /**
     * Both edit texts share this watcher, so every branch checks which field or focus is involved.
     * The setText calls inside it re-enter this method, and each nested call passes through the
     * same checks again.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // Removing all spaces when the name starts with one
        if (etNodeName.getText().toString().startsWith(" ")) {
            // Removes every space, not only the leading ones: " my node" becomes "mynode". The
            // nested call that setText triggers no longer sees a leading space, so the recursion
            // stops after one level.
            etNodeName.setText(etNodeName.getText().toString().replaceAll(" ",""));
        }

        // A changed device id no longer matches the last trace, so its results are dropped.
        if (editable == etDeviceId.getText()) {
            // The reference comparison identifies the device-id field as the source of the change.
            // Clearing the product and dealer ids together with the views makes inputValidation
            // reject submit until verify is run again.
            mProductId = "0";
            mDealerId = "";
            tvModel.setText("");
            tvCategory.setText("");
            tvManufactureDate.setText("");
            tvDealerName.setText("");
            tvDealerNumber.setText("");
        }

        // toggle the clear icons of the focused field
        if (getCurrentFocus() == null) {
            // Text set before any view has focus, such as a barcode restored in onCreate, skips
            // the icon handling; the trace reset above has already happened.
            return;
        }
        // Looks up the focused view by its own id. It is only read in the node-name branch below,
        // where the focused view is etNodeName.
        EditText mEditText = (EditText)getCurrentFocus().findViewById(getCurrentFocus().getId());

        // Only this device-id branch is wrapped in the NullPointerException handler; the node-name
        // branch below runs outside it.
        try {
            if (getCurrentFocus().getId() == etDeviceId.getId()) {
                if (etDeviceId.getText().toString().length() > 0) {
                    ivNodeDeviceIdClear.setVisibility(View.VISIBLE);
                }
                else {
                    ivNodeDeviceIdClear.setVisibility(View.GONE);

                    if(etDeviceId.getText().toString().length()<20){
                        tvModel.setText("");
                        tvCategory.setText("");
                        tvManufactureDate.setText("");
                    }
                }
            }
        } catch (NullPointerException e) {
            Log.i("NullPointerException",e.getMessage().toString());
        }

        // For the node-name field the clear icon follows the text length: one or more characters
        // show it and an empty field hides it.
        if (getCurrentFocus().getId() == etNodeName.getId()) {
            if (mEditText.getText().length() > 0) {
                ivNodeNameTxtClear.setVisibility(View.VISIBLE);
            }
            else {
                ivNodeNameTxtClear.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each listener reacts only to gaining focus. On losing focus the icon keeps its current
     * visibility, and afterTextChanged takes over while the user types.
     */
    private void getTextFocusListener() {
    /*Show the clear icons on focus when the field has text*/
        etNodeName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    String mString = etNodeName.getText().toString();
                    if (mString.length() > 0) {
                        ivNodeNameTxtClear.setVisibility(View.VISIBLE);
                    } else {
                        ivNodeNameTxtClear.setVisibility(View.GONE);
                    }
                }
            }
        });

        etDeviceId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    String mString = etDeviceId.getText().toString();
                    if (mString.length() > 0) {
                        ivNodeDeviceIdClear.setVisibility(View.VISIBLE);
                    } else {
                        ivNodeDeviceIdClear.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * A barcode restored from a saved state is written into etDeviceId. That setText fires
     * afterTextChanged, which resets the trace fields, so a recreated screen needs a new verify
     * before submit.
     */
    private void setBarcode(Bundle savedInstanceState){

        mCommonMethods.getKeyboardState(AddNode.this, rlAddUnit);

        if (savedInstanceState != null) {
            Barcode barcode = savedInstanceState.getParcelable(BARCODE_KEY);

            if (barcode != null) {
                etDeviceId.setText(barcode.rawValue);
                mBarcodeResult = barcode;
            }
        }
    }

    /**
     * Key for keeping the scanned barcode in the saved instance state
     */
    public static final String BARCODE_KEY = "BARCODE";

    /**
     * Last scanned or restored barcode. It is null until the first scan and is written out in
     * onSaveInstanceState under BARCODE_KEY.
     */
    private Barcode mBarcodeResult;

    /**
     * With the camera permission already granted the scanner opens at once. Otherwise the scan is
     * deferred until onRequestPermissionsResult reports a grant.
     */
    public void showCamera(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.
                CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {

            startQRCodeScan();
        }
    }
    /**
     * Request code that onRequestPermissionsResult matches in order to route the camera result to
     * the scanner.
     */
    private static final int REQUEST_CAMERA = 0;
    /**
     * Either branch issues the same CAMERA request with REQUEST_CAMERA, so the answer always
     * arrives in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }
    /**
     * For REQUEST_CAMERA, a grant starts the scan and a denial shows an error dialog whose OK
     * button only closes it. Every other request code, including 2, is passed on to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            // Request for camera permission.
            if (PermissionUtil.verifyPermissions(grantResults)) {

                startQRCodeScan();
            } else {

                DialogInterface.OnClickListener buttonListener =
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        };

                new AlertDialog.Builder(this)
                        .setTitle("Error")
                        .setMessage(R.string.no_camera_permission)
                        .setPositiveButton(android.R.string.ok, buttonListener)
                        .show();
            }
        } else if (requestCode == 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        else if (requestCode == 2) {
            if (!PermissionUtil.verifyPermissions(grantResults)) {
                startQRCodeScan();
            } else {

                DialogInterface.OnClickListener buttonListener =
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        };

                new AlertDialog.Builder(this)
                        .setTitle("Error")
                        .setMessage(R.string.no_camera_permission)
                        .setPositiveButton(android.R.string.ok, buttonListener)
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the scanner with the back camera, autofocus and a beep. The result only fills the
     * device id; a trace still needs a tap on verify.
     */
    private void startQRCodeScan() {
        MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                .withActivity(AddNode.this)
                .withEnableAutoFocus(true)
                .withBleepEnabled(true)
                .withBackfacingCamera()
                .withCenterTracker()
                .withText("Scanning...")
                .withResultListener(new MaterialBarcodeScanner.OnResultListener() {
                    @Override
                    public void onResult(Barcode barcode) {
                        mBarcodeResult = barcode;
                        // When the scanned value equals the current text, setText is skipped, so
                        // the watcher does not wipe an existing trace result. A different value is
                        // written into the field, which clears the old trace before mTraceCode is
                        // updated.
                        if(barcode.rawValue.equals(etDeviceId.getText().toString())){
                            mTraceCode      = etDeviceId.getText().toString();
                        }
                        else{
                            etDeviceId.setText(barcode.rawValue);
                            mTraceCode      = etDeviceId.getText().toString();
                        }
                    }
                })
                .build();
        materialBarcodeScanner.startScan();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves mBarcodeResult, which may be null, so that setBarcode can restore the device id
        // after recreation.
        savedInstanceState.putParcelable(BARCODE_KEY, mBarcodeResult);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id for all seven views registered in getWidgetConfiguration; any
        // other id falls through to default and does nothing.
        switch (v.getId()) {

            case R.id.iv_back_icon:
                mCommonMethods.keyboardDisable(AddNode.this, v);
                finish();
                break;

            case R.id.btn_submit:
                inputValidation(v);
                break;

            case R.id.btn_cancel:
                finish();
                break;

            case R.id.iv_node_name_text_clear:
                etNodeName.setText("");
                ivNodeNameTxtClear.setVisibility(View.GONE);
                break;

            case R.id.iv_device_id_text_clear:
                // Clearing the device id through setText also fires afterTextChanged, which resets
                // the product id, the dealer id and the trace views.
                etDeviceId.setText("");
                ivNodeDeviceIdClear.setVisibility(View.GONE);
                break;

            case R.id.iv_qr_scanner:
                showCamera();
                break;

            // Verify runs the trace only when the device id is non-empty and a connection is
            // available; otherwise it shows the matching warning dialog.
            case R.id.iv_verify:
                mCommonMethods.keyboardDisable(AddNode.this, v);
                mTraceCode      = etDeviceId.getText().toString();
                if (mTraceCode.equals("")) {
                    new AlertDialogView(AddNode.this, getString(R.string.warning),getString(R.string.add_unit_page_warning_dealer_device_id)).show();
                } else {
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if(isInternetPresent) {
                        new DeviceTrace().execute();
                    }
                    else {
                        new AlertDialogView(AddNode.this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * The checks run in order: an empty device id first, then whether all of the trace views are
     * empty, meaning there is no current trace, and finally connectivity. Only when every check
     * passes does the add request start.
     */
    private void inputValidation(View v) {

        if (etDeviceId.getText().toString().equals("")) {
            new AlertDialogView(AddNode.this, getString(R.string.warning),getString(R.string.add_unit_page_warning_dealer_device_id)).show();
        }

        else if (tvModel.getText().toString().isEmpty() && tvCategory.getText().toString().isEmpty() & tvManufactureDate.getText().toString().isEmpty() && tvDealerName.getText().toString().isEmpty()) {

            new AlertDialogView(AddNode.this, getString(R.string.warning), getString(R.string.add_unit_page_warning_dealer_not_available)).show();

        }

        else {

            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if(isInternetPresent) {
                new AddController().execute();
            }
            else {
                new AlertDialogView(AddNode.this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();
            }
        }

    }

    /**
     * The add request. onPreExecute runs before doInBackground, so API_TYPE and the trimmed node
     * name are set before the request is issued, and the response reaches callbackReturn.
     */
    private class AddController extends AsyncTask<String, Void, Void>{


        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_DEVICE_ADD;
            mNodeName = etNodeName.getText().toString().trim();
            // The progress dialog stored here is dismissed by getDeviceAddResponse when the reply
            // is parsed.
            mProgressDialog = ProgressUtil.showDialog(AddNode.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... strings) {

            // Reads the stored "user_id" preference, falling back to "0" when it is absent.
            String userID = PreferenceConnector.readString(AddNode.this,"user_id","0");

            mServiceConnector.addNode(userID, mProductId,mDealerId, mNodeName, mCountryCode, mSimNumber, mGroupId);
            return null;
        }
    }


    /**
     * The trace request. It sends mTraceCode, which the verify click set from etDeviceId just
     * before starting this task.
     */
    private class DeviceTrace extends AsyncTask<String, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_DEVICE_TRACE;
            mProgressDialog = ProgressUtil.showDialog(AddNode.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... strings) {

            mServiceConnector.addNodeDeviceTrace(mTraceCode);
            return null;
        }
    }

    /**
     * Chooses the parser from API_TYPE, because both requests share one callback; any other value
     * is ignored. With two requests in flight, both replies would be parsed by the parser of
     * whichever started last.
     */
    @Override
    public void callbackReturn(String jsonmessage) {

        switch (API_TYPE){
            case API_DEVICE_TRACE:
                getDeviceTraceDetails(jsonmessage);
                break;

            case API_DEVICE_ADD:
                getDeviceAddResponse(jsonmessage);
                break;
        }
    }

    /**
     * Dismisses the progress dialog and reads "code" as an int turned into a string, so 200
     * becomes "200". Only on "200" is the data field parsed a second time as a JSON object, and
     * its seven values are stored and shown. Every other code shows the server's message.
     */
    private void getDeviceTraceDetails(String jsonmessage) {

        String code, message, data;

        mProgressDialog.dismiss();
        StartApplication startApplication = new StartApplication();

        Log.e("Repnce",jsonmessage);

        try {
            JSONObject jsonRootObject = new JSONObject(jsonmessage);

            code        = jsonRootObject.getInt(startApplication.code)+"";
            message     = jsonRootObject.getString(startApplication.message);

            if (code.equals("200")) {
                data = jsonRootObject.getString(startApplication.data);
                JSONObject jsonObject = new JSONObject(data);


                // Each getString throws JSONException when its key is missing. The catch below
                // then shows the exception message, and fields read before the failure keep their
                // new values.
                mProductId      =  jsonObject.getString(startApplication.productId);

                mModelId = jsonObject.getString(startApplication.modelName);
                mCategoryId = jsonObject.getString(startApplication.categoryName);
                mDealerId    =  jsonObject.getString(startApplication.dealerId);
                mDateOfManufacture = jsonObject.getString(startApplication.dateManufacture);
                mDealerName = jsonObject.getString(startApplication.dealerName);
                mDealerNumber = jsonObject.getString(startApplication.mobileNumber);

                tvModel.setText(mModelId);
                tvCategory.setText(mCategoryId);
                tvManufactureDate.setText(mDateOfManufacture);
                tvDealerName.setText(mDealerName);
                tvDealerNumber.setText(mDealerNumber);
            }
            else if (code.equals("502")){
                new AlertDialogView(AddNode.this,getString(R.string.warning),message).show();
            }
            else {
                new AlertDialogView(AddNode.this,getString(R.string.warning),message).show();
            }

        }
        catch (JSONException e) {
            new AlertDialogView(AddNode.this,getString(R.string.warning),e.getMessage()).show();
        }

    }

    /**
     * Parses the add reply in the same way as the trace reply. "200" shows a success dialog that
     * is given the "finish_ok" argument; every other code shows the server message as a warning.
     */
    private void getDeviceAddResponse(String jsonmessage) {

        String code, message;

        mProgressDialog.dismiss();
        StartApplication startApplication = new StartApplication();

        try {
            JSONObject jsonRootObject = new JSONObject(jsonmessage);

            code        = jsonRootObject.getInt(startApplication.code)+"";
            message     = jsonRootObject.getString(startApplication.message);

            if (code.equals("200")) {

                new AlertDialogView(AddNode.this,getString(R.string.success),message,"finish_ok").show();
            }
            else if (code.equals("502")){
                new AlertDialogView(AddNode.this,getString(R.string.warning),message).show();
            }
            else {
                new AlertDialogView(AddNode.this,getString(R.string.warning),message).show();
            }

        }
        catch (JSONException e) {
            new AlertDialogView(AddNode.this,getString(R.string.warning),e.getMessage()).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBaseActivityReceiver in onCreate, so the receiver is released when
        // the activity is destroyed.
        unRegisterBaseActivityReceiver();
    }
}
