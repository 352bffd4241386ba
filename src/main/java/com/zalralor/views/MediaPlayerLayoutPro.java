/*
 * Builds a two-page widget. One page is the music player and the other is a recent-activity
 * ticker. It inflates media_player_pro, wires the play, next and tap actions to the
 * MediaPlayerService fetched fresh from AbstractHome, and mirrors the service's state callbacks
 * into loading, paused or playing controls. A second flipper cycles update strings requested from
 * DataAccess. onDataReady stores them, and an animation listener writes the next string into each
 * page as it slides in. Callers must invoke attach() to register as an observer and sync the
 * controls, and cleanup() to unregister.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.R;
import com.zalralor.app_1261.MusicPreview;
import com.zalralor.app_1261.RecentActivity;
import com.zalralor.app_1261.home.AbstractHome;
import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.events.AnimationAdapter;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.UpdatesModel;
import com.zalralor.streaming.MediaPlayerObserver;
import com.zalralor.streaming.MediaPlayerService;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerLayoutPro extends RelativeLayout implements MediaPlayerObserver, OnDataReadyListener {
	public static final String TAG = MediaPlayerLayoutPro.class.getName();
	/**
	 * Time in milliseconds between pages of recentFlipper, since setFlipInterval takes
	 * milliseconds.
	 */
	public static final int UPDATES_FLIPPER_SPEED = 5000;
	private boolean isMusicAvailable = false;
	private Context context;
	private ViewFlipper playerFlipper;
	private ImageButton playButton, nextButton;                            
	private AnimationDrawable eqAnimation;
	private ImageView equalizer;
	private LinearLayout eqWrapper;
	private LinearLayout loadingContainer;
	/**
	 * Only stored and returned by the two accessors below; nothing in this class reads it to
	 * decide playback.
	 */
	private boolean wasPlaying;	
	private MediaPlayerService mediaPlayerService;
	/**
	 * These two flags record which page playerFlipper shows. showNext only advances, so without
	 * them a repeated showRecent or showPlayer call would flip away from the page it asked for.
	 */
	private boolean showingRecent = false;
	private boolean showingPlayer = false;  
	private TextView songTitle;
	private Animation aLeftIn, aLeftOut, aRightIn, aRightOut, aPushUpIn, aPushUpOut;
	private ViewFlipper recentFlipper;
	/**
	 * Round-robin source for the ticker: updatesCount caches updates.size() and counter is the
	 * next index to show.
	 */
	private List<String> updates = new ArrayList<String>();
	private int updatesCount;
	private int counter;
	private Handler handler = new Handler();
	private ImageView recentActivityIcon; 
	private PreferenceManager prefMan;
	private boolean noStartupMusic;
	private ConfigurationManager confMan;
	private LinearLayout recentLoading;
	
	 
	public MediaPlayerLayoutPro(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public MediaPlayerLayoutPro(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public MediaPlayerLayoutPro(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	
	/**
	 * Refetched on every use instead of cached once. Each caller returns early on false, so no
	 * path touches a null service.
	 */
	public boolean updateMediaStreamer(){
		mediaPlayerService = AbstractHome.getMediaStreamer();
		
		return mediaPlayerService!=null;
	}
	
	public void setWasPlaying(boolean wasPlaying){
		this.wasPlaying = wasPlaying;
	}
	 
	public boolean wasPlaying(){
		return this.wasPlaying;
	}
	 
	@SuppressWarnings("deprecation")
	private void init(){
		// The layout must be inflated before any findViewById below, or every lookup would return
		// null.
		LayoutInflater.from(context).inflate(R.layout.media_player_pro, this);
		confMan = ConfigurationManager.getConfig(context);
		prefMan = new PreferenceManager();
		
		playerFlipper = (ViewFlipper)findViewById(R.id.flipper);
		// playerFlipper is never started flipping; it changes page only through showRecent and
		// showPlayer.
		playerFlipper.setFlipInterval(0);
		
		recentFlipper = (ViewFlipper)findViewById(R.id.flipper_recent);
		recentFlipper.setFlipInterval(UPDATES_FLIPPER_SPEED);
		
		AnimationImpl animListener = new AnimationImpl();
		
		// Tension 1.0 with extra tension 1.5 makes the page slides pull back slightly, then
		// overshoot before settling.
		AnticipateOvershootInterpolator interpol = new AnticipateOvershootInterpolator(1.0f, 1.5f);
		aLeftIn = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		aLeftIn.setInterpolator(interpol);
		aLeftIn.setAnimationListener(animListener);
		
		aLeftOut = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
		aLeftOut.setInterpolator(interpol);
		aLeftOut.setAnimationListener(animListener);
		
		aRightIn = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		aRightIn.setInterpolator(interpol);
		aRightIn.setAnimationListener(animListener);
		
		aRightOut = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
		aRightOut.setInterpolator(interpol);
		aRightOut.setAnimationListener(animListener);
		
		aPushUpIn = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
		aPushUpOut = AnimationUtils.loadAnimation(context, R.anim.push_up_out);		
		// Only aPushUpOut triggers work in AnimationImpl; the other animations share the listener
		// but are ignored by it.
		aPushUpIn.setAnimationListener(animListener);
		aPushUpOut.setAnimationListener(animListener);
		recentFlipper.setInAnimation(aPushUpIn);
		recentFlipper.setOutAnimation(aPushUpOut);
		
		ImageButton recentPlayer = (ImageButton)findViewById(R.id.recent_player);
		Drawable buttonBackground = ThemeManager.getProMediaPlayerButtonBackgroundPlain();
		recentPlayer.setBackgroundDrawable(buttonBackground);
		recentPlayer.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				showRecent();				
			}
		});
		
		// True when the startup-music preference is off or the MUSIC section is absent. For
		// example, the preference is on but there is no music section, so this is true and
		// updatesReady later switches to the recent page.
		noStartupMusic = !(prefMan.getBooleanPreference("is_music_at_startup") && confMan.hasSection(AppSections.MUSIC));
		isMusicAvailable = prefMan.getBooleanPreference("is_player_include");
		
		equalizer = (ImageView)findViewById(R.id.equalizer);
		equalizer.setBackgroundResource(R.anim.equalizer2);		
		// The cast holds only while R.anim.equalizer2 yields an AnimationDrawable background.
		eqAnimation = (AnimationDrawable)equalizer.getBackground();
		
		eqWrapper  = (LinearLayout)findViewById(R.id.eq_wrapper);
		
		// Without the player, the equalizer button is hidden and has no click handler, so
		// showPlayer cannot be reached from it.
		if(!isMusicAvailable){
			eqWrapper.setVisibility(View.GONE);
		}else{
			eqWrapper.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					showPlayer();				
				}
			});
			
			buttonBackground = ThemeManager.getProMediaPlayerButtonBackgroundPlain();
			eqWrapper .setBackgroundDrawable(buttonBackground);
		}
		
		playButton = (ImageButton)findViewById(R.id.button_play);
		buttonBackground = ThemeManager.getProMediaPlayerButtonBackground();
		playButton.setBackgroundDrawable(buttonBackground);
		playButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(!updateMediaStreamer()){
					return;
				}
				
				// Toggle by state: paused resumes, idle starts streaming, playing pauses. Any
				// other state, such as loading, does nothing.
				if (!mediaPlayerService.isPlaying() 
					&& mediaPlayerService.getPlayerState()==(MediaPlayerStates.PAUSED)) {
					mediaPlayerService.resume();
				}
				else if (!mediaPlayerService.isPlaying() 
					&& mediaPlayerService.getPlayerState()==(MediaPlayerStates.IDLE)) {
					mediaPlayerService.startStreaming();
				}
				else if (mediaPlayerService.isPlaying()) {
					mediaPlayerService.pause();
				}				
			}
		});
		
		nextButton = (ImageButton)findViewById(R.id.button_next);
		nextButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!updateMediaStreamer()){
					return;
				}
				// The loading state hides the play button before the skip; it reappears when a
				// PLAYING, PAUSED or IDLE state callback arrives.
				makeControlsForLoadingState();
				mediaPlayerService.playNextItem();				
			}
		});
		
		loadingContainer = (LinearLayout)findViewById(R.id.loading_container);
		loadingContainer.setBackgroundDrawable(ThemeManager.getProMediaPlayerButtonBackground());
		
		LinearLayout controlsContainer = (LinearLayout)findViewById(R.id.controls_container);
		// footer_rgba is parsed as a decimal int, so a non-numeric value throws
		// NumberFormatException and aborts init. The color is then passed through getHsvChange
		// with -0.025f.
		int controlsBgColor = Integer.parseInt(confMan.getLauncherData().getValue("footer_rgba"));
		controlsBgColor = ThemeManager.getHsvChange(controlsBgColor, -0.025f);
		controlsContainer.setBackgroundColor(controlsBgColor);
		
		RelativeLayout playerContainer = (RelativeLayout)findViewById(R.id.mediaplayer_container);
		Drawable background = ThemeManager.getProMediaPlayerTexturedBackground();
		playerContainer.setBackgroundDrawable(background);
		
		if(isMusicAvailable){
			playerContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!updateMediaStreamer()){
						return;
					}
					// Tapping the player opens MusicPreview for the current item's guid. It does
					// nothing when there is no service or nothing is loaded.
					DataRow currItem = mediaPlayerService.getCurrentPlayingItem();
					if(currItem==null){
						return;
					}
					
					Intent intent = new Intent(context, MusicPreview.class);
					intent.putExtra(IntentExtras.get("guid"), currItem.getValue("guid"));
					context.startActivity(intent);
					
				}
			});
		}
		
		RelativeLayout recentContainer = (RelativeLayout)findViewById(R.id.recent_activity_container);
		background = ThemeManager.getProMediaPlayerTexturedBackground();
		recentContainer.setBackgroundDrawable(background);
		
		recentContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps show a toast instead; the icon handler below opens RecentActivity
                // without this network check.
                if(!Utils.isNetworkUp()){
                    MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
                }else{
                    Intent intent = new Intent(context, RecentActivity.class);
                    context.startActivity(intent);
                }
            }
		});
		
		recentActivityIcon = (ImageView)findViewById(R.id.recent_activity_icon);
		recentActivityIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RecentActivity.class);
				context.startActivity(intent);
			}
		});
		
		songTitle = (TextView)findViewById(R.id.song_title);
		recentLoading = (LinearLayout)findViewById(R.id.recent_loading_container);
		recentLoading.setVisibility(View.INVISIBLE);
		
		// With startup music off, any stream is stopped and the player container is hidden.
		// recentLoading stays visible until updatesReady hides it.
		if(!prefMan.getBooleanPreference("is_music_at_startup")){			
			if(isMusicAvailable){
				stopStreaming();
			}
			playerContainer.setVisibility(View.GONE);
			buttonBackground = ThemeManager.getProMediaPlayerTexturedBackground();
			setBackgroundDrawable(buttonBackground);
			recentLoading.setVisibility(View.VISIBLE);
		}
		
		// A missing AIRPLANE_MODE_ON setting defaults to 0, meaning off; any nonzero value counts
		// as on.
		boolean isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0)!=0;       			
				
		if(isAirplaneModeOn){
			if(isMusicAvailable){
				stopStreaming();
			}
			setVisibility(View.GONE);					
		}
		
		// Requested last, so every view and listener used by onDataReady and updatesReady already
		// exists.
		getUpdates();
	}
	
	/**
	 * Slides with the left animations and swaps to the textured background used for the recent
	 * page.
	 */
	private void showRecent(){
		if(!showingRecent) {
			playerFlipper.setInAnimation(aLeftIn);
			playerFlipper.setOutAnimation(aLeftOut);
			
			playerFlipper.showNext();
			
			Drawable buttonBackground = ThemeManager.getProMediaPlayerTexturedBackground();
			setBackgroundDrawable(buttonBackground);
			
			showingPlayer = false;
			showingRecent = true;
		}
	}

	/**
	 * Mirror of showRecent: uses the right animations and the button background.
	 */
	private void showPlayer() {
		if(!showingPlayer){
			playerFlipper.setInAnimation(aRightIn);				
			playerFlipper.setOutAnimation(aRightOut);
			
			playerFlipper.showNext();
			
			Drawable buttonBackground = ThemeManager.getProMediaPlayerButtonBackground();
			setBackgroundDrawable(buttonBackground);
			
			showingPlayer = true;
			showingRecent = false;				
		}
	}

	public void stopStreaming() {
		if(!updateMediaStreamer()){
			return;
		}
		mediaPlayerService.destroy(true);
	}
	
	/**
	 * Always makes the view visible, but registers as an observer and syncs controls only when the
	 * player is included. In airplane mode it defers to handleAirplaneModeChanged, which pauses
	 * and hides again.
	 */
	public void attach(){
		setVisibility(VISIBLE);
		
		if(isMusicAvailable	){
			MediaPlayerService.registerObserver(MediaPlayerLayoutPro.this);

			boolean isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0)!=0;
					
			if(isAirplaneModeOn){
				handleAirplaneModeChanged(isAirplaneModeOn);
			} else {
				manageState();
			}   
		}
	}
	
	/**
	 * Shows the player again with its controls in paused state
	 */
	private void attachInPausedState(){
		// Used when airplane mode turns off, so playback stays paused rather than restarting
		// through manageState.
		if(isMusicAvailable){
			setVisibility(VISIBLE);
			MediaPlayerService.registerObserver(MediaPlayerLayoutPro.this);
			updateSongTitle(false);
			makeControlsForPausedState();		
		}		
	}
	
	private void getUpdates(){
		String url = this.confMan.getUpdatesUrl();
		// The result arrives asynchronously in onDataReady, since this view is passed as the
		// listener.
		DataAccess.getInstance().getData(url, false, AppSections.UPDATES,  MediaPlayerLayoutPro.this);
	}
	
	public void startStreaming() {
		if(!updateMediaStreamer()){
			return;
		}
		mediaPlayerService.startStreaming();
	}

	private void updateSongTitle(boolean clear){
		// A null current item throws inside setText's argument; the catch logs it and leaves the
		// previous title text.
		try{
			songTitle.setTextSize(12);
			
			// clear is passed as true for COMPLETED, LOADING and DESTROYED, where no title should
			// be shown.
			if(clear || !updateMediaStreamer()) {				
				songTitle.setText("");
			} else {
				songTitle.setText(mediaPlayerService.getCurrentPlayingItem().getValue("title"));
			}
			
		} catch(Exception e){
			Logger.loge(TAG, e.getMessage());
		}
	}
	
	private void makeControlsForLoadingState(){
		playButton.setVisibility(View.INVISIBLE);
		loadingContainer.setVisibility(View.VISIBLE);
	}
	
	private void makeControlsForPausedState(){		
		loadingContainer.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.mp_playicon2);
		// Replacing the background stops the equalizer by swapping its AnimationDrawable for a
		// static frame.
		equalizer.setBackgroundResource(R.drawable.mp_eq1_2);
	}
	
	private void makeControlsForPlayingState(){		
		loadingContainer.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.mp_pauseicon2);
		// The background is reset and re-read because the paused state replaced it. Starting the
		// old eqAnimation would animate a drawable no longer shown.
		equalizer.setBackgroundResource(R.anim.equalizer2);
		eqAnimation = (AnimationDrawable)equalizer.getBackground();
		eqAnimation.start();		
	}
	
	/**
	 * Also runs on every progress callback, so it re-applies controls repeatedly. With no player
	 * it just ensures the recent page is shown.
	 */
	private void manageState(){
		if(!isMusicAvailable)
		{
			showRecent();
			return;
		}
		
		if( !updateMediaStreamer() ) {
			return;
		}
		
		if(mediaPlayerService.isPlaying()){			
			updateSongTitle(false);
			makeControlsForPlayingState();
		}else if(mediaPlayerService.getPlayerState()==MediaPlayerStates.PAUSED){		
			updateSongTitle(false);
			makeControlsForPausedState();
		}else {
			// A stopped, non-paused service shows the spinner and starts streaming; the PLAYING or
			// PAUSED callback then restores the controls.
			makeControlsForLoadingState();
			if(mediaPlayerService.getPlayerState()==MediaPlayerStates.PAUSED){
				updateSongTitle(false);
				makeControlsForPausedState();
			}else {
				startStreaming();
			}
		}
	}
		
	
	/**
	 * Animations start after the flipper has moved its displayed child. getCurrentView is
	 * therefore the page sliding in, and it receives the next update text before it appears.
	 */
	private class AnimationImpl extends AnimationAdapter {
		
		@Override
		public void onAnimationStart(Animation animation) {
			try{
				if(animation == aPushUpOut) {					
					TextView textView = ( TextView )recentFlipper.getCurrentView();
					textView.setTextSize(12);
					textView.setText(getNextUpdateItem());
				}
			} catch(Exception e) {
				Logger.logd(TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Wraps instead of overflowing. With three updates it returns indexes 0, 1, 2, then counter 3
	 * >= 3 resets it and index 0 comes back. With an empty list, get(0) throws and the caller's
	 * catch handles it.
	 */
	private String getNextUpdateItem(){
		if(counter>=updatesCount) {
			counter = 0;
		}
		
		String title = updates.get(counter);
		counter++;
		return title;
	}
	
	public void cleanup() {
		// Counterpart of the registration in attach and attachInPausedState. Without it the
		// service keeps calling back into this view.
		MediaPlayerService.unRegisterObserver(this);

	}
	
	// MediaPlayerObserver
	public void handleStateChanged() { }
	public void handleProgressChanged() { }
	public void handleProgressChanged(final int percentTotal) { }
	/**
	 * This overload, carrying a time string, is the only progress callback that acts; each tick
	 * resyncs the controls through manageState.
	 */
	public void handleProgressChanged(final int percentTotal, String time) {
		manageState();
	}
	
	/**
	 * IDLE is drawn like PAUSED, so the play button shows and its IDLE branch starts streaming.
	 * COMPLETED and DESTROYED only clear the title.
	 */
	public void handleStateChanged(MediaPlayerStates states) {
		switch(states){			
			case COMPLETED:	
				updateSongTitle(true);
				break;
				
			case PLAYING:
				updateSongTitle(false);
				makeControlsForPlayingState();
				break;
				
			case IDLE:
				updateSongTitle(false);
				makeControlsForPausedState();
				break;
				
			case PAUSED:
				updateSongTitle(false);
				makeControlsForPausedState();
				break;
				
			case LOADING:
				updateSongTitle(true);
				makeControlsForLoadingState();
				break;
				
			case DESTROYED:
				updateSongTitle(true);
				break;
				
			default:
				
				break;		
		}
	}
	
	/***** OnDataReadyListener *****/
	public void onDataReady(Object data) {
		// A non-UpdatesModel argument throws ClassCastException here. counter is not reset, but
		// getNextUpdateItem wraps once counter reaches the new count.
		UpdatesModel updatesModel = (UpdatesModel)data;
		updates = updatesModel.getUpdates();
		updatesCount = updates.size();
				
		// The Handler was built with no Looper argument, so updatesReady runs on the thread that
		// constructed this view.
		handler.post(updatesReady);	
	}

	public void onDataReady(Object data, String section) { }
	public void onDataReady(Object data, String section, Object id) { }
	public void onDataError(Exception e) { 
		Logger.loge(TAG, e.getMessage());
	}
	public void onDataError(Exception e, String section) { 
		Logger.loge(TAG, e.getMessage());
	}
	public void onDataError(Exception e, String section, Object id) { }
	/**
	 * When turning on, it returns early without a service, and the view then stays visible. When
	 * turning off, it shows the view and reattaches in the paused state.
	 */
	public void handleAirplaneModeChanged(boolean isAirplaneModeOn) {
		if(isMusicAvailable){
			if(isAirplaneModeOn) {
				if(!updateMediaStreamer()){
					return;
				}
				
				mediaPlayerService.pause();
				setVisibility(View.GONE);
			}else{
				setVisibility(View.VISIBLE);
				
				attachInPausedState();
			}
		}
	}
	
	
	// *** Runnables ***
	private Runnable updatesReady = new Runnable(){
		// The ticker starts at once, while the loading overlay stays for a further 5000 ms. After
		// that, the view switches to the recent page only when startup music is off.
		public void run() {
			recentFlipper.startFlipping();
			
            handler.postDelayed(new Runnable(){ 
                public void run() {
                	recentLoading.setVisibility(View.GONE);
                	
                	if(noStartupMusic){                		
                		showRecent();          		
                	}
                }
            }, 5000L);  
		}
		
	};
	
}
