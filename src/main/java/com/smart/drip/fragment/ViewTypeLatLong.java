/*
 * Shows one controller setting's latitude and longitude, limits typing to short decimal numbers,
 * and sends the pair by voice call, by web service (SMS mode) or over a Wi-Fi socket, depending on
 * the stored operation mode. onCreateView wires the widgets, builds the helpers, then reads
 * preferences and the "data" argument JSON, which fills the fields with the last sent values. The
 * send button validates and formats both values, and sendStatus picks the channel. Web-service
 * replies, socket results and offline database results all end in callbackReturn and sendResponse.
 * On code 200 the current values become the previous ones; on other codes the previous values are
 * restored into the fields.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

public class ViewTypeLatLong extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

	/**
	 * Tag that callbackReturn checks before handling a reply; API_SEND_STATUS is the only value
	 * ever assigned.
	 */
	final public int API_SEND_STATUS = 1;
	public int API_TYPE = API_SEND_STATUS;

	EditText etLatitude, etLogitude;
	ImageView btnSend;
	Button btnCancel;

	String mData = "";
	String mReceivedData = "";
	String mUserID = "";
	String mShareUserID = "";
	String mControllerID = "";
	String mOperationMode = "";
	String mControllerSimNumber = "";
	String mTemplateType = "", mType = "", mSendData = "", mSmsFormat = "", mSmsState = "", mSendType = "";
	String mReferenceId = "", mMenuItem = "", mTemplateJson = "";
	/**
	 * Previous values are the last ones accepted by a send; current values are the ones being
	 * sent. A failed send copies previous back over current.
	 */
	String mPrevLatitude = "", mPrevLongitude = "", mCurrentLatitude = "", mCurrentLongitude = "";
	String mSmsOn = "", mSmsOff = "";
	/**
	 * Built in sendStatus as the "LL01" SMS prefix plus the formatted coordinates. The socket task
	 * sends it, and the web-service call passes it along.
	 */
	String mSendSocketData = "";
	int mMenuSettingId = 0;
	int mCurrentNumber;
	int mMinimum, mMaximum;
	ConnectionDetector mConnectionDetector;
	ProgressDialog mProgressDialog;
	ServiceConnector mServiceConnector;
	InputMethodManager mInputMethodManager;
	StartApplication mStartApplication;
	CommonMethods mCommonMethods;
	Boolean isInternetPresent = false;
	SendSms smsObject;
	/**
	 * Sync flag for DataBaseHelper.updateSetting: mSync (0) when the setting was also pushed
	 * online, mNotSync (1) when it was only stored locally.
	 */
	int mSync = 0, mNotSync = 1;

	@Override
	public void onResume() {
		// A new SendSms is made on every resume, and onPause stops it, so onPause depends on
		// onResume having run first.
		smsObject = new SendSms(getActivity());
		super.onResume();
	}

	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View llView = inflater.inflate(R.layout.view_typelatlong, null);

		// Order matters: getIntentValues needs the widgets for setFirstData, and needs
		// mStartApplication and mConnectionDetector from getObjectCreation.
		getWidgetConfiguration(llView);
		getObjectCreation();
		getIntentValues();

		return llView;
	}

	private void getWidgetConfiguration(View tvView) {

		etLatitude = (EditText) tvView.findViewById(R.id.et_lattitude);
		etLogitude = (EditText) tvView.findViewById(R.id.et_longitude);
		btnSend = (ImageView) tvView.findViewById(R.id.send_schedule_type3);
		btnCancel = (Button) tvView.findViewById(R.id.btn_cancel_type3);

		btnSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// DigitsKeyListener(false, true) allows digits and a decimal point with no sign. The
		// override also caps the text at two digits before the point and two after. An empty field
		// accepts its first input unchanged, because null means "keep the source".
		InputFilter[] latitude = new InputFilter[] { new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
			int beforeDecimal = 2, afterDecimal = 2;

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String temp = dest.toString();
				if (temp.isEmpty()) {
					return null;
				}
				// The new text is checked as dest plus source appended at the end, whatever dstart
				// is. Example: dest "12", source "3" gives "123", three digits with no point,
				// which is over beforeDecimal, so "" rejects it.
				String temp2 = dest.toString() + source.toString();
				if (temp2.equals(".")) {
					return "0.";
				} else if (temp2.toString().indexOf(".") == -1) {
					// no decimal point placed yet
					if (temp2.length() > beforeDecimal) {
						return "";
					}
				} else {
					int dotPosition;
					// The cursor decides which side of the point is being edited. The dot position
					// is taken from the existing text, or from the combined text when this input
					// is the point itself.
					int cursorPositon = etLatitude.getSelectionStart();
					if (temp.indexOf(".") == -1) {
						dotPosition = temp2.indexOf(".");
					} else {
						dotPosition = temp.indexOf(".");
					}
					if (cursorPositon <= dotPosition) {
						// Example: dest "12.5" with the cursor at 1. beforeDot is "12", already at
						// two digits, so a digit is rejected; another "." is passed through for
						// DigitsKeyListener to judge.
						String beforeDot = temp.substring(0, dotPosition);
						if (beforeDot.length() < beforeDecimal) {
							return source;
						} else {
							if (source.toString().equalsIgnoreCase(".")) {
								return source;
							} else {
								return "";
							}
						}
					} else {
						// Example: dest "12.34", source "5" gives "12.345". The part after the
						// point is "345", three digits, so the input is rejected.
						temp2 = temp2.substring(temp2.indexOf(".") + 1);
						if (temp2.length() > afterDecimal) {
							return "";
						}
					}
				}
				// Input that passes the length rules still goes through DigitsKeyListener's own
				// digit and decimal filtering.
				return super.filter(source, start, end, dest, dstart, dend);
			}
		} };
		etLatitude.setFilters(latitude);
		
		// Same two-and-two digit rules for longitude, but the cursor position is read from the
		// longitude field.
		InputFilter[] longitude = new InputFilter[] { new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
			int beforeDecimal = 2, afterDecimal = 2;

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String temp = dest.toString();
				if (temp.isEmpty()) {
					return null;
				}
				String temp2 = dest.toString() + source.toString();
				if (temp2.equals(".")) {
					return "0.";
				} else if (temp2.toString().indexOf(".") == -1) {
					// no decimal point placed yet
					if (temp2.length() > beforeDecimal) {
						return "";
					}
				} else {
					int dotPosition;
					int cursorPositon = etLogitude.getSelectionStart();
					if (temp.indexOf(".") == -1) {
						dotPosition = temp2.indexOf(".");
					} else {
						dotPosition = temp.indexOf(".");
					}
					if (cursorPositon <= dotPosition) {
						String beforeDot = temp.substring(0, dotPosition);
						if (beforeDot.length() < beforeDecimal) {
							return source;
						} else {
							if (source.toString().equalsIgnoreCase(".")) {
								return source;
							} else {
								return "";
							}
						}
					} else {
						temp2 = temp2.substring(temp2.indexOf(".") + 1);
						if (temp2.length() > afterDecimal) {
							return "";
						}
					}
				}
				return super.filter(source, start, end, dest, dstart, dend);
			}
		} };
		etLogitude.setFilters(longitude);
	}

	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		// Registers this fragment as the callback, so web-service replies arrive in
		// callbackReturn.
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods = new CommonMethods();
		mServiceConnector = new ServiceConnector();
		mStartApplication = new StartApplication();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void getIntentValues() {

		// Missing preferences fall back to "0" for the ids, an empty SIM number, and "SMS" as the
		// operation mode.
		mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
		mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
		mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber",
				"");
		mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode",
				"SMS");

		// A missing arguments bundle or a bad "data" string is only logged; the fields stay empty.
		try {
			mData = getArguments().getString("data");
			getViewData(mData);
		} catch (Exception e) {
			Log.i("Exception", e.getMessage());
		}
	}

	private void getViewData(String data) {
		try {
			JSONObject jObject = new JSONObject(data);
			// Every key is required. getInt and getString throw JSONException on a missing key,
			// which skips the remaining steps, including the database update.
			mMenuSettingId = jObject.getInt(mStartApplication.menuSettingId);
			mReferenceId = jObject.getString(mStartApplication.referenceId);
			mMenuItem = jObject.getString(mStartApplication.menuItem);
			mSmsFormat = jObject.getString(mStartApplication.smsFormat);
			mReceivedData = jObject.getString(mStartApplication.receivedData);
			mTemplateJson = jObject.getString(mStartApplication.templateJson);
			mTemplateType = jObject.getString(mStartApplication.templateType);
			mSendData = jObject.getString(mStartApplication.sendData);

			JSONObject jobjectSms = new JSONObject(mSmsFormat);

			// The "LL01" entry of the SMS format is the command prefix placed in front of the
			// coordinates in sendStatus.
			mSmsState = jobjectSms.getString("LL01");

			// An empty sendData means nothing was sent before, so the fields stay blank and the
			// previous and current values stay "".
			if (!mSendData.equals("")) {
				JSONObject jsonObject = new JSONObject(mSendData);
				mPrevLatitude = jsonObject.getString(mStartApplication.latitude);
				mPrevLongitude = jsonObject.getString(mStartApplication.longitude);
				mCurrentLatitude = mPrevLatitude;
				mCurrentLongitude = mPrevLongitude;
				setFirstData(mPrevLatitude, mPrevLongitude);
				mType = jsonObject.getString(mStartApplication.type);
			}

			// When online at load, the setting as received is stored locally and marked synced.
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if (isInternetPresent) {
				DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String
						.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
			}

		} catch (JSONException e) {
			Log.i("Exception", e.getMessage());
		}

	}

	/**
	 * Setting the Values according to the Item selected
	 * */
	private void setFirstData(String latitude, String longitude) {
		etLatitude.setText(latitude);
		etLogitude.setText(longitude);
	}

	/**
	 * Sends the coordinates according to the current operation mode
	 * */
	private void sendStatus() {
		// The text becomes ",<lat>,<long>," with each value passed through addDigitLatLongFormat,
		// and is then prefixed with mSmsState.
		String statusData = "," + mCommonMethods.addDigitLatLongFormat(etLatitude.getText().toString()) + ","
				+ mCommonMethods.addDigitLatLongFormat(etLogitude.getText().toString()) + ",";
		mSendSocketData = mSmsState + statusData;

		// Voice-call mode only places the call: no progress dialog, no database update and no
		// callback.
		if (mOperationMode.equals(getString(R.string.voicecall))) {
			mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
		} else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			// Online, SendStatus posts to the web service and the reply comes back through
			// callbackReturn. Offline, the setting is stored with mNotSync, and the string the
			// database returns goes to callbackReturn as if it were a service reply, so it must be
			// JSON with code and message.
			if (isInternetPresent) {
				new SendStatus().execute();
			} else {
				mSendData = getSendData(mTemplateType, mCurrentLatitude, mCurrentLongitude);
				String response = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
						String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
				API_TYPE = API_SEND_STATUS;
				callbackReturn(response);
			}
		} else if (mOperationMode.equals(getActivity().getString(R.string.wap))
				|| mOperationMode.equals(getActivity().getString(R.string.wps))) {
			// WAP and WPS modes first exchange data with the controller over the socket;
			// SendSocketData then continues the same way as SMS mode. Any other mode string does
			// nothing.
			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
			new SendSocketData().execute();
		}
	}

	/**
	 * OnCLickListener
	 * */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.send_schedule_type3:
			inputValidationTypeA(view);
			break;
		case R.id.btn_cancel_type3:
			// Cancel closes the whole host activity, not just this fragment.
			getActivity().finish();
			break;
		}
	}

	// CHECK FOR INPUT VALIDATION ON TYPE A
	private void inputValidationTypeA(View view) {
		// Empty fields are replaced by "00.00", so the checks below treat empty and zero alike. If
		// either field is "00.00" the send is refused. Example: latitude "12.50" with an empty
		// longitude shows the warning from the third branch.
		if (etLatitude.getText().toString().trim().isEmpty())
			etLatitude.setText("00.00");

		if (etLogitude.getText().toString().trim().isEmpty())
			etLogitude.setText("00.00");

		if ((etLatitude.getText().toString().trim().isEmpty() || etLatitude.getText().toString().trim().equals("00.00"))
				&& (etLogitude.getText().toString().trim().isEmpty()
				|| etLogitude.getText().toString().trim().equals("00.00"))) {
			new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
		} else if (etLatitude.getText().toString().trim().isEmpty()
				|| etLatitude.getText().toString().trim().equals("00.00")) {
			new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
		} else if (etLogitude.getText().toString().trim().isEmpty()
				|| etLogitude.getText().toString().trim().equals("00.00")) {
			new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
		} else {
			// Formatted values are stored as current before sending, so the failure paths can roll
			// back to the previous pair.
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			mCurrentLatitude = mCommonMethods.addDigitLatLongFormat(etLatitude.getText().toString());
			mCurrentLongitude = mCommonMethods.addDigitLatLongFormat(etLogitude.getText().toString());
			sendStatus();
		}

	}

	@Override
	public void callbackReturn(String response) {
		if (API_TYPE == API_SEND_STATUS) {
			sendResponse(response);
		}

	}

	private void sendResponse(String response) {
		// Every path that reaches here runs after sendStatus has shown the progress dialog, so
		// mProgressDialog is set.
		mProgressDialog.dismiss();
		StartApplication startApplication = new StartApplication();
		try {
			JSONObject jsonObject = new JSONObject(response);
			int mCode = jsonObject.getInt(startApplication.code);
			String mMessage = jsonObject.getString(startApplication.message);
			// Only 200 commits: toast, rebuilt sendData, a synced database update when online,
			// then previous = current. 502 and every other code roll back and show the server's
			// message.
			if (mCode == 200) {
				SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
				mSendData = getSendData(mTemplateType, mCurrentLatitude, mCurrentLongitude);
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String
							.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
				}
				assignCurrentValues();
			} else if (mCode == 502) {
				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			} else {
				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			}
		} catch (JSONException jsonException) {
			// An unparseable reply shows the parse error but keeps the current values; there is no
			// rollback.
			new AlertDialogView(getActivity(), getString(R.string.warning), jsonException.getMessage()).show();
		}
	}

	private void assignCurrentValues() {
		mPrevLatitude = mCurrentLatitude;
		mPrevLongitude = mCurrentLongitude;
	}

	private void changePrevStatus() {
		mCurrentLatitude = mPrevLatitude;
		mCurrentLongitude = mPrevLongitude;
		setFirstData(mCurrentLatitude, mCurrentLongitude);
	}

	/**
	 * Builds the stored JSON with type, latitude and longitude under StartApplication's key names.
	 * A put failure is logged and a partial object is returned.
	 */
	private String getSendData(String temp_Type, String latitude, String longitude) {
		StartApplication mStartApplication = new StartApplication();
		JSONObject jsonSendData = new JSONObject();
		try {
			jsonSendData.put(mStartApplication.type, temp_Type);
			jsonSendData.put(mStartApplication.latitude, latitude);
			jsonSendData.put(mStartApplication.longitude, longitude);
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		return jsonSendData.toString();
	}

	/**
	 * Runs the socket exchange off the main thread with mSendSocketData. The result must be JSON
	 * with a code and a message.
	 */
	private class SendSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			StartApplication startApplication = new StartApplication();

			try {
				JSONObject jsonObject = new JSONObject(result);
				int mCode = jsonObject.getInt(startApplication.code);
				if (mCode == 200) {
					// On 200 the message carries the controller's reply, which becomes
					// mReceivedData for the status update that follows.
					String mReceivedSocketData = jsonObject.getString(startApplication.message);
					mReceivedData = mReceivedSocketData;
					Log.i("AFTER RESPONSE", "\n" + mReceivedSocketData);
					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mSendData = getSendData(mTemplateType, mCurrentLatitude, mCurrentLongitude);
						String response = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
								String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
						// API_TYPE already holds API_SEND_STATUS, its only value, so
						// callbackReturn routes this to sendResponse.
						callbackReturn(response);
					}
				} else {
					// callbackReturn is not reached on this path, so the dialog is dismissed here
					// before the rollback.
					mProgressDialog.dismiss();
					changePrevStatus();
					String mMessage = jsonObject.getString(startApplication.message);
					new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
				}
			} catch (JSONException jsonException) {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning), jsonException.getMessage()).show();
			}
		}
	}

	/**
	 * onPreExecute sets API_TYPE on the main thread. doInBackground rebuilds mSendData from the
	 * current values and calls the service, whose reply arrives through the registered callback.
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
			mSendData = getSendData(mTemplateType, mCurrentLatitude, mCurrentLongitude);
			mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String
					.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
			return null;
		}
	}
}
