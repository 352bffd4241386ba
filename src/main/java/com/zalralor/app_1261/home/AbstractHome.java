/*
 * Base home screen that sets up preferences, an optional AdMob banner and the home gallery request
 * when created. The gallery listener caches the first photo, may schedule an action modal, and
 * then builds a display strategy chosen from configuration. A chain of posted runnables runs
 * first-run prompts in order: checkForBatchDownload may show the offline dialog, whose buttons
 * post homePrompts, which may show the push dialog, whose buttons post mailingListPrompt. Dialogs
 * are built by id in onCreateDialog and shown through showHomeDialog. The media player binding
 * lives in static fields, so other code reaches it through the static getters until onDestroy
 * releases it.
 */
package com.zalralor.app_1261.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.Menu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdListener;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.c2dm.C2DMessaging;
import com.zalralor.app_1261.MailingList;
import com.zalralor.app_1261.R;
import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.dialogs.ActionModalDialog;
import com.zalralor.events.AdListenerAdapter;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.HomePhotosModel;
import com.zalralor.streaming.MediaPlayerService;
import com.zalralor.views.MoroToast;
import com.zalralor.widget.MoroWidgetProvider;

import java.util.ArrayList;

public abstract class AbstractHome extends AbstractFragmentActivity {

	public static final String TAG_ABSTRACT_HOME = AbstractHome.class.getName();

	/**
	 * Dialog ids are passed to showDialog and dispatched in onCreateDialog, so each id must stay
	 * distinct.
	 */
	private static final int DIALOG_MAILING = 0;
	private static final int DIALOG_PUSH = 1;
	private static final int DIALOG_ACTION_MODAL = 2;
	private static final int DIALOG_EXIT_APP = 3;
	private static final int DIALOG_PROMPT_FOR_OFFLINE = 4;

	/**
	 * Static, so it is shared by every instance and reachable through getMediaStreamer; the
	 * connection callback fills it in once binding completes.
	 */
	private static MediaPlayerService mediaPlayerService = null;
	private static boolean mediaPlayerServiceBound = false;

	/**
	 * Milliseconds to wait after one prompt's button before the next prompt in the chain is
	 * posted.
	 */
	private static final int PROMPT_DELAY = 500;

	/**
	 * Empty listener handed out by getAdListener so callers always receive a non-null listener.
	 */
	private static DummyAdListener adListener = new DummyAdListener();
	/**
	 * Static banner that stays null unless initAdmob finds an admob provider and a publisher id.
	 */
	private static AdView adView;

	protected NotificationManager noteMan;
	protected PreferenceManager prefMan;

	protected ImageView searchButton;
	protected RelativeLayout windowContainer;

	protected boolean regularPromptsFinished = false;

	private IHomeStrategy homeStrategy;

	/**
	 * Filled by the gallery listener and passed by reference to the chosen strategy.
	 */
	private ArrayList<DataRow> homePhotos = new ArrayList<DataRow>();

	/**
	 * Set by the gallery listener before the modal is scheduled, because createActionModalDialog
	 * reads it when the dialog is built.
	 */
	private DataRow actionModal;

	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private ServiceConnection mediaPlayerServiceConnection = new ServiceConnection() {

		/*
		 * (non-Javadoc)
		 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
		 */
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder returned for the MediaPlayerService bound in onStart is cast to its own
			// binder type to reach the service instance.
			MediaPlayerService.MediaStreamerBinder binder = (MediaPlayerService.MediaStreamerBinder) service;
			mediaPlayerService = binder.getService();
			mediaPlayerServiceBound = true;
		}

