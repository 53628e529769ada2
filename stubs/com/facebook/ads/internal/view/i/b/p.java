// Stand-in for the ad SDK's handler of player time update events (o).
package com.facebook.ads.internal.view.i.b;

import com.facebook.ads.internal.o.f;

public abstract class p extends f<o> {

	protected p() {
		super(o.class);
	}
}
