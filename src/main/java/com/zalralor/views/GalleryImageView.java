package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.ImageAccess;
import com.zalralor.factory.ThreadFactory;

/**
 * One picture of a full-screen gallery: the image (loaded in the background, a spinner meanwhile)
 * with its caption along the bottom.
 */
public class GalleryImageView extends RelativeLayout {
	private final ImageView image;
	private final TextView caption;
	private final ProgressView progress;
	/**
	 * Bound to the thread that builds the view, so loaded bitmaps are applied on that thread.
	 */
	private final Handler handler = new Handler();

	public GalleryImageView(Context context, ImageView.ScaleType scaleType) {
		super(context);
		// A Gallery parent requires its own LayoutParams type.
		setLayoutParams(new android.widget.Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		image = new ImageView(context);
		// A gallery that sets no scale type keeps the image view's own.
		if (scaleType != null) {
			image.setScaleType(scaleType);
		}
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added after the image, so it draws on top of the image.
		progress = new ProgressView(context, null);
		addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		caption = new TextView(context);
		caption.setTextColor(0xFFFFFFFF);
		caption.setBackgroundColor(0x99000000);
		caption.setGravity(Gravity.CENTER);
		caption.setPadding(8, 8, 8, 8);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		// Added last, so the caption draws over both the image and the spinner.
		addView(caption, lp);
	}

	public void setCaption(String text) {
		caption.setText(text);
		// Null or empty text hides the caption, so no empty dark bar shows.
		caption.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public TextView getCaptionTextView() {
		return caption;
	}

	public void setProgressVisibility(int visibility) {
		progress.setVisibility(visibility);
	}

	/**
	 * Each call loads on its own new thread. The bitmap is set, and the spinner hidden, back on
	 * the handler's thread.
	 */
	public void setImageUrl(final String url) {
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				final Bitmap b = ImageAccess.getInstance().getImage(url, getContext());
				handler.post(new Runnable() {
					public void run() {
						image.setImageBitmap(b);
						progress.setVisibility(View.GONE);
					}
				});
			}
		}, "GalleryImageView->setImageUrl()").start();
	}

	/** Lets go of the picture; with all, the view is done with for good. */
	public void recycle(boolean all) {
		// Drops the bitmap reference. Without all, the view can still show another image.
		image.setImageBitmap(null);
		if (all) {
			removeAllViews();
		}
	}
}
