package us.quasatro.canvas;

/**
 * Kind of a layer; Layer.getType maps the native value 1 to text and anything else to image.
 */
public enum LayerType {
	/**
	 * Any native value other than 1 falls back to this constant.
	 */
	image,
	text
}
