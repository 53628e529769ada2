/*
 * Paints black over everything outside a rectangle, leaving only that rectangle visible on a
 * canvas of the given size.
 */
package com.velritia.eraser.tool.overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class ScissorDrawer implements QuasatroDrawable {

    private RectF rect;
    private Paint overlayPaint;
    private int canvasWidth, canvasHeight;

    public ScissorDrawer(RectF rect, int canvasWidth, int canvasHeight) {
        this.rect = rect;
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(Color.BLACK);
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }


    /**
     * Four rectangles cover the outside; the side strips span the full height, so corners get
     * painted twice. Example: canvas 100x200 and rect (20,30,80,150) give top band y 0 to 30,
     * bottom 150 to 200, left x 0 to 20, right 80 to 100. Returns 0 so no timed redraw is
     * requested.
     */
    @Override
    public int draw(Canvas canvas) {
        //Top rectangle
        canvas.drawRect(
                0,
                0,
                canvasWidth,
                rect.top,
                overlayPaint
        );

        //Bottom rectangle
        canvas.drawRect(
                0,
                rect.bottom,
                canvasWidth,
                canvasHeight,
                overlayPaint
        );

        //Left side rectangle
        canvas.drawRect(
                0,
                0,
                rect.left,
                canvasHeight,
                overlayPaint
        );

        //Right side rectangle
        canvas.drawRect(
                rect.right,
                0,
                canvasWidth,
                canvasHeight,
                overlayPaint
        );


        return 0;
    }

}
