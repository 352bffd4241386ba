/*
 * Children come only from init(), not the constructor, which just sets up a vertical, centred,
 * padded layout. Each init() call appends an icon and a single-line title in the theme's
 * navigation colour, so a second call adds a second pair.
 */
package com.zalralor.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;

/**
 * A section's button in the More grid: its icon above its title.
 */
public class MoreButton extends LinearLayout {

	public MoreButton(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setPadding(6, 12, 6, 12);
	}

	public void init(int iconResId, String title) {
		ImageView icon = new ImageView(getContext());
		icon.setImageResource(iconResId);
		addView(icon);
		TextView text = new TextView(getContext());
		text.setText(title);
		text.setGravity(Gravity.CENTER);
		text.setSingleLine(true);
		text.setTextColor(ThemeManager.getNavigationTextColor());
		addView(text);
	}
}
