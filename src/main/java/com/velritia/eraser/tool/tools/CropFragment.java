/*
 * Lets the user drag a CropContour over the layer and crops the application canvas to it. Toolbar
 * items fix the contour's aspect ratio, with item 0 leaving it free. On apply, the contour's
 * screen rectangle becomes a pixel size plus normalized source corners on the full-resolution
 * image, and Image.crop builds the new image. That image goes into a new layer of the working
 * canvas, is fitted to the contour bounds and then to the old image bounds, and is copied to the
 * application canvas with the previous layer and quads recorded. onLayoutChanged rebuilds the
 * contour at the same relative position whenever the layer bounds change.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.overlays.CropContour;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CanvasLayerState;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.Quad;
import us.quasatro.canvas.QuadState;
import us.quasatro.canvas.StateBase;
import us.quasatro.eagle.Image;

public class CropFragment extends ToolFragment implements UIInteraction.OnDownListener, UIInteraction.OnPan1FastListener {
	
	private final String KEY_CROP_BUNDLE = "crop_bundle";
	/**
	 * These constants are toolbar indices and must follow the order of the items in
	 * getToolbarItems.
	 */
	private final int CUSTOM = 0;
	private final int C_16_9 = 1;
	private final int C_3_2 = 2;
	private final int C_4_3 = 3;
	private final int C_1_1 = 4;
	private final int C_3_4 = 5;
	private final int C_2_3 = 6;
	private final int C_9_16 = 7;	
	
	private CropContour cropContour;
	
	@Override
	protected int getToolID() {
		return Validator.TOOL_ID_CROP;
	}
	
	@Override
	protected int getLayout() {
		return R.layout.fragment_tool_crop;
	}
	
	@Override
	protected List<QuasatroToolbarItem> getToolbarItems(Context ctx) {
		List <QuasatroToolbarItem> data = new ArrayList<QuasatroToolbarItem>();
		data.add(new RegularToolbarItem(R.mipmap.icn_crop_free, ctx.getString(R.string.crop_free)));
		data.add(new RegularToolbarItem(R.mipmap.icn_16_9, ctx.getString(R.string.c_16_9)));
		data.add(new RegularToolbarItem(R.mipmap.icn_3_2, ctx.getString(R.string.c_3_2)));
		data.add(new RegularToolbarItem(R.mipmap.icn_4_3, ctx.getString(R.string.c_4_3)));
		data.add(new RegularToolbarItem(R.mipmap.icn_1_1, ctx.getString(R.string.c_1_1)));
		data.add(new RegularToolbarItem(R.mipmap.icn_3_4, ctx.getString(R.string.c_3_4)));
		data.add(new RegularToolbarItem(R.mipmap.icn_2_3, ctx.getString(R.string.c_2_3)));
		data.add(new RegularToolbarItem(R.mipmap.icn_9_16, ctx.getString(R.string.c_9_16)));	
		return data;
	}	
	
	@Override
	protected int getToolbarSelectedItem() {
		return CUSTOM;
	}
	
	private Image getCroppedImage() {
		Canvas aCanvas = QuasatroApplication.get().getCanvas();	
		
		PointF start = cropContour.startPoint();
		PointF end = cropContour.endPoint();
		RectF bounds = aCanvas.layer().boundingRect();		
		// Contour size in screen units, taking the absolute difference so it works whichever
		// corner is the start.
		float dstWidth = Math.max(end.x, start.x) - Math.min(end.x, start.x);
		float dstHeight = Math.max(end.y, start.y) - Math.min(end.y, start.y);
		// Converts to image pixels. A contour 300 wide over layer bounds 600 wide, on a 2000-pixel
		// image, gives 1000 pixels.
		dstWidth = aCanvas.layer().image().width() * (dstWidth / bounds.width()); 
		dstHeight = aCanvas.layer().image().height() * (dstHeight / bounds.height());
		
		// Edges are mapped to the range -1 to 1 around the overlay center, in units of half the
		// layer bounds, and clamped at the image border. The formula treats the layer as centered
		// in the overlay. Example: overlay width 1000, bounds width 600 and start.x 350 give -(500
		// − 350) / 300 = -0.5.
		float sl = Math.max(-1, -((canvasOverlay.getWidth() / 2.0f) - start.x) / (bounds.width() / 2));
		float sr = Math.min(1, -((canvasOverlay.getWidth() / 2.0f) - end.x) / (bounds.width() / 2));
		float st = Math.min(1, -((canvasOverlay.getHeight() / 2.0f) - start.y) / (bounds.height() / 2));
		float sb = Math.max(-1, -((canvasOverlay.getHeight() / 2.0f) - end.y) / (bounds.height() / 2));		
			
		return Image.crop(aCanvas.layer().image(), new PointF(dstWidth, dstHeight), new PointF(sl, st), new PointF(sr, sb));	
	}
	
	@Override
	protected StateBase applyFunction() {
		Canvas aCanvas = QuasatroApplication.get().getCanvas();
		
		// Both bounds are read before setLayer replaces the layer that iBounds comes from.
		RectF cBounds = cropContour.getQuad().boundingRect();
		RectF iBounds = quasatroCanvas.layer().boundingRect();
		
		Image crop = getCroppedImage();
		quasatroCanvas.setLayer(new Layer());
		quasatroCanvas.setLayerImage(-1, crop);	
		quasatroCanvas.transformToRect(-2, cBounds, true);
		quasatroCanvas.transformToRect(-1, iBounds, true);			
		
		CombinedState actionState = new CombinedState();
		// The old layer is recorded before aCanvas.setLayer swaps it out.
		actionState.append(new CanvasLayerState(aCanvas, aCanvas.layer()));
		aCanvas.setLayer(quasatroCanvas.layer());
		// Each quad is recorded before applyQuad overwrites it, and layers are paired by index.
		for(int i = 0; i < aCanvas.layersCount(); i++) {		
			ImageLayer wLayer = aCanvas.layerAtIndex(i);
			ImageLayer rLayer = quasatroCanvas.layerAtIndex(i);
			
			actionState.append(new QuadState(wLayer));
			wLayer.applyQuad(rLayer);
		}	
		
		return actionState;
	}	
	
	@Override
	protected void initCanvases(Canvas canvas) {
		// Unlike the blend and blur tools, the working copy is not resized.
		quasatroCanvas = canvas.clone();		
    	constCanvas = quasatroCanvas.clone();	
	}	
	
	@Override
	public void onDown(PointF pos) {		
		// The touch-down point becomes the anchor that the following moveContour calls are
		// measured from.
		cropContour.setAnchor(pos);
	}
	
	@Override
	public void onLayoutChanged(RectF frame) {
		// pBounds is read before the layout change refits the canvas, cBounds after it, so the
		// contour is rescaled from the old layer bounds to the new ones.
		RectF pBounds = quasatroCanvas.layer().boundingRect();
		super.onLayoutChanged(frame);
		
		RectF cBounds = quasatroCanvas.layer().boundingRect();
		
		if(cropContour != null) {
			PointF end = cropContour.endPoint();
			PointF start = cropContour.startPoint();
			
			// Maps each corner proportionally from the old bounds to the new ones. With old left
			// 100 and width 600, end.x 400 is at 0.5; with new left 50 and width 800, it becomes
			// 450.
			end = new PointF(cBounds.left + cBounds.width() * ((end.x - pBounds.left) / pBounds.width()), 
					cBounds.top + cBounds.height() * ((end.y - pBounds.top) / pBounds.height()));
			start = new PointF(cBounds.left + cBounds.width() * ((start.x - pBounds.left) / pBounds.width()), 
					cBounds.top + cBounds.height() * ((start.y - pBounds.top) / pBounds.height()));
			PointF bl = new PointF(start.x, end.y);
			PointF tr = new PointF(end.x, start.y);
			
			// The old drawable is removed before the new one is added, so only one contour is
			// drawn.
			canvasOverlay.removeDrawable(cropContour);	
			cropContour = new CropContour(new Quad(new RectF(), bl, end, tr, start), cBounds);		
			canvasOverlay.addDrawable(cropContour);	
		} else {
			// With no contour yet, the contour covers the whole layer.
			cropContour = new CropContour(new Quad(cBounds), cBounds);		
			canvasOverlay.addDrawable(cropContour);	
		}
		
		// The rebuilt contour has no ratio of its own, so the current toolbar choice is applied
		// again.
		setContourAspect(quasatroToolbar.getSelectedItem());		
	}	
		
	@Override
	public void onPan1Fast(PointF delta, PointF point) {
		cropContour.moveContour(delta);		
		canvasOverlay.invalidate();
	}	
	
	@Override
	public void onToolbarItemSelected(QuasatroToolbarItem itemData, int itemIndex, int previousIndex) {			
		setContourAspect(itemIndex);
	}
			
	/**
	 * CUSTOM passes -1 and skips the animation. Other indices set width over height and animate;
	 * an index outside 1–7 sets no ratio but still animates.
	 */
	private void setContourAspect(int index) {
		if(index == CUSTOM) {
			cropContour.setAspectRatio(-1);
		} else {
			if(C_16_9 == index) {
				cropContour.setAspectRatio(16.0f / 9.0f);
			} else if(C_3_2 == index) {
				cropContour.setAspectRatio(3.0f / 2.0f);
			} else if(C_4_3 == index) {
				cropContour.setAspectRatio(4.0f / 3.0f);
			} else if(C_1_1 == index) {
				cropContour.setAspectRatio(1.0f);
			} else if(C_3_4 == index) {
				cropContour.setAspectRatio(3.0f / 4.0f);
			} else if(C_2_3 == index) {
				cropContour.setAspectRatio(2.0f / 3.0f);
			} else if(C_9_16 == index) {
				cropContour.setAspectRatio(9.0f / 16.0f);
			}
			
			cropContour.animateContour();
		}
			
		canvasOverlay.invalidate();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {		
		super.onViewCreated(view, savedInstanceState);			
		
		RectF bounds = quasatroCanvas.layer().boundingRect();
		// The starting contour spans the full layer bounds.
		cropContour = new CropContour(new Quad(bounds), bounds);		
		canvasOverlay.addDrawable(cropContour);		
		
		popper.initViews(new int[] {R.id.top_toolbar}, new int[] {R.id.quasatro_toolbar});
	}	
				
}
