/*
 * Lists pixel formats, each with an int code equal to its ordinal.
 */
package us.quasatro.canvas;

public enum EaglePixelFormat {
	ALPHA8(0),
	ALPHA32F(1),
	RGBA8(2),
	RGB8(3);
	private EaglePixelFormat(int value) {
		this.value = value;
	}

	public int getValue() {	return value; }

	private int value;
}
