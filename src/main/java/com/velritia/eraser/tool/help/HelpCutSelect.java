/*
 * Plays a scripted tutorial for the cut tool: a simulated finger outlines part of a bitmap, draws
 * two short strokes up from its bottom edge, then taps the top toolbar. Once the window is
 * updated, initEventList polls until the toolbar, help circle and canvas view exist, then init
 * fills eventList with touch steps and starts imitateUserInteraction. The down and pan listeners,
 * registered in onViewCreated, paint each step as a line segment into cutMask through linePainter,
 * and redraw overlays that mask on the canvas layer. resetHelp replaces the mask and painter so a
 * replay starts blank.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.HelpEventItem;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.toolbars.QuasatroToolbar;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;
import com.velritia.eraser.tool.utils.Bridge;
import com.velritia.eraser.tool.utils.PrefWrapper;

import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.EaglePixelFormat;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.canvas.Renderer;
import us.quasatro.eagle.Color;
import us.quasatro.eagle.Image;
import us.quasatro.eagle.LinePainter;

public class HelpCutSelect extends HelpBaseFragment implements HelpBaseFragment.OnPanListener, HelpBaseFragment.OnDownListener, HelpBaseFragment.OnUpListener
{
	/**
	 * Help circle size in screen pixels; a quarter or half of it, using integer division, becomes
	 * each event's offset, and down derives the stroke width from it.
	 */
	private int rad;
	/**
	 * Paints strokes into cutMask, starting at down and extending on each pan; resetHelp replaces
	 * it.
	 */
	private LinePainter linePainter;
	/**
	 * Transparent RGBA mask the size of the layer image; pan swaps in the painter's result after
	 * every segment.
	 */
	private Image cutMask;
	/**
	 * Last touch point in raw coordinates, set by down and advanced by pan, so a pan must follow a
	 * down.
	 */
	private PointF prevPoint;
	/**
	 * Outline path as fractions of the image: x is scaled by width and shifted by the left edge, y
	 * is scaled by height. With left 20, width 500 and height 600, the point (0.5, 0.44) maps to
	 * (270, 264). x stays between 0 and about 0.98 and y between about 0.44 and just over 1.0, so
	 * the path starts at the bottom-left corner, rises over the figure and closes along the bottom
	 * edge.
	 */
	private PointF[] moveCoordinates = {new PointF(0.0f, 1.0f), new PointF(0.0f, 0.9848024f), new PointF(0.0f, 0.96960485f),
			new PointF(0.0f, 0.9544073f), new PointF(0.0f, 0.9392097f), new PointF(0.0f, 0.9240122f), new PointF(0.0f, 0.9088146f),
			new PointF(0.0f, 0.89361703f), new PointF(0.0f, 0.87841946f), new PointF(0.0f, 0.8690286f), new PointF(0.0020826943f, 0.87259614f),
			new PointF(0.02032576f, 0.8724335f), new PointF(0.037666693f, 0.8720048f), new PointF(0.0541055f, 0.87131f), new PointF(0.06964218f, 0.8703491f),
			new PointF(0.08427672f, 0.86912215f), new PointF(0.09800914f, 0.8676291f), new PointF(0.11083943f, 0.86586994f), new PointF(0.12276758f, 0.8638447f),
			new PointF(0.1337936f, 0.8615534f), new PointF(0.14391752f, 0.8589959f), new PointF(0.15313928f, 0.8561724f), new PointF(0.16145892f, 0.8530828f),
			new PointF(0.16887642f, 0.8497271f), new PointF(0.17634405f, 0.84334975f), new PointF(0.18683967f, 0.82797265f), new PointF(0.19741045f, 0.8138196f),
			new PointF(0.20805642f, 0.8008905f), new PointF(0.21877757f, 0.78918546f), new PointF(0.22957388f, 0.77870446f), new PointF(0.24044538f, 0.76944745f),
			new PointF(0.25139204f, 0.7614144f), new PointF(0.2624139f, 0.7546055f), new PointF(0.27351093f, 0.7490205f), new PointF(0.28468314f, 0.7446596f),
			new PointF(0.29593053f, 0.74152267f), new PointF(0.3072531f, 0.7396098f), new PointF(0.3186508f, 0.73892087f), new PointF(0.32637462f, 0.72598785f),
			new PointF(0.32762757f, 0.688336f), new PointF(0.33038408f, 0.6533983f), new PointF(0.33464414f, 0.62117463f), new PointF(0.34040773f, 0.59166515f),
			new PointF(0.3476749f, 0.56486976f), new PointF(0.3564456f, 0.54078853f), new PointF(0.36671984f, 0.51942146f), new PointF(0.37849766f, 0.5007685f),
			new PointF(0.391779f, 0.4848296f), new PointF(0.4065639f, 0.47160488f), new PointF(0.42285237f, 0.4610943f), new PointF(0.44064435f, 0.45329782f),
			new PointF(0.4599399f, 0.44821548f), new PointF(0.485465f, 0.44461736f), new PointF(0.51563203f, 0.4428109f), new PointF(0.5434686f, 0.44457003f),
			new PointF(0.5689746f, 0.44989482f), new PointF(0.59215015f, 0.4587852f), new PointF(0.6129952f, 0.47124124f), new PointF(0.6315097f, 0.48726287f),
			new PointF(0.64769375f, 0.5068501f), new PointF(0.6615473f, 0.530003f), new PointF(0.6730703f, 0.5567215f), new PointF(0.6822629f, 0.5870056f),
			new PointF(0.6891249f, 0.62085533f), new PointF(0.69365644f, 0.65827066f), new PointF(0.69585747f, 0.69925165f), new PointF(0.70814157f, 0.71835536f),
			new PointF(0.7291954f, 0.7186835f), new PointF(0.7494223f, 0.72002286f), new PointF(0.7688223f, 0.7223733f), new PointF(0.7873953f, 0.72573495f),
			new PointF(0.8051414f, 0.73010767f), new PointF(0.82206047f, 0.7354916f), new PointF(0.83815265f, 0.7418866f), new PointF(0.8534178f, 0.74929285f),
			new PointF(0.8678561f, 0.75771016f), new PointF(0.8814674f, 0.76713866f), new PointF(0.8942517f, 0.7775783f), new PointF(0.9062091f, 0.7890291f),
			new PointF(0.91733956f, 0.801491f), new PointF(0.926301f, 0.80584604f), new PointF(0.9339524f, 0.8057219f), new PointF(0.94100237f, 0.80549127f),
			new PointF(0.97887325f, 0.8448011f), new PointF(0.97887325f, 0.869518f), new PointF(0.97887325f, 0.8921062f), new PointF(0.97887325f, 0.9125656f),
			new PointF(0.97887325f, 0.93089634f), new PointF(0.97887325f, 0.9470983f), new PointF(0.97887325f, 0.96117157f), new PointF(0.97887325f, 0.9731161f),
			new PointF(0.97887325f, 0.9829319f), new PointF(0.97887325f, 0.99061894f), new PointF(0.97887325f, 0.9961773f), new PointF(0.97887325f, 0.9996069f),
			new PointF(0.97887325f, 1.0009078f), new PointF(0.8575869f, 1.000921f), new PointF(0.81592023f, 1.000921f), new PointF(0.7742536f, 1.000921f),
			new PointF(0.73072493f, 1.000921f), new PointF(0.6890583f, 1.000921f), new PointF(0.6473916f, 1.000921f), new PointF(0.60572493f, 1.000921f),
			new PointF(0.56401193f, 1.000921f), new PointF(0.5223916f, 1.000921f), new PointF(0.5074479f, 1.000921f), new PointF(0.4110328f, 1.000921f),
			new PointF(0.32476664f, 1.000921f), new PointF(0.24864946f, 1.000921f), new PointF(0.18268123f, 1.000921f), new PointF(0.12686197f, 1.000921f),
			new PointF(0.08119166f, 1.000921f), new PointF(0.04567031f, 1.000921f), new PointF(0.020297915f, 1.000921f)};

	/**
	 * Builds the scripted event sequence that demonstrates the selection.
	 */
	private void init()
	{

		// Get image dimensions
		RectF imageRect = helpCanvas.layer().boundingRect();
		// Every canvas-targeted position below derives from these three layer bounds.
		final float width = imageRect.width();
		final float height = imageRect.height();
		final float left = imageRect.left;

		// Center over the canvas view
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null,
			canvasView.getWidth() / 2, 
			canvasView.getHeight() / 2 + topToolbar.getHeight(),
			1000,
			new PointF(-rad / 4, -rad / 4),
			false));

		// Move to start point
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null,
				left+ width * moveCoordinates[0].x,
				height * moveCoordinates[0].y + topToolbar.getHeight(),
				500,
				new PointF(-rad / 4, -rad / 4),
				true));
		
		// Press
		eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null,
				left+ width * moveCoordinates[0].x,
				height * moveCoordinates[0].y,
				10,
				new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()),
				false));
		
		// Draw the vector
		for (int i = 0; i < moveCoordinates.length; i++)
		{
			// One move per path point, including the first, which repeats the press position; here
			// the toolbar height goes into the offset, while the move-to step above added it to y.
			eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null,
				left+ width * moveCoordinates[i].x,
				height * moveCoordinates[i].y,
				10,
				new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()),
				false));
		}
		
		
		// Release
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null,
				left+ width * moveCoordinates[moveCoordinates.length - 1].x,
				height * moveCoordinates[moveCoordinates.length - 1].y,
				1000,
				new PointF(-rad / 2, -rad / 2 + topToolbar.getHeight()),
				false));

		// Second stroke starts on the bottom edge at 166/500 of the width, so x = left + 166 for
		// width 500.
		float offset = 166.0f * width / 500.0f;
		float offY = 5.0f;
		
		
		
		// Like the move-to step before the outline, this positioning step passes true; the press
		// and move steps pass false.
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null,
				left + offset,
				height,
				100,
				new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()),
				true));
		
		eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null,
				left + offset,
				height,
				1,
				new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()),
				false));
		
		// Each step moves 0.5 px right and 5 px up until x passes 173/500 of the width. For width
		// 500 that gives 15 moves, x from 166 to 173 and a rise from 5 to 75, leaving offset 173.5
		// and offY 80.
		while(offset <= 173.0f * width / 500.0f){
			eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null,
					left + offset,
					height - offY,
					30,
					new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()),
					false));
			offset += .5;
			offY += 5;			
		}
		
		// Release 5 px left of the final offset and one step above the last move; in the width-500
		// case at (left + 168.5, height - 80).
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null,
				left + offset - 5,
				height - offY,
				1000,
				new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()),
				false));
		
		// Third stroke starts on the bottom edge at 3.1/3.7 of the width, about 84%.
		offset = width * 3.1f / 3.7f;
		offY = 5;
		
		
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null,
				left + offset,
				height,
				100,
				new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()),
				true));
		
		
		eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null,
				left + offset,
				height,
				1,
				new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()),
				false));
		
		// Runs while the rise stays under 15% of the height, drifting left half a pixel per pixel
		// climbed. For height 600 the limit is 90, giving 17 moves with offY from 5 to 85; the
		// release then lands at (left + offset - 45, height - 95).
		while(offY < height-(height*.85)){
			eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null,
					left + offset - offY / 2,
					height - offY,
					30,
					new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()),
					false));
			offY += 5;			
		}
		
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null,
				left + offset - offY / 2,
				height - offY - 5,
				1000,
				new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()),
				false));

		// Demo next
		eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, topToolbar,
				topToolbar.getWidth() - Bridge.dpToPixel(30),
				topToolbar.getHeight() / 2,
				50,
				new PointF(0f, 0f),
				false));
		// Release at the same point 30dp inside the toolbar's right edge, with coordinates
		// relative to the toolbar.
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, topToolbar,
				topToolbar.getWidth() - Bridge.dpToPixel(30),
				topToolbar.getHeight() / 2,
				1000,
				new PointF(0f, 0f),
				false));
		
		// A second identical up event follows the first at the same toolbar point.
		eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, topToolbar,
				topToolbar.getWidth() - Bridge.dpToPixel(30),
				topToolbar.getHeight() / 2,
				1000,
				new PointF(0f, 0f),
				false));

		// Playback starts from the first event of the freshly built list.
		activeEvent = 0;
		imitateUserInteraction(true);
	}

	@Override
	public void down(PointF movePoint, boolean changeActive)
	{
		 
		// Stroke width is a quarter of rad divided by the layer scale; with rad 200 and scale 0.5
		// that is 200 / (0.5 * 4) = 100. Passing cutMask means drawing continues on whatever the
		// mask already holds.
		linePainter.startDraw(cutMask, false, rad / (helpCanvas.layer().scale() * 4.0f), 0.0f);
		prevPoint = movePoint;
	}
	
	@Override
	public void initEventList()
	{
			// Waits 10 ms and tries again until the toolbar has children and the views and context
			// exist. init() reads view sizes, so running it earlier would place events from zero
			// dimensions. There is no retry limit, so the polling goes on for as long as those
			// conditions stay false while the fragment is attached.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
	        		// The list is cleared first so a repeated run does not append a second copy of
	        		// the script, and the brush-size preference is reset to 30 before the events
	        		// are built.
	        		if(quasatroToolbar != null && quasatroToolbar.getChildCount() > 0 && helpCircle != null && canvasView != null && getContext() != null) {
	        			eventList.clear();
	        			PrefWrapper.set("key_cut_brush_size_help", 30);
	        			init();
	        		} else if (getContext() != null) {
	        			// Retries only while a context exists; once it is null, polling stops
	        			// without building events.
	        			initEventList();
	        		}
				}
			}, 10);
		
	}
	

	@Override
	protected Canvas initHelpCanvas()
	{
		Canvas canvas = new Canvas();
		canvas.setLayer(new Layer());
		// The sample bitmap becomes the only layer's image, and cutMask later takes its width and
		// height.
		canvas.setLayerImage(-1, Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.girl_resized)));
		return canvas;
	}

	@Override
	protected int initQuasatroToolbar(List<QuasatroToolbarItem> toolbar)
	{
		toolbar.add(new RegularToolbarItem(R.mipmap.ic_brush, getString(R.string.Brush)));
		toolbar.add(new RegularToolbarItem(R.mipmap.ic_fill, getString(R.string.Fill)));
		toolbar.add(new RegularToolbarItem(R.mipmap.ic_erase, getString(R.string.Erase)));
		// Only the preview item is toggleable; the scripted taps target topToolbar, not these
		// items.
		toolbar.add(new RegularToolbarItem(R.mipmap.ic_preview, getString(R.string.Preview),QuasatroToolbar.MODE_TOGGLEABLE,0));
		return 0;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		// The steps below use helpCanvas and helpCircle, so they run after the base setup.
		super.onViewCreated(view, savedInstanceState);

		initPanListener(this);
		initDownListener(this);
		initUpListener(this);

		
		setHelpText(view, getResources().getString(R.string.draw_a_line_around_the_image_you_want_to_cut_for_automatic_edits_to_work_you_must_fill_in_all_the_ga),
				getResources().getString(R.string.smart_selection));

		// 55dp converted to pixels plus the minimum cut brush dimension.
		rad = (int) Bridge.dpToPixel(55F) + QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.cut_brush_min_size);
		// Sized to the layer image rather than the view, and fully transparent, so nothing shows
		// until a stroke is painted.
		cutMask = Image.create(helpCanvas.layer().image().width(), helpCanvas.layer().image().height(), EaglePixelFormat.RGBA8.getValue(), new Color(0f, 0f, 0f, 0f));
		linePainter = new LinePainter();
		helpCircle.setLayoutParams(new RelativeLayout.LayoutParams(rad, rad));
		
		SeekBar seekbar = view.findViewById(R.id.brush_size);
		LinearLayout brushWrapper = view.findViewById(R.id.brush_wrapper);
		brushWrapper.setVisibility(View.VISIBLE);
		// The bar's range is the maximum brush dimension and it starts at half; nothing here links
		// it to rad or the stroke width.
		seekbar.setMax(QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.cut_brush_max_size));
		seekbar.setProgress(seekbar.getMax() / 2);
	}

	@Override
	public void onWindowUpdated(RectF windowRect)
	{
		super.onWindowUpdated(windowRect);

		// The script is built only when none exists, so later window updates do not restart a demo
		// already in progress.
		if ((eventList == null) || eventList.isEmpty())
			initEventList();
	}

	@Override
	public void pan(PointF movePoint)
	{
		// The raw points are converted with pointLocation on each call, and prevPoint keeps the
		// raw end point so the next segment starts where this one ended.
		PointF startPoint = helpCanvas.layer().pointLocation(prevPoint);
	    PointF endPoint = helpCanvas.layer().pointLocation(movePoint);
	    prevPoint = movePoint;
	    linePainter.draw(startPoint, endPoint);
	    cutMask = linePainter.result();
	    redraw();
	}
	
	/**
	 * Nothing is done on release; the stroke stays in cutMask until resetHelp.
	 */
	@Override
	public void up(PointF movePoint, boolean changeActive)
	{
	}
	
	@Override
	protected void redraw()
	{
		super.redraw();
		// The overlay is drawn after the base redraw and is skipped while the mask or canvas is
		// missing or the window is invalid.
		if (cutMask != null && helpCanvas != null && helpWindow.isValid())
			Renderer.renderLayer(helpCanvas.layer(), cutMask, helpWindow, LayerDisplayMode.standard);
	}

	@Override
	public void resetHelp()
	{
		super.resetHelp();
		// A fresh transparent mask and painter let a replay start from the unmarked image, and the
		// brush preference returns to 30 as in initEventList.
		cutMask = Image.create(helpCanvas.layer().image().width(), helpCanvas.layer().image().height(), EaglePixelFormat.RGBA8.getValue(), new Color(0f, 0f, 0f, 0f));
		linePainter = new LinePainter();
		PrefWrapper.set("key_cut_brush_size_help", 30);
		redraw();
	}
	
	@Override
	protected void setTitle() {
		toolbarTitle.setText(getResources().getString(R.string.Cut));
		applyNextTitle.setText(getResources().getString(R.string.Next));
	}
}
