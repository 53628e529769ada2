package com.velritia.eraser.tool.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class MoveLayoutToKeyboard implements
        ViewTreeObserver.OnGlobalLayoutListener, View.OnLayoutChangeListener {
    /**
     * A 5 dp gap is left between the layout and the keyboard when the layout is shifted.
     */
    private final int defMargin = (int) Bridge.dpToPixel(5);  //margins in dp
    /**
     * Holds the top from the first layout pass, and -1 until that pass has happened.
     */
    private int mainTop = -1;  //means undefined
    private View layout;

    public MoveLayoutToKeyboard(View view) {
        this.layout = view;
        // to get initial layout top
        this.layout.addOnLayoutChangeListener(this);
        this.layout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public void onGlobalLayout() {
        // after global layout we now full info of layout sizes

        // get visible display window and its height
        final Rect rect = new Rect();
        layout.getWindowVisibleDisplayFrame(rect);
        final int windowHeight = rect.height();
        final int layoutHeight = layout.getHeight();

        // Check if keyboard is hidden
        final View rootView = layout.getRootView();
        // Treats a height difference of 300 px or more as an open keyboard, so that system bars
        // alone do not count.
        final int heightDiff = rootView.getHeight() - rect.height();
        // use some tolerance, because system bars also take part of the screen height
        final int screenInfelicity = 300;
        final boolean isKeyboardHidden = heightDiff < screenInfelicity;

        // get current top and bottom
        final int top = layout.getTop();
        final int left = layout.getLeft();
        // Right margin: the gap between the layout's right edge and its parent's.
        final int right = ((View) layout.getParent()).getWidth() - layout.getRight();
        final int bot = top + layoutHeight;  //bottom of layout

        // Equal to windowHeight minus layoutHeight, the top margin that puts the layout's bottom
        // at the edge of the visible frame. For example, a 1000 px frame and a 200 px layout give
        // 800.
        final int shift = top - (bot - windowHeight); //down shift under keyboard

        if (isKeyboardHidden) {
            // If this runs before onLayoutChange has recorded mainTop, the top margin is set to
            // -1.
            if (top != mainTop) {
                //move back to initial top with zero shift
                setMargins(layout, left, mainTop, right, 0);
            }
        } else {
            if ( (bot > rect.height() ) && (shift > 0) ) {
                //shift needed
                setMargins(layout, left, (shift > defMargin) ? (shift - defMargin) : shift, right, 0);
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //get position from first call
        if (mainTop == -1) {
            // Only the first layout's top is kept as the resting position. Later changes are
            // ignored because the listener removes itself.
            mainTop = top;

            //unregister listener so it will be called only once ever.
            layout.removeOnLayoutChangeListener(this);
        }
    }

    /**
     * Registers the global layout listener again after unregistering.
     */
    public void register() {
        if (layout != null) {
            layout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    /**
     * Unregisters the global layout listener.
     */
    public void unRegister() {
        if (layout != null) {
            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
