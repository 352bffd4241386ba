package com.zalralor.views;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;

/**
 * A sub-tab's indicator: its caption (R.id.caption). Its id is the absolute hash code of the
 * caption, the tab's tag, which the sub-tab-change listener matches.
 */
public class SubTabView extends LinearLayout {

	public SubTabView(Activity activity) {
		super(activity);
	}

	public void init(String caption) {
		// Captions with equal hash codes get the same id, and for Integer.MIN_VALUE Math.abs stays
		// negative.
		setId(Math.abs(caption.hashCode()));
		setGravity(Gravity.CENTER);
		TextView text = new TextView(getContext());
		// The fixed id lets callers find the caption to restyle it.
		text.setId(R.id.caption);
		text.setText(caption);
		addView(text);
	}
}
