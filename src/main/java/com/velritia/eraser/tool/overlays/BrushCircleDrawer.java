/*
 * Draws a brush preview: a dark rounded square of fixed size centred in the owner view, with a
 * circle of the current brush radius on top. The centre is read from the owner's size only at
 * construction, so an owner not yet laid out gives width and height 0 and a centre at the top-left
 * corner. Paints are built only by setRadius or setStrength, so draw paints nothing until one of
 * them runs. In GRADIENT mode the circle is filled with a radial gradient whose middle stop
 * follows the strength; NORMAL mode uses a plain pink fill.
 */
package com.velritia.eraser.tool.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.utils.Bridge;

public class BrushCircleDrawer implements QuasatroDrawable {
    public static final int GRADIENT = 1;
    public static final int NORMAL = 0;
    private float centerX;
    private float centerY;
    /**
     * Converted to pixels once, when the drawer is created.
     */
    private float cornerRadius = Bridge.dpResourceToPixel(R.dimen.d8);
    private Paint bkgPaint;
    private Paint paint;
    private float radius;
    private float strength;
    private int mode;

    public BrushCircleDrawer(View owner) {
        centerX = owner.getWidth() / 2.0f;
        centerY = owner.getHeight() / 2.0f;
        mode = NORMAL;
    }

    public BrushCircleDrawer(View owner, int mode) {
        centerX = owner.getWidth() / 2.0f;
        centerY = owner.getHeight() / 2.0f;
        this.mode = mode;
    }

    /**
     * Rebuilds both paints from the current radius, strength and mode on every call. In GRADIENT
     * mode the radius must be positive by then, since RadialGradient rejects a radius of zero or
     * less.
     */
    private void initPaint() {
        bkgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bkgPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.black_66));

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.pink));
        if (mode == GRADIENT) {
            int innerSecondColor;
            float strength = this.strength;

            // A negative strength picks the pale mask colour; the stored value keeps its sign, so a
            // later setRadius call rebuilds with the same colour.
            if (strength < 0) {
                strength = Math.abs(strength);
                innerSecondColor = ContextCompat.getColor(QuasatroApplication.get(), R.color.pale_pink_mask);
            }
            else {
                innerSecondColor = ContextCompat.getColor(QuasatroApplication.get(), R.color.pink);
            }
            // the middle stop depends on the strength
            float[] stops = new float[]{0.f, strength / QuasatroConstants.BRUSH_STRENGTH_MAX, 1.f};
            int[] colors =
                    new int[]{ContextCompat.getColor(QuasatroApplication.get(), R.color.pink),
                            innerSecondColor,
                            ContextCompat.getColor(QuasatroApplication.get(), android.R.color.transparent)};
            // Centred on the same point and radius as the drawn circle, so the transparent stop
            // lands exactly on its rim.
            Shader s = new RadialGradient(centerX, centerY, radius, colors, stops,
                                          Shader.TileMode.CLAMP);
            paint.setDither(true);
            paint.setAntiAlias(true);
            paint.setShader(s);
        }
    }

    @Override
    public int draw(Canvas canvas) {
        if (paint != null) {
            // The backing square has this fixed side, whatever the brush radius.
            float unscaled = Bridge.dpResourceToPixel(R.dimen.brush_drawer_size);
            canvas.drawRoundRect(new RectF(centerX - unscaled / 2.f, centerY - unscaled / 2.f,
                                           centerX + unscaled / 2.f, centerY + unscaled / 2.f),
                                 cornerRadius, cornerRadius, bkgPaint);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
        // Zero asks the overlay for no timed redraw.
        return 0;
    }

    public void setRadius(float r) {
        radius = r;
        initPaint();
    }

    public void setStrength(float strength) {
        this.strength = strength;
        initPaint();
    }
}
