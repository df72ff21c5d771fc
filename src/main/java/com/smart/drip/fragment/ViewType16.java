/*
 * Shows a form of four decimal fields for one controller menu item, fills it from a JSON "data"
 * argument, and sends either the entered values or a view request to the controller. The operation
 * mode read from preferences picks the path: a voice call, SMS (with a two-second poll of shared
 * preferences for the reply), or a Wi-Fi socket run in AsyncTasks. After a reply, the values go to
 * the web service through SendStatus when online. Offline, they are written to the local database
 * as unsynced and that result is passed to callbackReturn as if it were a server reply. Fields
 * carry the state between steps: mSendType selects send ("1") or view ("2"), mSendSocketData holds
 * the outgoing payload, and mSendData and mReceivedData hold what gets stored.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
 * Implements ServiceCallBack because getObjectCreation registers this fragment with its
 * ServiceConnector, so connector results reach callbackReturn.
 */
public class ViewType16 extends Fragment implements View.OnClickListener,
		ServiceConnector.ServiceCallBack {
	EditText etText1, etText2, etText3, etText4;
	Button btnSend, btnCancel, btnView;
	TextView tvText1, tvText2, tvText3, tvText4, tvResponseMessage;
	LinearLayout llMsgView;
	ConnectionDetector mConnectionDetector;
	Boolean isInternetPresent = false;
	StartApplication mStartApplication;
	ServiceConnector mServiceConnector;
	ProgressDialog mProgressDialog;
	InputMethodManager mInputMethodManager;
	CommonMethods mCommonMethods;
	/**
	 * API_TYPE is only ever assigned 1 in this class, either directly or from API_SEND_STATUS, so
	 * callbackReturn always forwards to sendResponse.
	 */
	public final int API_SEND_STATUS = 1;
	public int API_TYPE = 1;

	/**
	 * smsView is the payload for a view request and mSmsSend is the prefix for a send request;
	 * both are read from the smsFormat JSON only when the template type is "35".
	 */
	String smsView;
	String mUserID = "", mShareUserID = "", mControllerID = "",
			mControllerSimNumber = "", mMenuItem = "", mReferenceId = "",
			mReceivedData = "", mTemplateJson = "", mTemplateType = "",
			mSmsFormat = "", mSendData = "", mData = "", mSendType = "",
			mTimerValue = "", mFlowValue = "", mMoistureValue = "",
			mFertilizerValue = "", mF1 = "", mF2 = "", mF3 = "", mF4 = "",
			mOperationMode = "", mSendSocketData = "", mSmsSend = "";
	/**
	 * mSync (0) and mNotSync (1) are the last argument to DataBaseHelper.updateSetting, marking a
	 * row as synced with the server or not. mTryAttempt counts the two-second SMS polls.
	 */
	int mMenuSettingId = 0, mTryAttempt = 0, mSync = 0, mNotSync = 1;
	SendSms smsObject;
	Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The three setup calls must run in this order: getIntentValues writes into the widgets
		// that getWidgetConfiguration finds and uses mStartApplication from getObjectCreation.
		View mView = inflater.inflate(R.layout.view_type16, null);
		getWidgetConfiguration(mView);
		getObjectCreation();
		getIntentValues();
		return mView;
	}

	@Override
	public void onResume() {
		// A new SendSms is created on each resume and stopped in onPause, so smsObject is only
		// usable while the fragment is resumed.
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
		if (mHandler != null) {
			// Drops any pending SMS poll so CheckSMSReceived does not run against a destroyed
			// view.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

	private void getWidgetConfiguration(View v) {
		llMsgView = (LinearLayout) v.findViewById(R.id.ll_bottom_msg_view);
		etText1 = (EditText) v.findViewById(R.id.et_f1);
		etText2 = (EditText) v.findViewById(R.id.et_f2);
		etText3 = (EditText) v.findViewById(R.id.et_f3);
		etText4 = (EditText) v.findViewById(R.id.et_f4);
		tvText1 = (TextView) v.findViewById(R.id.tv_text1_type13);
		tvText2 = (TextView) v.findViewById(R.id.tv_text2_type13);
		tvText3 = (TextView) v.findViewById(R.id.tv_text3_type13);
		tvText4 = (TextView) v.findViewById(R.id.tv_text4_type13);
		btnSend = (Button) v.findViewById(R.id.btn_send_type13);
		btnCancel = (Button) v.findViewById(R.id.btn_cancel_type13);
		btnView = (Button) v.findViewById(R.id.btn_view_type13);
		tvResponseMessage = (TextView) v.findViewById(R.id.tv_messgae);
		btnSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnView.setOnClickListener(this);
		// The reply panel stays hidden until a view request gets an answer.
		llMsgView.setVisibility(View.GONE);
		inputFilter(etText1);
		inputFilter(etText2);
		inputFilter(etText3);
		inputFilter(etText4);
	}

	/**
	 * Limits the field to one digit before the decimal point and three after, which matches the
	 * "0.000" default used when sending. The check appends the typed text to the end of the
	 * current text, whatever the cursor position.
	 */
	public void inputFilter(final EditText mEditText) {

		mEditText.setFilters(new InputFilter[] { new DigitsKeyListener(
				Boolean.FALSE, Boolean.TRUE) {
			int beforeDecimal = 1, afterDecimal = 3;

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
									   Spanned dest, int dstart, int dend) {
				// An empty field returns null, which keeps the first typed input unchanged and
				// skips the digit check in super.filter.
				String temp = mEditText.getText().toString();

				if(temp.isEmpty()){
					return null;
				}

				String temp2 = mEditText.getText() + source.toString();

				if (temp2.equals(".")) {
					return "0.";

				} else if (temp2.toString().indexOf(".") == -1) {

					// With no dot, more than one character is dropped. For example, "5" plus "3"
					// gives "53", length 2, so "" is returned.
					if (temp2.length() > beforeDecimal) {
						return "";
					}
				} else {
					int dotPos;
					int cursorPositon = mEditText.getSelectionStart();


					// If the current text has no dot yet, the dot comes from source, so its index
					// in temp2 is at least temp.length() and dotPos becomes the end of the current
					// text.
					if (temp.indexOf(".") == -1) {
						Log.i("First time Dot", temp.toString().indexOf(".")+" "+temp);
						dotPos = Math.min(temp2.indexOf("."), temp.length());


						Log.i("dot Positon", "" + cursorPositon);
						Log.i("dot Positon", "" + temp);
						Log.i("dot Positon", "" + dotPos);
					} else {
						dotPos = temp.indexOf(".");


						Log.i("dot Positon", "" + cursorPositon);
						Log.i("dot Positon", "" + temp);
						Log.i("dot Positon", "" + dotPos);
					}



					// A cursor at or left of the dot edits the integer part. For example, with "5"
					// and "." typed, dotPos is 1 and the cursor is 1; "5" already has one digit,
					// so only the "." is accepted.
					if (cursorPositon <= dotPos) {
						Log.i("cursor position", "in left");

						String beforeDecimal = temp.substring(0, dotPos);

						if (beforeDecimal.length() < this.beforeDecimal) {

							return source;
						} else {
							if(source.toString().equalsIgnoreCase(".")){
								return source;
							}
							return "";
						}
					} else {
						Log.i("cursor position", "in right");
						// A cursor right of the dot edits the fraction. For example, "5.12" plus
						// "3" gives "123", three digits, which is allowed; a fourth digit gives
						// length 4 and is rejected.
						String afterDecimal = temp2.substring(temp2
								.indexOf(".") + 1);
						if (afterDecimal.length() > this.afterDecimal) {
							return "";
						}
					}
				}
				// Input that passes the length rules still goes through the unsigned, decimal
				// DigitsKeyListener check.
				return super.filter(source, start, end, dest, dstart, dend);
			}
		} });
	}



	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	private void getIntentValues() {
		// Missing preferences fall back to "0" for the IDs, an empty SIM number and "SMS" mode.
		mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
		mShareUserID = PreferenceConnector.readString(getActivity(),
				"shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(),
				"controllerId", "0");
		mControllerSimNumber = PreferenceConnector.readString(getActivity(),
				"controllerSimNumber", "");
		mOperationMode = PreferenceConnector.readString(getActivity(),
				"operationMode", "SMS");
		// A missing arguments bundle or a bad data string is only logged, which leaves the form
		// empty with default labels.
		try {
			mData = getArguments().getString("data");
			getViewData(mData);
		} catch (Exception e) {
			Log.i("Exception", e.getMessage());
		}
	}

	private void getViewData(String data) {
		try {
			JSONObject mJsonObject = new JSONObject(data);
			mReferenceId = mJsonObject.getString(mStartApplication.referenceId);
			mMenuItem = mJsonObject.getString(mStartApplication.menuItem);
			mMenuSettingId = mJsonObject.getInt(mStartApplication.menuSettingId);
			mTemplateJson = mJsonObject.getString(mStartApplication.templateJson);
			mSmsFormat = mJsonObject.getString(mStartApplication.smsFormat);
			mTemplateType = mJsonObject.getString(mStartApplication.templateType);
			mSendData = mJsonObject.getString(mStartApplication.sendData);
			mReceivedData = mJsonObject.getString(mStartApplication.receivedData);
			// Template type "35" uses fertilizer labels and the F1 to F4 keys; every other type
			// uses the timer, flow, moisture and fertilizer labels and keys.
			if (mTemplateType.equals("35")) {

				tvText1.setText(getString(R.string.fertilizer1));
				tvText2.setText(getString(R.string.fertilizer2));
				tvText3.setText(getString(R.string.fertilizer3));
				tvText4.setText(getString(R.string.fertilizer4));

				JSONObject mSmsFormatData = new JSONObject(mSmsFormat);
				smsView = mSmsFormatData.getString("PCA1002");
				mSmsSend = mSmsFormatData.getString("PCA1001");

				// An empty sendData string means nothing was saved before, so the fields are left
				// blank.
				if (!mSendData.equals("")) {
					llMsgView.setVisibility(View.GONE);
					JSONObject jsonobject = new JSONObject(mSendData);
					mF1 = jsonobject.getString(mStartApplication.F1);
					mF2 = jsonobject.getString(mStartApplication.F2);
					mF3 = jsonobject.getString(mStartApplication.F3);
					mF4 = jsonobject.getString(mStartApplication.F4);
					etText1.setText(mF1);
					etText2.setText(mF2);
					etText3.setText(mF3);
					etText4.setText(mF4);
				}

			} else {

				tvText1.setText(getString(R.string.timer));
				tvText2.setText(getString(R.string.flow));
				tvText3.setText(getString(R.string.moisture));
				tvText4.setText(getString(R.string.fertilizer));

				if (!mSendData.equals("")) {
					llMsgView.setVisibility(View.GONE);
					JSONObject jsonobject = new JSONObject(mSendData);
					mTimerValue = jsonobject.getString(mStartApplication.timerValue);
					mFlowValue = jsonobject.getString(mStartApplication.flowValue);
					mMoistureValue = jsonobject
							.getString(mStartApplication.moistureValue);
					mFertilizerValue = jsonobject
							.getString(mStartApplication.fertValue);
					etText1.setText(mTimerValue);
					etText2.setText(mFlowValue);
					etText3.setText(mMoistureValue);
					etText4.setText(mFertilizerValue);
				}
			}
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			// When online, the stored setting is rewritten with the synced flag using the values
			// just read.
			if (isInternetPresent) {
				DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
						mReferenceId, String.valueOf(mMenuSettingId), mSendData,
						mReceivedData, mSmsFormat, mSync);
			}
		} catch (JSONException e) {
			Log.i("JSONException", e.getMessage().toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send_type13:
				hideSoftInput(v);
				try {
					// at least one field must be filled; empty ones are sent as zero
					if ((etText1.getText().length() != 0
							&& !etText1.getText().toString().isEmpty())
							|| (etText2.getText().length() != 0
							&& !etText2.getText().toString().isEmpty())
							|| (etText3.getText().length() != 0
							&& !etText3.getText().toString().isEmpty())
							|| (etText4.getText().length() != 0
							&& !etText4.getText().toString().isEmpty())) {
						mSendType = "1";
						// Blank fields are set to "0.000" before formatting so each of the four
						// comma-separated values in the payload is present.
						if (etText1.getText().toString().trim().equals("")) {
							etText1.setText("0.000");

						}

						if (etText2.getText().toString().trim().equals("")) {
							etText2.setText("0.000");

						}

						if (etText3.getText().toString().trim().equals("")) {
							etText3.setText("0.000");

						}


						if (etText4.getText().toString().trim().equals("")) {
							etText4.setText("0.000");

						}

						// mF1 to mF4 and the timer, flow, moisture and fertilizer fields are
						// filled here from the typed values.
						mF1 = mCommonMethods.addFertFlowFormat(etText1
								.getText().toString().trim());
						mF2 = mCommonMethods.addFertFlowFormat(etText2
								.getText().toString().trim());
						mF3 = mCommonMethods.addFertFlowFormat(etText3
								.getText().toString().trim());
						mF4 = mCommonMethods.addFertFlowFormat(etText4
								.getText().toString().trim());
						mTimerValue = mF1;
						mFlowValue = mF2;
						mMoistureValue = mF3;
						mFertilizerValue = mF4;

						sendStatus();
					} else {
						new AlertDialogView(getActivity(), getString(R.string.warning),
								getString(R.string.smsEmpty)).show();
					}
				} catch (Exception e) {
					// Any failure while reading or formatting the fields closes the activity
					// rather than leaving a half-filled state.
					Log.i("Exception", e.getMessage().toString());
					hideSoftInput(v);
					getActivity().finish();
				}
				break;
			case R.id.btn_cancel_type13:
				hideSoftInput(v);
				getActivity().finish();
				break;
			case R.id.btn_view_type13:
				hideSoftInput(v);
				// View requests skip field checks; only the stored smsView payload is sent.
				mSendType = "2";
				sendStatus();
				break;
		}
	}

	private void sendStatus() {
		// For a send, the payload is mSmsSend followed by the four formatted values separated by
		// commas; for a view it is smsView alone.
		if (mSendType.equals("1")) {
			mSendSocketData = mSmsSend + ","
					+ mCommonMethods.addFertFlowFormat(etText1.getText().toString())
					+ ","
					+ mCommonMethods.addFertFlowFormat(etText2.getText().toString())
					+ ","
					+ mCommonMethods.addFertFlowFormat(etText3.getText().toString())
					+ ","
					+ mCommonMethods.addFertFlowFormat(etText4.getText()
					.toString());
		} else {
			mSendSocketData = smsView;
		}

		// Voice call mode only starts the call to the controller's SIM number; no payload is sent
		// and no reply is awaited here.
		if (mOperationMode.equals(getString(R.string.voicecall))) {
			mCommonMethods.voiceCallOperationMode(getActivity(),
					mControllerSimNumber);
		} else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
			// In SMS mode a send either posts to the server or, offline, stores the row as
			// unsynced and reports the database result through callbackReturn, which also closes
			// the progress dialog. A view request goes through sendToController and waits for the
			// reply SMS.
			if (mSendType.equals("1")) {
				mProgressDialog = ProgressUtil.showDialog(getActivity(),
						getString(R.string.loading_message));
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					new SendStatus().execute();
				} else {
					if (mTemplateType.equals("35")) {
						mSendData = getSendData(mTemplateType, mF1, mF2, mF3, mF4);
					} else {
						mSendData = getSendData(mTemplateType, mTimerValue,
								mFlowValue, mMoistureValue, mFertilizerValue);
					}
					String mResponse = DataBaseHelper.updateSetting(getActivity(),
							mUserID, mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData,
							mReceivedData, mSmsFormat, mNotSync);
					// Set before callbackReturn so the stored result is routed to sendResponse.
					API_TYPE = 1;
					callbackReturn(mResponse);
				}
			} else {
				sendToController();
			}
		} else if (mOperationMode.equals(getActivity().getString(R.string.wap))
				|| mOperationMode.equals(getActivity().getString(R.string.wps))) {
			// WAP and WPS modes both talk to the controller over the Wi-Fi socket; the
			// connectivity result here is read again inside the tasks before it is used.
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if (mSendType.equals("1")) {
				new SendSocketData().execute();
			} else {
				new ViewSocketData().execute();
			}
		}
	}

	private void sendToController() {
		// Clears the received flag and body first so a reply left from an earlier request is not
		// taken as the answer to this one.
		PreferenceConnector.writeBoolean(getActivity(), "smsReceived", false);
		PreferenceConnector.writeString(getActivity(), "smsBody", "");
		mProgressDialog = ProgressUtil.showDialog(getActivity(),
				getString(R.string.loading_message));
		if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
		// Resets the counter so each request gets its own full set of polls.
		mTryAttempt = 0;
		CheckSMSReceived();
	}

	/* CHECKING WHETHER SMS ARRIVED OR NOT AFTER SENDING SMS TO CONTROLL BOX */

	private void CheckSMSReceived() {
		// Each call schedules one check 2000 ms later and calls itself again until a reply, a
		// failure or the limit. A new Handler replaces mHandler each time, so onDestroyView clears
		// the latest pending check.
		mTryAttempt++;
		Log.i(mMenuItem, "" + mTryAttempt);
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (PreferenceConnector.readBoolean(getActivity(), "smsReceived", false)) {
					String mSmsBdy = PreferenceConnector.readString(getActivity(),
							"smsBody", "");
					// The body is cleared once read so the same SMS is not handled twice.
					PreferenceConnector.writeString(getActivity(), "smsBody", "");
					if (!mSmsBdy.equals("")) {
						// Only a view request shows the reply text; a send keeps it just as
						// mReceivedData.
						if (mSendType.equals("2")) {
							llMsgView.setVisibility(View.VISIBLE);
							tvResponseMessage.setText(mSmsBdy);
						}
						mReceivedData = mSmsBdy;
					}
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						if (mTemplateType.equals("35")) {
							mSendData = getSendData(mTemplateType, mF1, mF2,
									mF3, mF4);
						} else {
							mSendData = getSendData(mTemplateType, mTimerValue,
									mFlowValue, mMoistureValue, mFertilizerValue);
						}
						String mResponse = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID, mReferenceId,
								String.valueOf(mMenuSettingId), mSendData,
								mReceivedData, mSmsFormat, mNotSync);
						API_TYPE = 1;
						callbackReturn(mResponse);
					}
				} else {
					// With 60 attempts two seconds apart, the wait ends after about 120 seconds
					// with a warning.
					if (mTryAttempt >= 60) {
						mProgressDialog.dismiss();
						new AlertDialogView(getActivity(),
								getString(R.string.warning),
								getString(R.string.controller_reponse_failed))
								.show();
					} else {
						// A failed send reported by SendSms stops polling and closes the dialog
						// without a warning.
						if (SendSms.smsFailed) {
							mProgressDialog.dismiss();
						} else {
							CheckSMSReceived();
						}
					}
				}
			}
		}, 2000L);
	}

	private void hideSoftInput(View v) {
		// Only hides the keyboard when an input is currently taking text.
		if (mInputMethodManager.isAcceptingText()) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void callbackReturn(String result) {
		// A reply that lands after the page has gone (turned or left) is dropped.
		if (getActivity() == null) return;
		if (API_TYPE == 1) {
			sendResponse(result);
		}
	}

	private void sendResponse(String result) {
		// The progress dialog shown before the request is closed first, whatever the reply
		// contains.
		mProgressDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject jsonObject = new JSONObject(result);
			int mCode = jsonObject.getInt(mStartApplication.code);
			String mMessage = jsonObject.getString(mStartApplication.message);
			// Code 200 shows a toast and rebuilds mSendData from the current values. Any other
			// code, including 502, shows the message in a warning dialog.
			if (mCode == 200) {
				if (mSendType.equals("1")) {
					smsObject.sendToastSms(getActivity(), mMenuItem + " "
							+ getString(R.string.juz_sms_sent));
				} else {
					smsObject.sendToastSms(getActivity(),
							getString(R.string.view_message_send) + " "
									+ mMenuItem + " "
									+ getString(R.string.view_sms_sent));
				}
				if (mTemplateType.equals("35")) {
					mSendData = getSendData(mTemplateType, mF1, mF2, mF3, mF4);
				} else {
					mSendData = getSendData(mTemplateType, mTimerValue,
							mFlowValue, mMoistureValue, mFertilizerValue);
				}
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				// Only when online is the row rewritten with the synced flag. After an offline
				// save the row keeps the unsynced flag even when the local result has code 200.
				if (isInternetPresent) {
					DataBaseHelper.updateSetting(getActivity(), mUserID,
							mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData,
							mReceivedData, mSmsFormat, mSync);
				}
			} else if (mCode == 502) {
				new AlertDialogView(getActivity(),
						getString(R.string.warning), mMessage).show();
			} else {
				new AlertDialogView(getActivity(),
						getString(R.string.warning), mMessage).show();
			}
		} catch (JSONException e) {
			new AlertDialogView(getActivity(), getString(R.string.warning),
					e.getMessage()).show();
		}
	}

	/**
	 * Builds the JSON stored as sendData: the four values under the F1 to F4 keys for type "35",
	 * or under the timer, flow, moisture and fertilizer keys otherwise, plus the type itself.
	 */
	private String getSendData(String mTypeID, String value1, String value2,
							   String value3, String value4) {
		StartApplication mStartApplication = new StartApplication();
		JSONObject mJsonObject = new JSONObject();
		try {
			if (mTypeID.equals("35")) {
				mJsonObject.put(mStartApplication.F1, value1);
				mJsonObject.put(mStartApplication.F2, value2);
				mJsonObject.put(mStartApplication.F3, value3);
				mJsonObject.put(mStartApplication.F4, value4);
			} else {
				mJsonObject.put(mStartApplication.timerValue, value1);
				mJsonObject.put(mStartApplication.flowValue, value2);
				mJsonObject.put(mStartApplication.moistureValue, value3);
				mJsonObject.put(mStartApplication.fertValue, value4);
			}
			mJsonObject.put(mStartApplication.type, mTypeID);
		} catch (JSONException e) {
			Log.i("JSONException", e.getMessage().toString());
		}
		return mJsonObject.toString();
	}

	/**
	 * Sends the send payload over the Wi-Fi socket in the background and parses the returned
	 * string as JSON with code and message.
	 */
	private class SendSocketData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject jsonObject = new JSONObject(result);
				int mCode = jsonObject.getInt(mStartApplication.code);
				// On 200 the controller's message becomes mReceivedData and is synced to the
				// server, or stored locally as unsynced and passed to callbackReturn, which closes
				// the dialog.
				if (mCode == 200) {
					String mMessage = jsonObject
							.getString(mStartApplication.message);
					mReceivedData = mMessage;
					Log.i("AFTER RESPONSE", "\n" +mMessage);
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						if (mTemplateType.equals("35")) {
							mSendData = getSendData(mTemplateType, mF1, mF2,
									mF3, mF4);
						} else {
							mSendData = getSendData(mTemplateType, mTimerValue,
									mFlowValue, mMoistureValue, mFertilizerValue);
						}
						String mResponse = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId),
								mSendData, mReceivedData, mSmsFormat, mNotSync);
						callbackReturn(mResponse);
					}
				} else {
					mProgressDialog.dismiss();
					String mMessage = jsonObject
							.getString(mStartApplication.message);
					new AlertDialogView(getActivity(),
							getString(R.string.warning), mMessage).show();
				}
			} catch (JSONException e) {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(),
						getString(R.string.warning), e.getMessage()).show();
			}
		}
	}

	/**
	 * Works like SendSocketData for view requests, but shows the controller's reply, or the error,
	 * in the bottom panel instead of a dialog.
	 */
	private class ViewSocketData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject jsonObject = new JSONObject(result);
				int mCode = jsonObject.getInt(mStartApplication.code);
				if (mCode == 200) {
					llMsgView.setVisibility(View.VISIBLE);
					String mMessage = jsonObject
							.getString(mStartApplication.message);
					tvResponseMessage.setText(mMessage);
					mReceivedData = mMessage;
					Log.i("AFTER RESPONSE","\n" + mMessage);
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						if (mTemplateType.equals("35")) {
							mSendData = getSendData(mTemplateType, mF1, mF2,
									mF3, mF4);
						} else {
							mSendData = getSendData(mTemplateType, mTimerValue,
									mFlowValue, mMoistureValue, mFertilizerValue);
						}
						String mResponse = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId),
								mSendData, mReceivedData, mSmsFormat, mNotSync);
						callbackReturn(mResponse);
					}
				} else {
					String mMessage = jsonObject
							.getString(mStartApplication.message);
					mProgressDialog.dismiss();
					llMsgView.setVisibility(View.VISIBLE);
					tvResponseMessage.setText(mMessage);
				}
			} catch (JSONException e) {
				mProgressDialog.dismiss();
				llMsgView.setVisibility(View.VISIBLE);
				tvResponseMessage.setText(e.getMessage());
			}
		}
	}

	/**
	 * Posts the current setting to the web service in the background. Any reply is expected
	 * through the registered callback, callbackReturn.
	 */
	private class SendStatus extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the route for the reply is set
			// before the request goes out.
			API_TYPE = API_SEND_STATUS;
		}

		@Override
		protected Void doInBackground(String... params) {
			// mSendData is rebuilt from the latest field values just before the upload, so the
			// server gets the same JSON that a local save would store.
			if (mTemplateType.equals("35")) {
				mSendData = getSendData(mTemplateType, mF1, mF2, mF3, mF4);
			} else {
				mSendData = getSendData(mTemplateType, mTimerValue, mFlowValue,
						mMoistureValue, mFertilizerValue);
			}
			mServiceConnector.updateSetting(mUserID, mShareUserID,
					mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
					mSendData, mReceivedData, mOperationMode, mSendSocketData);
			return null;
		}
	}
}
