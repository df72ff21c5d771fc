/*
 * Sets a typeface loaded from the app's font assets on every instance built outside the layout
 * editor, so all three inflation paths share one setup step.
 */
package com.smart.drip.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view drawn in Roboto Regular from the app assets. Every constructor applies it, except in
 * the layout editor preview.
 */
public class RegularTextView extends AppCompatTextView {

    public RegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if(!isInEditMode()) {

            setType(context);
        }


    }

    public RegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()) {

            setType(context);
        }


    }

    public RegularTextView(Context context) {
        super(context);

        if(!isInEditMode()) {

            setType(context);
        }
    }

    private void setType(Context context) {

        // Reads assets through getContext(), which the super constructor has already set.
        AssetManager assets = getContext().getAssets();

        // createFromAsset throws if this asset is missing. The path must match the file under
        // assets exactly, including case.
        Typeface normal = Typeface.createFromAsset(assets, "font/Roboto-Regular.ttf");


        // Called after super has applied the XML attributes, so this typeface replaces any
        // typeface or font family those attributes chose.
        setTypeface(normal);

    }

}
