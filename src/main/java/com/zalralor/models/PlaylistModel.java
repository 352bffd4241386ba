/*
 * Builds the playlist group rows from the root's "playlists" maps once, while the video rows stay
 * in the base model's data. getPlaylist picks the videos whose "playlist_id" equals the given id,
 * keeping feed order.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

import java.util.ArrayList;

/**
 * The playlists ("playlists": playlist_id, playlist_title, thumbnail) and the videos ("items"), each
 * naming its playlist_id.
 */
public class PlaylistModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	private final ArrayList<DataRow> groups = new ArrayList<DataRow>();

	public PlaylistModel(Object root) {
		super(root);
		for (java.util.HashMap<String, Object> m : maps(root, "playlists")) {
			groups.add(DataRow.fromMap(m));
		}
	}

	public ArrayList<DataRow> getPlaylistGroups() {
		return groups;
	}

	public ArrayList<DataRow> getPlaylist(String playlistId) {
		ArrayList<DataRow> out = new ArrayList<DataRow>();
		for (DataRow row : data) {
			if (row.getValue("playlist_id").equals(playlistId)) {
				out.add(row);
			}
		}
		return out;
	}
}
