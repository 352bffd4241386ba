/*
 * Grid-style home activity. onCreate inflates the layout, runs the shared background, window and
 * search setup, registers a call-state listener, builds the header bar and adds the navigation
 * bar. It then schedules the batch download check and reattaches the media player. Header images
 * are fetched on background threads and applied on the UI thread through the handler. The phone
 * listener pauses streaming when a call starts and resumes it afterwards if it had been playing;
 * onDestroy unregisters that listener. onActivityResult completes a check-in when the check-in
 * screen returns an account type.
 */
package com.zalralor.app_1261.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1261.R;
import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.streaming.MediaPlayerService;
import com.zalralor.userActions.OnCheckinClickListener;
import com.zalralor.userActions.OnQRClickListener;
import com.zalralor.userActions.OnRecentActivityClickListener;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

/**
 * Provides the core functionality for the home screen in a grid based layout
 */
public class Home extends AbstractHome {

	/** * For logging purposes */
	public static final String TAG = Home.class.getName();
	private MediaPlayerLayout mediaPlayer;
	private ImageView headerLogo;
	private OnCheckinClickListener checkinClickListener;
	private MyPhoneStateListener phoneListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// The call-state listener registered by initTelephonyMgr dereferences this field in its
		// callback, so it is assigned first.
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		super.initBackground();
		super.initWindowContainer();
		super.initSearchControls();
		initTelephonyMgr();
		createHomeHeader();

		new NavigationBar(this, AppSections.HOME, (LinearLayout) findViewById(R.id.navigation_container));

		DataAccess.setSuspendTimeoutNotifications(false);

		// Runs the inherited batch download check on the handler 2000 ms after creation.
		handler.postDelayed(checkForBatchDownload, 2000L);
		
