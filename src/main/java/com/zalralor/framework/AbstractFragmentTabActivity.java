package com.zalralor.framework;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * A fragment screen (themed action bar, menus, background) that hosts tabs whose content are child
 * activities, run by its own LocalActivityManager as a TabActivity runs them.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractFragmentTabActivity extends AbstractFragmentActivity {
	private static final String STATES_KEY = "android:states";
	protected TabHost mTabHost;
	private LocalActivityManager activityManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchCreate(savedInstanceState != null ? savedInstanceState.getBundle(STATES_KEY) : null);
	}

	/** Call after the content view (with the android:id/tabhost) is set. */
	protected void initTabHost() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(activityManager);
	}

	public Activity getCurrentActivity() {
		return activityManager.getCurrentActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityManager.dispatchDestroy(isFinishing());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle state = activityManager.saveInstanceState();
		if (state != null) {
			outState.putBundle(STATES_KEY, state);
		}
	}
}
