package com.zalralor.models;

import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItem;
import android.view.View;

import com.zalralor.userActions.MoroActionListener;

/**
 * An action-bar item before it is added: title, icon (resource, drawable or a whole view) and the
 * listener; once added it keeps the menu item, so its icon can change later.
 */
public class MoroMenuItem {
	private final String title;
	private int resId;
	private Drawable drawable;
	private View view;
	private final MoroActionListener actionListener;
	private MenuItem menuItem;

	/**
	 * Here drawable stays null. The other constructor leaves resId at 0, and neither constructor
	 * sets the view.
	 */
	public MoroMenuItem(String title, int resId, MoroActionListener actionListener) {
		this.title = title;
		this.resId = resId;
		this.actionListener = actionListener;
	}

	public MoroMenuItem(String title, Drawable drawable, MoroActionListener actionListener) {
		this.title = title;
		this.drawable = drawable;
		this.actionListener = actionListener;
	}

	public String getTitle() { return title; }
	public int getResId() { return resId; }
	public Drawable getDrawable() { return drawable; }
	public View getView() { return view; }
	/**
	 * The view is never set by a constructor, so it is null until this is called.
	 */
	public void setView(View view) { this.view = view; }
	public MoroActionListener getActionListener() { return actionListener; }
	public MenuItem getMenuItem() { return menuItem; }
	/**
	 * Null until whoever adds the item sets it, so an icon change can only reach the menu after
	 * that.
	 */
	public void setMenuItem(MenuItem menuItem) { this.menuItem = menuItem; }
}
