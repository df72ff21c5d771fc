/*
 * Shows SMS records in an expandable list, with one group per record and exactly one child. Each
 * record is a map read by key. The group row shows "smsContent" with an expand or collapse icon,
 * and the child row shows the same "smsContent" trimmed together with "createTime" formatted as a
 * date. Group and child objects and ids are simply their positions. Views are inflated through the
 * activity's layout inflater only when no recycled view is passed in.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SmsExpListAdapter extends BaseExpandableListAdapter
{
    private ArrayList<HashMap<String, String>> parentList;
    /**
     * Set to the group position whenever an expanded group row is bound.
     */
    int mCurrentPostion;

    private Activity mAcitvity;

    public SmsExpListAdapter(Activity mActivity,
                             ArrayList<HashMap<String, String>> l)
    {
        mAcitvity = mActivity;
        parentList = l;
    }

    /**
     * Method used to get the group count
     */
    public int getGroupCount() {
        return parentList.size();
    }

    /**
     * Method used to get a group
     */
    public Object getGroup(int groupPosition) {
        // Returns the boxed position rather than the map, so a caller that wants the record must
        // index parentList itself.
        return groupPosition;
    }

    /**
     * Method used to get the group id
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Method used to get a view group
     */
    public View getGroupView(int groupPosition,
                             boolean isExpanded,
                             View convertView,
                             ViewGroup parent)
    {
        View view = convertView;
        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) mAcitvity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.list_item_program_parent, null);
        }
        TextView tv = (TextView) view.findViewById(R.id.tv_program_name);
        ImageView img = (ImageView) view.findViewById(R.id.img_collapse);
        HashMap<String, String> hash = parentList.get(groupPosition);
        tv.setText(hash.get("smsContent"));

            // The icon follows the isExpanded flag passed on every call, so a recycled group view
            // always gets the icon for its current state.
            if (isExpanded) {
                mCurrentPostion = groupPosition;
                img.setImageResource(R.drawable.home_dealer_collapse);
            } else {
                img.setImageResource(R.drawable.home_dealer_expand);
            }

        return view;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) mAcitvity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.list_item_sms_child, null);
        }
        TextView tvSmsBody = (TextView) view.findViewById(R.id.tv_sms_body);
        TextView tvDateTime = (TextView) view.findViewById(R.id.tv_date_time);
        // The child repeats its group's message; a record without "smsContent" makes trim() throw
        // a NullPointerException.
        String smsBody =  parentList.get(groupPosition).get("smsContent");
        tvSmsBody.setText(smsBody.trim());

        String timeStamp =  parentList.get(groupPosition).get("createTime");
        SimpleDateFormat simpleDate = new SimpleDateFormat("MMM dd,yyyy HH:mm");

        Date netDate = null;
        try {
            // "createTime" is read as milliseconds since the epoch. If it is missing or not a
            // number, Long.valueOf throws, the empty catch swallows it, and the date text keeps
            // whatever the view held before.
            long linchDateTime = Long.valueOf(timeStamp);
            netDate = (new Date(linchDateTime));
            System.out.println(simpleDate.format(netDate));
            tvDateTime.setText(simpleDate.format(netDate));
        } catch (Exception ex) {
        }
        return view;
    }

    // Child ID
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    // Children Count
    public int getChildrenCount(int groupPosition) {
        // Each record has exactly one child, the detail row built in getChildView.
        return 1;
    }

    // Has Stable IDs
    public boolean hasStableIds() {
        // No stable ids, because group and child ids are plain positions that change when the list
        // changes.
        return false;
    }
}
