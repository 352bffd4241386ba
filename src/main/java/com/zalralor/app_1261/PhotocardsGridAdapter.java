/*
 * Backs the photocard grid by resolving each card's thumbnail URL to a cached file path on a
 * background thread, then drawing bitmaps from those paths. setItems stores the list and starts
 * the worker, which refills cachedBitmapPath and posts allImagesReady and the optional callback to
 * the handler. allImagesReady refreshes the grid and hides progress one second later. The count
 * follows the resolved paths, not the list, so cells appear only after the worker is done.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.ImageAccess;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotocardsGridAdapter extends BaseAdapter {
	
	public static final String TAG = PhotocardsGridAdapter.class.getName();
	
	public static final int PHOTOS_GRID_COL = 2;
	
	public static final int PHOTOS_GRID_COL_HOR = 2;
	
	private Context context;
	
	private ArrayList<HashMap<String, Object>> photos = new ArrayList<HashMap<String, Object>>();
	
	private ArrayList<String> cachedBitmapPath = new ArrayList<String>();
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, which is
	 * where the posted runnables run.
	 */
	private Handler handler = new Handler();
	
	private Runnable callback;
	
	private int cellHeight = 200;
	
	private int cellWidth = 200;
	
	private RelativeLayout progress;
	
	public PhotocardsGridAdapter(Context context, Runnable callback, RelativeLayout progress) {
		super();
		this.context = context;
		this.callback = callback;
		this.progress = progress;
		// The null check follows the assignments, so a bad argument throws before the adapter can
		// be used.
		if (this.context == null || this.progress == null)
			throw new RuntimeException("The params 'progress' and 'context' cannot be null.");
	}
	
	public void setCellHeight(int height) {
		this.cellHeight = height;
	}
	
	public void setCellWidth(int width) {
		this.cellWidth = width;
	}

	@Override
	public int getCount() {
		// Counting resolved paths means the grid stays empty until setItems' worker finishes.
		return cachedBitmapPath.size();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		// An out-of-range position gives null instead of throwing.
		try {
			item = cachedBitmapPath.get(position);
		} catch(Exception e) {}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// With no photos set, each cell is a blank TextView.
		if (photos.isEmpty()) {
			view = new TextView(context);
		} else {
			ImageView iview;
			// A recycled TextView is never reused as an image cell; a recycled ImageView is
			// cleared first.
			if (convertView != null && !(convertView instanceof TextView)) {
				iview = (ImageView) convertView;
				iview.setImageBitmap(null);				
			} else {
				iview = new ImageView(context);
				iview.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
				iview.setAdjustViewBounds(false);
				iview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			iview.setImageBitmap(ImageAccess.getInstance().getImageByCachePath(cachedBitmapPath.get(position)));
			view = iview;
		}
		return view;
	}
	
	public void setItems(ArrayList<HashMap<String, Object>> items) {
		photos = items;
		final ArrayList<HashMap<String, Object>> data = items;
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {				
				// The path list is cleared and refilled on the worker thread, in the same order as
				// the photos.
				cachedBitmapPath.clear();
				for (int i = 0; i < photos.size(); i++) {
					String path = ImageAccess.getInstance().getImagePath((String)data.get(i).get("thumbnail"));
					cachedBitmapPath.add(path);
				}				
				handler.post(allImagesReady);
				if (callback != null)
					handler.post(callback);
			} }, StringHelper.build(TAG, "->", "setItems()") ).start();
	}
	
	private Runnable delayedProgressOff = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable allImagesReady = new Runnable() {
		public void run() {			
			notifyDataSetChanged();
			handler.postDelayed(delayedProgressOff, 1000);
		}
	};

}
