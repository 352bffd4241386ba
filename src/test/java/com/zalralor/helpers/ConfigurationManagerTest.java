/*
 * Checks `ConfigurationManager` in three areas. The first test reads the configuration while the
 * backend is up, then with the backend stopped, then again after the saved files/dynamic_config
 * copy is deleted. `withTabs` writes a changed copy of the stub plist into a temporary root and
 * serves it from a backend started there, to check how the two tab background colours are
 * corrected. The last test checks the URL builders against their expected strings.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.zalralor.app_1261.TestApp;
import com.zalralor.backend.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Where the configuration comes from (the backend, else the copy on disk, else the static asset),
 * the tab colours it corrects, and the URL rules its comments give.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationManagerTest {
    /**
     * Gives each test a fresh directory that is removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void backendThenDiskCopyThenStaticAsset() throws Exception {
        BackendServer backend = TestApp.backend(null);
        // With the backend set up this way, the configuration it returns reports tier 2. The asset
        // asserted below reports tier 1, so each step shows which source was read.
        backend.serveAs("1261", "1262");
        try {
            assertEquals(2, TestApp.config().getTier());
            // The backend's answer must have been saved as a non-empty file, because the offline
            // step below reads it.
            assertTrue(new File(TestApp.app().getFilesDir(), "dynamic_config").length() > 0);
        } finally {
            backend.stop();
        }
        // Offline: the copy the backend answer left on disk.
        assertEquals("The Example Band Pro", TestApp.config().getAppName());
        // Offline with no copy: the static asset.
        new File(TestApp.app().getFilesDir(), "dynamic_config").delete();
        // The backend is stopped and the saved copy deleted, so only the static asset is left to
        // read.
        ConfigurationManager fromAsset = TestApp.config();
        assertEquals(1, fromAsset.getTier());
        assertEquals("1261", fromAsset.getBandId());
    }

    /** The config of a backend whose theme gives these two tab backgrounds. */
    private ConfigurationManager withTabs(String active, String inactive) throws Exception {
        // The `replace` calls match exact key/string text in the stub. If the stub's text differs,
        // nothing is replaced and the stub's own colours are served. The config is read while the
        // backend runs, and the `finally` block stops it after the value is taken.
        File root = folder.newFolder();
        File apps = new File(root, "apps");
        apps.mkdirs();
        String config = new String(Files.readAllBytes(new File("stubs/backend/apps/1261.plist").toPath()), StandardCharsets.UTF_8)
                .replace("<key>kTabBackgroundColor</key><string>#FF3A5068</string>", "<key>kTabBackgroundColor</key><string>" + active + "</string>")
                .replace("<key>kLightBackgroundColor</key><string>#FF8090A0</string>", "<key>kLightBackgroundColor</key><string>" + inactive + "</string>");
        Files.write(new File(apps, "1261.plist").toPath(), config.getBytes(StandardCharsets.UTF_8));
        BackendServer backend = TestApp.backend(root);
        try {
            return TestApp.config();
        } finally {
            backend.stop();
        }
    }

    @Test
    public void tabColoursAreMadeOpaqueAndTheActiveTabTheBrighter() throws Exception {
        // Both colours have alpha 0x80 and come back with alpha FF and the same RGB. The tab text
        // colour matches the navigation tab text colour.
        ConfigurationManager translucent = withTabs("#80336699", "#80101010");
        assertEquals(Color.parseColor("#FF336699"), translucent.getTabBackground());
        assertEquals(Color.parseColor("#FF101010"), translucent.getTabBackgroundIntactive());
        assertEquals(translucent.getNavigationTabTextColor(), translucent.getTabTextColor());

        // Two equal bright colours: the active one is kept and the inactive one is darkened to
        // #FFC8C0C8.
        ConfigurationManager sameBright = withTabs("#FFFFE0FF", "#FFFFE0FF");
        assertEquals(Color.parseColor("#FFFFE0FF"), sameBright.getTabBackground());
        assertEquals(Color.parseColor("#FFC8C0C8"), sameBright.getTabBackgroundIntactive());

        // Two equal dark colours: the inactive one is kept and the active one is brightened to
        // #FF223222.
        ConfigurationManager sameDark = withTabs("#FF100010", "#FF100010");
        assertEquals(Color.parseColor("#FF223222"), sameDark.getTabBackground());
        assertEquals(Color.parseColor("#FF100010"), sameDark.getTabBackgroundIntactive());

        // The active colour is darker than the inactive one, so the two are swapped and the active
        // tab gets the brighter colour.
        ConfigurationManager swapped = withTabs("#FF202020", "#FFE0E0E0");
        assertEquals(Color.parseColor("#FFE0E0E0"), swapped.getTabBackground());
        assertEquals(Color.parseColor("#FF202020"), swapped.getTabBackgroundIntactive());
    }

    /**
     * The negative codes pick named segments: -1 location, -2 photoslocation, -3 photos, -4
     * recentlocation. A non-negative code is appended as a number. The section is lower-cased, so
     * "News" and "news" give the same path.
     */
    @Test
    public void urlRulesOfTheComments() {
        ConfigurationManager c = TestApp.config();
        String dev = c.getDeviceId();
        String base = "http://127.0.0.1:8765";
        assertEquals(base + "/comments/1261/news/g/0/location/" + dev, c.getCommentsUrl("News", "g", "0", -1));
        assertEquals(base + "/comments/1261/news/g/0/photoslocation/" + dev, c.getCommentsUrl("news", "g", "0", -2));
        assertEquals(base + "/comments/1261/news/g/0/photos/" + dev, c.getCommentsUrl("news", "g", "0", -3));
        assertEquals(base + "/comments/1261/news/g/0/recentlocation/" + dev, c.getCommentsUrl("news", "g", "0", -4));
        assertEquals(base + "/comments/1261/news/g/0/3/" + dev, c.getCommentsUrl("news", "g", "0", 3));

        // Both coordinates and the last value "7" are appended. A null first coordinate drops both
        // coordinates. A last value of "0" adds no trailing segment, which is why only "/1/2" has
        // to be removed.
        assertEquals(base + "/locations/1261/" + dev + "/1/2/7", c.getLocationsUrl("1", "2", "7"));
        assertEquals(base + "/locations/1261/" + dev + "/7", c.getLocationsUrl(null, "2", "7"));
        assertEquals(base + "/locations/1261/" + dev, c.getLocationsUrl("1", "2", "0").replace("/1/2", ""));

        // An empty second argument adds no segment, "nolock" is placed before the id, and a null
        // id becomes "0".
        assertEquals(base + "/music/1261/" + dev + "/0", c.getMusicUrl("0", ""));
        assertEquals(base + "/music/1261/" + dev + "/nolock/4", c.getMusicUrl("4", "nolock"));
        assertEquals(base + "/music/1261/" + dev + "/0", c.getMusicUrl(null));

        // An empty section becomes "all". The query is percent-encoded, so the space becomes %20
        // and the slash %2F.
        assertEquals(base + "/search/1261/all/a%20b%2Fc", c.getSearchUrl("a b/c", ""));
        assertEquals(base + "/search/1261/news/x", c.getSearchUrl("x", "news"));

        assertEquals(c.getPhotosUrl("4"), c.getCategorizedSectionUrl("PhotosViewController", "4"));
    }
}
