// Stand-in for Google Play services' maps: the real map lives in Google Play services, which no
// machine here has. This one keeps the map's state and draws nothing.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
