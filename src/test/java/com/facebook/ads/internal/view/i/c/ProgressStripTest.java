/*
 * Robolectric tests of the strip class o attached to an a_2 player. Each step sets the duration
 * and position, posts an event on the player's bus, idles the main looper and reads the strip's
 * first child ProgressBar, whose values are position over duration on a 0..10000 scale.
 */
package com.facebook.ads.internal.view.i.c;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;

import com.facebook.ads.internal.view.i.a_2;
import com.facebook.ads.internal.view.i.b.c;
import com.facebook.ads.internal.view.i.b.i;
import com.facebook.ads.internal.view.i.b.k;
import com.velritia.eraser.tool.QuasatroTestRunner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// Native graphics as in AppTest: tests of one JVM then share the sandbox the native library is loaded in.
@RunWith(QuasatroTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressStripTest {
	private final a_2 player = new a_2();
	private final o strip = new o(RuntimeEnvironment.getApplication());
	private final ProgressBar bar = (ProgressBar) strip.getChildAt(0);

	private void send(int duration, int position, Object event) {
		player.setProgress(duration, position);
		player.getEventBus().post(event);
	}

	private static void ms(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(n));
	}

	/**
	 * Fully qualified, because o in this package is the strip class itself.
	 */
	private static com.facebook.ads.internal.view.i.b.o update() {
		return new com.facebook.ads.internal.view.i.b.o();
	}

	@Test
	public void followsProgressStopsOnPauseAndResetsOnCompletion() {
		strip.a(player);
		send(12000, 3000, update());
		// 3000 of 12000 ms is a quarter, which is 2500 of 10000.
		assertEquals(2500, bar.getProgress());
		ms(300);
		// 2708 is the value for 3250 ms.
		assertEquals(2708, bar.getProgress());
		send(12000, 9000, new k());
		ms(300);
		assertEquals(7708, bar.getProgress());

		send(12000, 10000, update());
		player.getEventBus().post(new i());
		ms(300);
		// This stays at 8333, the value for 10000 of 12000 ms, through 300 ms after the i event.
		assertEquals(8333, bar.getProgress());

		player.getEventBus().post(new c());
		ms(50);
		assertEquals(0, bar.getProgress());
		send(12000, 1200, update());
		ms(300);
		assertEquals(1208, bar.getProgress());
		// Long videos: position times 10000 passes the int range.
		send(300000, 250000, update());
		// 250000 × 10000 is 2.5 billion, above the int maximum of about 2.1 billion, yet the bar
		// still reads 8333.
		assertEquals(8333, bar.getProgress());
		send(300000, 280000, new k());
		assertEquals(9333, bar.getProgress());
	}

	@Test
	public void neverRewindsPassesTheEndOrListensAfterDetach() {
		strip.a(player);
		send(12000, 6000, update());
		ms(300);
		send(12000, 3000, update());
		send(12000, 6000, update());
		send(12000, 12000, new k());
		ms(300);
		// 5208 is the value for 6250 ms; the later lower positions and the 12000 end leave it
		// unchanged.
		assertEquals(5208, bar.getProgress());

		strip.b(player);
		send(12000, 9000, update());
		player.getEventBus().post(new c());
		ms(300);
		// After strip.b(player), neither an update nor c changes the bar.
		assertEquals(5208, bar.getProgress());
	}
}
