/*
 * Screen for one controller setting that can be switched on or off, given a numeric SMS limit, or
 * have its current state read back. getViewData fills the screen from the JSON passed as the
 * fragment argument. Each button sets mSendType ("1" toggle, "2" limit, "3" view) and calls
 * sendStatus. sendStatus builds the command from the templates and, by the saved operation mode,
 * sends it to the server, waits for an SMS reply, or uses a socket. Every path ends in
 * sendResponse, which reads mSendType to confirm the new state on code 200 or to roll the screen
 * back through changePrevStatus.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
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

/** Toggles, updates and views the SMS limit setting
 * for menu setting 151
 * */
public class ViewType8 extends Fragment implements View.OnClickListener,
		ServiceConnector.ServiceCallBack {

	/**
	 * Instance Creation
	 */
	ProgressDialog mProgressDialog;
	ConnectionDetector mConnectionDetector;
	ServiceConnector mServiceConnector;
	CommonMethods mCommonMethods;
	StartApplication mStartApplication;
	SendSms smsObject;

	/**
	 * Widget Declaration
	 */
	LinearLayout llMsgView;
	ImageView ivToggleBtn, ivSend;
	Button btnSend, btnCancel, btnView;

	EditText etSmsLimit;
	TextView tvResponseMessage, tvInfo;
	InputMethodManager mInputMethodManager;
	/**
	 * API TYPE Declaration
	 */
	public final int API_SEND_STATUS = 1;
	/**
	 * callbackReturn acts only when this equals API_SEND_STATUS, and that is the only value any
	 * code here assigns.
	 */
	public int API_TYPE = API_SEND_STATUS;

	/**
	 * Variable Declaration
	 */
	Boolean isInternetPresent = false;

	/**
	 * Three copies of the toggle are kept: mDefaultToggleState is the last confirmed value,
	 * mChangeState is what the screen shows, and mToggleState is what is being sent. mSmsPrevLimit
	 * and mCurrentSmsLimit pair up the same way for the limit, so a failed send can restore the
	 * confirmed value.
	 */
	String mControllerSimNumber = "", mMenuItem = "", mReferenceId = "",
			mReceivedData = "", mTemplateJson = "", mTemplateType = "",
			mSmsFormat = "", mSendData = "", mData = "", mSendType = "",
			mUserID = "", mShareUserID = "", mControllerID = "", mSmsOn = "",
			mSmsOff = "", mSmsState = "", mViewState = "", mToggleState = "0",
			mDefaultToggleState = "0", mChangeState = "0",
			mSmsPrevLimit = "",mCurrentSmsLimit="", mOperationMode = "", mSendSocketData = "";

	/**
	 * mTryAttempt counts the 2-second SMS polls made by CheckSMSRececived, and polling stops at 60
	 * attempts, about two minutes.
	 */
	int mMenuSettingId = 0, mTryAttempt = 0;
	/**
	 * Sync flags passed to DataBaseHelper.updateSetting: mSync when the server was reachable,
	 * mNotSync when the row is saved offline.
	 */
	int mSync = 0, mNotSync = 1;

	/**
	 * Runs the delayed SMS polls. onDestroy clears its queue.
	 */
	Handler mSmsHandler = new Handler();

	/**
	 * Inflate the layout for this fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_type8, null);
		// The order matters: getViewData writes to the widgets and reads keys from
		// mStartApplication, so both setup calls must run before getIntentValues.
		getWidgetConfiguration(v);
		getObjectCreation();
		getTextChangedListener();
		getIntentValues();
		return v;
	}

	@Override
	public void onResume() {
		// smsObject is created here and stopped in onPause, so onPause depends on onResume having
		// run first.
		smsObject = new SendSms(getActivity());
		super.onResume();
	}

	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Drops any pending SMS poll so that none runs after the fragment is gone.
		mSmsHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void getWidgetConfiguration(View v) {
		llMsgView = (LinearLayout) v.findViewById(R.id.ll_bottom_msg_view);
		etSmsLimit = (EditText) v.findViewById(R.id.et_smslimit);
		ivToggleBtn = (ImageView) v.findViewById(R.id.iv_toggle_type8);
		ivSend = (ImageView) v.findViewById(R.id.iv_send_type8);
		btnSend = (Button) v.findViewById(R.id.btn_send_type8);
		btnCancel = (Button) v.findViewById(R.id.btn_cancel_type8);
		btnView = (Button) v.findViewById(R.id.btn_view_type8);

		tvResponseMessage = (TextView) v.findViewById(R.id.tv_messgae);
		tvInfo = (TextView) v.findViewById(R.id.tv_info);

		ivToggleBtn.setOnClickListener(this);
		ivSend.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnView.setOnClickListener(this);

		// The reply area stays hidden until a view request or its response shows it.
		llMsgView.setVisibility(View.GONE);
	}

	// get all the instance for useful classes
	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();
		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void getTextChangedListener() {
		etSmsLimit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i("Info", "textCahnge");
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i("Info", "textCahnge");
			}

			public void afterTextChanged(Editable s) {
				// A leading zero strips every '0' from the text, so "05" becomes "5" and a lone
				// "0" becomes empty, which the send button then rejects. The setText call fires
				// this watcher again, but the new text no longer starts with 0.
				if (etSmsLimit.getText().toString().startsWith("0")) {
					etSmsLimit.setText(etSmsLimit.getText().toString()
							.replaceAll("0", ""));
				}
			}
		});
	}

	private void getIntentValues() {
		// If a preference is missing, the IDs default to "0", the SIM number to empty, and the
		// mode to SMS.
		mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
		mShareUserID = PreferenceConnector.readString(getActivity(),
				"shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(),
				"controllerId", "0");
		mControllerSimNumber = PreferenceConnector.readString(getActivity(),
				"controllerSimNumber", "");
		mOperationMode = PreferenceConnector.readString(getActivity(),
				"operationMode", "SMS");
		try {
			// A missing argument bundle or "data" entry throws here; the error is logged and the
			// screen keeps its defaults.
			mData = this.getArguments().getString("data");
			getViewData(mData);

		} catch (Exception e) {
			Log.i("Exception", e.getMessage());
		}

	}

	/**
	 * parsing the view data passed in the fragment arguments
	 * 
	 * @param values JSON text of the view data
	 */
	private void getViewData(String values) {
		try {
			JSONObject jsonObject = new JSONObject(values);
			// A missing key throws JSONException, which skips the rest of this method, including
			// the local database write.
			mReferenceId = jsonObject.getString(mStartApplication.referenceId);
			mMenuItem = jsonObject.getString(mStartApplication.menuItem);
			mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
			mTemplateJson = jsonObject
					.getString(mStartApplication.templateJson);
			mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);

			mTemplateType = jsonObject.getString(mStartApplication.templateType);
			mSendData = jsonObject.getString(mStartApplication.sendData);
			mReceivedData = jsonObject.getString(mStartApplication.receivedData);

			tvInfo.setText(getString(R.string.feedback_view_message) + " "
					+ mMenuItem);

			// Only setting 151 reads the four command templates that sendStatus uses: FB007 for
			// on, FB008 for off, FB009 as the limit prefix, and FB010 for view.
			if (mMenuSettingId == 151) {
				JSONObject jObjectSmsFormat = new JSONObject(mSmsFormat);
				mSmsOn = jObjectSmsFormat.getString("FB007");
				mSmsOff = jObjectSmsFormat.getString("FB008");
				mSmsState = jObjectSmsFormat.getString("FB009");
				mViewState = jObjectSmsFormat.getString("FB010");
			}

			// With no saved send data, the toggle shows off, the limit field stays empty, and all
			// toggle states keep their "0" defaults.
			if (mSendData.equals("")) {
				ivToggleBtn.setImageResource(R.drawable.off_light);
				llMsgView.setVisibility(View.GONE);
			} else {
				JSONObject jOSendData = new JSONObject(mSendData);
				// All three toggle copies start from the stored value, so a later rollback returns
				// to it.
				mDefaultToggleState = jOSendData
						.getString(mStartApplication.toggleStatus);
				mChangeState=mDefaultToggleState;
				mToggleState=mDefaultToggleState;
				mSmsPrevLimit = jOSendData
						.getString(mStartApplication.smsLimit);
				mCurrentSmsLimit=mSmsPrevLimit;
				etSmsLimit.setText(mCurrentSmsLimit);
				etSmsLimit.setSelection(mCurrentSmsLimit.length());

				if (mToggleState.equals("1")) {
					ivToggleBtn.setImageResource(R.drawable.on_light);
				} else if (mToggleState.equals("0")) {
					ivToggleBtn.setImageResource(R.drawable.off_light);
				}
			}

			// When online, the loaded setting is written back to the local store and marked as
			// synced.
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
	 * checking the operation mode SMS/WAP/WPS
	 */
	private void sendStatus() {
		// Picks the outgoing command by action. For a limit of "25", the command is mSmsState
		// followed by addZoneFormat("25"). For any other setting ID, actions "2" and "3" keep
		// whatever command was built before.
		if (mSendType.equals("1")) {

			if (mToggleState.equals("1")) {
				mSendSocketData = mSmsOn;
			} else if (mToggleState.equals("0")) {
				mSendSocketData = mSmsOff;
			}

		} else if (mSendType.equals("2")) {

			if (mMenuSettingId == 151) {
				mSendSocketData = mSmsState
						+ mCommonMethods.addZoneFormat(etSmsLimit
								.getText().toString());
			}

		} else if (mSendType.equals("3")) {

			if (mMenuSettingId == 151) {
				mSendSocketData = mViewState;
			}
		}

		// Voice-call mode sends nothing and passes the SIM number to voiceCallOperationMode. SMS
		// view waits for an SMS reply, and other SMS actions go to the server or are stored
		// offline. WAP and WPS use a socket. Any other mode does nothing.
		if (!mOperationMode.equals(getString(R.string.voicecall))) {
			if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
				if (mSendType.equals("3")) {
					sendToCotroller();
				} else {
					mProgressDialog = ProgressUtil.showDialog(getActivity(),
							getString(R.string.loading_message));
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						// Offline, the setting is saved as not synced, and the string returned by
						// the store is fed to callbackReturn as if it were a server reply.
						// sendResponse then parses it for a code and message.
						mSendData = getSendData(mTemplateType, mToggleState,
								mCurrentSmsLimit);
						String offlineData = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId),
								mSendData, mReceivedData, mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(offlineData);
					}

				}
			} else if (mOperationMode.equals(getActivity()
					.getString(R.string.wap))
					|| mOperationMode
							.equals(getActivity().getString(R.string.wps))) {
				mProgressDialog = ProgressUtil.showDialog(getActivity(),
						getString(R.string.loading_message));
				if (mSendType.equals("3")) {
					new ViewSocketData().execute();
				} else {
					new SendSocketData().execute();
				}
			}
		} else {
			mCommonMethods.voiceCallOperationMode(getActivity(),
					mControllerSimNumber);
		}

	}

	/**
	 * resetting the received SMS state and waiting for the controller's response
	 */
	private void sendToCotroller() {
		// The flag and body are cleared before sending, so an older stored reply is not mistaken
		// for the answer to this request.
		PreferenceConnector.writeBoolean(getActivity()
				.getApplicationContext(), "smsReceived", false);
		PreferenceConnector.writeString(getActivity()
				.getApplicationContext(), "smsBody", "");
		mProgressDialog = ProgressUtil.showDialog(getActivity(),
				getString(R.string.loading_message));
		// The server call needs a connection, but polling starts either way, and its count
		// restarts at zero for each request.
		if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
		mTryAttempt = 0;
		CheckSMSRececived();
	}

	/**
	 * checking the SMS status received from the controller every two seconds,
	 * after 60 attempts without response it shows a failed message and
	 * dismisses the progress
	 */
	private void CheckSMSRececived() {
		// Each call schedules one check 2 seconds later and schedules itself again until the flag
		// is set, 60 attempts pass, or SendSms.smsFailed is true.
		mTryAttempt++;
		Log.i(mMenuItem, mTryAttempt + "");
		mSmsHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (PreferenceConnector.readBoolean(getActivity()
						.getApplicationContext(), "smsReceived", false)) {

					String smsResponse = PreferenceConnector.readString(
							getActivity(), "smsBody", "");
					// The body is cleared once read, so each reply is used only once.
					PreferenceConnector.writeString(getActivity(), "smsBody",
							"");

					if (!smsResponse.equals("")) {

						// Only the view action shows the reply text on screen.
						if (mSendType.equals("3")) {
							llMsgView.setVisibility(View.VISIBLE);
							tvResponseMessage.setText(smsResponse);
						}

						mReceivedData = smsResponse;
					}

					// The reply is reported to the server, or stored offline and passed to
					// callbackReturn; either way sendResponse dismisses the progress dialog.
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mSendData = getSendData(mTemplateType, mToggleState,
								mCurrentSmsLimit);
						String offlineData = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId),
								mSendData, mReceivedData, mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(offlineData);
					}

				} else {

					// After a timeout, the dialog is dismissed and a warning is shown, but the
					// on-screen state is not rolled back.
					if (mTryAttempt >= 60) {
						mProgressDialog.dismiss();
						new AlertDialogView(getActivity(),
								getString(R.string.warning),
								getString(R.string.controller_reponse_failed))
								.show();
					} else if (SendSms.smsFailed) {
						mProgressDialog.dismiss();
					} else {
						CheckSMSRececived();
					}
				}
			}
		}, 2 * 1000);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_send_type8:
			hideSoftInput(view);
			// An empty limit is rejected before any state changes.
			if (etSmsLimit.getText().toString().trim().equals("")) {
				new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.smsEmpty)).show();
			} else {
				// The new limit is staged here. mSmsPrevLimit keeps the old value until
				// sendResponse sees code 200.
				mCurrentSmsLimit=etSmsLimit.getText().toString().trim();
				mSendType = "2";
				sendStatus();
			}
			break;
		case R.id.btn_view_type8:
			hideSoftInput(view);
			mSendType = "3";
			sendStatus();
			break;
		case R.id.btn_cancel_type8:
			hideSoftInput(view);
			getActivity().finish();
			break;
		case R.id.btn_send_type8:
			hideSoftInput(view);
			// Commits the displayed toggle for sending, while mDefaultToggleState still holds the
			// value to restore if the send fails.
			mToggleState = mChangeState;
			mSendType = "1";
			sendStatus();
			break;
		case R.id.iv_toggle_type8:
			hideSoftInput(view);
			// Tapping the toggle only flips the displayed state and its image; nothing is sent
			// until the send button is pressed.
			if (mChangeState.equals("0")) {
				ivToggleBtn.setImageResource(R.drawable.on_light);
				mChangeState = "1";
			} else if (mChangeState.equals("1")) {
				ivToggleBtn.setImageResource(R.drawable.off_light);
				mChangeState = "0";
			}
			break;
		default:
			break;
		}

	}

	private void hideSoftInput(View v) {
		// Hides the keyboard only when it is accepting text.
		if (mInputMethodManager.isAcceptingText()) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void callbackReturn(String values) {
		// A reply that arrives after the page was left has no screen to update.
		if (getActivity() == null) {
			return;
		}
		if (API_TYPE == API_SEND_STATUS) {
			sendResponse(values);
		}
	}

	/**
	 * get the response of sending status
	 * 
	 * @param values JSON text holding the response code and message
	 */
	private void sendResponse(String values) {
		// Dismissed before parsing, so the dialog closes on every outcome. This assumes sendStatus
		// or sendToCotroller created it.
		mProgressDialog.dismiss();
		int code;
		String message;
		StartApplication startApplication = new StartApplication();
		try {
			JSONObject jsonObject = new JSONObject(values);
			code = jsonObject.getInt(startApplication.code);
			message = jsonObject.getString(startApplication.message);

			// On code 200, the server message becomes the received data and the action's toast is
			// shown. Code 502 and every other code take the same rollback-and-warn path.
			if (code == 200) {
				mReceivedData = message;
				if (mSendType.equals("1")) {
					if (mMenuSettingId == 151) {
						if (mToggleState.equals("1")) {
							SendSms.sendToastSms(getActivity(),
									getActivity().getString(
											R.string.message_sms_limit_on));
						} else if (mToggleState.equals("0")) {
							SendSms.sendToastSms(getActivity(),
									getActivity().getString(
											R.string.message_sms_limit_off));
						}
					}

				} else if (mSendType.equals("2")) {
					if (mMenuSettingId == 151) {
						SendSms.sendToastSms(getActivity(),
								getActivity().getString(
										R.string.message_sms_limit));
					}
				} else if (mSendType.equals("3")) {
					if (mMenuSettingId == 151) {
						SendSms.sendToastSms(getActivity(),
								getActivity().getString(R.string.message_view_sms_limit));
					}
					llMsgView.setVisibility(View.VISIBLE);
				}

				// Promotes the sent value to the confirmed one: the toggle becomes the new
				// default, or the limit becomes the new previous limit.
				if (mSendType.equals("1")) {
					mToggleState=mChangeState;
					mDefaultToggleState=mChangeState;
				}else if (mSendType.equals("2")){
					mSmsPrevLimit = mCurrentSmsLimit;
				}

				// Rebuilds the send data from the confirmed state and stores it as synced only
				// when online; offline, nothing is written here.
				mSendData = getSendData(mTemplateType, mToggleState,mCurrentSmsLimit);
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				if (isInternetPresent) {

					DataBaseHelper.updateSetting(getActivity(), mUserID,
							mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData,
							mReceivedData, mSmsFormat, mSync);

				}

			} else if (code == 502) {
				changePrevStatus();
				new AlertDialogView(getActivity(),
						getString(R.string.warning), message).show();
			} else {
				changePrevStatus();
				new AlertDialogView(getActivity(),
						getString(R.string.warning), message).show();
			}
		} catch (JSONException e) {
			// A reply that can't be parsed also rolls back and shows the exception message.
			changePrevStatus();
			new AlertDialogView(getActivity(),
					getString(R.string.warning), e.getMessage()).show();
		}

	}

	/**
	 * restoring the previous toggle status or SMS limit if sending failed
	 */
	private void changePrevStatus() {
		// For a toggle, the displayed and sent states and the image return to the last confirmed
		// value. For a limit, the field gets the previous limit back. The view action changed
		// nothing, so nothing is restored.
		if (mSendType.equals("1")) {
			mChangeState = mDefaultToggleState;
			mToggleState = mDefaultToggleState;
			if (mChangeState.equals("1")) {
				ivToggleBtn.setImageResource(R.drawable.on_light);

			} else if (mChangeState.equals("0")) {
				ivToggleBtn.setImageResource(R.drawable.off_light);
			}

		} else if (mSendType.equals("2")) {
			mCurrentSmsLimit=mSmsPrevLimit;
			etSmsLimit.setText(mCurrentSmsLimit);
		}
	}

	/**
	 * send online status to the server
	 * */
	private class SendStatus extends AsyncTask<String, Void, Void> {
		JSONObject jsonObject = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before the background call, so the reply
			// delivered through callbackReturn is sent to sendResponse.
			API_TYPE = API_SEND_STATUS;
		}

		@Override
		protected Void doInBackground(String... params) {

			// The send data is rebuilt from the current fields when the task runs. The result
			// comes back through the callback registered in getObjectCreation.
			mSendData = getSendData(mTemplateType, mToggleState,mCurrentSmsLimit);
			mServiceConnector.updateSetting(mUserID, mShareUserID,
					mControllerID, mReferenceId,
					String.valueOf(mMenuSettingId), mSendData, mReceivedData,
					mOperationMode, mSendSocketData);
			return null;
		}

	}
	
	/**
	 * creating the send format
	 * 
	 * @param templateType template type of the setting
	 * @param toggleState current toggle state
	 * @param smsLimit current SMS limit
	 * @return the send data as JSON text
	 */
	private String getSendData(String templateType, String toggleState,
			String smsLimit) {

		// Builds one object from three keys named by StartApplication fields. For example, toggle
		// "1", type "A" and limit "25" produce an object mapping toggleStatus to "1", type to "A"
		// and smsLimit to "25".
		StartApplication startApplication = new StartApplication();
		JSONObject mJsonObject = new JSONObject();

		try {
			mJsonObject.put(startApplication.toggleStatus, toggleState);
			mJsonObject.put(startApplication.type, templateType);
			mJsonObject.put(startApplication.smsLimit, smsLimit);
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}

		return mJsonObject.toString();
	}

	/**
	 * send status for socket connection
	 */
	private class SendSocketData extends AsyncTask<String, Void, String> {
		String response = "";

		@Override
		protected String doInBackground(String... params) {
			// we call the method and return the response data of socket
			response = WifiSocket.getSocketReceive(getActivity(),
					mSendSocketData);

			return response;

		}

		@Override
		protected void onPostExecute(String receivedData) {
			super.onPostExecute(receivedData);

			String message = "";
			StartApplication startApplication = new StartApplication();
			try {
				JSONObject jsonObject = new JSONObject(receivedData);
				int code = jsonObject.getInt(startApplication.code);
				// On code 200, the socket reply is stored and then reported or saved offline, as
				// in the SMS path, and sendResponse later closes the dialog. Other codes roll back
				// and warn. A parse error only dismisses and warns, with no rollback.
				if (code == 200) {
					String receivedtext = jsonObject
							.getString(startApplication.message);

					mReceivedData = receivedtext;

					Log.i("AFTER RESPONSE", "\n" + receivedtext);

					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {

						new SendStatus().execute();

					} else {
						mSendData = getSendData(mTemplateType, mToggleState,
								mCurrentSmsLimit);
						String offlineData = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId),
								mSendData, mReceivedData, mSmsFormat, mNotSync);
						// API_TYPE is not set here; routing relies on it already being
						// API_SEND_STATUS.
						callbackReturn(offlineData);
					}

				} else {
					mProgressDialog.dismiss();
					changePrevStatus();
					message = jsonObject.getString(startApplication.message);
					new AlertDialogView(getActivity(),
							getString(R.string.warning), message).show();
				}

			} catch (JSONException e) {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(),
						getString(R.string.warning), e.getMessage()).show();
			}

		}
	}

	/**
	 * send and view status for socket connection
	 */
	private class ViewSocketData extends AsyncTask<String, Void, String> {
		String response = "";

		@Override
		protected String doInBackground(String... params) {
			// we call the method and return the response data of socket
			response = WifiSocket.getSocketReceive(getActivity(),
					mSendSocketData);

			return response;

		}

		@Override
		protected void onPostExecute(String receivedData) {
			super.onPostExecute(receivedData);

			String message = "";
			StartApplication startApplication = new StartApplication();
			try {
				JSONObject jsonObject = new JSONObject(receivedData);
				int code = jsonObject.getInt(startApplication.code);
				if (code == 200) {

					// The view reply is shown on screen before it is reported or stored.
					llMsgView.setVisibility(View.VISIBLE);
					String receivedtext = jsonObject
							.getString(startApplication.message);
					tvResponseMessage.setText(receivedtext);
					mReceivedData = receivedtext;

					Log.i("AFTER RESPONSE", "\n" + receivedtext);

					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {

						new SendStatus().execute();

					} else {
						mSendData = getSendData(mTemplateType, mToggleState,
								mCurrentSmsLimit);
						String offlineData = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId),
								mSendData, mReceivedData, mSmsFormat, mNotSync);
						callbackReturn(offlineData);
					}
				} else {

					// A failed view shows its message in the reply area instead of a dialog; no
					// rollback is needed because viewing changes no state.
					message = jsonObject.getString(startApplication.message);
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
}
