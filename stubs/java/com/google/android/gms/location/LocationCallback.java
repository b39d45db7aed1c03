// Stands in for Google Play services' location (which only talks to Google Play services, absent
// here); it hands on to android.location.LocationManager.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
