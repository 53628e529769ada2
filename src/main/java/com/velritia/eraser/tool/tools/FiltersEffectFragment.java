/*
 * Previews and applies single-family effect presets, where toolbar item n runs EffectFilter type n
 * on the base layer and on every indexed layer alike. onViewCreated binds one EffectFilter per
 * layer of the screen-sized quasatroCanvas, apply sets them all to the chosen type and queues them
 * in filteringTask, and onToolbarItemSelected then toggles the task. onFilteringDone writes the
 * images back and redraws, and item 0 restores the clone held in constCanvas. applyFunction
 * rebuilds the filters on the application canvas using the types last set on the preview filters.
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
import us.quasatro.eagle.filters.EffectFilter;

public class FiltersEffectFragment extends ToolFragment implements FilteringTask.BasicFilterListener {

    /**
     * Slot 0 is bound to the base layer image and slot k to layerAtIndex(k - 1). applyFunction
     * reads their types back, so apply must have run for the current selection.
     */
    private EffectFilter effects[];

    /**
     * Apply particular filter to canvas.
     *
     * @param type filter number from toolbar list
     */
    private void apply(int type) {
        filteringTask.removeAll();

        // index starts at -1 so slot 0 is registered for the base layer and slot k under layer key
        // k - 1. The toolbar item number is the type itself: item 7 sets type 7 on every filter.
        int index = -1;
        for (EffectFilter effect : effects) {
            effect.setType(type);
            filteringTask.addFilter(index, effect);
            index++;
        }
    }

    @Override
    protected StateBase applyFunction() {
        int index = quasatroToolbar.getSelectedItem();

        // Original leaves nothing to save.
        if (index == 0) {
            return null;
        }

        Canvas workCanvas = QuasatroApplication.get().getCanvas();

        HashMap<Integer, BasicFilter> filters = new HashMap<>();

        EffectFilter fFilter = new EffectFilter(workCanvas.layer().image(), null);
        // The type comes from the preview filter rather than the toolbar index, so the saved
        // result matches the preset apply last loaded.
        fFilter.setType(effects[0].getType());

        // The loop runs to quasatroCanvas.layersCount(), which matches effects.length - 1.
        // workCanvas needs at least that many layers.
        for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
            filters.put(i, new EffectFilter(workCanvas.layerAtIndex(i).image(), null));
            ((EffectFilter) filters.get(i)).setType(effects[i + 1].getType());
        }

        return CanvasFilterTask.filterCanvas(workCanvas, fFilter, filters);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_filters_effect;
    }

    @Override
    protected int getToolID() {
        return Validator.TOOL_ID_FILTERS;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context c) {
        List<QuasatroToolbarItem> list = new ArrayList<>();
        // Original plus 30 presets; names[i] labels the icon for type i.
        String names[] = {c.getString(R.string.Original), c.getString(R.string.e_01), c.getString(R.string.e_02),
                c.getString(R.string.e_03), c.getString(R.string.e_04), c.getString(R.string.e_05), c.getString(R.string.e_06),
                c.getString(R.string.e_07), c.getString(R.string.e_08), c.getString(R.string.e_09), c.getString(R.string.e_10),
                c.getString(R.string.e_11), c.getString(R.string.e_12), c.getString(R.string.e_13), c.getString(R.string.e_14),
                c.getString(R.string.e_15), c.getString(R.string.e_16), c.getString(R.string.e_17), c.getString(R.string.e_18),
                c.getString(R.string.e_19), c.getString(R.string.e_20), c.getString(R.string.e_21), c.getString(R.string.e_22),
                c.getString(R.string.e_23), c.getString(R.string.e_24), c.getString(R.string.e_25), c.getString(R.string.e_26),
                c.getString(R.string.e_27), c.getString(R.string.e_28), c.getString(R.string.e_29), c.getString(R.string.e_30)};
        Canvas toolbarCanvas = Validator.resize(quasatroCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI);

        list.add(new FilteringToolbarItem(names[0], Renderer.exportBitmap(toolbarCanvas)));

        // Mini-canvas filters laid out like effects; each one serves all 30 icons, with setType
        // called before process.
        EffectFilter filters[] = new EffectFilter[quasatroCanvas.layersCount() + 1];
        filters[0] = new EffectFilter(toolbarCanvas.layer().image(), null);

        for (int i = 1; i < filters.length; i++) {
            filters[i] = new EffectFilter(toolbarCanvas.layerAtIndex(i - 1).image(), null);
        }

        // i starts at 1 because item 0 is Original, and i serves as both the type and the names
        // index.
        for (int i = 1; i < names.length; i++) {

            Canvas icon = toolbarCanvas.clone();

            // -1 keys the base layer for filters[0], then indexed layers from 0 for filters[1]
            // onward.
            int index = -1;
            for (EffectFilter effect : filters) {
                effect.setType(i);
                icon.setLayerImage(index, effect.process());
                index++;
            }

            list.add(new FilteringToolbarItem(names[i], Renderer.exportBitmap(icon)));
        }

        return list;
    }

    @Override
    protected int getToolbarSelectedItem() {
        return 0;
    }

    @Override
    protected void initCanvases(Canvas c) {
        // constCanvas keeps an unfiltered clone for the Original item.
        quasatroCanvas = Validator.resize(c, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> images) {
        for (int i = -1; i < quasatroCanvas.layersCount(); i++) {
            quasatroCanvas.setLayerImage(i, images.get(i));
        }
        redraw();
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem toolbarItem, int clickedItem, int previousItem) {
        if (clickedItem != 0) {
            apply(clickedItem);
            // apply only registers the filters, so toggle is called here to run them.
            filteringTask.toggle();
        } else {
            // A clone is handed over so constCanvas stays unfiltered for later restores.
            quasatroCanvas = constCanvas.clone();
            redraw();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sized by the current layer count of quasatroCanvas; applyFunction loops over the same
        // count.
        effects = new EffectFilter[quasatroCanvas.layersCount() + 1];
        effects[0] = new EffectFilter(quasatroCanvas.layer().image(), null);
        for (int i = 1; i < effects.length; i++) {
            effects[i] = new EffectFilter(quasatroCanvas.layerAtIndex(i - 1).image(), null);
        }

        // Loads the type of a preset the toolbar already reports into the preview filters, which
        // applyFunction reads back.
        if (quasatroToolbar.getSelectedItem() != 0) {
            apply(quasatroToolbar.getSelectedItem());
        }

        int[] top = {R.id.top_toolbar};
        int[] bottom = {R.id.quasatro_toolbar};
        popper.initViews(top, bottom);
    }
}
