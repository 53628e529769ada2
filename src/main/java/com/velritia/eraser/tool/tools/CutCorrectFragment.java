/*
 * In onViewCreated, sets up an InteractiveCutEngine over the canvas's active image, along with a
 * drawable layer. Each stroke then goes two ways. Every move segment is sent to the engine and
 * also painted at once into a local mask by LinePainter. On finger up the engine processes the
 * stroke as a fill or an erase. When the engine commits, onCommitDone takes its mask as the shown
 * one and refreshes undo state. Undo and redo walk the engine's history first, and once that is
 * empty undo pops back to the previous screen.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.overlays.CanvasOverlay;
import com.velritia.eraser.tool.toolbars.QuasatroToolbar;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;
import com.velritia.eraser.tool.utils.Magnifier;
import com.velritia.eraser.tool.utils.QuasatroSeekBar;
import com.velritia.eraser.tool.utils.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.DrawableLayer;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.canvas.StateBase;
import us.quasatro.eagle.Image;
import us.quasatro.eagle.LinePainter;
import us.quasatro.oculus.CutEngine;
import us.quasatro.oculus.ImageExtractor;
import us.quasatro.oculus.InteractiveCutEngine;

/**
 * Cut step 2: brush fills or erases the cut mask through InteractiveCutEngine; Apply (Pro, see
 * ToolFragment) extracts the cutout layers onto the application canvas.
 */
