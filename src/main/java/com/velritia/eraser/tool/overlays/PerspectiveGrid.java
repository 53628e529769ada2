/*
 * Draws a grid of thin white lines over a rectangle, splitting it into LINE_COUNT equal columns
 * and rows; the rectangle's edges are read on every draw, so changes to it show on the next draw.
 */
package com.velritia.eraser.tool.overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velritia.eraser.tool.utils.Bridge;

public class PerspectiveGrid implements QuasatroDrawable {

    private final int LINE_COUNT = 11;
    private RectF layerRect;
    private Paint gridPaint;




    public PerspectiveGrid(RectF layerRect) {
        this.layerRect = layerRect;
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(Bridge.dpToPixel(1.0f));

    }


    @Override
    public int draw(Canvas canvas) {
        float right = layerRect.right;
        float left = layerRect.left;
        float bottom = layerRect.bottom;
        float top = layerRect.top;
        float dx = (right - left)/LINE_COUNT;
        // Draws only the LINE_COUNT - 1 interior lines; the 2-pixel margin keeps float drift from
        // adding one on the right edge. Example: left 0, right 110 gives dx 10 and lines at 10
        // through 100.
        for (float x = left + dx; x<right-2; x+=dx){
            canvas.drawLine(x, top, x, bottom, gridPaint);
        }

        float dy = (bottom - top)/LINE_COUNT;
        for (float y = top + dy; y<bottom-2; y+=dy){
            canvas.drawLine(right, y, left, y, gridPaint);
        }

        // Zero asks the hosting overlay for no timed redraw.
        return 0;
    }

}
