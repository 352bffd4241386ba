/*
 * Answers the BaseAdapter queries for a list whose rows are string-keyed maps, leaving row views
 * and tap handling to subclasses. The constructor takes the configuration and the inflater from
 * the given context, and onItemClick stays empty until a subclass overrides it.
 */
package com.zalralor.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zalralor.helpers.ConfigurationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base for the adapters whose rows are dicts (features, info rows).
 */
public abstract class AbstractListAdapterHashMap extends BaseAdapter implements AdapterView.OnItemClickListener {
	/**
	 * getItem returns these maps as they are, so a change to a returned map changes the row the
	 * list shows.
	 */
	protected List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	protected Context context;
	protected ConfigurationManager confMan;
	protected LayoutInflater mInflater;
	protected boolean listHasBackground;

	public AbstractListAdapterHashMap(Context context) {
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
}
