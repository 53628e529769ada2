// Stand-in for the ad SDK's event bus: a(...) registers handlers, b(...) removes them, post delivers an event to the handlers of its type.
package com.facebook.ads.internal.o;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventBus {

	private final List<f> handlers = new ArrayList<>();

	public synchronized void a(f... add) {
		handlers.addAll(Arrays.asList(add));
	}

	public synchronized void b(f... remove) {
		handlers.removeAll(Arrays.asList(remove));
	}

	@SuppressWarnings("unchecked")
	public void post(Object event) {
		List<f> current;
		synchronized (this) {
			current = new ArrayList<>(handlers);
		}
		for (f handler : current) {
			if (handler.type.isInstance(event)) {
				handler.a(event);
			}
		}
	}
}
