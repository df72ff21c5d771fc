/*
 * Shows the zone sets of the program saved in preferences as a list, loaded from the web service
 * when a connection exists or from the local database otherwise. Both paths end in callbackReturn,
 * which reads the shared API_TYPE field to choose the parser, so each load sets API_TYPE before
 * its result can arrive. Tapping a row starts a zone list activity with the row heading, the
 * argument JSON and the whole zone set array. When that activity returns "ok", the final menu
 * settings are fetched the same online or offline way and replace mData. Every load shows
 * mProgressDialog, and the parsers dismiss it.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.ZoneListsFlowBased;
import com.smart.drip.ZoneListsTimeBased;
import com.smart.drip.adapter.ZoneSetAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneSetList extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack{
	// UI Widgets
	ListView lvZonesets;
	TextView tvSubheadingTxt, tvSubmenuStatus;
	// Common Methods Intializing
	CommonMethods mCommonMethods;
	ConnectionDetector mConnectionDetector;
	
	InputMethodManager mInputMethodManager;
	// Array List and HashMap List
	ArrayList<String> zoneSets;
	/**
	 * One map per shown row, with keys zoneSet, zoneList and mResponse; it backs the adapter, so a
	 * list position indexes straight into it.
	 */
	ArrayList<HashMap<String, String>> zoneSet;
	// Intance Variables
	Boolean isInternetPresent = false;
	String mControllerSimNumber, mProgramName, mProgramId, mUserId,
			mControllerId, subUser, mData, mPosition, smsFormat;
	/**
	 * Parsed from the "data" argument; each stays 0 if that argument is absent or its parse fails
	 * first.
	 */
	int mReferenceId, mFinalMenuId, templateType;
	// Adapter
	ZoneSetAdapter mAdapter;
	StartApplication mStartApplication;
	// Instance Variable and Object
	ServiceConnector mServiceConnector;
	ProgressDialog mProgressDialog;
	public final int API_ZONE_SETTINGS = 1, API_FINAL_SETTINGS = 2;
	/**
	 * Chooses which parser callbackReturn runs; a later load overwrites it, so the last value set
	 * decides how the next result is read.
	 */
	public int API_TYPE = API_ZONE_SETTINGS;
	
	
	/**
	 * The full data array from the last successful zone set response, handed to the child activity
	 * as a string.
	 */
	JSONArray mZoneSet = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_zoneset, null);

		// Order matters: getIntentValues writes to tvSubheadingTxt, so the widgets must exist
		// first, and getZonesets needs the mProgramId that getIntentValues reads.
		getObjectCreation();
		getWidgetConfiguration(rootView);		
		getIntentValues();
		getZonesets();
		getItemClickListener();

		return rootView;
	}

	// Object Creation
	private void getObjectCreation() {

		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();

		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		zoneSets = new ArrayList<String>();
		zoneSet = new ArrayList<HashMap<String, String>>();
	}

	// UI Widget Configuration
	private void getWidgetConfiguration(View rootView) {
		lvZonesets=(ListView)rootView.findViewById(R.id.lv_zonesets);
		tvSubheadingTxt=(TextView) rootView.findViewById(R.id.tv_subheading_txt);
		tvSubmenuStatus=(TextView) rootView.findViewById(R.id.tv_submenu_status);
	}

	// Get Intent Values
	private void getIntentValues() {

		mControllerSimNumber = PreferenceConnector.readString(getActivity(),
				"controllerSimNumber", "");
		mProgramName = PreferenceConnector.readString(getActivity(),
				"programName", "");
		mProgramId = PreferenceConnector.readString(getActivity(),
				"programId", "");
		tvSubheadingTxt.setText(mProgramName.toUpperCase());

		try {
			// A missing argument bundle throws NullPointerException, which is only logged. A JSON
			// error stops at the first missing key: if menuSettingId is absent, mReferenceId is
			// set but mFinalMenuId and templateType stay 0.
			mData = getArguments().getString("data");			
			try {
				JSONObject jResult = new JSONObject(mData);
				mReferenceId=jResult.getInt(mStartApplication.referenceId);
				mFinalMenuId=jResult.getInt(mStartApplication.menuSettingId);
				templateType=jResult.getInt(mStartApplication.templateType);
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
			
		} catch (NullPointerException e) {
			Log.i("Exception", e.toString());
		}
	}
	
	private void getZonesets() {
		// Check Online or Offline
		isInternetPresent = mConnectionDetector.isConnectingToInternet();

		if (isInternetPresent) {
			new ZoneSets().execute();
		} else {
			new OffLineZoneSets().execute();
		}
	}
	
	// On Activity Result
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 is the one the row click listener uses; the returned intent is expected
		// to carry a "result" extra.
		if (requestCode == 1) {

			if (resultCode == getActivity().RESULT_OK) {
				if (data.getStringExtra("result").equals("ok")) {
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();

					if (isInternetPresent) {
						new GetFinalMenu().execute();
					} else {						
						// Offline, the GetFinalMenu steps run at once on the UI thread: API_TYPE
						// is set first so the database result reaches getFinalSettings.
						API_TYPE = API_FINAL_SETTINGS; 
						mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
						mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
						mControllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");
						subUser = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
						 
						callbackReturn(DataBaseHelper.getSetting(getActivity(),
								mUserId, mControllerId, mReferenceId, mFinalMenuId));
					}
				}
			}
		}
	}

	private void getItemClickListener() {
		lvZonesets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A value of 22 opens ZoneListsTimeBased; any other value, including 0 after a
				// failed parse, opens ZoneListsFlowBased.
				if(templateType==22)
				{
					Intent intent = new Intent(getActivity(), ZoneListsTimeBased.class);
					// zoneSet is the same list the adapter was built from, so position selects the
					// tapped row's map.
					intent.putExtra("pageHeading", zoneSet.get(position).get("zoneSet"));
					intent.putExtra("mData", mData);
					intent.putExtra("mResponse", mZoneSet.toString());
					startActivityForResult(intent, 1);
					
				}
				
				else
				{
					Intent intent = new Intent(getActivity(), ZoneListsFlowBased.class);
					intent.putExtra("pageHeading", zoneSet.get(position).get("zoneSet"));
					intent.putExtra("mData", mData);
					intent.putExtra("mResponse", mZoneSet.toString());
					startActivityForResult(intent, 1);
					
				}
			
				
			}
		});

	}
	
	/**
	 * Reads zone sets from the database in the background, then hands the string to callbackReturn
	 * in onPostExecute, so the parser updates views on the UI thread.
	 */
	private class OffLineZoneSets extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_ZONE_SETTINGS;
			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			String mUserId = PreferenceConnector.readString(
					getActivity(), "user_id", "0");
			String mControllerId = PreferenceConnector
					.readString(getActivity(),
							"controllerId", "0");
			return DataBaseHelper.getZoneSets(getActivity(), mUserId,
					mControllerId, mProgramId);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			callbackReturn(result);


		}
	}
	/**
	 * Only sends the request and returns null with no onPostExecute. The response comes back
	 * through callbackReturn, which getObjectCreation registered on mServiceConnector.
	 */
	private class ZoneSets extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_ZONE_SETTINGS;
			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... params) {

			// Get User ID, Controller ID
			String mUserId = PreferenceConnector.readString(getActivity(),
					"user_id", "0");
			
			String mShareUser = PreferenceConnector.readString(getActivity(),
					"shareUserId", "0");
			System.out.println("Share USer ID"+mShareUser);
			String mControllerId = PreferenceConnector.readString(getActivity(),
					"controllerId", "0");

			// WebService
			mServiceConnector.getZoneSets(mUserId, mShareUser, mControllerId, mProgramId);

			return null;
		}		
	}
	
	/**
	 * The ids are read into fields in onPreExecute, then doInBackground passes them to the
	 * service.
	 */
	private class GetFinalMenu extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_FINAL_SETTINGS;
			mUserId = PreferenceConnector.readString(getActivity(),
					"user_id", "0");
			mControllerId = PreferenceConnector.readString(getActivity(),
					"controllerId", "0");
			subUser = PreferenceConnector.readString(getActivity(),
					"shareUserId", "0");
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
							getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... params) {

			mServiceConnector.getFinalSettings(mUserId,
					subUser, mControllerId, mReferenceId, mFinalMenuId);

			return null;
		}		
	}
	@Override
	public void callbackReturn(String result) {

		// Any other API_TYPE value does nothing, and the dialog stays shown.
		switch (API_TYPE) {
		case API_ZONE_SETTINGS:
			getZoneSettings(result);
			break;
		case API_FINAL_SETTINGS:
			getFinalSettings(result);
			break;
		}

	}
	
	// Final Settings on High Template JSON
		private void getFinalSettings(String result) {
			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject response = new JSONObject(result);
				int code = response.getInt(mStartApplication.code);
				// The value is discarded, but a missing message key throws and sends the response
				// to the catch.
				response.getString(mStartApplication.message);
				if (code == 200) {
					mProgressDialog.dismiss();
					mData = response.getJSONArray(mStartApplication.data).getJSONObject(0).toString();
				} else if (code == 502) {
					mProgressDialog.dismiss();
				} else {
					mProgressDialog.dismiss();
				}
			} catch (JSONException e) {
				mProgressDialog.dismiss();
			}
		}
		
		// Zone Settings on High Template JSON
		private void getZoneSettings(String response) {
			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject mObject = new JSONObject(response);
				int code = mObject.getInt(mStartApplication.code);
				String message = mObject.get(mStartApplication.message).toString();

				if (code == 200) {
					mProgressDialog.dismiss();
					mZoneSet=mObject.getJSONArray(mStartApplication.data);
					for (int i = 0; i <mZoneSet.length(); i++) {
						HashMap<String, String> mHmZoneSets = new HashMap<String, String>();
						
						// Entries that carry the Name key are skipped; for example, a three-entry
						// array where one has Name gives two rows.
						if(!mZoneSet.getJSONObject(i).has(mStartApplication.Name))
						{
							mHmZoneSets.put("zoneSet", mZoneSet.getJSONObject(i).getString(mStartApplication.zoneSet));
							// Each row must hold a zoneList array. If any entry lacks one,
							// getJSONArray throws and the whole response goes to the catch branch,
							// so no list is shown.
							mZoneSet.getJSONObject(i).getJSONArray(mStartApplication.zoneList);
							// "zoneList" holds the whole entry JSON, not just its zone list.
							mHmZoneSets.put("zoneList",mZoneSet.getJSONObject(i).toString());
							mHmZoneSets.put("mResponse",response);
							zoneSet.add(mHmZoneSets);
						}
						
						
					}

					// The adapter is built once, after the loop, from all the collected rows.
					mAdapter = new ZoneSetAdapter(getActivity(), zoneSet);
					lvZonesets.setAdapter(mAdapter);
				} else if (code == 502) {
					mProgressDialog.dismiss();
					tvSubmenuStatus.setText(message);
					lvZonesets.setVisibility(View.GONE);
					tvSubmenuStatus.setVisibility(View.VISIBLE);

				} else {
					mProgressDialog.dismiss();
					tvSubmenuStatus.setText(message);
					lvZonesets.setVisibility(View.GONE);
					tvSubmenuStatus.setVisibility(View.VISIBLE);
				}

			} catch (JSONException e) {
				// A parse error shows the exception text in place of the list.
				mProgressDialog.dismiss();
				tvSubmenuStatus.setText(e.getMessage());
				lvZonesets.setVisibility(View.GONE);
				tvSubmenuStatus.setVisibility(View.VISIBLE);

				Log.i("JSONException", e.getMessage().toString());
			}
		}

	/**
	 * Required by View.OnClickListener; it does nothing.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
