/*
 * Applies one of thirty fixed native effects, chosen by an integer type stored in the inherited
 * Bundle under KEY_EFFECT_TYPE. setType writes the type, getType and process read it with 0 as the
 * default, and process dispatches through getEffect to the matching native method. The effect has
 * no tunable parameters, so getParams returns null, setParams ignores its argument and the slider
 * value is always 0. Type 0 marks the filter as trivial.
 */
package us.quasatro.eagle.filters;

import android.os.Bundle;

import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.values.BasicValueType;

public class EffectFilter extends BasicFilter {
	public static final String KEY_EFFECT_TYPE = "key_effect_type";

	public EffectFilter(Image input, Bundle bundle) {
		super(input, bundle);

	}

	private native Image effectE01(long handle);

	private native Image effectE02(long handle);

	private native Image effectE03(long handle);

	private native Image effectE04(long handle);

	private native Image effectE05(long handle);

	private native Image effectE06(long handle);

	private native Image effectE07(long handle);

	private native Image effectE08(long handle);

	private native Image effectE09(long handle);

	private native Image effectE10(long handle);

	private native Image effectE11(long handle);

	private native Image effectE12(long handle);

	private native Image effectE13(long handle);

	private native Image effectE14(long handle);

	private native Image effectE15(long handle);

	private native Image effectE16(long handle);

	private native Image effectE17(long handle);

	private native Image effectE18(long handle);

	private native Image effectE19(long handle);

	private native Image effectE20(long handle);

	private native Image effectE21(long handle);

	private native Image effectE22(long handle);

	private native Image effectE23(long handle);

	private native Image effectE24(long handle);

	private native Image effectE25(long handle);

	private native Image effectE26(long handle);

	private native Image effectE27(long handle);

	private native Image effectE28(long handle);

	private native Image effectE29(long handle);

	private native Image effectE30(long handle);
	
	@Override
	public int getActiveSliderValue(int slideKey) {
		return 0;
	}

	/**
	 * Type n from 1 to 30 calls effectEnn; type 7, for example, calls effectE07. Type 0, negative
	 * values and anything above 30 match no case, and the method returns null for them.
	 */
	public Image getEffect(int type) {
		switch (type) {
		case 1:
			return effectE01(coreHandle);
		case 2:
			return effectE02(coreHandle);
		case 3:
			return effectE03(coreHandle);
		case 4:
			return effectE04(coreHandle);
		case 5:
			return effectE05(coreHandle);
		case 6:
			return effectE06(coreHandle);
		case 7:
			return effectE07(coreHandle);
		case 8:
			return effectE08(coreHandle);
		case 9:
			return effectE09(coreHandle);
		case 10:
			return effectE10(coreHandle);
		case 11:
			return effectE11(coreHandle);
		case 12:
			return effectE12(coreHandle);
		case 13:
			return effectE13(coreHandle);
		case 14:
			return effectE14(coreHandle);
		case 15:
			return effectE15(coreHandle);
		case 16:
			return effectE16(coreHandle);
		case 17:
			return effectE17(coreHandle);

		case 18:
			return effectE18(coreHandle);
		case 19:
			return effectE19(coreHandle);
		case 20:
			return effectE20(coreHandle);
		case 21:
			return effectE21(coreHandle);
		case 22:
			return effectE22(coreHandle);
		case 23:
			return effectE23(coreHandle);
		case 24:
			return effectE24(coreHandle);
		case 25:
			return effectE25(coreHandle);
		case 26:
			return effectE26(coreHandle);
		case 27:
			return effectE27(coreHandle);
		case 28:
			return effectE28(coreHandle);
		case 29:
			return effectE29(coreHandle);
		case 30:
			return effectE30(coreHandle);
		}
		return null;
	}

	@Override
	public BasicValueType getParams() {
		return null;
	}

	/**
	 * A missing key yields 0, which isTrivial treats as no effect.
	 */
	public int getType() {
		return getBundle().getInt(KEY_EFFECT_TYPE, 0);
	}

	@Override
	public boolean isTrivial() {
		return getType() == 0;
	}

	@Override
	public Image process() {
		Bundle bundle = getBundle();
		// Reads the same key with the same default as getType, so both see the same value.
		int type = bundle.getInt(KEY_EFFECT_TYPE, 0);
		return getEffect(type);
	}

	@Override
	public void setParams(BasicValueType value) {
	}

	public void setType(int type) {
		// Replaces any earlier type and does no range check, so an out-of-range value shows up
		// only as a null image from process.
		getBundle().putInt(KEY_EFFECT_TYPE, type);
	}

	@Override
	public String toString() {
		// Short label for the chosen effect: type 12 gives "ef12", and an unset type gives "ef0".
		return "ef" + getType();
	}
}
