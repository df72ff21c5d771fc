/*
 * Edits one controller setting made of a phone number, its country code and an on/off toggle, and
 * delivers it to the controller by voice call, SMS mode through the web service, or a Wi-Fi
 * socket. onCreateView binds the widgets, builds the helpers, fills the country spinner, then
 * parses the "data" argument to restore the saved number, country and toggle. The send and
 * toggle-send clicks set mSendType and call sendStatus. In SMS mode, sendStatus either posts
 * through ServiceConnector or, when offline, saves locally and passes the database result to
 * callbackReturn. Wi-Fi modes go through the socket first and then take the same path.
 * sendResponse keeps the new values on code 200 and otherwise rolls back through changePrevStatus.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.adapter.CoutryAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.Country;
import com.smart.drip.model.GlobalData;
import com.smart.drip.sms.SendSms;
import com.smart.drip.sms.WifiSocket;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewType23 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {
	RelativeLayout llSignin;
	EditText etPhoneNumber, etCountryCode;
	Spinner spCountryCode;
	Button btnCancel, btnToggleSend;
	ImageView ivSend, ivToggleStatus;
	ArrayList<Country> countryList;
	GlobalData mGlobalData;
	TextView tvPhone;
	Boolean isInternetPresent = false;
	ConnectionDetector mConnectionDetector;
	ServiceConnector mServiceConnector;
	CommonMethods mCommonMethods;
	ProgressDialog mProgressDialog;
	StartApplication mStartApplication;
	SendSms smsObject;
	/**
	 * Prev fields hold the last confirmed values, used for rollback. Current fields hold what is
	 * being sent. mToggleDefaultStatus is the committed toggle and mToggleChangeStatus the one
	 * shown but not yet sent. mSendType is "1" for a toggle send and "2" for a number send.
	 */
	String mControllerSimNumber = "", mMenuItem = "", mReferenceId = "", mToggleDefaultStatus = "", mToggleChangeStatus = "", mTemplateJson = "",
			mTemplateType = "", mSmsFormat = "", mSendData = "", mData = "", mReceivedData = "", mSendType = "", mSmsOn = "", mSmsOff = "",
			mSmsState = "", mPrevPhoneNumber = "", mCurrentPhoneNumber = "", mCurrentCountryCode = "", mPrevCountryCode = "", mCountryCode = "",
			mUserID = "", mShareUserID = "", mControllerID = "", mOperationMode = "", mSendSocketData = "", mPrevToggleStatus = "";
	/**
	 * mSync (0) and mNotSync (1) are the flag passed to DataBaseHelper.updateSetting, 0 when the
	 * write happens online and 1 when it is stored offline.
	 */
	int mMenuSettingId = 0, mSync = 0, mNotSync = 1;
	public final int API_SEND_STATUS = 1;
	/**
	 * callbackReturn acts only while this equals API_SEND_STATUS; it is set in
	 * SendStatus.onPreExecute and before each offline callbackReturn call.
	 */
	public int API_TYPE = 1;
	InputMethodManager mInputMethodManager;
	/**
	 * Set when the country code field is tapped and cleared once the spinner opens, so the layout
	 * listener opens it only once per tap.
	 */
	boolean isActiveCountryCode = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_type23, null);
		getWidgetConfiguration(view);
		getObjectCreation();
		// The spinner must be filled before getIntentValues, because getViewData searches
		// countryList to select the saved country; with the order swapped, countryList is null,
		// the NullPointerException is caught and no country is selected.
		getCountryName();		
		getIntentValues();
		return view;
	}
	
	
	@Override
	public void onResume() {
		// A new SendSms is made on each resume and stopped in onPause, so onPause relies on
		// onResume having run first.
		smsObject=new SendSms(getActivity());
		getTextChangedListener();
		super.onResume();
	}

	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		super.onPause();
	}

	private void getWidgetConfiguration(View view) {
		llSignin = (RelativeLayout) view.findViewById(R.id.view_login);
		etPhoneNumber = (EditText) view.findViewById(R.id.et_mobile_number);
		tvPhone = (TextView) view.findViewById(R.id.tv_mobile_number);
		etCountryCode = (EditText) view.findViewById(R.id.et_country_code);
		spCountryCode = (Spinner) view.findViewById(R.id.spinner_country);
		ivSend = (ImageView) view.findViewById(R.id.img_send_type23);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel_type23);
		ivToggleStatus = (ImageView) view.findViewById(R.id.img_toggle);
		btnToggleSend = (Button) view.findViewById(R.id.btn_toggle_send);
		ivSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		etCountryCode.setOnClickListener(this);
		ivToggleStatus.setOnClickListener(this);
		btnToggleSend.setOnClickListener(this);
	}

	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mGlobalData = GlobalData.getInstance();
		// Resets the shared country index to 0 each time the view is created.
		mGlobalData.setCountryCode(0);
	}

	private void getTextChangedListener() {
		etPhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// strip leading zeros from the entered number
				if (etPhoneNumber.getText().toString().startsWith("0"))
					etPhoneNumber.setText(etPhoneNumber.getText().toString().replaceFirst("^0+", ""));
			}
		});
	}

	private void getIntentValues() {
		// IDs default to "0" and the operation mode to "SMS" when nothing is stored.
		mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
		mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
		mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
		mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
		try {
			// A missing argument bundle or "data" entry throws; the exception is logged and the
			// view keeps its default state.
			mData = getArguments().getString("data");
			getViewData(mData);
		} catch (Exception e) {
			Log.i("Exception", e.getMessage());
		}
	}

	private void getViewData(String data) {
		JSONObject jsonObject;
		try {
			// Each getString/getInt throws JSONException on a missing key, which skips every later
			// step and is logged below.
			jsonObject = new JSONObject(data);
			mReferenceId = jsonObject.getString(mStartApplication.referenceId);
			mMenuItem = jsonObject.getString(mStartApplication.menuItem);
			mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
			mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
			mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
			mReceivedData = jsonObject.getString(mStartApplication.receivedData);
			mTemplateType = jsonObject.getString(mStartApplication.templateType);
			mSendData = jsonObject.getString(mStartApplication.sendData);
			JSONObject jsonSms = new JSONObject(mSmsFormat);
			// The SMS format holds three templates: the on message, the off message, and the state
			// prefix used for number sends.
			mSmsOn = jsonSms.getString("WPCIS031");
			mSmsOff = jsonSms.getString("WPCIS032");
			mSmsState = jsonSms.getString("WPCIS033");

			Double lattitude;
			Double longitude;
			String latitide, longitude1, mCountry;
			// An empty sendData means the setting was never sent; the toggle shows off and the
			// country is guessed from the stored coordinates.
			if (mSendData.equals("")) {
				ivToggleStatus.setImageResource(R.drawable.off_light);
				latitide = PreferenceConnector.readString(getActivity(), "latitude", "0.0");
				lattitude = Double.valueOf(latitide);
				longitude1 = PreferenceConnector.readString(getActivity(), "longitude", "0.0");
				longitude = Double.valueOf(longitude1);
				mCountry = mCommonMethods.getCountryName(getActivity(), lattitude, longitude);
				// When no country name is found for the coordinates, India is used.
				if (mCountry.equals(""))
					mCountry = "India";
				try {
					// Names are compared trimmed and case-insensitively, and the loop does not
					// break, so the last match is selected.
					for (int i = 0; i < countryList.size(); i++) {
						if (countryList.get(i).getmCountryName().trim().toLowerCase().equals(mCountry.trim().toLowerCase())) {
							int position = i;
							spCountryCode.setSelection(position);
						}
					}
				} catch (NullPointerException e) {
				}
			} else {
				JSONObject jsonSendData = new JSONObject(mSendData);
				mPrevPhoneNumber = jsonSendData.getString(mStartApplication.phoneNumber);
				mPrevCountryCode = jsonSendData.getString(mStartApplication.countryCode);
				// Prev, current and selected codes and numbers all start from the saved values, so
				// a failed send restores exactly what was loaded.
				mCountryCode = mPrevCountryCode;
				mCurrentCountryCode = mPrevCountryCode;
				mCurrentPhoneNumber = mPrevPhoneNumber;
				etPhoneNumber.setText(mPrevPhoneNumber);
				mToggleDefaultStatus = jsonSendData.getString(mStartApplication.toggleStatus);
				// The shown toggle starts equal to the committed one; values other than "1" or "0"
				// leave the icon as it is.
				mToggleChangeStatus = mToggleDefaultStatus;
				if (mToggleDefaultStatus.equals("1"))
					ivToggleStatus.setImageResource(R.drawable.on_light);
				else if (mToggleDefaultStatus.equals("0"))
					ivToggleStatus.setImageResource(R.drawable.off_light);
				Log.i("mCountryCode=", mCountryCode);
				// If the saved country code is empty, the country is picked from the location, as
				// for a new setting.
				if (!mCountryCode.equals("")) {
					try {
						for (int i = 0; i < countryList.size(); i++) {
							if (countryList.get(i).getmCountryCode().trim().equals(mCountryCode)) {
								int position = i;
								spCountryCode.setSelection(position);
							}
						}
					} catch (NullPointerException e) {
					}
				} else {
					latitide = PreferenceConnector.readString(getActivity(), "latitude", "0.0");
					lattitude = Double.valueOf(latitide);
					longitude1 = PreferenceConnector.readString(getActivity(), "longitude", "0.0");
					longitude = Double.valueOf(longitude1);
					mCountry = mCommonMethods.getCountryName(getActivity(), lattitude, longitude);
					if (mCountry.equals(""))
						mCountry = "India";
					try {
						for (int i = 0; i < countryList.size(); i++) {
							if (countryList.get(i).getmCountryName().trim().toLowerCase().equals(mCountry.trim().toLowerCase())) {
								int position = i;
								spCountryCode.setSelection(position);
							}
						}
					} catch (NullPointerException e) {
					}
				}
				// When online, the loaded setting is written back to the database with the synced
				// flag.
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData,
							mReceivedData, mSmsFormat, mSync);
				}
			}
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	private void sendStatus() {
		// For a toggle send, the payload is the on or off template chosen by the pending status.
		// For a number send it is state, code field, number, each followed by a comma; state "S",
		// field "+91" and number "9876543210" give "S,+91,9876543210,".
		if (mSendType.equals("1")) {
			if (mToggleChangeStatus.equals("1"))
				mSendSocketData = mSmsOn;
			else
				mSendSocketData = mSmsOff;
		} else {
			mSendSocketData = mSmsState + "," + etCountryCode.getText().toString() + "," + etPhoneNumber.getText().toString() + ",";
		}
		// In voice-call mode only a call is placed, with no progress dialog and no saving of the
		// new values.
		if (mOperationMode.equals(getString(R.string.voicecall))) {
			mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
		} else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			// Online, SendStatus posts the change. Offline, the setting is stored unsynced and the
			// database result goes straight to callbackReturn, where sendResponse parses it as a
			// code/message JSON reply. API_TYPE is set to 1 so that callbackReturn accepts it.
			if (isInternetPresent) {
				new SendStatus().execute();
			} else {
				mSendData = getSendData(mTemplateType, mToggleDefaultStatus, mCurrentCountryCode, mCurrentPhoneNumber);
				String result = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
						String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
				API_TYPE = 1;
				callbackReturn(result);
			}
		} else if (mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))) {
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
			new SendSocketData().execute();
		}
	}

	/**
	 * Runs the socket exchange off the UI thread and expects a JSON reply with code and message.
	 */
	private class SendSocketData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String responseString = result;
			StartApplication app = new StartApplication();
			try {
				JSONObject jsonObject = new JSONObject(responseString);
				int mCode = jsonObject.getInt(app.code);
				// On code 200, the controller's message becomes mReceivedData and is saved online
				// or offline like the SMS path. Any other code or an unparsable reply dismisses
				// the dialog and shows the message.
				if (mCode == 200) {
					String mMessage = jsonObject.getString(app.message);
					mReceivedData = mMessage;
					Log.i("AFTER RESPONSE", "\n" + mMessage);
					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mSendData = getSendData(mTemplateType, mToggleDefaultStatus, mCurrentCountryCode, mCurrentPhoneNumber);
						String result1 = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
								String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
						API_TYPE = 1;
						callbackReturn(result1);
					}
				} else {
					mProgressDialog.dismiss();
					String mMessage = jsonObject.getString(app.message);
					new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
				}
			} catch (JSONException e) {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel closes the hosting activity without saving.
		case R.id.btn_cancel_type23:
			hideSoftInput(v);
			getActivity().finish();
			break;
		case R.id.img_send_type23:
			hideSoftInput(v);
			// Checks run in order: empty number, empty code field, then libphonenumber validation
			// using mCountryCode (without the "+"). Only when all pass is the number copied into
			// the current fields and sent as type "2".
			if (etPhoneNumber.getText().toString().trim().equals("")) {
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.warning_enter_mobile_number)).show();
			} else if (etCountryCode.getText().toString().trim().length() == 0) {
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.create_account_warning_selectcountry_code)).show();
			} else if (!mCommonMethods.validateUsing_libphonenumber(mCountryCode, etPhoneNumber.getText().toString().trim())) {
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.create_account_warning_invalidNumber)).show();
			} else {
				mCurrentPhoneNumber = etPhoneNumber.getText().toString().trim();
				mCurrentCountryCode = mCountryCode;
				mSendType = "2";
				sendStatus();
			}
			break;
		case R.id.img_toggle:
			hideSoftInput(v);
			// Only flips the pending status and icon; nothing is sent until btn_toggle_send. A
			// never-sent setting has "" here, so the first tap gives "0" and the second "1".
			if (mToggleChangeStatus.equals("0")) {
				ivToggleStatus.setImageResource(R.drawable.on_light);
				mToggleChangeStatus = "1";
			} else {
				ivToggleStatus.setImageResource(R.drawable.off_light);
				mToggleChangeStatus = "0";
			}
			break;
		case R.id.btn_toggle_send:
			hideSoftInput(v);
			// The committed status is saved for rollback, the pending one is committed, and then
			// it is sent.
			mPrevToggleStatus = mToggleDefaultStatus;
			mToggleDefaultStatus = mToggleChangeStatus;
			mSendType = "1";
			sendStatus();
			break;
		case R.id.et_country_code:
			hideSoftInput(v);
			isActiveCountryCode = true;
			// If the keyboard is open, it is hidden and the spinner opens after relayout through
			// OpenSpinner; otherwise the spinner opens at once. This case falls through into
			// default, which only breaks.
			Boolean isOpen = mCommonMethods.getKeyboardState(getActivity(), llSignin);
			if (isOpen) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				OpenSpinner();
			} else {
				spCountryCode.performClick();
				isActiveCountryCode = false;
			}
		default:
			break;
		}
	}

	/**
	 * Treats a root-to-layout height difference above 200dp as the keyboard still showing. The
	 * listener stays registered, so isActiveCountryCode is what stops later layout passes from
	 * reopening the spinner.
	 */
	public void OpenSpinner() {
		llSignin.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int heightDiff = llSignin.getRootView().getHeight() - llSignin.getHeight();
				if (heightDiff > CommonMethods.dpToPx(getActivity(), 200)) {
					// keyboard is still visible; wait for the next layout pass
				} else {
					if (isActiveCountryCode) {
						spCountryCode.performClick();
						isActiveCountryCode = false;
					}
				}
			}
		});
	}

	private void getCountryName() {
		countryList = new ArrayList<Country>();
		// The list from the database replaces the empty one made above, and the adapter shows that
		// same list object.
		countryList = DataBaseHelper.getCountrys(getActivity());
		CoutryAdapter adapter = new CoutryAdapter(getActivity(), R.layout.list_item_country, countryList);
		spCountryCode.setAdapter(adapter);
		spCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String mcountryCode = countryList.get(position).getmCountryCode();
				// Selecting index 0 leaves the code field and mCountryCode unchanged. Selections
				// made by setSelection in getViewData also reach this listener, which is how the
				// code field gets filled.
				if (position != 0) {
					etCountryCode.setText("+" + mcountryCode);
					mCountryCode = mcountryCode;
					mGlobalData.setCountryCode(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.i("info", "parent");
			}
		});
	}

	/**
	 * Same location-based lookup as in getViewData; stored coordinates default to "0.0".
	 */
	private void setLocationBasedCountryCode() {
		Double lattitude;
		Double longitude;
		String latitide = PreferenceConnector.readString(getActivity(), "latitude", "0.0");
		lattitude = Double.valueOf(latitide);
		String longitude1 = PreferenceConnector.readString(getActivity(), "longitude", "0.0");
		longitude = Double.valueOf(longitude1);
		String mCountry = mCommonMethods.getCountryName(getActivity(), lattitude, longitude);
		if (mCountry.equals(""))
			mCountry = "India";
		try {
			for (int i = 0; i < countryList.size(); i++) {
				if (countryList.get(i).getmCountryName().trim().toLowerCase().equals(mCountry.trim().toLowerCase())) {
					int position = i;
					spCountryCode.setSelection(position);
				}
			}
		} catch (NullPointerException e) {
			Log.e("JSONException", e.getMessage().toString());
		}
	}

	private void hideSoftInput(View v) {
		// The keyboard is hidden only when the input method is currently accepting text.
		if (mInputMethodManager.isAcceptingText()) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void callbackReturn(String result) {
		// Results that arrive while API_TYPE is anything else are ignored.
		if (API_TYPE == API_SEND_STATUS) {
			sendResponse(result);
		}
	}

	private void sendResponse(String result) {
		// This assumes a dialog is showing, which holds because every path here starts in
		// sendStatus after the dialog is created.
		mProgressDialog.dismiss();
		StartApplication app = new StartApplication();
		String responseString = result;
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			int mCode = jsonObject.getInt(app.code);
			String mMessage = jsonObject.getString(app.message);
			// On 200, the matching toast is shown, the number is confirmed, and sendData is
			// rebuilt and stored as synced when online. Every other code, 502 included, and any
			// parse error roll back and show the message.
			if (mCode == 200) {
				if (mSendType.equals("1")) {
					if (mToggleChangeStatus.equals("1")) {
						SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.on_sms_sent));
					} else {
						SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.off_sms_sent));
					}
				} else {
					SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
				}
				// mPrevPhoneNumber changes only here, so a rollback always returns to the last
				// number confirmed with code 200.
				mPrevPhoneNumber = mCurrentPhoneNumber;
				mSendData = getSendData(mTemplateType, mToggleDefaultStatus, mCurrentCountryCode, mCurrentPhoneNumber);
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData,
							mReceivedData, mSmsFormat, mSync);
				}
			} else if (mCode == 502) {
				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			} else {
				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			}
		} catch (JSONException e) {
			changePrevStatus();
			new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
		}
	}

	/**
	 * Restores the number. For toggle sends, it also restores the committed status from
	 * mPrevToggleStatus. It then resets the pending status to the committed one and redraws the
	 * icon.
	 */
	private void changePrevStatus() {
		mCurrentPhoneNumber = mPrevPhoneNumber;
		etPhoneNumber.setText(mCurrentPhoneNumber);
		if (mSendType.equals("1"))
			mToggleDefaultStatus = mPrevToggleStatus;
		mToggleChangeStatus = mToggleDefaultStatus;
		if (mToggleChangeStatus.equals("1"))
			ivToggleStatus.setImageResource(R.drawable.on_light);
		else if (mToggleChangeStatus.equals("0"))
			ivToggleStatus.setImageResource(R.drawable.off_light);
	}

	private class SendStatus extends AsyncTask<String, Void, Void> {
		JSONObject jsonObject = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so API_TYPE is set before the background call.
			API_TYPE = API_SEND_STATUS;
		}

		@Override
		protected Void doInBackground(String... params) {
			// sendData is rebuilt from the current fields on the worker thread. The reply comes
			// back through the registered callback, not through onPostExecute.
			mSendData = getSendData(mTemplateType, mToggleDefaultStatus, mCurrentCountryCode, mCurrentPhoneNumber);
			mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData,
					mReceivedData, mOperationMode, mSendSocketData);
			return null;
		}
	}

	/**
	 * Puts phone, type, country code and toggle status under the key names held by
	 * StartApplication. The mCountryCode parameter hides the field of that name. If a put fails,
	 * the error is logged and the fields added so far are returned.
	 */
	private String getSendData(String type, String toggleDefaultStatus, String mCountryCode, String mPhone) {
		StartApplication app = new StartApplication();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(app.phoneNumber, mPhone);
			jsonObject.put(app.type, type);
			jsonObject.put(app.countryCode, mCountryCode);
			jsonObject.put(app.toggleStatus, toggleDefaultStatus);
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		return jsonObject.toString();
	}

}
