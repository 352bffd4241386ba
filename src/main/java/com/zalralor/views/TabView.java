package com.zalralor.views;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.helpers.ThemeManager;

/**
 * A tab's indicator: its caption on the tab background (R.id.tab_background). Its id is the
 * absolute hash code of the caption, the tab's tag, which the tab-change listener matches.
 */
public class TabView extends LinearLayout {

	public TabView(Activity activity) {
		super(activity);
	}

	public void init(String caption, int index) {
		// Captions with equal hash codes get the same id, and for Integer.MIN_VALUE Math.abs stays
		// negative.
		setId(Math.abs(caption.hashCode()));
		RelativeLayout background = new RelativeLayout(getContext());
		// The fixed id lets callers reach the background, e.g. to change it on selection.
		background.setId(R.id.tab_background);
		// Only index 0 gets the first-tab variant, here and for the outer background.
		background.setBackgroundDrawable(ThemeManager.getGlossyTabBackground(index == 0));
		TextView text = new TextView(getContext());
		text.setText(caption);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(ThemeManager.getNavigationTextColor());
		text.setPadding(8, 14, 8, 14);
		background.addView(text, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setBackgroundDrawable(ThemeManager.getTabLayoutBackground(index == 0));
		addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
