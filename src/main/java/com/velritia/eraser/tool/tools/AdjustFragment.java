/*
 * Adjusts images one layer at a time across twelve parameters such as brightness, contrast, hue
 * and gamma. A horizontal pan moves a 0 to 100 slider, and the value is mapped into the selected
 * parameter's range. Each layer's settings are kept as a Bundle in a map keyed by layer index,
 * where -1 means the background. The live preview filters only the active layer of a screen-sized
 * copy of the canvas through filteringTask, which reports back in onFilteringDone. applyFunction
 * replays every stored Bundle on the application canvas.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.Pickable;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.general.CanvasFilterTask;
import com.velritia.eraser.tool.general.FilteringTask;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.LayerType;
import us.quasatro.canvas.StateBase;
import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.AdjustFilter;
import us.quasatro.eagle.filters.BasicFilter;
import us.quasatro.eagle.filters.values.AdjustValues;

public class AdjustFragment extends ToolFragment implements
        UIInteraction.OnPan1FastListener, FilteringTask.BasicFilterListener, Pickable {

    private AdjustFilter activeFilter;
    /**
     * Maps a layer index (-1 for the background) to a Bundle holding that layer's AdjustValues.
     * Layers that never had an entry are left untouched by applyFunction.
     */
    private HashMap<Integer, Bundle> bundles;

    private void initAdjustFilter() {
        if (null == bundles) {
            bundles = new HashMap<Integer, Bundle>();
        }
        // Built without a Bundle, and its params are saved for the active layer only if none were
        // stored yet.
        activeFilter = new AdjustFilter(quasatroCanvas.activeImage(), null);
        if (!bundles.containsKey(quasatroCanvas.activeIndex())) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(AdjustFilter.KEY_ADJUST_VALUES, activeFilter.getParams());
            bundles.put(quasatroCanvas.activeIndex(), bundle);
        }
        // Clears earlier filters so the preview runs only on the active layer.
        filteringTask.removeAll();
        filteringTask.addFilter(quasatroCanvas.activeIndex(), activeFilter);
    }

    private void setActiveSliderValue() {
        setSliderAbsValue(activeFilter.getActiveSliderValue(quasatroToolbar.getSelectedItem()));
    }

    @Override
    protected StateBase applyFunction() {
        // Uses the application's canvas instead of the screen-sized preview, so the stored
        // settings are applied to the full image.
        Canvas canvas = QuasatroApplication.get().getCanvas();
        AdjustFilter bgFilter = null;
        // The background is passed as a separate filter. Every other stored index becomes a
        // per-layer filter.
        if (bundles.containsKey(-1)) {
            bgFilter = new AdjustFilter(canvas.layer().image(), bundles.get(-1));
        }
        HashMap<Integer, BasicFilter> filterHashMap = new HashMap<Integer, BasicFilter>();
        for (Integer id : bundles.keySet()) {
            if (id == -1) {
                continue;
            }
            filterHashMap.put(id, new AdjustFilter(canvas.layerAtIndex(id).image(), bundles.get(id)));
        }

        return CanvasFilterTask.filterCanvas(canvas, bgFilter, filterHashMap);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_adjust;
    }

    @Override
    protected int getToolID() {
        return Validator.TOOL_ID_ADJUST;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(final Context context) {
        final List<QuasatroToolbarItem> items = new ArrayList<>();
        items.add(new RegularToolbarItem(R.mipmap.icn_brightness, context.getString(R.string.Brightness)));
        items.add(new RegularToolbarItem(R.mipmap.icn_warmth, context.getString(R.string.Warmth)));
        items.add(new RegularToolbarItem(R.mipmap.icn_contrast, context.getString(R.string.Contrast)));
        items.add(new RegularToolbarItem(R.mipmap.icn_hue, context.getString(R.string.Hue)));
        items.add(new RegularToolbarItem(R.mipmap.icn_saturation, context.getString(R.string.Saturation)));
        items.add(new RegularToolbarItem(R.mipmap.icn_tint, context.getString(R.string.Tint)));
        items.add(new RegularToolbarItem(R.mipmap.icn_sepia, context.getString(R.string.Sepia)));
        items.add(new RegularToolbarItem(R.mipmap.icn_exposure, context.getString(R.string.Exposure)));
        items.add(new RegularToolbarItem(R.mipmap.icn_gamma, context.getString(R.string.Gamma)));
        items.add(new RegularToolbarItem(R.mipmap.icn_highlights, context.getString(R.string.Highlights)));
        items.add(new RegularToolbarItem(R.mipmap.icn_shadow, context.getString(R.string.Shadow)));
        items.add(new RegularToolbarItem(R.mipmap.icn_sharpen, context.getString(R.string.Sharpen)));

        return items;
    }

    @Override
    protected int getToolbarSelectedItem() {
        // Brightness, the first item, starts selected. The list order must match the cases in
        // onPan1Fast.
        return 0;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        // The preview canvas is scaled to the screen. constCanvas keeps unfiltered pixels, so each
        // new filter starts from the original and effects do not pile up.
        quasatroCanvas = Validator.resize(canvas, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    public void onActiveChanged(int activeIndex, int lastActiveIndex) {
        if (activeIndex >= 0 && quasatroCanvas.layerAtIndex(activeIndex).getType() == LayerType.text) {
            communicator.showMessage(getString(R.string.Text));
        } else {
            communicator.showMessage(-1 == quasatroCanvas.activeIndex() ? getString(R.string.Background)
                    : getString(R.string.Foreground));
        }
        // Saves the outgoing layer's current params before the filter is replaced.
        Bundle bundle = bundles.get(lastActiveIndex);
        bundle.putSerializable(AdjustFilter.KEY_ADJUST_VALUES, activeFilter.getParams());
        bundles.put(lastActiveIndex, bundle);
        // A layer visited for the first time starts from default AdjustValues.
        if (!bundles.containsKey(activeIndex)) {
            bundle = new Bundle();
            bundle.putSerializable(AdjustFilter.KEY_ADJUST_VALUES, new AdjustValues());
            bundles.put(activeIndex, bundle);
        }
        // Index -1 takes its image from layer(), as applyFunction does for the background.
        if (activeIndex != -1) {
            activeFilter = new AdjustFilter(constCanvas.layerAtIndex(activeIndex).image(), bundles.get(activeIndex));
        } else
            activeFilter = new AdjustFilter(constCanvas.layer().image(), bundles.get(activeIndex));
        // Moves the slider to the stored value of the selected parameter for the new layer. Then
        // the preview is rebuilt for that layer only.
        setActiveSliderValue();
        filteringTask.removeAll();
        filteringTask.addFilter(activeIndex, activeFilter);
        filteringTask.toggle();
    }

    @Override
    public void onFilteringDone(final HashMap<Integer, Image> image) {
        for (Integer id : image.keySet()) {
            // Each result is written back to the preview canvas by layer index before a single
            // redraw.
            quasatroCanvas.setLayerImage(id, image.get(id));
        }
        redraw();
    }

    @Override
    public void onPan1Fast(final PointF deltas, final PointF curPoint) {
        // Only the horizontal pan component moves the slider.
        setSliderValue(deltas.x);
        AdjustValues adjustValues = activeFilter.getParams();
        switch (quasatroToolbar.getSelectedItem()) {
            // With the slider at 0 to 100, brightness runs from -0.5 to 0.5, and 50 gives 0.
            case 0: // Brightness
                adjustValues.set_brightness(getSliderValue() / 100f - 0.5f);
                break;

            case 1: // Warmth
                adjustValues.set_warmth(getSliderValue() / 100f - 0.5f);
                break;

            case 2: // Contrast
                // Contrast runs from 0.5 to 1.5, and 50 gives 1.0.
                adjustValues.set_contrast(getSliderValue() / 100f + 0.5f);
                break;

            case 3: // Hue
                // Hue runs from -2.5 to 2.5, and 50 gives 0.
                adjustValues.set_hue(getSliderValue() / 20f - 2.5f);
                break;

            case 4: // Saturation
                // Saturation runs from 0 to 2, and 50 gives 1.
                adjustValues.set_saturation(getSliderValue() / 50f);
                break;

            case 5: // Tint
                // Tint, sepia and exposure below each run from -1 to 1, and 50 gives 0.
                adjustValues.set_tint(getSliderValue() / 50f - 1);
                break;

            case 6: // Sepia
                adjustValues.set_sepia(getSliderValue() / 50f - 1);
                break;

            case 7: // Exposure
                adjustValues.set_exposure(getSliderValue() / 50f - 1);
                break;

            case 8: // Gamma
                // Gamma runs from 0.25 to 1.75, and 50 gives 0.25 + 0.75 = 1.0.
                adjustValues.set_gamma(0.25f + getSliderValue() * 0.75f / 50);
                break;

            case 9: // Highlights
                adjustValues.set_highlights(getSliderValue() / 100f);
                break;

            case 10: // Shadow
                // Shadow runs from -300 to 300, and 50 gives 0.
                adjustValues.set_shadow(getSliderValue() * 6 - 300);
                break;

            case 11: // Sharpen
                adjustValues.set_sharpen(getSliderValue() / 100f);
                break;

        }
        // The new params are stored in the active layer's Bundle so that switching layers or
        // applying picks them up. toggle then reruns the preview.
        activeFilter.setParams(adjustValues);
        Bundle bundle = bundles.get(quasatroCanvas.activeIndex());
        bundle.putSerializable(AdjustFilter.KEY_ADJUST_VALUES, activeFilter.getParams());
        bundles.put(quasatroCanvas.activeIndex(), bundle);
        filteringTask.toggle();
    }

    @Override
    public void onToolbarItemSelected(final QuasatroToolbarItem item,
                                      final int itemPosition, final int previouslySelectedItemPosition) {
        // Moves the slider to the active filter's value for the newly selected parameter.
        setActiveSliderValue();
    }

    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The range 0 to 100 with 50 in the middle matches the neutral values in the onPan1Fast
        // mappings.
        setSliderRange(0, 100);
        setSliderAbsValue(50);
        // Must run after super.onViewCreated, which is expected to set quasatroCanvas and
        // filteringTask.
        initAdjustFilter();
        setActiveSliderValue();
        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});
    }

}
