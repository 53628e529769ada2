package com.velritia.eraser.tool.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.general.HomeFragment;

import java.io.File;
import java.io.IOException;
import java.util.function.IntBinaryOperator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import us.quasatro.canvas.Renderer;

/** Blur and Gray: the background blurred or grayed as previewed, whole or through the ten masks. */
public class BlurGrayTest extends AppTest {
	// Larger than the screen copy (longest side = the display's), 1.9 times its width.
	static final int W = 900, H = 600;
	/**
	 * Toolbar positions of Blur and Gray on Home.
	 */
	static final int HOME_BLUR = 5, HOME_GRAY = 6;
	// Where the masks are sampled (fractions of the image): top, bottom, left, right, centre.
	static final float[][] AT = {{.5f, .03f}, {.5f, .97f}, {.03f, .5f}, {.97f, .5f}, {.5f, .5f}};
	// Per mask item 2..11 the effect at those points: l none, m part, h (almost) whole. With no
	// foreground the distances run from the image centre; the ramps run top-down, bottom-up,
	// left-right, right-left; the normalized kinds divide by the image side instead of the farthest.
	static final String[] MODES = {"mmhhl", "hhlll", "llhhl", "lhmmm", "hlmmm", "mmlhm", "mmhlm", "mmmml", "mmlll", "llmml"};

