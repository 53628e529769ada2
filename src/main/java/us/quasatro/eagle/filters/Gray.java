/*
 * Keeps a GrayValues object in the filter's bundle under one key. The process method hands those
 * values and the core handle to a native routine, and returns the Image it produces.
 */
package us.quasatro.eagle.filters;

import android.os.Bundle;

import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.values.BasicValueType;
import us.quasatro.eagle.filters.values.GrayValues;

public class Gray extends BasicFilter {
    public static final String KEY_GRAY_MAGNITUDE = "key_gray_mag";

    public Gray(Image image, Bundle bundle) {
        super(image, bundle);
    }

    @Override
    public  GrayValues getParams () {
        // When no value is stored, this returns a new GrayValues with magnitude 0.5, so callers
        // never get null. That default is not written back to the bundle.
        return getBundle().getSerializable(KEY_GRAY_MAGNITUDE) == null ? new GrayValues() : (GrayValues) getBundle().getSerializable(KEY_GRAY_MAGNITUDE);
    }

    @Override
    public void setParams(BasicValueType params) {
        getBundle().putSerializable(KEY_GRAY_MAGNITUDE, params);
    }

    @Override
    public int getActiveSliderValue(int slideKey) {
        // Scales the 0..1 magnitude to a slider position, and slideKey is ignored; for example,
        // 0.376 becomes 37 after truncation.
        return (int) (getParams().getMagnitude() * 100);
    }

    @Override
    public Image process() {
        return gray(coreHandle, (GrayValues) getParams());
    }

    @Override
    public boolean isTrivial() {
        return getParams().isTrivial();
    }

    @Override
    public String toString() {
        return getParams().toString();
    }

    private native Image gray(long nativeHandle, GrayValues filterValue);
}
