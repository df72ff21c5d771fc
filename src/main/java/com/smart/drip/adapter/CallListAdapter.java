/*
 * Shows one row per contact map, with its "userName" value and a call icon. Tapping the icon
 * passes that row's "mobileNumber", "userName" and position to the PhoneCallCallBack. Rows are
 * recycled through a ViewHolder kept in the view tag.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.drip.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CallListAdapter extends BaseAdapter {

	/**
	 * Overwritten with the current row on every getView call and used only during that bind.
	 */
	HashMap<String, String> eGroupList;
	private ArrayList<HashMap<String, String>> _listDataHeader;
	LayoutInflater mLayoutInflater;
	Activity mContext;
	PhoneCallCallBack callBack;


	public CallListAdapter(Activity activity, ArrayList<HashMap<String, String>> listDataHeader, PhoneCallCallBack callBack) {
		this._listDataHeader = listDataHeader;
		eGroupList = new HashMap<>();
		mContext = activity;
		this.callBack = callBack;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Returns the position itself rather than the row map, and getItemId returns 0 for every row.
	 */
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
			convertView = mLayoutInflater.inflate(R.layout.list_item_call, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		eGroupList = _listDataHeader.get(position);
		viewHolder.tvDealerName.setText(eGroupList.get("userName"));
		// When clicked, the listener reads the list again by this position instead of using
		// eGroupList, which later binds replace.
		final int pos = position;
		viewHolder.ivCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callBack.doPhoneCall(_listDataHeader.get(pos).get("mobileNumber"), _listDataHeader.get(pos).get("userName"), pos);
			}
		});

		return convertView;
	}

	/**
	 * Caches the name and icon views so that a recycled row skips findViewById.
	 */
	private class ViewHolder {
		TextView tvDealerName;
		ImageView ivCall;

		public ViewHolder(View convertView) {
			tvDealerName = (TextView) convertView.findViewById(R.id.tv_dealerCallname);
			ivCall = (ImageView) convertView.findViewById(R.id.call_icon);
		}
	}

	public interface PhoneCallCallBack {
		void doPhoneCall(String number, String dealerName, int position);

	}
}
