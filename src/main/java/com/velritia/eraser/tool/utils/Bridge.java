/*
 * Converts density-independent sizes to pixels using the application's resources and display
 * density.
 */
package com.velritia.eraser.tool.utils;

import com.velritia.eraser.tool.general.QuasatroApplication;

public class Bridge {
	public static int dpResourceToPixel(final int resource) {
		return QuasatroApplication.get().getResources().getDimensionPixelSize(resource);
	}
	
	public static float dpToPixel(final float dp) {
		// Density 160 is the baseline, so at 480 dpi the factor is 3 and 10 dp becomes 30 px.
		return dp * (QuasatroApplication.get().getResources().getDisplayMetrics().densityDpi / 160f);
	}
}
