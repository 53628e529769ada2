/*
 * Holds a native canvas through a long handle, and most public methods pass that handle first to a
 * private native method of the same name. Layers are addressed either by index or by a Layer's
 * handle, and the ImageLayer, Image, CombinedState and Canvas results are built on the native
 * side. This object owns the handle: forceRelease frees and zeroes it, and finalize goes through
 * forceRelease.
 */
package us.quasatro.canvas;

import android.graphics.PointF;
import android.graphics.RectF;

import us.quasatro.eagle.Color;
import us.quasatro.eagle.Image;
import us.quasatro.oculus.ImageExtractor;

public class Canvas {
	public Canvas(){
		// init makes the native canvas, and this object then owns the returned handle.
		coreHandle = init();
	}

	/**
	 * Copies the native canvas behind any handle, such as another Canvas's getHandle, through the
	 * static native clone, so the source needs no Canvas object.
	 */
	public static Canvas duplicate(long handle) {
		return clone(handle);
	}

	@Override
	public Canvas clone() {
		return clone(coreHandle);
	}
	public Image activeImage() {
		return activeImage(coreHandle);
	}
	public int activeIndex() {
		return activeIndex(coreHandle);
	}
	public ImageLayer activeLayer() {
		return activeLayer(coreHandle);
	}
	public ImageLayer activeLayerEx() {
		return activeLayerEx(coreHandle);
	}
	public boolean backgroundIsActive() {
		return backgroundIsActive(coreHandle);
	}
	/**
	 * If the active layer from activeLayerEx is a cutout, this returns that layer's own image;
	 * otherwise it returns the native largestAreaImage of the canvas. activeLayerEx is called
	 * twice here, and each call is a separate native call.
	 */
	public Image currentCutout() {
		return activeLayerEx().isCutout()?activeLayerEx().image():largestAreaImage(coreHandle);
	}
	public boolean isValid() {
		return isValid(coreHandle);
	}
	public ImageLayer layer() {
		return layer(coreHandle);
	}
	public ImageLayer layerAtIndex(int index){
		return layerAtIndex(coreHandle, index);
	}
	public ImageLayer cloneActiveLayer(PointF nextLayerDelta) {
		return cloneActiveLayer(coreHandle, nextLayerDelta);
	}
	public int layersCount() {
		return layersCount(coreHandle);
	}
	public CombinedState combinedQuadState() {
		return combinedQuadState(coreHandle);
	}
	public void flip(int subjectLayer,boolean vertical) {
		flip(coreHandle, subjectLayer, vertical);
	}
	public void move(int subjectLayer, PointF delta){
		move(coreHandle, subjectLayer, delta);
	}
	public void rotate(int subjectLayer,float radiansDelta, PointF transformOrigin, float prevLayerWidth, float prevLayerHeight, float prevLayerStrength){
		rotate(coreHandle, subjectLayer, radiansDelta, transformOrigin,
			prevLayerWidth, prevLayerHeight, prevLayerStrength);
	}
	/**
	 * The result is whatever Canvas native resize returns; this object's handle field is not
	 * changed by the call.
	 */
	public Canvas resize(int subjectLayerIndex,boolean isKeepPixelsCutout){
		return resize(coreHandle, subjectLayerIndex, isKeepPixelsCutout);
	}
	public DrawableLayer initDrawableLayer() {
		return initDrawableLayer(coreHandle);
	}
	public void moveLayer(int oldIndex,int newIndex){
		moveLayer(coreHandle, oldIndex, newIndex);
	}
	/**
	 * Only the layer's handle crosses to native code; a null layer throws NullPointerException
	 * before that.
	 */
	public int addLayer(Layer layer){
		return addLayer(coreHandle, layer.getHandle());
	}
	public void removeLayer(int layerIndex){
		removeLayer(coreHandle, layerIndex);
	}
	public boolean hasBackgroundMask(){
		return hasBackgroundMask(coreHandle);
	}
	public void setBackgroundMaskColor(Color color){
		setBackgroundMaskColor(coreHandle, color);
	}
	public Color getBackgroundMaskColor(){
		return getBackgroundMaskColor(coreHandle);
	}
	public String layerImagePointer(int index){
		return layerImagePointer(coreHandle, index);
	}
	public void setActiveIndex(int newActiveIndex) {
		setActiveIndex(coreHandle, newActiveIndex, false);
	}
	/**
	 * The one-argument form sends isCutterSwitch as false.
	 */
	public void setActiveIndex(int newActiveIndex, boolean isCutterSwitch) {
		setActiveIndex(coreHandle, newActiveIndex, isCutterSwitch);
	}
	public void setLayer(Layer layer){
		setLayer(coreHandle, layer.getHandle());
	}
	public void zoom(int subjectLayer,float scaleX,float scaleY,PointF transformOrigin){
		zoom(coreHandle, subjectLayer, scaleX, scaleY, transformOrigin);
	}
	/**
	 * A null rect, or one whose width or height is zero or negative, is dropped without notice.
	 * For example, RectF(10,10,10,50) has width 0, so native code is never called. pixomoveLayer
	 * reaches native code as isEditorLayerTransformation.
	 */
	public void transformToRect(int subjectLayer, RectF targetRect, boolean pixomoveLayer) {
		if(null != targetRect && targetRect.width() > 0 && targetRect.height() > 0 )
			transformToRect(coreHandle, subjectLayer, targetRect, pixomoveLayer);
	}
	public CombinedState initCutouts(ImageExtractor imageExtractor) {
		return initCutouts(coreHandle, imageExtractor.getHandle());
	}
	/**
	 * A null image throws NullPointerException here, before native code runs.
	 */
	public void setLayerImage(int layerIndex, Image image)
	{
		setLayerImage(coreHandle, layerIndex, image.getHandle());
	}

