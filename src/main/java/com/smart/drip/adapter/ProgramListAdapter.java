/*
 * Lists group names, one per row, each read from the "groupName" entry of a string map in the
 * supplied list. getView recycles rows and keeps the row's TextView in a ViewHolder on the view
 * tag, so only the text is rebound. No click handling is set here.
 */
package com.smart.drip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.drip.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgramListAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * Overwritten with the row map on each getView; it holds no lasting state.
     */
    HashMap<String, String> eGroupList;
    private ArrayList<HashMap<String, String>> _listDataHeader;

    public ProgramListAdapter(Context mContext,
                              ArrayList<HashMap<String, String>> listDataHeader) {

        this._listDataHeader = listDataHeader;
        this.eGroupList = new HashMap<>();
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return _listDataHeader.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (view == null) {

            view = mLayoutInflater.inflate(R.layout.list_item_view_group, parent, false);
            mViewHolder = new ViewHolder(view);
            // The holder rides on the view's tag so a recycled row skips findViewById.
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }

        // The index follows getCount, which reads the same list, so the position is in range while
        // the list is unchanged.
        eGroupList = this._listDataHeader.get(position);
        mViewHolder.tvGroupName.setText(eGroupList.get("groupName"));


        return view;
    }

    private class ViewHolder {
        TextView tvGroupName;

        public ViewHolder(View view) {
            tvGroupName=(TextView) view.findViewById(R.id.tv_group_name);
        }
    }
}
