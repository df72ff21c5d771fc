package com.smart.drip.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Add space between items in Recycle View
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
	private int space;
 
	/**
	 * Offset in pixels, applied as-is to each side of every item.
	 */
	public SpacesItemDecoration(int space) {
		this.space = space;
	}
 
	@Override
	public void getItemOffsets(Rect outRect, View view,
			RecyclerView parent, RecyclerView.State state) {
		outRect.left = space;
		outRect.right = space;
		outRect.bottom = space;
		// Add top margin only for the first item to avoid double space between items
		if(parent.getChildLayoutPosition(view) == 0) {
			outRect.top = space;
		} else {
			outRect.top = 0;
		}
	}
}
