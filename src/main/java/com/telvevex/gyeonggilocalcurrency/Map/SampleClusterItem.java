/*
 * Immutable value for one shop: ClusterManager reads latitude and longitude to group markers and
 * title and snippet for a lone marker, while phone and sector are extras reached only through the
 * concrete type.
 */
package com.telvevex.gyeonggilocalcurrency.Map;

import com.google.android.gms.maps.model.LatLng;
import com.telvevex.gyeonggilocalcurrency.Map.ClusterLib.ClusterItem;

/**
 * One shop on the map: the title is its name and the snippet its address.
 */
public class SampleClusterItem implements ClusterItem {
    /**
     * Must be non-null: getLatitude and getLongitude read it directly and would throw
     * NullPointerException otherwise.
     */
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final String phone;
    private final String sector;

    public SampleClusterItem(LatLng position, String title, String snippet, String phone, String sector) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.phone = phone;
        this.sector = sector;
    }

    @Override
    public double getLatitude() {
        return position.latitude;
    }

    @Override
    public double getLongitude() {
        return position.longitude;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public String getPhone() {
        return phone;
    }

    public String getSector() {
        return sector;
    }
}
