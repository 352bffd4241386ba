/*
 * Stand-in for the old action-bar compatibility library's menu item (see README, "Stand-ins"): the members the
 * app calls, handed on to the platform's android.view.MenuItem.
 */
package android.support.v4.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Unlike the library's menu item, an interface extending android.view.MenuItem, this class only
 * wraps one and offers just these members; the if-room and with-text flags are absent.
 */
public class MenuItem {
	public static final int SHOW_AS_ACTION_NEVER = android.view.MenuItem.SHOW_AS_ACTION_NEVER;
	public static final int SHOW_AS_ACTION_ALWAYS = android.view.MenuItem.SHOW_AS_ACTION_ALWAYS;

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}

	private final android.view.MenuItem item;

	public MenuItem(android.view.MenuItem item) {
		this.item = item;
	}

	public int getItemId() {
		return item.getItemId();
	}

	public int getGroupId() {
		return item.getGroupId();
	}

	public MenuItem setTitle(int title) {
		item.setTitle(title);
		return this;
	}

	public MenuItem setIcon(int iconRes) {
		item.setIcon(iconRes);
		return this;
	}

	public MenuItem setIcon(Drawable icon) {
		item.setIcon(icon);
		return this;
	}

	public MenuItem setActionView(View view) {
		item.setActionView(view);
		return this;
	}

	public MenuItem setActionView(int layoutRes) {
		item.setActionView(layoutRes);
		return this;
	}

	public void setShowAsAction(int actionEnum) {
		item.setShowAsAction(actionEnum);
	}

	public MenuItem setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
		item.setOnMenuItemClickListener(listener == null ? null : new android.view.MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(android.view.MenuItem clicked) {
				return listener.onMenuItemClick(MenuItem.this);
			}
		});
		return this;
	}
}
