package com.zalralor.streaming;

import com.zalralor.constants.MediaPlayerStates;

/**
 * What the music service tells the players that show it (mini players, the widget).
 */
public interface MediaPlayerObserver {
	void handleStateChanged();

	void handleStateChanged(MediaPlayerStates state);

	void handleProgressChanged();

	void handleProgressChanged(int percentTotal);

	/**
	 * While playing, the service sends this each second: percent 0–100 and the time as m:ss.
	 */
	void handleProgressChanged(int percentTotal, String time);

	void handleAirplaneModeChanged(boolean isAirplaneModeOn);
}
