/*
 * Lists layer display modes, each with an int code equal to its ordinal.
 */
package us.quasatro.canvas;

public enum LayerDisplayMode {
	standard(0),
	cut_preview(1),
	cut_preview_alpha(2),
	hair(3),
	hair_half(4);
	
	private LayerDisplayMode(int value) {
		this.value = value;
	}

	public int getValue() {	return value; }
	
	private int value;
}