	static File photo(String name, IntBinaryOperator color) throws IOException {
		return picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), name), W, H, color);
	}

	void openTool(File photo, int homeItem, Class<?> tool) {
		startWithPhoto(photo);
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 20000));
		clickToolbarItem(homeItem);
		assertTrue(waitFor(() -> tool.isInstance(top()), 10000));
	}

	/** A horizontal one-finger drag over the canvas by this share of the screen width (the slider). */
	void slide(float share) {
		RectF f = activity.getCanvasFrame();
		float dx = share * activity.getResources().getDisplayMetrics().widthPixels;
		// The drag is centred on the canvas frame, so for shares up to 1 it stays within the
		// frame.
		PointF a = new PointF(f.centerX() - dx / 2, f.centerY());
		drag(a, a, new PointF(a.x + dx, a.y));
	}

	Bitmap preview() {
		return Renderer.exportBitmap(((EditorFragment) top()).getWorkCanvas());
	}

	static int red(Bitmap b, float u, float v) {
		return Color.red(b.getPixel((int) (u * b.getWidth()), (int) (v * b.getHeight())));
	}

	/** Mean distance from mid-gray in a 7x7 patch: the checker's contrast left after blurring. */
	static float contrast(Bitmap b, float u, float v) {
		// The 7x7 patch reaches 3 pixels past the centre. Sample points at .03 of the 600
		// screen-copy height start 18 pixels in, so the patch stays inside.
		int cx = (int) (u * b.getWidth()), cy = (int) (v * b.getHeight());
		float sum = 0;
		for (int y = cy - 3; y <= cy + 3; y++) {
			for (int x = cx - 3; x <= cx + 3; x++) {
				sum += Math.abs(Color.red(b.getPixel(x, y)) - 127.5f);
			}
		}
		// 49 is 7 x 7 pixels.
		return sum / 49;
	}

	interface Amount {
		float at(Bitmap b, float u, float v);
	}

	static String signature(Bitmap b, Amount amount) {
		StringBuilder s = new StringBuilder();
		for (float[] p : AT) {
			float k = amount.at(b, p[0], p[1]);
			// The bands leave gaps. An amount in .15...2 or .65..7 gives '?', which matches no
			// mode, so borderline results fail.
			s.append(k < .15f ? 'l' : k > .7f ? 'h' : k >= .2f && k <= .65f ? 'm' : '?');
		}
		return s.toString();
	}

	/** Picks each mask item with the slider dragged to full, checks the preview, then applies the top-down ramp. */
	void maskModes(Amount amount) {
		for (int item = 2; item <= 11; item++) {
			clickToolbarItem(item);
			slide(.6f);
			String want = MODES[item - 2];
			// The wait's result is ignored. The assertion that follows reports the actual
			// signature instead of a bare false.
			waitFor(() -> want.equals(signature(preview(), amount)), 20000);
			assertEquals("mask item " + item, want, signature(preview(), amount));
		}
		// Item 5 is MODES[3], the top-down ramp, and its preview must match before Apply.
		clickToolbarItem(5);
		slide(.6f);
		assertTrue(waitFor(() -> MODES[3].equals(signature(preview(), amount)), 20000));
		clickTop(R.id.tool_apply);
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 20000));
		Bitmap done = Renderer.exportBitmap(app().getCanvas());
		// The export must be the full 900-pixel photo, not the screen copy.
		assertEquals(W, done.getWidth());
		assertEquals("full photo, top-down ramp", MODES[3], signature(done, amount));
	}

	@Test
	public void blurDraggedStrongerIsAppliedToTheFullPhotoAsPreviewed() throws IOException {
		openTool(photo("edge.png", (x, y) -> x < W / 2 ? Color.BLACK : Color.WHITE), HOME_BLUR, BlurFragment.class);
		clickToolbarItem(1);
		slide(.3f);
		// Slider 50 -> 80: the black side 20 screen pixels from the edge turns gray.
		float u = .5f - 20f / preview().getWidth();
		assertTrue(waitFor(() -> red(preview(), u, .5f) > 8, 20000));
		int previewed = red(preview(), u, .5f);
		clickTop(R.id.tool_apply);
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 20000));
		Bitmap done = Renderer.exportBitmap(app().getCanvas());
		assertEquals(W, done.getWidth());
		// The radius scales with the full photo, so the ramp keeps its look at full size.
		assertEquals(previewed, red(done, u, .5f), 6);
		// Far from the edge the photo stays pure black and pure white.
		assertEquals(0, red(done, .1f, .5f));
		assertEquals(255, red(done, .9f, .5f));
	}

	@Test
	public void blurMasksBlurTheirOwnPartsOfThePhoto() throws IOException {
		// 16-pixel squares in alternating black and white.
		File checker = photo("checker.png", (x, y) -> (x / 16 + y / 16) % 2 == 0 ? Color.BLACK : Color.WHITE);
		openTool(checker, HOME_BLUR, BlurFragment.class);
		// The share of the checker's contrast that is gone, against the unblurred one of that size.
		Bitmap screen = preview(), full = BitmapFactory.decodeFile(checker.getPath());
		// The share of contrast gone: 0 is unchanged, 1 is flat gray.
		maskModes((b, u, v) -> 1 - contrast(b, u, v) / contrast(b.getWidth() == W ? full : screen, u, v));
	}

	@Test
	public void grayDraggedToEightyGraysTheFullPhotoAsMuch() throws IOException {
		openTool(photo("red.png", (x, y) -> Color.RED), HOME_GRAY, GrayFragment.class);
		clickToolbarItem(1);
		slide(.3f);
		// Magnitude .8: red 255 -> 255 + (76 - 255) * .8 = 112, green 0 -> 61.
		assertTrue(waitFor(() -> Math.abs(red(preview(), .5f, .5f) - 112) <= 2, 20000));
		clickTop(R.id.tool_apply);
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 20000));
		Bitmap done = Renderer.exportBitmap(app().getCanvas());
		assertEquals(W, done.getWidth());
		// The photo is uniform red, so any point away from the edges serves.
		int c = done.getPixel(W / 3, H / 4);
		assertEquals(112, Color.red(c), 2);
		assertEquals(61, Color.green(c), 2);
		assertEquals(61, Color.blue(c), 2);
	}

	@Test
	public void grayMasksGrayTheirOwnPartsOfThePhoto() throws IOException {
		openTool(photo("red.png", (x, y) -> Color.RED), HOME_GRAY, GrayFragment.class);
		// Red 255 -> 76 when fully gray.
		maskModes((b, u, v) -> (255 - red(b, u, v)) / 179f);
	}
}
