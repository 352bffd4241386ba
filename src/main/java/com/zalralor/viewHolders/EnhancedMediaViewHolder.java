/*
 * Plain holder of public, mutable view references for a media row, with no logic: the title texts
 * and their wrapper, a threaded image with its gloss, stats icons with their counts, and an arrow.
 */
package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

/** The views of one row, looked up once. */
public class EnhancedMediaViewHolder {
	public TextView title;
	public RelativeLayout titleWrapper;
	public TextView subtitle;
	public ThreadedImageView mediaImage;
	public ImageView avatarGloss;
	public RelativeLayout statsContainer;
	public ImageView playImage;
	public TextView playCountTxt;
	public ImageView likeImage;
	public TextView likeCountTxt;
	public ImageView commentsImage;
	public TextView commentCountTxt;
	public ImageView rightArrow;
}
