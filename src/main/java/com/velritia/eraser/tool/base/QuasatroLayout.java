/*
 * Extends RelativeLayout with two behaviours: in help mode it scales and shifts the canvas after
 * its own drawing, and it swallows multi-pointer gestures that start over the undo or redo buttons
 * so they never reach them. The buttons are looked up by id on each size change, so before the
 * first layout pass both are null and no touch is intercepted. setScaleFactor should be called
 * before help mode is enabled, because the factor starts at 0.
 */
package com.velritia.eraser.tool.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.utils.Bridge;

import us.quasatro.utils.L;

public class QuasatroLayout extends RelativeLayout {
    private float scaleFactor;
    private boolean helpMode;

    private ImageButton btnUndo;
    private ImageButton btnRedo;

    public QuasatroLayout(Context context) {
        super(context);
        L.d("QuasatroLayout ");
    }

    public QuasatroLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuasatroLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        L.d("QuasatroLayout Context context, AttributeSet attrs, int defStyle");
    }

    public void enableHelpMode(boolean helpMode) {
        this.helpMode = helpMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (helpMode) {
            // Scaling pivots on the view centre; at the initial scaleFactor of 0, everything drawn
            // on the canvas afterwards collapses to that point.
            canvas.scale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);
            // Example: width 1000, scaleFactor 0.8, toolbar height 150 and 75 px for the 25 dp
            // gives -(1000 - 800 - 150 - 75) = 25, a shift of 25 px down; width, not height, feeds
            // this offset.
            canvas.translate(0, -(getWidth() - getWidth() * scaleFactor -
                    getResources().getDimensionPixelSize(R.dimen.height_bottom_toolbar) -
                    Bridge.dpToPixel(25.0f)));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Multi-touch gestures must not reach the undo/redo buttons
        if (1 != ev.getPointerCount()) {
            // Each rect is relative to this layout, as ev is.
            Rect buttonRect = new Rect();
            if ((btnUndo != null) && (btnUndo.getVisibility() == View.VISIBLE)) {
                buttonRect = getViewRect(btnUndo);
                // Only the first pointer's position from getX and getY is tested; returning true
                // takes the rest of the gesture from the children and sends it to this layout's
                // own onTouchEvent.
                if (buttonRect.contains((int) ev.getX(), (int) ev.getY())) {
                    L.d("Forbidden touch of undo button, ignoring");
                    return true;
                }
            }
            if ((btnRedo != null) && (btnRedo.getVisibility() == View.VISIBLE)) {
                buttonRect = getViewRect(btnRedo);
                if (buttonRect.contains((int) ev.getX(), (int) ev.getY())) {
                    L.d("Forbidden touch of redo button, ignoring");
                    return true;
                }
            }
        }
        // Single-pointer events, and multi-pointer touches that land away from the buttons, are
        // left to the children.
        return false;
    }

    /**
     * Returns the view's bounds relative to this layout, ignoring any scaling.
     */
    private Rect getViewRect(View v) {
        int x, y;
        int[] location = new int[2];
        int[] origin = new int[2];
        v.getLocationInWindow(location);
        getLocationInWindow(origin);
        // Example: a button at window (40, 900) inside a layout at window (0, 80) gives a rect
        // from (40, 820) to (40 + width, 820 + height).
        x = location[0] - origin[0];
        y = location[1] - origin[1];
        return new Rect(x, y, x + v.getWidth(), y + v.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // findViewById searches this layout's descendants and returns null when the id is absent,
        // which the null checks in onInterceptTouchEvent allow for.
        btnUndo = findViewById(R.id.btn_history_undo);
        btnRedo = findViewById(R.id.btn_history_redo);
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }
}
