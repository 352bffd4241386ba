/*
 * Runs the splash-screen startup: an optional disclaimer, an optional version check that can
 * download and open an installer, then config loading and a set of parallel caching tasks before
 * the home screen opens. Control flows checkForDisclaimer, preStartApplication, the appInfo
 * thread, infoReady, then upgradeDialog or startApplication; startApplication runs initConfig,
 * which posts postConfigInit. postConfigInit registers processes in an InitBucket, starts
 * initWatcher and launches the tasks, each of which marks its process complete. The watcher polls
 * the bucket and posts displayHome once every registered process is done. Worker threads hand
 * results back through handler.post, and tier decides the extra processes and the home activity.
 */
package com.zalralor.app_1261;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1261.home.Home;
import com.zalralor.app_1261.home.HomePro;
import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicModel;
import com.zalralor.views.MoroToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Initialization class
 * 
 */
public class Main extends AbstractActivity {

	public static final String TAG = Main.class.getName();
	
	/**
	 * Timeout handed only to the music data request; the other startup tasks get no timeout here,
	 * and initWatcher waits without a limit.
	 */
	private static final int STARTUP_TIMEOUT = 60000;
	
	/**
	 * Created in prepareInitProcesses, then read by initWatcher and by the worker threads and
	 * listeners that mark processes complete, so it is volatile to make the new instance visible
	 * across threads; it is null until postConfigInit runs.
	 */
	private volatile InitBucket bucket;
	
	private ImageView splashImage;
	/**
	 * Copied from confMan.getTier() in the initConfig runnable; 2 adds the grid-background and
	 * header-image processes, turns on the tier-only image caching and selects HomePro, while any
	 * other value selects Home.
	 */
	private int tier;
	/**
	 * Passed to the home activity as a serializable extra under the dataRowObjects key.
	 */
	private ArrayList<DataRow> homePhotos = new ArrayList<DataRow>();
	
	/**
	 * These three are set together from the comma-separated version response in appInfo: token 0
	 * is the download URL, token 1 the latest version and token 2 the package name read in
	 * needsUpgrade.
	 */
	private String downloadUrl;
	private String latestVersion;
	private String packageName;
	
	private PreferenceManager prefMan;

	private RelativeLayout poweredByWrapper;
	private TextView poweredByText;
	
	/**
	 * Sets up a full-screen portrait splash, then hands off to the disclaimer check, which drives
	 * the rest of startup; the title-bar request has to come before setContentView, or Android
	 * rejects it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main);

		splashImage = (ImageView) findViewById(R.id.splash_image);
		splashImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		splashImage.setImageResource(R.drawable.splash);
		logStart();
		DataAccess.setSuspendTimeoutNotifications(true);
		prefMan = new PreferenceManager();
		
		initPoweredByGraphic();
		
		// Check if we should execute the disclaimer from strings.xml
		checkForDisclaimer();
	}
	
	/**
	 * Set the powered by icon
	 */
	private void initPoweredByGraphic() {
		// A stored certType preference overrides the cert_type string resource, which is used only
		// when the preference is empty.
		String certType = prefMan.getStringPreference("certType");
		
		if(Utils.isEmpty(certType)) {
			certType = this.getString(R.string.cert_type);
		}
		
		// Only the value external, in any letter case, shows the powered-by strip; in that case
		// the progress bar's bottom margin is set to 25 on its existing layout params.
		if("external".equalsIgnoreCase(certType)){
			poweredByWrapper = (RelativeLayout) findViewById(R.id.powered_by);
			poweredByWrapper.setVisibility(View.VISIBLE);
			
			poweredByText = (TextView) findViewById(R.id.powered_by_text);
			poweredByText.setText(this.getString(R.string.app_powered_by).toUpperCase());
			poweredByText.setTextColor(Color.GRAY);
			poweredByText.setTextSize(9.0f);
			
			ProgressBar progress = (ProgressBar) findViewById(R.id.progress_bar);
			LayoutParams progressLayoutParams = (LayoutParams) progress.getLayoutParams();
			progressLayoutParams.bottomMargin = 25;
		}
	}

