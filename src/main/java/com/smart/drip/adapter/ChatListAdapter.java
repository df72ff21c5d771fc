/*
 * Shows chat threads, where each row map supplies "mName", "date", "message" and an "unReadStatus"
 * count. Rows are recycled through a ViewHolder in the view tag, so every bind must set the state
 * of each view, including the badge's visibility. Items are reported as their positions, and every
 * id is 0.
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

public class ChatListAdapter extends BaseAdapter {

	HashMap<String, String> eChatList;
	private ArrayList<HashMap<String, String>> _listDataHeader;
	LayoutInflater mLayoutInflater;
	Context mContext;

	public ChatListAdapter(Context context, ArrayList<HashMap<String, String>> listDataHeader) {
		this._listDataHeader = listDataHeader;
		eChatList = new HashMap<>();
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
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_chat, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The field is replaced on each bind and holds only the row being drawn.
		eChatList = _listDataHeader.get(position);

		viewHolder.tvUserName.setText(eChatList.get("mName"));
		viewHolder.tvDate.setText(eChatList.get("date"));
		viewHolder.tvMessage.setText(eChatList.get("message"));

		// A value of "0" hides the badge, and any other value is shown as the count. The else
		// branch sets VISIBLE because a recycled row may still be GONE from an earlier item with
		// no unread messages.
		if (eChatList.get("unReadStatus").equals("0")) {
			viewHolder.tvUnreadCount.setVisibility(View.GONE);
		} else {
			viewHolder.tvUnreadCount.setVisibility(View.VISIBLE);
			viewHolder.tvUnreadCount.setText(eChatList.get("unReadStatus"));
		}
		return convertView;
	}

	/**
	 * Holds the four text views, which are found once per inflated row.
	 */
	private class ViewHolder {
		TextView tvUserName;
		TextView tvDate;
		TextView tvMessage;
		TextView tvUnreadCount;

		public ViewHolder(View convertView) {
			tvUserName = (TextView) convertView.findViewById(R.id.tv_Name);
			tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
			tvUnreadCount = (TextView) convertView.findViewById(R.id.tv_unread_count);
		}
	}
}
