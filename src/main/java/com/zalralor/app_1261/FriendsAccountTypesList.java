/*
 * Shows the configured share services through FriendsAccountTypesListAdapter in the shared list
 * layout. The large progress view is hidden because setItems fills the rows straight from
 * configuration.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.View;

import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ViewBuilder;

public class FriendsAccountTypesList extends AbstractListActivity {
	public static final String TAG = FriendsAccountTypesList.class.getName();
	private FriendsAccountTypesListAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.list);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));

		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		listAdapter = new FriendsAccountTypesListAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter);
		// Filled after the adapter is attached, so notifyDataSetChanged redraws the visible list.
		listAdapter.setItems();
	}
}
