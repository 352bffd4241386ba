package com.zalralor.app_1261;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Returning false leaves group clicks to the list's default expand and collapse.
 */
public class OnDisabledExpandableGroupClickListener implements  ExpandableListView.OnGroupClickListener {

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
	    return false;
	  }

}
