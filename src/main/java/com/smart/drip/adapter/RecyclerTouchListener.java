/*
 * Turns raw touches on a RecyclerView into row clicks. Every event that lands on a row is fed to a
 * GestureDetector. A completed tap is reported from onInterceptTouchEvent, and a long press from
 * the detector's own callback. Both first resolve the row under the finger to its adapter
 * position.
 */
package com.smart.drip.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on the rows of a RecyclerView to a ClickListener, with the row's
 * view and adapter position. The list is passed in so a long press can find the row under it.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private GestureDetector mGestureDetector;
    private ClickListener mClickListener;

    /**
     * The RecyclerView is captured by the long-press callback, which has no other way to find the
     * row under the finger.
     */
    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
        this.mClickListener = clickListener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent report true for the lifting of
                // a tap, which is the signal onInterceptTouchEvent waits for. A long press does
                // not also produce a tap-up from GestureDetector.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mClickListener != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // The position can be NO_POSITION while the adapter is changing, so such rows
                    // are skipped.
                    if (position != RecyclerView.NO_POSITION) {
                        mClickListener.onLongClick(child, position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The condition is checked in order, so touches on empty space between or after rows never
        // reach the detector.
        if (child != null && mClickListener != null && mGestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                mClickListener.onClick(child, position);
            }
        }
        // Never intercepting leaves scrolling and the rows' own touch handling to the
        // RecyclerView.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
