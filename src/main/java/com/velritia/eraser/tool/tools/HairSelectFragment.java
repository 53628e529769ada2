/*
 * Lets the user brush a mask over hair in the cut image, with undo and redo, and then runs a hair
 * engine on the layer image. Each stroke begins in onDown with a snapshot of the mask. onPan1Fast
 * paints segments through a LinePainter, and onUp commits the snapshot to hairHistory. The toolbar
 * menu starts the engine and a progress overlay that polls getProgress. When tracking finishes,
 * goForward opens HairCorrectFragment and passes it the engine handle. Redo past the top of
 * history can also go forward, but only while the arguments still carry KEY_HAIR_FORWARD.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.overlays.CanvasOverlay;
import com.velritia.eraser.tool.overlays.ProgressOverlay;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.utils.Magnifier;
import com.velritia.eraser.tool.utils.QuasatroSeekBar;

import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.DrawableLayer;
import us.quasatro.canvas.DrawableMaskState;
import us.quasatro.canvas.History;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.eagle.LinePainter;
import us.quasatro.oculus.HairEngine;

public class HairSelectFragment extends ToolFragment implements CanvasOverlay.Revertible,
        UIInteraction.OnPan1FastListener, UIInteraction.OnDownListener, UIInteraction.OnPinchListener,
        UIInteraction.OnPan2Listener, ProgressOverlay.ProgressProvider {

    private DrawableLayer activeLayer;
    private Magnifier magnifier;
    private LinePainter linePainter;
    private History hairHistory;

    /**
     * Per-stroke state: lastHistoryState is the mask snapshot taken at touch-down, and hasChanges
     * turns true once a segment is painted; onUp commits the snapshot only when both hold.
     */
    private boolean hasChanges;
    private DrawableMaskState lastHistoryState;
    private QuasatroSeekBar bottomSeekBar;
    private HairEngine hairEngine;
    /**
     * Last touch point in view coordinates and the start of the next painted segment.
     */
    private PointF prevPoint;

    /**
     * True only once the engine exists, reports progress 100, and the arguments carry
     * KEY_HAIR_FORWARD; onUp sets that flag to false, so any new stroke stops redo from moving
     * forward.
     */
    private boolean canGoForward() {
        return hairEngine != null && 100 == hairEngine.progress() && argumentsBundle.getBoolean(QuasatroConstants.KEY_HAIR_FORWARD, false);
    }

    private void goForward() {
        if (communicator != null) {
            final Bundle bundle = new Bundle();
            // The next fragment receives the engine through its handle, not the Java object.
            bundle.putLong(QuasatroConstants.KEY_HAIR_ENGINE, hairEngine.getHandle());
            communicator.createTransition(EditorFragment.newInstance(HairCorrectFragment.class), TransitionMode.ADD, bundle);
        }
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        // Works on the cut canvas from Validator, with no scaling.
        quasatroCanvas = Validator.getCutCanvas(canvas, Validator.CanvasScale.CANVAS_SCALE_NONE);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_refine_hair_select;
    }

    @Override
    protected int getToolID() {
        return Validator.TOOL_ID_HAIR;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        return null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        magnifier = view.findViewById(R.id.hair_magnifier);
        bottomSeekBar = view.findViewById(R.id.bottom_seekbar);
        bottomSeekBar.init(canvasOverlay, null);
        activeLayer = quasatroCanvas.initDrawableLayer();
        linePainter = new LinePainter();
        hairHistory = new History();
        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.bottom_seekbar});
    }

    @Override
    public void onDown(final PointF viewCoordinates) {
        prevPoint = viewCoordinates;
        // Snapshot of the mask before this stroke, which is what undo returns to.
        lastHistoryState = new DrawableMaskState(activeLayer);
        hasChanges = false;
        // Starts a stroke on the layer's mask with a brush radius taken from the seek bar for the
        // layer's current scale.
        linePainter.startDraw(activeLayer.drawableMask(), false, bottomSeekBar.getRadius(activeLayer.scale()), 0);
    }

    @Override
    public void onPan1Fast(PointF delta, PointF movePoint) {
        // A segment is painted only when both ends fall inside the layer; prevPoint still advances
        // below, so a stroke that leaves and re-enters the layer draws no line across the gap.
        if (activeLayer.contains(movePoint.x, movePoint.y) && activeLayer.contains(prevPoint.x, prevPoint.y)) {
            PointF startPoint = activeLayer.pointLocation(prevPoint);
            PointF finishPoint = activeLayer.pointLocation(movePoint);

            linePainter.draw(startPoint, finishPoint);
            // Writes the painter's result back into the layer so that the magnifier and redraw
            // show it.
            activeLayer.setDrawableMask(linePainter.result());
            hasChanges = true;
        }
        prevPoint = movePoint;
        // The magnifier size is twice the seek bar progress, so a progress of 30 gives 60.
        magnifier.drawLayer(quasatroCanvas, activeLayer.drawableMask(), LayerDisplayMode.standard, movePoint, bottomSeekBar.getProgress() * 2);
    }

    @Override
    public void onPan2(PointF delta) {
        quasatroCanvas.move(-1, delta);
    }

    @Override
    public void onUndo() {
        if (!hairHistory.isEmpty()) {
            hairHistory.undo();
            redraw();
        }
    }

    @Override
    public void onRedo() {
        // At the top of history, redo opens the correction step instead, when canGoForward allows
        // it.
        if (!hairHistory.isTop()) {
            hairHistory.redo();
            redraw();
        } else if (canGoForward()) {
            goForward();
        }
    }

    @Override
    public void onPinch(final float scale, final PointF centerPoint) {
        quasatroCanvas.zoom(-1, scale, scale, centerPoint);
    }

    @Override
    public boolean canUndo() {
        return !hairHistory.isEmpty();
    }

    @Override
    public boolean canRedo() {
        return !hairHistory.isTop() || canGoForward();
    }

    @Override
    public void onUp(final PointF viewCoordinates) {
        super.onUp(viewCoordinates);
        if (hasChanges && lastHistoryState != null) {
            hairHistory.commit(lastHistoryState);
            lastHistoryState = null;
        }
        magnifier.hide();
        if (argumentsBundle != null) {
            argumentsBundle.putBoolean(QuasatroConstants.KEY_HAIR_FORWARD, false);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Stops polling getProgress while the fragment is paused.
        fragmentOverlay.cancelProgressTracker();
    }

    @Override
    public void onToolbarMenuClicked(final MenuItem item) {
        // Refuses to run with nothing drawn. Otherwise it disables the next item, hides the
        // drawing overlay, builds the engine on the layer image, starts it, hands it the drawn
        // mask, and lets the progress overlay poll this fragment.
        if (!hairHistory.isEmpty()) {
            topToolbar.enableMenuItem(R.id.tool_next, false);
            canvasOverlay.setVisibility(View.INVISIBLE);
            hairEngine = new HairEngine(activeLayer.image());
            hairEngine.start();
            hairEngine.applyMask(activeLayer.drawableMask());
            fragmentOverlay.startProgressTracker(ProgressOverlay.ProgressLoaderType.LINEAR, this);
        } else {
            communicator.showMessage(getString(R.string.please_outline_contour));
        }
    }

    @Override
    public void redraw() {
        if (communicator != null) {
            // Shows the mask over the layer in hair_half display mode.
            communicator.drawLayer(activeLayer, activeLayer.drawableMask(), LayerDisplayMode.hair_half);
        }
    }

    @Override
    public int getProgress() {
        // Reports 0 until the toolbar menu creates the engine.
        return hairEngine != null ? hairEngine.progress() : 0;
    }

    @Override
    public void onProgressTrackFinished() {
        // Runs when tracked progress completes and hands the engine to HairCorrectFragment.
        goForward();
    }

    @Override
    public Drawable getCanvasBackground() {
        return ContextCompat.getDrawable(QuasatroApplication.get(), R.drawable.chessboard1);
    }

    @Override
    public void onToolbarItemSelected(final QuasatroToolbarItem item, final int position, final int previousPosition) {
        super.onToolbarItemSelected(item, position, previousPosition);
    }
}
