/*
 * Copies the feed rows and optionally sorts the copy: by "created" descending, or by "plays"
 * descending, leaving the model's own order untouched.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Videos; sorting 1 gives the most recent first, 2 the most played first, anything else the feed order.
 */
public class VideosModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public VideosModel(Object root) {
		super(root);
	}

	public ArrayList<DataRow> getVideos(int sorting) {
		ArrayList<DataRow> out = new ArrayList<DataRow>(data);
		if (sorting == 1) {
			Collections.sort(out, new Comparator<DataRow>() {
				public int compare(DataRow a, DataRow b) {
					// Compares the created values as text, newest first only as far as their text
					// sorts that way.
					return b.getValue("created").compareTo(a.getValue("created"));
				}
			});
		} else if (sorting == 2) {
			Collections.sort(out, new Comparator<DataRow>() {
				public int compare(DataRow a, DataRow b) {
					// Higher play counts come first: with 12 and 5 plays, 5 − 12 is negative, so
					// the 12-play row leads.
					return b.getInt("plays") - a.getInt("plays");
				}
			});
		}
		return out;
	}
}
