/*
 * Shows a fixed list of account actions, with the nickname from the account request as its header.
 * ROWS and ICONS are parallel arrays indexed by list position. RowsAdapter renders them, and
 * onItemClick maps the clicked row's string id to the screen it opens. onDataReady sets the header
 * from the first returned row and leaves it unchanged on an empty result, while onDataError only
 * hides the progress.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.HeaderTextView;

/**
 * The user's account: their nickname from the backend, then their profile, the social services
 * they are signed in to, their friends and their messages.
 */
public class UserAccount extends AbstractFragmentListActivity {
	public static final String TAG = UserAccount.class.getName();

	/**
	 * The order here is the on-screen order. ICONS must keep the same length and order, since both
	 * arrays are read with the same position.
	 */
	private static final int[] ROWS = {R.string.profile, R.string.accounts, R.string.find_friends, R.string.messages, R.string.top_users};
	private static final int[] ICONS = {R.drawable.accounts, R.drawable.ab_sub_share, R.drawable.topusers, R.drawable.ab_comment_icon, R.drawable.topusers};
	private RelativeLayout progress;
	private HeaderTextView header;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_header_img);
		configActionBar(getString(R.string.accounts));
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		header = (HeaderTextView) findViewById(R.id.list_header);
		ViewBuilder.listView(getListView(), new RowsAdapter(), this);
		progress.setVisibility(View.VISIBLE);
		DataAccess.getInstance().getData(confMan.getUserAccountUrl(), true, AppSections.USER_ACCOUNT, this);
	}

	@Override
	public void onDataReady(Object data) {
		progress.setVisibility(View.GONE);
		if (!((AbstractDataRowModel) data).getData().isEmpty()) {
			header.setText(((AbstractDataRowModel) data).getData().get(0).getValue("nickname"));
		}
	}

	@Override
	public void onDataError(Exception e) {
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		// Routing switches on the row's string id, not the position, so a reordered ROWS still
		// opens the right screen. Any id not matched explicitly, here top_users, falls to
		// TopUsers.
		switch (ROWS[position]) {
			case R.string.profile:
				intent = new Intent(context, UserProfile.class);
				// For the own profile, the device id is passed as the user id, and UserProfile
				// compares against it to hide its actions.
				intent.putExtra(IntentExtras.get("userId"), confMan.getDeviceId());
				break;
			case R.string.accounts:
				intent = new Intent(context, SocialAccounts.class);
				break;
			case R.string.find_friends:
				intent = new Intent(context, FriendsAccountTypes.class);
				intent.putExtra(IntentExtras.get("title"), getString(R.string.find_friends));
				break;
			case R.string.messages:
				intent = new Intent(context, Messages.class);
				break;
			default:
				intent = new Intent(context, TopUsers.class);
				intent.putExtra(IntentExtras.get("title"), getString(R.string.top_users));
				break;
		}
		startActivity(intent);
	}

	/** The account's rows, with how many services the user is signed in to. */
	private class RowsAdapter extends BaseAdapter {
		public int getCount() {
			return ROWS.length;
		}

		public Object getItem(int position) {
			return ROWS[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call. The accounts label is rebuilt each time and
			// gets the logged-in message in parentheses appended while PreferenceManager reports a
			// login.
			View row = getLayoutInflater().inflate(R.layout.action_row, parent, false);
			String text = getString(ROWS[position]);
			if (ROWS[position] == R.string.accounts) {
				text = text + (new PreferenceManager().isLoggedIn() ? " (" + getString(R.string.logged_in_msg) + ")" : "");
			}
			ViewBuilder.actionRow(row, text, ICONS[position], position);
			row.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
			return row;
		}
	}
}
