/*
 * Shows the list of dealers the user can chat with. On creation it checks connectivity and, when
 * online, starts a background request for the dealer list using the stored user id. The connector
 * has this fragment registered as its callback, so the response string is handed to
 * callbackReturn. That method fills chatList and shows the list, or swaps it for an empty-state
 * message on a non-200 code or a parse error. Tapping a row opens ChatAdminCustomer for that
 * dealer.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.ChatAdminCustomer;
import com.smart.drip.R;
import com.smart.drip.adapter.ChatAdminDealerListAdapter;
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

public class ChatAdmin extends Fragment implements ServiceConnector.ServiceCallBack{

	ListView lvChatList;
	TextView tvEmpty,tvHeaderName;
	ChatAdminDealerListAdapter listAdapter;
	/**
	 * One map per dealer row, keyed mId, mName, mobileNumber, mobileCountryCode and unReadStatus;
	 * a row's index equals its ListView position, which the click listener uses to pick the
	 * dealer.
	 */
	ArrayList<HashMap<String, String>> chatList;
	ServiceConnector mServiceConnector;
	/**
	 * Created in GetChatList.onPreExecute and dismissed at the start of callbackReturn.
	 */
	ProgressDialog mProgressDialog;

	Boolean isInternetPresent = false;
	ConnectionDetector mConnectionDetector;
	ImageView ivAddChat;
	int mUserType=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_customer_chat, null);
		// Widgets and the connector must exist before getChatValues runs, because the offline
		// branch writes to tvEmpty and the request registers this fragment's callback.
		getWidgetConfiguration(v);
		getObjectCreation();
		getChatValues();
		getItemSelectListener();

		return v;
	}

	private void getItemSelectListener() {
		lvChatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent mIntent=new Intent(getActivity(), ChatAdminCustomer.class);
				// Passes the tapped row's dealer name and id under the extra keys Name and Id.
				mIntent.putExtra("Name",chatList.get(position).get("mName"));
				mIntent.putExtra("Id",chatList.get(position).get("mId"));
				startActivity(mIntent);
			}
		});

	}

	private void getWidgetConfiguration(View v) {

		lvChatList = (ListView) v.findViewById(R.id.lv_view_group);
		tvEmpty = (TextView) v.findViewById(R.id.tv_empty_txt);
		tvHeaderName=(TextView)v.findViewById(R.id.tv_home_page_header_name);
		ivAddChat=(ImageView)v.findViewById(R.id.addChat);

		mUserType= PreferenceConnector.readInteger(getActivity(), "user_type", 0);

		tvHeaderName.setText(getActivity().getResources().getText(R.string.chat_by_admin));
		// The add-chat button is hidden on this screen.
		ivAddChat.setVisibility(View.GONE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void getObjectCreation() {

		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		chatList = new ArrayList<>();
	}

	private void getChatValues() {

		isInternetPresent = mConnectionDetector.isConnectingToInternet();
		if (isInternetPresent) {
			new GetChatList().execute();
		} else {
			lvChatList.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
			tvEmpty.setText(getString(R.string.networkConnectionError));
		}

	}

	@Override
	public void callbackReturn(String result) {

		// Dismissed before parsing so the dialog closes on every outcome, including a
		// JSONException.
		mProgressDialog.dismiss();
		StartApplication mApplication = new StartApplication();

		try {

			JSONObject mJsonObject = new JSONObject(result);
			int code = mJsonObject.getInt(mApplication.code);
			String message = mJsonObject.getString(mApplication.message);
			// Cleared only after code and message have parsed, so a later reload replaces the rows
			// rather than appending to them.
			chatList.clear();
			if (code == 200) {

				String data = mJsonObject.getString(mApplication.data);

				JSONArray mJsonArray=new JSONArray(data);

				// Each element must carry all five fields; a missing one makes getString throw,
				// which lands in the catch below and shows the exception message instead of the
				// list. For example, an array of three dealers gives three rows.
				for (int i = 0; i < mJsonArray.length(); i++) {

					JSONObject mChatListResObj = mJsonArray.getJSONObject(i);

					HashMap<String, String> map = new HashMap<>();
					map.put("mId", mChatListResObj.getString(mApplication.dealerId));
					map.put("mName", mChatListResObj.getString(mApplication.dealerName));
					map.put("mobileNumber", mChatListResObj.getString(mApplication.mobileNumber));
					map.put("mobileCountryCode", mChatListResObj.getString(mApplication.mobileCountryCode));
					map.put("unReadStatus", mChatListResObj.getString(mApplication.unReadStatus));
					chatList.add(map);

				}

				// A fresh adapter is built over chatList on each successful reply.
				listAdapter = new ChatAdminDealerListAdapter(getActivity(), chatList);
				lvChatList.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();

				lvChatList.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);



			} else if (code == 502) {
				lvChatList.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
				tvEmpty.setText(message);

			} else {
				lvChatList.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
				tvEmpty.setText(message);

			}

		} catch (JSONException e) {
			lvChatList.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
			tvEmpty.setText(e.getMessage());
		}
	}

	/**
	 * The request runs off the UI thread, but its result does not come back through onPostExecute;
	 * it arrives through callbackReturn. The user id read from preferences defaults to an empty
	 * string.
	 */
	private class GetChatList extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(Void... params) {

			String user_id=PreferenceConnector.readString(getActivity(),"user_id","");
			mServiceConnector.getDealerList(user_id);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}
}
