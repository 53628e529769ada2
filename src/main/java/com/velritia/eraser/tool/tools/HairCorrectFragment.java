/*
 * Lets the user brush over a cut-out to mark areas that a HairEngine then reprocesses, with undo,
 * redo and a preview mode. A stroke runs from onDown through onPan1Fast, which paints line
 * segments into the drawable mask of activeLayer, to onUp, which restarts the engine on that mask
 * and shows a progress bar read through getProgress. When tracking finishes, the layer state is
 * committed to hairHistory, the engine result replaces the drawable image and the mask is cleared.
 * The color reconstruction switch picks between result(1f) and result(0f). applyFunction copies
 * the finished image into the active layer of the application canvas.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.overlays.CanvasOverlay;
import com.velritia.eraser.tool.overlays.ProgressOverlay;
import com.velritia.eraser.tool.toolbars.QuasatroToolbar;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;
import com.velritia.eraser.tool.utils.Magnifier;
import com.velritia.eraser.tool.utils.QuasatroSeekBar;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.DrawableLayer;
import us.quasatro.canvas.History;
import us.quasatro.canvas.ImageState;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.canvas.StateBase;
import us.quasatro.eagle.LinePainter;
import us.quasatro.oculus.HairEngine;

public class HairCorrectFragment extends ToolFragment
		implements
		CanvasOverlay.Revertible,
		UIInteraction.OnPan1FastListener,
		UIInteraction.OnNotDownListener,
		UIInteraction.OnDownListener,
		UIInteraction.OnUpListener,
		UIInteraction.OnPan2Listener,
		UIInteraction.OnPinchListener,
		QuasatroToolbar.QuasatroToolbarToggleListener,
		ProgressOverlay.ProgressProvider {
	private Magnifier magnifier;

	/**
	 * Last touch point; each segment is drawn from here to the new position.
	 */
	private PointF prevPoint;

	private DrawableLayer activeLayer;
	private LinePainter linePainter;

	/**
	 * Local undo stack for hair passes. It is checked before falling back to leaving the tool.
	 */
	private History hairHistory;

	private HairEngine hairEngine;

	private QuasatroSeekBar bottomSeekBar;

	private SwitchCompat manualSw;

	/**
	 * hair shows the result on white and hair_half on a chessboard; the Preview toggle switches
	 * between them.
	 */
	private LayerDisplayMode layerDisplayMode;

	/**
	 * Set only when a stroke actually paints, so a touch that draws nothing does not restart the
	 * engine.
	 */
	private boolean hasChanges;

	@Override
	public Drawable getCanvasBackground() {
		// Kept in step with the background chosen in onToolbarItemToggled.
		return layerDisplayMode == LayerDisplayMode.hair ?
				new ColorDrawable(Color.WHITE) : ContextCompat.getDrawable(QuasatroApplication.get(), R.drawable.chessboard1);
	}

	@Override
	protected int getToolID() {
		return Validator.TOOL_ID_HAIR;
	}

	@Override
	protected void initCanvases(Canvas canvas) {
		// Works on a cut canvas with no rescaling.
		quasatroCanvas = Validator.getCutCanvas(canvas, Validator.CanvasScale.CANVAS_SCALE_NONE);
	}

	@Override
	protected StateBase applyFunction() {
		Canvas canvas = QuasatroApplication.get().getCanvas();

		// The old image is captured before it is overwritten and is returned as the state to
		// restore.
		StateBase previous = new ImageState(canvas.activeLayer());
		canvas.setLayerImage(canvas.activeIndex(), activeLayer.image());

		return previous;
	}

	@Override
	public void redraw() {
		if (communicator != null)
			communicator.drawLayer(activeLayer, activeLayer.drawableMask(), layerDisplayMode);
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		canvasOverlay.updateRevertible();
	}

	@Override
	public boolean canUndo() {
		// Undo is possible while hair history has entries, or while the back stack holds more than
		// one entry; onUndo falls back to popping back in that second case.
		return !hairHistory.isEmpty() || (communicator != null && communicator.getBackStackSize() > 1);
	}

	@Override
	public boolean canRedo() {
		return !hairHistory.isTop();
	}

	@Override
	public void onDown(PointF position) {
		prevPoint = position;
		hasChanges = false;
		// Starts a new stroke on the drawable mask, with the radius taken from the seek bar for
		// the layer's current scale.
		linePainter.startDraw(activeLayer.drawableMask(), false, bottomSeekBar.getRadius(activeLayer.scale()), 0);
	}

	@Override
	public void onNotDown(PointF position) {
        magnifier.hide();
	}

	@Override
	public void onPan1Fast(PointF relative, PointF position) {
        // A segment is painted only when both ends lie on the layer. prevPoint still moves on
        // every call, so the next segment starts from the current point.
        if (activeLayer.contains(position.x, position.y) && activeLayer.contains(prevPoint.x, prevPoint.y)) {
            PointF from = activeLayer.pointLocation(prevPoint);
            PointF to = activeLayer.pointLocation(position);

            linePainter.draw(from, to);
            activeLayer.setDrawableMask(linePainter.result());
            hasChanges = true;
        }

        prevPoint = position;

		// The magnifier size is twice the seek bar progress, so progress 30 gives 60.
		magnifier.drawLayer(quasatroCanvas, activeLayer.drawableMask(), LayerDisplayMode.standard, position, bottomSeekBar.getProgress() * 2);
	}

	@Override
	public void onUp(PointF position) {
		if (hasChanges) {
			// The canvas overlay is hidden while the engine runs; onProgressTrackFinished shows it
			// again.
			canvasOverlay.setVisibility(View.INVISIBLE);
			// The running engine is stopped before a new one over the current image replaces it,
			// and the mask is applied after the new one starts.
			hairEngine.interrupt();
			hairEngine = new HairEngine(activeLayer.image());
			hairEngine.start();
			hairEngine.applyMask(activeLayer.drawableMask());

			fragmentOverlay.startProgressTracker(ProgressOverlay.ProgressLoaderType.LINEAR, this);
		}
	}

	@Override
	public void onPan2(PointF relative) {
		// Two-finger panning and pinching move and zoom the canvas rather than painting.
		quasatroCanvas.move(-1, relative);
	}

	@Override
	public void onPinch(float scale, PointF position) {
		quasatroCanvas.zoom(-1, scale, scale, position);
	}

	@Override
	public void onUndo() {
		// Hair passes are undone first; once the history is empty, undo pops back to the previous
		// screen with KEY_HAIR_FORWARD set.
		if (!hairHistory.isEmpty()) {
			hairHistory.undo();
			redraw();
			return;
		}

		Bundle data = new Bundle();
		data.putBoolean(QuasatroConstants.KEY_HAIR_FORWARD, true);
		communicator.createTransition(null, TransitionMode.POP, data);
	}

	@Override
	public void onRedo() {
		if (!hairHistory.isTop()) {
			hairHistory.redo();
			redraw();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the engine when the fragment is destroyed.
		hairEngine.interrupt();
	}

	@Override
	public void onToolbarItemSelected(QuasatroToolbarItem item, int index, int previousIndex) {
		if (index == 0)
			popper.show(0, 1, null);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_tool_refine_hair_correct;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		magnifier = view.findViewById(R.id.hair_magnifier);

		bottomSeekBar = view.findViewById(R.id.bottom_seekbar);
		
		bottomSeekBar.init(canvasOverlay, new QuasatroSeekBar.QuasatroSeekBarListener() {
			@Override
			public void onSeekerButtonClicked(boolean pressed) {
				popper.show(0, 0, null);
			}
		});

		quasatroToolbar.setToggleListener(this);

		manualSw = view.findViewById(R.id.on_off);

		manualSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Switching swaps in result(1f) or result(0f) from the existing engine without
				// starting a new run.
				communicator.showMessage(getString(isChecked ? R.string.color_reconstruction_on : R.string.color_reconstruction_off));
				activeLayer.setDrawableImage(hairEngine.result(isChecked ? 1f : 0f));
				redraw();
			}
		});

		// A handle of 0L is used when the arguments carry none; the engine is built from it and
		// the active image.
		long engineHandle = argumentsBundle.getLong(QuasatroConstants.KEY_HAIR_ENGINE, 0L);

		hairEngine = new HairEngine(engineHandle, quasatroCanvas.activeImage());

		// The drawable layer has to exist before its image is set from the engine on the next
		// lines.
		activeLayer = quasatroCanvas.initDrawableLayer();

		activeLayer.setDrawableImage(hairEngine.result(manualSw.isChecked() ? 1f : 0f));

		// Starts in half preview, which matches the chessboard returned by getCanvasBackground.
		layerDisplayMode = LayerDisplayMode.hair_half;

		linePainter = new LinePainter();

		hairHistory = new History();

		popper.initViews(new int[] {R.id.top_toolbar}, new int[] {R.id.quasatro_toolbar, R.id.bottom_seekbar});
	}

	@Override
	public int getProgress() {
		return hairEngine.progress();
	}
	
	@Override
	protected List<QuasatroToolbarItem> getToolbarItems(Context ctx) {
		List<QuasatroToolbarItem> items = new ArrayList<>();
		// Brush is entry 0 and is handled by selection; Preview toggles and is handled in
		// onToolbarItemToggled.
		items.add(new RegularToolbarItem(R.mipmap.ic_brush, ctx.getString(R.string.Brush), QuasatroToolbar.MODE_INDIFFERENT, 0));
		items.add(new RegularToolbarItem(R.mipmap.ic_preview, ctx.getString(R.string.Preview), QuasatroToolbar.MODE_TOGGLEABLE, 0));
		return items;
	}
	
	@Override
	public void onToolbarItemToggled(QuasatroToolbarItem item, boolean toggled) {
		// Matched by its localized name, so this depends on the same string resource used when the
		// item was built.
		if (item.getName().equals(getResources().getString(R.string.Preview))) {
			layerDisplayMode = toggled ? LayerDisplayMode.hair : LayerDisplayMode.hair_half;
			communicator.setCanvasBackground(toggled ? new ColorDrawable(Color.WHITE) :	ContextCompat.getDrawable(QuasatroApplication.get(), R.drawable.chessboard1));
			redraw();
		}
	}

	@Override
	public void onProgressTrackFinished() {
		canvasOverlay.setVisibility(View.VISIBLE);
		fragmentOverlay.cancelProgressTracker();
		// The state is committed from activeLayer before its image is replaced, so undo returns to
		// the image from before this pass.
		hairHistory.commit(new ImageState(activeLayer));
		activeLayer.setDrawableImage(hairEngine.result(manualSw.isChecked() ? 1f : 0f));
		// Clearing the mask lets the next stroke start from an empty mask.
		activeLayer.clearDrawableMask();
		redraw();
	}
}
