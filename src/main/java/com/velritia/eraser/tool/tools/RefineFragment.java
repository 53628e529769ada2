/*
 * Edits the active layer's alpha mask on a cloned canvas with a brush or a smoothing filter, then
 * copies every edited layer back to the application canvas when applied. A touch-down snapshots
 * the mask into lastHistoryState and starts the LinePainter in erase or fill mode with the current
 * radius and strength. Each fast one-finger pan paints a segment from the previous to the current
 * point and stores the painter's result as the mask, and touch-up commits the snapshot to
 * refineHistory only if something was painted. In smooth mode the horizontal pan drives the
 * slider, whose value becomes the Smoother radius; filteringTask reruns it and hands the result to
 * onFilteringDone. Two-finger gestures move, zoom and rotate the active layer, and onViewCreated
 * must run before any gesture because it creates the painter, history and seekers.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.Pickable;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.general.FilteringTask;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.overlays.CanvasOverlay;
import com.velritia.eraser.tool.toolbars.QuasatroToolbar;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;
import com.velritia.eraser.tool.utils.Magnifier;
import com.velritia.eraser.tool.utils.QuasatroSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.AlphaMaskState;
import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.History;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.ImageState;
import us.quasatro.canvas.QuadState;
import us.quasatro.canvas.StateBase;
import us.quasatro.eagle.Image;
import us.quasatro.eagle.LinePainter;
import us.quasatro.eagle.filters.Smoother;
import us.quasatro.eagle.filters.values.SmoothValues;

public class RefineFragment extends ToolFragment
        implements UIInteraction.OnDownListener,
        UIInteraction.OnPan1FastListener,
        Pickable,
        UIInteraction.OnUpListener,
        UIInteraction.OnPan2Listener,
        UIInteraction.OnPointerUpListener,
        UIInteraction.OnPointerDownListener,
        UIInteraction.OnPinchListener,
        UIInteraction.OnRotateListener,
        CanvasOverlay.Revertible, QuasatroSeekBar.QuasatroSeekBarListener, FilteringTask.BasicFilterListener {


    /**
     * Toolbar indices, which must follow the order in which getToolbarItems adds the items.
     */
    public static final int ITEM_BRUSH_SIZE = 0;
    public static final int ITEM_BRUSH_STRENGTH = 1;
    public static final int ITEM_FILL = 2;
    public static final int ITEM_ERASE = 3;
    public static final int ITEM_SMOOTH = 4;


    // toolbars & sliders
    private QuasatroSeekBar radiusSeeker;
    private QuasatroSeekBar strengthSeeker;
    private Magnifier magnifier;

    //drawing
    private History refineHistory;
    private PointF prevPoint;

    private LinePainter linePainter;
    /**
     * Mask snapshot taken at touch-down and committed on touch-up when the stroke changed
     * something; it is nulled after the commit so one stroke is never committed twice.
     */
    private AlphaMaskState lastHistoryState;
    /**
     * Reset to false on each touch-down and set to true once a segment lands inside the layer, so
     * taps outside the layer leave no history entry.
     */
    private boolean hasChanges;


    @Override
    protected StateBase applyFunction() {
        // Each destination layer's ImageState and QuadState is appended before it is overwritten,
        // so the returned combined state holds the values from before the apply. The layer from
        // layer() is written through index -1 first, then indices 0 to layersCount - 1.
        Canvas canvas = QuasatroApplication.get().getCanvas();
        CombinedState state = new CombinedState();

        ImageLayer dst = canvas.layer();
        ImageLayer src = quasatroCanvas.layer();
        state.append(new ImageState(dst));
        state.append(new QuadState(dst));
        dst.applyQuad(src);
        canvas.setLayerImage(-1, src.image());

        for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
            dst = canvas.layerAtIndex(i);
            src = quasatroCanvas.layerAtIndex(i);
            state.append(new ImageState(dst));
            state.append(new QuadState(dst));
            dst.applyQuad(src);
            canvas.setLayerImage(i, src.image());
        }

        return state;
    }

    @Override
    public boolean canRedo() {
        return !refineHistory.isTop();
    }

    @Override
    public boolean canUndo() {
        return !refineHistory.isEmpty();
    }

    @Override
    public Drawable getCanvasBackground() {
        return ContextCompat.getDrawable(QuasatroApplication.get(),R.drawable.chessboard1);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_refine;
    }

    @Override
    protected int getToolID() {
        return Validator.TOOL_ID_REFINE;
    }


    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> list = new ArrayList<QuasatroToolbarItem>();
        list.add(new RegularToolbarItem(R.mipmap.ic_brush, getString(R.string.Size), QuasatroToolbar.MODE_INDIFFERENT, 0));
        list.add(new RegularToolbarItem(R.mipmap.icn_brush_strenght, getString(R.string.Strength), QuasatroToolbar.MODE_INDIFFERENT, 0));
        list.add(new RegularToolbarItem(R.mipmap.ic_fill, getString(R.string.Fill)));
        list.add(new RegularToolbarItem(R.mipmap.ic_erase, getString(R.string.Erase)));
        list.add(new RegularToolbarItem(R.mipmap.icn_smooth, getString(R.string.Smooth)));
        return list;
    }

    @Override
    protected int getToolbarSelectedItem() {
        return ITEM_ERASE;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        // Working on a clone keeps strokes off the application canvas until applyFunction copies
        // them over.
        quasatroCanvas = canvas.clone();
    }

    @Override
    public void onActiveChanged(int activeIndex, int prevIndex) {

    }

    @Override
    public void onDown(PointF point) {
        // Smooth mode does not paint. Any other selected item starts a stroke: the erase flag is
        // true only for ITEM_ERASE, so fill, size and strength all paint in the non-erase mode.
        if (quasatroToolbar.getSelectedItem() != ITEM_SMOOTH) {
            hasChanges = false;
            prevPoint = point;
            lastHistoryState = new AlphaMaskState(quasatroCanvas.activeLayerEx());
            // The brush radius comes from the size seeker scaled by the active layer's current
            // scale, so the stroke keeps its on-screen size while the layer is zoomed.
            linePainter.startDraw(quasatroCanvas.activeLayerEx().alphaMask(), ITEM_ERASE == quasatroToolbar.getSelectedItem(), radiusSeeker.getRadius(quasatroCanvas.activeLayerEx().scale()), getStrength());
        }

    }


    /**
     * Both are created when the smooth item is selected, and onPan1Fast reads them in that mode,
     * so smoothing relies on onToolbarItemSelected having run first.
     */
    Smoother smoother;
    private SmoothValues smoothValues;

    @Override
    public void onFilteringDone(HashMap<Integer, Image> layers) {
        // The result is read under key -1, the same key the smoother is registered with in
        // onToolbarItemSelected.
        quasatroCanvas.activeLayerEx().setAlphaMask(layers.get(-1));
        redraw();
    }

    @Override
    public void onPan1Fast(PointF trans, PointF point) {
        ImageLayer imageLayer = quasatroCanvas.activeLayerEx();

        if (quasatroToolbar.getSelectedItem() == ITEM_SMOOTH) {

            setSliderValue(trans.x);
            smoothValues.setRadius(getSliderValue());
            smoother.setParams(smoothValues);
            filteringTask.toggle();

        } else {

            // A segment is drawn only when both ends lie inside the layer, with screen points
            // converted to layer coordinates. prevPoint moves on regardless, so the next segment
            // starts at the current point rather than joining across a gap.
            if (imageLayer.contains(point.x, point.y) && imageLayer.contains(prevPoint.x, prevPoint.y)) {
                PointF from = imageLayer.pointLocation(prevPoint);
                PointF to = imageLayer.pointLocation(point);
                linePainter.draw(from, to);
                imageLayer.setAlphaMask(linePainter.result());
                hasChanges = true;
            }
            prevPoint = point;

            // The magnifier size is twice the size seeker's progress; for example, a progress of
            // 30 gives 60.
            magnifier.drawCanvas(quasatroCanvas, point, 2 * radiusSeeker.getProgress());
        }

    }


    private float getStrength() {
        // Scales the seeker's relative progress by BRUSH_STRENGTH_MAX; for example, a relative
        // progress of 0.5 gives half the maximum strength.
        return strengthSeeker.getRelativeProgress() * QuasatroConstants.BRUSH_STRENGTH_MAX;
    }

    @Override
    public void onPan2(PointF trans) {
        quasatroCanvas.move(quasatroCanvas.activeIndex(), trans);
    }

    @Override
    public void onPinch(float scale, PointF point) {
        quasatroCanvas.zoom(quasatroCanvas.activeIndex(), scale, scale, point);
    }

    @Override
    public void onPointerDown(PointF point) {
        magnifier.hide();
    }

    @Override
    public void onPointerUp(PointF point) {
        magnifier.hide();
    }

    @Override
    public void onRedo() {
        if (!refineHistory.isTop())
            refineHistory.redo();
    }

    @Override
    public void onRotate(float angle, PointF point) {
        quasatroCanvas.rotate(quasatroCanvas.activeIndex(), angle, point, 0, 0, 1);
    }

    @Override
    public void onSeekerButtonClicked(boolean isSeeking) {
        strengthSeeker.setGradientRadius(radiusSeeker.getProgress());
        popper.show(0, 0, null);
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int index, int previousIndex) {
        // The slider returns to 0 on every selection. Smooth mode instead starts at 50, builds
        // fresh SmoothValues and a Smoother over the current mask, registers it under key -1 and
        // toggles the filtering task.
        setSliderAbsValue(0);
        if (index == ITEM_BRUSH_SIZE) {
            popper.show(0, 1, null);
        } else if (ITEM_BRUSH_STRENGTH == index) {
            popper.show(0, 2, null);
        } else if (ITEM_SMOOTH == index) {
            setSliderAbsValue(50);
            smoothValues = new SmoothValues();
            smoothValues.setRadius(getSliderValue());

            smoother = new Smoother(quasatroCanvas.activeLayerEx().alphaMask(), null);
            smoother.setParams(smoothValues);
            filteringTask.addFilter(-1, smoother);
            filteringTask.toggle();
        }
    }

    @Override
    public void onUndo() {
        if (!refineHistory.isEmpty())
            refineHistory.undo();
    }

    @Override
    public void onUp(PointF point) {
        super.onUp(point);
        magnifier.hide();
        // Outside smooth mode the overlay is redrawn and shown. The snapshot is committed only
        // when the stroke painted something and has not already been committed.
        if (quasatroToolbar.getSelectedItem() != ITEM_SMOOTH) {
            canvasOverlay.invalidate();
            canvasOverlay.setVisibility(CanvasOverlay.VISIBLE);
            if (hasChanges && lastHistoryState != null) {
                refineHistory.commit(lastHistoryState);
                lastHistoryState = null;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        linePainter = new LinePainter();
        refineHistory = new History();
        // The first group holds the top toolbar; the second holds the tool toolbar, the size bar
        // and the strength bar, in that order.
        popper.initViews(
                new int[]{R.id.top_toolbar},
                new int[]{R.id.quasatro_toolbar, R.id.refine_size_bar, R.id.refine_strength_bar});
        magnifier = view.findViewById(R.id.refine_magnifier);
        radiusSeeker = view.findViewById(R.id.refine_size_bar);
        radiusSeeker.init(canvasOverlay, this);
        strengthSeeker = view.findViewById(R.id.refine_strength_bar);
        strengthSeeker.init(canvasOverlay, this);
        // The strength seeker's gradient radius follows the size seeker here and again whenever a
        // seeker button is clicked.
        strengthSeeker.setGradientRadius(radiusSeeker.getProgress());
    }
}
