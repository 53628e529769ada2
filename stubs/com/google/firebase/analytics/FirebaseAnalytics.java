// Stand-in for Firebase Analytics: keeps every logged event in memory instead of sending it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {

	public static class Event {
		public final String name;
		public final Bundle params;

		Event(String name, Bundle params) {
			this.name = name;
			this.params = params;
		}
	}

	private static FirebaseAnalytics instance;
	private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		events.add(new Event(name, params == null ? null : new Bundle(params)));
	}

	/**
	 * The Firebase class has no such method; only this stub exposes the logged events.
	 */
	public List<Event> getLoggedEvents() {
		return events;
	}
}
