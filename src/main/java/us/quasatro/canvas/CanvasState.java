/*
 * Wraps a native state object made from a Canvas handle and a Layer handle; the object keeps the
 * handle and releases it in finalize.
 */
package us.quasatro.canvas;

public class CanvasState extends StateBase {
	public CanvasState(Canvas targetCanvas, Layer targetLayer) {
		super();
		this.coreHandle = init(targetCanvas.getHandle(), targetLayer.getHandle());
	}
	private native long init(long canvasHandle, long layerHandle);
	private native void release(long coreHandle);

	protected void finalize() throws Throwable
	{
		release(coreHandle);
		super.finalize();
	}
}
