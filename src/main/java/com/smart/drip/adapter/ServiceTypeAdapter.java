/*
 * Backs a spinner of ServiceType items, drawing each row, both the closed view and the drop-down
 * list, from the list_item_country layout with the service type's name. The row whose position
 * equals the service type index held in GlobalData is tinted with the primary color. The
 * constructor keeps the same list it passes to ArrayAdapter, so the adapter's count and the rows
 * it draws come from one list.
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
import com.smart.drip.model.ServiceType;

import java.util.ArrayList;

public class ServiceTypeAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater;
    private Context mContext;
    private ArrayList<ServiceType> mSpinnerModel;
    public Resources res;
    GlobalData mGlobalData;

    public ServiceTypeAdapter(Context context, int resource, ArrayList objects)
    {
        super(context, resource, objects);
        mContext = context;
        // The raw list is assigned to a typed field, so each element must be a ServiceType or the
        // get below fails with a cast error.
        mSpinnerModel = objects;
        mGlobalData = mGlobalData.getInstance();
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Builds the row view for a position; the selected service type is highlighted
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, ignoring convertView, so a highlight set on an
        // earlier row never carries over to another position.
        View row = inflater.inflate(R.layout.list_item_country, parent, false);

        ServiceType mSpinnerModel1 = mSpinnerModel.get(position);
        TextView tv = (TextView) row.findViewById(R.id.tv_country_name);
        tv.setText(mSpinnerModel1.getmServiceType());

       // For example, if GlobalData holds service type 2, the third row's text is drawn in the
       // primary color and every other row keeps the layout's default color.
       if(mGlobalData.getServiceType() == position)
        {
            tv.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        }

        return row;
    }

    // Row view shown in the spinner's drop-down list
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

}
