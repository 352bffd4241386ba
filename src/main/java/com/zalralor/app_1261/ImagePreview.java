/*
 * Shows one picture at full size: the URL passed under the thumbnail extra is loaded into the
 * image view by a BitmapManager that this screen creates and also destroys.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.widget.ImageView;

import com.zalralor.cache.BitmapManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.ViewBuilder;

/**
 * A picture at full size, with its title.
 */
public class ImagePreview extends AbstractFragmentActivity {
	public static final String TAG = ImagePreview.class.getName();
	private final BitmapManager bitmaps = new BitmapManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		// The image view is looked up after setContentView, so the image_preview layout must
		// contain R.id.image.
		bitmaps.loadBitmap(new BitmapManager.Parameters(extras.getString(IntentExtras.get("thumbnail")),
				(ImageView) findViewById(R.id.image)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the manager this screen created, after the base class has run its own teardown.
		bitmaps.destroy();
	}
}
