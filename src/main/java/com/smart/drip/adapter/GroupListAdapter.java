/*
 * Lists group names from a list of string maps, one row per map, and reuses inflated rows through
 * a ViewHolder kept as the view's tag. Each map is expected to hold the name under the key
 * "groupName".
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

public class GroupListAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> _listDataHeader;
    /**
     * Scratch reference that getView overwrites with the map of the row being bound. After any
     * call it holds the last bound row's map.
     */
    HashMap<String, String> eGroupList;
    Context mContext;
    LayoutInflater mLayoutInflater;

    public GroupListAdapter(Context mContext, ArrayList<HashMap<String, String>> sortedList) {
        this._listDataHeader = sortedList;
        this.eGroupList = new HashMap<>();
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the map, so callers that need the row data must
        // index the list they passed in.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so the lookups in ViewHolder
        // run once per inflated row.
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_view_group, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        eGroupList = _listDataHeader.get(position);

        holder.tvGroupName.setText(eGroupList.get("groupName"));

        return convertView;
    }

    private class ViewHolder {

        TextView tvGroupName;

        public ViewHolder(View v) {
            tvGroupName = v.findViewById(R.id.tv_group_name);
        }
    }
}
