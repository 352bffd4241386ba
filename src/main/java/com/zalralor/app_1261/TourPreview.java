/*
 * Loads one show's detail by guid and, once it arrives, fills the flyer header and title and
 * builds two tabs: the fans list in TourGoing and the photos in TourPhotos. onDataReady keeps only
 * the first row of the response in show, which both createTabs and getShareListener read. Tabs
 * therefore exist only after a non-empty response. Whether the show is still ahead comes from its
 * timestamp and decides both the fans tab's caption and its type extra.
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
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView;

/**
 * A show's detail (from its guid): its flyer, then the tabs of the fans going (or who went) and the
 * show's photos. Sharing the show is offered to its tabs.
 */
public class TourPreview extends AbstractFragmentTabActivity {
	public static final String TAG = TourPreview.class.getName();

	private String guid;
	private DataRow show;
	private OnShareClickListener shareListener;
	private RelativeLayout progress;
	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbed_detail_view);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		super.initTabHost();
		guid = extras.getString(IntentExtras.get("guid"));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		progress.setVisibility(View.VISIBLE);
		DataAccess.getInstance().getData(confMan.getToursDetailUrl(guid), false, AppSections.TOUR_PREVIEW, this);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getEventsBackgroundUrl();
	}

	@Override
	public void onDataReady(Object data) {
		progress.setVisibility(View.GONE);
		// An empty response leaves show null and adds no tabs.
		if (((AbstractDataRowModel) data).getData().isEmpty()) {
			return;
		}
		show = ((AbstractDataRowModel) data).getData().get(0);
		ThreadedImageView flyer = (ThreadedImageView) findViewById(R.id.header_image);
		flyer.initFillHorizontal(null, null, 150);
		flyer.setImageUrl(show.getValue("flyer_image"));
		// The title reads "city - venue", for example "Springfield - Main Hall".
		getSupportActionBar().setTitle(StringHelper.build(show.getValue("city"), " - ", show.getValue("venue")));
		createTabs();
	}

	@Override
	public void onDataError(Exception e) {
		progress.setVisibility(View.GONE);
	}

	private void createTabs() {
		Long start = DateUtil.getEventTime(show.getValue("timestamp"));
		// A null start from DateUtil counts as upcoming. Otherwise, a start at or after now is
		// upcoming: a show an hour from now gives type 1 and the "going" caption, and one from
		// yesterday gives type 0 and "went".
		boolean upcoming = start == null || start >= System.currentTimeMillis();

		Intent going = new Intent(context, TourGoing.class);
		going.putExtra(IntentExtras.get("id"), show.getValue("id"));
		going.putExtra(IntentExtras.get("type"), upcoming ? 1 : 0);
		// The show's whole row travels as two parallel lists, keys and values, in matching order.
		going.putExtra(IntentExtras.get("keys"), show.getArrayListKeys());
		going.putExtra(IntentExtras.get("values"), show.getArrayListValues());
		addTab(getString(upcoming ? R.string.going : R.string.went), 0, going);

		Intent photos = new Intent(context, TourPhotos.class);
		photos.putExtra(IntentExtras.get("id"), show.getValue("id"));
		addTab(getString(R.string.show_photos), 1, photos);
	}

	private void addTab(String caption, int index, Intent content) {
		TabView tab = new TabView(this);
		tab.init(caption, index);
		// The caption also serves as the tab spec's tag.
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tab).setContent(content));
	}

	/** Shares the show; "going" shares that the user goes. */
	public OnShareClickListener getShareListener() {
		// The listener is created once per screen for the guid. Its title and message body are
		// refreshed on every call, so they follow the loaded show and stay empty until show is
		// set.
		if (shareListener == null) {
			shareListener = new OnShareClickListener(guid);
		}
		String title = show == null ? "" : StringHelper.build(show.getValue("venue"), ", ", show.getValue("city"));
		shareListener.setItemTitle(title);
		shareListener.setMessageBody(ShareActionHelper.makeShareEmailBody(title));
		return shareListener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Makes this activity current again on return, before any share continues.
		AppContext.setCurrentActivity(this);
		// 203: back from signing in to share; the share goes on once signed in.
		if (requestCode == 203 && new PreferenceManager().isLoggedIn()) {
			getShareListener().execute("going");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.cleanup();
		}
	}
}
