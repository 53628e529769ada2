/*
 * Applies a gray effect through a mask. setMaskParams records the canvas mask, index and mode, and
 * process builds the mask lazily through DistanceTransform.getMask. The mask's handle goes to
 * native code along with the stored GrayValues. The mask is cached until setMaskParams runs again.
 */
package us.quasatro.eagle.filters;

import android.os.Bundle;

import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.values.BasicValueType;
import us.quasatro.eagle.filters.values.GrayValues;

public class MaskGray extends BasicFilter {
    public static final String KEY_MASK_GRAY_MAG = "key_mask_gray_magnitude";

    private Image canvasMask;
    private Image mask;
    private int index;
    private boolean byMask;

    public MaskGray(Image image, Bundle bundle) {
        super(image, bundle);
    }

    @Override
    public  GrayValues getParams () {
        // When no value is stored, this returns a new GrayValues with magnitude 0.5, which is not
        // written back to the bundle.
        return getBundle().getSerializable(KEY_MASK_GRAY_MAG) == null ? new GrayValues() : (GrayValues) getBundle().getSerializable(KEY_MASK_GRAY_MAG);
    }

    @Override
    public void setParams(BasicValueType params) {
        getBundle().putSerializable(KEY_MASK_GRAY_MAG, params);
    }

    public void setMaskParams (int index, boolean byMask, Image canvasMask) {
        this.index = index;
        this.byMask = byMask;
        this.canvasMask = canvasMask;
        // Clears the cached mask so the next process call builds one from the new settings.
        mask = null;
    }

    @Override
    public int getActiveSliderValue(int slideKey) {
        // Turns the 0..1 magnitude into a 0..100 slider value by truncation; for example, 0.5
        // gives 50.
        return (int) (getParams().getMagnitude() * 100);
    }

    @Override
    public Image process() {
        // The mask is built only once per setMaskParams call, so setMaskParams should run before
        // the first process call.
        if (mask == null) {
            mask = DistanceTransform.getMask(canvasMask, byMask, index);
        }
        return maskGray(coreHandle, mask.getHandle(), getParams());
    }

    @Override
    public boolean isTrivial() {
        return getParams().isTrivial();
    }

    @Override
    public String toString() {
        return getParams().toString();
    }

    private native Image maskGray(long nativeHandle,long maskHandle, GrayValues grayValues);

}
