/*
 * Blur help screen. Its demo canvas holds two image layers, and the script drags a finger from the
 * center to the left edge, then from the left edge to the right edge. Each scripted move sets the
 * blur radius from its x position, updates the slider and toggles the FilteringTask, whose result
 * replaces the base layer image in onFilteringDone. The toolbar shows eleven previews built from a
 * reduced copy of the canvas before the script starts. The script is built from onWindowUpdated
 * once the surface is known and replays in a loop, with resetHelp putting the radius back to 15
 * each time.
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
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.toolbars.FilteringToolbarItem;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.utils.Bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.Renderer;
import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.Blur;
import us.quasatro.eagle.filters.MaskBlur;
import us.quasatro.eagle.filters.values.BlurValues;

/**
 * Registers itself as the pan, down and up listener, which readGestures requires because the
 * script contains all three motion types.
 */
public class HelpBlur extends HelpBaseFragment implements HelpBaseFragment.OnPanListener, HelpBaseFragment.OnDownListener, HelpBaseFragment.OnUpListener, FilteringTask.BasicFilterListener {

    /**
     * Filter on the base layer image; it is created in onWindowUpdated, or lazily in resetHelp,
     * and reused for every pan.
     */
    private Blur blur;
    private BlurValues values;

    @Override
    protected Canvas initHelpCanvas() {
        Canvas canvas = new Canvas();
        Layer eraserLayer = new Layer();
        canvas.setLayer(eraserLayer);
        canvas.setLayerImage( -1, Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blur_background_resized)));
        int idx = canvas.addLayer(new ImageLayer());
        canvas.setLayerImage(idx, Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blur_filter_original)));
        // Fits the second image onto the base layer's bounding rectangle so that both layers line
        // up.
        canvas.transformToRect(idx, eraserLayer.boundingRect(), true);
        return canvas;
    }

    @Override
    protected int initQuasatroToolbar(List<QuasatroToolbarItem> toolbarItems) {
        // Eleven labels: index 0 is the plain entry, and 1 to 10 are the masked blur levels.
        String[] filterValues = new String[] {
                getString(R.string.Normal), getString(R.string.b_01), getString(R.string.b_02), getString(R.string.b_03), getString(R.string.b_04),
                getString(R.string.b_05), getString(R.string.b_06), getString(R.string.b_07), getString(R.string.b_08), getString(R.string.b_09),
                getString(R.string.b_10) };

            // Previews come from a reduced copy of helpCanvas, which the base class builds before
            // calling this; each item clones that copy so filters do not stack.
            Canvas cv = Validator.resize(helpCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI);
            Canvas filterCanvas = cv.clone();
            // The plain entry runs Blur with null values.
            filterCanvas.setLayerImage(-1, new Blur(filterCanvas.layer().image(), null).process());
            toolbarItems.add(new FilteringToolbarItem(filterValues[0], Renderer.exportBitmap(filterCanvas)));
            int activeFilter = 0;

            // One mask taken from the reduced canvas is shared by all ten masked previews.
            Image mask = Renderer.exportMask(cv);
            for (int i = 1; i < filterValues.length; i++) {
                filterCanvas = cv.clone();
                MaskBlur mb = new MaskBlur(filterCanvas.layer().image(), null);
                // The loop index doubles as the blur level, so item i previews level i.
                mb.setMaskParams(i, filterCanvas.layersCount() != 0, mask);
                filterCanvas.setLayerImage( -1, mb.process());
                toolbarItems.add(new FilteringToolbarItem(filterValues[i], Renderer.exportBitmap(filterCanvas)));
            }

        // 0 makes the plain entry the active one.
        return activeFilter;
    }

    @Override
    protected void setTitle() {
        toolbarTitle.setText(getResources().getString(R.string.Blur));
        applyNextTitle.setText(getResources().getString(R.string.Apply));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before any playback, which only begins from onWindowUpdated once the surface
        // arrives.
        initPanListener(this);
        initDownListener(this);
        initUpListener(this);
        values = new BlurValues();
        setHelpText(view, getResources().getString(R.string.swipe_left_to_sharpen_your_image_and_right_to_blur_5ad5cecda24346d693369e6154833307),
                getResources().getString(R.string.blur_background));
    }

    @Override
    public void onWindowUpdated(RectF rectF) {
        super.onWindowUpdated(rectF);
        // The script is built only when the list is empty: on the first surface update, and again
        // after onPause or removeAll has cleared it, so size changes in between do not restart
        // playback.
        if (eventList == null || eventList.isEmpty()) {
            filteringTask.removeAll();
            initEventList();
            // Filtering targets key -1, the same key onFilteringDone reads back.
            helpCanvas.setActiveIndex(-1);
            blur = new Blur(helpCanvas.layer().image(), null);
            filteringTask.addFilter(-1, blur);
        }
    }

    @Override
    public void resetHelp() {
        super.resetHelp();
        // These null checks cover a reset that arrives before onViewCreated or onWindowUpdated has
        // created values or blur.
        if (values == null)
            values = new BlurValues();
        if (blur == null) {
            blur = new Blur(helpCanvas.layer().image(), null);
        }
        // Restores the tool name that showSliderValue replaced with slider numbers during the
        // sweep.
        if (toolbarTitle != null)
            toolbarTitle.setText(getResources().getString(R.string.Blur));
        // Each loop restarts from radius 15, the value pan produces at mid-screen.
        values.setRadius(15);
        blur.setParams(values);
        filteringTask.removeAll();
        filteringTask.addFilter(-1, blur);
        filteringTask.toggle();
    }

    @Override
    public void pan(PointF point) {
        // Maps x across the screen to a radius of 0 to 30 and a slider value of 0 to 100; with
        // width 1080, x 540 gives radius 15 and slider 50, and x 0 gives 0 and 0.
        values.setRadius((int)(point.x*30/width));
        setSliderAbsValue(point.x / width * 100);
        blur.setParams(values);
        filteringTask.toggle();
    }

    @Override
    public void down(PointF point, boolean changeActive) {

    }

    @Override
    public void up(PointF point, boolean changeActive) {

    }

    @Override
    public void initEventList() {
        // The 10ms delay is repeated until the toolbar has children and the views and context
        // exist, because the positions below read canvasView's coordinates; a detached fragment
        // stops retrying.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Retry until the views needed for the demo are laid out
                if (quasatroToolbar == null || quasatroToolbar.getChildCount() <= 0 || helpCircle == null || canvasView == null || getContext() == null) {
                    if (getContext() != null)
                        initEventList();
                    return;
                }
                // Clearing first keeps a repeated build from appending a second copy of the
                // script.
                eventList.clear();

                // Each item carries a point plus the canvas view's offset; helpCircle animates to
                // point plus offset, while the listeners receive only the point.
                eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, width/2, height/2, 50, new PointF(canvasView.getX(), canvasView.getY()), false));

                float x = width/2f;
                // Left sweep in steps of width/80: with width 1080 the step is 13.5 px, giving 41
                // moves from 540 down to 0, 10 ms each, followed by an explicit move at 0.
                while (x >= 0){
                    eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, x, height/2, 10, new PointF(canvasView.getX(), canvasView.getY()), false));
                    x -= (width/80f);
                }
                eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, 0, height/2, 10, new PointF(canvasView.getX(), canvasView.getY()), false));
                eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, 0, height/2, 1000, new PointF(canvasView.getX(), canvasView.getY()), false));

                eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, 0, height/2, 50, new PointF(canvasView.getX(), canvasView.getY()), false));

                x = 0f;
                while (x <= width){
                    // The right sweep moves the circle's offset 30 dp to the left; with width 1080
                    // it yields 81 moves from 0 to 1080.
                    eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, x, height/2, 10, new PointF(canvasView.getX()-Bridge.dpToPixel(30), canvasView.getY()), false));
                    x += (width/80f);
                }
                eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, width, height/2, 10, new PointF(canvasView.getX()-Bridge.dpToPixel(30), canvasView.getY()), false));
                eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, width, height/2, 1000, new PointF(canvasView.getX()-Bridge.dpToPixel(30), canvasView.getY()), false));

                // A final lift at the right edge ends the list; the 1000 ms item before it
                // animates onto it, and arriving there wraps playback to the start.
                eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, width, height/2, 2000, new PointF(canvasView.getX()-Bridge.dpToPixel(30), canvasView.getY()), false));

                activeEvent = 0;
                // false selects the plain dots rather than the brush-sized ring.
                imitateUserInteraction(false);
            }
        }, 10);
    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> results) {
        // The filtered image for key -1 replaces the base layer image, and then the canvas is
        // redrawn.
        helpCanvas.setLayerImage(-1, results.get(-1));
        redraw();
    }
}
