/*
 * Holds a blur radius with a default of 15, accepted only within 0..200. setRadius ignores values
 * outside that range, and only 0 counts as trivial.
 */
package us.quasatro.eagle.filters.values;

public class BlurValues extends BasicValueType {
    private int radius;

    public BlurValues() {
        radius = 15;
    }
    @Override
    public boolean isTrivial() {
        return radius == 0;
    }

    public void setRadius(int radius) {
        if (0 <= radius && radius <= 200)
            this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }

    public String toString() {
        return "ra" + radius;
    }
}
