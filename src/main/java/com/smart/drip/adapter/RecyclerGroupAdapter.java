/*
 * Shows groups of units, one card per group, each with a nested RecyclerView whose layout depends
 * on how many groups there are and how many units the group holds. One group with one unit fills
 * the card with a horizontal RecyclerSingleViewAdapter list. One group with two units gets a
 * vertical list, and one group with three or more gets a two-column grid; both use
 * RecyclerChildHorAdapter and record the choice in preferences under recycler_type. Several
 * groups, or a single empty group, get horizontal lists. Each bind first undoes the decorations
 * and snap helper of the previous bind, because a recycled holder may have gone through a
 * different branch.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.card.MaterialCardView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.smart.drip.R;
import com.smart.drip.model.GroupListWithDetails;
import com.smart.drip.model.GroupUnitDetails;
import com.smart.drip.support.PreferenceConnector;

import java.util.ArrayList;

public class RecyclerGroupAdapter extends RecyclerView.Adapter<RecyclerGroupAdapter.MyGroupViewHolder> {
    private Activity mActivity;
    Context mContext;
    /**
     * This field is static, so every instance shares it and each constructor call replaces the
     * list all instances read in getItemCount and onBindViewHolder.
     */
    public static ArrayList<GroupListWithDetails> groupList = null;

    /*ChildList single group*/
    private RecyclerChildHorAdapter multiListAdapter;

    /*ChildList single item*/
    private RecyclerSingleViewAdapter adapter;

    /**
     * mActivity is used for the preference writes and passed on to the child adapters. mContext is
     * used for layout managers, decorations and resources.
     */
    public RecyclerGroupAdapter(Activity mActivity, Context mContext, ArrayList<GroupListWithDetails> groupList) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        RecyclerGroupAdapter.groupList = groupList;
    }

    public class MyGroupViewHolder extends RecyclerView.ViewHolder {

        MaterialCardView cardView;
        AppCompatTextView txt_header_name;
        FrameLayout frameLayout;
        Fragment mFragment = null;
        RecyclerView recyclerView_horizontal;
        LinearLayout rel_group, linearLayout_list;
        AppCompatTextView txt_group_name;
        ImageView img_share_device, img_add_device, img_share_hide;
        /**
         * Null until branch two, three or four has run for this holder. The first branch leaves
         * the last value in place, already detached at the start of that bind.
         */
        StartSnapHelper snapHelper;

        public MyGroupViewHolder(View v) {
            super(v);

            cardView = (MaterialCardView)v.findViewById(R.id.card_view_group);
            txt_header_name = (AppCompatTextView)v.findViewById(R.id.recycler_page_header_name);
            rel_group = (LinearLayout)v.findViewById(R.id.rel_group_view);
            txt_group_name = (AppCompatTextView)v.findViewById(R.id.txt_group_name);

            img_share_device = (ImageView)v.findViewById(R.id.ic_share_device_single);
            img_share_hide = (ImageView)v.findViewById(R.id.ic_img_hide_share);

            recyclerView_horizontal = (RecyclerView)v.findViewById(R.id.recycler_view_horizontal);

            img_share_device = (ImageView)v.findViewById(R.id.ic_share_device_single);
            img_add_device = (ImageView)v.findViewById(R.id.ic_add_device_single);

            linearLayout_list = (LinearLayout)v.findViewById(R.id.lin_recy_list);
        }
    }

    @NonNull
    @Override
    public RecyclerGroupAdapter.MyGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_group_view, parent, false);
        return new RecyclerGroupAdapter.MyGroupViewHolder(v);
    }


    /**
     * Rebuilds the nested list from scratch on every bind: a new layout manager, decoration and
     * adapter, plus a new snap helper in three of the four branches.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerGroupAdapter.MyGroupViewHolder holder, int position) {

        // The branches are tested in order. A single group with exactly 2 units takes the second
        // branch, so the ">= 2" branch only sees 3 or more. A group with no units takes the
        // last branch.
        while (holder.recyclerView_horizontal.getItemDecorationCount() > 0) {
            // Removing index 0 until none remain clears the dividers or spacing added by an
            // earlier bind. Without this, each rebind would add one more decoration.
            holder.recyclerView_horizontal.removeItemDecorationAt(0);
        }
        if (holder.snapHelper != null) {
            // Detaching with null also removes the old helper's fling listener, so a new helper
            // attached below does not hit the IllegalStateException for an already set listener.
            holder.snapHelper.attachToRecyclerView(null);
        }
        // First branch: exactly one group, holding exactly one unit. Here the nested list takes
        // full height, no snap helper is attached, and RecyclerSingleViewAdapter is used instead
        // of RecyclerChildHorAdapter.
        if(groupList.size() == 1 && groupList.get(position).getUnitArrayList().size() == 1)
        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            // The existing layout params are changed in place and then set back, so the
            // RecyclerView requests a new layout with the new height.
            ViewGroup.LayoutParams params=  holder.recyclerView_horizontal.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

            holder.recyclerView_horizontal.setLayoutParams(params);

            // The card gets fresh params that fill its parent in both directions, replacing the
            // ones from the inflated layout.
            holder.cardView.setLayoutParams(lp);

            String grp_name = groupList.get(position).getGroupName();
            holder.txt_group_name.setText(grp_name);

            ArrayList<GroupUnitDetails> unitArrayList = groupList.get(position).getUnitArrayList();

            LinearLayoutManager layoutManager =new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            holder.recyclerView_horizontal.setLayoutManager(layoutManager);

            holder.recyclerView_horizontal.setNestedScrollingEnabled(false);

            // adapter keeps only the most recent instance, and each bind in this branch replaces
            // it; the RecyclerView holds the one it shows.
            adapter = new RecyclerSingleViewAdapter(mContext,mActivity, unitArrayList);
            holder.recyclerView_horizontal.addItemDecoration(new DividerItemDecoration(mContext,LinearLayoutManager.HORIZONTAL));
            holder.recyclerView_horizontal.setAdapter(adapter);
        }
        else if(groupList.size() == 1 && groupList.get(position).getUnitArrayList().size() == 2)
        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            ViewGroup.LayoutParams params=  holder.recyclerView_horizontal.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            holder.recyclerView_horizontal.setLayoutParams(params);
            holder.cardView.setLayoutParams(lp);

            // The preference is shared across the app, so the stored value reflects whichever of
            // branches two and three was bound last.
            PreferenceConnector.writeString(mActivity,"recycler_type", "RECYCLER_CHILD_2");

            String grp_name = groupList.get(position).getGroupName();
            holder.txt_group_name.setText(grp_name);

            ArrayList<GroupUnitDetails> unitArrayList = groupList.get(position).getUnitArrayList();

            LinearLayoutManager layoutManager =new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            holder.recyclerView_horizontal.setLayoutManager(layoutManager);

            // A spacing of 6 is passed as given here, while the grid branch first converts
            // R.dimen.spacing to pixels.
            holder.recyclerView_horizontal.addItemDecoration(new SpacesItemDecoration(6));
            holder.recyclerView_horizontal.setNestedScrollingEnabled(false);

            multiListAdapter = new RecyclerChildHorAdapter(mActivity,mContext, unitArrayList);
            holder.recyclerView_horizontal.setAdapter(multiListAdapter);
            // The chained assignment keeps the new helper in the holder so the next bind can
            // detach it.
            StartSnapHelper snapHelper = holder.snapHelper = new StartSnapHelper();
            snapHelper.attachToRecyclerView(holder.recyclerView_horizontal);
        }
        else if(groupList.size() == 1 && groupList.get(position).getUnitArrayList().size() >= 2)
        {
            String grp_name = groupList.get(position).getGroupName();
            holder.txt_group_name.setText(grp_name);

            ArrayList<GroupUnitDetails> unitArrayList = groupList.get(position).getUnitArrayList();

            PreferenceConnector.writeString(mActivity,"recycler_type", "RECYCLER_CHILD_3");

            // Two columns: with three units, the first row holds two and the second row holds one.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
            holder.recyclerView_horizontal.setLayoutManager(gridLayoutManager);
            holder.recyclerView_horizontal.setNestedScrollingEnabled(false);

            multiListAdapter = new RecyclerChildHorAdapter(mActivity,mContext, unitArrayList);

            // getDimensionPixelSize converts the dimension resource to whole pixels for the
            // current screen density.
            int spacingInPixels = mContext.getResources().getDimensionPixelSize(R.dimen.spacing);
            holder.recyclerView_horizontal.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
            holder.recyclerView_horizontal.setAdapter(multiListAdapter);
            StartSnapHelper snapHelper = holder.snapHelper = new StartSnapHelper();
            snapHelper.attachToRecyclerView(holder.recyclerView_horizontal);
        }
        else if(groupList.size() > 1 || groupList.get(position).getUnitArrayList().isEmpty())
        {
            String grp_name = groupList.get(position).getGroupName();
            holder.txt_group_name.setText(grp_name);

            ArrayList<GroupUnitDetails> unitArrayList = groupList.get(position).getUnitArrayList();

            LinearLayoutManager layoutManager =new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            holder.recyclerView_horizontal.setLayoutManager(layoutManager);
            holder.recyclerView_horizontal.setNestedScrollingEnabled(false);

            // Like adapter, multiListAdapter remembers only the last child adapter created.
            multiListAdapter = new RecyclerChildHorAdapter(mActivity,mContext, unitArrayList);
            holder.recyclerView_horizontal.addItemDecoration(new DividerItemDecoration(mContext,LinearLayoutManager.HORIZONTAL));
            holder.recyclerView_horizontal.setAdapter(multiListAdapter);
            StartSnapHelper snapHelper = holder.snapHelper = new StartSnapHelper();
            snapHelper.attachToRecyclerView(holder.recyclerView_horizontal);
        }
    }

    @Override
    public int getItemCount() {
        // Counts groups, not units; each nested list's adapter counts its own units.
        return groupList.size();
    }
}
