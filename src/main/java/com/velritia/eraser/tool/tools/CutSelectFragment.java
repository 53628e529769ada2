/*
 * Records a freehand outline into the drawable mask of a cut-canvas layer, one stroke per touch.
 * onDown snapshots the mask and starts the LinePainter, onPan1Fast paints segments, and onUp
 * commits the snapshot to cutHistory if the stroke painted anything, while two-finger pans and
 * pinches move and zoom the canvas. Next starts a CutEngine on the layer's image and mask, with
 * this fragment as the progress provider, and when tracking finishes the engine handle goes to
 * CutCorrectFragment. Redo at the top of history goes forward again only while the engine reports
 * 100 and KEY_CUT_FORWARD is true, a flag this class only clears.
 */
package com.velritia.eraser.tool.tools;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.overlays.CanvasOverlay;
import com.velritia.eraser.tool.overlays.ProgressOverlay;
import com.velritia.eraser.tool.utils.Magnifier;
import com.velritia.eraser.tool.utils.QuasatroSeekBar;
import com.velritia.eraser.tool.utils.StatisticsManager;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.DrawableLayer;
import us.quasatro.canvas.DrawableMaskState;
import us.quasatro.canvas.History;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.eagle.LinePainter;
import us.quasatro.oculus.CutEngine;

/**
 * Cut step 1: the user outlines the subject; Next runs a CutEngine and hands it to CutCorrectFragment.
 */
