/*
 * Feeds a spinner from a list of Group objects and shows each group's name both in the closed
 * spinner and in its drop-down. getView and getDropDownView both delegate to getCustomView, which
 * inflates list_item_groups and fills tv_group_name from the Group at that position.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.model.GlobalData;
import com.smart.drip.model.Group;

import java.util.ArrayList;

public class GroupAdapter extends ArrayAdapter<String> {

    GlobalData mGlobalData;
    private Activity activity;
    private ArrayList<Group> mSpinnerModel;
    LayoutInflater inflater;
    public Resources res;

    /**
     * The raw list goes to ArrayAdapter, which uses it for the count. It is also kept as
     * mSpinnerModel so getCustomView can read its elements as Group, so every element must be a
     * Group or the lookup throws ClassCastException.
     */
    public GroupAdapter(Activity activity, int textViewResourceId, ArrayList mSpinnerModel) {
        super(activity, textViewResourceId, mSpinnerModel);
        // Cache context
        this.activity = activity;
        this.mSpinnerModel = mSpinnerModel;
        mGlobalData = GlobalData.getInstance();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so convertView is not reused and no row state
        // carries over between positions.
        View row = inflater.inflate(R.layout.list_item_groups, parent, false);
        Group modelItem = mSpinnerModel.get(position);

        TextView groupName = row.findViewById(R.id.tv_group_name);

        // Set values for spinner each row
        groupName.setText(modelItem.getmGroupName());

        return row;
    }
}
