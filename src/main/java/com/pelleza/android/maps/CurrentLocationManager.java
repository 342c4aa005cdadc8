package com.pelleza.android.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device's location from Android's LocationManager: the last known fix at once, or the first
 * new fix through a listener.
 */
public class CurrentLocationManager implements LocationListener {

	/** Told of the first fix that arrives. */
	public interface LocationUpdateListener {
		void updateLocation(Location location);
	}

	private final LocationManager mLocationManager;
	private LocationUpdateListener mFirstFixListener;

	public CurrentLocationManager(Context context, LocationUpdateListener listener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mFirstFixListener = listener;
	}

	/**
	 * Starts listening on every enabled provider and returns the newest last known fix, or null.
	 * Throws IllegalStateException when no provider is enabled.
	 */
	@SuppressLint("MissingPermission")
	public Location initLocationListener() {
		Location best = null;
		boolean enabled = false;
		for (String provider : mLocationManager.getProviders(true)) {
			enabled = true;
			mLocationManager.requestLocationUpdates(provider, 0, 0, this);
			Location last = mLocationManager.getLastKnownLocation(provider);
			if (last != null && (best == null || last.getTime() > best.getTime())) {
				best = last;
			}
		}
		if (!enabled) {
			throw new IllegalStateException("No location provider is enabled");
		}
		return best;
	}

	public void setOnFirstFixListener(LocationUpdateListener listener) {
		mFirstFixListener = listener;
	}

	public void stopLocationUpdates() {
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		LocationUpdateListener listener = mFirstFixListener;
		mFirstFixListener = null;
		if (listener != null) {
			listener.updateLocation(location);
		}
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
