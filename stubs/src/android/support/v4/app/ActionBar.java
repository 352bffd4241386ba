/*
 * Stand-in for the old action-bar compatibility library's ActionBar (see README, "Stand-ins"): hands on to the
 * platform's android.app.ActionBar. The screen's title is shown in a TextView with the id abs__action_bar_title,
 * the action bar's custom view, whose colour setMoroAltColor sets.
 */
package android.support.v4.app;

import android.view.animation.Animation;

public abstract class ActionBar {
	private static int moroAltColor = 0xFFFFFFFF;

	protected final android.app.ActionBar actionBar;

	protected ActionBar(android.app.ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public static void setMoroAltColor(int color) {
		moroAltColor = color;
	}

	public static int getMoroAltColor() {
		return moroAltColor;
	}

	public void hide() {
		actionBar.hide();
	}

	public void show() {
		actionBar.show();
	}

	/** The platform bar animates itself; the animation is not needed. */
	public void hide(Animation animation) {
		actionBar.hide();
	}

	public void show(Animation animation) {
		actionBar.show();
	}

	public void setBackgroundDrawable(android.graphics.drawable.Drawable background) {
		actionBar.setBackgroundDrawable(background);
	}

	public CharSequence getTitle() {
		return actionBar.getTitle();
	}

	public void setTitle(String title) {
		actionBar.setTitle(title);
		// Unlike the library's setTitle, this also copies the title into the bar's custom view
		// when that view is a TextView.
		android.view.View custom = actionBar.getCustomView();
		if (custom instanceof android.widget.TextView) {
			((android.widget.TextView) custom).setText(title);
		}
	}
}
