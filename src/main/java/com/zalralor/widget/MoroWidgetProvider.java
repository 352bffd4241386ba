package com.zalralor.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalralor.streaming.MediaPlayerService;

/**
 * The home-screen widget: each update starts the widget's update service, which draws it. The
 * widget binds the music service for itself (the app's screens may be gone) and hands it out.
 */
public class MoroWidgetProvider extends AppWidgetProvider {
	private static MediaPlayerService mediaStreamer;
	/**
	 * True from a successful bindService until a disconnect or onDisabled; prevents binding twice.
	 */
	private static boolean binding;

	private static final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds because the service runs in the app's own process.
			mediaStreamer = ((MediaPlayerService.MediaStreamerBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mediaStreamer = null;
			// Clearing the flag makes the next getMediaStreamer(context) bind again.
			binding = false;
		}
	};

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, MoroWidgetUpdateService.class));
	}

	@Override
	public void onDisabled(Context context) {
		if (binding) {
			// Unbinds through the application context, the same one used to bind.
			context.getApplicationContext().unbindService(connection);
			binding = false;
			mediaStreamer = null;
		}
		context.stopService(new Intent(context, MoroWidgetUpdateService.class));
	}

	/** The music service as far as the widget has it bound; null before. */
	public static MediaPlayerService getMediaStreamer() {
		return mediaStreamer;
	}

	/** The music service, binding it for the widget first if needed (it arrives shortly after). */
	public static MediaPlayerService getMediaStreamer(Context context) {
		if (!binding) {
			// Bound to the application context so it outlives the caller. If binding fails, the
			// flag stays false and the next call tries again.
			binding = context.getApplicationContext().bindService(new Intent(context, MediaPlayerService.class),
					connection, Context.BIND_AUTO_CREATE);
		}
		// Null right after the first bind: onServiceConnected arrives later.
		return mediaStreamer;
	}
}
