/*
 * Wraps a native state object built from a Layer's handle; finalize hands that handle to the
 * native release.
 */
package us.quasatro.canvas;

public class QuadState extends StateBase {
	public QuadState(Layer targetLayer) {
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
