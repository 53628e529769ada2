package com.velritia.eraser.tool.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.billing.BecomePro;
import com.velritia.eraser.tool.export.ExportFragment;
import com.velritia.eraser.tool.general.HomeFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.eagle.Image;
import us.quasatro.utils.ImageFile;

/** The way to a cutout, shared by the cut, hair and double-exposure tests. */
abstract class CutSteps extends AppTest {
	/**
	 * The disc has radius 50 and the fringe reaches radius 60.
	 */
	static final int W = 300, H = 200, R_DISC = 50;

	/** A white photo with a dark blue disc in the middle, the subject, and a faint blue fringe round it, its hair. */
	static File photo() throws IOException {
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		android.graphics.Canvas c = new android.graphics.Canvas(b);
		c.drawColor(Color.WHITE);
		Paint p = new Paint();
		// The fringe is drawn first and the disc over it, so the fringe remains only as a ring
		// from radius 50 to 60.
		p.setColor(Color.rgb(196, 201, 231));
		c.drawCircle(W / 2f, H / 2f, R_DISC + 10, p);
		p.setColor(Color.rgb(20, 40, 160));
		c.drawCircle(W / 2f, H / 2f, R_DISC, p);
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "subject.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Where a photo point shows on screen: where Home placed the photo (the tools show it there too). */
	PointF at(float x, float y) {
		RectF shown = app().getCanvas().layer().boundingRect();
		// Photo pixels are scaled by the shown width over W. In a 600-pixel-wide rect, x = 150
		// lands 300 pixels in.
		return new PointF(shown.left + x * shown.width() / W, shown.top + y * shown.height() / H);
	}

	/** A closed stroke of radius r (photo pixels) round the photo centre. */
	PointF[] loop(float r) {
		// 49 points at angles i/48 of a turn. The last point equals the first, which closes the
		// stroke.
		PointF[] pts = new PointF[49];
		for (int i = 0; i < pts.length; i++) {
			double a = 2 * Math.PI * i / 48;
			pts[i] = at(W / 2f + r * (float) Math.cos(a), H / 2f + r * (float) Math.sin(a));
		}
		return pts;
	}

	PointF[] line(float x0, float y0, float x1, float y1) {
		// 21 points spaced evenly, both ends included.
		PointF[] pts = new PointF[21];
		for (int i = 0; i < pts.length; i++) {
			pts[i] = at(x0 + (x1 - x0) * i / 20f, y0 + (y1 - y0) * i / 20f);
		}
		return pts;
	}

	/** A shared photo, Cut, a stroke along the disc's edge, Next; the cut runs to 100 into correction. */
	void outlineAndCut() throws IOException {
		startWithPhoto(photo());
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 20000));
		clickToolbarItem(0);
		assertTrue(top() instanceof CutSelectFragment);
		drag(loop(R_DISC));
		clickTop(R.id.tool_next);
		// The cut is given up to a minute to reach 100.
		assertTrue("cut reaches 100 and opens correction", waitFor(() -> top() instanceof CutCorrectFragment, 60000));
	}

	/** Taps undo or redo, which the user can tap only once they are shown. */
	void history(int id) {
		// A hidden button is not tapped. The test waits until it shows.
		assertTrue(waitFor(() -> topView(id).isShown(), 5000));
		clickTop(id);
	}

	/** Buys pro as the store would deliver it; the upgrade screen then closes. */
	void buyPro() throws Exception {
		BillingClient.deliverTestPurchase(new Purchase("{\"productId\":\"com.velritia.eraser.tool.one_time\"}"));
		idle();
	}

	/** Apply in correction (pro): back on Home with the cutout layer. */
	void applyCut() {
		clickTop(R.id.tool_apply);
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 30000));
	}

	/** The pixels of an engine image, written as the app writes PNGs. */
	static Bitmap pixels(Image image) throws IOException {
		File f = File.createTempFile("layer", ".png");
		// The image is read back through the app's PNG writer, so the pixels checked are the ones
		// the app would save.
		ImageFile.saveImage(image.getHandle(), f.getAbsolutePath(), 0);
		return BitmapFactory.decodeFile(f.getAbsolutePath());
	}

	/** The disc cut out: transparent corners, opaque middle, the disc's height, at least its width. */
	static void assertDisc(Bitmap cut, int minWidth) {
		// Width and height are allowed 4 pixels of slack. The corners, 2 pixels in, must be clear,
		// and the centre (R_DISC, R_DISC) must be exactly the disc colour.
		assertTrue(cut.getWidth() >= minWidth - 4);
		assertEquals(2 * R_DISC, cut.getHeight(), 4);
		assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
		assertEquals(0, Color.alpha(cut.getPixel(2, cut.getHeight() - 3)));
		assertEquals(Color.rgb(20, 40, 160), cut.getPixel(R_DISC, R_DISC));
	}
}

