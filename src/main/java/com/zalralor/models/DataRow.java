package com.zalralor.models;

import com.zalralor.helpers.Keys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * One row of a feed: parallel arrays of keys and string values. Rows sort by the value of their compare
 * key, ignoring case.
 */
public class DataRow implements Serializable, Comparable<DataRow> {
	private static final long serialVersionUID = 1L;

	/**
	 * Keys and values are parallel: a value sits at the same index as its key.
	 */
	public String[] keys = new String[0];
	public String[] values = new String[0];
	private String compareKey;

	public DataRow() {}

	public DataRow(ArrayList<String> keys, ArrayList<String> values) {
		this.keys = keys.toArray(new String[0]);
		this.values = values.toArray(new String[0]);
	}

	/** The string values of a parsed dict; nested dicts and arrays are left out. */
	public static DataRow fromMap(Map<String, Object> map) {
		ArrayList<String> k = new ArrayList<String>(), v = new ArrayList<String>();
		if (map != null) {
			for (Map.Entry<String, Object> e : map.entrySet()) {
				if (e.getValue() instanceof String) {
					k.add(e.getKey());
					v.add((String) e.getValue());
				}
			}
		}
		return new DataRow(k, v);
	}

	/** The value of the key, or "" when the row has none. */
	public String getValue(String key) {
		// Stops at the shorter array. With duplicate keys, the first one wins.
		for (int i = 0; i < keys.length && i < values.length; i++) {
			if (keys[i].equals(key)) {
				return values[i] == null ? "" : values[i];
			}
		}
		return "";
	}

	/** The value of the key that a K_* string resource names. */
	public String getValue(int keyResId) {
		return getValue(Keys.get(keyResId));
	}

	/** The value as a number, or 0 when it is not one. */
	public int getInt(String key) {
		try {
			// Surrounding spaces are trimmed, so " 12 " gives 12; an empty or missing value gives
			// 0.
			return Integer.parseInt(getValue(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Without a compare key, every row reads "" for it, so all rows compare equal.
	 */
	public void setCompareKey(String key) {
		compareKey = key;
	}

	public ArrayList<String> getArrayListKeys() {
		// A copy; changing the list leaves the row unchanged.
		return new ArrayList<String>(Arrays.asList(keys));
	}

	public ArrayList<String> getArrayListValues() {
		return new ArrayList<String>(Arrays.asList(values));
	}

	@Override
	public int compareTo(DataRow other) {
		return getValue(compareKey).compareToIgnoreCase(other.getValue(compareKey));
	}
}
