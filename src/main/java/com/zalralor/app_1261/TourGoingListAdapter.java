/*
 * Adapter for the users-going list: each row shows a rounded avatar loaded from the row's
 * profile_image URL and the user's nickname. Tapping either the avatar or the row goes to an
 * OnAvatarClickListener built for that row's id. Each inflated row is also kept in views, so
 * recycle() can free every avatar image, as TourGoing does on pause.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

public class TourGoingListAdapter extends AbstractListAdapter {


	public static final String TAG = TourGoingListAdapter.class.getName();

	/**
	 * Holds every row ever inflated; nothing is removed, so recycle reaches rows that are
	 * currently off-screen too.
	 */
	private List<View> views = new ArrayList<View>();


	public TourGoingListAdapter(Context context) {
		super(context);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		View rowView = convertView;
		if (rowView == null) {
		    holder = new ViewHolder();
			rowView = makeView(parent, holder);
		} else {
		    // A reused row shows the spinner instead of the previous user's avatar until the new
		    // URL loads.
		    holder = (ViewHolder) rowView.getTag();
		    holder.avatar.setImageVisible(View.INVISIBLE);
		    holder.avatar.setProgressVisibility(View.VISIBLE);
		}

		DataRow row = items.get(position);
		holder.avatar.setImageUrl(row.getValue("profile_image"));
	    // A new listener is made on each bind, so it always carries the id of the row currently
	    // shown.
	    holder.profileListener = new OnAvatarClickListener(String.valueOf(row.getValue("id")));
	    holder.avatar.setOnClickListener(holder.profileListener);
	    ViewBuilder.titleText(holder.title, row.getValue("nickname"));
		ViewBuilder.listViewRow(rowView, position+1, listHasBackground, holder.rightArrow);

		return rowView;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row taps read the holder from the view tag and reuse that row's avatar listener, so both
		// kinds of tap act the same.
		TourGoingListAdapter.ViewHolder holder = (TourGoingListAdapter.ViewHolder) view.getTag();
		holder.profileListener.onItemClick(parent, view, position, id);
	}


	private View makeView(ViewGroup parent, ViewHolder holder) {
		View view;
		view = mInflater.inflate(R.layout.simple_avatar_row, parent, false);

		holder.title = (TextView) view.findViewById(R.id.title);

        holder.avatar = (ThreadedImageView) view.findViewById(R.id.avatar);
        holder.avatar.init(null, null, 50, 50);
        holder.avatar.setRoundedCorner(7f);
	   	holder.avatar.setChildImage(R.drawable.icon_overlay);
        holder.rightArrow = (ImageView) view.findViewById(R.id.right_arrow);

		view.setTag(holder);
		views.add(view);
		return view;
	}


	/**
	 * Calls recycle(true) on the avatar of every row in views; getView rebinds the URLs when rows
	 * are shown again.
	 */
	public void recycle() {
		for (View v : views) {
			TourGoingListAdapter.ViewHolder vh = (TourGoingListAdapter.ViewHolder) v.getTag();
			vh.avatar.recycle(true);
		}
	}


	@Override
	public void setItems(List<DataRow> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}



	private static class ViewHolder extends SimpleAvatarRowViewHolder {
		OnAvatarClickListener profileListener;
	}
}
