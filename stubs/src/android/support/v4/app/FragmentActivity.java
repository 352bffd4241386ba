/*
 * Stand-in for the old action-bar compatibility library's FragmentActivity (see README, "Stand-ins"): an activity whose
 * support-typed action bar and menu calls hand on to the platform's own.
 */
package android.support.v4.app;

import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;

import com.actionbarsherlock.internal.app.ActionBarImpl;

/**
 * Unlike the library's FragmentActivity, these menu calls never reach any fragment.
 */
public class FragmentActivity extends android.app.Activity {

	public ActionBar getSupportActionBar() {
		return ActionBarImpl.of(this);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		return onCreateOptionsMenu(new Menu(menu));
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		return onPrepareOptionsMenu(new Menu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		return onOptionsItemSelected(new MenuItem(item));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}
