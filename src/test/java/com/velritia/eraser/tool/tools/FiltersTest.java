package com.velritia.eraser.tool.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.general.HomeFragment;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import us.quasatro.canvas.Renderer;

/** The Filters chooser opens Gray, Effect and Duo; their picks filter the background and the layer. */
public class FiltersTest extends AppTest {
	/**
	 * P's channel spread is 150 - 70 = 80 and L's is 160 - 90 = 70, which colour() and the Effect
	 * thresholds below are measured against.
	 */
	static final int P = Color.rgb(150, 100, 70), L = Color.rgb(120, 160, 90);
	// Luma of P and L: what the plain gray preset gives.
	static final int GRAY_P = 112, GRAY_L = 140;
	/**
	 * Fractions of the exported bitmap's size: the test expects 10% across to show only the photo
	 * and the middle to show the layer.
	 */
	static final float[] AT_P = {.1f, .5f}, AT_L = {.5f, .5f};

	/** Home on a photo of colour P with a layer of colour L, then Filters and this family (0 Gray, 1 Effect, 2 Duo). */
	void open(int family, Class<?> screen) throws IOException {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		homeWithLayer(picture(new File(dir, "p.png"), 600, 400, P), picture(new File(dir, "l.png"), 300, 200, L));
		clickToolbarItem(7);
		assertTrue(waitFor(() -> top() instanceof FiltersFragment, 10000));
		clickToolbarItem(family);
		assertTrue(waitFor(() -> screen.isInstance(top()), 10000));
	}

	static int[] rgb(Bitmap b, float[] at) {
		// Fractions are truncated to whole pixels, so a fraction of 1 would fall outside the
		// bitmap.
		int c = b.getPixel((int) (at[0] * b.getWidth()), (int) (at[1] * b.getHeight()));
		return new int[] {Color.red(c), Color.green(c), Color.blue(c)};
	}

	static boolean gray(int[] c, int value) {
		// A tolerance of 2 on each channel absorbs rounding in the filter and the export.
		return Math.abs(c[0] - value) <= 2 && Math.abs(c[1] - value) <= 2 && Math.abs(c[2] - value) <= 2;
	}

	static boolean colour(int[] c) {
		// A spread over 20 counts as colour; P (80) and L (70) pass before any filter.
		return Math.max(c[0], Math.max(c[1], c[2])) - Math.min(c[0], Math.min(c[1], c[2])) > 20;
	}

	Bitmap preview() {
		return Renderer.exportBitmap(((EditorFragment) top()).getWorkCanvas());
	}

	Bitmap applied() {
		clickTop(R.id.tool_apply);
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 20000));
		// An empty back stack shows that Apply closed both the family screen and the chooser.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		return Renderer.exportBitmap(app().getCanvas());
	}

	@Test
	public void grayPresetGraysTheBackgroundAndTheLayer() throws IOException {
		open(0, FiltersGrayFragment.class);
		clickToolbarItem(1);
		assertTrue(waitFor(() -> gray(rgb(preview(), AT_P), GRAY_P) && gray(rgb(preview(), AT_L), GRAY_L), 20000));
		Bitmap done = applied();
		assertTrue(gray(rgb(done, AT_P), GRAY_P));
		assertTrue(gray(rgb(done, AT_L), GRAY_L));
	}

	@Test
	public void effectPresetSaturatesTheBackgroundAndTheLayer() throws IOException {
		open(1, FiltersEffectFragment.class);
		// Preset 1: saturation 1.35 and contrast 1.15 widen the spread of both colours (80 and 70).
		clickToolbarItem(1);
		// Only the widening above P's spread of 80 passes 110.
		assertTrue(waitFor(() -> rgb(preview(), AT_P)[0] - rgb(preview(), AT_P)[2] > 110, 20000));
		Bitmap done = applied();
		int[] p = rgb(done, AT_P), l = rgb(done, AT_L);
		assertTrue(p[0] - p[2] > 110);
		// L starts at a green-to-blue spread of 70, so passing 95 needs the preset.
		assertTrue(l[1] - l[2] > 95);
	}

	@Test
	public void duoPairsFilterTheBackgroundAndTheLayersEachTheirWay() throws IOException {
		open(2, FiltersDuoFragment.class);
		// Pair 5: a colour effect for the background, a gray one for the layer.
		clickToolbarItem(5);
		// Comparing against the layer's own red accepts any gray level, as long as all three
		// channels are within 2 of it.
		assertTrue(waitFor(() -> colour(rgb(preview(), AT_P)) && gray(rgb(preview(), AT_L), rgb(preview(), AT_L)[0]), 20000));
		// Pair 11: the plain gray for the background, a colour effect for the layer.
		clickToolbarItem(11);
		assertTrue(waitFor(() -> gray(rgb(preview(), AT_P), GRAY_P) && colour(rgb(preview(), AT_L)), 20000));
		Bitmap done = applied();
		assertTrue(gray(rgb(done, AT_P), GRAY_P));
		assertTrue(colour(rgb(done, AT_L)));
	}
}
