/*
 * Holds the menu rows from the base row model plus the root's "header" string, read once at
 * construction.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

public class MenusModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	private final String header;

	public MenusModel(Object root) {
		super(root);
		header = string(root, "header");
	}

	public String getMenuHeader() {
		return header;
	}
}
