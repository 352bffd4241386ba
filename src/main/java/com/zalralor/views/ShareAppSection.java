/*
 * init() clears and rebuilds the row's title and body from string resources, styles the row
 * through ViewBuilder.listViewRow, and makes a tap run the given Runnable. Calling it again
 * replaces both texts and the listener.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.helpers.ViewBuilder;

/**
 * A row inviting the user to share the app, which runs the share action when tapped.
 */
public class ShareAppSection extends LinearLayout {
	/**
	 * Read only by init(), so it must be set before init() to reach the row styling.
	 */
	private boolean parentHasBackgroundImage;

	public ShareAppSection(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setParentHasBackgroundImage(boolean hasBackground) {
		parentHasBackgroundImage = hasBackground;
	}

	public void init(final Runnable share) {
		removeAllViews();
		TextView title = new TextView(getContext());
		ViewBuilder.titleText(title, getContext().getString(R.string.share_app));
		TextView body = new TextView(getContext());
		ViewBuilder.bodyText(body, getContext().getString(R.string.share_app_body));
		addView(title);
		addView(body);
		setPadding(12, 12, 12, 12);
		ViewBuilder.listViewRow(this, 0, parentHasBackgroundImage, null, true);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				share.run();
			}
		});
	}
}
