package com.telvevex.gyeonggilocalcurrency.Map.ClusterLib;

import java.util.List;

/**
 * Items shown as one marker. The cluster sits at the position of the item that started it.
 */
public class Cluster<T extends ClusterItem> {
    private final double latitude;
    private final double longitude;
    private final List<T> items;

    Cluster(double latitude, double longitude, List<T> items) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.items = items;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public List<T> getItems() {
        return items;
    }
}
