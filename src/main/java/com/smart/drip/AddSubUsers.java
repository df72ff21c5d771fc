/*
 * Runs a screen where the user finds a sub user by mobile number and shares selected controllers
 * with that person. onCreate inflates the layout, binds the widgets and builds the helpers, then
 * reads the sub user code from the intent. It fills the country spinner from the database,
 * preselects a country from the saved location and requests the controller list. Each of the three
 * network requests runs as an AsyncTask that sets the shared API_TYPE before calling
 * ServiceConnector, and callbackReturn picks a parser from whichever task set API_TYPE last.
 * Verifying the number fills the sub user name and id. Submitting then calls sendToastSms once per
 * selected controller and posts a JSON body to add the sub user.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.smart.drip.adapter.ControllerAdapter;
import com.smart.drip.adapter.CoutryAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.Controllers;
import com.smart.drip.model.Country;
import com.smart.drip.model.GlobalData;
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
 * Acts as the callback for service replies, the click handler for the country field, buttons and
 * icons, and the text watcher on the mobile number field.
 */
public class AddSubUsers extends AppBaseActivity implements ServiceConnector.ServiceCallBack,
		View.OnClickListener, TextWatcher {
	EditText etMobileNumber, etCountryCode;
	ListView lvControllerList;
	Spinner spCountryCode;
	Button btnCancel, btnSubmit;
	ArrayList<Country> alCountry;
	TextView tvSubUserName, tvSubUSerCode;
	ImageView ivMobNumberClear, ivMobNumerVerify;
	RelativeLayout rlAddSubUser;
	StartApplication mStartApplication;
	ServiceConnector mServiceConnector;
	GlobalData mGlobalData;
	ProgressDialog mProgressDialog;
	CommonMethods mCommonMethods;
	InputMethodManager mInputMethodManager;
	/**
	 * Request kinds stored in API_TYPE. Its starting value of 1 matches no case in callbackReturn,
	 * so a reply that arrives before any task has started is ignored.
	 */
	public final int API_GET_SUBUSER = 2;
	public final int API_GET_CONTROLLERS = 3;
	public final int API_ADD_SUBUSER = 4;
	public int API_TYPE = 1;
	// Internet Detector
	ConnectionDetector mConnectionDetector;
	// Internet Connection flag
	Boolean isInternetPresent = false;
	/**
	 * Index in alCountry of the country matched from the saved location; it stays 0 when no row
	 * matches.
	 */
	int mDefaultCountryCode = 0;
	/**
	 * Sent as the dndStatus field of the add request and not changed anywhere in this class.
	 */
	int mDNDStatus = 1;
	/**
	 * Set when the country code field is tapped while the keyboard is open, so that the layout
	 * listener opens the spinner once the keyboard has closed. It is cleared when the spinner
	 * opens and on every spinner selection.
	 */
	boolean isActiveCountryCode = false;
	ArrayList<Controllers> mControllerList = new ArrayList<Controllers>();
	/**
	 * Number of ticked controllers; submitting is refused while this is zero.
	 */
	int mSelectControllerCount = 0;
	ControllerAdapter mControllerAdapter;
	ControllerAdapter.ControllerAdapterCallBack adapterCallBack;
	/**
	 * Holds the ticked controller IDs as strings, while mSimNumberList holds the matching
	 * Controllers objects that the add request is built from.
	 */
	ArrayList<String> mSharingControllers;
	ArrayList<Controllers> mSimNumberList;
	/**
	 * mSubUserId is filled only by a successful verify reply and is then sent in the add request
	 * body.
	 */
	String mCountryCode, mSubUserCode, mUserId, mSubUserId;

	SendSms smsObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: widgets need the layout, getIntents writes to a bound view, and the
		// country and controller steps use the helpers and the registered service callback created
		// in getObjectCreation.
		getLayoutConfiguration();
		getWidgetConfiguration();
		getObjectCreation();
		getIntents();
		getCountryName();
		loadControllersList();
		getTextFocusListener();
		registerBaseActivityReceiver(); // AppBase
	}

	private void getIntents() {
		// The code from the launching intent is shown on screen and later used in the SMS text and
		// the request body.
		mSubUserCode = getIntent().getStringExtra("SubUserCode");
		tvSubUSerCode.setText(mSubUserCode);
	}

	private void getLayoutConfiguration() {
		setContentView(R.layout.activity_add_subuser);
	}

	private void getWidgetConfiguration() {
		rlAddSubUser = (RelativeLayout) findViewById(R.id.view_add_subuser);
		lvControllerList = (ListView) findViewById(R.id.lv_controllerlist);
		spCountryCode = (Spinner) findViewById(R.id.spinner_country);
		etCountryCode = (EditText) findViewById(R.id.et_country_code);
		ivMobNumberClear = (ImageView) findViewById(R.id.iv_mob_number_text_clear);
		ivMobNumerVerify = (ImageView) findViewById(R.id.iv_verify_mobno);
		etMobileNumber = (EditText) findViewById(R.id.et_mobile_number);
		btnCancel = (Button) findViewById(R.id.btn_add_subuser_cancel);
		btnSubmit = (Button) findViewById(R.id.btn_add_subuser_submit);
		tvSubUserName = (TextView) findViewById(R.id.tv_sub_user_name);
		tvSubUSerCode = (TextView) findViewById(R.id.tv_regid);
		etCountryCode.setOnClickListener(this);
		ivMobNumberClear.setOnClickListener(this);
		ivMobNumerVerify.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		etMobileNumber.addTextChangedListener(this);
	}

	private void getObjectCreation() {
		mStartApplication = new StartApplication();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mGlobalData = GlobalData.getInstance();
		// Resets the shared country index; onItemSelected later stores the chosen position here.
		mGlobalData.setCountryCode(0);
		mCommonMethods = new CommonMethods();
		mServiceConnector = new ServiceConnector();
		mControllerAdapter = new ControllerAdapter();
		// The callback must be registered before any task starts, otherwise replies would not
		// reach callbackReturn.
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(this);
		mSharingControllers = new ArrayList<String>();
		mSimNumberList = new ArrayList<Controllers>();
		smsObject = new SendSms(this);

		// Keeps the count, the ID list and the controller list in step with each checkbox change
		// from the adapter.
		adapterCallBack = new ControllerAdapter.ControllerAdapterCallBack() {
			@Override
			public void doCallBackList(int position, boolean isControllerSelect,
					int controllerID) {

				mControllerList.get(position).setIsControllerSelected(
						isControllerSelect);
				mControllerAdapter.notifyDataSetChanged();
				if (isControllerSelect) {
					mSelectControllerCount++;
					mSharingControllers.add(String.valueOf(controllerID));
					mSimNumberList.add(mControllerList.get(position));
				} else {
					mSelectControllerCount--;
					// String.valueOf gives an Object rather than an int, so
					// ArrayList.remove(Object) runs and removes the first matching ID value, not
					// an index.
					mSharingControllers.remove(String.valueOf(controllerID));
					mSimNumberList.remove(mControllerList.get(position));
				}
			}
		};
	}

	private void getCountryName() {
		alCountry = new ArrayList<Country>();
		// The rows from the database replace the empty list created on the line above.
		alCountry = DataBaseHelper.getCountrys(this);
		CoutryAdapter adapter = new CoutryAdapter(this,
				R.layout.list_item_country, alCountry);
		spCountryCode.setAdapter(adapter);
		spCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				isActiveCountryCode = false;
				String mCountryCode1 = alCountry.get(position)
						.getmCountryCode();
				// Choosing position 0 changes nothing, so mCountryCode keeps its previous value,
				// which is null until some other row has been chosen.
				if (position != 0) {
					etCountryCode.setText("+" + mCountryCode1);
					// Clearing the number also fires onTextChanged, which blanks the verified
					// name, so the number has to be verified again for the new country.
					etMobileNumber.setText("");
					mCountryCode = mCountryCode1;
					mGlobalData.setCountryCode(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Runs only after the adapter is set, so that setSelection has rows to pick from.
		setDefaultContryCode();
	}

	// Get Adroid Device Country Name For Set Default Mobile Country Code
	private void setDefaultContryCode() {
		// The coordinates come from preferences with a default of "0.0". When reverse lookup
		// returns an empty name, "India" is used.
		String latitude = PreferenceConnector.readString(this,
				"latitude", "0.0");
		String longitude = PreferenceConnector
				.readString(this, "longitude", "0.0");
		String mCountryName = mCommonMethods.getCountryName(this,
				Double.valueOf(latitude), Double.valueOf(longitude));
		if (mCountryName.equals("")) {
			mCountryName = "India";
		}
		try {
			// The loop does not stop at a match, so the last matching row wins. Both sides are
			// trimmed and lowercased, so " india" matches "India". setSelection then fires
			// onItemSelected, which fills the code field and mCountryCode.
			for (int i = 0; i < alCountry.size(); i++) {
				if (alCountry.get(i).getmCountryName().trim().toLowerCase()
						.equals(mCountryName.trim().toLowerCase())) {
					spCountryCode.setSelection(i);
					mDefaultCountryCode = i;
				}
			}
		} catch (NullPointerException e) {
			Log.e("Error", e.getMessage());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit blanks the verified name, and the submit check then rejects the number until it
		// is verified again.
		tvSubUserName.setText("");
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			// getCurrentFocus returns null when no view has focus; the resulting
			// NullPointerException is caught and logged. The clear icon is shown only while the
			// mobile field is focused and not empty.
			EditText editText = (EditText) getCurrentFocus().findViewById(
					getCurrentFocus().getId());
			if (getCurrentFocus().getId() == etMobileNumber.getId()) {
				if (editText.getText().length() > 0) {
					ivMobNumberClear.setVisibility(View.VISIBLE);
				} else {
					ivMobNumberClear.setVisibility(View.GONE);
				}
			}

		} catch (NullPointerException e) {
			Log.e("Error", e.getMessage());
		} catch (Exception e1) {
			Log.e("Error", e1.getMessage());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.et_country_code:
			isActiveCountryCode = true;
			// With the keyboard up, it is hidden first and the spinner opens from the layout
			// listener after the keyboard closes; otherwise the spinner opens at once.
			if (mCommonMethods.getKeyboardState(this, rlAddSubUser)) {
				mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
						0);
				OpenSpinner();
			} else {
				spCountryCode.performClick();
				isActiveCountryCode = false;
			}
			break;

		case R.id.btn_add_subuser_cancel:
			finish();
			break;

		case R.id.btn_add_subuser_submit:
			inputValidationSubuserAdd();
			break;

		case R.id.iv_verify_mobno:
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			inputValidationVerifySubuser();
			break;

		case R.id.iv_mob_number_text_clear:
			etMobileNumber.setText("");
			break;
		}
	}

	private void inputValidationSubuserAdd() {
		// Checks run in order: empty number, invalid number for the chosen country, no controller
		// ticked, number not verified, and finally no internet. Only the first failing check is
		// reported.
		if (etMobileNumber.getText().length() == 0) {
			new AlertDialogView(this, getString(R.string.warning),
					getString(R.string.error_subuser_mobileno_empty)).show();
		}
		else if (!mCommonMethods.validateUsing_libphonenumber(mCountryCode,
				etMobileNumber.getText().toString().trim())) {
			new AlertDialogView(this, getString(R.string.warning),
					getString(R.string.create_account_warning_invalidNumber))
					.show();
		}  else if(mSelectControllerCount == 0) {
			new AlertDialogView(this, getString(R.string.warning), getString(R.string.error_subuser_no_controller)).show();
		}else if(tvSubUserName.getText().toString().equals("")) {
			new AlertDialogView(this, getString(R.string.warning), getString(R.string.error_sub_user_not_traced)).show();
		}
		else {
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			// check for Internet status
			if (isInternetPresent) {
				smsDetails();
			} else {
				// Internet connection is not present
				// Ask user to connect to Internet
				new AlertDialogView(this, getString(R.string.warning),
						getString(R.string.networkConnectionError)).show();
			}
		}
	}

	private void inputValidationVerifySubuser() {
		if (etMobileNumber.getText().length() == 0) {
			new AlertDialogView(this, getString(R.string.warning),
					getString(R.string.error_subuser_mobileno_empty)).show();
		} else if (!mCommonMethods.validateUsing_libphonenumber(mCountryCode,
				etMobileNumber.getText().toString().trim())) {
			new AlertDialogView(this, getString(R.string.warning),
					getString(R.string.create_account_warning_invalidNumber))
					.show();
		} else {
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if (isInternetPresent) {
				new GetSubUserDetail().execute();
			} else {
				new AlertDialogView(this, getString(R.string.warning),
						getString(R.string.networkConnectionError)).show();
			}
		}
	}

	private void smsDetails() {

		try {
			// SMS: (sub user code),(country code),(sub user mobile no),
			JSONArray mJsonArray = new JSONArray();
			JSONObject mJsonObject = new JSONObject();

			// Keeps everything after the first four characters of the code and maps "0" to "10";
			// for example "ABCD3" gives "3" and "ABCD0" gives "10".
			String mSubUsercode = mSubUserCode.substring(4);
			if(mSubUsercode.equals("0"))
				mSubUsercode = "10";
			
			// The code field already carries the "+" added in onItemSelected, so the code "ABCD3",
			// country "+91" and number "9876543210" give "ABCD3,+91,9876543210,".
			String mSmsContent = mSubUserCode+","+
					etCountryCode.getText().toString().trim()+","+
					etMobileNumber.getText().toString().trim()+",";
			
			String mDNDSms ="DNDSMS,"+ mSubUsercode+","+1+",";
			// Submit allows this step only when at least one controller is ticked. The top-level
			// fields are filled only inside this branch, but controllerList is always added, as an
			// empty array if nothing is ticked.
			if (mSimNumberList.size() > 0) {
				
				String mUserId = PreferenceConnector.readString(this,
						"user_id", "");
				mJsonObject.put(mStartApplication.subUserId, mSubUserId);
				mJsonObject.put(mStartApplication.userId, mUserId);
				mJsonObject.put(mStartApplication.subUserCode, mSubUserCode);
				mJsonObject.put(mStartApplication.dndStatus, mDNDStatus);

				// For each ticked controller, sendToastSms is called once and one {userDeviceId,
				// sms} object is placed at the same index i of the array.
				for (int i = 0; i < mSimNumberList.size(); i++) {
					String mSimNumber = mSimNumberList.get(i).getmSimNumber();
					smsObject.sendToastSms(this, mSmsContent);
					
					JSONObject mJsonObject1 = new JSONObject();
					// get controller details
					int mControllerId = mSimNumberList.get(i).getControllerId();
					mJsonObject1.put(mStartApplication.userDeviceId,
							mControllerId);
					mJsonObject1.put(mStartApplication.sms, mSmsContent);
					mJsonArray.put(i, mJsonObject1);
				}
			}
			mJsonObject.put(mStartApplication.controllerList, mJsonArray);
			Log.i("Request Body", mJsonObject.toString());
			// Get OkHttp RequestBosy
			RequestBody requestBody = RequestBody.create(
					ServiceConnector.JSON, mJsonObject.toString());
			// The JSON text is wrapped with ServiceConnector's JSON media type and posted by the
			// AddSubUser task.
			new AddSubUser().execute(requestBody);

		} catch (JSONException e) {
			// When JSON building fails, the trace is printed and no request is sent.
			e.printStackTrace();
		}
	}

	public void OpenSpinner() {

		// The keyboard counts as open when the root view is more than 200dp taller than the
		// layout; at density 3 that is 600px, so a root of 1920px over a layout of 1000px counts
		// as open. The flag makes the spinner open at most once per tap.
		rlAddSubUser.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						float heightDiff = rlAddSubUser.getRootView()
								.getHeight() - rlAddSubUser.getHeight();
						if (heightDiff > CommonMethods.dpToPx(
								getApplicationContext(), 200.0F)) {

							Log.i("Keyboard", "Open");
						} else {
							Log.i("Keyboard", "Close");
							if (isActiveCountryCode) {
								spCountryCode.performClick();
								isActiveCountryCode = false;
							}
						}
					}
				});

	}

	/**
	 * The controller list is requested only at creation. Without internet a warning is shown and
	 * the list stays empty.
	 */
	private void loadControllersList() {
		// Fetch the controller list from the server
		isInternetPresent = mConnectionDetector.isConnectingToInternet();
		// check for Internet status
		if (isInternetPresent) {
			new GetControllersList().execute();
		} else {
			new AlertDialogView(this, getString(R.string.warning),
					getString(R.string.networkConnectionError)).show();
		}

	}

	// OnFocus Listener
	private void getTextFocusListener() {
		etMobileNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the field hides the keyboard and the clear icon. Entering it shows the
				// icon only when there is text.
				if (!hasFocus) {
					mInputMethodManager.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
					ivMobNumberClear.setVisibility(View.GONE);
				} else {
					if (etMobileNumber.getText().toString().length() > 0) {
						ivMobNumberClear.setVisibility(View.VISIBLE);
					} else {
						ivMobNumberClear.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	public void callbackReturn(String json) {
		// A reply is parsed according to whichever task last set API_TYPE, which is why each task
		// sets it before its request is sent.
		switch (API_TYPE) {
		case API_GET_SUBUSER:
			getSubUserDetails(json);
			break;

		case API_GET_CONTROLLERS:
			getControllers(json);
			break;

		case API_ADD_SUBUSER:
			readAddSubUserResponse(json);
			break;
		}
	}

	private void getSubUserDetails(String json) {
		// The dialog is dismissed first. On code 200 the name and sub user id are stored; on any
		// other code, or on malformed JSON, the number is cleared and a message is shown.
		mProgressDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject mJsonObject = new JSONObject(json);
			// getInt and getString throw JSONException when a key is missing, and the catch below
			// shows that message.
			int mCode = mJsonObject.getInt(mStartApplication.code);
			String mMessage = mJsonObject.getString(mStartApplication.message);
			switch (mCode) {
			case 200:
				JSONObject mJsonData = mJsonObject
						.getJSONObject(mStartApplication.data);
				tvSubUserName.setText(mJsonData
						.getString(mStartApplication.userName));
				mSubUserId = mJsonData.getString(mStartApplication.subUserId);
				break;
			case 502:
				etMobileNumber.setText("");
				mProgressDialog.dismiss();
				new AlertDialogView(this, getString(R.string.warning),
						mMessage).show();
				break;
			default:
				etMobileNumber.setText("");
				mProgressDialog.dismiss();
				new AlertDialogView(this, getString(R.string.warning),
						mMessage).show();
				break;
			}
		} catch (JSONException e) {
			etMobileNumber.setText("");
			mProgressDialog.dismiss();
			new AlertDialogView(this, getString(R.string.warning),
					e.getMessage()).show();
		}
	}

	private void getControllers(String json) {
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject mJsonObject = new JSONObject(json);
			int mCode = mJsonObject.getInt(mStartApplication.code);
			String mMessage = mJsonObject.getString(mStartApplication.message);
			switch (mCode) {
			case 200:
				JSONArray mJsonArray = mJsonObject
						.getJSONArray(mStartApplication.controllerList);

				for (int i = 0; i < mJsonArray.length(); i++) {
					JSONObject mObjectControllers = mJsonArray.getJSONObject(i);
					String mControllerId = mObjectControllers
							.getString(mStartApplication.userDeviceId);
					String mDeviceName = mObjectControllers
							.getString(mStartApplication.deviceName);
					String mSimNumber = mObjectControllers
							.getString(mStartApplication.simNumber);

					// Each controller starts unticked and is appended to mControllerList. The
					// adapter is rebuilt and the list height recalculated on every pass, and the
					// dialog is dismissed after the loop.
					mControllerList.add(new Controllers(Integer
							.valueOf(mControllerId), mDeviceName, false,
							mSimNumber));
					mControllerAdapter = new ControllerAdapter(this,
							adapterCallBack, mControllerList, true);
					lvControllerList.setAdapter(mControllerAdapter);
					CommonMethods.setDynamicHeightSubUser(lvControllerList);
				}
				mProgressDialog.dismiss();
				System.out.println("mControllerList" + mControllerList.size());
				break;
			case 502:
				mProgressDialog.dismiss();
				new AlertDialogView(this, getString(R.string.warning),
						mMessage).show();
				break;
			default:
				mProgressDialog.dismiss();
				new AlertDialogView(this, getString(R.string.warning),
						mMessage).show();
				break;
			}
		} catch (JSONException mJSONException) {
			mProgressDialog.dismiss();
			new AlertDialogView(this, getString(R.string.warning),
					mJSONException.getMessage()).show();
		}
	}

	// Parse To Add Sub User Response
	private void readAddSubUserResponse(String json) {
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject mJsonObject = new JSONObject(json);
			int mCode = mJsonObject.getInt(mStartApplication.code);
			String mMessage = mJsonObject.getString(mStartApplication.message);
			switch (mCode) {
			// On code 200 the dialog is dismissed and a success message is shown with the
			// "finish_ok" argument.
			case 200:
				mProgressDialog.dismiss();
				JSONObject mObjectData = mJsonObject
						.getJSONObject(mStartApplication.data);
				JSONObject mObjectShareUserDetails = mObjectData
						.getJSONObject(mStartApplication.shareUserDetails);
				String mSubUserName = mObjectShareUserDetails
						.getString(mStartApplication.userName);
				String mSubUserId = mObjectShareUserDetails
						.getString(mStartApplication.shareUserId);
				String mSubUserCode = mObjectShareUserDetails
						.getString(mStartApplication.subUserCode);
				JSONArray mJsonArray = mObjectData
						.getJSONArray(mStartApplication.controllerList);
				new AlertDialogView(this, getString(R.string.success), mMessage,
						"finish_ok").show();
				break;
			case 502:
				mProgressDialog.dismiss();
				new AlertDialogView(this, getString(R.string.warning),
						mMessage).show();
				break;
			default:
				mProgressDialog.dismiss();
				// When the server message equals the "already exists" string, the warning is
				// rebuilt around the verified sub user name; any other message is shown as it is.
				if (mMessage.equals(getString(R.string.subuser_already_exist)))
					new AlertDialogView(this, getString(R.string.warning),
							getString(R.string.subusers)
							+ tvSubUserName.getText().toString()
							+ getString(R.string.already_exists)).show();
				else
					new AlertDialogView(this, getString(R.string.warning),
							mMessage).show();
				break;
			}

		} catch (JSONException mJSONException) {
			mProgressDialog.dismiss();
			new AlertDialogView(this, getString(R.string.warning),
					mJSONException.getMessage()).show();
		}
	}

	/**
	 * The number is read in onPreExecute because that runs on the UI thread, while doInBackground
	 * does not.
	 */
	private class GetSubUserDetail extends AsyncTask<String, Void, Void> {
		String mSubUserMobileNo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// API_TYPE is set before the request, so the reply is sent to getSubUserDetails.
			API_TYPE = API_GET_SUBUSER;
			mSubUserMobileNo = etMobileNumber.getText().toString().trim();
			mProgressDialog = ProgressUtil.showDialog(AddSubUsers.this,
					getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... params) {
			mServiceConnector.subUserDetails(mSubUserMobileNo);
			return null;
		}
	}

	private class GetControllersList extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_GET_CONTROLLERS;
			mProgressDialog = ProgressUtil.showDialog(AddSubUsers.this,
					getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... params) {
			// The stored user id defaults to an empty string when it is missing.
			mUserId = PreferenceConnector.readString(AddSubUsers.this,
					"user_id", "");
			mServiceConnector.getControllerList(mUserId);
			return null;
		}
	}

	private class AddSubUser extends AsyncTask<RequestBody, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// API_TYPE is set before posting, so the reply is sent to readAddSubUserResponse.
			API_TYPE = API_ADD_SUBUSER;
			mProgressDialog = ProgressUtil.showDialog(AddSubUsers.this,
					getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(RequestBody... params) {
			mUserId = PreferenceConnector.readString(AddSubUsers.this,
					"user_id", "");
			mServiceConnector.addSubUser(params[0]);
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBaseActivityReceiver in onCreate.
		unRegisterBaseActivityReceiver();
	}

	@Override
	protected void onStop() {
		// stopSms is called before super.onStop.
		smsObject.stopSms(this);
		super.onStop();
	}
}
