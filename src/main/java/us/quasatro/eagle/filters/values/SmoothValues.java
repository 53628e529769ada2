/*
 * Holds a smoothing radius with a default of 50, accepted only within 0..100. setRadius ignores
 * values outside that range, and only 0 counts as trivial.
 */
package us.quasatro.eagle.filters.values;

public class SmoothValues extends BasicValueType {
    private int radius;

    public SmoothValues() {
        radius = 50;
    }
    @Override
    public boolean isTrivial() {
        return radius == 0;
    }

    public void setRadius(int radius) {
        if (0 <= radius && radius <= 100)
            this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }

    public String toString() {
        return "ra" + radius;
    }
}
