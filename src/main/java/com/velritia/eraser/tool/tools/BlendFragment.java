/*
 * Lets the user change the blend mode, opacity and placement of the active layer on a working copy
 * of the application canvas, then writes those settings back. Two-finger pan, pinch and rotate
 * move, scale and turn the active layer. A fast one-finger pan drives the slider, which sets the
 * layer's alpha. The toolbar chooses a blend mode by its position in BlendMode.values(), and its
 * thumbnails are made by applying each mode to every layer of a small clone. On apply, each
 * layer's blend, alpha and quad are copied by index onto the application canvas, and the earlier
 * values are kept in a CombinedState.
 */
package com.velritia.eraser.tool.tools;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.Pickable;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.toolbars.FilteringToolbarItem;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.AlphaState;
import us.quasatro.canvas.BlendMaskState;
import us.quasatro.canvas.BlendMode;
import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.QuadState;
import us.quasatro.canvas.Renderer;
import us.quasatro.canvas.StateBase;

public class BlendFragment extends ToolFragment implements UIInteraction.OnPan1FastListener, Pickable, UIInteraction.OnPan2Listener, UIInteraction.OnPinchListener, UIInteraction.OnRotateListener {

	@Override
	protected int getToolID() {
		return Validator.TOOL_ID_BLEND;
	}
	
	@Override
	protected int getLayout() {
		return R.layout.fragment_tool_blend;
	}	
	
	@Override
	protected String getToolbarCustomKey() {		
		return getClass().getSimpleName();
	}	

	@Override
	public void onPan2(PointF delta) {
		quasatroCanvas.move(quasatroCanvas.activeIndex(), delta);	
	}
		
	@Override
	public void onPinch(float pinch, PointF focus) {
		quasatroCanvas.zoom(quasatroCanvas.activeIndex(), pinch, pinch, focus);			
	}
	
	@Override
	public void onRotate(float delta, PointF focus) {
		quasatroCanvas.rotate(quasatroCanvas.activeIndex(), delta, focus, 0, 0, 1.0f);		
	}
	
	@Override
	protected List<QuasatroToolbarItem> getToolbarItems(Context ctx) {
		List <QuasatroToolbarItem> data = new ArrayList<QuasatroToolbarItem>();
		// Position i here must match BlendMode.values()[i], because the same index picks both the
		// label and the mode. So BlendMode needs at least these 13 constants in this order.
		String names[] = {
			ctx.getString(R.string.Normal),
			ctx.getString(R.string.Darken),
			ctx.getString(R.string.plus_darker),
			ctx.getString(R.string.Multiply),
			ctx.getString(R.string.color_burn),
			ctx.getString(R.string.Lighten),
			ctx.getString(R.string.plus_lighter),
			ctx.getString(R.string.Screen),
			ctx.getString(R.string.color_dodge),
			ctx.getString(R.string.Overlay),			
			ctx.getString(R.string.soft_light),
			ctx.getString(R.string.hard_light),
			ctx.getString(R.string.Difference)};
		
		// Thumbnails are rendered from a mini-scale copy, so building all 13 stays cheap.
		Canvas canvas = Validator.resize(quasatroCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI);
		for(int i = 0; i < names.length; i++) {
			// Each mode gets a fresh clone so that modes set in earlier rounds do not carry over.
			// The clone is released right after its bitmap is exported.
			Canvas tCanvas = canvas.clone();
			for(int j = 0; j < tCanvas.layersCount(); j++)
				tCanvas.layerAtIndex(j).setBlend(BlendMode.values()[i]);			
			FilteringToolbarItem item = new FilteringToolbarItem(names[i], Renderer.exportBitmap(tCanvas));
			data.add(item);		
			tCanvas.forceRelease();
		}
		
		return data;
	}
	
	@Override
	protected int getToolbarSelectedItem() {
		// Linear search for the active layer's mode. If none of the constants match, it falls back
		// to item 0.
		for(int i = 0; i < BlendMode.values().length; i++)
			if(quasatroCanvas.activeLayer().blend() == BlendMode.values()[i])
				return i;
		return 0;
	}
		
	@Override
	protected StateBase applyFunction() {
		// Layers are paired by index, which relies on quasatroCanvas being a resized copy of this
		// canvas with the same layer count and order.
		Canvas aCanvas = QuasatroApplication.get().getCanvas();
		CombinedState actionState = new CombinedState();
		for(int i = 0; i < quasatroCanvas.layersCount(); i++) {				
			ImageLayer wLayer = aCanvas.layerAtIndex(i);
			ImageLayer rLayer = quasatroCanvas.layerAtIndex(i);

			// Alpha, quad and blend mode are recorded before the layer changes, so the combined
			// state holds the values from before apply.
			actionState.append(new AlphaState(wLayer)); // store before value
			actionState.append(new QuadState(wLayer));
			actionState.append(new BlendMaskState(wLayer));
			
			// apply params
			wLayer.setBlend(rLayer.blend());
			wLayer.setAlpha(rLayer.alpha());
			wLayer.applyQuad(rLayer);
		}
		
		return actionState;
	}
	
	@Override
	protected void initCanvases(Canvas canvas) {	
		// CANVAS_SCALE_NONE keeps the working copy at its own size. constCanvas is a second clone
		// that the gestures here never touch.
		quasatroCanvas = Validator.resize(canvas, Validator.CanvasScale.CANVAS_SCALE_NONE);
    	constCanvas = quasatroCanvas.clone();
	}	
	
	@Override
	public void onActiveChanged(int newIndex, int oldIndex) {		
		// Alpha runs from 0 to 1 and the slider from 0 to 100; for example, alpha 0.4 shows as 40.
		setSliderAbsValue(100.0f * quasatroCanvas.activeLayer().alpha());
		quasatroToolbar.setSelectedItem(getToolbarSelectedItem());
	}	
	
	@Override
	public void onPan1Fast(PointF delta, PointF point) {
		// The horizontal drag moves the slider, and the slider value is turned back into alpha;
		// for example, 75 becomes 0.75.
		setSliderValue(delta.x);
		quasatroCanvas.activeLayer().setAlpha(getSliderValue() / 100.0f);
	}
	
	@Override
	public void onToolbarItemSelected(QuasatroToolbarItem itemData, int itemIndex, int previousIndex) {
		// itemIndex uses the same index as the thumbnails and getToolbarSelectedItem.
		quasatroCanvas.activeLayer().setBlend(BlendMode.values()[itemIndex]);
		redraw();
	}	
	
	@Override
	public void onResume() {		
		super.onResume();
		// Resyncs the slider with the active layer's alpha, which may have changed while the
		// fragment was paused.
		setSliderAbsValue(100f * quasatroCanvas.activeLayer().alpha());
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {		
		super.onViewCreated(view, savedInstanceState);				
		popper.initViews(new int[] {R.id.top_toolbar}, new int[] {R.id.quasatro_toolbar});
	}	
	
}
