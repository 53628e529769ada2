package com.velritia.eraser.tool.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.billing.BecomePro;
import com.velritia.eraser.tool.general.HomeFragment;
import com.velritia.eraser.tool.picker.ImagePickerFragment;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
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

	private View edit() {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof LayerEditFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no layer edit dialog");
	}

	@Test
	public void theDrawerListsTheLayersAndSelectsTheRowOrBackgroundTapped() throws IOException {
		homeWithRedLayer();
		assertEquals(1, rows().getAdapter().getItemCount());
		assertNotNull(((ImageView) topView(R.id.layers_menu_background_image)).getDrawable());
		clickTop(R.id.layers_menu_background_image_wrapper);
		assertEquals(-1, canvas().activeIndex());
		assertEquals(View.VISIBLE, topView(R.id.layers_list_menu).getVisibility());
		assertEquals(View.VISIBLE, topView(R.id.menu_item_change).getVisibility());
		assertEquals(View.GONE, topView(R.id.menu_item_delete).getVisibility());
		clickItem(rows(), 0);
		assertEquals(0, canvas().activeIndex());
		assertEquals(View.VISIBLE, topView(R.id.menu_item_delete).getVisibility());
		assertEquals(View.GONE, topView(R.id.menu_item_change).getVisibility());

		clickTop(R.id.layers_fab);
		assertEquals(View.GONE, topView(R.id.layers_drawer_main_layout).getVisibility());
		clickTop(R.id.layers_fab);
		assertEquals(View.VISIBLE, topView(R.id.layers_drawer_main_layout).getVisibility());
	}

	@Test
	public void plusAddsAnEmptyLayerAndASecondImageLayerOnlyForPro() throws IOException {
		startWithPhoto(photo());
		assertTrue(waitFor(() -> top() instanceof HomeFragment, 10000));
		clickTop(R.id.layer_drawer_add_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layer_adding_empty).performClick();
		idle();
		assertEquals(1, canvas().layersCount());
		assertEquals(300, canvas().layerAtIndex(0).image().width());
		assertEquals(200, canvas().layerAtIndex(0).image().height());
		assertEquals(1, rows().getAdapter().getItemCount());

		clickTop(R.id.layer_drawer_add_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layer_adding_image).performClick();
		idle();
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
		edit().findViewById(R.id.dialog_edit_save_btn).performClick();
		idle();
		us.quasatro.eagle.Color fill = canvas().layer().overlayColor();
		assertEquals(0.5f, fill.getA(), 0.01f);
		assertEquals(0f, fill.getR(), 0.01f);
		assertEquals(0.4f, canvas().layerAtIndex(0).alpha(), 0.001f);
	}
}
