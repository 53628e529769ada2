/*
 * Plays a scripted demo of colour adjustment on a two-layer help canvas. The base layer (index -1)
 * takes warmth changes through filter[0], and the image layer at index 0 takes saturation changes
 * through filter[1]. initEventList waits until the views exist, then init records taps and swipes
 * on the toolbar and canvas and hands them to imitateUserInteraction. These events come back
 * through up and pan: up switches the active layer and its queued filter, and pan maps the touch x
 * to the slider and to that layer's filter. When filtering finishes, onFilteringDone writes the
 * images back into the canvas and redraws.
 */
package com.velritia.eraser.tool.help;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.HelpEventItem;
import com.velritia.eraser.tool.general.FilteringTask;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;
import com.velritia.eraser.tool.utils.Bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.Layer;
import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.AdjustFilter;
import us.quasatro.eagle.filters.values.AdjustValues;

public class HelpAdjust extends HelpBaseFragment
        implements
        HelpBaseFragment.OnPanListener,
        HelpBaseFragment.OnDownListener,
        HelpBaseFragment.OnUpListener,
        FilteringTask.BasicFilterListener{

    /**
     * Indexed by helpCanvas.activeIndex() + 1, so active -1 uses filter[0] (base layer, warmth)
     * and active 0 uses filter[1] (saturation). Filled in onWindowUpdated, or in resetHelp if
     * still null.
     */
    protected AdjustFilter[] filter;

    /**
     * Toolbar child 4 is Saturation and child 1 is Warmth, by the order in initQuasatroToolbar.
     * Reordering that list changes which tool the script taps.
     */
    private void init() {
        // Taps aim at the tile's horizontal centre: a tile at x 300 with width 100 is tapped at x
        // 350.
        View tileView = quasatroToolbar.getChildAt(4);
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, quasatroToolbar, tileView.getX() + tileView.getWidth()/2, 0, 1, new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, quasatroToolbar, tileView.getX() + tileView.getWidth()/2, 0, 200, new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, quasatroToolbar, tileView.getX() + tileView.getWidth()/2, 0, 1000, new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2), false));

        RectF bounds = helpCanvas.layerAtIndex(0).boundingRect();
        // The canvas tap lands a quarter in from the bottom-right corner: bounds (0,0,800,600)
        // give (600,450). Only the up events of the two canvas taps pass true; every other event
        // passes false.
        float startx = bounds.right - bounds.width() / 4;
        float starty = bounds.bottom - bounds.height() / 4;
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, startx, starty, 50, new PointF(canvasView.getX(), canvasView.getY()), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, startx, starty, 1000, new PointF(canvasView.getX(), canvasView.getY()), true));

        // swipe left from the center
        startx = width / 2.0f;
        starty = height / 2.0f;
        float endy = height / 2.0f;
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, startx, starty, 50, new PointF(canvasView.getX(), canvasView.getY()), false));
        // With width 800 the moves run from 400 down to 0 in steps of 10, which makes 41 moves and
        // leaves startx at -10.
        while (startx >= 0 ) {
            eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, startx, endy, 10, new PointF(canvasView.getX(), canvasView.getY()), false));
            startx -= width / 80.0f;
        }

        // Continuing that example, the up lands at -10 + 20 = 10.
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, startx + 20, endy, 1000, new PointF(canvasView.getX(), canvasView.getY()), false));

        tileView = quasatroToolbar.getChildAt(1);
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, quasatroToolbar, tileView.getX() + tileView.getWidth()/2, 0, 200, new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, quasatroToolbar, tileView.getX() + tileView.getWidth()/2, 0, 1000, new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2), false));

        // This point is half of the layer's centre x, not the middle of its left half: bounds
        // (100,0,700,600) give x 200 and y 300.
        RectF boundingRect = helpCanvas.layer().boundingRect();
        startx = boundingRect.centerX() / 2;
        starty = boundingRect.centerY();
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, startx, starty, 50, new PointF(canvasView.getX(), canvasView.getY()), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, startx, starty, 1000, new PointF(canvasView.getX(), canvasView.getY()), true));

        // swipe right from the center
        startx = width / 2.0f;
        starty = height / 2.0f;
        endy = height / 2.0f;
        // Unlike the left swipe, every event of this swipe uses a point moved 30 dp to the left.
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, startx, starty, 50, new PointF(canvasView.getX() - Bridge.dpToPixel(30.0f), canvasView.getY()), false));
        // With width 800 the moves run from 400 to 720 in steps of 10, which makes 33 moves and
        // leaves startx at 730 for the up events.
        while (startx <= width * 9 / 10.0f ) {
            eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, startx, endy, 10, new PointF(canvasView.getX() - Bridge.dpToPixel(30.0f), canvasView.getY()), false));
            startx += width / 80.0f;
        }

        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, startx, endy, 1000, new PointF(canvasView.getX() - Bridge.dpToPixel(30.0f), canvasView.getY()), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, startx, endy, 1000, new PointF(canvasView.getX() - Bridge.dpToPixel(30.0f), canvasView.getY()), false));

        // Replay restarts at the first recorded event.
        activeEvent = 0;
        imitateUserInteraction(false);
    }

    @Override
    public void down(PointF point, boolean changeActive) {}

    @Override
    public void initEventList(){
        // Polls every 10 ms, with no limit, until the toolbar has children and the circle, canvas
        // view and context exist. Only then is the script rebuilt. A detached fragment stops.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (quasatroToolbar == null
                        || quasatroToolbar.getChildCount() <= 0
                        || helpCircle == null
                        || canvasView == null
                        || getContext() == null) {
                    if (getContext() != null)
                        initEventList();
                } else {
                    // Clearing first keeps a rerun from adding a second copy of the script.
                    eventList.clear();
                    init();
                }
            }
        }, 10L);
    }

    @Override
    protected Canvas initHelpCanvas() {
        // The base layer holds the photo. A second image layer holds the mask, which is then
        // fitted to the base layer's bounding rect using the index that addLayer returned.
        Canvas newCanvas = new Canvas();
        Layer canvasLayer = new Layer();
        newCanvas.setLayer(canvasLayer);
        newCanvas.setLayerImage(-1, Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.girl_original)));
        int largeImageIndex = newCanvas.addLayer(new ImageLayer());
        newCanvas.setLayerImage(largeImageIndex, Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fv_adjust_mask)));
        newCanvas.transformToRect(largeImageIndex, canvasLayer.boundingRect(), true);
        return newCanvas;
    }

    @Override
    protected int initQuasatroToolbar(List<QuasatroToolbarItem> items) {
        // Eleven items. Their order sets the child indices that init taps.
        items.add(new RegularToolbarItem(R.mipmap.icn_brightness, getString(R.string.Brightness)));
        items.add(new RegularToolbarItem(R.mipmap.icn_warmth, getString(R.string.Warmth)));
        items.add(new RegularToolbarItem(R.mipmap.icn_contrast, getString(R.string.Contrast)));
        items.add(new RegularToolbarItem(R.mipmap.icn_hue, getString(R.string.Hue)));
        items.add(new RegularToolbarItem(R.mipmap.icn_saturation, getString(R.string.Saturation)));
        items.add(new RegularToolbarItem(R.mipmap.icn_tint, getString(R.string.Tint)));
        items.add(new RegularToolbarItem(R.mipmap.icn_sepia, getString(R.string.Sepia)));
        items.add(new RegularToolbarItem(R.mipmap.icn_exposure, getString(R.string.Exposure)));
        items.add(new RegularToolbarItem(R.mipmap.icn_gamma, getString(R.string.Gamma)));
        items.add(new RegularToolbarItem(R.mipmap.icn_highlights, getString(R.string.Highlights)));
        items.add(new RegularToolbarItem(R.mipmap.icn_shadow, getString(R.string.Shadow)));
        return 0;
    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> filteredImages) {
        // Keys are the layer indices given to addFilter (-1 or 0). Every result is written back
        // before a single redraw.
        for (Integer i: filteredImages.keySet()) {
            helpCanvas.setLayerImage(i, filteredImages.get(i));
        }
        redraw();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment handles its own pan, down and up events. down does nothing, so a tap acts
        // only when it is released.
        initPanListener(this);
        initDownListener(this);
        initUpListener(this);
        setHelpText(view, getResources().getString(R.string.tap_to_select_the_layer_you_want_to_adjust_by_default_the_top_layer_is_active), getResources().getString(R.string.adjust_colors));
    }

    @Override
    public void onWindowUpdated(RectF workarea) {
        super.onWindowUpdated(workarea);
        // Runs only while no script exists. The filters are assigned within this call, but the
        // script is built by a runnable posted with a delay of at least 10 ms.
        if (eventList == null || eventList.isEmpty()) {
            initEventList();
            helpCanvas.setActiveIndex(-1);
            filter = new AdjustFilter[2];
            filter[0] = new AdjustFilter(helpCanvas.layer().image(), null);
            filter[1] = new AdjustFilter(helpCanvas.layerAtIndex(0).image(), null);
        }
    }

    @Override
    public void pan(PointF point) {
        // Example with width 1000 and x 250: the slider reads 25. On layer 0 the saturation
        // becomes 0.5; otherwise the warmth becomes -0.25. The task is then toggled to run again.
        AdjustValues values = filter[helpCanvas.activeIndex() + 1].getParams();
        float value = point.x/width * 100;
        setSliderAbsValue(value);
        if (helpCanvas.activeIndex() == 0) {
            values.set_saturation(point.x * 2 / width);
            filter[1].setParams(values);
        } else {
            values.set_warmth(point.x / width - 0.5f);
            filter[0].setParams(values);
        }
        filteringTask.toggle();
    }

    @Override
    public void resetHelp() {
        super.resetHelp();
        if (filter == null) {
            filter = new AdjustFilter[2];
            filter[0] = new AdjustFilter(helpCanvas.layer().image(), null);
            filter[1] = new AdjustFilter(helpCanvas.layerAtIndex(0).image(), null);
        }

        // A warmth of 0 and a saturation of 1 are what pan sets at x = width/2: 0.5 - 0.5 = 0 and
        // 2 × 0.5 = 1. Both layers therefore start as if the slider were at 50.
        AdjustValues adjustValues = filter[0].getParams();
        adjustValues.set_warmth(0);
        filter[0].setParams(adjustValues);

        if (toolbarTitle != null) {
            toolbarTitle.setText(getResources().getString(R.string.Adjust));
        }

        adjustValues = filter[1].getParams();
        adjustValues.set_saturation(1);
        filter[1].setParams(adjustValues);

        helpCanvas.setActiveIndex(-1);

        // Both filters are queued again and the base layer is active, so one run applies the reset
        // values to both layers.
        filteringTask.removeAll();
        filteringTask.addFilter(-1, filter[0]);
        filteringTask.addFilter(0, filter[1]);
        filteringTask.toggle();
    }

    @Override
    protected void setTitle() {
        toolbarTitle.setText(getResources().getString(R.string.Adjust));
        applyNextTitle.setText(getResources().getString(R.string.Apply));
    }

    @Override
    public void up(PointF point, boolean changeActive) {
        // After a changeActive tap, the active layer toggles between 0 and -1. Only that layer's
        // filter stays queued, so pan changes just one layer.
        if (changeActive) {
            filteringTask.removeAll();
            if (helpCanvas.activeIndex() == 0) {
                helpCanvas.setActiveIndex(-1);
                filteringTask.addFilter(-1, filter[0]);
            } else {
                helpCanvas.setActiveIndex(0);
                filteringTask.addFilter(0, filter[1]);
            }
        }
    }
}
