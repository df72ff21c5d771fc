/*
 * Backs a country picker list with search. Each row displays the map's "CountryName", and a Filter
 * narrows the rows to names beginning with the typed text, matched without regard to case against
 * a copy taken in the constructor. Tapping a row closes the soft keyboard when it is up and
 * reports the row's id, name, short name, ISO code and country code through CountryCallBack.
 * Filtered results become visible only through
 * EditProfile.mCoutryNameAdapter.notifyDataSetChanged(), so that static field must refer to this
 * adapter for a search to redraw it.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.fragment.EditProfile;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.model.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;

public class EditProfileCoutryNameAdapter extends BaseAdapter implements Filterable {
    LayoutInflater inflater;
    public Resources res;
    GlobalData mGlobalData;
    EditProfileCoutryNameAdapter.CountryCallBack callBack;
    private Activity activity;
    InputMethodManager mInputMethodManager;
    CommonMethods mCommonMethods;
    ListView llListView;
    /**
     * List being shown; publishResults reassigns it, and every position passed to getItem, getView
     * or the click handler indexes into it.
     */
    private ArrayList<HashMap<String, String>> _listDataHeader;
    /**
     * Full list kept aside so each query starts from all countries rather than from the previous
     * result.
     */
    private ArrayList<HashMap<String, String>> _filterDataHeader;


    public EditProfileCoutryNameAdapter(Activity activity, ArrayList<HashMap<String, String>> listDataHeader, ListView llListView, EditProfileCoutryNameAdapter.CountryCallBack countryCallBack) {
        this.activity = activity;
        this._listDataHeader = listDataHeader;
        this._filterDataHeader = new ArrayList<HashMap<String, String>>();
        // A separate list, so reassigning _listDataHeader during filtering cannot alter it; the
        // HashMap rows themselves are the caller's objects.
        this._filterDataHeader.addAll(_listDataHeader);
        this.mGlobalData = GlobalData.getInstance();
        this.callBack = countryCallBack;
        this.llListView = llListView;
        mCommonMethods = new CommonMethods();
        mInputMethodManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);

    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String value = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();

                String filterString = value.toString().toLowerCase();


                // Example: query "Ge" becomes "ge" and keeps "Germany" and "Georgia", while
                // "Algeria" fails because matching is by prefix only.
                if (value != null && value.toString().length() > 0) {

                    ArrayList<HashMap<String, String>> filterList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0, l = _filterDataHeader.size(); i < l; i++) {
                        String nameList = _filterDataHeader.get(i).get("CountryName").toLowerCase();

                        if (nameList.startsWith(filterString)) {
                            filterList.add(_filterDataHeader.get(i));
                            Log.e("Added", String.valueOf(filterList));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    // Blank query: the complete snapshot is published and all rows return.
                    synchronized (this) {
                        results.values = _filterDataHeader;
                        results.count = _filterDataHeader.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The unchecked cast relies on performFiltering storing an ArrayList of maps in
                // values on both branches.
                _listDataHeader = (ArrayList<HashMap<String, String>>) results.values;
                EditProfile.mCoutryNameAdapter.notifyDataSetChanged();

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
        // Position doubles as id, so ids are not stable across filtering.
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


        // Reset on each bind, since convertView may be a recycled row that was highlighted for
        // another position.
        holder.tvCountryName.setTextSize(15);
        holder.tvCountryName.setTextColor(activity.getResources().getColor(R.color.country_txt_color));
        holder.tvCountryName.setText(_listDataHeader.get(position).get("CountryName"));

        holder.viewLine.setVisibility(View.GONE);
        // Highlights the row whose position equals GlobalData.getCountryName(); when that value is
        // 0 no row is highlighted, so position 0 can never be.
        if (mGlobalData.getCountryName() != 0) {
            if (mGlobalData.getCountryName() == position) {
                holder.tvCountryName.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

            }
        }


        holder.llMainLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the keyboard belonging to EditProfile.mSearchView before reporting the
                // choice, but only when CommonMethods reports it as shown.
                if (mCommonMethods.getKeyboardState(activity, EditProfile.mSearchView)) {
                    mInputMethodManager.hideSoftInputFromWindow(EditProfile.mSearchView.getWindowToken(), 0);
                }
                navigateToPreviewpage(position);
            }
        });

        return convertView;
    }


    public void navigateToPreviewpage(int position) {
        // Each value comes from the tapped row's map by key; HashMap.get yields null for an absent
        // key.
        callBack.doClickCheckBox(_listDataHeader.get(position).get("CountryId"),_listDataHeader.get(position).get("CountryName"),_listDataHeader.get(position).get("CountryShortName"),_listDataHeader.get(position).get("CountryIsoCode"), _listDataHeader.get(position).get("CountryCode"));

    }

    public  interface CountryCallBack {
        void doClickCheckBox(String  countryId, String  countryName,String shortname,String isoCode,String CountryCode);
    }

    /**
     * View cache stored as the row tag, filled once when a row is inflated.
     */
    public class EmployeeHolder {
        TextView tvCountryName;
        LinearLayout llMainLay;
        View viewLine;


    }
}
