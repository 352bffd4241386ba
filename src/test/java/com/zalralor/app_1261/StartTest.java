/*
 * Robolectric tests that launch Main and check which screen ends up on top and what text it shows.
 * Each test first clears the app's static state through TestApp.fresh, and any backend a test
 * starts is stopped afterwards. The start helper builds the configuration, answers the first-run
 * prompts, then launches Main. The tier-two tests go through startPro, which makes the backend
 * answer as app 1262 and marks the disclaimer as accepted before launching.
 */
package com.zalralor.app_1261;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalralor.app_1261.home.Home;
import com.zalralor.app_1261.home.HomePro;
import com.zalralor.backend.BackendServer;
import com.zalralor.helpers.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Main's start paths: disclaimer, tier 1 and tier 2 homes, the offline start, and the warm-up bucket. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Set only by tests that start a backend; it stays null otherwise, so stop skips it.
     */
    private BackendServer backend;

    @org.junit.Before
    public void fresh() {
        TestApp.fresh();
    }

    @After
    public void stop() {
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Configuration is built first, which also clears statics and rebinds the helpers, before
     * prompts are answered and Main is launched; screens are saved only when -Dlog=true, otherwise
     * Host gets null.
     */
    private static Host start() throws Exception {
        TestApp.config();
        TestApp.answerPrompts();
        Host host = new Host(Boolean.getBoolean("log") ? new java.io.File("target/screens") : null);
        host.launch(new Intent(Intent.ACTION_MAIN).setClassName(TestApp.app(), Main.class.getName()));
        return host;
    }

    /**
     * Collects the text under the top activity's decor view; the tests also use this list as the
     * failure message.
     */
    private static List<String> seen(Host host) {
        List<String> texts = new ArrayList<String>();
        Host.texts(host.top().getWindow().getDecorView(), texts);
        return texts;
    }

    @Test
    public void tierOneAcceptsDisclaimerThenShowsHomeWithSectionButtons() throws Exception {
        backend = new BackendServer();
        backend.start(8765);
        Host host = start();
        host.tap("OK");
        // Tapping OK on the disclaimer must persist the acceptance flag and move on to Home.
        assertTrue(new PreferenceManager().getBooleanPreference("hasAcceptedDisclaimer"));
        assertEquals(Home.class, host.top().getClass());
        assertTrue(seen(host).toString(), seen(host).containsAll(java.util.Arrays.asList("Music", "More")));
        host.tap("More");
        assertTrue(seen(host).toString(), seen(host).containsAll(java.util.Arrays.asList("News", "Photos", "Videos", "Shows")));
    }

    private Host startPro() throws Exception {
        backend = new BackendServer();
        // Makes the backend answer for this app's app_id as app 1262, which is what leads Main to
        // HomePro.
        backend.serveAs(TestApp.app().getString(R.string.app_id), "1262");
        backend.start(8765);
        new PreferenceManager().setBooleanPreference("hasAcceptedDisclaimer", true);
        return start();
    }

    @Test
    public void tierTwoShowsHomePro() throws Exception {
        assertEquals(HomePro.class, startPro().top().getClass());
    }

    @Test
    public void tierTwoAboutShowsTheAppAndTheBand() throws Exception {
        Host host = startPro();
        host.tap("About");
        assertEquals(About.class, host.top().getClass());
        assertTrue(seen(host).toString(), seen(host).containsAll(java.util.Arrays.asList("The Example Band Pro",
                "A band that plays loud and kind songs.")));
    }

    @Test
    public void tierTwoCategoriesListTheSectionsCategoriesAndOpenItFiltered() throws Exception {
        Host host = startPro();
        host.tap("Albums");
        assertEquals(Categories.class, host.top().getClass());
        // The listed categories must include this section's entries and exclude Keynotes.
        assertTrue(seen(host).toString(), seen(host).containsAll(java.util.Arrays.asList("First Light", "Second Wind"))
                && !seen(host).contains("Keynotes"));
        host.tap("Second Wind");
        assertEquals(Music.class, host.top().getClass());
        // Opening a category filters Music to it: a track from Second Wind shows, one from
        // elsewhere does not.
        assertTrue(seen(host).toString(), seen(host).contains("Harbour Lights") && !seen(host).contains("Night Bus"));
    }

    @Test
    public void withNoBackendStartsFromStaticConfig() throws Exception {
        // No backend is started here, so Main has to reach Home from the static configuration
        // alone.
        new PreferenceManager().setBooleanPreference("hasAcceptedDisclaimer", true);
        Host host = start();
        assertEquals(Home.class, host.top().getClass());
        assertTrue(seen(host).toString(), seen(host).contains("More"));
    }

    @Test
    @SuppressWarnings("removal")
    public void decliningDisclaimerEndsApp() throws Exception {
        Host host = start();
        // A one-element array lets the anonymous manager record the status; -1 means exit was
        // never called.
        final int[] exit = {-1};
        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into a SecurityException so the test JVM survives; the empty
        // checkPermission allows everything else, and the previous manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            host.tap("No thanks");
        } catch (SecurityException expected) {
            // the app ends its process here
        } finally {
            System.setSecurityManager(before);
        }
        // Declining must exit with status 0, leave the flag unset and leave no live screen.
        assertEquals(0, exit[0]);
        assertFalse(new PreferenceManager().getBooleanPreference("hasAcceptedDisclaimer"));
        assertTrue(host.top() == null || host.top().isFinishing());
    }

    @Test
    public void initBucketCompletesOnlyWhenEveryRegisteredProcessIsMarked() {
        // HEADER_IMAGE is marked without being added, so it does not count; the bucket completes
        // only once both added processes are marked.
        Main.InitBucket bucket = new Main.InitBucket();
        bucket.addProcess(Main.InitProcesses.DYNAMIC_CONFIG);
        bucket.addProcess(Main.InitProcesses.BACKGROUND_IMAGE);
        bucket.markComplete(Main.InitProcesses.DYNAMIC_CONFIG);
        bucket.markComplete(Main.InitProcesses.HEADER_IMAGE);
        assertFalse(bucket.isComplete());
        bucket.markComplete(Main.InitProcesses.BACKGROUND_IMAGE);
        assertTrue(bucket.isComplete());
    }
}
