package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

import java.util.Map;

/**
 * A page of comments with the count of all of them; a replies page also carries its parent comment.
 */
public class CommentsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	private final int total;
	private final DataRow parentComment;

	@SuppressWarnings("unchecked")
	public CommentsModel(Object root) {
		super(root);
		int t;
		try {
			// When "total" is missing or not a number, the count falls back to the rows of this
			// page.
			t = Integer.parseInt(string(root, "total"));
		} catch (NumberFormatException e) {
			t = data.size();
		}
		total = t;
		Object parent = ((Map<String, Object>) root).get("parent");
		// Only a dict under "parent" gives a parent comment; otherwise it is null.
		parentComment = parent instanceof Map ? DataRow.fromMap((Map<String, Object>) parent) : null;
	}

	public int getTotal() {
		return total;
	}

	public DataRow getParentComment() {
		return parentComment;
	}
}
