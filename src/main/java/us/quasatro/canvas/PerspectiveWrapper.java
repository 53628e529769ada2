/*
 * Exposes one static native transform that takes two canvas handles and five int rotation and
 * scale amounts.
 */
package us.quasatro.canvas;

public class PerspectiveWrapper {
	public static native void complexTransform(
			long constCanvasHandle,
			long workCanvasHandle,
			int rotVertical, int rotHorizontal,
			int rot2D,
	 int scaleHorizontal, int scaleVertical);
}
