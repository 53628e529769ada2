/*
 * Stores SmoothValues in the bundle and passes them, with the core handle, to a native routine
 * whose Image is returned. The slider reads the radius directly.
 */
package us.quasatro.eagle.filters;

import android.os.Bundle;

import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.values.BasicValueType;
import us.quasatro.eagle.filters.values.SmoothValues;

public class Smoother extends BasicFilter {
    public static final String KEY_SMOOTH_RADIUS = "key_smooth_radius";

    public Smoother(Image image, Bundle bundle) {
        super(image, bundle);
    }

    @Override
    public  SmoothValues getParams () {
        // When no value is stored, this returns a new SmoothValues with radius 50; nothing is
        // written back.
        return getBundle().getSerializable(KEY_SMOOTH_RADIUS) == null ? new SmoothValues() : (SmoothValues) getBundle().getSerializable(KEY_SMOOTH_RADIUS);
    }

    @Override
    public void setParams(BasicValueType params) {
        getBundle().putSerializable(KEY_SMOOTH_RADIUS, params);
    }

    @Override
    public int getActiveSliderValue(int slideKey) {
        // The slider value is the raw radius, 0..100, and slideKey is ignored.
        return getParams().getRadius();
    }

    @Override
    public Image process() {
        return getMask(coreHandle, getParams());
    }

    @Override
    public boolean isTrivial() {
        // This always returns false, even though SmoothValues counts radius 0 as trivial.
        return false;
    }

    @Override
    public String toString() {
        return getParams().toString();
    }

    private native Image getMask(long nativeHandle, BasicValueType smoothValues);
}
