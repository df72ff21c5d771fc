/*
 * Hosts a device-list screen in one frame container and installs a MyDevicesWithGroup fragment
 * when created. The two header icons act as a toggle: tapping the visible one hides it, shows the
 * other, and replaces the container with a fresh MyDevicesWithGroup. The add icon opens AddUnit
 * for a result with request code 1, and the back icon finishes the activity. The base-activity
 * receiver is registered on creation and unregistered on destroy.
 */
package com.smart.drip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.smart.drip.fragment.MyDevicesWithGroup;

public class MyDevices1 extends AppBaseActivity {

	ImageView  mBackIcon,mWithOutGroupIcon, mWithGroupIcon,mAddDeviceIcon;
	FrameLayout mFrameLayout;

	public static String isCurrentFragment="";
	Fragment mFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_devices1);
		getWidgetConfiguration();
		clickAction();
		registerBaseActivityReceiver();
		

		// mFragment is null in a new instance, so the content is installed on each creation.
		if (mFragment == null) {
			FragmentManager mFragmentManager = getSupportFragmentManager();
			FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragment = new MyDevicesWithGroup();
			mFragmentTransaction.replace(R.id.fl_my_devices, mFragment);
			mFragmentTransaction.commit();
		}
	}

	private void getWidgetConfiguration() {
		mBackIcon=(ImageView)findViewById(R.id.iv_my_devices_back_icon);
		mWithOutGroupIcon=(ImageView)findViewById(R.id.iv_my_devices_with_out_group_icon);
		mWithGroupIcon=(ImageView)findViewById(R.id.iv_my_devices_with_group_icon);
		mAddDeviceIcon=(ImageView)findViewById(R.id.iv_my_devices_add);
		mFrameLayout=(FrameLayout)findViewById(R.id.fl_my_devices);
		
		// Starting state: only the without-group icon is visible, matching the toggle handlers
		// below.
		mWithGroupIcon.setVisibility(View.GONE);
		mWithOutGroupIcon.setVisibility(View.VISIBLE);
	}

	private void clickAction() {
		mBackIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
		mAddDeviceIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mAddUnitIntent = new Intent(MyDevices1.this,AddUnit.class);
				startActivityForResult(mAddUnitIntent, 1);
			}
		});

		mWithOutGroupIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWithOutGroupIcon.setVisibility(View.GONE);
				mWithGroupIcon.setVisibility(View.VISIBLE);
				FragmentManager mFragmentManager = getSupportFragmentManager();
				FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
				// Each tap builds a new fragment instance rather than reusing mFragment; both
				// icons install the same fragment type.
				mFragment = new MyDevicesWithGroup();
				mFragmentTransaction.replace(R.id.fl_my_devices, mFragment);
				mFragmentTransaction.commit();
			}
		});

		mWithGroupIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWithGroupIcon.setVisibility(View.GONE);
				mWithOutGroupIcon.setVisibility(View.VISIBLE);
				FragmentManager mFragmentManager = getSupportFragmentManager();
				FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragment = new MyDevicesWithGroup();
				mFragmentTransaction.replace(R.id.fl_my_devices, mFragment);
				mFragmentTransaction.commit();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}
}
