/*
 * Sends a GET to the flag-comment URL for a comment id on a new thread and shows a toast with the
 * outcome, a null reply counting as failure. Unlike the favorite and like actions, it makes no
 * network check first and tells no callback.
 */
package com.zalralor.userActions;

import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.views.MoroToast;

/**
 * Flags a comment as inappropriate on the backend; from the menu, the comment it was made for.
 */
public class OnFlagCommentClickListener extends MoroActionListener {
	public static final String TAG = OnFlagCommentClickListener.class.getName();
	private final String parentId;

	public OnFlagCommentClickListener(String parentId) {
		this.parentId = parentId;
	}

	@Override
	public void execute() {
		// A click flags the id given at construction.
		execute(parentId);
	}

	/**
	 * Any comment id can be flagged through this overload, not only the one held by the listener.
	 */
	public void execute(final String commentId) {
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				final String result = HttpClient.getInstance(AppContext.get())
						.makeHttpGetRequestGetString(confMan.getFlagCommentUrl(commentId));
				MoroToast.makeText(result == null ? R.string.could_not_post : R.string.flagged, Toast.LENGTH_SHORT);
			}
		}, StringHelper.build(TAG, "->execute()")).start();
	}
}
