// Stand-in for the ad SDK's display metrics holder: b is the screen density scale.
package com.facebook.ads.internal.timer;

import android.content.res.Resources;

public class x {
	public static final float b = Resources.getSystem().getDisplayMetrics().density;
}
