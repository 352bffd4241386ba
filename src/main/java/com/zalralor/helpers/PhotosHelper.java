package com.zalralor.helpers;

import com.zalralor.constants.AppSections;
import com.zalralor.models.DataRow;

public final class PhotosHelper {
	/**
	 * A photo is locked while its "hidden" flag is set and its item or group was not unlocked.
	 */
	public static boolean isLocked(DataRow row) {
		String guid = row.getValue("guid");
		// A non-numeric guid becomes "0", so such photos without a group share one unlock key.
		return LockedContentManager.getInstance().getItemState(Utils.isNumeric(guid) ? guid : "0",
				row.getValue("unlock_group_id"), AppSections.PHOTOS, row.getValue("hidden")) == LockedContentManager.LOCKED;
	}

	private PhotosHelper() {}
}
