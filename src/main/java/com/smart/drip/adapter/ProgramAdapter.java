/*
 * Supplies the rows of a spinner of Program entries, both the closed view and the drop-down list,
 * through one getCustomView that shows the program name. The row whose position equals the program
 * id kept in the GlobalData singleton is drawn in the primary color.
 */
package com.smart.drip.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.model.GlobalData;
import com.smart.drip.model.Program;

import java.util.ArrayList;

public class ProgramAdapter extends ArrayAdapter<String> {

    private Context mContext;
    LayoutInflater inflater;
    public Resources res;
    GlobalData mGlobalData;
    private ArrayList<Program> mSpinnerModel;

    public ProgramAdapter(Context context, int textViewResourceId,
                          ArrayList objects) {
        super(context, textViewResourceId, objects);

        mContext = context;
        // The raw list is read back as Program items, so the caller must pass Program objects or
        // the get below fails its cast.
        mSpinnerModel = objects;
        mGlobalData = GlobalData.getInstance();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call, so no earlier text color is carried over and only
        // the highlight branch needs to set one.
        final View row = inflater.inflate(R.layout.list_item_country, parent, false);
        final Program mSpinner = mSpinnerModel.get(position);

        TextView tvUserId = (TextView) row.findViewById(R.id.tv_country_name);

        tvUserId.setText(mSpinner.getProgramName());

            // Compares the stored program id with the list position, so an id of 2 highlights the
            // third entry.
            if (mGlobalData.getProgramId()==position){
                tvUserId.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            }

        return row;
    }

}
