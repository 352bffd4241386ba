package com.zalralor.batchdownload;

/**
 * Makes the batch download's transactions, numbered from 0 within each level: a transaction's id
 * is its place in its level's list, which the download callbacks look it up by.
 */
public final class Factory {
	/**
	 * Shared by every level. Reset it before building a level, so that level's ids start at 0.
	 */
	private static int nextId;

	public static synchronized Transaction newTransaction(String url, String feedType) {
		Transaction t = newTransaction(url, TransactionType.DataFeed);
		t.setFeedType(feedType);
		return t;
	}

	public static synchronized Transaction newTransaction(String url, TransactionType type) {
		Transaction t = new Transaction();
		t.setUrl(url);
		t.setType(type);
		t.setId(nextId++);
		return t;
	}

	/**
	 * Without this, ids keep counting from the previous level and no longer match list positions.
	 */
	public static synchronized void resetIdGenerator() {
		nextId = 0;
	}

	private Factory() {}
}
