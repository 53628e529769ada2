/*
 * Robolectric tests of the class e using a recording listener. They advance the main looper by
 * whole seconds and compare the reported values, the finish count and what e's methods return.
 */
package com.facebook.ads.internal.w.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.velritia.eraser.tool.QuasatroTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(QuasatroTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CountdownTest {
	private final List<Integer> ticks = new ArrayList<>();
	private int finished;
	/**
	 * Counts the finish calls and appends each reported remaining value in order.
	 */
	private final e.a listener = new e.a() {
		@Override
		public void a() {
			finished++;
		}

		@Override
		public void a(int remaining) {
			ticks.add(remaining);
		}
	};

	private static void seconds(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	@Test
	public void ticksEachSecondAndFinishesOnceAtZero() {
		e countdown = new e(3, listener);
		// The first value, 3, is reported at once, before any time passes.
		assertTrue(countdown.a());
		assertEquals(List.of(3), ticks);
		seconds(1);
		assertEquals(List.of(3, 2), ticks);
		seconds(5);
		// Five more seconds add only 1 and 0, then exactly one finish, so nothing is reported
		// below zero.
		assertEquals(List.of(3, 2, 1, 0), ticks);
		assertEquals(1, finished);
		assertTrue(countdown.d());
		assertFalse(countdown.c());
	}

	@Test
	public void pauseStopsTheTicksAndResumeGoesOn() {
		e countdown = new e(6, listener);
		countdown.a();
		seconds(2);
		assertTrue(countdown.b());
		seconds(3);
		// Three seconds here leave the remaining value at 4.
		assertEquals(4, countdown.e());
		assertFalse(countdown.b());
		assertTrue(countdown.a());
		// Paused and resumed within one second: still one tick a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(countdown.b());
		assertTrue(countdown.a());
		seconds(2);
		// The expected list is 6, 5, 4 in the first two seconds, 4 twice more around the pauses,
		// then 3 and 2.
		assertEquals(List.of(6, 5, 4, 4, 4, 3, 2), ticks);
		seconds(2);
		assertEquals(0, countdown.e());
		assertEquals(1, finished);
	}

	@Test
	public void startingAtZeroReportsTheFinishOnlyOnce() {
		e countdown = new e(0, listener);
		assertFalse(countdown.a());
		assertFalse(countdown.a());
		// Starting at 0, two calls still give a single finish and no tick.
		assertEquals(1, finished);
		assertTrue(ticks.isEmpty());
	}
}
