/*
 * Does all its work in the constructor and keeps no state. It walks the config's tab rows, skips
 * any whose controller maps to no section or to the current one, and sets the More tab aside. It
 * then trims the rest and refills the container with equally weighted buttons wired to the
 * launcher.
 */
package com.zalralor.views;

import android.app.Activity;
import android.widget.LinearLayout;

import com.actionbarsherlock.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.launcher.OnLauncherClickListener;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's section buttons, built from the config's tabs: the first ones the app has a
 * section for, then More (which lists them all) when they don't all fit. A tap opens the section.
 */
public class NavigationBar {
	public static final int MAX_BUTTONS = 5;

	public NavigationBar(Activity activity, String section, LinearLayout container) {
		ConfigurationManager confMan = ConfigurationManager.getConfig(activity);
		List<DataRow> tabs = new ArrayList<DataRow>();
		DataRow more = null;
		for (DataRow tab : confMan.getTabData()) {
			String target = confMan.getControllerToSectionMap().get(tab.getValue("kTabController"));
			if (target == null || target.equals(section)) {
				continue;
			}
			if ("More".equals(tab.getValue("kTabController"))) {
				more = tab;
			} else {
				tabs.add(tab);
			}
		}
		// Example: six usable tabs plus More keep the first four and More, five buttons; four plus
		// More keep all five. With no More tab the list is never trimmed.
		if (more != null && tabs.size() >= MAX_BUTTONS) {
			tabs = tabs.subList(0, MAX_BUTTONS - 1);
			tabs.add(more);
		} else if (more != null) {
			tabs.add(more);
		}
		container.removeAllViews();
		for (DataRow tab : tabs) {
			MoreButton button = new MoreButton(activity);
			int icon = confMan.getSectionIconResId(tab.getValue("kTabController"));
			// A negative icon id falls back to the app icon.
			button.init(icon < 0 ? R.drawable.icon : icon, tab.getValue("kTabDisplayName"));
			button.setBackgroundDrawable(ThemeManager.getNavigationColorStates(255));
			button.setOnClickListener(new OnLauncherClickListener(activity, tab.getValue("kTabController"),
					tab.getValue("kTabDisplayName"), tab.getValue("kUrl"), tab.getValue("category_id")));
			container.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
	}
}
