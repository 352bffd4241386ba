/*
 * Requests the news detail for the guid, then looks the tweet up by that guid in the returned
 * NewsModel. It fills the header image, title, body and elapsed time. When no row matches, only
 * the progress is hidden. The media player view is reattached on resume and cleaned up on destroy.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.NewsModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView;

/**
 * One tweet (from its guid): the avatar, the text and when it was posted.
 */
public class TwitterPreview extends AbstractFragmentActivity {
	public static final String TAG = TwitterPreview.class.getName();

	private String guid;
	private View progress;
	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_view);
		configActionBar(getString(R.string.twitter));
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		guid = extras.getString(IntentExtras.get("guid"));
		progress = findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		progress.setVisibility(View.VISIBLE);
		DataAccess.getInstance().getData(confMan.getNewsDetailUrl(guid), false, AppSections.NEWS_PREVIEW, this);
	}

	@Override
	public void onDataReady(Object data) {
		progress.setVisibility(View.GONE);
		// The response is searched by guid instead of taking its first row. A null result returns
		// before the header is made visible.
		DataRow tweet = ((NewsModel) data).getData(guid);
		if (tweet == null) {
			return;
		}
		ThreadedImageView avatar = (ThreadedImageView) findViewById(R.id.header_image);
		avatar.setVisibility(View.VISIBLE);
		avatar.initFillHorizontal(null, null, 200);
		// The header shows the row's "fullsize" image.
		avatar.setImageUrl(tweet.getValue("fullsize"));
		ViewBuilder.titleTextLarge((TextView) findViewById(R.id.title), tweet.getValue("title"));
		ViewBuilder.bodyText((TextView) findViewById(R.id.body), tweet.getValue("description"));
		// pub_date is shown as elapsed time through DateUtil.getTimeElapsed, not as a date.
		ViewBuilder.infoText((TextView) findViewById(R.id.timestamp), DateUtil.getTimeElapsed(tweet.getValue("pub_date")));
	}

	@Override
	public void onDataError(Exception e) {
		progress.setVisibility(View.GONE);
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
