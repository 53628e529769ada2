package com.facebook.ads.internal.w.b;

import android.os.Handler;
import android.support.annotation.VisibleForTesting;

/**
 * Once-per-second countdown from an initial value that calls the listener on each tick and once on
 * reaching zero.
 */
public class e {

    private final a b;
    private final Handler a;
    private boolean d = false;
    private boolean e_3;
    private int c;

    public e(final int initialValue, final a listener) {
        this(initialValue, listener, new Handler());
    }

    @VisibleForTesting
    e(
            final int initialValue,
            final a listener,
            final Handler handler) {
        this.c = initialValue;
        this.b = listener;
        this.a = handler;
    }

    public boolean a() {
        // Counting already finished: reports completion again only if the zero callback has not
        // yet fired.
        if (d() && !e_3) {
            e_3 = true;
            b.a();
        }

        if (!d() && !c()) {
            d = true;
            b.a(c);

            a.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The loop keeps rescheduling only while running; b() clears the running
                    // flag and drops the queued tick, so a resume never runs two loops.
                    if (c()) {
                        c--;
                        b.a(c);

                        // e_3 guards so the finished callback fires at most once.
                        if (c == 0 && !e_3) {
                            e_3 = true;
                            b.a();
                            d = false;
                        }

                        a.postDelayed(this, 1000);
                    }
                }
            }, 1000);

            return true;
        }

        return false;
    }

    /**
     * Pauses; returns false if it was not running.
     */
    public boolean b() {
        if (!c()) {
            return false;
        }

        d = false;
        a.removeCallbacksAndMessages(null);
        return true;
    }

    public boolean c() {
        return d;
    }

    public boolean d() {
        return c <= 0;
    }

    public int e() {
        return c;
    }

    public interface a {
        void a();

        void a(final int millisUntilFinished);
    }

}
