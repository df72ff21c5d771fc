/*
 * Lets a dealer register a controller unit by its device code, which is typed in or scanned from a
 * barcode, traced against the web service, and then submitted. Verify runs the DeviceTrace task,
 * which fills the model, category and date views and enables Submit. Submit runs AddController
 * with the product id that the trace returned. Both tasks set the shared API_TYPE field before
 * calling ServiceConnector, and the single callbackReturn uses that field to choose the parser.
 * The scanned barcode is saved with the instance state so it survives the activity being
 * recreated.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.GlobalData;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUnitDealer extends AppBaseActivity implements ServiceConnector.ServiceCallBack,View.OnClickListener {
	ImageView ivArrow,ivVerify,ivQRScanner;
	Button btnSubmit,btnCancel;
	EditText etDeviceId;
	RelativeLayout rlAddUnit;
    CommonMethods mCommonMethods;
    /**
     * Request kinds held in API_TYPE; whichever task ran onPreExecute most recently decides how
     * the next service result is parsed.
     */
    public final int API_DEVICE_TRACE=1;
    public final int API_DEVICE_ADD=2;
    public int API_TYPE=API_DEVICE_TRACE;
    Boolean isInternetPresent = false;
	ConnectionDetector mConnectionDetector;
	TextView tvModel,tvCategory,tvManufactureDate;
	ProgressDialog mProgressDialog;
	ServiceConnector mServiceConnector;
	InputMethodManager mInputMethodManager;
	/**
	 * mProductId starts as "0" and only changes when a trace returns code 200, so AddController
	 * sends 0 unless a trace has succeeded.
	 */
	String mTraceCode,mProductId="0",mModelId,mCategoryId,mDateOfManufacture;
	GlobalData mGlobalData;
	private Barcode mBarcodeResult;
	/**
	 * Bundle key under which onSaveInstanceState stores the last scanned barcode and setBarcode
	 * reads it back.
	 */
	public static final String BARCODE_KEY = "BARCODE";
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
        setContentView(R.layout.activity_add_unit_dealer);
        // Helpers are created before widgets, and widgets are bound before listeners and restore,
        // because setBarcode uses mCommonMethods and writes into etDeviceId.
        getObjectCreation();
        getWidgetConfiguration();
        getTextFocusListener();
        setBarcode(bundle);
		registerBaseActivityReceiver();
	}
    private void getObjectCreation() {
        mCommonMethods=new CommonMethods();
        mGlobalData = GlobalData.getInstance();
        // Resets the country code in the shared GlobalData instance to 0 each time this screen is
        // created.
        mGlobalData.setCountryCode(0);
        mServiceConnector = new ServiceConnector();
        // Registers this activity so service responses arrive in callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(AddUnitDealer.this);
        mInputMethodManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

	private void getWidgetConfiguration() {
        rlAddUnit=(RelativeLayout)findViewById(R.id.view_add_unit);
        etDeviceId=(EditText)findViewById(R.id.et_device_id);
        btnSubmit=(Button)findViewById(R.id.btn_add_unit_dealer_submit);
        btnCancel=(Button)findViewById(R.id.btn_add_unit_dealer_cancel);
        ivVerify=(ImageView)findViewById(R.id.iv_verify);
        ivQRScanner=(ImageView)findViewById(R.id.iv_qr_scanner);
        tvModel=(TextView)findViewById(R.id.tv_model_id);
        tvCategory=(TextView)findViewById(R.id.tv_controller);
        tvManufactureDate=(TextView)findViewById(R.id.tv_date);
        ivArrow = (ImageView)findViewById(R.id.iv_back_icon);
        ivArrow.setOnClickListener(this);
        ivVerify.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
		ivQRScanner.setOnClickListener(this);
	}

	private void getTextFocusListener() {
        //Clears the traced details when the "done" editor action is pressed
        etDeviceId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking with IME_MASK_ACTION strips option flags from actionId, so Done is
                // recognised even when flags are set; the blanked views then make inputValidation
                // demand a new trace. Returning false leaves the default handling of the action in
                // place.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    mTraceCode = etDeviceId.getText().toString();
                    tvModel.setText("");
                    tvCategory.setText("");
                    tvManufactureDate.setText("");
                }
                return false;
            }
        });
	}

	/**
	 * The bundle is null on first launch, so the restore only happens after recreation.
	 */
	private void setBarcode(Bundle bundle) {
        mCommonMethods.getKeyboardState(AddUnitDealer.this, rlAddUnit);
		if (bundle != null) {
			Barcode barcode = bundle.getParcelable(BARCODE_KEY);
			if (barcode != null) {
				etDeviceId.setText(barcode.rawValue);
				mBarcodeResult = barcode;
			}
		}
	}
	private void startQRCodeScan() {
		new MaterialBarcodeScannerBuilder()
				.withActivity(AddUnitDealer.this)
				.withEnableAutoFocus(true)
				.withBleepEnabled(true)
				.withBackfacingCamera()
				.withCenterTracker()
				.withText("Scanning...")
				.withResultListener(new MaterialBarcodeScanner.OnResultListener() {
					@Override
					public void onResult(Barcode barcode) {
						mBarcodeResult = barcode;
						// Scanning the code already in the field keeps the traced details, while a
						// different code clears them so an old trace cannot be submitted with the
						// new code.
						if(barcode.rawValue.equals(etDeviceId.getText().toString())){
							etDeviceId.setText(barcode.rawValue);
							mTraceCode = etDeviceId.getText().toString();
						}
						else {
							etDeviceId.setText(barcode.rawValue);
							mTraceCode = etDeviceId.getText().toString();
							tvModel.setText("");
							tvCategory.setText("");
							tvManufactureDate.setText("");
						}
					}
				})
				.build().startScan();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The saved value may be null if nothing was scanned, and setBarcode checks for that on
		// restore.
		outState.putParcelable(BARCODE_KEY, mBarcodeResult);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_icon:
                mCommonMethods.keyboardDisable(AddUnitDealer.this,v);
                finish();
                break;
            case R.id.iv_qr_scanner:
                startQRCodeScan();
                break;
			case R.id.iv_verify:
                mCommonMethods.keyboardDisable(AddUnitDealer.this,v);
                // Connectivity is checked before the field is read, so with no network the
                // empty-code warning is never shown, only the network error.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    mTraceCode=etDeviceId.getText().toString();
					// An empty code shows a warning instead of starting a trace request.
					if(mTraceCode.equals("")){
						new AlertDialogView(AddUnitDealer.this, getString(R.string.warning),
								getString(R.string.add_unit_page_warning_dealer_device_id)).show();
					}
					else {
						new DeviceTrace().execute();
					}
                } else {
                    new AlertDialogView(AddUnitDealer.this, getString(R.string.warning),
                            getString(R.string.networkConnectionError)).show();
                }
                break;
            case R.id.btn_add_unit_dealer_submit:
                inputValidation(v);
                break;
            case R.id.btn_add_unit_dealer_cancel:
                finish();
                break;
        }
    }
    //Validation Method
    private void inputValidation(View v) {
        if(etDeviceId.getText().toString().equals("")){
			new AlertDialogView(AddUnitDealer.this, getString(R.string.warning),
				getString(R.string.add_unit_page_warning_dealer_device_id)).show();
        }
		else if(tvModel.getText().toString().isEmpty()&&tvCategory.getText().toString().isEmpty()
                &tvManufactureDate.getText().toString().isEmpty())
		{
			new AlertDialogView(AddUnitDealer.this, getString(R.string.warning),
					getString(R.string.add_unit_page_warning_controller_not_traced)).show();
		}
		else {
			mCommonMethods.keyboardDisable(AddUnitDealer.this,v);
			// The network is checked only after the input checks pass, just before AddController
			// starts.
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if (isInternetPresent) {
				new AddController().execute();
			} else {
				new AlertDialogView(AddUnitDealer.this, getString(R.string.warning),
						getString(R.string.networkConnectionError)).show();
			}
		}
    }

    @Override
    public void callbackReturn(String result) {
        // Routing relies on API_TYPE having been set by the task that issued this request.
        switch(API_TYPE) {
            case API_DEVICE_TRACE:
                getDeviceTraceDetails(result);
                break;
            case API_DEVICE_ADD:
                getDeviceAddResponse(result);
                break;
        }
    }

	private void getDeviceTraceDetails(String result) {
		// Closes the dialog opened in DeviceTrace.onPreExecute before the response is parsed.
		mProgressDialog.dismiss();
		StartApplication mStartapplication = new StartApplication();
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt(mStartapplication.code);
			String message = jsonObject.getString(mStartapplication.message);
			// Only code 200 enables Submit and fills the views. Any other code, for example 502,
			// or a parse error disables Submit and shows the message, so only a later successful
			// trace enables it again.
			if(code == 200) {
				btnSubmit.setEnabled(true);
				String data = jsonObject.getString(mStartapplication.data);
				// The data field arrives as a string and is parsed again as its own JSON object.
				JSONObject mJsonObject = new JSONObject(data);
				mProductId = mJsonObject.getString(mStartapplication.productId);
				mModelId = mJsonObject.getString(mStartapplication.modelId);
				mCategoryId = mJsonObject.getString(mStartapplication.categoryId);
				mDateOfManufacture = mJsonObject.getString(mStartapplication.dateManufacture);
				tvModel.setText(mModelId);
				tvCategory.setText(mCategoryId);
				tvManufactureDate.setText(mDateOfManufacture);
			}
			else if(code == 502) {
				btnSubmit.setEnabled(false);
				new AlertDialogView(AddUnitDealer.this, getString(R.string.warning), message).show();
			}
			else {
				btnSubmit.setEnabled(false);
				new AlertDialogView(AddUnitDealer.this, getString(R.string.warning), message).show();
			}
		} catch (JSONException e) {
			btnSubmit.setEnabled(false);
			new AlertDialogView(AddUnitDealer.this, getString(R.string.warning), e.getMessage()).show();
		}
	}
	private void getDeviceAddResponse(String result) {
		// Closes the dialog opened in AddController.onPreExecute.
		mProgressDialog.dismiss();
		StartApplication mStartapplication = new StartApplication();
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt(mStartapplication.code);
			String message = jsonObject.getString(mStartapplication.message);
			// Code 200 shows the server message as a success dialog with the "finish_ok" argument,
			// and every other code shows it as a warning.
			if(code == 200) {
                new AlertDialogView(AddUnitDealer.this, getString(R.string.success),
                        message,"finish_ok").show();
			}
			else if(code == 502) {
				new AlertDialogView(AddUnitDealer.this, getString(R.string.warning), message).show();
			}
			else {
				 new AlertDialogView(AddUnitDealer.this, getString(R.string.warning), message).show();
			}
		} catch (JSONException e) {
			 new AlertDialogView(AddUnitDealer.this, getString(R.string.warning), e.getMessage()).show();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBaseActivityReceiver in onCreate.
		unRegisterBaseActivityReceiver();
	}


	private class DeviceTrace extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// API_TYPE is set in onPreExecute, before doInBackground sends the request, so the
			// response is routed to getDeviceTraceDetails.
			API_TYPE=API_DEVICE_TRACE;
			mProgressDialog = ProgressUtil.showDialog(AddUnitDealer.this,
                    getString(R.string.loading_message));
		}
		@Override
		protected Void doInBackground(String... params) {
            // The user id comes from stored preferences and falls back to "0" when none is stored.
            String mUserId = PreferenceConnector.readString(AddUnitDealer.this,
                    "user_id", "0");
			mServiceConnector.addUnitDeviceTraceDealer(mUserId,mTraceCode);
			return null;
		}
	}
	
	private class AddController extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Switches routing so the next result goes to getDeviceAddResponse.
			API_TYPE=API_DEVICE_ADD;
			mProgressDialog = ProgressUtil.showDialog(AddUnitDealer.this,
                    getString(R.string.loading_message));
		}
		@Override
		protected Void doInBackground(String... params) {
            String mUserId = PreferenceConnector.readString(AddUnitDealer.this,
                    "user_id", "0");
			// Both ids are sent as integers, parsed from the stored user id and the product id
			// from the last successful trace.
			mServiceConnector.addController(Integer.parseInt(mUserId), Integer.parseInt(mProductId));
			return null;
		}
	}
}
