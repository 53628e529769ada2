/*
 * Draws a centred progress box: a translucent rounded rectangle with a title string, a track line
 * filled up to the current progress, a knob at the end of the fill, and the percentage centred on
 * the knob. Progress is set from outside with setProgress as a fraction and is read on each draw.
 */
package com.velritia.eraser.tool.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;

public class CutProgressDrawer implements QuasatroDrawable {

	private RectF bounds;
	private float boundCorners;
	private float margin;
	
	private float textHeight;
	private float textWidth;
	
	private float numberHeight;
	
	private Paint bkgPaint;
	private Paint textPaint;
	private Paint numberPaint;
	private Paint wLinePaint;
	private Paint bLinePaint;

	private float progress = 0f;

	public CutProgressDrawer(View view) {

		// Uses the view's size at construction time. width and height serve as half-extents, so
		// the box is twice those dimensions.
		float cX = view.getWidth() / 2f;
        float cY = view.getHeight() / 2f;
			
		float width = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.d100);
        float height = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.d24);

        bounds = new RectF(cX-width, cY-height, cX + width, cY+height);
        
		boundCorners = QuasatroApplication.get().getResources().getDimension(R.dimen.d7);
		margin = QuasatroApplication.get().getResources().getDimension(R.dimen.d15);
		float lineWidth = QuasatroApplication.get().getResources().getDimension(R.dimen.d2);
		
		bkgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bkgPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.black_66));
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.white));
		textHeight = QuasatroApplication.get().getResources().getDimension(R.dimen.s10);
		textPaint.setTextSize(textHeight);
		// Measured once so that draw can centre the title without measuring it on every frame.
		textWidth = textPaint.measureText(QuasatroApplication.get().getString(R.string.processing));

        numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numberPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.white));
        numberHeight = QuasatroApplication.get().getResources().getDimension(R.dimen.s8);
		numberPaint.setTextSize(numberHeight);
		
		wLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wLinePaint.setStrokeCap(Paint.Cap.ROUND);
		wLinePaint.setStrokeWidth(lineWidth);
		wLinePaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.white));
		
		bLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bLinePaint.setStrokeCap(Paint.Cap.ROUND);
		bLinePaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.light_gray));
		bLinePaint.setStrokeWidth(lineWidth);

	}

	@Override
	public int draw(Canvas canvas) {
		canvas.drawRoundRect(bounds, boundCorners, boundCorners, bkgPaint);
		canvas.drawText(QuasatroApplication.get().getString(R.string.processing),
				bounds.left + (bounds.width() - textWidth) / 2f,
				bounds.top + margin * 1.3f, textPaint);

		// The track sits one and a half margins plus a text height below the top of the box.
		float baseLine = bounds.top + margin * 1.5f + textHeight; 
		// Maps progress from 0 to 1 onto the track between the two margins, e.g. a width of 200, a
		// margin of 15 and progress 0.5 give left + 15 + 85 = left + 100. Values outside 0 to 1
		// place the knob past the ends of the track.
		float position = bounds.left + margin + progress * (bounds.width() - margin * 2f);
		// Reset to white each frame, because the knob drawn below repaints with this same paint in
		// light gray.
		wLinePaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.white));
		canvas.drawLine(bounds.left + margin, baseLine, bounds.left + bounds.width() - margin, baseLine, bLinePaint);
		canvas.drawLine(bounds.left + margin, baseLine, position, baseLine, wLinePaint);
		wLinePaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.light_gray));
		canvas.drawCircle(position, baseLine, margin / 2f, wLinePaint);
		// Truncates, so a progress of 0.999 shows 99.
		String progressString = "" + (int)(progress * 100);
		canvas.drawText(progressString, position - numberPaint.measureText(progressString) / 2f, baseLine + numberHeight / 3f, numberPaint);
		// Returns 0 as the invalidate delay, because this overlay does not animate on its own.
		return 0;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}
	
	
}
