package com.velritia.eraser.tool.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.general.HomeFragment;
import com.velritia.eraser.tool.utils.PrefWrapper;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Renderer;

/** Refine: the brush bars, Erase, Fill and Smooth change the foreground layer's mask; Apply keeps it. */
public class RefineTest extends AppTest {
	/**
	 * Set again from the work canvas once Refine opens, so that on() maps through the canvas shown
	 * on screen.
	 */
	RectF layer;

	/** A point of the foreground layer on screen, by fractions of its width and height. */
	PointF on(float u, float v) {
		return new PointF(layer.left + u * layer.width(), layer.top + v * layer.height());
	}

	PointF[] stroke(float u0, float u1, float v) {
		PointF[] pts = new PointF[12];
		pts[0] = on(u0, v);
		for (int i = 1; i < pts.length; i++) {
			// pts[0] and pts[1] are both at u0, so the move events start where the finger went
			// down; the remaining 10 steps end on u1. With stroke(.2, .8), u goes .2, .26, and so
			// on up to .8.
			pts[i] = on(u0 + (u1 - u0) * (i - 1) / (pts.length - 2), v);
		}
		return pts;
	}

	/** Drags a brush bar's slider to this share of its track, as a finger does. */
	void seek(int bar, float share) {
		SeekBar seek = topView(bar).findViewById(R.id.quasatro_seeker);
		// Share 0 lands on the track's left padding and share 1 on its right end.
		float x = seek.getPaddingLeft() + share * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			MotionEvent e = MotionEvent.obtain(t, t, action, x, seek.getHeight() / 2f, 0);
			seek.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	/** One event of a stroke that went down at this time, 16 ms after the one before, as a finger moves. */
	void touch(long down, int index, int action, PointF p) {
		// 16 ms apart is about one frame at 60 Hz.
		MotionEvent e = MotionEvent.obtain(down, down + 16L * index, action, p.x, p.y, 0);
		topView(R.id.canvas_overlay).dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void brushBarsEraseFillAndSmoothTheForegroundMask() throws IOException {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		homeWithLayer(picture(new File(dir, "white.png"), 600, 400, Color.WHITE), picture(new File(dir, "blue.png"), 300, 200, Color.BLUE));
		layer = app().getCanvas().layerAtIndex(0).boundingRect();
		drag(on(.5f, .5f));
		assertEquals(0, app().getCanvas().activeIndex());
		clickToolbarItem(1);
		assertTrue(waitFor(() -> top() instanceof RefineFragment, 10000));
		layer = ((EditorFragment) top()).getWorkCanvas().layerAtIndex(0).boundingRect();

		// The smallest, hardest brush.
		clickToolbarItem(RefineFragment.ITEM_BRUSH_SIZE);
		assertEquals(View.VISIBLE, topView(R.id.refine_size_bar).getVisibility());
		seek(R.id.refine_size_bar, 0);
		clickToolbarItem(RefineFragment.ITEM_BRUSH_STRENGTH);
		seek(R.id.refine_strength_bar, 0);
		// After the sliders are dragged to 0, both prefs must hold 0, not the default of -1.
		assertEquals(0, PrefWrapper.get("key_refine_brush_size", -1));
		assertEquals(0, PrefWrapper.get("key_refine_brush_strength", -1));

		// Erase a line across the layer; the magnifier follows the finger while it paints.
		clickToolbarItem(RefineFragment.ITEM_ERASE);
		PointF[] erase = stroke(.2f, .8f, .5f);
		long down = SystemClock.uptimeMillis();
		touch(down, 0, MotionEvent.ACTION_DOWN, erase[0]);
		for (int i = 1; i < erase.length; i++) {
			touch(down, i, MotionEvent.ACTION_MOVE, erase[i]);
		}
		// Checked before ACTION_UP, because the magnifier hides once the finger lifts.
		assertEquals(View.VISIBLE, topView(R.id.refine_magnifier).getVisibility());
		touch(down, erase.length, MotionEvent.ACTION_UP, erase[erase.length - 1]);
		idle();
		assertEquals(View.INVISIBLE, topView(R.id.refine_magnifier).getVisibility());
		// At strength 0 the brush is hard: no pixel of the mask (saved as grey) is left half erased.
		Bitmap mask = CutSteps.pixels(((EditorFragment) top()).getWorkCanvas().layerAtIndex(0).alphaMask());
		for (int y = 0; y < mask.getHeight(); y++) {
			for (int x = 0; x < mask.getWidth(); x++) {
				// The mask is saved as gray, so the red channel holds the alpha.
				int a = Color.red(mask.getPixel(x, y));
				assertTrue("hard edge " + a, a == 0 || a == 255);
			}
		}
		// Fill its middle back.
		clickToolbarItem(RefineFragment.ITEM_FILL);
		// Refills .4 to .6, leaving .2 to .4 and .6 to .8 erased.
		drag(stroke(.4f, .6f, .5f));
		// Smooth softens the stroke's edges on the filter thread.
		Canvas work = ((EditorFragment) top()).getWorkCanvas();
		// Snapshot taken before Smooth, so that any change proves it ran.
		Bitmap sharp = Renderer.exportBitmap(work);
		clickToolbarItem(RefineFragment.ITEM_SMOOTH);
		assertTrue("smoothed", waitFor(() -> !Renderer.exportBitmap(work).sameAs(sharp), 20000));

		clickTop(R.id.tool_apply);
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 20000));
		Canvas done = app().getCanvas();
		// The blue layer's red is 0 and the white photo's is 255: .3 is erased, .5 is filled back,
		// and .1 was never touched.
		assertTrue("erased: the white photo shows through", red(done, .3f, .5f) > 120);
		assertTrue("filled back", red(done, .5f, .5f) < 15);
		assertTrue("outside the stroke", red(done, .1f, .5f) < 15);
	}

	/** Red of the exported canvas under this point of the layer (the photo's bitmap spans its quad). */
	int red(Canvas canvas, float u, float v) {
		return Color.red(pixel(Renderer.exportBitmap(canvas), canvas, on(u, v)));
	}

	static int pixel(Bitmap b, Canvas canvas, PointF p) {
		RectF bg = canvas.layer().boundingRect();
		// The export spans the background's quad, so screen points are scaled by its rect into
		// bitmap pixels.
		return b.getPixel((int) ((p.x - bg.left) / bg.width() * b.getWidth()), (int) ((p.y - bg.top) / bg.height() * b.getHeight()));
	}
}

