/*
 * Shows four on/off channels (flow, humidity, temperature, moisture) for one controller setting
 * and sends a command when a channel's send icon is tapped. Setup parses the fragment's "data"
 * argument into channel labels, on/off command strings and saved statuses. Each channel keeps
 * three status strings, "0" or "1": pending (set by its toggle), committed (copied from pending on
 * send) and default (last confirmed). A send goes out by voice call, by server request or local
 * database in SMS mode, or over a Wi-Fi socket first. Replies reach sendResponse, which on code
 * 200 promotes committed statuses to defaults and otherwise reverts the toggles to them.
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
 * Registers itself as the ServiceConnector's callback in getObjectCreation. The offline branches
 * also call callbackReturn directly with the database result, so both routes end in sendResponse.
 */
public class ViewType11 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack{
	
	/**
	 * Created by sendStatus only in SMS and Wi-Fi modes, before any path that can reach
	 * sendResponse or a socket failure, where it is dismissed. Voice call mode never creates it.
	 */
	ProgressDialog mProgressDialog;

	public final int API_SEND_STATUS =1;

	/**
	 * Within this class it is only ever set to API_SEND_STATUS, so callbackReturn forwards every
	 * result to sendResponse.
	 */
	public int API_TYPE = API_SEND_STATUS;
	
	TextView tvTextOne, tvTextTwo, tvTextThree, tvTextFour;

	@SuppressWarnings("deprecation")
	ToggleButton tgFlow, tgHumidity, tgTemperature, tgMoisture;
	
	ImageView  ivSendFlow, ivSendHumidity, ivSendTemperature, ivSendMoisture;

	Button btnCancel;

	Boolean mOnOffStatus = false;

	// Internet Connection Detector
	ConnectionDetector mConnectionDetector;
	Boolean isInternetPresent = false;

	//getset object
	StartApplication mStartApplication;

	//service object
	ServiceConnector mServiceConnector;

	CommonMethods mCommonMethods;

	/**
	 * Channel labels from the template's power reset array. They are shown in the four text views
	 * and written back as each entry's toggle type by getSendData.
	 */
	String mFlow = "", mHumidity = "" , mTemperature= "" , mMoisture = "";

	/**
	 * Committed statuses. sendStatus builds the command from these, and getSendData saves all four
	 * of them.
	 */
	String mToggleStatusFlow="0",mToggleStatusHumidity="0",mToggleStatusTemperature="0",mToggleStatusMoisture="0"; 
	/**
	 * Pending statuses, changed only by toggle clicks and copied into the committed value of one
	 * channel when its send icon is tapped.
	 */
	String mToggleChangeStatusFlow="0",mToggleChangeStatusHumidity="0",mToggleChangeStatusTemperature="0",mToggleChangeStatusMoisture="0";
	/**
	 * Default holds the values loaded from the stored send data, updated after each successful
	 * send; previousState puts these back after a failed send.
	 */
	String mToggleDefaultStatusFlow="0",mToggleDefaultStatusHumidity="0",mToggleDefaultStatusTemperature="0",mToggleDefaultStatusMoisture="0";

	/**
	 * Phone number passed to the voice call operation; it is empty when no preference is stored.
	 */
	String mControllerSimNumber = "";
	String mMenuItem ="", mReferenceId ="", mPowerResetData = "", mTemplateJson = "", mTemplateType ="" , mSmsFormat ="", mSendData ="", 
			mData = "", mSendType = "", mReceivedData= "";

	/**
	 * mSendSocketData holds the command text for the last send; SendStatus forwards it to the
	 * server and SendSocketData writes it to the socket.
	 */
	String  mUserID ="", mShareUserID ="", mControllerID = "", mOperationMode ="", mSendSocketData ="";
	
	SendSms smsObject; 
	
	//sms format
	String mSmsFlowOn = "", mSmsFlowOff = "", mSmsHumidityOn = "", mSmsHumidityOff = "", mSmsTempOn ="", mSmsTempOff ="", mSmsMoistureOn ="", mSmsMoistureOff ="";

	int mMenuSettingId = 0;
	/**
	 * Sync flags passed to DataBaseHelper.updateSetting: mSync after an online save, mNotSync when
	 * the row is stored while offline.
	 */
	int mSync = 0, mNotSync = 1;

