/*
 * Lists notification messages, each from a string map with a "msgDesc" text and a "checkFlag"
 * state, beside a checkbox whose clicks are reported through NotificationCallBack with the row
 * position and the new state as 1 or 0. getView reuses recycled rows through a tagged ViewHolder
 * and rebinds text, check state and listener each time. The callback does not change the map, so
 * the host must update "checkFlag" itself if the state is to survive redraws.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.smart.drip.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationAdapter extends BaseAdapter {

    LayoutInflater mLayoutInflater;
    Activity mContext;
    /**
     * Holds the map of the row bound most recently; getView overwrites it on each call.
     */
    HashMap<String, String> eGroupList;
    private ArrayList<HashMap<String, String>> _listDataHeader;
    NotificationCallBack callBack;

    public interface NotificationCallBack{
        void doClickCheckBox(int position,int flag);
    }

    public NotificationAdapter(Activity mContext,
            ArrayList<HashMap<String, String>> listDataHeader, NotificationCallBack callBack) {

        this._listDataHeader = listDataHeader;
        this.eGroupList = new HashMap<>();
        this.mContext = mContext;
        this.callBack=callBack;
        mLayoutInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return _listDataHeader.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (view == null) {

            view = mLayoutInflater.inflate(R.layout.list_item_notification, parent, false);
            mViewHolder = new ViewHolder(view);
            // The holder rides on the view's tag so a recycled row skips findViewById.
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }

        eGroupList = this._listDataHeader.get(position);
        mViewHolder.tvMessage.setText(eGroupList.get("msgDesc"));

        // Only "0" leaves the box unchecked; any other value checks it, and a missing "checkFlag"
        // would throw.
        if(eGroupList.get("checkFlag").equals("0")) {
            mViewHolder.checkBox.setChecked(false);
        }else{
            mViewHolder.checkBox.setChecked(true);
        }

        mViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so isChecked gives the new state:
                // checking sends 1, unchecking sends 0.
                if(mViewHolder.checkBox.isChecked()){
                    callBack.doClickCheckBox(position,1);
                }
                else{
                    callBack.doClickCheckBox(position,0);
                }
            }
        });

        return view;
    }

    private class ViewHolder {
        TextView tvMessage;
        CheckBox checkBox;

        public ViewHolder(View view) {
            tvMessage=(TextView)view.findViewById(R.id.tv_message);
            checkBox=(CheckBox)view.findViewById(R.id.cb_message);
        }
    }
}