	/**
	 * Because this goes through forceRelease, a canvas that was already released by hand is not
	 * released again.
	 */
	protected void finalize() throws Throwable
	{
		forceRelease();
		super.finalize();
	}
	/**
	 * Releases only a nonzero handle and then sets it to 0. Calling it twice, or before finalize,
	 * therefore frees the native canvas once.
	 */
	public void forceRelease() {
		if(0 != coreHandle) {
			release(coreHandle);
			coreHandle = 0;
		}
	}
	public long getHandle()
	{
		return coreHandle;
	}

	/**
	 * Wraps an existing handle without calling init; this object then owns the handle and frees it
	 * in forceRelease.
	 */
	private Canvas(long handle){
		this.coreHandle= handle;
	}
	/**
	 * Native canvas handle; it is 0 once forceRelease has run.
	 */
	private long coreHandle;
	private native long init();
	private native void release(long handle);
	private native boolean isValid(long handle);
	private native Image activeImage(long handle);
	private native boolean backgroundIsActive(long handle);
	private native int activeIndex(long handle);
	private native void setActiveIndex(long handle, int newActiveIndex, boolean isCutterSwitch);
	private native int layersCount(long handle);
	private native ImageLayer layer(long handle);
	private native ImageLayer activeLayer(long handle);
	private native ImageLayer activeLayerEx(long handle);
	private native void setLayer(long handle, long layerHandle);
	private native ImageLayer layerAtIndex(long handle, int index);
	private native ImageLayer cloneActiveLayer(long handle, PointF nextLayerDelta);
	private native CombinedState combinedQuadState(long handle);
	private native void flip(long handle, int subjectLayer,boolean vertical);
	private native void move(long handle, int subjectLayer, PointF delta);
	private native void rotate(long handle, int subjectLayer,float radiansDelta, PointF transformOrigin, float prevLayerWidth, float prevLayerHeight, float prevLayerStrength);
	private native void zoom(long handle, int subjectLayer,float scaleX,float scaleY,PointF transformOrigin);
	private native void transformToRect(long handle, int subjectLayerIndex, RectF targetRect, boolean isEditorLayerTransformation);
	private native Canvas resize(long handle, int subjectLayerIndex, boolean isKeepPixelsCutout);
	private native DrawableLayer initDrawableLayer(long handle);
	private native void moveLayer(long handle, int oldIndex,int newIndex);
	private native int addLayer(long handle, long layerHandle);
	private native void removeLayer(long handle, int layerIndex);
	private native boolean hasBackgroundMask(long handle);
	private native void setBackgroundMaskColor(long handle, Color color);
	private native Color getBackgroundMaskColor(long handle);
	private native String layerImagePointer(long handle, int index);
	private native CombinedState initCutouts(long handle, long imageExtractorHandle);
	private native Image largestAreaImage(long handle);
	private native void setLayerImage(long handle, int layerIndex, long imageHandle);
	/**
	 * Static, so it works from a bare handle; both duplicate and clone() go through it.
	 */
	private static native Canvas clone(long handle);
}
