package com.zalralor.helpers;

import android.widget.ImageButton;

import com.actionbarsherlock.R;
import com.zalralor.userActions.OnLikeClickListener;

/**
 * The like button of an action bar: a heart that likes the item when tapped.
 */
public class LikeActionHelper {
	private final ImageButton view;

	public LikeActionHelper(String guid, String controller, OnLikeClickListener listener) {
		// The current activity lends its theme to the button; the application context is used
		// before any activity has resumed.
		view = new ImageButton(AppContext.currentActivity() != null ? AppContext.currentActivity() : AppContext.get());
		view.setImageResource(R.drawable.ab_like_icon);
		view.setBackgroundDrawable(null);
		view.setContentDescription(AppContext.get().getString(R.string.like));
		view.setOnClickListener(listener);
	}

	public ImageButton getView() {
		return view;
	}
}
