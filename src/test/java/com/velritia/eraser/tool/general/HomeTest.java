/*
 * Drives Home's canvas with synthetic touch events and toolbar clicks, then checks layer geometry,
 * selection, history and session reset. touch builds a multi-pointer MotionEvent that shares the
 * gesture's down time in downAt and sends it to the canvas overlay. It then sleeps and advances
 * the main looper by the same delay, so wall-clock timing and looper-posted work both see the time
 * pass. tap and pan build fixed sequences from touch. Each test starts from homeWithRedLayer's
 * 300x200 photo with a 60x40 red layer, and pro-only actions are unlocked by delivering a test
 * purchase.
 */
package com.velritia.eraser.tool.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.billing.BecomePro;
import com.velritia.eraser.tool.picker.ImagePickerFragment;
import com.velritia.eraser.tool.utils.Bridge;
import com.velritia.eraser.tool.utils.PrefWrapper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Quad;

public class HomeTest extends AppTest {
	/**
	 * Down time of the current gesture, set on ACTION_DOWN and reused by every later event until
	 * the next down, so the events read as one gesture.
	 */
	private long downAt;

	private Canvas canvas() {
		return app().getCanvas();
	}

	private RectF rect(int index) {
		// Index -1 stands for the background photo, the same value activeIndex reports when the
		// background is selected; any other index is a layer.
		return index == -1 ? canvas().layer().boundingRect() : canvas().layerAtIndex(index).boundingRect();
	}

