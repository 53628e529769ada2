/*
 * A bottom-anchored dialog edits a clone of the application canvas and reports the outcome through
 * a LayersDrawer.LayersDrawerListener. onViewCreated clones the canvas and wires the save, close
 * and fill controls and the color toolbar; when a layer is active it also wires the opacity seek
 * bar and blend spinner. Each control changes the clone and passes it to updateEdits so the change
 * can be previewed. Save passes the clone to onChangesComplete(true, ...), while close from edit
 * mode and cancel report (false, null). setDrawerListener has to be called before any control is
 * touched or the dialog is cancelled, because every handler dereferences the listener.
 */
package com.velritia.eraser.tool.layers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.utils.TextColorToolbar;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.BlendMode;
import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.eagle.Color;

public class LayerEditFragment extends DialogFragment {

	private TextColorToolbar colorToolbar;
	private ImageView closeButton, saveButton;
	private TextView title;
	private Canvas editingCanvas;
	private LayersDrawer.LayersDrawerListener drawerListener;
	private LinearLayout fillLayout, toolsLayout;
	private ImageLayer oldLayer;

	/**
	 * The close button has two roles depending on the mode. In fill mode with an active layer, it
	 * backs out to the tools panel and restores the layer captured on entering fill mode.
	 * Otherwise it discards the whole edit and dismisses.
	 */
	private void addButtonClicks() {
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the edited clone is handed over; the application canvas is left for the
				// listener to update.
				drawerListener.onChangesComplete(true, editingCanvas);
				dismiss();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The color toolbar's visibility is the fill-mode flag set by changePlateBar. For
				// the background (activeIndex -1) the dialog opens already in fill mode, so this
				// test fails and close dismisses.
				if (colorToolbar.getVisibility() == View.VISIBLE && editingCanvas.activeIndex() != -1) {
					changePlateBar(false);
					if (oldLayer != null) {
						// The active layer is replaced by the saved clone, moved back to its index.
						int index = editingCanvas.activeIndex();
						editingCanvas.removeLayer(index);
						// The removal must come first so that index still names the edited layer;
						// addLayer's return value is used as the position that moveLayer shifts
						// back to index.
						editingCanvas.moveLayer(editingCanvas.addLayer(oldLayer), index);
					}
					// The restored state is pushed for preview even when no snapshot was taken.
					drawerListener.updateEdits(editingCanvas);
				} else {
					drawerListener.onChangesComplete(false, null);
					dismiss();
				}
			}
		});
		fillLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The snapshot is taken before any color is picked, so close can undo every
				// overlay change made in fill mode.
				oldLayer = editingCanvas.activeLayer().clone();
				changePlateBar(true);
			}
		});

	}

	/**
	 * Every picked color becomes an overlay whose alpha is forced to 0.5, whatever alpha the
	 * picked color had. With no active layer, the overlay goes to the canvas's layer() instead.
	 */
	private void addColorToolBar() {
		colorToolbar.setColorChangeListener(new TextColorToolbar.OnColorChangedListener() {

			@Override
			public void updateColor(int color) {
				Color overlay = new Color(color);
				overlay.setA(0.5f);
				if (editingCanvas.activeIndex() == -1) {
					editingCanvas.layer().setOverlayColor(overlay);
				} else {
					editingCanvas.activeLayer().setOverlayColor(overlay);
				}
				drawerListener.updateEdits(editingCanvas);
			}
		});
	}

	/**
	 * Opacity is shown and set in whole percent. For example, alpha 0.374 starts the bar at
	 * round(37.4) = 37, and dragging to 80 sets alpha 0.8. The initial setProgress runs before the
	 * listener is attached, so it triggers no updateEdits.
	 */
	private void addSeekBar(View view) {
		final TextView percentTxt = view.findViewById(R.id.seekbar_percent_txt);
		SeekBar opacitySeekbar = view.findViewById(R.id.opacity_seek_bar);
		opacitySeekbar.setProgress(Math.round(editingCanvas.activeLayer().alpha() * 100));
		percentTxt.setText(getActivity().getString(R.string.opacity_seekbar_value, opacitySeekbar.getProgress()));
		opacitySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is not checked, so programmatic progress changes also rewrite alpha and
				// push an update.
				percentTxt.setText(getActivity().getString(R.string.opacity_seekbar_value, progress));
				editingCanvas.activeLayer().setAlpha(progress / 100.f);
				drawerListener.updateEdits(editingCanvas);
			}
		});
	}

	/**
	 * Position i in this list is mapped to BlendMode.values()[i] below, so the order of the labels
	 * is what ties each label to a mode.
	 */
	private void addSpinner(View view) {
		Spinner blendSpinner = view.findViewById(R.id.edit_dialog_blending_spinner);
		List<String> categories = new ArrayList<String>();
		categories.add(getActivity().getString(R.string.normal));
		categories.add(getActivity().getString(R.string.Darken));
		categories.add(getActivity().getString(R.string.plus_darker));
		categories.add(getActivity().getString(R.string.Multiply));
		categories.add(getActivity().getString(R.string.color_burn));
		categories.add(getActivity().getString(R.string.Lighten));
		categories.add(getActivity().getString(R.string.plus_lighter));
		categories.add(getActivity().getString(R.string.Screen));
		categories.add(getActivity().getString(R.string.color_dodge));
		categories.add(getActivity().getString(R.string.Overlay));
		categories.add(getActivity().getString(R.string.soft_light));
		categories.add(getActivity().getString(R.string.hard_light));
		categories.add(getActivity().getString(R.string.Difference));
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, categories);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		blendSpinner.setAdapter(dataAdapter);
		// The blend's getValue() is used directly as the adapter position, which relies on the
		// same ordering as the label list.
		blendSpinner.setSelection(editingCanvas.activeLayer().blend().getValue());
		blendSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				editingCanvas.activeLayer().setBlend(BlendMode.values()[position]);
				drawerListener.updateEdits(editingCanvas);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * true shows fill mode (fill title, back icon, color toolbar shown, tools hidden); false
	 * restores the edit panel.
	 */
	private void changePlateBar(boolean enable) {
		title.setText(getString(enable ? R.string.fill_layer : R.string.edit_layer));
		closeButton.setImageResource(enable ? R.mipmap.icn_back : R.mipmap.ic_close);
		toolsLayout.setVisibility(enable ? View.GONE : View.VISIBLE);
		colorToolbar.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	private void initViews(View view) {
		toolsLayout = view.findViewById(R.id.edit_dialog_tools_layout);
		fillLayout = view.findViewById(R.id.edit_dialog_fill_layout);
		title = view.findViewById(R.id.layer_edit_fragment_title);
		closeButton = view.findViewById(R.id.dialog_edit_close_btn);
		saveButton = view.findViewById(R.id.dialog_edit_save_btn);
		colorToolbar = view.findViewById(R.id.add_dialog_text_color_toolbar);
	}

	/**
	 * Dismissing with back or an outside tap reports a discard, the same as close.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		drawerListener.onChangesComplete(false, null);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The title feature is requested here, before any content is set, which requestFeature
		// requires.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if (dialog.getWindow() != null) {
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setWindowAnimations(R.style.BottomUpAnimatableFragment);
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_layer_edit, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null && dialog.getWindow() != null) {
			// The window is full-width, pinned to the bottom and transparent, so only the inflated
			// layout's own background shows.
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Working on a clone keeps the live previews off the application canvas until the listener
		// applies them.
		editingCanvas = QuasatroApplication.get().getCanvas().clone();
		initViews(view);
		addButtonClicks();
		addColorToolBar();
		// For the background there is only fill mode. The seek bar and spinner are skipped because
		// they read activeLayer(), and the close icon is reset because there is no tools panel to
		// go back to.
		if (editingCanvas.activeIndex() == -1) {
			changePlateBar(true);
			closeButton.setImageResource(R.mipmap.ic_close);
		} else {
			addSeekBar(view);
			addSpinner(view);
		}
	}

	public void setDrawerListener(LayersDrawer.LayersDrawerListener drawerListener) {
		this.drawerListener = drawerListener;
	}

}
