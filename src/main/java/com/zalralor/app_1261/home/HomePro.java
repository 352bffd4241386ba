/*
 * Portrait-locked home activity that shows app tiles in a paged horizontal launcher. onCreate
 * reads the launcher data row from the configuration, because the header and media player setup
 * read their values from it. It then sets up the background (skipped for the cover flow style),
 * the window and search controls, the page control and the grid background. Next come the
 * call-state listener, a header image sized to the height the grid leaves free, and the media
 * player. The phone listener pauses streaming while a call is active and resumes it afterwards if
 * it had been playing; onDestroy unregisters it.
 */
package com.zalralor.app_1261.home;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalralor.app_1261.R;
import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.Utils;
import com.zalralor.launcher.LauncherHorizontalView;
import com.zalralor.models.DataRow;
import com.zalralor.streaming.MediaPlayerService;
import com.zalralor.views.MediaPlayerLayoutPro;
import com.zalralor.views.PageControl;

/**
 * Custom home screen that uses horizontal views to layout app tiles within the grid
 */
public class HomePro extends AbstractHome {

	/** * For logging purposes */
	public static final String TAG = HomePro.class.getName();
	private ImageView headerImageView;
	private MediaPlayerLayoutPro mediaPlayer;
	private DataRow launcherData;
	private MyPhoneStateListener phoneListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.home_pro);

		// Must be assigned before initHeaderImage and initMediaPlayer, which both read it.
		launcherData = confMan.getLauncherData();
		// A missing style counts as "default"; the comparison ignores case, so "CoverFlow" also
		// skips the inherited background.
		if(! confMan.getValue("kHomeViewStyle", "default").equalsIgnoreCase("coverflow"))
			super.initBackground();
		super.initWindowContainer();
		super.initSearchControls();
		initButtonGrid();
		initButtonGridBackground();
		initTelephonyMgr();
		initHeaderImage();
		initMediaPlayer();

		DataAccess.setSuspendTimeoutNotifications(false);

		handler.postDelayed(checkForBatchDownload, 2000L);
		hideActionBar();
	}

	/**
	 * Inits the button grid LauncherHorizontalView
	 */
	private void initButtonGrid(){
		LauncherHorizontalView launcherView = (LauncherHorizontalView) findViewById(R.id.launcher);
		// Links the page indicator view in the layout to the launcher.
		launcherView.setPageControl((PageControl) findViewById(R.id.page_control));
	}
	
	private void initButtonGridBackground(){
		//Inject the background of the launcher grid
		final String gridBgUrl = confMan.getGridBackgroundUrl();
		if(! Utils.isEmpty(gridBgUrl)){
			ImageView gridImage = (ImageView) findViewById(R.id.launcher_bg);
			// Loaded synchronously here; a null bitmap leaves the grid background view untouched.
			final Bitmap bg = ImageAccess.getInstance().getImage(gridBgUrl, context);
			if(null != bg){
				gridImage.setImageBitmap(bg);
				gridImage.setScaleType(ImageView.ScaleType.FIT_XY);
				gridImage.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void initHeaderImage(){
		// Integer.parseInt throws NumberFormatException if any of these three values is missing or
		// not a whole number.
		final int buttonHeight = Integer.parseInt(launcherData.getValue("button_height"));
		final int buttonMarginY = Integer.parseInt(launcherData.getValue("button_margin_y"));
		final int rows = Integer.parseInt(launcherData.getValue("rows"));
		final int displayHeight = Utils.getDeviceHeight(context);
		
		// Height left above the grid. Example: display 800, button 100, margin 10, 3 rows gives
		// 800 - 330 - 50 = 420; zero or less means no header is added.
		final int headerHeight = displayHeight - ((buttonHeight + buttonMarginY) * rows) - 50;
		
		final String headerUrl = launcherData.getValue("header_image_small");
		if(! Utils.isEmpty(headerUrl) && headerHeight > 0){
			final Bitmap headerBitmap = ImageAccess.getInstance().getImage(headerUrl, context);
			if(null != headerBitmap){
				RelativeLayout header = new RelativeLayout(context);
				header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				headerImageView = new ImageView(context);
				headerImageView.setImageBitmap(headerBitmap);
				headerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				int displayWidth = Utils.getDeviceWidth(context);
				// Keeps the aspect ratio at full display width. Example: a 320x160 bitmap on a
				// 480-wide display gets height 160 * 480 / 320 = 240.
				int headerBackgroundHeight = (headerBitmap.getHeight() * displayWidth) / headerBitmap.getWidth();
				headerImageView.setLayoutParams(new ViewGroup.LayoutParams(displayWidth, headerBackgroundHeight));
				header.addView(headerImageView);
				windowContainer.addView(header);
			}
			//Make sure search button is visible
			searchButton.bringToFront();
		}
	}
	
	private void initMediaPlayer(){
		mediaPlayer = (MediaPlayerLayoutPro) findViewById(R.id.media_player);
		final String playerEnabled = launcherData.getValue("player_enabled");
		// Only a value that Utils.isFalse accepts hides the player; any other value attaches it.
		if(Utils.isFalse(playerEnabled))
			mediaPlayer.setVisibility(View.GONE);
		else
			mediaPlayer.attach();
	}
	
	/**
	 * Sets up telephony manager to support incoming call states
	 */
	private void initTelephonyMgr(){
		// Kept in a field so onDestroy can unregister this same instance.
		phoneListener = new MyPhoneStateListener();
		final TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// mediaPlayer is always assigned by initMediaPlayer in onCreate, even when the player is
		// hidden.
		mediaPlayer.cleanup();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}
	
	/**
	 * Receives call state change notifications.
	 */
	private class MyPhoneStateListener extends PhoneStateListener {
		/**
		 * Starting at IDLE makes the first ringing or off-hook event count as the start of a call.
		 */
		private int lastState = TelephonyManager.CALL_STATE_IDLE;

		/* (non-Javadoc)
		 * @see android.telephony.PhoneStateListener#onCallStateChanged(int, java.lang.String)
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			final MediaPlayerService mediaService = AbstractHome.getMediaStreamer();
			// Trace: RINGING after IDLE stores wasPlaying and pauses. A following OFFHOOK is
			// skipped because lastState is RINGING. IDLE then resumes only if the player is paused
			// and wasPlaying is true.
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				// Recorded only as a call starts: at off-hook after ringing the player is already paused.
				if(null != mediaService && lastState == TelephonyManager.CALL_STATE_IDLE){
					// Remember if we were playing before pausing...
					if(mediaService.isPlaying())
						mediaPlayer.setWasPlaying(true);
					else
						mediaPlayer.setWasPlaying(false);
					mediaService.pause();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// Resume only if we set the player to pause...
				if(null != mediaService && mediaService.getPlayerState() == MediaPlayerStates.PAUSED){
					if(mediaPlayer.wasPlaying())
						mediaService.resume();
				}
			}
			// Updated after every event, so the next call from IDLE is detected again.
			lastState = state;
		}
	}
}
