/*
 * Public mutable fields and no logic: an avatar row's image, its title, body and time-ago texts,
 * the comment control, the arrow and the text wrapper, for a binder to set and read.
 */
package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

/** The views of one row, looked up once. */
public class FullAvatarRowViewHolder {
	public ThreadedImageView avatar;
	public TextView title;
	public TextView body;
	public TextView timeago;
	public RelativeLayout commentControl;
	public ImageView rightArrow;
	public LinearLayout textWrapper;
}
