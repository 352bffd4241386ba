/*
 * Holds one page of news rows plus feed-wide totals per type and the featured image URL, all read
 * from the root once at construction. Rows are filtered by their "type" value, and Twitter rows
 * further by "subtype", each filter building a new list in feed order. The totals come from the
 * root's count fields, not from the rows held here.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the news feed: official, buzz and twitter rows (by "type"; tweets also carry a
 * "subtype"), with the counts of all rows of each type in the feed.
 */
public class NewsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	private final int officialCount, buzzCount, twitterCount;
	private final String featuredImageUrl;

	public NewsModel(Object root) {
		super(root);
		officialCount = count(root, "official_count");
		buzzCount = count(root, "buzz_count");
		twitterCount = count(root, "twitter_count");
		featuredImageUrl = string(root, "featured_image");
	}

	/**
	 * Text that does not parse as an int, such as "12a", gives 0 instead of failing the whole
	 * model.
	 */
	private static int count(Object root, String key) {
		try {
			return Integer.parseInt(string(root, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getOfficialCount() { return officialCount; }
	public int getBuzzCount() { return buzzCount; }
	public int getTwitterCount() { return twitterCount; }

	public int getCount(String type) {
		// Unlike the filters below, these totals are the root's count fields; any type other than
		// the three gives 0.
		return "official".equals(type) ? officialCount : "buzz".equals(type) ? buzzCount : "twitter".equals(type) ? twitterCount : 0;
	}

	/**
	 * Counted from the rows held here, so only replies on this page, unlike the root-level totals.
	 */
	public int getTwitterReplyCount() {
		return getTwitterNewsSubtype("replies").size();
	}

	public String getFeaturedImageUrl() {
		return featuredImageUrl;
	}

	public String getType(DataRow row) {
		return row.getValue("type");
	}

	public ArrayList<DataRow> getNewsType(String type) {
		return getNewsTypeFromData(type, data);
	}

	public ArrayList<DataRow> getNewsTypeFromData(String type, List<DataRow> rows) {
		ArrayList<DataRow> out = new ArrayList<DataRow>();
		for (DataRow row : rows) {
			if (row.getValue("type").equals(type)) {
				out.add(row);
			}
		}
		return out;
	}

	public ArrayList<DataRow> getTwitterNewsSubtype(String subtype) {
		ArrayList<DataRow> out = new ArrayList<DataRow>();
		// Only rows already filtered to type "twitter" have their subtype checked.
		for (DataRow row : getNewsType("twitter")) {
			if (row.getValue("subtype").equals(subtype)) {
				out.add(row);
			}
		}
		return out;
	}

	/** The row with the guid, or null. */
	public DataRow getData(String guid) {
		// The first row with a matching guid wins; later duplicates are never reached.
		for (DataRow row : data) {
			if (row.getValue("guid").equals(guid)) {
				return row;
			}
		}
		return null;
	}
}
