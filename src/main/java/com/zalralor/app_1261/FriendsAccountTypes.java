/*
 * Builds a title from the incoming "title" extra, " / " and the follow-more string, then hosts one
 * tab that runs FriendsAccountTypesList and passes it that combined title.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.TabView;

/**
 * Activity to provide a choice of social network account types
 * 
 */
public class FriendsAccountTypes extends AbstractTabActivity {
	public static final String TAG = FriendsAccountTypes.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_account_types);
		
		// A missing "title" extra makes the StringBuffer constructor throw a NullPointerException.
		StringBuffer sb = new StringBuffer(extras.getString(IntentExtras.get("title")));
		sb.append(" / ").append(getString(R.string.follow_more));
		setTitle(sb.toString());

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initTabHost();
		mTabHost.setCurrentTab(0);
		// Clearing after initTabHost means the tab added below is the only one.
		mTabHost.clearAllTabs();

		/*
		 * Fire off an intent to launch the tab for more friends 
		 */		
		Intent intent = new Intent(context, FriendsAccountTypesList.class);
		// getTitle returns the combined title set above.
		intent.putExtra(IntentExtras.get("title"), getTitle());
		
		TabView tabView = new TabView(this);
		tabView.init(getString(R.string.find_friends), 0);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.find_friends)).setIndicator(tabView).setContent(intent));
	}
}
