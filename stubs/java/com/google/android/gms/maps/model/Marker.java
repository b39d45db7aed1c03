// Stand-in for Google Play services' maps: the real map lives in Google Play services, which no
// machine here has. This one keeps the map's state and draws nothing.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

/** A marker in its map's list; showInfoWindow asks the map's info window adapter for the view. */
public final class Marker {
    private final List<Marker> markers;
    private final GoogleMap.InfoWindowAdapter infoWindows;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private Object tag;
    private View infoWindow;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker, with the map's marker list and its info window source. */
    public Marker(List<Marker> markers, MarkerOptions options, GoogleMap.InfoWindowAdapter infoWindows) {
        this.markers = markers;
        this.infoWindows = infoWindows;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        hideInfoWindow();
        markers.remove(this);
    }

    public void showInfoWindow() {
        infoWindow = infoWindows.getInfoWindow(this);
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindow = null;
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    // Not in the real API: what a test reads instead of looking at the screen.

    /** The icon given in the options; null for the default (red) marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** The view the info window adapter gave while the info window is shown, else null. */
    public View getInfoWindow() {
        return infoWindow;
    }
}
