/*
 * Feeds a ListView of states that can be searched. Rows show each map's "StateName", and the
 * Filter keeps only entries from a constructor-time copy whose names start with the typed text,
 * ignoring case. Tapping a row sends its "StateId", "StateName" and "StateCode" to
 * CountryStateCallBack.doStateClick. After filtering, the redraw goes through
 * EditProfile.mStateAdapter, so that static field has to point at this adapter for a search to
 * show. A tap does not touch the soft keyboard.
 */
package com.smart.drip.adapter;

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

import com.smart.drip.R;
import com.smart.drip.fragment.EditProfile;
import com.smart.drip.model.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;

public class EditProfileStateAdapter extends BaseAdapter implements Filterable {
    LayoutInflater inflater;
    public Resources res;
    GlobalData mGlobalData;
    /**
     * callBack and mCallBack are both set to the same constructor argument; only callBack is
     * invoked.
     */
    EditProfileStateAdapter.CountryStateCallBack callBack;
    EditProfileStateAdapter.CountryStateCallBack mCallBack;
    ListView llListView;
    private Activity activity;
    /**
     * Currently displayed rows; reassigned by publishResults and indexed by every getter and by
     * clicks.
     */
    private ArrayList<HashMap<String, String>> _listDataHeader;
    /**
     * Unfiltered snapshot that each search scans, so deleting characters from the query widens the
     * results again.
     */
    private ArrayList<HashMap<String, String>> _filterDataHeader;


    public EditProfileStateAdapter(Activity activity, ArrayList<HashMap<String, String>> listDataHeader, ListView llListView, CountryStateCallBack countryCallBack) {
        this.activity = activity;
        this._listDataHeader = listDataHeader;
        this._filterDataHeader = new ArrayList<HashMap<String, String>>();
        // Copying into a new list keeps the snapshot intact when _listDataHeader is swapped for a
        // filtered list.
        this._filterDataHeader.addAll(_listDataHeader);
        this.mGlobalData = GlobalData.getInstance();
        this.callBack = countryCallBack;
        this.mCallBack=countryCallBack;
        this.llListView = llListView;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String value = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();

                String filterString = value.toString().toLowerCase();


                // Prefix match on the lowercased "StateName": query "ka" keeps "Karnataka" and
                // "Kansas" but drops "Kerala".
                if (value != null && value.toString().length() > 0) {

                    ArrayList<HashMap<String, String>> filterList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0, l = _filterDataHeader.size(); i < l; i++) {
                        String nameList = _filterDataHeader.get(i).get("StateName").toLowerCase();

                        if (nameList.startsWith(filterString)) {
                            filterList.add(_filterDataHeader.get(i));
                            Log.e("Added", String.valueOf(filterList));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    // Empty query republishes the snapshot, showing every state again.
                    synchronized (this) {
                        results.values = _filterDataHeader;
                        results.count = _filterDataHeader.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                _listDataHeader = (ArrayList<HashMap<String, String>>) results.values;
                EditProfile.mStateAdapter.notifyDataSetChanged();

            }
        };
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this._listDataHeader.size();
    }

    @Override
    public Object getItem(int position) {
        return this._listDataHeader.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is the id, so a state's id changes when the filter shifts it.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        EmployeeHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_country, parent, false);
            holder = new EmployeeHolder();
            holder.tvCountryName = (TextView) convertView.findViewById(R.id.tv_country_name);
            holder.viewLine = convertView.findViewById(R.id.viewCountry);
            holder.llMainLay = (LinearLayout) convertView.findViewById(R.id.mainLay);
            convertView.setTag(holder);
        } else {
            holder = (EmployeeHolder) convertView.getTag();
        }


        // Colour is reapplied on each bind so a recycled row does not keep a highlight from
        // another position.
        holder.tvCountryName.setTextSize(15);
        holder.tvCountryName.setTextColor(activity.getResources().getColor(R.color.country_txt_color));
        holder.tvCountryName.setText(_listDataHeader.get(position).get("StateName"));

        holder.viewLine.setVisibility(View.GONE);
        // The highlight test reads GlobalData.getCountryName() and compares it with this row's
        // position; zero disables it, so the first row is never highlighted.
        if (mGlobalData.getCountryName() != 0) {
            if (mGlobalData.getCountryName() == position) {
                holder.tvCountryName.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

            }
        }


        // Re-registered on each bind so the captured position matches the row's current data.
        holder.llMainLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigateToPreviewpage(position);
            }
        });

        return convertView;
    }


    public void navigateToPreviewpage(int position) {
        // Missing keys in the row's map reach doStateClick as null.
        callBack.doStateClick(_listDataHeader.get(position).get("StateId"),_listDataHeader.get(position).get("StateName"),_listDataHeader.get(position).get("StateCode"));

    }

    public  interface CountryStateCallBack {
        void doStateClick(String  stateId, String  stateName,String stateCode);
    }

    public class EmployeeHolder {
        TextView tvCountryName;
        LinearLayout llMainLay;
        View viewLine;

    }
}
