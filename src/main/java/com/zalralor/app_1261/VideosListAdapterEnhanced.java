/*
 * Builds the video list rows, each with a full-width thumbnail, a title, a lock-state line and
 * play, like and comment counts. Rows are reused through an EnhancedMediaViewHolder stored in the
 * view's tag: makeView inflates and wires a new row once, and getView refills it for each
 * position. Icons and backgrounds are loaded once in the constructor and shared by every row.
 * Thumbnails load through a BitmapManager taken lazily from the Videos screen, and each finished
 * bitmap is recorded as a weak reference in bitmaps.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.BitmapManager;
import com.zalralor.cache.BitmapManager.Parameters;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.EnhancedMediaViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.lang.ref.WeakReference;

public class VideosListAdapterEnhanced extends VideosListAdapterAbstract {

	public static final String TAG_ENHANCED = VideosListAdapterEnhanced.class.getName();
	
	private BitmapManager bitmapMgr;
	
	/**
	 * Loaded once by initDrawables and set on every new row, so all rows share these drawable
	 * instances.
	 */
	private BitmapDrawable 
		playIcon, 
		likeIcon, 
		commentsIcon, 
		statsBg, 
		diagonalGlossOverlay,
		transparentTitleBg;


	public VideosListAdapterEnhanced(Context context, VideosList videosList) {
		super(context, videosList);
		initDrawables();
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		try {
			// Taken from the Videos entry in Videos.GROUP on the first call that finds it. If the
			// lookup hits a null, the error is logged, this row loads no thumbnail, and the lookup
			// is tried again on the next call.
			if(bitmapMgr == null)
				bitmapMgr = ((Videos)Videos.GROUP.get(Videos.TAG)).getBitmapManager();
		} catch(NullPointerException e) {
			Logger.loge(TAG_ENHANCED, e.toString());
		}

		final DataRow row = items.get(position);
		final int state = getState(row);
		final EnhancedMediaViewHolder vh;	

		// A new row gets a fresh holder, which makeView stores in its tag. A recycled row reuses
		// its holder, hides the old image and badge, and shows progress until the new thumbnail
		// arrives.
		if(rowView == null){
			vh = new EnhancedMediaViewHolder();
			rowView = makeView(parent, vh);

		} else {
			vh = (EnhancedMediaViewHolder)rowView.getTag();
			vh.mediaImage.setImageVisible(View.INVISIBLE);
			vh.mediaImage.setChildImageVisible(View.INVISIBLE);
			vh.mediaImage.setProgressVisibility(View.VISIBLE);
		}

		// Locked and unlocked rows both get a subtitle below the title, so the title's vertical
		// centering is cleared to make room for it.
		if(state == LockedContentManager.LOCKED || state == LockedContentManager.UNLOCKED) {
			((RelativeLayout.LayoutParams)vh.title.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, 0);
			// A recycled row may still hold a subtitle from an earlier position, so it is removed
			// first, which keeps at most one subtitle in the wrapper.
			if(vh.subtitle != null) {
				vh.titleWrapper.removeView(vh.subtitle);
			}
			vh.subtitle = new TextView(context);
			vh.subtitle.setTextSize(10);
			vh.subtitle.setPadding(15, 0, 0, 0);
			// Only locked rows get the lock icon as child image; every other case passes -1.
			if (state == LockedContentManager.LOCKED) {
				vh.mediaImage.setChildImage(R.drawable.lock_icon);
				vh.subtitle.setText(context.getString(R.string.video_locked));
				vh.subtitle.setTextColor(Color.RED);
			} else {
				vh.mediaImage.setChildImage(-1);
				vh.subtitle.setText(context.getString(R.string.video_unlocked));
				vh.subtitle.setTextColor(Color.WHITE);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, R.id.title);
			vh.subtitle.setLayoutParams(lp);
			vh.subtitle.setVisibility(View.VISIBLE);
			vh.titleWrapper.addView(vh.subtitle);
		} else {
			// Rows in any other state only hide an earlier subtitle instead of removing it.
			vh.mediaImage.setChildImage(-1);
			if(vh.subtitle != null) {
				vh.subtitle.setVisibility(View.GONE);
			}
		}
		// Runs after every branch has chosen the child image, so the badge matches this row's
		// state.
		vh.mediaImage.processChildImage();

		String val = row.getValue(R.string.K_FULL_SIZE);
		// An image URL with scale type "ca" is switched to scale type "c" before loading; other
		// values load unchanged.
		if(Utils.getScaleType(val).equals("ca")) {
			val = Utils.changeScaleType(val, "c");
		}
		
		Parameters params = new Parameters(val, vh.mediaImage.getImageView());
		params.scaleType = ScaleType.CENTER_CROP;
		if(bitmapMgr != null) {
			// Set only when a manager exists; weak references let finished bitmaps be collected
			// while still being listed.
			params.imageFinished = new Runnable() {
				public void run() {
					bitmaps.add(new WeakReference<Bitmap>(vh.mediaImage.getBitmap()));
				}
			};
			bitmapMgr.loadBitmap(params);
		}

		vh.title.setText(row.getValue(R.string.K_TITLE));
		vh.title.setPadding(10, 0, 35, 0);
		vh.playCountTxt.setText(StringHelper.formatCount(row.getValue(R.string.K_PLAYS)));
		vh.likeCountTxt.setText(StringHelper.formatCount(row.getValue(R.string.K_LIKES)));
		vh.commentCountTxt.setText(StringHelper.formatCount(row.getValue(R.string.K_TOTAL_COMMENTS)));

		ViewBuilder.listViewRow(rowView, position, false, vh.rightArrow, false);
		return rowView;
	}


	private View makeView(ViewGroup parent, EnhancedMediaViewHolder vh) {

		// Inflated against the parent without attaching, since the list attaches the returned row
		// itself.
		View rowView = mInflater.inflate(R.layout.media_item_row_threaded, parent, false);
		vh.title = (TextView)rowView.findViewById(R.id.title);
		vh.titleWrapper = (RelativeLayout)rowView.findViewById(R.id.title_wrapper);
		vh.titleWrapper.setBackgroundDrawable(transparentTitleBg);
		vh.mediaImage = (ThreadedImageView)rowView.findViewById(R.id.media_image);
		vh.mediaImage.setSkipRetries(true);
		vh.mediaImage.setScaleType(ScaleType.CENTER_CROP);
		vh.mediaImage.initFillHorizontal(null, null, 250);

		vh.avatarGloss = (ImageView)rowView.findViewById(R.id.avatar_gloss);
		vh.avatarGloss.setBackgroundDrawable(diagonalGlossOverlay);

		vh.statsContainer = (RelativeLayout)rowView.findViewById(R.id.stats_container);
		vh.statsContainer.setBackgroundDrawable(statsBg);

		vh.playImage = (ImageView)rowView.findViewById(R.id.play_image);
		vh.playImage.setImageDrawable(playIcon);

		vh.playCountTxt = (TextView)rowView.findViewById(R.id.play_count_text);

		vh.likeImage = (ImageView)rowView.findViewById(R.id.like_image);
		vh.likeImage.setImageDrawable(likeIcon);

		vh.likeCountTxt = (TextView)rowView.findViewById(R.id.like_count_text);

		vh.commentsImage = (ImageView)rowView.findViewById(R.id.comments_image);
		vh.commentsImage.setImageDrawable(commentsIcon);

		vh.commentCountTxt = (TextView)rowView.findViewById(R.id.comments_count_text);

		vh.rightArrow = (ImageView)rowView.findViewById(R.id.right_arrow);

		// getView reads the holder back from recycled rows by casting getTag(), so it must be
		// stored here.
		rowView.setTag(vh);
		return rowView;
	}
	
	/**
	 * Each cast requires the resource to be a bitmap, otherwise construction fails with a
	 * ClassCastException; the title background comes from ThemeManager instead.
	 */
	private void initDrawables() {
		Resources rez = context.getResources();
		playIcon = (BitmapDrawable) rez.getDrawable(R.drawable.stats_play_icon);
		likeIcon = (BitmapDrawable) rez.getDrawable(R.drawable.like_icon_gray);
		commentsIcon = (BitmapDrawable) rez.getDrawable(R.drawable.comments_icon_gray);
		statsBg = (BitmapDrawable) rez.getDrawable(R.drawable.stats_background);
		diagonalGlossOverlay = (BitmapDrawable) rez.getDrawable(R.drawable.diagonal_gloss);
		transparentTitleBg = ThemeManager.getTransparentTitleBackground();
	}

}