	/** One touch event with these fingers on Home's canvas overlay, then this much time passes (UIInteraction times pans by the wall clock). */
	private void touch(int action, long thenMs, PointF... fingers) {
		long now = SystemClock.uptimeMillis();
		downAt = action == MotionEvent.ACTION_DOWN ? now : downAt;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
		// Pointer ids follow argument order, so the finger passed at position i keeps id i across
		// all events of a gesture.
		for (int i = 0; i < fingers.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = fingers[i].x;
			coords[i].y = fingers[i].y;
		}
		MotionEvent e = MotionEvent.obtain(downAt, now, action, fingers.length, props, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		topView(R.id.canvas_overlay).dispatchTouchEvent(e);
		e.recycle();
		try {
			// The real sleep lets wall-clock timing see the delay; idleFor then runs the looper
			// tasks due within the same span.
			Thread.sleep(thenMs);
		} catch (InterruptedException ex) {
			throw new AssertionError(ex);
		}
		shadowOf(Looper.getMainLooper()).idleFor(thenMs, TimeUnit.MILLISECONDS);
	}

	private void tap(PointF p) {
		touch(MotionEvent.ACTION_DOWN, 0, p);
		touch(MotionEvent.ACTION_UP, 0, p);
		idle();
	}

	private void pan(PointF from, float dx, float dy) {
		// A move at the start point, then one offset by dx, dy, then a lift there; the layer is
		// expected to shift by exactly dx, dy.
		touch(MotionEvent.ACTION_DOWN, 20, from);
		touch(MotionEvent.ACTION_MOVE, 20, from);
		touch(MotionEvent.ACTION_MOVE, 200, new PointF(from.x + dx, from.y + dy));
		touch(MotionEvent.ACTION_UP, 0, new PointF(from.x + dx, from.y + dy));
		idle();
	}

	private String toast() {
		// Reads the latest toast's text from its R.id.text view, so it only works with toasts
		// whose layout holds that id.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	private static PointF center(RectF r) {
		return new PointF(r.centerX(), r.centerY());
	}

	private static void assertRect(RectF expected, RectF actual) {
		// Half a pixel of slack absorbs float rounding from the canvas transforms.
		assertEquals(expected.left, actual.left, 0.5f);
		assertEquals(expected.top, actual.top, 0.5f);
		assertEquals(expected.right, actual.right, 0.5f);
		assertEquals(expected.bottom, actual.bottom, 0.5f);
	}

	/** A shared-in 300x200 photo with a 60x40 red picture added from the gallery as its layer. */
	private void homeWithRedLayer() throws IOException {
		homeWithLayer(picture(new java.io.File(app().getFilesDir(), "photo.png"), 300, 200, Color.WHITE),
				picture(new java.io.File(app().getFilesDir(), "red.png"), 60, 40, Color.RED));
	}

	@Test
	public void aTapSelectsTheLayerUnderTheFingerOrTheBackground() throws IOException {
		homeWithRedLayer();
		RectF layer = rect(0), photo = rect(-1);
		// A quick swipe across the photo is no tap: the layer stays selected.
		assertEquals(0, canvas().activeIndex());
		// drag, from AppTest, crosses 60 px through three points; unlike a tap it must leave the
		// selection unchanged.
		drag(new PointF(photo.left + 5, photo.top + 5), new PointF(photo.left + 35, photo.top + 5), new PointF(photo.left + 65, photo.top + 5));
		assertEquals(0, canvas().activeIndex());
		// By the assertions, a tap at the same corner hits no layer, so the background (-1) is
		// selected and its name is toasted.
		tap(new PointF(photo.left + 5, photo.top + 5));
		assertEquals(-1, canvas().activeIndex());
		assertEquals(app().getString(R.string.Background), toast());
		tap(center(layer));
		assertEquals(0, canvas().activeIndex());
		assertEquals(app().getString(R.string.Foreground), toast());
	}

	@Test
	public void gesturesMoveZoomAndTurnOnlyTheActiveLayerAndUndoRedoStepThem() throws IOException {
		homeWithRedLayer();
		RectF start = rect(0), photo = rect(-1);
		pan(center(start), 30, 20);
		RectF moved = new RectF(start);
		// Expected box: the start rectangle shifted by the pan, 30 px right and 20 px down.
		moved.offset(30, 20);
		assertRect(moved, rect(0));
		assertRect(photo, rect(-1));
		assertEquals("undo is offered after the gesture", View.VISIBLE, topView(R.id.btn_history_undo).getVisibility());

		// Two fingers 80 px apart across the layer's centre turn a quarter and spread to 160 px.
		PointF c = center(moved);
		Quad before = canvas().layerAtIndex(0).quad();
		touch(MotionEvent.ACTION_DOWN, 20, new PointF(c.x - 40, c.y));
		// Pointer index 1 goes down; the index is packed into the action's upper bits with
		// ACTION_POINTER_INDEX_SHIFT.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20,
				new PointF(c.x - 40, c.y), new PointF(c.x + 40, c.y));
		touch(MotionEvent.ACTION_MOVE, 20, new PointF(c.x - 40, c.y), new PointF(c.x + 40, c.y));
		// The fingers go from horizontal, 80 px apart, to vertical, 160 px apart: a quarter turn
		// and a scale of 2.
		touch(MotionEvent.ACTION_MOVE, 20, new PointF(c.x, c.y - 80), new PointF(c.x, c.y + 80));
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20,
				new PointF(c.x, c.y - 80), new PointF(c.x, c.y + 80));
		touch(MotionEvent.ACTION_UP, 0, new PointF(c.x, c.y - 80));
		idle();
		Quad after = canvas().layerAtIndex(0).quad();
		// w is the x span of the layer's top edge before the gesture. After a quarter turn that
		// edge is vertical, so its x span is about 0 and its y span is 2 * w; for example, w = 60
		// gives 120.
		float w = before.tr().x - before.tl().x;
		assertEquals(0, after.tr().x - after.tl().x, 0.5f);
		assertEquals(2 * w, after.tr().y - after.tl().y, 0.5f);
		assertEquals(c.x, after.center().x, 0.5f);
		assertRect(photo, rect(-1));

