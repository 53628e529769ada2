package com.velritia.eraser.tool.tools;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.general.HomeFragment;

import java.io.File;
import java.io.IOException;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Renderer;

/** Adjust: each slider moves the photo its way; every layer keeps its own settings on Apply. */
public class AdjustTest extends AppTest {
	/**
	 * P fills the photo's left half, Q its right half, and L the layer. The checks below compare
	 * channels against these values.
	 */
	static final int P = Color.rgb(150, 100, 70), Q = Color.rgb(90, 140, 200), L = Color.rgb(120, 160, 90);
	// Sample points of the photo (fractions): P's side, Q's side, the layer (middle half).
	static final float[] AT_P = {.1f, .5f}, AT_Q = {.9f, .5f}, AT_L = {.5f, .5f};

	interface Check extends Predicate<Bitmap> {
	}

	static int[] rgb(Bitmap b, float[] at) {
		// Fractions are scaled by each bitmap's own size, so one point works for the preview and
		// the full export alike.
		int c = b.getPixel((int) (at[0] * b.getWidth()), (int) (at[1] * b.getHeight()));
		return new int[] {Color.red(c), Color.green(c), Color.blue(c)};
	}

	static boolean up(int[] now, int was, int by) {
		// True only if every channel rose by more than "by". Equal counts as not up.
		return now[0] - Color.red(was) > by && now[1] - Color.green(was) > by && now[2] - Color.blue(was) > by;
	}

	/** The bluest pixel along the P|Q edge above the layer (sharpening overshoots it). */
	static int edgeBlue(Bitmap b) {
		// The row at 10% of the height lies above the layer, which covers the middle half. The 12
		// columns straddle the P|Q boundary at half width.
		int max = 0, y = (int) (.1f * b.getHeight());
		for (int x = b.getWidth() / 2 - 6; x < b.getWidth() / 2 + 6; x++) {
			max = Math.max(max, Color.blue(b.getPixel(x, y)));
		}
		return max;
	}

	// Per toolbar item 0..11: the drag on the slider (share of the screen width) and what the preview shows then.
	static final float[] DRAG = {.25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, -.25f, .25f, .25f};
	/**
	 * SHOWS[i] is checked after DRAG[i] on toolbar item i, so both arrays must follow the toolbar
	 * order. Item 9 drags left, taking highlights from 1 to .75.
	 */
	static final Check[] SHOWS = {
		b -> up(rgb(b, AT_P), P, 40), // brightness +.25
		b -> rgb(b, AT_Q)[0] > 97 && rgb(b, AT_Q)[2] < 193, // warmth .25: redder, less blue
		b -> rgb(b, AT_Q)[0] < 85 && rgb(b, AT_Q)[2] > 210, // contrast 1.25: away from mid-gray
		b -> Math.abs(rgb(b, AT_P)[0] - 150) + Math.abs(rgb(b, AT_P)[1] - 100) + Math.abs(rgb(b, AT_P)[2] - 70) > 40, // hue turned
		b -> rgb(b, AT_P)[0] - rgb(b, AT_P)[2] > 100, // saturation 1.5: spread 80 grows
		b -> rgb(b, AT_P)[1] < 95, // tint .5: less green
		b -> rgb(b, AT_P)[1] > 110 && rgb(b, AT_P)[2] > 80 && Math.abs(rgb(b, AT_P)[0] - 150) < 12, // sepia .5
		b -> up(rgb(b, AT_P), P, 20), // exposure .5
		b -> up(rgb(b, AT_P), P, 15), // gamma 1.375
		b -> rgb(b, AT_Q)[2] > 150 && rgb(b, AT_Q)[2] < 195, // highlights .75: 200 -> 182
		b -> up(rgb(b, AT_P), P, 10), // shadow +150 lifts the lows
		b -> edgeBlue(b) > 205, // sharpen .25
	};

	Bitmap preview() {
		return Renderer.exportBitmap(((EditorFragment) top()).getWorkCanvas());
	}

	PointF screen(Canvas c, float[] at) {
		// Fractions map onto the background layer's on-screen rect, so sample points follow the
		// photo wherever it is laid out.
		RectF bg = c.layer().boundingRect();
		return new PointF(bg.left + at[0] * bg.width(), bg.top + at[1] * bg.height());
	}

	/** A slow horizontal drag by this share of the screen width: the slider moves 100 times that. */
	void slide(float share) {
		// With a share of .25 on a 1080-pixel-wide screen, dx is 270 pixels and the slider moves
		// by 25.
		float dx = share * activity.getResources().getDisplayMetrics().widthPixels;
		PointF a = screen(((EditorFragment) top()).getWorkCanvas(), AT_P);
		slowDrag(a, a, new PointF(a.x + dx, a.y));
	}

	boolean neutral(Bitmap b) {
		int[] p = rgb(b, AT_P);
		// Within 3 in summed channel distance of P, and edge blue no more than 201 (Q's 200 plus
		// 1). Leftover sharpening then fails the check.
		return Math.abs(p[0] - 150) + Math.abs(p[1] - 100) + Math.abs(p[2] - 70) <= 3 && edgeBlue(b) <= 201;
	}

	@Test
	public void eachSliderMovesThePhotoItsWayAndEachLayerKeepsItsOwn() throws IOException {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		homeWithLayer(picture(new File(dir, "halves.png"), 600, 400, (x, y) -> x < 300 ? P : Q), picture(new File(dir, "layer.png"), 300, 200, L));
		// A single-point drag is a tap. On P's side it picks the background, so the sliders act on
		// it first.
		drag(screen(app().getCanvas(), AT_P));
		clickToolbarItem(4);
		assertTrue(waitFor(() -> top() instanceof AdjustFragment, 10000));
		for (int item = 0; item < 12; item++) {
			clickToolbarItem(item);
			slide(DRAG[item]);
			Check shows = SHOWS[item];
			assertTrue("slider " + item, waitFor(() -> shows.test(preview()), 20000));
			// Dragging back by the same share must restore the photo, so every slider starts from
			// a neutral preview.
			slide(-DRAG[item]);
			assertTrue("slider " + item + " back", waitFor(() -> neutral(preview()), 20000));
		}
		// Background brighter, then the layer (picked by a tap) darker.
		clickToolbarItem(0);
		slide(.25f);
		assertTrue(waitFor(() -> SHOWS[0].test(preview()), 20000));
		drag(screen(((EditorFragment) top()).getWorkCanvas(), AT_L));
		slide(-.25f);
		// The layer's green is 160. Dropping below 110 shows the left drag darkened the layer
		// alone.
		assertTrue(waitFor(() -> rgb(preview(), AT_L)[1] < 110, 20000));
		clickTop(R.id.tool_apply);
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 20000));
		Bitmap done = Renderer.exportBitmap(app().getCanvas());
		// Each layer keeps its own setting on Apply: the background is up by more than 50 per
		// channel, the layer down by more than 50.
		assertTrue("background brighter", up(rgb(done, AT_P), P, 50));
		int[] l = rgb(done, AT_L);
		assertTrue("layer darker", Color.red(L) - l[0] > 50 && Color.green(L) - l[1] > 50 && Color.blue(L) - l[2] > 50);
	}
}
