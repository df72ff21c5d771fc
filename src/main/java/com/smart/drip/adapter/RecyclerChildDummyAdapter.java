/*
 * Adapter for the nested horizontal list built by RecyclerAdapterSingleUser. Each item of horList
 * becomes one row inflated from list_user_child_hor, showing a name and, when that name is
 * non-empty, an image resource in a GifImageView.
 */
package com.smart.drip.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.drip.R;
import com.smart.drip.model.RecyclerDummyDataHor;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class RecyclerChildDummyAdapter  extends RecyclerView.Adapter<RecyclerChildDummyAdapter.RecyclerChildHor>{

    private Context mContext;
    private ArrayList<RecyclerDummyDataHor> horList;

    public RecyclerChildDummyAdapter(Context mContext, ArrayList<RecyclerDummyDataHor> horList) {
        this.mContext = mContext;
        this.horList = horList;
    }

    @NonNull
    @Override
    public RecyclerChildHor onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_user_child_hor,parent, false);
        return new RecyclerChildHor(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerChildHor holder, int position) {
        // getDevice_name() must not be null, because equals is called on it. An empty name sets
        // the empty text and leaves the image view as it is.
        if(!horList.get(position).getDevice_name().equals("")) {
            holder.txt_name.setText(horList.get(position).getDevice_name());
            // getDevice_image is passed to setImageResource, so it must return a drawable resource
            // id.
            holder.image.setImageResource(horList.get(position).getDevice_image());
        }
        else
            holder.txt_name.setText(horList.get(position).getDevice_name());
    }

    @Override
    public int getItemCount() {
        // horList must be non-null, since its size is read directly.
        return horList.size();
    }

    public class RecyclerChildHor extends RecyclerView.ViewHolder
    {
        AppCompatTextView txt_name;
        GifImageView image;

        public RecyclerChildHor(View v) {
            super(v);
            txt_name = (AppCompatTextView)v.findViewById(R.id.txt_chld_hor_name);
            image = (GifImageView)v.findViewById(R.id.img_cont_user);
        }
    }
}
