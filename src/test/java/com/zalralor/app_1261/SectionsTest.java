/*
 * Drives each section of the app under the Robolectric runner on a 480x800 dp screen, with a fresh
 * backend and home screen before every test and the backend stopped after it. Each test moves only
 * through Host calls such as tap, back and tapMenu, then checks the class of host.top(), the texts
 * read from its window, intents kept in host.external, toasts, or what the backend holds through
 * backend.posts and TestApp.get. The helpers seen, shows and opens read host.top() at the moment
 * they are called, so each one sees only what the last tap left on top. Some tests stop the
 * backend or start another one on edited stubs while the app runs.
 */
package com.zalralor.app_1261;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalralor.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Each section opened from the home screen as a person would, showing the backend's content and opening a row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class SectionsTest {
    /**
     * Reassigned by the refresh test, so stop() always ends the instance that was started last.
     */
    private BackendServer backend;
    private Host host;

    @Before
    public void start() throws Exception {
        // Null here; the refresh test instead passes a directory of copied and edited stubs to
        // TestApp.backend.
        backend = TestApp.backend(null);
        host = TestApp.home();
    }

    @After
    public void stop() {
        // Stops whichever backend the field holds now, including one a test started in place of
        // the first.
        backend.stop();
    }

    private List<String> seen() {
        List<String> texts = new ArrayList<String>();
        // Texts come from the decor view of the activity on top now, so a list taken before a tap
        // goes stale after it.
        Host.texts(host.top().getWindow().getDecorView(), texts);
        return texts;
    }

    private void shows(String... texts) {
        for (String text : texts) {
            // seen() is called again for each text and for the message, so every check reads the
            // current screen and a failure prints all it found.
            assertTrue(text + " not in " + seen(), seen().contains(text));
        }
    }

    private void opens(String label, Class<?> screen) throws Exception {
        host.tap(label);
        // Requires the exact class on top: a subclass, or a screen that is still opening, fails
        // the check.
        assertEquals(screen, host.top().getClass());
    }

    @Test
    public void fanWallListsPostsAndOpensReplies() throws Exception {
        host.tap("More");
        opens("Fan Wall", FanWall.class);
        shows("See you in Lisbon!");
        opens("See you in Lisbon!", CommentsReplies.class);
        // The tests set the signed-in preference directly in place of going through the sign-in
        // screens, before the comment is written.
        new com.zalralor.helpers.PreferenceManager().setBooleanPreference("isLoggedInFacebook", true);
        host.tap("Comment");
        host.tap("post_comment_text=Count me in!");
        host.tap("Post");
        shows("Count me in!");
        // Recent activity lists the post among the fans' rows, newest first, and opens its thread.
        host.tap("back");
        host.tap("back");
        host.tap("back");
        host.tap("Recent activity");
        host.tap("Fan");
        // The comment must sit three texts after the "Fan" label: if "Fan" is at index 4, index 7
        // must read "Count me in!", placing the new post first after that row's other texts.
        assertEquals("Count me in!", seen().get(seen().indexOf("Fan") + 3));
        opens("Count me in!", CommentsReplies.class);
        shows("See you in Lisbon!");
    }

    @Test
    public void musicListsTracksAndOpensPreview() throws Exception {
        opens("Music", Music.class);
        // Locked tracks are listed with the others, marked Locked.
        shows("Open Road", "Night Bus", "Secret Song", "Locked");
        opens("Secret Song", ContentUnlock.class);
        host.tap("back");
        assertEquals(Music.class, host.top().getClass());
        // Leaving the unlock screen without unlocking keeps the track marked Locked.
        shows("Locked");
        opens("Night Bus", MusicPreview.class);
        host.tap("back");
        host.tap("Buy");
        // The Buy link is the last intent recorded in host.external.
        assertEquals("http://www.example.org/buy/m1", host.external.get(host.external.size() - 1).getDataString());
        opens("Secret Song", ContentUnlock.class);
        host.tap("email=not an address");
        host.tap("Unlock with email");
        // An invalid address keeps the unlock screen on top; only the valid one below goes on and
        // is posted to the backend.
        assertEquals(ContentUnlock.class, host.top().getClass());
        host.tap("email=fan@example.org");
        host.tap("Unlock with email");
        assertTrue(backend.posts(TestApp.app().getString(R.string.app_id)).toString().contains("fan@example.org"));
        new com.zalralor.helpers.PreferenceManager().setBooleanPreference("isLoggedInFacebook", true);
        opens("Hidden Verse", ContentUnlock.class);
        host.tap("Unlock with share");
        host.tap("Facebook");
        // After the share unlock of Hidden Verse the app is back on Music, where no track shows
        // Locked and two show Unlocked: Secret Song by email and Hidden Verse by share.
        assertEquals(Music.class, host.top().getClass());
        assertTrue(!seen().contains("Locked"));
        assertEquals(2, java.util.Collections.frequency(seen(), "Unlocked"));
        // Once unlocked, Secret Song opens the preview and not the unlock screen.
        opens("Secret Song", MusicPreview.class);
        host.tap("back");
        host.tap("Second Wind");
        // Choosing Second Wind changes the track list: Night Bus leaves it, and after Play,
        // Harbour Lights shows twice and Open Road is gone.
        assertTrue(!seen().contains("Night Bus"));
        host.tap("Play");
        shows("Secret Song");
        assertEquals(2, java.util.Collections.frequency(seen(), "Harbour Lights"));
        assertTrue(!seen().contains("Open Road"));
    }

    @Test
    public void newsListsItemsAndOpensDetail() throws Exception {
        opens("News", News.class);
        shows("New single out now", "Summer tour dates");
        opens("Summer tour dates", NewsPreview.class);
        host.tap("back");
        host.tap("Twitter");
        shows("Soundcheck done, see you tonight!");
        host.tap("Soundcheck done, see you tonight!");
        assertEquals(TwitterPreview.class, host.top().getClass());
    }

    private android.widget.ListView newsList() {
        // Looks the official tab's activity up by key in News.GROUP, so the list is found even
        // while another tab is in front.
        return (android.widget.ListView) News.GROUP.get("official").findViewById(android.R.id.list);
    }

    private int newsRows() {
        android.widget.ListView list = newsList();
        // Counts data rows only; for example 12 items with one header and one footer give
        // getCount() 14 and 12 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void newsRefreshReloadsAndMoreLoadsTheNextPage() throws Exception {
        opens("News", News.class);
        // Row count from the stubs as first served, compared after both pages have loaded.
        int before = newsRows();
        // The backend now holds 50 more official items than it did: two pages.
        backend.stop();
        // Files.walk lists each directory before its contents, so every folder is copied, as an
        // empty directory, before the files inside it.
        java.nio.file.Path root = java.nio.file.Files.createTempDirectory("backend");
        java.nio.file.Path stubs = java.nio.file.Paths.get("stubs/backend");
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(stubs)) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Files.copy(f, root.resolve(stubs.relativize(f).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        java.nio.file.Path news = root.resolve("content/news.plist");
        StringBuilder more = new StringBuilder("<key>items</key><array>\n");
        // Fifty official items with guids p0 to p49 and one shared pub_date, inserted right after
        // the start of the items array so they come before the existing ones.
        for (int i = 0; i < 50; i++) {
            more.append("<dict><key>guid</key><string>p").append(i).append("</string><key>type</key><string>official</string>")
                    .append("<key>title</key><string>Older post ").append(i).append("</string><key>pub_date</key><string>2025-01-01 10:00:00</string></dict>\n");
        }
        java.nio.file.Files.write(news, new String(java.nio.file.Files.readAllBytes(news), "UTF-8")
                .replace("<key>items</key><array>\n", more).getBytes("UTF-8"));
        // The new backend serves the edited copy.
        backend = TestApp.backend(root.toFile());
        host.tap("Refresh");
        // Refresh reloads the first page only: 50 rows, though the file now holds before + 50
        // items.
        assertEquals(50, newsRows());
        // Selecting the last entry scrolls the list to its end before More is tapped.
        newsList().setSelection(newsList().getCount() - 1);
        host.settle();
        // A More that fails leaves its page to ask for again.
        backend.stop();
        // With the backend stopped this More fails; the second More, after the restart, asks for
        // the same page again.
        host.tap("More");
        backend = TestApp.backend(root.toFile());
        host.tap("More");
        // With 10 rows at first, the count goes 50 after Refresh and 60 after the second More: one
        // failed request adds nothing and is not counted as a page.
        assertEquals(before + 50, newsRows());
        // Leaving the tab and coming back shows the same rows.
        host.tap("Twitter");
        host.tap("Official");
        // The tab's rows survive a switch to Twitter and back.
        assertEquals(before + 50, newsRows());
    }

    /** A tap on the photo brings its hidden controls back. */
    private void photoControls(android.widget.Gallery gallery) throws Exception {
        // Skipped while the action bar shows, so calling this with the controls already visible
        // leaves them as they are.
        if (!host.top().getActionBar().isShowing()) {
            gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
            host.settle();
        }
    }

    @Test
    public void photosOpenTheGalleryWhereCommentFavoriteSlideshowAndLocksWork() throws Exception {
        opens("Photos", Photos.class);
        android.widget.GridView grid = (android.widget.GridView) Host.find(host.top().getWindow().getDecorView(), android.widget.GridView.class);
        // Taps the second cell, position 1, and the gallery must open on that same position.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        host.settle();
        assertEquals(PhotosGallery.class, host.top().getClass());
        android.widget.Gallery gallery = (android.widget.Gallery) host.top().findViewById(R.id.gallery);
        assertEquals(1, gallery.getSelectedItemPosition());
        new com.zalralor.helpers.PreferenceManager().setBooleanPreference("isLoggedInFacebook", true);
        photoControls(gallery);
        host.tap("Favorite");
        String index = com.zalralor.helpers.ConfigurationManager.getConfig(TestApp.app()).getFavoritesUrl("index", null);
        // The favorites index on the backend now holds ph2, the photo at position 1.
        assertTrue(TestApp.get(index).contains("ph2"));
        opens("Comment", Comments.class);
        host.tap("Comment");
        host.tap("post_comment_text=Great shot");
        host.tap("Post");
        shows("Great shot");
        host.tap("back");
        photoControls(gallery);
        host.tap("Play");
        // Paused and played again before the next step: still one step each four seconds.
        host.tapMenu("Play");
        host.tapMenu("Play");
        // Four seconds of main-looper time must move the gallery exactly one step, from position 1
        // to 2; a restarted timer added on top would step twice.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(2, gallery.getSelectedItemPosition());
        gallery.performItemClick(gallery.getSelectedView(), 2, 0);
        host.settle();
        // The photo at position 2 leads to the unlock screen.
        assertEquals(ContentUnlock.class, host.top().getClass());
    }

    @Test
    public void photocardTakenIsCompositedSavedAndPosted() throws Exception {
        host.tap("More");
        opens("PhotoCards", PhotocardsGallery.class);
        android.widget.GridView grid = (android.widget.GridView) Host.find(host.top().getWindow().getDecorView(), android.widget.GridView.class);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        host.settle();
        assertEquals(Photocards.class, host.top().getClass());
        host.tap("Take photo");
        host.tap("Save");
        // The saved toast carries the band name put into the string resource's format.
        assertEquals(String.format(TestApp.app().getString(R.string.image_saved_on_sd), "The Example Band"),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.tap("Post");
        // The 640x480 picture, taken at a quarter and turned upright under the frame.
        java.io.File saved = new java.io.File((String) org.robolectric.util.ReflectionHelpers.getField(host.top(), "savedImageFilePath"));
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        // Reads the image's size without decoding its pixels.
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(saved.getPath(), size);
        // 640x480 taken at a quarter is 160x120; turned upright it is 120 wide and 160 high.
        assertEquals("120x160", size.outWidth + "x" + size.outHeight);
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved.toPath());
        // A JPEG file starts with the bytes 0xFF 0xD8.
        assertTrue((jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8);
        String posted = TestApp.get(com.zalralor.helpers.ConfigurationManager.getConfig(TestApp.app()).getShowPhotosUrl("0"));
        // The backend's photo list records a size equal to the saved file's length in bytes.
        assertTrue(posted, posted.contains("<key>size</key><string>" + saved.length() + "</string>"));
    }

    @Test
    public void videosListAndOpenPreview() throws Exception {
        opens("Videos", Videos.class);
        shows("Live in Lisbon");
        // The fullscreen preview style of the config switches the list to the enhanced rows.
        Object list = ((com.zalralor.framework.AbstractFragmentTabActivity) host.top()).getCurrentActivity();
        // The list activity inside the tab must use the enhanced adapter, read from its
        // listAdapter field.
        assertEquals(VideosListAdapterEnhanced.class, org.robolectric.util.ReflectionHelpers.getField(list, "listAdapter").getClass());
        // Studio Secrets is locked and opens the unlock screen.
        opens("Studio Secrets", ContentUnlock.class);
        host.tap("back");
        opens("Live in Lisbon", VideosPreview.class);
        host.tap("Play");
        android.content.Intent play = host.external.get(host.external.size() - 1);
        assertEquals(android.content.Intent.ACTION_VIEW + " video/*", play.getAction() + " " + play.getType());
        assertTrue(play.getDataString(), play.getDataString().endsWith("/images/video2.mp4"));
        String detail = com.zalralor.helpers.ConfigurationManager.getConfig(TestApp.app()).getVideosDetailUrl("v2");
        // Opening the video counts a play on the backend, which reads 301 afterwards.
        assertTrue(TestApp.get(detail).contains("<key>plays</key><string>301</string>"));
        // Opens Playlist directly with a title extra, not through a tab.
        TestApp.open(host, Playlist.class, "title", "Playlists");
        shows("Official videos", "Behind the scenes");
        opens("Official videos", Videos.class);
        shows("Open Road (video)");
    }

    @Test
    public void showsListAndOpenDetail() throws Exception {
        host.tap("More");
        opens("Shows", Tour.class);
        shows("Coliseu");
        opens("Coliseu", TourPreview.class);
        // Signed in (as the sign-in screens leave it), "I'm going" is posted and the backend counts the user.
        new com.zalralor.helpers.PreferenceManager().setBooleanPreference("isLoggedInFacebook", true);
        // The button sits in the activity nested inside the tab host on top, not in host.top()
        // itself.
        android.app.Activity going = ((com.zalralor.framework.AbstractFragmentTabActivity) host.top()).getCurrentActivity();
        android.widget.Button button = (android.widget.Button) going.findViewById(R.id.tour_button);
        button.performClick();
        host.settle();
        // The button is disabled once the request is sent.
        assertTrue(!button.isEnabled());
        java.util.List<String> offer = new java.util.ArrayList<String>();
        // The calendar offer is read from the dialog's window, which seen() does not cover.
        Host.texts(Host.dialog().getWindow().getDecorView(), offer);
        assertTrue(offer.toString(), offer.contains("Add this show to your calendar?"));
        host.tap("Yes");
        // Yes hands a calendar event to another app.
        assertEquals("vnd.android.cursor.item/event", host.external.get(host.external.size() - 1).getType());
        host.tap("Show Photos");
        // The count label opens the show's photos; one more upload below raises it to 3.
        opens("2 photos added", Photos.class);
        host.tap("back");
        host.tap("Add a photo");
        host.tap("Choose photo");
        host.tap("pick");
        // Picking a photo opens the upload preview for it.
        assertEquals(TourPhotoPreviewUpload.class, host.top().getClass());
        host.tap("post_comment_text=From the balcony");
        host.tap("Post");
        // Posting returns to the show's page.
        assertEquals(TourPreview.class, host.top().getClass());
        shows("3 photos added");
        TestApp.open(host, Sessions.class, "title", "Sessions");
        // Each session under its day, in date order.
        List<String> sessions = seen();
        // With texts in the order 2024-04-02, Olympia, 2030-06-20, Coliseu, each index is below
        // the next, so both days and their sessions are in date order.
        assertTrue(sessions.toString(), sessions.indexOf("2024-04-02") < sessions.indexOf("Olympia")
                && sessions.indexOf("Olympia") < sessions.indexOf("2030-06-20") && sessions.indexOf("2030-06-20") < sessions.indexOf("Coliseu"));
        opens("Coliseu", TourPreview.class);
    }

    @Test
    public void speakersAndRosterOpenTheirPages() throws Exception {
        host.tap("More");
        host.tap("Speakers");
        shows("Dana Rivers", "Keynotes", "Workshops");
        host.tap("Workshops");
        shows("Lee Park");
        // Taps the selected cover; the coverflow is read from the activity on top.
        com.zalralor.coverflow.CoverFlow cover = (com.zalralor.coverflow.CoverFlow) host.top().findViewById(R.id.coverflow);
        cover.performItemClick(cover.getSelectedView(), cover.getSelectedItemPosition(), cover.getSelectedItemId());
        host.settle();
        assertEquals(ItemsPreview.class, host.top().getClass());
        shows("Lee Park");
        host.tap("back");
        // A long press: the finger is down on the selected cover.
        cover.setPressed(true);
        cover.showContextMenu();
        host.settle();
        // The long press opens the image preview.
        assertEquals(ImagePreview.class, host.top().getClass());
        host.tap("back");
        opens("List", ItemsList.class);
        shows("Dana Rivers", "Lee Park");
        host.tap("back");
        host.tap("back");
        host.tap("Roster");
        shows("Alex Stone");
        // Looked up again, since the Roster screen has its own coverflow.
        cover = (com.zalralor.coverflow.CoverFlow) host.top().findViewById(R.id.coverflow);
        cover.performItemClick(cover.getSelectedView(), cover.getSelectedItemPosition(), cover.getSelectedItemId());
        host.settle();
        assertEquals(WebContainer.class, host.top().getClass());
        android.webkit.WebView page = (android.webkit.WebView) Host.find(host.top().getWindow().getDecorView(), android.webkit.WebView.class);
        // The web page shows the selected roster entry's profile address from the configuration.
        assertEquals(com.zalralor.helpers.ConfigurationManager.getConfig(TestApp.app()).getAthleteProfileUrl("r1"), page.getUrl());
    }

    @Test
    public void locationsListPlacesAndOpenDetail() throws Exception {
        host.tap("More");
        opens("Locations", Locations.class);
        // The map tab places each place where it lies; Coliseu is the south-westmost, in the lower left.
        android.view.View map = Host.find(host.top().getWindow().getDecorView(), Class.forName("com.zalralor.app_1261.LocationsMap$MapView"));
        // On a 480x800 map this is x 57.6, y 704: 12% from the left and 88% from the top.
        float x = map.getWidth() * 0.12f, y = map.getHeight() * 0.88f;
        // A lone ACTION_UP with down and event times 0 and no meta state, which the map handles as
        // a tap.
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
        assertEquals(LocationsPreview.class, host.top().getClass());
        shows("Coliseu");
        host.tap("back");
        host.tap("List");
        shows("Coliseu", "Band Store");
        host.tap("Info");
        // The filter text has spaces on both sides; only Band Store passes it.
        host.tap("location_text= store ");
        host.tap("OK");
        host.tap("List");
        shows("Band Store");
        assertTrue(!seen().contains("Coliseu"));
        opens("Band Store", LocationsPreview.class);
        android.widget.ListView info = (android.widget.ListView) Host.find(host.top().getWindow().getDecorView(), android.widget.ListView.class);
        // The address text, with its line breaks and spaces, must match the row exactly.
        host.tap("Calle Mayor 5\nMadrid, Madrid, 28013  \nES");
        host.tap("+34910000000");
        info.setSelection(info.getCount() - 1);
        host.settle();
        // The link is in the last rows, which the selection above scrolls into view.
        host.tap("http://www.example.org/store");
        List<String> opened = new ArrayList<String>();
        for (android.content.Intent intent : host.external) {
            opened.add(intent.getDataString());
        }
        // Every intent recorded so far, in order: the map search for the address at its
        // coordinates, the phone number and the web link.
        assertEquals("[http://maps.google.com/maps?q=Calle+Mayor+5+Madrid,+Madrid,+28013+++ES@40.416,-3.703, tel:+34910000000, http://www.example.org/store]", opened.toString());
        shows("Daily 9-21");
        // Back to the top of the list, where Check in is.
        info.setSelection(0);
        host.settle();
        host.tap("Check in");
        opens("Foursquare", FoursquareLogin.class);
        host.tap("username=ana");
        host.tap("password=secret");
        // Signing in opens the list of nearby venues.
        opens("Sign in", Venues.class);
        opens("Praca do Comercio\nBaixa", VenuePreview.class);
        host.tap("Check in");
        String posts = backend.posts(TestApp.app().getString(R.string.app_id)).toString();
        // The check-in is posted to the backend with kind=checkin and service_type=foursquare.
        assertTrue(posts, posts.contains("kind=checkin") && posts.contains("service_type=foursquare"));
    }

    @Test
    public void menusOpenSectionsAndItems() throws Exception {
        host.tap("More");
        host.tap("Menus");
        opens("Food", MenusSection.class);
        opens("Tour Burger", MenusItemPreview.class);
        shows("Tour Burger");
    }

    @Test
    public void recentActivityAndTopUsersList() throws Exception {
        opens("Recent activity", RecentActivity.class);
        shows("The Example Band");
        opens("Listen to Open Road", NewsPreview.class);
        shows("New single out now");
        host.tap("back");
        host.tap("back");
        TestApp.open(host, TopUsers.class, "title", "Top Users");
        shows("Ben", "Ana", "Cleo");
        host.tap("This week");
        // This week drops Cleo, and Today below drops Ben as well.
        shows("Ana", "Ben");
        assertTrue(!seen().contains("Cleo"));
        host.tap("Today");
        shows("Ana");
        assertTrue(!seen().contains("Ben"));
    }

    @Test
    public void searchListsMatchesBySectionAndOpensOne() throws Exception {
        host.tap("Search");
        // The search text is entered on the search screen and leads to the results.
        host.tap("search=Lisbon");
        assertEquals(SearchResults.class, host.top().getClass());
        // Matches come from more than one section, video and news alike.
        shows("Live in Lisbon", "Backstage in Lisbon");
        host.tap("Live in Lisbon");
        assertEquals(VideosPreview.class, host.top().getClass());
    }

    @Test
    public void favoritesListAndDeleteShrinksTheBackendList() throws Exception {
        host.tap("News");
        host.tap("Summer tour dates");
        host.tap("Favorite");
        // Opens Favorites directly with a title extra and keeps it to call its menu handler.
        Favorites favorites = (Favorites) TestApp.open(host, Favorites.class, "title", "Favorites");
        shows("Summer tour dates");
        final android.widget.ListView list = favorites.getListView();
        // Calls the handler with item id 12 and menu info for the first row, in place of a long
        // press and a menu choice.
        favorites.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(12) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(list.getChildAt(0), 0, 0);
            }
        });
        // Lets the delete and the reload finish before the list is read.
        host.settle();
        assertTrue(seen().toString(), !seen().contains("Summer tour dates"));
        String index = com.zalralor.helpers.ConfigurationManager.getConfig(TestApp.app()).getFavoritesUrl("index", null);
        // The delete reaches the backend, whose favorites index no longer has the item.
        assertTrue(!TestApp.get(index).contains("Summer tour dates"));
    }

    @Test
    public void qrScanOpensLinkedContentAndAnUnknownCodeSaysSo() throws Exception {
        android.app.Activity qr = TestApp.open(host, QRLaunch.class, "title", "QR Scanner");
        // The first code is not a link and the second names a screen; each is scanned in turn.
        for (String code : new String[] {"not a link", "moro://NewsViewController"}) {
            host.tap(qr.getString(R.string.qr_scan_button));
            host.tap("scan:" + code);
        }
        // After both scans the latest toast is still the dead-link one from the first code.
        assertEquals(qr.getString(R.string.link_dead), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The second code opens News.
        assertEquals(News.class, host.top().getClass());
    }

    @Test
    public void featuresOpenTheirSectionsAndTheStoreItsLink() throws Exception {
        host.tap("More");
        host.tap("Features");
        opens("Listen now", Music.class);
        host.tap("back");
        host.tap("back");
        host.tap("Store");
        // Store hands its link to another app.
        assertEquals("http://www.example.org/store", host.external.get(host.external.size() - 1).getDataString());
    }

    @Test
    public void accountsPreferencesProfilesAndFriends() throws Exception {
        com.zalralor.helpers.ConfigurationManager confMan = com.zalralor.helpers.ConfigurationManager.getConfig(TestApp.app());
        opens("Preferences", UserSettings.class);
        host.tap("name=Road Fan");
        // The name saved here shows on the Accounts screen.
        host.tap("Save");
        host.tap("back");
        opens("Accounts", UserAccount.class);
        shows("Road Fan");
        // A fan's avatar on the fan wall opens their profile; adding them is kept on the backend.
        host.tap("back");
        host.tap("More");
        host.tap("Fan Wall");
        // The first avatar found on the fan wall opens that fan's profile.
        Host.find(host.top().getWindow().getDecorView(), com.zalralor.views.ThreadedImageView.class).performClick();
        host.settle();
        assertEquals(UserProfile.class, host.top().getClass());
        shows("Ben");
        host.tap("Add friend");
        // After adding, the button offers to delete the friend.
        shows("Delete friend");
        // The following list for this device's id now holds fan-ben.
        assertTrue(TestApp.get(confMan.getFriendsFollowingListUrl(confMan.getDeviceId())).contains("fan-ben"));
        // Inviting a friend of a signed-in service posts the invite.
        new com.zalralor.helpers.PreferenceManager().setBooleanPreference("isLoggedInFacebook", true);
        TestApp.open(host, UserAccount.class);
        opens("Find friends", FriendsAccountTypes.class);
        opens("Facebook", FriendsInvite.class);
        opens("Facebook", FriendsInviteList.class);
        // Cleo is left out of the invite list.
        assertTrue(!seen().contains("Cleo"));
        host.tap("Ben");
        String posts = backend.posts(TestApp.app().getString(R.string.app_id)).toString();
        // Tapping Ben posts an invite with kind=invite and his friend id.
        assertTrue(posts, posts.contains("kind=invite") && posts.contains("friend_id=fan-ben"));
    }

    @Test
    public void messageSentAppearsInTheThreadAndCanBeDeleted() throws Exception {
        // Opens the thread directly with parentId and userId extras and keeps it to call its
        // handler.
        final MessageReplies thread = (MessageReplies) TestApp.open(host, MessageReplies.class, "parentId", "ms1", "userId", "fan-ana");
        shows("Going to Madrid?");
        opens("Comment", DirectMessaging.class);
        host.tap("post_comment_text=Yes, see you there");
        host.tap("Post");
        // Posting returns to the thread, which then shows both messages.
        assertEquals(MessageReplies.class, host.top().getClass());
        shows("Going to Madrid?", "Yes, see you there");
        // The new message is the last row, counted after it was posted.
        final int last = thread.getListView().getCount() - 1;
        // Item id 0 with menu info for the last position; the row view is not needed and is null.
        thread.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(0) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(null, last, 0);
            }
        });
        host.settle();
        // The deleted message is gone from the thread.
        assertTrue(!seen().contains("Yes, see you there"));
    }
}
