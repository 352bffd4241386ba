/*
 * Stand-in for the cloud-to-device messaging client (see README, "Stand-ins"). No push service is rebuilt:
 * register asks the backend stand-in (the app's base_url + /c2dm_register/<sender>/<package>) for a
 * registration id, keeps it, and broadcasts it to the app's receiver as the real service would; a push
 * message is a RECEIVE broadcast to the same receiver.
 */
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class C2DMessaging {
	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFS = "com.google.android.c2dm";
	private static final String KEY = "dm_registration";

	private C2DMessaging() {
	}

	public static void register(final Context context, final String sender) {
		new Thread(new Runnable() {
			public void run() {
				Intent result = new Intent(REGISTRATION).setPackage(context.getPackageName());
				try {
					int res = context.getResources().getIdentifier("base_url", "string", context.getPackageName());
					HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(res) + "/c2dm_register/"
							+ sender + "/" + context.getPackageName()).openConnection();
					String id;
					try (InputStream in = conn.getInputStream()) {
						id = new String(in.readAllBytes(), "UTF-8").trim();
					}
					context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, id).commit();
					result.putExtra("registration_id", id);
				} catch (Exception e) {
					result.putExtra("error", "SERVICE_NOT_AVAILABLE");
				}
				context.sendBroadcast(result);
			}
		}, "C2DMessaging.register").start();
	}

	public static void unregister(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).commit();
		context.sendBroadcast(new Intent(REGISTRATION).setPackage(context.getPackageName()).putExtra("unregistered",
				context.getPackageName()));
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}
}