public class CutSelectFragment extends ToolFragment implements CanvasOverlay.Revertible,
        UIInteraction.OnPan1FastListener, UIInteraction.OnDownListener, UIInteraction.OnPinchListener,
        UIInteraction.OnPan2Listener, ProgressOverlay.ProgressProvider {

    /**
     * Layer of the cut canvas whose drawable mask holds the outline; Next also reads its image for
     * the engine.
     */
    private DrawableLayer activeLayer;
    private Magnifier magnifier;
    private LinePainter linePainter;
    /**
     * Holds one committed mask snapshot per painted stroke; whether it is empty decides whether
     * Undo and Next are allowed.
     */
    private History cutHistory;
    /**
     * Set only when a segment was painted, so a tap, or a drag wholly outside the layer, commits
     * nothing.
     */
    private boolean hasChanges;
    /**
     * The mask as it was at touch down, before that stroke painted anything; set to null once
     * committed.
     */
    private DrawableMaskState lastHistoryState;
    private QuasatroSeekBar bottomSeekBar;
    private CutEngine cutEngine;
    private PointF prevPoint;

    /**
     * Forward needs a finished engine (progress 100) and the arguments flag still true; before the
     * first Next cutEngine is null, so this is false.
     */
    private boolean canGoForward() {
        return cutEngine != null && 100 == cutEngine.progress() && argumentsBundle.getBoolean(QuasatroConstants.KEY_CUT_FORWARD, false);
    }

    private void goForward() {
        if (communicator != null) {
            Bundle bundle = new Bundle();
            // CutCorrect duplicates the engine behind this handle, so cutEngine stays alive here.
            bundle.putLong(QuasatroConstants.KEY_CUT_ENGINE, cutEngine.getHandle());
            communicator.createTransition(EditorFragment.newInstance(CutCorrectFragment.class), TransitionMode.ADD, bundle);
        }
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        quasatroCanvas = Validator.getCutCanvas(canvas, Validator.CanvasScale.CANVAS_SCALE_NONE);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_refine_hair_select;
    }

    @Override
    protected int getToolID() {
        return Validator.TOOL_ID_CUT;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout is the hair tool's, so the title is set here.
        topToolbar.setTitle(getString(R.string.Cut));
        magnifier = view.findViewById(R.id.hair_magnifier);
        bottomSeekBar = view.findViewById(R.id.bottom_seekbar);
        bottomSeekBar.init(canvasOverlay, null);
        activeLayer = quasatroCanvas.initDrawableLayer();
        linePainter = new LinePainter();
        cutHistory = new History();
        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.bottom_seekbar});
    }

    @Override
    public void onDown(PointF point) {
        prevPoint = point;
        // The snapshot is taken before startDraw, so undo returns to the mask without this stroke.
        lastHistoryState = new DrawableMaskState(activeLayer);
        hasChanges = false;
        linePainter.startDraw(activeLayer.drawableMask(), false, bottomSeekBar.getRadius(activeLayer.scale()), 0);
    }

    @Override
    public void onPan1Fast(PointF delta, PointF point) {
        // A segment is painted only when both of its ends lie on the layer; prevPoint still
        // advances, so a stroke that leaves and re-enters resumes at the first point back inside
        // and is not joined across the gap.
        if (activeLayer.contains(point.x, point.y) && activeLayer.contains(prevPoint.x, prevPoint.y)) {
            linePainter.draw(activeLayer.pointLocation(prevPoint), activeLayer.pointLocation(point));
            activeLayer.setDrawableMask(linePainter.result());
            hasChanges = true;
        }
        prevPoint = point;
        // The magnifier follows the finger even when nothing was painted, and it is given twice
        // the seek bar's progress.
        magnifier.drawLayer(quasatroCanvas, activeLayer.drawableMask(), LayerDisplayMode.standard, point, bottomSeekBar.getProgress() * 2);
    }

    @Override
    public void onUp(PointF point) {
        super.onUp(point);
        // Only strokes that painted are committed; an unpainted snapshot is simply replaced at the
        // next onDown.
        if (hasChanges && lastHistoryState != null) {
            cutHistory.commit(lastHistoryState);
            lastHistoryState = null;
            // A changed outline makes the finished cut stale, so redo no longer goes forward.
            argumentsBundle.putBoolean(QuasatroConstants.KEY_CUT_FORWARD, false);
        }
        magnifier.hide();
    }

    @Override
    public void onPan2(PointF delta) {
        quasatroCanvas.move(-1, delta);
    }

    @Override
    public void onPinch(float scale, PointF point) {
        quasatroCanvas.zoom(-1, scale, scale, point);
    }

    @Override
    public boolean canUndo() {
        return !cutHistory.isEmpty();
    }

    @Override
    public boolean canRedo() {
        // At the top of history, redo stays available while the finished cut can be opened again.
        return !cutHistory.isTop() || canGoForward();
    }

    @Override
    public void onUndo() {
        if (!cutHistory.isEmpty()) {
            cutHistory.undo();
            redraw();
        }
    }

    @Override
    public void onRedo() {
        // History redo comes first; the step forward happens only when nothing is left to redo.
        if (!cutHistory.isTop()) {
            cutHistory.redo();
            redraw();
        } else if (canGoForward()) {
            goForward();
        }
    }

    @Override
    public void onToolbarMenuClicked(MenuItem item) {
        super.onToolbarMenuClicked(item);
        if (R.id.tool_next != item.getItemId())
            return;
        // This is the same test as canUndo: with nothing committed there is no outline to cut.
        if (cutHistory.isEmpty()) {
            communicator.showMessage(getString(R.string.please_outline_contour));
            return;
        }
        // Next stays disabled and the touch overlay hidden while the engine runs;
        // onProgressTrackFinished enables Next again.
        topToolbar.enableMenuItem(R.id.tool_next, false);
        canvasOverlay.setVisibility(View.INVISIBLE);
        // An engine left from an earlier Next is finished before it is replaced.
        if (cutEngine != null)
            cutEngine.setFinished();
        cutEngine = new CutEngine(activeLayer.image(), false);
        cutEngine.start();
        cutEngine.applyMask(activeLayer.drawableMask());
        fragmentOverlay.startProgressTracker(ProgressOverlay.ProgressLoaderType.CAT, this);
    }

    @Override
    public int getProgress() {
        return cutEngine != null ? cutEngine.progress() : 0;
    }

    @Override
    public void onProgressTrackFinished() {
        topToolbar.enableMenuItem(R.id.tool_next, true);
        // Logs whether the engine found a closed contour, then hands the engine on.
        StatisticsManager.addCutSelectParamEvent(cutEngine.contourClosed());
        goForward();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        fragmentOverlay.cancelProgressTracker();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The engine stays alive until this point or the next Next, which redo's forward step
        // relies on.
        if (cutEngine != null)
            cutEngine.setFinished();
    }

    @Override
    public void redraw() {
        if (communicator != null)
            communicator.drawLayer(activeLayer, activeLayer.drawableMask(), LayerDisplayMode.standard);
    }
}
