/*
 * Base activity that closes itself on a swipe: subclasses name the views to watch, onResume routes
 * their touch events to a new UIInteraction with this activity as the pan listener, and onPan1
 * picks one of four swipe hooks by comparing the pan delta with the system paging slop. Each hook
 * finishes the activity with its own exit animation and can be overridden.
 */
package com.velritia.eraser.tool.base;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.UIInteraction;

import java.util.ArrayList;

import us.quasatro.utils.L;

public abstract class SwipingActivity extends QuasatroActivity implements UIInteraction.OnPan1Listener {

    private UIInteraction touchManager;
    private int swipeMinDistance;

    protected abstract ArrayList<View> getSwappingViews();

    private void setSwapAbleViews(ArrayList<View> views) {
        // A null list leaves every view without a listener, so no swipe is detected.
        if (null == views) {
            return;
        }
        for (View view : views) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        touchManager.updateEvent(event);
                    } catch (Exception exc) {
                        L.e("SwipingActivity onTouch: " + exc.getMessage());
                    }
                    // The event is always consumed, even after a failure, so these views get no
                    // other touch handling of their own.
                    return true;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set in onResume together with the new UIInteraction, so both are ready before any touch
        // arrives; the slop is already scaled for screen density.
        swipeMinDistance = ViewConfiguration.get(QuasatroApplication.get()).getScaledPagingTouchSlop();
        touchManager = new UIInteraction(this);
        setSwapAbleViews(getSwappingViews());
    }

    @Override
    public void onPan1(PointF delta, PointF point) {
        // Horizontal checks come first, so a diagonal swipe past the threshold on both axes counts
        // as horizontal. Only the displacement delta is read; point is not.
        if (delta.x >= swipeMinDistance) {
            onSwappedFromLeftToRight();
        } else if (delta.x <= -swipeMinDistance) {
            onSwappedFromRightToLeft();
        } else if (delta.y <= -swipeMinDistance) {
            onSwappedFromBottomToUp();
        } else if (delta.y >= swipeMinDistance) {
            onSwappedFromUpToBottom();
        }
    }

    protected void onSwappedFromBottomToUp() {
        // overridePendingTransition is called right after finish so the animations apply to this
        // exit.
        finish();
        overridePendingTransition(R.anim.fixed, R.anim.out_up);
    }

    protected void onSwappedFromLeftToRight() {
        finish();
        overridePendingTransition(R.anim.in_left, R.anim.out_right);
    }

    protected void onSwappedFromRightToLeft() {
        finish();
        overridePendingTransition(R.anim.fixed, R.anim.out_left);
    }

    protected void onSwappedFromUpToBottom() {
        finish();
        overridePendingTransition(R.anim.fixed, R.anim.out_down);
    }
}
