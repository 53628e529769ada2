package com.velritia.eraser.tool.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;

import java.io.File;

import org.junit.Test;

import us.quasatro.canvas.Renderer;

public class PickerTest extends AppTest {
	@Test
	public void galleryPhotoBecomesTheBackgroundInHome() throws Exception {
		grantStorage();
		mediaPhoto(picture(new File(app().getCacheDir(), "camera.png"), 90, 60, Color.MAGENTA));
		start();
		assertTrue(top() instanceof ImagePickerFragment);
		RecyclerView photos = view(R.id.photos_recyclerView);
		assertTrue(waitFor(() -> photos.getAdapter().getItemCount() == 1, 30000));

		clickItem(photos, 0);
		assertTrue(waitFor(() -> top() instanceof HomeFragment && app().getCanvas().isValid(), 30000));
		Bitmap shown = Renderer.exportBitmap(app().getCanvas());
		assertEquals("90x60", shown.getWidth() + "x" + shown.getHeight());
		assertEquals(Color.MAGENTA, shown.getPixel(45, 30));
	}
}