		// Each undo steps back one gesture, first the turn and then the pan; redo reapplies the
		// pan.
		topView(R.id.btn_history_undo).performClick();
		idle();
		assertRect(moved, rect(0));
		topView(R.id.btn_history_undo).performClick();
		idle();
		assertRect(start, rect(0));
		topView(R.id.btn_history_redo).performClick();
		idle();
		assertRect(moved, rect(0));
	}

	@Test
	public void aLongPressOnALayerOffersToDeleteIt() throws IOException {
		homeWithRedLayer();
		PointF c = center(rect(0));
		// A press the parent takes over (cancel, no lift) offers nothing.
		touch(MotionEvent.ACTION_DOWN, 0, c);
		// The cancel after 700 ms ends the press without a lift, so no remove button may appear
		// even though the press was long.
		touch(MotionEvent.ACTION_CANCEL, 700, c);
		idle();
		assertEquals(null, topView(R.id.layer_remove_button));
		// A 700 ms hold followed by a lift is the long press that shows the remove button.
		touch(MotionEvent.ACTION_DOWN, 700, c);
		touch(MotionEvent.ACTION_UP, 0, c);
		idle();
		topView(R.id.layer_remove_button).performClick();
		idle();
		assertEquals(0, canvas().layersCount());
		topView(R.id.btn_history_undo).performClick();
		idle();
		assertEquals(1, canvas().layersCount());
	}

	@Test
	public void flipsMirrorTheActiveLayer() throws IOException {
		homeWithRedLayer();
		Quad q = canvas().layerAtIndex(0).quad();
		// Toolbar positions 14 and 15 are the two flips. The horizontal one swaps left and right
		// corners, so the old top-right becomes top-left; after both, the old lower-right is
		// top-left.
		clickToolbarItem(14);
		Quad h = canvas().layerAtIndex(0).quad();
		assertEquals(q.tr(), h.tl());
		assertEquals(q.ll(), h.lr());
		clickToolbarItem(15);
		Quad hv = canvas().layerAtIndex(0).quad();
		assertEquals(q.lr(), hv.tl());
		// Undo reverts only the second flip, leaving the horizontal one in place.
		topView(R.id.btn_history_undo).performClick();
		idle();
		assertEquals(q.tr(), canvas().layerAtIndex(0).quad().tl());
	}

	@Test
	public void cloneOfAnImageLayerNeedsProAndOffsetsTheCopy() throws Exception {
		homeWithRedLayer();
		RectF layer = rect(0);
		// Position 11 clones the layer; without pro it opens BecomePro and adds nothing.
		clickToolbarItem(11);
		assertTrue(top() instanceof BecomePro);
		assertEquals(1, canvas().layersCount());

		click(R.id.become_pro_monthly);
		// Delivering the monthly purchase makes the user pro and returns to Home, where the same
		// click now clones.
		BillingClient.deliverTestPurchase(new Purchase("{\"productId\":\"com.velritia.eraser.tool.monthly\",\"purchaseToken\":\"t-1\"}"));
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 5000));
		clickToolbarItem(11);
		assertEquals(2, canvas().layersCount());
		assertEquals(1, canvas().activeIndex());
		// The copy lies 20 dp, converted to pixels, to the right of the original and becomes the
		// active layer at index 1.
		layer.offset(Bridge.dpToPixel(20f), 0);
		assertRect(layer, rect(1));
	}

	/**
	 * Clicks every ImageButton in the top toolbar, so the test assumes the new-session button is
	 * the only one there.
	 */
	private void newSessionButton() {
		Toolbar bar = ((com.velritia.eraser.tool.utils.TopToolbar) topView(R.id.top_toolbar)).getToolbar();
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof ImageButton) {
				bar.getChildAt(i).performClick();
			}
		}
		idle();
	}

	@Test
	public void newSessionAsksFirstThenOpensTheEmptyPicker() throws IOException {
		homeWithRedLayer();
		newSessionButton();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_swiping_button_cancel).performClick();
		idle();
		assertTrue(top() instanceof HomeFragment);
		assertEquals(1, canvas().layersCount());
		newSessionButton();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_swiping_button_ok).performClick();
		idle();
		assertTrue(top() instanceof ImagePickerFragment);
		// Confirming clears the canvas: it becomes invalid and holds no layers.
		assertFalse(canvas().isValid());
		assertEquals(0, canvas().layersCount());
	}

	@Test
	public void newSessionWithoutTheQuestionWhenSettingsSaySo() throws IOException {
		// With this preference off, a reset shows no session dialog and goes straight to the
		// picker.
		PrefWrapper.set("ask_on_reset_session", false);
		homeWithRedLayer();
		newSessionButton();
		assertFalse(ShadowDialog.getLatestDialog() instanceof com.velritia.eraser.tool.dialogs.SessionDialog);
		assertTrue(top() instanceof ImagePickerFragment);
		assertFalse(canvas().isValid());
	}
}
