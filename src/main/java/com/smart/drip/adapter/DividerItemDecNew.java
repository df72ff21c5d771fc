/*
 * Pads every RecyclerView item by the same spacing on all four sides.
 */
package com.smart.drip.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

public class DividerItemDecNew extends RecyclerView.ItemDecoration {
    private int spacing;

    public DividerItemDecNew(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect rect, int i, RecyclerView recyclerView) {
        // Both neighbours add their margin, so spacing 8 leaves 16 between items and 8 at the list
        // edges.
        rect.bottom = this.spacing;
        rect.top = this.spacing;
        rect.right = this.spacing;
        rect.left = this.spacing;
    }
}
