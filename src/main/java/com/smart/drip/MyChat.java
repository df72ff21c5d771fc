/*
 * Shows a two-tab chat screen in which the dealer and admin chats sit in two stacked frame
 * containers, and only one of them is visible at a time. Creation wires the views, reads the
 * optional name and id extras for the header, clears both stored chat flags, and adds the dealer
 * fragment as the starting tab. Each tab handler checks mTabPosition, so tapping the tab that is
 * already open only recolors the tabs. Otherwise the stored flag decides whether displayView
 * builds a new fragment or the existing containers just swap visibility.
 */
package com.smart.drip;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.drip.fragment.ChatAdminChatUser;
import com.smart.drip.fragment.ChatDealerChatUser;
import com.smart.drip.support.PreferenceConnector;

public class MyChat extends AppBaseActivity{

	ImageView  mBackIcon;
	TextView tvHeaderName;
	FrameLayout flDealerLayout,flAdminLayout;
	LinearLayout tvAdmin,tvDealer;
	String mName="";
	String mId="";
	/**
	 * Open tab: 1 is dealer and 2 is admin. It starts at 1 because getIntentValues shows the
	 * dealer fragment first.
	 */
	private int mTabPosition =1;
	private Handler mHandler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_chat);
		getWidgetConfiguration();
		getIntentValues();
		clickAction();
		registerBaseActivityReceiver();
	}

	private void getWidgetConfiguration() 
	{
		tvHeaderName=(TextView)findViewById(R.id.tv_home_page_header_name);
		mBackIcon=(ImageView)findViewById(R.id.iv_my_devices_back_icon);
		flDealerLayout=(FrameLayout)findViewById(R.id.fl_my_dealer);
		flAdminLayout=(FrameLayout)findViewById(R.id.fl_my_chat);
		tvAdmin=(LinearLayout)findViewById(R.id.tv_admin);
		tvDealer=(LinearLayout)findViewById(R.id.tv_dealer);
	}

	private void getIntentValues() 
	{
		// Created on the main thread before any tab can be tapped, since displayView posts to it.
		mHandler = new Handler();
		Intent intent=getIntent();
		// The extras are read only when "Name" is present, and "Id" may still be null. For a name
		// "abc", the header becomes the chatheader string followed by "ABC".
		if(intent.getStringExtra("Name")!=null)
		{
			try
			{
				mName=intent.getStringExtra("Name");         	
				mId=intent.getStringExtra("Id");
				tvHeaderName.setText(getString(R.string.chatheader)+mName.toUpperCase());
			}
			catch(NullPointerException e)
			{
				e.printStackTrace();
			}
		}

		// Clearing both keys means the first switch to either tab after opening finds an empty
		// value and builds its fragment through displayView.
		PreferenceConnector.writeString(MyChat.this,"adminChat", "");
		PreferenceConnector.writeString(MyChat.this,"dealerChat", "");
		ChatDealerChatUser chatDealerChatUser= new ChatDealerChatUser();
		// The container is empty at creation, so the dealer fragment is added rather than
		// replaced.
		getSupportFragmentManager().beginTransaction().add(R.id.fl_my_dealer,chatDealerChatUser).commit();
		flAdminLayout.setVisibility(View.GONE);
		flDealerLayout.setVisibility(View.VISIBLE);
	}

	private void clickAction() 
	{
		mBackIcon.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		tvDealer.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The tapped tab is made transparent and the other gets the color, even when the
				// tapped tab is already open.
				tvAdmin.setBackgroundColor(getResources().getColor(R.color.dealer_selling_unit));
				tvDealer.setBackgroundColor(Color.TRANSPARENT);
				if(mTabPosition!=1)
				{
					String dealerValue = PreferenceConnector.readString(getApplicationContext(),"dealerChat", "");
					mTabPosition =1;
					// An empty stored value replaces the dealer container's fragment with a new
					// one; a non-empty value keeps the existing fragment and only toggles
					// visibility.
					if (dealerValue.equals(""))
					{                    			
						displayView(1);
					}
					else
					{
						flAdminLayout.setVisibility(View.GONE);
						flDealerLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		tvAdmin.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				tvDealer.setBackgroundColor(getResources().getColor(R.color.dealer_selling_unit));
				tvAdmin.setBackgroundColor(Color.TRANSPARENT);
				if(mTabPosition!=2)
				{
					String userValue = PreferenceConnector.readString(getApplicationContext(),"adminChat", "");
					mTabPosition =2;
					if (userValue.equals(""))
					{                    			
						displayView(2);
					}
					else
					{
						flAdminLayout.setVisibility(View.VISIBLE);
						flDealerLayout.setVisibility(View.GONE);
					}
				}
			}
		});

	}
	private void displayView(int tabPosition) 
	{
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction;

		mFragmentTransaction = mFragmentManager.beginTransaction();
		// For example, tab 2 puts a new ChatAdminChatUser into fl_my_chat and shows the admin
		// container. Any value other than 1 or 2 commits an empty transaction.
		switch (tabPosition) 
		{
		case 1:
			ChatDealerChatUser chatDealerChatUser= new ChatDealerChatUser();
			mFragmentTransaction.replace(R.id.fl_my_dealer,chatDealerChatUser);
			flAdminLayout.setVisibility(View.GONE);
			flDealerLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			ChatAdminChatUser chatAdminChatUser= new ChatAdminChatUser();
			mFragmentTransaction.replace(R.id.fl_my_chat,chatAdminChatUser);
			flAdminLayout.setVisibility(View.VISIBLE);
			flDealerLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		mFragmentTransaction.commit();
		// The menu refresh is posted, so it runs after the current click handling has returned.
		mHandler.post(new Runnable() {
			@Override
			public void run()
			{
				invalidateOptionsMenu();
				System.out.println("Animation:invalidateOptionsMenu");
			}
		});
	}



	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Releases the receiver that onCreate registered.
		unRegisterBaseActivityReceiver();
	}
}
