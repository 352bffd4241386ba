/*
 * Toggles the item's favorite state on the backend on a new thread: a GET to the remove URL when
 * the preference says it is a favorite, otherwise a POST of guid and controller to the add URL.
 * The result is handled on the listener's handler, where a non-null reply flips the preference,
 * shows a toast, redraws the options menu of the current activity and tells the callback.
 */
package com.zalralor.userActions;

import android.app.Activity;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the item to the user's favorites on the backend, or removes it when it is one already; the
 * state is kept in the preference "favortie_<controller>_<item id>", which the screens read for the
 * favorite icon.
 */
public class OnFavoriteClickListener extends MoroActionListener {
	public static final String TAG = OnFavoriteClickListener.class.getName();
	private String itemId;
	private final String controller;

	public OnFavoriteClickListener(String itemId, String controller, OnUserActionFavorite callback) {
		super(callback);
		this.itemId = itemId;
		this.controller = controller;
	}

	/**
	 * Lets one listener be reused for another item without building a new one.
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	@Override
	public void execute() {
		// Offline, only a toast is shown and no request is made.
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
			return;
		}
		final String key = StringHelper.build("favortie", "_", controller, "_", itemId);
		// The stored state, read before the thread starts, decides whether this click adds or
		// removes.
		final boolean isFavorite = prefMan.getBooleanPreference(key);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				final String result;
				HttpClient http = HttpClient.getInstance(AppContext.get());
				if (isFavorite) {
					result = http.makeHttpGetRequestGetString(confMan.getFavoritesUrl("remove", itemId));
				} else {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("guid", itemId));
					params.add(new BasicNameValuePair("controller", controller));
					result = http.postRequest(confMan.getFavoritesUrl("add", null), params);
				}
				// Posted back to the handler so the preference, toast, menu and callback are
				// updated on the handler's thread, not the network thread.
				handler.post(new Runnable() {
					public void run() {
						// A null reply is taken as failure: the preference stays as it was.
						if (result == null) {
							MoroToast.makeText(R.string.error_could_not_share, Toast.LENGTH_SHORT);
							return;
						}
						// Flipped only after the backend answered, so the stored state follows the
						// request that succeeded.
						prefMan.setBooleanPreference(key, !isFavorite);
						MoroToast.makeText(isFavorite ? R.string.favorite_removed : R.string.favorite_added, Toast.LENGTH_SHORT);
						Activity current = AppContext.currentActivity();
						if (current != null) {
							// Rebuilds the options menu so its favorite icon reflects the new
							// preference.
							current.invalidateOptionsMenu();
						}
						// The constructor only takes an OnUserActionFavorite, so the cast holds
						// for callbacks it set.
						if (callback != null) {
							((OnUserActionFavorite) callback).onFavoriteSuccess(result);
						}
					}
				});
			}
		}, StringHelper.build(TAG, "->execute()")).start();
	}
}
