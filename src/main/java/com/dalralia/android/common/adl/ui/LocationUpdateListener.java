package com.dalralia.android.common.adl.ui;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands each new location fix to the LocationTracker.
 */
class LocationUpdateListener implements LocationListener {

	private final LocationTracker tracker;

	LocationUpdateListener(LocationTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Every fix is passed on as it arrives; status changes and provider enable or disable are
		// ignored.
		tracker.updateLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
