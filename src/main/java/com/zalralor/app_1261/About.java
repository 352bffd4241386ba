/*
 * Shows the app's header picture, name and band description in the detail layout under the shared
 * action bar, all read from the configuration manager at creation. The media player bar in the
 * layout is the only part with a lifecycle: it is reattached on every resume and cleaned up on
 * destroy.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView;

/**
 * About the app: its picture (from the backend, at IMG_WIDTH x IMG_HEIGHT) and the band's text
 * from the configuration.
 */
public class About extends AbstractFragmentActivity {
	public static final String TAG = About.class.getName();
	/**
	 * Requested picture size, passed to the configuration manager so the image URL it builds asks
	 * for 320 by 200.
	 */
	public static final int IMG_WIDTH = 320;
	public static final int IMG_HEIGHT = 200;

	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_view);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		ThreadedImageView image = (ThreadedImageView) findViewById(R.id.header_image);
		image.setVisibility(View.VISIBLE);
		image.initFillHorizontal(null, null, 200);
		image.setImageUrl(confMan.getApplicationImageUrl(IMG_WIDTH, IMG_HEIGHT));
		ViewBuilder.titleTextLarge((TextView) findViewById(R.id.title), confMan.getAppName());
		ViewBuilder.bodyText((TextView) findViewById(R.id.body), confMan.getBandData().getValue("description"));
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
