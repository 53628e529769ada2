/*
 * Turns the background and every layer of the canvas gray with one of sixteen gray effect types.
 * Each toolbar entry after the first shows a thumbnail made from a mini-size copy of the canvas,
 * and its index is used as the effect type, so entry 5 sets type 5. Choosing an entry queues one
 * EffectGray per image on filteringTask, and onFilteringDone writes the returned images into the
 * screen-size working canvas. Entry 0 restores the untouched copy held in constCanvas.
 * applyFunction runs the chosen type again on the application canvas to produce the state that is
 * kept.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.general.CanvasFilterTask;
import com.velritia.eraser.tool.general.FilteringTask;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.toolbars.FilteringToolbarItem;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Renderer;
import us.quasatro.canvas.StateBase;
import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.BasicFilter;
import us.quasatro.eagle.filters.EffectGray;

public class FiltersGrayFragment extends ToolFragment implements FilteringTask.BasicFilterListener {

    /**
     * One filter per image: slot 0 covers the background (layer index -1) and slot i covers layer
     * i - 1, so with two layers the array holds three effects.
     */
    private EffectGray[] effects;

    @Override
    protected int getToolID() {
        return Validator.TOOL_ID_FILTERS;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        quasatroCanvas = Validator.resize(canvas, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
        // constCanvas keeps an untouched screen-size copy, so choosing Original can restore it
        // without reading the application canvas again.
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_filters_gray;
    }

    @Override
    protected StateBase applyFunction() {
        // Entry 0 is Original, so there is nothing to apply and null is returned instead of a
        // state.
        if (quasatroToolbar.getSelectedItem() == 0)
            return null;

        Canvas canvas = QuasatroApplication.get().getCanvas();

        HashMap<Integer, BasicFilter> filters = new HashMap<>();

        // These filters read images from the application canvas rather than the screen-size copy.
        // They take their types from the matching effects slots: the background from effects[0]
        // and layer i from effects[i + 1].
        EffectGray grayFilter = new EffectGray(canvas.layer().image(), null);
        grayFilter.setType(effects[0].getType());

        for (int i=0; i < quasatroCanvas.layersCount(); i++) {
            filters.put(i, new EffectGray(canvas.layerAtIndex(i).image(), null));
            ((EffectGray) filters.get(i)).setType(effects[i + 1].getType());
        }

        return CanvasFilterTask.filterCanvas(canvas, grayFilter, filters);
    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> images) {
        // Starts at -1 so the background image is written back as well as each layer.
        for (int i = -1; i < quasatroCanvas.layersCount(); i++)
            quasatroCanvas.setLayerImage(i, images.get(i));

        redraw();
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int index, int previousIndex) {
        // Any entry other than Original queues the effects again with that type and restarts
        // filtering. Original swaps in a fresh clone of constCanvas, which drops all filtered
        // images.
        if (index != 0) {
            apply(index);
            filteringTask.toggle();
        }
        else {
            quasatroCanvas = constCanvas.clone();
            redraw();
        }

    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context ctx) {
        List<QuasatroToolbarItem> items = new ArrayList<>();

        String[] names = new String[] {
                ctx.getString(R.string.Original),
                ctx.getString(R.string.g_01),
                ctx.getString(R.string.g_02),
                ctx.getString(R.string.g_03),
                ctx.getString(R.string.g_04),
                ctx.getString(R.string.g_05),
                ctx.getString(R.string.g_06),
                ctx.getString(R.string.g_07),
                ctx.getString(R.string.g_08),
                ctx.getString(R.string.g_09),
                ctx.getString(R.string.g_10),
                ctx.getString(R.string.g_11),
                ctx.getString(R.string.g_12),
                ctx.getString(R.string.g_13),
                ctx.getString(R.string.g_14),
                ctx.getString(R.string.g_15),
                ctx.getString(R.string.g_16)
        };

        // Thumbnails are rendered from a mini-size canvas rather than the screen-size one.
        Canvas canvas = Validator.resize(quasatroCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI);

        items.add(new FilteringToolbarItem(names[0], Renderer.exportBitmap(canvas)));

        // This local array shadows the field and is built over the mini canvas images, so the
        // thumbnails use their own filter instances.
        EffectGray[] effects = new EffectGray[quasatroCanvas.layersCount() + 1];
        effects[0] = new EffectGray(canvas.layer().image(), null);

        for (int i = 1; i < effects.length; i++)
            effects[i] = new EffectGray(canvas.layerAtIndex(i - 1).image(), null);

        for (int i = 1; i < names.length; i++) {

            // Each entry starts from a fresh clone, and index runs from -1 in step with the array,
            // so effect 0 lands on the background and effect 1 on layer 0.
            Canvas result = canvas.clone();

            int index = -1;

            for (EffectGray effect: effects) {
                effect.setType(i);
                result.setLayerImage(index, effect.process());

                index++;
            }

            items.add(new FilteringToolbarItem(names[i], Renderer.exportBitmap(result)));
        }

        return items;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built once per view over the screen-size canvas; apply later changes only their type.
        effects = new EffectGray[quasatroCanvas.layersCount() + 1];
        effects[0] = new EffectGray(quasatroCanvas.layer().image(), null);

        for (int i = 1; i < effects.length; i++)
            effects[i] = new EffectGray(quasatroCanvas.layerAtIndex(i - 1).image(), null);

        // If the toolbar already shows a filter entry, its effects are queued again; filtering is
        // not toggled here.
        if (quasatroToolbar.getSelectedItem() != 0)
            apply(quasatroToolbar.getSelectedItem());

        popper.initViews(new int[] { R.id.top_toolbar }, new int[] { R.id.quasatro_toolbar });
    }

    private void apply(int filter) {
        // The queue is cleared first so the previous entry's filters are not left alongside the
        // new ones.
        filteringTask.removeAll();

        int index = -1; // background layer index

        for (EffectGray effect: effects) {
            effect.setType(filter);
            filteringTask.addFilter(index, effect);
            index++;
        }
    }

    @Override
    protected int getToolbarSelectedItem() {
        // The tool opens on Original.
        return 0;
    }
}
