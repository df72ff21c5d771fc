/*
 * Binds a list of Controllers to rows that each show a controller name and a checkbox. The
 * checkbox starts from the model's selected flag and can be toggled only when the edit flag given
 * at construction is true. A tap writes the new checked state back into the shared list first,
 * then reports the position, state and controller id to the ControllerAdapterCallBack, so the
 * caller sees the list already updated.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.model.Controllers;

import java.util.List;

public class ControllerAdapter extends BaseAdapter {
    List<Controllers> mControllers;
    int mposition;
    private Activity activity;
    private LayoutInflater inflater;
    boolean mEditFlag;

    /**
     * Sets no fields, so getCount, getView and the click path depend on the four-argument
     * constructor having run.
     */
    public ControllerAdapter() {

    }

    public ControllerAdapter(Activity activity, ControllerAdapterCallBack adapterCallBack, List<Controllers> mControllers, boolean mEditFlag) {
        this.activity = activity;
        this.mControllers = mControllers;
        this.adapterCallBack = adapterCallBack;
        this.mEditFlag = mEditFlag;
    }

    ControllerAdapterCallBack adapterCallBack;

    @Override
    public int getCount() {
        return mControllers.size();
    }

    @Override
    public Object getItem(int location) {
        return mControllers.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        mposition = position;
        // The inflater is fetched on the first bind and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a null convertView gets a freshly inflated layout, and a recycled row keeps its old
        // state, so every value below is set again on each bind.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_contollers, null);
        final TextView tvControllerName = convertView.findViewById(R.id.tv_controller_name);
        final CheckBox mIsControllerSelected = convertView.findViewById(R.id.ctv_controller_select_unselect);
        // If reading or setting the name fails, the failure is logged and the checkbox is still
        // bound.
        try {
            tvControllerName.setText(mControllers.get(position).getController());
        } catch (Exception e) {
            Log.i("Exception", e.getMessage().toString());
        }
        mIsControllerSelected.setChecked(mControllers.get(position).getIsControllerSelected());
        if (mEditFlag) {
            mIsControllerSelected.setEnabled(true);
        } else {
            mIsControllerSelected.setEnabled(false);
        }
        // The listener is replaced on every bind, so a recycled row reports its current position,
        // not the position it was first built for.
        mIsControllerSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mControllers.get(position).setIsControllerSelected(mIsControllerSelected.isChecked());
                adapterCallBack.doCallBackList(position, mIsControllerSelected.isChecked(), mControllers.get(position).getControllerId());
            }
        });
        return convertView;
    }

    public interface ControllerAdapterCallBack {
        void doCallBackList(int position, boolean mIsControllerSelected, int controllerId);
    }
}
