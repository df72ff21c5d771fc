/*
 * Screen for a drip controller's standalone program. It loads the program's settings and zone list
 * from a web service when online, or from the local database when offline, and shows the zones in
 * a list. It sends a program ON/OFF command or a single zone ON command by SMS/online update,
 * Wi-Fi socket or voice call. Loading runs getIntentValues, then callbackReturn with
 * API_FINAL_SETTINGS, then getZoneList, then callbackReturn with API_ZONE_LIST. Sending runs
 * onClick, then sendStatus, an optional socket exchange, SendStatus or OfflineSendStatus, and
 * getSendResponse. API_TYPE is shared state that tells callbackReturn which parser to run, so each
 * request sets it before it starts.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.smart.drip.adapter.StandaloneAdapter;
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

public class Standalone extends AppBaseActivity implements View.OnClickListener,
		ServiceConnector.ServiceCallBack {
	/**
	 * Request kinds for callbackReturn; API_TYPE holds the current one and is read only when a
	 * result arrives, so whichever request last set it decides how the next result is parsed.
	 */
	public final int API_ZONE_LIST = 1;
	public final int API_FINAL_SETTINGS = 3;
	public final int API_SEND_STATUS = 2;
	public int API_TYPE = API_ZONE_LIST;
	/**
	 * hidden keyboard.
	 */
	InputMethodManager mInputMethodManager;
	/** ======== TextView ======= **/
	TextView tvProgramName;
	TextView tvEmpty;
	/** ======= Button's ======= **/
	Button btnZoneCancel, btnZoneSend, btnSend;
	ToggleButton tbBtn;
	CommonMethods mCommonMethods;
	/** ======== ListView ======= **/
	ListView lvNode;
	RelativeLayout rlView;
	ImageView ivBackIcon;
	/** ======== String Parameter ======= **/
	String mUserID, mShareUserID, mControllerID, programFlag = "",
			mControllerSimNumber = "";
	ProgressDialog mProgressDialog;
	Boolean isInternetPresent = false;
	/** ========= Connection Detector ====== **/
	ConnectionDetector mConnectionDetector;
	/** =========== Service Connector ======== **/
	ServiceConnector mServiceConnector;
	/** ========= StartApplication ========= **/
	StartApplication mStartApplication;
	/** ========== respective Standalone Adapter ====== **/
	StandaloneAdapter mAdapter;
	/**
	 * Zone rows shared by the adapter, the toggle, sendStatus and getSendData; each map holds
	 * "zoneNumber" and "status", where "1" means the zone is selected ON and "0" means OFF.
	 */
	ArrayList<HashMap<String, String>> arrayZone;
	/** =========== AdapterCallBack ========= **/
	StandaloneAdapter.StandaloneAdapterCallBack callBack;
	/**
	 * Filled by getStandaloneResponse from the first settings record; mSendData is the previously
	 * saved zone snapshot, in the same JSON shape that getSendData builds, and stays "" when
	 * nothing was saved.
	 */
	String mMenuItem = "", mReferenceId = "", mTemplateJson = "",
			receivedData = "", mTemplateType = "", mFinalMenuId;
	int mMenuSettingId = 0;
	String mSmsFormat = "";
	/**
	 * Command prefixes read from the S003, S001 and S002 keys of the smsFormat JSON; they stay
	 * null if that parse fails.
	 */
	String smsZone;
	String smsProgramON;
	String smsProgramOFF;
	SendSms smsObject;
	int sendType = 1; // 1 -----> sendButton // 2 -----> zone send button
	String mSendData = "", mData = "", mOperationMode = "",
			mSendSocketData = "";
	/**
	 * True only after the program toggle is confirmed on, either by saved data or by a 200 send
	 * response; zone picking and the zone send button act only when this and the toggle are both
	 * on.
	 */
	boolean istoggleState = false;
	/**
	 * Last argument of DataBaseHelper.updateSetting: offline writes pass mNotSync (1), while the
	 * copy written after a successful online send passes mSync (0).
	 */
	int mSync = 0;
	int mNotSync = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_standalone);
		// Order matters: widgets and helper objects must exist before getIntentValues, because its
		// offline branch calls callbackReturn synchronously and that touches views and
		// mConnectionDetector. callBack is assigned afterwards but is first read only when
		// getZoneListResponse runs on a later task result.
		getWidgetConfiguration();
		getObjectCreation();
		getIntentValues();
		getAdapterCallBack();
	}

	@Override
	public void onResume() {
		// Created on every resume and stopped on every pause, so onPause can rely on the object
		// existing.
		smsObject = new SendSms(Standalone.this);
		super.onResume();
	}

	@Override
	public void onPause() {
		smsObject.stopSms(Standalone.this);
		super.onPause();
	}

	/******************* StandAloneAdapter CallBack ********************************/
	private void getAdapterCallBack() {
		callBack = new StandaloneAdapter.StandaloneAdapterCallBack() {

			// Picking a zone with param "1" makes it the only ON zone. For example, with ZONE 1,
			// ZONE 2 and ZONE 3 and a pick of ZONE 2, the statuses become 0, 1, 0. Any other
			// param, or a pick while the program is not confirmed on, leaves the list unchanged.
			@Override
			public void doCallSend(int position, String zoneID, String param) {
				// only one zone may be switched on at a time
				if (istoggleState) {
					if (tbBtn.isChecked()) {
						if (param.equals("1")) {
							for (int i = 0; i < arrayZone.size(); i++) {
								if (arrayZone.get(i).get("zoneNumber")
										.equals(zoneID)) {
									arrayZone.get(i).put("status", param);
								} else {
									arrayZone.get(i).put("status", "0");
								}
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		};
	}

	/******************************
	 * ZoneList
	 ***********************************/
	private void getZoneList() {
		// Connectivity is checked at call time, so loading can switch between server and database
		// between the settings step and the zone step.
		isInternetPresent = mConnectionDetector.isConnectingToInternet();
		if (isInternetPresent) {
			new ZoneList().execute();
		} else {
			new OfflineZoneList().execute();
		}
	}

	/**
	 * Offline zone lookup keyed by programFlag, which comes from the settings record; its result
	 * goes through callbackReturn on the UI thread just like a server reply.
	 */
	private class OfflineZoneList extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_ZONE_LIST;
		}

		@Override
		protected String doInBackground(String... params) {
			return DataBaseHelper.getStandAlone(Standalone.this, mUserID,
					mControllerID, programFlag);
		}

		@Override
		protected void onPostExecute(final String flag) {
			super.onPostExecute(flag);
			callbackReturn(flag);
		}
	}

	/**
	 * Returns nothing itself; the server reply is handled in callbackReturn, the ServiceCallBack
	 * method registered in getObjectCreation.
	 */
	private class ZoneList extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_ZONE_LIST;
		}

		@Override
		protected Void doInBackground(String... params) {
			mServiceConnector.getZones(mUserID, mShareUserID, mControllerID);
			return null;
		}
	}

	/*************************************
	 * widgetConfiguration
	 *****************************************/
	private void getWidgetConfiguration() {
		btnZoneCancel = (Button) findViewById(R.id.btn_zone_cancel);
		btnZoneSend = (Button) findViewById(R.id.btn_zone_send);
		btnSend = (Button) findViewById(R.id.btn_send_type1);
		tbBtn = (ToggleButton) findViewById(R.id.img_toggle_type1);
		tvProgramName = (TextView) findViewById(R.id.tv_program_name);
		lvNode = (ListView) findViewById(R.id.list_view);
		tvEmpty = (TextView) findViewById(R.id.tv_empty_txt);
		rlView = (RelativeLayout) findViewById(R.id.view_lay);
		ivBackIcon = (ImageView) findViewById(R.id.iv_my_devices_back_icon);
		/*************************************
		 * ONCLICK EVENT
		 *************************************/
		tbBtn.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnZoneSend.setOnClickListener(this);
		btnZoneCancel.setOnClickListener(this);
		ivBackIcon.setOnClickListener(this);
		/************************ Intialize UI Visibility zone ***********************/
		rlView.setVisibility(View.GONE);
	}

	/*************************************
	 * ObjectCreations
	 ****************************************/
	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(this);
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		arrayZone = new ArrayList<HashMap<String, String>>();
		isInternetPresent = mConnectionDetector.isConnectingToInternet();
		// Request keys passed through Integer.parseInt to the settings lookup; mReferenceId is
		// later replaced by the value in the settings record, and that value is what send requests
		// use.
		mReferenceId = "2";
		mFinalMenuId = "59";
	}

	/*************************************
	 * ActivityValues
	 ****************************************/
	private void getIntentValues() {
		mUserID = PreferenceConnector
				.readString(Standalone.this, "user_id", "0");
		mShareUserID = PreferenceConnector.readString(Standalone.this,
				"shareUserId", "0");
		mControllerID = PreferenceConnector.readString(Standalone.this,
				"controllerId", "0");
		mControllerSimNumber = PreferenceConnector.readString(Standalone.this,
				"controllerSimNumber", "");
		// The operation mode defaults to "SMS"; sendStatus compares it with string resources, and
		// a mode matching none of them sends nothing.
		mOperationMode = PreferenceConnector.readString(Standalone.this,
				"operationMode", "SMS");
		isInternetPresent = mConnectionDetector.isConnectingToInternet();
		if (isInternetPresent) {
			new GetFinalMenu().execute();
		} else {
			// Offline path: the database result is passed straight to callbackReturn, which parses
			// it, dismisses this dialog, and starts the zone load.
			API_TYPE = API_FINAL_SETTINGS;
			mProgressDialog = ProgressUtil.showDialog(Standalone.this,
					getString(R.string.loading_message));
			String response = DataBaseHelper
					.getSetting(Standalone.this, mUserID, mControllerID,
							Integer.parseInt(mReferenceId),
							Integer.parseInt(mFinalMenuId));
			callbackReturn(response);
		}
	}

	/************************************* GetFinalMenu *****************************************/
	private class GetFinalMenu extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_FINAL_SETTINGS;
			mProgressDialog = ProgressUtil.showDialog(Standalone.this,
					getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... params) {
			mServiceConnector.getFinalSettings(mUserID, mShareUserID,
					mControllerID, Integer.parseInt(mReferenceId),
					Integer.parseInt(mFinalMenuId));
			return null;
		}
	}

	/****************************** Response standalone ******************************/
	private void getStandaloneResponse(String response) {
		// No new dialog is shown for the zone load, so getZoneListResponse dismisses this same
		// dialog again. The first element of the data array supplies every field; a missing key
		// stops parsing at that point, and the remaining fields keep their earlier values.
		mProgressDialog.dismiss();
		JSONObject obj, jsonObject;
		JSONArray array;
		try {
			obj = new JSONObject(response);
			array = obj.getJSONArray(mStartApplication.data);
			jsonObject = array.getJSONObject(0);
			mReferenceId = jsonObject.getString(mStartApplication.referenceId);
			mMenuItem = jsonObject.getString(mStartApplication.menuItem);
			mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
			mTemplateJson = jsonObject
					.getString(mStartApplication.templateJson);
			receivedData = jsonObject.getString(mStartApplication.receivedData);
			mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
			mTemplateType = jsonObject
					.getString(mStartApplication.templateType);
			mSendData = jsonObject.getString(mStartApplication.sendData);
			programFlag = jsonObject
					.getString(mStartApplication.programFlag);
			// --------------- Get inner objects --------------//
            JSONObject jsonObject1=new JSONObject(mSmsFormat);
            smsProgramON=jsonObject1.getString("S001");
             smsProgramOFF=jsonObject1.getString("S002");
             smsZone=jsonObject1.getString("S003");

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	/***
	 * setSendStatus
	 ***/
	private void sendStatus() {
		// Builds the command in mSendSocketData. A program send picks the ON or OFF prefix from
		// the toggle. A zone send strips "ZONE " from the ON zone's number, so "ZONE 3" with
		// prefix P becomes "P,3,ON,". With several ON zones the last one wins; with none, the
		// previous command is kept.
		if (sendType == 1) {
			if (tbBtn.isChecked()) {
				mSendSocketData = smsProgramON;
			} else {
				mSendSocketData = smsProgramOFF;
			}
		} else {
			for (int i = 0; i < arrayZone.size(); i++) {
				HashMap<String, String> objectMap = arrayZone.get(i);
				String zoneId = objectMap.get("zoneNumber");
				String zoneStatus = objectMap.get("status");
				if (zoneStatus
						.equals("1")) {
					zoneId = zoneId.replace("ZONE ","");
					mSendSocketData = smsZone+","+zoneId+",ON,";
				}
			}
		}
		// Voice call mode only starts the call: no dialog, no status update and no callbackReturn
		// follow.
		if (mOperationMode.equals(getString(R.string.voicecall))) {
			mCommonMethods.voiceCallOperationMode(Standalone.this,
					mControllerSimNumber);
		} else if (mOperationMode.equals(getString(R.string.sms))) {
			mProgressDialog = ProgressUtil.showDialog(Standalone.this,
					getString(R.string.loading_message));
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			// SMS mode skips the socket: online it hands the command to the server, and offline it
			// stores the zone snapshot locally.
			if (isInternetPresent) {
				new SendStatus().execute();
			} else {
				new OfflineSendStatus().execute();
			}
		} else if (mOperationMode.equals(getString(R.string.wap)) ||
				mOperationMode.equals(getString(R.string.wps))) {
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			mProgressDialog = ProgressUtil.showDialog(Standalone.this,
					getString(R.string.loading_message));
			// Wi-Fi modes first exchange the command over the socket, and only a 200 reply
			// continues to the status update.
			new SendSocketData().execute();
		}
	}

	/****************************** SEND SOCKET DATA *******************************/
	private class SendSocketData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// The socket reply is expected to be JSON with code and message fields; a reply that
			// does not parse goes to the catch below.
			return WifiSocket.getSocketReceive(Standalone.this,
					mSendSocketData);
		}

		@Override
		protected void onPostExecute(String receiveSocketData) {
			super.onPostExecute(receiveSocketData);
			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject jsonObject = new JSONObject(
						receiveSocketData);
				int code = jsonObject
						.getInt(mStartApplication.code);
				if (code == 200) {
					String message = jsonObject
							.getString(mStartApplication.message);
					// The controller's reply message becomes receivedData, which both SendStatus
					// and OfflineSendStatus store with the new zone snapshot.
					receivedData = message;
					Log.i("AFTER RESPONSE", "\n" + message);
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						new OfflineSendStatus().execute();
					}
				} else {
					// A non-200 socket reply only warns; unlike getSendResponse, it does not flip
					// the toggle back.
					mProgressDialog.dismiss();
					String message = jsonObject
							.getString(mStartApplication.message);
					new AlertDialogView(Standalone.this,
							getString(R.string.warning), message)
							.show();
				}
			} catch (JSONException mJsonException) {
				mProgressDialog.dismiss();
				new AlertDialogView(Standalone.this,
						getString(R.string.warning),
						mJsonException.getMessage()).show();
			}
		}
	}

	/****************************** SEND STATUS *******************************/
	private class OfflineSendStatus extends AsyncTask<String, Void, String> {
		JSONObject jsonObject = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_SEND_STATUS;
		}

		@Override
		protected String doInBackground(String... params) {
			// Snapshot of the current toggle and zones, saved locally with the mNotSync flag; the
			// database result is then routed through callbackReturn as API_SEND_STATUS.
			String mOfflineSendData = getSendData();
			return DataBaseHelper.updateSetting(Standalone.this, mUserID,
					mControllerID, mReferenceId,
					String.valueOf(mMenuSettingId), mOfflineSendData,
					receivedData, mSmsFormat, mNotSync);
		}

		@Override
		protected void onPostExecute(final String flag) {
			super.onPostExecute(flag);
			callbackReturn(flag);
		}
	}

	private class SendStatus extends AsyncTask<String, Void, Void> {
		JSONObject jsonObject = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_SEND_STATUS;
		}

		@Override
		protected Void doInBackground(String... params) {
			String mOfflineSendData = getSendData();
			// The online update sends the operation mode and the raw command instead of the SMS
			// format and sync flag used by the database write.
			mServiceConnector.updateSetting(mUserID, mShareUserID,
					mControllerID, mReferenceId,
					String.valueOf(mMenuSettingId), mOfflineSendData,
					receivedData, mOperationMode, mSendSocketData);
			return null;
		}
	}

	/*********** On Click Implementation ****************************/
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_zone_cancel:
				// Hides the keyboard only if one is accepting text, then closes the screen.
				hideSoftInput(view);
				finish();
				break;
			case R.id.btn_zone_send:
				// sendType is set to 2 even when the guard below blocks the send, so a later
				// response or send sees the zone mode until the program button sets it back to 1.
				sendType = 2;
				if (istoggleState) {
					if (tbBtn.isChecked()) {
						sendStatus();
					}
				}
				break;
			case R.id.img_toggle_type1:
				// Turning the toggle off clears every zone locally and sends nothing; turning it
				// on also sends nothing until a send button is pressed. The size check skips the
				// notify when no zones were loaded, since mAdapter is created only in the 200
				// zone-list branch.
				if (!tbBtn.isChecked()) {
					for (int i = 0; i < arrayZone.size(); i++) {
						arrayZone.get(i).put("status", "0");
					}
					if(arrayZone.size() > 0) {
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.btn_send_type1:
				// The program send uses the toggle's current checked state to choose ON or OFF.
				sendType = 1;
				sendStatus();
				break;
			case R.id.iv_my_devices_back_icon:
				finish();
				break;
		}
	}

	/************************************* Hide Soft Keyboard *****************************************/
	private void hideSoftInput(View view) {
		if (mInputMethodManager.isAcceptingText()) {
			mInputMethodManager.hideSoftInputFromWindow(
					view.getWindowToken(), 0);
		}
	}

	/************************************* Call Back return *****************************************/
	@Override
	public void callbackReturn(String flag) {
		switch (API_TYPE) {
			case API_ZONE_LIST:
				getZoneListResponse(flag);
				break;
			// Zones are loaded only after the settings are parsed, because the zone merge needs
			// mSendData and the offline lookup needs programFlag.
			case API_FINAL_SETTINGS:
				getStandaloneResponse(flag);
				getZoneList();
				break;
			case API_SEND_STATUS:
				getSendResponse(flag);
				break;
			default:
				break;
		}
	}

	/****************************** ZoneListResponse *******************************/
	private void getZoneListResponse(String response) {
		mProgressDialog.dismiss();
		JSONObject jsonObj;
		JSONArray jsonArray;
		StartApplication mStartApplication = new StartApplication();
		try {
			jsonObj = new JSONObject(response);
			int code = jsonObj.getInt(mStartApplication.code);
			String message = jsonObj.getString(mStartApplication.message);
			switch (code) {
				case 200:
					// data is a JSON string holding the program Name and zoneList, which is itself
					// a JSON array string, so both are parsed again.
					String data = jsonObj.getString(mStartApplication.data);
					JSONObject jsonObject = new JSONObject(data);
					String Name = jsonObject.getString(mStartApplication.Name);
					tvProgramName.setText(Name);
					String zoneList = jsonObject
							.getString(mStartApplication.zoneList);
					jsonArray = new JSONArray(zoneList);
					// With no saved snapshot, the server statuses are used as they are and the
					// program counts as off.
					if (mSendData.equals("")) {
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);
							String zoneNumber = jsonObject.getString(mStartApplication.zoneNumber);
							String status = jsonObject.getString(mStartApplication.status);
							HashMap<String, String> mZoneHashMap = new HashMap<String, String>();
							mZoneHashMap.put("zoneNumber", zoneNumber);
							mZoneHashMap.put("status", status);
							arrayZone.add(mZoneHashMap);
						}
						istoggleState = false;
					} else {
						istoggleState = false;
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);
							String zoneNumber = jsonObject.getString(mStartApplication.zoneNumber);
							String status = jsonObject.getString(mStartApplication.status);
							JSONObject jsonObjectSend = new JSONObject(mSendData);
							zoneList = jsonObjectSend.getString(mStartApplication.zoneList);
							// The toggle is set from the saved toggleStatus on every iteration:
							// "0" means off and anything else means on. It gets the same value
							// each time, and it is not set at all when the server list is empty.
							if (jsonObjectSend.getString(mStartApplication.toggleStatus).equals("0")) {
								tbBtn.setChecked(false);
							} else {
								tbBtn.setChecked(true);
								istoggleState = true;
							}
							zoneList = jsonObjectSend.getString(mStartApplication.zoneList);
							JSONArray sendjsonArray = new JSONArray(zoneList);
							// saved zone status overrides the server status
							for (int sendFor = 0; sendFor < sendjsonArray.length(); sendFor++) {
								JSONObject jsonObjectSendData = sendjsonArray.getJSONObject(sendFor);
								String sendzoneNumber = jsonObjectSendData.getString(mStartApplication.zoneNumber);
								if (sendzoneNumber.equals(zoneNumber)) {
									status = jsonObjectSendData.getString(mStartApplication.status);
								}
							}
							HashMap<String, String> mZoneHashMap = new HashMap<String, String>();
							mZoneHashMap.put("zoneNumber", zoneNumber);
							mZoneHashMap.put("status", status);
							arrayZone.add(mZoneHashMap);
						}
					}
					// The adapter gets the shared arrayZone and callBack, so later status changes
					// in doCallSend or onClick appear after notifyDataSetChanged.
					mAdapter = new StandaloneAdapter(Standalone.this,
							callBack, arrayZone);
					lvNode.setAdapter(mAdapter);
					CommonMethods.setDynamicHeight(lvNode);
					tvEmpty.setVisibility(View.GONE);
					rlView.setVisibility(View.VISIBLE);
					break;
				case 502:
					// Non-200 codes and parse errors put the message into tvEmpty and reveal the
					// zone area without creating an adapter.
					tvEmpty.setVisibility(View.GONE);
					rlView.setVisibility(View.VISIBLE);
					tvEmpty.setText(message);
					break;
				default:
					tvEmpty.setVisibility(View.GONE);
					rlView.setVisibility(View.VISIBLE);
					tvEmpty.setText(message);
					break;
			}
		} catch (JSONException mJSONException) {
			tvEmpty.setVisibility(View.GONE);
			rlView.setVisibility(View.VISIBLE);
			tvEmpty.setText(mJSONException.getMessage());
		}
	}

	/****************************** SendResponse *******************************/
	private void getSendResponse(String response) {
		mProgressDialog.dismiss();
		JSONObject jsonObj;
		StartApplication mStartApplication = new StartApplication();
		try {
			jsonObj = new JSONObject(response);
			int code = jsonObj.getInt(mStartApplication.code);
			String message = jsonObj.getString(mStartApplication.message);
			switch (code) {
				case 200:
					// A confirmed send makes istoggleState follow the toggle, which enables or
					// disables zone picking from now on.
					istoggleState = tbBtn.isChecked();
					/**************************
							 * CURRENT DRIP PROGRAM
					 ***************************/
					if (sendType == 1) {
						if (tbBtn.isChecked()) {
							// Only program sends record currentProgram (1 for ON, 0 for OFF); zone
							// sends show a different toast and leave the preference untouched.
							PreferenceConnector
									.writeInteger(Standalone.this,
											"currentProgram", 1);
							SendSms.sendToastSms(Standalone.this, mMenuItem +
									getString(R.string.on_sms_sent));
						} else {
							PreferenceConnector
									.writeInteger(Standalone.this,
											"currentProgram", 0);
							SendSms.sendToastSms(Standalone.this,
									mMenuItem + getString(R.string.off_sms_sent));
						}
					} else {
						SendSms.sendToastSms(Standalone.this,
								mMenuItem + getString(R.string.juz_sms_sent));
					}
					/***************************** update Standalone ***************************/
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					// After an online update, the same snapshot is also written locally with
					// mSync. On the offline path OfflineSendStatus has already written it with
					// mNotSync, so nothing is written again.
					if (isInternetPresent) {
						String mSendData = getSendData();
						DataBaseHelper.updateSetting(Standalone.this, mUserID,
								mControllerID, mReferenceId,
								String.valueOf(mMenuSettingId), mSendData,
								receivedData, mSmsFormat, mSync);
					}
					break;
				case 502:
					// A refused program send flips the toggle back to its state before the click,
					// and istoggleState follows it. A zone send leaves the toggle as it is.
					if (sendType == 1) {
						istoggleState = tbBtn.isChecked() ? false : true;
						tbBtn.setChecked(tbBtn.isChecked() ? false : true);
					}
					new AlertDialogView(Standalone.this,
							getString(R.string.warning),
							message).show();
					break;
				default:
					// Same rollback as for code 502: only a program send flips the toggle back.
					if (sendType == 1) {
						istoggleState = tbBtn.isChecked() ? false : true;
						tbBtn.setChecked(tbBtn.isChecked() ? false : true);
					}
					new AlertDialogView(Standalone.this,
							getString(R.string.warning),
							message).show();
					break;
			}
		} catch (JSONException mJSONException) {
			// A reply that does not parse flips the toggle back for zone sends as well. For
			// example, a checked toggle becomes unchecked and istoggleState becomes false.
			istoggleState = tbBtn.isChecked() ? false : true;
			tbBtn.setChecked(tbBtn.isChecked() ? false : true);
			new AlertDialogView(Standalone.this,
					getString(R.string.warning),
					mJSONException.getMessage()).show();
		}
	}

	/*************************************
	 * Json ParseData
	 ************************************/
	private String getSendData() {
		// Produces an object with toggleStatus ("1" or "0" from the toggle), type "21" and a
		// zoneList array of zoneNumber/status objects, one per arrayZone row in order.
		// getZoneListResponse reads this same shape back from mSendData.
		StartApplication mStartApplication = new StartApplication();
		JSONArray mJsonArray = new JSONArray();
		JSONObject mJsonObject = new JSONObject();
		JSONObject mJsonObjectData;
		try {
			for (int j = 0; j < arrayZone.size(); j++) {
				mJsonObjectData = new JSONObject();
				HashMap<String, String> mObjectMap = arrayZone.get(j);
				String mZoneNumber = mObjectMap.get("zoneNumber");
				String mStatus = mObjectMap.get("status");
				mJsonObjectData.put(mStartApplication.zoneNumber, mZoneNumber);
				mJsonObjectData.put(mStartApplication.status, mStatus);
				mJsonArray.put(mJsonObjectData);
			}
			String changeState = tbBtn.isChecked() ? "1" : "0";
			mJsonObject.put(mStartApplication.toggleStatus, changeState);
			mJsonObject.put(mStartApplication.type, "21");
			mJsonObject.put(mStartApplication.zoneList, mJsonArray);
		} catch (JSONException mJSONException) {
			Log.e("JSONException", mJSONException.getMessage());
		}
		// With no zones loaded, the result still carries toggleStatus and type, with an empty
		// zoneList.
		return mJsonObject.toString();
	}
}
