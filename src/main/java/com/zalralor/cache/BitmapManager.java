/*
 * Fetches images on a two-thread pool and delivers them to their ImageViews on the main thread.
 * Each request tags its view with the URL, so a view reused for another URL before the image
 * arrives ignores the stale result. The bitmap comes through ImageAccess and is scaled and rounded
 * as the Parameters ask. It is then set and made visible, and the finished callback runs.
 */
package com.zalralor.cache;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.GraphicsHelper;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images into ImageViews off the UI thread, through ImageAccess. With a queue restriction only the
 * newest requests wait; older ones are dropped, as a fast-scrolled list needs.
 */
public class BitmapManager {

	/** What to load where, and how to show it. */
	public static class Parameters {
		public final String url;
		public final ImageView imageView;
		public float roundedCorner;
		/**
		 * When set, the bitmap is scaled to exactly this width and height, ignoring its aspect
		 * ratio, before any rounding.
		 */
		public Point size;
		public Runnable imageFinished;
		public ScaleType scaleType;
		public boolean setImageVisible = true;

		public Parameters(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}
	}

	private final LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>();
	/**
	 * With two fixed threads and an unbounded deque, requests beyond two wait in the deque, where
	 * the restriction can trim them.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 1, TimeUnit.SECONDS, queue);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int queueRestriction = Integer.MAX_VALUE;

	public void setQueueRestriction(int max) {
		queueRestriction = max;
	}

	public void loadBitmap(final Parameters p) {
		if (executor.isShutdown()) {
			return;
		}
		p.imageView.setTag(p.url);
		// Drops the oldest waiting tasks first. With a restriction of 4 and 4 waiting, one is
		// removed before the new task joins, leaving 4. Dropped tasks never run.
		while (queue.size() >= queueRestriction) {
			queue.pollFirst();
		}
		executor.execute(new Runnable() {
			public void run() {
				Bitmap b = ImageAccess.getInstance().getImage(p.url, AppContext.get());
				if (b != null && p.size != null) {
					b = Bitmap.createScaledBitmap(b, p.size.x, p.size.y, true);
				}
				if (b != null && p.roundedCorner > 0) {
					b = GraphicsHelper.getRoundedCornerBitmap(b, p.roundedCorner);
				}
				final Bitmap bitmap = b;
				handler.post(new Runnable() {
					public void run() {
						// A recycled row may show another image by now.
						if (bitmap == null || !p.url.equals(p.imageView.getTag())) {
							return;
						}
						if (p.scaleType != null) {
							p.imageView.setScaleType(p.scaleType);
						}
						p.imageView.setImageBitmap(bitmap);
						if (p.setImageVisible) {
							p.imageView.setVisibility(View.VISIBLE);
						}
						if (p.imageFinished != null) {
							p.imageFinished.run();
						}
					}
				});
			}
		});
	}

	/**
	 * Only waiting loads are dropped. Loads already running still post their results.
	 */
	public void cancelAllTasks() {
		queue.clear();
	}

	public void destroy() {
		queue.clear();
		executor.shutdownNow();
	}
}
