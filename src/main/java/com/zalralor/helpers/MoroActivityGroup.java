package com.zalralor.helpers;

import android.app.Activity;

import java.util.Hashtable;

/**
 * A tab host's registry of the activities it runs, by name, so that its children reach each other
 * and the host's shared objects.
 */
public class MoroActivityGroup {
	private final Hashtable<String, Activity> activities = new Hashtable<String, Activity>();

	public void add(String name, Activity activity) {
		// Hashtable throws on null keys or values, so nulls are ignored; a name added again
		// replaces the earlier activity.
		if (name != null && activity != null) {
			activities.put(name, activity);
		}
	}

	public Activity get(String name) {
		return name == null ? null : activities.get(name);
	}

	public void clear() {
		activities.clear();
	}
}
