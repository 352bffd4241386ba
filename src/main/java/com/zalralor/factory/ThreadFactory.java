package com.zalralor.factory;

/**
 * Creates the app's background threads, each named for what it does.
 */
public final class ThreadFactory {
	public static Thread newThread(Runnable runnable, String name) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		return thread;
	}

	private ThreadFactory() {}
}
