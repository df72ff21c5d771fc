/*
 * Shows the user's devices by first loading the user's controller groups, then installing a tabbed
 * device fragment whose arguments carry the group ids and names. getGroupList runs in the
 * background and fetches the groups from the web service if the connection check at creation
 * passed, or from the local database otherwise. Either reply reaches callbackReturn, which parses
 * it into groupList, groupNameList and bundle, then hands mBuildFragment to the main thread at
 * most once. Header icons switch to a plain device list or open the shared-devices screen, and the
 * back icon returns to the dashboard.
 */
package com.smart.drip;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.fragment.FragmentMyDevices;
import com.smart.drip.fragment.FragmentMyDevicesWithTabs;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;
import com.smart.drip.widgets.BoldTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDevices extends AppBaseActivity implements ServiceConnector.ServiceCallBack
{
	ImageView  mBackIcon,mAddDeviceIcon,iconShareDevice,iconMyDevice;
	FrameLayout mFrameLayout;
	ConnectionDetector mConnectionDetector;
	/**
	 * Sampled once in geObjectCreation, so later connectivity changes do not switch the data
	 * source of a running request.
	 */
	boolean isInternetPresent = false;

	ServiceConnector mServiceConnector;
	public static String isCurrentFragment="";
	Fragment mFragment = null;
	/** Builds the tabbed fragment; run on the main thread once the group reply has been handled. */
	Runnable mBuildFragment;

	/** Logged-in user id*/
	String userId;
	public static RelativeLayout rl_header;
	BoldTextView txt_header;

	ArrayList<String> groupList,groupNameList;
	Bundle bundle;

	public final int API_GET_GROUP_LIST = 1;
	/**
	 * Selects the branch in callbackReturn; API_GET_GROUP_LIST is the only value used.
	 */
	int API_TYPE = API_GET_GROUP_LIST;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_devices);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		
		geObjectCreation();
		// Runs before the views are looked up. The fragment is created once the group reply has
		// been handled, with the bundle it filled (null if the reply held no group).
		new getGroupList().execute();
		getWidgetConfiguration();
		clickAction();
		registerBaseActivityReceiver();
		if (mFragment == null) {

			mBuildFragment = new Runnable() {
				@Override
				public void run() {
					try {

						FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
						mFragment = new FragmentMyDevicesWithTabs();
						mFragmentTransaction.replace(R.id.fl_my_devices, mFragment);
						// The arguments are set before commit, so the fragment receives them;
						// bundle is null when no group was parsed.
						mFragment.setArguments(bundle);
						mFragmentTransaction.commit();

					}
					catch (Exception e){
						// On any exception while building, the group list request is issued again.
						new getGroupList().execute();
					}
				}
			};
		}
	}

	private void geObjectCreation() 
	{

		groupList = new ArrayList<String>();
		groupNameList = new ArrayList<String>();
		
		mServiceConnector = new ServiceConnector ();
		// Registers this activity so that ServiceConnector replies are delivered to
		// callbackReturn.
		mServiceConnector.registerCallback(this);

		// Falls back to "0" when no user id is stored.
		userId = PreferenceConnector.readString(this, "user_id", "0");

		mConnectionDetector = new ConnectionDetector(this);
		isInternetPresent = mConnectionDetector.isConnectingToInternet();
	}


	private void getWidgetConfiguration()
	{
		rl_header = (RelativeLayout)findViewById(R.id.rl_header);
		mBackIcon=(ImageView)findViewById(R.id.iv_my_devices_back_icon);
		mAddDeviceIcon=(ImageView)findViewById(R.id.iv_my_devices_add);
		mFrameLayout=(FrameLayout)findViewById(R.id.fl_my_devices);
		iconShareDevice=(ImageView)findViewById(R.id.ic_icon_hide);
		iconMyDevice=(ImageView)findViewById(R.id.ic_icon_show);

		txt_header=(BoldTextView)findViewById(R.id.tv_home_page_header_name);

		iconShareDevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(MyDevices.this,SharedDevices.class);
				startActivity(i);

			}
		});

		iconMyDevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Swaps the header icons and shows a new FragmentMyDevices with no group
				// arguments.
				txt_header.setText("MY DEVICES");
				iconMyDevice.setVisibility(View.GONE);
				iconShareDevice.setVisibility(View.VISIBLE);

				FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
				mFragment = new FragmentMyDevices();
				mFragmentTransaction.replace(R.id.fl_my_devices, mFragment);
				mFragmentTransaction.commit();

			}
		});
	}

	private void clickAction()
	{
		mBackIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{

				// Opens Dashboard explicitly before finishing, unlike the system back button.
				Intent dashIntent = new Intent(MyDevices.this,Dashboard.class);
				startActivity(dashIntent);
				finish();

			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		finish();
	}

	// Web service listener method: ServiceCallBack
	@Override
	public void callbackReturn(String data) {
		if(API_TYPE == API_GET_GROUP_LIST) 
		{
			getGroupListDetails(data);
			// Clearing the field before posting makes the build run at most once if callbackReturn
			// fires again. Posting to the main looper is needed because the offline path calls
			// back from the worker thread.
			Runnable task = mBuildFragment;
			mBuildFragment = null;
			if (task != null) {
				new Handler(Looper.getMainLooper()).post(task);
			}
		}
	}

	private void getGroupListDetails(String data) 
	{

		StartApplication startApp = new StartApplication();
		JSONObject jsonObject;
		try 
		{
			jsonObject = new JSONObject(data);
			int code = jsonObject.getInt(startApp.code);
			// The value is discarded, but a reply without a message throws JSONException and is
			// ignored.
			jsonObject.getString(startApp.message);

			// Only 200 is parsed and 502 shows a toast; any other code leaves the lists and bundle
			// untouched.
			if(code == 200) 
			{
				String jsonData = jsonObject.getString(startApp.data);
				JSONArray jsonDataArray = new JSONArray(jsonData);

				for(int i =0; i<jsonDataArray.length(); i++)
				{

					JSONObject json = jsonDataArray.getJSONObject(i);
					
					groupList.add(json.getString(startApp.userGroupId));
					groupNameList.add(json.getString(startApp.groupName));

					// Rebuilt for each element but always given the same two list objects, so the
					// last bundle carries every group. Two elements yield both ids, and zero
					// elements leave bundle null.
					bundle = new Bundle();
					bundle.putStringArrayList("group_id", groupList);
					bundle.putStringArrayList("group_name", groupNameList);

				}	
			}
			else if(code == 502)
			{

				Toast.makeText(MyDevices.this, "Server Error! Please Try Again", Toast.LENGTH_SHORT).show();

			}

		} catch (JSONException e) {
			// malformed responses are ignored
		}
	}

	class getGroupList extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute() 
		{
			// Set before the background work so that the reply takes the group-list branch.
			API_TYPE = API_GET_GROUP_LIST;
			super.onPreExecute();
		}


		@Override
		protected String doInBackground(String... params) 
		{
			if(isInternetPresent)
			{

				mServiceConnector.myDeviceWithGroupList(userId);

			}
			else
			{
				// The offline reply from the local database goes through the same parser, so it
				// must have the same JSON shape as the server reply.
				String groupListResponse = DataBaseHelper.getMyControllerGroups(MyDevices.this,userId);
				callbackReturn(groupListResponse);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}
}
