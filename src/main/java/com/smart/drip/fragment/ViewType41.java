/*
 * A screen for entering a phone number and country code for menu setting 29 or 30, which it then
 * sends to the controller. onCreateView wires the widgets, loads the country list into the
 * spinner, and then parses the "data" argument to prefill the number and pick a spinner entry. In
 * SMS mode, tapping send validates the number and posts it through SendStatus when online;
 * offline, it stores it locally and feeds the stored result to callbackReturn. In WAP or WPS mode,
 * the payload first goes over the Wi-Fi socket and then takes the same path. sendResponse handles
 * every result: code 200 records the new value, and any other result restores the previous number.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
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

/**
 * Implements ServiceCallBack so that ServiceConnector results, and the locally produced database
 * result, both arrive in callbackReturn.
 */
public class ViewType41 extends Fragment implements View.OnClickListener,
		ServiceConnector.ServiceCallBack {

	RelativeLayout llSignin;
	EditText etPhoneNumber;
	TextView tvPhone;
	EditText etCountryCode;
	ImageView ivSend;
	Button btnCancel;
	Spinner spCountryCode;

	/**
	 * Characters the phone field rejects, set per menu setting in getViewData; it stays empty for
	 * other ids, so nothing typed matches it.
	 */
	String blockCharacterSet = "";
	/**
	 * Only 29 and 30 pick an SMS key, labels and payload; any other value leaves mSmsState empty
	 * and mSendSocketData unset.
	 */
	int mMenuSettingId = 0;
	/**
	 * The mPrev fields hold the last confirmed value and the mCurrent fields the one being sent;
	 * changePrevStatus copies the previous phone number back over the current one on failure.
	 */
	String mData = "", mReferenceId = "", mMenuItem = "", mTemplateJson = "",
			mSmsFormat = "", mSendData = "", mReceivedData = "", mTemplateType = "",
			mControllerSimNumber = "", mPrevPhoneNumber = "",
			mCurrentPhoneNumber = "", mCountryCode = "", mPrevCountryCode = "",
			mCurrentCountryCode = "", mSmsState = "";

	/**
	 * Set when the code field is tapped while the keyboard is up, so the layout listener opens the
	 * spinner once; it is cleared after opening.
	 */
	boolean isActiveCountryCode = false;
	GlobalData mGlobalData;
	String mUserID = "", mShareUserID = "", mControllerID = "",
			mOperationMode = "", mSendType = "";

	ArrayList<Country> countryList;
	/**
	 * Tells callbackReturn which request a result belongs to; only API_SEND_STATUS is handled.
	 */
	public int API_TYPE = 1;
	public final int API_SEND_STATUS = 1;
	/**
	 * Sync flag for DataBaseHelper.updateSetting: mSync (0) after a server save, mNotSync (1) when
	 * saved offline.
	 */
	int mSync = 0, mNotSync = 1;

	ProgressDialog mProgressDialog;
	ServiceConnector mServiceConnector;
	StartApplication mStartApplication;
	CommonMethods mCommonMethods;
	Boolean isInternetPresent = false;
	ConnectionDetector mConnectionDetector;
	InputMethodManager mInputMethodManager;
	/**
	 * Built in sendStatus as state, code and number, each followed by a comma; with code "+91" and
	 * number "9876543210" it is mSmsState + ",+91,9876543210,".
	 */
	String mSendSocketData = "";

	/**
	 * Created in onResume and stopped in onPause.
	 */
	SendSms smsObject;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_type41, null);
		getWidgetConfiguration(view);
		getObjectCreation();
		// getCountryName must run before getIntentValues, because getViewData searches countryList
		// to preselect the spinner; if the list were null, the resulting NullPointerException is
		// caught and the selection is skipped.
		getCountryName();
		getIntentValues();
		return view;
	}

	public void onResume() {
		smsObject = new SendSms(getActivity());
		// Registers the leading-zero watcher; this runs on each resume.
		getTextChangedListener();
		super.onResume();
	}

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
		ivSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		etCountryCode.setOnClickListener(this);
	}

	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		//----------------Set GlobalData----------------------
		mGlobalData = GlobalData.getInstance();
		// Resets the shared country position to 0 until the spinner listener stores a real one.
		mGlobalData.setCountryCode(0);

	}

	private void getTextChangedListener() {
		etPhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// strip leading zeros from the entered number
				if (etPhoneNumber.getText().toString().startsWith("0")) {
					etPhoneNumber.setText(etPhoneNumber
							.getText()
							.toString()
							.replaceFirst("^0+",
									""));
				}
			}

		});
	}

	/**
	 * Reads the stored ids, with defaults when they are absent, then parses the "data" argument;
	 * any exception, such as missing arguments, is only logged.
	 */
	private void getIntentValues() {
		mUserID = PreferenceConnector.readString(getActivity(),
				"user_id", "0");
		mShareUserID = PreferenceConnector.readString(getActivity(),
				"shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(),
				"controllerId", "0");
		mControllerSimNumber = PreferenceConnector.readString(getActivity(),
				"controllerSimNumber", "");
		mOperationMode = PreferenceConnector.readString(getActivity(),
				"operationMode", "SMS");

		try {
			mData = getArguments().getString("data");
			getViewData(mData);
		} catch (Exception e) {
			Log.i("Exception", e.getMessage());
		}
	}

	/**
	 * Keys come from StartApplication; a missing key throws a JSONException that is logged, so
	 * every field after it keeps its default.
	 */
	private void getViewData(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			mReferenceId = jsonObject.getString(mStartApplication.referenceId);
			mMenuItem = jsonObject.getString(mStartApplication.menuItem);
			mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
			mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
			mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
			mReceivedData = jsonObject.getString(mStartApplication.receivedData);
			mTemplateType = jsonObject.getString(mStartApplication.templateType);
			mSendData = jsonObject.getString(mStartApplication.sendData);

			// mSmsFormat is itself JSON, and the key for this setting supplies the state prefix of
			// the payload.
			JSONObject jsonObjectSms = new JSONObject(mSmsFormat);
			if (mMenuSettingId == 29) {
				mSmsState = jsonObjectSms.getString("WPCIS029");
				etPhoneNumber.setHint(getActivity().getString(R.string.enter_mobile_number_hint));
				tvPhone.setText(getActivity().getString(R.string.enter_phone_number));
				// Both menu settings block the same characters in a different order; because the
				// filter tests the whole inserted text, these single characters are dropped when
				// typed.
				blockCharacterSet = "()/N,; .+*#";
			} else if (mMenuSettingId == 30) {
				mSmsState = jsonObjectSms.getString("WPCIS030");
				etPhoneNumber.setHint(getActivity().getString(R.string.enter_mobile_number_hint));
				tvPhone.setText(getActivity().getString(R.string.enter_mobile_number));
				blockCharacterSet = "()/N,;. +*#";
			}
			// Limits the number to 10 digits, after the blocked characters are removed.
			inputFilter(blockCharacterSet, 10);

			// An empty mSendData means nothing was saved before, so the spinner is chosen from the
			// country of the stored location, falling back to "India".
			if (mSendData.equals("")) {
				String lat = PreferenceConnector.readString(getActivity(), "latitude", "0.0");
				String lon = PreferenceConnector.readString(getActivity(), "longitude", "0.0");
				String countryName = mCommonMethods.getCountryName(getActivity(), Double.valueOf(lat), Double.valueOf(lon));
				if (countryName.equals("")) {
					countryName = "India";
				}
				try {
					// The loop does not break, so the last matching index wins; a
					// NullPointerException leaves the current selection unchanged.
					for (int i = 0; i < countryList.size(); i++) {
						if (countryList.get(i).getmCountryName().trim().toLowerCase().equals(countryName.trim().toLowerCase())) {
							spCountryCode.setSelection(i);
						}
					}
				} catch (NullPointerException e) {

				}
			} else {
				// Restores the last saved value; prev and current start out equal, so a failure
				// before any success rolls back to this number.
				JSONObject jsonObjectSendData = new JSONObject(mSendData);
				mPrevPhoneNumber = jsonObjectSendData.getString(mStartApplication.phoneNumber);
				mPrevCountryCode = jsonObjectSendData.getString(mStartApplication.countryCode);

				mCountryCode = mPrevCountryCode;
				mCurrentCountryCode = mPrevCountryCode;
				mCurrentPhoneNumber = mPrevPhoneNumber;

				etPhoneNumber.setText(mPrevPhoneNumber);

				Log.i("mCountryCode=", mCountryCode);
				if (!mCountryCode.equals("")) {
					try {
						for (int i = 0; i < countryList.size(); i++) {
							// The list entry's code is trimmed, but mCountryCode is compared as
							// stored, without the "+".
							if (countryList.get(i).getmCountryCode().trim().equals(mCountryCode)) {
								spCountryCode.setSelection(i);
							}
						}
					} catch (NullPointerException e) {

					}
				} else {
					String lat = PreferenceConnector.readString(getActivity(), "latitude", "0.0");
					String lon = PreferenceConnector.readString(getActivity(), "longitude", "0.0");
					String countryName = mCommonMethods.getCountryName(getActivity(), Double.valueOf(lat), Double.valueOf(lon));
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

				// When online, saves the loaded data again with the synced flag.
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
							mSendData, mReceivedData, mSmsFormat, mSync);
				}
			}
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	/**
	 * An InputFilter returns "" to drop the inserted text and null to keep it unchanged.
	 */
	public void inputFilter(final String blockCharacterSet, int maxLen) {
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
									   int end, Spanned dest, int dstart, int dend) {
				// Typing "+" gives the source "+", which the set contains, so it is dropped;
				// pasting "12" is kept, because "12" is not a substring of the set.
				if (source != null && blockCharacterSet.contains(("" + source))) {
					return "";
				}
				return null;
			}
		};
		// setFilters replaces any filters already on the field, including a maxLength set in the
		// layout.
		etPhoneNumber.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(maxLen)});
	}

	private void sendStatus() {
		if (mMenuSettingId == 29) {
			mSendSocketData = mSmsState + "," + etCountryCode.getText().toString() + "," +
					etPhoneNumber.getText().toString() + ",";
		} else if (mMenuSettingId == 30) {
			mSendSocketData = mSmsState + "," + etCountryCode.getText().toString() + "," +
					etPhoneNumber.getText().toString() + ",";
		}

		// In voice-call mode nothing is sent; the controller SIM number is handed to
		// voiceCallOperationMode instead.
		if (!mOperationMode.equals(getString(R.string.voicecall))) {
			if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
				mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					new SendStatus().execute();
				} else {
					// Offline: the data is saved with mNotSync, and the string returned by
					// updateSetting is passed on as if it were a server response, so sendResponse
					// must be able to parse it as JSON with a code and a message.
					mSendData = getSendData(mTemplateType, mCurrentPhoneNumber, mCurrentCountryCode);
					String updateSetting = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
							mSendData, mReceivedData, mSmsFormat, mNotSync);
					// callbackReturn only acts when API_TYPE equals API_SEND_STATUS.
					API_TYPE = API_SEND_STATUS;
					callbackReturn(updateSetting);
				}
			} else if (mOperationMode.equals(getActivity().getString(R.string.wap)) ||
					mOperationMode.equals(getActivity().getString(R.string.wps))) {
				// The connectivity result is checked again in SendSocketData.onPostExecute before
				// SendStatus is chosen.
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
				new SendSocketData().execute();
			}
		} else {
			mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel_type23:
				hideSoftInput(v);
				getActivity().finish();
				break;
			case R.id.img_send_type23:
				hideSoftInput(v);
				// An empty number and one rejected by checkValidMobileNumber each show a warning
				// and send nothing.
				if (etPhoneNumber.getText().toString().trim().equals("")) {
					new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.valid_parameter)).show();
				} else if (!mCommonMethods.checkValidMobileNumber(etPhoneNumber.getText().toString().trim())) {
					new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.create_account_warning_invalidNumber)).show();
				} else {
					mCurrentPhoneNumber = etPhoneNumber.getText().toString().trim();
					// mCurrentCountryCode takes the last spinner code without the "+", while the
					// socket payload reads etCountryCode, which includes it.
					mCurrentCountryCode = mCountryCode;
					mSendType = "2";
					sendStatus();
				}
				break;

			case R.id.et_country_code:
				hideSoftInput(v);
				isActiveCountryCode = true;
				// If the keyboard is showing, it is hidden and the spinner opens later from the
				// layout listener; otherwise the spinner opens at once.
				if (mCommonMethods.getKeyboardState(getActivity(), llSignin)) {
					mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					OpenSpinner();
				} else {
					spCountryCode.performClick();
					isActiveCountryCode = false;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * The listener is never removed, so it runs on every layout pass; a root height more than
	 * 200dp above llSignin's height counts as the keyboard still being open, and
	 * isActiveCountryCode makes the spinner open only once per tap.
	 */
	public void OpenSpinner() {
		llSignin.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// open the spinner once the keyboard has been hidden
				if (llSignin.getRootView().getHeight() - llSignin.getHeight() > CommonMethods
						.dpToPx(getActivity(), 200)) {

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
		// The new ArrayList above is replaced at once by the database result.
		countryList = DataBaseHelper.getCountrys(getActivity());
		CoutryAdapter adapter = new CoutryAdapter(getActivity(),
				R.layout.list_item_country, countryList);
		spCountryCode.setAdapter(adapter);
		spCountryCode
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						String code = countryList.get(position)
								.getmCountryCode();
						// Position 0 is not applied, so the code field, mCountryCode and the
						// global position keep their earlier values.
						if (position != 0) {
							etCountryCode.setText("+" + code);
							mCountryCode = code;
							mGlobalData.setCountryCode(position);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						Log.i("info", "parent");
					}
				});
	}

	private void hideSoftInput(View v) {
		// The keyboard is hidden only while the input method is accepting text.
		if (mInputMethodManager.isAcceptingText()) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void callbackReturn(String response) {
		if (API_TYPE == API_SEND_STATUS) {
			sendResponse(response);
		}
	}

	/**
	 * Dismisses the dialog first, then expects a JSON object with a code and a message. On code
	 * 200 only the phone number is advanced and mPrevCountryCode is left as is. An offline result
	 * never re-saves here, because the connectivity check fails again.
	 */
	private void sendResponse(String response) {
		mProgressDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject jsonObject = new JSONObject(response);
			int code = jsonObject.getInt(mStartApplication.code);
			String msg = jsonObject.getString(mStartApplication.message);
			if (code == 200) {
				SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
				mPrevPhoneNumber = mCurrentPhoneNumber;
				mSendData = getSendData(mTemplateType, mCurrentPhoneNumber, mCurrentCountryCode);
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
							mSendData, mReceivedData, mSmsFormat, mSync);
				}
			} else if (code == 502) {
				// The 502 case and every other error code both restore the previous number and
				// show the message.
				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning), msg).show();
			} else {
				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning), msg).show();
			}
		} catch (JSONException e) {
			// Unparseable responses also roll back, showing the parser's message.
			changePrevStatus();
			new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
		}
	}

	/**
	 * setText also runs the leading-zero watcher on the restored number.
	 */
	private void changePrevStatus() {
		mCurrentPhoneNumber = mPrevPhoneNumber;
		etPhoneNumber.setText(mCurrentPhoneNumber);
	}

	/**
	 * Builds the JSON that getViewData later reads back through the same phoneNumber and
	 * countryCode keys, so saved values prefill the next visit; a put failure is logged and the
	 * partial object is returned.
	 */
	private String getSendData(String type, String phoneNumber, String countryCode) {
		StartApplication mStartApplication = new StartApplication();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(mStartApplication.countryCode, countryCode);
			jsonObject.put(mStartApplication.phoneNumber, phoneNumber);
			jsonObject.put(mStartApplication.type, type);
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		return jsonObject.toString();
	}

	/**
	 * Sends mSendSocketData over WifiSocket in the background and expects a JSON reply. On code
	 * 200 the message becomes mReceivedData and the flow continues as in SMS mode. On failure the
	 * dialog is closed here, because sendResponse is never reached.
	 */
	private class SendSocketData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... voids) {
			return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt(mStartApplication.code);
				if (code == 200) {
					String message = jsonObject.getString(mStartApplication.message);
					mReceivedData = message;
					Log.i("AFTER RESPONSE", "\n" + message);
					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mSendData = getSendData(mTemplateType, mCurrentPhoneNumber, mCurrentCountryCode);
						String updateSetting = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
								String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(updateSetting);
					}
				} else {
					mProgressDialog.dismiss();
					String message = jsonObject.getString(mStartApplication.message);
					new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
				}
			} catch (JSONException e) {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
			}
		}
	}

	/**
	 * Marks the request as a status send, then posts it through ServiceConnector; the reply comes
	 * back through the registered callback to callbackReturn, which closes the dialog in
	 * sendResponse.
	 */
	private class SendStatus extends AsyncTask<String, Void, Void> {
		JSONObject jsonObject = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_SEND_STATUS;
		}

		@Override
		protected Void doInBackground(String... strings) {
			// mSendData is rebuilt before the server answers; sendResponse rebuilds the same value
			// on success, but a failure does not reset it here.
			mSendData = getSendData(mTemplateType, mCurrentPhoneNumber, mCurrentCountryCode);
			mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
					mSendData, mReceivedData, mOperationMode, mSendSocketData);
			return null;
		}
	}
}
