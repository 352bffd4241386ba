package com.zalralor.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalralor.helpers.AppContext;

/**
 * The app's toasts, shown on the UI thread from any thread. A toast given an id replaces the one
 * shown before under the same id.
 */
public final class MoroToast {
	/**
	 * Main looper: whatever thread posts, the toast is made and shown on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Toast last;
	private static int lastId;

	public static void makeText(int resId, int duration) {
		makeText(AppContext.get().getString(resId), duration, 0);
	}

	public static void makeText(int resId, int duration, int id) {
		makeText(AppContext.get().getString(resId), duration, id);
	}

	public static void makeText(String text, int duration) {
		makeText(text, duration, 0);
	}

	public static void makeText(final String text, final int duration, final int id) {
		handler.post(new Runnable() {
			public void run() {
				// Id 0 never cancels anything, so untagged toasts queue up instead of replacing
				// each other.
				if (id != 0 && id == lastId && last != null) {
					last.cancel();
				}
				Activity activity = AppContext.currentActivity();
				// The current activity is used when there is one, otherwise the application
				// context.
				last = Toast.makeText(activity != null ? activity : AppContext.get(), text, duration);
				// Only the latest toast is remembered, so an id replaces its toast only if no
				// other toast came in between.
				lastId = id;
				last.show();
			}
		});
	}

	private MoroToast() {}
}
