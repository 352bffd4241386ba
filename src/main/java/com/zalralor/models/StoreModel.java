/*
 * Keeps the feed rows from the base model and the root's "link" string, read once at construction.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

public class StoreModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	private final String link;

	public StoreModel(Object root) {
		super(root);
		link = string(root, "link");
	}

	public String getLink() {
		return link;
	}
}
