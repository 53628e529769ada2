/*
 * Exercises the layers drawer on Home: the layer rows and background entry, their add, delete,
 * edit and change menus, the edit dialog's opacity, blend and fill, and drags within the list.
 * Each test starts from homeWithRedLayer or homeWithTwoLayers. edit finds the layer edit
 * fragment's view among the activity's fragments, and addLayer opens the plus dialog and picks one
 * choice. dragRow sends touch events straight to the RecyclerView, steps the main looper until the
 * row scales up for a drag, then moves it over ten 16 ms frames, drawing each one.
 */
package com.velritia.eraser.tool.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.billing.BecomePro;
import com.velritia.eraser.tool.general.HomeFragment;
import com.velritia.eraser.tool.picker.ImagePickerFragment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import us.quasatro.canvas.BlendMode;
import us.quasatro.canvas.Canvas;

public class LayersTest extends AppTest {
	private Canvas canvas() {
		return app().getCanvas();
	}

	private File photo() throws IOException {
		return picture(new File(app().getFilesDir(), "photo.png"), 300, 200, Color.WHITE);
	}

	/** A shared-in 300x200 photo with a 60x40 red picture added from the gallery as its layer. */
	private void homeWithRedLayer() throws IOException {
		homeWithLayer(photo(), picture(new File(app().getFilesDir(), "red.png"), 60, 40, Color.RED));
	}

	private RecyclerView rows() {
		return topView(R.id.layers_drawer_list_view);
	}

	/**
	 * Looked up on every call because the edit fragment and its view exist only while the dialog
	 * is shown; fails the test if none is found.
	 */
	private View edit() {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof LayerEditFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no layer edit dialog");
	}

	/** The drawer's plus, then this choice of its dialog (an empty layer or an image). */
	private void addLayer(int choice) {
		clickTop(R.id.layer_drawer_add_btn);
		// Takes the latest dialog, so the plus click is expected to have opened it.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		idle();
	}

	@Test
	public void theDrawerListsTheLayersAndSelectsTheRowOrBackgroundTapped() throws IOException {
		homeWithRedLayer();
		assertEquals(1, rows().getAdapter().getItemCount());
		assertNotNull(((ImageView) topView(R.id.layers_menu_background_image)).getDrawable());
		// The background entry selects index -1 and shows a menu with change but no delete; a
		// layer row shows delete but no change.
		clickTop(R.id.layers_menu_background_image_wrapper);
		assertEquals(-1, canvas().activeIndex());
		assertEquals(View.VISIBLE, topView(R.id.layers_list_menu).getVisibility());
		assertEquals(View.VISIBLE, topView(R.id.menu_item_change).getVisibility());
		assertEquals(View.GONE, topView(R.id.menu_item_delete).getVisibility());
		clickItem(rows(), 0);
		assertEquals(0, canvas().activeIndex());
		assertEquals(View.VISIBLE, topView(R.id.menu_item_delete).getVisibility());
		assertEquals(View.GONE, topView(R.id.menu_item_change).getVisibility());

		// The fab toggles the drawer's main layout between gone and visible.
		clickTop(R.id.layers_fab);
		assertEquals(View.GONE, topView(R.id.layers_drawer_main_layout).getVisibility());
		clickTop(R.id.layers_fab);
		assertEquals(View.VISIBLE, topView(R.id.layers_drawer_main_layout).getVisibility());
	}

