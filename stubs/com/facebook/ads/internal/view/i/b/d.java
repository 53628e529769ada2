// Stand-in for the ad SDK's handler of player completion events (c).
package com.facebook.ads.internal.view.i.b;

import com.facebook.ads.internal.o.f;

public abstract class d extends f<c> {

	protected d() {
		super(c.class);
	}
}
