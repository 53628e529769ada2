/*
 * Drives the main editing screen for a layered canvas, turning touch gestures, toolbar picks and
 * layer-drawer actions into changes to the shared canvas. A gesture starts in onDown, which
 * snapshots every layer's quad into pendingState. Pan, pinch and rotate then move the active layer
 * and count steps, and onUp stores the snapshot in history only if something moved. Layer edits
 * such as add, clone, flip, merge and delete capture a history state before they change the
 * canvas, then go through commitToHistory. That call pushes to the application-wide history and
 * runs updateUI to refresh revert buttons, cut contours and the drawing. Toolbar items are checked
 * by Validator, and most open a tool fragment once the toolbars have finished hiding.
 */
package com.velritia.eraser.tool.general;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.base.Pickable;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.billing.BecomePro;
import com.velritia.eraser.tool.dialogs.LayerAddingDialog;
import com.velritia.eraser.tool.dialogs.QuasatroDialog;
import com.velritia.eraser.tool.dialogs.SessionDialog;
import com.velritia.eraser.tool.layers.LayerEditFragment;
import com.velritia.eraser.tool.layers.LayersDrawer;
import com.velritia.eraser.tool.overlays.CanvasOverlay;
import com.velritia.eraser.tool.overlays.LayerContour;
import com.velritia.eraser.tool.overlays.LayerRemover;
import com.velritia.eraser.tool.picker.ImagePickerFragment;
import com.velritia.eraser.tool.toolbars.QuasatroToolbar;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;
import com.velritia.eraser.tool.tools.CutCorrectFragment;
import com.velritia.eraser.tool.tools.CutSelectFragment;
import com.velritia.eraser.tool.utils.Bridge;
import com.velritia.eraser.tool.utils.Popper;
import com.velritia.eraser.tool.utils.PrefWrapper;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CanvasLayerState;
import us.quasatro.canvas.CanvasState;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.LayerType;
import us.quasatro.canvas.QuadState;
import us.quasatro.canvas.Renderer;
import us.quasatro.canvas.StateBase;
import us.quasatro.eagle.Image;
import us.quasatro.utils.L;

/**
 * Home editing screen. It maps gestures onto the active layer of quasatroCanvas, records each
 * change as a history state and keeps the layers drawer and overlay in sync.
 */
