package com.zalralor.app_1261;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;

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
        assertTrue(!TestApp.get(confMan.getFavoritesUrl("index", null)).contains("Summer tour dates"));
        host.tap("Favorite");
        assertTrue(TestApp.get(confMan.getFavoritesUrl("index", null)).contains("Summer tour dates"));
        String detail = confMan.getNewsDetailUrl("n2");
        // A like adds to the seed's count, once per device.
        assertTrue(TestApp.get(detail).contains("<key>likes</key><string>5</string>"));
        host.tap("Like");
        host.tap("Like");
        assertTrue(TestApp.get(detail).contains("<key>likes</key><string>6</string>"));
    }

    @Test
    public void mailingListRejectsMissingNameAndBadAddressThenStoresSignUp() throws Exception {
        MailingList form = (MailingList) TestApp.open(host, MailingList.class, "title", "Mailing List");
        host.tap("Submit");
        assertEquals(form.getString(R.string.error_name_required), ShadowToast.getTextOfLatestToast());
        host.tap("name=Ana");
        host.tap("email=ana@example");
        host.tap("Submit");
        assertEquals(form.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
        host.tap("email=ana@example.com");
        form.findViewById(R.id.birthday).performClick();
        ((DatePickerDialog) Host.dialog()).updateDate(1990, 4, 1);
        host.tap("OK");
        ((android.widget.CheckBox) form.findViewById(R.id.custom_agree)).setChecked(true);
        host.tap("Submit");
        assertEquals(form.getString(R.string.feedback_submitted), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.posts(TestApp.app().getString(R.string.app_id)).toString().contains("ana@example.com"));
    }

    @Test
    public void commentSignedOutAsksSignInThenPostsAndIsListed() throws Exception {
        host.tap("News");
        host.tap("Summer tour dates");
        host.tap("Comment");
        host.tap("Facebook");
        assertEquals(FacebookLogin.class, host.top().getClass());
        host.tap("username=ana");
        host.tap("password=secret");
        host.tap("Sign in");
        assertEquals(NewsPreview.class, host.top().getClass());
        assertTrue(new com.zalralor.helpers.PreferenceManager().isLoggedIn());

        host.tap("post_comment_text=Great news!");
        host.tap("Post");
        // The share offered after the post goes out as the Facebook user who signed in.
        host.tap("Facebook");
        String posts = backend.posts(TestApp.app().getString(R.string.app_id)).toString();
        assertTrue(posts, posts.contains("post_type=facebook") && posts.contains("fbuid=ana"));
        // The count on the item follows the post (comments of news are kept under the item's type).
        java.util.List<String> shown = new java.util.ArrayList<String>();
        Host.texts(host.top().getWindow().getDecorView(), shown);
        assertEquals("1", shown.get(shown.indexOf("Comments") + 1));
        host.tap("Comments");
        java.util.List<String> texts = new java.util.ArrayList<String>();
        Host.texts(host.top().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Great news!"));
    }

    @Test
    public void sharingToASignedInServicePostsToTheBackend() throws Exception {
        new com.zalralor.helpers.PreferenceManager().setBooleanPreference("isLoggedInFacebook", true);
        host.tap("News");
        host.tap("Summer tour dates");
        host.tap("Share");
        host.tap("Facebook");
        String posts = backend.posts(TestApp.app().getString(R.string.app_id)).toString();
        assertTrue(posts, posts.contains("post_type=facebook") && posts.contains("Summer tour dates"));
    }

    @Test
    public void flaggingAFanWallPostMarksIt() throws Exception {
        host.tap("More");
        host.tap("Fan Wall");
        host.tap("See you in Lisbon!");
        host.tap("Info");
        assertEquals(TestApp.app().getString(R.string.flagged), ShadowToast.getTextOfLatestToast());
        ConfigurationManager confMan = ConfigurationManager.getConfig(TestApp.app());
        assertTrue(TestApp.get(confMan.getCommentsUrl("fanwall", "1261", "0", 1)).contains("<key>flagged</key><string>1</string>"));
    }
}
