package com.telvevex.gyeonggilocalcurrency.Service;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

/**
 * Flags shared by the screens and LocationUpdatesService, kept in the default SharedPreferences.
 */
public class Utils {

    // MainSubActivity listens to this key to follow the alarm switch
    static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_location_updates";
    // true while GoogleMapActivity is on screen: no alarm notification then
    static final String KEY_REQUESTING_SHOW_GOOGLE_MAP = "requesting_show_google_map";
    // true while GoogleMapActivity was opened by an alarm notification
    static final String KEY_REQUESTING_ALARM_SHOW = "requesting_alarm_show";

    public static boolean requestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates)
                .apply();
    }

    public static boolean requestingShowGoogleMap(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_SHOW_GOOGLE_MAP, false);
    }

    public static void setRequestingShowGoogleMap(Context context, boolean requestingShowGoogleMap) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_REQUESTING_SHOW_GOOGLE_MAP, requestingShowGoogleMap)
                .apply();
    }

    public static boolean requestShowingAlarmShow(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_ALARM_SHOW, false);
    }

    public static void setRequestingAlarmShow(Context context, boolean requestingAlarmShow) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_REQUESTING_ALARM_SHOW, requestingAlarmShow)
                .apply();
    }

    /**
     * "(lat, lon)" of the fix, or "Unknown location"
     */
    public static String getLocationText(Location location) {
        return location == null ? "Unknown location" :
                "(" + location.getLatitude() + ", " + location.getLongitude() + ")";
    }
}
