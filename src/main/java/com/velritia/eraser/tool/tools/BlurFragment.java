/*
 * Previews a blur on a screen-scaled working copy, while constCanvas keeps the unblurred image.
 * Toolbar item 0 is the original with no filter, item 1 is a plain Blur, and items 2 and up are a
 * MaskBlur whose mask mode is the index minus one. A fast pan moves the slider; the slider
 * percentage times blurVal becomes the radius, and filteringTask reruns activeFilter, returning
 * the image through onFilteringDone. On apply, the radius is scaled up by the ratio of full to
 * preview width, capped at maxBlurVal, and the filter runs on the application canvas.
 * onViewCreated sets blurVal before calling initBlurFilter, which reads it.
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
import us.quasatro.eagle.filters.Blur;
import us.quasatro.eagle.filters.MaskBlur;
import us.quasatro.eagle.filters.values.BlurValues;

public class BlurFragment extends ToolFragment implements UIInteraction.OnPan1FastListener, FilteringTask.BasicFilterListener {
	
	private MaskBlur maskBlur;
	private Blur blur;
	private BasicFilter activeFilter;
	private Image mask;
	/**
	 * Radius holder shared by the preview filters and by applyFunction.
	 */
	private BlurValues values;
	/**
	 * Preview radius at slider 100, measured in preview pixels.
	 */
	private int blurVal;
	/**
	 * Upper bound for the radius used on the full-resolution image.
	 */
	private int maxBlurVal;
	
	private void initBlurFilter() {
		values = new BlurValues();		
    	mask = Renderer.exportMask(quasatroCanvas);
    	blur = new Blur(constCanvas.layer().image(), null);
	    BlurValues blurParams = blur.getParams();
    	// The starting radius is half the preview maximum, the same as the slider at 50.
    	blurParams.setRadius(blurVal / 2);
    	blur.setParams(blurParams);	 
    	
    	maskBlur = new MaskBlur(constCanvas.layer().image(), null);
	    BlurValues maskParams = blur.getParams();	    
    	maskParams.setRadius(blurVal / 2);
    	maskBlur.setParams(maskParams);
    	// The mask mode is the selected index minus one, so item 2 uses mode 1. The mask comes
    	// from the preview canvas.
    	maskBlur.setMaskParams(quasatroToolbar.getSelectedItem() - 1, quasatroCanvas.layersCount() != 0, mask);// pick non-white mask     	   
    	
    	// Items 0 and 1 both map to the plain blur. Item 0 is never filtered, because every caller
    	// checks for it first.
    	activeFilter = quasatroToolbar.getSelectedItem() <= 1 ? blur : maskBlur;
	}
	
	@Override
	protected int getToolID() {
		return Validator.TOOL_ID_BLUR;
	}
	
	@Override
	protected int getLayout() {
		return R.layout.fragment_tool_blur;
	}
	
	@Override
	protected List<QuasatroToolbarItem> getToolbarItems(Context ctx) {
		List <QuasatroToolbarItem> data = new ArrayList<QuasatroToolbarItem>();
		String names[] = {
			ctx.getString(R.string.Original),
			ctx.getString(R.string.b_01),
			ctx.getString(R.string.b_02),
			ctx.getString(R.string.b_03),
			ctx.getString(R.string.b_04),
			ctx.getString(R.string.b_05),
			ctx.getString(R.string.b_06),
			ctx.getString(R.string.b_07),
			ctx.getString(R.string.b_08),
			ctx.getString(R.string.b_09),			
			ctx.getString(R.string.b_10),
			ctx.getString(R.string.b_11)};		
		
		Canvas canvas = Validator.resize(quasatroCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI);
		Canvas tCanvas = canvas.clone();
		// The Original thumbnail is unfiltered, and item 1's thumbnail uses Blur's default
		// parameters.
		data.add(new FilteringToolbarItem(names[0], Renderer.exportBitmap(tCanvas)));
		Blur blur = new Blur(tCanvas.layer().image(), null);
		tCanvas.setLayerImage(-1, blur.process());
		data.add(new FilteringToolbarItem(names[1], Renderer.exportBitmap(tCanvas)));
		tCanvas.forceRelease();
		
		// The mask is exported once from the mini canvas and reused by every mask thumbnail.
		Image mask = Renderer.exportMask(canvas);
		
		// Uses the same index-minus-one mask mode mapping as onToolbarItemSelected and
		// initBlurFilter.
		for(int i = 2; i < names.length; i++) {
			tCanvas = canvas.clone();	
			MaskBlur tblur = new MaskBlur(tCanvas.layer().image(), null);	    	
	    	tblur.setMaskParams(i - 1, tCanvas.layersCount() != 0, mask);
			tCanvas.setLayerImage(-1, tblur.process());		
			FilteringToolbarItem item = new FilteringToolbarItem(names[i], Renderer.exportBitmap(tCanvas));
			data.add(item);		
			tCanvas.forceRelease();
		}
		
		return data;
	}
	
	@Override
	protected int getToolbarSelectedItem() {
		// The tool always opens on Original.
		return 0;
	}	
	
	@Override
	protected StateBase applyFunction() {		
		// With Original selected, nothing is filtered and null is returned instead of a state.
		if(quasatroToolbar.getSelectedItem() == 0) // original
			return null;
		
		Canvas aCanvas = QuasatroApplication.get().getCanvas();
		// Worked example: a 4000-pixel-wide image with a 1000-pixel preview gives scale 4. Slider
		// 50 with blurVal 20 gives radius 0.5 × 20 × 4 = 40, and a maxBlurVal of 30 then caps it
		// at 30.
		float scaleFactor = (float) aCanvas.layer().image().width() / quasatroCanvas.layer().image().width();
		int radius = (int) ((getSliderValue() / 100.0f) * blurVal * scaleFactor);	
		MaskBlur mask = new MaskBlur(aCanvas.layer().image(), null);
		Blur blur = new Blur(aCanvas.layer().image(), null);
	    values.setRadius(radius);
	    if(values.getRadius() > maxBlurVal)
	    	values.setRadius(maxBlurVal);
	    
	    if(quasatroToolbar.getSelectedItem() == 1) {
	    	blur.setParams(values);
			return CanvasFilterTask.filterCanvas(aCanvas, blur, null);
	    } else {
	    	mask.setParams(values);		
			// The mask is exported again from the full canvas so that it matches the
			// full-resolution image.
			mask.setMaskParams(quasatroToolbar.getSelectedItem() - 1, aCanvas.layersCount() != 0, Renderer.exportMask(aCanvas));
			return CanvasFilterTask.filterCanvas(aCanvas, mask, null);
	    }
	}
		
	@Override
	protected void initCanvases(Canvas canvas) {
		quasatroCanvas = Validator.resize(canvas, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
    	constCanvas = quasatroCanvas.clone();
	}	
	
	@Override
	public void onFilteringDone(HashMap<Integer, Image> results) {
		// Only the result stored under key -1 is read, the same key used by addFilter.
		quasatroCanvas.setLayerImage(-1, results.get(-1));	
		redraw();
	}
	
	@Override
	public void onPan1Fast(PointF delta, PointF point) {	
		if(quasatroToolbar.getSelectedItem() == 0) // original
			return;
		
		setSliderValue(delta.x);		
		// No scale factor is applied here, because the preview already works in screen-scale
		// pixels.
		values.setRadius((int)((getSliderValue() / 100.0f) * blurVal));
		activeFilter.setParams(values);		
		filteringTask.toggle();
	}	
	
	@Override
	public void onToolbarItemSelected(QuasatroToolbarItem itemData, int itemIndex, int previousIndex) {	
		// Pending filters are cleared so that only the newly chosen filter is registered under key
		// -1.
		filteringTask.removeAll();
		
		if(itemIndex == 0) { // original
			// Original restores the untouched image from constCanvas instead of running a filter.
			quasatroCanvas.setLayerImage(-1, constCanvas.layer().image());
			setSliderAbsValue(0);
			redraw();
		} else {
			// Slider 50 and radius blurVal / 2 agree, since 50 / 100 × blurVal equals blurVal / 2.
			setSliderAbsValue(50);			
			if(itemIndex != 1) {		
				maskBlur.setMaskParams(itemIndex - 1, quasatroCanvas.layersCount() != 0, mask);// pick non-white mask 
				activeFilter = maskBlur;				
			} else {
				activeFilter = blur;
			}
			
			values.setRadius(blurVal / 2);
	    	activeFilter.setParams(values);
			filteringTask.addFilter(-1, activeFilter);
			filteringTask.toggle();
		}	
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {		
		super.onViewCreated(view, savedInstanceState);		
		
		maxBlurVal = getResources().getInteger(R.integer.blur_apply_max);
		Canvas aCanvas = QuasatroApplication.get().getCanvas();
		float scaleFactor = (float) aCanvas.layer().image().width() / quasatroCanvas.layer().image().width();
		// blurVal is chosen so that slider 100, scaled up on apply, stays within maxBlurVal; it is
		// also capped by the tool maximum. Example: maxBlurVal 60 and scale 3 give 20, and a tool
		// maximum of 25 leaves 20. The int cast truncates.
		blurVal = Math.min((int)(maxBlurVal / scaleFactor), getResources().getInteger(R.integer.blur_tool_max));
		initBlurFilter();			
		// A non-Original selection starts a preview at once. Otherwise the slider is zeroed.
		if(quasatroToolbar.getSelectedItem() != 0) {		
			filteringTask.addFilter(-1, activeFilter);
			filteringTask.toggle();
		} else {
			setSliderAbsValue(0);	
		}
		
		popper.initViews(new int[] {R.id.top_toolbar}, new int[] {R.id.quasatro_toolbar});
	}	
}
