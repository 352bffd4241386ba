/*
 * Base adapter for the fan wall lists: it holds the rows given by setComments, and it opens a
 * post's replies or its photo gallery when a row, comment bubble or thumbnail is tapped. Each
 * intent carries the post id, item id and the sorting type last set by the list activity.
 * Subclasses supply getView and attach the two inner classes as per-row handlers.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalralor.cache.BitmapManager;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.AppContext;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public abstract class FanWallListAdapterAbstract extends AbstractListAdapter {

	public static final String TAG_ABSTRACT = 		FanWallListAdapterAbstract.class.getName();

	/**
	 * Left null here; the subclasses fetch it lazily in getView.
	 */
	protected BitmapManager bitmapMgr;
	/**
	 * Zero until setSortingType is called; the list activity sets -2 or -3 before each bind.
	 */
	private int sortingType;
	
	public FanWallListAdapterAbstract(Context context) {
		super(context);
	}
	
	public void setSortingType(int sortingType) {
		this.sortingType = sortingType;
	}
	
	/**
	 * Copies the rows into the adapter's own items rather than keeping the caller's list, so later
	 * changes to that list show only after the next call; an empty list clears all rows.
	 */
	public void setComments(ArrayList<DataRow> fanwallComments) {
		items.clear();

		for(DataRow comment : fanwallComments) {
			items.add(comment);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Reads the row at click time, so the position must still be valid in items.
	 */
	private void showComments(int position) {
		DataRow row = items.get(position);
		
		Intent intent = new Intent(context, CommentsReplies.class);
		intent.putExtra(IntentExtras.get("comment_type"), "fanwall");
		intent.putExtra(IntentExtras.get("commentId"), row.getValue("id"));
		intent.putExtra(IntentExtras.get("itemId"), row.getValue("item_id"));
		intent.putExtra(IntentExtras.get("sortingType"), sortingType);
		
		AppContext.currentActivity().startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showComments(position);
	}
	/**
	 * Keeps only the position and looks the row up when tapped, so it opens whatever row sits at
	 * that position then.
	 */
	protected class OnThumbnailClickListener implements View.OnClickListener {
		private int position;


		public OnThumbnailClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			DataRow row = items.get(position);
			Intent intent = new Intent(context, PhotosGallery.class);
			intent.putExtra(IntentExtras.get("guid"), row.getValue("guid"));
			intent.putExtra(IntentExtras.get("initiator"), AppSections.FAN_WALL);
			intent.putExtra(IntentExtras.get("commentId"), row.getValue("id"));
			intent.putExtra(IntentExtras.get("itemId"), row.getValue("item_id"));
			intent.putExtra(IntentExtras.get("sortingType"), sortingType);
			AppContext.currentActivity().startActivity(intent);
		}
	}
	
	
	protected class CommentBubbleRunnable implements Runnable {
		private int position;

		public CommentBubbleRunnable(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			showComments(position);
		}
	}
}
