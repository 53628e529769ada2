/*
 * Piece drawn onto a canvas; draw returns a redraw delay in milliseconds, 0 for none.
 */
package com.velritia.eraser.tool.overlays;

import android.graphics.Canvas;

public interface QuasatroDrawable {
    public int draw(Canvas canvas);
}
