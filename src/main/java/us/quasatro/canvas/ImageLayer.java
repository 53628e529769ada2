/*
 * An image layer that adds alpha, an alpha mask, a blend mode and blend mask, a shadow with its
 * own quad, alpha and blur, a cut contour and a transform flag to Layer. Each of these is read or
 * set by a native call on the handle inherited from Layer. The mask setters drop a null image and
 * an image whose handle is 0 before any native call.
 */
package us.quasatro.canvas;

import android.graphics.PointF;

import us.quasatro.eagle.Image;

public class ImageLayer extends Layer {
	public float alpha() {
		return alpha(coreHandle);
	}
	public void setAlpha(float newAlpha){
		setAlpha(coreHandle, newAlpha);
	}
	public Image alphaMask() {
		return alphaMask(coreHandle);
	}
	public void setAlphaMask(Image alphaMask) {
		if(null != alphaMask && 0 != alphaMask.getHandle())
			setAlphaMask(coreHandle, alphaMask.getHandle());
	}
	public BlendMode blend() {
		// The native int is used as an index into values(), so it must match the constant order;
		// for example, 3 gives multiply. An int outside 0 to 12 throws
		// ArrayIndexOutOfBoundsException.
		return BlendMode.values()[blend(coreHandle)];
	}
	public void setBlend(BlendMode newBlendMode){
		// Sends getValue(), which equals the ordinal, so blend() maps the value back to the same
		// constant.
		setBlend(coreHandle, newBlendMode.getValue());
	}
	public Image blendMask() {
		return blendMask(coreHandle);
	}
	public void setBlendMask(Image maskImage){
		if(null != maskImage && 0 != maskImage.getHandle())
			setBlendMask(coreHandle, maskImage.getHandle());
	}
	public boolean hasShadow() {
		return hasShadow(coreHandle);
	}
	public void initShadow() {
		initShadow(coreHandle);
	}
	public Quad shadowQuad() {
		return shadowQuad(coreHandle);
	}
	public void setShadowQuad(Quad newQuad) {
		setShadowQuad(coreHandle, newQuad);
	}
	public float shadowAlpha() {
		return shadowAlpha(coreHandle);
	}
	public void setShadowAlpha(float newAlpha){
		setShadowAlpha(coreHandle, newAlpha);
	}
	public float shadowBlur() {
		return shadowBlur(coreHandle);
	}
	public void setShadowBlur(float newBlur){
		setShadowBlur(coreHandle, newBlur);
	}
	public void resetCutContour(){
		resetCutContour(coreHandle);
	}
	public boolean hasCutContour(){
		return hasCutContour(coreHandle);
	}
	public boolean canTransform() {
		return canTransform(coreHandle);
	}
	public void setCanTransform(boolean canTransform){
		setCanTransform(coreHandle, canTransform);
	}
	public void initBlendMask() {
		initBlendMask(coreHandle);
	}
	public void moveShadow(int[] cornerIndexes, PointF delta) {
		// The index array is passed straight to native code; its layout is fixed by that side.
		moveShadow(coreHandle, cornerIndexes, delta);
	}
	public PointF pointLocation(PointF screenPoint){
		return pointLocation(coreHandle, screenPoint);
	}
	@Override
	public ImageLayer clone(){
		return clone(coreHandle);
	}
	/**
	 * Releases through this class's native release and zeroes the handle before super.finalize, so
	 * Layer.finalize sees 0 and does not release the same handle again.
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
	 * Passes 0 to Layer so that no base native layer is created, then makes this layer's own
	 * native object with init.
	 */
	public ImageLayer(){
		super(0);
		coreHandle = init();
	}
	/**
	 * Wraps a given handle without init, for subclasses such as DrawableLayer.
	 */
	protected ImageLayer(long coreHandle){
		super(coreHandle);
	}
	private native long init();
	private native ImageLayer clone(long coreHandle);
	private native void release(long coreHandle);
	private native float alpha(long coreHandle);
	private native Image alphaMask(long coreHandle);
	private native void setAlphaMask(long coreHandle, long image);
	private native void setAlpha(long coreHandle, float newAlpha);

	private native void setBlend(long coreHandle, int newBlend);
	private native int blend(long coreHandle);
	private native Image blendMask(long coreHandle);
	private native void setBlendMask(long coreHandle, long image);
	private native boolean hasShadow(long coreHandle);
	private native void initShadow(long coreHandle);
	private native Quad shadowQuad(long coreHandle);
	private native void setShadowQuad(long coreHandle, Quad quad);
	private native float shadowAlpha(long coreHandle);
	private native void setShadowAlpha(long coreHandle, float newAlpha);
	private native float shadowBlur(long coreHandle);
	private native void setShadowBlur(long coreHandle, float newBlur);
	private native void resetCutContour(long coreHandle);
	private native boolean hasCutContour(long coreHandle);
	private native boolean canTransform(long coreHandle);
	private native void setCanTransform(long coreHandle, boolean canTransform);
	private native void initBlendMask(long coreHandle);
	private native void moveShadow(long coreHandle, int[] cornerIndexes, PointF delta);
	private native PointF pointLocation(long coreHandle, PointF point);

}
