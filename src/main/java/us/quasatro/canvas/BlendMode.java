/*
 * Lists blend modes, each with the int code that is sent to native code.
 */
package us.quasatro.canvas;

public enum BlendMode {
	normal(0),
	darken(1),
	plus_darker(2),
	multiply(3),
	color_burn(4),
	lighten(5),
	plus_lighter(6),
	screen(7),
	color_dodge(8),
	overlay(9),
	soft_light(10),
	hard_light(11),
	/**
	 * Each code equals the constant's ordinal, and ImageLayer.blend maps native ints back through
	 * values()[n], so the order of constants must stay as it is.
	 */
	difference(12);
	private BlendMode(int value) {
		this.value = value;
	}

	public int getValue() {	return value; }

	private int value;
}
