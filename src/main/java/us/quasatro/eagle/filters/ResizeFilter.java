/*
 * Resizes the image through a native call, using a maximum size that is kept as a plain int in the
 * bundle. Because the size sits outside the BasicValueType parameters, getParams returns null and
 * setParams does nothing.
 */
package us.quasatro.eagle.filters;

import android.os.Bundle;

import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.values.BasicValueType;

public class ResizeFilter extends BasicFilter {
    public static final String KEY_MAX_SIZE = "key_max_size";

    public ResizeFilter(Image image, Bundle bundle) {
        super(image, bundle);
    }
    
    public int getMaxSize() {
        // Returns 0 when no maximum size has been stored.
        return getBundle().getInt(KEY_MAX_SIZE, 0);
    }
    
    public void setMaxSize(int maxSize) {
        getBundle().putInt(KEY_MAX_SIZE, maxSize);
    }

    @Override
    public BasicValueType getParams() {
        return null;
    }

    @Override
    public void setParams(BasicValueType params) {
    }

    @Override
    public int getActiveSliderValue(int slideKey) {
        // There is no slider value here; this always returns 0.
        return 0;
    }

    @Override
    public Image process() {
        return resize(coreHandle, getMaxSize());
    }

    @Override
    public boolean isTrivial() {
        // Always reports the filter as non-trivial, even when the maximum size is 0.
        return false;
    }

    @Override
    public String toString() {
        return null;
    }

    private native Image resize(long nativeHandle, int maxSize);
}
