package com.facebook.ads.internal.view.i.c;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.ads.internal.view.i.a_2;
import com.facebook.ads.internal.view.i.b.p;
import com.facebook.ads.internal.timer.x;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Horizontal progress strip bound to a player; listens on the player's event bus and animates
 * progress in 1/10000 units of the duration.
 */
public class o extends RelativeLayout implements com.facebook.ads.internal.view.i.a.b {

    private static final int a = (int) (x.b * 6);

    private ProgressBar d;
    @Nullable
    private a_2 e;
    private ObjectAnimator b;

    private com.facebook.ads.internal.o.f f = new p() {

        @Override
        public void a(com.facebook.ads.internal.view.i.b.o event) {
            if (o.this.e != null) {
                final int duration = o.this.e.getDuration();
                final int position = o.this.e.getCurrentPositionInMillis();
                // Any running animation is cancelled first so two animators never drive the same
                // bar.
                o.this.b();
                // Only moves forward past the last animated position and only while before the
                // end, so repeated or backward reports never rewind the bar.
                if (o.this.c.get() < position && duration > position) {
                    // Progress is scaled to the 0..10000 range set by setMax; e.g. position 3000
                    // of duration 12000 gives 2500. The product is taken in long, so long videos
                    // do not overflow.
                    final int start = (int) ((long) position * 10000 / duration);
                    // Animates toward where playback will be 250 ms later, clamped to the end;
                    // e.g. 3000 of 12000 animates 2500 to 2708.
                    final int end = (int) ((long) Math.min(position + 250, duration) * 10000 / duration);
                    o.this.b = ObjectAnimator.ofInt(o.this.d, "progress", start, end);
                    // Duration matches the span animated, shorter than 250 ms near the end so the
                    // bar does not overshoot.
                    o.this.b.setDuration(Math.min(250, duration - position));
                    o.this.b.setInterpolator(new LinearInterpolator());
                    o.this.b.start();
                    o.this.c.set(position);
                }
            }
        }

    };

    private com.facebook.ads.internal.o.f g = new com.facebook.ads.internal.view.i.b.j() {

        @Override
        public void a(com.facebook.ads.internal.view.i.b.i event) {
            o.this.b();
        }

    };

    private com.facebook.ads.internal.o.f h = new com.facebook.ads.internal.view.i.b.l() {

        @Override
        public void a(com.facebook.ads.internal.view.i.b.k event) {
            if (o.this.e != null) {
                final int duration = o.this.e.getDuration();
                final int position = o.this.e.getCurrentPositionInMillis();
                o.this.b();
                if (o.this.c.get() < position && duration > position) {
                    final int start = (int) ((long) position * 10000 / duration);
                    final int end = (int) ((long) Math.min(position + 250, duration) * 10000 / duration);
                    o.this.b = ObjectAnimator.ofInt(o.this.d, "progress", start, end);
                    o.this.b.setDuration(Math.min(250, duration - position));
                    o.this.b.setInterpolator(new LinearInterpolator());
                    o.this.b.start();
                    o.this.c.set(position);
                }
            }
        }

    };

    private com.facebook.ads.internal.o.f i = new com.facebook.ads.internal.view.i.b.d() {

        @Override
        public void a(com.facebook.ads.internal.view.i.b.c event) {
            if (o.this.e != null) {
                o.this.b();
                // Resets the bar to zero through a zero-length animator and sets the last position
                // back so later updates count as forward again.
                o.this.b = ObjectAnimator.ofInt(o.this.d, "progress", 0, 0);
                o.this.b.setDuration(0);
                o.this.b.setInterpolator(new LinearInterpolator());
                o.this.b.start();
                o.this.c.set(0);
            }
        }

    };

    /**
     * Last position (ms) animated to; starts at -1 so position 0 still passes the forward check.
     */
    private AtomicInteger c = new AtomicInteger(-1);

    public o(Context context) {
        this(context, a, 0xff4080ff);
    }

    public o(Context context, final int height, int color) {
        super(context);
        d = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        d.setLayoutParams(layoutParams);
        setProgressBarColor(color);
        d.setMax(10000);
        addView(d);
    }

    /**
     * Cancels and detaches the current animator; safe to call when none is running.
     */
    private void b() {
        if (null != b) {
            b.cancel();
            b.setTarget(null);
            b = null;
            d.clearAnimation();
        }
    }

    /**
     * Drops the bar and player; the view must not receive events afterwards since handlers use d.
     */
    public void a() {
        b();
        d = null;
        e = null;
    }

    @Override
    public void a(a_2 player) {
        this.e = player;
        // Registration and unregistration use the same four handlers, so b(a_2) fully detaches
        // what a(a_2) attached.
        player.getEventBus().a(g, h, f, i);
    }

    @Override
    public void b(a_2 player) {
        player.getEventBus().b(f, h, g, i);
        this.e = null;
    }

    /**
     * Sets color of progress bar
     */
    public void setProgressBarColor(int color) {
        // Background and secondary layers are transparent so only the progress layer shows colour.
        ColorDrawable d1 = new ColorDrawable(0);
        ColorDrawable d2 = new ColorDrawable(0);
        // A ScaleDrawable with level-driven width from the start edge is what lets the progress
        // layer grow with the bar's level.
        ScaleDrawable d3 = new ScaleDrawable(new ColorDrawable(color),
                Gravity.START, 1.0F, -1.0F);

        Drawable[] progressDrawables = {d1, d2, d3};
        LayerDrawable progressLayerDrawable = new LayerDrawable(progressDrawables);
        progressLayerDrawable.setId(0, android.R.id.background);
        progressLayerDrawable.setId(1, android.R.id.secondaryProgress);
        progressLayerDrawable.setId(2, android.R.id.progress);
        d.setProgressDrawable(progressLayerDrawable);
    }
}
