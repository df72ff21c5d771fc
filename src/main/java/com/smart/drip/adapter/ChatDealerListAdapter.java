/*
 * Lists dealers by their "userName" value, one text view per row. Recycled rows are reused through
 * a ViewHolder kept in the view tag. Items are reported as their positions, and every id is 0.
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

public class ChatDealerListAdapter extends BaseAdapter {

	/**
	 * Holds the last row bound; getView replaces it on each call.
	 */
	HashMap<String, String> eGroupList;
	private ArrayList<HashMap<String, String>> _listDataHeader;
	LayoutInflater mLayoutInflater;
	Context mContext;

	public ChatDealerListAdapter(Context context, ArrayList<HashMap<String, String>> listDataHeader) {
		this._listDataHeader = listDataHeader;
		eGroupList = new HashMap<>();
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public Object getItem(int position) {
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

		ViewHolder viewHolder;
		// Only a newly inflated row builds a holder; a recycled row takes the holder already
		// stored in its tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_dealer_list, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		eGroupList = _listDataHeader.get(position);
		viewHolder.tvDealerName.setText(eGroupList.get("userName"));

		return convertView;
	}

	/**
	 * Keeps the name view so that recycled rows skip the lookup.
	 */
	private class ViewHolder {
		TextView tvDealerName;

		public ViewHolder(View convertView) {
			tvDealerName = (TextView) convertView.findViewById(R.id.tv_dealername);
		}
	}
}
