/*
 * Adapts a list of OptionItems to plain text rows. getView styles each row with density-scaled
 * padding, the theme's title colour and an optional left icon, and setItems swaps the list and
 * notifies the dialog's list.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a choice dialog (share to, sign in with, ...): an icon and a caption each.
 */
public class DialogOptionsListAdapter extends BaseAdapter {
	private final Context context;
	private List<OptionItem> items = new ArrayList<OptionItem>();

	/** One choice; an icon below 0 shows none. */
	public class OptionItem {
		public final String caption;
		public final Integer icon;

		public OptionItem(String caption, Integer icon) {
			this.caption = caption;
			this.icon = icon;
		}
	}

	public DialogOptionsListAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<OptionItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public OptionItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		OptionItem item = items.get(position);
		// Padding is 12 dp converted to pixels, e.g. 24 px at density 2.0, and is used around the
		// text and between icon and text.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setCompoundDrawablePadding(pad);
		row.setTextSize(18);
		row.setTextColor(ThemeManager.getTitleColor());
		row.setText(item.caption);
		// A null icon, or one not above 0, passes 0, which leaves the row without a drawable. The
		// check runs on every call, so a recycled row drops an earlier icon.
		row.setCompoundDrawablesWithIntrinsicBounds(item.icon != null && item.icon > 0 ? item.icon : 0, 0, 0, 0);
		return row;
	}
}
