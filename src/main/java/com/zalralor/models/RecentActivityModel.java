package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Recent activity: dicts (with nested associatedContent and creator) of the band ("official") and of
 * the fans ("users").
 */
public class RecentActivityModel extends AbstractDataRowModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The raw dicts, kept with their nested associatedContent and creator.
	 */
	private final ArrayList<HashMap<String, Object>> items;

	public RecentActivityModel(Object root) {
		super(root);
		items = maps(root, "items");
	}

	public ArrayList<HashMap<String, Object>> getRecentActivity(String kind) {
		ArrayList<HashMap<String, Object>> out = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> item : items) {
			// Calling equals on kind means a dict without "kind" is skipped rather than throwing.
			if (kind.equals(item.get("kind"))) {
				out.add(item);
			}
		}
		return out;
	}
}
