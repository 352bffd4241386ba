/*
 * Passes the feed root to the base row model, adding no members.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

public class MessagesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public MessagesModel(Object root) {
		super(root);
	}
}
