/*
 * Inflates one of five layout resources for an activity, picked by a view type from 1 to 5. The
 * public constants hold the same layout resource ids, but they are not the keys the switch tests,
 * so getView must be given a plain 1 to 5 and not a constant.
 */
package com.smart.drip.methods;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.smart.drip.R;

public class Ids {
    public static final int VIEW_TYPE_1 = R.layout.view_type1;
    public static final int VIEW_TYPE_2 = R.layout.view_type2;
    public static final int VIEW_TYPE_3 = R.layout.view_type3;
    public static final int VIEW_TYPE_4 = R.layout.view_type4;
    public static final int VIEW_TYPE_5 = R.layout.view_type5;

    /**
     * Inflates with a null root, so the view gets no layout params from a parent. Any type outside
     * 1 to 5 matches no case, and null is returned.
     */
    public static View getView(Activity activity, int viewType) {
        View mView = null;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        switch (viewType) {
            case 1:
                mView = inflater.inflate(R.layout.view_type1, null);
                break;
            case 2:
                mView = inflater.inflate(R.layout.view_type2, null);
                break;

            case 3:
                mView = inflater.inflate(R.layout.view_type3, null);
                break;

            case 4:
                mView = inflater.inflate(R.layout.view_type4, null);
                break;

            case 5:
                mView = inflater.inflate(R.layout.view_type5, null);
                break;


        }
        return mView;
    }
}
