/*
 * Holds a gray magnitude in 0..1 with a default of 0.5. setMagnitude ignores values outside that
 * range, and only exactly 0 counts as trivial.
 */
package us.quasatro.eagle.filters.values;

public class GrayValues extends BasicValueType {

    private float magnitude;

    public GrayValues() {
        magnitude = 0.5f;
    }
    @Override
    public boolean isTrivial() {
        return magnitude == 0;
    }

    public void setMagnitude(float magnitude) {
        if (0 <= magnitude && magnitude <= 1)
            this.magnitude = magnitude;
    }

    public float getMagnitude() {
        return magnitude;
    }

    public String toString() {
        return "ma" + magnitude;
    }
}
