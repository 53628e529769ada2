/*
 * Wraps a native state object built from a Layer's handle; StateBase holds the handle, and
 * finalize releases it.
 */
package us.quasatro.canvas;

public class ImageState extends StateBase {
	public ImageState(Layer targetLayer) {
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
