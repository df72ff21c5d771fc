/*
 * Text view drawn in the thin Roboto face, the same asset ThinEditText uses, set by each of the
 * three constructors after super returns.
 */
package com.smart.drip.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class ThinTextView extends AppCompatTextView {


    public ThinTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Skipped in the layout editor preview, where the view keeps its default face.
        if(!isInEditMode()) {

            setType(context);
        }


    }

    public ThinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()) {

            setType(context);
        }


    }

    public ThinTextView(Context context) {
        super(context);

        if(!isInEditMode()) {

            setType(context);
        }
    }

    private void setType(Context context) {

        AssetManager assets = getContext().getAssets();

        // Each view instance creates its own Typeface from this asset path.
        Typeface thin = Typeface.createFromAsset(assets, "font/Roboto-Thin.ttf");


        setTypeface(thin);

    }
}
