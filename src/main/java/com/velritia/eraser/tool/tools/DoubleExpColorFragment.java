/*
 * Lets the user pick a half-transparent background mask color for the double exposure work canvas
 * and adjust its opacity. The canvas is a duplicate built from the handle in the arguments bundle,
 * so edits stay local until Done copies the mask color and each layer's quad back to the parent
 * canvas. The toolbar lists the color presets. A one-finger pan sets the selected preset's alpha
 * through the slider, while two-finger pan, pinch and rotate move, scale and turn the active
 * layer.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.toolbars.ColorToolbarItem;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.eagle.Color;

public class DoubleExpColorFragment extends ToolFragment
        implements UIInteraction.OnPan1Listener,
                   UIInteraction.OnPan2Listener,
                   UIInteraction.OnPinchListener,
                   UIInteraction.OnRotateListener {

    /**
     * Each preset starts at alpha 0.5. The entries are mutable and shared: onPan1 writes a new
     * alpha into the selected entry itself, so the change stays in this array for the life of the
     * fragment and is what later selections and matches see.
     */
    private Color[] colors = new Color[]{
      new Color(1.0f, 1.0f, 1.0f, 0.5f),
      new Color(194f / 255f, 194f / 255f, 194f / 255f, 0.5f),
      new Color(200f / 255f, 178f / 255f, 185f / 255f, 0.5f),
      new Color(238f / 255f, 233f / 255f, 186f / 255f, 0.5f),
      new Color(206f / 255f, 228f / 255f, 238f / 255f, 0.5f),
    };

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_dcolor;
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
        // A duplicate keeps edits off the canvas the handle refers to until Done copies them back.
        quasatroCanvas = Canvas.duplicate(canvasHandle);
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> items = new ArrayList<>();
        for (Color color : colors) {
            items.add(new ColorToolbarItem(color));
        }

        return items;
    }

    @Override
    protected int getToolbarSelectedItem() {
        // Finds the preset equal to the current mask color, and selects the first preset when none
        // matches.
        Color color = quasatroCanvas.getBackgroundMaskColor();
        for (int i = 0; i < colors.length; i++) {
            if (color.equals(colors[i])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int previousPosition) {
        // The slider shows the preset's alpha, which an earlier drag may have changed from 0.5.
        setSliderAbsValue(colors[position].getA() * 100);
        quasatroCanvas.setBackgroundMaskColor(colors[position]);
        redraw();
    }

    @Override
    public void onToolbarMenuClicked(MenuItem menuItem) {
        super.onToolbarMenuClicked(menuItem);

        if (menuItem.getItemId() == R.id.tool_done) {
    
            // Done copies the mask color, then each work layer's quad onto the parent layer at the
            // same index, before popping back.
            Canvas parentCanvas = communicator.getParentCanvas();
            parentCanvas.setBackgroundMaskColor(quasatroCanvas.getBackgroundMaskColor());
            for (int i=0; i<quasatroCanvas.layersCount(); i++) {
                ImageLayer parentLayer = parentCanvas.layerAtIndex(i);
                parentLayer.applyQuad(quasatroCanvas.layerAtIndex(i));
            }

            communicator.createTransition(null, TransitionMode.POP, null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A canvas without a background mask starts with the first preset, so the mask color is
        // set in both cases and the slider shows its alpha, e.g. 0.5 shows as 50.
        Color bgColor = quasatroCanvas.hasBackgroundMask() ? quasatroCanvas.getBackgroundMaskColor() : colors[0];
        quasatroCanvas.setBackgroundMaskColor(bgColor);

        popper.initViews(new int[] {R.id.top_toolbar}, new int[] {R.id.quasatro_toolbar});
        setSliderAbsValue(bgColor.getA() * 100);
    }

    @Override
    public void onPan1(PointF delta, PointF curPoint) {
        // The pan's horizontal delta moves the slider, and the slider value is divided by 100 to
        // give alpha, so 80 becomes 0.8.
        setSliderValue(delta.x);

        Color color = colors[this.quasatroToolbar.getSelectedItem()];
        color.setA(getSliderValue() / 100.0f);

        quasatroCanvas.setBackgroundMaskColor(color);

        redraw();
    }

    @Override
    public void onPan2(PointF vector) {
        // Two-finger pan, pinch and rotate all act only on the active layer.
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
}
