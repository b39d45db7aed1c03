// Stands in for Google Play services' location (which only talks to Google Play services, absent
// here); it hands on to android.location.LocationManager.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /**
     * Oldest first: the last entry is the newest fix.
     */
    public List<Location> getLocations() {
        return locations;
    }
}
