/*
 * Hosts the fan wall as a single hidden tab running FanWallActivity and owns the post action. Its
 * comment listener is offered in the action bar menu and run again after sign-in. When a post
 * succeeds, it reaches the two list activities through the static GROUP registry and reloads them.
 * FanWall and FanWallActivity register themselves in GROUP when constructed, and onDestroy clears
 * it.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.MoroActivityGroup;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;

/**
 * The fan wall section: the action bar with the post button, over FanWallActivity (its recent and
 * nearby lists). The wall's activities find each other through GROUP.
 */
public class FanWall extends AbstractFragmentTabActivity implements OnUserActionCommentPost {
	public static final String TAG = FanWall.class.getName();
	/**
	 * Registry keyed by each activity's TAG; it is static so the nested tab activities can reach
	 * it without a reference to this one.
	 */
	public static MoroActivityGroup GROUP = new MoroActivityGroup();

	private OnCommentClickListener commentClickListener;
	private MediaPlayerLayout mediaPlayer;

	public FanWall() {
		GROUP.add(TAG, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_full);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		super.initTabHost();
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		// Posts go to the band's wall with parent "0"; the same listener instance serves the menu,
		// the photo result and the sign-in result.
		commentClickListener = new OnCommentClickListener(confMan.getBandId(), "0", "fanwall", this);
		TabView tab = new TabView(this);
		String caption = getString(R.string.fan_wall);
		tab.init(caption, 0);
		// The only tab's indicator is hidden, so the tab host just frames FanWallActivity.
		tab.setVisibility(View.GONE);
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tab).setContent(new Intent(context, FanWallActivity.class)));
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getFanwallBackgroundUrl();
	}

	public OnCommentClickListener getOnCommentClickListener() {
		return commentClickListener;
	}

	public void updateActionBarProgress(boolean show) {
		setProgressBarIndeterminateVisibility(show);
	}

	/** A new post shows at the top of both lists. */
	public void onCommentPostedSuccessfully(String commentBody) {
		for (String list : new String[] {FanWallListBubbles.TAG, FanWallListSimple.TAG}) {
			FanWallListAbstract wall = (FanWallListAbstract) GROUP.get(list);
			// A list missing from GROUP is skipped; each one found is asked to fetch its comments
			// again.
			if (wall != null) {
				wall.getComments(true);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menuHelper.addMenuOption(menu, new MoroMenuItem(getString(R.string.post), R.drawable.ab_comment_icon, commentClickListener));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppContext.setCurrentActivity(this);
		// 118: a photo picked for the post; 207: back from signing in to post.
		if (requestCode == 118 && data != null && data.getData() != null) {
			// The picked image's URI is resolved to a file path before the listener keeps it for
			// the upload.
			commentClickListener.setUploadPictureUri(StringHelper.getRealPathFromURI(data.getData(), this));
		} else if (requestCode == 207 && new PreferenceManager().isLoggedIn()) {
			commentClickListener.execute();
		}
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
		// Clearing GROUP drops the references to this activity and the nested ones, so a new fan
		// wall starts with an empty registry.
		GROUP.clear();
	}
}
