package us.quasatro.eagle;

/**
 * RGBA colour with float components in 0..1. Native code builds it with the (FFFF)V constructor
 * and reads it through getR/getG/getB/getA, so those signatures must stay.
 */
public class Color {
	private float r;
	private float g;
	private float b;
	private float a;

	public Color(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	/**
	 * From an android ARGB colour int.
	 */
	public Color(int argb) {
		// Alpha is the top byte of the int. For example, 0x80FF0000 gives r 1, g 0, b 0 and a
		// 128/255 ≈ 0.502.
		this(((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f, (argb & 0xff) / 255f, ((argb >>> 24) & 0xff) / 255f);
	}

	public float getR() { return r; }
	public float getG() { return g; }
	public float getB() { return b; }
	public float getA() { return a; }

	public void setA(float a) { this.a = a; }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Color)) return false;
		Color c = (Color) o;
		// Float.compare makes NaN equal to NaN and tells 0.0 from -0.0. This agrees with
		// Arrays.hashCode, which hashes the float bits.
		return Float.compare(r, c.r) == 0 && Float.compare(g, c.g) == 0 && Float.compare(b, c.b) == 0 && Float.compare(a, c.a) == 0;
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(new float[] { r, g, b, a });
	}
}
