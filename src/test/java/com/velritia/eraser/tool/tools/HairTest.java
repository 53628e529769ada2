package com.velritia.eraser.tool.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;
import com.velritia.eraser.tool.utils.TopToolbar;

import java.io.File;

import org.junit.Test;

public class HairTest extends CutSteps {
	/**
	 * Where a cutout pixel shows in the hair tools. They show the cutout alone, fitted into the
	 * window's frame; Robolectric gives no window, so it stays at its pixel size in the corner.
	 */
	static PointF inTool(float x, float y) {
		// Identity, because without a window no fitting scale or offset is applied.
		return new PointF(x, y);
	}

	/** A stroke from a corner of the cutout towards its middle, over the disc's soft fringe. */
	static PointF[] overCorner(int cx, int cy) {
		PointF[] pts = new PointF[11];
		for (int i = 0; i < pts.length; i++) {
			// t runs from 0.98 down to 0.58 in steps of 0.04, so the stroke starts 98% of the way
			// from the centre to the corner and ends at 58%.
			float t = 0.98f - 0.4f * i / 10f;
			pts[i] = inTool(R_DISC + (cx - R_DISC) * t, R_DISC + (cy - R_DISC) * t);
		}
		return pts;
	}

	/** Cut the disc out (pro), open Hair, paint over the top-left fringe, Next: correction opens at 100. */
	void selectHair() throws Exception {
		outlineAndCut();
		buyPro();
		applyCut();
		clickToolbarItem(2);
		assertTrue(top() instanceof HairSelectFragment);
		// Only the top-left fringe is painted here; the bottom-right is never stroked, which the
		// last check of the Apply test relies on.
		drag(overCorner(0, 0));
		clickTop(R.id.tool_next);
		assertTrue("hair engine reaches 100 and opens correction", waitFor(() -> top() instanceof HairCorrectFragment, 60000));
	}

	/** Hair opens on the cutout when the background, or text over a later photo layer, is active (the user's tap or new text). */
	@Test
	public void hairOpensOnTheCutoutNotOnAnotherLayer() throws Exception {
		grantStorage();
		mediaPhoto(picture(new File(app().getCacheDir(), "small.png"), 40, 30, Color.RED));
		outlineAndCut();
		buyPro();
		applyCut();
		addLayerFromGallery();
		drag(at(5, 5));
		// The tap at (5, 5) selects the background, which reads as -1.
		assertEquals(-1, app().getCanvas().activeIndex());
		clickToolbarItem(2);
		assertTrue(top() instanceof HairSelectFragment);
		// Opening Hair moves the selection to the cutout at index 0.
		assertEquals(0, app().getCanvas().activeIndex());

		Toolbar bar = ((TopToolbar) topView(R.id.top_toolbar)).getToolbar();
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof ImageButton) {
				bar.getChildAt(i).performClick();
			}
		}
		idle();
		clickToolbarItem(3);
		assertTrue(waitFor(() -> top() instanceof TextEnterFragment, 5000));
		((EditText) topView(R.id.text_enter_edit_txt)).setText("Hi");
		clickTop(R.id.tool_done);
		clickTop(R.id.tool_apply);
		// Three layers: the cutout, the gallery photo and the new text.
		assertTrue(waitFor(() -> top() instanceof HomeFragment && app().getCanvas().layersCount() == 3, 10000));
		assertEquals(2, app().getCanvas().activeIndex());
		clickToolbarItem(2);
		assertTrue(top() instanceof HairSelectFragment);
		assertEquals(0, app().getCanvas().activeIndex());
	}

	/** Redo goes forward again to the finished result, but not after new strokes. */
	@Test
	public void hairSelectGoesForwardToCorrectionUntilTheStrokesChange() throws Exception {
		selectHair();
		history(R.id.btn_history_undo);
		assertTrue(top() instanceof HairSelectFragment);
		history(R.id.btn_history_redo);
		assertTrue(top() instanceof HairCorrectFragment);
		history(R.id.btn_history_undo);
		drag(overCorner(2 * R_DISC, 0));
		View redo = topView(R.id.btn_history_redo);
		// New strokes drop the stored result, so redo must no longer be clickable.
		assertFalse(redo.isClickable());
		redo.performClick();
		idle();
		assertTrue(top() instanceof HairSelectFragment);
	}

	/** A brush stroke reruns the engine, undo and redo step through it; Apply gives the cutout soft hair edges. */
	@Test
	public void hairCorrectionBrushesUndoesAndApplies() throws Exception {
		selectHair();
		View redo = topView(R.id.btn_history_redo);
		drag(overCorner(0, 2 * R_DISC));
		// The overlay hides once the engine's rerun after the stroke has finished.
		assertTrue(waitFor(() -> topView(R.id.fragment_overlay).getVisibility() != View.VISIBLE, 30000));
		assertFalse(redo.isClickable());
		history(R.id.btn_history_undo);
		assertTrue(redo.isClickable());
		history(R.id.btn_history_redo);
		assertFalse(redo.isClickable());
		clickTop(R.id.tool_apply);
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 30000));

		Bitmap hair = pixels(app().getCanvas().layerAtIndex(0).image());
		assertEquals(Color.rgb(20, 40, 160), hair.getPixel(R_DISC, R_DISC));
		// 55 / sqrt(2) is about 38.9, so this is a point on the diagonal about 55 pixels from the
		// centre, inside the soft fringe.
		int fringe = (int) (R_DISC - 55 / Math.sqrt(2));
		// The top-left point was painted in selectHair and the bottom-left point by the stroke
		// above.
		for (int[] p : new int[][]{{fringe, fringe}, {fringe, 2 * R_DISC - 1 - fringe}}) {
			int a = Color.alpha(hair.getPixel(p[0], p[1]));
			assertTrue("soft edge " + a, a > 10 && a < 200);
		}
		// The bottom-right corner was never painted, so it must stay fully clear.
		int a = Color.alpha(hair.getPixel(2 * R_DISC - 1 - fringe, 2 * R_DISC - 1 - fringe));
		assertEquals("no strokes, no hair", 0, a);
	}
}
