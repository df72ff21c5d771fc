/*
 * Drives a form that edits a controller's network settings and sends one setting at a time to it.
 * The "data" argument JSON fills the form and supplies the code prefix for each setting. Each send
 * stores a code-plus-value string in mSendSocketData and a JSON snapshot of all current values,
 * built by getSendData. When the device is online, SendStatus posts both to the web service. When
 * it is offline, the snapshot is written locally with the not-synced flag. Either way the reply
 * reaches callbackReturn and then sendResponse, which closes the progress dialog. A "GET_IP"
 * request also polls the shared preferences "smsReceived" and "smsBody" every 2 seconds, for up to
 * 60 tries, for the controller's reply.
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
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is both the click listener for every send icon and the callback that
 * getObjectCreation registers with ServiceConnector. Server replies and the offline database
 * result both come back through callbackReturn.
 */
public class ViewTypeWIFIConfiguration extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

	//Layout View Elements
	EditText etWLANSSID, etWLANPassword, etTCPIP, etTCPPORT, etMyWIFISSID, etMyWIFIPassword, etAPNName, etWLANIP, etWLANPort,
	etMyWIFIIP, etMyWIFIPort;
	TextView tvResponseMessage;
	ImageView ivWLANSendSSID, ivWLANSendPassword, ivWLANSendIp, ivWLANSendPortNumber,
	ivTCPSendIp, ivTCPSendPort, ivMyWifiSendSSID, ivMyWifiSendPassword, ivMyWifiSendIp, ivMyWifiSendPortNumber,
	ivAPNSend;
	Button btnGetIp, btnCancel;
	LinearLayout llMsgView;

	//Intent Values	
	String mUserID = "", mShareUserID = "", mControllerID ="", mSmsState = "", mControllerSimNumber = "", mData = "", mReceivedData = "";

	//Local variable
	String mWLANSSID = "", mWLANPassword = "", mTCPIP = "", mTCPPORT = "", mMyWIFISSID = "", mMyWIFIPassword = "",
			mAPNName = "", mWLANIP = "", mWLANPort = "", mMyWIFIIP = "", mMyWIFIPort = "";
	/**
	 * Copies of the values loaded from the argument, so changePrevStatus can put the form back to
	 * the loaded state.
	 */
	String mPrevWLANSSID = "", mPrevWLANPassword = "", mPrevTCPIP = "", mPrevTCPPORT = "", mPrevMyWIFISSID = "", mPrevMyWIFIPassword = "",
			mPrevAPNName = "", mPrevWLANIP = "", mPrevWLANPort = "", mPrevMyWIFIIP = "", mPrevMyWIFIPort = "";
	/**
	 * mMenuSettingId comes from the argument JSON. mTryAttempt counts poll rounds;
	 * sendToController resets it to 0 and CheckSMSReceived stops at 60.
	 */
	int mMenuSettingId = 0, mTryAttempt = 0;
	String mWLANSSIDType = "", mWLANPasswordType = "", mTCPIPType = "", mTCPPORTType = "", mMyWIFISSIDType = "", mMyWIFIPasswordType = "",
			mAPNNameType = "", mWLANIPType = "", mWLANPortType = "", mMyWIFIIPType = "", mMyWIFIPORTType = "";

	//Sms Code
	String mSmsCodeWLANSSID = "", mSmsCodeWLANPassword = "", mSmsCodeWLANIP = "", mSmsCodeWLANPORT = "",
			mSmsCodeTCPIP = "", mSmsCodeTCPPORT = "", mSmsCodeMyWIFISSID = "", mSmsCodeMyWIFIPassword = "", mSmsCodeMyWIFIIP = "",
			mSmsCodeMyWIFIPORT = "", mSendSocketData = "", mSmsCodeViewMyIP = "", mSmsCodeAPNName = "";

	//Instance
	ServiceConnector mServiceConnector;
	ConnectionDetector mConnectionDetector;
	StartApplication mStartApplication;
	CommonMethods mCommonMethods;
	ProgressDialog mProgressDialog;
	SendSms smsObject;
	InputMethodManager mInputMethodManager;
	public final int API_SEND_STATUS = 1;
	/**
	 * callbackReturn hands a reply to sendResponse only while this equals API_SEND_STATUS. Each
	 * send path sets it to that value before a reply can arrive.
	 */
	public int API_TYPE = API_SEND_STATUS;
	Boolean isInternetPresent = false;
	/**
	 * The handler is created with the fragment, so it is bound to the thread that builds the
	 * fragment. mPollRunnable keeps the pending poll so onPause can remove it and onResume can
	 * post it again.
	 */
	Handler mPollHandler = new Handler();
	Runnable mPollRunnable;

	//JSON Initialization
	String mTemplateJson = "", mMenuItem = "", mTemplateType = "", mType = "", mSendData = "", mSmsFormat= "";

	//SendStatus Variable
	String mSendType = "", mReferenceId = "", mOperationMode = "";
	/**
	 * Sync flags passed to DataBaseHelper.updateSetting: mSync (0) when the setting is written
	 * while online, mNotSync (1) when it is written offline.
	 */
	int mSync =0, mNotSync =1, smsNo = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so the root layout parameters are not resolved against
		// container.
		View mView = inflater.inflate(R.layout.view_type_wifi_configuration, null);
		/*************************************************************************************************
		 * 					Method to fetch setting layout widget configuration which is written down below
		 **************************************************************************************************/
		getWidgetConfiguration(mView);
		/*************************************************************************************************
		 * 					Method to fetch setting layout object creation which is written down below
		 **************************************************************************************************/
		getObjectCreation();
		/*************************************************************************************************
		 * 					Method to fetch setting activity intent value which is written down below
		 **************************************************************************************************/
		getIntentValues();
		// The three setup calls run in the order widgets, helper objects, arguments, because
		// getViewData writes into the EditTexts and uses mStartApplication and
		// mConnectionDetector.
		return mView;
	}

	/*************************************************************************************************
	 * 					Method to fetch activity widget configuration 
	 ***********************************************************************************************/
	private void getWidgetConfiguration(View mView){
		// Linear Layout
		llMsgView = (LinearLayout) mView.findViewById(R.id.ll_bottom_msg_view);
		//EditText
		etWLANSSID = (EditText) mView.findViewById(R.id.et_wln_ssid);
		etWLANPassword = (EditText) mView.findViewById(R.id.et_wln_pwd);
		etWLANIP = (EditText) mView.findViewById(R.id.et_wln_ip);
		etWLANPort = (EditText) mView.findViewById(R.id.et_wln_port);
		etTCPIP = (EditText) mView.findViewById(R.id.et_tcp_ip);
		etTCPPORT = (EditText) mView.findViewById(R.id.et_tcp_port);
		etMyWIFISSID = (EditText) mView.findViewById(R.id.et_my_wifi_ssid);
		etMyWIFIPassword = (EditText) mView.findViewById(R.id.et_my_wifi_pwd);
		etMyWIFIIP = (EditText) mView.findViewById(R.id.et_my_wifi_ip);
		etMyWIFIPort = (EditText) mView.findViewById(R.id.et_my_wifi_port);
		etAPNName = (EditText) mView.findViewById(R.id.et_apn_name);
		//TextView
		tvResponseMessage = (TextView) mView.findViewById(R.id.tv_messgae);
		//ImageView
		ivWLANSendSSID = (ImageView)mView.findViewById(R.id.iv_wln_send_ssid);
		ivWLANSendPassword = (ImageView)mView.findViewById(R.id.iv_wln_send_password);
		ivWLANSendIp = (ImageView)mView.findViewById(R.id.iv_wln_send_ip);
		ivWLANSendPortNumber = (ImageView)mView.findViewById(R.id.iv_wln_send_port_number);
		ivTCPSendIp = (ImageView)mView.findViewById(R.id.iv_tcp_send_ip);
		ivTCPSendPort = (ImageView)mView.findViewById(R.id.iv_tcp_send_port);
		ivMyWifiSendSSID = (ImageView)mView.findViewById(R.id.iv_my_wifi_send_ssid);
		ivMyWifiSendPassword = (ImageView)mView.findViewById(R.id.iv_my_wifi_send_password);
		ivMyWifiSendIp = (ImageView)mView.findViewById(R.id.iv_my_wifi_send_ip);
		ivMyWifiSendPortNumber = (ImageView)mView.findViewById(R.id.iv_my_wifi_send_port_number);
		ivAPNSend = (ImageView)mView.findViewById(R.id.iv_apn_name_send);
		//Button
		btnGetIp = (Button)mView.findViewById(R.id.btn_get_ip);
		btnCancel = (Button)mView.findViewById(R.id.btn_cancel);
		//Listener
		ivWLANSendSSID.setOnClickListener(this);
		// Every send icon and both buttons share the single onClick below, which tells them apart
		// by view id.
		ivWLANSendPassword.setOnClickListener(this);
		ivWLANSendIp.setOnClickListener(this);
		ivWLANSendPortNumber.setOnClickListener(this);
		ivTCPSendIp.setOnClickListener(this);
		ivTCPSendPort.setOnClickListener(this);
		ivMyWifiSendSSID.setOnClickListener(this);
		ivMyWifiSendPassword.setOnClickListener(this);
		ivMyWifiSendIp.setOnClickListener(this);
		ivMyWifiSendPortNumber.setOnClickListener(this);
		ivAPNSend.setOnClickListener(this);
		btnGetIp.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		//Initial State
		llMsgView.setVisibility(View.GONE);
	}

	/*************************************************************************************************
	 * 					Method to create the object for the classes used in this activity
	 ***********************************************************************************************/
	private void getObjectCreation(){

		//Service Connector Objects
		mServiceConnector = new ServiceConnector();
		// Must be registered before any SendStatus runs, or the service reply would have no
		// receiver.
		mServiceConnector.registerCallback(this);

		//Internet Connection Objects
		mConnectionDetector = new ConnectionDetector(getActivity());

		//Key names Object
		mStartApplication = new StartApplication();

		//Common Methods Object
		mCommonMethods = new CommonMethods();

		//Keyboard Controller
		mInputMethodManager =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		// Defaults to "SMS" when no mode is stored. The value is passed unchanged to the server by
		// SendStatus.
		mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");

	}

	/*************************************************************************************************
	 * 					Method to get the intent value from the previous activity
	 ***********************************************************************************************/
	private void getIntentValues(){
		// Identifiers default to "0" and the SIM number to an empty string when the preferences
		// hold nothing.
		mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
		mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
		mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
		try{
			// A missing arguments bundle or "data" entry throws inside this try and is only
			// logged. The form then stays blank and every SMS code stays an empty string.
			mData = getArguments().getString("data");
			getViewData(mData);        
		}catch(Exception e){
			//Exception
			Log.i("Exception", e.getMessage());
		}

	}

	/*************************************************************************************************
	 * 					Method to get view data from the intent value
	 ***********************************************************************************************/
	private void getViewData(String mData){
		try{
			// Each getInt or getString below throws JSONException on a missing key, which skips
			// every later line, including the form fill and the database update.
			JSONObject mJsonObject = new JSONObject(mData);
			mMenuSettingId = mJsonObject.getInt(mStartApplication.menuSettingId);
			mReferenceId = mJsonObject.getString(mStartApplication.referenceId);
			mMenuItem = mJsonObject.getString(mStartApplication.menuItem);
			mSmsFormat = mJsonObject.getString(mStartApplication.smsFormat);
			mReceivedData = mJsonObject.getString(mStartApplication.receivedData);
			mTemplateJson = mJsonObject.getString(mStartApplication.templateJson);
			mTemplateType = mJsonObject.getString(mStartApplication.templateType);
			mSendData = mJsonObject.getString(mStartApplication.sendData);
			// The SMS format is a JSON string of its own. Each of its twelve keys gives the prefix
			// put before one field's value. For example, a prefix "P" and SSID "home" send
			// "Phome".
			JSONObject mSmsFormatObject = new JSONObject(mSmsFormat);
			mSmsCodeWLANSSID = mSmsFormatObject.getString("WIFI001");
			mSmsCodeWLANPassword = mSmsFormatObject.getString("WIFI002");
			mSmsCodeTCPIP = mSmsFormatObject.getString("WIFI003");
			mSmsCodeTCPPORT = mSmsFormatObject.getString("WIFI004");
			mSmsCodeMyWIFISSID = mSmsFormatObject.getString("WIFI005");
			mSmsCodeMyWIFIPassword = mSmsFormatObject.getString("WIFI006");
			mSmsCodeAPNName = mSmsFormatObject.getString("WIFI007");
			mSmsCodeViewMyIP = mSmsFormatObject.getString("WIFI008");
			mSmsCodeWLANIP = mSmsFormatObject.getString("WIFI009");
			mSmsCodeWLANPORT = mSmsFormatObject.getString("WIFI010");
			mSmsCodeMyWIFIIP = mSmsFormatObject.getString("WIFI011");
			mSmsCodeMyWIFIPORT = mSmsFormatObject.getString("WIFI012");

			// An empty send-data string leaves every field and current value blank.
			if(!mSendData.equals("")){
				llMsgView.setVisibility(View.GONE);
				JSONObject mDataObject = new JSONObject(mSendData);
				// The configuration is read as text and parsed again as an array. Only its first
				// object is used, and an empty array throws JSONException here.
				String mWiFiConfiguration = mDataObject.getString(mStartApplication.wifiConfiguration);
				JSONArray wifiConfigArray = new JSONArray(mWiFiConfiguration);

				// Each field gets a previous copy, a current copy and its EditText. The current
				// copies feed getSendData, so sending one field still reports the others with
				// their loaded values.
				mPrevWLANSSID = wifiConfigArray.getJSONObject(0).getString(mStartApplication.wapSSID);
				mWLANSSID = mPrevWLANSSID;
				etWLANSSID.setText(mPrevWLANSSID);
				mPrevWLANPassword = wifiConfigArray.getJSONObject(0).getString(mStartApplication.wapPASS);
				mWLANPassword = mPrevWLANPassword;
				etWLANPassword.setText(mPrevWLANPassword);
				mPrevWLANIP = wifiConfigArray.getJSONObject(0).getString(mStartApplication.wapIP);
				mWLANIP = mPrevWLANIP;
				etWLANIP.setText(mPrevWLANIP);
				mPrevWLANPort = wifiConfigArray.getJSONObject(0).getString(mStartApplication.wapPORT);
				mWLANPort = mPrevWLANPort;
				etWLANPort.setText(mPrevWLANPort);
				mPrevTCPIP = wifiConfigArray.getJSONObject(0).getString(mStartApplication.tcpIP);
				mTCPIP = mPrevTCPIP;
				etTCPIP.setText(mPrevTCPIP);
				mPrevTCPPORT = wifiConfigArray.getJSONObject(0).getString(mStartApplication.tcpPORT);
				mTCPPORT = mPrevTCPPORT;
				etTCPPORT.setText(mPrevTCPPORT);
				mPrevMyWIFISSID = wifiConfigArray.getJSONObject(0).getString(mStartApplication.wpsSSID);
				mMyWIFISSID = mPrevMyWIFISSID;
				etMyWIFISSID.setText(mPrevMyWIFISSID);
				mPrevMyWIFIPassword = wifiConfigArray.getJSONObject(0).getString(mStartApplication.wpsPASS);
				mMyWIFIPassword = mPrevMyWIFIPassword;
				etMyWIFIPassword.setText(mPrevMyWIFIPassword);
				mPrevMyWIFIIP = wifiConfigArray.getJSONObject(0).getString(mStartApplication.wpsIP);
				mMyWIFIIP = mPrevMyWIFIIP;
				etMyWIFIIP.setText(mPrevMyWIFIIP);
				mPrevMyWIFIPort = wifiConfigArray.getJSONObject(0).getString(mStartApplication.wpsPORT);
				mMyWIFIPort = mPrevMyWIFIPort;
				etMyWIFIPort.setText(mPrevMyWIFIPort);
				mPrevAPNName = wifiConfigArray.getJSONObject(0).getString(mStartApplication.apnName);
				mAPNName = mPrevAPNName;
				etAPNName.setText(mPrevAPNName);

			}			
			// Only when online is the loaded setting written back with the synced flag; offline,
			// nothing is stored at this point.
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if(isInternetPresent) DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
					mSendData, mReceivedData, mSmsFormat, mSync);
		}catch(JSONException jsonException){
			//JSONException
			Log.i("Exception", jsonException.getMessage());
		}
	}

	@Override
	public void onResume() {
		// A new SendSms is created on every resume, so onPause always has one to stop.
		smsObject = new SendSms(getActivity());
		// Re-posts a poll that onPause removed, with the same 2000 ms delay the poll loop uses.
		if(mPollRunnable != null) mPollHandler.postDelayed(mPollRunnable, 2000);
		super.onResume();
	}

	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		// Removing the pending poll stops the 2-second loop while paused. The runnable stays in
		// mPollRunnable, so onResume can restart it.
		if(mPollRunnable != null) mPollHandler.removeCallbacks(mPollRunnable);
		super.onPause();
	}

	@Override
	public void onClick(View mView) {
		switch (mView.getId()) {
		case R.id.iv_wln_send_ssid:
			hideSoftInput(mView);
			// An empty field shows a warning and sends nothing. The test uses the untrimmed text,
			// so a field of only spaces passes; the stored value is trimmed, but the socket data
			// keeps the raw text.
			if(etWLANSSID.getText().toString().equals("")){
				//New Alert Dialog
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();;
			}else{
				// Clears the preference slots that CheckSMSReceived reads, so an older reply
				// cannot be taken as the answer to this send.
				PreferenceConnector.writeBoolean(getActivity(), "smsReceived" , false);
				PreferenceConnector.writeString(getActivity(), "smsBody", "");
				// The dialog is closed in sendResponse, or by the poll's timeout or failure
				// branches.
				mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
				mWLANSSID = etWLANSSID.getText().toString().trim();
				// The send type later picks the toast in sendResponse and decides whether
				// sendToController polls.
				mSendType = "WLN";
				// The socket data is the field's prefix from the SMS format followed by the field
				// text.
				mSendSocketData = mSmsCodeWLANSSID+etWLANSSID.getText().toString();
				sendToController();
			}
			break;
		case R.id.iv_wln_send_password:
			hideSoftInput(mView);
			if(etWLANPassword.getText().toString().equals("")){
				//New Alert Dialog
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();;
			}else{
				PreferenceConnector.writeBoolean(getActivity(), "smsReceived" , false);
				PreferenceConnector.writeString(getActivity(), "smsBody", "");
				mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
				mWLANPassword = etWLANPassword.getText().toString().trim();
				mSendType = "WLN";
				mSendSocketData = mSmsCodeWLANPassword+etWLANPassword.getText().toString();
				sendToController();
			}
			break;
		case R.id.iv_wln_send_ip:
			hideSoftInput(mView);
			if(etWLANIP.getText().toString().equals("")){
				//New Alert Dialog
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();;
			}else{
				PreferenceConnector.writeBoolean(getActivity(), "smsReceived" , false);
				PreferenceConnector.writeString(getActivity(), "smsBody", "");
				mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
				mWLANIP = etWLANIP.getText().toString().trim();
				mSendType = "WLN";
				mSendSocketData = mSmsCodeWLANIP+etWLANIP.getText().toString();
				sendToController();
			}
			break;
		case R.id.iv_wln_send_port_number:
			hideSoftInput(mView);
			if(etWLANPort.getText().toString().equals("")){
				//New Alert Dialog
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();;
			}else{
				// The port is sent only when the WLAN address field passes ipAddressValidator.
				// Otherwise the same warning as for an empty field is shown.
				if(mCommonMethods.ipAddressValidator(etWLANIP.getText().toString().trim())){
					PreferenceConnector.writeBoolean(getActivity(), "smsReceived" , false);
					PreferenceConnector.writeString(getActivity(), "smsBody", "");
					mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
					mWLANPort = etWLANPort.getText().toString().trim();
					mSendType = "WLN";
					mSendSocketData = mSmsCodeWLANPORT+etWLANPort.getText().toString();
					sendToController();
				}else{
					new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();;
				}
			}
			break;
		case R.id.iv_tcp_send_ip:
			hideSoftInput(mView);
			if(etTCPIP.getText().toString().equals("")){
				//New Alert Dialog
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();;
			}else{
				PreferenceConnector.writeBoolean(getActivity(), "smsReceived" , false);
				PreferenceConnector.writeString(getActivity(), "smsBody", "");
				mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
				mTCPIP = etTCPIP.getText().toString().trim();
				mSendType = "TCP";
				mSendSocketData = mSmsCodeTCPIP+etTCPIP.getText().toString();
				sendToController();
			}
			break;
		case R.id.iv_tcp_send_port:
			hideSoftInput(mView);
			if(etTCPPORT.getText().toString().equals("")){
				//New Alert Dialog
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();;
			}else{
				// As with WLAN, the TCP port is sent only when the TCP address field passes
				// ipAddressValidator.
				if(mCommonMethods.ipAddressValidator(etTCPIP.getText().toString().trim())){
					PreferenceConnector.writeBoolean(getActivity(), "smsReceived" , false);
					PreferenceConnector.writeString(getActivity(), "smsBody", "");
					mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
					mTCPPORT = etTCPPORT.getText().toString().trim();
					mSendType = "TCP";
					mSendSocketData = mSmsCodeTCPPORT+etTCPPORT.getText().toString();
					sendToController();
				}else{
					new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();;
				}
			}
			break;
		case R.id.iv_my_wifi_send_ssid:
			hideSoftInput(mView);
			if(etMyWIFISSID.getText().toString().equals("")){
				//New Alert Dialog
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();;
			}else{
				PreferenceConnector.writeBoolean(getActivity(), "smsReceived" , false);
				PreferenceConnector.writeString(getActivity(), "smsBody", "");
				mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
				mMyWIFISSID = etMyWIFISSID.getText().toString().trim();
				mSendType = "MY_WIFI";
				mSendSocketData = mSmsCodeMyWIFISSID+etMyWIFISSID.getText().toString();
				sendToController();
			}
			break;
		case R.id.iv_my_wifi_send_password:
			hideSoftInput(mView);
			if(etMyWIFIPassword.getText().toString().equals("")){
				//New Alert Dialog
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();;
			}else{
				PreferenceConnector.writeBoolean(getActivity(), "smsReceived" , false);
				PreferenceConnector.writeString(getActivity(), "smsBody", "");
				mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
				mMyWIFIPassword = etMyWIFIPassword.getText().toString().trim();
				mSendType = "MY_WIFI";
				mSendSocketData = mSmsCodeMyWIFIPassword+etMyWIFIPassword.getText().toString();
				sendToController();
			}
			break;
		case R.id.iv_my_wifi_send_ip:
			hideSoftInput(mView);
			if(etMyWIFIIP.getText().toString().equals("")){
				//New Alert Dialog
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();;
			}else{
				// Here the address being sent is itself checked by ipAddressValidator before any
				// slots are cleared or dialogs shown.
				if(mCommonMethods.ipAddressValidator(etMyWIFIIP.getText().toString().trim())){
					PreferenceConnector.writeBoolean(getActivity(), "smsReceived" , false);
					PreferenceConnector.writeString(getActivity(), "smsBody", "");
					mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
					mMyWIFIIP = etMyWIFIIP.getText().toString().trim();
					mSendType = "MY_WIFI";
					mSendSocketData = mSmsCodeMyWIFIIP+etMyWIFIIP.getText().toString();
					sendToController();
				}else{
					new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();;
				}
			}
			break;
		case R.id.iv_my_wifi_send_port_number:
			hideSoftInput(mView);
			if(etMyWIFIPort.getText().toString().equals("")){
				//New Alert Dialog
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();;
			}else{
				// Unlike the WLAN and TCP port cases, no address check runs before this port is
				// sent.
				PreferenceConnector.writeBoolean(getActivity(), "smsReceived" , false);
				PreferenceConnector.writeString(getActivity(), "smsBody", "");
				mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
				mMyWIFIPort = etMyWIFIPort.getText().toString().trim();
				mSendType = "MY_WIFI";
				mSendSocketData = mSmsCodeMyWIFIPORT+etMyWIFIPort.getText().toString();
				sendToController();
			}
			break;
		case R.id.iv_apn_name_send:
			hideSoftInput(mView);
			if(etAPNName.getText().toString().equals("")){
				//New Alert Dialog
				new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();;
			}else{
				// The APN goes through sendStatus, which shows the dialog, clears the reply slots
				// and builds the socket data.
				mAPNName = etAPNName.getText().toString().trim();
				mSendType = "APN";
				sendStatus();
			}
			break;
		case R.id.btn_get_ip:
			hideSoftInput(mView);
			// GET_IP needs no input, so there is no empty check; sendStatus does the rest.
			mSendType = "GET_IP";
			sendStatus();
			break;
		case R.id.btn_cancel:
			hideSoftInput(mView);
			// Closes the host activity rather than only this fragment.
			getActivity().finish();        	
			break;
		default:
			break;
		}
	}

	/*************************************************************************************************
	 * 					Method to send the get ip or apn request to the controller
	 **************************************************************************************************/
	public void sendStatus(){        
		// onClick calls sendStatus only for GET_IP and APN. GET_IP sends the bare code with no
		// value after it.
		if(mSendType.equals("GET_IP")){
			//Shared Preference Inventory
			PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "smsReceived", false);
			PreferenceConnector.writeString(getActivity().getApplicationContext() , "smsBody", "");
			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
			mSendSocketData = mSmsCodeViewMyIP;
			sendToController();
		}else{
			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

			/*
			 * NOTE :
			 * SendType using in this activity.
			 * 1. WLN
			 * 2. TCP
			 * 3. MY_WIFI
			 * 4. APN
			 * 5. GET_IP
			 */
			int switchingTabValue = -1;
			// Only "APN" is mapped. Any other type leaves -1, and the second switch then does
			// nothing after showing the dialog.
			switch (mSendType) {
			case "APN":
				switchingTabValue = 0;
				break;
			default:
				break;
			}
			switch (switchingTabValue) {
			case 0:
				PreferenceConnector.writeBoolean(getActivity(), "smsReceived" , false);
				PreferenceConnector.writeString(getActivity(), "smsBody", "");
				// Uses the raw EditText text, while mAPNName holds the trimmed copy set in
				// onClick.
				mSendSocketData = mSmsCodeAPNName+etAPNName.getText().toString();
				sendToController();
				break;
			}
		}
	}


	/*************************************************************************************************
	 * 					Service Callback interface
	 * 
	 * @param mResultValue
	 **************************************************************************************************/
	@Override
	public void callbackReturn(String mResultValue) {
		// Both the server path and the offline path in sendToController and CheckSMSReceived end
		// here.
		if (API_TYPE == API_SEND_STATUS) {
			sendResponse(mResultValue);
		}
	}

	/*************************************************************************************************
	 *              Method to response the service api response
	 **************************************************************************************************/
	private void sendResponse(String mResultValue){
		// Closed before parsing, so the dialog goes away even when the reply is not valid JSON.
		// This needs mProgressDialog to have been set by the send that produced the reply.
		mProgressDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		// validating response
		try {
			JSONObject mResponseObject = new JSONObject(mResultValue);
			// The reply must carry a code and a message. The offline paths pass
			// DataBaseHelper.updateSetting's return value, so it is parsed the same way.
			int mCode = mResponseObject.getInt(mStartApplication.code);
			String mMessage = mResponseObject.getString(mStartApplication.message);
			// Code 200 shows a per-type toast and re-stores the settings. Every other code, 502
			// included, shows the server message in a warning.
			if(mCode == 200){
				/*
				 * NOTE :
				 * SendType using in this activity.
				 * 1. WLN
				 * 2. TCP
				 * 3. MY_WIFI
				 * 4. APN
				 * 5. GET_IP
				 */
				int switchingTabValue = -1;
				// Maps the send type to a toast. For example, "TCP" gives 1, which shows
				// message_tcp_sms_sent; an unknown type gives -1 and no toast.
				switch (mSendType) {
				case "WLN":
					switchingTabValue = 0;
					break;
				case "TCP":
					switchingTabValue = 1;
					break;
				case "MY_WIFI":
					switchingTabValue = 2;
					break;
				case "APN":
					switchingTabValue = 3;
					break;
				case "GET_IP":
					switchingTabValue = 4;
					break;
				default:
					break;
				}
				switch (switchingTabValue) {
				case 0:
					SendSms.sendToastSms(getActivity(), getString(R.string.message_wlan_sms_sent));
					break;
				case 1:
					SendSms.sendToastSms(getActivity(), getString(R.string.message_tcp_sms_sent));
					break;
				case 2:
					SendSms.sendToastSms(getActivity(), getString(R.string.message_my_wifi_sms_sent));
					break;
				case 3:
					SendSms.sendToastSms(getActivity(), getString(R.string.message_apn_sms_sent));
					break;
				case 4:
					SendSms.sendToastSms(getActivity(), getString(R.string.message_get_ip_sms_sent));
					break;
				default:
					break;
				}
				// Rebuilds the snapshot from the current values and, if online, stores it with the
				// synced flag. Offline, the row already written with mNotSync is left as it is.
				mSendData = getSendData(mTemplateType, mWLANSSID, mWLANPassword, mTCPIP, mTCPPORT, mMyWIFISSID,
						mMyWIFIPassword, mAPNName, mWLANIP, mWLANPort, mMyWIFIIP, mMyWIFIPort);
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if(isInternetPresent) DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
						mSendData, mReceivedData, mSmsFormat, mSync);
			}else if(mCode == 502){
				//New Alert Dialog
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			}else{
				//New Alert Dialog
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			}
		} catch (JSONException e) {
			//New Alert Dialog
			new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();;
		}
	}

	/**
	 * Resets all eleven EditTexts to the values loaded in getViewData, ignoring any edits not yet
	 * sent.
	 */
	private void changePrevStatus(){
		//EditText
		etWLANSSID.setText(mPrevWLANSSID);
		etWLANPassword.setText(mPrevWLANPassword);
		etTCPIP.setText(mPrevTCPIP);
		etTCPPORT.setText(mPrevTCPPORT);
		etMyWIFISSID.setText(mPrevMyWIFISSID);
		etMyWIFIPassword.setText(mPrevMyWIFIPassword);
		etAPNName.setText(mPrevAPNName);
		etWLANIP.setText(mPrevWLANIP);
		etWLANPort.setText(mPrevWLANPort);
		etMyWIFIIP.setText(mPrevMyWIFIIP);
		etMyWIFIPort.setText(mPrevMyWIFIPort);
	}

	/*************************************************************************************************
	 * 					Method to Send Service Status to Controller
	 **************************************************************************************************/
	private void sendToController(){
		// Each send starts a fresh 60-try poll budget.
		mTryAttempt = 0;
		// GET_IP calls the server only when online, but it polls for the SMS reply either way, so
		// an offline request still waits up to 60 tries.
		if(mSendType.equals("GET_IP")) {
			if(mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
			CheckSMSReceived();
		}else{
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			// Other types never poll. Online, the service reply closes the dialog. Offline, the
			// snapshot is stored as not synced and its result is fed straight to the callback.
			if(isInternetPresent) new SendStatus().execute();
			else{
				mSendData = getSendData(mTemplateType, mWLANSSID, mWLANPassword, mTCPIP, mTCPPORT, mMyWIFISSID,
						mMyWIFIPassword, mAPNName, mWLANIP, mWLANPort, mMyWIFIIP, mMyWIFIPort);

				String mReponseMessage = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
						mSendData, mReceivedData, mSmsFormat, mNotSync);
				//Method to stop the progress dialog while api response
				API_TYPE = API_SEND_STATUS;            	
				// Runs on the calling thread, so the dialog is closed before sendToController
				// returns.
				callbackReturn(mReponseMessage);
			}
		}
	}

	/*************************************************************************************************
	 * 					Method to check the sms received
	 **************************************************************************************************/
	private void CheckSMSReceived(){
		// Each round adds one, so 60 rounds at 2000 ms give about 120 seconds before the timeout
		// branch.
		mTryAttempt++;
		Log.i(mMenuItem, ""+mTryAttempt);

		// The Handler is bound to the thread that created the fragment. This method is only reached from a click or
		// from its own runnable, so the check runs on the UI thread and may touch views.
		mPollHandler.postDelayed(mPollRunnable = new Runnable() {
			@Override
			public void run() {
				// Cleared at the start of each run, so onResume does not re-post a poll that has
				// already fired. A recursive CheckSMSReceived call stores the next one.
				mPollRunnable = null;
				// The reply flag is checked before the try count, so a reply that lands on the
				// 60th round is still handled.
				boolean smsReceivedValue = PreferenceConnector.readBoolean(getActivity(),"smsReceived",false);
				if(smsReceivedValue){
					String mResultValue = PreferenceConnector.readString(getActivity(), "smsBody", "");
					// The body is emptied once read, so the same reply is not shown twice.
					PreferenceConnector.writeString(getActivity(), "smsBody", "");
					if(!mResultValue.equals("")){
						// Only GET_IP shows the reply text and keeps it as mReceivedData. That
						// value is then sent to the server or stored locally.
						if (mSendType.equals("GET_IP")) {
							llMsgView.setVisibility(View.VISIBLE);
							tvResponseMessage.setText(mResultValue);
							mReceivedData = mResultValue;
						}
					}
					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					// Online, a second SendStatus carries the received data. Its reply closes the
					// dialog through sendResponse.
					if(isInternetPresent) new SendStatus().execute();
					else{
						mSendData = getSendData(mTemplateType, mWLANSSID, mWLANPassword, mTCPIP, mTCPPORT, mMyWIFISSID,
								mMyWIFIPassword, mAPNName, mWLANIP, mWLANPort, mMyWIFIIP, mMyWIFIPort);
						String mReponseMessage = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
								mSendData, mReceivedData, mSmsFormat, mNotSync);
						//Method to stop the progress dialog while api response
						API_TYPE = API_SEND_STATUS;            	
						callbackReturn(mReponseMessage);
					}
				}else if (mTryAttempt >= 60){
					mProgressDialog.dismiss();
					//Alert Dialog
					new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.controller_reponse_failed)).show();
				}else if(SendSms.smsFailed){
					mProgressDialog.dismiss();                     
				}else{
					// Schedules the next round 2000 ms later, through the same handler.
					CheckSMSReceived();
				}
			}
		}, 2000);
	}

	/**
	 * onPreExecute runs on the UI thread and sets API_TYPE before the background call.
	 * doInBackground builds the snapshot and posts it with the socket data through
	 * ServiceConnector. The reply is expected through the registered callback, not through a
	 * return value.
	 */
	private class SendStatus extends AsyncTask<String, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_SEND_STATUS;
		}

		@Override
		protected Void doInBackground(String... params) {
			mSendData = getSendData(mTemplateType, mWLANSSID, mWLANPassword, mTCPIP, mTCPPORT, mMyWIFISSID,
					mMyWIFIPassword, mAPNName, mWLANIP, mWLANPort, mMyWIFIIP, mMyWIFIPort);
			// Passes the full settings snapshot, the received data, the operation mode read at
			// startup and the code-plus-value string of the current send.
			mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData,
					mReceivedData, mOperationMode, mSendSocketData);
			return null;
		}
	}

	/*************************************************************************************************
	 * 					Method to hide soft keyboard
	 **************************************************************************************************/
	private void hideSoftInput(View mView){
		//Hide the soft keyboard if it is shown
		if(mInputMethodManager.isAcceptingText()) 
			mInputMethodManager.hideSoftInputFromWindow( mView.getWindowToken(), 0);
	}

	/*************************************************************************************************
	 * 					Method to get the sending json string
	 **************************************************************************************************/
	private String getSendData(String mType, String mWLANSSID, String mWLANPassword, String mTCPIP, String mTCPPORT, String mMyWIFISSID,
			String mMyWIFIPassword, String mAPNName, String mWLANIP, String mWLANPort, String mMyWIFIIP, String mMyWIFIPort){
		// The parameters shadow the same-named fields; every caller passes those fields, plus
		// mTemplateType as the type.
		StartApplication mStartApplication = new StartApplication();
		JSONObject mSendObject = new JSONObject();
		JSONArray mWifiConfigurationArray = new JSONArray();
		try{
			// The object uses the same eleven keys that getViewData reads, so a stored snapshot
			// loads back into the same fields.
			JSONObject mWifiArrayObject = new JSONObject();
			mWifiArrayObject.put(mStartApplication.wapSSID, mWLANSSID );
			mWifiArrayObject.put(mStartApplication.wapPASS, mWLANPassword );
			mWifiArrayObject.put(mStartApplication.wapIP, mWLANIP );
			mWifiArrayObject.put(mStartApplication.wapPORT, mWLANPort );
			mWifiArrayObject.put(mStartApplication.tcpIP, mTCPIP );
			mWifiArrayObject.put(mStartApplication.tcpPORT, mTCPPORT );
			mWifiArrayObject.put(mStartApplication.wpsSSID, mMyWIFISSID );
			mWifiArrayObject.put(mStartApplication.wpsPASS, mMyWIFIPassword );
			mWifiArrayObject.put(mStartApplication.wpsIP, mMyWIFIIP );
			mWifiArrayObject.put(mStartApplication.wpsPORT, mMyWIFIPort );
			mWifiArrayObject.put(mStartApplication.apnName, mAPNName );
			// The configuration is always a one-element array, matching getViewData, which reads
			// only element 0.
			mWifiConfigurationArray.put(mWifiArrayObject);

			mSendObject.put(mStartApplication.type, mType );
			mSendObject.put( mStartApplication.wifiConfiguration, mWifiConfigurationArray );
		}catch (JSONException e) {
			//JSONException
			Log.e("JSONException", e.getMessage());
		}
		// A JSONException is only logged; whatever was added before it is still returned. The
		// result has the type and the one-element configuration array, under StartApplication's
		// key names.
		return mSendObject.toString();
	}
}
