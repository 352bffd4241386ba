package com.zalralor.framework;

import com.zalralor.models.DataRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A feed parsed into rows. The backend answers a dict whose "items" array holds the rows; models read
 * their other keys from the same dict.
 */
public abstract class AbstractDataRowModel implements Serializable {
	private static final long serialVersionUID = 1L;

	protected ArrayList<DataRow> data = new ArrayList<DataRow>();

	protected AbstractDataRowModel() {}

	@SuppressWarnings("unchecked")
	protected AbstractDataRowModel(Object root) {
		for (Object o : list(root, "items")) {
			if (o instanceof Map) {
				data.add(DataRow.fromMap((Map<String, Object>) o));
			}
		}
	}

	public ArrayList<DataRow> getData() {
		return data;
	}

	/** The string under the key of the root dict, or "". */
	@SuppressWarnings("unchecked")
	protected static String string(Object root, String key) {
		Object v = root instanceof Map ? ((Map<String, Object>) root).get(key) : null;
		return v instanceof String ? (String) v : "";
	}

	/** The array under the key of the root dict, or an empty one. */
	@SuppressWarnings("unchecked")
	protected static List<Object> list(Object root, String key) {
		Object v = root instanceof Map ? ((Map<String, Object>) root).get(key) : null;
		return v instanceof List ? (List<Object>) v : new ArrayList<Object>();
	}

	/** The dicts of the array under the key, as they are. */
	@SuppressWarnings("unchecked")
	protected static ArrayList<HashMap<String, Object>> maps(Object root, String key) {
		ArrayList<HashMap<String, Object>> out = new ArrayList<HashMap<String, Object>>();
		for (Object o : list(root, key)) {
			if (o instanceof HashMap) {
				out.add((HashMap<String, Object>) o);
			}
		}
		return out;
	}

	/** The index of the row whose guid is the given one, or 0. */
	public int getItemIndex(String guid) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getValue("guid").equals(guid) || data.get(i).getValue("id").equals(guid)) {
				return i;
			}
		}
		return 0;
	}
}
