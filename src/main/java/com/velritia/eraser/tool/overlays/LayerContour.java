/*
 * Draws marching-ants outlines around any number of closed polygons. addContour turns point lists
 * into closed paths. Each draw strokes every path in translucent white, then in black dashes whose
 * phase advances with elapsed time.
 */
package com.velritia.eraser.tool.overlays;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.util.ArrayList;

public class LayerContour implements QuasatroDrawable {

	private ArrayList<Path> contours;
	private Paint dashPaintWhite, dashPaintBlack;
	protected final float CUT_DASH_UPDATE_PERIOD = 24f; //ms
	private float paintStep;
	private float paintPhase;
	private long lastInvalidateTime;

	public LayerContour() {
		paintStep = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.cut_dash_step);
		paintPhase = 0;
		int lineWidth = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.cut_dash_width);
		dashPaintWhite = new Paint();
		dashPaintWhite.setStrokeWidth(lineWidth);
		dashPaintWhite.setColor(0xFFFFFFFF);
		dashPaintWhite.setStyle(Paint.Style.STROKE);
		dashPaintWhite.setAlpha(229);
    
    // Copies the stroke settings; setColor replaces the 229 alpha, so the black dashes are opaque.
    dashPaintBlack = new Paint(dashPaintWhite);
    dashPaintBlack.setColor(0xFF000000);
		contours = new ArrayList<>();
	}

	public void addContour(ArrayList<PointF> points) {
		// Null or empty lists are ignored; a single point yields a path with no segments.
		if (points == null || points.size() <= 0) {
			return;
		}
		Path contour = new Path();
		contour.moveTo(points.get(0).x, points.get(0).y);
		for (int i = 1; i < points.size(); i++) {
			contour.lineTo(points.get(i).x, points.get(i).y);
		}
		contour.close();
		contours.add(contour);
	}

	@Override
	public int draw(Canvas canvas) {
		
		long currentTime = System.currentTimeMillis();
		if (0 == lastInvalidateTime) {
			lastInvalidateTime = currentTime;
		}
			
		// The phase moves by one unit per 24 ms elapsed; the first draw sees zero elapsed time
		// because lastInvalidateTime starts at 0.
		paintPhase += (currentTime - lastInvalidateTime) / CUT_DASH_UPDATE_PERIOD;
		
		// Reset before the float grows large enough to lose precision.
		if (paintPhase > Float.MAX_VALUE / 2f) {
			paintPhase = 0;
		}
		
		lastInvalidateTime = System.currentTimeMillis();
		
		dashPaintBlack.setPathEffect(new DashPathEffect(new float[]{paintStep, paintStep}, paintPhase));
		for (Path contour : contours) {
			canvas.drawPath(contour, dashPaintWhite);
			canvas.drawPath(contour, dashPaintBlack);
		}
		// Always asks to be redrawn after 24 ms, which keeps the dashes moving.
		return (int)CUT_DASH_UPDATE_PERIOD;
	}
}
