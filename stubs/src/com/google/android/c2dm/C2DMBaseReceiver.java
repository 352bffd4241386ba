/*
 * Stand-in for the cloud-to-device messaging client's receiver base (see README, "Stand-ins"): turns the
 * REGISTRATION and RECEIVE broadcasts into the calls an app's push receiver implements.
 */
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (C2DMessaging.REGISTRATION.equals(intent.getAction())) {
			if (intent.getStringExtra("error") != null) {
				onError(context, intent.getStringExtra("error"));
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(context);
			} else {
				onRegistered(context, intent.getStringExtra("registration_id"));
			}
		} else if (C2DMessaging.RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}

	public abstract void onRegistered(Context context, String registrationId);

	public abstract void onUnregistered(Context context);

	public abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);
}
