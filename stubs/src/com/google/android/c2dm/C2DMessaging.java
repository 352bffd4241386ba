/*
 * Stand-in for the cloud-to-device messaging client (see README, "Stand-ins"). No push service is rebuilt:
 * register asks the backend stand-in (the app's base_url + /c2dm_register/<sender>/<package>) for a
 * registration id, keeps it, and broadcasts it to the app's receiver as the real service would; then it
 * fetches the messages the backend keeps for that id (/c2dm_receive/<id>) while the id stays registered,
 * and hands each to the same receiver as a RECEIVE broadcast whose extras are the message's fields.
 */
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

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
				int res = context.getResources().getIdentifier("base_url", "string", context.getPackageName());
				String id;
				try {
					id = fetch(context.getString(res) + "/c2dm_register/" + sender + "/" + context.getPackageName()).trim();
					context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, id).commit();
					result.putExtra("registration_id", id);
				} catch (Exception e) {
					result.putExtra("error", "SERVICE_NOT_AVAILABLE");
					id = null;
				}
				context.sendBroadcast(result);
				try {
					receive(context, context.getString(res) + "/c2dm_receive/" + id, id);
				} catch (Exception e) {
					// The push service is gone: no more messages.
				}
			}
		}, "C2DMessaging.register").start();
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Hands on each message waiting for the id, every half second, until the id is dropped or the service is gone. */
	private static void receive(Context context, String url, String id) throws Exception {
		while (id != null && id.equals(getRegistrationId(context))) {
			for (String message : fetch(url).split("\n")) {
				if (message.isEmpty()) {
					continue;
				}
				Intent intent = new Intent(RECEIVE).setPackage(context.getPackageName());
				for (String field : message.split("&")) {
					String[] kv = field.split("=", 2);
					intent.putExtra(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
				}
				context.sendBroadcast(intent);
			}
			Thread.sleep(500);
		}
	}

	public static void unregister(Context context) {
		// The real client only asks the service to unregister, and the id is dropped once the
		// service answers. Here both happen at once, which also ends the receive loop.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).commit();
		context.sendBroadcast(new Intent(REGISTRATION).setPackage(context.getPackageName()).putExtra("unregistered",
				context.getPackageName()));
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}
}