	@Test
	public void plusAddsAnEmptyLayerAndASecondImageLayerOnlyForPro() throws IOException {
		startWithPhoto(photo());
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 10000));
		addLayer(R.id.dialog_layer_adding_empty);
		assertEquals(1, canvas().layersCount());
		// The empty layer takes the photo's size, 300x200.
		assertEquals(300, canvas().layerAtIndex(0).image().width());
		assertEquals(200, canvas().layerAtIndex(0).image().height());
		assertEquals(1, rows().getAdapter().getItemCount());

		// An image layer as the second layer is pro-only, so the purchase screen opens and the
		// count stays at 1.
		addLayer(R.id.dialog_layer_adding_image);
		assertTrue(top() instanceof BecomePro);
		assertEquals(1, canvas().layersCount());
	}

	@Test
	public void theRowMenuDeletesALayerAndTheBackgroundMenuChangesThePhoto() throws IOException {
		homeWithRedLayer();
		clickItem(rows(), 0);
		clickTop(R.id.menu_item_delete);
		assertEquals(0, canvas().layersCount());

		clickTop(R.id.layers_menu_background_image_wrapper);
		clickTop(R.id.menu_item_change);
		assertTrue(top() instanceof ImagePickerFragment);
		// Gallery items load asynchronously, so the test waits for at least one before picking the
		// first; that pick becomes a 60 px wide background while the deleted layer stays gone.
		assertTrue(waitFor(() -> ((RecyclerView) view(R.id.photos_recyclerView)).getAdapter().getItemCount() > 0, 10000));
		clickItem(view(R.id.photos_recyclerView), 0);
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 10000));
		assertEquals(60, canvas().layer().image().width());
		assertEquals(0, canvas().layersCount());
	}

	@Test
	public void theEditDialogSavesOpacityBlendAndFillOnTheChosenLayer() throws IOException {
		homeWithRedLayer();
		clickItem(rows(), 0);
		// In the dialog opened here, progress 40 saves as alpha 0.4 and blending position 3 saves
		// as BlendMode.multiply.
		clickTop(R.id.menu_item_edit);
		((SeekBar) edit().findViewById(R.id.opacity_seek_bar)).setProgress(40);
		((Spinner) edit().findViewById(R.id.edit_dialog_blending_spinner)).setSelection(3);
		idle();
		edit().findViewById(R.id.dialog_edit_save_btn).performClick();
		idle();
		assertEquals(1, canvas().layersCount());
		assertEquals(0.4f, canvas().layerAtIndex(0).alpha(), 0.001f);
		assertEquals(BlendMode.multiply, canvas().layerAtIndex(0).blend());
		assertEquals("the edited layer stays the active one", 0, canvas().activeIndex());

		clickTop(R.id.layers_menu_background_image_wrapper);
		clickTop(R.id.menu_item_edit);
		((ViewGroup) edit().findViewById(R.id.top_colored_squares)).getChildAt(0).performClick();
		// The first colour square sets the background's fill, saved with half alpha and no red,
		// and the layer's 0.4 opacity is left untouched.
		edit().findViewById(R.id.dialog_edit_save_btn).performClick();
		idle();
		us.quasatro.eagle.Color fill = canvas().layer().overlayColor();
		assertEquals(0.5f, fill.getA(), 0.01f);
		assertEquals(0f, fill.getR(), 0.01f);
		assertEquals(0.4f, canvas().layerAtIndex(0).alpha(), 0.001f);
	}

	/** The red layer under an empty one; a second layer is for pro users, so the test buys it. */
	private void homeWithTwoLayers() throws Exception {
		homeWithRedLayer();
		// With the red layer already present, this empty-layer add opens BecomePro; after the
		// purchase the same add succeeds.
		addLayer(R.id.dialog_layer_adding_empty);
		click(R.id.become_pro_monthly);
		BillingClient.deliverTestPurchase(new Purchase("{\"productId\":\"com.velritia.eraser.tool.monthly\",\"purchaseToken\":\"t-1\"}"));
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 5000));
		addLayer(R.id.dialog_layer_adding_empty);
		assertEquals(2, rows().getAdapter().getItemCount());
	}

	@Test
	public void closingFillRollsTheLowerLayerBackInItsPlace() throws Exception {
		homeWithTwoLayers();
		clickItem(rows(), 0);
		clickTop(R.id.menu_item_edit);
		// Opening the fill section, picking a colour and closing the section before saving must
		// leave the lower layer as it was: the 60 px red image at index 0, with no overlay colour.
		edit().findViewById(R.id.edit_dialog_fill_layout).performClick();
		((ViewGroup) edit().findViewById(R.id.top_colored_squares)).getChildAt(0).performClick();
		edit().findViewById(R.id.dialog_edit_close_btn).performClick();
		edit().findViewById(R.id.dialog_edit_save_btn).performClick();
		idle();
		assertEquals(2, canvas().layersCount());
		assertEquals(60, canvas().layerAtIndex(0).image().width());
		assertEquals(300, canvas().layerAtIndex(1).image().width());
		assertNull("the fill is rolled back", canvas().layerAtIndex(0).overlayColor());
	}

	private void rowsEvent(long down, int action, float x, float y) {
		// A single-pointer event sharing the drag's down time, sent to the list directly rather
		// than through the window.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		rows().dispatchTouchEvent(e);
		e.recycle();
	}

	/** Presses a row and holds it, the finger's touch reports coming between the looper's tasks, until the row grows for the drag; then moves it by dy, drawn frame by frame, and lifts. */
	private void dragRow(int position, float dy) {
		View row = rows().findViewHolderForAdapterPosition(position).itemView;
		float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		rowsEvent(down, MotionEvent.ACTION_DOWN, x, y);
		// Runs up to 200 looper tasks, each followed by a move at the same point, until the long
		// press scales the row; the cap ends the loop if it never does.
		for (int task = 0; task < 200 && row.getScaleX() == 1f; task++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			rowsEvent(down, MotionEvent.ACTION_MOVE, x, y);
		}
		Bitmap screen = Bitmap.createBitmap(rows().getWidth(), rows().getHeight(), Bitmap.Config.ARGB_8888);
		// Ten 16 ms steps each add a tenth of dy (for example, dy = 90 gives 9 px per step), and
		// each frame is drawn so the dragged row is rendered.
		for (int step = 1; step <= 10; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
			rowsEvent(down, MotionEvent.ACTION_MOVE, x, y + dy * step / 10);
			rows().draw(new android.graphics.Canvas(screen)); // the display draws the dragged row
		}
		rowsEvent(down, MotionEvent.ACTION_UP, x, y + dy);
		idle();
	}

	/** A row dragged past its neighbour reorders the layers; one dropped onto it merges the two (on a phone tall enough to show both rows). */
	@Test
	@Config(qualifiers = "w360dp-h740dp")
	public void dragReordersTheLayersAndDropOntoANeighbourMergesThem() throws Exception {
		homeWithTwoLayers();
		int first = canvas().layerAtIndex(0).image().width(), second = canvas().layerAtIndex(1).image().width();
		// The list shows the layer stack top-down: the upper layer's row lies above the lower one's.
		View row = rows().findViewHolderForAdapterPosition(1).itemView;
		// Row 0 sits below row 1, so pitch is the vertical gap between them; it must be at least
		// one row height for the drags below to reach or pass the neighbour.
		float pitch = rows().findViewHolderForAdapterPosition(0).itemView.getY() - row.getY();
		assertTrue(pitch >= row.getHeight());

		// A drag of 1.5 pitches carries the upper row past the lower one, so the two layers swap.
		dragRow(1, 1.5f * pitch);
		assertEquals(second, canvas().layerAtIndex(0).image().width());
		assertEquals(first, canvas().layerAtIndex(1).image().width());
		assertEquals(2, canvas().layersCount());

		// A drag just under one row height drops the row onto its neighbour, which merges the two
		// layers into one.
		dragRow(1, 0.95f * row.getHeight());
		assertEquals(1, canvas().layersCount());
		assertEquals(1, rows().getAdapter().getItemCount());
	}
}
