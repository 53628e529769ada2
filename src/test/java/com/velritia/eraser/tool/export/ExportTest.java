/*
 * Exercises the export sheet on Home: which entries it lists, saving the composite image as PNG
 * and JPEG to external storage, and saving the session with its thumbnail. homeWithTwoLayers
 * prepares a red 200x100 background with a blue 80x80 photo over it, so pixel checks can tell the
 * layers apart. Saves run asynchronously, so the tests poll the target directories with waitFor
 * for up to 30000.
 */
package com.velritia.eraser.tool.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;
import com.velritia.eraser.tool.utils.PrefWrapper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ExportTest extends AppTest {
	/** Home with a red 200x100 background and, over it, a blue 80x80 photo the user added from the gallery. */
	private void homeWithTwoLayers() throws Exception {
		// Storage is granted first because the image save writes to external storage and the
		// gallery pick reads from the media store.
		grantStorage();
		startWithPhoto(picture(new File(app().getCacheDir(), "back.png"), 200, 100, Color.RED));
		// The layer is added only after Home is on top and its canvas reports valid.
		assertTrue(waitFor(() -> top() instanceof HomeFragment && app().getCanvas().isValid(), 30000));
		mediaPhoto(picture(new File(app().getCacheDir(), "front.png"), 80, 80, Color.BLUE));
		addLayerFromGallery();
	}

	@Test
	public void exportSheetOffersInstalledShareAppsThenTheSaves() throws Exception {
		ResolveInfo instagram = new ResolveInfo();
		instagram.activityInfo = new ActivityInfo();
		instagram.activityInfo.packageName = app().getString(R.string.pack_name_insta);
		instagram.activityInfo.name = "ShareActivity";
		// A share activity under the package named by pack_name_insta is registered for
		// ACTION_SEND of image/png, so the sheet finds an installed share app.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), instagram);
		startWithPhoto(picture(new File(app().getCacheDir(), "back.png"), 200, 100, Color.RED));
		assertTrue(waitFor(() -> top() instanceof HomeFragment && app().getCanvas().isValid(), 30000));

		RecyclerView sheet = exportSheet();
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < sheet.getAdapter().getItemCount(); i++) {
			RecyclerView.ViewHolder item = sheet.findViewHolderForAdapterPosition(i);
			labels.append(((TextView) item.itemView.findViewById(R.id.export_name_id)).getText()).append('|');
		}
		// The share entry comes first and the three saves follow in a fixed order; each label ends
		// with "|", including the last.
		assertEquals(app().getString(R.string.insta_export) + "|" + app().getString(R.string.save_image) + "|"
				+ app().getString(R.string.save_cut) + "|" + app().getString(R.string.save_session) + "|", labels.toString());
	}

	@Test
	public void savedImageHoldsTheCompositeOfTheLayers() throws Exception {
		homeWithTwoLayers();
		RecyclerView sheet = exportSheet();
		// With no share app installed, only the three saves remain, so index 0 is save image and
		// index 2 is save session.
		assertEquals(3, sheet.getAdapter().getItemCount());
		clickItem(sheet, 0);
		File dir = new File(Environment.getExternalStorageDirectory(), app().getString(R.string.app_name));
		// dir.list() is null while the folder does not exist yet, hence the null check before the
		// count.
		assertTrue(waitFor(() -> dir.list() != null && dir.list().length == 1, 30000));

		File saved = dir.listFiles()[0];
		assertTrue(saved.getName().matches("Pix_\\d+\\.png"));
		Bitmap image = BitmapFactory.decodeFile(saved.getPath());
		assertEquals("200x100", image.getWidth() + "x" + image.getHeight());
		// (5, 5) is uncovered background; (100, 50) is the centre of the 200x100 image and shows
		// the blue layer, so the file holds both layers at the background's size.
		assertEquals(Color.RED, image.getPixel(5, 5));
		assertEquals(Color.BLUE, image.getPixel(100, 50));

		// With the format preference set to 2, the next save is a .jpg, and that file is the one
		// waited for.
		PrefWrapper.set("key_export_image_format", 2);
		clickItem(exportSheet(), 0);
		assertTrue(waitFor(() -> dir.list((d, n) -> n.endsWith(".jpg")).length == 1, 30000));
		Bitmap jpeg = BitmapFactory.decodeFile(dir.listFiles((d, n) -> n.endsWith(".jpg"))[0].getPath());
		assertEquals("200x100", jpeg.getWidth() + "x" + jpeg.getHeight());
		// JPEG is lossy, so channels are checked against thresholds instead of exact colours.
		assertTrue(Color.red(jpeg.getPixel(5, 5)) > 200 && Color.blue(jpeg.getPixel(5, 5)) < 50);
		assertTrue(Color.blue(jpeg.getPixel(100, 50)) > 200 && Color.red(jpeg.getPixel(100, 50)) < 50);
	}

	@Test
	public void savedSessionIsWrittenWithItsThumbnail() throws Exception {
		homeWithTwoLayers();
		clickItem(exportSheet(), 2);
		File sessions = new File(app().getFilesDir(), "sessions");
		// Only entries beginning with "20" count as saved sessions; anything else in the folder is
		// ignored.
		assertTrue(waitFor(() -> sessions.list((d, n) -> n.startsWith("20")).length == 1, 30000));

		File saved = sessions.listFiles((d, n) -> n.startsWith("20"))[0];
		// The saved folder's name becomes the active session id.
		assertEquals(saved.getName(), app().getActiveSessionID());
		String name = JsonParser.parseString(new String(Files.readAllBytes(new File(saved, "structure.json").toPath())))
				.getAsJsonObject().get("name").getAsString();
		assertTrue(name.length() > 0);
		Bitmap thumbnail = BitmapFactory.decodeFile(new File(saved, "thumbnail.png").getPath());
		// The thumbnail's centre is blue because the front layer covers the middle of the
		// composite.
		assertEquals(Color.BLUE, thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2));
	}
}
