/*
 * Feeds an expandable list in which each group is a header title and its children are zone records
 * stored as string maps under that title. Each child row shows the zone's code, QR code and name,
 * with a checkbox and a bottom bar holding apply and cancel buttons. The rows hand every user
 * action to NodeCallBack and never change the data themselves. The checkbox and the bottom bar
 * also depend on the "controllerType" preference, which is read again on each bind.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.support.PreferenceConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZoneExpListAdapter extends BaseExpandableListAdapter {

    private Activity mActivity;
    List<String> _listDataHeader; // header titles
    NodeCallBack callBack;
    // child data keyed by header title
    HashMap<String, ArrayList<HashMap<String, String>>> _listDataChild;

    /**
     * The header list and the child map must agree: each header title must be a key in the map, or
     * getChild and getChildrenCount fail on the null lookup.
     */
    public ZoneExpListAdapter(Activity mActivity, NodeCallBack callBack, List<String> listDataHeader, HashMap<String, ArrayList<HashMap<String, String>>> listChildData) {
        this.callBack = callBack;
        this.mActivity = mActivity;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    /**
     * Implemented by the host to react to row actions. doClickCheckBox gets "1" or "0" with the
     * zone's id and category, doClickApply gets the category and the group position, and
     * doCollapse is sent by the cancel button.
     */
    public interface NodeCallBack {
        public void doClickCheckBox(String mStatus, String mId, String mCategory);

        public void doClickApply(String mCategory, int groupPosition);

        public void doCollapse();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Looks up the group's title first, then takes the child at that index in the title's
        // list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Each child map is read for the keys nodeCode, nodeQRCode, nodeName, nodeStatus,
        // nodeApply, nodeCategory and nodeId; nodeStatus and nodeApply must be non-null because
        // equals is called on their values.
        final HashMap<String, String> childText = (HashMap<String, String>) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_zone_child, null);
        }

        final CheckBox cbZone = (CheckBox) convertView.findViewById(R.id.checkbox);
        TextView tvZoneCode = (TextView) convertView.findViewById(R.id.tv_zone_code);
        TextView tvZoneQrCode = (TextView) convertView.findViewById(R.id.tv_zone_qr_code);
        TextView tvZoneName = (TextView) convertView.findViewById(R.id.tv_zone_name);

        Button btnAddZone = (Button) convertView.findViewById(R.id.btn_add_zone);
        Button btnCancel = (Button) convertView.findViewById(R.id.btn_cancel);

        tvZoneCode.setText(childText.get("nodeCode"));
        tvZoneQrCode.setText(childText.get("nodeQRCode"));
        tvZoneName.setText(childText.get("nodeName"));

        // The box is checked only when both flags are "1"; a status of "1" with apply "0" shows it
        // unchecked.
        if (childText.get("nodeStatus").equals("1") && childText.get("nodeApply").equals("1")) {
            cbZone.setChecked(true);
        } else {
            cbZone.setChecked(false);
        }

        // Listeners are set again on every bind, so a reused row reports the id and category of
        // the zone it now shows rather than the one it showed before.
        cbZone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // By the time onClick runs the checkbox has already toggled, so isChecked gives
                // the new state, and that is what gets reported.
                boolean mChecked = cbZone.isChecked();
                String mCategory = childText.get("nodeCategory");
                String mId = childText.get("nodeId");

                if (mChecked) {
                    callBack.doClickCheckBox("1", mId, mCategory);
                } else {
                    callBack.doClickCheckBox("0", mId, mCategory);
                }
            }
        });

        LinearLayout mLayout = (LinearLayout) convertView.findViewById(R.id.bottom_view);

        // The bottom bar appears only under the last child of a group; with three children, only
        // childPosition 2 shows it.
        if (getChildrenCount(groupPosition) - 1 == childPosition) {
            mLayout.setVisibility(View.VISIBLE);
        } else {
            mLayout.setVisibility(View.GONE);
        }

        // A "SHARE" controller type overrides the rule above: it hides the bar on the row and
        // disables the checkbox. A missing preference reads as "OWN".
        if (PreferenceConnector.readString(mActivity, "controllerType", "OWN").equals("SHARE")) {
            mLayout.setVisibility(View.GONE);
            cbZone.setEnabled(false);
        }

        btnAddZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mCategory = childText.get("nodeCategory");
                callBack.doClickApply(mCategory, groupPosition);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.doCollapse();
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Shows the header title and switches the indicator image to match the expanded state on
        // each bind.
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_program_parent, null);
        }

        TextView tvProgramName = (TextView) convertView.findViewById(R.id.tv_program_name);
        ImageView imgCollapse = (ImageView) convertView.findViewById(R.id.img_collapse);

        tvProgramName.setText(headerTitle);

        if (isExpanded) {
            imgCollapse.setImageResource(R.drawable.home_dealer_collapse);
        } else {
            imgCollapse.setImageResource(R.drawable.home_dealer_expand);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions, so they do not stay attached to the same item when the data
        // changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
