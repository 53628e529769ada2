/*
 * A help screen that demonstrates the gray filter by replaying a scripted drag over a balloon
 * image. initHelpCanvas builds a base image layer plus a mask layer fitted to it, and
 * initQuasatroToolbar renders one thumbnail per gray preset from a small copy of that canvas. On
 * the first window update with no script, onWindowUpdated registers a Gray filter for layer -1
 * with filteringTask and starts initEventList, which polls until the views exist and then calls
 * init to build the events. Each replayed pan turns its x position into a magnitude, pushes it
 * into the shared gray filter and toggles filteringTask. onFilteringDone then writes the result
 * back into layer -1 and redraws.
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

import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.Renderer;
import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.Gray;
import us.quasatro.eagle.filters.MaskGray;
import us.quasatro.eagle.filters.values.GrayValues;

public class HelpGray extends HelpBaseFragment implements HelpBaseFragment.OnPanListener, HelpBaseFragment.OnDownListener, HelpBaseFragment.OnUpListener, FilteringTask.BasicFilterListener {
    /**
     * Created in onWindowUpdated or resetHelp; pan dereferences it, so a pan before either of
     * those has run has no filter to update.
     */
    private Gray gray;
    /**
     * Parameter holder reused by pan and resetHelp; only its magnitude is ever changed here.
     */
    private GrayValues values;
	
	/**
	 * Builds a drag from the canvas centre to the left edge, then from the left edge to the right
	 * edge, in steps of width/80. For example, with width 800 the step is 10, so the first sweep
	 * emits moves at x = 400, 390, …, 0, about 41 events. An explicit move at exactly 0 follows,
	 * because float steps may stop just above the end.
	 */
	private void init() {
		eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, width/2, height/2, 200, new PointF(canvasView.getX(), canvasView.getY()), false));

		float x = width/2f;
		while (x >= 0) {
			eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, x, height/2, 10, new PointF(canvasView.getX(), canvasView.getY()), false));
			
			x-=width/80f;
		}
		eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, 0, height/2, 10, new PointF(canvasView.getX(), canvasView.getY()), false));
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, 0, height/2, 1000, new PointF(canvasView.getX(), canvasView.getY()), false));

		
		eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, 0, height/2, 200, new PointF(canvasView.getX(), canvasView.getY()), false));
		
		x = 0;
		while (x <= width) {			
			// The second sweep passes an offset shifted 30 dp to the left of the canvas view,
			// unlike the first sweep.
			eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, x, height/2, 10, new PointF(canvasView.getX() - Bridge.dpToPixel(30f), canvasView.getY()), false));

			x+=width/80f;
		}
		eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, width, height/2, 10, new PointF(canvasView.getX() - Bridge.dpToPixel(30f), canvasView.getY()), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, width, height/2, 1000, new PointF(canvasView.getX() - Bridge.dpToPixel(30f), canvasView.getY()), false));

        // A second UP at the same point, with a larger last number, closes the script.
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, width, height/2, 2000, new PointF(canvasView.getX() - Bridge.dpToPixel(30f), canvasView.getY()), false));
		// activeEvent is reset so playback begins at the first event.
		activeEvent = 0;
		imitateUserInteraction(false);			 
	}
	
	@Override
	protected void setTitle() {
		toolbarTitle.setText(getResources().getString(R.string.Gray));
		applyNextTitle.setText(getResources().getString(R.string.Apply));
	}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initPanListener(this);
        initDownListener(this);
        initUpListener(this);

        values = new GrayValues();

        setHelpText(
                view,
                getResources().getString(R.string.swipe_left_to_saturate_your_image_and_right_to_make_it_gray_bff2c42361d3f02ea8400d12e03afe1e),
                getResources().getString(R.string.gray_background)
        );
    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> result) {
        // The result map is keyed by the same layer index (-1) that the gray filter was registered
        // under.
        helpCanvas.setLayerImage(-1, result.get(-1));
        redraw();
    }

	@Override
	protected us.quasatro.canvas.Canvas initHelpCanvas() {
        us.quasatro.canvas.Canvas helpCanvas = new us.quasatro.canvas.Canvas();

        us.quasatro.canvas.Layer baseLayer = new us.quasatro.canvas.Layer();
        helpCanvas.setLayer(baseLayer);
        us.quasatro.eagle.Image image = us.quasatro.eagle.Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.balloons_resized));
        helpCanvas.setLayerImage(-1, image);

        int layerIndex = helpCanvas.addLayer(new us.quasatro.canvas.ImageLayer());
        image = us.quasatro.eagle.Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.balloons_mask));
        helpCanvas.setLayerImage(layerIndex, image);
        // The mask layer is scaled to the base layer's bounding rect so that mask and image line
        // up.
        helpCanvas.transformToRect(layerIndex, baseLayer.boundingRect(), true);

        return helpCanvas;
	}

    @Override
	protected int initQuasatroToolbar(List<QuasatroToolbarItem> toolbarItems) {
        String [] names = {
                getString(R.string.Normal),
                getString(R.string.g_01),
                getString(R.string.g_02),
                getString(R.string.g_03),
                getString(R.string.g_04),
                getString(R.string.g_05),
                getString(R.string.g_06),
                getString(R.string.g_07),
                getString(R.string.g_08),
                getString(R.string.g_09),
            getString(R.string.g_10)
        };


        // Thumbnails are rendered from a mini-scale copy of the help canvas. Each item clones it
        // so that one filter's output never becomes another's input.
        us.quasatro.canvas.Canvas mini = Validator.resize(helpCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI);
		// build thumbnails for all items
        us.quasatro.canvas.Canvas thumbnailCanvas;
        us.quasatro.eagle.Image maskImage;
        FilteringToolbarItem filteringToolbarItem;
        Gray gFilter;
        MaskGray mgFilter;

        thumbnailCanvas = mini.clone();
        // Item 0 ("Normal") uses a plain Gray filter with default parameters instead of a masked
        // preset.
        gFilter = new Gray(thumbnailCanvas.layer().image(), null);
        thumbnailCanvas.setLayerImage(-1, gFilter.process());
        filteringToolbarItem = new FilteringToolbarItem(names[0], Renderer.exportBitmap(thumbnailCanvas));
        toolbarItems.add(filteringToolbarItem);

        // The mask is exported once and shared by all ten masked presets.
        maskImage = Renderer.exportMask(mini);
        for (int i = 1; i < names.length; i++) {
            thumbnailCanvas = mini.clone();

            mgFilter = new MaskGray(thumbnailCanvas.layer().image(), null);
            // The loop index i (1 to 10) is the preset number passed to the filter, matching names
            // g_01 to g_10. The flag tells the filter whether the canvas has any layers.
            mgFilter.setMaskParams(i, thumbnailCanvas.layersCount() != 0, maskImage);
            thumbnailCanvas.setLayerImage(-1, mgFilter.process());
            filteringToolbarItem = new FilteringToolbarItem(names[i], Renderer.exportBitmap(thumbnailCanvas));
            toolbarItems.add(filteringToolbarItem);
        }

		return 0;
	}
	
	@Override
	public void initEventList() {
		// Polls every 10 ms until the toolbar has children, the help circle and canvas view exist
		// and the fragment is attached; only then is the list rebuilt, so positions read in init
		// are valid. A detached fragment stops polling.
		Handler handler = new Handler();
		handler.postDelayed(
			new Runnable() {     

				@Override     
				public void run() {    
					if (quasatroToolbar == null || quasatroToolbar.getChildCount() <= 0 || helpCircle == null || canvasView == null || getContext() == null) {
						if (getContext() != null)
							initEventList();
					}
					else {
						// The list is cleared first so that repeated window updates do not append
						// a second copy of the script.
						eventList.clear();	 
						init();
					}
				}

	    		}, 10);
	}

	@Override
	public void down(PointF point, boolean isButton) {}

	@Override
	public void pan(PointF point) {
		// Position maps linearly onto the slider and magnitude. For example, with width 800, x =
		// 200 gives slider 25 and magnitude 0.25; the left edge gives 0 and the right edge gives
		// 1.
		setSliderAbsValue(point.x / width * 100);

		values.setMagnitude(point.x / width);
		gray.setParams(values);
		// Filtering runs through filteringTask; the image changes only when onFilteringDone
		// receives the result.
		filteringTask.toggle();
	}
	
	@Override
	public void up(PointF point, boolean isButton) {}

	@Override
	public void onWindowUpdated(RectF frame)
	{
		super.onWindowUpdated(frame);

		// Runs only while no script exists, so later window updates neither rebuild the filter nor
		// restart the demo.
		if(eventList == null || eventList.isEmpty())
		{
            // Filters are cleared before adding, so layer -1 carries a single gray filter.
            filteringTask.removeAll();
            initEventList();
            // Layer -1 is made active before the filter is built from helpCanvas.layer().image().
            helpCanvas.setActiveIndex(-1);
            gray = new Gray(helpCanvas.layer().image(), null);
            filteringTask.addFilter(-1, gray);
		}
	}

	@Override
	public void resetHelp() 	{
		super.resetHelp();

		// resetHelp may run before onWindowUpdated, so both objects are created lazily here.
		if (values == null) {
            values = new GrayValues();
		}
		if (gray == null) {
           	gray = new Gray(helpCanvas.layer().image(), null);
		}

        if (toolbarTitle != null) {
            toolbarTitle.setText(getResources().getString(R.string.Gray));
        }

        // A magnitude of 0.5 is the midpoint of the 0 to 1 range that pan produces.
        values.setMagnitude(0.5F);
        gray.setParams(values);
        filteringTask.removeAll();
        filteringTask.addFilter(-1, gray);
        // The filter is re-registered and toggled so that the preview shows the reset magnitude.
        filteringTask.toggle();
	}
}
