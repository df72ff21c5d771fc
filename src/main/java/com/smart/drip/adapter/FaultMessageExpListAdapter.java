/*
 * Shows fault messages as an expandable list, with one group per message map and exactly one child
 * under each. The group row shows "ctrlDate ctrlTime" and "messageDescription", dimmed unless
 * "readStatus" is "0", with an expand or collapse icon. The child row repeats the description
 * followed by "controllerMessage". Both views read their text from the header list by group
 * position.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.webservice.ServiceConnector;

import java.util.ArrayList;
import java.util.HashMap;

public class FaultMessageExpListAdapter extends BaseExpandableListAdapter{
    private Activity mActivity;
    /**
     * One map per fault message; group positions index directly into it.
     */
    private ArrayList<HashMap<String, String>> _listDataHeader; // header titles
    private ArrayList<HashMap<String, String>> _childlistDataHeader;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    String child;

    boolean isInternetPresent = false;
    boolean isActvie = false;
    int mCurrentPostion ;

    public FaultMessageExpListAdapter(Activity activity, ArrayList<HashMap<String, String>> listDataHeader, ArrayList<HashMap<String, String>> listChilddataHeader) {
        this.mActivity = activity;
        this._listDataHeader = listDataHeader;
        this._childlistDataHeader = listChilddataHeader;
        mServiceConnector = new ServiceConnector();
        mConnectionDetector = new ConnectionDetector(this.mActivity);

    }
    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int i) {
        // Every message has a single detail child, whatever the group.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the position itself rather than the map, as getChild does for children.
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout params from the layout's root element are not
            // applied.
            convertView = infalInflater.inflate(R.layout.list_item_fault_message_parent, null);
        }
        TextView tvTimeStamp = (TextView) convertView.findViewById(R.id.tv_time_stamp);
        TextView tvMgsDesc = (TextView) convertView
                .findViewById(R.id.tv_mgs_desc);

        tvTimeStamp.setText(_listDataHeader.get(groupPosition).get("ctrlDate") + " " + _listDataHeader.get(groupPosition).get("ctrlTime"));
        tvMgsDesc.setText(_listDataHeader.get(groupPosition).get("messageDescription"));

        // "0" keeps the row fully opaque; any other status draws it at 60% opacity.
        if(_listDataHeader.get(groupPosition).get("readStatus").equals("0")){
            convertView.setAlpha(1.0f);
        } else{
            convertView.setAlpha(0.6f);

        }

        ImageView imgCollapse = (ImageView) convertView
                .findViewById(R.id.img_collapse);

        // When expanded, the group's position and description are kept in mCurrentPostion and
        // child; the last expanded group drawn wins.
        if (isExpanded) {
            mCurrentPostion = groupPosition;
            child = tvMgsDesc.getText().toString();
            imgCollapse.setImageResource(R.drawable.home_dealer_collapse);
        } else {
            imgCollapse.setImageResource(R.drawable.home_dealer_expand);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_fault_message_child, null);
        }
        TextView txtMgsDesc = (TextView) convertView.findViewById(R.id.tv_mgs_desc);
        // Example: description "Low pressure" and message "Valve 2" show as "Low pressure," with "
        // Valve 2" on the next line.
        txtMgsDesc.setText(_listDataHeader.get(groupPosition).get("messageDescription") + ",\n " + _listDataHeader.get(groupPosition).get("controllerMessage"));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so the list does not treat the detail row as a selectable
        // item.
        return false;
    }
}
