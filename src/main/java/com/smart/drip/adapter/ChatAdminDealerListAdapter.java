/*
 * Lists dealers by their "mName" value, with an unread badge taken from "unReadStatus" that is
 * hidden when the value is "0". A new row view is inflated on every call instead of reusing
 * convertView. Items are reported as their positions, and every id is 0.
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

public class ChatAdminDealerListAdapter extends BaseAdapter {

	HashMap<String, String> eGroupList;
	private ArrayList<HashMap<String, String>> _listDataHeader;
	LayoutInflater mLayoutInflater;
	Context mContext;

	public ChatAdminDealerListAdapter(Context context, ArrayList<HashMap<String, String>> listDataHeader) {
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

		// Because each row is freshly inflated, the badge starts visible and only the "0" case
		// needs to hide it.
		convertView = mLayoutInflater.inflate(R.layout.list_item_admin_dealer_list, parent, false);

		eGroupList = _listDataHeader.get(position);

		TextView mName = (TextView) convertView.findViewById(R.id.tv_dealername);
		TextView mUnreadCount = (TextView) convertView.findViewById(R.id.tv_unread_count);

		mName.setText(eGroupList.get("mName"));
		// Every row map must hold "unReadStatus"; any value other than "0" is shown as the count
		// text.
		if (eGroupList.get("unReadStatus").equals("0")) {
			mUnreadCount.setVisibility(View.GONE);
		}else {
			mUnreadCount.setText(eGroupList.get("unReadStatus"));
		}

		return convertView;
	}

}
