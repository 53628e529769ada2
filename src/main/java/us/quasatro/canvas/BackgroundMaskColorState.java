/*
 * Wraps a native state object built from a Canvas handle and a Color, which goes to native code as
 * an object; finalize releases the handle.
 */
package us.quasatro.canvas;

import us.quasatro.eagle.Color;

public class BackgroundMaskColorState extends StateBase {
	public BackgroundMaskColorState(Canvas targetCanvas, Color color) {
		super();
		this.coreHandle = init(targetCanvas.getHandle(), color);
	}
	private native long init(long canvasHandle, Color color);
	private native void release(long coreHandle);

	protected void finalize() throws Throwable
	{
		release(coreHandle);
		super.finalize();
	}
}
