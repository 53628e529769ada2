/*
 * Draws a thin horizontal progress bar that follows a video player's playback. Once a(a_2) hands
 * it a player, four handlers on the player's event bus drive it. Play and time-update events read
 * the duration and position, then start a short linear animation of the bar toward where playback
 * will be about 250 ms later. Pause cancels any running animation, and completion snaps the bar to
 * zero. All handlers share lastPosition, so the bar only animates forward, and b(a_2) unregisters
 * the handlers and drops the player.
 */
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

public class o extends RelativeLayout implements com.facebook.ads.internal.view.i.a.b {

    /**
     * Default bar height: six times x.b, truncated to an int.
     */
    private static final int DEFAULT_HEIGHT = (int) (x.b * 6);

    private ProgressBar progressBar;
    @Nullable
    private a_2 player;
    /**
     * The one running progress animation, or null. Each handler that starts an animation first
     * calls cancelAnimator, so two animations never fight over the bar.
     */
    private ObjectAnimator animator;

    private com.facebook.ads.internal.o.f timeUpdateHandler = new p() {

        @Override
        public void a(com.facebook.ads.internal.view.i.b.o event) {
            if (o.this.player != null) {
                final int duration = o.this.player.getDuration();
                final int position = o.this.player.getCurrentPositionInMillis();
                o.this.cancelAnimator();
                // The animation runs only when the position has moved past the last animated one
                // and lies before the end. A repeated or backward position leaves the bar where
                // the cancel stopped it.
                if (o.this.lastPosition.get() < position && duration > position) {
                    // Progress is scaled to the 0..10000 range set by setMax; e.g. position 3000
                    // of duration 12000 gives 2500. The product is taken in long, so long videos
                    // do not overflow.
                    final int start = (int) ((long) position * 10000 / duration);
                    // The end point looks 250 ms ahead, capped at the duration: for position 3000
                    // of 12000 it is 3250 * 10000 / 12000 = 2708.
                    final int end = (int) ((long) Math.min(position + 250, duration) * 10000 / duration);
                    o.this.animator = ObjectAnimator.ofInt(o.this.progressBar, "progress", start, end);
                    // The animation lasts 250 ms, or less near the end. With 100 ms of video left
                    // it runs 100 ms, so the bar reaches the end when playback does.
                    o.this.animator.setDuration(Math.min(250, duration - position));
                    o.this.animator.setInterpolator(new LinearInterpolator());
                    o.this.animator.start();
                    o.this.lastPosition.set(position);
                }
            }
        }

    };

    /**
     * Pausing only stops the animation; the bar keeps its current progress and lastPosition is
     * unchanged.
     */
    private com.facebook.ads.internal.o.f pauseHandler = new com.facebook.ads.internal.view.i.b.j() {

        @Override
        public void a(com.facebook.ads.internal.view.i.b.i event) {
            o.this.cancelAnimator();
        }

    };

    /**
     * Same computation as the time-update handler, so the bar starts moving as soon as playback
     * starts instead of waiting for the first time update.
     */
    private com.facebook.ads.internal.o.f playHandler = new com.facebook.ads.internal.view.i.b.l() {

        @Override
        public void a(com.facebook.ads.internal.view.i.b.k event) {
            if (o.this.player != null) {
                final int duration = o.this.player.getDuration();
                final int position = o.this.player.getCurrentPositionInMillis();
                o.this.cancelAnimator();
                if (o.this.lastPosition.get() < position && duration > position) {
                    final int start = (int) ((long) position * 10000 / duration);
                    final int end = (int) ((long) Math.min(position + 250, duration) * 10000 / duration);
                    o.this.animator = ObjectAnimator.ofInt(o.this.progressBar, "progress", start, end);
                    o.this.animator.setDuration(Math.min(250, duration - position));
                    o.this.animator.setInterpolator(new LinearInterpolator());
                    o.this.animator.start();
                    o.this.lastPosition.set(position);
                }
            }
        }

    };

    private com.facebook.ads.internal.o.f completionHandler = new com.facebook.ads.internal.view.i.b.d() {

        @Override
        public void a(com.facebook.ads.internal.view.i.b.c event) {
            if (o.this.player != null) {
                o.this.cancelAnimator();
                // A zero-length animation from 0 to 0 empties the bar at once. It goes through the
                // animator field, so a later cancel treats it like any other animation.
                o.this.animator = ObjectAnimator.ofInt(o.this.progressBar, "progress", 0, 0);
                o.this.animator.setDuration(0);
                o.this.animator.setInterpolator(new LinearInterpolator());
                o.this.animator.start();
                // Reset to 0, not -1, so after completion a play or time update at position 0 does
                // not animate; movement resumes once the position passes 0.
                o.this.lastPosition.set(0);
            }
        }

    };

    /**
     * Last position in milliseconds that started an animation; the initial -1 lets a first event
     * at position 0 through.
     */
    private AtomicInteger lastPosition = new AtomicInteger(-1);

    public o(Context context) {
        this(context, DEFAULT_HEIGHT, 0xff4080ff);
    }

    public o(Context context, final int height, int color) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        progressBar.setLayoutParams(layoutParams);
        setProgressBarColor(color);
        // 10000 steps give the bar 0.01 % resolution, the range the handlers scale positions into.
        progressBar.setMax(10000);
        addView(progressBar);
    }

    private void cancelAnimator() {
        if (null != animator) {
            animator.cancel();
            // Detaching the target leaves the cancelled animator holding no reference to the bar.
            animator.setTarget(null);
            animator = null;
            progressBar.clearAnimation();
        }
    }

    /**
     * Drops the bar and player; the view must not receive events afterwards since handlers use
     * the bar.
     */
    public void a() {
        cancelAnimator();
        progressBar = null;
        player = null;
    }

    @Override
    public void a(a_2 player) {
        // The player is stored before the handlers are registered, because the play, time-update
        // and completion handlers read it and ignore events while it is null.
        this.player = player;
        player.getEventBus().a(pauseHandler, playHandler, timeUpdateHandler, completionHandler);
    }

    @Override
    public void b(a_2 player) {
        // Once the player is null, the play, time-update and completion handlers ignore any event
        // still delivered.
        player.getEventBus().b(timeUpdateHandler, playHandler, pauseHandler, completionHandler);
        this.player = null;
    }

    /**
     * Sets color of progress bar
     */
    public void setProgressBarColor(int color) {
        ColorDrawable d1 = new ColorDrawable(0);
        ColorDrawable d2 = new ColorDrawable(0);
        // Only this layer has a color. ScaleDrawable scales its width by the level ProgressBar
        // sets from progress, and -1 leaves its height unscaled, so the colored part grows from
        // the start edge.
        ScaleDrawable d3 = new ScaleDrawable(new ColorDrawable(color),
                Gravity.START, 1.0F, -1.0F);

        Drawable[] progressDrawables = {d1, d2, d3};
        LayerDrawable progressLayerDrawable = new LayerDrawable(progressDrawables);
        // ProgressBar uses these ids to find which layer to level for progress and secondary
        // progress; the first two layers are transparent.
        progressLayerDrawable.setId(0, android.R.id.background);
        progressLayerDrawable.setId(1, android.R.id.secondaryProgress);
        progressLayerDrawable.setId(2, android.R.id.progress);
        progressBar.setProgressDrawable(progressLayerDrawable);
    }
}
