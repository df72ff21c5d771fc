/*
 * Shows the current controller's nodes grouped by category in an expandable list, and lets the
 * user reorder, submit, reset or query each category's node IDs. The list loads from
 * ServiceConnector when the device is online and from DataBaseHelper when it is not, and both
 * paths end in callbackReturn. Each AsyncTask sets API_TYPE in onPreExecute, and callbackReturn
 * uses it to choose the parser for the reply. The "operationMode" preference decides how a command
 * leaves the app: voice-call mode only places a call, SMS mode sends the request to the web
 * service, and wap/wps mode sends the command string over WifiSocket first and calls the web
 * service only after a 200 reply. The adapter callbacks build the shared fields jsonArray,
 * smsAddSettings, smsResetSettings and categoryName, which the later tasks and reply handlers
 * read.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.drip.adapter.CommonIdAdapter;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceCallBack so that every ServiceConnector reply arrives through the single
 * callbackReturn method, whatever request produced it.
 */
public class CommonIdSetting extends AppBaseActivity implements
		View.OnClickListener, ServiceConnector.ServiceCallBack {

	/**
	 * Values that API_TYPE takes; callbackReturn switches on them because one callback serves four
	 * different requests.
	 */
	final public int API_COMMON_LIST = 1, API_UPDATE_NODE = 2,
			API_RESET_NODE = 3, API_VIEW_STATUS = 4;
	ImageView mBackIcon;
	ExpandableListView elvNodes;
	TextView tvNoNodes;
	ScrollView scrollView;
	CommonMethods mCommonMethods;
	ServiceConnector mServiceConnector;
	StartApplication mStartApplication;
	ProgressDialog mProgressDialog;
	List<String> listDataHeader;
	HashMap<String, ArrayList<HashMap<String, String>>> listDataChild;
	CommonIdAdapter mCommonIdAdapter;
	ConnectionDetector mConnectionDetector;
	CommonIdAdapter.CommonIdCallBack callBack;
	/**
	 * categoryName is set by doResetView and doSubmitView and read later in the reply handlers to
	 * label their toasts.
	 */
	String mUserId, mControllerId, categoryName;
	public final int REQUEST_CODE = 1;
	/**
	 * Starts at API_COMMON_LIST and is overwritten in each task's onPreExecute; the value present
	 * when a reply arrives decides which handler parses it.
	 */
	public int API_TYPE = 1;
	boolean isInternetPresent = false;
	/**
	 * mGroupPosition follows the last clicked or expanded group, so getResetNode can collapse it
	 * after a reset.
	 */
	int mGroupPosition = 0,lastExpanded = -1;
	/**
	 * Node-ID array built by doResetView or doSubmitView; SendReset or SendOrder sends it, either
	 * directly or after a socket reply, so it must not be rebuilt between those steps.
	 */
	JSONArray jsonArray = null;
	SendSms smsObject;
	/**
	 * Command strings built from a category's format key plus serial numbers; the tasks read these
	 * fields when they run rather than receiving them as parameters.
	 */
	String smsAddSettings, smsResetSettings;
	/**
	 * Set by getResetNode on a 200 reply so that the reload it starts shows a reset toast in
	 * getNodeDetails, which then clears the flag.
	 */
	boolean reseted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: getNodes uses mConnectionDetector and mServiceConnector, so
		// getObjectConfiguration has to run first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_id_settings);
		getWidgetConfiguration();
		getObjectConfiguration();
		// Paired with the unregister call in onDestroy.
		registerBaseActivityReceiver();
		getNodes();
		clickEvents();
		// callBack is assigned here, and the adapter that receives it is only created when the
		// list reply is handled in getNodeDetails.
		callBackAdapter();

	}

	private void getWidgetConfiguration() {
		elvNodes = (ExpandableListView) findViewById(R.id.exp_listview);
		tvNoNodes = (TextView) findViewById(R.id.no_nodes);
		mBackIcon = (ImageView) findViewById(R.id.iv_my_devices_back_icon);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		// The "no nodes" text stays hidden until a load fails or returns a non-200 code.
		tvNoNodes.setVisibility(View.GONE);
		mBackIcon.setOnClickListener(this);
	}

	private void getObjectConfiguration() {
		mCommonMethods = new CommonMethods();
		mServiceConnector = new ServiceConnector();
		// Registers this activity as the receiver of the connector's replies; without it
		// callbackReturn would never run for online requests.
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(this);
		mStartApplication = new StartApplication();
		listDataChild = new HashMap<String, ArrayList<HashMap<String, String>>>();
		listDataHeader = new ArrayList<String>();
		// Both IDs fall back to "0" when the preference is missing, and that value is then sent to
		// the service and the database unchanged.
		mUserId = PreferenceConnector.readString(CommonIdSetting.this,
				"user_id", "0");
		mControllerId = PreferenceConnector.readString(CommonIdSetting.this,
				"controllerId", "0");
		smsObject = new SendSms(this);

	}

	/**
	 * Builds the four actions the adapter calls for a group; each one receives the group's
	 * category name and its position in listDataHeader.
	 */
	private void callBackAdapter() {
		callBack = new CommonIdAdapter.CommonIdCallBack() {

			@Override
			public void doResetView(String catName, int groupPosition) {
				categoryName = catName;
				String smsFormat = "", nodeId;
				int childSize = listDataChild.get(
						listDataHeader.get(groupPosition)).size();
				jsonArray = new JSONArray();
				// smsFormat is taken from the last child in the group. Every child carries the
				// group's format (see getNodeDetails), so any child would give the same value. An
				// empty group leaves it "", and JSONObject then throws, so the catch below logs
				// the error and nothing is sent.
				for (int i = 0; i < childSize; i++) {
					HashMap<String, String> detail = listDataChild.get(
							listDataHeader.get(groupPosition)).get(i);
					nodeId = detail.get("nodeId");
					smsFormat = detail.get("smsFormat");
					try {
						JSONObject mObject = new JSONObject();
						mObject.put(mStartApplication.nodeId,
								Integer.valueOf(nodeId));
						jsonArray.put(mObject);
					} catch (JSONException jsonException) {
						Log.e("JSONException", jsonException.getMessage());
					}
				}// node loop

				try {
					JSONObject jsonObject = new JSONObject(smsFormat);
					String smsFormatKey = "";
					// A category that matches none of these names leaves smsFormatKey as "", and
					// the command then becomes ",000,000,000,000".
					if (catName.equals(getString(R.string.light_fans))) {
						smsFormatKey = jsonObject
								.getString(mStartApplication.IDSET0016);
					} else if (catName.equals(getString(R.string.Humidity_Temp))) {
						smsFormatKey = jsonObject
								.getString(mStartApplication.IDSET022);
					} else if (catName.equals(getString(R.string.Flow_meter))) {
						smsFormatKey = jsonObject
								.getString(mStartApplication.IDSET024);
					} else if (catName.equals(getString(R.string.Fertilizer_pumps))) {
						smsFormatKey = jsonObject
								.getString(mStartApplication.IDSET020);
					} else if (catName.equals(getString(R.string.Foggers))) {
						smsFormatKey = jsonObject
								.getString(mStartApplication.IDSET018);
					} else if (catName.equals(getString(R.string.Energy_meters))) {
						smsFormatKey = jsonObject
								.getString(mStartApplication.IDSET026);
					}
					String mNumber = PreferenceConnector.readString(
							CommonIdSetting.this, "controllerSimNumber", "");
					String operationMode = PreferenceConnector.readString(
							getApplicationContext(), "operationMode", "SMS");
					// Every reset command uses the key followed by four zero slots; for a key K
					// the result is "K,000,000,000,000".
					smsResetSettings = smsFormatKey + ",000,000,000,000";
					if (operationMode.equals(getString(R.string.voicecall))) {
						mCommonMethods.voiceCallOperationMode(
								CommonIdSetting.this, mNumber);
					} else if (operationMode.equals(getResources().getString(
							R.string.sms))) {
						// The connection is checked again here, and the result is stored in the
						// shared field that other paths read later.
						isInternetPresent = mConnectionDetector
								.isConnectingToInternet();
						if (isInternetPresent) {
							// The dialog is shown here rather than in SendReset, which shows none;
							// getResetNode dismisses it.
							mProgressDialog = ProgressUtil.showDialog(
									CommonIdSetting.this,
									getString(R.string.loading_message));

							new SendReset().execute(jsonArray);
						} else {
							new AlertDialogView(CommonIdSetting.this,
									getString(R.string.warning),
									getString(R.string.networkConnectionError))
									.show();
						}
					}else if(operationMode.equals(getResources().getString(R.string.wap)) ||
							operationMode.equals(getResources().getString(R.string.wps))){

					 	// The dialog stays open across the socket send and the SendReset that
					 	// follows a 200 reply. ResetSocketData or getResetNode dismisses it.
					 	mProgressDialog = ProgressUtil.showDialog(
								CommonIdSetting.this,
								getString(R.string.loading_message));
						new ResetSocketData().execute(smsResetSettings);
					}
					Log.i("SMS Format", smsFormatKey + ",000,000,000,000");
				} catch (JSONException jsonException) {
					Log.e("JSONException", jsonException.getMessage());
				}

			}// do reset

			@Override
			public void doSubmitView(String catName, int groupPosition) {
				categoryName = catName;
				// The local categoryName hides the field, so the assignment in the loop stores
				// each child's own category name without touching the field set just above.
				String nodeId, serialNoList, categoryName, smsFormat, serialNo;
				int childSize = listDataChild.get(
						listDataHeader.get(groupPosition)).size();
				 jsonArray = new JSONArray();
				JSONArray jsonArrayVariable = new JSONArray();
				for (int i = 0; i < childSize; i++) {
					HashMap<String, String> detail = listDataChild.get(
							listDataHeader.get(groupPosition)).get(i);
					nodeId = detail.get("nodeId");
					serialNoList = detail.get("serialNoList");
					categoryName = detail.get("inSideCategoryName");
					smsFormat = detail.get("smsFormat");
					serialNo = detail.get("serialNo");
					try {
						JSONObject mObject = new JSONObject();
						mObject.put(mStartApplication.nodeId,
								Integer.valueOf(nodeId));
						// The order number comes from the list position, so a reorder made through
						// doOrderChangeView changes what is sent here.
						mObject.put(mStartApplication.orderNumber, i + 1);
						jsonArray.put(mObject);
						JSONObject mObjectVariable = new JSONObject();
						mObjectVariable.put(
								mStartApplication.serialNoList,
								serialNoList);
						mObjectVariable.put(mStartApplication.categoryName,
								categoryName);
						mObjectVariable
								.put(mStartApplication.smsFormat, smsFormat);
						mObjectVariable.put(mStartApplication.serialNo,
								serialNo);
						jsonArrayVariable.put(mObjectVariable);
					} catch (JSONException jsonException) {
						Log.e("JSONException", jsonException.getMessage());
					}
				}// nodes loop

				// getSendSms reads jsonArray from the field, so it must be filled before this
				// call.
				getSendSms(catName,jsonArrayVariable);
			}// submit

			@Override
			public void doOrderChangeView(String catName, String serialNo,
					HashMap<String, String> detail, int groupPosition,
					int newPosition) {
				int childSize = listDataChild.get(
						listDataHeader.get(groupPosition)).size();
				for (int i = 0; i < childSize; i++) {
					String serialNum = listDataChild.get(
							listDataHeader.get(groupPosition)).get(i)
							.get("serialNo");
					HashMap<String, String> childPosition = listDataChild.get(
							listDataHeader.get(groupPosition)).get(i);
					if (serialNum.equals(serialNo)) {
						Collections.swap(
								listDataChild.get(listDataHeader
										.get(groupPosition)), newPosition, i);
						// Setting i to childSize stops the loop after the first match, so only one
						// swap happens even if two children share a serial number.
						i = childSize;
					}
				}
				// Redraws the list so the new order is shown; nothing is sent until the user
				// submits.
				mCommonIdAdapter.notifyDataSetChanged();
			}// order change

			@Override
			public void doView(String catName, int groupPosition) {
				HashMap<String, String> detail;
				String smsFormat, smsFormatKey;
				detail = listDataChild.get(listDataHeader.get(groupPosition))
						.get(0);
				smsFormat = detail.get("smsFormat");
				smsFormatKey = "";
				try {
					JSONObject jsonObject = new JSONObject(smsFormat);
					if (catName.equals(getString(R.string.light_fans))) {
						smsFormatKey = jsonObject
								.getString(mStartApplication.IDSET0017);
					} else if (catName.equals(getString(R.string.Humidity_Temp))) {
						smsFormatKey = jsonObject
								.getString(mStartApplication.IDSET023);
					} else if (catName.equals(getString(R.string.Flow_meter))) {
						smsFormatKey = jsonObject
								.getString(mStartApplication.IDSET025);
					} else if (catName.equals(getString(R.string.Fertilizer_pumps))) {
						smsFormatKey = jsonObject
								.getString(mStartApplication.IDSET021);
					} else if (catName.equals(getString(R.string.Foggers))) {
						smsFormatKey = jsonObject
								.getString(mStartApplication.IDSET019);
					} else if (catName.equals(getString(R.string.Energy_meters))) {
						smsFormatKey = jsonObject
								.getString(mStartApplication.IDSET029);
					}
					Log.i("SMS Format", smsFormatKey);
					String mNumber = PreferenceConnector.readString(CommonIdSetting.this,"controllerSimNumber", "");
					String operationMode = PreferenceConnector.readString(getApplicationContext(), "operationMode", "SMS");

					if (operationMode.equals(getString(R.string.voicecall))) {
						mCommonMethods.voiceCallOperationMode(
								CommonIdSetting.this, mNumber);
					} else if (operationMode.equals(getResources().getString(
							R.string.sms))) {
						// The user is told a view request is going out before the connection check
						// below.
						smsObject.sendToastSms(CommonIdSetting.this,
								getString(R.string.view_message_send) + " "
										+ catName + " "
										+ getString(R.string.view_sms));
						// This uses the value that the last connection check stored in
						// isInternetPresent; the check is not repeated here.
						if (isInternetPresent) {
							// ViewStatus opens its own progress dialog in onPreExecute, so none is
							// shown here.
							new ViewStatus().execute(smsFormatKey);
						} else {
							new AlertDialogView(CommonIdSetting.this,
									getString(R.string.warning),
									getString(R.string.networkConnectionError))
									.show();
						}
					}else if(operationMode.equals(getResources().getString(R.string.wap)) ||
							operationMode.equals(getResources().getString(R.string.wps))){

						// ViewSocketData dismisses this dialog on its reply, and ViewStatus then
						// opens a new one.
						mProgressDialog = ProgressUtil.showDialog(
								CommonIdSetting.this,
								getString(R.string.loading_message));
						new ViewSocketData().execute(smsFormatKey);
					}
				} catch (JSONException jsonException) {
					Log.e("JSONException", jsonException.getMessage());
				}

			}// view

		};
	}

	/**
	 * Turns the submitted nodes into the add-settings command for the category, stores it in
	 * smsAddSettings, and then sends it according to the operation mode. Any JSON error, or an
	 * unknown category, leaves the command as "".
	 */
	private void getSendSms(String catName, JSONArray mArray) {
		String smsFormatKey = "";
		try {
			if (catName.equals(getString(R.string.light_fans))) {
				StringBuilder lightBuilder = new StringBuilder();
				StringBuilder fanBuilder = new StringBuilder();
				// smsFormatKey is read again for each node, so the last node's key is used; all
				// nodes in a group share one format.
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject mainObject = mArray.getJSONObject(i);
					String serialNoList = mainObject
							.getString(mStartApplication.serialNoList);
					String categoryName = mainObject
							.getString(mStartApplication.categoryName);
					String smsFormat = mainObject
							.getString(mStartApplication.smsFormat);
					String serialNo = mainObject
							.getString(mStartApplication.serialNo);
					JSONObject json = new JSONObject(smsFormat);
					smsFormatKey = json.getString(mStartApplication.IDSET0016);
					JSONArray array = new JSONArray(serialNoList);
					// Only the exact inner name "Lights" goes to the light slots; any other inner
					// category fills the fan slots.
					if (categoryName.equals("Lights")) {
						// A node whose serialNoList has one entry takes its serial plus a zero
						// slot; one with two entries takes only its serial. The light part always
						// ends with a comma, and the fan part has no comma after the last node.
						if (array.length() == 1) {
							lightBuilder.append(serialNo + ",000,");
						} else if (array.length() == 2) {
							lightBuilder.append(serialNo + ",");
						}
					} else {
						if (array.length() == 1) {
							fanBuilder.append(serialNo + ",000");
						} else if (array.length() == 2) {
							if (i == mArray.length() - 1) {
								fanBuilder.append(serialNo);
							} else {
								fanBuilder.append(serialNo + ",");
							}
						}
					}
				}// main for loop
				 // An empty part is padded with two zero slots, so the command always has four
				 // slots after the key. For example, a one-entry light "12" and two-entry fans
				 // "34" and "35" give "K,12,000,34,35".
				 if (lightBuilder.toString().equals("")) {
					 lightBuilder.append("000,000,");
					 }
				 if (fanBuilder.toString().equals("")) {
					 fanBuilder.append("000,000"); }
				smsAddSettings = smsFormatKey + "," + lightBuilder.toString()
						+ fanBuilder.toString();
			}else if (catName.equals(getString(R.string.Humidity_Temp))) {
				// Uses the same slot layout as lights and fans, with "Humidity sensors" in the
				// first two slots and every other inner category in the last two.
				StringBuilder humidityBuilder = new StringBuilder();
				StringBuilder tempBuilder = new StringBuilder();
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject mainObject = mArray.getJSONObject(i);
					String serialNoList = mainObject
							.getString(mStartApplication.serialNoList);
					String categoryName = mainObject
							.getString(mStartApplication.categoryName);
					String smsFormat = mainObject
							.getString(mStartApplication.smsFormat);
					String serialNo = mainObject
							.getString(mStartApplication.serialNo);
					JSONObject json = new JSONObject(smsFormat);
					smsFormatKey = json.getString(mStartApplication.IDSET022);
					JSONArray array = new JSONArray(serialNoList);
					if (categoryName.equals("Humidity sensors")) {
						if (array.length() == 1) {
							humidityBuilder.append(serialNo + ",000,");
						} else if (array.length() == 2) {
							humidityBuilder.append(serialNo + ",");
						}
					} else {
						if (array.length() == 1) {
							tempBuilder.append(serialNo + ",000");
						} else if (array.length() == 2) {
							if (i == mArray.length() - 1) {
								tempBuilder.append(serialNo);
							} else {
								tempBuilder.append(serialNo + ",");
							}
						}
					}
				}// main for loop
				 // Zero padding for an empty part, as in the light/fan case.
				 if (humidityBuilder.toString().equals("")) {
					 humidityBuilder.append("000,000,");
					 }
				 if (tempBuilder.toString().equals("")) {
					 tempBuilder.append("000,000"); }
				smsAddSettings = smsFormatKey + "," + humidityBuilder.toString() + tempBuilder.toString();
			}else if (catName.equals(getString(R.string.Flow_meter))) {
				// The first node's serialNoList length decides how many nodes' serials are used,
				// padded with zeros to four slots. For example, length 2 gives "K,s0,s1,000,000".
				// If mArray has fewer nodes than that, getJSONObject throws, and the catch sets
				// the command to "".
				StringBuilder flowBuilder = new StringBuilder();
				JSONObject mainObject = mArray.getJSONObject(0);
				String smsFormat = mainObject.getString(mStartApplication.smsFormat);
				JSONObject json = new JSONObject(smsFormat);
				smsFormatKey = json.getString(mStartApplication.IDSET024);
				String serialNoList = mainObject.getString(mStartApplication.serialNoList);
				JSONArray array = new JSONArray(serialNoList);
				int length = array.length();
				switch (length) {
				case 1:
					String serialNo = mainObject.getString(mStartApplication.serialNo);
					flowBuilder.append(serialNo+ ",000,000,000");
					break;
				case 2:
					flowBuilder.append(mArray.getJSONObject(0)
							.getString(mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(1).getString(
									mStartApplication.serialNo) + ",000,000");
					break;
				case 3:
					flowBuilder.append(mArray.getJSONObject(0)
							.getString(mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(1).getString(
									mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(2).getString(
									mStartApplication.serialNo) + ",000");
					break;
				case 4:
					flowBuilder.append(mArray.getJSONObject(0)
							.getString(mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(1).getString(
									mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(2).getString(
									mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(3).getString(
									mStartApplication.serialNo));
					break;
				// A length of 0 or more than 4 leaves the builder empty, so the command is just
				// the key followed by a comma.
				default:
					break;
				}
				smsAddSettings = smsFormatKey + ","	+ flowBuilder.toString();
			}else if (catName.equals(getString(R.string.Fertilizer_pumps))) {
				// Builds the fertilizer pump command with the same four-slot layout as the flow
				// meter, using the IDSET020 key.
				StringBuilder fertBuilder = new StringBuilder();
				JSONObject mainObject = mArray.getJSONObject(0);
				String smsFormat = mainObject.getString(mStartApplication.smsFormat);
				JSONObject json = new JSONObject(smsFormat);
				smsFormatKey = json.getString(mStartApplication.IDSET020);
				String serialNoList = mainObject.getString(mStartApplication.serialNoList);
				JSONArray array = new JSONArray(serialNoList);
				int length = array.length();
				switch (length) {
				case 1:
					String serialNo = mainObject.getString(mStartApplication.serialNo);
					fertBuilder.append(serialNo+ ",000,000,000");
					break;
				case 2:
					fertBuilder.append(mArray.getJSONObject(0)
							.getString(mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(1).getString(
									mStartApplication.serialNo) + ",000,000");
					break;
				case 3:
					fertBuilder.append(mArray.getJSONObject(0)
							.getString(mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(1).getString(
									mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(2).getString(
									mStartApplication.serialNo) + ",000");
					break;
				case 4:
					fertBuilder.append(mArray.getJSONObject(0)
							.getString(mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(1).getString(
									mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(2).getString(
									mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(3).getString(
									mStartApplication.serialNo));
					break;
				default:
					break;
				}
				smsAddSettings = smsFormatKey + ","	+ fertBuilder.toString();
			}else if (catName.equals(getString(R.string.Foggers))) {
				// Builds the fogger command with the same four-slot layout, using the IDSET018
				// key.
				StringBuilder fogBuilder = new StringBuilder();
				JSONObject mainObject = mArray.getJSONObject(0);
				String smsFormat = mainObject.getString(mStartApplication.smsFormat);
				JSONObject json = new JSONObject(smsFormat);
				smsFormatKey = json.getString(mStartApplication.IDSET018);
				String serialNoList = mainObject.getString(mStartApplication.serialNoList);
				JSONArray array = new JSONArray(serialNoList);
				int length = array.length();
				switch (length) {
				case 1:
					String serialNo = mainObject.getString(mStartApplication.serialNo);
					fogBuilder.append(serialNo+ ",000,000,000");
					break;
				case 2:
					fogBuilder.append(mArray.getJSONObject(0)
							.getString(mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(1).getString(
									mStartApplication.serialNo) + ",000,000");
					break;
				case 3:
					fogBuilder.append(mArray.getJSONObject(0)
							.getString(mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(1).getString(
									mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(2).getString(
									mStartApplication.serialNo) + ",000");
					break;
				case 4:
					fogBuilder.append(mArray.getJSONObject(0)
							.getString(mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(1).getString(
									mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(2).getString(
									mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(3).getString(
									mStartApplication.serialNo));
					break;
				default:
					break;
				}
				smsAddSettings = smsFormatKey + ","	+ fogBuilder.toString();
			}else if (catName.equals(getString(R.string.Energy_meters))) {
				// Builds the energy meter command with the same four-slot layout, using the
				// IDSET026 key.
				StringBuilder energyBuilder = new StringBuilder();
				JSONObject mainObject = mArray.getJSONObject(0);
				String smsFormat = mainObject.getString(mStartApplication.smsFormat);
				JSONObject json = new JSONObject(smsFormat);
				smsFormatKey = json.getString(mStartApplication.IDSET026);
				String serialNoList = mainObject.getString(mStartApplication.serialNoList);
				JSONArray array = new JSONArray(serialNoList);
				int length = array.length();
				switch (length) {
				case 1:
					String serialNo = mainObject.getString(mStartApplication.serialNo);
					energyBuilder.append(serialNo+ ",000,000,000");
					break;
				case 2:
					energyBuilder.append(mArray.getJSONObject(0)
							.getString(mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(1).getString(
									mStartApplication.serialNo) + ",000,000");
					break;
				case 3:
					energyBuilder.append(mArray.getJSONObject(0)
							.getString(mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(1).getString(
									mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(2).getString(
									mStartApplication.serialNo) + ",000");
					break;
				case 4:
					energyBuilder.append(mArray.getJSONObject(0)
							.getString(mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(1).getString(
									mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(2).getString(
									mStartApplication.serialNo)
							+ ","
							+ mArray.getJSONObject(3).getString(
									mStartApplication.serialNo));
					break;
				default:
					break;
				}
				smsAddSettings = smsFormatKey + ","	+ energyBuilder.toString();
			} else {
				// A category not handled here gives an empty command.
				smsAddSettings = "";
			}
		} catch (JSONException jsonException) {
			Log.e("JSONException", jsonException.getMessage());
			smsAddSettings = "";
		}
		Log.i("SMS Format", smsAddSettings);
		String operationMode = PreferenceConnector.readString(
				getApplicationContext(), "operationMode", "SMS");
		String mNumber = PreferenceConnector.readString(CommonIdSetting.this,"controllerSimNumber", "");

		if (operationMode.equals(getString(R.string.voicecall))) {
			mCommonMethods.voiceCallOperationMode(CommonIdSetting.this,mNumber);
		} else if (operationMode.equals(getApplicationContext().getString(R.string.sms))) {
			// In SMS mode, SendOrder sends jsonArray together with smsAddSettings to the service,
			// and getUpdateNode dismisses the dialog opened here.
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if (isInternetPresent) {
				mProgressDialog = ProgressUtil.showDialog(this,getString(R.string.loading_message));
				new SendOrder().execute(jsonArray);
			} else {
				new AlertDialogView(this,
						getString(R.string.warning),
						getString(R.string.networkConnectionError)).show();
			}
		}else if(operationMode.equals(getApplicationContext().getString(R.string.wap)) ||
				operationMode.equals(getApplicationContext().getString(R.string.wps))){

			// In wap/wps mode the command goes over the socket first; SendSocketData starts
			// SendOrder only after a 200 reply.
			mProgressDialog = ProgressUtil.showDialog(this,getString(R.string.loading_message));
			new SendSocketData().execute(smsAddSettings);
		}
		
	}

	private void clickEvents() {
		// Returning true consumes the click, so a group with no nodes never expands and a warning
		// is shown instead. Returning false lets the default expand or collapse run.
		elvNodes.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				mGroupPosition = groupPosition;

				int size = listDataChild.get(listDataHeader.get(groupPosition))
						.size();
				if (size == 0) {
					new AlertDialogView(
							CommonIdSetting.this,
							getString(R.string.warning),
							getString(R.string.you_dont_have_node) + " "
									+ listDataHeader.get(groupPosition) + " "
									+ getString(R.string.add_one)).show();
					return true;
				}
				return false;
			}
		});

		elvNodes.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				// setDynamicHeight is called again after each collapse, as it is after each expand
				// and after the adapter is set.
				mCommonMethods.setDynamicHeight(elvNodes);
			}
		});
		
		elvNodes.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			 // Remembers the last expanded group so that only one group stays open. For example,
			 // expanding 0 and then 2 collapses 0.
			 int previousItem = -1;
				@Override
				public void onGroupExpand(int groupPosition) {
				    mGroupPosition = groupPosition;
				    if(previousItem!=-1){
				        if(groupPosition != previousItem)
				        	elvNodes.collapseGroup(previousItem);
				    }
				    	previousItem = groupPosition;
				    	lastExpanded = groupPosition;
				    	mCommonMethods.setDynamicHeight(elvNodes);
				}
		});

	}

	private void getNodes() {
		// Online loads go through ServiceConnector; offline loads read the local copy, which must
		// have the same JSON shape because both are parsed by getNodeDetails.
		isInternetPresent = mConnectionDetector.isConnectingToInternet();
		if (isInternetPresent) {
			new getNodes().execute();
		} else {
			new OffLineCommonDetails().execute();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_my_devices_back_icon:
			finish();
			break;

		case R.id.iv_new_nodes_add:
			Intent intent = new Intent(CommonIdSetting.this, AddNode.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registerBaseActivityReceiver call made in onCreate.
		unRegisterBaseActivityReceiver();
	}

	@Override
	public void callbackReturn(String returnFrom) {
		switch (API_TYPE) {
		case API_COMMON_LIST:
			getNodeDetails(returnFrom);
			break;
		case API_UPDATE_NODE:
			getUpdateNode(returnFrom);
			break;
		case API_RESET_NODE:
			getResetNode(returnFrom);
			break;

		case API_VIEW_STATUS:
			getViewStatus(returnFrom);
			break;
		}
	}

	/**
	 * Every branch dismisses the progress dialog. A 200 code shows nothing, and any other code or
	 * a parse error shows the message in a warning.
	 */
	private void getViewStatus(String getResponse) {
		JSONObject object;
		try {
			object = new JSONObject(getResponse);
			int code = object.getInt(mStartApplication.code);
			String message = object.getString(mStartApplication.message);
			if (code == 200) {
				mProgressDialog.dismiss();
			} else if (code == 502) {
				mProgressDialog.dismiss();
				new AlertDialogView(CommonIdSetting.this,
						getString(R.string.warning), message).show();
			} else {
				mProgressDialog.dismiss();
				new AlertDialogView(CommonIdSetting.this,
						getString(R.string.warning), message).show();
			}
		} catch (JSONException exception) {
			mProgressDialog.dismiss();
			new AlertDialogView(CommonIdSetting.this,
					getString(R.string.warning), exception.getMessage()).show();
		}

	}

	/**
	 * Both collections are cleared first so that a reload replaces the groups instead of adding to
	 * them.
	 */
	private void getNodeDetails(String getResponse) {
		listDataChild.clear();
		listDataHeader.clear();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(getResponse);
			int code = jsonObject.getInt(mStartApplication.code);
			String message = jsonObject.getString(mStartApplication.message);
			if (code == 200) {
				// When connected, cached rows for this user and controller are removed before the
				// loop adds them again from the response.
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					DataBaseHelper.removeCommonId(CommonIdSetting.this, mUserId,
							mControllerId);
				}
				String data = jsonObject.getString(mStartApplication.data);
				JSONArray dataArray = new JSONArray(data);
				// groupCount always equals i, so each child list is stored under the header added
				// in the same pass.
				int groupCount = 0;
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject mainObject = dataArray.getJSONObject(i);
					String categoryName = mainObject
							.getString(mStartApplication.categoryName);
					String nodeList = mainObject
							.getString(mStartApplication.nodeList);
					String smsFormat = mainObject
							.getString(mStartApplication.smsFormat);
					listDataHeader.add(categoryName);
					JSONArray nodeArray = new JSONArray(nodeList);
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					for (int j = 0; j < nodeArray.length(); j++) {
						JSONObject object = nodeArray.getJSONObject(j);
						String nodeName = object
								.getString(mStartApplication.nodeName);
						String inSideCategoryName = object
								.getString(mStartApplication.categoryName);
						String nodeId = object
								.getString(mStartApplication.nodeId);
						String categoryId = object
								.getString(mStartApplication.categoryId);
						String serialNoList = object
								.getString(mStartApplication.serialNoList);
						String serialNo = object
								.getString(mStartApplication.serialNo);
						String qrCode = object
								.getString(mStartApplication.QRCode);
						String orderNumber = object
								.getString(mStartApplication.orderNumber);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("nodeName", nodeName);
						map.put("inSideCategoryName", inSideCategoryName);
						map.put("nodeId", nodeId);
						map.put("categoryId", categoryId);
						map.put("serialNoList", serialNoList);
						map.put("serialNo", serialNo);
						map.put("QRCode", qrCode);
						// The group-level smsFormat is copied into every child map; doResetView,
						// doSubmitView and doView read it from there.
						map.put("smsFormat", smsFormat);
						list.add(map);
						isInternetPresent = mConnectionDetector
								.isConnectingToInternet();
						// A node is cached only when the device is online and isNodeAvailable
						// returns a non-zero value, which is then passed on to addCommonIds.
						if (isInternetPresent) {
							int nodeIdExists = DataBaseHelper.isNodeAvailable(
									CommonIdSetting.this, mUserId, nodeId);
							if (nodeIdExists != 0) {
								DataBaseHelper.addCommonIds(
										CommonIdSetting.this, mUserId,
										mControllerId, nodeId, nodeIdExists,
										categoryName, serialNoList, orderNumber,
										smsFormat);
							}
						}
					}

					listDataChild.put(listDataHeader.get(groupCount), list);
					groupCount++;
				}
				// The adapter is created only after both collections are complete, and it is given
				// callBack from callBackAdapter.
				mProgressDialog.dismiss();
				mCommonIdAdapter = new CommonIdAdapter(CommonIdSetting.this,
						callBack, listDataHeader, listDataChild);
				elvNodes.setAdapter(mCommonIdAdapter);
				mCommonMethods.setDynamicHeight(elvNodes);
				scrollView.setVisibility(View.VISIBLE);
				tvNoNodes.setVisibility(View.GONE);
				// After a reset reload this shows the reset toast, using the category name that
				// doResetView stored in the field.
				if(reseted){
					smsObject.sendToastSms(CommonIdSetting.this, categoryName
						+ " " + getString(R.string.common_id_settings_reset));	
				}
				reseted = false;
			} else if (code == 502) {
				mProgressDialog.dismiss();
				scrollView.setVisibility(View.GONE);
				tvNoNodes.setVisibility(View.VISIBLE);
				tvNoNodes.setText(message);
			} else {
				mProgressDialog.dismiss();
				scrollView.setVisibility(View.GONE);
				tvNoNodes.setVisibility(View.VISIBLE);
				tvNoNodes.setText(message);
			}
		} catch (JSONException jsonException) {
			mProgressDialog.dismiss();
			scrollView.setVisibility(View.GONE);
			tvNoNodes.setVisibility(View.VISIBLE);
			tvNoNodes.setText(jsonException.getMessage());
		}

	}

	/**
	 * A 200 code reports success for the category stored by doSubmitView; any other code or a
	 * parse error shows a warning. The dialog is dismissed in every branch.
	 */
	private void getUpdateNode(String getResponse) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(getResponse);
			int code = jsonObject.getInt(mStartApplication.code);
			String message = jsonObject.getString(mStartApplication.message);
			if (code == 200) {
				mProgressDialog.dismiss();
				smsObject.sendToastSms(CommonIdSetting.this, categoryName
						+ " " + getString(R.string.common_id_settings_update));
			} else if (code == 502) {
				mProgressDialog.dismiss();
				new AlertDialogView(CommonIdSetting.this,
						getString(R.string.warning), message).show();
			} else {
				mProgressDialog.dismiss();
				new AlertDialogView(CommonIdSetting.this,
						getString(R.string.warning), message).show();
			}
		} catch (JSONException jsonException) {
			mProgressDialog.dismiss();
			new AlertDialogView(CommonIdSetting.this,
					getString(R.string.warning), jsonException.getMessage())
					.show();
		}

	}

	/**
	 * A 200 code sets the reseted flag, collapses the group, and reloads the list through the
	 * getNodes task. That task always queries the service and opens its own dialog.
	 */
	private void getResetNode(String getResponse) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(getResponse);
			int code = jsonObject.getInt(mStartApplication.code);
			String message = jsonObject.getString(mStartApplication.message);
			if (code == 200) {
				reseted = true;
				elvNodes.collapseGroup(mGroupPosition);
				mProgressDialog.dismiss();
				new getNodes().execute();
			} else if (code == 502) {
				mProgressDialog.dismiss();
				new AlertDialogView(CommonIdSetting.this,
						getString(R.string.warning), message).show();
			} else {
				mProgressDialog.dismiss();
				new AlertDialogView(CommonIdSetting.this,
						getString(R.string.warning), message).show();
			}
		} catch (JSONException jsonException) {
			mProgressDialog.dismiss();
			new AlertDialogView(CommonIdSetting.this,
					getString(R.string.warning), jsonException.getMessage())
					.show();
		}

	}

	@Override
	protected void onStop() {
		// Calls smsObject.stopSms before the superclass's onStop.
		smsObject.stopSms(this);
		super.onStop();
	}

	/**
	 * Sends the reset request; its onPreExecute routes the reply to getResetNode and shows no
	 * dialog of its own.
	 */
	private class SendReset extends AsyncTask<JSONArray, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_RESET_NODE;
		}

		@Override
		protected Void doInBackground(JSONArray... arg0) {
			String normalUserId = PreferenceConnector.readString(
					CommonIdSetting.this, "shareUserId", "0");
			// smsResetSettings is read from the field at run time, so it carries the value that
			// doResetView set.
			mServiceConnector.resetCommonSetting(mUserId,normalUserId,mControllerId,arg0[0],smsResetSettings);
			return null;
		}

	}
	
	/**
	 * Sends the order and add-settings request; the reply goes to getUpdateNode, using the dialog
	 * the caller has already opened.
	 */
	private class SendOrder extends AsyncTask<JSONArray, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_UPDATE_NODE;
		}

		@Override
		protected Void doInBackground(JSONArray... arg0) {
			String currentUserId = PreferenceConnector.readString(
					CommonIdSetting.this, "shareUserId", "0");
			mServiceConnector.putCommonSetting(mUserId,currentUserId,mControllerId, arg0[0],smsAddSettings);
			return null;
		}
	}

	/**
	 * Sends a view request for a key and opens its own progress dialog, which getViewStatus
	 * dismisses.
	 */
	private class ViewStatus extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_VIEW_STATUS;
			mProgressDialog = ProgressUtil.showDialog(CommonIdSetting.this,
					getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... arg0) {
			String controllerId = PreferenceConnector.readString(
					CommonIdSetting.this, "controllerId", "0");
			String controllerType = PreferenceConnector.readString(
					CommonIdSetting.this, "controllerType", "OWN");
			// For a controller of type "OWN" the second ID is "0"; otherwise the shared user ID
			// from preferences is sent.
			if (controllerType.equals("OWN")) {
				mServiceConnector.viewStatus(mUserId, "0", controllerId, arg0[0]);
			} else {
				String currentUserId = PreferenceConnector.readString(
						CommonIdSetting.this, "shareUserId", "0");
				mServiceConnector.viewStatus(mUserId, currentUserId,
						controllerId, arg0[0]);
			}

			return null;
		}

	}

	/**
	 * Loads the grouped nodes from the service, and the reply is handled by getNodeDetails.
	 */
	private class getNodes extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_COMMON_LIST;
			mProgressDialog = ProgressUtil.showDialog(CommonIdSetting.this,
					getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... params) {
			String normalUserId = PreferenceConnector.readString(
					CommonIdSetting.this, "shareUserId", "0");
			mServiceConnector.getCommonSetting(mUserId, normalUserId,
					mControllerId);
			return null;
		}
	}

	/**
	 * Offline version of the list load: it reads the cached data as a string and passes it to
	 * callbackReturn on the UI thread.
	 */
	private class OffLineCommonDetails extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This must be API_COMMON_LIST, because onPostExecute calls callbackReturn directly
			// and routing relies on this value.
			API_TYPE = API_COMMON_LIST;
			mProgressDialog = ProgressUtil.showDialog(CommonIdSetting.this,
					getString(R.string.loading_message));
		}

		@Override
		protected String doInBackground(String... params) {
			return DataBaseHelper.getCommonIdDetails(CommonIdSetting.this,
					mUserId, mControllerId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			callbackReturn(result);
		}

	}
	
	/**
	 * Sends the add-settings command over WifiSocket and, after a 200 reply, passes jsonArray on
	 * to SendOrder while the progress dialog stays open.
	 */
	private class SendSocketData extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return WifiSocket.getSocketReceive(CommonIdSetting.this,params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A new StartApplication is created only to read the JSON key names code and message.
			StartApplication application = new StartApplication();
			
			try {
				JSONObject object = new JSONObject(result);
				int codeVal = object.getInt(application.code);
				if(codeVal == 200){
					Log.i("AFTER RESPONSE", "\n" + object.getString(application.message));

					 isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if (isInternetPresent) {
						// The dialog is left open here because getUpdateNode dismisses it after
						// the service replies.
						new SendOrder().execute(jsonArray);	
					}else{

						mProgressDialog.dismiss();
						 new AlertDialogView(CommonIdSetting.this,getString(R.string.warning),
									getString(R.string.networkConnectionError)).show();
					}
				}else{

					mProgressDialog.dismiss();
					String message = object.getString(application.message);
					 new AlertDialogView(CommonIdSetting.this,getString(R.string.warning),
								message).show();
				}
			} catch (JSONException exception) {

				mProgressDialog.dismiss();
				new AlertDialogView(CommonIdSetting.this,getString(R.string.warning),
						exception.getMessage()).show();
			}

		}
	}
	
	/**
	 * Sends a view key over WifiSocket and, after a 200 reply, shows the message and starts
	 * ViewStatus with the same key.
	 */
	private class ViewSocketData extends AsyncTask<String, Void, String>{

		/**
		 * Keeps the key from doInBackground so onPostExecute can pass it to ViewStatus.
		 */
		String smsFormatKey = "";
		
		@Override
		protected String doInBackground(String... params) {
			smsFormatKey = params[0];
			return WifiSocket.getSocketReceive(CommonIdSetting.this,params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			StartApplication application = new StartApplication();
			try {
				JSONObject object = new JSONObject(result);
				int codeVal = object.getInt(application.code);
				if(codeVal == 200){
					mProgressDialog.dismiss();
					String message = object.getString(application.message);
					Toast.makeText(CommonIdSetting.this, message,Toast.LENGTH_SHORT).show();
					Log.i("AFTER RESPONSE", "\n" + message);
					// This reads the connection state stored by the last check, without checking
					// again.
					if (isInternetPresent) {
						new ViewStatus().execute(smsFormatKey);
					}else{ new AlertDialogView(CommonIdSetting.this,
								getString(R.string.warning),
								getString(R.string.networkConnectionError)).show();
					}
				}else{
					// On a non-200 reply or a parse error the dialog is closed without a message.
					object.getString(application.message);

					mProgressDialog.dismiss();
				}
			} catch (JSONException exception) {

				mProgressDialog.dismiss();
			}

		}
	}
	
	/**
	 * Sends the reset command over WifiSocket and, after a 200 reply, passes jsonArray on to
	 * SendReset. The dialog stays open until getResetNode dismisses it.
	 */
	private class ResetSocketData extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return WifiSocket.getSocketReceive(CommonIdSetting.this,params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			StartApplication application = new StartApplication();
			
			try {
				JSONObject object = new JSONObject(result);
				int codeVal = object.getInt(application.code);
				if(codeVal == 200){
					Log.i("AFTER RESPONSE", "\n" + object.getString(application.message));

					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if (isInternetPresent) {
						new SendReset().execute(jsonArray);
					}else{

						mProgressDialog.dismiss();
						 new AlertDialogView(CommonIdSetting.this,getString(R.string.warning),
									getString(R.string.networkConnectionError)).show();
					}
				}else{

					mProgressDialog.dismiss();
					String message = object.getString(application.message);
					 new AlertDialogView(CommonIdSetting.this,getString(R.string.warning),
								message).show();
				}
			} catch (JSONException exception) {

				mProgressDialog.dismiss();
				new AlertDialogView(CommonIdSetting.this,getString(R.string.warning),
						exception.getMessage()).show();
			}

		}
	}
}
