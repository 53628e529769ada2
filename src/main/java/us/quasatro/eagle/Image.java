/*
 * Wraps a native image handle. Instances come from the static native factories and crop rather
 * than from a public constructor. Width and height are read from native code through the handle.
 * forceRelease() or finalization releases the handle, whichever comes first. Both zero coreHandle,
 * so the later one does nothing.
 */
package us.quasatro.eagle;

import android.graphics.Bitmap;
import android.graphics.PointF;

// basic c++ Image wrapper
public class Image {
	public static native Image create(int width, int height, int pixelFormat,
			Color defaultColor);

	public static native Image createFromBitmap(Bitmap bitmap);

	public static native Image createTextImage(Bitmap shadowedBitmap,
			Bitmap plainBitmap, float red, float green,
			float blue, boolean shadowDrawn);

	public static native Image createTransparent(int width, int height);

	private static native Image crop(long imageHandle, PointF minimumPoint,
			PointF maximumPoint, PointF anchorPoint);

	public static Image crop(Image image, PointF minimumPoint,
			PointF maximumPoint, PointF anchorPoint) {
		return crop(image.getHandle(), minimumPoint, maximumPoint, anchorPoint);
	}

	private long coreHandle;

	private Image(long handle) {
		this.coreHandle = handle;
	}

	private native int height(long handle);

	private native void release(long handle);

	private native int width(long handle);

	@Override
	protected void finalize() throws Throwable {
		if (0 != coreHandle) {
			release(coreHandle);
			coreHandle = 0;
		}
		super.finalize();
	}

	/**
	 * Lets callers free native memory at once instead of waiting for finalization. Afterwards this
	 * object forwards a zero handle.
	 */
	public void forceRelease() {
		if (0 != coreHandle) {
			release(coreHandle);
			coreHandle = 0;
		}
	}

	public long getHandle() {
		return coreHandle;
	}

	public int height() {
		return height(coreHandle);
	}

	public int width() {
		return width(coreHandle);
	}
}
