/*
 * Stand-in for the old action-bar compatibility library's ActionBar implementation (see README, "Stand-ins"):
 * the platform action bar of an activity, whose title shows in a TextView with the library's id
 * abs__action_bar_title, set as the bar's custom view.
 */
package com.actionbarsherlock.internal.app;

import android.app.Activity;
import android.support.v4.app.ActionBar;
import android.widget.TextView;

import com.actionbarsherlock.R;

public class ActionBarImpl extends ActionBar {
	private final Activity activity;

	/** The activity's bar, or null when its window has none. */
	public static ActionBarImpl of(Activity activity) {
		android.app.ActionBar bar = activity.getActionBar();
		if (bar == null) {
			return null;
		}
		if (bar.getCustomView() == null || bar.getCustomView().getId() != R.id.abs__action_bar_title) {
			TextView title = new TextView(bar.getThemedContext());
			title.setId(R.id.abs__action_bar_title);
			title.setTextSize(18);
			title.setTextColor(getMoroAltColor());
			title.setText(activity.getTitle());
			bar.setCustomView(title);
			bar.setDisplayShowCustomEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
		}
		return new ActionBarImpl(activity, bar);
	}

	private ActionBarImpl(Activity activity, android.app.ActionBar bar) {
		super(bar);
		this.activity = activity;
	}

	public void setProgressBarIndeterminateVisibility(boolean visible) {
		activity.setProgressBarIndeterminateVisibility(visible);
	}
}
