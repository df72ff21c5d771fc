/*
 * Fills a ListView with one text row per LanguageList entry, showing its getmLanguage() value in
 * the settings menu item layout. The list is raw, so getItem casts each element to LanguageList,
 * and an element of any other type throws ClassCastException when its row is drawn.
 */
package com.smart.drip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.model.LanguageList;

import java.util.ArrayList;

public class ReportListAdapter extends BaseAdapter implements View.OnClickListener {

    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * The constructor replaces this empty default with the caller's list, kept by reference, so
     * later changes to that list show after a data refresh.
     */
    ArrayList mArrayList = new ArrayList();

    public ReportListAdapter(Context mContext, ArrayList mArrayList) {
        this.mArrayList = mArrayList;
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public LanguageList getItem(int position) {
        return (LanguageList) mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered, and the holder kept in its tag
        // spares later lookups.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_controller_settings_menu, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LanguageList mLanguageList = getItem(position);
        viewHolder.tvReport.setText(mLanguageList.getmLanguage());
        return convertView;
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Caches the row's single text view so binding only sets its text.
     */
    private class ViewHolder {
        TextView tvReport;

        public ViewHolder(View view) {
            tvReport = (TextView) view.findViewById(R.id.tv_menu_item);
        }
    }
}
