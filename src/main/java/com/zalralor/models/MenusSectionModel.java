/*
 * Hands the parsed feed root to the base row model and adds nothing.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

public class MenusSectionModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public MenusSectionModel(Object root) {
		super(root);
	}
}
