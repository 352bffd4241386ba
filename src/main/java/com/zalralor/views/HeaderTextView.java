/*
 * Both constructors run init() for the theme background, group text colour, bold style and
 * padding; only the code constructor sets text, and the XML one leaves it to attributes.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;

/**
 * A section header: bold text on the theme's section header bar.
 */
public class HeaderTextView extends TextView {

	public HeaderTextView(Context context, String text) {
		super(context);
		init();
		setText(text);
	}

	public HeaderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setBackgroundDrawable(ThemeManager.getSectionHeaderBackground());
		setTextColor(ThemeManager.getListGroupTextColor());
		// Passing the current typeface keeps its family and adds only bold.
		setTypeface(getTypeface(), Typeface.BOLD);
		setPadding(12, 6, 12, 6);
	}
}
