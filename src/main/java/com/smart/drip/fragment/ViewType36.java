/*
 * Edits a pair of three-digit limits (a minimum and a maximum) for one controller setting, and
 * either sends them or asks the controller for its current values. The stored operation mode
 * chooses the channel: voice call, SMS, or a Wi-Fi socket (WAP/WPS). onCreateView builds helpers
 * and widgets, then reads preferences and the "data" argument JSON, whose smsFormat supplies the
 * send and view command prefixes for the menu setting id. A button click sets mSendType and goes
 * through sendStatus to a server call, a socket task or an SMS reply poll; results reach
 * sendResponse through callbackReturn. Shared fields carry state between these steps, and results
 * made offline are stored locally with a not-synced flag.
 */
package com.smart.drip.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * Acts as its own click listener and registers itself with ServiceConnector, so server replies
 * arrive at callbackReturn.
 */
public class ViewType36 extends Fragment implements View.OnClickListener,
		ServiceConnector.ServiceCallBack {
	Button btnSend, btnCancel, btnView;
	

	EditText etMinValue, etMaxValue;

	TextView tvResponseMessage;

	LinearLayout llMsgView;

	// services and Utils
	ProgressDialog mProgressDialog;
	InputMethodManager mInputMethodManager;
	CommonMethods mCommonMethods;
	ConnectionDetector mConnectionDetector;
	ServiceConnector mServiceConnector;
	StartApplication mStartApplication;
	SendSms smsObject;

	/**
	 * Command prefixes read from the smsFormat JSON in getViewData. The send prefix is joined with
	 * the padded limits; the view prefix is sent as it is.
	 */
	String mSentStatusSms, mViewStatusSms;
	

	public final int API_SEND_STATUS = 1;

	/**
	 * Selects the handler in callbackReturn. It is set to API_SEND_STATUS before each server call
	 * or offline store, and that is the only value handled.
	 */
	public int API_TYPE = 1;

	// Datas

	int mMenuSettingId;
	/**
	 * mPrvMinValue and mPrvMaxValue keep the limits loaded from sendData and are put back into the
	 * fields when a send fails. mMinValue and mMaxValue hold the values being sent, zero-padded
	 * once smsFormat has run.
	 */
	String mUserID = "", mShareUserID = "", mControllerID = "",
			mControllerSimNumber = "", mMenuItem = "", mReferenceId = "",
			mTemplateJson = "",mTemplateType = "", mSendType = "",
			mSmsFormat = "", mReceivedData = "", mSendData = "", mData = "",
			mProgramId = "", mMinValue = "", mMaxValue = "",mPrvMinValue = "",mPrvMaxValue = "",
			mSendSocketData = "", mOperationMode = "";

	Boolean isInternetPresent = false;

	public ViewType36() {

	}

	/**
	 * Counts reply polls for the SMS path; sendToCotroller resets it to 0 before each new poll
	 * run.
	 */
	int mTryAttempt = 0;

	/**
	 * Runs the reply checks scheduled by CheckSMSRececived.
	 */
	Handler mHandler = new Handler();

	/**
	 * Sync flags passed to DataBaseHelper.updateSetting: mSync (0) when the record is stored while
	 * online, mNotSync (1) when it is stored offline.
	 */
	int mSync = 0;

	int mNotSync = 1;

	@Override
	public void onResume() {
		// A fresh SendSms is made on each resume and stopped in onPause, so it exists only while
		// the page is in front.
		smsObject = new SendSms(getActivity());
		super.onResume();
	}

	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Drops any pending poll runnable so none runs after the view is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		rootView = inflater.inflate(R.layout.view_type36, null);
		// Order matters: helpers and widgets must exist before getIntentValues, because
		// getViewData writes into the EditTexts and the button and uses mStartApplication and
		// mConnectionDetector.
		getObjectCreation();
		getWidgetConfiguration(rootView);
		getIntentValues();
		return rootView;
	}

	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();
		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);

	}

	private void getWidgetConfiguration(View mRootView) {

		// Bottom Msg View
		llMsgView = (LinearLayout) mRootView
				.findViewById(R.id.ll_bottom_msg_view);

		etMinValue = (EditText) mRootView.findViewById(R.id.et_pgm_no);

		etMaxValue = (EditText) mRootView.findViewById(R.id.et_zone);

		// Button

		btnSend = (Button) mRootView.findViewById(R.id.btn_send_type34);

		btnCancel = (Button) mRootView.findViewById(R.id.btn_cancel_type34);

		btnView = (Button) mRootView.findViewById(R.id.btn_view_type34);

		tvResponseMessage = (TextView) mRootView.findViewById(R.id.tv_messgae);

		btnSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnView.setOnClickListener(this);

		// Bottom Msg view Visiblity Gone
		llMsgView.setVisibility(View.GONE);

		// Both fields accept at most three characters, which matches the three-digit padding in
		// smsFormat; InputFilterMinMax receives the bounds 1 and 999.
		etMinValue.setFilters(new InputFilter[] {
				new InputFilterMinMax("1", "999"), new InputFilter.LengthFilter(3) });

		etMaxValue.setFilters(new InputFilter[] {
				new InputFilterMinMax("1", "999"), new InputFilter.LengthFilter(3) });

	}

	private void getIntentValues() {

		mControllerSimNumber = PreferenceConnector.readString(getActivity(),
				"controllerSimNumber", "");

		mProgramId = PreferenceConnector.readString(getActivity(), "programId",
				"");

		// The ids default to "0" and the operation mode defaults to "SMS" when nothing is stored.
		mUserID = PreferenceConnector
				.readString(getActivity(), "user_id", "0");

		mShareUserID = PreferenceConnector.readString(getActivity(),
				"shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(),
				"controllerId", "0");
		mOperationMode = PreferenceConnector.readString(getActivity(),
				"operationMode", "SMS");

		// If there is no arguments bundle, getArguments() returns null; the NullPointerException
		// is caught and logged, and the setting fields keep their empty defaults.
		try {
			mData = getArguments().getString("data");
			getViewData(mData);
		} catch (NullPointerException e) {
			Log.i("Exception", e.toString());
		}
	}

	private void getViewData(String data) {

		try {
			JSONObject jObject = new JSONObject(data);

			// The keys are StartApplication fields. Any missing key throws JSONException, which
			// skips everything after it, including the field prefill and the database update.
			mReferenceId = jObject.getString(mStartApplication.referenceId);
			mMenuItem = jObject.getString(mStartApplication.menuItem);
			mMenuSettingId = jObject
					.getInt(mStartApplication.menuSettingId);
			mTemplateJson = jObject.getString(mStartApplication.templateJson);
			mSmsFormat = jObject.getString(mStartApplication.smsFormat);
			mReceivedData = jObject.getString(mStartApplication.receivedData);
			mTemplateType = jObject.getString(mStartApplication.templateType);
			mSendData = jObject.getString(mStartApplication.sendData);

			JSONObject temObject = new JSONObject(mSmsFormat);

			// Setting ids 134 and 135 use their own key pairs. Any other id also relabels the view
			// button.
			switch (mMenuSettingId) {
			case 134:
				mSentStatusSms = temObject.getString("GH008");
				mViewStatusSms = temObject.getString("GH009");
				break;

			case 135:
				mSentStatusSms = temObject.getString("GH010");
				mViewStatusSms = temObject.getString("GH011");
				break;

			default:
				btnView.setText(getActivity().getString(R.string.view_btn));
				mSentStatusSms = temObject.getString("GH012");
				mViewStatusSms = temObject.getString("GH039");
				break;
			}
			
			// When earlier send data exists, it fills both the previous and the current values. A
			// VIEW made before any edit therefore still stores these limits through getSendData.
			if(!mSendData.equals("")){
				llMsgView.setVisibility(View.GONE);
				JSONObject mSendDataJson = new JSONObject(mSendData);
				mPrvMinValue = mSendDataJson.getString(mStartApplication.minValue);
				mPrvMaxValue = mSendDataJson.getString(mStartApplication.maxValue);
				
				mMinValue = mPrvMinValue;
				mMaxValue = mPrvMaxValue;
				
				etMinValue.setText(mPrvMinValue);
				etMaxValue.setText(mPrvMaxValue);
			}

			// Data base update
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if (isInternetPresent) {
				DataBaseHelper.updateSetting(getActivity(), mUserID,
						mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
						mSendData, mReceivedData, mSmsFormat, mSync);
			}

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_type34:
			hideSoftInput(v);
			// Both fields must be non-empty before sending. The view button skips this check
			// because the view command carries no values.
			if (etMinValue.getText().toString().equals("")) {
				new AlertDialogView(getActivity(), getString(R.string.warning),
						getString(R.string.smsEmpty)).show();
			} else if (etMaxValue.getText().toString().equals("")) {
				new AlertDialogView(getActivity(), getString(R.string.warning),
						getString(R.string.smsEmpty)).show();
			} else {
				mSendType = "SEND";
				sendStatus();
			}
			break;

		case R.id.btn_cancel_type34:
			hideSoftInput(v);
			getActivity().finish();
			break;

		case R.id.btn_view_type34:
			mSendType = "VIEW";
			sendStatus();
			break;

		default:
			break;
		}

	}

	private void sendStatus() {

		// For SEND, smsFormat also overwrites mMinValue and mMaxValue with the padded field values
		// as a side effect. For VIEW, the stored view command is used unchanged.
		if (mSendType.equals("SEND")) {
			mSendSocketData = smsFormat();
		}

		else if (mSendType.equals("VIEW")) {
			mSendSocketData = mViewStatusSms;
		}

		if (mOperationMode.equals(getString(R.string.voicecall))) {

			// Voice call mode hands the SIM number to CommonMethods, and this screen does nothing
			// further with it.
			mCommonMethods.voiceCallOperationMode(getActivity(),
					mControllerSimNumber);

		} else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
			// SMS SEND passes the command text (mSendSocketData) to the server when online. SMS
			// VIEW passes the view command the same way, then waits for the controller's reply
			// through shared preferences.
			if (mSendType.equals("SEND")) {
				mProgressDialog = ProgressUtil.showDialog(getActivity(),
						getString(R.string.loading_message));
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					new SendStatus().execute();
				} else {
					// Offline, the record is stored with mNotSync, and the helper's return string
					// is passed to callbackReturn as if it were a server reply. sendResponse then
					// parses it as JSON with code and message fields.
					mSendData = getSendData(mTemplateType, mMinValue, mMaxValue);
					String updateValues = DataBaseHelper.updateSetting(
							getActivity(), mUserID, mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData, mReceivedData,
							mSmsFormat, mNotSync);
					API_TYPE = API_SEND_STATUS;
					callbackReturn(updateValues);
				}

			} else {
				sendToCotroller();
			}

		}

		else if (mOperationMode
				.equals(getActivity().getString(R.string.wap))
				|| mOperationMode.equals(getActivity().getString(
						R.string.wps))) {
			// The socket path is the same for WAP and WPS; it shows the progress dialog before
			// either task starts.
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
			if (mSendType.equals("SEND")) {
				new SendSocketData().execute();
			} else {
				new ViewSocketData().execute();
			}

		}
	}

	private void hideSoftInput(View v) {
		// The keyboard is hidden only while it is accepting text, and the window token comes from
		// the clicked button.
		if (mInputMethodManager.isAcceptingText()) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * The third parameter is the maximum. For example, min "005", max "120" and type T give a JSON
	 * object with those three values under the StartApplication key names.
	 */
	private String getSendData(String template_type, String minValue, String value) {
		StartApplication application = new StartApplication();
		JSONObject object = new JSONObject();
		try {
			object.put(application.minValue, minValue);
			object.put(application.maxValue, value);
			object.put(application.type, template_type);

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}

		return object.toString();
	}

	@Override
	public void callbackReturn(String response) {
		// A reply that arrives after the page was left has no screen to update.
		if (getActivity() == null) {
			return;
		}
		switch (API_TYPE) {
		// API_SEND_STATUS is the only handled case, so any other API_TYPE value leaves the reply
		// unhandled.
		case API_SEND_STATUS:

			sendResponse(response);

			break;

		default:
			break;
		}

	}

	private void sendResponse(String response) {
		// Dismisses the dialog first, so every caller must have shown mProgressDialog beforehand.
		mProgressDialog.dismiss();
		StartApplication application = new StartApplication();
		try {
			JSONObject object = new JSONObject(response);
			int code = object.getInt(application.code);
			String message = object.getString(application.message);
			// Code 200 shows a toast, writes the padded values back into the fields, and stores
			// the record as synced while online. Code 502 and any other code restore the previous
			// values and show the message.
			if (code == 200) {
				showToastMsg();
				assignCurrentValues();
				mSendData = getSendData(mTemplateType, mMinValue, mMaxValue);
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				if (isInternetPresent) {
					DataBaseHelper.updateSetting(getActivity(), mUserID,
							mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData,
							mReceivedData, mSmsFormat, mSync);
				}
			}

			else if (code == 502) {
				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning),
						message).show();
			}

			else {
				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning),
						message).show();
			}

		} catch (JSONException e) {
			// A reply that is not JSON, or lacks code or message, ends in a warning showing the
			// parser message; the fields are left as they are.
			new AlertDialogView(getActivity(), getString(R.string.warning), e
					.getMessage()).show();
		}
	}


	/**
	 * Pads each value to three digits: "5" becomes "005", "42" becomes "042", "120" stays. With
	 * prefix P the result is "P,005,042". All three switch branches build the same string.
	 */
	private String smsFormat() {
		mMinValue= etMinValue.getText().toString().trim();
		mMaxValue = etMaxValue.getText().toString().trim();
		if (mMinValue.length() == 1) {
			mMinValue = "00" + mMinValue;

		} else if (mMinValue.length() == 2) {
			mMinValue = "0" + mMinValue;

		}
		if (mMaxValue.length() == 1) {
			mMaxValue = "00" + mMaxValue;

		} else if (mMaxValue.length() == 2) {
			mMaxValue = "0" + mMaxValue;

		}
		switch (mMenuSettingId) {
		case 134:
			return mSentStatusSms + "," + mMinValue + ","+ mMaxValue;

		case 135:
			return mSentStatusSms + "," + mMinValue + ","	+ mMaxValue;

		default:
			return mSentStatusSms + "," + mMinValue + ","+ mMaxValue;
		}
		
	}
	
	/**
	 * Restores the limits loaded from sendData after a rejected send.
	 */
	private void changePrevStatus(){
		etMinValue.setText(mPrvMinValue);
		etMaxValue.setText(mPrvMaxValue);
	}

	/**
	 * Shows the padded values in the fields after a successful send.
	 */
	private void assignCurrentValues(){
		etMinValue.setText(mMinValue);
		etMaxValue.setText(mMaxValue);
	}

	// Send Status Data
	private class SendStatus extends AsyncTask<String, Void, Void> {
		JSONObject jsonObject = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_SEND_STATUS;

		}

		@Override
		protected Void doInBackground(String... params) {
			mSendData = getSendData(mTemplateType, mMinValue, mMaxValue);
			mServiceConnector.updateSetting(mUserID, mShareUserID,
					mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData,
					mReceivedData, mOperationMode, mSendSocketData);
			return null;
		}
	}

	private class SendSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// Sends the command over the socket and returns the reply string, which onPostExecute
			// parses as JSON.
			return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			StartApplication application = new StartApplication();
			try {
				JSONObject object = new JSONObject(result);
				int code = object.getInt(application.code);
				// On success, the reply message becomes mReceivedData and goes through the same
				// online or offline store as the SMS path. The progress dialog stays open until
				// sendResponse dismisses it.
				if (code == 200) {
					String message = object
							.getString(application.message);
					mReceivedData = message;
					Log.i("AFTER RESPONSE", "\n" + message);
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mSendData = getSendData(mTemplateType, mMinValue, mMaxValue);
						String updateValues = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId), mSendData,
								mReceivedData, mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(updateValues);
					}
				}

				else {
					// On failure, the dialog is closed, the fields are restored to the previous
					// limits, and the message is shown.
					mProgressDialog.dismiss();
					changePrevStatus();
					String message = object
							.getString(application.message);
					new AlertDialogView(getActivity(),
							getString(R.string.warning), message).show();
				}

			} catch (JSONException e) {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning),
						e.getMessage()).show();

			}
		}

	}

	/**
	 * Same flow as SendSocketData, but the reply is shown in the bottom message view, and a
	 * failure shows the message there without restoring the fields.
	 */
	private class ViewSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			StartApplication application = new StartApplication();
			try {
				JSONObject object = new JSONObject(result);
				int code = object.getInt(application.code);
				if (code == 200) {
					llMsgView.setVisibility(View.VISIBLE);
					String message = object
							.getString(application.message);
					tvResponseMessage.setText(message);
					mReceivedData = message;
					Log.i("AFTER RESPONSE", "\n" + message);
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mSendData = getSendData(mTemplateType, mMinValue, mMaxValue);
						String updateValues = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId), mSendData,
								mReceivedData, mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(updateValues);
					}
				}

				else {
					String message = object
							.getString(application.message);
					mProgressDialog.dismiss();
					llMsgView.setVisibility(View.VISIBLE);
					tvResponseMessage.setText(message);
				}

			} catch (JSONException e) {
				mProgressDialog.dismiss();
				llMsgView.setVisibility(View.VISIBLE);
				tvResponseMessage.setText(e.getMessage());
 
			}
		}

	}

	private void sendToCotroller() {
		// Clears the flag and body before sending, so a reply left from an earlier command is not
		// taken as this one's; the poll reads these two preference keys.
		PreferenceConnector.writeBoolean(getActivity(), "smsReceived", false);
		PreferenceConnector.writeString(getActivity(), "smsBody", "");
		mProgressDialog = ProgressUtil.showDialog(getActivity(),
				getString(R.string.loading_message));
		// The server is told only when online, but the reply poll starts either way.
		if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
		// Handler to check controller is responded or not...
		mTryAttempt = 0;
		CheckSMSRececived();

	}

	private void CheckSMSRececived() {
		// Counted before posting, so the check that sees the 60th count gives up; with 2-second
		// delays that is about two minutes.
		mTryAttempt++;
		Log.i(mMenuItem, "" + mTryAttempt);

		// Polls every 2 seconds for the controller reply, up to 60 attempts
		Runnable runnable = new Runnable() {
			public void run() {

				if (PreferenceConnector.readBoolean(getActivity(),
						"smsReceived", false)) {
					String ReceivedSms = PreferenceConnector.readString(
							getActivity(), "smsBody", "");
					// The body is cleared after reading so that the same reply is consumed only
					// once. The smsReceived flag is not reset here.
					PreferenceConnector.writeString(getActivity(), "smsBody", "");
					if (!ReceivedSms.equals("")) {
						if (mSendType.equals("VIEW")) {
							llMsgView.setVisibility(View.VISIBLE);
							tvResponseMessage.setText(ReceivedSms);
						}
						// An empty body keeps the previous mReceivedData, but the record is still
						// stored below.
						mReceivedData = ReceivedSms;
					}
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mSendData = getSendData(mTemplateType, mMinValue, mMaxValue);
						String updateValues = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId), mSendData,
								mReceivedData, mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(updateValues);
					}
				} else {
					if (mTryAttempt >= 60) {
						mProgressDialog.dismiss();
						new AlertDialogView(getActivity(),
								getString(R.string.warning),
								getString(R.string.controller_reponse_failed))
								.show();
					} else {
						// When SendSms reports a failed send, polling stops and the dialog closes
						// without a message.
						if (SendSms.smsFailed) {
							mProgressDialog.dismiss();
						}
						else{
							CheckSMSRececived();
						}
					}
				}

			}
		};
		mHandler.postDelayed(runnable, 2000L);

	}

	/**
	 * VIEW toasts depend on the setting id: 134 and 135 have fixed texts, and any other id uses
	 * the menu item name. SEND always uses the menu item name with the sent suffix.
	 */
	private void showToastMsg() {
		if (mSendType.equals("VIEW")) {
			switch (mMenuSettingId) {
			case 134:
				SendSms.sendToastSms(getActivity(), getActivity().getString(
						R.string.get_humidity_sms_sent));
				break;

			case 135:
				SendSms.sendToastSms(getActivity(), getActivity().getString(
						R.string.get_temp_sms_sent));
				break;

			default:
				SendSms.sendToastSms(getActivity(),
						"View " + mMenuItem
								+ getActivity().getString(R.string.view_sms_sent));
				break;
			}
		} else {
			// JUZ Status Sent !
			SendSms.sendToastSms(getActivity(),
					mMenuItem + getActivity().getString(R.string.juz_sms_sent));
		}
	}


	
}
