/*
 * Checks how the main activity starts. A first run with nothing shared opens the picker and
 * creates the sessions and pictures folders. An image sent with ACTION_SEND, or later opened with
 * ACTION_VIEW through newIntent, becomes Home's background. A session left when the activity is
 * destroyed is saved under temp_session and reopened by the next start. assertHomeWith renders the
 * canvas and compares its size and centre pixel.
 */
package com.velritia.eraser.tool.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.picker.ImagePickerFragment;

import java.io.File;

import org.junit.Test;

import us.quasatro.canvas.Renderer;

public class StartUpTest extends AppTest {
	private Uri photo(String name, int width, int height, int color) throws Exception {
		return mediaPhoto(picture(new File(app().getCacheDir(), name), width, height, color));
	}

	private Intent send(Uri photo) {
		return new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photo);
	}

	/** Home shows a canvas whose background is this picture. */
	private void assertHomeWith(int width, int height, int color) {
		assertTrue(waitFor(() -> top() instanceof HomeFragment && app().getCanvas().isValid(), 30000));
		assertEquals(View.VISIBLE, view(R.id.drawer_main).getVisibility());
		Bitmap shown = Renderer.exportBitmap(app().getCanvas());
		assertEquals(width + "x" + height, shown.getWidth() + "x" + shown.getHeight());
		// Samples the centre pixel, for example (60, 40) for a 120x80 photo.
		assertEquals(color, shown.getPixel(width / 2, height / 2));
	}

	@Test
	public void firstRunPassesTheUnpaidBillingStepToThePicker() {
		start();
		assertTrue(top() instanceof ImagePickerFragment);
		assertTrue(waitFor(() -> view(R.id.drawer_main).getVisibility() == View.VISIBLE, 5000));
		assertTrue(new File(app().getFilesDir(), "sessions").isDirectory());
		assertTrue(new File(app().getFilesDir(), app().getString(R.string.pix_dir_name)).isDirectory());
	}

	@Test
	public void sharedImagesOpenInHome() throws Exception {
		start(send(photo("shared.png", 120, 80, Color.RED)));
		assertHomeWith(120, 80, Color.RED);

		File viewed = picture(new File(app().getExternalFilesDir(null), "viewed.png"), 60, 90, Color.BLUE);
		controller.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(viewed), "image/png"));
		// Waits for the 60 px wide picture, because the canvas was already valid with the 120 px
		// one and validity alone would pass too early.
		assertTrue(waitFor(() -> app().getCanvas().isValid() && app().getCanvas().layer().image().width() == 60, 30000));
		assertHomeWith(60, 90, Color.BLUE);
	}

	@Test
	public void pausedSessionIsSavedAndTheNextStartReopensIt() throws Exception {
		start(send(photo("kept.png", 100, 70, Color.GREEN)));
		assertHomeWith(100, 70, Color.GREEN);
		// Tearing down the activity leads to the save, which the next lines poll for because it
		// completes asynchronously.
		controller.pause().stop().destroy();
		File saved = new File(app().getFilesDir(), "sessions/temp_session/structure.json");
		assertTrue(waitFor(saved::isFile, 30000));

		// A fresh start with no intent must open Home on the saved session.
		start();
		assertHomeWith(100, 70, Color.GREEN);
	}
}
