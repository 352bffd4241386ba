/*
 * Sends a GET to the like URL for the item and controller on a new thread, after checking the
 * network. The reply is handled on the listener's handler: a null reply shows a failure toast,
 * anything else a success toast and is passed to the callback.
 */
package com.zalralor.userActions;

import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

/**
 * Likes the item on the backend, then tells the screen with the backend's answer.
 */
public class OnLikeClickListener extends MoroActionListener {
	public static final String TAG = OnLikeClickListener.class.getName();
	private final String itemId;
	private final String controller;

	public OnLikeClickListener(String itemId, String controller, OnUserActionLiked callback) {
		super(callback);
		this.itemId = itemId;
		this.controller = controller;
	}

	@Override
	public void execute() {
		// Offline, only a toast is shown and no thread is started.
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
			return;
		}
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				final String result = HttpClient.getInstance(AppContext.get())
						.makeHttpGetRequestGetString(confMan.getLikeUrl("add", itemId, controller));
				// The outcome is posted to the handler so the toast and callback run on the
				// handler's thread.
				handler.post(new Runnable() {
					public void run() {
						if (result == null) {
							MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
							return;
						}
						MoroToast.makeText(R.string.liked, Toast.LENGTH_SHORT);
						// The constructor only takes an OnUserActionLiked, so the cast below holds
						// for callbacks it set.
						if (callback != null) {
							((OnUserActionLiked) callback).onLikedSuccess(result);
						}
					}
				});
			}
		}, StringHelper.build(TAG, "->execute()")).start();
	}
}
