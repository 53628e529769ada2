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
		long t0 = System.currentTimeMillis();
		boolean ok = waitFor(() -> top() instanceof HomeFragment && app().getCanvas().isValid(), 10000);
		System.out.println("DBG waited " + (System.currentTimeMillis() - t0));
		System.out.println("DBG top=" + top() + " frags=" + activity.getSupportFragmentManager().getFragments());
		assertTrue(ok);
		assertEquals(View.VISIBLE, view(R.id.drawer_main).getVisibility());
		Bitmap shown = Renderer.exportBitmap(app().getCanvas());
		assertEquals(width + "x" + height, shown.getWidth() + "x" + shown.getHeight());
		assertEquals(color, shown.getPixel(width / 2, height / 2));
	}

	@org.junit.Before
	public void log() { org.robolectric.shadows.ShadowLog.stream = System.out; }

	@Test
	public void dbg() throws Exception {
		Uri u = photo("shared.png", 120, 80, Color.RED);
		android.database.Cursor c = app().getContentResolver().query(u, new String[] { android.provider.MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		System.out.println("DBG uri=" + u + " data=" + c.getString(0) + " exists=" + new File(c.getString(0)).length());
		final Object[] r = new Object[1];
		com.velritia.eraser.tool.utils.Cashier.load(u.toString(), null, 2048, im -> r[0] = im == null ? "null" : im.width() + "x" + im.height());
		waitFor(() -> r[0] != null, 10000);
		System.out.println("DBG image=" + r[0]);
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
		assertTrue(waitFor(() -> app().getCanvas().isValid() && app().getCanvas().layer().image().width() == 60, 10000));
		assertHomeWith(60, 90, Color.BLUE);
	}

	@Test
	public void pausedSessionIsSavedAndTheNextStartReopensIt() throws Exception {
		start(send(photo("kept.png", 100, 70, Color.GREEN)));
		assertHomeWith(100, 70, Color.GREEN);
		controller.pause().stop().destroy();
		File saved = new File(app().getFilesDir(), "sessions/temp_session/structure.json");
		assertTrue(waitFor(saved::isFile, 10000));

		start();
		assertHomeWith(100, 70, Color.GREEN);
	}
}
