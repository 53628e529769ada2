/*
 * A help screen that demonstrates the drop-shadow tool on a sample image with a shadow-mask layer.
 * initHelpCanvas places the mask layer inside a rectangle set at fixed fractions of the
 * background. On the first window update with no script, onWindowUpdated sets the shadow alpha,
 * creates the contour overlay and quad from the active layer's bounding rect, and starts
 * initEventList. That method polls until the views exist, rebuilds the contour through initContour
 * and then calls init to script the events. The script drags the shadow, taps Opacity and drags,
 * then taps Blur and drags. pan acts according to the selected toolbar item, using prevPos, which
 * init, initContour and pan all reset or update.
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
import com.velritia.eraser.tool.overlays.ShadowContour;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;
import com.velritia.eraser.tool.tools.ShadowFragment;

import java.util.List;

import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.Quad;

public class HelpShadow extends HelpBaseFragment implements HelpBaseFragment.OnPanListener, HelpBaseFragment.OnDownListener, HelpBaseFragment.OnUpListener {
	/**
	 * The last pan position. In move mode the shadow shifts by the difference from this point, so
	 * it must be reset to the script's start point before replay.
	 */
	private PointF prevPos;
	/**
	 * Taken from the active layer's bounding rect on the first window update. init and initContour
	 * derive the starting point and the fresh contour from it.
	 */
	private Quad quad;
	
    /**
     * Overlay drawable for the shadow outline. pan reads its anchor vertexes, and up() sets its
     * anchor.
     */
    protected ShadowContour contour;

	private void init() {
		RectF baseFrame = helpCanvas.layerAtIndex(0).boundingRect();
		// The start point is the midpoint of the quad's ll and lr corners. For example, ll
		// (100,500) and lr (300,500) give (200,500).
		PointF center = new PointF(Math.min(quad.ll().x, quad.lr().x) + (Math.max(quad.ll().x, quad.lr().x) - Math.min(quad.ll().x, quad.lr().x)) / 2, 
								   Math.min(quad.ll().y, quad.lr().y) + (Math.max(quad.ll().y, quad.lr().y) - Math.min(quad.ll().y, quad.lr().y)) / 2);
		prevPos = new PointF(center.x, center.y); 
		PointF pos = new PointF(center.x, center.y);
		// The scripted x never passes the start x plus half the frame width. For example, a start
		// x of 200 and a width of 600 give 500.
		float limitX = pos.x + baseFrame.width() / 2;
		
		float moveX = 0;

		eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, pos.x, pos.y, 50, new PointF(0, 0), false));
		// This UP carries true as its last argument, unlike the surrounding events, and up() only
		// moves the contour anchor when isButton is true.
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, pos.x, pos.y, 1000, new PointF(0, 0), true));

		moveX += 10;
		eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, (pos.x + moveX <= limitX) ? pos.x + moveX : limitX, pos.y, 200, new PointF(canvasView.getX(), canvasView.getY()), false));
		
		float y = pos.y;
        // Each step moves y down 30 and x right 20, with x clamped at limitX, until y passes the
        // frame bottom plus half its height plus 60. For example, with top 0 and bottom 400 the
        // bound is 660, so a start at y = 500 emits moves at 500, 530, …, 650.
        while (y <= baseFrame.bottom + (baseFrame.bottom - baseFrame.top) / 2 + 60)
        {
			eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, (pos.x + moveX <= limitX) ? pos.x + moveX : limitX, y, 50, new PointF(canvasView.getX(), canvasView.getY()), false));
			moveX += 20;
			y += 30;
		}
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, (pos.x + moveX <= limitX) ? pos.x + moveX : limitX, y, 1000, new PointF(canvasView.getX(), canvasView.getY()), false));


		// Taps the centre of toolbar item 1 (Opacity); the order set in initQuasatroToolbar must
		// match these child indices.
		float buttonX = quasatroToolbar.getChildAt(1).getX() + quasatroToolbar.getChildAt(1).getWidth() / 2;
		// The toolbar event uses an offset placing the toolbar at height minus twice its own
		// height, with y 0 relative to it.
		eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, quasatroToolbar, buttonX, 0, 200,  new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2),false));
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, quasatroToolbar, buttonX, 0, 1000,new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2), false));
		// After the switch to Opacity, the drag runs from the screen centre to 3/4 of the width.
		// Since pan sets alpha to x/width, alpha ends near 0.75.
		pos.x = width / 2f;
		pos.y = height / 2f;
		eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, pos.x, pos.y, 200, new PointF(canvasView.getX(), canvasView.getY()), false));
		float finalPos = width * 3 / 4;
		while (pos.x <= finalPos) {
			eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, pos.x, pos.y, 10, new PointF(canvasView.getX(), canvasView.getY()), false));
			pos.x += width / 80f;
		}
		// The UP is placed at exactly finalPos, because the stepped loop can stop short of it.
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, finalPos, pos.y, 1000, new PointF(canvasView.getX(), canvasView.getY()), false));
				
		buttonX = quasatroToolbar.getChildAt(2).getX() + quasatroToolbar.getChildAt(2).getWidth() / 2;
		eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, quasatroToolbar, buttonX, 0, 200, new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2),false));
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, quasatroToolbar, buttonX, 0, 1000, new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() * 2), false));

		pos.x = width / 2f;
		pos.y = height / 2f;
		eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, pos.x, pos.y, 200, new PointF(canvasView.getX(), canvasView.getY()), false));
		// The blur drag ends at 5/6 of the width; pan sets blur to x/(2·width), about 0.417 there.
		finalPos = width * 5/6;
		while (pos.x <= finalPos) {
			eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, pos.x, pos.y, 10, new PointF(canvasView.getX(), canvasView.getY()), false));
			pos.x += width / 80f;
		}
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, finalPos, pos.y, 1000, new PointF(canvasView.getX(), canvasView.getY()), false));
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, finalPos, pos.y, 2000, new PointF(canvasView.getX(), canvasView.getY()), false));
				 		
		activeEvent = 0;
		imitateUserInteraction(false);			 
	}

	@Override
	protected void setTitle() {
		toolbarTitle.setText(getResources().getString(R.string.Shadow));
		applyNextTitle.setText(getResources().getString(R.string.Apply));
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initPanListener(this);
		initDownListener(this);
		initUpListener(this);

		setHelpText(
				view,
				getResources().getString(R.string.adjust_the_rectangle_to_create_shadow_shapes_adjust_the_strength_of_a_shadow_by_using_the_opacity_an),
				getResources().getString(R.string.drop_shadow)
		);
	}

    @Override
    protected us.quasatro.canvas.Canvas initHelpCanvas() {
        us.quasatro.canvas.Canvas helpCanvas = new us.quasatro.canvas.Canvas();

        us.quasatro.canvas.Layer baseLayer = new us.quasatro.canvas.Layer();
        helpCanvas.setLayer(baseLayer);
        us.quasatro.eagle.Image image = us.quasatro.eagle.Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.comp_new_resized));

        helpCanvas.setLayerImage(-1, image);

        // The shadow rect is set by fractions of the background. For a 1000×800 background, left =
        // bounds.left + 90.6, top = 358.24, width = 527.3 and height = 290.16.
        float left  = baseLayer.boundingRect().left  + baseLayer.boundingRect().width()  * 0.0906f,      // % of background size
        top   = baseLayer.boundingRect().height() * 0.4478f;     // create the shadow layer's bounding rectangle
        RectF shadowVertices = new RectF(left, top, left + baseLayer.boundingRect().width() * 0.5273f, top + baseLayer.boundingRect().height() * 0.3627f);

        us.quasatro.canvas.ImageLayer shadowLayer = new us.quasatro.canvas.ImageLayer();
        int shadowLayerIndex = helpCanvas.addLayer(shadowLayer);
        us.quasatro.eagle.Image shadowImg = us.quasatro.eagle.Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shadow_mask));
        helpCanvas.setLayerImage(shadowLayerIndex, shadowImg);
        // The shadow mask is stretched into that rectangle.
        helpCanvas.transformToRect(shadowLayerIndex, shadowVertices, true);

        return helpCanvas;
    }
	
    @Override
    public void pan(PointF position) {
        // The selected toolbar item picks the mode; only move mode uses the contour.
        if (quasatroToolbar.getSelectedItem() == ShadowFragment.MODE_MOVE) {
            int anchorVertexes[] = contour.getAnchorVertexes();
            // The shadow moves by the pan delta. For example, prev (200,500) and now (220,530)
            // move it by (20,30) at the contour's anchor vertexes.
            helpCanvas.layerAtIndex(0).moveShadow(anchorVertexes, new PointF(position.x - prevPos.x, position.y - prevPos.y));
            contour.setQuad(helpCanvas.layerAtIndex(0).shadowQuad());
            canvasOverlay.invalidate();
        }
        else if (quasatroToolbar.getSelectedItem() == ShadowFragment.MODE_OPACITY) {
            setSliderAbsValue(position.x / width * 100);
            helpCanvas.layerAtIndex(0).setShadowAlpha(position.x / width);
        }
        else if (quasatroToolbar.getSelectedItem() == ShadowFragment.MODE_BLUR) {
            setSliderAbsValue(position.x / width * 100);
            // Blur is half the opacity scale, so a full-width pan gives 0.5. It targets the active
            // layer rather than layer 0.
            helpCanvas.activeLayer().setShadowBlur(position.x / (width * 2));
        }

        // Updated in every mode so the next move delta starts from the latest finger position.
        prevPos = position;

        redraw();
	}

    /**
     * Rebuilds the contour from quad and gives that same Quad to both the overlay and layer 0's
     * shadow, then resets prevPos to the quad's ll/lr midpoint. It does nothing until
     * onWindowUpdated has created a contour.
     */
    private void initContour() {
        if(contour != null) {
            canvasOverlay.removeDrawable(contour);
            Quad contourQuad = new Quad(quad);
            contour = new ShadowContour(contourQuad);

            helpCanvas.layerAtIndex(0).setShadowQuad(contourQuad);
            canvasOverlay.addDrawable(contour);
            redraw();

            PointF center = new PointF(Math.min(quad.ll().x, quad.lr().x) + (Math.max(quad.ll().x, quad.lr().x) - Math.min(quad.ll().x, quad.lr().x)) / 2,
                    Math.min(quad.ll().y, quad.lr().y) + (Math.max(quad.ll().y, quad.lr().y) - Math.min(quad.ll().y, quad.lr().y)) / 2);
            prevPos = new PointF(center.x, center.y);
        }
    }
		 	    
	@Override
    public void down(PointF position, boolean isButton) {}

	@Override
    public void up(PointF position, boolean isButton) {
    	// Only button-flagged releases move the contour anchor and reset the slider and title;
    	// ordinary drag releases are ignored.
    	if (isButton) {
    		contour.setAnchor(position);
    		setSliderAbsValue(0);
    		toolbarTitle.setText(getResources().getString(R.string.Shadow));
    	}
	}

	@Override
	public void initEventList() {
		Handler handler = new Handler();
		handler.postDelayed(
			new Runnable() {     

				@Override     
				public void run() {    
					if (quasatroToolbar == null || quasatroToolbar.getChildCount() <= 0 || helpCircle == null || canvasView == null || getContext() == null) {
						// A detached fragment stops polling.
						if (getContext() != null)
							initEventList();
					}
					else {
                        // The contour is rebuilt before the script is recreated so that the shadow
                        // and prevPos match init's starting point.
                        initContour();
						eventList.clear();
						init();
					}
				}

	    		}, 10);
	}

	@Override
	public void onToolbarItemSelected(QuasatroToolbarItem item, int itemIndex, int previousIndex) {
		// Items are told apart by comparing their names with the localised strings. Opacity and
		// Blur start the slider at 50, and anything else (Move) starts it at 0.
		String option = item.getName();
		if (option.equals(getString(R.string.Opacity))){
			setSliderAbsValue(50);
		}
		else if (option.equals(getString(R.string.Blur))) {
			setSliderAbsValue(50);
		} else {
			setSliderAbsValue(0);
		}
	}

    @Override
	public void onWindowUpdated(RectF frame)
	{
		super.onWindowUpdated(frame);
		
		// Runs only while no script exists, so the overlay is added once.
		if(eventList == null || eventList.isEmpty())
		{
            ImageLayer layer = helpCanvas.activeLayer();
            // Alpha is set before initShadow is called on the layer.
            layer.setShadowAlpha(0.5F);
            layer.initShadow();

            // The frame parameter is reused to hold the active layer's bounding rect. The contour
            // and quad each get their own Quad built from it.
            frame = layer.boundingRect();
            contour = new ShadowContour(new Quad(frame));
            quad = new Quad(frame);

            canvasOverlay.addDrawable(contour);

            initEventList();
		}
	}

	@Override
	protected int initQuasatroToolbar(List<QuasatroToolbarItem> toolbarItems) {
        // The order Move, Opacity, Blur is what init relies on when it taps child 1 and child 2.
        toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_move, getString(R.string.Move)));
        toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_opacity, getString(R.string.Opacity)));
        toolbarItems.add(new RegularToolbarItem(R.mipmap.icn_add_blur, getString(R.string.Blur)));
		return 0;
	}

	@Override
	public void resetHelp() {
		super.resetHelp();
		// Reset returns to move mode at alpha 0.5. The contour is rebuilt only if onWindowUpdated
		// has already created one.
		quasatroToolbar.setSelectedItem(ShadowFragment.MODE_MOVE);
		helpCanvas.layerAtIndex(0).setShadowAlpha(0.5F);
        if(contour != null) {
             initContour();
        }
	}
}
