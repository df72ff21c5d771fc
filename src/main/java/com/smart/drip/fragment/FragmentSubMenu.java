/*
 * Shows one level of a controller's settings menu as a list, loaded from the web service when
 * online or from the local database when offline. All replies go into callbackReturn, which picks
 * a handler from API_TYPE. Each request therefore sets API_TYPE before it starts. Tapping an entry
 * that has sub-entries pushes the current level onto mSubmenu and loads the next level; the back
 * icon pops it again. A leaf entry loads its final setting. For a few setting ids that setting is
 * sent over voice call, SMS or socket; for others it opens TimeFlowFertlizer. A config dialog
 * hides or unhides entries on the server or in the database.
 */
package com.smart.drip.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.TimeFlowFertlizer;
import com.smart.drip.adapter.ControllerSettingsMenuAdapter;
import com.smart.drip.adapter.MenuConfigAdapter;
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
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with ServiceConnector in getObjectConfiguration, so network replies arrive in
 * callbackReturn. It also handles clicks for the config and back icon ids.
 */
public class FragmentSubMenu extends Fragment implements ServiceConnector.ServiceCallBack, View.OnClickListener {

	// INITIALIZING UI
	ListView lvSettings;
	/**
	 * tvSubmenuStatus takes the list's place to show an empty-list or error message whenever
	 * lvSettings is hidden.
	 */
	TextView tvSettingsHeaderName, tvSubmenuStatus;
	/**
	 * Neither image view is assigned in this class.
	 */
	ImageView ivMainSettings, ivConfigMenu;

	// STRING
	String mProgramId, mControllerId, mProgramName;

	// ADAPTER
	ControllerSettingsMenuAdapter mAdapter;
	/**
	 * Rebuilt each time the config dialog opens or switches between active and hidden views, so it
	 * always wraps the list shown at that moment.
	 */
	MenuConfigAdapter mMenuConfigAdapter;

	// INTEGER
	int mMenuId, mSubMenuId;

	// INSTANTIATING LIST
	ArrayList<ControllerSettingsMenu> mMenuListUnHide, mMenuListHide, mHiddenMenuList;
	/**
	 * Back stack of visited levels, one map per step with keys "menuId", "menuItem" and
	 * "response". Pushed in onItemClick and popped by the back icon.
	 */
	ArrayList<HashMap<String, String>> mSubmenu;

	// INSTANTIATING OBJECT
	CommonMethods mCommonMethods;
	/**
	 * One connector for the whole fragment; the AsyncTasks below call it from doInBackground.
	 */
	ServiceConnector mServiceConnector;

	// MENU CONFIG - CALL BACK
	MenuConfigAdapter.MenuConfigCallBack callBack;

	/**
	 * True while the config dialog shows hidden entries (mMenuListHide), false while it shows
	 * active ones (mMenuListUnHide). It decides whether Save hides or unhides.
	 */
	boolean mMenuHide;

	ConnectionDetector mConnectionDetector;
	boolean isInternetPresent = false;
	/**
	 * mSubmenuListResponse keeps the last successful list JSON, so the config dialog can rebuild
	 * both lists from it and drop unsaved checkbox edits.
	 */
	String mUserId, mLocalResponse, mSubmenuListResponse;

	// PROGRESS DIALOG
	ProgressDialog mProgressDialog;

	// INITIALIZING API CALL TYPES
	public final int API_SUB_SETTINGS = 1;
	/**
	 * These are final ints set from constants, which makes them constant variables, so they can
	 * serve as case labels in callbackReturn.
	 */
	public final int API_FINAL_SETTINGS = 2;
	public final int API_SEND_STATUS = 3;
	public final int API_HIDE_MENU = 4;
	public final int API_UNHIDE_MENU = 5;
	/**
	 * Selects the handler in callbackReturn. It must be set before a reply can arrive; the offline
	 * paths set it before calling callbackReturn directly.
	 */
	public int API_TYPE = 1;

	/**
	 * Overwritten by every entry parsed in getSubSettings and by each tap. Hide, unhide and
	 * final-setting requests use whichever value was set last.
	 */
	int mReferenceId;
	/**
	 * The raw JSON of the list now shown. It is saved with each push so the back icon can redraw
	 * the level without a new request.
	 */
	String mPreviousList;

	/**
	 * Set when a list item is tapped and cleared at the top of callbackReturn. A second tap is
	 * ignored while a request is running.
	 */
	boolean serviceEnable = false;

	/**
	 * Read once from preferences, with "SMS" as the default. sendStatus compares it to string
	 * resources to pick voice call, SMS or socket.
	 */
	String mOperationMode = "";

	/**
	 * Filled by showSendDialog from the chosen setting's JSON, then used by SendStatus and by the
	 * offline database update.
	 */
	String mTemplateJson = "", mMenuItem = "", mTemplateType = "", mSendData = "";

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		// INFLATING LAYOUT
		View v = inflater.inflate(R.layout.fragment_sub_menu, container, false);

		// Order matters: widgets must exist before getIntents sets the header, and the connector
		// and lists must exist before getMenu can start a request or call back.
		getWidgetConfiguration(v);

		getObjectConfiguration();

		getIntents();

		getMenu();

		getCallBack();

		getItemClickListener();

