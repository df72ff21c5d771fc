/*
 * Lists programs for single selection in a RecyclerView. The program whose getId() equals
 * lastCheckedPosition shows a tick, and tapping a row makes its id the selection and rebinds every
 * row. getSelectedItem finds the selected Program by scanning for that id.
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

public class GraphProgramAdapter extends RecyclerView.Adapter {

    private List<Program> programList;
    private Context context;
    /**
     * Holds the selected Program's id rather than a list index; the constructor's value replaces
     * the -1 default.
     */
    private int lastCheckedPosition = -1;
    public GraphProgramAdapter(Context context, List<Program> programList, int lastCheckedPosition) {
        this.programList = programList;
        this.context = context;
        this.lastCheckedPosition = lastCheckedPosition;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView ivSelect;
        TextView name;

        ItemViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            ivSelect=(ImageView)itemView.findViewById(R.id.iv_select);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_program_select, viewGroup, false);
        return new GraphProgramAdapter.ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        initializeViews(programList.get(i), viewHolder, i);
    }


    @Override
    public int getItemCount() {
        return programList.size();
    }

    private void initializeViews(final Program program, RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder)  holder;
        itemHolder.name.setText(program.getProgramName());

        // INVISIBLE rather than GONE keeps the tick's space reserved, so rows lay out the same
        // whether or not they are ticked.
        if (program.getId() == lastCheckedPosition) {
            itemHolder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            itemHolder.ivSelect.setVisibility(View.INVISIBLE);
        }

        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastCheckedPosition = program.getId();
                // Rebinding the full range clears the tick on the previously selected row, whose
                // position is not tracked.
                notifyItemRangeChanged(0, programList.size());
            }
        });
    }
    public Program getSelectedItem(){
      for (Program program : programList) {
          // The first program with the matching id is returned; null when none matches.
          if (program.getId() == lastCheckedPosition) {
              return program;
          }
      }
      return null;
    }
    public int selectedPosition(){
        // Returns the selected id, the same value compared in initializeViews.
        return  lastCheckedPosition;
    }
}
