package com.zalralor.app_1261;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.widget.EditText;

import com.zalralor.backend.BackendServer;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;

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

    private static String get(String url) {
        return HttpClient.getInstance(TestApp.app()).makeHttpGetRequestGetString(url);
    }

    @Test
    public void favoriteAndLikeFromNewsDetailReachTheBackend() throws Exception {
        host.tap("News");
        host.tap("Summer tour dates");
        ConfigurationManager confMan = ConfigurationManager.getConfig(TestApp.app());
        assertTrue(!get(confMan.getFavoritesUrl("index", null)).contains("Summer tour dates"));
        host.tap("Favorite");
        assertTrue(get(confMan.getFavoritesUrl("index", null)).contains("Summer tour dates"));
        String detail = confMan.getNewsDetailUrl("n2");
        assertTrue(get(detail).contains("<key>likes</key><string>0</string>"));
        host.tap("Like");
        assertTrue(get(detail).contains("<key>likes</key><string>1</string>"));
    }

    @Test
    public void mailingListRejectsMissingNameAndBadAddressThenStoresSignUp() throws Exception {
        MailingList form = (MailingList) TestApp.open(host, MailingList.class, "title", "Mailing List");
        host.tap("Submit");
        assertEquals(form.getString(R.string.error_name_required), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.name)).setText("Ana");
        ((EditText) form.findViewById(R.id.email)).setText("ana@example");
        host.tap("Submit");
        assertEquals(form.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.email)).setText("ana@example.com");
        form.findViewById(R.id.birthday).performClick();
        ((DatePickerDialog) Host.dialog()).updateDate(1990, 4, 1);
        host.tap("OK");
        ((android.widget.CheckBox) form.findViewById(R.id.custom_agree)).setChecked(true);
        host.tap("Submit");
        assertEquals(form.getString(R.string.feedback_submitted), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.posts(TestApp.app().getString(R.string.app_id)).toString().contains("ana@example.com"));
    }
}
