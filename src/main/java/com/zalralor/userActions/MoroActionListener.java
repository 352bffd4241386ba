package com.zalralor.userActions;

import android.app.Dialog;
import android.os.Handler;
import android.support.v4.view.MenuItem;
import android.view.View;

import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;

import java.util.HashMap;

/**
 * An action the user starts from an action-bar item or a view: both run execute(). The dialogs it
 * shows are kept by id, so dismissDialog can close them from the handler later.
 */
public abstract class MoroActionListener implements View.OnClickListener, MenuItem.OnMenuItemClickListener {
	protected Object callback;
	protected PreferenceManager prefMan = new PreferenceManager();
	protected ConfigurationManager confMan = ConfigurationManager.getConfig(AppContext.get());
	/**
	 * Tied to the thread that builds the listener. Subclasses post their results back to that
	 * thread through it.
	 */
	protected Handler handler = new Handler();
	/**
	 * Dialogs by id, for dismissDialog.
	 */
	protected HashMap<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

	public MoroActionListener() {}

	public MoroActionListener(Object callback) {
		this.callback = callback;
	}

	public abstract void execute();

	@Override
	public void onClick(View v) {
		execute();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		execute();
		// True consumes the click, so the menu does not handle it further.
		return true;
	}

	/**
	 * An unknown id, or a dialog already closed, is ignored.
	 */
	public void dismissDialog(int id) {
		Dialog dialog = dialogs.get(id);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
