/*
 * Turns a section button's click into starting a screen. onClick maps the controller to a section
 * on each click and shows a dead-link toast when none is mapped or no screen class exists. It
 * returns silently when offline and the section is not available offline. Otherwise it builds an
 * intent by section kind, adds title, category id and controller extras, and starts it from the
 * current activity or, lacking one, from the stored context as a new task.
 */
package com.zalralor.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.app_1261.WebContainer;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

/**
 * Opens a configured section (a tab of the config) from a button: its controller names the section
 * through the controller-to-section map; a categorised section opens the categories screen, the web
 * controller the tab's link, the sports pages the web container, any other its activity.
 */
public class OnLauncherClickListener implements View.OnClickListener {
	public static final String TAG = OnLauncherClickListener.class.getName();

	private final Context context;
	private final String controller, title, url, categoryId;

	public OnLauncherClickListener(Context context, String controller, String title, String url, String categoryId) {
		this.context = context;
		this.controller = controller;
		this.title = title;
		this.url = url;
		this.categoryId = categoryId;
	}

	@Override
	public void onClick(View v) {
		// The lookup happens at click time, not when the button is built.
		String section = ConfigurationManager.getConfig(context).getControllerToSectionMap().get(controller);
		if (Utils.isEmpty(section)) {
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
			return;
		}
		if (!Utils.isNetworkUp() && !Utils.isAvailableOffline(section)) {
			return;
		}
		Intent intent;
		try {
			// Any section starting with the categories name plus "_" opens the one categories
			// screen; the full section name travels as the tab type.
			if (section.startsWith(StringHelper.build(AppSections.CATEGORIES, "_"))) {
				// The screen class is found by name, the package name plus "." plus the section; a
				// missing class throws ClassNotFoundException and ends in the toast below.
				intent = new Intent(context, Class.forName(StringHelper.build(context.getPackageName(), ".", AppSections.CATEGORIES)));
				intent.putExtra(IntentExtras.get("tabType"), section);
			} else if (AppSections.BROWSER_INTENT.equals(section)) {
				// Opens the tab's kUrl in an outside viewer, not a screen of the app.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			} else if (AppSections.SPORTS_SCHEDULE.equals(section) || AppSections.SPORTS_STANDINGS.equals(section)) {
				intent = new Intent(context, WebContainer.class);
				// The view type is sent as its ordinal, so WebContainer.ViewType's constant order
				// is part of this contract.
				intent.putExtra(IntentExtras.get("type"), (AppSections.SPORTS_SCHEDULE.equals(section)
						? WebContainer.ViewType.SCHEDULE : WebContainer.ViewType.STANDINGS).ordinal());
			} else {
				intent = new Intent(context, Class.forName(StringHelper.build(context.getPackageName(), ".", section)));
			}
		} catch (ClassNotFoundException e) {
			Logger.loge(TAG, StringHelper.build("no screen for ", section));
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
			return;
		}
		intent.putExtra(IntentExtras.get("title"), title);
		// An empty category id is sent as "0".
		intent.putExtra(IntentExtras.get("categoryId"), Utils.isEmpty(categoryId) ? "0" : categoryId);
		intent.putExtra(IntentExtras.get("controller"), controller);
		Activity current = AppContext.currentActivity();
		if (current != null) {
			current.startActivity(intent);
		} else {
			// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context
			// that is not an activity.
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
