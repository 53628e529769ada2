package com.velritia.eraser.tool.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

import us.quasatro.canvas.BlendMode;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.Quad;

public class TransformToolsTest extends AppTest {
	/**
	 * Positions of the Home tools in the toolbar.
	 */
	static final int PERSPECTIVE = 13, SHADOW = 12, CLONE = 11, CROP = 10, BLEND = 9, GREEN = Color.rgb(40, 160, 60);

	/** Home with a shared green 300x200 photo; with a layer, a red picture added from the gallery over it. */
	void home(boolean withLayer) throws IOException {
		File photo = picture(new File(app().getFilesDir(), "photo.png"), 300, 200, GREEN);
		if (withLayer) {
			homeWithLayer(photo, picture(new File(app().getFilesDir(), "layer.png"), 120, 80, Color.RED));
		} else {
			startWithPhoto(photo);
		}
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 10000));
	}

	/** Opens a Home tool by its toolbar position. */
	void open(int position, Class<?> tool) {
		clickToolbarItem(position);
		assertTrue(waitFor(() -> tool.isInstance(top()), 5000));
	}

	void apply() {
		clickTop(R.id.tool_apply);
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 10000));
	}

	/** A horizontal one-finger drag across the middle of the canvas, in small steps at a finger's pace. */
	void swipe(float dx) {
		// Swipes start at the centre of the canvas frame and go right for positive dx.
		RectF f = activity.getCanvasFrame();
		PointF[] pts = new PointF[11];
		for (int i = 0; i < pts.length; i++) {
			pts[i] = new PointF(f.centerX() + dx * i / 10f, f.centerY());
		}
		slowDrag(pts);
	}

	ImageLayer layer() {
		return app().getCanvas().layerAtIndex(0);
	}

	/** Rotating the layer about the vertical axis leaves it a trapezoid: its left and right edges differ. */
	@Test
	public void perspectiveTurnsTheLayerIntoATrapezoid() throws IOException {
		home(true);
		Quad q = layer().quad();
		// Before the tool runs, the left and right edges are equally tall to within half a pixel.
		assertEquals(q.tl().y - q.ll().y, q.tr().y - q.lr().y, 0.5f);
		open(PERSPECTIVE, PerspectiveFragment.class);
		swipe(200);
		apply();
		q = layer().quad();
		assertTrue(Math.abs(Math.abs(q.tl().y - q.ll().y) - Math.abs(q.tr().y - q.lr().y)) > 2);
	}

	/** Perspective on a layer and its clone (pro): Reset on the clone, a tap on the layer, Rotate V dragged there, a tap back on the clone, whose Rotate V reads 0. */
	@Test
	public void perspectiveGoesBackToALayerWhoseValuesWereReset() throws Exception {
		home(true);
		// Without pro, Clone shows the subscription offer instead of cloning.
		clickToolbarItem(CLONE);
		click(R.id.become_pro_monthly);
		// The billing stub hands this purchase to the listener of the last client built; nothing
		// goes through a store.
		BillingClient.deliverTestPurchase(new Purchase("{\"productId\":\"com.velritia.eraser.tool.monthly\",\"purchaseToken\":\"t-1\"}"));
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 5000));
		// Now pro, so Clone adds the clone at index 1.
		clickToolbarItem(CLONE);
		open(PERSPECTIVE, PerspectiveFragment.class);
		PerspectiveFragment tool = (PerspectiveFragment) top();
		RectF under = tool.getWorkCanvas().layerAtIndex(0).boundingRect(), clone = tool.getWorkCanvas().layerAtIndex(1).boundingRect();
		clickToolbarItem(0);
		// A tap near the left edge of the bottom layer selects it rather than the clone.
		drag(new PointF(under.left + 5, under.centerY()));
		assertEquals(0, tool.getWorkCanvas().activeIndex());
		clickToolbarItem(2);
		swipe(100);
		assertTrue(tool.getSliderValue() > 0);
		drag(new PointF(clone.right - 5, clone.centerY()));
		assertEquals(1, tool.getWorkCanvas().activeIndex());
		// Going back to the reset clone must show its own value of 0, not the slider left over
		// from the other layer.
		assertEquals(0, tool.getSliderValue());
	}

	/** Drag the shadow's handles, then Opacity and Blur drags: the layer keeps the moved shadow and new values. */
	@Test
	public void shadowMovesAndTakesOpacityAndBlur() throws IOException {
		home(true);
		open(SHADOW, ShadowFragment.class);
		RectF l0 = ((ShadowFragment) top()).getWorkCanvas().layerAtIndex(0).boundingRect();
		// Dragging from the layer's centre by (60, 30) moves the shadow.
		drag(new PointF(l0.centerX(), l0.centerY()), new PointF(l0.centerX() + 20, l0.centerY() + 10),
				new PointF(l0.centerX() + 60, l0.centerY() + 30));
		clickToolbarItem(1);
		// A left swipe lowers opacity below 0.5; the right swipe after it raises blur.
		swipe(-150);
		clickToolbarItem(2);
		swipe(150);
		apply();
		ImageLayer l = layer();
		assertTrue(l.hasShadow());
		assertTrue(l.shadowAlpha() < 0.5f);
		assertTrue(l.shadowBlur() > 0.25f);
		RectF s = l.shadowQuad().boundingRect(), r = l.boundingRect();
		// The width is the same to within 1 pixel, so the shadow was moved, not scaled.
		assertEquals(r.width(), s.width(), 1);
		assertTrue(s.centerX() > r.centerX() + 10 && s.centerY() > r.centerY() + 5);
		// Halfway between the layer's and the shadow's bottom-right corners lies outside the layer
		// but under the shadow.
		int shade = canvasPixel((r.right + s.right) / 2, (r.bottom + s.bottom) / 2);
		assertTrue("shadow darkens the photo beside the layer", Color.green(shade) < Color.green(GREEN) - 10);
	}

	/** Crop to 1:1 and Apply: the background becomes a square cut of the photo. */
	@Test
	public void cropToSquareCutsTheBackground() throws IOException {
		home(false);
		open(CROP, CropFragment.class);
		clickToolbarItem(4);
		// Gives the crop frame time to settle on 1:1 before Apply.
		frames(20);
		apply();
		int w = app().getCanvas().layer().image().width(), h = app().getCanvas().layer().image().height();
		// Square to within 2 pixels, and narrower than the 300-pixel photo, since the cut fits
		// within its height of 200.
		assertEquals(w, h, 2);
		assertTrue(w < 300);
	}

	/** Pick Multiply and drag opacity down: the layer has that mode and alpha, and the canvas shows it; undo takes both back. */
	@Test
	public void blendSetsModeAndOpacity() throws IOException {
		home(true);
		RectF r = layer().boundingRect();
		// Before blending, the layer's centre is pure red.
		assertEquals(255, Color.red(canvasPixel(r.centerX(), r.centerY())));
		open(BLEND, BlendFragment.class);
		clickToolbarItem(3);
		swipe(-200);
		apply();
		assertEquals(BlendMode.multiply, layer().blend());
		assertTrue(layer().alpha() < 0.9f);
		int c = canvasPixel(r.centerX(), r.centerY());
		// Multiplying red by green gives a green of 0, so a green above 20 needs the lowered
		// opacity to let the photo through.
		assertTrue("red multiplied with the green photo, and the photo shows through", Color.red(c) < 120 && Color.green(c) > 20);

		// A single undo must reverse both the mode and the opacity set in one Apply.
		clickTop(R.id.btn_history_undo);
		assertEquals("undo takes the mode back with the opacity", BlendMode.normal, layer().blend());
		assertEquals(1f, layer().alpha(), 0.001f);
	}
}
