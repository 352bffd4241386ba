/*
 * Passes the feed root to the base model; no members are added.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

public class TourPhotosModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public TourPhotosModel(Object root) {
		super(root);
	}
}
