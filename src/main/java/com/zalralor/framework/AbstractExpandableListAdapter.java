package com.zalralor.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.BaseExpandableListAdapter;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Base for the adapters of rows grouped under names (search results, sessions by day).
 */
public abstract class AbstractExpandableListAdapter extends BaseExpandableListAdapter {
	protected List<String> groups = new ArrayList<String>();
	protected Hashtable<String, List<DataRow>> items = new Hashtable<String, List<DataRow>>();
	protected Context context;
	protected LayoutInflater mInflater;
	protected boolean listHasBackground;

	public AbstractExpandableListAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	public void setItems(List<String> groups, Hashtable<String, List<DataRow>> items) {
		this.groups = groups;
		this.items = items;
		notifyDataSetChanged();
	}

	public void setListHasBackground(boolean hasBackground) {
		listHasBackground = hasBackground;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<DataRow> rows = items.get(groups.get(groupPosition));
		return rows == null ? 0 : rows.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/** A group's header: its name on the theme's group colour. */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		header.setText(groups.get(groupPosition));
		header.setTextColor(ThemeManager.getListGroupTextColor());
		header.setBackgroundDrawable(ThemeManager.getSectionHeaderBackground());
		header.setPadding(40, 10, 10, 10);
		return header;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
