/*
 * Lets the user set a program number (1 to 6) and a zone (1 to 128) for a controller, or ask the
 * controller for its current status, then records the outcome on the web service or in the local
 * database. On creation it reads user and controller ids and the operation mode from preferences,
 * and parses a JSON "data" argument holding the setting's template, SMS formats and last sent
 * values. Send and View build the outgoing text and route it by operation mode: a voice call, the
 * SMS branch (View polls preferences every two seconds for a reply), or a Wi-Fi socket exchange
 * run in an AsyncTask. Successful SMS and socket paths finish either in SendStatus, which posts to
 * the service while online, or in an unsynced DataBaseHelper row whose result is fed to
 * callbackReturn. Fields such as mPgmNumber, mZone, mSendData and mReceivedData are shared state
 * rewritten along each of these paths.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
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

public class ViewType34 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

	SendSms smsObject;
	ConnectionDetector mConnectionDetector;
	StartApplication mStartApplication;
	CommonMethods mCommonMethods;
	InputMethodManager mInputMethodManager;
	EditText etPgmNumber, etZone;
	ProgressDialog mProgressDialog;
	Button btnSend, btnCancel, btnView;
	ServiceConnector mServiceConnector;

	LinearLayout llMsgView;
	TextView tvResponseMessage;

	/**
	 * callbackReturn acts only when API_TYPE equals this value, so every path that ends in
	 * callbackReturn sets it first.
	 */
	public final int API_SEND_STATUS = 1;
	public int API_TYPE = 1;

	/**
	 * The mPrv values hold the program and zone read from the saved send data and are written back
	 * into the fields when a send fails; mPgmNumber and mZone hold the values taken from the
	 * fields for the current request.
	 */
	String mUserID = "", mShareUserID = "", mControllerID = "", mControllerSimNumber = "", mMenuItem = "",
			mReferenceId = "", mMenuSettingId = "", mTemplateJson = "", mTemplateType = "", mSendType = "",
			mSmsFormat = "", mSendData = "", mData = "", mProgramId = "", mZone = "", mPgmNumber = "",
			mPrvZone = "", mPrvPgmNumber = "", mSentStatusSms = "", mViewStatusSms = "", mOperationMode = "",
			mSendSocketData = "";

	/**
	 * Counts the two-second checks made by CheckSMSRececived; sendToCotroller resets it before
	 * polling starts.
	 */
	int mTryAttempt = 0;
	String mReceivedData = "";
	Boolean isInternetPresent = false;
	/**
	 * Passed as the last argument to DataBaseHelper.updateSetting: mSync (0) where the device was
	 * online when the row was written, mNotSync (1) where it was offline.
	 */
	int mSync = 0, mNotSync = 1;

	@Override
	public void onResume() {
		// Recreated on every resume so that onPause always has an instance to stop.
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

		View view = inflater.inflate(R.layout.view_type34, null);

		// The order matters: getViewData uses mStartApplication and mConnectionDetector, and it
		// writes into etPgmNumber, etZone and llMsgView, so both objects and widgets must exist
		// first.
		getObjectCreation();

		getWidgetConfiguration(view);

		getIntentValues();

		return view;
	}

	private void getObjectCreation() {

		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);

		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void getWidgetConfiguration(View view) {

		llMsgView = (LinearLayout) view.findViewById(R.id.ll_bottom_msg_view);
		etPgmNumber = (EditText) view.findViewById(R.id.et_pgm_no);
		etZone = (EditText) view.findViewById(R.id.et_zone);
		btnSend = (Button) view.findViewById(R.id.btn_send_type34);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel_type34);
		btnView = (Button) view.findViewById(R.id.btn_view_type34);
		tvResponseMessage = (TextView) view.findViewById(R.id.tv_messgae);

		btnSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnView.setOnClickListener(this);

		llMsgView.setVisibility(View.GONE);

		// The program field is capped at one character and the zone field at three, and each also
		// gets a min/max filter with the bounds 1 to 6 and 1 to 128.
		etPgmNumber.setFilters(new InputFilter[] { new InputFilterMinMax("1", "6"), new InputFilter.LengthFilter(1) });
		etZone.setFilters(new InputFilter[] { new InputFilterMinMax("1", "128"), new InputFilter.LengthFilter(3) });
	}

	private void getIntentValues() {

		mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
		PreferenceConnector.readString(getActivity(), "programName", "");
		mProgramId = PreferenceConnector.readString(getActivity(), "programId", "");

		mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
		mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");

		mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");

		// With no arguments bundle, or no "data" entry, a NullPointerException is thrown and only
		// logged, leaving every template field as its empty default.
		try {
			mData = getArguments().getString("data");
			getViewData(mData);

		} catch (NullPointerException exPointer) {
			Log.i("Exception", exPointer.toString());
		}
	}

	private void getViewData(String mViewData) {

		try {
			// All keys are named by StartApplication fields; any missing key throws JSONException
			// and stops parsing there, so later values such as the GH006 and GH007 texts stay
			// empty.
			JSONObject jsonObject = new JSONObject(mViewData);

			mReferenceId = jsonObject.getString(mStartApplication.referenceId);
			mMenuItem = jsonObject.getString(mStartApplication.menuItem);
			mMenuSettingId = jsonObject.getString(mStartApplication.menuSettingId);
			mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
			mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
			mReceivedData = jsonObject.getString(mStartApplication.receivedData);
			mTemplateType = jsonObject.getString(mStartApplication.templateType);
			mSendData = jsonObject.getString(mStartApplication.sendData);

			// The SMS format is itself a JSON string: GH006 gives the prefix for a send request,
			// and GH007 is sent unchanged as the view request.
			JSONObject mSmsFormatJson = new JSONObject(mSmsFormat);

			mSentStatusSms = mSmsFormatJson.getString("GH006");
			mViewStatusSms = mSmsFormatJson.getString("GH007");

			// Empty send data means nothing was saved before, so the fields stay blank and the
			// previous values stay empty, and changePrevStatus would then clear the fields.
			if (!mSendData.equals("")) {

				llMsgView.setVisibility(View.GONE);

				JSONObject jsonObject2 = new JSONObject(mSendData);

				mPrvPgmNumber = jsonObject2.getString(mStartApplication.programNo);
				mPrvZone = jsonObject2.getString(mStartApplication.zone);

				mPgmNumber = mPrvPgmNumber;
				mZone = mPrvZone;

				etPgmNumber.setText(mPrvPgmNumber);
				etZone.setText(mPrvZone);
			}

			// When the screen opens online, the local row is rewritten and marked synced with the
			// values just read.
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if (isInternetPresent) {
				DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
						String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
			}

		} catch (JSONException exception) {
			Log.e("JSONException", exception.getMessage());
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {

		case R.id.btn_send_type34:

			hideSoftInput(v);
			// Both fields must be non-empty before a send; the input filters already bound their
			// values.
			if (etPgmNumber.getText().toString().equals("")) {
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();

			} else if (etZone.getText().toString().equals("")) {
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();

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

			hideSoftInput(v);
			mSendType = "VIEW";
			sendStatus();
			break;
		}
	}

	private void sendStatus() {

		// mSendSocketData is set first because the socket tasks and SendStatus all read it.
		if (mSendType.equals("SEND")) {
			mSendSocketData = smsFormat();
		} else if (mSendType.equals("VIEW")) {
			mSendSocketData = mViewStatusSms;
		}

		// The mode is compared against string resources; a mode that matches none of them does
		// nothing.
		if (mOperationMode.equals(getString(R.string.voicecall))) {
			mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);

		} else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {

			// In SMS mode, Send skips the reply poll and records the setting directly: it posts
			// online, or offline writes an unsynced row and passes its result to callbackReturn.
			// View goes through sendToCotroller.
			if (mSendType.equals("SEND")) {
				mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {

					new SendStatus().execute();

				} else {

					mPgmNumber = etPgmNumber.getText().toString().trim();
					mZone = etZone.getText().toString().trim();

					mSendData = getSendData(mTemplateType, mPgmNumber, mZone);

					String mResult = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);

					API_TYPE = API_SEND_STATUS;
					callbackReturn(mResult);
				}

			} else {
				sendToCotroller();
			}

		} else if (mOperationMode.equals(getActivity().getString(R.string.wap))
				|| mOperationMode.equals(getActivity().getString(R.string.wps))) {

			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
			isInternetPresent = mConnectionDetector.isConnectingToInternet();

			if (mSendType.equals("SEND")) {

				new SendSocketData().execute();

			} else {
				new ViewSocketData().execute();

			}
		}
	}

	private void hideSoftInput(View v) {

		if (mInputMethodManager.isAcceptingText()) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Builds the stored JSON from three strings, e.g. ("T", "3", "45") gives an object mapping
	 * programNo to "3", zone to "45" and type to "T", with the key names taken from
	 * StartApplication. If put fails, the partly built object is still returned.
	 */
	private String getSendData(String mType, String mGetPgmNumber, String mGetZone) {

		StartApplication mStartApplication = new StartApplication();

		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put(mStartApplication.programNo, mGetPgmNumber);
			mJsonObject.put(mStartApplication.zone, mGetZone);
			mJsonObject.put(mStartApplication.type, mType);

		} catch (JSONException exception) {
			Log.e("JSONException", exception.getMessage());
		}
		return mJsonObject.toString();
	}

	@Override
	public void callbackReturn(String value) {
		// A reply that lands after the page has gone (turned or left) is dropped.
		if (getActivity() == null) return;
		if (API_TYPE == API_SEND_STATUS) {
			sendResponse(value);
		}
	}

	/**
	 * Expects JSON with code and message. On 200 it keeps the sent values, shows a toast and, when
	 * online, rewrites the local row as synced. Any other code puts the previous values back and
	 * shows the message, and a parse error shows the exception text.
	 */
	private void sendResponse(String mResponse) {

		// The progress dialog is expected to have been shown by whichever path led here.
		mProgressDialog.dismiss();

		StartApplication mStartApplication = new StartApplication();

		try {
			JSONObject jsonObject = new JSONObject(mResponse);

			int mCode = jsonObject.getInt(mStartApplication.code);
			String mMessage = jsonObject.getString(mStartApplication.message);

			if (mCode == 200) {
				assignCurrentValues();
				showToastMsg();

				mPgmNumber = etPgmNumber.getText().toString().trim();
				mZone = etZone.getText().toString().trim();

				mSendData = getSendData(mTemplateType, mPgmNumber, mZone);

				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
				}

			} else if (mCode == 502) {

				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();

			} else {
				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			}
		} catch (JSONException e) {
			new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
		}
	}

	/**
	 * The text is the GH006 prefix, the formatted program number, a comma, then the formatted
	 * zone, with the formatting done by CommonMethods.
	 */
	private String smsFormat() {

		return mSentStatusSms + mCommonMethods.addDigitFormat(etPgmNumber.getText().toString()) + ","
				+ mCommonMethods.addZoneFormat(etZone.getText().toString());
	}

	private void changePrevStatus() {
		etPgmNumber.setText(mPrvPgmNumber);
		etZone.setText(mPrvZone);
	}

	private void assignCurrentValues() {
		etPgmNumber.setText(mPgmNumber);
		etZone.setText(mZone);
	}

	private void showToastMsg() {

		if (mSendType.equals("VIEW")) {
			SendSms.sendToastSms(getActivity(), "View " + mMenuItem + getActivity().getString(R.string.view_sms_sent));
		} else {
			SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
		}
	}

	private void sendToCotroller() {

		// Both keys are cleared before polling so that a reply left from an earlier request is not
		// taken as the answer to this one.
		PreferenceConnector.writeBoolean(getActivity(), "smsReceived", false);
		PreferenceConnector.writeString(getActivity(), "smsBody", "");

		mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
		// When online, the service update starts at once and runs alongside the poll below.
		if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();

		mTryAttempt = 0;
		CheckSMSRececived();
	}

	/**
	 * Each call posts one check two seconds later, and an unanswered check calls this method
	 * again, so mTryAttempt rises once per check. With a limit of 60, a request is given up after
	 * about 60 × 2 = 120 seconds.
	 */
	private void CheckSMSRececived() {

		mTryAttempt++;
		Log.i(mMenuItem, "" + mTryAttempt);

		Handler mHandler = new Handler();
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {

				// A detached fragment has no activity to read preferences from, so polling stops
				// silently.
				if (getActivity() == null) {
					return;
				}

				Boolean mIsSmsReceived = PreferenceConnector.readBoolean(getActivity(), "smsReceived", false);

				if (mIsSmsReceived) {

					String mReceivedSmsBody = PreferenceConnector.readString(getActivity(), "smsBody", "");
					// The body is cleared once it is read, so one reply is handled only once.
					PreferenceConnector.writeString(getActivity(), "smsBody", "");

					if (!mReceivedSmsBody.equals("")) {

						// Only View shows the reply on screen; both request types keep it as
						// mReceivedData so that it is uploaded or stored.
						if (mSendType.equals("VIEW")) {

							llMsgView.setVisibility(View.VISIBLE);
							tvResponseMessage.setText(mReceivedSmsBody);
						}
						mReceivedData = mReceivedSmsBody;
					}

					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if (isInternetPresent) {

						new SendStatus().execute();

					} else {

						mPgmNumber = etPgmNumber.getText().toString().trim();
						mZone = etZone.getText().toString().trim();

						mSendData = getSendData(mTemplateType, mPgmNumber, mZone);

						String mResult = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat,
								mNotSync);

						API_TYPE = API_SEND_STATUS;
						callbackReturn(mResult);
					}
				} else {
					int mDelay = 60;

					if (mTryAttempt >= mDelay) {

						mProgressDialog.dismiss();
						new AlertDialogView(getActivity(), getString(R.string.warning),
								getString(R.string.controller_reponse_failed)).show();
					} else {

						// When the static send-failure flag is set, polling ends without a
						// warning, and the dialog is just dismissed.
						if (SendSms.smsFailed) {
							mProgressDialog.dismiss();
						} else {
							CheckSMSRececived();
						}

					}
				}
			}
		};
		mHandler.postDelayed(mRunnable, 2 * 1000);
	}

	/**
	 * Sends mSendSocketData over the Wi-Fi socket off the UI thread and parses the reply as JSON
	 * with code and message. On 200 it shows the message and saves it the same way as an SMS
	 * reply; otherwise the message or parse error is shown in the bottom panel.
	 */
	private class ViewSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String mResult = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);

			return mResult;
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

					String mMessage = jsonObject.getString(mStartApplication.message);
					tvResponseMessage.setText(mMessage);
					mReceivedData = mMessage;

					Log.i("AFTER RESPONSE", "\n" + mMessage);

					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if (isInternetPresent) {

						new SendStatus().execute();

					} else {

						mPgmNumber = etPgmNumber.getText().toString().trim();
						mZone = etZone.getText().toString().trim();

						mSendData = getSendData(mTemplateType, mPgmNumber, mZone);

						String mResult = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat,
								mNotSync);

						API_TYPE = API_SEND_STATUS;
						callbackReturn(mResult);
					}

				} else {

					String mMessage = jsonObject.getString(mStartApplication.message);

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
	 * Same socket exchange as ViewSocketData, but a 200 reply is only stored, not shown. A failure
	 * code puts the previous field values back and shows the message in a dialog.
	 */
	private class SendSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String mResult = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);

			return mResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject jsonObject = new JSONObject(result);

				int mCode = jsonObject.getInt(mStartApplication.code);

				if (mCode == 200) {

					String mMessage = jsonObject.getString(mStartApplication.message);
					mReceivedData = mMessage;

					Log.i("AFTER RESPONSE", "\n" + mMessage);

					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if (isInternetPresent) {

						new SendStatus().execute();

					} else {

						mPgmNumber = etPgmNumber.getText().toString().trim();
						mZone = etZone.getText().toString().trim();

						mSendData = getSendData(mTemplateType, mPgmNumber, mZone);

						String mResult = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat,
								mNotSync);

						API_TYPE = API_SEND_STATUS;
						callbackReturn(mResult);
					}

				} else {

					mProgressDialog.dismiss();
					changePrevStatus();
					String mMessage = jsonObject.getString(mStartApplication.message);
					new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
				}

			} catch (JSONException e) {

				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
			}

		}
	}

	/**
	 * onPreExecute runs on the UI thread and copies the field values, so doInBackground never
	 * touches views. doInBackground then posts the setting through mServiceConnector, whose reply
	 * is expected through callbackReturn, registered as the callback in getObjectCreation.
	 */
	private class SendStatus extends AsyncTask<String, Void, Void> {

		JSONObject jsonObject = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Makes callbackReturn send the service reply to sendResponse.
			API_TYPE = API_SEND_STATUS;

			mPgmNumber = etPgmNumber.getText().toString().trim();
			mZone = etZone.getText().toString().trim();
		}

		@Override
		protected Void doInBackground(String... params) {

			// mSendData is rebuilt from the values copied in onPreExecute, so the upload carries
			// the values on screen when the task started.
			mSendData = getSendData(mTemplateType, mPgmNumber, mZone);

			mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, mMenuSettingId,
					mSendData, mReceivedData, mOperationMode, mSendSocketData);
			return null;
		}
	}
}
