// Stand-in for the ad SDK's video player: its duration, playback position and event bus.
package com.facebook.ads.internal.view.i;

import com.facebook.ads.internal.o.EventBus;

public class a_2 {

	private final EventBus eventBus = new EventBus();
	private int duration;
	private int position;

	public void setProgress(int durationMillis, int positionMillis) {
		duration = durationMillis;
		position = positionMillis;
	}

	public int getDuration() {
		return duration;
	}

	public int getCurrentPositionInMillis() {
		return position;
	}

	public EventBus getEventBus() {
		return eventBus;
	}
}
