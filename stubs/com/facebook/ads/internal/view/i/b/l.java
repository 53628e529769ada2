// Stand-in for the ad SDK's handler of player play events (k).
package com.facebook.ads.internal.view.i.b;

import com.facebook.ads.internal.o.f;

public abstract class l extends f<k> {

	protected l() {
		super(k.class);
	}
}
