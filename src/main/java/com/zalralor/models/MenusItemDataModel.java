/*
 * Wraps a menu item's detail feed; getItem hands back its first parsed row, or null when there are
 * none.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * One menu item's detail.
 */
public class MenusItemDataModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public MenusItemDataModel(Object root) {
		super(root);
	}

	public DataRow getItem() {
		return data.isEmpty() ? null : data.get(0);
	}
}
