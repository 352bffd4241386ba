/*
 * Checks two parts of the screen framework. The first test opens the News tab screen through a
 * `Host` against a local backend and checks the action bar title. It then builds the options menu
 * of the Twitter child tab and sends the Home item back to that child to see where it leads. The
 * second test has no backend and checks the list row colours that `ThemeManager` takes from the
 * configuration, plus its HSV brightness change on sample colours.
 */
package com.zalralor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.zalralor.app_1261.Host;
import com.zalralor.app_1261.News;
import com.zalralor.app_1261.TestApp;
import com.zalralor.app_1261.home.Home;
import com.zalralor.backend.BackendServer;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screen framework: title and menu routing through a tab parent, and the theme's colour derivations. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /**
     * Keeps the menu's order, so the assertion checks both which items appear and in what order.
     */
    private static List<String> titles(RoboMenu menu) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return titles;
    }

    @Test
    public void tabChildMenuIsBuiltByItsParentAndSelectionHandledByTheChild() throws Exception {
        BackendServer backend = TestApp.backend(null);
        try {
            Host host = TestApp.home();
            // The "title" extra passed to the activity is what the action bar title is expected to
            // show.
            Activity tabs = TestApp.open(host, News.class, "title", "News");
            TextView title = (TextView) tabs.findViewById(com.actionbarsherlock.R.id.abs__action_bar_title);
            assertEquals("News", title.getText().toString());

            host.tap("Twitter");
            // The child comes from the tab activity after the Twitter tab is tapped, and its
            // parent must be that same tab activity.
            Activity child = ((AbstractFragmentTabActivity) tabs).getCurrentActivity();
            assertSame(tabs, child.getParent());
            // The assertion below expects exactly five titles, so a global item added twice would
            // make it fail.
            RoboMenu menu = new RoboMenu(TestApp.app());
            ((AbstractFragmentActivity) child).onCreateOptionsMenu(new android.support.v4.view.Menu(menu));
            // The child adds its own option; the parent adds the global ones, once.
            assertEquals(Arrays.asList("Refresh", "Home", "Preferences", "Search", "Accounts"), titles(menu));

            ((AbstractFragmentActivity) child).onOptionsItemSelected(
                    new android.support.v4.view.MenuItem(menu.findItem(MenuHelper.MENU_HOME)));
            // Lets the activity started by the Home item come to the top before it is checked.
            host.settle();
            assertEquals(Home.class, host.top().getClass());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void themeDerivesListStripesAndBrightnessFromConfiguredColours() {
        ConfigurationManager confMan = TestApp.config();
        // An even row takes the odd stripe colour.
        GradientDrawable even = ThemeManager.getListBackground(0, ThemeManager.LIST_NO_STROKE);
        // Row 0 takes the odd colour and row 1 the even one.
        assertEquals(confMan.getListColorOdd(), even.getColors()[0]);
        assertEquals(confMan.getListColorEven(), ThemeManager.getListBackground(1, ThemeManager.LIST_NO_STROKE).getColors()[0]);
        // Brightness moves the value channel only and keeps alpha; it saturates at the ends.
        int half = Color.argb(0x80, 0x80, 0x40, 0x00);
        int darker = ThemeManager.getHsvChange(half, -0.2f);
        float[] hsv = new float[3];
        Color.colorToHSV(darker, hsv);
        assertEquals(0x80, Color.alpha(darker));
        assertEquals(0.302f, hsv[2], 0.01f);
        assertEquals(30f, hsv[0], 1f);
        assertEquals(Color.argb(0x80, 0, 0, 0), ThemeManager.getHsvChange(half, -3f));
        assertEquals(Color.BLUE, ThemeManager.getHsvChange(Color.BLUE, 3f));
    }
}
