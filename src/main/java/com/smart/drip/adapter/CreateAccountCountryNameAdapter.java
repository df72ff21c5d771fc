/*
 * Searchable country picker for the account-creation screen, fed by maps keyed CountryId,
 * CountryName, CountryShortName, CountryIsoCode and CountryCode. Typing narrows the shown rows to
 * names that begin with the query, ignoring case, and a blank query brings back the snapshot
 * copied at construction. Tapping a row first hides the soft keyboard if it is open over
 * CreateAccount's search view, then hands the row's five values to the CountryCallBack.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.content.Context;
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

import com.smart.drip.CreateAccount;
import com.smart.drip.R;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.model.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateAccountCountryNameAdapter extends BaseAdapter implements Filterable {
    public Resources res;
    LayoutInflater inflater;
    GlobalData mGlobalData;
    CountryCallBack callBack;
    ListView llListView;
    CommonMethods mCommonMethods;
    InputMethodManager mInputMethodManager;
    private Activity activity;
    /**
     * List being displayed. Filter results replace it, so every position used below indexes this
     * list.
     */
    private ArrayList<HashMap<String, String>> _listDataHeader;
    /**
     * Full copy of the starting list that every query filters. Reassigning _listDataHeader never
     * touches it.
     */
    private ArrayList<HashMap<String, String>> _filterDataHeader;

    public CreateAccountCountryNameAdapter(Activity activity, ArrayList<HashMap<String, String>> _listDataHeader, ListView listView, CountryCallBack callBack) {
        this.activity = activity;
        this._listDataHeader = _listDataHeader;
        this._filterDataHeader = new ArrayList();
        this._filterDataHeader.addAll(this._listDataHeader);
        mGlobalData = GlobalData.getInstance();
        this.callBack = callBack;
        this.llListView = listView;
        mCommonMethods = new CommonMethods();
        mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public android.widget.Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                charSequence = charSequence.toString().toLowerCase();
                final FilterResults oReturn = new FilterResults();
                final ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();

                String constraintUp = String.valueOf(charSequence.toString().toLowerCase());

                if (charSequence != null && charSequence.toString().length() > 0) {

                    int count = _filterDataHeader.size();
                    for (int a = 0; a < count; a++) {
                        String data = _filterDataHeader.get(a).get("CountryName").toLowerCase();
                        // Only names that start with the query match: "ca" keeps Canada and
                        // Cameroon but drops Jamaica.
                        if (data.startsWith(constraintUp))
                        {
                            results.add(_filterDataHeader.get(a));
                            Log.e("Added", String.valueOf(results));
                        }
                    }
                    oReturn.count = results.size();
                    oReturn.values = results;
                } else {
                    // With no text, the snapshot itself is returned, which undoes any earlier
                    // narrowing.
                    synchronized (this) {
                        oReturn.values = _filterDataHeader;
                        oReturn.count = _filterDataHeader.size();
                    }
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                _listDataHeader = (ArrayList<HashMap<String, String>>) filterResults.values;
                // The refresh goes through the adapter stored in CreateAccount's static field, so
                // the new list reaches the screen only when that field holds this adapter.
                CreateAccount.mCountryNameAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _listDataHeader.size();
    }

    @Override
    public Object getItem(int i) {
        return _listDataHeader.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled through the tag: a new row builds its holder once, and a reused row
        // takes back the holder stored on it.
        final EmployeeHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_country, parent, false);
            holder = new EmployeeHolder();
            holder.tvCountryName = (TextView) convertView.findViewById(R.id.tv_country_name);
            holder.viewLine = (View) convertView.findViewById(R.id.viewCountry);
            holder.llMainLay = (LinearLayout) convertView.findViewById(R.id.mainLay);
            convertView.setTag(holder);
        } else {
            holder = (EmployeeHolder) convertView.getTag();
        }

        // Text size and the default colour are reset before the highlight check, so a recycled row
        // tinted for another position returns to normal.
        holder.tvCountryName.setTextSize(15f);
        holder.tvCountryName.setTextColor(activity.getResources().getColor(R.color.country_txt_color));
        holder.tvCountryName.setText(_listDataHeader.get(position).get("CountryName"));
        holder.viewLine.setVisibility(View.GONE);

        // A value of 0 means no highlight; any other value is compared with the index in the
        // displayed list, so 2 tints the third visible row.
        if (mGlobalData.getCountryName() != 0) {
            if (mGlobalData.getCountryName() == position) {
                holder.tvCountryName.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            }
        }

        holder.llMainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard state is checked against CreateAccount's static search view, and
                // the keyboard is hidden only when that check reports it open, before the row data
                // is sent.
                if (mCommonMethods.getKeyboardState(activity, CreateAccount.mSearchView))
                    mInputMethodManager.hideSoftInputFromWindow(CreateAccount.mSearchView.getWindowToken(), 0);
                navigateToPreviewpage(position);
            }
        });

        return convertView;
    }

    public void navigateToPreviewpage(int position) {
        // Each value comes from the displayed list, so a tap after filtering reports the entry
        // actually shown in that row.
        callBack.doClickCheckBox(_listDataHeader.get(position).get("CountryId"), _listDataHeader.get(position).get("CountryName"), _listDataHeader.get(position).get("CountryShortName"), _listDataHeader.get(position).get("CountryIsoCode"), _listDataHeader.get(position).get("CountryCode"));
    }

    public interface CountryCallBack {
        void doClickCheckBox(String countryId, String countryName, String countryShortNameValue, String countryCodeValue, String countryCode);
    }

    public class EmployeeHolder {
        TextView tvCountryName;
        LinearLayout llMainLay;
        View viewLine;

    }
}
