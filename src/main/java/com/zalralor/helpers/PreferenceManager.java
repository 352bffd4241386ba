/*
 * Stores and reads small app settings through Android shared preferences. The constants are the
 * stored key names. Setters write to a private "login_preference" file through one reused editor,
 * and getters read that same file with fixed defaults. The device's default preference file is
 * only read, and only as a whole map. Login checks combine stored boolean flags with
 * token-and-expiry pairs.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceManager {

	// User Generated Preferences
	public static final String PREFERENCE_TWITTER_USERNAME = "twitter_username";
	public static final String PREFERENCE_TWITTER_PASS = "twitter_pass";
	
	public static final String PREFERENCE_FACEBOOK_SESSION = "fbsession";
	public static final String PREFERENCE_FACEBOOK_FBUID = "fbuid";
	
	public static final String PREFERENCE_FOURSQUARE_TOKEN = "token";
	
	public static final String PREFERENCE_RENREN_TOKEN = "renren_token";
	public static final String PREFERENCE_RENREN_EXP = "renren_exp";
	
	public static final String PREFERENCE_WEIBO_TOKEN = "weibo_token";
	public static final String PREFERENCE_WEIBO_EXP = "weibo_exp";
	
	/**
	 * What gets saved is the key string, not the constant name, so changing a value leaves data
	 * stored under the old key unreadable.
	 */
	public static final String PREFERENCE_FAVORITE = "favortie";
	public static final String PREFERENCE_LOCK_MAILINGLIST = "lockMailingList";
	public static final String PREFERENCE_IS_DYNAMIC_CONFIGURATION = "is_dynamic_configuration";
		
	// Shared Preferences
	public static final String PREFERENCE_LOGIN = "login_preference";

	public static final String PREFERENCE_BAND_NAME = "bandName";
	public static final String PREFERENCE_CERT_TYPE = "certType";

	public static final String IS_ALREADY_RUN = "is_already_run";
	public static final String PREFERENCE_IS_PLAYER_OPEN = "is_player_open";
	public static final String PREFERENCE_IS_PLAYER_INCLUDE = "is_player_include";
	public static final String PREFERENCE_IS_MUSIC_AT_STARTUP = "is_music_at_startup";

	// Push States
	public static final String REGISTERED_PUSH = "registered_push";
	public static final String UPDATED_C2DM_ID = "push_updated_33";
	public static final String DECLINED_PUSH = "declined_push";
	
	// In App Purchases
	public static final String IAP_RESTORE_TRANSACTION = "iapRestoreTransactions";
	
	public static final String HAS_ACCEPTED_DISCLAIMER = "hasAcceptedDisclaimer";
	 
	public static final String EXIT_AUTOMATICALLY = "exitAutomatically";
	
	public static final String TAG = PreferenceManager.class.getName();
	
	//Batch Downloader Preferences
	public static final String USER_ACCEPT_BATCH_DOWNLOAD = "userAcceptedBatch";
	public static final String BATCH_DOWNLOAD_FINISHED = "batchDownloadFinished";
	public static final String USER_PROMPTED_FOR_BATCH_DOWNLOAD = "userPromptedForBatchDownload";
	
	public static final String IS_LOGGEDIN_TWITTER = "isLoggedInTwitter";
	public static final String IS_LOGGEDIN_FACEBOOK = "isLoggedInFacebook";
	public static final String IS_LOGGEDIN_FOURSQUARE = "isLoggedInFoursquare";
	
	private SharedPreferences.Editor editor;
	private SharedPreferences settings;
	private SharedPreferences generalPreferences;

	public PreferenceManager() {
		final Context context = AppContext.get();
		// Without an application context all three fields stay null, and every accessor then
		// throws NullPointerException.
		if (context != null) {
			settings = context.getSharedPreferences(PREFERENCE_LOGIN, Context.MODE_PRIVATE);
			editor = settings.edit();
			generalPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		}
	}
	
	public void setBooleanPreference(final String key, final boolean preference) {
		editor.putBoolean(key, preference);
		// commit persists synchronously before returning, so each setter call costs one write; its
		// boolean result is ignored.
		editor.commit();
	}
	
	public void setStringPreference(final String key, final String preference) {
		editor.putString(key, preference);
		editor.commit();
	}
	
	public boolean getBooleanPreference(final String key) {  
		return settings.getBoolean(key, false);
	}

	public boolean getBooleanPreference(final String key, final boolean defaultVal) {  
		return settings.getBoolean(key, defaultVal);
	}
	
	public String getStringPreference(final String key) {  
		// A missing key reads as null here; the boolean getter defaults to false unless given a
		// default, and the int getter defaults to 0.
		return settings.getString(key, null);
	}

	public int getIntPreference(final String key) {  
		return settings.getInt(key, 0);
	}

	public Map<String, ?> getGeneralPreferences() {
		return generalPreferences.getAll();
	}
	
	public boolean isLoggedIn(final String serviceKey, final String serviceExpKey) {
		try {
			// The expiry is stored as a string. A missing key yields null, which Long.parseLong
			// rejects with NumberFormatException; that is caught below, so the method returns
			// false.
			final Long expTimestamp = Long.parseLong(getStringPreference(serviceExpKey));
			final String token = getStringPreference(serviceKey);

			// Both must hold: a non-empty token and an expiry that DateUtil does not report as
			// passed.
			if (!Utils.isEmpty(token) && !DateUtil.hasExpired(expTimestamp)) {
				return true;
			}
		} catch (final Exception e) {
			// Any failure is logged at debug level and treated as logged out.
			Logger.logd(TAG, e.getMessage());
		}

		return false;
	}
	
	public boolean isLoggedIn() {
		// Twitter and Facebook count by their stored flags, Renren and Weibo by token and expiry;
		// evaluation stops at the first true.
		return getBooleanPreference(IS_LOGGEDIN_TWITTER)			||
			   getBooleanPreference(IS_LOGGEDIN_FACEBOOK)		||
			   isLoggedIn(PREFERENCE_RENREN_TOKEN, PREFERENCE_RENREN_EXP) ||
			   isLoggedIn(PREFERENCE_WEIBO_TOKEN, PREFERENCE_WEIBO_EXP);	
	}
}