	private void checkForDisclaimer() {
		// The dialog is skipped, and startup continues at once, when the disclaimer was accepted
		// before or when the use_disclaimer string is false in any case; any other string value
		// turns the disclaimer on.
		if(!prefMan.getBooleanPreference("hasAcceptedDisclaimer") && !"false".equalsIgnoreCase(this.getString(R.string.use_disclaimer))) {
			Dialog dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setMessage(R.string.application_disclaimer_text)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Acceptance is stored, so later launches go straight to
						// preStartApplication.
						prefMan.setBooleanPreference("hasAcceptedDisclaimer", true);
						preStartApplication();
					}
				})
				.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Declining stores false, so the dialog comes back on the next launch, and
						// then ends the whole process.
						prefMan.setBooleanPreference("hasAcceptedDisclaimer", false);
						dialog.dismiss();
						Main.this.finish();
						System.exit(0);
					}
				}).create();
			
			dialog.show();
		} else {
			preStartApplication();
		}
	}
	
	/**
	 * Required to start the application.
	 * Depending on flag check the version 
	 * of app on our end
	 */
	private void preStartApplication(){
		// Compare version of application with database
		if ("false".equalsIgnoreCase(this.getString(R.string.check_version))) {
			// The version check runs unless check_version is false, ignoring case; each outcome it
			// handles, including a download, ends in startApplication.
			startApplication();
		} else {
			getAppInfo();
		}
	}


	/**
	 * Asynchronously get the info on the app
	 */
	private void getAppInfo() {
		Thread thread = ThreadFactory.newThread(appInfo, StringHelper.build(TAG, "->", "getAppInfo()"));
		thread.start();
	}

	/**
	 * Compares the version of application running on the users phone
	 * with the version of the one on the server
	 * 
	 * @return
	 */
	private boolean needsUpgrade() {
		boolean needsUpgrade;
		// Reads the installed versionName of the package named by the server, not necessarily this
		// app, and lets Utils.compareVersion against latestVersion decide; if that package is not
		// installed the lookup throws and an upgrade is offered.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(this.packageName, 0);
			String currentVersion = packageInfo.versionName;
			needsUpgrade = Utils.compareVersion(currentVersion, latestVersion);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.loge(TAG, e.getMessage());
			needsUpgrade = true;
		}

		return needsUpgrade;
	}

	/**
	 * Dialog that asks user if they 
	 * may proceed with update
	 */
	private void upgradeDialog() {
		String dialogMessage = getString(R.string.application_download_text);
		
		// OK starts the download thread; No thanks continues normal startup without upgrading.
		Dialog dialog = new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon)
		.setMessage(dialogMessage)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				getUpdate();
			}
		})
		.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				startApplication();
			}
		}).create();
		
		dialog.show();
	}

	/**
	 * Start asynch method to retrieve update
	 */
	private void getUpdate(){
		Thread thread = ThreadFactory.newThread(versionUpdate, StringHelper.build(TAG, "->", "getUpdate()"));
		thread.start();
	}

	/**
	 * Reached when the installer started by versionUpdate returns; request and result codes are
	 * ignored, and startup continues whatever the user did there.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppContext.setCurrentActivity(this);
		startApplication();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu during the splash.
		return false;
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search UI from opening during startup.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the splash bitmap so its memory can be reclaimed once the activity is gone.
		splashImage.setImageBitmap(null);
		System.gc();
	}

	@Override
	public void onBackPressed() {
		// Back ends the whole process, not just this activity, so the startup threads stop with
		// it.
		finish();
		System.exit(0);
	}

	/**
	 * Required to start app initialization
	 * contains the odds and ends required 
	 * before showing home screen
	 */
	private void startApplication(){
		// Config loading runs on a worker thread; initConfig then posts either postConfigInit or
		// appInitError to the handler.
		Thread thread = ThreadFactory.newThread(initConfig, StringHelper.build(TAG, "->", "startApplication()"));
		thread.start();
	}
	
	/**
	 * Registers the processes that must complete before
	 * the home screen is shown. Called from Runnable.postConfigInit;
	 * the processes run in parallel via threads and are
	 * awaited by Runnable.initWatcher
	 * 
	 */
	private void prepareInitProcesses() {
		// A fresh bucket is built each run, and it must exist before the watcher starts and before
		// any task calls markComplete on it.
		bucket = new InitBucket();
		
		// Three processes are always required; BAND_INFO is not registered, so getBandInfo's
		// completion never gates startup, because markComplete ignores unregistered processes.
		bucket.addProcess(InitProcesses.MUSIC_AUTOPLAY_LIST);
		bucket.addProcess(InitProcesses.BACKGROUND_IMAGE);
		bucket.addProcess(InitProcesses.DYNAMIC_CONFIG);
		
		// Tier 2 adds two more, so the watcher waits for 5 processes instead of 3.
		switch(tier) {
			case 2:
				bucket.addProcess(InitProcesses.BUTTON_GRID_BACKGROUND);
				bucket.addProcess(InitProcesses.HEADER_IMAGE);
			break;
		}
	}

	private void logStart() {
		Logger.logi(TAG, "********************** BEGINNING INIT **********************");
	}

	private void logFinish() {
		Logger.logi(TAG, "************************ END INIT ************************");
	}

	/**
	 * Asynchronously retrieve music details.
	 */
	private void getMusicOptions() {
		Logger.logd(TAG, "Getting music options");
		// Asks for the music list with the fixed arguments 0 and nolock; OnMusicDataReadyListener
		// marks MUSIC_AUTOPLAY_LIST on both success and error, so a failed request does not stall
		// startup.
		String url = confMan.getMusicUrl("0", "nolock");
		DataAccess.getInstance().getData(url, false, AppSections.MUSIC, new OnMusicDataReadyListener(), STARTUP_TIMEOUT);
	}
	
	private void getBandInfo(){
		Logger.logd(TAG, "Getting band info");
		// Caches the bio_img image when one is set; the possibly empty list still goes to
		// ImageAccess together with BAND_INFO.
		DataRow item = confMan.getBandData();
		List<String> urls = new ArrayList<String>(1);
		String val = item.getValue("bio_img");
		
		if (!Utils.isEmpty(val)) {
			urls.add(val);
		}
		
		ImageAccess.getInstance().put(urls, context, true, bucket, InitProcesses.BAND_INFO);
	}
	
	/**
	 * Caches the launcher background image
	 */
	private void getBackgroundImage(){
		Logger.logd(TAG, "Getting background image");
		String homeBgUrl = confMan.getLauncherBackgroundUrl();
		// With no URL the process is marked done at once, so the watcher is not left waiting.
		if (!Utils.isEmpty(homeBgUrl)) {
			List<String> urlList = Arrays.asList(new String[] { homeBgUrl });
			ImageAccess.getInstance().put(urlList, this.context, true, bucket, InitProcesses.BACKGROUND_IMAGE);
		} else {
			bucket.markComplete(InitProcesses.BACKGROUND_IMAGE);
		}
	}
	
	private void getButtonGridBackground() {
		Logger.logd(TAG, "Getting button grid background");
		// Below tier 2, or with no grid URL, the process is completed right here; otherwise the
		// bucket and process are passed to ImageAccess.put and the early return skips marking
		// here.
		if(tier == 2) {
			String gridBgUrl = confMan.getGridBackgroundUrl();
			if (!Utils.isEmpty(gridBgUrl)) {
				List<String> urlList = Arrays.asList(new String[] { gridBgUrl });
				ImageAccess.getInstance().put(urlList, this.context, true, bucket, InitProcesses.BUTTON_GRID_BACKGROUND);
				return;
			}
		}

		bucket.markComplete(InitProcesses.BUTTON_GRID_BACKGROUND);
	}
	
	/**
	 * Caches the launcher header image
	 */
	private void getHeaderImage() {
		Logger.logd(TAG, "Getting header image");
		
		// Runs on its own thread; getLauncherData() is checked for null and then called again to
		// read header_image_small.
		Thread thread = ThreadFactory.newThread(new Runnable() {
			public void run() {
				if(tier == 2) {
					if(null != confMan.getLauncherData()) {
						String headerUrl = confMan.getLauncherData().getValue("header_image_small");
						if (!Utils.isEmpty(headerUrl)) {
							List<String> urlList = Arrays.asList(new String[] { headerUrl });
							ImageAccess.getInstance().put(urlList, context, true, bucket, InitProcesses.HEADER_IMAGE);
							return;
						}
					}
				}

				bucket.markComplete(InitProcesses.HEADER_IMAGE);
			}
		}, StringHelper.build(TAG, "->", "getHeaderImage()"));

		thread.start();
	}

	/**
	 * Get any dynamic config across all tab types,
	 * typically images that host tab options
	 * TIER_2
	 * 		button_image_url
	 *      icon_image_url
	 */
	private void checkForDynamicConfig() {
		final ImageAccess cache = ImageAccess.getInstance();
		Thread thread = ThreadFactory.newThread(new Runnable() {
			
			public void run() {
				// For tier 2, each tab's button_image_url is fetched through getImage and each
				// icon_image_url is cached through put without the bucket, so these images do not
				// gate startup themselves; DYNAMIC_CONFIG is marked only after the loop and the
				// band-name store finish.
				if(tier == 2) {
					ArrayList<DataRow> tabs = confMan.getTabData();
					
					for(DataRow tab : tabs) {
						String val = tab.getValue("button_image_url");
						if(!Utils.isEmpty(val)) {
							cache.getImage(val, context);
						}
						
						val = tab.getValue("icon_image_url");
						if(!Utils.isEmpty(val)) {
							List<String> list = Arrays.asList(new String[] { val });
							cache.put(list, context, true);
						}
					}
				}
				
				// Store the band name in the preferences
				prefMan.setStringPreference("bandName", confMan.getBandName());
				
				bucket.markComplete(InitProcesses.DYNAMIC_CONFIG);
			}
			
		}, StringHelper.build(TAG, "->", "checkForDynamicConfig()"));
		
		thread.start();
	}

	/**
	 * Starts the home activity matching the tier
	 */
	private void startHomeActivity() {
		Logger.logd(TAG, "startHomeActivity()");
		Intent homeIntent;
		
		// Tier 2 opens HomePro; every other tier opens Home.
		if(tier == 2) {
			homeIntent = new Intent(this, HomePro.class);
		} else {
			homeIntent = new Intent(this, Home.class);
		}
		
		Bundle extra = new Bundle();
		extra.putSerializable(IntentExtras.get("dataRowObjects"), homePhotos);
		homeIntent.putExtras(extra);
		startActivity(homeIntent);
		
		// The action bar alternate color is set right after the home activity is started.
		preHomeSetup();
	}
	
	/**
	 * Required setup before home activity started,
	 * sets the action bar alternate color
	 */
	private void preHomeSetup() {
		ActionBar.setMoroAltColor(ThemeManager.getInfoColor());
	}

	/**
	 * Initializes the app config and continues startup
	 */
	private Runnable initConfig = new Runnable() {
		public void run() {
			// initConfig() is expected to set confMan; if it is still null the error path toasts
			// and quits, otherwise tier is read here on the worker thread before postConfigInit is
			// posted.
			initConfig();
			if (confMan == null) {
				handler.post(appInitError);
			} else {
				
				tier = confMan.getTier();
				
				handler.post(postConfigInit);
			}
		}
	};
	
	/**
	 * Called post successful initialization of AppConfig object
	 */
	private Runnable postConfigInit =  new Runnable() {
		public void run() {
			// The stats request runs on its own thread and its response is discarded; it is not a
			// registered process, so startup does not wait for it.
			Thread thread = ThreadFactory.newThread(asyncAppStats, 
					StringHelper.build(TAG, "->", "postConfigInit.asyncAppStats"));
			thread.start();
			
			// The bucket must be built before the watcher starts and before the tasks below, all
			// of which call into it.
			prepareInitProcesses();
			thread = ThreadFactory.newThread(initWatcher, StringHelper.build(TAG, "->", "initWatcher"));
			thread.start();
			
			// Music, band info, background and grid calls are made from this runnable, while
			// dynamic config and the header image start their own threads.
			getMusicOptions();
			getBandInfo();
			checkForDynamicConfig();
			getBackgroundImage();
			getHeaderImage();
			getButtonGridBackground();
		}
	};

	/**
	 * (From: Runnable.postConfigInit) 
	 * Waits until all processes registered with
	 * bucket.addProcess(InitProcesses) are complete,
	 * then shows the home screen
	 */
	private Runnable initWatcher = new Runnable() {
		public void run() {
			// Polls once per second with no upper limit, and an interrupt is swallowed while the
			// loop keeps waiting; tier 1 needs 3 completions, tier 2 needs 5.
			while (!bucket.isComplete()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
			}
			logFinish();
			handler.post(displayHome);
		}
	};
	

	private Runnable appInitError = new Runnable() {
		public void run() {
			MoroToast.makeText(R.string.error_loading_app, Toast.LENGTH_LONG);
			// Shows the error, then quitApp ends the process 5000 ms later.
			handler.postDelayed(quitApp, 5000);
		}
	};

	private Runnable quitApp = new Runnable() {
		public void run() {
			Main.this.finish();
			System.exit(0);
		}
	};

	/**
	 * Asynchronously get the app statistics
	 */
	private Runnable asyncAppStats = new Runnable() {
		public void run() {
			HttpClient httpClient = HttpClient.getInstance(context);
			String bandUrl = confMan.getBandUrl();
			httpClient.makeHttpGetRequestGetString(bandUrl);

		}
	};

	private Runnable displayHome = new Runnable() {
		public void run() {
			// Finishes the splash before launching home, so pressing back from home does not
			// return here.
			Main.this.finish();
			startHomeActivity();
		}
	};

	private Runnable appCheckVersionError = new Runnable() {
		public void run() {
			// A failed version check does not block use; startup goes on as if no check were set.
			startApplication();
		}
	};

	/**
	 * Runnable to digest the retrieved version
	 * info
	 */
	private Runnable infoReady = new Runnable() {
		public void run() {
			// Runs on the handler after appInfo has filled the three version fields.
			if (needsUpgrade()) {
				upgradeDialog();
			} else {
				startApplication();
			}
		}
	};

	/**
	 * Runnable to perform the update
	 */
	private Runnable versionUpdate = new Runnable() {
		public void run() {
			try {
				// Streams the response body in 1024-byte chunks into external storage under
				// download/, named after the text after the last slash of the URL; a URL ending in
				// /builds/app.apk saves app.apk.
				URL url = new URL(Main.this.downloadUrl);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.setDoInput(true);
				c.connect();

				String appApk = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);

				String PATH = Environment.getExternalStorageDirectory() + "/download/";
				File file = new File(PATH);
				file.mkdirs();
				File outputFile = new File(file, appApk);
				FileOutputStream fos = new FileOutputStream(outputFile);

				InputStream is = c.getInputStream();

				byte[] buffer = new byte[1024];
				int len1 = 0;
				while ((len1 = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len1);
				}
				fos.close();
				is.close();

				c.disconnect();

				try {
					// The saved file goes to the package installer; startActivityForResult routes
					// its return to onActivityResult, which resumes startup.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + appApk)),
							"application/vnd.android.package-archive");
					startActivityForResult(intent, 0);
				} catch (Exception e) {
					Logger.loge(TAG, e.getLocalizedMessage());
					handler.post(appUpdateError);
				}
			} catch (IOException e) {
				Logger.loge(TAG, e.getLocalizedMessage());
				// Either failure posts appUpdateError, which shows a toast and continues startup
				// with the installed version.
				handler.post(appUpdateError);
			}
		}
	};

	/**
	 * Runnable for when the update process fails
	 */
	private Runnable appUpdateError = new Runnable() {
		public void run() {
			MoroToast.makeText(R.string.error_save_failed, Toast.LENGTH_LONG);
			startApplication();
		}
	};

	/**
	 * Asynchronously check the version info
	 */
	private Runnable appInfo = new Runnable() {
		public void run() {
			try {
				String url = StringHelper.build(Main.this.getString(R.string.launcher_info_url), Main.this.getString(R.string.app_id));
				HttpClient httpClient = HttpClient.getInstance(Main.this.context);
				// The response is split on commas and needs at least three tokens; with fewer,
				// indexing throws, and the catch posts appCheckVersionError, as it does for any
				// request failure.
				String[] tokens = httpClient.makeHttpGetRequestGetString(url).split(",");
				if (null != tokens) {
					Main.this.downloadUrl = tokens[0];
					Main.this.latestVersion = tokens[1];
					Main.this.packageName = tokens[2];
					handler.post(infoReady);
				} else {
					handler.post(appCheckVersionError);
				}
			} catch (Exception e) {
				Logger.loge(TAG, e.getMessage());
				handler.post(appCheckVersionError);
			}
		}
	};
	
	/**
	 * Tracks which registered init processes
	 * have been completed.
	 *
	 */
	public static class InitBucket {
		/**
		 * Both sets are touched only inside synchronized methods, and markComplete keeps completed
		 * a subset of toBeCompleted.
		 */
		private volatile Set<InitProcesses> toBeCompleted;
		private volatile Set<InitProcesses> completed;
		
		public InitBucket() {
			this.toBeCompleted = new HashSet<InitProcesses>();
			this.completed = new HashSet<InitProcesses>();
		}
		
		/**
		 * Mark the location of the init process complete
		 * 
		 * @param process
		 */
		public synchronized void markComplete(InitProcesses process) {
			Logger.logi(TAG, StringHelper.build("Moro process marked completed: ", process.toString().toLowerCase()));
			// Unregistered processes are logged but ignored, and because completed is a set a
			// repeated mark counts once, so completed can never outgrow toBeCompleted.
			if(toBeCompleted.contains(process)) {
				completed.add(process);
			}
		}
		
		/**
		 * Location of process should
		 * be noted here
		 * 
		 * @param process
		 */
		public synchronized void addProcess(InitProcesses process) {
			toBeCompleted.add(process);
		}
		
		/**
		 * Check if process is complete
		 * 
		 * @return
		 */
		public synchronized boolean isComplete() {
			// Create string builder
			StringBuilder sb = new StringBuilder();
			// Builds a comma-separated list of finished processes for the debug log, such as
			// music_autoplay_list, background_image, in the set's unordered iteration order.
			for (Iterator<InitProcesses> itr = completed.iterator(); itr.hasNext();) {
				sb.append((itr.next()).toString().toLowerCase());
				if (itr.hasNext()) {
					sb.append(", ");
				}
			}
			Logger.logd(TAG, StringHelper.build("Moro init processes completed: ", String.valueOf(completed.size()), " -> ", sb.toString()));
			// Equal sizes mean every registered process is done, which holds only because
			// markComplete admits registered processes alone.
			return (completed.size() == toBeCompleted.size());
		}
		
	}
	
	/**
	 * Initialization processes should all be included
	 * here.
	 *
	 */
	public enum InitProcesses {
		
		/**
		 * Each constant names one startup task; only those passed to addProcess are waited on.
		 */
		MUSIC_AUTOPLAY_LIST,
		BACKGROUND_IMAGE,
		BAND_INFO,
		DYNAMIC_CONFIG,
		BUTTON_GRID_BACKGROUND,
		HEADER_IMAGE
	}
	
	/**
	 * Listener for the startup music request; both outcomes store the two music flags and complete
	 * MUSIC_AUTOPLAY_LIST.
	 */
	private class OnMusicDataReadyListener extends OnDataReadyAdapter {

		@Override
		public void onDataReady(Object data) {
			MusicModel musicModel = (MusicModel) data;
			ArrayList<DataRow> startUpPlayList = musicModel.getStartUpMusic();
			// A model with 4 tracks and none in its startup list stores is_music_at_startup false
			// and is_player_include true.
			prefMan.setBooleanPreference("is_music_at_startup", startUpPlayList.size() > 0);
			prefMan.setBooleanPreference("is_player_include", musicModel.getCount() > 0);

			bucket.markComplete(InitProcesses.MUSIC_AUTOPLAY_LIST);
		}

		@Override
		public void onDataError(Exception e) {
			// On error both flags are forced false, so later screens see music as off.
			prefMan.setBooleanPreference("is_music_at_startup", false);
			prefMan.setBooleanPreference("is_player_include", false);
			Logger.loge(TAG, "Music failed to load. Disregard message if music is disabled for this app.");
			bucket.markComplete(InitProcesses.MUSIC_AUTOPLAY_LIST);
		}
		
	}

}
