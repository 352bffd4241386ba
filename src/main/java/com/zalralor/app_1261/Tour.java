package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.TourModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;

/**
 * This activity displays the tour dates in two tabs using
 * nested TourList's activities
 * in each tab.
 *
 */
public class Tour extends AbstractFragmentTabActivity {
	

	/**
	 * Tab activity that loads tour data and then builds one tab each for upcoming and past shows.
	 */
	public static final String TAG = Tour.class.getName();

	
	private TourModel dataModel;
	private MediaPlayerLayout mediaPlayer;
	private RelativeLayout progress;
	

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
		setContentView(R.layout.tab_layout_full);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		super.initBackground();
		configActionBar();
		super.initTabHost();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		// The tabs are built only after the data arrives, in onDataReady.
		getTours();

	}
	
	
	
	/**
	 * Request the needed data to be loaded. Defers to {@link DataAccess}<br>
	 * {@link DataAccess} runs in a separate thread and then passes the data back to
	 * the current activity using the {@link #onDataReady(Object)} callback.
	 */
	private void getTours() {
		progress.setVisibility(View.VISIBLE);
		String url = this.confMan.getToursUrl(this.categoryId);
		// Not a forced refresh; 500000L is passed as the cache argument to DataAccess.
		DataAccess.getInstance().getData(url, false, AppSections.TOUR, this, 500000L);
	}


	
	/**
	 * Create the tour date tabs if data to populate them exists.
	 */
	private void createTabs() {
		// The current tab is reset to 0 before clearing, so no out-of-range selection survives the
		// clear when tabs are rebuilt.
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();

		int tabCnt = 0;	
		TabView upcoming = null;
		TabView past = null;
		// The action bar title is built up as "title - caption" for each tab that exists; it is
		// applied only when fewer than two tabs are shown.
		StringBuffer fullTitle = new StringBuffer(title);

		if (dataModel.hasFutureShows()) {
			Intent futureShows = new Intent(this.context, TourList.class);
			// Only the upcoming list gets type 1; the past list passes no type extra.
			futureShows.putExtra(IntentExtras.get("type"), 1);
			futureShows.putExtra(IntentExtras.get("categoryId"), this.categoryId);
			futureShows.putExtra(IntentExtras.get("title"), this.title);
			
			upcoming = new TabView(this);
			// Tab indicators start hidden and are shown only when both tabs exist, so a single
			// list appears without a tab strip.
			upcoming.setVisibility(View.GONE);
			String caption = getString(R.string.upcoming_shows);
			fullTitle.append(" - ").append(caption);
			upcoming.init(caption, 0);
			
			mTabHost.addTab(mTabHost
					.newTabSpec(caption)
					.setIndicator(upcoming)
					.setContent(futureShows));
			tabCnt++;
		}
		
		if (dataModel.hasPastShows()) {
			Intent pastShows = new Intent(this.context, TourList.class);
			pastShows.putExtra(IntentExtras.get("categoryId"), this.categoryId);
			pastShows.putExtra(IntentExtras.get("title"), this.title);
			
			past = new TabView(this);
			past.setVisibility(View.GONE);
			String caption = getString(R.string.past_shows);
			fullTitle.append(" - ").append(caption);
			past.init(caption, 1);
			
			mTabHost.addTab(mTabHost
					.newTabSpec(caption)
					.setIndicator(past)
					.setContent(pastShows));
			tabCnt++;
		}
		
		// More than one tab means both branches ran, so neither upcoming nor past is null here.
		if (tabCnt > 1) {
			upcoming.setVisibility(View.VISIBLE);
			past.setVisibility(View.VISIBLE);
			mTabHost.setCurrentTab(0);
		} else {
			// With one tab, or none, the section name goes into the action bar title instead.
			getSupportActionBar().setTitle(fullTitle.toString());
		}
	}
	

	
	/* Reattach the media service to the player */
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
    		mediaPlayer.reattach();
    	}
	}
	
	
	
	/* Clean up on destroy */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
    		mediaPlayer.cleanup();
    	}
	}
	
	
	
	/**
	 * Uses the events background image.
	 * @return background image url
	 */
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getEventsBackgroundUrl();
	}


	@Override
	public void onDataError(final Exception ex) {
		// Called from the loader thread; the UI update is posted to the main thread.
		handler.post(error);
	}

	
	/**
	 * Gets the data model instance.
	 */
	public TourModel getTourDataModel() {
		return dataModel;
	}
	
	
	/**
	 * Call back for when the model has data available.
	 */
	@Override
	public void onDataReady(Object data) {
		dataModel = (TourModel) data;
		// The model is stored on the loader thread, but the tabs are built on the UI thread
		// through the handler.
		handler.post(showsReady);
	}
	
	
	private Runnable showsReady = new Runnable() {
		public void run() {
			createTabs();
			progress.setVisibility(View.GONE);
		}};
	
		
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}};
}
