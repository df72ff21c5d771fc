/*
 * Shows the signed-in user's groups in a list, fetched from the web service when a connection is
 * present and read from the local database otherwise. Creating the view wires the widgets, builds
 * the service connector and registers this fragment as its callback, loads the groups, then
 * attaches the row listener; loading must come after object creation because it uses the
 * connection detector and connector built there. The online reply arrives in callbackReturn, which
 * fills groupList, rebinds the adapter and copies each group into the local database so the
 * offline path has data later. Returning from the add or edit screen with RESULT_OK reloads the
 * list.
 */
package com.smart.drip.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.AddGroup;
import com.smart.drip.EditGroup;
import com.smart.drip.R;
import com.smart.drip.adapter.GroupListAdapter;
import com.smart.drip.database.DataBaseHelper;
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

public class ViewGroup extends Fragment implements ServiceConnector.ServiceCallBack, View.OnClickListener {
	ListView lvGroupList;
	ImageView imgAddGroup;
	ProgressDialog mProgressDialog;
	ServiceConnector mServiceConnector;
	TextView tvEmpty;
	ConnectionDetector mConnectionDetector;
	Boolean isInternetPresent = false;
	/**
	 * Each row is a map with the keys groupId and groupName; positions match the adapter rows, so
	 * the click handler finds the clicked group by position.
	 */
	ArrayList<HashMap<String, String>> groupList;
	GroupListAdapter listAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater
				.inflate(R.layout.fragment_view_group, null);
		getWidgetConfiguration(mView);
		getObjectCreation();
		getGroupValues();
		getItemSelectListener();
		return mView;
	}

	private void getWidgetConfiguration(View mView) {
		lvGroupList = (ListView) mView.findViewById(R.id.lv_view_group);
		imgAddGroup = (ImageView) mView
				.findViewById(R.id.iv_viewgroup_page_add);
		tvEmpty = (TextView) mView.findViewById(R.id.tv_empty_txt);

		imgAddGroup.setOnClickListener(this);
	}

	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		groupList = new ArrayList<>();
	}

	/**
	 * Online, GetGroupValues sends the request and the reply comes back through callbackReturn;
	 * offline, the list is filled at once from the database. Both paths replace what the list
	 * shows, so calling this again acts as a refresh.
	 */
	private void getGroupValues() {
		isInternetPresent = mConnectionDetector.isConnectingToInternet();
		if (isInternetPresent) {
			new GetGroupValues().execute();
		} else {
			getLocalDatabaseList();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_viewgroup_page_add) {
			Intent intent = new Intent(getActivity(), AddGroup.class);
			// Request code 2 marks a return from AddGroup; onActivityResult reloads the groups
			// when that screen reports RESULT_OK.
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Shows the loading dialog and sends the request off the main thread; onPostExecute leaves the
	 * dialog open, and callbackReturn dismisses it once the reply is handled.
	 */
	private class GetGroupValues extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(Void... params) {
			String mUserId = PreferenceConnector.readString(getActivity(),
					"user_id", "");
			mServiceConnector.getGroupvalues(mUserId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	private void getItemSelectListener() {
		lvGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row named AGRI FARM opens nothing; any other row opens EditGroup with its name
				// and id under request code 1.
				if(!groupList.get(position).get("groupName").equals("AGRI FARM")){
					Intent intent = new Intent(getActivity(), EditGroup.class);
					intent.putExtra("GroupName", groupList.get(position).get("groupName"));
					intent.putExtra("GroupId", groupList.get(position).get("groupId"));
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	private void getLocalDatabaseList() {
		String mUserId = PreferenceConnector.readString(getActivity(),
				"user_id", "");
		groupList = new ArrayList<>();
		// The database result replaces the field, so later row clicks index into these rows rather
		// than the last online reply.
		groupList = DataBaseHelper.getGroupValues(getActivity(), mUserId);
		if (groupList.size() > 0) {
			listAdapter = new GroupListAdapter(getActivity(), groupList);
			lvGroupList.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			tvEmpty.setVisibility(View.GONE);
			lvGroupList.setVisibility(View.VISIBLE);
		} else {
			// An empty result hides the list and shows tvEmpty with whatever text it already
			// holds.
			tvEmpty.setVisibility(View.VISIBLE);
			lvGroupList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes lead to the same reload; any result other than RESULT_OK, such as a
		// cancelled screen, leaves the list as it is.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				getGroupValues();
			}
		}
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				getGroupValues();
			}
		}
	}

	@Override
	public void callbackReturn(String result) {
		mProgressDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		JSONObject json;
		try {
			json = new JSONObject(result);
			int code = json.getInt(mStartApplication.code);
			String message = json.getString(mStartApplication.message);
			// Cleared before the code is examined, so a 502 or any other non-200 code drops the
			// old rows and shows only the message.
			groupList.clear();
			switch (code) {
			case 200:
				String mData = json.getString(mStartApplication.data);
				// The data field holds a JSON array as text; each element becomes one map, so an
				// array of three objects gives three rows in the same order.
				JSONArray jsonArray = new JSONArray(mData);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<>();
					map.put("groupId", jsonObject
							.getString(mStartApplication.userGroupId));
					map.put("groupName", jsonObject
							.getString(mStartApplication.groupName));
					groupList.add(map);
				}
				listAdapter = new GroupListAdapter(getActivity(), groupList);
				lvGroupList.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
				lvGroupList.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);
				// storing data to database
				storedDatabase(jsonArray);
				break;
			// 502 and every other non-200 code take the same path: hide the list and show the
			// server's message.
			case 502:
				lvGroupList.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
				tvEmpty.setText(message);
				break;

			default:
				lvGroupList.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
				tvEmpty.setText(message);
				break;
			}
		} catch (JSONException e) {
			// A malformed reply shows the parser's message in place of the list.
			lvGroupList.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
			tvEmpty.setText(e.getMessage());
		}
	}

	/**
	 * Each group is upserted for the current user: an id already in the GROUPS table gets its name
	 * updated, a new id is inserted. A parse failure stops the loop at that element, keeping rows
	 * already written and only logging the error.
	 */
	private void storedDatabase(JSONArray jsonArray) {
		StartApplication mStartApplication = new StartApplication();
		String mUserId = PreferenceConnector.readString(getActivity(),
				"user_id", "");
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int groupId = jsonObject.getInt(mStartApplication.userGroupId);
				String groupName = jsonObject
						.getString(mStartApplication.groupName);

				if (DataBaseHelper.isGroupIdAvailable(getActivity(), mUserId,
						"GROUPS", groupId)) {
					DataBaseHelper.updateGroup(getActivity(), mUserId, groupId,
							groupName);
				} else {
					DataBaseHelper.addGroup(getActivity(), mUserId, groupId,
							groupName);
				}
			}
		} catch (JSONException e) {
			Log.i("JSONException", e.getMessage());
		}
	}
}
