/*
 * Renders the caption rows for TourPhotos as action rows with a photo icon. setItems replaces the
 * whole list and notifies the view, and getView builds each row from the row map's caption value.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapterHashtable;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.viewHolders.ActionRowViewHolder;

import java.util.ArrayList;
import java.util.Hashtable;

public class TourPhotosListAdapter extends AbstractListAdapterHashtable {
	public static final String TAG = TourPhotosListAdapter.class.getName();

	public TourPhotosListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so the holder is
		// attached to the fresh view.
		View v = mInflater.inflate(R.layout.action_row, parent, false);
		ActionRowViewHolder holder = new ActionRowViewHolder();
		v.setTag(holder);
		holder.actionIcon = (ImageView) v.findViewById(R.id.action_icon);
		holder.actionText = (TextView) v.findViewById(R.id.action_text);
		holder.rightArrow = (ImageView)v.findViewById(R.id.right_arrow);
		holder.parentHasBackground = listHasBackground;

		// Each item must be a map with a caption key; a missing key passes null as the caption.
		Hashtable<String, String> item = (Hashtable<String, String>) items.get(position);
		ViewBuilder.actionRow(v, item.get("caption"), R.drawable.photo_icon_white, 1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.actionIcon.getLayoutParams();
		// Set after actionRow, so these pixel values override the icon size the layout gave it.
		params.height = 28;
		params.width = 30;
		holder.actionIcon.setLayoutParams(params);
		return v;
	}
	
	@SuppressWarnings("unchecked")
	public void setItems(ArrayList<Hashtable<String, String>> items) {
		// Clears before copying, so rows from earlier calls never linger.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	

}
