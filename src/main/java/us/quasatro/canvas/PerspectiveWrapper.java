package us.quasatro.canvas;

/**
 * Static entry point into the native perspective transform; it takes raw handles, so the caller
 * keeps those objects alive.
 */
public class PerspectiveWrapper {
	public static native void complexTransform(
			long layerHandle,
			long transformedMaskImageHandle,
			int averageWidth, int averageHeight,
			int grayscaleThreshold,
	 int highQuality);
}
