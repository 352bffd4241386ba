/*
 * List screen for the plain layout; it registers itself in the shared group registry and builds
 * its list with the simple adapter.
 */
package com.zalralor.app_1261;

import com.zalralor.helpers.ViewBuilder;

public class FanWallListSimple extends FanWallListAbstract {
	
	public static final String TAG = 				FanWallListSimple.class.getName();
	
	
	public FanWallListSimple() {
		FanWall.GROUP.add(TAG, this);
	}

	@Override
	protected void createList() {
		listAdapter = new FanWallListAdapterSimple(this);
		ViewBuilder.listViewWithFooter(getListView(), listAdapter, footerView, true);
	}

}
