/*
 * Draws the editor's canvas or a single layer into the TextureView of MainActivity through a
 * native Window, on a background looper thread. drawCanvas and drawLayer only store the newest
 * request under a lock, each clearing the other kind, and the loop renders whichever is pending
 * when the window is valid. The needed order is construction, initSurface (which starts the
 * renderer), draw calls, then releaseSurface; draw calls before initSurface find no renderer.
 * Surface changes reported by the TextureView are forwarded to the Window.
 */
package com.velritia.eraser.tool.general;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.velritia.eraser.tool.R;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.canvas.Renderer;
import us.quasatro.canvas.Window;
import us.quasatro.eagle.Image;
import us.quasatro.utils.QuasatroLooper;

public class SurfaceHandler {

    public SurfaceHandler(MainActivity parent) {
        canvasView = parent.findViewById(R.id.canvas_view);
        // Non-opaque, so transparent canvas pixels let the views behind show through.
        canvasView.setOpaque(false);
        quasatroWindow = new Window(parent);
    }

    public RectF canvasFrame() {
        return quasatroWindow.canvasFrame();
    }

    public void drawCanvas(Canvas c) {
        asyncRenderer.setRenderCanvas(c);
    }

    public void drawLayer(Layer layer, Image mask, LayerDisplayMode ldm) {
        asyncRenderer.setRenderLayer(layer, mask, ldm);
    }


    /**
     * Keeps one pending request; a new request overwrites an undrawn one, so only the latest is
     * drawn.
     */
    private class AsyncRenderer extends QuasatroLooper {
        public AsyncRenderer() {
        }

        public void setRenderCanvas(Canvas c) {
            synchronized (this) {
                renderLayer = null;
                renderMask = null;
                renderCanvas = c;
                toggle();
            }
        }

        public void setRenderLayer(Layer l, Image m, LayerDisplayMode ldm) {
            synchronized (this) {
                renderCanvas = null;
                renderLayer = l;
                renderMask = m;
                layerDisplayMode = ldm;
                toggle();
            }
        }

        @Override
        protected void inLoop() {
            synchronized (this) {
                if (quasatroWindow.isValid()) {
                    if (renderCanvas != null) {
                        // The canvas is cloned and the request cleared inside the lock, and the
                        // copy is released right after rendering.
                        Canvas c = renderCanvas.clone();
                        renderCanvas = null;
                        Renderer.renderCanvas(c, quasatroWindow);
                        c.forceRelease();
                    } else if (renderLayer != null && renderMask != null) {
                        Renderer.renderLayer(renderLayer, renderMask, quasatroWindow, layerDisplayMode);
                        renderLayer = null;
                        renderMask = null;
                    }
                }
            }
        }

        private Canvas renderCanvas;
        private Layer renderLayer;
        private Image renderMask;
        private LayerDisplayMode layerDisplayMode;
    }

    public void initSurface() {
        // A texture that already exists gets no availability callback, so it is passed to the
        // window at once.
        if (canvasView.getSurfaceTexture() != null)
            quasatroWindow.update(canvasView.getSurfaceTexture());
        canvasView.setSurfaceTextureListener(
                new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        quasatroWindow.update(surface);
                    }
                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        quasatroWindow.update(null);
                        // Returning false leaves releasing the SurfaceTexture to the app instead
                        // of the TextureView; the window gets null first.
                        return false;
                    }
                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                        quasatroWindow.update(surface);
                    }
                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
                });
        asyncRenderer = new AsyncRenderer();
        asyncRenderer.start();
    }

    public boolean isOk() {
        return quasatroWindow.isValid()
                && asyncRenderer != null && asyncRenderer.isAlive();
    }

    /**
     * The listener is removed first, so the window gets no more updates; pending requests are
     * cleared before the thread is interrupted.
     */
    public void releaseSurface() {
        canvasView.setSurfaceTextureListener(null);
        if (asyncRenderer != null) {
            asyncRenderer.setRenderCanvas(null);
            asyncRenderer.interrupt();
        }
    }


    private TextureView canvasView;

    private Window quasatroWindow;

    private AsyncRenderer asyncRenderer;
}
