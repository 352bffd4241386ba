/*
 * Connects push registration and push delivery to the backend and the notification shade.
 * Registration and unregistration both go through post(), which sends the registration id and
 * device type, or on removal the device type alone, to the save or delete URL on a new thread so
 * the callback does not wait on the network. Each incoming message builds an intent for the popup
 * screen and wraps it in a pending intent keyed by a fresh id. It then posts a notification under
 * that same id, creating the channel first on Android O and later.
 */
package com.zalralor.app_1261;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's push receiver: a registration id is saved on the backend (and removed with the
 * unregistration); a push message becomes a notification that opens NotificationServicePopup with
 * the message's id, title, text, queue id and action link.
 */
public class C2DMReceiver extends C2DMBaseReceiver {
	public static final String TAG = C2DMReceiver.class.getName();
	/**
	 * Notification channel id for Android O and later; onMessage creates it on every message, and
	 * creating an existing channel again leaves it in place.
	 */
	public static final String CHANNEL = "push";

	@Override
	public void onRegistered(final Context context, final String registrationId) {
		post(context, true, registrationId);
	}

	@Override
	public void onUnregistered(Context context) {
		post(context, false, null);
	}

	private void post(final Context context, final boolean save, final String registrationId) {
		// The application context is set and the configuration read on the calling thread; only
		// the HTTP post runs on the new thread.
		AppContext.set(context);
		final ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				if (save) {
					params.add(new BasicNameValuePair("registration_id", registrationId));
				}
				params.add(new BasicNameValuePair("device_type", "android"));
				HttpClient.getInstance(context).postRequest(save ? confMan.getPushServiceSaveUrl() : confMan.getPushServiceDeleteUrl(), params);
			}
		}, StringHelper.build(TAG, "->post()")).start();
	}

	@Override
	public void onMessage(Context context, Intent message) {
		// Masking the clock keeps the id non-negative. It serves as both the notification id and
		// the pending intent's request code, so a later message gets its own notification instead
		// of replacing an earlier one, and FLAG_UPDATE_CURRENT refreshes extras only when the ids
		// match.
		int id = (int) (System.currentTimeMillis() & 0x7FFFFFF);
		String title = message.getStringExtra("title");
		String text = message.getStringExtra("message");
		Intent popup = new Intent(context, NotificationServicePopup.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		popup.putExtra(IntentExtras.get("id"), id);
		popup.putExtra(IntentExtras.get("title"), title);
		popup.putExtra(IntentExtras.get("message"), text);
		popup.putExtra(IntentExtras.get("queueId"), message.getStringExtra("queueId"));
		popup.putExtra(IntentExtras.get("action"), message.getStringExtra("action"));
		NotificationManager noteMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			noteMan.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.push_settings),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(title == null ? context.getString(R.string.app_name) : title)
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, popup, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		noteMan.notify(id, builder.build());
	}

	@Override
	public void onError(Context context, String errorId) {
		Logger.loge(TAG, StringHelper.build("push registration failed: ", errorId));
	}
}
