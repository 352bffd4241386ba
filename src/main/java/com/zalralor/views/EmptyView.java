/*
 * Setters only store values; init() drops any existing children and rebuilds from those values, so
 * calling init() again after a setter refreshes the view. The title and body text views are always
 * added, even when left at their empty defaults, while the icon and the button are optional.
 */
package com.zalralor.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ViewBuilder;

/**
 * What a list shows when it has nothing: an icon, a title, a text and, if asked, a button to post
 * the first item. Set its parts, then call init().
 */
public class EmptyView extends LinearLayout {
	private String title = "";
	private String body = "";
	private int icon;
	private boolean postButton;
	private String postButtonText = "";
	private View.OnClickListener postButtonListener;

	public EmptyView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setPadding(24, 48, 24, 48);
	}

	public void setTitle(String title) { this.title = title; }
	public void setBody(String body) { this.body = body; }
	public void setIcon(int icon) { this.icon = icon; }
	public void setPostButton(boolean postButton) { this.postButton = postButton; }
	public void setPostButtonText(String text) { this.postButtonText = text; }
	public void setPostButtonListener(View.OnClickListener listener) { this.postButtonListener = listener; }

	public void init() {
		removeAllViews();
		// The icon field stays 0 when setIcon was never called, so 0 means no image view is added.
		if (icon != 0) {
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(icon);
			addView(iv);
		}
		TextView t = new TextView(getContext());
		ViewBuilder.titleTextLarge(t, title).setGravity(Gravity.CENTER);
		addView(t);
		TextView b = new TextView(getContext());
		ViewBuilder.bodyText(b, body).setGravity(Gravity.CENTER);
		addView(b);
		if (postButton) {
			Button button = new Button(getContext());
			ViewBuilder.button(button, postButtonText);
			// With no listener set this stays null, so the button is added but a tap on it does
			// nothing.
			button.setOnClickListener(postButtonListener);
			addView(button);
		}
	}
}
