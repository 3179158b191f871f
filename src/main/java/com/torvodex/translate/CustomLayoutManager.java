package com.torvodex.translate;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.au;
import android.util.DisplayMetrics;

public class CustomLayoutManager extends LinearLayoutManager {
    private Context context;

    public CustomLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.u state, int position) {
        au smoothScroller = new au(context) {

            @Override
            public PointF d(int targetPosition) {
                return CustomLayoutManager.this.d(targetPosition);
            }

            // Returning -1 here is passed to the scroller as the snap preference.
            @Override
            protected int d() {
                return -1;
            }

            // Scroll speed is 50 ms per inch over the screen density: at 160 dpi about 0.31 ms per
            // pixel, so higher density scrolls faster in pixels.
            @Override
            protected float a(DisplayMetrics displayMetrics) {
				/* Milliseconds per inch */
                return 50f / (float) displayMetrics.densityDpi;
            }

        };

        // Target must be set before the scroller starts.
        smoothScroller.c(position);
        a(smoothScroller);
    }

    /**
     * Layout errors from an index out of range are swallowed, leaving this pass without the usual
     * children.
     */
    @Override
    public void c(RecyclerView.p recycler, RecyclerView.u state) {
        // ignore index errors thrown while laying out children
        try {
            super.c(recycler, state);
        } catch (IndexOutOfBoundsException e) {

        }

    }

}
