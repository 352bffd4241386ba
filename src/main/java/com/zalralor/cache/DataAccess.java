/*
 * Loads feeds for the app's screens on a three-thread pool, turns each into the model class that
 * matches its section, and posts the model or the error back to the listener on the main thread.
 * Reading goes through a disk cache under the app's cache directory. A request not marked fresh is
 * served from a copy younger than its lifetime. Otherwise the network is asked and its body
 * stored, and when the network fails any stored copy answers instead. A timeout also raises a
 * toast unless such notices are suspended.
 */
package com.zalralor.cache;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.constants.AppSections;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.models.AthleteModel;
import com.zalralor.models.CommentsModel;
import com.zalralor.models.FavoritesModel;
import com.zalralor.models.FeaturesModel;
import com.zalralor.models.HomePhotosModel;
import com.zalralor.models.ItemsModel;
import com.zalralor.models.LocationsModel;
import com.zalralor.models.MenusItemDataModel;
import com.zalralor.models.MenusModel;
import com.zalralor.models.MenusSectionModel;
import com.zalralor.models.MessagesModel;
import com.zalralor.models.MusicModel;
import com.zalralor.models.NewsModel;
import com.zalralor.models.PhotocardsModel;
import com.zalralor.models.PhotosModel;
import com.zalralor.models.PlaylistModel;
import com.zalralor.models.PlistParser;
import com.zalralor.models.RecentActivityModel;
import com.zalralor.models.StoreModel;
import com.zalralor.models.TourGoingUsersModel;
import com.zalralor.models.TourModel;
import com.zalralor.models.TourPhotosModel;
import com.zalralor.models.UpdatesModel;
import com.zalralor.models.VideosModel;
import com.zalralor.views.MoroToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a feed off the UI thread, parses it into the model of its section and hands it to the listener
 * on the UI thread. Every answer is also kept on disk: a request that is not fresh is answered from
 * there while the copy is younger than the request's lifetime (if it gives one), and a request that
 * fails (offline) falls back to it.
 */
public class DataAccess {
	public static final String TAG = DataAccess.class.getName();
	private static DataAccess instance;
	/**
	 * Volatile, so a change made on another thread is seen by the callbacks running on the main
	 * thread.
	 */
	private static volatile boolean suspendTimeoutNotifications;

	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized DataAccess getInstance() {
		if (instance == null) {
			instance = new DataAccess();
		}
		return instance;
	}

	/** While set, a request that times out tells only its listener, not the user. */
	public static void setSuspendTimeoutNotifications(boolean suspend) {
		suspendTimeoutNotifications = suspend;
	}

	public static boolean isOnDisk(String url) {
		return file(url).isFile();
	}

	/**
	 * One file per URL, named by StringHelper.md5 of the URL. The feeds directory is created on
	 * demand.
	 */
	private static File file(String url) {
		File dir = new File(AppContext.get().getCacheDir(), "feeds");
		dir.mkdirs();
		return new File(dir, StringHelper.md5(url, "feed"));
	}

	public void getData(String url, boolean fresh, String section, OnDataReadyListener listener) {
		// Without a lifetime, Long.MAX_VALUE makes any disk copy young enough.
		getData(url, fresh, section, listener, Long.MAX_VALUE);
	}

	/** With a lifetime (ms): a disk copy older than that is fetched again. */
	public void getData(String url, boolean fresh, String section, OnDataReadyListener listener, long lifetime) {
		load(url, fresh, section, listener, lifetime, null);
	}

	/**
	 * With an id, the listener's three-argument callbacks get the section and id back, so one
	 * listener can tell several requests apart.
	 */
	public void getData(String url, boolean fresh, String section, OnDataReadyListener listener, long lifetime, int id) {
		load(url, fresh, section, listener, lifetime, id);
	}

	private void load(final String url, final boolean fresh, final String section, final OnDataReadyListener listener,
			final long lifetime, final Integer id) {
		executor.execute(new Runnable() {
			public void run() {
				Object model;
				try {
					// Reading and parsing share one try, so a parse failure reaches onDataError
					// just as a network failure does.
					model = parse(section, new ByteArrayInputStream(read(url, fresh, lifetime)));
				} catch (final Exception e) {
					Logger.loge(TAG, StringHelper.build("loading ", url, " failed: ", e.toString()));
					handler.post(new Runnable() {
						public void run() {
							// The timeout toast is shown in addition to the listener's error
							// callback, never in its place.
							if (e instanceof SocketTimeoutException && !suspendTimeoutNotifications) {
								MoroToast.makeText(R.string.error_loading_timeout, Toast.LENGTH_SHORT);
							}
							// The id decides which callback form is used, matching the getData
							// overload that was called.
							if (id == null) {
								listener.onDataError(e);
							} else {
								listener.onDataError(e, section, id);
							}
						}
					});
					return;
				}
				final Object data = model;
				handler.post(new Runnable() {
					public void run() {
						if (id == null) {
							listener.onDataReady(data);
						} else {
							listener.onDataReady(data, section, id);
						}
					}
				});
			}
		});
	}

