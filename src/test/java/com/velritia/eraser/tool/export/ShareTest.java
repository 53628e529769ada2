/*
 * Checks the export sheet's share path end to end. With two share apps registered, it opens Home
 * on a 240x160 photo, picks a share entry, and inspects the started ACTION_SEND intent, the PNG
 * streamed through the app's file provider, and the logged share event. It then puts a plain file
 * where the image cache folder goes, so the picture cannot be written, and checks that the share
 * still hides the busy overlay.
 */
package com.velritia.eraser.tool.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class ShareTest extends AppTest {
	@Test
	public void sharesThePngToAnInstalledTwitterApp() throws Exception {
		// Instagram and Twitter are installed, Facebook is not.
		installApp(app().getString(R.string.pack_name_insta), "Instagram", false, "image/*", Intent.ACTION_SEND);
		installApp(app().getString(R.string.pack_name_twitter), "Twitter", false, "image/*", Intent.ACTION_SEND);
		startWithPhoto(picture(new File(app().getCacheDir(), "photo.png"), 240, 160, Color.MAGENTA));
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 20000));
		// Item 1 is the second share entry; the package check below ties it to the second app
		// installed above.
		RecyclerView choices = exportSheet();
		// Two installed share apps, then save image, save cut and save session.
		assertEquals(5, choices.getAdapter().getItemCount());
		clickItem(choices, 1);
		// The peek leaves the intent queued, so getNextStartedActivity below can still take it.
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 20000));

		Intent send = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.twitter.android", send.getPackage());
		Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(app().getFileProviderAuthority(), png.getAuthority());
		try (InputStream in = app().getContentResolver().openInputStream(png)) {
			Bitmap shared = BitmapFactory.decodeStream(in);
			assertEquals(240, shared.getWidth());
			assertEquals(160, shared.getHeight());
		}
		Bundle stat = lastEvent("share");
		assertEquals("twitter", stat.getString("name"));
		// The size field is the pixel count: 240 * 160 = 38400.
		assertEquals(240 * 160, stat.getInt("size"));

		// A share whose picture cannot be written (a file took the cache folder's name) still ends the wait.
		File cache = new File(app().getCacheDir(), "quasatro_image_cache");
		FileUtils.deleteDirectory(cache);
		// createNewFile succeeds only because the folder was just deleted; the file now stands
		// where the cache folder must be created.
		assertTrue(cache.createNewFile());
		clickItem(exportSheet(), 1);
		assertTrue(waitFor(() -> view(R.id.activity_overlay).getVisibility() != View.VISIBLE, 10000));
	}
}
