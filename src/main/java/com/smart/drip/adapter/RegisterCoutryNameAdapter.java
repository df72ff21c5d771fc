/*
 * Feeds a ListView of countries, each held as a map with keys such as CountryName and CountryId,
 * and filters it by a case-insensitive prefix of the name. _listDataHeader is what the list shows,
 * while _filterDataHeader is a full copy taken at construction. The filter always searches the
 * copy, and publishResults swaps the shown list. Tapping a row passes that row's country fields to
 * the CountryCallBack.
 */
package com.smart.drip.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.CreateAccount;
import com.smart.drip.R;
import com.smart.drip.model.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterCoutryNameAdapter extends BaseAdapter implements Filterable {

	private Activity activity;
	ListView llListView;
	private ArrayList<HashMap<String, String>> _listDataHeader,_filterDataHeader;
	public Resources res;
	LayoutInflater inflater;
	GlobalData mGlobalData;
	CountryCallBack callBack;

	public RegisterCoutryNameAdapter(Activity activity,ArrayList<HashMap<String, String>> listHeader,ListView listView,
									 CountryCallBack callBack) {
		this.activity = activity;
		this._listDataHeader = listHeader;
		// The copy is taken at construction so the full set survives after publishResults replaces
		// _listDataHeader. Entries added to the caller's list later are not searched.
		this._filterDataHeader = new ArrayList<>();
		this._filterDataHeader.addAll(_listDataHeader);
		mGlobalData = GlobalData.getInstance();
		this.callBack = callBack;
		this.llListView = listView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@SuppressLint("DefaultLocale")
			@SuppressWarnings({"rawtypes" })
			protected FilterResults performFiltering(CharSequence constraint) {
				final FilterResults filterResults = new Filter.FilterResults();
				constraint = constraint.toString().toLowerCase();
				String query = constraint.toString().toLowerCase();

				if (constraint != null && constraint.toString().length() >0) {
					ArrayList<Object> filterList=new ArrayList<Object>();
					for(int i=0;i<_filterDataHeader.size();i++){
						{
							// Matches a prefix of the lowercased name: the query "in" keeps
							// "India" but not "Bahrain".
							if (_filterDataHeader.get(i).get("CountryName").toLowerCase().startsWith(query)) {
								filterList.add(_filterDataHeader.get(i));
								Log.e("Added", String.valueOf(filterList));
							}
						}
					}
					filterResults.count = filterList.size();
					filterResults.values = filterList;

				} else {
					// empty query: show the full original list
					synchronized (this) {
						filterResults.values = _filterDataHeader;
						filterResults.count = _filterDataHeader.size();
					}
				}

				return filterResults;
			}
			@SuppressLint("DefaultLocale")
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint,FilterResults results) {

				// Every later getCount, getView and click reads this filtered list, so positions
				// refer to it rather than to the full list.
				_listDataHeader=(ArrayList<HashMap<String, String>>) results.values;
				// The refresh goes through the adapter stored in
				// CreateAccount.mCountryNameAdapter, not through this instance directly.
				CreateAccount.mCountryNameAdapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _listDataHeader.size();
	}

	@Override
	public Object getItem(int position) {
		return _listDataHeader.get(position);

	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change whenever the filter changes the shown list.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final EmployeeHolder viewHolder;
		if (convertView == null) {

			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_country, parent, false);

			viewHolder = new EmployeeHolder();

			viewHolder.tvCountryName = (TextView) convertView
					.findViewById(R.id.tv_country_name);
			viewHolder.viewLine = (View) convertView
					.findViewById(R.id.viewCountry);
			viewHolder.llMainLay = (LinearLayout) convertView
					.findViewById(R.id.mainLay);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (EmployeeHolder) convertView.getTag();
		}

		// Size and colour are reset on every bind because a reused row may still carry the
		// highlight colour set for another position.
		viewHolder.tvCountryName.setTextSize(15);
		viewHolder.tvCountryName.setTextColor(activity.getResources().getColor(R.color.country_txt_color));

		viewHolder.tvCountryName.setText(_listDataHeader.get(position).get("CountryName"));
		viewHolder.viewLine.setVisibility(View.GONE);
		// A stored value of 0 never highlights, so the row at position 0 is never coloured. The
		// comparison uses the index in the currently shown list.
		if (mGlobalData.getCountryName() != 0 && mGlobalData.getCountryName() == position){
			viewHolder.tvCountryName.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
		}

		// The listener is replaced on every bind so it captures this row's current position.
		viewHolder.llMainLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				navigateToPreviewpage(position);

			}
		});

		return convertView;
	}

	public class EmployeeHolder {
		TextView tvCountryName;
		LinearLayout llMainLay;
		View viewLine;
	}

	/**
	 * Looks the row up in the shown, possibly filtered, list. A key missing from the map passes
	 * null for that field.
	 */
	public void navigateToPreviewpage(int position) {
		callBack.doClickCheckBox(_listDataHeader.get(position).get("CountryId"), _listDataHeader.get(position).get("CountryName"),
				_listDataHeader.get(position).get("CountryShortName"), _listDataHeader.get(position).get("CountryIsoCode"),
				_listDataHeader.get(position).get("CountryCode"));
	}

	/**
	 * Implemented by the callback supplied to the constructor. It receives the id, name, short
	 * name, ISO code and code of the tapped country.
	 */
	public interface CountryCallBack{
		public void doClickCheckBox(String CountryId,String CountryName,String CountryShortName,String CountryIsoCode,String CountryCode);
	}

}
