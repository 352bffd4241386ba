/*
 * Shows a single video loaded by the guid in the intent. The detail feed arrives in onDataReady,
 * which fills the header image, texts and counts, decides whether play is offered, and then
 * rebuilds the options menu so comment and share appear. A VideosListAdapter holding just this row
 * does the playing and the comment opening. The media player layout is reattached on resume and
 * cleaned up on destroy.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView;

import java.util.Collections;

/**
 * A video's detail (from its guid): picture, title, text and counts, with play (as the videos list
 * plays it), its comments and sharing. A locked video shows locked and does not play.
 */
public class VideosPreview extends AbstractFragmentActivity {
	public static final String TAG = VideosPreview.class.getName();

	/**
	 * Holds only the loaded row once data arrives, so index 0 in playVideo and openComments means
	 * this video.
	 */
	private VideosListAdapter video;
	/**
	 * Null until the feed arrives. onCreateOptionsMenu checks it to decide whether to add any
	 * options.
	 */
	private DataRow row;
	private View progress;
	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_view);
		configActionBar(getString(R.string.videos));
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		video = new VideosListAdapter(context, null);
		progress.setVisibility(View.VISIBLE);
		// Fresh is false and no lifetime is given, so any disk copy of this feed is used as it is,
		// however old.
		DataAccess.getInstance().getData(confMan.getVideosDetailUrl(extras.getString(IntentExtras.get("guid"))), false,
				AppSections.VIDEOS_PREVIEW, this);
	}

	@Override
	public void onDataReady(Object data) {
		progress.setVisibility(View.GONE);
		// An empty feed leaves row null, the button hidden and the menu without options.
		if (((AbstractDataRowModel) data).getData().isEmpty()) {
			return;
		}
		row = ((AbstractDataRowModel) data).getData().get(0);
		video.setItems(Collections.singletonList(row));
		ThreadedImageView image = (ThreadedImageView) findViewById(R.id.header_image);
		image.setVisibility(View.VISIBLE);
		image.initFillHorizontal(null, null, 200);
		image.setImageUrl(row.getValue(R.string.K_THUMBNAIL));
		ViewBuilder.titleTextLarge((TextView) findViewById(R.id.title), row.getValue(R.string.K_TITLE));
		ViewBuilder.bodyText((TextView) findViewById(R.id.body), row.getValue(R.string.K_DESCRIPTION));
		// Builds one line: the plays count, the plays label, a dash, the likes count and the likes
		// label.
		ViewBuilder.infoText((TextView) findViewById(R.id.timestamp), StringHelper.build(
				StringHelper.formatCount(row.getValue(R.string.K_PLAYS)), " ", getString(R.string.plays), " - ",
				StringHelper.formatCount(row.getValue(R.string.K_LIKES)), " ", getString(R.string.likes)));
		Button play = (Button) findViewById(R.id.primary_button);
		play.setVisibility(View.VISIBLE);
		// The adapter decides the lock. A locked video gets a disabled button labelled as locked
		// in place of a play action.
		if (video.getState(row) == LockedContentManager.LOCKED) {
			ViewBuilder.button(play, getString(R.string.video_locked));
			play.setEnabled(false);
		} else {
			ViewBuilder.button(play, getString(R.string.play), new Runnable() {
				public void run() {
					video.playVideo(0);
				}
			});
		}
		// The menu was built before row existed, so it is rebuilt here to add the comment and
		// share options.
		invalidateOptionsMenu();
	}

	@Override
	public void onDataError(Exception e) {
		progress.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (row != null) {
			menuHelper.addMenuOption(menu, new MoroMenuItem(getString(R.string.comment), R.drawable.ab_comment_icon, new MoroActionListener() {
				@Override
				public void execute() {
					video.openComments(0);
				}
			}));
			// Sharing is keyed by the video's guid, with its title used as the item title and in
			// the email body.
			OnShareClickListener share = new OnShareClickListener(row.getValue(R.string.K_GUID));
			share.setItemTitle(row.getValue(R.string.K_TITLE));
			share.setMessageBody(ShareActionHelper.makeShareEmailBody(row.getValue(R.string.K_TITLE)));
			menuHelper.addMenuOption(menu, new MoroMenuItem(getString(R.string.share), R.drawable.ab_share_icon, share));
		}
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
	}
}
