/*
 * Robolectric test that walks one layer through the double-exposure tool's Color, Blend and Refine
 * sub-tools and checks that Apply carries all three onto the app canvas. touch builds raw
 * MotionEvents and dispatches them to the top fragment's overlay, which lets the Refine stroke add
 * and lift a second finger mid-stroke. Each sub-tool is opened from the Double exposure toolbar
 * and closed with Done or Apply before the next one opens. The final Apply returns to Home, where
 * the blend mode, the background mask color and the pixels are read.
 */
package com.velritia.eraser.tool.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.general.HomeFragment;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

import us.quasatro.canvas.BlendMode;
import us.quasatro.canvas.Canvas;

public class DoubleExposureTest extends AppTest {
	static final int GREEN = Color.rgb(40, 160, 60);

	void open(int position, Class<?> tool) {
		clickToolbarItem(position);
		// Waits up to five seconds; the simple class name labels the assertion when the wait
		// fails.
		assertTrue(tool.getSimpleName(), waitFor(() -> tool.isInstance(top()), 5000));
	}

	/** One touch event on the top fragment's overlay; two pointers when second is not null. */
	void touch(long down, int action, PointF first, PointF second) {
		// Pointer ids 0 and 1 follow array order, so first is always pointer 0.
		int n = second == null ? 1 : 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? first.x : second.x;
			coords[i].y = i == 0 ? first.y : second.y;
		}
		// All events of one gesture share the down time, while the event time is now; x and y
		// precision are 1, and metastate, button state, device, edge flags, source and flags are
		// 0.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		View overlay = topView(R.id.canvas_overlay);
		overlay.dispatchTouchEvent(e);
		// The event goes back to the pool after dispatch, and idle lets the app handle the touch
		// before the next event.
		e.recycle();
		idle();
	}

	/** Color preset and opacity, Screen blend, a Refine stroke; Apply puts all on the canvas. */
	@Test
	public void colourBlendAndRefineReachTheCanvasOnApply() throws IOException {
		homeWithLayer(picture(new File(app().getFilesDir(), "photo.png"), 300, 200, GREEN),
				picture(new File(app().getFilesDir(), "layer.png"), 120, 80, Color.RED));
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 10000));
		open(8, DoubleExposureFragment.class);
		// Tapping Refine before a blend mode is set must leave Double exposure on top.
		clickToolbarItem(2);
		assertTrue("Refine needs a blend mode first", top() instanceof DoubleExposureFragment);

		open(0, DoubleExpColorFragment.class);
		// Toolbar item 2 in Color, then a slow swipe of 10 steps of 20 pixels, 200 in all, right
		// from the frame centre; the final asserts expect mask red 200/255 and alpha above one
		// half.
		clickToolbarItem(2);
		RectF f = activity.getCanvasFrame();
		PointF[] swipe = new PointF[11];
		for (int i = 0; i < swipe.length; i++) {
			swipe[i] = new PointF(f.centerX() + 20 * i, f.centerY());
		}
		slowDrag(swipe);
		clickTop(R.id.tool_done);
		assertTrue(waitFor(() -> top() instanceof DoubleExposureFragment, 5000));

		open(1, DoubleExpBlendFragment.class);
		// The item is picked by BlendMode's ordinal, so Blend's toolbar is expected to list modes
		// in declaration order.
		clickToolbarItem(BlendMode.screen.ordinal());
		clickTop(R.id.tool_apply);
		assertTrue(waitFor(() -> top() instanceof DoubleExposureFragment, 5000));

		open(2, DoubleExpRefineFragment.class);
		// Layer 0's bounds in the work canvas give the stroke's screen coordinates.
		RectF r = ((EditorFragment) top()).getWorkCanvas().layerAtIndex(0).boundingRect();
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, new PointF(r.left + 10, r.centerY()), null);
		for (int i = 1; i <= 10; i++) {
			touch(down, MotionEvent.ACTION_MOVE, new PointF(r.left + 10 + (r.width() - 20) * i / 10f, r.centerY()), null);
		}
		PointF end = new PointF(r.right - 10, r.centerY());
		// A second finger goes down near the layer's top and lifts before the first finger ends;
		// the pointer index 1 is shifted into the action's index bits.
		touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), end, new PointF(r.centerX(), r.top + 5));
		touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), end, new PointF(r.centerX(), r.top + 5));
		touch(down, MotionEvent.ACTION_UP, end, null);
		clickTop(R.id.btn_history_undo);
		// After one undo the button is no longer clickable, so the whole stroke, second finger
		// included, was a single history step.
		assertFalse("one undo takes back the whole stroke", topView(R.id.btn_history_undo).isClickable());
		// Redo brings the stroke back so it reaches the canvas.
		clickTop(R.id.btn_history_redo);
		clickTop(R.id.tool_done);
		assertTrue(waitFor(() -> top() instanceof DoubleExposureFragment, 5000));

		clickTop(R.id.tool_apply);
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 10000));
		Canvas c = app().getCanvas();
		assertEquals(BlendMode.screen, c.layerAtIndex(0).blend());
		us.quasatro.eagle.Color mask = c.getBackgroundMaskColor();
		assertEquals(200f / 255f, mask.getR(), 0.01f);
		assertTrue(mask.getA() > 0.5f);
		// The stroke ran along the layer's vertical centre, while the point 5 pixels above its
		// bottom was never touched and serves as the reference.
		int stroke = canvasPixel(r.centerX(), r.centerY()), kept = canvasPixel(r.centerX(), r.bottom - 5);
		assertTrue("the refined stroke takes the layer off the photo", Color.red(stroke) < Color.red(kept) - 30);
	}
}
