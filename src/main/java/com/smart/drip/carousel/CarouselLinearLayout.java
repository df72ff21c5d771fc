/*
 * A LinearLayout whose only addition is one call that scales the whole page equally on both axes,
 * which the carousel uses for its zoom effect.
 */
package com.smart.drip.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of one carousel page (R.id.root_container in fragment_carousel_view). CarouselViewFragment
 * and CarouselPagerAdapter shrink or grow the whole page around its centre with setScaleBoth.
 */
public class CarouselLinearLayout extends LinearLayout {

    public CarouselLinearLayout(Context context) {
        super(context);
    }

    public CarouselLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales width and height alike; 1 is full size.
     */
    public void setScaleBoth(float scale) {
        // Scale only changes how the view is drawn, not its measured size, so the pager's layout
        // of pages does not move.
        setScaleX(scale);
        setScaleY(scale);
    }
}
