package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.DateUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Shows (or conference sessions) with their start "timestamp"; a show is upcoming until it starts.
 */
public class TourModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public TourModel(Object root) {
		super(root);
	}

	private static boolean isFuture(DataRow row) {
		Long time = DateUtil.getEventTime(row.getValue("timestamp"));
		// A show whose time can't be read counts as past. One starting at this very millisecond is
		// still upcoming.
		return time != null && time >= System.currentTimeMillis();
	}

	/**
	 * Builds the whole list only to test whether it is empty.
	 */
	public boolean hasFutureShows() {
		return !getShows(true).isEmpty();
	}

	public boolean hasPastShows() {
		return !getShows(false).isEmpty();
	}

	/** The upcoming (future true) or past shows, in feed order. */
	public ArrayList<DataRow> getShows(boolean future) {
		ArrayList<DataRow> out = new ArrayList<DataRow>();
		for (DataRow row : data) {
			if (isFuture(row) == future) {
				out.add(row);
			}
		}
		return out;
	}

	/** The rows whose value of the key equals the criteria. */
	public List<DataRow> getToursByCriteria(String key, String criteria) {
		List<DataRow> out = new ArrayList<DataRow>();
		for (DataRow row : data) {
			if (row.getValue(key).equals(criteria)) {
				out.add(row);
			}
		}
		return out;
	}

	private static String day(DataRow row) {
		String ts = row.getValue("timestamp");
		// Keeps the first 10 characters, the yyyy-MM-dd part of "yyyy-MM-dd HH:mm". A shorter
		// value counts as its own day.
		return ts.length() >= 10 ? ts.substring(0, 10) : ts;
	}

	/** The days (yyyy-MM-dd) of the rows, earliest first. */
	public List<String> getGroups(List<DataRow> rows) {
		List<String> days = new ArrayList<String>();
		for (DataRow row : rows) {
			if (!days.contains(day(row))) {
				days.add(day(row));
			}
		}
		// Sorting these strings gives date order only while every day is yyyy-MM-dd.
		java.util.Collections.sort(days);
		return days;
	}

	/**
	 * Every given day gets a list, empty if no row falls on it.
	 */
	public Hashtable<String, List<DataRow>> getToursGroupedByDate(List<DataRow> rows, List<String> days) {
		Hashtable<String, List<DataRow>> out = new Hashtable<String, List<DataRow>>();
		for (String d : days) {
			out.put(d, new ArrayList<DataRow>());
		}
		for (DataRow row : rows) {
			// Rows whose day is not in days are dropped. Each day's rows keep their input order.
			if (out.containsKey(day(row))) {
				out.get(day(row)).add(row);
			}
		}
		return out;
	}
}
