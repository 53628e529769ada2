/*
 * Wraps a native state object built from a Canvas handle paired with one Layer handle; finalize
 * gives that handle back to the native release.
 */
package us.quasatro.canvas;

public class CanvasLayerState extends StateBase {
	public CanvasLayerState(Canvas targetCanvas, Layer targetLayer) {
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
