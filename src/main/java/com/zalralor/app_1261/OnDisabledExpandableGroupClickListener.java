package com.zalralor.app_1261;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Returning true takes group clicks, so the list does not expand or collapse the group.
 */
public class OnDisabledExpandableGroupClickListener implements  ExpandableListView.OnGroupClickListener {

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
	    return true;
	  }

}
