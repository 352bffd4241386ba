package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

import java.util.ArrayList;

/**
 * Items (speakers, books, directory entries) and the groups they belong to, in order of appearance.
 */
public class ItemsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public ItemsModel(Object root) {
		super(root);
	}

	/**
	 * Groups come in order of first appearance. Items without a group share the group "".
	 */
	public ArrayList<String> getGroups() {
		ArrayList<String> groups = new ArrayList<String>();
		for (DataRow row : data) {
			if (!groups.contains(row.getValue("group"))) {
				groups.add(row.getValue("group"));
			}
		}
		return groups;
	}

	/** The position in getGroups of the group of the item at the position. */
	public int getGroupPositionForItem(int position) {
		// Rebuilds the group list on each call, so each lookup walks all the items.
		return getGroups().indexOf(data.get(position).getValue("group"));
	}

	/** The position of the first item of the group, or 0. */
	public int getFirstItemPositionForGroup(String group) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getValue("group").equals(group)) {
				return i;
			}
		}
		// An unknown group also gives 0, the same as a group whose first item is at position 0.
		return 0;
	}
}