public class HomeFragment extends EditorFragment implements UIInteraction.OnDownListener, UIInteraction.OnUpListener,
		UIInteraction.OnPan1Listener, UIInteraction.OnPan2Listener, UIInteraction.OnPinchListener, UIInteraction.OnRotateListener,
		UIInteraction.OnLongPressListener, Pickable, CanvasOverlay.Revertible, LayersDrawer.LayersDrawerListener {

	/**
	 * Shown over a long-pressed layer to offer deletion; while it is non-null, pan, pinch and
	 * rotate leave the canvas untouched, and the next onDown removes it.
	 */
	private LayerRemover layerRemover;
	private LayerContour layerContour;
	/**
	 * Quad snapshot taken in onDown; onUp commits it as the undo point for the whole gesture, so a
	 * drag of many steps undoes in one move.
	 */
	private CombinedState pendingState;
	/**
	 * Counts move, zoom and rotate steps since the last onDown; zero means a plain tap, so onUp
	 * adds no history entry.
	 */
	private int gestureCounter;
	private LayersDrawer layersDrawer;

	/**
	 * Rebuilds contours from scratch on each call, so old contours never pile up: the previous
	 * drawable is dropped, and one LayerContour gathers every layer that has a cut contour, each
	 * computed against the base layer. The overlay is invalidated even when no contour remains, so
	 * a removed one disappears.
	 */
	private void checkCutContours() {
		if (layerContour != null) {
			canvasOverlay.removeDrawable(layerContour);
			layerContour = null;
		}
		for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
			ImageLayer layer = quasatroCanvas.layerAtIndex(i);
			if (layer.hasCutContour()) {
				if (layerContour == null) {
					layerContour = new LayerContour();
				}
				layerContour.addContour(quasatroCanvas.layer().cutContour(layer));
			}
		}
		if (layerContour != null) {
			canvasOverlay.addDrawable(layerContour);
		}
		canvasOverlay.invalidate();
	}

	/**
	 * Clones the active layer shifted 20dp to the right; a null clone means no further clone is
	 * allowed, and the user sees the all_clones_used message instead of a history entry.
	 */
	private void cloneLayer() {

		PointF offsetPos = new PointF(
				Bridge.dpToPixel(20f),
				0f);

		ImageLayer clone = quasatroCanvas.cloneActiveLayer(offsetPos);

		if (clone != null) {
			commitToHistory(new CanvasState(quasatroCanvas, clone));
			if (layersDrawer.isOpen()) {
				layersDrawer.updateLayersList();
			}
		} else {
			communicator.showMessage(getString(R.string.all_clones_used));
		}
	}

	/**
	 * Callers build the state before changing the canvas, so history holds the prior layer data;
	 * updateUI then shows the result and refreshes revert availability.
	 */
	private void commitToHistory(StateBase command) {
		QuasatroApplication.get().commitToHistory(command);
		updateUI();
	}

	/**
	 * Does nothing when communicator is null, for example while the fragment is detached.
	 */
	private void createTransition(boolean hasCamera, boolean createSession, TransitionMode mode) {
		if (communicator != null) {
			communicator.createTransition(ImagePickerFragment.newInstance(hasCamera, createSession), mode, null);
		}
	}

	private void goPro() {
		BecomePro becomePro = new BecomePro();
		becomePro.setEnterTopDown();
		becomePro.setExitTopUp();
		communicator.createTransition(becomePro, TransitionMode.ADD, null);
	}

	private void initLayersDrawer(View rootView) {

		layersDrawer = rootView.findViewById(
				R.id.layer_drawer);

		layersDrawer.setDrawerListener(this);
	}

	/**
	 * For a new session the fragment's canvas is swapped for a fresh Canvas and the session closed
	 * before the picker replaces this screen. Otherwise the picker is added on top, so the current
	 * session and history survive.
	 */
	private void openImagePicker(boolean hasCamera, boolean createSession) {
		if (createSession) {
			quasatroCanvas = new Canvas();
			QuasatroApplication.get().closeSession();
			createTransition(hasCamera, true, TransitionMode.REPLACE);
		} else {
			createTransition(hasCamera, false, TransitionMode.ADD);
		}
	}

	/**
	 * Clears the drawer menu, the fab and the overlay, then fits the canvas to the communicator's
	 * frame before the tool opens. The tool fragment is created only after the toolbar-hide
	 * animation ends; failures there are logged, not thrown.
	 */
	private void openTool(final Validator.Response response) {

		if (response.getToolClass() == null || communicator == null) {
			return;
		}
		layersDrawer.showLayerMenu(false);
		layersDrawer.showFab(false);
		canvasOverlay.setVisibility(View.INVISIBLE);

		quasatroCanvas.transformToRect(-1, communicator.getCanvasFrame(), true);
		hideToolbars(new Popper.ToolbarAnimationListener() {

			@Override
			public void onToolbarAnimated() {
				try {
					ImageLayer layer = quasatroCanvas.activeLayerEx();
					// The Cut tool is sent to CutCorrectFragment when the active layer is already
					// a cutout, so a second cut refines the existing one.
					if (response.getToolClass() != null && layer.isCutout()
							&& response.getToolClass().equals(CutSelectFragment.class)) {
						communicator.createTransition(newInstance(CutCorrectFragment.class), TransitionMode.ADD, null);
					} else {
						communicator.createTransition(newInstance(response.getToolClass()), TransitionMode.ADD, null);
					}
				} catch (Exception e) {
					L.e("openTool: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Order matters: the revertible state first, then contours, which read the current layers,
	 * then a redraw of the result.
	 */
	private void updateUI() {
		canvasOverlay.updateRevertible();
		checkCutContours();
		redraw();
	}

	/**
	 * Pro accounts always pass. Otherwise this passes only when every layer of the application
	 * canvas is text, including when there are no layers. For example, one image layer plus one
	 * text layer returns false.
	 */
	private boolean validateAction() {

		if (QuasatroApplication.get().getInventory().isPro()) {
			return true;
		}

		boolean isZero = true;
		for (int i = 0; i < QuasatroApplication.get().getCanvas().layersCount(); i++) {
			if (QuasatroApplication.get().getCanvas().layerAtIndex(i).getType() != LayerType.text) {
				isZero = false;
			}
		}
		return isZero;
	}

	/**
	 * With empty set, a top layer is gated by validateAction, and the background path also pushes
	 * the new background to the communicator. Without it the image picker is opened, with top
	 * layers gated the same way. These branches commit straight to the application history; the
	 * updateUI at the end covers the refresh.
	 */
	@Override
	public void addNewLayer(boolean isTop, boolean empty) {
		// A transparent layer is sized to the base image. This needs quasatroCanvas.layer() to
		// have an image.
		if (empty) {
			int w = quasatroCanvas.layer().image().width();
			int h = quasatroCanvas.layer().image().height();

			Image image = Image.createTransparent(w, h);

			if (isTop) {
				if (validateAction()) {
					QuasatroApplication.get()
							.commitToHistory(addForegroundLayer(false, image));
				} else {
					goPro();
				}
			} else {
				QuasatroApplication.get().commitToHistory(addBackgroundImage(false, image));
				communicator.setCanvasBackground(getCanvasBackground());
			}

		} else {
			if (isTop && !validateAction()) {
				goPro();
			} else {
				openImagePicker(isTop, false);
			}
		}

		if (layersDrawer.isOpen()) {
			layersDrawer.updateLayersList();
		}
		updateUI();
	}

	@Override
	public boolean canRedo() {
		// Redo is possible whenever the history cursor is below its top entry.
		return !QuasatroApplication.get().getHistory().isTop();
	}

	@Override
	public boolean canUndo() {
		return !QuasatroApplication.get().getHistory().isEmpty();
	}

	/**
	 * Overlay bounds in its parent's coordinates, used to position the layer remover.
	 */
	protected RectF getFrame() {
		return new RectF(
				canvasOverlay.getLeft(),
				canvasOverlay.getTop(),
				canvasOverlay.getRight(),
				canvasOverlay.getBottom());
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_home;
	}

	@Override
	protected int getToolID() {
		return Validator.TOOL_ID_HOME;
	}

	/**
	 * Each item's value is a Validator tool ID that onToolbarItemSelected uses to dispatch; list
	 * order is display order.
	 */
	@Override
	protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
		List<QuasatroToolbarItem> toolbarItems = new ArrayList<>();
		toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_cut, context.getString(R.string.Cut), QuasatroToolbar.MODE_INDIFFERENT, Validator.TOOL_ID_CUT));
		toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_refine, context.getString(R.string.Refine), QuasatroToolbar.MODE_INDIFFERENT, Validator.TOOL_ID_REFINE));
		toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_hair, context.getString(R.string.hair), QuasatroToolbar.MODE_INDIFFERENT, Validator.TOOL_ID_HAIR));
		toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_text, context.getString(R.string.Text), QuasatroToolbar.MODE_INDIFFERENT, Validator.TOOL_ID_TEXT));
		toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_adjust, context.getString(R.string.Adjust), QuasatroToolbar.MODE_INDIFFERENT, Validator.TOOL_ID_ADJUST));
		toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_add_blur, context.getString(R.string.Blur), QuasatroToolbar.MODE_INDIFFERENT, Validator.TOOL_ID_BLUR));
		toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_grey, context.getString(R.string.Gray), QuasatroToolbar.MODE_INDIFFERENT, Validator.TOOL_ID_GRAY));
		toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_filters, context.getString(R.string.Filters), QuasatroToolbar.MODE_INDIFFERENT, Validator.TOOL_ID_FILTERS));
		toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_double_exposure, context.getString(R.string.d_exposure), QuasatroToolbar.MODE_INDIFFERENT, Validator.TOOL_ID_DEXPOSURE));
		toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_opacity, context.getString(R.string.Blend), QuasatroToolbar.MODE_INDIFFERENT, Validator.TOOL_ID_BLEND));
		toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_crop, context.getString(R.string.Crop), QuasatroToolbar.MODE_INDIFFERENT, Validator.TOOL_ID_CROP));
		toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_clone, context.getString(R.string.Clone), QuasatroToolbar.MODE_INDIFFERENT, Validator.TOOL_ID_CLONE));
		toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_shadow, context.getString(R.string.Shadow), QuasatroToolbar.MODE_INDIFFERENT, Validator.TOOL_ID_SHADOW));
		toolbarItems.add(new RegularToolbarItem(R.mipmap.img_perspective, context.getString(R.string.Perspective), QuasatroToolbar.MODE_INDIFFERENT, Validator.TOOL_ID_PERSPECTIVE));
		toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_flip_h, context.getString(R.string.flip_h), QuasatroToolbar.MODE_INDIFFERENT, Validator.TOOL_ID_FLIP_H));
		toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_flip_v, context.getString(R.string.flip_v), QuasatroToolbar.MODE_INDIFFERENT, Validator.TOOL_ID_FLIP_V));

		return toolbarItems;
	}

	@Override
	protected void initCanvases(Canvas canvas) {
		quasatroCanvas = canvas;
	}

	@Override
	public void onActiveChanged(int index, int old) {
		if (layersDrawer.isOpen()) {
			layersDrawer.onActiveChanged(index);
		}
	}

	/**
	 * When updateNaturePicture is set, the canvas's layers and base layer are replaced with those
	 * of canvasWrapper. Every removal, addition and the base-layer swap go into one CombinedState,
	 * so a single undo restores the whole canvas. Without the flag only the view is refreshed.
	 */
	@Override
	public void onChangesComplete(boolean updateNaturePicture, Canvas canvasWrapper) {

		if (updateNaturePicture) {

			CombinedState state = new CombinedState();

			for (int k = 0, size = quasatroCanvas.layersCount(); k < size; k++) {
				// Index 0 is read every time because each removal shifts the rest down; size is
				// fixed before the loop. With three layers, three passes each remove the current
				// first layer, leaving none.
				ImageLayer clearLayer = quasatroCanvas.layerAtIndex(0);
				state.append(new CanvasState(quasatroCanvas, clearLayer));
				quasatroCanvas.removeLayer(0);
			}


			for (int i = 0; i < canvasWrapper.layersCount(); i++) {
				ImageLayer editLayer = canvasWrapper.layerAtIndex(i);
				state.append(new CanvasState(quasatroCanvas, editLayer));
				quasatroCanvas.addLayer(editLayer);
			}

			// The old base layer is recorded before setLayer replaces it, so undo can bring it
			// back.
			state.append(new CanvasLayerState(quasatroCanvas, quasatroCanvas.layer()));
			quasatroCanvas.setLayer(canvasWrapper.layer());

			commitToHistory(state);
			communicator.setCanvasBackground(getCanvasBackground());

			// The active index is read from the drawer's menu position before the refresh clears it.
			quasatroCanvas.setActiveIndex(layersDrawer.getMenuPosition());
			if (layersDrawer.isOpen()) {
				layersDrawer.updateLayersList();
			}
		} else {
			updateUI();
		}
	}

	/**
	 * Resets the per-gesture state; the drawer wrapper stays hidden until onUp.
	 */
	@Override
	public void onDown(PointF startPos) {
		if (layerRemover != null) {
			canvasOverlay.removeView(layerRemover);
			layerRemover = null;
		}

		layersDrawer.showLayoutWrapper(false);
		gestureCounter = 0;
		pendingState = quasatroCanvas.combinedQuadState();
	}

	/**
	 * Share is disabled while another screen is on top, and re-enabled in onFragmentResume.
	 */
	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		layersDrawer.open(false);
		topToolbar.enableMenuItem(R.id.edit_share, false);
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		updateUI();
		topToolbar.enableMenuItem(R.id.edit_share, true);
		layersDrawer.open(true);
		layersDrawer.showFab(true);
	}

	/**
	 * Index -1 stands for the background layer; the toast names the selected layer's kind, and any
	 * failure is only logged.
	 */
	@Override
	public void onLayerSelected(int index) {

		if (quasatroCanvas.activeIndex() != index) {
			quasatroCanvas.setActiveIndex(index);
		}

		try {
			String message;

			if (index == -1) {
				message = getString(R.string.Background);
			} else {
				if (quasatroCanvas.layerAtIndex(index).getType() == LayerType.text) {
					message = getString(R.string.Text);
				} else {
					message = getString(R.string.Foreground);
				}
			}

			communicator.showMessage(message);
		} catch (Exception e) {
			L.e("HomeFragment.onLayerSelected" + e.getMessage());
		}
	}

	/**
	 * Both source layers are recorded before merging, and the merged layer after. mergeLayers
	 * returns the index of the result, which may differ from the original dst.
	 */
	@Override
	public void onLayersCombined(int src, int dst) {
		try {
			canvasOverlay.removeView(layerRemover);
			CombinedState state = new CombinedState();
			ImageLayer topLayer = quasatroCanvas.layerAtIndex(src);
			ImageLayer botLayer = quasatroCanvas.layerAtIndex(dst);
			state.append(new CanvasState(quasatroCanvas, topLayer));
			state.append(new CanvasState(quasatroCanvas, botLayer));
			dst = Renderer.mergeLayers(quasatroCanvas, src, dst);
			ImageLayer layer = quasatroCanvas.layerAtIndex(dst);
			state.append(new CanvasState(quasatroCanvas, layer));
			commitToHistory(state);
			layersDrawer.updateLayersList();
		} catch (Exception e) {
			L.e("onLayersCombined: " + e.toString());
		}
	}

	/**
	 * A long press on a layer overlays a remover sized to that layer. layerAtPoint returns -1 when
	 * no layer is hit, and then nothing is shown.
	 */
	@Override
	public void onLongPress(PointF startPos) {
		try {
			int layerIndex = Renderer.layerAtPoint(quasatroCanvas, startPos);
			if (-1 == layerIndex) {
				return;
			}

			layerRemover = new LayerRemover(getActivity(), null);
			layerRemover.setListener(new LayerRemover.LayerRemoveListener() {
				@Override
				public void onLayerRemoved(ImageLayer layer, int index) {
					try {
						CanvasState state = new CanvasState(quasatroCanvas, layer);
						quasatroCanvas.removeLayer(index);
						canvasOverlay.removeView(layerRemover);
						commitToHistory(state);
						if (layersDrawer.isOpen()) {
							layersDrawer.updateLayersList();
						}
					} catch (Exception e) {
						L.e("onLayerRemoved: " + e.getMessage());
					}
				}
			});

			ImageLayer layer = quasatroCanvas.layerAtIndex(layerIndex);
			layerRemover.setLayer(layer, layerIndex);
			RectF boundsF = layer.boundingRect();
			RectF frame = getFrame();


			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			// Margins inset the full-size view to the layer's bounds. For a 1000px-wide frame and
			// bounds from 200 to 700, the left margin is 200 and the right is 300, leaving 500px.
			params.setMargins((int) boundsF.left,
					(int) boundsF.top,
					(int) (frame.width() - boundsF.right),
					(int) (frame.height() - boundsF.bottom));

			layerRemover.setLayoutParams(params);
			canvasOverlay.addView(layerRemover);

		} catch (Exception ex) {
			L.e("onLongPress: " + ex.getMessage());
		}
	}

	@Override
	public void onMenuEditItemClicked() {
		LayerEditFragment editFragment = new LayerEditFragment();
		editFragment.setDrawerListener(HomeFragment.this);
		if (getActivity().getSupportFragmentManager() != null) {
			editFragment.show(getActivity().getSupportFragmentManager(), null);
		}
	}

	/**
	 * Unless the user has turned off the prompt (default on), a dialog asks first, and a result of
	 * 1 confirms starting a new session and syncing sessions.
	 */
	@Override
	public void onNavigationClicked() {
		super.onNavigationClicked();
		if (PrefWrapper.get("ask_on_reset_session", true)) {
			SessionDialog dialog = new SessionDialog(getActivity());
			dialog.setDialogResult(new QuasatroDialog.OnDialogResult() {
				@Override
				public void finish(int result) {
					if (1 == result) {
						if (communicator != null) {
							openImagePicker(false, true);
							QuasatroApplication.get().sessionsSync();
						}
					}
				}
			});
			communicator.showDialog(dialog);
		} else {
			openImagePicker(false, true);
		}
	}

	/**
	 * One-finger drag moves the active layer; onPan2 treats a two-finger drag the same way.
	 */
	@Override
	public void onPan1(PointF delta, PointF point) {
		if (layerRemover == null) {
			quasatroCanvas.move(quasatroCanvas.activeIndex(), delta);
			gestureCounter++;
		}
	}

	@Override
	public void onPan2(PointF delta) {
		if (layerRemover == null) {
			quasatroCanvas.move(quasatroCanvas.activeIndex(), delta);
			gestureCounter++;
		}
	}

	/**
	 * Scales the active layer by the same factor on both axes about the pinch center.
	 */
	@Override
	public void onPinch(float factor, PointF center) {
		if (layerRemover == null) {
			quasatroCanvas.zoom(quasatroCanvas.activeIndex(), factor, factor, center);
			gestureCounter++;
		}
	}

	/**
	 * After redo the layer list is rebuilt only if the drawer is visible; a closed drawer
	 * refreshes when opened.
	 */
	@Override
	public void onRedo() {
		QuasatroApplication.get().getHistory().redo();
		updateUI();

		if (layersDrawer.isOpen()) {
			layersDrawer.updateLayersList();
		}
	}

	/**
	 * Acts only when this fragment is not under another back-stack entry. An invalid canvas, such
	 * as after a session reset, sends the user to the picker to start a new session.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (getActivity().getSupportFragmentManager().getBackStackEntryCount() < 1) {
			if (!quasatroCanvas.isValid()) {
				openImagePicker(false, true);
			} else {
				updateUI();

				if (layersDrawer.isOpen()) {
					layersDrawer.updateLayersList();
				}
			}
		}
	}

	@Override
	public void onRotate(float angle, PointF center) {
		if (layerRemover == null) {
			quasatroCanvas.rotate(quasatroCanvas.activeIndex(), angle, center, 0f, 0f, 1f);
			gestureCounter++;
		}
	}

	/**
	 * The drawer is closed first. Validator decides whether the tool may open or returns an error
	 * message for the user.
	 */
	@Override
	public void onToolbarItemSelected(QuasatroToolbarItem item, int itemIndex, int previousIndex) {
		layersDrawer.open(false);
		Validator.Response response = Validator.validateToolOpen(quasatroCanvas, item.getValue());

		switch (response.getAction()) {
			case ACTION_OPEN:

				// The item with value 6 clones rather than opening a fragment. Text layers always
				// clone; other layers clone only when validateAction passes, and otherwise the
				// upgrade screen slides in from the right.
				if (6 == item.getValue()) {
					if (quasatroCanvas.activeLayer().getType() == LayerType.text) {
						cloneLayer();
					} else {
						if (validateAction()) {
							cloneLayer();
						} else {
							BecomePro dialog = new BecomePro();
							dialog.setEnterRightIn();
							dialog.setExitRightOut();
							communicator.createTransition(dialog, TransitionMode.ADD, null);
						}
					}
				} else if (Validator.TOOL_ID_FLIP_H == item.getValue() || Validator.TOOL_ID_FLIP_V == item.getValue()) {
					// The quad is captured before flipping so undo restores orientation; FLIP_V
					// selects a vertical flip, FLIP_H a horizontal one.
					QuadState state = new QuadState(quasatroCanvas.activeLayer());
					quasatroCanvas.flip(quasatroCanvas.activeIndex(), Validator.TOOL_ID_FLIP_V == item.getValue());
					commitToHistory(state);
				} else {
					openTool(response);
				}
				break;
			case ACTION_ERROR:
				communicator.showMessage(response.getMessage());
				break;
			default:
				L.e("Error in General.StockFragment onToolbarItemSelected");
				break;
		}
	}

	@Override
	public void onToolbarMenuClicked(MenuItem item) {
		super.onToolbarMenuClicked(item);
		layersDrawer.open(false);
		if (R.id.edit_share == item.getItemId()) {
			communicator.exportCanvas();
		}
	}

	@Override
	public void onUndo() {
		QuasatroApplication.get().getHistory().undo();
		updateUI();

		if (layersDrawer.isOpen()) {
			layersDrawer.updateLayersList();
		}
	}

	/**
	 * Commits the snapshot from onDown only when the gesture changed something, then shows the
	 * drawer wrapper again.
	 */
	@Override
	public void onUp(PointF endPos) {
		if (gestureCounter > 0) {
			commitToHistory(pendingState);
		}

		layersDrawer.showLayoutWrapper(true);
		updateUI();
	}

	/**
	 * The drawer must be found here, before any drawer callback or gesture can use layersDrawer.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initLayersDrawer(view);
		popper.initViews(new int[]{R.id.top_toolbar},
				new int[]{R.id.quasatro_toolbar});
	}

	/**
	 * Captures the active layer before removing it, so undo restores both the layer and its
	 * position in history order.
	 */
	@Override
	public void removeActiveLayer() {
		try {
			canvasOverlay.removeView(layerRemover);
			CanvasState state = new CanvasState(quasatroCanvas, quasatroCanvas.activeLayer());
			quasatroCanvas.removeLayer(quasatroCanvas.activeIndex());
			commitToHistory(state);
			if (layersDrawer.isOpen()) {
				layersDrawer.updateLayersList();
			}
		} catch (Exception e) {
			L.e("onLayerRemoved: " + e.getMessage());
		}
	}

	/**
	 * Top layers open a dialog that calls back into addNewLayer; background layers go straight to
	 * the image picker.
	 */
	@Override
	public void showLayerAddingDialog(boolean isTop) {
		if (isTop) {
			new LayerAddingDialog(getActivity(), this).show();
		} else {
			openImagePicker(isTop, false);
		}
	}

	@Override
	public void updateCanvas() {
		updateUI();
	}

	/**
	 * The editable canvas is handed to the communicator to draw; no history state is recorded
	 * here.
	 */
	@Override
	public void updateEdits(Canvas editable) {
		communicator.drawCanvas(editable);
	}
}
