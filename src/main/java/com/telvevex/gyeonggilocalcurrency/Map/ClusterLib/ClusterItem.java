package com.telvevex.gyeonggilocalcurrency.Map.ClusterLib;

/**
 * One point that ClusterManager places on the map, alone or in a cluster.
 */
public interface ClusterItem {
    double getLatitude();

    double getLongitude();

    String getTitle();

    String getSnippet();
}
