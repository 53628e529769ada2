/*
 * Blurs the image through a mask. setMaskParams records the canvas mask, index and mode, and
 * process builds the mask from these through DistanceTransform.getMask. The mask's handle goes to
 * native code along with the stored BlurValues. The built mask is cached until setMaskParams is
 * called again.
 */
package us.quasatro.eagle.filters;

import android.os.Bundle;

import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.values.BasicValueType;
import us.quasatro.eagle.filters.values.BlurValues;

public class MaskBlur extends BasicFilter {
    public static final String KEY_MASK_BLUR_RADIUS = "key_mask_blur_radius";

    private Image canvasMask;
    private Image mask;
    private int index;
    private boolean byMask;

    @Override
    public boolean isTrivial() {
        return getParams().isTrivial();
    }

    @Override
    public  BlurValues getParams () {
        // When no value is stored, this returns a new BlurValues with radius 15, and nothing is
        // stored back.
        return getBundle().getSerializable(KEY_MASK_BLUR_RADIUS) == null ? new BlurValues() : (BlurValues) getBundle().getSerializable(KEY_MASK_BLUR_RADIUS);
    }

    @Override
    public void setParams(BasicValueType params) {
        getBundle().putSerializable(KEY_MASK_BLUR_RADIUS, params);
    }

    public void setMaskParams (int index, boolean byMask, Image canvasMask) {
        this.index = index;
        this.byMask = byMask;
        this.canvasMask = canvasMask;
        // Drops the cached mask so the next process call rebuilds it from the new settings.
        mask = null;
    }

    @Override
    public String toString() {
        return getParams().toString();
    }

    @Override
    public int getActiveSliderValue(int slideKey) {
        // The slider shows the radius itself (0..200) with no scaling, and slideKey is ignored.
        return getParams().getRadius();
    }

    @Override
    public Image process() {
        // The mask is built on the first call and reused afterwards. setMaskParams should run
        // first so that canvasMask, index and byMask hold real settings rather than field
        // defaults.
        if (mask == null) {
            mask = DistanceTransform.getMask(canvasMask, byMask, index);
        }
        return maskBlur(coreHandle, mask.getHandle(), getParams());
    }

    public MaskBlur(Image image, Bundle bundle) {
        super(image, bundle);
    }

    private native Image maskBlur(long nativeHandle, long maskHandle, BlurValues blurValues);
}
