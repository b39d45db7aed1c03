// Stand-in for Google Play services' maps: the real map lives in Google Play services, which no
// machine here has. This one keeps the map's state and draws nothing.
package com.google.android.gms.maps.model;

/** A default marker of one hue. */
public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** Not in the real API: the hue, one of BitmapDescriptorFactory's HUE_ values. */
    public float getHue() {
        return hue;
    }
}
