/*
 * Counts down from a starting value once per second on a Handler, reporting each new value and,
 * once, that the count reached zero. a() starts or resumes the countdown, and b() pauses it by
 * removing queued ticks. The running and finishReported fields keep a single loop going at a time
 * and a single finished callback.
 */
package com.facebook.ads.internal.w.b;

import android.os.Handler;
import android.support.annotation.VisibleForTesting;

public class e {

    private final a listener;
    private final Handler handler;
    private boolean running = false;
    private boolean finishReported;
    private int remaining;

    public e(final int initialValue, final a listener) {
        this(initialValue, listener, new Handler());
    }

    @VisibleForTesting
    e(
            final int initialValue,
            final a listener,
            final Handler handler) {
        this.remaining = initialValue;
        this.listener = listener;
        this.handler = handler;
    }

    /**
     * Returns true only when it starts the loop. If remaining is already zero or below, it reports
     * finished once and returns false; if the loop is already running, it also returns false.
     */
    public boolean a() {
        if (d() && !finishReported) {
            finishReported = true;
            listener.a();
        }

        if (!d() && !c()) {
            running = true;
            // The current value is reported at once, so a resume shows where it stopped before the
            // first tick a second later.
            listener.a(remaining);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The loop keeps rescheduling only while running; b() clears the running
                    // flag and drops the queued tick, so a resume never runs two loops.
                    if (c()) {
                        remaining--;
                        listener.a(remaining);

                        // finishReported guards so the finished callback fires at most once.
                        if (remaining == 0 && !finishReported) {
                            finishReported = true;
                            listener.a();
                            // The next tick is still posted, but it finds running false and stops
                            // without counting again.
                            running = false;
                        }

                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);

            return true;
        }

        return false;
    }

    public boolean b() {
        if (!c()) {
            return false;
        }

        running = false;
        // Passing null removes every callback and message on this handler, including the pending
        // tick.
        handler.removeCallbacksAndMessages(null);
        return true;
    }

    public boolean c() {
        return running;
    }

    public boolean d() {
        return remaining <= 0;
    }

    public int e() {
        return remaining;
    }

    public interface a {
        void a();

        void a(final int remaining);
    }

}
