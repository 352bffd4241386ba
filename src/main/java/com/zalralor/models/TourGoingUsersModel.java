/*
 * Passes the feed root to the base row model and adds no members.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

public class TourGoingUsersModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public TourGoingUsersModel(Object root) {
		super(root);
	}
}
