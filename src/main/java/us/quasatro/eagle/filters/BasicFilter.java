package us.quasatro.eagle.filters;

import android.os.Bundle;

import us.quasatro.eagle.Image;
import us.quasatro.eagle.filters.values.BasicValueType;

/**
 * Represents a Filter(Effect/Adjust/Blur).
 */
public abstract class BasicFilter {
	protected long coreHandle;

	private Bundle filterBundle;

	/**
	 * The core filter is created from the input image handle here; a null bundle is replaced with
	 * an empty one.
	 */
	public BasicFilter(Image input, Bundle bundle) {
		this.coreHandle = this.init(input.getHandle());

		if (null != bundle) {
			this.filterBundle = bundle;
		} else {
			this.filterBundle = new Bundle();
		}
	}

	@SuppressWarnings("unused")
	@Override
	protected void finalize() throws Throwable {
		// Released without a zero check, and the handle never changes after construction.
		this.release(this.coreHandle);
		super.finalize();
	}

	/**
	 * Subclasses decide how the argument is used: Blur ignores it and the effect filters always
	 * return 0.
	 */
	public abstract int getActiveSliderValue(int slideKey);

	/**
	 * Get Bundle with filters values.
	 */
	public Bundle getBundle() {
		return this.filterBundle;
	}

	/**
	 * Get the values container for filter.
	 * 
	 * @return BasicValueType
	 */
	public abstract BasicValueType getParams();

	protected native long init(long inputImageHandle);

	/**
	 * Check if filter has no effect.
	 */
	public abstract boolean isTrivial();

	/**
	 * Process the Image with current values.
	 * 
	 * @return Image
	 */
	public abstract Image process();

	protected native void release(long basicFilterHandle);

	/**
	 * Save the values container for filter.
	 * 
	 * @param values
	 *            BasicValueType
	 */
	public abstract void setParams(BasicValueType values);

	public abstract String toString();
}
