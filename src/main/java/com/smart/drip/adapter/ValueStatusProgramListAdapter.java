/*
 * Lists program names in a plain list view, one row per Program in the list given at construction,
 * reading each one through getItem. A row view handed back for reuse is kept, and only its text is
 * replaced.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.model.Program;

import java.util.ArrayList;

public class ValueStatusProgramListAdapter extends BaseAdapter {

    LayoutInflater mLayoutInflater;
    ArrayList<Program> menuItems;
    Activity mActivity;

    public ValueStatusProgramListAdapter(Activity activity, ArrayList<Program> mProgramArrayList) {
        this.mActivity = activity;
        this.menuItems = mProgramArrayList;
        mLayoutInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Program getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must tell rows apart by position, not by id.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflation happens only when no reusable row is offered; the text below is still set for
        // reused rows.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_controller_settings_menu, parent, false);
        }

        Program mProgram = getItem(position);

        TextView mProgramName = (TextView) convertView.findViewById(R.id.tv_menu_item);

        mProgramName.setText(mProgram.getProgramName());

        return convertView;

    }

}
