/*
 * Renders chat messages and picks a layout for each row from its "chatFlag": "sender" uses the
 * own-message layout and "receiver" the other-party layout. Each row shows "senderName" followed
 * by a colon, the "message" and the "time". A date bar showing "date" appears on rows whose
 * "user_date" matches "date". Items are reported as their positions, and every id is 0.
 */
package com.smart.drip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.drip.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatMessageAdapter extends BaseAdapter {

	HashMap<String, String> eChatList;
	private ArrayList<HashMap<String, String>> _listDataHeader;
	LayoutInflater mLayoutInflater;
	Context mContext;

	public ChatMessageAdapter(Context context, ArrayList<HashMap<String, String>> listDataHeader) {
		this._listDataHeader = listDataHeader;
		eChatList = new HashMap<>();
		mContext = context;
		// The inflater is taken from the context's system service once, when the adapter is built.
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		// convertView is ignored and a fresh view is inflated, because a recycled row could belong
		// to the other layout.
		eChatList = _listDataHeader.get(position);

		if (eChatList.get("chatFlag").equals("sender")) {
			convertView = mLayoutInflater.inflate(R.layout.activity_chat_myself, parent, false);
		} else if (eChatList.get("chatFlag").equals("receiver")) {
			convertView = mLayoutInflater.inflate(R.layout.activity_chat_other, parent, false);
		} else {
			convertView = null;
		}

		TextView messageTxt = null, messageTime = null, sender_name = null;
		TextView centerTime = null;
		LinearLayout datelay;

		messageTxt = (TextView) convertView.findViewById(R.id.textViewTime);
		messageTime = (TextView) convertView.findViewById(R.id.textViewTimedate);
		sender_name = (TextView) convertView.findViewById(R.id.textViewMessage);
		centerTime = (TextView) convertView.findViewById(R.id.centerTime);
		datelay = (LinearLayout) convertView.findViewById(R.id.dateLay);

		// The date bar starts hidden and is shown only by the check below.
		datelay.setVisibility(View.GONE);

		if (eChatList.get("chatFlag").equals("sender")) {
			sender_name.setText(eChatList.get("senderName") + ":");
			messageTxt.setText(eChatList.get("message"));
		} else if (eChatList.get("chatFlag").equals("receiver")) {
			sender_name.setText(eChatList.get("senderName") + ":");
			messageTxt.setText(eChatList.get("message"));
		}
		// The check uses exact string equality, so two differently formatted strings for the same
		// day do not match.
		if (eChatList.get("user_date").equals(eChatList.get("date"))) {
			datelay.setVisibility(View.VISIBLE);
			centerTime.setText(eChatList.get("date"));
		}
		messageTime.setText(eChatList.get("time"));

		return convertView;
	}
}
