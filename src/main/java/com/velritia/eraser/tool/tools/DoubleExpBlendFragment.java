package com.velritia.eraser.tool.tools;

import android.view.MenuItem;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.general.Validator;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.ImageLayer;

/**
 * Double-exposure Blend sub-tool: BlendFragment on a duplicate of DoubleExposureFragment's canvas;
 * Apply copies blend, alpha and quad back to that canvas and pops.
 */
public class DoubleExpBlendFragment extends BlendFragment {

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
        // Without arguments there is no canvas handle, and quasatroCanvas is left as it is.
        if (argumentsBundle == null)
            return;
        // Edits go to a duplicate, so a Cancel (POP) leaves the parent tool's canvas untouched.
        // Only Apply copies values back.
        quasatroCanvas = Canvas.duplicate(argumentsBundle.getLong(QuasatroConstants.KEY_DEXPOSURE_CANVAS));
    }

    @Override
    public void onToolbarMenuClicked(MenuItem menuItem) {
        // Not ToolFragment's Apply: the result goes to the parent tool's canvas, not to history.
        if (R.id.tool_apply != menuItem.getItemId())
            return;
        Canvas parentCanvas = communicator.getParentCanvas();
        // Layers are matched by index. The duplicate comes from the parent's canvas, so the counts
        // agree unless the parent changed in between.
        for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
            ImageLayer parentLayer = parentCanvas.layerAtIndex(i);
            ImageLayer layer = quasatroCanvas.layerAtIndex(i);
            parentLayer.setBlend(layer.blend());
            parentLayer.setAlpha(layer.alpha());
            parentLayer.applyQuad(layer);
        }
        // Passing a null fragment with POP just returns to the parent tool.
        communicator.createTransition(null, TransitionMode.POP, null);
    }
}
