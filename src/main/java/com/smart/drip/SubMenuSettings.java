/*
 * Shows one level of a controller's settings menu and lets the user move through it, loading each
 * level from the web service when online or from the local database when offline. Every reply ends
 * in callbackReturn, which picks its parser from the shared API_TYPE field that each request sets
 * first. Tapping a row with sub-menus pushes the current level onto mSubmenu and reloads. A leaf
 * row loads its final settings and opens FinalScreen or a send dialog that delivers a command by
 * SMS flow, socket or voice call. Back pops that stack, a config dialog hides or unhides rows, and
 * program rows can be renamed.
 */
package com.smart.drip;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.adapter.MenuConfigAdapter;
import com.smart.drip.adapter.MenuConfigAdapter.MenuConfigCallBack;
import com.smart.drip.adapter.ProgramEditAdapter;
import com.smart.drip.adapter.ProgramEditAdapter.CallBackEdit;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.LocalJson;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.ControllerSettingsMenu;
import com.smart.drip.sms.SendSms;
import com.smart.drip.sms.WifiSocket;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.ServiceConnector.ServiceCallBack;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SubMenuSettings Activity to Save SettingsMenuId
 */
public class SubMenuSettings extends AppBaseActivity implements
		ServiceCallBack, OnClickListener {

	ListView lvSettings;
	TextView tvSettingsHeaderName, tvSubmenuStatus;
	ImageView ivBackIcon, ivMainSettings, ivConfigMenu;

	ProgramEditAdapter mAdapter;
	MenuConfigAdapter mMenuConfigAdapter;
	CommonMethods mCommonMethods;
	InputMethodManager inputMethodManagers;
	ConnectionDetector mConnectionDetector;
	ProgressDialog mProgressDialog;

	/**
	 * mMenuListUnHide holds rows whose hidden flag is "1" and backs both the main list and the
	 * active view of the config dialog. mMenuListHide holds every other row. mHiddenMenuList
	 * collects the rows the user toggles in the config dialog, and it is what the hide and unhide
	 * requests act on.
	 */
	ArrayList<ControllerSettingsMenu> mMenuListUnHide, mMenuListHide,
			mHiddenMenuList;
	/**
	 * Back stack of parent levels. Each map has menuId, menuItem and response keys; an entry is
	 * pushed when a row with sub-menus is tapped and popped by the back icon.
	 */
	ArrayList<HashMap<String, String>> mSubmenu;
	SendSms smsObject;
	boolean isInternetPresent;
	/**
	 * mPreviousList and mSubmenuListResponse both keep the last successful level reply. mSmsState
	 * is the command picked in showSendDialog and is copied to mSendSocketData before sending.
	 * mReceivedData holds the socket reply that SendStatus forwards.
	 */
	String mUserId, mControllerId, mMenuItem = "", sReferenceId = "", mReceivedData = "",
			mTemplateType = "", mTemplateJson = "", mSendData = "", mSmsFormat = "", sMenuItem,
			mPreviousList, mSubmenuListResponse, mOperationMode = "", mSmsState = "",
			mSendSocketData = "", mControllerSimNumber = "", mFinalMenuItem = "",
			mLocalResponse;
	ServiceConnector mServiceConnector;

	/**
	 * mMenuId is the level being listed. mReferenceId is taken from a tapped row, but every row
	 * parsed by getSubSettings also overwrites it, so after a load it holds the last row's
	 * reference id. mFinalMenuId and mMenuSettingId identify the leaf being opened or sent.
	 */
	int mMenuId, mSubMenuId, mReferenceId, mMenuSettingId, mFinalMenuId;
	/**
	 * serviceEnable is set when a row is tapped and cleared in callbackReturn, so taps made while
	 * a load is pending are ignored. mMenuHide says whether the config dialog is showing hidden
	 * rows (true) or active rows.
	 */
	boolean serviceEnable, mMenuHide;

	public final int API_SUB_SETTINGS = 1, API_FINAL_SETTINGS = 2,
			API_SEND_STATUS = 3, API_HIDE_MENU = 4, API_UNHIDE_MENU = 5,
			API_UPDATE_PROGRAM_NAME = 6;
	/**
	 * API_TYPE is one shared field. Each request sets it before starting, and it must still hold
	 * that value when the reply reaches callbackReturn, because it is the only thing that chooses
	 * the reply's parser.
	 */
	public int API_TYPE = API_SUB_SETTINGS;

	/**
	 * The order matters here. The layout must exist before views are looked up. The lists and
	 * connector must exist, and the intent extras must be read, before getMenu loads data.
	 * callBackEdit must be set before getSubSettings hands it to ProgramEditAdapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutConfiguration();
		getWidgetConfiguration();
		getObjectConfiguration();
		callBackEditView();
		getIntents();
		getMenu();
		getCallBack();
		getItemClickListener();
	}

	/**
	 * Builds the edit callback that ProgramEditAdapter receives. Positions index mMenuListUnHide
	 * because that is the list the adapter is built over. The int field programId set here is
	 * later read by UpdateProgramName and getUpdateProgramNameResponse.
	 */
	private void callBackEditView() {
		callBackEdit = new CallBackEdit() {

			@Override
			public void showEditProgram(int position) {
				// The program number comes from the tapped row's own program id.
				programId = Integer.valueOf(mMenuListUnHide.get(position).getmProgramId());
				programEdit(mMenuListUnHide.get(position).getmMenuItem(),
						mMenuListUnHide.get(position).getmReferenceId(),
						mMenuListUnHide.get(position).getmMainSettingsId(),
						String.valueOf(programId));
			}
		};
	}

	private void getLayoutConfiguration() {
		setContentView(R.layout.activity_submenu_settings);
	}

	/**
	 * All three icons share this activity as their listener, and onClick tells them apart by view
	 * id.
	 */
	private void getWidgetConfiguration() {
		lvSettings = (ListView) findViewById(R.id.lv_settings);
		ivBackIcon = (ImageView) findViewById(R.id.iv_my_devices_back_icon);
		ivMainSettings = (ImageView) findViewById(R.id.iv_main_settings);
		ivConfigMenu = (ImageView) findViewById(R.id.iv_config_menu);
		tvSettingsHeaderName = (TextView) findViewById(R.id.tv_settings_header_name);
		tvSubmenuStatus = (TextView) findViewById(R.id.tv_submenu_status);
		ivBackIcon.setOnClickListener(this);
		ivConfigMenu.setOnClickListener(this);
		ivMainSettings.setOnClickListener(this);

	}

	/**
	 * Creates the connector, registers this activity as its callback and allocates every list.
	 * Running it again, as the offline rename path does, replaces the lists with empty ones, so
	 * the mSubmenu back stack starts over.
	 */
	private void getObjectConfiguration() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mCommonMethods = new CommonMethods();
		mConnectionDetector = new ConnectionDetector(this);
		inputMethodManagers = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mMenuListUnHide = new ArrayList<ControllerSettingsMenu>();
		mMenuListHide = new ArrayList<ControllerSettingsMenu>();
		mHiddenMenuList = new ArrayList<ControllerSettingsMenu>();
		mSubmenu = new ArrayList<HashMap<String, String>>();
		smsObject = new SendSms(this);
	}

	/**
	 * Stops the SMS helper before the activity itself stops.
	 */
	@Override
	protected void onStop() {
		smsObject.stopSms(this);
		super.onStop();
	}

	/**
	 * The menuItem extra must be present, since toUpperCase is called on it. mainId defaults to 0,
	 * and the operation mode defaults to SMS when no preference is stored.
	 */
	private void getIntents() {
		Intent intent = getIntent();
		mMenuId = intent.getIntExtra("mainId", 0);
		mSubMenuId = mMenuId;
		mMenuItem = intent.getStringExtra("menuItem");
		tvSettingsHeaderName.setText(mMenuItem.toUpperCase());
		mOperationMode = PreferenceConnector.readString(SubMenuSettings.this,
				"operationMode", "SMS");
	}

	/**
	 * Loads the children of mMenuId. Online, GetControllerSettings sets API_TYPE and shows the
	 * progress dialog in onPreExecute. Offline there is no task, so both steps are done here
	 * before the cached reply from DataBaseHelper goes straight to callbackReturn, and
	 * getSubSettings then dismisses that dialog.
	 */
	private void getMenu() {
		isInternetPresent = mConnectionDetector.isConnectingToInternet();
		mUserId = PreferenceConnector.readString(this, "user_id", "0");
		mControllerId = PreferenceConnector
				.readString(this, "controllerId", "0");
		// subUser is the share user id sent alongside mUserId on both service fetches.
		subUser = PreferenceConnector.readString(this, "shareUserId", "0");
		if (isInternetPresent) {
			new GetControllerSettings().execute();
		} else {
			API_TYPE = API_SUB_SETTINGS;
			mProgressDialog = ProgressUtil.showDialog(SubMenuSettings.this,
					getString(R.string.loading_message));
			mLocalResponse = DataBaseHelper.getSetting(SubMenuSettings.this,
					mUserId, mControllerId, mMenuId, 0);
			callbackReturn(mLocalResponse);
		}
	}

	/**
	 * Loads the tapped leaf's settings. Online this goes through GetFinalMenu. Offline it reads
	 * the local database keyed by the row's reference id and the leaf id, doing the same API_TYPE
	 * and progress dialog setup inline.
	 */
	private void getFinalMenu(int position) {
		isInternetPresent = mConnectionDetector.isConnectingToInternet();
		if (isInternetPresent) {
			new GetFinalMenu().execute();
		} else {
			API_TYPE = API_FINAL_SETTINGS;
			mProgressDialog = ProgressUtil.showDialog(SubMenuSettings.this,
					getString(R.string.loading_message));
			callbackReturn(DataBaseHelper.getSetting(SubMenuSettings.this,
					mUserId, mControllerId, mReferenceId, mFinalMenuId));
		}
	}

	/**
	 * Records the choices made in the config dialog. In the hidden view, checking a row sets its
	 * flag to "1" and adds it to mHiddenMenuList. In the active view, unchecking a row sets "0"
	 * and adds it. Reversing a choice restores the flag and removes the row, so unchecking and
	 * then rechecking an active row leaves the selection as it was.
	 */
	private void getCallBack() {
		callBack = new MenuConfigCallBack() {

			@Override
			public void menuSelection(boolean flag, int position) {
				if (mMenuHide) {
					if (flag) {
						mMenuListHide.get(position).setmHiddenFlag("1");
						mHiddenMenuList.add(mMenuListHide.get(position));
					} else {
						mMenuListHide.get(position).setmHiddenFlag("0");
						mHiddenMenuList.remove(mMenuListHide.get(position));
					}
				} else {
					if (!flag) {
						mMenuListUnHide.get(position).setmHiddenFlag("0");
						mHiddenMenuList.add(mMenuListUnHide.get(position));
					} else {
						mMenuListUnHide.get(position).setmHiddenFlag("1");
						mHiddenMenuList.remove(mMenuListUnHide.get(position));
					}
				}
				mMenuConfigAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Handles a tap on a list row. The tap is ignored while serviceEnable is still set from an
	 * earlier tap.
	 */
	private void getItemClickListener() {
		lvSettings.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!serviceEnable) {
					HashMap<String, String> mMenu = new HashMap<String, String>();
					serviceEnable = true;
					int count = Integer.valueOf(mMenuListUnHide.get(position)
							.getmSubMenuCount());
					// The map takes the current level's id before mMenuId is replaced below, so
					// the pushed entry describes the parent level.
					mMenu.put("menuId", String.valueOf(mMenuId));
					mReferenceId = Integer.valueOf(mMenuListUnHide
							.get(position).getmReferenceId());
					// fertilizerName is cleared on every tap and is set again only for the F1 to
					// F4 leaves further down.
					PreferenceConnector.writeString(SubMenuSettings.this,
							"fertilizerName", "");
					
					// A positive sub-menu count means the row opens another level; zero or less
					// means it is a leaf.
					if (count > 0) {
						// Stored before mMenuItem takes the tapped row's name, for the same reason
						// as menuId above.
						mMenu.put("menuItem", mMenuItem);
						mMenuItem = mMenuListUnHide.get(position).getmMenuItem();
						mMenuId = Integer.valueOf(mMenuListUnHide
								.get(position).getmMainSettingsId());
						String sMainSettingsId = mMenuListUnHide
								.get(position).getmMainSettingsId();
						// mPreviousList still holds the reply that built the current level,
						// because getMenu has not run yet. This is the reply the back icon
						// re-parses.
						mMenu.put("response", mPreviousList);
						mSubmenu.add(mMenu);
						// For main settings ids 53 to 58, the row's program id and item name are
						// saved to the programId and programName preferences before the next level
						// loads.
						if (sMainSettingsId.equals("53")
								|| sMainSettingsId.equals("54")
								|| sMainSettingsId.equals("55")
								|| sMainSettingsId.equals("56")
								|| sMainSettingsId.equals("57")
								|| sMainSettingsId.equals("58")) {
							String sProgramId = "";
							sProgramId = mMenuListUnHide.get(position)
									.getmProgramId();
							
							PreferenceConnector.writeString(
									SubMenuSettings.this, "programId",
									sProgramId);
							PreferenceConnector.writeString(
									SubMenuSettings.this, "programName",
									mMenuItem);
						}
						getMenu();
					} else {
						// Leaf row: its name and id are kept for GetFinalMenu and FinalScreen, and
						// the id is also written to the menuSettingsId preference.
						mFinalMenuItem = mMenuListUnHide.get(position)
								.getmMenuItem();
						mFinalMenuId = Integer.valueOf(mMenuListUnHide.get(
								position).getmMainSettingsId());
						PreferenceConnector.writeString(SubMenuSettings.this,
								"menuSettingsId", String.valueOf(mFinalMenuId));
						// Each of F1 to F4 writes a matching label. For example, a leaf named F3
						// stores FERTILIZER 3, while any other leaf keeps the empty value written
						// at the start of the tap.
						if (mFinalMenuItem.equals("F1")
								|| mFinalMenuItem.equals("F2")
								|| mFinalMenuItem.equals("F3")
								|| mFinalMenuItem.equals("F4")) {
							if (mFinalMenuItem.equals("F1")) {
								PreferenceConnector.writeString(SubMenuSettings.this,
										"fertilizerName", "FERTILIZER 1");
							}
							if (mFinalMenuItem.equals("F2")) {
								PreferenceConnector.writeString(SubMenuSettings.this,
										"fertilizerName", "FERTILIZER 2");
							}
							if (mFinalMenuItem.equals("F3")) {
								PreferenceConnector.writeString(SubMenuSettings.this,
										"fertilizerName", "FERTILIZER 3");
							}
							if (mFinalMenuItem.equals("F4")) {
								PreferenceConnector.writeString(SubMenuSettings.this,
										"fertilizerName", "FERTILIZER 4");
							}
						}
						getFinalMenu(position);
					}
				}
			}
		});
	}

	MenuConfigCallBack callBack;
	ProgramEditAdapter.CallBackEdit callBackEdit;

	/**
	 * serviceEnable is cleared first, so the list accepts taps again whatever the outcome of
	 * parsing. The reply is then routed by API_TYPE, and an unknown value drops it.
	 */
	@Override
	public void callbackReturn(String data) {
		serviceEnable = false;
		switch (API_TYPE) {
		case API_SUB_SETTINGS:
			getSubSettings(data);
			break;
		case API_FINAL_SETTINGS:
			getFinalSettings(data, 0);
			break;
		case API_SEND_STATUS:
			sendResponse(data);
			break;
		case API_HIDE_MENU:
			getHideMenuResponse(data);
			break;
		case API_UNHIDE_MENU:
			getUnHideMenuResponse(data);
			break;
		case API_UPDATE_PROGRAM_NAME:
			getUpdateProgramNameResponse(data);
			break;

		default:
			break;
		}

	}

	/**
	 * Handles the leaf reply. On code 200 it takes element i of the data array, which
	 * callbackReturn always passes as 0. Any other code shows the server message in a warning
	 * dialog. A malformed reply is only logged, after the progress dialog is dismissed.
	 */
	private void getFinalSettings(String response, int i) {
		StartApplication mStartApplication = new StartApplication();
		int code = 0, mSubMenuReturnId = 0;
		String message = "";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			code = jsonObject.getInt(mStartApplication.code);
			message = jsonObject.getString(mStartApplication.message);
			if (code == 200) {
				mProgressDialog.dismiss();
				JSONArray mJsonArray = jsonObject
						.getJSONArray(mStartApplication.data);
				JSONObject mPostJson = mJsonArray.getJSONObject(i);
				mSubMenuReturnId = Integer.valueOf(mPostJson.get(
						mStartApplication.menuSettingId).toString());
				// For menu setting id 182, the row's program flag is saved as the currentProgram
				// integer preference before the switch below decides where to go.
				if (mSubMenuReturnId == 182) {
					int programFlag = Integer.valueOf(mPostJson.get(
							mStartApplication.programFlag).toString());
					PreferenceConnector.writeInteger(getApplicationContext(),
							"currentProgram", programFlag);
				}
				// Ids 15 and 118 get the date-time description, 24 and 120 the signal-strength
				// one, and 122 the controller-status one, each in a send dialog. Any other id
				// opens FinalScreen with the leaf name and the row JSON. The header passed here is
				// the level name, but showSendDialog swaps in the row's own item when the JSON
				// parses.
				switch (mSubMenuReturnId) {
				case 118:
					showSendDialog(mMenuItem, mPostJson.toString(),
							getString(R.string.popup_description_date_time));
					break;
				case 15:
					showSendDialog(mMenuItem, mPostJson.toString(),
							getString(R.string.popup_description_date_time));
					break;
				case 24:
					showSendDialog(mMenuItem, mPostJson.toString(),
							getString(R.string.popup_description_check_signal_strength));
					break;
				case 120:
					showSendDialog(
							mMenuItem,
							mPostJson.toString(),
							getString(R.string.popup_description_check_signal_strength));
					break;
				case 122:
					showSendDialog(mMenuItem, mPostJson.toString(),
							getString(R.string.popup_description_controller_status));
					break;
				default:
					Intent intent = new Intent(SubMenuSettings.this,
							FinalScreen.class);
					intent.putExtra("menuName", mFinalMenuItem);
					intent.putExtra("data", mPostJson.toString());
					startActivity(intent);
					break;
				}

			} else if (code == 502) {
				mProgressDialog.dismiss();
				new AlertDialogView(SubMenuSettings.this,
						getString(R.string.warning), message).show();
			} else {
				mProgressDialog.dismiss();
				new AlertDialogView(SubMenuSettings.this,
						getString(R.string.warning), message).show();
			}
		} catch (JSONException e) {
			mProgressDialog.dismiss();
			Log.i("JSONException", e.getMessage().toString());
		}

	}

	/**
	 * Rebuilds both row lists from a level reply. It runs for fresh loads and also re-parses saved
	 * replies for the back icon and the config dialog. Because it sets the header from mMenuItem,
	 * callers must set mMenuItem first.
	 */
	private void getSubSettings(String response) {
		String controllerType = PreferenceConnector.readString(
				SubMenuSettings.this, "controllerType", "OWN");
		String userID = PreferenceConnector.readString(SubMenuSettings.this,
				"user_id", "0");
		String controllerId = PreferenceConnector.readString(
				SubMenuSettings.this, "controllerId", "0");
		StartApplication mStartApplication = new StartApplication();
		int code = 0;
		String mItem = "", mSettingsId = "", mReferenceIds = "", mType = "", mTemplate = "", message = "";
		String mSubMenuCount = "", mHiddenFlag = "";
		String mSendDatas = "", mProgramIds = "";
		JSONObject jsonObject;
		boolean status = false;
		try {
			jsonObject = new JSONObject(response);
			code = jsonObject.getInt(mStartApplication.code);
			message = jsonObject.getString(mStartApplication.message);
			// On success the reply is kept twice. mPreviousList is pushed on the next drill-down,
			// and mSubmenuListResponse is re-parsed whenever the config dialog opens or toggles.
			if (code == 200) {
				System.out.println("mMenuItem=" + mMenuItem);
				tvSettingsHeaderName.setText(mMenuItem.toUpperCase());
				mProgressDialog.dismiss();
				mMenuListUnHide.clear();
				mMenuListHide.clear();
				mPreviousList = response;
				mSubmenuListResponse = response;

				JSONArray mJsonArray = jsonObject
						.getJSONArray(mStartApplication.data);

				// Each row is copied into a ControllerSettingsMenu and placed in one list by its
				// hidden flag. A missing key throws JSONException, which ends the loop and shows
				// the error text in place of the list.
				for (int i = 0; i < mJsonArray.length(); i++) {
					mSettingsId = mJsonArray.getJSONObject(i)
							.get(mStartApplication.menuSettingId).toString();
					mReferenceIds = mJsonArray.getJSONObject(i)
							.get(mStartApplication.referenceId).toString();
					mItem = mJsonArray.getJSONObject(i).getString(
							mStartApplication.menuItem);
					mType = mJsonArray.getJSONObject(i)
							.get(mStartApplication.templateType).toString();
					mTemplate = mJsonArray.getJSONObject(i)
							.get(mStartApplication.templateJson).toString();

					mSubMenuCount = mJsonArray.getJSONObject(i)
							.get(mStartApplication.subMenuCount).toString();
					mHiddenFlag = mJsonArray.getJSONObject(i)
							.get(mStartApplication.hiddenFlag).toString();
					mSendDatas = mJsonArray.getJSONObject(i)
							.get(mStartApplication.sendData).toString();
					mProgramIds = mJsonArray.getJSONObject(i)
							.get(mStartApplication.programId).toString();
					// A row with settings id 267 or 268 hides the config icon for this level.
					if (mSettingsId.equals("267") || mSettingsId.equals("268")) {
						ivConfigMenu.setVisibility(View.GONE);
					}
					// This is overwritten for every row, so after the loop mReferenceId is the
					// last row's reference id, which the hide and unhide calls then use.
					mReferenceId = Integer.valueOf(mReferenceIds);
					if (mHiddenFlag.equals("1")) {
						mMenuListUnHide.add(new ControllerSettingsMenu(
								mSettingsId, mReferenceIds, mItem, mType,
								mTemplate, mSubMenuCount, mHiddenFlag,
								mSendDatas, mProgramIds));
					} else {
						mMenuListHide.add(new ControllerSettingsMenu(
								mSettingsId, mReferenceIds, mItem, mType,
								mTemplate, mSubMenuCount, mHiddenFlag,
								mSendDatas, mProgramIds));
					}

					// While online, program rows (ids 53 to 58) have their names recorded in the
					// local database with the mSync flag. For a controller whose type is not OWN,
					// the record is keyed by shareUserId instead of user_id.
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent
							&& (mSettingsId.equals("53")
									|| mSettingsId.equals("54")
									|| mSettingsId.equals("55")
									|| mSettingsId.equals("56")
									|| mSettingsId.equals("57") || mSettingsId
										.equals("58"))) {
						if (controllerType.equals("OWN")) {
							status = DataBaseHelper.verifyInsertProgramName(
									SubMenuSettings.this, mItem, userID,
									controllerId, Integer.valueOf(mProgramIds),
									mSync);
						} else {
							userID = PreferenceConnector.readString(
									SubMenuSettings.this, "shareUserId", "0");
							status = DataBaseHelper.verifyInsertProgramName(
									SubMenuSettings.this, mItem, userID,
									controllerId, Integer.valueOf(mProgramIds),
									mSync);
						}
						Log.i("Updated : ", "" + status);
					}
				}

				// A new adapter is built over the shown list on every parse, with callBackEdit
				// passed in so rows can open the rename dialog.
				mAdapter = new ProgramEditAdapter(SubMenuSettings.this,
						callBackEdit, mMenuListUnHide);

				lvSettings.setAdapter(mAdapter);

				// An empty shown list replaces the list view with the no-active-menu warning.
				if (mMenuListUnHide.size() == 0) {

					tvSubmenuStatus.setText(getString(R.string.warning_no_active_menu));
					tvSubmenuStatus.setVisibility(View.VISIBLE);
					lvSettings.setVisibility(View.GONE);

				} else {
					tvSubmenuStatus.setText("");
					tvSubmenuStatus.setVisibility(View.GONE);
					lvSettings.setVisibility(View.VISIBLE);
				}

			} else if (code == 502) {
				mProgressDialog.dismiss();
				tvSubmenuStatus.setText(message);
				tvSubmenuStatus.setVisibility(View.VISIBLE);
				lvSettings.setVisibility(View.GONE);
			} else {

				mProgressDialog.dismiss();
				tvSubmenuStatus.setText(message);
				tvSubmenuStatus.setVisibility(View.VISIBLE);
				lvSettings.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			mProgressDialog.dismiss();
			tvSubmenuStatus.setText(e.getMessage());
			tvSubmenuStatus.setVisibility(View.VISIBLE);
			lvSettings.setVisibility(View.GONE);
		}
	}

	/**
	 * Main settings returns to ControllerSettings and closes this screen. Back walks up the
	 * mSubmenu stack. The config icon opens the hide/unhide dialog once a level has loaded.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_main_settings:
			startActivity(new Intent(SubMenuSettings.this,
					ControllerSettings.class));
			finish();
			break;
		case R.id.iv_my_devices_back_icon:
			try {
				// With nothing stacked this is the top level, so back leaves to
				// ControllerSettings.
				if (mSubmenu.size() < 1) {
					startActivity(new Intent(SubMenuSettings.this,
							ControllerSettings.class));
					finish();
				} else {
					// The top entry is restored in this order because getSubSettings writes
					// mMenuItem into the header. For example, with two stacked entries, index 1 is
					// re-parsed and removed, leaving one.
					mMenuItem = mSubmenu.get((mSubmenu.size() - 1))
							.get("menuItem");
					getSubSettings(mSubmenu.get((mSubmenu.size() - 1))
							.get("response"));
					// mMenuId is restored only after the re-parse. An exception before the final
					// removal leaves the stack as it was and is only logged.
					mMenuId = Integer.valueOf(mSubmenu.get((mSubmenu.size() - 1))
							.get("menuId"));
					System.out.println("mMenuItem" + mMenuItem);
					mSubmenu.remove(mSubmenu.get((mSubmenu.size() - 1)));
				}
			} catch (Exception e) {
				Log.i("JSONException", e.getMessage().toString());
			}
			break;
		case R.id.iv_config_menu:
			if (mSubmenuListResponse != null)
				showConfigMenuDialog();
			break;
		}

	}

	/**
	 * Opens the hide/unhide dialog. Selections are cleared and the saved level reply is re-parsed,
	 * so both lists show the server flags rather than toggles from an earlier dialog. The header
	 * is saved and put back because that re-parse overwrites it. The dialog opens on the active
	 * view.
	 */
	private void showConfigMenuDialog() {
		final Dialog mDialog;
		mDialog = new Dialog(SubMenuSettings.this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mDialog.setContentView(R.layout.dialog_menu_config);

		Button btnCancel, btnSave;
		final ListView lvMenu;
		final ImageView ivMenuHideUnHide;
		final TextView tvMenuConfigEmpty;
		btnCancel = (Button) mDialog.findViewById(R.id.tv_popup_cancel);
		btnSave = (Button) mDialog.findViewById(R.id.tv_popup_save);
		lvMenu = (ListView) mDialog.findViewById(R.id.lv_menu);
		ivMenuHideUnHide = (ImageView) mDialog
				.findViewById(R.id.iv_toggle_hide);
		tvMenuConfigEmpty = (TextView) mDialog
				.findViewById(R.id.tv_menu_config_empty);
		mHiddenMenuList.clear();
		String header = tvSettingsHeaderName.getText().toString();
		getSubSettings(mSubmenuListResponse);
		tvSettingsHeaderName.setText(header);
		mMenuHide = false;
		mMenuConfigAdapter = new MenuConfigAdapter(SubMenuSettings.this,
				mMenuListUnHide, callBack, mMenuHide);
		lvMenu.setAdapter(mMenuConfigAdapter);
		mMenuConfigAdapter.notifyDataSetChanged();
		// With no active rows, Save is disabled and dimmed to 40% opacity, and the warning
		// replaces the list.
		if (mMenuListUnHide.size() == 0) {
			tvMenuConfigEmpty
					.setText(getString(R.string.warning_no_active_menu));
			btnSave.setEnabled(false);
			btnSave.setAlpha(.40f);
			lvMenu.setVisibility(View.GONE);
			tvMenuConfigEmpty.setVisibility(View.VISIBLE);
		}
		mDialog.show();

		/** CLICK EVENT FOR HIDE ACTIVE BUTTON **/
		ivMenuHideUnHide.setOnClickListener(new OnClickListener() {

			// Switches between the active and hidden views. Each switch clears selections and
			// re-parses the reply, so toggles made in one view are dropped. It then flips
			// mMenuHide and rebinds the adapter to the other list.
			@Override
			public void onClick(View v) {
				mHiddenMenuList.clear();
				getSubSettings(mSubmenuListResponse);
				mMenuConfigAdapter = new MenuConfigAdapter(SubMenuSettings.this,
						mMenuListUnHide, callBack, mMenuHide);
				lvMenu.setAdapter(mMenuConfigAdapter);
				mMenuConfigAdapter.notifyDataSetChanged();
				// Leaving the hidden view shows the active rows under the view_hidden icon;
				// leaving the active view shows the hidden rows under view_active. Either way, an
				// empty list disables Save and shows its own warning.
				if (mMenuHide) {
					ivMenuHideUnHide
							.setImageResource(R.drawable.view_hidden);
					mMenuHide = false;
					mMenuConfigAdapter = new MenuConfigAdapter(
							SubMenuSettings.this, mMenuListUnHide, callBack,
							mMenuHide);
					lvMenu.setAdapter(mMenuConfigAdapter);
					if (mMenuListUnHide.size() == 0) {
						btnSave.setEnabled(false);
						btnSave.setAlpha(.40f);
						tvMenuConfigEmpty
								.setText(getString(R.string.warning_no_active_menu));
						lvMenu.setVisibility(View.GONE);
						tvMenuConfigEmpty.setVisibility(View.VISIBLE);
					} else {
						btnSave.setEnabled(true);
						btnSave.setAlpha(1.0f);
						lvMenu.setVisibility(View.VISIBLE);
						tvMenuConfigEmpty.setVisibility(View.GONE);
						tvMenuConfigEmpty.setText("");
					}
				} else {
					ivMenuHideUnHide
							.setImageResource(R.drawable.view_active);
					mMenuHide = true;
					mMenuConfigAdapter = new MenuConfigAdapter(
							SubMenuSettings.this, mMenuListHide, callBack,
							mMenuHide);
					lvMenu.setAdapter(mMenuConfigAdapter);
					if (mMenuListHide.size() == 0) {
						btnSave.setEnabled(false);
						btnSave.setAlpha(.40f);
						tvMenuConfigEmpty
								.setText(getString(R.string.warning_no_hidden_menu));
						lvMenu.setVisibility(View.GONE);
						tvMenuConfigEmpty.setVisibility(View.VISIBLE);
					} else {
						btnSave.setEnabled(true);
						btnSave.setAlpha(1.0f);
						lvMenu.setVisibility(View.VISIBLE);
						tvMenuConfigEmpty.setVisibility(View.GONE);
						tvMenuConfigEmpty.setText("");
					}
				}
			}
		});
		/** CLICK EVENT FOR SAVE BUTTON **/
		btnSave.setOnClickListener(new OnClickListener() {

			// Sends only the rows toggled in the current view: unhide from the hidden view, hide
			// from the active view. Online it calls the service and offline it writes the local
			// database, dismissing the dialog first in both cases. With nothing toggled, a warning
			// appears and the dialog stays open.
			@Override
			public void onClick(View v) {
				if (mMenuHide) {
					if (mHiddenMenuList.size() > 0) {
						isInternetPresent = mConnectionDetector
								.isConnectingToInternet();
						if (isInternetPresent) {
							mDialog.dismiss();
							new UnHideMenu().execute();
						} else {
							mDialog.dismiss();
							new OffLineUnHideMenu().execute();
						}
					} else {
						new AlertDialogView(
								SubMenuSettings.this,
								getString(R.string.warning),
								getString(R.string.warning_no_hidden_menu_selected))
								.show();
					}
				} else {
					if (mHiddenMenuList.size() > 0) {
						isInternetPresent = mConnectionDetector
								.isConnectingToInternet();
						if (isInternetPresent) {
							mDialog.dismiss();
							new HideMenu().execute();
						} else {
							mDialog.dismiss();
							new offLineHideMenu().execute();
						}
					} else {
						new AlertDialogView(
								SubMenuSettings.this,
								getString(R.string.warning),
								getString(R.string.warning_no_active_menu_selected))
								.show();
					}
				}

			}
		});

		/** CLICK EVENT FOR CANCEL BUTTON **/
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});

	}

	/**
	 * Confirmation dialog for a leaf that sends a command. Parsing the row JSON stores the fields
	 * SendStatus needs later (setting id, reference id, template type, send data). It also picks
	 * mSmsState from the nested smsFormat JSON.
	 */
	private void showSendDialog(String menuName, String sMenus,
			String sDescription) {
		final Dialog dialog = new Dialog(SubMenuSettings.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.dialog_light_innerpage);

		Button btnSend, btnCancel;
		TextView tvHeader, tvDescription;
		btnSend = (Button) dialog.findViewById(R.id.btn_popup_send);
		btnCancel = (Button) dialog.findViewById(R.id.btn_popup_cancel);
		tvHeader = (TextView) dialog.findViewById(R.id.tv_popup_header);
		tvDescription = (TextView) dialog
				.findViewById(R.id.tv_popup_description);

		tvHeader.setText(menuName.toUpperCase());

		tvDescription.setText(sDescription);

		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject jsonObject = new JSONObject(sMenus);
			mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
			sReferenceId = jsonObject.getString(mStartApplication.referenceId);
			sMenuItem = jsonObject.getString(mStartApplication.menuItem);
			mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
			mTemplateJson = jsonObject
					.getString(mStartApplication.templateJson);
			mTemplateType = jsonObject
					.getString(mStartApplication.templateType);
			mSendData = jsonObject.getString(mStartApplication.sendData);
			JSONObject smsObject = new JSONObject(mSmsFormat);
			tvHeader.setText(sMenuItem.toUpperCase());
			// Each supported id reads one fixed key from smsFormat, and 122 and 149 share a key.
			// For any other id, mSmsState keeps its previous value. A parse error is only logged,
			// leaving the dialog with the header passed in.
			if (mMenuSettingId == 15) {
				mSmsState = smsObject.getString("WPCIS003");
			} else if (mMenuSettingId == 24) {
				mSmsState = smsObject.getString("WPCIS019");
			} else if (mMenuSettingId == 118) {
				mSmsState = smsObject.getString("LSET006");
			} else if (mMenuSettingId == 120) {
				mSmsState = smsObject.getString("LSET009");
			} else if (mMenuSettingId == 149) {
				mSmsState = smsObject.getString("LSET013");
			} else if (mMenuSettingId == 122) {
				mSmsState = smsObject.getString("LSET013");
			}
		} catch (JSONException e) {
			Log.i("Exception", e.getMessage());
		}
		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The SIM number is read at send time because the voice-call mode dials it.
				mControllerSimNumber = PreferenceConnector.readString(
						SubMenuSettings.this, "controllerSimNumber", "");
				sendStatus();
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();

	}

	/**
	 * Rename dialog for a program row. It cannot be cancelled with back or an outside tap, only
	 * with Save or Cancel. Inside, programId is the String parameter, which shadows the int field
	 * of the same name.
	 */
	private void programEdit(String mMenuItem, final String referenceId,
			final String menuId, final String programId) {
		final Dialog mDialog;
		mDialog = new Dialog(SubMenuSettings.this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mDialog.setContentView(R.layout.dialog_program_edit);
		mDialog.setCancelable(false);
		Button btnCancel, btnSave;
		final EditText tvProgram;
		final ImageView img_clear_program;
		btnCancel = (Button) mDialog.findViewById(R.id.tv_popup_cancel);
		btnSave = (Button) mDialog.findViewById(R.id.tv_popup_save);
		tvProgram = (EditText) mDialog.findViewById(R.id.tv_program);
		img_clear_program = (ImageView) mDialog
				.findViewById(R.id.img_clear_program);

		// Strip the "(Pn) " prefix from the program name
		if (mMenuItem.contains("P" + programId)) {
			// For example, "(P3) Night" with programId 3 becomes "Night", since the five
			// characters "(P3) " are dropped.
			tvProgram.setText(mMenuItem.substring(5, mMenuItem.length()));
		} else {
			tvProgram.setText(mMenuItem);
		}

		/** SAVE BUTTON CLICK EVENT **/
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMethodManagers.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				// The saved name always puts the prefix back; for example, programId 2 and the
				// text " Lawn " give "(P2) Lawn". The check below uses the trimmed text, so input
				// made only of blanks counts as empty.
				programName = "(P" + programId + ") "
						+ tvProgram.getText().toString().trim();
				if (tvProgram.getText().toString().trim().length() != 0) {

					programNameEditReferenceId = referenceId;

					programNameEditMenuId = menuId;

					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					// Online, UpdateProgramName sends the name and its reply updates the local
					// database. Offline, the database is updated directly with mNotSync, after a
					// duplicate check against the names stored locally.
					if (isInternetPresent) {
						mDialog.dismiss();

						new UpdateProgramName().execute();
					} else {
						if (checkDuplicateName(programName)) {
							String header = getString(R.string.warning);
							new AlertDialogView(SubMenuSettings.this, header,
									"The program name already exists!").show();
						} else {
							String controllerType = PreferenceConnector
									.readString(SubMenuSettings.this,
											"controllerType", "OWN");
							String userID = PreferenceConnector.readString(
									SubMenuSettings.this, "user_id", "0");
							String controllerId = PreferenceConnector
									.readString(SubMenuSettings.this,
											"controllerId", "0");
							boolean status = false;
							if (controllerType.equals("OWN")) {
								status = DataBaseHelper.updateProgramName(
										SubMenuSettings.this, programName,
										userID, controllerId,
										Integer.valueOf(programId), mNotSync);
							} else {
								userID = PreferenceConnector.readString(
										SubMenuSettings.this, "shareUserId", "0");
								status = DataBaseHelper.updateProgramName(
										SubMenuSettings.this, programName,
										userID, controllerId,
										Integer.valueOf(programId), mNotSync);
							}
							mDialog.dismiss();
							// After a successful offline rename, the whole onCreate sequence is
							// rerun to reload the screen, which also resets the back stack.
							if (status) {
								getLayoutConfiguration();
								getWidgetConfiguration();
								getObjectConfiguration();
								callBackEditView();
								getIntents();
								getMenu();
								getCallBack();
								getItemClickListener();
							}
						}
					}
				} else {
					String header = getString(R.string.warning);
					new AlertDialogView(SubMenuSettings.this, header,
							"Invalid program name!").show();
				}
			}

		});

		/** CANCEL BUTTON CLICK EVENT **/
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMethodManagers.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				mDialog.dismiss();

			}
		});
		/** CLICK EVENT FOR CLEAR PROGRAM NAME BUTTON **/
		img_clear_program.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tvProgram.setText("");
			}
		});
		/** SHOW DIALOG **/
		mDialog.show();

	}

	/**
	 * The duplicate check is keyed by mUserId and the current controller preference, whatever the
	 * controller type.
	 */
	private boolean checkDuplicateName(String programName) {
		String controllerId = PreferenceConnector.readString(
				SubMenuSettings.this, "controllerId", "0");
		return DataBaseHelper.checkProgramName(SubMenuSettings.this,
				programName, mUserId, controllerId);
	}

	/**
	 * Sends the chosen command according to the stored operation mode. Voice call dials the
	 * controller SIM. SMS posts the status to the server when online, or uses a locally stored
	 * reply offline. WAP and WPS send the command over the socket first. Any other mode does
	 * nothing.
	 */
	private void sendStatus() {
		isInternetPresent = mConnectionDetector.isConnectingToInternet();
		// The socket path sends mSendSocketData, so it is loaded from mSmsState before any branch
		// runs.
		mSendSocketData = mSmsState;
		if (!mOperationMode.equals(getString(R.string.voicecall))) {
			if (mOperationMode.equals(getString(R.string.sms))) {
				mProgressDialog = ProgressUtil.showDialog(SubMenuSettings.this,
						getString(R.string.loading_message));
				if (isInternetPresent) {
					new SendStatus().execute();
				} else {
					// Offline, the locally stored setting is handed to sendResponse as if it were
					// the server reply.
					API_TYPE = API_SEND_STATUS;
					callbackReturn(DataBaseHelper.getSetting(
							SubMenuSettings.this, mUserId, mControllerId, 0, 0));
				}
			} else if (mOperationMode.equals(getString(R.string.wap))
					|| mOperationMode.equals(getString(R.string.wps))) {
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				mProgressDialog = ProgressUtil.showDialog(SubMenuSettings.this,
						getString(R.string.loading_message));
				/** SEND DATA THROUGH SOCKET **/
				new SendSocketData().execute();

			}
		} else {
			mCommonMethods.voiceCallOperationMode(SubMenuSettings.this,
					mControllerSimNumber);
		}
	}

	/**
	 * Dismisses the dialog shown in sendStatus. On code 200 it then toasts the item name with a
	 * sent message for ids 15, 24, 118, 120 and 122; other ids get no notice. Other codes and
	 * parse errors show a warning.
	 */
	private void sendResponse(String response) {
		mProgressDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		int code = 0;
		String message = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			code = jsonObject.getInt(mStartApplication.code);
			message = jsonObject.getString(mStartApplication.message);
			if (code == 200) {
				if (mMenuSettingId == 118) {
					SendSms.sendToastSms(SubMenuSettings.this, sMenuItem
							+ getString(R.string.juz_sms_sent));
				} else if (mMenuSettingId == 120) {
					SendSms.sendToastSms(SubMenuSettings.this, sMenuItem
							+ getString(R.string.juz_sms_sent));
				} else if (mMenuSettingId == 122) {
					SendSms.sendToastSms(SubMenuSettings.this, sMenuItem
							+ getString(R.string.juz_sms_sent));
				} else if (mMenuSettingId == 15) {
					SendSms.sendToastSms(SubMenuSettings.this, sMenuItem
							+ getString(R.string.juz_sms_sent));
				} else if (mMenuSettingId == 24) {
					SendSms.sendToastSms(SubMenuSettings.this, sMenuItem
							+ getString(R.string.juz_sms_sent));
				}
			} else if (code == 502) {
				new AlertDialogView(SubMenuSettings.this,
						getString(R.string.warning), message).show();
			} else {
				new AlertDialogView(SubMenuSettings.this,
						getString(R.string.warning), message).show();
			}
		} catch (JSONException e) {
			new AlertDialogView(SubMenuSettings.this,
					getString(R.string.warning), e.getMessage()).show();
		}

	}

	/**
	 * After a hide succeeds online, each selected row is mirrored into the local database: added
	 * when isHiddenMenuAvailable returns 0, otherwise updated to mActive, in both cases marked
	 * mSync. When offline the loop is skipped, because offLineHideMenu has already written those
	 * rows with mNotSync. The level is then reloaded.
	 */
	private void getHideMenuResponse(String response) {
		StartApplication mStartApplication = new StartApplication();
		int code = 0, mSettingId, mAvailable;
		String message = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			code = jsonObject.getInt(mStartApplication.code);
			message = jsonObject.getString(mStartApplication.message);
			if (code == 200) {
				mProgressDialog.dismiss();
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				if (isInternetPresent) {
					for (int i = 0; i < mHiddenMenuList.size(); i++) {
						mSettingId = Integer.valueOf(mHiddenMenuList.get(i)
								.getmMainSettingsId());
						mAvailable = DataBaseHelper.isHiddenMenuAvailable(
								SubMenuSettings.this, mUserId, mControllerId,
								mReferenceId, mSettingId);
						if (mAvailable == 0) {
							DataBaseHelper.addHiddenMenu(SubMenuSettings.this,
									mUserId, mControllerId, mReferenceId,
									mSettingId, mSync, "POST");
						} else {
							DataBaseHelper.updateHiddenMenu(
									SubMenuSettings.this, mUserId,
									mControllerId, mReferenceId, mSettingId,
									mAvailable, mSync, mActive, "POST");
						}
					}
				}
				getMenu();
			} else if (code == 502) {
				mProgressDialog.dismiss();
				new AlertDialogView(SubMenuSettings.this,
						getString(R.string.warning), message).show();
			} else {
				mProgressDialog.dismiss();
				new AlertDialogView(SubMenuSettings.this,
						getString(R.string.warning), message).show();
			}
		} catch (JSONException e) {
			Log.i("JSONException", e.getMessage().toString());
			mProgressDialog.dismiss();
			new AlertDialogView(SubMenuSettings.this,
					getString(R.string.warning), e.getMessage()).show();
		}

	}

	/**
	 * Works like the hide handler, except that only rows already in the database are updated, to
	 * mInActive; rows with no record are left alone. The level is reloaded afterwards.
	 */
	private void getUnHideMenuResponse(String response) {
		StartApplication mStartApplication = new StartApplication();
		int code = 0, mSettingId, mAvailable;
		String message = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			code = jsonObject.getInt(mStartApplication.code);
			message = jsonObject.getString(mStartApplication.message);
			if (code == 200) {
				mProgressDialog.dismiss();
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				if (isInternetPresent) {
					for (int i = 0; i < mHiddenMenuList.size(); i++) {
						mSettingId = Integer.valueOf(mHiddenMenuList.get(i)
								.getmMainSettingsId());
						mAvailable = DataBaseHelper.isHiddenMenuAvailable(
								SubMenuSettings.this, mUserId, mControllerId,
								mReferenceId, mSettingId);
						if (mAvailable != 0) {
							DataBaseHelper.updateHiddenMenu(
									SubMenuSettings.this, mUserId,
									mControllerId, mReferenceId, mSettingId,
									mAvailable, mSync, mInActive, "PUT");
						}
					}
				}
				getMenu();
			} else if (code == 502) {
				mProgressDialog.dismiss();
				new AlertDialogView(SubMenuSettings.this,
						getString(R.string.warning), message).show();
			} else {
				mProgressDialog.dismiss();
				new AlertDialogView(SubMenuSettings.this,
						getString(R.string.warning), message).show();
			}
		} catch (JSONException e) {
			mProgressDialog.dismiss();
			Log.i("JSONException", e.getMessage().toString());
			new AlertDialogView(SubMenuSettings.this,
					getString(R.string.warning), e.getMessage()).show();
		}

	}

	/**
	 * Runs after UpdateProgramName. On 200 the new name is stored locally with mSync, under
	 * user_id or, for a controller that is not OWN, shareUserId. The level reloads only if that
	 * write succeeds, and offline the write is skipped.
	 */
	private void getUpdateProgramNameResponse(String response) {
		StartApplication mStartApplication = new StartApplication();
		int code = 0;
		String message = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			code = jsonObject.getInt(mStartApplication.code);
			message = jsonObject.getString(mStartApplication.message);
			if (code == 200) {
				mProgressDialog.dismiss();
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				if (isInternetPresent) {
					String controllerType = PreferenceConnector.readString(
							SubMenuSettings.this, "controllerType", "OWN");
					String userID = PreferenceConnector.readString(
							SubMenuSettings.this, "user_id", "0");
					String controllerId = PreferenceConnector.readString(
							SubMenuSettings.this, "controllerId", "0");
					boolean status = false;
					if (controllerType.equals("OWN")) {
						status = DataBaseHelper.updateProgramName(
								SubMenuSettings.this, programName, userID,
								controllerId, programId, mSync);
					} else {
						userID = PreferenceConnector.readString(
								SubMenuSettings.this, "shareUserId", "0");
						status = DataBaseHelper.updateProgramName(
								SubMenuSettings.this, programName, userID,
								controllerId, programId, mSync);
					}
					if (status) {
						getMenu();
					}

				}
			} else if (code == 502) {
				mProgressDialog.dismiss();
				new AlertDialogView(SubMenuSettings.this,
						getString(R.string.warning), message).show();
			} else {
				mProgressDialog.dismiss();
				new AlertDialogView(SubMenuSettings.this,
						getString(R.string.warning), message).show();
			}
		} catch (JSONException e) {
			mProgressDialog.dismiss();
			Log.i("JSONException", e.getMessage().toString());
			new AlertDialogView(SubMenuSettings.this,
					getString(R.string.warning), e.getMessage()).show();
		}
	}

	@Override
	public void onBackPressed() {
		// The back key behaves like the back icon, walking up mSubmenu before leaving the screen.
		ivBackIcon.performClick();
	}

	/**
	 * 
	 * Update the program name
	 *
	 */
	private class UpdateProgramName extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_UPDATE_PROGRAM_NAME;
			mProgressDialog = ProgressUtil.showDialog(SubMenuSettings.this,
					getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... params) {
			String controllerType = PreferenceConnector.readString(
					SubMenuSettings.this, "controllerType", "OWN");
			String userID = PreferenceConnector.readString(
					SubMenuSettings.this, "user_id", "0");
			String controllerId = PreferenceConnector.readString(
					SubMenuSettings.this, "controllerId", "0");

			// The service call is keyed by shareUserId for a controller that is not OWN. Its reply
			// reaches getUpdateProgramNameResponse through API_TYPE.
			if (controllerType.equals("OWN")) {
				mServiceConnector.updateProgramName(userID,
						String.valueOf(programId), programName, controllerId);
			} else {
				userID = PreferenceConnector.readString(SubMenuSettings.this,
						"shareUserId", "0");
				mServiceConnector.updateProgramName(userID,
						String.valueOf(programId), programName, controllerId);
			}
			return null;
		}
	}

	/**
	 * 
	 * SEND DATA THROUGH SOCKET
	 * 
	 */
	private class SendSocketData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Sends the chosen command over the socket off the UI thread and returns the
			// controller's JSON reply.
			return WifiSocket.getSocketReceive(SubMenuSettings.this,
					mSendSocketData);
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			StartApplication mStartApplication = new StartApplication();
			int code = 0;

			try {
				JSONObject jsonObject = new JSONObject(response);
				code = jsonObject.getInt(mStartApplication.code);
				// On a 200 reply the controller's answer is kept in mReceivedData and forwarded
				// with SendStatus; when online, the progress dialog stays up until sendResponse
				// dismisses it.
				if (code == 200) {
					String receiveData = jsonObject
							.getString(mStartApplication.message);
					mReceivedData = receiveData;
					Log.i("AFTER RESPONSE", "\n" + receiveData);
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mProgressDialog.dismiss();
					}
				} else {
					// A non-200 socket reply ends the flow with its message shown in a warning.
					mProgressDialog.dismiss();
					String message = jsonObject
							.getString(mStartApplication.message);
					new AlertDialogView(SubMenuSettings.this,
							getString(R.string.warning), message).show();
				}
			} catch (JSONException e) {
				mProgressDialog.dismiss();
				new AlertDialogView(SubMenuSettings.this,
						getString(R.string.warning), e.getMessage()).show();

			}

		}

	}

	/**
	 * 
	 * Send setting status to the server
	 * 
	 */
	private class SendStatus extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// No dialog is shown here, because sendStatus or SendSocketData already has one up.
			API_TYPE = API_SEND_STATUS;
		}

		/**
		 * Posts the send result. The body holds only the template type, passed alongside the
		 * reference id, setting id, socket reply, operation mode and sent command. The reply is
		 * handled by sendResponse.
		 */
		@Override
		protected Void doInBackground(String... params) {
			StartApplication mStartApplication = new StartApplication();
			String userID = PreferenceConnector.readString(
					SubMenuSettings.this, "user_id", "0");
			String shareUserId = PreferenceConnector.readString(
					SubMenuSettings.this, "shareUserId", "0");
			String controllerId = PreferenceConnector.readString(
					SubMenuSettings.this, "controllerId", "0");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(mStartApplication.type, mTemplateType);

			} catch (JSONException e) {
				Log.i("JSONException", e.getMessage().toString());
			}
			mServiceConnector.updateSetting(userID, shareUserId, controllerId,
					sReferenceId, String.valueOf(mMenuSettingId),
					jsonObject.toString(), mReceivedData, mOperationMode,
					mSendSocketData);
			return null;
		}
	}

	/**
	 * 
	 * Offline Un Hide Menu Call
	 * 
	 */
	private class OffLineUnHideMenu extends AsyncTask<String, Void, String> {
		/**
		 * API_TYPE is set before the background work, so the local success JSON returned below
		 * reaches getUnHideMenuResponse by the same path as a server reply.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_UNHIDE_MENU;
			mUserId = PreferenceConnector
					.readString(SubMenuSettings.this, "user_id", "0");
			mControllerId = PreferenceConnector.readString(
					SubMenuSettings.this, "controllerId", "0");
			mProgressDialog = ProgressUtil.showDialog(SubMenuSettings.this,
					getString(R.string.loading_message));
		}

		@Override
		protected String doInBackground(String... params) {
			int mSettingId = 0, mAvailable = 0;
			// Only rows that already have a record are set to mInActive, marked mNotSync.
			for (int i = 0; i < mHiddenMenuList.size(); i++) {
				mSettingId = Integer.valueOf(mHiddenMenuList.get(i)
						.getmMainSettingsId());
				mAvailable = DataBaseHelper.isHiddenMenuAvailable(
						SubMenuSettings.this, mUserId, mControllerId,
						mReferenceId, mSettingId);
				if (mAvailable != 0) {
					DataBaseHelper.updateHiddenMenu(SubMenuSettings.this,
							mUserId, mControllerId, mReferenceId, mSettingId,
							mAvailable, mNotSync, mInActive, "PUT");
				}
			}
			// A fixed success reply lets the shared handler dismiss the dialog and reload the
			// level.
			return LocalJson.getHiddenSuccess().toString();
		}

		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			callbackReturn(data);
		}
	}

	/**
	 * 
	 * Un Hide Menu Call
	 * 
	 */
	private class UnHideMenu extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			API_TYPE = API_UNHIDE_MENU;
			super.onPreExecute();
			mUserId = PreferenceConnector
					.readString(SubMenuSettings.this, "user_id", "0");
			mControllerId = PreferenceConnector.readString(
					SubMenuSettings.this, "controllerId", "0");
			mProgressDialog = ProgressUtil.showDialog(SubMenuSettings.this,
					getString(R.string.loading_message));
		}

		/**
		 * Sends the toggled rows and the level's reference id to the service; the reply is parsed
		 * as an unhide response.
		 */
		@Override
		protected Void doInBackground(String... params) {
			String shareUserId = PreferenceConnector.readString(
					SubMenuSettings.this, "shareUserId", "0");
			mUserId = PreferenceConnector
					.readString(SubMenuSettings.this, "user_id", "0");
			mServiceConnector.menuUnHide(mUserId, shareUserId, mControllerId,
					mReferenceId, mHiddenMenuList);
			return null;
		}
	}

	/**
	 * 
	 * Offline Hide Menu Call
	 * 
	 */
	private class offLineHideMenu extends AsyncTask<String, Void, String> {
		/**
		 * Offline hide. Rows with no record are added and existing ones set to mActive, all marked
		 * mNotSync. A fixed success reply then runs the shared hide handler.
		 */
		@Override
		protected void onPreExecute() {
			API_TYPE = API_HIDE_MENU;
			super.onPreExecute();
			mUserId = PreferenceConnector
					.readString(SubMenuSettings.this, "user_id", "0");
			mControllerId = PreferenceConnector.readString(
					SubMenuSettings.this, "controllerId", "0");
			mProgressDialog = ProgressUtil.showDialog(SubMenuSettings.this,
					getString(R.string.loading_message));
		}

		@Override
		protected String doInBackground(String... params) {
			int mSettingId = 0, mAvailable;
			for (int i = 0; i < mHiddenMenuList.size(); i++) {
				mSettingId = Integer.valueOf(mHiddenMenuList.get(i)
						.getmMainSettingsId());
				mAvailable = DataBaseHelper.isHiddenMenuAvailable(
						SubMenuSettings.this, mUserId, mControllerId,
						mReferenceId, mSettingId);
				if (mAvailable == 0) {
					DataBaseHelper.addHiddenMenu(SubMenuSettings.this, mUserId,
							mControllerId, mReferenceId, mSettingId, mNotSync,
							"POST");
				} else {
					DataBaseHelper.updateHiddenMenu(SubMenuSettings.this,
							mUserId, mControllerId, mReferenceId, mSettingId,
							mAvailable, mNotSync, mActive, "POST");
				}
			}
			return LocalJson.getHiddenSuccess().toString();
		}

		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			callbackReturn(data);
		}
	}

	/**
	 * 
	 * Hide Menu Call
	 * 
	 */
	private class HideMenu extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			API_TYPE = API_HIDE_MENU;
			super.onPreExecute();
			mUserId = PreferenceConnector
					.readString(SubMenuSettings.this, "user_id", "0");
			mControllerId = PreferenceConnector.readString(
					SubMenuSettings.this, "controllerId", "0");
			mProgressDialog = ProgressUtil.showDialog(SubMenuSettings.this,
					getString(R.string.loading_message));
		}

		/**
		 * Online hide of the toggled rows; the reply is read by getHideMenuResponse.
		 */
		@Override
		protected Void doInBackground(String... params) {
			String shareUserId = PreferenceConnector.readString(
					SubMenuSettings.this, "shareUserId", "0");
			mUserId = PreferenceConnector
					.readString(SubMenuSettings.this, "user_id", "0");
			mServiceConnector.menuHide(mUserId, shareUserId, mControllerId,
					mReferenceId, mHiddenMenuList);
			return null;
		}
	}

	private class GetFinalMenu extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_FINAL_SETTINGS;
			mProgressDialog = ProgressUtil.showDialog(SubMenuSettings.this,
					getString(R.string.loading_message));
		}

		/**
		 * Fetches the leaf's settings by reference id and leaf id; the reply is read by
		 * getFinalSettings.
		 */
		@Override
		protected Void doInBackground(String... params) {
			mServiceConnector.getFinalSettings(mUserId, subUser,
					mControllerId, mReferenceId, mFinalMenuId);
			return null;
		}

	}

	/**
	 * 
	 * Get the controller settings menu
	 * 
	 */
	private class GetControllerSettings extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_SUB_SETTINGS;
			mProgressDialog = ProgressUtil.showDialog(SubMenuSettings.this,
					getString(R.string.loading_message));
		}

		/**
		 * Fetches the children of mMenuId; the reply is read by getSubSettings.
		 */
		@Override
		protected Void doInBackground(String... params) {
			mServiceConnector.getMenuForSettings(mUserId, subUser,
					mControllerId, mMenuId);
			return null;
		}
	}

	/**
	 * programName is built in the rename dialog and read by UpdateProgramName and its response
	 * handler. subUser is set in getMenu.
	 */
	String subUser, programName, programNameEditReferenceId,
			programNameEditMenuId;

	/**
	 * Starts at 1 and is replaced from the tapped row when the rename dialog opens.
	 */
	int programId = 1;
	/**
	 * Flags passed to DataBaseHelper. Writes confirmed by the server use mSync and offline writes
	 * use mNotSync; hiding stores mActive and unhiding stores mInActive.
	 */
	int mSync = 0, mNotSync = 1, mActive = 1, mInActive = 0;

}
