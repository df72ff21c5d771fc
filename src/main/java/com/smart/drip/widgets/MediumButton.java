/*
 * Button whose label uses the medium Roboto face from the app's assets; every constructor applies
 * it once the superclass constructor has run.
 */
package com.smart.drip.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class MediumButton extends AppCompatButton {

    public MediumButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        // Edit mode is the layout editor preview; the font load is skipped there and the default
        // face is shown.
        if(!isInEditMode()) {

            setType(context);
        }


    }

    public MediumButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()) {

            setType(context);
        }


    }

    public MediumButton(Context context) {
        super(context);

        if(!isInEditMode()) {

            setType(context);
        }
    }

    private void setType(Context context) {

        AssetManager assets = getContext().getAssets();

        // Each button instance loads its own Typeface object from this path.
        Typeface medium = Typeface.createFromAsset(assets, "font/Roboto-Medium.ttf");


        setTypeface(medium);

    }

}
