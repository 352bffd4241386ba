/*
 * Shows a ranked list of fans for one period at a time. A horizontal strip picks the period, and
 * each pick requests that period's leaderboard URL through DataAccess with this activity as the
 * callback. onDataReady replaces the list's items and hides the progress panel, while onDataError
 * only hides it. The constructor registers the instance in the static GROUP, which onDestroy
 * clears along with the media player and the bitmap cache.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.zalralor.cache.BitmapManager;
import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.MoroActivityGroup;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.views.MediaPlayerLayout;

import java.util.Arrays;
import java.util.List;

/**
 * The fans' leaderboard, by points of all time, this month, this week or today (the strip on top);
 * a fan opens their profile.
 */
@SuppressWarnings("deprecation")
public class TopUsers extends AbstractFragmentListActivity {
	public static final String TAG = TopUsers.class.getName();
	/**
	 * Shared by every instance: each constructor call adds this activity under TAG, and onDestroy
	 * clears the whole group.
	 */
	public static MoroActivityGroup GROUP = new MoroActivityGroup();
	/**
	 * Request keys in strip order. Position i of R.array.top_users_periods maps to PERIODS.get(i),
	 * so both need the same order and at most this length; for example, tapping the third label
	 * loads "weekly".
	 */
	private static final List<String> PERIODS = Arrays.asList("all", "monthly", "weekly", "daily");

	/**
	 * Owned by this screen, handed out through getBitmapManager and destroyed in onDestroy.
	 */
	private final BitmapManager bitmapMgr = new BitmapManager();
	private TopUsersListAdapter listAdapter;
	private CategoryGalleryAdapter periodsAdapter;
	private RelativeLayout progress;
	private MediaPlayerLayout mediaPlayer;

	public TopUsers() {
		GROUP.add(TAG, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strip_list);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.content));
		super.initBackground();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		listAdapter = new TopUsersListAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter, listAdapter);
		periodsAdapter = new CategoryGalleryAdapter(context);
		// Index 0 starts selected, matching the initial load of PERIODS.get(0) at the end of
		// onCreate.
		periodsAdapter.setItems(Arrays.asList(getResources().getStringArray(R.array.top_users_periods)), 0);
		Gallery strip = (Gallery) findViewById(R.id.gallery);
		strip.setAdapter(periodsAdapter);
		strip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The highlight moves before the request, so the strip shows the new period while
				// progress is visible.
				periodsAdapter.setSelection(position);
				load(PERIODS.get(position));
			}
		});
		load(PERIODS.get(0));
	}

	private void load(String period) {
		progress.setVisibility(View.VISIBLE);
		// Each period has its own URL, and the reply arrives in onDataReady or onDataError on this
		// activity.
		DataAccess.getInstance().getData(confMan.getTopUsersUrl(period), true, AppSections.TOP_USERS, this);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getTopuserBackgroundUrl();
	}

	public BitmapManager getBitmapManager() {
		return bitmapMgr;
	}

	@Override
	public void onDataReady(Object data) {
		progress.setVisibility(View.GONE);
		// The rows of the new period replace whatever period was listed before.
		listAdapter.setItems(((AbstractDataRowModel) data).getData());
	}

	@Override
	public void onDataError(Exception e) {
		progress.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menuHelper.addMenuOption(menu, new MoroMenuItem(getString(R.string.info), R.drawable.ab_info_icon, new MoroActionListener() {
			@Override
			public void execute() {
				startActivity(new Intent(context, TopUsersHelp.class));
			}
		}));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer.reattach();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.cleanup();
		bitmapMgr.destroy();
		GROUP.clear();
	}
}
