/*
 * Binds a list of NodeStatus records to grid cells in a RecyclerView: each cell shows a node's
 * name, serial number, zone number, unit and a type icon from CommonMethods.getNodeIcon, over a
 * background tinted by the node's color code. onCreateViewHolder inflates the cell and its
 * ViewHolder caches the views, and onBindViewHolder fills them per position, with getColor turning
 * the code into a hex color string. The list is held by reference, so getItemCount follows
 * whatever the caller puts in it.
 */
package com.smart.drip.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.model.NodeStatus;

import java.util.ArrayList;

public class NodeGridAdapter extends RecyclerView.Adapter<NodeGridAdapter.ViewHolder> {

    private ArrayList<NodeStatus> nodeStatusArrayList;
    private Context context;

    public NodeGridAdapter(Context context, ArrayList<NodeStatus> mNodeStatusArrayList) {
        this.nodeStatusArrayList = mNodeStatusArrayList;
        this.context = context;
    }


    @Override
    public NodeGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_node_status, parent, false);

        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(NodeGridAdapter.ViewHolder holder, int position) {

        NodeStatus nodeStatus = nodeStatusArrayList.get(position);

        // A blank name falls back to the node type so the cell always has a label; a null name
        // would throw here.
        if (nodeStatus.getNodeName().equals("")) {
            holder.tvNodeName.setText(nodeStatus.getTypeOfNode());
        } else {
            holder.tvNodeName.setText(nodeStatus.getNodeName());
        }


        holder.tvNodeSerialNumber.setText(nodeStatus.getNodeSerialNumber());
        holder.tvZoneNumber.setText(nodeStatus.getZoneNumber());
        holder.ivNode.setImageResource(CommonMethods.getNodeIcon(nodeStatus.getTypeOfNode()));
        holder.tvUnits.setText(nodeStatus.getNodeUnit());

        // The cell background must be a GradientDrawable, or this cast fails; setColor then tints
        // that shape.
        GradientDrawable bgShape = (GradientDrawable) holder.llBackground.getBackground();

        String typeOfNode = nodeStatus.getNodeColorCode();
        // For example a color code of "2" yields "#E80000", which Color.parseColor turns into the
        // fill color.
        String colorCode = getColor(typeOfNode);

        bgShape.setColor(Color.parseColor(colorCode));


    }

    // Maps a node color code to its background color
    private String getColor(String key) {

        String color = "#0e3e58";


        // Codes 1 to 4 and 10 have their own colors; any other code, such as "5" or "", falls to
        // the default "#0e3e58", which is also the starting value. A null key would throw, since a
        // switch on a String calls hashCode on it.
        switch (key) {

            case "1": {
                color = "#00994D";
                break;
            }
            case "2": {
                color = "#E80000";
                break;
            }
            case "3": {
                color = "#f28807";
                break;
            }
            case "4": {
                color = "#4af4dd";
                break;
            }
            case "10": {
                color = "#ede606";
                break;
            }

            default:
                color = "#0e3e58";
        }

        return color;

    }


    @Override
    public int getItemCount() {
        return nodeStatusArrayList.size();
    }


    /**
     * Holds the cell's views, looked up once per inflated cell so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvNodeName, tvNodeSerialNumber, tvZoneNumber, tvUnits;
        ImageView ivNode;
        RelativeLayout llBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            tvNodeName = (TextView) itemView.findViewById(R.id.tv_node_name);
            tvNodeSerialNumber = (TextView) itemView.findViewById(R.id.tv_node_serial_number);
            tvZoneNumber = (TextView) itemView.findViewById(R.id.tv_zone_number);
            ivNode = (ImageView) itemView.findViewById(R.id.iv_node);
            llBackground = (RelativeLayout) itemView.findViewById(R.id.ll_background);
            tvUnits = (TextView) itemView.findViewById(R.id.tv_units);

        }
    }


}
