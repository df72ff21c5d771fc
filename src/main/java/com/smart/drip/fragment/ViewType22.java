/*
 * Shows one controller setting taken from the JSON "data" argument and lets the user enter a phone
 * number for one of three setting ids (25, 29, 30). On send it builds a comma-separated command
 * and dispatches it by the stored operation mode: a voice call; SMS mode through the web service,
 * or the local database when offline; or WAP/WPS through a Wi-Fi socket followed by the same save
 * step. Outcomes reach callbackReturn, either directly or through the ServiceConnector callback.
 * That method either records the new number as the last good one or restores the previous number.
 * The background tasks and callbacks share mCurrentPhoneNumber, mPrevPhoneNumber, mSendData,
 * mReceivedData and mSendSocketData as fields.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.sms.SendSms;
import com.smart.drip.sms.WifiSocket;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewType22 extends Fragment implements View.OnClickListener,
		ServiceConnector.ServiceCallBack {

	EditText etPhoneNumber;
	TextView tvPhone;
	ConnectionDetector mConnectionDetector;
	ServiceConnector mServiceConnector;
	InputMethodManager mInputMethodManager;
	CommonMethods mCommonMethods;
	ProgressDialog mProgressDialog;
	SendSms smsObject;
	ImageView ivSend;
	Button btnCancel;
	public final int API_SEND_STATUS = 1;
	/**
	 * Gate read by callbackReturn; it starts equal to API_SEND_STATUS and the shown code only ever
	 * sets it to that value.
	 */
	public int API_TYPE = 1;
	StartApplication mStartApplication;
	Boolean isInternetPresent = false;
	/**
	 * blockCharacterSet holds the characters the input filter rejects and is chosen per setting id
	 * in getViewData; mSendData holds the JSON built by getSendData.
	 */
	String blockCharacterSet = "", mControllerSimNumber = "", mMenuItem = "",
			mReferenceId = "", mTemplateJson = "", mTemplateType = "",
			mSmsFormat = "", mSendData = "", mData = "", mReceivedData = "",
			mSmsOn = "", mSmsOff = "", mSmsState = "",
			mPrevPhoneNumber = "", mCurrentPhoneNumber = "", mUserID = "",
			mShareUserID = "", mControllerID = "",
			mOperationMode = "", mSendSocketData = "";
	/**
	 * mSync (0) is passed to DataBaseHelper.updateSetting on paths taken while online, and
	 * mNotSync (1) when the setting is saved while offline.
	 */
	int mMenuSettingId = 0, mSync = 0, mNotSync = 1;

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getObjectCreation must run before getIntentValues, because getViewData reads
		// mStartApplication and mConnectionDetector.
		View mRootView = mInflater.inflate(R.layout.view_type22, null);
		getWidgetConfiguration(mRootView);
		getObjectCreation();
		getTextChangedListener();
		getIntentValues();
		return mRootView;
	}

	@Override
	public void onResume() {
		// A fresh SendSms is made on each resume to pair with the stopSms call in onPause;
		// sendResponse uses it to show the result toast.
		smsObject = new SendSms(getActivity());
		super.onResume();
	}

	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		super.onPause();
	}

	private void getWidgetConfiguration(View mRootView) {
		etPhoneNumber = (EditText) mRootView
				.findViewById(R.id.et_mobile_number);
		tvPhone = (TextView) mRootView.findViewById(R.id.tv_mobile_number);
		ivSend = (ImageView) mRootView.findViewById(R.id.img_send_type22);
		btnCancel = (Button) mRootView.findViewById(R.id.btn_cancel_type22);
		ivSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(ViewType22.this.getActivity());
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();
		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void getTextChangedListener() {
		// Drop leading zeros from the entered number
		etPhoneNumber.addTextChangedListener(new TextWatcher() {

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
				// The regex strips every leading zero, so "007" becomes "7" and "000" becomes "".
				// setText re-enters this watcher, and the second pass stops because the text no
				// longer starts with "0".
				if (etPhoneNumber.getText().toString().startsWith("0")) {
					etPhoneNumber.setText(etPhoneNumber.getText().toString()
							.replaceFirst("^0+", ""));
				}
			}
		});
	}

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

		// If there are no arguments or the JSON fails, the exception is only logged, and the
		// fields keep their empty defaults.
		try {
			mData = getArguments().getString("data");
			getViewData(mData);
		} catch (Exception e) {
			Log.i("Exception", e.getMessage());
		}
	}

	private void getViewData(String data) {
		try {
			// Default maximum length is 10 characters, and setting 25 raises it to 12. Any other
			// id keeps 10 with an empty block set and an empty mSmsState.
			int inputType = 10;
			JSONObject jsonObject = new JSONObject(data);
			mReferenceId = jsonObject.getString(mStartApplication.referenceId);
			mMenuItem = jsonObject.getString(mStartApplication.menuItem);
			mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
			mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
			mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
			mReceivedData = jsonObject.getString(mStartApplication.receivedData);
			mTemplateType = jsonObject.getString(mStartApplication.templateType);
			mSendData = jsonObject.getString(mStartApplication.sendData);
			JSONObject jsonObjectSmsFormat = new JSONObject(mSmsFormat);
			if (mMenuSettingId == 25) {
				mSmsState = jsonObjectSmsFormat.getString("WPCIS020");
				etPhoneNumber
						.setHint(getActivity().getString(R.string.for_balance_enquiry_hint));
				tvPhone.setText(getActivity().getString(R.string.for_balance_enquiry));
				blockCharacterSet = "()/N,;. +";
				inputType = 12;
			} else if (mMenuSettingId == 29) {
				mSmsState = jsonObjectSmsFormat.getString("WPCIS029");
				etPhoneNumber
						.setHint(getActivity().getString(R.string.enter_mobile_number_hint));
				tvPhone.setText(getActivity().getString(R.string.enter_phone_number));
				blockCharacterSet = "()/N,; .+*#";
			} else if (mMenuSettingId == 30) {
				mSmsState = jsonObjectSmsFormat.getString("WPCIS030");
				etPhoneNumber
						.setHint(getActivity().getString(R.string.enter_mobile_number_hint));
				tvPhone.setText(getActivity().getString(R.string.enter_mobile_number));
				blockCharacterSet = "()/N,;. +*#";
			}
			inputFilter(blockCharacterSet, inputType);

			// A stored number prefills the field and becomes mPrevPhoneNumber, which
			// changePrevStatus falls back to after a failed send.
			if (!mSendData.equals("")) {
				JSONObject jsonObjectSendData = new JSONObject(mSendData);
				mPrevPhoneNumber = jsonObjectSendData
						.getString(mStartApplication.phoneNumber);
				mCurrentPhoneNumber = mPrevPhoneNumber;
				etPhoneNumber.setText(mPrevPhoneNumber);
			}

			// When online, the row is saved again with the sync flag mSync.
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if (isInternetPresent) {
				DataBaseHelper.updateSetting(getActivity(), mUserID,
						mControllerID, mReferenceId,
						String.valueOf(mMenuSettingId), mSendData,
						mReceivedData, mSmsFormat, mSync);
			}
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	/**
	 * setFilters replaces any earlier filters. The LengthFilter caps the field at the given
	 * length.
	 */
	public void inputFilter(final String blockCharacterSet, int length) {
		InputFilter filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// The whole inserted text is tested as a substring of the block set. A typed "+"
				// is in the set and is dropped. A pasted "1+" is not a substring, so all of it is
				// kept. Returning null accepts the input unchanged.
				if (source != null && blockCharacterSet.contains(("" + source))) {
					return "";
				}
				return null;
			}
		};
		etPhoneNumber.setFilters(new InputFilter[] { filter,
				new InputFilter.LengthFilter(length) });
	}

	/**
	 * Example: with number 9876543210, setting 29 or 30 gives mSmsState + ",+91,9876543210,", and
	 * setting 25 gives mSmsState + ",9876543210,". Any other id leaves the previous value.
	 */
	private void sendStatus() {
		if (mMenuSettingId == 25) {
			mSendSocketData = mSmsState + "," + etPhoneNumber.getText().toString() + ",";
		} else if (mMenuSettingId == 29) {
			mSendSocketData = mSmsState + ",+91," + etPhoneNumber.getText().toString() + ",";
		} else if (mMenuSettingId == 30) {
			mSendSocketData = mSmsState + ",+91," + etPhoneNumber.getText().toString() + ",";
		}

		// Voice-call mode only places the call, with no progress dialog, save or callback.
		if (mOperationMode.equals(getString(R.string.voicecall))) {
			mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
		} else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if (isInternetPresent) {
				new SendStatus().execute();
			} else {
				// Offline branch: the setting is stored locally with mNotSync, and
				// DataBaseHelper's return string is fed straight into callbackReturn. API_TYPE is
				// set first so the gate passes.
				mSendData = getSendData(mTemplateType, mCurrentPhoneNumber);
				String responseStatus = DataBaseHelper.updateSetting(
						getActivity(), mUserID, mControllerID, mReferenceId,
						String.valueOf(mMenuSettingId), mSendData,
						mReceivedData, mSmsFormat, mNotSync);
				API_TYPE = API_SEND_STATUS;
				callbackReturn(responseStatus);
			}

		} else if (mOperationMode.equals(getActivity()
				.getString(R.string.wap))
				|| mOperationMode.equals(getActivity().getString(
						R.string.wps))) {
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
			// WAP/WPS modes send mSendSocketData over the socket first; saving happens in
			// SendSocketData.onPostExecute.
			new SendSocketData().execute();
		}
	}

	/**
	 * Runs the socket exchange off the UI thread and expects a JSON reply with code and message.
	 * On code 200 the message becomes mReceivedData, and the same online/offline save as SMS mode
	 * follows. Any other code or unparsable reply dismisses the dialog and shows a warning without
	 * restoring the previous number.
	 */
	private class SendSocketData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String response = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				int code = mJsonObject.getInt(mStartApplication.code);
				if (code == 200) {
					String message = mJsonObject
							.getString(mStartApplication.message);
					mReceivedData = message;
					Log.i("AFTER RESPONSE", "\n" + message);

					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mSendData = getSendData(mTemplateType,
								mCurrentPhoneNumber);
						String responseStatus = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId),
								mSendData, mReceivedData, mSmsFormat,
								mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(responseStatus);
					}
				} else {
					mProgressDialog.dismiss();
					String message = mJsonObject
							.getString(mStartApplication.message);
					new AlertDialogView(getActivity(),
							getString(R.string.warning), message).show();
				}
			} catch (JSONException e) {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(),
						getString(R.string.warning), e.getMessage()).show();
			}
		}
	};

	/**
	 * Sets API_TYPE on the UI thread before the background call. doInBackground rebuilds mSendData
	 * from the current number and calls the service, and its outcome reaches callbackReturn
	 * because this fragment registered itself with mServiceConnector.
	 */
	private class SendStatus extends AsyncTask<String, Void, Void> {
		JSONObject jsonObject = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_SEND_STATUS;
		}

		@Override
		protected Void doInBackground(String... params) {
			mSendData = getSendData(mTemplateType, mCurrentPhoneNumber);
			mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId,
						String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel_type22:
			hideSoftInput(v);
			getActivity().finish();
			break;
		// A blank field shows a warning for every handled id; settings 29 and 30 also require
		// checkValidMobileNumber to pass. Ids other than 25, 29 and 30 do nothing on send.
		case R.id.img_send_type22:
			hideSoftInput(v);
			if (mMenuSettingId == 25) {
				if (etPhoneNumber.getText().toString().trim().equals("")) {
					new AlertDialogView(
							getActivity(),
							getString(R.string.warning),
							getString(R.string.valid_parameter)).show();
				} else {
					mCurrentPhoneNumber = etPhoneNumber.getText().toString()
							.trim();
					sendStatus();
				}
			} else if (mMenuSettingId == 29 || mMenuSettingId == 30) {
				if (etPhoneNumber.getText().toString().trim().equals("")) {
					new AlertDialogView(
							getActivity(),
							getString(R.string.warning),
							getString(R.string.valid_parameter)).show();
				} else {
					if (mCommonMethods.checkValidMobileNumber(etPhoneNumber.getText().toString().trim()) == false) {
						new AlertDialogView(
								getActivity(),
								getString(R.string.warning),
								getString(R.string.create_account_warning_invalidNumber))
								.show();
					} else {
						mCurrentPhoneNumber = etPhoneNumber.getText()
								.toString().trim();
						sendStatus();
					}
				}
			}
			break;
		}
	}

	private void hideSoftInput(View v) {
		// Hides the keyboard only while an input field is taking text.
		if (mInputMethodManager.isAcceptingText()) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void callbackReturn(String response){
		// Only responses tagged as send-status are handled, and they go to sendResponse.
		if (API_TYPE == API_SEND_STATUS) {
			sendResponse(response);
		}
	}

	/**
	 * Dismisses the progress dialog before parsing, so the dialog closes whatever the outcome. On
	 * code 200, mPrevPhoneNumber advances to the number just sent so later failures revert to it.
	 * The refreshed mSendData is then saved with mSync if online.
	 */
	private void sendResponse(String response) {
		mProgressDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject mJsonObject = new JSONObject(response);
			int code = mJsonObject.getInt(mStartApplication.code);
			String message = mJsonObject.getString(mStartApplication.message);
			if (code == 200) {
				if (mMenuSettingId == 25) {
					smsObject.sendToastSms(getActivity(), getActivity().getString(R.string.controller_sms_blalance));
				} else {
					smsObject.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
				}
				mPrevPhoneNumber = mCurrentPhoneNumber;
				mSendData = getSendData(mTemplateType, mCurrentPhoneNumber);
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					DataBaseHelper.updateSetting(getActivity(), mUserID,
							mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData,
							mReceivedData, mSmsFormat, mSync);
				}
			} else if (code == 502) {
				// On any non-200 code or bad JSON, the field goes back to the last number sent
				// successfully, or the one loaded from sendData.
				changePrevStatus();
				new AlertDialogView(getActivity(),
						getString(R.string.warning), message).show();
			} else {
				changePrevStatus();
				new AlertDialogView(getActivity(),
						getString(R.string.warning), message).show();
			}
		} catch (JSONException e) {
			changePrevStatus();
			new AlertDialogView(getActivity(),
					getString(R.string.warning), e.getMessage()).show();
		}
	}

	/**
	 * setText here also runs the leading-zero watcher on the restored number.
	 */
	private void changePrevStatus() {
		mCurrentPhoneNumber = mPrevPhoneNumber;
		etPhoneNumber.setText(mCurrentPhoneNumber);
	}

	/**
	 * Builds a JSON object with the phone number and template type under the key names from
	 * StartApplication. If a put fails, the error is logged and whatever was already added is
	 * returned.
	 */
	private String getSendData(String templateType, String mCurrentPhoneNumber) {
		StartApplication mStartApplication = new StartApplication();
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put(mStartApplication.phoneNumber, mCurrentPhoneNumber);
			mJsonObject.put(mStartApplication.type, templateType);
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		return mJsonObject.toString();
	}

}
