/*
 * Searchable state list for account creation, built from maps keyed StateId, StateName and
 * StateCode. Its filter keeps states whose name begins with the typed text, ignoring case, and an
 * empty query returns to the copy taken in the constructor. Rows reuse the country row layout and
 * are tinted when their index equals the value of GlobalData's getCountryName; a tap sends the
 * row's id, name and code to the CountryStateCallBack.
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

import com.smart.drip.CreateAccount;
import com.smart.drip.R;
import com.smart.drip.model.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateAccountStateAdapter extends BaseAdapter implements Filterable {
    public Resources res;
    LayoutInflater inflater;
    GlobalData mGlobalData;
    CountryStateCallBack callBack;
    CountryStateCallBack mCallBack;
    ListView llListView;
    private Activity activity;
    /**
     * States currently displayed. Each filter result replaces this list, so positions always index
     * it.
     */
    private ArrayList<HashMap<String, String>> _listDataHeader;
    /**
     * Unfiltered snapshot of the initial states. Searches always run over it, not over the last
     * result.
     */
    private ArrayList<HashMap<String, String>> _filterDataHeader;

    public CreateAccountStateAdapter(Activity activity, ArrayList<HashMap<String, String>> _listDataHeader, ListView listView, CountryStateCallBack callBack) {
        this.activity = activity;
        this._listDataHeader = _listDataHeader;
        this._filterDataHeader = new ArrayList();
        // Because addAll copies into a new list, later reassignments of _listDataHeader leave the
        // snapshot whole.
        this._filterDataHeader.addAll(this._listDataHeader);
        mGlobalData = GlobalData.getInstance();
        this.callBack = callBack;
        this.mCallBack = callBack;
        this.llListView = listView;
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
                        String data = _filterDataHeader.get(a).get("StateName").toLowerCase();
                        // Prefix test on the lowercased StateName: "ka" matches Kansas and
                        // Karnataka but not Alaska.
                        if (data.startsWith(constraintUp))
                        {
                            results.add(_filterDataHeader.get(a));
                            Log.e("Added", String.valueOf(results));
                        }
                    }
                    oReturn.count = results.size();
                    oReturn.values = results;
                } else {
                    // An empty query hands back the snapshot, so clearing the search shows every
                    // state again.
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
                // The redraw is requested on the adapter in CreateAccount's static mStateAdapter
                // field, so the filtered list appears only when that field points at this adapter.
                CreateAccount.mStateAdapter.notifyDataSetChanged();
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

        // A new row builds and tags its holder once; a recycled row reads the holder back from its
        // tag.
        EmployeeHolder holder = null;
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

        // Text size, default colour and the hidden divider are reapplied on every bind, so a
        // recycled row loses any earlier tint.
        holder.tvCountryName.setTextSize(15f);
        holder.tvCountryName.setTextColor(activity.getResources().getColor(R.color.country_txt_color));
        holder.tvCountryName.setText(_listDataHeader.get(position).get("StateName"));
        holder.viewLine.setVisibility(View.GONE);

        // The highlight index comes from GlobalData's getCountryName, with 0 meaning none; a value
        // of 4 tints the fifth row of the displayed list.
        if (mGlobalData.getCountryName() != 0) {
            if (mGlobalData.getCountryName() == position) {
                holder.tvCountryName.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            }
        }

        // The listener is replaced on each bind, so the click reports this row's current position.
        holder.llMainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToPreviewpage(position);
            }
        });

        return convertView;
    }

    public void navigateToPreviewpage(int position) {
        // The entry is looked up in the displayed list, so after filtering the tapped state's own
        // id, name and code are sent.
        callBack.doStateClick(_listDataHeader.get(position).get("StateId"), _listDataHeader.get(position).get("StateName"), _listDataHeader.get(position).get("StateCode"));

    }

    public interface CountryStateCallBack {
        void doStateClick(String stateId, String stateName, String stateCode);
    }

    public class EmployeeHolder {
        TextView tvCountryName;
        LinearLayout llMainLay;
        View viewLine;

    }
}
