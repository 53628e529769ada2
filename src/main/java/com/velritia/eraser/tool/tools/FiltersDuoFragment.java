/*
 * Previews and applies two-part filter presets: each preset runs one filter on the base layer
 * image from layer() and another on every indexed layer. The two parallel tables hold one pair per
 * preset. The character picks EffectFilter when it is 'e' and EffectGray otherwise, and the number
 * is passed to setType. onViewCreated binds reusable preview filters to the screen-sized
 * quasatroCanvas, apply loads a preset into filteringTask and toggles it, and onFilteringDone
 * writes the images back and redraws. applyFunction rebuilds the chosen preset on the application
 * canvas, and toolbar item 0 restores the unfiltered copy held in constCanvas.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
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
import us.quasatro.eagle.filters.EffectGray;

public class FiltersDuoFragment extends ToolFragment implements FilteringTask.BasicFilterListener {

    /**
     * Base-layer half of each preset; toolbar item n reads entry n - 1, so both tables need one
     * entry per named preset after Original, here 16. For example toolbar item 6 reads ('g', 6),
     * giving the base layer an EffectGray with type 6.
     */
    private final Pair filterFIndices[] = new Pair[]{
            new Pair<Character, Integer>('e', 3),
            new Pair<Character, Integer>('e', 5),
            new Pair<Character, Integer>('e', 2),
            new Pair<Character, Integer>('e', 7),
            new Pair<Character, Integer>('e', 9),
            new Pair<Character, Integer>('g', 6),
            new Pair<Character, Integer>('e', 16),
            new Pair<Character, Integer>('e', 13),
            new Pair<Character, Integer>('e', 14),
            new Pair<Character, Integer>('e', 12),
            new Pair<Character, Integer>('g', 1),
            new Pair<Character, Integer>('g', 3),
            new Pair<Character, Integer>('e', 21),
            new Pair<Character, Integer>('e', 19),
            new Pair<Character, Integer>('e', 27),
            new Pair<Character, Integer>('e', 17)
    };

    /**
     * Per-layer half of each preset, read at the same position as filterFIndices; toolbar item 6
     * reads ('e', 9), so every indexed layer gets an EffectFilter with type 9.
     */
    private final Pair filterSIndices[] = new Pair[]{
            new Pair<Character, Integer>('e', 1),
            new Pair<Character, Integer>('e', 3),
            new Pair<Character, Integer>('e', 4),
            new Pair<Character, Integer>('e', 5),
            new Pair<Character, Integer>('g', 10),
            new Pair<Character, Integer>('e', 9),
            new Pair<Character, Integer>('e', 7),
            new Pair<Character, Integer>('e', 17),
            new Pair<Character, Integer>('e', 24),
            new Pair<Character, Integer>('e', 22),
            new Pair<Character, Integer>('e', 15),
            new Pair<Character, Integer>('e', 30),
            new Pair<Character, Integer>('e', 18),
            new Pair<Character, Integer>('e', 23),
            new Pair<Character, Integer>('e', 16),
            new Pair<Character, Integer>('e', 12)
    };

    /**
     * Preview filters sized layersCount() + 1: slot 0 is bound to the base layer image and slot k
     * to layerAtIndex(k - 1), matching the keys -1 and k - 1 used with filteringTask. Both arrays
     * are filled in onViewCreated and must exist before apply runs.
     */
    private EffectFilter effects[];
    private EffectGray grayEffects[];

    /**
     * Apply particular filter to canvas.
     *
     * @param type filter number from toolbar list
     */
    protected void apply(int type) {
        // Drops the filters of the previous preset so only the new pair is queued.
        filteringTask.removeAll();

        // type is 1-based because toolbar item 0 is Original; item 3 reads ('e', 2), so effects[0]
        // gets type 2 and is registered under key -1 for the base layer.
        if (((Character) filterFIndices[type - 1].first) == 'e') {
            effects[0].setType((Integer) filterFIndices[type - 1].second);
            filteringTask.addFilter(-1, effects[0]);
        } else {
            grayEffects[0].setType((Integer) filterFIndices[type - 1].second);
            filteringTask.addFilter(-1, grayEffects[0]);
        }
        // Slot 0 belongs to the base layer, so the loops start at 1 and register slot i under
        // layer key i - 1. For item 3 the entry is ('e', 4), so with two layers effects[1] and
        // effects[2] get type 4 under keys 0 and 1.
        if (((Character) filterSIndices[type - 1].first) == 'e') {
            for (int i = 1; i < effects.length; i++) {
                effects[i].setType((Integer) filterSIndices[type - 1].second);
                filteringTask.addFilter(i - 1, effects[i]);
            }
        } else {
            for (int i = 1; i < grayEffects.length; i++) {
                grayEffects[i].setType((Integer) filterSIndices[type - 1].second);
                filteringTask.addFilter(i - 1, grayEffects[i]);
            }
        }
        // Called once, after every filter of the preset is registered.
        filteringTask.toggle();
    }

    @Override
    protected StateBase applyFunction() {
        int index = quasatroToolbar.getSelectedItem();

        // Item 0 is Original, so there is nothing to save and null is returned.
        if (index == 0) {
            return null;
        }

        // The preview filters work on the screen-sized quasatroCanvas. Here new filters are built
        // on the application canvas so the saved result is made at that canvas's own size.
        Canvas workCanvas = QuasatroApplication.get().getCanvas();

        // Keyed by layerAtIndex position; the base-layer filter goes separately as fFilter.
        HashMap<Integer, BasicFilter> filters = new HashMap<>();

        BasicFilter fFilter;

        // Reads the tables at index - 1 like apply, so the saved result uses the same preset as
        // the preview.
        if (((Character) filterFIndices[index - 1].first) == 'e') {
            fFilter = new EffectFilter(workCanvas.layer().image(), null);
            ((EffectFilter) fFilter).setType((Integer) filterFIndices[index - 1].second);
        } else {
            fFilter = new EffectGray(workCanvas.layer().image(), null);
            ((EffectGray) fFilter).setType((Integer) filterFIndices[index - 1].second);
        }

        // The bound comes from the preview array length, one slot per quasatroCanvas layer plus
        // the base layer, so workCanvas needs at least effects.length - 1 indexed layers. effects
        // and grayEffects have equal length, so either branch loops the same number of times.
        if (((Character) filterSIndices[index - 1].first) == 'e') {
            for (int i = 0; i < effects.length - 1; i++) {
                filters.put(i, new EffectFilter(workCanvas.layerAtIndex(i).image(), null));
                ((EffectFilter) filters.get(i)).setType((Integer) filterSIndices[index - 1].second);
            }
        } else {
            for (int i = 0; i < effects.length - 1; i++) {
                filters.put(i, new EffectGray(workCanvas.layerAtIndex(i).image(), null));
                ((EffectGray) filters.get(i)).setType((Integer) filterSIndices[index - 1].second);
            }
        }

        return CanvasFilterTask.filterCanvas(workCanvas, fFilter, filters);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_filters_duo;
    }

    @Override
    protected int getToolID() {
        return Validator.TOOL_ID_FILTERS;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context c) {
        List<QuasatroToolbarItem> list = new ArrayList<>();
        // Index 0 is Original, then one name per preset; names.length - 1 must equal the table
        // length, 16.
        String names[] = {c.getString(R.string.Original), c.getString(R.string.d_01),
                c.getString(R.string.d_02), c.getString(R.string.d_03), c.getString(R.string.d_04),
                c.getString(R.string.d_05), c.getString(R.string.d_06), c.getString(R.string.d_07),
                c.getString(R.string.d_08), c.getString(R.string.d_09), c.getString(R.string.d_10),
                c.getString(R.string.d_11), c.getString(R.string.d_12), c.getString(R.string.d_13),
                c.getString(R.string.d_14), c.getString(R.string.d_15), c.getString(R.string.d_16)};

        // Icons are rendered from a mini-scaled copy of the screen canvas.
        Canvas toolbarCanvas = Validator.resize(quasatroCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI);

        list.add(new FilteringToolbarItem(names[0], Renderer.exportBitmap(toolbarCanvas)));

        // Separate filters bound to the mini canvas and laid out like effects: slot 0 for the base
        // layer, slot k for layerAtIndex(k - 1). They serve every icon, with setType called before
        // each process.
        EffectFilter filters[] = new EffectFilter[quasatroCanvas.layersCount() + 1];
        filters[0] = new EffectFilter(toolbarCanvas.layer().image(), null);
        for (int i = 1; i < filters.length; i++) {
            filters[i] = new EffectFilter(toolbarCanvas.layerAtIndex(i - 1).image(), null);
        }

        EffectGray grayFilters[] = new EffectGray[quasatroCanvas.layersCount() + 1];
        grayFilters[0] = new EffectGray(toolbarCanvas.layer().image(), null);
        for (int i = 1; i < grayFilters.length; i++) {
            grayFilters[i] = new EffectGray(toolbarCanvas.layerAtIndex(i - 1).image(), null);
        }

        // i indexes the preset tables directly while names[i + 1] skips Original, so icon i shows
        // the preset that apply(i + 1) loads.
        for (int i = 0; i < names.length - 1; i++) {

            // Each icon starts from its own clone of toolbarCanvas and takes processed images
            // under the same -1 and j - 1 layer keys as the preview.
            Canvas icon = toolbarCanvas.clone();

            if (((Character) filterFIndices[i].first) == 'e') {
                filters[0].setType((Integer) filterFIndices[i].second);
                icon.setLayerImage(-1, filters[0].process());
            } else {
                grayFilters[0].setType((Integer) filterFIndices[i].second);
                icon.setLayerImage(-1, grayFilters[0].process());
            }

            if (((Character) filterSIndices[i].first) == 'e') {
                for (int j = 1; j < filters.length; j++) {
                    filters[j].setType((Integer) filterSIndices[i].second);
                    icon.setLayerImage(j - 1, filters[j].process());
                }
            } else {
                for (int j = 1; j < grayFilters.length; j++) {
                    grayFilters[j].setType((Integer) filterSIndices[i].second);
                    icon.setLayerImage(j - 1, grayFilters[j].process());
                }
            }

            list.add(new FilteringToolbarItem(names[i + 1], Renderer.exportBitmap(icon)));
        }

        return list;
    }

    @Override
    protected int getToolbarSelectedItem() {
        return 0;
    }

    @Override
    protected void initCanvases(Canvas c) {
        // Previews run on a screen-scaled copy; constCanvas keeps an unfiltered clone of it for
        // the Original item.
        quasatroCanvas = Validator.resize(c, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> images) {
        // Keys run from -1, the base layer, up to layersCount() - 1, matching the keys registered
        // in apply.
        for (int i = -1; i < quasatroCanvas.layersCount(); i++) {
            quasatroCanvas.setLayerImage(i, images.get(i));
        }

        redraw();
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem toolbarItem, int clickedItem, int previousItem) {
        if (clickedItem != 0) {
            apply(clickedItem);
        } else {
            // A clone is handed over so constCanvas itself stays unfiltered for the next restore.
            quasatroCanvas = constCanvas.clone();
            redraw();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Filters are bound to the images quasatroCanvas holds at this point and sized by its
        // current layer count.
        effects = new EffectFilter[quasatroCanvas.layersCount() + 1];
        grayEffects = new EffectGray[quasatroCanvas.layersCount() + 1];

        effects[0] = new EffectFilter(quasatroCanvas.layer().image(), null);
        for (int i = 1; i < effects.length; i++) {
            effects[i] = new EffectFilter(quasatroCanvas.layerAtIndex(i - 1).image(), null);
        }

        grayEffects[0] = new EffectGray(quasatroCanvas.layer().image(), null);
        for (int i = 1; i < grayEffects.length; i++) {
            grayEffects[i] = new EffectGray(quasatroCanvas.layerAtIndex(i - 1).image(), null);
        }

        // A preset the toolbar already reports is loaded and run right away.
        if (quasatroToolbar.getSelectedItem() != 0) {
            apply(quasatroToolbar.getSelectedItem());
        }

        int[] top = {R.id.top_toolbar};
        int[] bottom = {R.id.quasatro_toolbar};
        popper.initViews(top, bottom);
    }
}
