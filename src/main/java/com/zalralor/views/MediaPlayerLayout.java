/*
 * Builds its whole view tree in the constructor: a handle button above a controls row of play,
 * next, and a tappable title with a progress bar. Taps act on the music service from
 * AbstractHome.getMediaStreamer(), which can be null and is checked before every use. Service
 * callbacks arrive through the MediaPlayerObserver methods, which redraw the title, the play icon
 * and the bar. Visibility is driven by setPlayerUiState, whose open or closed choice is saved in
 * preferences and read back by the constructor and by startStreaming. Window attach calls
 * reattach() and detach calls cleanup(), so observer registration follows the view's lifetime.
 */
package com.zalralor.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.app_1261.MusicPreview;
import com.zalralor.app_1261.home.AbstractHome;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.streaming.MediaPlayerObserver;
import com.zalralor.streaming.MediaPlayerService;

/**
 * The mini player at the foot of the screens: play/pause, next, the playing track (tapped, its
 * preview) and its progress. It shows while the app has music (is_player_include); its handle
 * opens and closes it, remembered as is_player_open. It follows the music service as an observer
 * from reattach() until cleanup(). Inside a tab (a child activity) it stays hidden: the tab host's
 * own player shows.
 */
public class MediaPlayerLayout extends LinearLayout implements MediaPlayerObserver {
	/**
	 * Any other int behaves like UI_CLOSED in setPlayerUiState: the layout shows, the controls
	 * hide, and is_player_open is saved as false.
	 */
	public static final int UI_HIDDEN = 0;
	public static final int UI_CLOSED = 1;
	public static final int UI_OPEN = 2;

	private final PreferenceManager prefMan = new PreferenceManager();
	private final ImageButton handle, play, next;
	private final TextView title;
	private final ProgressBar progress;
	private final LinearLayout controls;
	private boolean wasPlaying;
	/**
	 * Fixed at construction. When true, the constructor and reattach force UI_HIDDEN,
	 * startStreaming leaves visibility alone, and airplane-mode changes keep the layout GONE.
	 */
	private final boolean embedded;

