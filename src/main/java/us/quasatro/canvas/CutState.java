/*
 * Wraps a native state object built from an ImageLayer's handle and exposes that handle through
 * getHandle; finalize releases it.
 */
package us.quasatro.canvas;

public class CutState extends StateBase {
	public CutState(ImageLayer targetLayer) {
		super();
		this.coreHandle = init(targetLayer.getHandle());
	}
	public long getHandle(){
		return coreHandle;
	}
	private native long init(long layerHandle);
	private native void release(long coreHandle);

	@Override 
	protected void finalize() throws Throwable
	{
		release(coreHandle);
		super.finalize();
	}
}
