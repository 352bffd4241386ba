/*
 * Answers the BaseAdapter queries for a list of raw Hashtable rows, while subclasses fill items
 * and build the row views. Unlike the other list bases, it doesn't listen for row taps.
 */
package com.zalralor.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.zalralor.helpers.ConfigurationManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Base for the adapters whose rows are Hashtables of strings.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractListAdapterHashtable extends BaseAdapter {
	/**
	 * This base has no setter, so subclasses fill the list directly and must call
	 * notifyDataSetChanged after changing it.
	 */
	protected List<Hashtable> items = new ArrayList<Hashtable>();
	protected Context context;
	protected ConfigurationManager confMan;
	protected LayoutInflater mInflater;
	protected boolean listHasBackground;

	public AbstractListAdapterHashtable(Context context) {
		this.context = context;
		this.confMan = ConfigurationManager.getConfig(context);
		this.mInflater = LayoutInflater.from(context);
	}

	public void setListHasBackground(boolean hasBackground) {
		listHasBackground = hasBackground;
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
}
