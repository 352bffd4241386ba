/*
 * Checks the feed cache against a local backend. Each call to `load` resets the two result fields
 * and asks the `DataAccess` singleton for a URL. The listener stores either the parsed model or
 * the exception, and the helper polls the main looper until one arrives. The first test covers
 * parsing, error delivery and a disk copy that answers once the backend is stopped. The second
 * back-dates the disk copy's file to show how a request's lifetime decides between the copy and
 * the backend.
 */
package com.zalralor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalralor.app_1261.TestApp;
import com.zalralor.backend.BackendServer;
import com.zalralor.constants.AppSections;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.MusicModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A feed reaches its listener as its section's model, an error as an error, and the disk copy serves offline. */
@RunWith(RobolectricTestRunner.class)
public class DataAccessTest {
    /**
     * The listener writes these fields and the test reads them. Each `load` clears both first, so
     * a result left over from the previous request can't pass an assertion.
     */
    private Object data;
    private Exception error;

    private void load(String url, boolean fresh, String section) throws InterruptedException {
        // With `Long.MAX_VALUE` as the lifetime, no disk copy ever counts as too old.
        load(url, fresh, section, Long.MAX_VALUE);
    }

    private void load(String url, boolean fresh, String section, long lifetime) throws InterruptedException {
        data = null;
        error = null;
        DataAccess.getInstance().getData(url, fresh, section, new OnDataReadyAdapter() {
            @Override
            public void onDataReady(Object d) {
                data = d;
            }

            @Override
            public void onDataError(Exception e) {
                error = e;
            }
        }, lifetime);
        // Polls at most 100 times at 50 ms each, about five seconds in all, and stops as soon as
        // either field is set. Idling the main looper runs whatever was posted to it. If nothing
        // arrives, both fields stay null and the assertions that follow fail.
        for (int i = 0; i < 100 && data == null && error == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void modelOfTheSectionThenErrorThenDiskCopyOffline() throws Exception {
        BackendServer backend = TestApp.backend(null);
        ConfigurationManager c;
        try {
            c = TestApp.config();
            load(c.getMusicUrl("0"), true, AppSections.MUSIC);
            assertTrue(data instanceof MusicModel);
            assertEquals(5, ((MusicModel) data).getCount());

            load(c.getMusicDetailUrl("nothing"), true, AppSections.MUSIC_PREVIEW);
            assertNotNull(error);
        } finally {
            backend.stop();
        }
        // The backend is stopped here, so this request succeeds only from the copy the first load
        // saved, even though it asks for fresh data.
        assertTrue(DataAccess.isOnDisk(c.getMusicUrl("0")));
        load(c.getMusicUrl("0"), true, AppSections.MUSIC);
        assertEquals(5, ((MusicModel) data).getCount());
    }

    /** A copy on disk answers a request that is not fresh while it is younger than the request's lifetime. */
    @Test
    public void diskCopyServesUntilItsLifetimeEnds() throws Exception {
        BackendServer backend = TestApp.backend(null);
        try {
            ConfigurationManager c = TestApp.config();
            String news = c.getNewsUrl(1, "0");
            load(news, false, AppSections.NEWS, 60000L);
            // The like changes the backend's count for n2. The second load is not fresh and falls
            // within 60000 ms of the first, so it still returns the cached "5".
            TestApp.get(c.getLikeUrl("add", "n2", "NewsViewController"));
            load(news, false, AppSections.NEWS, 60000L);
            assertEquals("5", likes());
            // The copy lives under cacheDir/feeds, named by `StringHelper.md5` of the URL with
            // "feed".
            java.io.File copy = new java.io.File(new java.io.File(TestApp.app().getCacheDir(), "feeds"),
                    com.zalralor.helpers.StringHelper.md5(news, "feed"));
            // Moving the modification time back 120000 ms makes the copy older than the 60000 ms
            // lifetime. The next load therefore goes to the backend and sees the liked count "6".
            copy.setLastModified(System.currentTimeMillis() - 120000L);
            load(news, false, AppSections.NEWS, 60000L);
            assertEquals("6", likes());
        } finally {
            backend.stop();
        }
    }

    /**
     * Finds n2's row by its guid through `getItemIndex` and reads its "likes" value as text.
     */
    private String likes() {
        com.zalralor.models.NewsModel model = (com.zalralor.models.NewsModel) data;
        return model.getData().get(model.getItemIndex("n2")).getValue("likes");
    }
}
