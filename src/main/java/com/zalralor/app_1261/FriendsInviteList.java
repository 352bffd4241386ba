/*
 * Lists friends from one social account type and sends an invite for the one tapped. onCreate
 * reads the account type from the extras, puts it in the screen title, and asks DataAccess for the
 * friends list with this activity as callback. onDataReady fills the adapter or shows the
 * no-results panel, and onDataError only hides the spinner. Invites go out on a background thread,
 * one request per tap.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.MoroToast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's friends on one social service who may join: tapping one invites them.
 */
public class FriendsInviteList extends AbstractFragmentListActivity {
	public static final String TAG = FriendsInviteList.class.getName();

	private String accountType;
	private RelativeLayout progress;
	private FriendsAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_empty_view);
		accountType = extras.getString(IntentExtras.get("accountType"));
		// The title joins the find-friends text, a dash and the account type passed through
		// StringHelper.capitalize.
		configActionBar(StringHelper.build(getString(R.string.find_friends), " - ", StringHelper.capitalize(accountType)));
		ViewBuilder.windowBackground(findViewById(R.id.content));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		listAdapter = new FriendsAdapter();
		ViewBuilder.listView(getListView(), listAdapter, this);
		progress.setVisibility(View.VISIBLE);
		DataAccess.getInstance().getData(confMan.getFriendsFindUrl(accountType), true, AppSections.FRIENDS, this);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getTopuserBackgroundUrl();
	}

	@Override
	public void onDataReady(Object data) {
		progress.setVisibility(View.GONE);
		listAdapter.setItems(((AbstractDataRowModel) data).getData());
		// An empty result reveals the hidden container and fills it with the no-results texts; a
		// non-empty result leaves it hidden.
		if (listAdapter.getCount() == 0) {
			findViewById(R.id.container).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.title)).setText(R.string.no_results);
			((TextView) findViewById(R.id.body)).setText(R.string.no_results_found_body_invite);
		}
	}

	@Override
	public void onDataError(Exception e) {
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final DataRow friend = (DataRow) listAdapter.getItem(position);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The friend's device_id field is sent as friend_id, with the nickname beside it.
		params.add(new BasicNameValuePair("friend_id", friend.getValue("device_id")));
		params.add(new BasicNameValuePair("nickname", friend.getValue("nickname")));
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				// Nothing marks a friend as invited, so tapping the same row twice sends two
				// invites. A null answer shows the could-not-post toast, and any other answer
				// shows the invited toast.
				String result = HttpClient.getInstance(context).postRequest(confMan.getFriendsInviteUrl(accountType), params);
				MoroToast.makeText(result == null ? R.string.could_not_post : R.string.invited, Toast.LENGTH_SHORT);
			}
		}, StringHelper.build(TAG, "->invite()")).start();
	}

	/** A friend: picture and nickname. */
	private class FriendsAdapter extends AbstractListAdapter {
		FriendsAdapter() {
			super(FriendsInviteList.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Only a newly inflated row sets up its 50 by 50 avatar view; recycled rows just get
			// the new image URL and nickname.
			if (row == null) {
				row = mInflater.inflate(R.layout.simple_avatar_row, parent, false);
				((ThreadedImageView) row.findViewById(R.id.avatar)).init(null, null, 50, 50);
			}
			DataRow friend = items.get(position);
			((ThreadedImageView) row.findViewById(R.id.avatar)).setImageUrl(friend.getValue("profile_image"));
			ViewBuilder.titleText((TextView) row.findViewById(R.id.title), friend.getValue("nickname"));
			// ViewBuilder.listViewRow finishes the row with its position, the background flag and
			// the arrow image, and the view it returns is the one shown.
			return ViewBuilder.listViewRow(row, position, listHasBackground, (ImageView) row.findViewById(R.id.right_arrow));
		}
	}
}
