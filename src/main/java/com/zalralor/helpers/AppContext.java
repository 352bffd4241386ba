package com.zalralor.helpers;

import android.app.Activity;
import android.content.Context;

/**
 * The application context, and the activity the user sees now, for code that has neither at hand.
 */
public final class AppContext {
	private static Context context;
	private static Activity currentActivity;

	public static Context get() {
		return context;
	}

	public static void set(Context ctx) {
		// Prefers the application context, which outlives any single activity; falls back to the
		// given one.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static Activity currentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
		// An activity that resumes before anything called set also seeds the context.
		if (context == null && activity != null) {
			set(activity);
		}
	}

	private AppContext() {}
}
