/*
 * Passes the feed root to the base row model and declares nothing else.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

public class PhotosModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public PhotosModel(Object root) {
		super(root);
	}
}
