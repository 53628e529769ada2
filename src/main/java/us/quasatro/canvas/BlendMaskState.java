package us.quasatro.canvas;

/**
 * Undo state for a layer's blend mask and blend mode; owns the native handle and frees it in
 * finalize.
 */
public class BlendMaskState extends StateBase {
	public BlendMaskState(Layer targetLayer) {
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
