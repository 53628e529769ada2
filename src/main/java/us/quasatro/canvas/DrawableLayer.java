/*
 * An ImageLayer that also carries a drawable image and a drawable mask, which are set, read and
 * cleared by native calls on the handle shared with Layer. Both setters skip a null image and an
 * image whose handle is 0.
 */
package us.quasatro.canvas;

import us.quasatro.eagle.Image;

public class DrawableLayer extends ImageLayer {
	public void setDrawableImage(Image drawableImage) {
		if(null != drawableImage &&
				0 != drawableImage.getHandle()) {
			setDrawableImage(coreHandle, drawableImage.getHandle());
		}
	}
	public void setDrawableMask(Image mask) {
		if(null != mask && 0 != mask.getHandle()) {
			setDrawableMask(coreHandle, mask.getHandle());
		}
	}
	public void clearDrawableMask() {
		clearDrawableMask(coreHandle);
	}
	public Image drawableMask() {
		return drawableMask(coreHandle);
	}
	/**
	 * Releases through this class's own native release and then zeroes the shared handle, so the
	 * finalize steps of ImageLayer and Layer skip their release.
	 */
	protected void finalize() throws Throwable
	{
		if(0 != coreHandle){
			release(coreHandle);
			coreHandle = 0;
		}
		super.finalize();
	}
	@Override 
	public long getHandle()
	{
		return coreHandle;
	}

	/**
	 * This is the only constructor and it is private, so instances come from native code such as
	 * Canvas.initDrawableLayer.
	 */
	private DrawableLayer(long handle) {
		super(handle);
	}
	private native void release(long coreHandle);
	private native void setDrawableImage(long layerHandle, long imageHandle);
	private native void clearDrawableMask(long layerHandle);
	private native void setDrawableMask(long layerHandle, long imageHandle);
	private native Image drawableMask(long layerHandle);

}
