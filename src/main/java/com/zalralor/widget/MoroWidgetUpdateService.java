/*
 * Keeps a home-screen widget in step with a media player and a recent-activity feed by editing one
 * shared RemoteViews and pushing it whole to every instance of the widget. Each widget button
 * carries a PendingIntent back to this service with its own action string, and onStartCommand
 * dispatches on that action. firstTimeSetup picks the layout by whether the configuration has a
 * music section, wires the clicks, selects the user tab and requests the feed. DataAccess answers
 * through onDataReady, which caches the model and rebuilds the rows. Player callbacks switch the
 * play, pause and progress views and the track text, and tab rebuilds and player commands are
 * posted to handler so the view already pushed shows first.
 */
package com.zalralor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.actionbarsherlock.R;
import com.zalralor.app_1261.Main;
import com.zalralor.app_1261.RecentActivity;
import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.AbstractService;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.RecentActivityModel;
import com.zalralor.streaming.MediaPlayerObserver;
import com.zalralor.streaming.MediaPlayerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class MoroWidgetUpdateService extends AbstractService implements MediaPlayerObserver, OnDataReadyListener {

    /**
     * Tag passed to every Logger call in this class.
     */
    public static final  String TAG        = MoroWidgetUpdateService.class.getName();

    /**
     * Each action names one widget button; firstTimeSetup puts it on that button's PendingIntent
     * and onStartCommand matches it to choose the handler.
     */
    private static final String ACTION_PLAY   = "com.zalralor.app_1261.ACTION_PLAY";
    private static final String ACTION_NEXT   = "com.zalralor.app_1261.ACTION_NEXT";
    private static final String ACTION_PREV   = "com.zalralor.app_1261.ACTION_PREV";
    private static final String ACTION_REFRESH= "com.zalralor.app_1261.ACTION_REFRESH";
    private static final String ACTION_OFFICIALACTIVITY = "com.zalralor.app_1261.ACTION_OFFICIALACTIVITY";
    private static final String ACTION_USERACTIVITY = "com.zalralor.app_1261.ACTION_USERACTIVITY";

    /**
     * Fetched again by updateMediaStreamer before each use, because the provider may hand back a
     * different instance or null; onDestroy sets it to null.
     */
    private static MediaPlayerService mediaPlayerService = null;
    /**
     * Read from the configuration on the first fetch and reused for every later fetch, including
     * after the service is recreated, since it is static.
     */
    private static String feedUrl = null;
    private RemoteViews remoteViews;

    /**
     * Gate for button actions: onStartCommand runs them only while this is at most 2, and
     * stopLoading lowers it by one but never below zero.
     */
    private static byte servicesLoading = 0;
    /**
     * Last player state acted on; handleStateChanged ignores a repeat of it, and starting at
     * LOADING lets the first PLAYING or PAUSED take effect.
     */
    private MediaPlayerStates currState = MediaPlayerStates.LOADING;
    /**
     * True when the configuration has no MUSIC section; it selects the feed-only layout and skips
     * all player work.
     */
    private static boolean noMusic = false;
    private ComponentName thisWidget;
    /**
     * Latest feed model from onDataReady; it is null until the first fetch returns, and then
     * buildRecentActivityContent adds no rows.
     */
    private RecentActivityModel activityDataModel;
    private Runnable activityUpdater;

    /**
     * Chooses which list buildRecentActivityContent reads: true for "official", false for "users".
     */
    private static boolean officialActivitySelected = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Setup runs only while this instance has neither views nor a component; thisWidget names
        // the provider so one update reaches all of its widget instances.
        if ((remoteViews == null) &&
                (thisWidget == null)) {
            thisWidget = new ComponentName(this, MoroWidgetProvider.class);
            firstTimeSetup();
        }
    }

    /**
     * Asks the provider for the player each time and reports whether one exists; every caller
     * checks the result before using mediaPlayerService.
     */
    private boolean updateMediaStreamer() {
        mediaPlayerService = MoroWidgetProvider.getMediaStreamer(getApplicationContext());
        return (mediaPlayerService != null);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the views untouched, while a non-null intent whose action matches
        // none below, such as the plain start request, runs full setup again. START_STICKY asks
        // the system to restart the service after it is killed.
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                if (servicesLoading <= 2) {
                    playButton();
                }

            } else if (ACTION_NEXT.equals(action)) {
                if (servicesLoading <= 2) {
                    nextButton();
                }
            }else if (ACTION_PREV.equals(action)) {
                if (servicesLoading <= 2) {
                    prevButton();
                }

            }else if (ACTION_REFRESH.equals(action)) {
                if (servicesLoading <= 2) {
                    // The loading row is pushed first so the press shows at once; onDataReady
                    // later replaces it with the fetched rows.
                    loadingRecentActivity(true);
                    getRecentActivity();
                }

            } else if (ACTION_OFFICIALACTIVITY.equals(action)) {
                if (servicesLoading <= 2) {
                    officialActivityButton();
                }

            } else if (ACTION_USERACTIVITY.equals(action)) {
                if (servicesLoading <= 2) {
                    userActivityButton();
                }

            } else {
                firstTimeSetup();
            }
        }
        return START_STICKY;
    }

    /**
     * Floors the counter at zero, so extra calls from the state handlers and row rebuilds cannot
     * drive it negative.
     */
    public void stopLoading() {
        if (servicesLoading != 0) {
            servicesLoading--;
        }
        if (servicesLoading <= 0) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing callbacks and unregistering the observer stop posted work and player events
        // from reaching a destroyed service.
        handler.removeCallbacks(activityUpdater);
        mediaPlayerService = null;
        MediaPlayerService.unRegisterObserver(this);
    }

    /**
     * Configuration is loaded lazily, with AppContext set before ConfigurationManager is asked,
     * and the music section then decides both the layout and whether the player controls are wired
     * at all.
     */
    public void firstTimeSetup() {
        if (confMan == null) {
            AppContext.set(getApplicationContext());
            confMan = ConfigurationManager.getConfig(getApplicationContext());
        }
        noMusic = !confMan.hasSection(AppSections.MUSIC);
        if (noMusic) {
            // With no music the artist field shows the app name instead of track text.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_feedonly_provider);
            remoteViews.setTextViewText(R.id.artist_name, getString(R.string.app_name));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_provider);
            // Registering as observer lets the player push state and progress changes into
            // handleStateChanged and handleProgressChanged.
            MediaPlayerService.registerObserver(this);
            updateMediaStreamer();

            // ----------- make launch intent
            Intent homeIntent = new Intent(context, Main.class);
            PendingIntent homePendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setImageViewResource(R.id.logo, R.drawable.icon);
            remoteViews.setOnClickPendingIntent(R.id.logo, homePendingIntent);

            // Until the player reports a state, the track title reads loading and the progress
            // view is shown.
            makeControlsForLoadingState(false);

            // ------------ register controls for playing -------
            Intent playIntent = new Intent(this, MoroWidgetUpdateService.class);
            playIntent.setAction(ACTION_PLAY);
            // Play and pause share one intent, because playButton itself toggles on the player's
            // current state. All these service intents use request code 0 but differ in action, so
            // each button keeps its own PendingIntent.
            PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.play_button, playPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.pause_button, playPendingIntent);

            // ---------- previous button ------------
            Intent prevIntent = new Intent(this, MoroWidgetUpdateService.class);
            prevIntent.setAction(ACTION_PREV);
            PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, prevIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.prev_button, prevPendingIntent);
            // ---------- next button ------------
            Intent nextIntent = new Intent(this, MoroWidgetUpdateService.class);
            nextIntent.setAction(ACTION_NEXT);
            PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.next_button, nextPendingIntent);
        }

        //------- official activity
        Intent officialActivityIntent = new Intent(this, MoroWidgetUpdateService.class);
        officialActivityIntent.setAction(ACTION_OFFICIALACTIVITY);
        PendingIntent officialActivityPendingIntent = PendingIntent.getService(this, 0, officialActivityIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.official_activity_button, officialActivityPendingIntent);
        // These labels are restyled over their full length by userActivityButton, called below,
        // which replaces them right away.
        SpannableString officialActivityText = new SpannableString(getString(R.string.official) + " " +getString(R.string.recent_activity));
        officialActivityText.setSpan(new StyleSpan(Typeface.NORMAL),0,13,0);
        remoteViews.setTextViewText(R.id.official_activity_button, officialActivityText);

        //------- user activity
        Intent userActivityIntent = new Intent(this, MoroWidgetUpdateService.class);
        userActivityIntent.setAction(ACTION_USERACTIVITY);
        PendingIntent userActivityPendingIntent = PendingIntent.getService(this, 0, userActivityIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.user_activity_button, userActivityPendingIntent);
        SpannableString userActivityText = new SpannableString(getString(R.string.user) + " " + getString(R.string.recent_activity));
        userActivityText.setSpan(new StyleSpan(Typeface.NORMAL),0,13,0);
        remoteViews.setTextViewText(R.id.user_activity_button, userActivityText);

        //---------- register the refresh button --------
        final Intent refreshIntent = new Intent(this, MoroWidgetUpdateService.class);
        refreshIntent.setAction(ACTION_REFRESH);
        final PendingIntent refreshPendingIntent= PendingIntent.getService(this, 0, refreshIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.refresh_button, refreshPendingIntent);

        // Selects the user tab and posts its rebuild, then requests the feed and pushes the views
        // built so far.
        userActivityButton();

        getRecentActivity();
        updateAppWidget();
    }


    /**
     * Results arrive asynchronously through onDataReady, or through onDataError on failure;
     * nothing here waits for them.
     */
    private void getRecentActivity() {
        if (feedUrl == null) {
            if (confMan == null) {
                AppContext.set(getApplicationContext());
                confMan = ConfigurationManager.getConfig(getApplicationContext());
            }
            feedUrl = confMan.getRecentActivityUrl();
        }
        DataAccess.getInstance().getData(feedUrl,
                true,
                AppSections.RECENT_ACTIVITY,
                this,
                60000L);
    }

    /**
     * Rebuilds the activity rows from the cached model, recreating remoteViews with the same
     * layout choice as setup if it is missing. The wrapper is cleared first so rows never pile up
     * across rebuilds.
     */
    private void buildRecentActivityContent(boolean refreshView) {
        stopLoading();
        if(remoteViews == null){
            if (noMusic) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_feedonly_provider);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_provider);
            }
        }
        remoteViews.removeAllViews(R.id.activity_wrapper);
        String displayText;
        String nickname = "";
        String iconUrl;
        // Counter starts at 1, so rows use PendingIntent request codes 1 to 8, and the loop stops
        // after the eighth row is added.
        int counter = 1;
        RemoteViews remoteRowViews;
        Intent launchIntent;
        PendingIntent pendingIntent;
        if (activityDataModel != null) {
            ArrayList<HashMap<String, Object>> recents;
            // The tab flag picks which list of the model is shown.
            if (officialActivitySelected) {
                recents = activityDataModel.getRecentActivity("official");
            } else {
                recents = activityDataModel.getRecentActivity("users");
            }

            String contentUrl;
            HashMap<String, Object> associatedContent, creator;
            // Row text: for a "comment" entry, the content's message, else the summary; for other
            // types, detailText, else titleText, and if that is empty too, the summary. For
            // example, a non-comment entry with empty detailText and titleText shows its summary.
            // An entry without associated content always shows its summary.
            for (HashMap<String, Object> recent : recents) {
                associatedContent = (HashMap<String, Object>) recent.get("associatedContent");
                iconUrl = (String)recent.get("@1x");
                remoteRowViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_row);
                if (associatedContent != null) {
                    if (((String) recent.get("type")).equals("comment")) {
                        if (Utils.isEmpty((String) associatedContent.get("message"))) {
                            displayText = (String) recent.get("summary");
                        } else {
                            displayText = (String) associatedContent.get("message");
                        }
                    } else {
                        if (Utils.isEmpty((String) associatedContent.get("detailText"))) {
                            displayText = (String) recent.get("titleText");
                        } else {
                            displayText = (String) associatedContent.get("detailText");
                        }
                        if (Utils.isEmpty(displayText)) {
                            displayText = (String) recent.get("summary");
                        }
                    }
                } else {
                    displayText = (String) recent.get("summary");
                }

                remoteRowViews.setTextViewText(R.id.activity_content, displayText);
                remoteRowViews.setTextColor(R.id.activity_content, Color.WHITE);

                // The nickname view is filled and made visible only when a creator name is
                // present; otherwise it keeps the row layout's own visibility.
                creator = (HashMap<String, Object>)recent.get("creator");
                nickname = "";
                if(creator != null){
                    nickname = (String)creator.get("name");
                }

                if (!Utils.isEmpty(nickname)) {
                    remoteRowViews.setTextViewText(R.id.nickname, nickname);
                    remoteRowViews.setTextColor(R.id.nickname, Color.WHITE);
                    remoteRowViews.setViewVisibility(R.id.nickname, View.VISIBLE);
                }

                if (!Utils.isEmpty(iconUrl)) {
                    // The icon bitmap is handed to the row's ImageView through its setImageBitmap
                    // method, since RemoteViews cannot call it directly.
                    Bitmap bm = ImageAccess.getInstance().getImage(iconUrl, context);
                    remoteRowViews.setBitmap(R.id.activity_icon, "setImageBitmap", bm);
                }

                // Rows with content open the screen that makeLaunchIntent derives from the content
                // link; rows without it open the generic recent-activity screen.
                if (associatedContent != null) {
                    contentUrl = (String) associatedContent.get("link");
                    launchIntent = makeLaunchIntent(contentUrl);
                    // Each row's request code is its number, so rows whose launch intents target the
                    // same activity class keep their own PendingIntent and extras.
                    pendingIntent = PendingIntent.getActivity(context, counter, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteRowViews.setOnClickPendingIntent(R.id.activity_content, pendingIntent);
                    remoteRowViews.setOnClickPendingIntent(R.id.activity_icon, pendingIntent);
                } else {
                    launchIntent = new Intent(context, RecentActivity.class);
                    pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteRowViews.setOnClickPendingIntent(R.id.activity_content, pendingIntent);
                    remoteRowViews.setOnClickPendingIntent(R.id.activity_icon, pendingIntent);
                }

                remoteViews.addView(R.id.activity_wrapper, remoteRowViews);
                // show at most 8 rows
                if (counter++ == 8) {
                    break;
                }
            }
        }

        // Callers pass false when they push the views themselves afterwards.
        if (refreshView) {
            updateAppWidget();
        }
    }

    /**
     * Pushes the entire current remoteViews to every instance of thisWidget. A
     * NullPointerException from this call is caught and dropped, leaving the widget on its
     * previous views.
     */
    private void updateAppWidget(){
        try {
            AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(thisWidget, remoteViews);
        } catch (NullPointerException e){

        }
    }

    /**
     * Replaces all rows with one loading row; remoteViews must already exist.
     */
    private void loadingRecentActivity(boolean refreshView) {
        remoteViews.removeAllViews(R.id.activity_wrapper);
        RemoteViews remoteRowViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_row);
        remoteRowViews.setTextViewText(R.id.activity_content, getString(R.string.loading));

        remoteViews.addView(R.id.activity_wrapper, remoteRowViews);
        if (refreshView) {
            updateAppWidget();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDataReady(Object data) {
        activityDataModel = (RecentActivityModel) data;
        if (activityDataModel != null) {
            FileSystemAccessor.getInstance().putObjectToFile(context, "recent_activity", activityDataModel);
        }

        // New feed data always resets the view to the user list, whatever tab was selected before
        // the refresh, and the tabs show the user tab selected.
        if(officialActivitySelected){
            officialActivitySelected = false;
            userActivityButton();
        }

        // If the player exists and is idle, the controls are forced to the paused look; the
        // progress call changes nothing unless the player is playing.
        if (!noMusic) {
            if (updateMediaStreamer()) {
                if (!mediaPlayerService.isPlaying()) {
                    handleStateChanged(MediaPlayerStates.PAUSED);
                    handleProgressChanged(mediaPlayerService.getProgress(), mediaPlayerService.getElapsedTime());
                }
            }

        }

        // Rows are rebuilt and pushed now; when the official tab had been selected, the user-tab
        // rebuild posted above runs once more afterwards.
        buildRecentActivityContent(true);
    }

    @Override
    public void onDataError(Exception e, String type) {
        Logger.logd(TAG, e.getMessage());
    }

    @Override
    public void onDataError(Exception e) {
        Logger.logd(TAG, e.getMessage());
    }

    /**
     * Ignored when there is no player or it is in airplane mode; otherwise it toggles between
     * pause and play.
     */
    public void playButton() {
        if (updateMediaStreamer()) {
            if (!mediaPlayerService.getAirplaneMode()) {
                if (mediaPlayerService.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        }
    }

    /**
     * The loading look is pushed before the player moves, and the next state callback replaces it.
     */
    public void prevButton() {
        if (updateMediaStreamer()) {
            if (!mediaPlayerService.getAirplaneMode()) {
                makeControlsForLoadingState(true);
                mediaPlayerService.playPrevItem();
            }
        }
    }

    public void nextButton() {
        if (updateMediaStreamer()) {
            if (!mediaPlayerService.getAirplaneMode()) {
                makeControlsForLoadingState(true);
                mediaPlayerService.playNextItem();
            }
        }
    }

    /**
     * Resumes a paused stream and starts a fresh one in any other state; play posts it so it runs
     * after the loading view has been pushed.
     */
    Runnable playMediaRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayerService.getPlayerState() == MediaPlayerStates.PAUSED) {
                mediaPlayerService.resume();
            } else {
                mediaPlayerService.startStreaming();
            }
        }
    };

    Runnable pauseMediaRunnable = new Runnable() {
        @Override
        public void run() {
            mediaPlayerService.pause();

        }
    };


    /**
     * The flag is set inside the runnable, so the rebuild it triggers reads the official list.
     */
    Runnable loadOfficialActivity = new Runnable() {
        @Override
        public void run() {
            officialActivitySelected = true;
            buildRecentActivityContent(true);
        }
    };

    Runnable loadUserActivity = new Runnable() {
        @Override
        public void run() {
            officialActivitySelected = false;
            buildRecentActivityContent(true);
        }
    };


    /**
     * Order matters: the paused look hides the progress view, so the loading call after it shows
     * it again and pushes; the player is paused only on a later pass of the handler.
     */
    private void pause() {
        makeControlsForPausedState(false);
        makeLoadingControls(true);
        handler.postDelayed(pauseMediaRunnable, 0L);
    }

    private void play() {
        makeControlsForPlayingState(false);
        makeLoadingControls(true);
        handler.postDelayed(playMediaRunnable, 0L);
    }

    /**
     * With clear set, the three track fields are emptied; otherwise artist, title and album come
     * from the player's current item. Any exception is caught and logged, and fields set before
     * the failure keep their new text.
     */
    private void updateTrackInfo(boolean clear, boolean refreshView) {
        try{
            if (clear) {
                remoteViews.setTextViewText(R.id.artist_name, "");
                remoteViews.setTextViewText(R.id.track_title, "");
                remoteViews.setTextViewText(R.id.album_name, "");
                if (refreshView) {
                    AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(thisWidget, remoteViews);
                }
            } else if (updateMediaStreamer()) {
                remoteViews.setTextViewText(R.id.artist_name, mediaPlayerService.getCurrentPlayingItem().getValue("artist"));
                remoteViews.setTextViewText(R.id.track_title, mediaPlayerService.getCurrentPlayingItem().getValue("title"));
                remoteViews.setTextViewText(R.id.album_name, mediaPlayerService.getCurrentPlayingItem().getValue("album"));
                if (refreshView) {
                    updateAppWidget();
                }
            }
        } catch (Exception e){
            Logger.loge(TAG, e.getMessage());
        }
    }

    @Override
    public void handleProgressChanged() {
    }

    @Override
    public void handleProgressChanged(int progressState) {
    }

    /**
     * Lets a progress report move the widget to PLAYING when the player is playing but no PLAYING
     * state change has been handled.
     */
    @Override
    public void handleProgressChanged(int progressState, String time) {
        if (mediaPlayerService != null && mediaPlayerService.isPlaying()) {
            if (currState != MediaPlayerStates.PLAYING) {
                handleStateChanged(MediaPlayerStates.PLAYING);
            }
        }
    }

    @Override
    public void handleStateChanged() {
    }


    /**
     * Only real changes are handled. LOADING and DESTROYED just record the state; PLAYING and
     * PAUSED switch controls and push new track text; COMPLETED lowers the loading counter and
     * refreshes track text; IDLE updates track text and then pushes the paused controls; any other
     * state pushes the playing controls.
     */
    @Override
    public void handleStateChanged(MediaPlayerStates state) {
        Logger.loge(TAG, "handleStateChanged: " + state);
        if (currState != state) {
            currState = state;
            switch (state) {
                case LOADING:
                    break;
                case PLAYING:
                    makeControlsForPlayingState(false);
                    updateTrackInfo(false, true);
                    break;
                case PAUSED:
                    makeControlsForPausedState(false);
                    updateTrackInfo(false, true);
                    break;
                case DESTROYED:
                    break;
                case COMPLETED:
                    stopLoading();
                    updateTrackInfo(false, true);
                    break;
                case IDLE:
                    updateTrackInfo(false, false);
                    makeControlsForPausedState(true);
                    break;
                default:
                    makeControlsForPlayingState(true);
                    break;
            }
        }
    }

    /**
     * Whatever the new airplane mode, a widget whose recorded state is PLAYING is paused.
     */
    @Override
    public void handleAirplaneModeChanged(boolean isAirplaneMode) {
        if (updateMediaStreamer()) {
            if (currState == MediaPlayerStates.PLAYING) {
                pause();
            }
        }
    }

    /**
     * Bolds and whitens the official label, sets the user label to normal weight with the fixed
     * value 0xBDBDBDBD as its color, pushes a loading row, then posts the rebuild that switches
     * the list.
     */
    private void officialActivityButton(){
        SpannableString officialActivityText = new SpannableString(getString(R.string.official) + " " +getString(R.string.recent_activity));
        officialActivityText.setSpan(new StyleSpan(Typeface.BOLD),0,officialActivityText.length(),0);

        SpannableString userActivityText = new SpannableString(getString(R.string.user) + " " + getString(R.string.recent_activity));
        userActivityText.setSpan(new StyleSpan(Typeface.NORMAL),0,userActivityText.length(),0);

        remoteViews.setTextViewText(R.id.user_activity_button, userActivityText);
        remoteViews.setTextViewText(R.id.official_activity_button, officialActivityText);
        remoteViews.setInt(R.id.official_activity_button,"setTextColor", Color.WHITE);

        remoteViews.setInt(R.id.user_activity_button,"setTextColor", 0xBDBDBDBD);

          loadingRecentActivity(false);
          updateAppWidget();
          handler.postDelayed(loadOfficialActivity, 0L);
    }

    /**
     * Mirror of officialActivityButton: the user label is bold and white, the official label takes
     * the other color, and the posted rebuild clears the official flag.
     */
    private void userActivityButton(){
        SpannableString officialActivityText = new SpannableString(getString(R.string.official) + " " +getString(R.string.recent_activity));
        officialActivityText.setSpan(new StyleSpan(Typeface.NORMAL),0,officialActivityText.length(),0);

        SpannableString userActivityText = new SpannableString(getString(R.string.user) + " " + getString(R.string.recent_activity));
        userActivityText.setSpan(new StyleSpan(Typeface.BOLD),0,userActivityText.length(),0);

        remoteViews.setTextViewText(R.id.user_activity_button, userActivityText);
        remoteViews.setTextViewText(R.id.official_activity_button, officialActivityText);
        remoteViews.setInt(R.id.official_activity_button,"setTextColor", 0xBDBDBDBD);
        remoteViews.setInt(R.id.user_activity_button,"setTextColor", Color.WHITE);
        loadingRecentActivity(false);
        updateAppWidget();
        handler.postDelayed(loadUserActivity, 0L);
    }



    /**
     * Shows the progress view without touching the play and pause buttons.
     */
    private void makeLoadingControls(boolean refreshView) {
        Logger.loge(TAG, "hidePlayPauseControls()");
        remoteViews.setViewVisibility(R.id.progress_container, View.VISIBLE);
        if (refreshView) {
           updateAppWidget();
        }
    }

    /**
     * Hides progress, shows pause and hides play, so a press then leads to pause through
     * playButton.
     */
    private void makeControlsForPlayingState(boolean refreshView) {
        Logger.loge(TAG, "makeControlsForPlayingState()");
        stopLoading();
        remoteViews.setViewVisibility(R.id.progress_container, View.GONE);
        remoteViews.setViewVisibility(R.id.play_button, View.GONE);
        remoteViews.setViewVisibility(R.id.pause_button, View.VISIBLE);
        if (refreshView) {
            updateAppWidget();
        }
    }

    /**
     * Hides progress, shows play and hides pause.
     */
    private void makeControlsForPausedState(boolean refreshView) {
        Logger.loge(TAG, "makeControlsForPausedState()");
        stopLoading();
        remoteViews.setViewVisibility(R.id.progress_container, View.GONE);
        remoteViews.setViewVisibility(R.id.play_button, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.pause_button, View.GONE);
        if (refreshView) {
            updateAppWidget();
        }
    }

    /**
     * Clears artist and album, puts the loading text in the title and shows the progress view.
     */
    private void makeControlsForLoadingState(boolean refreshView) {
        remoteViews.setTextViewText(R.id.artist_name, "");
        remoteViews.setTextViewText(R.id.album_name, "");
        remoteViews.setTextViewText(R.id.track_title, getString(R.string.loading));
        makeLoadingControls(false);
        if (refreshView) {
           updateAppWidget();
        }
    }


    public Intent makeLaunchIntent(String url) {
        Hashtable<String, String> sections = confMan.getControllerToSectionMap();
        Intent intent = new Intent(context, RecentActivity.class);
        try {
            if (url.contains("moro://")) {
                url = StringHelper.removeSpaces(url.substring(7));
                String[] urlParts = StringHelper.explode(url, "\\?");
                String targetController = null;
                String urlParam = null;
                String contentGuid = null;

                targetController = urlParts[0];
                if (ConfigurationManager.detailControllersToActivities.containsKey(targetController)) {
                    // ------- its one that takes the id of this object
                    urlParam = ConfigurationManager.detailControllersToActivities.get(targetController);
                    if (urlParts.length > 1) {
                        if (!Utils.isEmpty(urlParts[1])) {
                            String[] guidParams = StringHelper.explode(urlParts[1], "=");
                            if (guidParams.length > 1) {
                                contentGuid = guidParams[1];
                            }
                        }
                    }
                } else {
                    urlParam = sections.get(targetController);
                    if (urlParam.contains(AppSections.CATEGORIES)) {
                        urlParam = AppSections.CATEGORIES;
                    }
                }
                if (!Utils.isEmpty(urlParam)) {
                    try {
                        Class<?> launchActivity = Class.forName(StringHelper.build(context.getPackageName(), ".", urlParam));
                        intent = new Intent(context, launchActivity);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (!Utils.isEmpty(contentGuid)) {
                            intent.putExtra(IntentExtras.get("guid"), contentGuid);
                        }
                    } catch (Exception e) {
                        Logger.loge(TAG, "Error starting activity " + e.getMessage() + " " + e.toString());
                    }
                }
            }
        } catch (Exception e) {
            Logger.logd(TAG, "Error starting activity " + e.getMessage());
        }
        return intent;
    }
}
