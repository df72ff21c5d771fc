/*
 * Lists device SMS messages, one row per GetDevicesSms, showing the controller message with its
 * date, time and description. Rows are reused through a ViewHolder stored as the view's tag. Each
 * field is read straight from mArrayList by position rather than through getItem. The constructor
 * also reads the stored user id from preferences and creates a ConnectionDetector for the context.
 */
package com.smart.drip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.mservice.response.GetDevicesSms;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter{



    /**
     * Replaced by the constructor's list, whose size is the row count.
     */
    private ArrayList<GetDevicesSms> mArrayList = new ArrayList<>();
    private boolean isInternetPresent = false;
    Context mContext;
    LayoutInflater mLayoutInflater;
    private ConnectionDetector mConnectionDetector;
    private Boolean isActvie;
    GetDevicesSms data;
    String mOperationMode = "", ctrlStatusFlag = "", mUserId;

    public MessageListAdapter(Context mContext, ArrayList<GetDevicesSms> mArrayList) {
        this.mArrayList = mArrayList;
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(this.mContext);
        this.mConnectionDetector = new ConnectionDetector(mContext);
        // Read once at construction with an empty-string default, so this adapter does not see a
        // later change to the stored user id.
        this.mUserId = PreferenceConnector.readString(mContext, "user_id", "");
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public GetDevicesSms getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_messages, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The message type is compared with equals, so it must be non-null for every element.
        if(mArrayList.get(position).getMsgType().equals("")){
            holder.tvLatestSMS.setText(mArrayList.get(position).getCtrlMsg());
        }else {
            holder.tvLatestSMS.setText(mArrayList.get(position).getCtrlMsg());
        }
        // Date and time go to separate views, unformatted, exactly as the response object holds
        // them.
        holder.tvDate.setText(mArrayList.get(position).getDate());
        holder.tvTime.setText(mArrayList.get(position).getTime());
        holder.tvMsgDesc.setText(mArrayList.get(position).getCtrlDesc());

        return convertView;
    }

    private class ViewHolder {

         TextView tvLatestSMS,tvDate,tvTime,tvMsgDesc;
         LinearLayout llSendReceive;

         public ViewHolder(View v) {
        tvLatestSMS = v.findViewById(R.id.tv_message);
        tvDate = v.findViewById(R.id.tv_date);
        tvTime = v.findViewById(R.id.tv_time);
        tvMsgDesc = v.findViewById(R.id.tv_msgdesc);
        llSendReceive = v.findViewById(R.id.ll_sendreceive);
    }
}

}
