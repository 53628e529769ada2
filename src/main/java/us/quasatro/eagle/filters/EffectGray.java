/*
 * Uses the same scheme as EffectFilter for sixteen native gray effects. An integer type kept in
 * the Bundle under KEY_GRAY_TYPE selects which effectGnn method process calls through getEffect.
 * There are no parameters, so getParams returns null, setParams does nothing and the slider value
 * is always 0.
 */
package us.quasatro.eagle.filters;

import android.os.Bundle;

import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.values.BasicValueType;

public class EffectGray extends BasicFilter {
	public static final String KEY_GRAY_TYPE = "key_gray_type";

	public EffectGray(Image input, Bundle bundle) {
		super(input, bundle);
	}

	private native Image effectG01(long handle);

	private native Image effectG02(long handle);

	private native Image effectG03(long handle);
	
	private native Image effectG04(long handle);

	private native Image effectG05(long handle);
	
	private native Image effectG06(long handle);

	private native Image effectG07(long handle);

	private native Image effectG08(long handle);

	private native Image effectG09(long handle);
	
	private native Image effectG10(long handle);

	private native Image effectG11(long handle);

	private native Image effectG12(long handle);
	
	private native Image effectG13(long handle);

	private native Image effectG14(long handle);

	private native Image effectG15(long handle);

	private native Image effectG16(long handle);

	@Override
	public int getActiveSliderValue(int slideKey) {
		return 0;
	}

	/**
	 * Type n from 1 to 16 calls effectGnn; type 3, for example, calls effectG03. Zero or any value
	 * outside 1 to 16 returns null.
	 */
	public Image getEffect(int type) {
		switch (type) {
		case 1:
			return effectG01(coreHandle);
		case 2:
			return effectG02(coreHandle);
		case 3:
			return effectG03(coreHandle);
		case 4:
			return effectG04(coreHandle);
		case 5:
			return effectG05(coreHandle);
		case 6:
			return effectG06(coreHandle);
		case 7:
			return effectG07(coreHandle);
		case 8:
			return effectG08(coreHandle);
		case 9:
			return effectG09(coreHandle);
		case 10:
			return effectG10(coreHandle);
		case 11:
			return effectG11(coreHandle);
		case 12:
			return effectG12(coreHandle);
		case 13:
			return effectG13(coreHandle);
		case 14:
			return effectG14(coreHandle);
		case 15:
			return effectG15(coreHandle);
		case 16:
			return effectG16(coreHandle);
		}
		return null;
	}

	@Override
	public BasicValueType getParams() {
		return null;
	}

	public int getType() {
		return getBundle().getInt(KEY_GRAY_TYPE, 0);
	}

	@Override
	public boolean isTrivial() {
		// Only type 0 is trivial.
		return getType() == 0;
	}

	@Override
	public Image process() {
		Bundle bundle = getBundle();
		// Same key and default as getType, so process and isTrivial agree on which type is set.
		int type = bundle.getInt(KEY_GRAY_TYPE, 0);
		return getEffect(type);
	}

	@Override
	public void setParams(BasicValueType value) {
	}

	public void setType(int type) {
		// Overwrites any earlier type without a range check. A value outside 1 to 16 makes process
		// return null.
		getBundle().putInt(KEY_GRAY_TYPE, type);
	}

	@Override
	public String toString() {
		// Type 5 gives "eg5", and an unset type gives "eg0".
		return "eg" + getType();
	}
}
