/*
 * Blurs an image natively with a BlurValues object kept in the inherited Bundle under
 * KEY_BLUR_RADIUS. getParams returns the stored values or new defaults, and process, isTrivial,
 * toString and the slider value all read through it.
 */
package us.quasatro.eagle.filters;

import android.os.Bundle;

import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.values.BasicValueType;
import us.quasatro.eagle.filters.values.BlurValues;

public class Blur extends BasicFilter {
	public static final String KEY_BLUR_RADIUS = "key_blur_radius";

	public Blur(Image input, Bundle bundle) {
		super(input, bundle);
	}

	private native Image blur(long coreHandle, BlurValues blurValues);

	@Override
	public int getActiveSliderValue(int slideKey) {
		// slideKey is ignored; the slider shows the radius for any key.
		BlurValues params = getParams();
		return params.getRadius();
	}

	@Override
	public BlurValues getParams() {
		if (null == getBundle().getSerializable(KEY_BLUR_RADIUS)) {
			return new BlurValues();
		}

		return (BlurValues) getBundle().getSerializable(KEY_BLUR_RADIUS);
	}

	@Override
	public boolean isTrivial() {
		BlurValues params = getParams();
		return params.isTrivial();
	}

	@Override
	public Image process() {
		BlurValues params = getParams();
		return blur(coreHandle, params);
	}

	@Override
	public void setParams(BasicValueType value) {
		// The stored value has to be a BlurValues, because getParams casts it back to that type.
		getBundle().putSerializable(KEY_BLUR_RADIUS, value);
	}

	@Override
	public String toString() {
		BlurValues params = getParams();
		return params.toString();
	}
}
