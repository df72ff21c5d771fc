/*
 * Edits and sends a controller's calibration value, or asks the controller to report it, over SMS,
 * a Wi-Fi socket ("wap"/"wps") or a voice call, depending on the stored operation mode. Setup
 * reads the user, controller and mode from preferences, and the setting from a JSON "data"
 * argument. A click then sets mSendType to "1" (send) or "2" (view) and calls sendStatus, which
 * builds the command into mSendSocketData and picks the transport. The results are pushed to the
 * server by SendStatus when online, or saved locally as unsynced and passed straight to
 * callbackReturn. mProgressDialog, mSendType, mReceivedData and mSendData are shared across these
 * paths.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * type12 is device calibration controller Value
 *
 */
public class ViewType12 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {
	CommonMethods mCommonMethods;
	StartApplication mStartApplication;
	ProgressDialog mProgressDialog;
	Button btnCancel, btnView;
	ImageView ivSend;
	EditText etCalibrationValue;
	ConnectionDetector mConnectionDetector;
	SendSms smsObject;
	ServiceConnector mServiceConnector;
	/**
	 * Only API type this page uses; SendStatus and the offline paths set API_TYPE to it before a
	 * reply is handled.
	 */
	public final int API_SEND_STATUS = 1;
	public int API_TYPE = API_SEND_STATUS;
	Boolean isInternetPresent = false;
	/**
	 * mSendType is "1" for sending the entered value and "2" for viewing the controller's value.
	 * Most branches below test it.
	 */
	String mUserID = "", mShareUserID = "", mControllerID = "",
			mControllerSimNumber = "", mMenuItem = "", mReferenceId = "",
			mReceivedData = "", mTemplateJson = "", mTemplateType = "",
			mSmsFormat = "", mSendData = "", mData = "", mSendType = "",
			mOperationMode = "", mSendSocketData = "",mCalibrationValue = "";
	/**
	 * mSync (0) and mNotSync (1) are the sync flags passed to DataBaseHelper.updateSetting. 0 is
	 * used when the server can be reached, 1 when the row is stored offline.
	 */
	int mMenuSettingId = 0, mSync, mNotSync;
	LinearLayout llMsgView;
	InputMethodManager mInputMethodManager;
	TextView tvResponseMessage;
	/**
	 * Command prefixes read from the smsFormat JSON under "PCA1002" (view) and "PCA1001" (send).
	 */
	String smsView = "",mSmsSend = "";

	/**
	 * Counts scheduled SMS-reply checks; CheckSMSReceived gives up at 60.
	 */
	int mTryAttempt = 0;
	Handler mHandler = new Handler();

	public ViewType12() {
		mSync = 0;
		mNotSync = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order below matters: widgets must exist before getViewData writes to them, and
		// mStartApplication and mConnectionDetector must exist before it reads keys and
		// connectivity. The watcher is added before the prefill so a stored value loses its
		// leading zeros too.
		View view = inflater.inflate(R.layout.view_type12, null);
		getWidgetConfiguration(view);
		getObjectCreation();
		getTextChangedListener();
		getIntentValues();
		return view;
	}

	private void getWidgetConfiguration(View view) {
		llMsgView = (LinearLayout) view.findViewById(R.id.ll_bottom_msg_view);
		etCalibrationValue = (EditText) view.findViewById(R.id.et_type12);
		ivSend = (ImageView) view.findViewById(R.id.iv_send_type12);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel_type12);
		btnView = (Button) view.findViewById(R.id.btn_view_type12);
		tvResponseMessage = (TextView) view.findViewById(R.id.tv_messgae);

		ivSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnView.setOnClickListener(this);
		// Hidden until a view reply arrives.
		llMsgView.setVisibility(View.GONE);
	}

	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();
		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);
	}

	@Override
	public void onResume() {
		// A new SendSms is made on each resume, and onPause stops it, so smsObject is only valid
		// between the two.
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
		// Drops pending checkSms runnables so polling cannot touch views or getActivity() after
		// the view is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	/**
	 * used add the Text changed to edittext trigger by this function
	 */

	private void getTextChangedListener() {
		etCalibrationValue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				Log.i("Info", "textChange");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i("Info", "textChange");
			}

			@Override
			public void afterTextChanged(Editable s) {
				// strip leading zeros from the entered value
				if (etCalibrationValue.getText().toString()
                        .startsWith("0")) {
                    // setText fires afterTextChanged again. The new text no longer starts with
                    // "0", so the recursion stops after one pass. For example "007" becomes "7",
                    // and "0" becomes "".
                    etCalibrationValue.setText(
                            etCalibrationValue.getText().toString()
                       .replaceFirst("^0+", ""));
				}
			}
		});
	}

	/**
	 * get the intent value and set to variable
	 */

	private void getIntentValues() {
		// Ids default to "0" and the mode defaults to "SMS" when nothing is stored.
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
		// A missing arguments bundle or bad JSON is only logged, leaving the fields at their empty
		// defaults.
		try {
			mData = getArguments().getString("data");
			getViewData(mData);

		} catch (Exception e) {
			Log.i("Exception", e.getMessage());
		}
	}

	/**
	 * set the value based on the intent get value
	 */
	private void getViewData(String data) {
		try {
			// Each getString throws if its key is absent, which skips every later step, including
			// loading smsView and mSmsSend.
			JSONObject jsonObj = new JSONObject(data);
			mReferenceId = jsonObj.getString(mStartApplication.referenceId);
			mMenuItem = jsonObj.getString(mStartApplication.menuItem);
			mMenuSettingId = jsonObj.getInt(mStartApplication.menuSettingId);
			mTemplateJson = jsonObj.getString(mStartApplication.templateJson);
			mSmsFormat = jsonObj.getString(mStartApplication.smsFormat);
			mTemplateType = jsonObj.getString(mStartApplication.templateType);
			mSendData = jsonObj.getString(mStartApplication.sendData);
			mReceivedData = jsonObj.getString(mStartApplication.receivedData);
			// An empty sendData means nothing was saved before. Otherwise the stored calibration
			// value prefills the field, with the cursor at its end.
			if (!mSendData.equals("")) {
				llMsgView.setVisibility(View.GONE);
				JSONObject jsonSendData = new JSONObject(mSendData);
				mCalibrationValue = jsonSendData.getString(mStartApplication.calibrationValue);
				etCalibrationValue.setText(mCalibrationValue);
				etCalibrationValue.setSelection(etCalibrationValue.getText().length());
			}
			JSONObject jsonObject = new JSONObject(mSmsFormat);
			smsView = jsonObject.getString("PCA1002");
			mSmsSend = jsonObject.getString("PCA1001");
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			// When online, the loaded setting is written back to the local database marked as
			// synced.
			if (isInternetPresent)
				DataBaseHelper.updateSetting(getActivity(), mUserID,
						mControllerID, mReferenceId,
						String.valueOf(mMenuSettingId), mSendData, mReceivedData,
						mSmsFormat, mSync);
		} catch (JSONException e) {
			Log.i("JSONException", e.getMessage());
		}
	}

	/**
	 * use for get OnCLick
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.iv_send_type12:
			hideSoftInput(view);
			// Blank or whitespace-only input only shows a warning; nothing is sent.
			if(etCalibrationValue.getText().toString().trim().equals("")){
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
			}else{
				mCalibrationValue = etCalibrationValue.getText().toString().trim();
				mSendType = "1";
				sendStatus();
			}
			break;
		case R.id.btn_cancel_type12:
			hideSoftInput(view);
			getActivity().finish();
			break;
		case R.id.btn_view_type12:
			hideSoftInput(view);
			mSendType = "2";
			sendStatus();
			break;
		}
	}
	
	/**
	 * In this function the send status and view status
	 */

	private void sendStatus() {
		// The send command is the send prefix, a comma, then the field text formatted by
		// addZoneFormat. The view command is the bare view prefix.
		if (mSendType.equals("1")) {
			mSendSocketData =mSmsSend+","+ mCommonMethods
					.addZoneFormat(etCalibrationValue.getText().toString());
		} else {
			mSendSocketData = smsView;
		}
		// Voice-call mode skips command building and sending entirely and hands off to the call
		// helper.
		if (!mOperationMode.equals(getString(R.string.voicecall))) {
			if (mOperationMode
					.equals(getActivity().getString(R.string.sms))) {
				// In SMS mode a send does not wait for a controller reply. When offline it saves
				// the row unsynced and feeds the database result to callbackReturn, so that result
				// must be JSON with code and message fields.
				if (mSendType.equals("1")) {
					mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mSendData = getSendData(mTemplateType,mCalibrationValue);
						String response = DataBaseHelper.updateSetting(getActivity(), mUserID,
								mControllerID, mReferenceId,
								String.valueOf(mMenuSettingId), mSendData,
								mReceivedData, mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(response);
					}
				} else {
					// A view in SMS mode waits for the controller's reply by polling.
					sendToController();
				}
			} else if (mOperationMode
					.equals(getActivity().getString(R.string.wap))
					|| mOperationMode.equals(getActivity().getString(R.string.wps))) {
				// Socket modes run the exchange off the main thread and handle the reply in
				// onPostExecute.
				mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				if (mSendType.equals("1")) {
					new SendSocketData().execute();
				} else {
					new ViewSocketData().execute();
				}
			}
		} else {
			mCommonMethods.voiceCallOperationMode(getActivity(),
					mControllerSimNumber);
		}
	}

	/**
	 * In this function the SMS reply flags are reset and the controller reply is awaited
	 */

	private void sendToController() {
		// Clearing both flags first stops an earlier reply from being taken as the answer to this
		// request.
		PreferenceConnector.writeBoolean(getActivity(), "smsReceived", false);
		PreferenceConnector.writeString(getActivity(), "smsBody", "");
		mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
		// The server update runs only when online, but polling starts either way.
		if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
		mTryAttempt = 0;
		CheckSMSReceived();
	}

	/**
	 * In this function the check to SMS received
	 */

	private void CheckSMSReceived() {
		// Each call schedules one check 2000 ms later, so 60 attempts give about 120 seconds
		// before the timeout alert.
		mTryAttempt++;
		Log.i(mMenuItem, "" + mTryAttempt);
		Runnable checkSms = new Runnable() {
			@Override
			public void run() {
				// These preference flags are set outside this class when a reply SMS arrives.
				boolean smsReceived = PreferenceConnector.readBoolean(getActivity(), "smsReceived", false);
				if (smsReceived) {
					String smsBody = PreferenceConnector.readString(getActivity(), "smsBody", "");
					// The body is cleared once read so the same reply is not consumed twice.
					PreferenceConnector.writeString(getActivity(), "smsBody", "");
					if (!smsBody.equals("")) {
						// Only a view shows the reply text; a send just records it as received
						// data.
						if (mSendType.equals("2")){
							llMsgView.setVisibility(View.VISIBLE);
							tvResponseMessage.setText(smsBody);
						}
						mReceivedData = smsBody;
					}
					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mSendData = getSendData(mTemplateType,mCalibrationValue);
						String response = DataBaseHelper.updateSetting(getActivity(), mUserID,
                                mControllerID, mReferenceId,
                                String.valueOf(mMenuSettingId), mSendData,
                                mReceivedData, mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(response);
					}
				} else if (mTryAttempt >= 60) {
					mProgressDialog.dismiss();
					new AlertDialogView(getActivity(), getString(R.string.warning),
							getString(R.string.controller_reponse_failed)).show();
				} else if (SendSms.smsFailed){
					mProgressDialog.dismiss();
				}else {
					// No reply, no failure and under the limit: schedule another check.
					CheckSMSReceived();
				}
			}
		};
		mHandler.postDelayed(checkSms, 2000L);
	}

	/**
	 * hide the soft keyboard
	 */

	private void hideSoftInput(View view) {
		// Hides the keyboard only when an input is accepting text.
		if (mInputMethodManager.isAcceptingText()) {
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void callbackReturn(String response) {
		// A reply that lands after the page has gone (turned or left) is dropped.
		if (getActivity() == null) return;
		sendResponse(response);
	}

	/**
	 * update the Response in the database 
	 * @param response here get the json response
	 * In this function the get message and Code , and update response in database
	 */
	private void sendResponse(String response) {
		// Assumes mProgressDialog is set; every path in this class that leads here shows it first.
		mProgressDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject jsonObject = new JSONObject(response);
			int code = jsonObject.getInt(mStartApplication.code);
			String message = jsonObject.getString(mStartApplication.message);
			// 200 shows a toast worded by send type, rebuilds mSendData from the current value
			// and, when online, marks the local row synced. Any other code, 502 included, shows
			// the message as a warning.
			if (code == 200) {
				if(mSendType.equals("1")){
					SendSms.sendToastSms(getActivity(), mMenuItem + getString(R.string.juz_sms_sent));
				}else{
					SendSms.sendToastSms(getActivity(),
							getString(R.string.view_message_send) + " "+ mMenuItem + getString(R.string.view_sms_sent));

				}
				mSendData = getSendData(mTemplateType,mCalibrationValue);
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				if (isInternetPresent)
					DataBaseHelper.updateSetting(getActivity(), mUserID,
							mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData,
							mReceivedData, mSmsFormat, mSync);
			} else if (code == 502) {
				new AlertDialogView(getActivity(),
						getString(R.string.warning), message).show();
			} else {
				new AlertDialogView(getActivity(),
						getString(R.string.warning), message).show();
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON, or lacks code or message, is shown as a warning with
			// the parse error.
			new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
		}
	}

	/**
	 * Builds the stored setting as a two-field JSON object. For example, a value of "25" gives
	 * {calibrationValue: "25", type: templateType}, with key names taken from StartApplication.
	 */
	private String getSendData(String templateType,String calibrationValue) {
		StartApplication mStartApplication = new StartApplication();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(mStartApplication.calibrationValue, calibrationValue);
			jsonObject.put(mStartApplication.type, templateType);
		} catch (JSONException e) {
			Log.i("JSONException", e.getMessage().toString());
		}
		return jsonObject.toString();
	}

	/**
	 * View over socket: sends mSendSocketData and parses the reply. On 200 it shows the message,
	 * stores it as received data, then syncs it to the server or saves it offline. Other codes or
	 * bad JSON are shown in the message view.
	 */
	private class ViewSocketData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.getInt(mStartApplication.code);
				if (code == 200) {
					llMsgView.setVisibility(View.VISIBLE);
					String message = jsonObject
							.getString(mStartApplication.message);
					tvResponseMessage.setText(message);
					mReceivedData = message;
					Log.i("AFTER RESPONSE", "\n" + mReceivedData);
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mSendData = getSendData(mTemplateType,mCalibrationValue);
						String result = DataBaseHelper.updateSetting(getActivity(), mUserID,
								mControllerID, mReferenceId,
								String.valueOf(mMenuSettingId), mSendData,
								mReceivedData, mSmsFormat, mNotSync);
						callbackReturn(result);
					}
				} else {
					String message = jsonObject
							.getString(mStartApplication.message);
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

	/**
	 * Send over socket: like ViewSocketData, but a 200 message is only recorded, not shown, and
	 * failures appear as an alert.
	 */
	private class SendSocketData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.getInt(mStartApplication.code);
				if (code == 200) {
					String message = jsonObject
							.getString(mStartApplication.message);
					mReceivedData = message;
					Log.i("AFTER RESPONSE", "\n" + mReceivedData);
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mSendData = getSendData(mTemplateType,mCalibrationValue);
						String result = DataBaseHelper.updateSetting(getActivity(), mUserID,
								mControllerID, mReferenceId,
								String.valueOf(mMenuSettingId), mSendData,
								mReceivedData, mSmsFormat, mNotSync);
						callbackReturn(result);
					}
				} else {
					// The dialog is dismissed here because no later step will reach sendResponse
					// on this path.
					mProgressDialog.dismiss();
					String message = jsonObject
							.getString(mStartApplication.message);
					new AlertDialogView(getActivity(),
							getString(R.string.warning), message)
							.show();
				}
			} catch (JSONException e) {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning),
						e.getMessage()).show();
			}
		}
	}

	/**
	 * Pushes the current setting to the server. onPreExecute sets API_TYPE on the main thread
	 * before the background call. This fragment registers itself as the connector's callback, so a
	 * reply can come back through callbackReturn. The task never dismisses the dialog itself.
	 */
	private class SendStatus extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_SEND_STATUS;
		}

		@Override
		protected Void doInBackground(String... params) {
			// mSendData is rebuilt from the latest mCalibrationValue on each run, so it reflects
			// the last accepted input.
			mSendData = getSendData(mTemplateType,mCalibrationValue);
			mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID,
                    mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode,
					mSendSocketData);
			return null;
		}
	}

}
