/*
 * Drives a password reset by SMS one-time code. The user picks a country code from a spinner
 * filled from the local database and preselected from the saved location, then enters a mobile
 * number. The send or resend control validates that number, gets SMS permission on newer Android
 * versions, and texts a random code that is also kept in shared preferences under "otp". The reset
 * button checks every field in a fixed order, compares the typed code with the stored one, passes
 * the new password through CommonMethods.md5Format and, when a network is available, runs
 * ForgotPasswordAsync, whose response arrives in callbackReturn. Focus and text listeners show
 * each field's clear icon only while that field is focused and non-empty.
 */
package com.smart.drip;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.drip.adapter.CoutryAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.PermissionUtil;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.Country;
import com.smart.drip.model.GlobalData;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * @Description: This class allow to enter the password and confirm password details for user's
 * existing mobile number
 * The user entered details hitting to the server URL. On success the page is closed.
 */
public class ForgotPassword extends AppBaseActivity implements
		ServiceConnector.ServiceCallBack, View.OnClickListener, TextWatcher {
	
	/**
	 * Created by ForgotPasswordAsync.onPreExecute and dismissed in callbackReturn when the server
	 * answers.
	 */
	ProgressDialog mProgressDialog;
	LinearLayout llForgotPassword;
	Button btnResetPassword, btnCancel;
	TextView tvResendOtp;
	EditText etOtp, etNewPassword, etConfirmPassword, etRegisterMobileNumber,
			etCountryCode;
	Spinner spCountryCode;
	ImageView ivSendOtp, ivRegisterMobileNumberClearText, ivOtpClearText,
			ivNewPasswordClearText, ivConfirmPasswordClearText;
	/**
	 * mCountryCode is set only when the spinner selects a position other than 0, and it is used
	 * both for number validation and for the request. mMobileNumber and mPassword are filled just
	 * before ForgotPasswordAsync starts and are read by its background call.
	 */
	String mCountryCode, mMobileNumber, mPassword;
	GlobalData mGlobalData;				// Storing the global application data        
	Boolean isInternetPresent;
	ConnectionDetector mConnectionDetector;			// Connection Detector
	CommonMethods mCommonMethods;
	ServiceConnector mServiceConnector;
	InputMethodManager mInputMethodManager;
	ArrayList<Country> countryList;
	/**
	 * Set to true by a tap on the country code field and reset by the layout listener once the
	 * spinner opens, and by every spinner selection. OpenSpinner's listener acts only while it is
	 * true. It stays null until one of these sets it.
	 */
	Boolean isActiveCountryCode;
	
	// array of required permission
	private static String[] PERMISSIONS_SMS = { Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS };

	/**
	 * Request code that onRequestPermissionsResult uses to tell this screen's SMS request from the
	 * others it passes on to the superclass.
	 */
	private static final int REQUEST_SMS = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_forgot_password);
		// The order matters: the focus listeners and the country spinner use the widgets found in
		// getWidgetConfiguration, and the location lookup inside getCountryName uses
		// mCommonMethods created in getObjectCreation.
		getObjectCreation();
		getWidgetConfiguration();
		// Paired with unRegisterBaseActivityReceiver in onDestroy.
		registerBaseActivityReceiver();
		getTextFocusListener();
		getCountryName();
	}

	private void getObjectCreation() {
		mCommonMethods = new CommonMethods();
		mGlobalData = GlobalData.getInstance();
		// Resets the shared country selection to position 0 every time the screen opens; only a
		// later spinner choice other than 0 changes it.
		mGlobalData.setCountryCode(0);
		mServiceConnector = new ServiceConnector();
		// Makes this activity the receiver of the server response through callbackReturn.
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(this);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Clears any code left from an earlier visit. Until a new SMS is sent here, verifyOtp
		// stays silent and inputValidation rejects any typed code, because no non-empty text
		// equals the stored empty string.
		PreferenceConnector.writeString(getApplicationContext(),
				"otp", "");
	}
	
	private void getWidgetConfiguration() {
		llForgotPassword = (LinearLayout) findViewById(R.id.view_login);
		btnResetPassword = (Button) findViewById(R.id.btn_forgot_reset_password);
		btnCancel = (Button) findViewById(R.id.btn_forgot_cancel);
		tvResendOtp = (TextView) findViewById(R.id.tv_resend_otp);
		spCountryCode = (Spinner) findViewById(R.id.spinner_country);
		etCountryCode = (EditText) findViewById(R.id.et_country_code);
		etRegisterMobileNumber = (EditText) findViewById(R.id.et_forgot_registered_mobile_number);
		etOtp = (EditText) findViewById(R.id.et_forgot_otp);
		etNewPassword = (EditText) findViewById(R.id.et_forgot_new_password);
		etConfirmPassword = (EditText) findViewById(R.id.et_forgot_confirm_password);
		ivRegisterMobileNumberClearText = (ImageView) findViewById(R.id.iv_clear_text_registered_mobile_number);
		ivSendOtp = (ImageView) findViewById(R.id.iv_send_otp);
		ivOtpClearText = (ImageView) findViewById(R.id.iv_clear_text_otp);
		ivNewPasswordClearText = (ImageView) findViewById(R.id.iv_clear_txt_new_password);
		ivConfirmPasswordClearText = (ImageView) findViewById(R.id.iv_clear_txt_confirm_password);
		
		// Set Listeners
		btnResetPassword.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		ivRegisterMobileNumberClearText.setOnClickListener(this);
		ivSendOtp.setOnClickListener(this);
		ivNewPasswordClearText.setOnClickListener(this);
		ivOtpClearText.setOnClickListener(this);
		ivConfirmPasswordClearText.setOnClickListener(this);
		tvResendOtp.setOnClickListener(this);
		etCountryCode.setOnClickListener(this);
		etRegisterMobileNumber.addTextChangedListener(this);
		etNewPassword.addTextChangedListener(this);
		etConfirmPassword.addTextChangedListener(this);
		etOtp.addTextChangedListener(this);
		
		// Clear icons start hidden; the focus and text listeners show them once a focused field
		// has text.
		ivRegisterMobileNumberClearText.setVisibility(View.GONE);
		ivOtpClearText.setVisibility(View.GONE);
		ivNewPasswordClearText.setVisibility(View.GONE);
		ivConfirmPasswordClearText.setVisibility(View.GONE);
	}

	private void getCountryName() {
		countryList = new ArrayList<Country>();
		// The list built on the line above is replaced by the database result. That same list
		// backs the adapter and the selection listener, so spinner positions index straight into
		// it.
		countryList = DataBaseHelper.getCountrys(ForgotPassword.this);
		CoutryAdapter adapter = new CoutryAdapter(ForgotPassword.this,
				R.layout.list_item_country, countryList);
		spCountryCode.setAdapter(adapter);
		spCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long id) {
				String country_code = countryList.get(position).getmCountryCode();
				isActiveCountryCode = false;
				// Position 0 leaves the code field, the number and the shared selection as they
				// were. Any other choice writes the code with a leading plus, so code 91 shows as
				// +91, and empties the number field so it has to be typed again for the new code.
				if (position != 0) {
					etCountryCode.setText("+" + country_code);
					etRegisterMobileNumber.setText("");
					mCountryCode = country_code;
					mGlobalData.setCountryCode(position);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
				
		// Runs after the listener is attached, so the setSelection call it makes fires
		// onItemSelected and fills the code field.
		setLocationBasedCountryCode();
	}
	
	private void setLocationBasedCountryCode() {
		String lattitude = PreferenceConnector.readString(
				ForgotPassword.this,
				"latitude", "0.0");
		String longitude = PreferenceConnector.readString(
				ForgotPassword.this,
				"longitude", "0.0");
		// Saved coordinates default to "0.0" when none are stored; Double.valueOf throws
		// NumberFormatException if a stored value is not numeric.
		String CountryName = mCommonMethods.getCountryName(ForgotPassword.this, Double
				.valueOf(lattitude), Double.valueOf(longitude));
		// An empty name from the lookup falls back to India.
		if (CountryName.equals("")) {
			CountryName = "India";
		}
		try {
			// Names are compared after trimming and lower-casing, so " india " matches "India".
			// The loop does not stop at a match, so when several entries match, the last one stays
			// selected. A null list or name ends the search through the caught
			// NullPointerException.
			for (int i = 0; i < countryList.size(); i++) {
				if (countryList.get(i).getmCountryName().trim().toLowerCase()
						.equals(CountryName.trim().toLowerCase())) {
					spCountryCode.setSelection(i);
				}
			}
		} catch (NullPointerException e) {
		}
	}

	// Edit text focus changed listener method
	private void getTextFocusListener() {
		// Register mobile number
		etRegisterMobileNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								// On gaining focus, the clear icon appears only if the field
								// already has text; losing focus always hides it. The password
								// fields below follow the same rule.
								if (hasFocus) {
									if (etRegisterMobileNumber.getText()
											.toString().length() > 0) {
										ivRegisterMobileNumberClearText
												.setVisibility(View.VISIBLE);
									} else {
										ivRegisterMobileNumberClearText
												.setVisibility(View.GONE);
									}
								} else {
									ivRegisterMobileNumberClearText
											.setVisibility(View.GONE);
								}
							}
						});
		// New password
		etNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							if (etNewPassword.getText().toString().length() > 0) {
								ivNewPasswordClearText
										.setVisibility(View.VISIBLE);
							} else {
								ivNewPasswordClearText.setVisibility(View.GONE);
							}
						} else {
							ivNewPasswordClearText.setVisibility(View.GONE);
						}
					}
				});
		// Confirm password
		etConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus) {
									if (etConfirmPassword.getText().toString()
											.length() > 0) {
										ivConfirmPasswordClearText.setVisibility(View.VISIBLE);
									} else {
										ivConfirmPasswordClearText.setVisibility(View.GONE);
									}
								} else {
									ivConfirmPasswordClearText.setVisibility(View.GONE);
								}
							}
						});
		// OTP
		etOtp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (etOtp.getText().toString().length() > 0) {
						ivOtpClearText.setVisibility(View.VISIBLE);
					} else {
						ivOtpClearText.setVisibility(View.GONE);
					}
				} else {
					// Leaving a non-empty OTP field checks the code at once through verifyOtp,
					// before the icon is hidden.
					if (etOtp.getText().toString().length() > 0) {
						verifyOtp();
					}
					ivOtpClearText.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Warns when the typed code differs from the one stored by sendOtpSms. Nothing is shown while
	 * no code has been stored, which is the case from onCreate until the first SMS goes out. A
	 * matching code also shows nothing.
	 */
	private void verifyOtp() {
		String otp = PreferenceConnector.readString(getApplicationContext(), "otp", "");
		if (!otp.equals("")) {
			if (!etOtp.getText().toString().equals(otp)) {
				AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
						getString(R.string.warning),
						getString(R.string.forgot_password_page_warning_invalid_otp));
				alertDialog.show();
			}
		}
	}
	
	/**
	 * Used by both the send icon and the resend link. It checks the code field, then the number,
	 * then asks CommonMethods.validateUsing_libphonenumber about the number with mCountryCode,
	 * stopping at the first warning. Only a number that passes all three reaches sendOtpSms,
	 * through the runtime permission check on API 23 and later.
	 */
	private void mobileNumberValidation() {
		if (etCountryCode.getText().toString().trim().length() == 0) {
			AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
					getString(R.string.warning),
					getString(R.string.create_account_warning_selectcountry_code));
			alertDialog.show();
		} else if (etRegisterMobileNumber.getText().toString().trim().length() == 0) {
			AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
					getString(R.string.warning),
					getString(R.string.forgot_password_page_warning_register_mobile_number));
			alertDialog.show();
		} else if (!mCommonMethods.validateUsing_libphonenumber(mCountryCode, etRegisterMobileNumber.getText().toString().trim())) {
			AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
					getString(R.string.warning),
					getString(R.string.create_account_warning_invalidNumber));
			alertDialog.show();
		} else {
			if (Build.VERSION.SDK_INT >= 23) {
				checkSMSPermission();
			} else {
				sendOtpSms();
			}
		}
	}

	/**
	 * Goes straight to sendOtpSms when both checked permissions are granted. Otherwise
	 * requestSMSPermission asks for PERMISSIONS_SMS, and the answer arrives in
	 * onRequestPermissionsResult.
	 */
	public void checkSMSPermission() {
		// Check if the SMS permissions are already available.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
			// SMS permission has not been granted.
			requestSMSPermission();
		} else {
			sendOtpSms();
		}
	}

	private void requestSMSPermission() {
		// Permission has not been granted and must be requested.
		if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS) &&
				!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS)) {
			// SMS permission has not been granted yet. Request it directly.
			ActivityCompat.requestPermissions(ForgotPassword.this, PERMISSIONS_SMS,
					REQUEST_SMS);
		} else {
			// Request the permission. The result will be received in onRequestPermissionResult().
			ActivityCompat.requestPermissions(ForgotPassword.this, PERMISSIONS_SMS,
					REQUEST_SMS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {

		// Only REQUEST_SMS is handled here. A grant confirmed by PermissionUtil.verifyPermissions
		// sends the code right away; a refusal only shows a toast, and the user must tap send
		// again to retry.
		if (requestCode == REQUEST_SMS) {

			// Check if the required permissions have been granted
			if (PermissionUtil.verifyPermissions(grantResults)) {
				sendOtpSms();
			} else {
				// permission has not been granted.
				Toast.makeText(getApplicationContext(), getString(R.string.sms_permission_not_granted), Toast.LENGTH_SHORT).show();
			}

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Draws a code from SecureRandom, stores it, then texts it to the trimmed number without sent
	 * or delivery intents.
	 */
	private void sendOtpSms() {
		SecureRandom r = new SecureRandom();
		// nextInt(9999) returns 0 to 9998.
		int smsOtp = r.nextInt(9999);

		// Values below 999 get 1000 added, so 42 becomes 1042, while 999 to 9998 are kept as
		// drawn.
		if(smsOtp < 999) {
			smsOtp = smsOtp + 1000;
		}
		String message = "This is your one-time password  " + smsOtp + " \n" +
				" Thank you,\n    Smart Drip.";

		// The code is stored before sending, so it replaces any earlier code even when
		// sendTextMessage throws. A resend therefore makes the previous SMS code stop matching.
		PreferenceConnector.writeString(getApplicationContext(), "otp", String.valueOf(smsOtp));
		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(etRegisterMobileNumber.getText().toString().trim(), null, message, null, null);
			// The send icon and the number field are locked only after sendTextMessage returns, so
			// the number the code went to cannot be edited before the reset request. The resend
			// link stays active and reuses that number.
			ivSendOtp.setEnabled(false);
			etRegisterMobileNumber.setEnabled(false);
		} catch (Exception e) {
			// Any failure while sending, including a missing permission, ends here with a toast
			// and leaves the fields editable.
			Toast.makeText(getApplicationContext(), getString(R.string.sms_permission_failed), Toast.LENGTH_LONG).show();
		}
	}

	// move to next page
	private void moveToNextPage() {
		// Closing is the only navigation: both cancel and a successful reset return to whatever
		// screen started this one.
		finish();
	}

	// check the entered details are valid to proceed the task
	private void inputValidation() {
		// Defaults to "0" only if the key is absent. onCreate stores an empty string, so a typed
		// code can match only after an SMS has been sent.
		String otp = PreferenceConnector.readString(getApplicationContext(), "otp", "0");
		// This first warning fires only when all five fields are empty. Otherwise the checks below
		// run in order and stop at the first failure, so the user sees one message at a time.
		if ((etCountryCode.getText().toString().trim().length() == 0)
				&& (etRegisterMobileNumber.getText().toString().trim().length() == 0)
				&& (etNewPassword.getText().toString().trim().length() == 0)
				&& (etConfirmPassword.getText().toString().trim().length() == 0)
				&& (etOtp.getText().toString().trim().length() == 0)) {
			AlertDialogView alertDialog = new AlertDialogView(
					ForgotPassword.this,
					getString(R.string.warning),
					getString(R.string.warning_mandatory));
			alertDialog.show();
		} else if (etCountryCode.getText().toString().trim().length() == 0) {
			AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
					getString(R.string.warning),
					getString(R.string.create_account_warning_selectcountry_code));
			alertDialog.show();
		} else if (etRegisterMobileNumber.getText().toString().trim().length() == 0) {
			AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
					getString(R.string.warning),
					getString(R.string.forgot_password_page_warning_register_mobile_number));
			alertDialog.show();
		} else if (!mCommonMethods.validateUsing_libphonenumber(mCountryCode, etRegisterMobileNumber.getText().toString().trim())) {
			AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
					getString(R.string.warning),
					getString(R.string.create_account_warning_invalidNumber));
			alertDialog.show();
		}  else if (etOtp.getText().toString().trim().length() == 0) {
			AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
					getString(R.string.warning),
					getString(R.string.forgot_password_page_warning_otp));
			alertDialog.show();
		}  else if (etNewPassword.getText().toString().trim().length() == 0) {
			AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
					getString(R.string.warning),
					getString(R.string.forgot_password_page_warning_new_password));
			alertDialog.show();
		} else if (etNewPassword.getText().toString().trim().length() < 6) {
			AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
					getString(R.string.warning),
					getString(R.string.forgot_password_page_password_length));
			alertDialog.show();
		} else if (etConfirmPassword.getText().toString().trim().length() == 0) {
			AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
					getString(R.string.warning),
					getString(R.string.forgot_password_page_warning_confirm_password));
			alertDialog.show();
		} else if (!etConfirmPassword.getText().toString().trim()
				.equals(etNewPassword.getText().toString().trim())) {
			AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
					getString(R.string.warning),
					getString(R.string.create_account_warning_passwordmismatch));
			alertDialog.show();
		} else if (!etOtp.getText().toString().equals(otp)) {
			// The code check comes last and compares the raw, untrimmed text with the stored code,
			// so a trailing space makes an otherwise correct code fail.
			AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
					getString(R.string.warning),
					getString(R.string.forgot_password_page_warning_invalid_otp));
			alertDialog.show();
		} else {
			// Copied into fields because ForgotPasswordAsync reads them on its worker thread. The
			// password is sent only in the form CommonMethods.md5Format returns.
			mMobileNumber = etRegisterMobileNumber.getText().toString().trim();
			mPassword = CommonMethods.md5Format(etNewPassword.getText()
					.toString().trim());
			// Network availability is checked right before starting, so no request is made while
			// offline.
			isInternetPresent = mConnectionDetector.isNetworkAvailable();
			if (isInternetPresent) {
				new ForgotPasswordAsync().execute();
			} else {
				AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
						getString(R.string.warning),
						getString(R.string.networkConnectionError));
				alertDialog.show();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	// Shows the clear button of the focused field while it has text
	@Override
	public void afterTextChanged(Editable arg0) {

		// One listener serves four fields, so the edited field is taken to be the focused view,
		// looked up again by its own id. The id comparisons below then choose which clear icon to
		// show for a non-empty field or hide for an empty one.
		EditText et = (EditText) getCurrentFocus().findViewById(
				getCurrentFocus().getId());
		int textlength = et.getText().length();
		if (getCurrentFocus().getId() == etRegisterMobileNumber.getId()) {
			if (textlength > 0) {
				ivRegisterMobileNumberClearText.setVisibility(View.VISIBLE);
			} else {
				ivRegisterMobileNumberClearText.setVisibility(View.GONE);
			}
		}
		if (getCurrentFocus().getId() == etNewPassword.getId()) {
			if (textlength > 0) {
				ivNewPasswordClearText.setVisibility(View.VISIBLE);
			} else {
				ivNewPasswordClearText.setVisibility(View.GONE);
			}
		}
		if (getCurrentFocus().getId() == etConfirmPassword.getId()) {
			if (textlength > 0) {
				ivConfirmPasswordClearText.setVisibility(View.VISIBLE);
			} else {
				ivConfirmPasswordClearText.setVisibility(View.GONE);
			}
		}
		if (getCurrentFocus().getId() == etOtp.getId()) {
			if (textlength > 0) {
				ivOtpClearText.setVisibility(View.VISIBLE);
			} else {
				ivOtpClearText.setVisibility(View.GONE);
			}
		}
	}

	// Button and clear button click operation
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forgot_reset_password:
			mCommonMethods.keyboardDisable(ForgotPassword.this, v);
			inputValidation();
			break;

		case R.id.et_country_code:
			// When getKeyboardState reports true, the keyboard is hidden first, and opening the
			// spinner is left to OpenSpinner's layout listener, which relies on the flag set here.
			// Otherwise the spinner opens at once and the flag is cleared.
			isActiveCountryCode = true;
			if (mCommonMethods.getKeyboardState(ForgotPassword.this, llForgotPassword)) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				OpenSpinner();
			} else {
				spCountryCode.performClick();
				isActiveCountryCode = false;
			}
			break;

		case R.id.iv_clear_text_registered_mobile_number:
			etRegisterMobileNumber.setText("");
			ivRegisterMobileNumberClearText.setVisibility(View.GONE);
			break;
		// Send and resend run the same validation, and each successful pass sends a fresh code
		// that replaces the stored one.
		case R.id.iv_send_otp:
			mobileNumberValidation();
			break;
		case R.id.iv_clear_txt_new_password:
			etNewPassword.setText("");
			ivNewPasswordClearText.setVisibility(View.GONE);
			break;
		case R.id.iv_clear_text_otp:
			etOtp.setText("");
			ivOtpClearText.setVisibility(View.GONE);
			break;
		case R.id.iv_clear_txt_confirm_password:
			etConfirmPassword.setText("");
			ivConfirmPasswordClearText.setVisibility(View.GONE);
			break;
		case R.id.btn_forgot_cancel:
			mCommonMethods.keyboardDisable(ForgotPassword.this, v);
			moveToNextPage();
			break;

		case R.id.tv_resend_otp:
			mCommonMethods.keyboardDisable(ForgotPassword.this, v);
			mobileNumberValidation();
			break;
		default:
			break;
		}
	}

	// Opens the country spinner once the soft keyboard has been hidden
	public void OpenSpinner() {
		// On each layout pass, the listener subtracts this layout's height from the root view
		// height; a difference above 200 dp counts as the keyboard still showing. Once it is 200
		// dp or less and the flag is still set, the spinner opens and the flag is cleared, so
		// later layout passes do nothing. Each call adds another listener.
		llForgotPassword.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						float heightDiff = llForgotPassword.getRootView().getHeight() - llForgotPassword.getHeight();
						if (!(heightDiff > CommonMethods.dpToPx(getApplicationContext(), 200.0F))) {
							if (isActiveCountryCode) {
								spCountryCode.performClick();
								isActiveCountryCode = false;
							}
						}
					}
				});
	}
	
	/**
	 * Background class of Service connector this will call the server URL to
	 * update the password for the user.
	 */
	private class ForgotPasswordAsync extends AsyncTask<String, Void, Void> {

		// ShowProgress bar when start the request to server
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in mProgressDialog so callbackReturn can dismiss it when the response arrives.
			mProgressDialog = ProgressUtil.showDialog(ForgotPassword.this, getString(R.string.loading_message));
		}

		// ForgotPassword service call
		@Override
		protected Void doInBackground(String... params) {
			// Nothing is returned here; ServiceConnector delivers the response to callbackReturn,
			// which was registered in getObjectCreation.
			mServiceConnector.forgotPassword(mCountryCode, mMobileNumber, mPassword);
			return null;
		}
	}

	// ServiceCallBack method response
	@Override
	public void callbackReturn(String message) {
		// Dismisses the dialog opened in onPreExecute. It then reads the response as JSON whose
		// code and message keys are named by StartApplication.
		mProgressDialog.dismiss();
		String msg = "";
		int errorCode;
		StartApplication application = new StartApplication();
		try {
			JSONObject object = new JSONObject(message);
			errorCode = object.getInt(application.code);
			msg = object.getString(application.message);
			// Code 200 closes the screen. A 502 or any other code shows the server's message, so a
			// response with code 404 and message "User not found" shows that text in a warning
			// dialog.
			if (errorCode == 200) {
				moveToNextPage();
			} else if (errorCode == 502) {
				AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
						getString(R.string.warning),
						msg);
				alertDialog.show();
			} else {
				AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
						getString(R.string.warning),
						msg);
				alertDialog.show();
			}
		} catch (JSONException e) {
			// A response that is not valid JSON, or that lacks either key, shows the parser's
			// error message instead.
			AlertDialogView alertDialog = new AlertDialogView(ForgotPassword.this,
					getString(R.string.warning),
					e.getMessage());
			alertDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		unRegisterBaseActivityReceiver();
	}
}
