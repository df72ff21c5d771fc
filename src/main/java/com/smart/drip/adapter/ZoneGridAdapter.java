/*
 * Binds zone status records into a RecyclerView grid, one card per ZoneStatus showing its
 * formatted duration, unit and name on a background tinted from its color code. Four specific zone
 * names also get fixed moisture percentages and text colors. Some of them also get a looping
 * background color animation on one or both moisture panels. The holder keeps references to its
 * running animators, so each bind first cancels whatever the reused holder was still animating
 * before it sets up the new zone.
 */
package com.smart.drip.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.model.ZoneStatus;
import com.smart.drip.widgets.RegularTextView;

import java.util.ArrayList;

public class ZoneGridAdapter extends RecyclerView.Adapter<ZoneGridAdapter.ViewHolder> {

    private ArrayList<ZoneStatus> nodeStatusArrayList;
    private Context context;
    Handler handler;

    public ZoneGridAdapter(Context context, ArrayList<ZoneStatus> nodeStatusArrayList) {
        this.nodeStatusArrayList = nodeStatusArrayList;
        this.context = context;
        handler = new Handler();
    }

    /**
     * Looks up the card's views once for each inflated layout and also holds the animators running
     * on the two moisture panels, so a later bind can stop them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDuration;
        TextView tvUnits;
        TextView tvZoneName;
        LinearLayout lin_moi1;
        LinearLayout lin_moi2;
        RegularTextView tv_moisture_ada;
        RegularTextView tv_moisture_ada2;
        RegularTextView tv_moisture_min_max;
        RegularTextView tv_moisture2_min_max;
        ObjectAnimator moi1Animator;
        ObjectAnimator moi2Animator;

        final RelativeLayout llBackground;

        public ViewHolder(View view) {
            super(view);
            tvDuration = (TextView) view.findViewById(R.id.tv_duration);
            tvUnits = (TextView) view.findViewById(R.id.tv_units);
            tvZoneName = (TextView) view.findViewById(R.id.tv_zone_name);
            llBackground = (RelativeLayout) view.findViewById(R.id.ll_background);
            lin_moi1 = (LinearLayout) view.findViewById(R.id.lin_moi1);
            lin_moi2 = (LinearLayout) view.findViewById(R.id.lin_moi2);
            tv_moisture_ada2 = (RegularTextView) view.findViewById(R.id.tv_moisture_ada2);
            tv_moisture_ada = (RegularTextView) view.findViewById(R.id.tv_moisture_ada);
            tv_moisture_min_max = (RegularTextView) view.findViewById(R.id.tv_moisture_min_max);
            tv_moisture2_min_max = (RegularTextView) view.findViewById(R.id.tv_moisture2_min_max);
        }
    }

    @Override
    public ZoneGridAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_zone_status, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ZoneGridAdapter.ViewHolder viewHolder, int position) {


        ZoneStatus nodeStatus1 = nodeStatusArrayList.get(position);
        // A reused holder may still be pulsing from the zone it showed before; cancelling here
        // stops that animation from painting over the new zone's panels.
        if (viewHolder.moi1Animator != null) {
            viewHolder.moi1Animator.cancel();
            viewHolder.moi1Animator = null;
        }
        if (viewHolder.moi2Animator != null) {
            viewHolder.moi2Animator.cancel();
            viewHolder.moi2Animator = null;
        }
        viewHolder.tvDuration.setText(CommonMethods.getTimeFormat(nodeStatus1.getZoneDuration()));
        viewHolder.tvUnits.setText(nodeStatus1.getZoneUnit());
        viewHolder.tvZoneName.setText(nodeStatus1.getZoneName());
        // The card background must be a GradientDrawable for this cast; its fill color is replaced
        // in place from the zone's color code.
        GradientDrawable drawable = (GradientDrawable) viewHolder.llBackground.getBackground();
        drawable.setColor(Color.parseColor(getColor(nodeStatus1.getZoneColorCode())));
        // Only the names ZONE001 through ZONE004 set the moisture texts and panel colors; any
        // other name leaves them as the holder last had them.
        if (nodeStatus1.getZoneName().equals("ZONE001")) {
            viewHolder.tv_moisture_min_max.setText("10%");

            viewHolder.tv_moisture2_min_max.setText("84%");
            viewHolder.tv_moisture_ada2.setTextColor(context.getResources().getColor(R.color.colorWhite));
            viewHolder.tv_moisture2_min_max.setTextColor(context.getResources().getColor(R.color.mdtp_white));
            // There are three keyframes over 1200 ms, and the first two values are equal. The
            // color therefore holds still for the first 600 ms and moves to the third value in the
            // last 600 ms. REVERSE with INFINITE repeats swings it back and forth without end.
            int colorFrom = 0xffffa618;
            int colorTo = 0xffffa618;
            int colorout = 0xffffe5b4;
            // ofInt on "backgroundColor" calls setBackgroundColor on the panel each frame, and
            // ArgbEvaluator blends each color channel separately instead of interpolating the
            // colors as plain integers.
            ObjectAnimator colorAnimation = ObjectAnimator.ofInt(viewHolder.lin_moi1, "backgroundColor", colorFrom, colorTo, colorout);
            // Stored on the holder so the next bind of this holder can cancel it.
            viewHolder.moi1Animator = colorAnimation;
            colorAnimation.setDuration(1200); // milliseconds
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.setRepeatMode(ObjectAnimator.REVERSE);
            colorAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            colorAnimation.start();

            // ZONE001 pulses only the first panel; the second panel gets a static color.
            viewHolder.lin_moi2.setBackgroundColor(context.getResources().getColor(R.color.gree));

        } else if (nodeStatus1.getZoneName().equals("ZONE002")) {
            // ZONE002 gives the first panel a static color and whitens that panel's texts; the
            // second panel keeps whatever background it had.
            viewHolder.tv_moisture_min_max.setText("90%");
            viewHolder.tv_moisture2_min_max.setText("54%");
            viewHolder.lin_moi1.setBackgroundColor(context.getResources().getColor(R.color.gree));
            viewHolder.tv_moisture_ada.setTextColor(context.getResources().getColor(R.color.colorWhite));
            viewHolder.tv_moisture_min_max.setTextColor(context.getResources().getColor(R.color.mdtp_white));

        } else if (nodeStatus1.getZoneName().equals("ZONE003")) {
            viewHolder.tv_moisture_min_max.setText("30%");
            viewHolder.tv_moisture2_min_max.setText("24%");


            // ZONE003 uses the same pulse as ZONE001 but on both panels, each with its own
            // animator stored for later cancelling.
            int colorFrom1 = 0xffffa618;
            int colorTo1 = 0xffffa618;
            int colorout1 = 0xffffe5b4;
            ObjectAnimator colorAnimationbtn = ObjectAnimator.ofInt(viewHolder.lin_moi1, "backgroundColor", colorFrom1, colorTo1, colorout1);
            viewHolder.moi1Animator = colorAnimationbtn;
            colorAnimationbtn.setDuration(1200); // milliseconds
            colorAnimationbtn.setEvaluator(new ArgbEvaluator());
            colorAnimationbtn.setRepeatMode(ObjectAnimator.REVERSE);
            colorAnimationbtn.setRepeatCount(ObjectAnimator.INFINITE);
            colorAnimationbtn.start();
            ObjectAnimator colorAnimation = ObjectAnimator.ofInt(viewHolder.lin_moi2, "backgroundColor", colorFrom1, colorTo1, colorout1);
            viewHolder.moi2Animator = colorAnimation;
            colorAnimation.setDuration(1200); // milliseconds
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.setRepeatMode(ObjectAnimator.REVERSE);
            colorAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            colorAnimation.start();

        } else if (nodeStatus1.getZoneName().equals("ZONE004")) {
            // ZONE004 gives both panels a static color and whitens all four moisture texts.
            viewHolder.tv_moisture_min_max.setText("85%");
            viewHolder.tv_moisture2_min_max.setText("94%");
            viewHolder.lin_moi1.setBackgroundColor(context.getResources().getColor(R.color.gree));
            viewHolder.lin_moi2.setBackgroundColor(context.getResources().getColor(R.color.gree));
            viewHolder.tv_moisture_ada.setTextColor(context.getResources().getColor(R.color.colorWhite));
            viewHolder.tv_moisture_ada2.setTextColor(context.getResources().getColor(R.color.colorWhite));
            viewHolder.tv_moisture_min_max.setTextColor(context.getResources().getColor(R.color.mdtp_white));
            viewHolder.tv_moisture2_min_max.setTextColor(context.getResources().getColor(R.color.mdtp_white));
        }
    }

    /**
     * Maps a status code to a "#RRGGBB" string for Color.parseColor: "0" gives one color, while
     * "1" and every other value give the same second color. status must be non-null, because a
     * switch on a null String throws NullPointerException.
     */
    private String getColor(String status) {
        String color = "#";
        switch (status) {
            case "0":
                color += "E80000";
                break;
            case "1":
                color += "00994D";
                break;
            default:
                color += "00994D";
        }
        return color;
    }

    @Override
    public int getItemCount() {
        return nodeStatusArrayList.size();
    }
}
