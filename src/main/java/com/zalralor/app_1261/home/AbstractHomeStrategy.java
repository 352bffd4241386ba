/*
 * Base for home gallery display strategies: it holds the photo rows, the owning AbstractHome,
 * context and configuration, and picks an ImageView scale type from the configured gallery style.
 * Item clicks and per-image clicks both go through launchURL, which opens a row's URL as a
 * home-section launch action. Subclasses add weak references to the bitmaps they create, so
 * recycleBitmaps can free them all at once.
 */
package com.zalralor.app_1261.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zalralor.app_1261.R;
import com.zalralor.cache.BitmapManager;
import com.zalralor.constants.AppSections;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract Home Gallery Strategy
 */
public abstract class AbstractHomeStrategy implements IHomeStrategy,
														AdapterView.OnItemClickListener {

	public static final String TAG_ABSTRACT_HOME_STRATEGY = AbstractHomeStrategy.class.getName();

	protected BitmapManager bitmapMgr = new BitmapManager();
	protected Handler handler = new Handler();

	protected AbstractHome home;
	protected List<DataRow> data;
	protected Context context;
	protected ConfigurationManager confMan;

	/**
	 * CENTER_CROP stays in effect when the gallery style matches none of the named cases.
	 */
	protected ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

	protected Set<WeakReference<Bitmap>> bitmaps = new HashSet<WeakReference<Bitmap>>();

	/**
	 * Constructor
	 */
	public AbstractHomeStrategy(Context context, AbstractHome home, List<DataRow> data) {
		this.context = context;
		this.home = home;
		this.data = data;

		// Configuration is loaded from the application context, not from the passed context.
		confMan = ConfigurationManager.getConfig(AppContext.get());
		String style = confMan.getHomeGalleryStyle();

		// "bottom" maps to FIT_END, "top" to FIT_START and "center" to FIT_CENTER.
		if (style.equals("bottom")) {
			scaleType = ImageView.ScaleType.FIT_END;
		} else if (style.equals("top")) {
			scaleType = ImageView.ScaleType.FIT_START;
		} else if (style.equals("center")) {
			scaleType = ImageView.ScaleType.FIT_CENTER;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The position indexes the shared row list; a failure such as an out-of-range position
			// is caught and logged.
			launchURL(data.get(position).getValue(R.string.K_URL));
		} catch (Exception e) {
			Logger.logd(TAG_ABSTRACT_HOME_STRATEGY, "Error starting home link activity " + e.getMessage());
		}
	}


	/**
	 * Safely launch URL
	 * @param url
	 */
	private void launchURL(String url) {
		try {
			if (!Utils.isEmpty(url)) {
				// Constructing the helper performs the launch, and an empty URL does nothing.
				new LaunchActionHelper(context, url, AppSections.HOME);
			}
		} catch (Exception e) {
			Logger.logd(TAG_ABSTRACT_HOME_STRATEGY, "Error starting home link activity " + e.getMessage());
		}
	}

	/**
	 * Recycles the bitmaps as necessary
	 */
	public void recycleBitmaps() {
		int cnt = bitmaps.size();
		Logger.logd(TAG_ABSTRACT_HOME_STRATEGY, StringHelper.build("RECYCLING BITMAPS -> ", String.valueOf(cnt), " from ", getClass().getSimpleName()));
		int i = 0;
		for (WeakReference<Bitmap> bitmap : bitmaps) {
			// Bitmaps already collected leave a cleared reference, which is skipped but still
			// counted in the log.
			if (bitmap.get() != null) {
				bitmap.get().recycle();
			}
			Logger.logv(TAG_ABSTRACT_HOME_STRATEGY, "hard recycle bitmap " + (++i));
		}
		// Clearing the set drops the recycled entries so they are never recycled twice, and a
		// garbage collection is then requested.
		bitmaps.clear();
		System.gc();
	}

	/*
	 * ==================================================================================== INERCLASSES ====================================================================================
	 */

	protected class OnImageClickListener implements View.OnClickListener {

		private String url;

		/**
		 * The URL is captured per image, and a click follows the same launch path as onItemClick.
		 */
		public OnImageClickListener(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			launchURL(url);
		}
	};
}
