/*
 * Shows repeat types in a RecyclerView with a check icon on the one whose id matches a stored id,
 * and lets a tap move that check. lastCheckedPosition holds a repeat type id, not a list index;
 * the constructor seeds it, each click overwrites it, and getSelectedItem and selectedPosition
 * read it back. After a click every row is rebound so the old check disappears and the new one
 * shows.
 */
package com.smart.drip.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.model.RepeatType;

import java.util.List;

public class ReminderTypeAdapter extends RecyclerView.Adapter {
    private List<RepeatType> repeatTypeList;
    private Context context;
    /**
     * Compared against getRepeatTypeId() values; the -1 default is always overwritten by the
     * constructor argument.
     */
    private int lastCheckedPosition = -1;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView ivSelect;

        ItemViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select);
        }
    }

    public ReminderTypeAdapter(Context context, List<RepeatType> repeatTypeList, int lastPosition) {
        this.repeatTypeList = repeatTypeList;
        this.context = context;
        this.lastCheckedPosition = lastPosition;
    }

    @Override
    public int getItemCount() {
        return repeatTypeList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_program_select, viewGroup, false);
        // The view type argument is ignored, so every row uses the same layout.
        RecyclerView.ViewHolder pvh = new ReminderTypeAdapter.ItemViewHolder(itemView);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        initializeViews(repeatTypeList.get(i), viewHolder, i);
    }

    private void initializeViews(final RepeatType repeatType, final RecyclerView.ViewHolder holder, int position) {
        ReminderTypeAdapter.ItemViewHolder mHolder = (ReminderTypeAdapter.ItemViewHolder) holder;
        mHolder.name.setText(repeatType.getRepeatType());
        // Both branches set visibility because holders are recycled; with a stored id of 2 only
        // the type whose id is 2 shows the icon, at whatever index it sits.
        if (repeatType.getRepeatTypeId() == lastCheckedPosition) {
            mHolder.ivSelect.setVisibility(View.VISIBLE);
        }
        else {
            mHolder.ivSelect.setVisibility(View.INVISIBLE);
        }
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastCheckedPosition = repeatType.getRepeatTypeId();
                // Every row is refreshed because the previously checked row's index is not kept
                // anywhere.
                notifyItemRangeChanged(0, repeatTypeList.size());
            }
        });
    }

    /**
     * Returns the item whose id matches the stored id, or null when nothing is checked.
     */
    public RepeatType getSelectedItem() {
        // Linear scan; if several types share the stored id, the first one in list order is
        // returned.
        for (RepeatType repeatType : repeatTypeList) {
            if (repeatType.getRepeatTypeId() == lastCheckedPosition) {
                return repeatType;
            }
        }
        return null;
    }

    /**
     * Returns the stored repeat type id, not an index into the list.
     */
    public int selectedPosition() {
        return lastCheckedPosition;
    }
}
