package com.zalralor.batchdownload;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * One download of the offline batch: its URL, what it fetches, the rows and model it brought, and
 * what runs when it is done (queueing the next level's downloads).
 */
public class Transaction {
	private String url;
	private TransactionType type = TransactionType.DataFeed;
	private String feedType;
	private int id;
	/**
	 * Volatile, so a completion set on one thread is seen on another.
	 */
	private volatile boolean complete;
	/**
	 * Final and handed out as is. Callers add rows to this very list.
	 */
	private final List<DataRow> results = new ArrayList<DataRow>();
	private Object dataModel;
	private Runnable finishedRunnable;

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public TransactionType getType() { return type; }
	/**
	 * The type and id are package-private, set by Factory, which keeps the ids in step with list
	 * positions.
	 */
	void setType(TransactionType type) { this.type = type; }
	public String getFeedType() { return feedType; }
	public void setFeedType(String feedType) { this.feedType = feedType; }
	public int getId() { return id; }
	void setId(int id) { this.id = id; }
	public boolean isComplete() { return complete; }
	public void setComplete(boolean complete) { this.complete = complete; }
	public List<DataRow> getResults() { return results; }
	public Object getDataModel() { return dataModel; }
	public void setDataModel(Object dataModel) { this.dataModel = dataModel; }
	public Runnable getFinishedRunnable() { return finishedRunnable; }
	public void setFinishedRunnable(Runnable finishedRunnable) { this.finishedRunnable = finishedRunnable; }
}
