/*
 * Builds an expandable list screen with a back icon and keeps at most one group expanded at a
 * time. onCreate binds the views first, then creates the helpers, then attaches the listeners,
 * because the listeners use both mExpandableListView and mCommonMethods. Every expand or collapse
 * recomputes the list's height through CommonMethods.setDynamicHeight. The base activity receiver
 * is registered at the end of onCreate and unregistered in onDestroy.
 */
package com.smart.drip;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.drip.adapter.SmsExpListAdapter;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class SmsView extends AppBaseActivity implements View.OnClickListener {

    ExpandableListView mExpandableListView;

    SmsExpListAdapter mSmsExpListAdapter;
    /**
     * Static, so every instance of this screen shares one list, and getObjectConfiguration
     * replaces it with an empty one on each creation.
     */
    public static ArrayList<HashMap<String, String>> parentListArray;

    StartApplication mStartApplication = new StartApplication();
    CommonMethods mCommonMethods;
    ImageView mBackIcon;
    TextView tvNoIssue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_view);
        getWidgetConfiguration();
        getObjectConfiguration();
        getAllSms();
        clickEvents();
        registerBaseActivityReceiver();
    }


    private void getAllSms() {
    }

    private void getObjectConfiguration() {
        mCommonMethods = new CommonMethods();
        parentListArray = new ArrayList<>();
        mStartApplication = new StartApplication();
    }

    private void clickEvents() {
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parentt, View v,
                                        int groupPosition, long id) {

                // The listener toggles the group itself and returns true so the click is consumed
                // and the group is not toggled a second time.
                if (mExpandableListView.isGroupExpanded(groupPosition)) {
                    mExpandableListView.collapseGroup(groupPosition);
                } else {
                    mExpandableListView.expandGroup(groupPosition);
                    mCommonMethods.setDynamicHeight(mExpandableListView);
                }
                return true;
            }
        });

        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {


            @Override
            public void onGroupCollapse(int groupPosition) {

                // A collapse also recomputes the height, including the collapse that the expand
                // listener triggers for the previously open group.
                mCommonMethods.setDynamicHeight(mExpandableListView);
            }
        });

        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Held in the listener object; -1 means no group has been expanded yet. For example,
            // expanding group 2 stores 2, then expanding group 0 collapses group 2 and stores 0.
            int lastExpandedPosition = -1;

            @Override
            public void onGroupExpand(int groupPosition) {

                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    mExpandableListView.collapseGroup(lastExpandedPosition);
                }

                lastExpandedPosition = groupPosition;
                mCommonMethods.setDynamicHeight(mExpandableListView);
            }
        });
    }

    private void getWidgetConfiguration() {
        mExpandableListView = findViewById(R.id.exp_listview);
        tvNoIssue = findViewById(R.id.no_issues);
        mBackIcon = findViewById(R.id.iv_my_devices_back_icon);
        mBackIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The back icon is the only view registered with this handler, so it is the only case.
        switch (view.getId()) {
            case R.id.iv_my_devices_back_icon:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBaseActivityReceiver in onCreate, so the receiver does not outlive
        // the activity.
        unRegisterBaseActivityReceiver();
    }


}
