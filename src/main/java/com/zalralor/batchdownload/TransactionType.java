package com.zalralor.batchdownload;

/**
 * What a batch-download transaction fetches: a feed (parsed into its model) or an image.
 */
public enum TransactionType {
	/**
	 * DataFeed is also a transaction's default type.
	 */
	DataFeed, Image
}
