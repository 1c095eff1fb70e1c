package com.dalralia.android.common.adl.ui;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

/**
 * Keeps the best known fix and stores it in the profile as "latitude" and "longitude".
 */
public class LocationTracker {
	private LocationManager locationManager;
	private LocationListener listener;
	private Location lastLocation;
	
	private boolean updatesEnabled;
	
	public LocationTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		listener = new LocationUpdateListener(this);
		List<String> list = locationManager.getProviders(true);
		for (String provider : list) {
			Location lastKnown = locationManager.getLastKnownLocation(provider);
			updateLocation(lastKnown);
		}
	}
	
	void updateLocation(Location location) {
		if ((location != null) && isBetterLocation(location, lastLocation)) {
			lastLocation = location;
			AdlApplication.getInstance().getProfile().putDouble("latitude", location.getLatitude());
			AdlApplication.getInstance().getProfile().putDouble("longitude", location.getLongitude());
		}
	}
	
	private boolean equalsNullSafe(String a, String b) {
		boolean result;
		if (a == null) {
			result = b == null;
		} else {
			result = a.equals(b);
		}
		return result;
	}

	public void startListening() {
		List<String> list = locationManager.getProviders(true);
		for (String provider : list) {
			Location lastKnown = locationManager.getLastKnownLocation(provider);
			updateLocation(lastKnown);
			if (updatesEnabled) {
				// Updates arrive at most every 300000 ms (5 minutes) and after a move of at least
				// 50 m.
				locationManager.requestLocationUpdates(provider, 300000, 50, listener);
			}
		}
	}
	
	public void setEnabled(boolean enabled) {
		updatesEnabled = enabled;
	}
	
	/**
	 * Determines whether one Location reading is better than the current Location fix.
	 * @param location  The new Location that you want to evaluate
	 * @param currentBestLocation The current Location fix, to which you want to compare the new one
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
	    boolean result = true;
	    if (currentBestLocation != null) {
	        // A new location is always better than no location
	        // Check whether the new location fix is newer or older
	        long timeDelta = location.getTime() - currentBestLocation.getTime();
	        // 900000 ms is 15 minutes; a fix that much newer wins without regard to accuracy.
	        boolean isSignificantlyNewer = timeDelta > 900000L;
	        boolean isSignificantlyOlder = timeDelta < -900000L;
	        boolean isNewer = timeDelta > 0;
	        if (isSignificantlyNewer) {
	        	result = true;
	        } else if (isSignificantlyOlder) {
	        	result = false;
	        } else {
		        // Check whether the new location fix is more or less accurate
		        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		        boolean isLessAccurate = accuracyDelta > 0;
		        boolean isMoreAccurate = accuracyDelta < 0;
		        // A newer fix from the same provider still wins when it is up to 200 m less
		        // accurate.
		        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		        // Check if the old and new location are from the same provider
		        boolean isFromSameProvider = equalsNullSafe(location.getProvider(), currentBestLocation.getProvider());
		        // Determine location quality using a combination of timeliness and accuracy
		        if (isMoreAccurate) {
		        	result = true;
		        } else if (isNewer && !isLessAccurate) {
		        	result = true;
		        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
		        	result = true;
		        } else {
		        	result = false;
		        }
	        }
	    }
	    return result;
	}
	
	public void stopListening() {
		locationManager.removeUpdates(listener);
	}
	
	public double getLatitude() {
        double result;
        // While updates are disabled this returns 0.0, whatever value is stored.
        if (updatesEnabled) { 
             result = AdlApplication.getInstance().getProfile().getDouble("latitude", 0.0);
        } else { 
             result = 0.0; 
        }
		return result;
	}
	
	public String getLatitudeString() {
		// Gives decimal degrees; 0.0 yields "0" when updates are disabled.
		return Location.convert(getLatitude(), 0);
	}
	
	public double getLongitude() {
        double result;
        if (updatesEnabled) { 
             result = AdlApplication.getInstance().getProfile().getDouble("longitude", 0.0);
        } else { 
             result = 0.0; 
        }
        return result;

	}
	
	public String getLongitudeString() {
		return Location.convert(getLongitude(), 0);
	}
}
