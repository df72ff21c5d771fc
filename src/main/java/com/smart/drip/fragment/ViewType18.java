/*
 * Shows one controller setting with an on/off toggle and a volt limit of 1 to 999, filled from the
 * JSON passed in the fragment arguments. When the user sends, sendStatus builds a command string
 * from codes in the setting's SMS format and routes it by operation mode. In SMS mode it goes to
 * the web service through SendStatus, or is stored locally as not synced when offline. In WAP or
 * WPS mode it first goes over a socket and then to the web service, and voice call mode is handed
 * to CommonMethods. Results come back through callbackReturn to sendResponse, which either commits
 * the pending toggle or volt value and saves it to the database, or restores the last confirmed
 * value through changePrevStatus.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.ToggleButton;

import com.smart.drip.R;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.sms.SendSms;
import com.smart.drip.sms.WifiSocket;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.InputFilterMinMax;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewType18 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

	ImageView ivSend;
	EditText etVolts;
	Button btnSend, btnCancel;
	ToggleButton ivToggleBtn;
	ServiceConnector mServiceConnector;
	/**
	 * Selects which handler callbackReturn uses; it must equal API_SEND_STATUS before a response
	 * arrives, or the response is ignored.
	 */
	public int API_TYPE = 1;
	TextView tvHintHeader;
	ProgressDialog mProgressDialog;
	/**
	 * mSendType is "1" for a toggle send from btnSend and "2" for a volt send from ivSend;
	 * sendStatus, sendResponse and changePrevStatus all branch on it.
	 */
	String mData = "", mSendType = "";
	Boolean isInternetPresent = false;
	CommonMethods mCommonMethods;
	StartApplication mStartApplication;
	ConnectionDetector mConnectionDetector;
	String mReceivedData = "", mSmsOn = "", mSmsOff = "", mSmsState = "", mToggleState = "0";
	InputMethodManager mInputMethodManager;
	String mSmsFormat = "", mControllerSimNumber = "";
	/**
	 * mDefaultToggleState is the last confirmed toggle value, while mChangeState holds the value
	 * the user picked but has not yet had confirmed.
	 */
	String mDefaultToggleState = "0", mChangeState = "0";
	/**
	 * mPreVoltLimit is the last confirmed volt limit and mCurrentVoltLimit the one being sent;
	 * changePrevStatus copies the first back over the second on failure.
	 */
	String mPreVoltLimit = "", mCurrentVoltLimit = "";
	String mUserID = "", mShareUserID = "", mControllerID = "", mOperationMode = "";
	SendSms smsObject;
	String mSendSocketData = "";
	String mMenuItem = "";
	int mMenuSettingId = 0;
	String mReferenceId = "";
	String mTemplateJson = "";
	String mTemplateType = "";
	final public int API_SEND_STATUS = 1;
	/**
	 * Sync flags passed to DataBaseHelper.updateSetting: mSync when the data went online and
	 * mNotSync when it was only stored locally.
	 */
	int mSync = 0, mNotSync = 1;
	String mSendData = "";

	public ViewType18() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: the widgets must exist before getIntentValues fills them, and the
		// text watcher is added last, so it does not act on the saved volt value being loaded.
		View rootView = inflater.inflate(R.layout.view_type18, null);
		getWidgetConfiguration(rootView);
		getObjectCreation();
		getIntentValues();
		getTextChangedListener();
		return rootView;
	}
	
	@Override
	public void onResume() {
		// A new SendSms is made on every resume, so onPause can stop it; onPause always runs after
		// onResume, so smsObject is set there.
		smsObject = new SendSms(getActivity());
		super.onResume();
	}
	
	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		super.onPause();
	}

	private void getWidgetConfiguration(View rootView) {
		etVolts = (EditText) rootView.findViewById(R.id.et_smslimit);
		tvHintHeader = (TextView) rootView.findViewById(R.id.tv_category_name);
		ivToggleBtn = (ToggleButton) rootView.findViewById(R.id.img_toggle_type1);
		ivSend = (ImageView) rootView.findViewById(R.id.img_send_type1);
		btnSend = (Button) rootView.findViewById(R.id.btn_send_type1);
		btnCancel = (Button) rootView.findViewById(R.id.btn_cancel_type1);
		ivToggleBtn.setOnClickListener(this);
		ivSend.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void getIntentValues() {
		mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
		mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
		mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber",
				"");
		// With no saved mode the fragment falls back to "SMS", which sendStatus compares against
		// the localized sms string.
		mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode",
				"SMS");
		try {
			// SET RESPONSE DATA ON VIEW
			mData = getArguments().getString("data");
			// A missing argument or parse failure is only logged, so the screen stays on its
			// defaults: toggle unchecked and volt field empty.
			getViewData(mData);
		} catch (Exception e) {
			Log.i("Exception", e.getMessage());
		}
	}

	private void getTextChangedListener() {
		etVolts.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Any text that starts with 0 has every "0" removed, so "05" becomes "5". The
				// setText call fires this watcher again, but the new text no longer starts with 0,
				// so the loop stops.
				if (etVolts.getText().toString().startsWith("0")) {
					etVolts.setText(etVolts.getText().toString().replaceAll("0", ""));
				}

			}
		});
	}

	private void getViewData(String data) {
		try {
			JSONObject jObject = new JSONObject(data);
			// SET REFERENCE CODE
			mReferenceId = jObject.getString(mStartApplication.referenceId);
			// SET MENU ITEM
			mMenuItem = jObject.getString(mStartApplication.menuItem);
			// SET MENU SETTING ID
			mMenuSettingId = jObject.getInt(mStartApplication.menuSettingId);
			mTemplateJson = jObject.getString(mStartApplication.templateJson);
			// SET SMS FORMAT
			mSmsFormat = jObject.getString(mStartApplication.smsFormat);
			mReceivedData = jObject.getString(mStartApplication.receivedData);
			mTemplateType = jObject.getString(mStartApplication.templateType);
			mSendData = jObject.getString(mStartApplication.sendData);
			// The SMS format is itself a JSON string holding the on, off and state command
			// prefixes read below.
			JSONObject jSmsFormat = new JSONObject(mSmsFormat);
			// Together the filters keep the volt field at three digits and within 1 to 999. They
			// are set only if parsing got this far, since an earlier JSONException skips them.
			etVolts.setFilters(new InputFilter[] { new InputFilterMinMax("1","999"), new InputFilter.LengthFilter(3) });
			tvHintHeader.setText(getActivity().getString(R.string.hintVolt));
			// SET SMS ON VALUE
			mSmsOn = jSmsFormat.getString("WPCIS023");
			// SET SMS OFF VALUE
			mSmsOff = jSmsFormat.getString("WPCIS024");
			//SET SMS STATE VALUE
			mSmsState = jSmsFormat.getString("WPCIS025");
			// SET SAVED SEND DATA ON VIEW
			if (!mSendData.equals("")) {
				// Saved send data seeds all three toggle fields and both volt fields, so a later
				// revert restores what was last stored.
				JSONObject jSendData = new JSONObject(mSendData);
				mDefaultToggleState = jSendData.getString(mStartApplication.toggleStatus);
				mChangeState = mDefaultToggleState;
				mToggleState = mDefaultToggleState;
				mPreVoltLimit = jSendData.getString(mStartApplication.voltsValue);
				mCurrentVoltLimit = mPreVoltLimit;
				etVolts.setText(mCurrentVoltLimit);
				etVolts.setSelection(etVolts.length());
				if (mToggleState.equals("1")) {
					ivToggleBtn.setChecked(true);
				} else if (mToggleState.equals("0")) {
					ivToggleBtn.setChecked(false);
				}
			}
			//CHECK CONNECTION
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			// The setting is written back as synced only when online; offline, nothing is written
			// here.
			if (isInternetPresent) {
				//UPDATE DATA TO DATABASE
				DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
			}
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	private void sendStatus() {
		// A toggle send uses the stored on or off command. A volt send appends the code
		// CommonMethods derives from the field text to the state prefix.
		if (mSendType.equals("1")) {
			if (mToggleState.equals("1")) {
				mSendSocketData = mSmsOn;
			} else if (mToggleState.equals("0")) {
				mSendSocketData = mSmsOff;
			}
		} else {
			mSendSocketData = mSmsState + CommonMethods.getMessageCode(etVolts.getText().toString());
		}
		// Voice call mode shows no progress dialog and does not change the toggle or volt state. A
		// mode matching none of the checks does nothing.
		if (!mOperationMode.equals(getString(R.string.voicecall))) {
			if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
				mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
				// CHECK INTERNET IS PRESENT OR NOT
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					// POST SEND STATUS IN BACKGROUND
					new SendStatus().execute();
				} else {
					//BUILD SEND DATA
					mSendData = getSendData(mTemplateType, mToggleState, mCurrentVoltLimit);
					// UPDATE DATA IN LOCAL DATABASE AS NOT SYNCED
					String strData = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
					// When offline, the not-synced database result is fed through callbackReturn
					// as if it were a service response, so sendResponse handles both paths the
					// same way.
					API_TYPE = API_SEND_STATUS;
					// NOTIFY RESPONSE
					callbackReturn(strData);
				}
			} else if (mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))) {
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
				// The socket reply is handled in SendSocketData.onPostExecute, which dismisses
				// this dialog on failure or passes it on to sendResponse.
				new SendSocketData().execute();
			}
		} else {
			mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_toggle_type1:
			//HIDE KEY BOARD
			hideSoftInput(v);
			// The toggle only records the user's choice in mChangeState. Nothing is sent until
			// btnSend copies it into mToggleState.
			if (((ToggleButton) v).isChecked()) {
				ivToggleBtn.setChecked(true);
				mChangeState = "1";
			} else {
				ivToggleBtn.setChecked(false);
				mChangeState = "0";
			}
			break;
		case R.id.img_send_type1:
			//HIDE KEY BOARD
			hideSoftInput(v);
			//Check voltage value is empty
			if (etVolts.getText().toString().trim().equals("")) {
				//SHOW ALERT DIALOG
				AlertDialogView alert = new AlertDialogView(getActivity(), getString(R.string.warning),
						getString(R.string.voltEmpty));
				alert.show();
			} else {
				// A blank field shows a warning and sends nothing. Otherwise the trimmed text
				// becomes the pending volt limit for sendStatus and, on failure, is replaced by
				// mPreVoltLimit.
				mCurrentVoltLimit = etVolts.getText().toString().trim();
				mSendType = "2";
				sendStatus();
			}
			break;
		case R.id.btn_send_type1:
			//HIDE KEY BOARD
			hideSoftInput(v);
			// mToggleState takes the pending choice before sending, so the on or off command in
			// sendStatus and the toast in sendResponse both use it.
			mToggleState = mChangeState;
			mSendType = "1";
			sendStatus();
			break;
		case R.id.btn_cancel_type1:
			//HIDE KEY BOARD
			hideSoftInput(v);
			getActivity().finish();
			break;
		}
	}

	private void hideSoftInput(View v) {
		// The hide call runs only when the input method is accepting text, so taps with no
		// keyboard shown skip it.
		if (mInputMethodManager.isAcceptingText()) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void callbackReturn(String response) {
		// Each caller sets API_TYPE to API_SEND_STATUS first: SendStatus.onPreExecute and the two
		// offline branches.
		if (API_TYPE == API_SEND_STATUS) {
			sendResponse(response);
		}
	}

	private void sendResponse(String response) {
		// mProgressDialog must have been shown by sendStatus; every path that reaches here comes
		// through it.
		mProgressDialog.dismiss();
		StartApplication sApplicaion = new StartApplication();
		try {
			JSONObject jObject = new JSONObject(response);
			// RESPONSE CODE
			int responseCode = jObject.getInt(sApplicaion.code);
			// RESPONSE MESSAGE
			String responseMsg = jObject.getString(sApplicaion.message);
			// On success the toast names the menu item and what was sent, then the pending value
			// becomes the confirmed one, and the rebuilt send data is stored with a sync flag
			// chosen by connectivity.
			if (responseCode == 200) {
				// SHOW SENT MESSAGE TO USER
				if (mSendType.equals("1")) {
					if (mToggleState.equals("1")) {
						SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.on_sms_sent));
					} else if (mToggleState.equals("0")) {
						SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.off_sms_sent));
					}
				} else {
					SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
				}
				if (mSendType.equals("1")) {
					// mToggleState already equals mChangeState from onClick, so this step mainly
					// moves the confirmed default forward.
					mToggleState = mChangeState;
					mDefaultToggleState = mChangeState;
				} else {
					mPreVoltLimit = mCurrentVoltLimit;
				}
				mSendData = getSendData(mTemplateType, mToggleState, mCurrentVoltLimit);
				// CHECK INTERNET IS PRESENT
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					//UPDATE DATA TO DATABASE
					DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
				} else {
					DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
				}
			} else if (responseCode == 502) {
				changePrevStatus();
				AlertDialogView alert = new AlertDialogView(getActivity(), getString(R.string.warning), responseMsg);
				alert.show();
			} else {
				changePrevStatus();
				AlertDialogView alert = new AlertDialogView(getActivity(), getString(R.string.warning), responseMsg);
				alert.show();
			}
		} catch (JSONException e) {
			changePrevStatus();
			AlertDialogView alert = new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage());
			alert.show();
		}
	}

	private void changePrevStatus() {
		// CHANGE THE PREVIOUS STATUS
		if (mSendType.equals("1")) {
			// Restores both toggle fields and the button to the last confirmed state, e.g. a
			// failed switch to "1" returns the button to unchecked when the default was "0".
			mChangeState = mDefaultToggleState;
			mToggleState = mDefaultToggleState;
			if (mChangeState.equals("1")) {
				ivToggleBtn.setChecked(true);
			} else if (mChangeState.equals("0")) {
				ivToggleBtn.setChecked(false);
			}
		} else {
			mCurrentVoltLimit = mPreVoltLimit;
			etVolts.setText(mCurrentVoltLimit);
		}
	}

	/**
	 * The parameters shadow the fields of the same name, so callers choose the values stored. The
	 * result is a three-key JSON string with the toggle, volts and template type.
	 */
	private String getSendData(String mTemplateType, String mToggleState, String mCurrentVoltLimit) {
		StartApplication sApplication = new StartApplication();
		// SEND DATA
		JSONObject jSendData = new JSONObject();
		try {
			jSendData.put(sApplication.toggleStatus, mToggleState);
			jSendData.put(sApplication.voltsValue, mCurrentVoltLimit);
			jSendData.put(sApplication.type, mTemplateType);
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		// If a put fails the error is only logged, and the keys added so far are still returned.
		return jSendData.toString();
	}

	/**
	 * Sends the built command over the socket off the UI thread, then parses the JSON reply on the
	 * UI thread.
	 */
	private class SendSocketData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			StartApplication sApplicaion = new StartApplication();
			try {
				JSONObject jObject = new JSONObject(result);
				// RESPONSE CODE
				int responseCode = jObject.getInt(sApplicaion.code);
				if (responseCode == 200) {
					// RESPONSE MESSAGE
					String responseMsg = jObject.getString(sApplicaion.message);
					// On a 200 reply the message text becomes mReceivedData, so the following web
					// service update or local save stores the controller's answer.
					mReceivedData = responseMsg;
					Log.i("AFTER RESPONSE", "\n" + responseMsg);
					// CHECK INTERNET IS PRESENT OR NOT
					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if (isInternetPresent) {
						// POST SEND STATUS IN BACKGROUND
						new SendStatus().execute();
					} else {
						// UPDATE DATA IN LOCAL DATABASE AS NOT SYNCED
						String strData = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
								String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
						// This matches the offline branch in sendStatus: the local result is
						// routed to sendResponse through callbackReturn.
						API_TYPE = API_SEND_STATUS;
						// NOTIFY RESPONSE
						callbackReturn(strData);
					}
				} else {
					mProgressDialog.dismiss();
					changePrevStatus();
					// RESPONSE MESSAGE
					String responseMsg = jObject.getString(sApplicaion.message);
					// SHOW ALERT DIALOG
					AlertDialogView alert = new AlertDialogView(getActivity(), getString(R.string.warning), responseMsg);
					alert.show();
				}
			} catch (JSONException e) {
				// An unparseable socket reply dismisses the dialog and shows the parse error text.
				mProgressDialog.dismiss();
				AlertDialogView alert = new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage());
				alert.show();
			}
		}
	}

	/************************************************
	 * CLASS TO UPDATE SEND STATUS IN BACKGROUND
	 **************************************************/
	private class SendStatus extends AsyncTask<String, Void, Void> {
		/**
		 * API_TYPE is set on the UI thread before the background call, so the registered callback
		 * routes the reply to sendResponse.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_SEND_STATUS;
		}

		@Override
		protected Void doInBackground(String... params) {
			//BUILD SEND DATA
			mSendData = getSendData(mTemplateType, mToggleState, mCurrentVoltLimit);
			// The rebuilt send data and the raw command string go to the service together with the
			// user, shared user, controller and setting ids. The reply is delivered to this
			// fragment through the callback it registered in getObjectCreation.
			mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
					mSendData, mReceivedData, mOperationMode, mSendSocketData);
			return null;
		}
	}
}
