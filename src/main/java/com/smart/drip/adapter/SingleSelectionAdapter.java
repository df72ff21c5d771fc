/*
 * Shows a list of programs in a RecyclerView where at most one row carries a selection mark. The
 * selection is kept as a program id in lastCheckedPosition, not as a row index. Each bind compares
 * the row's program id with it, and a row click stores that row's id and rebinds every row.
 * getSelectedItem and selectedPosition read the same value back.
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
import com.smart.drip.model.Program;

import java.util.List;

public class SingleSelectionAdapter  extends RecyclerView.Adapter
{

    private List<Program> programList;
    private Context       context;
    /**
     * Holds a program id, not a list index; -1 marks no selection unless some program has id -1.
     */
    private int           lastCheckedPosition = -1;

    public SingleSelectionAdapter(Context context, List<Program> programList, int checkedPosition)
    {
        this.programList = programList;
        this.context = context;
        lastCheckedPosition = checkedPosition;
    }

    @Override
    public int getItemCount()
    {
        return programList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_program_select, parent, false);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        initializeViews(programList.get(position), holder,position);
    }


    private void initializeViews(final Program program, RecyclerView.ViewHolder holder,
                                 final int position)
    {
        ItemViewHolder mItemViewHolder = (ItemViewHolder) holder;
        mItemViewHolder.name.setText(program.getProgramName());

        // INVISIBLE rather than GONE keeps the mark's space, so the row text does not shift when
        // the selection moves.
        if (program.getId() == lastCheckedPosition) {
            mItemViewHolder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            mItemViewHolder.ivSelect.setVisibility(View.INVISIBLE);
        }

        mItemViewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                lastCheckedPosition = program.getId();
                // Rebinding the whole range is what clears the mark on the previously chosen row,
                // since only the row whose id matches is made visible.
                notifyItemRangeChanged(0, programList.size());
            }
        });
    }

    public Program getSelectedItem() {
        // A linear scan that returns the first program with the stored id, or null when none
        // matches, as happens before any click if the constructor got an unused id.
        for (Program program : programList) {
            if (program.getId() == lastCheckedPosition) {
                return program;
            }
        }
        return null;
    }

    public int selectedPosition() {
        return lastCheckedPosition;
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView  name;
        ImageView ivSelect;

        ItemViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select);
        }
    }
}
