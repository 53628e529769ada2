/*
 * Draws the upper part of an oval that fills the view, clipped to a height that follows a 0..1
 * animator value. The covered share is 1 − progress with fromFull and progress otherwise. Each
 * animator update stores the value and invalidates; setColor and setFromFull only change the paint
 * or the mode and redraw.
 */
package com.velritia.eraser.tool.utils.cutloading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Eyelid of the cat loader: a lid in one colour covers the round eye from the top and lifts during
 * each 2 s animation run (or lowers, unless fromFull).
 */
public class EyelidView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Runs once over 2000 ms; since no repeat is set, the lid stays at its end position until the
     * animator is started again.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private boolean fromFull;
    private float progress;

    public EyelidView(Context context) {
        this(context, null);
    }

    public EyelidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setFromFull(boolean fromFull) {
        this.fromFull = fromFull;
        invalidate();
    }

    public void startLoading() {
        animator.start();
    }

    public void stopLoading() {
        animator.cancel();
        // A progress of 0 shows an open eye normally, but a fully closed one with fromFull.
        progress = 0f;
        invalidate();
    }

    public void resetAnimator() {
        // Cancelling first makes a running animation restart from 0.
        animator.cancel();
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covered share of the eye: 1 is closed.
        float covered = fromFull ? 1f - progress : progress;
        oval.set(0f, 0f, getWidth(), getHeight());
        canvas.save();
        // For example, with a view 100 px tall, progress 0.25 and fromFull, the covered share is
        // 0.75, so the top 75 px of the oval are drawn.
        canvas.clipRect(0f, 0f, getWidth(), getHeight() * covered);
        canvas.drawOval(oval, paint);
        canvas.restore();
    }
}
