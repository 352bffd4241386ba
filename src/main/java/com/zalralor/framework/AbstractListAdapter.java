/*
 * Holds a list of DataRow rows for a list view and answers the BaseAdapter queries from it, so
 * subclasses only build the row views. setItems and clearItems replace the contents and call
 * notifyDataSetChanged so the attached view redraws. Subclasses can add weak references to loaded
 * images to bitmaps, and recycleBitmaps frees those still alive in one pass. onItemClick does
 * nothing until a subclass overrides it.
 */
package com.zalralor.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.DataRow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base for the adapters of DataRow lists: the rows, the inflater, whether the list lies over a
 * background image, and the bitmaps the rows loaded, recycled together.
 */
public abstract class AbstractListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	/**
	 * The adapter keeps its own list, and setItems copies the given rows into it, so later changes
	 * to the caller's list don't show until setItems runs again.
	 */
	protected List<DataRow> items = new ArrayList<DataRow>();
	protected Context context;
	protected ConfigurationManager confMan;
	protected LayoutInflater mInflater;
	protected boolean listHasBackground;
	/**
	 * Made when the adapter is constructed, so it posts to that thread's looper.
	 */
	protected Handler handler = new Handler();
	protected Set<WeakReference<Bitmap>> bitmaps = new HashSet<WeakReference<Bitmap>>();

	public AbstractListAdapter(Context context) {
		this.context = context;
		this.confMan = ConfigurationManager.getConfig(context);
		this.mInflater = LayoutInflater.from(context);
	}

	public void setItems(List<DataRow> rows) {
		items.clear();
		items.addAll(rows);
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void setListHasBackground(boolean hasBackground) {
		listHasBackground = hasBackground;
	}

	public void recycleBitmaps() {
		for (WeakReference<Bitmap> ref : bitmaps) {
			Bitmap b = ref.get();
			if (b != null) {
				b.recycle();
			}
		}
		// Cleared after the loop, so references whose bitmaps were already collected are dropped
		// as well.
		bitmaps.clear();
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
		// The id is the position itself, so a row's id changes when rows before it are inserted or
		// removed.
		return position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
}
