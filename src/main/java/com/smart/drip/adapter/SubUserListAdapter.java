/*
 * Shows sub-users in a ListView, one row per SubUser with its code, name and mobile number. Row
 * views are reused through a ViewHolder stored as the view's tag.
 */
package com.smart.drip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.model.SubUser;

import java.util.ArrayList;

public class SubUserListAdapter extends BaseAdapter
{
    /**
     * A raw list, replaced by the constructor argument; every element must be a SubUser because
     * getItem casts.
     */
    ArrayList mArrayList = new ArrayList();
    Context mContext;
    LayoutInflater mLayoutInflater;

    public SubUserListAdapter(Context context, ArrayList listData)
    {
        this.mArrayList = listData;
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public int getCount()
    {
        return mArrayList.size();
    }

    public SubUser getItem(int position)
    {
        return (SubUser) mArrayList.get(position);
    }

    public long getItemId(int position)
    {
        // All rows share id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder mViewHolder;

        // A new row is inflated and its views are looked up once. Recycled rows get their holder
        // from the tag and are refilled below, so every text is overwritten on each bind.
        if (convertView == null)
        {

            convertView = mLayoutInflater.inflate(R.layout.list_item_sub_users, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);

        }

        else mViewHolder = (ViewHolder) convertView.getTag();

        SubUser currentListData = getItem(position);

        mViewHolder.tvSubUserCode.setText(currentListData.getmSubUserCode());
        mViewHolder.tvSubUserName.setText(currentListData.getmSubUserName());
        mViewHolder.tvSubUserMobile.setText(currentListData.getmSubUserMobile());

        return convertView;
    }

    private class ViewHolder
    {
        TextView tvSubUserCode;
        TextView tvSubUserName;
        TextView tvSubUserMobile;



        public ViewHolder(View convertView)
        {
            tvSubUserCode = (TextView) convertView.findViewById(R.id.tv_sub_user_code);
            tvSubUserName = (TextView) convertView.findViewById(R.id.tv_sub_user_name);
            tvSubUserMobile = (TextView) convertView.findViewById(R.id.tv_sub_user_mobile);

        }
    }

}
