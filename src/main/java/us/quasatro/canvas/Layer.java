/*
 * Base wrapper for a native layer. It holds the handle in a protected field shared with subclasses
 * and forwards matrix, center, overlay colour, scale, cut contour, hit test, thumbnail, bounds,
 * quad and image calls to native methods. Layer() makes a native layer with init, while the
 * protected constructor only stores a handle. finalize releases a nonzero handle once.
 */
package us.quasatro.canvas;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import us.quasatro.eagle.Color;
import us.quasatro.eagle.Image;

public class Layer{
	/**
	 * Copies the 3x3 Android Matrix into nine floats in the row-major order that Matrix.getValues
	 * uses, and sends that array.
	 */
	public void setMatrix(Matrix matrix){
		float[] values = new float[9];
		matrix.getValues(values);
		setMatrix(coreHandle, values);
	}
	public PointF center(){
		return center(coreHandle);
	}
	public Color overlayColor(){
		return overlayColor(coreHandle);
	}
	public void setOverlayColor(Color newOverlay){
		setOverlayColor(coreHandle, newOverlay);
	}
	public float scale(){
		return scale(coreHandle);
	}
	/**
	 * previousLayer is sent by handle, so a null one throws NullPointerException before native
	 * code runs; native code builds the returned list.
	 */
	public ArrayList<PointF> cutContour(ImageLayer previousLayer){
		return cutContour(coreHandle, previousLayer.getHandle());
	}
	public boolean contains(float transformedTouchX, float transformedTouchY){
		return contains(coreHandle, transformedTouchX, transformedTouchY);
	}
	public Bitmap exportThumbnail(int targetSize){
		return exportThumbnail(coreHandle, targetSize);
	}
	public RectF boundingRect(){
		return boundingRect(coreHandle);
	}
	public boolean isCutout(){
		return isCutout(coreHandle);
	}
	public Quad quad(){
		return quad(coreHandle);
	}
	/**
	 * Native type 1 maps to text; every other value maps to image.
	 */
	public LayerType getType() {
		return (1 == getType(coreHandle))?LayerType.text:LayerType.image;
	}
	public Image image() {
		return image(coreHandle);
	}
	public void applyQuad(Layer targetLayer) {
		applyQuad(coreHandle, targetLayer.getHandle());
	}
	/**
	 * Skips the release when a subclass finalize has already released and zeroed the handle.
	 */
	protected void finalize() throws Throwable
	{
		if(0 != coreHandle){
			release(coreHandle);
			coreHandle = 0;
		}
		super.finalize();
	}
	public long getHandle()
	{
		return coreHandle;
	}
	public Layer(){
		coreHandle =  init();
	}
	/**
	 * Takes a handle made elsewhere (0 for none) and makes no native layer of its own, for
	 * subclasses that make or wrap theirs.
	 */
	protected Layer(long coreHandle){
		this.coreHandle = coreHandle;
	}
	/**
	 * 0 means no native layer; subclass constructors set their own handle here.
	 */
	protected long coreHandle;
	private native long init();
// Binds
	private native void release(long coreHandle);
	private native void setMatrix(long coreHandle, float[] values);
	private native PointF center(long coreHandle);
	private native Color overlayColor(long coreHandle);
	private native void setOverlayColor(long coreHandle, Color newOverlay);
	private native float scale(long coreHandle);
	private native ArrayList<PointF> cutContour(long coreHandle, long other);
	private native boolean contains(long coreHandle, float transformedTouchX, float transformedTouchY);
	private native Bitmap exportThumbnail(long coreHandle, int targetSize);
	private native RectF boundingRect(long coreHandle);
	private native boolean isCutout(long coreHandle);
	private native Quad quad(long coreHandle);
	private native int getType(long coreHandle);
	private native Image image(long coreHandle);
	private native void applyQuad(long coreHandle, long other);
}
