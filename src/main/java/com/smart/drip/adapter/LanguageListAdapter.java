/*
 * Lists language names in a settings list. Each LanguageList element's getmLanguage text goes into
 * one TextView per row, and rows are reused through a ViewHolder kept as the view's tag.
 */
package com.smart.drip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.model.LanguageList;

import java.util.ArrayList;

public class LanguageListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Replaced by the constructor's list. getItem casts each element to LanguageList, so the list
     * must hold only that type.
     */
    ArrayList mArrayList = new ArrayList();
    Context mContext;
    LayoutInflater mLayoutInflater;

    public LanguageListAdapter(Context mContext, ArrayList mArrayList) {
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
        return (LanguageList)mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row runs the findViewById lookup; recycled rows get their holder
        // back from the tag.
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.language_setting_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        LanguageList currentListData = getItem(position);

        holder.tvLanguage.setText(currentListData.getmLanguage());

        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    private class ViewHolder {

        TextView tvLanguage;
        Button btn;

        public ViewHolder(View v) {
            tvLanguage = v.findViewById(R.id.tv_language_setting_item_text);
        }
    }
}
