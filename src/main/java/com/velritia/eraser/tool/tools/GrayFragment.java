/*
 * Turns the background image gray, either fully with Gray or selectively with MaskGray, at a
 * strength set by dragging. Toolbar entry 0 is the untouched image, entry 1 is plain Gray, and
 * entries 2 to 11 are MaskGray with mask mode index - 1, each shown as a thumbnail made from a
 * mini-size canvas. The chosen filter is kept in activeFilter and queued on filteringTask under
 * layer -1. A horizontal drag moves the slider, turns its value into a magnitude in the shared
 * GrayValues and restarts filtering. applyFunction builds the same filter again on the application
 * canvas to produce the kept state.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.general.CanvasFilterTask;
import com.velritia.eraser.tool.general.FilteringTask;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.UIInteraction;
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
import us.quasatro.eagle.filters.Gray;
import us.quasatro.eagle.filters.MaskGray;
import us.quasatro.eagle.filters.values.GrayValues;

public class GrayFragment extends ToolFragment
        implements
        UIInteraction.OnPan1FastListener,
        FilteringTask.BasicFilterListener {

    /**
     * Shared parameters: the magnitude set here is pushed into whichever filter is active.
     */
    private GrayValues values;
    private BasicFilter activeFilter;
    /**
     * Exported once from the screen-size canvas and reused whenever the mask mode changes.
     */
    private Image mask;
    /**
     * Both filters are built over the background of constCanvas, so each run starts from the
     * unfiltered image.
     */
    private Gray gray;
    private MaskGray maskGray;

    /**
     * Reads the toolbar selection and both canvases. Selections 0 and 1 leave gray active and
     * higher ones pick maskGray, so selection 4 gives mask mode 3.
     */
    private void initGrayFilter() {
        values = new GrayValues();
        mask = Renderer.exportMask(quasatroCanvas);
        gray = new Gray(constCanvas.layer().image(), null);
        maskGray = new MaskGray(constCanvas.layer().image(), null);
        maskGray.setMaskParams(quasatroToolbar.getSelectedItem() - 1, quasatroCanvas.layersCount() != 0, mask);
        activeFilter = quasatroToolbar.getSelectedItem() <= 1 ? gray : maskGray;
    }

    @Override
    protected int getToolID() {
        return Validator.TOOL_ID_GRAY;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        quasatroCanvas = Validator.resize(canvas, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_gray;
    }

    @Override
    protected StateBase applyFunction() {
        // Original means there is nothing to apply, so no state is returned.
        if (quasatroToolbar.getSelectedItem() == 0)
            return null;

        Canvas canvas = QuasatroApplication.get().getCanvas();

        // New filters over the application canvas, so the saved result is computed from it rather
        // than from the screen-size copy.
        MaskGray maskGray = new MaskGray(canvas.layer().image(), null);
        Gray gray = new Gray(canvas.layer().image(), null);

        // The slider value is divided by 100, so 50 gives a magnitude of 0.5.
        values.setMagnitude(getSliderValue()/100.0f);

        if (1 == quasatroToolbar.getSelectedItem()) {
            gray.setParams(values);
            return CanvasFilterTask.filterCanvas(canvas, gray, null);
        }

        maskGray.setParams(values);
        // Here the mask is exported from the application canvas, while the preview path reuses the
        // field exported from the screen-size copy.
        maskGray.setMaskParams(quasatroToolbar.getSelectedItem() - 1, canvas.layersCount() != 0, Renderer.exportMask(canvas));

        return CanvasFilterTask.filterCanvas(canvas, maskGray, null);
    }

    @Override
    public void onPan1Fast(PointF relative, PointF position) {
        // Dragging does nothing while Original is selected, since no filter is queued then.
        if (quasatroToolbar.getSelectedItem() == 0)
            return;

        setSliderValue(relative.x);

        // The slider is read back rather than using relative.x, so the magnitude follows the
        // slider's own value.
        values.setMagnitude(getSliderValue()/100.0f);
        activeFilter.setParams(values);

        filteringTask.toggle();
    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> images) {
        // Only the background is filtered, so only layer -1 is replaced.
        quasatroCanvas.setLayerImage(-1, images.get(-1));
        redraw();
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int index, int previousIndex) {
        // The queue is cleared first so only the newly chosen filter runs.
        filteringTask.removeAll();

        if (index == 0) {
            // Original restores the unfiltered background from constCanvas and sets the slider to
            // zero.
            quasatroCanvas.setLayerImage(-1, constCanvas.layer().image());
            setSliderAbsValue(0);
            redraw();
        }

        else {
            // Every filter entry restarts at half strength; slider 50 and magnitude .5 are set
            // together so the two agree.
            setSliderAbsValue(50);

            if (index == 1)
                activeFilter = gray;

            else {
                // The mask mode is index - 1, so entry 2 uses mode 1.
                maskGray.setMaskParams(index - 1, quasatroCanvas.layersCount() != 0, mask);
                activeFilter = maskGray;
            }

            values.setMagnitude(.5f);
            activeFilter.setParams(values);

            filteringTask.addFilter(-1, activeFilter);
            filteringTask.toggle();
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
        };

        Canvas canvas = Validator.resize(quasatroCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI);

        // Each thumbnail is built on a fresh clone of the mini canvas so filters do not stack.
        Canvas result = canvas.clone();

        items.add(new FilteringToolbarItem(names[0], Renderer.exportBitmap(result)));

        Gray gray = new Gray(result.layer().image(), null);

        result.setLayerImage(-1, gray.process());

        items.add(new FilteringToolbarItem(names[1], Renderer.exportBitmap(result)));

        result = canvas.clone();

        // One mask from the mini canvas serves all ten mask thumbnails.
        Image mask = Renderer.exportMask(result);

        MaskGray maskGray = new MaskGray(result.layer().image(), null);

        for (int i = 2; i < names.length; i++) {
            maskGray.setMaskParams(i - 1, result.layersCount() != 0, mask);

            result.setLayerImage(-1, maskGray.process());

            items.add(new FilteringToolbarItem(names[i], Renderer.exportBitmap(result)));

            // After cloning, a new MaskGray is built over the new clone's unfiltered background
            // for the next entry.
            result = canvas.clone();
            maskGray = new MaskGray(result.layer().image(), null);
        }

        return items;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Runs after the base setup and before activeFilter is queued below, because it assigns
        // activeFilter.
        initGrayFilter();

        if (quasatroToolbar.getSelectedItem() != 0) {
            filteringTask.addFilter(-1, activeFilter);
            // The slider starts from the value the filter reports rather than from a fixed
            // default.
            setSliderAbsValue(activeFilter.getActiveSliderValue(0));
            filteringTask.toggle();
        } else
            setSliderAbsValue(0);

        popper.initViews(new int[] { R.id.top_toolbar }, new int[] { R.id.quasatro_toolbar });
    }

    @Override
    protected int getToolbarSelectedItem() {
        // The tool opens on Original.
        return 0;
    }
}
