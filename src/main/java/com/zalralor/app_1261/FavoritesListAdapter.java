/*
 * Turns favorite DataRows into list rows of a thumbnail and a title, reusing row views through a
 * ViewHolder kept in each view's tag. Favorites passes it the loaded rows through setItems after
 * each load.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

import java.util.List;

public class FavoritesListAdapter extends AbstractListAdapter {

	public static final String TAG = FavoritesListAdapter.class.getName();

	public FavoritesListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = makeView(parent, holder);
		} else {
			// A recycled row still holds the previous row's image, so the image is hidden and the
			// loading indicator is shown until the new URL loads.
			holder = (ViewHolder) rowView.getTag();
			holder.thumb.setImageVisible(View.INVISIBLE);
			holder.thumb.setProgressVisibility(View.VISIBLE);
		}
		// populate
		DataRow row = items.get(position);
		holder.thumb.setImageUrl(row.getValue("imgurl"));
		String title = row.getValue("body");
		// A row without a body gets a title only when its type is photos or showphotos, which use
		// the photo string; other types keep the empty title.
		if (Utils.isEmpty(title)) {
			String type = row.getValue("type");
			if (type.equals("photos") || type.equals("showphotos")) {
				title = context.getString(R.string.photo);
			}
		}
		ViewBuilder.titleText(holder.body, title);
		ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
		return rowView;
	}
	
	private static class ViewHolder {
		TextView body;
		ThreadedImageView thumb;
		ImageView rightArrow;
	}
	
	private View makeView(ViewGroup parent, ViewHolder holder) {
		View rowView = mInflater.inflate(R.layout.favorites_item_row, parent, false);
		holder.body = (TextView) rowView.findViewById(R.id.favorite_body);
		holder.thumb = (ThreadedImageView) rowView.findViewById(R.id.thumb);
		// Thumbnails are set up at 72 by 72 with a corner radius of 12, once per inflated row and
		// not on reuse.
		holder.thumb.init(null, null, 72, 72);
		holder.thumb.setRoundedCorner(12);
		holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
		rowView.setTag(holder);
		return rowView;
	}

	@Override
	public void setItems(List<DataRow> items) {
		// Replaces all rows with the given ones and tells the list to redraw.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
}
