/*
 * Wraps a native state object built from an ImageLayer's handle; finalize hands that handle to the
 * native release.
 */
package us.quasatro.canvas;

public class DrawableMaskState extends StateBase {
	public DrawableMaskState(ImageLayer targetLayer) {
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
