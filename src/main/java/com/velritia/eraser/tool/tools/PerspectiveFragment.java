/*
 * Applies perspective changes to each layer of a cloned canvas and then writes them to the
 * application's main canvas. There are five adjustments: vertical and horizontal rotation, 2D
 * rotation, and horizontal and vertical scaling. constCanvas keeps the unchanged copy, and each
 * horizontal drag recomputes quasatroCanvas from it with all five values at once.
 * perspectiveParams stores those values per layer and per toolbar item, and values are saved into
 * it only when the toolbar item or active layer changes. applyFunction copies each work layer's
 * quad onto the matching main layer and returns a combined state recorded before each change.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.Pickable;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.overlays.PerspectiveGrid;
import com.velritia.eraser.tool.toolbars.QuasatroToolbar;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.PerspectiveWrapper;
import us.quasatro.canvas.QuadState;
import us.quasatro.canvas.StateBase;

public class PerspectiveFragment extends ToolFragment implements
        UIInteraction.OnDownListener,
        UIInteraction.OnUpListener,
        UIInteraction.OnPan1Listener,
        Pickable {

    /**
     * Bundle key under which perspectiveParams is saved.
     */
    private final String KEY_PERSPECTIVE_VALUES = "perspective_values";
    /**
     * Toolbar ids: reset is 0, so the prevID > 0 check in onToolbarItemSelected never stores a
     * slider value under reset.
     */
    private final Integer KEY_RESET = 0;
    private final Integer KEY_ROTATE_HORIZONTAL = 1;
    private final Integer KEY_ROTATE_VERTICAL = 2;
    private final Integer KEY_ROTATE_2D = 3;
    private final Integer KEY_SCALE_HORIZONTAL = 4;
    private final Integer KEY_SCALE_VERTICAL = 5;
    /**
     * One map per layer index, from toolbar id to the slider value last stored for it; a missing
     * key reads as 0.
     */
    private ArrayList<HashMap<Integer, Integer>> perspectiveParams;
    private PerspectiveGrid perspectiveGrid;

    @Override
    protected StateBase applyFunction() {
        Canvas mainCanvas = QuasatroApplication.get().getCanvas();

        // Fits the work canvas back to the main layer's bounding rect before the quads are copied.
        quasatroCanvas.transformToRect(-1, mainCanvas.layer().boundingRect(), true);
        CombinedState combinedState = new CombinedState();
        for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
            final ImageLayer mainLayer = mainCanvas.layerAtIndex(i);
            final ImageLayer workLayer = quasatroCanvas.layerAtIndex(i);

            // The state is built from the main layer before applyQuad, so it holds that layer's
            // quad from before this change.
            final QuadState state = new QuadState(mainLayer);
            combinedState.append(state);

            mainLayer.applyQuad(workLayer);
        }
        return combinedState;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        // The work canvas is edited freely, while constCanvas stays as the source for every
        // transform and for reset.
        quasatroCanvas = canvas.clone();
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_perspective;
    }

    @Override
    protected int getToolID() {
        return Validator.TOOL_ID_PERSPECTIVE;
    }

    @Override
    protected int getToolbarSelectedItem() {
        // Horizontal rotation starts selected, which matches the -70 to 70 slider range set in
        // onViewCreated.
        return KEY_ROTATE_HORIZONTAL;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        perspectiveParams = new ArrayList<>();

        // Every layer starts with all five values at 0.
        for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
            HashMap<Integer, Integer> hashMap = new HashMap<>();
            hashMap.put(KEY_ROTATE_HORIZONTAL, 0);
            hashMap.put(KEY_ROTATE_VERTICAL, 0);
            hashMap.put(KEY_ROTATE_2D, 0);
            hashMap.put(KEY_SCALE_HORIZONTAL, 0);
            hashMap.put(KEY_SCALE_VERTICAL, 0);
            perspectiveParams.add(hashMap);
        }

        setSliderRange(-70,70);

        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_PERSPECTIVE_VALUES, perspectiveParams);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> list = new ArrayList<>();
        list.add(new RegularToolbarItem(R.mipmap.icn_reset, context.getString(R.string.Reset), QuasatroToolbar.MODE_INDIFFERENT, KEY_RESET));
        list.add(new RegularToolbarItem(R.mipmap.img_rotate_h, context.getString(R.string.rotate_h)));
        list.add(new RegularToolbarItem(R.mipmap.img_rotate_v, context.getString(R.string.rotate_v)));
        list.add(new RegularToolbarItem(R.mipmap.icn_rotate, context.getString(R.string.rotate_2d)));
        list.add(new RegularToolbarItem(R.mipmap.icn_resize_h, context.getString(R.string.resize_h)));
        list.add(new RegularToolbarItem(R.mipmap.icn_resize_v, context.getString(R.string.resize_v)));
        return list;
    }

    @Override
    public void onToolbarItemSelected(final QuasatroToolbarItem item, final int id, final int prevID) {
        // Params of the active layer, indexed by canvas layer index.
        HashMap<Integer, Integer> hashMap = perspectiveParams.get(quasatroCanvas.activeIndex());

        // Saves the slider value for the item being left; reset (0) is skipped.
        if (prevID > 0) {
            hashMap.put(prevID, getSliderValue());
        }

        // Reset copies the untouched quad from constCanvas and clears the map, so every adjustment
        // of this layer reads as 0 afterward. The slider range stays as it was.
        if (KEY_RESET.intValue() == id) {
            quasatroCanvas.activeLayer().applyQuad(constCanvas.activeLayer());
            hashMap.clear();
        } else if (KEY_ROTATE_VERTICAL.intValue() == id || KEY_ROTATE_HORIZONTAL.intValue() == id) {
            setSliderRange(-70, 70);
        } else if(KEY_ROTATE_2D.intValue() == id) {
            setSliderRange(-180, 180);
        } else if(KEY_SCALE_HORIZONTAL.intValue() == id || KEY_SCALE_VERTICAL.intValue() == id) {
            setSliderRange(-100, 100);
        }
        // Loads the stored value for the new item, or 0; after a reset, a rotation item shows 0.
        setSliderAbsValue(hashMap.containsKey(id) ? hashMap.get(id) : 0F);
        redraw();
    }

    @Override
    public void onActiveChanged(int newID, int former) {
        // Stores the slider value in the former layer's map under the selected item, then shows
        // the new layer's value for the same item.
        Integer currentIndex = quasatroToolbar.getSelectedItem();
        HashMap<Integer, Integer> formerHashMap = perspectiveParams.get(former);
        formerHashMap.put(currentIndex, getSliderValue());

        HashMap<Integer, Integer> currentHashMap = perspectiveParams.get(newID);
        // Items with no saved value, such as reset or after a reset, show 0.
        setSliderAbsValue(currentHashMap.containsKey(currentIndex) ? currentHashMap.get(currentIndex) : 0F);
    }

    @Override
    public void onDown(PointF screenCoords) {
        // The grid covers the layer's bounding rect and stays on the overlay only while a finger
        // is down, since onUp removes it.
        perspectiveGrid = new PerspectiveGrid(quasatroCanvas.layer().boundingRect());
        canvasOverlay.addDrawable(perspectiveGrid);
    }

    @Override
    public void onUp(PointF screenCoords) {
        super.onUp(screenCoords);
        canvasOverlay.removeDrawable(perspectiveGrid);
    }

    @Override
    public void onPan1(PointF delta, PointF point) {
        int value = getSliderValue();
        int maxValue = getSliderMax();
        int minValue = getSliderMin();
        // Moves only when the slider is not already at its limit in the drag direction. With range
        // -70 to 70 and value 70, a drag with delta.x 5 is ignored, while delta.x -3 goes ahead.
        if ((value < maxValue && delta.x > 0) || (value > minValue && delta.x < 0)) {
            // The other four values come from the map, so they are the ones saved at the last
            // switch of item or layer.
            HashMap<Integer, Integer> hashMap = perspectiveParams.get(quasatroCanvas.activeIndex());
            int iRotVertical = hashMap.containsKey(KEY_ROTATE_VERTICAL) ? hashMap.get(KEY_ROTATE_VERTICAL) : 0;
            int iRotHorizontal = hashMap.containsKey(KEY_ROTATE_HORIZONTAL) ? hashMap.get(KEY_ROTATE_HORIZONTAL) : 0;
            int iRot2D = hashMap.containsKey(KEY_ROTATE_2D) ? hashMap.get(KEY_ROTATE_2D) : 0;
            int iScaleHorizontal = hashMap.containsKey(KEY_SCALE_HORIZONTAL) ? hashMap.get(KEY_SCALE_HORIZONTAL) : 0;
            int iScaleVertical = hashMap.containsKey(KEY_SCALE_VERTICAL) ? hashMap.get(KEY_SCALE_VERTICAL) : 0;

            // The slider moves by twice the horizontal drag.
            setSliderValue(2F * delta.x);
            Integer currentIndex = quasatroToolbar.getSelectedItem();
            // The selected item decides which of the five arguments takes the slider's value, read
            // before it moved, and the result is rebuilt from constCanvas into quasatroCanvas.
            if (currentIndex.equals(KEY_ROTATE_VERTICAL)) {
                PerspectiveWrapper.complexTransform(constCanvas.getHandle(), quasatroCanvas.getHandle(), value, iRotHorizontal, iRot2D, iScaleHorizontal, iScaleVertical);
            } else if (currentIndex.equals(KEY_ROTATE_HORIZONTAL)) {
                PerspectiveWrapper.complexTransform(constCanvas.getHandle(), quasatroCanvas.getHandle(), iRotVertical, value, iRot2D, iScaleHorizontal, iScaleVertical);
            } else if (currentIndex.equals(KEY_ROTATE_2D)) {
                PerspectiveWrapper.complexTransform(constCanvas.getHandle(), quasatroCanvas.getHandle(), iRotVertical, iRotHorizontal, value, iScaleHorizontal, iScaleVertical);
            } else if (currentIndex.equals(KEY_SCALE_HORIZONTAL)) {
                PerspectiveWrapper.complexTransform(constCanvas.getHandle(), quasatroCanvas.getHandle(), iRotVertical, iRotHorizontal, iRot2D, value, iScaleVertical);
            } else if (currentIndex.equals(KEY_SCALE_VERTICAL)) {
                PerspectiveWrapper.complexTransform(constCanvas.getHandle(), quasatroCanvas.getHandle(), iRotVertical, iRotHorizontal, iRot2D, iScaleHorizontal, value);
            }
        }
    }
}
