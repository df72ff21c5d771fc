/*
 * Shows one carousel page: two voltages and a current for the entry at index pos in the static
 * LiveStatus.voltageArrayList, inside a circle filled with that entry's colour code. newInstance
 * packs position, scale and a density type into the arguments, and onCreate reads the display
 * size. onCreateView reads the arguments back, picks the circle background and text size from the
 * type, fills the texts and recolours the circle. It then applies the scale to the root container.
 * The list must hold an entry at pos when the view is created, or get throws
 * IndexOutOfBoundsException.
 */
package com.smart.drip.carousel;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.drip.LiveStatus;
import com.smart.drip.R;

public class CarouselViewFragment extends Fragment {
    private int screenWidth;
    private int screenHeight;
    /**
     * Argument keys shared by newInstance, which writes them, and onCreateView, which reads them.
     */
    private final static String POSITION = "position";
    private final static String SCALE = "scale";
    private final static String TYPE = "type";

    /**
     * Position, scale and type travel in the arguments bundle, which the framework keeps when it
     * re-creates the fragment.
     */
    public static Fragment newInstance(LiveStatus context, int pos, float scale, String type) {
        Bundle b = new Bundle();
        b.putInt(POSITION, pos);
        b.putFloat(SCALE, scale);
        b.putString(TYPE, type);
        return Fragment.instantiate(context, CarouselViewFragment.class.getName(), b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWidthAndHeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is built, and no arguments or list entries are read.
        if (container == null) {
            return null;
        }

        int pos = this.getArguments().getInt(POSITION);
        float scale = this.getArguments().getFloat(SCALE);
        String type = this.getArguments().getString(TYPE);
        LinearLayout lv = (LinearLayout) inflater.inflate(R.layout.fragment_carousel_view, container, false);
        LinearLayout circle = (LinearLayout) lv.findViewById(R.id.circle);
        CarouselLinearLayout root = (CarouselLinearLayout) lv.findViewById(R.id.root_container);
        TextView tv_volt1 = (TextView) lv.findViewById(R.id.tv_volt1);
        TextView tv_volt2 = (TextView) lv.findViewById(R.id.tv_volt2);
        TextView tv_amp = (TextView) lv.findViewById(R.id.tv_amp);

        // Only "HDPI" and "XHDPI" change the background and text sizes; any other type, including
        // null, keeps the layout's defaults.
        if ("HDPI".equals(type)){
            circle.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.carousel_view_circle_border_hdpi));
            // getDimension returns pixels already scaled for the screen, so the size is applied as
            // COMPLEX_UNIT_PX to avoid scaling it a second time.
            tv_volt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.circle_inner_txt_sp_hdpi));
            tv_volt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.circle_inner_txt_sp_hdpi));
            tv_amp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.circle_inner_txt_sp_hdpi));
        }else if ("XHDPI".equals(type)){
            circle.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.carousel_view_circle_border_xhdpi));
            tv_volt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.circle_inner_txt_sp_xhdpi));
            tv_volt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.circle_inner_txt_sp_xhdpi));
            tv_amp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.circle_inner_txt_sp_xhdpi));
        }

        tv_volt1.setText(LiveStatus.voltageArrayList.get(pos).getVolt1()+" V");
        tv_volt2.setText(LiveStatus.voltageArrayList.get(pos).getVolt2()+" V");
        tv_amp.setText(LiveStatus.voltageArrayList.get(pos).getAmp()+" A");

        // Recolour the first state's shape of the circle background
        StateListDrawable circle_drawable = (StateListDrawable) circle.getBackground().mutate();
        // mutate gives this view its own drawable state, so the recolouring below does not change
        // other views loaded from the same resource. The casts require the background to be a
        // StateListDrawable whose first child is a GradientDrawable, or a ClassCastException is
        // thrown.
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) circle_drawable.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();
        GradientDrawable borderDrawable = (GradientDrawable) children[0];

        // Stroke width is 8 pixels, not density-scaled, while the fill takes the entry's colour
        // code.
        borderDrawable.setStroke(8, Color.WHITE);
        borderDrawable.setColor(LiveStatus.voltageArrayList.get(pos).getColorCode());

        // Applies the scale read from the arguments to the root container after all content is
        // set.
        root.setScaleBoth(scale);
        return lv;
    }

    /**
     * Reads the default display's size in pixels into screenWidth and screenHeight. It needs the
     * hosting activity, which is available once onCreate runs.
     */
    private void getWidthAndHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }
}
