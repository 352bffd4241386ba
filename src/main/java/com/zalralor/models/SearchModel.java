/*
 * Fetches search results over HTTP in the constructor, which blocks the calling thread, parses the
 * reply as a plist and keeps its "groups" maps. Each group has a "name" and an "items" list;
 * getGroups lists the names and getChildren turns the items of the requested groups into rows.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Search results: groups (by kind of content), each with its matching rows.
 */
public class SearchModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	private final ArrayList<HashMap<String, Object>> groups;

	public SearchModel(String url, Context context) throws Exception {
		String body = HttpClient.getInstance(context).makeHttpGetRequestGetString(url);
		// A null body means no results could be read, so construction fails instead of leaving
		// groups unset.
		if (body == null) {
			throw new IOException("no search results from " + url);
		}
		groups = maps(PlistParser.parse(new ByteArrayInputStream(body.getBytes("UTF-8"))), "groups");
	}

	public List<String> getGroups() {
		List<String> names = new ArrayList<String>();
		for (HashMap<String, Object> g : groups) {
			// A group without a name is listed as "null", since String.valueOf turns a missing
			// value into that text.
			names.add(String.valueOf(g.get("name")));
		}
		return names;
	}

	public Hashtable<String, List<DataRow>> getChildren(List<String> names) {
		Hashtable<String, List<DataRow>> children = new Hashtable<String, List<DataRow>>();
		for (HashMap<String, Object> g : groups) {
			if (names.contains(String.valueOf(g.get("name")))) {
				List<DataRow> rows = new ArrayList<DataRow>();
				// New rows are built on every call, so callers do not share row objects between
				// calls.
				for (HashMap<String, Object> m : maps(g, "items")) {
					rows.add(DataRow.fromMap(m));
				}
				// Groups with the same name overwrite one another here, the last one in feed order
				// winning.
				children.put(String.valueOf(g.get("name")), rows);
			}
		}
		return children;
	}
}
