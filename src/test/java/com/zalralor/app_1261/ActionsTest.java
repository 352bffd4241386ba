/*
 * Robolectric tests that drive the app through Host.tap calls on a screen sized by the qualifier,
 * against a local BackendServer that is started before each test and stopped after it. Results are
 * checked through the backend: URLs built by ConfigurationManager are fetched, posts recorded
 * under the app id are inspected, or the latest toast text is compared with a string resource.
 * Some tests stop the backend partway through to check how failures are reported.
 */
package com.zalralor.app_1261;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalralor.backend.BackendServer;
import com.zalralor.helpers.ConfigurationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Item actions from a detail screen, and the mailing-list form's validation and sign-up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ActionsTest {
    private BackendServer backend;
    private Host host;

    @Before
    public void start() throws Exception {
        backend = TestApp.backend(null);
        host = TestApp.home();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void favoriteAndLikeFromNewsDetailReachTheBackend() throws Exception {
        host.tap("News");
        host.tap("Summer tour dates");
        ConfigurationManager confMan = ConfigurationManager.getConfig(TestApp.app());
        // Absence before the tap makes the later contains check prove that the tap added the item.
        assertTrue(!TestApp.get(confMan.getFavoritesUrl("index", null)).contains("Summer tour dates"));
        host.tap("Favorite");
        assertTrue(TestApp.get(confMan.getFavoritesUrl("index", null)).contains("Summer tour dates"));
        String detail = confMan.getNewsDetailUrl("n2");
        // A like adds to the seed's count, once per device.
        assertTrue(TestApp.get(detail).contains("<key>likes</key><string>5</string>"));
        host.tap("Like");
        // The second tap must not count: five seeded likes plus this device's one gives 6, not 7.
        host.tap("Like");
        assertTrue(TestApp.get(detail).contains("<key>likes</key><string>6</string>"));
    }

    @Test
    public void mailingListRejectsMissingNameAndBadAddressThenStoresSignUp() throws Exception {
        // Opened directly with a title extra; the cast reference supplies getString for the
        // expected messages.
        MailingList form = (MailingList) TestApp.open(host, MailingList.class, "title", "Mailing List");
        // With every field empty, the name message must be the one shown.
        host.tap("Submit");
        assertEquals(form.getString(R.string.error_name_required), ShadowToast.getTextOfLatestToast());
        host.tap("name=Ana");
        host.tap("email=ana@example");
        // A name is present now, so the address is what fails.
        host.tap("Submit");
        assertEquals(form.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
        host.tap("email=ana@example.com");
        host.tap("birthday");
        host.tap("date=1990-05-01");
        host.tap("OK");
        host.tap("custom_agree");
        host.tap("gender=Female");
        host.tap("radio=Radio One");
        // A sign-up the backend does not take is said so, and the form stays to send again.
        backend.stop();
        host.tap("Submit");
        assertEquals(form.getString(R.string.could_not_post), ShadowToast.getTextOfLatestToast());
        assertEquals(MailingList.class, host.top().getClass());
        // Restarting reassigns the field, so the posts lookup below and the @After stop use the
        // new server.
        backend = TestApp.backend(null);
        host.tap("Submit");
        assertEquals(form.getString(R.string.feedback_submitted), ShadowToast.getTextOfLatestToast());
        String posts = backend.posts(TestApp.app().getString(R.string.app_id)).toString();
        // The date picked as 1990-05-01 must arrive as 5-1-1990: month, day, then year, without
        // zero padding.
        assertTrue(posts, posts.contains("ana@example.com") && posts.contains("5-1-1990") && posts.contains("Female")
                && posts.contains("Radio One"));
    }

    @Test
    public void commentSignedOutAsksSignInThenPostsAndIsListed() throws Exception {
        host.tap("News");
        host.tap("Summer tour dates");
        host.tap("Comment");
        host.tap("Facebook");
        // Signed out, picking Facebook must open its sign-in screen instead of the comment form.
        assertEquals(FacebookLogin.class, host.top().getClass());
        host.tap("username=ana");
        host.tap("password=secret");
        host.tap("Sign in");
        // A successful sign-in returns to the news preview and sets the logged-in preference.
        assertEquals(NewsPreview.class, host.top().getClass());
        assertTrue(new com.zalralor.helpers.PreferenceManager().isLoggedIn());

        host.tap("post_comment_text=Great news!");
        host.tap("Post");
        // The share offered after the post goes out as the Facebook user who signed in.
        host.tap("Facebook");
        String posts = backend.posts(TestApp.app().getString(R.string.app_id)).toString();
        // fbuid must equal the username typed at sign-in.
        assertTrue(posts, posts.contains("post_type=facebook") && posts.contains("fbuid=ana"));
        // The count on the item follows the post (comments of news are kept under the item's type).
        java.util.List<String> shown = new java.util.ArrayList<String>();
        Host.texts(host.top().getWindow().getDecorView(), shown);
        // Relies on the count being the text collected right after the Comments label.
        assertEquals("1", shown.get(shown.indexOf("Comments") + 1));
        host.tap("Comments");
        java.util.List<String> texts = new java.util.ArrayList<String>();
        Host.texts(host.top().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Great news!"));
    }

    @Test
    public void commentWithAPickedPictureUploadsItWithThatCommentOnlyAndAFailedPostSaysSo() throws Exception {
        // Setting the Facebook flag directly skips the sign-in that the previous test walks
        // through.
        new com.zalralor.helpers.PreferenceManager().setBooleanPreference("isLoggedInFacebook", true);
        host.tap("News");
        host.tap("Summer tour dates");
        host.tap("Comment");
        host.tap("Choose photo");
        host.tap("pick");
        host.tap("post_comment_text=With a picture");
        host.tap("Post");
        // The backend keeps the picture the device held and serves it with the comment.
        String thread = TestApp.get(ConfigurationManager.getConfig(TestApp.app()).getCommentsUrl("official", "n2", "0", 1));
        // Captures the first imgpath value in the thread's XML, which is the URL the picture is
        // served from.
        java.util.regex.Matcher picture = java.util.regex.Pattern.compile("<key>imgpath</key><string>([^<]+)<").matcher(thread);
        assertTrue(thread, picture.find());
        java.io.File held = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
        // Compares the device file byte for byte with what the backend serves at that URL.
        org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(held.toPath()),
                new java.net.URL(picture.group(1)).openStream().readAllBytes());
        // The next comment goes without it.
        host.tap("Comment");
        host.tap("post_comment_text=No picture");
        host.tap("Post");
        thread = TestApp.get(ConfigurationManager.getConfig(TestApp.app()).getCommentsUrl("official", "n2", "0", 1));
        picture.reset(thread);
        // reset(thread) rescans the refetched text; only the first comment's imgpath may remain,
        // so one find must succeed and the next must fail.
        assertTrue(thread, thread.contains("No picture") && picture.find() && !picture.find());
        // A comment the backend does not take is not reported as posted.
        backend.stop();
        host.tap("Comment");
        host.tap("post_comment_text=Lost");
        host.tap("Post");
        assertEquals(TestApp.app().getString(R.string.could_not_post), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Scrolls to the last row, lets the UI settle, taps More once, and counts only data rows,
     * leaving out header and footer views.
     */
    private int rowsAfterMore() throws Exception {
        android.widget.ListView list = (android.widget.ListView) Host.find(host.top().getWindow().getDecorView(), android.widget.ListView.class);
        list.setSelection(list.getCount() - 1);
        host.settle();
        host.tap("More");
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void commentsAndRepliesPageThroughAPartialLastPage() throws Exception {
        ConfigurationManager confMan = ConfigurationManager.getConfig(TestApp.app());
        com.zalralor.helpers.HttpClient http = com.zalralor.helpers.HttpClient.getInstance(TestApp.app());
        // Posts 45 comments on the news item and 45 replies on the fan-wall post straight over
        // HTTP, before any screen opens.
        for (int i = 0; i < 45; i++) {
            http.postRequest(confMan.getCommentsPostUrl("official", "n2", "0"),
                    java.util.Collections.<org.apache.http.NameValuePair>singletonList(new org.apache.http.message.BasicNameValuePair("body", "Comment " + i)));
            http.postRequest(confMan.getCommentsPostUrl("fanwall", "1261", "c1"),
                    java.util.Collections.<org.apache.http.NameValuePair>singletonList(new org.apache.http.message.BasicNameValuePair("body", "Reply " + i)));
        }
        host.tap("News");
        host.tap("Summer tour dates");
        host.tap("Comments");
        // All 45 comments must be listed after one More tap.
        assertEquals(45, rowsAfterMore());
        // Backs out of the three screens opened above.
        host.tap("back");
        host.tap("back");
        host.tap("back");
        host.tap("More");
        host.tap("Fan Wall");
        host.tap("See you in Lisbon!");
        // The seed's reply and the 45 posted.
        assertEquals(46, rowsAfterMore());
    }

    @Test
    public void sharingToASignedInServicePostsToTheBackend() throws Exception {
        // Same shortcut as above: the Facebook flag is set so that sharing posts without a
        // sign-in.
        new com.zalralor.helpers.PreferenceManager().setBooleanPreference("isLoggedInFacebook", true);
        host.tap("News");
        host.tap("Summer tour dates");
        host.tap("Share");
        host.tap("Facebook");
        String posts = backend.posts(TestApp.app().getString(R.string.app_id)).toString();
        // The post must carry the facebook type and the item's title.
        assertTrue(posts, posts.contains("post_type=facebook") && posts.contains("Summer tour dates"));
    }

    @Test
    public void flaggingAFanWallPostMarksIt() throws Exception {
        host.tap("More");
        host.tap("Fan Wall");
        host.tap("See you in Lisbon!");
        host.tap("Info");
        // Tapping Info on a fan-wall post must flag it: a toast says so, and the thread below
        // shows it.
        assertEquals(TestApp.app().getString(R.string.flagged), ShadowToast.getTextOfLatestToast());
        ConfigurationManager confMan = ConfigurationManager.getConfig(TestApp.app());
        // Page 1 of the fan wall thread must now carry flagged set to 1.
        assertTrue(TestApp.get(confMan.getCommentsUrl("fanwall", "1261", "0", 1)).contains("<key>flagged</key><string>1</string>"));
    }
}
