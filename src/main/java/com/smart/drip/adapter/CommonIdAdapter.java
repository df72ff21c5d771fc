/*
 * Drives an expandable list in which each group is a header string and its children are the row
 * maps stored under that header in _listDataChild. Child rows show a node label and a serial
 * number, and offer a serial-number picker built from the row's "serialNoList" JSON. The last
 * child of each group also shows send, view and reset buttons. Every action goes out through
 * CommonIdCallBack with the group header and position. The stored "controllerType" preference
 * decides whether the editing controls are enabled.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.support.PreferenceConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class CommonIdAdapter extends BaseExpandableListAdapter {

	private Activity mActivity;
	CommonIdCallBack callBack;
	/**
	 * Keyed by the strings in _listDataHeader. A header with no entry here makes getChild and
	 * getChildrenCount fail, so the two structures must be kept in step.
	 */
	HashMap<String, ArrayList<HashMap<String, String>>> _listDataChild;
	List<String> _listDataHeader;

	public CommonIdAdapter(Activity activity, CommonIdCallBack callBack, List<String> listDataHeader,
	                       HashMap<String, ArrayList<HashMap<String, String>>> listChildData) {
		this.callBack = callBack;
		this.mActivity = activity;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Looks up the group's header string, then that header's list: for group 0 with header "A"
		// and children [x, y], childPosition 1 returns y.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final String headerTitle = (String) getGroup(groupPosition);
		final HashMap<String, String> childText = (HashMap<String, String>) getChild(groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item_child_common_id, null);
		}
		TextView nodeName = (TextView) convertView.findViewById(R.id.tv_node_name);
		final TextView serialNo = (TextView) convertView.findViewById(R.id.tv_serial_no);
		LinearLayout dropDown = (LinearLayout) convertView.findViewById(R.id.drop_down);
		final String inSideCategoryName = childText.get("inSideCategoryName");

		// Read on every bind, with "OWN" as the default.
		String controllerType = PreferenceConnector.readString(mActivity, "controllerType", "OWN");

		dropDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// "serialNoList" must be a JSON array of objects that each carry "serialNo". A
					// parse failure or an empty array shows no picker.
					JSONArray array = new JSONArray(childText.get("serialNoList"));
					ArrayList<String> serialList = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						serialList.add(array.getJSONObject(i).getString("serialNo"));
					}

					if (serialList.size() > 0) {
						String[] nameArray = serialList.toArray(new String[serialList.size()]);
						showSerialNo(mActivity, inSideCategoryName, nameArray, childText, groupPosition, childPosition, serialNo);
					}

				} catch (JSONException e) {
				}
			}
		});

		LinearLayout bottomView = (LinearLayout) convertView.findViewById(R.id.bottom_view);
		Button btnSend = (Button) convertView.findViewById(R.id.btn_send);
		Button btnSendView = (Button) convertView.findViewById(R.id.btn_view);
		Button btnResetView = (Button) convertView.findViewById(R.id.btn_reset_id);


		// Shared controllers are read-only
		if (controllerType.equals("SHARE")) {
			// The view button is left enabled in this case.
			dropDown.setEnabled(false);
			btnSend.setEnabled(false);
			btnResetView.setEnabled(false);
		}


		String serialNumber = childText.get("serialNo");
		serialNo.setText(serialNumber);

		String nodeValue = childText.get("nodeName");
		String qrNodeValue = childText.get("QRCode");
		// An empty node name falls back to the "QRCode" value.
		nodeName.setText(nodeValue.equals("") ? qrNodeValue : nodeValue);
		// The button bar appears once per group, under its last child. With 3 children only
		// childPosition 2 shows it, and a group of 1 shows it on its only child.
		if (getChildrenCount(groupPosition) - 1 == childPosition) {
			bottomView.setVisibility(View.VISIBLE);
		} else {
			bottomView.setVisibility(View.GONE);
		}


		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Send, view and reset report only the group header and position, not the child.
				callBack.doSubmitView(headerTitle, groupPosition);
			}
		});

		btnSendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.doView(headerTitle, groupPosition);

			}
		});

		btnResetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.doResetView(headerTitle, groupPosition);

			}
		});


		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Shows the header text, with the collapse icon when the group is expanded and the expand
		// icon otherwise.
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_program_parent, null);
		}

		TextView tvHeaderTitle = (TextView) convertView.findViewById(R.id.tv_program_name);
		ImageView imgCollapse = (ImageView) convertView.findViewById(R.id.img_collapse);
		tvHeaderTitle.setText(headerTitle);
		if (isExpanded) {
			imgCollapse.setImageResource(R.drawable.home_dealer_collapse);
		} else {
			imgCollapse.setImageResource(R.drawable.home_dealer_expand);
		}
		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		// Group and child ids are plain positions, which is why they are reported as unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	public interface CommonIdCallBack {
		void doSubmitView(String headerTitle, int groupPosition);

		void doView(String headerTitle, int groupPosition);

		void doResetView(String headerTitle, int groupPosition);

		/**
		 * Receives the dialog title, the chosen serial, the child's map and both positions.
		 */
		void doOrderChangeView(String headerTitle, String serialNo, HashMap<String, String> childText, int groupPosition, int childPosition);
	}

	private void showSerialNo(Activity mContext, final String title, final String[] array, final HashMap<String, String> childText, final int groupPosition,
	                          final int childPosition, final TextView serialNo) {
		// Lists the serials as dialog items; picking one notifies the callback, then writes the
		// choice into the row's serial TextView. The child's map is not written here, so a later
		// rebind shows its stored "serialNo" unless the callback changes that map.
		new AlertDialog.Builder(mContext).setTitle(title).setItems(array, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callBack.doOrderChangeView(title, array[which], childText, groupPosition, childPosition);
				serialNo.setText(array[which]);
			}
		}).create().show();
	}


}
