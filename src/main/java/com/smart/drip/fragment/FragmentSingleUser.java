/*
 * A fragment that shows a fixed showcase: one vertical entry holding a horizontal row of four
 * drawable images, displayed in a RecyclerView with snapping and a divider decoration.
 * onCreateView only inflates the layout. onViewCreated then builds the data and attaches the
 * adapter once the view hierarchy exists.
 */
package com.smart.drip.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.drip.R;
import com.smart.drip.adapter.DividerItemDecNew;
import com.smart.drip.adapter.RecyclerAdapterSingleUser;
import com.smart.drip.adapter.StartSnapHelper;
import com.smart.drip.model.RecyclerDummyData;
import com.smart.drip.model.RecyclerDummyDataHor;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentSingleUser extends Fragment {

    RecyclerView recyclerView;
    RecyclerAdapterSingleUser adapter;
    ArrayList<RecyclerDummyData> arrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dashboard, container,false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView because the inflated view is now complete and
        // findViewById can locate the RecyclerView.
        getWidgetConfiguration(view);
    }

    private void getWidgetConfiguration(View v) {
        ArrayList<Integer> usArrayList = new ArrayList<Integer>();
        usArrayList.add(R.drawable.controller2);
        usArrayList.add(R.drawable.image1);
        usArrayList.add(R.drawable.image2);
        usArrayList.add(R.drawable.image3);


        ArrayList<RecyclerDummyData> mainList = new ArrayList<RecyclerDummyData>();
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_single_user);
        arrayList = new ArrayList<>();

        RecyclerDummyData val;
        /**
         * Form up the vertical data
         */
        for (int k = 0; k <= 0; k++) {
            val = new RecyclerDummyData();
            val.setDevice_type("Type : " + k);
            ArrayList<RecyclerDummyDataHor> arr = new ArrayList<RecyclerDummyDataHor>();
            for (int l = 0; l < usArrayList.size(); l++) {
                // Each label is paired with the drawable at the same index, giving "Device :0" to
                // controller2 through "Device :3" to image3.
                RecyclerDummyDataHor dm = new RecyclerDummyDataHor("Device :" + l,usArrayList.get(l));
                arr.add(dm);
            }
            // Swapping the first two entries puts ("Device :1", image1) first and ("Device :0",
            // controller2) second.
            Collections.swap(arr, 0, 1);
            val.setHorList(arr);
            mainList.add(val);
        }


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new RecyclerAdapterSingleUser(getActivity(), mainList);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecNew(2));
        // Attaches snapping behaviour to the vertical list before the adapter is set.
        SnapHelper snapHelper =  new StartSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

    }
}
