/*
 * Lists zones, each with an on/off toggle, backed by maps with "zoneNumber" and "status" keys. A
 * tap does not change the shown state. The click handler restores the toggle and reports the
 * requested state through StandaloneAdapterCallBack. The switch therefore changes only when the
 * caller updates "status" and the list is redrawn.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.smart.drip.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StandaloneAdapter extends BaseAdapter {

    private Activity activity;

    ArrayList<HashMap<String, String>> hashMapArrayList;
    private LayoutInflater inflater;
    StandaloneAdapterCallBack adapterCallBack;

    public interface StandaloneAdapterCallBack {
        /**
         * positon is the row index, value is the zone number text, and status is "1" to turn the
         * zone on or "0" to turn it off.
         */
        void doCallSend(int positon, String value, String status);

    }

    public StandaloneAdapter(Activity a, StandaloneAdapterCallBack adapterCallBack, ArrayList<HashMap<String, String>> arrayListHashMap) {
        activity = a;
        hashMapArrayList = arrayListHashMap;
        this.adapterCallBack = adapterCallBack;
    }

    public int getCount() {
        return hashMapArrayList.size();
    }

    public Object getItem(int position) {
        return hashMapArrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final HashMap<String, String> nodeListItem = hashMapArrayList.get(position);

        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_item_standalone, null);

        TextView tvZoneName = (TextView) convertView.findViewById(R.id.tv_zone_name);
        final ToggleButton tbSwitch = (ToggleButton) convertView.findViewById(R.id.tb_switch);

        tvZoneName.setText(nodeListItem.get("zoneNumber").toString());
        // Only the exact string "0" shows as off; any other status shows as on.
        if(nodeListItem.get("status").toString().equals("0")){
            tbSwitch.setChecked(false);
        }else{
            tbSwitch.setChecked(true);
        }
        tbSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton has already flipped its checked state when onClick runs, so
                // isChecked() here is the new state. The code sets it back and sends the new
                // state. For example, tapping a zone shown as off reads checked, unchecks it again
                // and sends "1".
                if (tbSwitch.isChecked()) {
                    tbSwitch.setChecked(false);
                    adapterCallBack.doCallSend(position, nodeListItem.get("zoneNumber").toString(),"1");
                } else {
                    tbSwitch.setChecked(true);
                    adapterCallBack.doCallSend(position, nodeListItem.get("zoneNumber").toString(),"0");
                }
            }
        });

        return convertView;
    }




}
