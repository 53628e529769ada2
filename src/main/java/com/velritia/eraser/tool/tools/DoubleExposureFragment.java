/*
 * Acts as the hub of the double exposure tool: it works on a clone of the parent canvas and opens
 * the color, blend and refine sub-tools over it. Each sub-tool is added with the work canvas's
 * handle in a bundle and builds its own canvas from that handle. When the tool is applied, the
 * work canvas's mask color and each layer's blend, mask, alpha and quad are copied into the
 * application's canvas, with the previous values recorded for undo.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.toolbars.QuasatroToolbar;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;
import com.velritia.eraser.tool.utils.Popper;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.AlphaState;
import us.quasatro.canvas.BackgroundMaskColorState;
import us.quasatro.canvas.BlendMaskState;
import us.quasatro.canvas.BlendMode;
import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.QuadState;
import us.quasatro.canvas.StateBase;

public class DoubleExposureFragment extends ToolFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_double_exposure;
    }

    @Override
    protected int getToolID() {
        return Validator.TOOL_ID_DEXPOSURE;
    }

    @Override
    protected void initCanvases(Canvas parentCanvas) {
        // Work happens on this clone, which applyFunction later copies into the application's
        // canvas.
        quasatroCanvas = parentCanvas.clone();
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> items = new ArrayList<>();
        items.add(new RegularToolbarItem(R.mipmap.icn_color, context.getString(R.string.Color), QuasatroToolbar.MODE_INDIFFERENT, 0));
        items.add(new RegularToolbarItem(R.mipmap.icn_opacity, context.getString(R.string.Blend), QuasatroToolbar.MODE_INDIFFERENT, 0));
        items.add(new RegularToolbarItem(R.mipmap.icn_refine, context.getString(R.string.Refine), QuasatroToolbar.MODE_INDIFFERENT, 0));
        return items;
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, final int position, int previousPosition) {
        // The array is indexed by toolbar position, so its order must match getToolbarItems:
        // Color, Blend, Refine.
        Class[] classes = {DoubleExpColorFragment.class,
                DoubleExpBlendFragment.class,
                DoubleExpRefineFragment.class};

        // Refine is refused until at least one layer has a blend mode other than normal.
        if (position == 2 && !checkRefineValidation()) {
            communicator.showMessage(QuasatroApplication.get().getString(R.string.choose_blend_mode_before_refine));
            return;
        }

        if (communicator == null)
            return;

        // The overlay is hidden, and the sub-tool is added only after the toolbars finish
        // animating away.
        canvasOverlay.setVisibility(View.INVISIBLE);

        hideToolbars(new Popper.ToolbarAnimationListener() {
            @Override
            public void onToolbarAnimated() {
                Bundle bundle = new Bundle();
                // Only the native handle is passed; each sub-tool duplicates the canvas from it.
                bundle.putLong(QuasatroConstants.KEY_DEXPOSURE_CANVAS, quasatroCanvas.getHandle());

                communicator.createTransition(EditorFragment.newInstance(classes[position]), TransitionMode.ADD, bundle);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        popper.initViews(new int[] {R.id.top_toolbar}, new int[] {R.id.quasatro_toolbar});
    }

    @Override
    protected StateBase applyFunction() {
        Canvas canvas = QuasatroApplication.get().getCanvas();

        // Each change below is preceded by a state holding the old value, and the combined state
        // is returned so the whole apply can be undone in one step.
        CombinedState combinedState = new CombinedState();
        // keep the previous background mask color so it can be undone
        combinedState.append(new BackgroundMaskColorState(canvas, canvas.getBackgroundMaskColor()));
        canvas.setBackgroundMaskColor(quasatroCanvas.getBackgroundMaskColor());

        for (int i=0; i<quasatroCanvas.layersCount(); i++) {
            // Layers are matched by index between the work canvas and the application's canvas.
            ImageLayer mainLayer = canvas.layerAtIndex(i);
            ImageLayer workLayer = quasatroCanvas.layerAtIndex(i);

            // The quad, alpha and mask are recorded before any change so undo restores them. The
            // blend mode is recorded with the blend mask.
            combinedState.append(new QuadState(mainLayer));
            combinedState.append(new AlphaState(mainLayer));
            combinedState.append(new BlendMaskState(mainLayer));

            mainLayer.setBlend(workLayer.blend());
            mainLayer.setBlendMask(workLayer.blendMask());
            mainLayer.setAlpha(workLayer.alpha());
            mainLayer.applyQuad(workLayer);
        }
        return combinedState;
    }

    private boolean checkRefineValidation() {
        // Returns true as soon as any layer's blend mode differs from normal; a canvas with no
        // layers gives false.
        for (int i=0; i<quasatroCanvas.layersCount(); i++) {
            if (!quasatroCanvas.layerAtIndex(i).blend().equals(BlendMode.normal))
                return true;
        }
        return false;
    }
}
