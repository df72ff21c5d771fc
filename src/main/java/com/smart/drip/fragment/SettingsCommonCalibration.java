/*
 * Shows a list of nodes for calibration, lets the user send a new value to one node or ask for its
 * current reading, and records each exchange on the server and in a local database. onCreateView
 * reads the user and controller from preferences and parses the setting passed in the fragment
 * arguments. It then loads the node list from the server when online, or from the database
 * otherwise. Adapter callbacks set mSendType, mSerialNo and mValue and call sendStatus, which
 * routes the command by the stored operation mode: voice call, SMS with reply polling, or socket.
 * API_TYPE tells callbackReturn how to read each result, and arrayZone holds the rows that
 * getSendData serializes for every save.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.adapter.CalibrationAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself with ServiceConnector, so server replies reach callbackReturn the
 * same way as the local results passed to it directly.
 */
public class SettingsCommonCalibration extends Fragment implements
		View.OnClickListener, ServiceConnector.ServiceCallBack {

	// Initialization

	ServiceConnector mServiceConnector;
	ConnectionDetector mConnectionDetector;
	CommonMethods mCommonMethods;
	StartApplication mStartApplication;

	/**
	 * API_NODE_LIST and API_SEND_STATUS are the two values of API_TYPE. callbackReturn switches on
	 * them, so API_TYPE must be set to the matching one before each result is handed over.
	 */
	public final int API_NODE_LIST = 1;
	public final int API_SEND_STATUS = 2;
	public int API_TYPE = 1;
	Boolean isInternetPresent = false;
	InputMethodManager mInputMethodManager;

	// Bundle

	String mUserID, mShareUserID, mControllerID,
			mControllerSimNumber = "", mMenuItem = "", mReferenceId = "",
			mTemplateJson = "", mTemplateType = "", mSmsFormat = "",
			mSendData = "", mData = "", mSendType = "", receivedData = "",
			mOperationMode = "", mSendSocketData = "", mSerialNo = "",
			mValue = "";
	/**
	 * mSync (0) and mNotSync (1) are the flag values given to DataBaseHelper.updateSetting. 0 is
	 * passed for rows written while online and 1 for rows cached while offline. mTryAttempt counts
	 * polls in CheckSMSReceived.
	 */
	int mMenuSettingId = 0, mTryAttempt = 0, mSync = 0, mNotSync = 1;
	Handler mHandler = new Handler();

	// Widget

	Button btnCancel;
	TextView tvMessage, tvEmpty;
	LinearLayout llBottomView;
	ListView lvNode;
	ScrollView svNode;

	// Adapter

	CalibrationAdapter mAdapter;

	// sms

	SendSms smsObject;
	/**
	 * smsId and smsView come from the "C001" and "C002" entries of the setting's SMS format JSON.
	 * They prefix the send and view commands built in sendStatus.
	 */
	String smsId, smsView;

	// Adapter

	ArrayList<HashMap<String, String>> arrayZone;

	// Dialog

	ProgressDialog mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_calibration,
				null);
		// The order matters: getIntentValues uses mConnectionDetector and mStartApplication, which
		// getObjectCreation creates. callBack is assigned last but is only read when the node list
		// result is turned into an adapter, and the offline task delivers that result in
		// onPostExecute, after onCreateView has returned.
		getWidgetConfiguration(view);
		getObjectCreation();
		getIntentValues();
		getNodeList();
		getAdapterCallBack();
		return view;
	}

	@Override
	public void onResume() {
		// A new SendSms is made on every resume and stopped on every pause, so onPause always
		// finds the object created by the matching onResume.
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
		// This cancels any pending CheckSMSReceived poll, whose runnable calls getActivity() and
		// touches views that no longer exist after this point.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	CalibrationAdapter.CalibrationAdapterCallBack callBack;

	private void getAdapterCallBack() {
		callBack = new CalibrationAdapter.CalibrationAdapterCallBack() {

			@Override
			public void doCallSend(View v, int pos, int nodeId, String value,
					String serialNo) {
				hideSoftInput(v);
				// The edited value is written into the matching row, so getSendData includes it in
				// the data saved afterwards. Setting i to the size ends the loop after the first
				// node whose id matches.
				for (int i = 0; i < arrayZone.size(); i++) {
					int nId = Integer.valueOf(arrayZone.get(i)
							.get("nodeId"));
					if (nId == nodeId) {
						arrayZone.get(i).put("nodeValue", value);
						i = arrayZone.size();
					}
				}
				// "1" marks a send and "2" a view. sendStatus, CheckSMSReceived, getSendReponse
				// and SendSocketData all branch on this value.
				mSendType = "1";
				mSerialNo = serialNo;
				mValue = value;
				sendStatus();
			}

			@Override
			public void doCallView(View v, int position, int nodeId,
					String nodeValue, String serialNo) {
				hideSoftInput(v);
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				// A view leaves arrayZone unchanged. It only asks the controller for the node's
				// current value.
				mSendType = "2";
				mSerialNo = serialNo;
				mValue = nodeValue;
				sendStatus();
			}

		};
	}

	private void sendStatus() {
		if (mSendType.equals("1")) {
			// A send command is smsId, then the serial number, a comma and the value formatted by
			// addCalibrationFormat. A view command is smsView followed directly by the serial
			// number, with no separator.
			mSendSocketData = smsId + mSerialNo + ","
					+ mCommonMethods.addCalibrationFormat(mValue);
		} else {
			mSendSocketData = smsView + mSerialNo;
		}

		if (mOperationMode.equals(getString(R.string.voicecall))) {

			// Voice call mode only hands off to the call helper. It shows no progress dialog and
			// saves nothing to the server or the database.
			mCommonMethods.voiceCallOperationMode(getActivity(),
					mControllerSimNumber);

		} else if (mOperationMode.equals(getActivity().getString(
				R.string.sms))) {
			// An SMS send goes straight to the server, or into the cache when offline, without
			// waiting for a controller reply. A view sends its command through the server, then
			// polls for the reply.
			if (mSendType.equals("1")) {
				mProgressDialog = ProgressUtil.showDialog(getActivity(),
						getString(R.string.loading_message));
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				if (isInternetPresent) {
					new SendStatus().execute();
				} else {
					String sendData = getSendData();
					String cacheData = DataBaseHelper.updateSetting(
							getActivity(), mUserID, mControllerID,
							mReferenceId, String.valueOf(mMenuSettingId),
							sendData, receivedData, mSmsFormat, mNotSync);
					// The cached result is fed through callbackReturn as a send reply, so
					// getSendReponse dismisses the dialog and shows the toast just as for a server
					// reply.
					API_TYPE = API_SEND_STATUS;
					callbackReturn(cacheData);
				}
			} else {
				sendToController();
			}

		} else if (mOperationMode.equals(getActivity().getString(
				R.string.wap))
				|| mOperationMode
						.equals(getActivity().getString(R.string.wps))) {
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
			isInternetPresent = mConnectionDetector
					.isConnectingToInternet();
			// Both socket tasks reuse the progress dialog shown above. Each task dismisses it on
			// failure, and on success the later SendStatus reply or cached result does so.
			if (mSendType.equals("1")) {
				new SendSocketData().execute();
			} else {
				new ViewSocketData().execute();
			}
		}

	}

	private void sendToController() {
		// The received flag and body are cleared before polling starts, so an older reply left in
		// preferences is not taken as the answer to this command.
		PreferenceConnector.writeBoolean(getActivity()
				.getApplicationContext(), "smsReceived", false);
		PreferenceConnector.writeString(getActivity()
				.getApplicationContext(), "smsBody", "");
		mProgressDialog = ProgressUtil.showDialog(getActivity(),
				getString(R.string.loading_message));
		if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
		// The counter is reset here because CheckSMSReceived adds one on each call and stops at
		// 60.
		mTryAttempt = 0;
		CheckSMSReceived();
	}

	/**
	 * Polls every 2 seconds for the controller's SMS reply, giving up after
	 * 60 attempts or when sending the SMS failed.
	 */
	private void CheckSMSReceived() {
		// With a 2000 ms delay per attempt, 60 attempts give the controller about two minutes to
		// reply.
		mTryAttempt++;
		Log.i(mMenuItem, "" + mTryAttempt);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (PreferenceConnector.readBoolean(
						getActivity().getApplicationContext(), "smsReceived",
						false)) {

					String smsBodyText = PreferenceConnector.readString(
							getActivity(), "smsBody", "");
					// The body is cleared once read, so the same reply is consumed only once.
					PreferenceConnector.writeString(getActivity(), "smsBody",
							"");

					if (!smsBodyText.equals("")) {
						// CheckSMSReceived is reached only through sendToController, which
						// sendStatus calls only for views, so this branch runs on every non-empty
						// reply in the shown paths. The reply is shown in the bottom panel, which
						// SendStatus then reads as receivedData.
						if (!mSendType.equals("1")) {
							llBottomView.setVisibility(View.VISIBLE);
							tvMessage.setText(smsBodyText);
						}
						receivedData = smsBodyText;
					}
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						String sendData = getSendData();
						String cacheData = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId),
								sendData, receivedData, mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(cacheData);
					}
				} else {
					if (mTryAttempt >= 60) {
						mProgressDialog.dismiss();
						new AlertDialogView(getActivity(),
								getString(R.string.warning),
								getString(R.string.controller_reponse_failed))
								.show();
					} else {
						// SendSms.smsFailed is a static flag. When it is set, polling stops
						// quietly with no warning dialog.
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

	private void getNodeList() {
		isInternetPresent = mConnectionDetector.isConnectingToInternet();
		// Both paths set API_TYPE to API_NODE_LIST and end in getNodeListResponse, so the cached
		// list must have the same code, message and data fields as the server reply.
		if (isInternetPresent) {
			new NodeList().execute();
		} else {
			new OffLineNodeList().execute();
		}

	}

	/**
	 * Widget Configuration
	 * 
	 * @param view
	 */
	private void getWidgetConfiguration(View view) {
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		tvMessage = (TextView) view.findViewById(R.id.tv_messgae);
		lvNode = (ListView) view.findViewById(R.id.list_view);
		svNode = (ScrollView) view.findViewById(R.id.scroll_view);
		tvEmpty = (TextView) view.findViewById(R.id.tv_empty_txt);
		llBottomView = (LinearLayout) view.findViewById(R.id.bottom_view);

		btnCancel.setOnClickListener(this);
		// Button Visibility
		llBottomView.setVisibility(View.GONE);
		svNode.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);

	}

	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();
		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		arrayZone = new ArrayList<HashMap<String, String>>();
	}

	private void getIntentValues() {
		// Missing preferences fall back to "0" for the ids, "" for the SIM number and "SMS" for
		// the mode.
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

		// A missing arguments bundle or unparsable data is caught here and logged. Any fields not
		// yet parsed keep their defaults ("" or 0).
		try {
			mData = getArguments().getString("data");
			getViewData(mData);
		} catch (Exception e) {
			Log.i("Exception", e.getMessage());
		}

	}

	/**
	 * Parse the setting data passed in the arguments
	 * 
	 * @param data
	 */
	private void getViewData(String data) {
		try {
			JSONObject mJsonObject = new JSONObject(data);
			mReferenceId = mJsonObject.getString(mStartApplication.referenceId);
			mMenuItem = mJsonObject.getString(mStartApplication.menuItem);
			mMenuSettingId = mJsonObject
					.getInt(mStartApplication.menuSettingId);
			mTemplateJson = mJsonObject
					.getString(mStartApplication.templateJson);
			mSmsFormat = mJsonObject.getString(mStartApplication.smsFormat);
			mTemplateType = mJsonObject
					.getString(mStartApplication.templateType);
			receivedData = mJsonObject.getString(mStartApplication.receivedData);
			mSendData = mJsonObject.getString(mStartApplication.sendData);

			// The SMS format is itself a JSON string, parsed a second time to get the two command
			// prefixes.
			JSONObject smsFormatJson = new JSONObject(mSmsFormat);
			smsId = smsFormatJson.getString("C001");
			smsView = smsFormatJson.getString("C002");

			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			// When online, the setting as received is written to the database flagged as synced
			// (mSync).
			if (isInternetPresent) {
				DataBaseHelper.updateSetting(getActivity(), mUserID,
						mControllerID, mReferenceId,
						String.valueOf(mMenuSettingId), mSendData,
						receivedData, mSmsFormat, mSync);
			}
		} catch (JSONException je) {
			Log.e("JSONException", je.getMessage());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			hideSoftInput(v);
			// Cancel closes the whole hosting activity, not just this fragment.
			getActivity().finish();
			break;
		}
	}

	private void hideSoftInput(View v) {
		// The keyboard is hidden only when an input method is currently accepting text.
		if (mInputMethodManager.isAcceptingText()) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
					0);
		}
	}

	@Override
	public void callbackReturn(String result) {
		// A reply that arrives after the page was left has no screen to update.
		if (getActivity() == null) {
			return;
		}
		// Both handlers dismiss the progress dialog, so every path that shows one ends here or
		// dismisses it itself.
		switch (API_TYPE) {
		case API_NODE_LIST:
			getNodeListResponse(result);
			break;
		case API_SEND_STATUS:
			getSendReponse(result);
			break;
		}
	}

	private void getNodeListResponse(String result) {

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject mJsonObject = new JSONObject(result);
			int code = mJsonObject.getInt(mStartApplication.code);
			String message = mJsonObject.getString(mStartApplication.message);
			switch (code) {
			case 200:

				String mData = mJsonObject.getString(mStartApplication.data);
				JSONArray mJsonArrayNodeList = new JSONArray(mData);
				String nodeName = "", nodeId = "", serialNo = "", qrCode = "", nodeValue = "";
				// With no stored send data, each row takes the server's nodeValue. Otherwise each
				// node's value is replaced by a stored entry with the same nodeId, and the last
				// match wins because the inner loop does not stop. For example, a server value of
				// "10" for node 5 and a stored entry {nodeId "5", nodeValue "12"} show "12".
				if (mSendData.equals("")) {
					for (int i = 0; i < mJsonArrayNodeList.length(); i++) {
						JSONObject mSendDataJson = mJsonArrayNodeList
								.getJSONObject(i);
						nodeName = mSendDataJson
								.getString(mStartApplication.nodeName);
						nodeId = mSendDataJson
								.getString(mStartApplication.nodeId);
						serialNo = mSendDataJson
								.getString(mStartApplication.serialNo);
						nodeValue = mSendDataJson
								.getString(mStartApplication.nodeValue);
						qrCode = mSendDataJson
								.getString(mStartApplication.QRCode);
						// Rows use literal map keys, while the JSON uses the StartApplication key
						// names. getSendData maps the two back.
						HashMap<String, String> hashObject = new HashMap<String, String>();

						hashObject.put("nodeName", nodeName);
						hashObject.put("nodeId", nodeId);
						hashObject.put("serialNo", serialNo);
						hashObject.put("nodeValue", nodeValue);
						hashObject.put("qrCode", qrCode);

						arrayZone.add(hashObject);
					}

				} else {
					for (int i = 0; i < mJsonArrayNodeList.length(); i++) {
						JSONObject mSendDataJson = mJsonArrayNodeList
								.getJSONObject(i);
						nodeName = mSendDataJson
								.getString(mStartApplication.nodeName);

						nodeId = mSendDataJson
								.getString(mStartApplication.nodeId);

						serialNo = mSendDataJson
								.getString(mStartApplication.serialNo);

						qrCode = mSendDataJson
								.getString(mStartApplication.QRCode);

						nodeValue = mSendDataJson
								.getString(mStartApplication.nodeValue);

						// Prefer the locally stored value for this node
						JSONArray mJsonDataJArray = new JSONArray(mSendData);
						for (int j = 0; j < mJsonDataJArray.length(); j++) {
							JSONObject mNodeValueJson = mJsonDataJArray
									.getJSONObject(j);
							String nID = mNodeValueJson
									.getString(mStartApplication.nodeId);
							if (nID.equals(nodeId)) {
								nodeValue = mNodeValueJson
										.getString(mStartApplication.nodeValue);
							}
						}

						HashMap<String, String> hashObject = new HashMap<String, String>();

						hashObject.put("nodeName", nodeName);
						hashObject.put("nodeId", nodeId);
						hashObject.put("serialNo", serialNo);
						hashObject.put("nodeValue", nodeValue);
						hashObject.put("qrCode", qrCode);

						arrayZone.add(hashObject);
					}

				}
				mAdapter = new CalibrationAdapter(getActivity(), callBack,
						arrayZone);
				lvNode.setAdapter(mAdapter);
				CommonMethods.setDynamicHeight(lvNode);
				llBottomView.setVisibility(View.GONE);
				btnCancel.setVisibility(View.VISIBLE);
				svNode.setVisibility(View.VISIBLE);
				break;
			// A 502 reply, any other non-200 code, or bad JSON all hide the list and the cancel
			// button alike.
			case 502:
				btnCancel.setVisibility(View.GONE);
				svNode.setVisibility(View.GONE);
				break;
			default:
				btnCancel.setVisibility(View.GONE);
				svNode.setVisibility(View.GONE);
				break;
			}
		} catch (JSONException je) {
			btnCancel.setVisibility(View.GONE);
			svNode.setVisibility(View.GONE);
		}

	}

	private void getSendReponse(String result) {
		mProgressDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject mJsonObject = new JSONObject(result);
			int code = mJsonObject.getInt(mStartApplication.code);
			String message = mJsonObject.getString(mStartApplication.message);
			switch (code) {
			case 200:
				// The toast wording differs for a send and a view.
				if (mSendType.equals("1")) {
					SendSms.sendToastSms(getActivity(), mMenuItem
							+ getString(R.string.juz_sms_sent));
				} else {
					SendSms.sendToastSms(getActivity(),
							getString(R.string.view_message_send) + " "
									+ mMenuItem
									+ getString(R.string.view_sms_sent));
				}
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				// After a server success, the same data is also saved locally as synced. For a
				// result produced by the offline cache, the connection check fails, so no second
				// write is made.
				if (isInternetPresent) {
					String sendData = getSendData();
					DataBaseHelper.updateSetting(getActivity(), mUserID,
							mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), sendData,
							receivedData, mSmsFormat, mSync);
				}
				break;
			case 502:
				new AlertDialogView(getActivity(), getString(R.string.warning),
						message).show();
				break;
			default:
				new AlertDialogView(getActivity(), getString(R.string.warning),
						message).show();
				break;
			}
		} catch (JSONException je) {
			new AlertDialogView(getActivity(), getString(R.string.warning),
					je.getMessage()).show();
		}

	}

	private String getSendData() {
		// Each arrayZone row becomes one JSON object with the five node fields. An empty list
		// gives "[]", and on a JSONException the array built so far is returned.
		JSONArray sendJsonArray = new JSONArray();
		StartApplication mStartApplication = new StartApplication();
		try {

			for (int i = 0; i < arrayZone.size(); i++) {
				JSONObject sendJson = new JSONObject();
				HashMap<String, String> hashObject = arrayZone.get(i);
				String nodeName = hashObject.get("nodeName");
				String nodeId = hashObject.get("nodeId");
				String serialNo = hashObject.get("serialNo");
				String nodeValue = hashObject.get("nodeValue");
				String qrCode = hashObject.get("qrCode");

				sendJson.put(mStartApplication.nodeName, nodeName);
				sendJson.put(mStartApplication.nodeId, nodeId);
				sendJson.put(mStartApplication.serialNo, serialNo);
				sendJson.put(mStartApplication.nodeValue, nodeValue);
				sendJson.put(mStartApplication.QRCode, qrCode);
				sendJsonArray.put(sendJson);
			}
		} catch (JSONException je) {
			Log.e("JSONException", je.getMessage());
		}

		return sendJsonArray.toString();
	}

	// For Server Connection
	private class OffLineNodeList extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_NODE_LIST;
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
		}

		@Override
		protected String doInBackground(String... arg) {
			// The cached calibration setting is read off the main thread and passed to
			// callbackReturn on the main thread.
			return DataBaseHelper.getCommonCalibrationSetting(getActivity(),
					mUserID, mControllerID);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			callbackReturn(result);
		}
	}

	private class NodeList extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_NODE_LIST;
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... arg) {
			// NodeList has no onPostExecute. Its result can reach callbackReturn only through the
			// ServiceCallBack registered in getObjectCreation, and API_TYPE was set in
			// onPreExecute for that.
			mServiceConnector.getNodes(mUserID, mShareUserID, mControllerID);
			return null;
		}
	}

	private class SendStatus extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_SEND_STATUS;
			// receivedData is replaced by whatever tvMessage shows at this point, so every path
			// that takes a controller reply sets it there first (a socket send sets only the
			// text and leaves the panel as it is).
			receivedData = tvMessage.getText().toString();
		}

		@Override
		protected Void doInBackground(String... arg) {
			// The server receives the serialized rows, the controller reply, the operation mode
			// and the exact command string built in sendStatus.
			String sendData = getSendData();
			mServiceConnector.updateSetting(mUserID, mShareUserID,
					mControllerID, mReferenceId,
					String.valueOf(mMenuSettingId), sendData, receivedData,
					mOperationMode, mSendSocketData);
			return null;
		}
	}

	// For Socket Connection
	private class SendSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The reply from the socket is expected to be JSON with code and message fields. The
			// same is expected in ViewSocketData.
			return WifiSocket
					.getSocketReceive(getActivity(), mSendSocketData);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			StartApplication mStartApplication = new StartApplication();
			// Send Data
			try {
				JSONObject mJsonObject = new JSONObject(result);
				int code = mJsonObject.getInt(mStartApplication.code);
				switch (code) {
				case 200:
					// Desired Response
					String message = mJsonObject
							.getString(mStartApplication.message);
					// The reply is put into tvMessage because SendStatus.onPreExecute overwrites
					// receivedData with that text.
					tvMessage.setText(message);
					receivedData = message;
					Log.i("AFTER RESPONSE", "\n" + message);

					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						String sendData = getSendData();
						String cacheData = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId),
								sendData, receivedData, mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(cacheData);
					}
					break;
				default:
					// A failed send closes the dialog and shows the controller's message in a
					// warning dialog.
					mProgressDialog.dismiss();
					String message1 = mJsonObject
							.getString(mStartApplication.message);
					new AlertDialogView(getActivity(), getString(R.string.warning),
							message1).show();
					break;
				}

			} catch (JSONException je) {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning),
						je.getMessage()).show();
			}

		}
	}

	private class ViewSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return WifiSocket
					.getSocketReceive(getActivity(), mSendSocketData);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			StartApplication mStartApplication = new StartApplication();
			// View Status
			try {
				JSONObject mJsonObject = new JSONObject(result);
				int code = mJsonObject.getInt(mStartApplication.code);

				switch (code) {
				case 200:
					// Desired Response
					llBottomView.setVisibility(View.VISIBLE);
					String message = mJsonObject
							.getString(mStartApplication.message);
					tvMessage.setText(message);
					receivedData = message;
					Log.i("AFTER RESPONSE", "\n" + message);
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						String sendData = getSendData();
						String cacheData = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId),
								sendData, receivedData, mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(cacheData);
					}
					break;
				default:

					String message1 = mJsonObject
							.getString(mStartApplication.message);
					// A failed view shows its error in the bottom panel instead of a dialog, and
					// saves nothing.
					mProgressDialog.dismiss();
					llBottomView.setVisibility(View.VISIBLE);
					tvMessage.setText(message1);
					break;
				}

			} catch (JSONException je) {
				mProgressDialog.dismiss();
				llBottomView.setVisibility(View.VISIBLE);
				tvMessage.setText(je.getMessage());
			}

		}
	}

}