	@Override
	public void onResume() {
		// The SMS helper is recreated on each resume because onPause stops the one in use.
		smsObject = new SendSms(getActivity());
		super.onResume();
	};
	
	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: widgets must exist before getViewData writes labels and toggle states,
		// and the helpers from getObjectCreation must exist before getIntentValues uses them.
		View rootView = inflater.inflate(R.layout.view_type_common_valve_scan, null);
		getWidgetConfiguration(rootView);
		getObjectCreation();
		getIntentValues();
		return rootView;
	}

	//get view configuration
	private void getWidgetConfiguration(View rootView) {
		tvTextOne = (TextView) rootView.findViewById(R.id.Serialnumber1);
		tvTextTwo = (TextView) rootView.findViewById(R.id.Serialnumber2);
		tvTextThree = (TextView) rootView.findViewById(R.id.Serialnumber3);
		tvTextFour = (TextView) rootView.findViewById(R.id.Serialnumber4);

		tgFlow = (ToggleButton) rootView.findViewById(R.id.img_toggle_type1);
		tgHumidity = (ToggleButton) rootView.findViewById(R.id.img_toggle_type2);
		tgTemperature = (ToggleButton) rootView.findViewById(R.id.img_toggle_type3);
		tgMoisture = (ToggleButton) rootView.findViewById(R.id.img_toggle_type4);

		ivSendFlow = (ImageView) rootView.findViewById(R.id.send_time_type61);
		ivSendHumidity = (ImageView) rootView.findViewById(R.id.send_time_type62);
		ivSendTemperature = (ImageView) rootView.findViewById(R.id.send_time_type63);
		ivSendMoisture = (ImageView) rootView.findViewById(R.id.send_time_type64);
		
		btnCancel = (Button) rootView.findViewById(R.id.btn_cancel_type6);

		// All nine clickable views share onClick, which switches on the view id.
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

	//get object creation
	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);	

		mConnectionDetector = new ConnectionDetector(getActivity());
		mStartApplication = new StartApplication();
		mCommonMethods = new CommonMethods();

		//checking for internet
		isInternetPresent = mConnectionDetector.isConnectingToInternet();
	}

	//get intent values
	private void getIntentValues() {
		// Missing preferences fall back to "0" for the ids, empty for the SIM number and "SMS" for
		// the operation mode.
		mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
		mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
		mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
		mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
		
		try {

			// A missing argument bundle or "data" string fails here and is only logged. The screen
			// then keeps empty labels and unchecked toggles.
			Bundle bundle = getArguments();
			mData = bundle.getString("data");

			getViewData(mData);
		} catch (Exception e) {
			Log.i("Exception", e.getMessage().toString());
		}
	}

	//get view data
	private void getViewData(String mData) {
		try {
			// Every key named by the StartApplication constants must be present. The first missing
			// key throws and skips the rest of the setup, including the toggle states.
			JSONObject mJsonObject = new JSONObject(mData);
			mReferenceId = mJsonObject.getString(mStartApplication.referenceId);
			mMenuItem = mJsonObject.getString(mStartApplication.menuItem);
			mMenuSettingId = mJsonObject.getInt(mStartApplication.menuSettingId);
			mTemplateJson = mJsonObject.getString(mStartApplication.templateJson);
			mSmsFormat = mJsonObject.getString(mStartApplication.smsFormat);
			mTemplateType = mJsonObject.getString(mStartApplication.templateType);
			mSendData =  mJsonObject.getString(mStartApplication.sendData);
			mReceivedData =  mJsonObject.getString(mStartApplication.receivedData);
			
			// The SMS format is itself a JSON string. Its eight fixed keys give, in pairs, the on
			// and off command prefix for each channel in flow, humidity, temperature, moisture
			// order.
			JSONObject mSmsJsonObject = new JSONObject(mSmsFormat);
			mSmsFlowOn = mSmsJsonObject.getString("PC1001");
			mSmsFlowOff = mSmsJsonObject.getString("PC1002");
			mSmsHumidityOn = mSmsJsonObject.getString("PC1003");
			mSmsHumidityOff = mSmsJsonObject.getString("PC1004");
			mSmsTempOn = mSmsJsonObject.getString("PC1005");
			mSmsTempOff = mSmsJsonObject.getString("PC1006");
			mSmsMoistureOn = mSmsJsonObject.getString("PC1007");
			mSmsMoistureOff = mSmsJsonObject.getString("PC1008");
			
			Log.d("mSmsHumidityOff", mSmsHumidityOff);
			
			JSONObject mTempJsonObject = new JSONObject(mTemplateJson);
			mPowerResetData = mTempJsonObject.getString(mStartApplication.powerResetData);
			// Positions 0 to 3 of this array are tied to flow, humidity, temperature and moisture.
			// An array with fewer than four entries throws and ends the setup.
			JSONArray mPowerResetArray = new JSONArray(mPowerResetData);
			mFlow = mPowerResetArray.getJSONObject(0).getString(mStartApplication.toggleType);
			mHumidity = mPowerResetArray.getJSONObject(1).getString(mStartApplication.toggleType);
			mTemperature = mPowerResetArray.getJSONObject(2).getString(mStartApplication.toggleType);
			mMoisture = mPowerResetArray.getJSONObject(3).getString(mStartApplication.toggleType);

			tvTextOne.setText(mFlow);
			tvTextTwo.setText(mHumidity);
			tvTextThree.setText(mTemperature);
			tvTextFour.setText(mMoisture);


			// Empty send data leaves every status at "0" (all toggles off). Otherwise the saved
			// array is read at the same four positions, and each value seeds the default,
			// committed and pending fields alike.
			if(mSendData.equals("")){

			}
			else {
				mPowerResetData = new JSONObject(mSendData).getString(mStartApplication.powerResetData);
				JSONArray mTempArray = new JSONArray(mPowerResetData);
				mToggleDefaultStatusFlow = mTempArray.getJSONObject(0).getString(mStartApplication.toggleStatus);
				mToggleStatusFlow = mToggleDefaultStatusFlow;
				mToggleChangeStatusFlow = mToggleDefaultStatusFlow;

				mToggleDefaultStatusHumidity = mTempArray.getJSONObject(1).getString(mStartApplication.toggleStatus);
				mToggleStatusHumidity = mToggleDefaultStatusHumidity;
				mToggleChangeStatusHumidity = mToggleDefaultStatusHumidity;

				mToggleDefaultStatusTemperature = mTempArray.getJSONObject(2).getString(mStartApplication.toggleStatus);
				mToggleStatusTemperature = mToggleDefaultStatusTemperature;
				mToggleChangeStatusTemperature = mToggleDefaultStatusTemperature;

				mToggleDefaultStatusMoisture = mTempArray.getJSONObject(3).getString(mStartApplication.toggleStatus);
				mToggleStatusMoisture = mToggleDefaultStatusMoisture;
				mToggleChangeStatusMoisture = mToggleDefaultStatusMoisture;
			}
			// Only "1" and "0" change a toggle. Any other saved value leaves it in its layout
			// state.
			if(mToggleStatusFlow.equals("1")){
				tgFlow.setChecked(true);
			}else if(mToggleStatusFlow.equals("0")){
				tgFlow.setChecked(false);
			}
			if(mToggleStatusHumidity.equals("1")){
				tgHumidity.setChecked(true);
			}else if(mToggleStatusHumidity.equals("0")){
				tgHumidity.setChecked(false);
			}
			if(mToggleStatusTemperature.equals("1")){
				tgTemperature.setChecked(true);
			}else if(mToggleStatusTemperature.equals("0")){
				tgTemperature.setChecked(false);
			}
			if(mToggleStatusMoisture.equals("1")){
				tgMoisture.setChecked(true);
			}else if(mToggleStatusMoisture.equals("0")){
				tgMoisture.setChecked(false);
			}
			
			
			// When online, the loaded values are written back to the local row with the synced
			// flag.
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			//update into sqlite database
			if (isInternetPresent) {
				DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
			}
		} catch (JSONException e) {
			Log.i("JSONException", e.getMessage().toString());
		}
	}

	//send status
	private void sendStatus() {
		// The stored program id is appended to the channel's command prefix. For example, prefix
		// "ABC" and id "7" give "ABC7"; with no stored id, the prefix is sent alone.
		String mProgramId  = PreferenceConnector.readString(getActivity(), "programId", "");
		//socket data connection
		if(mSendType.equals("1")) {
			if (mToggleStatusFlow.equals("1")) {
				mSendSocketData = mSmsFlowOn+mProgramId;
			} else if (mToggleStatusFlow.equals("0")) {
				mSendSocketData = mSmsFlowOff+mProgramId;
			}
		}
		else if(mSendType.equals("2")) {
			if (mToggleStatusHumidity.equals("1")) {
				mSendSocketData = mSmsHumidityOn+mProgramId;
			} else if (mToggleStatusHumidity.equals("0")) {
				mSendSocketData = mSmsHumidityOff+mProgramId;
			}
		}
		else if(mSendType.equals("3")) {
			if (mToggleStatusTemperature.equals("1")) {
				mSendSocketData = mSmsTempOn+mProgramId;
			} else if (mToggleStatusTemperature.equals("0")) {
				mSendSocketData = mSmsTempOff+mProgramId;
			}
		}
		else if(mSendType.equals("4")) {
			if (mToggleStatusMoisture.equals("1")) {
				mSendSocketData = mSmsMoistureOn+mProgramId;
			} else if (mToggleStatusMoisture.equals("0")) {
				mSendSocketData = mSmsMoistureOff+mProgramId;
			}
		}
		// The operation mode is compared against string resources. Voice call mode only starts the
		// call, with no progress dialog and no status update; a mode matching none of the branches
		// sends nothing.
		if(mOperationMode.equals(getString(R.string.voicecall))) {
			mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
		}
		else if(mOperationMode.equals(getActivity().getString(R.string.sms))) {
			isInternetPresent = mConnectionDetector.isConnectingToInternet();

			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

			if(isInternetPresent) {
				// Online SMS mode: the background task saves all four committed statuses to the
				// server together with the command.
				new SendStatus().execute();
			} else {
				// Offline: the statuses are saved locally as not synced, and the database result
				// is parsed by sendResponse exactly as a server reply would be.
				API_TYPE = API_SEND_STATUS;

				mSendData  = getSendData(mTemplateType, mToggleStatusFlow, mToggleStatusHumidity, mToggleStatusTemperature, mToggleStatusMoisture);

				String result = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, 
						mSmsFormat, mNotSync);
				callbackReturn(result);
			}
		}
		else if(mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))) {
			isInternetPresent = mConnectionDetector.isConnectingToInternet();

			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
			new SendSocketData().execute();
		}
	}

	//handle clicks
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// A toggle click only records a pending value; nothing is sent until the matching send
		// icon is tapped. setChecked repeats the state the click has already set.
		case R.id.img_toggle_type1:
			boolean result1 = ((ToggleButton) v).isChecked();
			mOnOffStatus = true;
			if (result1) {
				tgFlow.setChecked(true);
				mToggleChangeStatusFlow = "1";
			} else {
				tgFlow.setChecked(false);
				mToggleChangeStatusFlow = "0";
			}
			break;
		case R.id.img_toggle_type2:
			boolean result2 = ((ToggleButton) v).isChecked();
			mOnOffStatus = true;
			if (result2) {
				tgHumidity.setChecked(true);
				mToggleChangeStatusHumidity = "1";
			} else {
				tgHumidity.setChecked(false);
				mToggleChangeStatusHumidity = "0";
			}
			break;
		case R.id.img_toggle_type3:
			boolean result3 = ((ToggleButton) v).isChecked();
			mOnOffStatus = true;
			if (result3) {
				tgTemperature.setChecked(true);
				mToggleChangeStatusTemperature = "1";
			} else {
				tgTemperature.setChecked(false);
				mToggleChangeStatusTemperature = "0";
			}
			break;
		case R.id.img_toggle_type4:
			boolean result4 = ((ToggleButton) v).isChecked();
			mOnOffStatus = true;
			if (result4) {
				tgMoisture.setChecked(true);
				mToggleChangeStatusMoisture = "1";
			} else {
				tgMoisture.setChecked(false);
				mToggleChangeStatusMoisture = "0";
			}
			break;
		// Commits the pending value for this channel only, then marks which channel sendStatus
		// should build a command for.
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
		case R.id.btn_cancel_type6:
			// Closes the hosting activity without sending any pending change.
			getActivity().finish();
			break;

		default:
			break;

		}
	}

	//callback return from service connector
	@Override
	public void callbackReturn(String getResult) {
		if(API_TYPE == API_SEND_STATUS){
			sendResponse(getResult);
		}
	}

	//get send response
	private void sendResponse(String getResult) {
		// Dismissed before parsing, so the dialog closes on success and on every failure branch
		// alike.
		mProgressDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject mJsonObject = new JSONObject(getResult);
			int mCode = mJsonObject.getInt(mStartApplication.code);
			String mMessage = mJsonObject.getString(mStartApplication.message);

			// The toast reads "P" plus the program id, " - ", the menu item, then the on or off
			// text. For example, id "2" and menu item "Valve" give "P2 - Valve" followed by that
			// text. The choice comes from the sent channel's pending value, which equals its
			// just-committed one.
			if (mCode == 200){
				String mProgramId  = PreferenceConnector.readString(getActivity(), "programId", "");
				if(mSendType.equals("1")) {
					if (mToggleChangeStatusFlow.equals("1")) {
						SendSms.sendToastSms(getActivity(), "P"+mProgramId+" - "+mMenuItem+getString(R.string.on_sms_sent));
					} else if (mToggleChangeStatusFlow.equals("0")) {
						SendSms.sendToastSms(getActivity(), "P"+mProgramId+" - "+mMenuItem+getString(R.string.off_sms_sent));
					}
				}
				if(mSendType.equals("2")) {
					if (mToggleChangeStatusHumidity.equals("1")) {
						SendSms.sendToastSms(getActivity(), "P"+mProgramId+" - "+mMenuItem+getString(R.string.on_sms_sent));
					} else if (mToggleChangeStatusHumidity.equals("0")) {
						SendSms.sendToastSms(getActivity(), "P"+mProgramId+" - "+mMenuItem+getString(R.string.off_sms_sent));
					}
				}
				if(mSendType.equals("3")) {
					if (mToggleChangeStatusTemperature.equals("1")) {
						SendSms.sendToastSms(getActivity(), "P"+mProgramId+" - "+mMenuItem+getString(R.string.on_sms_sent));
					} else if (mToggleChangeStatusTemperature.equals("0")) {
						SendSms.sendToastSms(getActivity(), "P"+mProgramId+" - "+mMenuItem+getString(R.string.off_sms_sent));
					}
				}
				if(mSendType.equals("4")) {
					if (mToggleChangeStatusMoisture.equals("1")) {
						SendSms.sendToastSms(getActivity(), "P"+mProgramId+" - "+mMenuItem+getString(R.string.on_sms_sent));
					} else if (mToggleChangeStatusMoisture.equals("0")) {
						SendSms.sendToastSms(getActivity(), "P"+mProgramId+" - "+mMenuItem+getString(R.string.off_sms_sent));
					}
				}
				
				// Send data is rebuilt from all four committed statuses. The defaults then catch
				// up, so a later failed send reverts to this confirmed state.
				mSendData = getSendData(mTemplateType, mToggleStatusFlow, mToggleStatusHumidity, mToggleStatusTemperature, mToggleStatusMoisture);
				mToggleDefaultStatusFlow = mToggleStatusFlow;
				mToggleDefaultStatusHumidity = mToggleStatusHumidity;
				mToggleDefaultStatusTemperature = mToggleStatusTemperature;
				mToggleDefaultStatusMoisture = mToggleStatusMoisture;
				
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				//update into sqlite database
				if (isInternetPresent) {
					DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
				}
				
			} 
			else if (mCode == 502){
				// Reverts every channel, not just the one sent, to the last successfully sent values.
				previousState();
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			} else {
				// Any code other than 200 or 502 is handled the same way: the toggles revert and
				// the server's message is shown.
				previousState();
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			}

		} catch (JSONException e) {
			// A reply without a readable code or message also reverts the toggles and shows the
			// parser's error text.
			previousState();
			new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage().toString()).show();
		}
	}

	// previous state
	private void previousState() {
		// Restores all four committed statuses from the defaults and re-syncs the toggles. Pending
		// values are left unchanged, so a later send re-commits whatever the toggle last recorded.
		mToggleStatusFlow = mToggleDefaultStatusFlow;
		mToggleStatusHumidity = mToggleDefaultStatusHumidity;
		mToggleStatusTemperature = mToggleDefaultStatusTemperature;
		mToggleStatusMoisture = mToggleDefaultStatusMoisture;

		if(mToggleStatusFlow.equals("1")){
			tgFlow.setChecked(true);
		}else if(mToggleStatusFlow.equals("0")){
			tgFlow.setChecked(false);
		}
		if(mToggleStatusHumidity.equals("1")){
			tgHumidity.setChecked(true);
		}else if(mToggleStatusHumidity.equals("0")){
			tgHumidity.setChecked(false);
		}
		if(mToggleStatusTemperature.equals("1")){
			tgTemperature.setChecked(true);
		}else if(mToggleStatusTemperature.equals("0")){
			tgTemperature.setChecked(false);
		}
		if(mToggleStatusMoisture.equals("1")){
			tgMoisture.setChecked(true);
		}else if(mToggleStatusMoisture.equals("0")){
			tgMoisture.setChecked(false);
		}

	}

	/**
	 * Produces an object whose power reset key holds an array of four entries, each with a label
	 * and a status, in the same flow, humidity, temperature, moisture order that getViewData reads
	 * back; the type key carries the template type. If a put fails, it returns whatever was built
	 * so far.
	 */
	private String getSendData(String mType, String mFlowStatus, String mHumidityStatus, String mTemperatureStatus, String mMoistureStatus) {
		StartApplication mStartApplication = new StartApplication();
		JSONArray mJsonArray = new JSONArray();
		JSONObject mJsonObject = new JSONObject();

		try {
			JSONObject mFlowObject = getJsonObjectValue(mFlow, mFlowStatus);
			JSONObject mHumidityObject = getJsonObjectValue(mHumidity, mHumidityStatus);
			JSONObject mTemperatureObject = getJsonObjectValue(mTemperature, mTemperatureStatus);
			JSONObject mMoistureObject = getJsonObjectValue(mMoisture, mMoistureStatus);

			mJsonArray.put(mFlowObject);
			mJsonArray.put(mHumidityObject);
			mJsonArray.put(mTemperatureObject);
			mJsonArray.put(mMoistureObject);


			mJsonObject.put(mStartApplication.powerResetData, mJsonArray);
			mJsonObject.put(mStartApplication.type, mType);

		} catch (JSONException e) {
			Log.i("JSONException", e.getMessage().toString());
		}
		return mJsonObject.toString();
	}

	//get json object
	private static JSONObject getJsonObjectValue(String mType, String mTypeValue) {
		StartApplication mStartApplication = new StartApplication();
		JSONObject mJsonObject = new JSONObject();

		try {

			mJsonObject.put(mStartApplication.toggleType, mType);
			mJsonObject.put(mStartApplication.toggleStatus, mTypeValue);

		} catch (JSONException e) {
			Log.i("JSONException", e.getMessage().toString());
		}
		return mJsonObject;
	}

	//send status
	private class SendStatus extends AsyncTask <String, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the background work, so the result is routed to
			// sendResponse.
			API_TYPE = API_SEND_STATUS;
		}

		@Override
		protected Void doInBackground(String... params) {

			// Send data is recomputed from the committed statuses on the worker thread,
			// immediately before the server call.
			mSendData  = getSendData(mTemplateType, mToggleStatusFlow, mToggleStatusHumidity, mToggleStatusTemperature, mToggleStatusMoisture);

			// The server result is not returned here; this task has no onPostExecute.
			mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
			return null;
		}
	}
	
	//send socket data externally
	private class SendSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// The socket exchange with the command runs off the main thread; its string result
			// goes to onPostExecute.
			String result = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject jsonObject = new JSONObject(result);

				int mCode = jsonObject.getInt(mStartApplication.code);
				
				// On code 200, the socket's message becomes the received data saved with the
				// settings. The same online or offline split as SMS mode then follows.
				if(mCode == 200) {

					String Status = jsonObject.getString(mStartApplication.message);

					mReceivedData = Status;

					Log.i("AFTER RESPONSE", "\n"+Status);

					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if(isInternetPresent) {
						new SendStatus().execute();
					} else {
						API_TYPE = API_SEND_STATUS;

						mSendData  = getSendData(mTemplateType, mToggleStatusFlow, mToggleStatusHumidity, mToggleStatusTemperature, mToggleStatusMoisture);

						String result1 = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, 
								mSmsFormat, mNotSync);
						callbackReturn(result1);
					}
				} else {
					// A non-200 socket reply only dismisses the dialog and shows the message.
					// Unlike sendResponse, it does not revert the committed statuses or toggles.
					mProgressDialog.dismiss();
					String mMessage = jsonObject.getString(mStartApplication.message);

					new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
				}
			} catch (JSONException e) {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
			}
		}
	}
}