		/*
		 * (non-Javadoc)
		 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; the static service reference stays in place until
			// onDestroy nulls it.
			mediaPlayerServiceBound = false;
		}
	};

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first because initAdmob's neighbours, the dialogs and the prompt runnables all
		// read prefMan.
		prefMan = new PreferenceManager();
		noteMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		initAdmob();

		// The request is asynchronous, and its result arrives in OnGalleryDataReadyListener.
		getHomeGallery();
	}

	private void initAdmob() {
		DataRow adData = confMan.getAdData();
		String provider = adData.getValue("provider");
		// Ads are enabled only for a non-empty provider equal to "admob" in any case, so "AdMob"
		// turns them on and "other" leaves them off.
		boolean adMobOn = !Utils.isEmpty(provider) && provider.equalsIgnoreCase("admob");
		String publisherId = adData.getValue("provider_site_identifier");

		// Without both the provider match and a non-empty publisher id, no banner is created here.
		if (adMobOn && !Utils.isEmpty(publisherId)) {
			adView = new AdView(this, AdSize.BANNER, publisherId);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// bind to MediaStreamer Service if is_player_include == TRUE
		if (prefMan.getBooleanPreference("is_player_include")) {
			Intent intent = new Intent(this, MediaPlayerService.class);
			// BIND_AUTO_CREATE starts the service if it is not running; the connection callback
			// then sets the static fields.
			bindService(intent, mediaPlayerServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Relabels the menu item with id 1 as the share entry before the superclass prepares the
		// menu.
		menu.findItem(1).setTitle(R.string.share_app).setIcon(R.drawable.ic_menu_share);
		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for an unknown id, and for DIALOG_PUSH on versions below Froyo.
		Dialog dialog = null;

		switch (id) {
			case DIALOG_MAILING: {
				dialog = createMailingListDialog();
				break;
			}
			case DIALOG_PUSH: {
				if (Versions.minFroyo()) {
					dialog = createPushNotificationsDialog();
				}
				break;
			}
			case DIALOG_ACTION_MODAL:
				dialog = createActionModalDialog();
				break;
			case DIALOG_EXIT_APP:
				dialog = createExitAppDialog();
				break;
			case DIALOG_PROMPT_FOR_OFFLINE:
				dialog = createBatchOfflineDialog();
				break;
		}

		return dialog;
	}

	/**
	 * Creates dialog displayed on initial run of the application only
	 * @return Dialog
	 */
	@SuppressWarnings("deprecation")
	private Dialog createMailingListDialog() {
		Dialog dialog;
		// Marked as run as soon as the dialog is built, so mailingListPrompt never shows it again,
		// even if the user leaves without answering.
		prefMan.setBooleanPreference("is_already_run", true);
		String msg = getString(R.string.mailing_list_header);
		String cmsg = confMan.getMailingListCustomMessage();

		// A non-empty custom message from configuration replaces the default header text.
		if (!Utils.isEmpty(cmsg)) {
			msg = cmsg;
		}

		dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.mailing_list)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(AbstractHome.this.context, MailingList.class);
					AbstractHome.this.startActivity(intent);
				}
			})
			.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					AbstractHome.this.dismissDialog(DIALOG_MAILING);
				}
			})
			.setMessage(msg).create();

		return dialog;
	}

	/**
	 * Creates the dialog asking the user to enable push notifications
	 * @return Dialog
	 */
	private Dialog createPushNotificationsDialog() {
		Dialog dialog;

		dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.push_settings)
			.setMessage(String.format(getString(R.string.push_message), this.confMan.getBandName()))
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Clearing the decline flag lets homePrompts take the registration path on
					// later runs.
					prefMan.setBooleanPreference("declined_push", false);
					registerC2DUser();
					// Both buttons post mailingListPrompt after PROMPT_DELAY, so the mailing list
					// prompt always follows the push prompt.
					handler.postDelayed(mailingListPrompt, PROMPT_DELAY);
				}
			})
			.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					prefMan.setBooleanPreference("declined_push", true);
					dismissDialog(DIALOG_PUSH);
					handler.postDelayed(mailingListPrompt, PROMPT_DELAY);
				}
			})
			.create();

		return dialog;
	}

	/**
	 * Dialog displayed when the user exits the APP
	 *
	 * @return Dialog
	 */
	private Dialog createExitAppDialog() {
		LayoutInflater li = LayoutInflater.from(this.context);
		// The inflated layout holds the do-not-show checkbox that becomes the dialog body.
		RelativeLayout rl = (RelativeLayout) li.inflate(R.layout.do_not_show_checkbox, null);

		final CheckBox chkBox = (CheckBox) rl.findViewById(R.id.chk_do_not_show);

		Dialog dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.exit)
			.setView(rl)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Both buttons save the checkbox state, and when it is true onBackPressed
					// quits directly without this dialog.
					prefMan.setBooleanPreference("exitAutomatically", chkBox.isChecked());
					quitApplication();
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					prefMan.setBooleanPreference("exitAutomatically", chkBox.isChecked());
					dialog.dismiss();
				}
			})
			.create();

		return dialog;
	}

	private void quitApplication() {
		// Pending notifications are cleared before the activity finishes.
		noteMan.cancelAll();
		finish();
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		int[] ids = mgr.getAppWidgetIds(new ComponentName(context, MoroWidgetProvider.class));
		// The process is ended only when no home widgets are placed; with one or more widgets only
		// the activity finishes.
		if (ids.length == 0) {
			System.exit(0);
		}
	}

	private Dialog createBatchOfflineDialog() {
		Dialog dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.offline_caching)
			.setMessage(R.string.offline_caching_question)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// With both flags true, checkForBatchDownload starts the download directly on
					// later runs without asking again.
					prefMan.setBooleanPreference("userAcceptedBatch", true);
					prefMan.setBooleanPreference("userPromptedForBatchDownload", true);
					BatchDownloadManager.getInstance().start(AbstractHome.this);
					// After the offline answer the chain continues to the push and mailing list
					// prompts.
					handler.postDelayed(homePrompts, PROMPT_DELAY);
				}
			})
			.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Accepted false with prompted true makes checkForBatchDownload skip both the
					// prompt and the download on later runs.
					prefMan.setBooleanPreference("userAcceptedBatch", false);
					prefMan.setBooleanPreference("userPromptedForBatchDownload", true);
					dialog.dismiss();
					handler.postDelayed(homePrompts, PROMPT_DELAY);
				}
			})
			.create();
		return dialog;
	}

	/**
	 * @return ActionModalDialog
	 */
	private ActionModalDialog createActionModalDialog() {
		ActionModalDialog dialog = new ActionModalDialog(this, R.style.MoroActionModalDialogStyle);
		// Reads actionModal, which the gallery listener sets before scheduling this dialog.
		dialog.init(actionModal);
		return dialog;
	}

	/**
	 * Handles displaying action_modal after 3 secs delay
	 */
	private void processActionModal() {
		// Shows the modal 3000 ms after scheduling, through showHomeDialog so a not-yet-ready
		// window gets one retry.
		handler.postDelayed(new Runnable() {
			public void run() {
				showHomeDialog(DIALOG_ACTION_MODAL);
			}
		}, 3000);
	}

	/**
	 * Retrieves the Home Gallery JSON data
	 */
	private void getHomeGallery() {
		Logger.logd(TAG_ABSTRACT_HOME, "Retrieving home gallery...");
		// The gallery listener receives either the parsed model or an error for the configured
		// home pictures URL.
		DataAccess.getInstance().getData(confMan.getHomePicturesUrl(), true, AppSections.HOME, new OnGalleryDataReadyListener(), 60 * 1000);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		noteMan.cancelAll();
		// Also cancels the batch download notification, whose id is the hash of
		// BatchDownloadManager.TAG.
		noteMan.cancel(BatchDownloadManager.TAG.hashCode());
		ImageAccess.getInstance().clearLivestreamCache(context);
		// Unbinds only if the connection reported binding, then resets both statics so
		// getMediaStreamer returns null afterwards.
		if (mediaPlayerServiceBound) {
			unbindService(mediaPlayerServiceConnection);
			Logger.logi(TAG_ABSTRACT_HOME, "unbindService()");
			mediaPlayerServiceBound = false;
			mediaPlayerService = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalralor.framework.AbstractFragmentActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// recycle the strategy only if still paused after a short delay
		handler.postDelayed(new Runnable() {
			public void run() {
				if (isPaused && homeStrategy != null) {
					homeStrategy.recycle();
				}
			}
		}, 2000);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalralor.framework.AbstractFragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The strategy is resumed only once gallery loading has set initialized and a strategy
		// exists.
		if (initialized && homeStrategy != null) {
			homeStrategy.resume();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Defaults to false, so the exit dialog shows until the user ticks the checkbox.
		boolean autoExit = prefMan.getBooleanPreference("exitAutomatically", false);
		if (autoExit) {
			quitApplication();
		} else {
			showDialog(DIALOG_EXIT_APP);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalralor.framework.AbstractFragmentActivity#getBackgroundImageUrl()
	 */
	@Override
	protected String getBackgroundImageUrl() {
		// Falls back to an empty URL when configuration is not loaded.
		return confMan == null ? "" : confMan.getLauncherBackgroundUrl();
	}

	/*
	 * ==================================================================================== PUBLIC/STATIC METHODS ====================================================================================
	 */

	public static MediaPlayerService getMediaStreamer() {
		// Null until the service connects, and again after onDestroy.
		return mediaPlayerService;
	}

	public static boolean isMediaStreamerBound() {
		return mediaPlayerServiceBound;
	}

	public static AdView getAdView() {
		// May be null when AdMob is not configured.
		return adView;
	}

	public static AdListener getAdListener() {
		return adListener;
	}


	/*
	 * ==================================================================================== INNERCLASSES ====================================================================================
	 */

	/**
	 * Processes the Home Gallery data
	 */
	private class OnGalleryDataReadyListener extends OnDataReadyAdapter {

		/*
		 * (non-Javadoc)
		 * @see com.zalralor.events.OnDataReadyAdapter#onDataReady(java.lang.Object)
		 */
		@Override
		public void onDataReady(Object data) {
			// The data delivered for the home request is cast to the photos model.
			HomePhotosModel dataModel = (HomePhotosModel) data;
			ImageAccess images = ImageAccess.getInstance();

			// Rows are appended to the shared list the strategy will display.
			homePhotos.addAll(dataModel.getData());

			// An empty feed marks the screen initialized without a strategy, so onPause and
			// onResume skip strategy calls.
			if (homePhotos.isEmpty()) {
				initialized = true;
			} else {
				// Only the first photo is pre-cached here.
				String url = homePhotos.get(0).getValue(R.string.K_IMG);

				if (!images.exists(url)) {
					images.put(url, context, false, null);
				}

				actionModal = dataModel.getModalDataRow();

				// The modal is scheduled only if the feed has one and its id has not yet been
				// viewed according to LockedContentManager.
				if (actionModal != null && !LockedContentManager.getInstance().hasBeenViewed(actionModal.getValue(R.string.K_ID))) {
					url = actionModal.getValue(R.string.K_ONE_X);

					// A cached image schedules the modal now; otherwise the put callback schedules
					// it once the image is stored.
					if (images.exists(url)) {
						processActionModal();
					} else {
						images.put(url, context, true,new Runnable() {
							@Override
							public void run() {
								processActionModal();
							}
						});
					}
				}

				// Strategy setup is posted to the handler, and initialized becomes true only after
				// initHomeStrategy returns.
				handler.post(new Runnable() {
					public void run() {
						initHomeStrategy();
						// if all goes well, set this to true
						initialized = true;
					}
				});
			}
		}

		/*
		 * (non-Javadoc)
		 * @see com.zalralor.events.OnDataReadyAdapter#onDataError(java.lang.Exception)
		 */
		@Override
		public void onDataError(Exception e) {
			Logger.loge(TAG_ABSTRACT_HOME, "ERROR: Home gallery");
		}
	}

	/**
	 * Initialize the Home Gallery Strategy
	 */
	private void initHomeStrategy() {
		// init the strategy's style
		String style = confMan.getValue("kHomeViewStyle", "default");

		// default style or a single photo uses just the gallery
		if (style.equalsIgnoreCase("default") || homePhotos.size() == 1) {
			// A single photo always uses the gallery, so "coverflow" with one photo still builds a
			// GalleryStrategy.
			homeStrategy = new GalleryStrategy(context, this, homePhotos);
		} else if (style.equalsIgnoreCase("coverflow")) {
			homeStrategy = new CoverFlowStrategy(context, this, homePhotos);
		} else if (style.equals("slideshow")) {
			homeStrategy = new SlideShowStrategy(context, this, homePhotos);
		} else {
			// Any unrecognised style falls back to the gallery.
			homeStrategy = new GalleryStrategy(context, this, homePhotos);
		}

		// Every branch assigns homeStrategy before init is called.
		homeStrategy.init();
	}

	protected void initWindowContainer() {
		windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		// Coverflow uses an opaque black background (0xff000000); other styles use the shared
		// window background.
		boolean coverflow = confMan.getValue("kHomeViewStyle").equalsIgnoreCase("coverflow");
		if (coverflow) {
			windowContainer.setBackgroundColor(0xff000000);
		} else {
			ViewBuilder.windowBackground(windowContainer);
		}
	}

	/**
	 * General init business for search button
	 */
	protected void initSearchControls() {
		searchButton = (ImageView) findViewById(R.id.search);
		// A configuration tier of 1 or more gets a working search button; tier 0 or no
		// configuration hides it.
		if (confMan != null && confMan.getTier() > 0) {//any tier above 0
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Offline taps show a toast instead of starting search.
					if (!Utils.isNetworkUp()) {
						MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
					} else {
						onSearchRequested();
					}
				}
			});
		} else {
			searchButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Registers the user to receive Push notifications, if capable
	 */
	private void registerC2DUser() {
		// Registers with C2DM; homePrompts later reads the resulting id through getRegistrationId.
		C2DMessaging.register(context, "push-sender@sender.example");
	}

	protected Runnable checkForBatchDownload = new Runnable() {
		public void run() {
			String offlineMode = confMan.getValue("kOfflineMode", "none");
			// Any kOfflineMode value other than "none" enables batch caching.
			boolean clientUsesBatch = !offlineMode.equals("none");
			boolean userAcceptedBatch = prefMan.getBooleanPreference("userAcceptedBatch");
			boolean finishedBatch = prefMan.getBooleanPreference("batchDownloadFinished", false);
			boolean userPromptedBatch = prefMan.getBooleanPreference("userPromptedForBatchDownload", false);
			// Example: network up, caching on, not finished, and already prompted and accepted
			// gives true and starts the download silently; prompted and declined gives false and
			// goes on to homePrompts.
			boolean showPrompt = Utils.isNetworkUp() && clientUsesBatch &&
									!finishedBatch && (!userPromptedBatch || userAcceptedBatch);

			if (showPrompt) {
				if (userPromptedBatch && userAcceptedBatch) {
					BatchDownloadManager.getInstance().start(AbstractHome.this);
				} else {
					showHomeDialog(DIALOG_PROMPT_FOR_OFFLINE);
				}
			} else {
				// With no offline prompt needed, the push and mailing list prompts run at once.
				homePrompts.run();
			}
		}
	};

	/**
	 * Shows the Push Notifications and Mailing List prompts
	 */
	protected Runnable homePrompts = new Runnable() {

		public void run() {
			if (Versions.minFroyo()) {
				final String regId = C2DMessaging.getRegistrationId(context);
				final boolean declinedPush = prefMan.getBooleanPreference("declined_push");

				// An empty registration id means the device is not registered, so the push dialog
				// is offered unless the user declined it.
				if (Utils.isEmpty(regId)) {
					if (!declinedPush) {
						showHomeDialog(DIALOG_PUSH);
					} else {
						handler.post(mailingListPrompt);
					}
				} else {
					// device is registered, user hasn't declined push and it hasn't been re-registered yet
					if (!declinedPush && !prefMan.getBooleanPreference("push_updated_33")) {
						registerC2DUser();
						// The flag keeps this re-registration to a single time per stored
						// preferences.
						prefMan.setBooleanPreference("push_updated_33", true);
					}
					handler.post(mailingListPrompt);
				}
			} else {
				// Versions below Froyo skip push entirely and go straight to the mailing list
				// prompt.
				handler.post(mailingListPrompt);
			}
		}
	};

	private Runnable mailingListPrompt = new Runnable() {
		public void run() {
			boolean hasMailingList = confMan.isMailingList();
			boolean alreadyRun = prefMan.getBooleanPreference("is_already_run");
			boolean isNetworkUp = Utils.isNetworkUp();

			// The mailing list dialog needs all three: mailing list enabled, first run not yet
			// recorded, and a network connection.
			if (hasMailingList && !alreadyRun && isNetworkUp) {
				showHomeDialog(DIALOG_MAILING);
			}
		}
	};

	private void showHomeDialog(final int dialogId) {
		try {
			showDialog(dialogId);
		} catch (WindowManager.BadTokenException e) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showDialog(dialogId);
				}
			}, 2000);
		}
	}

	/**
	 * empty ad listener
	 */
	private static class DummyAdListener extends AdListenerAdapter {}
}
