/*
 * Shows one place. onCreate sets up the background and the tab host, then requests the detail URL
 * for the guid extra. onDataReady puts the place's name in the action bar and loads its picture
 * into the header. It then adds one tab whose content is LocationsInfo, given the whole row under
 * the object extra. The tab's indicator view is hidden, so only the content shows under the
 * picture.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.TabView;

/**
 * A place's detail (from its id): its picture, then its information (address, phone, hours, links,
 * check-in) in the tab below.
 */
public class LocationsPreview extends AbstractFragmentTabActivity {
	public static final String TAG = LocationsPreview.class.getName();

	private RelativeLayout progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbed_detail_view);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		// The tab host has to be ready before onDataReady runs, because that method adds the tab
		// to mTabHost.
		super.initTabHost();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		progress.setVisibility(View.VISIBLE);
		DataAccess.getInstance().getData(confMan.getLocationsDetailUrl(extras.getString(IntentExtras.get("guid"))), false,
				AppSections.LOCATIONS_PREVIEW, this);
	}

	/**
	 * Overrides the base class hook with the configured locations background URL.
	 */
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getLocationsBackgroundUrl();
	}

	@Override
	public void onDataReady(Object data) {
		progress.setVisibility(View.GONE);
		// An empty result leaves the screen without a tab, since get(0) below needs at least one
		// row.
		if (((AbstractDataRowModel) data).getData().isEmpty()) {
			return;
		}
		DataRow place = ((AbstractDataRowModel) data).getData().get(0);
		getSupportActionBar().setTitle(place.getValue("name"));
		ThreadedImageView picture = (ThreadedImageView) findViewById(R.id.header_image);
		// The picture is sized before its URL is set, with 150 as the height argument where the
		// other detail screens pass 200.
		picture.initFillHorizontal(null, null, 150);
		picture.setImageUrl(place.getValue("imgurl"));
		Intent info = new Intent(context, LocationsInfo.class);
		info.putExtra(IntentExtras.get("object"), place);
		TabView tab = new TabView(this);
		String caption = getString(R.string.information);
		tab.init(caption, 0);
		tab.setVisibility(View.GONE);
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tab).setContent(info));
	}

	@Override
	public void onDataError(Exception e) {
		progress.setVisibility(View.GONE);
	}
}
