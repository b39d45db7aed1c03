package com.telvevex.gyeonggilocalcurrency.Map.ClusterLib;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups items that lie close together on screen at the camera's zoom and puts one marker per
 * group (titled with its count) or per lone item (its title and snippet). The grouping is made
 * again when the camera goes idle at another zoom. It takes the map's marker taps and hands them
 * to the callbacks.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    // Items closer than this on screen share a marker. Distances are in dp on Web-Mercator tiles
    // of 256 dp, as the map draws them: two shops 30 m apart stay together up to zoom 17.
    private static final double CLUSTER_DISTANCE_DP = 40.0;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<T>();
    private final Map<Marker, Cluster<T>> markers = new HashMap<Marker, Cluster<T>>();
    private Callbacks<T> callbacks;
    private float clusteredZoom = Float.NaN;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        map.setOnMarkerClickListener(this);
    }

    public void setCallbacks(Callbacks<T> callbacks) {
        this.callbacks = callbacks;
    }

    /** Replaces the items and groups them at the current zoom. */
    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        cluster();
    }

    @Override
    public void onCameraIdle() {
        if (map.getCameraPosition().zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = markers.get(marker);
        if (cluster == null || callbacks == null) {
            return false;
        }
        if (cluster.getItems().size() > 1) {
            return callbacks.onClusterClick(cluster);
        }
        return callbacks.onClusterItemClick(cluster.getItems().get(0));
    }

    private void cluster() {
        for (Marker marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();

        clusteredZoom = map.getCameraPosition().zoom;
        double worldSize = 256.0 * Math.pow(2.0, clusteredZoom);   // dp round the world at this zoom

        // Each item not yet placed starts a cluster and takes every other unplaced item within
        // the distance of it.
        boolean[] placed = new boolean[items.size()];
        double[][] points = new double[items.size()][];
        for (int i = 0; i < items.size(); i++) {
            points[i] = toPoint(items.get(i), worldSize);
        }
        for (int i = 0; i < items.size(); i++) {
            if (placed[i]) continue;
            T first = items.get(i);
            List<T> group = new ArrayList<T>();
            for (int j = i; j < items.size(); j++) {
                if (placed[j]) continue;
                if (Math.hypot(points[j][0] - points[i][0], points[j][1] - points[i][1]) <= CLUSTER_DISTANCE_DP) {
                    placed[j] = true;
                    group.add(items.get(j));
                }
            }

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(first.getLatitude(), first.getLongitude()));
            if (group.size() > 1) {
                markerOptions.title(String.valueOf(group.size()));
            } else {
                markerOptions.title(first.getTitle());
                markerOptions.snippet(first.getSnippet());
            }
            markers.put(map.addMarker(markerOptions), new Cluster<T>(first.getLatitude(), first.getLongitude(), group));
        }
    }

    // Web-Mercator position in dp for a world worldSize dp wide.
    private static double[] toPoint(ClusterItem item, double worldSize) {
        double x = (item.getLongitude() / 360.0 + 0.5) * worldSize;
        double sinLat = Math.sin(Math.toRadians(item.getLatitude()));
        double y = (0.5 - Math.log((1.0 + sinLat) / (1.0 - sinLat)) / (4.0 * Math.PI)) * worldSize;
        return new double[] { x, y };
    }

    public interface Callbacks<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);

        boolean onClusterItemClick(T clusterItem);
    }
}
