/*
 * Shows service issues as list rows and hands the two row actions back to the host through
 * IssueCallBack. getView binds the description, the joined date and time, the dealer name and a
 * status badge from the Issues element at that position. The dealer name is shown only when the
 * stored user type is 3. The more button sends history text to doClickMore, and the update button
 * sends the request's fields to doUpdateRequest.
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
import com.smart.drip.model.Issues;
import com.smart.drip.support.PreferenceConnector;

import java.util.ArrayList;

public class IssuesListAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list. Every element must be an Issues, since getItem casts it.
     */
    ArrayList mArrayList = new ArrayList();
    Context mContext;
    LayoutInflater mLayoutInflater;
    IssueCallBack serviceCallBack;
    public IssuesListAdapter(Context mContext, IssueCallBack callBack, ArrayList mArrayList) {
        this.serviceCallBack = callBack;
        this.mArrayList = mArrayList;
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Issues getItem(int position) {
        return (Issues) mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_view_issue, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listeners below can capture it. The listeners are set again on each
        // bind, so a recycled row always reports the issue it currently shows.
        final Issues currentListData = getItem(position);

        holder.tvIssuesName.setText(currentListData.getServiceDesc());

        // Date and time are joined with one space, so date "D" and time "T" show as "D T".
        final String dateTime = currentListData.getDate()+" "+currentListData.getTime();
        holder.tvIssuesDate.setText(dateTime);
        holder.tvDealerName.setText(currentListData.getDealerName());

        String status;
        // Only status "1" counts as Open; any other value is labelled In-Progress.
        if(currentListData.getServiceStatus().equals("1")){
            status = "Open";
        }else{
            status = "In-Progress";
        }
        // The preference is read on every bind, so a change of user type appears as rows are
        // rebound. 0 is the fallback when nothing is stored, and it hides the dealer name.
        int userType = PreferenceConnector.readInteger(mContext,"user_type",0);
        if(userType==3){
            holder.tvDealerName.setVisibility(View.VISIBLE);
        }else{
            holder.tvDealerName.setVisibility(View.GONE);
        }
        holder.tvIssuesStatus.setText(status);

        // The badge is chosen by reading back the label just set, so it must stay in step with the
        // strings above. Both branches set the padding again because setBackgroundResource can
        // replace it with the drawable's own padding.
        if(holder.tvIssuesStatus.getText().toString().trim().equals("Open")){
            holder.tvIssuesStatus.setBackgroundResource(R.drawable.issue_open_bg);
            holder.tvIssuesStatus.setPadding(10,3,10,3);
        }else {
            holder.tvIssuesStatus.setBackgroundResource(R.drawable.issue_inprogress_bg);
            holder.tvIssuesStatus.setPadding(10,3,10,3);
        }

        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String newServiceDesc = currentListData.getServiceDesc();
                // Each history line has the form "user, date time " with a trailing space; user
                // "U", date "D" and time "T" give "U, D T ". A null field appears as the text
                // "null".
                StringBuffer sb = new StringBuffer();
                sb.append(currentListData.getInProgUser() + ", ");
                sb.append(currentListData.getInProgDate() + " ");
                sb.append(currentListData.getInProgTime() + " ");
                final String newInProg = sb.toString();
                final String newInProgRemark = currentListData.getInProgRemark();

                StringBuffer sb_cl = new StringBuffer();
                sb_cl.append(currentListData.getClosedUser() + ", ");
                sb_cl.append(currentListData.getClosedDate() + " ");
                sb_cl.append(currentListData.getClosedTime() + " ");
                final String newClosed = sb_cl.toString();
                final String newClosedRemark = currentListData.getClosedRemark();

                serviceCallBack.doClickMore(newServiceDesc,newInProg,newInProgRemark,newClosed,newClosedRemark);
            }
        });

        holder.ivUpdateRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String qID = currentListData.getQRCode();
                final String userName = currentListData.getUserName();
                final String status = currentListData.getServiceStatus();
                final String serviceRequestId = currentListData.getServiceRequestId();
                final String dealerName = currentListData.getDealerName();
                final String userDeviceId = currentListData.getUserDeviceId();
                final String userId = currentListData.getUserId();

                serviceCallBack.doUpdateRequest(qID,userName,status,serviceRequestId,dealerName,userDeviceId,userId);
            }
        });

        return convertView;
    }

    private class ViewHolder {

        TextView tvIssuesName,tvIssuesDate,tvIssuesStatus,tvDealerName;
        LinearLayout ivMore, ivUpdateRequest;

        public ViewHolder(View v) {
            tvIssuesName = v.findViewById(R.id.tv_issue_name);
            tvIssuesDate = v.findViewById(R.id.tv_issues_date);
            tvIssuesStatus = v.findViewById(R.id.tv_issue_status);
            tvDealerName = v.findViewById(R.id.tv_dealer_name);
            ivMore = v.findViewById(R.id.iv_more);
            ivUpdateRequest = v.findViewById(R.id.iv_update);
        }

    }

    /**
     * doClickMore receives text that is already formatted. doUpdateRequest receives the raw field
     * values, with the status as its code rather than the Open or In-Progress label.
     */
    public interface IssueCallBack{
        public void doClickMore(String serviceDesc, String inProgUser, String inProgRemark, String closedUser, String closedRemark);
        public void doUpdateRequest(String qrcode, String userName, String status, String serviceRequestId, String dealerName, String userDeviceId, String userId);
    }
}
