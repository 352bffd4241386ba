/*
 * Passes its parsed root to AbstractDataRowModel and adds nothing of its own.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

public class FavoritesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public FavoritesModel(Object root) {
		super(root);
	}
}
