package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

/** The views of one row, looked up once. */
public class FramedAvatarRowViewHolder {
	public ThreadedImageView avatar;
	public TextView title;
	/**
	 * The frame is its own image view, separate from the avatar.
	 */
	public ImageView frame;
	public ImageView rightArrow;
}
