/*
 * Shows programs as groups of an ExpandableListView and each program's zones as child rows, where
 * a zone is a string map with "ProgramId", "ZoneName" and "ZoneId". Child rows report zone taps,
 * the add-zone button and the cancel button through ProgramCallBack, and the last row of each
 * group carries that button bar. The controller type read from shared preferences decides whether
 * the bar is offered at all: for "SHARE" it is hidden and the empty-zone text changes. The header
 * list and child map are held by reference, and every header needs a list in the map.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.support.PreferenceConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProgramExpListAdapter extends BaseExpandableListAdapter {

    List<String> _listDataHeader;
    /**
     * The empty-zone message and the button bar are drawn only inside child rows, so a group with
     * an empty list shows neither; a row whose "ZoneId" is "0" is what shows the message.
     */
    HashMap<String, ArrayList<HashMap<String, String>>> _listDataChild;
    private Activity mActivity;
    ProgramCallBack programCallBack;

    public ProgramExpListAdapter(Activity mActivity,ProgramCallBack programCallBack, List<String> listDataHeader,
                                 HashMap<String, ArrayList<HashMap<String, String>>> listDataChild) {
        this.mActivity = mActivity;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listDataChild;
        this.programCallBack=programCallBack;
    }
    /**
     * Host hooks: doZoneEdit gets program id, zone name and zone id of a tapped zone, doZoneAdd
     * gets the program id, and doCollapseProgram gets nothing.
     */
    public interface ProgramCallBack{
        void doZoneEdit(String programId,String ProgramName,String ZoneId);
        void doZoneAdd(String programId);
        void doCollapseProgram();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        // Final so the listeners below read the map bound here.
        final HashMap<String, String> childText = (HashMap<String, String>) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_program_child, null);
        }

        TextView tvZoneName=(TextView)convertView.findViewById(R.id.tv_zone_name);
        TextView tvZoneEmpty=(TextView)convertView.findViewById(R.id.tv_zone_empty);
        Button btnAddZone=(Button)convertView.findViewById(R.id.btn_add_zone);
        Button btnCancel=(Button)convertView.findViewById(R.id.btn_cancel);
        View vZoneSeperator=(View)convertView.findViewById(R.id.v_zone_seperator);

        tvZoneEmpty.setVisibility(View.GONE);
        tvZoneName.setText(childText.get("ZoneName"));
        final LinearLayout bottomView = (LinearLayout) convertView.findViewById(R.id.bottom_view);

        // A "ZoneId" of "0" marks a row with no real zone, so the empty text replaces the name and
        // the separator; a missing "ZoneId" would throw.
        if (childText.get("ZoneId").equals("0")) {

            tvZoneEmpty.setVisibility(View.VISIBLE);
            vZoneSeperator.setVisibility(View.GONE);
            tvZoneName.setVisibility(View.GONE);
        } else {

            tvZoneEmpty.setVisibility(View.GONE);
            tvZoneName.setVisibility(View.VISIBLE);
            vZoneSeperator.setVisibility(View.VISIBLE);
        }

        // Only the last child shows the button bar: with 3 children, childPosition 2 gives 2 + 1
        // == 3.
        if (getChildrenCount(groupPosition) == childPosition + 1) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
        // Tapping the name passes program id, zone name and zone id, in that order.
        tvZoneName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String programId=childText.get("ProgramId");
                String zoneName=childText.get("ZoneName");
                String zoneId=childText.get("ZoneId");

                programCallBack.doZoneEdit(programId,zoneName,zoneId);

            }
        });

        btnAddZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding uses the program id of the row holding the bar, which is the last child
                // of the group.
                programCallBack.doZoneAdd(childText.get("ProgramId"));

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                programCallBack.doCollapseProgram();
            }
        });

        // Read on each child bind with "OWN" as the default, so a change in the stored value shows
        // on the next redraw.
        String controllerType = PreferenceConnector.readString(mActivity, "controllerType", "OWN");

        // Runs after the last-child check so it overrides it: a shared controller never shows the
        // bar or its buttons.
        if (controllerType.equals("SHARE")) {
            tvZoneEmpty.setText(mActivity.getString(R.string.warning_no_zones_share));
            bottomView.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            btnAddZone.setVisibility(View.GONE);


        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if the header has no entry in the child map.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_program_parent, null);
        }
        TextView tvProgramName = (TextView) convertView.findViewById(R.id.tv_program_name);
        ImageView imgCollapse = (ImageView) convertView.findViewById(R.id.img_collapse);
        tvProgramName.setText(headerTitle);
        // The arrow image tracks the expanded state on every redraw.
        if (isExpanded) {

            imgCollapse.setImageResource(R.drawable.home_dealer_collapse);
        } else {
            imgCollapse.setImageResource(R.drawable.home_dealer_expand);

        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
