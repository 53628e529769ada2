/*
 * Horizontal, non-reversed linear layout whose smooth scrolls run at a fixed speed per inch. Each
 * smooth scroll builds a scroller that uses that speed and asks this manager which direction to
 * move.
 */
package com.velritia.eraser.tool.toolbars;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class QuasatroLayoutManager extends LinearLayoutManager {
    /**
     * Time to scroll one inch; a larger value gives a slower scroll.
     */
    private static final float MILLISECONDS_PER_INCH = 200f;

    public QuasatroLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Turns milliseconds per inch into milliseconds per pixel: at 400 dpi this is 0.5
                // ms, so 1000 pixels take about 500 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Uses the linear layout's own direction logic so the scroller moves toward the
                // target position.
                return QuasatroLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };

        linearSmoothScroller.setTargetPosition(position);

        startSmoothScroll(linearSmoothScroller);
    }
}
