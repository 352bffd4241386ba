package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which locked items the user has unlocked, kept in the app's preferences across runs. An item is
 * unlocked only through unlockItem, which the unlock paths (QR scan, share, e-mail sign-up) call; an
 * unlock with a group id unlocks the whole group of that section.
 */
public class LockedContentManager {
	public static final int NEVER_LOCKED = 0;
	public static final int LOCKED = 1;
	public static final int UNLOCKED = 2;

	private static final String PREFS = "locked_content";
	private static LockedContentManager instance;

	public static synchronized LockedContentManager getInstance() {
		if (instance == null) {
			instance = new LockedContentManager();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String key(String section, String groupId, String guid) {
		// A group id wins over the guid: ("photos", "7", "42") gives "photos:group:7", and
		// ("photos", "", "42") gives "photos:item:42".
		return Utils.isEmpty(groupId) ? section + ":item:" + guid : section + ":group:" + groupId;
	}

	/**
	 * 0 when the item is not hidden ("" or "0"), 2 when it or its group was unlocked, else 1.
	 */
	public int getItemState(String guid, String groupId, String section, String hidden) {
		if (Utils.isEmpty(hidden) || "0".equals(hidden)) {
			return NEVER_LOCKED;
		}
		return prefs().getBoolean(key(section, groupId, guid), false) ? UNLOCKED : LOCKED;
	}

	public void unlockItem(String guid, String groupId, String section, String method) {
		// commit writes before returning, so getItemState sees the unlock at once.
		prefs().edit().putBoolean(key(section, groupId, guid), true).commit();
	}

	/**
	 * True when the id was seen before; the first call marks it seen.
	 */
	public boolean hasBeenViewed(String id) {
		String key = "viewed:" + id;
		if (prefs().getBoolean(key, false)) {
			return true;
		}
		// Written on the first call, so a second call for the same id returns true, even within
		// the same run.
		prefs().edit().putBoolean(key, true).commit();
		return false;
	}
}
