package com.zalralor.coverflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageViewReflection;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a cover flow, with their reflections: the image under the key of each row.
 */
public class SimpleCoverFlowAdapter extends BaseAdapter {
	protected final Context context;
	private final String imageKey;
	protected final List<DataRow> items = new ArrayList<DataRow>();
	private final List<ThreadedImageViewReflection> views = new ArrayList<ThreadedImageViewReflection>();

	public SimpleCoverFlowAdapter(Context context, String imageKey) {
		this.context = context;
		this.imageKey = imageKey;
	}

	public void setItems(List<DataRow> rows) {
		items.clear();
		items.addAll(rows);
		notifyDataSetChanged();
	}

	/** Lets go of the pictures; with all, of the views too. */
	public void recycle(boolean all) {
		for (ThreadedImageViewReflection v : views) {
			v.recycle();
		}
		if (all) {
			views.clear();
		}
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
		ThreadedImageViewReflection view = new ThreadedImageViewReflection(context);
		view.setUseCoverFlowLayoutParams(true);
		view.setLayoutParams(new CoverFlow.LayoutParams(200, 260));
		view.setImageUrl(items.get(position).getValue(imageKey));
		views.add(view);
		return view;
	}
}