		//Insure the MediaPlayer is attached to the service
		mediaPlayer.reattach(true);
	}

	/**
	 * Creates and sets various items on header bar
	 */
	private void createHomeHeader() {
		hideActionBar();
		setHeaderBarBackground();

		// Header Logo
		final String logoUrl = confMan.getHeaderLogoUrl();
		if( ! Utils.isEmpty(logoUrl)){
			// headerLogo is assigned only in this branch, and headerLogoReady is posted only from
			// here, so the runnable never sees it unset.
			headerLogo = (ImageView) findViewById(R.id.header_logo);
			headerLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			final Thread thread = ThreadFactory.newThread(new Runnable() {
				public void run() {
					// The bitmap is not kept here; headerLogoReady asks ImageAccess for the same
					// URL again on the UI thread.
					ImageAccess.getInstance().getImage(logoUrl, context);
					handler.post(headerLogoReady);
				}
			}, StringHelper.build(TAG, "->createHomeHeader() retrieve header bar image"));
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
		else
			createTextTitle();

		// Left Icon
		final String homeActionType = confMan.getValue("kHomeActionType");
		// The left icon always opens recent activity, whatever kHomeActionType holds.
		ImageView leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageDrawable(ThemeManager.getActionBarIcon(R.drawable.ab_activity_icon));
		leftIcon.setOnClickListener(new OnRecentActivityClickListener());

		// Right Icon
		final ImageView rightIcon = (ImageView) findViewById(R.id.right_icon);
		// kHomeActionType picks the right icon. "qr" gives the QR button; "checkin" also needs a
		// non-empty list of check-in services; anything else, including null or "checkin" with no
		// services, hides the divider instead.
		if("qr".equals(homeActionType)){
			rightIcon.setImageDrawable(ThemeManager.getActionBarIcon(R.drawable.ab_qr_icon));
			rightIcon.setOnClickListener(new OnQRClickListener());
		}
		else if("checkin".equals(homeActionType) && ! Utils.isEmpty(confMan.getCheckinServices())){
			rightIcon.setImageDrawable(ThemeManager.getActionBarIcon(R.drawable.ab_checkin_icon));
			// Kept in a field so onActivityResult can finish the check-in; it stays null for every
			// other action type.
			checkinClickListener = new OnCheckinClickListener();
			rightIcon.setOnClickListener(checkinClickListener);
		}
		else{
			ImageView rightDivider = (ImageView) findViewById(R.id.right_divider);
			rightDivider.setVisibility(View.GONE);
		}
	}

	private void setHeaderBarBackground(){
		final RelativeLayout view = (RelativeLayout) findViewById(R.id.header_bar_wrapper);
		final String headerUrl = confMan.getHeaderBackgroundUrl();
		if( ! Utils.isEmpty(headerUrl)){
			// The image is fetched off the UI thread, and the view change is posted through the
			// handler because views may only be touched on the UI thread.
			final Thread thread = ThreadFactory.newThread(new Runnable() {
				public void run() {
					final Bitmap bitmap = ImageAccess.getInstance().getImage(headerUrl, context);
					handler.post(new Runnable() {
						public void run() {
							// A failed fetch falls back to the themed background, the same result
							// as having no URL.
							if(null != bitmap){
								BitmapDrawable bd = new BitmapDrawable(bitmap);
								view.setBackgroundDrawable(bd);
							}
							else
								view.setBackgroundDrawable(ThemeManager.getActionBarBackground(false));
						}
					});
				}
			}, StringHelper.build(TAG, "->"));
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
		else
			view.setBackgroundDrawable(ThemeManager.getActionBarBackground(false));
	}

	/**
	 * Fallback header used when there is no logo URL or the logo fails to load.
	 */
	private void createTextTitle(){
		final TextView headerTitle = (TextView) findViewById(R.id.header_title);
		ViewBuilder.titleText(headerTitle, confMan.getAppName());
		headerTitle.setGravity(Gravity.CENTER);
		headerTitle.setTextColor(ThemeManager.getNavigationTextColor());
		headerTitle.setVisibility(View.VISIBLE);
	}

	private Runnable headerLogoReady = new Runnable() {
		@Override
		public void run() {
			// Runs on the UI thread once the worker thread has fetched the logo; a null bitmap
			// switches to the text title.
			final Bitmap bm = ImageAccess.getInstance().getImage(confMan.getHeaderLogoUrl(), context);
			if(null != bm){
				headerLogo.setImageBitmap(bm);
				headerLogo.setVisibility(View.VISIBLE);
			}
			else
				createTextTitle();
		}
	};

	/**
	 * Sets up telephony manager to support incoming call states
	 */
	private void initTelephonyMgr(){
		// Kept in a field so onDestroy can unregister this same instance with LISTEN_NONE.
		phoneListener = new MyPhoneStateListener();
		final TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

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
			// Trace: RINGING after IDLE stores wasPlaying and pauses. OFFHOOK then follows RINGING
			// and is skipped, so wasPlaying is not overwritten with false. IDLE afterwards resumes
			// only if it was true.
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
					// If the user had paused before the call, wasPlaying was stored as false, so
					// the player stays paused.
					if(mediaPlayer.wasPlaying())
						mediaService.resume();
				}
			}
			// Updated after every event, including IDLE, so the next call is detected as a new
			// start.
			lastState = state;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// The current activity is registered before any result is handled; request codes other
		// than 208 do nothing else.
		AppContext.setCurrentActivity(this);

		switch (requestCode) {
		// Request code 208 finishes a check-in using the account type returned in the extras.
		case 208:
			// A null listener means the check-in action was not configured, so the result is
			// ignored.
			if(null != checkinClickListener){
				// The account type extra must be present and non-empty before the check-in runs.
				if(null != data && data.hasExtra(IntentExtras.get("accountType"))){
					final String type = data.getStringExtra(IntentExtras.get("accountType"));
					if( ! Utils.isEmpty(type))
						checkinClickListener.checkin(type);
				}
			}
			break;
		}
	}
}
