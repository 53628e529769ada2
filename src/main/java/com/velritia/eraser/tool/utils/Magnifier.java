package com.velritia.eraser.tool.utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.QuasatroConstants;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.canvas.Renderer;
import us.quasatro.canvas.Window;
import us.quasatro.eagle.Image;

/**
 * Class implements rendering of the magnifier window
 */
public class Magnifier extends RelativeLayout {

    /**
     * Minimum time since the last position swap before another swap may start, to stop the view
     * from bouncing back and forth.
     */
    final private long PAUSE_BETWEEN_ANIMATIONS = 80L; // ms
    private long magnifierAnimationStart;
    private TextureView magnifierTextureView;
    private Window magnifierWindow;
    private int positionSign;

    public Magnifier(Context context) {
        super(context, null);
    }

    /**
     * Inflates a layout only for MAGNIFIER_LEFT and MAGNIFIER_RIGHT. Otherwise magnifierWindow stays
     * null, and the draw methods then depend on the view never becoming visible.
     */
    public Magnifier(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Initialize magnifier view: left, right, anything else - none
        int position = PrefWrapper.get("magnifier", QuasatroConstants.MAGNIFIER_LEFT);
        int layoutId = 0;

        if (QuasatroConstants.MAGNIFIER_LEFT == position) {
            layoutId = R.layout.view_magnifier_left;
        } else if (QuasatroConstants.MAGNIFIER_RIGHT == position) {
            layoutId = R.layout.view_magnifier_right;
        }

        if (layoutId != 0) {
            View magnifierView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, this, true);
            magnifierWindow = new Window(null);
            magnifierTextureView = magnifierView.findViewById(R.id.magnifier_surface);
            magnifierTextureView.setOpaque(false);
            magnifierTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    magnifierWindow.update(surface);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    magnifierWindow.update(surface);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning false leaves releasing the SurfaceTexture to the caller instead of
                    // the system.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });

        }
    }

    private void show(PointF position, int brushSize) {
        int positionMode = PrefWrapper.get("magnifier", QuasatroConstants.MAGNIFIER_LEFT);
        // MAGNIFIER_NONE leaves the view hidden; any other mode shows it.
        if (QuasatroConstants.MAGNIFIER_NONE != positionMode) {
            setVisibility(VISIBLE);

            // Show/Hide circle
            View magnifierCircle = findViewById(R.id.magnifier_circle);
            if (PrefWrapper.get("brush_circle", true)) {
                int imageBrushSize = Bridge.dpResourceToPixel(com.velritia.eraser.tool.R.dimen.brush_screen_size);
                // Margins centre a circle of brushSize inside the brush_screen_size area. For
                // example, a 100 px area with a 60 px brush gives 20 px on each side. The value is
                // negative when the brush is larger than the area.
                int borderSize = (imageBrushSize - brushSize) / 2;

                RelativeLayout.LayoutParams params = (LayoutParams) magnifierCircle.getLayoutParams();
                params.setMargins(borderSize, borderSize, borderSize, borderSize);
                magnifierCircle.requestLayout();
            } else {
                magnifierCircle.setVisibility(GONE);
            }

            // switch magnifier position only in case of animation isn't in progress for some time
            if (System.currentTimeMillis() - magnifierAnimationStart > PAUSE_BETWEEN_ANIMATIONS) {

                Rect boundingParentRect = new Rect();
                View parent = (View) getParent();
                parent.getGlobalVisibleRect(boundingParentRect);

                Point surfaceViewPosition = new Point();
                Rect surfaceViewRect = new Rect();
                getGlobalVisibleRect(surfaceViewRect, surfaceViewPosition);

                RectF displayRectF = new RectF(surfaceViewRect);

                // The touch point is relative to the parent, so the parent's screen offset is
                // added before testing it against the magnifier's screen rectangle.
                if (displayRectF.contains((int) position.x + boundingParentRect.left, (int) position.y + boundingParentRect.top)) {
                    magnifierAnimationStart = System.currentTimeMillis();
                    // If the magnifier sits at the top of the parent it moves to the bottom, and
                    // if it sits at the bottom it moves back to the top, so it never covers the
                    // finger.
                    if (boundingParentRect.top == surfaceViewRect.top) {
                        animate().setStartDelay(0).translationY(parent.getHeight() - getHeight()).start();
                    } else if (boundingParentRect.bottom == surfaceViewRect.bottom) {
                        animate().setStartDelay(0).translationY(0).start();
                    }
                }
            }
        }
    }

    /**
     * Draws canvas in magnifier surface
     *
     * @param canvas     - current canvas
     * @param position   - this position on canvas
     * @param brushSize  - brushSize. It required to draw circle. We can not extract brushSize from current canvas
     *                   because some tools can have another brush size of canvas, but uses it brush
     */
    public void drawCanvas(Canvas canvas, PointF position, int brushSize) {
        show(position, brushSize);
        if (getVisibility() == VISIBLE && magnifierWindow.isValid() && position != null) {
            // Works on a clone so moving the view does not change the real canvas. The clone is
            // released natively afterwards.
            Canvas copyCanvas = canvas.clone();
            int radius = Math.min(getWidth(), getHeight()) / 2;
            // Shifts the canvas so the touched point lands in the centre of the magnifier. For
            // example, a 200 px wide view has radius 100, and touch (50,80) moves by (50,20).
            PointF moveTo = new PointF(-position.x + radius, -position.y + radius);
            // -1 addresses the whole canvas
            copyCanvas.move(-1, moveTo);
            Renderer.renderCanvas(copyCanvas, magnifierWindow);
            copyCanvas.forceRelease();
        }
    }

    /**
     * Draws layer in magnifier surface
     *
     * @param canvas     - current canvas whose layer is rendered
     * @param image      - current image
     * @param mode       - this mode for rendering
     * @param position   - this position on layer
     * @param brushSize  - brushSize. It required to draw circle
     */
    public void drawLayer(Canvas canvas, Image image, LayerDisplayMode mode, PointF position, int brushSize) {
        show(position, brushSize);
        if (getVisibility() == VISIBLE && magnifierWindow.isValid() && position != null) {
            Canvas copyCanvas = canvas.clone();
            int radius = Math.min(getWidth(), getHeight()) / 2;
            PointF moveTo = new PointF(-position.x + radius, -position.y + radius);
            // As in drawCanvas, the clone is released natively afterwards.
            copyCanvas.move(-1, moveTo);
            Renderer.renderLayer(copyCanvas.layer(), image, magnifierWindow, mode);
            copyCanvas.forceRelease();
        }
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }
}
