/*
 * Binds Twitter news rows to reusable avatar rows. Each row shows an avatar loaded through a
 * shared BitmapManager, plus a title, a four-line body, the elapsed time and a comment bubble.
 * Tapping a row or its bubble opens TwitterPreview for that row's guid and type. setItems builds
 * the item list page by page as TwitterList delivers it.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.BitmapManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.FullAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class TwitterListAdapter extends AbstractListAdapter {
	
	public static final String TAG = TwitterListAdapter.class.getName();
	
	private BitmapManager bitmapMgr;
	
	
	public TwitterListAdapter(Context context){
		super(context);
		
	}

	public View getView(int position, View rowView, ViewGroup parent) {
		
		try {
			// The manager is looked up lazily from the News group. If the lookup throws
			// NullPointerException, the error is logged, no avatar loads for this row, and the
			// lookup is tried again on the next call.
			if(bitmapMgr == null) {
				bitmapMgr = ((News)News.GROUP.get(News.TAG)).getBitmapManager();
			}
		} catch (NullPointerException e) {
			Logger.loge(TAG, e.toString());
		}
		FullAvatarRowViewHolder viewHolder;
		if (rowView == null) {
			viewHolder = new FullAvatarRowViewHolder();
			rowView = makeView(parent, viewHolder);
			
		} else {
			// A reused row still shows the previous row's avatar, so the image is hidden and the
			// spinner shown until the new image finishes.
			viewHolder = (FullAvatarRowViewHolder)rowView.getTag();
			viewHolder.avatar.setImageVisible(View.INVISIBLE);
			viewHolder.avatar.setProgressVisibility(View.VISIBLE);
		}
		
		DataRow data = items.get(position);
		String imgUrl = data.getValue("fullsize");
		
		// A final copy is needed so the anonymous callback below can use the holder.
		final FullAvatarRowViewHolder finalViewHolder = viewHolder;
		BitmapManager.Parameters p = new BitmapManager.Parameters(imgUrl, viewHolder.avatar.getImageView());
		p.roundedCorner = 7;
		p.size = new Point(50, 50);
		if (bitmapMgr != null) {
			p.imageFinished = new Runnable() {
				@Override
				public void run() {
					 // Stored as a weak reference so the list of loaded bitmaps does not by itself
					 // keep them in memory.
					 bitmaps.add(new WeakReference<>(finalViewHolder.avatar.getBitmap()));
					 finalViewHolder.avatar.setProgressVisibility(View.INVISIBLE);
				}
			};
			bitmapMgr.loadBitmap(p);
		}
		
		ViewBuilder.rtlText(ViewBuilder.titleText(viewHolder.title, data.getValue("title")));
		viewHolder.body = ViewBuilder.rtlText(ViewBuilder.bodyText(viewHolder.body, data.getValue("description")));
		viewHolder.body.setMaxLines(4);
		viewHolder.timeago = ViewBuilder.rtlText(ViewBuilder.timeAgoText(viewHolder.timeago, DateUtil.getTimeElapsed(data.getValue("pub_date"))));
		String comments = data.getValue("total_comments");
		// The bubble gets its own PreviewRunnable, so tapping it opens the same preview as tapping
		// the row.
		ViewBuilder.commentBubble(viewHolder.commentControl, comments, new PreviewRunnable(position));
		ViewBuilder.listViewRow(rowView, position, listHasBackground, null);
		return rowView;
	}
	
	private View makeView(ViewGroup parent, FullAvatarRowViewHolder viewHolder) {
		View rowView = mInflater.inflate(R.layout.full_avatar_row, parent, false);
		viewHolder.body = (TextView)rowView.findViewById(R.id.body);
		viewHolder.title = (TextView)rowView.findViewById(R.id.title);
		viewHolder.timeago = (TextView)rowView.findViewById(R.id.timeago);
		viewHolder.avatar = (ThreadedImageView)rowView.findViewById(R.id.avatar);
		viewHolder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		viewHolder.avatar.init(null, null, 50, 50);
		
		viewHolder.commentControl = (RelativeLayout)rowView.findViewById(R.id.comment_bubble_control);
		
		// The holder rides on the row as its tag, so recycled rows skip the findViewById lookups.
		rowView.setTag(viewHolder);
		return rowView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		new PreviewRunnable(position).run();
	}
	
	private class PreviewRunnable implements Runnable {
		private int position;
		
		public PreviewRunnable(int position) {
			this.position = position;
		}
		
		public void run() {
			// The row is read when run is called, not when the runnable is made, so it is whatever
			// sits at that position at that moment.
			DataRow row = items.get(position);
			Intent intent = new Intent(context, TwitterPreview.class);
			intent.putExtra(IntentExtras.get("guid"), row.getValue("guid"));
			intent.putExtra(IntentExtras.get("type"), row.getValue("type"));
			AppContext.currentActivity().startActivity(intent);
		}
	}
	
	public void setItems(List<DataRow> rows, int currPage) {
		// Page 1 replaces the list and later pages append to it, so two 25-row pages give 50
		// items.
		if(currPage == 1) {
			this.items.clear();
		}
		
		for(DataRow row : rows){
			items.add(row);
		}
		notifyDataSetChanged();
	}

}
