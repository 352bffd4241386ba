/*
 * Checks `LocationHelper`. With only the network provider enabled, its last known fix must become
 * the helper's latitude and longitude. After a stop and a restart with every provider disabled,
 * the user must see a toast with the disabled-location message.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zalralor.app_1261.R;
import com.zalralor.app_1261.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Location: the first enabled provider seeds the coordinates; with none the user is told. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void firstEnabledProviderSeedsCoordinatesAndNoneWarns() {
        TestApp.fresh();
        LocationManager lm = (LocationManager) TestApp.app().getSystemService(Context.LOCATION_SERVICE);
        // Disabling GPS and passive leaves network as the only enabled provider, so its fix is the
        // one the coordinates can come from.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(41.15);
        fix.setLongitude(-8.61);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        LocationHelper.startLocationUpdates();
        // The first argument lists the enabled providers in the failure message.
        assertEquals(lm.getProviders(true).toString(), 41.15, LocationHelper.getLat(), 0.0001);
        assertEquals(-8.61, LocationHelper.getLon(), 0.0001);
        // Stopping first lets the second start run from scratch with the providers changed below.
        LocationHelper.stopLocationUpdates();

        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        LocationHelper.startLocationUpdates();
        // Runs the work posted to the main looper so the toast exists before its text is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(TestApp.app().getString(R.string.error_gps_disabled), ShadowToast.getTextOfLatestToast());
    }
}
