/*
 * Turns each feed row into its "text" value, keeping feed order, so callers get the update lines
 * as plain strings.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

import java.util.ArrayList;

/**
 * The short update lines the pro player flips through.
 */
public class UpdatesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public UpdatesModel(Object root) {
		super(root);
	}

	public ArrayList<String> getUpdates() {
		ArrayList<String> out = new ArrayList<String>();
		for (DataRow row : data) {
			out.add(row.getValue("text"));
		}
		return out;
	}
}
