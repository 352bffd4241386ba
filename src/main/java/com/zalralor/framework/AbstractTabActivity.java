/*
 * In onCreate, sets up the shared state each tab host needs: the application context, the
 * configuration, the menu helper, and the launching intent's extras, which are never null.
 * onResume records the activity as the current one for code that has no activity at hand. The
 * platform menu callbacks wrap their arguments in the support Menu and MenuItem types and pass
 * them to overloads that subclasses can override. By default those overloads add the global
 * options and hand taps to the menu helper.
 */
package com.zalralor.framework;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.widget.TabHost;

import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Utils;

/**
 * Base for the tab hosts without an action bar of their own. The children hand their options menu
 * to it; it holds the global options.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractTabActivity extends TabActivity {
	protected Context context;
	protected ConfigurationManager confMan;
	protected MenuHelper menuHelper;
	protected Bundle extras;
	protected TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.set(getApplicationContext());
		context = AppContext.get();
		confMan = ConfigurationManager.getConfig(context);
		menuHelper = MenuHelper.getInstance();
		extras = getIntent().getExtras();
		// A launch without extras gets an empty bundle, so subclasses can read extras without a
		// null check.
		if (extras == null) {
			extras = new Bundle();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only on creation, so the host becomes current again when
		// the user returns to it.
		AppContext.setCurrentActivity(this);
	}

	/** Call after the content view (with the android:id/tabhost) is set. */
	protected void initTabHost() {
		mTabHost = getTabHost();
	}

	public boolean hasBackgroundImage() {
		return !Utils.isEmpty(getBackgroundImageUrl());
	}

	protected String getBackgroundImageUrl() {
		return "";
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// The wrapper lets subclasses override a single support-type overload instead of the
		// platform one.
		return onCreateOptionsMenu(new Menu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		return onOptionsItemSelected(new MenuItem(item));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menuHelper.addGlobalOptions(menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		menuHelper.handleMenuOption(item, this);
		return true;
	}
}
