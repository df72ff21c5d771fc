/*
 * Text view whose text is drawn in an italic Roboto face read from the app's assets; whichever of
 * the three constructors the inflater or code picks, the font is set right after the superclass
 * constructor.
 */
package com.smart.drip.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class ItalicTextView extends AppCompatTextView {

    public ItalicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        // skip loading the font when the view is shown in the layout editor preview
        if(!isInEditMode()) {

            setType(context);
        }


    }

    public ItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()) {

            setType(context);
        }


    }

    public ItalicTextView(Context context) {
        super(context);

        if(!isInEditMode()) {

            setType(context);
        }
    }

    private void setType(Context context) {

        AssetManager assets = getContext().getAssets();

        // Asset paths are case-sensitive, so the uppercase file name here must match the file
        // stored under assets/font exactly.
        Typeface italic = Typeface.createFromAsset(assets, "font/ROBOTO-ITALIC.TTF");

        setTypeface(italic);

    }

}
