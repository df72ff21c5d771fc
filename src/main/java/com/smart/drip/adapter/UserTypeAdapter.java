/*
 * Supplies the rows of a spinner whose entries are State objects, showing each state's name. The
 * closed spinner view and the drop-down rows both go through getCustomView. It draws the first
 * entry in gray and highlights the entry whose position equals the user type held in the shared
 * GlobalData instance.
 */
package com.smart.drip.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.model.GlobalData;
import com.smart.drip.model.State;

import java.util.ArrayList;

public class UserTypeAdapter extends ArrayAdapter<String> {

    private Context mContext;
    private ArrayList<State> mSpinnerModel;
    GlobalData mGlobalData;
    LayoutInflater inflater;
    public Resources res;


    /**
     * The list arrives untyped and is read back as State objects, so every element must be a State
     * or getCustomView throws ClassCastException.
     */
    public UserTypeAdapter(Context context, int textViewResourceId,
                           ArrayList objects) {
        super(context, textViewResourceId,objects);
        mContext = context;
        mSpinnerModel = objects;
        mGlobalData = GlobalData.getInstance();
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // This funtion called for each row ( Called data.size() times )
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // This funtion called for each row ( Called data.size() times )
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so a text color set for one position never carries
        // over to another.
        View row = inflater.inflate(R.layout.list_item_country, parent, false);
        State tempValues = null;
        tempValues = (State) mSpinnerModel.get(position);
        TextView tv_country = (TextView) row.findViewById(R.id.tv_country_name);
        tv_country.setText(tempValues.getmStateName());

        if (position == 0) {
            // Default selected Spinner item
            tv_country.setTextColor(Color.GRAY);
        }

        // A user type of 0 highlights nothing, so position 0 keeps its gray; with a user type of
        // 2, the row at position 2 gets the primary color.
        if(mGlobalData.getUserType() != 0) {
            if(mGlobalData.getUserType() ==  position) {
                tv_country.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            }
        }
        return row;
    }

}
