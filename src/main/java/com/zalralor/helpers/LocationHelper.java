package com.zalralor.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.views.MoroToast;

import java.util.List;

/**
 * Helper class that provide location services for the application.
 *
 */
public class LocationHelper {
	
	/**
	 * All state is static and shared; the latest fix from any listener started here updates lat,
	 * lon and recentLocation.
	 */
	public static final String TAG = LocationHelper.class.getName();

	/**
	 * Stay 0 until a first fix arrives, so a reading of 0,0 can also mean no location yet.
	 */
	private static double lon = 0;
	private static double lat = 0;
	private static Location recentLocation;
	private static LocationManager myLocationManager;
	
	private LocationHelper() {
		/*Disable constructor*/
	}
	
	public static double getLon() {
		return lon;
	}

	public static double getLat() {
		return lat;
	}
	
	public static Location getRecentLocation() {
		return recentLocation;
	}
	
	/*
	 * Stop location updates.
	 */
	public static void stopLocationUpdates(LocationListener locationListener) {
		// Fails if called before any start, because the manager is only created in
		// startLocationUpdates().
		myLocationManager.removeUpdates(locationListener);               
	}
	
	public static void stopLocationUpdates() {
		stopLocationUpdates(onLocationChange);
	}
	
	/*
	 * Start location updates.
	 */
	public static void startLocationUpdates(LocationListener locationListener) {
		
		if(myLocationManager == null) {
			myLocationManager = (LocationManager) AppContext.get().getSystemService(Context.LOCATION_SERVICE);
		}
		
		// Only enabled providers are returned; the first of them is used, with no preference
		// between GPS and network.
		final List<String> providers = myLocationManager.getProviders(true);
		
		if (providers.isEmpty()) {
			MoroToast.makeText(R.string.error_gps_disabled, Toast.LENGTH_LONG);
		} else {
			// Requests updates at most every 10000 ms and only after a move of 10000 metres.
			myLocationManager.requestLocationUpdates(providers.get(0), 10000, 10000f, locationListener);
		
			try {
				// Seeds the coordinates right away from the last known fix so callers do not wait
				// for the first update.
				final Location location = myLocationManager.getLastKnownLocation(providers.get(0));
				if(location != null) {
					updateGeoCoordinates(location);
				}
			} catch(NullPointerException e) {
				Logger.loge(TAG, e.getMessage());
			}
		}		
	}
	
	public static void startLocationUpdates() {
		startLocationUpdates(onLocationChange);
	}

	/*
	 * Update longitude and latitude coordinates.
	 * 
	 * @param Location that has had it's location updated.
	 */
	private static void updateGeoCoordinates(Location loc) {
		recentLocation = loc;
		lon = loc.getLongitude();
		lat = loc.getLatitude();
	}
	
	//A listener for location changes.
	private static LocationListener onLocationChange = new LocationListener() {

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			updateGeoCoordinates(location);
		}
	};
	
	/**
	 * Two minutes in milliseconds: 1000 * 60 * 2 = 120000.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	        return true;
	    }

	    // Check whether the new location fix is newer or older
	    final long timeDelta = location.getTime() - currentBestLocation.getTime();
	    // Exactly 120000 ms apart counts as neither significantly newer nor older and falls
	    // through to the accuracy checks.
	    final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	    final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	    final boolean isNewer = timeDelta > 0;

	    // If it's been more than two minutes since the current location, use the new location
	    // because the user has likely moved
	    if (isSignificantlyNewer) {
	        return true;
	    // If the new location is more than two minutes older, it must be worse
	    } else if (isSignificantlyOlder) {
	        return false;
	    }

	    // Check whether the new location fix is more or less accurate
	    final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    final boolean isLessAccurate = accuracyDelta > 0;
	    final boolean isMoreAccurate = accuracyDelta < 0;
	    final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	    // Check if the old and new location are from the same provider
	    final boolean isFromSameProvider = isSameProvider(location.getProvider(),
	            currentBestLocation.getProvider());

	    // Determine location quality using a combination of timeliness and accuracy
	    if (isMoreAccurate) {
	        return true;
	    } else if (isNewer && !isLessAccurate) {
	        return true;
	    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	        return true;
	    }
	    return false;
	}

	/** Checks whether two providers are the same; two null providers count as the same.
	 * */
	public static boolean isSameProvider(String provider1, String provider2) {
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
}
