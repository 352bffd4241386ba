/*
 * Loads a fan's profile by device id into the detail layout. When the fan is not the user, it also
 * loads the user's following and blocked lists to decide the two buttons. Each RelationListener
 * scans one list for the fan's device id and points its button at the undo or do URL. A tap runs
 * Relate, which calls that URL on a worker thread, toasts the outcome and calls load again. isMe
 * gates both the relation requests and the messaging menu option.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;

/**
 * A fan's profile (by device id): picture, nickname, country and status, with following and blocking
 * the fan, and a message to them. The user's own profile shows no such actions.
 */
public class UserProfile extends AbstractFragmentActivity {
	public static final String TAG = UserProfile.class.getName();

	private String userId;
	private View progress;
	private Button friendButton, blockButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_view);
		configActionBar(getString(R.string.profile));
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		userId = extras.getString(IntentExtras.get("userId"));
		progress = findViewById(R.id.progress_component_large);
		friendButton = (Button) findViewById(R.id.primary_button);
		blockButton = (Button) findViewById(R.id.secondary_button);
		((ThreadedImageView) findViewById(R.id.header_image)).initFillHorizontal(null, null, 200);
		load();
	}

	private boolean isMe() {
		// equals is called on the device id, so a null userId extra gives false rather than an
		// exception.
		return confMan.getDeviceId().equals(userId);
	}

	private void load() {
		progress.setVisibility(View.VISIBLE);
		// The profile reply comes back to this activity. The two relation requests below use their
		// own listeners, so their data never reaches onDataReady here.
		DataAccess.getInstance().getData(confMan.getUserProfileUrl(userId), true, AppSections.USER_PROFILE, this);
		if (!isMe()) {
			// Both lists are the device user's own, not the viewed fan's; the fan is then searched
			// for inside them.
			DataAccess.getInstance().getData(confMan.getFriendsFollowingListUrl(confMan.getDeviceId()), true,
					AppSections.FRIENDS, new RelationListener(true));
			DataAccess.getInstance().getData(confMan.getFriendsBlockedListUrl(confMan.getDeviceId()), true,
					AppSections.FRIENDS, new RelationListener(false));
		}
	}

	@Override
	public void onDataReady(Object data) {
		progress.setVisibility(View.GONE);
		// An empty profile returns early, but the relation buttons can still appear from the other
		// two requests.
		if (((AbstractDataRowModel) data).getData().isEmpty()) {
			return;
		}
		DataRow user = ((AbstractDataRowModel) data).getData().get(0);
		ThreadedImageView image = (ThreadedImageView) findViewById(R.id.header_image);
		image.setVisibility(View.VISIBLE);
		image.setImageUrl(user.getValue("profile_image"));
		ViewBuilder.titleTextLarge((TextView) findViewById(R.id.title), user.getValue("nickname"));
		ViewBuilder.bodyText((TextView) findViewById(R.id.body), user.getValue("status"));
		ViewBuilder.infoText((TextView) findViewById(R.id.timestamp), user.getValue("country"));
	}

	@Override
	public void onDataError(Exception e) {
		progress.setVisibility(View.GONE);
		MoroToast.makeText(R.string.no_results, Toast.LENGTH_SHORT);
	}

	/** Whether the fan is in the user's following (or blocked) list decides what the buttons offer. */
	private class RelationListener extends OnDataReadyAdapter {
		private final boolean followingList;

		RelationListener(boolean followingList) {
			this.followingList = followingList;
		}

		@Override
		public void onDataReady(Object data) {
			boolean found = false;
			for (DataRow row : ((AbstractDataRowModel) data).getData()) {
				// found stays true once any row matches, and the loop does not stop early: a match
				// at row 2 of 5 still reads rows 3 to 5.
				found |= userId.equals(row.getValue("device_id"));
			}
			// In the following list, a match turns the button into remove-friend with the delete
			// URL, and no match gives add-friend with the add URL. The blocked branch does the
			// same with unblock and block.
			if (followingList) {
				ViewBuilder.button(friendButton, getString(found ? R.string.delete_friend : R.string.add_friend), new Relate(
						found ? confMan.getFriendsDeleteUrl(userId) : confMan.getFriendsAddUrl(userId)));
				friendButton.setVisibility(View.VISIBLE);
			} else {
				ViewBuilder.button(blockButton, getString(found ? R.string.unblock : R.string.block), new Relate(
						found ? confMan.getFriendsUnblockUrl(userId) : confMan.getFriendsBlockUrl(userId)));
				blockButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/** Sends one friend action to the backend, then shows the profile's relations again. */
	private class Relate implements Runnable {
		private final String url;

		Relate(String url) {
			this.url = url;
		}

		public void run() {
			progress.setVisibility(View.VISIBLE);
			ThreadFactory.newThread(new Runnable() {
				public void run() {
					// Only a null result counts as failure; any returned string toasts as saved.
					final String result = HttpClient.getInstance(context).makeHttpGetRequestGetString(url);
					handler.post(new Runnable() {
						public void run() {
							MoroToast.makeText(result == null ? R.string.could_not_post : R.string.saved, Toast.LENGTH_SHORT);
							// Reloading re-requests the profile and both lists, so the button
							// labels follow the backend's current state.
							load();
						}
					});
				}
			}, StringHelper.build(TAG, "->relate()")).start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The messaging option is left out on the user's own profile.
		if (!isMe()) {
			menuHelper.addMenuOption(menu, new MoroMenuItem(getString(R.string.messaging), R.drawable.ab_comment_icon,
					new MoroActionListener() {
						@Override
						public void execute() {
							Intent intent = new Intent(context, DirectMessaging.class);
							intent.putExtra(IntentExtras.get("userId"), userId);
							startActivity(intent);
						}
					}));
		}
		return super.onCreateOptionsMenu(menu);
	}
}
