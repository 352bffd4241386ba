package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

import java.util.ArrayList;

/**
 * The music feed: tracks, the header image, and the comma-separated guids of the start-up play list.
 */
public class MusicModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	private final String header;
	private final String startup;

	public MusicModel(Object root) {
		super(root);
		header = string(root, "header");
		startup = string(root, "startup");
	}

	public String getHeader() {
		return header;
	}

	public int getCount() {
		return data.size();
	}

	/** The albums in the order their first track comes. */
	public ArrayList<String> getAlbums() {
		ArrayList<String> albums = new ArrayList<String>();
		for (DataRow row : data) {
			// Keeps the first occurrence of each album, so albums appear in the order of their
			// first track.
			if (!albums.contains(row.getValue("album"))) {
				albums.add(row.getValue("album"));
			}
		}
		return albums;
	}

	public ArrayList<DataRow> getItemsByAlbum(String album) {
		ArrayList<DataRow> out = new ArrayList<DataRow>();
		for (DataRow row : data) {
			// Exact, case-sensitive match. An unknown album gives an empty list.
			if (row.getValue("album").equals(album)) {
				out.add(row);
			}
		}
		return out;
	}

	/** The start-up tracks in the listed order; without a list, every track. */
	public ArrayList<DataRow> getStartUpMusic() {
		// An empty startup means every track. This is a new list, so the caller may change it
		// without touching data.
		if (startup.length() == 0) {
			return new ArrayList<DataRow>(data);
		}
		ArrayList<DataRow> out = new ArrayList<DataRow>();
		// Each guid is trimmed, so "a, b" matches a and b. A guid listed twice is added twice, and
		// a guid matching no row is skipped.
		for (String guid : startup.split(",")) {
			for (DataRow row : data) {
				if (row.getValue("guid").equals(guid.trim())) {
					out.add(row);
				}
			}
		}
		return out;
	}
}
