/*
 * Shows four on/off rows for one controller setting and sends one row's state at a time. The rows
 * are built from the JSON string passed in the "data" argument. A toggle tap only records a
 * pending choice. Tapping that row's send icon commits the choice and picks the matching command
 * from the SMS format. The command then goes out by operation mode: SMS through ServiceConnector,
 * or into the local database when offline; WAP/WPS over WifiSocket first, then the same record
 * path; voice-call mode hands off to CommonMethods. Every recorded outcome ends in callbackReturn
 * and then sendResponse, which keeps the committed states on code 200 and otherwise reverts them
 * through previousState.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceCallBack so that results from ServiceConnector.updateSetting come back through
 * callbackReturn once registerCallback has run in getObjectCreation.
 */
public class ViewType25 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {
	/**
	 * Each row keeps three states: Default (loaded with the screen, updated after each successful
	 * send and restored on failure), Status (committed and written by getSendData) and Change (the
	 * pending choice from the toggle, applied only when that row's send icon is tapped).
	 */
	TextView tvTextOne, tvTextTwo, tvTextThree, tvTextFour;
	/**
	 * Rows one to four map in order to the layout ids img_toggle_type1..4, send_time_type61..64
	 * and Serialnumber1..4. The labels shown come from the template, not from these field names.
	 */
	ToggleButton tgFlow, tgHumidity, tgTemperature, tgMoisture;
	ImageView ivSendFlow, ivSendHumidity, ivSendTemperature, ivSendMoisture;
	Button btnCancel;
	Boolean mOnOffStatus = false;
	Boolean isInternetPresent = false;
	//ServiceConnector
	ServiceConnector mServiceConnector;
	/**
	 * Chooses which handler callbackReturn runs. It is assigned before every callback, both in
	 * SendStatus.onPreExecute and before each direct local call.
	 */
	public int API_TYPE = 1;
	public final int API_SEND_STATUS = 1;
	CommonMethods mCommonMethods;
	//Object Creation
	ProgressDialog mProgressDialog;
	StartApplication mStartApplication;
	ConnectionDetector mConnectionDetector;
	// String variable declaration
	String mUserID, mShareUserID, mControllerID,  mFlow = "",
			mHumidity = "", mTemperature = "", mMoisture = "",
			mToggleStatusFlow = "0", mToggleStatusHumidity = "0",
			mToggleStatusTemperature = "0", mToggleStatusMoisture = "0",
			mToggleChangeStatusFlow = "0", mToggleChangeStatusHumidity = "0",
			mToggleChangeStatusTemperature = "0", mToggleChangeStatusMoisture = "0",
  	  mToggleDefaultStatusFlow = "0", mToggleDefaultStatusHumidity = "0",
			mToggleDefaultStatusTemperature = "0", mToggleDefaultStatusMoisture = "0",
  	  mControllerSimNumber = "", mMenuItem = "", mReferenceId = "", mPowerResetData = "", mTemplateJson = "";
	/**
	 * mSendType holds "1" to "4" for the row whose send icon was tapped. sendStatus and
	 * sendResponse both read it to pick that row's Change value.
	 */
	String mTemplateType = "", mSmsFormat = "" , mSendData = "", mData = "", mSendType = "", mReceivedData = "";
	/**
	 * Command strings for each row's on and off states, read from the smsFormat JSON in
	 * getViewData. They are filled only when the menu setting id is 13; otherwise they keep their
	 * initial values.
	 */
	String mSMSa1On = "", mSMSa1Off = "", mSMSa2On = "", mSMSa2Off = "", mSMSa3On = "", mSMSa3Off = "", mSMSa4On = "",
			mSMSa4Off = "", mOperationMode = "", mSendSocketData = "";
	// Integer variable declaration
	int mMenuSettingId = 0, mSync = 0, mNotSync = 1;
	//SMS Variable
	SendSms smsObject;
	@Override
	public void onResume() {
		// The SMS helper is created on every resume. onPause depends on it, so onPause would fail
		// if it ran without a preceding onResume.
		smsObject = new SendSms(getActivity());
		super.onResume();
	}
	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		super.onPause();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_type_power_resetting, null);
		// Order matters: getViewData, called from getIntentValues, writes to the widgets and uses
		// mStartApplication and mConnectionDetector, so both setup calls must come first.
		getWidgetConfiguration(view);
		getObjectCreation();
		getIntentValues();
		return view;
	}
	private void getWidgetConfiguration(View view){
		tvTextOne = (TextView) view.findViewById(R.id.Serialnumber1);
		tvTextTwo = (TextView) view.findViewById(R.id.Serialnumber2);
		tvTextThree = (TextView) view.findViewById(R.id.Serialnumber3);
		tvTextFour = (TextView) view.findViewById(R.id.Serialnumber4);
		tgFlow = (ToggleButton) view.findViewById(R.id.img_toggle_type1);
		tgHumidity = (ToggleButton) view.findViewById(R.id.img_toggle_type2);
		tgTemperature = (ToggleButton) view.findViewById(R.id.img_toggle_type3);
		tgMoisture = (ToggleButton) view.findViewById(R.id.img_toggle_type4);
		ivSendFlow = (ImageView) view.findViewById(R.id.send_time_type61);
		ivSendHumidity = (ImageView) view.findViewById(R.id.send_time_type62);
		ivSendTemperature = (ImageView) view.findViewById(R.id.send_time_type63);
		ivSendMoisture = (ImageView) view.findViewById(R.id.send_time_type64);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel_type6);
		tgFlow.setOnClickListener(this);
		tgHumidity.setOnClickListener(this);
		tgTemperature.setOnClickListener(this);
		tgMoisture.setOnClickListener(this);
		ivSendFlow.setOnClickListener(this);
		ivSendHumidity.setOnClickListener(this);
		ivSendTemperature.setOnClickListener(this);
		ivSendMoisture.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mCommonMethods = new CommonMethods();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mStartApplication = new StartApplication();
		// Only an initial value; connectivity is checked again before each database write and each
		// send.
		isInternetPresent = mConnectionDetector.isConnectingToInternet();
	}
	private void getIntentValues() {
		mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
		mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
		mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
		// With no stored mode, "SMS" is used. It is compared against localized resource strings in
		// sendStatus.
		mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
		try {
			// Any failure here, including missing arguments, is only logged. The screen then keeps
			// blank labels and all states at "0".
			mData  = getArguments().getString("data");
			getViewData(mData);
		} catch (Exception e) {
			Log.i("Exception", e.getMessage().toString());
		}
	}

	private void getViewData(String data){
		try {
			JSONObject object = new JSONObject(data);
			// Keys come from StartApplication fields. A missing key throws JSONException, which
			// skips every later step of this method, including the toggle setup.
			mReferenceId = object.getString(mStartApplication.referenceId);
			mMenuItem = object.getString(mStartApplication.menuItem);
			mMenuSettingId = object.getInt(mStartApplication.menuSettingId);
			mTemplateJson =  object.getString(mStartApplication.templateJson);
			mSmsFormat =  object.getString(mStartApplication.smsFormat);
			mTemplateType =  object.getString(mStartApplication.templateType);
			mSendData =  object.getString(mStartApplication.sendData);
			mReceivedData =  object.getString(mStartApplication.receivedData);

			// smsFormat is parsed for every setting id, so malformed text aborts loading even when
			// the commands are not read.
			JSONObject getObject = new JSONObject(mSmsFormat);
			if (mMenuSettingId == 13){
				mSMSa1On = getObject.getString("WPCPRS001");
				mSMSa1Off = getObject.getString("WPCPRS002");
				mSMSa2On = getObject.getString("WPCPRS003");
				mSMSa2Off = getObject.getString("WPCPRS004");
				mSMSa3On = getObject.getString("WPCPRS005");
				mSMSa3Off = getObject.getString("WPCPRS006");
				mSMSa4On = getObject.getString("WPCPRS007");
				mSMSa4Off = getObject.getString("WPCPRS008");
			}

			// templateJson holds the powerResetData array as a string. Its first four entries give
			// the row labels in order, and fewer than four entries throws.
			mPowerResetData = new JSONObject(mTemplateJson).getString(mStartApplication.powerResetData);
			JSONArray jArrayP = new JSONArray(mPowerResetData);
			mFlow = jArrayP.getJSONObject(0).getString(mStartApplication.toggleType);
			mHumidity = jArrayP.getJSONObject(1).getString(mStartApplication.toggleType);
			mTemperature = jArrayP.getJSONObject(2).getString(mStartApplication.toggleType);
			mMoisture  = jArrayP.getJSONObject(3).getString(mStartApplication.toggleType);
			tvTextOne.setText(mFlow);
			tvTextTwo.setText(mHumidity);
			tvTextThree.setText(mTemperature);
			tvTextFour.setText(mMoisture);

			// An empty sendData means no state has been saved yet, so all three states stay "0".
			// Example: a saved array whose first entry has toggleStatus "1" sets Default, Status
			// and Change for row one all to "1".
			if (!mSendData.equals("")) {
				mPowerResetData = new JSONObject(mSendData).getString(mStartApplication.powerResetData);
				JSONArray powerResetjArray = new JSONArray(mPowerResetData);
				mToggleDefaultStatusFlow = powerResetjArray.getJSONObject(0).getString(mStartApplication.toggleStatus);
				mToggleStatusFlow = mToggleDefaultStatusFlow;
				mToggleChangeStatusFlow = mToggleDefaultStatusFlow;
				mToggleDefaultStatusHumidity = powerResetjArray.getJSONObject(1).getString(mStartApplication.toggleStatus);
				mToggleStatusHumidity = mToggleDefaultStatusHumidity;
				mToggleChangeStatusHumidity = mToggleDefaultStatusHumidity;
				mToggleDefaultStatusTemperature = powerResetjArray.getJSONObject(2).getString(mStartApplication.toggleStatus);
				mToggleStatusTemperature = mToggleDefaultStatusTemperature;
				mToggleChangeStatusTemperature = mToggleDefaultStatusTemperature;
				mToggleDefaultStatusMoisture = powerResetjArray.getJSONObject(3).getString(mStartApplication.toggleStatus);
				mToggleStatusMoisture = mToggleDefaultStatusMoisture;
				mToggleChangeStatusMoisture = mToggleDefaultStatusMoisture;
			}

			// Only "1" and "0" are recognised; any other value leaves the toggle as the layout set
			// it.
			if(mToggleStatusFlow.equals("1")){
				tgFlow.setChecked(true);
			} else if(mToggleStatusFlow.equals("0")){
				tgFlow.setChecked(false);
			}

			if(mToggleStatusHumidity.equals("1")){
				tgHumidity.setChecked(true);
			} else if(mToggleStatusHumidity.equals("0")){
				tgHumidity.setChecked(false);
			}

			if(mToggleStatusTemperature.equals("1")){
				tgTemperature.setChecked(true);
			} else if(mToggleStatusTemperature.equals("0")){
				tgTemperature.setChecked(false);
			}

			if(mToggleStatusMoisture.equals("1")){
				tgMoisture.setChecked(true);
			} else if(mToggleStatusMoisture.equals("0")){
				tgMoisture.setChecked(false);
			}

			// When online, the loaded values are written locally with the synced flag.
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if(isInternetPresent) {
				DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
			}

		} catch (JSONException e) {
			Log.i("JSONException",e.getMessage().toString());
		}
	}
	/**
	 * Builds the command from the pending Change value of the tapped row only. Example: send icon
	 * 2 with the second toggle off gives mSendType "2", Change "0", and so mSMSa2Off. If no branch
	 * matches, the previous command is kept.
	 */
	private void sendStatus(){
		if(mSendType.equals("1")) {
			if (mToggleChangeStatusFlow.equals("1")) {
				mSendSocketData = mSMSa1On;
			} else if (mToggleChangeStatusFlow.equals("0")) {
				mSendSocketData = mSMSa1Off;
			}
		}
		if(mSendType.equals("2")) {
			if (mToggleChangeStatusHumidity.equals("1")) {
				mSendSocketData = mSMSa2On;
			} else if (mToggleChangeStatusHumidity.equals("0")) {
				mSendSocketData = mSMSa2Off;
			}
		}
		if(mSendType.equals("3")) {
			if (mToggleChangeStatusTemperature.equals("1")) {
				mSendSocketData = mSMSa3On;
			} else if (mToggleChangeStatusTemperature.equals("0")) {
				mSendSocketData = mSMSa3Off;
			}
		}
		if(mSendType.equals("4")) {
			if (mToggleChangeStatusMoisture.equals("1")) {
				mSendSocketData = mSMSa4On;
			} else if (mToggleChangeStatusMoisture.equals("0")) {
				mSendSocketData = mSMSa4Off;
			}
		}
		// Voice-call mode shows no dialog and sends no command; it only hands the SIM number to
		// CommonMethods.
		if(!mOperationMode.equals(getString(R.string.voicecall))) {
			if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				// The dialog is shown before branching. Both branches end in sendResponse, which
				// dismisses it.
				mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
				if (isInternetPresent) {
					new SendStatus().execute();
				} else {
					// Offline: the committed Status values of all four rows are stored with
					// mNotSync. The database result is then fed to callbackReturn as if it came
					// from the service, so it must parse as JSON with code and message.
					mSendData = getSendData(mTemplateType, mToggleStatusFlow, mToggleStatusHumidity, mToggleStatusTemperature, mToggleStatusMoisture);
					String result = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
					API_TYPE = API_SEND_STATUS;
					callbackReturn(result);
				}
			} else if (mOperationMode.equals(getActivity().getString(R.string.wap)) ||
					mOperationMode.equals(getActivity().getString(R.string.wps))) {
					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
					new SendSocketData().execute();
			}
		} else {
			mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
		}
	}
	/**
	 * Builds one row entry with toggleType and toggleStatus. If put fails, the error is logged and
	 * the partial object is returned.
	 */
	private static JSONObject getJsonObjectValue(String toggleType, String toggleStatus){
		StartApplication mStartApplication = new StartApplication();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(mStartApplication.toggleType, toggleType);
			jsonObject.put(mStartApplication.toggleStatus, toggleStatus);
		} catch (JSONException e) {
			Log.i("JSONException",e.getMessage().toString());
		}
		return jsonObject;
	}
	/**
	 * Toggle taps only update Change and send nothing. Send icons copy Change into Status for
	 * their own row before sending. Example: flip rows one and three, then tap send 1. Only row
	 * one is committed; row three's flip stays pending, and its old Status still goes into the
	 * payload, because getSendData writes all four rows.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_toggle_type1: {
			boolean checked = ((ToggleButton) v).isChecked();
			mOnOffStatus = true;
			if (checked) {
				tgFlow.setChecked(true);
				mToggleChangeStatusFlow = "1";
			} else {
				tgFlow.setChecked(false);
				mToggleChangeStatusFlow = "0";
			}
			break;
		}
		case R.id.img_toggle_type2: {
			boolean checked = ((ToggleButton) v).isChecked();
			mOnOffStatus = true;
			if (checked) {
				tgHumidity.setChecked(true);
				mToggleChangeStatusHumidity = "1";
			} else {
				tgHumidity.setChecked(false);
				mToggleChangeStatusHumidity = "0";
			}
			break;
		}
		case R.id.img_toggle_type3: {
			boolean checked = ((ToggleButton) v).isChecked();
			mOnOffStatus = true;
			if (checked) {
				tgTemperature.setChecked(true);
				mToggleChangeStatusTemperature = "1";
			} else {
				tgTemperature.setChecked(false);
				mToggleChangeStatusTemperature = "0";
			}
			break;
		}
		case R.id.img_toggle_type4: {
			boolean checked = ((ToggleButton) v).isChecked();
			mOnOffStatus = true;
			if (checked) {
				tgMoisture.setChecked(true);
				mToggleChangeStatusMoisture = "1";
			} else {
				tgMoisture.setChecked(false);
				mToggleChangeStatusMoisture = "0";
			}
			break;
		}
		case R.id.btn_cancel_type6:
			// Cancel finishes the host activity without saving pending changes.
			getActivity().finish();
			break;
		case R.id.send_time_type61:
			mToggleStatusFlow = mToggleChangeStatusFlow;
			mSendType = "1";
			sendStatus();
			break;
		case R.id.send_time_type62:
			mToggleStatusHumidity = mToggleChangeStatusHumidity;
			mSendType = "2";
			sendStatus();
			break;
		case R.id.send_time_type63:
			mToggleStatusTemperature = mToggleChangeStatusTemperature;
			mSendType = "3";
			sendStatus();
			break;
		case R.id.send_time_type64:
			mToggleStatusMoisture = mToggleChangeStatusMoisture;
			mSendType = "4";
			sendStatus();
			break;
		}
	}
	// call back methods from service connector
	@Override
	public void callbackReturn(String serviceContent) {

		// Responses arriving while API_TYPE holds another value are ignored.
		if (API_TYPE == API_SEND_STATUS) {
			sendResponse(serviceContent);
		}
	}
	/**
	 * onPreExecute runs on the UI thread and sets API_TYPE before the background request. The
	 * service result then arrives through the registered callback, not through onPostExecute.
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
			mSendData = getSendData(mTemplateType, mToggleStatusFlow, mToggleStatusHumidity, mToggleStatusTemperature, mToggleStatusMoisture);
			// Sends the full four-row payload together with the operation mode and the selected
			// command string.
			mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
			return null;
		}
	}

	private class SendSocketData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// The socket exchange runs off the UI thread. The reply is expected to be JSON with
			// code and message fields.
			return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject jsonObject= new JSONObject(result);
				int code = jsonObject.getInt(mStartApplication.code);
				// On 200 the controller's reply message becomes mReceivedData. The record is then
				// saved exactly as in SMS mode: through the service when online, or locally with
				// mNotSync.
				if(code == 200) {
					String mResponseMessage = jsonObject.getString(mStartApplication.message);
					mReceivedData = mResponseMessage;
					Log.i("AFTER RESPONSE", "\n" + mResponseMessage);

					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mSendData = getSendData(mTemplateType, mToggleStatusFlow, mToggleStatusHumidity, mToggleStatusTemperature, mToggleStatusMoisture);
						String result1 = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(result1);
					}
				} else {
					// sendResponse is not reached on this path, so the dialog is dismissed here
					// and the rows are reverted before the warning appears.
					mProgressDialog.dismiss();
					previousState();
					String mErrorMesaage = jsonObject.getString(mStartApplication.message);
					new AlertDialogView(getActivity(), getString(R.string.warning), mErrorMesaage).show();
				}
			} catch (JSONException e) {
				mProgressDialog.dismiss();
				previousState();
				new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
			}

		}
	}
	/**
	 * The dialog is dismissed first so that every outcome closes it. On code 200 a toast reports
	 * the tapped row's on or off choice, and the committed states become the new Defaults used by
	 * previousState.
	 */
	private void sendResponse(String serviceContent){
		mProgressDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject jsonObject= new JSONObject(serviceContent);
			int code = jsonObject.getInt(mStartApplication.code);
			String message = jsonObject.getString(mStartApplication.message);
			if(code == 200){
				if(mSendType.equals("1")) {
					if (mToggleChangeStatusFlow.equals("1")) {
						SendSms.sendToastSms(getActivity(), mMenuItem + " " + getString(R.string.on_sms_sent));
					} else if (mToggleChangeStatusFlow.equals("0")) {
						SendSms.sendToastSms(getActivity(), mMenuItem + " " + getString(R.string.off_sms_sent));
					}
				}
				if(mSendType.equals("2")) {
					if (mToggleChangeStatusHumidity.equals("1")) {
						SendSms.sendToastSms(getActivity(), mMenuItem + " " + getString(R.string.on_sms_sent));
					} else if (mToggleChangeStatusHumidity.equals("0")) {
						SendSms.sendToastSms(getActivity(), mMenuItem + " " + getString(R.string.off_sms_sent));
					}
				}
				if(mSendType.equals("3")) {
					if (mToggleChangeStatusTemperature.equals("1")) {
						SendSms.sendToastSms(getActivity(), mMenuItem + " " + getString(R.string.on_sms_sent));
					} else if (mToggleChangeStatusTemperature.equals("0")) {
						SendSms.sendToastSms(getActivity(), mMenuItem + " " + getString(R.string.off_sms_sent));
					}
				}
				if(mSendType.equals("4")) {
					if (mToggleChangeStatusMoisture.equals("1")) {
						SendSms.sendToastSms(getActivity(), mMenuItem + " " + getString(R.string.on_sms_sent));
					} else if (mToggleChangeStatusMoisture.equals("0")) {
						SendSms.sendToastSms(getActivity(), mMenuItem + " " + getString(R.string.off_sms_sent));
					}
				}
				mSendData = getSendData(mTemplateType, mToggleStatusFlow, mToggleStatusHumidity, mToggleStatusTemperature, mToggleStatusMoisture);
				mToggleDefaultStatusFlow = mToggleStatusFlow;
				mToggleDefaultStatusHumidity = mToggleStatusHumidity;
				mToggleDefaultStatusTemperature = mToggleStatusTemperature;
				mToggleDefaultStatusMoisture = mToggleStatusMoisture;
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				// This synced write runs only when online. The offline path has already stored the
				// record with mNotSync before reaching here.
				if(isInternetPresent) {
					DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
				}
			} else if(code== 502){
				previousState();
				new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
			} else {
				previousState();
				new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
			}
		} catch (JSONException e){
			// A reply that cannot be parsed also reverts all rows to their last confirmed states.
			previousState();
			new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage().toString()).show();
		}
	}


	/**
	 * Defaults are set in getViewData and after each successful send, so a failure reverts to the
	 * last confirmed states. Change values are left untouched.
	 */
	private void previousState(){
		mToggleStatusFlow = mToggleDefaultStatusFlow;
		mToggleStatusHumidity = mToggleDefaultStatusHumidity;
		mToggleStatusTemperature = mToggleDefaultStatusTemperature;
		mToggleStatusMoisture = mToggleDefaultStatusMoisture;
		if(mToggleStatusFlow.equals("1")){
			tgFlow.setChecked(true);
		} else if(mToggleStatusFlow.equals("0")){
			tgFlow.setChecked(false);
		}

		if(mToggleStatusHumidity.equals("1")){
			tgHumidity.setChecked(true);
		} else if(mToggleStatusHumidity.equals("0")){
			tgHumidity.setChecked(false);
		}
		if(mToggleStatusTemperature.equals("1")){
			tgTemperature.setChecked(true);
		} else if(mToggleStatusTemperature.equals("0")){
			tgTemperature.setChecked(false);
		}
		if(mToggleStatusMoisture.equals("1")){
			tgMoisture.setChecked(true);
		} else if(mToggleStatusMoisture.equals("0")){
			tgMoisture.setChecked(false);
		}
	}

	/**
	 * Builds {powerResetData: [four row entries], type: menuType}, using keys from
	 * StartApplication fields. Labels come from mFlow..mMoisture in row order, which matches the
	 * index order getViewData reads. Example: statuses "1","0","0","1" give four entries whose
	 * toggleStatus values are, in order, "1","0","0","1".
	 */
	private String getSendData(String menuType, String toggleStatusFlow, String toggleStatusHumidity, String toggleStatusTemperature, String toggleStatusMoisture){
		StartApplication mStartApplication = new StartApplication();
		JSONArray jarrayPowerResetting = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject json1ObjectValue = getJsonObjectValue(mFlow, toggleStatusFlow);
			JSONObject json2ObjectValue = getJsonObjectValue(mHumidity, toggleStatusHumidity);
			JSONObject json3ObjectValue = getJsonObjectValue(mTemperature, toggleStatusTemperature);
			JSONObject json4ObjectValue = getJsonObjectValue(mMoisture, toggleStatusMoisture);
			jarrayPowerResetting.put(json1ObjectValue);
			jarrayPowerResetting.put(json2ObjectValue);
			jarrayPowerResetting.put(json3ObjectValue);
			jarrayPowerResetting.put(json4ObjectValue);
			jsonObject.put(mStartApplication.powerResetData, jarrayPowerResetting);
			jsonObject.put(mStartApplication.type, menuType);
		} catch (JSONException e) {
			Log.i("JSONException", e.getMessage().toString());
		}
		return jsonObject.toString();
	}
}
