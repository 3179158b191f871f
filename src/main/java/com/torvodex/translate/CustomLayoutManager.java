/*
 * Smoothly scrolls a RecyclerView's list to a requested row and stops with that row at the top
 * edge, at a speed scaled to screen density. Each call to smoothScrollToPosition builds a fresh
 * scroller, which asks the enclosing manager for the scroll direction before the target is handed
 * to startSmoothScroll. Child layout runs as usual, except that an IndexOutOfBoundsException is
 * swallowed.
 */
package com.torvodex.translate;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

public class CustomLayoutManager extends LinearLayoutManager {
    private Context context;

    public CustomLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegating to the enclosing manager lets the scroller know which way the target
                // lies.
                return CustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // The target row is aligned with the top of the list.
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            // On a 480 dpi screen this gives 50/480, about 0.104 ms per pixel, so scrolling 480
            // pixels takes about 50 ms whatever the density.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				/* Milliseconds per inch */
                return 50f / displayMetrics.densityDpi;
            }

        };

        // The target must be set before startSmoothScroll is called, because the scroller reads it
        // once it starts.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // ignore index errors thrown while laying out children
        try {
            // If this throws IndexOutOfBoundsException, that layout pass ends early without any
            // report to the caller.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {

        }

    }

}
