// Stand-in for Google Play services' maps: the real map lives in Google Play services, which no
// machine here has. This one keeps the map's state and draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

/** A circle in its map's list. */
public final class Circle {
    private final List<Circle> circles;
    private final LatLng center;
    private final double radius;
    private final int strokeColor;

    /** Made by GoogleMap.addCircle, with the map's circle list. */
    public Circle(List<Circle> circles, CircleOptions options) {
        this.circles = circles;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeColor = options.strokeColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void remove() {
        circles.remove(this);
    }
}
