/*
 * Adapts a list of strings to text tabs for a Gallery and holds the selected position. setItems
 * and setSelection both notify the gallery, so every visible tab is redrawn with its new lit or
 * unlit state.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of names (albums, groups) above a list: each a tab, the selected one lit.
 */
@SuppressWarnings("deprecation")
public class CategoryGalleryAdapter extends BaseAdapter {
	private final Context context;
	private List<String> items = new ArrayList<String>();
	private int selected;

	public CategoryGalleryAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<String> items, int selected) {
		this.items = items;
		this.selected = selected;
		notifyDataSetChanged();
	}

	public void setSelection(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is restyled in full on each call because it may have been the lit tab
		// before; colours and background come from ThemeManager for the on or off state.
		TextView tab = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tab.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.MATCH_PARENT));
		tab.setGravity(Gravity.CENTER);
		tab.setPadding(16, 8, 16, 8);
		tab.setText(items.get(position));
		// A selection outside the list's range lights no tab.
		boolean on = position == selected;
		tab.setBackgroundDrawable(ThemeManager.getGalleryTabBackground(on));
		tab.setTextColor(on ? ThemeManager.getTitleColor() : ThemeManager.getInfoColor());
		return tab;
	}
}