public class CutTest extends CutSteps {
	@Test
	public void strokeAlongTheEdgeRunsTheCutIntoCorrection() throws IOException {
		outlineAndCut();
	}

	/** Erase, undo, redo, undo, fill; Apply asks an unpaid user to go pro, then extracts the cutout. */
	@Test
	public void correctionBrushesUndoesAndAppliesTheCutoutForPro() throws Exception {
		outlineAndCut();
		View redo = topView(R.id.btn_history_redo);
		// An erase stroke across the disc, from x 80 to 220. A new stroke leaves nothing to redo.
		drag(line(W / 2f - 70, H / 2f, W / 2f + 70, H / 2f));
		assertFalse(redo.isClickable());
		history(R.id.btn_history_undo);
		assertTrue(redo.isClickable());
		history(R.id.btn_history_redo);
		assertFalse(redo.isClickable());
		history(R.id.btn_history_undo);
		// Item 1 fills from the centre to x 240. The cutout then spans from x 100 to 240, which is
		// 140 = 2 * R_DISC + 40 wide.
		clickToolbarItem(1);
		drag(line(W / 2f, H / 2f, W / 2f + 90, H / 2f));
		assertFalse(redo.isClickable());

		clickTop(R.id.tool_apply);
		assertTrue(top() instanceof BecomePro);
		// Until pro is bought, Apply adds no layer.
		assertEquals(0, app().getCanvas().layersCount());
		buyPro();
		// The purchase closes the upgrade screen and returns to correction without applying.
		assertTrue(top() instanceof CutCorrectFragment);
		applyCut();

		Canvas canvas = app().getCanvas();
		assertEquals(1, canvas.layersCount());
		ImageLayer cutout = canvas.layerAtIndex(0);
		assertTrue(cutout.isCutout());
		Bitmap cut = pixels(cutout.image());
		assertDisc(cut, 2 * R_DISC + 40);
		// x 130 in the cutout is photo x 230, inside the filled stroke.
		assertEquals(255, Color.alpha(cut.getPixel(2 * R_DISC + 30, R_DISC)));

		// Home outlines the cutout; the outline follows the disc's edge, not its middle.
		View overlay = topView(R.id.canvas_overlay);
		assertTrue(overlay.isShown());
		Bitmap shown = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
		overlay.draw(new android.graphics.Canvas(shown));
		assertTrue(drawnNear(shown, at(W / 2f, H / 2f - R_DISC)));
		assertTrue(drawnNear(shown, at(W / 2f - R_DISC, H / 2f)));
		assertFalse(drawnNear(shown, at(W / 2f, H / 2f)));
	}

	static boolean drawnNear(Bitmap b, PointF p) {
		// Searches a 7x7 window around the point for any drawn pixel.
		for (int y = (int) p.y - 3; y <= p.y + 3; y++) {
			for (int x = (int) p.x - 3; x <= p.x + 3; x++) {
				if (Color.alpha(b.getPixel(x, y)) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/** Taps "save cut" on the export sheet. */
	private void saveCut() {
		clickTop(R.id.edit_share);
		ExportFragment sheet = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// The last ExportFragment in the list wins.
			sheet = f instanceof ExportFragment ? (ExportFragment) f : sheet;
		}
		RecyclerView items = sheet.getView().findViewById(R.id.recycler_view_main_export);
		// "Save cut" is the second-to-last item of the sheet.
		int saveCut = items.getAdapter().getItemCount() - 2;
		items.findViewHolderForAdapterPosition(saveCut).itemView.performClick();
	}

	/** The export sheet's "save cut" writes the cutout as a PNG, transparent outside the disc. */
	@Test
	public void saveCutWritesTheCutoutPng() throws Exception {
		outlineAndCut();
		buyPro();
		applyCut();
		saveCut();
		File dir = new File(app().getFilesDir(), app().getString(R.string.pix_dir_name));
		File[] png = new File[1];
		assertTrue(waitFor(() -> {
			File[] saved = dir.listFiles((d, name) -> name.endsWith(".png"));
			// Exactly one PNG, and it must decode, so a half-written file is not taken.
			png[0] = saved != null && saved.length == 1 ? saved[0] : null;
			return png[0] != null && BitmapFactory.decodeFile(png[0].getPath()) != null;
		}, 10000));
		Bitmap cut = BitmapFactory.decodeFile(png[0].getPath());
		assertDisc(cut, 2 * R_DISC);
		// At most 2 * R_DISC + 4 wide: this cut has no fill beyond the disc.
		assertTrue(cut.getWidth() <= 2 * R_DISC + 4);

		// A save that writes no file (a file took the cuts folder's name) is reported as failed.
		FileUtils.deleteDirectory(dir);
		// A plain file now has the folder's name, so the save cannot write its PNG.
		assertTrue(dir.createNewFile());
		saveCut();
		assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null && app().getString(R.string.no_cut_image_available)
				.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString()), 10000));
	}
}
