/*
 * Android calls filter on every edit of the field. Returning null keeps the edit as typed, and
 * returning "" replaces the inserted text with nothing.
 */
package com.smart.drip.support;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an edit keep only whole numbers from min to max: an edit whose resulting text is not a
 * number in that range is dropped. Both bounds are given as strings, e.g. ("1", "999").
 */
public class InputFilterMinMax implements InputFilter {

    private int min, max;

    public InputFilterMinMax(String min, String max) {
        // parseInt throws NumberFormatException for a non-numeric bound, so a bad bound fails at
        // construction.
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The text the field would hold after this edit.
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()).toString();
            int input = Integer.parseInt(result);
            if (isInRange(min, max, input)) {
                return null;
            }
        } catch (NumberFormatException nfe) {
        }
        // A deletion has an empty source, so returning "" still lets it through; only insertions
        // can be blocked.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // Works whichever bound is larger, so ("999", "1") behaves the same as ("1", "999").
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
