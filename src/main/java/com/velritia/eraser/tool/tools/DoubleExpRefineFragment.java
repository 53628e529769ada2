/*
 * Paints the blend mask of the active layer on a duplicate of the canvas whose handle arrives in
 * the arguments. A stroke starts in onDown, which snapshots the mask and starts the line painter
 * in fill or erase mode. It continues in onPan1Fast, which draws segments in layer coordinates and
 * writes the painter's result back as the mask. It ends in onNotDown, which commits the snapshot
 * to the local undo history if anything was drawn. Size and strength bars shape the brush,
 * two-finger gestures move, scale and rotate the active layer, and Done copies each layer's mask
 * and quad to the parent canvas.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.Pickable;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.overlays.CanvasOverlay;
import com.velritia.eraser.tool.toolbars.QuasatroToolbar;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;
import com.velritia.eraser.tool.utils.Magnifier;
import com.velritia.eraser.tool.utils.QuasatroSeekBar;
import com.velritia.eraser.tool.utils.Popper;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.BlendMaskState;
import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.History;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.eagle.LinePainter;

public class DoubleExpRefineFragment extends ToolFragment
        implements
        UIInteraction.OnDownListener,
        UIInteraction.OnPan1FastListener,
        UIInteraction.OnPan2Listener,
        UIInteraction.OnPinchListener,
        UIInteraction.OnRotateListener,
        UIInteraction.OnNotDownListener,
        QuasatroSeekBar.QuasatroSeekBarListener,
        Pickable,
        CanvasOverlay.Revertible {

    /**
     * Toolbar positions, in the order getToolbarItems adds the items; Erase is the item selected
     * at start.
     */
    public final static int ITEM_BRUSH_SIZE = 0;
    public final static int ITEM_BRUSH_STRENGTH = 1;
    public final static int ITEM_FILL = 2;
    public final static int ITEM_ERASE = 3;

    private QuasatroSeekBar radiusSeeker;
    private QuasatroSeekBar strengthSeeker;
    private Magnifier magnifier;
    private LinePainter linePainter;
    private History exposureHistory;
    private BlendMaskState lastHistoryState;
    /**
     * hasChanges records whether the current stroke drew anything; prevPoint is the previous touch
     * point in view coordinates and the start of the next segment.
     */
    private boolean hasChanges;
    private PointF prevPoint;

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_drefine;
    }

    @Override
    protected int getToolID() {
        return Validator.TOOL_ID_DEXPOSURE;
    }

    @Override
    protected TransitionMode getCancelTransitionMode() {
        return TransitionMode.POP;
    }

    @Override
    protected void initCanvases(Canvas parentCanvas) {
        if (argumentsBundle == null)
            return;

        long canvasHandle = argumentsBundle.getLong(QuasatroConstants.KEY_DEXPOSURE_CANVAS);
        quasatroCanvas = Canvas.duplicate(canvasHandle);
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> items = new ArrayList<>();

        items.add(new RegularToolbarItem(R.mipmap.ic_brush, getString(R.string.Size), QuasatroToolbar.MODE_INDIFFERENT, ITEM_BRUSH_SIZE));
        items.add(new RegularToolbarItem(R.mipmap.icn_brush_strenght, getString(R.string.Strength), QuasatroToolbar.MODE_INDIFFERENT, 0));
        items.add(new RegularToolbarItem(R.mipmap.ic_fill, getString(R.string.Fill)));
        items.add(new RegularToolbarItem(R.mipmap.ic_erase, getString(R.string.Erase)));

        return items;
    }

    @Override
    protected int getToolbarSelectedItem() {
        return ITEM_ERASE;
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int previousPosition) {
        setSliderAbsValue(0);
        // The second argument to popper.show indexes the bottom views given to initViews, so 1
        // shows the size bar and 2 the strength bar. Fill and Erase show nothing and only set the
        // mode used by the next stroke.
        switch (position) {
            case ITEM_BRUSH_SIZE:
                popper.show(0, 1, null);
                break;
            case ITEM_BRUSH_STRENGTH:
                popper.show(0, 2, null);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        linePainter = new LinePainter();
        exposureHistory = new History();

        popper.initViews(new int[] {R.id.top_toolbar}, new int[] {R.id.quasatro_toolbar, R.id.refine_size_bar, R.id.refine_strength_bar});

        magnifier = view.findViewById(R.id.refine_magnifier);

        radiusSeeker = view.findViewById(R.id.refine_size_bar);
        radiusSeeker.init(canvasOverlay, this);

        strengthSeeker = view.findViewById(R.id.refine_strength_bar);
        strengthSeeker.init(canvasOverlay, this);
        // The strength bar's gradient preview follows the current brush radius.
        strengthSeeker.setGradientRadius(radiusSeeker.getProgress());

        // The active layer needs a blend mask before the first stroke can paint into it.
        quasatroCanvas.activeLayer().initBlendMask();
    }

    @Override
    public void onToolbarMenuClicked(MenuItem menuItem) {
        super.onToolbarMenuClicked(menuItem);

        if (R.id.tool_done == menuItem.getItemId()) {
            Canvas parentCanvas = communicator.getParentCanvas();
            // Each parent layer at the same index receives the work layer's mask and quad.
            for (int i=0; i<quasatroCanvas.layersCount(); i++) {
                ImageLayer parentLayer = parentCanvas.layerAtIndex(i);
                ImageLayer imageLayer = quasatroCanvas.layerAtIndex(i);
                parentLayer.setBlendMask(imageLayer.blendMask());
                parentLayer.applyQuad(imageLayer);
            }

            communicator.createTransition(null, TransitionMode.POP, null);
        }
    }

    @Override
    public void onDown(PointF curPoint) {
        prevPoint = curPoint;
        hasChanges = false;
        // The mask is captured before any painting, so the whole stroke can be undone as one step.
        lastHistoryState = new BlendMaskState(quasatroCanvas.activeLayer());
        // Any selected item other than Erase paints in fill mode. The radius comes from the size
        // bar together with the active layer's scale.
        linePainter.startDraw(quasatroCanvas.activeLayer().blendMask(),
                ITEM_ERASE == quasatroToolbar.getSelectedItem(),
                radiusSeeker.getRadius(quasatroCanvas.activeLayer().scale()), getStrength());
    }

    @Override
    public void onNotDown(PointF curPoint) {
        magnifier.hide();
        // A touch that ends without drawing commits nothing. Clearing the snapshot keeps one
        // stroke from being committed twice.
        if (hasChanges && lastHistoryState != null) {
            exposureHistory.commit(lastHistoryState);
            lastHistoryState = null;
        }
    }

    @Override
    public void onPan1Fast(PointF delta, PointF curPoint) {
        ImageLayer activeLayer = quasatroCanvas.activeLayer();
        // A segment is drawn only when both of its ends lie inside the active layer. prevPoint
        // still advances, so a drag that leaves and re-enters the layer skips the part outside it.
        if (activeLayer.contains(curPoint.x, curPoint.y)
                && activeLayer.contains(this.prevPoint.x, this.prevPoint.y)) {
            // Points are converted from view to layer coordinates before painting.
            PointF oldPoint = activeLayer.pointLocation(this.prevPoint);
            PointF newPoint = activeLayer.pointLocation(curPoint);

            linePainter.draw(oldPoint, newPoint);
            activeLayer.setBlendMask(linePainter.result());
            hasChanges = true;
        }
        this.prevPoint = curPoint;
        // The magnifier follows the finger and is sized at twice the size bar's progress, e.g. a
        // progress of 20 gives 40.
        magnifier.drawCanvas(quasatroCanvas, curPoint, radiusSeeker.getProgress() * 2);
    }

    @Override
    public void onPan2(PointF vector) {
        quasatroCanvas.move(quasatroCanvas.activeIndex(), vector);
    }

    @Override
    public void onPinch(float factor, PointF scalePoint) {
        quasatroCanvas.zoom(quasatroCanvas.activeIndex(), factor, factor, scalePoint);
    }

    @Override
    public void onRotate(float angle, PointF scalePoint) {
        quasatroCanvas.rotate(quasatroCanvas.activeIndex(), angle, scalePoint, 0.0f, 0.0f, 1.0f);
    }

    @Override
    public void onActiveChanged(int newActive, int oldActive) {
        // A newly active layer gets its own blend mask before any painting into it.
        quasatroCanvas.activeLayer().initBlendMask();
    }

    @Override
    public void onSeekerButtonClicked(boolean rightButton) {
        strengthSeeker.setGradientRadius(radiusSeeker.getProgress());
        // Closing a seek bar syncs the strength preview to the radius again and shows the main
        // toolbar.
        popper.show(0, 0, null);
    }

    @Override
    public boolean canUndo() {
        return !exposureHistory.isEmpty();
    }

    @Override
    public void onUndo() {
        if (!exposureHistory.isEmpty())
            exposureHistory.undo();
    }

    @Override
    public boolean canRedo() {
        return !exposureHistory.isTop();
    }

    @Override
    public void onRedo() {
        if (!exposureHistory.isTop())
            exposureHistory.redo();
    }

    private float getStrength() {
        // The strength bar's relative progress scales the maximum brush strength, so 0.5 gives
        // half of BRUSH_STRENGTH_MAX.
        return strengthSeeker.getRelativeProgress() * QuasatroConstants.BRUSH_STRENGTH_MAX;
    }
}
