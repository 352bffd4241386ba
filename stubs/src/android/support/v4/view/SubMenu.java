/*
 * Stand-in for the old action-bar compatibility library's sub-menu (see README, "Stand-ins"), handed on to the
 * platform's android.view.SubMenu.
 */
package android.support.v4.view;

public class SubMenu extends Menu {
	private final android.view.SubMenu subMenu;

	public SubMenu(android.view.SubMenu subMenu) {
		super(subMenu);
		this.subMenu = subMenu;
	}

	public MenuItem getItem() {
		return new MenuItem(subMenu.getItem());
	}

	public SubMenu setIcon(int iconRes) {
		subMenu.setIcon(iconRes);
		return this;
	}
}
