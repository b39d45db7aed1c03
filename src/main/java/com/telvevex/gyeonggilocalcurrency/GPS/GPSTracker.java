/*
 * Checks for fine or coarse location permission, then tries the GPS provider and then the network
 * provider, registering this object for updates on each enabled one and reading its last known fix
 * until one is found. Fixes delivered later through onLocationChanged overwrite the same cached
 * field, so a later getLocation returns the newest one without asking the providers again.
 * stopUsingGPS unregisters the listener, and it only has an effect after getLocation has obtained
 * the LocationManager.
 */
package com.telvevex.gyeonggilocalcurrency.GPS;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * Gives the device's last known location (GPS first, then network) while listening for updates,
 * until stopUsingGPS is called.
 */
public class GPSTracker implements LocationListener {

    /**
     * Updates come at most once a minute (1000 × 60 ms) and only after 10 m of movement.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context mContext;
    private LocationManager locationManager;
    /**
     * Once non-null, getLocation skips both providers and just returns it.
     */
    private Location location;

    public GPSTracker(Context context) {
        this.mContext = context;
    }

    /**
     * Returns null without location permission, or when no provider knows a location yet.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        try {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // The network provider is tried, and registered, only when GPS is disabled or had
                // no last known fix.
                if (location == null && locationManager.isProviderEnabled(provider)) {
                    // Needs a thread with a Looper; any exception here is swallowed below and the
                    // current cached value is returned.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (Exception e) {
        }
        return location;
    }

    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
