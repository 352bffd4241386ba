/*
 * Stand-in for the old action-bar compatibility library's menu type (see README, "Stand-ins"): the members the
 * app calls, handed on to the platform's android.view.Menu.
 */
package android.support.v4.view;

public class Menu {
	private final android.view.Menu menu;

	public Menu(android.view.Menu menu) {
		this.menu = menu;
	}

	public MenuItem add(CharSequence title) {
		return new MenuItem(menu.add(title));
	}

	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		return new MenuItem(menu.add(groupId, itemId, order, title));
	}

	public SubMenu addSubMenu(CharSequence title) {
		return new SubMenu(menu.addSubMenu(title));
	}

	public MenuItem findItem(int id) {
		android.view.MenuItem item = menu.findItem(id);
		return item == null ? null : new MenuItem(item);
	}

	public void clear() {
		menu.clear();
	}
}
