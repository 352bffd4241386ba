/*
 * Lists venues for check-in, each row showing the venue's name above its address, with the
 * check-in icon.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.List;

/**
 * The venues near the user to check in at: name and address.
 */
public class VenueListAdapter extends AbstractListAdapter {

	public VenueListAdapter(Context context) {
		super(context);
	}

	public void setVenues(List<DataRow> venues) {
		setItems(venues);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as given, and the layout is inflated only when there is none.
		View row = convertView != null ? convertView : mInflater.inflate(R.layout.action_row, parent, false);
		DataRow venue = items.get(position);
		// Name and address are joined by a line break into the row's one text.
		return ViewBuilder.actionRow(row, venue.getValue("name") + "\n" + venue.getValue("address"), R.drawable.checkin_icon, position);
	}
}
