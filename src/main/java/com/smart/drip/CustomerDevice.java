/*
 * Shows customers as groups of an expandable list and, when one is opened, that customer's
 * controllers as its children. Data comes from the web service when a connection is present, or
 * from the local database otherwise. Each load runs in an AsyncTask that sets API_TYPE and opens
 * mDialog. The reply reaches callbackReturn, either through the registered ServiceConnector
 * callback or from the task's onPostExecute, and API_TYPE picks the parser. Device rows send
 * on/off commands through smsCallBack, choosing a path by operation mode; a 200 reply stores the
 * new state in the database and shows a toast.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.drip.adapter.CustomerExpListAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.LocalJson;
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

public class CustomerDevice extends AppBaseActivity implements
		View.OnClickListener, ServiceConnector.ServiceCallBack {

	/**
	 * Request kinds: the task that starts a request stores one of these in API_TYPE, and
	 * callbackReturn reads it to choose the parser for the reply that arrives.
	 */
	public final int API_GET_CUSTOMER_DETAILS = 1;
	public final int API_GET_DEVICE_DETAILS = 2;
	public final int API_GET_ONOFF_STATUS = 3;
	public int API_TYPE = API_GET_CUSTOMER_DETAILS;

	/**
	 * isInternetPresent is re-read before each request. isActive holds the activeStatus of the
	 * last device tapped and chooses between the switch-on and switch-off toast.
	 */
	boolean isInternetPresent = false, isActive = false;

	InputMethodManager mInputMethodManager;
	ProgressDialog mDialog;
	CommonMethods mCommonMethods;
	ConnectionDetector mConnectionDetector;
	ServiceConnector mServiceConnector;

	ExpandableListView elCustomerList;
	AutoCompleteTextView autoCompleteText;
	LinearLayout llViewListLay;
	ImageView ivSearchClose, mBackIcon;
	public static TextView tvRefresh;
	TextView tvNoDevices;
	FrameLayout flMyDevices;

	/**
	 * mGroupPosition is the customer group last tapped and is expanded once its devices load.
	 * mPosition is the child index of the last device tapped and is used to look up that device's
	 * name in childListArray.
	 */
	int mGroupPosition = 0, mPosition = 0;
	/**
	 * Copied from the last doSend call, so the socket task and the on/off parser, which finish
	 * later, report that tap's device, status and sub-user. mSendSocketData is the SMS body, which
	 * is also the payload sent over the socket.
	 */
	String mCustomerId = "", mCustomerName = "", mSubUserId = "",
			mStatus = "", mUserDeviceId = "", mSendSocketData = "";
	/**
	 * scheduleListArray holds one map per customer (CustomerId, CustomerName, CustomerNumber).
	 * childListArray holds only the devices of the customer loaded most recently, not a list per
	 * group.
	 */
	public static ArrayList<HashMap<String, String>> scheduleListArray,
			childListArray;
	HashMap<String, String> customerList;
	public static CustomerExpListAdapter mExpListAdapter;
	CustomerExpListAdapter.CustomerDeviceSMSCallBack smsCallBack;
	SendSms smsObject;
	/**
	 * ownDevice is stored with every customer controller written here, and the offline customer
	 * load filters on it as the string "3".
	 */
	int ownDevice = 3, syncStatus = 2;
	/**
	 * mUserId is read from preferences at creation with default "0" and is sent with device-detail
	 * requests.
	 */
	String mCustomerNumber, mUserId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_devices);
		// Objects are created before the first load because getCustomerDetails needs
		// mConnectionDetector and the tasks use mServiceConnector and its registered callback.
		getObjectCreation();
		getWidgetConfiguration();
		getCustomerDetails();
		clickEvents();
		registerBaseActivityReceiver();
	}

	@Override
	protected void onStop() {
		// Stops SendSms work for this activity on every stop, not only when the activity finishes.
		smsObject.stopSms(this);
		super.onStop();
	}

	private void getObjectCreation() {
		mCommonMethods = new CommonMethods();
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(this);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		scheduleListArray = new ArrayList<HashMap<String, String>>();
		childListArray = new ArrayList<HashMap<String, String>>();
		smsObject = new SendSms(this);
		mUserId = PreferenceConnector.readString(this, "user_id", "0");
	}

	private void getWidgetConfiguration() {
		flMyDevices = (FrameLayout) findViewById(R.id.fl_my_devices);
		llViewListLay = (LinearLayout) findViewById(R.id.llviewList);
		autoCompleteText = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
		ivSearchClose = (ImageView) findViewById(R.id.img_close);
		elCustomerList = (ExpandableListView) findViewById(R.id.exp_listview);
		tvNoDevices = (TextView) findViewById(R.id.no_customer_devices);
		tvRefresh = (TextView) findViewById(R.id.tv_refresh);
		mBackIcon = (ImageView) findViewById(R.id.iv_my_devices_back_icon);
		tvRefresh.setOnClickListener(this);
		ivSearchClose.setOnClickListener(this);
		mBackIcon.setOnClickListener(this);
		ivSearchClose.setVisibility(View.GONE);

	}

	/**
	 * Both branches set API_TYPE to customer details and open mDialog. Online the reply comes
	 * through the service callback; offline it is read from stored controllers. This no-argument
	 * overload starts a load, and the String overload parses the result.
	 */
	private void getCustomerDetails() {
		isInternetPresent = mConnectionDetector.isConnectingToInternet();
		if (isInternetPresent) {
			new GetCustomerDetails().execute();
		} else {
			new OffLineGetCustomerDetails().execute();
		}
	}

	private void clickEvents() {
		elCustomerList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true blocks the default expansion. A closed group is opened
						// only after its devices load, when getCustomerDeviceDetails calls
						// expandGroup(mGroupPosition).
						mInputMethodManager.hideSoftInputFromWindow(
								v.getWindowToken(), 0); // TO HIDE KEYBOARD
						if (elCustomerList.isGroupExpanded(groupPosition)) {
							elCustomerList.collapseGroup(groupPosition);
						} else {
							mGroupPosition = groupPosition;
							// For example, tapping group 2 stores position 2 and reads that
							// customer's id, name and number. The device parser later writes these
							// into each controller row it saves.
							mCustomerId = scheduleListArray.get(mGroupPosition)
									.get("CustomerId");
							mCustomerName = scheduleListArray
									.get(mGroupPosition).get("CustomerName");
							mCustomerNumber = scheduleListArray
									.get(mGroupPosition).get("CustomerNumber");
							isInternetPresent = mConnectionDetector
									.isConnectingToInternet();
							if (isInternetPresent) {
								new GetSingleCustomerDeviceDetails()
										.execute(mCustomerId);
							} else {
								new OffLineGetSingleCustomerDeviceDetails()
										.execute(mCustomerId);
							}
						}
						return true;
					}
				});

		elCustomerList
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
						mCommonMethods.setDynamicHeight(elCustomerList);
					}
				});

		elCustomerList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					// Keeps a single group open. Expanding group 3 while group 1 is open collapses
					// group 1; -1 means no group has been expanded yet.
					int previousGroup = -1;

					@Override
					public void onGroupExpand(int groupPosition) {
						if ((previousGroup != -1)
								&& (groupPosition != previousGroup)) {
							elCustomerList.collapseGroup(previousGroup);
						}
						previousGroup = groupPosition;
						mCommonMethods.setDynamicHeight(elCustomerList);
					}
				});

		autoCompleteText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The close icon shows only while the field has focus and holds text.
					if (autoCompleteText.getText().toString().length() > 0) {
						ivSearchClose.setVisibility(View.VISIBLE);
					} else {
						ivSearchClose.setVisibility(View.GONE);
					}
				} else {
					ivSearchClose.setVisibility(View.GONE);
				}
			}
		});

		autoCompleteText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					ivSearchClose.setVisibility(View.VISIBLE);
				} else {
					ivSearchClose.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count >= before is true when characters were added or replaced by as many or
				// more. Typing one character (count 1, before 0) re-sets the adapter and height;
				// deleting one (count 0, before 1) only filters.
				if (mExpListAdapter != null) {
					mExpListAdapter.getFilter().filter(s.toString());
					if (count >= before) {
						mExpListAdapter.notifyDataSetChanged();
						elCustomerList.setAdapter(mExpListAdapter);
						mCommonMethods
								.setDynamicHeightExpandable(elCustomerList);
					}
				}
			}
		});

		smsCallBack = new CustomerExpListAdapter.CustomerDeviceSMSCallBack() {
			@Override
			public void doSend(String mMobileNumber, final String smsBody,
					final String mUserDeviceId, String mStatus,
					String mSubUserId, String mOperationMode,
					int position, boolean activeStatus, String ctrlStatusFlag) {

				// The tap's values are stored in fields before branching, so parsers that run
				// later use this device, status and sub-user rather than an earlier tap's.
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				CustomerDevice.this.mUserDeviceId = mUserDeviceId;
				CustomerDevice.this.mStatus = mStatus;
				CustomerDevice.this.mSubUserId = mSubUserId;
				mPosition = position;
				isActive = activeStatus;
				mSendSocketData = smsBody;
				Log.i("mOperationMode=", mOperationMode);
				// Voice calls open no dialog. Every other mode opens mDialog, which callbackReturn
				// or SendSocketData later dismisses.
				if (!mOperationMode.equals(getString(R.string.voicecall))) {
					mDialog = ProgressUtil.showDialog(CustomerDevice.this,
							getString(R.string.loading_message));
					if (mOperationMode.equals(getString(R.string.sms))) {
						if (isInternetPresent) {
							if (ctrlStatusFlag.equals("1")) {
								SendSms.sendToastSms(CustomerDevice.this,
										"Motor OFF message followed by motor ON");
								// When ctrlStatusFlag is "1", the status update waits 6000 ms
								// after the toast. The Runnable sends the values passed to this
								// doSend, so a second tap within those 6 s does not change what is
								// sent.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										new GetONOFFStatus()
												.execute(mUserDeviceId, mStatus, mSubUserId, smsBody);
									}
								}, 6000);
							} else {
								new GetONOFFStatus().execute(mUserDeviceId,
										mStatus, mSubUserId, smsBody);
							}
						} else {
							// Offline, no request is sent. LocalJson.getControllerStatus supplies
							// a reply that is passed straight to callbackReturn with API_TYPE set,
							// so getOnOffStatusDetails handles it like a server reply. With flag
							// "1" the same 6000 ms delay applies.
							System.out.println("ctrlStatusFlag="+ctrlStatusFlag);
							if (ctrlStatusFlag.equals("1")) {
								SendSms.sendToastSms(CustomerDevice.this,
										"Motor OFF message followed by motor ON");
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										API_TYPE = API_GET_ONOFF_STATUS;
										String json = LocalJson
												.getControllerStatus();
										callbackReturn(json);
									}
								}, 6000);

							} else {
								API_TYPE = API_GET_ONOFF_STATUS;
								String json = LocalJson.getControllerStatus();
								callbackReturn(json);
							}
						}
					} else if (mOperationMode.equals(getString(R.string.wap))
							|| mOperationMode.equals(getString(R.string.wps))) {
						// For wap and wps, SendSocketData sends the command over the Wi-Fi socket.
						// The server is told of the new state only if the socket replies with code
						// 200.
						new SendSocketData().execute();
					}
				} else {
					mCommonMethods.voiceCallOperationMode(CustomerDevice.this,
							mMobileNumber);
				}
			}
		};
	}

	/**
	 * Builds a fresh adapter over the shared lists, then recomputes the list's height to fit its
	 * rows.
	 */
	private void setAdapterData() {
		mExpListAdapter = new CustomerExpListAdapter(this, smsCallBack,
				scheduleListArray, childListArray, elCustomerList);
		elCustomerList.setAdapter(mExpListAdapter);
		mCommonMethods.setDynamicHeight(elCustomerList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_close:
			// Clearing the text triggers afterTextChanged, which hides the close icon.
			autoCompleteText.setText("");
			break;
		case R.id.iv_my_devices_back_icon:
			mCommonMethods.keyboardDisable(this, v);
			CustomerDevice.this.finish();
			break;
		case R.id.tv_refresh:
			// Refresh clears the filter text and both lists before reloading, so no stale rows
			// remain if the load fails.
			autoCompleteText.setText("");
			scheduleListArray.clear();
			childListArray.clear();
			getCustomerDetails();
			break;
		}
	}

	@Override
	public void callbackReturn(String json) {
		// Offline tasks reach this method from onPostExecute and online tasks through the
		// ServiceConnector callback; in both cases mDialog is dismissed and API_TYPE picks the
		// parser.
		mDialog.dismiss();
		switch (API_TYPE) {
		case API_GET_CUSTOMER_DETAILS:
			getCustomerDetails(json);
			break;
		case API_GET_DEVICE_DETAILS:
			getCustomerDeviceDetails(json);
			break;
		case API_GET_ONOFF_STATUS:
			getOnOffStatusDetails(json);
			break;
		}
	}

	/**
	 * On code 200 the new status is written to the database together with the current connection
	 * state, and a toast names the device. Any other code, or JSON that fails to parse, shows the
	 * reply's message in a warning dialog.
	 */
	private void getOnOffStatusDetails(String json) {
		mDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject jsonObj = new JSONObject(json);
			int code = jsonObj.getInt(mStartApplication.code);
			String message = jsonObj.getString(mStartApplication.message);
			switch (code) {
			case 200:
				PreferenceConnector.readString(this, "user_id", "");
				String mUserDeviceId = CustomerDevice.this.mUserDeviceId;
				String mStatus = CustomerDevice.this.mStatus;
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				DataBaseHelper.updateControllerOnOff(this, mSubUserId, mUserDeviceId, mStatus, "MOTOR_ON_OFF", isInternetPresent);
				// mPosition indexes childListArray, the devices of the customer loaded most
				// recently. When the name is empty, the "deviceId" key (which holds the
				// userDeviceId) is shown instead. For example, with name "Pump" and isActive true,
				// the toast is "Pump " followed by the switch_on text.
				String mDeviceName = childListArray.get(mPosition).get("deviceName");
				if(mDeviceName.equals(""))
				mDeviceName = childListArray.get(mPosition).get("deviceId");
				String mToastMessage = "";
				if(isActive){
					mToastMessage = mDeviceName +" "+  CustomerDevice.this.getResources()
							.getString(R.string.switch_on);	
				} else{
					mToastMessage = mDeviceName +" "+ CustomerDevice.this.getResources()
							.getString(R.string.switch_off);	
				}
				SendSms.sendToastSms(CustomerDevice.this, mToastMessage);
				break;
			case 502:
				mDialog.dismiss();
				AlertDialogView mAlertDialogView = new AlertDialogView(this,
						getResources().getString(R.string.warning), message);
				mAlertDialogView.show();
				break;
			default:
				mDialog.dismiss();
				AlertDialogView mAlertDialogView1 = new AlertDialogView(this,
						getResources().getString(R.string.warning), message);
				mAlertDialogView1.show();
				break;
			}
		} catch (JSONException e) {
			mDialog.dismiss();
			AlertDialogView mAlertDialogView = new AlertDialogView(this,
					getResources().getString(R.string.warning), e.getMessage());
			mAlertDialogView.show();
		}
	}

	/**
	 * Both lists are cleared before parsing, so a refresh replaces rows instead of appending them.
	 * Each element of data becomes one group map. An empty array hides the list and shows the
	 * no-devices text. A non-200 code or a parse error hides flMyDevices and shows the message in
	 * tvNoDevices.
	 */
	private void getCustomerDetails(String json) {
		mDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		scheduleListArray.clear();
		childListArray.clear();
		try {
			JSONObject jsonObj = new JSONObject(json);
			int code = jsonObj.getInt(mStartApplication.code);
			String message = jsonObj.getString(mStartApplication.message);
			switch (code) {
			case 200:
				String data = jsonObj.getString(mStartApplication.data);
				JSONArray jsonArray = new JSONArray(data);
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String userId = jsonObject
								.getString(mStartApplication.userId);
						String userName = jsonObject
								.getString(mStartApplication.userName);
						String mobileNumber = jsonObject
								.getString(mStartApplication.mobileNumber);
						customerList = new HashMap<String, String>();
						customerList.put("CustomerId", userId);
						customerList.put("CustomerName", userName);
						customerList.put("CustomerNumber", mobileNumber);
						scheduleListArray.add(customerList);
					}
					flMyDevices.setVisibility(View.VISIBLE);
					llViewListLay.setVisibility(View.VISIBLE);
					tvNoDevices.setVisibility(View.GONE);
					setAdapterData();
				} else {
					llViewListLay.setVisibility(View.GONE);
					tvNoDevices.setVisibility(View.VISIBLE);
				}
				break;
			case 502:
				flMyDevices.setVisibility(View.GONE);
				tvNoDevices.setVisibility(View.VISIBLE);
				tvNoDevices.setText(message);
				break;
			default:
				flMyDevices.setVisibility(View.GONE);
				tvNoDevices.setVisibility(View.VISIBLE);
				tvNoDevices.setText(message);
				break;
			}
		} catch (JSONException e) {
			flMyDevices.setVisibility(View.GONE);
			tvNoDevices.setVisibility(View.VISIBLE);
			tvNoDevices.setText(e.getMessage());
		}
	}

	private void getCustomerDeviceDetails(String json) {
		mDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject jsonObj = new JSONObject(json);
			int code = jsonObj.getInt(mStartApplication.code);
			String message = jsonObj.getString(mStartApplication.message);
			// The clear happens only after code and message parse, so a reply missing either key
			// leaves the previous devices in place.
			childListArray.clear();
			switch (code) {
			case 200:
				String data = jsonObj.getString(mStartApplication.data);
				JSONArray jsonArray = new JSONArray(data);
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(j);
					String userDeviceId = jsonObject1
							.getString(mStartApplication.userDeviceId);
					String deviceName = jsonObject1
							.getString(mStartApplication.deviceName);
					String deviceNumber = jsonObject1
							.getString(mStartApplication.deviceId);
					String groupNumber = jsonObject1
							.getString(mStartApplication.groupId);
					String deviceStatus = jsonObject1
							.getString(mStartApplication.status);
					String simNumber = jsonObject1
							.getString(mStartApplication.simNumber);
					String operationMode = jsonObject1
							.getString(mStartApplication.operationMode);
					String groupName = jsonObject1
							.getString(mStartApplication.groupName);
					String CCTV = jsonObject1
							.getString(mStartApplication.mobCctv);
					String gprsMode = jsonObject1
							.getString(mStartApplication.gprsMode);
					String wapIpAddress = jsonObject1
							.getString(mStartApplication.wapIp);
					String wapIpPort = jsonObject1
							.getString(mStartApplication.wapPort);
					String wpsIpAddress = jsonObject1
							.getString(mStartApplication.wpsIp);
					String wpsIpPort = jsonObject1
							.getString(mStartApplication.wpsPort);
					String mSubUserId = jsonObject1
							.getString(mStartApplication.subUserId);
					String ctrlStatusFlag = jsonObject1
							.getString(mStartApplication.ctrlStatusFlag);
					customerList = new HashMap<String, String>();
					customerList.put("deviceId", userDeviceId);
					customerList.put("customerId", mCustomerId);
					customerList.put("deviceName", deviceName);
					customerList.put("deviceNumber", deviceNumber);
					customerList.put("deivceStatus", deviceStatus);
					customerList.put("simNumber", simNumber);
					customerList.put("userDeviceId", userDeviceId);
					customerList.put("operationMode", operationMode);
					customerList.put("subUserId", mSubUserId);
					customerList.put("wapIp", wapIpAddress);
					customerList.put("wapPort", wapIpPort);
					customerList.put("wpsIp", wpsIpAddress);
					customerList.put("wpsPort", wpsIpPort);
					customerList.put("ctrlStatusFlag", ctrlStatusFlag);
					childListArray.add(customerList);
					// The row count for userDeviceId picks between insert and update, so loading
					// the same customer again does not duplicate rows. The sub-user id is passed
					// for two parameters. ownDevice marks the row as a customer controller for the
					// offline customer load.
					int mUserDeviceRows = DataBaseHelper
							.isControllerAvailable(CustomerDevice.this,
									userDeviceId);
					if (mUserDeviceRows == 0) {
						DataBaseHelper.addCustomerController(
								CustomerDevice.this, userDeviceId, mSubUserId,
								mSubUserId, groupNumber, ownDevice, simNumber,
								deviceName, deviceNumber, deviceStatus,
								mCustomerId, mCustomerName, mCustomerNumber,
								groupName, CCTV, gprsMode, wapIpAddress,
								wapIpPort, wpsIpAddress, wpsIpPort,
								ctrlStatusFlag, operationMode);
					} else {
						DataBaseHelper.updateCustomerController(
								CustomerDevice.this, userDeviceId, mSubUserId,
								mSubUserId, groupNumber, ownDevice, simNumber,
								deviceName, deviceNumber, deviceStatus,
								mCustomerId, mCustomerName, mCustomerNumber,
								groupName, CCTV, gprsMode, wapIpAddress,
								wapIpPort, wpsIpAddress, wpsIpPort,
								ctrlStatusFlag, operationMode);
					}
				}
				// The adapter is rebuilt over the refilled lists. expandGroup then opens the
				// tapped customer, and the expand listener collapses any other open group and
				// resizes the list.
				mExpListAdapter = new CustomerExpListAdapter(this, smsCallBack,
						scheduleListArray, childListArray, elCustomerList);
				mExpListAdapter.notifyDataSetChanged();
				elCustomerList.expandGroup(mGroupPosition);
				mCommonMethods.setDynamicHeight(elCustomerList);
				break;
			case 502:
				AlertDialogView mAlertDialogView = new AlertDialogView(this,
						getString(R.string.warning), message);
				mAlertDialogView.show();
				// childListArray was already cleared, so every group is collapsed rather than
				// showing an open group with no devices.
				int groupCount = mExpListAdapter.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					elCustomerList.collapseGroup(i);
				}
				break;
			default:
				AlertDialogView mAlertDialogView1 = new AlertDialogView(this,
						getString(R.string.warning), message);
				mAlertDialogView1.show();
				int groupCount1 = mExpListAdapter.getGroupCount();
				for (int i = 0; i < groupCount1; i++) {
					elCustomerList.collapseGroup(i);
				}
				break;
			}
		} catch (JSONException e) {
			AlertDialogView mAlertDialogView;
			mAlertDialogView = new AlertDialogView(this,
					getString(R.string.warning), e.getMessage());
			mAlertDialogView.show();
			// Uses the adapter built by the last customer load to count the groups to collapse.
			int groupCount = mExpListAdapter.getGroupCount();
			for (int i = 0; i < groupCount; i++) {
				elCustomerList.collapseGroup(i);
			}
		}
	}

	/**
	 * doInBackground only sends the request. The reply arrives through callbackReturn, so there is
	 * no onPostExecute. The user id here defaults to "", not the "0" used for mUserId.
	 */
	private class GetCustomerDetails extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_GET_CUSTOMER_DETAILS;
			mDialog = ProgressUtil.showDialog(CustomerDevice.this,
					getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... aurl) {
			String mUserId = PreferenceConnector.readString(CustomerDevice.this, "user_id", "");
			mServiceConnector.getCustomerDetails(mUserId);
			return null;
		}
	}

	private class GetSingleCustomerDeviceDetails extends
			AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_GET_DEVICE_DETAILS;
			mDialog = ProgressUtil.showDialog(CustomerDevice.this,
					getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... aurl) {
			// aurl[0] is the customer id given to execute by the group click handler.
			mServiceConnector.getCustomerDeviceDetails(aurl[0], mUserId);
			return null;
		}
	}

	/**
	 * Reads the customer's stored controllers as JSON and feeds them to callbackReturn, so the
	 * online parser handles them and writes the same rows back through its update path.
	 */
	private class OffLineGetSingleCustomerDeviceDetails extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_GET_DEVICE_DETAILS;
			mDialog = ProgressUtil.showDialog(CustomerDevice.this,
					getString(R.string.loading_message));
		}

		@Override
		protected String doInBackground(String... aurl) {
			return DataBaseHelper.getCustomerControllerDetails(
					CustomerDevice.this, aurl[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			callbackReturn(result);
		}
	}

	/**
	 * Opens no dialog of its own; it relies on the mDialog that doSend opened. Parameters are, in
	 * order: userDeviceId, status, subUserId and the command body. The reply comes through
	 * callbackReturn.
	 */
	private class GetONOFFStatus extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_GET_ONOFF_STATUS;
		}

		@Override
		protected Void doInBackground(String... aurl) {
			String mUserid = PreferenceConnector.readString(CustomerDevice.this, "user_id", "");
			mServiceConnector.getOnOffStatus(mUserid, aurl[0], aurl[1], aurl[2], aurl[3]);
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen sets controllerRefresh to ask for a reload. The flag is reset before
		// reloading, so each request causes one reload.
		boolean mData = PreferenceConnector.readBoolean(this,
				"controllerRefresh", false);
		if (mData) {
			PreferenceConnector.writeBoolean(this, "controllerRefresh", false);
			getCustomerDetails();
		}

	}

	private class OffLineGetCustomerDetails extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_GET_CUSTOMER_DETAILS;
			mDialog = ProgressUtil.showDialog(CustomerDevice.this,
					getString(R.string.loading_message));
		}

		@Override
		protected String doInBackground(String... aurl) {
			// Offline customers come from controllers stored with ownDevice, passed as the string
			// "3".
			return DataBaseHelper.getCustomerController(
					CustomerDevice.this, String.valueOf(ownDevice));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			callbackReturn(result);
		}
	}

	/**
	 * Runs with no onPreExecute and uses the mDialog opened in doSend. WifiSocket.getSocketReceive
	 * sends mSendSocketData and returns a JSON reply.
	 */
	private class SendSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... aurl) {
			return WifiSocket.getSocketReceive(
					CustomerDevice.this, mSendSocketData);
		}

		@Override
		protected void onPostExecute(String mSocketReceiveMessage) {
			super.onPostExecute(mSocketReceiveMessage);
			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject jsonObj = new JSONObject(mSocketReceiveMessage);
				int code = jsonObj.getInt(mStartApplication.code);
				if (code == 200) {
					String message = jsonObj
							.getString(mStartApplication.message);
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					// On a 200 socket reply, the new state is reported to the server, and that
					// reply later dismisses mDialog. Without internet a network error is shown
					// instead, so the database and server are not updated.
					if (isInternetPresent) {
						new GetONOFFStatus().execute(mUserDeviceId, mStatus,
								mSubUserId, mSendSocketData);
					} else {
						mDialog.dismiss();
						AlertDialogView mAlertDialogView = new AlertDialogView(
								CustomerDevice.this,
								getString(R.string.warning),
								getString(R.string.networkConnectionError));
						mAlertDialogView.show();
					}
				} else {
					// A non-200 socket reply shows its message and dismisses mDialog here, because
					// no further request follows.
					mDialog.dismiss();
					String message = jsonObj
							.getString(mStartApplication.message);
					AlertDialogView mAlertDialogView = new AlertDialogView(
							CustomerDevice.this, getString(R.string.warning),
							message);
					mAlertDialogView.show();
				}
			} catch (JSONException e) {
				mDialog.dismiss();
				AlertDialogView mAlertDialogView = new AlertDialogView(
						CustomerDevice.this, getString(R.string.warning),
						e.getMessage());
				mAlertDialogView.show();
			}
		}
	}
}