	private static byte[] read(String url, boolean fresh, long lifetime) throws Exception {
		File cached = file(url);
		// Served from disk only when not fresh, the file exists and its age is under the lifetime.
		// With a lifetime of 60000 ms, a copy written 90 seconds ago is 90000 ms old, so it is
		// fetched again.
		if (!fresh && cached.isFile() && System.currentTimeMillis() - cached.lastModified() < lifetime) {
			return HttpClient.readAll(new FileInputStream(cached));
		}
		try {
			HttpURLConnection conn = HttpClient.open(url);
			// An HTTP error status becomes an IOException, which the catch below turns into the
			// disk copy when one exists.
			if (conn.getResponseCode() >= 400) {
				throw new IOException(StringHelper.build("HTTP ", String.valueOf(conn.getResponseCode()), " for ", url));
			}
			byte[] body = HttpClient.readAll(conn.getInputStream());
			// The body is stored before it is parsed, overwriting the previous copy for this URL.
			FileOutputStream fos = new FileOutputStream(cached);
			try {
				fos.write(body);
			} finally {
				fos.close();
			}
			return body;
		} catch (Exception e) {
			// The fallback ignores both the fresh flag and the lifetime, so an offline request
			// gets even an expired copy. A FileNotFoundException is rethrown in place of falling
			// back.
			if (cached.isFile() && !(e instanceof FileNotFoundException)) {
				Logger.logd(TAG, StringHelper.build("offline: ", url, " from disk"));
				return HttpClient.readAll(new FileInputStream(cached));
			}
			throw e;
		}
	}


	/** The model of the section for a parsed feed. */
	static Object parse(String section, InputStream in) throws Exception {
		// Sections are matched in order against the AppSections constants, and several sections
		// share a model, such as news and its preview.
		Object root = PlistParser.parse(in);
		if (AppSections.HOME.equals(section)) return new HomePhotosModel(root);
		if (AppSections.MUSIC.equals(section)) return new MusicModel(root);
		if (AppSections.NEWS.equals(section) || AppSections.NEWS_PREVIEW.equals(section)) return new NewsModel(root);
		if (AppSections.COMMENTS.equals(section) || AppSections.COMMENTS_REPLIES.equals(section)
				|| AppSections.FAN_WALL.equals(section)) return new CommentsModel(root);
		if (AppSections.FAVORITES.equals(section)) return new FavoritesModel(root);
		if (AppSections.FEATURES.equals(section) || AppSections.FEATURE_PREVIEW.equals(section)) return new FeaturesModel(root);
		if (AppSections.LOCATIONS.equals(section)) return new LocationsModel(root);
		if (AppSections.MENUS.equals(section)) return new MenusModel(root);
		if (AppSections.MENUS_SECTION.equals(section)) return new MenusSectionModel(root);
		if (AppSections.MENUS_ITEM_PREVIEW.equals(section)) return new MenusItemDataModel(root);
		if (AppSections.MESSAGES.equals(section)) return new MessagesModel(root);
		if (AppSections.PHOTOCARDS.equals(section)) return new PhotocardsModel(root);
		if (AppSections.PHOTOS.equals(section)) return new PhotosModel(root);
		if (AppSections.TOUR_PHOTOS.equals(section)) return new TourPhotosModel(root);
		if (AppSections.PLAYLIST.equals(section)) return new PlaylistModel(root);
		if (AppSections.RECENT_ACTIVITY.equals(section)) return new RecentActivityModel(root);
		if (AppSections.ROSTER.equals(section)) return new AthleteModel(root);
		if (AppSections.ITEMS.equals(section)) return new ItemsModel(root);
		if (AppSections.STORE.equals(section)) return new StoreModel(root);
		if (AppSections.TOUR.equals(section)) return new TourModel(root);
		if (AppSections.TOUR_GOING_USERS.equals(section)) return new TourGoingUsersModel(root);
		if (AppSections.VIDEOS.equals(section)) return new VideosModel(root);
		if (AppSections.UPDATES.equals(section)) return new UpdatesModel(root);
		// Any other section, null included, gets a plain anonymous AbstractDataRowModel over the
		// parsed root.
		return new AbstractDataRowModel(root) {
			private static final long serialVersionUID = 1L;
		};
	}
}
