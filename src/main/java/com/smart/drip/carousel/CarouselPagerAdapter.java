/*
 * Builds the fragments of the voltage carousel and, acting as its own page-change listener,
 * resizes pages while swiping. getItem maps each of the repeated positions back onto a reading
 * index and gives the start page full size. onPageScrolled finds the root views of the current and
 * next pages through the tags FragmentPagerAdapter assigns. It then interpolates their scales
 * between the two limits.
 */
package com.smart.drip.carousel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.smart.drip.LiveStatus;
import com.smart.drip.R;

/**
 * Pages of LiveStatus's voltage carousel. The LiveStatus.count readings repeat LiveStatus.LOOPS
 * times, so the pager, started at LiveStatus.FIRST_PAGE, can be swiped both ways. The page in
 * front is shown at full size and its neighbours smaller; while swiping, the leaving page shrinks
 * as the arriving one grows.
 */
public class CarouselPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    public final static float BIG_SCALE = 1.0f;
    public final static float SMALL_SCALE = 0.7f;
    /**
     * A span of 0.3, which the scale moves through over one full swipe.
     */
    public final static float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

    private LiveStatus context;
    private FragmentManager fragmentManager;
    private String type;

    public CarouselPagerAdapter(LiveStatus context, FragmentManager fm, String type) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        float scale;
        // Only the start page is created large; every other page starts small and is grown by
        // onPageScrolled as it comes into view.
        if (position == LiveStatus.FIRST_PAGE) {
            scale = BIG_SCALE;
        } else {
            scale = SMALL_SCALE;
        }
        // The page shows the reading at this index of LiveStatus.voltageArrayList.
        position = position % LiveStatus.count;
        return CarouselViewFragment.newInstance(context, position, scale, type);
    }

    @Override
    public int getCount() {
        // For example, 5 readings give 5 × LOOPS pages, enough that swiping rarely reaches either
        // end from FIRST_PAGE.
        return LiveStatus.count * LiveStatus.LOOPS;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset is the fraction of the way from page position to position + 1, so 0
        // leaves the current page at full size.
        if (positionOffset >= 0f && positionOffset <= 1f) {
            CarouselLinearLayout cur = getRootView(position);
            CarouselLinearLayout next = getRootView(position + 1);
            if (cur != null) {
                // At offset 0.5 the current page is 1.0 − 0.3 × 0.5 = 0.85 and the next is 0.7 +
                // 0.15 = 0.85. At offset 1 the two have swapped sizes.
                cur.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset);
            }
            if (next != null) {
                next.setScaleBoth(SMALL_SCALE + DIFF_SCALE * positionOffset);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The scaling root of the page at this position, or null while that page has no view.
     */
    private CarouselLinearLayout getRootView(int position) {
        // Pages that are not created yet, or whose views have been destroyed, have no fragment
        // view and are skipped.
        Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag(position));
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        View root = fragment.getView().findViewById(R.id.root_container);
        return (CarouselLinearLayout) root;
    }

    /**
     * The tag FragmentPagerAdapter gives the fragment of a page (its item id is the position).
     */
    private String getFragmentTag(int position) {
        // The tag is built from the pager's view id, so it only matches if this adapter is
        // attached to context.pager.
        return "android:switcher:" + context.pager.getId() + ":" + position;
    }
}