	public MediaPlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		embedded = context instanceof Activity && ((Activity) context).isChild();
		setOrientation(VERTICAL);
		setBackgroundDrawable(ThemeManager.getNavigationBackground(false));
		handle = new ImageButton(context);
		handle.setImageDrawable(ThemeManager.getMediaPlayerHandleBackground());
		handle.setBackgroundDrawable(null);
		handle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The controls' current visibility decides the toggle: if they are shown it
				// closes, anything else opens, and either result is saved.
				setPlayerUiState(controls.getVisibility() == VISIBLE ? UI_CLOSED : UI_OPEN);
			}
		});
		addView(handle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		controls = new LinearLayout(context);
		controls.setGravity(Gravity.CENTER_VERTICAL);
		play = new ImageButton(context);
		play.setImageResource(R.drawable.mp_playicon2);
		play.setBackgroundDrawable(null);
		play.setContentDescription(context.getString(R.string.play));
		play.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				togglePlay();
			}
		});
		controls.addView(play);
		next = new ImageButton(context);
		next.setImageResource(R.drawable.mp_nexticon2);
		next.setBackgroundDrawable(null);
		next.setContentDescription(context.getString(R.string.next));
		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MediaPlayerService service = AbstractHome.getMediaStreamer();
				if (service != null) {
					service.playNextItem();
				}
			}
		});
		controls.addView(next);
		LinearLayout info = new LinearLayout(context);
		info.setOrientation(VERTICAL);
		info.setPadding(12, 0, 12, 0);
		title = new TextView(context);
		title.setSingleLine(true);
		title.setTextColor(ThemeManager.getPlayerMainLabelColor());
		info.addView(title);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progress.setMax(100);
		info.addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		info.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openPreview();
			}
		});
		controls.addView(info, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Because setPlayerUiState saves any non-hidden state, construction also writes
		// is_player_open back. Example: not embedded, is_player_include true and is_player_open
		// never saved gives UI_OPEN, since that lookup passes true as its fallback.
		setPlayerUiState(embedded || !prefMan.getBooleanPreference("is_player_include") ? UI_HIDDEN
				: prefMan.getBooleanPreference("is_player_open", true) ? UI_OPEN : UI_CLOSED);
	}

	/** 0 hides the player, 1 shows only its handle, 2 shows it whole; 1 and 2 are remembered. */
	public void setPlayerUiState(int state) {
		setVisibility(state == UI_HIDDEN ? GONE : VISIBLE);
		controls.setVisibility(state == UI_OPEN ? VISIBLE : GONE);
		// Hidden is never saved, so the last open or closed choice survives for startStreaming and
		// the next construction to restore.
		if (state != UI_HIDDEN) {
			prefMan.setBooleanPreference("is_player_open", state == UI_OPEN);
		}
	}

	private void togglePlay() {
		MediaPlayerService service = AbstractHome.getMediaStreamer();
		if (service == null) {
			return;
		}
		// Three-way choice: playing pauses, PAUSED resumes, and any other state, such as IDLE,
		// calls the no-argument startStreaming().
		if (service.isPlaying()) {
			service.pause();
		} else if (service.getPlayerState() == MediaPlayerStates.PAUSED) {
			service.resume();
		} else {
			service.startStreaming();
		}
	}

	private void openPreview() {
		MediaPlayerService service = AbstractHome.getMediaStreamer();
		// Nothing opens when the service is unbound or has no current item; otherwise the preview
		// gets that row's guid and title.
		DataRow row = service == null ? null : service.getCurrentPlayingItem();
		if (row != null) {
			Intent intent = new Intent(getContext(), MusicPreview.class);
			intent.putExtra(IntentExtras.get("guid"), row.getValue("guid"));
			intent.putExtra(IntentExtras.get("title"), row.getValue("title"));
			getContext().startActivity(intent);
		}
	}

	/** Plays the music row now. */
	public void startStreaming(DataRow row) {
		MediaPlayerService service = AbstractHome.getMediaStreamer();
		if (service != null) {
			// Starting playback reveals a hidden player in its saved open or closed state, without
			// consulting is_player_include.
			if (!embedded) {
				setPlayerUiState(prefMan.getBooleanPreference("is_player_open", true) ? UI_OPEN : UI_CLOSED);
			}
			service.startStreaming(row);
		}
	}

	public void reattach() {
		reattach(false);
	}

	/**
	 * Follows the service again and shows its state; with startAtLaunch, an idle service starts the
	 * start-up music when the app plays music at start.
	 */
	public void reattach(final boolean startAtLaunch) {
		if (embedded || !prefMan.getBooleanPreference("is_player_include")) {
			setPlayerUiState(UI_HIDDEN);
			return;
		}
		// Registration comes before the service check, so it also happens while binding is still
		// pending, and again on each retry.
		MediaPlayerService.registerObserver(this);
		final MediaPlayerService service = AbstractHome.getMediaStreamer();
		if (service == null) {
			// Not bound yet: try again until the home screen's binding is done.
			postDelayed(new Runnable() {
				public void run() {
					// startAtLaunch is final, so every half-second retry keeps the caller's
					// request.
					reattach(startAtLaunch);
				}
			}, 500);
			return;
		}
		// Launch music needs all four conditions: the caller asked, the service is IDLE,
		// is_music_at_startup is set, and the config has a MUSIC section. A paused or playing
		// service is left as it is.
		if (startAtLaunch && startAtLaunch(service.getPlayerState() == MediaPlayerStates.IDLE)) {
			service.startStreaming();
		}
		handleStateChanged(service.getPlayerState());
	}

	private boolean startAtLaunch(boolean idle) {
		return idle && prefMan.getBooleanPreference("is_music_at_startup")
				&& ConfigurationManager.getConfig(getContext()).hasSection(AppSections.MUSIC);
	}

	public void cleanup() {
		MediaPlayerService.unRegisterObserver(this);
	}

	/** On screen it follows the service, also on screens that never call reattach(). */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The no-argument form passes false, so attaching alone never starts launch music.
		reattach();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cleanup();
	}

	public void setWasPlaying(boolean wasPlaying) {
		this.wasPlaying = wasPlaying;
	}

	public boolean wasPlaying() {
		return wasPlaying;
	}

	// MediaPlayerObserver

	public void handleStateChanged() {
		MediaPlayerService service = AbstractHome.getMediaStreamer();
		if (service != null) {
			handleStateChanged(service.getPlayerState());
		}
	}

	public void handleStateChanged(MediaPlayerStates state) {
		MediaPlayerService service = AbstractHome.getMediaStreamer();
		DataRow row = service == null ? null : service.getCurrentPlayingItem();
		// The title is blank when no item is current or the state is DESTROYED.
		title.setText(row == null || state == MediaPlayerStates.DESTROYED ? "" : row.getValue("title"));
		boolean playing = state == MediaPlayerStates.PLAYING;
		play.setImageResource(playing ? R.drawable.mp_pauseicon2 : R.drawable.mp_playicon2);
		play.setContentDescription(getContext().getString(playing ? R.string.pause : R.string.play));
		// LOADING makes the bar indeterminate; any other state shows the last percentage set.
		progress.setIndeterminate(state == MediaPlayerStates.LOADING);
	}

	public void handleProgressChanged() {}

	public void handleProgressChanged(int percentTotal) {
		progress.setProgress(percentTotal);
	}

	/**
	 * The time text is not shown; only the percentage moves the bar.
	 */
	public void handleProgressChanged(int percentTotal, String time) {
		progress.setProgress(percentTotal);
	}

	public void handleAirplaneModeChanged(boolean isAirplaneModeOn) {
		// This bypasses setPlayerUiState, so it neither checks is_player_include nor saves
		// is_player_open.
		setVisibility(isAirplaneModeOn || embedded ? GONE : VISIBLE);
	}
}