public class CutCorrectFragment extends ToolFragment implements CanvasOverlay.Revertible,
        UIInteraction.OnPan1FastListener, UIInteraction.OnNotDownListener, UIInteraction.OnDownListener,
        UIInteraction.OnPan2Listener, UIInteraction.OnPinchListener,
        QuasatroToolbar.QuasatroToolbarToggleListener, InteractiveCutEngine.CommitListener {

    /**
     * Index of Erase in getToolbarItems (Brush 0, Fill 1, Erase 2, Preview 3). It is also the item
     * selected at start. Any other selected index makes a stroke a fill.
     */
    private static final int ITEM_ERASE = 2;

    private Magnifier magnifier;
    private QuasatroSeekBar bottomSeekBar;
    private DrawableLayer activeLayer;
    private LinePainter linePainter;
    private Image sourceImage;
    /**
     * The mask on display: LinePainter's result while a stroke is drawn, and the engine's mask
     * after start, commit, undo or redo.
     */
    private Image mask;
    private InteractiveCutEngine interactive;
    private LayerDisplayMode layerDisplayMode = LayerDisplayMode.standard;
    /**
     * The last touch point in view coordinates. A segment is drawn only when both this point and
     * the new point lie inside the layer.
     */
    private PointF prevPoint;
    /**
     * Set by the first drawn segment, so a tap or a stroke entirely outside the layer sends
     * nothing to the engine on finger up.
     */
    private boolean hasChanges;

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_refine_hair_correct;
    }

    @Override
    protected int getToolID() {
        return Validator.TOOL_ID_CUT;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        quasatroCanvas = Validator.getCutCanvas(canvas, Validator.CanvasScale.CANVAS_SCALE_NONE);
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context ctx) {
        List<QuasatroToolbarItem> items = new ArrayList<>();
        items.add(new RegularToolbarItem(R.mipmap.ic_brush, ctx.getString(R.string.Brush), QuasatroToolbar.MODE_INDIFFERENT, 0));
        items.add(new RegularToolbarItem(R.mipmap.ic_fill, ctx.getString(R.string.Fill)));
        items.add(new RegularToolbarItem(R.mipmap.ic_erase, ctx.getString(R.string.Erase)));
        // Preview toggles rather than being selected. onToolbarItemToggled finds it by its label.
        items.add(new RegularToolbarItem(R.mipmap.ic_preview, ctx.getString(R.string.Preview), QuasatroToolbar.MODE_TOGGLEABLE, 0));
        return items;
    }

    @Override
    protected int getToolbarSelectedItem() {
        return ITEM_ERASE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout is the hair tool's, so the title is set here.
        topToolbar.setTitle(getString(R.string.Cut));
        magnifier = view.findViewById(R.id.hair_magnifier);
        bottomSeekBar = view.findViewById(R.id.bottom_seekbar);
        bottomSeekBar.init(canvasOverlay, new QuasatroSeekBar.QuasatroSeekBarListener() {
            @Override
            public void onSeekerButtonClicked(boolean pressed) {
                popper.show(0, 0, null);
            }
        });
        quasatroToolbar.setToggleListener(this);
        // The hair layout's colour-reconstruction switch has no meaning for the cut.
        view.findViewById(R.id.on_off).setVisibility(View.GONE);

        sourceImage = quasatroCanvas.activeImage();
        // From CutSelect the engine comes by handle; from Home on a cutout it starts from the image's alpha.
        long handle = argumentsBundle.getLong(QuasatroConstants.KEY_CUT_ENGINE, 0L);
        CutEngine cutEngine = 0L != handle ? new CutEngine(handle, sourceImage) : new CutEngine(sourceImage, true);
        interactive = new InteractiveCutEngine(cutEngine);
        interactive.setCommitListener(this);
        // The mask is read only after start, so the first display shows the engine's initial
        // state.
        interactive.start();
        mask = interactive.getMask();
        activeLayer = quasatroCanvas.initDrawableLayer();
        linePainter = new LinePainter();
        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar, R.id.bottom_seekbar});
    }

    private boolean isErase() {
        return ITEM_ERASE == quasatroToolbar.getSelectedItem();
    }

    @Override
    public void onDown(PointF point) {
        // Each stroke starts fresh: the previous point resets and the change flag clears before
        // painting begins.
        prevPoint = point;
        hasChanges = false;
        // Painted only as feedback while the finger moves; the engine's result replaces it on commit.
        linePainter.startDraw(mask, isErase(), bottomSeekBar.getRadius(activeLayer.scale()), 0);
    }

    @Override
    public void onPan1Fast(PointF delta, PointF point) {
        // A segment that enters or leaves the layer is dropped. prevPoint still advances below, so
        // drawing resumes from the first point back inside. The diameter cast truncates: a radius
        // of 7.6 gives 15.
        if (activeLayer.contains(point.x, point.y) && activeLayer.contains(prevPoint.x, prevPoint.y)) {
            PointF from = activeLayer.pointLocation(prevPoint);
            PointF to = activeLayer.pointLocation(point);
            // The engine takes the brush diameter in image pixels.
            interactive.addLine(from, to, (int) (2 * bottomSeekBar.getRadius(activeLayer.scale())), 0);
            linePainter.draw(from, to);
            // The painter's result is shown at once, before the engine has processed the stroke.
            mask = linePainter.result();
            hasChanges = true;
            redraw();
        }
        prevPoint = point;
        // The magnifier follows the finger on every move, whether or not a segment was drawn. Its
        // size argument is twice the seek bar progress.
        magnifier.drawLayer(quasatroCanvas, mask, layerDisplayMode, point, bottomSeekBar.getProgress() * 2);
    }

    @Override
    public void onNotDown(PointF point) {
        magnifier.hide();
    }

    @Override
    public void onUp(PointF point) {
        super.onUp(point);
        if (hasChanges) {
            // Fill or erase is taken from the tool selected when the finger lifts. The engine's
            // resulting mask is picked up again in onCommitDone, which is registered as its commit
            // listener.
            interactive.processCurrent(isErase());
            // The event records the tool, a fixed true and whether preview was on during the
            // stroke.
            StatisticsManager.addCutCorrectEvent(isErase(), true, LayerDisplayMode.cut_preview == layerDisplayMode);
        }
    }

    @Override
    public void onCommitDone() {
        // Replaces the painter's provisional mask with the engine's. It then lets the overlay
        // refresh undo and redo before redrawing.
        mask = interactive.getMask();
        canvasOverlay.updateRevertible();
        redraw();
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
        // Undo stays enabled with an empty engine history when a screen lies below this one,
        // because onUndo then pops back to it.
        return !interactive.isEmpty() || (communicator != null && communicator.getBackStackSize() > 1);
    }

    @Override
    public boolean canRedo() {
        // isTop means no redo step is left in the engine.
        return !interactive.isTop();
    }

    @Override
    public void onUndo() {
        // Engine history is used up first. Only when it is empty does undo leave this screen.
        if (!interactive.isEmpty()) {
            interactive.undo();
            mask = interactive.getMask();
            redraw();
            return;
        }
        // Back to CutSelect, whose redo can then come forward again to this engine's result.
        Bundle data = new Bundle();
        data.putBoolean(QuasatroConstants.KEY_CUT_FORWARD, true);
        // The data bundle goes with the pop, so the screen beneath receives the forward flag.
        communicator.createTransition(null, TransitionMode.POP, data);
    }

    @Override
    public void onRedo() {
        if (!interactive.isTop()) {
            interactive.redo();
            mask = interactive.getMask();
            redraw();
        }
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int index, int previousIndex) {
        // Only Brush reacts here by opening the popper. Fill and Erase just change what isErase
        // returns for the next stroke.
        if (0 == index)
            popper.show(0, 1, null);
    }

    @Override
    public void onToolbarItemToggled(QuasatroToolbarItem item, boolean toggled) {
        // Matched by label, so the string must be the same one given to the Preview item in
        // getToolbarItems.
        if (item.getName().equals(getResources().getString(R.string.Preview))) {
            layerDisplayMode = toggled ? LayerDisplayMode.cut_preview : LayerDisplayMode.standard;
            // Preview shows a chessboard behind the cutout and otherwise the base background. The
            // host is updated before the redraw so both change together.
            communicator.setCanvasBackground(getCanvasBackground());
            redraw();
        }
    }

    @Override
    public Drawable getCanvasBackground() {
        return LayerDisplayMode.cut_preview == layerDisplayMode ?
                ContextCompat.getDrawable(QuasatroApplication.get(), R.drawable.chessboard1) : super.getCanvasBackground();
    }

    @Override
    public void redraw() {
        // Nothing is drawn before a host is attached or before the first mask exists.
        if (communicator != null && mask != null)
            communicator.drawLayer(activeLayer, mask, layerDisplayMode);
    }

    @Override
    protected StateBase applyFunction() {
        // Background thread: the extractor reads the engine's current mask.
        ImageExtractor extractor = new ImageExtractor(sourceImage, interactive);
        extractor.extractImages();
        // Returns the application canvas's state after the extracted cutouts are added, for
        // ToolFragment's apply step.
        return QuasatroApplication.get().getCanvas().initCutouts(extractor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The engine is created in onViewCreated, so it is null when the view never got that far.
        if (interactive != null)
            interactive.setFinished();
    }
}
