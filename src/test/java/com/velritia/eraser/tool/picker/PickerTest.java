/*
 * Checks the gallery side of the image picker. A photo shown in the picker's grid is tapped and
 * becomes the Home canvas. An album remembered in preferences that no longer exists falls back to
 * the all-photos view.
 */
package com.velritia.eraser.tool.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;
import com.velritia.eraser.tool.utils.PrefWrapper;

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
		// Home alone is not enough: the canvas must also be valid before it is exported.
		assertTrue(waitFor(() -> top() instanceof HomeFragment && app().getCanvas().isValid(), 30000));
		Bitmap shown = Renderer.exportBitmap(app().getCanvas());
		assertEquals("90x60", shown.getWidth() + "x" + shown.getHeight());
		// (45, 30) is the centre of the 90x60 picture, so the colour is read away from any edge.
		assertEquals(Color.MAGENTA, shown.getPixel(45, 30));
	}

	@Test
	public void anAlbumChosenEarlierThatIsGoneGivesAllPhotos() throws Exception {
		// The album the user chose in an earlier run was a folder since deleted.
		PrefWrapper.set("current_photos_album", "Trip");
		PrefWrapper.set("current_current_packs_album_id", "404");
		grantStorage();
		mediaPhoto(picture(new File(app().getCacheDir(), "camera.png"), 90, 60, Color.MAGENTA));
		start();
		RecyclerView photos = view(R.id.photos_recyclerView);
		// One item still appears, so the missing album did not leave the grid empty.
		assertTrue(waitFor(() -> photos.getAdapter().getItemCount() == 1, 10000));
		assertEquals(app().getString(R.string.all_photos), ((TextView) view(R.id.roll_name)).getText().toString());
	}
}
