// Stand-in for the ad SDK's event handler: handles the events of one type sent on an EventBus.
package com.facebook.ads.internal.o;

public abstract class f<T> {

	final Class<T> type;

	protected f(Class<T> type) {
		this.type = type;
	}

	public abstract void a(T event);
}
