/*
 * Renders the children of an expandable list as sessions. Each child is a DataRow taken from the
 * base adapter by group and child position, and its row hides the avatar and shows the venue, the
 * body and the time part of the timestamp.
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

/**
 * Sessions under the day they take place: each with its place, its text and its time.
 */
public class SessionsListAdapter extends AbstractExpandableListAdapter {

	public SessionsListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; the avatar is hidden again on every call anyway.
		View row = convertView != null ? convertView : mInflater.inflate(R.layout.full_avatar_row, parent, false);
		DataRow session = (DataRow) getChild(groupPosition, childPosition);
		row.findViewById(R.id.avatar).setVisibility(View.GONE);
		ViewBuilder.titleText((TextView) row.findViewById(R.id.title), session.getValue("venue"));
		ViewBuilder.bodyText((TextView) row.findViewById(R.id.body), session.getValue("body"));
		String time = session.getValue("timestamp");
		// Only a value longer than 11 characters is cut, losing its first 11: a 16-character value
		// keeps its last 5, and a shorter one shows whole.
		ViewBuilder.infoText((TextView) row.findViewById(R.id.timeago), time.length() > 11 ? time.substring(11) : time);
		return ViewBuilder.listViewRow(row, childPosition, listHasBackground, (ImageView) row.findViewById(R.id.right_arrow));
	}
}
