/*
 * Displays device entries in a RecyclerView and picks one of two row layouts from the size of the
 * whole list, not from each item. With exactly one entry, the row shows two tappable areas that
 * open the LiveStatus and ReportSingleUser screens with fixed extras. Otherwise each row shows the
 * entry's device type and a nested horizontal RecyclerView of that entry's horList, filled by
 * RecyclerChildDummyAdapter and snapped by a StartSnapHelper. getItemViewType decides the type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the
 * holder back to that type.
 */
package com.smart.drip.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.drip.LiveStatus;
import com.smart.drip.R;
import com.smart.drip.ReportSingleUser;
import com.smart.drip.model.RecyclerDummyData;
import com.smart.drip.model.RecyclerDummyDataHor;

import java.util.ArrayList;

public class RecyclerAdapterSingleUser extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private ArrayList<RecyclerDummyData> arrayList;

    /**
     * These view type codes are returned by getItemViewType and compared in both
     * onCreateViewHolder and onBindViewHolder, so the two values must stay distinct.
     */
    int SINGLE_UNIT = 0;
    int MULTI_UNIT = 1;

    public RecyclerAdapterSingleUser(Context mContext, ArrayList<RecyclerDummyData> arrayList) {
        this.mContext = mContext;
        this.arrayList = arrayList;
    }

    /*Multi type recycler view for single device*/
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any viewType other than SINGLE_UNIT gets the multi-device layout, not only MULTI_UNIT.
        RecyclerView.ViewHolder viewHolder;
        // create a new view
        if(viewType == SINGLE_UNIT)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_single_user,parent, false);
            viewHolder = new SingleUserViewHolder(v);
        }
        else
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_multitype_device, parent, false);
            viewHolder = new MulitiDeviceViewHolder(v);
        }
        return viewHolder;
    }

    /**
     * The result depends only on the list size. A one-entry list gives SINGLE_UNIT, and two or
     * more entries make every row MULTI_UNIT. An empty list has no rows, so this is not called
     * then.
     */
    @Override
    public int getItemViewType(int position) {
        if(arrayList.size() == 1)
            return SINGLE_UNIT;
        else
            return MULTI_UNIT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The single-unit row reads nothing from arrayList. Both click listeners are set again on
        // every bind, replacing those from the previous binding.
        if(holder.getItemViewType() == SINGLE_UNIT)
        {
            ((SingleUserViewHolder)holder).lin_live.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is started from mContext and no FLAG_ACTIVITY_NEW_TASK is
                    // added, so mContext is expected to be an Activity context.
                    Intent intent = new Intent(mContext, LiveStatus.class);
                    intent.putExtra("controllerId", "769");
                    intent.putExtra("userType", "OWN");
                    intent.putExtra("subUserId", "0");
                    intent.putExtra("status", "1");
                    mContext.startActivity(intent);
                }
            });

            ((SingleUserViewHolder)holder).lin_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a DeviceID extra is passed here, under a different key from the
                    // controllerId sent to LiveStatus.
                    Intent mIntent = new Intent(mContext, ReportSingleUser.class);
                    mIntent.putExtra("DeviceID","769");
                    mContext.startActivity(mIntent);
                }
            });
        }
        else {
            ((MulitiDeviceViewHolder) holder).txt_Dev_name.setText(arrayList.get(position).getDevice_type());
            // Each bind builds a new child adapter and layout manager for this row's horList.
            ArrayList<RecyclerDummyDataHor> horList = arrayList.get(position).getHorList();
            RecyclerChildDummyAdapter recyclerChild = new RecyclerChildDummyAdapter(mContext, horList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            ((MulitiDeviceViewHolder) holder).recyclerchildList.setLayoutManager(layoutManager);

            ((MulitiDeviceViewHolder) holder).recyclerchildList.setAdapter(recyclerChild);

            // A new helper is made on every bind. Clearing the fling listener first lets
            // attachToRecyclerView succeed when a recycled row still holds the previous helper's
            // listener, because attachToRecyclerView throws IllegalStateException if one is
            // already set.
            SnapHelper snapHelper = new StartSnapHelper();
            ((MulitiDeviceViewHolder) holder).recyclerchildList.setOnFlingListener(null);
            snapHelper.attachToRecyclerView(((MulitiDeviceViewHolder) holder).recyclerchildList);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /**
     * Holds the two clickable areas of the single-unit layout. txt_dev_name is never looked up, so
     * it stays null.
     */
    public class SingleUserViewHolder extends RecyclerView.ViewHolder
    {
        TextView txt_dev_name;
        LinearLayout lin_live, lin_report;

        public SingleUserViewHolder(View v) {
            super(v);

            lin_live = (LinearLayout) v.findViewById(R.id.lin_live_status);
            lin_report = (LinearLayout) v.findViewById(R.id.lin_report_status);
        }
    }

    public class MulitiDeviceViewHolder extends RecyclerView.ViewHolder
    {
        AppCompatTextView txt_Dev_name;
        RecyclerView recyclerchildList;

        public MulitiDeviceViewHolder(View v) {
            super(v);

            txt_Dev_name = (AppCompatTextView) v.findViewById(R.id.txt_dev_type);
            recyclerchildList = (RecyclerView) v.findViewById(R.id.recyclerchildList);
            // The divider is added once per holder here rather than in onBindViewHolder, so
            // rebinding a row does not stack extra dividers. It uses the enclosing adapter's
            // mContext.
            recyclerchildList.addItemDecoration(new DividerItemDecoration(mContext,LinearLayoutManager.HORIZONTAL));
        }
    }

}
