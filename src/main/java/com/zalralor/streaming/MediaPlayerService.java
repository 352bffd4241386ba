/*
 * Keeps a list of music rows and an index into it, and plays the row at that index with one
 * MediaPlayer at a time, preparing asynchronously and moving to the next row when a track
 * completes, wrapping from last to first. Every state change goes through setState, which tells
 * each registered observer; while playing, a runnable on the handler reports percent and elapsed
 * time once a second. With an empty list, startStreaming() first loads the music feed through
 * DataAccess and fills the list with its start-up tracks.
 */
package com.zalralor.streaming;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the music: a list of music rows (the start-up list of the music feed, or the rows a screen
 * hands in) through android.media.MediaPlayer, one after the other. The players that show it
 * register as observers and hear of every state change and, each second while playing, the progress.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	public static final String TAG = MediaPlayerService.class.getName();
	/**
	 * Static, so observers registered before the service exists are kept; a copy-on-write list
	 * lets an observer unregister while being notified.
	 */
	private static final List<MediaPlayerObserver> observers = new CopyOnWriteArrayList<MediaPlayerObserver>();

	private final IBinder binder = new MediaStreamerBinder();
	/**
	 * Bound to the thread that creates the service, so progress reports and re-posts run there.
	 */
	private final Handler handler = new Handler();
	private final List<DataRow> playlist = new ArrayList<DataRow>();
	private MediaPlayer player;
	/**
	 * Index of the playing row; play keeps it within the list bounds.
	 */
	private int current;
	private MediaPlayerStates state = MediaPlayerStates.IDLE;

	/** What binding to the service hands back. */
	public class MediaStreamerBinder extends Binder {
		public MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}

	public static void registerObserver(MediaPlayerObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public static void unRegisterObserver(MediaPlayerObserver observer) {
		observers.remove(observer);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		destroy(false);
		super.onDestroy();
	}

	public boolean isPlaying() {
		return state == MediaPlayerStates.PLAYING;
	}

	public MediaPlayerStates getPlayerState() {
		return state;
	}

	public DataRow getCurrentPlayingItem() {
		// With an empty list there is no current row, so null is returned instead of indexing.
		return playlist.isEmpty() ? null : playlist.get(current);
	}

	public boolean getAirplaneMode() {
		return Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/** Plays the list from its current track, first loading the music feed's start-up list if there is none. */
	public void startStreaming() {
		// An existing list is replayed from its current row without reloading the feed.
		if (!playlist.isEmpty()) {
			play(current);
			return;
		}
		setState(MediaPlayerStates.LOADING);
		ConfigurationManager confMan = ConfigurationManager.getConfig(AppContext.get());
		DataAccess.getInstance().getData(confMan.getMusicUrl("0", "nolock"), false, AppSections.MUSIC, new OnDataReadyAdapter() {
			@Override
			public void onDataReady(Object data) {
				// The feed arrives through the callback, so the list is filled and playback
				// started only then.
				playlist.addAll(((MusicModel) data).getStartUpMusic());
				if (playlist.isEmpty()) {
					setState(MediaPlayerStates.IDLE);
				} else {
					play(0);
				}
			}

			@Override
			public void onDataError(Exception e) {
				setState(MediaPlayerStates.IDLE);
			}
		});
	}

	/** Plays the row now; it joins the list if it is not in it yet. */
	public void startStreaming(DataRow row) {
		int index = indexOf(row);
		if (index < 0) {
			// A new row goes right after the current one, so later tracks keep their order; with 3
			// rows and current 1 it lands at index 2.
			playlist.add(current < playlist.size() ? current + 1 : playlist.size(), row);
			index = indexOf(row);
		}
		play(index);
	}

	private int indexOf(DataRow row) {
		for (int i = 0; i < playlist.size(); i++) {
			// Rows are matched by guid, so a row already in the list is replayed instead of added
			// twice.
			if (playlist.get(i).getValue("guid").equals(row.getValue("guid"))) {
				return i;
			}
		}
		return -1;
	}

	private void play(int index) {
		if (playlist.isEmpty()) {
			return;
		}
		// Wraps the index into range both ways: with 3 rows, −1 becomes 2 and 3 becomes 0, which
		// is how previous and next loop.
		current = (index % playlist.size() + playlist.size()) % playlist.size();
		// The old player is released first, so only one MediaPlayer exists and its progress
		// callbacks stop.
		release();
		setState(MediaPlayerStates.LOADING);
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(playlist.get(current).getValue("url"));
			// Preparation runs in the background; playback starts in onPrepared, not here.
			player.prepareAsync();
		} catch (Exception e) {
			Logger.loge(TAG, "can't play " + playlist.get(current).getValue("url") + ": " + e);
			release();
			setState(MediaPlayerStates.IDLE);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(MediaPlayerStates.PLAYING);
		// Starts the once-a-second progress loop, which ends by itself when the state leaves
		// PLAYING.
		handler.post(progress);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setState(MediaPlayerStates.COMPLETED);
		// Completion always advances; after the last row, play wraps to the first, so the list
		// repeats.
		playNextItem();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.loge(TAG, "player error " + what + "/" + extra);
		release();
		setState(MediaPlayerStates.IDLE);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion and skip ahead.
		return true;
	}

	public void pause() {
		// Only a playing player is paused, so a call while loading or idle does nothing.
		if (player != null && isPlaying()) {
			player.pause();
			setState(MediaPlayerStates.PAUSED);
		}
	}

	public void resume() {
		if (player != null && state == MediaPlayerStates.PAUSED) {
			player.start();
			setState(MediaPlayerStates.PLAYING);
			// Pausing stopped the progress loop, so it is posted again on resume.
			handler.post(progress);
		}
	}

	public void playNextItem() {
		play(current + 1);
	}

	public void playPrevItem() {
		play(current - 1);
	}

	/** Stops and releases the player; with clear the list is forgotten too. */
	public void destroy(boolean clear) {
		release();
		if (clear) {
			playlist.clear();
			current = 0;
		}
		// Observers hear DESTROYED, but the state then quietly becomes IDLE without a second
		// notice.
		setState(MediaPlayerStates.DESTROYED);
		state = MediaPlayerStates.IDLE;
	}

	private void release() {
		// Removing the progress runnable first keeps it from reading a released player.
		handler.removeCallbacks(progress);
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/** Percent of the track played. */
	public int getProgress() {
		// While loading or before the duration is known there is nothing to measure, and a zero
		// duration would divide by zero.
		if (player == null || state == MediaPlayerStates.LOADING || player.getDuration() <= 0) {
			return 0;
		}
		// Multiplying in long keeps long tracks in range; 90,000 of 180,000 ms gives 50.
		return (int) (100L * player.getCurrentPosition() / player.getDuration());
	}

	/** Time played, as m:ss. */
	public String getElapsedTime() {
		// For example, 125,400 ms gives 125 seconds, shown as "2:05".
		int seconds = player == null || state == MediaPlayerStates.LOADING ? 0 : player.getCurrentPosition() / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	/** Airplane mode pauses the music; every observer hears of the change. */
	public void broadcastAirplaneModeChanged(boolean isAirplaneModeOn) {
		// Music is paused only when airplane mode turns on; turning it off does not resume.
		if (isAirplaneModeOn) {
			pause();
		}
		for (MediaPlayerObserver o : observers) {
			o.handleAirplaneModeChanged(isAirplaneModeOn);
		}
	}

	private void setState(MediaPlayerStates newState) {
		state = newState;
		for (MediaPlayerObserver o : observers) {
			o.handleStateChanged(newState);
		}
	}

	/**
	 * Reports progress and re-posts itself one second later, but only while playing, so pausing or
	 * releasing ends the loop.
	 */
	private final Runnable progress = new Runnable() {
		public void run() {
			if (isPlaying()) {
				for (MediaPlayerObserver o : observers) {
					o.handleProgressChanged(getProgress(), getElapsedTime());
				}
				handler.postDelayed(this, 1000);
			}
		}
	};
}
