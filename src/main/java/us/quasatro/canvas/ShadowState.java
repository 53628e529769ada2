/*
 * Wraps a native shadow state built from an ImageLayer's handle, keeps it in the inherited
 * coreHandle and releases it on finalization.
 */
package us.quasatro.canvas;

public class ShadowState extends StateBase {
	public ShadowState(ImageLayer img) {
		coreHandle = init(img.getHandle());
	}

	private native long init(long imgHandle);

	private native void release(long handle);

	@Override
	protected void finalize() throws Throwable {
		release(coreHandle);
		super.finalize();
	}

	@Override
	public long getHandle() {
		return coreHandle;
	}
}
