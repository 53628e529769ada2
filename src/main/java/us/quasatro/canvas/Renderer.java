/*
 * Static bridge from Java canvas objects to native rendering and export calls. Each public method
 * unwraps the handle of its Canvas, Layer, Image or Window argument with getHandle() and passes
 * the raw long to the private native method of the same name, returning that method's result
 * unchanged. No state is kept here.
 */
package us.quasatro.canvas;

import android.graphics.Bitmap;
import android.graphics.PointF;

import us.quasatro.eagle.Image;

public class Renderer {
	private static native Image exportMask(long canvasHandle);

	private static native Bitmap exportBitmap(long canvasHandle);

	private static native Image exportImage(long canvasHandle);

	private static native int layerAtPoint(long canvasHandle, PointF screenPoint);

	private static native int mergeLayers(long canvasHandle, int index1, int index2);

	private static native void renderCanvas(long canvas, long window);

	private static native void renderLayer(long layer, long texture, long window,
			int mode);

	public static Bitmap exportBitmap(Canvas canvas) {
		return exportBitmap(canvas.getHandle());
	}

	public static Image exportImage(Canvas canvas) {
		return exportImage(canvas.getHandle());
	}

	public static Image exportMask(Canvas canvas) {
		return exportMask(canvas.getHandle());
	}

	public static int layerAtPoint(Canvas canvas, PointF pointerCoords) {
		return layerAtPoint(canvas.getHandle(), pointerCoords);
	}

	/**
	 * The two indices go to native code as given, with no range check on the Java side, and the
	 * native int result is returned as is.
	 */
	public static int mergeLayers(Canvas canvas, int displayLayerIndex,
			int topLayerIndex) {
		return mergeLayers(canvas.getHandle(), displayLayerIndex, topLayerIndex);
	}

	/**
	 * A Window gets a nonzero handle only after update() has received a non-null texture; before
	 * that getHandle() passes 0.
	 */
	public static void renderCanvas(Canvas canvas, Window window) {
		renderCanvas(canvas.getHandle(), window.getHandle());
	}

	/**
	 * The display mode enum is reduced to its integer with getValue() before the native call.
	 */
	public static void renderLayer(Layer layer, Image texture, Window window,
			LayerDisplayMode mode) {
		renderLayer(layer.getHandle(), texture.getHandle(), window.getHandle(),
				mode.getValue());
	}
}
