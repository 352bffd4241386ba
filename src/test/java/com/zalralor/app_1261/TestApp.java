package com.zalralor.app_1261;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zalralor.backend.BackendServer;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * What the tests share: the backend stand-in on the port the app's backend_host names, a fresh app
 * (the app's singletons outlive a Robolectric test, so they are cleared), and the app started up
 * to its home screen with the first-run prompts answered.
 */
public final class TestApp {
    private TestApp() {
    }

    /** What the backend answers to a GET, as the app's own client reads it. */
    public static String get(String url) {
        return com.zalralor.helpers.HttpClient.getInstance(app()).makeHttpGetRequestGetString(url);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static BackendServer backend(File root) throws Exception {
        // A null root gives the backend's default content.
        BackendServer backend = root == null ? new BackendServer() : new BackendServer(root);
        backend.start(Uri.parse(app().getString(R.string.backend_host)).getPort());
        return backend;
    }

    /** Clears what the app keeps in static fields, so each test starts as a new process would. */
    public static void fresh() {
        // These fields are cleared first, and AppContext is set again only afterwards, so it ends
        // up holding the application.
        ReflectionHelpers.setStaticField(ConfigurationManager.class, "confMan", null);
        ReflectionHelpers.setStaticField(com.zalralor.helpers.LockedContentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.zalralor.app_1261.home.AbstractHome.class, "mediaPlayerService", null);
        ReflectionHelpers.setStaticField(com.zalralor.app_1261.home.AbstractHome.class, "mediaPlayerServiceBound", false);
        ReflectionHelpers.setStaticField(com.zalralor.app_1261.home.AbstractHome.class, "adView", null);
        ReflectionHelpers.setStaticField(com.zalralor.helpers.AppContext.class, "currentActivity", null);
        ReflectionHelpers.setStaticField(com.zalralor.helpers.LocationHelper.class, "myLocationManager", null);
        com.zalralor.helpers.AppContext.set(app());
    }

    /** The helpers that captured the configuration when first loaded take the current one. */
    private static void rebind() {
        // After fresh this is a newly built configuration; the helpers below keep their own
        // references and would otherwise hold an earlier one.
        ConfigurationManager confMan = ConfigurationManager.getConfig(app());
        ReflectionHelpers.setStaticField(com.zalralor.helpers.ThemeManager.class, "context", app());
        ReflectionHelpers.setStaticField(com.zalralor.helpers.ThemeManager.class, "confMan", confMan);
        ReflectionHelpers.setStaticField(com.zalralor.helpers.ShareActionHelper.class, "confMan", confMan);
        // MenuHelper keeps these on its instance, not in static fields.
        Object menus = com.zalralor.helpers.MenuHelper.getInstance();
        ReflectionHelpers.setField(menus, "context", app());
        ReflectionHelpers.setField(menus, "confMan", confMan);
    }

    /** The configuration, as the app builds it. */
    public static ConfigurationManager config() {
        // Clears confMan so getConfig builds the configuration anew.
        fresh();
        ConfigurationManager confMan = ConfigurationManager.getConfig(app());
        // Must follow getConfig so the helpers take this instance.
        rebind();
        return confMan;
    }

    /** The app started from its launcher and on its home screen, the first-run prompts already answered. */
    public static Host home() throws Exception {
        config();
        new PreferenceManager().setBooleanPreference("hasAcceptedDisclaimer", true);
        answerPrompts();
        Host host = new Host(null);
        host.launch(new Intent(Intent.ACTION_MAIN).setClassName(app(), Main.class.getName()));
        return host;
    }

    public static void answerPrompts() {
        PreferenceManager prefs = new PreferenceManager();
        // These flags stop first-run prompts from covering the screen under test.
        prefs.setBooleanPreference("userPromptedForBatchDownload", true);
        prefs.setBooleanPreference("declined_push", true);
        prefs.setBooleanPreference("is_already_run", true);
    }

    /** Opens a screen of the app as the app would, from the screen on top. */
    public static android.app.Activity open(Host host, Class<?> screen, Object... extras) throws Exception {
        Intent intent = new Intent(app(), screen);
        // Extras come in key/value pairs; a trailing key without a value is ignored. For example,
        // ("a", 1, "b", "x") gives two extras.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            String key = com.zalralor.constants.IntentExtras.get((String) extras[i]);
            Object value = extras[i + 1];
            // Values must be an Integer, a Serializable, or a String. Any other type fails the
            // String cast.
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof java.io.Serializable && !(value instanceof String)) {
                intent.putExtra(key, (java.io.Serializable) value);
            } else {
                intent.putExtra(key, (String) value);
            }
        }
        // Needs a screen already on top.
        host.top().startActivity(intent);
        // Lets the new screen come up before top is read.
        host.settle();
        return host.top();
    }
}
