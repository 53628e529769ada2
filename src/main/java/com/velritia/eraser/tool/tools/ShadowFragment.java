/*
 * Edits layer drop shadows on a screen-sized copy of the canvas and, when applied, writes each
 * layer's shadow alpha, blur and quad back to the application canvas. The selected toolbar item
 * picks the mode. Move drags the shadow quad vertices anchored at touch-down and shows them with a
 * ShadowContour; opacity and blur map the horizontal pan onto the slider, whose value divided by
 * 100 or 200 becomes the active layer's shadow alpha or blur. updateUI rebuilds the overlay
 * drawables and the slider from the active layer whenever the mode, the active layer or the layout
 * changes, and shadowParams keeps the slider value of each mode for each layer.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.Pickable;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.overlays.ScissorDrawer;
import com.velritia.eraser.tool.overlays.ShadowContour;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.ShadowState;
import us.quasatro.canvas.StateBase;

public class ShadowFragment extends ToolFragment
        implements UIInteraction.OnDownListener,
        UIInteraction.OnPan1FastListener,
        Pickable {


    /**
     * Boxed constants that serve both as toolbar indices, compared through intValue, and as
     * shadowParams keys.
     */
    public final static Integer MODE_MOVE = 0;
    public final static Integer MODE_OPACITY = 1;
    public final static Integer MODE_BLUR = 2;

    //Shadow contour
    private ShadowContour shadowContour;
    private ScissorDrawer shadowScissor;
    private ArrayList<HashMap<Integer, Integer>> shadowParams;

    /**
     * Gives the active layer a default shadow of alpha 0.5 and blur 0.25, and only when it has
     * none yet, so existing shadows keep their values.
     */
    private void initLayerShadow() {
        ImageLayer layer = quasatroCanvas.activeLayer();
        if (!layer.hasShadow()) {
            layer.setShadowAlpha(0.5f);
            layer.setShadowBlur(0.25f);
            layer.initShadow();
        }
    }

    private void updateUI() {
        ImageLayer layer = quasatroCanvas.activeLayer();
        // Old drawables are removed before new ones are made so the overlay does not collect stale
        // contours.
        if (shadowContour != null)
            canvasOverlay.removeDrawable(shadowContour);

        if (shadowScissor != null)
            canvasOverlay.removeDrawable(shadowScissor);

        if (MODE_OPACITY.intValue() == quasatroToolbar.getSelectedItem()) {
            // The slider shows alpha times 100 and blur times 200, the inverse of onPan1Fast; for
            // example, the default blur of 0.25 shows as 50.
            setSliderAbsValue(layer.shadowAlpha() * 100);
        } else if (MODE_BLUR.intValue() == quasatroToolbar.getSelectedItem()) {
            setSliderAbsValue(layer.shadowBlur() * 200);
        } else {
            // Only move mode creates and adds the contour and the scissor; the scissor is built
            // from the bounding rect of layer() and the current overlay size.
            setSliderAbsValue(0);
            shadowContour = new ShadowContour(layer.shadowQuad());
            shadowScissor = new ScissorDrawer(quasatroCanvas.layer().boundingRect(), canvasOverlay.getWidth(), canvasOverlay.getHeight());
            canvasOverlay.addDrawable(shadowContour);
            canvasOverlay.addDrawable(shadowScissor);
            canvasOverlay.invalidate();
        }
    }

    @Override
    protected StateBase applyFunction() {
        Canvas canvas = QuasatroApplication.get().getCanvas();
        CombinedState state = new CombinedState();
        ImageLayer dst;
        ImageLayer src;
        // A ShadowState is appended for each layer before its shadow is overwritten, so the
        // combined state holds the prior values.
        for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
            dst = canvas.layerAtIndex(i);
            src = quasatroCanvas.layerAtIndex(i);
            state.append(new ShadowState(dst));
            dst.setShadowAlpha(src.shadowAlpha());
            dst.setShadowBlur(src.shadowBlur());
            dst.setShadowQuad(src.shadowQuad());
        }
        return state;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_shadow;
    }

    @Override
    protected int getToolID() {
        return Validator.TOOL_ID_SHADOW;
    }


    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> list = new ArrayList<QuasatroToolbarItem>();
        list.add(new RegularToolbarItem(R.mipmap.icn_move, context.getString(R.string.Move)));
        list.add(new RegularToolbarItem(R.mipmap.icn_opacity, context.getString(R.string.Opacity)));
        list.add(new RegularToolbarItem(R.mipmap.icn_add_blur, context.getString(R.string.Blur)));
        return list;
    }

    @Override
    protected int getToolbarSelectedItem() {
        return MODE_MOVE;
    }



    @Override
    protected void initCanvases(Canvas canvas) {
        // Resized to screen scale before cloning, so constCanvas starts as a copy of the resized
        // canvas.
        quasatroCanvas = Validator.resize(canvas, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
        constCanvas = quasatroCanvas.clone();
    }


    @Override
    public void onActiveChanged(int activeIndex, int prevIndex) {
        initLayerShadow();
        updateUI();
    }

    @Override
    public void onDown(PointF point) {
        shadowContour.setAnchor(point);
    }


    @Override
    public void onLayoutChanged(RectF visibleRect) {
        super.onLayoutChanged(visibleRect);
        updateUI();
    }

    @Override
    public void onPan1Fast(PointF trans, PointF point) {
        ImageLayer layer = quasatroCanvas.activeLayer();
        int toolbarItem = quasatroToolbar.getSelectedItem();

        if (MODE_MOVE.intValue() == toolbarItem) {
            layer.moveShadow(shadowContour.getAnchorVertexes(), trans);
            shadowContour.setQuad(layer.shadowQuad());
            canvasOverlay.invalidate();
        } else if (MODE_OPACITY.intValue() == toolbarItem) {
            setSliderValue(trans.x);
            layer.setShadowAlpha(getSliderValue() / 100.0f);
        } else if (MODE_BLUR.intValue() == toolbarItem) {
            setSliderValue(trans.x);
            layer.setShadowBlur(getSliderValue() / 200.0f);
        }
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int index, int previousIndex) {
        // The leaving mode's slider value is stored for the active layer only when previousIndex
        // is above 0, so move mode is never stored. The new mode's value, or 0, is then restored;
        // in opacity and blur modes updateUI then sets the slider again from the layer's own
        // shadow value.
        HashMap<Integer, Integer> params = shadowParams.get(quasatroCanvas.activeIndex());
        if(previousIndex > 0)
            params.put(previousIndex, getSliderValue());
        setSliderAbsValue(params.containsKey(index) ? params.get(index) : 0);
        updateUI();
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        initLayerShadow();

        // One map per layer index, each with 50 for opacity and blur. It is sized to the layer
        // count at creation and must exist before any toolbar selection reads it.
        shadowParams = new ArrayList<HashMap<Integer, Integer>>();
        for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
            HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>();
            hashMap.put(MODE_OPACITY, 50);
            hashMap.put(MODE_BLUR, 50);
            shadowParams.add(hashMap);
        }

        updateUI();
        popper.initViews(
                new int[]{R.id.top_toolbar},
                new int[]{R.id.quasatro_toolbar});
    }
}
