/*
 * Shows the filter family menu: three toolbar items whose icons are fixed sample previews rendered
 * on a mini-scaled copy of the canvas. Selecting an item hides the toolbars, and once their
 * animation ends it opens the matching family screen inside a new EditorFragment through
 * communicator. No filter is applied to quasatroCanvas here, so initCanvases keeps only the
 * screen-scaled canvas with no constCanvas copy.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.toolbars.FilteringToolbarItem;
import com.velritia.eraser.tool.toolbars.QuasatroToolbar;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.utils.Popper;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Renderer;
import us.quasatro.eagle.filters.EffectFilter;
import us.quasatro.eagle.filters.EffectGray;

public class FiltersFragment extends ToolFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_filters;
    }

    @Override
    protected int getToolID() {
        return Validator.TOOL_ID_FILTERS;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> list = new ArrayList<>();
        String[] names = new String[]{context.getString(R.string.Gray), context.getString(R.string.Effect),
                context.getString(R.string.Duo)};

        Canvas canvas = Validator.resize(quasatroCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI);

        // One clone per family icon, so each sample starts from the same unfiltered mini canvas.
        Canvas item[] = new Canvas[3];

        item[0] = canvas.clone();
        item[1] = canvas.clone();
        item[2] = canvas.clone();

        // Gray sample: EffectGray type 1 on the base layer in slot 0 and on every indexed layer,
        // slot k for layerAtIndex(k - 1).
        EffectGray grayEffects[] = new EffectGray[quasatroCanvas.layersCount() + 1];
        grayEffects[0] = new EffectGray(item[0].layer().image(), null);
        grayEffects[0].setType(1);

        for (int i = 1; i < grayEffects.length; i++) {
            grayEffects[i] = new EffectGray(item[0].layerAtIndex(i - 1).image(), null);
            grayEffects[i].setType(1);
        }

        item[0].setLayerImage(-1, grayEffects[0].process());
        // Layer i takes the output of slot i + 1, because slot 0 belongs to the base layer.
        for (int i = 0; i < item[0].layersCount(); i++) {
            item[0].setLayerImage(i, grayEffects[i + 1].process());
        }

        // FilteringToolbarItem is given MODE_INDIFFERENT here, which the per-family screens do not
        // pass.
        list.add(new FilteringToolbarItem(names[0], QuasatroToolbar.MODE_INDIFFERENT, Renderer.exportBitmap(item[0])));

        // Effect sample: EffectFilter type 2 on every layer, laid out like the gray array.
        EffectFilter effects[] = new EffectFilter[quasatroCanvas.layersCount() + 1];
        effects[0] = new EffectFilter(item[1].layer().image(), null);
        effects[0].setType(2);

        for (int i = 1; i < effects.length; i++) {
            effects[i] = new EffectFilter(item[1].layerAtIndex(i - 1).image(), null);
            effects[i].setType(2);
        }

        item[1].setLayerImage(-1, effects[0].process());
        for (int i = 0; i < item[1].layersCount(); i++) {
            item[1].setLayerImage(i, effects[i + 1].process());
        }

        list.add(new FilteringToolbarItem(names[1], QuasatroToolbar.MODE_INDIFFERENT, Renderer.exportBitmap(item[1])));

        // Duo sample mixes families: EffectGray type 3 on the base layer and EffectFilter type 30
        // on each indexed layer. The array therefore has no base slot, and index i maps straight
        // to layerAtIndex(i).
        EffectGray dFilter = new EffectGray(item[2].layer().image(), null);
        dFilter.setType(3);

        EffectFilter dFilters[] = new EffectFilter[item[2].layersCount()];
        for (int i = 0; i < dFilters.length; i++) {
            dFilters[i] = new EffectFilter(item[2].layerAtIndex(i).image(), null);
            dFilters[i].setType(30);
        }

        item[2].setLayerImage(-1, dFilter.process());
        for (int i = 0; i < item[2].layersCount(); i++) {
            item[2].setLayerImage(i, dFilters[i].process());
        }

        list.add(new FilteringToolbarItem(names[2], QuasatroToolbar.MODE_INDIFFERENT, Renderer.exportBitmap(item[2])));

        return list;
    }

    @Override
    protected void initCanvases(Canvas c) {
        quasatroCanvas = Validator.resize(c, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem toolbarItem, final int clickedItem, int previousItem) {
        // Indexed by toolbar position, so the order must match names: 0 Gray, 1 Effect, 2 Duo.
        final Class classes[] = new Class[]{FiltersGrayFragment.class,
                FiltersEffectFragment.class, FiltersDuoFragment.class};

        // Without a communicator the selection does nothing.
        if (communicator != null) {
            canvasOverlay.setVisibility(View.INVISIBLE);
            // The next screen is created only after the toolbar hide animation reports it is done.
            hideToolbars(new Popper.ToolbarAnimationListener() {
                @Override
                public void onToolbarAnimated() {
                    // clickedItem is final so this callback can read it after the animation.
                    communicator.createTransition(EditorFragment.newInstance(classes[clickedItem]), TransitionMode.ADD, null);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int[] top = {R.id.top_toolbar};
        int[] bottom = {R.id.quasatro_toolbar};
        popper.initViews(top, bottom);
    }
}
