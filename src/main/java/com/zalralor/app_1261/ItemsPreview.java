/*
 * Shows one item's detail. onCreate builds the detail URL from the guid extra and requests it from
 * DataAccess while the progress view is up. onDataReady fills the header image, title, body and
 * info line from the first row. An empty result only hides the progress and leaves the layout as
 * it was. The mini player follows the screen's resume and destroy.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView;

/**
 * An item's detail (from its id): its picture, title, group and text.
 */
public class ItemsPreview extends AbstractFragmentActivity {
	public static final String TAG = ItemsPreview.class.getName();

	private View progress;
	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_view);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		progress.setVisibility(View.VISIBLE);
		DataAccess.getInstance().getData(confMan.getItemsDetailUrl(extras.getString(IntentExtras.get("guid"))), false,
				AppSections.ITEMS_PREVIEW, this);
	}

	@Override
	public void onDataReady(Object data) {
		progress.setVisibility(View.GONE);
		// With no rows there is nothing to show, and returning here keeps get(0) from throwing on
		// an empty list.
		if (((AbstractDataRowModel) data).getData().isEmpty()) {
			return;
		}
		DataRow item = ((AbstractDataRowModel) data).getData().get(0);
		ThreadedImageView image = (ThreadedImageView) findViewById(R.id.header_image);
		image.setVisibility(View.VISIBLE);
		// The image is sized before its URL is set, so the image loads full width with 200 as its
		// height argument.
		image.initFillHorizontal(null, null, 200);
		image.setImageUrl(item.getValue("img"));
		ViewBuilder.titleTextLarge((TextView) findViewById(R.id.title), item.getValue("title"));
		ViewBuilder.bodyText((TextView) findViewById(R.id.body), item.getValue("description"));
		ViewBuilder.infoText((TextView) findViewById(R.id.timestamp), item.getValue("group"));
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
