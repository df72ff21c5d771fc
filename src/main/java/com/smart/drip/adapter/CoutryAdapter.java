/*
 * Spinner adapter that draws both the closed view and each drop-down row from the same Country
 * list, showing the country name. The first entry is greyed out, and the row whose index equals
 * the country code stored in GlobalData is tinted with the primary colour.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.model.Country;
import com.smart.drip.model.GlobalData;

import java.util.ArrayList;

public class CoutryAdapter extends ArrayAdapter<String> {
    public Resources res;
    LayoutInflater inflater;
    GlobalData mGlobalData;
    private Activity activity;
    private ArrayList<Country> mSpinnerModel;

    public CoutryAdapter(Activity activitySpinner, int textViewResourceId, ArrayList objects) {
        super(activitySpinner, textViewResourceId, objects);
        activity = activitySpinner;
        // The list is also kept as Country objects so rows can read names directly, while the
        // superclass counts from the same list.
        mSpinnerModel = objects;
        mGlobalData = GlobalData.getInstance();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // This funtion called for each row ( Called data.size() times )
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no earlier colour
        // carries over.
        View row = inflater.inflate(R.layout.list_item_country_code, parent, false);
        Country country = mSpinnerModel.get(position);
        TextView tvCountryName = (TextView) row.findViewById(R.id.tv_country_name);
        tvCountryName.setText(country.getmCountryName());
        if (position == 0) {
            // Set disabled color
            tvCountryName.setTextColor(Color.GRAY);
        }
        // A stored code of 0 turns highlighting off; any other code is read as a row index, so a
        // code of 3 tints the fourth row.
        if (mGlobalData.getCountryCode() != 0) {
            if (mGlobalData.getCountryCode() == position) {
                tvCountryName.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            }
        }
        return row;
    }
}