		return v;
	}

	/**
	 * Looks up the list, header and status views from the inflated layout.
	 */
	private void getWidgetConfiguration(View v) {
		lvSettings = (ListView) v.findViewById(R.id.lv_settings);
		tvSettingsHeaderName = (TextView) v.findViewById(R.id.tv_settings_header_name);
		tvSubmenuStatus = (TextView) v.findViewById(R.id.tv_submenu_status);
		// This assignment replaces the view found just above, so the header text is set on
		// R.id.tv_sub_heading.
		tvSettingsHeaderName = (TextView) v.findViewById(R.id.tv_sub_heading);

	}

	/**
	 * Creates the connector and registers this fragment as its callback. Also allocates the three
	 * menu lists and the back stack, which the later steps need to exist.
	 */
	private void getObjectConfiguration() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);

		mCommonMethods = new CommonMethods();

		mConnectionDetector = new ConnectionDetector(getActivity());
		mMenuListUnHide = new ArrayList<ControllerSettingsMenu>();
		mMenuListHide = new ArrayList<ControllerSettingsMenu>();
		mHiddenMenuList = new ArrayList<ControllerSettingsMenu>();
		mSubmenu = new ArrayList<HashMap<String, String>>();
		// onStop uses this object, so this method must have run first.
		this.smsObject = new SendSms(getActivity());

	}

	/**
	 * Stops the SMS helper before the fragment stops.
	 */
	@Override
	public void onStop() {
		this.smsObject.stopSms(getActivity());
		super.onStop();
	}

	/**
	 * Reads the bundle passed in. "data" must hold an integer string: Integer.parseInt throws
	 * NumberFormatException when it is null or not numeric.
	 */
	private void getIntents() {
		String data = getArguments().getString("data", null);
		mProgramName = getArguments().getString("pro_name");
		mMenuId = Integer.parseInt(data);
		mProgramId = getArguments().getString("pro_id");
		// mSubMenuId keeps the starting menu id, while mMenuId changes as the user goes deeper.
		mSubMenuId = mMenuId;
		mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
		tvSettingsHeaderName.setText(mProgramName);
	}

	/**
	 * Loads the entries for the current mMenuId. It is called on start, after each step into a
	 * sub-menu, and after each hide or unhide.
	 */
	private void getMenu() {

		isInternetPresent = mConnectionDetector.isConnectingToInternet();
		mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
		mControllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");

		// Passed to the service as the sharing user, with "0" as the default.
		subUser = PreferenceConnector.readString(getActivity(), "shareUserId", "0");


		// Online, GetControllerSettings sets API_TYPE and shows the progress dialog in
		// onPreExecute. Offline, both are done here and the database reply is handled at once.
		if (isInternetPresent) {
			// INTERNET AVAILABLE
			new GetControllerSettings().execute();
		} else {
			// NO INTERNET AVAILABLE
			API_TYPE = API_SUB_SETTINGS;

			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

			// The trailing 0 is the final-menu id argument; getFinalMenu passes mFinalMenuId there
			// instead.
			mLocalResponse = DataBaseHelper.getSetting(getActivity(), mUserId, mControllerId, mMenuId,0);

			// The database string must have the same code/message/data shape as a server reply,
			// because it goes through the same parser.
			callbackReturn(mLocalResponse);
		}
	}

	String subUser;

	// CALLING API
	private void getFinalMenu(int pos) {
		

		isInternetPresent = mConnectionDetector.isConnectingToInternet();

		if (isInternetPresent) {
			// INTERNET AVAILABLE
			new GetFinalMenu().execute();
		} else {

			// NO INTERNET AVAILABLE
			API_TYPE = API_FINAL_SETTINGS;

			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
			// Goes to getFinalSettings through API_FINAL_SETTINGS, which dismisses the dialog
			// shown just above.
			callbackReturn(DataBaseHelper.getSetting(getActivity(), mUserId, mControllerId, mReferenceId, mFinalMenuId));
		}
	}

	int mFinalMenuId;

	// CALL BACK - MENU CONFIG
	private void getCallBack() {
		callBack = new MenuConfigAdapter.MenuConfigCallBack() {

			@Override
			public void menuSelection(boolean isCheckBox, int mPosition) {

				// In the hidden view, checking a row marks it to be shown again. In the active
				// view, unchecking a row marks it to be hidden. Either way, reversing the action
				// removes the row from mHiddenMenuList.
				if (mMenuHide) {
					if (isCheckBox) {
						// UN_HIDE MENU
						mMenuListHide.get(mPosition).setmHiddenFlag("1");
						mHiddenMenuList.add(mMenuListHide.get(mPosition));
					} else {
						// HIDE MENU
						mMenuListHide.get(mPosition).setmHiddenFlag("0");
						// ArrayList.remove(Object) drops the first equal element, and does nothing
						// if the row was never added.
						mHiddenMenuList.remove(mMenuListHide.get(mPosition));
					}
				} else {
					if (!isCheckBox) {
						// HIDE MENU
						mMenuListUnHide.get(mPosition).setmHiddenFlag("0");
						mHiddenMenuList.add(mMenuListUnHide.get(mPosition));
					} else {
						// UN_HIDE MENU
						mMenuListUnHide.get(mPosition).setmHiddenFlag("1");
						mHiddenMenuList.remove(mMenuListUnHide.get(mPosition));
					}

				}
				// Redraws the dialog list so each checkbox shows its new flag.
				mMenuConfigAdapter.notifyDataSetChanged();
			}
		};

	}

	/**
	 * LIST VIEW ITEM CLICK LISTENER
	 */
	private void getItemClickListener() {
		// Debug output of the menu id at setup time.
		System.out.println("itemClick0" + mMenuId);

		lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				
				// A tap while a request is running is ignored; callbackReturn clears the flag.
				if (serviceEnable) {
					return;
				} else {

					HashMap<String, String> mMap = new HashMap<String, String>();

					serviceEnable = true;

					// getmSubMenuCount must hold an integer string, or Integer.valueOf throws
					// NumberFormatException.
					int subMenuCount = Integer.valueOf(mMenuListUnHide.get(pos).getmSubMenuCount());

					// The map is filled with the level being left, before mMenuId and mMenuItem
					// are changed below.
					mMap.put("menuId", String.valueOf(mMenuId));

					mReferenceId = Integer.valueOf(mMenuListUnHide.get(pos).getmReferenceId());

					// Cleared on every tap so a name from an earlier leaf does not carry over;
					// only F1 to F4 set it again.
					PreferenceConnector.writeString(getActivity(), "fertilizerName", "");

					if (subMenuCount > 0) {
						// MENU
						mMap.put("menuItem", mMenuItem);
						mMenuItem = mMenuListUnHide.get(pos).getmMenuItem();
						mMenuId = Integer.valueOf(mMenuListUnHide.get(pos).getmMainSettingsId());
						mMap.put("response", mPreviousList);
						// Pushes the level being left; the back icon pops it.
						mSubmenu.add(mMap);

						String programId = getArguments().getString("pro_id", null);

						// Saves the program id and the newly chosen item name in preferences.
						PreferenceConnector.writeString(getActivity(), "programId", programId);
						PreferenceConnector.writeString(getActivity(), "programName", mMenuItem);
						if (mMenuItem.equals("Program 1")) {

						} else if (mMenuItem.equals("Program 2")) {

						} else if (mMenuItem.equals("Program 3")) {

						} else if (mMenuItem.equals("Program 4")) {

						} else if (mMenuItem.equals("Program 5")) {

						} else if (mMenuItem.equals("Program 6")) {

						}

						// getMenu now loads the entries for the new mMenuId.
						getMenu();

					} else {
						// SUB MENU
						mFinalMenuItem = mMenuListUnHide.get(pos).getmMenuItem();
						// getmMainSettingsId must be numeric. The id is also stored under
						// "menuSettingsId" for use elsewhere.
						mFinalMenuId = Integer.valueOf(mMenuListUnHide.get(pos).getmMainSettingsId());
						PreferenceConnector.writeString(getActivity(), "menuSettingsId", String.valueOf(mFinalMenuId));
						// For F1 to F4 a matching fertilizer name goes into preferences; for any
						// other leaf it stays the empty string written earlier.
						if (mFinalMenuItem.equals("F1") || mFinalMenuItem.equals("F2") || mFinalMenuItem.equals("F3") || mFinalMenuItem.equals("F4")) {

							if (mFinalMenuItem.equals("F1")) {
								PreferenceConnector.writeString(getActivity(), "fertilizerName", "FERTILIZER 1");
							}

							if (mFinalMenuItem.equals("F2")) {
								PreferenceConnector.writeString(getActivity(), "fertilizerName", "FERTILIZER 2");
							}

							if (mFinalMenuItem.equals("F3")) {
								PreferenceConnector.writeString(getActivity(), "fertilizerName", "FERTILIZER 3");
							}

							if (mFinalMenuItem.equals("F4")) {
								PreferenceConnector.writeString(getActivity(), "fertilizerName", "FERTILIZER 4");
							}

						}

						// getFinalMenu does not use the position it is given; the choice reaches
						// it through mReferenceId and mFinalMenuId.
						getFinalMenu(pos);

					}

				}
			}
		});

	}

	/**
	 * Entry point for every reply, both from ServiceConnector and from the offline paths. It
	 * clears serviceEnable first, so taps work again even if handling fails. Then it hands off by
	 * API_TYPE, so a reply is only handled as intended when API_TYPE was set for the request that
	 * made it.
	 */
	@Override
	public void callbackReturn(String value) {

		serviceEnable = false;

		switch (API_TYPE) {

		case API_FINAL_SETTINGS:
			// The second argument is always 0 here, so only the first element of the reply's data
			// array is read.
			getFinalSettings(value, 0);
			break;
		case API_SUB_SETTINGS:
			getSubSettings(value);
			break;
		case API_SEND_STATUS:
			sendResponse(value);
			break;
		case API_HIDE_MENU:
			getHideMenuResponse(value);
			break;
		case API_UNHIDE_MENU:
			getUnHideMenuResponse(value);
			break;
		}
	}
	/**
	 * Parses a final-setting reply. On code 200 it takes one element of "data" and either opens a
	 * send dialog for a few setting ids or starts TimeFlowFertlizer with that element. Any other
	 * code shows the message. Every path dismisses the progress dialog, including a JSON error.
	 */
	private void getFinalSettings(String value, final int mPos) {
		StartApplication strings = new StartApplication();

		try {
			JSONObject mJson = new JSONObject(value);
			int mCode = mJson.getInt(strings.code);
			String mMessage = mJson.getString(strings.message);
			if (mCode == 200) {
				mProgressDialog.dismiss();
				JSONArray data = mJson.getJSONArray(strings.data);

				JSONObject jsonObject = data.getJSONObject(mPos);
				// The id can arrive as a number or a string; going through toString and
				// Integer.valueOf accepts both, as long as the text is an integer.
				int menuSettingId = Integer.valueOf(jsonObject.get(strings.menuSettingId).toString());

				// Only setting id 182 writes its programFlag to preferences as "currentProgram";
				// the switch below still runs for it.
				if (menuSettingId == 182) {
					int programFlag = Integer.valueOf(jsonObject.get(strings.programFlag).toString());
					PreferenceConnector.writeInteger(getActivity(), "currentProgram", programFlag);
				}
				switch (menuSettingId) {
				case 15:
					// RTC
					showSendDialog(mMenuItem, jsonObject.toString(), getString(R.string.popup_description_date_time));
					break;
				case 24:
					// Signal Strength
					showSendDialog(mMenuItem, jsonObject.toString(), getString(R.string.popup_description_check_signal_strength));
					break;
				case 118:
					// Date and time
					showSendDialog(mMenuItem, jsonObject.toString(), getString(R.string.popup_description_date_time));
					break;
				case 120:
					// Signal Strength
					showSendDialog(mMenuItem, jsonObject.toString(), getString(R.string.popup_description_check_signal_strength));
					break;
				case 122:
					// Controller Status
					showSendDialog(mMenuItem, jsonObject.toString(), getString(R.string.popup_description_controller_status));
					break;
				// Any id without a case opens the settings screen. It gets the program name, the
				// leaf item, the program id, the setting JSON and type "2".
				default:
					//screen
					Intent intent = new Intent(getActivity(),TimeFlowFertlizer.class);
					String programId = getArguments().getString("pro_id");			
					intent.putExtra("menuName", mProgramName);
					intent.putExtra("menuitem", mFinalMenuItem);
					intent.putExtra("pro_id", programId);
					intent.putExtra("data", jsonObject.toString());
					intent.putExtra("type", "2");
					startActivity(intent);
					break;
				}

			}

			else if (mCode == 502) {
				// 502
				mProgressDialog.dismiss();
				// Codes 502 and other non-200 codes are handled the same way: dismiss and show the
				// server message.
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			} else {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			}
		} catch (JSONException e) {
			mProgressDialog.dismiss();
			// Only logs the error; no alert is shown for a malformed final-setting reply.
			Log.i("JSONException", e.getMessage().toString());

		}
	}
	/**
	 * Parses a list reply. On code 200 it splits the entries into mMenuListUnHide (hiddenFlag "1")
	 * and mMenuListHide (any other flag), shows the first list and remembers the raw JSON. It is
	 * also called again on a saved response by the back icon and the config dialog.
	 */
	private void getSubSettings(String value) {

		StartApplication strings = new StartApplication();

		try {
			JSONObject mJson = new JSONObject(value);
			int mCode = mJson.getInt(strings.code);
			String mMessage = mJson.getString(strings.message);

			if (mCode == 200) {
				System.out.println("mMenuItem=" + mMenuItem);
				mProgressDialog.dismiss();

				// Both lists are cleared before parsing, so a reparse never duplicates entries.
				mMenuListUnHide.clear();
				mMenuListHide.clear();
				// Both fields take this response, but only on code 200. A failed request leaves
				// the last good list available for back navigation and the config dialog.
				mPreviousList = value;
				mSubmenuListResponse = value;

				// A static field, so the last parsed data array is shared by every instance of
				// this class.
				mJSONData = mJson.getJSONArray(strings.data);
				// Every listed key must be present in each entry, or getJSONObject or get throws
				// and the catch below hides the list.
				for (int i = 0; i < mJSONData.length(); i++) {

					String mainSettingsId = mJSONData.getJSONObject(i).get(strings.menuSettingId).toString();
					String referenceId = mJSONData.getJSONObject(i).get(strings.referenceId).toString();
					String menuItem = mJSONData.getJSONObject(i).getString(strings.menuItem);
					String templateType = mJSONData.getJSONObject(i).get(strings.templateType).toString();
					String templateJson = mJSONData.getJSONObject(i).get(strings.templateJson).toString();
					String submenuCount = mJSONData.getJSONObject(i).get(strings.subMenuCount).toString();
					String hiddenFlag = mJSONData.getJSONObject(i).get(strings.hiddenFlag).toString();

					String sendData = mJSONData.getJSONObject(i).get(strings.sendData).toString();
					String programId = mJSONData.getJSONObject(i).get(strings.programId).toString();

					if (mainSettingsId.equals("267")) {

					}
					 else if (mainSettingsId.equals("268")) {

					}

					// Runs once per entry, so after the loop it holds the last entry's reference
					// id.
					mReferenceId = Integer.valueOf(referenceId);

					// An entry is shown in the main list only when hiddenFlag is exactly "1"; any
					// other value counts as hidden.
					if (hiddenFlag.equals("1")) {
						mMenuListUnHide.add(new ControllerSettingsMenu(mainSettingsId, referenceId, menuItem, templateType, templateJson, submenuCount, hiddenFlag, sendData,
								programId));

					} else {
						mMenuListHide.add(new ControllerSettingsMenu(mainSettingsId, referenceId, menuItem, templateType, templateJson, submenuCount, hiddenFlag, sendData,
								programId));
					}
				}

				// A new adapter wraps the list that was refilled in place. The main list only ever
				// shows entries that are not hidden.
				mAdapter = new ControllerSettingsMenuAdapter(getActivity(), mMenuListUnHide);
				lvSettings.setAdapter(mAdapter);

				// If every entry is hidden, or the data array is empty, the warning takes the
				// list's place.
				if (mMenuListUnHide.size() == 0) {
					tvSubmenuStatus.setText(getString(R.string.warning_no_active_menu));
					tvSubmenuStatus.setVisibility(View.VISIBLE);
					lvSettings.setVisibility(View.GONE);
				} else {
					tvSubmenuStatus.setText("");
					tvSubmenuStatus.setVisibility(View.GONE);
					lvSettings.setVisibility(View.VISIBLE);
				}

			} else if (mCode == 502) {
				mProgressDialog.dismiss();
				tvSubmenuStatus.setText(mMessage);
				tvSubmenuStatus.setVisibility(View.VISIBLE);
				lvSettings.setVisibility(View.GONE);
			} else {
				mProgressDialog.dismiss();
				tvSubmenuStatus.setText(mMessage);
				tvSubmenuStatus.setVisibility(View.VISIBLE);
				lvSettings.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			// On a parse error the exception message is shown in the status text, and the previous
			// lists stay cleared only if the failure came after the clear.
			mProgressDialog.dismiss();
			tvSubmenuStatus.setText(e.getMessage());
			tvSubmenuStatus.setVisibility(View.VISIBLE);
			lvSettings.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles clicks by view id: the config icon opens the hide/unhide dialog, and the back icon
	 * goes up one level.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_config_menu:
			showConfigMenuDialog();
			break;

		case R.id.iv_my_devices_back_icon:
			try {
				// With an empty stack, at the first level, the back icon does nothing.
				if (mSubmenu.size() >= 1) {
					mMenuItem = mSubmenu.get(mSubmenu.size() - 1).get("menuItem");
					// Redraws the saved level without a network call. It uses the progress dialog
					// field, so it expects one to have been created before.
					getSubSettings(mSubmenu.get(mSubmenu.size() - 1).get("response"));
					mMenuId = Integer.valueOf(mSubmenu.get(mSubmenu.size() - 1).get("menuId"));
					System.out.println("mMenuItem" + mMenuItem);
					// The stack top is removed only after all three values are restored. Any
					// exception is only logged, and the stack then keeps that entry.
					mSubmenu.remove(mSubmenu.get(mSubmenu.size() - 1));
				}
			} catch (Exception e) {
				Log.i("JSONException", e.getMessage().toString());
			}
			break;
		}
	}

	// DIALOG

	/**
	 * SHOWING CONFIGURE MENU DIALOG LIST VIEW MENU HIDING OPTION
	 */
	private void showConfigMenuDialog() {

		final Dialog mDialog = new Dialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setContentView(R.layout.dialog_menu_config);

		final Button btnCancel, btnSave;
		final ListView lvMenu;
		final ImageView ivMenuHideUnHide;
		final TextView tvMenuConfigEmpty;

		btnCancel = (Button) mDialog.findViewById(R.id.tv_popup_cancel);
		btnSave = (Button) mDialog.findViewById(R.id.tv_popup_save);
		lvMenu = (ListView) mDialog.findViewById(R.id.lv_menu);
		ivMenuHideUnHide = (ImageView) mDialog.findViewById(R.id.iv_toggle_hide);
		tvMenuConfigEmpty = (TextView) mDialog.findViewById(R.id.tv_menu_config_empty);

		// Starts with no rows selected, and reparses the last good list so that flags changed in
		// an earlier unsaved session are reset.
		mHiddenMenuList.clear();
		String headerNAme = tvSettingsHeaderName.getText().toString();

		// Also resets the main list's adapter, since getSubSettings sets it again.
		getSubSettings(mSubmenuListResponse);
		tvSettingsHeaderName.setText(headerNAme);

		// Built before mMenuHide is set to false, so it takes the flag's value from the previous
		// session.
		mMenuConfigAdapter = new MenuConfigAdapter(getActivity(), mMenuListUnHide, callBack, mMenuHide);
		lvMenu.setAdapter(mMenuConfigAdapter);
		mMenuConfigAdapter.notifyDataSetChanged();

		// The dialog always opens on the active entries.
		mMenuHide = false;

		// With no active entries, Save is dimmed and disabled and the empty message is shown
		// instead of the list.
		if (mMenuListUnHide.size() == 0) {
			tvMenuConfigEmpty.setText(getString(R.string.warning_no_active_menu));
			btnSave.setEnabled(false);
			btnSave.setAlpha(0.4f);
			lvMenu.setVisibility(View.GONE);
			tvMenuConfigEmpty.setVisibility(View.VISIBLE);
		}

		mDialog.show();

		/**
		 * VIEW HIDDEN MENU SETTINGS / VIEW ACTIVE MENU SETTINGS
		 */
		ivMenuHideUnHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each switch drops the current selection and reparses, so selections never mix
				// active and hidden rows.
				mHiddenMenuList.clear();
				getSubSettings(mSubmenuListResponse);
				mMenuConfigAdapter = new MenuConfigAdapter(getActivity(), mMenuListUnHide, callBack, mMenuHide);
				lvMenu.setAdapter(mMenuConfigAdapter);
				mMenuConfigAdapter.notifyDataSetChanged();

				// mMenuHide still holds the view that was showing, so true means switching from
				// hidden to active.
				if (mMenuHide) {

					// VIEWING ACTIVE MENU

					ivMenuHideUnHide.setImageResource(R.drawable.view_hidden);

					mMenuHide = false;

					// Replaces the adapter built just above with one that has the updated flag.
					mMenuConfigAdapter = new MenuConfigAdapter(getActivity(), mMenuListUnHide, callBack, mMenuHide);
					lvMenu.setAdapter(mMenuConfigAdapter);

					if (mMenuListUnHide.size() == 0) {
						btnSave.setEnabled(false);
						btnSave.setAlpha(0.4f);
						tvMenuConfigEmpty.setText(getString(R.string.warning_no_active_menu));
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

					// VIEWING HIDDEN MENU

					ivMenuHideUnHide.setImageResource(R.drawable.view_active);

					mMenuHide = true;

					mMenuConfigAdapter = new MenuConfigAdapter(getActivity(), mMenuListHide, callBack, mMenuHide);
					lvMenu.setAdapter(mMenuConfigAdapter);

					// With no hidden entries, Save is disabled and the "no hidden menu" warning is
					// shown.
					if (mMenuListHide.size() == 0) {
						btnSave.setEnabled(false);
						btnSave.setAlpha(0.4f);
						tvMenuConfigEmpty.setText(getString(R.string.warning_no_hidden_menu));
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

		/**
		 * SAVING HIDDEN MENU STATUS OPERATION
		 */
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// In the hidden view Save unhides the selected rows; in the active view it hides
				// them. Online it calls the service; offline it writes only to the database.
				if (mMenuHide) {

					// With nothing selected, the dialog stays open and a warning is shown.
					if (mHiddenMenuList.size() > 0) {
						isInternetPresent = mConnectionDetector.isConnectingToInternet();
						if (isInternetPresent) {
							// INTERNET AVAILABLE
							mDialog.dismiss();
							// The dialog is dismissed before the task starts; UnHideMenu shows its
							// own progress dialog.
							new UnHideMenu().execute();
						} else {
							mDialog.dismiss();
							new OffLineUnHideMenu().execute();
						}

					} else {
						new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.warning_no_hidden_menu_selected)).show();
					}

				} else {

					if (mHiddenMenuList.size() > 0) {
						isInternetPresent = mConnectionDetector.isConnectingToInternet();
						if (isInternetPresent) {
							// INTERNET AVAILABLE
							mDialog.dismiss();
							new HideMenu().execute();
						} else {
							mDialog.dismiss();
							new offLineHideMenu().execute();
						}
					} else {
						new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.warning_no_active_menu_selected)).show();
					}

				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

	}

	/**
	 * Shows a confirm dialog for a setting that is sent straight to the controller. It parses the
	 * setting JSON into the fields that sendStatus and sendResponse read later. Send reads the
	 * controller SIM number and calls sendStatus.
	 */
	private void showSendDialog(String title, String response, String status) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_light_innerpage);

		Button btnSend = (Button) dialog.findViewById(R.id.btn_popup_send);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_popup_cancel);

		TextView tvHeader = (TextView) dialog.findViewById(R.id.tv_popup_header);
		TextView tvContent = (TextView) dialog.findViewById(R.id.tv_popup_description);

		tvHeader.setText(title.toUpperCase());
		tvContent.setText(status);

		StartApplication strings = new StartApplication();

		try {
			JSONObject mJson = new JSONObject(response);
			// Each of these keys must exist; a missing one jumps to the catch, and the fields
			// after it keep their earlier values.
			mMenuSettingId = mJson.getInt(strings.menuSettingId);
			sReferenceId = mJson.getString(strings.referenceId);
			sMenuItem = mJson.getString(strings.menuItem);
			mSmsFormat = mJson.getString(strings.smsFormat);
			mTemplateJson = mJson.getString(strings.templateJson);
			mTemplateType = mJson.getString(strings.templateType);
			mSendData = mJson.getString(strings.sendData);

			// smsFormat is itself a JSON object stored as a string, so it is parsed a second time.
			JSONObject mJsonSmsFormat = new JSONObject(mSmsFormat);
			tvHeader.setText(sMenuItem.toUpperCase());
			// Picks which smsFormat entry to send from the setting id. Ids 149 and 122 read the
			// same key. Any other id leaves mSmsState as it was.
			if (mMenuSettingId == 15) {
				mSmsState = mJsonSmsFormat.getString("WPCIS003");
			} else if (mMenuSettingId == 24) {
				mSmsState = mJsonSmsFormat.getString("WPCIS019");
			} else if (mMenuSettingId == 118) {
				mSmsState = mJsonSmsFormat.getString("LSET006");
			} else if (mMenuSettingId == 120) {
				mSmsState = mJsonSmsFormat.getString("LSET009");
			} else if (mMenuSettingId == 149) {
				mSmsState = mJsonSmsFormat.getString("LSET013");
			} else if (mMenuSettingId == 122) {
				mSmsState = mJsonSmsFormat.getString("LSET013");
			}

		} catch (JSONException e) {
			// A parse error is only logged, and the dialog still opens with whatever values the
			// fields already hold.
			Log.i("Exception", e.getMessage());
		}

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read when Send is pressed, not when the dialog opens.
				mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
				sendStatus();
				dialog.dismiss();
			}

		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();

	}

	/**
	 * sReferenceId, sMenuItem and mMenuSettingId are filled by showSendDialog, and name the
	 * setting being sent.
	 */
	String sReferenceId = "";
	String sMenuItem;
	int mMenuSettingId;
	String mControllerSimNumber = "";
	/**
	 * The smsFormat entry chosen in showSendDialog; sendStatus copies it into mSendSocketData.
	 */
	String mSmsState = "";
	String mSmsFormat = "";
	SendSms smsObject;
	/**
	 * The leaf item name from the last tap, sent to TimeFlowFertlizer as "menuitem".
	 */
	String mFinalMenuItem = "";

	/**
	 * Sends the chosen setting using the saved operation mode. Voice call dials the controller's
	 * SIM. SMS posts to the server, or writes to the database when offline. WAP and WPS first
	 * exchange data with the controller over a socket, then post the reply.
	 */
	private void sendStatus() {
		
		isInternetPresent = mConnectionDetector.isConnectingToInternet();
		// Set before the mode check, so the socket task and SendStatus both see the chosen entry.
		mSendSocketData = mSmsState;
		// If the mode matches none of the resources, nothing is sent and no dialog is shown.
		if (mOperationMode.equals(getString(R.string.voicecall))) {
			mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
		} else if (mOperationMode.equals(getString(R.string.sms))) {
			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

			if (isInternetPresent) {
				// INTERNET AVAILABLE
				new SendStatus().execute();
			} else {

				// NO INTERNET AVAILABLE
				API_TYPE = API_SEND_STATUS;

				// Offline, the setting is stored with mNotSync and the current mReceivedData, and
				// the database result goes to sendResponse.
				callbackReturn(DataBaseHelper.updateSetting(getActivity(), mUserId, mControllerId, sReferenceId, String.valueOf(mMenuSettingId),
						mSendData, mReceivedData, mSmsFormat, mNotSync));
			}

		} else if (mOperationMode.equals(getString(R.string.wap)) || mOperationMode.equals(getString(R.string.wps))) {

			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

			new SendSocketData().execute();
		}

	}

	/**
	 * mSendSocketData is sent to the controller; mReceivedData holds the controller's reply
	 * message from the socket exchange.
	 */
	String mSendSocketData = "";
	String mReceivedData = "";

	/**
	 * Runs the socket exchange off the UI thread, then on code 200 keeps the controller's message
	 * and posts it through SendStatus if online.
	 */
	private class SendSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The returned string is parsed as JSON with code and message below.
			String json = WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			StartApplication strings = new StartApplication();

			try {
				JSONObject mJson = new JSONObject(result);
				int mCode = mJson.getInt(strings.code);
				if (mCode == 200) {
					String mMessage = mJson.getString(strings.message);

					mReceivedData = mMessage;
					Log.i("AFTER RESPONSE", "\n" + mMessage);
					isInternetPresent = mConnectionDetector.isConnectingToInternet();

					if (isInternetPresent) {
						// SendStatus leaves the progress dialog open; sendResponse dismisses it
						// when the server replies.
						new SendStatus().execute();
					} else {
						// Offline, the dialog is closed and nothing more is done with the received
						// data.
						mProgressDialog.dismiss();
					}

				} else {
					mProgressDialog.dismiss();
					String mMessage = mJson.getString(strings.message);
					new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
				}
			} catch (JSONException e) {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
			}
		}
	}

	/**
	 * Posts the sent setting to the server. onPreExecute sets API_SEND_STATUS so the reply goes to
	 * sendResponse.
	 */
	private class SendStatus extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			API_TYPE = API_SEND_STATUS;
		}

		@Override
		protected Void doInBackground(String... params1) {

			// PARAMS STRING
			StartApplication strings = new StartApplication();
			// These locals hide the fields of the same name and are read fresh from preferences.
			String mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
			String mShareUserId = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
			String mControllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");
			// The template type is wrapped as a one-key JSON object under the type key before it
			// is sent.
			JSONObject mJsonType = new JSONObject();
			try {
				mJsonType.put(strings.type, mTemplateType);
			} catch (JSONException e) {
				Log.i("JSONException", e.getMessage().toString());
			}
			mServiceConnector.updateSetting(mUserId, mShareUserId, mControllerId, sReferenceId, String.valueOf(mMenuSettingId), mJsonType.toString(), mReceivedData, mOperationMode,
					mSendSocketData);

			return null;
		}

	}

	/**
	 * Handles the reply to a sent setting, from the server or from the database. It always
	 * dismisses the progress dialog first. On code 200 for the five directly sent ids it shows an
	 * "SMS sent" toast.
	 */
	private void sendResponse(String value) {

		mProgressDialog.dismiss();
		StartApplication strings = new StartApplication();

		try {
			JSONObject mJson = new JSONObject(value);
			int mCode = mJson.getInt(strings.code);
			String mMessage = mJson.getString(strings.message);
			if (mCode == 200) {
				// These ids match the cases in getFinalSettings that open the send dialog; 149
				// gets no toast here.
				if (mMenuSettingId == 118 || mMenuSettingId == 120 || mMenuSettingId == 122 || mMenuSettingId == 15 || mMenuSettingId == 24) {
					SendSms.sendToastSms(getActivity(), sMenuItem + getString(R.string.juz_sms_sent));
				}

			} else if (mCode == 502) {

				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();

			} else {

				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			}

		} catch (JSONException e) {

			new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
		}
	}

	/**
	 * Requests the entry list for mMenuId; the reply goes to getSubSettings.
	 */
	private class GetControllerSettings extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_SUB_SETTINGS;

			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... params) {

			// Runs off the UI thread; the reply arrives through callbackReturn.
			mServiceConnector.getMenuForSettings(mUserId, subUser, mControllerId, mMenuId);

			return null;
		}
	}

	/**
	 * Requests one leaf setting by mReferenceId and mFinalMenuId; the reply goes to
	 * getFinalSettings.
	 */
	private class GetFinalMenu extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_FINAL_SETTINGS;

			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... params) {

			mServiceConnector.getFinalSettings(mUserId, subUser, mControllerId, mReferenceId, mFinalMenuId);

			return null;
		}

	}

	public static JSONArray mJSONData;

	/**
	 * Handles the reply to a hide request. On code 200 it records each selected entry in the local
	 * hidden-menu table when online, then reloads the current level.
	 */
	private void getHideMenuResponse(String value) {

		StartApplication strings = new StartApplication();

		try {
			JSONObject mJson = new JSONObject(value);
			int mCode = mJson.getInt(strings.code);
			String mMessage = mJson.getString(strings.message);

			if (mCode == 200) {

				mProgressDialog.dismiss();
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				// This check sends online and offline saves down different paths. After a server
				// save, the rows are written as synced (mSync). After an offline save,
				// offLineHideMenu has already written them as not synced, so they are not written
				// again here.
				if (isInternetPresent) {

					for (int i = 0; i < mHiddenMenuList.size(); i++) {
						int menuSettingId = Integer.valueOf(mHiddenMenuList.get(i).getmMainSettingsId());
						// A result of 0 leads to an insert; any other value is used as the row id
						// to update.
						int id = DataBaseHelper.isHiddenMenuAvailable(getActivity(), mUserId, mControllerId, mReferenceId, menuSettingId);
						if (id == 0) {
							DataBaseHelper.addHiddenMenu(getActivity(), mUserId, mControllerId, mReferenceId, menuSettingId, mSync, "POST");
						} else {
							DataBaseHelper.updateHiddenMenu(getActivity(), mUserId, mControllerId, mReferenceId, menuSettingId, id, mSync, mActive, "POST");
						}
					}

				}
				// Reloads the level, so hidden entries leave the main list. getMenu shows a new
				// progress dialog for this.
				getMenu();

			} else if (mCode == 502) {

				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();

			} else {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			}

		} catch (JSONException e) {
			Log.i("JSONException", e.getMessage().toString());
			mProgressDialog.dismiss();
			new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
		}
	}

	/**
	 * Flags given to DataBaseHelper: mSync/mNotSync mark whether the server has the change, and
	 * mActive/mInActive mark whether the hidden-menu row is in effect.
	 */
	int mSync = 0;
	int mNotSync = 1;

	int mActive = 1;
	int mInActive = 0;

	/**
	 * Records a hide offline. Each selected entry is inserted or updated as active and not synced,
	 * and a local success JSON is passed to getHideMenuResponse.
	 */
	private class offLineHideMenu extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Set before the task's reply reaches callbackReturn in onPostExecute.
			API_TYPE = API_HIDE_MENU;

			super.onPreExecute();

			mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
			mControllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");

			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
		}

		@Override
		protected String doInBackground(String... params) {

			for (int i = 0; i < mHiddenMenuList.size(); i++) {
				int menuSettingId = Integer.valueOf(mHiddenMenuList.get(i).getmMainSettingsId());
				int id = DataBaseHelper.isHiddenMenuAvailable(getActivity(), mUserId, mControllerId, mReferenceId, menuSettingId);

				if (id == 0) {
					DataBaseHelper.addHiddenMenu(getActivity(), mUserId, mControllerId, mReferenceId, menuSettingId, mNotSync, "POST");
				} else {
					DataBaseHelper.updateHiddenMenu(getActivity(), mUserId, mControllerId, mReferenceId, menuSettingId, id, mNotSync, mActive, "POST");
				}

			}

			// A success reply built locally, so getHideMenuResponse handles online and offline
			// saves the same way.
			return LocalJson.getHiddenSuccess().toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			callbackReturn(result);

		}
	}

	/**
	 * Records an unhide offline. Existing rows for the selected entries are marked inactive and
	 * not synced with "PUT"; entries with no row are skipped.
	 */
	private class OffLineUnHideMenu extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_UNHIDE_MENU;

			mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
			mControllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");

			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
		}

		@Override
		protected String doInBackground(String... params) {

			for (int i = 0; i < mHiddenMenuList.size(); i++) {
				int menuSettingId = Integer.valueOf(mHiddenMenuList.get(i).getmMainSettingsId());
				int id = DataBaseHelper.isHiddenMenuAvailable(getActivity(), mUserId, mControllerId, mReferenceId, menuSettingId);

				if (id != 0) {
					DataBaseHelper.updateHiddenMenu(getActivity(), mUserId, mControllerId, mReferenceId, menuSettingId, id, mNotSync, mInActive, "PUT");
				}

			}

			return LocalJson.getHiddenSuccess().toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			callbackReturn(result);

		}
	}

	/**
	 * Sends the selected entries to the server to be hidden; the reply goes to
	 * getHideMenuResponse.
	 */
	private class HideMenu extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			API_TYPE = API_HIDE_MENU;
			super.onPreExecute();
			// Refreshes the ids in onPreExecute so getHideMenuResponse and the database writes use
			// the same user and controller as the request.
			mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
			mControllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");

			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... params) {

			String mShareUserId = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
			mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");

			mServiceConnector.menuHide(mUserId, mShareUserId, mControllerId, mReferenceId, mHiddenMenuList);

			return null;
		}
	}

	/**
	 * Sends the selected entries to the server to be shown again; the reply goes to
	 * getUnHideMenuResponse.
	 */
	private class UnHideMenu extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			API_TYPE = API_UNHIDE_MENU;
			super.onPreExecute();
			mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
			mControllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");

			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

		}

		@Override
		protected Void doInBackground(String... params) {

			String mShareUserId = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
			mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");

			mServiceConnector.menuUnHide(mUserId, mShareUserId, mControllerId, mReferenceId, mHiddenMenuList);

			return null;
		}
	}

	/**
	 * Handles the reply to an unhide request. On code 200 while online it marks existing rows
	 * inactive and synced, then reloads the level so the entries come back to the main list.
	 */
	private void getUnHideMenuResponse(String value) {

		StartApplication strings = new StartApplication();
		try {
			JSONObject mJson = new JSONObject(value);
			int mCode = mJson.getInt(strings.code);
			String mMessage = mJson.getString(strings.message);
			if (mCode == 200) {

				mProgressDialog.dismiss();
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					for (int i = 0; i < mHiddenMenuList.size(); i++) {
						int menuSettingId = Integer.valueOf(mHiddenMenuList.get(i).getmMainSettingsId());
						int id = DataBaseHelper.isHiddenMenuAvailable(getActivity(), mUserId, mControllerId, mReferenceId, menuSettingId);

						// Entries without a local row are left alone, since there is nothing to
						// deactivate.
						if (id != 0) {
							DataBaseHelper.updateHiddenMenu(getActivity(), mUserId, mControllerId, mReferenceId, menuSettingId, id, mSync, mInActive, "PUT");
						}
					}
				}
				getMenu();

			} else if (mCode == 502) {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			} else {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			}

		} catch (JSONException e) {
			// The dialog is dismissed before the alert so a parse error does not leave the spinner
			// open.
			mProgressDialog.dismiss();
			Log.i("JSONException", e.getMessage().toString());

			new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
		}

	}

}
