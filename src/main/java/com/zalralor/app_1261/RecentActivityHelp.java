/*
 * Lists help lines without any network request. onCreate hides the progress view, titles the
 * screen from getHelpTitle, and wraps each string of the getHelpLines array in a one-key DataRow
 * for a QRHelpListAdapter. Both methods are protected, so a subclass can show another title and
 * other lines on the same screen.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.View;

import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * What the recent-activity screen shows, as numbered help lines.
 */
public class RecentActivityHelp extends AbstractFragmentListActivity {
	public static final String TAG = RecentActivityHelp.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		configActionBar(getString(getHelpTitle()));
		QRHelpListAdapter listAdapter = new QRHelpListAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
		// No click listener is passed, so the rows only show text.
		ViewBuilder.listView(getListView(), listAdapter);
		ArrayList<DataRow> items = new ArrayList<DataRow>();
		for (String line : getResources().getStringArray(getHelpLines())) {
			DataRow row = new DataRow();
			// Each row holds a single value under QRHelpListAdapter.KEY_HELP_TEXT, with the keys
			// and values arrays matched by position.
			row.keys = new String[] {QRHelpListAdapter.KEY_HELP_TEXT};
			row.values = new String[] {line};
			items.add(row);
		}
		listAdapter.setItems(items);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}

	protected int getHelpTitle() {
		return R.string.recent_activity;
	}

	protected int getHelpLines() {
		return R.array.recent_activity_help;
	}
}
