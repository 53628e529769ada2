/*
 * Tests the Cuts tab of the picker using three PNGs written where the app keeps cutouts. Each has
 * a later modification time than the one before, so their listed order is known. One test opens
 * the newest cut as the canvas. The other selects two cuts, shares them through a chooser and
 * deletes them, then checks the files, the grid and the logged event.
 */
package com.velritia.eraser.tool.picker.cuts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.HomeFragment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

import us.quasatro.eagle.Image;

public class CutsTest extends AppTest {
	/** Saved cuts as the app keeps them: PNGs in files/cutouts, the newest listed first. */
	private File[] savedCuts() throws Exception {
		File dir = new File(app().getFilesDir(), app().getString(R.string.pix_dir_name));
		File[] cuts = { new File(dir, "Pix_a.png"), new File(dir, "Pix_b.png"), new File(dir, "Pix_c.png") };
		for (int i = 0; i < cuts.length; i++) {
			// Widths 60, 70 and 80 tell the three cuts apart once one is on the canvas.
			picture(cuts[i], 60 + 10 * i, 40, Color.RED);
			// Times 1000 ms apart make Pix_c the newest and Pix_a the oldest, so the grid shows c,
			// b, a.
			cuts[i].setLastModified(1_500_000_000_000L + 1000L * i);
		}
		return cuts;
	}

	private RecyclerView openCuts(int count) {
		grantStorage();
		start();
		clickItem(view(R.id.image_picker_toolbar), 3);
		RecyclerView grid = view(R.id.cuts_recyclerView);
		assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == count, 10000));
		return grid;
	}

	@Test
	public void aSavedCutOpensAsTheCanvas() throws Exception {
		savedCuts();
		clickItem(openCuts(3), 0);
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 20000));
		Image image = app().getCanvas().layer().image();
		// Width 80 is Pix_c, the newest cut, at position 0.
		assertEquals(80, image.width());
		Bundle picked = lastEvent("imagePicker");
		assertEquals("cutout", picked.getString("source"));
		assertEquals(1, picked.getInt("isCutout"));
	}

	@Test
	public void selectedCutsAreSharedThenDeleted() throws Exception {
		File[] cuts = savedCuts();
		installApp("com.example.share", "Share", false, "image/*", Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE);
		RecyclerView grid = openCuts(3);
		// The long press starts selection with Pix_c; the later tap on position 2 adds Pix_a.
		grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
		clickItem(grid, 2);
		Toolbar options = view(R.id.image_picker_top_toolbar_options).findViewById(R.id.editor_toolbar);
		assertEquals("2 " + app().getString(R.string.items_selected), options.getTitle().toString());

		options.getMenu().performIdentifierAction(R.id.edit_share, 0);
		idle();
		// The share action launches a chooser, which wraps the SEND_MULTIPLE intent aimed at the
		// installed share app.
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("com.example.share", send.getPackage());
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, streams.size());
		// The share app reads the newest (c) and the oldest (a) cut through the FileProvider.
		try (InputStream in = app().getContentResolver().openInputStream(streams.get(1))) {
			// Stream 1 holds the bytes of Pix_a, the second item selected.
			assertArrayEquals(Files.readAllBytes(cuts[0].toPath()), readAll(in));
		}

		options.getMenu().performIdentifierAction(R.id.delete_images, 0);
		idle();
		assertFalse(cuts[0].exists());
		assertFalse(cuts[2].exists());
		// Only the unselected Pix_b survives the delete.
		assertTrue(cuts[1].exists());
		assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 1, 10000));
		Bundle deleted = lastEvent("cuts_out");
		assertEquals("cut_out_delete", deleted.getString("sessionType"));
		assertEquals(2, deleted.getInt("count"));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// Copies 8 KB at a time until read reports end of stream.
		for (int n; (n = in.read(b)) > 0; ) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
