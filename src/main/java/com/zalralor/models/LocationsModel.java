package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

import java.util.ArrayList;

/**
 * Locations; filterLocations narrows getData to the places whose name, address or city hold the text,
 * and an empty text brings all back.
 */
public class LocationsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	private final ArrayList<DataRow> all;

	public LocationsModel(Object root) {
		super(root);
		// A copy of every row, taken once. Each filter starts again from it, so filters do not
		// narrow each other.
		all = new ArrayList<DataRow>(data);
	}

	public void filterLocations(String text) {
		// A null or blank text becomes "", which every place contains, so all come back.
		String q = text == null ? "" : text.trim().toLowerCase();
		data.clear();
		for (DataRow row : all) {
			// The match ignores case and may cross fields through the joining spaces: "main s"
			// matches name "Main" with address "St".
			String hay = (row.getValue("name") + " " + row.getValue("address") + " " + row.getValue("city")).toLowerCase();
			if (hay.contains(q)) {
				data.add(row);
			}
		}
	}
}
