/*
 * Drives a native line painter. startDraw binds it to an image with a merge flag, brush size and
 * strength, each draw call adds a segment between two points, and result returns the painted
 * Image. The constructor gets the handle from init, and finalization releases it.
 */
package us.quasatro.eagle;

import android.graphics.PointF;

public class LinePainter {
	private long coreHandle;

	public LinePainter() {
		coreHandle = init();
	}

	private native void draw(long handle, PointF point1, PointF point2);

	private native long init();

	private native void release(long handle);

	private native Image result(long handle);

	private native void startDraw(long handle, long image,
			boolean mergeIntoImage, float brushSize, float brushStrength);

	public void draw(PointF point1, PointF point2) {
		draw(coreHandle, point1, point2);
	}

	@Override
	protected void finalize() throws Throwable {
		if (0 != coreHandle) {
			release(coreHandle);
			coreHandle = 0;
		}

		super.finalize();
	}

	public Image result() {
		return result(coreHandle);
	}

	public void startDraw(Image image, boolean mergeIntoImage, float brushSize,
			float brushStrength) {
		startDraw(coreHandle, image.getHandle(), mergeIntoImage, brushSize,
				brushStrength);
	}
}
