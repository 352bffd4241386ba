/*
 * Builds its own two children in the constructor on a horizontal LinearLayout, the default
 * orientation; callers set the icon by resource id and style the label through getButtonText().
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;

/**
 * A large button on the theme's button background: an icon beside its text.
 */
public class BeveledImageButton extends LinearLayout {
	private final ImageView icon;
	private final TextView text;

	public BeveledImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setClickable(true);
		// setPadding takes raw pixels, so these insets, like the 12 before the label, do not scale
		// with screen density.
		setPadding(16, 12, 16, 12);
		setBackgroundDrawable(ThemeManager.Button.background());
		icon = new ImageView(context);
		addView(icon);
		text = new TextView(context);
		text.setPadding(12, 0, 0, 0);
		text.setTextSize(18);
		addView(text);
	}

	public TextView getButtonText() {
		return text;
	}

	public void setIcon(int resId) {
		icon.setImageResource(resId);
	}
}
