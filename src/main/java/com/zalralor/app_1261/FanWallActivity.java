/*
 * Builds the inner tab host with two list tabs, one per sorting type, and shares one bitmap
 * manager between them for avatars, destroying it on destroy. It must run inside FanWall, because
 * it casts its parent to FanWall for the background check and forwards search to it.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;

import com.zalralor.cache.BitmapManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.views.TabView;

/**
 * The fan wall's two lists: the posts by date (bubbles) and the posts nearby. Their rows load
 * avatars through its bitmap manager.
 */
public class FanWallActivity extends AbstractTabActivity {
	public static final String TAG = FanWallActivity.class.getName();

	private final BitmapManager bitmapMgr = new BitmapManager();

	public FanWallActivity() {
		// Registered in FanWall's GROUP at construction, so the wall's other activities can look
		// it up by TAG.
		FanWall.GROUP.add(TAG, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_simple);
		super.initTabHost();
		addList(getString(R.string.recent), 0, FanWallListBubbles.class, FanWallListAbstract.SORTING_BY_DATE);
		addList(getString(R.string.nearby), 1, FanWallListSimple.class, FanWallListAbstract.SORTING_BY_LOCATION);
	}

	private void addList(String caption, int index, Class<?> list, int sortingType) {
		Intent intent = new Intent(context, list);
		// Each list learns its order only from this extra, e.g. the nearby tab gets
		// SORTING_BY_LOCATION.
		intent.putExtra(IntentExtras.get("sortingType"), sortingType);
		TabView tab = new TabView(this);
		tab.init(caption, index);
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tab).setContent(intent));
	}

	public BitmapManager getBitmapManager() {
		return bitmapMgr;
	}

	@Override
	public boolean hasBackgroundImage() {
		return ((FanWall) getParent()).hasBackgroundImage();
	}

	@Override
	public boolean onSearchRequested() {
		return getParent().onSearchRequested();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bitmapMgr.destroy();
	}
}
