package com.zalralor.viewHolders;

import android.widget.TextView;

/** The views of one row, looked up once. */
public class SingleTextViewHolder {
	/**
	 * The row's one and only view.
	 */
	public TextView description;
}
