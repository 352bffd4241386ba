/*
 * Holds the root's "items" maps; getItem treats the first as one feature's detail, and
 * getCategories reads that item's "categories".
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The features list, or one feature's detail whose "categories" are the sections it links.
 */
public class FeaturesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	private final ArrayList<HashMap<String, Object>> items;

	public FeaturesModel(Object root) {
		super(root);
		items = maps(root, "items");
	}

	public ArrayList<HashMap<String, Object>> getItems() {
		return items;
	}

	public HashMap<String, Object> getItem() {
		// An empty list gives a fresh empty map rather than an exception.
		return items.isEmpty() ? new HashMap<String, Object>() : items.get(0);
	}

	public ArrayList<HashMap<String, Object>> getCategories() {
		return maps(getItem(), "categories");
	}
}
