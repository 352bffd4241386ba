/*
 * Binds playlist rows to list rows that show a framed thumbnail, the playlist title and a right
 * arrow. getView inflates a row with a view holder the first time and reuses it afterwards,
 * resetting the thumbnail before loading the new url. setItems swaps in the list and refreshes;
 * until then the adapter reports no rows.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.FramedAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

public class PlaylistListAdapter extends AbstractListAdapter {

	public static final String TAG = PlaylistListAdapter.class.getName();

	private List<DataRow> playlist;
	/**
	 * Loaded once in the constructor and set as the frame background of every inflated row.
	 */
	private Drawable avatarFrame;

//--------------------------------------------------------------------------
//  Initialization
//--------------------------------------------------------------------------
	public PlaylistListAdapter(Context context) {
		super(context);
		initDrawables();
	}

//--------------------------------------------------------------------------
//  Methods
//--------------------------------------------------------------------------
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		FramedAvatarRowViewHolder viewHolder;

		// New rows are inflated and their holder is stored as the view's tag; reused rows get
		// their holder back from the tag.
		if (rowView == null) {
			viewHolder = new FramedAvatarRowViewHolder();
			rowView = makeView(parent, viewHolder);
		}
		else {
			viewHolder = (FramedAvatarRowViewHolder) rowView.getTag();
			// Hides the previous row's image so it does not show while the new thumbnail loads.
			viewHolder.avatar.setImageVisible(View.INVISIBLE);
		}

		DataRow row = playlist.get(position);
		viewHolder.avatar.setImageUrl(row.getValue("thumbnail"));
		ViewBuilder.titleText(viewHolder.title, row.getValue("playlist_title"));

		// Row styling depends on the position and on whether the list has a background image.
		ViewBuilder.listViewRow(rowView, position, listHasBackground, viewHolder.rightArrow);
		return rowView;
	}

	private View makeView(ViewGroup parent, FramedAvatarRowViewHolder viewHolder) {
		View rowView;
		rowView = mInflater.inflate(R.layout.framed_avatar_row, parent, false);
		viewHolder.title = (TextView) rowView.findViewById(R.id.title);

		viewHolder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
		// The avatar's scale type, child image size and init values are set once per inflated row,
		// not on every bind.
		viewHolder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		viewHolder.avatar.setChildImageSize(35, 35);
		viewHolder.avatar.init(null, null, 100, 88);

		viewHolder.frame = (ImageView) rowView.findViewById(R.id.avatar_frame);
		viewHolder.frame.setBackgroundDrawable(avatarFrame);

		viewHolder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);

		rowView.setTag(viewHolder);

		return rowView;
	}

	private void initDrawables() {
		Resources res = context.getResources();
		avatarFrame = res.getDrawable(R.drawable.frame_overlay_with_gloss2x);
	}

//--------------------------------------------------------------------------
//  Getters
//--------------------------------------------------------------------------
    @Override
	public Object getItem(int position) {
	     // Guarded for the time before setItems, when no list is held.
	     return (playlist == null) ? null : playlist.get(position);
	}

	@Override
	public int getCount() {
		return (playlist == null) ? 0 : playlist.size();
	}

//--------------------------------------------------------------------------
//  Helpers
//--------------------------------------------------------------------------
	public void setItems(ArrayList<DataRow> newItems) {
		// Keeps the caller's list itself rather than a copy, so later changes to that list appear
		// on the next refresh.
		playlist = newItems;
		notifyDataSetChanged();
	}
}
