package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** The views of one row, looked up once. */
public class ActionRowViewHolder {
	public ImageView actionIcon;
	public TextView actionText;
	public ImageView rightArrow;
	public RelativeLayout contentWrapper;
	/**
	 * Not a view: a flag kept alongside the row's views.
	 */
	public boolean parentHasBackground;
}
