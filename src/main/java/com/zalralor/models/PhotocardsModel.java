/*
 * Keeps the card maps from the root's "items" list and the root's "postcard" map; the root must be
 * a Map, since the constructor casts it.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The photocard frames, and the postcard the pictures are posted to.
 */
public class PhotocardsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	private final ArrayList<HashMap<String, Object>> cards;
	private final HashMap<String, Object> postcard;

	@SuppressWarnings("unchecked")
	public PhotocardsModel(Object root) {
		super(root);
		cards = maps(root, "items");
		Object p = ((Map<String, Object>) root).get("postcard");
		// A missing or non-HashMap postcard becomes an empty map, so getPostcard never returns
		// null.
		postcard = p instanceof HashMap ? (HashMap<String, Object>) p : new HashMap<String, Object>();
	}

	public ArrayList<HashMap<String, Object>> getCards() {
		return cards;
	}

	public HashMap<String, Object> getPostcard() {
		return postcard;
	}
}
