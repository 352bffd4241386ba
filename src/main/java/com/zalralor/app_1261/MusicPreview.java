/*
 * Shows one track. onCreate reads the guid, sizes the header and requests the detail. onDataReady
 * stores the first row in track, fills the cover, title and "artist - album", sets up the buttons
 * and invalidates the menu. onCreateOptionsMenu adds like and share only once track is set, so the
 * menu is first built without them and built again with them after the data arrives. A locked
 * track gets a disabled button with the locked text. Otherwise play streams the track in the mini
 * player, and buy opens the track's buy link when it has one.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;

/**
 * A track's detail (from its guid): cover, title, artist and album, with play (in the mini player)
 * and buy; the action bar likes and shares it. A locked track shows locked and does not play.
 */
public class MusicPreview extends AbstractFragmentActivity {
	public static final String TAG = MusicPreview.class.getName();

	/**
	 * Read once in onCreate; it keys the detail URL, the lock check, the share action and the like
	 * request.
	 */
	private String guid;
	/**
	 * Null until the detail arrives; the play and buy actions and the menu all read it.
	 */
	private DataRow track;
	private View progress;
	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_view);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		guid = extras.getString(IntentExtras.get("guid"));
		progress = findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		((ThreadedImageView) findViewById(R.id.header_image)).initFillHorizontal(null, null, 200);
		progress.setVisibility(View.VISIBLE);
		DataAccess.getInstance().getData(confMan.getMusicDetailUrl(guid), false, AppSections.MUSIC_PREVIEW, this);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMusicBackgroundUrl();
	}

	@Override
	public void onDataReady(Object data) {
		progress.setVisibility(View.GONE);
		if (((AbstractDataRowModel) data).getData().isEmpty()) {
			return;
		}
		// Kept in the field because the button actions and the menu run later and read it from
		// there.
		track = ((AbstractDataRowModel) data).getData().get(0);
		ThreadedImageView cover = (ThreadedImageView) findViewById(R.id.header_image);
		cover.setVisibility(View.VISIBLE);
		cover.setImageUrl(track.getValue("thumbnail"));
		ViewBuilder.titleTextLarge((TextView) findViewById(R.id.title), track.getValue("title"));
		ViewBuilder.bodyText((TextView) findViewById(R.id.body), StringHelper.build(track.getValue("artist"), " - ", track.getValue("album")));
		Button play = (Button) findViewById(R.id.primary_button);
		play.setVisibility(View.VISIBLE);
		String groupId = track.getValue("unlock_group_id");
		// A guid that is not numeric is checked as "0", together with the group id, the MUSIC
		// section and the hidden value. Only the LOCKED state disables play; any other state lets
		// the track play.
		if (LockedContentManager.getInstance().getItemState(Utils.isNumeric(guid) ? guid : "0", groupId, AppSections.MUSIC,
				track.getValue("hidden")) == LockedContentManager.LOCKED) {
			ViewBuilder.button(play, getString(R.string.track_locked));
			play.setEnabled(false);
		} else {
			ViewBuilder.button(play, getString(R.string.play), new Runnable() {
				public void run() {
					mediaPlayer.startStreaming(track);
				}
			});
			// Buy appears only for an unlocked track with a non-empty buy link; otherwise the
			// secondary button stays as the layout has it.
			if (!Utils.isEmpty(track.getValue("7digital_url"))) {
				Button buy = (Button) findViewById(R.id.secondary_button);
				buy.setVisibility(View.VISIBLE);
				ViewBuilder.button(buy, getString(R.string.BUY), new Runnable() {
					public void run() {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(track.getValue("7digital_url"))));
					}
				});
			}
		}
		// Rebuilds the menu so that onCreateOptionsMenu now sees track set and adds like and
		// share.
		invalidateOptionsMenu();
	}

	@Override
	public void onDataError(Exception e) {
		progress.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Before the data arrives, or when the result was empty, only the base class menu is
		// built.
		if (track != null) {
			menuHelper.addMenuOption(menu, new MoroMenuItem(getString(R.string.like), R.drawable.ab_like_icon, new OnMusicLikeListener()));
			OnShareClickListener share = new OnShareClickListener(guid);
			share.setItemTitle(track.getValue("title"));
			share.setMessageBody(ShareActionHelper.makeShareEmailBody(track.getValue("title")));
			menuHelper.addMenuOption(menu, new MoroMenuItem(getString(R.string.share), R.drawable.ab_share_icon, share));
		}
		return super.onCreateOptionsMenu(menu);
	}

	/** Likes the track on the backend. */
	private class OnMusicLikeListener extends MoroActionListener {
		@Override
		public void execute() {
			// The request runs on its own thread, named after this screen. A null result shows the
			// could-not-post message, and any other result shows the liked message.
			ThreadFactory.newThread(new Runnable() {
				public void run() {
					String result = HttpClient.getInstance(context).makeHttpGetRequestGetString(confMan.getMusicLikeUrl(guid));
					MoroToast.makeText(result == null ? R.string.could_not_post : R.string.liked, Toast.LENGTH_SHORT);
				}
			}, StringHelper.build(TAG, "->like()")).start();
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
	}
}
