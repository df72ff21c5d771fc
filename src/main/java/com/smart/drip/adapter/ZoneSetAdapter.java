/*
 * Lists zone sets, one row per map in the list, each labelled with a block of eight zone numbers.
 * The label comes only from the row position, formatted as three-digit numbers.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.drip.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ZoneSetAdapter extends BaseAdapter{
    LayoutInflater mLayoutInflater;
    Activity mActivity;
    ArrayList<HashMap<String,String>> zoneSets;

    public ZoneSetAdapter(Activity activity, ArrayList<HashMap<String,String>> zone){
        this.mActivity = activity;
        this.zoneSets = zone;
        mLayoutInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        return zoneSets.size();
    }

    @Override
    public HashMap<String,String> getItem(int position) {
        return zoneSets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_zoneset, parent, false);
        }

        String zNum = getItem(position).get("zoneSet");
        TextView mTitle = (TextView) view.findViewById(R.id.tv_menu_item);
        int start, end;
        // The first zone is position*8+1 and the last is (position+1)*8, so position 0 shows "ZONE
        // SET 001 to 008" and position 2 shows "017 to 024". %03d pads to three digits and grows
        // wider past 999.
        if (position == 0) {
            end = (position + 1) * 8;
            start = position * 8 + 1;
        } else {
            end = (position + 1) * 8;
            start = position * 8 + 1;
        }
        mTitle.setText("ZONE SET "+String.format("%03d", start)+" to "+String.format("%03d", end));

        return view;
    }
}
