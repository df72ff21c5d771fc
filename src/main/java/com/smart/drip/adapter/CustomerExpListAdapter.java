/*
 * Backs an expandable list in which each group row is a customer map from _listDataHeader and the
 * child rows are device maps from _childlistDataHeader. Tapping a child row opens
 * ViewControllerCustomer for that device. Tapping its toggle picks an operation-mode label and
 * writes two preference flags. It then passes a motor on or off command to the
 * CustomerDeviceSMSCallBack supplied by the caller. The filter narrows the groups by customer-name
 * prefix, searching the copy taken at construction. It then swaps _listDataHeader and re-attaches
 * the adapter held in CustomerDevice.mExpListAdapter to the list view.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.smart.drip.CustomerDevice;
import com.smart.drip.R;
import com.smart.drip.ViewControllerCustomer;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerExpListAdapter extends BaseExpandableListAdapter implements Filterable {

	private final Activity mActivity;
	ExpandableListView elCustomerList;
	/**
	 * Customer maps currently shown as groups; publishResults replaces this reference with each
	 * filter result.
	 */
	private ArrayList<HashMap<String, String>> _listDataHeader;
	/**
	 * Device maps shown as children; every group shows this same list, since neither the count nor
	 * the child views use groupPosition.
	 */
	private ArrayList<HashMap<String, String>> _childlistDataHeader;
	/**
	 * Search base for the filter: a separate list filled with the customer maps given at
	 * construction, so reassigning _listDataHeader during filtering never shrinks it.
	 */
	private ArrayList<HashMap<String, String>> _filterDataHeader;

	ServiceConnector mServiceConnector;
	ConnectionDetector mConnectionDetector;
	/**
	 * Set by each toggle click to the tapped row's position before the operation mode is read from
	 * that row's map.
	 */
	int mChildPosition;
	boolean isActvie;
	int mCurrentPostion;
	/**
	 * Label for the device's operation mode, chosen by the toggle click and passed on through
	 * getToggleStatus to the callback.
	 */
	String mOperationMode = "";
	/**
	 * Control-status flag for the current toggle click, reset to an empty string at the start of
	 * each click.
	 */
	String ctrlStatusFlag = "";

	/**
	 * The callback receives every on or off command the toggles produce, and the list view is the
	 * one the filter re-attaches this adapter to.
	 */
	public CustomerExpListAdapter(Activity activity,
			CustomerDeviceSMSCallBack smsCallBack,
			ArrayList<HashMap<String, String>> listDataHeader,
			ArrayList<HashMap<String, String>> childlistDataHeader,
			ExpandableListView elCustomerList) {
		this.mActivity = activity;
		this._listDataHeader = listDataHeader;
		this._childlistDataHeader = childlistDataHeader;
		this._filterDataHeader = new ArrayList<HashMap<String, String>>();
		_filterDataHeader.addAll(_listDataHeader);
		this.elCustomerList = elCustomerList;
		mServiceConnector = new ServiceConnector();
		mConnectionDetector = new ConnectionDetector(mActivity);
		this.smsCallBack = smsCallBack;
	}

	@Override
	public int getGroupCount() {
		return _listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Child count equals the device list size whatever the group, so expanding any customer
		// shows the same devices.
		return _childlistDataHeader.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Group and child objects are just their positions, boxed; the ids below are positions
		// too, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// Reuses a recycled row when the list passes one and inflates the parent layout only when
		// it does not.
		if (convertView == null) {

			LayoutInflater infalInflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.listitem_dealer_customerdevice_parent, null);

		}
		TextView tvCustomerName = (TextView) convertView
				.findViewById(R.id.tv_customerName);
		TextView tvCustomerPhoneNumber = (TextView) convertView
				.findViewById(R.id.tv_customerPhoneNumber);
		ImageView imgCollapse = (ImageView) convertView
				.findViewById(R.id.img_collapse);
		tvCustomerName.setText(_listDataHeader.get(groupPosition).get(
				"CustomerName"));
		tvCustomerPhoneNumber.setText(_listDataHeader.get(groupPosition).get(
				"CustomerNumber"));

		// Shows the collapse icon on expanded groups and the expand icon on collapsed ones, and
		// records the expanded group's position.
		if (isExpanded) {
			mCurrentPostion = groupPosition;
			imgCollapse.setImageResource(R.drawable.home_dealer_collapse);
		} else {
			imgCollapse.setImageResource(R.drawable.home_dealer_expand);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.listitem_dealer_customerdevice_child, null);
		}
		mCurrentPostion = childPosition;
		RelativeLayout mainLay = (RelativeLayout) convertView
				.findViewById(R.id.mainLay);
		TextView tvControllerName = (TextView) convertView
				.findViewById(R.id.tv_controllerName);
		TextView tvControllerQrcode = (TextView) convertView
				.findViewById(R.id.tv_controller_qrcode);
		final ToggleButton tgToggle = (ToggleButton) convertView
				.findViewById(R.id.toggleBtn);
		TextView tvdummy = (TextView) convertView.findViewById(R.id.dummy);

		// With an empty device list the text fields and toggle keep whatever a recycled view held.
		if (_childlistDataHeader.size() != 0) {
			tvControllerName.setText(_childlistDataHeader.get(childPosition)
					.get("deviceName"));
			tvControllerQrcode.setText(_childlistDataHeader.get(childPosition)
					.get("deviceNumber"));
			tvdummy.setText(_childlistDataHeader.get(childPosition).get(
					"deviceId"));

			// A status of "0" shows the toggle off; any other value, such as "1", shows it on.
			if (_childlistDataHeader.get(childPosition).get("deivceStatus")
					.equals("0")) {
				tgToggle.setChecked(false);
			} else {
				tgToggle.setChecked(true);
			}
			// Re-enables the toggle first because a recycled row may have been disabled for an
			// unnamed device.
			tgToggle.setEnabled(true);
			// A device without a name cannot be switched
			if (_childlistDataHeader.get(childPosition).get("deviceName") == null
					|| _childlistDataHeader.get(childPosition).get("deviceName")
					.equals("")) {
				tgToggle.setEnabled(false);
			}
		}

		// The listener is set again on every bind, so a recycled row always opens the device at
		// its current childPosition; the customer id is sent as both subUserId and reportUserId.
		mainLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent viewIntent = new Intent(mActivity,
						ViewControllerCustomer.class);
				viewIntent.putExtra("userDeviceId", _childlistDataHeader.get(
						childPosition).get("deviceId"));
				viewIntent.putExtra("subUserId", _childlistDataHeader.get(
						childPosition).get("customerId"));
				viewIntent.putExtra("reportUserId", _childlistDataHeader.get(
						childPosition).get("customerId"));
				viewIntent.putExtra("userId", "CUSTOMER");

				mActivity.startActivity(viewIntent);
			}
		});

		tgToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mChildPosition = childPosition;
				ctrlStatusFlag = "";
				String operationMode = _childlistDataHeader.get(
						mChildPosition).get("operationMode");

				// Maps the stored operationMode to a label and preference flags. For example, "0"
				// gives the voice-call label with operationActionMode true, while "4" gives the
				// same label with it false. "9" gives the SMS label with restMode true. Any other
				// value leaves both preferences alone and keeps the previous mOperationMode.
				switch (operationMode) {
				case "0":
					mOperationMode = mActivity.getString(R.string.voicecall);
					PreferenceConnector.writeBoolean(mActivity,
							"restMode", false);
					PreferenceConnector.writeBoolean(mActivity
							.getApplicationContext(), "operationActionMode",
							true);
					break;

				case "1":
					mOperationMode = mActivity.getString(R.string.sms);
					PreferenceConnector.writeBoolean(mActivity,
							"restMode", false);
					PreferenceConnector.writeBoolean(mActivity,
							"operationActionMode", false);

					break;

				case "2":
					mOperationMode = mActivity.getString(R.string.wps);
					PreferenceConnector.writeBoolean(mActivity,
							"restMode", false);
					PreferenceConnector.writeBoolean(mActivity,
							"operationActionMode", false);

					break;

				case "3":
					mOperationMode = mActivity.getString(R.string.wap);
					PreferenceConnector.writeBoolean(mActivity,
							"restMode", false);
					PreferenceConnector.writeBoolean(mActivity,
							"operationActionMode", false);

					break;

				case "4":
					mOperationMode = mActivity.getString(R.string.voicecall);

					PreferenceConnector.writeBoolean(mActivity,
							"restMode", false);
					PreferenceConnector.writeBoolean(mActivity,
							"operationActionMode", false);
					break;

				case "9":
					// SMS with rest mode enabled
					mOperationMode = mActivity.getString(R.string.sms);
					PreferenceConnector.writeBoolean(mActivity,
							"restMode", true);
					PreferenceConnector.writeBoolean(mActivity,
							"operationActionMode", false);
					break;
				}
				System.out.println("childPosition="
						+ _childlistDataHeader.get(childPosition).get(
								"userDeviceId"));
				// By the time onClick runs the toggle has already switched, so checked here means
				// the user is turning the motor on.
				if (((ToggleButton) v).isChecked()) {
					tgToggle.setChecked(true);
					isActvie = true;
					String mUserDeviceId = _childlistDataHeader.get(
							childPosition).get("userDeviceId");
					String mSubUserId = _childlistDataHeader.get(
							childPosition).get("subUserId");
					String mSimNumber = _childlistDataHeader.get(
							childPosition).get("simNumber");
					String mCtrlStatus = _childlistDataHeader.get(
							childPosition).get("ctrlStatusFlag");
					// ctrlStatusFlag is a field, reset at the start of each click, so a "1" set
					// here applies only to this click.
					if(mCtrlStatus.equals("1")){
						ctrlStatusFlag = "1";
					}
					getToggleStatus(mUserDeviceId, "1", mSimNumber, mSubUserId, childPosition, isActvie, ctrlStatusFlag);

				} else {
					isActvie = false;
					tgToggle.setChecked(false);
					String mUserDeviceId = _childlistDataHeader.get(
							childPosition).get("userDeviceId");
					String mSimNumber = _childlistDataHeader.get(
							childPosition).get("simNumber");
					String mSubUserId = _childlistDataHeader.get(
							childPosition).get("subUserId");
					// The off path never sets ctrlStatusFlag, so it always passes the empty string
					// left by the reset at the start of the click.
					getToggleStatus(mUserDeviceId, "0", mSimNumber, mSubUserId, childPosition, isActvie, ctrlStatusFlag);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Assigned once in the constructor; getToggleStatus calls it for every toggle click.
	 */
	CustomerDeviceSMSCallBack smsCallBack;

	/**
	 * The implementer performs the actual send, receiving the SIM number, the command word, the
	 * device and sub-user ids, the "1" or "0" motor status, the mode label, the row position, the
	 * new toggle state and the control flag.
	 */
	public interface CustomerDeviceSMSCallBack {
		public void doSend(String simNumber, String activationCmd,
				String mUserDeviceId, String motorStatus, String subUserId,
				String mOperationMode, int childPostion,boolean isActvie, String ctrlStatus);
	}

	// Sends the switch-on or switch-off command through the callback
	private void getToggleStatus(String mUserDeviceId, String motorStatus,
			String mSimNumber, String mSubUserid, int childPosition, boolean isActive, String ctrlStatus) {

		// Chooses the command word from the motor status: "1" sends "MTRON" and anything else
		// sends "MTROF". For example, turning a toggle on sends the callback "MTRON" with status
		// "1".
		if (motorStatus.equals("1")) {
			smsCallBack.doSend(mSimNumber, "MTRON",
					mUserDeviceId, motorStatus, mSubUserid, mOperationMode, childPosition, isActive, ctrlStatus);
		} else {
			smsCallBack.doSend(mSimNumber, "MTROF",
					mUserDeviceId, motorStatus, mSubUserid, mOperationMode, childPosition, isActive, ctrlStatus);
		}
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unused")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// Lowercases the constraint once, so the prefix test below is case-insensitive; a
				// null constraint becomes empty and returns the full list.
				constraint = constraint == null ? "" : constraint.toString().toLowerCase();
				final FilterResults oReturn = new FilterResults();
				String charText = constraint.toString().toLowerCase();

				if (constraint != null && constraint.toString().length() > 0) {
					final ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();

					// Scans the construction-time copy, not the shown list, so a new search can
					// find customers a previous search hid. For example, "AL" becomes "al", which
					// keeps a customer named "Alpha" and drops one named "Beta".
					int count = _filterDataHeader.size();
					for (int i = 0; i < count; i++) {
						HashMap<String, String> hashMap = _filterDataHeader.get(i);
						String CustomerId = hashMap.get("CustomerId");
						String CustomerName = hashMap.get("CustomerName");
						String CustomerNumber = hashMap.get("CustomerNumber");

						if (CustomerName.toLowerCase().startsWith(charText)) {
							results.add(_filterDataHeader.get(i));
							Log.e("Added", String.valueOf(results));
						}

					}
					oReturn.count = results.size();
					oReturn.values = results;
				} else {
					// An empty search returns the _filterDataHeader list itself, so after
					// publishing, the shown list and the search base are the same object.
					synchronized (this) {
						oReturn.values = _filterDataHeader;
						oReturn.count = _filterDataHeader.size();
					}
				}
				return oReturn;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Swaps the shown groups for the filter result, then notifies the adapter held in
				// CustomerDevice.mExpListAdapter. It sets that adapter on the list again and
				// recomputes the list's height so the view fits the new group count.
				_listDataHeader = (ArrayList<HashMap<String, String>>) results.values;
				CustomerDevice.mExpListAdapter.notifyDataSetChanged();
				elCustomerList.setAdapter(CustomerDevice.mExpListAdapter);
				CommonMethods.setDynamicHeightExpandable(elCustomerList);
			}

		};
		return filter;
	}
}
