/*
 * Tests of the text tool, run through the app's own screens. The first test types a word, picks a
 * font, a colour square and right alignment. It then checks the arguments bundle that TextFragment
 * carries, applies, and counts near-black pixels on the exported canvas. The second test reads the
 * overlay's wrapped rows through reflection and checks that joining them gives back the typed
 * word. Both tests start from the same 300x200 green photo, and count is their shared pixel
 * measure.
 */
package com.velritia.eraser.tool.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;
import com.velritia.eraser.tool.overlays.TextOverlay;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.LayerType;
import us.quasatro.canvas.Renderer;

public class TextTest extends AppTest {
	/** Pixels of the exported canvas within 40 of this colour on every channel. */
	static int count(Bitmap b, int color) {
		// Counts by brute force over every pixel, so its cost grows with the bitmap's area.
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int p = b.getPixel(x, y);
				// The test is strictly under 40 on each channel. Against the green photo (40, 160,
				// 60), black differs by exactly 40 in red and 160 in green, so no photo pixel
				// counts as black.
				if (Math.abs(Color.red(p) - Color.red(color)) < 40 && Math.abs(Color.green(p) - Color.green(color)) < 40
						&& Math.abs(Color.blue(p) - Color.blue(color)) < 40) {
					n++;
				}
			}
		}
		return n;
	}

	/** Type a word, pick a font, black, right alignment, Apply: a text layer with black letters. */
	@Test
	public void typedTextWithFontColourAndAlignmentBecomesATextLayer() throws IOException {
		startWithPhoto(picture(new File(app().getFilesDir(), "text.png"), 300, 200, Color.rgb(40, 160, 60)));
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 10000));
		// Sets the baseline: with no text yet, nothing on the green photo is near black.
		assertEquals(0, count(Renderer.exportBitmap(app().getCanvas()), Color.BLACK));

		clickToolbarItem(3);
		assertTrue(waitFor(() -> top() instanceof TextEnterFragment, 5000));
		((EditText) topView(R.id.text_enter_edit_txt)).setText("Hello");
		clickTop(R.id.tool_done);
		assertTrue(top() instanceof TextFragment);

		clickToolbarItem(0);
		assertTrue(waitFor(() -> top() instanceof TextFontFragment, 5000));
		// Font position 5 is the value read back as KEY_FONT_INDEX below.
		clickToolbarItem(5);
		clickTop(R.id.tool_done);
		clickToolbarItem(1);
		assertTrue(waitFor(() -> top() instanceof TextColorFragment, 5000));
		((ViewGroup) topView(R.id.top_colored_squares)).getChildAt(0).performClick();
		clickTop(R.id.tool_done);
		clickToolbarItem(2);
		assertTrue(waitFor(() -> top() instanceof TextAlignFragment, 5000));
		clickToolbarItem(TextOverlay.ALIGNMENT_ID_RIGHT);
		clickTop(R.id.tool_done);
		assertTrue(top() instanceof TextFragment);
		// The bundle holds the choices the font, colour and align screens made, so they are
		// checked before Apply renders them.
		Bundle params = ((TextFragment) top()).getArgumentsBundle();
		assertEquals(5, params.getInt(TextOverlay.KEY_FONT_INDEX));
		assertEquals(TextOverlay.ALIGNMENT_ID_RIGHT, params.getInt(TextOverlay.KEY_TOOLBAR_INDEX_ALIGN));
		assertEquals("Hello", params.getString(TextOverlay.KEY_ENTERED_TEXT));

		clickTop(R.id.tool_apply);
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 10000));
		Canvas canvas = app().getCanvas();
		// Only the text is counted as a layer, so it sits at index 0 and the photo does not add to
		// layersCount.
		assertEquals(1, canvas.layersCount());
		assertEquals(LayerType.text, canvas.layerAtIndex(0).getType());
		// More than 20 matching pixels shows letters drawn in black, not just a stray pixel.
		assertTrue("black letters on the green photo", count(Renderer.exportBitmap(canvas), Color.BLACK) > 20);
	}

	/** A word wider than the photo wraps onto rows that together hold the whole word. */
	@Test
	public void longWordWrapsWithoutLosingItsTail() throws Exception {
		startWithPhoto(picture(new File(app().getFilesDir(), "text.png"), 300, 200, Color.rgb(40, 160, 60)));
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 10000));
		clickToolbarItem(3);
		assertTrue(waitFor(() -> top() instanceof TextEnterFragment, 5000));
		// Eighty letters with no space, far wider than the 300-pixel photo, so the word can only
		// fit by breaking inside itself.
		String word = "Supercalifragilistic".repeat(4);
		((EditText) topView(R.id.text_enter_edit_txt)).setText(word);
		clickTop(R.id.tool_done);
		// Both fields are private, so reflection reaches the rows the overlay lays out.
		java.lang.reflect.Field overlay = TextFragment.class.getDeclaredField("textOverlay"), rows = TextOverlay.class.getDeclaredField("normalText");
		overlay.setAccessible(true);
		rows.setAccessible(true);
		java.util.List<?> shown = (java.util.List<?>) rows.get(overlay.get(top()));
		assertTrue(shown.size() > 1);
		// Each row is a list of strings, joined and trimmed and then chained in order. Equality
		// with the word shows that no letter was dropped or repeated at a break.
		assertEquals(word, shown.stream().map(row -> String.join("", (java.util.List<String>) row).trim()).reduce("", String::concat));
	}
}
