/*
 * Draws the child rows of the search results list: a thumbnail, body text and an icon for the
 * content type. New rows are inflated once by makeView, which keeps their views in a holder stored
 * as the row tag. Recycled rows get that holder back from the tag and have their image reset to a
 * loading state before new data is bound.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractExpandableListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

public class SearchResultsListAdapter extends AbstractExpandableListAdapter{
	public static final String TAG = SearchResultsListAdapter.class.getName();

	public SearchResultsListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View rowView = convertView;
       	ChildViewHolder holder;
		if (rowView == null) {
			// convertView is null only for rows not yet inflated. Every inflated row carries its
			// holder as its tag.
			holder = new ChildViewHolder();
			rowView = makeView(parent, holder);
		} else {
			holder = (ChildViewHolder)rowView.getTag();
		    // A recycled row still shows its previous picture. It is hidden and a spinner is shown
		    // until the new URL has loaded.
		    holder.image.setImageVisible(View.INVISIBLE);
            holder.image.setProgressVisibility(View.VISIBLE);
		}
		// groups and items come from the base adapter, filled through setItems. The child is
		// looked up by group key.
		DataRow row = items.get(groups.get(groupPosition)).get(childPosition);
				
		holder.image.setImageUrl(row.getValue("imgurl"));
		ViewBuilder.titleText(holder.body, row.getValue("body"));
		
		// Types without their own icon fall back to the fan wall icon
		String type = row.getValue("type");
		int resourceId = R.drawable.u_fanwall;
		// Type names must match exactly, so "Music" would get the fan wall icon.
		if (type.equals("music")) {
		    resourceId = R.drawable.u_music;
		} else if (type.equals("news")) {
		    resourceId = R.drawable.u_news;
		} else if (type.equals("photos")) {
            resourceId = R.drawable.u_photos;
        } else if (type.equals("showphotos")) {
            resourceId = R.drawable.u_showphotos;
        } else if (type.equals("shows")) {
            resourceId = R.drawable.u_shows;
        } else if (type.equals("videos")) {
            resourceId = R.drawable.u_videos;
        } 
		holder.typeIcon.setImageResource(resourceId);
		// Row styling depends on the child position and on whether the list sits over a background
		// image.
		ViewBuilder.listViewRow(rowView, childPosition, listHasBackground, null);
	
		return rowView;
	}
	
	private View makeView(ViewGroup parent, ChildViewHolder holder) {
	    View rowView = mInflater.inflate(R.layout.search_results_item_row, parent, false); 

		holder.body = (TextView) rowView.findViewById(R.id.body);
		
		holder.image = (ThreadedImageView) rowView.findViewById(R.id.image);
		// The thumbnail is set to 72 by 72 with a corner radius of 7.
		holder.image.init(null, null, 72, 72);
		holder.image.setRoundedCorner(7f);
		
		holder.typeIcon = (ImageView) rowView.findViewById(R.id.type);
		
		// The holder is stored in the tag so getChildView can reuse these views without calling
		// findViewById again.
		rowView.setTag(holder);
		
		return rowView;
	}

	private static class ChildViewHolder {
		public TextView body;
		public ThreadedImageView image;
		public ImageView typeIcon;
	}
}
