// Stand-in for the ad SDK's handler of player pause events (i).
package com.facebook.ads.internal.view.i.b;

import com.facebook.ads.internal.o.f;

public abstract class j extends f<i> {

	protected j() {
		super(i.class);
	}
}
