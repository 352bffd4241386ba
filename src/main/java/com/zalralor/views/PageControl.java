/*
 * setPages rebuilds every dot on each call, so it is the only way to change the count or the
 * current page. Each dot is a 10x10 rounded view, opaque white when current and translucent white
 * otherwise.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zalralor.helpers.ThemeManager;

/**
 * The row of dots under a paged view: one per page, the current one lit.
 */
public class PageControl extends LinearLayout {

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setPages(int count, int current) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			dot.setBackgroundDrawable(ThemeManager.getRoundedBackgroundWithColorAndBorder(
					i == current ? 0xFFFFFFFF : 0x66FFFFFF, null, 5f, null));
			LayoutParams lp = new LayoutParams(10, 10);
			lp.setMargins(5, 6, 5, 6);
			addView(dot, lp);
		}
		// One page or none hides the row as INVISIBLE, which still keeps its space.
		setVisibility(count > 1 ? VISIBLE : INVISIBLE);
	}
}
