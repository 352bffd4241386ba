/*
 * The constructor builds everything: a vertical padded box holding a default spinner and a white
 * label that starts as the loading string, centred inside a RelativeLayout sized by its own layout
 * params.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.helpers.ThemeManager;

/**
 * The loading box shown over a screen: a spinner and its text (R.id.progress_text), centred.
 */
public class ProgressView extends RelativeLayout {

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setPadding(24, 24, 24, 24);
		box.setBackgroundDrawable(ThemeManager.getProgressViewBackground());
		box.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		// The fixed id lets callers find this label and replace the loading text.
		text.setId(R.id.progress_text);
		text.setText(R.string.loading);
		text.setTextColor(0xFFFFFFFF);
		box.addView(text);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(box, lp);
	}
}
