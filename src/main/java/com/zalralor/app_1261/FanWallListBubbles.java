/*
 * List screen for the bubble layout; it registers itself in the shared group registry and builds
 * its list with the bubble adapter.
 */
package com.zalralor.app_1261;

import android.widget.ListView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;

public class FanWallListBubbles extends FanWallListAbstract {
	
	public static final String TAG = 				FanWallListBubbles.class.getName();
	
	public FanWallListBubbles() {
		FanWall.GROUP.add(TAG, this);
	}

	@Override
	protected void createList() {
		listAdapter = new FanWallListAdapterBubbles(this);
		ListView lv = ViewBuilder.listViewWithFooter(getListView(), listAdapter, footerView, true);
		lv.setOnScrollListener(this);
		lv.setDivider(ThemeManager.getTransparentDrawable());
		// Detached at once, so More appears only when commentsReady finds further pages.
		removeMoreButton();
	}

}
