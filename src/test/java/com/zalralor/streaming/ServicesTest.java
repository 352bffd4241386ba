/*
 * Drives the app through a `Host` against a local backend. The tests cover the music service's
 * state changes and playlist, the widget, the airplane-mode and low-storage broadcasts, push
 * registration with a message that opens a popup, and the batch download that later serves News
 * with no backend. Several tests read private fields through reflection, such as the static
 * `mediaPlayerService` of `AbstractHome`. The `backend` field is shared so `@After` can stop it
 * after each test.
 */
package com.zalralor.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.c2dm.C2DMessaging;
import com.zalralor.app_1261.Host;
import com.zalralor.app_1261.Main;
import com.zalralor.app_1261.News;
import com.zalralor.app_1261.NotificationServicePopup;
import com.zalralor.app_1261.R;
import com.zalralor.app_1261.TestApp;
import com.zalralor.app_1261.home.AbstractHome;
import com.zalralor.backend.BackendServer;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The music service seen by an observer, push registration and messages, and the offline download. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private BackendServer backend;

    @After
    public void stop() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** Main up to the home screen, where the first-run prompts wait to be answered. */
    private static Host startWithPrompts(boolean batchAnswered) throws Exception {
        TestApp.config();
        // Marks the disclaimer and first run as already done. `batchAnswered` decides whether the
        // batch-download prompt counts as answered, so passing false leaves it to be shown.
        new PreferenceManager().setBooleanPreference("userPromptedForBatchDownload", batchAnswered);
        new PreferenceManager().setBooleanPreference("hasAcceptedDisclaimer", true);
        new PreferenceManager().setBooleanPreference("is_already_run", true);
        Host host = new Host(null);
        host.launch(new Intent(Intent.ACTION_MAIN).setClassName(TestApp.app(), Main.class.getName()));
        host.tap("back"); // the action modal
        return host;
    }

    @Test
    public void observerSeesPauseResumeAndNext() throws Exception {
        backend = TestApp.backend(null);
        TestApp.home();
        // The running service is read from the private static field the home screen keeps.
        MediaPlayerService service = ReflectionHelpers.getStaticField(AbstractHome.class, "mediaPlayerService");
        final List<MediaPlayerStates> seen = new ArrayList<MediaPlayerStates>();
        // Only the state callback records anything. The other callbacks are left empty.
        MediaPlayerService.registerObserver(new MediaPlayerObserver() {
            public void handleStateChanged() {
            }

            public void handleStateChanged(MediaPlayerStates state) {
                seen.add(state);
            }

            public void handleProgressChanged() {
            }

            public void handleProgressChanged(int percentTotal) {
            }

            public void handleProgressChanged(int percentTotal, String time) {
            }

            public void handleAirplaneModeChanged(boolean isAirplaneModeOn) {
            }
        });
        assertEquals(MediaPlayerStates.PLAYING, service.getPlayerState());
        String first = service.getCurrentPlayingItem().getValue("title");
        service.pause();
        service.resume();
        service.playNextItem();
        // Gives the main looper two seconds to deliver the queued state changes and load the next
        // item.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // Pause must report PAUSED first and resume PLAYING next. Moving to the next item passes
        // through LOADING and ends PLAYING on a different title.
        assertEquals(seen.toString(), MediaPlayerStates.PAUSED, seen.get(0));
        assertEquals(MediaPlayerStates.PLAYING, seen.get(1));
        assertTrue(seen.toString(), seen.contains(MediaPlayerStates.LOADING));
        assertEquals(MediaPlayerStates.PLAYING, service.getPlayerState());
        assertNotEquals(first, service.getCurrentPlayingItem().getValue("title"));
    }

    @Test
    public void startUpListHoldsEachTrackOnce() throws Exception {
        backend = TestApp.backend(null);
        TestApp.home();
        MediaPlayerService service = ReflectionHelpers.getStaticField(AbstractHome.class, "mediaPlayerService");
        List<String> titles = new ArrayList<String>();
        // Reads the private playlist. The assertion needs more than one title and a HashSet of the
        // same size, meaning no title repeats.
        for (Object row : (List<?>) ReflectionHelpers.getField(service, "playlist")) {
            titles.add(((com.zalralor.models.DataRow) row).getValue("title"));
        }
        assertTrue(titles.toString(), titles.size() > 1 && new java.util.HashSet<String>(titles).size() == titles.size());
    }

    @Test
    public void pushOptInSavesRegistrationAndMessageOpensPopup() throws Exception {
        backend = TestApp.backend(null);
        Host host = startWithPrompts(true);
        // Answers the push prompt. The ID `C2DMessaging` stored must equal the one the backend
        // holds for this app id and device.
        host.tap("Yes");
        String deviceId = ConfigurationManager.getConfig(TestApp.app()).getDeviceId();
        assertEquals(C2DMessaging.getRegistrationId(TestApp.app()),
                backend.pushId(TestApp.app().getString(R.string.app_id), deviceId));

        host.backend = backend;
        // The notification is then found by the text before the bar. After the popup's OK, News
        // opens, the screen named by the link after the bar.
        host.tap("push:New dates added|moro://NewsViewController");
        NotificationManager notes = (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(notes).getAllNotifications();
        // Exactly one notification must exist.
        assertEquals(1, all.size());
        host.tap("New dates added");
        assertEquals(NotificationServicePopup.class, host.top().getClass());
        host.tap("OK");
        assertEquals(News.class, host.top().getClass());
    }

    @Test
    public void widgetShowsThePlayingTrackAndNextMovesOn() throws Exception {
        backend = TestApp.backend(null);
        Host host = TestApp.home();
        MediaPlayerService service = ReflectionHelpers.getStaticField(AbstractHome.class, "mediaPlayerService");
        String first = service.getCurrentPlayingItem().getValue("title");
        host.tap("widget");
        List<String> texts = new ArrayList<String>();
        // Collects every text shown in the widget's view.
        Host.texts(host.widget(), texts);
        assertTrue(texts.toString(), texts.contains(first));
        host.tap("Next");
        String next = service.getCurrentPlayingItem().getValue("title");
        assertNotEquals(first, next);
        texts.clear();
        Host.texts(host.widget(), texts);
        // After Next, the widget must show the new title and no longer the old one.
        assertTrue(texts.toString(), texts.contains(next) && !texts.contains(first));
    }

    /** The system's broadcasts: airplane mode pauses and hides the player, low storage empties the image caches. */
    @Test
    public void airplaneModePausesAndHidesThePlayer() throws Exception {
        backend = TestApp.backend(null);
        Host host = TestApp.home();
        MediaPlayerService service = ReflectionHelpers.getStaticField(AbstractHome.class, "mediaPlayerService");
        assertEquals(MediaPlayerStates.PLAYING, service.getPlayerState());
        host.tap("airplane mode");
        assertEquals(MediaPlayerStates.PAUSED, service.getPlayerState());
        // The player view on the top screen is hidden as well as paused.
        assertEquals(android.view.View.GONE, host.top().findViewById(R.id.media_player).getVisibility());
    }

    @Test
    public void lowStorageEmptiesTheImageCaches() throws Exception {
        backend = TestApp.backend(null);
        Host host = TestApp.home();
        java.io.File images = new java.io.File(TestApp.app().getCacheDir(), "images");
        // Reads the private in-memory cache. Both caches must hold entries first, or the emptiness
        // checked afterwards would prove nothing.
        android.util.LruCache<?, ?> memory = ReflectionHelpers.getField(com.zalralor.cache.ImageAccess.getInstance(), "memory");
        assertTrue(images.list().length > 0 && memory.size() > 0);
        host.tap("low storage");
        assertEquals(0, images.list().length);
        assertEquals(0, memory.size());
    }

    @Test
    public void offlineDownloadCachesSectionsForAStartWithoutBackend() throws Exception {
        backend = TestApp.backend(null);
        Host host = startWithPrompts(false);
        host.tap("Yes");
        // Settles at most 20 times while waiting for the download to set its finished flag.
        for (int i = 0; i < 20 && !new PreferenceManager().getBooleanPreference("batchDownloadFinished", false); i++) {
            host.settle();
        }
        assertTrue(new PreferenceManager().getBooleanPreference("batchDownloadFinished", false));
        // With the backend gone, News text can only come from what the batch download stored.
        backend.stop();
        backend = null;

        Host offline = TestApp.home();
        TestApp.open(offline, News.class, "title", "News");
        List<String> texts = new ArrayList<String>();
        Host.texts(offline.top().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("New single out now"));
        assertNotNull(offline.top());
    }
}
