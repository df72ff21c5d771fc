/*
 * Feeds an ExpandableListView with header strings as groups and, under each header, the rows of a
 * map keyed by that header. Each child row is a string map whose "nodeId", "nodeQRCode" and
 * "nodeName" entries are shown and handed to the NewNodeCallBack. getGroupCount and
 * getChildrenCount size the list from the header list and the map, getGroupView draws a header
 * with an expand or collapse arrow, and getChildView fills a row and wires its tap. The header
 * list and the child map are held by reference, so the caller must keep them in step: each header
 * needs a list in the map.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.drip.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewNodeAdapter extends BaseExpandableListAdapter {
    /**
     * Group order; position i shows the header at index i and looks up its children under that
     * same string.
     */
    List<String> _listDataHeader;
    /**
     * Children per header; a duplicate header string in the list would show the same child list
     * twice.
     */
    HashMap<String, ArrayList<HashMap<String, String>>> _listDataChild;
    public static int CHILD_SIZE;
    private Activity mActivity;
    NewNodeCallBack callBack;

    public NewNodeAdapter(Activity mActivity,NewNodeCallBack callBack, List<String> listDataHeader,
                          HashMap<String, ArrayList<HashMap<String, String>>> listDataChild) {
        this.mActivity = mActivity;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listDataChild;
        this.callBack=callBack;

    }

    /**
     * Implemented by the host screen; both methods receive the three values read from the tapped
     * row's map.
     */
    public interface NewNodeCallBack{
        void doClickView(String nodeId,String nodeQRCode,String namodeName);
        void doClickRow(String nodeId,String nodeQRCode,String namodeName);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group position to a header, then the header to its child list; throws if
        // the header has no entry in the map.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        // Final so the click listeners below read the map bound here.
        final HashMap<String,String> childText = (HashMap<String,String>) getChild(groupPosition, childPosition);
        // Inflates only when the list offers no recycled row; recycled rows get every field and
        // listener set again below.
        if (convertView == null) {


            LayoutInflater infalInflater = (LayoutInflater) this.mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_new_node_child, null);
        }
        // A tap anywhere on the row reports the node through doClickRow.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nodeId=childText.get("nodeId");
                String nodeQRCode=childText.get("nodeQRCode");
                String namodeName=childText.get("nodeName");
                callBack.doClickRow(nodeId,nodeQRCode,namodeName);
            }
        });

        TextView tvQrCode=(TextView)convertView.findViewById(R.id.tv_qr_code);
        TextView tvNodeName=(TextView)convertView.findViewById(R.id.tv_node_name);

        tvQrCode.setText(childText.get("nodeQRCode"));
        tvNodeName.setText(childText.get("nodeName"));

        ImageView ivEdit=(ImageView)convertView.findViewById(R.id.iv_edit);
        // The edit icon is hidden on every row, so the row tap is the only action shown to the
        // user.
        ivEdit.setVisibility(View.GONE);

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nodeId=childText.get("nodeId");
                String nodeQRCode=childText.get("nodeQRCode");
                String namodeName=childText.get("nodeName");
                callBack.doClickView(nodeId,nodeQRCode,namodeName);
            }
        });


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {


        // Same lookup as getChild; an empty list gives a group with no rows.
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
        ImageView imgCollapse=(ImageView)convertView.findViewById(R.id.img_collapse);
        tvProgramName.setText(headerTitle);
        // The arrow image follows the group's current state, so it flips each time the group is
        // redrawn after a toggle.
        if (isExpanded){

            imgCollapse.setImageResource(R.drawable.home_dealer_collapse);
        }
        else{
            imgCollapse.setImageResource(R.drawable.home_dealer_expand);

        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change when the data changes, so they are not reported as
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
