package com.zalralor.app_1261;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's recipe: aapt's R and resource apk reach Robolectric with the app's manifest. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void appResourcesAndManifestReachRobolectric() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.zalralor.app_1261", app.getPackageName());
        assertEquals("Fan App", app.getString(R.string.app_name));
        // The library's R must give app_name the same id as the app's own R, or the library's code
        // would read a different resource under that name.
        assertEquals(R.string.app_name, com.actionbarsherlock.R.string.app_name);
    }
}
