/*
 * Wraps a native state object built from a Layer's handle; StateBase keeps that handle, and
 * finalize passes it to the native release.
 */
package us.quasatro.canvas;

public class AlphaMaskState extends StateBase {
	public AlphaMaskState(Layer targetLayer) {
		super();
		this.coreHandle = init(targetLayer.getHandle());
	}
	private native long init(long layerHandle);
	private native void release(long coreHandle);

	protected void finalize() throws Throwable
	{
		release(coreHandle);
		super.finalize();
	}
}
