/*
 * Lists states from maps keyed "StateName", "StateId" and "StateCode" and lets the user narrow
 * them by a typed prefix. Two lists are kept. _filterDataHeader is a full copy made at
 * construction, while _listDataHeader is what getCount, getItem and getView show. The Filter
 * builds its result from the full copy, and publishResults swaps that result into _listDataHeader.
 * A row tap hands that row's id, name and code to CountryStateCallBack, and one row may be
 * coloured as current based on GlobalData.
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
import com.smart.drip.model.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;

public class StateAdapter extends BaseAdapter implements Filterable {

    private Activity activity;
    LayoutInflater inflater;
    /**
     * Starts as the caller's list and is replaced by each filter result; the positions used in
     * getView and navigateToPreviewpage index this list.
     */
    private ArrayList<HashMap<String, String>> _listDataHeader;
    CountryStateCallBack callBack;
    ListView llListView;
    /**
     * A separate ArrayList copied once in the constructor, so filtering always starts from every
     * state however narrow the last result was. Later changes to the caller's list are not seen
     * here.
     */
    private ArrayList<HashMap<String, String>> _filterDataHeader;

    public Resources res;
    public interface CountryStateCallBack { void doStateClick(String id, String name, String code); }

    GlobalData mGlobalData;


    public StateAdapter(Activity a, ArrayList<HashMap<String, String>> arrayList,ListView llListView,CountryStateCallBack callBack) {
        activity = a;
        _listDataHeader = arrayList;
        _filterDataHeader = new ArrayList<>();
        _filterDataHeader.addAll(_listDataHeader);
        mGlobalData = GlobalData.getInstance();
        this.callBack = callBack;
        this.llListView =llListView;
    }

    public Filter getFilter() {
        return new Filter() {

            protected void publishResults(CharSequence constraint,
                                          Filter.FilterResults results) {
                // Runs on the UI thread after performFiltering; the cast holds because both
                // branches store an ArrayList of maps.
                _listDataHeader = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }

            protected FilterResults performFiltering(CharSequence constraint) {
                constraint = constraint.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                String s = constraint.toString().toLowerCase();
                if (constraint != null && constraint.toString().length() > 0) {
                    ArrayList<HashMap<String, String>> filteredArr = new ArrayList<HashMap<String, String>>();
                    // keep states whose name starts with the typed text
                    for (int i = 0, l = _filterDataHeader.size(); i < l; i++) {
                        // A case-insensitive prefix match on the name only, since both sides are
                        // lowercased. For example, "ma" keeps "Manipur" but drops "Assam".
                        if (_filterDataHeader.get(i).get("StateName").toLowerCase().startsWith(s)) {
                            filteredArr.add(_filterDataHeader.get(i));
                            Log.e("Added", String.valueOf(filteredArr));
                        }
                    }
                    filterResults.count = filteredArr.size();
                    filterResults.values = filteredArr;
                } else {
                    // An empty constraint returns the full copy itself, so _listDataHeader then
                    // refers to the same list object as _filterDataHeader.
                    synchronized (this) {
                        filterResults.values = _filterDataHeader;
                        filterResults.count = _filterDataHeader.size();
                    }
                }
                return filterResults;
            }
        };
    }

    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return _listDataHeader.size();
    }

    public Object getItem(int i) {
        return _listDataHeader.get(i);
    }

    // ***********************************************************************************
    // Holder for the views of a list row
    // ***********************************************************************************
    public class EmployeeHolder {

        TextView tvCountryName;
        View viewLine;
        LinearLayout llMainLay;


    }

    // ***********************************************************************************
    // Function to get the view for Display Text
    // ***********************************************************************************

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final EmployeeHolder holder;

        if (convertView == null)
        {

            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_country, parent, false);
            holder = new EmployeeHolder();

            holder.tvCountryName = (TextView)convertView.findViewById(R.id.tv_country_name);
            holder.viewLine =  convertView.findViewById(R.id.viewCountry);
            holder.llMainLay  =  (LinearLayout)convertView.findViewById(R.id.mainLay);

            convertView.setTag(holder);

        } else   holder = (EmployeeHolder) convertView.getTag();

        // Size and colour are reset on every bind because a recycled row may still carry the
        // highlight colour from an earlier row.
        holder.tvCountryName.setTextSize(15);
        holder.tvCountryName.setTextColor(activity.getResources().getColor(R.color.country_txt_color));
        holder.tvCountryName.setText(_listDataHeader.get(position).get("StateName"));
        holder.viewLine.setVisibility(View.GONE);

        // A stored value of 0 is skipped, so the row at position 0 is never highlighted. Otherwise
        // the row whose position equals the stored value gets colorPrimary. For example, a stored
        // 3 highlights the fourth shown row, counted in the current filtered list.
        if(mGlobalData.getCountryName() != 0)
        {
            if(mGlobalData.getCountryName() == position)
            holder.tvCountryName.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        }


        holder.llMainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToPreviewpage(position);
            }
        });

        return convertView;
    }

    public void navigateToPreviewpage(int position)
    {
    	// Values are read from _listDataHeader at tap time, so the callback reports what that
    	// position holds after the latest filter.
    	callBack.doStateClick(_listDataHeader.get(position).get("StateId"),_listDataHeader.get(position).get("StateName"), _listDataHeader.get(position).get("StateCode"));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
