/*
 * Adjusts colour and tone by passing one AdjustValues object to a single native call. The values
 * live in the inherited Bundle under KEY_ADJUST_VALUES. getParams reads them back, or returns
 * fresh defaults when none are stored, and process, isTrivial and toString all go through it.
 * getActiveSliderValue turns each stored value into a slider integer.
 */
package us.quasatro.eagle.filters;

import android.os.Bundle;

import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.values.AdjustValues;
import us.quasatro.eagle.filters.values.BasicValueType;

public class AdjustFilter extends BasicFilter {

	/**
	 * Slider keys understood by getActiveSliderValue; any other key returns 0.
	 */
	public static final int BRIGHTNESS = 0;
	public static final int WARMTH = 1;
	public static final int CONTRAST = 2;
	public static final int HUE = 3;
	public static final int SATURATION = 4;
	public static final int TINT = 5;
	public static final int SEPIA = 6;
	public static final int EXPOSURE = 7;
	public static final int GAMMA = 8;
	public static final int HIGHLIGHTS = 9;
	public static final int SHADOW = 10;
	public static final int SHARPEN = 11;

	public static final String KEY_ADJUST_VALUES = "adjust_values";

	public AdjustFilter(Image input, Bundle filterBundle) {
		super(input, filterBundle);
	}

	private native Image adjustAll(long coreHandle,
			AdjustValues adjustValuesType);

	@Override
	public int getActiveSliderValue(int slideKey) {
		// Each case shifts and scales the stored value, and the int cast then truncates it.
		// Brightness 0.0 gives (0.0+0.5)*100 = 50, hue 0.0 gives (0+2.5)*20 = 50, gamma 1.0 gives
		// (1.0-0.25)*50/0.75 = 50, and shadow 0 gives 300/6 = 50.
		switch (slideKey) {
		case BRIGHTNESS:
			return (int) ((getParams().get_brightness() + 0.5f) * 100f);
		case WARMTH:
			return (int) ((getParams().get_warmth() + 0.5f) * 100f);
		case CONTRAST:
			return (int) ((getParams().get_contrast() - 0.5f) * 100f);
		case HUE:
			return (int) ((getParams().get_hue() + 2.5f) * 20f);
		case SATURATION:
			return (int) ((getParams().get_saturation()) * 50f);
		case TINT:
			return (int) ((getParams().get_tint() + 1.0f) * 50f);
		case SEPIA:
			return (int) ((getParams().get_sepia() + 1.0f) * 50f);
		case EXPOSURE:
			return (int) ((getParams().get_exposure() + 1.0f) * 50f);
		case GAMMA:
			return (int) ((getParams().get_gamma() - 0.25f) * 50f / 0.75f);
		case HIGHLIGHTS:
			return (int) (getParams().get_highlights() * 100);
		case SHADOW:
			return (int) ((getParams().get_shadow() + 300.0f) / 6.0f);
		case SHARPEN:
			return (int) (getParams().get_sharpen() * 100.0);
		}
		return 0;
	}

	@Override
	public AdjustValues getParams() {
		// The default object is not written back to the bundle, so each call without stored values
		// makes a new one.
		if (null == getBundle().getSerializable(KEY_ADJUST_VALUES)) {
			return new AdjustValues();
		}

		return (AdjustValues) getBundle().getSerializable(KEY_ADJUST_VALUES);
	}

	@Override
	public boolean isTrivial() {
		AdjustValues adjustValuesType = getParams();
		return adjustValuesType.isTrivial();
	}

	@Override
	public Image process() {
		AdjustValues adjustValuesType = getParams();
		return adjustAll(coreHandle, adjustValuesType);
	}

	@Override
	public void setParams(BasicValueType value) {
		// The stored value has to be an AdjustValues, because getParams casts what it reads back
		// to that type.
		getBundle().putSerializable(KEY_ADJUST_VALUES, value);
	}

	@Override
	public String toString() {
		AdjustValues adjustValuesType = getParams();
		return adjustValuesType.toString();
	}
}
