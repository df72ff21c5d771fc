/*
 * Drives a searchable country list for a ListView. Each row shows a map's "CountryName", and the
 * Filter swaps the displayed list for the entries of a construction-time copy whose names start
 * with the typed text. Tapping a row hides the soft keyboard if it is open and passes that row's
 * five country fields to CountryCallBack. Filter results are shown by notifying
 * EditProfile.mCoutryNameAdapter, so a search only refreshes the screen when that static field
 * holds the adapter being filtered. Rows, filtering and clicks all read _listDataHeader, so
 * positions refer to the currently filtered list.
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

public class EditProfileCountryNameAdapter extends BaseAdapter implements Filterable {
    LayoutInflater inflater;
    public Resources res;
    GlobalData mGlobalData;
    EditProfileCountryNameAdapter.CountryCallBack callBack;
    private Activity activity;
    InputMethodManager mInputMethodManager;
    CommonMethods mCommonMethods;
    ListView llListView;
    /**
     * Rows currently displayed; the filter replaces this reference, and getCount, getItem, getView
     * and the click path all index into it.
     */
    private ArrayList<HashMap<String, String>> _listDataHeader;
    /**
     * Unfiltered snapshot that every search runs against, so shortening the query brings back rows
     * an earlier search removed.
     */
    private ArrayList<HashMap<String, String>> _filterDataHeader;


    public EditProfileCountryNameAdapter(Activity activity, ArrayList<HashMap<String, String>> listDataHeader, ListView llListView, EditProfileCountryNameAdapter.CountryCallBack countryCallBack) {
        this.activity = activity;
        this._listDataHeader = listDataHeader;
        // A new list holds the snapshot, so later filtering, which reassigns _listDataHeader,
        // never shrinks it; the maps inside are the same objects as in the caller's list.
        this._filterDataHeader = new ArrayList<HashMap<String, String>>();
        this._filterDataHeader.addAll(_listDataHeader);
        this.mGlobalData = GlobalData.getInstance();
        this.callBack = countryCallBack;
        this.llListView = llListView;
        mCommonMethods = new CommonMethods();
        mInputMethodManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);

    }

    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String value = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();

                String filterString = value.toString().toLowerCase();


                // Non-empty text keeps entries whose lowercased "CountryName" starts with the
                // lowercased query: "in" keeps "India" and "Indonesia" but not "Finland".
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
                    // An empty query publishes the snapshot list itself, restoring every country.
                    synchronized (this) {
                        results.values = _filterDataHeader;
                        results.count = _filterDataHeader.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; the cast is unchecked because FilterResults.values is
                // typed as Object.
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
        // Ids are just positions, so the same country gets a different id after filtering.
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


        // Size and colour are reset on every bind because rows are recycled; otherwise a highlight
        // from an earlier position would stay on a reused row.
        holder.tvCountryName.setTextSize(15);
        holder.tvCountryName.setTextColor(activity.getResources().getColor(R.color.country_txt_color));
        holder.tvCountryName.setText(_listDataHeader.get(position).get("CountryName"));

        holder.viewLine.setVisibility(View.GONE);
        // GlobalData.getCountryName() is compared with the row position in the current list; a
        // value of 0 skips highlighting, so the first row is never coloured.
        if (mGlobalData.getCountryName() != 0) {
            if (mGlobalData.getCountryName() == position) {
                holder.tvCountryName.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

            }
        }


        // A fresh listener is set on each bind so a recycled row reports its new position.
        holder.llMainLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCommonMethods.getKeyboardState(activity, EditProfile.mSearchView)) {
                    mInputMethodManager.hideSoftInputFromWindow(EditProfile.mSearchView.getWindowToken(), 0);
                }
                navigateToPreviewpage(position);
            }
        });

        return convertView;
    }


    public void navigateToPreviewpage(int position) {
        // Hands CountryId, CountryName, CountryShortName, CountryIsoCode and CountryCode from the
        // tapped map; a missing key arrives as null.
        callBack.doClickCheckBox(_listDataHeader.get(position).get("CountryId"),_listDataHeader.get(position).get("CountryName"),_listDataHeader.get(position).get("CountryShortName"),_listDataHeader.get(position).get("CountryIsoCode"), _listDataHeader.get(position).get("CountryCode"));

    }

    public  interface CountryCallBack {
        void doClickCheckBox(String  countryId, String  countryName, String countryShortName, String countryIsoCode,String CountryCode);
    }

    /**
     * Caches the row's child views in the convertView tag so recycled rows skip findViewById.
     */
    public class EmployeeHolder {
        TextView tvCountryName;
        LinearLayout llMainLay;
        View viewLine;


    }
}
